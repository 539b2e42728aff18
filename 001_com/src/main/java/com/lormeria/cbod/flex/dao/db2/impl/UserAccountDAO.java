/*
 * Reads and writes user accounts over JDBC in two groups of tables: testcenter.user_table with
 * Login_History, and sys_user with its company, resource, department and price tables, plus a user
 * table in a second schema. Most methods open their own Hibernate session, take its JDBC
 * connection, run prepared statements and release both in finally, often through the inherited
 * closeSession. Writes that span several tables, such as importUsers and updateUser(SysUserDto,
 * ...), switch auto-commit off and commit once at the end, rolling back on failure. addUser and
 * resetUserPassword store StringUtil.encrypt(password, id) in user_table, while insertPMUser and
 * resetPassword store StringUtil.MD5(password followed by login id) in sys_user. Methods that take
 * a Connection and a boolean flag work in two phases: one call runs the statement without
 * committing, and a later call commits on "success" or rolls back on "failed".
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import com.hibernate.mapping.RoleFunGroup;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Transaction;
import java.sql.Timestamp;
import org.hibernate.SQLQuery;

/**
 * Relies on the inherited helpers openSession, closeSession, setDatabase and connRollBack. Every
 * user_table query except the one in deleteTCUser names the testcenter schema explicitly.
 */
