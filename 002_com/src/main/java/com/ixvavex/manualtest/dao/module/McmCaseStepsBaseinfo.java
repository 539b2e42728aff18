/*
 * Serializable bean for one step of a test case: its sequence number, step text, expected and
 * actual result, and a description. It links to its case in two ways, as an McmCaseBaseinfo object
 * and as the caseId string. Nothing here keeps the two consistent, so code that sets one must set
 * the other itself.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class McmCaseStepsBaseinfo implements Serializable{
	private Integer stepsId;

	private McmCaseBaseinfo mcmCaseBaseinfo;
	
	/**
	 * This is boxed, so a step without a sequence number reads as null, and sorting by it is left
	 * to callers.
	 */
	private Integer caseStepSeq;

	private String caseSteps;

	private String caseExpectedResult;

	private String description;

	private String caseFactResult;

	private String caseId;
	
	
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
		return this.stepsId;
	}

	public void setStepsId(Integer stepsId) {
		this.stepsId = stepsId;
	}

	public Integer getCaseStepSeq() {
		return this.caseStepSeq;
	}

	public void setCaseStepSeq(Integer caseStepSeq) {
		this.caseStepSeq = caseStepSeq;
	}

	public String getCaseExpectedResult() {
		return this.caseExpectedResult;
	}

	public void setCaseExpectedResult(String caseExpectedResult) {
		this.caseExpectedResult = caseExpectedResult;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCaseFactResult() {
		return this.caseFactResult;
	}

	public void setCaseFactResult(String caseFactResult) {
		this.caseFactResult = caseFactResult;
	}
}
