/*
 * Holds one test case with its ids, names, type and state values and its list of steps, as fields
 * behind getter and setter pairs with no logic of their own.
 */
package com.ralrivo.tc.model;

import java.util.List;

public class HandleTestCase {
	/**
	 * caseid is a String while sourceCaseId is an Integer, so the two ids cannot be compared
	 * without converting one of them.
	 */
	private String caseid;
	private String casename;
	private String caseclazz;
	private Integer casetype;
	private String tablename ;
	/**
	 * casestate is a primitive int that reads 0 until set, while casetype, riq, tabletype and
	 * sourceCaseId are Integer and stay null until set. Unboxing a null one throws
	 * NullPointerException.
	 */
	private int casestate;
	private Integer riq;
	private String groupsetname;
	private String groupcasename;
	private String version;
	private String description;
	private String setname;
	private String planid;
	/**
	 * tabletype has no private modifier, so any class in com.ralrivo.tc.model can read or write it
	 * without the accessors.
	 */
	Integer tabletype;
	/**
	 * handleTestStep is a raw List, so its element type is not checked at compile time and readers
	 * must cast each element.
	 */
	private List handleTestStep;
	private Integer sourceCaseId;
	private String precondition;
	public Integer getSourceCaseId() {
		return sourceCaseId;
	}
	public void setSourceCaseId(Integer sourceCaseId) {
		this.sourceCaseId = sourceCaseId;
	}
	public Integer getTabletype() {
		return tabletype;
	}
	public void setTabletype(Integer tabletype) {
		this.tabletype = tabletype;
	}
	public String getCaseclazz() {
		return caseclazz;
	}
	public void setCaseclazz(String caseclazz) {
		this.caseclazz = caseclazz;
	}
	public String getCasename() {
		return casename;
	}
	public void setCasename(String casename) {
		this.casename = casename;
	}
	public Integer getCasetype() {
		return casetype;
	}
	public void setCasetype(Integer casetype) {
		this.casetype = casetype;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSetname() {
		return setname;
	}
	public void setSetname(String setname) {
		this.setname = setname;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getCasestate() {
		return casestate;
	}
	public void setCasestate(int casestate) {
		this.casestate = casestate;
	}
	public String getGroupsetname() {
		return groupsetname;
	}
	public void setGroupsetname(String groupsetname) {
		this.groupsetname = groupsetname;
	}
	public Integer getRiq() {
		return riq;
	}
	public void setRiq(Integer riq) {
		this.riq = riq;
	}
	public String getCaseid() {
		return caseid;
	}
	public void setCaseid(String caseid) {
		this.caseid = caseid;
	}
	public String getPlanid() {
		return planid;
	}
	public void setPlanid(String planid) {
		this.planid = planid;
	}
	public List getHandleTestStep() {
		return handleTestStep;
	}
	/**
	 * The setter stores the caller's list reference and the getter returns that same reference, so
	 * any change made through one holder is seen by the other.
	 */
	public void setHandleTestStep(List handleTestStep) {
		this.handleTestStep = handleTestStep;
	}
	public String getGroupcasename() {
		return groupcasename;
	}
	public void setGroupcasename(String groupcasename) {
		this.groupcasename = groupcasename;
	}
	public String getPrecondition() {
		return precondition;
	}
	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}
	
}
