/*
 * Holds a task's id and name with three BigDecimal durations: original, actual and surplus.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;

public class TaskDetailDto {

	private String id;
	private String name;
	private BigDecimal originalDuration;
	private BigDecimal actualDuration;
	/**
	 * surplusDuration is stored, not computed. Setting originalDuration or actualDuration leaves
	 * it unchanged, so a caller that derives it, say 10 minus 4 giving 6, must set it again after
	 * either of them changes.
	 */
	private BigDecimal surplusDuration;

	public TaskDetailDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getOriginalDuration() {
		return originalDuration;
	}

	public void setOriginalDuration(BigDecimal originalDuration) {
		this.originalDuration = originalDuration;
	}

	public BigDecimal getActualDuration() {
		return actualDuration;
	}

	public void setActualDuration(BigDecimal actualDuration) {
		this.actualDuration = actualDuration;
	}

	public BigDecimal getSurplusDuration() {
		return surplusDuration;
	}

	public void setSurplusDuration(BigDecimal surplusDuration) {
		this.surplusDuration = surplusDuration;
	}
}
