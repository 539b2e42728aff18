/*
 * Holds one step of a test case: the step text, its order number, the expected and actual result,
 * a precondition, a description and the case it belongs to. The copy constructor of
 * McmCaseLogStepsBaseinfo reads five of these fields to build a logged step.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class McmCaseStepsBaseinfo implements Serializable {
	private Integer stepsId;
	private String caseSteps;
	/**
	 * The owning case is kept both as this object reference and as the caseId string. Nothing here
	 * keeps the two in step, so setting one does not update the other.
	 */
	private McmCaseBaseinfo mcmCaseBaseinfo;
	private Integer caseStepSeq;
	private String caseExpectedResult;
	private String description;
	private String caseFactResult;
	private String caseId;
	/**
	 * This field is not copied into McmCaseLogStepsBaseinfo, which has no precondition field.
	 */
	private String precondition;

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public McmCaseBaseinfo getMcmCaseBaseinfo() {
		return mcmCaseBaseinfo;
	}

	public void setMcmCaseBaseinfo(McmCaseBaseinfo mcmCaseBaseinfo) {
		this.mcmCaseBaseinfo = mcmCaseBaseinfo;
	}

	public String getCaseSteps() {
		return caseSteps;
	}

	public void setCaseSteps(String caseSteps) {
		this.caseSteps = caseSteps;
	}

	public Integer getStepsId() {
		return stepsId;
	}

	public void setStepsId(Integer stepsId) {
		this.stepsId = stepsId;
	}

	public Integer getCaseStepSeq() {
		return caseStepSeq;
	}

	public void setCaseStepSeq(Integer caseStepSeq) {
		this.caseStepSeq = caseStepSeq;
	}

	public String getCaseExpectedResult() {
		return caseExpectedResult;
	}

	public void setCaseExpectedResult(String caseExpectedResult) {
		this.caseExpectedResult = caseExpectedResult;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCaseFactResult() {
		return caseFactResult;
	}

	public void setCaseFactResult(String caseFactResult) {
		this.caseFactResult = caseFactResult;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public String getPrecondition() {
		return precondition;
	}
	
}
