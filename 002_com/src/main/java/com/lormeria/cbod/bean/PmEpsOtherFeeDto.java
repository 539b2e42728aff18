/*
 * Holds one other-fee line of an EPS with ids, type strings, quantities and money amounts as
 * BigDecimal, and a children list of the same type for nesting. The BigDecimal fields start at
 * zero and the list empty, so a fresh instance reads zeros rather than nulls. No amount is derived
 * from another; each setter only stores its argument, and the three price summaries are plain
 * strings.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PmEpsOtherFeeDto {
	// Fields

	private String id;

	/**
	 * The snake_case names give accessors such as getEps_id, so bean tools see the property as
	 * eps_id, underscore included.
	 */
	private String eps_id;

	private String expense_account_id;

	private String description;

	private String expense_type;

	private String distribution_type;

	/**
	 * Every BigDecimal field starts at zero; a setter given null replaces that zero, and the
	 * getter then returns null.
	 */
	private BigDecimal budget_num = new BigDecimal(0);

	private BigDecimal price = new BigDecimal(0);

	/**
	 * Not computed from budget_num and price: with budget_num 3 and price 10, budget_expense stays
	 * at whatever was last set, not 30.
	 */
	private BigDecimal budget_expense = new BigDecimal(0);

	private BigDecimal actual_expense = new BigDecimal(0);

	private BigDecimal still_need_expense = new BigDecimal(0);

	private String units;

	/**
	 * A String flag; no calculation of actual_expense is triggered by it in this class.
	 */
	private String auto_calculate_actual;

	private BigDecimal original_budget = new BigDecimal(0);

	private String calculate_units;

	/**
	 * Zero by default and never derived from complete_num or complete_expense here.
	 */
	private BigDecimal complete_percent = new BigDecimal(0);

	private BigDecimal still_need_num = new BigDecimal(0);

	private BigDecimal actual_num = new BigDecimal(0);
	
	private BigDecimal complete_num = new BigDecimal(0);
	
	private BigDecimal complete_expense = new BigDecimal(0);

	private String doc_code;

	private String task_id;

	private String tenant_id;

	private String is_plan;

	private String original_id;
	
	private String name;
	
	private String category_name;
	
	/**
	 * Nested items of the same type, so a fee can hold a tree of sub-fees; empty by default.
	 */
	private List<PmEpsOtherFeeDto> children = new ArrayList<PmEpsOtherFeeDto>();
	
	/**
	 * These three price summaries are Strings, not BigDecimal, so any arithmetic needs parsing by
	 * the caller.
	 */
	private String countPrice;
	
	private String resourcePrice;
	
	private String otherPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEps_id() {
		return eps_id;
	}

	public void setEps_id(String eps_id) {
		this.eps_id = eps_id;
	}

	public String getExpense_account_id() {
		return expense_account_id;
	}

	public void setExpense_account_id(String expense_account_id) {
		this.expense_account_id = expense_account_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpense_type() {
		return expense_type;
	}

	public void setExpense_type(String expense_type) {
		this.expense_type = expense_type;
	}

	public String getDistribution_type() {
		return distribution_type;
	}

	public void setDistribution_type(String distribution_type) {
		this.distribution_type = distribution_type;
	}

	public BigDecimal getBudget_num() {
		return budget_num;
	}

	public void setBudget_num(BigDecimal budget_num) {
		this.budget_num = budget_num;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getBudget_expense() {
		return budget_expense;
	}

	public void setBudget_expense(BigDecimal budget_expense) {
		this.budget_expense = budget_expense;
	}

	public BigDecimal getActual_expense() {
		return actual_expense;
	}

	public void setActual_expense(BigDecimal actual_expense) {
		this.actual_expense = actual_expense;
	}

	public BigDecimal getStill_need_expense() {
		return still_need_expense;
	}

	public void setStill_need_expense(BigDecimal still_need_expense) {
		this.still_need_expense = still_need_expense;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getAuto_calculate_actual() {
		return auto_calculate_actual;
	}

	public void setAuto_calculate_actual(String auto_calculate_actual) {
		this.auto_calculate_actual = auto_calculate_actual;
	}

	public BigDecimal getOriginal_budget() {
		return original_budget;
	}

	public void setOriginal_budget(BigDecimal original_budget) {
		this.original_budget = original_budget;
	}

	public String getCalculate_units() {
		return calculate_units;
	}

	public void setCalculate_units(String calculate_units) {
		this.calculate_units = calculate_units;
	}

	public BigDecimal getComplete_percent() {
		return complete_percent;
	}

	public void setComplete_percent(BigDecimal complete_percent) {
		this.complete_percent = complete_percent;
	}

	public BigDecimal getStill_need_num() {
		return still_need_num;
	}

	public void setStill_need_num(BigDecimal still_need_num) {
		this.still_need_num = still_need_num;
	}

	public BigDecimal getActual_num() {
		return actual_num;
	}

	public void setActual_num(BigDecimal actual_num) {
		this.actual_num = actual_num;
	}

	public BigDecimal getComplete_num() {
		return complete_num;
	}

	public void setComplete_num(BigDecimal complete_num) {
		this.complete_num = complete_num;
	}

	public BigDecimal getComplete_expense() {
		return complete_expense;
	}

	public void setComplete_expense(BigDecimal complete_expense) {
		this.complete_expense = complete_expense;
	}

	public String getDoc_code() {
		return doc_code;
	}

	public void setDoc_code(String doc_code) {
		this.doc_code = doc_code;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	/**
	 * Returns the live list; adding to it adds children to this item.
	 */
	public List<PmEpsOtherFeeDto> getChildren() {
		return children;
	}

	/**
	 * Replaces the whole list, null included, so later getChildren calls may return null.
	 */
	public void setChildren(List<PmEpsOtherFeeDto> children) {
		this.children = children;
	}

	public String getCountPrice() {
		return countPrice;
	}

	public void setCountPrice(String countPrice) {
		this.countPrice = countPrice;
	}

	public String getResourcePrice() {
		return resourcePrice;
	}

	public void setResourcePrice(String resourcePrice) {
		this.resourcePrice = resourcePrice;
	}

	public String getOtherPrice() {
		return otherPrice;
	}

	public void setOtherPrice(String otherPrice) {
		this.otherPrice = otherPrice;
	}
	
}
