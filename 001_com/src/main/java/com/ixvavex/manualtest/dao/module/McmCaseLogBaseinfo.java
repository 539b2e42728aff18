/*
 * Keeps a backup record of a test case run: the logged case name, state, run id, version, group,
 * case and backup start and end times, submit flag, the name of the table it was saved to and the
 * user, along with a run name, run case id and name, requirement name, device and execution
 * address details, reason and precondition text. Fields are declared in several places across the
 * file, some after the accessors that use them, which Java allows because fields belong to the
 * whole class. The two constructors differ only in whether the backup start and end times are set;
 * everything else is filled through setters.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 测试用例备份表：保存用例信息
 */
public class McmCaseLogBaseinfo implements Serializable {

  
    /**用例主键ID*/
    private Integer logId;

    /**用例名称*/
    private String logCaseName;

    /**执行状态*/
    private Integer logState;

    /**运行表主键ID*/
    private Integer logRunBaseinfoId;

    /**运行版本*/
    private String logCaseVersion;

    /**用例所属场景*/
    private String logCaseGroupName;

    /**用例开始执行时间*/
    private Date logCaseStarttime;

    /**用例结束执行时间*/
    private Date logCaseEndtime;

    /**备份开始执行时间*/
    private Date logStarttime;

    /**备份用例结束执行时间*/
    private Date logEndtime;

    /**用例是否提交过 0-未提交 1-提交*/
    private Integer logSubmitState;

    /**用例保存表名*/
    private String tableName;

    /**用例执行人*/
    private String logUserName;
    
    /**
     * Run identifier as a String, separate from the Integer logRunBaseinfoId; neither constructor
     * sets it.
     */
    private String runid;
    /*用例id*/
    private String logCaseId;
    
    /*用例描述*/
    private String caseDesc;
    
    /**错误描述*/
    private String caseErrorDesc;
    
    /**用例来源id **/
    private Integer logSourceId;
    

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	/**
	 * runCaseId holds a String labelled as a test set name in its field comment; the accessors
	 * store and return it unchanged.
	 */
	public String getRunCaseId() {
		return runCaseId;
	}

	public void setRunCaseId(String runCaseId) {
		this.runCaseId = runCaseId;
	}

	public String getRunCaseName() {
		return runCaseName;
	}

