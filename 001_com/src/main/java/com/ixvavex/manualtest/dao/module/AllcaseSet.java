/*
 * Flat holder for one case-set row: the case's name, class, type, role, data and table, plus set
 * name, version, state and flag. It has no behaviour beyond accessors, and every field is a
 * nullable reference type, so an unset value reads as null rather than 0.
 */
package com.ixvavex.manualtest.dao.module;

public class AllcaseSet {
	private String caseName;
	private String clazz;
	private Integer caseType;
	private String caseRole;
	private String caseData;
	private String tableName;
	/**
	 * Boxed Integer here, whereas Allcase keeps its matching value as a primitive int named
	 * wl_action.
	 */
	private Integer wlAction;
	private String wlCase;
	/**
	 * Capitalised field name; setVersion assigns it without this because the parameter is spelled
	 * in lower case and does not shadow it.
	 */
	private String Version;
	/**
	 * Spelled descrption, and its accessors use the same spelling, so any mapping by bean property
	 * name must use it too.
	 */
	private String descrption;
	private Integer caseState;
	private String setName;
	private Integer flag;
	private Integer fkComId;

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public Integer getCaseType() {
		return caseType;
	}

	public void setCaseType(Integer caseType) {
		this.caseType = caseType;
	}

	public String getCaseRole() {
		return caseRole;
	}

	public void setCaseRole(String caseRole) {
		this.caseRole = caseRole;
	}

	public String getCaseData() {
		return caseData;
	}

	public void setCaseData(String caseData) {
		this.caseData = caseData;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Integer getWlAction() {
		return wlAction;
	}

	public void setWlAction(Integer wlAction) {
		this.wlAction = wlAction;
	}

	public String getWlCase() {
		return wlCase;
	}

	public void setWlCase(String wlCase) {
		this.wlCase = wlCase;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	public Integer getCaseState() {
		return caseState;
	}

	public void setCaseState(Integer caseState) {
		this.caseState = caseState;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public Integer getFkComId() {
		return fkComId;
	}

	public void setFkComId(Integer fkComId) {
		this.fkComId = fkComId;
	}

}
