/*
 * Start and end dates, both expected and actual, plus department and project ids. The dates are
 * mutable java.util.Date objects kept by reference.
 */
package com.lormeria.cbod.bean;

import java.util.Date;

public class ResourceDateDto {

	/**
	 * The getter returns this same Date object, so changing it through the getter also changes
	 * this record.
	 */
	private Date expectStart;
	/**
	 * No check keeps the end at or after expectStart.
	 */
	private Date expectEnd;
	private String departmentId;
	private String projectId;
	/**
	 * Set independently of the expected dates; nothing is derived between them.
	 */
	private Date actualStart;
	private Date actualEnd;

	public ResourceDateDto() {
	}

	public Date getExpectStart() {
		return expectStart;
	}

	public void setExpectStart(Date expectStart) {
		this.expectStart = expectStart;
	}

	public Date getExpectEnd() {
		return expectEnd;
	}

	public void setExpectEnd(Date expectEnd) {
		this.expectEnd = expectEnd;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public Date getActualStart() {
		return actualStart;
	}

	public void setActualStart(Date actualStart) {
		this.actualStart = actualStart;
	}

	public Date getActualEnd() {
		return actualEnd;
	}

	public void setActualEnd(Date actualEnd) {
		this.actualEnd = actualEnd;
	}
}
