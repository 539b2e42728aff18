/*
 * Thin facade that forwards each timesheet query, and the batch delete, to a
 * TimeSheetsReviewService it builds itself. It returns the service's raw List or Boolean
 * unchanged.
 */
package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.temp.bean.FilterReturnObjectDto;
import com.lormeria.cbod.temp.service.imp.TimeSheetsReviewService;

import java.text.ParseException;
import java.util.List;

public class TimeSheetsReviewAction {
	/**
	 * Created with new for each action instance instead of being injected, so every action object
	 * holds its own service.
	 */
	private TimeSheetsReviewService timeSheetsReviewService = new TimeSheetsReviewService();
	public List getMyTimesheetsHistory( String projectId ){
		return this.timeSheetsReviewService.getMyTimesheetsHistory(projectId);
	}
	public List getReviewTimeSheets( Object obj ){
		return this.timeSheetsReviewService.getReviewTimeSheets(obj);
	}
	public List getUserListForFilter( Object obj, String projectId ){
		return this.timeSheetsReviewService.getUserListForFilter(obj, projectId);
	}
	
	public List getUserListForReport( Object obj, String projectId ){
		return this.timeSheetsReviewService.getUserListForReport(obj, projectId);
	}
	/**
	 * Any ParseException from the service call passes up to the caller unchanged.
	 */
	public List getTimesheetsHistory( FilterReturnObjectDto filterReturnObjectDto,
									  String projectId ) throws ParseException {
         List list = this.timeSheetsReviewService.getTimesheetsHistory(filterReturnObjectDto, projectId);
         // size() is called on the returned list, so a null result throws here before the return;
         // the count is printed to standard output.
         System.out.println("list size:"+list.size());
		 return list;
		
	}
	
	public Boolean deleteTimesheetsByBatchId(String batchid){
		return this.timeSheetsReviewService.deleteTimesheetsByBatchId(batchid);
	}
}
