/*
 * One time entry: the report time, regular time and overtime as strings, plus the task they belong
 * to. The three times are not parsed or added together here.
 */
package com.lormeria.cbod.bean;

public class PmTaskReportTime {

	private String reportTime;
	private String regularTime;
	/**
	 * Stored apart from regularTime; this class computes no total.
	 */
	private String overtime;
	private PmTaskDto pmTask;

	public PmTaskReportTime() {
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

	public PmTaskDto getPmTask() {
		return pmTask;
	}

	public void setPmTask(PmTaskDto pmTask) {
		this.pmTask = pmTask;
	}
}
