package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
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
 * DAO for task states, review results and project role/user lookups. Each public method either
 * opens its own session or uses the connection it is given.
 */
public class TaskManageDAO  extends DbConnection implements ITaskManageDAO {
	static Log log = LogFactory.getLog(TaskManageDAO.class);
	
	@SuppressWarnings("unused")
	public void changeTaskStatus(JSONObject param) throws SQLException {
		int projectId=param.getInt("projectId");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The WHERE on a.Project_Id drops the rows the RIGHT JOIN adds without a task, so every
		// row read here has a real a.ID.
		String sql1="SELECT a.ID,a.Task_Name,a.Project_Id ,b.TC_TASK_ID,b.TC_LINK_TYPE,b.TC_LINK_ID,c.pk_id,c.PROJECT_ID,c.name,c.AUDITING_STATE as tag "
				+"FROM tc_task as a RIGHT JOIN tc_task_links as b on a.ID = b.TC_TASK_ID  INNER JOIN allcase as c on b.TC_LINK_ID = c.pk_id "
				+"WHERE c.PROJECT_ID = ? and a.Project_Id = ? AND b.TC_LINK_TYPE = 4;";
		
		String sql2="SELECT a.ID,a.Task_Name,a.Project_Id ,b.TC_TASK_ID,b.TC_LINK_TYPE,b.TC_LINK_ID,c.RQID,c.PROJECT_ID,c.name,c.REVIEW as tag "
				+"FROM tc_task as a RIGHT JOIN tc_task_links as b on a.ID = b.TC_TASK_ID  INNER JOIN requirement as c on b.TC_LINK_ID = c.RQID "
				+"WHERE c.PROJECT_ID = ? and a.Project_Id = ? AND b.TC_LINK_TYPE = 2";
		
		String sql3="SELECT a.ID,a.Task_Name,a.Project_Id ,b.TC_TASK_ID,b.TC_LINK_TYPE,b.TC_LINK_ID,c.pk_id,c.PROJECT_ID,c.name,c.REVIEW as tag "
				+"FROM tc_task as a RIGHT JOIN tc_task_links as b on a.ID = b.TC_TASK_ID INNER JOIN testplan as c on b.TC_LINK_ID = c.pk_id "
				+"WHERE c.PROJECT_ID = ? and a.Project_Id = ? AND b.TC_LINK_TYPE = 5 ";
		try {
			session = openSession();
			conn = session.connection();
			// Manual commit makes the three bucket updates in chageStatus one unit.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql1);
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			// Buckets 0, 1 and 2 start as "" so chageStatus can tell an empty bucket from a filled
			// one and skip its update.
			Map<Integer,String> taskId = new HashMap<>();
			Map<Integer,String> map = new HashMap<>();
			taskId.put(0, "");
			taskId.put(1, "");
			taskId.put(2, "");
			// Builds one comma-joined tag string per task across all three queries. For example, a
			// task with case state 0 and plan review 2 ends with "0,2".
			while(rs.next()){
				map.put(rs.getInt("a.ID"), 
						(map.get(rs.getInt("a.ID"))!=null&&!"".equals(map.get(rs.getInt("a.ID"))))?map.get(rs.getInt("a.ID"))+","+rs.getString("tag"):rs.getString("tag"));
			}
			ps = conn.prepareStatement(sql2);
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				map.put(rs.getInt("a.ID"), (map.get(rs.getInt("a.ID"))!=null&&!"".equals(map.get(rs.getInt("a.ID"))))?map.get(rs.getInt("a.ID"))+","+rs.getString("tag"):rs.getString("tag"));
			}
			ps = conn.prepareStatement(sql3);
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				map.put(rs.getInt("a.ID"), (map.get(rs.getInt("a.ID"))!=null&&!"".equals(map.get(rs.getInt("a.ID"))))?map.get(rs.getInt("a.ID"))+","+rs.getString("tag"):rs.getString("tag"));
			}
			for(Map.Entry<Integer, String> e:map.entrySet()){
				int tag=0;
				int tag1=2;
				// The scan works on single characters, not on the comma-separated values.
				for(int i=0;i<e.getValue().length();i++){
					if(e.getValue().charAt(i)!=','&&e.getValue().charAt(i)!='0'){
						tag=1;
					}
					if(e.getValue().charAt(i)!=','&&e.getValue().charAt(i)!='2'&&e.getValue().charAt(i)!='3'){
						tag1=1;
					}
				}
				// Bucket 0 means every tag is 0. Bucket 2 means every tag is 2 or 3. Anything
				// mixed goes to bucket 1. For example, "0,0" goes to 0, "2,3" to 2 and "0,2" to 1.
				if(tag==0){
					taskId.put(0, "".equals(taskId.get(0).toString())?""+e.getKey():taskId.get(0).toString()+","+e.getKey());
				}else{
					if(tag1==2){
						taskId.put(2, "".equals(taskId.get(2).toString())?""+e.getKey():taskId.get(2).toString()+","+e.getKey());
					}else{
						taskId.put(1, "".equals(taskId.get(1).toString())?""+e.getKey():taskId.get(1).toString()+","+e.getKey());
					}
				}
			}
			
