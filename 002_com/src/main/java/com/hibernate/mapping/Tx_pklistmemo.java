/*
 * Serializable bean holding one entry: plname, an int index and value, desc and display strings,
 * and the int pkid and projectId. It only stores values, with no checks or conversions. The int
 * fields read 0 and the strings read null until their setters run.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class Tx_pklistmemo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plname;
	/**
	 * index and value are independent ints, and nothing here ties one to the other.
	 */
	private int index;
	private int value;
	private String desc;
	private String display;
	/**
	 * pkid and projectId are plain int ids, not object references, so this bean links to no other
	 * object.
	 */
	private int pkid;
	private int projectId;

	public Tx_pklistmemo() {
	}

	public String getPlname() {
		return plname;
	}

	public void setPlname(String plname) {
		this.plname = plname;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
}
