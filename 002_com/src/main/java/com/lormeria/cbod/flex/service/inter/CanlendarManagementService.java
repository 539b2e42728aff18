/*
 * Declares calendar management operations: calendar create, update, delete and type changes,
 * calendar users and sharing, weekly work time, expected work days and their hours, and calendar
 * info entries. Every method takes a JSONObject and returns one.
 */
package com.lormeria.cbod.flex.service.inter;

import java.text.ParseException;

import net.sf.json.JSONObject;

public interface CanlendarManagementService {
	public JSONObject searchCalendarByType(JSONObject obj);
	public JSONObject changeCalendarTypeToGlobal(JSONObject obj);
	public JSONObject addCanlendar(JSONObject obj);
	public JSONObject deleteCalendarById(JSONObject obj);
	public JSONObject isCalendarBeUsed(JSONObject obj);
	public JSONObject replaceCalendar(JSONObject obj);
	public JSONObject updateCalendar(JSONObject obj);
	public JSONObject searchCalendarUser(JSONObject obj);
	public JSONObject selectWeekWorkTime(JSONObject obj);
	public JSONObject updateWeekWorkTime(JSONObject obj);
	public JSONObject getExpectWorkDays(JSONObject obj);
	public JSONObject setExpectWorkDay(JSONObject obj);
	public JSONObject updateExpectDayHours(JSONObject obj);
	public JSONObject deleteExpectDayHours(JSONObject obj);
	public JSONObject selectCalendarInfo(JSONObject obj);
	public JSONObject delShare(JSONObject json);
	/**
	 * Declares java.text.ParseException, as updateCalendarInfo does, so callers must handle it; no
	 * other method here declares a checked exception.
	 */
	public JSONObject insertCalendarInfo(JSONObject json) throws ParseException;
	public JSONObject getShare(JSONObject json);
	public JSONObject addShare(JSONObject json);
	public JSONObject getCalendarUserList(JSONObject json);

	public JSONObject updateCalendarInfo(JSONObject json) throws ParseException;
	public JSONObject deleteCalendarInfo(JSONObject json);

	public JSONObject getUserListByProject(JSONObject json);

	public JSONObject getProjectByUserId(JSONObject json);

}
