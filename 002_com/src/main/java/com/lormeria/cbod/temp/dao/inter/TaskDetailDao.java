/*
 * Declares task detail listing, task progress retrieval, and a duration calculation from expected
 * start and end dates, a duration, calendar weeks and a map of exception dates to float values.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.TaskDetailDto;

import java.util.List;

public interface TaskDetailDao {

	public List<TaskDetailDto> listTaskDetailByProjectId();
	
	//任务进度
	public List<TaskDto> getTasksProgressByProjectId();
	
	public com.lormeria.cbod.bean.DurationDto updateDuration(java.util.Date expectStartDate, java.util.Date expectCompleteDate,
			java.math.BigDecimal duration, List<com.lormeria.cbod.bean.CalendarWeekDto> calendarWeekList, java.util.HashMap<java.util.Date, Float> exceptWorkMap);
}
