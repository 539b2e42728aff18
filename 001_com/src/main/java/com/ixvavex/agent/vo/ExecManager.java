/*
 * Plain bean for an executor machine's id, IP, name, port, state, user and start date, with no
 * logic beyond its accessors.
 */
package com.ixvavex.agent.vo;

import java.sql.Date;

public class ExecManager {

	private int id;
	private String exec_Ip;
	private String exec_Name;
	private int exec_Port;
	private int exec_State;
	private String exec_User;
	/**
	 * Uses java.sql.Date, unlike the java.util.Date in WorkLineVo, so values passed in must be of
	 * the SQL date type.
	 */
	private Date exec_startDate;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getExec_Ip() {
		return exec_Ip;
	}
	public void setExec_Ip(String execIp) {
		exec_Ip = execIp;
	}
	public String getExec_Name() {
		return exec_Name;
	}
	public void setExec_Name(String execName) {
		exec_Name = execName;
	}
	public int getExec_Port() {
		return exec_Port;
	}
	public void setExec_Port(int execPort) {
		exec_Port = execPort;
	}
	public int getExec_State() {
		return exec_State;
	}
	public void setExec_State(int execState) {
		exec_State = execState;
	}
	public String getExec_User() {
		return exec_User;
	}
	public void setExec_User(String execUser) {
		exec_User = execUser;
	}
	public Date getExec_startDate() {
		return exec_startDate;
	}
	public void setExec_startDate(Date execStartDate) {
		exec_startDate = execStartDate;
	}
	
	
}
