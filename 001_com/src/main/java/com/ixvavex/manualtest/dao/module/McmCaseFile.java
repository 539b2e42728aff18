/*
 * Describes one file linked to a test case by caseId: an id, a file name, its name on the server,
 * a separate file name, path and size, and sc_id. All fields start null and are set through
 * setters; nothing ties fileStr to fileName or serverStr to filePath.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 用例文件表
 *
 */
public class McmCaseFile {
	private Integer fileId;
	private String caseId;
	private String fileStr;
	private String serverStr;
	
	/**
	 * 文件名
	 * @return
	 */
	public String getFileStr() {
		return fileStr;
	}
	public void setFileStr(String fileStr) {
		this.fileStr = fileStr;
	}
	/**
	 * 服务器下文件名
	 * @return
	 */
	public String getServerStr() {
		return serverStr;
	}
	public void setServerStr(String serverStr) {
		this.serverStr = serverStr;
	}
	public Integer getFileId() {
		return fileId;
	}
	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}
	public String getCaseId() {
		return caseId;
	}
	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}
	
	
	
	
	

	private String fileName;
	private String filePath;
	/**
	 * Size is a String, so any unit or numeric parsing is left to callers.
	 */
	private String fileSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	private Integer sc_id;

	public Integer getSc_id() {
		return sc_id;
	}

	public void setSc_id(Integer sc_id) {
		this.sc_id = sc_id;
	}
}
