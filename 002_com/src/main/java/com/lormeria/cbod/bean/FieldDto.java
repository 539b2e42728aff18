/*
 * Mutable holder describing one field: id, project value, name, type, default value and
 * description as strings, plus an int required flag. Each setter stores its argument as given,
 * with no checks or conversion.
 */
package com.lormeria.cbod.bean;

public class FieldDto {

	private String id;
	private String projectValue;
	private String name;
	private String type;
	private String defaultValue;
	private String description;
	/**
	 * Being an int, it reads 0 until set; nothing in this class gives particular values a meaning.
	 */
	private int required;

	public FieldDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectValue() {
		return projectValue;
	}

	public void setProjectValue(String projectValue) {
		this.projectValue = projectValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}
}
