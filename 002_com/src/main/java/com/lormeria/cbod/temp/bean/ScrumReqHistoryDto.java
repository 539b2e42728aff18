/*
 * Holds one recorded change: an id, a createDate, optionPerId and optionPerName, a version id and
 * name, the updateField with its old and new values, and a projectId. All ten properties are
 * Strings and start null.
 */
package com.lormeria.cbod.temp.bean;

public class ScrumReqHistoryDto {

	private String id;
	/**
	 * createDate is plain text, so sorting records by it compares Strings. That matches date order
	 * only if every value uses the same fixed-width format.
	 */
	private String createDate;
	private String optionPerId;
	private String optionPerName;
	private String versionId;
	private String versionName;
	private String updateField;
	/**
	 * oldValue and newValue are Strings whatever kind of field updateField names, so numbers or
	 * dates are carried as text.
	 */
	private String oldValue;
	private String newValue;
	private String projectId;

	public ScrumReqHistoryDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getOptionPerId() {
		return optionPerId;
	}

	public void setOptionPerId(String optionPerId) {
		this.optionPerId = optionPerId;
	}

	public String getOptionPerName() {
		return optionPerName;
	}

	public void setOptionPerName(String optionPerName) {
		this.optionPerName = optionPerName;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateField() {
		return updateField;
	}

	public void setUpdateField(String updateField) {
		this.updateField = updateField;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
