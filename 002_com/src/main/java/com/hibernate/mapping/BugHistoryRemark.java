/*
 * Serializable record of one change note: the username, the modification time as text, the new
 * status text and a remark. It is tied to other records by Integer bug and project ids and keyed
 * by an int id.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class BugHistoryRemark implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bugId and projectId are Integer and may stay null, while id is a primitive int that defaults
	 * to 0.
	 */
	private Integer bugId;
	private String username;
	/**
	 * Held as text and not a Date, so nothing here checks its format or orders records by it.
	 */
	private String dateModified;
	private String newStatus;
	private String remark;
	private Integer projectId;
	private int id;

	public BugHistoryRemark() {
	}

	public Integer getBugId() {
		return bugId;
	}

	public void setBugId(Integer bugId) {
		this.bugId = bugId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDateModified() {
		return dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(String newStatus) {
		this.newStatus = newStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
