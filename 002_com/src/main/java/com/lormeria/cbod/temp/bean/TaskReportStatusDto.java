/*
 * Holds an examStatus, a percentage and a taskId, all Strings that start null.
 */
package com.lormeria.cbod.temp.bean;

public class TaskReportStatusDto {

	private String examStatus;
	/**
	 * percentage is text, not a number, so it must be parsed before any arithmetic.
	 */
	private String percentage;
	private String taskId;

	public TaskReportStatusDto() {
	}

	public String getExamStatus() {
		return examStatus;
	}

	public void setExamStatus(String examStatus) {
		this.examStatus = examStatus;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
