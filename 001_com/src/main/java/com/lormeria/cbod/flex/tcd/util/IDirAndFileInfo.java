/*
 * Folder and file names relative to some base path; interface fields are implicitly public static
 * final, and the folder names end in a backslash so a file name can follow directly.
 */
package com.lormeria.cbod.flex.tcd.util;

public interface IDirAndFileInfo {
	final String TEMPFILE = "tempFile\\";
	final String SCENEFILE_DIR = "sceneFile\\";
	final String IMG_PATH = "image\\";
	final String COMTEMP = "comTemp\\";
	final String CONFIG_XML_PATH = "config.xml";
	final String LICENSE_TEST_CASE_DESIGNER_DLL = "dll/TestCaseDesigner";
	final String XML_PROJECT_PATH = "project.xml";
	final String XML_REQUIREMENT_PATH = "requirement.xml";
	final String XML_VISIO_INFO_PATH = "visioinfo.xml";
	final String ICON_FOLDER = "/zicon/";
}
