/*
 * Reads and writes weekly work-report rows in tc_taskreport_save, left-joined to the task-code
 * table for name, unit and standard count, and lists enabled users and role entries for a tree
 * view. The rows move through status codes set here: "0" when saved, "1" when submitted, "2" when
 * approved and "3" when sent back. Query methods and approveReportWork open their own Hibernate
 * session, use its JDBC connection and release everything through closeSession in a finally block.
 * The save, update and delete methods run on a connection the caller passes in and leave
 * committing and closing it to that caller. Failures are logged and turned into an empty or partly
 * filled list, or into a 0 result, rather than thrown.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.TaskCode;
import com.lormeria.cbod.bean.UserTreeDto;
import com.lormeria.cbod.bean.WorkReportTable;
import com.lormeria.cbod.flex.dao.inter.IWeekWorkReportDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * openSession and closeSession, used by every method here, are inherited from DbConnection.
 */
public class WeekWorkReportDaoImpl extends DbConnection implements
		IWeekWorkReportDao {
	
	/**
	 * Shared by every method; each failure is logged by its message only, with the stack trace
	 * also printed.
	 */
	private static Log log = LogFactory.getLog(WeekWorkReportDaoImpl.class);
	/**
	 * 获取用户本周未提交或被退回的工作汇报
	 */
	public List<WorkReportTable> getNoReportWork(JSONObject param) {
		// Returns one user's rows with status "0" or "3" dated inside the requested week, each
		// with its task code attached as a nested TaskCode object.
		Session session = null;
		Connection conn =null;
		PreparedStatement pre = null;
		ResultSet rs=null;
		
		// The formatter is local to the call and serves two jobs: it parses the week bounds in and
		// formats the result dates out as yyyy-MM-dd.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		
		int projectId=param.getInt("projectId");
		int userId=param.getInt("userId");
	
		//获取工作汇报的开始时间和结束时间
		Date start = new Date();
		Date end = new Date();
		//创建返回列表
		List<WorkReportTable> list = new ArrayList<WorkReportTable>();
		
		// projectId only decides whether the query runs and never reaches the SQL; a value of 0 or
		// less returns an empty list without touching the database.
		if(projectId>0){
		
			//获取开始和结束时间
			try{
				// Each bound parses to midnight at the start of its day. saveOrSubmitWeekWork
				// stores task dates parsed with the same pattern, so they are also at midnight,
				// and the inclusive end bound therefore takes in rows on the last day.
				start = sdf.parse(param.getString("weekStart"));
				end = sdf.parse(param.getString("weekEnd"));
			}catch(ParseException e1){
				log.error(e1.getMessage());
				e1.printStackTrace();
				// A malformed bound gives back the same empty list as a week with no rows, so
				// callers cannot tell the two apart.
				return list;
			}
			
			// Because of the left join, a row whose task code is missing still comes back, with a
			// null name and unit and a standard count of 0, since getInt reads SQL NULL as 0.
			String sql="select tts.id,tts.taskdate,tst.assort_name,tts.task_count,tts.expend_hours,tst.assort_unit,tts.task_description,tts.user_id,tts.savedate,tts.taskcode_id,tst.standardcount    "+
						"from tc_taskreport_save tts "+
						"left join  testcenter.tc_sys_taskCode tst on tts.taskcode_id=tst.id "+
						"where tts.user_id=?  and (?<=tts.taskdate and tts.taskdate<=?)  and (task_status ='0' or task_status ='3')" ;//查询未提交或被退回的
			try{
				session = openSession();
				conn = session.connection();
				
				try{
					pre = conn.prepareStatement(sql);
					
					pre.setInt(1, userId);
					
					pre.setTimestamp(2, new Timestamp(start.getTime()));
					pre.setTimestamp(3, new Timestamp(end.getTime()));
					
					rs = pre.executeQuery();
					while(rs.next()){
						WorkReportTable reportTable = new WorkReportTable();
						reportTable.setId(rs.getInt(1));
						reportTable.setTaskDateIn(sdf.format(rs.getDate(2)));
						
						reportTable.setTaskCount(rs.getInt(4));
						reportTable.setExpendHours(rs.getFloat(5));
						reportTable.setTaskDescription(rs.getString(7));
						reportTable.setUserId(rs.getInt(8));
						reportTable.setSaveDate(sdf.format(rs.getDate(9)));
						
						// Unlike the other queries, which copy the code name and unit into flat
						// fields, this one nests them in a TaskCode together with the code id, so
						// callers can send the object back to the update method, which reads
						// getTaskCode().getId().
						TaskCode taskCode =new TaskCode();
						taskCode.setId(rs.getInt(10));
						taskCode.setCodeName(rs.getString(3));
						taskCode.setCodeUnit(rs.getString(6));
						taskCode.setStanderdCount(rs.getInt(11));
						reportTable.setTaskCode(taskCode);
						
						list.add(reportTable);
					}
					
				}catch(SQLException e){
					log.error(e.getMessage());
					e.printStackTrace();
				}
				
			}finally{
				// Releases the result set, statement, connection and session in one call, whether
				// the query succeeded or failed.
				closeSession(rs, pre, conn, session);
			}
		}
		
		return list;
	}
	
	/**
	 * 保存或提交工作汇报（以周为单位）
	 */
	public int saveOrSubmitWeekWork(List<WorkReportTable> saveList, Connection conn, String database, String type) {
		// Inserts each entry as a new row, with taskdate taken from its yyyy-MM-dd text, savedate
		// set to now, and status "1" for type "submit" or "0" for any other value.
		String sql="insert into tc_taskreport_save(taskdate,taskcode_id,task_count,expend_hours,task_description,user_id,savedate,task_status) values(?,?,?,?,?,?,?,?)";
		PreparedStatement pre = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try{
			
			// The connection belongs to the caller. This method neither commits nor closes it, so
			// the inserted rows become permanent only when the caller commits.
			pre = conn.prepareStatement(sql);
			
			//设置每一个参数
			for(WorkReportTable repTable : saveList ){
				try{
					// A bad date is rethrown as SQLException so that it follows the same rollback
					// path as a database error. The batch is then never executed and the method
					// returns 0.
					pre.setTimestamp(1, new Timestamp(sdf.parse(repTable.getTaskDateIn()).getTime()));
				}catch (ParseException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					throw new SQLException(e.getMessage());
				}
				// Each entry must carry a TaskCode. A null one raises a NullPointerException,
				// which the SQLException handler does not catch.
				pre.setInt(2, repTable.getTaskCode().getId());
				pre.setInt(3, repTable.getTaskCount());
				pre.setFloat(4, repTable.getExpendHours());
				pre.setString(5, repTable.getTaskDescription());
				pre.setInt(6, repTable.getUserId());
				// Each row gets its own current time, taken when the row is added to the batch,
				// not when the batch runs.
				pre.setTimestamp(7, new Timestamp(new Date().getTime()));
				if("submit".equals(type))
					pre.setString(8, "1");
				else
					pre.setString(8, "0");
				
				// Rows are only queued here and nothing is written until executeBatch. An empty
				// list executes an empty batch and still returns 1.
				pre.addBatch();
				
			}
			
			pre.executeBatch();
			
			// Returns 1 without looking at the update counts the batch reports.
			return 1;
			
		}catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			// Only the statement is closed; the null arguments leave the caller's connection open.
			closeSession(null, pre, null, null);
		}
		return 0;
	}

	/**
	 * 修改工作汇报（以周为单位）
	 */
	public int updateWeekWork(List<WorkReportTable> updateList, Connection conn,String database,String type) {
		// Rewrites the code, count, hours, description and status of existing rows matched by id.
		// Task date, user and save date are left unchanged.
		String sql = "update tc_taskreport_save  set taskcode_id=?,task_count=?,expend_hours=?,task_description=?,task_status=? where id=?";
		PreparedStatement pre = null;
		
		try{
			
			pre = conn.prepareStatement(sql);
			
			// The two loops differ only in the status written: "submit" gives "1" and any other
			// type gives "0", the same rule the insert uses.
			if("submit".equals(type)){
				for(WorkReportTable repTable : updateList ){
					pre.setInt(1, repTable.getTaskCode().getId());
					pre.setInt(2, repTable.getTaskCount());
					pre.setFloat(3, repTable.getExpendHours());
					pre.setString(4, repTable.getTaskDescription());				
					pre.setString(5, "1");
					pre.setInt(6, repTable.getId());
					
					pre.addBatch();
					
				}
								
			}else{
				for(WorkReportTable repTable : updateList ){
					pre.setInt(1, repTable.getTaskCode().getId());
					pre.setInt(2, repTable.getTaskCount());
					pre.setFloat(3, repTable.getExpendHours());
					pre.setString(4, repTable.getTaskDescription());
					pre.setString(5, "0");
					pre.setInt(6, repTable.getId());
					pre.addBatch();		
				
				}
			}
			
			pre.executeBatch();
			
			return 1;
			
		}catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			closeSession(null, pre, null, null);
		}
		return 0;
	}

	/**
	 * 删除工作汇报（以周为单位）
	 */
	public int deleteWeekWork(List<WorkReportTable> updateList, Connection conn,String database) {
		// Deletes rows by id on the caller's connection. An id that matches nothing deletes zero
		// rows and still counts toward a result of 1.
		String sql="delete from tc_taskreport_save  where id=?";
		PreparedStatement pre = null;
		
		try{
			
			pre = conn.prepareStatement(sql);
			for(WorkReportTable repTable : updateList ){
					pre.setInt(1, repTable.getId());
					pre.addBatch();							
					
			}
			
			pre.executeBatch();
			
			return 1;
			
		}catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			closeSession(null, pre, null, null);
		}
		
		return 0;
	}
	
	/**
	 * 获取全部已审批人员的工作汇报（以周为单位）
	 */
	public List<WorkReportTable> getALlUserReportBeenApprove(JSONObject param) {
		// Returns rows with status "2" or "3", meaning approved or sent back, dated inside the
		// requested week. The user and approver real names come from correlated subqueries on
		// user_table.
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		
		int projectId = param.getInt("projectId");
		int userId = param.getInt("userId");
		// Chooses between the two queries: "1" gives one user's history, "2" gives every user's,
		// and any other value returns an empty list, because no statement is prepared.
		String type = param.getString("type");
		
		Date start = new Date();
		Date end = new Date();
		
		List<WorkReportTable> list = new ArrayList<WorkReportTable>();
		// When approve_user_id is null, the approver-name subquery yields null, so approveName
		// stays null for that row.
		if(projectId>0){
			//个人获取历史工作汇报的sql
			String msql = "select tts.id,tts.taskdate,tst.assort_name,tts.task_count,tts.expend_hours,tst.assort_unit,tts.task_description,tts.user_id,tts.savedate,approvedate,tst.standardcount,(select  realname  from user_table ut where ut.id=tts.user_id) user_name,(select  realname  from user_table ut where ut.id=tts.approve_user_id) approve_name,task_status,approve_description    "+
					   "from tc_taskreport_save tts "+
					   "left join  testcenter.tc_sys_taskCode tst on tts.taskcode_id=tst.id "+
					   "where  (?<=tts.taskdate and tts.taskdate<=?)  and (task_status='2' or task_status='3' ) and user_Id=?" ; 
			//在审汇总时 查询全部人员的历史汇报的sql
			String sql = "select tts.id,tts.taskdate,tst.assort_name,tts.task_count,tts.expend_hours,tst.assort_unit,tts.task_description,tts.user_id,tts.savedate,approvedate,tst.standardcount,(select  realname  from user_table ut where ut.id=tts.user_id) user_name,(select  realname  from user_table ut where ut.id=tts.approve_user_id) approve_name,task_status,approve_description    "+
						 "from tc_taskreport_save tts "+
						 "left join  testcenter.tc_sys_taskCode tst on tts.taskcode_id=tst.id "+
						 "where  (?<=tts.taskdate and tts.taskdate<=?)  and (task_status='2' or task_status='3' )" ;
			
			try{
				session = openSession();
				conn = session.connection();
				
				try{
					//获取开始和结束时间
					try{
						
						// The dates are parsed after the session is opened. The early return on a
						// parse error still passes through the outer finally, which closes the
						// session.
						start= sdf.parse(param.getString("weekStart"));
						
						end = sdf.parse(param.getString("weekEnd"));
					}catch (ParseException e) {
						log.error(e.getMessage());
						e.printStackTrace();
						return list;
					}
					
					// The personal query binds the user id as the third parameter, after both
					// dates; the all-users query binds only the two dates.
					if("1".equals(type)){
						pre = conn.prepareStatement(msql);
						pre.setTimestamp(1, new Timestamp(start.getTime()));
						pre.setTimestamp(2, new Timestamp(end.getTime()));
						pre.setInt(3, userId);
						rs = pre.executeQuery();
						while(rs.next()){
							WorkReportTable reportTable = new WorkReportTable();
							reportTable.setId(rs.getInt(1));
							reportTable.setTaskDateIn(sdf.format(rs.getDate(2)));
							reportTable.setCodeName(rs.getString(3));
							reportTable.setTaskCount(rs.getInt(4));
							reportTable.setExpendHours(rs.getFloat(5));
							reportTable.setCodeUnit(rs.getString(6));		
							reportTable.setTaskDescription(rs.getString(7));
                            reportTable.setUserId(rs.getInt(8));
                            reportTable.setSaveDate(sdf.format(rs.getDate(9)));
                            // Column 10 holds the approval date, which approveReportWork writes
                            // for both status "2" and status "3".
                            reportTable.setApproveDate(sdf.format(rs.getDate(10)));
                            reportTable.setStanderdCount(rs.getInt(11));
                            reportTable.setUserName(rs.getString(12));
                            reportTable.setApproveName(rs.getString(13));
                            reportTable.setApproveStatus(rs.getString(14));
                            reportTable.setApproveDescription(rs.getString(15));
							list.add(reportTable);
						}	
					}else if("2".equals(type)){
						pre = conn.prepareStatement(sql);
						pre.setTimestamp(1, new Timestamp(start.getTime()));
						pre.setTimestamp(2, new Timestamp(end.getTime()));
						rs = pre.executeQuery();
						while(rs.next()){
							WorkReportTable reportTable = new WorkReportTable();
							reportTable.setId(rs.getInt(1));
							reportTable.setTaskDateIn(sdf.format(rs.getDate(2)));
							reportTable.setCodeName(rs.getString(3));
							reportTable.setTaskCount(rs.getInt(4));
							reportTable.setExpendHours(rs.getFloat(5));
							reportTable.setCodeUnit(rs.getString(6));	 
							reportTable.setTaskDescription(rs.getString(7));
							reportTable.setUserId(rs.getInt(8));
                            reportTable.setSaveDate(sdf.format(rs.getDate(9)));
                            reportTable.setApproveDate(sdf.format(rs.getDate(10)));
                            reportTable.setStanderdCount(rs.getInt(11));
                            reportTable.setUserName(rs.getString(12));
                            reportTable.setApproveName(rs.getString(13));
                            reportTable.setApproveStatus(rs.getString(14));
                            reportTable.setApproveDescription(rs.getString(15));
							list.add(reportTable);
						}
					}					
				}catch(SQLException e){
					log.error(e.getMessage());
					e.printStackTrace();
				}
				
			}finally{
				closeSession(rs, pre, conn, session);
			}
			
		}
		
		return list;
	}
	
	/**
	 * 获取所有启用的人员
	 * @param param
	 * @return
	 */
	public List<UserTreeDto> getAllProjectUser(JSONObject param) {
		// Lists every enabled user as a "person" tree node. projectId only gates the query; the
		// SQL does not filter by project.
		Session session=null;
		Connection conn=null;
		PreparedStatement pre = null;
		ResultSet rs= null;
		
		int projectId = param.getInt("projectId");
		List<UserTreeDto> list = new ArrayList<UserTreeDto>();
		if(projectId>0){
			// The left join repeats a user once per matching row in project_user_list_table. A
			// user with no row there gets access level 0, because getInt reads NULL as 0.
			String sql = "select ut.id,ut.realname,pult.access_level from  user_table ut left join project_user_list_table pult on ut.id=pult.user_id  where enabled=1";
			
			try{
				session = openSession();
				conn = session.connection();
				try{
					pre = conn.prepareStatement(sql);
					
					rs = pre.executeQuery();	
					while(rs.next()){
						UserTreeDto user = new UserTreeDto();
						user.setNodeId(rs.getInt(1));
						user.setNodeName(rs.getString(2));
						user.setNodeLable("person");
						user.setAccessLevel(rs.getInt(3));				
						list.add(user);
					}
				}catch(SQLException e){
					log.error(e.getMessage());
					e.printStackTrace();
				}
				
			}finally{
				closeSession(rs, pre, conn, session);
			}
		}
		
		
		return list;
	}

	/**
	 * 获取角色列表 
	 * @param fieldname
	 * @return
	 */
	public List<UserTreeDto> queryRoleList(String fieldname) {
		//创建角色列表
		List<UserTreeDto> roleList = new ArrayList<UserTreeDto>();
		//创建查询sql
		StringBuffer sql = new StringBuffer()
			.append("select * from tx_pklistmemo pm")
			.append(" where plname=?").append(" order by tx_index");
		
		// Reads the tx_pklistmemo entries whose plname equals fieldname, in tx_index order, and
		// keeps only those with tx_index of 5 or less as "role" nodes.
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		try{
			session =openSession();
			conn = session.connection();
			pre =conn.prepareStatement(sql.toString());
			pre.setString(1, fieldname);
			rs = pre.executeQuery();
			while(rs.next()){
				// The index limit is applied in Java after fetching, so every matching row is
				// still read from the database.
				if(rs.getInt("tx_index")<=5){
					UserTreeDto role = new UserTreeDto();
					role.setNodeId(rs.getInt("tx_index"));
					role.setNodeName(rs.getString("tx_desc"));
					role.setNodeLable("role");
					roleList.add(role);
				}
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rs, pre, conn, session);
		}
		
		return roleList;
	}

	/**
	 * 获取待审核的工作汇报
	 * @param param
	 * @return
	 */
	public List<WorkReportTable> getReportWorkByUserId(JSONObject param) {
		// Returns one user's rows with status "1", meaning submitted and waiting for approval,
		// inside the requested week, together with the user's real name.
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		int projectId=param.getInt("projectId");
		int userId = param.getInt("userId");
		
		//获取工作汇报的开始时间和结束时间
		Date start = new Date();
		Date end = new Date();
		//创建返回列表
		List<WorkReportTable> list = new ArrayList<WorkReportTable>();
		if(projectId>0){
			
			try{
				start= sdf.parse(param.getString("weekStart"));
				end = sdf.parse(param.getString("weekEnd"));
			}catch (ParseException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return list;
			}
			
			//查询待审批状态的工作汇报
			String sql = "select tts.id,tts.taskdate,tst.assort_name,tts.task_count,tts.expend_hours,tst.assort_unit,tts.task_description,tts.user_id,tts.savedate,tst.standardcount,(select  realname  from user_table ut where ut.id=tts.user_id) user_name    "+ 
					 	 "from tc_taskreport_save tts "+
					 	 "left join  testcenter.tc_sys_taskCode tst on tts.taskcode_id=tst.id "+
					 	 "where  (?<=tts.taskdate and tts.taskdate<=?)  and task_status='1' and tts.user_id=? ";
			
			try{
				session = openSession();
				conn = session.connection();
				
				try{
					pre = conn.prepareStatement(sql);
					
					pre.setTimestamp(1, new Timestamp(start.getTime()));
					pre.setTimestamp(2, new Timestamp(end.getTime()));
					pre.setInt(3, userId);
					
					rs = pre.executeQuery();
					while(rs.next()){
						WorkReportTable reportTable = new WorkReportTable();
						reportTable.setId(rs.getInt(1));
						reportTable.setTaskDateIn(sdf.format(rs.getDate(2)));
						reportTable.setCodeName(rs.getString(3));
						reportTable.setTaskCount(rs.getInt(4));
						reportTable.setExpendHours(rs.getFloat(5));
						reportTable.setCodeUnit(rs.getString(6));		
						reportTable.setTaskDescription(rs.getString(7));
                        reportTable.setUserId(rs.getInt(8));
                        reportTable.setSaveDate(sdf.format(rs.getDate(9)));
                        reportTable.setStanderdCount(rs.getInt(10));
                        reportTable.setUserName(rs.getString(11));
						list.add(reportTable);
					}
					
				}catch(SQLException e){
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}finally{
				closeSession(rs, pre, conn, session);
			}
		}
		return list;
	}
	
	/**
	 * 根据用户名查询条件去查待审核的工作汇报
	 */
	public List<WorkReportTable> getReportWorkByUserName(JSONObject param, List<String> nameList) {
		// For each name fragment, finds the ids of users whose username or realname contains it,
		// then runs the pending-report query for each of those ids, appending every result to one
		// list.
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		ResultSet res = null;
		
		Date start = new Date();
		Date end = new Date();		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		
		int projectId = param.getInt("projectId");
		
		List<WorkReportTable> list =  new ArrayList<WorkReportTable>();
		
		// The fragment is wrapped in % on both sides, so "an" matches any name containing "an". A
		// % or _ inside the fragment itself also acts as a wildcard.
		String sqld="select id from user_table where username like ? or realname like ?";
		String sql="select tts.id,tts.taskdate,tst.assort_name,tts.task_count,tts.expend_hours,tst.assort_unit,tts.task_description,tts.user_id,tts.savedate,tst.standardcount,(select  realname  from user_table ut where ut.id=tts.user_id) user_name    "+
					"from tc_taskreport_save tts "+
					"left join  testcenter.tc_sys_taskCode tst on tts.taskcode_id=tst.id "+
					"where  (?<=tts.taskdate and tts.taskdate<=?)  and task_status='1' and tts.user_id=? " ;	
		
		try{
			session=openSession();
			conn = session.connection();
			
			if(projectId>0){
				
				// The week bounds are parsed once before the loops. A bad bound is caught at the
				// ParseException handler and an empty list is returned.
				start= sdf.parse(param.getString("weekStart"));
				end = sdf.parse(param.getString("weekEnd"));
					
				pre = conn.prepareStatement(sqld);			
				prep=conn.prepareStatement(sql);
				// No de-duplication is done. With fragments "an" and "ang", a user named "Wang"
				// matches both, and that user's reports are added twice.
				for(String name:nameList){
					
					pre.setString(1, "%".concat(name).concat("%"));
					pre.setString(2, "%".concat(name).concat("%"));
					rs = pre.executeQuery();
					while(rs.next()){
						int userId = 0;
						userId = rs.getInt(1);
						
						prep.setTimestamp(1, new Timestamp(start.getTime()));
						prep.setTimestamp(2, new Timestamp(end.getTime()));
						prep.setInt(3, userId);
						// Re-executing the same statement implicitly closes its previous result
						// set under JDBC rules, so only the last inner and outer result sets are
						// still open when the method finishes.
						res = prep.executeQuery();
						while(res.next()){
							WorkReportTable reportTable = new WorkReportTable();
							reportTable.setId(res.getInt(1));
							reportTable.setTaskDateIn(sdf.format(res.getDate(2)));
							reportTable.setCodeName(res.getString(3));
							reportTable.setTaskCount(res.getInt(4));
							reportTable.setExpendHours(res.getFloat(5));
							reportTable.setCodeUnit(res.getString(6));
							reportTable.setTaskDescription(res.getString(7));
							reportTable.setUserId(res.getInt(8));
							reportTable.setSaveDate(sdf.format(res.getDate(9)));
							reportTable.setStanderdCount(res.getInt(10));
							reportTable.setUserName(res.getString(11));
							list.add(reportTable);
						}
					}
				}
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			// The inner result set and statement are closed first, with null connection and
			// session, so the second call closes the connection and session only once.
			closeSession(res, prep, null, null);
			closeSession(rs, pre, conn, session);
		}		
		return list;
	}


	/**
	 * 批量审批工作汇报
	 */
	public JSONObject approveReportWork(List<WorkReportTable> updateList,JSONObject param,String type) {
		
		// userId here is the approver, written into approve_user_id. projectId again only gates
		// the work.
		int projectId = param.getInt("projectId");
		int userId = param.getInt("userId");
		
		String sql="update tc_taskreport_save  set task_status=?,approve_user_id=?,approvedate=?,approve_description=? where id=?";
		Session session = null;
		Connection conn = null;
		PreparedStatement pre =null;
		JSONObject json = new JSONObject();
		
		if(projectId>0){
			
			try{
				session=openSession();
				conn = session.connection();
				
				// This method owns its transaction. With auto-commit off, the whole batch commits
				// together, or it is rolled back after any SQL error.
				conn.setAutoCommit(false);
				pre = conn.prepareStatement(sql);
				// "agree" sets status "2" and the action to "agree". Any other type sets status
				// "3" and the action to "update".
				if("agree".equals(type)){
					for(WorkReportTable repTable : updateList){
						pre.setString(1, "2");
						pre.setInt(2, userId);
						pre.setTimestamp(3, new Timestamp(new Date().getTime()));
						pre.setString(4, repTable.getApproveDescription());
						pre.setInt(5, repTable.getId());
						
						pre.addBatch();
					}
					json.put("action", "agree");
				}
				else{
					for(WorkReportTable repTable : updateList){
						pre.setString(1, "3");
						pre.setInt(2, userId);
						pre.setTimestamp(3, new Timestamp(new Date().getTime()));
						pre.setString(4, repTable.getApproveDescription());
						pre.setInt(5, repTable.getId());
						
						pre.addBatch();
					}
					// The action is recorded before the batch runs, so a failed batch returns an
					// object that has an action but a code of 0. Callers must check the code.
					json.put("action", "update");
				}
				
				pre.executeBatch();
				conn.commit();
				
				// Code 1 means the batch was committed. It does not report how many rows matched
				// their ids.
				json.put("code", 1);
				return json;
			}catch(SQLException e){
				log.error(e.getMessage());
				try {
					conn.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
					e1.printStackTrace();
				}
				e.printStackTrace();
				
			}finally{
				// Closes the statement, connection and session this method opened. The connection
				// is still set to auto-commit off at this point.
				closeSession(null, pre, conn, session);
			}
	
		}	
		
		// Reached when projectId is 0 or less, or after a rollback.
		json.put("code", 0);
		return json;
	}

}
