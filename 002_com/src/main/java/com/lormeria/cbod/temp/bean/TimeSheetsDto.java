/*
 * Mutable, serializable record of one timesheet entry. It holds the task reported on, the duration
 * and progress reported, the report times, the reporter and reviewer, the batch it was submitted
 * in, and the review outcome. Entries from one submission share batchId, and otherResourceList can
 * carry the other resources of that batch alongside this entry. Apart from getApprovalRemarks,
 * which turns null into an empty string, every accessor stores or returns its field as is.
 */
package com.lormeria.cbod.temp.bean;

import com.lormeria.cbod.bean.PmResourceDto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工时实体类
 */
public class TimeSheetsDto implements Serializable {
	/**
	 * Fixed value, so Java serialization accepts a stream written by another build of this class
	 * as long as this number matches, even if fields were added or removed.
	 */
	private static final long serialVersionUID = 8973902497950952712L;
	private String id;//主键ID
	private String taskId;//任务ID
	private BigDecimal normalDuration;//时长
	private Integer taskCompletePercent;//进度百分比
	/**
	 * The report moment can be held three ways: reportTime, reportDateTime and reportTimeString.
	 * Each has its own setter and none is derived from another, so a caller must fill the one its
	 * reader expects.
	 */
	private Date reportTime;//汇报时间
	private Date reportDateTime;
	private String timesheetsType;//工时类型（只有在驳回后才使用，用以重新打开时判断是驳回任务还是驳回无任务汇报。normal 任务驳回汇报，nomal 无任务驳回汇报）
	private String approvalRemarks;//驳回理由
	private String reportUserId;//任务汇报人ID
	private String approvalUserId;//任务复核人ID
	private String batchId;//当批次汇报批次id
	private String reportTimeString;
	/**
	 * Stored as a String holding one of the listed digits, unlike the int status in the no-task
	 * report bean, so comparisons must use equals on "0", "1" or "2".
	 */
	private String approvalStatus;//状态（0未复核，1同意，2驳回）
	private Date approvalDate;//复核日期
	private String approval_user;//复核人姓名
	private String description;//汇报总结
	private Date task_complete_date;
	private String task_complete_status;
	/**
	 * Starts as an empty ArrayList, so getOtherResourceList() is non-null for a new entry. Because
	 * the class is Serializable, every element placed here must itself be serializable, or writing
	 * the object fails.
	 */
	private List<PmResourceDto> otherResourceList = new ArrayList<PmResourceDto>();//同一批次的其它资源内容
	public String getApprovalRemarks() {//驳回理由
		// A null reason comes back as "", so callers can show or concatenate it without a null
		// check; the raw field can still be null.
		if( this.approvalRemarks == null ) return "";
		return this.approvalRemarks;
	}
	public void setApprovalRemarks(String approvalRemarks) {
		this.approvalRemarks = approvalRemarks;
	}
	public String getTimesheetsType() {
		return timesheetsType;
	}
	public void setTimesheetsType(String timesheetsType) {
		this.timesheetsType = timesheetsType;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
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
	public Date getReportTime() {
		return reportTime;
	}
	public void setReportTime(Date reportTime) {
		this.reportTime = reportTime;
	}
	public Date getReportDateTime() {
		return reportDateTime;
	}
	public void setReportDateTime(Date reportDateTime) {
		this.reportDateTime = reportDateTime;
	}
	public String getReportUserId() {
		return reportUserId;
	}
	public void setReportUserId(String reportUserId) {
		this.reportUserId = reportUserId;
	}
	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getApprovalUserId() {
		return approvalUserId;
	}
	public void setApprovalUserId(String approvalUserId) {
		this.approvalUserId = approvalUserId;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public String getReportTimeString() {
		return reportTimeString;
	}
	public void setReportTimeString(String reportTimeString) {
		this.reportTimeString = reportTimeString;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getApprovalStatus() {//状态（0未复核，1同意，2驳回）
		return approvalStatus;
	}
	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}
	public Date getApprovalDate() {//复核日期
		return approvalDate;
	}
	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}
	public String getApproval_user() {//复核人姓名
		return approval_user;
	}
	public void setApproval_user(String approvalUser) {
		approval_user = approvalUser;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Date getTask_complete_date() {//汇报时所选任务的完成时间
		return task_complete_date;
	}
	public void setTask_complete_date(Date taskCompleteDate) {
		task_complete_date = taskCompleteDate;
	}
	public String getTask_complete_status() {
		return task_complete_status;
	}
	public void setTask_complete_status(String taskCompleteStatus) {
		task_complete_status = taskCompleteStatus;
	}
	public List<PmResourceDto> getOtherResourceList() {
		return otherResourceList;
	}
	/**
	 * Stores the caller's list reference itself, so passing null undoes the empty-list default,
	 * and later changes to the caller's list show here.
	 */
	public void setOtherResourceList(List<PmResourceDto> otherResourceList) {
		this.otherResourceList = otherResourceList;
	}
	
	
	
	
	
}
