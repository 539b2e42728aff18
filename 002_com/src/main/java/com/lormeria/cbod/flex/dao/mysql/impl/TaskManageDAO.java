package com.lormeria.cbod.flex.dao.mysql.impl;
import com.lormeria.cbod.bean.TaskBean;
import com.lormeria.cbod.bean.TaskHistory;
import com.lormeria.cbod.bean.TaskResource;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TaskManageDAO extends DbConnection implements ITaskManageDAO {

	static Log log = LogFactory.getLog(TaskManageDAO.class);
	private ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

	public Integer loadTasksAll(TaskBean tb, String userName,
			Integer projectId, String condition) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int total = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from tc_task where project_Id = ? and task_enable=0 ").append(condition);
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
			if (rset.next()) {
				total = rset.getInt(1);
			} else {
				total = 0;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return total;
	}
	
	public JSONArray loadRule(JSONObject json) throws SQLException {
		JSONArray rArray = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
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
				rJson.put("level", rs.getInt("level")==0?"0":11-rs.getInt("level")+"0");
				
				String[] allOne = null; 
				
				if(rs.getString("roles") != null && !"".equals(rs.getString("roles"))) {
					String[] temparr = rs.getString("roles").substring(1,rs.getString("roles").length()).split(",");
					allOne = new String[temparr.length];
					for(int i=0;i<temparr.length;i++) {
						rolesIdarr.add(temparr[i].substring(0,temparr[i].length()-2));
						allOne[i] = temparr[i].charAt(temparr[i].length()-1)=='1'?"ONE":"ALL";
						bu.append("".equals(bu.toString())? temparr[i].substring(0,temparr[i].length()-2):","+temparr[i].substring(0,temparr[i].length()-2));
					}
				}
				// 角色名称与ONE/ALL拼接后存入roles，角色名称存入roleNamesArr
				String name = "";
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
	
	public String roleName(String rolesId, Connection conn) throws SQLException{
		if(rolesId != null && !"".equals(rolesId)){
			String name = "";
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String sql = "SELECT GROUP_CONCAT(NAME SEPARATOR ',') FROM sys_role where id in (  "+rolesId+" )";
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				while(rs.next()) {
					name = rs.getString(1);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				conn.rollback();
				log.error(e.getMessage());
				return "";
			}
			return name;
		} else {
			return "";
		}
	}
	
	public Vector<TaskBean> loadTasksByField(TaskBean tb, String userName,
			Integer projectId, Integer pageIndex, Integer pageCount,
			String condition) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Vector<TaskBean> vc = new Vector<TaskBean>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from tc_task as tt INNER JOIN review_rule as rr on tt.ruleId=rr.id ").append(" where project_Id = ? and task_enable=0 ").append(condition);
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
				task.setRolesName(roleName(task.getRolesId(),conn));// 根据角色id得到名称
				vc.add(task);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return vc;
	}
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
	private TaskBean getTaskFromDB(ResultSet rset) throws SQLException{
		TaskBean task = new TaskBean();
		
		task.setId(rset.getInt("id"));
		task.setTaskId(rset.getInt("task_ID"));
		task.setTaskName(rset.getString("task_name"));
		task.setTaskTimeLimit(rset.getInt("task_Time_limit"));
		task.setTaskTimeLimitType(rset.getInt("task_time_limit_type"));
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
		task.setRuleId(rset.getInt("ruleId"));
		task.setRuleLevel(rset.getInt("level"));
		task.setRuleName(rset.getString("name"));
		task.setRuleType(rset.getInt("type"));
		String temp = "";
		if(rset.getString("roles")!=null && !"".equals(rset.getString("roles"))){
			String[] temparr = rset.getString("roles").substring(1,rset.getString("roles").length()).split(",");
			for(int i=0;i<temparr.length;i++) {
				temp = "".equals(temp) ? temparr[i].substring(0,temparr[i].length()-2):temp+","+temparr[i].substring(0,temparr[i].length()-2);
			}
		}
		task.setRolesId(temp);
		return task;
	}

	public synchronized void addTask(TaskBean tb, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		//generate new taskId
		Integer taskId = sysdao.increaseTranIndex("tc_task", (int)projectId);
		tb.setTaskId(taskId);
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			addTask(tb, projectId, conn);
			//add Task_Resource
			addTaskResource(tb.getResourceList(), tb.getId(), conn, projectId);
			
			//add preceding
			addPrecedingList(tb.getPrecedingList(), tb.getId(), conn, projectId);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}
	
	private void addTask(TaskBean tb, Integer projectId, Connection conn ) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("insert into tc_task ")
			   .append("(task_ID,project_id,task_name,task_Time_limit,task_time_limit_type")
			   .append(",task_percent,task_priority,task_start_date,task_end_date,task_lastDate_limit")
			   .append(",task_date_type,task_date_limit,task_type,task_creator,task_principal,task_remark,task_state)")
			   .append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			log.debug(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			int i = 1;
			pstmt.setInt(i++, tb.getTaskId());
			pstmt.setInt(i++, projectId);
			pstmt.setString(i++, tb.getTaskName());
			pstmt.setInt(i++, tb.getTaskTimeLimit());
			pstmt.setInt(i++, tb.getTaskTimeLimitType());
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
				log.debug(tb.getId());
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		
	}
	private void addTaskResource(List<TaskResource> list, Integer tc_task_Id,
			Connection conn, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			//delete old record
			String sql = "delete from tc_task_resource where tc_task_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, tc_task_Id);
			pstmt.execute();
			
			//insert new record
			if (list != null && list.size() != 0){
				String sql1 = "insert into tc_task_resource (tc_task_id,tc_task_actor,tc_task_unit,tc_task_type) values (?,?,?,?)";
				pstmt = conn.prepareStatement(sql1);
				for (TaskResource tr : list) {
					pstmt.setInt(1, tc_task_Id);
					pstmt.setString(2, tr.getName());
					pstmt.setInt(3, tr.getUnit());
					pstmt.setInt(4, tr.getType());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			
		} finally{
			if (pstmt != null)
				pstmt.close(); 
		}
	}
		
	private void addPrecedingList(List<Integer> list, Integer tc_task_Id, 
			Connection conn, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			//delete old record
			String sql = "delete from tc_task_preceding where tc_task_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, tc_task_Id);
			pstmt.execute();
			//insert new record
			if (list != null && list.size() != 0){
				String sql1 = "insert into tc_task_preceding (tc_task_id,tc_preceding_task_id) values (?,?)";
				pstmt = conn.prepareStatement(sql1);
				for (Integer id : list) {
					pstmt.setInt(1, tc_task_Id);
					pstmt.setInt(2, id);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			
		} finally{
			if (pstmt != null)
				pstmt.close(); 
		}
	}
	@SuppressWarnings("static-access")
	public TaskBean getTaskById(Integer Id, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		TaskBean task = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from tc_task where Id = ?");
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
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return task;
		
	}

	public void updateTask(TaskBean tb, List<TaskHistory> historyList, String userName, Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sb = new StringBuffer();
			sb.append("update tc_task set task_name=?,task_Time_limit=?,task_time_limit_type=?")
			  .append(",task_percent=?,task_priority=?,task_start_date=?,task_end_date=?,task_lastDate_limit=?")
			  .append(",task_date_type=?,task_date_limit=?,task_type=?,task_principal=?,task_remark=?,task_state=? where id=?");
			
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, tb.getTaskName());
			pstmt.setInt(2, tb.getTaskTimeLimit());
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
			addTaskResource(tb.getResourceList(), tb.getId(), conn, projectId);
			addPrecedingList(tb.getPrecedingList(), tb.getId(), conn, projectId);
			addTaskHistory(historyList, userName, conn, projectId);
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

}
