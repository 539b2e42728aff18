/*
 * Pairs a user id with a user name as two String properties; both stay null until their setters
 * are called.
 */
package com.lormeria.cbod.temp.bean;

public class FilterUsersDto {

	private String userId;
	private String userName;

	public FilterUsersDto() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
