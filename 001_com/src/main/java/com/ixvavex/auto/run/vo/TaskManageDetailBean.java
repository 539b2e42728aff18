/*
 * Carries one detail row of a task: which project it belongs to and which case groups, case sets
 * and server it targets. TaskManageBean.setDetailBean reads projectId from it to group rows, so
 * projectId should be set before the bean is added there.
 */
package com.ixvavex.auto.run.vo;

public class TaskManageDetailBean {
	private int taskMdId; // 任务明细ID
	private int taskId; // 任务编号
	/**
	 * Primitive int, so an unset value reads as 0 and such rows are grouped under key 0 by
	 * TaskManageBean.
	 */
	private int projectId; // 项目编号
	private String proName; // 项目名称
	private String setNames; // 用例组名称
	private String tableNames; // 用例集名称
	private String serverName; // 服务器名称
	private String execIp; // 选择服务器IP地址
	

	public int getTaskMdId() {
		return taskMdId;
	}

	public void setTaskMdId(int taskMdId) {
		this.taskMdId = taskMdId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getSetNames() {
		return setNames;
	}

	public void setSetNames(String setNames) {
		this.setNames = setNames;
	}

	public String getTableNames() {
		return tableNames;
	}

	public void setTableNames(String tableNames) {
		this.tableNames = tableNames;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getExecIp() {
		return execIp;
	}

	public void setExecIp(String execIp) {
		this.execIp = execIp;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

}
