/*
 * Carries one binding record as fifteen private fields. Each has a getter and setter that store
 * and return the value as given, with no checks or derived values.
 */
package com.ralrivo.tc.model;

public class DataPortBindingModel {
	private int bindingId;
	private int reqId;
	private int dpId;
	private String userName;
	/**
	 * bindingDate is a String, so no date format is enforced and any ordering on it is textual.
	 */
	private String bindingDate;
	private String reqName;
	private String sceneName;
	private String paramsName;
	private String colsName;
	private int columnSeq;
	/**
	 * checks and the other int fields read 0 until set, and callers cannot tell that apart from a
	 * stored 0.
	 */
	private int checks;
	private String desc;
	private int projectId;
	private int type;
	private int fk_id;
	
	public int getBindingId() {
		return bindingId;
	}
	public void setBindingId(int bindingId) {
		this.bindingId = bindingId;
	}
	public int getReqId() {
		return reqId;
	}
	public void setReqId(int reqId) {
		this.reqId = reqId;
	}
	public int getDpId() {
		return dpId;
	}
	public void setDpId(int dpId) {
		this.dpId = dpId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getBindingDate() {
		return bindingDate;
	}
	public void setBindingDate(String bindingDate) {
		this.bindingDate = bindingDate;
	}
	public String getReqName() {
		return reqName;
	}
	public void setReqName(String reqName) {
		this.reqName = reqName;
	}
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public String getParamsName() {
		return paramsName;
	}
	public void setParamsName(String paramsName) {
		this.paramsName = paramsName;
	}
	public String getColsName() {
		return colsName;
	}
	public void setColsName(String colsName) {
		this.colsName = colsName;
	}
	public int getChecks() {
		return checks;
	}
	public void setChecks(int checks) {
		this.checks = checks;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	/**
	 * getFk_id sits apart from setFk_id further down. Both keep the underscored name, so by-name
	 * property access uses fk_id.
	 */
	public int getFk_id() {
		return fk_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setFk_id(int fkId) {
		fk_id = fkId;
	}
	public int getColumnSeq() {
		return columnSeq;
	}
	public void setColumnSeq(int columnSeq) {
		this.columnSeq = columnSeq;
	}
}
