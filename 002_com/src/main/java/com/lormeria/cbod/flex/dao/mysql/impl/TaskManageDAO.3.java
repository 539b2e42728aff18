package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.TcTaskLink;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.TaskBean;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

@SuppressWarnings("all")
public class TaskManageDAO extends DbConnection implements ITaskManageDAO {
	static Log log = LogFactory.getLog( TaskManageDAO.class );
	/**
	 * Returns the still-open (status 0) case reviews assigned to this reviewer in the project.
	 * Slots [0]-[5] follow the select order: case pk_id, table_name, name, review pk_id, status
	 * and description.
	 */
	public Vector<String[]> queryCaseTask(Integer projectId,Integer userId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector<String[]> caseTaskArr = new Vector<String[]>();
		String sql = "select c.pk_id,c.table_name,c.name,cr.pk_id,cr.status,c.description from allcase c inner join tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id where cr.status = 0 and c.project_id = ? and cr.reviewer = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, userId);
		rs = ps.executeQuery();
		while(rs.next()){
			// Slot [6] is never filled and stays null.
			String[] obj = new String[7];
			obj[0] = rs.getString(1);
			obj[1] = rs.getString(2);
			obj[2] = rs.getString(3);
			obj[3] = rs.getString(4);
			obj[4] = rs.getString(5);
			obj[5] = rs.getString(6);
			caseTaskArr.add(obj);
		}
		closeSession(rs,ps,conn,session);
		return caseTaskArr;
	}
	 /**
	  * Counts status-0 review rows for the reviewer across every project, because projectId is not
	  * bound into the query.
	  */
	 public Integer queryCaseTaskCount(Integer projectId,Integer userId) throws SQLException{
		 Integer count = 0;
		 Session session = openSession();
		 Connection conn  = session.connection();
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 String sql  = "select count(*) from tc_allcase_review where reviewer = ? and status = 0";
		 ps = conn.prepareStatement(sql);
		 ps.setInt(1, userId);
		 rs = ps.executeQuery();
		 if(rs.next()){
			 count = rs.getInt(1);
		 }
		 closeSession(rs,ps,conn,session);
		return  count;
	 }
	 /**
	  * 保存用例评审
	  * @param projectId
	  * @param caseIdStr
	  * @param userId
	  * @param reviewStatus
	  * @param reviewRemark
	  * @throws SQLException 
	  */
	public void saveCaseReviewInfo(Integer projectId, String caseIdStr, Integer userId,
			Integer reviewStatus, String reviewRemark) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		String sql = "update tc_allcase_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and reviewer = ? and fk_case_id = ? ";
		try {
			StringBuffer sb = new StringBuffer();
			// The review updates and the auditing_state updates commit together, or all roll back
			// on an SQLException.
			conn.setAutoCommit(false);
			// Empty tokens from stray commas are skipped. Every other token must parse as an
			// integer.
			String[] caseIdArr = caseIdStr.split(",");
			ps = conn.prepareStatement(sql);
			for(int i = 0 ; i <caseIdArr.length;i++){
				if(!"".equals(caseIdArr[i])){
					ps.setInt(1,reviewStatus);
					ps.setString(2, StringUtil.getNow1());
					ps.setString(3,reviewRemark);
					ps.setInt(4, projectId);
					ps.setInt(5, userId);
					ps.setInt(6,Integer.parseInt(caseIdArr[i]));
					// sb collects the same ids as an OR list for the follow-up select below.
					if (sb.length()>0)sb.append(" or ");
					sb.append(" fk_case_id = ").append(caseIdArr[i]);
					ps.addBatch();
					// This flushes when the index is 0, 100, 200 and so on. For 250 ids that gives
					// batches of 1, 100 and 100 rows, and the flush after the loop sends the last
					// 49.
					if(0==i%100) ps.executeBatch();
				}
			}
			ps.executeBatch();
			
			//update the cases' auditing_state: 1 while a review is still open (status 0 or 2), otherwise 2
			Map<String,String> map = new HashMap<String,String>();
			StringBuffer qs = new StringBuffer("select DISTINCT fk_case_id from ")
			.append( "tc_allcase_review where (`status` = 0 or `status` = 2) AND (" ).append( sb ).append( ")" );
			ps = conn.prepareStatement( qs.toString() );
			ResultSet rs = ps.executeQuery();
			while(rs.next())map.put( rs.getString(1), "0" );
			qs.delete(0, qs.length());
			qs.append("update ").append("allcase set auditing_state = ? where pk_id = ?");
			List<String> list2=new ArrayList<String>();
			// The remaining submitted ids have no open review left and get auditing_state 2.
			for (int i=0;i<caseIdArr.length;i++) {if(!"".equals(caseIdArr[i]) && !map.containsKey(caseIdArr[i]))list2.add( caseIdArr[i] );}
			ps = conn.prepareStatement( qs.toString() );
			for (String key : map.keySet()) {
				ps.setInt(1, 1);
				ps.setInt( 2, Integer.valueOf(key) );
				ps.addBatch();
			}
			ps.executeBatch();
			ps = conn.prepareStatement( qs.toString() );
			for (String key : list2) {
				ps.setInt(1, 2);
				ps.setInt( 2, Integer.valueOf(key) );
				ps.addBatch();
			}
			ps.executeBatch();
			qs.delete(0, qs.length());
			conn.commit();
			} catch (SQLException e) {
				log.error(e.getMessage());
				// The exception is rethrown after rollback so the caller still sees the failure.
				conn.rollback();
				throw e;
			} finally {
				closeSession( null, ps, conn, session );
			}
	}
	
	/**
	 * Same batched, single-transaction update as saveCaseReviewInfo, but for tc_scene_review, with
	 * no auditing_state step.
	 */
	public void savePlanReviewInfo(Integer projectId, String caseIdStr, Integer userId,
			Integer reviewStatus, String reviewRemark) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		String sql = "update tc_scene_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and reviewer = ? and fk_scene_id = ? ";
		try {
			conn.setAutoCommit(false);
			String[] caseIdArr = caseIdStr.split(",");
			ps = conn.prepareStatement(sql);
			for(int i = 0 ; i <caseIdArr.length;i++){
				if(!"".equals(caseIdArr[i])){
					ps.setInt(1,reviewStatus);
					ps.setString(2, StringUtil.getNow1());
					ps.setString(3,reviewRemark);
					ps.setInt(4, projectId);
					ps.setInt(5, userId);
					ps.setInt(6,Integer.parseInt(caseIdArr[i]));
					ps.addBatch();
					if(0==i%100) ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
			} catch (SQLException e) {
				log.error(e.getMessage());
				conn.rollback();
				throw e;
			} finally {
				closeSession( null, ps, conn, session );
			}
	}
	/**
	 * 
	 * 返回 向量
	 * [0]--bug.id,[1]--bug.bug_new_id,<br>[2]--bug.alias,<br>[3]--bug.summary,<br>[4]--memo_severity.tx_desc<br>,
	 * [5]--memo_resolution.tx_desc,<br>[6]--memo_status.tx_desc,<br>[7]--user_reporter.username,<br>[8]--bug.date_submitted,<br>[9]--bug.priority,<br>[10]--bug.severity,<br>
	 * [11]--bug.reproducibility,<br>[12]--bug.category,<br>[13]--bug.deadline,<br>[14]--bug.last_updated,<br>[15]--bug.fk_case_id
	 * @param projectId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public Vector<String[]> queryBugTask(Integer projectId,Integer userId) throws SQLException{
     Session session = openSession();
     Connection conn = session.connection();
	 PreparedStatement ps = null;
	 ResultSet rs = null;
	 Vector<String[]> bugTaskArr = new Vector<String[]>();
	 // Left joins keep a bug even when no description or user row matches. The matching slots then
	 // come back null.
	 String sql = "select bug.id,bug.bug_new_id,bug.alias,bug.summary,bug.reproducibility,bug.category,bug.deadline,bug.fk_case_id,bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc,memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,user_reporter.username reporter,user_handler.username handler from bug_table bug left join tx_pklistmemo memo_resolution on  memo_resolution.tx_value = bug.resolution and memo_resolution.plname = 'bug_table_resolution' left join tx_pklistmemo memo_status on  memo_status.tx_value = bug.status and memo_status.plname = 'bug_table_status' left join tx_pklistmemo memo_severity on  memo_severity.tx_value = bug.severity and memo_severity.plname = 'bug_table_severity' left join tx_pklistmemo memo_priority on  memo_priority.tx_value = bug.priority and memo_priority.plname = 'bug_table_priority' left join user_table user_reporter on  bug.reporter_id = user_reporter.id left join user_table user_handler on  bug.handler_id = user_handler.id where bug.project_id = ? and bug.handler_id = ?";
	 ps = conn.prepareStatement(sql);
	 ps.setInt(1, projectId);
	 ps.setInt(2, userId);
	 rs = ps.executeQuery();
	 while(rs.next()){
		 String[] obj = new String[16];
		 obj[0] = rs.getString("bug.id") ;
		 obj[1] = rs.getString("bug.bug_new_id");
		 obj[2] = rs.getString("bug.alias");
		 obj[3] = rs.getString("bug.summary");
		 obj[4] = rs.getString("severity_desc");
		 obj[5] = rs.getString("reso_desc");
		 obj[6] = rs.getString("status_desc");
		 obj[7] = rs.getString("reporter");
		 obj[8] = rs.getString("bug.date_submitted");
		 obj[9] = rs.getString("bug.priority");
		 obj[10] = rs.getString("bug.severity");
		 obj[11] = rs.getString("bug.reproducibility");
		 obj[12] = rs.getString("bug.category");
		 obj[13] = rs.getString("bug.deadline");
		 obj[14] = rs.getString("bug.last_updated");
		 obj[15] = rs.getString("bug.fk_case_id");
		 bugTaskArr.add(obj);
	 }
	 closeSession(rs,ps,conn,session);
	return bugTaskArr;
	}
	 /**
	  * Returns -3 if the name is taken, -1 if no item is left to link, otherwise the task id. Link
	  * types 2, 4 and 5 create requirement, case and test plan reviews.
	  */
	 public int createTask(int type,int id, int projectId, String taskName,
				int linkType, String taskCreator, String startTime, String endTime,
				int status, String taskDesc, JSONArray moduleIdList,List userIdList,int ruleId)
				throws SQLException {
			Session session=null;
			Connection con = null;
			PreparedStatement pstmt=null;
			ResultSet rset = null;
			TaskBean taskBean=new TaskBean();
			try {
				session = openSession();
				con = session.connection();
				con.setAutoCommit(false);
				// With an empty old name, any task in the project that already has this name
				// counts as a duplicate. The check runs before anything is inserted.
				int tag = this.isTaskNameExist(projectId, "", taskName, con);
				if(tag == -3) return -3;
				// Type 1 inserts a new task and takes its generated id. Type 2 reuses the given id
				// of an existing task.
				if(type==1){
					taskBean.setTaskId(0);
					taskBean.setTaskName( taskName );
					taskBean.setCreator( taskCreator );
					taskBean.setStartDate( new java.sql.Date(System.currentTimeMillis()));
					taskBean.setEndDate( new java.sql.Date(System.currentTimeMillis()));
					taskBean.setTaskState( status );
					taskBean.setRemark( taskDesc );
					taskBean.setTaskType( linkType );
					taskBean.setRuleId( ruleId );
					this.createTask( taskBean, projectId, con );
				}
				if(type==2){
					taskBean.setId( id );
				}

				List<String> list = getRequirement( moduleIdList, projectId, linkType, con );
				// Nothing is linked when every selected item already has an open review.
				if(list.size() == 0 ) return -1;
				if (moduleIdList.size()>0) {
					createTaskLink( taskBean.getId(), list, linkType, con ,projectId);
					switch ( linkType ) {
					case 2:
						createReqReview(projectId,userIdList,list,con);
						break;
					case 4:
						createCaseReview(projectId,userIdList,list,con);
						break;
					case 5:
						createTestPlanReview(projectId,userIdList,list,con);
						break;
					default:
						break;
					}
				}
				con.commit();
			} catch (SQLException e) {
				log.error( e.getMessage() );
				con.rollback();
				log.error( e.getMessage() );
				throw e;
			} finally {
				closeSession(rset, pstmt, con, session);
			}
			return taskBean.getId();
		}
	 /**
	  * 用于检测name是否重复
	  * @param projectId
	  * @param oldName
	  * @param newName
	  * @param conn
	  * @return 判断是否存在名字，如果存在则返回-3，不存在则返回0
	  * @throws SQLException
	  */
	 public int isTaskNameExist(int projectId,String oldName,String newName,Connection conn) throws SQLException{
		 int tag = 0;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 // Rows named oldName are excluded, so a rename that keeps the same name does not collide
		 // with itself.
		 String sql = "SELECT * from tc_task WHERE Project_Id = ? AND Task_Name =? AND Task_Name <> ?";
		 try {
			 ps = conn.prepareStatement(sql);
			 ps.setInt(1, projectId);
			 ps.setString(2, newName);
			 ps.setString(3, oldName);
              rs = ps.executeQuery();
              if(null != rs && rs.next()){
            	  return -3;
              }
		 }finally {
		  if(rs != null){
			  rs.close();
		  }
		  if(ps != null){
			  ps.close();
		  }
		}
		return tag;
	 }
	 /**
	  * Resolves the selected tree items to ids for the link type. It then drops ids that already
	  * have an open (status '0') review in the project. The caller owns the connection.
	  */
	 public List<String> getRequirement( JSONArray list,Integer projectId,Integer linkType,Connection conn ) throws SQLException{
			List<String> dataList = new ArrayList<String>();
			List<String> existData = new ArrayList<String>();
			
			PreparedStatement ps = null;
			ResultSet rs = null;
			StringBuffer sql = new StringBuffer();
			
			StringBuffer sb = new StringBuffer();
			// tier prefixes bound to the "tier like ?" placeholders in sb
			List<String> tiers = new ArrayList<String>();
			switch ( linkType ) {
				case 2:
					for (int i=0;i<list.size();i++) {
						JSONObject item = (JSONObject) list.get( i );
						if(sb.length()>0) sb.append(" or ");
						sb.append( " tier like ?" );
						// The prefix match takes in every row whose tier starts with this text.
						// For example, tier "0102" binds "0102%".
						tiers.add( item.getString("tier") + "%" );
					}
					sql.append("select RQID from ").append("requirement where project_id = ").append(projectId)
					.append(" and default6 = '2'");
					if(sb.length()>0)sql.append(" and (").append(sb).append(")");
					break;
				case 4:
					for (int x=0;x<list.size();x++) {
						JSONObject item = (JSONObject) list.get( x );
						// Level-1 items are taken by their own id, and other levels are expanded
						// by tier.
						if(item.getInt( "level" )==1) 
							dataList.add( item.getString("id") );
						else{
							if(sb.length()>0)sb.append(" or ");
							sb.append( " tier like ?" );
							tiers.add( item.getString("tier") + "%" );
						} 
					}
					
					sql.append("select pk_id from ").append("allcase where PROJECT_ID = ").append(projectId)
					.append(" and `LEVEL` = 1 ");
					if(sb.length()>0)sql.append(" and (").append(sb).append(")");
					break;
				case 5:
					for (int y=0;y<list.size();y++) {
						JSONObject item = (JSONObject) list.get( y );
						// Type-0 items are taken by their own id, and other types are expanded by
						// tier.
						if(item.getInt( "type" )==0) 
							dataList.add( item.getString("id") );
						else{
							if(sb.length()>0)sb.append(" or ");
							sb.append( " tier like ?" );
							tiers.add( item.getString("tier") + "%" );
						} 
					}
					
					sql.append("select pk_id from ").append("testplan where PROJECT_ID = ").append(projectId)
					.append(" and planType = 2 ");
					if(sb.length()>0)sql.append(" and (").append(sb).append(")");
					break;
				default:
					break;
			}
			try {
				if(sb.length()>0){
					ps = conn.prepareStatement( sql.toString() );
					// Placeholders and tier values are added in the same loop, so position t+1
					// binds the t-th prefix.
					for (int t = 0; t < tiers.size(); t++) {
						ps.setString( t + 1, tiers.get( t ) );
					}
					rs = ps.executeQuery();
					while(rs.next()){
						dataList.add( rs.getString( 1 ) );
					}
				}
				
				sql.delete( 0, sql.length() );
				switch ( linkType ) {
					case 2:
						sql.append( "select fk_rq_id from " ).append( "tc_req_review where status = '0' and  project_id = " ).append( projectId );
						break;
					case 4:
						sql.append( "select fk_case_id from " ).append( "tc_allcase_review where status = '0' and project_id = " ).append( projectId );
						break;
					case 5:
						sql.append( "select fk_scene_id from " ).append( "tc_scene_review where status = '0' and project_id = " ).append( projectId );
						break;
					default:
						break;
				}
				ps = conn.prepareStatement( sql.toString() );
				rs = ps.executeQuery();
				while(rs.next()){
					existData.add( rs.getString( 1 ) );
				}
				// removeAll compares strings, so ids must match the text the review tables return.
				dataList.removeAll(existData);
			} finally {
				// Connection and session are passed as null so the caller's connection stays open.
				closeSession( rs, ps, null, null );
			}
			return dataList;
		}
	 /**
	  * Inserts one tc_task row and writes the generated key back into the bean's id. If no key
	  * comes back, the id is left unchanged. Later links use getId, not getTaskId.
	  */
	 public void createTask(TaskBean tb, Integer projectId, Connection conn)
				throws SQLException {
			PreparedStatement pstmt=null;
			ResultSet rset = null;
			try {
				StringBuffer sql = new StringBuffer().append("insert into tc_task ")
						.append("(task_ID,project_id,task_name,task_creator,task_remark,Task_Start_Date,Task_End_Date,Task_State,Task_Type,ruleId)")
						.append(" values (?,?,?,?,?,?,?,?,?,?)");
				log.debug( sql.toString() );
				int i = 1;
				pstmt = conn.prepareStatement(sql.toString(),PreparedStatement.RETURN_GENERATED_KEYS);
				pstmt.setInt(i++, tb.getTaskId());
				pstmt.setInt(i++, projectId);
				pstmt.setString(i++, tb.getTaskName());
				pstmt.setString(i++, tb.getCreator());
				pstmt.setString(i++, tb.getRemark());
				pstmt.setDate(i++, tb.getStartDate());
				pstmt.setDate(i++, tb.getEndDate());
				pstmt.setInt(i++, tb.getTaskState());
				pstmt.setInt(i++, tb.getTaskType());
				pstmt.setInt(i++, tb.getRuleId());
				pstmt.executeUpdate();
				rset = pstmt.getGeneratedKeys();
				if (rset.next()) {
					tb.setId( rset.getInt( 1 ) );
					log.debug( tb.getId() );
				}
			} finally {
				closeSession(rset, pstmt, null, null );
			}
		}
	 /**
	  * Writes one tc_task_links row per id in batches of 100. Every id must parse as an integer.
	  */
	 public void createTaskLink( int taskId, List<String> moduleIdList, int linkType, Connection con, int projectId ) throws SQLException {
			PreparedStatement ps = null;
			try {
				StringBuffer sql = new StringBuffer("insert into tc_task_links (TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID) values(?,?,?)");
					ps = con.prepareStatement( sql.toString() );
					int count = 0;
					for (String moduleId : moduleIdList) {
						ps.setInt(1, taskId);
						ps.setInt(2,linkType);
						ps.setInt( 3, Integer.parseInt(moduleId) );
						ps.addBatch();
						count++;
						// The counter resets after each flush, and the final executeBatch sends
						// the rest.
						if(count % 100 == 0)
						{
							count = 0;
							ps.executeBatch();
						}
					}
					ps.executeBatch();
			} finally {
				if (ps!=null) ps.close();
			}
		}
	 /**
	  * Adds an open (status 0) review row for every pair of new item and user in userIdList. It
	  * returns without writing if the task has no link.
	  */
	 public void addItem(int taskId,List<Integer> addItem,int linkType,Connection con,int projectId,List<Integer>deleteUser,List<Integer>addUser,JSONArray originUser,List userIdList) throws SQLException{
			PreparedStatement ps=null;
			StringBuffer bu = new StringBuffer();
			try {
				TcTaskLink ttl = queryTaskLink(taskId,con,projectId);
				if(ttl == null)return;
				List<Integer> moduleIdStrArr = ttl.getLinkedInfoList();
				Map<String,Object> obj = new HashMap<String,Object>();
				// The review table comes from the link type stored on the task, not from the
				// linkType argument.
				switch ( ttl.getTcLinkType() ) {
					case 2:
						bu.append( "INSERT INTO tc_req_review ( project_id, reviewer, STATUS, fk_rq_id ) VALUES (?,?,?,?)" );
						obj = queryReqReviewUser( projectId, moduleIdStrArr,con );
						break;
					case 4:
						bu.append( "INSERT INTO tc_allcase_review ( project_id, reviewer, STATUS, fk_case_id ) VALUES (?,?,?,?)" );
						obj = queryCaseReviewUser( projectId, moduleIdStrArr,con );
						break;//用例评审
					case 5:
						bu.append( "INSERT INTO tc_scene_review ( project_id, reviewer, STATUS, fk_scene_id ) VALUES (?,?,?,?)" );
						obj = queryTestPlanReviewUser( projectId, moduleIdStrArr,con );//测试计划
						break;
					default:
						break;
				}
				ps = con.prepareStatement(bu.toString());
				Map userInfo = (Map)obj.get( "userInfo" );
				JSONArray userarr = queryUserInfoNew(projectId,userInfo,con);
				userarr  = originUser;
				// For 2 new items and 3 users, this writes 6 rows in one batch.
				for(int i =0;i<addItem.size();i++){
					for(int j = 0;j<userIdList.size();j++){
						ps.setInt(1, projectId);
						ps.setInt(2, Integer.parseInt(userIdList.get( j ).toString()));
						ps.setInt(3, 0);
						ps.setInt(4, addItem.get(i));
						ps.addBatch();
					}
				}
				ps.executeBatch();
			}finally{
				if(ps!=null) ps.close();
			}
	 }
	 /**
	  * Adds open review rows for each new user on each linked item, skipping items listed in
	  * addItem. For users [7], items 10 and 11, and addItem [11], it writes one row, (7, 10).
	  */
	 public void addUser(int taskId,List<Integer> addUser,int linkType,Connection con,int projectId, List moduleIdList, List<Integer> addItem) throws SQLException{
			PreparedStatement ps = null;
			StringBuffer bu = new StringBuffer();
			try {
				TcTaskLink ttl = queryTaskLink(taskId,con,projectId);
				if(ttl == null)return;
				ttl.getLinkedInfoList();
				switch ( ttl.getTcLinkType() ) {
					case 2:
						bu.append( "INSERT INTO tc_req_review ( project_id, reviewer, STATUS, fk_rq_id ) VALUES (?,?,?,?)" );
						break;
					case 4:
						bu.append( "INSERT INTO tc_allcase_review ( project_id, reviewer, STATUS, fk_case_id ) VALUES (?,?,?,?)" );
						break;//用例评审
					case 5:
						bu.append( "INSERT INTO tc_scene_review ( project_id, reviewer, STATUS, fk_scene_id ) VALUES (?,?,?,?)" );
						//测试计划
						break;
					default:
						break;
				}
				ps = con.prepareStatement(bu.toString());
				for(int i =0;i<addUser.size();i++){
				    for(int j = 0;j<moduleIdList.size();j++){
				    	int tag = 0;
				    	int id = Integer.parseInt( ((JSONObject)moduleIdList.get( j )).getString("id") );
				    	// Items in addItem are skipped here so a pair is not written twice when
				    	// addItem's user list also holds this user.
				    	for(int a =0;a<addItem.size();a++){
					    		if(id == addItem.get( a )){
					    		  tag	=1;
					    		  break;
					    		}
				    	}
				    	if(tag == 0){
				    		ps.setInt(1, projectId);
					    	ps.setInt(2, addUser.get(i));
					    	ps.setInt(3, 0);
					    	ps.setInt(4, id);
					    	ps.addBatch();
				    	}
				    }
				}
				ps.executeBatch();
			}finally{
				if(ps!=null) ps.close();
			}
		}
}
