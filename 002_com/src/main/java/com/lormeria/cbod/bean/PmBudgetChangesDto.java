/*
 * Mutable record of one budget change whose snake_case fields keep the same spelling in their
 * accessors, as in getChange_date and setEps_id. Every field is a string except change_number, and
 * no setter checks or converts its input.
 */
package com.lormeria.cbod.bean;

public class PmBudgetChangesDto {

	private String id;
	/**
	 * The date is held as text; this class enforces no format and accepts null or empty strings.
	 */
	private String change_date;
	/**
	 * The amount is a String rather than a number, so a caller must parse it before doing any
	 * arithmetic.
	 */
	private String change_amount;
	private String responsible;
	private String status;
	private String reason;
	/**
	 * The only primitive field here, so it reads 0 until set, while every other field reads null.
	 */
	private int change_number;
	private String eps_id;
	private String tenant_id;
	/**
	 * Held as a string; this class does not restrict which values it may take.
	 */
	private String is_plan;
	private String original_id;
	private String wbs_id;

	public PmBudgetChangesDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChange_date() {
		return change_date;
	}

	public void setChange_date(String change_date) {
		this.change_date = change_date;
	}

	public String getChange_amount() {
		return change_amount;
	}

	public void setChange_amount(String change_amount) {
		this.change_amount = change_amount;
	}

	public String getResponsible() {
		return responsible;
	}

	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getChange_number() {
		return change_number;
	}

	public void setChange_number(int change_number) {
		this.change_number = change_number;
	}

	public String getEps_id() {
		return eps_id;
	}

	public void setEps_id(String eps_id) {
		this.eps_id = eps_id;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public String getIs_plan() {
		return is_plan;
	}

	public void setIs_plan(String is_plan) {
		this.is_plan = is_plan;
	}

	public String getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}

	public String getWbs_id() {
		return wbs_id;
	}

	public void setWbs_id(String wbs_id) {
		this.wbs_id = wbs_id;
	}
}
