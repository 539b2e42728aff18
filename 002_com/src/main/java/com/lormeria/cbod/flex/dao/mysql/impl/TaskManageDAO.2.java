package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.TaskBean;
import com.lormeria.cbod.bean.TaskHistory;
import com.lormeria.cbod.bean.TaskResource;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Task and review queries over plain JDBC. Each query method opens its own session and closes it
 * through closeSession; the addTaskHistory methods use a connection passed in by the caller.
 */
public class TaskManageDAO extends DbConnection implements ITaskManageDAO{
	static Log log = LogFactory.getLog(TaskManageDAO.class);
	
	/**
	 * Writes one history row on the caller's connection; the caller owns conn and any commit, and
	 * it is not closed here.
	 */
	public void addTaskHistory(int tc_task_Id, int historyType, String userName,String remark,Connection conn,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
	
		try{
			String sql = "insert into tc_task_history "+
				"(tc_task_id,tc_history_type,TC_Update_User,TC_Update_Date,tc_history_remark" +
				") values (?,?,?,?,?)";
			
			pstmt =  conn.prepareStatement(sql);
			pstmt.setInt(1, tc_task_Id);
			pstmt.setInt(2, historyType);
			pstmt.setString(3, userName);
			// Each row is stamped with the current time rather than a value supplied by the
			// caller.
			pstmt.setTimestamp(4, StringUtil.getNow());
			pstmt.setString(5, remark);
			
			pstmt.execute();
		}finally{
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}
	
	@Override
	public void addTaskHistory(List<TaskHistory> list,String userName,Connection conn,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			String sql = "insert into tc_task_history "+
				"(tc_task_id,tc_history_type,tc_init_value,tc_update_value,TC_Update_User,TC_Update_Date,tc_history_remark" +
				") values (?,?,?,?,?,?,?)";
			pstmt =  conn.prepareStatement(sql);
			for(TaskHistory th:list){
				pstmt.setInt(1, th.getTcTaskId());
				pstmt.setInt(2, th.getTcHistoryType());
				pstmt.setString(3, th.getTcInitValue());
				pstmt.setString(4, th.getTcUpdateValue());
				pstmt.setString(5, userName);
				// The timestamp is taken per entry, so entries in one batch can differ slightly.
				pstmt.setTimestamp(6, StringUtil.getNow());
				pstmt.setString(7, th.getTcHistoryRemark());
				
				pstmt.addBatch();
				
			}
			pstmt.executeBatch();
		}finally{
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	@Override
	public Vector<TaskHistory> queryTaskHistory(Integer tc_task_id,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<TaskHistory> vc = new Vector<TaskHistory>();
		try{
			session = openSession();
			conn = session.connection();
			
			String sql = "SELECT tc_history_type,tc_init_value,tc_update_value,tc_update_user,tc_update_date,Tc_history_remark" +
			 " FROM tc_task_history t where tc_task_id = ? order by tc_update_date desc";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, tc_task_id);
			rset  = pstmt.executeQuery();
			TaskHistory th;
			while(rset.next()){
				th = new TaskHistory();
				th.setTcHistoryType(rset.getInt("tc_history_type"));
				th.setTcInitValue(rset.getString("tc_init_value"));
				th.setTcUpdateValue(rset.getString("tc_update_value"));
				th.setTcHistoryRemark(rset.getString("Tc_history_remark"));
				th.setTcUpdateUser(rset.getString("tc_update_user"));
				th.setTcUpdateDate(rset.getDate("tc_update_date"));
				
				vc.add(th);
			}
			return vc;
		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(null,pstmt,conn,session);
		}
	}
	public Vector<TaskBean> queryTasksName(List<Integer> taskIds,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<TaskBean> vc = new Vector<TaskBean>();
		try{
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT task_Id,task_Name FROM tc_task t where task_enable")
			   .append("=0 and project_Id=").append(projectId).append(" and (task_Id=-1");
			for(Integer taskId:taskIds){
				sql.append(" or task_Id=").append(taskId);
			}
			sql.append(")");
			log.debug(sql.toString());
			pstmt =conn.prepareStatement(sql.toString());
			rset  = pstmt.executeQuery();
			TaskBean tb;
			while(rset.next()){
				tb = new TaskBean();
				tb.setTaskId(rset.getInt("task_Id"));
				tb.setTaskName(rset.getString("task_Name"));
				vc.add(tb);
			}
			return vc;
		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset,pstmt,conn,session);
		}
	}

