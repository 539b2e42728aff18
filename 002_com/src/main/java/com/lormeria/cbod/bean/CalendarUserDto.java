/*
 * Carries a project's name and code, both Strings that stay null until set.
 */
package com.lormeria.cbod.bean;

public class CalendarUserDto {

	private String projectName;
	private String projectCode;

	public CalendarUserDto() {
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
}
