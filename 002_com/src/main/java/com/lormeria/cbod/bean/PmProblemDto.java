/*
 * Mutable problem record that mixes int and String identifiers: project_id, id, risk_id,
 * submitterId and handlerId are ints, while task_id is a String. The int fields read 0 until set
 * and the strings read null. Dates are kept as text, and nothing here keeps related fields, such
 * as a submitter's id and name, consistent.
 */
package com.lormeria.cbod.bean;

public class PmProblemDto {

	private String title;
	private String detail;
	private String precautions;
	/**
	 * An int with no range enforced; any value, negative ones included, is stored.
	 */
	private int level;
	private int submitterId;
	/**
	 * Held as a string with no format check.
	 */
	private String submitDate;
	private int project_id;
	private int id;
	/**
	 * A plain int; this class defines no allowed states and performs no transitions.
	 */
	private int state;
	private int risk_id;
	/**
	 * A numeric flag held as int rather than boolean, so values other than 0 and 1 are accepted.
	 */
	private int isProcess;
	/**
	 * Set separately from submitterId, so the name and the id can disagree unless the caller sets
	 * both.
	 */
	private String submitter;
	private int handlerId;
	/**
	 * Text, like submitDate; the two dates are not compared or ordered here.
	 */
	private String handleDate;
	private String taskName;
	/**
	 * A String, unlike the int project_id and risk_id, so the two kinds of id cannot be compared
	 * without conversion.
	 */
	private String task_id;

	public PmProblemDto() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPrecautions() {
		return precautions;
	}

	public void setPrecautions(String precautions) {
		this.precautions = precautions;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getSubmitterId() {
		return submitterId;
	}

	public void setSubmitterId(int submitterId) {
		this.submitterId = submitterId;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getRisk_id() {
		return risk_id;
	}

	public void setRisk_id(int risk_id) {
		this.risk_id = risk_id;
	}

	public int getIsProcess() {
		return isProcess;
	}

	public void setIsProcess(int isProcess) {
		this.isProcess = isProcess;
	}

	public String getSubmitter() {
		return submitter;
	}

	public void setSubmitter(String submitter) {
		this.submitter = submitter;
	}

	public int getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}

	public String getHandleDate() {
		return handleDate;
	}

	public void setHandleDate(String handleDate) {
		this.handleDate = handleDate;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
}
