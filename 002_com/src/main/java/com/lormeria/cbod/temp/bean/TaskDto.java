/*
 * Mutable task summary holding an id, a name, start and completion statuses, an int mainResource,
 * expected dates and two progress values, all set and read through plain accessors.
 */
package com.lormeria.cbod.temp.bean;

public class TaskDto {
	private String id;
	private String name;
	private String completeStatus;
	private String startStatus;
	/**
	 * Primitive int, so it reads 0 until set, while every other field stays null.
	 */
	private int    mainResource;
	/**
	 * Expected dates are kept as Strings, so no date parsing or format check happens here.
	 */
	private String expect_start_date; 
	private String expect_complete_date; 
	/**
	 * taskPercent and percent_complete_num are separate text fields. Nothing here converts either
	 * one to a number or keeps the two in agreement.
	 */
	private String taskPercent;
	private String percent_complete_num;
	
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
	public String getCompleteStatus() {
		return completeStatus;
	}
	public void setCompleteStatus(String completeStatus) {
		this.completeStatus = completeStatus;
	}
	public String getStartStatus() {
		return startStatus;
	}
	public void setStartStatus(String startStatus) {
		this.startStatus = startStatus;
	}
	
	public int getMainResource() {
		return mainResource;
	}
	public void setMainResource(int mainResource) {
		this.mainResource = mainResource;
	}
	public String getExpect_start_date() {
		return expect_start_date;
	}
	public void setExpect_start_date(String expectStartDate) {
		expect_start_date = expectStartDate;
	}
	public String getExpect_complete_date() {
		return expect_complete_date;
	}
	public void setExpect_complete_date(String expectCompleteDate) {
		expect_complete_date = expectCompleteDate;
	}
	public String getTaskPercent() {
		return taskPercent;
	}
	public void setTaskPercent(String taskPercent) {
		this.taskPercent = taskPercent;
	}
	public String getPercent_complete_num() {
		return percent_complete_num;
	}
	public void setPercent_complete_num(String percentCompleteNum) {
		percent_complete_num = percentCompleteNum;
	}
	

	
	

	
	
	
	
}
