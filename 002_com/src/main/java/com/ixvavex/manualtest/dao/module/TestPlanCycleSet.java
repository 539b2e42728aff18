/*
 * Plain mutable bean for one cycle-set record, holding Integer ids and state plus string names and
 * a table name. Each value is read and written directly through its getter and setter, with no
 * checks.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * <p>Title: MCM周期集 </p>
 */
public class TestPlanCycleSet {

	private Integer pkId;
	private String cycleName;
	private Integer cycleId;
	/**
	 * The underscore carries into getSet_Name and setSet_Name, so any mapping that goes by
	 * property name must use set_Name spelled exactly this way.
	 */
	private String set_Name;
	private String tableName;
	private Integer cycleState;

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public String getCycleName() {
		return cycleName;
	}

	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}

	public Integer getCycleId() {
		return cycleId;
	}

	public void setCycleId(Integer cycleId) {
		this.cycleId = cycleId;
	}

	public String getSet_Name() {
		return set_Name;
	}

	public void setSet_Name(String set_Name) {
		this.set_Name = set_Name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public Integer getCycleState() {
		return cycleState;
	}

	public void setCycleState(Integer cycleState) {
		this.cycleState = cycleState;
	}

}
