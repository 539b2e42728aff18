/*
 * Serializable bean pairing a text value with module, attribute and project ids, exposed through a
 * no-argument constructor and get/set pairs that reflection-based tools can fill.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class AttriButeValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ids are boxed Integers, so they stay null until set rather than reading as 0.
	 */
	private Integer moduleId;
	private Integer attributeId;
	private String abValue;
	private Integer projectId;

	public AttriButeValue() {
	}

	public Integer getModuleId() {
		return moduleId;
	}

	public void setModuleId(Integer moduleId) {
		this.moduleId = moduleId;
	}

	public Integer getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(Integer attributeId) {
		this.attributeId = attributeId;
	}

	public String getAbValue() {
		return abValue;
	}

	public void setAbValue(String abValue) {
		this.abValue = abValue;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
}
