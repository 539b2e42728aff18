package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Query methods over per-project schemas. Each method opens its own session and releases the
 * result set, statement, connection and session together through closeSession.
 */
public class TcPlanDAO extends UserInfoDAO implements ITcPlanDAO {
	
	Logger log = Logger.getLogger(TcPlanDAO.class);

	@Override
	public String getRunId(Integer runProId, Integer cycleSetId)
			throws SQLException {
		// The schema name comes from the run project id and is spliced into the SQL text; only the
		// two ids are bound as parameters.
		String database = this.setDatabase(runProId);
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays empty when no row matches; only the first matching row's run_id is read.
		String runId = "";
		String sql = new StringBuilder("select run_id from ").append(database).append(".mcm_run_baseinfo where RUN_PROJECT_ID = ? and CYCLE_SET_ID = ?").toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, runProId);
		ps.setInt(2, cycleSetId);
		rs = ps.executeQuery();
		if( rs.next() ) {
			runId = rs.getString("run_id");
		}
		this.closeSession(rs, ps, conn, session);
		return runId;
	}
	
	/**
	 * Returns one map of strings per case log row. With no run log ids it returns every joined row
	 * of the project.
	 */
	@Override
	public List<Map<String, String>> getCaseByRunLogId(int projectId, List runLogIdList, String lang) throws SQLException {
		List<Map<String, String>> caseList = new ArrayList<Map<String, String>>();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String runLogIdStr = "";
		int runLogIdListLen = runLogIdList.size();
		try{
			String value = null;
			// Builds one OR term per id inside a single parenthesis, e.g. two ids give " and
			// (lc.log_run_baseinfo_id = ? or lc.log_run_baseinfo_id = ?)".
			runLogIdStr += " and" ;
			for( int i = 0 ; i < runLogIdListLen ; i++ ){
				if( i == 0 )
					runLogIdStr += " (lc.log_run_baseinfo_id = ?";
				else
					runLogIdStr += " or lc.log_run_baseinfo_id = ?";
			}
			runLogIdStr += ")";
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT lc.log_source_id,lc.log_case_name,lc.log_state,lc.case_error_desc,lr.run_name,mc.reqName,mc.req_id,mc.senceName,mc.scene_id ")
			.append(" FROM  " ).append(DefaultSchema.getDatabase(projectId)).append(".mcm_run_log_baseinfo as lr inner join ").append(DefaultSchema.getDatabase(projectId)).append(".mcm_case_log_baseinfo as lc")
			.append(" on lr.run_log_id = lc.log_run_baseinfo_id inner join ").append(DefaultSchema.getDatabase(projectId)).append(".mcm_case_req_scene mc")
			.append(" on lr.run_log_id = mc.log_run_baseinfo_id and lc.log_table_name = mc.case_table_name where lr.project_id =")
			.append(projectId);
			// The id clause is appended only when the list is non-empty, so the placeholder count
			// always equals the number of ids bound below.
			if( runLogIdListLen > 0 )
				sql.append(runLogIdStr);
			ps = conn.prepareStatement(sql.toString());
			// bind one run log id per placeholder
			for( int i = 0 ; i < runLogIdListLen ; i++ ){
				ps.setString(i + 1, runLogIdList.get(i).toString());
			}
			rs = ps.executeQuery();
			while( rs.next() ) {
				Map<String,String> testCase = new HashMap<String,String>();
				// Numeric columns are turned into strings; a SQL NULL reads as 0 and becomes "0".
				testCase.put("caseId", rs.getInt("log_source_id") + "");
				testCase.put("caseName", rs.getString("log_case_name").trim());
				testCase.put("caseState", rs.getInt("log_state") + "");
				// Column 3 is lc.log_state. Only states 0, 2 and 3 get a localized label; any
				// other state leaves caseStateStr unset.
				if(rs.getInt(3) == 0){
					value = TCLang.getString("tcPlanDao.notRun", lang);
					testCase.put("caseStateStr", value);
				}
				if(2 == rs.getInt(3)){
					value = TCLang.getString("tcPlanDao.success", lang);
					testCase.put("caseStateStr", value);
				}
				if(3 == rs.getInt(3)){
					value = TCLang.getString("tcPlanDao.fails", lang);
					testCase.put("caseStateStr", value);
				}
				testCase.put("reqId", rs.getInt("req_id") + "");
				testCase.put("reqName", rs.getString("reqName").trim());
				// A null error description becomes an empty string instead of being trimmed.
				testCase.put("caseError",(rs.getString("case_error_desc") == null ? "" : rs.getString("case_error_desc").trim()));
				testCase.put("sceneId", rs.getInt("scene_id") + "");
				testCase.put("runName", rs.getString("run_name").trim());
				caseList.add(testCase);
			}
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return caseList;
	}

	@Override
	public int getReqNumByProjectId(int projectId) throws SQLException {
		
		int reqNum = 0;
		String database = this.setDatabase(projectId);
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(new StringBuilder("SELECT count(rqid) FROM ").append(database).append(".requirement where project_id = ?").toString());
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		if(rs.next()){
			reqNum = rs.getInt(1);
		}
		this.closeSession(rs, ps, conn, session);
		return reqNum;
	}

	@Override
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId,
			Integer moduleType) throws SQLException {
		// The map is created on the first row, so the method returns null rather than an empty map
		// when nothing matches.
		Map<Integer,AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM ").append(database).append(".AttriButeProject ap left join ").append(database).append(".attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =").append(moduleType).append(" and projectId =").append(projectId).toString();
			rset = stmt.executeQuery(sql);
			while( rset.next() ) {
				if( attributeMap == null )
					attributeMap = new HashMap<Integer,AttriButeProject>();
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				// Keyed by column_seq; a later row with the same sequence replaces the earlier
				// one.
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
			return attributeMap;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	@Override
	public List<String> qureyCycleIds(String sql) throws SQLException {
		List<String> cycleIds = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				cycleIds.add(rs.getString(1));
			}
			return cycleIds;
		} catch(Exception e){
			e.printStackTrace();
			return cycleIds;
		}finally {
			closeSession(rs, pstmt, conn, session);
		}
	}
	
	//根据缺陷ID，将测试周期ID追加到缺陷的 fk_cycle_id 中
	@Override
	public void updateCycleIdByBugId(JSONObject param) throws SQLException {
		int projectId = param.getInt("projectId");
		int cycleId = param.getInt("id");
		JSONArray bugIds = param.getJSONArray("bugIds");;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			for (Object obj : bugIds) {
				JSONObject bugJson = JSONObject.fromObject(obj);
				// The schema here is always testcenter_<projectId>, not the one from setDatabase.
				String sql = new StringBuilder("update testcenter_").append(projectId).append(".bug_table t1 set t1.fk_cycle_id=concat(t1.fk_cycle_id,'").append(cycleId).append("#')").append(" where t1.id=").append(bugJson.getInt("bugId")).append(" and t1.project_id=").append(projectId).toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
			}
			// All bug updates are committed together. On any exception they are rolled back and
			// the error is only printed, so callers see no failure.
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public List<BugTable> checkBugFixedInVersion(String name, String projectId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// A non-numeric projectId throws NumberFormatException here, before the try block; the
		// same string is then bound as the project_id parameter.
		String database = this.setDatabase(Integer.parseInt(projectId));
		String sql = "select id,alias,bug_new_id,fixed_in_version from " + database + ".bug_table where fixed_in_version = ? and project_id = ?";
		List<BugTable> list = new ArrayList<BugTable>();
		try {
			pst = conn.prepareStatement(sql);
			pst.setString(1, name);
			pst.setString(2, projectId);
			rs = pst.executeQuery();
			while(rs.next()){
				BugTable bug = new BugTable();
				bug.setId(rs.getInt(1));
				bug.setAlias(rs.getString(2));
				bug.setBugnewid(rs.getInt(3));
				bug.setFixedInVersion(rs.getString(4));
				list.add(bug);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			this.closeSession(rs, pst, conn, session);
		}
		return list;
	}
	
	@Override
	public String getRunNameByPlanId(Integer cycleId, Integer projectId)
			throws SQLException {
		return null;
	}
	
	public String getRunNameByVertionId(Integer planId, Integer projectId)
			throws SQLException {
		return null;
	}
	
	public List<AllrunCaselog> getCaseLogByrunNameByCycle(Integer projectId,
			Integer cycleId, String runName) throws Exception {
		return null;
	}
	
	public List<AllrunCaselog> getCaseLogByrunNameByPlan(Integer projectId,
			Integer planId, String runName) throws Exception {
		return null;
	}
	
	@Override
	public Map<Integer, List<String>> getDemTotaByCycle(String runName,
			Integer projectId) throws SQLException {
		return null;
	}
	
	@Override
	public Integer getDemTotal(Integer projectId) throws SQLException {
		return null;
	}
	
}
