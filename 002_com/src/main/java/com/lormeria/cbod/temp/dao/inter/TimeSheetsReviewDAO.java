/*
 * Declares timesheet review queries: a user's timesheets and history, user lists for filtering and
 * reports, filtered history, and deleting a batch. The user-list methods take the connection as a
 * plain Object.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.lormeria.cbod.temp.bean.FilterReturnObjectDto;
import com.lormeria.cbod.temp.bean.TimesheetsHistoryDto;

import java.util.List;

public interface TimeSheetsReviewDAO {

	public List getTimeSheets(String userId);
	
	public List getMyTimesheetsHistory(String userId);
	
	public List getUserListForFilter(Object connection, String userId);
	
	public List getUserListForReport(Object connection, String userId);
	
	public List<TimesheetsHistoryDto> getTimesheetsHistory(FilterReturnObjectDto object, String userId);
	
	public Boolean deleteTimesheetsByBatchId(String batchId);
}
