/*
 * Reads and updates user, project-membership and enumerated-description rows for a test and bug
 * tracking database, using sessions from the parent BugManageDAO. Each method opens its own
 * session and runs HQL, a Hibernate native query or plain JDBC on the session's connection. It
 * releases what it opened through closeSession in a finally block, so calls share no state apart
 * from the logger. Some queries use the fixed "testcenter" schema; others use the per-project
 * schema name that setDatabase(projectId) returns, put in front of each table name. getAllUser
 * builds on getBugProjectUsers, and getUserMap and getUserNameMap build on
 * getCurrentProjectAllUsers.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;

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
import com.hibernate.mapping.Tx_pklistmemo;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import org.hibernate.Transaction;
import com.lormeria.cbod.bean.SysUserDto;
import java.util.Iterator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountDAO extends BugManageDAO implements IAccountDAO {

	/**
	 * Log4j logger used by the methods that catch exceptions, log the message and return a
	 * fallback value.
	 */
	Logger log = Logger.getLogger(AccountDAO.class);
	
	public AccountDAO(){
		
	}

	/**
	 * Native SQL whose {u.*} placeholder is filled by addEntity, so each row maps to a UserTable;
	 * access level 7 is always excluded. A projectId of -1 drops the project filter, but the join
	 * still yields one row per membership, so a user in several projects can appear more than
	 * once.
	 */
	@Override
	public List<UserTable> getProjectUsers(int projectId) throws SQLException {
		Session session = null;
		try {
			session = this.openSession();
			String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where u.access_level <>7";
			// The ORDER BY is added only together with the project filter, so the unfiltered query
			// has no defined order.
			if(projectId!=-1){
				sql +=" and pult.project_id = ? order by u.access_level";
			}
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u",UserTable.class);
			// Hibernate positional parameters are zero-based here, and the placeholder exists only
			// when the filter above was added.
			if(projectId!=-1)
				query.setInteger(0, projectId);
			return query.list();
		}finally{
			this.closeSession(session);
		}
	}
	
	/**
	 * Lists the members of one project from that project's own schema, ordered by their role in
	 * the project.
	 */
	@Override
	public List<UserTable> getCurrentProjectUsers(int projectId) throws SQLException {
		Session session = null;
		Connection conn   = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
				session = this.openSession();
				conn = session.connection();
				String database = this.setDatabase(projectId);
				StringBuffer sql = new StringBuffer();
				sql.append("select id,username,realname,pult.access_level from ").append(database).append(".user_table u inner join ").append(database).append(".project_user_list_table pult on u.id = pult.user_id");
				sql.append(" where pult.project_id = ? order by pult.access_level");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					UserTable ut = new UserTable();
					ut.setId(rset.getInt(1));
					ut.setUsername(rset.getString(2));
					ut.setRealname(rset.getString(3));
					// This access level is the membership column pult.access_level, the user's
					// role in this project, not the level stored on the user row.
					ut.setAccessLevel(rset.getShort(4));
				    list.add(ut);
				}
			return list;
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * projectId only chooses the schema; every user_table row in it is returned without any
	 * membership filter, and accessLevel is left unset.
	 */
	public List<UserTable> getCurrentProjectAllUsers(int projectId) throws SQLException {
		Session session   = null;
		Connection conn   = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
				session = this.openSession();
				conn = session.connection();
				String database = this.setDatabase(projectId);
				StringBuffer sql = new StringBuffer();
				sql.append("select id,username,realname from ").append(database).append(".user_table u ");
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					UserTable ut = new UserTable();
					ut.setId(rset.getInt(1));
					ut.setUsername(rset.getString(2));
					ut.setRealname(rset.getString(3));
				    list.add(ut);
				}
			return list;
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
	}
	
	
	/**
	 * Builds a JSON list of users for selection lists, e.g. realname "Admin" and username "admin"
	 * give label "Admin [admin]". The users come from the shared testcenter table, whatever
	 * projectId is, and a null realname makes concat throw NullPointerException.
	 */
	@Override
	public JSONArray getAllUser(int projectId) throws SQLException{
		JSONArray userMap = new JSONArray();
		List<UserTable> userList = this.getBugProjectUsers(projectId);
		for(UserTable user:userList){
			JSONObject json = new JSONObject();
			json.put("id", user.getId());
			json.put("label", user.getRealname().concat(" [").concat(user.getUsername()).concat("]"));
			json.put("name", user.getUsername());
			userMap.add(json);
		}
		return userMap;
	}
	
	/**
	 * Maps id to the same "realname [username]" label as getAllUser, over every user in the
	 * project schema.
	 */
	@Override
	public Map<Integer,String> getUserMap(int projectId) throws SQLException{
		Map<Integer,String> userMap = new HashMap<Integer,String>();
		List<UserTable> userList = this.getCurrentProjectAllUsers(projectId);
		for(UserTable user:userList){
			userMap.put(user.getId(), user.getRealname().concat(" [").concat(user.getUsername()).concat("]"));
		}
		return userMap;
	}
	
	/**
	 * Reverse lookup from username to id; if two rows share a username, the later row overwrites
	 * the earlier one.
	 */
	@Override
	public Map<String,Integer> getUserNameMap(int projectId) throws SQLException{
		Map<String,Integer> userMap = new HashMap<String,Integer>();
		List<UserTable> userList = this.getCurrentProjectAllUsers(projectId);
		for(UserTable user:userList){
			userMap.put(user.getUsername(), user.getId());
		}
		return userMap;
	}
	
	
	
	/**
	 * Only an enabled user (enabled=1) is found. A missing user and any exception both give null,
	 * with the exception only logged.
	 */
	@Override
	public UserTable queryUser(int userId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		UserTable userTable = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String hql = "select id,password,username,realname,access_level,email,current_project_id,last_visit,enabled,protected from testcenter.User_Table nut where nut.id=?  and nut.enabled=1";
			pstmt = conn.prepareStatement(hql);
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				Integer id = rset.getInt(1);
				String  password = rset.getString(2);
				userTable = new UserTable();
				userTable.setId(id);
				userTable.setPassword(password);
				userTable.setUsername(rset.getString(3));
				userTable.setRealname(rset.getString(4));
				userTable.setAccessLevel(rset.getShort(5));
				userTable.setEmail(rset.getString(6));
				userTable.setCurrentProjectId(rset.getInt(7));
				userTable.setLastVisit(rset.getDate("last_visit"));
				userTable.setEnabled(rset.getShort("enabled"));
				userTable.setProtected_(rset.getShort("protected"));
			}
		} catch (Exception he) {
			log.error(he.getMessage());
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return userTable;
	}
	
	
	/**
	 * 修改用户信息
	 * @param user
	 * @throws SQLException 
	 */
	@Override
	public void updateUser(UserTable user) throws SQLException {
		// Both updates use one connection and are committed together at the end; an exception
		// before conn.commit() skips the commit.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = "update testcenter.user_table set last_visit = ?,password=?,email=?,realname=?,current_project_id=? where id = ?";
			// 2.先更新cbod系统信息
			ps = conn.prepareStatement(sql);
			// last_visit is bound as the text of its toString(), so a null lastVisit throws
			// NullPointerException before any row changes.
			ps.setString(1, user.getLastVisit().toString());
			ps.setString(2, user.getPassword());
			ps.setString(3, user.getEmail());
			ps.setString(4, user.getRealname());
			ps.setInt(5, user.getCurrentProjectId());
			ps.setInt(6, user.getId());
			ps.executeUpdate();
			// Closed here because ps is reassigned below, and the finally block only sees the last
			// statement.
			ps.close();
			// 3.再更新动态数据库信息
			if(user.getCurrentProjectId() != -1){
				// The project-schema copy is updated only when the user has a current project
				// other than -1. This statement also writes username, phone, mobile, enabled,
				// protected and access level, which the testcenter update leaves alone.
				String updateUser_sql = new StringBuilder("update ").append(this.setDatabase(user.getCurrentProjectId())).append(".user_table ")
						.append("set username=?,realname=?,password=?,email=?,phone=?,mobile=?,last_visit=?,enabled=?,")
						.append("protected=?,access_level=?,current_project_id=? where id=?").toString();
				ps = conn.prepareStatement(updateUser_sql);
				ps.setString(1, user.getUsername());
				ps.setString(2, user.getRealname());
				ps.setString(3, user.getPassword());
				ps.setString(4, user.getEmail());
				ps.setString(5, user.getPhone());
				ps.setString(6, user.getMobile());
				ps.setString(7, user.getLastVisit().toString());
				ps.setShort(8, user.getEnabled());
				ps.setShort(9, user.getProtected_());
				ps.setShort(10, user.getAccessLevel());
				ps.setInt(11, user.getCurrentProjectId());
				ps.setInt(12, user.getId());
				ps.executeUpdate();
			}
			conn.commit();
		}finally{
			this.closeSession(null, ps, conn, session);
		}
	}
	
	/**
	 * 返回枚举值对应的描述
	 * @param pkname
	 * @param value
	 * @return
	 * @throws SQLException
	 */
	public String valuetodesc(String pkname, int value) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Returns "" when no row matches. The int value is written straight into the SQL text;
		// pkname is bound. Only the first matching row is read.
		String desc="";
		try{
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append("select tx_desc from ").append("testcenter").append(".Tx_pklistmemo a where a.tx_value=")
						.append(value).append(" and a.plname=?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, pkname);
			rset = pstmt.executeQuery();
			if(rset.next()){
				desc = rset.getString(1);
			}
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
		return desc;
	}
	
	/**
	 * Works in two passes: collect the user's memberships, then look up each project's name.
	 * Columns of select * are read by position (1 project id, 2 user id, 3 access level), so the
	 * result depends on the table's column order.
	 */
	public JSONArray projects(int myid)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		try{
			List<ProjectUserListTable> list= new ArrayList<ProjectUserListTable>();
			session = this.openSession();
			conn = session.connection();
			String sql = new StringBuilder("select * from testcenter.project_user_list_table where user_Id=").append(myid).toString();
			
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				ProjectUserListTable obj = new ProjectUserListTable();
				obj.setUserId(rset.getInt(2));
				obj.setProjectId(rset.getInt(1));
				obj.setAccessLevel(rset.getInt(3));
				list.add(obj);
			}
			
			// Released before the variables are reassigned, because the finally block only closes
			// the last result set and statement.
			rset.close();
			pstmt.close();
			sql = "select name from testcenter.project_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			for(int i=0;i<list.size();i++){
				ProjectUserListTable obj = list.get(i);
				pstmt.setInt(1, obj.getProjectId());
				// Re-executing the same prepared statement closes its previous result set under
				// JDBC rules. A project id with no project_table row adds nothing to the array.
				rset = pstmt.executeQuery();
				if(rset.next()){
					JSONObject json = new JSONObject();
					json.put("label", rset.getString(1));
					jsonArr.add(json);
				}
			}
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
		return jsonArr;
	}
	
	/* 根据用户名及密码返回UserTable标识的用户实体对象
	 * @param userName
	 * @param pwd
	 * @return
	 */
	@Override
	public UserTable getUserByName(String userName, String pwd) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		UserTable userTable = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String hql = "select id,password,username,realname,access_level,current_project_id from testcenter.User_Table nut where nut.username=?  and nut.enabled=1";
			pstmt = conn.prepareStatement(hql);
			pstmt.setString(1, userName);
			rset = pstmt.executeQuery();
			// At most one row is read, so if several enabled rows share a username, only the first
			// returned is considered.
			if (rset.next()) {
				Integer id = rset.getInt(1);
				String  password = rset.getString(2);
				// The stored password is compared with StringUtil.encrypt of the given password
				// and the user's id. A mismatch, an unknown or disabled user, or any exception (a
				// null stored password included) returns null.
				if(password.equals(StringUtil.encrypt(pwd, id))){
					userTable = new UserTable();
					userTable.setId(id);
					userTable.setPassword(password);
					userTable.setUsername(rset.getString(3));
					userTable.setRealname(rset.getString(4));
					userTable.setAccessLevel(rset.getShort(5));
					userTable.setCurrentProjectId(rset.getInt(6));
				}
			}
		} catch (Exception he) {
			log.error(he.getMessage());
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return userTable;
	}
	
	/* 根据用户名返回UserTable标识的用户实体对象
	 * @param userName
	 * @return
	 */
	public UserTable getUserByName(String userName) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		UserTable userTable = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String hql = "select id,password,username,realname,access_level,current_project_id from testcenter.User_Table nut where nut.username=?  and nut.enabled=1";
			pstmt = conn.prepareStatement(hql);
			pstmt.setString(1, userName);
			rset = pstmt.executeQuery();
			// Same lookup as the two-argument overload but without any password check, so it
			// returns the user whenever an enabled row exists.
			if (rset.next()) {
				Integer id = rset.getInt(1);
				String  password = rset.getString(2);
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
			this.closeSession(rset, pstmt, conn, session);
		}
		return userTable;
	}
	
	
	/**
	 * 根据用户ID返回用户
	 * @param id
	 * @return
	 */
	@Override
	public UserTable getUserById(Integer id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		UserTable userTable = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String hql = "select id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id from testcenter.User_Table nut where nut.id=?  and nut.enabled=1";
			pstmt = conn.prepareStatement(hql);
			pstmt.setInt(1, id);
			rset = pstmt.executeQuery();
			// A null id fails on unboxing in setInt; the exception is caught and logged, and null
			// is returned.
			if (rset.next()) {
				userTable = new UserTable();
				userTable.setId(rset.getInt("id"));
				userTable.setUsername(rset.getString("username"));
				userTable.setRealname(rset.getString("realname"));
				userTable.setPassword(rset.getString("password"));
				userTable.setEmail(rset.getString("email"));
				userTable.setPhone(rset.getString("phone"));
				userTable.setMobile(rset.getString("mobile"));
				userTable.setDateCreated(rset.getDate("date_created"));
				userTable.setLastVisit(rset.getDate("last_visit"));
				userTable.setEnabled(rset.getShort("enabled"));
				// protected_, loginCount, lostPasswordRequestCount and failedLoginCount are set to
				// zero here, not read from the selected columns, so callers get 0 whatever the
				// table holds.
				userTable.setProtected_(Short.parseShort("0"));
				userTable.setAccessLevel(rset.getShort("access_level"));
				userTable.setLoginCount(0);
				userTable.setLostPasswordRequestCount(Short.parseShort("0"));
				userTable.setFailedLoginCount(Short.parseShort("0"));
				userTable.setCurrentProjectId(rset.getInt("current_project_id"));
			}
		} catch (Exception he) {
			log.error(he.getMessage());
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return userTable;
	}

	@Override
	public String getModuleButRole(int userId, int projectId) {
		return null;
	}

	@Override
	public String getUserEnabled(String userName, String pwd) {
		Session session = null;
		try {
			session = this.openSession();
			// The HQL itself keeps only enabled users. A match gives "isEnabled", no match gives
			// "noEnabled", and any exception (such as uniqueResult finding more than one row)
			// gives "".
			String hql = "from UserTable nut where nut.username=?  and nut.enabled=1";
			Query query = session.createQuery(hql);
			query.setString(0, userName);

			UserTable userTable = (UserTable) query.uniqueResult();
			if (userTable != null) {
				if (userTable.getEnabled() == 1) {
					return "isEnabled"; // 用户名验证成功。
				} else {
					return "noEnabled"; // 用户未启用。
				}
			} else {
				return "noEnabled"; // 用户不存在。
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			this.closeSession(session);
		}
		return "";
	}

	/**
	 * Returns every user in the shared testcenter table, with the global access_level; projectId
	 * does not enter the query.
	 */
	public List<UserTable> getBugProjectUsers(int projectId) throws SQLException {
		Session session = null;
		Connection conn   = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
				session = this.openSession();
				conn = session.connection();
				StringBuffer sql = new StringBuffer();
				sql.append("select id,username,realname,access_level from testcenter.user_table");
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					UserTable ut = new UserTable();
					ut.setId(rset.getInt(1));
					ut.setUsername(rset.getString(2));
					ut.setRealname(rset.getString(3));
					ut.setAccessLevel(rset.getShort(4));
				    list.add(ut);
				}
			return list;
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public String getUserPermission(String access_level) {
		return null;
	}

	@Override
	public String getUserAllAccess(int userId, int projectId) {
		return null;
	}
	
	/**
	 * Upsert of the user's current IP and port: look for an existing row, then update it or insert
	 * one, then commit. openSession runs before the try, so a failure there propagates, while
	 * SQLExceptions inside are only logged.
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
				// The select statement is closed before ps is reused; its result set rs stays open
				// until the finally block.
				ps.close();
				ps = conn.prepareStatement(update);
				ps.setString(1, currentIp);
				ps.setString(2, currentPort);
				ps.setString(3, userId);
				ps.executeUpdate();
			}else{//insert
				ps.close();
				ps = conn.prepareStatement(insert);
				// The indexes are set out of order but match the insert column list: 1 is
				// currentip, 2 is currentPort and 3 is userId.
				ps.setString(3, userId);
				ps.setString(1, currentIp);
				ps.setString(2, currentPort);
				ps.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * queryStr is appended verbatim as the whole WHERE clause. An empty string skips the query and
	 * returns an empty list. DISTINCT removes repeated user and project pairs from the role table.
	 */
	public List<SysUserDto> getSysUser(String queryStr) {
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "SELECT DISTINCT user_id,login_id,user_name,project_id,p.name FROM sys_user_role sur LEFT JOIN" +
				" sys_user su ON sur.user_id=su.id inner join " +
				"pm_eps p on p.id = sur.project_id";
		// The empty-string branch still closes the session, because it was opened before this
		// check.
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
		// An empty list returns "" without opening a session.
		if(valueList.isEmpty())return "";
		Session session = openSession();
		String desc = "";
		StringBuffer condition = new StringBuffer();
		// Builds the IN list from the values, e.g. [1, 2, 3] gives "(1,2,3)"; the values are
		// written into the HQL text, and pkname is bound.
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
			// Only the description of the first returned entry is used, even when several values
			// match.
			Tx_pklistmemo pklist = query.get(0);
			desc = pklist.getDesc();
		}finally{
			closeSession(session);
		}
		return desc;
	}
	/**
	 * Maps each value of the named list to its description; an empty map means no entries. A
	 * repeated value keeps the description seen last.
	 */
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
			String sql = "select name,access_level from project_table pt " +
			"inner join  project_user_list_table" +
			" pult on pt.id = pult.project_id where pult.user_id = " + myid;
			List list = session.createSQLQuery(sql).list();
			for (int i = 0; i < list.size(); i++) {
				Object[] ob = (Object[]) list.get(i);
				if(projectMap.containsKey(ob[0].toString())){
					// The access level is read through its text and trimmed before
					// Integer.parseInt, which rejects spaces. A level missing from accessMap is
					// appended as the text "null".
					projectMap.get(ob[0]).append(",").append(accessMap.get(Integer.parseInt(ob[1].toString().trim())));
				}else{
					StringBuffer sb = new StringBuffer();
					sb.append(accessMap.get(Integer.parseInt(ob[1].toString().trim())));
					projectMap.put(ob[0].toString(), sb);
				}
			}
			Iterator<Map.Entry<String,StringBuffer>> iter = projectMap.entrySet().iterator(); 
			while(iter.hasNext()){
				Map.Entry<String,StringBuffer> entry = iter.next();
				JSONObject json = new JSONObject();
				json.put("label", entry.getKey());
				// The role string may contain several comma-separated descriptions when the user
				// has more than one membership row in the same project.
				json.put("role", entry.getValue().toString());
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			this.closeSession(session);
		}
	}
}
