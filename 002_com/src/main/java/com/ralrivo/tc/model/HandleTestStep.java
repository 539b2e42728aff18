/*
 * Plain bean for one test step: the owning caseId, a sequence number, the step text, the expected
 * result and a description. The sequence is a primitive int, so an unset step reads as 0 rather
 * than null.
 */
package com.ralrivo.tc.model;

public class HandleTestStep {
	private String caseId;
	private int caseStepsSeq;
	private String caseSteps;
	private String caseExpectedResult;
	private String description;
	
	public String getCaseId() {
		return caseId;
	}
	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}
	public String getCaseSteps() {
		return caseSteps;
	}
	public void setCaseSteps(String caseSteps) {
		this.caseSteps = caseSteps;
	}
	public int getCaseStepsSeq() {
		return caseStepsSeq;
	}
	public void setCaseStepsSeq(int caseStepsSeq) {
		this.caseStepsSeq = caseStepsSeq;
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
}
