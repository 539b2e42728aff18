/*
 * Reads test plans, cycles and cycle sets, and copies test cases with their steps from a project's
 * case library (allcase, manualcase) into execution records (mcm_case_baseinfo,
 * mcm_case_steps_baseinfo). It also reads those records back as JSON objects for display and for
 * stepping between cases. Public methods without a Connection parameter open their own session and
 * pass it to closeSession in finally. Methods that take a Connection never commit and never pass
 * it to closeSession, so the caller owns the transaction. During a copy, case rows go in before
 * steps, and each step row carries the id generated for its case, so that id must exist before the
 * step copy runs.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.ralrivo.util.UUIDHexGenerator;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ralrivo.tc.dao.RunHandlePlanDao;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ixvavex.testcenter.util.StringUtil;
import java.sql.Statement;
import org.apache.log4j.Logger;

/**
 * Inherits openSession, closeSession and setDatabase from UserInfoDAO; setDatabase(projectId)
 * supplies the database name that qualifies the project tables, while testplan, plan_cycle and
 * plan_cycle_set are left unqualified and resolve against the connection's default database.
 */
public class TcSetRunDAO extends UserInfoDAO implements ITcSetRunDAO {

	/**
	 * Static, so all instances share it; the catch blocks log the exception message here and then
	 * rethrow, and the insert helpers write their SQL at debug level.
	 */
	private static Log log = LogFactory.getLog(TcSetRunDAO.class);

