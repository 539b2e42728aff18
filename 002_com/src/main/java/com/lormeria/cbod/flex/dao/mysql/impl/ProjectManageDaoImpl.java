/*
 * Reads and writes projects and their surroundings over JDBC: pm_eps project and EPS rows,
 * pm_project_info settings, sys_user_role membership, custom attribute values, test plans and
 * per-project upload configuration files. Methods that take a Connection run on the caller's
 * transaction and leave commit and close to the caller. Methods without one open their own
 * Hibernate session via openSession, take its connection and release both through closeSession in
 * a finally block. Project creation runs addProject or addProjectByModule: uniqueness checks, the
 * pm_eps insert that assigns the id, then calendar, pm_project_info, attribute values and the
 * manager role, all keyed by that id. Working-day durations come from getDurationByCanledar and
 * getTwoDatesDuration, which share daysBetween. The only instance state is the test plan DAO used
 * when copying plans.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.CalendarDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.CanlendarExpectWorkDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.FieldDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.action.TempletManageAction;
import com.lormeria.cbod.flex.dao.inter.CanlendarManagementDao;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.ProjectManageDao;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import org.rennotra.engine.Engine;

/**
 * project页的dao的实现类
 */
public class ProjectManageDaoImpl extends DbConnection implements ProjectManageDao {
	/**
	 * Obtained once per instance from FlexDAOFactory; only copyPlanAndCycle uses it, to load plans
	 * and cycles of the old project and to add cycles to the new one.
	 */
	ITcPlanDAO tcPlanDAO=FlexDAOFactory.getInstance().getTcPlanDAO();

