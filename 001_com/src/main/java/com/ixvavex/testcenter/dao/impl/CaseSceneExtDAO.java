/*
 * Stores and reads test scenes and their parts in a per-project database schema: scene create,
 * edit with a history snapshot, name-clash check, component and dependency removal, component
 * listing with dependencies, manual steps, IO arguments and level lookups. Each public method
 * opens a Hibernate session, works through its JDBC connection and closes both in a finally block,
 * committing where it writes. The schema name comes from setDatabase(projectId),
 * DefaultSchema.getDatabase(projectId) or an inline "testcenter_"+projectId prefix. The helpers
 * query and update bind JSON values to placeholders from a table of {key, type code} pairs, where
 * code 1 binds a string and 2 an int.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.Date;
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

public class CaseSceneExtDAO extends UserInfoDAO implements ICaseSceneDAO {
	Logger log = Logger.getLogger(CaseSceneExtDAO.class);
	/**
	 * Supplies increaseTranIndex, which addScene uses to allocate each new scene's pk_id per table
	 * and project.
	 */
	protected ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();
	private String database = null;

	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Closes the connection before the session; a SQLException from the connection is only
	 * printed, so the session is still closed.
	 */
	public void closeSession(Connection conn, Session session) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (session != null)
			session.close();
	}
/***
 *  检查无重复场景
 */
	public Boolean querySceneName(JSONObject param) {
		// Returns true when the project and requirement already hold a scene with this name; any
		// SQLException is logged and gives false.
		boolean result = false;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = this.openSession();
		Connection conn = null;
		try {
			String database = this.setDatabase(param.getInt("projectId"));
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL
					.append(" select count(*) flag from "+database+".tc_req_scene ");
			sbSQL.append(" where project_id= ?");
			sbSQL.append(" and fk_req_id = ?");
			// A null or empty sceneId means a new scene; otherwise that scene's own row is
			// excluded, so saving a scene under its current name is not a clash.
			boolean hasSceneId = param.get("sceneId") != null && !"".equals(param.get("sceneId"));
			if (hasSceneId) {
				sbSQL.append(" and pk_id != ?");
			}
			sbSQL.append(" and scene_name = ?");
			PreparedStatement pst = conn.prepareStatement(sbSQL.toString());
			// The optional pk_id clause shifts later placeholders: with a sceneId the name binds
			// to index 4, without one to index 3.
			int index = 1;
			pst.setInt(index++, param.getInt("projectId"));
			pst.setString(index++, String.valueOf(param.get("reqId")));
			if (hasSceneId) {
				pst.setString(index++, String.valueOf(param.get("sceneId")));
			}
			pst.setString(index, String.valueOf(param.get("sceneName")));
			// Kept in stmt only so the finally block can close it along with the result set.
			stmt = pst;
			rs = pst.executeQuery();
			if (rs.next()) {
				if (rs.getInt("flag") > 0) {
					result = true;
				}
			}
		} catch (SQLException e) {
			log.error(" querySceneName " + e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, stmt, conn, session);
		}
		return result;
	}
