/*
 * Serializable pair of a column name and an int sequence number with plain accessors; columnSeq
 * reads 0 until set.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class DataPortColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnName;
	private int columnSeq;

	public DataPortColumn() {
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnSeq() {
		return columnSeq;
	}

	public void setColumnSeq(int columnSeq) {
		this.columnSeq = columnSeq;
	}
}
