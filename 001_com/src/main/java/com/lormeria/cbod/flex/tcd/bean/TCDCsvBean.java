/*
 * Holds one labelled value with a description, a nullable integer key, a time id and a list of
 * default values. TCDScriptInfo keys these beans by their time id.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class TCDCsvBean implements Cloneable {

	private String labelName;
	private String labelValue;
	private String description;
	/**
	 * A boxed Integer, so it may be null, unlike the int fields in the other beans.
	 */
	private Integer fk_com_id;
	private String timeId;
	/**
	 * Starts null until it is set.
	 */
	private List<String> defaultValue;

	public TCDCsvBean() {
	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares the same defaultValue list and a
	 * change to that list shows in both beans.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFk_com_id() {
		return fk_com_id;
	}

	public void setFk_com_id(Integer fk_com_id) {
		this.fk_com_id = fk_com_id;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public List<String> getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(List<String> defaultValue) {
		this.defaultValue = defaultValue;
	}
}
