/*
 * Plain bean holding a record's primary key, project id and user name through getters and setters;
 * the two ints start at 0 and the name at null.
 */
package com.ralrivo.tc.model;

public class BaseModel {

	private int pkId;
	private int projectId;
	private String userName;

	public BaseModel() {
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
