/*
 * Mutable bean for one attribute: an int id, a name, a string value and a moduleType string. Each
 * field starts as zero or null and is stored as given by its setter, with no checks.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class AttributeBean {

	private int attributeId;
	private String name;
	private String value;
	private String moduleType;

	public AttributeBean() {
	}

	public int getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
}
