package com.lormeria.cbod.temp.service.inter;

import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.TaskReportStatusDto;
import com.lormeria.cbod.temp.bean.TaskReportTimeDto;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

/**
 * insertTimeSheetsWithObs is the only method here that takes a java.sql.Connection. Its inserts go
 * through the caller's connection, and the caller decides commit and close. insertTimeSheets takes
 * two lists, the own rows and the obs rows, plus the week's first and last day. It returns an int,
 * as reInsertTimeSheets does.
 */
public interface TaskReportService {

	/**
	 * 方法描述：当天工时和任务进度批量操作
	 * @param taskReportTimeDtos
	 * @param taskReportStatusDtos
	 */
	Boolean insertTaskReportBatch(List<TaskReportTimeDto> taskReportTimeDtos,List<TaskReportStatusDto> taskReportStatusDtos);
	/**
	 * 方法描述：根据状态和工序获取rwbs，用于树叶的加载
	 * @param pid
	 * @param rwbsId
	 * @param currentWeekFirstDay
	 * @param currentWeekLastDay
	 * @param type
	 */
	 List<TaskDto> selectTaskByStatus(String pid,String rwbsId,Date currentWeekFirstDay,Date currentWeekLastDay,String type);
	 /**
	 * 方法描述：添加工时清单信息
	 * @param timeSheetsDto
	 * @param obsTimeSheetsDto
	 * @param batchId
	 * @param currentWeekFirstDay
	 * @param currentWeekLastDay
	 * @param reportType
	 * @param whichidot
	 */
	int insertTimeSheets(List<TimeSheetsDto> timeSheetsDto,List<TimeSheetsDto> obsTimeSheetsDto,String batchId,Date currentWeekFirstDay,Date currentWeekLastDay,int reportType,String whichidot);
	/**
	 * 
	 * @param timeSheetsDtos
	 * @param batchId
	 */
	 int reInsertTimeSheets(List<TimeSheetsDto> timeSheetsDtos,String batchId);
	 
	 /**
	 * 方法描述：添加审核人工时
	 * @param conn
	 * @param timeSheetsDto
	 * @param batchId
	 * @param selTask
	 */
	 int insertTimeSheetsWithObs(Connection conn,List<TimeSheetsDto> timeSheetsDto,String batchId ,TaskDto selTask);
	 /**
	  * 方法描述：返回工时清单用于基于修改比较
	  * @param currentWeekFirstDay,currentWeekLastDay,reportType
	  */
	 List<TimeSheetsDto> getCurrentTimeSheets(Date currentWeekFirstDay,Date currentWeekLastDay,int reportType);
	 
	
	 /**
	 * 方法描述：选择可选驻地代表
	 * @param pid
	 */
	 List<PmResourceDto> getOtherResourcList(String pid);
	
	 /**
	  * 方法描述：加载个人报工方式
	  * @param proid
	  */
	 int[] loadReportWay(String proid);
}
