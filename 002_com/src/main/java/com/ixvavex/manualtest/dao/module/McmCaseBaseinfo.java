/*
 * Serializable bean for one test case: its ids, names, version, state, start and end times, error
 * details, review data, and the lists of steps, files and history. It holds a reference to an
 * McmRunBaseinfo. A new instance starts with an empty steps list built from
 * flex.messaging.io.ArrayList, while steps, file and history start as null. Two constructors each
 * fill a fixed subset of fields, and everything else is set through the accessors.
 */
package com.ixvavex.manualtest.dao.module;

import flex.messaging.io.ArrayList;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class McmCaseBaseinfo implements Serializable{

	/**
	 * This is fixed so that serialized instances stay readable after compatible changes to the
	 * class; changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = -4324761539777024448L;

	private String caseId;

	private McmRunBaseinfo mcmRunBaseinfo;

	private String caseUserName;

	private String caseName;

	private String caseVersion;

	/**
	 * This is boxed, so a case with no state set reads as null, and callers must check before
	 * unboxing it.
	 */
	private Integer caseState;

	/**
	 * Start and end times use java.util.Date here, while createdDate and runTime below are plain
	 * strings.
	 */
	private Date caseStarttime;

	private Date caseEndtime;
	private String groupName;

	private String demandId;

	
	private  String caseErrorDesc;

	
	private  String caseErrorFile;

	
	private  String caseDesc;

	private Integer caseSourceId;

	private String groupRunId;

	/**
	 * This is kept as a string, and no parsing or format check happens in this class.
	 */
	private String createdDate;

	private String runTime;
	
	private String expectRunTime;
	
	
	public String getExpectRunTime() {
		return expectRunTime;
	}

	public void setExpectRunTime(String expectRunTime) {
		this.expectRunTime = expectRunTime;
	}
	public Integer getSceneId() {
		return sceneId;
	}

	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}

	private Integer sceneId;

	private Integer reqId;

	public String getGroupRunId() {
		return groupRunId;
	}

	public void setGroupRunId(String groupRunId) {
		this.groupRunId = groupRunId;
	}

	/**
	 * This starts at 0, so it is non-null unless setIs_Invalidation is given null.
	 */
	private Integer is_Invalidation=0;

	private String sceneName;

	private String reqName;

	private String rbt;
	
	private Integer cycleId;
	
	private String cycleName;
	
	private Integer parentId;
	
	/**
	 * This starts as an empty list of the flex.messaging.io type rather than java.util, so a new
	 * instance never returns null here. The long constructor and the setter replace it, and either
	 * may store null.
	 */
	private List mcmCaseStepsBaseinfos = new ArrayList(0);

	/**
	 * This starts as null, unlike mcmCaseStepsBaseinfos, so readers must check it before
	 * iterating.
	 */
	private List steps = null;

	/**
	 * This is also null until setFile is called.
	 */
	private List file = null;
	private Integer reviewState;
	/**
	 * Unlike createdDate, this review timestamp is a Date object.
	 */
	private Date reviewDate;
	private String reviewer;
	private String reviewRemark;

	public McmCaseBaseinfo() {
	}

	/**
	 * This sets only the five given fields. The steps list keeps its empty default, and every
	 * other field stays null or at its declared default.
	 */
	public McmCaseBaseinfo(String caseId, McmRunBaseinfo mcmRunBaseinfo,
			String caseName, Integer caseState, String groupName) {
		this.caseId = caseId;

		this.mcmRunBaseinfo = mcmRunBaseinfo;

		this.caseName = caseName;

		this.caseState = caseState;
		this.groupName = groupName;
	}

	/**
	 * This sets fourteen fields in one call and replaces the default steps list with the argument.
	 * Passing null therefore leaves getMcmCaseStepsBaseinfos returning null, while caseDesc, the
	 * review fields and the other lists keep their defaults.
	 */
	public McmCaseBaseinfo(String caseId, McmRunBaseinfo mcmRunBaseinfo,
			String caseUserName, String caseName, String caseVersion,
			Integer caseState, Date caseStarttime, Date caseEndtime,
			String groupName, String demandId, String caseErrorDesc,
			String caseErrorFile,Integer caseSourceId, List mcmCaseStepsBaseinfos) {
		this.caseId = caseId;
		this.mcmRunBaseinfo = mcmRunBaseinfo;
		
		this.caseUserName = caseUserName;
		
		
		this.caseName = caseName;
		
		this.caseVersion = caseVersion;
		
		
		this.caseState = caseState;
		
		
		this.caseStarttime = caseStarttime;
		
		
		this.caseEndtime = caseEndtime;
		this.groupName = groupName;
		this.demandId = demandId;
		
		
		this.caseErrorDesc = caseErrorDesc;
		
		
		this.caseErrorFile = caseErrorFile;
		//用例出处
		this.caseSourceId = caseSourceId;

		
		this.mcmCaseStepsBaseinfos = mcmCaseStepsBaseinfos;
	}

	
	public Integer getCaseSourceId() {
		return caseSourceId;
	}

	public void setCaseSourceId(Integer caseSourceId) {
		this.caseSourceId = caseSourceId;
	}

	public String getCaseId() {
		return this.caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public McmRunBaseinfo getMcmRunBaseinfo() {
		return this.mcmRunBaseinfo;
	}

	public void setMcmRunBaseinfo(McmRunBaseinfo mcmRunBaseinfo) {
		this.mcmRunBaseinfo = mcmRunBaseinfo;
	}

	public String getCaseUserName() {
		return this.caseUserName;
	}

	public void setCaseUserName(String caseUserName) {
		this.caseUserName = caseUserName;
	}

	public String getCaseName() {
		return this.caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseVersion() {
		return this.caseVersion;
	}

	public void setCaseVersion(String caseVersion) {
		this.caseVersion = caseVersion;
	}

	public Integer getCaseState() {
		return this.caseState;
	}

	public void setCaseState(Integer caseState) {
		this.caseState = caseState;
	}

	public Date getCaseStarttime() {
		return caseStarttime;
	}

	public void setCaseStarttime(Date caseStarttime) {
		this.caseStarttime = caseStarttime;
	}

	public Date getCaseEndtime() {
		return this.caseEndtime;
	}

	public void setCaseEndtime(Date caseEndtime) {
		this.caseEndtime = caseEndtime;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDemandId() {
		return this.demandId;
	}

	public void setDemandId(String demandId) {
		this.demandId = demandId;
	}

	public String getCaseErrorDesc() {
		return this.caseErrorDesc;
	}

	public void setCaseErrorDesc(String caseErrorDesc) {
		this.caseErrorDesc = caseErrorDesc;
	}

	public String getCaseErrorFile() {
		return this.caseErrorFile;
	}

	public void setCaseErrorFile(String caseErrorFile) {
		this.caseErrorFile = caseErrorFile;
	}

	/**
	 * This returns the stored list itself, so changes the caller makes to it show up in this
	 * object.
	 */
	public List getMcmCaseStepsBaseinfos() {
		return this.mcmCaseStepsBaseinfos;
	}

	public void setMcmCaseStepsBaseinfos(
			List mcmCaseStepsBaseinfos) {
		this.mcmCaseStepsBaseinfos = mcmCaseStepsBaseinfos;
	}

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public List getSteps() {
		return steps;
	}

	public void setSteps(List steps) {
		this.steps = steps;
	}

	public List getFile() {
		return file;
	}

	public void setFile(List file) {
		this.file = file;
	}

	/*		关联ID*/
	private String reqStr;

	public String getReqStr() {
		return reqStr;
	}

	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}

	private String casePrecondition;

	public String getCasePrecondition() {
		return casePrecondition;
	}

	public void setCasePrecondition(String casePrecondition) {
		this.casePrecondition = casePrecondition;
	}

	public Integer getIs_Invalidation() {
		return is_Invalidation;
	}

	public void setIs_Invalidation(Integer isInvalidation) {
		is_Invalidation = isInvalidation;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}

	public String getRbt() {
		return rbt;
	}

	public void setRbt(String rbt) {
		this.rbt = rbt;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getCycleId() {
		return cycleId;
	}

	public void setCycleId(Integer cycleId) {
		this.cycleId = cycleId;
	}

	public Integer getReviewState() {
		return reviewState;
	}

	public void setReviewState(Integer reviewState) {
		this.reviewState = reviewState;
	}

	public Date getReviewDate() {
		return reviewDate;
	}

	public void setReviewDate(Date reviewDate) {
		this.reviewDate = reviewDate;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public String getReviewRemark() {
		return reviewRemark;
	}

	public void setReviewRemark(String reviewRemark) {
		this.reviewRemark = reviewRemark;
	}

	public void setHistory(List history) {
		this.history = history;
	}

	public List getHistory() {
		return history;
	}

	/**
	 * This has no default, so getHistory returns null until setHistory is called.
	 */
	private List history;

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the createdDate
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * @param runTime the runTime to set
	 */
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	/**
	 * @return the runTime
	 */
	public String getRunTime() {
		return runTime;
	}

	/**
	 * @param cycleName the cycleName to set
	 */
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}

	/**
	 * @return the cycleName
	 */
	public String getCycleName() {
		return cycleName;
	}

}
