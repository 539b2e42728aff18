/*
 * Holds one task's planned and actual start and finish dates, planned and actual durations,
 * completion percent and resource budget against actual use, tied to a project id and a task id,
 * plus a map from dates to BigDecimal amounts. Every field is a wrapper or reference type, so each
 * one reads null until its setter runs. The getters return the stored references unchanged, so
 * callers must check for null before using a value.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class ResTaskDto {

	private String projectId;
	private Date expectStartDate;
	private Date expectCompleteDate;
	private Date actualStartDate;
	private Date actualCompleteDate;
	/**
	 * Integer rather than int, so a completion percentage that was never set stays null instead of
	 * reading as 0.
	 */
	private Integer percentCompleteNum;
	/**
	 * The fully qualified java.math.BigDecimal here names the same type as the imported BigDecimal
	 * used by the resource fields.
	 */
	private java.math.BigDecimal taskDurationExp;
	private java.math.BigDecimal taskDurationAct;
	
	private BigDecimal resourceBugetNum;
	private BigDecimal resourceActNum;
	
	/**
	 * The map is held by reference: setEffectiveMap does not copy it and getEffectiveMap returns
	 * the same instance, so changes made through either side are seen by every holder. Key order
	 * and null keys follow whatever Map implementation the caller passes in.
	 */
	private Map<Date , BigDecimal> effectiveMap ;
	
	private  String taskId ;
	
	
	public Map<Date, BigDecimal> getEffectiveMap() {
		return effectiveMap;
	}
	public void setEffectiveMap(Map<Date, BigDecimal> effectiveMap) {
		this.effectiveMap = effectiveMap;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public Date getExpectStartDate() {
		return expectStartDate;
	}
	public void setExpectStartDate(Date expectStartDate) {
		this.expectStartDate = expectStartDate;
	}
	public Date getExpectCompleteDate() {
		return expectCompleteDate;
	}
	public void setExpectCompleteDate(Date expectCompleteDate) {
		this.expectCompleteDate = expectCompleteDate;
	}
	public Date getActualStartDate() {
		return actualStartDate;
	}
	public void setActualStartDate(Date actualStartDate) {
		this.actualStartDate = actualStartDate;
	}
	public Integer getPercentCompleteNum() {
		return percentCompleteNum;
	}
	public void setPercentCompleteNum(Integer percentCompleteNum) {
		this.percentCompleteNum = percentCompleteNum;
	}
	public Date getActualCompleteDate() {
		return actualCompleteDate;
	}
	public void setActualCompleteDate(Date actualCompleteDate) {
		this.actualCompleteDate = actualCompleteDate;
	}
	public java.math.BigDecimal getTaskDurationExp() {
		return taskDurationExp;
	}
	public void setTaskDurationExp(java.math.BigDecimal taskDurationExp) {
		this.taskDurationExp = taskDurationExp;
	}
	public java.math.BigDecimal getTaskDurationAct() {
		return taskDurationAct;
	}
	public void setTaskDurationAct(java.math.BigDecimal taskDurationAct) {
		this.taskDurationAct = taskDurationAct;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public BigDecimal getResourceBugetNum() {
		return resourceBugetNum;
	}
	public void setResourceBugetNum(BigDecimal resourceBugetNum) {
		this.resourceBugetNum = resourceBugetNum;
	}
	public BigDecimal getResourceActNum() {
		return resourceActNum;
	}
	public void setResourceActNum(BigDecimal resourceActNum) {
		this.resourceActNum = resourceActNum;
	}

}
