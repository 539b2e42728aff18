/*
 * Plain record of one uploaded attachment: a String key, the file name, the storage path and the
 * creation time, plus the process definition, process instance and task it was attached under.
 * Every field is optional, and none is checked or derived from another. Only accessors exist, so
 * whoever builds the record must fill the process and task fields consistently.
 */
package com.fenrovex.modules.flow.entity;

import java.util.Date;

/**
 * 流程附件（表 flow_file）；path 为相对 web 根目录的存储路径
 */
public class FlowFile {

	private String id;

	private String fileName;

	private String path;

	/**
	 * getCreateDate returns the stored Date object itself, so a caller that changes it changes
	 * this record.
	 */
	private Date createDate;

	private String procdefId;

	private String procinstId;

	private String procName;

	/**
	 * taskKey and taskId are stored separately, and neither is derived from the other, so both
	 * have to be set.
	 */
	private String taskKey;

	private String taskName;

	private String taskId;

	private String usId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getProcdefId() {
		return procdefId;
	}

	public void setProcdefId(String procdefId) {
		this.procdefId = procdefId;
	}

	public String getProcinstId() {
		return procinstId;
	}

	public void setProcinstId(String procinstId) {
		this.procinstId = procinstId;
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getUsId() {
		return usId;
	}

	public void setUsId(String usId) {
		this.usId = usId;
	}

}
