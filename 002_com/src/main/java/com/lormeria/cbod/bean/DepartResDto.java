/*
 * Holds a date with a duration value kept as a String; no parsing or validation happens here.
 */
package com.lormeria.cbod.bean;

import java.util.Date;

public class DepartResDto {

	private Date date;
	private String  durationObj ;
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getDurationObj() {
		return durationObj;
	}
	public void setDurationObj(String durationObj) {
		this.durationObj = durationObj;
	}
	
}
