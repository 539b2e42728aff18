/*
 * Holds a description, an id, a resId and a resTime, each with a plain getter and setter and each
 * null until set.
 */
package com.lormeria.cbod.temp.bean;

import java.sql.Date;

public class PmResourceNotesDto {

	private String description;
	private String id;
	private String resId;
	/**
	 * The only field that is not a String; the setter keeps the Date object itself, so changing it
	 * later changes what getResTime returns.
	 */
	private Date resTime;

	public PmResourceNotesDto() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public Date getResTime() {
		return resTime;
	}

	public void setResTime(Date resTime) {
		this.resTime = resTime;
	}
}
