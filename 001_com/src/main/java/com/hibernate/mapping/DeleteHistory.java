/*
 * Serializable bean with a no-argument constructor and five text properties, read and written
 * through plain get/set pairs with no checks or conversion.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class DeleteHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String modelValue;
	private String username;
	/**
	 * Held as a String, not a Date, so its format is whatever the setter was given and it compares
	 * as text.
	 */
	private String createDate;
	private String name;
	private String projectName;

	public DeleteHistory() {
	}

	public String getModelValue() {
		return modelValue;
	}

	public void setModelValue(String modelValue) {
		this.modelValue = modelValue;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