	@Override
	public HashMap<Integer,List<Integer>> isTasks(String id,List<Integer> tasks,Integer projectId) {
		// Only checks that id parses as an int; a non-numeric id throws NumberFormatException
		// before any session is opened.
		Integer.parseInt(id);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		HashMap<Integer,List<Integer>> map = new HashMap<Integer, List<Integer>>();
		List<Integer> tasdslist=null;

		session = openSession();
		conn = session.connection();
		String sql = "select TC_TASK_ID,TC_PRECEDING_TASK_ID from tc_task_preceding order" +
				" by TC_TASK_ID";

		log.debug(sql.toString());
		try{
			pstmt = conn.prepareStatement(sql.toString());
			rset  = pstmt.executeQuery();
			// rows are ordered by task id, so each task's preceding tasks arrive together
			while(rset.next()){
				// tasdslist is reused across rows, so this grouping holds only because the query
				// sorts by TC_TASK_ID; rows for one task must stay adjacent.
				if(!map.containsKey(rset.getInt(1))){
					tasdslist= new ArrayList<Integer>();
					map.put(rset.getInt(1), tasdslist);
				}
				tasdslist.add(rset.getInt(2));
			}

			return map;
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
			return map;
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
	}

	public Vector<TaskResource> queryResourceByTaskId(Integer tc_task_Id,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<TaskResource> vc = new Vector<TaskResource>();
		try{
			session = openSession();
			conn = session.connection();
			String sql = "select tc_task_actor,tc_task_unit,tc_task_type from tc_task_resource where tc_task_id = ?";
			log.debug(sql);
			pstmt =conn.prepareStatement(sql.toString());
			pstmt.setInt(1, tc_task_Id);
			rset  = pstmt.executeQuery();
			TaskResource tr;
			while(rset.next()){
				tr = new TaskResource();
				tr.setName(rset.getString("tc_task_actor"));
				tr.setUnit(rset.getInt("tc_task_unit"));
				tr.setType(rset.getInt("tc_task_type"));
				vc.add(tr);
			}
			return vc;
		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	public Vector<String[]> queryPrecedingByTaskId(Integer tc_task_Id,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<String[]> vc = new Vector<String[]>();
		try{
			session = openSession();
			conn = session.connection();
			// Returns {taskId, taskName} of each preceding task of tc_task_Id, limited to tasks in
			// projectId.
			String sql = "SELECT task.task_Id,task.task_Name FROM tc_task_preceding t inner join tc_task task on t.tc_preceding_task_id = task.task_id where task.project_id = ? and t.tc_task_Id =?";
			log.debug(sql);
			pstmt =conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, tc_task_Id);
			rset  = pstmt.executeQuery();
			
			while(rset.next()){
				String preArr[] = new String[2];
				preArr[0] = rset.getString(1);
				preArr[1] = rset.getString(2);
				vc.add(preArr);
			}
			return vc;
		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset,pstmt,conn,session);
		}
	}

	@Override
	public Vector<String[]> queryReqTask(Integer projectId,Integer userId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqTaskArr = new Vector<String[]>();

		// Only reviews with status 0 assigned to userId are returned; projectId is bound to both
		// tables.
		String sql = "select r.rqId,r.name,r.theme,rr.pk_id,rr.status from requirement as r inner join tc_req_review as rr on r.rqId = rr.fk_rq_id where r.project_id = ? and rr.project_id = ? and rr.status=0 and rr.reviewer = ?";
		log.debug(sql);
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, userId);
		rs = ps.executeQuery();

		while(rs.next()){
			String[] obj = new String[5];
			obj[0] = rs.getString(1);
			obj[1] = rs.getString(2);
			obj[2] = rs.getString(3);
			obj[3] = rs.getString(4);
			obj[4] = rs.getString(5);

			reqTaskArr.add(obj);
		}
		closeSession(rs,ps,conn,session);
		return reqTaskArr;
	}



	public Vector<String[]> queryPlanTask(Integer projectId,Integer userId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqTaskArr = new Vector<String[]>();

		// Rows share the five-column layout of queryReqTask, with an empty string in the theme
		// slot, so callers can handle both alike.
		String sql = "select r.pk_id,r.name,'',rr.pk_id,rr.status from testplan as r inner join tc_scene_review as rr on r.pk_id = rr.fk_scene_id where r.project_id = ? and rr.project_id = ? and rr.status=0 and rr.reviewer = ?";
		log.debug(sql);
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, userId);
		rs = ps.executeQuery();

