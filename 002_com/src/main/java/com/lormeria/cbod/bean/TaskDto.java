/*
 * Represents one schedule task within a task tree: ids, name, planned and actual dates, durations,
 * several progress figures, outline position and status fields, with lists of predecessor and
 * successor links, resources, documents, children and milestones. A task points down through
 * children and up through both the parentId string and the parentTask reference, so once a builder
 * fills them the tree can be navigated either way. Every list field starts as an empty ArrayList,
 * so list getters return an empty list rather than null unless a setter stored null. Serializing a
 * task writes everything it reaches, so every element type in these lists must itself be
 * Serializable.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Task domain class
 */
@SuppressWarnings("serial")
public class TaskDto implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the stream identity stable across compatible field changes,
	 * so tasks serialized before such a change can still be read back.
	 */
	private static final long serialVersionUID = 1324123542315L;
	private String uID;
	private String name;
	private BigDecimal originalDuration;
	private BigDecimal actualDuration;
	private String parentId;
	private Date actualStart;
	private Date actualFinish;
	private Date expectStart;
	private Date expectFinish;
	private int percentComplete;// 任务计划进度
	private int xmlPercentComplete;// xml文件中的进度
	/**
	 * durationPercent is held separately; nothing in this class derives it from originalDuration
	 * and actualDuration, nor keeps percentComplete and xmlPercentComplete in step.
	 */
	private BigDecimal durationPercent;
	/**
	 * Both link lists start empty. addPredecessorLinks appends to whatever list is current, while
	 * setPredecessorLinks replaces it, so calling set and then add mutates the list the caller
	 * passed in.
	 */
	private List<LinkDto> predecessorLinks = new ArrayList<LinkDto>();
	private List<LinkDto> postLinks = new ArrayList<LinkDto>();
	private List<ResourceDto> resourceList = new ArrayList<ResourceDto>();
	/**
	 * children and parentTask link nodes both ways, so a recursive walk that follows both
	 * directions never ends; traversals must follow only one direction.
	 */
	private List<TaskDto> children = new ArrayList<TaskDto>();
	private TaskCodeDto taskCode;
	private List<AssignDocDto> taskDocs = new ArrayList<AssignDocDto>();
	/**
	 * sequence is an Integer and stays null when unset, so any sort on it must handle null.
	 */
	private Integer sequence;// 排序号
	private String projectId;
	private String completeStatus;
	private String ganttType;// 任务类型
	/**
	 * Primitive int fields such as critical, type, isNull, outlineLevel and projectLengthDay read
	 * 0 when never set, so 0 cannot be told apart from unset.
	 */
	private int critical;
	private String status;// 状态
	private String responsableUserId;
	private int processPercentCompleteNum;
	private String tenantId;
	/**
	 * Held by reference and serialized with the task, so serializing a child also writes its
	 * parent and, through the parent's children list, its siblings.
	 */
	private TaskDto parentTask;

	private int type;

	private int isNull;

	private String outlineNumber;
	private int outlineLevel;
	private String newTaskId;// 日志的前后对比，新版本的任务号
	private String oldTaskId;// 日志的前后对比，旧版本的任务号
	private int projectLengthDay;
	// 审批任务信息
	private List<ResourceUseDto> taskresources = new ArrayList<ResourceUseDto>();
	// 里程碑树
	private List<TaskDto> mileStoneList = new ArrayList<TaskDto>();
	// 项目计划资源视图数据
	private List<NewSourcePlanDto> projectSourceView = new ArrayList<NewSourcePlanDto>();
	// 状态
	private String planStatus;

	public TaskCodeDto getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(TaskCodeDto taskCode) {
		this.taskCode = taskCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGanttType() {
		return ganttType;
	}

	public void setGanttType(String ganttType) {
		this.ganttType = ganttType;
	}

	public int getCritical() {
		return critical;
	}

	public void setCritical(int critical) {
		this.critical = critical;
	}

	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getOriginalDuration() {
		return originalDuration;
	}

	public void setOriginalDuration(BigDecimal originalDuration) {
		this.originalDuration = originalDuration;
	}

	public BigDecimal getActualDuration() {
		return actualDuration;
	}

	public void setActualDuration(BigDecimal actualDuration) {
		this.actualDuration = actualDuration;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Date getActualStart() {
		return actualStart;
	}

	public void setActualStart(Date actualStart) {
		this.actualStart = actualStart;
	}

	public Date getActualFinish() {
		return actualFinish;
	}

	public void setActualFinish(Date actualFinish) {
		this.actualFinish = actualFinish;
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

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}

	public BigDecimal getDurationPercent() {
		return durationPercent;
	}

	public void setDurationPercent(BigDecimal durationPercent) {
		this.durationPercent = durationPercent;
	}

	public List<ResourceDto> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<ResourceDto> resourceList) {
		this.resourceList = resourceList;
	}

	public List<TaskDto> getChildren() {
		return children;
	}

	public void setChildren(List<TaskDto> children) {
		this.children = children;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getCompleteStatus() {
		return completeStatus;
	}

	public void setCompleteStatus(String completeStatus) {
		this.completeStatus = completeStatus;
	}

	public List<ResourceUseDto> getTaskresources() {
		return taskresources;
	}

	public void setTaskresources(List<ResourceUseDto> taskresources) {
		this.taskresources = taskresources;
	}

	public List<AssignDocDto> getTaskDocs() {
		return taskDocs;
	}

	public void setTaskDocs(List<AssignDocDto> taskDocs) {
		this.taskDocs = taskDocs;
	}

	public List<TaskDto> getMileStoneList() {
		return mileStoneList;
	}

	public void setMileStoneList(List<TaskDto> mileStoneList) {
		this.mileStoneList = mileStoneList;
	}

	public int getProjectLengthDay() {
		return projectLengthDay;
	}

	public void setProjectLengthDay(int projectLengthDay) {
		this.projectLengthDay = projectLengthDay;
	}

	public List<NewSourcePlanDto> getProjectSourceView() {
		return projectSourceView;
	}

	public void setProjectSourceView(List<NewSourcePlanDto> projectSourceView) {
		this.projectSourceView = projectSourceView;
	}

	public int getXmlPercentComplete() {
		return xmlPercentComplete;
	}

	public void setXmlPercentComplete(int xmlPercentComplete) {
		this.xmlPercentComplete = xmlPercentComplete;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsNull() {
		return isNull;
	}

	public void setIsNull(int isNull) {
		this.isNull = isNull;
	}

	public String getOutlineNumber() {
		return outlineNumber;
	}

	public void setOutlineNumber(String outlineNumber) {
		this.outlineNumber = outlineNumber;
	}

	public int getOutlineLevel() {
		return outlineLevel;
	}

	public void setOutlineLevel(int outlineLevel) {
		this.outlineLevel = outlineLevel;
	}

	public String getNewTaskId() {
		return newTaskId;
	}

	public void setNewTaskId(String newTaskId) {
		this.newTaskId = newTaskId;
	}

	public String getOldTaskId() {
		return oldTaskId;
	}

	public void setOldTaskId(String oldTaskId) {
		this.oldTaskId = oldTaskId;
	}

	/**
	 * Returns null until setParentTask has been called; parentId may be filled while this stays
	 * null.
	 */
	public TaskDto getParentTask() {
		return parentTask;
	}

	public void setParentTask(TaskDto parentTask) {
		this.parentTask = parentTask;
	}

	public int getProcessPercentCompleteNum() {
		return processPercentCompleteNum;
	}

	public void setProcessPercentCompleteNum(int processPercentCompleteNum) {
		this.processPercentCompleteNum = processPercentCompleteNum;
	}

	public List<LinkDto> getPredecessorLinks() {
		return predecessorLinks;
	}

	public void setPredecessorLinks(List<LinkDto> predecessorLinks) {
		this.predecessorLinks = predecessorLinks;
	}

	/**
	 * Adds every element of the argument to the current list with addAll. A null argument throws
	 * NullPointerException, and the call also fails if setPredecessorLinks stored null or a list
	 * that cannot be modified.
	 */
	public void addPredecessorLinks(List<LinkDto> predecessorLinks) {
		this.predecessorLinks.addAll(predecessorLinks);
	}

	/**
	 * There is no add method for postLinks, but the getter returns the live list, so callers can
	 * add to it directly.
	 */
	public List<LinkDto> getPostLinks() {
		return postLinks;
	}

	public void setPostLinks(List<LinkDto> postLinks) {
		this.postLinks = postLinks;
	}

	public String getResponsableUserId() {
		return responsableUserId;
	}

	public void setResponsableUserId(String responsableUserId) {
		this.responsableUserId = responsableUserId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getPlanStatus() {
		return planStatus;
	}

	public void setPlanStatus(String planStatus) {
		this.planStatus = planStatus;
	}

}
