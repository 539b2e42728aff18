/*
 * Holds the result record of one run: the plan and run names, a state code, the owner, the start
 * and end times, counts of passed, failed and not-executed cases, the project id, a description,
 * remarks and a cycle-set id. The two constructors differ only in whether they take the start and
 * end times. Neither constructor sets planCycleSetId, which can only be filled through its setter.
 * Any field that is not passed stays null.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

public class McmRunLogBaseinfo implements Serializable {
	/**
	 * A fixed stream version id: serialized instances stay readable as long as this value is
	 * unchanged. Altering it makes Java deserialization of older streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1348389289472523207L;

	private Integer runLogId;

	private String runPlanName;
	
	private String runName;
	
	/**
	 * The state code is stored as given; no values are defined or checked in this class.
	 */
	private Integer runLogState;
	
	private String runOwnerUname;
	
	private Date runStarttime;
	
	private Date runEndtime;

	/**
	 * The success, fail and not-executed counts are three independent Integers, and each is null
	 * until set. Nothing here checks that they add up to any total or that they are non-negative.
	 */
	private Integer runSuccessNum;
	
	private Integer runFailNum;
	
	private Integer runNotexecNum;
	
    /**
     * This is an Integer here, whereas McmRunBaseinfo keeps its project id as a String, so moving
     * a value between the two needs a conversion.
     */
    private Integer projectId;
    
    private String runDesc;
    
    private String runRemarks;
    private Integer planCycleSetId;
    
	public Integer getPlanCycleSetId() {
		return planCycleSetId;
	}

	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}
	
    public McmRunLogBaseinfo() {}

    /**
     * Works like the thirteen-argument constructor but without the times: runStarttime, runEndtime
     * and planCycleSetId stay null.
     */
    public McmRunLogBaseinfo(Integer runLogId, String runPlanName, String runName, Integer runLogState, String runOwnerUname, Integer runSuccessNum, Integer runFailNum, Integer runNotexecNum, Integer projectId, String runDesc, String runRemarks) {
        this.runLogId = runLogId;
        this.runPlanName = runPlanName;
        this.runName = runName;
        this.runLogState = runLogState;
        this.runOwnerUname = runOwnerUname;
        this.runSuccessNum = runSuccessNum;
        this.runFailNum = runFailNum;
        this.runNotexecNum = runNotexecNum;
        this.projectId = projectId;
        this.runDesc = runDesc;
        this.runRemarks = runRemarks;
    }

    /**
     * Takes every field except planCycleSetId. The Date arguments are stored by reference, so a
     * caller that changes them later also changes this record.
     */
    public McmRunLogBaseinfo(Integer runLogId, String runPlanName, String runName, Integer runLogState, String runOwnerUname, Date runStarttime, Date runEndtime, Integer runSuccessNum, Integer runFailNum, Integer runNotexecNum, Integer projectId, String runDesc, String runRemarks) {
        this.runLogId = runLogId;
        this.runPlanName = runPlanName;
        this.runName = runName;
        this.runLogState = runLogState;
        this.runOwnerUname = runOwnerUname;
        this.runStarttime = runStarttime;
        this.runEndtime = runEndtime;
        this.runSuccessNum = runSuccessNum;
        this.runFailNum = runFailNum;
        this.runNotexecNum = runNotexecNum;
        this.projectId = projectId;
        this.runDesc = runDesc;
        this.runRemarks = runRemarks;
    }

    public String getRunPlanName() {
        return runPlanName;
    }

    public void setRunPlanName(String runPlanName) {
        this.runPlanName = runPlanName;
    }

    public String getRunName() {
        return runName;
    }

    public void setRunName(String runName) {
        this.runName = runName;
    }

    public Integer getRunLogState() {
        return runLogState;
    }

    public void setRunLogState(Integer runLogState) {
        this.runLogState = runLogState;
    }

    public String getRunOwnerUname() {
        return runOwnerUname;
    }

    public void setRunOwnerUname(String runOwnerUname) {
        this.runOwnerUname = runOwnerUname;
    }

    public Date getRunStarttime() {
        return runStarttime;
    }

    public void setRunStarttime(Date runStarttime) {
        this.runStarttime = runStarttime;
    }

    public Date getRunEndtime() {
        return runEndtime;
    }

    public void setRunEndtime(Date runEndtime) {
        this.runEndtime = runEndtime;
    }

    public Integer getRunSuccessNum() {
        return runSuccessNum;
    }

    public void setRunSuccessNum(Integer runSuccessNum) {
        this.runSuccessNum = runSuccessNum;
    }

    public Integer getRunFailNum() {
        return runFailNum;
    }

    public void setRunFailNum(Integer runFailNum) {
        this.runFailNum = runFailNum;
    }

    public Integer getRunNotexecNum() {
        return runNotexecNum;
    }

    public void setRunNotexecNum(Integer runNotexecNum) {
        this.runNotexecNum = runNotexecNum;
    }

	public Integer getRunLogId() {
		return runLogId;
	}

	public void setRunLogId(Integer runLogId) {
		this.runLogId = runLogId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getRunDesc() {
		return runDesc;
	}

	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	public String getRunRemarks() {
		return runRemarks;
	}

	public void setRunRemarks(String runRemarks) {
		this.runRemarks = runRemarks;
	}
}
