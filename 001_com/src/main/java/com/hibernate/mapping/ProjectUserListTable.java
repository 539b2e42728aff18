/*
 * Serializable bean linking a user id to a project id with an access level; the ids are ints
 * reading 0 until set, while the level is a boxed Integer that stays null, so unboxing an unset
 * level throws.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectUserListTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private int projectId;
	private Integer accessLevel;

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

	public Integer getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(Integer accessLevel) {
		this.accessLevel = accessLevel;
	}
}
