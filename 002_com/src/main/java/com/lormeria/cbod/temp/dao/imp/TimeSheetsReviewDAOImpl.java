/*
 * Reads timesheet records and project users for the timesheet review screens, and deletes
 * unsubmitted timesheet batches. Methods that reach the database, other than the helpers that take
 * a Connection, open and close their own session from HibernateSessionFactory. They mix one HQL
 * query with plain JDBC over the session's connection. The two history readers build one row per
 * batch. For each row they then call getTimeSheetStatus, getTimeSheetStatus1 or
 * getTimeSheetTaskName on the same open connection, so those helpers must run before the reader's
 * finally block closes it. Deleting a batch removes history rows first and pending rows second
 * inside one manual JDBC transaction.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.sysuser.SysUser;
import com.lormeria.cbod.bean.OrderByDto;
import com.lormeria.cbod.temp.bean.FilterReturnObjectDto;
import com.lormeria.cbod.temp.bean.FilterUsersDto;
import com.lormeria.cbod.temp.bean.TimesheetsHistoryDto;
import com.lormeria.cbod.temp.dao.inter.TimeSheetsReviewDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class TimeSheetsReviewDAOImpl implements TimeSheetsReviewDAO {

	private static Log log = LogFactory.getLog(TimeSheetsReviewDAOImpl.class);

	/**
	 * Accepts a comma-separated list of identifiers, each optionally followed by asc or desc in
	 * any case. Identifiers are letters, digits, underscores and dots, and must not start with a
	 * digit. For example "pts.report_time desc, batchid" matches, while "id;x" fails on the
	 * semicolon. It is needed because the order text is concatenated into SQL rather than bound.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"^\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*\\s*$");

	/**
	 * Null and any non-matching text return false, and the caller then leaves out the order
	 * clause.
	 */
	private static boolean isValidOrderBy(String orderBy) {
		return orderBy != null && ORDER_BY_PATTERN.matcher(orderBy).matches();
	}

	/**
	 * The user of the running call, loaded through getUser: null after a HibernateException.
	 */
	public SysUser getSysUser() {
		return getUser(FlexUser.userId());
	}

	/**
	 * Lists the current user's PmTimesheets entities whose approval status is "0" and whose type
	 * is "SINGLE", binding each value as a named HQL parameter.
	 */
	public List getTimeSheets(final String status) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			session.beginTransaction();
			Map params = new HashMap();
			params.put("approvalStatus", "0");
			params.put("timesheetsType", "SINGLE");
			List orderby = new ArrayList();
			OrderByDto orderByDto = new OrderByDto();
			orderByDto.setColumnName("pts.reportDateTime");
			orderByDto.setOrderby("ASC");
			orderby.add(orderByDto);
			params.put("order", orderby);
			Query query = session.createQuery(" from PmTimesheets pts where "
					+ "pts.approvalStatus=:approvalStatus and pts.timesheetsType=:timesheetsType and pts.reportUser =:reportUser ");
			query.setString("approvalStatus", params.get("approvalStatus").toString());
			query.setString("timesheetsType", params.get("timesheetsType").toString());
			// If getSysUser returns null, getId throws a NullPointerException. The finally block
			// still commits and closes the session before that exception propagates.
			query.setString("reportUser", this.getSysUser().getId());
			return query.list();
		} finally {
			// 提交事务
			session.getTransaction().commit();
			session.close();
		}
	}

	/**
	 * @param projectId Porject 的id
	 */
	public List getMyTimesheetsHistory(String projectId) {
		// The date-only pattern drops the time of day from both the report and approval times.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		List timesheets = new ArrayList();
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		// Yields one row per batchId for the given project and reporting user, with user names
		// resolved by subselects on sys_user. Columns are read by position (1 to 7, and 9), so the
		// select list must stay in step with those getString indexes.
		String sql = "select pts.id,(select user_name from sys_user where id=pts.report_user) "
				+ " reportUser,(select user_name from sys_user where id=pts.approval_user)  approvalUser,report_time,approval_time,pts.batchId,"
				+ "approval_status,pt.name,pt.id  "
				+ " from pm_timesheets_history pts inner join pm_task pt on pts.task_id=pt.id where pt.project_id=? "
				+ " and pts.report_user=?  group by  batchId";
		// Sums normal_duration over every history row of a batch, across all of its tasks.
		String sql2 = "select  sum(normal_duration)allDura from pm_timesheets_history  where batchId=?  group by  batchId";
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;

		PreparedStatement pre1 = null;
		ResultSet rs1 = null;
		TimesheetsHistoryDto timesheetsHistoryDto = null;
		List<TimesheetsHistoryDto> list = new ArrayList<TimesheetsHistoryDto>();
		try {
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, projectId);
			// The reporting user is bound from FlexUser.userId(), so only the caller's own batches
			// are listed.
			pre.setString(2, FlexUser.userId());
			rs = pre.executeQuery();
			// 查询该批次的总工时
			pre1 = conn.prepareStatement(sql2);
			// pre1 is prepared once before the loop and only rebound with each batch id.
			while (rs.next()) {
				timesheetsHistoryDto = new TimesheetsHistoryDto();
				timesheetsHistoryDto.setTimeSheetsId(rs.getString(1));
				timesheetsHistoryDto.setReprotUser(rs.getString(2));
				timesheetsHistoryDto.setApproveUserName(rs.getString(3));
				// A null report time makes format throw. The catch below then turns the whole call
				// into a null result.
				timesheetsHistoryDto.setReportTime(df.format(rs.getTimestamp(4)));
				if (rs.getTimestamp(5) != null) {
					timesheetsHistoryDto.setApproveTime(df.format(rs.getTimestamp(5)));
				} else {
					timesheetsHistoryDto.setApproveTime("");
				}
				timesheetsHistoryDto.setBatchId(rs.getString(6));

				// 判断2级用户的审批状态
				if (getTimeSheetStatus(conn, timesheetsHistoryDto.getBatchId())) {
					timesheetsHistoryDto.setStatus("2");
				} else {
					timesheetsHistoryDto.setStatus(rs.getString(7));
				}
				// 查总和
				pre1.setString(1, timesheetsHistoryDto.getBatchId());
				rs1 = pre1.executeQuery();
				// sql2 groups by batchId, so this loop sees at most one row. A batch with no rows
				// leaves the duration unset.
				while (rs1.next()) {
					timesheetsHistoryDto.setNormalDuration(rs1.getBigDecimal(1));
				}

				String taskName = getTimeSheetTaskName(conn, timesheetsHistoryDto.getBatchId());
				timesheetsHistoryDto.setTaskName(taskName);

				timesheetsHistoryDto.setTaskId(rs.getString(9));

				list.add(timesheetsHistoryDto);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// Any exception, an SQLException included, discards the partial list and returns null.
			return null;
		} finally {
			// The connection taken from the session is closed first, then the session itself.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * 判读是否是2级审批
	 * 
	 * @param conn
	 * @param batchId
	 * @return
	 */
	public boolean getTimeSheetStatus(Connection conn, String batchId) {
		// 查询时间批次 对应的
		String sql = "SELECT approval_status from pm_timesheets_history where batchId=? and approval_status='2' GROUP BY batchId";
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			// GROUP BY collapses every matching row of the batch into at most one, so any row
			// yields true. An SQLException is logged and also gives false, the same answer as no
			// match. The connection belongs to the caller and is left open.
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, batchId);
			rset = stmt.executeQuery();
			if (rset.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 判读是否是审批通过
	 * 
	 * @param conn
	 * @param batchId
	 * @return 
	 */
	public boolean getTimeSheetStatus1(Connection conn, String batchId) {
		// 查询时间批次 对应的
		String sql = "SELECT approval_status from pm_timesheets_history where batchId=? and approval_status='1' GROUP BY batchId";
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			// Same check as getTimeSheetStatus, but for status '1'. An SQLException is logged and
			// reads as false.
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, batchId);
			rset = stmt.executeQuery();
			if (rset.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	

	/**
	 * 根据时间批次查询任务名称（逗号分隔）
	 * 
	 * @param conn
	 * @param batchId
	 * @return
	 */
	public String getTimeSheetTaskName(Connection conn, String batchId) {
		// GROUP BY pt.name returns each distinct task name once. For example, rows for tasks A, B,
		// A give "A,B", in the order the database returns them.
		String sql = "SELECT pt.`name` from pm_timesheets_history pts inner join pm_task pt on pts.task_id=pt.id where batchId=? GROUP BY pt.name";
		PreparedStatement stmt = null;
		ResultSet rset = null;

		String str = "";

		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, batchId);
			rset = stmt.executeQuery();
			while (rset.next()) {

				str = str + rset.getString("name") + ",";
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		// Trims the trailing comma. A batch with no rows, or an error before the first row, gives
		// "". An error part way through keeps the names read so far.
		if (str.length() > 0) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * session.get returns null when no SysUser has this id. The finally block commits and closes
	 * whether or not the lookup threw.
	 */
	public SysUser getUser(String id) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		SysUser sysUser = null;
		try {
			session.beginTransaction();
			// On failure, null is returned.
			sysUser = (SysUser) session.get(SysUser.class, id);
		} catch (HibernateException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			session.getTransaction().commit();
			session.close();
		}
		return sysUser;
	}

	/**
	 * Lists the distinct users holding a role in the project. The left join leaves user_name null
	 * when no sys_user row exists, and rows with a null user_id are skipped. The obj argument is
	 * not read.
	 */
	public List getUserListForFilter(Object obj, String projectId) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();

		String sql = "select distinct(sur.user_id),su.user_name from sys_user_role "
				+ "sur left join sys_user su on sur.user_id=su.id where sur.project_id=?;";
		List list = new ArrayList();
		Connection conn = null;
		try {
			conn = session.connection();
			PreparedStatement pre;
			try {
				pre = conn.prepareStatement(sql);
				pre.setString(1, projectId);
				ResultSet rs = pre.executeQuery();
				while (rs.next()) {
					if (rs.getString(1) != null) {
						FilterUsersDto filterUsersDto = new FilterUsersDto();
						filterUsersDto.setUserId(rs.getString(1));
						filterUsersDto.setUserName(rs.getString(2));
						list.add(filterUsersDto);
					}
				}
			} catch (SQLException e) {
				// An SQLException keeps the rows read so far and still returns the list. Only a
				// HibernateException from session.connection() returns null.
				log.error(e.getMessage());
				e.printStackTrace();
			}
		} catch (HibernateException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * Runs the same query with the same null and error handling as getUserListForFilter, so both
	 * return the same users for a project.
	 */
	public List getUserListForReport(Object obj, String projectId) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();

		String sql = "select distinct(sur.user_id),su.user_name from sys_user_role "
				+ "sur left join sys_user su on sur.user_id=su.id where sur.project_id=?;";
		List list = new ArrayList();
		Connection conn = null;
		try {
			conn = session.connection();
			PreparedStatement pre;
			try {
				pre = conn.prepareStatement(sql);
				pre.setString(1, projectId);
				ResultSet rs = pre.executeQuery();
				while (rs.next()) {
					if (rs.getString(1) != null) {
						FilterUsersDto filterUsersDto = new FilterUsersDto();
						filterUsersDto.setUserId(rs.getString(1));
						filterUsersDto.setUserName(rs.getString(2));
						list.add(filterUsersDto);
					}
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		} catch (HibernateException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	public List<TimesheetsHistoryDto> getTimesheetsHistory(FilterReturnObjectDto filterReturnObjectDto, String projectId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// CONVERT(approval_status, signed) > 0 keeps only rows whose status is numerically above
		// 0, which leaves out unsubmitted rows. projectId always binds to the first placeholder.
		String sql = "select pts.id,approval_time,batchid,(select user_name from sys_user where id=pts.approval_user)  approvalUser "
				+ ","
				+ "report_date_time,report_time,(select user_name from sys_user where id=pts.report_user)  reportUser,approval_remarks,approval_status from pm_timesheets_history pts "
				+ "    inner join pm_task pt on pts.task_id=pt.id  where 1=1  and  CONVERT(approval_status,signed ) >0  and pt.project_id=? ";
		// 过滤条件的参数值，按顺序绑定在 projectId 之后
		List<String> filterParams = new ArrayList<String>();
		if (filterReturnObjectDto != null) {
			// Each non-empty filter appends one placeholder and pushes its value in the same
			// order. The value at filterParams index i therefore binds to parameter i+2.
			if (filterReturnObjectDto.getApproveUserId() != null && !filterReturnObjectDto.getApproveUserId().equals("")) {
				sql += " and pts.approval_user=?";
				filterParams.add(filterReturnObjectDto.getApproveUserId());
			}
			if (filterReturnObjectDto.getReportUserId() != null && !filterReturnObjectDto.getReportUserId().equals("")) {
				sql += " and pts.report_user=?";
				filterParams.add(filterReturnObjectDto.getReportUserId());
			}
			if (filterReturnObjectDto.getApproveStartTime() != null && !filterReturnObjectDto.getApproveStartTime().equals("")) {
				sql += " and pts.approval_time>=?";
				// Start dates are padded to " 00:00:00" and end dates to " 23:59:59", so a date
				// range covers whole days.
				filterParams.add(filterReturnObjectDto.getApproveStartTime() + " 00:00:00");
			}
			if (filterReturnObjectDto.getApproveEndTime() != null && !filterReturnObjectDto.getApproveEndTime().equals("")) {
				sql += " and pts.approval_time<=?";
				filterParams.add(filterReturnObjectDto.getApproveEndTime() + " 23:59:59");
			}
			if (filterReturnObjectDto.getReportStartTime() != null && !filterReturnObjectDto.getReportStartTime().equals("")) {
				sql += " and pts.report_time>=?";
				filterParams.add(filterReturnObjectDto.getReportStartTime() + " 00:00:00");
			}
			if (filterReturnObjectDto.getReportEndTime() != null && !filterReturnObjectDto.getReportEndTime().equals("")) {
				sql += " and pts.report_time<=?";
				filterParams.add(filterReturnObjectDto.getReportEndTime() + " 23:59:59");
			}

			if (filterReturnObjectDto.getOrderColumen() != null && !filterReturnObjectDto.getOrderColumen().equals("")) {
				// The order column is concatenated, not bound. Text that fails isValidOrderBy is
				// dropped without notice, and the query is then only grouped.
				if (isValidOrderBy(filterReturnObjectDto.getOrderColumen())) {
					sql += "  group by pts.batchid order by " + filterReturnObjectDto.getOrderColumen();
				} else {
					sql += "  group by pts.batchid";
				}
			} else {
				sql += "  group by pts.batchid";
			}
		} else {
			sql += " group by pts.batchid";
		}
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = null;
		List<TimesheetsHistoryDto> list = new ArrayList<TimesheetsHistoryDto>();
		// The project name comes from pm_eps by the same projectId. The last row read wins, and it
		// stays "" when no row matches.
		String epsSql = "select name from pm_eps where id=?";
		String projectName = "";

		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(epsSql);
			prest.setString(1, projectId);
			ResultSet rs = prest.executeQuery();
			while (rs.next()) {
				projectName = rs.getString(1);
			}
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			for (int i = 0; i < filterParams.size(); i++) {
				prest.setString(i + 2, filterParams.get(i));
			}
			rs = prest.executeQuery();
			TimesheetsHistoryDto timesheetsHistoryDto = null;
			while (rs.next()) {
				timesheetsHistoryDto = new TimesheetsHistoryDto();
				timesheetsHistoryDto.setTimeSheetsId(rs.getString("id"));
				// A null approval_time, report_date_time or report_time makes format throw a
				// NullPointerException. Only SQLException is caught, so that exception leaves the
				// method after finally closes the connection.
				timesheetsHistoryDto.setApproveTime(df.format(rs.getTimestamp("approval_time")));
				timesheetsHistoryDto.setBatchId(rs.getString("batchid"));
				timesheetsHistoryDto.setApproveUserName(rs.getString("approvalUser"));
				timesheetsHistoryDto.setProjectName(projectName);
				timesheetsHistoryDto.setReportDateTime(df.format(rs.getTimestamp("report_date_time")));
				timesheetsHistoryDto.setReportTime(df.format(rs.getTimestamp("report_time")));
				timesheetsHistoryDto.setReprotUser(rs.getString("reportUser"));
				timesheetsHistoryDto.setApprovalRemarks(rs.getString("approval_remarks"));

				// 判断改批次中是否有2层审批的用户
				if (getTimeSheetStatus(conn, timesheetsHistoryDto.getBatchId())){
				    if(getTimeSheetStatus1(conn, timesheetsHistoryDto.getBatchId())){
				        timesheetsHistoryDto.setStatus("3");
				    }else{
				        timesheetsHistoryDto.setStatus("2");
				    }
					
				}else {
					timesheetsHistoryDto.setStatus(rs.getString("approval_status"));
				}

				list.add(timesheetsHistoryDto);
			}

		} catch (SQLException e) {
			// An SQLException returns the rows collected before the failure, possibly none.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * 删除填报中，未提交的工时（根据批次号）
	 * 
	 * @param batchid
	 * @return
	 */
	public Boolean deleteTimesheetsByBatchId(String batchid) {
		// Only rows with approval_status '0' are removed from both tables. The method returns true
		// even when no rows matched.
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = null;
		String sql = "DELETE FROM pm_timesheets WHERE batchid=? AND approval_status='0'";
		Boolean updateStatus = false;
		try {
			conn = session.connection();
			// With auto-commit off, the history delete and the pending delete commit together at
			// conn.commit.
			conn.setAutoCommit(false);
			// 先删除历史工时
			if (this.deleteTimeSheetHistory(conn, batchid)) {
				PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				prest.setString(1, batchid);

				prest.executeUpdate();

				updateStatus = true;
				conn.commit();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			updateStatus = false;
			if (conn != null) {
				try {
					// An SQLException from the second delete or the commit rolls back the history
					// delete as well.
					conn.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
					e1.printStackTrace();
				}
			}
		} finally {
			if (conn != null) {
				try {
					// Auto-commit is switched back on before the connection is closed, since the
					// connection was taken from the session.
					conn.setAutoCommit(true);
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
				try {
					conn.close();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
			if (session != null) {
				session.close();
			}
		}
		return updateStatus;
	}

	/**
	 * 删除历史工时
	 * 
	 * @return
	 */
	private boolean deleteTimeSheetHistory(Connection conn, String batchid) {
		// Runs inside the caller's transaction and never commits. It returns true whether or not
		// any row matched.
		String sql = "DELETE FROM pm_timesheets_history WHERE batchid=? AND approval_status='0'";
		try {
			PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, batchid);
			prest.executeUpdate();

			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
}
