/*
 * Holds one manual test case as a plain mutable bean. It carries step, expected result,
 * description and precondition text, designer and auditor strings with java.sql.Date stamps, and
 * per-column flags in manualFlag. Callers fill it field by field through setters. Nothing is
 * validated, so strings and dates stay null and ints stay zero until set.
 */
package com.ixvavex.testcenter.FormBean;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class ManualCase {

	private String step;
	private String expectedResult;
	private String description;
	private int sequence;
	private String tableName;
	private Date createdDate;
	private String designer;
	private String auditor;
	private Date auditedDate;
	private String precondition;
	/**
	 * Keyed by column index, and each value is a three-element array in the order flag, value,
	 * message. It is created eagerly and has no setter, so it is never null.
	 */
	private Map<Integer,String[]> manualFlag = new HashMap<Integer,String[]>();
	private int type;
	private int cycleCaseId;

	public ManualCase() {
	}

	/**
	 * Builds a fresh array for the column on each call, and a second call for the same column
	 * replaces the earlier entry. For example, two calls with column 3 leave one entry under key
	 * 3, holding the second call's strings.
	 */
	public void setManualFlag(int column, String flag, String value, String message) {
		manualFlag.put(column, new String[] { flag, value, message });
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getExpectedResult() {
		return expectedResult;
	}

	public void setExpectedResult(String expectedResult) {
		this.expectedResult = expectedResult;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = designer;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public Date getAuditedDate() {
		return auditedDate;
	}

	public void setAuditedDate(Date auditedDate) {
		this.auditedDate = auditedDate;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	/**
	 * Returns the live map, not a copy, so anything a caller puts or removes changes this case
	 * directly.
	 */
	public Map<Integer,String[]> getManualFlag() {
		return manualFlag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCycleCaseId() {
		return cycleCaseId;
	}

	public void setCycleCaseId(int cycleCaseId) {
		this.cycleCaseId = cycleCaseId;
	}
}
