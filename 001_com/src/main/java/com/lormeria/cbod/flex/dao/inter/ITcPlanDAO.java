/*
 * Declares queries over plan runs, requirements, attribute projects and bug records, keyed by
 * task, cycle or project ids. It also declares one update driven by a JSONObject. It extends
 * IUserInfoDAO.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface ITcPlanDAO extends IUserInfoDAO {

	String getRunId(Integer taskId, Integer cycleIdpk) throws SQLException;

	/**
	 * cycleIdPk is a raw List, so its element type is not checked at compile time.
	 */
	List<Map<String, String>> getCaseByRunLogId(int taskId, List cycleIdPk,
			String runId) throws SQLException;

	int getReqNumByProjectId(int cycleIdPk) throws SQLException;

	/**
	 * 查询AttritbuteProject
	 * 
	 * @param cycleIdPk
	 *            项目id
	 * @throws SQLException
	 *             异常
	 */
	Map<Integer, AttriButeProject> getAttributeProject(int vi, Integer cycleIdPk)
			throws SQLException;

	/**
	 * 查询展现的内容
	 * 
	 * @param taskId
	 *            执行ID
	 * @throws SQLException
	 *             异常
	 */
	List<String> qureyCycleIds(String taskId) throws SQLException;

	void updateCycleIdByBugId(JSONObject jsonObject) throws SQLException;

	/**
	 * The only method here that declares no SQLException.
	 */
	List<BugTable> checkBugFixedInVersion(String caseId, String arg1);

	String getRunNameByPlanId(Integer id, Integer cycleIdpk)
			throws SQLException;

	/**
	 * Returns a map from Integer keys to lists of strings.
	 */
	Map<Integer, List<String>> getDemTotaByCycle(String string, Integer id)
			throws SQLException;

	Integer getDemTotal(Integer id) throws SQLException;

}
