package com.lormeria.cbod.flex.dao.mysql.impl;
import com.hibernate.mapping.WorkReportTable;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Session;

public class ProjectDAO extends DbConnection implements IProjectDAO {
	/*
	 * 加载当前项目对应的任务代码分类，末尾追加一项“其他”
	 */
	public JSONArray loadProjectClass(Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray classArr = new JSONArray();
		JSONObject json = null;
		String sql = "SELECT ptc.id,ptc.code FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc " +
				"ON ppi.taskcodedefine_id=ptc.define_id " +
				"WHERE project_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			// With the LEFT JOIN, a project whose definition matches no task code still yields one
			// row, kept here with null id and code.
			while(rs.next()) {
				json = new JSONObject();
				json.put("id", rs.getString("id"));
				json.put("taskCodeName", rs.getString("code"));
				classArr.add(json);
			}
			// "其他" is always appended last with id 0, even when the project has no task codes.
			json = new JSONObject();
			json.put("id", 0);
			json.put("taskCodeName", "其他");
			classArr.add(json);
			
			return classArr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * Inserts one row per reportHoursStr entry in a single batch and commit. The day total is
	 * repeated on every row, and status starts at 1. The method always returns null.
	 */
	public JSONArray workReportHours(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql = "INSERT INTO project_task_report(project_id,user_id,task_code_id,task_code_name,createTime" +
				",reportDay,reportHours,totalHours,`status`,`desc`)" +
				"VALUES(?,?,?,?,?,?,?,?,?,?)";
		try {
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			String reportDay = param.getString("reportDay");
			Double totalHours = param.getDouble("totalHours");
			
			JSONArray reportHoursArr = JSONArray.fromObject(param.get("reportHoursStr"));

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement(sql);
			JSONObject json = null;
			for (Object obj : reportHoursArr) {
				json = (JSONObject) obj;
				ps.setInt(1, projectId);
				ps.setInt(2, userId);
				ps.setString(3, json.getString("id"));
				ps.setString(4, json.getString("name"));
				// createTime is formatted separately for each row, so rows in one batch can differ
				// by a second.
				ps.setString(5, format.format(new Date()));
				ps.setString(6, reportDay);
				ps.setDouble(7, json.getDouble("hours"));
				ps.setDouble(8, totalHours);
				ps.setInt(9, 1);
				ps.setString(10, "");
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		}finally{
			closeSession(null, ps, conn, session);
		}
		return null;
	}

	public JSONArray loadEditWorkReport(JSONObject param) throws SQLException {
		JSONArray workReportArr = new JSONArray();
		JSONObject json = null;
		List<String> taskCodeList = new ArrayList<String>();

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int projectId = param.getInt("projectId");
		int userId = param.getInt("userId");
		String reportDay = param.getString("reportDay");
		boolean flagOthers = false;
		
		String sql = "SELECT ptc.id,ptc.code FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc " +
				"ON ppi.taskcodedefine_id=ptc.define_id " +
				"WHERE project_id=?";
		String sqlWorkHours = "SELECT id,task_code_id,task_code_name,reportHours FROM project_task_report WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sqlWorkHours);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3,reportDay);
			rs = ps.executeQuery();
			while(rs.next()) {
				json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("taskCodeId", rs.getString("task_code_id"));
				json.put("taskCodeName", rs.getString("task_code_name"));
				if("其他".equals(rs.getString("task_code_name"))){
					flagOthers = true;
				}
				json.put("taskCodeHours", rs.getDouble("reportHours"));
				workReportArr.add(json);
				taskCodeList.add(rs.getString("task_code_name"));
			}
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			// Adds the project's task codes that have no saved row yet, matched by code name
			// rather than id. A null id comes from the LEFT JOIN when no code matches, and that
			// row is skipped.
			while(rs.next()) {
				if(rs.getString("id") != null) {
					if(!taskCodeList.contains(rs.getString("code"))) {
						json = new JSONObject();
						// An empty id marks an entry that has no row in project_task_report yet.
						json.put("id", "");
						json.put("taskCodeId", rs.getString("id"));
						json.put("taskCodeName", rs.getString("code"));
						json.put("taskCodeHours", 0);
						workReportArr.add(json);
					}
				}
				
			}
			
			// "其他" is appended only when the saved rows do not already contain it, so it appears
			// exactly once.
			if(!flagOthers) {
				json = new JSONObject();
				json.put("id", "");
				json.put("taskCodeId", 0);
				json.put("taskCodeName", "其他");
				json.put("taskCodeHours", 0);
				workReportArr.add(json);
			}
			
			return workReportArr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Same result as the session-based overload, but the caller owns the connection. Only the
	 * result set and statement are closed here.
	 */
	public JSONArray loadEditWorkReport(JSONObject param, Connection conn) throws SQLException {
		JSONArray workReportArr = new JSONArray();
		JSONObject json = null;
		List<String> taskCodeList = new ArrayList<String>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		int projectId = param.getInt("projectId");
		int userId = param.getInt("userId");
		String reportDay = param.getString("reportDay");
		boolean flagOthers = false;
		
		String sql = "SELECT ptc.id,ptc.code FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc " +
				"ON ppi.taskcodedefine_id=ptc.define_id " +
				"WHERE project_id=?";
		String sqlWorkHours = "SELECT id,task_code_id,task_code_name,reportHours FROM project_task_report WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			ps = conn.prepareStatement(sqlWorkHours);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3,reportDay);
			rs = ps.executeQuery();
			while(rs.next()) {
				json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("taskCodeId", rs.getString("task_code_id"));
				json.put("taskCodeName", rs.getString("task_code_name"));
				if("其他".equals(rs.getString("task_code_name"))){
					flagOthers = true;
				}
				json.put("taskCodeHours", rs.getDouble("reportHours"));
				workReportArr.add(json);
				taskCodeList.add(rs.getString("task_code_name"));
			}
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()) {
				// A null id comes from the LEFT JOIN finding no matching task code, and such rows
				// are skipped.
				if(rs.getString("id") != null) {
					if(!taskCodeList.contains(rs.getString("code"))) {
						json = new JSONObject();
						json.put("id", "");
						json.put("taskCodeId", rs.getString("id"));
						json.put("taskCodeName", rs.getString("code"));
						json.put("taskCodeHours", 0);
						workReportArr.add(json);
					}
				}
				
			}
			
			// Appends "其他" only when no saved row already has it.
			if(!flagOthers) {
				json = new JSONObject();
				json.put("id", "");
				json.put("taskCodeId", 0);
				json.put("taskCodeName", "其他");
				json.put("taskCodeHours", 0);
				workReportArr.add(json);
			}
			
			return workReportArr;
		}finally{
			closeSession(rs, ps, null, null);
		}
	}

	public void saveEditWorkReport(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String insertSql = "INSERT INTO project_task_report(project_id,user_id,task_code_id,task_code_name,createTime,reportDay,reportHours,totalHours,`status`,`desc`)" +
				"VALUES(?,?,?,?,?,?,?,?,?,?)";
		String deleteSql = "DELETE FROM project_task_report WHERE reportDay=? AND user_id=? AND project_id=?";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONObject json= null;
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			double totalHours = param.getDouble("totalHours");
			String reportDay = param.getString("reportDay");
			JSONArray jsonArr = JSONArray.fromObject(param.getString("reportHoursStr"));

			// Deleting the day's rows and inserting the new ones run in one transaction, so the
			// day's report is replaced as a whole. A SQLException rolls back both steps.
			ps = conn.prepareStatement(deleteSql);
			ps.setString(1, reportDay);
			ps.setInt(2, userId);
			ps.setInt(3, projectId);
			ps.executeUpdate();
			
			ps = conn.prepareStatement(insertSql);
			for (Object obj : jsonArr) {
				json = (JSONObject) obj;
				ps.setInt(1, projectId);
				ps.setInt(2, userId);
				// The entry keys here are taskCodeId, taskCodeName and taskCodeHours, not the id,
				// name and hours read by workReportHours.
				ps.setString(3, json.getString("taskCodeId"));
				ps.setString(4, json.getString("taskCodeName"));
				ps.setString(5, format.format(new Date()));
				ps.setString(6, reportDay);
				ps.setDouble(7, json.getDouble("taskCodeHours"));
				ps.setDouble(8, totalHours);
				ps.setInt(9, 1);
				ps.setString(10, "");
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	public JSONArray loadSubmitWorkReport(int projectId, int userId,
			String startTime, String endTime) throws SQLException {
		JSONArray submitWorkReportArr = new JSONArray();
		Map<String,JSONObject> reportDayMap = new HashMap<String,JSONObject>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject json;
		
		String sql = "SELECT task_code_name,reportDay,reportHours,totalHours,`status` FROM project_task_report WHERE " +
				" project_id=? AND user_id=? AND `status`!=1 AND `status`!=2 AND reportDay BETWEEN ? AND ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3, startTime);
			ps.setString(4, endTime);
			rs = ps.executeQuery();
			while(rs.next()) {
				// Rows are grouped by reportDay. The total-hours prefix is written once, from the
				// first row of each day, and later rows append ",code:hours h".
				if(reportDayMap.containsKey(rs.getString("reportDay"))) {
					json = reportDayMap.get(rs.getString("reportDay"));
					String reportDetail = json.getString("reportDetail") + "," +
								rs.getString("task_code_name")+":"+rs.getDouble("reportHours")+"h";
					json.put("reportDetail", reportDetail);
				}else {
					json = new JSONObject();
					json.put("reportDay", rs.getString("reportDay"));
					json.put("reportDetail", "总工时："+rs.getDouble("totalHours")+"h," +
							rs.getString("task_code_name")+":"+rs.getDouble("reportHours")+"h");
					reportDayMap.put(rs.getString("reportDay"), json);
				}
			}
			// The HashMap does not keep order, so days come back in no fixed order.
			for (Map.Entry<String, JSONObject> entry : reportDayMap.entrySet()) {
				submitWorkReportArr.add(entry.getValue());
			}
			return submitWorkReportArr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Marks every row of the user's listed days as status 1 in one transaction. Days with no rows
	 * are left unchanged.
	 */
	public void submitWorkReport(int projectId, int userId, String[] dateArr) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "UPDATE project_task_report SET `status`=1 WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for (String date : dateArr) {
				ps.setInt(1, projectId);
				ps.setInt(2, userId);
				ps.setString(3, date);
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	public JSONObject getWorkReport(JSONObject param) throws SQLException {
		JSONObject returnObj = new JSONObject();
		JSONArray workReportArr = new JSONArray();
		Map<String,WorkReportTable> dayWorkReportMap = new HashMap<String,WorkReportTable>();
		List<String> userNameList = new ArrayList<String>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String key;
		String sql = "SELECT id,user_id,task_code_name,reportDay,reportHours,totalHours,`status` FROM project_task_report WHERE project_id=? AND reportDay BETWEEN ? AND ?";
		try {
			session = openSession();
			conn = session.connection();
			int projectId = param.getInt("projectId");
			String startTime = param.getString("startTime");
			String endTime = param.getString("endTime");
			int workReportWay = param.getInt("workReportWay");
			List<String> monthDate = getDatesBetweenTwoDate(startTime,endTime);
			// Only users with a role in the project get a row, so reports of other users in the
			// range are not shown.
			Map<Integer,String> projectUserMap = getProjectUsers(conn,projectId);
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, startTime);
			ps.setString(3, endTime);
			rs = ps.executeQuery();
			WorkReportTable workReportTable;
			while(rs.next()) {
				// Key is user_id + "_" + reportDay. It must match the keys built later from
				// getDatesBetweenTwoDate, so reportDay has to be stored in the same yyyy-MM-dd
				// form as startTime and endTime.
				if(dayWorkReportMap.containsKey(rs.getInt("user_id")+"_"+rs.getString("reportDay"))) {
					WorkReportTable tempTable = dayWorkReportMap.get(rs.getInt("user_id")+"_"+rs.getString("reportDay"));
					// Later rows of the same user and day only append "code:hours" after a CRLF.
					// Total hours and status come from the first row seen for that day.
					tempTable.setTaskCodeReportHours(tempTable.getTaskCodeReportHours()
							+"\r\n"+rs.getString("task_code_name")+":"+rs.getDouble("reportHours"));
				}else {
					workReportTable = new WorkReportTable();
					workReportTable.setUserId(rs.getInt("user_id"));
					workReportTable.setReportDay(rs.getString("reportDay"));
					workReportTable.setTaskCodeReportHours(rs.getString("task_code_name")+":"+rs.getDouble("reportHours"));
					workReportTable.setTotalHours(rs.getDouble("totalHours"));
					workReportTable.setStatus(rs.getInt("status"));
					dayWorkReportMap.put(rs.getInt("user_id")+"_"+rs.getString("reportDay"), workReportTable);
				}
			}
			for (Map.Entry<Integer,String> entry : projectUserMap.entrySet()) {
				JSONArray jsonArr = new JSONArray();
				JSONObject jsonObj = new JSONObject();
				userNameList.add(entry.getValue());
				for (String date : monthDate) {
					JSONObject json = new JSONObject();
					key = entry.getKey()+"_"+date;
					if(dayWorkReportMap.containsKey(key)) {
						WorkReportTable tempTable = dayWorkReportMap.get(key);
						json.put("status", tempTable.getStatus());
						json.put("reportDay", tempTable.getReportDay());
						json.put("totalHours", tempTable.getTotalHours());
						json.put("reportDetail", tempTable.getTaskCodeReportHours());
					}else {
						json.put("status", 1);
						json.put("reportDay", date);
						json.put("totalHours", 0);
						json.put("reportDetail", "");
					}
					jsonArr.add(json);
				}
				jsonObj.put("userId", entry.getKey());
				jsonObj.put("userName", entry.getValue());
				jsonObj.put("monthWorkArr", jsonArr);
				workReportArr.add(jsonObj);
			}
			if(workReportWay != 1) {
				// For any mode other than 1, the column labels are cut to the last two characters,
				// so a yyyy-MM-dd string becomes its two-digit day.
				List<String> dayList = new ArrayList<String>();
				for (String dateStr : monthDate) {
					dayList.add(dateStr.substring(dateStr.length() -2, dateStr.length()));
				}
				returnObj.put("dateList", dayList);
			}else {
				returnObj.put("dateList", monthDate);
			}
			returnObj.put("userList", userNameList);
			returnObj.put("workReportDetailArr", workReportArr);
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return returnObj;
	}
	
	/**
	 * 通过两个时间获得中间所有的时间
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private List<String> getDatesBetweenTwoDate(String startTime, String endTime) {
		List<String> dateList = null;
		try {
		    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		    dateList = new ArrayList<String>();
		    dateList.add(startTime);
		    Date startDate = format.parse(startTime);
		    Date endDate = format.parse(endTime);
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTime(startDate);
		    while (true) {
		        calendar.add(Calendar.DATE, 1);
		        if (endDate.after(calendar.getTime())) {
		            Date date = calendar.getTime();
		            dateList.add(format.format(date));
		        } else {
		            break;
		        }
		    }
		    dateList.add(endTime);
		    
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return dateList;
	}

	public Map<Integer, String> getProjectUsers(Connection conn,int projectId) throws SQLException {
		Map<Integer, String> projectUserMap = new HashMap<Integer, String>();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		// DISTINCT collapses a user who appears under several roles of the project. Any duplicate
		// user_id left in the result overwrites the earlier map entry.
		String sql = "SELECT DISTINCT user_id,login_id,user_name FROM sys_user_role sur LEFT JOIN sys_user su ON sur.user_id=su.id WHERE sur.project_id=?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()) {
				// Label format is login_id【user_name】. A missing sys_user row gives "null" in both
				// places because of string concatenation.
				projectUserMap.put(rs.getInt("user_id"), rs.getString("login_id") + "【"+ rs.getString("user_name") + "】");
			}
			
			return projectUserMap;
		}finally{
			// The connection belongs to the caller and is not closed here.
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Each entry carries its own projectId, userId, reportDay and status, so one call can update
	 * several users and projects.
	 */
	public void saveWorkReportSubmit(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		JSONObject json= null;
		String sqlUpdate = "UPDATE project_task_report SET `status`=? WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			JSONArray workReportArr = JSONArray.fromObject(param.getString("workReportStr"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sqlUpdate);
			for (Object obj : workReportArr) {
				json = (JSONObject) obj;
				// status is bound as a string, taken as it arrives in the JSON.
				ps.setString(1, json.getString("status"));
				ps.setInt(2, json.getInt("projectId"));
				ps.setInt(3, json.getInt("userId"));
				ps.setString(4, json.getString("reportDay"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, ps, conn, session);
		}
	}
}
