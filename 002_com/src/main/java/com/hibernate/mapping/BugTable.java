/*
 * Serializable defect record that keeps stored columns (ids, short codes, dates and texts) next to
 * data filled in separately: text labels for the codes, history remarks, attachments, custom
 * attribute values and linked case, cycle and requirement names. Most accessors are plain.
 * setHistoryList, setAttachmentNameList and setAttributeMap each have an overload that adds one
 * item to a collection created on first use, instead of replacing it. The constructor sets a fixed
 * subset of fields, and the rest keep Java defaults or their initializers.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BugTable entity. 缺陷对象表
 */

public class BugTable implements Serializable {

	// Fields

	private int id;
	private String version;
	private int projectId;
	private int reporterId;
	private int handlerId;
	/**
	 * Like the other int ids here, duplicateId reads 0 when never set, not null.
	 */
	private int duplicateId;
	/**
	 * Each short code such as priority has its own text field (priorityValue, severityValue,
	 * reproducibilityValue) set through its own setter. Nothing in this class derives one from the
	 * other or keeps them in step.
	 */
	private short priority;
	private String priorityValue;
	private short severity;
	private String severityValue;
	private short reproducibility;
	private String reproducibilityValue;
	/**
	 * status likewise has a separately stored statusName.
	 */
	private short status;
	private short resolution;
	private short projection;
	private int categoryId;
	private String category;
	private Date dateSubmitted;
	private Date lastUpdated;
	private short eta;
	private int bugTextId;
	private String os;
	private String osBuild;
	private String platform;
	private String fixedInVersion;
	private String build;
	private int profileId;
	private short viewState;
	private String summary;
	private int sponsorshipTotal;
	private byte sticky;
	private String cc_id;
	private Date deadline;
	private String alias;
	private int bugnewid;
	private String createName;
	private String confirmName;
	private String fitName;
	private String completeName;
	private String description;
	/**
	 * workflow starts at 1 in every instance, including ones built by either constructor, until
	 * setWorkflow replaces it, possibly with null.
	 */
	private Integer workflow=1;

	/**
	 * historyList and attachmentNameList start null. The adding setters create them on first use,
	 * and the list setters store the given reference without copying.
	 */
	private List<BugHistoryRemark> historyList;
	private List<BugFileTable> attachmentNameList;
	private String caseId;
	private String caseName;
	//测试周期ID
	private String cycleId;
	private String cycleName;
	
	/**
	 * reqId holds one requirement id and stays null until set, while reqIds below holds related
	 * requirement ids as one String.
	 */
	private Integer reqId;
	// 关联需求ID
	private String reqIds;
	//工程名称
	private String projectName;
	//状态名称
	private String statusName;
	
	private String underSubsystem;//关联子系统
	/**
	 * attributeMap is filled one entry at a time through setAttributeMap and stays null until the
	 * first call.
	 */
	private Map<Integer,String> attributeMap;
	private List<String[]> attributeValueList;
	/**
	 * Starts at 0 rather than null, so getModule_attribute returns 0 on a fresh instance.
	 */
	private Integer module_attribute=0;
	
	
	/**
	 * The accessor names keep the field's underscore, so the bean property is module_attribute.
	 */
	public Integer getModule_attribute() {
		return module_attribute;
	}

	public void setModule_attribute(Integer moduleAttribute) {
		this.module_attribute = moduleAttribute;
	}

	public String getReqIds() {
		return reqIds;
	}

	public void setReqIds(String reqIds) {
		this.reqIds = reqIds;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getCycleId() {
		return cycleId;
	}

	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}

	/**
	 * Replaces historyList with the caller's list itself; the single-remark overload further down
	 * adds to it instead.
	 */
	public void setHistoryList(List<BugHistoryRemark> historyList) {
		this.historyList = historyList;
	}

	/** default constructor */
	public BugTable() {
	}

