package com.ixvavex.testcenter.util;

import java.io.File;
import java.nio.file.Files;

/**
 * Turns an uploaded .docx into the HTML page of a requirement: reqDir is the page
 * (relative to basePath, "dir/name/name.html") or its folder.
 */
public class HTMLConverterTo {

	public static void ConvertToHtml(String reqDir, String docxPath, String basePath) throws Exception {
		File target = new File(basePath, reqDir);
		String dir;
		String name = target.getName();
		if (name.toLowerCase().endsWith(".html")) {
			dir = target.getParent();
			name = name.substring(0, name.length() - ".html".length());
		} else {
			dir = target.getPath();
		}
		new SliceUpWordDOCX().docx2Html(dir, name, Files.readAllBytes(new File(docxPath).toPath()));
	}
}
