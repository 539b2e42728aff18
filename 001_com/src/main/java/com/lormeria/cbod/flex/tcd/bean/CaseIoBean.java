/*
 * Mutable bean of five strings (name, value, assign, handName, remark) and an int type. All are
 * set through setters without validation. The strings start as null and type starts at zero.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class CaseIoBean {

	private String name;
	private String value;
	private String assign;
	private String handName;
	private String remark;
	/**
	 * No range check, so any int is stored as given.
	 */
	private int type;

	public CaseIoBean() {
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

	public String getHandName() {
		return handName;
	}

	public void setHandName(String handName) {
		this.handName = handName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
