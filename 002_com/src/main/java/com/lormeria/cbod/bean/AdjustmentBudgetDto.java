/*
 * Tree node for budget adjustment data: each node holds an id, a parentId and a project name, plus
 * budget and reality amounts for a main fee and for the other, resource and risk categories. Nodes
 * nest through the children list, so a caller can match nodes by parentId and build a hierarchy by
 * adding each node to its parent's list.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AdjustmentBudgetDto {
	private String id;
	private String parentId;
	private String projectName;
	/**
	 * Amounts are BigDecimal with no default, so any fee that is never set reads back as null
	 * rather than zero.
	 */
	private BigDecimal budgetFee;
	private BigDecimal realityFee;
	private BigDecimal otherBudgetFee;
	private BigDecimal otherRealityFee;
	private BigDecimal resourceBudgetFee;
	private BigDecimal resourceRealityFee;
	private String eps_type;
	private BigDecimal riskBudgetFee;
	private BigDecimal riskRealityFee;
	/**
	 * Starts as an empty list, so a new node can take children through getChildren().add without a
	 * setter call. setChildren replaces the whole list, and passing null makes getChildren return
	 * null.
	 */
	private List<AdjustmentBudgetDto> children = new ArrayList<AdjustmentBudgetDto>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public BigDecimal getBudgetFee() {
		return budgetFee;
	}

	public void setBudgetFee(BigDecimal budgetFee) {
		this.budgetFee = budgetFee;
	}

	public BigDecimal getRealityFee() {
		return realityFee;
	}

	public void setRealityFee(BigDecimal realityFee) {
		this.realityFee = realityFee;
	}

	public BigDecimal getOtherBudgetFee() {
		return otherBudgetFee;
	}

	public void setOtherBudgetFee(BigDecimal otherBudgetFee) {
		this.otherBudgetFee = otherBudgetFee;
	}

	public BigDecimal getOtherRealityFee() {
		return otherRealityFee;
	}

	public void setOtherRealityFee(BigDecimal otherRealityFee) {
		this.otherRealityFee = otherRealityFee;
	}

	public BigDecimal getResourceBudgetFee() {
		return resourceBudgetFee;
	}

	public void setResourceBudgetFee(BigDecimal resourceBudgetFee) {
		this.resourceBudgetFee = resourceBudgetFee;
	}

	public BigDecimal getResourceRealityFee() {
		return resourceRealityFee;
	}

	public void setResourceRealityFee(BigDecimal resourceRealityFee) {
		this.resourceRealityFee = resourceRealityFee;
	}

	public String getEps_type() {
		return eps_type;
	}

	/**
	 * The parameter name differs from the field, so the assignment needs no this qualifier.
	 */
	public void setEps_type(String epsType) {
		eps_type = epsType;
	}

	public BigDecimal getRiskBudgetFee() {
		return riskBudgetFee;
	}

	public void setRiskBudgetFee(BigDecimal riskBudgetFee) {
		this.riskBudgetFee = riskBudgetFee;
	}

	public BigDecimal getRiskRealityFee() {
		return riskRealityFee;
	}

	public void setRiskRealityFee(BigDecimal riskRealityFee) {
		this.riskRealityFee = riskRealityFee;
	}

	public List<AdjustmentBudgetDto> getChildren() {
		return children;
	}

	public void setChildren(List<AdjustmentBudgetDto> children) {
		this.children = children;
	}
}