		while(rs.next()){
			String[] obj = new String[5];
			obj[0] = rs.getString(1);
			obj[1] = rs.getString(2);
			obj[2] = rs.getString(3);
			obj[3] = rs.getString(4);
			obj[4] = rs.getString(5);

			reqTaskArr.add(obj);
		}
		closeSession(rs,ps,conn,session);
		return reqTaskArr;
	}

	@Override
	public Vector<Object[]> queryReqBaseInfo(Integer projectId, Integer reqId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<Object[]> reqBaseInfoArr = new Vector<Object[]>();

		String sql = "SELECT RQID,NAME,RQ_STATE,PRIORITY,REQ_RBT,RQ_Remark,created_user,created_date,RQ_LAST_MENDER,RQ_LAST_ModifiedDate from requirement where project_id= ? and RQID= ?";
		log.debug(sql);
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, reqId);
		rs = ps.executeQuery();

		if(rs.next()){
			// Slot order differs from the SELECT order: priority label at 2, dates at 4 and 7,
			// state last. Only the first matching row is kept.
			Object[] obj = new Object[10];
			obj[0] = rs.getString("RQID");
			obj[1] = rs.getString("NAME");
			// PRIORITY is 1-based against a 0-based array, so priority 1 maps to index 0; a
			// priority of 0 or above the array length throws ArrayIndexOutOfBoundsException.
			obj[2] = RequirementTreeNode.requirementPriority()[rs.getInt("PRIORITY")-1];
			obj[3] = rs.getString("REQ_RBT");
			obj[4] = rs.getDate("created_date");
			obj[5] = rs.getString("created_user");
			obj[6] = rs.getString("RQ_LAST_MENDER");
			obj[7] = rs.getDate("RQ_LAST_ModifiedDate");
			obj[8] = rs.getString("RQ_Remark");
			obj[9] = rs.getString("RQ_STATE");

			reqBaseInfoArr.add(obj);
		}
		closeSession(rs,ps,conn,session);
		return reqBaseInfoArr;
	}

	@Override
	public Vector<String[]> queryReqReviewInfo(Integer projectId,
                                               Integer reqId, Integer userId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqReviewInfoArr = new Vector<String[]>();

		// The left joins keep reviews whose reviewer is not in the project user list or is not
		// enabled; id and username are then null. flag is always 0.
		String sql = "SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username , 0 flag "
				+ "FROM tc_req_review review "
				+ "left join project_user_list_table user_list on review.project_id = user_list.project_id and review.reviewer = user_list.user_id "
				+ "left join user_table usr on user_list.user_id = usr.id and usr.enabled = 1 "
				+ "where review.project_id = ? and review.fk_rq_id = ?";
		log.debug(sql);
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, reqId);
		rs = ps.executeQuery();

		while(rs.next()){
			String[] obj = new String[7];
			obj[0] = rs.getString("pk_id");
			obj[1] = rs.getString("status");
			obj[2] = rs.getString("remark");

			Date reveview = rs.getDate("review_datetime");
			if(reveview!=null) {
				// obj[3] stays null when the review has no datetime.
				obj[3] = reveview.toString();
			}

			obj[4] = rs.getString("id");
			obj[5] = rs.getString("username");
			obj[6] = rs.getString("flag");

			reqReviewInfoArr.add(obj);
		}
		closeSession(rs,ps,conn,session);
		return reqReviewInfoArr;
	}

	@Override
	public Integer queryReqReviewInfoCount(Integer projectId, Integer reqId,
                                           Integer userId) throws SQLException {
		Integer count = 0;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String sql =
					"select count(*) from tc_req_review where reviewer = ? and status = 0";
			log.debug(sql);
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, userId);
			rs = ps.executeQuery();

			if (rs.next()) {
				count = rs.getInt(1);
			}
		}finally{
			closeSession(rs,ps,conn,session);
		}
		return count;
	}

	@Override
	public Vector<String[]> queryReqSceneInfo(Integer projectId, Integer reqId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> sceneInfoArr = new Vector<String[]>();

		String sql = "select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master,created_user,created_date,sceneimg from tc_req_scene where project_id= ? and fk_req_id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, reqId);
		rs = ps.executeQuery();

		while(rs.next()){
			String[] obj = new String[10];

			obj[0] = rs.getString("pk_id");
			obj[1] = rs.getString("scene_name");
			obj[2] = rs.getString("scene_desc");
			obj[3] = rs.getString("scene_RBT");
			obj[4] = rs.getString("scene_Complexity");
			obj[5] = rs.getString("target_source");
			obj[6] = rs.getString("file_name");
			obj[7] = rs.getString("master");
			obj[8] = rs.getString("created_user");

			Date createdDate = rs.getDate("created_date");

			// created_date is expected non-null; toString is called on it directly.
			obj[9] = createdDate.toString();
			sceneInfoArr.add(obj);
		}

		closeSession(rs,ps,conn,session);

		return sceneInfoArr;
	}

	@Override
	public Vector<String[]> queryReqCaseInfo(Integer projectId, Integer reqId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> caseInfoArr = new Vector<String[]>();

		// The first placeholder scopes the bug count subquery, the other two the inner case query;
		// bc is the number of bugs per case in that project.
		String sql = "SELECT cs.RQID,cs.pk_id,cs.table_name,cs. NAME,cs.is_Invalidation,cs.auditing_state,cs.description, (SELECT count(id) FROM bug_table WHERE project_id = ? AND fk_case_id = cs.pk_id) AS bc FROM(SELECT RQID,pk_id,table_name,NAME,is_Invalidation,auditing_state,description FROM allcase WHERE project_Id = ? AND RQID = ?) cs ORDER BY cs.pk_id";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, reqId);
		rs = ps.executeQuery();

		while(rs.next()){
			// Only slots 0-6 are filled; 7-9 stay null. description sits before pk_id, unlike the
			// SELECT order.
			String[] obj = new String[10];

			obj[0] = rs.getString("RQID");
			obj[1] = rs.getString("description");
			obj[2] = rs.getString("pk_id");
			// A null case name becomes an empty string so callers never see null here.
			obj[3] = rs.getString("name")==null?"":rs.getString("name");
			obj[4] = rs.getString("is_Invalidation");
			obj[5] = rs.getString("auditing_state");
			obj[6] = rs.getString("bc");

			caseInfoArr.add(obj);
		}

		closeSession(rs,ps,conn,session);
		return caseInfoArr;
	}

	@Override
	public Vector<String[]> queryReqBugInfo(Integer projectId, Integer reqId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> bugInfoArr = new Vector<String[]>();

		String sql = "select scene_case.*,memo_resolution.tx_desc reso_desc"
				+ ",memo_status.tx_desc status_desc,memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc"
				+ ",user_reporter.username reporter,user_handler.username handler from (select sc.project_id,sc.fk_req_id"
				+ ",sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name,bug.id,bug.bug_new_id,bug.alias"
				+ ",bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id,bug.priority,bug.severity"
				+ ",bug.resolution from tc_req_scene sc,allcase cs,bug_table bug where sc.project_id = cs.project_id "
				+ "and sc.pk_id = cs.fk_scene_id and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case "
				+ "left join tx_pklistmemo memo_resolution on memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' "
				+ "left join tx_pklistmemo memo_status on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' "
				+ "left join tx_pklistmemo memo_severity on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id = -1 "
				+ "left join tx_pklistmemo memo_priority on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' "
				+ "left join user_table user_reporter on  scene_case.reporter_id = user_reporter.id left join user_table user_handler on  scene_case.handler_id = user_handler.id "
				+ "where scene_case.project_id = ? and scene_case.fk_req_id = ?";

		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, reqId);
		rs = ps.executeQuery();

		while(rs.next()){
			// Left joins keep bugs with no matching label or user; those slots hold null.
			String[] obj = new String[14];

			obj[0] = rs.getString("scene_id");
			obj[1] = rs.getString("scene_name");
			obj[2] = rs.getString("case_id");
			obj[3] = rs.getString("name");
			obj[4] = rs.getString("id");
			obj[5] = rs.getString("alias");
			obj[6] = rs.getString("status_desc");
			obj[7] = rs.getString("reso_desc");
			obj[8] = rs.getString("severity_desc");
			obj[9] = rs.getString("priority_desc");
			obj[10] = rs.getString("date_submitted");
			// last_updated is converted with Date.toString (yyyy-mm-dd) and must be non-null;
			// date_submitted is passed through as the driver's string.
			obj[11] = rs.getDate("last_updated").toString();
			obj[12] = rs.getString("reporter");
			obj[13] = rs.getString("handler");

			bugInfoArr.add(obj);
		}

		closeSession(rs,ps,conn,session);
		return bugInfoArr;
	}


	@Override
	public void saveReqReviewInfo(Integer projectId, String reqId,
                                  Integer userId, Integer reviewStatus, String reviewRemark)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		// reqId is a comma-separated list; "12,15" yields two batched updates with the same status
		// and remark.
		String[] reqIds = reqId.split(",");

		String sql = "update tc_req_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and reviewer = ? and fk_rq_id = ? ";

		try {
			// Auto-commit is off so every update in the batch commits together, or all roll back
			// on SQLException.
			conn.setAutoCommit(false);

			ps = conn.prepareStatement(sql);

			for(String id:reqIds){

				ps.setInt(1, reviewStatus);
				ps.setString(2,StringUtil.getNow1());
				ps.setString(3, reviewRemark);
				ps.setInt(4, projectId);
				ps.setInt(5, userId);
				// A non-numeric piece throws NumberFormatException, which the SQLException handler
				// does not catch, so no rollback runs for it.
				ps.setInt(6, Integer.valueOf(id));

				ps.addBatch();
			}

			ps.executeBatch();

			conn.commit();
		} catch (SQLException e) {

			log.error(e.getMessage());
			conn.rollback();
			throw e;
		}finally{
			closeSession(null,ps,conn,session);
		}
	}


}
