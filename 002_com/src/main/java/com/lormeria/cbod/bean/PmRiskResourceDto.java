/*
 * Links a resource to a risk through string ids and carries the amounts as BigDecimal. Every
 * field, numbers included, is null until set.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;

public class PmRiskResourceDto {

	private String id;
	private String resource_id;
	private String risk_id;
	/**
	 * BigDecimal rather than a primitive, so it reads null until set; arithmetic on it must handle
	 * null first.
	 */
	private BigDecimal riskUseNum;
	private BigDecimal price;
	private String resourceType;
	/**
	 * Held at whatever scale the caller supplies; no range, such as 0 to 1, is enforced.
	 */
	private BigDecimal probability;
	/**
	 * Like the other BigDecimal fields, it is stored as passed, with no rounding and no null
	 * check.
	 */
	private BigDecimal workHour;
	private String status;

	public PmRiskResourceDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public String getRisk_id() {
		return risk_id;
	}

	public void setRisk_id(String risk_id) {
		this.risk_id = risk_id;
	}

	public BigDecimal getRiskUseNum() {
		return riskUseNum;
	}

	public void setRiskUseNum(BigDecimal riskUseNum) {
		this.riskUseNum = riskUseNum;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public BigDecimal getProbability() {
		return probability;
	}

	public void setProbability(BigDecimal probability) {
		this.probability = probability;
	}

	public BigDecimal getWorkHour() {
		return workHour;
	}

	public void setWorkHour(BigDecimal workHour) {
		this.workHour = workHour;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
