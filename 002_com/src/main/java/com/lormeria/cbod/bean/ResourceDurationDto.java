/*
 * Pairs one date with a planned and an actual duration as Double values; all three are objects, so
 * each is null until set and must be checked before unboxing.
 */
package com.lormeria.cbod.bean;

import java.util.Date;

public class ResourceDurationDto {
	private Date date;
	private Double originalDuration;
	private Double actialDuration;
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Double getOriginalDuration() {
		return originalDuration;
	}
	public void setOriginalDuration(Double originalDuration) {
		this.originalDuration = originalDuration;
	}
	public Double getActialDuration() {
		return actialDuration;
	}
	public void setActialDuration(Double actialDuration) {
		this.actialDuration = actialDuration;
	}
}
