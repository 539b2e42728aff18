/*
 * Stores and reads project tasks and their review work over plain JDBC. Entry points without a
 * Connection argument open a Hibernate session, take its connection, run hand-built SQL, and pass
 * the result set, statement, connection and session to closeSession in a finally block. Write
 * paths switch auto-commit off and call helpers that take the same Connection, so a task row and
 * its resources, predecessors, history, link rows and reviewer rows commit or roll back together.
 * Link rows in tc_task_links tie a task to requirement (2), case (4) or test plan (5) ids. Those
 * ids drive the reviewer rows in tc_req_review, tc_allcase_review and tc_scene_review. Rule checks
 * fold those rows back into the requirement, allcase and testplan status columns.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import net.sf.json.JSONArray;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.hibernate.mapping.TcTaskLink;
import com.norvono.dbi.PickListDAO;

/**
 * task管理功能dao实现类
 */
public class TaskManageDAO extends UserInfoDAO implements ITaskManageDAO {

	/**
	 * Used by the methods below for debug SQL text and error messages. The field is not static, so
	 * each DAO instance creates its own logger reference.
	 */
	Logger log = Logger.getLogger(TaskManageDAO.class);
	
	/** system dao 接口 */
	protected final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

	/**
	 * Counts the live tasks (task_enable=0) of one project that match the caller's SQL fragment
	 * and the load flag. It is the count partner of loadTasksByField, which appends the same three
	 * flag clauses, so both describe one row set. The condition text follows the fixed WHERE
	 * directly, so it is expected to be empty or to start with an operator such as " and
	 * task_state=1".
	 */
	@Override
	public Integer loadTasksAll(TaskBean tb, String userName,
			Integer projectId, String condition) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int total = 0;

		// The schema name from setDatabase prefixes the table. Flag 0 keeps planned tasks (task_id
		// != 0). Flag 1 limits those to the user as creator or principal. Flag 2 keeps the user's
		// unplanned tasks (task_id = 0). Any other flag adds no clause at all.
		StringBuffer sql = new StringBuffer()
							.append("select count(*) from ")
							.append(database)
							.append(".tc_task where project_Id = ? and task_enable=0 ")
							.append(condition);
		
		// 加载所有
		if( tb.getLoadFlag() == 0 ){

			sql.append(" and task_id != 0");
			
		}
		
		// 加载与自己相关
		if( tb.getLoadFlag() == 1 ){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id != 0");
		}
		
		// 加载非计划周期任务
		if( tb.getLoadFlag() == 2 ){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id = 0");
		}

		try {

			session = openSession();
			conn = session.connection();

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			// Positions 2 and 3 exist only when flag 1 or 2 added the two "?" for creator and
			// principal. Binding them for flag 0 would point past the last placeholder, and JDBC
			// rejects that with an SQLException.
			if( tb.getLoadFlag() == 1 || tb.getLoadFlag() == 2 ){
				pstmt.setString(2, userName);
				pstmt.setString(3, userName);
			}
			rset = pstmt.executeQuery();
			// A count(*) without GROUP BY returns one row, so the else branch only covers an empty
			// result and keeps total at 0.
			if (rset.next()) {
				total = rset.getInt(1);
			}else{
				total = 0;
			}

		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}

