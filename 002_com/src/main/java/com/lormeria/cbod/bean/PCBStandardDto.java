/*
 * Holds an int id, a name and a float value; the numeric fields read 0 until set and the name
 * reads null.
 */
package com.lormeria.cbod.bean;

public class PCBStandardDto {

	private int id;
	private String standardName;
	/**
	 * Stored as a float, so a value passed in keeps only single precision.
	 */
	private float standardValue;

	public PCBStandardDto() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStandardName() {
		return standardName;
	}

	public void setStandardName(String standardName) {
		this.standardName = standardName;
	}

	public float getStandardValue() {
		return standardValue;
	}

	public void setStandardValue(float standardValue) {
		this.standardValue = standardValue;
	}
}
