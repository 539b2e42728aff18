/*
 * Describes one attribute as a tree node: id, name, type, default value, description, a required
 * marker and a parent_id link, with child attributes in children. Every scalar field is a String,
 * required included, and the accessors only store and return values.
 */
package com.lormeria.cbod.flex.dm.bean;

import java.util.ArrayList;

public class AttributeDto {

	private String id;
	private String name;
	private String type;
	private String defaultvalue;
	private String description;
	/**
	 * The name has an underscore, so the bean property is parent_id, served by getParent_id and
	 * setParent_id.
	 */
	private String parent_id;
	private String required;
	/**
	 * This list is null until setChildren is called, and there is no add method, so callers build
	 * the list themselves.
	 */
	private ArrayList<AttributeDto> children;

	public AttributeDto() {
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public ArrayList<AttributeDto> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<AttributeDto> children) {
		this.children = children;
	}
}