		return total;
	}
	
	/**
	 * Returns one page of a project's live tasks, newest task_ID first. Only flag 1 adds the
	 * creator-or-principal filter here. Flags 0 and 2 list every live task, including unplanned
	 * ones with task_id 0, because this query has no task_id clause.
	 */
	@Override
	public Vector<TaskBean> loadTasks(TaskBean tb, String userName,
			Integer projectId, Integer pageIndex, Integer pageCount)
			throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<TaskBean> vc = new Vector<TaskBean>();

		StringBuffer sql = new StringBuffer()
							.append("select * from ")
							.append(database)
							.append(".tc_task where project_Id = ? and task_enable=0 ");
		
		
		// 加载与自己相关
		if( tb.getLoadFlag() == 1 ){
			sql.append(" and (task_creator = ? or task_principal=?)");
		}
		
		// Pages are 1-based and use the "limit offset,count" form. For example, pageIndex 3 with
		// pageCount 20 gives "limit 40,20", which skips 40 rows and returns at most 20. The
		// numbers are appended as text, while the project and user stay bound parameters.
		sql.append(" order by task_ID desc")
		   .append(" limit ")
		   .append( (pageIndex - 1) * pageCount)
		   .append(",")
		   .append(pageCount);
		
		try {

			session = openSession();
			conn = session.connection();

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			if( tb.getLoadFlag() == 1 ){
				pstmt.setString(2, userName);
				pstmt.setString(3, userName);
			}
			rset = pstmt.executeQuery();
			
			// getTaskFromDB reads every column by label, so "select *" must keep those column
			// names. Each row becomes a new TaskBean, added in result order.
			while (rset.next()) {
				TaskBean task = getTaskFromDB(rset);
				vc.add(task);
			}
			
			return vc;

		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Paged list that numbers rows with the rownumber() over() window inside a derived table
	 * instead of using LIMIT. The page is chosen by two bound row-number bounds. The inner select
	 * lists exactly the columns getTaskFromDB reads, plus rownumber_.
	 */
	@Override
	public Vector<TaskBean> loadTasksByField(TaskBean tb, String userName,
			Integer projectId, Integer pageIndex, Integer pageCount, String condition)throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<TaskBean> vc = new Vector<TaskBean>();

		StringBuffer sql = new StringBuffer()
							.append("select * from ( ")
							.append("select id,task_id,")
							.append("task_name,task_time_limit,task_time_limit_type,")
							.append("task_percent,task_priority,task_start_date,")
							.append("task_end_date,task_lastDate_limit,")
							.append("task_date_type,task_date_limit,task_type,")
							.append("task_creator,task_principal,task_remark,")
							.append("task_state,rownumber()over() as rownumber_ from ")
							.append(database)
							.append(".tc_task where project_Id = ? and task_enable=0 ")
							.append(condition);

		// 加载所有
		if( tb.getLoadFlag() == 0 ){
			sql.append(" and task_id != 0");
		}
		
		// 加载与自己相关
		if( tb.getLoadFlag() == 1 ){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id != 0");
		}
		
		// 加载非计划周期任务
		if( tb.getLoadFlag() == 2 ){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id = 0");
		}
		
		// The ORDER BY closes the inner query. The outer query keeps the rows whose rownumber_
		// lies between the two bounds bound last.
		sql.append(" order by task_ID desc");
		sql.append(") as temp_ where rownumber_ between ? and ?");
		
		
		try {

			session = openSession();
			conn = session.connection();

			pstmt = conn.prepareStatement(sql.toString());
			// index advances with each bind, so the page bounds land after the optional user pair.
			// With flag 0 the bounds take positions 2 and 3; with flags 1 and 2 they take 4 and 5.
			int index = 1;
			pstmt.setInt(index++, projectId);
			if( tb.getLoadFlag() == 1 || tb.getLoadFlag() == 2 ){
				pstmt.setString(index++, userName);
				pstmt.setString(index++, userName);
			}
			// 当前页的起止行号
			pstmt.setInt(index++, (pageIndex - 1) * pageCount + 1 );
			// Row numbers are 1-based and both bounds are inclusive. pageIndex 2 with pageCount 10
			// binds 11 as the lower bound and 20 here.
			pstmt.setInt(index++, pageIndex * pageCount );
			
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TaskBean task = getTaskFromDB(rset);
				vc.add(task);
			}
			
			return vc;

		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		
	}
	
	/**
	 * 根据数据库取值生成任务对象
	 * @param rset
	 * @return
	 * @throws SQLException
	 */
	private TaskBean getTaskFromDB(ResultSet rset) throws SQLException {
		
		// Labels are matched without regard to case under JDBC, so "task_Time_limit" also finds
		// the task_time_limit column of loadTasksByField's select list. getInt returns 0 for SQL
		// NULL and getDate returns null, so empty numeric columns come back as 0 in the bean.
		TaskBean task = new TaskBean();
		task.setId(rset.getInt("id"));
		task.setTaskId(rset.getInt("task_ID"));
		task.setTaskName(rset.getString("task_name"));
		task.setTaskTimeLimit( rset.getInt("task_Time_limit") );
		task.setTaskTimeLimitType( rset.getInt("task_time_limit_type") );
		task.setPercent(rset.getInt("task_percent"));
		task.setPriority(rset.getInt("task_priority"));
		task.setStartDate(rset.getDate("task_start_date"));
		task.setEndDate(rset.getDate("task_end_date"));
		task.setTaskLastDateLimit(rset.getDate("task_lastDate_limit"));
		task.setTaskDateType(rset.getInt("task_date_type"));
		task.setTaskDateLimit(rset.getDate("task_date_limit"));
		task.setTaskType(rset.getInt("task_type"));
		task.setCreator(rset.getString("task_creator"));
		task.setPrincipal(rset.getString("task_principal"));
		task.setRemark(rset.getString("task_remark"));
		task.setTaskState(rset.getInt("task_state"));

		return task;
	}
	
	/**
	 * synchronized serialises calls on one DAO instance, so two threads of that instance do not
	 * interleave drawing a task_ID and inserting it. The number comes from sysdao before this
	 * method's connection is opened, so that step lies outside the transaction below.
	 */
	@Override
	public synchronized void addTask(TaskBean tb, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// 取得新的任务ID
		Integer taskId = sysdao.increaseTranIndex("tc_task",projectId);
		tb.setTaskId(taskId);
		
		try {
			session = openSession();
			conn = session.connection();

			conn.setAutoCommit(false);

			// Order matters here. The private addTask inserts the row and stores the generated
			// primary key with tb.setId. The resource and predecessor writes then key their rows
			// by tb.getId(), the primary key, not by task_ID.
			addTask(tb, projectId, conn);
			addTaskResource(tb.getResourceList(), tb.getId(), conn,projectId);
			addPrecedingList(tb.getPrecedingList(),tb.getId(),conn,projectId);

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Inserts one tc_task row on the caller's connection and writes the database-generated key
	 * back into the bean. task_enable is fixed to 0 in the SQL text, so a new task always starts
	 * live. The 17 placeholders are bound in column order through the running index i.
	 */
	private void addTask(TaskBean tb,Integer projectId, Connection conn) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {

			StringBuffer sql = new StringBuffer()
						.append("insert into ")
						.append(database)
						.append(".tc_task ")
						.append("(task_ID,project_id,task_name,task_Time_limit,task_time_limit_type")
						.append(",task_percent,task_priority,task_start_date,task_end_date,task_lastDate_limit")
						.append(",task_date_type,task_date_limit,task_type,task_creator,task_principal,task_remark,task_state,task_enable)")
						.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)");

			log.debug(sql.toString());
			// RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the new row's key.
			pstmt = conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			pstmt.setInt(i++, tb.getTaskId());
			pstmt.setInt(i++, projectId);
			pstmt.setString(i++, tb.getTaskName());
			pstmt.setInt(i++, tb.getTaskTimeLimit() );
			pstmt.setInt(i++, tb.getTaskTimeLimitType() );
			pstmt.setInt(i++, tb.getPercent());
			pstmt.setInt(i++, tb.getPriority());
			pstmt.setDate(i++, tb.getStartDate());
			pstmt.setDate(i++, tb.getEndDate());

			pstmt.setDate(i++, tb.getTaskLastDateLimit());
			pstmt.setInt(i++, tb.getTaskDateType());
			pstmt.setDate(i++, tb.getTaskDateLimit());
			pstmt.setInt(i++, tb.getTaskType());

			pstmt.setString(i++, tb.getCreator());
			pstmt.setString(i++, tb.getPrincipal());
			pstmt.setString(i++, tb.getRemark());
			pstmt.setInt(i++, tb.getTaskState());
			
			pstmt.executeUpdate();
			// If the driver returns no key row, the bean keeps whatever id it had before. The
			// resource and predecessor inserts would then use that old value.
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				tb.setId(rset.getInt(1));				
				log.debug( tb.getId() );
			}

		} finally {
			// Only the result set and statement are closed here. The connection belongs to the
			// caller, which commits or rolls back.
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Replaces a task's resource rows. It deletes every tc_task_resource row for the key and then
	 * batch-inserts the list, so calling it twice with the same list leaves one copy. tc_task_Id
	 * is the task's primary key.
	 */
	private void addTaskResource(List<TaskResource> list,Integer tc_task_Id,
			Connection conn,Integer projectId) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement pstmt = null;
		try {
			String sql = new StringBuilder()
						.append("delete from ")
						.append(database)
						.append(".tc_task_resource where tc_task_id = ?")
						.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, tc_task_Id);
			pstmt.execute();
			
			// A null or empty list stops after the delete, which is how a task's resources are
			// cleared.
			if( list == null || list.size() == 0 ){
				return;
			}
			
			sql = new StringBuilder()
						.append("insert into ")
						.append(database)
						.append(".tc_task_resource (tc_task_id,tc_task_actor,tc_task_unit,tc_task_type) values (?,?,?,?)")
						.toString();

			pstmt = conn.prepareStatement(sql);

			// One prepared insert serves every resource. Each pass overwrites all four parameters
			// before addBatch, so no value carries over from the previous resource.
			for (TaskResource tr : list) {
				pstmt.setInt(1, tc_task_Id);
				pstmt.setString(2, tr.getName());
				pstmt.setInt(3, tr.getUnit());
				pstmt.setInt(4, tr.getType());

				pstmt.addBatch();
			}

			// All inserts go out in one batch. Three resources give three rows with the same
			// tc_task_id.
			pstmt.executeBatch();

		} finally {
			if( pstmt != null ){
				pstmt.close();
			}
		}

	}

	/**
	 * Same delete-then-insert replacement as addTaskResource, for predecessor links. Each Integer
	 * in the list becomes one tc_task_preceding row that pairs this task's key with a predecessor
	 * id. A null element fails at the unboxing in setInt.
	 */
	private void addPrecedingList(List<Integer> list,Integer tc_task_Id, Connection conn,Integer projectId)
								throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement pstmt = null;

		try {

			String sql = new StringBuilder()
							.append("delete from ")
							.append(database)
							.append(".tc_task_preceding where tc_task_id = ?")
							.toString();
							
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, tc_task_Id);
			pstmt.execute();
			
			if( list == null || list.size()==0 ){
				return;
			}
			
			sql = new StringBuilder()
						.append("insert into ")
						.append(database)
						.append(".tc_task_preceding (tc_task_id,tc_preceding_task_id) values (?,?)")
						.toString();
			
			pstmt = conn.prepareStatement(sql);

			// This task's side is the primary key passed in. The predecessor side is joined
			// against task.task_id in queryPrecedingByTaskId, so the list elements are task_ID
			// numbers.
			for (Integer id : list) {
				pstmt.setInt(1, tc_task_Id);
				pstmt.setInt(2, id);

				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
		} finally {
			if( pstmt != null ){
				pstmt.close(); 
			}
		}

	}

	/**
	 * Looks a task up by its primary key Id. There is no project or task_enable filter, so
	 * soft-deleted tasks are returned too. The result is null when no row matches.
	 */
	@Override
	public TaskBean getTaskById(Integer Id, Integer projectId)throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		TaskBean task = null;
		
		StringBuffer sql = new StringBuffer()
					.append("select * from ")
					.append(database)
					.append(".tc_task where Id = ?");

		try {

			session = openSession();
			conn = session.connection();

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, Id);
			
			rset = pstmt.executeQuery();
			if (rset.next()) {
				task = getTaskFromDB(rset);
			} 
			

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}

		return task;

	}

	/**
	 * Rewrites every editable column of the task row found by primary key. It then replaces the
	 * resources and predecessors and appends the history rows, all in one transaction. task_ID,
	 * project_id, task_creator and task_enable are not in the SET list, so they keep their stored
	 * values.
	 */
	@Override
	public void updateTask(TaskBean tb,
			List<TaskHistory> historyList, 
			String userName,
			Integer projectId) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			session = openSession();
			conn = session.connection();

			conn.setAutoCommit(false);

			StringBuffer sb = new StringBuffer();
			sb.append(	new StringBuilder()
										.append("update ")
										.append(database)
										.append(".tc_task set task_name=?,task_Time_limit=?,task_time_limit_type=?").toString()
								)
						.append(",task_percent=?,task_priority=?,task_start_date=?,task_end_date=?,task_lastDate_limit=?")
						.append(",task_date_type=?,task_date_limit=?,task_type=?,task_principal=?")
						.append(",task_remark=?,task_state=? where id=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, tb.getTaskName());
			pstmt.setInt(2, tb.getTaskTimeLimit() );
			pstmt.setInt(3, tb.getTaskTimeLimitType());
			pstmt.setInt(4, tb.getPercent());
			pstmt.setInt(5, tb.getPriority());
			pstmt.setDate(6, tb.getStartDate());
			pstmt.setDate(7, tb.getEndDate());

			pstmt.setDate(8, tb.getTaskLastDateLimit());
			pstmt.setInt(9, tb.getTaskDateType());
			pstmt.setDate(10, tb.getTaskDateLimit());
			pstmt.setInt(11, tb.getTaskType());
			pstmt.setString(12, tb.getPrincipal());
			pstmt.setString(13, tb.getRemark());
			pstmt.setInt(14, tb.getTaskState());
			// Parameters 1 to 14 follow the SET order. Parameter 15 is the WHERE id, the primary
			// key.
			pstmt.setInt(15, tb.getId());
			
			pstmt.execute();

			// The resource and predecessor lists are replaced as a whole. Passing null or an empty
			// list clears them rather than leaving them as they were.
			addTaskResource(tb.getResourceList(), tb.getId(), conn,projectId);
			addPrecedingList(tb.getPrecedingList(),tb.getId(), conn,projectId);
			// historyList must not be null, since addTaskHistory iterates it directly. An empty
			// list still runs an empty batch and the commit goes ahead.
			addTaskHistory(historyList, userName, conn,projectId);

			conn.commit();

		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Soft delete: task_enable becomes 1. The paged and counted task lists, which filter on
	 * task_enable=0, then skip the task, while getTaskById still finds it. The row update and a
	 * type-0 history row commit together.
	 */
	@Override
	public void deleteTask(Integer id,String userName,Integer projectId) throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = new StringBuilder()
							.append("update ")
							.append(database)
							.append(".tc_task set task_enable = 1 where id=?")
							.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.execute();
			// The history row is keyed by the same primary key as the update, with the delete
			// remark text. It runs on this connection before the commit.
			addTaskHistory(id,0,userName, "已删除 ", conn,projectId);

			conn.commit();

		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}

	// 记录日志
	public void addTaskHistory(int tc_task_Id, int historyType,
			String userName, String remark, Connection conn,Integer projectId)
			throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		// Writes one history row on the caller's connection, stamped with StringUtil.getNow() as
		// TC_Update_Date. The init and update value columns are not part of this insert. The
		// caller commits or rolls back.
		PreparedStatement pstmt = null;

		try {
			String sql = new StringBuilder()
							.append("insert into ")
							.append(database)
							.append(".tc_task_history (tc_task_id,tc_history_type,TC_Update_User,TC_Update_Date,tc_history_remark) values (?,?,?,?,?)")
							.toString();
		
			pstmt = conn.prepareStatement(sql);
	
			pstmt.setInt(1, tc_task_Id);
			pstmt.setInt(2, historyType);
			pstmt.setString(3, userName);
			pstmt.setTimestamp(4, StringUtil.getNow());
			pstmt.setString(5, remark);
	
			pstmt.execute();
			
		} finally {
			if( pstmt != null ){
				pstmt.close();
			}
		}
	}

	/**
	 * Batch form used by updateTask. Each TaskHistory supplies its own task id, type, old value,
	 * new value and remark. The user name passed in is written on every row, and the timestamp is
	 * taken from StringUtil.getNow() per row.
	 */
	public void addTaskHistory(List<TaskHistory> list, String userName,
			Connection conn,Integer projectId) throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement pstmt = null;

		try {
			String sql = new StringBuilder()
								.append("insert into ")
								.append(database)
								.append(".tc_task_history (tc_task_id,tc_history_type,tc_init_value,tc_update_value,")
								.append("TC_Update_User,TC_Update_Date,tc_history_remark) values (?,?,?,?,?,?,?)")
								.toString();

			pstmt = conn.prepareStatement(sql);

			// One reused statement collects all rows, and a single executeBatch sends them after
			// the loop.
			for (TaskHistory th : list) {
				pstmt.setInt(1, th.getTcTaskId());
				pstmt.setInt(2, th.getTcHistoryType());
				pstmt.setString(3, th.getTcInitValue());
				pstmt.setString(4, th.getTcUpdateValue());
				pstmt.setString(5, userName);
				pstmt.setTimestamp(6, StringUtil.getNow());
				pstmt.setString(7, th.getTcHistoryRemark());

				pstmt.addBatch();
			}

			pstmt.executeBatch();
		} finally {
			if( pstmt != null ){
				pstmt.close();
			}
		}

	}

	/**
	 * Returns the history of one task by primary key, newest tc_update_date first. The returned
	 * objects carry type, old and new values, remark, user and date; no task id is set on them.
	 */
	@Override
	public Vector<TaskHistory> queryTaskHistory(Integer tc_task_id,
			Integer projectId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Vector<TaskHistory> vc = new Vector<TaskHistory>();
		try {

			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder()
									.append("SELECT tc_history_type,tc_init_value,tc_update_value,tc_update_user,tc_update_date,Tc_history_remark FROM ")
									.append(database)
									.append(".tc_task_history t where tc_task_id = ? order by  tc_update_date desc")
									.toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, tc_task_id);

			rset = pstmt.executeQuery();
			// tc_update_date is read through getDate, so the value arrives as a java.sql.Date.
			while (rset.next()) {
				TaskHistory th = new TaskHistory();
				th.setTcHistoryType(rset.getInt("tc_history_type"));
				th.setTcInitValue(rset.getString("tc_init_value"));
				th.setTcUpdateValue(rset.getString("tc_update_value"));
				th.setTcHistoryRemark(rset.getString("Tc_history_remark"));
				th.setTcUpdateUser(rset.getString("tc_update_user"));
				th.setTcUpdateDate(rset.getDate("tc_update_date"));

				vc.add(th);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}

		return vc;

	}
	
	/**
	 * Resolves task_ID numbers, not primary keys, to names for the live tasks of the project. Each
	 * id is appended as a literal "or task_Id=n" term, so the statement text grows by one term per
	 * id.
	 */
	@Override
	public Vector<TaskBean> queryTasksName(List<Integer> taskIds,
			Integer projectId) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Vector<TaskBean> vc = new Vector<TaskBean>();
		try {

			session = openSession();
			conn = session.connection();

			// The first term, task_Id=-1, gives the OR chain a start, so an empty list still
			// yields a complete condition. With [4, 9] the tail reads "(task_Id=-1 or task_Id=4 or
			// task_Id=9)". projectId is appended as a number rather than bound.
			StringBuffer sql = new StringBuffer()
										.append("SELECT task_Id,task_Name FROM ")
										.append(database)
										.append(".tc_task t where task_enable=0 and project_Id=")
										.append(projectId).append(" and (task_Id=-1");

			for (Integer taskId : taskIds) {
				sql.append(" or task_Id=").append(taskId);
			}
			sql.append(")");
			
			log.debug(sql.toString());

			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TaskBean tb = new TaskBean();

				tb.setTaskId(rset.getInt("task_Id"));
				tb.setTaskName(rset.getString("task_Name"));

				vc.add(tb);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}

		return vc;
	}

	/**
	 * Reads the resource rows that addTaskResource wrote for a task's primary key. There is no
	 * ORDER BY, so the order is whatever the database returns.
	 */
	@Override
	public Vector<TaskResource> queryResourceByTaskId(Integer tc_task_Id,Integer projectId)throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Vector<TaskResource> vc = new Vector<TaskResource>();
		try {

			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder()
							.append("select tc_task_actor,tc_task_unit,tc_task_type from ")
							.append(database)
							.append(".tc_task_resource where tc_task_id = ?")
							.toString();

			log.debug(sql);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, tc_task_Id);

			rset = pstmt.executeQuery();
			while (rset.next()) {
				TaskResource tr = new TaskResource();
				tr.setName(rset.getString("tc_task_actor"));
				tr.setUnit(rset.getInt("tc_task_unit"));
				tr.setType(rset.getInt("tc_task_type"));
				vc.add(tr);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}

		return vc;

	}

	/**
	 * Each entry is a two-element array [task_ID, task_name] for one predecessor. It is matched by
	 * the predecessor's task_ID and limited to the project. task_enable is not in the WHERE, so
	 * soft-deleted predecessors are listed as well.
	 */
	@Override
	public Vector<String[]> queryPrecedingByTaskId(Integer tc_task_Id,Integer projectId)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Vector<String[]> vc = new Vector<String[]>();
		try {

			// 项目库名
			String database = this.setDatabase(projectId);
			
			session = openSession();
			conn = session.connection();

			// The schema name is written into both table references, so the join stays inside one
			// project database.
			String sql = new StringBuilder()
						.append("SELECT task.task_Id,task.task_Name FROM ")
						.append(database)
						.append(".tc_task_preceding t inner join ")
						.append(database)
						.append(".tc_task task on t.tc_preceding_task_id = task.task_id ")
						.append("where task.project_id = ? and t.tc_task_Id =?") 
						.toString();
			log.debug(sql);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,tc_task_Id);

			rset = pstmt.executeQuery();
			while (rset.next()) {
				String[] preArr = new String[2];
				preArr[0] = rset.getString(1);
				preArr[1] = rset.getString(2);
				
				vc.add(preArr);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}

		return vc;

	}

	/**
	 * 查询已分配给该用户，待处理的需求评审
	 * @param projectId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<String[]> queryReqTask(Integer projectId,Integer userId) throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		// Each row is [rqId, name, theme, review pk_id, status] as strings, for reviews still at
		// status 0 that are assigned to userId. Both the requirement and its review row must carry
		// the project id. The session is opened before the try, and the finally after the query
		// releases it.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqTaskArr = new Vector<String[]>();

		String sql = new StringBuilder()
			.append("select r.rqId,r.name,r.theme,rr.pk_id,rr.status from ")
			.append(database)
			.append(".requirement as r ")
			.append("inner join ")
			.append(database)
			.append(".tc_req_review as rr on r.rqId = rr.fk_rq_id ")
			.append("where r.project_id = ? and rr.project_id = ? and rr.status=0 and rr.reviewer = ?")
			.toString();

			log.debug( sql );

		try {
			ps = conn.prepareStatement(sql.toString());// 创建执行的statement类
			ps.setInt( 1, projectId);
			ps.setInt( 2, projectId);
			ps.setInt( 3, userId );
			rs = ps.executeQuery();

			// getString turns the numeric ids and status into text, so callers compare them as
			// strings.
			while (rs.next()) {
				String[] obj = new String[5];
				obj[0] = rs.getString(1);
				obj[1] = rs.getString(2);
				obj[2] = rs.getString(3);
				obj[3] = rs.getString(4);
				obj[4] = rs.getString(5);
				reqTaskArr.add(obj);
			}
			
		} finally {
			this.closeSession(rs, ps, conn, session);
		}

		return reqTaskArr;
	}

	/**
	 * 查询当前需求基本数据
	 * @param projectId
	 * @param reqId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<Object[]> queryReqBaseInfo(Integer projectId,Integer reqId ,String lang )throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		// Returns at most one array, because only the first row is read. The slots hold id, name,
		// priority label, category, created date and user, last editor and date, remark and state.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<Object[]> reqBaseInfoArr = new Vector<Object[]>();

		String sql = new StringBuilder()
		.append("SELECT RQID,NAME,RQ_STATE,PRIORITY,REQ_RBT,RQ_Remark,created_user,created_date,RQ_LAST_MENDER,RQ_LAST_ModifiedDate from ")
		.append(database)
		.append(".requirement where project_id= ? and RQID= ?")
		.toString();

		try {
		log.debug( sql );

		ps = conn.prepareStatement(sql.toString());// 创建执行的statement类
		ps.setInt(1, projectId);
		ps.setInt(2, reqId);
		rs = ps.executeQuery();

		if (rs.next()) {
			Object[] obj = new Object[10];
			obj[0] = rs.getString("RQID");//需求ID
			obj[1] = rs.getString("NAME");//需求名
			// The raw PRIORITY value indexes the array returned by
			// RequirementTreeNode.requirementPriority(lang), so the stored value must be a valid
			// index into it.
			obj[2] = RequirementTreeNode.requirementPriority(lang)[rs.getInt("PRIORITY")];//业务优先级
			obj[3] = rs.getString("REQ_RBT");//需求行业分类
			obj[4] = rs.getDate("created_date");//创建日期
			obj[5] = rs.getString("created_user");//创建人
			obj[6] = rs.getString("RQ_LAST_MENDER");//最后修改人
			obj[7] = rs.getDate("RQ_LAST_ModifiedDate");//最后修改时间
			obj[8] = rs.getString("RQ_Remark");//描述
			obj[9] = rs.getString("RQ_STATE");//状态
			reqBaseInfoArr.add(obj);
		}
		
		} finally {
		this.closeSession(rs, ps, conn, session);
		}
		return reqBaseInfoArr;
	}

	/**
	 * 获取需求评审信息
	 * @param projectId
	 * @param reqId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<String[]> queryReqReviewInfo(Integer projectId,Integer reqId,Integer userId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		// Lists every review row of one requirement with the reviewer's user id and name. Both
		// joins are LEFT joins, so a review whose reviewer is not in the project's user list, or
		// is not enabled, still appears with null id and name.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqReviewInfoArr = new Vector<String[]>();

		// The constant "0 flag" column gives every row the same flag value, read back as the text
		// "0".
		String sql = new StringBuilder()
					.append("SELECT review.pk_id,review.status,review.remark,review.review_datetime," )
					.append( "usr.id,usr.username , 0 flag FROM " )
					.append(database)
					.append( ".tc_req_review review " )
					.append( "left join " )
					.append(database)
					.append( ".project_user_list_table user_list on review.project_id = user_list.project_id " )
					.append( "and review.reviewer = user_list.user_id " )
					.append( "left join " )
					.append(database)
					.append( ".User_table usr on user_list.user_id = usr.id and usr.enabled = 1 " )
					.append( "where review.project_id = ? and review.fk_rq_id = ?" )
					.toString();

			try {
			log.debug( sql );

			ps = conn.prepareStatement(sql.toString());// 创建执行的statement类
			ps.setInt( 1, projectId);
			ps.setInt( 2, reqId );
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] obj = new String[7];
				obj[0] = rs.getString("pk_id");//主键
				obj[1] = rs.getString("status");//评审状态
				obj[2] = rs.getString("remark");//评审说明
				Date reveview = rs.getDate("review_datetime");//评审时间
				// obj[3] stays null when review_datetime is null. Otherwise it holds the date in
				// the yyyy-mm-dd form that java.sql.Date.toString() produces.
				if(reveview != null){
					obj[3] = reveview.toString();//评审时间
				}
				obj[4] = rs.getString("id");//用户ID
				obj[5] = rs.getString("username");//用户名
				obj[6] = rs.getString("flag");//标志
				reqReviewInfoArr.add(obj);
			}

		} finally {
		this.closeSession(rs, ps, conn, session);
		}
		return reqReviewInfoArr;
	}

	/**
	 * 获取当前需求下面的场景
	 * @param projectId
	 * @param reqId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<String[]> queryReqSceneInfo(Integer projectId,Integer reqId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		// Returns one ten-slot string array per scene of the requirement in the project, in
		// database order.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> sceneInfoArr = new Vector<String[]>();

		String sql = new StringBuilder()
					.append("select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master," )
					.append("created_user,created_date,sceneimg from " )
					.append(database)
					.append(".tc_req_scene where project_id= ? and fk_req_id = ?")
					.toString();

			try {
			ps = conn.prepareStatement(sql);// 创建执行的statement类
			ps.setInt(1, projectId );
			ps.setInt(2, reqId );
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] obj = new String[10];
				obj[0] = rs.getString("pk_id");//主键ID
				obj[1] = rs.getString("scene_name");//场景名称
				obj[2] = rs.getString("scene_desc");//场景描述
				obj[3] = rs.getString("scene_RBT");//行业分类
				obj[4] = rs.getString("scene_Complexity");//复杂度
				obj[5] = rs.getString("target_source");//目标来源
				obj[6] = rs.getString("file_name");//相关文档
				obj[7] = rs.getString("master");//测试负责人
				obj[8] = rs.getString("created_user");//创建人
				// created_date becomes text through Date.toString(), which gives the yyyy-mm-dd
				// form.
				Date createdDate = rs.getDate("created_date");
				obj[9] = createdDate.toString();//创建时间
				sceneInfoArr.add(obj);
			}
			
		} finally {
		this.closeSession(rs, ps, conn, session);
		}
		return sceneInfoArr;
	}

	/**
	 * 获取需求对应的用例
	 * @param projectId
	 * @param reqId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<String[]> queryReqCaseInfo(Integer projectId,Integer reqId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		// Lists every case under the requirement's scenes, ordered by scene id. A correlated
		// subquery counts the bug_table rows of the project that point at each case, and that
		// count is returned as text in the last slot.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> caseInfoArr = new Vector<String[]>();

		// Four placeholders, in text order: the project for the bug count, then the project and
		// requirement for the scene subquery, then the project for the case subquery.
		String sql = new StringBuilder()
				.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name,cs.name," )
					.append("cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description," )
					.append("(select count(id) from " )
					.append(database)
					.append(".bug_table where project_id = ? and fk_case_id = cs.pk_id) as bc from " )
					//测试场景表
					.append("(select fk_req_id,scene_name,pk_id from " )
					.append(database)
					.append(".tc_req_scene where project_Id = ? and fk_req_id = ? ) sc " )
					//所有用例表
					.append("inner join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from " )
					.append(database)
					.append(".allcase where project_Id = ? ) cs " )
					.append("on sc.pk_id = cs.fk_scene_id order by sc.pk_id" ).toString();

			try {
			ps = conn.prepareStatement(sql);// 创建执行的statement类
			// The binding order follows the placeholders in the SQL text above, so reordering the
			// SQL means reordering these calls too.
			ps.setInt(1, projectId );
			ps.setInt(2, projectId );
			ps.setInt(3, reqId );
			ps.setInt(4, projectId );
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] obj = new String[10];
				obj[0] = rs.getString("fk_req_id");//需求ID
				obj[1] = rs.getString("scene_name");//场景名称
				obj[2] = rs.getString("description");//场景描述
				obj[3] = rs.getString("pk_id");//用例ID
				// A null case name becomes an empty string. Every other column keeps SQL NULL as
				// null.
				obj[4] = rs.getString("name") == null ? "" : rs.getString("name");//用例名称
				obj[5] = rs.getString("description");//用例描述
				obj[6] = rs.getString("case_RBT");//分类
				obj[7] = rs.getString("is_Invalidation");//是否废止
				obj[8] = rs.getString("auditing_state");//当前阶段
				obj[9] = rs.getString("bc");//关联BUG
				caseInfoArr.add(obj);
			}
			
		} finally {
		this.closeSession(rs, ps, conn, session);
		}
		return caseInfoArr;
	}

	/**
	 * Builds the bug list for one requirement. A derived table joins scenes, cases and bugs of the
	 * same project. LEFT joins then turn the resolution, status, severity and priority codes into
	 * texts from tx_pklistmemo by plname, and add the reporter and handler user names.
	 */
	@Override
	public Vector<String[]> queryReqBugInfo(Integer projectId,Integer reqId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> bugInfoArr = new Vector<String[]>();

		// Because the lookups are LEFT joins, a bug without a matching memo or user row is still
		// listed, with null in those columns. Only the severity lookup is also limited to memo
		// rows of project_Id -1.
		String sql = new StringBuilder()
							.append("select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc,")
							.append("memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,")
							.append("user_reporter.username reporter,user_handler.username handler from (")
							.append("select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,")
							.append("cs.pk_id case_id,cs.table_name, cs.name,")
							.append("bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id,bug.priority,")
							.append("bug.severity,bug.resolution from ")
							.append(database)
							.append(".tc_req_scene sc,")
							.append(database)
							.append(".allcase cs,")
							.append(database)
							.append(".bug_table bug where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id and ")
							.append("sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case left join ")
//					resolution
							.append(database)
							.append(".tx_pklistmemo memo_resolution on ")
							.append("memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ")
	//					status
							.append("left join ")
							.append(database)
							.append(".tx_pklistmemo memo_status on  memo_status.tx_value = scene_case.status and memo_status.plname = ")
							.append("'bug_table_status' left join ")
			//					severity

							.append(database)
							.append(".tx_pklistmemo memo_severity on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = ")
							.append("'bug_table_severity' and memo_severity.project_Id = -1 left join ")
	//					priority
							.append(database)
							.append(".tx_pklistmemo memo_priority on  memo_priority.tx_value = scene_case.priority and")
							.append(" memo_priority.plname = 'bug_table_priority' left join ")
//					reporter_id reporter
							.append(database)
							.append(".user_table user_reporter on  scene_case.reporter_id = user_reporter.id ")
//				 handler_id handler
							.append("left join ")
							.append(database)
							.append(".user_table user_handler on  scene_case.handler_id = user_handler.id where scene_case.project_id = ? and scene_case.fk_req_id = ?")
							.toString();

			try {
			ps = conn.prepareStatement(sql);// 创建执行的statement类
			// The two parameters bind the outer WHERE on the derived table, its project id and
			// requirement id.
			ps.setInt(1, projectId );
			ps.setInt(2, reqId );
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] obj = new String[14];
				obj[0] = rs.getString("scene_id");//场景id
				obj[1] = rs.getString("scene_name");//场景名称
				obj[2] = rs.getString("case_id");//用例id
				obj[3] = rs.getString("name");//用例名称
				obj[4] = rs.getString("id");//bug编号
				obj[5] = rs.getString("alias");//bug别名
				obj[6] = rs.getString("status_desc");//bug状态
				obj[7] = rs.getString("reso_desc");//解决方式
				obj[8] = rs.getString("severity_desc");//严重性
				obj[9] = rs.getString("priority_desc");//优化级
				// date_submitted is returned in the driver's string form, while last_updated is
				// cut to a yyyy-mm-dd date string.
				obj[10] = rs.getString("date_submitted");//录入日期
				obj[11] = rs.getDate("last_updated").toString();//最后更新日期
				obj[12] = rs.getString("reporter");//汇报人
				obj[13] = rs.getString("handler");//BUG责任人

				bugInfoArr.add(obj);
			}
			
		} finally {
		this.closeSession(rs, ps, conn, session);
		}
		return bugInfoArr;
	}

	
	/**
	 * Records one reviewer's verdict on one requirement. The status, remark and the current time
	 * from StringUtil.getNow() go onto the row matched by project, reviewer and requirement, in
	 * its own transaction.
	 */
	@Override
	public void saveReqReviewInfo(Integer projectId, Integer reqId,	Integer userId, Integer reviewStatus, String reviewRemark) throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		String sql = new StringBuilder()
							.append("update ")
							.append(database)
							.append(".tc_req_review set status = ? ,review_datetime =?, remark = ? ")
							.append("where project_id = ? and reviewer = ? and fk_rq_id = ? ")
							.toString();
			try {
				conn.setAutoCommit(false);
				
				ps = conn.prepareStatement(sql);// 创建执行的statement类
				ps.setInt(1, reviewStatus );
				ps.setTimestamp(2, StringUtil.getNow() );
				ps.setString(3, reviewRemark );
				ps.setInt(4, projectId );
				ps.setInt(5, userId );
				ps.setInt(6, reqId );
				// If no row matches, executeUpdate changes nothing and the commit still runs, so
				// the call succeeds without effect.
				ps.executeUpdate();
				
				conn.commit();
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			} finally {
				closeSession(null, ps, conn, session);
			}
		
	}

	/**
	 * Pending (status 0) case reviews for the reviewer, as [case pk_id, table_name, name, review
	 * pk_id, status]. The case and review are joined on both project id and case id, so only the
	 * case side needs the project filter.
	 */
	@Override
	public Vector<String[]> queryCaseTask(Integer projectId, Integer userId)throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> caseTaskArr = new Vector<String[]>();

		String sql = new StringBuilder()
							.append("select c.pk_id,c.table_name,c.name,cr.pk_id,cr.status from ")
							.append(database)
							.append(".allcase c ")
							.append("inner join ")
							.append(database)
							.append(".tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id ")
							.append("where cr.status = 0 and c.project_id = ? and cr.reviewer = ?")
							.toString();

		try {
		ps = conn.prepareStatement(sql);// 创建执行的statement类
		ps.setInt( 1, projectId );
		ps.setInt( 2, userId );
		rs = ps.executeQuery();

		while (rs.next()) {
			String[] obj = new String[5];
			obj[0] = rs.getString(1);
			obj[1] = rs.getString(2);
			obj[2] = rs.getString(3);
			obj[3] = rs.getString(4);
			obj[4] = rs.getString(5);
			
			caseTaskArr.add(obj);
		}
		
		} finally {
		this.closeSession(rs, ps, conn, session);
		}

		return caseTaskArr;
	}

	/**
	 * Bugs whose handler is userId in the project. They get the same tx_pklistmemo and user_table
	 * lookups as queryReqBugInfo, but the severity memo is not limited to project -1 here.
	 */
	@Override
	public Vector<String[]> queryBugTask(Integer projectId, Integer userId)throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> bugTaskArr = new Vector<String[]>();

		// Each lookup table joins on both its code value and its plname, so one memo table serves
		// all four code kinds.
		String sql = new StringBuilder()
						.append("select bug.id,bug.bug_new_id,bug.alias,bug.summary,bug.reproducibility,bug.category,bug.deadline,")
						.append("bug.fk_case_id,bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id,bug.priority,bug.severity,")
						.append("bug.resolution,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc,")
						.append("memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,")
						.append("user_reporter.username reporter,user_handler.username handler from ")
						.append(database)
						.append(".bug_table bug ")
