/*
 * Holds one shared calendar entry for a login id: a string id plus start and end times.
 */
package com.lormeria.cbod.bean;

import java.sql.Date;

public class UserSharedCalendarDto {

	private String id;
	/**
	 * These are java.sql.Date, not java.util.Date, and nothing here checks that startTime comes
	 * before endTime.
	 */
	private Date startTime;
	private Date endTime;
	private String loginId;

	public UserSharedCalendarDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
}
