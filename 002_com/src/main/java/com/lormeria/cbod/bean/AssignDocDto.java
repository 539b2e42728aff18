/*
 * Carries the link between a document structure entry and a task within a project and tenant, with
 * the structure's name and author.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;

/**
 * Serializable so it can be written with Java serialization, for example by ObjectDepthCopy. Every
 * field is a String.
 */
public class AssignDocDto implements Serializable {

	private String id;
	private String structAuthor;
	private String projectId;
	private String tenantId;
	private String structName;
	/**
	 * The snake_case names carry through to getStructure_id and getTask_id, so bean-based mappers
	 * see the property names structure_id and task_id.
	 */
	private String structure_id;
	private String task_id;

	public AssignDocDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStructAuthor() {
		return structAuthor;
	}

	public void setStructAuthor(String structAuthor) {
		this.structAuthor = structAuthor;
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

	public String getStructName() {
		return structName;
	}

	public void setStructName(String structName) {
		this.structName = structName;
	}

	public String getStructure_id() {
		return structure_id;
	}

	public void setStructure_id(String structure_id) {
		this.structure_id = structure_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
}
