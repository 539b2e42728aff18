package com.ixvavex.testcenter.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** Folder and file helpers of the requirement documents. */
public class FileTools {

	/** Creates the folder path and any missing parents. */
	public static boolean createDirs(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Creates the folder path when missing and returns it. */
	public static File createDir(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Creates the empty file basePath + relativePath (with its folders) when missing. */
	public static File createFile(String basePath, String relativePath) throws IOException {
		File file = new File(basePath, relativePath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/** Copies everything in the folder src into the folder dest. */
	public static void copyFolder(File src, File dest) throws IOException {
		FileUtils.copyDirectory(src, dest);
	}

	/** Deletes the folder path with everything under it. */
	public static boolean delDir(String path) {
		return FileUtils.deleteQuietly(new File(path));
	}

	/** Deletes the file path, or the folder path with everything under it. */
	public static boolean delFile(String path) {
		return FileUtils.deleteQuietly(new File(path));
	}
}
