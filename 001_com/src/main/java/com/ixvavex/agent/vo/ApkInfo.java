/*
 * Serializable bean for one APK job on one device: APK id, name and package, project id, runName,
 * executing IP, device, brand, state and start and end times, all plain get/set pairs.
 */
package com.ixvavex.agent.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 一台设备上一次APK安装/卸载的信息与结果（state：0 未执行，1 成功，2 失败，3 执行中）
 */
public class ApkInfo implements Serializable {
	/**
	 * apkId and projectId are primitive ints that read 0 until set.
	 */
	private int apkId;
	private String apkName;
	private String packageName;
	private int projectId;
	private String runName;
	private String execIP;
	/**设备ID**/
	private String deviceId;
	/**品牌**/
	private String brand;
	/**
	 * Starts at 0, which the class comment lists as not yet run; the setter accepts any int,
	 * including values outside 0 to 3.
	 */
	private int state;
	/**
	 * Dates are stored and returned by reference, so changing a returned Date changes this bean;
	 * both stay null until set.
	 */
	private Date startTime;
	private Date endTime;

	public int getApkId() {
		return apkId;
	}
	public void setApkId(int apkId) {
		this.apkId = apkId;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public String getRunName() {
		return runName;
	}
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public String getExecIP() {
		return execIP;
	}
	public void setExecIP(String execIP) {
		this.execIP = execIP;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
