package com.ixvavex.manualtest.util;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Shared helpers of the actions and services: request text read as UTF-8, upload file names,
 * recursive directory removal.
 */
public class Ixvavex {

	/**
	 * A request parameter whose UTF-8 bytes were read as ISO-8859-1 is turned back into the text
	 * the client sent; a value already read as UTF-8 is returned as it is. null stays null.
	 */
	public static String getUTFString(String str) {
		if (str == null) {
			return null;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0xFF) {
				return str;
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(str.getBytes(StandardCharsets.ISO_8859_1))).toString();
		} catch (CharacterCodingException e) {
			return str;
		}
	}

	/** The JSON array text of a request parameter, read as getUTFString does. */
	public static String getFormatJAString(String str) {
		return getUTFString(str);
	}

	/** The bare file name of an uploaded item (browsers may send the client's full path). */
	public static String formatFileName(String name) {
		if (name == null) {
			return null;
		}
		int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(i + 1);
	}

	/** Deletes a file, or a directory with everything under it. */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; children != null && i < children.length; i++) {
				if (!deleteDir(new File(dir, children[i]))) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
