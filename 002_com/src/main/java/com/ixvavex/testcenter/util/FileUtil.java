package com.ixvavex.testcenter.util;

import java.io.File;

import org.apache.commons.io.FileUtils;

/** File removal of the SVN, template and contract uploads. */
public class FileUtil {

	/** Deletes the file path, or the folder path with everything under it; true when gone. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return FileUtils.deleteQuietly(file) && !file.exists();
	}
}
