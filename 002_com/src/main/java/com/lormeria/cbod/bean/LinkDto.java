/*
 * Serializable holder for one link between tasks: its own id, the current, previous and next task
 * ids, a type and lag as ints, expected start and finish dates, an optional sequence, a duration
 * and project and tenant ids. Each accessor only reads or writes its field, with no checks or
 * conversion.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class LinkDto implements Serializable {

	
	/**
	 * Fixed stream identifier; changing it makes earlier serialized LinkDto data unreadable by
	 * this class.
	 */
	private static final long serialVersionUID = 658371171664371108L;
	
	private String id;
	
	private String taskName;
	
	/**
	 * The int fields default to 0 when never set, while sequence, being an Integer, defaults to
	 * null.
	 */
	private int preTaskType;
	
	private int linkLag;
	
	/**
	 * Date is mutable and the getters return the stored instance, so changing a returned Date
	 * changes this object.
	 */
	private Date expectStart;
	
	private Date expectFinish;
	
	private Integer sequence;
	
	private String currentTaskId;
	
	private String preTaksId;
	
	private String postTaskId;
	
	/**
	 * Unlike some other beans here, this BigDecimal has no zero default and stays null until set.
	 */
	private BigDecimal originalDuration;
	
	private String projectId;
	
	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getExpectStart() {
		return expectStart;
	}

	public void setExpectStart(Date expectStart) {
		this.expectStart = expectStart;
	}

	public Date getExpectFinish() {
		return expectFinish;
	}

	public void setExpectFinish(Date expectFinish) {
		this.expectFinish = expectFinish;
	}

	public int getPreTaskType() {
		return preTaskType;
	}

	public void setPreTaskType(int preTaskType) {
		this.preTaskType = preTaskType;
	}

	public int getLinkLag() {
		return linkLag;
	}

	public void setLinkLag(int linkLag) {
		this.linkLag = linkLag;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getCurrentTaskId() {
		return currentTaskId;
	}

	public void setCurrentTaskId(String currentTaskId) {
		this.currentTaskId = currentTaskId;
	}

	/**
	 * The accessor pair follows the field's spelling, so bean tools see the property as preTaksId
	 * and bind to that name.
	 */
	public String getPreTaksId() {
		return preTaksId;
	}

	public void setPreTaksId(String preTaksId) {
		this.preTaksId = preTaksId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getPostTaskId() {
		return postTaskId;
	}

	public void setPostTaskId(String postTaskId) {
		this.postTaskId = postTaskId;
	}

	public BigDecimal getOriginalDuration() {
		return originalDuration;
	}

	public void setOriginalDuration(BigDecimal originalDuration) {
		this.originalDuration = originalDuration;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

}
