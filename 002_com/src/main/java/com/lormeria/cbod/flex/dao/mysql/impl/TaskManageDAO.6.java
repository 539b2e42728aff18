package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.TcTaskLink;
import com.lormeria.cbod.bean.TaskBean;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;

import java.sql.Connection;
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
 * Data access for review tasks. Each task links to items of one type (2 requirement, 4 case, 5
 * test plan) through tc_task_links, and each item has per-reviewer rows in a review table.
 */
public class TaskManageDAO extends DbConnection implements ITaskManageDAO {
	
	static Log log = LogFactory.getLog(TaskManageDAO.class);
	/**
	 * 删除测试计划中当前任务对应的所有评审记录
	 * @param projectId
	 * @param caseIdArr
	 * @throws SQLException
	 */
	public void deleteTestPlanReview(int projectId, List<Integer> caseIdArr,Connection con) throws SQLException {
		PreparedStatement ps = null;
		try {
			// This runs on the caller's connection and never commits, so the deletes and the reset
			// share the caller's transaction. An empty id list executes empty batches.
			StringBuffer sql = new StringBuffer("delete from tc_scene_review where project_id = ? and fk_scene_id = ?");
			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdArr.size();
			for (int i = 0; i < caseIdListLen; i++) {
				ps.setInt(1, projectId);
				ps.setInt(2, caseIdArr.get(i).intValue());
				ps.addBatch();
			}
			ps.executeBatch();
			// Resetting review to 0 makes the plan read as 未评审 in queryTestPlanReview once its
			// review rows are gone.
			String update = "UPDATE testplan SET review = 0 WHERE PROJECT_ID = ? AND pk_id = ? ";
			ps = con.prepareStatement(update);
			for(int i = 0; i < caseIdListLen; i++){
				ps.setInt(1, projectId);
				ps.setInt(2, caseIdArr.get(i).intValue());
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * 评审任务
	 * @param projectId		项目id
	 * @param userId		用户id
	 * @param linkType	任务关联类型
	 * @param reviewModuleList	评审结果集合
	 * @throws SQLException
	 */
	public void reviewTask(int projectId,int userId,int linkType,List reviewModuleList) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;		
		try {
			session = openSession();
			con = session.connection();
			// Auto-commit is off so that all batched updates of one call commit or roll back
			// together.
			con.setAutoCommit(false);
			// Link types 2, 4 and 5 are requirement, case and test plan reviews. Any other type
			// changes nothing but still commits.
			switch(linkType) {
			case 2:
				updateReqReview(projectId,userId,reviewModuleList,con);
				break;
			case 4:
				updateCaseReview(projectId,userId,reviewModuleList,con);
				break;
			case 5:
				updateTestPlanCaseReview(projectId,userId,reviewModuleList,con);
				break;
			}
			con.commit();
		
		}catch (SQLException e) {
			log.error(e.getMessage());
			// Undo the partial batch before rethrowing, so callers still see the original
			// SQLException.
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, con, session);
		}
	}
	
	/**
	 * 更新需求评审结果
	 * @param projectId	项目id
	 * @param userId	用户id
	 * @param reqIdList	需求id集合
	 * @throws SQLException
	 */
	public void updateReqReview(int projectId,int userId,List reqIdList,Connection con) throws SQLException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer("update tc_req_review set status = ?,remark = ? where project_id = ? and fk_rq_id = ? and reviewer = ?");
			ps = con.prepareStatement(sql.toString());
			int reqIdListLen = reqIdList.size();
			for (int i = 0; i < reqIdListLen; i++) {
				// Each element's toString must parse as a JSON object with status, desc and
				// moduleId. moduleId is the linked item id, and desc is stored as the remark.
				JSONObject obj = JSONObject.fromObject(reqIdList.get(i).toString());
				ps.setInt(1, obj.getInt("status"));
				ps.setString(2, obj.getString("desc"));
				ps.setInt(3, projectId);
				ps.setInt(4, obj.getInt("moduleId"));
				// Only the row owned by this reviewer is changed, so one user's result never
				// overwrites another's.
				ps.setInt(5, userId);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * 更新用例评审结果
	 * @param projectId
	 * @param userId
	 * @param caseIdList
	 * @throws SQLException
	 */
	public void updateCaseReview(int projectId,int userId,List caseIdList,Connection con) throws SQLException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer("update tc_allcase_review set status = ?,remark = ? where project_id = ? and fk_case_id = ? and reviewer = ?");
			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i < caseIdListLen; i++) {
				JSONObject obj = JSONObject.fromObject(caseIdList.get(i).toString());
				ps.setInt(1, obj.getInt("status"));
				ps.setString(2, obj.getString("desc"));
				ps.setInt(3, projectId);
				ps.setInt(4, obj.getInt("moduleId"));
				ps.setInt(5, userId);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * 更新测试计划评审结果
	 * @param projectId
	 * @param userId
	 * @param caseIdList
	 * @throws SQLException
	 */
	public void updateTestPlanCaseReview(int projectId,int userId,List caseIdList,Connection con) throws SQLException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer("update tc_scene_review set status = ?,remark = ? where project_id = ? and fk_scene_id = ? and reviewer = ?");
			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i < caseIdListLen; i++) {
				JSONObject obj = JSONObject.fromObject(caseIdList.get(i).toString());
				ps.setInt(1, obj.getInt("status"));
				ps.setString(2, obj.getString("desc"));
				ps.setInt(3, projectId);
				ps.setInt(4, obj.getInt("moduleId"));
				ps.setInt(5, userId);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * 删除任务
	 * @param projectId 项目id
	 * @param taskId	任务id
	 * @throws SQLException
	 */
	public void deleteTask(int projectId, int taskId) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			// Order of removal is review rows, then link rows, then the task itself, all in one
			// transaction. If the task has no link or no linked items, only the task row is
			// deleted.
			TcTaskLink ttl = queryTaskLink(taskId,con,projectId);
			if(ttl != null && ttl.getLinkedInfoList() != null){
				int linkType = ttl.getTcLinkType();
				List<Integer> moduleIdArr = ttl.getLinkedInfoList();
				switch(linkType) {
				case 2:
					/**删除需求评审记录*/
					deleteReqReview(projectId,moduleIdArr,con);
					break;
				case 4:
					/**删除用例评审记录*/
					deleteCaseReview(projectId,moduleIdArr,con);
					break;
				case 5:
					/**删除与测试计划相关的评审*/
					deleteTestPlanReview(projectId,moduleIdArr,con);
					break;
				}
				/**删除任务与关联的中间表*/
				deleteTaskLink(ttl.getTcTaskId(),con,projectId);
			}
			/**删除任务*/		
			deleteTask(projectId, taskId,con);
			con.commit();	
		}catch (SQLException e) {
			log.error(e.getMessage());
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, con, session);
		}
	}
	
	/**
	 * 查询当前任务对应的所有评审记录信息，只针对评审类型任务
	 * @param projectId		项目id
	 * @param taskId		任务id
	 * @return	所有评审信息
	 * @throws SQLException
	 */
	public List<Map<String,String>> queryTaskUserReviewInfo(int projectId,int taskId) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Map<String,String>> objList = new ArrayList<Map<String,String>>();
		try {
			session = openSession();
			con = session.connection();
			// Auto-commit is off even for this read, so the commit below ends the transaction
			// before the session is closed.
			con.setAutoCommit(false);
			TcTaskLink ttl = queryTaskLink(taskId,con,projectId);
			// Return inside try still runs finally, so the session is closed on this path too.
			if(ttl == null){
				return objList;
			}
			List<Integer> moduleIdStrArr = null;
			if(ttl.getLinkedInfoList()!=null){
				moduleIdStrArr = ttl.getLinkedInfoList();
			}
			// The IN lists built by the query methods need at least one id, because an empty list
			// would produce "in ()". This guard also skips the query when the link has no items.
			if(moduleIdStrArr!=null && 0<moduleIdStrArr.size()){
				int type = ttl.getTcLinkType();
				switch(type) {
				case 2:
					objList = queryReqReview(projectId,moduleIdStrArr,con);
					break;
				case 4:
					objList = queryCaseReview(projectId,moduleIdStrArr,con);
					break;
				case 5:
					objList = queryTestPlanReview(projectId,moduleIdStrArr,con);
					break;
				}	
			}
			con.commit();
		}catch (SQLException e) {
			log.error(e.getMessage());
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, con, session);
		}
		return objList;
	}

	/*
	 * 获取所有需求评审相关信息
	 * */
	
	public List<Map<String,String>> queryReqReview(int projectId,List<Integer> reqIdArr,Connection con) throws SQLException {
		List<Map<String,String>> objList = new ArrayList<Map<String,String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT re.status,re.remark,re.reviewer,r.rqid,r.name,r.review FROM requirement as r inner join tc_req_review as re on r.rqid = re.fk_rq_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and r.rqid in (");
		int reqIdStrArrLen = reqIdArr.size();
		for (int i = 0; i < reqIdStrArrLen; i++) {
			if (i != 0)
				sql.append(",");
			sql.append(reqIdArr.get(i));
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		// The same project id filters both joined tables, so a review row from another project
		// never matches.
		ps.setInt(1,projectId);
		ps.setInt(2,projectId);
		rs = ps.executeQuery();
		while(rs.next()) {
			Map<String,String> reqInfo = new HashMap<String,String>();
			reqInfo.put("status", rs.getString(1));
			// A null or empty remark is returned as "".
			reqInfo.put("remark", rs.getString(2) != null && !rs.getString(2).isEmpty() ? rs.getString(2) : "");
			reqInfo.put("userId", rs.getString(3));
			reqInfo.put("moduleId", rs.getString(4));
			reqInfo.put("moduleName", rs.getString(5));
			// A state outside 0 to 3 leaves moduleReview as "".
			String review = "";
			switch(rs.getInt("review")){
			case 0:
				review = "未评审";
				break;
			case 1:
				review = "评审中";
				break;
			case 2:
				review = "已审核";
				break;
			case 3:
				review = "已拒绝";
				break;
			}
			reqInfo.put("moduleReview", review);
			objList.add(reqInfo);
		}
		rs.close();
		ps.close();
		return objList;
	}
	
	/*
	 * 得到用例所有评审相关信息
	 * */
	public List<Map<String,String>> queryCaseReview(int projectId,List<Integer> caseIdArr,Connection con) throws SQLException {
		List<Map<String,String>> objList = new ArrayList<Map<String,String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT re.status,re.remark,re.reviewer,r.pk_id,r.name,r.AUDITING_STATE FROM allcase as r inner join tc_allcase_review as re on r.pk_id = re.fk_case_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
		int reqIdStrArrLen = caseIdArr.size();
		for (int i = 0; i < reqIdStrArrLen; i++) {
			if (i != 0)
				sql.append(",");
			sql.append(caseIdArr.get(i));
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1,projectId);
		ps.setInt(2,projectId);
		rs = ps.executeQuery();
		while(rs.next()) {
			Map<String,String> caseInfo = new HashMap<String,String>();
			caseInfo.put("status", rs.getString(1));
			caseInfo.put("remark", rs.getString(2) != null && !rs.getString(2).isEmpty() ? rs.getString(2) : "");
			caseInfo.put("userId", rs.getString(3));
			caseInfo.put("moduleId", rs.getString(4));
			caseInfo.put("moduleName", rs.getString(5));
			String review = "";
			switch(rs.getInt("AUDITING_STATE")){
			case 0:
				review = "未评审";
				break;
			case 1:
				review = "评审中";
				break;
			case 2:
				review = "已审核";
				break;
			case 3:
				review = "已拒绝";
				break;
			}
			caseInfo.put("moduleReview", review);
			objList.add(caseInfo);
		}
		rs.close();
		ps.close();
		return objList;
	}
	
	/**
	 * 得到测试计划相关信息
	 * @param projectId
	 * @param caseIdArr
	 * @param con
	 * @return 测试计划相关信息
	 * @throws SQLException
	 */
	public List<Map<String,String>> queryTestPlanReview(int projectId,List<Integer> caseIdArr,Connection con) throws SQLException {
		List<Map<String,String>> objList = new ArrayList<Map<String,String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT re.status,re.remark,re.reviewer,r.pk_id,r.name,r.review FROM testPlan as r inner join tc_scene_review as re on r.pk_id = re.fk_scene_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
		int reqIdStrArrLen = caseIdArr.size();
		for (int i = 0; i < reqIdStrArrLen; i++) {
			if (i != 0)
				sql.append(",");
			sql.append(caseIdArr.get(i));
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1,projectId);
		ps.setInt(2,projectId);
		rs = ps.executeQuery();
		while(rs.next()) {
			Map<String,String> caseInfo = new HashMap<String,String>();
			caseInfo.put("status", rs.getString(1));
			caseInfo.put("remark", rs.getString(2) != null && !rs.getString(2).isEmpty() ? rs.getString(2) : "");
			caseInfo.put("userId", rs.getString(3));
			caseInfo.put("moduleId", rs.getString(4));
			caseInfo.put("moduleName", rs.getString(5));
			String review = "";
			switch(rs.getInt("review")){
			case 0:
				review = "未评审";
				break;
			case 1:
				review = "评审中";
				break;
			case 2:
				review = "已审核";
				break;
			case 3:
				review = "已拒绝";
				break;
			}
			caseInfo.put("moduleReview", review);
			objList.add(caseInfo);
		}
		rs.close();
		ps.close();
		return objList;
	}
	
	/*
	 * 加载个人用户所有评审类型任务之一:需求任务
	 * @param projectId
	 * @param userId
	 * @return
	 */
	public JSONArray loadReqTask(Integer projectId,Integer userId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		JSONArray jsonArr = new JSONArray();
		JSONObject json = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		/**获取当前项目下所有需求类型得任务*/
		Map<Integer,TaskBean> reqTaskMap = getAllTaskByProjectId(projectId, 2,conn);
		
		// Only requirement reviews still at status 0 for this reviewer are listed.
		String sql = "select r.rqId,r.name,r.theme,rr.pk_id,rr.status" +
				" from requirement as r inner join tc_req_review as rr on r.rqId = rr.fk_rq_id" +
				" where r.project_id = ? and rr.project_id = ? and rr.status=0 and rr.reviewer = ?";
		log.debug(sql);
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, userId);
		rs = ps.executeQuery();
		while(rs.next()){
			json = new JSONObject();
			// The task is looked up by the requirement id in column 1, which is the key
			// getAllTaskByProjectId uses for type 2.
			json.put("taskName", reqTaskMap.get(rs.getInt(1)).getTaskName());
			json.put("reviewItemId", rs.getInt(1));
			json.put("reviewItemName", rs.getString(2));
			jsonArr.add(json);
		}
		// This closes the result set, statement, connection and session together. It is reached
		// only when no SQLException is thrown above.
		closeSession(rs, ps, conn, session);
		return jsonArr;
	}
	
	/**
	 * 加载用例评审任务
	 * @param projectId
	 * @param userId
	 * @return
	 */
	public JSONArray loadCaseTask(Integer projectId,Integer userId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		JSONArray jsonArr = new JSONArray();
		JSONObject json = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		/**获取当前项目下所有用例类型的任务*/
		Map<Integer,TaskBean> caseTaskMap = getAllTaskByProjectId(projectId, 4,conn);
	
		String sql = "select c.pk_id,c.table_name,c.name,cr.pk_id,cr.status," +
				"c.description from allcase c inner join tc_allcase_review cr on c.project_id = cr.project_id and " +
				"c.pk_id = cr.fk_case_id where (cr.status = 0 or cr.status = 2) and c.project_id = ? and cr.reviewer = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1,projectId);
		ps.setInt(2,userId);
		rs = ps.executeQuery();
		while(rs.next()){
			json = new JSONObject();
			// The task is looked up by the case id in column 1.
			json.put("taskName", caseTaskMap.get(rs.getInt(1)).getTaskName());
			json.put("reviewItemId", rs.getInt(1));
			json.put("reviewItemName", rs.getString(3));
			jsonArr.add(json);
		}
		closeSession(rs, ps, conn, session);
		return jsonArr;
	}
	
	/**
	 * 加载测试计划评审任务
	 * @param projectId
	 * @param userId
	 * @return		测试计划评审任务
	 */
	public JSONArray loadPlanTask(Integer projectId,Integer userId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		JSONArray jsonArr = new JSONArray();
		JSONObject json = null;
		PreparedStatement ps = null;
		ResultSet rs = null;		
		/**获取当前项目下所有测试计划类型的任务*/
		Map<Integer,TaskBean> planTaskMap = getAllTaskByProjectId(projectId, 5,conn);	
		Map<String, String> versionMap = getAllVersionNameByProjectId(projectId,conn);
		// The empty '' column keeps the same column positions as the requirement query. tier is
		// read by its label below.
		String sql = "select r.pk_id,r.name,'',rr.pk_id,rr.status,r.tier" +
				" from testplan as r inner join tc_scene_review as rr on r.pk_id = rr.fk_scene_id" +
				" where r.project_id = ? and rr.project_id = ? and (rr.status=0 or rr.status=2) and rr.reviewer = ?";
		log.debug(sql);
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, userId);
		rs = ps.executeQuery();
		while(rs.next()){
			json = new JSONObject();
			// The task is looked up by the test plan id in column 1.
			json.put("taskName", planTaskMap.get(rs.getInt(1)).getTaskName());
			// The version key is the first three characters of tier, so tier must hold at least
			// three characters. A tier of "abcdef" looks up "abc".
			json.put("versionName", versionMap.get(rs.getString("tier").substring(0, 3)));
			json.put("reviewItemId", rs.getInt(1));
			json.put("reviewItemName", rs.getString(2));
			jsonArr.add(json);
		}
		closeSession(rs, ps, conn, session);
		return jsonArr;
	}

	/**
	 * 根据任务类型,id,关联id,获取任务名称
	 * @param projectId 项目ID
	 * @param itemId 仅限任务关连ID
	 * @param type 任务类型
	 * @param conn 
	 * @return
	 * @throws SQLException
	 */
	public JSONObject getTaskName(int projectId, int itemId, int type,Connection conn) throws SQLException {
		JSONObject json = new JSONObject();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Matches on link id, project and link type together, because the same item id can appear
		// under different link types.
		String sql = "SELECT a.id,a.task_name,a.task_creator,a.ruleId from tc_task a " +
				"INNER JOIN tc_task_links b ON a.id=b.tc_task_id " +
				"where tc_link_id=? AND a.project_id=? AND TC_LINK_TYPE=?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, itemId);
			ps.setInt(2, projectId);
			ps.setInt(3, type);
			rs = ps.executeQuery();
			// If several tasks link to the same item and type, the last row read wins. With no
			// match the object stays empty.
			while (rs.next()){
				json.put("taskId", rs.getInt("id"));
				json.put("taskName", rs.getString("task_name"));
				json.put("createName", rs.getString("task_creator"));
				json.put("ruleId", rs.getInt("ruleId"));
			}
		}finally{
			// Only the statement and result set are closed here. The caller's connection and
			// session stay open for its own work.
			closeSession(rs, ps, null, null);
		}
		return json;
	}
}
