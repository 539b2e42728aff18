package com.lormeria.cbod.bean;

import java.io.Serializable;

public class TaskRequirementPlanDto implements Serializable {

	private static final long serialVersionUID = 1L;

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
