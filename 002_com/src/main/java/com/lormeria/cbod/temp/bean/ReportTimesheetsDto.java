/*
 * Holds one entry: a java.sql.Date, a task id and name, an int taskCompletePercent, a BigDecimal
 * normalDuration, an approvalStatus and a description.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;
import java.sql.Date;

public class ReportTimesheetsDto {

	private Date reportDateTime;
	private String taskId;
	private String taskName;
	/**
	 * An int, so a new instance reports 0 rather than null when this was never set. The setter
	 * accepts any int and does not check a 0 to 100 range.
	 */
	private int taskCompletePercent;
	/**
	 * BigDecimal keeps decimal amounts exact, so 7.5 stays 7.5 with no binary rounding. It starts
	 * null, unlike the int above.
	 */
	private BigDecimal normalDuration;
	private String approvalStatus;
	private String description;

	public ReportTimesheetsDto() {
	}

	public Date getReportDateTime() {
		return reportDateTime;
	}

	public void setReportDateTime(Date reportDateTime) {
		this.reportDateTime = reportDateTime;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getTaskCompletePercent() {
		return taskCompletePercent;
	}

	public void setTaskCompletePercent(int taskCompletePercent) {
		this.taskCompletePercent = taskCompletePercent;
	}

	public BigDecimal getNormalDuration() {
		return normalDuration;
	}

	public void setNormalDuration(BigDecimal normalDuration) {
		this.normalDuration = normalDuration;
	}

	public String getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
