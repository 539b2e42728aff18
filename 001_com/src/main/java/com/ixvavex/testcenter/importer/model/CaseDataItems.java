/*
 * Holds one parsed row or group node from a test-case import file, along with the group tree and
 * per-case data built around it. setGroupName splits a slash path into cumulative prefixes and
 * records a validation code in errorInfo. setGroupMap turns one row's group levels into
 * parent/child pairs and reports blank levels into a shared StringBuffer. Child cases are kept
 * both in a Vector and in a map keyed by case name. Steps, children, attributes and the group-name
 * set are created on first add, so their getters return null until then.
 */
package com.ixvavex.testcenter.importer.model;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 存储用例导入解析文件内容
 */
public class CaseDataItems {
	
	private int pk_id; 
	
	private String groupName;
	
	private String caseName;
	
	private String reqid;
	
	private String version;
		
	private String precondition;
	
	private boolean isleaf;
	
	private String tableName;//测试步骤表名
	
	private String description;
	
	private String createdUser;
	
	private String createdDate;
	
	/**
	 * -1 marks "no linked scene"; isSceneAvaliable treats both -1 and null as unavailable.
	 */
	private Integer fk_scene_id = -1;
	
	private Integer parentId;
	
	private int level;
	
	private String tier;
	
	private String targetTier;
	
	private int rowIndex = 0;
	
	/**
	 * Cumulative group paths filled by setGroupNames: when every segment passes, "A/B/C" becomes
	 * {"A", "A/B", "A/B/C"}.
	 */
	private String[] groupNames;
	
	/**
	 * Validation code written by setGroupNames: 1 for an empty path segment, 2 for a segment
	 * StringUtil.checkInputStringValid flags, 3 for a segment longer than 30 characters.
	 * setGroupNames never sets it back to 0, so a later failing segment overwrites an earlier
	 * code.
	 */
	private int errorInfo = 0;
	
	//测试用例状态(0:启用 1:失效)
	private int is_invalidation = 0;
	
	//用例属性 key 表属性索引， value 属性值
	private Map<Integer,String> attribute;
	
	private List<Argument> caseDate = new ArrayList<Argument>();
	
	private String sceneName;
	
	private List<String> testName;//测试项
	
	private String toTableName;//测试步骤表名
	
	/**
	 * @return caseDate
	 */
	public List<Argument> getCaseDate() {
		return caseDate;
	}
	/**
	 * @param caseDate 要设置的 caseDate
	 */
	public void setCaseDate(List<Argument> caseDate) {
		this.caseDate = caseDate;
	}
	/**
	 * @return sceneName
	 */
	public String getSceneName() {
		return sceneName;
	}
	/**
	 * @param sceneName 要设置的 sceneName
	 */
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	/**
	 * @return testName
	 */
	public List<String> getTestName() {
		return testName;
	}
	/**
	 * @param testName 要设置的 testName
	 */
	public void setTestName(List<String> testName) {
		this.testName = testName;
	}
	public int getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(int errorInfo) {
		this.errorInfo = errorInfo;
	}
	public int getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	/**
	 * @return targetTier
	 */
	public String getTargetTier() {
		return targetTier;
	}
	/**
	 * @param targetTier 要设置的 targetTier
	 */
	public void setTargetTier(String targetTier) {
		this.targetTier = targetTier;
	}
	/**
	 * @return tier
	 */
	public String getTier() {
		return tier;
	}
	/**
	 * @param tier 要设置的 tier
	 */
	public void setTier(String tier) {
		this.tier = tier;
	}
	/**
	 * @return toTableName
	 */
	public String getToTableName() {
		return toTableName;
	}
	/**
	 * @param toTableName 要设置的 toTableName
	 */
	public void setToTableName(String toTableName) {
		this.toTableName = toTableName;
	}
	/**
	 * @return level
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @param level 要设置的 level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Child cases keyed by case name; adding a second case with the same name replaces the first.
	 */
	private Map<String, CaseDataItems> children1 = new HashMap<String, CaseDataItems>();;
	
	private Map<String, Object> groupList;
	
	private String fullName = "";
	
	private CaseDataItems parent;
	
	//用例组结构转换成的上下级结构
	private List<String[]> groupMap1 = new ArrayList<String[]>();

