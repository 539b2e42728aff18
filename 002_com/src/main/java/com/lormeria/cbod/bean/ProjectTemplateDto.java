/*
 * Template record of five strings: id, project id, file name, creation date and name. Each stays
 * null until set.
 */
package com.lormeria.cbod.bean;

public class ProjectTemplateDto {

	private String id;
	private String projectId;
	private String fileName;
	/**
	 * Text with no date format enforced.
	 */
	private String createDate;
	private String name;

	public ProjectTemplateDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
