/*
 * Plain bean for a test case, without Serializable, that carries ids, names, table, version, plan,
 * owner and precondition text along with its steps. The steps live in an untyped List, so nothing
 * here checks what kind of element it holds; the same package defines HandleTestStep with matching
 * step fields. Most fields are boxed or String and start as null, while casestate is a primitive
 * that starts at 0.
 */
package com.ralrivo.tc.model;

import java.util.List;

public class HandleTestCase {
	private String caseid;
	private String casename;
	private String caseclazz;
	private Integer casetype;
	private String tablename;
	/**
	 * This is a primitive, unlike casetype, so an unset state reads as 0 rather than null.
	 */
	private int casestate;
	/**
	 * This is boxed, so it stays null until setRiq is called.
	 */
	private Integer riq;
	private String groupsetname;
	private String groupcasename;
	private String version;
	private String description;
	private String setname;
	private String planid;
	
	/**
	 * This is declared without private, so classes in this package can read or write it directly,
	 * bypassing the accessors.
	 */
	Integer tabletype;
	
	/**
	 * This is null until setHandleTestStep is called, and the list is stored as given, not copied.
	 */
	private List handleTestStep;
	//用例复制的来源caseid
	private Integer sourceCaseId;
	
	private String caseusername;
	/**
	 * @return the caseusername
	 */
	public String getCaseusername() {
		return caseusername;
	}

	/**
	 * @param caseusername the caseusername to set
	 */
	public void setCaseusername(String caseusername) {
		this.caseusername = caseusername;
	}

	/**
	 * @return the sourceCaseId
	 */
	public Integer getSourceCaseId() {
		return sourceCaseId;
	}

	/**
	 * @param sourceCaseId the sourceCaseId to set
	 */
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

	/**
	 * This returns the stored list itself, raw-typed, so callers cast each element and see any
	 * later changes made to it.
	 */
	public List getHandleTestStep() {
		return handleTestStep;
	}

	public void setHandleTestStep(List handleTestStep) {
		this.handleTestStep = handleTestStep;
	}

	public String getGroupcasename() {
		return groupcasename;
	}

	public void setGroupcasename(String groupcasename) {
		this.groupcasename = groupcasename;
	}


	private String precondition;
	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

}
