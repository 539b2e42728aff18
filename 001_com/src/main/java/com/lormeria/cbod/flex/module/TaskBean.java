/*
 * Holds one task as a mutable bean: ids, name, time limit and its type, percent, priority, several
 * dates, type, principal, state, remark and creator, plus a list of preceding task ids and a list
 * of resources. Most fields stay null until set, while loadFlag and ruleId start at 0. Each list
 * can be replaced whole or grown one item at a time. The getters hand back the stored list itself,
 * so a change made through a getter changes this bean.
 */
package com.lormeria.cbod.flex.module;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class TaskBean {
	private Integer id;
	private Integer taskId;
	private String taskName;
	private Integer taskTimeLimit;
	private Integer taskTimeLimitType;
	private Integer percent;
	private Integer priority;
	/**
	 * These fields use java.sql.Date, the JDBC date type, rather than java.util.Date.
	 */
	private Date startDate;
	private Date endDate;
	private Date taskLastDateLimit;
	private Integer taskDateType;
	private Date taskDateLimit;
	private Integer taskType;
	private String principal;
	private Integer taskState;
	private String remark;
	private String creator;

	/**
	 * Null until a list is set or the Integer overload of setPrecedingList creates one on first
	 * use.
	 */
	private List<Integer> precedingList;
	private List<TaskResource> resourceList;

	/**
	 * Unlike the other boxed fields, this one starts at 0 rather than null, so a fresh bean
	 * reports 0.
	 */
	private Integer loadFlag = 0;

	public Integer getLoadFlag() {
		return loadFlag;
	}

	public void setLoadFlag(Integer loadFlag) {
		this.loadFlag = loadFlag;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Integer getTaskTimeLimit() {
		return taskTimeLimit;
	}

	public Integer getPriority() {
		return priority;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public void setTaskTimeLimit(Integer taskTimeLimit) {
		this.taskTimeLimit = taskTimeLimit;
	}

	public Integer getTaskTimeLimitType() {
		return taskTimeLimitType;
	}

	public void setTaskTimeLimitType(Integer taskTimeLimitType) {
		this.taskTimeLimitType = taskTimeLimitType;
	}

	public Integer getPercent() {
		return percent;
	}

	public void setPercent(Integer percent) {
		this.percent = percent;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getTaskLastDateLimit() {
		return taskLastDateLimit;
	}

	public void setTaskLastDateLimit(Date taskLastDateLimit) {
		this.taskLastDateLimit = taskLastDateLimit;
	}

	public Integer getTaskDateType() {
		return taskDateType;
	}

	public void setTaskDateType(Integer taskDateType) {
		this.taskDateType = taskDateType;
	}

	public Date getTaskDateLimit() {
		return taskDateLimit;
	}

	public void setTaskDateLimit(Date taskDateLimit) {
		this.taskDateLimit = taskDateLimit;
	}

	public Integer getTaskType() {
		return taskType;
	}

	public void setTaskType(Integer taskType) {
		this.taskType = taskType;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public Integer getTaskState() {
		return taskState;
	}

	public void setTaskState(Integer taskState) {
		this.taskState = taskState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Integer> getPrecedingList() {
		return precedingList;
	}

	public void setPrecedingList(List<Integer> precedingList) {
		this.precedingList = precedingList;
	}

	/**
	 * This overload shares the setter name but appends one id instead of replacing the list, and
	 * creates an ArrayList on first use; calling it with 3 and then 5 gives [3, 5]. Duplicates and
	 * null are kept as given. A list stored earlier through the other overload is appended to in
	 * place.
	 */
	public void setPrecedingList(Integer value ) {
		if(this.precedingList == null ) {
			this.precedingList = new ArrayList<Integer>();
		}

		this.precedingList.add(value);
	}

	public List<TaskResource> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<TaskResource> resourceList) {
		this.resourceList = resourceList;
	}

	/**
	 * Appends one resource in the same way, creating the list on first use, rather than replacing
	 * it.
	 */
	public void setResource(TaskResource resource) {
		if(this.resourceList == null) {
			this.resourceList = new ArrayList<TaskResource>();
		}

		this.resourceList.add(resource);
	}

	/**
	 * A primitive, so it reads 0 when never set, not null.
	 */
	private int ruleId;

	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}
}
