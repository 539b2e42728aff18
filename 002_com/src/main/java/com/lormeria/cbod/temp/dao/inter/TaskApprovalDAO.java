/*
 * Declares timesheet approval access. It lists pending batches for an approver, reads a batch's
 * date span and reported entries, records approval results, and updates tasks from submitted
 * timesheets. The two project-level queries take a Connection that the caller owns.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.lormeria.cbod.temp.bean.NoTaskReportDto;
import com.lormeria.cbod.temp.bean.NoTaskUserTreeDto;
import com.lormeria.cbod.temp.bean.PendingTimesheetsDto;
import com.lormeria.cbod.temp.bean.ReportTimesheetsDto;
import com.lormeria.cbod.temp.bean.SubmitTimesheetsDto;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public interface TaskApprovalDAO 
{
	/**
	 * 查询批次列表
	 */
	public List<PendingTimesheetsDto> getPendingTimesheets(String approver);


	/**
	 * 根据batchid获取批次覆盖天数
	 */
	public int getDateCountofTimesheets(String batchid);
	
	//根据batchid获取批次覆盖最晚日期
	public Date getLastDateByBatchid(String batchid);
	//根据batchid获取批次覆盖最早日期
	public Date getFirstDateByBatchid(String batchid);
	
	//根据批次ID 查询实际上报记录列表
	public List<ReportTimesheetsDto> listReportTimesheetsByBatchid(String batchid, String userId);
	
	/**
	 * Takes the batch id as an int, while the other batch lookups here take it as a String. The
	 * report date, approval date and approver id are passed alongside the submitted entries.
	 */
	public Boolean updateApprovalStatusOfTimesheets(List<SubmitTimesheetsDto> timesheet,Date reportdate, int batchId, Date approveDate, String approveUserId);
	
	//查询全部已审批用户列表
			public List<NoTaskReportDto> projectUserReport(Connection con,String projectId);
			
			public List<NoTaskUserTreeDto> queryAllUserInProject(Connection con,String projectId);
			
			public Boolean updateTaskById(List<SubmitTimesheetsDto> submitList);
			
			/**
			 * completePercent is a boxed Integer, so the type allows null, unlike the primitive
			 * count.
			 */
			public Boolean updateTaskStatus(String taskid, Date lastDate, int count, Integer completePercent);
}
