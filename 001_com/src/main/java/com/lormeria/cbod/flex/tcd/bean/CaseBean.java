package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tableName;
	private String name;
	private int level;
	private int is_Invalidation;
	private String rbt;
	private List<String[]> stepInfo;
	private Integer pkId;
	private String caseName;
	private String tier;
	private int parentId;
	private String precondition;
	private int reqId;
	private List<CaseBean> children;
	private String group_Name;
	private Map<Integer,String> attributeMap;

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

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public int getReqId() {
		return reqId;
	}

	public void setReqId(int reqId) {
		this.reqId = reqId;
	}

	public List<CaseBean> getChildren() {
		return children;
	}

	public void setChildren(List<CaseBean> children) {
		this.children = children;
	}

	public String getGroup_Name() {
		return group_Name;
	}

	public void setGroup_Name(String group_Name) {
		this.group_Name = group_Name;
	}

	public Map<Integer,String> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map<Integer,String> attributeMap) {
		this.attributeMap = attributeMap;
	}
}
