/*
 * Serializable record that ties a task to a resource through the taskUID and resourceUID strings.
 * It also holds its own uID, start and finish dates, work and remaining work as whole numbers, and
 * units as text.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.util.Date;

public class AssignmentDto implements Serializable {

	private String uID;
	private String taskUID;
	private String resourceUID;
	private Date start;
	private Date finish;
	/**
	 * Primitive ints default to 0 when unset; units stays a String, so nothing here checks or
	 * converts it.
	 */
	private int remainingWork;
    private String units;
    private int work;

	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getTaskUID() {
		return taskUID;
	}

	public void setTaskUID(String taskUID) {
		this.taskUID = taskUID;
	}

	public String getResourceUID() {
		return resourceUID;
	}

	public void setResourceUID(String resourceUID) {
		this.resourceUID = resourceUID;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getFinish() {
		return finish;
	}

	public void setFinish(Date finish) {
		this.finish = finish;
	}

	public int getRemainingWork() {
		return remainingWork;
	}

	public void setRemainingWork(int remainingWork) {
		this.remainingWork = remainingWork;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public int getWork() {
		return work;
	}

	public void setWork(int work) {
		this.work = work;
	}
}
