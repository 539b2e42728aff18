/*
 * Gathers one project's header values and its child collections (tasks, links, resources,
 * assignments, code values, documents) into a single object graph. Header values are Strings,
 * Dates and a BigDecimal, and the children are Lists of other records plus two single objects.
 * predecessorLinks and taskCodeList start as empty ArrayLists, while every other list and object
 * field starts null. Each getter returns the stored reference itself, and each setter replaces it
 * without copying.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectForXmlDto {
    private static final long serialVersionUID = -5437524143751151234L;
    /**
     * 项目ID
     */
    private String id;
    /**
     * EPS_ID
     */
    private String epsId;
    /**
     * 项目名称
     */
    private String name;
    /**
     * 项目代码
     */
    private String code;
    /**
     * 创建项目日期
     */
    private Date creationDate;
    /**
     * 开始日期
     */
    private Date startDate;
    /**
     * 结束日期
     */
    private Date finishDate;

    /**
     * 项目工期
     */
    private BigDecimal originalDuration;

    /**
     * 项目日历
     */
    private ProjectCalendarDto calendars;

    /**
     * 项目活动任务
     */
    private List<TaskDto> tasks;

    /**
     * 项目活动任务先行关系
     */
    private List<LinkDto> predecessorLinks = new ArrayList<>();

    /**
     * 自定义分类
     */
    private PmTaskCodeGroupDto pmTaskCodeGroupDto;

    /**
     * 项目资源
     */
    private List<ResourceDto> resources;

    /**
     * 资源分配
     */
    private List<AssignmentDto> resourcesAssignments;

    /**
     * 自定义分类值
     */
    private List<PmTaskCodeDto> taskCodeList = new ArrayList<>();

    /**
     * 自定义分类值分配
     */
    private List<TaskCodeDto> taskCodeAssignments;

    /**
     * 项目文档
     */
    private List<ProjectDocumentDto> projectDocumentList;

    /**
     * 业务文档分配
     */
    private List<AssignDocDto> taskDocAssignment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpsId() {
        return epsId;
    }

    public void setEpsId(String epsId) {
        this.epsId = epsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored Date object itself, and java.util.Date is mutable, so changing the
     * returned value also changes this project's creation date; the same holds for the start and
     * finish dates.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object show through here.
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    /**
     * Unlike the task record's string durations, the project duration is a BigDecimal, and it
     * starts null rather than zero, so arithmetic on it needs a null check.
     */
    public BigDecimal getOriginalDuration() {
        return originalDuration;
    }

    public void setOriginalDuration(BigDecimal originalDuration) {
        this.originalDuration = originalDuration;
    }

    public ProjectCalendarDto getCalendars() {
        return calendars;
    }

    public void setCalendars(ProjectCalendarDto calendars) {
        this.calendars = calendars;
    }

    /**
     * Starts null, so a caller must set a list before adding tasks through the returned reference.
     */
    public List<TaskDto> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskDto> tasks) {
        this.tasks = tasks;
    }

    /**
     * Starts as an empty ArrayList, so links can be added through the returned list without
     * calling the setter; passing null to the setter later makes this return null.
     */
    public List<LinkDto> getPredecessorLinks() {
        return predecessorLinks;
    }

    /**
     * Replaces the list reference; entries added through a previously returned list stay in that
     * old list and can no longer be reached from here.
     */
    public void setPredecessorLinks(List<LinkDto> predecessorLinks) {
        this.predecessorLinks = predecessorLinks;
    }

    public List<ResourceDto> getResources() {
        return resources;
    }

    public void setResources(List<ResourceDto> resources) {
        this.resources = resources;
    }

    public List<AssignmentDto> getResourcesAssignments() {
        return resourcesAssignments;
    }

    public void setResourcesAssignments(List<AssignmentDto> resourcesAssignments) {
        this.resourcesAssignments = resourcesAssignments;
    }

    public List<TaskCodeDto> getTaskCodeAssignments() {
        return taskCodeAssignments;
    }

    public void setTaskCodeAssignments(List<TaskCodeDto> taskCodeAssignments) {
        this.taskCodeAssignments = taskCodeAssignments;
    }

    public List<ProjectDocumentDto> getProjectDocumentList() {
        return projectDocumentList;
    }

    public void setProjectDocumentList(List<ProjectDocumentDto> projectDocumentList) {
        this.projectDocumentList = projectDocumentList;
    }

    public List<AssignDocDto> getTaskDocAssignment() {
        return taskDocAssignment;
    }

    public void setTaskDocAssignment(List<AssignDocDto> taskDocAssignment) {
        this.taskDocAssignment = taskDocAssignment;
    }

    /**
     * The code group is a single object and starts null, unlike the taskCodeList values, which
     * start as an empty list.
     */
    public PmTaskCodeGroupDto getPmTaskCodeGroupDto() {
        return pmTaskCodeGroupDto;
    }

    public void setPmTaskCodeGroupDto(PmTaskCodeGroupDto pmTaskCodeGroupDto) {
        this.pmTaskCodeGroupDto = pmTaskCodeGroupDto;
    }

    /**
     * Like predecessorLinks, this starts as an empty list and can be filled through the returned
     * reference, but a later setTaskCodeList call discards everything added that way.
     */
    public List<PmTaskCodeDto> getTaskCodeList() {
        return taskCodeList;
    }

    public void setTaskCodeList(List<PmTaskCodeDto> taskCodeList) {
        this.taskCodeList = taskCodeList;
    }
}
