/*
 * Represents one case row with its project, requirement, scene and table links, and can form a
 * tree through parentId and an in-memory children list. Two members accumulate rather than
 * overwrite: setCaseDepends appends text to a buffer and setChildren(Allcase) appends a node, each
 * creating its container on first use. createdDate is a java.sql.Date, unlike the java.util.Date
 * used by the run classes.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class Allcase implements Serializable {
	private Integer pkId;
	private Integer projectId;
	private String groupName;
	private String name;
	private Integer rqid;
	private String reqName;
	private Integer sceneId;
	private String sceneName;
	private String tableName;
	private String version;
	private String description;
	private Integer parentId;
	private String tier;
	private String precondition;
	private String caseName;
	private String clazz;
	private String dependRole;
	private Integer fkComId;
	private Integer runState;
	/**
	 * Null until setChildren is first called; the list setter installs the caller's own list, so
	 * later single-node appends go into that same list.
	 */
	private List<Allcase> children;
	/**
	 * Kept as a buffer so repeated setCaseDepends calls concatenate; read it through
	 * getCaseDepends, which hides the null case.
	 */
	private StringBuffer caseDepends; // 依赖样例集
	private String stateDepend; // 依赖父级样例状态

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	/**
	 * Both start at 0 and are plain ints, so an unset value cannot be told apart from an explicit
	 * 0.
	 */
	private int level = 0;
	private int orderId=0;
	private int wl_action;


	public int getWl_action() {
		return wl_action;
	}

	public void setWl_action(int wl_action) {
		this.wl_action = wl_action;
	}

	/**
	 * 创建人
	 */
	private String createUser;
	/**
	 * 创建时间
	 */
	private Date createdDate;
	/**
	 * 该条用例的审核状态
	 */
	private int auditingState;
	private int reqImpact;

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

	// 失效字段0表示默认未失效，1为失效，2爲生产缺陷，3为人为失效
	private Integer is_Invalidation=0;
	// 用例rbt值
	private String rbt = "0.0";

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
	 * Leaves every reference field null apart from is_Invalidation and rbt, which have field
	 * initialisers.
	 */
	public Allcase() {
	}

	/**
	 * Sets only the requirement, table, version and description fields; every other field keeps
	 * its default, including is_Invalidation 0 and rbt "0.0".
	 */
	public Allcase(Integer rqid, String tableName, String version,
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
	 * Returns an empty string when no dependency was ever set, so callers get a non-null String
	 * either way.
	 */
	public String getCaseDepends() {
		return caseDepends == null ? "" : caseDepends.toString();
	}

	/**
	 * Appends instead of replacing: calling it with "A" then "B" makes getCaseDepends return "AB",
	 * with no separator between the parts. A null argument appends the four characters null.
	 */
	public void setCaseDepends(String caseDepends) {
		if (this.caseDepends == null) {
			this.caseDepends = new StringBuffer();
		}
		this.caseDepends.append(caseDepends);
	}

	public List<Allcase> getChildren() {
		return children;
	}

	/**
	 * Replaces the whole child list with the given reference, which may be null.
	 */
	public void setChildren(List<Allcase> children) {
		this.children = children;
	}

	/**
	 * Adds one child, creating an ArrayList on first use; a null argument is stored as a null
	 * element.
	 */
	public void setChildren(Allcase acase) {
		if (children == null) {
			children = new ArrayList<Allcase>();
		}
		children.add(acase);
	}

	public String getStateDepend() {
		return stateDepend;
	}

	public void setStateDepend(String stateDepend) {
		this.stateDepend = stateDepend;
	}

	public int getLevel() {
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
	 * Boxed and defaulted to 0, so it is non-null unless a caller explicitly sets null.
	 */
	public Integer getIs_Invalidation() {
		return is_Invalidation;
	}

	public void setIs_Invalidation(Integer is_Invalidation) {
		this.is_Invalidation = is_Invalidation;
	}

	/**
	 * Stored as text with default "0.0"; this class never parses it.
	 */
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

	/**
	 * 获取 创建人
	 * 
	 * @return 创建人
	 */
	public String getCreateUser() {
		return createUser;
	}

	/**
	 * 设置 创建人
	 * 
	 * @param createUser
	 *            创建人
	 */
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/**
	 * 获取 创建时间
	 * 
	 * @return 创建时间
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * 设置 创建时间
	 * 
	 * @param createdDate
	 *            创建时间
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}


	


	


	
}
