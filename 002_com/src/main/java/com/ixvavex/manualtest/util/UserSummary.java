/*
 * Holds a user's session state for the currently selected project: project identity, user IDs,
 * access levels, data filter, workflow bean and language, plus login fields that a project switch
 * leaves alone. A map of per-project UserSummary snapshots lets the same object switch projects:
 * copy() builds a snapshot from the current project fields, addUserInfo stores it under a project
 * ID, and getUserInfoByProjectId overwrites the current fields from the stored one. Switching
 * needs projectID already set and a snapshot stored for the target ID. avaliable and
 * isProjectInfoExist report what the map holds.
 */
package com.ixvavex.manualtest.util;

import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维护当前用户具备的项目权限，项目ID，项目Summary
 * 
 */
public class UserSummary {
	/**
	 * 当前项目ID
	 */
	private Integer projectID;
	/**
	 * 项目的注册ID
	 */
	private String proCode;

	/**
	 * 项目名字
	 */
	private String projectName;
	/**
	 * 登陆者ID
	 */
	private Integer userID;
	
	/**
	 * 登录帐号
	 */
	private String loginname;

	/**
	 * Single yes/no permission flag, carried along by copy() and by project switches together with
	 * the other project fields.
	 */
	private boolean Permissions;
	
	/**
	 * 用户数据过滤条件
	 */
	private UserDataCondition uction;
	/**
	 * 用户拥有的权限
	 */
	private List<Integer> accessLevel;	
	
	/**
	 * 工作流ID
	 */
	private int workflowId;
	/**
	 * 属性模块ID
	 */
	private int attributeModuleId;
	
	/**
	 * Carried by copy() and restored on a project switch; defaults to false.
	 */
	private boolean isVersionFree;
	
	
	/**
	 * New instances start with 1 here.
	 */
	private Integer manager = 1;
	
	
	/**
	 * Per-project snapshots keyed by project ID. It stays null until the first addUserInfo, so
	 * every reader checks for null first. It is package-private, so classes in this package can
	 * reach it directly.
	 */
	Map<Integer,UserSummary> projectUserInfo = null;

	//登录密码
	private String password;
	
	//真实姓名
	private String realname;

	/**
	 * 用户proCode下的用户评审状态
	 */
	private int isReview;
	
	//真实密码
	private String realPassword;

	/**
	 * This field and the four below are copied by copy() and overwritten on a project switch,
	 * unlike loginname, password, realname, isReview and realPassword.
	 */
	private String userORadmin;
	private String userName;
	private Timestamp lastAccessTime;
	private WorkflowBean wfBean;
	private String lang;

	public WorkflowBean getWfBean() {
		return wfBean;
	}

