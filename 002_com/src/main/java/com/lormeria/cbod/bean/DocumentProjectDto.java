/*
 * Holds one node of a project document tree: name, notes, type and project, with the nodes below
 * it in children.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;

public class DocumentProjectDto {

	/**
	 * The accessors are getuID and setuID, with a lower-case u.
	 */
	private String uID;
	private String name;
	private String notes;
	private String type;
	private String projectId;
	/**
	 * Declared as ArrayList rather than List, so setChildren accepts only an ArrayList. It is null
	 * for a node that has none.
	 */
	private ArrayList<DocumentProjectDto> children;

	public DocumentProjectDto() {
	}

	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public ArrayList<DocumentProjectDto> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<DocumentProjectDto> children) {
		this.children = children;
	}
}
