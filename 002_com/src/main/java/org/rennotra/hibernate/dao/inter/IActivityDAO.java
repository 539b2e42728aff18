package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.rennotra.hibernate.mapping.Activity;

/*
 * 		Activity's DAO access layer interface
 * 
 */
public interface IActivityDAO extends IBaseDAO
{
	/**
	 * @param 	activitys[]任务数组
	 * 			workflowid当前任务的模板id
	 * 			startIndex 开始任务的索引
	 * 			conn 连接
	 */
	public boolean addActivitySet(Activity[] activitys, int startIndex, Integer workflowid, Connection conn);
	
	/** 通过和流程模板对应的个人任务列表
	 *  @param	workflowid 流程模板id, userid 责任人id, conn 数据库连接
	 * 
	 */
	public List getActivityByWorkflowId(Integer workflowid, Integer userid, Connection conn);

	/** 通过和流程模板对应的个人任务列表并组织成map结构
	 *  @param	workflowid 流程模板id, userid 当前责任人id, conn 数据库连接
	 * 
	 */
	public Map<Integer, Activity> getActivityMapByWorkflowId(Integer workflowid, Integer userid, Connection conn);
	
	/**	由流程ID及任务ID查找任务
	 * 
	 * @param activityid, workflowid
	 * @return Activity
	 */
	public Activity getActivityByIdAndWorkflowId(Integer activityid, Integer workflowid, Integer userid, Connection conn);

	/**	更新任务
	 * 
	 * @param activity
	 * 			新任务的内容
	 * @return boolean
	 */
	public boolean updateActivity(Activity activity, Integer userid, Connection conn);
	
	/**	由当前任务的前节点集合查找出尚未完成的任务
	 * 
	 * @param 前节点集合
	 * @return List<Activity>
	 */
	public List getNotPassedActivityByRefActivity(Integer[] previousActivityIdSet, Integer status, Integer userid);
	
	/**	由当前任务责任人的集合查找出尚未完成的任务
	 * 
	 * @param 前节点责任人集合
	 * @return List<Activity>
	 */
	public List getNotPassedActivityByRefUser(Integer[] previousUserIdSet, Integer userid);
	
	/**	由当前完成的前置任务集合
	 * 
	 * @param 前节点集合
	 * 			flowStatus 所在流程的状态
	 * @return List<Activity>
	 */
	public List getPassedActivityByRefActivity(Integer[] previousActivityIdSet, Integer flowStatus);
	
	/**	由当前任务责任人的集合查找出已完成的任务
	 * 
	 * @param 前节点责任人集合
	 * @return List<Activity>
	 */
	public List getPassedActivityByRefUser(Integer[] previousUserIdSet, Integer workflowId);
	
	/**	回退到这个任务，将当前的任务的ISSPASSED设置为0
	 * 	这里的当前状态为回退之前的，不能置为回退之后的
	 */
	public void clearIsPassed(Integer activityid, Integer userid, Integer currentstatus, Connection conn);

}
