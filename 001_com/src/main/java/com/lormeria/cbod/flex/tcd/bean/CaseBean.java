package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.List;

public class CaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tableName;
	private String name;
	private int level;
	private int is_Invalidation;
	private String rbt;
	private List<String[]> stepInfo;

	public CaseBean() {
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIs_Invalidation() {
		return is_Invalidation;
	}

	public void setIs_Invalidation(int is_Invalidation) {
		this.is_Invalidation = is_Invalidation;
	}

	public String getRbt() {
		return rbt;
	}

	public void setRbt(String rbt) {
		this.rbt = rbt;
	}

	public List<String[]> getStepInfo() {
		return stepInfo;
	}

	public void setStepInfo(List<String[]> stepInfo) {
		this.stepInfo = stepInfo;
	}
}
