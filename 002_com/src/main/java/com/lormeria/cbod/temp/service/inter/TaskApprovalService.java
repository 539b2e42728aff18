package com.lormeria.cbod.temp.service.inter;

import com.lormeria.cbod.temp.bean.NoTaskReportParameterDto;
import com.lormeria.cbod.temp.bean.NoTaskUserTreeDto;
import com.lormeria.cbod.temp.bean.PendingTimesheetsDto;
import com.lormeria.cbod.temp.bean.ReportTimesheetsDto;
import com.lormeria.cbod.temp.bean.SubmitTimesheetsDto;

import java.util.Date;
import java.util.List;

/**
 * Approval works per batch: one batchId ties together the day count, the first and last report
 * dates and the detail rows. updateApprovalStatusOfTimesheets returns a Boolean object, not a
 * primitive.
 */
public interface TaskApprovalService{
	/**
	 * 查询待审批的工时
	 */
	List<PendingTimesheetsDto> getPendingTimesheets(String userId);
	/**
	 * 查询batchid所对应的天数
	 * @param batchId
	 */
	int getDateCountofTimesheets(String batchId);
	/**
	 * 查询工时清单的报工日期
	 * @param batchId
	 */
	Date getLastDateByBatchid(String batchId);
	/**
	 * 查询工时清单的报工日期
	 * @param batchId
	 */
	Date getFirstDateByBatchid(String batchId);
	/**
	 * 查询选中工时的信息
	 * @param batchId
	 */
	List<ReportTimesheetsDto> listReportTimesheetsByBatchid(String batchId, String userId);
	/**
	 * 
	 * @param list
	 * @param content
	 * @param statusData
	 * @param weekDate
	 * @param batchId
	 */
	Boolean updateApprovalStatusOfTimesheets(List<SubmitTimesheetsDto> list,Date content,int statusData,Date weekDate,String batchId);
	 /**
     * 获取项目树
     * @return projectTree
     */
    NoTaskUserTreeDto projectUserTree(NoTaskReportParameterDto form);
}