	/**
	 * 用例组信息
	 * @return groupMap
	 */
	public List<String[]> getGroupMap() {
		return groupMap1;
	}
	/**
	 * Sets the group name from the last entry of tmpName, then adds one {parent, name, row} triple
	 * per level, with "-1" as the root's parent. For {"A","B"} at row 5 it adds {"-1","A","5"} and
	 * {"A","B","5"}. At the first null or empty level it writes the header into sb only if sb is
	 * still empty, appends the row and "、", and stops, keeping triples already added for earlier
	 * levels. Triples accumulate across calls on the same object.
	 */
	public void setGroupMap(String[] tmpName,int row, StringBuffer sb) {
		int len = tmpName.length-1;
		this.setGroupName(tmpName[len]);
		String[] tmp = null;
		for (int i = 0; i <= len; i++) {
			tmp = new String[3];
			if (tmpName[i] == null || tmpName[i].equals("")) {
				if (sb.length() == 0) {
					sb.append("用例组结构存在空值,行号:<br/>");
				}
				sb.append(row).append("、");
				break;
			} else if (i == 0) {
				tmp[0] = "-1";
				tmp[1] = tmpName[i];
				tmp[2] = row + "";
			} else {
				tmp[0] = tmpName[i - 1];
				tmp[1] = tmpName[i];
				tmp[2] = row + "";
			}
			this.groupMap1.add(tmp);
		}
	}

	public String getFullName() {
		return fullName.toString();
	}
	public void setFullName(String value) {
		fullName = value;
	}
	/**
	 * Prepends: with fullName "A/", setFullName1("R") gives "R/A/".
	 */
	public void setFullName1(String value) {
		fullName = value.concat("/").concat(fullName);
	}
	/**
	 * Appends: starting from "", setFullName2("A") gives "A/", and a further setFullName2("B")
	 * gives "A/B/".
	 */
	public void setFullName2(String value) {	
		fullName = fullName.concat(value).concat("/");
	}
	/**
	 * 父节点
	 * @return parent
	 */
	public CaseDataItems getParent() {
		return parent;
	}
	public void setParent(CaseDataItems parent) {
		this.parent = parent;
	}

	/**
	 * 用例组表重复存储情况
	 * @return the groupList
	 */
	public Map<String, Object> getGroupList() {
		return groupList;
	}
	/**
	 * @param groupName the group name to record
	 */
	public void setGroupList(String groupName) {
		// Used as a set: each name maps to 1, so recording a duplicate name still leaves one
		// entry.
		if (groupList == null) {
			groupList = new HashMap<String, Object>();
		}
		groupList.put(groupName,1);
	}

	/**
	 * 子对象
	 */
	private Vector<CaseDataItems> children;
	
	/**
	 * 用例组信息
	 * @return children
	 */
	public Vector<CaseDataItems> getChildren() {
		return children;
	}

	/**
	 * 用例组信息
	 * @param value
	 */
	public void setChildren(CaseDataItems value) {
		// Created on first add, so getChildren returns null for a node that never received a
		// child.
		if(children==null){
			children = new Vector<CaseDataItems>();
		}
		children.add(value);
	}

	/**
	 * 用例描述
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 用例描述
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 用例步骤对应tablename
	 * @return tablename
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 用例步骤对应tablename
	 * @param tablename
	 */
	public void setTableName(String tablename) {
		this.tableName = tablename;
	}

	/**
	 * 叶子标识
	 * @return isleaf
	 */
	public boolean isIsleaf() {
		return isleaf;
	}

	/**
	 * @param isleaf
	 */
	public void setIsleaf(boolean isleaf) {
		this.isleaf = isleaf;
	}

	/**
	 * 用例名称
	 * @return casename
	 */
	public String getCaseName() {
		return caseName;
	}

	/**
	 * @param casename
	 */
	public void setCaseName(String casename) {
		this.caseName = casename;
	}

	/**
	 * id 对应标识
	 * @return id
	 */
	public String getReqid() {
		return reqid;
	}

	/**
	 * id 对应标识
	 * @param id
	 */
	public void setReqid(String id) {
		this.reqid = id;
	}

	/**
	 * 测试用例版本号
	 * @return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 测试版本号
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 测试前置
	 * @return precondition
	 */
	public String getPrecondition() {
		return precondition;
	}

