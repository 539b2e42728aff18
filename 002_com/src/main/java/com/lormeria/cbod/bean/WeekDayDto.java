/*
 * Carries one week day's settings: an int day type and an int working indicator, a working-time
 * range object, an active period object and a float length in hours. All of these are set and read
 * through plain accessors without validation.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;

public class WeekDayDto implements Serializable {
	//休息日类型	
	private int dayType;
	private int dayWorking;
	//	时间范围	
	private WorkingTimeDto workingTimes;
	//	启用时间段	
	private TimePeriodDto timePeriod;
	//	小时时长	
	private float dayHoursLong;
	
	public int getDayType() {
		return dayType;
	}
	public void setDayType(int dayType) {
		this.dayType = dayType;
	}
	public int getDayWorking() {
		return dayWorking;
	}
	public void setDayWorking(int dayWorking) {
		this.dayWorking = dayWorking;
	}
	public WorkingTimeDto getWorkingTimes() {
		return workingTimes;
	}
	public void setWorkingTimes(WorkingTimeDto workingTimes) {
		this.workingTimes = workingTimes;
	}
	public TimePeriodDto getTimePeriod() {
		return timePeriod;
	}
	public void setTimePeriod(TimePeriodDto timePeriod) {
		this.timePeriod = timePeriod;
	}
	public float getDayHoursLong() {
		return dayHoursLong;
	}
	/**
	 * Stores the hours as given; nothing here derives them from the time range or the period.
	 */
	public void setDayHoursLong(float dayHoursLong) {
		this.dayHoursLong = dayHoursLong;
	}
}
