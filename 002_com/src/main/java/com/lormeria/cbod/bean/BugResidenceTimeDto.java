/*
 * Holds newOrRenewCount, openOrRepoenCount, fixingCount and fixedCount for a single dateIn value.
 */
package com.lormeria.cbod.bean;

public class BugResidenceTimeDto {

	/**
	 * The counts are doubles, so they can carry fractional values, and they default to 0.0 when
	 * unset.
	 */
	private double newOrRenewCount;
	private double openOrRepoenCount;
	private double fixingCount;
	private double fixedCount;
	/**
	 * dateIn stays a String; no date parsing or format check happens here.
	 */
	private String dateIn;
	public double getNewOrRenewCount() {
		return newOrRenewCount;
	}
	public void setNewOrRenewCount(double newOrRenewCount) {
		this.newOrRenewCount = newOrRenewCount;
	}
	
	public double getOpenOrRepoenCount() {
		return openOrRepoenCount;
	}
	public void setOpenOrRepoenCount(double openOrRepoenCount) {
		this.openOrRepoenCount = openOrRepoenCount;
	}
	public double getFixingCount() {
		return fixingCount;
	}
	public void setFixingCount(double fixingCount) {
		this.fixingCount = fixingCount;
	}
	public String getDateIn() {
		return dateIn;
	}
	public void setDateIn(String dateIn) {
		this.dateIn = dateIn;
	}
	public double getFixedCount() {
		return fixedCount;
	}
	public void setFixedCount(double fixedCount) {
		this.fixedCount = fixedCount;
	}
	
	
}
