/*
 * Holds an approvalStatus, a taskid, an int taskCompletePercent, a description and a batchid, with
 * plain accessors. The lower-case taskid and batchid differ in case from the taskId and batchId of
 * the other beans here.
 */
package com.lormeria.cbod.temp.bean;

public class SubmitTimesheetsDto {

	private String approvalStatus;
	private String taskid;
	/**
	 * An int, so it defaults to 0 when never set and cannot tell a value that was not given from
	 * zero; no range is checked.
	 */
	private int taskCompletePercent;
	private String description;
	private String batchid;

	public SubmitTimesheetsDto() {
	}

	public String getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public int getTaskCompletePercent() {
		return taskCompletePercent;
	}

	public void setTaskCompletePercent(int taskCompletePercent) {
		this.taskCompletePercent = taskCompletePercent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}
}
