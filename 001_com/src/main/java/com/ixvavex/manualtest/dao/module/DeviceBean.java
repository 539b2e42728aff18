/*
 * Serializable bean of 25 fields, all String except the int is_using, each with a get/set pair
 * that stores and returns the value unchanged. It holds no logic, so any format for sizes,
 * versions, addresses or status values is decided by the code that fills and reads it.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class DeviceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serverIp;
	private String manufacturer;
	private String model;
	/**
	 * Sizes, CPU figures and counts such as ramSize, cpuFrequency and test_count are Strings, so
	 * no unit or number format is checked and any arithmetic on them needs parsing first.
	 */
	private String ramSize;
	private String storage_size;
	private String screenSize;
	private String cameraPreview;
	private String osVersion;
	/**
	 * id and deviceId are two separate String fields; nothing here ties one to the other.
	 */
	private String id;
	private String deviceId;
	/**
	 * is_using is the only primitive field, so it reads 0 until set, while every String field
	 * reads null.
	 */
	private int is_using;
	/**
	 * The accessors are getPremission and setPremission, so anything that binds by property name
	 * must use that exact spelling.
	 */
	private String premission;
	private String alias;
	private String remark;
	/**
	 * operatingSys and operating_system are distinct fields with separate accessors; setting one
	 * leaves the other unchanged.
	 */
	private String operatingSys;
	private String cpuType;
	private String cpuFrequency;
	private String cpuProcessorNum;
	private String ext_storage_size;
	private String device_status;
	private String test_count;
	/**
	 * exec_Ip and exec_Port are Strings, so the port is not range-checked here; the accessor names
	 * keep the underscores, as in getExec_Port.
	 */
	private String exec_Ip;
	private String operating_system;
	private String exec_Port;
	/**
	 * anotherName and alias are likewise independent fields with no link between them.
	 */
	private String anotherName;

	public DeviceBean() {
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getRamSize() {
		return ramSize;
	}

	public void setRamSize(String ramSize) {
		this.ramSize = ramSize;
	}

	public String getStorage_size() {
		return storage_size;
	}

	public void setStorage_size(String storage_size) {
		this.storage_size = storage_size;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getCameraPreview() {
		return cameraPreview;
	}

	public void setCameraPreview(String cameraPreview) {
		this.cameraPreview = cameraPreview;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getIs_using() {
		return is_using;
	}

	public void setIs_using(int is_using) {
		this.is_using = is_using;
	}

	public String getPremission() {
		return premission;
	}

	public void setPremission(String premission) {
		this.premission = premission;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOperatingSys() {
		return operatingSys;
	}

	public void setOperatingSys(String operatingSys) {
		this.operatingSys = operatingSys;
	}

	public String getCpuType() {
		return cpuType;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public String getCpuFrequency() {
		return cpuFrequency;
	}

	public void setCpuFrequency(String cpuFrequency) {
		this.cpuFrequency = cpuFrequency;
	}

	public String getCpuProcessorNum() {
		return cpuProcessorNum;
	}

	public void setCpuProcessorNum(String cpuProcessorNum) {
		this.cpuProcessorNum = cpuProcessorNum;
	}

	public String getExt_storage_size() {
		return ext_storage_size;
	}

	public void setExt_storage_size(String ext_storage_size) {
		this.ext_storage_size = ext_storage_size;
	}

	public String getDevice_status() {
		return device_status;
	}

	public void setDevice_status(String device_status) {
		this.device_status = device_status;
	}

	public String getTest_count() {
		return test_count;
	}

	public void setTest_count(String test_count) {
		this.test_count = test_count;
	}

	public String getExec_Ip() {
		return exec_Ip;
	}

	public void setExec_Ip(String exec_Ip) {
		this.exec_Ip = exec_Ip;
	}

	public String getOperating_system() {
		return operating_system;
	}

	public void setOperating_system(String operating_system) {
		this.operating_system = operating_system;
	}

	public String getExec_Port() {
		return exec_Port;
	}

	public void setExec_Port(String exec_Port) {
		this.exec_Port = exec_Port;
	}

	public String getAnotherName() {
		return anotherName;
	}

	public void setAnotherName(String anotherName) {
		this.anotherName = anotherName;
	}
}
