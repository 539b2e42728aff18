/*
 * Reads a scheduled task and its detail rows into beans, and records that a task has run.
 * getTaskById queries the taskmanage table, then taskmanage_detail joined to project_table, and
 * fills one TaskManageBean. updateTaskState resets the task's state, marks it executed and bumps
 * its run count. Both methods borrow a JDBC connection from a session opened through UserInfoDAO
 * and release it in finally.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.auto.run.vo.TaskManageBean;
import com.ixvavex.auto.run.vo.TaskManageDetailBean;
import com.lormeria.cbod.flex.dao.inter.ITaskAutoRunDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TaskAutoRunDao extends UserInfoDAO implements ITaskAutoRunDao {

	Logger log=Logger.getLogger(TaskAutoRunDao.class);
	/** 根据taskId获取taskManage表内容 */
	@Override
	public TaskManageBean getTaskById(Integer taskId) {

		// bean stays null on any failure, so a null return can mean either "no such task" or
		// "query failed".
		TaskManageBean bean=null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		try{
			session=openSession();
			conn=session.connection();

			pstmt=conn.prepareStatement("select * from taskmanage where taskid=?");
			pstmt.setInt(1, taskId);
			rset=pstmt.executeQuery();

			if(rset.next()){
				bean = new TaskManageBean();
				bean.setTaskId(taskId);
				// The millisecond timestamp suffix makes the name different on each load of the
				// same task.
				bean.setTaskName(rset.getString(2)+"-"+System.currentTimeMillis());
				bean.setCreatedUser(rset.getString("Created_User"));
				bean.setState(rset.getInt("State"));				
				bean.setCreateDate(rset.getDate("Created_Date"));
				bean.setType(rset.getInt("Type"));
				bean.setRunCount(rset.getInt("Run_Count"));
				bean.setStartTime(rset.getTimestamp("StartDate"));
				bean.setScheduleTime(rset.getString("scheduleTime"));
				bean.setEmailUser(rset.getString("email_User"));
				bean.setIsExecuted(rset.getInt("isExecuted"));
				bean.setVersionName(rset.getString("versionName"));
			}
			// Null means no task row. If an exception comes later, null is returned as well.
			if(bean==null)
				return null;
			// The first statement and result set are closed before reuse, because the finally
			// block closes only the last ones.
			pstmt.close();
			rset.close();
			//taskmanage_detail
			pstmt=conn.prepareStatement("select td.* ,pt.`name` from taskmanage_detail td LEFT JOIN " +
										"project_table pt on td.ProjectId = pt.id where taskid=?");
			pstmt.setInt(1, taskId);
			rset=pstmt.executeQuery();
			TaskManageDetailBean detailBean;
			// Because of the left join, the project name is null when a detail row's ProjectId has
			// no project_table row. Each detail row is passed to setDetailBean in turn.
			while(rset.next()){
				detailBean=new TaskManageDetailBean();

				detailBean.setTaskMdId(rset.getInt("taskmd_id"));
				detailBean.setTaskId(taskId);
				detailBean.setProjectId(rset.getInt("projectid"));
				detailBean.setTableNames(rset.getString("tablenames"));
				detailBean.setServerName(rset.getString("ServerName"));
				detailBean.setSetNames(rset.getString("setNames"));
				detailBean.setExecIp(rset.getString("exec_ip"));
				detailBean.setProName(rset.getString("name"));

				bean.setDetailBean(detailBean);
			}

		}catch(Exception ex){
			ex.printStackTrace();
			log.error(ex.getMessage());
			bean=null;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return bean;
	}

	/** 对应taskId更新taskManage的执行状态等状态 */
	@Override
	public void updateTaskState(Integer taskId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps=null;
		
		try{
			session=openSession();
			conn=session.connection();
			// With auto-commit on, the update takes effect as soon as it executes, without an
			// explicit commit.
			conn.setAutoCommit(true);
			String sqlstr ="update taskmanage set state = 0,isexecuted=1,run_count=run_count+1 where taskid = ?";
			ps=conn.prepareStatement(sqlstr);
			ps.setInt(1,taskId);
			// A task id that matches no row changes nothing. SQL errors are logged and not
			// rethrown, so callers cannot tell a failure happened.
			ps.executeUpdate();
		}catch(SQLException sqle){
			sqle.printStackTrace();
			log.error(sqle.getMessage());
		}finally{
			closeSession(null, ps, conn, session);
		}
	}
}
