/*
 * Associates a user with a project and a role. It carries both a single roleId and roleName and a
 * list of SysRoleDto entries, and all of them are set independently. Strings read null until set
 * and are stored without checks.
 */
package com.lormeria.cbod.bean;

import java.util.List;

public class ProjectUserRoleDto {

	private String userId;
	private String userRealName;
	private String roleId;
	private String projectId;
	/**
	 * A string; no email syntax is checked.
	 */
	private String bookEmail;
	private String userName;
	private String roleName;
	private String id;
	/**
	 * Independent of roleId and roleName; nothing here requires the single role to appear in this
	 * list.
	 */
	private List<SysRoleDto> roleList;

	public ProjectUserRoleDto() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getBookEmail() {
		return bookEmail;
	}

	public void setBookEmail(String bookEmail) {
		this.bookEmail = bookEmail;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored list itself, which may be null.
	 */
	public List<SysRoleDto> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<SysRoleDto> roleList) {
		this.roleList = roleList;
	}
}
