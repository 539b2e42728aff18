/*
 * Serializable description of one condition: a column name and index, a filter type and value, two
 * flags and a boolean, kept by plain accessors with no validation of how they combine.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class CaseFilterCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnName;
	private int columnIndex;
	private String filterType;
	private String filterValue;
	/**
	 * filterFlag is a primitive int defaulting to 0, while showFlag is an Integer that stays null
	 * until set, so unboxing showFlag without a null check throws NullPointerException.
	 */
	private int filterFlag;
	private Integer showFlag;
	/**
	 * The boolean getter is named isBase, as the JavaBean convention requires, so introspection
	 * exposes it as the property base.
	 */
	private boolean base;

	public CaseFilterCondition() {
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public int getFilterFlag() {
		return filterFlag;
	}

	public void setFilterFlag(int filterFlag) {
		this.filterFlag = filterFlag;
	}

	public Integer getShowFlag() {
		return showFlag;
	}

	public void setShowFlag(Integer showFlag) {
		this.showFlag = showFlag;
	}

	public boolean isBase() {
		return base;
	}

	public void setBase(boolean base) {
		this.base = base;
	}
}
