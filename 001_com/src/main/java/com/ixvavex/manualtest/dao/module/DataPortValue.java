/*
 * Pairs a column position with the string value taken from a data source; columnSeq defaults to 0
 * and value to null.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据源取值信息.
 * 
 *
 */
public class DataPortValue {
	/**
	 * 列顺序.
	 */
	private int columnSeq;
	/**
	 * 值.
	 */
	private String value;
	
	public int getColumnSeq() {
		return columnSeq;
	}
	
	public void setColumnSeq(int columnSeq) {
		this.columnSeq = columnSeq;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	
	
	
	
}
