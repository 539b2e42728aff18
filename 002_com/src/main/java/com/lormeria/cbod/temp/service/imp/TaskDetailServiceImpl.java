/*
 * Backs the task detail view by reading task data through a TaskDetailDao.
 * getTaskDurationSumByStatus totals each task's planned (original) and actual duration per status
 * string. It returns one TaskSummaryDto per status, each pairing a display label with both sums.
 */
package com.lormeria.cbod.temp.service.imp;

import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.TaskDetailDto;
import com.lormeria.cbod.temp.bean.TaskSummaryDto;
import com.lormeria.cbod.temp.dao.imp.TaskDetailDaoImpl;
import com.lormeria.cbod.temp.dao.inter.TaskDetailDao;
import com.lormeria.cbod.temp.service.inter.TaskDetailService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务详细模块
 */
public class TaskDetailServiceImpl implements TaskDetailService {
	
	private TaskDetailDao dao = new TaskDetailDaoImpl();
	
	/**
	 * 任务对象主要信息显示
	 */
	public List<TaskDetailDto> listTaskDetailByProjectId() {
		// No project id is passed; which project is read is left to the DAO.
		return this.dao.listTaskDetailByProjectId();
	}

	
	/**
	 * 获取所有任务的状态总工期合计
	 */
	public List<TaskSummaryDto> getTaskDurationSumByStatus() {
		// 获取所有的任务
		List<TaskSummaryDto> returnList = new ArrayList<TaskSummaryDto>();
		List<TaskDto> allTask = this.dao.getTasksProgressByProjectId();
		BigDecimal finish, delay, finishEarly, start, startExtended, startEarly, noStart, noStartExtended,finishAct, delayAct, finishEarlyAct, startAct, startExtendedAct, startEarlyAct, noStartAct, noStartExtendedAct;
		// Every total starts at the same zero BigDecimal; sharing it is harmless because
		// BigDecimal is immutable and add returns a new instance.
		finish = delay = finishEarly = start = startExtended = startEarly = noStart = noStartExtended = new BigDecimal("0");
		finishAct = delayAct = finishEarlyAct = startAct = startExtendedAct = startEarlyAct = noStartAct = noStartExtendedAct = new BigDecimal("0");
		// Tasks whose status matches none of the eight strings are skipped and count toward no
		// total. A null original or actual duration on a matched task makes BigDecimal.add throw
		// NullPointerException.
		for (TaskDto task : allTask) {
			if ("finish".equals(task.getStatus())) {
				finish = finish.add(task.getOriginalDuration());
				finishAct = finishAct.add(task.getActualDuration());
			} else if ("delay".equals(task.getStatus())) {
				delay = delay.add(task.getOriginalDuration());
				delayAct = delayAct.add(task.getActualDuration());
			} else if ("finishEarly".equals(task.getStatus())) {
				finishEarly = finishEarly.add(task.getOriginalDuration());
				finishEarlyAct = finishEarlyAct.add(task.getActualDuration());
			} else if ("start".equals(task.getStatus())) {
				start = start.add(task.getOriginalDuration());
				startAct = startAct.add(task.getActualDuration());
			} else if ("startExtended".equals(task.getStatus())) {
				startExtended = startExtended.add(task.getOriginalDuration());
				startExtendedAct = startExtendedAct.add(task.getActualDuration());
			} else if ("startEarly".equals(task.getStatus())) {
				startEarly = startEarly.add(task.getOriginalDuration());
				startEarlyAct = startEarlyAct.add(task.getActualDuration());
			} else if ("noStart".equals(task.getStatus())) {
				noStart = noStart.add(task.getOriginalDuration());
				noStartAct = noStartAct.add(task.getActualDuration());
			} else if ("noStartExtended".equals(task.getStatus())) {
				noStartExtended =noStartExtended.add(task.getOriginalDuration());
				noStartExtendedAct = noStartExtendedAct.add(task.getActualDuration());
			}
		}
		// Always eight entries in this fixed order, including statuses with zero totals. For
		// example, two finished tasks with original 3 and 5 and actual 4 and 6 give the first
		// entry the totals 8 and 10.
		returnList.add(new TaskSummaryDto("完成的", finish, finishAct));
		returnList.add(new TaskSummaryDto("延误", delay, delayAct));
		returnList.add(new TaskSummaryDto("提前结束", finishEarly, finishEarlyAct));
		returnList.add(new TaskSummaryDto("开始", start, startAct));
		returnList.add(new TaskSummaryDto("超期开始", startExtended, startExtendedAct));
		returnList.add(new TaskSummaryDto("提前开始", startEarly, startEarlyAct));
		returnList.add(new TaskSummaryDto("未开始", noStart, noStartAct));
		returnList.add(new TaskSummaryDto("超期未开始", noStartExtended, noStartExtendedAct));
		return returnList;
	}
}
