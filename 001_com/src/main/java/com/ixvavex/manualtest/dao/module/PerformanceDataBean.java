/*
 * Carries one row of bug data: the id, level and category, the device, model, OS version and
 * camera-preview text, and two int counts. Every int field defaults to 0 when it is not set, so an
 * unset value cannot be told apart from a real zero.
 */
package com.ixvavex.manualtest.dao.module;

public class PerformanceDataBean {

	private int bugid;
	private int buglevel;
	private String bugcategory;

	private String device;
	private String model;
	private String os_version;
	private String camerapreview;
	/**
	 * bugnum and bugnum1 are separate counters with no link between them in this class; each has
	 * its own getter and setter.
	 */
	private int bugnum;
	private int bugnum1;

	public int getBugid() {
		return bugid;
	}

	public void setBugid(int bugid) {
		this.bugid = bugid;
	}

	public int getBuglevel() {
		return buglevel;
	}

	public void setBuglevel(int buglevel) {
		this.buglevel = buglevel;
	}

	public String getBugcategory() {
		return bugcategory;
	}

	public void setBugcategory(String bugcategory) {
		this.bugcategory = bugcategory;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public int getBugnum() {
		return bugnum;
	}

	public void setBugnum(int bugnum) {
		this.bugnum = bugnum;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getCamerapreview() {
		return camerapreview;
	}

	public void setCamerapreview(String camerapreview) {
		this.camerapreview = camerapreview;
	}

	public int getBugnum1() {
		return bugnum1;
	}

	public void setBugnum1(int bugnum1) {
		this.bugnum1 = bugnum1;
	}
}
