/*
 * Configuration of one node in a process definition, found by definition key or id together with
 * the task definition key. It holds the node's order, its type code, three assignee strings and an
 * attachment flag. formList lets the FormConfiguratinInfo entries of that node travel with it as
 * one object. All fields are set independently, so callers keep related ones consistent.
 */
package com.fenrovex.modules.flow.entity;

import java.util.List;

/**
 * 流程节点配置（表 flow_task_config）：taskType 0 用户任务、1 流程、2 开始节点；formList 只在部署解析时携带，不入库
 */
public class TaskConfigurationInfo {

	private String id;

	/**
	 * The definition key and the definition id are both kept, and nothing here links one to the
	 * other.
	 */
	private String processDefinitionKey;

	private String processDefinitionId;

	private String taskDefinitionKey;

	private String name;

	private Integer seq;

	private Integer taskType;

	/**
	 * The three assignee strings are independent, so setting assigneeValue does not update
	 * assigneeValueDisplay; callers change both together.
	 */
	private String assigneeType;

	private String assigneeValue;

	private String assigneeValueDisplay;

	/**
	 * A Boolean wrapper that is null when unset. Because the getter is named getIsRequireFile,
	 * JavaBeans-based tools see the property as isRequireFile.
	 */
	private Boolean isRequireFile;

	private List<FormConfiguratinInfo> formList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}

	public void setTaskDefinitionKey(String taskDefinitionKey) {
		this.taskDefinitionKey = taskDefinitionKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public Integer getTaskType() {
		return taskType;
	}

	public void setTaskType(Integer taskType) {
		this.taskType = taskType;
	}

	public String getAssigneeType() {
		return assigneeType;
	}

	public void setAssigneeType(String assigneeType) {
		this.assigneeType = assigneeType;
	}

	public String getAssigneeValue() {
		return assigneeValue;
	}

	public void setAssigneeValue(String assigneeValue) {
		this.assigneeValue = assigneeValue;
	}

	public String getAssigneeValueDisplay() {
		return assigneeValueDisplay;
	}

	public void setAssigneeValueDisplay(String assigneeValueDisplay) {
		this.assigneeValueDisplay = assigneeValueDisplay;
	}

	public Boolean getIsRequireFile() {
		return isRequireFile;
	}

	public void setIsRequireFile(Boolean isRequireFile) {
		this.isRequireFile = isRequireFile;
	}

	public List<FormConfiguratinInfo> getFormList() {
		return formList;
	}

	/**
	 * Stores the caller's list reference, not a copy, so later edits to that list show through
	 * this object.
	 */
	public void setFormList(List<FormConfiguratinInfo> formList) {
		this.formList = formList;
	}

}
