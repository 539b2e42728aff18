/*
 * Holds a reportTime, a regularTime, an overtime and a taskId, all Strings with plain accessors.
 */
package com.lormeria.cbod.temp.bean;

public class TaskReportTimeDto {

	private String reportTime;
	/**
	 * The time values are text, so adding regularTime and overtime needs parsing first; the class
	 * itself never does this.
	 */
	private String regularTime;
	private String overtime;
	private String taskId;

	public TaskReportTimeDto() {
	}

	public String getReportTime() {
		return reportTime;
	}

	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	public String getRegularTime() {
		return regularTime;
	}

	public void setRegularTime(String regularTime) {
		this.regularTime = regularTime;
	}

	public String getOvertime() {
		return overtime;
	}

	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