public class UserAccountDAO extends BugManageDAO implements IUserAccountDAO
{
	/**
	 * Shared by all methods for error logging. Only the exception message goes through it; where a
	 * method also calls printStackTrace, the stack trace goes to standard error.
	 */
	Logger log = Logger.getLogger(UserAccountDAO.class);
	/**
	 * Counts enabled user_table rows whose access level is not 7. Overload resolution matters when
	 * calling on this class's type: an int second argument such as getAlluserCount(1, 5) picks
	 * getAlluserCount(int, int), which counts sys_user instead, because that needs no boxing. An
	 * Integer argument reaches this method.
	 */
	@Override
	public Integer getAlluserCount(int type, Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer result = null;
		Integer resultCount=0;
		try
		{
			session = this.openSession();
			conn = session.connection();
			
			String sql = "select count(*) from testcenter.User_Table where enabled = 1 and access_level !=7";
			
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultCount=rset.getInt(1);
			}
			result = Integer.valueOf(resultCount);
			return result;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns one page of enabled users. Type 1 selects users whose access level is not 7, and any
	 * other type selects those at level 7. The subquery numbers rows with rownumber() over (), and
	 * the outer query keeps a 1-based inclusive range of those numbers.
	 */
	@Override
	public List<UserTable> getAlluser(int pageIndex, int pageCount, int type, Integer manager) throws Exception {
		List<UserTable> list = new ArrayList<UserTable>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer().append("select * from (select id,username,realname,password,email,date_created,access_level,current_project_id,last_visit,enabled,rownumber()over() as rownumber_ from ").append("testcenter").append(".user_table  where enabled = 1");

		if(type == 1){  //登录角色为项目管理员。即：普通用户
			sql.append(" and access_Level != 7");
		}else{
			sql.append(" and access_Level = 7");  //登录角色为admin
		}
		sql.append(") as temp_ where rownumber_ between ? and ?");
		try
		{
			session = openSession();
			conn = session.connection();
			UserTable user = null;
			// Turns a 1-based page into an inclusive row range. pageIndex 3 with pageCount 10
			// gives rows 21 to 30, and pageIndex 1 gives rows 1 to pageCount.
			int firstResult = (pageIndex - 1) * pageCount + 1;
			int maxResult = firstResult + pageCount - 1;
			
			pstmt = conn.prepareStatement(sql.toString());
			
			pstmt.setInt(1, firstResult);
			pstmt.setInt(2, maxResult);
			rset = pstmt.executeQuery();
			// Builds a new UserTable for each row. last_visit keeps its time through getTimestamp,
			// while date_created is read with getDate, which returns a date without the time of
			// day.
			while(rset.next()){
				user = new UserTable();
				user.setId(rset.getInt(1));
				user.setUsername(rset.getString("username"));
				user.setRealname(rset.getString("realname"));
				user.setPassword(rset.getString("password"));
				user.setEmail(rset.getString("email"));
				user.setDateCreated(rset.getDate("date_created"));
				user.setLastVisit(rset.getTimestamp("last_visit"));
				user.setAccessLevel(rset.getShort("access_level"));
				user.setCurrentProjectId(rset.getInt("current_project_id"));
				user.setEnabled(rset.getShort("enabled"));

				list.add(user);
			}
			
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * True when another user_table row, enabled or not, already has this username. The row whose
	 * id is userId is left out, so a user being edited does not clash with itself. Passing an id
	 * that no row has checks the name against every row.
	 */
	@Override
	public boolean isUserExist(String userName, int userId,Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			session = this.openSession();
			conn = session.connection();
			
			String sql = "select count(*) from testcenter.User_table where username = ? and id != ?";
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userName);
			pstmt.setInt(2, userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				if(rset.getInt(1) > 0){
					return true;
				}else{
					return false;
				}
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * Inserts a new user when the id is null. Otherwise it overwrites username, realname, email,
	 * access level and password of the row with that id. In both cases it returns the user's id,
	 * which the insert path reads back from the generated key.
	 */
	@Override
	public int addUser(UserTable user) throws Exception {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		ResultSet rset  = null;
		try
		{
			session = this.openSession();
			conn = session.connection();
			// New rows get enabled 1, protected 0, zeroed login and failure counters, and
			// current_project_id -1, all written as literals in the SQL. Only username, realname,
			// email, the two timestamps and the access level are bound.
			if(user.getId() == null){//id为空认为就是创建新的用户
				StringBuffer sql = new StringBuffer().append("insert into ").append("testcenter")
						.append(".user_table ").append("(username,realname,email,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id)")
						.append("values (?,?,?,?,?,1,0,?,0,0,0,-1)");

				pstmt = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				pstmt.setString(1, user.getUsername());
				pstmt.setString(2, user.getRealname());
				pstmt.setString(3, user.getEmail());
				// date_created and last_visit both receive StringUtil.getNowDate(), so a new
				// user's last visit starts at its creation time.
				pstmt.setDate(4, StringUtil.getNowDate());
				pstmt.setDate(5, StringUtil.getNowDate());
				pstmt.setInt(6, user.getAccessLevel());
				pstmt.execute();
				// The password can be encrypted only after the insert, because StringUtil.encrypt
				// takes the generated id as its second argument. The row is therefore inserted
				// without a password and filled in by the UPDATE that follows.
				rset = pstmt.getGeneratedKeys();				
				 if(rset.next()){
					 user.setId(rset.getInt(1));
				 }
				 // The encrypt step runs only for a positive id. The UPDATE below then stores
				 // whatever the object's password holds at that point.
				 if(user.getId() > 0){
					 user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
				 }	
				 sql.delete(0, sql.length());
				 sql.append("update ").append("testcenter").append(".user_table set password = ? where id = ?");
				 pstmt = conn.prepareStatement(sql.toString());
				 pstmt.setString(1, user.getPassword());				 
				 pstmt.setInt(2, user.getId());
				 pstmt.executeUpdate();
			}else {
				// This branch writes user.getPassword() as it stands, without the encrypt step
				// used for new users, so the string the object holds is what gets stored.
				StringBuffer sql = new StringBuffer();
				sql.append("update ").append("testcenter").append(".user_table set username = ?,realname = ?,email = ?,access_level = ?,password = ? where id = ?");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, user.getUsername());
				pstmt.setString(2, user.getRealname());
				pstmt.setString(3, user.getEmail());
				pstmt.setInt(4, user.getAccessLevel());
				pstmt.setString(5, user.getPassword());
				pstmt.setInt(6, user.getId());
				pstmt.executeUpdate();
			}
			
			// A single commit covers either the insert with its password update, or the plain
			// update.
			conn.commit();
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage());
			throw ex;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return user.getId();
	}

	/**
	 * Updates the user in testcenter.user_table and, when the user has a current project, also in
	 * that project's user_table. Both updates share one connection with auto-commit off, so they
	 * commit together.
	 */
	@Override
	public void updateUser(UserTable user, int projectId)
			throws Exception 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		try
		{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();
			sql.append("update ").append("testcenter").append(".user_table set username = ?,realname = ?,email = ?,access_level = ?,password = ? where id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, user.getUsername());
			pstmt.setString(2, user.getRealname());
			pstmt.setString(3, user.getEmail());
			pstmt.setInt(4, user.getAccessLevel());
			pstmt.setString(5, user.getPassword());
			pstmt.setInt(6, user.getId());
			pstmt.executeUpdate();
			
			// addUser writes -1 as current_project_id for new users, so a user without a current
			// project skips this second update. The string setDatabase returns for the project id
			// is used as the schema name in front of user_table.
			if(user.getCurrentProjectId() != -1){
				String updateUser_sql = new StringBuilder("update ").append(setDatabase(user.getCurrentProjectId())).append(".user_table ")
						.append("set username=?,realname=?,password=?,email=?,current_project_id=? where id=?").toString();
				PreparedStatement ps = conn.prepareStatement(updateUser_sql);
				try {
					ps.setString(1, user.getUsername());
					ps.setString(2, user.getRealname());
					ps.setString(3, user.getPassword());
					ps.setString(4, user.getEmail());
					ps.setInt(5, user.getCurrentProjectId());
					ps.setInt(6, user.getId());
					ps.executeUpdate();
				} finally {
					// The inner statement is closed here because the outer finally passes only
					// pstmt to closeSession.
					ps.close();
				}
			}
			// An exception before this commit skips it and is rethrown after logging and printing
			// the stack trace.
			conn.commit();
			
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 重新刷新user表的数据到流程引擎
	 * @param session
	 * @throws SQLException
	 */
	private void refreshUser(Session session) throws SQLException {
		// Replaces the engine's whole user list. It loads every UserTable through HQL, copies id,
		// username and access level into Engine.UserEntry objects, and clears the engine's
		// definitions before importing the new set, so users no longer in the table drop out.
		Query query = null;
		String hql = null;
		hql = "from UserTable u";
		query = session.createQuery(hql);
		List list = query.list();//list中得到的数据是表中所有的user
		Set<Engine.UserEntry> userset = new HashSet<Engine.UserEntry>();
		for(Iterator i = list.iterator(); i.hasNext();){
			UserTable usertable = (UserTable)i.next();
			Engine.UserEntry user = new Engine.UserEntry();
			user.userid = usertable.getId();
			user.name   = usertable.getUsername();
			user.roleid = (int) usertable.getAccessLevel().shortValue(); //roleid放的是accessLevel，所以user中的roleid即是accessLevel
			userset.add(user);
		}
		Engine engine = Engine.getInstance();
		engine.clearUserDefinitions();
		engine.ImportUserDefinitions(userset);
	}

	/**
	 * Deletes each user twice over within one session: deluser schedules a Hibernate delete of the
	 * entity, and a JDBC delete of the row is queued in a batch. The first id that deluser refuses
	 * ends the loop and returns its message before executeBatch and commit, so none of the queued
	 * JDBC deletes run. A return of null means every id was accepted; an empty array still runs an
	 * empty batch and commits.
	 */
	@Override
	public String removeUser(Integer[] ids, String lang) throws Exception {		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt=null ;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "delete from testcenter.user_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			String returnInfo = "";
			for(int i = 0;i < ids.length;i++){
				returnInfo = deluser(ids[i], session, lang);
				if(returnInfo != null){
					return returnInfo;
				}else{
					// Only ids that deluser accepted are queued, in array order.
					pstmt.setInt(1, ids[i]);
					pstmt.addBatch();
				}
			}	
			
			pstmt.executeBatch();	
			conn.commit();	
			return null;
		}
		 finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 删除用户
	 * @param uid ： id
	 */
	public String deluser(int uid, Session session, String lang) throws Exception{
		// session.load may hand back a proxy, so the row is first read when getUsername is called
		// below. The username "admin" yields a localized refusal; any other user is scheduled for
		// deletion and null is returned. That deletion reaches the database only when the session
		// is flushed.
		UserTable user = (UserTable)session.load(UserTable.class, uid);
		if(user.getUsername().equals("admin")){ //不能删除admin用户
			return TCLang.getString("userAccountDao.cannotDelete", lang); 
		}
		session.delete(user);
		return null;
	}

	@Override
	public void resetUserPassword(int uid) throws SQLException {
		// Sets the password to the default 111111 in the encrypt(password, id) form, so the stored
		// value matches what addUser stores for a user created with that password.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		try{
			session = this.openSession();
			conn = session.connection();			
			StringBuffer sql = new StringBuffer();
			sql.append("update ").append("testcenter").append(".user_table set password = ? where id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, StringUtil.encrypt("111111", uid));
			pstmt.setInt(2, uid);
			pstmt.executeUpdate();
			
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		
	}

	/**
	 * 判断用户是否可以被删除（是否已登录到其他项目）
	 * @param ids ： 用户id
	 * @param lang ： 语言
	 */
	@Override
	public String isUsersExit(Integer[] ids,String lang) throws Exception {
		// Returns an empty string when none of the ids appear in Login_History. Otherwise it
		// returns a localized message that names the user_table users whose ids were found there.
		String returnMsg ="";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		ResultSet rset  = null;

		try{
			session = this.openSession();
			conn = session.connection();
			
			List<String> list = null;
			//先查出所有登录到其他项目的用户
			String sql = "select username from testcenter.Login_History l where ";
			// History usernames are matched as the user id followed by an underscore. The '!'
			// escape makes '_' literal, so id 12 builds '12!_%', which matches '12_x' but not
			// '123_x'; an unescaped '_' would match any single character.
			for(int i = 0; i < ids.length; i++){
				if(i == 0){
					sql += " username like '" + ids[i] + "!_%' escape '!'";
				}else{
					sql += " or username like '" + ids[i] + "!_%' escape '!'";
				}
			}
			sql += " group by username"; //去掉重复的
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list == null)
				{
					list = new ArrayList<String>();
				}
				list.add(rset.getString(1));
			}
			
			//根据查出的username得到uid
			if(list != null && list.size() > 0){
				String sql1 = "select username from testcenter.user_table u where ";
				String userId = null;
				for(int i = 0; i < list.size(); i++){
					// Keeps the part before the first underscore, so a history name such as '12_x'
					// becomes id 12 for the lookup in user_table.
					userId = list.get(i).toString().split("_")[0];
					if(i == 0){
						sql1+=" u.id="+userId;
					}else{
						sql1+=" or u.id="+userId;
					}
				}
				
				List<String> userList = new ArrayList<String>();
				String userMsg = "";
				// The first result set and statement are closed before the variables are reused,
				// because only the last ones reach closeSession.
				rset.close();
				pstmt.close();
				pstmt = conn.prepareStatement(sql1);
				rset = pstmt.executeQuery();
				while(rset.next()){
					userList.add(rset.getString(1));
					if(!userMsg.equals("")){
						userMsg = userMsg.concat("，");
					}
					userMsg = userMsg.concat(rset.getString(1));
				}
				
				// Rebuilds userMsg from userList, starting over at the first element. It replaces
				// the text built in the loop above with the same names joined by a full-width
				// comma.
				for(int i = 0; i < userList.size(); i++){
					if(i == 0){
						userMsg = userList.get(i);
					}else{
						userMsg += ("，" + userList.get(i));
					}
				}
				String msg=TCLang.getString("userAccountDao.cannotLogin", lang);
				// Inserts the bracketed names after the first five characters of the localized
				// message, so users alice and bob appear as '[alice，bob]' at that point. The
				// message must be at least five characters long, or substring throws.
				returnMsg = (msg.substring(0,5)) + "[" + userMsg + "]" + msg.substring(5);
			}
		}
		finally{
			closeSession(rset, pstmt, conn, session);
		}
		return returnMsg;
	}

	/**
	 * 载入可供项目添加用户使用的用户（不包括admin）
	 * 
	 * @return JSONArray
	 */
	@Override
	public JSONArray loadProjUsersAvaliable(Integer manager) throws SQLException {
		// Stays null until the first row arrives, so a table with no users below access level 7
		// yields null instead of an empty array. Disabled users are included, because only
		// access_level is filtered.
		JSONArray list = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		try{
			pstmt = conn.prepareStatement("SELECT id ,username FROM testcenter.user_table where access_level != 7");
			rs = pstmt.executeQuery();
			JSONObject json = null;
			while(rs.next()){
				if(list == null){
					list = new JSONArray();
				}				
				json = new JSONObject();
				json.put("userid", rs.getInt(1));
				json.put("username", rs.getString(2));
				list.add(json);
			}
		}finally{
			closeSession(rs, pstmt, conn, session);
		}
		
		return list;
	}

	/**
	 * 使用条件查询查询获取所有授权用户总数
	 * 
	 * @return Integer
	 */
	@Override
	public Integer getAlluserCountByCondition(String condition,
			List<String> userList) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer result = null;
		Integer resultCount=0;
		try
		{
			session = this.openSession();
			conn = session.connection();
			
			// condition is inserted into the SQL as text and must hold exactly one '?' for each
			// entry of userList, filled in list order. For example, 'username = ? or username = ?'
			// with two names binds parameters 1 and 2.
			String sql = "select count(*) from testcenter.User_Table where enabled = 1 and access_level !=7 and ("+condition+")";
			
			pstmt = conn.prepareStatement(sql);
			int i = 1;
			for (String username:userList) {
				pstmt.setString(i++, username);
			}
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultCount=rset.getInt(1);
			}
			result = Integer.valueOf(resultCount);
			return result;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 使用条件查询获取所有授权用户
	 * 
	 * @return List<UserTable>
	 */
	@Override
	public List<UserTable> getAlluserByCondition(int pageIndex, int pageCount,
			String condition, List<String> userList) throws Exception {
		List<UserTable> list = new ArrayList<UserTable>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer().append("select * from (select id,username,realname,password,email,date_created,access_level,current_project_id,last_visit,enabled,rownumber()over() as rownumber_ from ").append("testcenter").append(".user_table  ")
				.append("where enabled = 1 and access_Level != 7 and (").append(condition).append(")) as temp_ where rownumber_ between ? and ?");
		try
		{
			session = openSession();
			conn = session.connection();
			UserTable user = null;	
			
			pstmt = conn.prepareStatement(sql.toString());
			// Parameter numbers continue after the placeholders in condition. With two names, the
			// names take 1 and 2, and the row range takes 3 and 4.
			int i = 1;
			for (String username:userList) {
				pstmt.setString(i++, username);
			}
			// Uses the same 1-based page-to-range conversion as getAlluser: page 2 with 20 rows
			// per page gives rows 21 to 40.
			int firstResult = (pageIndex - 1) * pageCount + 1;
			pstmt.setInt(i++, firstResult);
			pstmt.setInt(i, firstResult + pageCount - 1);
			rset = pstmt.executeQuery();
			while(rset.next()){
				user = new UserTable();
				user.setId(rset.getInt(1));
				user.setUsername(rset.getString("username"));
				user.setRealname(rset.getString("realname"));
				user.setPassword(rset.getString("password"));
				user.setEmail(rset.getString("email"));
				user.setDateCreated(rset.getDate("date_created"));
				user.setLastVisit(rset.getTimestamp("last_visit"));
				user.setAccessLevel(rset.getShort("access_level"));
				user.setCurrentProjectId(rset.getInt("current_project_id"));
				user.setEnabled(rset.getShort("enabled"));

				list.add(user);
			}
			
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public void updateAllUsers(List<UserTable> userList) throws SQLException {
		
	}

	@Override
	public Map<Integer, UserTable> getAlluser() {
		return null;
	}

	@Override
	public List<UserTable> getAlluserByQueryName(String condition,
			List<String> nameList, Integer manager) throws Exception {
		return null;
	}

	@Override
	public String getUserNameByID(String userid) throws SQLException {
		return null;
	}

	/**
	 * 用jdbc方法 添加用户
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param roleId
	 *            角色
	 * @param companyId
	 *            公司
	 * @return
	 */

	@Override
	public int addUser(SysUserDto sysUser, String roleId, String companyId) {
		// Hands the whole insert to the singleton from SingleAddUserDaoImpl.getinstance(), passing
		// the three arguments through; nothing else in this class runs for this overload.
		return com.lormeria.cbod.flex.dao.mysql.impl.SingleAddUserDaoImpl.getinstance().addUserBefore(sysUser, roleId,
				companyId);
	}

	/**
	 * 删除初始化添加的临时用户
	 * 
	 * @return boolean
	 */
	@Override
	public boolean deleteTCUser(Integer id) {
		// Deletes from an unqualified user_table, so the table is resolved in the connection's
		// default schema, not the testcenter schema the other user_table queries name.
		Session session = HibernateSessionFactory.getSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "DELETE from user_table where id=?";
		// Returns true whenever no exception is thrown, including when no row had this id. Any
		// failure is logged and reported as false.
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * jdbc方法更新 user表中的用户
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param conn
	 *            连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean updateFlowProductUser(SysUserDto sysUser, Connection conn,
			boolean bool, String str) {
        
		// bool selects the phase on the caller's connection. True only finishes an earlier
		// transaction: it commits on "success", rolls back on "failed", and returns false without
		// touching the connection for any other text. False runs the update below without
		// committing.
		if (bool) {
			try {
				if (str.equals("success")) {
					conn.commit();
					return true;
				} else if (str.equals("failed")) {
					conn.rollback();
					return false;
				}
				return false;
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			}
		} else {
			// Finds the row by login id and writes the DTO's username into nickName. The password
			// is written as the DTO holds it.
			String sql = "UPDATE flowproduct.user SET password=?,nickName=?,email=? WHERE userName=?;";
			PreparedStatement ps = null;
			int num = -1;
			try {
				ps = conn.prepareStatement(sql);
				ps.setString(1, sysUser.getPassword());
				ps.setString(2, sysUser.getUsername());
				ps.setString(3, sysUser.getUserEmail());
				ps.setString(4, sysUser.getLoginId());
				num = ps.executeUpdate();
				// Zero updated rows means no user has that login id; this is reported as false
				// without a rollback. A SQL error rolls back the whole connection, including any
				// uncommitted work done earlier on it.
				if (num <= 0) {
					return false;
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				try {
					conn.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
					e1.printStackTrace();
				}
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
    
	/**
	 * 用jdbc方法 更新sys_user
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param roleId
	 *            角色
	 * @param companyId
	 *            公司
	 * @return
	 */
	@Override
	public boolean updateUser(SysUserDto sysUser, String roleId, String companyId) {
		// Session实例
		Session session = null;
		// Updates a sys_user row and keeps its related rows in step within one transaction: the
		// PERSON resource name, the department link, today's price row and, for users whose access
		// level is not 7, the company link. It returns true only after commit; any exception rolls
		// back through connRollBack and yields false.
		Connection conn = null;
		PreparedStatement prest = null;
		PreparedStatement prest2 = null;
		PreparedStatement prest3 = null;
		PreparedStatement prest4 = null;

		PreparedStatement prest5 = null;
		PreparedStatement prest6 = null;
		PreparedStatement prest7 = null;

		ResultSet rs = null;

		// Four UPDATE forms come from two choices. An empty password leaves the password column
		// out, and access level 7 swaps the two phone columns for max_user_count, use_begin,
		// use_end and maxProjectcountNum. getPassword() must not be null, since equals is called
		// on it.
		String sql = "";
		// 密码不为空时同时更新密码
		if (!sysUser.getPassword().equals("")
				&& sysUser.getPassword().length() != 0) {
			sql = "update sys_user set login_id=?,password=?,user_name=?,user_email=?,access_level=?,is_enabled=?,mobile_phone=?,tel_phone=? where id=?";
		} else {// 密码为空
			sql = "update sys_user set login_id=?,user_name=?,user_email=?,access_level=?,is_enabled=?,mobile_phone=?,tel_phone=? where id=?";
		}
		// 是卖方用户

		if (sysUser.getAccessLevel().shortValue() == 7) {
			// 密码不为空时同时更新密码
			if (!sysUser.getPassword().equals("")
					&& sysUser.getPassword().length() != 0) {
				sql = "update sys_user set login_id=?,password=?,user_name=?,user_email=?,access_level=?,is_enabled=?,max_user_count=?,use_begin=?,use_end=?,maxProjectcountNum=? where id=?";
			} else {// 密码为空
				sql = "update sys_user set login_id=?,user_name=?,user_email=?,access_level=?,is_enabled=?,max_user_count=?,use_begin=?,use_end=?,maxProjectcountNum=? where id=?";
			}
		}
		// 更新公司
		String sql2 = "update sys_user_company set company_id=? where user_id=?";
		// 保存公司

		String sql4 = "insert into sys_user_company(id,user_id,company_id)values(?,?,?)";

		// 更新pm_resource中对应的记录
		String updateResouceSql = "update pm_resource set name=? where resource_type='PERSON' and user_id=?";
		// 查询计价资源中有无该资源
		String selectResoucePriceSql = "select id from pm_res_quantity_price where resource_id = ? and effective_date = ?";
		// 插入pm_res_quantity_price表
		String updateResoucePriceSql = "insert into pm_res_quantity_price(id,resource_id,effective_date,price_unit) VALUES(?,?,?,?)";
		//更新部门和资源的关系
		String updateDepart="update pm_depart_ref_resouce set depart_id=? where resource_id=?";
		//插入部门和资源的关系
		String insertDepart="insert into  pm_depart_ref_resouce set id=?,resource_id=?,depart_id=?";
		//查询部门和资源的关系
		String selectDepart="select * from pm_depart_ref_resouce where resource_id=?";
		try {
			// 得到Session实例
			session = openSession();
			// 通过Session得到连接
			conn = session.connection();
			// With auto-commit off, every statement below belongs to one transaction that ends in
			// the commit or in connRollBack.
			conn.setAutoCommit(false);
			// 保存用户
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// 更新用户所对应的公司
			prest2 = conn.prepareStatement(sql2);
			// 更新资源
			prest3 = conn.prepareStatement(updateResouceSql);
			// The resource name is the login id followed by the username in 【】 brackets, the same
			// form insertPMResource writes. This update runs before the sys_user update but inside
			// the same transaction.
			prest3.setString(1, sysUser.getLoginId() + "【"
					+ sysUser.getUsername() + "】");
			prest3.setString(2, sysUser.getId());
			prest3.executeUpdate();
			// 保存公司
			prest4 = conn.prepareStatement(sql4);
			// i holds the last placeholder position filled and must follow the chosen SQL exactly.
			short i = 0;
			prest.setString(++i, sysUser.getLoginId());
			// 密码不为空
			if (!sysUser.getPassword().equals("")
					&& sysUser.getPassword().length() != 0) {
				prest.setString(++i, sysUser.getPassword());
			}
			prest.setString(++i, sysUser.getUsername());
			prest.setString(++i, sysUser.getUserEmail());
			prest.setInt(++i, sysUser.getAccessLevel().shortValue());
			prest.setString(++i, sysUser.getEnabled());
			prest.setString(++i, sysUser.getMobilePhone());
			prest.setString(++i, sysUser.getTelphone());
			// 不是卖方用户
			if (sysUser.getAccessLevel().intValue() != 7) {
				prest.setString(++i, sysUser.getId());
			} else { // 卖方用户
				// Trace for level 7 with a password. The shared fields take 1 to 6 and the phone
				// setters fill 7 and 8. i then drops back to 6, so max_user_count and use_begin
				// overwrite 7 and 8, use_end and maxProjectcountNum take 9 and 10, and the id
				// lands at 11, matching the 11 placeholders. Without a password every position is
				// one lower, ending at 10.
				i -= 2;// 卖方用户的语句中没有电话字段
				prest.setInt(++i, sysUser.getMaxUserCount());
				prest.setString(++i, sysUser.getUseBeginDate());
				prest.setString(++i, sysUser.getUseEndDate());
				prest.setInt(++i, sysUser.getMaxProjectcountNum());
				prest.setString(++i, sysUser.getId());
			}
			prest.executeUpdate();
			//如果用户的部门不为空
			if (sysUser.getDepartId().length()>0) {
				// Reached only for a non-empty department id; getDepartId() must not be null,
				// since length() is called on it. An existing link for the resource is updated,
				// and otherwise a new link is inserted with a fresh UUID.
				prest5=conn.prepareStatement(selectDepart);
				prest5.setString(1, sysUser.getResourceId());
				rs=prest5.executeQuery();
				//更新部门
				if (rs.next()) {
					prest6=conn.prepareStatement(updateDepart);
					prest6.setString(1, sysUser.getDepartId());
					prest6.setString(2, sysUser.getResourceId());
					prest6.executeUpdate();
				}else {//否则插入新的记录
					prest6=conn.prepareStatement(insertDepart);
					prest6.setString(1, UUUid.getUUID());
					prest6.setString(2, sysUser.getResourceId());
					prest6.setString(3, sysUser.getDepartId());
					prest6.executeUpdate();
				}
				
			}
			// 获得系统当前日期
			String dateNow = StringUtil.getNowShort();
			// 标志位
			boolean flag = false;
			// Looks for a price row dated today by comparing effective_date with
			// StringUtil.getNowShort(). Finding one switches updateResoucePriceSql to an UPDATE
			// whose parameter order differs from the INSERT, which is why the binding below
			// branches on flag.
			prest7 = conn.prepareStatement(selectResoucePriceSql);
			prest7.setString(1, sysUser.getResourceId());
			prest7.setString(2, dateNow);
			rs = prest7.executeQuery();
			while (rs.next()) {
				flag = true;
				updateResoucePriceSql = "update pm_res_quantity_price set price_unit=? where resource_id=? and effective_date = ?";
			}
			prest7 = conn.prepareStatement(updateResoucePriceSql);
			// 查询不到记录
			if (!flag) {
				prest7.setString(1, UUUid.getUUID());
				prest7.setString(2, sysUser.getResourceId());
				prest7.setString(3, dateNow);
				prest7.setString(4, sysUser.getPrice());
				prest7.executeUpdate();
			} else {
				// An empty price becomes '0.00' only on this update path. The insert path above
				// stores the DTO's price text unchanged.
				if ("".equals(sysUser.getPrice())) {
					prest7.setString(1, "0.00");// price_unit
				} else {
					prest7.setString(1, sysUser.getPrice());// price_unit
				}
				prest7.setString(2, sysUser.getResourceId());
				prest7.setString(3, dateNow);

				prest7.executeUpdate();
			}
			// 不是卖方用户

			if (sysUser.getAccessLevel().intValue() != 7) {
				// For users below level 7, the company link is updated first and inserted only
				// when the update touches no row, so one call adds at most one new link.
				prest2.setString(1, companyId);
				prest2.setString(2, sysUser.getId());

				// 更新不到记录时插入公司记录

				if (prest2.executeUpdate() == 0) {
					prest4.setString(1, UUUid.getUUID());
					prest4.setString(2, sysUser.getId());
					prest4.setString(3, companyId);
					prest4.executeUpdate();
				}
			}
			conn.commit();

			return true;
		} catch (Exception e) {
			// Any exception, SQL or not, is logged, rolled back and turned into a return of false,
			// so callers receive no exception.
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			// 关闭JDBC连接及Session实例
			closeSession(rs, prest, conn, session);
			// closeSession receives rs, prest, the connection and the session; the other six
			// statements are closed separately here.
			try {
				if (prest2 != null) {
					prest2.close();
				}
				if (prest3 != null) {
					prest3.close();
				}
				if (prest4 != null) {
					prest4.close();
				}
				if (prest5 != null) {
					prest5.close();
				}
				if (prest6 != null) {
					prest6.close();
				}
				if (prest7 != null) {
					prest7.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * jdbc方法 删除用户
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean deleteFlowProductUser(Integer[] id, Connection conn,
			boolean bool, String str) {
		// Uses bool in the same two phases as updateFlowProductUser. False queues one delete per
		// id, runs the batch without committing and returns true. True commits on "success" or
		// rolls back on "failed", and any other text returns false.
		if (!bool) {
			String sql = "DELETE FROM flowproduct.user WHERE id=?;";
			PreparedStatement ps = null;
			int num = -1;
			try {
				ps = conn.prepareStatement(sql);
				for (int i = 0; i < id.length; i++) {
					ps.setString(1, id[i].toString());
					ps.addBatch();
				}
				ps.executeBatch();
			} catch (SQLException e) {
				log.error(e.getMessage());
				try {
					conn.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
					e1.printStackTrace();
				}
				e.printStackTrace();
				return false;
			}
		} else {
			if (str.equals("success")) {
				try {
					conn.commit();
					return true;
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}
			} else if (str.equals("failed")) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
				return false;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * jdbc方法 删除用户
	 * 
	 * @param id
	 *            用户id数组
	 * @return true成功 false失败
	 */

	@Override
	public boolean deleteUser(Integer[] id) {
		// Session实例
		Session session = null;
		// Deletes users together with their role rows and resources in one transaction. If any of
		// them has a sys_user_role row joined to a pm_eps project, it returns false before
		// deleting anything.
		Connection conn = null;
		PreparedStatement prest = null;
		PreparedStatement prest1 = null;
		PreparedStatement prest2 = null;
		ResultSet rs = null;
		// 查询项目中是否存在该用户
		String sqlUserInProject = "select sur.id from sys_user_role sur INNER JOIN pm_eps pe on pe.id = sur.project_id where ";
		// 用户
		String sql = "delete from sys_user where id=?";
		// 用户权限(项目和用户关联表)
		String sql1 = "delete from sys_user_role where user_id=?";
		// 资源
		String sql2 = "delete from pm_resource where user_id = ?";

		try {
			// 实例化Session对象
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String userIds = "";
			// Builds the OR list of user ids: ids 3 and 5 give ' sur.user_id = 3 or  sur.user_id =
			// 5'.
			for (int i = 0; i < id.length; i++) {
				if (!userIds.equals("")) {
					userIds = userIds + " or ";
				}
				userIds = userIds + " sur.user_id = " + id[i].toString();
			}
			sqlUserInProject = sqlUserInProject + userIds;
			prest = conn.prepareStatement(sqlUserInProject);
			rs = prest.executeQuery();
			if (rs.next()) {
				return false;
			}
			prest = conn.prepareStatement(sql);
			prest1 = conn.prepareStatement(sql1);
			prest2 = conn.prepareStatement(sql2);
			// Each id is queued in all three batches. The batches run in the order sys_user,
			// sys_user_role, pm_resource before a single commit, and a SQLException in any of them
			// rolls all three back.
			for (int i = 0; i < id.length; i++) {
				prest.setString(1, id[i].toString());
				prest1.setString(1, id[i].toString());
				prest2.setString(1, id[i].toString());
				prest.addBatch();
				prest1.addBatch();
				prest2.addBatch();
			}
			prest.executeBatch();
			prest1.executeBatch();
			prest2.executeBatch();
			conn.commit();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			// 关闭Session实例
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
			closeSession(null, prest, conn, session);
			closeSession(null, prest1, null, null);
			closeSession(null, prest2, null, null);
		}
	}

	/**
	 * 插入新的用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void insertNewPMUser(List<UserTable> userList, Connection conn) {
		// Batch-inserts UserTable entries into sys_user, using the login count as the sys_user id
		// and the username for both login_id and user_name. Entries whose login count is 1 are
		// skipped; getLoginCount() must not be null, since it is unboxed for that test. Nothing is
		// committed here, and a SQLException is only logged.
		String sql = "insert into sys_user set id=?,login_id=?,password=?,user_name=?,is_enabled='1'";
		ResultSet rs = null;
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			for (int i = 0; i < userList.size(); i++) {
				UserTable user = userList.get(i);
				if (user.getLoginCount() != 1) {
					prest.setString(1, user.getLoginCount().toString());// id
					prest.setString(2, user.getUsername());
					prest.setString(3, user.getPassword());
					prest.setString(4, user.getUsername());
					prest.addBatch();
				}
			}

			prest.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 更新老用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void updateExistPMUser(List<UserTable> userList, Connection conn) {
		// Copies username and password from UserTable entries into sys_user rows whose id equals
		// the UserTable id; the username fills both login_id and user_name. Entries with id 0 are
		// skipped. Nothing is committed here.
		String sql = "update sys_user set login_id=?,password=?,user_name=? where id=?";
		ResultSet rs = null;
		int count = 0;
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			for (int i = 0; i < userList.size(); i++) {
				UserTable user = userList.get(i);
				if (user.getId() != 0) {// id不为0
					prest.setString(1, user.getUsername());
					prest.setString(2, user.getPassword());
					prest.setString(3, user.getUsername());
					prest.setString(4, user.getId().toString());
					prest.addBatch();
					count++;
					// Runs the batch after every 30 queued rows and once more after the loop, so
					// 65 eligible users run as batches of 30, 30 and 5.
					if (count % 30 == 0) {// 每更新30条执行一次
						prest.executeBatch();
					}
				}
			}
			prest.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 导入用户信息
	 * 
	 * @param userList
	 *            用户列表
	 * @return
	 */
	@Override
	public void importUsers(List<SysUserDto> userList) {
		// 声明PreparedStatement
		PreparedStatement pstmt = null;
		// 声明ResultSet
		ResultSet rs = null;
		// 数据库连接session
		Session session = null;
		// Connection
		Connection conn = null;
		try {
			// Runs the three inserts on one connection in a fixed order. insertPMUser writes the
			// new sys_user ids back into the DTOs, and insertPMResource and insertPMCompany read
			// those ids as user_id, so neither can run first.
			session = openSession();
			// 通过hibernate打开一个Connection
			conn = session.connection();
			conn.setAutoCommit(false);
			// 新增用户
			insertPMUser(userList, conn);
			// 新增资源
			insertPMResource(userList, conn);
			// 同步用户公司表
			insertPMCompany(userList, conn);
			conn.commit();

		} catch (Exception e) {
			// insertPMUser and insertPMResource roll back and rethrow as RuntimeException
			// themselves; this handler rolls back again and wraps once more, so callers receive an
			// unchecked exception.
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}

	}

	/*
	 * 寻找当前的人员数和已购买的人员数
	 */
	public boolean canAddUser(int manager) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// 从sys_user表得到当前用户数
		String sql = "select count(*) from sys_user where tenant_id=?";
		// 从sys_user表得到已经购买的用户数
		String sql2 = "select max_user_count from sys_user where access_level=7 and  tenant_id=? ";
		// Compares the tenant's sys_user row count, minus one, with the max_user_count on the
		// tenant's access-level-7 row. Five rows and a maximum of 5 give 4 < 5, so true; six rows
		// give 5 < 5, so false. No level-7 row, or any SQLException, gives false.
		int count = 0;

		try {
			// 通过hibernate打开一个Connection
			conn = session.connection();
			// 查询存在人数
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, manager + "");
			ResultSet rs = prest.executeQuery();
			if (rs.next()) {

				count = rs.getInt(1) - 1;
			}
			// 查询购买人数
			prest = conn.prepareStatement(sql2, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);    
			prest.setString(1, manager + "");
			ResultSet rs2 = prest.executeQuery();
			if (rs2.next() && count < rs2.getInt(1)) {  //当用户数小于最大使用数量时，返回可以增加；
				return true;
			}
			prest.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 得到所有用户Count
	 * 
	 * @param type
	 *            查询类型 1=查询出所有用户，0=查询出所有卖方用户
	 * @param manager
	 *            管理员
	 * @return int 相应的数量
	 */
	public int getAlluserCount(int type, int manager) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// 获得所有用户数量
		String sql = "select count(*) from sys_user where 1=1";
		// Type 1 counts the tenant's users below access level 7 and binds manager as the tenant
		// id. Any other type counts level-7 rows across all tenants and binds nothing, which is
		// why the setString below is guarded by the same test.
		if (type == 1) {
			sql = sql + "  and tenant_id=?  and access_level<>7";
		} else {
			// 获得卖方用户
			sql = sql + " and access_level=7";
		}
		try {
			// 通过hibernate打开一个Connection
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			if (type == 1) {
				prest.setString(1, manager + "");
			}
			ResultSet rs = prest.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		// 0 is also returned after a SQL error, so it does not prove the tenant has no users.
		return 0;

	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @return
	 */
	@Override
	public void resetPassword(Integer id, Connection conn) throws Exception {

		// 对应sys_user数据表的中的id
		String sql = "update sys_user set password=? where id=?";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String userName = null;
		// Reads the login id first, because the sys_user password is the MD5 of the password text
		// followed by the login id, the form insertPMUser stores; the default 111111 is hashed
		// with it. Works on the caller's connection and neither commits nor closes anything.
		String sql1 = "select login_id from sys_user where id="+id;
		// 获取用户登录名（用户名）
		pstmt = conn.prepareStatement(sql1);
		rset = pstmt.executeQuery();
		if (rset.next()) {
			userName = rset.getString(1);
		}
		PreparedStatement prest = conn.prepareStatement(sql,
				ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, StringUtil.MD5("111111".concat(userName)));
		prest.setString(2, id.toString());
		prest.executeUpdate();
	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 * @return
	 */
	@Override
	public boolean resetPasswordForFlowProduct(Integer id, Connection conn,
			boolean bool, String str) {
		// Two phases as in the other flag methods. False reads the userName for the id, stores the
		// MD5 of 111111 followed by that name, and returns false when no row changed, without
		// committing. True commits on "success" or rolls back on "failed", and any other text
		// returns false.
		if (!bool) {
			int num = -1;
			// 对应user数据表的中的id
			String sql = "UPDATE flowproduct.user SET password=? where id=?;";
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			ResultSet rset = null;
			String sql1 = "select userName from flowproduct.user where id="+id;
			try {
				// 使用 JDBC 进行数据操作
				ps = conn.prepareStatement(sql1);
				rset = ps.executeQuery();
				String userName = null;
				if (rset.next()) {
					userName = rset.getString("userName");
				}
				ps1 = conn.prepareStatement(sql);
				ps1.setString(1, StringUtil.MD5("111111".concat(userName)));
				ps1.setString(2, id.toString());
				num = ps1.executeUpdate();
				if (num <= 0) {
					return false;
				}
				rset.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			}
		} else {
			if (str.equals("success")) {
				try {
					conn.commit();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}
				return true;
			} else if (str.equals("failed")) {
				try {
					conn.rollback();
					return false;
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据用户Id 查询用户信息
	 * 
	 * @param id
	 *            用户Id
	 * @return
	 */
	@Override
	public SysUserDto getUserDtoById(int id) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		SysUserDto dto = null;
		// 使用 JDBC 查询数据
		String sql = "SELECT pres.id as resouceId,pres.`code`,prd.id as departId,prd.departName,pdrr.id as resourceDepartId, pq.id priceId,pq.effective_date,pq.price_unit"
					+" from sys_user su INNER JOIN pm_resource pres on pres.user_id=su.id "
					+"LEFT JOIN pm_depart_ref_resouce pdrr on pdrr.resource_id=pres.id "
					+"LEFT JOIN pm_resource_department prd on prd.id=pdrr.depart_id  "
					+"LEFT JOIN pm_res_quantity_price pq on pq.resource_id=pres.id "
					+"where su.id=? ORDER BY pq.effective_date DESC";
		
		try {
			// 通过hibernate打开一个Connection
			conn = session.connection();

			// The inner join to pm_resource means a user without a resource yields null; the left
			// joins leave department and price fields null when those rows are missing. Rows are
			// sorted by effective_date descending and only the first is read, so the DTO carries
			// the newest price.
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			rset = stmt.executeQuery();
			if (rset.next()) {
				dto = new SysUserDto();
				dto.setResourceId(rset.getString("resouceId"));
				dto.setResourceCode(rset.getString("code"));
				dto.setDepartId(rset.getString("departId"));
				dto.setDepartName(rset.getString("departName"));
				dto.setPriceId(rset.getString("priceId"));
				dto.setPrice(rset.getString("price_unit"));
				dto.setPriceDate(rset.getString("effective_date"));
				dto.setResourceDepartId(rset.getString("resourceDepartId"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return dto;
	}

	/**
	 * 更新用户信息到用户中心
	 * 
	 * @param sysUser
	 *            用户信息
	 */
	public boolean updateUserInPersonspace(SysUserDto sysUser) {
		Connection conn = null;
		Session session = null;
		// Writes password, user_name and user_email exactly as the DTO holds them, with no MD5
		// step here, and commits. Returns true on success and false after a logged SQLException.
		String sql = "update sys_user set password=?,user_name=?,user_email=?  where id=?";
		PreparedStatement prest = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, sysUser.getPassword());
			prest.setString(2, sysUser.getUsername());
			prest.setString(3, sysUser.getUserEmail());
			prest.setString(4, sysUser.getId());
			prest.executeUpdate();
			conn.commit();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, prest, conn, session);
		}
		return false;
	}

	/**
	 * 用户中心查询用户信息
	 * 
	 * @param summary
	 */
	public SysUserDto queryUserInPersonspace(UserSummary summary) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// Returns null when no row has the id. A new DTO is created for each row, so the last row
		// read wins.
		String sql = "select user_name,user_email from sys_user  where id=?";
		SysUserDto user = null;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, summary.getUserID().toString());
			ResultSet rs = prest.executeQuery();
			while (rs.next()) {
				user = new SysUserDto();
				user.setUsername(rs.getString(1));
				user.setUserEmail(rs.getString(2));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return user;
	}

	/**
	 * 资源是否重复
	 * 
	 * @param resoueceCode
	 *            resoueceCode
	 * @return boolean
	 */
	public boolean isResoueceCodeExist(String resoueceCode) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// Returns false when any pm_resource row already has the code and true when none does;
		// true is also returned after a query error. Codes of all tenants are read and compared in
		// Java with equals, so the match is exact and case-sensitive.
		String sql = "select code from PM_RESOURCE ";
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql);
			ResultSet rs = prest.executeQuery();
			while (rs.next()) {
				if (resoueceCode.equals(rs.getString(1))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return true;
	}

	/**
	 * 判断用户中真实名字中是否有重复的
	 * 
	 * @param realName
	 *            用户真实名字
	 * @param userId
	 *            用户id
	 * @param manager
	 *            manager
	 * @return boolean
	 * @throws SQLException
	 */

	@Override
	public boolean isRealNameExist(String realName, int userId, Integer manager)
			throws SQLException {
		// Session实例
		Session session = null;
		// 连接引用
		Connection conn = null;
		// PreparedStatement对象
		PreparedStatement ps = null;
		// ResultSet对象
		ResultSet rs = null;
		try {
			// 获取Session实例
			session = openSession();
			conn = session.connection();
			// 创建SQL语句
			String sql = "select user.id from sys_user user where user.user_name=? and user.id<>?";
			// 创建PreparedStatement语句
			ps = conn.prepareStatement(sql);
			ps.setString(1, realName);
			ps.setString(2, userId + "");
			// 使用executeQuery()语句取得结果
			rs = ps.executeQuery();
			if (rs.next()) { // 如果数据表中有查询得到的这条记录，说明名字已经存在
				return true; // 名字存在
			} else { // 如果得到的结果集中没有记录，说明名字是新的
				return false; // 名字不存在
			}
		} finally {
			// 关闭JDBC连接及Session实例
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 用户中心查询用户信息
	 * 
	 * @param summary
	 */
	public SysUserDto newQueryUserInPersonspace(UserSummary summary) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select user_name,user_email,login_id,mobile_phone,tel_phone,date_created from sys_user  where id=?";
		// The DTO is created before any query, so null is not returned; after an error it comes
		// back with whatever fields were already filled.
		SysUserDto user = new SysUserDto();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, summary.getUserID().toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				user.setUsername(rs.getString(1));
				user.setUserEmail(rs.getString(2));
				user.setLoginId(rs.getString(3));
				user.setMobilePhone(rs.getString(4));
				user.setTelphone(rs.getString(5));


				// Keeps only the first ten characters of the date_created text as useBeginDate;
				// date_created must not be null.
				user.setUseBeginDate(rs.getString(6).substring(0, 10));
			}
			// Each later query is keyed by a value an earlier one stored: the resource id for the
			// price and the department link, the department id for its name, the company id for
			// its name. When a lookup finds nothing, its key stays unset and the dependent query
			// is bound with it. Every loop keeps the last row it reads.
			String sql2="select code,id from pm_resource WHERE resource_type='PERSON' and user_id=?";
			ps=conn.prepareStatement(sql2);
			ps.setString(1, summary.getUserID().toString());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setResourceCode(rs.getString(1));
				user.setResourceId(rs.getString(2));
			}
			//查询计价资源
			String sql3="select price_unit from pm_res_quantity_price WHERE resource_id = ?";
			ps=conn.prepareStatement(sql3);
			ps.setString(1, user.getResourceId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setPrice(rs.getString(1));
			}
			//查询部门关系
			String sql4="select depart_id from pm_depart_ref_resouce WHERE resource_id = ?";
			ps=conn.prepareStatement(sql4);
			ps.setString(1, user.getResourceId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setDepartId(rs.getString(1));
			}
			//查询部门名
			String sql5="select departName from pm_resource_department WHERE id = ?";
			ps=conn.prepareStatement(sql5);
			ps.setString(1, user.getDepartId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setDepartName(rs.getString(1));
			}
			//查询公司id
			String sql6="SELECT company_id from sys_user_company WHERE user_id =?";
			ps=conn.prepareStatement(sql6);
			ps.setString(1, summary.getUserID().toString());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setCompanyId(rs.getString(1));
			}
			//查询公司名
			String sql7="SELECT name from pm_company WHERE id =?";
			ps=conn.prepareStatement(sql7);
			ps.setString(1, user.getCompanyId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setCompanyName(rs.getString(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return user;
	}
	
	/**
	 * 创建ManagerId
	 * 
	 * @return manager
	 */
	
	@Override
	public Integer createManagerId(){
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = null;
		// The next tenant id is the largest numeric tenant_id plus one, so a maximum of 41 gives
		// 42. An error leaves -1 and returns 0; this includes parseInt failing on the null that
		// max gives for an empty table.
		String sql = "select max(CAST(tenant_id as SIGNED)) manager from sys_user";
		Integer managerId=-1;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = prest.executeQuery();
			while(rs.next()){
				managerId=Integer.parseInt((rs.getString(1)));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			managerId=-1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return managerId+1;
	}
	
	/**
	 * 创建用户Id
	 * 
	 * @return 用户Id
	 */
	
	@Override
	public Integer createUserId(){
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = null;
		// Uses the same scheme for sys_user ids: a maximum id of 99 yields 100, and an empty table
		// or any error yields 0.
		String sql = "select max(CAST(id as SIGNED)) maxId from sys_user";
		Integer userId=-1;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = prest.executeQuery();
			while(rs.next()){
				userId=Integer.parseInt((rs.getString(1)));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			userId=-1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return userId+1;
	}
	
	/**
	 * 判断用户是否已登录
	 * @param ids 用户id列表
	 * @return String  若用户登陆，返回提示信息；若没用户登录，返回空
	 */
	@Override
	public String isUserlogined(Integer[] ids){
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = null;
		// Returns the fixed message as soon as one listed user has a currentproject_id other than
		// -1. It returns an empty string when all are -1, when no row matches, or after an error.
		String sql = "select currentproject_id from sys_user where "; 
		try{
			 if (ids != null && ids.length != 0) {
				for (int i = 0; i < ids.length; i++) {
					if (i == 0) {
						sql = sql + " id='" + ids[i] + "'";
					} else {
						sql = sql + " or id='" + ids[i] + "'";
					}
				}
				conn = session.connection();
				PreparedStatement prest = conn.prepareStatement(sql,
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = prest.executeQuery();
				while(rs.next()){	
					if(!"-1".equals(rs.getString(1))){//当登录Id不等于-1，表示用户处于登录状态，不能删除 
						return "该用户已经使用！";
					}
				}		
				return "";
			}
			 
		}catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} 
			session.close();
		}
		
		return "";
	}
	
	/*
	 * 查询出有权限的其他用户
	 */
	@Override
	public List<UserTable> queryProjectUser(){
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		UserTable ut = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try{
		// Lists each user id that has at least one sys_user_role row, with its sys_user name. The
		// LEFT JOIN leaves the name null for a role row with no matching user. An error is logged
		// and the rows read so far are returned.
		String sql = "select DISTINCT(sr.user_id),su.user_name from sys_user_role sr LEFT JOIN sys_user su on sr.user_id = su.id";
		session = openSession();
		conn = session.connection();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while(rs.next()){
			ut = new UserTable();
			ut.setId(rs.getInt("user_id"));
			ut.setUsername(rs.getString("user_name"));
			list.add(ut);
		}
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			// 关闭Session实例
			closeSession(rs, ps, conn, session);
		}
		return list;
	}
	
	/**
	 * 查询与该用户同租户的用户
	 * @param name
	 * @return
	 */
	@Override
	public List<SysUserDto> getAllTenantId(String name){
		 List<SysUserDto> list = new ArrayList<SysUserDto>();
		 Session session = HibernateSessionFactory.getSessionFactory()
					.openSession();
		 Connection conn = null;
		 PreparedStatement stmt = null;
		 PreparedStatement stmt1 = null;
		 ResultSet rset = null;
		 ResultSet rset1 = null;
			// Works in two steps. It finds the tenant of the given login id, keeping the last
			// match, and then lists every user of that tenant, the given user included.
			String sql1 = "select tenant_id from sys_user where login_id=?";
			String sql = "select login_id,user_name from sys_user where tenant_id=?";
			conn = session.connection();
		try {
			stmt1 = conn.prepareStatement(sql1);
			stmt1.setString(1, name);
			rset1 = stmt1.executeQuery();
			String tenantId = "";
			while (rset1.next()) {
				tenantId = rset1.getString("tenant_id");
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tenantId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				SysUserDto user = new SysUserDto();
				user.setLoginId(rset.getString("login_id"));
				user.setUsername(rset.getString("user_name"));
				list.add(user);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 查询已经存在的code
	 * @return list
	 */
	@Override
	public List checkResourceCode(){
		List list=new ArrayList();
		 Session session = HibernateSessionFactory.getSessionFactory()
					.openSession();
		 Connection conn = null;
		 PreparedStatement stmt = null;
		 // Reads codes only for tenant id "1", which is bound as a literal instead of taken from a
		 // parameter; the raw List holds Strings.
		 String sql = "select code from pm_resource where tenant_id=?";
		 conn = session.connection();
		 ResultSet rset = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,"1");
			rset = stmt.executeQuery();
			while (rset.next()) {
				list.add(rset.getString("code"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} 
		
		}
		return list;
	}
	
	/*
	 * 查询所有用户
	 */
	public List<SysUserDto> queryAllUser(){
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Reads every sys_user id and login id. The rollback in finally ends any transaction the
		// read opened before the connection is closed; nothing is written, so no change is
		// discarded.
		String sql = "select id,login_id from sys_user";
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				SysUserDto user = new SysUserDto();
				user.setId(rs.getString("id"));
				user.setLoginId(rs.getString("login_id"));
				list.add(user);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}
	/*
	 * 查询所有公司
	 */
	public List<PmCompanyDto> queryAllCompany(){
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Follows the same read-then-rollback pattern as queryAllUser, for pm_company ids and
		// names.
		String sql = "select id,name from pm_company";
		List<PmCompanyDto> list = new ArrayList<PmCompanyDto>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				PmCompanyDto company = new PmCompanyDto();
				company.setId(rs.getString("id"));
				company.setName(rs.getString("name"));
				list.add(company);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}
	/*
	 * 查询所有部门
	 */
	public List<PmDepartmentDto> queryAllDeparment(){
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Follows the same read-then-rollback pattern as queryAllUser, for department ids and
		// names.
		String sql = "select id,departName from pm_resource_department";
		List<PmDepartmentDto> list = new ArrayList<PmDepartmentDto>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				PmDepartmentDto dep = new PmDepartmentDto();
				dep.setId(rs.getString("id"));
				dep.setDepartName(rs.getString("departName"));
				list.add(dep);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}
	/*
	 * 查询所有资源
	 */
	public List<PmResource> queryAllResource(){
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Follows the same read-then-rollback pattern as queryAllUser, for pm_resource ids and
		// codes.
		String sql = "select id,code from pm_resource";
		List<PmResource> list = new ArrayList<PmResource>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				PmResource res = new PmResource();
				res.setId(rs.getString("id"));
				res.setCode(rs.getString("code"));
				list.add(res);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}

	/**
	 * 插入新的用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void insertPMUser(List<SysUserDto> userList, Connection conn) {
		// Batch-inserts the DTOs into sys_user. It stores the MD5 of the password followed by the
		// login id, the trimmed username and the current time as date_created, then fills each
		// DTO's id from the keys the batch produced. getPassword(), getLoginId() and getUsername()
		// must not be null. Nothing is committed here.
		String sql = "insert into sys_user set login_id=?,password=?,user_name=?,user_email=?,tenant_id=?,access_level=?,is_enabled=?,date_created=?,mobile_phone=?,tel_phone=?";
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (SysUserDto sysUser : userList) {
				prest.setString(1, sysUser.getLoginId());
				prest.setString(2,
						StringUtil.MD5(sysUser.getPassword()
								.concat(sysUser.getLoginId())));// MD5
				prest.setString(3, sysUser.getUsername().trim());
				prest.setString(4, sysUser.getUserEmail());
				prest.setString(5, sysUser.getManage());
				prest.setInt(6, sysUser.getAccessLevel().shortValue());
				prest.setString(7, sysUser.getEnabled());
				prest.setString(8, StringUtil.getFormatDate(new Date()));
				prest.setString(9, sysUser.getMobilePhone());
				prest.setString(10, sysUser.getTelphone());
				prest.addBatch();
			}
			prest.executeBatch();
			// 将生成的主键回写到用户对象
			ResultSet rs = prest.getGeneratedKeys();
			for (int i = 0; i < userList.size(); i++) {
				SysUserDto user = userList.get(i);
				if (rs.next()) {
					user.setId(rs.getString(1));
				} else if (i == 0) {// no keys from the driver: the first row's id is read back by its login id
					try (PreparedStatement idPs = conn.prepareStatement("select max(id) from sys_user where login_id=?")) {
						idPs.setString(1, user.getLoginId());
						ResultSet idRs = idPs.executeQuery();
						idRs.next();
						user.setId(idRs.getString(1));
					}
				} else {
					SysUserDto user2 = userList.get(i - 1);
					int id = Integer.parseInt(user2.getId()) + 1;
					user.setId(String.valueOf(id));
				}
			}

		} catch (SQLException e) {
			// A failure rolls the connection back and is rethrown unchecked, so importUsers stops
			// before the later inserts.
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 插入资源到pm_resource
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */

	public void insertPMResource(List<SysUserDto> userList, Connection conn) {
		// 插入人力资源
		String sql = "INSERT INTO pm_resource(id,code,name,is_active,description,parent_id,resource_type,resource_unit,user_id,tenant_id,create_time,selected) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		// 插入计价资源
		String inserPieceSql = "INSERT INTO pm_res_quantity_price(id,resource_id,effective_date,price_unit,tenant_id) VALUES(?,?,?,?,?);";
		// 插入部门id和资源关系
		String insertDepartSql="INSERT into pm_depart_ref_resouce(id,resource_id,depart_id) VALUES(?,?,?)";
		// 封装后的人力资源
		List<PmResourceDto> resList = new ArrayList<PmResourceDto>();
		try {
			// Runs three batches on one connection: PERSON resources, one price row per resource
			// and one department link per resource. resList keeps each generated resource UUID, so
			// the later batches refer to the same ids as the first.
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (SysUserDto sysUser : userList) {
				int i = 1;
				// 初始化对象
				PmResourceDto dto = new PmResourceDto();
				dto.setId(UUUid.getUUID());
				dto.setCode(sysUser.getResourceCode());
				dto.setName(sysUser.getLoginId() + "【" + sysUser.getUsername()
						+ "】");
				dto.setIs_active("YES");
				dto.setResource_type("PERSON");
				dto.setUser_id(sysUser.getId());
				dto.setDepartId(sysUser.getDepartId());//部门id
				// An empty price becomes '0' here, whereas updateUser writes '0.00' for the same
				// case.
				if ("".equals(sysUser.getPrice())) {
					dto.setPrice_unit("0");
				} else {
					dto.setPrice_unit(sysUser.getPrice());
				}
				dto.setEffective_date(sysUser.getPriceDate());//价格生效日期
				dto.setTenant_id(sysUser.getManage());
				resList.add(dto);
				stmt.setString(i++, dto.getId());// id
				stmt.setString(i++, sysUser.getResourceCode());// 工号
				stmt.setString(i++, dto.getName());
				stmt.setString(i++, "YES");
				// description, parent_id and resource_unit are stored as empty strings.
				stmt.setString(i++, "");
				stmt.setString(i++, "");
				// 人力类资源
				stmt.setString(i++, "PERSON");// resource_type
				stmt.setString(i++, "");
				stmt.setString(i++, sysUser.getId());// user_id
				stmt.setString(i++, sysUser.getManage());// tenant_id
				stmt.setString(i++, StringUtil.getFormatDate(new Date()));
				// selected is 1 when the user has a non-empty department id and 0 otherwise. The
				// link batch below still inserts a department row for every user, with whatever
				// department id it holds.
				if (sysUser.getDepartId() != null
						&& !"".equals(sysUser.getDepartId())) {
					stmt.setInt(i++, 1);// selected如果部门id不为空则selected设置为1
				} else {
					stmt.setInt(i++, 0);
				}
				stmt.addBatch();
			}
			stmt.executeBatch();
			// 插入计价资源
			stmt = conn.prepareStatement(inserPieceSql);
			for (PmResourceDto resDto : resList) {
				stmt.setString(1, UUUid.getUUID());// id
				stmt.setString(2, resDto.getId());// resource_id
				stmt.setString(3, resDto.getEffective_date());// effective_date
				stmt.setString(4, resDto.getPrice_unit());// price_unit
				// The price row's tenant_id is bound as null, unlike the resource row, which
				// carries the DTO's tenant.
				stmt.setString(5, null);// tenant_id
				stmt.addBatch();
			}
			stmt.executeBatch();
			//插入资源和部门的关系
			stmt=conn.prepareStatement(insertDepartSql);
			for (PmResourceDto Pmres : resList) {
				stmt.setString(1, UUUid.getUUID());// id
				stmt.setString(2, Pmres.getId());// resource_id
				stmt.setString(3, Pmres.getDepartId());// depart_id
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 保存用户和公司的关系
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void insertPMCompany(List<SysUserDto> userList, Connection conn) {
		// PreparedStatement
		PreparedStatement prest = null;
		// 保存公司记录
		String sql = "insert into sys_user_company(id,user_id,company_id)values(?,?,?)";
		try {
			// Inserts one sys_user_company row per DTO with a fresh UUID, using the id
			// insertPMUser filled in. A SQLException here is logged and not rethrown, so
			// importUsers still reaches its commit.
			prest = conn.prepareStatement(sql);
			for (SysUserDto sysUser : userList) {
				prest.setString(1, UUUid.getUUID());
				prest.setString(2, sysUser.getId().toString());
				prest.setString(3, sysUser.getCompanyId());
				prest.addBatch();
			}
			prest.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 用jdbc方法 更新user表
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean updateFlowProductUser(SysUserDto sysUser,
			com.mysql.jdbc.Connection conn, boolean bool, String str) {
		return false;
	}

	/**
	 * 插入新的用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */

	@Override
	public void insertNewPMUser(List<UserTable> userList,
			com.mysql.jdbc.Connection conn) {

	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 */

	@Override
	public void resetPassword(Integer id, com.mysql.jdbc.Connection conn)
			throws Exception {
		// With a null connection it opens its own session and turns auto-commit on, so the update
		// persists without an explicit commit. It then delegates to resetPassword(Integer,
		// Connection) and closes the connection and session even when the reset throws.
		if (conn == null) {
			Session session = openSession();
			Connection connection = session.connection();
			try {
				connection.setAutoCommit(true);
				resetPassword(id, connection);
			} finally {
				connection.close();
				session.close();
			}
		}
	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean resetPasswordForFlowProduct(Integer id,
			com.mysql.jdbc.Connection conn, boolean bool, String str) {
		return false;
	}

	/**
	 * 更新老用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 */

	@Override
	public void updateExistPMUser(List<UserTable> userList,
			com.mysql.jdbc.Connection conn) {

	}

	/**
	 * 更新用户信息到用户中心
	 * 
	 * @param sysUser
	 *            用户信息
	 */
	public boolean updateUserInPersonspace(SysUserDto sysUser,
			com.mysql.jdbc.Connection conn) throws Exception {

		return false;
	}


	/**
	 * jdbc方法 删除用户
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean deleteFlowProductUser(Integer[] id,
			com.mysql.jdbc.Connection conn, boolean bool, String str) {
		return false;
	}
}
