/*
 * Flat row that joins a task with its process instance. The task part holds id, name, creation
 * time and assignee. The process part holds definition id, key, name, instance id, start time,
 * starting user and state. Every field is filled by the caller and nothing is derived, so the task
 * and process parts must be taken from the same instance.
 */
package com.fenrovex.modules.flow.entity.ext;

import java.util.Date;
import com.fenrovex.modules.flow.api.entity.UserEntity;

/**
 * 任务列表行：任务与所属流程实例信息
 */
public class TaskInfomation {

	private String taskId;

	private String taskName;

	/**
	 * The getters for this Date and for processCreateTime return the stored objects, not copies.
	 */
	private Date taskCreateTime;

	/**
	 * The assignee is held as a UserEntity object rather than an id, so the row carries the user's
	 * details directly; processCreateUser works the same way.
	 */
	private UserEntity taskAssignee;

	private String processDefId;

	private String processKey;

	private String processName;

	private String processInstanceId;

	private Date processCreateTime;

	private UserEntity processCreateUser;

	/**
	 * A plain String rather than an enum, and nothing here limits its values.
	 */
	private String processState;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Date getTaskCreateTime() {
		return taskCreateTime;
	}

	public void setTaskCreateTime(Date taskCreateTime) {
		this.taskCreateTime = taskCreateTime;
	}

	public UserEntity getTaskAssignee() {
		return taskAssignee;
	}

	public void setTaskAssignee(UserEntity taskAssignee) {
		this.taskAssignee = taskAssignee;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessKey() {
		return processKey;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public Date getProcessCreateTime() {
		return processCreateTime;
	}

	public void setProcessCreateTime(Date processCreateTime) {
		this.processCreateTime = processCreateTime;
	}

	public UserEntity getProcessCreateUser() {
		return processCreateUser;
	}

	public void setProcessCreateUser(UserEntity processCreateUser) {
		this.processCreateUser = processCreateUser;
	}

	public String getProcessState() {
		return processState;
	}

	public void setProcessState(String processState) {
		this.processState = processState;
	}

}
