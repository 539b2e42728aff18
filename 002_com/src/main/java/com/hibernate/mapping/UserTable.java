/*
 * Serializable bean for a user account row. It holds identity (id, username, realname), password,
 * email, phone and mobile, short flags such as enabled, protected_ and power, login counters, the
 * creation and last-visit dates, and project and role links such as currentProjectId, defaultPM,
 * roleid and roleName. It has only a no-argument constructor and plain getters and setters, so
 * each field keeps Java's default until a setter runs: null for Short, Integer, String and Date,
 * and 0 for short and int. No setter checks, converts or links one field to another.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

public class UserTable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * accessLevel is a nullable Short. accessLevelValue is a separate String, and setting one
	 * never updates the other.
	 */
	private Short accessLevel;
	/**
	 * id is an Integer, so it can be null, unlike the primitive fields below.
	 */
	private Integer id;
	private String username;
	private Integer currentProjectId;
	private Integer manager;
	private String realname;
	/**
	 * Date objects are mutable, and this getter and setter share the object rather than copy it.
	 * Changing the returned Date changes the bean's lastVisit, and the same holds for dateCreated.
	 */
	private Date lastVisit;
	private String password;
	private String email;
	/**
	 * enabled and protected_ are shorts, not booleans, and both read 0 until set.
	 */
	private short enabled;
	/**
	 * The trailing underscore is needed because protected is a Java keyword and cannot name a
	 * field.
	 */
	private short protected_;
	private String phone;
	private String mobile;
	private Date dateCreated;
	/**
	 * loginCount is a nullable Integer, while the two counters below are primitive shorts that
	 * cannot be null.
	 */
	private Integer loginCount;
	/**
	 * A short holds at most 32767. A caller that adds to this value and casts it back past that
	 * limit wraps to -32768, and the same applies to failedLoginCount.
	 */
	private short lostPasswordRequestCount;
	private short failedLoginCount;
	private int isBookMail;
	private String accessLevelValue;
	/**
	 * projectRole, defaultPM and isBookMail are plain ints that read 0 until set, so an unset
	 * value looks the same as a stored 0.
	 */
	private int projectRole;
	private int defaultPM;
	private short power;
	/**
	 * roleid and roleName are held independently, and setting one does not look up or change the
	 * other.
	 */
	private Integer roleid;
	private String roleName;

	public UserTable() {
	}

	public Short getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(Short accessLevel) {
		this.accessLevel = accessLevel;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getCurrentProjectId() {
		return currentProjectId;
	}

	public void setCurrentProjectId(Integer currentProjectId) {
		this.currentProjectId = currentProjectId;
	}

	public Integer getManager() {
		return manager;
	}

	public void setManager(Integer manager) {
		this.manager = manager;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public Date getLastVisit() {
		return lastVisit;
	}

	public void setLastVisit(Date lastVisit) {
		this.lastVisit = lastVisit;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public short getEnabled() {
		return enabled;
	}

	public void setEnabled(short enabled) {
		this.enabled = enabled;
	}

	public short getProtected_() {
		return protected_;
	}

	public void setProtected_(short protected_) {
		this.protected_ = protected_;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Integer getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(Integer loginCount) {
		this.loginCount = loginCount;
	}

	public short getLostPasswordRequestCount() {
		return lostPasswordRequestCount;
	}

	public void setLostPasswordRequestCount(short lostPasswordRequestCount) {
		this.lostPasswordRequestCount = lostPasswordRequestCount;
	}

	public short getFailedLoginCount() {
		return failedLoginCount;
	}

	public void setFailedLoginCount(short failedLoginCount) {
		this.failedLoginCount = failedLoginCount;
	}

	public int getIsBookMail() {
		return isBookMail;
	}

	public void setIsBookMail(int isBookMail) {
		this.isBookMail = isBookMail;
	}

	public String getAccessLevelValue() {
		return accessLevelValue;
	}

	public void setAccessLevelValue(String accessLevelValue) {
		this.accessLevelValue = accessLevelValue;
	}

	public int getProjectRole() {
		return projectRole;
	}

	public void setProjectRole(int projectRole) {
		this.projectRole = projectRole;
	}

	public int getDefaultPM() {
		return defaultPM;
	}

	public void setDefaultPM(int defaultPM) {
		this.defaultPM = defaultPM;
	}

	public short getPower() {
		return power;
	}

	public void setPower(short power) {
		this.power = power;
	}

	public Integer getRoleid() {
		return roleid;
	}

	public void setRoleid(Integer roleid) {
		this.roleid = roleid;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
