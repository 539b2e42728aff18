/*
 * Holds either a calendar definition (type, name, default flag, inherited calendar) or one
 * calendar entry (content, start and end, theme, owner, colour, attendees, edit flag, parent),
 * sharing one flat bean.
 */
package com.lormeria.cbod.bean;

import java.util.Date;

public class CalendarDto {

	private String id;
	private String calendarType;
	private String calendarName;
	private String isDefault;
	private String inheritCalendar;
	/**
	 * Primitive fields start as false or 0, so an unset value cannot be told apart from a real
	 * false or 0.
	 */
	private boolean selected;
	/**
	 * A numeric id next to the String id above; the two are set independently.
	 */
	private int cid;
	private String content;
	/**
	 * The getters return the stored Date objects themselves, so a caller that changes one changes
	 * this bean's value.
	 */
	private Date startDateTime;
	private Date endDateTime;
	private String theme;
	private String type;
	private String user_id;
	private int color;
	/**
	 * Attendee names and their ids are each kept as a single String.
	 */
	private String meetUserList;
	private String meetUserIdList;
	/**
	 * An int, not a boolean, so any number can be stored; there is no check on the range.
	 */
	private int couldEdit;
	/**
	 * An int, while parentId in the other beans here is a String.
	 */
	private int parentId;

	public CalendarDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getInheritCalendar() {
		return inheritCalendar;
	}

	public void setInheritCalendar(String inheritCalendar) {
		this.inheritCalendar = inheritCalendar;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getMeetUserList() {
		return meetUserList;
	}

	public void setMeetUserList(String meetUserList) {
		this.meetUserList = meetUserList;
	}

	public String getMeetUserIdList() {
		return meetUserIdList;
	}

	public void setMeetUserIdList(String meetUserIdList) {
		this.meetUserIdList = meetUserIdList;
	}

	public int getCouldEdit() {
		return couldEdit;
	}

	public void setCouldEdit(int couldEdit) {
		this.couldEdit = couldEdit;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
