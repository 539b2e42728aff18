/*
 * Wraps one String projectId, null until set, behind a plain getter and setter.
 */
package com.lormeria.cbod.temp.bean;

public class NoTaskReportParameterDto {

	private String projectId;

	public NoTaskReportParameterDto() {
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
