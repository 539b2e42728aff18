/*
 * Serializable record of an int id, three String values and a Timestamp, each read and written
 * through a get/set pair with no validation.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.sql.Timestamp;

public class ApkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String apkName;
	private String packageName;
	private String versionName;
	/**
	 * The setter keeps the caller's Timestamp object itself, not a copy, and Timestamp is mutable,
	 * so changing that object later also changes the value this bean returns.
	 */
	private Timestamp uploadTime;

	public ApkBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Timestamp getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(Timestamp uploadTime) {
		this.uploadTime = uploadTime;
	}
}
