/*
 * Declares project-scoped operations on PriorityTable roles and function groups, a listing of
 * ApplicationTable rows, and loadBution, which returns JSON arrays keyed by Integer. addPriority
 * declares no SQLException, while updatePriority does.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface IPriorityDAO {

	/**
	 * get role list by projectId
	 * @param projectId
	 * @throws SQLException
     * @return
	 */
	 List<PriorityTable> getRoleByProjectId(int projectId)throws SQLException;

	/**
	 * 查询所有的应用
	 * @return 所有的应用
	 */

	List<ApplicationTable> queryAllApplicationTable(Integer projectId) throws SQLException;

	public int addPriority(String name, String description, int projectID, int parentID);

	/**
	 * Takes the IDs as an int array so several entries go in one call, with a single boolean
	 * result for the whole batch.
	 */
	public boolean deleteSelectedFunGroup(int[] priority_id, int projectID) throws SQLException;

	int updatePriority(String name, int priority_id, String description, int parentID, int projectID) throws SQLException;

	public String importPriority(int projectID) throws SQLException;

	Map<Integer, JSONArray> loadBution();

    void updateButionSelected(String projectName, int parseInt, int itemid)
            throws SQLException;
}
