/*
 * Resource record made of five strings: id, name, code, user id and employee post. Each is null
 * until set and is kept as passed.
 */
package com.lormeria.cbod.bean;

public class PmPlanResourceDto {

	private String id;
	private String name;
	private String code;
	private String userId;
	private String employeePost;

	public PmPlanResourceDto() {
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmployeePost() {
		return employeePost;
	}

	public void setEmployeePost(String employeePost) {
		this.employeePost = employeePost;
	}
}
