/*
 * Holds one permission entry: id, name, description, type, a role range, a parentId link and a
 * newId, plus integer flags and a selection state. Unlike the menu and tree beans it carries no
 * children list, so its only link to a hierarchy is the parentId string.
 */
package com.lormeria.cbod.bean;

public class SysPermissionDto {

	private String id;
	private String roleRange;
	private String name;
	private String description;
	/**
	 * canDelete, isManager and isUsed are plain ints rather than booleans, and a fresh instance
	 * holds 0 in each.
	 */
	private int canDelete;
	private int isManager;
	private String newId;
	private String type;
	private String parentId;
	/**
	 * Primitive boolean read through getSelected, so it is false until set.
	 */
	private boolean selected;
	private int isUsed;

	public SysPermissionDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleRange() {
		return roleRange;
	}

	public void setRoleRange(String roleRange) {
		this.roleRange = roleRange;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(int canDelete) {
		this.canDelete = canDelete;
	}

	public int getIsManager() {
		return isManager;
	}

	public void setIsManager(int isManager) {
		this.isManager = isManager;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}
}
