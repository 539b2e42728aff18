package com.lormeria.cbod.priority;

/**
 * Parameters of a bug list query (BugManageServiceImpl.getQueryBean fills it, BugViewDAO reads
 * it). queryFlag 0 pages the result by pageIndex and pageCount.
 */
public class QueryParameterBean {
	public Integer queryFlag = 0;
	public int flag;
	public int pageIndex;
	public int pageCount;
	public int current_project_id;
	public String my_id;
	public String[] person_Id;
	public String user_ids;
	public String beginTime;
	public String endTime;
	public String statusId;
	public String orderType;
	public String orderStatus;
	public String bug_id;
}
