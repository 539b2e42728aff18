/*
 * Carries a file name and its content as raw bytes; both stay null until set, and the getter hands
 * back the same array the setter stored.
 */
package com.lormeria.cbod.bean;

public class ExportFileDto {

	private String fileName;
	private byte[] fileContent;

	public ExportFileDto() {
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
}
