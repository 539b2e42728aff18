/*
 * Holds one quantity and price record for a resource as plain fields with getters and setters and
 * no other logic. Ids, dates and most quantities are kept as text exactly as a caller sets them,
 * so nothing here parses, checks or converts them. The one numeric field, riskUseNum, starts at
 * zero, so it reads as a number even on a fresh instance.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;

public class PmResQuantityPriceDto {

	private String id;//变价ID
	private String name;//名字
	private String resource_id;//资源ID
	private String frequency_info_id;//频率ID
	/**
	 * Kept as a String with no parsing, so the date format is whatever the caller supplies;
	 * comparing or sorting dates needs parsing first.
	 */
	private String effective_date;//启用日期
	/**
	 * Text, not a number: code that compares it with a quantity must parse it first, and null or
	 * "" fails that parse.
	 */
	private String max_unit_time_num;//最大投入
	private String price_unit;//单位
	private String tenant_id;//公司ID
	/**
	 * Nothing here checks or defaults this flag, so it stays null until setIs_plan is called.
	 */
	private String is_plan;
	private String original_id;
	/**
	 * Both actual_number and budget_number are Strings while riskUseNum is a BigDecimal, so
	 * arithmetic across them needs new BigDecimal(...) on the text, which throws
	 * NumberFormatException on an empty or non-numeric value.
	 */
	private String actual_number;//实际数量
	private String budget_number;//预算数量
	private String resourceType;// 资源类型 
	/**
	 * Defaults to zero, so getRiskUseNum returns 0 rather than null when it is never set;
	 * setRiskUseNum(null) replaces that default with null.
	 */
	private BigDecimal riskUseNum = new BigDecimal(0);//风险投入
	private	String expect_start_date;//预计开始时间
	private	String expect_complete_date;//预计结束时间
	private	String actual_start_date;//实际开始时间
	private	String actual_complete_date;//实际结束时间
	private	String taskId;//任务Id
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResource_id() {
		return resource_id;
	}
	/**
	 * Setters store their argument as is, with no trimming or null check, so an empty string stays
	 * distinct from null.
	 */
	public void setResource_id(String resourceId) {
		resource_id = resourceId;
	}
	public String getFrequency_info_id() {
		return frequency_info_id;
	}
	public void setFrequency_info_id(String frequencyInfoId) {
		frequency_info_id = frequencyInfoId;
	}
	public String getEffective_date() {
		return effective_date;
	}
	public void setEffective_date(String effectiveDate) {
		effective_date = effectiveDate;
	}
	public String getMax_unit_time_num() {
		return max_unit_time_num;
	}
	public void setMax_unit_time_num(String maxUnitTimeNum) {
		max_unit_time_num = maxUnitTimeNum;
	}
	public String getPrice_unit() {
		return price_unit;
	}
	public void setPrice_unit(String priceUnit) {
		price_unit = priceUnit;
	}
	public String getTenant_id() {
		return tenant_id;
	}
	public void setTenant_id(String tenantId) {
		tenant_id = tenantId;
	}
	public String getIs_plan() {
		return is_plan;
	}
	public void setIs_plan(String isPlan) {
		is_plan = isPlan;
	}
	public String getOriginal_id() {
		return original_id;
	}
	public void setOriginal_id(String originalId) {
		original_id = originalId;
	}
	public String getActual_number() {
		return actual_number;
	}
	public void setActual_number(String actualNumber) {
		actual_number = actualNumber;
	}
	public String getBudget_number() {
		return budget_number;
	}
	public void setBudget_number(String budgetNumber) {
		budget_number = budgetNumber;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	/**
	 * Returns the stored instance; BigDecimal is immutable, so a caller cannot change the held
	 * value through it.
	 */
	public BigDecimal getRiskUseNum() {
		return riskUseNum;
	}
	public void setRiskUseNum(BigDecimal riskUseNum) {
		this.riskUseNum = riskUseNum;
	}
	public String getExpect_start_date() {
		return expect_start_date;
	}
	public void setExpect_start_date(String expectStartDate) {
		expect_start_date = expectStartDate;
	}
	public String getExpect_complete_date() {
		return expect_complete_date;
	}
	public void setExpect_complete_date(String expectCompleteDate) {
		expect_complete_date = expectCompleteDate;
	}
	public String getActual_start_date() {
		return actual_start_date;
	}
	public void setActual_start_date(String actualStartDate) {
		actual_start_date = actualStartDate;
	}
	public String getActual_complete_date() {
		return actual_complete_date;
	}
	public void setActual_complete_date(String actualCompleteDate) {
		actual_complete_date = actualCompleteDate;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
