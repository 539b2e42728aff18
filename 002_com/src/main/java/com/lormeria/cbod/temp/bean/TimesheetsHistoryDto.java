/*
 * Holds thirteen values of one history row: ids for the timesheet, batch and task, the reporting
 * and approving users, three times, a status, normalDuration, task and project names, and
 * approvalRemarks. Every field except normalDuration is a String, and all start null.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;

public class TimesheetsHistoryDto {

	private String timeSheetsId;
	/**
	 * The field, getReprotUser and setReprotUser share this spelling, so under JavaBean naming the
	 * property is seen as reprotUser. Renaming only one of them breaks that match.
	 */
	private String reprotUser;
	private String approveUserName;
	/**
	 * reportTime, approveTime and reportDateTime are all text, so comparing them as Strings
	 * matches time order only when they share one fixed-width format.
	 */
	private String reportTime;
	private String approveTime;
	private String batchId;
	private String status;
	/**
	 * The only numeric field. BigDecimal keeps a value such as 7.5 exact, and it is null rather
	 * than zero when never set.
	 */
	private BigDecimal normalDuration;
	private String taskName;
	private String taskId;
	private String projectName;
	private String reportDateTime;
	private String approvalRemarks;

	public TimesheetsHistoryDto() {
	}

	public String getTimeSheetsId() {
		return timeSheetsId;
	}

	public void setTimeSheetsId(String timeSheetsId) {
		this.timeSheetsId = timeSheetsId;
	}

	public String getReprotUser() {
		return reprotUser;
	}

	public void setReprotUser(String reprotUser) {
		this.reprotUser = reprotUser;
	}

	public String getApproveUserName() {
		return approveUserName;
	}

	public void setApproveUserName(String approveUserName) {
		this.approveUserName = approveUserName;
	}

	public String getReportTime() {
		return reportTime;
	}

	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	public String getApproveTime() {
		return approveTime;
	}

	public void setApproveTime(String approveTime) {
		this.approveTime = approveTime;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public BigDecimal getNormalDuration() {
		return normalDuration;
	}

	public void setNormalDuration(BigDecimal normalDuration) {
		this.normalDuration = normalDuration;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getReportDateTime() {
		return reportDateTime;
	}

	public void setReportDateTime(String reportDateTime) {
		this.reportDateTime = reportDateTime;
	}

	public String getApprovalRemarks() {
		return approvalRemarks;
	}

	public void setApprovalRemarks(String approvalRemarks) {
		this.approvalRemarks = approvalRemarks;
	}
}
