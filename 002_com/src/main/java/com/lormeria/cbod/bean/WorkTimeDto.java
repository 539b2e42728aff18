/*
 * Records an hour count for a week-day identifier, kept beside the record's own string ID and
 * exposed through plain getters and setters.
 */
package com.lormeria.cbod.bean;

public class WorkTimeDto {
	//	ID	
	private String id;
	//	星期ID	
	private String weekDayId; 
	//	小时时长	
	private float hour;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWeekDayId() {
		return weekDayId;
	}
	public void setWeekDayId(String weekDayId) {
		this.weekDayId = weekDayId;
	}
	public float getHour() {
		return hour;
	}
	public void setHour(float hour) {
		this.hour = hour;
	}
}
