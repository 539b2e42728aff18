/*
 * Declares task time reporting access: creating report batches, selecting a user's tasks over a
 * date range, and looking up tasks, resources, approvers and WBS rows. It also writes timesheets.
 * The timesheet writers take a Connection plus separate insert, update and sometimes delete lists,
 * so one call applies a whole set of changes.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.ralrivo.tc.sysuser.SysUser;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskReportBatch;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public interface TaskReportDao {

	public Boolean insertTaskReportBatch(PmTaskReportBatch batch);
	
	public List<TaskDto> selectTaskByStatus(Connection con,String userId,SysUser userkey ,String orgcode,String USER_CODE,Date begin, Date end);
	
	public Boolean updateTaskStatus(String id);
	
	public SysUser getCheckUser();
	
	public PmTaskDto getPmTaskById(String taskId);
	/**
	 * These three return raw Lists, so their element types are decided by the implementation.
	 */
	public List queryWBSForProjectId(String conditionStr,String sqlPageStr);
	public List queryObsUsersForUserId(String userId,String projectId);
	public List queryResourceForUserId(String userId, String projectId);
	
	public PmResource getPmResourceById(String resourceId);
	
	/**
	 * Edits are split by kind into three lists, and the Obs variant on the next line has no delete
	 * list.
	 */
	public Boolean insertTimeSheets(Connection conn,List<TimeSheetsDto> insertList,List<TimeSheetsDto> updateList,List<TimeSheetsDto> deleteList);
	public Boolean insertTimeSheetsWithObs(Connection conn,List<TimeSheetsDto> insertList,List<TimeSheetsDto> updateList);
	
	public Boolean reInsertTimeSheets(List<TimeSheetsDto> timesheet, String batchId);
	
	public String getApprovalUserByProjectId(String projectId);
	//判断条件 开始日期、结束日期  用户、批次
	public List<TimeSheetsDto> booleanHasBatchByDate(Connection conn,String projectId,Date startTime,Date endTime,int userId, String status);
	//同上结构
	public List<TimeSheetsDto> booleanHasBatchByDateForObs(Connection conn,String projectId,Date startTime,Date endTime,String obsId);
	//开始日期  结束日期 批次
	public List<TimeSheetsDto> getCurrentTimeSheets(Date startDate,Date endDate,int batchId);
	//查询批次ID 为batchId下的非任务上报的资源列表 
	public List<PmResourceDto> getOtherResourcList(String batchId);
	
	/**
	 * Returns an int and runs on the caller's connection, like the timesheet writers.
	 */
	public int updateTaskResourceActNum(List<TimeSheetsDto> list,Connection conn);
	
	/**
	 * Returns an int array for a project, and the implementation decides what each element means.
	 */
	public int[] returnReportType(String projectId);
}
