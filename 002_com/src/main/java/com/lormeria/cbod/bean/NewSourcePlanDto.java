/*
 * Serializable holder for one plan item: an id, a start date kept as a string, three durations as
 * nullable Doubles, a milestone flag as a string and hours per day as a float. No values are
 * parsed, checked or derived here.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;

public class NewSourcePlanDto implements Serializable {


	private static final long serialVersionUID = 1324123542309L;
	
	private String id;
	
	/**
	 * Kept as a String; no date parsing happens here.
	 */
	private String expectStartDate;
	
	/**
	 * The Double fields default to null, so unboxing them into double without a null check throws
	 * NullPointerException.
	 */
	private Double originalDuration;
	
	private Double xmlPlanDuration;
	
	private String isMilestone;
	
	private Double actualDuration;
	
	/**
	 * A primitive float, so it reads 0.0 until set, never null.
	 */
	private float dayHours;

	public Double getActualDuration() {
		return actualDuration;
	}

	public void setActualDuration(Double actualDuration) {
		this.actualDuration = actualDuration;
	}

	/**
	 * Static, so it reports the class constant rather than any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExpectStartDate() {
		return expectStartDate;
	}

	public void setExpectStartDate(String expectStartDate) {
		this.expectStartDate = expectStartDate;
	}

	public String getIsMilestone() {
		return isMilestone;
	}

	public void setIsMilestone(String isMilestone) {
		this.isMilestone = isMilestone;
	}

	public Double getOriginalDuration() {
		return originalDuration;
	}

	public void setOriginalDuration(Double originalDuration) {
		this.originalDuration = originalDuration;
	}

	public Double getXmlPlanDuration() {
		return xmlPlanDuration;
	}

	public void setXmlPlanDuration(Double xmlPlanDuration) {
		this.xmlPlanDuration = xmlPlanDuration;
	}

	public float getDayHours() {
		return dayHours;
	}

	public void setDayHours(float dayHours) {
		this.dayHours = dayHours;
	}
	
}