/***
 * 新建场景
 * json：projectId,reqId(需求id),sceneName(场景名称),sceneDesc(场景描述),
 * sceneMaster(主应用系统),sceneCom(场景复杂度),sceneRBT(场景RBT),filePath,fileName
 * userName(用户名),sceneLevel
 * 连接：connection
 * 返回true or false
 * 
 */
	public boolean addScene(JSONObject json) {
		// Every key is read with getInt or getString, which throw when the key is missing, so the
		// caller must send all of them; those reads and the RBT parse sit outside the try and
		// propagate.
		int projectId = json.getInt("projectId");
		String reqId = json.getString("reqId");
		String sceneName = json.getString("sceneName");
		String sceneDesc = json.getString("sceneDesc");
		String sceneCom = json.getString("sceneCom");
		String targetSource = json.getString("filePath");
		String fileName = json.getString("fileName");
		String sceneMaster = json.getString("sceneMaster");
		String userName = json.getString("userName");
		Date date = StringUtil.getNowDate();
		String rbt = json.getString("sceneRBT");
		String sceneLevel = json.getString("sceneLevel");
		// RBT is parsed as a double and later stored as its string form, so "3" is written as
		// "3.0" and non-numeric input throws NumberFormatException.
		double sceneRBT = Double.parseDouble(rbt);
		boolean result = false;
		PreparedStatement pst = null;
		Session session = null;
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			// The id is allocated before the insert and written back into the caller's JSON as
			// sceneId, so the caller can read the new scene's id after the call.
			Integer sceneId = this.syDao.increaseTranIndex("tc_req_scene",
					projectId);
			json.put("sceneId", sceneId);
			String database = this.setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			
			System.out.println("**********新建场景sql信息*****************");
			sbSQL
					.append(" insert into "+database+".tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ");
			sbSQL
					.append(" scene_complexity,target_source,file_name,master,created_date,created_user,source_type,default3) ");
			sbSQL.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			log.debug(sbSQL.toString());
			pst = conn.prepareStatement(sbSQL.toString());
			pst.setInt(1, sceneId);
			pst.setInt(2, projectId);
			// reqId arrives as a string and must parse as an int for fk_req_id.
			pst.setInt(3, Integer.valueOf(reqId));
			pst.setString(4, sceneName);
			pst.setString(5, sceneDesc);
			pst.setString(6, String.valueOf(sceneRBT));
			pst.setString(7, sceneCom);
			pst.setString(8, targetSource);
			pst.setString(9, fileName);
			pst.setString(10, sceneMaster);
			pst.setDate(11, date);
			pst.setString(12, userName);
			// source_type is written as 0 for every scene created here.
			pst.setInt(13, 0);
			// The scene level goes into default3, the column getScenelevel reads back.
			pst.setString(14, sceneLevel);
			pst.executeUpdate();
			// Set before the commit; if the commit throws, the catch resets it to false.
			result = true;
			// The timing covers only the commit, not the insert.
			long start = System.currentTimeMillis();
			conn.commit();
			System.out.println("新建场景sql结束,时间为"+(System.currentTimeMillis()-start)+"ms");
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();

		} finally {
			try {
				if(pst!=null){
				pst.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn, session);
		}
		return result;
	}

