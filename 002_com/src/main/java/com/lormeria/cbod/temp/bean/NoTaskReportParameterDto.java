package com.lormeria.cbod.temp.bean;

import java.io.Serializable;

public class NoTaskReportParameterDto implements Serializable {

	private static final long serialVersionUID = 1L;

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
