/*
 * Holds one task code entry, with its code and description plus the ids it relates to: a define
 * id, project, task, tenant and task code ids, and a newTaskCodeId. Every id is a String, the
 * class is Serializable with a fixed serialVersionUID, and the accessors only store and return
 * values.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;

public class TaskCodeDto implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable across builds as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String defineId;
	private String description;
	private String id;
	private String newTaskCodeId;
	private String projectId;
	private String taskCodeId;
	private String taskId;
	private String tenantId;

	public TaskCodeDto() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDefineId() {
		return defineId;
	}

	public void setDefineId(String defineId) {
		this.defineId = defineId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewTaskCodeId() {
		return newTaskCodeId;
	}

	public void setNewTaskCodeId(String newTaskCodeId) {
		this.newTaskCodeId = newTaskCodeId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTaskCodeId() {
		return taskCodeId;
	}

	public void setTaskCodeId(String taskCodeId) {
		this.taskCodeId = taskCodeId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
