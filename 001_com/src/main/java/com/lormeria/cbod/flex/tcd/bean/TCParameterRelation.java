/*
 * Holds one parameter relation: an int type plus name, value, assign and desc strings, read and
 * set through plain accessors with no checks.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class TCParameterRelation {

	/**
	 * Defaults to 0 until it is set; nothing here defines which values it may take.
	 */
	private int type;
	private String name;
	private String value;
	private String assign;
	private String desc;

	public TCParameterRelation() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getAssign() {
		return assign;
	}

	public void setAssign(String assign) {
		this.assign = assign;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
