/*
 * Holds a String status with two BigDecimal durations, duration and actualDuration, and nothing
 * more.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;

public class TaskSummaryDto {

	private String status;
	private BigDecimal duration;
	private BigDecimal actualDuration;

	public TaskSummaryDto() {
	}

	/**
	 * Sets all three fields in one call, so a caller can build a complete instance without the
	 * setters. The no-argument constructor above leaves all three null.
	 */
	public TaskSummaryDto(String status, BigDecimal duration, BigDecimal actualDuration) {
		this.status = status;
		this.duration = duration;
		this.actualDuration = actualDuration;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public BigDecimal getDuration() {
		return duration;
	}

	public void setDuration(BigDecimal duration) {
		this.duration = duration;
	}

	public BigDecimal getActualDuration() {
		return actualDuration;
	}

	public void setActualDuration(BigDecimal actualDuration) {
		this.actualDuration = actualDuration;
	}
}
