/*
 * Serializable value object of fifteen fields: two Integer, six String and seven int, one of them
 * rqid. It has no behaviour; each getter and setter returns or stores its value unchanged, with no
 * check on ranges or on how the values relate to one another.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class AllrunCaselog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * type and state are Integer, so they can be null when never set, whereas the int fields start
	 * at 0 and cannot tell "unset" from zero; unboxing a null type or state into an int throws
	 * NullPointerException.
	 */
	private Integer type;
	private Integer state;
	private String deviceId;
	private String tableName;
	/**
	 * rqid is a primitive int, so a bean made by the no-argument constructor holds 0 here until a
	 * setter runs.
	 */
	private int rqid;
	private String caseName;
	private String caseClazz;
	/**
	 * The six counters total, ready, success, failed, checktotal and checkfailed are stored
	 * exactly as given; nothing here keeps, for example, success plus failed within total, so any
	 * such relation depends on the code that sets them.
	 */
	private int total;
	private int ready;
	private int success;
	private int failed;
	private int checktotal;
	private int checkfailed;
	private String setName;
	private String runname;

	public AllrunCaselog() {
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getRqid() {
		return rqid;
	}

	public void setRqid(int rqid) {
		this.rqid = rqid;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseClazz() {
		return caseClazz;
	}

	public void setCaseClazz(String caseClazz) {
		this.caseClazz = caseClazz;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getReady() {
		return ready;
	}

	public void setReady(int ready) {
		this.ready = ready;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getChecktotal() {
		return checktotal;
	}

	public void setChecktotal(int checktotal) {
		this.checktotal = checktotal;
	}

	public int getCheckfailed() {
		return checkfailed;
	}

	public void setCheckfailed(int checkfailed) {
		this.checkfailed = checkfailed;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getRunname() {
		return runname;
	}

	public void setRunname(String runname) {
		this.runname = runname;
	}
}
