package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.temp.bean.NoTaskReportParameterDto;
import com.lormeria.cbod.temp.bean.NoTaskUserTreeDto;
import com.lormeria.cbod.temp.bean.PendingTimesheetsDto;
import com.lormeria.cbod.temp.bean.ReportTimesheetsDto;
import com.lormeria.cbod.temp.bean.SubmitTimesheetsDto;
import com.lormeria.cbod.temp.service.imp.TaskApprovalServiceImpl;

import java.util.Date;
import java.util.List;

/**
 * Holds the concrete TaskApprovalServiceImpl rather than an interface, and forwards each call
 * unchanged.
 */
public class TaskApprovalAction { 
	private TaskApprovalServiceImpl taskApprovalService = new TaskApprovalServiceImpl();
	
	/** 
	 * 根据项目id加载未审核任务汇报批次
	 * @param projectId
	 * @return list
	 */
	public List<PendingTimesheetsDto> getPendingTimesheets(String projectId){
		return taskApprovalService.getPendingTimesheets(projectId);
	}
	/**
	 * 根据批次id查询当前批次所对应的任务汇报信息的天数
	 * @param batchid
	 * @return int
	 */
	public int getDateCountofTimesheets(String batchid){
		return taskApprovalService.getDateCountofTimesheets(batchid);
	}
	/**
	 * 根据批次id查询最后一天
	 * @param batchid
	 * @return Date
	 */
	public Date getLastDateByBatchid(String batchid){
		return taskApprovalService.getLastDateByBatchid(batchid);
	}
	/**
	 * 根据批次id查询第一天
	 * @param batchid
	 * @return Date
	 */
	public Date getFirstDateByBatchid(String batchid){
		return taskApprovalService.getFirstDateByBatchid(batchid);
	}
	/**
	 * 根据批次id和审核状态，加载任务汇报信息
	 * @param batchid
	 * @param approvalStatus
	 * @return List
	 */
	public List<ReportTimesheetsDto> listReportTimesheetsByBatchid(String batchid,String approvalStatus){
		return taskApprovalService.listReportTimesheetsByBatchid(batchid, approvalStatus);
	}
	
	/**
	 * 审核任务汇报
	 * @param submitList 审核通过和审核不通过的任务列表
	 * @param lastDate 最后一天
	 * @param count
	 * @param firstDate 第一天
	 * @param reportUserId
	 * @return 返回结果true/false
	 */
	public Boolean updateApprovalStatusOfTimesheets(List<SubmitTimesheetsDto> submitList,Date lastDate,int count,Date firstDate,String reportUserId){
	// The count argument sits between the two Date arguments. Swapping lastDate and firstDate
	// still compiles, so keep the order exactly.
	return taskApprovalService.updateApprovalStatusOfTimesheets(submitList,lastDate,count,firstDate,reportUserId);
	}
	//人员组织机构树
	public NoTaskUserTreeDto projectUserTree(NoTaskReportParameterDto param){
		return taskApprovalService.projectUserTree(param);
	}
}