	/**
	 * 按测试集获取其所在的执行计划及对应的循环
	 * @param tableName  测试集表名
	 * @throws SQLException
	 */
	public List<TestPlanCycleSet> getCycleList(String tableName,Integer projectId) throws SQLException {
		// Returns one entry per cycle set of the given set table, labelled with its plan and cycle
		// names and ordered by the plan's tier; an empty list means the set table is not in any
		// cycle of the project.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// The innermost query picks the cycle-set rows, the middle join adds the owning
			// plan_cycle's plan_id and name, and the outer join adds the plan name and filters
			// plans by project, so pk_id in the result is the cycle set's key and cycle_id is the
			// cycle's key.
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
							.append(" ").append("testplan plan")
							.append(" inner join (")
							.append("select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from plan_cycle a ")
							.append("inner join (")
							.append("select pk_id,cycle_id,Cycle_state from plan_cycle_set where set_table_name = ? and project_id = ?")
							.append(") b on a.pk_id = b.cycle_id")
							.append(") cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			// Placeholders 1 and 2 filter plan_cycle_set and placeholder 3 filters testplan; the
			// same projectId is bound twice because both tables are filtered separately.
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				// For plan "Release" and cycle "Round1" the label is "Release->Round1"; both names
				// must be non-null, because String.concat throws NullPointerException on a null
				// receiver or argument.
				cycleSet.setCycleName(rset.getString(1).concat("->").concat(rset.getString(2)));
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setCycleId(rset.getInt(4));
				cycleSet.setCycleState(rset.getInt(5));
				list.add(cycleSet);
			}
		} finally {
			// There is no catch block, so a SQLException reaches the caller after the resources
			// are handed to closeSession.
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Builds a two-level list of plan and cycle rows for the project; the left join keeps plans
	 * without cycles as one row whose cycle columns are SQL NULL, which getInt reads as 0 and
	 * getTimestamp reads as null.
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
			// The single placeholder is the project id; sorting by tier is what makes the prefix
			// grouping below work, since children must arrive directly after their parent.
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			//存放上一个父节点的tier值
			String tier = null;
			//当前父节点
			TestPlanCycle cycleSet = null;
			// Rows arrive ordered by tier. A row whose tier starts with the last parent's tier
			// goes under that parent, any other row starts a new parent; every row's cycle is a child. Tiers "01",
			// "0101", "010101", "02" give parent "01" with three children, then parent "02". Deeper
			// levels are flattened because tier changes only when a new parent starts.
			while(rset.next()) {
				String tmpTier = rset.getString(7);
				// Every row's tier must be non-null: on the first row tier is null and a new
				// parent is always started, but a null tmpTier would make startsWith throw.
				if (tier == null || !tmpTier.startsWith(tier)) {
					// The parent is built from the current row, and the child block below runs for
					// every row, so each parent also appears as the first entry of its own
					// children.
					cycleSet = new TestPlanCycle();
					cycleSet.setPlanName(rset.getString(1));
					cycleSet.setName(rset.getString(2));
					cycleSet.setPkId(rset.getInt(3));
					cycleSet.setStartDate(rset.getTimestamp(4));
					cycleSet.setEndDate(rset.getTimestamp(5));
					cycleSet.setCycleState(rset.getInt(6));
					list.add(cycleSet);
					tier =  tmpTier;
				}
					TestPlanCycle childSet = new TestPlanCycle();
					childSet.setPlanName(rset.getString(1));
					childSet.setName(rset.getString(2));
					childSet.setPkId(rset.getInt(3));
					childSet.setStartDate(rset.getTimestamp(4));
					childSet.setEndDate(rset.getTimestamp(5));
					childSet.setCycleState(rset.getInt(6));
					// cycleSet cannot be null here, because the first row always passes the
					// null-tier test and creates a parent.
					cycleSet.addChild(childSet);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 从测试集中获取需要拷贝到执行记录的测试用例(排除执行记录中已存在的用例)
	 * @param tableName  测试集表名
	 * @param projectId  项目ID
	 * @param setName 测试集名称
	 * @param type  类型  1是排除废弃用例 2是不排除废弃的用例
	 * @param conn  数据库原子操作
	 */
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String setName,Integer type,Connection conn,String runID) throws SQLException {
		// Collects the cases of the named set that are not yet in run runID, so running it again
		// after a partial copy adds only the missing cases; tableName is bound to
		// allset_set.set_name, not to a table_name column.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try {
			StringBuffer sql = new StringBuffer()
			.append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition")
			.append(" from " + setDatabase(projectId) + ".allcase acase inner join ")
			.append(" (select table_Name from " + setDatabase(projectId) + ".allset_set where project_id = ? and set_name = ?) aset ")
			.append(" on acase.table_name = aset.table_name where acase.project_id = ?");
			// Only 1 filters out cases with run_state 2, and any other value keeps them; a null
			// type throws on intValue.
			if(type.intValue()==1) {
				sql.append(" and acase.run_state != 2");
			}
			// A case counts as present in the run when its table name equals the demand_id of an
			// mcm_case_baseinfo row whose group_run_id is runID; that id is placeholder 4.
			sql.append(" and acase.table_name not in(select demand_id from " + setDatabase(projectId) + ".mcm_case_baseinfo where group_run_id=?)");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runID);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				HandleTestCase hcase=new HandleTestCase();
				// Each case gets a new generated id, which insertStepBath later copies onto the
				// case's step rows.
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				// fk_scene_id is stored through setRiq, and the group set name comes from the
				// setName argument rather than from the query.
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(runID);
				// Keyed by case table name, so a later row with the same table_name replaces the
				// earlier one; insertStepBath depends on these keys to map step rows back to case
				// ids.
				handCaseMap.put(hcase.getTablename(), hcase);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			// Only the result set and statement are handed over; the connection belongs to the
			// caller's transaction.
			closeSession(rset, pstmt, null, null);
		}
		return handCaseMap;
	}
	/**
	 * 查看循环集是否已经存在与运行记录中
	 * @throws SQLException
	 */
	private String checkSetIsInRunLog(Integer cycleId,Connection conn,Integer projectId) throws SQLException {
		// Returns the run_id of the first mcm_run_log_baseinfo row for the cycle set, or null when
		// there is none; additional rows are ignored.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String sql = "select run_id from " + setDatabase(projectId) + ".mcm_run_log_baseinfo where CYCLE_SET_ID = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				runId = rset.getString(1);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}

	/**
	 * 从测试集中获取需要拷贝到执行记录的测试用例
	 * @param tableName  测试集表名
	 * @param projectId  项目ID
	 * @param setName 测试集名称
	 * @param type  类型  1是排除废弃用例 2是不排除废弃的用例
	 * @param conn  数据库原子操作
	 */
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId, String planId, String setName,Integer type,Connection conn) throws SQLException {
		// Same selection as the runID overload but with no check against existing run cases and
		// only three placeholders, and each case is stamped with planId, so calling it for a run
		// that already holds cases returns those cases again.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try {
			StringBuffer sql = new StringBuffer()
			.append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition")
			.append(" from " + setDatabase(projectId) + ".allcase acase inner join ")
			.append(" (select table_Name from " + setDatabase(projectId) + ".allset_set where project_id = ? and set_name = ?) aset ")
			.append(" on acase.table_name = aset.table_name where acase.project_id = ?");
			if(type.intValue()==1) {
				sql.append(" and acase.run_state != 2");
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				HandleTestCase hcase=new HandleTestCase();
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
				// The planId is written into GROUP_RUN_ID by insertHandleTest, and the lookups
				// join that column to mcm_run_baseinfo.RUN_ID, so it must equal the run's id.
				hcase.setPlanid(planId);
				handCaseMap.put(hcase.getTablename(), hcase);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return handCaseMap;
	}

	/**
	 * 将测试用例从测试集直接拷贝到执行记录
	 * @param handCaseMap  需要拷贝的测试集的用例
	 * @throws SQLException
	 */
	private void copyCaseToHandRun(Map<String,HandleTestCase> handCaseMap,Integer projectId,Connection conn) throws SQLException {
		// handCaseMap.values() is a Collection, so this resolves to the Collection overload of
		// insertHandleTest; case rows are inserted before their steps on the caller's connection,
		// and nothing is committed here.
		insertHandleTest(handCaseMap.values(), conn, projectId);
		insertStepBath(handCaseMap, projectId, conn);
	}
	/**
	 * 将测试用例直接拷贝到执行记录
	 * @param handCase  需要拷贝的测试用例
	 * @throws SQLException
	 */
	public void copyCaseToHandRun(HandleTestCase handCase,Integer projectId) throws SQLException {
		// Copies one case and its steps inside its own transaction.
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn=session.connection();
			// Autocommit is off so the case row and its steps commit or roll back together.
			// Failures are logged and rethrown after the rollback.
			conn.setAutoCommit(false);
			// The single-case insert overwrites handCase's case id with a new generated one before
			// the steps are copied, so insertStepBath must run after it to pick up that id through
			// the map.
			insertHandleTest(handCase, projectId.intValue(), conn);
			List<HandleTestCase> list = new ArrayList<HandleTestCase>();
			Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
			// The map is keyed by the case table name because insertStepBath looks steps up by
			// table_name and maps each one back to this case.
			handCaseMap.put(handCase.getTablename(), handCase);
			insertStepBath(handCaseMap, projectId, conn);
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			// conn is null if openSession or session.connection() failed, in which case there is
			// nothing to roll back.
			if (conn != null) conn.rollback();
			log.error(e.getMessage());
			// Rethrowing an Exception from a method declared to throw SQLException compiles
			// through Java 7 precise rethrow, because the try block throws only SQLException and
			// unchecked exceptions.
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	/**
	 * @param htcList  测试用例信息
	 * @throws SQLException
	 */
	private void insertHandleTest(Collection<HandleTestCase> htcList,Connection conn,Integer projectId) throws SQLException {
		// Batch-inserts already-built case rows, so every value comes from the HandleTestCase
		// objects; for example, 65 cases are sent as batches of 30, 30 and then 5 by the final
		// executeBatch.
		PreparedStatement pstmt = null;
		// The VALUES list has no column list, so the 15 placeholders must follow the table's
		// physical column order; the List overload names the same columns explicitly.
		String sql = "insert into " + setDatabase(projectId) + ".mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestCase htc:htcList) {
				pstmt.setString(1, htc.getCaseid());
				// Positions 2, 6, 7, 11 and 12 stay NULL, so a copied case starts with no user, no
				// start or end time and no error description or file.
				pstmt.setString(2, null);
				pstmt.setString(3, htc.getCasename());
				pstmt.setString(4, htc.getVersion());
				pstmt.setInt(5, htc.getCasestate());
				pstmt.setDate(6, null);
				pstmt.setDate(7, null);
				pstmt.setString(8, htc.getPlanid());
				pstmt.setString(9, htc.getGroupsetname());
				pstmt.setString(10, htc.getTablename());
				pstmt.setString(11, null);
				pstmt.setString(12, null);
				pstmt.setString(13, htc.getDescription());
				pstmt.setString(14, htc.getPrecondition());
				pstmt.setInt(15, htc.getSourceCaseId());
				pstmt.addBatch();
				count++;
				if(count%30==0){
					pstmt.executeBatch();
				}
			}
			// Sends the rows left over after the last multiple of 30; when the collection is empty
			// it sends an empty batch.
			pstmt.executeBatch();
			log.debug(sql);
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * 按用例表名从用例库中拷贝单个测试用例到执行记录
	 * @param htc  测试用例信息(会生成新的用例ID)
	 * @param projectId  项目ID
	 * @param conn  链接
	 * @throws SQLException
	 */
	private void insertHandleTest(HandleTestCase htc,int projectId,Connection conn) throws SQLException {
		// Copies one case by INSERT ... SELECT from allcase matching table name and project, so
		// name, version, description, precondition and source id come from the library row, not
		// from htc; no matching row inserts nothing without an error.
		PreparedStatement pstmt = null;
		String sql = "insert into " + setDatabase(projectId) + ".mcm_case_baseinfo (CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,demand_id,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id) select ?,?,NAME,VERSION,?,?,?,?,?,?,?,?,DESCRIPTION,precondition,pk_id from " + setDatabase(projectId) + ".allcase where TABLE_NAME = ? and PROJECT_ID = ?";
		try {
			// The new id is written back onto htc so the caller can pass it on to the step copy.
			htc.setCaseid(UUIDHexGenerator.generate());
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());
			pstmt.setString(2, null);
			// CASE_STATE starts at 0, and GROUP_NAME is taken from getSetname, whereas the batch
			// inserts use getGroupsetname.
			pstmt.setInt(3, 0);
			pstmt.setDate(4, null);
			pstmt.setDate(5, null);
			pstmt.setString(6, htc.getPlanid());
			pstmt.setString(7, htc.getSetname());
			pstmt.setString(8, htc.getTablename());
			pstmt.setString(9, null);
			pstmt.setString(10, null);
			// Placeholders 11 and 12 belong to the WHERE clause of the SELECT, not to inserted
			// columns.
			pstmt.setString(11, htc.getTablename());
			pstmt.setInt(12, projectId);
			pstmt.executeUpdate();
			log.debug(sql);
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * 将用例的测试步骤直接拷贝到执行记录
	 * @param htcMap		用例ID与信息Map
	 * @param projectId		项目ID
	 * @param conn			链接
	 * @throws SQLException
	 */
	private void insertStepBath(Map<String,HandleTestCase> htcMap,Integer projectId,Connection conn) throws SQLException {
		// Works in two phases: it reads the library steps of every mapped case table from
		// manualcase, then batch-inserts them into mcm_case_steps_baseinfo under each case's
		// generated id.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuilder paramSql = new StringBuilder();
		paramSql.append("select contant,seq,expected_result,description,table_name from ");
		// projectId is appended as a number; the table names are bound as placeholders in the OR
		// list that follows.
		paramSql.append(setDatabase(projectId)).append(".manualcase").append(" where project_id="+projectId);
		try {
			List<HandleTestStep> list = new ArrayList<HandleTestStep>();
			HandleTestStep ht = null;
			StringBuilder valueSql=new StringBuilder("");
			// 与valueSql中的占位符一一对应的用例表名
			List<String> tableNames = new ArrayList<String>();
			Set<String> keySet = htcMap.keySet();
			int count = 0;
			// Table names are collected into an OR list of placeholders and queried in chunks of
			// 1000; with 2500 keys two 1000-name queries run inside the loop and the remaining 500
			// run after it.
			for (String _tableName:keySet) {
				if (valueSql.length() > 0) {
					valueSql.append(" OR ");
				}
				valueSql.append("table_name=?");
				tableNames.add(_tableName);
				count++;
				if(count%1000==0) {
					pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
					for (int i = 0; i < tableNames.size(); i++) {
						pstmt.setString(i + 1, tableNames.get(i));
					}
					rset = pstmt.executeQuery();
					while(rset.next()) {
						ht = new HandleTestStep();
						String	tableName = rset.getString("table_name");
						// The returned table_name is trimmed before the lookup, so it must then
						// equal a map key exactly; if it matches no key, get returns null and
						// getCaseid throws.
						String caseId = htcMap.get(tableName.trim()).getCaseid();
						ht.setCaseId(caseId);
						ht.setCaseSteps(rset.getString(1));
						ht.setCaseExpectedResult(rset.getString(3));
						ht.setCaseStepsSeq(rset.getInt(2));
						ht.setDescription(rset.getString(4));
						list.add(ht);
					}
					// The chunk's statement and result set are released before the variables are
					// reused, and the OR text, names and counter are reset for the next chunk.
					closeSession(rset, pstmt, null, null);
					valueSql.delete(0, valueSql.length());
					tableNames.clear();
					count = 0;
				}
			}
			// Runs the final partial chunk; when the map is empty count is 0, no select runs and
			// an empty batch is inserted.
			if(count>0) {
				pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
				for (int i = 0; i < tableNames.size(); i++) {
					pstmt.setString(i + 1, tableNames.get(i));
				}
				rset = pstmt.executeQuery();
				while(rset.next()) {
					ht = new HandleTestStep();
					String	tableName = rset.getString("table_name");
					String caseId = htcMap.get(tableName.trim()).getCaseid();
					ht.setCaseId(caseId);
					ht.setCaseSteps(rset.getString(1));
					ht.setCaseExpectedResult(rset.getString(3));
					ht.setCaseStepsSeq(rset.getInt(2));
					ht.setDescription(rset.getString(4));
					list.add(ht);
				}
				closeSession(rset, pstmt, null, null);
			}
			// The select has no ORDER BY, so rows are inserted in the order the database returns
			// them, while case_steps_seq keeps the library seq value.
			String sql = "insert into " + setDatabase(projectId) + ".mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result,description) values (?,?,?,?,?)";
			count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestStep _ht:list) {
				pstmt.setString(1, _ht.getCaseId());
				pstmt.setString(2, _ht.getCaseSteps());
				pstmt.setInt(3, _ht.getCaseStepsSeq());
				pstmt.setString(4, _ht.getCaseExpectedResult());
				pstmt.setString(5, _ht.getDescription());
				pstmt.addBatch();
				count++;
				// Flushes every 100 step rows, and the executeBatch after the loop sends the
				// remainder.
				if(count%100==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 将循环集状态设置为1
	 * @param cycleSetId 循环集ID
	 */
	private void updatePlanCycleSetState(Integer cycleSetId,Connection conn,Integer projectId) throws SQLException {
		// Marks one plan_cycle_set row with cycle_state 1 by primary key; the plan_cycle_set
		// queries in this class filter with Cycle_state != 2.
		PreparedStatement pstmt = null;
		String sql = "update plan_cycle_set set cycle_state = 1 where pk_id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 更新循环集所属循环的状态
	 * @param cycleSetId 循环集ID
	 */
	private void updateCycleState(Integer cycleSetId,Integer stateValue,Connection conn,Integer projectId) throws SQLException {
		// Sets the state of the cycle that owns the given cycle set, found through the subquery on
		// plan_cycle_set.
		PreparedStatement pstmt = null;
		String sql = new StringBuilder("update plan_cycle set cycle_state = ").append(stateValue).append(" where pk_id = ")
		.append("(select cycle_Id from plan_cycle_set where pk_id = ?)").toString();
		try {
			pstmt = conn.prepareStatement(sql); 
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 将测试集中的测试用例状态更新成1
	 * @param tableName 测试集表名
	 * @param projectId 项目ID
	 * @param type 执行类型 1:排除废弃用例  2:包含废弃用例
	 * @param conn DB连接
	 * @throws SQLException
	 */
	private void updateCaseState(String tableName,Integer projectId,int type,Connection conn) throws SQLException {
		// Uses a MySQL multi-table UPDATE: every joined allcase and allset_set pair with the given
		// table name and project sets the case's run_state to 1 and the set entry's case_state to
		// 0.
		PreparedStatement pstmt = null;
		String sql = "update " + setDatabase(projectId) + ".allcase acase," + setDatabase(projectId) + ".allset_set aset set run_state = 1,aset.case_state = 0"
			+" where acase.project_id = aset.project_id and acase.table_name =aset.table_name and aset.table_name = ?"
			+" and aset.project_id = ?";
		try {
			// With type 1 the filter applies to the joined pairs, so a pair whose case has
			// run_state 2 leaves both the case and that set entry unchanged; any other type
			// updates all pairs.
			if(type==1) {
				sql = sql.concat(" and acase.run_state != 2");
			}
			pstmt = conn.prepareStatement(sql); 
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 获取当前项目中已经存在的执行计录
	 * @param setTableName 测试集表名称
	 * @return 实体类列表
	 * @throws SQLException
	 */
	public List<McmRunBaseinfo> getMcmRunBaseinfo(String setTableName,Integer projectId) throws SQLException {
		// Lists the run records of the project whose cycle set belongs to the given set table and
		// is not in state 2; the three placeholders are the set table, the cycle-set project and
		// the run project.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try {
			session = openSession();
			conn = session.connection();
			// The inner join means a run record without a matching cycle set is not returned.
			String sqlstr = "SELECT r.RUN_ID,r.RUN_PROJECT_ID,r.PLAN_RUN_NAME,r.RUN_NAME,r.RUN_ADD_TIME,r.RUN_PERFORM_STARTTIME,r.RUN_PERFORM_ENDTIME,r.RUN_PERFORM_UNAME,r.PLAN_STATE,r.RUN_DESC,r.RUN_REMARKS,r.CYCLE_SET_ID FROM " + setDatabase(projectId) + ".mcm_run_baseinfo as r inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setTableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				McmRunBaseinfo mrb = new McmRunBaseinfo();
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
		// Same output shape as getCycleList, but limited to cycle sets that already have a run
		// record in mcm_run_baseinfo and are not in state 2.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// Because the innermost query joins run records, a cycle set with several run records
			// yields one entry for each of them.
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
			.append(" ").append("testplan plan")
			.append(" inner join (")
			.append("select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from plan_cycle a ")
			.append("inner join (")
			.append("SELECT cs.pk_id,cs.cycle_id,cs.Cycle_state FROM " + setDatabase(projectId) + ".mcm_run_baseinfo as r ")
			.append("inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?")
			.append(") b on a.pk_id = b.cycle_id")
			.append(") cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			// The four placeholders, from the inside out, are the set table name, the cycle-set
			// project, the run project and the plan project.
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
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
	 * 获取执行表中循环下的测试用例
	 * @param runId 执行编号
	 * @param caseTableName 用例表名称
	 * @throws SQLException
	 */
	public Object getMcmCaseBaseInfo(String runId, String caseTableName,Integer projectId) throws SQLException {
		// Returns the run's copy of the case with that table name as a JSONObject, or null when
		// the run has no such case; the declared return type is Object.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		try {
			session = openSession();
			conn = session.connection();
			// demand_id holds the library case table name copied in during the copy step, so it
			// identifies the case within a run.
			String sql = "SELECT mc.CASE_ID,mc.CASE_USER_NAME,mc.CASE_NAME,mc.CASE_VERSION,mc.CASE_STATE,mc.CASE_STARTTIME,mc.CASE_ENDTIME,mc.GROUP_RUN_ID,mc.GROUP_NAME,mc.CASE_ERROR_DESC,mc.CASE_ERROR_FILE,mc.CASE_DESC,mc.case_precondition,mc.case_source_Id FROM " + setDatabase(projectId) + ".mcm_case_baseinfo as mc where group_run_id = ? AND demand_id = ?";
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			pstmt.setString(2, caseTableName);
			rset = pstmt.executeQuery();
			// Only the first matching row is used; every field, numeric ones included, is read
			// with getString.
			if (rset.next()) {
				mcmCaseBaseInfo = new JSONObject();
				mcmCaseBaseInfo.put("caseId", rset.getString("mc.CASE_ID"));
				mcmCaseBaseInfo.put("caseName", rset.getString("mc.CASE_NAME"));
				mcmCaseBaseInfo.put("caseUserName", rset.getString("mc.CASE_USER_NAME"));
				mcmCaseBaseInfo.put("caseVersion", rset.getString("mc.CASE_VERSION"));
				mcmCaseBaseInfo.put("caseState", rset.getString("mc.CASE_STATE"));
				mcmCaseBaseInfo.put("caseStateTime", rset.getString("mc.CASE_STARTTIME"));
				mcmCaseBaseInfo.put("caseEndTime", rset.getString("mc.CASE_ENDTIME"));
				mcmCaseBaseInfo.put("groupRunId", rset.getString("mc.GROUP_RUN_ID"));
				mcmCaseBaseInfo.put("groupName", rset.getString("mc.GROUP_NAME"));
				mcmCaseBaseInfo.put("caseErrorDesc", rset.getString("mc.CASE_ERROR_DESC"));
				mcmCaseBaseInfo.put("caseErrorFile", rset.getString("mc.CASE_ERROR_FILE"));	// 附件
				mcmCaseBaseInfo.put("caseDesc", rset.getString("mc.CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset.getString("mc.case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId", rset.getString("mc.case_source_Id"));
				mcmCaseBaseInfo.put("demandId", caseTableName);
			}

			// The requirement and scene ids come from the library case, not from the run copy; the
			// loop overwrites them on each row, so the last row wins, and nothing is added when
			// the first lookup found no case.
			sql = "select ac.fk_scene_id,trs.fk_req_id from " + setDatabase(projectId) + ".allcase as ac inner join " + setDatabase(projectId) + ".tc_req_scene as trs on ac.fk_scene_id=trs.pk_id where ac.table_name=?";
			// The first result set and statement are closed here because the variables are about
			// to be reused, and the finally block releases only the second pair.
			rset.close();
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseTableName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (mcmCaseBaseInfo != null) {
					mcmCaseBaseInfo.put("rqId", rset.getInt("fk_req_id"));
					mcmCaseBaseInfo.put("fk_scene_id", rset.getInt("fk_scene_id"));
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseBaseInfo;
	}

	/**
	 * 按方向获取相邻的测试用例信息
	 * @param runId 执行记录
	 * @param caseId 测试用例
	 * @param type 方向  R向右  L向左
	 * @throws SQLException
	 */
	public JSONObject getNextMcmCaseBaseInfo(String runId, String caseId, String type,String executor,Integer projectId) throws SQLException {
		// Returns the neighbouring case within a run, optionally restricted to one executor, as a
		// JSONObject, or null at either end of the run.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
			.append("SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,"
			 + "CASE_DESC,case_precondition,case_source_Id,demand_id FROM " + setDatabase(projectId) + ".mcm_case_baseinfo where group_run_id = ?");
			// A null or empty executor both mean that no executor filter is added.
			if (executor != null && !"".equals(executor)) {
				sql.append(" and case_user_name = ?");
			}
			// L takes the nearest smaller CASE_ID by sorting descending, R the nearest larger one
			// by sorting ascending. Any other type adds no id filter and returns the first case
			// of the run.
			if ("L".equals(type)) {
				sql.append(" and case_Id<? order by CASE_ID desc limit 1");
			} else if ("R".equals(type)) {
				sql.append(" and case_Id>? order by CASE_ID asc limit 1");
			}
			pstmt = conn.prepareStatement(sql.toString());
			// The placeholder index follows the clauses actually appended; with an executor and
			// type "R", runId is 1, executor is 2 and caseId is 3, while without the executor
			// caseId is 2.
			int index = 1;
			pstmt.setString(index++, runId);
			if (executor != null && !"".equals(executor)) {
				pstmt.setString(index++, executor);
			}
			if ("L".equals(type) || "R".equals(type)) {
				pstmt.setString(index++, caseId);
			}
			rset = pstmt.executeQuery();
			if (rset.next()) {
				mcmCaseBaseInfo = new JSONObject();
				mcmCaseBaseInfo.put("caseId", rset.getString("CASE_ID"));
				mcmCaseBaseInfo.put("caseName", rset.getString("CASE_NAME"));
				mcmCaseBaseInfo.put("caseUserName", rset.getString("CASE_USER_NAME"));
				mcmCaseBaseInfo.put("caseVersion", rset.getString("CASE_VERSION"));
				mcmCaseBaseInfo.put("caseState", rset.getString("CASE_STATE"));
				mcmCaseBaseInfo.put("caseStateTime", rset.getString("CASE_STARTTIME"));
				mcmCaseBaseInfo.put("caseEndTime", rset.getString("CASE_ENDTIME"));
				mcmCaseBaseInfo.put("groupRunId", rset.getString("GROUP_RUN_ID"));
				mcmCaseBaseInfo.put("groupName", rset.getString("GROUP_NAME"));
				mcmCaseBaseInfo.put("caseErrorDesc", rset.getString("CASE_ERROR_DESC"));
				mcmCaseBaseInfo.put("caseErrorFile", rset.getString("CASE_ERROR_FILE"));	// 附件
				mcmCaseBaseInfo.put("caseDesc", rset.getString("CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset.getString("case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId", rset.getString("case_source_Id"));
				mcmCaseBaseInfo.put("demandId", rset.getString("demand_id"));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseBaseInfo;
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
		// Looks for the run copy of a case in a given cycle and set table; unlike
		// getMcmCaseBaseInfo, it returns an empty JSONObject rather than null when nothing
		// matches.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt =null;
		ResultSet rs = null;
		JSONObject obj = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			// Cases join to runs through GROUP_RUN_ID = RUN_ID and runs join to cycle sets through
			// CYCLE_SET_ID; projectId is appended twice as a literal, leaving three placeholders:
			// cycle id, set table and case table.
			StringBuffer sql = new StringBuffer()	// 查询已执行的用例
				.append("select c.CASE_ID,c.case_source_Id from " + setDatabase(projectId) + ".mcm_case_baseinfo as c inner join " + setDatabase(projectId) + ".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID inner join plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id where r.RUN_PROJECT_ID = ")
				.append(projectId).append(" and pc.cycle_id = ?").append(" and pc.Set_Table_Name = ?")
				.append(" and pc.project_Id = ").append(projectId).append(" and c.demand_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, cycleId);
			pstmt.setString(2, setTableName);
			pstmt.setString(3, caseTableName);
			rs = pstmt.executeQuery();
			// Only the first row is used; caseName and cycleName are set to "" and cycleId to 0 on
			// every hit.
			if (rs.next()) {
				obj.put("runCaseId", rs.getString("c.CASE_ID"));
				obj.put("caseId", rs.getString("c.case_source_Id"));
				obj.put("caseName", "");
				obj.put("cycleId", 0);
				obj.put("cycleName", "");
			}
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return obj;
	}

	/**
	 * 获取测试用例的所有测试步骤信息
	 * @param caseId 测试用例编号
	 * @throws SQLException
	 */
	public Object mcmCaseStepsBaseInfo(String caseId,Integer projectId) throws SQLException {
		// Returns all step rows of one run case as a JSONArray, which is empty when the case has
		// no steps.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray mcmCaseStepBaseInfoList = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			// There is no ORDER BY, so row order is whatever the database returns; CASE_STEPS_SEQ
			// carries the step order.
			String sql = "SELECT CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,STEPS_ID,case_expected_result,description,case_fact_result FROM " + setDatabase(projectId) + ".mcm_case_steps_baseinfo WHERE CASE_ID = ?";
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, caseId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				JSONObject stepInfo = new JSONObject();
				stepInfo.put("caseId", rset.getString("CASE_ID"));
				stepInfo.put("caseSteps", rset.getString("CASE_STEPS"));
				stepInfo.put("caseStepsSEQ", rset.getString("CASE_STEPS_SEQ"));
				stepInfo.put("stepsId", rset.getString("STEPS_ID"));
				stepInfo.put("caseExpectedResult", rset.getString("case_expected_result"));
				stepInfo.put("description", rset.getString("description"));
				stepInfo.put("caseFactResult", rset.getString("case_fact_result"));
				mcmCaseStepBaseInfoList.add(stepInfo);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseStepBaseInfoList;
	}

	/**
	 * 根据循环集Id获取执行编号
	 * @param cycleId 循环集Id
	 * @param projectId 项目编号
	 * @throws SQLException
	 */
	public String getRunId(Integer cycleId, Integer projectId) throws SQLException {
		// Returns the run_id of the first mcm_run_baseinfo row for the cycle set, or null, on a
		// connection of its own, so it cannot see rows that another connection has inserted but
		// not yet committed.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String sql = "select run_id from " + setDatabase(projectId) + ".mcm_run_baseinfo where cycle_Set_Id = ?";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if(rset.next()) {
				runId = rset.getString(1);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return runId;
	}
	
	/**
	 * Runs the same query as getRunId but on the caller's connection, so within that transaction
	 * it sees a run that insertRunPlanDate has inserted and not yet committed.
	 */
	public String  checkSetIsRun(Integer cycleId,Connection conn,Integer projectId)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("select run_id from ").append(database)
				.append(".mcm_run_baseinfo where cycle_Set_Id = ?").toString();
		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				runId = rset.getString(1);
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}
	
	/**
	 * Creates one run record with state 0 and the current time from StringUtil.getNow1; hpm's plan
	 * id becomes the run id, and the case copies must carry the same value as their group run id.
	 */
	public void insertRunPlanDate(HandlePlanModel hpm,Integer projectId,Connection conn)throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// The values are positional; read against the column order selected in getMcmRunBaseinfo,
		// the twelfth value lands in CYCLE_SET_ID, which ties the run to its cycle set.
		String sql = new StringBuilder("insert into ").append(database)
				.append(".mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?)")
				.toString();
		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, hpm.getPlanid());
			pstmt.setInt(2, projectId);
			pstmt.setString(3,hpm.getPlanName());
			pstmt.setString(4,hpm.getRunPlanName());
			pstmt.setString(5,StringUtil.getNow1());
			pstmt.setString(6, null);
			pstmt.setString(7, null);
			pstmt.setString(8, hpm.getUserName());
			pstmt.setInt(9,0);
			pstmt.setString(10,hpm.getRunPlanNameDesc());
			pstmt.setString(11,"");
			pstmt.setInt(12, hpm.getPlanCycleSetId());
			pstmt.execute();
			log.debug(sql);
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * The List argument selects the List overloads of insertHandleTest and insertStepBath; case
	 * rows go in first on the caller's connection, and nothing is committed.
	 */
	public void copyCaseToHandRun(List<HandleTestCase> handCaseList,Integer projectId,Connection conn)throws SQLException{
		insertHandleTest(handCaseList,conn,projectId);
		insertStepBath(handCaseList,projectId,conn);
	}
	
	/**
	 * Inserts already-built case rows with an explicit column list, so unlike the Collection
	 * overload it does not depend on the table's column order.
	 */
	private void insertHandleTest(List<HandleTestCase> htcList, Connection conn,Integer projectId)throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = new StringBuilder("insert into ")
			.append(database)
			.append(".mcm_case_baseinfo")
			.append("(case_id,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,demand_id,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id) ")
			.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
			.toString();
		try{
			int count = 0;
			pstmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			for(HandleTestCase htc : htcList){
				pstmt.setString(1,htc.getCaseid());
				pstmt.setString(2,null);
				pstmt.setString(3,htc.getCasename());
				pstmt.setString(4,htc.getVersion());
				pstmt.setInt(5,htc.getCasestate());
				pstmt.setDate(6,null);
				pstmt.setDate(7,null);
				pstmt.setString(8,htc.getPlanid());
				pstmt.setString(9,htc.getGroupsetname());
				pstmt.setString(10,htc.getTablename());
				pstmt.setString(11,null);
				pstmt.setString(12,null);
				pstmt.setString(13,htc.getDescription());
				pstmt.setString(14,htc.getPrecondition());
				pstmt.setInt(15,htc.getSourceCaseId());
				pstmt.addBatch();
				count++;
				// Flushes every 30 rows, and the executeBatch after the loop sends the rest,
				// including an empty batch when the list is empty.
				if(count%30 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			log.debug(sql);
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Copies steps with one INSERT ... SELECT per case, all queued in a single batch, so each
	 * case's manualcase rows are copied in seq order under the case's id without being read into
	 * Java first.
	 */
	private void  insertStepBath(List<HandleTestCase> htcList,Integer projectId,Connection conn)throws SQLException{
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("insert into ")
				.append(database)
				.append(".mcm_case_steps_baseinfo")
				.append("(case_id,case_steps,case_steps_seq,case_expected_result,description) ")
				.append("select ?,contant,seq,expected_result,description from ").append(database)
				.append(".manualcase where project_id=? and table_name=? order by seq asc").toString();
		try{
			pstmt = conn.prepareStatement(sql);
			// Each case's id must already be set, because it is bound as a constant into every
			// step row that case produces.
			for(HandleTestCase hcase : htcList){
				pstmt.setString(1, hcase.getCaseid());
				pstmt.setInt(2, projectId);
				pstmt.setString(3, hcase.getTablename());
				pstmt.addBatch();
			}
			// The batch is sent once, with no interim flush; an empty list sends an empty batch.
			pstmt.executeBatch();
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
}
