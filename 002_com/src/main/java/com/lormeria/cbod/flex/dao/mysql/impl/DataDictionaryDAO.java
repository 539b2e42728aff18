/*
 * Reads and edits dictionary lists kept in tx_pklist and tx_pklistmemo, and review rules kept in
 * review_rule. It goes through JDBC connections taken from a session that each method opens itself
 * and hands to closeSession in its finally block. Each list is grouped by plname; each of its rows
 * has a position tx_index, a stored code tx_value and a label tx_desc, and some lists also carry
 * display and default1. Deleting a dictionary value or changing a review rule is first checked
 * against data in every project database, so an item that is still used is kept. Read failures are
 * logged and give empty, zero or partial results rather than exceptions.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.model.Status;
import org.rennotra.model.Workflow;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.UserInfoDAO;

/**
 * 功能: 数据字典实现类
 */
public class DataDictionaryDAO extends UserInfoDAO implements IDataDictionaryDAO {
	
	private static Log log = LogFactory.getLog(DataDictionaryDAO.class);
	
	/**
	 * Returns one page of the S-type lists in tx_pklist as {id: fldname, name: plname}. pageIndex
	 * counts from 1.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONArray loadPriority(int pageIndex, int pageCount) {
		
		JSONArray jsonArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		session = this.openSession();
		conn = session.connection();
		// Both values are ints joined into the limit clause as offset and count. For example, page
		// 3 with 20 rows per page gives limit 40,20, which returns rows 41 to 60.
		final String sql = new StringBuilder("select fldname,plname from tx_pklist where type='S'  limit ")
		.append((pageIndex - 1) * pageCount).append(",").append(pageCount).toString();
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject obj = new JSONObject();
				obj.put("id", rs.getString(1));
				obj.put("name", rs.getString(2));
				jsonArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			// Runs on every path, so a failed query still releases its statement, connection and
			// session, and the rows read before the failure are returned.
			this.closeSession(rs, ps, conn, session);
		}
		
		return jsonArr;
	}
	
	/**
	 * Counts the same S-type rows that loadPriority pages through, so callers can work out the
	 * number of pages.
	 */
	@Override
	public int loadPriorityCount() {
		
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		session = this.openSession();
		conn = session.connection();
		final String sql = "select count(*) from tx_pklist where type='S'";
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			// An empty result gives 0. The return inside try still runs the finally block, so
			// resources are closed.
			if(!rs.next()){
				return 0;
			}
			return rs.getInt(1);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		
		return 0;
	}
	