	/**
	 * 测试前置
	 * @param precondition
	 */
	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}
	
	/***
	 * 用例步骤信息
	 */
	public Vector<ManualCase> getSteps() {
		return steps;
	}

	/**
	 * Appends one step, creating the Vector on first use; getSteps returns null before any step is
	 * added.
	 */
	public void setSteps(ManualCase mcase) {
		if(steps==null){
			steps = new Vector<ManualCase>();
		}
		steps.add(mcase);
	}

	/**
	 * 用例依赖
	 * @return
	 */
	public Vector<String[]> getDepends() {
		return depends;
	}

	public void setDepends(Vector<String[]> depends) {
		this.depends = depends;
	}
	
	/**
	 * 存储对应table IO参数
	 * @return
	 */
	public Map<Integer, Vector<Argument>> getArgIo() {
		return argIo;
	}

	public void setArgIo(Map<Integer, Vector<Argument>> argIo) {
		this.argIo = argIo;
	}

	/**
	 * 用例步骤
	 */
	private Vector<ManualCase> steps;
	/**
	 * 用例依赖关系
	 */
	private Vector<String[]> depends;
	
    /**
     * 存储对应table参数输入输出
     */
	private Map<Integer, Vector<Argument>> argIo;

	/**
	 * 用例组结构
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * 用例组list存储
	 */
	public void setGroupName(String _name) {
		// Assigning the name immediately re-splits and re-validates it, so the value must not be
		// null, because setGroupNames calls startsWith on it.
		this.groupName = _name;
		this.setGroupNames();
	}
	/** 
	 * 拆分用例组路径并校验
	 */
	public void setGroupNames() {
		//单独剔除出首尾的"/"
		while(groupName.startsWith("/")){
			// Strips leading and trailing slashes one at a time, so "//A/B/" becomes "A/B" before
			// splitting; groupName itself is rewritten.
			groupName=groupName.substring(1);
		}
		while(groupName.endsWith("/")){
			groupName=groupName.substring(0,groupName.length()-1);
		}		
		// Interior double slashes still yield an empty segment, for example "A//B" gives {"A", "",
		// "B"}, which the loop flags with code 1.
		this.groupNames = groupName.split("/");
		//用例组结构中关键字出问题的会在此出问题
		for (int i = 0; i < this.groupNames.length; i++) {
			// An empty segment sets code 1 but falls through to the checks below, which can
			// overwrite it with 2 or 3.
			if(StringUtil.isEmpty(this.groupNames[i]) ){
				errorInfo = 1 ;				     
			}
			if (StringUtil.checkInputStringValid(this.groupNames[i])) {
				errorInfo = 2 ;						
			} else if (this.groupNames[i].length() > 30) {
				errorInfo = 3 ;				
			} else {
				StringUtil.parseLikeQueryStr(this.groupNames[i]);

                // Only segments that pass every check are joined onto the previous entry. A failed
                // segment stays bare, and the next one is joined onto whatever its predecessor
                // holds: {"A", "", "C"} ends as {"A", "", "/C"}.
                if(i != 0){//如果不是该路径下所有用例组的root
                	this.groupNames[i] = this.groupNames[i-1].concat("/").concat(this.groupNames[i]);
                }                
			}
		}
		
	}

	/**
	 * 返回输入用例组
	 * @return the groupNames
	 */
	public String[] getGroupNames() {
		return groupNames;
	}
	
	/**
	 * 用例map存储
	 * @return
	 */
	public Map<String, CaseDataItems> getChildren1() {
		return children1;
	}
	/**
	 * 获得单个用例
	 * @param caseName
	 */
	public CaseDataItems getEachChild(String caseName) {
		// Returns null when no case with that name was added through setChildren1.
		Object child = this.children1.get(caseName);
		return (CaseDataItems) child;
	}
	/**
	 * 用例map存储
	 */
	public void setChildren1(CaseDataItems value) {
		this.children1.put(value.getCaseName(), value);
	}
	
	public String getCreatedDate() {
		// A missing date reads as an empty string rather than null.
		return createdDate== null?"":createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public int getPk_id() {
		return pk_id;
	}

	public void setPk_id(int pk_id) {
		this.pk_id = pk_id;
	}

	public int getFk_scene_id() {
		return fk_scene_id;
	}

	public void setFk_scene_id(Integer fk_scene_id) {
		this.fk_scene_id = fk_scene_id;
	}
	
	public boolean isSceneAvaliable(){
		if(fk_scene_id == null || fk_scene_id == -1){
			return false;
		}
		return true;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Map<Integer,String> getAttribute() {
		return attribute;
	}
	/**
	 * Creates the map on first use; a repeated key replaces its earlier value.
	 */
	public void setAttribute(Integer key, String value) {
		if(attribute == null){
			attribute = new HashMap<Integer,String>();
		}
		attribute.put(key, value);
	}

	public int getIs_invalidation() {
		return is_invalidation;
	}

	public void setIs_invalidation(int isInvalidation) {
		is_invalidation = isInvalidation;
	}

	private String reqCode;
	public String getReqCode() {
		return reqCode;
	}
	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}
}
