/*
 * Holds a data item's int id, name and description through plain accessors.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class TCDDataItem {

	/**
	 * Defaults to 0 until it is set, so an unset item reads as id 0.
	 */
	private int id;
	private String dataItemName;
	private String dateItemDesc;

	public TCDDataItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDataItemName() {
		return dataItemName;
	}

	public void setDataItemName(String dataItemName) {
		this.dataItemName = dataItemName;
	}

	public String getDateItemDesc() {
		return dateItemDesc;
	}

	public void setDateItemDesc(String dateItemDesc) {
		this.dateItemDesc = dateItemDesc;
	}
}
