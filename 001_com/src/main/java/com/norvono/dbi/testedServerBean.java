package com.norvono.dbi;

import java.io.Serializable;

/**
 * A server under test (tested_server: id, serverip, username, password).
 */
public class testedServerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String serverip;
	private String username;
	private String password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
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
}