	/**
	 * Lists non-deleted EPS/project rows of tenant "1" on the caller's connection. A row qualifies
	 * when its status is one of flagList or when it is an EPS node with status '1'. The connection
	 * is not closed. On SQLException the stack trace is printed and the rows read so far are
	 * returned.
	 */
	public List<EpsForPortDto> getAllEps(Connection pmConn, List<String> flagList) {
		PreparedStatement pre = null;
		ResultSet rs = null;

		// The "1=0" seed lets every later fragment start with " or ". With an empty flagList the
		// clause still parses and reduces to the EPS condition alone.
		String sql_eps_all = "select pe.id,name,parent_id," + "expected_start_date,expected_complete_date," + "actual_start_date,actual_complete_date,"
				+ "original_duration,actual_duration," + "ppi.calendar_id,eps_type,status,ppi.timereportway,pe.review,pe.responsible_user "
				+ "from pm_eps  pe left join pm_project_info ppi on pe.id=ppi.project_id "
				+ "where  isDelete=0 "
				+ " and (1=0 ";// 增加这个排除

		// Each element adds one placeholder, in the same order as the binding loop below. Example:
		// flagList ["2","3"] gives "(1=0 or status=? or status=? or (status='1' and
		// eps_type='EPS')) and tenant_id=?", which has three parameters.
		if (flagList.size() > 0) {
			for (String status : flagList) {
				sql_eps_all += " or status=?";
			}
		}
		sql_eps_all += "   or (status ='1' and eps_type='EPS')) and  tenant_id=?";
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		System.out.println("===" + sql_eps_all);
		try {
			pre = pmConn.prepareStatement(sql_eps_all);
			int index = 1;
			for (String status : flagList) {
				pre.setString(index++, status);
			}
			// After the status loop, index points at the tenant_id placeholder. With two statuses
			// it is 3.
			pre.setString(index, "1");// 所在的租户
			rs = pre.executeQuery();
			while (rs.next()) {
				EpsForPortDto dto = new EpsForPortDto();
				dto.setId(rs.getString(1));
				dto.setEpsName(rs.getString(2));
				dto.setParentId(rs.getString(3));

				dto.setStartDate(rs.getTimestamp(4));
				dto.setFinishDate(rs.getTimestamp(5));
				dto.setActualStartDate(rs.getTimestamp(6));
				dto.setActualFinishDate(rs.getTimestamp(7));

				dto.setOriginalDuration(rs.getBigDecimal(8));
				dto.setActualDuration(rs.getBigDecimal(9));

				dto.setDefCalendar(rs.getString(10));// 默认日历
				dto.setEps_type(rs.getString(11));// 类型
				dto.setStatus(rs.getString(12));// 状态
				// Columns 13 to 15 are read by label rather than position. Their order in the
				// select list can change, but their names cannot.
				dto.setTaskReportWay(rs.getInt("timereportway"));
				dto.setReviewYesOrNo(rs.getString("review"));
				dto.setResponsibleUser(rs.getString("responsible_user"));
				list.add(dto);
			}
			// Only the statement and result set are closed here. The connection belongs to the
			// caller.
			rs.close();
			pre.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Soft-deletes a project by setting isDelete=1 and resets currentproject_id to '-1' for every
	 * user whose current project it was, in one transaction on its own session. Returns the pm_eps
	 * update count, which is 0 for an unknown id. Returns -1 if either statement fails, after a
	 * rollback.
	 */
	public int deleteProjectById(String proId) {
		Session pmSession = null;
		Connection pmConn = null;
		PreparedStatement pre = null;
		int bak = -1;
		String sql = "update pm_eps set isDelete=1 where id=?";// 删除项目
		String sql2 = "update sys_user set currentproject_id='-1' where currentproject_id=?";// 重置用户的当前项目
		try {
			pmSession = openSession();
			pmConn = pmSession.connection();
			// Autocommit is off so that the two updates below commit together or roll back
			// together.
			pmConn.setAutoCommit(false);// 自动提交设为false
			pre = pmConn.prepareStatement(sql);
			pre.setString(1, proId);
			bak = pre.executeUpdate();

			pre = pmConn.prepareStatement(sql2);
			pre.setString(1, proId);
			pre.executeUpdate();

			// The commit comes after both updates. A user never keeps pointing at a project whose
			// delete was rolled back.
			pmConn.commit();
		} catch (SQLException e) {
			bak = -1;
			try {
				pmConn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		finally {
			closeSession(null, pre, pmConn, pmSession);
		}
		return bak;
	}

	// 查询userId是否为该项目的负责人 是返回1 否则返回-1
	public int canDeleteProject(String proId, String userId) {
		// The inner join keeps a role row only when the user is both a member of the project and
		// its pm_eps.responsible_user. Any matching row yields 1. No match and a SQL error both
		// yield -1.
		Session pmSession = null;
		Connection pmConn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		int bak = -1;
		String sql = "select sur.id from sys_user_role sur  INNER JOIN pm_eps pe on pe.id = sur.project_id and pe.responsible_user = sur.user_id  where sur.user_id = ? and sur.project_id = ? ";
		try {
			pmSession = openSession();
			pmConn = pmSession.connection();
			pre = pmConn.prepareStatement(sql);
			pre.setString(1, userId);
			pre.setString(2, proId);
			rs = pre.executeQuery();
			while (rs.next()) {
				bak = 1 ;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rs, pre, pmConn, pmSession);
		}

		return bak;
	}

	// 变更项目状态
	public int closeProject(String proId, String stateId) {
		// Returns the update count, normally 1, or 0 when no row has that id. On SQLException it
		// returns -1.
		Session pmSession = null;
		Connection pmConn = null;
		PreparedStatement pre = null;
		int bak = -1;
		String sql = "update pm_eps set status=? where id=?";// 变更项目状态
		try {
			pmSession = openSession();
			pmConn = pmSession.connection();
			// With autocommit on, the single update takes effect as soon as it executes.
			pmConn.setAutoCommit(true);// 自动提交设为true

			pre = pmConn.prepareStatement(sql);
			pre.setString(1, stateId);
			pre.setString(2, proId);
			bak = pre.executeUpdate();

		} catch (SQLException e) {
			bak = -1;
			try {
				pmConn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		finally {
			closeSession(null, pre, pmConn, pmSession);
		}
		return bak;
	}

	/** 添加项目相关人员 */
	public JSONObject addUserForProject(List<ProjectUserRoleDto> list) {

		// Inserts one sys_user_role row per DTO in a single batch and transaction, each with a
		// fresh UUID as its id. Returns JSON with "flag", plus "errorInfo" when a SQLException
		// occurs.
		Session pmSession = null;
		Connection pmConn = null;
		PreparedStatement pre = null;
		JSONObject returnJson = null;
		String sql = "insert into sys_user_role(id,user_id,role_id,project_id,projectManager) values(?,?,?,?,?)";

		try {
			if (returnJson == null)
				returnJson = new JSONObject();
			pmSession = this.openSession();
			pmConn = pmSession.connection();
			pmConn.setAutoCommit(false);// 自动提交设为false
			pre = pmConn.prepareStatement(sql);

			for (ProjectUserRoleDto dto : list) {
				pre.setString(1, UUUid.getUUID().toString());
				pre.setString(2, dto.getUserId());
				pre.setString(3, dto.getRoleId());
				pre.setString(4, dto.getProjectId());
				// Only role id "13" writes projectManager "1"; every other role writes "0".
				// getRoleId() must be non-null, or equals throws a NullPointerException.
				if (dto.getRoleId().equals("13")) {
					pre.setString(5, "1");// 项目经理
				}
				else {

					pre.setString(5, "0");
				}
				pre.addBatch();

			}

			int[] excuteArray = pre.executeBatch();

			// The batch commits only when the driver reports one result per queued row. Example: 3
			// DTOs give a 3-entry array, so 3-3 is 0 and the batch commits. An empty list gives
			// 0-0 and commits nothing.
			if (list.size() - excuteArray.length == 0) {
				pmConn.commit();
			}
			else {
				pmConn.rollback();
			}
			returnJson.put("flag", true);

		} catch (SQLException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加用户失败!");

			e.printStackTrace();
		}
		finally {
			closeSession(null, pre, pmConn, pmSession);
		}
		return returnJson;
	}

	// 批量添加项目用户角色，已存在的角色跳过
	public int addUserForProject(List<ProjectUserRoleDto> list, Connection pmConn) throws Exception {

		// Runs on the caller's connection and switches autocommit off, so the inserts become part
		// of the caller's transaction and the caller must commit. DTOs whose exact
		// user/role/project row already exists are skipped. The return value is always -1, and
		// exceptions propagate.
		PreparedStatement pre = null;
		int bak = -1;
		String sql = "insert into sys_user_role(id,user_id,role_id,project_id,isBookMail) values(?,?,?,?,?)";
		pmConn.setAutoCommit(false);// 自动提交设为false
		pre = pmConn.prepareStatement(sql);

		for (ProjectUserRoleDto dto : list) {
			// The existence check uses the same connection, so it sees rows deleted earlier in the
			// same transaction. updateUsersRole relies on this when it deletes before it re-adds.
			if (!checkIsRoleExist(dto, pmConn)) {
				pre.setString(1, UUUid.getUUID().toString());
				pre.setString(2, dto.getUserId());
				pre.setString(3, dto.getRoleId());
				pre.setString(4, dto.getProjectId());
				pre.setString(5, dto.getBookEmail());
				pre.addBatch();
			}
		}

		pre.executeBatch();
		return bak;
	}

	/** 根据项目Id查询项目下面的相关用户 */
	public List<ProjectUserRoleDto> getProjectUserByProjectId(String proId) {

		// Builds the member list in two queries. The first gives one row per user, grouped by
		// user_id, with login id, real name and subscription. The second fetches every role row of
		// the project, and the roles are attached to users through a map keyed by user id.
		Session pmSession = null;
		Connection pmConn = null;
		PreparedStatement pre = null;
		PreparedStatement pre2 = null;
		ResultSet rs = null;
		String sql_1 = "select sur.user_id,su.login_id,su.user_name,sur.isBookMail from sys_user_role sur left join sys_user su on sur.user_id=su.id "
				+ " where sur.project_id=? group by sur.user_id";
		String sql_3 = "select sur.user_id,sur.role_id,sr.name,sur.isBookMail from sys_user_role sur " + " left join sys_role sr on sur.role_id = sr.id where project_id=? ";

		List<ProjectUserRoleDto> userRoleDtoArray = new ArrayList<ProjectUserRoleDto>();
		try {
			pmSession = openSession();
			pmConn = pmSession.connection();

			pmConn.setAutoCommit(false);// 自动提交设为false

			pre = pmConn.prepareStatement(sql_1);
			pre.setString(1, proId);
			rs = pre.executeQuery();
			ProjectUserRoleDto dto = new ProjectUserRoleDto();
			while (rs.next()) {
				dto = new ProjectUserRoleDto();
				dto.setUserId(rs.getString(1));
				dto.setUserName(rs.getString(2));
				dto.setUserRealName(rs.getString(3));
				// isBookMail 1 becomes "已订阅". Any other value becomes "未订阅", including SQL NULL,
				// which getInt returns as 0. updateUsersRole maps these two strings back to "1"
				// and "0".
				if (rs.getInt(4) == 1)
					dto.setBookEmail("已订阅");
				else
					dto.setBookEmail("未订阅");
				userRoleDtoArray.add(dto);
			}

			rs.close();
			pre2 = pmConn.prepareStatement(sql_3);
			pre2.setString(1, proId);
			rs = pre2.executeQuery();
			// roleList always refers to the list stored in the map for the current user, so adding
			// to it updates that map entry directly.
			Map<String, List<SysRoleDto>> map = new HashMap<String, List<SysRoleDto>>();
			List<SysRoleDto> roleList = new ArrayList<SysRoleDto>();
			while (rs.next()) {
				if (map.containsKey(rs.getString(1))) {
					roleList = map.get(rs.getString(1));
				}
				else {
					roleList = new ArrayList<SysRoleDto>();
					map.put(rs.getString(1), roleList);
				}
				SysRoleDto sysRoleDto = new SysRoleDto();
				sysRoleDto.setId(rs.getString(2));
				sysRoleDto.setName(rs.getString(3));

				roleList.add(sysRoleDto);
			}

			// Users without any role row keep the DTO's default role list. Every user gets proId
			// as projectId.
			for (ProjectUserRoleDto projectUser : userRoleDtoArray) {
				if (map.containsKey(projectUser.getUserId()))
					projectUser.setRoleList(map.get(projectUser.getUserId()));
				projectUser.setProjectId(proId);
			}

			return userRoleDtoArray;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			// pre2 is released separately because closeSession takes one statement per call.
			closeSession(null, pre2, null, null);
			closeSession(rs, pre, pmConn, pmSession);
		}
		return userRoleDtoArray;
	}

	/**
	 * Deletes every role row of each listed user in the project within one transaction. A user who
	 * is flagged project manager there is not queued. If any user is skipped, the batch is shorter
	 * than the list, so the whole batch is rolled back and the manager message is returned.
	 * Example: 3 users, one manager, 2 queued; 3-2 is not 0, so the batch rolls back and flag is
	 * false.
	 */
	public JSONObject deleteProjectUser(List<ProjectUserRoleDto> userList) {
		Session pmSession = null;
		Connection pmConn = null;
		PreparedStatement pre = null;
		JSONObject json = null;
		String sql = "delete from  sys_user_role where user_id=? and project_id=?";
		try {
			if (json == null)
				json = new JSONObject();
			pmSession = openSession();
			pmConn = pmSession.connection();
			pmConn.setAutoCommit(false);// 自动提交设为false
			pre = pmConn.prepareStatement(sql);
			for (ProjectUserRoleDto dto : userList) {

				if (!checkPeojectUserName(dto, pmConn)) {
					pre.setString(1, dto.getUserId());
					pre.setString(2, dto.getProjectId());
					pre.addBatch();
				}
			}
			int[] excuteArray = pre.executeBatch();
			if (userList.size() - excuteArray.length == 0) {
				pmConn.commit();
				json.put("flag", true);
			}
			else {
				pmConn.rollback();
				json.put("flag", false);
				json.put("errorInfo", "删除失败，该用户是该项目的项目经理，不允许删除!");
			}
		} catch (Exception e) {
			try {
				pmConn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			json.put("flag", false);
			json.put("errorInfo", "删除失败!");
			e.printStackTrace();
		}
		finally {
			closeSession(null, pre, pmConn, pmSession);
		}
		return json;
	}

	/**
	 * Returns true when any role row for this user and project has projectManager=1. The user id
	 * is bound as an int, so a non-numeric id throws NumberFormatException. Only the statement and
	 * result set are closed.
	 */
	public boolean checkPeojectUserName(ProjectUserRoleDto dto, Connection conn) throws Exception {
		String sql = "SELECT * from sys_user_role where user_id=? and project_id=? and projectManager=1";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, Integer.parseInt(dto.getUserId()));
		stmt.setString(2, dto.getProjectId());
		rset = stmt.executeQuery();
		while (rset.next()) {
			flag = true;
		}
		closeSession(rset, stmt, null, null);
		return flag;
	}

	/**
	 * Returns true when an identical user/role/project row already exists. User id and role id
	 * must both parse as integers.
	 */
	public boolean checkIsRoleExist(ProjectUserRoleDto dto, Connection conn) throws Exception {
		String sql = "SELECT * from sys_user_role where user_id=? and role_id=? and project_id=?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, Integer.parseInt(dto.getUserId()));
		stmt.setInt(2, Integer.parseInt(dto.getRoleId()));
		stmt.setString(3, dto.getProjectId());
		rset = stmt.executeQuery();
		while (rset.next()) {
			flag = true;
		}
		closeSession(rset, stmt, null, null);
		return flag;
	}

	// 批量删除项目用户，项目经理除外
	public int deleteProjectUser(List<ProjectUserRoleDto> userList, Connection pmConn) throws Exception {

		// Queues one delete per user that removes all of that user's non-manager role rows in the
		// project. Autocommit goes off and the caller commits. Returns 1 whenever no exception
		// occurs. Manager rows always survive this delete.
		PreparedStatement pre = null;
		int bak = -1;
		String sql = "delete from  sys_user_role where user_id=? and project_id=? and projectManager != 1";
		pmConn.setAutoCommit(false);// 自动提交设为false
		pre = pmConn.prepareStatement(sql);
		for (ProjectUserRoleDto dto : userList) {
			pre.setString(1, dto.getUserId());
			pre.setString(2, dto.getProjectId());
			pre.addBatch();
		}
		pre.executeBatch();
		bak = 1;
		return bak;
	}

	// 更新项目中的用户相关信息
	public int updateUsersRole(List<ProjectUserRoleDto> userList, List<ProjectUserRoleDto> list) {
		// Replaces the roles of the selected users. Subscription strings from userList are copied
		// onto matching entries of list as "1"/"0". userList's non-manager rows are deleted and
		// list's rows inserted, with one commit. Returns 1 on success, or -1 after a rollback on
		// any exception.
		Session pmSession = null;
		Connection pmConn = null;
		try {
			// 按原有用户的订阅状态设置邮件订阅标志
			for (ProjectUserRoleDto userListDto : userList) {
				for (ProjectUserRoleDto listDto : list) {
					if (userListDto.getUserId().equals(listDto.getUserId())) {

						// 判断是否订阅邮件信息
						if (userListDto.getBookEmail() != null && !"".equals(userListDto.getBookEmail())) {
							if (userListDto.getBookEmail().equals("已订阅")) {
								listDto.setBookEmail("1");
							}
							else {
								listDto.setBookEmail("0");
							}
						}
					}
				}
			}

			// 删除当前选中的所有用户信息
			pmSession = openSession();
			// Both helpers receive this one connection and each switches autocommit off. The
			// delete and the insert therefore form a single transaction that the commit below
			// closes. Manager rows survive the delete, and checkIsRoleExist stops them being
			// inserted twice.
			pmConn = pmSession.connection();
			deleteProjectUser(userList, pmConn);
			// 添加用户信息
			addUserForProject(list, pmConn);
			pmConn.commit();
			return 1;

		} catch (Exception e) {
			try {
				pmConn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return -1;
		}
		finally {
			closeSession(null, null, pmConn, pmSession);
		}

	}

	// 获得检查点或者里程碑
	public Map<String, List<EpsForPortDto>> getWbsOrMilesList(List<EpsForPortDto> projectList, Connection pmConn, List<String> flagList) {
		// For each project in projectList, collects its pm_task checkpoints and/or milestones into
		// a map keyed by project id. Projects with no matching task are left out. An empty
		// flagList returns an empty map without querying.
		Map<String, List<EpsForPortDto>> projectMap = new HashMap<String, List<EpsForPortDto>>();
		if (flagList.size() > 0) {
			PreparedStatement pre = null;
			ResultSet rs = null;
			String sql_pro_user = "";
			// Selection rule: more than one flag selects task_type '0' and '2'. A single "0"
			// selects only '0', and a single "1" selects only '2'.
			if (flagList.size() > 1) {
				sql_pro_user = "" + "select id ,name,parent_id," + "expect_start_date,expect_complete_date," + "actual_start_date "
						+ ",actual_complete_date,original_duration,actual_duration,task_type " + "from  pm_task " + "   where project_id=? and "
						+ "(task_type='0' or task_type='2') ";

			}
			else if ("0".equals(flagList.get(0))) {
				sql_pro_user = "" + "select id ,name,parent_id," + "expect_start_date,expect_complete_date," + "actual_start_date "
						+ ",actual_complete_date,original_duration,actual_duration,task_type " + "from  pm_task " + "   where project_id=? and " + "task_type='0' ";

			}
			else if ("1".equals(flagList.get(0))) {
				sql_pro_user = "" + "select id ,name,parent_id," + "expect_start_date,expect_complete_date," + "actual_start_date "
						+ ",actual_complete_date,original_duration,actual_duration,task_type " + "from  pm_task " + "   where project_id=? and "
						+ " task_type='2' ";
			}
			try {
				pre = pmConn.prepareStatement(sql_pro_user);

				// One prepared statement is re-executed per project with a new parameter. Each
				// executeQuery replaces the previous result set.
				for (EpsForPortDto treeDto : projectList) {
					List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
					pre.setString(1, treeDto.getId());
					rs = pre.executeQuery();
					while (rs.next()) {
						EpsForPortDto dto = new EpsForPortDto();
						dto.setId(rs.getString(1));
						dto.setEpsName(rs.getString(2));
						dto.setParentId(rs.getString(3));

						dto.setStartDate(rs.getTimestamp(4));
						dto.setFinishDate(rs.getTimestamp(5));
						dto.setActualStartDate(rs.getTimestamp(6));
						dto.setActualFinishDate(rs.getTimestamp(7));

						dto.setOriginalDuration(rs.getBigDecimal(8));
						dto.setActualDuration(rs.getBigDecimal(9));
						// task_type "0" is labelled WBS. Any other type the query returns, which
						// is '2' here, is labelled MILESTONE.
						if ("0".equals(rs.getString("task_type")))
							dto.setEps_type("WBS");// 检查点
						else
							dto.setEps_type("MILESTONE");// 里程碑

						list.add(dto);
					}
					if (list.size() > 0) {
						projectMap.put(treeDto.getId(), list);
					}

				}
				return projectMap;

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return projectMap;
	}

	/**
	 * Returns the ids of every project in which the user in param "userId" holds any role, stored
	 * as id→id so callers can test membership with containsKey. Runs on the caller's connection.
	 */
	public Map<String, String> getUserByProject(Connection conn, JSONObject param) {

		PreparedStatement st = null;
		ResultSet rs = null;
		String sql = "SELECT distinct(project_id) from sys_user_role WHERE user_id=?";
		Map<String, String> map = new HashMap<String, String>();
		try {
			st = conn.prepareStatement(sql);
			st.setString(1, param.getString("userId"));
			rs = st.executeQuery();
			while (rs.next()) {
				map.put(rs.getString("project_id"), rs.getString("project_id"));
			}
			rs.close();
			st.close();
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Lists users of tenant "0" whose access_level is not 7. sql1 is appended verbatim after the
	 * tenant condition, so it must be empty or begin with a connector such as " and ...". It must
	 * not add placeholders, since only one is bound.
	 */
	public List<SysUserDto> getAllUserByTenantId(String sql1) {
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		SysUserDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT id,"
				+ "login_id,"
				+ "user_name,"
				+ "user_email from sys_user "
				+ "where access_level<>7 and tenant_id=?" + sql1;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "0");// the tenant user administration gives the users it adds
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new SysUserDto();
				dto.setId(rset.getString("id"));
				dto.setLoginId(rset.getString("login_id"));
				dto.setUsername(rset.getString("user_name"));
				dto.setUserEmail(rset.getString("user_email"));
				list.add(dto);
			}
			return list;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Creates a project on the caller's connection. It returns flag false with a message when the
	 * code already exists in tenant "1" or the name exists among non-deleted projects. Otherwise
	 * it writes all rows and commits. Exceptions propagate, and the caller owns rollback and
	 * close.
	 */
	public JSONObject addProject(ProjectTable dto, Connection conn, List<FieldDto> list1, String realPath) throws Exception {

		JSONObject json = new JSONObject();

		if (judgeProjectCode(conn, dto.getPro_code())) {
			json.put("flag", false);
			json.put("returnInfo", "项目代码已存在，请重新输入！");
			return json;
		}

		if (judgeProjectName(conn, dto.getName())) {
			json.put("flag", false);
			json.put("returnInfo", "项目名称已存在，请重新输入！");
			return json;
		}
		// 取消外键检查
		setFOREIGN_KEY_CHECKS(false, conn);
		dto.setManager(1);// 写入pm_eps的tenant_id
		List<FieldDto> list = new ArrayList<FieldDto>();
		// projectCustomfield is a JSON array of objects with "fieldId" and "fieldValue". Example:
		// [{"fieldId":"5","fieldValue":"x"}] becomes one FieldDto with id "5" and projectValue
		// "x".
		if (dto.getProjectCustomfield() != null && !"".equals(dto.getProjectCustomfield())) {
			JSONArray jsonArr = JSONArray.fromObject(dto.getProjectCustomfield());
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject jsonTemp = (JSONObject) jsonArr.get(i);
				FieldDto dtoTemp = new FieldDto();
				dtoTemp.setId(jsonTemp.getString("fieldId"));
				dtoTemp.setProjectValue(jsonTemp.getString("fieldValue"));
				list.add(dtoTemp);
			}

		}

		// This insert must come first. It stores the generated key into dto's id, which every
		// following step reads.
		insertPmEPSNew(dto, conn);

		addProjectAtt(conn, list, dto.getAttributeModuleId() + "", dto.getId().toString());

		CanlendarManagementDao calendarDao = DAOFactory.getInstance().getCanlendarManagementDao();
		CalendarDto calendar = new CalendarDto();
		calendar.setCalendarName(dto.getName() + "的日历");
		String canlendarId = calendarDao.addCanlendar(calendar, conn);
		// The calendar id must be on dto before insertPmProjectOtherInfo, which writes it into
		// pm_project_info.calendar_id.
		dto.setProCalendarId(canlendarId);

		insertPmProjectOtherInfo(dto, conn);
		addRoleUser(dto, conn);

		// 更新当前用户已创建项目个数
		updateProjectNum(conn);

		if (dto.isTemplateIs()) {
			// Example: realPath "/app" and fileName "a.xml" give "/app/projectXML/project_a.xml".
			// A missing file rolls back everything inserted above and returns flag false.
			String filePath = realPath + "/projectXML/project_" + dto.getFileName();
			File tempFile = new File(filePath);
			if (!tempFile.exists()) {
				conn.rollback();
				json.put("flag", false);
				json.put("returnInfo", "所选模版文件损坏，无法完成项目创建!");
				return json;
			}
			new TempletManageAction().createProjectByXml(dto, conn, realPath);
		}
		// Commits only after the optional template build has also run on this connection.
		conn.commit();
		json.put("flag", true);
		return json;
	}

	/**
	 * Same creation sequence as addProject. In addition, parsed custom fields are appended to the
	 * caller's list, so the argument is modified. Users are copied from the module project when
	 * role groups match, and the module's upload config files are copied. This method does not
	 * commit, so the caller must.
	 */
	public JSONObject addProjectByModule(ProjectTable dto, Connection conn, List<FieldDto> list, String moduleProjectId, String oldRoleGroupId, String realPath) throws Exception {
		JSONObject json = new JSONObject();

		if (judgeProjectCode(conn, dto.getPro_code())) {
			json.put("flag", false);
			json.put("returnInfo", "项目代码已存在，请重新输入！");
			return json;
		}

		if (judgeProjectName(conn, dto.getName())) {
			json.put("flag", false);
			json.put("returnInfo", "项目名称已存在，请重新输入！");
			return json;
		}
		// 取消外键检查
		setFOREIGN_KEY_CHECKS(false, conn);
		dto.setManager(1);// 写入pm_eps的tenant_id

		if (dto.getProjectCustomfield() != null && !"".equals(dto.getProjectCustomfield())) {
			JSONArray jsonArr = JSONArray.fromObject(dto.getProjectCustomfield());
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject jsonTemp = (JSONObject) jsonArr.get(i);
				FieldDto dtoTemp = new FieldDto();
				dtoTemp.setId(jsonTemp.getString("fieldId"));
				dtoTemp.setProjectValue(jsonTemp.getString("fieldValue"));
				list.add(dtoTemp);
			}
		}
		// 添加项目
		insertPmEPSNew(dto, conn);
		// 新增项目日历
		CanlendarManagementDao calendarDao = DAOFactory.getInstance().getCanlendarManagementDao();
		CalendarDto calendar = new CalendarDto();
		calendar.setCalendarName(dto.getName() + "的日历");
		String canlendarId = calendarDao.addCanlendar(calendar, conn);
		dto.setProCalendarId(canlendarId);
		insertPmProjectOtherInfo(dto, conn);
		// 根据模块模版id添加项目自定义模版属性
		addProjectAtt(conn, list, dto.getAttributeModuleId() + "", dto.getId().toString());
		// 添加项目和用户角色信息
		addRoleUser(dto, conn);
		// 更新项目创建个数
		updateProjectNum(conn);
		// 判断项目是否由模版创建
		if (dto.isTemplateIs()) {

			String filePath = realPath + "/projectXML/project_" + dto.getFileName();
			// 判断模版文件是否存在
			File tempFile = new File(filePath);
			if (!tempFile.exists()) {
				// connRollBack undoes the rows inserted above on this connection before the
				// failure is returned.
				connRollBack(conn);
				json.put("flag", false);
				json.put("returnInfo", "所选模版文件损坏，无法完成项目创建!");
				return json;
			}
			new TempletManageAction().createProjectByXml(dto, conn, realPath);
		}

		// 角色组与模块项目相同时，复制模块项目的用户到新项目
		if (dto.getRoleGroupId().equals(oldRoleGroupId)) {
			ModuleProjectUserToNewProject(moduleProjectId, dto.getId() + "", conn);
		}

		// 复制自定义上传配置文件
		String path = realPath;// the web application's folder
		System.out.println("*****模板创建项目路径*****" + path);
		// moduleProjectId must parse as an int. ModuleUploadConfig appends "file/" straight onto
		// realPath, so that path needs a trailing separator, whereas the template path above adds
		// "/" itself.
		this.ModuleUploadConfig(dto.getId(), Integer.parseInt(moduleProjectId), path);

		json.put("flag", true);
		return json;
	}

	/**
	 * Copies the old project's plans into the new one. Top-level plans are inserted as type 1.
	 * Their children are inserted as type 2 with review 0, status "0" and cleared default fields,
	 * and each child's test cycles are re-pointed to the child's new id. Each copyPlan commits its
	 * own transaction, so there is no single transaction around the whole copy.
	 */
	public void copyPlanAndCycle(int oldProjectId, int newProjectId) throws Exception {
		List<TestPlan> testPlans = tcPlanDAO.loadPlan(oldProjectId);
		if (testPlans.size() > 0) {
			for (TestPlan testPlan : testPlans) {
				testPlan.setPlanType(1);
				copyPlan(testPlan, newProjectId);
				List<TestPlan> planChildren = testPlan.getChildren();
				if (planChildren != null && planChildren.size() > 0) {
					for (TestPlan planChild : planChildren) {
						planChild.setPlanType(2);
						planChild.setPlanReview(0);// 设置评审状态为未评审
						planChild.setPlanStatus("0");// 设置加锁解锁状态为未加锁
						planChild.setMp("");
						planChild.setCr("");
						planChild.setHj("");
						// After copyPlan the parent's tier holds the tier generated in the new
						// project. The child therefore passes that new tier to getPlanTier as its
						// parent tier.
						planChild.setTier(testPlan.getTier());
						Integer addPlanId = copyPlan(planChild, newProjectId);
						// copyPlan does not overwrite pkId, so the child's old id still loads its
						// cycles from the old project.
						List<TestPlanCycle> testCycles = tcPlanDAO.loadCycle(planChild.getPkId(), oldProjectId);
						if (testCycles.size() > 0) {
							for (TestPlanCycle testPlanCycle : testCycles) {
								testPlanCycle.setPlanId(addPlanId);
								tcPlanDAO.addPlanCycle(testPlanCycle, newProjectId);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Inserts one plan on its own session and commits. The tier comes from getPlanTier: an empty
	 * parent for type 1, the plan's current tier otherwise. Returns the generated key, or -1 when
	 * the driver returns no key. SQLExceptions are printed and rethrown.
	 */
	public Integer copyPlan(TestPlan plan, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int pk_id = -1;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String tier = "000";
			if (plan.getPlanType() == 1) {
				tier = getPlanTier("testplan", "", conn, projectId);
			}
			else {
				tier = getPlanTier("testplan", plan.getTier(), conn, projectId);
			}
			// The generated tier is written back onto the plan object, so the caller sees the new
			// value.
			plan.setTier(tier);
			String sqlstr = "insert into testplan (project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,"
					+ "default1,default2,default3,default4,Fact_StartDate,Fact_EndDate)" + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setDate(7, plan.getCreatedDate());
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			// default4 receives the plan status.
			pstmt.setString(13, plan.getPlanStatus());
			pstmt.setTimestamp(14, plan.getFactStartDate());
			pstmt.setTimestamp(15, plan.getFactEndDate());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				pk_id = rset.getInt(1);
			}
			rset.close();
			pstmt.close();

			// Entries stay null unless a type 2 source row is found. A null passed to setString
			// binds SQL NULL, so a missing source row leaves value1 to value10 as NULL.
			String[] values = new String[10];
			// 自定义属性的复制
			if (plan.getPlanType() == 2) {
				// Reads from the source plan's attribute row, using its old pkId and old project
				// id. Rows with a NULL value1 are excluded, and only the first match is used.
				String selectAttr = "SELECT value1,value2,value3,value4,value5,value6,value7,value8,value9,value10 FROM plan_attribute_value WHERE rqid = ? AND project_id = ? AND value1 IS NOT NULL";
				pstmt = conn.prepareStatement(selectAttr);
				pstmt.setInt(1, plan.getPkId());
				pstmt.setInt(2, plan.getProjectId());
				rset = pstmt.executeQuery();
				if (rset.next()) {
					int i = 0;
					int j = 1;
					while (i < 10) {
						// Within a found row, each NULL column is turned into "", so the copy
						// stores empty strings where the source had NULL.
						values[i] = rset.getString(j) == null ? "" : rset.getString(j);
						i++;
						j++;
					}
				}
				rset.close();
				pstmt.close();
			}

			String sqlAttribute = "insert into plan_attribute_value (rqid,project_id) values(?,?)";
			if (plan.getPlanType() == 2) {
				sqlAttribute = "insert into plan_attribute_value (rqid,project_id,value1,value2,value3,value4,value5,value6,value7,value8,value9,value10) values(?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			pstmt = conn.prepareStatement(sqlAttribute);
			pstmt.setInt(1, pk_id);
			pstmt.setInt(2, projectId);

			// Parameters 3 to 12 take values[0] to values[9].
			if (plan.getPlanType() == 2) {
				int i = 3;
				for (int j = 0; j < values.length; j++) {
					pstmt.setString(i, values[j]);
					i++;
				}
			}

			pstmt.execute();
			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			closeSession(rset, pstmt, conn, session);
		}
		return pk_id;
	}

	// 设置外键检查开关
	public void setFOREIGN_KEY_CHECKS(boolean mysqlSwitch, Connection conn) throws Exception {
		// Sets MySQL's session-level FOREIGN_KEY_CHECKS: true binds 1 and false binds 0. It
		// affects every later statement on this connection.
		String sql = "SET FOREIGN_KEY_CHECKS = ?";
		PreparedStatement pre = conn.prepareStatement(sql);
		if (mysqlSwitch) {
			pre.setInt(1, 1);
		}
		else {
			pre.setInt(1, 0);
		}
		pre.executeUpdate();

	}

	// 删除自定义属性的信息
	public void deleteProjectAtt(Connection conn, String projectId) throws Exception {
		// Removes the project's attribute-value rows. updateProject calls this before
		// addProjectAtt re-inserts a single fresh row.
		PreparedStatement stmt = null;
		String sql = "DELETE from project_attribute_value where project_id=?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, projectId);
		stmt.executeUpdate();
	}

	// 添加自定义属性的信息
	public boolean addProjectAtt(Connection conn, List<FieldDto> list, String templetId, String projectId) throws Exception {
		// Inserts one project_attribute_value row whose valueN columns are the ones matched by
		// setColValue. A null or empty list inserts nothing. The method returns true or throws.
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		ResultSet rs = null;
		JSONArray fieldArr = new JSONArray();
		String sql = "INSERT into project_attribute_value (project_id ";
		if (list != null && list.size() > 0) {
			// net.sf.json turns each FieldDto into an object keyed by bean property names. That is
			// why setColValue can read "id" and "projectValue".
			fieldArr = JSONArray.fromObject(list);
			HashMap<Integer, String> colValueList = setColValue(conn, fieldArr, templetId);
			// Example: matched column_seq 2 and 5 give "INSERT into project_attribute_value
			// (project_id ,value2,value5) values(?,?,?)".
			for (Integer key : colValueList.keySet()) {
				sql += ",value" + key;
			}
			sql += ") values(?";
			for (int i = 0; i < colValueList.size(); i++) {
				sql += ",?";
			}
			sql += ")";

			stmt2 = conn.prepareStatement(sql);
			int index = 1;
			if (fieldArr.isArray()) {
				stmt2.setString(index++, projectId);
				// keySet() and values() of the same unmodified HashMap iterate in matching order.
				// That keeps each valueN column aligned with its bound value.
				for (String value : colValueList.values()) {
					stmt2.setString(index++, value);
				}
			}

			stmt2.executeUpdate();
			return true;
		}
		else {
			return true;
		}
	}

	/**
	 * The argument is bound to att.templet_id; addProjectAtt passes its templetId. Returns
	 * column_seq→projectValue for each FieldDto whose numeric id equals an attribute id of that
	 * template with AP_ModuleType 5. Fields with no matching attribute are dropped. Two attributes
	 * with the same column_seq keep the later value.
	 */
	public HashMap<Integer, String> setColValue(Connection conn, JSONArray fieldArr, String projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, String> colValueList = new HashMap<Integer, String>();
		try {
			String sql = "SELECT id,column_seq from attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE AP_ModuleType=5 AND att.templet_id=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				for (int i = 0; i < fieldArr.size(); i++) {
					JSONObject obj = fieldArr.getJSONObject(i);
					// obj.getInt("id") requires the field id string to be numeric.
					if (obj.getInt("id") == rs.getInt("id")) {
						colValueList.put(rs.getInt("column_seq"), obj.getString("projectValue"));
					}
				}
			}
			return colValueList;
		} finally {
			rs.close();
			ps.close();
		}

	}

	// 创建项目后更新用户的已创建项目数
	public int updateProjectNum(Connection conn) {
		// Increments existingProjectNum on every access_level 7 user of tenant "1". Returns the
		// affected row count, or -1 on SQLException. The exception is swallowed, so the caller's
		// transaction carries on.
		int num = -1;
		PreparedStatement stmt = null;
		String sql = "update sys_user set existingProjectNum=existingProjectNum+1 WHERE access_level=7 and tenant_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			num = stmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Inserts the PROJECT row with original_duration taken from the calendar, then stores the
	 * generated key as proj's id. status and manager must be non-null, since both are converted
	 * with toString.
	 */
	private void insertPmEPSNew(ProjectTable proj, Connection conn) throws Exception {
		BigDecimal duration = getDurationByCanledar(proj, conn);
		String sql = "INSERT INTO pm_eps(eps_type,code,name,responsible_user," + "parent_id,status,expected_start_date," + "expected_complete_date,tenant_id,original_duration,"
				+ "description,review,case_bug,case_req) " + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement prest = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		int i = 1;
		prest.setString(i++, "PROJECT");
		prest.setString(i++, proj.getPro_code());
		prest.setString(i++, proj.getName());
		prest.setString(i++, proj.getPro_pm());
		prest.setString(i++, proj.getParentId());
		// tenant_id comes from getManager(), which both create methods set to 1 beforehand.
		prest.setString(i++, proj.getStatus().toString());
		prest.setString(i++, proj.getPro_planBeginTime());
		prest.setString(i++, proj.getPro_planEndTime());
		prest.setString(i++, proj.getManager().toString());
		prest.setBigDecimal(i++, duration);
		prest.setString(i++, proj.getRemark());
		prest.setString(i++, proj.getReviewYesOrNo());
		prest.setString(i++, proj.getCase_bug());
		prest.setString(i++, proj.getCase_req());
		prest.executeUpdate();
		ResultSet rs = prest.getGeneratedKeys();
		while (rs.next()) {
			proj.setId(rs.getInt(1));
		}

	}

	/**
	 * Counts working days from the planned begin date to the planned end date, both included. A
	 * non-negative project id uses that project's week list and exception days from MainDAO.
	 * Otherwise the default week comes from CanlendarManagementDao, with expected work days
	 * between the two dates as exceptions.
	 */
	private BigDecimal getDurationByCanledar(ProjectTable proj, Connection conn) throws Exception {
		SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");
		float[] weekWorkTime = null;
		HashMap<Date, Float> exceptMap = new HashMap<Date, Float>();
		if (proj.getId() >= 0) {
			MainDAO mainDAO = DAOFactory.getInstance().getMainDAO();
			List<CalendarWeekDto> calendarWeekDtoList = mainDAO.getCalendarWeekDtoList(proj.getId() + "", conn);
			exceptMap = mainDAO.getExceptMap(proj.getId() + "", conn);
			int i = 0;
			// The array is indexed by list position and later read with DAY_OF_WEEK - 1. The week
			// list must therefore start with Sunday at index 0. Missing trailing entries count as
			// non-working.
			weekWorkTime = new float[7];
			for (CalendarWeekDto calendarWeekDto : calendarWeekDtoList) {
				if (calendarWeekDto.getIsWork().equals("YES")) {
					weekWorkTime[i] = 1;
				}
				else {
					weekWorkTime[i] = 0;
				}
				i++;
			}

		}
		else {
			CanlendarManagementDao cDao = DAOFactory.getInstance().getCanlendarManagementDao();
			weekWorkTime = cDao.selectWeekWorkTime(conn);

			List<CanlendarExpectWorkDto> expectWorkDays = cDao.getExpectWorkDays(conn, sdfShort.parse(proj.getPro_planBeginTime()), sdfShort.parse(proj.getPro_planEndTime()));
			if (expectWorkDays != null) {
				for (CanlendarExpectWorkDto canlendarExpectWorkDto : expectWorkDays) {
					exceptMap.put(canlendarExpectWorkDto.getWorkDay(), canlendarExpectWorkDto.getHours());
				}
			}
		}
		// 计算耗时
		BigDecimal oldDuration = new BigDecimal(daysBetween(sdfShort.parse(proj.getPro_planBeginTime()), sdfShort.parse(proj.getPro_planEndTime())));
		int duration = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sdfShort.parse(proj.getPro_planBeginTime()));
		for (int j = 0; j < oldDuration.intValue(); j++) {

			if (weekWorkTime[calendar.get(Calendar.DAY_OF_WEEK) - 1] == 0) {
				// Exceptions only turn a non-working day into a counted day; their hours are
				// ignored. Date keys match only at the same instant. The calendar stays at the
				// local midnight parsed from yyyy-MM-dd, so exception dates must be stored at
				// midnight to match.
				if (exceptMap.containsKey(calendar.getTime())) {
					duration++;
				}
			}
			else {
				duration++;
			}
			// The calendar moves forward only between iterations. After the loop it rests on the
			// last day in the range.
			if (j + 1 < oldDuration.intValue()) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}

		}
		return new BigDecimal(duration);
	}

	/**
	 * 验证项目必输属性值是否为空
	 * 
	 * @param conn
	 * @param list
	 *            前台传过来的必输属性值list
	 * @return
	 */
	public boolean projectRequired(Connection conn, List<FieldDto> list) {
		// Builds "name = ? or name = ? ..." with one placeholder per field and reads id/required
		// for the matches. It then pairs the i-th result row with the i-th field. A null or empty
		// list, or a SQLException, returns true.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		String sqlRequired = "select id,required from custom_attribute where ";
		String sqlId = "";
		if (list != null && list.size() > 0) {
			int k = 1;
			for (int i = 0; i < list.size(); i++) {
				if (sqlId.length() > 0) {
					sqlId = sqlId + " or name = ?";
				}
				else {
					sqlId = "name = ?";
				}
			}
			sqlRequired = sqlRequired + sqlId;
			try {
				stmt = conn.prepareStatement(sqlRequired);
				for (int i = 0; i < list.size(); i++) {
					stmt.setString(i + 1, list.get(i).getName());
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					JSONObject json = new JSONObject();
					json.put("id", rs.getString("id"));
					json.put("required", rs.getString("required"));
					jsonArr.add(json);
				}
				// The pairing is by position. It lines up only when each name matches exactly one
				// row and the rows come back in the list's order.
				for (int i = 0; i < list.size(); i++) {
					String value = list.get(i).getProjectValue();
					if (jsonArr.getJSONObject(i).getInt("required") == 1 && (value == null || value.equals(""))) {
						return false;
					}
				}
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;

	}

	/**
	 * Returns true as soon as a non-deleted PROJECT in tenant "1" has this code.
	 */
	public boolean judgeProjectCode(Connection conn, String code) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT * from pm_eps where `code`=? and tenant_id=? and isDelete<>1 and eps_type = 'PROJECT'";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, code);
		stmt.setString(2, "1");
		rset = stmt.executeQuery();
		while (rset.next()) {
			// 返回true说明代码已存在
			return true;
		}
		return false;
	}

	/**
	 * Unlike the code check, this name check has no tenant filter. A name used by any non-deleted
	 * project counts.
	 */
	public boolean judgeProjectName(Connection conn, String name) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT * from pm_eps where `name`=? and isDelete <>1 and eps_type='PROJECT'";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, name);
		rset = stmt.executeQuery();
		while (rset.next()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the inclusive day count: the millisecond gap divided by 86,400,000, truncated, plus
	 * 1. Example: same day gives 0+1 = 1, and three days apart gives 3+1 = 4. An end before the
	 * start gives 0 or less, which makes the counting loops run zero times.
	 */
	private int daysBetween(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = cal.getTimeInMillis();

		cal.setTime(date2);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days)) + 1;
	}

	// 添加项目负责人的管理员角色
	private void addRoleUser(ProjectTable pro, Connection conn) throws Exception {
		// Gives pro_pm the manager role with projectManager 1. insertPmEPSNew writes the same
		// pro_pm value into responsible_user. canDeleteProject relies on these two matching.
		PreparedStatement stmt = null;
		String sql = "insert into sys_user_role(id,user_id,role_id,project_id,projectManager) values(?,?,?,?,?)";
		String id = getManagerId(conn);
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, UUUid.getUUID());
		stmt.setString(2, pro.getPro_pm());
		stmt.setString(3, id);
		stmt.setString(4, pro.getId().toString());
		stmt.setInt(5, 1);
		stmt.executeUpdate();
	}

	/**
	 * Batch-inserts memberships from JSON objects with projectManager 0. isBookMail comes from the
	 * key "bookEamil", exactly as ModuleProjectUserToNewProject writes it, and is NULL when that
	 * key is absent. It does not commit, and it always closes its statement.
	 */
	private void addRoleUserNew(JSONArray userArray, Connection conn) throws SQLException {
		PreparedStatement ps = null;
		try {
			String sql = "insert into sys_user_role(id,user_id,role_id,project_id,projectManager,isBookMail) values(?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < userArray.size(); i++) {
				JSONObject json = (JSONObject) userArray.get(i);
				ps.setString(1, UUUid.getUUID());
				ps.setString(2, json.getString("userId"));
				ps.setString(3, json.getString("roleId"));
				ps.setString(4, json.getString("projectId"));
				ps.setInt(5, 0);
				ps.setString(6, json.optString("bookEamil", null));
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			closeSession(null, ps, null, null);
		}
	}

	/**
	 * Returns the id of a role with isManager=1 in tenant "1". With several such roles the last
	 * row read wins. With none it returns "".
	 */
	public String getManagerId(Connection conn) throws Exception {
		PreparedStatement stmt = null;
		String id = "";
		ResultSet rset = null;
		String sql = "SELECT id from sys_role where isManager=1 and tenant_id=?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, "1");
		rset = stmt.executeQuery();
		while (rset.next()) {
			id = rset.getString("id");
		}
		return id;
	}

	/**
	 * Writes the single pm_project_info row that links the new project to its calendar, report
	 * settings, role group, Gantt template, custom attribute template, workflow and module
	 * attribute template. Its primary key is a UUID.
	 */
	private void insertPmProjectOtherInfo(ProjectTable proj, Connection conn) throws Exception {
		String sql = "insert into pm_project_info" + "(id,project_id,timereportway,mailreportway," + "taskcodedefine_id,calendar_id,task_report_way,rolegroup_id,gantttemplet_id,custom_attribute_templet_id,workflow,module_attribute) "
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, UUUid.getUUID());
		prest.setString(2, proj.getId().toString());
		prest.setString(3, proj.getReportPeriod());
		prest.setString(4, proj.getEmailWay());
		prest.setString(5, proj.getTaskCodeDeId());

		prest.setString(6, proj.getProCalendarId());// 添加日历id
		prest.setString(7, proj.getTaskReportWay());

		prest.setString(8, proj.getRoleGroupId());
		prest.setString(9, proj.getTemId());

		prest.setString(10, proj.getCustomAttributeTempId());
		// Concatenating with "" stores these numeric ids as text. A null boxed value becomes the
		// text "null".
		prest.setString(11, proj.getBugFlowId() + "");
		prest.setString(12, proj.getAttributeModuleId() + "");

		prest.executeUpdate();
	}

	/**
	 * 通过项目Id 查询修改项目时的信息
	 */
	public ProjectTable loadProjectTableById(String id) {
		// Loads the edit view of a project with three queries on one session. If no pm_eps row
		// matches, dto stays null and the later dereferences throw; that exception is caught and
		// null is returned.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT pme.id,pme.code,pme.name,pme.expected_start_date,pme.expected_complete_date,pme.description,"
				+ "pme.`status`,pr.id as user_id,pr.login_id,pr.user_name as userName,pme.review,pme.case_bug,pme.case_req, pmInfo.mailreportway," + "pmInfo.timereportway,pmc.id as calendarId,pmc.`name` as calendarName,"
				+ "pmcode.`name` as codeName,pmInfo.task_report_way,pmInfo.rolegroup_id,"
				+ "  gantttemplet_id,custom_attribute_templet_id,workflow,module_attribute  from pm_eps as pme "
				+ "LEFT JOIN pm_project_info pmInfo on pme.id=pmInfo.project_id "
				+ "LEFT JOIN pm_task_codes_define pmcode on pmInfo.taskcodedefine_id=pmcode.id "
				+ "LEFT JOIN pm_calendar pmc on pmInfo.calendar_id=pmc.id "
				+ "LEFT JOIN sys_user pr on pr.id=pme.responsible_user where pme.id=?";
		String sql2 = "select mat.id,mat.name from module_attribute_templet mat LEFT JOIN pm_project_info ppi on mat.id = ppi.module_attribute where ppi.project_id = ?";
		String sql3 = "select id from bug_table where project_id = ?";
		ProjectTable dto = null;
		try {
			session = openSession();
			conn = session.connection();

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new ProjectTable();
				dto.setId(rset.getInt("id"));
				dto.setPro_code(rset.getString("code"));
				dto.setName(rset.getString("name"));
				// The stored timestamps are cut to their first 10 characters, the yyyy-MM-dd date
				// that getDurationByCanledar parses back.
				dto.setPro_planBeginTime(rset.getString("expected_start_date").substring(0, 10));// 计划开始时间
				dto.setPro_planEndTime(rset.getString("expected_complete_date").substring(0, 10));// 计划结束时间
				dto.setRemark(rset.getString("description"));
				dto.setStatus(rset.getShort("status"));
				// pro_pm is built for display as login id plus 【real name】. The raw user id goes
				// to pro_pm_id instead.
				dto.setPro_pm(rset.getString("login_id") + "【" + rset.getString("userName") + "】");// 负责人
				dto.setPro_pm_id(rset.getString("user_id"));
				dto.setEmailWay(rset.getString("mailreportway"));// 邮件报告周期
				dto.setReportPeriod(rset.getString("timereportway"));// 时间报告周期
				dto.setCalendarId(rset.getString("calendarName"));
				dto.setCalendarUUId(rset.getString("calendarId"));
				dto.setTaskCodeDeId(rset.getString("codeName"));// 任务编码
				dto.setTaskReportWay(rset.getString("task_report_way"));// 任务工时填报方式
				dto.setRoleGroupId(rset.getString("rolegroup_id"));// 角色组id
				dto.setReviewYesOrNo(rset.getString("review"));
				dto.setCase_bug(rset.getString("case_bug"));
				dto.setCase_req(rset.getString("case_req"));
				dto.setCustomAttributeTempId(rset.getString("custom_attribute_templet_id"));// 自定义属性模版id
				dto.setBugFlowId(rset.getInt("workflow"));// bug流程id

				// The workflow name comes from the Engine singleton's registry. An id not
				// registered there leaves BugFlowName unset.
				if (Engine.getInstance().getWorkFlow().containsKey(rset.getInt("workflow"))) {
					dto.setBugFlowName(Engine.getInstance().getWorkFlow().get(dto.getBugFlowId()).getName());// bug流程name
				}
			}

			stmt = conn.prepareStatement(sql2);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto.setAttributeModuleId(rset.getInt("id"));// 模块属性表Id
				dto.setAttributeModuleName(rset.getString("name"));// 模块属性表Name
			}

			// 项目中是否已经使用bug流程
			stmt = conn.prepareStatement(sql3);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			// Any bug_table row for the project locks the workflow: canUpdateWorkFlow becomes
			// false.
			if (rset.next()) {
				dto.setCanUpdateWorkFlow(false);
				return dto;
			}
			else {
				dto.setCanUpdateWorkFlow(true);
				return dto;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rset, stmt, conn, session);
		}
		return dto;
	}

	/**
	 * 更新项目信息
	 */
	public JSONObject updateProject(ProjectTable dto, List<FieldDto> list1) {
		// Updates a project in one transaction on its own session. The steps are: name uniqueness
		// excluding its own id, pm_project_info fields, replaced custom attribute values, then the
		// pm_eps row. Returns JSON "flag", plus "errorInfo" on failure, with a rollback on any
		// exception.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement stmt = null;
		String sql = "SELECT * from pm_eps where `name`=? and id<>? and isDelete <>1 and eps_type='PROJECT'";

		JSONObject returnJson = new JSONObject();

		try {

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The planned duration is computed before the name check, on the same connection.
			BigDecimal duration = getDurationByCanledar(dto, conn);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, dto.getName());

			stmt.setInt(2, dto.getId());
			rset = stmt.executeQuery();
			// A name clash returns before anything has been written. The finally block then closes
			// the connection without committing.
			while (rset.next()) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "项目名称已存在,请重新输入!");
				return returnJson;
			}
			// 状态更改为已完成
			if (dto.getStatus() == 5) {
				// 执行状态变成完成时，更新实际完成时间
				dto.setPro_endTime(StringUtil.getNowShort());
				// For a completed project the actual completion date is today. The actual start
				// date is read back from pm_eps so that the actual duration can be computed.
				sql = "SELECT actual_start_date FROM pm_eps WHERE id=?";
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, dto.getId());
				rset = stmt.executeQuery();
				if (rset.next())
					dto.setPro_beginTime(rset.getString(1));

				sql = "update pm_eps set `name`=?,description=?,`status`=?, review = ?, case_bug = ?, case_req = ?,"
						+ "expected_start_date=?,expected_complete_date=?,original_duration=?,"
						+ "actual_complete_date='" + dto.getPro_endTime() + "' " + "where id=?";
				if (dto.getPro_beginTime() != null && !dto.getPro_beginTime().equals("")) {
					MainDAO mainDao = DAOFactory.getInstance().getMainDAO();
					List<CalendarWeekDto> calendarWeekList = mainDao.getCalendarWeekDtoList(dto.getId().toString(), conn);
					HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(dto.getId().toString(), conn);
					// The actual duration uses the project's own week list and exception days. It
					// is added to the statement only when a start date exists.
					int actDur = getTwoDatesDuration(calendarWeekList, expWorkMap, StringUtil.getFormatShortDate(dto.getPro_beginTime()),
							StringUtil.getFormatShortDate(dto.getPro_endTime()));
					sql = "update pm_eps set `name`=?,description=?,`status`=?, review = ?, case_bug = ?, case_req = ?,"
							+ "expected_start_date=?,expected_complete_date=?,original_duration=?,"
							+ "actual_complete_date='" + dto.getPro_endTime() + "'," + "actual_duration=" + actDur + "" + " where id=?";
				}

			}
			else {
				sql = "update pm_eps set `name`=?,description=?,`status`=?, review = ?, case_bug = ?, case_req = ?,"
						+ "expected_start_date=?,expected_complete_date=?,original_duration=?" + " where id=?";
			}

			updatpMEPSAndOtherInfo(dto, conn);
			List<FieldDto> list = new ArrayList<FieldDto>();
			if (dto.getProjectCustomfield() != null && !"".equals(dto.getProjectCustomfield())) {
				JSONArray jsonArr = JSONArray.fromObject(dto.getProjectCustomfield());
				// Old attribute values are deleted only when the new array is non-empty. An empty
				// array leaves the stored values as they are.
				if (jsonArr.size() > 0) {
					deleteProjectAtt(conn, dto.getId().toString());
				}
				for (int i = 0; i < jsonArr.size(); i++) {
					JSONObject jsonTemp = (JSONObject) jsonArr.get(i);
					FieldDto dtoTemp = new FieldDto();
					dtoTemp.setId(jsonTemp.getString("fieldId"));
					dtoTemp.setProjectValue(jsonTemp.getString("fieldValue"));
					list.add(dtoTemp);
				}
			}
			boolean bool = addProjectAtt(conn, list, dto.getAttributeModuleId() + "", dto.getId().toString());
			if (bool) {
				// sql holds whichever UPDATE variant the status branch above selected.
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, dto.getName());
				stmt.setString(2, dto.getRemark());
				stmt.setString(3, dto.getStatus().toString());
				stmt.setString(4, dto.getReviewYesOrNo().toString());
				stmt.setString(5, dto.getCase_bug());
				stmt.setString(6, dto.getCase_req());
				stmt.setString(7, dto.getPro_planBeginTime());
				stmt.setString(8, dto.getPro_planEndTime());
				stmt.setBigDecimal(9, duration);

				stmt.setString(10, dto.getId().toString());

				stmt.executeUpdate();
				conn.commit();
				returnJson.put("flag", true);
			}
			else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "自定义属性中含有必输项，不允许为空！");
			}
		} catch (Exception e) {
			// Rolls back everything done on this connection since autocommit was switched off,
			// including the pm_project_info and attribute changes.
			connRollBack(conn);
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "操作失败！");
		}
		finally {
			closeSession(null, stmt, conn, session);
		}

