/*
 * Serializable bean for one defect record, mostly plain getter and setter pairs over ids,
 * short-coded states, dates and text. The history remarks and the file attachments are lists that
 * can be replaced whole or grown one item at a time through overloaded setters, and both start as
 * null. The large constructor sets the core defect columns; the name fields, description, test
 * case and requirement links and several others are filled only by setters afterwards. workflow is
 * the only field given a starting value other than the Java default.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>Title:Bug列表</p>
 */
public class BugTable implements Serializable {
    private int id;                         //bug的唯一标示主键

    private String version;                 //版本
    private int projectId;                  //项目id
    private int reporterId;                 //报告人id
    private int handlerId;                  //经手人id
    private int duplicateId;                //重复id

	private short priority;                 //优先级
	private short severity;                 //严重程度
	private short reproducibility;          //重现过程
	private short status;                   //状态
	private short resolution;               //结果
	private short projection;               //预测
    private int categoryId;                 //模块id
    private String category;                //所属模块
    private Date dateSubmitted;             //提交日期
    private Date lastUpdated;               //最后更新日期
    private short eta;                      //修复时间
    private int bugTextId;                  //bug text表id
    private String os;                      //操作平台
    private String osBuild;
    private String platform;                //Java版本
    private String fixedInVersion;          //修复版本
    private String build;                   //开发语言
    private int profileId;
    private short viewState;
    private String summary;                 //主题
    private int sponsorshipTotal;           //是否立项
    private byte sticky;
    private String cc_id;                   //抄送ID
    private Date deadline;
    private String alias;
	
	
	private String createName;              //报告人、前台接收创建者名字
	private String confirmName;
	private String fitName;
	private String completeName;            //最终解决人、前台接收处理最终修复者，fixerName
	private String description;				//描述
	/**
	 * Both constructors leave this at 1 because neither assigns it; setWorkflow can still set it
	 * to null.
	 */
	private Integer workflow = 1;           //缺陷流程
	
	/**
	 * Starts as null; the single-item setHistoryList creates it on the first add.
	 */
	private List<BugHistoryRemark> historyList;
	/**
	 * Starts as null; the single-item setAttachmentNameList creates it on the first add.
	 */
	private List<BugFileTable> attachmentNameList;
    private int caseId;                     //testCase id
	private String cycleId;                 //循环id
	/**
	 * An Integer, so unlike the int ids it can be null, which is its value until it is set.
	 */
	private Integer reqId;
	
	
	
