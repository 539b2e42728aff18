package com.ixvavex.testcenter.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** Folder and file helpers of the upload and download actions. */
public class FileMake {

	/** Creates the folder name under path (and any missing parents). */
	public static boolean makeDir(String path, String name) {
		File dir = new File(path, name);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Creates the folder path (and any missing parents). */
	public static boolean makeFiles(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isDirExist(String path) {
		return new File(path).isDirectory();
	}

	/** Copies the file src to the file path dest. */
	public static void fileCopy(File src, String dest) throws IOException {
		FileUtils.copyFile(src, new File(dest));
	}
}
