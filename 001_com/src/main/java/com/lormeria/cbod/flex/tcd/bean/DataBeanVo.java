/*
 * Mutable view bean carrying the DataBean fields (value, value type, timeId and
 * userDataBeanTimeId) alongside display fields: description, step text, expected value, an int
 * index and a userHandled flag. It holds plain values rather than a DataBean reference, so nothing
 * keeps the two in step.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class DataBeanVo {

	/**
	 * False until set.
	 */
	private boolean userHandled;
	private String dataValue;
	private String timeId;
	private int dataValueType;
	private String userDataBeanTimeId;
	private String description;
	private String stepDescribe;
	private String expectedValue;
	/**
	 * Zero until set. Nothing in this class ties it to a position in a list.
	 */
	private int index;

	public DataBeanVo() {
	}

	public boolean getUserHandled() {
		return userHandled;
	}

	public void setUserHandled(boolean userHandled) {
		this.userHandled = userHandled;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public int getDataValueType() {
		return dataValueType;
	}

	public void setDataValueType(int dataValueType) {
		this.dataValueType = dataValueType;
	}

	public String getUserDataBeanTimeId() {
		return userDataBeanTimeId;
	}

	public void setUserDataBeanTimeId(String userDataBeanTimeId) {
		this.userDataBeanTimeId = userDataBeanTimeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStepDescribe() {
		return stepDescribe;
	}

	public void setStepDescribe(String stepDescribe) {
		this.stepDescribe = stepDescribe;
	}

	public String getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(String expectedValue) {
		this.expectedValue = expectedValue;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
