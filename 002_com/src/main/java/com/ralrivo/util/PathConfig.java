/*
 * Supplies a fixed resource directory, testcenter under the user's home directory, computed once.
 */
package com.ralrivo.util;

import java.io.File;

public class PathConfig {
	private static String resourcePath = System.getProperty("user.home") + File.separator + "testcenter";
	public static String getResourcePath() {
		return resourcePath;
	}
	
	
}
