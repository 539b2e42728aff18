/*
 * Holds one menu entry as a tree node: id, name, code, a parentId link and its child entries, plus
 * a selection flag. The accessors only store and return values.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;

public class SysMenuDto {

	private String id;
	private String name;
	private String code;
	private String parentId;
	/**
	 * Primitive boolean, so a new entry starts unselected; its accessors are getIsSelected and
	 * setIsSelected, so the bean property is isSelected.
	 */
	private boolean isSelected;
	private ArrayList<SysMenuDto> children;

	public SysMenuDto() {
	}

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public ArrayList<SysMenuDto> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<SysMenuDto> children) {
		this.children = children;
	}
}