		return returnJson;
	}

	/**
	 * Same working-day count as getDurationByCanledar, but with the week list and exception days
	 * supplied by the caller. A null expWorkMap means no exceptions. Example: Saturday and Sunday
	 * off, from a Thursday to the next Tuesday: daysBetween gives 6 and Thursday, Friday, Monday
	 * and Tuesday count, so the result is 4.
	 */
	public int getTwoDatesDuration(List<CalendarWeekDto> calendarWeekList, HashMap<Date, Float> expWorkMap, Date s, Date e) {
		float[] weekWorkTime = new float[7];
		int i = 0;
		for (CalendarWeekDto calendarWeekDto : calendarWeekList) {
			if (calendarWeekDto.getIsWork().equals("YES")) {
				weekWorkTime[i] = 1;
			}
			else {
				weekWorkTime[i] = 0;
			}
			i++;
		}
		// 计算耗时
		BigDecimal oldDuration = new BigDecimal(daysBetween(s, e));
		int duration = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(s);
		for (int j = 0; j < oldDuration.intValue(); j++) {

			if (weekWorkTime[calendar.get(Calendar.DAY_OF_WEEK) - 1] == 0) {
				if (expWorkMap != null && expWorkMap.containsKey(calendar.getTime())) {
					duration++;
				}
			}
			else {
				duration++;
			}
			if (j + 1 < oldDuration.intValue()) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}

		}
		return duration;

	}

	/**
	 * Validates custom field values against the attribute table. The result is flag false with a
	 * message as soon as a required attribute, with required "1", has an empty fieldValue.
	 * Matching is by field id rather than position, so the result rows may come back in any order.
	 */
	public JSONObject attributeIsRequired(JSONArray jsonArr) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "select id,required from attribute where ";
		String where = "";
		JSONArray jsonArrRequired = new JSONArray();
		JSONObject returnJson = new JSONObject();
		for (int i = 0; i < jsonArr.size(); i++) {
			if (where.length() > 0) {
				where = where + " or " + "id" + " = ?";
			}
			else {
				where = where + "id" + " = ?";
			}
		}
		sql = sql + where;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < jsonArr.size(); i++) {
				// Placeholders are bound in the array's order, one "id = ?" per element.
				stmt.setString(i + 1, jsonArr.getJSONObject(i).getString("fieldId"));
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rset.getString("id"));
				json.put("required", rset.getString("required"));
				jsonArrRequired.add(json);
			}
			for (int j = 0; j < jsonArr.size(); j++) {
				String fieldId = jsonArr.getJSONObject(j).getString("fieldId");
				for (int k = 0; k < jsonArrRequired.size(); k++) {
					if (jsonArrRequired.getJSONObject(k).getString("id").equals(fieldId)
							&& jsonArrRequired.getJSONObject(k).getString("required").equals("1")
							&& (jsonArr.getJSONObject(j).getString("fieldValue").equals("") || jsonArr.getJSONObject(j).getString("fieldValue") == null)) {
						returnJson.put("flag", false);
						returnJson.put("returnInfo", "自定义属性存在必输项，不允许为空！");
						return returnJson;
					}
				}
			}
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("returnInfo", "自定义属性验证失败！");
			e.printStackTrace();
		}
		finally {
			closeSession(rset, stmt, conn, session);
		}
		return returnJson;

	}

	// 更新pm_project_info表中的信息
	public int updatpMEPSAndOtherInfo(ProjectTable proj, Connection conn) {
		// Updates only the mail report way, custom attribute template, workflow and module
		// attribute of pm_project_info. Calendar, role group and the report ways stay as they
		// were. Returns the row count, or -1 on SQLException.
		String sql_other = "update pm_project_info " + "set mailreportway =?," + "custom_attribute_templet_id=?," + "workflow=?,"
				+ "module_attribute=? where project_id=?";
		int bak = -1;
		try {
			PreparedStatement prest = conn.prepareStatement(sql_other, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, proj.getEmailWay());
			prest.setString(2, proj.getCustomAttributeTempId());
			prest.setString(3, proj.getBugFlowId() + "");
			prest.setString(4, proj.getAttributeModuleId() + "");
			prest.setString(5, proj.getId().toString());

			bak = prest.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return bak;
	}

	/**
	 * 获取当前租户下用户已创建的项目个数
	 */
	public Integer getProjectNum(Connection conn) throws Exception {
		// Reads the counter that updateProjectNum increments. With several matching users the last
		// row wins. With none it returns 0.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT existingProjectNum from sys_user WHERE access_level=7 and tenant_id=?";
		Integer num = 0;
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, "1");
		rset = stmt.executeQuery();
		while (rset.next()) {
			num = rset.getInt("existingProjectNum");
		}
		return num;
	}

	/**
	 * 获取当前租户下用户可创建的项目总个数
	 */
	public Integer getTenantProjectNum(Connection conn) throws Exception {
		// Reads the maximum project count from the same access_level 7 user(s) of tenant "1". The
		// last row wins, and no row gives 0.
		String sql = "SELECT maxProjectcountNum from sys_user " + "where access_level=7 and tenant_id=?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Integer num = 0;
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, "1");
		rset = stmt.executeQuery();
		while (rset.next()) {
			num = rset.getInt("maxProjectcountNum");
		}
		return num;
	}

	/**
	 * 根据项目ID获取项目自定义字段
	 */
	public List<FieldDto> getAllFieldByProjectId(String id) {
		// The id is parsed as an int and spliced into the schema name testcenter_<id>. A
		// non-numeric id throws NumberFormatException while the query is built, before the try
		// block.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT p.id,p.name,p.type,p.defaultValue,r.column_seq,v.*,p.description " + "FROM porject_attribute p INNER JOIN project_attribute_relation r ON p.id=r.attributeid"
				+ " LEFT JOIN testcenter_" + Integer.parseInt(id) + ".project_table_value v ON v.projectId=r.projectId where r.projectId=? ORDER BY r.orderId";
		List<FieldDto> list = new ArrayList<FieldDto>();
		FieldDto dto = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new FieldDto();
				dto.setId(rset.getString("id"));
				dto.setName(rset.getString("name"));
				dto.setType(rset.getString("type"));
				dto.setDefaultValue(rset.getString("defaultValue"));
				// The value is read from the column named by column_seq. Example: column_seq 3
				// reads "value3" from the joined value row.
				dto.setProjectValue(rset.getString("value" + rset.getInt("column_seq")));
				dto.setDescription(rset.getString("description"));
				list.add(dto);
			}
			return list;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rset, stmt, conn, session);
		}

		return list;
	}

	/**
	 * Returns attribute id→stored value for the project. It first collects ids and column_seq for
	 * template moduleId with module_type 5. It then selects exactly those valueN columns from the
	 * project's row, turning NULLs into "". No attributes or no value row give empty JSON.
	 */
	public JSONObject getFieldAndValue(Integer moduleId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject json = new JSONObject();
		List<Integer> columnSeq = new ArrayList<Integer>();
		List<Integer> idList = new ArrayList<Integer>();
		try {
			session = openSession();
			conn = session.connection();
			String sql = "SELECT id,column_seq FROM attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE templet_id=? and module_type = 5";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, moduleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				columnSeq.add(rs.getInt("column_seq"));
				idList.add(rs.getInt("id"));
			}
			if (columnSeq != null && columnSeq.size() > 0) {
				StringBuffer sb = new StringBuffer().append("select ");
				int i = 0;
				for (Integer clumnIndex : columnSeq) {
					// No comma goes before the first column, because i is still 0 there; after
					// that i is 1 and every column gets a leading comma. Example: rows (id 8, seq
					// 2) and (id 9, seq 4) give "select value2,value4 ...", which yields {"8":
					// value2, "9": value4}.
					if (i > 0) {
						sb.append(",");
					}
					else {
						i++;
					}
					sb.append("value").append(clumnIndex);
				}
				sb.append(" from project_attribute_value where project_id = ?");
				ps = conn.prepareStatement(sb.toString());
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				if (rs.next()) {
					int j = 1;
					// Result column j corresponds to columnSeq index i, so idList.get(i) is the
					// attribute whose value is read.
					for (i = 0; i < columnSeq.size(); i++) {
						if (rs.getString(j) == null) {
							json.put(idList.get(i), "");
						}
						else {
							json.put(idList.get(i), rs.getString(j));
						}
						j++;
					}
				}
			}
			return json;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 获取项目自定义模板所有字段
	 */
	public List<FieldDto> getAllFieldByTempId(String id) {
		// The argument is bound to ppi.project_id. The method lists the Module_type 5 attributes
		// of the template referenced by that project's module_attribute, including whether each is
		// required.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT a.id,"
				+ "a.Ab_Name,"
				+ "a.Show_type,"
				+ "a.defaultValue,"
				+ "a.Ab_desc,"
				+ "a.required,"
				+ "pav.* FROM attribute a LEFT JOIN pm_project_info ppi on ppi.module_attribute = a.templet_id left join project_attribute_value pav on pav.project_id = ppi.project_id where ppi.project_id = ? and a.Module_type = 5";
		List<FieldDto> list = new ArrayList<FieldDto>();
		FieldDto dto = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new FieldDto();
				dto.setId(rset.getString("id"));// id
				dto.setName(rset.getString("Ab_Name"));
				dto.setType(rset.getString("Show_type"));
				dto.setDefaultValue(rset.getString("defaultValue"));
				dto.setDescription(rset.getString("Ab_desc"));
				dto.setRequired(rset.getInt("required"));
				list.add(dto);
			}
			return list;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 更改项目的状态标志字段，新状态大于当前状态时才更新
	 */
	public void changeProjectStatus(Connection conn, String projectId, String status) {
		// Reads the current status cast to an integer, or -1 when no row exists. When the project
		// has no actual start date, today is recorded as the start as well. Example: current 2 and
		// new "3" update the row; new "2" changes nothing. status must parse as an int.
		// SQLExceptions are printed and swallowed.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "select CAST(status as SIGNED) sta" + " from  pm_eps  where  id=?";
		String sql2 = "update pm_eps set status=?  where  id=?";

		String sqlCheck = "SELECT actual_start_date FROM pm_eps pe WHERE id =?";
		int currentStatus = -1;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				currentStatus = rset.getInt(1);
			}
			stmt = conn.prepareStatement(sqlCheck);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			// 尚无实际开始时间时，同时记录项目的实际开始时间
			if (rset.next()) {
				// A SQL NULL makes getDate return null. When a start date already exists, the
				// plain status update is kept.
				if (rset.getDate(1) == null || rset.getString(1).equals("")) {
					sql2 = "update pm_eps set status=?,actual_start_date='" + StringUtil.getNowShort() + "' where id=?";
				}
			}
			if (Integer.parseInt(status) > currentStatus) {
				stmt = conn.prepareStatement(sql2);
				stmt.setString(1, status);
				stmt.setString(2, projectId);
				stmt.executeUpdate();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scans every task_type 4 task across all projects. For each project it keeps the earliest
	 * non-null actual start and the latest non-null actual completion. Example: starts read in the
	 * order T2, T1 with T1 earlier keep T1. The caller's connection stays open.
	 */
	public Map<String, EpsForPortDto> getProjectAct(Connection conn) {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sql = "SELECT actual_start_date,actual_complete_date,project_id FROM pm_task WHERE task_type=4 ORDER BY project_id";
		Map<String, EpsForPortDto> map = new HashMap<String, EpsForPortDto>();
		try {

			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			EpsForPortDto dto = null;
			while (rs.next()) {
				// The first row seen for a project creates its entry as is, nulls included. Later
				// rows only fill a null or widen the range.
				if (map.containsKey(rs.getString(3))) {
					dto = map.get(rs.getString(3));
					if (dto.getActualStartDate() == null && rs.getTimestamp(1) != null) {
						dto.setActualStartDate(rs.getTimestamp(1));

					}
					else if (dto.getActualStartDate() != null && rs.getTimestamp(1) != null && dto.getActualStartDate().compareTo(rs.getTimestamp(1)) > 0) {

						dto.setActualStartDate(rs.getTimestamp(1));
					}
					if (dto.getActualFinishDate() == null && rs.getTimestamp(2) != null) {

						dto.setActualFinishDate(rs.getTimestamp(2));
					}
					else if (dto.getActualFinishDate() != null && rs.getTimestamp(2) != null && dto.getActualFinishDate().compareTo(rs.getTimestamp(2)) < 0) {

						dto.setActualFinishDate(rs.getTimestamp(2));
					}
				}
				else {
					dto = new EpsForPortDto();
					dto.setActualStartDate(rs.getTimestamp(1));
					dto.setActualFinishDate(rs.getTimestamp(2));
					dto.setId(rs.getString(3));
					map.put(dto.getId(), dto);
				}
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rs, stmt, null, null);
		}
		return map;
	}

	/**
	 * Returns, per non-deleted project of tenant "1", the earliest task start, latest task
	 * completion and summed actual duration, all computed by the database with GROUP BY.
	 */
	public Map<String, EpsForPortDto> getProjectExp(Connection conn, HashMap<String, HashMap<Date, Float>> allExpWorkMap) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "select MIN(p.actual_start_date),MAX(p.actual_complete_date),pe.id,sum(p.actual_duration)"
				+ " from  pm_task p LEFT JOIN pm_eps pe on p.project_id=pe.id where  pe.tenant_id=? and pe.isDelete=0 GROUP BY pe.id";
		Map<String, EpsForPortDto> map = new HashMap<String, EpsForPortDto>();
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rs = stmt.executeQuery();
			while (rs.next()) {
				EpsForPortDto dto = new EpsForPortDto();
				dto.setId(rs.getString(3));
				dto.setActualStartDate(rs.getTimestamp(1));
				dto.setActualFinishDate(rs.getTimestamp(2));
				dto.setActualDuration(rs.getBigDecimal(4));
				map.put(dto.getId(), dto);
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rs, stmt, null, null);
		}

		return map;
	}

	/**
	 * Returns the module attribute template(s) referenced by the project's pm_project_info row as
	 * id/name pairs.
	 */
	public List<FieldDto> listCustomAttributeTemp(String id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT mat.id,mat.name FROM  module_attribute_templet mat left JOIN pm_project_info ppi on ppi.module_attribute = mat.id where ppi.project_id = ?";

		List<FieldDto> list = new ArrayList<FieldDto>();
		FieldDto dto = null;

		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new FieldDto();
				dto.setId(rset.getString("id"));
				dto.setName(rset.getString("name"));
				list.add(dto);
			}
			return list;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Returns the template name. It returns null when the id is unknown or the query fails.
	 */
	private String getAttrModuleNameById(Connection conn, Integer attributeModuleId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT name FROM module_attribute_templet WHERE id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, attributeModuleId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rs, ps, null, null);
		}
		return null;
	}

	// 查询项目角色组里所有角色权限
	public List<SysRoleDto> listProjectRole(String id) {
		// Distinct roles of the project's role group, excluding roles with isManager 3. The
		// project filter sits in the left join's ON clause. Other projects' rows get NULL srm
		// columns and are then dropped by the inner join on sys_role.
		List<SysRoleDto> returnList = new ArrayList<SysRoleDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT distinct(sr.id),sr.name " + "FROM  pm_project_info ppi " + "left join  sys_role_menu  srm on ppi.rolegroup_id=srm.group_id and  ppi.project_id=? "
				+ "  inner join  sys_role sr on srm.role_id=sr.id and sr.isManager!=3 ";

		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			SysRoleDto tempDto = null;
			while (rs.next()) {
				tempDto = new SysRoleDto();
				tempDto.setId(rs.getString(1));
				tempDto.setName(rs.getString(2));
				returnList.add(tempDto);
			}

			return returnList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rs, ps, conn, session);
		}
		return returnList;

	}

	/**
	 * Sets isBookMail for each listed user in project id within one transaction. type "1"
	 * subscribes and any other value unsubscribes. Project and user ids must parse as ints.
	 * Returns 0 on success, or -1 after a rollback.
	 */
	public Integer bookEmailOrNo(String type, String id, List<ProjectUserRoleDto> userList) {
		String sql = "UPDATE sys_user_role SET isBookMail=? WHERE project_id=? AND user_id =?";
		Session session = null;
		Connection conn = null;

		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for (ProjectUserRoleDto projectUserRoleDto : userList) {
				if ("1".equals(type)) {
					ps.setInt(1, 1);
				}
				else {
					ps.setInt(1, 0);
				}
				ps.setInt(2, Integer.parseInt(id));
				ps.setInt(3, Integer.parseInt(projectUserRoleDto.getUserId()));
				ps.executeUpdate();
			}
			conn.commit();
		} catch (Exception e) {
			connRollBack(conn);
			e.printStackTrace();
			return -1;
		}
		finally {
			closeSession(null, ps, conn, session);
		}
		return 0;
	}

	// 新建项目，默认复制模块管理中项目的需求上传配置信息
	public void ModuleUploadConfig(Integer projectId, Integer moduleProId, String realPath) {
		// Copies the requirement and test case upload config XML files from the module project's
		// folder into the new project's folder, renaming each to the new project id. A missing
		// source is skipped, and copy errors are printed, not thrown. Example: module 7 and
		// project 12 copy file/7/reqUploadConfig/7.xml to file/12/reqUploadConfig/12.xml.
		File file = null;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		String modulepath = realPath.concat("file/").concat(moduleProId.toString());
		String path = realPath.concat("file/").concat(projectId.toString());
		String reqConfig = modulepath.concat("/reqUploadConfig/").concat(moduleProId + ".xml");
		String caseConfig = modulepath.concat("/testCase").concat("/caseUploadConfig/").concat(moduleProId + ".xml");

		file = new File(reqConfig);
		// 复制自定义需求上传配置文件
		if (file.exists()) {
			String mkdpath = path.concat("/reqUploadConfig/");
			File newfile = new File(mkdpath);
			// mkdirs creates the whole target directory chain before the output stream opens the
			// file.
			newfile.mkdirs();
			File targetFile = new File(mkdpath.concat(projectId.toString() + ".xml"));
			try {
				int byteRead = 0;
				inputStream = new FileInputStream(file);
				outputStream = new FileOutputStream(targetFile);

				// Copies one byte per read until read returns -1 at end of file.
				while ((byteRead = inputStream.read()) != -1) {
					outputStream.write(byteRead);
				}
				inputStream.close();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 复制自定义测试用例上传配置文件
		file = new File(caseConfig);
		if (file.exists()) {
			String mkdpath = path.concat("/testCase/caseUploadConfig/");
			File newfile = new File(mkdpath);
			newfile.mkdirs();
			File targetFile = new File(mkdpath.concat(projectId.toString() + ".xml"));
			try {
				int byteRead = 0;
				inputStream = new FileInputStream(file);
				outputStream = new FileOutputStream(targetFile);

				while ((byteRead = inputStream.read()) != -1) {
					outputStream.write(byteRead);
				}
				inputStream.close();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies every non-manager membership of the module project to the new project, subscription
	 * included, through addRoleUserNew on the same connection. The rows join the caller's
	 * transaction. The new manager row already comes from addRoleUser.
	 */
	public void ModuleProjectUserToNewProject(String moduleProjectId, String newProjectId, Connection conn) throws SQLException {
		JSONArray userArray = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT user_id,role_id,isBookMail FROM sys_user_role WHERE project_id = ? AND projectManager!=1";
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, moduleProjectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("userId", rs.getString("user_id"));
				json.put("roleId", rs.getString("role_id"));
				json.put("projectId", newProjectId);
				// The key "bookEamil" must stay spelled as addRoleUserNew reads it. Otherwise the
				// subscription is inserted as NULL.
				json.put("bookEamil", rs.getString("isBookMail"));
				userArray.add(json);
			}
			addRoleUserNew(userArray, conn);
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Returns {id, label} objects for the non-deleted projects in which the user holds role id 12.
	 * SQLExceptions propagate after the session is closed.
	 */
	public JSONArray getAllEpsByUserId(String userId) throws SQLException {
		JSONArray allEps = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT eps.id,eps.`name` FROM sys_user_role sur LEFT JOIN pm_eps eps ON sur.project_id = eps.id WHERE sur.role_id = 12 AND user_id = ? and isDelete=0";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getString(1));
				json.put("label", rs.getString(2));
				allEps.add(json);
			}
			return allEps;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
}
