/*
 * Reads and writes user records and data derived from them: project member lists, login lookups,
 * merged button permissions, menu ids, a user's stored IP and port, and value-to-description
 * lookups. Most methods open their own session through the inherited openSession and release it in
 * the matching closeSession. Some run a Hibernate query on that session, and others run plain JDBC
 * on the session's connection. Project-scoped methods take a schema name from setDatabase or
 * DefaultSchema.getDatabase and put it in front of each table name; other queries name the
 * testcenter schema or no schema. A projectId of -1 stands for no particular project in several
 * methods, and getAllUser, getUserMap and getUserNameMap build their results from
 * getCurrentProjectUsers and getCurrentProjectAllUsers.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;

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

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.lormeria.cbod.bean.SysUserDto;
import java.util.Iterator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类为用户信息相关操作的类
 * 
 */
public class AccountDAO extends BugManageDAO implements IAccountDAO{

	/**
	 * Receives the messages of caught exceptions in several lookup and local-info methods; the
	 * other methods print stack traces instead.
	 */
	Logger log = Logger.getLogger(AccountDAO.class);

	/**
	 * 根据项目id获取项目下的用户基本信息
	 */
	@Override
	public List<UserTable> getProjectUsers(int projectId) throws SQLException {

		Session s = null;

		try {
			s = openSession();
			// Users with access_level 7 are always left out. {u.*} lets Hibernate map the selected
			// columns onto the entity registered under alias u by addEntity below.
			String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where u.access_level <>7";

			// With -1 no project filter or ordering is added, so the join yields one row per
			// project membership of every user who is not left out.
			if (projectId != -1)
				sql += " and pult.project_id = ? order by u.access_level";

			SQLQuery query = s.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);

			// The value is bound only when the placeholder was appended. This check must stay in
			// step with the one above, or the query has a missing or surplus parameter.
			if (projectId != -1)
				query.setInteger(0, projectId);

			List<UserTable> list = query.list();

			return list;

		} finally {
			closeSession(s);
		}
	}

	/**
	 * 查询出当前项目中的所有用户
	 * 
	 * @param projectId
	 *            项目id
	 * @return 当前项目中的所有用户
	 * @throws SQLException
	 */
	public List<UserTable> getCurrentProjectUsers(int projectId)
			throws SQLException {

		Session s = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
			s = openSession();
			conn = s.connection();

			// The schema comes from the project, so the same table names resolve to that project's
			// copies of user_table and project_user_list_table.
			String database = setDatabase(projectId);

			StringBuffer sql = new StringBuffer();
			// access_level is read from the membership row, not the user row, so each user carries
			// the level held in this project, and rows are sorted by it.
			sql.append("select id,username,realname,pult.access_level from ")
					.append(database)
					.append(".user_table u inner join ")
					.append(database)
					.append(".project_user_list_table pult on u.id = pult.user_id where pult.project_id = ? order by pult.access_level");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();

			while (rset.next()) {

				UserTable ut = new UserTable();

				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				ut.setRealname(rset.getString(3));
				// Only id, username, realname and the per-project level are filled; the other
				// UserTable fields keep their defaults.
				ut.setAccessLevel(rset.getShort(4));

				list.add(ut);
			}

			return list;

		} finally {
			// Closes the result set, statement, connection and session together, also when the
			// query throws.
			closeSession(rset, pstmt, conn, s);
		}
	}

	/**
	 * Returns every row of one user_table with only id, username and realname filled, with no
	 * membership filter and no access-level exclusion.
	 */
	public List<UserTable> getCurrentProjectAllUsers(int projectId)
			throws SQLException {

		Session s = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
			s = openSession();
			conn = s.connection();

			// -1 falls back to the shared testcenter schema; any other id reads the user table of
			// that project's schema.
			String database = "testcenter";
			if (projectId != -1) {
				database = setDatabase(projectId);
			}
			StringBuffer sql = new StringBuffer();
			sql.append("select id,username,realname from ").append(database)
					.append(".user_table u ");

			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();

			while (rset.next()) {

				UserTable ut = new UserTable();

				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				ut.setRealname(rset.getString(3));

				list.add(ut);
			}

			return list;

		} finally {
			closeSession(rset, pstmt, conn, s);
		}
	}

	/**
	 * 获取项目中所有用户
	 */
	public JSONArray getAllUser(int projectId) throws SQLException {

		// Starts empty, so a null list still produces an empty array.
		JSONArray userMap = new JSONArray();

		List<UserTable> userList = null;

		// -1 lists every user of the testcenter schema; any other id lists only that project's
		// members.
		if (projectId == -1) {
			userList = getCurrentProjectAllUsers(projectId);
		} else {
			userList = getCurrentProjectUsers(projectId);
		}

		if (userList != null) {
			for (UserTable user : userList) {

				JSONObject json = new JSONObject();
				json.put("id", user.getId());
				// The label is realname, a space and the username in brackets, e.g. realname
				// Tester and username tester1 give "Tester [tester1]".
				json.put(
						"label",
						user.getRealname().concat(" [")
								.concat(user.getUsername()).concat("]"));
				json.put("name", user.getUsername());

				userMap.add(json);
			}
			return userMap;
		} else {
			return userMap;
		}
	}

	/**
	 * Maps each id to the same "realname [username]" label that getAllUser builds, but always over
	 * the whole user table of the chosen schema, not over project members.
	 */
	public Map<Integer, String> getUserMap(int projectId) throws SQLException {

		Map<Integer, String> userMap = new HashMap<Integer, String>();

		List<UserTable> userList = getCurrentProjectAllUsers(projectId);

		for (UserTable user : userList) {
			userMap.put(
					user.getId(),
					user.getRealname().concat(" [")
							.concat(user.getUsername()).concat("]"));
		}

		return userMap;
	}

	public Map<String, Integer> getUserNameMap(int projectId)
			throws SQLException {

		Map<String, Integer> userMap = new HashMap<String, Integer>();

		List<UserTable> userList = getCurrentProjectAllUsers(projectId);

		for (UserTable user : userList) {
			// If two rows share a username, the row read later wins, because HashMap.put replaces
			// the earlier id.
			userMap.put(user.getUsername(), user.getId());
		}

		return userMap;
	}

	public UserTable queryUser(int userId) {
		Session s = openSession();
		// Session.get loads the mapped user by primary key and gives null when no row has that id.
		UserTable user = (UserTable) s.get(UserTable.class, userId);
		s.close();
		return user;
	}

	@Override
	public void updateUser(UserTable user) throws SQLException {

		Session s = null;
		Transaction tx = null;

		try {
			s = openSession();
			tx = s.beginTransaction();

			// saveOrUpdate inserts or updates the user through the Hibernate mapping, and flush
			// sends the change to the database before the commit.
			s.saveOrUpdate(user);
			s.flush();
			tx.commit();

			// When the user has a current project, the same fields are also written by id into
			// that project's user_table, so the project schema gets the same values; -1 skips this
			// second write.
			if (user.getCurrentProjectId() != -1) {
				String updateUser_sql = new StringBuilder("update ")
				.append(setDatabase(user.getCurrentProjectId()))
				.append(".user_table ")
				.append("set username=?,realname=?,password=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?,")
				.append("protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?").toString();

		Connection conn = s.connection();

		PreparedStatement ps = conn.prepareStatement(updateUser_sql);
		try {

		ps.setString(1, user.getUsername());
		ps.setString(2, user.getRealname());
		ps.setString(3, user.getPassword());
		ps.setString(4, user.getEmail());
		ps.setString(5, user.getPhone());
		ps.setString(6, user.getMobile());
		// Both dates are bound as their toString text, so getDateCreated and getLastVisit must be
		// non-null here.
		ps.setString(7, user.getDateCreated().toString());
		ps.setString(8, user.getLastVisit().toString());
		ps.setShort(9, user.getEnabled());
		ps.setShort(10, user.getProtected_());
		ps.setShort(11, user.getAccessLevel());
		ps.setInt(12, user.getLoginCount());
		ps.setShort(13, user.getLostPasswordRequestCount());
		ps.setShort(14, user.getFailedLoginCount());
		ps.setInt(15, user.getCurrentProjectId());
		ps.setInt(16, user.getId());

		ps.executeUpdate();
		// Commits the project-schema update on the raw connection, separately from the Hibernate
		// transaction committed above.
		conn.commit();
		} finally {
			// Closes the statement even when binding or executing fails.
			ps.close();
		}
			}

		} finally {
			closeSession(s);
		}
	}

	public UserTable getUserByName(String userName, String pwd) {
		Session s = null;
		try {
			s = openSession();
			// Only enabled users are matched, and uniqueResult expects at most one row for the
			// username.
			String hql = "from UserTable nut where nut.username=?  and nut.enabled=1";
			Query query = s.createQuery(hql);
			query.setString(0, userName);
			UserTable userTable = (UserTable) query.uniqueResult();
			// The given password is encrypted with the user's id and compared with the stored
			// value; a wrong password gives null, just like an unknown name.
			if (userTable != null
					&& userTable.getPassword().equals(
							StringUtil.encrypt(pwd, userTable.getId()))) {
				return userTable;
			} else {
				return null;
			}
		} catch (Exception he) {
			log.error(he.getMessage());
			return null;
		} finally {
			closeSession(s);
		}

	}

	public String getUserEnabled(String userName, String pwd) {
		Session s = null;

		try {
			s = openSession();
			String hql = "from UserTable nut where nut.username=?  and nut.enabled=1";
			Query query = s.createQuery(hql);
			query.setString(0, userName);
			UserTable userTable = (UserTable) query.uniqueResult();
			// The query already keeps only enabled=1 rows, so any user found gives "isEnabled",
			// and an unknown or disabled name gives "noEnabled". Errors give an empty string.
			if (userTable != null && userTable.getEnabled() == 1) {
				return "isEnabled";
			} else {
				return "noEnabled";
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return "";
		} finally {
			closeSession(s);
		}

	}

	public UserTable getUserById(Integer id) {
		Session s = null;
		UserTable userTable = null;
		try {
			s = openSession();
			String hql = "from UserTable nut where nut.id=?";
			Query query = s.createQuery(hql);
			query.setInteger(0, id);
			userTable = (UserTable) query.uniqueResult();

		} catch (Exception he) {
			log.error(he.getMessage());
		} finally {
			closeSession(s);
		}
		// Null means either that no user has this id or that the query failed, since the exception
		// is only logged.
		return userTable;
	}

	@Override
	public String getModuleButRole(int userId, int projectId) {
		Session s = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> remarkList = new ArrayList<String>();
		s = openSession();
		conn = s.connection();
		// Collects the remark of every priority row linked to this user in the project's
		// role_fun_group; the numeric userId is compared with the username column.
		String sql = new StringBuilder("select pt.remark from ")
				.append(DefaultSchema.getDatabase(projectId))
				.append(".priority_table as pt left join ")
				.append(DefaultSchema.getDatabase(projectId))
				.append(".role_fun_group as rg on pt.pk_id=rg.fk_priority_id where rg.username=")
				.append(userId).toString();

		try {
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				remarkList.add(rset.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A query failure returns an empty string, the same as a user without groups.
			return "";
		} finally {
			closeSession(rset, pstmt, conn, s);
		}

		if (remarkList.size() > 0) {// 设置了功能组
			System.out.println(new StringBuilder("功能组个数").append(
					remarkList.size()).toString());
		} else {
			System.out.println("功能组个数为空");
		}
		if (remarkList.size() > 0) {

			// The permission string has one character per button, and its length is the total
			// number of buttons over all modules in StringUtilInitData.butMap.
			int len = 0;
			for (Map.Entry<Integer, JSONArray> b : StringUtilInitData.butMap
					.entrySet()) {
				JSONArray arr = b.getValue();// 每个模块下的所有按钮
				len += arr.size();
			}
			StringBuffer priorityField = new StringBuffer();
			char indexflag = '1';
			// Position i becomes '0' if any group's remark has '0' at i and '1' otherwise, so one
			// denial wins over all grants; a remark too short for i does not vote. Example:
			// remarks "101" and "110" with three buttons merge to "100".
			for (int i = 0; i < len; i++) {
				indexflag = '1';
				for (String str : remarkList) {// 功能组
					if (str != null && str.length() > i && str != "") {

						System.out.println(new StringBuilder("功能组权限")
								.append(str).toString());
						char indexvalue = str.charAt(i);
						if (indexvalue == '0') {
							indexflag = '0';
							break;
						}
					}
				}

				priorityField.append(indexflag);// 合并每个功能组第i个按钮权限
			}
			System.out.println(new StringBuilder("最后合并的权限")
					.append(priorityField.toString()).toString());
			return priorityField.toString();
		}
		// A user with no groups gets an empty string, not a string of ones.
		return "";

	}

	public UserTable getUserByName(String userName) {
		Session s = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		UserTable userTable = null;
		try {
			s = openSession();
			conn = s.connection();
			// Reads an enabled user from testcenter.User_Table and fills only id, password,
			// username, realname, access level and current project. Only the first row is used,
			// and null means no match or an error.
			String hql = "select id,password,username,realname,access_level,current_project_id from testcenter.User_Table nut where nut.username=?  and nut.enabled=1";
			pstmt = conn.prepareStatement(hql);
			pstmt.setString(1, userName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				Integer id = rset.getInt(1);
				String password = rset.getString(2);
				userTable = new UserTable();
				userTable.setId(id);
				userTable.setPassword(password);
				userTable.setUsername(rset.getString(3));
				userTable.setRealname(rset.getString(4));
				userTable.setAccessLevel(rset.getShort(5));
				userTable.setCurrentProjectId(rset.getInt(6));
			}
		} catch (Exception he) {
			log.error(he.getMessage());
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return userTable;
	}

	public String getUserPermission(String access_level) {
		Session s = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "";

		s = openSession();
		conn = s.connection();
		StringBuffer condition = new StringBuffer(",");
		List<String> roleIds = new ArrayList<String>();
		// Splits on commas, trims each part and strips one pair of surrounding single quotes, so
		// "'3','5'" becomes the ids 3 and 5; empty parts are dropped.
		if (access_level != null) {
			for (String part : access_level.split(",")) {
				String roleId = part.trim();
				if (roleId.length() >= 2 && roleId.startsWith("'")
						&& roleId.endsWith("'")) {
					roleId = roleId.substring(1, roleId.length() - 1);
				}
				if (roleId.length() > 0) {
					roleIds.add(roleId);
				}
			}
		}
		// With no ids no query runs, and the result is just ",".
		if (roleIds.isEmpty()) {
			closeSession(rs, ps, conn, s);
			return condition.toString();
		}
		// Builds one ? per id, e.g. "?,?" for two ids, so every id is bound as a parameter below.
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < roleIds.size(); i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		sql = " select DISTINCT menuid from testcenter.role_menu where roleid in (" 
				+ placeholders
				+ ") ";
		System.out.println(sql);
		try {
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < roleIds.size(); i++) {
				ps.setString(i + 1, roleIds.get(i));
			}
			rs = ps.executeQuery();
			while (rs.next()) {

				// condition is kept as a comma-wrapped list such as ",4,9,", and a menu id is
				// added only when ",id," is not already in it. The outer commas stop 4 from
				// matching inside 14. Example: rows 4, 9, 4 give ",4,9,".
				condition.append(condition.toString().contains(","+rs.getString("menuid")+",")?"":rs.getString("menuid")+",");
			}
		} catch (SQLException e) {
			// On a SQL error the stack trace is printed and the menu ids read so far are returned.
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, s);
		}

		return condition.toString();
	}

	public String getUserAllAccess(int userId, int projectId) {
		Session s = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "";

		s = openSession();
		conn = s.connection();
		String accessLevels = "";
		int count = 0;
		// The schema name is testcenter_ followed by the project id. The query joins the user's
		// function-group rows with their priority rows and reads each priority's access_level.
		sql = " select username,fun_group_name,access_level  from testcenter_"
				+ projectId + ".role_fun_group rfg,testcenter_" + projectId
				+ ".priority_table pt " + " where rfg.project_id = pt.project_Id "
				+ " and rfg.fk_priority_id = pt.pk_Id "
				+ " and rfg.project_Id = '" + projectId + "'"
				+ " and rfg.username = '" + userId + "'";
		System.out.println(sql);
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			// Levels are quoted and joined with commas, e.g. levels 2 and 5 give "'2','5'", which
			// is the form getUserPermission unquotes. No rows or an error give an empty string.
			while (rs.next()) {
				if (count > 0) {
					accessLevels += ",";
				}
				accessLevels += "'" + rs.getString("access_level") + "'";
				count++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, s);
		}

		return accessLevels;
	}
	
	/**
	 * Stores the user's current IP and port in testcenter.userLocalInfo, updating the row when one
	 * exists for the user and inserting one otherwise.
	 */
	public void upUserLocalInfo(String userId,String currentIp,String currentPort){
		String query = "select userId from testcenter.userLocalInfo where userId = ?";
		String insert = "insert into testcenter.userLocalInfo(`currentip`,`currentPort`,`userId`) values(?,?,?)";
		String update = "update testcenter.userLocalInfo set currentip = ? , currentPort = ? where userId = ?";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		session = this.openSession();
		conn = session.connection();
		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){//update
				// The lookup statement is closed before ps is reassigned, because closeSession
				// only receives the last statement.
				ps.close();
				ps = conn.prepareStatement(update);
				ps.setString(1, currentIp);
				ps.setString(2, currentPort);
				ps.setString(3, userId);
				ps.executeUpdate();
			}else{//insert
				ps.close();
				ps = conn.prepareStatement(insert);
				// Parameters are bound by index, so the order of these calls does not matter;
				// userId is the third column of the insert.
				ps.setString(3, userId);
				ps.setString(1, currentIp);
				ps.setString(2, currentPort);
				ps.executeUpdate();
			}
			// One commit covers whichever write ran; SQL errors are logged and not rethrown.
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
	}
    
    public String[] getUserLocalInfo(String userId){
		String query = "select currentip,currentPort from testcenter.userLocalInfo where userId = ?";
		// Index 0 holds the IP and index 1 the port; both stay null when no row exists or the
		// query fails.
		String[] returnString = new String[2];
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		session = this.openSession();
		conn = session.connection();
		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){
				returnString[0] = rs.getString(1);
				returnString[1] = rs.getString(2);
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return returnString;
    }

	public List<SysUserDto> getSysUser(String queryStr) {
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "SELECT DISTINCT user_id,login_id,user_name,project_id,p.name FROM sys_user_role sur LEFT JOIN" +
				" sys_user su ON sur.user_id=su.id inner join " +
				"pm_eps p on p.id = sur.project_id";
		// queryStr is appended as the WHERE clause; an empty string returns an empty list without
		// querying, and the session is still closed below.
		if(!"".equals(queryStr)){
			sql=sql.concat(" where ").concat(queryStr);
			try {
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					SysUserDto user = new SysUserDto();
					user.setId(rset.getString(1));
					user.setLoginId(rset.getString(2));
					user.setUsername(rset.getString(3));
					user.setProjectId(rset.getString(4));
					user.setProjectName(rset.getString(5));
					list.add(user);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				this.closeSession(rset, pstmt, conn, session);
			}
		} else {
			this.closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	/**
	 * 描述:根据value值获取描述
	 *
	 * @param pkname
	 * @param valueList
	 * @return
	 * @throws SQLException
	 */
	public String valuetodesc(String pkname,List<Integer> valueList) throws SQLException{
		// An empty list returns "" before a session is opened, and it never reaches the IN list,
		// which would otherwise be "()".
		if(valueList.isEmpty())return "";
		Session session = openSession();
		String desc = "";
		StringBuffer condition = new StringBuffer();
		// Builds "(v1,v2,...)" from the values, e.g. [1,3] gives "(1,3)".
		for(Integer value: valueList){
			if(condition.length()>0){
				condition.append(",");
			}else{
				condition.append("(");
			}
			condition.append(value);
		}
		condition.append(")");
		String SQL = "from Tx_pklistmemo a where a.value in "+condition+" and a.plname=?";
		try{
			Query hqlQuery = session.createQuery(SQL);
			hqlQuery.setString(0, pkname);
			List<Tx_pklistmemo> query = hqlQuery.list();
			if(query==null||query.size()==0)return "";
			// Only the description of the first returned row is used, even when several values
			// match.
			Tx_pklistmemo pklist = query.get(0);
			desc = pklist.getDesc();
		}finally{
			closeSession(session);
		}
		return desc;
	}
	public Map<Integer,String> valuetodesc(String pkname) throws SQLException{
		Session session = openSession();
		Map<Integer,String> accessLevelMap = new HashMap<Integer, String>();
		String SQL = "from Tx_pklistmemo a where a.plname=?";
		try{
			Query hqlQuery = session.createQuery(SQL);
			hqlQuery.setString(0, pkname);
			List<Tx_pklistmemo> query = hqlQuery.list();
			if(query==null||query.size()<=0)return accessLevelMap;
			for(Tx_pklistmemo pklist:query){
				// Maps every value under this pkname to its description; a repeated value keeps
				// the description read last.
				accessLevelMap.put(pklist.getValue(), pklist.getDesc());
			}
			
		}finally{
			closeSession(session);
		}
		return accessLevelMap;
	}
	//返回当前登陆用户的所有项目名称
	public JSONArray projects(int myid,Map<Integer,String> accessMap) throws SQLException{
		Session session = null;
		JSONArray jsonArr = new JSONArray();
		
		try {
			Map<String,StringBuffer> projectMap = new HashMap<String, StringBuffer>();
			session = openSession();
			// Reads the name and membership access_level of each project the user belongs to.
			String sql = "select name,access_level from project_table pt " +
			"inner join  project_user_list_table" +
			" pult on pt.id = pult.project_id where pult.user_id = " + myid;
			List list = session.createSQLQuery(sql).list();
			for (int i = 0; i < list.size(); i++) {
				Object[] ob = (Object[]) list.get(i);
				// Rows with the same project name are merged. Each level is turned into text
				// through accessMap and appended after a comma, e.g. levels 10 and 25 mapped to A
				// and B give role "A,B". A level missing from the map appends the text "null".
				if(projectMap.containsKey(ob[0].toString())){
					projectMap.get(ob[0]).append(",").append(accessMap.get(Integer.parseInt(ob[1].toString().trim())));
				}else{
					StringBuffer sb = new StringBuffer();
					sb.append(accessMap.get(Integer.parseInt(ob[1].toString().trim())));
					projectMap.put(ob[0].toString(), sb);
				}
			}
			// The output follows HashMap iteration, so projects come in no fixed order.
			Iterator<Map.Entry<String,StringBuffer>> iter = projectMap.entrySet().iterator(); 
			while(iter.hasNext()){
				Map.Entry<String,StringBuffer> entry = iter.next();
				JSONObject json = new JSONObject();
				json.put("label", entry.getKey());
				json.put("role", entry.getValue().toString());
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			this.closeSession(session);
		}
	}
}
