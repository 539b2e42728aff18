/*
 * Holds one requirement node for an import, including its identity, descriptive metadata, tree
 * links to a parent and children, and a registry of nodes keyed by name. Several setters
 * accumulate instead of replacing: setRemark, setCount, setReadyCount, setChild, setAttributeMap
 * and the single-string setTestScene and setTestXiang. getPriority and getStatus report a stored 0
 * as 1. The reqMap registry holds ReqDataItems nodes, and getReqMap hands back either a stored
 * node or a fresh default one.
 */
package com.ixvavex.testcenter.importer.model;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqBean {
	private String key ;
	private String name;
	private Integer projectId;
	private Integer orderId;
	private Integer parentId;
	/**
	 * Built up by setRemark and read back as one string by getRemark.
	 */
	private StringBuffer remark = new StringBuffer();
	private ReqBean parent;
	/**
	 * Stays null until setChild, addChildren or setChildren is called, so callers of getChildren
	 * must handle null.
	 */
	protected List<ReqBean> children = null;
	private int level;
	/**
	 * Changed only by adding: setCount(n) adds n to the current value.
	 */
	private int count = 0;
	
	private int reqid ;
	private String project_code;
	private String theme;
	private int priority ;
	private int type;
	private int status ;
	private Integer rqChildNO;
	private int isUsed = 0;
	private int review = 0;
	private String tier;
	private Date createDate;
	private String createUser;
	private String rqLastMender;
	private String path;
	private boolean isNew = true;
	private Integer lockType ;
	private String rqLockUser;
	/**
	 * Stays null until the first setAttributeMap call, so getAttributeMap returns null before
	 * then.
	 */
	private Map<Integer,String> attributeMap;
	private String reqTestType;
	private String reqFilePath;
	private String retRBT ;
	private List<String> TestXiang;
	private List<String> TestScene ;
	private String reqCode;
	private String principal_User ;//负责人
	private String wordFilePath ;
	private String systemName;
	private String requestState;
	private String description;
	
	public String getReqFilePath() {
		return reqFilePath;
	}
	public void setReqFilePath(String reqFilePath) {
		this.reqFilePath = reqFilePath;
	}
	public String getProject_code() {
		return project_code;
	}
	public void setProject_code(String projectCode) {
		project_code = projectCode;
	}
	public String getReqTestType() {
		return reqTestType;
	}
	public void setReqTestType(String reqTestType) {
		this.reqTestType = reqTestType;
	}
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public String getRequestState() {
		return requestState;
	}
	public void setRequestState(String requestState) {
		this.requestState = requestState;
	}
	public String getPrincipal_User() {
		return principal_User;
	}
	public void setPrincipal_User(String principalUser) {
		principal_User = principalUser;
	}
	public String getRetRBT() {
		return retRBT;
	}
	public void setRetRBT(String retRBT) {
		this.retRBT = retRBT;
	}
	public List<String> getTestScene() {
		return TestScene;
	}
	public void setTestScene(List<String> testScene) {
		TestScene = testScene;
	}
	/**
	 * Appends one scene and creates the list on first use; the List overload above replaces the
	 * whole list instead.
	 */
	public void setTestScene(String testScene) {
		if(TestScene == null) {
			TestScene = new ArrayList<String>();
		}
		TestScene.add(testScene);
	}
	public List<String> getTestXiang() {
		return TestXiang;
	}
	public void setTestXiang(List<String> testXiang) {
		TestXiang = testXiang;
	}
	/**
	 * Appends one entry and creates the list on first use, just like the single-string
	 * setTestScene.
	 */
	public void setTestXiang(String testXiang) {
		if(TestXiang == null) {
			TestXiang = new ArrayList<String>();
		}
		TestXiang.add(testXiang);
	}
	public String getWordFilePath() {
		return wordFilePath;
	}
	public void setWordFilePath(String wordFilePath) {
		this.wordFilePath = wordFilePath;
	}
	public Map<Integer, String> getAttributeMap() {
		return attributeMap;
	}
	/**
	 * Puts a single entry into the map; a repeated index overwrites the earlier value.
	 */
	public void setAttributeMap(Integer indexKey,String value) {
		if(attributeMap == null) {
			attributeMap = new HashMap<Integer, String>();
		}
		attributeMap.put(indexKey, value);
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	public int getReview() {
		return review;
	}
	public Integer getOrderId() {
		return orderId;
	}
	
	public Integer getParentId() {
		return parentId;
	}
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	public void setReview(int review) {
		this.review = review;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	private int readyCount = 0;
	/**
	 * Registry of nodes keyed by their name, filled only through setReqMap.
	 */
	private Map<String,ReqBean> reqMap= new HashMap<String,ReqBean>();
	
	/**
	 * Returns the stored node for reqName, or else a new ReqDataItems with priority 2, type 0 and
	 * an empty description. A new node is not stored, so it needs setReqMap to be registered. In
	 * both cases the level is overwritten, so calling with level 3 on a stored level-1 node
	 * changes that stored node to level 3. Stored entries must be ReqDataItems or the cast throws.
	 */
	public ReqDataItems getReqMap(String reqName,int level){
		ReqDataItems reqNode = (ReqDataItems)reqMap.get(reqName);
		if(reqNode==null){
			reqNode = new ReqDataItems();
			reqNode.setName(reqName);
			reqNode.setPriority(2);
			reqNode.setType(0);
			reqNode.setDescription("");
		}
		reqNode.setLevel(level);
		return reqNode;
	}
	/**
	 * Returns null when no node has that name; no default node is created here.
	 */
	public ReqDataItems getReqMap(String reqName){
		return (ReqDataItems)reqMap.get(reqName);
	
	}
	public boolean isNodeExist(String name){
		
		return reqMap.get(name)!=null;
	}
	/**
	 * Uses the node's current name as the key, so a second node with the same name replaces the
	 * first. Renaming a node later leaves it under its old key.
	 */
	public void setReqMap(ReqBean reqNode){
		reqMap.put(reqNode.getName(),reqNode);
	}
	
	public int getReadyCount() {
		return readyCount;
	}
	public void setReadyCount(int readyCount) {
		// Adds to the counter instead of replacing it: calls with 3 and then 2 leave readyCount at
		// 5.
		this.readyCount += readyCount;
	}

	/**
	 * Copies only key, name, level and count. Every other field, including remark, children,
	 * parent and reqMap, starts at its default.
	 */
	public ReqBean(ReqBean bean){
		this.key = bean.getKey();
		this.name=bean.getName();
		this.level=bean.getLevel();
		this.count=bean.getCount();
	}
	public ReqBean(){}
	/**
	 * Boxes the primitive field, so it returns 0 rather than null when reqid was never set.
	 */
	public Integer getReqid() {
		return reqid;
	}
	public void setReqid(int reqid) {
		this.reqid = reqid;
	}
	public String getName() {
		return name;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRemark() {
		return remark.toString();
	}
	/**
	 * Appends rather than replaces and ignores null: calling with "a" and then "b" makes getRemark
	 * return "ab".
	 */
	public void setRemark(String _remark) {
		if(_remark != null)
			remark.append(_remark);
	}
	
	public ReqBean getParent() {
		return parent;
	}
	public void setParent(ReqBean parent) {
		this.parent = parent;
	}
	public List<ReqBean> getChildren() {
		return children;
	}
	public void setChildren(List<ReqBean> children) {
		this.children = children;
	}
	
	/**
	 * When no list exists yet, the caller's list object itself becomes the children list, so later
	 * changes to it show up in both places.
	 */
	public void addChildren(List<ReqBean> children){
		if(this.children!=null)
			this.children.addAll(children);
		else
			this.children = children;
	}
	public void setChild(ReqBean value) {
		if (children==null){
			children = new ArrayList<ReqBean>();
		}
		children.add(value);
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count+=count;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public int getPriority() {
		// A stored 0, the int default, is reported as 1; any other value is returned unchanged.
		return priority==0?1:priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		// A stored 0 is reported as 1, the same way getPriority treats 0.
		return status==0?1: status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}
	public Integer getRqChildNO() {
		return rqChildNO;
	}
	public void setRqChildNO(Integer rqChildNO) {
		this.rqChildNO = rqChildNO;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public Integer getLockType() {
		return lockType;
	}
	public void setLockType(Integer lockType) {
		this.lockType = lockType;
	}
	public String getRqLockUser() {
		return rqLockUser;
	}
	public void setRqLockUser(String rqLockUser) {
		this.rqLockUser = rqLockUser;
	}
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	public String getRqLastMender() {
		return rqLastMender;
	}
	public void setRqLastMender(String rqLastMender) {
		this.rqLastMender = rqLastMender;
	}
	public String getReqCode() {
		return reqCode;
	}
	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}
	
	
}
