/*
 * Holds the expected working hours for a single workDay of the calendar named by canlendarId.
 */
package com.lormeria.cbod.bean;

import java.util.Date;

public class CanlendarExpectWorkDto {
	private String id;
	private Date workDay;
	/**
	 * Primitive float, so unset hours read back as 0 rather than null.
	 */
	private float hours;
	private String canlendarId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getWorkDay() {
		return workDay;
	}

	public void setWorkDay(Date workDay) {
		this.workDay = workDay;
	}

	public float getHours() {
		return hours;
	}

	public void setHours(float hours) {
		this.hours = hours;
	}

	public String getCanlendarId() {
		return canlendarId;
	}

	public void setCanlendarId(String canlendarId) {
		this.canlendarId = canlendarId;
	}

}
