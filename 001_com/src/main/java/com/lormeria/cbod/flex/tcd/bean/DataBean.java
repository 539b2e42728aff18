/*
 * Mutable bean for one data value: its value string, an int value type, its own timeId and the
 * timeId of a user data entry. All are null or zero until set.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class DataBean {

	private String dataValue;
	private int dataValueType;
	private String timeId;
	/**
	 * Links this value to its user data by a time id string, not by an object reference.
	 */
	private String userDataBeanTimeId;

	public DataBean() {
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public int getDataValueType() {
		return dataValueType;
	}

	public void setDataValueType(int dataValueType) {
		this.dataValueType = dataValueType;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getUserDataBeanTimeId() {
		return userDataBeanTimeId;
	}

	public void setUserDataBeanTimeId(String userDataBeanTimeId) {
		this.userDataBeanTimeId = userDataBeanTimeId;
	}
}
