/*
 * Mutable bean pairing a parameter name with a column name and an int dpId. All three start as
 * null or zero and are stored as given.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class DataPoolRelationBean {

	private String paramName;
	private String colsName;
	private int dpId;

	public DataPoolRelationBean() {
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getColsName() {
		return colsName;
	}

	public void setColsName(String colsName) {
		this.colsName = colsName;
	}

	public int getDpId() {
		return dpId;
	}

	public void setDpId(int dpId) {
		this.dpId = dpId;
	}
}
