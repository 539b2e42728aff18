/*
 * Holds one node of a budget tree: a named entry with budget and actual amounts, linked to its
 * parent by parentId and to its nodes below through children.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.List;

public class AnnualFinanceDto {

	private String id;
	private String annName;
	private String parentId;
	/**
	 * budValue and actValue start at zero, so an unset amount sums as 0. A setter given null still
	 * replaces the zero.
	 */
	private BigDecimal budValue = BigDecimal.ZERO;
	private BigDecimal actValue = BigDecimal.ZERO;
	private String projectId;
	/**
	 * Null until set; a leaf may therefore have null rather than an empty list.
	 */
	private List<AnnualFinanceDto> children;
	/**
	 * Unlike the two amounts above, it has no default and stays null until set.
	 */
	private BigDecimal annBalance;

	public AnnualFinanceDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnnName() {
		return annName;
	}

	public void setAnnName(String annName) {
		this.annName = annName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public BigDecimal getBudValue() {
		return budValue;
	}

	public void setBudValue(BigDecimal budValue) {
		this.budValue = budValue;
	}

	public BigDecimal getActValue() {
		return actValue;
	}

	public void setActValue(BigDecimal actValue) {
		this.actValue = actValue;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public List<AnnualFinanceDto> getChildren() {
		return children;
	}

	public void setChildren(List<AnnualFinanceDto> children) {
		this.children = children;
	}

	public BigDecimal getAnnBalance() {
		return annBalance;
	}

	public void setAnnBalance(BigDecimal annBalance) {
		this.annBalance = annBalance;
	}
}
