/*
 * Holds one plan record as private fields with getter and setter pairs that store and return
 * values unchanged.
 */
package com.ralrivo.tc.model;

public class HandlePlanModel {
	/**
	 * planid is a String, so any text is accepted as an id.
	 */
	private String planid;
	private String runPlanName;
	private String planName;
	private String runPlanNameDesc;
	private String groupname;
	/**
	 * planCycleSetId and runType are Integer objects that stay null until set, and unboxing a null
	 * one into an int throws NullPointerException.
	 */
	private Integer planCycleSetId;
	private Integer runType;
	private String userName;
	
	public Integer getRunType() {
		return runType;
	}
	public void setRunType(Integer runType) {
		this.runType = runType;
	}
	public Integer getPlanCycleSetId() {
		return planCycleSetId;
	}
	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}
	public String getRunPlanName() {
		return runPlanName;
	}
	public void setRunPlanName(String runPlanName) {
		this.runPlanName = runPlanName;
	}
	public String getRunPlanNameDesc() {
		return runPlanNameDesc;
	}
	public void setRunPlanNameDesc(String runPlanNameDesc) {
		this.runPlanNameDesc = runPlanNameDesc;
	}
	public String getPlanid() {
		return planid;
	}
	public void setPlanid(String planid) {
		this.planid = planid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
