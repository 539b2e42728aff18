/*
 * Holds seven String values: two user ids, two start and end time pairs, and orderColumen. It has
 * no logic, and every field is null until set.
 */
package com.lormeria.cbod.temp.bean;

public class FilterReturnObjectDto {

	private String approveUserId;
	private String reportUserId;
	/**
	 * The start and end times are plain Strings, so nothing here parses them or checks that a
	 * start comes before its end; any such check must happen in the code that reads them.
	 */
	private String approveStartTime;
	private String approveEndTime;
	private String reportStartTime;
	private String reportEndTime;
	/**
	 * orderColumen is stored exactly as given, with no check against any list of column names.
	 */
	private String orderColumen;

	public FilterReturnObjectDto() {
	}

	public String getApproveUserId() {
		return approveUserId;
	}

	public void setApproveUserId(String approveUserId) {
		this.approveUserId = approveUserId;
	}

	public String getReportUserId() {
		return reportUserId;
	}

	public void setReportUserId(String reportUserId) {
		this.reportUserId = reportUserId;
	}

	public String getApproveStartTime() {
		return approveStartTime;
	}

	public void setApproveStartTime(String approveStartTime) {
		this.approveStartTime = approveStartTime;
	}

	public String getApproveEndTime() {
		return approveEndTime;
	}

	public void setApproveEndTime(String approveEndTime) {
		this.approveEndTime = approveEndTime;
	}

	public String getReportStartTime() {
		return reportStartTime;
	}

	public void setReportStartTime(String reportStartTime) {
		this.reportStartTime = reportStartTime;
	}

	public String getReportEndTime() {
		return reportEndTime;
	}

	public void setReportEndTime(String reportEndTime) {
		this.reportEndTime = reportEndTime;
	}

	public String getOrderColumen() {
		return orderColumen;
	}

	public void setOrderColumen(String orderColumen) {
		this.orderColumen = orderColumen;
	}
}
