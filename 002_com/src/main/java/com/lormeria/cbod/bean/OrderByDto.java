/*
 * Pairs a column name with an order-by string; both are plain strings that this class neither
 * checks nor restricts.
 */
package com.lormeria.cbod.bean;

public class OrderByDto {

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