	/** minimal constructor */
	public BugTable(int id, int projectId, int reporterId, int handlerId, int duplicateId, short priority, short severity,
			short reproducibility, short status, short resolution, short projection, int categoryId, String category,
			Date dateSubmitted, Date lastUpdated, short eta, int bugTextId, String os, String osBuild, String platform,
			String fixedInVersion, String build, int profileId, short viewState, String summary, int sponsorshipTotal,
			byte sticky,String cycleId) {
		// Sets 28 fields from the arguments. version, the text labels for the codes, the person
		// names, description, the collections and the case, requirement and attribute fields keep
		// their defaults, and workflow stays 1.
		this.id = id;
		this.projectId = projectId;
		this.reporterId = reporterId;
		this.handlerId = handlerId;
		this.duplicateId = duplicateId;
		this.priority = priority;
		this.severity = severity;
		this.reproducibility = reproducibility;
		this.status = status;
		this.resolution = resolution;
		this.projection = projection;
		this.categoryId = categoryId;
		this.category = category;
		// The Date arguments are stored by reference, so later changes to those Date objects show
		// through this record.
		this.dateSubmitted = dateSubmitted;
		this.lastUpdated = lastUpdated;
		this.eta = eta;
		this.bugTextId = bugTextId;
		this.os = os;
		this.osBuild = osBuild;
		this.platform = platform;
		this.fixedInVersion = fixedInVersion;
		this.build = build;
		this.profileId = profileId;
		this.viewState = viewState;
		this.summary = summary;
		this.sponsorshipTotal = sponsorshipTotal;
		this.sticky = sticky;
		this.cycleId = cycleId;
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getReporterId() {
		return this.reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public int getHandlerId() {
		return this.handlerId;
	}

	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}

	public int getDuplicateId() {
		return this.duplicateId;
	}

	public void setDuplicateId(int duplicateId) {
		this.duplicateId = duplicateId;
	}


	public short getPriority() {
		return this.priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}
	/**
	 * Sets only the text label; priority itself is unchanged.
	 */
	public void setPriorityValue(String _priorityValue){
		this.priorityValue = _priorityValue;
	}

	public String getPriorityValue() {
		return this.priorityValue;
	}
	

	public short getSeverity() {
		return this.severity;
	}

	public void setSeverity(short severity) {
		this.severity = severity;
	}
	public void setSeverityValue(String _severityValue){
		this.severityValue = _severityValue;
	}
	public String getSeverityValue(){
		return this.severityValue;
	}

	public short getReproducibility() {
		return this.reproducibility;
	}

	public void setReproducibility(short reproducibility) {
		this.reproducibility = reproducibility;
	}
	
	/**
	 * These two accessors spell the name with a capital P, so property-based binding sees
	 * reProducibilityValue, not reproducibilityValue.
	 */
	public void setReProducibilityValue(String _reproducibilityValue){
		this.reproducibilityValue = _reproducibilityValue;
	}
	
	public String getReProducibilityValue(){
		return this.reproducibilityValue;
	}

	

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getResolution() {
		return  this.resolution;
	}

	public void setResolution(short resolution) {
		this.resolution = resolution;
	}

	public short getProjection() {
		return this.projection;
	}

	public void setProjection(short projection) {
		this.projection = projection;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the stored Date object itself, not a copy.
	 */
	public Date getDateSubmitted() {
		return this.dateSubmitted;
	}

	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Date getLastUpdated() {
		return this.lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public short getEta() {
		return this.eta;
	}

	public void setEta(short eta) {
		this.eta = eta;
	}


	public int getBugTextId() {
		return this.bugTextId;
	}

	public void setBugTextId(int bugTextId) {
		this.bugTextId = bugTextId;
	}


	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsBuild() {
		return this.osBuild;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getFixedInVersion() {
		return this.fixedInVersion;
	}

	public void setFixedInVersion(String fixedInVersion) {
		this.fixedInVersion = fixedInVersion;
	}

	public String getBuild() {
		return this.build;
	}

	public void setBuild(String build) {
		this.build = build;
	}


	public int getProfileId() {
		return this.profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}
	
	public short getViewState() {
		return this.viewState;
	}

	public void setViewState(short viewState) {
		this.viewState = viewState;
	}

	
	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	
	public int getSponsorshipTotal() {
		return this.sponsorshipTotal;
	}

	public void setSponsorshipTotal(int sponsorshipTotal) {
		this.sponsorshipTotal = sponsorshipTotal;
	}

	public byte getSticky() {
		return this.sticky;
	}

	public void setSticky(byte sticky) {
		this.sticky = sticky;
	}

	public String getCc_id() {
		return cc_id;
	}

	/**
	 * The parameter is named id, but it writes cc_id and leaves the id field alone.
	 */
	public void setCc_id(String id) {
		cc_id = id;
	}

	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCompleteName() {
		return completeName;
	}

	public void setCompleteName(String completeName) {
		this.completeName = completeName;
	}

	public String getConfirmName() {
		return confirmName;
	}

	public void setConfirmName(String confirmName) {
		this.confirmName = confirmName;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getFitName() {
		return fitName;
	}

	public void setFitName(String fitName) {
		this.fitName = fitName;
	}

	public int getBugnewid() {
		return bugnewid;
	}

	public void setBugnewid(int bugnewid) {
		this.bugnewid = bugnewid;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<BugHistoryRemark> getHistoryList() {
		return historyList;
	}
	/**
	 * Adds one remark, creating an ArrayList on the first call, so two calls with remarks a then b
	 * leave [a, b]. If a list was first passed to the list overload, the remark goes into that
	 * same caller-owned list. A null argument is added as a null element.
	 */
	public void setHistoryList(BugHistoryRemark history) {
		if(historyList==null){
			this.historyList=new ArrayList<BugHistoryRemark>();
		}
		historyList.add(history);
	}

	public Integer getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Integer workflow) {
		this.workflow = workflow;
	}

	public List<BugFileTable> getAttachmentNameList() {
		return attachmentNameList;
	}
	/**
	 * Works like the single-remark history setter: it creates the list on first use and adds
	 * bfile, so repeated calls build up attachments.
	 */
	public void setAttachmentNameList(BugFileTable bfile) {
		if(attachmentNameList==null){
			this.attachmentNameList=new ArrayList<BugFileTable>();
		}
		attachmentNameList.add(bfile);
	}
	/**
	 * Replaces the whole attachment list with the given reference and drops anything added
	 * earlier.
	 */
	public void setAttachmentNameList(List<BugFileTable> list) {
		this.attachmentNameList=list;
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}

	public String getUnderSubsystem() {
		return underSubsystem;
	}

	public void setUnderSubsystem(String underSubsystem) {
		this.underSubsystem = underSubsystem;
	}

	public Map<Integer, String> getAttributeMap() {
		return attributeMap;
	}

	/**
	 * Puts one entry and creates a HashMap on first use. A repeated key overwrites, so calls with
	 * (3, "a") then (3, "b") leave {3="b"}. No setter replaces the whole map.
	 */
	public void setAttributeMap(Integer indexKey,String value) {
		if(attributeMap==null){
			this.attributeMap=new HashMap<Integer, String>();
		}
		attributeMap.put(indexKey,value);
	}

	public List<String[]> getAttributeValueList() {
		return attributeValueList;
	}

	/**
	 * Unlike attributeMap, the value list is replaced as a whole and returned as stored.
	 */
	public void setAttributeValueList(List<String[]> attributeValueList) {
		this.attributeValueList = attributeValueList;
	}

	/**
	 * caseName and cycleName are kept next to caseId and cycleId, and nothing here links each
	 * pair.
	 */
	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCycleName() {
		return cycleName;
	}

	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}

}