	public String getCycleId() {
		return cycleId;
	}
	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}
	
	
	/**
	 * Replaces the whole list, possibly with null; the overload that takes one BugHistoryRemark
	 * appends instead. A bare null argument matches both overloads and does not compile without a
	 * cast.
	 */
	public void setHistoryList(List<BugHistoryRemark> historyList) {
		this.historyList = historyList;
	}

	public BugTable() {
    }
	
	/**
	 * Sets the 28 columns passed in, in this order. version, cc_id, deadline, alias, the four name
	 * fields, description, caseId, reqId and bugnewid stay unset, workflow keeps 1 and both lists
	 * stay null. The first five parameters are int and the next six are short, so a swapped pair
	 * compiles without error.
	 */
	public BugTable(int id, int projectId, int reporterId, int handlerId,int duplicateId,
			short priority, short severity,short reproducibility, short status, short resolution,
			short projection,int categoryId,String category, Date dateSubmitted, Date lastUpdated,
			short eta,int bugTextId,String os,String osBuild,String platform,String fixedInVersion,
			String build,int profileId,short viewState,String summary,int sponsorshipTotal,byte sticky,
			String cycleId) {
		this.id=id;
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
		this.dateSubmitted = dateSubmitted;
		this.lastUpdated = lastUpdated;
		this.eta = eta;
		this.bugTextId=bugTextId;
		this.os=os;
		this.osBuild=osBuild;
		this.platform=platform;
		this.fixedInVersion=fixedInVersion;
		this.build=build;
		this.profileId=profileId;
		this.viewState=viewState;
		this.summary=summary;
		this.sponsorshipTotal=sponsorshipTotal;
		this.sticky=sticky;
		this.cycleId=cycleId;
	}

	public int getId() {
		return id;
	}

	/**
	 * The parameter is named bugid, but it still sets the primary key id.
	 */
	public void setId(int bugid) {
		this.id = bugid;
	}

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getReporterId() {
		return reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public int getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}

	public int getDuplicateId() {
		return duplicateId;
	}

	public void setDuplicateId(int duplicateId) {
		this.duplicateId = duplicateId;
	}
	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public short getSeverity() {
		return severity;
	}

	public void setSeverity(short severity) {
		this.severity = severity;
	}

	public short getReproducibility() {
		return reproducibility;
	}

	public void setReproducibility(short reproducibility) {
		this.reproducibility = reproducibility;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getResolution() {
		return resolution;
	}

	public void setResolution(short resolution) {
		this.resolution = resolution;
	}

	public short getProjection() {
		return projection;
	}

	public void setProjection(short projection) {
		this.projection = projection;
	}

    public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public Date getDateSubmitted() {
		return dateSubmitted;
	}
	/**
	 * Stores the caller's Date object itself, so later changes to that object show up here;
	 * lastUpdated and deadline behave the same way.
	 */
	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public short getEta() {
		return eta;
	}
	public void setEta(short eta) {
		this.eta = eta;
	}

	public int getBugTextId() {
		return bugTextId;
	}

	public void setBugTextId(int bugTextId) {
		this.bugTextId = bugTextId;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsBuild() {
		return osBuild;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	public String getFixedInVersion() {
		return fixedInVersion;
	}

	public void setFixedInVersion(String fixedInVersion) {
		this.fixedInVersion = fixedInVersion;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public int getProfileId() {
		return profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public short getViewState() {
		return viewState;
	}

	public void setViewState(short viewState) {
		this.viewState = viewState;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getSponsorshipTotal() {
		return sponsorshipTotal;
	}

	public void setSponsorshipTotal(int sponsorshipTotal) {
		this.sponsorshipTotal = sponsorshipTotal;
	}

	public byte getSticky() {
		return sticky;
	}

	public void setSticky(byte sticky) {
		this.sticky = sticky;
	}
	public String getCc_id() {
		return cc_id;
	}
	/**
	 * The parameter named id hides the id field, so this copies the argument into cc_id and leaves
	 * the bug id unchanged.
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
    public int getCaseId() {
		return caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	/**
	 * Declared after its accessors, which Java allows. No constructor sets it, so it reads 0 until
	 * setBugnewid is called.
	 */
	private int bugnewid;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Returns the internal list itself, or null if nothing was set or added; adding to the
	 * returned list changes this bean.
	 */
	public List<BugHistoryRemark> getHistoryList() {
		return historyList;
	}

	/**
	 * Creates the list on first use. Example: after two calls on a fresh bean, getHistoryList()
	 * holds those two entries in call order.
	 */
	public void setHistoryList(BugHistoryRemark history) {
		if(historyList==null)
		historyList = new ArrayList<BugHistoryRemark>();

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
	 * Creates the list on first use and appends, so repeated calls keep every file in call order.
	 * Like setHistoryList, a bare null argument does not compile without a cast.
	 */
	public void setAttachmentNameList(BugFileTable bfile) {
		if(attachmentNameList==null){
			attachmentNameList=new ArrayList<BugFileTable>();
		}
	    attachmentNameList.add(bfile);
	}
	/**
	 * Replaces the list and drops any entries added one at a time. Passing null resets it, so the
	 * next single add starts a new list.
	 */
	public void setAttachmentNameList(List<BugFileTable> list) {
		attachmentNameList=list;
	}
	public Integer getReqId() {
		return reqId;
	}
	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}
	
	
}
