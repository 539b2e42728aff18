/*
 * Holds one logged-in user's profile for the current project: ids, names, code, access level,
 * workflow, language and a manager flag. A map of per-project profiles, filled by addUserInfo,
 * lets getUserInfoByProjectId switch the current fields to another project's copy in place. copy
 * builds a new profile with the same field values, and avaliable and isProjectInfoExist report
 * what the map holds.
 */
package com.ixvavex.manualtest.util;

import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class UserSummary {

	private Integer projectID;
	private String proCode;
	private String projectName;
	private Integer userID;
	private String userORadmin;
	private String userName;
	private UserDataCondition uction;
	private int accessLevel;
	private int workflowId;
	private Timestamp lastAccessTime;
	private WorkflowBean wfBean;
	private boolean isVersionFree;
	private String lang;
	private Integer manager=0;	

	
	/**
	 * Per-project profiles keyed by project id. The map is created on the first addUserInfo call
	 * and stays null until then.
	 */
	Map<Integer, UserSummary> projectUserInfo = null;

	public WorkflowBean getWfBean() {
		return wfBean;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	

	public void setWfBean(WorkflowBean wfBean) {
		this.wfBean = wfBean;
	}


	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(Timestamp lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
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

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	/**
	 * Only access level 7 counts as an admin role here.
	 */
	public boolean isAdminRole(){
		if(this.accessLevel == 7){			
			return true;
		}		
		return false;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public boolean isVersionFree() {
		return isVersionFree;
	}

	public void setVersionFree(boolean isVersionFree) {
		this.isVersionFree = isVersionFree;
	}

	public String getProCode() {
		return proCode;
	}

	public void setProCode(String proCode) {
		this.proCode = proCode;
	}
	
	/**
	 * The first profile stored for a project wins. A later call with the same id is ignored, so an
	 * entry must be removed before it can be replaced.
	 */
	public void addUserInfo(Integer projectId, UserSummary userInfo){
		if(projectUserInfo == null){
			projectUserInfo = new HashMap<Integer, UserSummary>();
		}
		if(!projectUserInfo.containsKey(projectId)){
			projectUserInfo.put(projectId, userInfo);
		}
	}
	public void removeProjectUserInfo(Integer _projectId){
		if(projectUserInfo != null && projectUserInfo.containsKey(_projectId)){
			projectUserInfo.remove(_projectId);			
		}
	}
	
	/**
	 * When the id differs from the current one, every field except manager is overwritten from the
	 * stored profile. This requires projectID to be set and an entry for projectId to exist in the
	 * map, and the map itself is left unchanged.
	 */
	public void getUserInfoByProjectId(Integer projectId){
		if(this.projectID.intValue() != projectId.intValue()){
			UserSummary tmpUser = projectUserInfo.get(projectId);
			this.projectID = tmpUser.getProjectID();
			this.proCode = tmpUser.getProCode();
			this.projectName = tmpUser.getProjectName();
			this.userID = tmpUser.getUserID();
			this.userORadmin = tmpUser.getUserORadmin();
			this.userName = tmpUser.getUserName();
			this.uction = tmpUser.getUction();
			this.accessLevel = tmpUser.getAccessLevel();
			this.workflowId = tmpUser.getWorkflowId();
			this.isVersionFree = tmpUser.isVersionFree();
			this.lastAccessTime = tmpUser.getLastAccessTime();
			this.wfBean = tmpUser.getWfBean();
			this.lang = tmpUser.getLang();
		}
	}
	
	/**
	 * The fields are assigned by reference, so uction, wfBean and lastAccessTime are shared with
	 * the copy. The project map is not carried over, so the copy's avaliable() is false until
	 * addUserInfo is called on it.
	 */
	public UserSummary copy(){
		UserSummary tmpUser = new UserSummary();
		tmpUser.setProjectID(projectID);
		tmpUser.setProCode(proCode);
		tmpUser.setProjectName(projectName);
		tmpUser.setUserID(userID);
		tmpUser.setUserORadmin(userORadmin);
		tmpUser.setUserName(userName);
		tmpUser.setUction(uction);
		tmpUser.setAccessLevel(accessLevel);
		tmpUser.setWorkflowId(workflowId);
		tmpUser.setLastAccessTime(lastAccessTime);
		tmpUser.setWfBean(wfBean);
		tmpUser.setLang(lang);
		tmpUser.setVersionFree(isVersionFree);
		tmpUser.setManager(manager);
		return tmpUser;
	}
	/**
	 * True only once the project map exists and holds at least one entry.
	 */
	public boolean avaliable(){
		if(projectUserInfo != null && projectUserInfo.size() > 0){
			return true;
		}
		return false;
	}
	public boolean isProjectInfoExist(Integer projectId){
		if(projectUserInfo != null && projectUserInfo.containsKey(projectId)){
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

}
