package com.lormeria.cbod.flex.dao.mysql.impl;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ProjectDAO extends DbConnection implements IProjectDAO {

	private static Log log = LogFactory.getLog(ProjectDAO.class);

	@Override
	public JSONArray getDefaultField(JSONObject params) {
		String user_sql = null;
		JSONArray returnObj = new JSONArray();

		JSONObject projectId = new JSONObject();
		projectId.put("name", "");
		projectId.put("type", 1);
		projectId.put("column_name", "pe.id");
		returnObj.add(projectId);

		JSONObject projectName = new JSONObject();
		projectName.put("name", "");
		projectName.put("type", 1);
		projectName.put("column_name", "pe.name");
		returnObj.add(projectName);

		Map<Integer,String> managerMap = new HashMap<Integer, String>();
		JSONObject manager_field = new JSONObject();
		JSONObject manager_value = new JSONObject();
		JSONArray manager_value_arr = new JSONArray();

		/**
		 * 查询项目经理
		 */
		user_sql = "select DISTINCT su.id managerId,su.login_id,su.user_name manager " +
				"from pm_eps pe " +
				"INNER JOIN sys_user_role sur on sur.project_id = pe.id  and sur.user_id = pe.responsible_user  " +
				"INNER JOIN sys_user su on su.id = sur.user_id " +
				"  where pe.eps_type = 'PROJECT' and pe.isDelete = 0";

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(user_sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if(rs.getString("managerId") != null){
					manager_value = new JSONObject();
					if(!managerMap.containsKey(rs.getInt("managerId"))){
						managerMap.put(rs.getInt("managerId"), rs.getString("manager"));
						manager_value.put("key", rs.getString("login_id")+"【"+rs.getString("manager")+"】");
						manager_value.put("value", rs.getString("managerId"));
						manager_value_arr.add(manager_value);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		manager_field.put("value", manager_value_arr);
		manager_field.put("column_name", "su.id");
		returnObj.add(manager_field);

		JSONObject expected_start_date = new JSONObject();
		expected_start_date.put("name", "");
		expected_start_date.put("type", 1);
		expected_start_date.put("column_name", "pe.expected_start_date");
		returnObj.add(expected_start_date);

		JSONObject expected_complete_date = new JSONObject();
		expected_complete_date.put("name", "");
		expected_complete_date.put("type", 1);
		expected_complete_date.put("column_name", "pe.expected_complete_date");
		returnObj.add(expected_complete_date);

		return returnObj;

	}

	@Override
	public JSONObject getPListWithSummary(String loginId, int userId,Map map) throws SQLException{
		JSONObject obj=new JSONObject();
		EpsForPortDto rj=new EpsForPortDto();
		Session session = null;
		Connection conn = null;
		Statement ps = null;
		ResultSet rs = null;
		String sql="";
		try{
			session = openSession();
			conn = session.connection();
			//(1)联查项目经理和需求负责人并保存
			sql="SELECT pm.id as pid,pm.name,pm.expected_start_date,pm.expected_complete_date," +
					"sur.user_id,sur.role_id,sur.projectManager,su.id,su.login_id,su.user_name " +
					"FROM pm_eps pm INNER JOIN sys_user_role sur INNER JOIN sys_user su  ON pm.id=sur.project_id AND sur.user_id=su.id " +
					"WHERE (sur.role_id=13 OR sur.role_id=10 )";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//1
			while (rs.next()) {
				rj=(EpsForPortDto)map.get(rs.getString("pid"));
				if(rj!=null){
					if(rs.getInt("role_id")==13&&rs.getInt("projectManager")==1){//项目经理
						rj.setManager(rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
					}else if(rs.getInt("role_id")==10){//需求负责人
						String responser=rj.getReqResponser();
						rj.setReqResponser((responser!=null&&responser.length()!=0)?rs.getString("login_id")+"【"+rs.getString("user_name")+"】":rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
					}
				}
			}
			//(2)联查bug并保存
			sql="SELECT b.project_id,COUNT(*) as c " +
					"FROM bug_table b left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' " +
					"WHERE tp.tx_desc!='关闭' and tp.tx_desc!='非缺陷' and handler_id="+userId+" GROUP BY project_id";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//2
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("project_id"));
				if(rj!=null){
					rj.setBugC(rs.getInt("c"));
				}
			}
			//(3)测试待执行
			sql="SELECT projectId,COUNT(*) as c  FROM cycle_case WHERE " +
					"userName=? AND cycleId " +
					"NOT in(SELECT pc.pk_id  FROM testplan tp INNER JOIN plan_cycle pc ON tp.pk_id=pc.Plan_Id WHERE tp.default4=2) AND runState=0 " +
					"GROUP BY projectId";
			PreparedStatement runCasePs = conn.prepareStatement(sql);
			runCasePs.setString(1, String.valueOf(loginId));
			ps = runCasePs;
			rs = runCasePs.executeQuery();//3
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("projectId"));
				if(rj!=null){
					rj.setRunCaseC(rs.getInt("c"));
				}
			}
			//（4）评审设计
			sql="SELECT PROJECT_ID,COUNT(*) as c  FROM tc_allcase_review WHERE " +
					"reviewer= "+userId+" AND (status=1 or status=0) GROUP BY PROJECT_ID";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//4
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("PROJECT_ID"));
				if(rj!=null){
					rj.setReviewCaseC(rs.getInt("c"));
				}
			}
			//（5）评测设计
			sql="SELECT PROJECT_ID,COUNT(*) as c  FROM tc_scene_review WHERE " +
					"reviewer="+userId+" AND (status=1 or status=0) GROUP BY PROJECT_ID";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//5
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("PROJECT_ID"));
				if(rj!=null){
					rj.setReviewPlanC(rs.getInt("c"));
				}
			}
		}catch(SQLException se){
			se.printStackTrace();
			log.error(se.getMessage());
			throw se;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return obj;
	}


	@Override
	public List<ProjectTable> getProjectListByUserId(Integer userId) throws SQLException {
		List<ProjectTable> projectList = new ArrayList<ProjectTable>();
		ProjectTable projectTable = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql =  "select DISTINCT(project_id),pe.name,pe.eps_type,pe.code from sys_user_role sur LEFT JOIN pm_eps pe on sur.project_id = pe.id where user_id = ? and isDelete=0";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			while (rs.next()) {
				projectTable = new ProjectTable();
				projectTable.setId(rs.getInt("project_id"));
				projectTable.setName(rs.getString("name"));
				projectTable.setPro_code(rs.getString("code"));
				projectTable.setEps_type(rs.getString("eps_type"));
				projectList.add(projectTable);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return projectList;
	}

	@Override
	public List<ProjectTable> getProjectListByUserId(int pageIndex, int pageCount, JSONObject params) throws SQLException {
		List<ProjectTable> projectList = new ArrayList<ProjectTable>();
		ProjectTable projectTable = null;
		Session session = null;
		Connection conn = null;
		Statement ps = null;
		ResultSet rs = null;
		String sql = "";
		String projectIds = "";

		String tastProjectIds = "";
		String testPlanProjectIds = "";
		Map<Integer, Integer> bugCount = new HashMap<Integer, Integer>();//bug数量
		Map<Integer, Integer> caseCount = new HashMap<Integer, Integer>();//用例执行数量
		Map<String, String> projectIdTaskIds = new HashMap<String, String>();//存放过评审通过的项目
		Map<String, Integer> TaskIdCount = new HashMap<String, Integer>();//存放评审通过任务包状态
		Map<Integer, Integer> projectError = new HashMap<Integer, Integer>();
		int projectTotal = 0;
		try {
			session = openSession();
			conn = session.connection();

			//查询项目条目
			sql = "select count(DISTINCT pe.id) " +
					"from pm_eps pe " +
					"left JOIN sys_user_role sur on sur.project_id = pe.id " +
					" left join sys_user_role sur2 on sur2.project_id = pe.id and sur2.user_id = pe.responsible_user " +
					" left join sys_user su on su.id = sur2.user_id " +
					" where pe.eps_type = 'PROJECT' and pe.isDelete = 0 " +
					" and sur.user_id = " + params.getString("userId")
					+ params.getString("condition") + " order by pe.id ";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);
			while(rs.next()) {
				projectTotal = rs.getInt(1);
			}
			sql = "select DISTINCT pe.id,pe.`name`,pe.status,pe.expected_start_date,pe.expected_complete_date,su.user_name manager,su.login_id " +
					"from pm_eps pe " +
					"INNER JOIN sys_user_role sur on sur.project_id = pe.id " +
					" left join sys_user_role sur2 on sur2.project_id = pe.id and sur2.user_id = pe.responsible_user " +
					" left join sys_user su on su.id = sur2.user_id " +
					" where pe.eps_type = 'PROJECT' and pe.isDelete = 0 " +
					" and sur.user_id = " + params.getString("userId")
					+ params.getString("condition") + " order by pe.id LIMIT "
					+ (pageIndex - 1) * pageCount + "," + pageCount;
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);
			while (rs.next()) {
				if (!projectIds.equals("")) {
					projectIds += " or ";
					testPlanProjectIds += " or ";
					tastProjectIds += " or ";
				}
				bugCount.put(rs.getInt("id"), 0);
				caseCount.put(rs.getInt("id"), 0);
				projectError.put(rs.getInt("id"), 0);
				projectIds += " pe.id = " + rs.getString("id");
				testPlanProjectIds += " project_id = " + rs.getString("id");
				tastProjectIds += " pd.project_id = " + rs.getString("id");
				projectTable = new ProjectTable();
				projectTable.setId(rs.getInt("id"));
				projectTable.setName(rs.getString("name"));
				projectTable.setPro_beginTime(rs.getString("expected_start_date").substring(0, 10));
				projectTable.setPro_endTime(rs.getString("expected_complete_date").substring(0, 10));
				projectTable.setPro_pm(rs.getString("login_id") + "【" + rs.getString("manager") + "】");
				projectTable.setStatus(rs.getShort("status"));
				projectTable.setBugCount(0);
				projectTable.setCaseCount(0);
				projectTable.setReviewPlanCount(0);
				projectTable.setReviewCaseCount(0);
				projectTable.setProjectCount(projectTotal);
				projectList.add(projectTable);
			}
			//查询项目条目下bug数量
			if (!projectIds.equals("")) {
				sql = "SELECT b.project_id,COUNT(b.id) as bug_count FROM bug_table b "
						+ " inner join pm_eps pe on pe.id = b.project_id "
						+ " left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' "
						+ " WHERE tp.tx_desc!='关闭' and handler_id="
						+ params.getString("userId")
						+ " and ("
						+ projectIds
						+ ") GROUP BY project_id ";
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				while (rs.next()) {
					bugCount.put(rs.getInt("project_id"), rs.getInt("bug_count"));
				}
				//查询项目条目下待执行用例数量(有被测计划的计划下的自己还有没执行的用例数量)
				String cycleIds = "";//查询所有已经提测的计划的周期id
				sql = "SELECT pc.pk_id  FROM testplan tp "
						+ " INNER JOIN pm_eps pe on pe.id = tp.project_id "
						+ " INNER JOIN plan_cycle pc ON tp.pk_id=pc.Plan_Id WHERE tp.default4!=2 and ("
						+ projectIds + ")";
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				while (rs.next()) {
					if (!cycleIds.equals("")) {
						cycleIds += " or ";
					}
					cycleIds += " cc.cycleId = " + rs.getInt("pk_id");
				}
				//查询项目条目下待执行用例数量
				if (!cycleIds.equals("")) {
					sql = "SELECT cc.projectId,COUNT(cc.id) as case_count  FROM cycle_case cc "
							+ " inner join pm_eps pe on pe.id = cc.projectId "
							+ " WHERE userName=?"
							+ " AND ("
							+ cycleIds
							+ ") and ("
							+ projectIds
							+ ") AND cc.runState=0 GROUP BY cc.projectId";
					PreparedStatement caseCountPs = conn.prepareStatement(sql);
					caseCountPs.setString(1, String.valueOf(params.getString("login_id")));
					ps = caseCountPs;
					rs = caseCountPs.executeQuery();
					while (rs.next()) {
						caseCount.put(rs.getInt("projectId"),
								rs.getInt("case_count"));
					}
				}
				//用例评审通过任务包数量
				sql = "select pd.task_id,pd.project_id,COUNT(pd.case_id) count from process_data pd "
						+ " LEFT JOIN allcase ac on ac.pk_id = pd.case_id and ac.PROJECT_ID = pd.project_id "
						+ " where ac.AUDITING_STATE = 1 and pd.process_id LIKE '%caseProcess%' and ( "
						+ tastProjectIds + " ) " + " GROUP BY pd.task_id";
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				//（1）获取项目使用评审通过的任务包id
				String taskIds = "";
				String projectId = "";
				while (rs.next()) {
					TaskIdCount.put(rs.getString("task_id"), rs.getInt("count"));
					if (!projectId.equals("")
							&& !projectId.equals(rs.getString("project_id"))) {
						projectIdTaskIds.put(projectId, taskIds);
						taskIds = "";
						if (projectIdTaskIds.containsKey(rs
								.getString("project_id"))) {
							taskIds = projectIdTaskIds.get(rs
									.getString("project_id"));
						}
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(projectId, taskIds);
					} else {
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(projectId, taskIds);
					}
					projectId = rs.getString("project_id");
				}
				if (!projectId.equals("") && !taskIds.equals("")) {
					projectIdTaskIds.put(projectId, taskIds);
				}
				//计划评审通过任务包数量
				sql = "select pd.task_id,pd.project_id,process_id,COUNT(pd.case_id) count from process_data pd "
						+ "  LEFT JOIN testplan tp on tp.pk_id = pd.case_id and tp.PROJECT_ID = pd.project_id "
						+ "  where tp.review = 1 and (  "
						+ tastProjectIds
						+ " ) and pd.process_id LIKE '%planProcess%'  GROUP BY pd.task_id";
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				//（2）获取项目使用评审通过的任务包id
				taskIds = "";
				projectId = "";
				while (rs.next()) {
					TaskIdCount.put(rs.getString("task_id"), rs.getInt("count"));
					if (!projectId.equals("")
							&& !projectId.equals(rs.getString("project_id"))) {
						projectIdTaskIds.put(projectId, taskIds);
						taskIds = "";
						if (projectIdTaskIds.containsKey(rs
								.getString("project_id"))) {
							taskIds = projectIdTaskIds.get(rs
									.getString("project_id"));
						}
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(projectId, taskIds);
					} else {
						if (projectIdTaskIds.containsKey(rs
								.getString("project_id"))) {
							taskIds = projectIdTaskIds.get(rs
									.getString("project_id"));
						}
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(projectId, taskIds);
					}
					projectId = rs.getString("project_id");
				}
				if (!projectId.equals("") && !taskIds.equals("")) {
					projectIdTaskIds.put(projectId, taskIds);
				}
			}
			JSONArray taskCountArr = null;
			JSONObject jsonCount = null;
			for (ProjectTable pDto : projectList) {
				pDto.setBugCount(bugCount.get(pDto.getId()));
				pDto.setCaseCount(caseCount.get(pDto.getId()));
				if (projectIdTaskIds.containsKey(pDto.getId().toString())) {
					String[] str = projectIdTaskIds.get(pDto.getId().toString())
							.split(",");
					if (str != null && str.length > 0) {
						taskCountArr = new JSONArray();
						for (int i = 0; i < str.length; i++) {
							jsonCount = new JSONObject();
							jsonCount.put("taskId", str[i]);
							jsonCount.put("projectId", pDto.getId());
							jsonCount.put(
									"taskCount",
									TaskIdCount.get(str[i]) == null ? 0
											: TaskIdCount.get(str[i]));
							taskCountArr.add(jsonCount);
						}
					}
					pDto.setTaskIdTypeCount(taskCountArr);
				}
			}
			return projectList;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

}
