package com.ixvavex.report.entities;

/**
 * One cell of a query result: the value (text, number or aggregate) under its column title.
 */
public class QueryValueBean {

	private Object value;
	private QueryTitleBean title;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public QueryTitleBean getTitle() {
		return title;
	}

	public void setTitle(QueryTitleBean title) {
		this.title = title;
	}
}
