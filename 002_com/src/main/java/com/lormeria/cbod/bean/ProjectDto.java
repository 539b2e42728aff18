/*
 * Project record whose dates are java.sql.Date and whose durations are BigDecimal. Every object
 * field stays null until set and visible starts at 0. The setters store exactly what they receive,
 * with no ordering check between start and finish dates.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.sql.Date;

public class ProjectDto {

	private String id;
	private String epsId;
	private String name;
	/**
	 * java.sql.Date, not java.util.Date, so a java.util.Date must be converted before it is passed
	 * to this setter.
	 */
	private Date startDate;
	private Date finishDate;
	private String calendarUID;
	/**
	 * An int flag with no enforced range.
	 */
	private int visible;
	/**
	 * Actual dates are kept apart from planned ones and are never derived from them here.
	 */
	private Date actualStartDate;
	private Date actualFinishDate;
	/**
	 * BigDecimal and null until set; this class does not compute it from the actual dates.
	 */
	private BigDecimal actualDuration;
	/**
	 * Stored independently of actualDuration, so comparing the two is left to callers.
	 */
	private BigDecimal originalDuration;

	public ProjectDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEpsId() {
		return epsId;
	}

	public void setEpsId(String epsId) {
		this.epsId = epsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public String getCalendarUID() {
		return calendarUID;
	}

	public void setCalendarUID(String calendarUID) {
		this.calendarUID = calendarUID;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public Date getActualStartDate() {
		return actualStartDate;
	}

	public void setActualStartDate(Date actualStartDate) {
		this.actualStartDate = actualStartDate;
	}

	public Date getActualFinishDate() {
		return actualFinishDate;
	}

	public void setActualFinishDate(Date actualFinishDate) {
		this.actualFinishDate = actualFinishDate;
	}

	public BigDecimal getActualDuration() {
		return actualDuration;
	}

	public void setActualDuration(BigDecimal actualDuration) {
		this.actualDuration = actualDuration;
	}

	public BigDecimal getOriginalDuration() {
		return originalDuration;
	}

	public void setOriginalDuration(BigDecimal originalDuration) {
		this.originalDuration = originalDuration;
	}
}
