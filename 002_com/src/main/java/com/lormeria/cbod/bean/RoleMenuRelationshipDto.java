/*
 * Links one role id to one menu id under a record id of its own; all three are strings, set and
 * read through plain accessors with no checks.
 */
package com.lormeria.cbod.bean;

public class RoleMenuRelationshipDto {

	private String id;
	private String menuId;
	private String roleId;

	public RoleMenuRelationshipDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
