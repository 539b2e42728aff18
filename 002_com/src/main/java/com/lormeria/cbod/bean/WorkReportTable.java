/*
 * Holds one work report row: the task date, count and hours spent, a description, the reporting
 * user, save and approval data, and the task code it refers to, plus display values such as code
 * name and unit. The accessors only store and return values, and no field is derived from another.
 */
package com.lormeria.cbod.bean;

public class WorkReportTable {

	private int id;
	/**
	 * taskDateIn, saveDate, approveDate and reportDay are strings, and no date format is enforced
	 * here.
	 */
	private String taskDateIn;
	private int taskCount;
	/**
	 * expendHours is a float while totalHours is a double, so a float sum assigned to totalHours
	 * keeps float rounding.
	 */
	private float expendHours;
	private String taskDescription;
	/**
	 * userId is an int, unlike the String ids in the other user beans, so a new instance reads 0.
	 */
	private int userId;
	private String saveDate;
	/**
	 * The TaskCode reference is stored as given; codeName and codeUnit are separate fields and are
	 * not read from it.
	 */
	private TaskCode taskCode;
	private String codeName;
	private String codeUnit;
	private String approveDate;
	/**
	 * standerdCount is a primitive int and reads 0 until set.
	 */
	private int standerdCount;
	private String userName;
	private String approveName;
	/**
	 * approveStatus is a String while status is an int, and the two fields are independent.
	 */
	private String approveStatus;
	private String approveDescription;
	/**
	 * taskCodeReportHours is held as text rather than a number, unlike expendHours and totalHours.
	 */
	private String taskCodeReportHours;
	private String reportDay;
	private double totalHours;
	private int status;

	public WorkReportTable() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTaskDateIn() {
		return taskDateIn;
	}

	public void setTaskDateIn(String taskDateIn) {
		this.taskDateIn = taskDateIn;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public float getExpendHours() {
		return expendHours;
	}

	public void setExpendHours(float expendHours) {
		this.expendHours = expendHours;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public TaskCode getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(TaskCode taskCode) {
		this.taskCode = taskCode;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getCodeUnit() {
		return codeUnit;
	}

	public void setCodeUnit(String codeUnit) {
		this.codeUnit = codeUnit;
	}

	public String getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(String approveDate) {
		this.approveDate = approveDate;
	}

	public int getStanderdCount() {
		return standerdCount;
	}

	public void setStanderdCount(int standerdCount) {
		this.standerdCount = standerdCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getApproveName() {
		return approveName;
	}

	public void setApproveName(String approveName) {
		this.approveName = approveName;
	}

	public String getApproveStatus() {
		return approveStatus;
	}

	public void setApproveStatus(String approveStatus) {
		this.approveStatus = approveStatus;
	}

	public String getApproveDescription() {
		return approveDescription;
	}

	public void setApproveDescription(String approveDescription) {
		this.approveDescription = approveDescription;
	}

	public String getTaskCodeReportHours() {
		return taskCodeReportHours;
	}

	public void setTaskCodeReportHours(String taskCodeReportHours) {
		this.taskCodeReportHours = taskCodeReportHours;
	}

	public String getReportDay() {
		return reportDay;
	}

	public void setReportDay(String reportDay) {
		this.reportDay = reportDay;
	}

	public double getTotalHours() {
		return totalHours;
	}

	public void setTotalHours(double totalHours) {
		this.totalHours = totalHours;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
