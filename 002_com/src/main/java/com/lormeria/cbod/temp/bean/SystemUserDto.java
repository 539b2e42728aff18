/*
 * Holds ten String properties of a user record, from id and login_id to companyName, with plain
 * getters and setters and no checks; every property starts null.
 */
package com.lormeria.cbod.temp.bean;

public class SystemUserDto {

	private String id;
	private String login_id;
	private String user_name;
	/**
	 * Whatever string is set is stored and returned unchanged. The class applies no transformation
	 * of its own, so the form of the value depends entirely on the caller.
	 */
	private String password;
	/**
	 * is_enabled, is_default and can_delete are Strings rather than booleans, so their values are
	 * returned as set with no parsing.
	 */
	private String is_enabled;
	private String org_id;
	private String tenant_id;
	private String is_default;
	private String can_delete;
	private String companyName;

	public SystemUserDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIs_enabled() {
		return is_enabled;
	}

	public void setIs_enabled(String is_enabled) {
		this.is_enabled = is_enabled;
	}

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getCan_delete() {
		return can_delete;
	}

	public void setCan_delete(String can_delete) {
		this.can_delete = can_delete;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