	public void setWfBean(WorkflowBean wfBean) {
		this.wfBean = wfBean;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(Timestamp lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public String getUserORadmin() {
		return userORadmin;
	}

	public void setUserORadmin(String userORadmin) {
		this.userORadmin = userORadmin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** Level 7 is the administrator's. */
	public boolean isAdminRole(){
		// A null list counts as having no roles rather than throwing. The check is by value, so
		// any element equal to 7 makes this true.
		return accessLevel != null && accessLevel.contains(7);
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public int getAttributeModuleId() {
		return attributeModuleId;
	}

	public void setAttributeModuleId(int attributeModuleId) {
		this.attributeModuleId = attributeModuleId;
	}

	public UserDataCondition getUction() {
		return uction;
	}

	public void setUction(UserDataCondition uction) {
		this.uction = uction;
	}

	public Integer getProjectID() {
		return projectID;
	}

	public void setProjectID(Integer projectID) {
		this.projectID = projectID;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public boolean isPermissions() {
		return Permissions;
	}

	public void setPermissions(boolean permissions) {
		Permissions = permissions;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public List<Integer> getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(List<Integer> accessLevel) {
		this.accessLevel = accessLevel;
	}

	public boolean isVersionFree() {
		return isVersionFree;
	}

	public void setVersionFree(boolean isVersionFree) {
		this.isVersionFree = isVersionFree;
	}

	/**
	 * @return the proCode
	 */
	public String getProCode() {
		return proCode;
	}

	/**
	 * @param proCode
	 *            the proCode to set
	 */
	public void setProCode(String proCode) {
		this.proCode = proCode;
	}
	
	
	/**
	 * Keeps the first snapshot stored for a project ID, and a second call with the same ID is
	 * ignored, so call removeProjectUserInfo first to replace one. For example, addUserInfo(5, a)
	 * then addUserInfo(5, b) leaves a under 5. The map is created on first use.
	 */
	public void addUserInfo(Integer projectId,UserSummary userInfo) {
		if(projectUserInfo==null) {
			projectUserInfo = new HashMap<>();			
		}
		if(!projectUserInfo.containsKey(projectId)) {
			projectUserInfo.put(projectId, userInfo);
		}
	}
	
	/**
	 * Does nothing when the map was never created or the ID is absent.
	 */
	public void removeProjectUserInfo(Integer _projectId) {
		
		if(projectUserInfo!=null&&projectUserInfo.containsKey(_projectId)) {
			projectUserInfo.remove(_projectId);
		}
	}
	
	/**
	 * This returns nothing. When the ID differs from the current one, it overwrites this object's
	 * project fields from the stored snapshot. It needs projectID to be set and a snapshot to
	 * exist for the ID, or it throws NullPointerException. Login name, password, real name, review
	 * state and the other fields not listed below stay unchanged.
	 */
	public void getUserInfoByProjectId(Integer projectId){
		// Compares by int value, so two distinct Integer objects holding the same number count as
		// equal and the switch is skipped.
		if(this.projectID.intValue()!=projectId.intValue())
		{
			// uction, accessLevel and wfBean are taken by reference, so later changes made to them
			// through this object also show in the stored snapshot.
			UserSummary tmpUser = projectUserInfo.get(projectId);
			this.projectID = tmpUser.getProjectID();
			this.proCode = tmpUser.getProCode();
			this.projectName = tmpUser.getProjectName();
			this.userID = tmpUser.getUserID();
			this.Permissions = tmpUser.isPermissions();
			this.uction = tmpUser.getUction();
			this.accessLevel = tmpUser.getAccessLevel();
			this.workflowId = tmpUser.getWorkflowId();
			this.attributeModuleId = tmpUser.getAttributeModuleId();
			this.isVersionFree = tmpUser.isVersionFree();
			this.userORadmin = tmpUser.getUserORadmin();
			this.userName = tmpUser.getUserName();
			this.lastAccessTime = tmpUser.getLastAccessTime();
			this.wfBean = tmpUser.getWfBean();
			this.lang = tmpUser.getLang();
		}
	}
	
	/**
	 * This copies the same project fields as getUserInfoByProjectId, and manager and
	 * isVersionFree. uction and accessLevel are shared with this object, not duplicated. All
	 * other fields keep their defaults.
	 */
	public UserSummary copy() {
		// The new object has no project map of its own, so its avaliable() is false until
		// something is added to it.
		UserSummary tmpUser = new UserSummary();
				
				tmpUser.setProjectID(projectID);
				tmpUser.setProCode(proCode);
				tmpUser.setProjectName(projectName);
				tmpUser.setUserID(userID);
				tmpUser.setPermissions(Permissions);
				tmpUser.setUction(uction);
				tmpUser.setAccessLevel(accessLevel);
				tmpUser.setWorkflowId(workflowId);
				tmpUser.setAttributeModuleId(attributeModuleId);
				tmpUser.setUserORadmin(userORadmin);
				tmpUser.setUserName(userName);
				tmpUser.setLastAccessTime(lastAccessTime);
				tmpUser.setWfBean(wfBean);
				tmpUser.setLang(lang);
				tmpUser.setVersionFree(isVersionFree);
				tmpUser.setManager(manager);
		
		return tmpUser;
	}
	
	public boolean avaliable()
	{
		// True only when at least one project snapshot has been stored and they have not all been
		// removed.
		if(projectUserInfo!=null&&projectUserInfo.size()>0)
		{
			return true;
		}
		
		return false;
	}

	public boolean isProjectInfoExist(Integer projectId) {
		// Null-safe: returns false before any snapshot has been added.
		if(projectUserInfo!=null&&projectUserInfo.containsKey(projectId)){
			return true;
		}
		return false;
	}

	public Integer getManager() {
		return manager;
	}

	public void setManager(Integer manager) {
		this.manager = manager;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRealname() {
		return realname;
	}

	public int getIsReview() {
		return isReview;
	}

	public void setIsReview(int isReview) {
		this.isReview = isReview;
	}

	public String getRealPassword() {
		return realPassword;
	}

	public void setRealPassword(String realPassword) {
		this.realPassword = realPassword;
	}
	
	
	
}
