/*
 * Plain JavaBean of seven String fields with no logic: each field is read and written only through
 * its matching get/set pair, which stores or returns the value unchanged. The public no-argument
 * constructor and the accessor names are what reflective mappers and JSON serializers rely on to
 * create and fill it.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class AllRunBean implements Serializable {

	/**
	 * Set explicitly so the JVM does not compute one from the class shape; adding or removing a
	 * field then does not by itself make older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The accessor names keep the underscores of the fields, as in getExec_Ip, so anything that
	 * binds properties by name must use these exact spellings.
	 */
	private String exec_Ip;
	private String exec_Port;
	private String exec_Name;
	private String deviceId;
	private String manufacturer;
	private String operating_system;
	private String alias;

	public AllRunBean() {
	}

	public String getExec_Ip() {
		return exec_Ip;
	}

	public void setExec_Ip(String exec_Ip) {
		this.exec_Ip = exec_Ip;
	}

	public String getExec_Port() {
		return exec_Port;
	}

	public void setExec_Port(String exec_Port) {
		this.exec_Port = exec_Port;
	}

	public String getExec_Name() {
		return exec_Name;
	}

	public void setExec_Name(String exec_Name) {
		this.exec_Name = exec_Name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getOperating_system() {
		return operating_system;
	}

	public void setOperating_system(String operating_system) {
		this.operating_system = operating_system;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
