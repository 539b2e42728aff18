/*
 * Holds one contract record: its name, number, URL and status, the project and tenant it belongs
 * to, and the user name, first name and last name of the person kept with it, all as Strings.
 */
package com.lormeria.cbod.bean;

public class ContractDto {

	private String id;
	private String name;
	/**
	 * Just a String; nothing here checks that it is a well-formed URL.
	 */
	private String url;
	private String number;
	private String projectId;
	private String tenantId;
	/**
	 * Free text, with no fixed set of values enforced here.
	 */
	private String status;
	private String userName;
	private String firstName;
	private String lastName;

	public ContractDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
