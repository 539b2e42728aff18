/*
 * Serializable bean carrying one mail server's connection settings and its id; every setting is
 * text, and values pass through get/set pairs unchanged.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class MailServer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String protocol;
	private String host;
	private String user;
	private String password;
	/**
	 * auth is text rather than a boolean, so any flag check must compare or parse the string.
	 */
	private String auth;
	/**
	 * port is text too; a numeric port has to be parsed by the reader, which fails on an empty or
	 * non-numeric value.
	 */
	private String port;
	private String url;
	private int id;

	public MailServer() {
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
