/*
 * Holds the settings for one database connection as plain fields with getter and setter pairs and
 * no logic: an id, user name, password, URL, driver and name.
 */
package com.ralrivo.tc.model;

public class DBConnModel {
	
	private int conn_Id;
	
	private String username;
	
	/**
	 * The password is held as a plain String and getPassword returns it exactly as set.
	 */
	private String password;
	
	private String connURL;
	
	private String connDriver;
	
	private String connName;
	
	public int getConn_Id() {
		return conn_Id;
	}

	public void setConn_Id(int connId) {
		conn_Id = connId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnURL() {
		return connURL;
	}

	public void setConnURL(String connURL) {
		this.connURL = connURL;
	}

	public String getConnDriver() {
		return connDriver;
	}

	public void setConnDriver(String connDriver) {
		this.connDriver = connDriver;
	}

	public String getConnName() {
		return connName;
	}

	public void setConnName(String connName) {
		this.connName = connName;
	}
}
