/*
 * Holds one role limit entry as a flat bean of String fields, each with a getter and setter pair
 * and no logic, so every value is null until set and any numeric or date parsing is done by
 * callers.
 */
package com.lormeria.cbod.bean;

public class PmRoleLimitDto {

	private String id;
	/**
	 * The field and its accessors are spelled effective_ate, so bean mapping by property name
	 * looks for that exact spelling.
	 */
	private String effective_ate;
	/**
	 * Limit, price and budget values are text, so blank or non-numeric input passes through
	 * unchanged.
	 */
	private String unit_time_maximum;
	private String role_id;
	private String tenant_id;
	private String is_plan;
	private String original_id;
	private String price_unit;
	private String budget_number;
	/**
	 * Expected start and completion dates are text, with no ordering check between them.
	 */
	private String expect_start_date;
	private String expect_complete_date;
	/**
	 * taskId is camelCase while the other identifiers use snake_case, so mappings that rely on
	 * property names must use this spelling.
	 */
	private String taskId;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEffective_ate() {
		return effective_ate;
	}
	public void setEffective_ate(String effective_ate) {
		this.effective_ate = effective_ate;
	}
	public String getUnit_time_maximum() {
		return unit_time_maximum;
	}
	public void setUnit_time_maximum(String unit_time_maximum) {
		this.unit_time_maximum = unit_time_maximum;
	}
	public String getRole_id() {
		return role_id;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	public String getTenant_id() {
		return tenant_id;
	}
	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}
	public String getIs_plan() {
		return is_plan;
	}
	public void setIs_plan(String is_plan) {
		this.is_plan = is_plan;
	}
	public String getOriginal_id() {
		return original_id;
	}
	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}
	public String getPrice_unit() {
		return price_unit;
	}
	public void setPrice_unit(String price_unit) {
		this.price_unit = price_unit;
	}
	public String getBudget_number() {
		return budget_number;
	}
	public void setBudget_number(String budget_number) {
		this.budget_number = budget_number;
	}
	public String getExpect_start_date() {
		return expect_start_date;
	}
	public void setExpect_start_date(String expect_start_date) {
		this.expect_start_date = expect_start_date;
	}
	public String getExpect_complete_date() {
		return expect_complete_date;
	}
	public void setExpect_complete_date(String expect_complete_date) {
		this.expect_complete_date = expect_complete_date;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
