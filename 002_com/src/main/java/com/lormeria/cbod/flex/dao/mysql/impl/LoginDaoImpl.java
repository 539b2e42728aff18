/*
 * Reads and updates login data over plain JDBC: each method opens a Hibernate session through the
 * inherited openSession, borrows its connection, runs one or two prepared statements and hands the
 * result set, statement, connection and session to closeSession in a finally block. User lookups
 * fill a UserTable from a sys_user row, and checkLoginGroupLevel probes sys_user_role against
 * sys_role and pm_eps. The two menu methods return a comma-wrapped string of menu ids. Most caught
 * failures are logged and turned into null, false, an empty list or a partial result instead of
 * being thrown. getUserForLogin_byPortal alone works on a connection supplied by the caller.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ILoginDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 登录Dao实现类
 * 
 */
public class LoginDaoImpl extends DbConnection implements ILoginDao
{
	private static Log log = LogFactory.getLog(LoginDaoImpl.class);

	/**
	 * 根据用户名和密码,从数据库里获取用户实体信息
	 * 
	 * 
	 * @param userName
	 *            ：用户
	 * @param pwd
	 *            :密码
	 * @return user
	 */

	public UserTable getUserForLogin_byPm(String userName, String pwd)
	{
		// Resources are declared outside try so the finally block can release whichever of them
		// were opened before a failure.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		UserTable userTable = null;
		try {
			session = openSession();
			conn = session.connection();
			// The row is found by login_id alone, with no is_enabled filter, and the password is
			// compared afterwards in Java.
			String sql = "select * from sys_user  where login_id=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			rs = ps.executeQuery();
			// Only the first matching row is read; further rows with the same login_id are
			// ignored.
			if (rs.next()) {
				userTable = new UserTable();
				// id, tenant_id and currentproject_id are read as strings and parsed, so a NULL or
				// non-numeric value throws NumberFormatException, which the SQLException catch
				// does not take.
				userTable.setId(Integer.parseInt(rs.getString("id")));
				userTable.setUsername(rs.getString("login_id"));
				userTable.setRealname(rs.getString("user_name"));
				userTable.setPassword(rs.getString("password"));
				userTable.setEnabled(rs.getShort("is_enabled"));
				userTable
						.setManager(Integer.parseInt(rs.getString("tenant_id")));
				userTable.setCurrentProjectId(Integer.parseInt(rs
						.getString("currentproject_id")));
				// access_level fills both power and accessLevel.
				userTable.setPower(rs.getShort("access_level"));
				userTable.setAccessLevel(rs.getShort("access_level"));
			}
			// 判断该账号密码是否合法
			if (userTable != null
					&& userTable.getPassword().equals(
							StringUtil.MD5(pwd.concat(userName)))) {
				// Reached only when the stored password equals StringUtil.MD5 of pwd followed by
				// userName, e.g. pwd "abc" for user "bob" passes "abcbob"; a null pwd throws
				// NullPointerException before this point.
				return userTable;
			} else {
				// An unknown user and a wrong password both give null, so callers cannot tell them
				// apart.
				return null;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();

			return null;
		} finally {
			// Runs after either return and after the catch, so every path out of the method passes
			// its resources to closeSession.
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 判断用户角色是否属于项目组
	 * 	排查PM的EPS节点被删除的项目(由项目经理创建的项目组)
	 * 
	 * 
	 * @param userId
	 *            ：用户ID
	 * @return 返回true--是合法的项目组、项目经理	|false--不是合法的项目组、项目经理
	 */

	public boolean checkLoginGroupLevel(Integer userId)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			
			//判断用户是否有DESK范围的角色
			String sqlEps = "select * from sys_user_role where user_id = ? and role_id in (select id from sys_role where (role_range = 'DESK' and type = 'ROLE'))";
			// First check: any role of range DESK and type ROLE grants access without looking at
			// projects.
			ps = conn.prepareStatement(sqlEps);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			
			if(rs.next()){
				//用户拥有DESK范围角色
				return true;
			}else{
				//排查项目经理和EPS负责人
				StringBuffer sql = new StringBuffer("select a.id from (")
										.append("select * from sys_user_role where user_id = ? and role_id in (")
										.append("select id from sys_role where (role_range = 'DESK' and type = 'ROLE') or ")	//排查DESK范围CBOD角色
										.append("((name = '项目经理' or name = 'EPS负责人') and role_range = 'PROJECT' and type = 'ROLE') )")	//排查项目经理和EPS负责人
										.append(") a INNER JOIN pm_eps ep on a.project_id = ep.id where ep.isDelete = 0");
				// The first result set and statement are closed here because ps and rs are
				// reassigned next and the finally block only sees the last ones.
				rs.close();
				ps.close();
				// The second query keeps the user's role rows whose role is a DESK role or a
				// PROJECT-range role named 项目经理 or EPS负责人, joins them to pm_eps by project_id and
				// keeps only nodes with isDelete 0, so a role on a deleted node does not count.
				ps = conn.prepareStatement(sql.toString());
				ps.setInt(1, userId);
				rs = ps.executeQuery();
				if(rs.next()){
					return true;
				}else{
					return false;
				}
			}
		} catch (Exception he) {
			log.error(he.getMessage());
			he.printStackTrace();
			// Any exception, including a null userId failing to unbox in setInt, ends as false.
			return false;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 根据用户名,从数据库里获取已启用的用户实体信息
	 * 
	 * 
	 * @param userName
	 *            ：用户
	 * @param pwd
	 *            :密码
	 * @param conn
	 *            :数据库连接
	 * @return user
	 */

	public UserTable getUserForLogin_byPortal(String userName, String pwd,
			Connection conn)
	{
		// The connection comes from the caller, and the finally block hands only the result set
		// and statement to closeSession.
		PreparedStatement pre = null;
		ResultSet rs = null;
		try {
			// Unlike getUserForLogin_byPm, only rows with is_enabled '1' are read and no password
			// is compared.
			String sql = "select *  from sys_user  where login_id=? and is_enabled='1'";
			pre = conn.prepareStatement(sql);
			pre.setString(1, userName);
			rs = pre.executeQuery();
			UserTable userTable = null;
			// Every row is read, so with duplicate login_id values the last one wins; realname and
			// power are not filled on this path.
			while (rs.next()) {
				userTable = new UserTable();
				userTable.setId(Integer.parseInt(rs.getString("id")));
				userTable.setUsername(rs.getString("login_id"));
				userTable.setPassword(rs.getString("password"));
				userTable
						.setManager(Integer.parseInt(rs.getString("tenant_id")));
				userTable.setCurrentProjectId(Integer.parseInt(rs
						.getString("currentproject_id")));
				userTable.setAccessLevel(rs.getShort("access_level"));
			}

			if (userTable != null) {
				return userTable;
			} else {
				return null;
			}

		} catch (Exception he) {
			log.error(he.getMessage());
			he.printStackTrace();
			// Parse errors from NULL id columns are caught here as well, since the catch takes any
			// Exception.
			return null;
		} finally {
			closeSession(rs, pre, null, null);
		}

	}

	/**
	 * 更新当前工程id
	 * 
	 */
	public UserTable updateUserLastloginProject_byPm(UserTable user)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		try {
			session = openSession();
			conn = session.connection();
			// Autocommit is switched off, so the update takes effect only through the commit
			// below.
			conn.setAutoCommit(false);
			String sql = "update sys_user set currentproject_id=?  where id=?";
			pre = conn.prepareStatement(sql);
			pre.setString(1, user.getCurrentProjectId() + "");
			pre.setString(2, user.getId() + "");
			pre.executeUpdate();
			conn.commit();

		} catch (Exception he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return null;
		} finally {
			closeSession(null, pre, conn, session);
		}
		// Returns null on success as well as on failure.
		return null;
	}

	/**
	 * 添加用户的登录时间
	 * 
	 */
	public void updateUserLastDate(UserTable user)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			session = openSession();
			conn = session.connection();
			// Autocommit is switched on, so the update is committed as soon as it runs, with no
			// explicit commit.
			conn.setAutoCommit(true);
			String sql = "update sys_user set last_visit=?  where id=?";
			ps = conn.prepareStatement(sql);
			// last_visit receives the text StringUtil.getFormatDate produces for the current time.
			ps.setString(1, StringUtil.getFormatDate(new Date()));
			ps.setString(2, user.getId() + "");
			ps.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, ps, conn, session);
		}

	}

	/**
	 * 通过项目id获取项目名称
	 * 
	 */
	public JSONObject getProjectName(String projectId)
	{
		Session session = null;
		Connection conn = null;

		// The JSON object is built before try so the catch can still return it, with flag set to
		// false.
		JSONObject json = new JSONObject();
		String sql = "select name,code,review,case_bug,case_req,status from pm_eps where id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		try {
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			// With no matching row only flag true is set, so a missing project shows as an absent
			// projectName rather than as a false flag; with several rows the last row's values
			// remain.
			while (rs.next()) {
				json.put("projectName", rs.getString("name"));
				json.put("projectCode", rs.getString("code"));
				json.put("projectReview", rs.getString("review"));
				json.put("case_bug", rs.getString("case_bug"));
				json.put("case_req", rs.getString("case_req"));
				json.put("project_Status", rs.getString("status"));
			}
			json.put("flag", true);
			return json;
		} catch (SQLException e) {
			json.put("flag", false);
			log.error(e.getMessage());
			e.printStackTrace();
			return json;
		} finally {
			closeSession(rs, prest, conn, session);
		}
	}

	/**
	 * 通过项目id获取项目流程id
	 * 
	 */
	public Integer getWorkflow(String projectId)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT workflow FROM pm_project_info WHERE project_id = ?";
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			// Returns the first row's workflow; an SQL NULL comes back as 0 from getInt, while no
			// row or an error gives null.
			while (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return null;
	}

	/**
	 * 获取用户角色ID
	 * 
	 */
	public List<Integer> getRoleList(String userId, String projectId)
	{

		// Created before try, so callers get an empty list when nothing matches and the rows read
		// so far if reading fails midway.
		List<Integer> list = new ArrayList();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "SELECT role_id from sys_user_role WHERE user_id = ? AND project_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, userId);
			ps.setString(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(rs.getInt(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return list;
	}

	/**
	 * 通过角色组Id和角色Id来获取菜单活动Id
	 * 
	 */
	public String accessValue(JSONObject json)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Both buffers start with a comma and gain "id," per new entry, so each id stays wrapped
		// in commas, e.g. ",3,7,", which lets contains(",id,") skip duplicates.
		StringBuffer condition = new StringBuffer(",");
		StringBuffer role = new StringBuffer(",");
		// 默认按项目的角色组获取菜单
		StringBuffer sql = new StringBuffer(
				"SELECT ppi.rolegroup_id,srm.*,sur.user_id,sur.role_id,sur.project_id FROM  pm_project_info as ppi ");
		sql.append("INNER JOIN sys_role_menu as srm ");
		sql.append("INNER JOIN sys_user_role as sur ");
		sql.append("ON srm.group_id=ppi.rolegroup_id AND srm.role_id=sur.role_id ");
		// Default query: menus of the current project's role group for the user's roles in that
		// project, plus the user's role 12 rows from any project.
		sql.append("WHERE sur.user_id=? AND ppi.project_id=? AND (sur.project_id=? or sur.role_id=12)");

		// 如果当前项目为-2 时，那么就基于用户角色获取对应的访问菜单
		if (json.getInt("currentProjectId") == -2) {
			sql = new StringBuffer(
					"SELECT sur.user_id,sur.role_id,sur.project_id FROM ");
			sql.append("sys_user_role as sur ");
			sql.append("INNER JOIN sys_role as sr ");
			sql.append("ON sur.role_id=sr.id ");
			sql.append("WHERE sur.user_id=?");
		}

		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, json.getInt("userId"));
			// The default query has three placeholders and is run by the shared executeQuery
			// below; the -2 query has one and is run here, before a second query replaces it.
			if (json.getInt("currentProjectId") != -2) {
				ps.setInt(2, json.getInt("currentProjectId"));
				ps.setInt(3, json.getInt("currentProjectId"));
			} else {
				rs = ps.executeQuery();
				while (rs.next()) {
					// Role ids are mapped before the menu lookup: 12 counts as 2, 13 as 5, others
					// as themselves; e.g. roles 12, 4, 12 give ",2,4,".
					switch (Integer.parseInt(rs.getString("role_id"))) {
					case 12:
						role.append(role.toString().contains(",2,") ? ""
								: "2,");
						break;
					case 13:
						role.append(role.toString().contains(",5,") ? ""
								: "5,");
						break;
					default:
						role.append(role.toString().contains(
								"," + rs.getString("role_id") + ",") ? "" : rs
								.getString("role_id") + ",");
						break;
					}
				}
				
				// 没有角色时用-1占位
				sql = new StringBuffer(
						"SELECT * FROM sys_role_menu WHERE role_id in( ").append(role.length()>1?role.substring(1, role.length()-1):-1).append(" ) AND group_id=1");
				rs.close();
				ps.close();
				ps = conn.prepareStatement(sql.toString());
			}
			rs = ps.executeQuery();
			// Menu ids are collected with the same comma-wrapped check, so a menu reached through
			// several roles appears once; with no match the result is just ",".
			while (rs.next()) {
				condition.append(condition.toString().contains(
						"," + rs.getString("menu_id") + ",") ? "" : rs
						.getString("menu_id") + ",");

			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return condition.toString();
	}

	
	/**
	 * 通过角色组Id和角色Id来获取菜单活动Id
	 * 
	 */
	public String accessValueNew(JSONObject json)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		StringBuffer condition = new StringBuffer(",");

		// 默认按项目的角色组获取菜单
		StringBuffer sql = new StringBuffer(
				"SELECT ppi.rolegroup_id,srm.*,sur.user_id,sur.role_id,sur.project_id FROM  pm_project_info as ppi ");
		sql.append("INNER JOIN sys_role_menu as srm ");
		sql.append("INNER JOIN sys_user_role as sur ");
		sql.append("ON srm.group_id=ppi.rolegroup_id AND srm.role_id=sur.role_id ");
		// Unlike accessValue, this query has no ppi.project_id condition and only two
		// placeholders; the project filter applies to sys_user_role rows, apart from role 12.
		sql.append("WHERE sur.user_id=? AND (sur.project_id=? or sur.role_id=12)");

		// 如果tag为1 时，那么就基于用户DESK范围角色获取对应的访问菜单
		if (json.getInt("tag") == 1) {
			sql = new StringBuffer("SELECT srm.*,sur.user_id,sur.role_id,sur.project_id FROM ");
			sql.append("sys_user_role as sur ");
			sql.append("INNER JOIN sys_role as sr INNER JOIN sys_role_menu as srm ");
			sql.append("ON sur.role_id=sr.id AND sur.role_id=srm.role_id ");
			sql.append("WHERE sur.user_id=? AND sr.role_range='DESK'");
		}

		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, json.getInt("userId"));
			if (json.getInt("tag") != 1) {
				ps.setInt(2, json.getInt("currentProjectId"));
			}
			rs = ps.executeQuery();
			// Same comma-wrapped collection of distinct menu ids as in accessValue.
			while (rs.next()) {
				condition.append(condition.toString().contains(
						"," + rs.getString("menu_id") + ",") ? "" : rs
						.getString("menu_id") + ",");

			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return condition.toString();
	}
	
	/**
	 * 获取项目的模块属性
	 * 
	 */
	public Integer getAttributeModule(String projetId)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT module_attribute FROM pm_project_info WHERE project_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, projetId);
			rs = ps.executeQuery();
			// Only the first row is read; no row or an error gives null, and an SQL NULL gives 0.
			while (rs.next()) {
				return rs.getInt("module_attribute");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return null;
	}

	/**
	 * 获取项目是否需要审核
	 * 
	 */
	public Integer getProjectIsReview(String projetId)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Rows with isDelete 1 are excluded, and a NULL isDelete also fails the <> test in SQL, so
		// such projects give null.
		String sql = "SELECT review FROM pm_eps WHERE id = ? and isDelete<>1"; 
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, projetId);
			rs = ps.executeQuery();
			while (rs.next()) {
				return rs.getInt("review");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return null;
	}

	/**
	 * Returns display from the tx_pklistmemo row named case_bug_realtion whose tx_desc is 是; first
	 * row only, null when absent or on error.
	 */
	public Integer getBugCaseRela()
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT display from tx_pklistmemo WHERE plname= 'case_bug_realtion' AND tx_desc = '是'";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return null;
	}

	/**
	 * Same lookup as getBugCaseRela, for the row named case_requirement_relation.
	 */
	public Integer getReqCaseRela()
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT display from tx_pklistmemo WHERE plname= 'case_requirement_relation' AND tx_desc = '是'";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return null;
	}

	
}
