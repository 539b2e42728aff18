/*
 * Holds one test run: ids and names, the add time, the start and end of execution, who performed
 * it, a state code, a description, remarks, a cycle-set id and a raw list of cases. The three
 * constructors fill different subsets of the fields. A field that a constructor does not take
 * keeps its default, which is null for every field except the case list. The case list is shared
 * by reference with whoever supplies it or reads it.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class McmRunBaseinfo implements Serializable {
	private String runId;

	private String runProjectId;

	private String planRunName;

	private String runName;

	/**
	 * Date is mutable, and the constructors and setters store the reference they are given.
	 * Changing a passed Date afterwards therefore changes this run's value as well.
	 */
	private Date runAddTime;

	private Date runPerformStarttime;

	private Date runPerformEndtime;

	private String runPerformUname;

	private Integer planState;

	private String runDesc;

	private String runRemarks;

	private Integer planCycleSetId;
	
	/**
	 * Starts as an empty ArrayList, so the no-arg and six-argument constructors leave a non-null
	 * list. The thirteen-argument constructor and setMcmCaseBaseinfos replace it with whatever is
	 * passed, including null. The list is raw, so the element type is not checked.
	 */
	@SuppressWarnings("unchecked")
	private List mcmCaseBaseinfos=new ArrayList();
	
	public Integer getPlanCycleSetId() {
		return planCycleSetId;
	}

	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}
	
    public McmRunBaseinfo() {}
    
    
    /**
     * Sets only the ids, the names, the add time and the state. The perform times, performer,
     * description, remarks and planCycleSetId stay null, and the case list keeps its empty
     * default.
     */
    public McmRunBaseinfo(String runId, String runProjectId, String planRunName, String runName, Date runAddTime, Integer planState) {
        this.runId = runId;
        this.runProjectId = runProjectId;
        this.planRunName = planRunName;
        this.runName = runName;
        this.runAddTime = runAddTime;
        this.planState = planState;
    }

    /**
     * Stores the passed list itself, not a copy, so later changes made through the caller's
     * reference show up in this run.
     */
    public McmRunBaseinfo(String runId, String runProjectId, String planRunName, String runName, Date runAddTime, Date runPerformStarttime, Date runPerformEndtime, String runPerformUname, Integer planState, String runDesc, String runRemarks, Integer planCycleSetId,List mcmCaseBaseinfos) {
        this.runId = runId;
        this.runProjectId = runProjectId;
        this.planRunName = planRunName;
        this.runName = runName;
        this.runAddTime = runAddTime;
        this.runPerformStarttime = runPerformStarttime;
        this.runPerformEndtime = runPerformEndtime;
        this.runPerformUname = runPerformUname;
        this.planState = planState;
        this.runDesc = runDesc;
        this.runRemarks = runRemarks;
        this.planCycleSetId = planCycleSetId;
        this.mcmCaseBaseinfos=mcmCaseBaseinfos;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getRunProjectId() {
        return runProjectId;
    }

    public void setRunProjectId(String runProjectId) {
        this.runProjectId = runProjectId;
    }

    public String getPlanRunName() {
        return planRunName;
    }

    public void setPlanRunName(String planRunName) {
        this.planRunName = planRunName;
    }

    public String getRunName() {
        return runName;
    }

    public void setRunName(String runName) {
        this.runName = runName;
    }

    public Date getRunAddTime() {
        return runAddTime;
    }

    public void setRunAddTime(Date runAddTime) {
        this.runAddTime = runAddTime;
    }

    public Date getRunPerformStarttime() {
        return runPerformStarttime;
    }

    public void setRunPerformStarttime(Date runPerformStarttime) {
        this.runPerformStarttime = runPerformStarttime;
    }

    public Date getRunPerformEndtime() {
        return runPerformEndtime;
    }

    public void setRunPerformEndtime(Date runPerformEndtime) {
        this.runPerformEndtime = runPerformEndtime;
    }

    public String getRunPerformUname() {
        return runPerformUname;
    }

    public void setRunPerformUname(String runPerformUname) {
        this.runPerformUname = runPerformUname;
    }

    public Integer getPlanState() {
        return planState;
    }

    public void setPlanState(Integer planState) {
        this.planState = planState;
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
    
	/**
	 * Returns the stored list directly, so adding to it or removing from it changes this run's
	 * cases.
	 */
	@SuppressWarnings("unchecked")
	public List getMcmCaseBaseinfos() {
		return mcmCaseBaseinfos;
	}

	@SuppressWarnings("unchecked")
	public void setMcmCaseBaseinfos(List mcmCaseBaseinfos) {
		this.mcmCaseBaseinfos = mcmCaseBaseinfos;
	}
}
