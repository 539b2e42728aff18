/*
 * Declares page-oriented report queries for a cycle. Each takes an id and a cycle key and returns
 * a net.sf.json object or array.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ITcPlanExtendDAO {
	JSONObject getCycleRunSumaryForPage(Integer id, Integer cycleIdpk)
			throws SQLException;

	JSONArray getCycleFailReqListForPage(Integer id, Integer cycleIdpk)
			throws SQLException;

	JSONArray getCycleFailCaseListForPage(Integer id, Integer cycleIdpk)
			throws SQLException;

	JSONObject getCycleSummaryReportForPage(Integer id, Integer cycleIdpk)
			throws SQLException;

	JSONArray getCycleBugInfoList(Integer id, Integer cycleIdpk)
			throws SQLException;

	/**
	 * Despite the get prefix it returns void, and it declares the broad Exception type.
	 */
	void getRunLogInfo(String string, Integer cycleIdpk, String changed,
			String sourceId, String cycleName) throws Exception;

	/**
	 * 查询用例数
	 */
	JSONArray getCaseCountByProject(
			List<Integer> cpd, List<String> type, int uverify);

	/**
	 * Takes an open java.sql.Statement from the caller rather than only ids.
	 */
	JSONArray getProjectSets(Statement statement, int cycleIdpk)
			throws SQLException;
}
