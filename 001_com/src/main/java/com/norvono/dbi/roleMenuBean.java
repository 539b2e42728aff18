package com.norvono.dbi;

import java.io.Serializable;

/**
 * A menu of the menu tree (sys_menu id, name, groupid) and whether the role has it (role_menu).
 */
public class roleMenuBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String parentID;
	private boolean isSelected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
