/*
 * Reads and writes task-report data through two paths: Hibernate sessions opened per call from
 * HibernateSessionFactory and closed in finally, and raw JDBC on a Connection that is either
 * passed in or taken from session.connection(). Timesheet writes go to pm_timesheets and are
 * mirrored into pm_timesheets_history. The instance field updateflag is set by the writer methods
 * and read later by insertTimeSheetHistory to choose between inserting and updating history rows.
 * Most queries take the user id, and sometimes the project id, from FlexUser rather than from
 * parameters. Failures are logged and returned as false, null, -1 or a partial list instead of
 * being thrown.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.sysuser.SysUser;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskReportBatch;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;
import com.lormeria.cbod.temp.dao.inter.TaskReportDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Calls that set updateflag and then write history depend on that field keeping its value between
 * the two steps, so such calls must not interleave on one instance.
 */
public class TaskReportDaoImpl implements TaskReportDao {

	private static Log log = LogFactory.getLog(TaskReportDaoImpl.class);
	/*0为插入；1为更新*/
	public int updateflag;

	/**
	 * Saves the batch entity in its own session and transaction, returning true after commit and
	 * false after rollback on a HibernateException; the finally block closes the session on every
	 * path.
	 */
	public Boolean insertTaskReportBatch(PmTaskReportBatch pmTashReportBatch) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			session.beginTransaction();
			session.save(pmTashReportBatch);
			session.getTransaction().commit();
			return true;
		} catch (HibernateException e) {
			log.error(e.getMessage());
			session.getTransaction().rollback();
			e.printStackTrace();
			return false;
		} finally {
			session.close();
		}

	}

	/**
	 * 根据不同的条件查询任务列表
	 * 
	 * @param conn
	 * @param projectId
	 * @param sysUser
	 * @param completeStatus
	 * @param startStatus
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public List<TaskDto> selectTaskByStatus(Connection conn, String projectId, SysUser sysUser,
			String completeStatus, String startStatus, Date beginDate, Date endDate) {
		// The start status picks one of three SQL texts, and each has its own placeholder count:
		// 4, 4 and 8. The query text and the parameter binding below must stay paired branch by
		// branch.
		List<TaskDto> list = new ArrayList<TaskDto>();
		PreparedStatement pre = null;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ResultSet rs = null;
		String sql = "";
		// 存放选择的时间段的状态
		boolean flag = false;
		// The timesheet check runs only when startStatus is not "0"; flag then becomes true when
		// no history row with approval_status '1' exists for this project and user, or when that
		// lookup fails.
		if (!"0".equals(startStatus)) {
			flag = selectTimeSheetByTime(conn, beginDate, endDate, projectId);
		}
		try {
			// Left-join query whose start status matches either the given startStatus or 1, so
			// passing "0" selects tasks whose start_status is 0 or 1, further filtered by the
			// given completeStatus.
			if ("0".equals(startStatus)) {
				sql = "select pt.id,pt.name,"
						+ "complete_status,start_status,ptr.main_resource,expect_start_date,expect_complete_date,percent_complete_num"
						+ " from pm_resource pr left join pm_task_resources "
						+ "ptr on pr.id=ptr.resource_id  left join pm_task pt on ptr.task_id=pt.id "
						+ "where 1=1 and  pt.task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status=? and ( pt.start_status =? or  pt.start_status =1 )";
			} else if (flag) {
				// Inner joins keep only tasks that have history rows with approval_status '2', and
				// only rows at the single latest report_time among those for this project and
				// user. The subquery repeats the same joins, which adds placeholders 3 and 4.
				sql = "select DISTINCT pt.id,pt.name,"
						+ "complete_status,start_status,ptr.main_resource,expect_start_date,expect_complete_date,pt.percent_complete_num"
						+ " from pm_resource pr INNER  join pm_task_resources "
						+ "ptr on pr.id=ptr.resource_id  INNER join pm_task pt on ptr.task_id=pt.id "
						+ "INNER JOIN pm_timesheets_history ptime on ptime.task_id=pt.id "
						+ "where  pt.task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status='0' and ptime.approval_status='2' "
						+ "and ptime.report_time=(SELECT MAX(report_time) from pm_resource pr INNER  join pm_task_resources ptr on pr.id=ptr.resource_id  INNER join "
						+ "pm_task pt on ptr.task_id=pt.id INNER JOIN pm_timesheets_history ptime on ptime.task_id=pt.id where pt.task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status='0' and ptime.approval_status='2')";
			} else {
				// Same as the previous query plus one more condition: the latest '2' report_time
				// must be at or after the latest '1' report_time. For example, latest '2' at 10:00
				// and latest '1' at 09:00 keeps the rows, but a '1' at 11:00 drops them all.
				sql = "select DISTINCT pt.id,pt.name,"
						+ "complete_status,start_status,ptr.main_resource,expect_start_date,expect_complete_date,pt.percent_complete_num"
						+ " from pm_resource pr INNER  join pm_task_resources "
						+ "ptr on pr.id=ptr.resource_id  INNER join pm_task pt on ptr.task_id=pt.id "
						+ "INNER JOIN pm_timesheets_history ptime on ptime.task_id=pt.id "
						+ "where  pt.task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status='0' and ptime.approval_status='2' "
						+ "and ptime.report_time=(SELECT MAX(report_time) from pm_resource pr INNER  join pm_task_resources ptr on pr.id=ptr.resource_id  INNER join "
						+ "pm_task pt on ptr.task_id=pt.id INNER JOIN pm_timesheets_history ptime on ptime.task_id=pt.id where pt.task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status='0' and ptime.approval_status='2')"
						+ " and ((SELECT MAX(report_time) from pm_resource pr INNER  join pm_task_resources ptr on pr.id=ptr.resource_id  INNER join "
						+ "pm_task pt on ptr.task_id=pt.id INNER JOIN pm_timesheets_history ptime on ptime.task_id=pt.id where pt.task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status='0' and ptime.approval_status='2')"
						+ ">=(SELECT MAX(report_time) from pm_resource pr INNER  join pm_task_resources ptr on pr.id=ptr.resource_id  INNER join pm_task pt on ptr.task_id=pt.id "
						+ "INNER JOIN pm_timesheets_history ptime on ptime.task_id=pt.id where pt.task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status='0' and ptime.approval_status='1'))";
			}
			// Date bounds are appended as text after every placeholder, so they do not shift
			// parameter positions. They use the yyyy-MM-dd HH:mm:ss pattern of sdf.
			if (beginDate != null) {
				sql = sql + " and pt.expect_start_date >='" + sdf.format(beginDate) + "'";
			}
			if (endDate != null) {
				sql = sql + " and pt.expect_complete_date<='" + sdf.format(endDate) + "'";
			}
			// The ORDER BY must come after every optional WHERE condition, so it is appended last.
			sql = sql + " order by sequence";
			pre = conn.prepareStatement(sql);
			// Binding mirrors the branch chosen above: the "0" query takes project, user,
			// completeStatus and startStatus. The other two repeat the project/user pair once per
			// subquery, twice or four times.
			if ("0".equals(startStatus)) {
				pre.setString(1, projectId);
				pre.setString(2, FlexUser.userId());
				pre.setString(3, completeStatus);
				pre.setString(4, startStatus);
			} else if (flag) {
				pre.setString(1, projectId);
				pre.setString(2, FlexUser.userId());
				pre.setString(3, projectId);
				pre.setString(4, FlexUser.userId());
			} else {
				pre.setString(1, projectId);
				pre.setString(2, FlexUser.userId());
				pre.setString(3, projectId);
				pre.setString(4, FlexUser.userId());

				pre.setString(5, projectId);
				pre.setString(6, FlexUser.userId());
				pre.setString(7, projectId);
				pre.setString(8, FlexUser.userId());
			}

			rs = pre.executeQuery();
			while (rs.next()) {
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// On SQLException the caller gets null rather than an empty list, so callers must
			// check for both.
			return null;
		} finally {
			// Only the statement and result set are closed here; the connection belongs to the
			// caller.
			try {
				if (rs != null)
					rs.close();
				if (pre != null)
					pre.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return list;
	}

	public boolean selectTimeSheetByTime(Connection conn, Date beginDate, Date endDate,
			String projectId) {
		// MAX always yields one row, holding null when nothing matches, so the null check on
		// report_time decides the result; the no-row branch is only a fallback.
		String sql = "SELECT MAX(report_time) as report_time from pm_resource pr INNER join "
				+ "pm_task_resources ptr on pr.id=ptr.resource_id INNER join pm_task pt on ptr.task_id=pt.id "
				+ "INNER JOIN pm_timesheets_history ptime on ptime.task_id=pt.id where task_type='4' and pt.project_id =? and pr.user_id =? and pt.complete_status='0' and ptime.approval_status='1'";
		PreparedStatement pre = null;
		ResultSet rset = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if (beginDate != null) {
				sql = sql + " and pt.expect_start_date >='" + sdf.format(beginDate) + "'";
			}
			if (endDate != null) {
				sql = sql + " and pt.expect_complete_date<='" + sdf.format(endDate) + "'";
			}
			sql = sql + " order by sequence";
			pre = conn.prepareStatement(sql);
			pre.setString(1, projectId);
			// The user id comes from FlexUser, not from a parameter, so the answer is always for
			// that user.
			pre.setString(2, FlexUser.userId());
			rset = pre.executeQuery();
			// 没有审批状态为1的记录时返回true
			if (rset.next()) {
				if (rset.getDate("report_time") == null) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// A SQL failure also returns true, which sends selectTaskByStatus into its flag query.
			return true;
		} finally {
			try {
				if (rset != null)
					rset.close();
				if (pre != null)
					pre.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * 根据taskId更改任务状态
	 * 
	 * @param taskId
	 * @return
	 */
	public Boolean updateTaskStatus(String taskId) {
		// HQL bulk update that sets both start_status and complete_status to '1' for the given id.
		// The affected-row count is ignored, so an unknown id still returns true.
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			session.beginTransaction();
			String hql = "update PmTaskDto pt set pt.start_status='1', pt.complete_status='1' where pt.id=:taskId";
			Query query = session.createQuery(hql);
			query.setString("taskId", taskId);
			query.executeUpdate();
			session.getTransaction().commit();
			return true;
		} catch (HibernateException e) {
			log.error(e.getMessage());
			session.getTransaction().rollback();
			e.printStackTrace();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * Loads the SysUser whose id is FlexUser.userId(); session.get yields null when no such row
	 * exists. The commit in finally runs after the return value has been loaded.
	 */
	public SysUser getCheckUser() {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			session.beginTransaction();
			return (SysUser) session.get(SysUser.class, FlexUser.userId());
		} catch (HibernateException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			session.getTransaction().commit();
			session.close();
		}

	}

	/**
	 * The new PmTaskDto is replaced by the result of session.get, so a missing id returns null,
	 * not an empty object. The read-only transaction is rolled back in finally if still active.
	 */
	public PmTaskDto getPmTaskById(String taskId) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			session.beginTransaction();
			PmTaskDto pmTask = new PmTaskDto();
			pmTask = (PmTaskDto) session.get(PmTaskDto.class, taskId);
			return pmTask;
		} catch (HibernateException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			if (session.getTransaction().isActive())
				session.getTransaction().rollback();
			session.close();
		}

	}

	/**
	 * Filters PmWbs by its pmEps id and tenant. list stays null if any exception occurs, so
	 * callers get null rather than an empty list, and the entities come back after the session is
	 * closed.
	 */
	public List queryWBSForProjectId(String projectId, String tenantId) {
		List list = null;
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			String hql = "from PmWbs pw where pw.pmEps.id=:projectId and pw.tenantId=:tenantId ";
			Query query = session.createQuery(hql);
			query.setString("projectId", projectId);
			query.setString("tenantId", tenantId);
			list = query.list();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * 根据userid,查询项目观察员列表
	 */

	public List queryObsUsersForUserId(String userId, String tenantId) {
		// Same pattern as queryWBSForProjectId, filtering PmObsUsers by sysUser id and tenant; it
		// returns null on any exception.
		List list = null;
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			String hql = "from PmObsUsers pou where pou.sysUser.id=:userId and pou.tenantId=:tenantId ";
			Query query = session.createQuery(hql);
			query.setString("userId", userId);
			query.setString("tenantId", tenantId);
			list = query.list();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * 根据userId,查询资源列表
	 */
	public List queryResourceForUserId(String userId, String tenantId) {
		// Same pattern, filtering PmResource by sysUser id and tenant; it returns null on any
		// exception.
		List list = null;
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			String hql = "from PmResource pr where pr.sysUser.id=:userId and pr.tenantId=:tenantId ";
			Query query = session.createQuery(hql);
			query.setString("userId", userId);
			query.setString("tenantId", tenantId);
			list = query.list();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * 根据id,查询资源
	 */
	public PmResource getPmResourceById(String id) {
		// The preset empty PmResource is returned only when the query throws. A missing id makes
		// uniqueResult return null, which replaces it.
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		PmResource pmResource = new PmResource();
		try {
			String hql = "from PmResource pr where pr.id = :id ";
			Query query = session.createQuery(hql);
			query.setString("id", id);
			pmResource = (PmResource) query.uniqueResult();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return pmResource;
	}

	/**
	 * 把list中的所有数据插入或更新到数据库
	 * 
	 * @param conn
	 * @param inserttimeSheetsDtoList
	 * @param updatetimeSheetsDtoList
	 * @param deleteSheetsDtoList
	 */
	public Boolean insertTimeSheets(Connection conn, List<TimeSheetsDto> inserttimeSheetsDtoList,
			List<TimeSheetsDto> updatetimeSheetsDtoList, List<TimeSheetsDto> deleteSheetsDtoList) {
		// Works on one list only: a non-empty insert list wins, and the update and delete lists
		// are then ignored. The delete and update path runs only when the insert list is null or
		// empty. Auto-commit is switched off and nothing is committed here, so the caller must
		// commit the connection.
		String sqlInsert = "insert into "
				+ "pm_timesheets (id,task_id,normal_duration,report_date_time,report_time,task_complete_percent,"
				+ "report_user,approval_user,approval_status,batchid,timesheets_type)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)";
		String sqlUpdate = "UPDATE pm_timesheets set normal_duration=?,report_date_time=?,"
				+ "report_time=?," + "task_complete_percent=?,approval_user=?,approval_status='0',"
				+ "batchid=? where " + "task_id=? and report_user=? and report_date_time=?";

		PreparedStatement prest = null;
		try {
			conn.setAutoCommit(false);
			String currentDate = StringUtil.getFormatDate(new Date());
			String reportUserId = FlexUser.userId();
			// Every row written by this call shares one batch id: the reporting user id followed
			// by the current millisecond count. For example, user id u1 at millis 123 gives u1123.
			String batchId = reportUserId + System.currentTimeMillis();
			// insert
			if (inserttimeSheetsDtoList != null && inserttimeSheetsDtoList.size() > 0) {
				// Must be set before insertTimeSheetHistory runs, because that method reads the
				// field to decide between INSERT and UPDATE.
				updateflag = 0;
				// 插入到历史库
				boolean hisexlist = insertTimeSheetHistory(conn, inserttimeSheetsDtoList,
						reportUserId, null, batchId);
				// The history write comes before the pm_timesheets insert; if it fails it has
				// already rolled back the connection, so this method just returns false.
				if (!hisexlist)
					return false;
				prest = conn.prepareStatement(sqlInsert,
						ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				for (int i = 0; i < inserttimeSheetsDtoList.size(); i++) {
					TimeSheetsDto pts = inserttimeSheetsDtoList.get(i);
					prest.setString(1, this.getUUID());
					prest.setString(2, pts.getTaskId());
					prest.setBigDecimal(3, pts.getNormalDuration());
					prest.setString(4, StringUtil.getFormatDate(pts.getReportDateTime()));
					// Every inserted row gets the same report_time, the formatted time of this
					// call, while the history rows written above take each DTO's own report time.
					prest.setString(5, currentDate);
					prest.setInt(6, pts.getTaskCompletePercent());
					prest.setString(7, reportUserId);
					// 审批表示空
					prest.setString(8, null);
					// New rows start with approval_status "0" and no approval user.
					prest.setString(9, "0");
					prest.setString(10, batchId);
					prest.setString(11, pts.getTimesheetsType());
					prest.addBatch();
				}
				prest.executeBatch();
			}
			// update
			else if (updatetimeSheetsDtoList != null && updatetimeSheetsDtoList.size() > 0) {
				// On this path deleteSheetsDtoList must not be null: deleteTimeSheet would throw a
				// NullPointerException, which the catch below turns into a rollback and false.
				prest = conn.prepareStatement(sqlUpdate);
				// Set to 1 so the history call below updates existing history rows instead of
				// adding new ones.
				updateflag = 1;
				// 删除数据
				boolean deselist = this.deleteTimeSheet(conn, deleteSheetsDtoList, reportUserId);
				if (!deselist)
					return false;
				boolean hisexlist = insertTimeSheetHistory(conn, updatetimeSheetsDtoList, reportUserId,
						null, batchId);
				if (!hisexlist)
					return false;
				// Each UPDATE matches on task id, report user and formatted report date. The SQL
				// itself resets approval_status to '0', and rows with no match are left unchanged
				// without error.
				for (int i = 0; i < updatetimeSheetsDtoList.size(); i++) {
					TimeSheetsDto pts = updatetimeSheetsDtoList.get(i);
					prest.setBigDecimal(1, pts.getNormalDuration());
					prest.setString(2, StringUtil.getFormatDate(pts.getReportDateTime()));
					prest.setString(3, StringUtil.getFormatDate(pts.getReportTime()));
					prest.setInt(4, pts.getTaskCompletePercent());
					// 审批表示空
					prest.setString(5, null);
					prest.setString(6, batchId);
					prest.setString(7, pts.getTaskId());
					prest.setString(8, reportUserId);
					prest.setString(9, StringUtil.getFormatDate(pts.getReportDateTime()));
					prest.addBatch();
				}
				prest.executeBatch();
			}
			return true;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			try {
				// The rollback undoes everything uncommitted on the caller's connection, including
				// work done before this method was called.
				conn.rollback();
				ex.printStackTrace();
				return false;
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				ex.printStackTrace();
				return false;
			}
		} finally {
			try {
				// Only the statement last assigned to prest is closed; the connection stays open
				// for the caller.
				if (prest != null)
					prest.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把list中的所有数据插入到数据库
	 * 
	 * @param conn
	 * @param inserttimeSheetsDtoList
	 * @param updatetimeSheetsDtoList
	 */
	public Boolean insertTimeSheetsWithObs(Connection conn, List<TimeSheetsDto> inserttimeSheetsDtoList,
			List<TimeSheetsDto> updatetimeSheetsDtoList) {
		// Writes rows on behalf of other reporters: report_user comes from each DTO, while
		// approval_user is FlexUser.userId() and approval_status is "1". Both lists are processed
		// when non-empty. No history rows are written, and nothing is committed here.
		String sqlInsert = "insert into "
				+ "pm_timesheets (id,task_id,normal_duration,report_date_time,report_time,task_complete_percent,"
				+ "report_user,approval_user,approval_status,batchid,timesheets_type)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)";

		// sqlUpdate holds the same INSERT as sqlInsert, so the update list is applied as
		// delete-then-insert, not as an SQL UPDATE.
		String sqlUpdate = "insert into "
				+ "pm_timesheets (id,task_id,normal_duration,report_date_time,report_time,task_complete_percent,"
				+ "report_user,approval_user,approval_status,batchid,timesheets_type)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)";

		try {
			conn.setAutoCommit(false);
			String reportUserId = FlexUser.userId();
			// As in insertTimeSheets, every row of one call shares a batch id made of the FlexUser
			// id and the current millisecond count.
			String batchId = reportUserId + System.currentTimeMillis();
			// insert
			if (inserttimeSheetsDtoList != null && inserttimeSheetsDtoList.size() > 0) {
				PreparedStatement prest = conn.prepareStatement(sqlInsert);
				for (int i = 0; i < inserttimeSheetsDtoList.size(); i++) {
					TimeSheetsDto pts = inserttimeSheetsDtoList.get(i);
					prest.setString(1, this.getUUID());
					prest.setString(2, pts.getTaskId());
					prest.setBigDecimal(3, pts.getNormalDuration());
					prest.setString(4, StringUtil.getFormatDate(pts.getReportDateTime()));
					prest.setString(5, StringUtil.getFormatDate(pts.getReportTime()));
					prest.setInt(6, pts.getTaskCompletePercent());
					prest.setString(7, pts.getReportUserId());
					prest.setString(8, reportUserId);
					prest.setString(9, "1");
					prest.setString(10, batchId);
					prest.setString(11, pts.getTimesheetsType());
					prest.addBatch();
				}
				prest.executeBatch();
			}
			if (updatetimeSheetsDtoList != null && updatetimeSheetsDtoList.size() > 0) {
				PreparedStatement prest = conn.prepareStatement(sqlUpdate);
				// The delete matches rows whose report_user is FlexUser.userId(), while the rows
				// inserted below take each DTO's own report user.
				boolean deselist = this.deleteTimeSheet(conn, updatetimeSheetsDtoList, reportUserId);
				if (!deselist)
					return false;
				for (int i = 0; i < updatetimeSheetsDtoList.size(); i++) {
					TimeSheetsDto pts = updatetimeSheetsDtoList.get(i);
					prest.setString(1, this.getUUID());
					prest.setString(2, pts.getTaskId());
					prest.setBigDecimal(3, pts.getNormalDuration());
					prest.setString(4, StringUtil.getFormatDate(pts.getReportDateTime()));
					prest.setString(5, StringUtil.getFormatDate(pts.getReportTime()));
					prest.setInt(6, pts.getTaskCompletePercent());
					prest.setString(7, pts.getReportUserId());
					prest.setString(8, reportUserId);
					prest.setString(9, "1");
					prest.setString(10, batchId);
					prest.setString(11, pts.getTimesheetsType());
					prest.addBatch();
				}
				prest.executeBatch();
			}
			return true;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Batch-deletes pm_timesheets rows keyed by task id, the given report user and the formatted
	 * report date of each DTO. On SQLException it rolls back the caller's connection and returns
	 * false. A null list throws NullPointerException out of this method, because only SQLException
	 * is caught.
	 */
	public boolean deleteTimeSheet(Connection conn, List<TimeSheetsDto> list, String reportUserId) {
		boolean flag = true;
		// 删除状态为修改的数据
		String sql = "DELETE from pm_timesheets where task_id=? and report_user=? and report_date_time=?";
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			for (TimeSheetsDto dto : list) {
				stmt.setString(1, dto.getTaskId());
				stmt.setString(2, reportUserId);
				stmt.setString(3, StringUtil.getFormatDate(dto.getReportDateTime()));
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
				flag = false;
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 把list中的数据写入pm_timesheets_history历史表
	 * 
	 * @param connn
	 * @param list
	 */
	public boolean insertTimeSheetHistory(Connection connn, List<TimeSheetsDto> list,
			String reportUserId, String approvalUserId, String batchId) {
		// Mirrors a list into pm_timesheets_history in one batch, with updateflag choosing INSERT
		// or UPDATE. Any exception, including a null list, rolls back the connection and returns
		// false. The callers shown pass a null approvalUserId.
		boolean flag = true;
		String sql = "insert into "
				+ "pm_timesheets_history (id,task_id,normal_duration,report_date_time,report_time,task_complete_percent,"
				+ "report_user,approval_user,approval_status,batchid,timesheets_type)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)";

		String sql2 = "UPDATE pm_timesheets_history set normal_duration=?,"
				+ "report_time=?,task_complete_percent=?,report_user=?,approval_user=?,approval_status=?,"
				+ "batchid=?,timesheets_type=? "
				+ "where task_id=? and report_user=? and report_date_time=?";

		PreparedStatement stmt = null;
		try {
			// 0 means new history rows, each with a fresh id and approval_status "0"; any other
			// value updates rows already in history.
			if (updateflag == 0) {
				// 新增
				stmt = connn.prepareStatement(sql);
				for (int i = 0; i < list.size(); i++) {
					TimeSheetsDto pts = list.get(i);
					stmt.setString(1, this.getUUID());
					stmt.setString(2, pts.getTaskId());
					stmt.setBigDecimal(3, pts.getNormalDuration());
					stmt.setString(4, StringUtil.getFormatDate(pts.getReportDateTime()));
					stmt.setString(5, StringUtil.getFormatDate(pts.getReportTime()));
					stmt.setInt(6, pts.getTaskCompletePercent());
					stmt.setString(7, reportUserId);
					stmt.setString(8, approvalUserId);
					stmt.setString(9, "0");
					stmt.setString(10, batchId);
					stmt.setString(11, pts.getTimesheetsType());
					stmt.addBatch();
				}
			} else {
				// 修改
				stmt = connn.prepareStatement(sql2);
				for (int i = 0; i < list.size(); i++) {
					TimeSheetsDto pts = list.get(i);
					stmt.setBigDecimal(1, pts.getNormalDuration());
					stmt.setString(2, StringUtil.getFormatDate(pts.getReportTime()));
					stmt.setInt(3, pts.getTaskCompletePercent());
					stmt.setString(4, reportUserId);
					stmt.setString(5, approvalUserId);
					stmt.setString(6, "0");
					stmt.setString(7, batchId);
					stmt.setString(8, pts.getTimesheetsType());
					stmt.setString(9, pts.getTaskId());
					stmt.setString(10, reportUserId);
					stmt.setString(11, StringUtil.getFormatDate(pts.getReportDateTime()));
					stmt.addBatch();
				}
			}
			// One executeBatch serves whichever statement the branch above prepared.
			stmt.executeBatch();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				connn.rollback();
				flag = false;
			} catch (Exception e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 根据项目id查询审批人
	 * 
	 * @param projectId
	 * @return
	 */
	public String getApprovalUserByProjectId(String projectId) {

		// Selects the responsible-user association of the PmEps with this id and returns that
		// user's id. It returns null when no row matches or on a HibernateException. The
		// transaction is only for reading and is rolled back in finally.
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			session.beginTransaction();
			Query query = session
					.createQuery("select sysUserByResponsibleUser from PmEps pe where pe.id=:projectId");
			query.setString("projectId", projectId);
			List<SysUser> list = query.list();
			if (list.isEmpty())
				return null;
			return list.get(0).getId();
		} catch (HibernateException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			if (session.getTransaction().isActive())
				session.getTransaction().rollback();
			session.close();
		}
	}

	/**
	 * Removes the four hyphens from the 36-character canonical UUID text; the hyphens sit at
	 * indices 8, 13, 18 and 23, leaving 32 hex characters. For example,
	 * 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
	 */
	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		String str = uuid.toString();
		String temp = str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18)
				+ str.substring(19, 23) + str.substring(24);

		return temp;
	}

	/**
	 * 根据用户id,日期查询日志表
	 * 
	 * @param conn
	 * @param comboxStatus
	 * @param lastDay
	 * @param firstDay
	 * @param taskStatus
	 * @param projectId
	 */
	public List<TimeSheetsDto> booleanHasBatchByDate(Connection conn, String comboxStatus, Date lastDay,
			Date firstDay, int taskStatus, String projectId) {
		// Returns history rows rather than a boolean. With taskStatus 0 it keeps approval statuses
		// 0, 1 or 2 for tasks not at 100 percent; otherwise it keeps only status '2'. In both
		// cases only rows at the latest matching report_time are kept. The subquery in the first
		// case does not filter on percent_complete_num.
		String sql = "";
		ResultSet rs = null;
		if (taskStatus == 0) {
			sql = "SELECT pts.task_id,report_date_time,batchid,normal_duration,pts.approval_status,"
					+ "pts.report_user FROM pm_timesheets_history pts inner join pm_task pt on pts.task_id=pt.id  where report_user=? "
					+ "and pt.project_id=? and pt.percent_complete_num<>100 and ?<=report_date_time and report_date_time<=? and "
					+ "(approval_status='1' or approval_status='0' or approval_status='2') "
					+ " and pts.report_time=(SELECT MAX(pts.report_time) FROM pm_timesheets_history pts "
					+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and "
					+ "report_date_time<=? and (approval_status='1' or approval_status='0' or approval_status='2')) "
					+ "ORDER BY report_date_time";

		} else {
			sql = "SELECT pts.task_id,report_date_time,batchid,normal_duration,pts.approval_status,"
					+ "pts.report_user FROM pm_timesheets_history pts inner join pm_task pt on pts.task_id=pt.id  where report_user=? "
					+ "and pt.project_id=? and ?<=report_date_time and report_date_time<=? and approval_status='2'  "
					+ "and pts.report_time=(SELECT MAX(pts.report_time) FROM pm_timesheets_history pts "
					+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and "
					+ "report_date_time<=? and approval_status='2') ORDER BY report_date_time";
		}

		List<TimeSheetsDto> Mylist = new ArrayList<TimeSheetsDto>();
		PreparedStatement prest = null;
		try {
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// Eight placeholders are bound in this order: user, project, range start and range
			// end, then the same four again for the subquery.
			prest.setString(1, FlexUser.userId());
			prest.setString(2, projectId);
			// 此处根据时间类型设置
			SimpleDateFormat dg = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting firstDay as yyyy-MM-dd and parsing it back drops the time of day, so the
			// range starts at midnight. For example, 15:30 on some day becomes 00:00:00 of that
			// day; lastDay is used unchanged.
			String time = dg.format(firstDay);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(sdf.format(dg.parse(time)));
				prest.setString(3, StringUtil.getFormatDate(date));
				prest.setString(4, StringUtil.getFormatDate(lastDay));
				prest.setString(5, FlexUser.userId());
				prest.setString(6, projectId);
				prest.setString(7, StringUtil.getFormatDate(date));
				prest.setString(8, StringUtil.getFormatDate(lastDay));
				rs = prest.executeQuery();
				while (rs != null && rs.next()) {
					TimeSheetsDto dto = new TimeSheetsDto();
					dto.setTaskId(rs.getString("task_id"));
					dto.setReportDateTime(rs.getDate("report_date_time"));
					// reportUserId is filled from FlexUser.userId(), while the row's report_user
					// column goes into approvalUserId.
					dto.setReportUserId(FlexUser.userId());
					dto.setNormalDuration(rs.getBigDecimal("normal_duration"));
					dto.setBatchId(rs.getString("batchid"));
					dto.setApprovalStatus(rs.getString("approval_status"));
					dto.setApprovalUserId(rs.getString("report_user"));
					Mylist.add(dto);
				}
			} catch (ParseException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			// Unlike a parse failure, a SQL failure returns null.
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (prest != null)
					prest.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return Mylist;
	}

	/**
	 * 根据用户id，查询显示的日志表
	 * 
	 * @param lastDay
	 * @param firstDay
	 * @param taskStatus
	 * @return
	 */
	public List<TimeSheetsDto> getCurrentTimeSheets(Date lastDay, Date firstDay, int taskStatus) {

		// Opens its own session and uses that session's JDBC connection, closing both in finally.
		// The project comes from FlexUser.projectId(), not from a parameter. Rows are mapped the
		// same way in every branch; only the query and its binding differ.
		String sql = "";
		ResultSet rs = null;
		List<TimeSheetsDto> Mylist = new ArrayList<TimeSheetsDto>();
		Connection conn = null;
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		try {
			conn = session.connection();
			// The latest report_time with status '1' or '2' in the range decides which of the two
			// taskStatus-0 queries is used.
			Date maxDate = getMAXDate(conn, lastDay, firstDay);

			if (taskStatus == 0) {
				// With no such date, only rows at the overall latest report_time in the range are
				// returned, whatever their status.
				if (maxDate == null || "".equals(maxDate)) {
					sql = "SELECT pts.task_id,report_date_time,normal_duration,approval_status FROM pm_timesheets_history pts "
							+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and report_date_time<=?  and "
							+ "pts.report_time=(SELECT MAX(pts.report_time) FROM pm_timesheets_history pts "
							+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and "
							+ "report_date_time<=? )";
				} else {
					// With such a date, the query returns rows at every report_time that has a
					// status-'1' row, plus rows at the latest report_time among status '0' or '2'.
					// This query has twelve placeholders.
					sql = "SELECT pts.task_id,report_date_time,normal_duration,approval_status FROM pm_timesheets_history pts "
							+ "inner join pm_task pt on pts.task_id=pt.id  "
							+ "where report_user=? and pt.project_id=? and ?<=report_date_time and report_date_time<=?  and "
							+ "(pts.report_time IN (SELECT DISTINCT pts.report_time FROM pm_timesheets_history pts "
							+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and "
							+ "report_date_time<=? and approval_status='1') "
							+ "or pts.report_time=(SELECT MAX(pts.report_time) FROM pm_timesheets_history pts "
							+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and "
							+ "report_date_time<=? and (approval_status='0' or approval_status='2'))) "
							+ " ORDER BY report_date_time";

				}
			} else {
				// Any non-zero taskStatus returns only status-'2' rows at the latest status-'2'
				// report_time.
				sql = "SELECT pts.task_id,report_date_time,normal_duration,approval_status FROM pm_timesheets_history pts "
						+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and report_date_time<=? and approval_status='2'  "
						+ "and pts.report_time=(SELECT MAX(pts.report_time) FROM pm_timesheets_history pts "
						+ "inner join pm_task pt on pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time and "
						+ "report_date_time<=? and approval_status='2') ORDER BY report_date_time";
			}

			PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			// 此处根据时间类型设置
			SimpleDateFormat dg = new SimpleDateFormat("yyyy-MM-dd");
			String time = dg.format(firstDay);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(sdf.format(dg.parse(time)));
				// Binding follows the same three-way choice as the SQL above: 8, 12 or 8
				// placeholders, always in the order user, project, start, end per block.
				if (taskStatus == 0) {
					if (maxDate == null || "".equals(maxDate)) {
						prest.setString(1, FlexUser.userId());
						prest.setString(2, FlexUser.projectId());
						prest.setString(3, StringUtil.getFormatDate(date));
						prest.setString(4, StringUtil.getFormatDate(lastDay));
						prest.setString(5, FlexUser.userId());
						prest.setString(6, FlexUser.projectId());
						prest.setString(7, StringUtil.getFormatDate(date));
						prest.setString(8, StringUtil.getFormatDate(lastDay));
					} else {
						prest.setString(1, FlexUser.userId());
						prest.setString(2, FlexUser.projectId());
						prest.setString(3, StringUtil.getFormatDate(date));
						prest.setString(4, StringUtil.getFormatDate(lastDay));
						prest.setString(5, FlexUser.userId());
						prest.setString(6, FlexUser.projectId());
						prest.setString(7, StringUtil.getFormatDate(date));
						prest.setString(8, StringUtil.getFormatDate(lastDay));
						prest.setString(9, FlexUser.userId());
						prest.setString(10, FlexUser.projectId());
						prest.setString(11, StringUtil.getFormatDate(date));
						prest.setString(12, StringUtil.getFormatDate(lastDay));
					}
				} else {
					prest.setString(1, FlexUser.userId());
					prest.setString(2, FlexUser.projectId());
					prest.setString(3, StringUtil.getFormatDate(date));
					prest.setString(4, StringUtil.getFormatDate(lastDay));
					prest.setString(5, FlexUser.userId());
					prest.setString(6, FlexUser.projectId());
					prest.setString(7, StringUtil.getFormatDate(date));
					prest.setString(8, StringUtil.getFormatDate(lastDay));
				}
				rs = prest.executeQuery();
				while (rs != null && rs.next()) {
					TimeSheetsDto dto = new TimeSheetsDto();
					dto.setTaskId(rs.getString("task_id"));
					dto.setReportDateTime(rs.getDate("report_date_time"));
					// Parsing with yyyy-MM-dd reads only the leading date of the column text, so a
					// value in the form yyyy-MM-dd HH:mm:ss becomes its yyyy-MM-dd part. Text that
					// does not start with a date ends the loop through the ParseException handler.
					dto.setReportTimeString(dg.format(dg.parse(rs.getString("report_date_time"))));
					dto.setNormalDuration(rs.getBigDecimal("normal_duration"));
					dto.setApprovalStatus(rs.getString("approval_status"));
					Mylist.add(dto);

				}
			} catch (ParseException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (conn != null)
					conn.close();
				if (session != null)
					session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return Mylist;

	}

	/**
	 * Returns the latest report_time with approval status '1' or '2' for the FlexUser user and
	 * project between midnight of firstDay and lastDay. MAX gives one row, so the loop runs once,
	 * and the result is null when nothing matches or any error occurs.
	 */
	public Date getMAXDate(Connection conn, Date lastDay, Date firstDay) {
		String sql = "SELECT MAX(pts.report_time) as report_time FROM pm_timesheets_history pts inner join pm_task pt on "
				+ "pts.task_id=pt.id  where report_user=? and pt.project_id=? and ?<=report_date_time "
				+ "and report_date_time<=? and (approval_status='1' or approval_status='2')";
		Date date = null;
		try {
			PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			// 此处根据时间类型设置
			SimpleDateFormat dg = new SimpleDateFormat("yyyy-MM-dd");
			String time = dg.format(firstDay);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Same midnight truncation as in booleanHasBatchByDate: date text is formatted and
			// parsed back to drop the time of day.
			Date firstDate = sdf.parse(sdf.format(dg.parse(time)));

			prest.setString(1, FlexUser.userId());
			prest.setString(2, FlexUser.projectId());
			prest.setString(3, StringUtil.getFormatDate(firstDate));
			prest.setString(4, StringUtil.getFormatDate(lastDay));
			rs = prest.executeQuery();
			while (rs.next()) {
				date = rs.getDate("report_time");
			}
			return date;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 根据用户id,日期查询日志表
	 * 
	 * @param conn
	 * @param comboxStatus
	 * @param lastDay
	 * @param firstDay
	 * @param reportUserId
	 */
	public List<TimeSheetsDto> booleanHasBatchByDateForObs(Connection conn, String comboxStatus, Date lastDay,
			Date firstDay, String reportUserId) {
		// Reads pm_timesheets, not history, filtered by the given reporter, by timesheets_type
		// equal to comboxStatus and by the FlexUser project. Unlike the history queries, firstDay
		// is not truncated to midnight here.
		String sql = "SELECT pts.task_id,report_date_time FROM pm_timesheets pts "
				+ "left join pm_task pt on pts.task_id=pt.id  where report_user=? and timesheets_type=? and pt.project_id=? "
				+ " and ?<=report_date_time and report_date_time<=?  order by report_date_time";
		ResultSet rs = null;
		List<TimeSheetsDto> mylist = new ArrayList<TimeSheetsDto>();
		List<TimeSheetsDto> Mylist = new ArrayList<TimeSheetsDto>();
		try {
			PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			prest.setString(1, reportUserId);
			prest.setString(2, comboxStatus);
			prest.setString(3, FlexUser.projectId());
			prest.setString(4, StringUtil.getFormatDate(firstDay));
			prest.setString(5, StringUtil.getFormatDate(lastDay));

			rs = prest.executeQuery();
			while (rs != null && rs.next()) {
				TimeSheetsDto dto = new TimeSheetsDto();
				dto.setTaskId(rs.getString("task_id"));
				dto.setReportDateTime(rs.getDate("report_date_time"));
				// Each DTO carries FlexUser.userId() as its report user, not the reportUserId the
				// rows were filtered by.
				dto.setReportUserId(FlexUser.userId());
				Mylist.add(dto);
			}

		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}
		return Mylist;
	}

	/**
	 * 根据batchid从pm_timesheets及pm_timesheets_history删除数据，再把list中的数据重新插入
	 * 
	 * @param timeSheetsDtoList
	 * @param batchid
	 * @return
	 */
	public Boolean reInsertTimeSheets(List<TimeSheetsDto> timeSheetsDtoList, String batchid) {
		// Replaces one batch in a single transaction on the session's connection: delete the batch
		// from pm_timesheets, insert the list under the same batchid, delete the batch from
		// history, then insert the history rows. Only the commit at the end makes the replacement
		// visible.
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = null;
		String sql = "insert into "
				+ "pm_timesheets (id,task_id,normal_duration,report_date_time,report_time,task_complete_percent,"
				+ "report_user,approval_user,approval_status,batchid,timesheets_type)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)";
		String delsql = "delete from pm_timesheets where batchid=?";
		try {
			conn = session.connection();
			// With auto-commit off, both deletes and both inserts commit together at the end or
			// roll back together in the catch blocks.
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(delsql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, batchid);
			prest.executeUpdate();
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			String reportUserId = FlexUser.userId();
			for (int i = 0; i < timeSheetsDtoList.size(); i++) {
				TimeSheetsDto pts = timeSheetsDtoList.get(i);
				prest.setString(1, this.getUUID());
				prest.setString(2, pts.getTaskId());
				prest.setBigDecimal(3, pts.getNormalDuration());
				prest.setString(4, StringUtil.getFormatDate(pts.getReportDateTime()));
				prest.setString(5, StringUtil.getFormatDate(pts.getReportTime()));
				prest.setInt(6, pts.getTaskCompletePercent());
				// Every replacement row is reported by FlexUser.userId() with approval_status "0"
				// and no approval user, whatever the deleted rows held.
				prest.setString(7, reportUserId);
				// 审批表示空
				prest.setString(8, null);
				prest.setString(9, "0");
				prest.setString(10, batchid);
				prest.setString(11, pts.getTimesheetsType());
				prest.addBatch();
			}
			prest.executeBatch();
			// 历史表中该批次的记录一并替换
			prest = conn.prepareStatement("delete from pm_timesheets_history where batchid=?");
			prest.setString(1, batchid);
			prest.executeUpdate();
			// Must be 0 here: this batch's history rows were just deleted, so update mode would
			// find nothing to change.
			updateflag = 0;
			if (!insertTimeSheetHistory(conn, timeSheetsDtoList, reportUserId, null, batchid))
				return false;
			conn.commit();
			return true;
		} catch (HibernateException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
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
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}

	}

	/**
	 * Lists the task's resources whose type is not 'PERSON', each with actualNumber preset to 0.
	 * The type condition sits in the WHERE clause, so resource links without a matching
	 * pm_resource row are excluded. On SQLException the list filled so far is returned.
	 */
	public List<PmResourceDto> getOtherResourcList(String taskId) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = null;
		String sql = "select resource_id,pr.name from pm_task_resources ptr left join pm_resource pr "
				+ "on ptr.resource_id=pr.id where task_id=? and pr.resource_type!='PERSON'";
		conn = session.connection();
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		try {
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskId);
			ResultSet rs = prest.executeQuery();
			while (rs.next()) {
				PmResourceDto resource = new PmResourceDto();
				resource.setId(rs.getString(1));
				resource.setName(rs.getString(2));
				resource.setActualNumber(new BigDecimal(0));
				list.add(resource);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
			}
			e.printStackTrace();
			return list;
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			// The connection is closed before the session that supplied it.
			session.close();
		}

	}

	/**
	 * First reads the stored actual_number for every task and resource pair, then batch-updates
	 * each pair to the submitted amount plus the stored one. For example, stored 5 plus submitted
	 * 3 gives 8. The result is 1 on success and -1 after rollback, and nothing is committed here.
	 */
	public int updateTaskResourceActNum(List<TimeSheetsDto> taskResourceActNumList, Connection conn) {
		int bak = -1;
		String sql = "update pm_task_resources set actual_number=? where task_id=? and resource_id=?";
		String sqlActNumHad = "select actual_number from pm_task_resources where task_id=? and resource_id=?";
		try {
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(sqlActNumHad, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			// Keys are the task id followed by the resource id. All reads finish before any
			// update, so a pair listed twice adds both amounts to the same original value, and the
			// later batch entry wins: stored 5 with entries 3 and 2 ends at 7.
			Map<String, BigDecimal> hadActNumMap = new HashMap<String, BigDecimal>();
			for (TimeSheetsDto tempSheet : taskResourceActNumList) {
				// 查询原来的实物量
				for (PmResourceDto tempRestemp : tempSheet.getOtherResourceList()) {
					prest.setString(1, tempSheet.getTaskId());
					prest.setString(2, tempRestemp.getId());
					rs = prest.executeQuery();
					if (rs.next()) {
						hadActNumMap.put(tempSheet.getTaskId() + tempRestemp.getId(), rs.getBigDecimal(1));
					}
				}
			}
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (TimeSheetsDto tempSheet : taskResourceActNumList) {
				for (PmResourceDto tempRestemp : tempSheet.getOtherResourceList()) {
					if (hadActNumMap.containsKey(tempSheet.getTaskId() + tempRestemp.getId())) {
						prest.setBigDecimal(1, tempRestemp.getActualNumber().add(hadActNumMap
								.get(tempSheet.getTaskId() + tempRestemp.getId())));
					} else {
						// Without a stored row, the pair's own amount is used; the UPDATE then
						// matches no row, so nothing changes for that pair.
						prest.setBigDecimal(1, tempRestemp.getActualNumber());
					}
					prest.setString(2, tempSheet.getTaskId());
					prest.setString(3, tempRestemp.getId());
					prest.addBatch();
				}
			}
			prest.executeBatch();
			bak = 1;
			return bak;
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				bak = -1;
				conn.rollback();
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
		return bak;
	}

	/**
	 * Returns the pair [timereportway, task_report_way] for the project. Defaults are [1, 0] when
	 * no row exists, a column is null or a SQL error occurs. If several rows match, the last one
	 * read wins, and non-numeric text throws NumberFormatException out of the method.
	 */
	public int[] returnReportType(String projectId) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = null;
		String sql = "select timereportway,task_report_way from pm_project_info where project_id=?";
		ResultSet rs = null;
		int[] array = new int[2];
		array[0] = 1;
		array[1] = 0;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			while (rs.next()) {
				array[0] = Integer
						.parseInt(rs.getString(1) == null ? "1" : rs.getString(1));
				array[1] = Integer
						.parseInt(rs.getString(2) == null ? "0" : rs.getString(2));
			}
			return array;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return array;
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
	}

}