//   resolution
						.append("left join ")
						.append(database).append(".tx_pklistmemo memo_resolution on  memo_resolution.tx_value = bug.resolution and memo_resolution.plname = 'bug_table_resolution' ")
//   status
						.append("left join ")
						.append(database).append(".tx_pklistmemo memo_status on  memo_status.tx_value = bug.status and memo_status.plname = 'bug_table_status' ")
//   severity
						.append("left join ")
						.append(database).append(".tx_pklistmemo memo_severity on  memo_severity.tx_value = bug.severity and memo_severity.plname = 'bug_table_severity' ")
//   priority
						.append("left join ")
						.append(database).append(".tx_pklistmemo memo_priority on  memo_priority.tx_value = bug.priority and memo_priority.plname = 'bug_table_priority' ")
//   reporter_id "reporter" 
						.append("left join ")
						.append(database).append(".user_table user_reporter on  bug.reporter_id = user_reporter.id ")
//   handler_id "handler"
						.append("left join ").append(database).append(".user_table user_handler on  bug.handler_id = user_handler.id ")
						.append("where bug.project_id = ? and bug.handler_id = ?")
						.toString();

		try {
		ps = conn.prepareStatement(sql);// 创建执行的statement类
		
		ps.setInt(1, projectId );
		ps.setInt( 2, userId );
		rs = ps.executeQuery();

		while (rs.next()) {
			String[] obj = new String[16];
			obj[0] = rs.getString("bug.id");
			obj[1] = rs.getString("bug.bug_new_id");
			obj[2] = rs.getString("bug.alias");
			obj[3] = rs.getString("bug.summary");//概述
			// Severity appears twice in the array: as the memo text at index 4 and as the raw code
			// at index 10. Callers can show one and sort or filter on the other.
			obj[4] = rs.getString("severity_desc");//严重性
			obj[5] = rs.getString("reso_desc");//解决方式
			obj[6] = rs.getString("status_desc");//bug状态
			obj[7] = rs.getString("reporter");//汇报人
			obj[8] = rs.getString("bug.date_submitted");//录入日期
			obj[9] = rs.getString("bug.priority");//优先级
			obj[10] = rs.getString("bug.severity");//严重性
			obj[11] = rs.getString("bug.reproducibility");//可复现性
			obj[12] = rs.getString("bug.category");//分类
			obj[13] = rs.getString("bug.deadline");//最后期限
			obj[14] = rs.getString("bug.last_updated");//最后更新日期
			obj[15] = rs.getString("bug.fk_case_id");//用例id

			bugTaskArr.add(obj);
		}
		
		} finally {
		this.closeSession(rs, ps, conn, session);
		}

		return bugTaskArr;
	}


	/**
	 * Creates a task (type 1) or reuses an existing one (type 2). It then writes one link row
	 * holding every module id as a comma list, and adds open reviewer rows for link types 2, 4 and
	 * 5, all in one transaction. Returns the task's primary key.
	 */
	public int createTask(int type,int id,int projectId ,String taskName,int linkType,
			String taskCreator, String startTime,String endTime,
			int status,String taskDesc,List moduleIdList,List userIdList) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		TaskBean taskBean= new TaskBean();
		try {
			// The schema name returned here is not kept. Each helper calls setDatabase again for
			// its own SQL.
			this.setDatabase(projectId);
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);

			if(type == 1){
				// task_ID 0 is the value the load-flag-2 queries select with task_id = 0, so this
				// task is listed among the unplanned ones.
				taskBean.setTaskId(0);
				taskBean.setTaskName(taskName);
				taskBean.setCreator(taskCreator);
				taskBean.setStartDate(Date.valueOf(startTime));
				taskBean.setEndDate(Date.valueOf(endTime));
				taskBean.setTaskState(status);
				taskBean.setRemark(taskDesc);
				taskBean.setTaskType(linkType);
				createTask(taskBean,projectId,con);
			}

			// For type 2 the bean carries only the primary key of the existing task, which the
			// link and review steps below use.
			if(type == 2){ //修改
				taskBean.setId(id);
			}
			
			// moduleIdList must not be null. With an empty list neither a link nor any reviewer
			// row is written, and only the optional task insert commits.
			if(moduleIdList.size()>0){
				createTaskLink(taskBean.getId(),moduleIdList,linkType,con,projectId);
				
				//更新ReqReview/CaseReview
				switch (linkType) {
					// Link types 2, 4 and 5 get reviewer rows for every pair of module and user.
					// Other link types stop after the link row.
					case 2://需求评审
						this.createReqReview(projectId,userIdList, moduleIdList, con);
						break;
					case 4://用例评审
						this.createCaseReview(projectId,userIdList, moduleIdList, con);
						break;
					case 5://测试计划评审
						this.createTestPlanReview(projectId,userIdList, moduleIdList, con);
						break;
					default:
						break;
				}
			}

			con.commit();
		} catch (SQLException e) {
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, con, session);
		}
			
		return taskBean.getId();
	}

	/**
	 * Short insert used when a review task is created. Only the name, creator, remark, dates,
	 * state and type are written, task_enable is 0, and the generated key is stored back with
	 * tb.setId. The caller's connection carries the transaction.
	 */
	public void createTask(TaskBean tb,Integer projectId, Connection conn) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {

			// Nine placeholders, bound by the running index i in the order of the column list.
			StringBuffer sql = new StringBuffer()
						.append("insert into ")
						.append(database)
						.append(".tc_task ")
						.append("(task_ID,project_id,task_name")
						.append(",task_creator,task_remark,Task_Start_Date,Task_End_Date")
						.append(",Task_State,Task_Type,task_enable) values (?,?,?,?,?,?,?,?,?,0)");
						

			log.debug(sql.toString());
			pstmt = conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);

			int i = 1;
			pstmt.setInt(i++, tb.getTaskId());
			pstmt.setInt(i++, projectId);
			pstmt.setString(i++, tb.getTaskName());
			pstmt.setString(i++, tb.getCreator());
			pstmt.setString(i++, tb.getRemark());
			pstmt.setDate(i++, tb.getStartDate());
			pstmt.setDate(i++, tb.getEndDate());
			pstmt.setInt(i++, tb.getTaskState());
			pstmt.setInt(i++, tb.getTaskType());
			pstmt.executeUpdate();
			
			// The key is read only when the driver returns one; with no key row, tb keeps its
			// previous id.
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				tb.setId(rset.getInt(1));
				log.debug(tb.getId());
			}

		} finally {
			rset.close();
			pstmt.close();
		}
	}

	/**
	 * Writes a single tc_task_links row whose TC_LINK_ID is the whole list joined with commas, so
	 * [12, 15, 20] becomes "12,15,20". Elements are appended in their toString form, so String and
	 * Integer lists both work.
	 */
	public void createTaskLink(int taskId,List moduleIdList,int linkType, Connection con,Integer projectId) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement ps = null;
		int moduleIdListLen = moduleIdList.size();
		
		// No separator goes before the first element, so one element gives just its own text.
		StringBuffer linkId = new StringBuffer();
		for (int i = 0; i< moduleIdListLen; i++) {
			if(i != 0){
				linkId.append(",");
			}
			linkId.append(moduleIdList.get(i));
		}

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("insert into ")
						.append(database)
						.append(".tc_task_links ")
						.append("(TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID) values(?,?,?)")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());

			int index = 1;

			ps.setInt(index++, taskId);
			ps.setInt(index++, linkType);
			// The joined ids go in as one string parameter. The JSONArray createTask overload
			// calls this once per id, so each of its link rows holds a single id.
			ps.setString(index++, linkId.toString());
			ps.execute();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}
	
	/**
	 * Adds open (status 0) tc_req_review rows for every pair of requirement id and user id that is
	 * not already in the project's review table. Ids are parsed from their toString form, so
	 * Integer and numeric String elements both work.
	 */
	public void createReqReview(int projectId,List userIdList,List reqIdList,Connection con) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		// The existing pairs are read once, before any insert, so the duplicate check sees only
		// rows present when the call began.
		List<Map> moduleList = queryReqReview(projectId,con);
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("insert into ")
						.append(database)
						.append(".tc_req_review ")
						.append("(PROJECT_ID,reviewer,status,fk_rq_id) values(?,?,?,?)")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			int index = 1;
			int reqIdListLen = reqIdList.size();
			for (int i = 0; i< reqIdListLen; i++) {
				int userIdListLen = userIdList.size();
				for (int j = 0; j < userIdListLen; j++) {
					
					// index is reset for each pair because the statement is reused. The four
					// placeholders are project, reviewer, status 0 and requirement id.
					index = 1;
					int userId = Integer.parseInt(userIdList.get(j).toString());
					int moduleId = Integer.parseInt(reqIdList.get(i).toString());
					
					//判断用户和模块是否已经存在
					int moduleListLen = moduleList.size();
					boolean isExist = false;
					// A linear scan over all existing pairs runs for each candidate pair. With 3
					// requirements, 4 users and 50 existing rows this is up to 600 comparisons.
					for(int k = 0; k< moduleListLen; k++){
						if(userId == Integer.parseInt(moduleList.get(k).get("userId").toString())
						&&moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())){
							isExist = true;
							break;
						}
					}
					
					
					//未存在的就做保存
					if(!isExist){
						ps.setInt(index++, projectId);
						ps.setInt(index++, userId);
						ps.setInt(index++, 0);
						ps.setInt(index++, moduleId);
						ps.addBatch();
					}
				}
				
				// The batch is sent once per requirement and carries the rows of every user not
				// yet assigned to it. A requirement whose users all exist sends an empty batch.
				ps.executeBatch();
			}

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Same pair-by-pair insert as createReqReview, against tc_allcase_review keyed by case id. The
	 * existing pairs come from queryCaseReview(int, Connection), whose maps hold Integer values.
	 */
	public void createCaseReview(int projectId,List userIdList,List caseIdList,Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		List<Map<String,Integer>> moduleList = queryCaseReview(projectId,con);
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("insert into ")
						.append(database)
						.append(".tc_allcase_review ")
						.append("(PROJECT_ID,reviewer,status,fk_case_id) values(?,?,?,?)")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			int index = 1;
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i< caseIdListLen; i++) {
				int userIdListLen = userIdList.size();
				for (int j = 0; j < userIdListLen; j++) {
					
					index = 1;
					int userId = Integer.parseInt(userIdList.get(j).toString());
					int moduleId = Integer.parseInt(caseIdList.get(i).toString());
					
					//判断用户和模块是否已经存在
					int moduleListLen = moduleList.size();
					boolean isExist = false;
					for(int k = 0; k< moduleListLen; k++){
						if(userId == Integer.parseInt(moduleList.get(k).get("userId").toString())
						&&moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())){
							isExist = true;
							break;
						}
					}
					
					
					//未存在的就做保存
					if(!isExist){
						ps.setInt(index++, projectId);
						ps.setInt(index++, userId);
						ps.setInt(index++, 0);
						ps.setInt(index++, moduleId);
						ps.addBatch();
					}
				}
				
				ps.executeBatch();
			}

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}
	
	/**
	 * Same loop as createCaseReview, writing open tc_scene_review rows keyed by fk_scene_id. The
	 * existing-pair list is read through queryCaseReview(int, Connection).
	 */
	public void createTestPlanReview(int projectId,List userIdList,List caseIdList,Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		List<Map<String,Integer>> moduleList = queryCaseReview(projectId,con);
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("insert into ")
						.append(database)
						.append(".tc_scene_review ")
						.append("(PROJECT_ID,reviewer,status,fk_scene_id) values(?,?,?,?)")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			int index = 1;
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i< caseIdListLen; i++) {
				int userIdListLen = userIdList.size();
				for (int j = 0; j < userIdListLen; j++) {
					
					index = 1;
					int userId = Integer.parseInt(userIdList.get(j).toString());
					int moduleId = Integer.parseInt(caseIdList.get(i).toString());
					
					//判断用户和模块是否已经存在
					int moduleListLen = moduleList.size();
					boolean isExist = false;
					for(int k = 0; k< moduleListLen; k++){
						if(userId == Integer.parseInt(moduleList.get(k).get("userId").toString())
						&&moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())){
							isExist = true;
							break;
						}
					}
					
					
					//未存在的就做保存
					if(!isExist){
						ps.setInt(index++, projectId);
						ps.setInt(index++, userId);
						ps.setInt(index++, 0);
						ps.setInt(index++, moduleId);
						ps.addBatch();
					}
				}
				
				ps.executeBatch();
			}

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Changes the remark, dates and state of one task on the caller's connection. The name, rule
	 * and links stay as they are. The row must match both project_id and primary key.
	 */
	public void updateTask(int projectId,int taskId,String startTime,String endTime,int status,
									String taskDesc,Connection con) throws SQLException{
		
		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement ps = null;
		
		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
					.append("update ").append(database).append(".tc_task ")
					.append("set task_remark = ?,Task_Start_Date = ?,Task_End_Date = ?,Task_State = ? ")
					.append("where project_id = ? and id = ?")
					.toString()
				);

			ps = con.prepareStatement(sql.toString());
			
			ps.setString(1, taskDesc);
			// Date.valueOf parses the date-escape form, year-month-day with dashes, and throws
			// IllegalArgumentException for any other text, before the update runs.
			ps.setDate(2, java.sql.Date.valueOf(startTime));
			ps.setDate(3, java.sql.Date.valueOf(endTime));
			ps.setInt(4, status);
			ps.setInt(5, projectId);
			ps.setInt(6, taskId);

			ps.execute();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Reads the tc_task_links rows of a task into one untyped map with the keys id, taskId,
	 * linkType and linkId. The result is empty, never null, when the task has no link.
	 */
	public Map queryTaskLink(int taskId, Connection con,Integer projectId)throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		Map obj = new HashMap();

		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder()
				.append("select ID,TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID from ")
				.append(database)
				.append(".tc_task_links where tc_task_id = ?")
				.toString()
				);

		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, taskId);
		rs =  ps.executeQuery();
		
		// Each row overwrites the same four keys, so with several link rows the map holds the last
		// row read.
		while (rs.next()) {
			obj.put("id", rs.getInt(1));
			obj.put("taskId", rs.getInt(2));
			obj.put("linkType", rs.getInt(3));
			obj.put("linkId", rs.getString(4));
		}
		
		rs.close();
		ps.close();

		return obj;
	}

	/**
	 * Lists every (reviewer, requirement) pair of the project as maps with Integer values under
	 * userId and moduleId, for the duplicate check in createReqReview. Only the result set and
	 * statement are closed; the connection stays open.
	 */
	public List<Map> queryReqReview(int projectId,Connection con) throws SQLException{
		
		// 项目库名
		String database = this.setDatabase(projectId);
		List<Map> moduleList = new ArrayList<Map>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder()
				.append("select reviewer,fk_rq_id from ")
				.append(database)
				.append(".tc_req_review where project_id = ?")
				.toString()
				);

		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs =  ps.executeQuery();
		
		Map obj = null;
		while (rs.next()) {
			obj = new HashMap();
			obj.put("userId", rs.getInt(1));
			obj.put("moduleId", rs.getInt(2));
			moduleList.add(obj);
		}
		
		rs.close();
		ps.close();

		return moduleList;
	}
	
	/**
	 * Collects data for the given requirement ids: names by requirement id (moduleInfo), every
	 * review pk_id (reviewInfo), and the reviewer ids as keys of userInfo with empty values. The
	 * caller's connection stays open.
	 */
	public Map queryReqReviewUser(int projectId,String[] reqIdStrArr,Connection con) throws SQLException{
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		Map obj = new HashMap();
		Map reqInfo = new HashMap();
		Map userInfo = new HashMap();
		List reviewInfo = new ArrayList();

		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder()
				.append("SELECT r.rqId,r.name,re.pk_id,re.reviewer FROM ")
				.append(database)
				.append(".requirement as r inner join ")
				.append(database)
				.append(".tc_req_review as re on r.rqid = re.fk_rq_id").toString()
			);
		// The ids are appended into the IN list as text, so each element must be a number literal
		// such as "12". An empty array leaves the statement ending in "in ()".
		sql.append(" where r.project_id = ? and re.project_id = ? and r.rqid in (" );
		
		int reqIdStrArrLen = reqIdStrArr.length;
		for(int i = 0; i < reqIdStrArrLen; i++){
			if(i != 0){
				sql.append(",");
			}
			sql.append(reqIdStrArr[i]);
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		rs =  ps.executeQuery();
		// A requirement with several reviewers overwrites the same moduleInfo key with the same
		// name, while reviewInfo gains one entry per row.
		while (rs.next()) {
			reqInfo.put(rs.getInt(1), rs.getString(2));
			reviewInfo.add(rs.getInt(3));
			userInfo.put(rs.getString(4), "");
		}
		
		obj.put("moduleInfo", reqInfo);
		obj.put("userInfo", userInfo);
		obj.put("reviewInfo", reviewInfo);
		
		rs.close();
		ps.close();

		return obj;
	}

	/**
	 * Same pair list as queryReqReview(int, Connection), but read from tc_allcase_review and typed
	 * as Map<String,Integer>, so callers can read the ids without casting.
	 */
	public List<Map<String,Integer>> queryCaseReview(int projectId,Connection con) throws SQLException{
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		List<Map<String,Integer>> moduleList = new ArrayList<Map<String,Integer>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder()
				.append("select reviewer,fk_case_id from ")
				.append(database)
				.append(".tc_allcase_review where project_id = ?")
				.toString()
				);

		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs =  ps.executeQuery();
		
		Map<String,Integer> obj = null;
		while (rs.next()) {
			obj = new HashMap<String,Integer>();
			obj.put("userId", rs.getInt(1));
			obj.put("moduleId", rs.getInt(2));
			moduleList.add(obj);
		}
		
		rs.close();
		ps.close();

		return moduleList;
	}
	
	/**
	 * Rewrites the task's dates, state and remark and replaces the link row's id list. It then
	 * rebuilds the reviewer rows: the review rows of the previously linked ids are deleted from
	 * the table for linkType, and the new module ids get reviewers through the matching create
	 * method. All steps share one transaction.
	 */
	@Override
	public void updateTask(int projectId, int taskLinkId,int linkType, int taskId,
								String startTime, String endTime,int status, 
								String taskDesc, List moduleIdList, List userIdList)
								throws SQLException {
		
		setDatabase(projectId);
		
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);

			// The seven-argument updateTask leaves the task name unchanged; only remark, dates and
			// state are rewritten here.
			updateTask(projectId,taskId,startTime,endTime,status,taskDesc,con);
			
			// The old link ids must be read before updateTaskLink overwrites TC_LINK_ID, because
			// they decide which review rows the delete step removes. With no link row the map has
			// no "linkId" entry and the old list is empty.
			Map taskLinMap = queryTaskLink(taskId,con,projectId);
			String[] taskLinIdStrArr = taskLinMap.get("linkId") == null ? new String[0] : taskLinMap.get("linkId").toString().split(","); 
			
			// taskLinkId is the link row's own primary key, not the task id.
			updateTaskLink(taskLinkId,moduleIdList,con,projectId);
			
			//更新ReqReview/CaseReview
			switch (linkType) {
				// Each branch deletes by the old ids and then recreates by the new ones. Reviewers
				// of items kept from before therefore lose their recorded verdicts and start again
				// at status 0.
				case 2://需求评审
					deleteReqReview(projectId,taskLinIdStrArr,con);
					createReqReview(projectId,userIdList, moduleIdList, con);
					break;
				case 4://用例评审
					deleteCaseReview(projectId,taskLinIdStrArr,con);
					createCaseReview(projectId,userIdList, moduleIdList, con);
					break;
				case 5://测试计划评审
					deleteTestPlanReview(projectId,taskLinIdStrArr,con);
					createTestPlanReview(projectId,userIdList, moduleIdList, con);
					break;
				default:
					break;
			}

			con.commit();
		} catch (SQLException e) {
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, con, session);
		}
			
	}
	
	/**
	 * Overwrites TC_LINK_ID of one link row with the comma-joined module ids, in the same form
	 * createTaskLink writes. An empty list stores an empty string.
	 */
	public void updateTaskLink(int taskLinkId,List moduleIdList, Connection con,Integer projectId) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement ps = null;
		int moduleIdListLen = moduleIdList.size();
		
		StringBuffer linkId = new StringBuffer();
		for (int i = 0; i< moduleIdListLen; i++) {
			if(i != 0){
				linkId.append(",");
			}
			linkId.append(moduleIdList.get(i));
		}

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("update ")
						.append(database)
						.append(".tc_task_links ")
						.append("set tc_link_id = ? where id = ?")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());

			int index = 1;

			ps.setString(index++, linkId.toString());
			ps.setInt(index++, taskLinkId);

			ps.executeUpdate();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Updates the task row with the given dates, state and remark, then deletes the link row. For
	 * link types 2 and 4 it also removes the review rows of the previously linked ids. Other link
	 * types keep their review rows. The task row itself stays in place.
	 */
	@Override
	public void deleteTask(int projectId, int taskLinkId, int linkType,
							int taskId, String startTime,String endTime, 
							int status, String taskDesc) throws SQLException {

		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {

			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			// The task update runs before the link is read; all of it stays uncommitted until the
			// commit below.
			updateTask(projectId,taskId,startTime,endTime,status,taskDesc,con);

			Map taskLinMap = queryTaskLink(taskId,con,projectId);
			String[] taskLinIdStrArr = taskLinMap.get("linkId") == null ? new String[0] : taskLinMap.get("linkId").toString().split(","); 
			
			// The old ids were captured above, so deleting the link row here does not affect which
			// reviews are removed.
			deleteTaskLink(taskLinkId,con,projectId);
			//更新ReqReview/CaseReview
			switch (linkType) {
				case 2://需求评审
					deleteReqReview(projectId,taskLinIdStrArr,con);
					break;
				case 4://用例评审
					deleteCaseReview(projectId,taskLinIdStrArr,con);
					break;
				default:
					break;
			}

			con.commit();
		} catch (SQLException e) {
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, con, session);
		}
	}

	/**
	 * Hard delete of one tc_task row by project and primary key on the caller's connection. The
	 * soft deletes elsewhere only set task_enable.
	 */
	public void deleteTask(int projectId,int taskId,Connection con) throws SQLException{
		
		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement ps = null;
		
		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
					.append("delete from ").append(database).append(".tc_task ")
					.append("where project_id = ? and id = ?")
					.toString()
				);

			ps = con.prepareStatement(sql.toString());
			
			ps.setInt(1, projectId);
			ps.setInt(2, taskId);

			ps.executeUpdate();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}
	
	/**
	 * Deletes one link row by its own primary key. The caller removes any review rows separately.
	 */
	public void deleteTaskLink(int taskLinkId, Connection con,Integer projectId) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("delete from ")
						.append(database)
						.append(".tc_task_links where id = ?")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			ps.setInt(1, taskLinkId);
			ps.executeUpdate();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Removes every review row of each listed requirement in the project, whoever the reviewer is.
	 * This String[] form deletes only; the List<Integer> overload near the end of the class also
	 * resets requirement.REVIEW.
	 */
	public void deleteReqReview(int projectId,String[] reqIdArr, Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("delete from ")
						.append(database)
						.append(".tc_req_review ")
						.append("where project_id = ? and fk_rq_id = ?")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			int reqIdListLen = reqIdArr.length;
			for (int i = 0; i< reqIdListLen; i++) {
				ps.setInt(1, projectId);
				ps.setInt(2, Integer.parseInt(reqIdArr[i].toString()));
				ps.addBatch();
			}
			// Each element must parse as an int. A non-numeric element throws
			// NumberFormatException while the batch is being built, before anything is sent.
			ps.executeBatch();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * String[] form of the case review delete. It leaves allcase.AUDITING_STATE as it is, unlike
	 * the List<Integer> overload.
	 */
	public void deleteCaseReview(int projectId,String[] caseIdArr, Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("delete from ")
						.append(database)
						.append(".tc_allcase_review ")
						.append("where project_id = ? and fk_case_id = ?")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdArr.length;
			for (int i = 0; i< caseIdListLen; i++) {
				ps.setInt(1, projectId);
				ps.setInt(2, Integer.parseInt(caseIdArr[i].toString()));
				ps.addBatch();
			}
			ps.executeBatch();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}
	
	/**
	 * String[] form of the scene review delete. It leaves testplan.review as it is, unlike the
	 * List<Integer> overload.
	 */
	public void deleteTestPlanReview(int projectId,String[] caseIdArr, Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
					.append("delete from ")
					.append(database)
					.append(".tc_scene_review ")
					.append("where project_id = ? and fk_scene_id = ?")
					.toString()
				);

			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdArr.length;
			for (int i = 0; i< caseIdListLen; i++) {
				ps.setInt(1, projectId);
				ps.setInt(2, Integer.parseInt(caseIdArr[i].toString()));
				ps.addBatch();
			}
			ps.executeBatch();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Applies one reviewer's verdicts to a batch of items in one transaction. linkType picks the
	 * review table, and any other value commits without changes. Each list element is JSON text
	 * carrying status, desc and moduleId.
	 */
	@Override
	public void reviewTask(int projectId,int userId,int linkType,List reviewModuleList) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);

			//更新ReqReview/CaseReview
			switch (linkType) {
				case 2://需求评审
					updateReqReview(projectId,userId,reviewModuleList, con);
					break;
				case 4://用例评审
					updateCaseReview(projectId,userId,reviewModuleList, con);
					break;
				case 5://测试计划评审
					updateTestPlanCaseReview(projectId,userId,reviewModuleList, con);
					break;
				default:
					break;
			}

			con.commit();
		} catch (SQLException e) {
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, con, session);
		}
			
	}

	/**
	 * Updates status and remark of this reviewer's row for each listed requirement.
	 * review_datetime is not touched here, unlike saveReqReviewInfo.
	 */
	public void updateReqReview(int projectId,int userId,List reqIdList, Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("update ").append(database).append(".tc_req_review ")
						.append("set status = ?,remark = ? where project_id = ? and fk_rq_id = ?")
						.append(" and reviewer = ?")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			int reqIdListLen = reqIdList.size();
			for (int i = 0; i< reqIdListLen; i++) {
				// The element's toString must be a JSON object such as
				// {"status":1,"desc":"ok","moduleId":12}. A missing key makes getInt or getString
				// throw json-lib's JSONException.
				JSONObject obj = JSONObject.fromObject(reqIdList.get(i).toString());
				ps.setInt(1, obj.getInt("status"));
				ps.setString(2, obj.getString("desc"));
				ps.setInt(3, projectId);
				ps.setInt(4, obj.getInt("moduleId"));
				ps.setInt(5, userId);
				ps.addBatch();
			}
			ps.executeBatch();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Same per-item JSON update as updateReqReview, on tc_allcase_review keyed by fk_case_id.
	 */
	public void updateCaseReview(int projectId,int userId,List caseIdList, Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
						.append("update ").append(database).append(".tc_allcase_review ")
						.append("set status = ?,remark = ? where project_id = ? and fk_case_id = ?")
						.append(" and reviewer = ?")
						.toString()
					);

			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i< caseIdListLen; i++) {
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
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Same per-item JSON update as updateReqReview, on tc_scene_review keyed by fk_scene_id.
	 */
	public void updateTestPlanCaseReview(int projectId,int userId,List caseIdList, Connection con) throws SQLException {
		
		// 项目库名
		String database = this.setDatabase(projectId);
		
		PreparedStatement ps = null;

		try {
			StringBuffer sql = new StringBuffer(new StringBuilder()
					.append("update ").append(database).append(".tc_scene_review ")
					.append("set status = ?,remark = ? where project_id = ? and fk_scene_id = ?")
					.append(" and reviewer = ?")
					.toString()
				);

			ps = con.prepareStatement(sql.toString());
			int caseIdListLen = caseIdList.size();
			for (int i = 0; i< caseIdListLen; i++) {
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
			if( ps != null ){
				ps.close();
			}
		}
	}

	/**
	 * Hard-deletes a task together with its link. When a link row exists, the review rows of its
	 * linked ids are removed for types 2 and 4 and the link row is deleted by its id. Finally the
	 * tc_task row itself goes, all in one transaction.
	 */
	@Override
	public void deleteTask(int projectId, int taskId) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {

			this.setDatabase(projectId);
			
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			//存在Task引用，则把关联的review清除
			Map taskLink = queryTaskLink(taskId,con,projectId);
			// An empty map from queryTaskLink means the task has no link, so only the task row is
			// deleted below.
			if(taskLink != null && taskLink.size()>0){
				int linkType = Integer.parseInt(taskLink.get("linkType").toString());
				// linkId holds the comma-joined ids stored by createTaskLink or updateTaskLink.
				// For example, "12,15" splits into two ids for the delete batch.
				String[] moduleIdArr = taskLink.get("linkId").toString().split(",");
				
				switch (linkType) {
					case 2://如果是需求，清除ReqReview对应模块
						deleteReqReview(projectId,moduleIdArr,con);
						break;
					case 4://如果是用例，清除CaseReview对应模块
						deleteCaseReview(projectId,moduleIdArr,con);
						break;
					default:
						break;
				}
				
				// The link row is deleted by the id read from it, not by the task id.
				deleteTaskLink(Integer.parseInt(taskLink.get("id").toString()),con,projectId);
			}

			// The task row is deleted last, after its dependent link and review rows.
			deleteTask(projectId,taskId,con);
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, con, session);
		}
	}

	/**
	 * Returns one map per review row of the listed requirements, with status, remark, reviewer id,
	 * requirement id and name, all as strings. The ids are written into the IN list as text.
	 */
	public List queryReqReview(int projectId,String[] reqIdArr,Connection con) throws SQLException{
		
		// 项目库名
		String database = this.setDatabase(projectId);
		List objList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder()
				.append("SELECT re.status,re.remark,re.reviewer,r.rqid,r.name FROM ")
				.append(database)
				.append(".requirement as r inner join ")
				.append(database)
				.append(".tc_req_review as re on r.rqid = re.fk_rq_id").toString()
				);
		sql.append(" where r.project_id = ? and re.project_id = ? and r.rqid in (" );
		
		int reqIdStrArrLen = reqIdArr.length;
		for(int i = 0; i < reqIdStrArrLen; i++){
			if(i != 0){
				sql.append(",");
			}
			sql.append(reqIdArr[i]);
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		rs =  ps.executeQuery();
		
		while (rs.next()) {
			Map reqInfo = new HashMap();

			reqInfo.put("status", rs.getString(1));
			// A null or empty remark is stored as "", so callers never see null under this key.
			reqInfo.put("remark", (rs.getString(2) == null || rs.getString(2).isEmpty()) ?  "" : rs.getString(2));
			reqInfo.put("userId", rs.getString(3));
			reqInfo.put("moduleId", rs.getString(4));
			reqInfo.put("moduleName", rs.getString(5));
			
			objList.add(reqInfo);
		}
		
		rs.close();
		ps.close();

		return objList;
	}
	
	/**
	 * Same shape as the String[] requirement version, for allcase rows and their tc_allcase_review
	 * rows.
	 */
	public List queryCaseReview(int projectId,String[] caseIdArr,Connection con) throws SQLException{
		
		// 项目库名
		String database = this.setDatabase(projectId);
		List objList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder()
				.append("SELECT re.status,re.remark,re.reviewer,r.pk_id,r.name FROM ")
				.append(database)
				.append(".allcase as r inner join ")
				.append(database)
				.append(".tc_allcase_review as re on r.pk_id = re.fk_case_id").toString()
			);
		sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (" );
		
		int reqIdStrArrLen = caseIdArr.length;
		for(int i = 0; i < reqIdStrArrLen; i++){
			if(i != 0){
				sql.append(",");
			}
			sql.append(caseIdArr[i]);
		}
		sql.append(")");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		rs =  ps.executeQuery();
		
		while (rs.next()) {
			Map caseInfo = new HashMap();

			caseInfo.put("status", rs.getString(1));
			caseInfo.put("remark", (rs.getString(2) == null || rs.getString(2).isEmpty()) ?  "" : rs.getString(2));
			caseInfo.put("userId", rs.getString(3));
			caseInfo.put("moduleId", rs.getString(4));
			caseInfo.put("moduleName", rs.getString(5));
			
			objList.add(caseInfo);
		}
		
		rs.close();
		ps.close();

		return objList;
	}
	
	/**
	 * Builds a map from each task key in tc_task_preceding to the list of its predecessor ids,
	 * across the whole table.
	 */
	@Override
	public HashMap<Integer,List<Integer>> isTasks(String id,List<Integer> tasks,Integer projectId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);
		
		// id must parse as an int, or NumberFormatException is thrown before the session is
		// opened.
		int user_id = Integer.parseInt(id);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		HashMap<Integer,List<Integer>> map = new HashMap<Integer,List<Integer>>();
		List<Integer> tasdslist = null;
		
		session = openSession();
		conn = session.connection();
		String sql = new StringBuilder()
			.append("select TC_TASK_ID,TC_PRECEDING_TASK_ID from ")
			.append(database)
			.append(".tc_task_preceding order by TC_TASK_ID")
			.toString();
		log.debug( sql.toString() );
		
		try {
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			
			// The ORDER BY on TC_TASK_ID keeps each task's rows together. tasdslist, created when
			// a new key first appears, stays the list for that key until the next key. Rows (5,1),
			// (5,2), (7,3) give {5=[1,2], 7=[3]}.
			while (rset.next()) {
				if(!map.containsKey(rset.getInt(1))){
					tasdslist = new ArrayList<Integer>();
					map.put(rset.getInt(1), tasdslist);
				}
					tasdslist.add(rset.getInt(2));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		
		return map;
	}

	/**
	 * Same five-column rows as queryReqTask, but for reviews this reviewer has already answered,
	 * with status 1 or 2.
	 */
	@Override
	public Vector<String[]> queryReqTaskHistory(Integer projectId, Integer userId)throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqTaskArr = new Vector<String[]>();

		String sql = new StringBuilder()
			.append("select r.rqId,r.name,r.theme,rr.pk_id,rr.status from ")
			.append(database)
			.append(".requirement as r ")
			.append("inner join ")
			.append(database)
			.append(".tc_req_review as rr on r.rqId = rr.fk_rq_id ")
			.append("where r.project_id = ? and rr.project_id = ? and (rr.status=1 or rr.status=2) and rr.reviewer = ?")
			.toString();

			try {
			log.debug( sql );

			ps = conn.prepareStatement(sql.toString());// 创建执行的statement类
			ps.setInt( 1, projectId);
			ps.setInt( 2, projectId);
			ps.setInt( 3, userId );
			rs = ps.executeQuery();

			while (rs.next()) {
				String[] obj = new String[5];
				obj[0] = rs.getString(1);
				obj[1] = rs.getString(2);
				obj[2] = rs.getString(3);
				obj[3] = rs.getString(4);
				obj[4] = rs.getString(5);
				reqTaskArr.add(obj);
			}
			
			} finally {
			this.closeSession(rs, ps, conn, session);
			}

		return reqTaskArr;
	}

	/**
	 * Answered (status 1 or 2) case reviews of the reviewer. The case and its review row must
	 * match on both project id and case id.
	 */
	@Override
	public Vector<String[]> queryCaseTaskHistory(Integer projectId, Integer userId)	throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> caseTaskArr = new Vector<String[]>();

		String sql = new StringBuilder()
							.append("select c.pk_id,c.table_name,c.name,cr.pk_id,cr.status,c.description from ")
							.append(database)
							.append(".allcase c ")
							.append("inner join ")
							.append(database)
							.append(".tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id ")
							.append("where (cr.status = 1 or cr.status = 2) and c.project_id = ? and cr.reviewer = ?")
							.toString();

		try {
		ps = conn.prepareStatement(sql);// 创建执行的statement类
		ps.setInt( 1, projectId );
		ps.setInt( 2, userId );
		rs = ps.executeQuery();

		while (rs.next()) {
			// The array has seven slots but only six are filled; index 5 holds the case
			// description and index 6 stays null.
			String[] obj = new String[7];
			obj[0] = rs.getString(1);
			obj[1] = rs.getString(2);
			obj[2] = rs.getString(3);
			obj[3] = rs.getString(4);
			obj[4] = rs.getString(5);
			obj[5] = rs.getString(6);
			
			caseTaskArr.add(obj);
		}
		
		} finally {
		this.closeSession(rs, ps, conn, session);
		}

		return caseTaskArr;
	}
	
	/**
	 * Returns every review_rule row as JSON for display. Each entry holds id, name, type, a level
	 * shown as a percentage string, and the role list turned into ids, display text and two
	 * arrays.
	 */
	public JSONArray loadRule(JSONObject json) throws SQLException {
		JSONArray rArray = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// The rules come from an unprefixed review_rule table, so the session's default
			// database is read.
			String sql = "SELECT * FROM review_rule ";
			JSONObject rJson = null;
			JSONArray arr = null;
			JSONArray rolesIdarr = null;
			
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			StringBuffer bu = null;
			while(rs.next()) {	
				rJson = new JSONObject();
				bu = new StringBuffer();
				arr = new JSONArray();
				rolesIdarr = new JSONArray();
				rJson.put("id", rs.getInt("id"));
				rJson.put("name", rs.getString("name"));
				rJson.put("type", rs.getInt("type"));
				// Level 0 stays "0". Any other level becomes (11 - level) followed by "0", so
				// level 5 gives "60" and level 1 gives "100". getRule turns the same stored level
				// into the number 60 for the percentage check.
				rJson.put("level", rs.getInt("level")==0?"0":11-rs.getInt("level")+"0");
				
				String[] allOne = null; 
				
				// A roles value looks like ",3-0,5-1". The first character is dropped, and each
				// "id-mode" piece then gives its id through substring(0, length-2). That example
				// yields rolesId "3,5" and the rolesIdarr entries "3" and "5".
				if(rs.getString("roles") != null && !"".equals(rs.getString("roles"))) {
					String[] temparr = rs.getString("roles").substring(1,rs.getString("roles").length()).split(",");
					allOne = new String[temparr.length];
					for(int i=0;i<temparr.length;i++) {
						rolesIdarr.add(temparr[i].substring(0,temparr[i].length()-2));
						// The last character of each piece picks the mode: '1' becomes ONE and
						// anything else ALL. So "3-0" is ALL and "5-1" is ONE.
						allOne[i] = temparr[i].charAt(temparr[i].length()-1)=='1'?"ONE":"ALL";
						bu.append("".equals(bu.toString())? temparr[i].substring(0,temparr[i].length()-2):","+temparr[i].substring(0,temparr[i].length()-2));
					}
				}
				// 角色名称与ONE/ALL拼接后存入roles，角色名称存入roleNamesArr
				String name = "";
				// roleName returns the role names as one comma list, which is split and paired
				// with allOne by position. With no roles, bu is empty, roleName returns "" and the
				// loop is skipped.
				String rolesName = roleName(bu.toString(),conn);
				if(rolesName != null && !"".equals(rolesName)){
					String[] tempArr = rolesName.split(",");
					for(int i=0;i<tempArr.length;i++) {
						name = "".equals(name) ? tempArr[i]+"-"+allOne[i] : name+","+tempArr[i]+"-"+allOne[i];
						arr.add(tempArr[i]);
					}
				}
				rJson.put("rolesId", bu.toString());
				rJson.put("roles", name);
				rJson.put("roleNamesArr", arr);
				rJson.put("rolesIdarr", rolesIdarr);
				
				rArray.add(rJson);
				
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return rArray;
	}
	/**
	 * Variant of loadTasksByField on the unprefixed tc_task table. It pages with "limit
	 * offset,count" and applies all three load flags. No setDatabase call is made here, so the
	 * table resolves in the session's default database.
	 */
	public Vector<TaskBean> loadTasksByField1(TaskBean tb, String userName,
			Integer projectId, Integer pageIndex, Integer pageCount,
			String condition) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Vector<TaskBean> vc = new Vector<TaskBean>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from tc_task ").append(" where project_Id = ? and task_enable=0 ").append(condition);
		if(tb.getLoadFlag() == 0){
			sql.append(" and task_id != 0");
		}
		if(tb.getLoadFlag() == 1){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id != 0");
		}
		if(tb.getLoadFlag() == 2){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id = 0");
		}
		sql.append(" order by task_ID desc");
		// pageIndex 1 gives offset 0. Each later page moves the offset forward by pageCount.
		sql.append(" limit ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			if (tb.getLoadFlag() == 1 || tb.getLoadFlag() == 2) {
				pstmt.setString(2, userName);
				pstmt.setString(3, userName);
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TaskBean task = getTaskFromDB(rset);
				vc.add(task);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return vc;
	}
	/**
	 * Unpaged list of live tasks that match the condition, newest task_ID first. Only flag 2 adds
	 * the user and task_id = 0 filter; any other flag returns every matching task.
	 */
	public Vector<TaskBean> loadTasksByField2(TaskBean tb, String userName,
			Integer projectId, String condition) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Vector<TaskBean> vc = new Vector<TaskBean>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from tc_task ").append(" where project_Id = ? and task_enable=0 ").append(condition);
		if(tb.getLoadFlag() == 2){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id = 0");
		}
		sql.append(" order by task_ID desc");
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			if (tb.getLoadFlag() == 2) {
				pstmt.setString(2, userName);
				pstmt.setString(3, userName);
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TaskBean task = getTaskFromDB(rset);
				vc.add(task);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return vc;
	}



	/**
	 * Pending (status 0) test plan reviews for the reviewer. testplan is joined to tc_scene_review
	 * on the plan's pk_id, and both rows must belong to the project.
	 */
	public Vector<String[]> queryPlanTask(Integer projectId,Integer userId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqTaskArr = new Vector<String[]>();

		// Rows share the five-column layout of queryReqTask, with an empty string in the theme
		// slot, so callers can handle both alike.
		String sql = "select r.pk_id,r.name,'',rr.pk_id,rr.status from testplan as r inner join tc_scene_review as rr on r.pk_id = rr.fk_scene_id where r.project_id = ? and rr.project_id = ? and rr.status=0 and rr.reviewer = ?";
		try {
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
		} finally {
		closeSession(rs,ps,conn,session);
		}
		return reqTaskArr;
	}

	/**
	 * Counts the tc_req_review rows still at status 0 for the reviewer. Only userId is bound, so
	 * the count covers every project and requirement.
	 */
	@Override
	public Integer queryReqReviewInfoCount(Integer projectId, Integer reqId,
                                           Integer userId) throws SQLException {
		Integer count = 0;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// count(*) always yields one row, so count is set whenever the query succeeds.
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
		 try {
		 ps = conn.prepareStatement(sql);
		 ps.setInt(1, userId);
		 rs = ps.executeQuery();
		 if(rs.next()){
			 count = rs.getInt(1);
		 }
		 } finally {
		 closeSession(rs,ps,conn,session);
		 }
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
		// Applies one verdict to several cases for this reviewer. It then recomputes each listed
		// case's auditing_state from all review rows of those cases, not just this reviewer's.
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
					// review_datetime is bound as text from StringUtil.getNow1(), while
					// saveReqReviewInfo(Integer ...) binds a Timestamp from getNow().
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
			// The OR list is built from the raw id text collected in sb, so at least one non-empty
			// id is needed. With none, the statement would end in "AND ()".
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
			// Cases that still have an open review get auditing_state 1 in one batch. The rest get
			// 2 in a second batch on a fresh statement, and both stay in this transaction.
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
		// Records one verdict for each listed plan scene. It commits as one unit or rolls back on
		// SQLException, and an empty piece from stray commas is skipped.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		String sql = "update tc_scene_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and reviewer = ? and fk_scene_id = ? ";
		try {
			conn.setAutoCommit(false);
			// Each non-empty piece must parse as an int through Integer.parseInt; a piece like "a"
			// throws NumberFormatException.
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
			
			ttl = queryTcTaskLink(taskId, con,projectId);
			
			List<Integer> moduleIdStrArr = null;
			if (ttl != null && ttl.getLinkedInfoList() != null) {
                moduleIdStrArr = ttl.getLinkedInfoList();
            }
			
			if (moduleIdStrArr != null && moduleIdStrArr.size() > 0) {
				// Link type 2 means requirements, 4 means test cases and 5 means test plans. Any
				// other type leaves the result map empty.
				switch (ttl.getTcLinkType()) {
				case 2:
					// moduleIdStrArr is a List<Integer>, so these calls go to the List overloads,
					// which write the ids into the IN list as number text.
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
		// After the finally, the map gains an "obj" entry holding a copy of its own entries at
		// that point. So moduleInfo, userInfo and reviewInfo appear both at the top level and
		// inside "obj".
		obj.put("obj", new HashMap<String,Object>(obj));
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

			// queryTcTaskLink reads unprefixed tc_task_links, and every link row adds one id to
			// the linked list.
			ttl = queryTcTaskLink(taskId, conn,projectId);

			List<Integer> itemId = null;
			String taskItems = "";
			if (ttl != null && ttl.getLinkedInfoList() != null) {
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
					// taskItems is the comma-joined id text built just above, for example "3,7,9".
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
			// isTaskNameExist runs on this connection before any write, so a rejected name leaves
			// nothing to roll back.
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
				// deleteUser reads the link rows again, so the reviewers are removed from every
				// item still linked after the link deletions above.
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
				// addItem pairs each new item with every id in userIdList, the full user
				// selection, so kept and newly added reviewers both get rows for these items.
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
			// The link is read on the same connection, so it reflects any uncommitted changes made
			// earlier on it.
			TcTaskLink ttl = queryTcTaskLink(taskId,con,projectId);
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
	 * 加载个人用户所有评审类型任务之一:需求任务
	 * @param projectId
	 * @param userId
	 * @return
	 */
	public JSONArray loadReqTask(Integer projectId,Integer userId) throws SQLException {
		// Builds JSON entries {taskName, reviewItemId, reviewItemName} for the reviewer's pending
		// requirement reviews. The task map is loaded once per call and looked up for each row.
		Session session = openSession();
		Connection conn = session.connection();
		JSONArray jsonArr = new JSONArray();
		JSONObject json = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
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
		// Each row costs one map lookup and no further query, because getAllTaskByProjectId loaded
		// every type-2 link up front.
		while(rs.next()){
			json = new JSONObject();
			// The task is looked up by the requirement id in column 1, which is the key
			// getAllTaskByProjectId uses for type 2.
			json.put("taskName", reqTaskMap.get(rs.getInt(1)).getTaskName());
			json.put("reviewItemId", rs.getInt(1));
			json.put("reviewItemName", rs.getString(2));
			jsonArr.add(json);
		}
		} finally {
		closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * 加载用例评审任务
	 * @param projectId
	 * @param userId
	 * @return
	 */
	public JSONArray loadCaseTask(Integer projectId,Integer userId) throws SQLException {
		// Same shape as loadReqTask for case reviews, but status 2 rows are listed next to status
		// 0. The item name comes from column 3, the case name.
		Session session = openSession();
		Connection conn = session.connection();
		JSONArray jsonArr = new JSONArray();
		JSONObject json = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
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
		} finally {
		closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * 加载测试计划评审任务
	 * @param projectId
	 * @param userId
	 * @return		测试计划评审任务
	 */
	public JSONArray loadPlanTask(Integer projectId,Integer userId) throws SQLException {
		// Lists scene reviews at status 0 or 2 for the reviewer, with the linked task's name and
		// the plan's version name. Both lookup maps are read once before the main query.
		Session session = openSession();
		Connection conn = session.connection();
		JSONArray jsonArr = new JSONArray();
		JSONObject json = null;
		PreparedStatement ps = null;
		ResultSet rs = null;		
		try {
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
		} finally {
		closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Two passes in one transaction. First the reviewer's verdict is batched into tc_req_review
	 * for every listed requirement. Then each requirement's REVIEW column is recomputed from the
	 * rule of its linked task.
	 */
	@SuppressWarnings("unchecked")
	public  void saveReqReviewInfoTest(Integer projectId, String reqId,
	        Integer userId, Integer reviewStatus, String reviewRemark) throws SQLException
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		// Empty pieces from stray commas are skipped in both passes below.
		String[] reqIds = reqId.split(",");

		String sql = "update tc_req_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and " 
    				+ "reviewer = ? and fk_rq_id = ? ";
		//更新review表状态
	    try
	    {
	    	conn.setAutoCommit(false);
	    	ps = conn.prepareStatement(sql);
	    	for(String id :reqIds)
	        {
	            // The check runs before any parameter is set, so an empty piece adds nothing to
	            // the batch.
	            if("".equals(id)) continue;
	            ps.setInt(1,reviewStatus);
	            ps.setString(2,StringUtil.getNow1());
	            ps.setString(3,reviewRemark);
	            ps.setInt(4,projectId);
	            ps.setInt(5, userId);
	            ps.setInt(6,Integer.valueOf(id));
	            ps.addBatch();
	        }
	        // The verdicts are sent before the second pass, on the same connection. The rule
	        // checks below therefore count this reviewer's new status.
	        ps.executeBatch();


	    	//更新需求状态,待评审1；通过2；不通过3
	    	JSONObject josnObject = null;
	    	JSONObject json = null;
	    	sql = "UPDATE requirement SET REVIEW = ? where rqid=? AND PROJECT_ID = ?";
	    	ps = conn.prepareStatement(sql);
	    	for(String id :reqIds)
	    	{
	    		if("".equals(id)) continue;
	    		josnObject = new JSONObject();
	    		// getTaskName finds the type-2 task linked to this requirement, whose ruleId
	    		// chooses the rule read by getRule.
	    		josnObject = this.getTaskName(projectId, Integer.parseInt(id), 2, conn);
	    		json = this.getRule(josnObject.getInt("ruleId"), conn);
	    		Integer returnType = null;
	    		// Rule type 1 uses the pass percentage and type 2 the role groups. Type 3 combines
	    		// them: 3 only when both say 3, 2 only when both say 2, otherwise 1. For example,
	    		// percent 2 with roles 3 gives 1.
	    		switch(json.getInt("type"))
	    		{
		    		case 1:
		    			returnType = this.checkReviewPercent(projectId, 1, Integer.parseInt(id), conn, json.getInt("level"));
		    			break;
		    		case 2:
		    			returnType = this.checkReviewRoleOneOrAll(1, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			break;
		    		case 3:
		    			Integer  returnTypePer = this.checkReviewPercent(projectId, 1, Integer.parseInt(id), conn, json.getInt("level"));
		    			Integer  returnTypeRol = this.checkReviewRoleOneOrAll(1, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			if(returnTypePer == null || returnTypeRol == null) break;
		    			if(returnTypePer == 3 && returnTypeRol == 3)
		    			{
		    				returnType = 3;
		    			}else if(returnTypePer == 2 && returnTypeRol == 2)
		    			{
		    				returnType = 2;
		    			}else
		    			{
		    				returnType = 1;
		    			}
		    			break;
	    		}
	    		// A null result, from an unknown rule type or a check that returned null, aborts
	    		// the whole call. The SQLException reaches the catch, which rolls back both
	    		// passes.
	    		if(returnType == null) throw new SQLException("No review result for requirement " + id);
	    		ps.setInt(1, returnType);
	    		ps.setInt(2, Integer.parseInt(id));
	    		ps.setInt(3,projectId);
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
 
	        conn.commit();
	    }
	    catch(SQLException e)
	    {
	        log.error(e.getMessage());
	        conn.rollback();
	        throw e;
	    }
	    finally
	    {
	        this.closeSession(null, ps, conn,session);
	    }
	}

	/**
	* 用例需求 审核通过，不通过，接口
	* */
	@SuppressWarnings("unchecked")
	public  void saveCaseReviewInfoTest(Integer projectId, String caseIdStr,
	        Integer userId, Integer reviewStatus, String reviewRemark) throws SQLException
	{
		// Case version of saveReqReviewInfoTest. Type 2 in the checks selects tc_allcase_review,
		// and the result goes into allcase.auditing_state. The first pass also flushes its batch
		// at index 0 and at every multiple of 100.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		String sql = "update tc_allcase_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and " 
    				+ "reviewer = ? and fk_case_id = ? ";
	    try
	    {
	    	StringBuffer sb = new StringBuffer();
	    	
	        conn.setAutoCommit(false);
	        String[] caseIdArr = caseIdStr.split(",");
	        ps = conn.prepareStatement(sql);
	        for(int i =0;i<caseIdArr.length; i++)
	        {
	        	if(!"".equals(caseIdArr[i]))
	        	{
	        		ps.setInt(1,reviewStatus);
	        		ps.setString(2,StringUtil.getNow1());
	        		ps.setString(3,reviewRemark);
	        		ps.setInt(4,projectId);
	        		ps.setInt(5,userId);
	        		ps.setInt(6,Integer.parseInt(caseIdArr[i]));
	        		
	        		if(sb.length()>0)
	        		sb.append(" or ");
	        		sb.append(" fk_case_id = ").append(caseIdArr[i]);
	        	
	        		ps.addBatch();
	        		if (i % 100 == 0){
	        			ps.executeBatch();
	        		}
	        	}
	        }
	        ps.executeBatch();

			//更新用例状态,待评审1；通过2；不通过3
	    	JSONObject josnObject = null;
	    	JSONObject json = new JSONObject();
	    	// The result is written per case with both pk_id and project_id, so a case id from
	    	// another project is not touched.
	    	sql = "update allcase set auditing_state = ? where pk_id = ? and project_id = ?";
	    	ps = conn.prepareStatement(sql);
	    	for(String id : caseIdArr)
	    	{
	    		josnObject = new JSONObject();
	    		if ("".equals(id)) {
	    			continue;
	    		}
	    		josnObject = this.getTaskName(projectId, Integer.parseInt(id), 4, conn);
	    		json = this.getRule(josnObject.getInt("ruleId"), conn);
	    		Integer returnType = null;
	    		switch(json.getInt("type"))
	    		{
		    		case 1:
		    			returnType = this.checkReviewPercent(projectId,2, Integer.parseInt(id), conn, json.getInt("level"));
		    			break;
		    		case 2:
		    			returnType = this.checkReviewRoleOneOrAll(2, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			break;
		    		case 3:
		    			Integer  returnTypePer = this.checkReviewPercent(projectId, 2, Integer.parseInt(id), conn, json.getInt("level"));
		    			Integer  returnTypeRol = this.checkReviewRoleOneOrAll(2, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			if(returnTypePer == null || returnTypeRol == null) break;
		    			if(returnTypePer == 3 && returnTypeRol == 3)
		    			{
		    				returnType = 3;
		    			}else if(returnTypePer == 2 && returnTypeRol == 2)
		    			{
		    				returnType = 2;
		    			}else
		    			{
		    				returnType = 1;
		    			}
		    			break;
	    		}
	    		if(returnType == null) throw new SQLException("No review result for requirement " + id);
	    		ps.setInt(1, returnType);
	    		ps.setInt(2, Integer.parseInt(id));
	    		ps.setInt(3,projectId);
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
	        conn.commit();
	    }
	    catch(SQLException e)
	    {
	        log.error(e.getMessage());
	        conn.rollback();
	        throw e;
	    }
	    finally
	    {
	        this.closeSession(null, ps, conn,session);
	    }
	}

	/**
	* 测试计划审核
	* update testPlan set review
	 * */
	@SuppressWarnings("unchecked")
	public  void savePlanReviewInfoTest(Integer projectId, String caseIdStr,
	        Integer userId, Integer reviewStatus, String reviewRemark) throws SQLException
	{
		// Plan version of saveReqReviewInfoTest. The checks use type 3, which reads
		// tc_scene_review, and the result goes into testplan.review.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		String sql = "update tc_scene_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and " 
    				+ "reviewer = ? and fk_scene_id = ? ";
	    try
	    {
	        conn.setAutoCommit(false);
	        String[] caseIdArr = caseIdStr.split(",");
	        ps = conn.prepareStatement(sql);
	        for(int i =0;i<caseIdArr.length; i++)
	        {
	        	if(!"".equals(caseIdArr[i]))
	        	{
	        		ps.setInt(1,reviewStatus);
	        		ps.setString(2,StringUtil.getNow1());
	        		ps.setString(3,reviewRemark);
	        		ps.setInt(4,projectId);
	        		ps.setInt(5,userId);
	        		ps.setInt(6,Integer.parseInt(caseIdArr[i]));
	        		ps.addBatch();
	        		if (i % 100 == 0){
	        			ps.executeBatch();
	        		}
	        	}
	        }
	        ps.executeBatch();
	        
	        //更新测试计划状态,待评审1；通过2；不通过3
	        JSONObject josnObject = null;
	        JSONObject json = new JSONObject();
	    	sql = "update testplan set review = ? where pk_id = ? and project_id = ?";
	    	ps = conn.prepareStatement(sql);
	    	for(String id : caseIdArr)
	    	{
	    		if("".equals(id)) continue;
	    		josnObject = new JSONObject();
	    		josnObject = this.getTaskName(projectId, Integer.parseInt(id), 5, conn);
	    		json = this.getRule(josnObject.getInt("ruleId"), conn);
	    		Integer returnType = null;
	    		switch(json.getInt("type"))
	    		{
		    		case 1:
		    			returnType = this.checkReviewPercent(projectId, 3, Integer.parseInt(id), conn, json.getInt("level"));
		    			break;
		    		case 2:
		    			returnType = this.checkReviewRoleOneOrAll(3, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			break;
		    		case 3:
		    			Integer  returnTypePer = this.checkReviewPercent(projectId, 3, Integer.parseInt(id), conn, json.getInt("level"));
		    			Integer  returnTypeRol = this.checkReviewRoleOneOrAll(3, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			if(returnTypePer == null || returnTypeRol == null) break;
		    			// The combined rule here differs from the requirement and case versions:
		    			// both 2 gives 2, any 3 gives 3, otherwise 1. So percent 3 with roles 1
		    			// gives 3 here but 1 in the other two.
		    			if(returnTypePer == 2 && returnTypeRol == 2)
		    			{
		    				returnType = 2;
		    			}else if(returnTypePer == 3 || returnTypeRol == 3)
		    			{
		    				returnType = 3;
		    			}else
		    			{
		    				returnType = 1;
		    			}
		    			break;
	    		}
	    		if(returnType == null) throw new SQLException("No review result for plan " + id);
	    		ps.setInt(1, returnType);
	    		ps.setInt(2, Integer.parseInt(id));
	    		ps.setInt(3,projectId);
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
	    	
	        conn.commit();
	    }
	    catch(SQLException e)
	    {
	        log.error(e.getMessage());
	        conn.rollback();
	        throw e;
	    }
	    finally
	    {
	        this.closeSession(null, ps, conn,session);
	    }
	}
	
	/** 加载评审历史 **/
	public JSONArray loadReviewHistory(int projectId,int userId,int type)throws SQLException{
		// Lists the reviewer's answered reviews, those with status other than 0, for one kind.
		// Type 1 is requirements, 2 cases and 3 test plans, each mapped to the link type (2, 4 or
		// 5) that getTaskName expects.
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONObject json=null;
		JSONArray jsonArr=new JSONArray();
		String sql=null;
		Map<String,String> versionMap=null;
		String sqlReq="select r.rqId,r.name,rr.pk_id,rr.status,rr.review_datetime,rr.remark from requirement as r "
						+" inner join tc_req_review as rr on r.rqId = rr.fk_rq_id "
						+" where r.project_id = ? and rr.project_id = ? and rr.status!=0 and rr.reviewer = ?";
				
		String sqlCase="select c.pk_id,c.name,cr.pk_id,cr.status,cr.review_datetime,cr.remark from allcase c "
						+" inner join tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id "
						+" where cr.status != 0 and c.project_id = ? AND cr.PROJECT_ID=? and cr.reviewer = ?";
				
		String sqlPlan="select r.pk_id,r.name,rr.pk_id,rr.status,rr.review_datetime,rr.remark,r.tier from testplan as r "
						+" inner join tc_scene_review as rr on r.pk_id = rr.fk_scene_id "
						+" where r.project_id = ? and rr.project_id = ? and rr.status!=0 and rr.reviewer = ?";	
		
		// reviewType is the link type passed to getTaskName; the type argument itself picks the
		// SQL.
		int reviewType=0;
		try{
			session=this.openSession();
			conn=session.connection();
			switch(type){
				case 1:
					sql=sqlReq;
					reviewType=2;
					break;
				case 2:
					sql=sqlCase;
					reviewType=4;
					break;
				case 3:
					sql=sqlPlan;
					reviewType=5;
					//获取所有版本编号对应名称
					versionMap = getAllVersionNameByProjectId(projectId, conn);
					break;
			}
			ps=conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			ps.setInt(3, userId);
			rs=ps.executeQuery();
			while(rs.next()){
				json=new JSONObject();
				// getTaskName runs one extra query per row on the same connection to find the
				// linked task's id, name and creator.
				JSONObject temp=this.getTaskName(projectId, rs.getInt(1), reviewType, conn);
				json.put("reviewTaskID", temp.getString("taskId"));
				json.put("reviewTaskName", temp.getString("taskName"));
				json.put("reviewItemId", rs.getInt(1));
				json.put("reviewItemName", rs.getString(2));
				// Status 1 and 2 get their fixed labels. Any other status leaves desState out of
				// the object.
				if(rs.getInt(4)==1){
					json.put("desState", "已审核");
				}else if(rs.getInt(4)==2){
					json.put("desState", "已拒绝");
				}
				// toLocaleString formats with the JVM's default locale. A null timestamp becomes
				// an empty string.
				json.put("reviewTime", rs.getTimestamp(5) == null ? "" : rs.getTimestamp(5).toLocaleString());
				json.put("createName", temp.get("createName"));
				json.put("remark", rs.getString("remark"));
				//如果是测试计划，需要获取对应版本名称
				if(type==3){
					// Only the plan branch loaded versionMap, so this lookup runs for type 3
					// alone.
					json.put("versionName", versionMap.get(rs.getString("tier").substring(0, 3)));
				}
				jsonArr.add(json);
			}
		}finally{
			this.closeSession(rs, ps, conn,session);
		}
		return jsonArr;
	}
	/**
	 * 条件行加载评审历史
	 * @param type
	 * @param projectId
	 * @param userId
	 * @param conditions
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadReviewHistoryByCon(int type,int projectId,int userId,String conditions)throws SQLException{
		// Filtered history. The chosen SELECT right-joins review rows to tasks through the link
		// id, and conditions is appended as raw SQL after the fixed WHERE, so it must start with
		// an operator such as " and ...". Here type 0 is requirements, 1 cases and 2 plans, unlike
		// loadReviewHistory.
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONObject json=null;
		JSONArray jsonArr=new JSONArray();
		String sql=null;
		String sqlReq="SELECT * from (SELECT a.id,a.Task_Name,a.Task_Creator,b.TC_LINK_ID from tc_task a"
				+" LEFT JOIN tc_task_links b on a.ID=b.TC_TASK_ID) le"
				+" RIGHT JOIN " 
				+" (SELECT r.rqId,r.name,r.project_id,rr.reviewer,rr.status,rr.review_datetime FROM requirement r"
				+" INNER JOIN tc_req_review rr ON r.rqid=rr.fk_rq_id AND r.project_id =rr.PROJECT_ID) "
				+" rg ON le.TC_LINK_ID = rg.rqid where project_id =? and status!=0 AND reviewer = ? ";
				
		String sqlCase="SELECT * from (SELECT a.id,a.Task_Name,a.Task_Creator,b.TC_LINK_ID from tc_task a"
				+" LEFT JOIN tc_task_links b on a.ID=b.TC_TASK_ID) le"
				+" RIGHT JOIN " 
				+" (SELECT r.pk_id,r.name,r.project_id,rr.reviewer,rr.status,rr.review_datetime FROM allcase r" 
				+" INNER JOIN tc_allcase_review rr ON r.pk_id=rr.fk_case_id AND r.project_id =rr.PROJECT_ID) "
				+" rg ON le.TC_LINK_ID = rg.pk_id where project_id = ? and status!=0 AND reviewer = ? ";
				
		String sqlPlan="SELECT * from (SELECT a.id,a.Task_Name,a.Task_Creator,b.TC_LINK_ID from tc_task a" 
				+" LEFT JOIN tc_task_links b on a.ID=b.TC_TASK_ID) le"
				+" RIGHT JOIN " 
				+" (SELECT r.pk_id,r.name,r.project_id,rr.reviewer,rr.status,rr.review_datetime FROM testplan r"
				+" INNER JOIN tc_scene_review rr ON r.pk_id=rr.fk_scene_id AND r.project_id =rr.PROJECT_ID) "
				+" rg ON le.TC_LINK_ID = rg.pk_id where project_id = ? and status!=0 AND reviewer = ? ";		
		
		// A type outside 0 to 2 leaves sql null.
		switch(type){
			case 0:
				sql=sqlReq;
				break;
			case 1:
				sql=sqlCase;
				break;
			case 2:
				sql=sqlPlan;
				break;
		}
		// conditions is appended only when it is non-null and non-empty, so either one leaves the
		// base query unchanged.
		if(null!=conditions&&!conditions.equals("")){
			sql+=conditions;
		}
		try{
			session=this.openSession();
			conn=session.connection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			rs=ps.executeQuery();
			while(rs.next()){
				json=new JSONObject();
				// Columns are read by position in the SELECT * over the two derived tables: 1 task
				// id, 2 task name, 3 creator, 4 link id, 6 item name, 9 status and 10 review time.
				json.put("reviewTaskID", rs.getInt(1));
				json.put("reviewTaskName", rs.getString(2));
				json.put("reviewItemId", rs.getInt(4));
				json.put("reviewItemName", rs.getString(6));
				if(rs.getInt(9)==1){
					json.put("desState", "已审核");
				}else if(rs.getInt(9)==2){
					json.put("desState", "已拒绝");
				}
				json.put("reviewTime", rs.getString(10));
				json.put("createName", rs.getString(3));
				jsonArr.add(json);
			}
		}finally{
			this.closeSession(rs, ps, conn,session);
		}
		return jsonArr;
	}
	
	/**
	 * Recomputes Task_State of every task in the project from the review state of its linked
	 * items. Case auditing_state, requirement REVIEW and plan review values are collected per
	 * task, sorted into three buckets and written by chageStatus in one transaction.
	 */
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
		// The case query runs first, then requirements, then plans, so in each task's tag string
		// the case tags come before the requirement and plan tags.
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
			// Every task that has at least one linked item of the three kinds lands in exactly one
			// bucket.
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
			
			// chageStatus runs on this connection, so its updates commit together with nothing
			// else and roll back on SQLException.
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
	 * Returns the roles used by the menus of the project's role group, excluding isManager 3.
	 */
	public Map<Integer, String> getRoleByProjectId(int projectId) throws SQLException {
		// Keys are role ids and values role names; a role id read twice keeps the last name.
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

	/**
	 * Groups the project's users by role. The result maps each role id to a JSON array of user
	 * objects shaped for a selection tree, with selected false and type userType.
	 */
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
				// roleUserIdMap keeps each user id once per role, even when the join returns the
				// same pair twice.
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
			// The arrays are built only after all rows are read, so a user's object reflects that
			// user's last row when it is added.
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
			// state is read with getInt, so the text appended below is a number.
			int state = param.getInt("state");
			String projectId= param.getString("projectId");
			// caseIds is JSON array text whose elements are objects with an integer id. For
			// example, [{"id":5},{"id":8}] gives two batched updates.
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
			// caseIds holds objects with an integer id. The result text is bound into default1 on
			// every row.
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
	
	/**
	 * Soft delete on the unprefixed tc_task table. task_enable becomes 1, and a history row of
	 * type 2 with an empty remark is written through addTaskHistory in the same transaction.
	 */
	public void deleteTask(Integer id, String creator, String userName, Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql="update tc_task set task_enable = 1 where id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.execute();
			// addTaskHistory runs on this connection, so the history row commits or rolls back
			// with the soft delete.
			addTaskHistory(id, 2, userName, "", conn, projectId);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}		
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
		try {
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
		} finally {
		closeSession(rs,ps,conn,session);
		}
		return reqBaseInfoArr;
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

			// String.split drops trailing empty strings, so "12,15," still gives two ids. A
			// leading or doubled comma yields an empty piece, which reaches Integer.valueOf.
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
				if(list.size() == 0 ) {
					con.rollback();
					return -1;
				}
				if (moduleIdList.size()>0) {
					// Each id gets its own link row holding just that id, so queryTcTaskLink later
					// reads one id per row.
					for (String linkId : list) {
						List<String> oneLink = new ArrayList<String>();
						oneLink.add(linkId);
						createTaskLink( (int) taskBean.getId(), oneLink, linkType, con ,projectId);
					}
					// The review rows use the filtered list, so items that already had an open
					// review get neither a link nor new reviewers.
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
			// When the task has no link row, the method commits the update and returns here without
			// deleting links or reviews.
			TcTaskLink ttl = queryTcTaskLink(taskId, con,projectId);
			if(ttl == null){
				con.commit();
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

    /**
     * Description: 查询用例关联评审用户
     *
     * @param reqIdStrArr
     * @param con
     * @return
     * @throws SQLException
     */
    public Map queryCaseReviewUser(int projectId, String[] reqIdStrArr, Connection con) throws SQLException {
        // Placeholder form of the case reviewer lookup. Each id gets its own "?" and is bound as a
        // string from index 3, after the two project ids, so ["4","9"] bind at 3 and 4.
        String database = setDatabase(projectId);
        Map obj = new HashMap();
        Map caseInfo = new HashMap();
        Map userInfo = new HashMap();
        List reviewInfo = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("SELECT r.pk_id,r.name,re.pk_id,re.reviewer FROM ").append(database).append(".allcase as r inner join ").append(
                database).append(".tc_allcase_review as re on r.pk_id = re.fk_case_id");
        sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
        int reqIdStrArrLen = reqIdStrArr.length;
        for (int i = 0; i < reqIdStrArrLen; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        // 3 + i starts right after the two project placeholders and follows the order of the "?"
        // marks built above.
        for (int i = 0; i < reqIdStrArrLen; i++) {
            ps.setString(3 + i, reqIdStrArr[i]);
        }
        rs = ps.executeQuery();
        while (rs.next()) {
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
	
	/**
	 * Returns the names of the given role ids joined by commas through GROUP_CONCAT, or "" for a
	 * null or empty id list.
	 */
	public String roleName(String rolesId, Connection conn) throws SQLException{
		if(rolesId != null && !"".equals(rolesId)){
			String name = "";
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				// rolesId is written into the IN list as text, so it must be a comma list of ids
				// such as "3,5".
				String sql = "SELECT GROUP_CONCAT(NAME SEPARATOR ',') FROM sys_role where id in (  "+rolesId+" )";
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				while(rs.next()) {
					name = rs.getString(1);
				}
			} catch (SQLException e) {
				// On SQLException the caller's connection is rolled back and "" is returned
				// instead of rethrowing. loadRule then shows no role names for that rule.
				log.error(e.getMessage());
				conn.rollback();
				log.error(e.getMessage());
				return "";
			} finally {
				closeSession(rs, ps, null, null);
			}
			return name;
		} else {
			return "";
		}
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
					// projectId is appended to the SQL as a number; only the tier prefixes are
					// bound as parameters.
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
				
				// sql is cleared and reused for the second query, which lists the ids that already
				// have an open review in the project.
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
	  * Adds an open (status 0) review row for every pair of new item and user in userIdList. It
	  * returns without writing if the task has no link.
	  */
	 public void addItem(int taskId,List<Integer> addItem,int linkType,Connection con,int projectId,List<Integer>deleteUser,List<Integer>addUser,JSONArray originUser,List userIdList) throws SQLException{
			PreparedStatement ps=null;
			StringBuffer bu = new StringBuffer();
			try {
				TcTaskLink ttl = queryTcTaskLink(taskId,con,projectId);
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
				// The insert text comes from the link type stored on the task.
				ps = con.prepareStatement(bu.toString());
				Map userInfo = (Map)obj.get( "userInfo" );
				JSONArray userarr = queryUserInfoNew(projectId,userInfo,con);
				userarr  = originUser;
				// For 2 new items and 3 users, this writes 6 rows in one batch.
				for(int i =0;i<addItem.size();i++){
					for(int j = 0;j<userIdList.size();j++){
						// Every row starts at status 0, so each new pair enters as an open review.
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
				TcTaskLink ttl = queryTcTaskLink(taskId,con,projectId);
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
				    	// moduleIdList elements must be JSONObjects whose "id" text parses as an
				    	// int.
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
	 * Returns one JSON object per review row of the listed requirements, with the reviewer's login
	 * and name. The inner join drops reviews whose reviewer has no sys_user row.
	 */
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
	
	/**
	 * Case counterpart of queryReqReviewStatus over tc_allcase_review. Reviews without a sys_user
	 * row are dropped the same way.
	 */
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
			// deleteItem is a List<Integer>, so these calls resolve to the List overloads near the
			// end of the class, which also reset the item's review state column.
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
		TcTaskLink ttl = queryTcTaskLink(taskId, con,projectId);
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
	 * 得到测试计划相关信息
	 * @param projectId
	 * @param caseIdArr
	 * @param con
	 * @return 测试计划相关信息
	 * @throws SQLException
	 */
	public List<Map<String,String>> queryTestPlanReview(int projectId,List<Integer> caseIdArr,Connection con) throws SQLException {
		// Returns one map per scene review row of the listed plans. The plan's overall review
		// state is turned into a label under moduleReview, and states outside 0 to 3 give "". The
		// ids are appended to the IN list as number text.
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
			// review is read by label from the testPlan side of the join, so every row of one plan
			// gets the same label.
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
	/***
	 * 
	 * @param type 1：req;2:case;3:plan
	 * @param reviewId
	 * @param conn
	 * @param rule
	 * @return 1：待评审;2:审核通过;3:不通过
	 */
	public Integer checkReviewPercent(int projectId, int type,int reviewId,Connection conn,double rule)
	{
		// Counts all, passed (status 1) and failed (status 2) review rows of one item and compares
		// them to rule, the pass percentage from getRule. With rule 60 and 5 rows: 3 passes give
		// 60% and return 2; 3 failures give 60%, which is above 40, and return 3; 2 passes and 2
		// failures return 1.
		double totalCount = 0;
		double succCount = 0;
		double failCount = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sqlTo = null;/***评审总数**/
		String sqlToReq ="SELECT count(*) from tc_req_review WHERE fk_rq_id = ? and project_id=?";
    	String sqlToCase ="SELECT count(*) from tc_allcase_review WHERE fk_case_id = ? and project_id=?";
    	String sqlToPlan ="SELECT count(*) from tc_scene_review WHERE fk_scene_id = ? and project_id=?";
    	
    	String sqlSu = null;/**评审通过数*/
    	String sqlSuReq = "SELECT count(*) from tc_req_review WHERE fk_rq_id = ? AND `status` = 1 and project_id=?";
    	String sqlSuCase = "SELECT count(*) from tc_allcase_review WHERE fk_case_id = ? AND `status` = 1 and project_id=?";
    	String sqlSuPlan = "SELECT count(*) from tc_scene_review WHERE fk_scene_id = ? AND `status` = 1 and project_id=?";
    	
    	String sqlFa = null;/***评审不通过数*/
    	String sqlFaReq = "SELECT count(*) from tc_req_review WHERE fk_rq_id = ? AND `status` = 2 and project_id=?";
    	String sqlFaCase = "SELECT count(*) from tc_allcase_review WHERE fk_case_id = ? AND `status` = 2 and project_id=?";
    	String sqlFaPlan = "SELECT count(*) from tc_scene_review WHERE fk_scene_id = ? AND `status` = 2 and project_id=?";
    	// type 1 is requirement, 2 case and 3 plan, matching the save*Test callers.
    	switch(type)
    	{
    		case 1:
    			sqlTo = sqlToReq;
    			sqlSu = sqlSuReq;
    			sqlFa = sqlFaReq;
    			break;
    		case 2:
    			sqlTo = sqlToCase;
    			sqlSu = sqlSuCase;
    			sqlFa = sqlFaCase;
    			break;
    		case 3:
    			sqlTo = sqlToPlan;
    			sqlSu = sqlSuPlan;
    			sqlFa = sqlFaPlan;
    			break;
    	}
    	try{
    		ps = conn.prepareStatement(sqlTo);
    		ps.setInt(1, reviewId);
    		ps.setInt(2,projectId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			totalCount = rs.getDouble(1);/***评审总数**/
    		}
    		ps = conn.prepareStatement(sqlSu);
    		ps.setInt(1, reviewId);
    		ps.setInt(2,projectId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			succCount = rs.getDouble(1);/***已评审通过数**/
    		}
    		ps = conn.prepareStatement(sqlFa);
    		ps.setInt(1, reviewId);
    		ps.setInt(2,projectId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			failCount = rs.getDouble(1);/***未评审通过数**/
    		}
    		
    		// The pass test is checked first, so an item that reaches the pass share returns 2
    		// even if its failures would also exceed the limit. With no review rows all counts are
    		// 0, both ratios are NaN, neither comparison holds and the result is 1.
    		if((succCount/totalCount)*100>=rule)
    		{
    			return 2;
    		}else if((failCount/totalCount)*100>(100 -rule))
    		{
    			return 3;
    		}else
    		{
    			return 1;
    		}
    	}catch (Exception e) {
    		log.error(e.getMessage());
    		e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, null,null);
		}
    	
		// Any exception is logged and printed, and the method then returns null. The save*Test
		// callers turn that null into an SQLException.
		return null;
	}
	/**
	* 获取评审规则
	 * */
	public JSONObject getRule(int ruleId,Connection conn)
	{
		// Returns {type, level, roles} for one rule id on the caller's connection. An unknown rule
		// id returns an empty object.
		JSONObject json = new JSONObject();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql ="SELECT type,level,roles from review_rule WHERE ID=?";
		try{
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, ruleId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			json.put("type", rs.getInt("type"));/**规则类型**/
    			if(rs.getString("level")!=null && !"".equals(rs.getString("level")))
    			{
    				// level is stored as text and turned into a pass percentage by (11 - level) *
    				// 10, so level 3 gives 80. A missing or empty level leaves the key out.
    				json.put("level", (11-Integer.parseInt(rs.getString("level")))*10);/**通过百分比**/
    			}
    			json.put("roles", rs.getString("roles"));/**评审角色**/
    		}
    		return json;
    	}catch (Exception e) {
    		log.error(e.getMessage());
    		e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, null,null);
		}
		// On an exception the object is returned with whatever keys were set before the failure.
		return json;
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
		// Maps used below: rule_user maps each rule entry such as "3-0" to a comma list of the
		// user ids holding that role, and user_status maps reviewer id text to review status.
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
			// Only the role assignments of this project are read, so rule roles resolve to this
			// project's users.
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
			// For mode-0 entries, every matched reviewer's status goes into allList. Role holders
			// without a review row for the item are skipped rather than counted as pending.
			for(String ruleKey:rule_user.keySet()){
				// The mode is the text after '-'. Modes other than "0" and "1" add nothing to
				// either list.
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
					// A one-of group with no status 1 reports 0 if any member is still at 0, and
					// otherwise 2 if any member has another status. A group whose users have no
					// review rows adds nothing.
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
	 * Reads every link row of a task. Id, task id and link type come from the first row, and
	 * setLinkedInfoList is called once per row with its TC_LINK_ID. Returns null when the task has
	 * no links.
	 */
	private TcTaskLink queryTcTaskLink(int taskId, Connection con, Integer projectId)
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

	/**
	 * Same filter as queryUserInfo, but users are read over the given connection, with one entry
	 * per user and roles merged.
	 */
	public JSONArray queryUserInfoNew(int projectId,Map userIdMap,Connection con) {
		// Returns an empty array when the project has no users, since getUserInfoListByProjectId
		// returns null then. Each matching user becomes {userid, label, username, accesslevel},
		// with label and username both taken from that list's username entry.
		JSONArray userArr = new JSONArray();
		List userList = getUserInfoListByProjectId(projectId, con);
		if (userList == null) return userArr;
		for (Object object : userList) {
			Map mapObj = (Map)object;
			if(userIdMap != null){
				for (Object object2 : userIdMap.entrySet()) {
					Map.Entry entry = (Map.Entry) object2;
					// Keys of userIdMap are parsed as ints, so a reviewer id stored as the text
					// "7" matches user id 7. A non-numeric key throws NumberFormatException.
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

			// projectId is an int appended to the SQL text, so only a number can reach the
			// statement.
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
					// Each row scans the whole list, so the work grows with the square of the user
					// count. A user already found gets the new role appended instead of a second
					// entry.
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
			// Runs on the caller's connection and never commits. An empty id list sends two empty
			// batches.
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

	/*
	 * 获取所有需求评审相关信息
	 * */
	
	public List<Map<String,String>> queryReqReview(int projectId,List<Integer> reqIdArr,Connection con) throws SQLException {
		// The ids are appended to the IN list as number text. The label under moduleReview comes
		// from the requirement's REVIEW column, which the save*Test methods and deleteReqReview
		// keep up to date.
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
		// Like queryReqReview(List), but the label comes from the case's AUDITING_STATE, which
		// saveCaseReviewInfo and the save*Test methods keep up to date.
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
			// Every row of one case gets the same label, because AUDITING_STATE belongs to the
			// case, not to the review row.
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

}
