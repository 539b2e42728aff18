package com.lormeria.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/** The bug export package: the working folder, the attachments copied in, the zip. */
public class OutBugZipUtil {

	/** Empties the folder dir (the folder itself stays); a plain file is deleted. */
	public static void deleteFile(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					FileUtils.deleteQuietly(child);
				}
			}
		} else {
			dir.delete();
		}
	}

	/** Copies everything in the folder oldPath into the folder newPath. */
	public static void copyDir(String oldPath, String newPath) throws IOException {
		FileUtils.copyDirectory(new File(oldPath), new File(newPath));
	}

	/**
	 * Packs filePath (a folder's contents, or one file) into zipPath; withDirName puts the folder's
	 * own name in front of every entry.
	 */
	public static void zipMultiFile(String filePath, String zipPath, boolean withDirName) {
		File source = new File(filePath);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
			try {
				if (source.isDirectory() && !withDirName) {
					File[] children = source.listFiles();
					if (children != null) {
						for (File child : children) {
							FileUtil.add(out, child, child.getName());
						}
					}
				} else {
					FileUtil.add(out, source, source.getName());
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
