package com.lormeria.cbod.bean;

import java.io.Serializable;

public class CalendarUserDto implements Serializable {

	private static final long serialVersionUID = 1L;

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
