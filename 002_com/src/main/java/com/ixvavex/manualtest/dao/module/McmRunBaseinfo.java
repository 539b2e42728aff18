/*
 * Serializable data holder for one run record: string ids and names, three Date timestamps, a
 * performer name, an Integer state, an Integer cycle-set id, free-text description and remarks,
 * and a raw List of case objects. Nothing here validates or derives values. Constructors and
 * setters store the given references directly, and getters return those same references, so a
 * caller that changes a returned Date or List changes this object's state. The case list's default
 * object comes from the flex.messaging.io ArrayList import, not from java.util.
 */
package com.ixvavex.manualtest.dao.module;

import flex.messaging.io.ArrayList;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <p>Title: MCM用例执行集对象 </p>
 */ 
public class McmRunBaseinfo implements Serializable {

	// Fields    
	private String runId;
	private String runProjectId;
	private String planRunName;
	private String runName;
	private Date runAddTime;
	private Date runPerformStarttime;
	private Date runPerformEndtime;
	private String runPerformUname;
	/**
	 * Integer rather than int, so it can be null, and it stays null after the default constructor
	 * until setPlanState is called.
	 */
	private Integer planState;
	private String runDesc;
	private String runRemarks;
	private Integer planCycleSetId;
	/**
	 * Starts as an empty list, so getMcmCaseBaseinfos on an object built by either the default or
	 * the minimal constructor returns an empty list rather than null.
	 */
	private List mcmCaseBaseinfos = new ArrayList();

	// Constructors

	/** default constructor */
	public McmRunBaseinfo() {
	}

	/** minimal constructor */
	public McmRunBaseinfo(String runId, String runProjectId,
			String planRunName, String runName, Date runAddTime,
			Integer planState) {		
		// Only these six fields are assigned. The performer, start and end times, description,
		// remarks and cycle-set id stay null, and the case list keeps its empty initial value.
		this.runId = runId;
		this.runProjectId = runProjectId;
		this.planRunName = planRunName;
		this.runName = runName;
		this.runAddTime = runAddTime;
		this.planState = planState;

	}

	/** full constructor */
	public McmRunBaseinfo(String runId, String runProjectId,
			String planRunName, String runName, Date runAddTime,
			Date runPerformStarttime, Date runPerformEndtime,
			String runPerformUname, Integer planState, String runDesc,
			String runRemarks, Integer planCycleSetId, List mcmCaseBaseinfos) {

		// Every field is assigned here, including the case list. The caller's list replaces the
		// empty default, so passing null leaves getMcmCaseBaseinfos returning null.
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
		this.mcmCaseBaseinfos = mcmCaseBaseinfos;
	}

	// Property accessors

	public Integer getPlanCycleSetId() {
		return this.planCycleSetId;
	}

	/**
	 * Takes an Integer, so null is accepted and stored as is.
	 */
	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}

	public String getRunId() {
		return this.runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public String getRunProjectId() {
		return this.runProjectId;
	}

	public void setRunProjectId(String runProjectId) {
		this.runProjectId = runProjectId;
	}

	public String getPlanRunName() {
		return this.planRunName;
	}

	public void setPlanRunName(String planRunName) {
		this.planRunName = planRunName;
	}

	public String getRunName() {
		return this.runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public Date getRunAddTime() {
		return this.runAddTime;
	}

	public void setRunAddTime(Date runAddTime) {
		this.runAddTime = runAddTime;
	}

	public Date getRunPerformStarttime() {
		return this.runPerformStarttime;
	}

	public void setRunPerformStarttime(Date runPerformStarttime) {
		this.runPerformStarttime = runPerformStarttime;
	}

	public Date getRunPerformEndtime() {
		return this.runPerformEndtime;
	}

	public void setRunPerformEndtime(Date runPerformEndtime) {
		this.runPerformEndtime = runPerformEndtime;
	}

	public String getRunPerformUname() {
		return this.runPerformUname;
	}

	public void setRunPerformUname(String runPerformUname) {
		this.runPerformUname = runPerformUname;
	}

	public Integer getPlanState() {
		return this.planState;
	}

	public void setPlanState(Integer planState) {
		this.planState = planState;
	}

	public String getRunDesc() {
		return this.runDesc;
	}

	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	public String getRunRemarks() {
		return this.runRemarks;
	}

	public void setRunRemarks(String runRemarks) {
		this.runRemarks = runRemarks;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this object's contents.
	 */
	public List getMcmCaseBaseinfos() {
		return this.mcmCaseBaseinfos;
	}

	/**
	 * Replaces the whole list reference, so the previous list, including its initial empty list,
	 * is no longer held, and null is accepted.
	 */
	public void setMcmCaseBaseinfos(List mcmCaseBaseinfos) {
		this.mcmCaseBaseinfos = mcmCaseBaseinfos;
	}
}
