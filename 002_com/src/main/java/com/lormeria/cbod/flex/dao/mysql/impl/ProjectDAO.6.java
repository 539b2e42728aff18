package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.WorkReportTable;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ProjectDAO extends DbConnection implements IProjectDAO{

	private static Log log = LogFactory.getLog(ProjectDAO.class); 

	public JSONArray loadProjectByUser(int userId,int projectId) throws SQLException{
		JSONArray userProjectArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT DISTINCT tmp.id,tmp.`name`,tmp.timereportway,tmp.status from (" +
				"SELECT pe.id,pe.`name`,pe.eps_type,ppi.timereportway,pe.status FROM pm_eps pe" +
				" JOIN pm_project_info ppi ON pe.id=ppi.project_id where isdelete!=1) tmp ";
		sql += " LEFT JOIN sys_user_role sur ON tmp.id=sur.project_id WHERE tmp.eps_type='PROJECT' AND sur.user_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("label", rs.getString("name"));
				json.put("taskReportWay", rs.getInt("timereportway"));
				if(projectId==(rs.getInt("id"))){
					json.put("currentProject",true);
				}else{
					json.put("currentProject",false);
				}
				json.put("status",rs.getInt("status"));
				userProjectArr.add(json);
			}
			return userProjectArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	public JSONArray loadWorkReportApply(JSONObject param) throws SQLException {
		JSONArray returnArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, WorkReportTable> reportDayMap = new HashMap<String, WorkReportTable>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT task_code_name,reportHours,totalHours,reportDay,`status` FROM project_task_report ");
		sql.append("WHERE project_id=? AND user_id=? AND reportDay BETWEEN ? AND ?");
		try {
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			String startTime = param.getString("startTime");
			String endTime = param.getString("endTime");
			List<String> dayList = this.getDatesBetweenTwoDate(startTime, endTime);
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3, startTime);
			ps.setString(4, endTime);
			rs = ps.executeQuery();
			while (rs.next()) {
				String reportDay = rs.getString("reportDay");
				if (reportDayMap.containsKey(reportDay)) {
					WorkReportTable workReportTable = reportDayMap.get(reportDay);
					workReportTable.setTaskCodeReportHours((workReportTable.getTaskCodeReportHours()) + "\r\n" + rs.getString("task_code_name") + ":" + rs.getDouble("reportHours"));
				} else {
					WorkReportTable workReportTable = new WorkReportTable();
					workReportTable.setReportDay(reportDay);
					workReportTable.setTaskCodeReportHours(rs.getString("task_code_name") + ":" + rs.getDouble("reportHours"));
					workReportTable.setTotalHours(rs.getDouble("totalHours"));
					workReportTable.setStatus(rs.getInt("status"));
					workReportTable.setUserId(userId);
					reportDayMap.put(reportDay, workReportTable);
				}
			}

			for (String date : dayList) {
				JSONObject json = new JSONObject();
				if (reportDayMap.containsKey(date)) {
					WorkReportTable workReportTable = reportDayMap.get(date);
					json.put("status", workReportTable.getStatus());
					json.put("reportDay", date.substring(date.length()-2, date.length()));
					json.put("fullDate", date);
					json.put("totalHours", workReportTable.getTotalHours());
					json.put("reportDetail", workReportTable.getTaskCodeReportHours());
				} else {
					json.put("status", 0);
					json.put("reportDay", date.substring(date.length()-2, date.length()));
					json.put("fullDate", date);
					json.put("totalHours", 0);
					json.put("reportDetail", "");
				}
				returnArr.add(json);
			}
			return returnArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 加载bug数据
	 */
	public List<BugTable> loadMyAllBug(Integer userId, Integer pageIndex, Integer pageCount, String condition) throws SQLException{
		List<BugTable> list = null;
		BugTable bt = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append(" ( ");
		sql.append(" select b.*,btt.description,su.user_name,su.login_id,sac.rqid,pe.name,ppi.workflow,ppi.module_attribute,sur.role_id ");
		sql.append(" from bug_table b ");
		sql.append(" left join pm_eps pe on b.project_id= pe.id and pe.status<>4 ");
		sql.append(" left join bug_text_table btt on btt.id = b.bug_text_id ");
		sql.append(" left join pm_project_info ppi on ppi.project_id = pe.id ");
		sql.append(" left join sys_user su on su.id = b.reporter_id ");
		sql.append(" left join sys_user_role sur on b.project_id=sur.project_id and b.handler_id=sur.user_id ");
		sql.append(" left join sceneallcase sac on sac.project_id = b.project_id and sac.pk_id = b.fk_case_id and sac.cycleId = b.fk_cycle_id");
		sql.append(" left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' ");
		sql.append(" where b.handler_id = ").append(userId).append(" and b.project_id != -1 and pe.isDelete = 0 and tp.tx_desc!='关闭' ").append(condition);
		sql.append(" order by b.last_updated DESC) as a GROUP BY a.id limit ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				//过滤掉非本项目的bug
				if (rs.getString("role_id") != null) {
					if (list == null) {
						list = new ArrayList<BugTable>();
					}
					bt = new BugTable();
					bt.setId(rs.getInt("id"));
					bt.setProjectId(rs.getInt("project_id"));
					bt.setReporterId(rs.getInt("reporter_Id"));
					bt.setHandlerId(rs.getInt("handler_Id"));
					bt.setDuplicateId(rs.getInt("duplicate_Id"));
					bt.setPriority(rs.getShort("priority"));
					bt.setSeverity(rs.getShort("severity"));
					bt.setReproducibility(rs.getShort("reproducibility"));
					bt.setStatus(rs.getShort("status"));
					bt.setResolution(rs.getShort("resolution"));
					bt.setProjection(rs.getShort("projection"));
					bt.setCategory(rs.getString("category"));
					bt.setDateSubmitted(rs.getTimestamp("date_Submitted"));
					bt.setLastUpdated(rs.getTimestamp("last_Updated"));
					bt.setEta(rs.getShort("eta"));
					bt.setBugTextId(rs.getInt("bug_Text_Id"));
					bt.setOs(rs.getString("os"));
					bt.setOsBuild(rs.getString("os_build"));
					bt.setPlatform(rs.getString("platform"));
					bt.setVersion(rs.getString("version"));
					bt.setFixedInVersion(rs.getString("fixed_In_Version"));
					bt.setBuild(rs.getString("build"));
					bt.setProfileId(rs.getInt("profile_Id"));
					bt.setViewState(rs.getShort("view_State"));
					bt.setSummary(rs.getString("summary"));
					bt.setSponsorshipTotal(rs.getInt("sponsorship_Total"));
					bt.setSticky(rs.getByte("sticky"));
					bt.setCc_id(rs.getString("cc_id"));
					bt.setDeadline(rs.getDate("deadline"));
					bt.setAlias(rs.getString("alias"));
					bt.setCategoryId(rs.getInt("category_Id"));
					bt.setBugnewid(rs.getInt("bug_new_id"));
					bt.setCaseId(rs.getString("fk_case_id"));
					bt.setCycleId(rs.getString("fk_cycle_id"));
					bt.setProjectName(rs.getString("name"));
					bt.setWorkflow(rs.getInt("workflow"));
					bt.setModule_attribute(rs.getInt("module_attribute"));
					bt.setCreateName(rs.getString("login_id") + "【" + rs.getString("user_name") + "】");
					bt.setReqId(rs.getInt("rqid"));
					bt.setDescription(rs.getString("description"));
					
					list.add(bt);
				}
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return list;
	}
	
	/**
	 * 我的友链测试用例选中时，查询用例是否有关联需求
	 */
	public int loadBugRelationReq(int cycleCaseId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ts.fk_req_id FROM tc_req_scene ts ");
		sql.append(" INNER JOIN allcase ac ON ac.fk_scene_id=ts.pk_id AND ac.PROJECT_ID=ts.project_id ");
		sql.append(" INNER JOIN cycle_case cc on cc.caseId = ac.pk_id and cc.projectId = ac.PROJECT_ID ");
		sql.append(" where cc.id = ").append(cycleCaseId).append(" and cc.projectId = ").append(projectId); 
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
			return 0;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 计算分配给我的缺陷数总数
	 */
	public int loadMyAllBugCount(Integer userId, Integer pageIndex, Integer pageCount, String condition)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select COUNT(DISTINCT b.project_id,sur.user_id,b.id) from bug_table b ");
		sql.append(" left join pm_eps pe on pe.id = b.project_id and pe.status<>4 ");
		sql.append(" left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' ");
		sql.append(" left join sys_user_role sur on b.project_id=sur.project_id and b.handler_id=sur.user_id ");
		sql.append(" where sur.role_id IS NOT NULL and b.handler_id = ").append(" ? ").append(" and b.project_id != -1 and pe.isDelete = 0 and  tp.tx_desc!='关闭' ").append(condition);
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			if(!rs.next()){
				return 0;
			}
			return rs.getInt(1);
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 个人桌面收藏夹中 我的用例
	 */
	public List<Allcase> loadCaseData(String userName, Integer pageIndex, Integer pageCount, String realName, String condition) throws SQLException {
		List<Allcase> list = new ArrayList<Allcase>();
		Allcase item = null;
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer("select * from (select pe.name as projectName,pe.id as projectId,ppi.module_attribute,tp.default4," +
								"cc.id,cc.caseId,cc.cycleId,pc.name as cycleName,c.name caseName,cc.userName, " +
								"cc.runState,c.tier,c.parent_id,c.level,c.created_User,cc.runTime,cc.expectRunTime," +
								"c.attribute_1,c.attribute_2,c.attribute_3,c.attribute_4,c.attribute_5," +
								"c.attribute_6,c.attribute_7,c.attribute_8,c.attribute_9,c.attribute_10," +
								"c.attribute_11,c.attribute_12,c.attribute_13,c.attribute_14,c.attribute_15," +
								"c.attribute_16,c.attribute_17,c.attribute_18,c.attribute_19,c.attribute_20," +
								"c.attribute_21,c.attribute_22,c.attribute_23,c.attribute_24,c.attribute_25," +
								"c.attribute_26,c.attribute_27,c.attribute_28,c.attribute_29,c.attribute_30," +
								"sur.role_id ");
			sql.append(" from sceneallcase as c ");
			sql.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ");
			sql.append(" left join sys_user su on cc.userName=su.login_id ");
			sql.append(" left join sys_user_role sur on c.project_id=sur.project_id and su.id=sur.user_id ");
			sql.append(" left join pm_eps pe on pe.id = c.project_id and pe.status<>4");
			sql.append(" left join pm_project_info ppi on ppi.project_id = pe.id ");
			sql.append(" left join plan_cycle pc on pc.pk_id = cc.cycleId ");
			sql.append(" left join testplan tp on tp.pk_id = pc.plan_id ");
			sql.append(" where c.`level` = 1 and cc.runState = 0 and cc.userName = ? and pe.isDelete = 0 and (tp.default4 = 0 or tp.default4 = 1) ").append(condition).append(" order by cc.expectRunTime) as a GROUP BY a.id ");
			sql.append(" LIMIT " + (pageIndex - 1) * pageCount + "," + pageCount);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, userName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				//过滤掉不属于本人负责项目的用例
				if (rset.getString("role_id") != null) {
					int i;
					Map<Integer, String> valueMap = new HashMap<Integer, String>(30);
					for (i = 1; i <= 30; i++) {
						valueMap.put(i, rset.getString("attribute_"+i));
					}
					item = new Allcase();
					item.setId(rset.getInt("id"));
					item.setPkId(rset.getInt("caseId"));
					item.setCaseName(rset.getString("caseName"));
					item.setCreateUser(userName + "【" + realName + "】");
					item.setRunState(rset.getInt("runState"));
					item.setExpectRunTime(rset.getString("expectRunTime").substring(0, 10));
					item.setTier(rset.getString("tier"));
					item.setParentId(rset.getInt("parent_id"));
					item.setLevel(rset.getInt("level"));
					item.setProjectName(rset.getString("projectName"));
					item.setAttributeValue(valueMap);
					item.setCycleId(rset.getInt("cycleId"));
					item.setCycleName(rset.getString("cycleName"));
					item.setProjectId(rset.getInt("projectId"));
					item.setPlanStatus(rset.getInt("default4"));
					item.setModule_attribute(rset.getInt("module_attribute"));
					list.add(item);
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		
		return list;
	}
	
	/**
	 * 个人桌面收藏夹中 我的用例 用例数
	 */
	public int loadCaseDataCount(String userName, String condition) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer("select count(c.pk_id) from sceneallcase as c ");
			sql.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ");
			sql.append(" left join pm_eps pe on pe.id = c.project_id and pe.status<>4");
			sql.append(" left join pm_project_info ppi on ppi.project_id = pe.id ");
			sql.append(" left join plan_cycle pc on pc.pk_id = cc.cycleId ");
			sql.append(" left join testplan tp on tp.pk_id = pc.plan_id ");
			sql.append(" where c.`level` = 1 and cc.runState = 0 and cc.userName = ? " +
						" and pe.isDelete = 0 and (tp.default4 = 0 or tp.default4 = 1) ").append(condition);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, userName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return rset.getInt(1);
			}
			
			return 0;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 封装我的用例搜索条件field
	 */
	public JSONArray loadDataGridForCase(){
		JSONArray returnObj = new JSONArray();
		
		JSONObject projectName = new JSONObject();
		projectName.put("name", "");
		projectName.put("type", 1);
		projectName.put("column_name", "pe.name");
		returnObj.add(projectName);
		
		JSONObject caseId = new JSONObject();
		caseId.put("name", "");
		caseId.put("type", 1);
		caseId.put("column_name", "c.pk_id");
		returnObj.add(caseId);
		
		JSONObject caseName = new JSONObject();
		caseName.put("name", "");
		caseName.put("type", 1);
		caseName.put("column_name", "c.name");
		returnObj.add(caseName);
		
		JSONObject runDate = new JSONObject();
		runDate.put("name", "");
		runDate.put("type", 1);
		runDate.put("column_name", "cc.expectRunTime");
		returnObj.add(runDate);
		
		return returnObj;
	}
	
	/**
	 * 封装我的bug搜索条件field
	 */
	public JSONArray loadDataGridForBug(){
		JSONArray returnObj = new JSONArray();
		
		JSONObject projectName = new JSONObject();
		projectName.put("name", "");
		projectName.put("type", 1);
		projectName.put("column_name", "pe.name");
		returnObj.add(projectName);
		
		JSONObject bugId = new JSONObject();
		bugId.put("name", "");
		bugId.put("type", 1);
		bugId.put("column_name", "b.id");
		returnObj.add(bugId);
		
		JSONObject bugName = new JSONObject();
		bugName.put("name", "");
		bugName.put("type", 1);
		bugName.put("column_name", "b.alias");
		returnObj.add(bugName);
		
		JSONObject last_updated = new JSONObject();
		last_updated.put("name", "");
		last_updated.put("type", 1);
		last_updated.put("column_name", "b.last_updated");
		returnObj.add(last_updated);
		
		return returnObj;		
	}
}
