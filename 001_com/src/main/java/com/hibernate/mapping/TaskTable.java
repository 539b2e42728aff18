/*
 * Holds the values of one task record as a serializable bean with a getter and setter per field
 * and no other logic. Nothing is validated or derived; each setter stores its argument as given
 * and each getter returns the stored value.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class TaskTable implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes Java serialization reject instances
	 * written under the old value.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer taskId;
	private String runName;
	private String created_User;
	private Integer state;
	/**
	 * Stored as java.sql.Timestamp, but its getter widens the type to java.util.Date, so callers
	 * that need Timestamp precision must cast the returned value.
	 */
	private Timestamp created_Date;
	private Integer type;
	private Integer run_Count;
	private Timestamp start_Time;
	private String email_User;
	private String emailUserName;
	private String scheduleTime;
	/**
	 * Primitive int, so it reads 0 until set, while the Integer fields read null until set.
	 */
	private int  isExecuted;
	
	private String versionName;
	
	private String controlName;
	
	public String getControlName() {
		return controlName;
	}
	public void setControlName(String controlName) {
		this.controlName = controlName;
	}
	public Integer getTaskId() {
		return taskId;
	}
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	public String getRunName() {
		return runName;
	}
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public String getCreated_User() {
		return created_User;
	}
	public void setCreated_User(String Created_User) {
		this.created_User = Created_User;
	}
	
	public Integer getState() {
		return state;
	}
	public void setState(Integer State) {
		this.state = State;
	}
	/**
	 * Returns the stored Timestamp typed as Date, since Timestamp extends Date, while the setter
	 * accepts only Timestamp.
	 */
	public Date getCreated_Date() {
		return created_Date;
	}
	public void setCreated_Date(Timestamp created_Date) {
		this.created_Date = created_Date;
	}
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer Type) {
		this.type = Type;
	}
	public Integer getRun_Count() {
		return run_Count;
	}
	public void setRun_Count(Integer Run_Count) {
		this.run_Count = Run_Count;
	}
	/**
	 * Same widening as the created date: a Timestamp goes in and comes back typed as Date.
	 */
	public Date getStart_Time() {
		return start_Time;
	}
	public void setStart_Time(Timestamp start_Time) {
		this.start_Time = start_Time;
	}
	public String getEmail_User() {
		return email_User;
	}
	public void setEmail_User(String email_User) {
		this.email_User = email_User;
	}
	public String getEmailUserName() {
		return emailUserName;
	}
	public void setEmailUserName(String emailUserName) {
		this.emailUserName = emailUserName;
	}
	public String getScheduleTime() {
		return scheduleTime;
	}
	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
	public int getIsExecuted() {
		return isExecuted;
	}
	public void setIsExecuted(int isExecuted) {
		this.isExecuted = isExecuted;
	}

	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
