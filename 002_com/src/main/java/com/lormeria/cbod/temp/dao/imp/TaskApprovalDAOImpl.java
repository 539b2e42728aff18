/*
 * Reads pending timesheet batches and records their approval with plain JDBC against
 * pm_timesheets, pm_timesheets_history and pm_task, borrowing the connection of a Hibernate
 * session. The batch reads open their own session, run one query and hand result set, statement,
 * connection and session to the inherited closeSession in finally. Approval starts in
 * updateApprovalStatusOfTimesheets, which marks the history rows first. Then, for each submitted
 * item, it either updates the task through updateTaskStatus or restores current rows from history,
 * and commits once at the end. The helpers it calls take its connection, never commit, and roll it
 * back themselves on failure. getDateCountofTimesheets, getFirstDateByBatchid and
 * getLastDateByBatchid return values of the kind the approval method takes as count, firstDate and
 * lastDate.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.temp.bean.NoTaskReportDto;
import com.lormeria.cbod.temp.bean.NoTaskUserTreeDto;
import com.lormeria.cbod.temp.bean.PendingTimesheetsDto;
import com.lormeria.cbod.temp.bean.ReportTimesheetsDto;
import com.lormeria.cbod.temp.bean.SubmitTimesheetsDto;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;
import com.lormeria.cbod.temp.dao.inter.TaskApprovalDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TaskApprovalDAOImpl extends DbConnection implements TaskApprovalDAO{
	

	/**
	 * Shared by every method; failures are logged by message only, and the stack trace is printed
	 * separately.
	 */
	private static Log log=LogFactory.getLog(TaskApprovalDAOImpl.class);
	/**
	 * Lists one entry per batch that still has pending ('0') rows for tasks of the given project,
	 * newest report_time first. Grouping by batchid alone relies on the database accepting
	 * non-aggregated columns, so report_user and report_time come from one row of each batch.
	 */
	@Override
	public List<PendingTimesheetsDto> getPendingTimesheets(String projectId) {
		Session session = HibernateSessionFactory.getSessionFactory()
		.openSession();
		Connection conn = null;
		String sql="select ps.batchid batchid,ps.report_user report_user,ps.report_time report_time, (select user_name from sys_user where id=ps.report_user)reporterName from pm_timesheets ps left join pm_task pt on ps.task_id=pt.id where approval_status='0' and pt.project_id=? group by batchid order by report_time desc";
		ResultSet rs=null;
		PreparedStatement ps=null;
		List<PendingTimesheetsDto> list=new ArrayList<PendingTimesheetsDto>();
		try {
			conn=session.connection();
			// Auto-commit is switched off and then committed straight after executeQuery, which
			// ends the read transaction; rows are still read afterwards from the open result set.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql,java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			conn.commit();
			while(rs!=null&&rs.next()){
				PendingTimesheetsDto ptd=new PendingTimesheetsDto();
				ptd.setBatchId(rs.getString("batchid"));
				ptd.setReportTime(rs.getDate("report_time"));
				ptd.setReportUserId(rs.getString("report_user"));
				ptd.setReportUserName(rs.getString("reporterName"));
				list.add(ptd);				
			}
		} catch (SQLException ex) {
			// A SQL failure returns null rather than an empty list, so callers must tell "error"
			// (null) apart from "no pending batch" (empty).
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return null;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return list;
	}
	
	//返回该批次中单个任务的最大记录条数
	public int getDateCountofTimesheets(String batchid) {
		Session session = HibernateSessionFactory.getSessionFactory()
		.openSession();
		Connection conn = null;
		String sql="select count(task_id) record from pm_timesheets_history where batchid=? group by task_id";
		ResultSet rs=null;
		PreparedStatement ps=null;
		int count=0;
		int resultCount=0;
		try {
			conn=session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql,java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, batchid);
			rs = ps.executeQuery();
			conn.commit();
			// Keeps the largest per-task row count. Example: task A has 3 history rows in the
			// batch and task B has 5, so the query yields 3 and 5 and the loop ends with 5; a
			// batch with no rows gives 0.
			while(rs!=null&&rs.next()){
				resultCount=rs.getInt("record");
				if(resultCount>count){
					count=resultCount;
				}					
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		
			// Unlike the sibling readers, a failure is rethrown instead of returned, so it cannot
			// be mistaken for a real count of 0.
			throw new IllegalStateException(ex);
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return count;
	}
	//返回该批次中最大的填报日期
	public Date getLastDateByBatchid(String batchid) {
		Session session = HibernateSessionFactory.getSessionFactory()
		.openSession();
		Connection conn = null;
		String sql="select max(report_date_time) lastdate from pm_timesheets_history where batchid=?";
		ResultSet rs=null;
		PreparedStatement ps=null;
		Date lastDate=null;
		try {
			conn=session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql,java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, batchid);
			rs = ps.executeQuery();
			conn.commit();
			// max() over no matching rows still yields one row holding NULL, so an unknown batch
			// returns null, the same as the error path; getDate drops the time of day.
			while(rs!=null&&rs.next()){
				lastDate=rs.getDate("lastdate");				
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return lastDate;
	}
	/**
	 * Mirror of getLastDateByBatchid using min(report_date_time); the variable named lastDate
	 * actually holds the earliest date, and null means either no history rows or a SQL failure.
	 */
	public Date getFirstDateByBatchid(String batchid) {
		Session session = HibernateSessionFactory.getSessionFactory()
		.openSession();
		Connection conn = null;
		String sql="select min(report_date_time) lastdate from pm_timesheets_history where batchid=?";
		ResultSet rs=null;
		PreparedStatement ps=null;
		Date lastDate=null;
		try {
			conn=session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql,java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, batchid);
			rs = ps.executeQuery();
			conn.commit();
			while(rs!=null&&rs.next()){
				lastDate=rs.getDate("lastdate");				
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return lastDate;
	}
	/**
	 * approvalStatus must not be null, because equals is called on it. "0" keeps only pending
	 * rows, "1" keeps every row that is not pending, and any other value adds no status filter.
	 */
	@Override
	public List<ReportTimesheetsDto> listReportTimesheetsByBatchid(
			String batchid,String approvalStatus) {
		Session session = HibernateSessionFactory.getSessionFactory()
		.openSession();
		Connection conn = null;
		// The alias taksName is the label read below, so the two must change together. The task
		// name comes from a correlated subquery and is null when the task row is absent.
		String sql="select task_id,(select name from pm_task where id=pts.task_id) taksName,normal_duration,task_complete_percent,report_date_time,approval_status,description from pm_timesheets_history pts left join pm_task pt on pts.task_id=pt.id where batchid=?";
		if(approvalStatus.equals("0")){
			sql+=" and approval_status='0'";
		}else if(approvalStatus.equals("1")){
			sql+=" and approval_status !='0' ";
		}
		// The ORDER BY is appended after the optional status filter so that it stays at the end of
		// the statement.
		sql+=" order by sequence";
		ResultSet rs=null;
		List<ReportTimesheetsDto> resultList=new ArrayList<ReportTimesheetsDto>();
		PreparedStatement ps=null;
		try {
			conn=session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql,java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, batchid);
			rs = ps.executeQuery();
			conn.commit();
			while(rs!=null&&rs.next()){
				ReportTimesheetsDto rtd=new ReportTimesheetsDto();
				rtd.setTaskId(rs.getString("task_id"));
				rtd.setTaskName(rs.getString("taksName"));
				rtd.setTaskCompletePercent(rs.getInt("task_complete_percent"));
				rtd.setReportDateTime(rs.getDate("report_date_time"));
				rtd.setNormalDuration(rs.getBigDecimal("normal_duration"));
				rtd.setApprovalStatus(rs.getString("approval_status"));
				rtd.setDescription(rs.getString("description"));
				resultList.add(rtd);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return resultList;
		
	}
	
	
	/**
	 * Applies the approver's decision to each submitted task entry of one batch. lastDate,
	 * firstDate and count describe the batch's reporting range, reportUserId is the person who
	 * filed the timesheets, and the approver id comes from FlexUser.userId(). Returns true only
	 * after the commit; any failure returns false with the work rolled back.
	 */
	@Override
	public Boolean updateApprovalStatusOfTimesheets(List<SubmitTimesheetsDto> submitList,Date lastDate,int count,Date firstDate, String reportUserId) {
		
		Session session = HibernateSessionFactory.getSessionFactory()	.openSession();
		Connection conn 			= null;
		// sql rewrites every current row of one task in a batch; sql2 rewrites a single current
		// row by id with values copied from history and forces approval_status to '1'.
		String sql="update pm_timesheets set approval_status=?,approval_time=?,task_complete_date=?,task_complete_status=?,description=?,approval_user=? where batchid=? and task_id=?";
		String sql2="UPDATE pm_timesheets set normal_duration=?,approval_status='1',approval_time=?,description=?,approval_user=?  where id=?";
		PreparedStatement prest = null;
		PreparedStatement prest1 = null;
		try {
			
			conn 			= session.connection();
			conn.setAutoCommit(false);
			List<TimeSheetsDto> myTimesheetsHistoryList = new ArrayList<TimeSheetsDto>();
			List<TimeSheetsDto> myTimesheetsList = new ArrayList<TimeSheetsDto>();
			String approvalUserId=FlexUser.userId();
			// Both statements are prepared up front and only batched inside the loop, so
			// pm_timesheets is not changed until executeBatch runs after every updateTaskStatus
			// call has finished.
			prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest1 = conn.prepareStatement(sql2,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			
			// All statements below share this connection with auto-commit off, so the history
			// update, task updates and timesheet updates commit together at the single commit
			// further down. If the history update fails, it has already rolled back and returned
			// false, and this method returns false without reaching that commit.
			if(updateApprovalStatusOfTimesheetsHistory(conn, submitList, lastDate, approvalUserId)){
				for (int i=0;i<submitList.size();i++) {
					SubmitTimesheetsDto std = submitList.get(i);
					//审核通过时先更新任务状态
					if(std.getApprovalStatus().equals("1")){
						// updateTaskStatus has already attempted a rollback when it returns false;
						// this rollback repeats it, and returning here skips both queued batches.
						if(updateTaskStatus(conn, std.getTaskid(), reportUserId, lastDate, count, std.getTaskCompletePercent(), firstDate)){
							prest.setString(1, std.getApprovalStatus());
							prest.setString(2, StringUtil.getFormatDate(new Date()));
							// Reaching 100 percent stamps the completion date with the batch's
							// lastDate and status '1'; anything lower clears the date and sets
							// '0'. Example: 100 gives (lastDate, "1") and 80 gives (null, "0").
							if(std.getTaskCompletePercent()>=100){
								prest.setString(3, StringUtil.getFormatDate(lastDate));
								prest.setString(4, "1");
							}else{
								prest.setString(3, null);
								prest.setString(4, "0");
							}
							prest.setString(5, std.getDescription());
							prest.setString(6, approvalUserId);
							prest.setString(7, std.getBatchid());
							prest.setString(8, std.getTaskid());
							prest.addBatch();
						}else{
							conn.rollback();
							return false;
						}
					}else{
						// For any status other than '1', both the latest approved submission in
						// history and the latest submission in the current table are read for this
						// task, limited to the firstDate..lastDate window.
						myTimesheetsHistoryList = getCurrentTimeSheets(conn, lastDate, firstDate, reportUserId, std.getTaskid());
						myTimesheetsList = getCurrentTimeSheet(conn, lastDate, firstDate, reportUserId, std.getTaskid());
						// Restoring happens only when both lists are non-empty. A null list (SQL
						// error in the lookup) or an empty one falls through to the plain status
						// update in the else branch.
						if(myTimesheetsHistoryList != null && myTimesheetsList !=null 
								&& myTimesheetsList.size() > 0 && myTimesheetsHistoryList.size() >0){
							//用历史表中同一日期的已通过记录恢复当前记录
							for (int j = 0; j < myTimesheetsList.size(); j++) {
								TimeSheetsDto tstd = myTimesheetsList.get(j);
								for (int k = 0; k < myTimesheetsHistoryList.size(); k++) {
									TimeSheetsDto htstd = myTimesheetsHistoryList.get(k);
									// Rows are paired by exact equality of their report dates. A
									// current row with no history row for the same day is not
									// rewritten, and a day with several history rows queues one
									// update per history row.
									if(tstd.getReportDateTime().compareTo(htstd.getReportDateTime()) == 0){
										prest1.setBigDecimal(1, htstd.getNormalDuration());
										prest1.setString(2, StringUtil.getFormatDate(htstd.getApprovalDate()));
										prest1.setString(3, htstd.getDescription());
										prest1.setString(4, htstd.getApproval_user());
										prest1.setString(5, tstd.getId());
										prest1.addBatch();
									}
									
								}
							}
							
						}else{
							prest.setString(1, std.getApprovalStatus());
							prest.setString(2, StringUtil.getFormatDate(new Date()));
							if(std.getTaskCompletePercent()>=100){
								prest.setString(3, StringUtil.getFormatDate(lastDate));
								prest.setString(4, "1");
							}else{
								prest.setString(3, null);
								prest.setString(4, "0");
							}
							prest.setString(5, std.getDescription());
							prest.setString(6, approvalUserId);
							prest.setString(7, std.getBatchid());
							prest.setString(8, std.getTaskid());	
							prest.addBatch();
						}
						
					}
					
					
				}
				// The status updates run before the restorations, and the restorations are
				// executed even when nothing was queued for them.
				prest.executeBatch();
				//未通过项的批量恢复处理
				prest1.executeBatch();
			}else{
				return false;
			}
			// The single commit for the history update, task updates and both batches.
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		}finally{
			// The first call releases only prest; the second releases prest1 together with the
			// connection and session, so the connection outlives both statements.
			closeSession(null, prest, null, null);
			closeSession(null, prest1, conn, session);
		}
		return true;
	}
	//获取历史表中该任务最近一次已通过的工作日志
	private List<TimeSheetsDto> getCurrentTimeSheets(Connection conn,Date lastDay,Date firstDay, String reportUserId,String taskId) {
		// The subquery finds the newest report_time among approved history rows for this reporter,
		// project, task and window. The outer query returns every row carrying exactly that
		// report_time, which is one whole submission ordered by report date. The project comes
		// from FlexUser.projectId(), not from a parameter.
		String sql = "SELECT pts.task_id,report_date_time,normal_duration,pts.approval_time,pts.task_complete_date,pts.task_complete_status,pts.approval_user,pts.description FROM pm_timesheets_history pts inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and report_date_time<=? and approval_status='1'  and pts.report_time=(SELECT MAX(pts.report_time) FROM pm_timesheets_history pts inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and report_date_time<=? and approval_status='1' and pt.id=?) and pt.id=? ORDER BY report_date_time";
		ResultSet rs=null;
		List<TimeSheetsDto> Mylist=new ArrayList<TimeSheetsDto>();
		PreparedStatement prest = null;
		try {
			prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, reportUserId);
			prest.setString(2, FlexUser.projectId());
			SimpleDateFormat dg=new SimpleDateFormat("yyyy-MM-dd");
			String time=dg.format(firstDay);    
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				// firstDay is cut to midnight by formatting it as yyyy-MM-dd and parsing it back;
				// the second format/parse round trip keeps that value. Example: a firstDay at
				// 15:30 becomes 00:00 of the same day, so that whole day falls inside the window,
				// while lastDay is used as given.
				date = sdf.parse(sdf.format(dg.parse(time)));
				prest.setString(3, StringUtil.getFormatDate(date));
				prest.setString(4, StringUtil.getFormatDate(lastDay));
				prest.setString(5, reportUserId);
				prest.setString(6, FlexUser.projectId());
				prest.setString(7, StringUtil.getFormatDate(date));
				prest.setString(8, StringUtil.getFormatDate(lastDay));	
				prest.setString(9, taskId);	
				prest.setString(10, taskId);	
				rs = prest.executeQuery();
				while(rs!=null && rs.next()){
					TimeSheetsDto dto = new TimeSheetsDto();
					dto.setTaskId(rs.getString("task_id"));
					dto.setReportDateTime(rs.getDate("report_date_time"));
					// The string form keeps only the yyyy-MM-dd prefix of the column text; a value
					// that does not start with that pattern ends the loop through ParseException.
					dto.setReportTimeString(dg.format(dg.parse(rs.getString("report_date_time"))));
					dto.setNormalDuration(rs.getBigDecimal("normal_duration"));
					dto.setApproval_user(rs.getString("approval_user"));
					dto.setApprovalDate(rs.getDate("approval_time"));
					dto.setTask_complete_date(rs.getDate("task_complete_date"));
					dto.setTask_complete_status(rs.getString("task_complete_status"));
					dto.setDescription(rs.getString("description"));
					Mylist.add(dto);
				}
			} catch (ParseException e) {
				// A parse failure is only logged, and the rows collected so far are still
				// returned; a SQL failure returns null instead.
				log.error(e.getMessage());
				e.printStackTrace();
			}
			return Mylist;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}finally{
			// Only the result set and statement are released, because the connection belongs to
			// the caller's transaction.
			closeSession(rs, prest, null, null);
		}
	}
	
	//获取当前表中该任务最近一次提交的工作日志
	private List<TimeSheetsDto> getCurrentTimeSheet(Connection conn,Date lastDay,Date firstDay, String reportUserId,String taskId) {
		// Uses the same window and newest-report_time rule as getCurrentTimeSheets, but on
		// pm_timesheets and without an approval filter. It also reads id so the caller can target
		// each row in the restoring update.
		String sql = "SELECT pts.id,pts.task_id,report_date_time,normal_duration FROM pm_timesheets pts inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and report_date_time<=?  and pts.report_time=(SELECT MAX(pts.report_time) FROM pm_timesheets pts inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and report_date_time<=? and pt.id=?) and pt.id=? ORDER BY report_date_time";
		ResultSet rs=null;
		List<TimeSheetsDto> Mylist=new ArrayList<TimeSheetsDto>();
		PreparedStatement prest = null;
		try {
			prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, reportUserId);
			prest.setString(2, FlexUser.projectId());
			SimpleDateFormat dg=new SimpleDateFormat("yyyy-MM-dd");
			String time=dg.format(firstDay);    
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = sdf.parse(sdf.format(dg.parse(time)));
				prest.setString(3, StringUtil.getFormatDate(date));
				prest.setString(4, StringUtil.getFormatDate(lastDay));
				prest.setString(5, reportUserId);
				prest.setString(6, FlexUser.projectId());
				prest.setString(7, StringUtil.getFormatDate(date));
				prest.setString(8, StringUtil.getFormatDate(lastDay));
				prest.setString(9, taskId);
				prest.setString(10, taskId);
				rs = prest.executeQuery();
				while(rs!=null && rs.next()){
					TimeSheetsDto dto = new TimeSheetsDto();
					dto.setId(rs.getString("id"));
					dto.setTaskId(rs.getString("task_id"));
					dto.setReportDateTime(rs.getDate("report_date_time"));
					dto.setReportTimeString(dg.format(dg.parse(rs.getString("report_date_time"))));
					dto.setNormalDuration(rs.getBigDecimal("normal_duration"));
					Mylist.add(dto);
				}
			} catch (ParseException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			return Mylist;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}finally{
			closeSession(rs, prest, null, null);
		}
	}
	/**
	 * 更新历史表中各提交项的审批状态
	 * @param conn
	 * @param submitList
	 * @param lastDate
	 * @param approvalUserId 审批人Id
	 * @return
	 */
	public Boolean updateApprovalStatusOfTimesheetsHistory(Connection conn,List<SubmitTimesheetsDto> submitList,Date lastDate,String approvalUserId) {
		
		
		// Follows the same completion-date and status rules as the current-table update in
		// updateApprovalStatusOfTimesheets, with one batched row per submitted item keyed on
		// batchid and task_id. Nothing is committed here; on failure the caller's connection is
		// rolled back and false is returned.
		String sql="update pm_timesheets_history set approval_status=?,approval_time=?,task_complete_date=?,task_complete_status=?,description=?,approval_user=? where batchid=? and task_id=?";
		
		PreparedStatement prest = null;
		try {
			// Auto-commit is switched off again so the batch stays in the caller's transaction
			// even if the caller left auto-commit on.
			conn.setAutoCommit(false);
			prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i=0;i<submitList.size();i++) {
				SubmitTimesheetsDto std = submitList.get(i);
				prest.setString(1, std.getApprovalStatus());
				prest.setString(2, StringUtil.getFormatDate(new Date()));
				if(std.getTaskCompletePercent()>=100){
					prest.setString(3, StringUtil.getFormatDate(lastDate));
					prest.setString(4, "1");
				}else{
					prest.setString(3, null);
					prest.setString(4, "0");
				}
				prest.setString(5, std.getDescription());				
				prest.setString(6, approvalUserId);
				prest.setString(7, std.getBatchid());
				prest.setString(8, std.getTaskid());	
				prest.addBatch();
			}
			prest.executeBatch();
			return true;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		}finally{
			closeSession(null, prest, null, null);
		}
		
	}
	
	/*
	 * 审核通过后更新任务的开始状态和实际开始日期；
	 * 报告人为任务主负责人时同时更新完成状态、实际完成日期和完成率
	 * */
	public Boolean updateTaskStatus(Connection conn,
			String taskid, String reportUserId, Date lastDate,int count,Integer completePercent, Date firstDate) {
		// Reads the task's dates, checks whether the reporter is the task's main resource, works
		// out an actual start date, and then runs one update on the caller's connection without
		// committing. An unknown task id leaves both dates null.
		String sql0 = "SELECT expect_start_date,actual_start_date FROM pm_task WHERE id=?";
		String sql1 = "SELECT ptr.id  FROM  pm_task_resources ptr left join pm_resource pr  on ptr.resource_id=pr.id where   ptr.main_resource='1' and  pr.user_id=? and ptr.task_id=?";
		String sql2 = "update pm_task set start_status='1',actual_start_date=? where id=?";
		String sql3 = "update pm_task set start_status='1',complete_status=?,actual_complete_date=?,actual_start_date=?,process_percent_complete_num=? where id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		Date expectStartDate = null;
		Date actualStartDate = null;
		boolean needChange = false;
		try {
			
			prest = conn.prepareStatement(sql0,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskid);
			rs = prest.executeQuery();
			while(rs.next()){
				expectStartDate = rs.getDate(1);
				actualStartDate = rs.getDate(2);
				
			}
			closeSession(rs, prest, null, null);
			prest = conn.prepareStatement(sql1,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, reportUserId);
			prest.setString(2, taskid);
			rs = prest.executeQuery();
			while(rs.next()){
				// needChange becomes true when the reporter holds a main_resource='1' assignment
				// on this task; that decides between the start-only update and the full completion
				// update.
				if(rs.getString(1) != null){
					needChange = true;
				}	
				
			}
			closeSession(rs, prest, null, null);
			//获取任务相应的最小开始时间
			String startDate = getMinTaskDate(conn,taskid, firstDate);
			Date finalDate = null;
			Date actualStart = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// "1" means no approved log with positive duration was found, so the start is counted
			// back from lastDate by count-1 days. Example: lastDate on the 10th with count 3 sets
			// the day to 10-3+1 = 8. Calendar is lenient by default, so lastDate on the 2nd with
			// count 5 rolls back into the previous month. "0" (lookup error) keeps the current
			// time, and any other value is a yyyy-MM-dd date string to parse.
			if(startDate.equals("1")){
				Calendar c = Calendar.getInstance();
				c.setTime(lastDate);
				c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-count+1);
				
				actualStart = c.getTime();
			}else if(!startDate.equals("0")){
				actualStart = sdf.parse(startDate);
			}
			// An actual_start_date already stored that is earlier than or equal to the computed
			// one wins, so the recorded start can only move earlier.
			if(actualStartDate != null && actualStartDate.compareTo(actualStart) <= 0){
				actualStart = actualStartDate;
			}
			if(!needChange){
				//更新到该wp的实际开始日期
				prest = conn.prepareStatement(sql2,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				prest.setString(1, StringUtil.getFormatDate(actualStart));
				prest.setString(2, taskid);
			}else{
				//更新到该wp的实际完成时，完成率，实际开始日期
				prest = conn.prepareStatement(sql3,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// At 100 percent or more, the completion date is the latest approved 100-percent
				// log with positive duration, falling back to actualStart. Inside
				// updateApprovalStatusOfTimesheets the current-table updates are still queued at
				// this point, so this query sees approval states from before this batch.
				if(completePercent >= 100){
					finalDate = getMaxTaskDate(conn,taskid);
					prest.setString(1, "1");
					if(finalDate != null){
						prest.setString(2, StringUtil.getFormatDate(finalDate));
					}else{
						prest.setString(2, StringUtil.getFormatDate(actualStart));
					}
				}else{
					prest.setString(1, "0");
					prest.setString(2, null);
				}
				
				prest.setString(3, StringUtil.getFormatDate(actualStart));
				// process_percent_complete_num takes the submitted percentage as is, so reporting
				// less than 100 also resets complete_status to '0' and clears the completion date.
				prest.setInt(4, completePercent);
				prest.setString(5, taskid);
				
			}
			prest.executeUpdate();
			return true;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		} catch (ParseException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			}catch(SQLException ex){
				log.error(ex.getMessage());
				e.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally{
			closeSession(rs, prest, null, null);
		}
	}
	/*
	 * 查询该任务已批准的最小日志日期；无记录返回"1"，出错返回"0"
	 * */
	public String getMinTaskDate(Connection conn, String taskId,Date firstDate){
		Date startdaDate = null;
		Date date = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT min(report_date_time) minDate from pm_timesheets where task_id=? and normal_duration>0 and approval_status='1' ";
		// getMinDate only acts as a switch here. When a pending positive-duration log exists
		// before firstDate, the approved minimum is searched from firstDate onward; otherwise it
		// is searched across the whole task.
		date  = getMinDate(conn, taskId, firstDate);
		if(date != null){
			sql = "SELECT min(report_date_time) minDate from pm_timesheets where task_id=? and normal_duration>0 and approval_status='1'  and report_date_time>=?";
		}
		
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, taskId);
			if(date != null){
				//存在更早的待审批日志时只查firstDate之后的记录
				stmt.setString(2, StringUtil.getFormatDate(firstDate));
			}
			rset = stmt.executeQuery();
			while(rset.next()){
				startdaDate = rset.getDate("minDate");
			}
			if(startdaDate != null){
				// java.sql.Date.toString yields yyyy-MM-dd, the pattern updateTaskStatus uses to
				// parse this string back.
				return startdaDate.toString();
			}
			return "1";
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, stmt, null, null);
		}
		return "0";
	}
	
	//查询该任务已批准且完成率达到100的最大日志日期
	public Date getMaxTaskDate(Connection conn, String taskId){
		// Returns null when no approved 100-percent log exists; on a SQL error it returns whatever
		// was read before the failure, normally null.
		Date startdaDate = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT max(report_date_time) maxDate from pm_timesheets where task_id=? and normal_duration>0 and  approval_status='1'  and task_complete_percent>=100";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, taskId);
			rset = stmt.executeQuery();
			while(rset.next()){
				startdaDate = rset.getDate("maxDate");
			}
			return startdaDate;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, stmt, null, null);
		}
		return startdaDate;
	}
	
	public Date getMinDate(Connection conn, String taskId, Date firstDate){
		// Finds the earliest pending ('0') log with positive duration dated strictly before
		// firstDate; null means none.
		Date startdaDate = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT min(report_date_time) minDate from pm_timesheets where task_id=? and normal_duration>0 and approval_status='0' and report_date_time<?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, taskId);
			stmt.setString(2, StringUtil.getFormatDate(firstDate));
			rset = stmt.executeQuery();
			while(rset.next()){
				startdaDate = rset.getDate("minDate");
			}
			return startdaDate;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, stmt, null, null);
		}
		return startdaDate;
	}
	/*
	 * 查询该任务最早的日志日期；无记录返回"1"，出错返回"0"
	 * */
	public String getStartDateByTaskid(Connection conn,String taskid) {
		// The minimum is read as a Timestamp, so the returned string includes a time part, unlike
		// getMinTaskDate's plain date.
		String sql="select min(report_date_time) starttime FROM pm_timesheets where task_id=?";
		ResultSet rs=null;
		Date startTime=null;
		try {
			PreparedStatement ps = conn.prepareStatement(sql,java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, taskid);
			rs = ps.executeQuery();
			// This commit runs on the caller's connection, so it also commits any work the caller
			// has pending there.
			conn.commit();
			while(rs!=null&&rs.next()){
				startTime=rs.getTimestamp("starttime");						
			}
			if(startTime==null){
				return "1";  //没有日志记录
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return "0";
		}
		return startTime.toString();
	}
	@Override
	public Boolean updateTaskById(List<SubmitTimesheetsDto> submitList) {
		// The session comes from the inherited openSession rather than from
		// HibernateSessionFactory, and is released through closeSession in finally.
		Session session = openSession();
		Connection conn   = null;
		String sql="update pm_task set actual_duration=?,percent_complete_num=?,actual_start_date=?,actual_complete_date=? where id=?";
		
		try {
			
			conn 			= session.connection();
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);				
			prest.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		}finally{
			closeSession(null, null, conn, session);
		}
		return true;
	}
	@Override
	public Boolean updateTaskStatus(String taskid, Date lastDate, int count,
			Integer completePercent) {
		return null;
	}
	
	
	
	//获取项目中所有用户status=1的无任务日志
	@Override
	public List<NoTaskReportDto> projectUserReport(Connection conn,
			String projectId) { 
		
		// The project id is bound twice: once for the timesheet's project and once to keep only
		// reporters holding a role in that project. Reporter and approver names come from
		// correlated subqueries and are null for unknown ids.
		String sql	   	= "select id,normal_duration,start_date,end_date,contents,status," +
				"report_user,(select user_name from sys_user where id=report_user) reportUserName, " +
				"approval_user,(select user_name from sys_user where id=approval_user) approvalUserName," +
				"report_date_time,approval_time,approval_objection,report_summary from pm_notask_timesheet " +
				"where status=1 and project_id=? and  report_user in(select distinct(user_id) from sys_user_role where project_id=?)";
		
		ResultSet rs  	= null;
		PreparedStatement prest = null;
		
		List<NoTaskReportDto> list=new ArrayList<NoTaskReportDto>();
		try {
			prest 			= conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			prest.setString(2, projectId);
			rs 			= prest.executeQuery();
			while(rs.next()){
				NoTaskReportDto noTaskDto=new NoTaskReportDto();
				// Columns are read by position in select order, so reordering the select list
				// changes which value lands in each field; position 6 (status) is skipped.
				noTaskDto.setId(rs.getString(1));
				noTaskDto.setNormalDuration(rs.getBigDecimal(2));
				noTaskDto.setStartDate(rs.getDate(3));
				noTaskDto.setEndDate(rs.getDate(4));
				noTaskDto.setContens(rs.getString(5));
				//审批状态固定设为2，不读取表中的status列
				noTaskDto.setApprovalStatus(2);
				
				noTaskDto.setReportUserId(rs.getString(7));
				noTaskDto.setReport_user(rs.getString(8));
				noTaskDto.setApprovalUserId(rs.getString(9));
				noTaskDto.setApproval_user(rs.getString(10));
				noTaskDto.setReportDateTime(rs.getDate(11));
				noTaskDto.setApprovalDate(rs.getDate(12));
				noTaskDto.setApprovalObjection(rs.getString(13));
				noTaskDto.setRepSummary(rs.getString(14));
				noTaskDto.setProjectId(projectId);
				list.add(noTaskDto);
			}
			
		} catch (SQLException ex) {
			// A SQL failure is only logged, and the rows read so far are returned, so the result
			// is never null.
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		return list;
	
	}

	/**
	 * Returns users holding any role in the project as tree nodes of type "person", with the user
	 * id as node id and user_name as its label. The IN subquery yields each user at most once; on
	 * a SQL error the nodes read so far are returned.
	 */
	@Override
	public List<NoTaskUserTreeDto> queryAllUserInProject(Connection conn,
			String projectId) {  
		String sql 		= "select id,user_name  from sys_user where id in(select distinct(user_id) from sys_user_role where project_id=?)";
		ResultSet rs 	= null;
		PreparedStatement prest = null;
		List<NoTaskUserTreeDto> list = new ArrayList<NoTaskUserTreeDto>();
		try {
			prest 			= conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs 			= prest.executeQuery();
			while(rs.next()){
				NoTaskUserTreeDto treeNode = new NoTaskUserTreeDto();
				treeNode.setId(rs.getString(1));
				treeNode.setNodeName(rs.getString(2));
				treeNode.setNodeType("person");
				list.add(treeNode);
			}
			
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		return list;
	
	}
}
