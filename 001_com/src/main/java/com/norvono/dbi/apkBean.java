package com.norvono.dbi;

import java.io.Serializable;

/**
 * An uploaded apk of a project (apk: id, apkname, packagename, versionname, uploadtime).
 */
public class apkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String apkname;
	private String packagename;
	private String versionname;
	private String uploadtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}
}
