/*
 * Copies stored test plans, sets and case definitions into run-time records for manual testing:
 * one mcm_run_baseinfo row per run, one mcm_case_baseinfo row per case and its ordered steps in
 * mcm_case_steps_baseinfo. Data moves from set rows (getCaseOrPlanSet) to case objects with fresh
 * ids (getCase) and step lists (getManualCaseSteps), which the insert methods then write;
 * deleteAllMcmCaseInfo removes one run's steps, then its cases, then its run row. Several methods
 * close the Connection they are given, so each such call needs its own, while selectPlanRunId,
 * getMcmCaseBaseinfoCaseId and the delete methods taking a Connection leave it open. Overloads
 * without a Connection take one from the Hibernate session passed to setSession.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ralrivo.util.UUIDHexGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RunHandlePlanDao extends UserInfoDAO implements IRunHandlePlanDao{
	/**
	 * Set only by setSession and read only by the overloads that take no Connection, which call
	 * connection() on it, so setSession must run before any of them.
	 */
	protected Session session = null;
	protected DataSource dataSource = null;
	
	Logger log = Logger.getLogger(RunHandlePlanDao.class);
	
	public void setUserName(String userName){
		
	}
	public void setProjectId(String projectId) {
		
	}
	@Override
	public void setSession(Session _session){
		this.session = _session;
	}
	public void setDatabase(Integer projectId)
	{
	}
	//得到Case或者Set集合
	@Override
	public List getCaseOrPlanSet(String settable, Integer tabletype, HandlePlanModel hpm,String projectId, Connection conn) {
		// Delegates to the overload below and closes conn in finally even if the query throws, so
		// the connection is spent after this call.
		List list = new ArrayList();
		try {
			list = this.getCaseOrPlanSet(settable, tabletype, hpm, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Lists the members of the set named settable for this project, stamping each with the plan id
	 * from hpm. For tabletype 2, members that are themselves sets are expanded one level into
	 * their own rows.
	 */
	public List getCaseOrPlanSet(String settable, Integer tabletype, HandlePlanModel hpm, Connection conn,String projectid){
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		ResultSet rst = null;
		List list = new ArrayList();;
		String sql = null;
		String sql1 = null;
		String table = null;
		HandleTestCase htc = null;
		
		// Only types 1 and 2 select a table name; the same name is used by both queries below.
		if(tabletype == 1){
			table = "plan_set";
		}else if(tabletype == 2){
			table = "allset_set";
		}
		
		try {
			sql = "select * from "+table+" where project_id=? and set_name=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectid);
			stmt.setString(2, settable);
			// Same query as sql, prepared once and re-run with new parameters for each nested set
			// found in the loop.
			sql1 = "select * from "+table+" where project_id=? and set_name=?";
			stmt1 = conn.prepareStatement(sql1);
			rs = stmt.executeQuery();
			log.debug(sql);
			
			while( rs.next()){
				htc = new HandleTestCase();
				htc.setPlanid(hpm.getPlanid());
				// Plan sets store the member's name in case_name, which becomes the group-set name
				// here, while table_name identifies the member's source.
				if(tabletype == 1){
					htc.setGroupsetname(rs.getString("case_name"));
					htc.setTablename(rs.getString("table_name"));
					list.add(htc);
				}else if(tabletype == 2){
					htc.setCasename(rs.getString("case_name"));
					htc.setGroupsetname(hpm.getGroupname());
					// case_type 1 marks a nested set whose name is in table_name. Example: set S
					// has rows A (case_type 0, table tA) and B (case_type 1, table S2), and S2
					// holds C and D; the result is A, C, D, since B itself is replaced by its
					// members.
					if(rs.getInt("case_type") == 1){
						String setname = rs.getString("table_name");
						stmt1.setString(1, projectid);
						stmt1.setString(2, setname);
						rst = stmt1.executeQuery();
						log.debug(sql1);
						while(rst.next()){
							// Nested rows are added as found without checking their own case_type,
							// so nesting deeper than one level is not followed.
							htc = new HandleTestCase();
							htc.setPlanid(hpm.getPlanid());
							htc.setCasename(rst.getString("case_name"));
							htc.setGroupsetname(hpm.getGroupname());
							htc.setTablename(rst.getString("table_name"));
							list.add(htc);
						}
						rst.close();
					}else {
						htc.setTablename(rs.getString("table_name"));
						list.add(htc);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// SQL errors are rethrown unchecked, so the caller receives no partial list.
			throw new RuntimeException(e);
		} finally{
			try{
			   rs.close();
			}catch (Exception e) 
			{
			      e.printStackTrace();
			}
			// The nested statement is closed before the outer one, both through the inherited
			// closeSession.
			closeSession(null, stmt1, null, null);
			closeSession(null, stmt, null, null);
		}
		return list;
	}
	/**
	 * Builds one new case object per allcase row whose table_name matches htc, copying plan id and
	 * group-set name from htc, giving each a new id and state 0. Closes conn when finished.
	 */
	@Override
	public List getCase(HandleTestCase htc, String projectid, Connection conn) {
		PreparedStatement pstmt = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		HandleTestCase newhtc = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select a.rqid,a.name,a.group_name,a.version,a.description,a.precondition,a.table_name ");
		sb.append(" from allcase a ");
		sb.append(" where a.project_id = ? and a.table_name = ? ");
		// Fallback query with the same filter, used only when the column-list query returns no
		// rows.
		String sql = "select * from allcase where project_id=? and table_name=?";
		try {
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, projectid);
			pstmt.setString(2, htc.getTablename());
			
			rs = pstmt.executeQuery();
			while (rs.next()) {
				newhtc = new HandleTestCase();
				// A new id per row, so calling this twice for the same table yields distinct
				// cases.
				newhtc.setCaseid(UUIDHexGenerator.generate());
				newhtc.setCasename(rs.getString("name"));
				newhtc.setGroupsetname(htc.getGroupsetname());
				newhtc.setGroupcasename(rs.getString("group_name"));
				newhtc.setRiq(rs.getInt("rqid"));
				newhtc.setTablename(rs.getString("table_name"));
				newhtc.setCasestate(0);
				newhtc.setVersion(rs.getString("version"));
				newhtc.setDescription(rs.getString("description"));
				newhtc.setPlanid(htc.getPlanid());
				// A null precondition is stored as an empty string so later inserts never write
				// null here.
				newhtc.setPrecondition(rs.getString("precondition")==null?"":rs.getString("precondition"));
				list.add(newhtc);
			}
			// Runs only when the first query completed without error and found nothing; an
			// SQLException skips straight to the catch.
			if(list.size() < 1){
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectid);
				stmt.setString(2, htc.getTablename());
				rs = stmt.executeQuery();
				log.debug(sql);
				while (rs.next()) {
					newhtc = new HandleTestCase();
					newhtc.setCaseid(UUIDHexGenerator.generate());
					newhtc.setCasename(rs.getString("name"));
					newhtc.setGroupsetname(htc.getGroupsetname());
					newhtc.setGroupcasename(rs.getString("group_name"));
					newhtc.setRiq(rs.getInt("rqid"));
					newhtc.setTablename(rs.getString("table_name"));
					newhtc.setCasestate(0);
					newhtc.setVersion(rs.getString("version"));
					newhtc.setDescription(rs.getString("description"));
					newhtc.setPlanid(htc.getPlanid());
					// Fallback rows always get a single space as precondition, whatever the table
					// holds.
					newhtc.setPrecondition(" ");
					list.add(newhtc);
				}
			}
		} catch (SQLException e) {
			// Errors are only printed; the caller gets whatever rows were collected before the
			// failure, possibly none.
			e.printStackTrace();
		}finally{
			try {
				if(pstmt != null){
					pstmt.close();
				}
				if(stmt != null){
					stmt.close();
				}
				// The caller's connection is closed here too, after both statements.
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Writes one case row using positional values, so the order of the 14 parameters must match
	 * the column order of mcm_case_baseinfo. Commits, wraps any SQL failure in a RuntimeException
	 * and always closes conn.
	 */
	@Override
	public void insertHandleTest(HandleTestCase htc, String projectid, Connection conn) {
		PreparedStatement pstmt = null;
		String sql = "insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());
			// Positions 2, 6, 7, 11 and 12 are left null at insert time; position 8 takes the plan
			// id, 9 the group-set name and 10 the source table.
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
			pstmt.execute();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Inserts the run row keyed by hpm's plan id with the plan and run names, the run description
	 * and status 0, then commits. SQL errors are printed and swallowed, and conn is closed in
	 * every case.
	 */
	public void insertRunPlanDate(HandlePlanModel hpm, String projectid, Connection conn) {
		PreparedStatement pstmt = null;
		String sql = "insert into mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, hpm.getPlanid());
			pstmt.setString(2, projectid);
			pstmt.setString(3, hpm.getPlanName());
			pstmt.setString(4, hpm.getRunPlanName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
			// The start time is stored as text in the JVM's default locale format, not as an SQL
			// date.
			pstmt.setString(5, ((new Date()).toLocaleString()));
			pstmt.setString(6, null);
			pstmt.setString(7, null);
			pstmt.setString(8, null);
			pstmt.setInt(9, 0);
			pstmt.setString(10, hpm.getRunPlanNameDesc());
			pstmt.setString(11, "");
			pstmt.execute();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Borrows a connection from the session and closes it after the lookup, also when the lookup
	 * throws.
	 */
	@Override
	public String selectPlanRunId(HandlePlanModel hpm, String projectid) {
		Connection conn = null;
		String runid = null;
		try {
			conn = session.connection();
			runid = this.selectPlanRunId(hpm, conn, projectid);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return runid;
	}
	/**
	 * Looks up the run id by project, plan name and run name as stored by insertRunPlanDate.
	 * Returns null when nothing matches or a query fails.
	 */
	@Override
	public String selectPlanRunId(HandlePlanModel hpm, Connection conn, String projectid) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String runid = null;
		String sql = null;
		
		try {
			sql = "select * from mcm_run_baseinfo where run_project_id=? and plan_run_name=? and run_name=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectid);
			stmt.setString(2, hpm.getPlanName());
			stmt.setString(3, hpm.getRunPlanName());
			rs = stmt.executeQuery();
			// Only the first matching row is read; if several runs share these names, which one is
			// returned depends on the database's row order.
			if(rs.next()){
				runid = rs.getString("run_id");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Only the statement is handed to closeSession here, so the caller keeps ownership of
			// conn.
			closeSession(null, stmt, null, null);
		}
		return runid;
	}
	/**
	 * Reads the manual steps of the source table in seq order and attaches them to the given case
	 * id, so the steps follow the new run-time case rather than the source. Closes conn and
	 * swallows SQL errors, returning the steps read so far.
	 */
	@Override
	public List getManualCaseSteps(String caseid, String groupname, String tableName, String projectid, Connection conn) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HandleTestStep hts = null;
		List manualCaseSteps = new ArrayList();
		String sql = null;
		try {
			sql = "select * from manualcase where project_id=? and table_name=? order by seq asc";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectid);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();
			while(rs.next()){
				hts = new HandleTestStep();
				hts.setCaseId(caseid);
				// Stored seq values start at zero, so seq 0 becomes step 1, seq 1 becomes step 2.
				hts.setCaseStepsSeq(rs.getInt("seq")+1);
				hts.setCaseSteps(rs.getString("contant"));
				hts.setCaseExpectedResult(rs.getString("expected_result"));
				manualCaseSteps.add(hts);
			}
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return manualCaseSteps;
	}
	/**
	 * Writes all steps in one batch and one commit, so either the whole list is stored or, after
	 * rollback, none of it.
	 */
	@Override
	public void insertCaseSteps(List handleTestSteps, String projectid, Connection conn) {
		PreparedStatement pstmt = null;
		String sql = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result) values(?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			// Every element must be a HandleTestStep; any other type fails the cast before the
			// batch runs.
			for(int i = 0;i<handleTestSteps.size();i++){
				pstmt.setString(1, ((HandleTestStep)handleTestSteps.get(i)).getCaseId());
				pstmt.setString(2, ((HandleTestStep)handleTestSteps.get(i)).getCaseSteps());
				pstmt.setInt(3, ((HandleTestStep)handleTestSteps.get(i)).getCaseStepsSeq());
				pstmt.setString(4, ((HandleTestStep)handleTestSteps.get(i)).getCaseExpectedResult());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				// Rolls back before rethrowing so no partial batch is left pending on the
				// connection, which is then closed in finally.
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the case ids stored under one group run id, empty when none match or the query
	 * fails; the project id is not part of the filter.
	 */
	@Override
	public List getMcmCaseBaseinfoCaseId(String groupRunId,//组的结果集ID
			Connection conn, String projectid) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();;
		String sql = "select case_id from mcm_case_baseinfo where group_run_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, groupRunId);
			rs = stmt.executeQuery();
			while(rs.next()){
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return list;
	}
	/**
	 * Deletes the run row without committing, so whether it persists depends on the connection's
	 * commit mode or a later commit by the caller.
	 */
	@Override
	public void deleteMcmRunBaseInfoData(String runId, Connection conn, String projectid) {
		PreparedStatement stmt = null;
		String sql = "delete from mcm_run_baseinfo where run_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, runId);
			stmt.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
	}
	/**
	 * Runs the delete on a connection taken from the session and closes it afterwards.
	 */
	@Override
	public void deleteMcmCaseBaseInfoData(String caseid, String projectid) {
		Connection conn = null;
		try {
			conn = session.connection();
			this.deleteMcmCaseBaseInfoData(caseid, conn, projectid);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	public void deleteMcmCaseBaseInfoData(String caseid, Connection conn, String projectid) {
		PreparedStatement stmt = null;
		String sql = "delete from mcm_case_baseinfo where case_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, caseid);
			stmt.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
	}
	/**
	 * Same pattern as the case delete above: a session connection is opened for this one delete
	 * and then closed.
	 */
	@Override
	public void deleteMcmCaseStepsBaseInfo(String caseid,String projectid) {
		Connection conn = null;
		try {
			conn = session.connection();
			this.deleteMcmCaseStepsBaseInfo(caseid, conn, projectid);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	public void deleteMcmCaseStepsBaseInfo(String caseid, Connection conn, String projectid) {
		PreparedStatement stmt = null;
		String sql = "delete from mcm_case_steps_baseinfo where case_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, caseid);
			stmt.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
	}
	@Override
	public void deleteAllMcmCaseInfo(String runId,String projectid) {
		List list = this.getMcmCaseBaseinfoCaseId(runId,projectid);
		for(int i = 0; i < list.size(); i++){
			this.deleteMcmCaseStepsBaseInfo((String)list.get(i),projectid);
			this.deleteMcmCaseBaseInfoData((String)list.get(i),projectid);
		}
		//删除在run_base中数据
		this.deleteMcmRunBaseInfoData(runId,projectid);
	}
	public List getMcmCaseBaseinfoCaseId(String groupRunId,//组的结果集ID
			String projectid) {
		return null;
	}
	public void deleteMcmRunBaseInfoData(String groupRunId,String projectid) {
		
	}
	
	/**
	 * Removes one run on a single connection: for each case id, steps first and then the case row,
	 * and finally the run row. None of these calls closes conn or commits, so the caller decides
	 * both.
	 */
	@Override
	public void deleteAllMcmCaseInfo(String runId, Connection conn,	String projectid) {
		List list = this.getMcmCaseBaseinfoCaseId(runId, conn,	projectid);
		for(int i = 0; i < list.size(); i++){
			this.deleteMcmCaseStepsBaseInfo((String)list.get(i), conn,	projectid);
			this.deleteMcmCaseBaseInfoData((String)list.get(i), conn,	projectid);
		}
		//删除在run_base中数据
		this.deleteMcmRunBaseInfoData(runId, conn,	projectid);
		
	}
}
