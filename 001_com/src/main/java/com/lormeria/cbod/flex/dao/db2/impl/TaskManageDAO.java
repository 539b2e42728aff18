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

/**
 * task管理功能dao实现类
 */
public class TaskManageDAO extends UserInfoDAO implements ITaskManageDAO {

	Logger log = Logger.getLogger(TaskManageDAO.class);
	
	/** system dao 接口 */
	protected final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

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
			if( tb.getLoadFlag() == 1 || tb.getLoadFlag() == 2 ){
				pstmt.setString(2, userName);
				pstmt.setString(3, userName);
			}
			rset = pstmt.executeQuery();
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
		
		sql.append(" order by task_ID desc");
		sql.append(") as temp_ where rownumber_ between ? and ?");
		
		
		try {

			session = openSession();
			conn = session.connection();

			pstmt = conn.prepareStatement(sql.toString());
			int index = 1;
			pstmt.setInt(index++, projectId);
			if( tb.getLoadFlag() == 1 || tb.getLoadFlag() == 2 ){
				pstmt.setString(index++, userName);
				pstmt.setString(index++, userName);
			}
			// 当前页的起止行号
			pstmt.setInt(index++, (pageIndex - 1) * pageCount + 1 );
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
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				tb.setId(rset.getInt(1));				
				log.debug( tb.getId() );
			}

		} finally {
			rset.close();
			pstmt.close();
		}
	}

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
			
			if( list == null || list.size() == 0 ){
				return;
			}
			
			sql = new StringBuilder()
						.append("insert into ")
						.append(database)
						.append(".tc_task_resource (tc_task_id,tc_task_actor,tc_task_unit,tc_task_type) values (?,?,?,?)")
						.toString();

			pstmt = conn.prepareStatement(sql);

			for (TaskResource tr : list) {
				pstmt.setInt(1, tc_task_Id);
				pstmt.setString(2, tr.getName());
				pstmt.setInt(3, tr.getUnit());
				pstmt.setInt(4, tr.getType());

				pstmt.addBatch();
			}

			pstmt.executeBatch();

		} finally {
			if( pstmt != null ){
				pstmt.close();
			}
		}

	}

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
			pstmt.setInt(15, tb.getId());
			
			pstmt.execute();

			addTaskResource(tb.getResourceList(), tb.getId(), conn,projectId);
			addPrecedingList(tb.getPrecedingList(),tb.getId(), conn,projectId);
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
			
			this.closeSession(rs, ps, conn, session);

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

		log.debug( sql );

		ps = conn.prepareStatement(sql.toString());// 创建执行的statement类
		ps.setInt(1, projectId);
		ps.setInt(2, reqId);
		rs = ps.executeQuery();

		if (rs.next()) {
			Object[] obj = new Object[10];
			obj[0] = rs.getString("RQID");//需求ID
			obj[1] = rs.getString("NAME");//需求名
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
		
		this.closeSession(rs, ps, conn, session);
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

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> reqReviewInfoArr = new Vector<String[]>();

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
				if(reveview != null){
					obj[3] = reveview.toString();//评审时间
				}
				obj[4] = rs.getString("id");//用户ID
				obj[5] = rs.getString("username");//用户名
				obj[6] = rs.getString("flag");//标志
				reqReviewInfoArr.add(obj);
			}

		this.closeSession(rs, ps, conn, session);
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
				Date createdDate = rs.getDate("created_date");
				obj[9] = createdDate.toString();//创建时间
				sceneInfoArr.add(obj);
			}
			
		this.closeSession(rs, ps, conn, session);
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

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> caseInfoArr = new Vector<String[]>();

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

			ps = conn.prepareStatement(sql);// 创建执行的statement类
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
				obj[4] = rs.getString("name") == null ? "" : rs.getString("name");//用例名称
				obj[5] = rs.getString("description");//用例描述
				obj[6] = rs.getString("case_RBT");//分类
				obj[7] = rs.getString("is_Invalidation");//是否废止
				obj[8] = rs.getString("auditing_state");//当前阶段
				obj[9] = rs.getString("bc");//关联BUG
				caseInfoArr.add(obj);
			}
			
		this.closeSession(rs, ps, conn, session);
		return caseInfoArr;
	}

	@Override
	public Vector<String[]> queryReqBugInfo(Integer projectId,Integer reqId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> bugInfoArr = new Vector<String[]>();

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

			ps = conn.prepareStatement(sql);// 创建执行的statement类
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
				obj[10] = rs.getString("date_submitted");//录入日期
				obj[11] = rs.getDate("last_updated").toString();//最后更新日期
				obj[12] = rs.getString("reporter");//汇报人
				obj[13] = rs.getString("handler");//BUG责任人

				bugInfoArr.add(obj);
			}
			
		this.closeSession(rs, ps, conn, session);
		return bugInfoArr;
	}

	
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
				ps.executeUpdate();
				
				conn.commit();
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			} finally {
				closeSession(null, ps, conn, session);
			}
		
	}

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
		
		this.closeSession(rs, ps, conn, session);

		return caseTaskArr;
	}

	@Override
	public Vector<String[]> queryBugTask(Integer projectId, Integer userId)throws SQLException {
		// 项目库名
		String database = this.setDatabase(projectId);

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Vector<String[]> bugTaskArr = new Vector<String[]>();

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
		
		this.closeSession(rs, ps, conn, session);

		return bugTaskArr;
	}


	public int createTask(int type,int id,int projectId ,String taskName,int linkType,
			String taskCreator, String startTime,String endTime,
			int status,String taskDesc,List moduleIdList,List userIdList) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		TaskBean taskBean= new TaskBean();
		try {
			this.setDatabase(projectId);
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);

			if(type == 1){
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

			if(type == 2){ //修改
				taskBean.setId(id);
			}
			
			if(moduleIdList.size()>0){
				createTaskLink(taskBean.getId(),moduleIdList,linkType,con,projectId);
				
				//更新ReqReview/CaseReview
				switch (linkType) {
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

	public void createTask(TaskBean tb,Integer projectId, Connection conn) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {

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

	public void createTaskLink(int taskId,List moduleIdList,int linkType, Connection con,Integer projectId) throws SQLException {
		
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
			ps.setString(index++, linkId.toString());
			ps.execute();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}
	
	public void createReqReview(int projectId,List userIdList,List reqIdList,Connection con) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);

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
					
					index = 1;
					int userId = Integer.parseInt(userIdList.get(j).toString());
					int moduleId = Integer.parseInt(reqIdList.get(i).toString());
					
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

			updateTask(projectId,taskId,startTime,endTime,status,taskDesc,con);
			
			Map taskLinMap = queryTaskLink(taskId,con,projectId);
			String[] taskLinIdStrArr = taskLinMap.get("linkId").toString().split(","); 
			
			updateTaskLink(taskLinkId,moduleIdList,con,projectId);
			
			//更新ReqReview/CaseReview
			switch (linkType) {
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
			
			updateTask(projectId,taskId,startTime,endTime,status,taskDesc,con);

			Map taskLinMap = queryTaskLink(taskId,con,projectId);
			String[] taskLinIdStrArr = taskLinMap.get("linkId").toString().split(","); 
			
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
			ps.executeBatch();

		} finally {
			if( ps != null ){
				ps.close();
			}
		}
	}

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
			if(taskLink != null && taskLink.size()>0){
				int linkType = Integer.parseInt(taskLink.get("linkType").toString());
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
				
				deleteTaskLink(Integer.parseInt(taskLink.get("id").toString()),con,projectId);
			}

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
	
	@Override
	public HashMap<Integer,List<Integer>> isTasks(String id,List<Integer> tasks,Integer projectId) throws SQLException {

		// 项目库名
		String database = this.setDatabase(projectId);
		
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
			
			while (rset.next()) {
				if(!map.containsKey(rset.getInt(1))){
					tasdslist = new ArrayList<Integer>();
					map.put(rset.getInt(1), tasdslist);
				}
					tasdslist.add(rset.getInt(2));
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		
		return map;
	}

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
			
			this.closeSession(rs, ps, conn, session);

		return reqTaskArr;
	}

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

		ps = conn.prepareStatement(sql);// 创建执行的statement类
		ps.setInt( 1, projectId );
		ps.setInt( 2, userId );
		rs = ps.executeQuery();

		while (rs.next()) {
			String[] obj = new String[7];
			obj[0] = rs.getString(1);
			obj[1] = rs.getString(2);
			obj[2] = rs.getString(3);
			obj[3] = rs.getString(4);
			obj[4] = rs.getString(5);
			obj[5] = rs.getString(6);
			
			caseTaskArr.add(obj);
		}
		
		this.closeSession(rs, ps, conn, session);

		return caseTaskArr;
	}

}
