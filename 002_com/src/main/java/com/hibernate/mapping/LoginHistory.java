/*
 * Serializable bean for one user session record: an int id, the username, the login and logout
 * times, and the client IP. The times are plain strings, stored as given with no parsing or
 * checking.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class LoginHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a primitive int, so it reads 0 until setId runs.
	 */
	private int id;
	private String username;
	private String loginTime;
	private String logoutTime;
	private String ip;

	public LoginHistory() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(String logoutTime) {
		this.logoutTime = logoutTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
