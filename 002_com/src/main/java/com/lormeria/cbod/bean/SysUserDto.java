/*
 * Holds one user record together with values from related records: project, resource, department,
 * price, company and several counters. Identity is split across id, loginId and username. Most
 * fields are Strings, including dates such as priceDate, useBeginDate and useEndDate, while
 * lastVisit and dateCreated are java.sql.Timestamp values. The accessors only store and return
 * values, with no checks or conversions.
 */
package com.lormeria.cbod.bean;

import java.sql.Timestamp;

public class SysUserDto {

	private String id;
	private String loginId;
	private String username;
	private String projectId;
	private String projectName;
	/**
	 * resourceId, resourceCode and resourceDepartId describe a resource tied to the user;
	 * resourceDepartId is stored apart from departId, so the two can hold different values.
	 */
	private String resourceId;
	private String resourceCode;
	private String departId;
	private String departName;
	/**
	 * priceId, price and priceDate are all Strings, so the price is not held as a number and any
	 * arithmetic needs a parse first.
	 */
	private String priceId;
	private String price;
	private String priceDate;
	private String resourceDepartId;
	/**
	 * The password is stored exactly as given; this bean applies no transformation to it.
	 */
	private String password;
	private String userEmail;
	/**
	 * accessLevel is a boxed Short, so it is null when never set, and unboxing that null into a
	 * short throws NullPointerException.
	 */
	private Short accessLevel;
	/**
	 * enabled is a String, not a boolean, so its allowed values are whatever callers store.
	 */
	private String enabled;
	private String mobilePhone;
	private String telphone;
	/**
	 * maxUserCount, maxProjectcountNum, runCaseCount and reportBugCount are primitive ints and
	 * read 0 until set.
	 */
	private int maxUserCount;
	/**
	 * useBeginDate and useEndDate are plain strings; nothing here checks their format or that the
	 * begin date comes before the end date.
	 */
	private String useBeginDate;
	private String useEndDate;
	private int maxProjectcountNum;
	private String manage;
	private String companyId;
	/**
	 * lastVisit and dateCreated stay null until set, and the getters return the same mutable
	 * Timestamp instance that was stored.
	 */
	private Timestamp lastVisit;
	private Timestamp dateCreated;
	/**
	 * companyName sits beside companyId, and no link between the two is enforced.
	 */
	private String companyName;
	private int runCaseCount;
	private int reportBugCount;
	private String resourceRoleId;

	public SysUserDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(String priceDate) {
		this.priceDate = priceDate;
	}

	public String getResourceDepartId() {
		return resourceDepartId;
	}

	public void setResourceDepartId(String resourceDepartId) {
		this.resourceDepartId = resourceDepartId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public Short getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(Short accessLevel) {
		this.accessLevel = accessLevel;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public int getMaxUserCount() {
		return maxUserCount;
	}

	public void setMaxUserCount(int maxUserCount) {
		this.maxUserCount = maxUserCount;
	}

	public String getUseBeginDate() {
		return useBeginDate;
	}

	public void setUseBeginDate(String useBeginDate) {
		this.useBeginDate = useBeginDate;
	}

	public String getUseEndDate() {
		return useEndDate;
	}

	public void setUseEndDate(String useEndDate) {
		this.useEndDate = useEndDate;
	}

	public int getMaxProjectcountNum() {
		return maxProjectcountNum;
	}

	public void setMaxProjectcountNum(int maxProjectcountNum) {
		this.maxProjectcountNum = maxProjectcountNum;
	}

	public String getManage() {
		return manage;
	}

	public void setManage(String manage) {
		this.manage = manage;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public Timestamp getLastVisit() {
		return lastVisit;
	}

	public void setLastVisit(Timestamp lastVisit) {
		this.lastVisit = lastVisit;
	}

	public Timestamp getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Timestamp dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getRunCaseCount() {
		return runCaseCount;
	}

	public void setRunCaseCount(int runCaseCount) {
		this.runCaseCount = runCaseCount;
	}

	public int getReportBugCount() {
		return reportBugCount;
	}

	public void setReportBugCount(int reportBugCount) {
		this.reportBugCount = reportBugCount;
	}

	public String getResourceRoleId() {
		return resourceRoleId;
	}

	public void setResourceRoleId(String resourceRoleId) {
		this.resourceRoleId = resourceRoleId;
	}
}