/**
 * 修改场景
 *json:projectId,reqId,sceneId,userName,sceneName,sceneMaster,sceneCom,sceneRBT,filePath,fileName,sceneDesc,sceneLevel
 *返回true or false
 * connection
 */
	public boolean updateScene(JSONObject json) {
		// Unlike addScene, reqId is read with getInt here, so it must be numeric in the JSON.
		Integer projectId = json.getInt("projectId");
		Integer reqId = json.getInt("reqId");
		Integer sceneId = json.getInt("sceneId");
		String rbt = json.getString("sceneRBT");
		double sceneRBT = Double.parseDouble(rbt);
		boolean result = false;
		Statement stmt = null;
		ResultSet rs=null;
		PreparedStatement ps=null;
		Session session = null;
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			String database =setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			// The ids come from getInt as Integers, so they are concatenated into the SQL as plain
			// numbers.
			String sql="select scene_name,master,scene_RBT,scene_complexity,file_name,scene_desc from "+database+".tc_req_scene " +
					"where project_id="+projectId+" and fk_req_id="+reqId+" and pk_id="+sceneId;//查询出修改前的数据
			String sqlin="insert into "+database+".tc_req_scene_history(updateuser," +
					"updatetime,sc_name,master,RBT," +
					"complexity,file_name,scene_desc,fk_scene_id,req,project_id)" +
					" values(?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.createStatement();
			rs=stmt.executeQuery(sql);
			// A history row is written only when the scene exists; if it does not, the update
			// still runs, touches no row and the method returns false.
			if(rs.next()){
				ps=conn.prepareStatement(sqlin);
				ps.setString(1, json.getString("userName"));
				// The history time is stored as the string form of the current date.
				ps.setString(2, StringUtil.getNowDate().toString());
				ps.setString(3, rs.getString(1));
				ps.setString(4,rs.getString(2));
				ps.setString(5,rs.getString(3));
				ps.setString(6,rs.getString(4));
				ps.setString(7,rs.getString(5));
				ps.setString(8,rs.getString(6));
				ps.setInt(9,sceneId);
				ps.setInt(10,reqId);
				ps.setInt(11,projectId);
				ps.executeUpdate();
			}
			// The update runs after the snapshot so the history row holds the values from before
			// the edit.
			sbSQL.append(" update "+database+".tc_req_scene set ");
			sbSQL.append(" scene_name = ?");
			sbSQL.append(",scene_RBT = ?");
			sbSQL.append(",master = ?");
			sbSQL.append(",scene_Complexity = ?");
			sbSQL.append(",target_Source = ?");
			sbSQL.append(",file_name = ?");
			sbSQL.append(",scene_Desc = ?");
			// default3 receives sceneLevel, matching what addScene stores.
			sbSQL.append(",default3 = ?");
			sbSQL.append(" where  project_id="+projectId);
			sbSQL.append(" and fk_req_id="+reqId);
			sbSQL.append(" and pk_id="+sceneId);
			log.debug(sbSQL.toString());
			PreparedStatement ups = conn.prepareStatement(sbSQL.toString());
			ups.setString(1, json.getString("sceneName"));
			ups.setString(2, String.valueOf(sceneRBT));
			ups.setString(3, json.getString("sceneMaster"));
			ups.setString(4, json.getString("sceneCom"));
			ups.setString(5, json.getString("filePath"));
			ups.setString(6, json.getString("fileName"));
			ups.setString(7, json.getString("sceneDesc"));
			ups.setString(8, json.getString("sceneLevel"));
			// Closing the query statement also closes its result set; stmt then points to the
			// update statement so finally closes that one.
			stmt.close();
			stmt = ups;
			int flag = ups.executeUpdate();
			// One commit follows both the history insert and the update.
			conn.commit();
			// flag is the count of rows updated; zero leaves the result false.
			if (flag > 0) {
				result = true;
			}
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();

		} finally {
			try {
				if(rs!=null){
				rs.close();
				}
				if(ps!=null){
				ps.close();
				}
				if(stmt!=null){
				stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn, session);
		}
		return result;
	}

	/**
	 * 根据场景修改历史记录点击查看的响应方法
	 * json:project_id,fk_scene_id,reqId
	 *返回jsonarray
	 * connection
	 */
	public JSONArray loadSceneUpdateHoistory(JSONObject json) {
		JSONArray list=new JSONArray();
		int projectId=json.getInt("project_id");
		int fk_scene_id=json.getInt("fk_scene_id");
		int req_id=json.getInt("reqId");
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		// The session and connection are obtained outside the try, so a failure there reaches the
		// caller instead of giving an empty list.
		session=this.openSession();
		conn=session.connection();
		String database =setDatabase(projectId);
		String sql="select * from "+database+".tc_req_scene_history where fk_scene_id=? " +
				"and req =? and project_id=?";
		try{
			ps=conn.prepareStatement(sql);
			ps.setInt(1,fk_scene_id);
			ps.setInt(2,req_id);
			ps.setInt(3,projectId);
			rs=ps.executeQuery();
			// Columns are read by position, following the history table's column order: id, user,
			// time, name, master, RBT, complexity, file name, description.
			while(rs.next()){
				JSONObject map=new JSONObject();
				map.put("id",rs.getInt(1));
				map.put("updateuser",rs.getString(2));
				map.put("updatetime",rs.getString(3));
				map.put("sc_name",rs.getString(4));
				map.put("master",rs.getString(5));
				map.put("rbt",rs.getInt(6));
				map.put("complexity",rs.getString(7));
				map.put("file_name",rs.getString(8));
				map.put("desc",rs.getString(9));
				list.add(map);
			}
			// The statement is closed here, which is why the finally block passes null for it; on
			// a SQLException the list built so far is returned.
			ps.close();
			return list;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			this.closeSession(rs, null, conn, session);
		}
		return list;
	}	

	/**
	 * 删除场景关联组件
	 * json:project_id,pk_ids,fk_scene_id
	 */
	public JSONObject removeDependCom(JSONObject jsonParam)
			throws SQLException {
		// Never assigned, so the method returns null; failures surface as thrown exceptions, with
		// no commit.
		JSONObject jsonReturn = null;
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String[] pk_ids = jsonParam.getString("pk_ids").split("~");
			// IO and dependency rows are removed first because they are found through case names
			// read from tc_scene_set rows that delete removes next.
			this.removeSceneDependCaseData(jsonParam, conn);//删除case名称
			this.delete(jsonParam, "tc_scene_set", conn);//删除依赖组件
			conn.commit();
		} finally {
			this.closeSession(conn, session);
		}
		return jsonReturn;
	}
