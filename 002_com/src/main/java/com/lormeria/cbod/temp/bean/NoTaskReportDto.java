/*
 * Mutable record of one work report that is not tied to a task. It holds a period given by start
 * and end dates, free text, a duration, a completion percentage, and the reporting and approval
 * details around it. Fields are set and read only through plain accessors, with no checks and no
 * derived values.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;
import java.util.Date;

public class NoTaskReportDto {
	private String id ;
	private Date   startDate;
	private Date   endDate;
	
	private String contens ;
	/**
	 * BigDecimal keeps the duration exact, so sums of reported hours pick up no binary rounding
	 * error.
	 */
	private BigDecimal normalDuration ;
	
	/**
	 * Boxed Integer, so an unset percentage stays null, unlike approvalStatus below.
	 */
	private Integer taskCompletePercent;
	
	private Date   reportDateTime;
	private String batchId;
	/**
	 * Primitive int, so a freshly built object reads 0 here before any status is set; a reader
	 * cannot tell an unset status from a real 0.
	 */
	private int    approvalStatus;
	private Date   approvalDate;
	/**
	 * Each party is held twice, as an id here and as a name in approval_user and report_user. The
	 * pairs are set independently, and nothing here keeps them consistent.
	 */
	private String reportUserId;
	private String approvalUserId;
	private String approval_user;
	private String report_user;
	private String projectId;
	private String approvalObjection;//复核意见
	private String repSummary;//汇报总结
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getContens() {
		return contens;
	}
	public void setContens(String contens) {
		this.contens = contens;
	}
	public BigDecimal getNormalDuration() {
		return normalDuration;
	}
	public void setNormalDuration(BigDecimal normalDuration) {
		this.normalDuration = normalDuration;
	}
	public Integer getTaskCompletePercent() {
		return taskCompletePercent;
	}
	public void setTaskCompletePercent(Integer taskCompletePercent) {
		this.taskCompletePercent = taskCompletePercent;
	}
	public Date getReportDateTime() {
		return reportDateTime;
	}
	public void setReportDateTime(Date reportDateTime) {
		this.reportDateTime = reportDateTime;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public int getApprovalStatus() {
		return approvalStatus;
	}
	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}
	public Date getApprovalDate() {
		return approvalDate;
	}
	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}
	public String getReportUserId() {
		return reportUserId;
	}
	public void setReportUserId(String reportUserId) {
		this.reportUserId = reportUserId;
	}
	public String getApprovalUserId() {
		return approvalUserId;
	}
	public void setApprovalUserId(String approvalUserId) {
		this.approvalUserId = approvalUserId;
	}
	public String getApproval_user() {
		return approval_user;
	}
	/**
	 * The parameter name differs from the field, so the assignment needs no this qualifier; the
	 * underscore accessor names follow the field names.
	 */
	public void setApproval_user(String approvalUser) {
		approval_user = approvalUser;
	}
	public String getReport_user() {
		return report_user;
	}
	public void setReport_user(String reportUser) {
		report_user = reportUser;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getApprovalObjection() {
		return approvalObjection;
	}
	public void setApprovalObjection(String approvalObjection) {
		this.approvalObjection = approvalObjection;
	}
	public String getRepSummary() {
		return repSummary;
	}
	public void setRepSummary(String repSummary) {
		this.repSummary = repSummary;
	}
	

	

}
