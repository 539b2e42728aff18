/*
 * One status entry: an exam status and a percentage, both text, plus the task it refers to, held
 * as a PmTaskDto reference.
 */
package com.lormeria.cbod.bean;

public class PmTaskReportStatus {

	private String examStatus;
	/**
	 * Kept as text, so no numeric range is checked.
	 */
	private String percentage;
	private PmTaskDto pmTask;

	public PmTaskReportStatus() {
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

	public PmTaskDto getPmTask() {
		return pmTask;
	}

	public void setPmTask(PmTaskDto pmTask) {
		this.pmTask = pmTask;
	}
}
