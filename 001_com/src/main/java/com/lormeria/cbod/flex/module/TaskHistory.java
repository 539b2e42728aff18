/*
 * Holds one history entry for a task as a mutable bean: the task id it belongs to, a history type,
 * the value before and after the change as strings, the user and date of the update, and a remark.
 * Every field is a reference type, so each getter returns null until its setter is called.
 */
package com.lormeria.cbod.flex.module;

import java.sql.Date;

public class TaskHistory {
	private Integer id;
	private Integer tcTaskId;
	private Integer tcHistoryType;
	private String tcInitValue;
	private String tcUpdateValue;
	private String tcUpdateUser;
	/**
	 * Uses java.sql.Date, the JDBC date type, like the date fields of TaskBean.
	 */
	private Date tcUpdateDate;
	private String tcHistoryRemark;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getTcTaskId() {
		return tcTaskId;
	}
	public void setTcTaskId(Integer tcTaskId) {
		this.tcTaskId = tcTaskId;
	}
	public Integer getTcHistoryType() {
		return tcHistoryType;
	}
	public void setTcHistoryType(Integer tcHistoryType) {
		this.tcHistoryType = tcHistoryType;
	}
	public String getTcInitValue() {
		return tcInitValue;
	}
	public void setTcInitValue(String tcInitValue) {
		this.tcInitValue = tcInitValue;
	}
	public String getTcUpdateValue() {
		return tcUpdateValue;
	}
	public void setTcUpdateValue(String tcUpdateValue) {
		this.tcUpdateValue = tcUpdateValue;
	}
	public String getTcUpdateUser() {
		return tcUpdateUser;
	}
	public void setTcUpdateUser(String tcUpdateUser) {
		this.tcUpdateUser = tcUpdateUser;
	}
	public Date getTcUpdateDate() {
		return tcUpdateDate;
	}
	public void setTcUpdateDate(Date tcUpdateDate) {
		this.tcUpdateDate = tcUpdateDate;
	}
	public String getTcHistoryRemark() {
		return tcHistoryRemark;
	}
	public void setTcHistoryRemark(String tcHistoryRemark) {
		this.tcHistoryRemark = tcHistoryRemark;
	}
	
}
