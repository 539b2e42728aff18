package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.RunHandlePlanDao;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcSetRunDAO extends UserInfoDAO implements ITcSetRunDAO
{
	/**
	 * Log output from this class appears under the RunHandlePlanDao logger category, not under
	 * this class's name.
	 */
	Logger log = Logger.getLogger(RunHandlePlanDao.class);

	/**
	 * Returns the run_id of the first mcm_run_baseinfo row for the cycle set, or null if there is
	 * none. The caller owns the connection: only the statement and result set are closed here.
	 */
	public String checkSetIsRun(Integer cycleId, Connection conn,
			Integer projectId) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String runId = null;

		String database = setDatabase(projectId);
		String sql = new StringBuilder("select run_id from ").append(database)
				.append(".mcm_run_baseinfo where cycle_Set_Id = ?").toString();

		try
		{
			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next())
			{
				runId = rset.getString(1);
			}
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, null, null);
		}

		return runId;
	}

	/**
	 * Same lookup as checkSetIsRun, but against mcm_run_log_baseinfo. The connection stays open
	 * for the caller.
	 */
	private String checkSetIsInRunLog(Integer cycleId, Connection conn,
			Integer projectId) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String runId = null;

		String database = setDatabase(projectId);
		String sql = new StringBuilder("select run_id from ").append(database)
				.append(".mcm_run_log_baseinfo where CYCLE_SET_ID = ?")
				.toString();

		try
		{
			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next())
			{
				runId = rset.getString(1);
			}
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, null, null);
		}

		return runId;

	}

	/**
	 * Builds one HandleTestCase per allcase table name, keyed by table name. If several rows share
	 * a table name, the last one read replaces the earlier ones. Each case gets a fresh UUID here,
	 * and insertStepBath later uses it to link steps to the case.
	 */
	private Map<String, HandleTestCase> getAllCaseFromHandRun(String tableName,
			Integer projectId, String planId, String setName, Integer type,
			Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);

		Map<String, HandleTestCase> handCaseMap = new HashMap<String, HandleTestCase>();

		try
		{
			StringBuffer sql = new StringBuffer()
					.append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition")
					.append(" from "+database+".allcase acase inner join ")
					.append(" (select table_Name from "+database+".allset_set where project_id = ? and set_name = ?) aset ")
					.append(" on acase.table_name = aset.table_name where acase.project_id = ?");

			// With type 1, only cases whose run_state is not 2 are copied.
			if (type.intValue() == 1)// 存在未运行用例
			{
				sql.append(" and acase.run_state != 2");
			}

			{
				pstmt = conn.prepareStatement(sql.toString());
				// The bind order must follow the placeholders: the subquery's project_id and
				// set_name come first, then the outer acase.project_id.
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);
				rset = pstmt.executeQuery();
				while (rset.next())
				{
					HandleTestCase hcase = new HandleTestCase();
					hcase.setCaseid(UUIDHexGenerator.generate());
					hcase.setSourceCaseId(rset.getInt(1));
					hcase.setCasename(rset.getString(2));
					hcase.setTablename(rset.getString(3));
					hcase.setRiq(rset.getInt(4));
					hcase.setGroupcasename(rset.getString(5));
					hcase.setGroupsetname(setName);
					hcase.setVersion(rset.getString(6));
					hcase.setDescription(rset.getString(7));
					hcase.setPrecondition(rset.getString(8));
					hcase.setPlanid(planId);
					handCaseMap.put(hcase.getTablename(), hcase);
				}
			}
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, null, null);
		}
		return handCaseMap;

	}

	/**
	 * This positional insert depends on mcm_run_baseinfo having exactly these 12 columns in this
	 * order. A new run starts at state 0, with its start time set to now and no user, description
	 * or IP.
	 */
	public void insertRunPlanDate(HandlePlanModel hpm, Integer projectId,
			Connection conn) throws SQLException
	{
		/* 向数据库插入计划数据 */
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = new StringBuilder("insert into ").append(database).append(
				".mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?)").toString();
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, hpm.getPlanid());// PLAN_ID
			pstmt.setInt(2, projectId);// PROJECT_ID
			pstmt.setString(3, hpm.getPlanName());// PLAN_NAME
			pstmt.setString(4, hpm.getRunPlanName());// RUN_PLAN_NAME
			pstmt.setTimestamp(5, StringUtil.getNow());// RUN_STARTTIME
			pstmt.setString(6, null);// RUN_USER_NAME
			pstmt.setString(7, null);// RUN_DESCRIPTION
			pstmt.setString(8, null);// RUN_PLAN_IP
			pstmt.setInt(9, 0);// RUN_PLAN_STATE
			pstmt.setString(10, hpm.getRunPlanNameDesc());// RUN_PLAN_DESCRIPTION
			pstmt.setString(11, "");
			pstmt.setInt(12, hpm.getPlanCycleSetId());// CYCLE_ID
			pstmt.execute();
			log.debug(sql);

		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Case rows are inserted before their steps. Each step carries the case id already set on its
	 * HandleTestCase.
	 */
	private void copyCaseToHandRun(Map<String, HandleTestCase> handCaseMap,
			Integer projectId, Connection conn) throws SQLException
	{
		insertHandleTest(handCaseMap.values(), conn, projectId);

		insertStepBath(handCaseMap, projectId, conn);
	}

	/**
	 * This positional insert depends on the 15-column order of mcm_case_baseinfo. Rows are sent in
	 * batches of 100, and the final executeBatch sends the rest. For example, 250 cases are sent
	 * as 100, 100 and 50.
	 */
	private void insertHandleTest(Collection<HandleTestCase> htcList,
			Connection conn, Integer projectId) throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = new StringBuilder("insert into ")
				.append(database)
				.append(
						".mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
				.toString();
		try
		{
			int count = 0;
			pstmt = conn.prepareStatement(sql);

			for (HandleTestCase htc : htcList)
			{
				pstmt.setString(1, htc.getCaseid());// CASE_ID
				pstmt.setString(2, null);// CASE_USER_NAME
				pstmt.setString(3, htc.getCasename());// CASE_NAME
				pstmt.setString(4, htc.getVersion());// CASE_VERSION
				pstmt.setInt(5, htc.getCasestate());// CASE_STATE
				pstmt.setDate(6, null);// CASE_STARTTIME
				pstmt.setDate(7, null);// CASE_ENDTIME
				pstmt.setString(8, htc.getPlanid());// GROUP_RUN_ID
				pstmt.setString(9, htc.getGroupsetname());// GROUP_NAME
				pstmt.setString(10, htc.getTablename());// demand_id
				pstmt.setString(11, null);// CASE_ERROR_DESC
				pstmt.setString(12, null);// CASE_ERROR_FILE
				pstmt.setString(13, htc.getDescription());// case_desc
				pstmt.setString(14, htc.getPrecondition());// case_precondition
				pstmt.setInt(15, htc.getSourceCaseId());// case_source_id
				pstmt.addBatch();
				count++;
				if (count % 100 == 0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			log.debug(sql);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Both inserts share one transaction with auto-commit off, so an exception rolls back the case
	 * row and its steps together. The exception is not rethrown.
	 */
	@Override
	public void copyCaseToHandRun(HandleTestCase handCase, Integer projectId)
			throws SQLException
	{
		Connection conn = null;
		Session session = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// This call sets a new case id on handCase. It has to run before insertStepBath, which
			// reads that id from the map.
			insertHandleTest(handCase, projectId.intValue(), conn);
			Map<String, HandleTestCase> handCaseMap = new HashMap<String, HandleTestCase>();
			handCaseMap.put(handCase.getTablename(), handCase);
			insertStepBath(handCaseMap, projectId, conn);
			conn.commit();
		}
		catch (Exception e)
		{
			conn.rollback();
		}
		finally
		{
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * INSERT ... SELECT copies the name, version, description, precondition and pk_id from every
	 * allcase row matching the table name and project. No match inserts nothing. Several matches
	 * insert several rows with the same CASE_ID.
	 */
	private void insertHandleTest(HandleTestCase htc, int projectId,
			Connection conn) throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = new StringBuilder("insert into ")
				.append(database)
				.append(".mcm_case_baseinfo (")
				.append("CASE_ID,CASE_USER_NAME,CASE_NAME,")
				.append("CASE_VERSION,CASE_STATE,CASE_STARTTIME,")
				.append("CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,")
				.append(
						"demand_id,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id")
				.append(
						") select ?,?,NAME,VERSION,?,?,?,?,?,?,?,?,DESCRIPTION,precondition,pk_id from ")
				.append(database)
				.append(".allcase where TABLE_NAME = ? and PROJECT_ID = ?").toString();
		try
		{
			htc.setCaseid(UUIDHexGenerator.generate());
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());// CASE_ID
			pstmt.setString(2, null);// CASE_USER_NAME
			pstmt.setInt(3, 0);// CASE_STATE
			pstmt.setDate(4, null);// CASE_STARTTIME
			pstmt.setDate(5, null);// CASE_ENDTIME
			pstmt.setString(6, htc.getPlanid());// GROUP_RUN_ID
			pstmt.setString(7, htc.getSetname());// GROUP_NAME
			pstmt.setString(8, htc.getTablename());// demand_id
			pstmt.setString(9, null);// CASE_ERROR_DESC
			pstmt.setString(10, null);// CASE_ERROR_FILE
			pstmt.setString(11, htc.getTablename());// TABLE_NAME
			pstmt.setInt(12, projectId);
			pstmt.executeUpdate();
			log.debug(sql);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Reads manualcase steps for every table name in htcMap and inserts them into
	 * mcm_case_steps_baseinfo under the matching case id. Every table_name returned, once trimmed,
	 * must be a key of htcMap.
	 */
	private void insertStepBath(Map<String, HandleTestCase> htcMap,
			Integer projectId, Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);

		StringBuilder paramSql = new StringBuilder();
		paramSql
				.append("select contant,seq,expected_result,description,table_name from ");
		paramSql.append(database)
				.append(".manualcase where project_id=").append(projectId);

		try
		{
			List<HandleTestStep> list = new ArrayList<HandleTestStep>();
			HandleTestStep ht = null;
			StringBuilder valueSql = new StringBuilder("");
			// table names bound to the placeholders of the current query
			List<String> batchNames = new ArrayList<String>();
			Set<String> keySet = htcMap.keySet();
			int count = 0;
			// Table names are grouped into queries of up to 1000 OR'd placeholders. For example,
			// 2500 names run as 1000, then 1000 inside the loop, and the last 500 after it.
			for (String _tableName : keySet)
			{
				if (valueSql.length() > 0)
				{
					valueSql.append(" OR ");
				}
				valueSql.append("table_name=?");
				batchNames.add(_tableName);
				count++;
				if (count % 1000 == 0)
				{
					pstmt = conn.prepareStatement(paramSql.toString()
							+ " and (" + valueSql.toString() + ")");
					for (int i = 0; i < batchNames.size(); i++)
					{
						pstmt.setString(i + 1, batchNames.get(i));
					}
					rset = pstmt.executeQuery();
					while (rset.next())
					{
						ht = new HandleTestStep();
						String tableName = rset.getString("table_name");
						// The table_name read back is trimmed before the lookup. Map keys are
						// compared exactly, so a value padded by the column type would otherwise
						// not be found.
						String caseId = (htcMap.get(tableName.trim()))
								.getCaseid();
						ht.setCaseId(caseId);
						ht.setCaseSteps(rset.getString(1));
						ht.setCaseExpectedResult(rset.getString(3));
						ht.setCaseStepsSeq(rset.getInt(2));
						ht.setDescription(rset.getString(4));
						list.add(ht);
					}
					// This reset starts the next group empty. Without it, the next query would
					// repeat the earlier names and the bind indexes would grow past the new group.
					valueSql.delete(0, valueSql.length());
					batchNames.clear();
					count = 0;
				}
			}

			// This picks up the last partial group. When the key count is an exact multiple of
			// 1000, count is 0 here and no extra query runs.
			if (count > 0)
			{
				pstmt = conn.prepareStatement(paramSql.toString() + " and ("
						+ valueSql.toString() + ")");
				for (int i = 0; i < batchNames.size(); i++)
				{
					pstmt.setString(i + 1, batchNames.get(i));
				}
				rset = pstmt.executeQuery();
				while (rset.next())
				{
					ht = new HandleTestStep();
					String tableName = rset.getString("table_name");
					String caseId = (htcMap.get(tableName.trim())).getCaseid();
					ht.setCaseId(caseId);
					ht.setCaseSteps(rset.getString(1));
					ht.setCaseExpectedResult(rset.getString(3));
					ht.setCaseStepsSeq(rset.getInt(2));
					ht.setDescription(rset.getString(4));
					list.add(ht);
				}
			}

			String sql = new StringBuilder("insert into ")
					.append(database)
					.append(
							".mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result,description) values (?,?,?,?,?)")
					.toString();
			count = 0;
			pstmt = conn.prepareStatement(sql);
			for (HandleTestStep _ht : list)
			{
				pstmt.setString(1, _ht.getCaseId());// CASE_ID
				pstmt.setString(2, _ht.getCaseSteps());// CASE_STEPS
				pstmt.setInt(3, _ht.getCaseStepsSeq());// CASE_STEPS_SEQ

				pstmt.setString(4, _ht.getCaseExpectedResult());
				pstmt.setString(5, _ht.getDescription());
				pstmt.addBatch();
				count++;
				// Step rows are sent in batches of 100, and the final executeBatch sends the
				// remainder.
				if (count % 100 == 0)
				{
					pstmt.executeBatch();
				}

			}
			pstmt.executeBatch();

		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 获得MCM_CASE_BASEINFO中的数据
	 */
	@Override
	public Object getMcmCaseBaseInfo(String runId, String caseTableName,
			Integer projectId) throws SQLException
	{

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;

		try
		{
			String database = setDatabase(projectId);

			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder()
					.append(
							"SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id FROM ")
					.append(database)
					.append(
							".mcm_case_baseinfo where group_run_id = ? AND demand_id = ?")
					.toString();

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			pstmt.setString(2, caseTableName);
			rset = pstmt.executeQuery();

			if (rset.next())
			{
				mcmCaseBaseInfo = new JSONObject();
				mcmCaseBaseInfo.put("caseId", rset.getString("CASE_ID"));
				mcmCaseBaseInfo.put("caseName", rset.getString("CASE_NAME"));
				mcmCaseBaseInfo.put("caseUserName", rset
						.getString("CASE_USER_NAME"));
				mcmCaseBaseInfo.put("caseVersion", rset
						.getString("CASE_VERSION"));
				mcmCaseBaseInfo.put("caseState", rset.getString("CASE_STATE"));
				mcmCaseBaseInfo.put("caseStateTime", rset
						.getString("CASE_STARTTIME"));
				mcmCaseBaseInfo.put("caseEndTime", rset
						.getString("CASE_ENDTIME"));
				mcmCaseBaseInfo
						.put("groupRunId", rset.getString("GROUP_RUN_ID"));
				mcmCaseBaseInfo.put("groupName", rset.getString("GROUP_NAME"));
				mcmCaseBaseInfo.put("caseErrorDesc", rset
						.getString("CASE_ERROR_DESC"));
				mcmCaseBaseInfo.put("caseErrorFile", rset
						.getString("CASE_ERROR_FILE"));
				mcmCaseBaseInfo.put("caseDesc", rset.getString("CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset
						.getString("case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId", rset
						.getString("case_source_Id"));
				mcmCaseBaseInfo.put("demandId", caseTableName);

			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}

		return mcmCaseBaseInfo;
	}

	/**
	 * 获得MCM_CASE_BASEINFO中的数据 根据左右标记获取下一条用例信息
	 */
	@Override
	public JSONObject getNextMcmCaseBaseInfo(String runId, String caseId,
			String type, String executor, Integer projectId)
			throws SQLException
	{

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;

		try
		{
			String database = setDatabase(projectId);

			session = openSession();
			conn = session.connection();

			StringBuffer sql = new StringBuffer()
					.append(
							"SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id,demand_id FROM ")
					.append(database)
					.append(".mcm_case_baseinfo where group_run_id = ?");
			boolean hasExecutor = executor != null && !"".equals(executor);
			if (hasExecutor)
			{
				sql.append(" and case_user_name = ?");
			}
			boolean hasCaseId = false;
			if ("L".equals(type))
			{
				// FETCH FIRST 1 ROWS ONLY is DB2 syntax and limits the result to a single row.
				sql.append(" and case_Id<?").append(
						" order by CASE_ID desc FETCH FIRST 1 ROWS ONLY");
				hasCaseId = true;
			}
			else if ("R".equals(type))
			{
				sql.append(" and case_Id>?").append(
						" FETCH FIRST 1 ROWS ONLY");
				hasCaseId = true;
			}

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			// Parameters are bound in the same order their conditions were appended: the run id,
			// then the executor if present, then the case id if present.
			int paramIndex = 2;
			if (hasExecutor)
			{
				pstmt.setString(paramIndex++, executor);
			}
			if (hasCaseId)
			{
				pstmt.setString(paramIndex, caseId);
			}

			rset = pstmt.executeQuery();
			if (rset.next())
			{
				mcmCaseBaseInfo = new JSONObject();
				mcmCaseBaseInfo.put("caseId", rset.getString("CASE_ID"));
				mcmCaseBaseInfo.put("caseName", rset.getString("CASE_NAME"));
				mcmCaseBaseInfo.put("caseUserName", rset
						.getString("CASE_USER_NAME"));
				mcmCaseBaseInfo.put("caseVersion", rset
						.getString("CASE_VERSION"));
				mcmCaseBaseInfo.put("caseState", rset.getString("CASE_STATE"));
				mcmCaseBaseInfo.put("caseStateTime", rset
						.getString("CASE_STARTTIME"));
				mcmCaseBaseInfo.put("caseEndTime", rset
						.getString("CASE_ENDTIME"));
				mcmCaseBaseInfo
						.put("groupRunId", rset.getString("GROUP_RUN_ID"));
				mcmCaseBaseInfo.put("groupName", rset.getString("GROUP_NAME"));
				mcmCaseBaseInfo.put("caseErrorDesc", rset
						.getString("CASE_ERROR_DESC"));
				mcmCaseBaseInfo.put("caseErrorFile", rset
						.getString("CASE_ERROR_FILE"));
				mcmCaseBaseInfo.put("caseDesc", rset.getString("CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset
						.getString("case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId", rset
						.getString("case_source_Id"));
				mcmCaseBaseInfo.put("demandId", rset.getString("demand_id"));
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}

		return mcmCaseBaseInfo;
	}

	/**
	 * Returns every step row of the case as a JSONArray of string values. The array is empty, not
	 * null, when the case has no steps.
	 */
	@Override
	public Object mcmCaseStepsBaseInfo(String caseId, Integer projectId)
			throws SQLException
	{

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);

		JSONArray mcmCaseStepBaseInfoList = new JSONArray();
		try
		{
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder()
					.append(
							"SELECT CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,STEPS_ID,case_expected_result,description,case_fact_result FROM ")
					.append(database)
					.append(".mcm_case_steps_baseinfo WHERE CASE_ID = ?")
					.toString();

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, caseId);
			rset = pstmt.executeQuery();
			while (rset.next())
			{
				JSONObject stepInfo = new JSONObject();
				stepInfo.put("caseId", rset.getString("CASE_ID"));
				stepInfo.put("caseSteps", rset.getString("CASE_STEPS"));
				stepInfo.put("caseStepsSEQ", rset.getString("CASE_STEPS_SEQ"));
				stepInfo.put("stepsId", rset.getString("STEPS_ID"));
				stepInfo.put("caseExpectedResult", rset
						.getString("case_expected_result"));
				stepInfo.put("description", rset.getString("description"));
				stepInfo
						.put("caseFactResult", rset.getString("case_fact_result"));
				mcmCaseStepBaseInfoList.add(stepInfo);
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}

		return mcmCaseStepBaseInfoList;
	}

	/**
	 * Same query as checkSetIsRun, but it opens its own session and closes it along with the
	 * connection.
	 */
	@Override
	public String getRunId(Integer cycleId, Integer projectId)
			throws SQLException
	{

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String runId = null;

		String database = setDatabase(projectId);
		String sql = new StringBuilder("select run_id from ").append(database)
				.append(".mcm_run_baseinfo where cycle_Set_Id = ?").toString();

		try
		{
			session = openSession();
			conn = session.connection();

			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next())
			{
				runId = rset.getString(1);
			}
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}

		return runId;
	}


    	public Integer sendHandRunAll(HandlePlanModel hpm, String tableName, Integer projectIdj, boolean isUpCaseRunState ) throws SQLException{
		
		return null;
	}
}
