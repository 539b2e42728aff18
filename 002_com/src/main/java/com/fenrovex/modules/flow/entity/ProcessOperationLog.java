/*
 * One log entry for a process instance, holding a String key, the process id, the acting user's
 * id, the time and free text. Only accessors exist, and optDate is returned as the same mutable
 * Date object.
 */
package com.fenrovex.modules.flow.entity;

import java.util.Date;

/**
 * 流程实例操作记录（表 flow_operation_log）
 */
public class ProcessOperationLog {

	private String id;

	private String processId;

	private String userId;

	private Date optDate;

	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getOptDate() {
		return optDate;
	}

	public void setOptDate(Date optDate) {
		this.optDate = optDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