			chageStatus(taskId, conn);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Writes each non-empty bucket as an IN list of task IDs on the caller's connection.
	 * Committing is left to the caller.
	 */
	private void chageStatus(Map<Integer, String> taskId, Connection conn) throws SQLException{
		PreparedStatement ps = null;
		String sql0="UPDATE tc_task SET Task_State = 0 WHERE ID in ( "+taskId.get(0)+" )";
		String sql1="UPDATE tc_task SET Task_State = 1 WHERE ID in (  "+taskId.get(1)+"  )";
		String sql2="UPDATE tc_task SET Task_State = 2 WHERE ID in (  "+taskId.get(2)+"  )";
		try{
			// An empty bucket would produce "IN ( )", so it is skipped.
			if(!"".equals(taskId.get(0))){
				ps = conn.prepareStatement(sql0);
				ps.executeUpdate();
			}
			if(!"".equals(taskId.get(1))){
				ps = conn.prepareStatement(sql1);
				ps.executeUpdate();
			}
			if(!"".equals(taskId.get(2))){
				ps = conn.prepareStatement(sql2);
				ps.executeUpdate();
			}
		}finally{
			closeSession(null, ps, null, null);
		}
		if(!"".equals(taskId.get(1))){
			ps = conn.prepareStatement(sql1);
			ps.executeUpdate();
		}
		if(!"".equals(taskId.get(2))){
			ps = conn.prepareStatement(sql2);
			ps.executeUpdate();
		}
		if(ps != null){
			ps.close();
		}
	}
	
