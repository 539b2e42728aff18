/*
 * Passes task-detail queries straight through to a service and adds no logic of its own.
 */
package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.temp.bean.TaskDetailDto;
import com.lormeria.cbod.temp.bean.TaskSummaryDto;
import com.lormeria.cbod.temp.service.imp.TaskDetailServiceImpl;
import com.lormeria.cbod.temp.service.inter.TaskDetailService;

import java.util.List;

public class TaskDetailAction {
	
	/**
	 * The implementation is created directly, so each action instance owns its own service.
	 */
	private TaskDetailService service = new TaskDetailServiceImpl();
	
	/** 
	 * 获取项目下所有任务集合信息 
	 * @return List<TaskDetailDto>
	 */
	public List<TaskDetailDto> listTaskDetailByProjectId(){
		return service.listTaskDetailByProjectId();
	}
	
	/**
	 * 按状态汇总任务工时
	 * @return List<TaskSummaryDto>
	 */
	public List<TaskSummaryDto> getTaskDurationSumByStatus(){
		return service.getTaskDurationSumByStatus();
	}

}
