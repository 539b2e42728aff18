/*
 * Holds one step of a test case in its logged form: the step text, its order number, the expected
 * and actual result, plus a case id and a description. An instance is either filled through its
 * setters or built from a McmCaseStepsBaseinfo, whose step fields it copies.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class McmCaseLogStepsBaseinfo implements Serializable {
    private Integer stepsId;

    private String caseSteps;

    private Integer caseStepSeq;

    private String caseExpectedResult;
    
	private String caseId;
	
	private String description;
	
	private String caseFactResult;
	
	public McmCaseLogStepsBaseinfo(){
		
	}
	
	
	
	/**
	 * Copies stepsId, caseSteps, caseStepSeq, caseExpectedResult and caseFactResult from the
	 * source step. caseId and description stay null, and the source's precondition and
	 * McmCaseBaseinfo link are not carried over. A null argument throws NullPointerException at
	 * the first getter call.
	 */
	public McmCaseLogStepsBaseinfo(McmCaseStepsBaseinfo mcmCaseStepsBaseinfo) {
		this.stepsId = mcmCaseStepsBaseinfo.getStepsId();
		this.caseSteps = mcmCaseStepsBaseinfo.getCaseSteps();
		this.caseStepSeq = mcmCaseStepsBaseinfo.getCaseStepSeq();
		this.caseExpectedResult = mcmCaseStepsBaseinfo.getCaseExpectedResult();
		this.caseFactResult = mcmCaseStepsBaseinfo.getCaseFactResult();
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
	
	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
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

}
