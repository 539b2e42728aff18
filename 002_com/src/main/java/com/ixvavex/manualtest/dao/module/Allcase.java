/*
 * Holds the fields of one test case as a serializable bean, with the ids and names of its cycle,
 * version, project, requirement and scene. Instances can form a tree: setChildren(Allcase) adds
 * one node to a list it creates when needed, and setChildren(List) replaces that list. Case
 * relations build up in a StringBuffer: setCaseDepends(String) appends to it and getCaseDepends
 * reads it back as text. Several fields start with defaults rather than null. A new instance
 * therefore reports level 0, order 0, an invalidation flag of 0 and the text "0.0" for rbt.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Allcase implements Serializable{
	/**
	 * This is kept apart from id below, and nothing in this class derives one from the other.
	 */
	private Integer pkId;
	//用例ID
	private Integer id;
	private Integer cycleId;
	private String cycleName;
	private String versionId;
	private String versionName;
	
	private Integer projectId;
	//用例套组ID
	private String groupName;
	//套组名称
	private String name;
	//需求ID
	private Integer rqid;
	//需求名称
	private String reqName;
	//场景ID
	private Integer sceneId;
	//场景名称
	private String sceneName;
	//表名/模块名称
	private String tableName;
	//版本号
	private String version;
	//描述
	private String description;
	
	private Integer parentId;
	
	private String tier;
	//执行前提条件
	private String precondition;
	//用例名字
	private String caseName;
	//类别：（系统测试、回归测试、验收测试、性能测试、升级测试）
	private String clazz;
	private String dependRole;
	private Integer fkComId;
	/**
	 * This is boxed, so it stays null until set, and callers that unbox it must check for null
	 * first.
	 */
	private Integer runState;
	
	/**
	 * 手工用例执行状态
	 */
	private String runColor;
	
	/**
	 * 手工用例执行状态中文
	 */
	private String runStateValue1;
	
	private String projectName;
	
	/**
	 * The accessor pair keeps the underscore, so a bean property lookup finds it as
	 * module_attribute, not moduleAttribute.
	 */
	private Integer module_attribute;
	
	private Integer planStatus;
	
	
	/**
	 * @return the tier
	 */
	public String getTier() {
		return tier;
	}

	/**
	 * @param tier the tier to set
	 */
	public void setTier(String tier) {
		this.tier = tier;
	}





	/**
	 * @return the pkId
	 */
	public Integer getPkId() {
		return pkId;
	}



	/**
	 * @param pkId the pkId to set
	 */
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}



	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}



	/**
	 * @param projectName the projectName to set
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}



	/**
	 * @return the module_attribute
	 */
	public Integer getModule_attribute() {
		return module_attribute;
	}



	/**
	 * @param moduleAttribute the module_attribute to set
	 */
	public void setModule_attribute(Integer moduleAttribute) {
		module_attribute = moduleAttribute;
	}



	public Integer getPlanStatus() {
		return planStatus;
	}



	public void setPlanStatus(Integer planStatus) {
		this.planStatus = planStatus;
	}



	public String getRunStateValue1() {
		return runStateValue1;
	}



	public void setRunStateValue1(String runStateValue1) {
		this.runStateValue1 = runStateValue1;
	}



	public String getRunColor() {
		return runColor;
	}



	public void setRunColor(String runColor) {
		this.runColor = runColor;
	}

	
	/**
	 * This starts as an empty HashMap, so getCaseHistory on a new instance returns a live, empty
	 * map. setCaseHistory puts the caller's map in its place, and that map may be null.
	 */
	private Map<String,Integer> caseHistory=new HashMap<String,Integer>();


	//流程处理
	private Map<Integer,String> attributeValue;

	/**
	 * This field has no default, so it returns null until setAttributeValue is called.
	 */
	public Map<Integer,String> getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(Map<Integer,String> attributeValue) {
		this.attributeValue = attributeValue;
	}


	/**
	 * This is stored as an int but read through getLevel as an Integer. The getter boxes the
	 * value, so it never returns null and gives 0 until set.
	 */
	private int level=0;

	/**
	 * This defaults to 0 and, as a primitive, can never be null.
	 */
	private int orderId=0;

	private int wl_action;

	private String runUser;

	/**
	 * This is a primitive, so an unset count reads as 0.
	 */
	private int count;

	private String createUser;
	/**
	 * This is typed as java.sql.Date, so callers that hold a java.util.Date must convert it before
	 * calling setCreatedDate.
	 */
	private Date createdDate;
	private int auditingState;
	private int reqImpact;


	public String getRunUser() {
		return runUser;
	}

	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getWl_action() {
		return wl_action;
	}

	public void setWl_action(int wlAction) {
		wl_action = wlAction;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCycleId() {
		return cycleId;
	}

	public void setCycleId(Integer cycleId) {
		this.cycleId = cycleId;
	}

	private String runTime;

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public int getReqImpact() {
		return reqImpact;
	}

	public void setReqImpact(int reqImpact) {
		this.reqImpact = reqImpact;
	}

	public int getAuditingState() {
		return auditingState;
	}

	public void setAuditingState(int auditingState) {
		this.auditingState = auditingState;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	/**
	 * This is boxed but starts at 0, so it is non-null unless setIs_Invalidation is given null.
	 */
	private Integer is_Invalidation=0;
	
	/**
	 * This is kept as text with the default "0.0", not as a number, so callers parse it if they
	 * need a numeric value.
	 */
	private String rbt="0.0";
	


	/**
	 * 存放子节点
	 */
	private List<Allcase> children;
	
	
	public Integer getParentId() {
		return parentId;
	}
	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	/**
	 * This leaves every field at its declared default. The four-argument constructor below sets
	 * only rqid, tableName, version and description on top of those defaults.
	 */
	public Allcase(){}
	public Allcase( Integer rqid,String tableName, String version,
			String description) {
		
		this.rqid = rqid;
		this.tableName = tableName;
		this.version = version;
		this.description = description;
	}
	public Integer getRqid() {
		return rqid;
	}
	public void setRqid(Integer rqid) {
		this.rqid = rqid;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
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

	
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public String getClazz() {
		return clazz;
	}
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	public Integer getRunState() {
		return runState;
	}
	public void setRunState(Integer runState) {
		this.runState = runState;
	}
	
	/**
	 * 用例之间关系
	 */
	private StringBuffer caseDepends;
	/**
	 * 状态依赖
	 */
	private String stateDepend;
	/**
	 * This returns "" rather than null when nothing has been appended, so callers can join or
	 * measure the result without a null check.
	 */
	public String getCaseDepends() {
		return caseDepends==null?"":caseDepends.toString();
	}
	/**
	 * This appends rather than replaces: calling it with "A" and then "B" leaves "AB". Passing
	 * null appends the four characters "null", which is what StringBuffer.append does with a null
	 * String.
	 */
	public void setCaseDepends(String caseDepends) {
		if(this.caseDepends==null)this.caseDepends=new StringBuffer();
		this.caseDepends.append(caseDepends);
	}
	
	public List<Allcase> getChildren() {
		return children;
	}
	/**
	 * This replaces the whole list. A later setChildren(Allcase) adds into the list passed here,
	 * so that list must support add.
	 */
	public void setChildren(List<Allcase> children) {
		this.children = children;
	}
	/**
	 * This creates an ArrayList on first use and then adds the node. Adding the same node twice
	 * stores it twice, because a list keeps duplicates.
	 */
	public void setChildren(Allcase acase) {
		if(this.children==null)this.children=new ArrayList<Allcase>();
		this.children.add(acase);
	}
	public String getStateDepend() {
		return stateDepend;
	}
	public void setStateDepend(String stateDepend) {
		this.stateDepend = stateDepend;
	}
	
	public Integer getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

	public String getDependRole() {
		return dependRole;
	}
	public void setDependRole(String dependRole) {
		this.dependRole = dependRole;
	}
	public Integer getFkComId() {
		return fkComId;
	}
	public void setFkComId(Integer fkComId) {
		this.fkComId = fkComId;
	}
	public Integer getSceneId() {
		return sceneId;
	}
	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}
	/**
	 * 是否失效用例
	 * @return
	 */
	public Integer getIs_Invalidation() {
		return is_Invalidation;
	}
	public void setIs_Invalidation(Integer isInvalidation) {
		is_Invalidation = isInvalidation;
	}

	public String getRbt() {
		return rbt;
	}
	public void setRbt(String rbt) {
		this.rbt = rbt;
	}
	public String getReqName() {
		return reqName;
	}
	public void setReqName(String reqName) {
		this.reqName = reqName;
	}
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	private String expectRunTime;
	public String getExpectRunTime() {
		return expectRunTime;
	}
	public void setExpectRunTime(String expectRunTime) {
		this.expectRunTime = expectRunTime;
	}
	public void setCaseHistory(Map<String, Integer> caseHistory) {
		this.caseHistory = caseHistory;
	}
	public Map<String, Integer>getCaseHistory() {
		return caseHistory;
	}
	/**
	 * 用例排序标记
	 */
	private String default1;
	public String getDefault1() {
		return default1;
	}
	public void setDefault1(String default1) {
		this.default1 = default1;
	}
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}
	public String getCycleName() {
		return cycleName;
	}

	/**
	 * As a primitive this starts at 0, which is the first of the states listed on the getter.
	 */
	private int status;//审核状态
	private String reviewer;
	/**
	 * This is held as free text rather than a date type, so no format is checked here.
	 */
	private String reviewDate;
	private String remark;
	private String sceneLevel;//场景战术级别
	public String getSceneLevel() {
		return sceneLevel;
	}
	public void setSceneLevel(String sceneLevel) {
		this.sceneLevel = sceneLevel;
	}
	/**
	 * 获取状态 0 创建未审核，1审核通过 2审核未通过
	 * 
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * 设置状态 0 创建未审核，1审核通过 2审核未通过
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * 审核人
	 * @return 审核人
	 */
	public String getReviewer() {
		return reviewer;
	}
	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}
	/**
	 * 获取 审核时间
	 * 
	 * @return 审核时间
	 */
	public String getReviewDate() {
		return reviewDate;
	}
	/**
	 * 设置 审核时间
	 * 
	 * @param reviewDate
	 *            审核时间
	 */
	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}
	/**
	 * 审核备注
	 * @return 审核备注
	 */
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Unlike the String overload, this swaps in the caller's buffer. Later String appends then
	 * write into the same object the caller still holds, and passing null clears the relations
	 * back to the "" reading.
	 */
	public void setCaseDepends(StringBuffer caseDepends) {
		this.caseDepends = caseDepends;
	}
}
