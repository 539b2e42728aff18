package com.lormeria.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The Java charset name of a text file (scripts written on Chinese Windows or as UTF-8): a byte
 * order mark decides; else "UTF-8" when the bytes are valid UTF-8, "GBK" otherwise.
 */
public class EncodingDetectUtil {

	public static String getJavaEncode(String filePath) {
		byte[] b;
		try {
			b = Files.readAllBytes(new File(filePath).toPath());
		} catch (IOException e) {
			return "GBK";
		}
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
