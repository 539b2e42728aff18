/*
 * Scope item for a project, made of eight strings. Even yes/no flags and the completion percentage
 * are text, so nothing is parsed, bounded or validated. isComplete and completePercent are not
 * kept consistent with each other.
 */
package com.lormeria.cbod.bean;

public class ProjectScopeDto {

	private String id;
	private String name;
	/**
	 * A string flag; any text, null included, is accepted.
	 */
	private String isInclude;
	private String isComplete;
	/**
	 * Text rather than a number, so values outside 0 to 100, or non-numeric values, are stored as
	 * given.
	 */
	private String completePercent;
	private String description;
	/**
	 * A String here, unlike the int projectId in ProjectDocumentDto.
	 */
	private String projectId;
	private String comment;

	public ProjectScopeDto() {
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

	public String getIsInclude() {
		return isInclude;
	}

	public void setIsInclude(String isInclude) {
		this.isInclude = isInclude;
	}

	public String getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}

	public String getCompletePercent() {
		return completePercent;
	}

	public void setCompletePercent(String completePercent) {
		this.completePercent = completePercent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
