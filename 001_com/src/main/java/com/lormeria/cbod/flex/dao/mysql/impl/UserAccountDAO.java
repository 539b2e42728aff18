/*
 * Reads and writes user accounts through Hibernate sessions and through raw JDBC on each session's
 * connection, against the central testcenter schema and per-project schemas. Single-record methods
 * open a session, run HQL or SQL and close it in finally. Writes run inside a transaction and,
 * after commit, push the changed user into the StringUtilInitData cache. updateAllUsers drives a
 * bulk sync on one connection with auto-commit off, through five private steps whose order matters
 * because each step relies on ids or list contents left by the one before. Passwords are encrypted
 * with StringUtil.encrypt keyed by the user id, so a row must have its id before its password can
 * be encrypted.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.RoleFunGroup;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;

public class UserAccountDAO extends BugManageDAO implements
		                                               IUserAccountDAO {

	Logger log = Logger.getLogger(UserAccountDAO.class);
	@SuppressWarnings("unchecked")
	public Integer getAlluserCount(int type,Integer manager) throws SQLException {
		Session session = null;
		try {

			session = HibernateSessionFactory.getSession();
			/*type为2时统计access_level为7的用户，否则统计其余用户*/
            String sql="select count(*) from UserTable where access_level <>7";
            if(type == 2)sql="select count(*) from UserTable where access_level=7";
            if(manager>0)sql = sql.concat(" and manager="+manager);
			Query q1 = session.createQuery(sql);
			Integer resultCount = (Integer) q1.uniqueResult();
			return resultCount;

		} finally {
			closeSession(session);
		}
	}

	/**
	 * Returns one page of users ordered by id. Type 1 selects levels other than 7, and any other
	 * type selects only level 7, so type 3 here lists level 7 while getAlluserCount with type 3
	 * counts the others.
	 */
	@SuppressWarnings("unchecked")
	public List<UserTable> getAlluser(int pageIndex, int pageCount,int type,Integer manager)
			throws SQLException {

		List<UserTable> list = Collections.<UserTable> emptyList();
		Session session = null;
		try {
			session = openSession();
			// pageIndex is 1-based: pageIndex 3 with pageCount 20 gives firstResult 40, so rows 41
			// to 60 are returned.
			int firstResult = (pageIndex - 1) * pageCount;
			int maxResult = pageCount;
			String sql = "from UserTable u";
			if(type==1)sql = sql.concat(" where accessLevel <> 7");
			else sql = sql.concat(" where accessLevel = 7");
			if(manager>0)sql = sql.concat(" and manager="+manager);
			// Ordering by id keeps page boundaries stable between calls.
			sql=sql.concat(" order by id");
			Query q = session.createQuery(sql);
			list = q.setFirstResult(firstResult).setMaxResults(maxResult).list();
		} finally {
			closeSession(session);
		}
		return list;
	}
	
    /**
     * Builds a map from id to user for every user whose level is not 7. It returns an empty map
     * when there are no rows, and wraps any failure in a RuntimeException after printing it.
     */
    @SuppressWarnings("unchecked")
	public Map<Integer, UserTable> getAlluser() {
        Map<Integer, UserTable> userMap = new HashMap<Integer, UserTable>();
        Session session = null;
        try {
            session = openSession();

            String sql = "from UserTable u where accessLevel <> 7";
            Query q = session.createQuery(sql);
            List<UserTable> list = q.list();
            if (list != null && list.size() > 0) {
                for (UserTable user : list) {
                    userMap.put(user.getId(), user);
                }
            } else {
                return userMap;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            closeSession(session);
        }
        return userMap;
    }
    
    /**
     * 判断用户名是否已被其他用户使用
     */
	public boolean isUserExist(String userName, int userId,Integer manager)
			throws SQLException {
		// Checks whether userName is taken by any user other than userId, so a user keeping its
		// own name is not reported as a clash. A manager above 0 limits the check to that
		// manager's users.
		Session session = null;
		try {
			session = openSession();
			String hql = "from UserTable user where user.username=? and user.id<>?";
			if(manager > 0)hql = hql.concat(" and manager = "+manager);
			Query q = session.createQuery(hql);
			q.setString(0, userName);
			q.setInteger(1, userId);
			List userlist = q.list();
			if (userlist.size() > 0) {
				return true;
			} else {

				return false;
			}
		} finally {
			closeSession(session);
		}
	}

	/**
	 * A null id means a new user; otherwise the loaded row's fields are overwritten. In both cases
	 * the cache is updated only after commit. On failure the transaction is rolled back, the
	 * message is logged and the exception is rethrown.
	 */
	public int addUser(UserTable user) throws Exception {
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();

			if (user.getId() == null) {
				// Save runs first because the generated id is the encryption key; the password is
				// then encrypted and written by a second update in the same transaction.
				session.save(user);
				user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
				session.update(user);
			} else {
				// On this path the password is copied exactly as supplied, with no encryption.
				UserTable tmpUser = (UserTable) session.load(UserTable.class,
						user.getId());
				tmpUser.setUsername(user.getUsername());
				tmpUser.setPassword(user.getPassword());
				tmpUser.setRealname(user.getRealname());
				tmpUser.setEmail(user.getEmail());
				tmpUser.setAccessLevel(user.getAccessLevel());
				tmpUser.setLastVisit(user.getLastVisit());
				session.update(tmpUser);
			}

			tx.commit();
			StringUtilInitData.addUserInfo(user);
			return user.getId();
		
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * In one transaction it updates the central row through Hibernate, mirrors the row into the
	 * user's current project schema through JDBC, and deletes the user's role-function-group rows
	 * for projectId.
	 */
	public void updateUser(UserTable user,int projectId) throws Exception {
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			
			UserTable tmpUser = (UserTable) session.load(UserTable.class, user
						.getId());
			// 更新UserTable表
				tmpUser.setUsername(user.getUsername());
				tmpUser.setEnabled(user.getEnabled());
				// An empty password keeps the stored one; any other value is encrypted with the
				// user id before it is stored.
				if(!"".equals(user.getPassword()))tmpUser.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
				
				tmpUser.setRealname(user.getRealname());
				tmpUser.setEmail(user.getEmail());
				// A null mobile leaves the stored number unchanged.
				if(user.getMobile()!=null)tmpUser.setMobile(user.getMobile());
				tmpUser.setAccessLevel(user.getAccessLevel());
				tmpUser.setLastVisit(user.getLastVisit());
			session.update(tmpUser);
			
			//更新User 表
			if (tmpUser.getCurrentProjectId() != -1) {
				String updateUser_sql = "update "
						+ setDatabase(tmpUser
								.getCurrentProjectId())
						+ ".user_table "
						+ "set username=?,realname=?,password=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?,"
						+ "protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?";
				// This statement leaves out the password column. The password parameter is bound
				// under the same reference test, so the placeholder count and the bound values
				// stay in step.
				if(user.getPassword()=="")updateUser_sql = "update "
					+ setDatabase(tmpUser
							.getCurrentProjectId())
					+ ".user_table "
					+ "set username=?,realname=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?,"
					+ "protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?";
			Connection conn = session.connection();
				PreparedStatement ps = conn.prepareStatement(updateUser_sql);
				try {
				// i walks the placeholders: 16 when the password is written and 15 when it is not,
				// with the id always last.
				int i = 1;
				ps.setString(i++, tmpUser.getUsername());
				ps.setString(i++, tmpUser.getRealname());
				if(user.getPassword()!="")ps.setString(i++, tmpUser.getPassword());
				ps.setString(i++, tmpUser.getEmail());
				ps.setString(i++, tmpUser.getPhone());
				ps.setString(i++, tmpUser.getMobile());
				// Both dates are bound as their toString text rather than as timestamps.
				ps.setString(i++, tmpUser.getDateCreated().toString());
				ps.setString(i++, tmpUser.getLastVisit().toString());
				ps.setShort(i++, tmpUser.getEnabled());
				ps.setShort(i++, tmpUser.getProtected_());
				ps.setShort(i++, tmpUser.getAccessLevel());
				ps.setInt(i++, tmpUser.getLoginCount());
				ps.setShort(i++, tmpUser.getLostPasswordRequestCount());
				ps.setShort(i++, tmpUser.getFailedLoginCount());
				ps.setInt(i++, tmpUser.getCurrentProjectId());
				ps.setInt(i++, tmpUser.getId());
				ps.executeUpdate();
				} finally {
					ps.close();
				}
				// This commits the session connection right after the project update, before the
				// role rows are deleted and the transaction commits.
				conn.commit();
			}
			
			
		//更新RoleFunGroup表，删除用户在此工程中的组角色权限
				List<RoleFunGroup> list=(List<RoleFunGroup>)session.createSQLQuery("select * from Role_Fun_Group where project_id=? and username = (select username from user_table where id=?)")
					  .addEntity(RoleFunGroup.class).setInteger(0,projectId)
					 .setInteger(1,user.getId())
					 .list();
			
          // The rows come from a native query matching project_id and the username found by id in
          // user_table. Each row is deleted through the session, so the deletes are flushed when
          // tx commits.
          for(RoleFunGroup role:list){
			 session.delete(role); 
			                        }
			tx.commit();
			// The cache receives tmpUser, the merged entity, not the partial user passed in.
			StringUtilInitData.updateUserInfo(tmpUser);
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(session);
		}
	}

    /**
     * Rebuilds the engine's user list from every user row, including level 7. The access level
     * becomes the role id, and the engine's definitions are cleared before the new set is
     * imported.
     */
    private void refreshUser(Session session) throws SQLException {

        Query query = null;
        String hql = null;
        hql = "from UserTable u";
        query = session.createQuery(hql);
        List list = query.list();
        Set<Engine.UserEntry> userset = new HashSet<Engine.UserEntry>();
        for (Object o : list) {
            UserTable usertable = (UserTable) o;
            Engine.UserEntry user = new Engine.UserEntry();
            user.userid = usertable.getId();
            user.name = usertable.getUsername();
            user.roleid = (int) usertable.getAccessLevel().shortValue();
            userset.add(user);
        }
        Engine engine = Engine.getInstance();
        engine.clearUserDefinitions();
        engine.ImportUserDefinitions(userset);
    }

	/**
	 * Deletes the ids in order inside one transaction. At the first id that deluser refuses, it
	 * returns that message without committing, so earlier deletes in the same call are not
	 * committed. It returns null when every id is deleted.
	 */
	public String removeUser(Integer[] ids, String lang) throws Exception {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			for (int i = 0; i < ids.length; i++) {
				String returnInfo = deluser(ids[i], session, lang);
				if (returnInfo != null)return returnInfo;
			}

			tx.commit();
			return null;
		} finally {
			closeSession(session);
		}
	}

	public String deluser(int uid, Session session, String lang) throws Exception {
		UserTable user = (UserTable) session.load(UserTable.class, uid);
		// An account named exactly "admin" is never deleted; the localized refusal text is
		// returned instead.
		if (user.getUsername().equals("admin"))return TCLang.getString("userAccountDao.cannotDelete", lang);
		session.delete(user);
		return null;
	}

    /**
     * 重置用户密码
     * 
     */
	public void resetUserPassword(int uid) {

		// Sets the password to the fixed literal encrypted with uid and flushes before commit. No
		// rollback is attempted on failure.
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			UserTable user = (UserTable) session.load(UserTable.class, uid);
			user.setPassword(StringUtil.encrypt("111111", uid));

			session.update(user);
			session.flush();

			tx.commit();

		} finally {
			closeSession(session);
		}
	}

	/**
	 * 判断要删除的用户是否正在登录此系统
	 */
	public String isUsersExit(Integer[] ids, String lang) throws Exception {
		// Returns "" when no id has a login-history entry. Otherwise it returns a localized
		// message with the matching user names inserted after its fifth character.
		String returnMsg = "";
		Session session = null;
		try {
			session = openSession();
			// Null or empty ids return "" before any query is built.
			if(ids==null || ids.length ==0)return returnMsg;;
			// 先从登录历史表查出username字符串，字符串以用户ID加下划线开头
			String sql = "select username from Login_History l where ";
			// History usernames start with the user id and an underscore. The '!' escape makes the
			// underscore literal, so id 12 gives "username like '12!_%' escape '!'", which matches
			// "12_x" but not "123_x".
			for (int i = 0; i < ids.length; i++) {
				if (i == 0)
					sql += " username like '" + ids[i] + "!_%' escape '!'";
				else
					sql += " or username like '" + ids[i] + "!_%' escape '!'";
			}
			// Grouping returns each history username once.
			sql += " group by username";
			List list = session.createSQLQuery(sql).list();
			if (list != null && list.size() > 0) {
				String sql1 = "select username from user_table u where ";
				// 获得用户名
				for (int i = 0; i < list.size(); i++) {
					// The text before the first underscore is the user id, for example "12" from
					// "12_x".
					String userId = list.get(i).toString().split("_")[0];
					if (i == 0)sql1 += " u.id=" + userId;
					else sql1 += " or u.id=" + userId;
				}
				String userMsg = "";
				List userList = session.createSQLQuery(sql1).list();
				for (int i = 0; i < userList.size(); i++) {
					// Names are joined as "[a],[b]".
					if (i > 0) userMsg += ",";
					userMsg += "[" + userList.get(i) + "]";
				}
				String msg = TCLang.getString("userAccountDao.cannotLogin",
						lang);
				// The message is split at index 5 and the names are placed between the two parts,
				// so the localized text must have at least five characters or substring throws.
				returnMsg = msg.substring(0, 5) + userMsg + "  "
						+ msg.substring(5);
			}
			return returnMsg;

		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * 查询可分配的用户列表
	 */
	public JSONArray loadProjUsersAvaliable(Integer manager) throws SQLException{
		// Returns a JSON array of objects with userid, username and realname for users whose level
		// is not 7. The array is created on the first row, so the result is null rather than empty
		// when no rows match.
		JSONArray list=null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		try{
			String sql="SELECT id ,username ,realname FROM testcenter.user_table where access_level <> 7";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			JSONObject json = null;
			while(rs.next()){
				if(list==null){
					list = new JSONArray();
				}
				json=new JSONObject();
				json.put("userid", rs.getInt(1));
				json.put("username",rs.getString(2));
				json.put("realname",rs.getString(3));
				list.add(json);
			}			
		}finally{
			// The four-argument closeSession releases the result set, statement, connection and
			// session.
			closeSession(rs,pstmt,conn,session);
		}
		return list;
	}

    /**
     * 根据用户ID查询用户名称
     * 
     * @throws SQLException
     */
	public String getUserNameByID(String userid) throws SQLException{
		
		// Returns the username for the id, bound as a string, or "" when no row matches.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		String userName = "";
		try {
			String sql = "SELECT username FROM testcenter.user_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userid);
			rs = pstmt.executeQuery();
			if(rs.next()){
			    userName = rs.getString("username");
			}
		} finally{
			closeSession(rs, pstmt, conn, session);
			
		}
		return userName;
		
	}

	/*
	 * 根据查询条件获取用户总数
	 */
	public Integer getAlluserCountByCondition(String condition, List<String> userList)throws SQLException {
		// condition is appended raw after the level filter, so it must start with a connector such
		// as "and". Its ? placeholders are bound in order from userList starting at index 0.
		Session session = null;
		try {

			session = HibernateSessionFactory.getSession();
			Query q1 = session.createQuery("select count(*) from UserTable where access_level <>7 "+condition);
			int i = 0;
			if(userList!=null){
				for(String userName:userList){
					q1.setString(i++, userName);
				}
			}
			// The count goes through Number, so it works whether the query yields a Long or an
			// Integer.
			Integer resultCount = ((Number) q1.uniqueResult()).intValue();
			return resultCount;

		} finally {
			closeSession(session);
		}
	}

	/*
	 * 根据查询条件获取用户
	 */
	public List<UserTable> getAlluserByCondition(int pageIndex, int pageCount,String condition, List<String> userList) throws SQLException {
		@SuppressWarnings("unchecked")
		List<UserTable> list = Collections.<UserTable> emptyList();
		// Pages the same way as getAlluser. userList is iterated without a null check, so callers
		// must pass a list, even an empty one.
		Session session = null;
		try {
			session = openSession();
			int firstResult = (pageIndex - 1) * pageCount;
			int maxResult = pageCount;
			String sql = "from UserTable u";
				sql = sql.concat(" where accessLevel <> 7 ").concat(condition);
				sql = sql.concat(" and accessLevel <> 7");
			sql=sql.concat(" order by id");
			// Prints the built HQL to standard output on every call.
			System.out.println("==========="+sql);
			Query q = session.createQuery(sql);
			q.setFirstResult(firstResult).setMaxResults(maxResult);
			int i = 0;
			for(String userName:userList){
				q.setString(i++, userName);
			}
			list = q.list();
		} finally {
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * Runs native SQL over enabled users whose level is not 7. The {u.*} alias is mapped back to
	 * UserTable, and a non-empty condition is wrapped in parentheses so its ORs cannot escape the
	 * fixed filters.
	 */
	public List<UserTable> getAlluserByQueryName(String condition, List<String> nameList, Integer manager) throws SQLException{
		Session session = null;
		List<UserTable> list=null;
		try{
			session = openSession();
			String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 ";
			// condition must not be null, because its length is read.
			if(condition.length()>0){
				sql = sql.concat(" and (").concat(condition).concat(")");
			}
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			if(condition.length()>0){
				int i = 0;
				for(String name:nameList){
					// Each name is wrapped for a contains match, for example "ab" becomes "%ab%".
					name = new StringBuilder("%").append(name).append("%").toString();
					query.setString(i++,name);
				}
			}
			list = query.list();
		}finally{
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * Steps share one connection with auto-commit off and are committed once at the end.
	 * updateExistUserInfo removes existing users from userList, so only new users reach
	 * insertNotExist and updateNewUserInfo.
	 */
	public void updateAllUsers(List<UserTable> userList) throws SQLException{
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			Session session = openSession();
			Connection conn = null;
			List<Integer> projectIdList;
			try{
				conn = session.connection();
				conn.setAutoCommit(false);
				//得到每个用户名对应的Id
				getUserIds(userList, conn);
				//得到所有项目ID
				projectIdList = getAllProjectIdList(conn);
				//去除列表中已存在用户，更新存在用户信息
				updateExistUserInfo(userList, projectIdList, conn);
				//插入不存在用户
				insertNotExist(userList, conn);
				//更新新增用户加密信息
				updateNewUserInfo(userList, conn);
				conn.commit();
			}finally{
				closeSession(rs, pstmt, conn, session);
			}
			
	}

	/***
	 * 通过用户名获取用户ID
	 * @param userList
	 * @param conn
	 * @throws SQLException
	 */
	private void getUserIds(List<UserTable> userList, Connection conn) throws SQLException{
		// Sets each user's id from its username and uses 0 when no row is found. Later steps treat
		// an id of 0 as a new user. One prepared statement is reused for every user.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql="select id from testcenter.user_table where username = ?";
			pstmt = conn.prepareStatement(sql);
			for(UserTable user:userList){
				pstmt.setString(1, user.getUsername());
				rset = pstmt.executeQuery();
				if(rset.next()){
					user.setId(rset.getInt(1));
					
				}else{
					user.setId(0);
				}	
			}
		}catch (SQLException e){
			log.error("webservice:\u83b7\u53d6\u7528\u6237ID\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * 查询所有项目Id
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<Integer> getAllProjectIdList(Connection conn)throws SQLException{
		// Returns every project id, or null when there are none; updateExistUserInfo skips the
		// project step on null.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> list = null;
		
		try{
			String sql = "select id from testcenter.project_table";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<Integer>();
				}
				list.add(rset.getInt(1));
			}
		}catch(SQLException e){
			log.error("webservice:\u83b7\u53d6\u9879\u76eeID\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}
	
	
	/**
	 * 修改已存在用户信息
	 * @param userList
	 * @param projectIdList
	 * @param conn
	 * @throws SQLException
	 */
	private void updateExistUserInfo(List<UserTable> userList,List<Integer> projectIdList, Connection conn)throws SQLException {
		// For each user with a non-zero id, it encrypts the password with that id and updates the
		// central row. It records the user in a map for the project step and removes it from
		// userList.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try{
			Map<Integer,UserTable> existUserMap = new HashMap<Integer,UserTable>();
			String sql = "update testcenter.user_table set username = ?,realname=?,email=?,password=?,mobile=? where id=?";
			pstmt = conn.prepareStatement(sql);
			for(int i = 0;i<userList.size();i++){
				UserTable user=userList.get(i);
				if(user.getId()!=0){
					pstmt.setString(1,user.getUsername());
					pstmt.setString(2, user.getRealname());
					pstmt.setString(3, user.getEmail());
					// This changes the caller's object, so the project copies receive the
					// encrypted value.
					user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
					pstmt.setString(4, user.getPassword());
					pstmt.setString(5, user.getMobile());
					pstmt.setInt(6, user.getId());
					pstmt.addBatch();
					count++;
					// The batch is sent every 30 rows to keep it bounded.
					if(count%30==0){
						pstmt.executeBatch();
					}
					existUserMap.put(user.getId(), user);
					// Stepping i back after removal keeps the next element from being skipped:
					// with [A(5), B(0)], A is removed at i 0, i becomes -1 and then 0, so B is
					// checked next.
					userList.remove(i--);
				}
			}
			// This sends the final partial batch, for example the last 5 rows of 65.
			pstmt.executeBatch();
			if(projectIdList!=null)updateProjectUserInfo(projectIdList, existUserMap, conn);
		}catch(SQLException e){
			log.error("webservice:\u66f4\u65b0\u5df2\u5b58\u5728\u7528\u6237\u4fe1\u606f\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 *	修改项目中已存在用户信息 
	 * @param projectIdList
	 * @param existUserMap
	 * @param conn
	 * @throws SQLException
	 */
	private void updateProjectUserInfo(List<Integer> projectIdList,Map<Integer,UserTable> existUserMap, Connection conn)throws SQLException{
		// For each project schema from DefaultSchema.getDatabase, it reads the ids present there
		// and updates only those found in existUserMap, using the already-encrypted password. The
		// cache is refreshed once per user per project.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try{
			List<Integer> userIdList = new ArrayList<Integer>();
			String sql = null;
			for(Integer projectId:projectIdList){
				// The id list is emptied so each project sees only its own ids.
				userIdList.removeAll(userIdList);
				String database = DefaultSchema.getDatabase(projectId);
				sql = new StringBuilder("select id from ").append(database).append(".user_table").toString();
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while(rset.next()){
					userIdList.add(rset.getInt(1));
				}
				// The select is closed before pstmt is reassigned to the update statement.
				closeSession(rset, pstmt, null, null);
				if(userIdList.size()>0){
					count = 0;
					sql = new StringBuilder("update ").append(database).append(".user_table set username = ?,realname=?,email=?,password=?,mobile=? where id=?").toString();
					pstmt=conn.prepareStatement(sql);
					for(Integer userId:userIdList){
						UserTable user = existUserMap.get(userId);
						if(user!=null){
							pstmt.setString(1, user.getUsername());
							pstmt.setString(2, user.getRealname());
							pstmt.setString(3, user.getEmail());
							pstmt.setString(4, user.getPassword());
							pstmt.setString(5, user.getMobile());
							pstmt.setInt(6, userId);
							pstmt.addBatch();
							count++;
							if(count%30==0){
								pstmt.executeBatch();
							}
							StringUtilInitData.updateUserInfo(user);
						}
					}
					pstmt.executeBatch();
					closeSession(null, pstmt, null, null);
				}
			}
		}catch(SQLException e){
			log.error("webservice:\u66f4\u65b0\u9879\u76ee\u5df2\u5b58\u5728\u7528\u6237\u4fe1\u606f\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 插入不存在用户
	 * @param userList
	 * @param conn
	 * @throws SQLException
	 */
	private void insertNotExist(List<UserTable> userList, Connection conn)	throws SQLException{
		// Inserts each remaining user except those whose loginCount is 1. The generated key
		// becomes the id, and the password is then encrypted in memory and cached; the password
		// column is not in the insert and is written by updateNewUserInfo.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			StringBuffer sql = new StringBuffer()
				.append("insert into ").append("testcenter").append(".user_table ")
				.append("(id,username,realname,email,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id)")
				.append("values (?,?,?,?,?,?,?,?,0,?,?,0,0,-1)");
			// There are ten placeholders: id, username, realname, email, mobile, both dates,
			// enabled, access_level and login_count. Protected, the two request counters and
			// current_project_id are literals.
			pstmt = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			Timestamp d = StringUtil.getNow();
			int i=1;
			for (UserTable user : userList) {
				System.out.println(user.getLoginCount());
				if (user.getLoginCount() == 1)continue;
				i = 1;
				// loginCount is bound into the id column here and again into login_count at the
				// last placeholder.
				pstmt.setInt(i++, user.getLoginCount());
				pstmt.setString(i++, user.getUsername());
				pstmt.setString(i++, user.getRealname());
				pstmt.setString(i++, user.getEmail());
				pstmt.setString(i++, user.getMobile());
				// The same timestamp is used for creation and last visit.
				pstmt.setTimestamp(i++, d);
				pstmt.setTimestamp(i++, d);
				pstmt.setInt(i++, user.getEnabled());
				// Every inserted user gets access level 1.
				pstmt.setInt(i++, 1);
				pstmt.setInt(i, user.getLoginCount());
				pstmt.execute();
				rset = pstmt.getGeneratedKeys();
				if (rset.next())user.setId(rset.getInt(1));
				user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
				StringUtilInitData.addUserInfo(user);
			}
		}catch(SQLException e){
			log.error("webservice:\u63d2\u5165\u65b0\u7528\u6237\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 更新新增用户密码
	 * @param userList
	 * @param conn
	 * @throws SQLException
	 */
	private void updateNewUserInfo(List<UserTable> userList,Connection conn)throws SQLException{
		// Writes each remaining user's in-memory password by id, sending the batch every 30 rows
		// and once more at the end.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count =0;
		try{
			String sql = "update testcenter.user_table set password=? where id=?";
			pstmt=conn.prepareStatement(sql);
			for(int i = 0;i<userList.size();i++){
				UserTable user=userList.get(i);

				pstmt.setString(1, user.getPassword());
				pstmt.setInt(2,user.getId());
				pstmt.addBatch();
				count++;
				if(count%30==0)pstmt.executeBatch();
			}
			pstmt.executeBatch();
		}catch(SQLException e){
			log.error("webservice:\u66f4\u65b0\u65b0\u7528\u6237\u5bc6\u7801\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
}
// End UserAccountDAO.java
