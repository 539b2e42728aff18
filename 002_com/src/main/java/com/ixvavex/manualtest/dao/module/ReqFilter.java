/*
 * Serializable bean for a saved filter: its id, its name, and the project and user it belongs to.
 * The id fields are wrapper Integers, so each reads null until set rather than 0.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class ReqFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer projectId;
	private Integer id;
	private String filterName;
	/**
	 * userId is kept as a plain id, not a user object, so this bean holds no link to any user
	 * record.
	 */
	private Integer userId;

	public ReqFilter() {
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
