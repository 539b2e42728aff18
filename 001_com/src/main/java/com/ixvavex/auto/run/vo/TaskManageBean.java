/*
 * Holds one task's header fields together with its detail rows, grouping those rows by project so
 * a caller can walk the task project by project. Details arrive one at a time through
 * setDetailBean, which builds the grouping lazily. getDetailBean exposes the resulting map, which
 * stays null until the first detail is added.
 */
package com.ixvavex.auto.run.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class TaskManageBean {
	private Integer taskId; // 任务编号
	private String taskName; // 任务名称
	private String createdUser; // 创建者
	private int state; // 任务状态 0 执行等待 1 执行中 2 执行完成
	private Date createDate; // 创建时间
	private int type; // 0 待执行用例组 1 已执行用例组
	private int runCount; // 执行次数
	private String emailUser;//email地址
	private Date startTime; // 执行开始时间
	private String scheduleTime;  // 执行预定时间
	/**
	 * Defaults to 0, so a bean built without setting this flag carries the scheduled value rather
	 * than the immediate one.
	 */
	private int isExecuted=0;//是否立即执行 默认0不立即执行即 定时 1立即执行为即时
	/**
	 * Keyed by projectId in first-seen order; each value lists that project's details in the order
	 * they were added.
	 */
	private LinkedHashMap<Integer, List<TaskManageDetailBean>> detailBeanList = null;//用例细节
	private String versionName;
	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRunCount() {
		return runCount;
	}

	public void setRunCount(int runCount) {
		this.runCount = runCount;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getEmailUser() {
		return emailUser;
	}

	public void setEmailUser(String emailUser) {
		this.emailUser = emailUser;
	}

	
	public LinkedHashMap<Integer, List<TaskManageDetailBean>> getDetailBean() {
		return detailBeanList;
	}

	/**
	 * Despite its name this appends rather than replaces: it files the detail under its projectId,
	 * creating the map and the per-project list on first use. Adding details for projects 3, 5, 3
	 * yields {3=[first, third], 5=[second]}.
	 */
	public void setDetailBean(TaskManageDetailBean detailBean) {
		if(detailBeanList==null){
			detailBeanList = new LinkedHashMap<Integer, List<TaskManageDetailBean>>();
		}
		List<TaskManageDetailBean> detailList = detailBeanList.get(detailBean.getProjectId());
		if(detailList==null){
			detailList = new ArrayList<TaskManageDetailBean>();
			detailBeanList.put(detailBean.getProjectId(), detailList);
		}
		detailList.add(detailBean);
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public int getIsExecuted() {
		return isExecuted;
	}

	public void setIsExecuted(int isExecuted) {
		this.isExecuted = isExecuted;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
}
