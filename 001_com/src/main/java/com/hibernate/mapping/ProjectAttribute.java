/*
 * Serializable bean describing one project attribute: numeric id, type, order and sequence fields,
 * plus name, description, a default value and a current value, all plain get/set pairs.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The getter and setter keep the underscore, so bean tools see the property as column_seq.
	 */
	private int column_seq;
	private int index;
	private int id;
	private String name;
	/**
	 * defaultValue and value are separate fields; nothing here copies one into the other, so value
	 * stays null until set.
	 */
	private String defaultValue;
	private String description;
	/**
	 * A bare int code with no constants defined here; it reads 0 until set.
	 */
	private int type;
	private int orderId;
	private String value;

	public ProjectAttribute() {
	}

	public int getColumn_seq() {
		return column_seq;
	}

	public void setColumn_seq(int column_seq) {
		this.column_seq = column_seq;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