	public void setRunCaseName(String runCaseName) {
		this.runCaseName = runCaseName;
	}

	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}
    
    
	/**
	 * reqid is a primitive int and defaults to 0, distinct from the Integer reqId field below,
	 * which defaults to null; getReqid and getReqId read different fields, so check which one a
	 * caller expects.
	 */
	public int getReqid() {
		return reqid;
	}

	public void setReqid(int reqid) {
		this.reqid = reqid;
	}

	/**测试执行名*/
    private String runName;
    
    /**测试集名称*/
    private String runCaseId;
    
    /**测试用例名称*/
    private String runCaseName;
    
    /**需求名称*/
    private String reqName;
    
    /**
     * Holds 0 when never set, so 0 cannot be told apart from a missing requirement through this
     * field.
     */
    private int reqid;
    
    
    /**
     * Integer, so null when never set; neither constructor fills it.
     */
    public Integer getLogSourceId() {
		return logSourceId;
	}

	public void setLogSourceId(Integer logSourceId) {
		this.logSourceId = logSourceId;
	}
	
	/** 备注*/
    private String setName;
    
    public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}
	
	/**
	 * Filled only through setCaseReason; neither constructor sets it.
	 */
	private String caseReason;
	
	public String getCaseReason() {
		return caseReason;
	}

	public void setCaseReason(String caseReason) {
		this.caseReason = caseReason;
	}

	private Integer sceneId;
	
	/**
	 * Integer counterpart of reqid; null until setReqId is called.
	 */
	private Integer reqId;  // 需求ID
	
	private String name;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public String getCaseErrorDesc() {
		return caseErrorDesc;
	}

	public void setCaseErrorDesc(String caseErrorDesc) {
		this.caseErrorDesc = caseErrorDesc;
	}

	public String getLogCaseId() {
		return logCaseId;
	}

	public void setLogCaseId(String logCaseId) {
		this.logCaseId = logCaseId;
	}
	/**
	 * These four device and connection strings are set only through setters and stay null
	 * otherwise.
	 */
	private String comName;
	
	private String port;
	private String device;
	/**
	 * The underscore carries into the accessor names getExec_ip and setExec_ip.
	 */
	private String exec_ip;

	
	public String getExec_ip() {
		return exec_ip;
	}

	public void setExec_ip(String exec_ip) {
		this.exec_ip = exec_ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}



	// Constructors

	/** default constructor */
	public McmCaseLogBaseinfo() {
	}

	/** minimal constructor */
	public McmCaseLogBaseinfo(Integer logId, String logCaseName, Integer logState,
			Integer logRunBaseinfoId, String logCaseVersion, String logCaseGroupName, Date logCaseStarttime, 
			Date logCaseEndtime, Integer logSubmitState, String tableName,String logUserName) {
		// Minimal form: sets eleven fields and leaves logStarttime and logEndtime null, along with
		// every field not named in the parameters.
		this.logId = logId;
		this.logCaseName = logCaseName;
		this.logState = logState;
		this.logRunBaseinfoId = logRunBaseinfoId;
		this.logCaseVersion = logCaseVersion;
		this.logCaseGroupName = logCaseGroupName;
		this.logCaseStarttime = logCaseStarttime;
		this.logCaseEndtime = logCaseEndtime;
		this.logSubmitState = logSubmitState;
		this.tableName = tableName;
		this.logUserName = logUserName;
	}  
	
	/** full constructor */
	public McmCaseLogBaseinfo(Integer logId, String logCaseName, Integer logState,
			Integer logRunBaseinfoId, String logCaseVersion, String logCaseGroupName, Date logCaseStarttime, 
			Date logCaseEndtime, Date logStarttime, Date logEndtime,
			Integer logSubmitState, String tableName,String logUserName) {
		// Same assignments as the minimal constructor plus logStarttime and logEndtime, thirteen
		// fields in all.
		this.logId = logId;
		this.logCaseName = logCaseName;
		this.logState = logState;
		this.logRunBaseinfoId = logRunBaseinfoId;
		this.logCaseVersion = logCaseVersion;
		this.logCaseGroupName = logCaseGroupName;
		this.logCaseStarttime = logCaseStarttime;
		this.logCaseEndtime = logCaseEndtime;
		this.logStarttime = logStarttime;
		this.logEndtime = logEndtime;
		this.logSubmitState = logSubmitState;
		this.tableName = tableName;
		this.logUserName = logUserName;
	}

	// Property accessors

	public String getLogCaseName() {
		return this.logCaseName;
	}
	
	public void setLogCaseName(String logCaseName) {
		this.logCaseName = logCaseName;
	}

	public Integer getLogState() {
		return this.logState;
	}
	
	public void setLogState(Integer logState) {
		this.logState = logState;
	}
	
	public Integer getLogRunBaseinfoId() {
		return this.logRunBaseinfoId;
	}

	public void setLogRunBaseinfoId(Integer logRunBaseinfoId) {
		this.logRunBaseinfoId = logRunBaseinfoId;
	}

	public String getLogCaseVersion() {
		return this.logCaseVersion;
	}
	
	public void setLogCaseVersion(String logCaseVersion) {
		this.logCaseVersion = logCaseVersion;
	}

	public String getLogCaseGroupName() {
		return this.logCaseGroupName;
	}
	
	public void setLogCaseGroupName(String logCaseGroupName) {
		this.logCaseGroupName = logCaseGroupName;
	}

	public Date getLogCaseStarttime() {
		return this.logCaseStarttime;
	}
	
	public void setLogCaseStarttime(Date logCaseStarttime) {
		this.logCaseStarttime = logCaseStarttime;
	}

	public Date getLogCaseEndtime() {
		return this.logCaseEndtime;
	}
	
	public void setLogCaseEndtime(Date logCaseEndtime) {
		this.logCaseEndtime = logCaseEndtime;
	}

	public Date getLogStarttime() {
		return this.logStarttime;
	}
	
	public void setLogStarttime(Date logStarttime) {
		this.logStarttime = logStarttime;
	}

	public Date getLogEndtime() {
		return this.logEndtime;
	}
	
	public void setLogEndtime(Date logEndtime) {
		this.logEndtime = logEndtime;
	}

	/**
	 * logSubmitState uses 0 for not submitted and 1 for submitted, per the field's comment; other
	 * values are not rejected.
	 */
	public Integer getLogSubmitState() {
		return this.logSubmitState;
	}
	
	public void setLogSubmitState(Integer logSubmitState) {
		this.logSubmitState = logSubmitState;
	}

	public Integer getLogId() {
		return this.logId;
	}
	
	public void setLogId(Integer logId) {
		this.logId = logId;
	}

	public String getLogUserName() {
		return this.logUserName;
	}
	
	public void setLogUserName(String logUserName) {
		this.logUserName = logUserName;
	}

	public String getTableName() {
		return this.tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Returns the String runid, not logRunBaseinfoId.
	 */
	public String getRunid() {
		return runid;
	}

	public void setRunid(String runid) {
		this.runid = runid;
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

	public String getCasePrecondition() {
		return casePrecondition;
	}

	public void setCasePrecondition(String casePrecondition) {
		this.casePrecondition = casePrecondition;
	}

	/**
	 * Declared after its accessors; starts null and is set only through setCasePrecondition.
	 */
	private String casePrecondition;

	
	
   
}
