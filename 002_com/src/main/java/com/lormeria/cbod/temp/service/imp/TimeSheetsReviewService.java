/*
 * Serves the timesheet review screens with timesheet history, filter and report user lists, and
 * deletion of a batch, passing each call and its arguments straight to a TimeSheetsReviewDAOImpl
 * created with the service. getTimeSheets and getReviewTimeSheets return null without consulting
 * it.
 */
package com.lormeria.cbod.temp.service.imp;

import com.lormeria.cbod.temp.bean.FilterReturnObjectDto;
import com.lormeria.cbod.temp.dao.imp.TimeSheetsReviewDAOImpl;

import java.text.ParseException;
import java.util.List;

/**
 * 日报表服务接口组件
 */
public class TimeSheetsReviewService {
	/**填报接口**/
	private TimeSheetsReviewDAOImpl timeSheetsReviewDAO = new TimeSheetsReviewDAOImpl();
	    
    /**
	 * 取出相应的日报表的待确认填报记录
	 * @param status
	 */
	public List getTimeSheets(String status){
		return null;
	}
    /**
     * 以下方法为查询符合条件的填报记录接口
     */
    
    
    public List getMyTimesheetsHistory(String projectId){
    	return timeSheetsReviewDAO.getMyTimesheetsHistory(projectId);
    }
    
    public List getReviewTimeSheets(Object obj){
    	return null;
    }
    public List getUserListForFilter(Object obj,String projectId){
    	return timeSheetsReviewDAO.getUserListForFilter(obj,projectId);
    }
    
    public List getUserListForReport(Object obj,String projectId){
    	return timeSheetsReviewDAO.getUserListForReport(obj,projectId);
    }
    
    public List getTimesheetsHistory(FilterReturnObjectDto filterReturnObjectDto,String projectId) throws ParseException{
    	// Any ParseException raised by the DAO reaches the caller unchanged.
    	return timeSheetsReviewDAO.getTimesheetsHistory(filterReturnObjectDto,projectId);
    }
   
    /**
     * 删除该批次的填报信息
     */
    public Boolean deleteTimesheetsByBatchId(String batchid){
    	// The DAO's Boolean result is returned directly.
    	return timeSheetsReviewDAO.deleteTimesheetsByBatchId(batchid);
    }
}
