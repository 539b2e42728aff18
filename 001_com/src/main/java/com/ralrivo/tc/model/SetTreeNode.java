package com.ralrivo.tc.model;

import java.io.Serializable;

public class SetTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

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