	/**
	 * Maps tx_index to tx_desc for one list. The HashMap does not keep the order by clause's
	 * order, and a repeated tx_index keeps the label read last.
	 */
	@Override
	public Map<Integer, String> loadPriorityData(String id) {
		
		Map<Integer, String> map = new HashMap<Integer, String>();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			final String sql = "select tx_desc,tx_index from tx_pklistmemo where plname=? order by tx_index";
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			while (rs.next()) {
				map.put(rs.getInt(2), rs.getString(1));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		
		return map;
	}
	
	/**
	 * Looks up one entry by params.prioId (plname) and params.index (tx_index). If several rows
	 * match, the last one read wins; if none match, the object comes back empty.
	 */
	@Override
	public JSONObject loadPriorityDataDetail(JSONObject params) {
		
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			final String sql = "select display,default1 from tx_pklistmemo where plname=? and tx_index=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, params.getString("prioId"));
			ps.setString(2, params.getString("index"));
			rs = ps.executeQuery();
			while (rs.next()) {
				returnJson.put("display", rs.getString(1));
				returnJson.put("default1", rs.getString(2));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		
		return returnJson;
	}
	
	/**
	 * Unlike the map readers, a JSONArray keeps insertion order, so entries come back sorted by
	 * tx_index with all four columns as strings.
	 */
	@Override
	public JSONArray loadPriorityDataForTask(String plname) {
		
		JSONArray array = new JSONArray();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			final String sql = "select tx_desc,tx_index,tx_value,default1 from tx_pklistmemo where plname=? order by tx_index";
			ps = conn.prepareStatement(sql);
			ps.setString(1, plname);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json=new JSONObject();
				json.put("tx_desc", rs.getString(1));
				json.put("tx_index", rs.getString(2));
				json.put("tx_value", rs.getString(3));
				json.put("default1", rs.getString(4));
				array.add(json);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		
		return array;
	}
	
	/**
	 * Inverse of loadPriorityData, mapping tx_desc to tx_index. Rows arrive in ascending tx_index
	 * order, so a label used twice maps to its higher index.
	 */
	@Override
	public Map<String, Integer> loadPriorityData1(String id) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			final String sql = "select tx_desc,tx_index from tx_pklistmemo where plname=? order by tx_index";
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			while (rs.next()) {
				map.put(rs.getString(1), rs.getInt(2));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		
		return map;
	}
	
	/**
	 * With tag 0, inserts a new entry after the list's last row; with tag 1, updates the entry
	 * found by plname and tx_value. project_id is always written as "-1".
	 */
	@Override
	public void saveData(JSONObject obj, int projectId) throws Exception {
		
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			int maxindex = 0;
			int maxValue = 0;
			obj.getString("plname");
			// Reads the row with the highest tx_index, whose index and value become the base for
			// an insert. If no row exists, both stay 0, so the first entry gets index 1 and value
			// 1.
			String sql = "select tx_index,tx_value from tx_pklistmemo where plname=? AND tx_index = "
					+ "(SELECT MAX(tx_index) from tx_pklistmemo where plname=?)";
			ps = conn.prepareStatement(sql);
			
			ps.setString(1, obj.getString("plname"));
			ps.setString(2, obj.getString("plname"));
			rs = ps.executeQuery();
			while (rs.next()) {
				maxindex = rs.getInt(1);
				maxValue = rs.getInt(2);
			}
			if (obj.getInt("tag") == 0) {
				sql = "insert into tx_pklistmemo(plname,tx_index,tx_value,tx_desc,display,project_id,default1) values(?,?,?,?,?,?,?)";
			} else {
				sql = "update tx_pklistmemo set plname=? ,tx_desc=?,display=? ,project_id=?,default1=?  where plname=? and tx_value=?";
			}
			ps.close();
			ps = conn.prepareStatement(sql);
			// i counts bind positions. For an insert the seven values fill the columns in order.
			// For an update they are plname, tx_desc, display, project_id and default1, then
			// plname and tx_value for the where clause.
			int i = 0;
			ps.setString(++i, obj.getString("plname"));
			if (obj.getInt("tag") == 0) {
				// The new value is one more than the last row's tx_value, not the column's
				// maximum. For example, a last row with index 4 and value 7 gives the new entry
				// index 5 and value 8.
				ps.setInt(++i, ++maxindex);
				ps.setInt(++i, ++maxValue);
			}
			ps.setString(++i, obj.getString("name"));
			ps.setString(++i, obj.getString("display"));
			
			ps.setString(++i, "-1");
			ps.setString(++i, obj.getString("default1"));
			if (obj.getInt("tag") == 1) {
				ps.setString(++i, obj.getString("plname"));
				ps.setInt(++i, obj.getInt("tx_value"));
			}
			ps.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			// Undoes the uncommitted statement, then rethrows so the caller sees the failure.
			conn.rollback();
			e.printStackTrace();
			throw e;
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		
		this.loadPriorityData(obj.getString("plname"));
	}
	
	/**
	 * Rewrites a whole list from priList in display order, with list item k becoming tx_index k+1.
	 * Every row takes the plname of the first item.
	 */
	@Override
	public void saveData(JSONArray priList, int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		session = this.openSession();
		conn = session.connection();
		
		int maxindex = 0;
		int maxValue = 0;
		JSONObject obj = (JSONObject) priList.get(0);
		String plname = obj.getString("plname");
		// maxindex is taken as the count of stored rows, so positions are expected to run from 1
		// to maxindex.
		String sql = "select tx_index,tx_value from tx_pklistmemo where plname=? AND tx_index = (SELECT MAX(tx_index) from tx_pklistmemo where plname=?)";
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, plname);
			ps.setString(2, plname);
			rs = ps.executeQuery();
			while (rs.next()) {
				maxindex = rs.getInt(1);
				maxValue = rs.getInt(2);
			}
			int i;
			// 判断数据是否有变化，有的话做相应的处理
			if (priList.size() > maxindex) {
				String sqlin = "insert into tx_pklistmemo(plname,tx_index,tx_value,tx_desc,project_id) values(?,?,?,?,?)";
				// Only case_run_state entries store display and default1. For other lists the
				// update below writes empty strings to those two columns.
				if (plname.equals("case_run_state")) {
					sqlin = "insert into tx_pklistmemo(plname,tx_index,tx_value,tx_desc,display,project_id,default1) values(?,?,?,?,?,?,?)";
				}
				ps.close();
				ps = conn.prepareStatement(sqlin);
				for (i = maxindex; i < priList.size(); i++) {
					JSONObject objItem = (JSONObject) priList.get(i);
					ps.setString(1, plname);
					ps.setInt(2, i + 1);
					maxValue++;
					ps.setInt(3, maxValue);//获取最大的value值
					ps.setString(4, objItem.getString("name"));
					
					if (plname.equals("case_run_state")) {
						ps.setString(5, objItem.getString("display"));
						ps.setInt(6, -1);
						ps.setString(7, objItem.getString("default1"));
					} else {
						ps.setInt(5, -1);
					}
					
					ps.addBatch();
				}
				ps.executeBatch();
			} else if (maxindex > priList.size()) {
				String sqldet = "delete from tx_pklistmemo where tx_index>? and plname = ?";
				ps.close();
				ps = conn.prepareStatement(sqldet);
				ps.setInt(1, priList.size());
				ps.setString(2, plname);
				ps.executeUpdate();
				// Shrinks the update range to the rows that remain after the delete.
				maxindex = priList.size(); // 如果删除数据后，相应要改变存入数据库里数据的index值
			}
			String sqlup = "update tx_pklistmemo set tx_desc=? ,display=?,default1=?  where plname=? and tx_index=?";
			ps.close();
			ps = conn.prepareStatement(sqlup);
			// The loop stops at the old maxindex because rows inserted above already hold their
			// names.
			for (i = 0; i < maxindex; i++) {
				JSONObject priItem = (JSONObject) priList.get(i);
				ps.setString(1, priItem.getString("name"));
				
				ps.setString(2, plname.equals("case_run_state") ? priItem.getString("display") : "");
				ps.setString(3, plname.equals("case_run_state") ? priItem.getString("default1") : "");
				ps.setString(4, plname);
				ps.setInt(5, i + 1);
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * Deletes the listed entries of one list whose tx_value is not in use. Returns true when at
	 * least one delete was queued and the commit went through; returns false if nothing could be
	 * removed or a SQLException occurred.
	 */
	@Override
	public boolean deleteData(JSONArray priList, int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean flag = false;
		List<String> databases = projectDatabases();
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false); // 事务处理
			
			JSONObject obj = (JSONObject) priList.get(0);
			String plname = obj.getString("plname");
			Set<Integer> set = new HashSet<Integer>();
			// Collects the tx_values still referenced by the table tied to this plname. Any plname
			// not named below, bug_table_status included, falls back to bug_table.status.
			// Requirements stand in every project's database (%s): a value any project uses is kept.
			String sql = "SELECT DISTINCT status as tx_value FROM bug_table";
			if (plname.equals("req_state")) {
				sql = "SELECT DISTINCT RQ_STATE as tx_value FROM %s.requirement";
			} else if (plname.equals("req_priority")) {
				sql = "SELECT DISTINCT PRIORITY as tx_value FROM %s.requirement";
			} else if (plname.equals("bug_table_severity")) {
				sql = "SELECT DISTINCT severity as tx_value FROM bug_table";
			} else if (plname.equals("bug_table_priority")) {
				sql = "SELECT DISTINCT priority as tx_value FROM bug_table";
			} else if (plname.equals("case_run_state")) {
				sql = "SELECT DISTINCT runState as tx_value FROM cycle_case";
			} else if (plname.equals("project_table_status")) {
				sql = "SELECT DISTINCT status as tx_value FROM pm_eps";
			} else if (plname.equals("bug_table_reproducibility")) {
				sql = "SELECT DISTINCT reproducibility as tx_value FROM bug_table";
			} else if (plname.equals("bug_table_status")) {
				// For bug statuses, every status id defined by any engine workflow is added as in
				// use, so those values survive even if no bug uses them. The bug_table.status
				// query still runs as well.
				Map<Integer, Workflow> workflows = Engine.getInstance().getWorkFlow();
				for (Map.Entry<Integer, Workflow> map : workflows.entrySet()) {
					Map<Integer, Status> statusMap = map.getValue().getStatuses();
					for (Map.Entry<Integer, Status> m : statusMap.entrySet()) {
						set.add(m.getKey());
					}
				}
			}
			// A query with %s runs once per project database, so a database named d is read as
			// d.requirement. Any other query runs once, and formatting leaves it unchanged.
			for (String database : sql.contains("%s") ? databases : Collections.singletonList("")) {
				ps = conn.prepareStatement(String.format(sql, database));
				rs = ps.executeQuery();
				while (rs.next()) {
					// JDBC getInt reads NULL as 0, so value 0 counts as in use whenever the column
					// holds a null.
					set.add(rs.getInt("tx_value"));
				}
				rs.close();
				ps.close();
			}
			sql = "delete from tx_pklistmemo where plname=? and tx_value=?";
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < priList.size(); i++) {
				JSONObject objItem = priList.getJSONObject(i);
				if (!set.contains(objItem.getInt("tx_value"))) {
					flag = true;
					ps.setString(1, plname);
					ps.setInt(2, objItem.getInt("tx_value"));
					ps.addBatch();
					// Flushes the batch after items 0, 10, 20 and so on, with the remainder sent
					// below. Auto-commit is off, so everything becomes visible only at the commit.
					if (i % 10 == 0) {
						ps.executeBatch();
					}
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			// Rolls back the flushed batches too, so a failed run deletes nothing.
			conn.rollback();
			flag = false;
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return flag;
	}
	
	/**
	 * Lists every review rule with its id, name, type, level and roles. JDBC reads a NULL level or
	 * type as 0.
	 */
	@Override
	public JSONArray loadRules() {
		JSONArray list = new JSONArray();
		JSONObject item = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session  = this.openSession();
		Connection conn = session.connection();
		String sql = "select * from review_rule";
		try {
			ps= conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				item = new JSONObject();
				item.put("id", rs.getInt("id"));
				item.put("name", rs.getString("name"));
				item.put("type", rs.getInt("type"));
				item.put("level", rs.getInt("level"));
				item.put("roles", rs.getString("roles"));
				list.add(item);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		
		return list;
	}
	
	/**
	 * 查询角色（项目级别）
	 */
	@Override
	public JSONArray loadRoles() {
		JSONArray list = new JSONArray();
		JSONObject item = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session  = this.openSession();
		Connection conn = session.connection();
		// Limits the roles to tenant 1, type ROLE and project range.
		String sql = "select * from sys_role where tenant_id = 1 and type ='ROLE' and role_Range='PROJECT'";
		try {
			ps= conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				item = new JSONObject();
				item.put("id", rs.getInt("id"));
				item.put("name", rs.getString("name"));
				list.add(item);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return list;
	}
	
	/**
	 * Result flag: 0 saved, 1 the rule is used by a task and may not change, 3 another rule has
	 * the name, 2 failure. With an id it updates that rule; without one it inserts a rule and
	 * returns the new id.
	 */
	@Override
	public JSONObject saveReviewRule(JSONObject param) {
		JSONObject json = new JSONObject();
		json.put("flag", 0);
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> databases = projectDatabases();
		Session session  = this.openSession();
		Connection conn = session.connection();
		StringBuilder sb = new StringBuilder();
		
		try {
			conn.setAutoCommit(false);
			String sql ="select * from review_rule where name = ?";
			if(param.containsKey("id")){

				// Each early return here and below happens before any write, so leaving the
				// transaction uncommitted loses nothing, and finally still closes the session.
				if(this.isSaveOrUpdate(param.getInt("id"), databases, conn)){
					json.put("flag", 1); //先给前台的flag框赋值1，代表已有任务关联不能修改
					return json;
				}
				ps = conn.prepareStatement(sql);
				ps.setString(1, param.getString("name"));
				rs = ps.executeQuery();
				while(rs.next()){
					// Compares the first column with the given id, so renaming a rule to its
					// current name passes and only a different row with that name blocks.
					if(param.getInt("id")!=rs.getInt(1)){
						json.put("flag", 3); //代表名称重复
						return json;
					}
				}
				sb.append("update review_rule set name = ? ,type =?,level =?,roles =? where id = ?");
				ps = conn.prepareStatement(sb.toString());
				ps.setString(1,param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				// A missing level or roles key is stored as NULL.
				if(param.containsKey("level")){
					ps.setInt(3,param.getInt("level"));
				}else{
					ps.setObject(3, null);
				}

				if(param.containsKey("roles")){
					ps.setString(4,param.getString("roles"));
				}else{
					ps.setObject(4,null);
				}
				ps.setInt(5,param.getInt("id"));
				ps.executeUpdate();
				conn.commit();
			}else{
				ps = conn.prepareStatement(sql);
				ps.setString(1, param.getString("name"));
				rs = ps.executeQuery();
				if(rs.next()){
					json.put("flag", 3);//代表名称重复
					return json;
				}
				sb.append("insert into review_rule(name,type,level,roles) values(?,?,?,?)");
				// Asks the driver for the generated key so the new id can go back to the caller.
				ps = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setString(1,param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				if(param.containsKey("level"))ps.setInt(3,param.getInt("level"));
				else ps.setObject(3, null);
				if(param.containsKey("roles"))ps.setString(4,param.getString("roles"));
				else ps.setObject(4,null);
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					json.put("id", rs.getInt(1));
				}
				conn.commit();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", 2);//代表执行失败
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return json;
	}
	
	/**
	 * Returns true as soon as a tc_task row of any of the projects' databases references the rule.
	 * The connection belongs to the caller and stays open.
	 */
	public boolean isSaveOrUpdate(int rid,List<String> databases,Connection conn) throws SQLException{
		for (String database : databases) {
			// The database name is joined into the table reference, since a placeholder can only
			// bind values, not identifiers.
			String sql = "select * from " + database + ".tc_task where ruleId = ?";

			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1,rid);
			ResultSet rs = ps.executeQuery();
			// Stops at the first database with a match. An empty database list gives false.
			if(rs.next()){
				rs.close();
				ps.close();
				return true;
			}
			rs.close();
			ps.close();
		}
		return false;
	}

	/**
	 * The databases (testcenter_<id>) of all projects whose database exists. Read before the
	 * caller opens its session: the thread's one session is closed here.
	 */
	private List<String> projectDatabases() {
		List<String> databases = new ArrayList<String>();
		ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
		List<ProjectTable> proList = pbdao.getAllProject();
		// A null project list gives an empty result, so the in-use checks that loop over it do
		// nothing.
		if (proList != null) {
			// A name is built only for the projects left in proList after removeNotExistDB.
			pbdao.removeNotExistDB(proList);
			for (ProjectTable project : proList) {
				databases.add(setDatabase(project.getId()));
			}
		}
		return databases;
	}
	
	/**
	 * Returns 0 after the delete, 1 when a task in some project uses the rule, and 2 on any
	 * failure. An id with no row still gives 0.
	 */
	@Override
	public int deleteReviewRule(int id) {
		PreparedStatement ps = null;
		List<String> databases = projectDatabases();
		Session session  = this.openSession();
		Connection conn = session.connection();
		try{
			conn.setAutoCommit(false);
			// The check uses the same connection inside the transaction opened above.
			if(this.isSaveOrUpdate(id, databases, conn)){
				return 1;
			}
			String sql = "delete from review_rule where id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.executeUpdate();
			conn.commit();
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return 2;
		}finally{
			this.closeSession(null, ps, conn, session);
		}
		return 0;
		
	}
	
	/**
	 * Sets display for each item in params.detail, matching rows by plname and by tx_desc equal to
	 * the item's name. Every row with that label in the list gets the value.
	 */
	@Override
	public void singleChoose(JSONObject params) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = JSONArray.fromObject(params.get("detail"));
		String sql = "UPDATE tx_pklistmemo SET display = ? WHERE plname= ? AND tx_desc = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject json = (JSONObject) jsonArr.get(i);
				ps.setInt(1, json.getInt("display"));
				ps.setString(2, json.getString("plname"));
				ps.setString(3,json.getString("name"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// Rolls back, then rethrows so the caller learns the batch failed.
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Returns 1 without writing when another rule already has the name, and 2 after the rename.
	 * ruleId is bound as a string for both statements.
	 */
	@Override
	public int updateRuleName(JSONObject params) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		// The id != ? test excludes the rule itself, so keeping its own name is not treated as a
		// clash.
		String sqlselect = "select name from review_rule where name = ? and id != ?";
		String sql = "UPDATE review_rule SET name = ? WHERE id= ?";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sqlselect);
			ps.setString(1, params.getString("ruleName"));
			ps.setString(2,params.getString("ruleId"));
			rs = ps.executeQuery();
			if(rs.next()){
				count = 1;
				return count;
			}
			ps = conn.prepareStatement(sql);
			ps.setString(1, params.getString("ruleName"));
			ps.setString(2, params.getString("ruleId"));
			ps.executeUpdate();
			conn.commit();
			count = 2;
		} catch (SQLException e) {
			log.error(e.getMessage());
			count = -1;
			e.printStackTrace();
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return count;
	}

	/**
	 * Maps tx_value to tx_desc for one list. A SQLException is logged rather than thrown, so a
	 * failed read gives an empty or partial map.
	 */
	@Override
	public Map<Integer, String> loadDictionaryDataByPlname(String Plname) throws SQLException {
		Map<Integer,String> map = new HashMap<Integer, String>();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = "select tx_value,tx_desc from tx_pklistmemo where plname=? order by tx_index";
			ps = conn.prepareStatement(sql);
			ps.setString(1,Plname);
			rs = ps.executeQuery();
			while (rs.next()){
				map.put(rs.getInt("tx_value"),rs.getString("tx_desc"));
			}
		}catch (SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return map;
	}

}
