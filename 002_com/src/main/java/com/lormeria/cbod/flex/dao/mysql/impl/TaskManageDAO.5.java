package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.TcTaskLink;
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
 * DAO for task editing and for review rows on requirements (type 2), cases (type 4) and test plan
 * scenes (type 5); methods taking a Connection leave commit and closing of it to the caller.
 */
public class TaskManageDAO extends DbConnection implements ITaskManageDAO {

	static Log log = LogFactory.getLog(TaskManageDAO.class);
	
	@Override
	public List<Map<String, Integer>> queryCaseReview(int projectId, Connection con)
			throws SQLException {
		// Each map holds the reviewer under "userId" and the case id under "moduleId".
		List<Map<String, Integer>> moduleList = new ArrayList<Map<String,Integer>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("select reviewer,fk_case_id from tc_allcase_review where project_id = ?");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		Map<String , Integer> obj = null;
		while(rs.next()){
			obj = new HashMap<String , Integer>();
			obj.put("userId", rs.getInt(1));
			obj.put("moduleId", rs.getInt(2));
			moduleList.add(obj);
		}
		rs.close();
		ps.close();
		return moduleList;
	}
	@Override
	public List<Map<String, Integer>> queryPlanReview(int projectId, Connection con)
			throws SQLException {
		// Same shape as queryCaseReview, with the scene id under "moduleId".
		List<Map<String, Integer>> moduleList = new ArrayList<Map<String,Integer>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("select reviewer,fk_scene_id from tc_scene_review where project_id = ?");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		Map<String , Integer> obj = null;
		while(rs.next()){
			obj = new HashMap<String , Integer>();
			obj.put("userId", rs.getInt(1));
			obj.put("moduleId", rs.getInt(2));
			moduleList.add(obj);
		}
		rs.close();
		ps.close();
		return moduleList;
	}
	
