package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.TaskTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.RunnerBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO
{
	static Logger logger = Logger.getLogger(EXTExecutorDAO.class);
	
	/**
	 * 查询项目
	 */
	@Override
	public List<ProjectTable> queryProject() 
	{
		Session session = null;
	    Connection conn = null;
	    Statement pstmt = null;
	    ResultSet rset = null;
	    List<ProjectTable> listProjects = new ArrayList<ProjectTable>();
	    
	    try{
		    session = HibernateSessionFactory.getSession();
		    conn = session.connection();
		    pstmt = conn.createStatement();
		    String sql = "select id,name from project_table";
		    rset = pstmt.executeQuery(sql);
		    while(rset.next())
		    {
			    ProjectTable pt = new ProjectTable();
			    pt.setId(rset.getInt(1));
			    pt.setName(rset.getString(2));
			    listProjects.add(pt);
		    }
		    
		    return listProjects;
	    }catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }finally{
	    	if(rset != null)
	    	{
	    		try
	    		{
	    			rset.close();
	    		}catch(SQLException e){}
	    	}
	    	if(pstmt != null)
	    	{
	    		try
	    		{
	    			pstmt.close();
	    		}catch(SQLException e){}
	    	}
	    	if(conn != null)
	    	{
	    		try
	    		{
	    			conn.close();
	    		}catch(SQLException e){}
	    	}
	    	if(session != null)
	    	{
	    		session.close();
	    	}
	    	
	    }
		return listProjects;
	}
	
	/**
	 * 根据projectId查询相关user
	 */
	@Override
	public List<UserTable> queryUser(Integer projectId) throws SQLException {
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null;
	    List<UserTable> list = new ArrayList<UserTable>();
	    
	    try
	    {
		    session = openSession();
		    conn = session.connection();
		    
			String database = setDatabase(projectId);
		    StringBuffer sql = new StringBuffer();
		    sql.append("select id,username,realname,email,pult.access_level from ").append(database).append(".user_table u inner join ")
		       .append(database).append(".project_user_list_table pult on u.id = pult.user_id where pult.project_id = ? order by pult.access_level");
		    pstmt = conn.prepareStatement(sql.toString());
		    pstmt.setInt(1, projectId);
		    rset = pstmt.executeQuery();
		    while(rset.next())
		    {
		    	UserTable ut = new UserTable();
			   
		    	ut.setId(rset.getInt(1));
		    	ut.setUsername(rset.getString(2));
		    	ut.setRealname(rset.getString(3));
		    	ut.setEmail(rset.getString(4));
		    	ut.setAccessLevel(rset.getShort(5));
		    	list.add(ut);
		    }
	    }finally{
	    	closeSession(rset, pstmt, conn, session);
	    }
		return list;
	}
	
	/**
	 * 添加任务
	 * @param param 任务对象
	 */
	@Override
	public JSONObject addTask(JSONObject param)
	{
		String runName = param.getString("runName");
		String created_user = param.getString("created_user");
		int runType = param.getInt("runType");
		String startTime = param.getString("startTime");
		String versionName = param.getString("versionName");
		String emailNotice = param.getString("emailNotice");
		String emailNoticeName = param.getString("emailNotieceName");
		String controlName = param.getString("controlName");
		Date date = new Date();
		if("".equals(startTime)){
			startTime = StringUtil.getFormatDate(date);
		}
		System.out.println(startTime + "********");
		String scheduleTime = startTime.substring(11);
		
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		ResultSet rset = null;
		int state = 0;
		JSONObject returnJson = new JSONObject();
		int taskId = 0;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr = "insert into taskManage (taskId,runName,created_User,state,created_Date,type,run_Count,startDate,email_User,scheduleTime,isExecuted,email_User_Name,versionName,controlName) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			pstmt.setInt(index++, 0);
			pstmt.setString(index++, runName);
			pstmt.setString(index++, created_user);
			pstmt.setInt(index++, state);
			pstmt.setString(index++, StringUtil.getFormatDate(date));
			pstmt.setInt(index++, runType);
			pstmt.setInt(index++, 0);
			pstmt.setString(index++, startTime);
			pstmt.setString(index++, emailNotice);
			pstmt.setString(index++, scheduleTime);
			pstmt.setInt(index++, state);
			pstmt.setString(index++, emailNoticeName);
			pstmt.setString(index++, versionName);
			pstmt.setString(index++, controlName);
			pstmt.execute();
			
			rset = pstmt.getGeneratedKeys();
			if(rset.next())
			{
				taskId = rset.getInt(1);
			}
			
			conn.commit();
			returnJson.put("flag", true);
			returnJson.put("taskId", taskId);
		} catch (SQLException e) {
		    try {
				conn.rollback();
				return returnJson;
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	/**
	 * 修改任务
	 * @param param 任务对象
	 */
	@Override
	public JSONObject updateTask(JSONObject param) 
	{
		int runType = param.getInt("runType");
		String startTime = param.getString("startTime");
		String emailNotice = param.getString("emailNotice");
		String emailNoticeName = param.getString("emailNotieceName");
		Integer taskId = param.getInt("taskId");
		String versionName = param.getString("versionName");
		String controlName = param.getString("controlName");
		if("".equals(startTime)){
			startTime =StringUtil.getNow1();
		}
		System.out.println(startTime + "********");
		String scheduleTime = startTime.substring(11);
				
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			session = openSession();
			conn = session.connection();
			sqlstr = "update taskManage set type = ?,startDate=?,email_User=?,scheduleTime=?,email_User_Name=?,versionName =?,controlName=? where taskId = ?";
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			pstmt.setInt(index++, runType);
			pstmt.setString(index++, startTime);
			pstmt.setString(index++, emailNotice);
			pstmt.setString(index++, scheduleTime);
			pstmt.setString(index++, emailNoticeName);
			pstmt.setString(index++, versionName);
			pstmt.setString(index++, controlName);
			pstmt.setInt(index++, taskId);
			pstmt.executeUpdate();
			
			conn.commit();
			returnJson.put("taskId", taskId);
		} catch (SQLException e) {
			try {
				conn.rollback();
				return returnJson;
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	/**
	 * 添加任务详情表
	 * 
	 */
	@Override
	public void addTaskDetail(String taskDetail,int taskId) 
	{
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		JSONObject json;
		int count = 0;
		JSONArray taskArr = JSONArray.fromObject(taskDetail);
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlstr = "delete from taskManage_Detail where taskId = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, taskId);
			pstmt.execute();
			pstmt.close();
			
			sqlstr = "insert into taskManage_Detail (TaskId,ProjectId,setNames,TableNames,ServerName,exec_ip,expect_end_time) values (?,?,?,?,?,?,?)";
			
			pstmt = conn.prepareStatement(sqlstr);
			for(int i = 0; i < taskArr.size();i++)
			{
				json = taskArr.getJSONObject(i);
				pstmt.setInt(1, taskId);
				pstmt.setInt(2, json.getInt("proId"));
				pstmt.setString(3, json.getString("setNames"));
				pstmt.setString(4, json.getString("tableNames"));
				pstmt.setString(5, json.getString("serverId"));
				pstmt.setString(6, json.getString("runIps"));
				pstmt.setString(7, "".equals(json.getString("endTime"))?null:json.getString("endTime"));
				pstmt.addBatch();
				count++;
				if(count % 30 == 0)
				{
					count = 0;
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		    try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 根据taskID，删除任务详情、任务日志及任务
	 */
	@Override
	public void deleteTaskDetailByID(int taskId) 
	{
		Statement stmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			sqlstr = "delete from taskManage_Detail where taskId = " + taskId;
			stmt.execute(sqlstr);
			
			sqlstr = "delete from tasklog where taskId =  " + taskId;
			stmt.execute(sqlstr);
			
			sqlstr = "delete from taskmanage where taskId =  " + taskId;
			stmt.execute(sqlstr);
			
			conn.commit();
		} catch (SQLException e) {
		    try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, stmt, conn, session);
		}
	}
	
	/**
	 * 查询任务
	 */
	@Override
	public List<TaskTable> queryTask(int pageIndex, int pageCount,
			String condition) 
	{
		List<TaskTable> listTasks = new ArrayList<TaskTable>();
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    StringBuffer sb = new StringBuffer();
		    sb.append("select * from taskManage where 1=1")
		    .append(condition).append(" order by created_Date desc limit ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);
		    
		    
			rs = stmt.executeQuery(sb.toString());
			while(rs.next()){
				TaskTable task = new TaskTable();
				task.setTaskId(rs.getInt("taskId"));
				task.setRunName(rs.getString("runName"));
				task.setCreated_User(rs.getString("created_user"));
				task.setState(rs.getInt("state"));
				task.setCreated_Date(rs.getTimestamp("created_date"));
				task.setType(rs.getInt("type"));
				task.setRun_Count(rs.getInt("run_count"));
				task.setStart_Time(rs.getTimestamp("startDate"));
				task.setScheduleTime(rs.getString("scheduleTime"));
				task.setEmail_User(rs.getString("email_user"));
				task.setIsExecuted(rs.getInt("isExecuted"));
				task.setEmailUserName(rs.getString("email_User_Name"));
				task.setVersionName(rs.getString("versionName"));
				task.setControlName(rs.getString("ControlName"));
				
				listTasks.add(task);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return listTasks;
	}
	/**
	 * 从ipList中移除已在任务详情中使用的Ip
	 * @param ipList
	 */
	@Override
	public void queryIpNotUsed(List<RunnerBean> ipList)
	{
		List<TaskTable> listTasks = null;
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		RunnerBean bean;
		try {
		    session = openSession();
		    conn = session.connection();
		    StringBuffer sb = new StringBuffer();
		    sb.append("select exec_ip from taskmanage_detail ");
		    if(ipList != null && ipList.size() > 0)
		    {
		    	sb.append(" where ");
		    	for(int i = 0; i < ipList.size(); i++)
		    	{
		    		bean = ipList.get(i);
		    		if(i>0)
		    		{
		    			sb.append(" or");
		    		}
		    		sb.append(" exec_ip like ?");
		    	}
		    	
		    	stmt = conn.prepareStatement(sb.toString());
		    	for(int i = 0; i < ipList.size(); i++)
		    	{
		    		stmt.setString(i + 1, "%" + ipList.get(i).getExec_Ip() + "%");
		    	}
		    	rs = stmt.executeQuery();
		    	logger.info(sb.toString());
		    	while(rs.next()){
		    		String ipstr = rs.getString(1);
		    		String[] ipArr = ipstr.split(",");
		    		for(int i = 0; i < ipArr.length; i++)
		    		{
		    			String tmpIp = ipArr[i].substring(0,ipArr[i].indexOf(":"));
		    			for(int j = 0; j < ipList.size(); j++)
		    			{
		    				bean = ipList.get(j);
		    				if(bean.getExec_Ip().equals(tmpIp) )
		    				{
		    					ipList.remove(j--);
		    				}
		    			}
		    		}
		    	}
		    }
			
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
	}

	/**
	 * 得到task的总条数
	 * @param condition
	 * @return
	 * @throws SQLException
	 */
	@Override
	public int getAllCount(String condition) throws SQLException 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer total = 0;
	    try{
			session = openSession();
		    conn = session.connection();
		    String sql = "select count(*) num from taskManage where 1=1" + condition;
		    pstmt = conn.prepareStatement(sql);
		    rset = pstmt.executeQuery();
		    if(rset.next()){
		    	total = rset.getInt(1);
		    }
		}finally{
			closeSession(rset, pstmt, conn, session);
		} 	
	    return total;
	}

	/**
	 * 查询任务详情
	 * @param taskId
	 * @return
	 */
	@Override
	public JSONArray queryTaskDetail(int taskId) {
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    String sql = "select a.versionName,a.State,b.* from taskManage a INNER JOIN (select td.*,pt.`name`,tp.tx_desc  from taskManage_Detail td INNER JOIN project_table pt ON td.ProjectId=pt.id LEFT JOIN tx_pklistmemo tp on tp.plname = 'server_extend_list' and td.serverName = tp.tx_index where taskId = "+taskId+")b on a.taskId = b.taskId";
			
			rs = stmt.executeQuery(sql);
			JSONObject obj;
			while(rs.next()){
				obj = new JSONObject();
				obj.put("taskId", rs.getInt("taskId"));
				obj.put("projectId", rs.getString("projectId"));
				obj.put("setNames", rs.getString("setNames"));
				obj.put("tableNames", rs.getString("tableNames"));
				obj.put("serverName", rs.getString("serverName"));
				obj.put("exec_ip", rs.getString("exec_ip"));
				obj.put("projectName", rs.getString("name"));
				obj.put("sName", rs.getString("tx_desc"));
				obj.put("versionName", rs.getString("versionName"));
				obj.put("state",rs.getString("State"));
				jsonArr.add(obj);
			}
			return jsonArr;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * 查询任务日志
	 * @param taskId
	 * @return
	 */
	@Override
	public JSONArray queryTaskLogByID(int taskId,int pageIndex,int pageCount) 
	{
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONObject obj;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray jsonArr = new JSONArray();
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    
		    int start = (pageIndex-1) * pageCount;
		    
		    String sql = "select *  from taskLog where taskId = " + taskId + " order by finish_time desc ";
		    
		    if(pageIndex > 0)
		    {
		    	sql += "limit " + start + ","
		    			        + pageCount;
		    }
		 
			rs = stmt.executeQuery(sql);
			while(rs.next()){
				obj = new JSONObject();
				obj.put("taskLogId", rs.getInt(1));
				obj.put("taskId", rs.getString(2));
				obj.put("runName", rs.getString(3));
				obj.put("startTime", StringUtil.getFormatDate(rs.getTimestamp(4)));
				obj.put("finishTime", StringUtil.getFormatDate(rs.getTimestamp(5)));
				jsonArr.add(obj);
			}
			return jsonArr;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return jsonArr;
	}
	/**
	 * @param condition
	 * @return
	 */
	@Override
	public JSONObject queryAllTaskLog(String condition,int pageIndex,int pageCount) 
	{
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONObject returnJson = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		int total = 0;
		
		returnJson.put("flag", true);
		
		JSONObject obj = null;
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    
		    int start = (pageIndex-1) * pageCount;
		    
		    String sql = "select tl.Tasklog_Id,tl.TaskId,tm.RunName,tl.Run_Name,tm.Created_User,tm.Created_Date,tl.Start_Time,tl.Finish_Time,tl.versionName from taskLog tl INNER JOIN taskmanage tm ON tl.TaskId=tm.TaskId where 1=1 " + condition + " order by finish_time desc limit " + start + ","
	    			        + pageCount;
		    
		    rs = stmt.executeQuery(sql);
			while(rs.next()){
				obj = new JSONObject();
				obj.put("taskLogId", rs.getInt(1));
				obj.put("taskId", rs.getString(2));
				obj.put("runName", rs.getString(3));
				obj.put("Run_Name", rs.getString(4));
				obj.put("createUser", rs.getString(5));
				obj.put("createdDate", StringUtil.getFormatDate(rs.getTimestamp(6)));
				obj.put("startTime", StringUtil.getFormatDate(rs.getTimestamp(7)));
				obj.put("finishTime", StringUtil.getFormatDate(rs.getTimestamp(8)));
				obj.put("versionName", rs.getString(9));
				jsonArr.add(obj);
			}
			returnJson.put("taskLog", jsonArr);
			sql = "select COUNT(tl.Tasklog_Id) from taskLog tl INNER JOIN taskmanage tm ON tl.TaskId=tm.TaskId where 1=1 " + condition;
			rs = stmt.executeQuery(sql);
			if(rs.next())
			{
				total = rs.getInt(1);
			}
			returnJson.put("total", total);
			return returnJson;
		} catch (SQLException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 删除执行日志
	 * @param taskIds
	 */
	@Override
	public void deleteTaskLog(String taskIds) 
	{
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
		    session = openSession();
		    conn = session.connection();
		    String[] ids = taskIds.split(",");
		    StringBuilder sb = new StringBuilder(" delete from taskLog where taskLog_Id in (");
		    for(int i = 0; i < ids.length; i++)
		    {
		    	if(i > 0)
		    	{
		    		sb.append(",");
		    	}
		    	sb.append("?");
		    }
		    String sql = sb.append(")").toString();
		    stmt = conn.prepareStatement(sql);
		    for(int i = 0; i < ids.length; i++)
		    {
		    	stmt.setString(i + 1, ids[i].trim());
		    }
			stmt.execute();
			conn.commit();
			
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally{
			closeSession(null, stmt, conn, session);
		}
		
	}

	/**
	 * 获取执行用例表和执行人
	 * @param runName
	 * @param projectId
	 * @return
	 */
	@Override
	public JSONObject getRunTable(String runName,int projectId) 
	{
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
		    session = openSession();
		    conn = session.connection();
		    
		    String sql = "select runtimetable,runner from testcenter_" + projectId + ".allrun where runname = ?";
		    stmt = conn.prepareStatement(sql);
		    stmt.setString(1, runName);
			rs = stmt.executeQuery();
			if(rs.next()){
				json.put("runTable", rs.getString(1));
				json.put("runner", rs.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return json;
	}

	/**
	 * 根据时间区间，或者现在时间，得到执行taskId
	 * @param start
	 * @param end
	 * @return
	 */
	@Override
	public List<Integer> getRunTaskByDate(String start,String end) 
	{
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		List<Integer> taskIdList = new ArrayList<Integer>(5);
		String start1;
		String end1;
		try {
		    session = openSession();
		    conn = session.connection();
		    start1 = start.substring(11);
		    end1 = end.substring(11);
		    logger.info("..start1:" + start1 + "...end1:" + end1);
		    String sql = "select * from taskmanage where state = 0 and (type = 1 and isexecuted=0 and startDate BETWEEN ? and ?) or (type=0 and scheduleTime BETWEEN ? and ?)";
		    logger.info("sql:" + sql);
		    stmt = conn.prepareStatement(sql);
		    stmt.setString(1, start);
		    stmt.setString(2, end);
		    stmt.setString(3, start1);
		    stmt.setString(4, end1);
			rs = stmt.executeQuery();
			while(rs.next()){
				taskIdList.add(rs.getInt(1));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return taskIdList;
	}
}