/**
 * 删除场景组件
 * @param jsonParam
 * @param conn
 * @throws SQLException
 */
	private void removeSceneDependCaseData(JSONObject jsonParam,
			Connection conn) throws SQLException {
		ResultSet rset = null;
		int projectId = jsonParam.getInt("project_id");
		List<String> caseNames = new ArrayList<String>();
		Statement pstmt = conn.createStatement();
		StringBuffer sql = new StringBuffer("select case_name from testcenter_"+projectId+".tc_scene_set where " +
				" project_id = " + jsonParam.getInt("project_id"));
		// The -1 seed keeps the IN list valid and lets each id be added with a leading comma:
		// pk_ids "5~7" gives "pk_id in (-1,5,7)".
		sql.append(" and pk_id in (-1");
		String[] pk_ids = jsonParam.getString("pk_ids").split("~");
		for(int i = 0; i < pk_ids.length; i++){//执行删除多个
			// Each id passes through Integer.parseInt, so a non-numeric entry throws
			// NumberFormatException before any query runs.
			sql.append(",").append(Integer.parseInt(pk_ids[i]));
		}
		sql.append(")");
		rset = pstmt.executeQuery(sql.toString());
		while (rset.next()) {
			caseNames.add(rset.getString(1));//case名称
		}
		if (rset != null)
			rset.close();
		// IO rows match by prefix: for case "login", a name or assign such as "login.user" matches
		// "login.%".
		PreparedStatement nameStmt = conn.prepareStatement("delete from testcenter_"+projectId+".tc_scene_set_io where name like ?"
				+ " and project_id = ? and fk_scene_id = ?");
		PreparedStatement assignStmt = conn.prepareStatement("delete from  testcenter_"+projectId+".tc_scene_set_io where assign like ?"
				+ " and project_id = ? and fk_scene_id = ?");
		PreparedStatement depStmt = conn.prepareStatement("delete from testcenter_"+projectId+".tc_scene_set_dep where " +
				" project_id = ? and fk_scene_id = ?" +
				" and (case_name = ? or depend = ?)");
		// For each case name, IO rows matched by name, then by assign, then dependency rows where
		// it is either side are deleted, all within fk_scene_id.
		for(String value: caseNames){  //删除依赖排序表数据
			nameStmt.setString(1, value + ".%");
			nameStmt.setInt(2, projectId);
			nameStmt.setInt(3, jsonParam.getInt("fk_scene_id"));
			nameStmt.execute();
			
			assignStmt.setString(1, value + ".%");
			assignStmt.setInt(2, projectId);
			assignStmt.setInt(3, jsonParam.getInt("fk_scene_id"));
			assignStmt.execute();
			depStmt.setInt(1, projectId);
			depStmt.setInt(2, jsonParam.getInt("fk_scene_id"));
			depStmt.setString(3, value);
			depStmt.setString(4, value);
			depStmt.execute();
		}
		nameStmt.close();
		assignStmt.close();
		depStmt.close();
		pstmt.close();
		
	}
	/**
	 * 查询场景依赖组件以及场景组件
	 * PARAM:json fk_scene_id,project_id
	 */
	public JSONObject querySceneDependCom(JSONObject param) throws Exception {
		JSONObject result = new JSONObject();
		Session session = this.openSession();
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = this.setDatabase(param.getInt("project_id"));
			conn = session.connection();
			stmt = conn.createStatement();
			// These labels are read from each row by query and become the keys of each map.
			String[] querycolumn = { "pk_id","case_name", "modulename",
					"fk_com_Id", "case_role","description" };
			// Binds fk_scene_id then project_id as ints, in the order of the two placeholders.
			String[][] columns = { { "fk_scene_id", "2" },{ "project_id", "2" }};
			StringBuffer sql = new StringBuffer();
			sql.append(
							"SELECT t.pk_id,case_name,modulename,fk_com_Id,case_role,t.description")
					.append(" FROM "+database+".tc_scene_set t")
					.append(" left join "+database+".component c")
					.append(" on t.fk_com_id = c.pk_id and t.project_id = c.project_id")
							.append(" where t.fk_scene_id = ? and t.project_id = ?")
					.append(" order by t.wl_action");
			log.info(sql.toString());
			// query also drops any row in which a listed column equals "nousing".
			List<Map> dependComList = this.query(param, querycolumn, columns, sql.toString(), conn);
			for(Map tmpMap:dependComList){
				// Each component gets a comma-joined list of the case names it depends on; stmt is
				// passed only to reach its connection.
				tmpMap.put("comDepends",this.getComDepends(param.getInt("fk_scene_id"), param.getInt("project_id"), tmpMap.get("case_name").toString(),stmt));
			}
			result.put("objList", dependComList);
			return result;
		} finally {
			stmt.close();
			closeSession(conn, session);
		}
	}

	
	/**
	 * Joins every depend value for this case with commas, e.g. rows "a" and "b" give "a,b"; no
	 * rows give "".
	 */
	private String getComDepends(int fk_scene_id,int project_id,String case_name,Statement pstmt) throws SQLException {
		StringBuffer returnStr = new StringBuffer();
		ResultSet rset = null;
		String sql = "select depend from "+setDatabase(project_id)+".tc_scene_set_dep where project_id = ?"
				+ " and fk_scene_id = ?"
				+ " and case_name = ?";
		PreparedStatement ps = pstmt.getConnection().prepareStatement(sql);
		ps.setInt(1, project_id);
		ps.setInt(2, fk_scene_id);
		ps.setString(3, case_name);
		rset = ps.executeQuery();
		while (rset.next()) {
			if (returnStr.length() == 0) {
				returnStr.append(rset.getString(1));
			} else {
				returnStr.append(",").append(rset.getString(1));
			}
		}
		rset.close();
		ps.close();
		return returnStr.toString();
	}
