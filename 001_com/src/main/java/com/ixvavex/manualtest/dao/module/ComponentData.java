/*
 * Serializable holder of a description, a param and a value (all String), an int pkId and two
 * Integer type fields, with plain accessors and no validation.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class ComponentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * readType and showType are Integer and may be null, while pkId is an int that reads 0 until
	 * set.
	 */
	private Integer readType;
	private int pkId;
	private Integer showType;
	private String param;
	private String value;

	public ComponentData() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getReadType() {
		return readType;
	}

	public void setReadType(Integer readType) {
		this.readType = readType;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
