package com.hibernate.mapping;

import java.io.Serializable;

public class AttriButeValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer moduleId;
	private int attributeId;
	private String abValue;
	private String projectId;

	public AttriButeValue() {
	}

	public Integer getModuleId() {
		return moduleId;
	}

	public void setModuleId(Integer moduleId) {
		this.moduleId = moduleId;
	}

	public int getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public String getAbValue() {
		return abValue;
	}

	public void setAbValue(String abValue) {
		this.abValue = abValue;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