/**
 * 添加手工场景
 */
	public JSONObject addManualScene(JSONObject jsonparam, List steps) throws SQLException {
		// Returned empty; failures reach the caller as exceptions, with no commit.
		JSONObject json = new JSONObject();
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		try {
			String database = this.setDatabase(jsonparam.getInt("project_id"));
			conn = session.connection();
			stmt = conn.createStatement();
			String[][] columns = { { "precondition", "1" },{ "pk_id", "2" },{ "project_id", "2" }};
			String sql = "update "+database+".tc_req_scene set precondition = ?"
					+ " where pk_id = ? and project_id=?";
			// The columns table binds key pk_id, so the scene id is copied under that key before
			// the precondition update.
			jsonparam.put("pk_id", jsonparam.getInt("fk_scene_id"));
			this.update(jsonparam, columns, sql, conn);
			// Steps are replaced, not merged: all existing steps of the scene are deleted, then
			// the list is inserted again.
			sql = "delete from "+database+".manualscene where " +
					"fk_scene_id = " + jsonparam.getInt("fk_scene_id") + 
					" and project_Id = " + jsonparam.getInt("project_id");
			System.out.println(sql);
			this.deleteSql(sql, stmt);
			// Values are positional, so their order must follow the manualscene column order: seq,
			// project, scene, step, expected result, creator, date, description.
			sql = "insert into "+database+".manualscene values (?,?,?,?,?,?,?,?)"; 
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < steps.size(); i++) {
				int count = 1;
				// Each element must be a ManualCase, otherwise the cast throws ClassCastException.
				ManualCase mcase = (ManualCase) steps.get(i);
				// seq is the 1-based list position, so the saved order follows the list order.
				pstmt.setInt(count++,i+1);
				pstmt.setInt(count++,jsonparam.getInt("project_id"));
				pstmt.setInt(count++,jsonparam.getInt("fk_scene_id"));
				pstmt.setString(count++,mcase.getStep());
				pstmt.setString(count++,mcase.getExpectedResult());
				pstmt.setString(count++,jsonparam.getString("created_user"));
				pstmt.setDate(count++,StringUtil.getNowDate());
				pstmt.setString(count++,mcase.getDescription());
				pstmt.addBatch();
			}
			// All steps go in one batch, and the commit covers the precondition update, the delete
			// and the inserts; an empty list leaves the scene with no steps.
			pstmt.executeBatch();
			conn.commit();
			return json;
		} finally {
			stmt.close();
			if (pstmt != null)
				pstmt.close();
			closeSession(conn, session);
		}
	}
	
	/**
	 * Returns maps keyed seq, name and expected_result; rows holding "nousing" in any of them are
	 * skipped by query.
	 */
	public List<Map> queryManualScene(JSONObject jsonparam) throws SQLException {
		List<Map> returnMap = new ArrayList<Map>();
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			String[] querycolumn = { "seq", "name", "expected_result" };
			String[][] columns = { { "fk_scene_id", "2" },{ "project_id", "2" }};
			String sql = "select seq,name,expected_result from "+setDatabase(jsonparam.getInt("project_id"))+".manualscene where fk_scene_id = ? and project_id = ?";
			returnMap = this.query(jsonparam, querycolumn, columns, sql, conn);
		} finally {
			closeSession(conn, session);
		}
		return returnMap;
	}
	/**
	 * 获取场景依赖参数
	 */
	public List<String[]> getIOArg(JSONObject jsonparam) throws SQLException {
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> args = new ArrayList<String[]>();
		try {
			conn = session.connection();
			String sqlstr = null;
			int type = jsonparam.getInt("type");
			// Type 0 lists distinct rows ordered by name so equal names are adjacent for the merge
			// below; other types are unordered.
			if (type == 0) {
				sqlstr = "select distinct name,value,description,assign from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set_io "
						+ "where project_id=?"
						+ " "
						+ "and fk_scene_id = ?"
						+ " and type=?"
						+ " order by name";
			} else {
				// Here the second and fourth columns are assign and value, the reverse of type 0,
				// so arg[1] and arg[3] differ in meaning by type.
				sqlstr = "select name,assign,description,value from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set_io "
						+ "where project_id=?"
						+ " "
						+ "and fk_scene_id = ?"
						+ " and type=?";
			}
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, jsonparam.getInt("project_id"));
			// fk_scene_id is bound as a string here.
			pstmt.setString(2, jsonparam.getString("fk_scene_id"));
			pstmt.setInt(3, type);
			rset = pstmt.executeQuery();
			String name = null;
			String[] arg = null;
			while (rset.next()) {
				if (type == 0) {
					// For type 0, rows with the same name fold into one entry whose assign values
					// join with "；": rows (p,1,d,a) and (p,1,d,b) give one array ending "a；b".
					if (name == null || !name.equals(rset.getString(1))) {
						arg = new String[] { rset.getString(1),
								rset.getString(2), rset.getString(3),
								rset.getString(4) };
						name = rset.getString(1);
						args.add(arg);
					} else {
						arg[3] = arg[3].concat("；").concat(rset.getString(4));
					}
				} else {
					arg = new String[] { rset.getString(1),
							rset.getString(2), rset.getString(3),
							rset.getString(4) };
					args.add(arg);
				}
			}
			return args;
		} finally {
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();
			closeSession(conn, session);
		}
	}
	
	
	/**
	 * 删除场景组件及其依赖关系
	 * @param jsonparam
	 * @param table
	 * @param conn
	 * @throws SQLException
	 */

	public void delete(JSONObject jsonparam, String table, Connection conn)
			throws SQLException {
		// Removes, in order, the dependency rows of the selected components, then the rows
		// themselves; the caller's connection is used and no commit is made here.
		ResultSet rset = null;
		int projectId = jsonparam.getInt("project_id");
		String[] pk_ids = jsonparam.getString("pk_ids").split("~");
		List<String> caseNames = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		sb.append("select case_name from testcenter_"+projectId+".tc_scene_set where project_id=")
				.append(jsonparam.getInt("project_id")).append(
						" and fk_scene_id=? and pk_id in("+"-1");
		for (String value : pk_ids) {
			sb.append(",").append(Integer.parseInt(value));
		}
		sb.append(")");
		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setInt(1, jsonparam.getInt("fk_scene_id"));
		rset = pstmt.executeQuery();// 执行查询
		while (rset.next()) {
			caseNames.add(rset.getString(1));
		}
		pstmt.close();
		// A dependency row goes if the case is either its case_name or its depend, within this
		// scene.
		StringBuffer sqlStr = new StringBuffer().append("delete from ")
				.append(" testcenter_").append(projectId).append(".tc_scene_set_dep ")
				.append(" where project_id=").append(projectId)
				.append(" and (case_name=? or depend=?)")
				.append(" and fk_scene_id=?");
		pstmt = conn.prepareStatement(sqlStr.toString());
		for (String case_name : caseNames) {
			pstmt.setString(1, case_name);
			pstmt.setString(2, case_name);
			pstmt.setInt(3, jsonparam.getInt("fk_scene_id"));
			pstmt.addBatch();
		}
		pstmt.executeBatch();// 批量执行sql语句
		pstmt.close();
		// The table name is joined into the SQL as given; removeDependCom passes tc_scene_set.
		StringBuffer sql = new StringBuffer().append("delete from ").append(" testcenter_").append(projectId).append(".").append(table)
				.append(" where project_id=").append(
						jsonparam.getInt("project_id")).append(" and pk_id=?");
		pstmt = conn.prepareStatement(sql.toString());
		// Rows are deleted by pk_id and project only, without the fk_scene_id filter used above.
		for (String value : pk_ids) {
			pstmt.setInt(1, Integer.parseInt(value));
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		if (pstmt != null)
			pstmt.close();
	}
	

	public void deleteSql(String sql, Statement pstmt) throws SQLException {
		pstmt.execute(sql);
	}
	
	/**
	 * Binds JSON values by the columns table, then returns each row as a map of the querycolumn
	 * labels with null values turned into "".
	 */
	public List<Map> query(JSONObject jsonparam,
			String[] querycolumn, String[][] columns, String sql,
			Connection conn) throws SQLException {
		List<Map> list = new ArrayList<Map>();
		ResultSet rset = null;
		int count = 0;
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (int i = 0; i < columns.length; i++) {
			// Keys are looked up in lower case; a missing key becomes "", which binds as "" for
			// code 1 or 0 for code 2.
			String tmpValue = jsonparam.get(columns[i][0].toLowerCase()) == null ? ""
					: jsonparam.get(columns[i][0].toLowerCase()).toString();
			// Codes other than 1 and 2 bind nothing and do not advance count, so the next column
			// takes that placeholder.
			switch (Integer.parseInt(columns[i][1])) {
			case 1:
				count++;
				pstmt.setString(count, tmpValue);
				break;
			case 2:
				int key = "".equals(tmpValue) ? 0 : Integer.parseInt(tmpValue);
				count++;
				pstmt.setInt(count, key);
				break;
			}
		}
		rset = pstmt.executeQuery();
		Map map = null;
		while (rset.next()) {
			boolean flag = false;
			map = new HashMap();
			for (String key : querycolumn) {
				// A row is dropped if any listed column holds exactly "nousing"; the map is still
				// filled, then discarded.
				if ("nousing".equals(rset.getString(key))) {
					flag = true;
				}
				map.put(key, rset.getObject(key) == null ? "" : rset
						.getObject(key).toString());
			}
			if (!flag) {
				list.add(map);
			}
		}
		rset.close();
		pstmt.close();
		return list;
	}

	/**
	 * Binds and runs a single write; the log prefix is "insert:" for any statement.
	 */
	private void update(JSONObject jsonparam, String[][] columns, String sql,
			Connection conn) throws SQLException {
		log.info("insert:" + sql);
		PreparedStatement pstmt = conn.prepareStatement(sql);
		int count = 0;
		for (int i = 0; i < columns.length; i++) {
			String tmpValue = jsonparam.get(columns[i][0].toLowerCase()) == null ? ""
					: jsonparam.get(columns[i][0].toLowerCase()).toString();
			// Unlike query, placeholders follow the array index, and code 2 with a missing key
			// parses "" and throws NumberFormatException.
			switch (Integer.parseInt(columns[i][1])) {
			case 1:
				pstmt.setString((i + 1), tmpValue);
				break;
			case 2:
				pstmt.setInt((i + 1), Integer.parseInt(tmpValue));
				break;
			}
		}
		pstmt.execute();
		pstmt.close();
	}
	/**
	 * Builds a JSON with just the listed keys, lower-cased, taken from the source; a null source
	 * returns null.
	 */
	public JSONObject JSONObjectClone(JSONObject json, String[][] columns) {
		if (json == null)
			return null;
		JSONObject returnJson = new JSONObject();
		int len = columns.length;
		for (int i = 0; i < len; i++) {
			returnJson.put(columns[i][0].toLowerCase(), json.get(columns[i][0]
					.toLowerCase()));
		}
		return returnJson;
	}
	
	//根据场景id获得对应的用例id
	public List<String> getCaseIdBySceneId(int sceneId, int projectId) {
		// Collects the ids as strings; any exception is printed and logged, and the ids read so
		// far are returned.
		List<String> caseId = new ArrayList<String>();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		String sqlStr = "select pk_id from "+DefaultSchema.getDatabase(projectId)+".allcase where fk_scene_id = ? and project_id = ?";
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rst = pstmt.executeQuery();
			while (rst.next()) {
				caseId.add(rst.getString("pk_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.info(e.getMessage());
		} finally {
			closeSession(rst, pstmt, conn, session);
		}
		return caseId;
	}
	//根据场景id获得对应的场景级别
	public String getScenelevel(Integer fk_scene_id, Integer projectId) {
		// A missing scene or a null default3 both give "", and errors are logged rather than
		// thrown.
		Session session = this.openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rst = null;
		String default3 = "";
		String database = DefaultSchema.getDatabase(projectId);
		String sqlStr = "select default3 from "+database+".tc_req_scene where pk_id = " + fk_scene_id + " and project_id = " + projectId;
		try {
			stmt = conn.createStatement();
			rst = stmt.executeQuery(sqlStr);
			if (rst.next()) {
				default3 = rst.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.info(e.getMessage());
		} finally {
			closeSession(rst, stmt, conn, session);
		}
		if(default3 == null){
			default3 = "";
		}
		return default3;
	}
	//根据用例id获得对应的用例级别
	public String getCaselevel(Integer caseId, Integer projectId) {
		// Same lookup as getScenelevel but against allcase for a case id; null or missing gives
		// "".
		Session session = this.openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rst = null;
		String default3 = "";
		String database = DefaultSchema.getDatabase(projectId);
		String sqlStr = "select default3 from "+database+".allcase where pk_id = " + caseId + " and project_id = " + projectId;
		try {
			stmt = conn.createStatement();
			rst = stmt.executeQuery(sqlStr);
			if (rst.next()) {
				default3 = rst.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.info(e.getMessage());
		} finally {
			closeSession(rst, stmt, conn, session);
		}
		if(default3 == null){
			default3 = "";
		}
		return default3;
	}
}
