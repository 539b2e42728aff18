/*
 * Bean pairing a group with a description for a tree node; both fields start null until set.
 */
package com.ralrivo.tc.model;

public class SetTreeNode {

	private String group;
	private String description;

	public SetTreeNode() {
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
