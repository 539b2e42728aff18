package com.lormeria.cbod.bean;

import java.io.Serializable;

public class OrderByDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnName;
	private String orderby;

	public OrderByDto() {
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
}
