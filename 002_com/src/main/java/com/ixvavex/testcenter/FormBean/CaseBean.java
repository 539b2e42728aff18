/*
 * Mutable holder for one case: names, ids, tree links, steps, attached files, an argument list and
 * per-column flag triples. Most members are plain get/set pairs. A few setters create their
 * collection on first use, or add to it instead of replacing it. Several fields start with preset
 * values instead of null: reqId and flag are -1, type is 0, isReflesh is "0", and the group, case,
 * query and class strings are "".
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
	/**
	 * Because reqId starts at -1 rather than null, getReqId returns a number on a fresh object
	 * unless setReqId(null) is called.
	 */
	private Integer reqId = -1;
	private String sceneId;
	private Integer type = 0;
	private Integer flag = -1;
	private Integer level;
	private String reqCode;
	private List<ManualCase> steps = new ArrayList<ManualCase>();
	/**
	 * attributeMap starts null, so getAttributeMap returns null until one of the two attribute
	 * setters has run.
	 */
	private Map<Integer, String> attributeMap = null;//用例关联需求
	private Map<Integer, String[]> columnFlag = new HashMap<Integer, String[]>();
	private Map<Integer, String[]> attColumnFlag = new HashMap<Integer, String[]>();
	/**
	 * Holds only the most recent triple built by either column-flag setter. Each call creates a
	 * new array, so entries already in the maps are not changed by later calls.
	 */
	private String[] flagArr = null;
	public Map<Integer, String[]> getColumnFlag() {
		return columnFlag;
	}
	/**
	 * Stores a {flag, value, remark} triple under index, and a repeated index replaces the earlier
	 * triple. Example: setColumnFlag(3, "E", "x", "r") makes columnFlag.get(3) return ["E", "x",
	 * "r"].
	 */
	public void setColumnFlag(Integer index, String flag, String value, String remark) {
		flagArr = new String[]{flag,value,remark};
		this.columnFlag.put(index, flagArr);
	}
	public Map<Integer, String[]> getAttColumnFlag() {
		return attColumnFlag;
	}
	/**
	 * Works like setColumnFlag but writes to attColumnFlag, which is a separate map, so the same
	 * index can hold different triples in each.
	 */
	public void setAttColumnFlag(Integer index, String flag, String value, String remark) {
		flagArr = new String[]{flag,value,remark};
		this.attColumnFlag.put(index, flagArr);
	}
	/**
	 * Replaces the whole map, and null is accepted. The indexed overload further down recreates a
	 * map on its next call.
	 */
	public void setAttributeMap(Map<Integer, String> attributeMap) {
		this.attributeMap = attributeMap;
	}
	
	/**
	 * children stays null until setChildren is called, so callers walking the tree must check for
	 * null.
	 */
	private List<CaseBean> children = null;//	存储子节点的List
	
	private List<FileManage> file;
	public String getSceneId() {
		return sceneId;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public String getReqCode() {
		return reqCode;
	}
	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}
	public List<CaseBean> getChildren()
	{
		return this.children;
	}
	public void setChildren(List<CaseBean> value)
	{
		this.children = value;
	}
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
	 * Creates the map with initial capacity 10 on first use, then puts the value. A repeated
	 * indexKey overwrites the earlier value.
	 */
	public void setAttributeMap(Integer indexKey, String value) {
		if(attributeMap ==null){
			attributeMap = new HashMap<Integer, String>(10);
		}
		this.attributeMap.put(indexKey, value);
	}
	public Integer getReqId() {
		return reqId;
	}
	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}
	public List<ManualCase> getSteps() {
		return steps;
	}
	/**
	 * May set steps to null. addChildStep copes with that by creating a fresh list.
	 */
	public void setSteps(List<ManualCase> steps) {
		this.steps = steps;
	}
	/**
	 * Appends rather than replaces. The list is created here only if steps has been set to null.
	 */
	public void addChildStep(ManualCase step) {
		if(this.steps==null)
		{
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
	public void setGroup_Name(String groupName) {
		group_Name = groupName;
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
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getFlag() {
		return flag;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	/**
	 * Starts as an empty list, so getCaseDate never returns null unless setCaseDate(null) is
	 * called.
	 */
	private List<Argument> caseDate = new ArrayList<Argument>();
	public List<Argument> getCaseDate() {
		return caseDate;
	}
	public void setCaseDate(List<Argument> caseDate) {
		this.caseDate = caseDate;
	}
}
