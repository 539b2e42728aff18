package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectUserListTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private int projectId;
	private int accessLevel;

	public ProjectUserListTable() {
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
}
