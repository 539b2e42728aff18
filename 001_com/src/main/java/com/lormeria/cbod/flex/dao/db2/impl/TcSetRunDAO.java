/*
 * Data access for manual test runs: it reads and writes run, case and step records in a
 * per-project schema, and lists plans, cycles and cycle sets. Methods that take a Connection run
 * inside the caller's connection and transaction, while the public lookups open their own
 * Hibernate session and close it in finally. Copying a case into a run is a two-stage path. First
 * a mcm_case_baseinfo row is inserted, which assigns or uses the case's generated id. Then the
 * source steps from manualcase are matched back to that id by table name and inserted into
 * mcm_case_steps_baseinfo, so the case insert must come first.
 */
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
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import java.sql.Statement;

/**
 * Uses setDatabase, openSession and closeSession from the UserInfoDAO base, since none of them is
 * defined here; SQL errors are logged and then rethrown unchanged to the caller.
 */
public class TcSetRunDAO extends UserInfoDAO implements ITcSetRunDAO
{
	/**
	 * Shared by every method here, both to log SQL error messages before rethrowing and to
	 * debug-log executed statements.
	 */
	Logger log = Logger.getLogger(RunHandlePlanDao.class);

	/**
	 * Returns the run_id of the first mcm_run_baseinfo row whose cycle_Set_Id equals cycleId, or
	 * null when no row matches; it uses the caller's connection rather than opening a session.
	 */
	public String checkSetIsRun(Integer cycleId, Connection conn,
			Integer projectId) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String runId = null;

		// The schema name is spliced into the SQL text rather than bound, because a JDBC
		// placeholder can only stand for a value, not a table qualifier.
		String database = setDatabase(projectId);
		String sql = new StringBuilder("select run_id from ").append(database)
				.append(".mcm_run_baseinfo where cycle_Set_Id = ?").toString();

		try
		{
			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			// Only the first row is read, so if several runs share the cycle set the one returned
			// depends on the database's row order.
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
			// Only the result set and statement are handed to closeSession, with null connection
			// and session, leaving the caller's connection for its further work.
			closeSession(rset, pstmt, null, null);
		}

