/*
 * Mutable data holder for one test case: ids (pkId, parentId, rowId), descriptive strings, an
 * ordered list of ManualCase steps, an integer-keyed attribute map and attached FileManage
 * entries. Most members are plain getters and setters. The step list and the attribute map are the
 * exceptions: they grow through addChildStep and setAttributeMap, which create their collections
 * when needed.
 */
package com.ixvavex.testcenter.FormBean;

import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.testcase.Argument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseBean {
	private Integer pkId;
	/**
	 * These four strings start empty, not null, so their getters return "" until a setter is
	 * called, and isReflesh below starts as "0".
	 */
	private String group_Name = "";
	private String caseName = "";
	private String queryStr = "";
	private String clazz = "";
	private String version;
	private String description;
	private String tableName;
	private String isReflesh = "0";
	private Integer parentId;
	private Integer rowId;
	private String precondition;
	private String tier;
	private String reqId;
	
	private List<ManualCase> steps = new ArrayList<ManualCase>();
	/**
	 * Stays null until the first setAttributeMap call, so getAttributeMap returns null for a bean
	 * that never received an attribute.
	 */
	private Map<Integer,String> attributeMap = null;
	private List<FileManage> file;



	public List<FileManage> getFile() {
		return file;
	}

	public void setFile(List<FileManage> file) {
		this.file = file;
	}
	public Map<Integer, String> getAttributeMap() {
		return attributeMap;
	}

	/**
	 * Not a bean-style setter: it takes a key and a value and creates the map on first use. A
	 * repeated key replaces the earlier value, so (1,"a") followed by (1,"b") leaves {1="b"}.
	 */
	public void setAttributeMap(Integer indexKey, String value) {
		if(attributeMap == null) {
			attributeMap = new HashMap<Integer, String>(10);
		}
		attributeMap.put(indexKey, value);
	}

	
	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public List<ManualCase> getSteps() {
		return steps;
	}

	public void setSteps(List<ManualCase> steps) {
		this.steps = steps;
	}

	/**
	 * Appends in call order, and the null check rebuilds the list after setSteps(null) has cleared
	 * it, so adding never fails on a null list.
	 */
	public void addChildStep(ManualCase step){
		if (this.steps == null){
			this.steps = new ArrayList<ManualCase>();
		}
		this.steps.add(step);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getRowId() {
		return rowId;
	}

	public void setRowId(Integer rowId) {
		this.rowId = rowId;
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public String getIsReflesh() {
		return isReflesh;
	}

	public void setIsReflesh(String isReflesh) {
		this.isReflesh = isReflesh;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getGroup_Name() {
		return group_Name;
	}

	public void setGroup_Name(String group_Name) {
		this.group_Name = group_Name;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getQueryStr() {
		return queryStr;
	}

	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
