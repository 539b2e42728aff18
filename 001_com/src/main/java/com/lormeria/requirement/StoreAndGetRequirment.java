/*
 * Declares the persistence contract for requirement trees: storing a whole tree, updating one
 * column of a node, deleting by rqid, loading a RequirementTreeModel, and recording and reading
 * update history. Each operation takes a projectId.
 */
package com.lormeria.requirement;

import java.util.Vector;

public interface StoreAndGetRequirment {
	/**
	 * 将需求树存入数据库
	 * 
	 * @param reqTreeNode
	 */
	public void storeTreeNodeToDB(RequirementTreeNode reqTreeNode,Integer projectId,String userName);
	
	public void updateRequirementToDB(int column,RequirementTreeNode treeNodeSelect, Object value, Integer projectId);

	/**
	 * 从需求表中删除需求
	 * 
	 * @param rqid
	 */
	public void deleRequirement(int rqid, Integer projectId);

	public RequirementTreeModel getRequirementTreeModelFromTable(Integer projectId)
			throws Exception;
	/**
	 * 用户历史更新
	 * @param treeNodeSelect
	 * @param column
	 */
	public void storeHistoryUpdate(RequirementTreeNode treeNodeSelect, int column, Integer projectId, String userName);
	/**
	 * 从历史更新表里取修改的内容
	 * @param treeNodeSelect
	 * @return
	 */
	public Vector getHistoryUpdate(RequirementTreeNode treeNodeSelect, Integer projectId);
}
