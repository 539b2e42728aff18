/*
 * Pairs a string id with an int reqId, which reads 0 until set; the accessors only store and
 * return values.
 */
package com.lormeria.cbod.bean;

public class TaskRequirementPlanDto {

	private String id;
	private int reqId;

	public TaskRequirementPlanDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getReqId() {
		return reqId;
	}

	public void setReqId(int reqId) {
		this.reqId = reqId;
	}
}