	@Override
	public Map<String, Object> queryCaseReviewUser(int projectId,
			List<Integer> reqIdStrArr, Connection con) throws SQLException {
		Map<String, Object> obj = new HashMap<String, Object>();
		Map<Integer , String> caseInfo = new HashMap<Integer , String>();
		Map<String , String> userInfo = new HashMap<String , String>();
		List<Integer> reviewInfo = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The project id is bound twice so both the case and its review row must belong to the
		// project.
		StringBuffer sql = new StringBuffer("SELECT r.pk_id,r.name,re.pk_id,re.reviewer FROM allcase as r inner join tc_allcase_review as re on r.pk_id = re.fk_case_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
		int reqIdStrArrLen = reqIdStrArr.size();
		for(int i =0;i<reqIdStrArrLen;i++){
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
			// A case with several reviewers is stored once by id, while reviewInfo gets one review
			// id per row.
			caseInfo.put(rs.getInt(1), rs.getString(2));
			reviewInfo.add(rs.getInt(3));
			// Used as a set of reviewer ids; the values are always empty strings.
			userInfo.put(rs.getString(4), "");
		}
		obj.put("moduleInfo", caseInfo);
		obj.put("userInfo", userInfo);
		obj.put("reviewInfo", reviewInfo);
		rs.close();
		ps.close();
		return obj;
	}
	
	/**
	 * 查询测试计划的审核状态
	 * @param projectId 项目id
	 * @param taskItems 以逗号分隔的场景id
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private JSONArray queryTestPlanReviewStatus(int projectId, String taskItems, Connection conn) throws SQLException {
		JSONArray returnArr = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT tar.fk_scene_id , tar.reviewer , tar.status, su.login_id , su.user_name FROM tc_scene_review AS tar INNER JOIN sys_user AS su on tar.reviewer = su.id ");
		List<Integer> itemIdList = new ArrayList<Integer>();
		// Splits on commas and drops blank pieces, so "3, ,5" gives [3, 5]; a piece that is not a
		// whole number throws NumberFormatException before any SQL runs.
		for (String itemId : taskItems.split(",")) {
			String trimmedId = itemId.trim();
			if (!trimmedId.isEmpty()) {
				itemIdList.add(Integer.parseInt(trimmedId));
			}
		}
		sql.append("WHERE tar.fk_scene_id in(");
		for (int i = 0; i < itemIdList.size(); i++) {
			if (i != 0) {
				sql.append(",");
			}
			// One placeholder per scene id, so the bind loop below can fill them in list order.
			sql.append("?");
		}
		sql.append(")");
		// The project placeholder comes after all scene ids, so it is bound last: with 3 ids the
		// ids take indexes 1 to 3 and the project takes 4.
		sql.append("and tar.PROJECT_ID = ?");
		ps = conn.prepareStatement(sql.toString());
		int index = 1;
		for (Integer itemId : itemIdList) {
			ps.setInt(index++, itemId);
		}
		// index has already been advanced past the last scene id by the loop, so it points at the
		// project placeholder.
		ps.setInt(index, projectId);
		rs = ps.executeQuery();
		JSONObject obj = null;
		while(rs.next()){
			obj = new JSONObject();
			// Columns are read by name, so the select list may be reordered without touching these
			// lines.
			obj.put("itemId", rs.getInt("fk_scene_id"));
			obj.put("reviewerId", rs.getInt("reviewer"));
			obj.put("status", rs.getInt("status"));
			obj.put("loginId", rs.getString("login_id"));
			obj.put("userName", rs.getString("user_name"));
			returnArr.add(obj);
		}
		ps.close();
		rs.close();
		return returnArr;
	}
	
	public Map<String, Object> queryTestPlanReviewUser(int projectId,
			List<Integer> reqIdStrArr, Connection con) throws SQLException {
		Map<String, Object> obj = new HashMap<String, Object>();
		Map<Integer , String> caseInfo = new HashMap<Integer , String>();
		Map<String , String> userInfo = new HashMap<String , String>();
		List<Integer> reviewInfo = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Same shape as queryCaseReviewUser, but for test plans and their scene reviews.
		StringBuffer sql = new StringBuffer("SELECT r.pk_id,r.name,re.pk_id,re.reviewer FROM testPlan as r inner join tc_scene_review as re on r.pk_id = re.fk_scene_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
		int reqIdStrArrLen = reqIdStrArr.size();
		for(int i =0;i<reqIdStrArrLen;i++){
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
			caseInfo.put(rs.getInt(1), rs.getString(2));
			reviewInfo.add(rs.getInt(3));
			userInfo.put(rs.getString(4), "");
		}
		obj.put("moduleInfo", caseInfo);
		obj.put("userInfo", userInfo);
		obj.put("reviewInfo", reviewInfo);
		rs.close();
		ps.close();
		return obj;
	}
	
	public List<Map<String, String>> queryReqReviewByUser(int projectId,
			List<Integer> reqIdStrArr, int userId, Connection con) throws SQLException {
		List<Map<String, String>> objList = new ArrayList<Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Only rows reviewed by userId are returned, all values as strings; "moduleId" holds the
		// requirement id.
		StringBuffer sql = new StringBuffer("SELECT r.rqId,r.name,re.status,re.remark FROM requirement as r inner join tc_req_review as re on r.rqid = re.fk_rq_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.rqid in (");
		int reqIdStrArrLen = reqIdStrArr.size();
		for(int i =0;i<reqIdStrArrLen;i++){
			if(i != 0){
				sql.append(",");
			}
			sql.append(reqIdStrArr.get(i));
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, userId);
		rs = ps.executeQuery();
		while(rs.next()){
			Map<String, String> reqInfo = new HashMap<String, String>();
			reqInfo.put("moduleId", rs.getString(1));
			reqInfo.put("moduleName", rs.getString(2));
			reqInfo.put("status", rs.getString(3));
			// A null or empty remark becomes "", so the remark value is never null.
			reqInfo.put("remark", rs.getString(4) != null && !rs.getString(4).isEmpty() ? rs.getString(4) : "");
			objList.add(reqInfo);
		}
		rs.close();
		ps.close();
		return objList;
	}
	
	public List<Map<String, String>> queryCaseReviewByUser(int projectId,
			List<Integer> reqIdStrArr, int userId, Connection con) throws SQLException {
		List<Map<String, String>> objList = new ArrayList<Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT r.pk_id,r.name,re.status,re.remark FROM allcase as r inner join tc_allcase_review as re on r.pk_id = re.fk_case_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.pk_id in (");
		int reqIdStrArrLen = reqIdStrArr.size();
		for(int i =0;i<reqIdStrArrLen;i++){
			if(i != 0){
				sql.append(",");
			}
			sql.append(reqIdStrArr.get(i));
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, userId);
		rs = ps.executeQuery();
		while(rs.next()){
			Map<String, String> caseInfo = new HashMap<String, String>();
			caseInfo.put("moduleId", rs.getString(1));
			caseInfo.put("moduleName", rs.getString(2));
			caseInfo.put("status", rs.getString(3));
			caseInfo.put("remark", rs.getString(4) != null && !rs.getString(4).isEmpty() ? rs.getString(4) : "");
			objList.add(caseInfo);
		}
		rs.close();
		ps.close();
		return objList;
	}
	
	public List<Map<String, String>> queryTestPlanReviewByUser(int projectId,
			List<Integer> reqIdStrArr, int userId, Connection con) throws SQLException {
		List<Map<String, String>> objList = new ArrayList<Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT r.pk_id,r.name,re.status,re.remark FROM testplan as r inner join tc_scene_review as re on r.pk_id = re.fk_scene_id");
		sql.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.pk_id in (");
		int reqIdStrArrLen = reqIdStrArr.size();
		for(int i =0;i<reqIdStrArrLen;i++){
			if(i != 0){
				sql.append(",");
			}
			sql.append(reqIdStrArr.get(i));
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, userId);
		rs = ps.executeQuery();
		while(rs.next()){
			Map<String, String> caseInfo = new HashMap<String, String>();
			caseInfo.put("moduleId", rs.getString(1));
			caseInfo.put("moduleName", rs.getString(2));
			caseInfo.put("status", rs.getString(3));
			caseInfo.put("remark", rs.getString(4) != null && !rs.getString(4).isEmpty() ? rs.getString(4) : "");
			objList.add(caseInfo);
		}
		rs.close();
		ps.close();
		return objList;
	}
	
	/**
	 * 修改任务
	 * 
	 * @param ruleId
	 *            规则Id
	 * @param projectId
	 *            项目Id
	 * @param taskName
	 *            任务名称
	 * @param oldName
	 *            旧名称
	 * 
	 * @param taskLinkId
	 *            关联表主键Id
	 * 
	 * @param linkType
	 *            规则类型
	 * @param taskId
	 *            任务主键Id
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param status
	 *            状态
	 * @param taskDesc
	 *            任务描述
	 * @param moduleIdList
	 *            模块集合
	 * @param userIdList
	 *            用户集合
	 * @param deleteItem
	 *            删除条目
	 * @param deleteUser
	 *            删除用户
	 * @param addItem
	 *            新增条目
	 * @param addUser
	 *            新增用户
	 * @return
	 * @throws SQLException
	 */
	public JSONObject updateTaskNew(int projectId, String taskName, String oldName, int taskLinkId, int linkType, int taskId, String startTime,
			String endTime, int status, String taskDesc, List moduleIdList, List userIdList, int ruleId,List<Integer> deleteItem,List<Integer> deleteUser,List<Integer> addItem,List<Integer> addUser,JSONArray originUser,JSONArray originItem) throws SQLException {
		Session session = null;
	    JSONObject json = new JSONObject();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			con = session.connection();
			// Autocommit is off so the rename, deletions and additions below commit or roll back
			// as one unit.
			con.setAutoCommit(false);
			int result = isTaskNameExist(projectId, oldName, taskName, con);
			// -3 from isTaskNameExist means the new name is taken; this returns before anything is
			// written, and the finally block still closes the session.
			if(result == -3){
				json.put("tag", "nameExist");
				return json;
			}
			// The task row is updated before any link or reviewer changes.
			updateTaskInfo(projectId, taskName, taskId, startTime, endTime, status, taskDesc,ruleId,con);
			if(deleteItem.size() > 0){
				// Link rows are removed before the review rows of the same items.
				deleteTaskLinks(taskId, projectId, deleteItem, linkType, con);
				deleteItem(projectId, deleteItem, linkType, con);
			}
			if(deleteUser.size() > 0){
				deleteUser(taskId, projectId, deleteUser, linkType, con);
			}
			//新增
			if (addItem.size() > 0) {
				// createTaskLink takes ids as strings, so the Integer ids are converted one by
				// one.
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < addItem.size(); i++) {
					list.add(addItem.get(i).toString());
				}
				createTaskLink(taskId, list, linkType, con, projectId);
				addItem(taskId, addItem, linkType, con, projectId, deleteUser, addUser,originUser,userIdList);
			}
			// Runs after the item step, so reviewers being added see the items added in this same
			// call.
			if(addUser.size() > 0){
				addUser(taskId, addUser, linkType, con, projectId, moduleIdList,addItem);
			}
			json.put("tag", "access");
			// The tag is set before commit; if commit throws, the catch rolls back and rethrows
			// instead of returning it.
			con.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, con, session);
		}
		return json;
	}
	
	public void updateTaskLink(int taskLinkId, List<String> moduleIdList, Connection con,
			Integer projectId) throws SQLException {
		
		PreparedStatement ps = null;
		
		int moduleIdListLen = moduleIdList.size();
		StringBuffer linkId = new StringBuffer();
		// Joins the ids into one comma separated value stored in tc_link_id, e.g. [3, 7, 9]
		// becomes "3,7,9"; an empty list stores an empty string.
		for(int i=0; i<moduleIdListLen; i++){
			if(i != 0){
				linkId.append(",");
			}
			linkId.append(moduleIdList.get(i));
		}
		
		try{
			StringBuffer sql = new StringBuffer("update tc_task_links set tc_link_id = ? where id = ?");
			ps = con.prepareStatement(sql.toString());
			int index = 1;
			ps.setString(index++, linkId.toString());
			ps.setInt(index++, taskLinkId);
			ps.executeUpdate();
		}finally{
			if(ps != null)
				ps.close();
		}
	}
	@Override
	public void deleteTask(int projectId, String taskName, int taskLinkId, int linkType,
			int taskId, String startTime, String endTime, int status,
			String taskDesc) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			updateTask(projectId, taskName, taskId, startTime, endTime, status, taskDesc, con);
			// When the task has no link row, the method returns here without deleting links or
			// reviews.
			TcTaskLink ttl = queryTaskLink(taskId, con,projectId);
			if(ttl == null){
				return;
			}
			// The linked ids are read from the link row before that row is deleted on the next
			// line.
			List<Integer> taskLinIdStrArr = ttl.getLinkedInfoList();
			deleteTaskLink(taskLinkId,con,projectId);
			// Only requirement (2) and case (4) reviews are cleared here; any other type keeps its
			// review rows.
			switch (linkType) {
			case 2:
				deleteReqReview(projectId,taskLinIdStrArr, con);
				break;
			case 4:
				deleteCaseReview(projectId, taskLinIdStrArr, con);
				break;
			default:
				break;
			}
			con.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, con, session);
		}
		
	}
	public void deleteTask(int projectId, int taskId, Connection con) throws SQLException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer("delete from tc_task where project_id = ? and id = ?");
			ps = con.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, taskId);
			ps.executeUpdate();
		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	public void deleteTaskLink(int taskLinkId, Connection con,
			Integer projectId) throws SQLException {
		
		PreparedStatement ps = null;
		try {
			// Rows are matched on tc_task_id, so the value passed as taskLinkId is compared with
			// the task id column.
			StringBuffer sql = new StringBuffer(
					"delete from tc_task_links where tc_task_id = ?");
			ps = con.prepareStatement(sql.toString());
			ps.setInt(1, taskLinkId);
			ps.executeUpdate();
		} finally {
			if (ps != null)
				ps.close();
		}
	}
	/**
	 * 删除需求
	 * @param projectId
	 * @param deleteItem
	 * @param linkType
	 * @param con
	 * @throws SQLException
	 */
	public void deleteItem(int projectId,List<Integer> deleteItem,int linkType,Connection con) throws SQLException{
		// Types 2, 4 and 5 map to requirement, case and test plan reviews; any other type deletes
		// nothing.
		switch (linkType) {
		case 2:
			deleteReqReview(projectId, deleteItem, con);
			break;
		case 4:
			deleteCaseReview(projectId, deleteItem, con);
			break;
		case 5:
			deleteTestPlanReview(projectId, deleteItem, con);
			break;
		default:
			break;
		}
	}
	
	public void deleteTaskLinks(int taskId, int projectId, List<Integer> deleteItem,int linkType,Connection con) throws SQLException{
		PreparedStatement ps = null;
		// One batch entry per removed item, all for the same task id.
		StringBuffer bu = new StringBuffer("DELETE FROM tc_task_links WHERE TC_TASK_ID = ? AND TC_LINK_ID = ? ");
		try {
			ps =con.prepareStatement(bu.toString());
			for (int i = 0; i < deleteItem.size(); i++) {
				ps.setInt(1, taskId);
				ps.setInt(2, deleteItem.get(i));
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			if(ps != null){
				ps.close();
			}
		}		
		
	}
	
	/**
	 * 删除用户
	 * @param taskId
	 * @param projectId
	 * @param deleteUser
	 * @param linkType
	 * @param con
	 */
	public void deleteUser(int taskId,int projectId, List<Integer> deleteUser,int linkType,Connection con) throws SQLException{
		PreparedStatement ps = null;
		StringBuffer bu = new StringBuffer();
		// Reviewers are removed only from items currently linked to the task; with no link row
		// nothing is deleted.
		TcTaskLink ttl = queryTaskLink(taskId, con,projectId);
		if(ttl == null){
			return ;
		}
		List<Integer> taskLinIdStrArr = ttl.getLinkedInfoList();
		
		switch (linkType) {
		case 2:
			bu.append("delete FROM tc_req_review WHERE PROJECT_ID = ? AND reviewer = ? and ( fk_rq_id = ");
			break;
		case 4:
			bu.append("delete FROM tc_allcase_review WHERE PROJECT_ID = ? AND reviewer = ? and ( fk_case_id = ");
			break;
		case 5:
			bu.append("delete FROM tc_scene_review WHERE PROJECT_ID = ? AND reviewer = ? and ( fk_scene_id = ");
			break;
		default:
			break;
		}		
		// Builds an OR list of the linked ids, e.g. type 4 with links [4, 6] gives "( fk_case_id =
		// 4 or fk_case_id = 6)".
		if(taskLinIdStrArr.size() > 0){
			for (int i = 0; i < taskLinIdStrArr.size(); i++) {
				 switch (linkType) {
				case 2:
					bu.append((i ==0 ? taskLinIdStrArr.get(i) : " or fk_rq_id = " + taskLinIdStrArr.get(i)));
					break;
				case 4:
					bu.append((i ==0 ? taskLinIdStrArr.get(i) : " or fk_case_id = " + taskLinIdStrArr.get(i)));
					break;
				case 5:
					bu.append((i ==0 ? taskLinIdStrArr.get(i) : " or fk_scene_id = " + taskLinIdStrArr.get(i)));
					break;
				default:
					break;
				}
			}
		}
		bu.append(")");	
		try {
			ps =con.prepareStatement(bu.toString());
			// The item condition is fixed in the SQL text, so each batch entry binds only the
			// project and one reviewer id.
			for (Integer i : deleteUser) {
				ps.setInt(1, projectId);
				ps.setInt(2, i);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			if(ps != null){
				ps.close();
			}
		}		
	}
	/**
	 * 删除需求相关
	 * @param projectId
	 * @param reqIdArr
	 * @param con
	 * @throws SQLException
	 */
	public void deleteReqReview(int projectId, List<Integer> reqIdArr,Connection con) throws SQLException{
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer("delete from tc_req_review where project_id = ? and fk_rq_id = ?");
			ps = con.prepareStatement(sql.toString());
			int reqIdListLen = reqIdArr.size();
			for(int i =0; i<reqIdListLen ;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, reqIdArr.get(i));
				ps.addBatch();
			}
			ps.executeBatch();
			
			// After the review rows go, the same requirements get REVIEW reset to 0, using the
			// same project and id pairs.
			String update = "UPDATE requirement SET REVIEW = 0  WHERE PROJECT_ID = ? AND RQID = ?";
			ps = con.prepareStatement(update);
			for(int i =0; i<reqIdListLen ;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, reqIdArr.get(i));
				ps.addBatch();
			}
			ps.executeBatch();	
		} finally {
			if(ps != null){
				ps.close();
			}
		}
	}
	
	/**
	 * 删除case对应审核的信息 
	 * @param projectId 项目id
	 * @param caseIdArr 要删掉的审核对应的caseId
	 * @param con
	 * @throws SQLException
	 */
	public void deleteCaseReview(int projectId, List<Integer> caseIdArr, Connection con)
			throws SQLException {
		
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer("delete from tc_allcase_review where project_id = ? and fk_case_id = ?");
			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdArr.size();
			for(int i =0; i<caseIdListLen ;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, caseIdArr.get(i));
				ps.addBatch();
			}
			ps.executeBatch();
			
			// After the review rows go, the same cases get AUDITING_STATE reset to 0, using the
			// same project and id pairs.
			String update = "UPDATE allcase SET AUDITING_STATE = 0 WHERE PROJECT_ID = ? AND pk_id = ?";
			ps = con.prepareStatement(update);
			for(int i =0; i<caseIdListLen ;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, caseIdArr.get(i));
				ps.addBatch();
			}
			ps.executeBatch();
		} finally{
			if(ps!=null){
				ps.close();
			}
		}
	}
	
}
