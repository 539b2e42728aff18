/*
 * Passes task report queries and inserts straight through to a TaskReportService implementation.
 * The only logic of its own is working out the first and last day of the current week or month,
 * dates that callers can then pass to insertTimeSheets or getCurrentTimeSheets.
 */
package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.TaskReportStatusDto;
import com.lormeria.cbod.temp.bean.TaskReportTimeDto;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;
import com.lormeria.cbod.temp.service.imp.TaskReportServiceImpl;
import com.lormeria.cbod.temp.service.inter.TaskReportService;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskReportAction {

	private TaskReportService taskReportService = new TaskReportServiceImpl();
	
	/**
	 * 根据完成状态、开始/未开始、时间范围和项目信息,加载任务
	 * @param completeStatus
	 * @param startStatus
	 * @param beginDate
	 * @param endDate
	 * @param projectId
	 * @return list
	 */
	public List<TaskDto> selectTaskByStatus(String completeStatus,String startStatus,Date beginDate,Date endDate,String projectId){
		return taskReportService.selectTaskByStatus(completeStatus, startStatus,beginDate,endDate, projectId);
	}
	/**
	 * 批量插入任务汇报工时和状态
	 * @param reportTimeList
	 * @param reportStatusList
	 * @return boolean
	 */
	public Boolean insertTaskReportBatch(List<TaskReportTimeDto> reportTimeList,List<TaskReportStatusDto> reportStatusList){
		return taskReportService.insertTaskReportBatch(reportTimeList, reportStatusList);
	}
	
	/**
	 * 
	 * @param status 0 取本周最后一天(周六)，否则取本月最后一天
	 * @return
	 */
	public Date getLastDay(int status){
		// The date keeps the current time of day, so the result is not midnight.
		Calendar cal = Calendar.getInstance();
		if(status == 0){
			// 7 is Calendar.SATURDAY, and which Saturday is chosen depends on the first day of the
			// week in the default locale.
			cal.set(Calendar.DAY_OF_WEEK, 7);
		} else {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			// roll changes the day without carrying into the month, so going back from day 1 wraps
			// to the last day of the same month. For example, 15 February in a non-leap year
			// becomes 1 February and then 28 February.
			cal.roll(Calendar.DATE, -1);
		}
		return cal.getTime();
	}

	public Date getFirstDay(int status){
		Calendar cal = Calendar.getInstance();
		if(status == 0){
			// 1 is Calendar.SUNDAY, and any status other than 0 takes the month branch.
			cal.set(Calendar.DAY_OF_WEEK, 1);
		} else{
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTime();
	}
	
	/**
	 * 插入时间汇报信息
	 * @param taskResourceActNumList
	 * @param timeSheetsDtoList
	 * @return
	 */
	public int insertTimeSheets(List<TimeSheetsDto> taskResourceActNumList,List<TimeSheetsDto> timeSheetsDtoList,String comboxStatus,Date lastDay,Date firstDay,int status,String projectId){
		return taskReportService.insertTimeSheets(taskResourceActNumList,timeSheetsDtoList, comboxStatus, lastDay, firstDay, status, projectId);
	}
	/**
	 * The caller's connection is passed through unchanged, and this method neither opens nor
	 * closes it.
	 */
	public int taskReportWithObs(Connection conn,List<TimeSheetsDto> timeSheetsDtoList,String comboxStatus,TaskDto currentTask){
		return taskReportService.insertTimeSheetsWithObs(conn, timeSheetsDtoList,comboxStatus,  currentTask);
	}
	/**
	 * 针对之前没插入数据库的真实任务汇报添加批次
	 */
	public int reInsertTimeSheets(List<TimeSheetsDto> timeSheetsDtoList,String batchid){
		return taskReportService.reInsertTimeSheets(timeSheetsDtoList,batchid);
	}
	/**
	 * 根据时间范围和任务状态,查询相关时间汇报信息
	 * @param lastDay
	 * @param firstDay
	 * @param taskStatus
	 */
	public List<TimeSheetsDto> getCurrentTimeSheets(Date lastDay,Date firstDay,int taskStatus){
		return taskReportService.getCurrentTimeSheets(lastDay, firstDay, taskStatus);
	}
	/**
	 * 当前任务的相关其他资源信息
	 * @return
	 */
	public List<PmResourceDto> getOtherResourcList(String taskId){
		return taskReportService.getOtherResourcList(taskId);
	}
	/**
	 * 获取任务汇报方式
	 * @param projectId
	 * @return
	 */
	public int[] loadReportWay(String projectId){
		return taskReportService.loadReportWay(projectId);
	}
}