		return runId;
	}

	/**
	 * Same lookup as checkSetIsRun but against mcm_run_log_baseinfo; returns null when the cycle
	 * set has no logged run.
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
	 * Builds one HandleTestCase per distinct allcase row that is joined to an allset_set row of
	 * the project, stamping each with the given planId and setName.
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

			// With type 1 only cases whose run_state is not 2 are kept; any other type value adds
			// no filter and takes every matching case.
			if (type.intValue() == 1)// 存在未运行用例
			{
				sql.append(" and acase.run_state != 2");
			}

			{
				pstmt = conn.prepareStatement(sql.toString());
				// Placeholders in order: project id for the allset_set subquery, tableName for its
				// set_name, then project id again for allcase.
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);
				rset = pstmt.executeQuery();
				while (rset.next())
				{
					HandleTestCase hcase = new HandleTestCase();
					// Every fetched case gets a newly generated UUID as its run case id,
					// independent of its source pk_id kept in sourceCaseId.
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
					// Keyed by table name, so if two rows share a table name the later row
					// replaces the earlier one in the map.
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
	 * Inserts one mcm_run_baseinfo row by column position, so the twelve values must stay in the
	 * table's column order.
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
			// The start time is taken from StringUtil.getNow at insert time, and the run state
			// starts at 0 with user, description and IP left null.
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
	 * Copies a batch of prepared cases and their steps using the caller's connection, leaving
	 * commit or rollback to the caller.
	 */
	private void copyCaseToHandRun(Map<String, HandleTestCase> handCaseMap,
			Integer projectId, Connection conn) throws SQLException
	{
		// Case rows go in before steps because insertStepBath looks up each step's case id from
		// these same map entries.
		insertHandleTest(handCaseMap.values(), conn, projectId);

		insertStepBath(handCaseMap, projectId, conn);
	}

	/**
	 * Batch-inserts the given cases into mcm_case_baseinfo by column position, with start and end
	 * times and error fields left null.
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
				// Flushes the batch every 100 rows to bound its size; for 250 cases batches run at
				// 100 and 200, and the final executeBatch sends the remaining 50.
				if (count % 100 == 0)
				{
					pstmt.executeBatch();
				}
			}
			// Sends whatever is left after the last full hundred; with an empty collection it
			// executes an empty batch.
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
	 * row and its steps together. The exception is rethrown after the rollback.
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
			// This call assigns a new UUID to handCase, which insertStepBath then reads through
			// the map, so the two calls cannot be swapped.
			insertHandleTest(handCase, projectId.intValue(), conn);
			Map<String, HandleTestCase> handCaseMap = new HashMap<String, HandleTestCase>();
			// A one-entry map lets the single case reuse the batched step copier, keyed by the
			// same table name that the steps are matched on.
			handCaseMap.put(handCase.getTablename(), handCase);
			insertStepBath(handCaseMap, projectId, conn);
			conn.commit();
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			if (conn != null)
			{
				conn.rollback();
			}
			// A non-SQL exception is wrapped in an SQLException with the original as cause, so
			// callers only deal with SQLException.
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			SQLException ex = new SQLException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		finally
		{
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Inserts one run case by copying name, version, description, precondition and pk_id straight
	 * from the allcase row(s) matching the case's table name and project.
	 */
	private void insertHandleTest(HandleTestCase htc, int projectId,
			Connection conn) throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// INSERT ... SELECT, so if no allcase row matches, zero rows are inserted and no error is
		// raised.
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
			// The new id is written back onto htc before executing, which is how the caller learns
			// the case id used for the step rows.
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
			// Placeholder 11 feeds the WHERE clause of the SELECT, while placeholder 8 stores the
			// same table name as demand_id in the new row.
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
	 * Reads the source steps for every table name in htcMap from manualcase, attaches the matching
	 * run case id to each step, and then batch-inserts all of them.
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
		// projectId is appended as a literal here; the table names are bound as placeholders added
		// in the loop below.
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
			// Builds an OR chain of table_name=? with its bound names kept in batchNames, so
			// placeholder i+1 always pairs with batchNames.get(i).
			for (String _tableName : keySet)
			{
				if (valueSql.length() > 0)
				{
					valueSql.append(" OR ");
				}
				valueSql.append("table_name=?");
				batchNames.add(_tableName);
				count++;
				// Each 1000 names run as one query to bound the placeholder count; for 2500 names
				// two queries of 1000 run here and the last 500 run after the loop.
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
						// The returned table_name is trimmed before the map lookup, so it is
						// matched against a map key without surrounding spaces.
						String caseId = (htcMap.get(tableName.trim()))
								.getCaseid();
						ht.setCaseId(caseId);
						ht.setCaseSteps(rset.getString(1));
						ht.setCaseExpectedResult(rset.getString(3));
						ht.setCaseStepsSeq(rset.getInt(2));
						ht.setDescription(rset.getString(4));
						list.add(ht);
					}
					// Closing and clearing the chunk state here lets the next chunk start a fresh
					// OR chain with numbering from 1 again.
					closeSession(rset, pstmt, null, null);
					rset = null;
					pstmt = null;
					valueSql.delete(0, valueSql.length());
					batchNames.clear();
					count = 0;
				}
			}

			// Runs the last partial chunk; count is 0 here when the map was empty or the size was
			// an exact multiple of 1000, so no query with an empty OR list is built.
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
				closeSession(rset, pstmt, null, null);
				rset = null;
				pstmt = null;
			}

			// All steps are collected in memory first and inserted only after every read query has
			// finished and been closed.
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
				// Same flush-every-100 rule as the case insert, with the final executeBatch
				// sending the remainder.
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
			closeSession(rset, pstmt, null, null);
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

			// There is no catch here, so an SQLException reaches the caller without being logged.
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			pstmt.setString(2, caseTableName);
			rset = pstmt.executeQuery();

			// Returns null when the run has no case for this table name; otherwise only the first
			// matching row is mapped.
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
				// demandId is echoed from the argument rather than read, since it equals the
				// demand_id the query filtered on.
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

			// Finds the run case next to caseId inside the run, optionally limited to one
			// executor; FETCH FIRST 1 ROWS ONLY keeps only the nearest neighbour.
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
			// L takes the largest CASE_ID below caseId and R the smallest above it, comparing the
			// generated id strings; any other type adds neither filter nor ordering.
			if ("L".equals(type))
			{
				sql.append(" and case_Id<?").append(
						" order by CASE_ID desc FETCH FIRST 1 ROWS ONLY");
				hasCaseId = true;
			}
			else if ("R".equals(type))
			{
				sql.append(" and case_Id>?").append(
						" order by CASE_ID asc FETCH FIRST 1 ROWS ONLY");
				hasCaseId = true;
			}

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			// Placeholder numbering follows what was appended: with executor u1 and type R, runId
			// is 1, u1 is 2 and caseId is 3; without an executor caseId moves to 2.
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
			// Returns null at either end of the run, when no case lies further in the requested
			// direction.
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
	 * Lists the steps of one run case as JSON objects, with every column read as a string
	 * including the sequence number.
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

		// Created before the query, so a case with no steps yields an empty array rather than
		// null.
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
	 * Same lookup as checkSetIsRun, but on its own session, which is closed together with its
	 * connection in finally.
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

	/**
	 * 按测试集获取其所在的执行计划及对应的循环
	 * @param tableName  测试集表名
	 * @throws SQLException
	 */
	public List<TestPlanCycleSet> getCycleList(String tableName,Integer projectId) throws SQLException {
		// Lists every cycle set that uses the given set table, labelled with its plan and cycle
		// and ordered by the plan's tier.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// Nested joins: plan_cycle_set rows for the table and project, then their plan_cycle,
			// then the owning testplan filtered by project.
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
							.append(" ").append("testplan plan")
							.append(" inner join (")
							.append("select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from plan_cycle a ")
							.append("inner join (")
							.append("select pk_id,cycle_id,Cycle_state from plan_cycle_set where set_table_name = ? and project_id = ?")
							.append(") b on a.pk_id = b.cycle_id")
							.append(") cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				// The label joins plan and cycle names with an arrow, so plan P1 and cycle C2 give
				// P1->C2.
				cycleSet.setCycleName(rset.getString(1).concat("->").concat(rset.getString(2)));
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setCycleId(rset.getInt(4));
				cycleSet.setCycleState(rset.getInt(5));
				list.add(cycleSet);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Builds a two-level tree of plans and cycles from rows ordered by tier; the left join keeps
	 * plans with no cycle, for which getInt on the cycle columns yields 0.
	 */
	public List<TestPlanCycle> queryAllCycleList(Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycle> list = new ArrayList<TestPlanCycle>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			//计划名称，循环名称，pk_id,开始时间，结束时间，循环状态，计划层级tier
			sb.append("select a.name,b.name,b.pk_id,b.StartDate,b.EndDate,b.cycle_state,a.tier ")
			.append(" from testPlan a left join plan_cycle b on a.pk_id = b.plan_id where a.project_id = ? order by tier");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			//存放上一个父节点的tier值
			String tier = null;
			//当前父节点
			TestPlanCycle cycleSet = null;
			while(rset.next()) {
				String tmpTier = rset.getString(7);
				// A row opens a new parent unless its tier starts with the last parent's tier:
				// tiers 01, 01, 0101, 02 give parent 01 holding the second 01 row and 0101, then
				// parent 02.
				if (tier == null || !tmpTier.startsWith(tier)) {
					cycleSet = new TestPlanCycle();
					cycleSet.setPlanName(rset.getString(1));
					cycleSet.setName(rset.getString(2));
					cycleSet.setPkId(rset.getInt(3));
					cycleSet.setStartDate(rset.getTimestamp(4));
					cycleSet.setEndDate(rset.getTimestamp(5));
					cycleSet.setCycleState(rset.getInt(6));
					list.add(cycleSet);
					tier =  tmpTier;
				} else {
					TestPlanCycle childSet = new TestPlanCycle();
					childSet.setPlanName(rset.getString(1));
					childSet.setName(rset.getString(2));
					childSet.setPkId(rset.getInt(3));
					childSet.setStartDate(rset.getTimestamp(4));
					childSet.setEndDate(rset.getTimestamp(5));
					childSet.setCycleState(rset.getInt(6));
					// Deeper tiers such as 010101 also start with 01, so they are attached flat to
					// that same top parent, not to an intermediate child.
					cycleSet.addChild(childSet);
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 获取当前项目中已经存在的执行计录
	 * @param setTableName 测试集表名称
	 * @return 实体类列表
	 * @throws SQLException
	 */
	public List<McmRunBaseinfo> getMcmRunBaseinfo(String setTableName,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try {
			session = openSession();
			conn = session.connection();
			// Joins runs to cycle sets of the given table in this project, skipping cycle sets
			// whose Cycle_state is 2.
			String sqlstr = "SELECT r.RUN_ID,r.RUN_PROJECT_ID,r.PLAN_RUN_NAME,r.RUN_NAME,r.RUN_ADD_TIME,r.RUN_PERFORM_STARTTIME,r.RUN_PERFORM_ENDTIME,r.RUN_PERFORM_UNAME,r.PLAN_STATE,r.RUN_DESC,r.RUN_REMARKS,r.CYCLE_SET_ID FROM mcm_run_baseinfo as r inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setTableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				McmRunBaseinfo mrb = new McmRunBaseinfo();
				// Columns are read by their qualified r. labels, matching the select list above.
				mrb.setRunId(rset.getString("r.RUN_ID"));
				mrb.setRunProjectId(rset.getString("r.RUN_PROJECT_ID"));
				mrb.setPlanRunName(rset.getString("r.PLAN_RUN_NAME"));
				mrb.setRunName(rset.getString("r.RUN_NAME"));
				mrb.setRunPerformUname(rset.getString("r.RUN_PERFORM_UNAME"));
				mrb.setPlanState(rset.getInt("r.PLAN_STATE"));
				mrb.setRunDesc(rset.getString("r.RUN_DESC"));
				mrb.setRunRemarks(rset.getString("r.RUN_REMARKS"));
				mrb.setPlanCycleSetId(rset.getInt("r.CYCLE_SET_ID"));
				list.add(mrb);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 获取当前测试计划中已经存在的执行循环
	 * @param tableName 测试集表名称
	 * @param projectId 项目编号
	 * @return 实体类列表
	 * @throws SQLException
	 */
	public List<TestPlanCycleSet> getCycleInitiated(String tableName, Integer projectId) throws SQLException {
		// Like getCycleList, but restricted to cycle sets with Cycle_state other than 2 that
		// already have a run in mcm_run_baseinfo.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
			.append(" ").append("testplan plan")
			.append(" inner join (")
			.append("select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from plan_cycle a ")
			.append("inner join (")
			.append("SELECT cs.pk_id,cs.cycle_id,cs.Cycle_state FROM mcm_run_baseinfo as r ")
			.append("inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?")
			.append(") b on a.pk_id = b.cycle_id")
			.append(") cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			// Four placeholders: set table name, then project id for the cycle set filter, the run
			// filter and the plan filter.
			pstmt.setInt(4, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				cycleSet.setCycleName(rset.getString(1).concat("->").concat(rset.getString(2)));
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setCycleId(rset.getInt(4));
				cycleSet.setCycleState(rset.getInt(5));
				list.add(cycleSet);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	/**
	 * 根据循环id，测试集表名和用例表名查找已执行的用例
	 * @param setTableName 测试集表名称
	 * @param caseTableName 测试用例表名称
	 * @param cycleId 循环id
	 * @param projectId 项目编号
	 * @throws SQLException
	 */
	public JSONObject findCaseBySetAndCycle(String setTableName,String caseTableName,String cycleId,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt =null;
		ResultSet rs = null;
		// Returns an empty object rather than null when the cycle has no run case for this case
		// table.
		JSONObject obj = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			// projectId is concatenated into the text, so only cycleId, setTableName and
			// caseTableName are bound, in that order.
			StringBuffer sql = new StringBuffer()	// 查询已执行的用例
				.append("select c.CASE_ID,c.case_source_Id from mcm_case_baseinfo as c inner join mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID inner join plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id where r.RUN_PROJECT_ID = ")
				.append(projectId).append(" and pc.cycle_id = ?").append(" and pc.Set_Table_Name = ?")
				.append(" and pc.project_Id = ").append(projectId).append(" and c.demand_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, cycleId);
			pstmt.setString(2, setTableName);
			pstmt.setString(3, caseTableName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				obj.put("runCaseId", rs.getString("c.CASE_ID"));
				obj.put("caseId", rs.getString("c.case_source_Id"));
				// Only the two ids come from the database; caseName, cycleId and cycleName are
				// fixed placeholder values.
				obj.put("caseName", "");
				obj.put("cycleId", 0);
				obj.put("cycleName", "");
			}
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return obj;
	}
}
