/*
 * Serializable bean for one test plan cycle that can hold other cycles, forming a tree through its
 * children list. Each cycle also stores an int parentId, and addChild never sets it, so the list
 * and parentId are kept consistent only by whoever builds the tree. Start and end times are stored
 * twice, as Timestamps and as separate strings. The plan is referenced both by id and by name.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TestPlanCycle implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer planId;
	private String name;
	private Timestamp startDate;
	private Timestamp endDate;
	private int cycleState;
	private int cycleType;
	/**
	 * parentId is an int, so a cycle whose parent was never set reads 0.
	 */
	private int parentId;
	private String createdUser;
	/**
	 * createdDate is java.sql.Date, unlike the Timestamp start and end fields.
	 */
	private Date createdDate;
	private String description;
	private Integer pkId;
	/**
	 * startDateValue and endDateValue are independent strings. Setting startDate or endDate does
	 * not update them, nor the reverse.
	 */
	private String startDateValue;
	private String endDateValue;
	/**
	 * planName is stored next to planId with no lookup, so the two can disagree if only one is
	 * set.
	 */
	private String planName;
	/**
	 * children is null until addChild or setChildren runs, so getChildren can return null for a
	 * leaf.
	 */
	private List<TestPlanCycle> children;

	public TestPlanCycle() {
	}

	public void addChild(TestPlanCycle child) {
		// The list is created on the first add. If setChildren stored a list earlier, new children
		// are appended to that same list, and an unmodifiable list would throw
		// UnsupportedOperationException here.
		if (children == null) {
			children = new ArrayList<TestPlanCycle>();
		}
		// Duplicates and null are accepted, since the child is appended as given.
		children.add(child);
	}

	public Integer getPlanId() {
		return planId;
	}

	public void setPlanId(Integer planId) {
		this.planId = planId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public int getCycleState() {
		return cycleState;
	}

	public void setCycleState(int cycleState) {
		this.cycleState = cycleState;
	}

	public int getCycleType() {
		return cycleType;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public String getStartDateValue() {
		return startDateValue;
	}

	public void setStartDateValue(String startDateValue) {
		this.startDateValue = startDateValue;
	}

	public String getEndDateValue() {
		return endDateValue;
	}

	public void setEndDateValue(String endDateValue) {
		this.endDateValue = endDateValue;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public List<TestPlanCycle> getChildren() {
		return children;
	}

	/**
	 * The list given here is stored, not copied, so the caller's later changes to it show up in
	 * this cycle's children.
	 */
	public void setChildren(List<TestPlanCycle> children) {
		this.children = children;
	}
}
