/*
 * Serializable record of one stored file: its name and save path, the project, module and cycle
 * ids it belongs to, and type codes. It also holds the size, creator, creation and modification
 * times, source, tier and a remark. There are accessors only, and no field is derived from
 * another. Callers keep related fields consistent, such as moduleType with moduleId and createDate
 * with lastModified.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

public class FileManage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so a record that has not been given an id reads 0.
	 */
	private int id;
	private String fileName;
	private String savePath;
	private Integer projectId;
	/**
	 * moduleType and fileType are Integer codes that this class gives no values for; both are null
	 * when unset.
	 */
	private Integer moduleType;
	private Integer moduleId;
	private Integer fileType;
	/**
	 * Size is text and not a number, and no unit or format is enforced here.
	 */
	private String size;
	private String createUser;
	/**
	 * The getters for createDate and lastModified return the stored Date objects, so a caller that
	 * changes them changes this record.
	 */
	private Date createDate;
	private String fileSource;
	private String tier;
	private Date lastModified;
	private String remark;
	/**
	 * Nullable like the other Integer references, so a file without a cycle can hold null.
	 */
	private Integer cycleId;

	public FileManage() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Integer getModuleId() {
		return moduleId;
	}

	public void setModuleId(Integer moduleId) {
		this.moduleId = moduleId;
	}

	public Integer getFileType() {
		return fileType;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getFileSource() {
		return fileSource;
	}

	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getCycleId() {
		return cycleId;
	}

	public void setCycleId(Integer cycleId) {
		this.cycleId = cycleId;
	}
}
