/*
 * Reads test-run log data from a per-project database schema, whose name comes from setDatabase or
 * DefaultSchema.getDatabase, and returns it as raw rows, entities, JSON, counts or lookup maps.
 * Each query method gets its own session or connection and releases it in a finally block. The
 * pieces chain for requirement statistics: getCaseByReq maps each requirement to its case tables,
 * getFailDem(logRunId, projectid) lists the case tables that failed or never ran, and
 * getFailDem(map, failList) crosses the two to count failed requirements. On failure, some methods
 * return null or 0 and others rethrow as RuntimeException, so callers must handle both.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class McmRunLogBaseinfoDAO extends BaseHibernateDAO implements IMcmRunLogBaseinfoDAO {

	private static final Log log = LogFactory.getLog(McmRunLogBaseinfoDAO.class);

	/**
	 * Builds "select * from <schema>.mcm_run_log_baseinfo" and hands it to MakeHql.makeStringHql
	 * with the caller's map to get the final SQL, then returns the untyped result rows; returns
	 * null if anything throws.
	 */
	public List selectByAnyProperty(Map map, Integer projectId) {
		try {
			String database1 = setDatabase(projectId);

			StringBuffer hql = new StringBuffer();
			hql.append(new StringBuilder("select * from ").append(database1).append(".mcm_run_log_baseinfo").toString());

			String sql = MakeHql.makeStringHql(map, hql);
			return getSession().createSQLQuery(sql).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * Builds a filter descriptor for the run-owner column: name, type "3", column_name
	 * RUN_OWNER_UNAME, and a value array of {key, value} pairs that both hold the username of each
	 * user in the project. With two members, value has two entries. SQLException propagates to the
	 * caller, and resources are still closed.
	 */
	public JSONObject getAlluser(int projectId) throws SQLException {
		Session session = getSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		String database1 = setDatabase(projectId);
		JSONObject user = new JSONObject();
		JSONObject user_value = null;
		JSONArray user_value_arr = new JSONArray();
		String user_sql = new StringBuilder("select u.id,u.username from ").append(database1).append(
				".user_table as u inner join ").append(database1).append(
				".project_user_list_table as p on u.id = p.user_id where p.project_id = ?").toString();
		try {
		ps = conn.prepareStatement(user_sql);
		ps.setInt(1, projectId);

		rs = ps.executeQuery();
		user.put("name", "发起执行者");
		user.put("type", "3");
		while (rs.next()) {
			user_value = new JSONObject();
			user_value.put("key", rs.getString("username"));
			user_value.put("value", rs.getString("username"));
			user_value_arr.add(user_value);
		}
		user.put("value", user_value_arr);
		user.put("column_name", "RUN_OWNER_UNAME");

		} finally {
			this.closeSession(rs, ps, conn);
		}

		return user;
	}

	/**
	 * Returns null both when no row matches id and when any exception occurs, so callers cannot
	 * tell the two apart.
	 */
	public McmRunLogBaseinfo findById(Integer id, Integer projectId) {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		McmRunLogBaseinfo mcmRun = null;
		try {
			try {
				session = this.openSession();
				conn = session.connection();

				StringBuilder sql = new StringBuilder();

				sql.append(
						"select run_log_id,run_Name,run_plan_name,run_log_state,run_owner_uname,run_starttime,run_endtime,run_success_num,run_fail_num,run_notexec_num,project_id,run_desc,run_remarks,cycle_set_id from ")
						.append(DefaultSchema.getDatabase(projectId)).append(".Mcm_Run_Log_Baseinfo as c").append(
								" where c.run_log_id =").append(id);

				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				// The id is unique per run log, so only the first row is read.
				if (rset.next()) {
					mcmRun = new McmRunLogBaseinfo();
					mcmRun.setRunLogId(rset.getInt("run_log_id"));
					mcmRun.setRunPlanName(rset.getString("run_plan_name"));
					mcmRun.setRunLogState(rset.getInt("run_log_state"));
					mcmRun.setRunOwnerUname(rset.getString("run_owner_uname"));
					mcmRun.setRunStarttime(rset.getDate("run_starttime"));
					mcmRun.setRunEndtime(rset.getDate("run_endtime"));
					mcmRun.setRunSuccessNum(rset.getInt("run_success_num"));
					mcmRun.setRunFailNum(rset.getInt("run_fail_num"));
					mcmRun.setRunNotexecNum(rset.getInt("run_notexec_num"));
					mcmRun.setProjectId(rset.getInt("project_id"));
					mcmRun.setRunDesc(rset.getString("run_desc"));
					mcmRun.setRunRemarks(rset.getString("run_remarks"));
					mcmRun.setPlanCycleSetId(rset.getInt("cycle_set_id"));
					mcmRun.setRunName(rset.getString("run_Name"));
				}
				return mcmRun;
			} catch (Exception re) {
				re.printStackTrace();
				return null;
			}
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Same query as selectByAnyProperty, but it first writes a "String-projectId" entry into the
	 * caller's map, which stays in that map after the call, before MakeHql builds the SQL.
	 */
	public List sortRunList(Map map, Integer projectId) {
		
		try {
			String database1 = setDatabase(projectId);
			map.put("String-projectId", projectId);
			StringBuffer hql = new StringBuffer();
			hql.append(new StringBuilder("select * from ").append(database1).append(".mcm_run_log_baseinfo").toString());

			String sql = MakeHql.makeStringHql(map, hql);
			return getSession().createSQLQuery(sql).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
			
		}
	}

	/**
	 * 获取项目下的需求总数
	 * 
	 * @param projectId
	 * @return
	 */
	public int getDemTotal(Integer projectId) {
		// The session comes from getSession rather than openSession, and closeSession releases it
		// together with the connection.
		Session session = getSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int total = 0;
		try {
			conn = session.connection();
			String database = setDatabase(projectId);
			String sql = new StringBuilder().append("select count(*) from ").append(database).append(
					".requirement where project_id = ?").toString();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);

			rs = ps.executeQuery();
			// A count query always returns one row, so total stays 0 only when the count is 0 or
			// the query fails.
			if (rs.next() && rs.getInt(1) > 0) {
				total = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return total;
	}

	/**
	 * 获取本次执行下需求对应的测试用例信息
	 * 
	 * @param logRunId
	 * @param projectId
	 * @return
	 */
	public Map<Integer, Vector<String>> getCaseByReq(Integer logRunId, Integer projectId) {

		// Maps req_id to the case table names recorded for this run. Rows for req_id 0 are kept
		// too; the counting overload skips them.
		Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		StringBuffer sql = new StringBuffer();
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			Vector<String> tables = new Vector<String>();
			// -1 marks that no row has been read yet, so the first row always starts a new group.
			int reqid = -1;

			sql.append(
					new StringBuilder().append("select req_id,case_table_name from ").append(
							DefaultSchema.getDatabase(projectId)).append(
							".mcm_case_req_scene where project_id = ").append(projectId).append(
							" and log_Run_Baseinfo_Id=").toString()).append(logRunId).append(
					" order by req_id");
			// The order by req_id is what makes the grouping below work: rows for one requirement
			// arrive together, so a change of req_id can safely start a new vector. For example,
			// rows (1,t1),(1,t2),(4,t3) give {1:[t1,t2], 4:[t3]}.
			rs = stmt.executeQuery(sql.toString());

			while (rs.next()) {

				if (reqid == -1) {

					reqid = rs.getInt(1);
					tables.add(rs.getString(2));
					map.put(reqid, tables);
					continue;
				}

				// A new req_id gets a fresh vector. The previous vector is already in the map, so
				// it keeps its tables.
				if (reqid != rs.getInt(1)) {

					reqid = rs.getInt(1);
					tables = new Vector<String>();
					tables.add(rs.getString(2));
					map.put(reqid, tables);
					continue;

				} else {

					// Same req_id as the row before, so the table joins the vector already stored
					// under that key.
					tables.add(rs.getString(2));
				}

			}
			// Returns an empty map when the run has no rows. Errors are wrapped and rethrown, not
			// turned into null.
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
	}

	/**
	 * 获取本次执行中未执行或执行失败的用例
	 * @param logRunId
	 * @param projectid
	 * @return
	 */
	public List<McmCaseLogBaseinfo> getFailDem(Integer logRunId, Integer projectid) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		// The list stays null when no case matches, so callers get null rather than an empty list.
		List<McmCaseLogBaseinfo> list = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder().append("select log_table_name from ").append(
					DefaultSchema.getDatabase(projectid)).append(".Mcm_Case_Log_Baseinfo as r").append(
					" where r.log_Run_Baseinfo_Id = ").append(logRunId).append(" and (r.log_State = 3 or r.log_State = 0)").toString();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				if (list == null) {
					list = new ArrayList();
				}
				McmCaseLogBaseinfo mc = new McmCaseLogBaseinfo();
				mc.setTableName(rs.getString("log_table_name"));
				list.add(mc);
			}

			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * 获得执行成功的用例
	 * @param logRunId
	 * @param projectid
	 * @return
	 */
	public List getSuccessDem(String logRunId, Integer projectid) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = null;
		// As in the failure query, the result is null when nothing matched, and also null after
		// any exception, which is only logged.
		List<McmCaseLogBaseinfo> list = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = new StringBuilder().append("select log_table_name from ").append(
					DefaultSchema.getDatabase(projectid)).append(".Mcm_Case_Log_Baseinfo as r").append(
					" where r.log_Run_Baseinfo_Id = ?").append(" and r.log_State = 2").toString();
			// logRunId arrives as a string, so it is bound as a parameter
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, logRunId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				if (list == null) {
					list = new ArrayList();
				}
				McmCaseLogBaseinfo mc = new McmCaseLogBaseinfo();
				mc.setTableName(rs.getString("log_table_name"));
				list.add(mc);
			}

			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return null;
		} finally {
			this.closeSession();
		}
	}
	

	/**
	 * 计算本次未成功执行的需求
	 * 
	 * @param map
	 * @param failList
	 * @return
	 */
	public int getFailDem(Map<Integer, Vector<String>> map, List<McmCaseLogBaseinfo> failList) {

		// Counts each requirement at most once, however many of its tables failed.
		int faildem = 0;

		// Set when a matching table is found, so the outer loop over tables can also stop for this
		// requirement.
		boolean flag = false;

		// An empty or null map gives 0. A null failList is treated as size 0, which also gives 0.
		if (null != map && map.size() > 0) {

			int failcasesize = failList == null ? 0 : failList.size();
			Iterator<Map.Entry<Integer, Vector<String>>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Vector<String>> entry = iter.next();
				// Requirement id 0 is left out of the count.
				if (entry.getKey().intValue() == 0) {
					continue;
				} else {
					Vector<String> tables = entry.getValue();

					// Example: map {0:[a], 5:[a,b], 7:[c]} with failList [b]. Key 0 is skipped.
					// For key 5, a matches nothing, then b matches, so faildem becomes 1 and both
					// loops break. For key 7, c matches nothing. The result is 1.
					for (String table : tables) {
						for (int i = 0; i < failcasesize; i++) {
							McmCaseLogBaseinfo mc = failList.get(i);
							if (table.equals(mc.getTableName())) {
								faildem++;
								flag = true;
								break;
							}
						}
						// Stops scanning the remaining tables once this requirement has been
						// counted.
						if(flag){
							break;
						}
					}
				}flag=false;
			}
			
			return faildem;
		} else {
			return faildem;
		}

	}

}
