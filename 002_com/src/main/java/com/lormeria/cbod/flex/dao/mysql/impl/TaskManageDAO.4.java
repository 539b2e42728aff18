package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.TcTaskLink;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.norvono.dbi.PickListDAO;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Reads and writes review tasks, their links and per-item reviewers through JDBC on MySQL.
 */
public class TaskManageDAO extends DbConnection implements ITaskManageDAO {
	
	static Log log = LogFactory.getLog(TaskManageDAO.class);

	/**
	 * Returns only the users of the project whose id is a key of userIdMap. Keys and user ids are
	 * compared as ints, so non-numeric values throw NumberFormatException. A null map gives an
	 * empty array.
	 */
	public JSONArray queryUserInfo(int projectId,Map userIdMap) {
		JSONArray userArr = new JSONArray();
		List userList = PickListDAO.getUserInfoListByProjectId(projectId);
		for (Object object : userList) {
			Map mapObj = (Map)object;
			if(userIdMap != null){
				for (Object object2 : userIdMap.entrySet()) {
					Map.Entry entry = (Map.Entry) object2;
					if(Integer.parseInt(entry.getKey().toString()) == Integer.parseInt(mapObj.get("userid").toString())){
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("userid", mapObj.get("userid").toString());
						jsonObj.put("label", mapObj.get("username").toString());
						jsonObj.put("username", mapObj.get("username").toString());
						jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
						userArr.add(jsonObj);
					}
				}
			}
		}

		return userArr;
	}

	/**
	 * Same filter as queryUserInfo, but users are read over the given connection, with one entry
	 * per user and roles merged.
	 */
	public JSONArray queryUserInfoNew(int projectId,Map userIdMap,Connection con) {
		JSONArray userArr = new JSONArray();
		List userList = getUserInfoListByProjectId(projectId, con);
		for (Object object : userList) {
			Map mapObj = (Map)object;
			if(userIdMap != null){
				for (Object object2 : userIdMap.entrySet()) {
					Map.Entry entry = (Map.Entry) object2;
					if(Integer.parseInt(entry.getKey().toString()) == Integer.parseInt(mapObj.get("userid").toString())){
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("userid", mapObj.get("userid").toString());
						jsonObj.put("label", mapObj.get("username").toString());
						jsonObj.put("username", mapObj.get("username").toString());
						jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
						userArr.add(jsonObj);
					}
				}
			}
		}

		return userArr;
	}
	
