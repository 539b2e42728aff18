/*
 * Pairs an id with an actual duration and a planned duration; both are BigDecimal and null until
 * set, so a caller can compare the two per id.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;

public class DashDepartDto {
	
	private String id;

	private BigDecimal actDura;
	private BigDecimal planDura;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public BigDecimal getActDura() {
		return actDura;
	}
	public void setActDura(BigDecimal actDura) {
		this.actDura = actDura;
	}
	public BigDecimal getPlanDura() {
		return planDura;
	}
	public void setPlanDura(BigDecimal planDura) {
		this.planDura = planDura;
	}
}
