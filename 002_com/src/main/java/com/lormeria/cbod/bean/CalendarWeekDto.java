/*
 * One weekday entry of the calendar named by calendarId, with a working flag and an hour figure.
 */
package com.lormeria.cbod.bean;

public class CalendarWeekDto {
	private String id;
	private String calendarId;
	/**
	 * The boxed Integer, String and Float fields start as null, so a caller has to handle an unset
	 * weekday, flag or hour value before unboxing.
	 */
	private Integer weekDay;
	private String isWork;
	private Float daoHours;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCalendarId() {
		return calendarId;
	}
	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}
	public Integer getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(Integer weekDay) {
		this.weekDay = weekDay;
	}
	public String getIsWork() {
		return isWork;
	}
	public void setIsWork(String isWork) {
		this.isWork = isWork;
	}
	public Float getDaoHours() {
		return daoHours;
	}
	public void setDaoHours(Float daoHours) {
		this.daoHours = daoHours;
	}


}
