/*
 * Models a lighter task-tree node: task id, name, parent id, duration, planned dates, a parent
 * reference, and lists of children, successor links and predecessor links. The three lists start
 * as empty ArrayLists, while parentItem starts null.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TasktreeForPostDto {
	private String uID;// 任务UID
	private String name;// 任务名称
	private String parentId;// 父任务UID
	private BigDecimal originalDuration;// 建设工期
	private Date expectStart;// 计划开始时间
	private Date expectFinish;// 计划结束时间
	/**
	 * parentItem and children link nodes both ways, so a recursive walk must follow only one
	 * direction or it never ends.
	 */
	private TasktreeForPostDto parentItem;
	private List<TasktreeForPostDto> children = new ArrayList<TasktreeForPostDto>();// 子任务
	private List<LinkDto> postLinks = new ArrayList<LinkDto>();// 后置任务
	private List<LinkDto> predecessorLinks = new ArrayList<LinkDto>();// 前置任务

}
