/*
 * Department node that can form a tree, because each node keeps a parentId and an optional list of
 * child nodes of the same type. Children are added one at a time through addChild or replaced
 * wholesale through setChildren. Nothing here links parentId to the children list, so the caller
 * keeps the two consistent.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;

public class PmDepartmentDto {

	private String id;
	private String code;
	private String departName;
	private String parentId;
	private String fax;
	private String address;
	private String workPhone;
	private String comment;
	private String resourceName;
	/**
	 * Stays null until addChild or setChildren runs, so a node with no children reports null
	 * rather than an empty list.
	 */
	private ArrayList<PmDepartmentDto> children;
	/**
	 * Stored independently of id; this class never copies one to the other.
	 */
	private String oldId;

	public PmDepartmentDto() {
	}

	/**
	 * Creates the list on the first call and then appends. Null children and repeated children are
	 * appended as given, and the child's parentId is left untouched.
	 */
	public void addChild(PmDepartmentDto child) {
		if (children == null) {
			children = new ArrayList<PmDepartmentDto>();
		}
		children.add(child);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	/**
	 * Returns the list object itself, which can be null, so callers must check before iterating;
	 * changes made through it alter this node.
	 */
	public ArrayList<PmDepartmentDto> getChildren() {
		return children;
	}

	/**
	 * Replaces the current list, including one built by addChild. Later addChild calls append to
	 * the list passed in here, and passing null makes the next addChild start a fresh list.
	 */
	public void setChildren(ArrayList<PmDepartmentDto> children) {
		this.children = children;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}
}
