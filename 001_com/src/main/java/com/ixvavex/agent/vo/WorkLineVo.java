/*
 * Serializable bean for one execution line. It holds an executor's IP, name, port, state, user and
 * start time, plus the ID and brand of the device it drives.
 */
package com.ixvavex.agent.vo;

import java.io.Serializable;
import java.util.Date;

public class WorkLineVo implements Serializable{
	private int id;
	private String execIp;
	private String execName;
	/**
	 * Kept as text because TaskAutoRunManage fills it straight from the second segment of an
	 * "ip:port:device" string, without parsing it as a number.
	 */
	private String execPort;
	private int execState;
	private String execUser;
	private Date execStartDate;
	/**设备ID**/
	private String deviceId;
	/**品牌**/
	private String brand;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getExecIp() {
		return execIp;
	}
	public void setExecIp(String execIp) {
		this.execIp = execIp;
	}
	public String getExecName() {
		return execName;
	}
	public void setExecName(String execName) {
		this.execName = execName;
	}
	public String getExecPort() {
		return execPort;
	}
	public void setExecPort(String execPort) {
		this.execPort = execPort;
	}
	public int getExecState() {
		return execState;
	}
	public void setExecState(int execState) {
		this.execState = execState;
	}
	public String getExecUser() {
		return execUser;
	}
	public void setExecUser(String execUser) {
		this.execUser = execUser;
	}
	public Date getExecStartDate() {
		return execStartDate;
	}
	public void setExecStartDate(Date execStartDate) {
		this.execStartDate = execStartDate;
	}
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * Stays null when the executor string has only an IP and a port. The dedup key built in
	 * TaskAutoRunManage then ends in "null".
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}	
}
