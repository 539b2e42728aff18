/*
 * Holds a batch id, a report time and the reporting user's id and name; all four start null.
 */
package com.lormeria.cbod.temp.bean;

import java.sql.Date;

public class PendingTimesheetsDto {

	private String batchId;
	/**
	 * reportTime is a java.sql.Date rather than text. The setter stores the caller's Date object,
	 * so changing that object later changes what getReportTime returns.
	 */
	private Date reportTime;
	private String reportUserId;
	private String reportUserName;

	public PendingTimesheetsDto() {
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public Date getReportTime() {
		return reportTime;
	}

	public void setReportTime(Date reportTime) {
		this.reportTime = reportTime;
	}

	public String getReportUserId() {
		return reportUserId;
	}

	public void setReportUserId(String reportUserId) {
		this.reportUserId = reportUserId;
	}

	public String getReportUserName() {
		return reportUserName;
	}

	public void setReportUserName(String reportUserName) {
		this.reportUserName = reportUserName;
	}
}