	public List<Map<String, Object>> getUserInfoListByProjectId(int projectId, Connection conn) {
		List<Map<String, Object>> list = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {			
			// A project id of -1 is read as project 0.
			projectId = (projectId == -1) ? 0 : projectId;

			String sql = "SELECT DISTINCT(s.id),s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager,r.role_id from sys_user_role r LEFT JOIN sys_user s ON r.user_id =s.id where r.project_id = "
					+ projectId;
			
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			Map<String, Object> tmpMap = null;
			while (rs.next()) {
				if (list == null) {
					list = new ArrayList<Map<String, Object>>();
				}
				// Only rows for a user not yet in the list are added. Users are matched by
				// comparing the stored userid's text with column 1's text.
				tmpMap = new HashMap<String, Object>();
				if (list != null) {
					int tag = 0;
					Map<String, Object> temp = null;
					for (Map<String, Object> obj : list) {
						if (obj.get("userid").toString()
								.equals(rs.getInt(1) + "")) {
							tag = 1;
							temp = obj;
						}
					}
					// a user with several roles is kept once, with the role ids joined by commas
					if (tag == 1) {
						temp.put("roleId", temp.get("roleId").toString() + ","
								+ rs.getString(7));
					} else {
						tmpMap.put("userid", rs.getInt(1));
						// The "username" entry takes column 2, which is login_id in the select
						// list, not user_name.
						tmpMap.put("username", rs.getString(2));
						tmpMap.put("accesslevel", rs.getString(5));
						tmpMap.put("roleId", rs.getString(7));
						list.add(tmpMap);
					}
				}
			}			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());				
				e.printStackTrace();
			}

		}
		// Returns null, not an empty list, when the query yields no rows or an SQLException is
		// caught and logged.
		return list;
		
	}
	
	/**
	 * Work runs on the caller's connection, and committing is left to the caller.
	 */
	public void createReqReview(int projectId,List userIdList,List<String> reqIdList,Connection con) throws SQLException{
		// Holds the existing reviews for the project, read before any insert. Each entry's
		// "userId" and "moduleId" are compared with the pair being added.
		List<Map<String, String>> moduleList = queryReqReview(projectId,null,con);
		PreparedStatement ps = null;
		PreparedStatement psUpdate = null;
		PreparedStatement psUpdateReq = null;
		try {
			StringBuffer sql = new StringBuffer("insert into tc_req_review (PROJECT_ID,reviewer,status,fk_rq_id) values(?,?,?,?)");			
			StringBuffer sqlUpdate = new StringBuffer("update tc_req_review set status = '0' where fk_rq_id = ? and reviewer = ? and project_id = ?");
			StringBuffer sqlUpdateReq = new StringBuffer("UPDATE requirement SET REVIEW = 1 WHERE RQID = ? AND PROJECT_ID = ?");
			ps = con.prepareStatement(sql.toString());
			psUpdate = con.prepareStatement(sqlUpdate.toString());
			psUpdateReq = con.prepareStatement(sqlUpdateReq.toString());
			int index = 1;
			int reqIdListLen = reqIdList.size();
			for (int i = 0; i < reqIdListLen; i++) {
				int userIdListLen = userIdList.size();
				for (int j = 0; j < userIdListLen; j++) {
					// Parameters are bound by position, so the counter restarts at 1 for every
					// user and item pair.
					index = 1;
					int userId = Integer.parseInt(userIdList.get(j).toString());
					int moduleId = Integer.parseInt(reqIdList.get(i).toString());
					int moduleListLen = moduleList.size();
					boolean isExist = false;
					for (int k = 0; k < moduleListLen; k++) {
						if (userId == Integer.parseInt(moduleList.get(k).get("userId").toString())
								&& moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())) {
							// An existing review for this requirement and reviewer is not
							// duplicated; its status is set back to '0' instead.
							isExist = true;
							psUpdate.setInt(1, moduleId);
							psUpdate.setInt(2, userId);
							psUpdate.setInt(3, projectId);
							psUpdate.addBatch();
							break;
						}
					}
					// The requirement is flagged for review only when a new review row is
					// inserted.
					if(!isExist){
						ps.setInt(index++, projectId);
						ps.setInt(index++, userId);
						ps.setInt(index++, 0);
						ps.setInt(index++, moduleId);
						ps.addBatch();
						psUpdateReq.setInt(1, moduleId);
						psUpdateReq.setInt(2, projectId);
						psUpdateReq.addBatch();
					}
				}
				// The batches run once per requirement, in this order: status resets, inserts,
				// then requirement flags.
				if (psUpdate != null) {
                    psUpdate.executeBatch();
                }
				if (ps != null) {
                    ps.executeBatch();
                }
				if (psUpdateReq != null) {
                    psUpdateReq.executeBatch();
                }
			}
		} finally {
			if(ps != null){
				ps.close();
			}
			if (psUpdate != null) {
                psUpdate.close();
            }
			if(psUpdateReq != null){
				psUpdateReq.close();
			}
		}
	}
	
	public void createCaseReview(int projectId,List userIdList,List<String> caseIdList,Connection con) throws SQLException{
		List<Map<String, Integer>> moduleList = queryCaseReview(projectId,con);
		PreparedStatement ps = null;
		PreparedStatement psUpdate = null;
		try {
			StringBuffer sql = new StringBuffer("insert into tc_allcase_review (PROJECT_ID,reviewer,status,fk_case_id) values(?,?,?,?)");
			// The project id is part of the statement text, so only pk_id is bound per row.
			StringBuffer sqlUpdateCaseAuditingState = new StringBuffer("update allcase set auditing_state = '1' where pk_id = ? and project_id = ").append(projectId);
			ps = con.prepareStatement(sql.toString());
			psUpdate = con.prepareStatement(sqlUpdateCaseAuditingState.toString());
			int index = 1;
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i < caseIdListLen; i++) {
				int userIdListLen = userIdList.size();
				for (int j = 0; j < userIdListLen; j++) {
					index = 1;
					int userId = Integer.parseInt(userIdList.get(j).toString());
					int moduleId = Integer.parseInt(caseIdList.get(i).toString());
					int moduleListLen = moduleList.size();
					boolean isExist = false;
					for (int k = 0; k < moduleListLen; k++) {
						if (userId == Integer.parseInt(moduleList.get(k).get("userId").toString())
								&& moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())) {
							// An existing case review is left as it is: no insert, no status reset
							// and no auditing_state change.
							isExist = true;
							break;
						}
					}
					if(!isExist){
						ps.setInt(index++, projectId);
						ps.setInt(index++, userId);
						ps.setInt(index++, 0);
						ps.setInt(index++, moduleId);
						ps.addBatch();
						psUpdate.setInt(1, moduleId);
						psUpdate.addBatch();
					}
				}
				ps.executeBatch();
				psUpdate.executeBatch();
			}
		} finally {
			if(ps != null){
				ps.close();
				psUpdate.close();
			}
		}
	}
	
	
	public void createTestPlanReview(int projectId,List userIdList,List<String> caseIdList,Connection con) throws SQLException{
		List<Map<String, Integer>> moduleList = queryPlanReview(projectId,con);
		PreparedStatement ps = null;
		PreparedStatement psUpdate = null;
		try {
			StringBuffer sql = new StringBuffer("insert into tc_scene_review (PROJECT_ID,reviewer,status,fk_scene_id) values(?,?,?,?)");

			String planReview = "UPDATE testplan SET review = 1 WHERE pk_id = ? AND PROJECT_ID = ?";
			ps = con.prepareStatement(sql.toString());
			psUpdate =con.prepareStatement(planReview);
			int index = 1;
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i < caseIdListLen; i++) {
				int userIdListLen = userIdList.size();
				for (int j = 0; j < userIdListLen; j++) {
					index = 1;
					int userId = Integer.parseInt(userIdList.get(j).toString());
					int moduleId = Integer.parseInt(caseIdList.get(i).toString());
					int moduleListLen = moduleList.size();
					boolean isExist = false;
					for (int k = 0; k < moduleListLen; k++) {
						if (userId == Integer.parseInt(moduleList.get(k).get("userId").toString())
								&& moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())) {
							// An existing plan review is skipped; only new pairs are inserted and
							// flag the plan with review = 1.
							isExist = true;
							break;
						}
					}
					if(!isExist){
						ps.setInt(index++, projectId);
						ps.setInt(index++, userId);
						ps.setInt(index++, 0);
						ps.setInt(index++, moduleId);
						ps.addBatch();
						psUpdate.setInt(1, moduleId);
						psUpdate.setInt(2, projectId);
						
						psUpdate.addBatch();
						
					}
				}
				ps.executeBatch();
				psUpdate.executeBatch();
			}
		} finally {
			if(ps != null){
				ps.close();
			}
		}
	}

	public void updateTask(int projectId, String taskName, int taskId,
			String startTime, String endTime, int status, String taskDesc,
			Connection con) throws SQLException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer("update tc_task set task_name = ?, task_remark = ?,"
					+ "Task_Start_Date = ?,Task_End_Date = ?,Task_State = ? where project_id = ? and id = ?");			
			ps = con.prepareStatement(sql.toString());
			ps.setString(1, taskName);
			ps.setString(2, taskDesc);
			// Date.valueOf takes only the yyyy-[m]m-[d]d form and throws IllegalArgumentException
			// otherwise.
			ps.setDate(3, Date.valueOf(startTime));
			ps.setDate(4, Date.valueOf(endTime));
			ps.setInt(5, status);
			ps.setInt(6, projectId);
			ps.setInt(7, taskId);
			ps.execute();
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	public void updateTaskInfo(int projectId, String taskName, int taskId,
			String startTime, String endTime, int status, String taskDesc,int ruleId,
			Connection con) throws SQLException {
		PreparedStatement ps = null;
		try {
			// Changes name, remark and rule only; dates and Task_State stay as they are.
			StringBuffer sql = new StringBuffer("update tc_task set task_name = ?, task_remark = ?, ruleId=? "
					+ " where project_id = ? and id = ?");			
			ps = con.prepareStatement(sql.toString());
			ps.setString(1, taskName);
			ps.setString(2, taskDesc);
			ps.setInt(3, ruleId);
			ps.setInt(4, projectId);
			ps.setInt(5, taskId);
			ps.execute();
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	
	/**
	 * Opens its own session and connection and commits or rolls back before closing them. An
	 * SQLException is logged and rethrown.
	 */
	public Map<String, Object> queryReviewTaskLink(int projectId, int taskId) throws SQLException{
		
		TcTaskLink ttl = null;
		Map<String, Object> obj = new HashMap<String,Object>();
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try{
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			ttl = queryTaskLink(taskId, con,projectId);
			
			List<Integer> moduleIdStrArr = null;
			if (ttl.getLinkedInfoList() != null) {
                moduleIdStrArr = ttl.getLinkedInfoList();
            }
			
			if (moduleIdStrArr != null && moduleIdStrArr.size() > 0) {
				// Link type 2 means requirements, 4 means test cases and 5 means test plans. Any
				// other type leaves the result map empty.
				switch (ttl.getTcLinkType()) {
				case 2:
					obj = queryReqReviewUser(projectId, moduleIdStrArr,con);
					break;
				case 4:
					obj = queryCaseReviewUser(projectId, moduleIdStrArr,con);
					break;				
				case 5:
					obj = queryTestPlanReviewUser(projectId, moduleIdStrArr,con);
					break;
				default:
					break;
				}
			}
			con.commit();	
		}catch(SQLException e){
			log.error(e.getMessage());
			con.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally {
			closeSession(rset, pstmt, con, session);
		}
		obj.put("obj", obj);
		return obj;
	}
	
	/**
	 * Opens its own session and connection and commits or rolls back before closing them. An
	 * SQLException is logged and rethrown.
	 */
	public JSONArray queryTaskStatus(int projectId, int taskId)
			throws SQLException {
		JSONArray returnArr = new JSONArray();
		TcTaskLink ttl = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			ttl = queryTaskLink(taskId, conn,projectId);

			List<Integer> itemId = null;
			String taskItems = "";
			if (ttl.getLinkedInfoList() != null) {
                itemId = ttl.getLinkedInfoList();
            }

			if (itemId != null && itemId.size() > 0) {
				for(int i=0; i<itemId.size(); i++){
					// The second test always holds inside the loop, so a comma goes before every
					// item but the first. For example, [3, 7, 9] gives "3,7,9".
					if(i != 0 && i != itemId.size()){
						taskItems += ",";
					}
					taskItems += itemId.get(i);
				}
				// Link type 2 means requirements, 4 means test cases and 5 means test plans. Any
				// other type returns an empty array.
				switch (ttl.getTcLinkType()) {
				case 2:
					returnArr  = queryReqReviewStatus(projectId, taskItems, conn);
					break;
				case 4:
					returnArr  = queryCaseReviewStatus(projectId, taskItems, conn);
					break;				
				case 5:
					returnArr  = queryTestPlanReviewStatus(projectId, taskItems, conn);
					break;
				default:
					break;
				}
			}
			conn.commit();
		}catch(SQLException e){
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally {
			closeSession(rs, ps, conn, session);
		}
		return returnArr;
	}

	/**
	 * Reads every link row of a task. Id, task id and link type come from the first row, and
	 * setLinkedInfoList is called once per row with its TC_LINK_ID. Returns null when the task has
	 * no links.
	 */
	public TcTaskLink queryTaskLink(int taskId, Connection con, Integer projectId)
			throws SQLException {
		TcTaskLink ttl = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("select ID,TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID from tc_task_links where tc_task_id = ?");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, taskId);
		rs = ps.executeQuery();
		while(rs.next()){
			if(ttl == null){
				ttl = new TcTaskLink();
				ttl.setId(rs.getInt(1));
				ttl.setTcTaskId(rs.getInt(2));
				ttl.setTcLinkType(rs.getInt(3));
			}
			ttl.setLinkedInfoList(Integer.valueOf(rs.getInt(4)));
		}
		rs.close();
		ps.close();
		return ttl;
	}
	
	private JSONArray queryReqReviewStatus(int projectId, String taskItems,
			Connection conn) throws SQLException {
		JSONArray returnArr = new JSONArray();
		JSONObject obj = null;
																
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT tar.fk_rq_id , tar.reviewer "
				+ ", tar.status, su.login_id , su.user_name "
				+ "FROM tc_req_review AS tar INNER JOIN sys_user AS su on "
				+ "tar.reviewer = su.id ");
		// taskItems is placed into the IN list as it is, so it must be a non-empty,
		// comma-separated list of integers.
		sql.append("WHERE tar.fk_rq_id in(").append(taskItems).append(")");
		sql.append("and tar.PROJECT_ID = ").append(projectId);
		ps = conn.prepareStatement(sql.toString());
		rs = ps.executeQuery();
		
		while(rs.next()){
			obj = new JSONObject();
			obj.put("itemId",rs.getInt("fk_rq_id"));
			obj.put("reviewerId",rs.getInt("reviewer"));
			obj.put("status", rs.getInt("status"));
			obj.put("loginId", rs.getString("login_id"));
			obj.put("userName", rs.getString("user_name"));
			returnArr.add(obj);
		}
		ps.close();
		rs.close();
		
		return returnArr;
	}
	
	public Map<String,Object> queryReqReviewUser(int projectId, List<Integer> reqIdStrArr,Connection con)
			throws SQLException {
		Map<String,Object> obj = new HashMap<String,Object>();
		Map<Integer,String> reqInfo = new HashMap<Integer, String>();
		Map<String,String> userInfo = new HashMap<String, String>();
		List<Integer> reviewInfo = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT r.rqId,r.name,re.pk_id,re.reviewer "
				+ "FROM requirement as r inner join tc_req_review as re "
				+ "on r.rqid = re.fk_rq_id");
		// The same project id is bound for both tables. The list must not be empty, or the
		// statement ends in "in ()".
		sql.append(" where r.project_id = ? and re.project_id = ? and r.rqid in (");
		int reqIdStrArrLen = reqIdStrArr.size();
		for(int i = 0; i < reqIdStrArrLen; i++){
			if(i != 0){
				sql.append(",");
			}
			sql.append(reqIdStrArr.get(i));
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		
		while(rs.next()){
			// reqInfo holds one entry per requirement id and reviewInfo one per review row.
			// userInfo keys the reviewer ids with empty values, so each reviewer appears once.
			reqInfo.put(rs.getInt(1),rs.getString(2));
			reviewInfo.add(rs.getInt(3));
			userInfo.put(rs.getString(4),"");
		}
		obj.put("moduleInfo", reqInfo);
		obj.put("userInfo", userInfo);
		obj.put("reviewInfo", reviewInfo);
		rs.close();
		ps.close();
		
		return obj;
	}
	
	private JSONArray queryCaseReviewStatus(int projectId, String taskItems,
			Connection conn) throws SQLException {
		JSONArray returnArr = new JSONArray();
		JSONObject obj = null;
										  					
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT tar.fk_case_id , tar.reviewer "
				+ ", tar.status, su.login_id , su.user_name "
				+ "FROM tc_allcase_review AS tar INNER JOIN sys_user AS su on "
				+ "tar.reviewer = su.id ");
		// taskItems is placed into the IN list as it is, so it must be a non-empty,
		// comma-separated list of integers.
		sql.append("WHERE tar.fk_case_id in(").append(taskItems).append(")");
		sql.append("and tar.PROJECT_ID = ").append(projectId);
		ps = conn.prepareStatement(sql.toString());
		rs = ps.executeQuery();
		
		while(rs.next()){
			obj = new JSONObject();
			obj.put("itemId",rs.getInt("fk_case_id"));
			obj.put("reviewerId",rs.getInt("reviewer"));
			obj.put("status", rs.getInt("status"));
			obj.put("loginId", rs.getString("login_id"));
			obj.put("userName", rs.getString("user_name"));
			returnArr.add(obj);
		}
		ps.close();
		rs.close();
		
		return returnArr;
	}
	
}
