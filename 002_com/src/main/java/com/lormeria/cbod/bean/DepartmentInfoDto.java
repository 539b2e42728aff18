/*
 * Pairs an id with a BigDecimal duration, which stays null until set.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;

public class DepartmentInfoDto {

	private String id;
	private BigDecimal duration;

	public DepartmentInfoDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BigDecimal getDuration() {
		return duration;
	}

	public void setDuration(BigDecimal duration) {
		this.duration = duration;
	}
}
