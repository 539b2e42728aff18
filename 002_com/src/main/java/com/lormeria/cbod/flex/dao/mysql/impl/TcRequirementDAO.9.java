package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

	static Log log = LogFactory.getLog(TcRequirementDAO.class);
	/**
	 * A single system DAO is taken from the factory when the class loads and shared by all
	 * instances.
	 */
	private static ISystemDAO  sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	/**
	 * 根据需求id获取使用点列表
	 */
	public JSONArray loadUsePointByRqId(JSONObject param){
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();

			String sql = "select * from REQUIREMENT_USEPOINT where rqId=? and PROJECT_ID = ? order by id";
			stmt = conn.prepareStatement(sql);
			// If the rqId or projectId key is missing, getString throws, and the catch returns
			// whatever list has been built so far.
			stmt.setString(1, param.getString("rqId"));
			stmt.setString(2, param.getString("projectId"));

			rSet = stmt.executeQuery();
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				// Columns are read by position, so they follow the table's column order: id, name,
				// remark, rqid.
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("useName", rSet.getString(2));
				jsonObj.put("useRemark", rSet.getString(3));
				jsonObj.put("rqId", rSet.getInt(4));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
	
	/**
	 * 检测测试点名称是否已经存在
	 * @param param
	 * @return
	 * @throws SQLException 
	 */
	public boolean isTestNameExist(JSONObject param) throws SQLException{
		boolean flag = false;
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// testName is matched across the whole table, not only within one project or
			// requirement.
			String sql = "select * from REQUIREMENT_TESTPOINT where testName=?";
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, param.getString("testName"));
			rs = ps.executeQuery();
			if(rs.next()){
				flag = true;
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			// The SQLException is rethrown after logging, so callers see a failure instead of a
			// false result.
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		
		return flag;
	}
	
	/**
	 * 根据操作点ID删除测试点
	 * @param conn
	 * @param useList
	 * @throws SQLException 
	 */
	private void deleteTestPointByUseId(Connection conn,List<String> useList,String database,int rqid) throws SQLException{
		StringBuilder sql = new StringBuilder();
		PreparedStatement ps = null;
		sql.delete(0, sql.length());
		sql.append("delete from ").append("REQUIREMENT_TESTPOINT"+" where ")
		.append("fk_userpoint_id =?")
		.append(" and rqid=?");

		ps = conn.prepareStatement(sql.toString());

		// Each element is used as a use point id for fk_userpoint_id, and every row in the batch
		// shares the same rqid; a non-numeric element makes parseInt throw before anything runs.
		for(String testId:useList){
			ps.setInt(1, Integer.parseInt(testId));
			ps.setInt(2, rqid);
			ps.addBatch();
		}

		ps.executeBatch();
	}
	
	/**
	 * 添加操作点到测试点中
	 * @param param  {projectId,testName,testRemark,rqId}
	 * @return
	 */
	public boolean addUsePiontToTestPoint(JSONObject param) {
		Session session = null ;
		Connection conn = null;
		PreparedStatement ps = null;

		try {

			// The id comes from the counter kept under the "REQUIREMENT_USEPOINT" key for this
			// project, and it is drawn before the session opens.
			int maxId = sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", param.getInt("projectId"));

			session =openSession();
			conn = session.connection();
			// With auto-commit off, the insert becomes visible only at the commit below, and any
			// failure is rolled back in the catch.
			conn.setAutoCommit(false);

			String sql = "insert into REQUIREMENT_TESTPOINT(id,testName,testRemark,rqid) values(?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, maxId);
			ps.setString(2, param.getString("testName"));
			ps.setString(3, param.getString("testRemark"));
			ps.setInt(4, param.getInt("rqId"));
			ps.execute();

			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
				log.error(e1.getMessage());
			}
			log.error(e.getMessage());
			e.printStackTrace();
			// Failures reach the caller only as false; the exception is logged and not rethrown.
			return false;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 获取操作点ID
	 * @param param
	 * @return
	 */
	public int queryUsePointMaxId(JSONObject param){
		// This draws the next number from the same counter and key that addUsePiontToTestPoint
		// uses for its ids.
		int maxId=sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", param.getInt("projectId"));
		return maxId;
	}
	
	/**
	 * 根据需求ID获取场景列表
	 * @param param
	 * @return
	 */
	public JSONArray loadSceneByRqid(JSONObject param){
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		
		try {
		    
			session = openSession();
			conn = session.connection();

			// Scenes are selected by requirement id only, with no project filter.
			String sql = "select pk_id,scene_name from tc_req_scene where fk_req_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("rqId"));
			
			rSet = stmt.executeQuery();
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				jsonObj.put("sceneId", rSet.getInt(1));
				jsonObj.put("sceneName", rSet.getString(2));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
	
	/**
	 * 根据需求id获取测试点列表。<br> 
	 * @param param {projectId,rqId}
	 * @return {id,userName,userRemark,rqid}
	 */
	public JSONArray loadTestPointByRqId(JSONObject param){
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;

		Statement stmt1 = null;
		ResultSet rSet1 = null;

		try {
			session = openSession();
			conn = session.connection();

			stmt = conn.createStatement();
			StringBuilder sql=new StringBuilder();
			// The left join with "b.id is null" keeps only use points with no
			// REQUIREMENT_TESTPOINT row, so a use point drops out once it is linked to any scene.
			sql.append("select a.* from requirement_usepoint a ")
			.append("left JOIN requirement_testpoint b on a.id = b.fk_userpoint_id ")
			.append("where a.RQID = ").append(param.getInt("rqId"))
			.append(" and a.project_id = ").append(param.getInt("projectId"))
			.append(" and b.id is null");
			rSet = stmt.executeQuery(sql.toString());
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("userName", rSet.getString(2));
				jsonObj.put("userRemark", rSet.getString(3));
				jsonObj.put("rqid", rSet.getInt(4));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}
	

	/**
	 * 关联测试点，即insert关联关系到REQUIREMENT_TESTPOINT_SCENE表中
	 * 
	 * @param param 格式:<br>
	 * param{ids,sceneIds,rqId}
	 * 
	 * ids(String):测试点id<br>
	 * sceneIds(String):场景Id<br>
	 * rqId:需求Id
	 * @return
	 */
	public boolean bingSceneByRqid(JSONObject param){
		Session session = null ;
		Connection conn = null;

		PreparedStatement ps = null;

		// Each id is paired with each scene id, so ids "1,2" and sceneIds "5,6,7" give up to six
		// candidate rows, minus pairs that already exist.
		String[] ids = param.getString("ids").split(",");
		String[] sceneIds = param.getString("sceneIds").split(",");

		try {
			session = openSession();
			conn = session.connection();

			//最新的关联关系
			String sql = "insert into REQUIREMENT_TESTPOINT_SCENE(TEST_ID,SCENE_ID,RQID)values(?,?,?)";
			ps = conn.prepareStatement(sql);

			for(String id:ids){
				for(String sceneId:sceneIds){
					
					//判断该关联关系是否已经存在
					boolean flag = isRequirementTestPointSceneExits(id, sceneId, conn);
					if(flag)
						continue;
					
					ps.setInt(1, Integer.parseInt(id));
					ps.setInt(2, Integer.parseInt(sceneId));
					ps.setInt(3, param.getInt("rqId"));
					ps.addBatch();
				}
			}

			//新增新的关联关系
			ps.executeBatch();

			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return true;
	}
	
	/**
	 * 判断scene和test_id之间的关联关系是否存在于REQUIREMENT_TESTPOINT_SCENE这个表中
	 * @param id
	 * @param sceneId
	 * @param conn
	 * @return
	 * @throws SQLException 
	 */
	private boolean isRequirementTestPointSceneExits(String id,String sceneId,Connection conn) throws SQLException{
		
		boolean flag = false;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// count(1) always returns one row, so the result is true exactly when that count is above
		// zero.
		String ssql = "select count(1) from REQUIREMENT_TESTPOINT_SCENE where test_id=? and scene_id=?";
		
		ps = conn.prepareStatement(ssql);
		ps.setString(1, id);
		ps.setString(2, sceneId);
		rs = ps.executeQuery();
		if(rs.next()){
			if(rs.getInt(1)>0){
				flag = true;
			}
		}
		
		// Only the result set and statement are closed here; the caller owns the connection and
		// keeps using it.
		closeSession(rs, ps, null, null);
		return flag;
	}

	/**
	 * 删除该需求下测试点id不在testIds中的场景关联关系
	 * @param conn
	 * @param testIds
	 * @throws SQLException 
	 */
	private void deleteRequirementTestPointSceneByTestId(Connection conn,String testIds,String database,int rqid) throws SQLException{
		
		String sql = new StringBuilder()
		.append("delete from ")
		.append("REQUIREMENT_TESTPOINT_SCENE")
		.append(" where ").append("rqid=").append(rqid).append(" and test_id not in(").append(testIds).append(")")
		.toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.execute();
	}
	
	/**
	 * 根据场景ID获取测试点列表
	 * @param param
	 * @return
	 */
	public JSONArray loadTestPointBySceneId(JSONObject param){
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Statement stmt1 = null;
		ResultSet rSet1 = null;

		try {
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder().append("select a.* from requirement_usepoint a ")
			.append("INNER JOIN requirement_testpoint b on a.id = b.fk_userpoint_id ")
			.append("where b.fk_scene_id = ?")
			.append(" and b.RQID = ?")
			.toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("sceneId"));
			stmt.setString(2, param.getString("rqId"));

			rSet = stmt.executeQuery();
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				// The use point id (a.id) is returned as "testId", and rqid is read as a string
				// here.
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("userName", rSet.getString(2));
				jsonObj.put("userRemark", rSet.getString(3));
				jsonObj.put("rqid", rSet.getString(4));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}


	/**
	 * 取消关联测试测试点
	 * @param param {ids,rqId}
	 * @return
	 */
	public boolean cancelRelateRTPoint(JSONObject param){
		Session session = null ;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session =openSession();
		    conn = session.connection();
		    conn.setAutoCommit(false);
		    // An empty ids string splits to one empty element, so the IN list gets one placeholder
		    // bound to an empty string.
		    String[] ids = param.getString("ids").split(",");
		    StringBuilder sql = new StringBuilder();
		    sql.append("delete ").append("from REQUIREMENT_TESTPOINT")
		    .append(" where fk_userpoint_id in(");
		    // one placeholder per id
		    for(int i = 0; i < ids.length; i++){
		    	sql.append(i == 0 ? "?" : ",?");
		    }
		    sql.append(") and rqid = ?");
		    ps = conn.prepareStatement(sql.toString());
		    for(int i = 0; i < ids.length; i++){
		    	// Ids are trimmed, so "3, 4" binds "3" and "4".
		    	ps.setString(i + 1, ids[i].trim());
		    }
		    // rqId is bound after the id placeholders, so with three ids it goes to index 4 and
		    // the SQL reads "in(?,?,?) and rqid = ?".
		    ps.setInt(ids.length + 1, param.getInt("rqId"));
		    ps.execute();
		    conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
				log.error(e1.getMessage());
			}
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 关联测试点<br>
	 * 
	 * @param param 
	 * <strong>param{ids,sceneId,rqId}</strong>
	 * ids(String):测试点id<br>
	 * sceneId(String):场景Id<br>
	 * rqId(String):需求Id<br>
	 * @return
	 */
	public boolean addRelateRTPoint(JSONObject param){

		Session session = null ;
		Connection conn = null;

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			session = openSession();
			conn = session.connection();

			String sql = "insert into REQUIREMENT_TESTPOINT(fk_userpoint_id,fk_scene_id,RQID) values(?,?,?)";
			ps = conn.prepareStatement(sql);

			String[] ids = param.getString("ids").split(",");

			for(String testId:ids){
				// These ids are not trimmed, so "1, 2" or an empty string makes parseInt throw,
				// and the method returns false.
				ps.setInt(1, Integer.parseInt(testId));
				ps.setInt(2, param.getInt("sceneId"));
				ps.setInt(3, param.getInt("rqId"));
				ps.addBatch();
			}

			ps.executeBatch();

			conn.commit();

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return true;
	}
	
	/**
	 * 根据projectid,查询该project的所有关联人员
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		
		List<UserTable> tmp = new ArrayList<UserTable>();
		 
		try {
			  session = openSession();
			  conn = session.connection();
			  
			StringBuffer sqlstr = new StringBuffer(); 

			sqlstr.append(new StringBuilder()
				.append("SELECT DISTINCT(s.id),s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager ,sr.name from sys_user_role r " )
				.append("LEFT JOIN sys_user s ON r.user_id =s.id ")
				.append("left join sys_role sr on r.role_id = sr.id ")
				.append("where r.project_id = ").append(projectId)
			.toString());
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			UserTable ut = null;
			Map<String, String> tmpMap = new HashMap<String, String>(); 
								
			while( rset.next()){
				// DISTINCT covers the whole selected row, so a user with several roles in the
				// project comes back once per role; keying on login_id keeps only the first row,
				// with its role name and projectManager value.
				if(!tmpMap.containsKey(rset.getString(2))){
					ut = new UserTable();
		       		ut.setId(rset.getInt(1));
		       		ut.setUsername(rset.getString(2));
		       		ut.setRealname(rset.getString(3));	       		
		       		ut.setEmail(rset.getString(4));
		       		// access_level is read as text and parsed, so a null or non-numeric value
		       		// throws NumberFormatException.
		       		ut.setAccessLevel(Short.parseShort(rset.getString(5)));   
		       		ut.setProjectRole(rset.getInt(6));
		       		ut.setRoleName(rset.getString(7));		       		
		       		tmp.add(ut);
		       		tmpMap.put(rset.getString(2),"");
				}	       		
			}    
		} finally{
			closeSession(rset, pstmt, conn, session);
		}

		return tmp;
	  
 }
	
	/**
	 * 加载优先级
	 * @return
	 */
	public JSONArray loadReqPriotry(String plname,int projectId){
		JSONArray prioArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		// Items come back in tx_index order, and tx_index is returned as "id".
		String sql = "select tx_index,tx_desc,pk_id from tx_pklistmemo where plname =? order by tx_index";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, plname);
			rset = pstmt.executeQuery();
			while(rset.next()){
				JSONObject obj = new JSONObject();
				obj.put("id", rset.getInt(1));
				obj.put("name", rset.getString(2));
				obj.put("pk_id", rset.getString(3));
				prioArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return prioArr;
	}

	public JSONObject getProjectDataInfo(JSONObject param){
		JSONObject resultObj = new JSONObject();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		session = openSession();
		conn = session.connection();

		String sqlreq = new StringBuilder().append("select count(rqid) from requirement ")
						.append("where project_id =").append(param.getInt("projectId"))
						.toString();
		String sqlcase=new StringBuilder().append("select count(pk_id) from allcase ")
						.append("where level =1 and project_id =").append(param.getInt("projectId"))
						.toString();
		String sqlbug=new  StringBuilder().append("select count(id) from bug_table ")
						.append("where project_id = ").append(param.getInt("projectId"))
						.toString();
		// Unlike the other three counts, this one has no project filter.
		String sql=new  StringBuilder().append("select count(rqid) from requirement ")
						.append("where review = 1")
						.toString();
	    try {
			pstmt = conn.prepareStatement(sqlreq);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("req", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlcase);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("case", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlbug);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("bug", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("reqreview", rset.getInt(1));
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		
		return resultObj;
	}
	/**
	 * 加载需求状态
	 * @return
	 */
	public JSONArray loadReqState(String plname,int projectId){
		JSONArray stateArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		// Same lookup as loadReqPriotry; only plname selects the rows.
		String sql = "select tx_index,tx_desc,pk_id from tx_pklistmemo where plname =? order by tx_index";
		
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, plname);
			rset = pstmt.executeQuery();
			while(rset.next()){
				JSONObject obj = new JSONObject();
				obj.put("id", rset.getInt(1));
				obj.put("name", rset.getString(2));
				obj.put("pk_id", rset.getString(3));
				stateArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return stateArr;
	}

	
	
}
