/*
 * Node in a case tree built during import. It holds one row's case fields, its group path, its
 * steps, its children and a parent link. setGroupName trims slashes from the path, splits it,
 * checks each segment and records a code in errorInfo, and rewrites the segments into cumulative
 * prefixes. setGroupMap records parent/child name pairs with their row number and adds a line to a
 * caller's StringBuffer when a segment is empty. Several setters add to a collection instead of
 * replacing it: steps, children, children1, attribute and groupList.
 */
package com.ixvavex.testcenter.importer.model;

import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CaseDataItems {
	private   int pk_id ;
	private   String groupName;			//组名称
	private   String caseName;			//用例名称
	private   String reqid;
	private   String version ;
	private   String precondition;
	private   boolean isleaf;
	private   String tableName;
	private   String description;
	private   String createdUser ;
	private   String createdDate ;
	/**
	 * Starts at -1, which isSceneAvaliable treats the same as having no scene.
	 */
	private   Integer fk_scene_id = -1;
	private Integer parentId;
	private    int level;
	private String tier;
	private String targetTier;
	private int rowIndex = 0;
	private String[] groupNames;
	/**
	 * Codes set by setGroupNames: 1 for an empty segment, 2 when StringUtil.checkInputStringValid
	 * returns true, and 3 for a segment longer than 30 characters. A later segment's code
	 * overwrites an earlier one. Nothing resets it to 0.
	 */
	private int errorInfo = 0;//用例树节点层级是否异常
	private int is_invalidation = 0;
	/**
	 * attribute stays null until the first setAttribute call.
	 */
	private Map<Integer, String> attribute;//关联需求
	
	
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public List<String> getTestName() {
		return testName;
	}
	public void setTestName(List<String> testName) {
		this.testName = testName;
	}
	private String sceneName;
	private List<String> testName ;
	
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
	public String getTargetTier() {
		return targetTier;
	}
	public void setTargetTier(String targetTier) {
		this.targetTier = targetTier;
	}
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	public String getToTableName() {
		return toTableName;
	}
	public void setToTableName(String toTableName) {
		this.toTableName = toTableName;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	private String toTableName;				//需要转移到的spreadsheet name
	
	private   Vector<ManualCase> steps ;
	
	private   Vector<String[]> depends; 
	
	private   Vector<CaseDataItems> children = null;	//存储子节点的Vector

	/**
	 * children1 is separate from the children Vector. Adding a node to one does not add it to the
	 * other.
	 */
	private Map<String, CaseDataItems> children1 = new HashMap<String, CaseDataItems>();
	
	private Map<String, Object> groupList;
	
	private String fullName = "";
	private CaseDataItems parent;
	
	private List<String[]> groupMap = new ArrayList<String[]>();
	
	public List<String[]> getGroupMap() {
		return groupMap;
	}
	/**
	 * Sets groupName from the last element first, which also runs setGroupNames. It then records
	 * {parent, name, row} for each element, using "-1" as the parent of the first. Example:
	 * ["A","B","C"] at row 5 gives ["-1","A","5"], ["A","B","5"] and ["B","C","5"].
	 */
	public void setGroupMap(String[] tmpName, int row, StringBuffer sb) {
		int len = tmpName.length-1;
		setGroupName(tmpName[len]);
		String[] tmp = (String[])null;
		for(int i = 0;i <= len;i++){
			tmp = new String[3];
			// On a null or empty element, the header is written once to the shared buffer, then
			// the row and a separator are added. The loop stops there, so pairs already added for
			// this row stay in groupMap and later elements are skipped.
			if(tmpName[i] == null || tmpName[i].equals("")){
				if(sb.length() == 0){
					sb.append("用例组结构存在空值,行号:<br/>");
				}
				sb.append(row).append("、");
				break;
			}
			if(i == 0){
				tmp[0] = "-1";
				tmp[1] = tmpName[i];
				tmp[2] = row +"";
			}else{
				tmp[0] = tmpName[i-1];
				tmp[1] = tmpName[i];
				tmp[2] = row +"";
			}
			this.groupMap.add(tmp);
		}
		
	}
	public String getFullName() {
		return this.fullName.toString();
	}
	public void setFullName(String value) {
		this.fullName = value;
	}
	/**
	 * Prepends a segment. Example: fullName "B" with setFullName1("A") becomes "A/B". Starting
	 * from "" it becomes "A/", with a trailing slash.
	 */
	public void setFullName1(String value) {
		this.fullName = value.concat("/").concat(this.fullName);
	}
	/**
	 * Appends a segment followed by a slash. Starting from "", calls with "A" then "B" give
	 * "A/B/".
	 */
	public void setFullName2(String value) {
		this.fullName = this.fullName.concat(value).concat("/");
	}
	public CaseDataItems getParent() {
		return parent;
	}
	public void setParent(CaseDataItems parent) {
		this.parent = parent;
	}
	public Map<String, Object> getGroupList() {
		return groupList;
	}
	/**
	 * Used as a set of names: the value is always 1, so a repeated name leaves a single entry.
	 */
	public void setGroupList(String groupName) {
		if(this.groupList == null){
			this.groupList = new HashMap<String, Object>();
		}
		this.groupList.put(groupName, 1);
	}
	public Vector<CaseDataItems> getChildren()
	{
		return this.children;
	}
	/**
	 * Appends instead of replacing, creating the Vector on first use. getChildren returns null
	 * until then.
	 */
	public void setChildren(CaseDataItems value)
	{
		if(this.children==null)
		{
			this.children= new Vector<CaseDataItems>();
		}
		this.children.add(value);
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public boolean isIsleaf() {
		return isleaf;
	}
	public void setIsleaf(boolean isleaf) {
		this.isleaf = isleaf;
	}
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public String getReqid() {
		return reqid;
	}
	public void setReqid(String reqid) {
		this.reqid = reqid;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getPrecondition() {
		return precondition;
	}
	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}
	public Vector<ManualCase> getSteps() {
		return steps;
	}
	/**
	 * Appends one step per call, creating the Vector on first use.
	 */
	public void setSteps(ManualCase mcase) {
		if(steps == null){
			steps = new Vector<ManualCase>();
		}
		this.steps.add(mcase);
	}
	public Vector<String[]> getDepends() {
		return depends;
	}
	public void setDepends(Vector<String[]> depends) {
		this.depends = depends;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
		setGroupNames();
	}
	
	/**
	 * Needs a non-null groupName and trims it in place. Example: "/a/b/" becomes "a/b", splits
	 * into ["a","b"], then becomes ["a","a/b"]. A segment flagged 2 or 3 is not prefixed, and the
	 * next segment builds on it as it stands. A path of only slashes leaves [""] and sets code 1.
	 */
	public void setGroupNames(){
		while(groupName.startsWith("/")){
			groupName = groupName.substring(1);
		}
		while(groupName.endsWith("/")){
			groupName = groupName.substring(0,groupName.length()-1);
		}
		this.groupNames = groupName.split("/");
		for (int i = 0; i < groupNames.length; i++) {
			if(StringUtil.isEmpty(groupNames[i])){
				this.errorInfo = 1;
			}
			// Runs even after code 1 was set for an empty segment. An empty segment that passes
			// these checks is still prefixed, so "a//b" yields ["a","a/","a//b"].
			if(StringUtil.checkInputStringValid(groupNames[i])){
				this.errorInfo = 2;
			}else if(groupNames[i].length() > 30){
				this.errorInfo = 3;
			}else{
				StringUtil.parseLikeQueryStr(groupNames[i]);
				if(i != 0){
					groupNames[i] = groupNames[i-1].concat("/").concat(groupNames[i]);
				}
			}
		}
	}
	public String[] getGroupNames(){
		return this.groupNames;
	}
	public Map<String, CaseDataItems> getChildren1() {
		return children1;
	}
	public CaseDataItems getEachChild(String caseName) {
		Object ob = children1.get(caseName);
		return (CaseDataItems)ob;
	}

	/**
	 * Keyed by the child's case name, so a second child with the same name replaces the first.
	 * getEachChild returns null for an unknown name.
	 */
	public void setChildren1(CaseDataItems value)
	{
		children1.put(value.getCaseName(), value);
	}

	public String getCreatedDate() {
		// Returns "" instead of null when no date has been set.
		return createdDate==null?"":createdDate;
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
		// True only when fk_scene_id is non-null and not -1. Any other value, including 0, counts
		// as a scene.
		if(this.fk_scene_id !=null && this.fk_scene_id !=-1 ){
			return true;
		}
		return false;
	}
	public Integer getParentId() {
		return parentId;
	}
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	public Map<Integer, String> getAttribute() {
		return attribute;
	}
	/**
	 * Creates the map on first use. A repeated key overwrites its earlier value.
	 */
	public void setAttribute(Integer key,String value) {
		if(attribute == null){
			attribute = new HashMap<Integer, String>();
		}
		this.attribute.put(key,value);
	}
	public int getIs_invalidation() {
		return is_invalidation;
	}
	public void setIs_invalidation(int is_invalidation) {
		this.is_invalidation = is_invalidation;
	}
}
