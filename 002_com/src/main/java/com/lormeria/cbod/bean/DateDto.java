/*
 * Holds two dates as plain Strings, with no format or order checked.
 */
package com.lormeria.cbod.bean;

public class DateDto {

	private String firstDate;
	private String lastDate;

	public DateDto() {
	}

	public String getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
}
