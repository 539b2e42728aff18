/*
 * Describes one executor: its id, IP, name, port, state and type codes, user and start date. The
 * port and the start date are kept as plain strings, so no parsing or range check happens here.
 */
package com.ixvavex.manualtest.dao.module;

public class RunnerBean {

	private Integer id;
	private String exec_Ip;
	private String exec_Name;
	private String exec_Port;
	/**
	 * The state and type codes are Integers stored as given, and each is null until set.
	 */
	private Integer exec_state;
	private String exec_user;
	private String exec_startDate;
	private Integer exec_type;

	public Integer getExec_type() {
		return exec_type;
	}

	public void setExec_type(Integer exec_type) {
		this.exec_type = exec_type;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getExec_Ip() {
		return exec_Ip;
	}

	public void setExec_Ip(String exec_Ip) {
		this.exec_Ip = exec_Ip;
	}

	public String getExec_Name() {
		return exec_Name;
	}

	public void setExec_Name(String exec_Name) {
		this.exec_Name = exec_Name;
	}

	public String getExec_Port() {
		return exec_Port;
	}

	public void setExec_Port(String exec_Port) {
		this.exec_Port = exec_Port;
	}

	public Integer getExec_state() {
		return exec_state;
	}

	public void setExec_state(Integer exec_state) {
		this.exec_state = exec_state;
	}

	public String getExec_user() {
		return exec_user;
	}

	public void setExec_user(String exec_user) {
		this.exec_user = exec_user;
	}

	public String getExec_startDate() {
		return exec_startDate;
	}

	public void setExec_startDate(String exec_startDate) {
		this.exec_startDate = exec_startDate;
	}

	/**
	 * Prints the IP, name, port, state, user and start date. id and exec_type are left out of the
	 * text.
	 */
	@Override
	public String toString() {
		return "RunnerBean [exec_Ip=" + exec_Ip + ", exec_Name=" + exec_Name
				+ ", exec_Port=" + exec_Port + ", exec_state=" + exec_state
				+ ", exec_user=" + exec_user + ", exec_startDate="
				+ exec_startDate + "]";
	}
}
