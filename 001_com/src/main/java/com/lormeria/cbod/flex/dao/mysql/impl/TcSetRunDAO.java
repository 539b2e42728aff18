/*
 * Reads and writes manual test-run data (runs, run cases and their steps) in a per-project MySQL
 * schema, whose name comes from setDatabase and is prefixed to every table. Methods that take a
 * Connection run inside the caller's transaction and pass only their own statement and result set
 * to closeSession. Public methods without a Connection open a Hibernate session, use its JDBC
 * connection, and hand all four resources to closeSession. A case is copied into a run in two
 * steps: first its row into mcm_case_baseinfo, then its steps from manualcase under the same case
 * id. Results are returned as json-lib objects or arrays.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.RunHandlePlanDao;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 *	用例集执行表DAO
*/
public class TcSetRunDAO extends UserInfoDAO implements ITcSetRunDAO{
	
	/**
	 * The logger is registered under RunHandlePlanDao's class, so this DAO's messages appear under
	 * that category.
	 */
	Logger log = Logger.getLogger(RunHandlePlanDao.class);
	
	/**
	 * Returns the run_id of the first mcm_run_baseinfo row for the cycle set, or null if none
	 * exists; if several rows match, the database's row order decides. SQL errors are logged and
	 * rethrown, and the connection is left to the caller.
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
	 * Same lookup as checkSetIsRun, but against mcm_run_log_baseinfo, for runs recorded in the log
	 * table.
	 */
	private String checkSetIsInRunLog(Integer cycleId,Connection conn,Integer projectId)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("select run_id from ").append(database)
				.append(".mcm_run_log_baseinfo where CYCLE_SET_ID = ?").toString();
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
	 * Joins allcase with the allset_set rows for the project and set name and builds one
	 * HandleTestCase per distinct row. Placeholders are bound in order: project id, tableName as
	 * set_name, project id again. Each case carries planId and setName as its group set name.
	 */
	private List<HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String planId,String setName,Integer type,Connection conn)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		List<HandleTestCase> handCaseList = new ArrayList<HandleTestCase>();
		try{
			StringBuffer sql = new StringBuffer()
					.append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition")
					.append(new StringBuilder(" from ").append(database)
							.append(".allcase acase inner join ")
						.toString())
					.append(new StringBuilder(" (select table_Name from ").append(database).
							append(".allset_set where project_id = ? and set_name = ?) aset ")
							.toString())
					.append(" on acase.table_name = aset.table_name where acase.project_id = ?");
			// With type 1, cases whose run_state is 2 are left out; any other type value keeps
			// every case of the set.
			if(type == 1){
				sql.append(" and acase.run_state != 2");
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			pstmt.setInt(3,projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				HandleTestCase hcase = new HandleTestCase();
				// Each case gets a fresh hex id here; insertHandleTest stores it as case_id and
				// insertStepBath reuses it as the steps' case_id.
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
				handCaseList.add(hcase);
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return handCaseList;
	}
	
	/**
	 * Inserts by column position, so the twelve values must follow the table's column order. Slots
	 * 6 and 7 are null, 9 is 0, 11 is an empty string, and 5 is the string from
	 * StringUtil.getNow1. The cycle set id goes last.
	 */
	public void insertRunPlanDate(HandlePlanModel hpm,Integer projectId,Connection conn)throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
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
			// The SQL is logged only after the insert succeeds.
			log.debug(sql);
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Case rows are inserted before their steps, both on the caller's connection, so whether the
	 * two steps commit together depends on the caller's transaction. Each case must already carry
	 * its case id.
	 */
	public void copyCaseToHandRun(List<HandleTestCase> handCaseList,Integer projectId,Connection conn)throws SQLException{
		insertHandleTest(handCaseList,conn,projectId);
		insertStepBath(handCaseList,projectId,conn);
	}
	
	/**
	 * Batches one insert per case and flushes every 30 rows to bound the batch size. For 65 cases,
	 * batches run at counts 30 and 60, and the final executeBatch sends the last 5. For 60 cases,
	 * the final call has nothing left to send. CASE_STATE comes from the model; user name, times
	 * and error fields are null; demand_id holds the table name.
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
	 * Copies one case in its own transaction: autocommit is turned off, the case row and its steps
	 * are inserted, then committed. Any exception rolls back before being rethrown, and the
	 * finally block hands the connection and session to closeSession.
	 */
	@Override
	public void copyCaseToHandRun(HandleTestCase handCase,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		try{
			session  = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Must run before insertStepBath, because it assigns the new case id to handCase, and
			// the steps are inserted under that id.
			insertHandleTest(handCase,projectId,conn);
			List<HandleTestCase> htcList = new ArrayList<HandleTestCase>();
			htcList.add(handCase);
			insertStepBath(htcList,projectId,conn);
			conn.commit();
		}catch(Exception e){
			if(conn != null) conn.rollback();
			throw e;
		}finally{
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * Insert-select from allcase: one mcm_case_baseinfo row is written per allcase row matching
	 * the table name and project, and all of them share the single generated CASE_ID. If nothing
	 * matches, no row is inserted and no error is raised. Name, version, description, precondition
	 * and pk_id are copied from allcase, the state is 0, and GROUP_NAME comes from getSetname.
	 */
	private void insertHandleTest(HandleTestCase htc, int projectId, Connection conn)throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = new StringBuilder("insert into ").append(database).append(".mcm_case_baseinfo (")
				.append("CASE_ID,CASE_USER_NAME,CASE_NAME,")
				.append("CASE_VERSION,CASE_STATE,CASE_STARTTIME,")
				.append("CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,")
				.append("demand_id,CASE_ERROR_DESC,CASE_ERROR_FILE,")
				.append("CASE_DESC,case_precondition,case_source_Id")
				.append(") select ?,?,NAME,VERSION,?,?,?,?,?,?,?,?,DESCRIPTION,precondition,pk_id from ")
				.append(database).append(".allcase where TABLE_NAME = ? and PROJECT_ID = ?")
				.toString();
		try{
			// The id is set on the model before the insert so the caller can read it afterwards.
			htc.setCaseid(UUIDHexGenerator.generate());
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,htc.getCaseid());
			pstmt.setString(2,null);
			pstmt.setInt(3,0);
			pstmt.setDate(4,null);
			pstmt.setDate(5,null);
			pstmt.setString(6,htc.getPlanid());
			pstmt.setString(7,htc.getSetname());
			pstmt.setString(8,htc.getTablename());
			pstmt.setString(9,null);
			pstmt.setString(10,null);
			pstmt.setString(11,htc.getTablename());
			pstmt.setInt(12,projectId);
			pstmt.executeUpdate();
			log.debug(sql);
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Adds one insert-select per case that copies every manualcase row of the case's table name
	 * into the steps table, tagged with the case's id, in ascending seq order. All statements go
	 * in a single executeBatch without chunking.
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
			for(HandleTestCase hcase : htcList){
				pstmt.setString(1, hcase.getCaseid());
				pstmt.setInt(2, projectId);
				pstmt.setString(3, hcase.getTablename());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	
	/**
	 * Multi-table update that sets run_state to 1 on matching allcase rows and case_state to 0 on
	 * the allset_set row, for one table name and project.
	 */
	private void updateCaseState(String tableName,Integer projectId,int type,Connection conn)throws SQLException{
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("update ").append(database)
				.append(".allcase acase,").append(database).append(".allset_set aset set run_state = 1,aset.case_state = 0 where acase.project_id = aset.project_id and acase.table_name =aset.table_name and aset.table_name = ? and aset.project_id = ?")
				.toString();
		try{
			// Type 1 leaves cases whose run_state is already 2 untouched; any other type updates
			// all matching rows.
			if(type == 1){
				sql = sql.concat(" and acase.run_state != 2");
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	

	/**
	 * Runs two queries on one connection. The first reads the run's case for the table name
	 * (group_run_id plus demand_id), first row only. The second joins allcase to tc_req_scene to
	 * add the requirement and scene ids. Returns null when the run has no such case.
	 */
	@Override
	public Object getMcmCaseBaseInfo(String runId,String caseTableName,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		try{
			String database = setDatabase(projectId);
			session  = openSession();
			conn = session.connection();
			String sql = new StringBuilder()
			.append("SELECT mc.CASE_ID,mc.CASE_USER_NAME,mc.CASE_NAME,mc.CASE_VERSION,mc.CASE_STATE,mc.CASE_STARTTIME,mc.CASE_ENDTIME,mc.GROUP_RUN_ID,mc.GROUP_NAME,mc.CASE_ERROR_DESC,mc.CASE_ERROR_FILE,mc.CASE_DESC,mc.case_precondition,mc.case_source_Id ")
			.append("FROM ")
			.append(database)
			.append(".mcm_case_baseinfo as mc where group_run_id = ? AND demand_id = ?").toString();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			pstmt.setString(2, caseTableName);
			rset = pstmt.executeQuery();
			if(rset.next()){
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
				mcmCaseBaseInfo.put("caseErrorFile", rset.getString("mc.CASE_ERROR_FILE"));
				mcmCaseBaseInfo.put("caseDesc", rset.getString("mc.CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset.getString("mc.case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId", rset.getString("mc.case_source_Id"));
				// demandId is set from the argument instead of the row, since the query already
				// filtered on it.
				mcmCaseBaseInfo.put("demandId", caseTableName);
			}
			
			sql = new StringBuilder()
			.append("select ac.fk_scene_id,trs.fk_req_id from ")
			.append(database)
			.append(".allcase as ac inner join ")
			.append(database)
			.append(".tc_req_scene as trs on ac.fk_scene_id=trs.pk_id where ac.table_name=?").toString();
			// The first result set and statement are closed here because the variables are reused;
			// the finally block only sees the second pair.
			rset.close();
			pstmt.close();
			pstmt=conn.prepareStatement(sql);
			
			pstmt.setString(1,caseTableName);
			
			rset = pstmt.executeQuery();
			
			// no case found for this run: nothing to enrich
			while(mcmCaseBaseInfo != null && rset.next())
			{
				// If several scene rows match, each pass overwrites both keys, so the values from
				// the last row returned win.
				mcmCaseBaseInfo.put("rqId", rset.getInt("fk_req_id"));
				mcmCaseBaseInfo.put("fk_scene_id", rset.getInt("fk_scene_id"));
			}
			
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseBaseInfo;
	}
	/**
	 * Steps through a run's cases by CASE_ID order. "L" gives the largest id below caseId and "R"
	 * the smallest above it; the ids are compared as strings. Any other type adds no ordering or
	 * limit, ignores caseId and returns the first row in database order. There is no catch block,
	 * so SQL errors propagate without being logged.
	 */
	@Override
	public JSONObject getNextMcmCaseBaseInfo(String runId,String caseId,
			String type, String executor,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		try{
			String database = setDatabase(projectId);
			session  = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
			.append(new StringBuilder("SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id,demand_id ")
			.append("FROM ")
			.append(database)
			.append(".mcm_case_baseinfo where group_run_id = ?")
			.toString());
			// A null or empty executor skips the case_user_name filter. hasDirection must match
			// the "L"/"R" branches below, or the placeholder count and the bound values disagree.
			boolean hasExecutor = executor != null && !"".equals(executor);
			boolean hasDirection = "L".equals(type) || "R".equals(type);
			if(hasExecutor){
				sql.append(" and case_user_name = ?");
			}
			if("L".equals(type)){
				sql.append(" and case_Id<? order by CASE_ID desc limit 1");
			}else if("R".equals(type)){
				sql.append(" and case_Id>? order by CASE_ID asc limit 1");
			}
			pstmt = conn.prepareStatement(sql.toString());
			// paramIndex follows the optional placeholders. With an executor and type "R", runId
			// is 1, executor 2 and caseId 3; without an executor, caseId becomes 2.
			int paramIndex = 1;
			pstmt.setString(paramIndex++, runId);
			if(hasExecutor){
				pstmt.setString(paramIndex++, executor);
			}
			if(hasDirection){
				pstmt.setString(paramIndex++, caseId);
			}
			rset = pstmt.executeQuery();
			if(rset.next()){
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
				mcmCaseBaseInfo.put("caseErrorFile", rset.getString("CASE_ERROR_FILE"));
				mcmCaseBaseInfo.put("caseDesc", rset.getString("CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset.getString("case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId", rset.getString("case_source_Id"));
				mcmCaseBaseInfo.put("demandId", rset.getString("demand_id"));
			}
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseBaseInfo;
	}

	/**
	 * Returns every step row of the case as a JSONArray, which is empty when the case has none.
	 * There is no ORDER BY, so the steps come back in whatever order the database returns them;
	 * CASE_STEPS_SEQ is read as a string.
	 */
	@Override
	public Object mcmCaseStepsBaseInfo(String caseId,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		JSONArray mcmCaseStepBaseInfoList = new JSONArray();
		try{
			session  = openSession();
			conn = session.connection();
			String sql = new StringBuilder("SELECT CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,STEPS_ID,case_expected_result,description,case_fact_result FROM ")
			.append(database).append(".mcm_case_steps_baseinfo WHERE CASE_ID = ?").toString();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, caseId);
			rset = pstmt.executeQuery();
			while(rset.next()){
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
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseStepBaseInfoList;
	
	}
	
	/**
	 * Same query as checkSetIsRun, but it opens and closes its own session, so callers need no
	 * connection.
	 */
	@Override
	public String getRunId(Integer cycleId,Integer projectId)throws SQLException{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("select run_id from ").append(database)
				.append(".mcm_run_baseinfo where cycle_Set_Id = ?").toString();
		try{
			session  = openSession();
			conn = session.connection();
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
			closeSession(rset, pstmt, conn, session);
		}
		return runId;
	}
}
