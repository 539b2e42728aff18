/*
 * Plain mutable bean with only the implicit default constructor, holding Integer keys and string
 * labels for one record. Each getter and setter reads or writes its field directly, with no
 * checks.
 */
package com.ixvavex.manualtest.dao.module;

public class ReqScene {
	/**
	 * All Integer fields start null and stay null until their setters run, so code that unboxes
	 * these values to int must check for null first.
	 */
	private Integer pkId;
	private String name;
	private Integer reqId;
	private Integer sceneSetId;
	private String caseName;
	private Integer fkComId;
	private String caseRole;
	private String description;

	public Integer getPkId() {
		return pkId;
	}
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getReqId() {
		return reqId;
	}
	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}
	public Integer getSceneSetId() {
		return sceneSetId;
	}
	public void setSceneSetId(Integer sceneSetId) {
		this.sceneSetId = sceneSetId;
	}
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public Integer getFkComId() {
		return fkComId;
	}
	public void setFkComId(Integer fkComId) {
		this.fkComId = fkComId;
	}
	public String getCaseRole() {
		return caseRole;
	}
	public void setCaseRole(String caseRole) {
		this.caseRole = caseRole;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}
