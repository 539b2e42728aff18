/*
 * Declares two task queries that take no project argument: per-task detail rows and task durations
 * summed by status.
 */
package com.lormeria.cbod.temp.service.inter;

import com.lormeria.cbod.temp.bean.TaskDetailDto;
import com.lormeria.cbod.temp.bean.TaskSummaryDto;

import java.util.List;

public interface TaskDetailService {

	/**
	 * 查询项目的任务明细
	 */
	List<TaskDetailDto> listTaskDetailByProjectId();
	
	/**
	 * 按状态汇总任务工时
	 */
	List<TaskSummaryDto> getTaskDurationSumByStatus();
}
