/*
 * Reads test-run log records and their related requirement and case data from a per-project
 * database schema, using SQL or Hibernate native queries. Each method gets a Hibernate session
 * from the inherited helpers and prefixes its table names with the schema name resolved for the
 * project. It releases the session or JDBC resources in a finally block. Most methods return null
 * or 0 on failure; getAlluser, getCaseByReq and getFailDem(logRunId) instead pass the exception
 * on. getCaseByReq, getFailDem(logRunId, projectid) and getFailDem(map, failList) combine to count
 * the requirements that have at least one failed case.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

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

/**
 * Data access for run-log records; the session, connection and schema helpers come from
 * BaseHibernateDAO.
 */
public class McmRunLogBaseinfoDAO extends BaseHibernateDAO implements IMcmRunLogBaseinfoDAO {
	private static final Log log = LogFactory.getLog(McmRunLogBaseinfoDAO.class);



	// 得到查询的数据（动态拼写Hql）
	@Override
	@SuppressWarnings("unchecked")
	public List selectByAnyProperty(Map map,Integer projectId) {
		try {
			String DATABASE = setDatabase(projectId);
			// 拼写查询条件
			StringBuffer hql = new StringBuffer();
			hql.append("select * from " + DATABASE + ".mcm_run_log_baseinfo");
			// MakeHql.makeStringHql turns the map entries and the base select into the final
			// statement, which runs as native SQL, so each result row comes back untyped rather
			// than as an entity.
			String sql = MakeHql.makeStringHql(map, hql);
			return getSession().createSQLQuery(sql).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Callers get null, not an empty list, when building or running the query fails.
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}


	// 按条件全查
	@SuppressWarnings("unchecked")
	public List findAll(int index, int pageCount,int projectId, Map map) {
		log.debug("finding all McmRunLogBaseinfo instances");
		Session session = getSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<McmRunLogBaseinfo> mcmRunLogLis = new ArrayList<McmRunLogBaseinfo>();
		try {
		String DATABASE = setDatabase(projectId);  
		StringBuffer sql = new StringBuffer();
		// Placeholders 1 and 2 are always the project and the cycle; each optional filter below
		// appends its clause and its value in the same order, so the values can be bound by
		// position later.
		sql.append("select m.* from "+DATABASE+".mcm_run_log_baseinfo as m  where m.project_id = ? and m.cycle_set_id = ? ");
			// 过滤条件的值，按占位符顺序绑定
			List<String> conditionParams = new ArrayList<String>();
			// An empty string skips the filter; the value gets only a leading %, so it matches
			// owner names that end with it, e.g. "li" matches "zhangli" but not "lisa".
			if (!"".equals(map.get("objectName"))) {
				sql.append(" and m.RUN_OWNER_UNAME like ?");
				conditionParams.add("%" + map.get("objectName"));
			}
			if (!"".equals(map.get("startTime"))) {
				sql.append(" and m.RUN_STARTTIME >= ?");
				conditionParams.add(String.valueOf(map.get("startTime")));
			}
			// The upper bound is added only when endTime differs from startTime; appending "
			// 23:59:59" makes a date-only end value include that whole day.
			if ((!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime")) ) ) {
				sql.append(" and m.RUN_ENDTIME <= ?");
				conditionParams.add(map.get("endTime")+" 23:59:59");
			}
			sql.append(" order by RUN_STARTTIME desc");
			
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			// cycleId must be present and numeric; otherwise the exception is caught below and the
			// method returns null.
			ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
			for (int i = 0; i < conditionParams.size(); i++) {
				// Optional values start at position 3; with both time filters set and no owner
				// filter, startTime binds to 3 and the end value to 4.
				ps.setString(i + 3, conditionParams.get(i));
			}
			rs = ps.executeQuery();
			McmRunLogBaseinfo mcmRunLog = null;
			while (rs.next()) {
				mcmRunLog = new McmRunLogBaseinfo();
				mcmRunLog.setRunLogId(rs.getInt("m.RUN_LOG_ID"));
				mcmRunLog.setRunPlanName(rs.getString("m.RUN_PLAN_NAME"));
				mcmRunLog.setRunName(rs.getString("m.RUN_NAME"));
				mcmRunLog.setRunLogState(rs.getInt("m.RUN_LOG_STATE"));
				mcmRunLog.setRunOwnerUname(rs.getString("m.RUN_OWNER_UNAME"));
				// getDate returns java.sql.Date, so the time-of-day part of the start and end
				// columns is not kept.
				mcmRunLog.setRunStarttime(rs.getDate("m.RUN_STARTTIME"));
				mcmRunLog.setRunEndtime(rs.getDate("m.RUN_ENDTIME"));
				mcmRunLog.setRunSuccessNum(rs.getInt("m.RUN_SUCCESS_NUM"));
				mcmRunLog.setRunFailNum(rs.getInt("m.RUN_FAIL_NUM"));
				mcmRunLog.setRunNotexecNum(rs.getInt("m.RUN_NOTEXEC_NUM"));
				mcmRunLog.setRunDesc(rs.getString("m.RUN_DESC"));
				mcmRunLog.setRunRemarks(rs.getString("m.RUN_REMARKS"));
				mcmRunLog.setPlanCycleSetId(rs.getInt("m.CYCLE_SET_ID"));
				mcmRunLogLis.add(mcmRunLog);
			}
			return mcmRunLogLis;
		} catch (Exception re) {
			log.error("find all failed", re);
			return null;
		}finally{
			  // Runs after the return above as well, so the list is built before the resources are
			  // closed.
			  closeSession(rs,ps,conn,session);
		}

	}

	// 得到全部发起执行者
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject getAlluser(int projectId) throws SQLException {
		Session session = getSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String DATABASE = setDatabase(projectId);
		// Builds a filter descriptor: a label, type "3", the RUN_OWNER_UNAME column that the
		// findAll owner filter matches, and one option per project member whose key and value are
		// both the username.
		JSONObject user = new JSONObject();
		JSONObject user_value = null;
		JSONArray user_value_arr = new JSONArray();

		// 发起执行者
		String user_sql = "select u.id,u.username from "+DATABASE+".user_table as u inner join "+DATABASE+".project_user_list_table as p on u.id = p.user_id " +
				"where p.project_id = ?";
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
			// SQL errors reach the caller as the declared SQLException, but the statement and
			// connection are still closed.
			closeSession(rs, ps, conn);
		}
		return user;
	}

	// 按照id搜索运行记录
	@Override
	@SuppressWarnings("unchecked")
	public McmRunLogBaseinfo findById(Integer id,Integer projectId) {
			try {
				String DATABASE = setDatabase(projectId);
				// addEntity maps each row onto McmRunLogBaseinfo; only the first match is
				// returned, and null covers both no row and a failure.
				List list = getSession().createSQLQuery("select * from "+DATABASE+".Mcm_Run_Log_Baseinfo as "
						+ "c where c.run_Log_Id=" + id).addEntity(
						McmRunLogBaseinfo.class).list();
				if (list != null && list.size() > 0) {
					return (McmRunLogBaseinfo) list.get(0);
				} else {
					return null;
				}
			} catch (Exception re) {
				re.printStackTrace();
				return null;
			}finally{
				if(getSession()!=null){
					getSession().close();
				}
			}
	}

	// 对数据进行排序
	@Override
	@SuppressWarnings("unchecked")
	public List sortRunList(Map map,Integer projectId) {
		try {
			String DATABASE = setDatabase(projectId);
			// 拼写查询条件
			map.put("String-projectId", projectId);
			StringBuffer hql = new StringBuffer();
			hql.append("select * from "+DATABASE+".mcm_run_log_baseinfo");
			String sql = MakeHql.makeStringHql(map, hql);
			return getSession().createSQLQuery(sql).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}


	
	/**
	 * 得到当前项目的需求总数
	 * @param projectid
	 * @return
	 */
	@Override
	public int getDemTotal(Integer projectid) {
		Session session = getSession();
		Connection conn = null;PreparedStatement ps = null;ResultSet rs = null;
		int total = 0;
		try {
			conn = session.connection();
			String DATABASE = setDatabase(projectid);
			// Counts only requirements of this project whose RQ_CHILD_NO is 0.
			String sql = "select count(*) from "+DATABASE+".requirement where project_id = ? and RQ_CHILD_NO =0";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectid);
			rs = ps.executeQuery();
			if(rs.next()){
				// The count is copied only when positive, so total stays 0 if there is no row.
				if(rs.getInt(1)>0)
					total = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}finally{
			closeSession(rs,ps,conn,session);
		}
		return total;
	}
	
	/**
	 * 返回本次执行计划的所有的需求及需求所对应的用例
	 * @param logRunId
	 * @param projectId
	 * @return key是requireId，V:用例表名
	 */
	@Override
	public Map<Integer, Vector<String>> getCaseByReq(Integer logRunId, Integer projectId) {
		Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		StringBuffer sql = new StringBuffer();
		try {
	
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			Vector<String> tables = new Vector<String>();
			// -1 marks "no group started yet"; the grouping below needs the order by req_id so
			// that rows for one requirement come one after another.
			int reqid = -1;
			sql.append("select req_id,case_table_name from " + DefaultSchema.getDatabase(projectId)
					+ ".mcm_case_req_scene where project_id = " + projectId + " and log_Run_Baseinfo_Id=")
					.append(logRunId).append(" order by req_id");
			rs = stmt.executeQuery(sql.toString());
			
			// Consecutive rows with the same req_id share one Vector; a new id starts a new
			// Vector. For example, rows (5,a),(5,b),(7,c) give {5:[a,b], 7:[c]}.
			while(rs.next()){
				if(reqid==-1){
					reqid = rs.getInt(1);
					tables.add(rs.getString(2));
					map.put(reqid, tables);
				}else{
					if(reqid!=rs.getInt(1)){
						reqid = rs.getInt(1);
						tables = new Vector<String>();
						tables.add(rs.getString(2));
						map.put(reqid, tables);
					}else{
						tables.add(rs.getString(2));
					}
				}
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures are wrapped in an unchecked exception instead of returning null.
			throw new RuntimeException(ex);
		} finally {
			closeSession(rs,stmt,conn,session);
		}
	}
	
	/**
	 * 得到该次执行计划所有的失败用例
	 * @param logRunId
	 * @param projectid
	 * @return
	 */
	@Override
	public List<McmCaseLogBaseinfo> getFailDem(Integer logRunId,Integer projectid) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		List<McmCaseLogBaseinfo> list = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "select log_table_name from " + DefaultSchema.getDatabase(projectid)
					+ ".Mcm_Case_Log_Baseinfo as r where r.log_Run_Baseinfo_Id = "
					+ logRunId + " and (r.log_State = 3 or r.log_State = 0)";
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// The list is created only on the first row, so a run with no failed cases returns
				// null, not an empty list.
				if(list == null){
					list = new ArrayList<McmCaseLogBaseinfo>();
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
			closeSession();// 关闭当前连接
		}
	}
	
	/**
	 * 得到该次执行计划所有的成功用例
	 * @param logRunId
	 * @param projectid
	 * @return
	 */
	@Override
	public List getSuccessDem(String logRunId,Integer projectid) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		List<McmCaseLogBaseinfo> list = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select log_table_name from " + DefaultSchema.getDatabase(projectid)
					+ ".Mcm_Case_Log_Baseinfo as r where r.log_Run_Baseinfo_Id = ?"
					+ " and r.log_State = 2";
			PreparedStatement ps = conn.prepareStatement(sql);
			stmt = ps;
			ps.setString(1, logRunId);
			rs = ps.executeQuery();
			while (rs.next()) {
				if(list == null){
					list = new ArrayList<McmCaseLogBaseinfo>();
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
			closeSession();// 关闭当前连接
		}
	}
	
	/**
	 * 通过需求与需求所对应的所有用例的Map和失败用例list
	 * @param map 需求和需求所对应的所有用例
	 * @param failList 失败用例list
	 * @return
	 */
	@Override
	public int getFailDem(Map<Integer, Vector<String>> map, List<McmCaseLogBaseinfo> failList) {
		int faildem = 0;// 失败需求
		boolean flag = false;
		// For each requirement, its case tables are checked against the failed list; the first
		// match counts that requirement once and ends its search.
		if (map != null && map.size() > 0) {
			int failcasesize = failList == null ? 0 : failList.size();
			Iterator<Map.Entry<Integer, Vector<String>>> iter = map.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Vector<String>> entry = iter
						.next();
				// Key 0 holds cases without a requirement, so it never counts as a failed
				// requirement.
				if(entry.getKey().intValue() == 0){continue;}//表示当前环境没有需求下的用例
				Vector<String> tables = entry.getValue();
				for(String table :tables){
					for(int i = 0;i<failcasesize;i++){
						McmCaseLogBaseinfo mc = failList.get(i);
						if(table.equals(mc.getTableName())){
							faildem ++;
							flag = true;
							break;
						}
					}
					// The inner break leaves only the failed-list loop; this flag also stops the
					// table loop, and it is reset after each requirement.
					if(flag){
						break;
					}
				}
				flag =false;
			}
		}
		// Example: {1:[a,b], 2:[c], 0:[d]} with failed tables [b,d] gives 1, because requirement 1
		// matches on b and key 0 is skipped.
		return faildem;
	}
	

}
