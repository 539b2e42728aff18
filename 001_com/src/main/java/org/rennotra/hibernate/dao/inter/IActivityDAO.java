/*
 * Declares activity lookups and updates scoped by workflow and project. Most methods take a
 * caller-supplied Connection; the four ref lookups take none.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.rennotra.hibernate.mapping.Activity;

public interface IActivityDAO extends IBaseDAO{
	
	/**
	 * cache sets how many rows are batched before each flush.
	 */
	public boolean addActivitySet(Activity[] activitys, int cache,
			Integer projectId, Connection conn);

	public List getActivityByWorkflowId(Integer workflowId, Integer projectId,
			Connection conn);

	public Map<Integer, Activity> getActivityMapByWorkflowId(Integer workflowId, Integer projectId,
			Connection conn);

	public Activity getActivityByIdAndWorkflowId(Integer activityId, Integer workflowId, Integer projectId, Connection conn);

	public boolean updateActivity(Activity activity, Integer projectId, Connection conn);

	/**
	 * These four lookups take no Connection, unlike the rest of this interface.
	 */
	public List getNotPassedActivityByRefActivity(Integer[] parentIds, Integer taractivityId, Integer projectId);

	public List getNotPassedActivityByRefUser(Integer[] parentIds, Integer projectId);

	public List getPassedActivityByRefActivity(Integer[] parentIds, Integer projectId);

	/**
	 * Takes a workflowId where its three sibling lookups take a projectId.
	 */
	public List getPassedActivityByRefUser(Integer[] refUserIds, Integer workflowId);

	/**
	 * Returns nothing, so callers get no signal of success or failure.
	 */
	public void clearIsPassed(Integer activityId, Integer workflowId, Integer projectId, Connection conn);
}
