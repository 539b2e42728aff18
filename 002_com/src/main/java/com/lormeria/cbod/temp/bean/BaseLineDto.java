/*
 * Bean of six String properties, each with a plain getter and setter and no checks. A new instance
 * from the no-argument constructor has every property null.
 */
package com.lormeria.cbod.temp.bean;

public class BaseLineDto {

	/**
	 * createdate is kept as a String, so no date parsing or format check happens here; whatever
	 * text a caller sets comes back unchanged.
	 */
	private String createdate;
	private String builderId;
	private String builderName;
	private String projectId;
	private String id;
	private String name;

	public BaseLineDto() {
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getBuilderId() {
		return builderId;
	}

	public void setBuilderId(String builderId) {
		this.builderId = builderId;
	}

	public String getBuilderName() {
		return builderName;
	}

	public void setBuilderName(String builderName) {
		this.builderName = builderName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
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
}