	/**
	 * rule is a comma list of "roleId-mode" entries. Mode 0 counts every user holding the role,
	 * and mode 1 lets one user's result decide. For example, ",3-0,5-1" becomes "3-0" and "5-1".
	 * Returns 1, 2, 3, or null when no reviewer matches a rule entry or any exception occurs.
	 */
	public Integer checkReviewRoleOneOrAll(int type, int reviewId, Connection conn, String rule, int projectId) {
		Map<String, String> userRole = new HashMap<>();
		Map<String, String> rule_user = new HashMap<>();
		Map<String, Integer> user_status = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Strips one leading comma so split does not produce an empty first entry.
			if(rule.startsWith(",")){
				rule=rule.substring(1, rule.length());
			}
			String[] roleStr=rule.split(",");
			String sql = "SELECT user_id,role_id FROM sys_user_role WHERE project_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				String user_id = rs.getString(1);
				String role_id = rs.getString(2);
				if(userRole.containsKey(user_id)){
					userRole.put(user_id, userRole.get(user_id)+","+ role_id);
				}else{
					userRole.put(user_id, role_id);
				}
				for(String str:roleStr){
					// An entry joins rule_user only when the part before '-' equals the user's
					// role. An entry without '-' later fails at split("-")[1] and ends in the null
					// return.
					if(str.split("-")[0].equals(role_id)){
						if(rule_user.containsKey(str)){
							rule_user.put(str, rule_user.get(str)+","+user_id);
						}else{
							rule_user.put(str, user_id);
						}
					}
				}
			}
			String sqlToReq="SELECT reviewer,status from tc_req_review WHERE fk_rq_id = ? and project_id=?";
			String sqlToCase="SELECT reviewer,status from tc_allcase_review WHERE fk_case_id = ? and project_id=?";
			String sqlToPlan="SELECT reviewer,status from tc_scene_review WHERE fk_scene_id = ? and project_id=?";
			// Here type 1 is requirement, 2 is case and 3 is plan. This differs from the numbering
			// in processhistory.
			switch(type){
				case 1:
					sql=sqlToReq;
					break;
				case 2:
					sql=sqlToCase;
					break;
				case 3:
					sql=sqlToPlan;
					break;
				
			}
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reviewId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				// A reviewer with several rows keeps only the status of the last row read.
				user_status.put(rs.getString(1), rs.getInt(2));
			}
			boolean flag_1=false;
			boolean flag_2=false;
			boolean flag_3=false;
			
			boolean flag_a=false;
			boolean flag_b=false;
			boolean flag_c=false;
			List<Integer> allList = new ArrayList<Integer>();
			List<Integer> oneList = new ArrayList<Integer>();
			for(String ruleKey:rule_user.keySet()){
				if(ruleKey.split("-")[1].equals("0")){	
					String[] ss = rule_user.get(ruleKey).split(",");
					for(String id : ss){
						if(user_status.containsKey(id)){
							allList.add(user_status.get(id));
						}
					}
				}else if(ruleKey.split("-")[1].equals("1")){
					String[] ss = rule_user.get(ruleKey).split(",");
					boolean flag_zero=false;
					boolean flag_two=false;
					for(String id : ss){
						flag_zero=false;
						flag_two=false;
						if(user_status.containsKey(id)){
							// A status of 1 from any user in a one-of group records 1 and stops
							// scanning that group.
							if(user_status.get(id)==1){
								oneList.add(user_status.get(id));
								flag_zero=false;
								flag_two=false;
								break;
							}else if(user_status.get(id)==1){
								continue;
							}else if(user_status.get(id)==0){
								flag_zero=true;
							}else{
								flag_two=true;
							}
						}
					}
					if(flag_zero){
						oneList.add(0);
					}else if(flag_two){
						oneList.add(2);
					}	
				}
			}
			// With both kinds present, the result is 2 only when the all-of list holds neither 0
			// nor 2 and the one-of list has no 2 and not both 1 and 0. Any 2 gives 3, and
			// everything else gives 1. For example, all-of [1,1] with one-of [1] gives 2.
			if(allList.size()>0&&oneList.size()>0){
				if(!(allList.contains(2))&&allList.contains(0)){
					flag_1=true;
				}
				else if(!(allList.contains(2))&&!(allList.contains(0))){
					flag_2=true;
				}
				else{
					flag_3=true;
				}
				
				if(oneList.contains(2)){
					flag_c=true;
				}
				else if(oneList.contains(1)&&oneList.contains(0)){
					flag_a=true;
				}
				else{
					flag_b=true;
				}
				if(flag_2&&flag_b){
					return 2;
				}
				return (flag_3||flag_c)?3:1;
			}else if(allList.size()>0&&oneList.size()<=0){
				if(!allList.contains(2)&&allList.contains(0)){
					return 1;
				}
				else if(!allList.contains(2)&&!allList.contains(0)){
					return 2;
				}
				else{
					return 3;
				}
			}else if(oneList.size()>0&&allList.size()<=0){
				if(oneList.contains(2)){
					return 3;
				}else if(oneList.contains(1)&&oneList.contains(0)){
					return 1;
				}else{
					return 2;
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}
	
	/**
	 * Keyed by linked item id. An item linked to several tasks keeps the last task read. On error,
	 * the rows read so far are returned.
	 */
	public Map<Integer, TaskBean> getAllTaskByProjectId(int projectId,int type, Connection conn) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<Integer, TaskBean> taskMap = new HashMap<>();
		TaskBean taskBean = null;
		String sql="SELECT a.id,a.task_name,a.task_creator,a.ruleId,b.tc_link_id from tc_task a INNER JOIN tc_task_links b ON a.id=b.tc_task_id "
				+ "where a.project_id=? AND TC_LINK_TYPE=? ";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, type);
			rs = ps.executeQuery();
			while(rs.next()){
				taskBean = new TaskBean();
				taskBean.setId(rs.getInt("id"));
				taskBean.setTaskName(rs.getString("task_name"));
				taskBean.setCreator(rs.getString("task_creator"));
				taskBean.setRuleId(rs.getInt("ruleId"));
				taskMap.put(rs.getInt("tc_link_id"), taskBean);
			}
			return taskMap;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return taskMap;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Maps tier to plan name for version plans (planType 1). A repeated tier keeps the last name.
	 */
	public Map<String, String> getAllVersionNameByProjectId(int projectId,Connection conn) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> versionMap = new HashMap<>();
		String sql = "select name,tier from testplan where project_id = ? and planType = 1";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				versionMap.put(rs.getString("tier"), rs.getString("name"));
			}
			return versionMap;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return versionMap;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Returns the roles used by the menus of the project's role group, excluding isManager 3.
	 */
	public Map<Integer, String> getRoleByProjectId(int projectId) throws SQLException {
		Map<Integer,String> roleMap= new HashMap<>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT id,name from sys_role WHERE id in (SELECT DISTINCT(role_id) FROM sys_role_menu "
				+ "WHERE group_id = (SELECT rolegroup_id FROM pm_project_info WHERE project_id=?) AND isManager!=3);";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				roleMap.put(rs.getInt("id"), rs.getString("name"));
			}
			return roleMap;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	public Map<Integer, JSONArray> getUserListByProjectId(int projectId) throws SQLException {
		Map<Integer,JSONArray> roleUserMap = new HashMap<>();
		Map<Integer,List<Integer>> roleUserIdMap = new HashMap<>();
		Map<Integer,JSONObject> userMap = new HashMap<>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// One row per user and role pair. A user holding several roles appears in several role
		// lists.
		String sql="SELECT DISTINCT(s.id),s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager,r.role_id from sys_user_role r LEFT JOIN "
				+ "sys_user s ON r.user_id =s.id where r.project_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				if(roleUserIdMap.containsKey(rs.getInt("role_id"))){
					List<Integer> userIdList = roleUserIdMap.get(rs.getInt("role_id"));
					if(!userIdList.contains(rs.getInt("id"))){
						userIdList.add(rs.getInt("id"));
					}
				}else{
					List<Integer> userIdList = new ArrayList<>();
					userIdList.add(rs.getInt("id"));
					roleUserIdMap.put(rs.getInt("role_id"), userIdList);
				}
				// userMap keeps one JSON object per user id, rebuilt by each of that user's rows.
				JSONObject UserObj = new JSONObject();
				UserObj.put("selected", false);
				UserObj.put("type", "userType");
				UserObj.put("userId", rs.getInt("id"));
				UserObj.put("label", rs.getString("login_id"));
				UserObj.put("userName", rs.getString("login_id"));
				UserObj.put("accesslevel", rs.getInt("access_level"));
				UserObj.put("roleId", rs.getInt("role_id"));
				userMap.put(rs.getInt("id"), UserObj);
			}
			for(Map.Entry<Integer, List<Integer>> entry:roleUserIdMap.entrySet()){
				JSONArray userArr= new JSONArray();
				List<Integer> userIds = entry.getValue();
				for (Integer userId : userIds) {
					if(userMap.containsKey(userId)){
						// roleId is set to the role being assembled just before the object is
						// added.
						userMap.get(userId).put("roleId", entry.getKey());
						userArr.add(userMap.get(userId));
					}
				}
				roleUserMap.put(entry.getKey(),userArr);
			}
			return roleUserMap;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Sets auditing_state on every listed case of the project in one batch and one commit. state
	 * comes from getInt, so only a number is appended to the SQL. Always returns null.
	 */
	public JSONObject processUpdateCase(JSONObject param) throws SQLException {
		PreparedStatement psUpdate = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			int state = param.getInt("state");
			String projectId= param.getString("projectId");
			JSONArray caseArr= JSONArray.fromObject(param.getString("caseIds"));
			StringBuffer sqlUpdate = new StringBuffer().append("update allcase set auditing_state=")
					.append(state).append(" where pk_id=? and project_id=?");
			psUpdate = conn.prepareStatement(sqlUpdate.toString());
			for(Object object:caseArr){
				JSONObject o = (JSONObject) object;
				psUpdate.setInt(1, o.getInt("id"));
				psUpdate.setString(2, projectId);
				psUpdate.addBatch();
			}
			psUpdate.executeBatch();
			conn.commit();
			return null;
		} finally {
			closeSession(null, psUpdate, conn, session);
		}
	}

	/**
	 * Records one review row per listed id. Type 1 is case, 2 is scene and 3 is requirement. All
	 * rows share state, reviewer, timestamp and result text.
	 */
	public JSONObject processhistory(JSONObject param) throws SQLException {
		PreparedStatement psUpdate = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql="";
			int state = param.getInt("state");
			int type = param.getInt("type");
			int userId = param.getInt("userId");
			String projectId= param.getString("projectId");
			switch(type){
				case 1:
					sql="INSERT INTO tc_allcase_review(fk_case_id,PROJECT_ID,`status`,reviewer,review_datetime,default1) VALUES(?,?,?,?,?,?)";
					break;
				case 2:
					sql="INSERT INTO tc_scene_review(fk_scene_id,PROJECT_ID,`status`,reviewer,review_datetime,default1) VALUES(?,?,?,?,?,?)";
					break;
				case 3:
					sql="INSERT INTO tc_req_review(fk_rq_id,PROJECT_ID,`status`,reviewer,review_datetime,default1) VALUES(?,?,?,?,?,?)";
					break;
			}
			JSONArray caseArr= JSONArray.fromObject(param.getString("caseIds"));
			psUpdate = conn.prepareStatement(sql);
			int i=0;
			for(Object object:caseArr){
				JSONObject o = (JSONObject) object;
				psUpdate.setInt(1, o.getInt("id"));
				psUpdate.setString(2, projectId);
				psUpdate.setInt(3, state);
				psUpdate.setInt(4, userId);
				psUpdate.setString(5, StringUtil.getNow1());
				psUpdate.setString(6,param.getString("result"));
				psUpdate.addBatch();
				i++;
				// Sends the batch every 100 rows. For example, 250 ids go out as 100, 100, then 50
				// in the final executeBatch. All of them stay in the one transaction committed
				// below.
				if(i%100==0){
					psUpdate.executeBatch();
				}
			}
			psUpdate.executeBatch();
			conn.commit();
			return null;
		} finally {
			closeSession(null, psUpdate, conn, session);
		}
	}
	
}
