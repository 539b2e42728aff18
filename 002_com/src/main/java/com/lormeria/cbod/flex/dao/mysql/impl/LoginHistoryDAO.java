/*
 * Pages through login_history with optional filters read from a Map, using native SQL on a
 * Hibernate session. query and queryCount build the same WHERE clause from userName, startTime and
 * endTime, so a page and its total use the same filters; query adds newest-first order and a page
 * window, and queryCount returns count(1). Both first resolve userName to a user_table id, because
 * stored usernames begin with that id and an underscore. Caught errors are logged and rethrown as
 * SQLException.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.LoginHistory;
import com.lormeria.cbod.flex.dao.inter.ILoginHistoryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 登录日志DAO
 * 
 */
public class LoginHistoryDAO extends DbConnection implements ILoginHistoryDAO {

    private static Log log = LogFactory.getLog(LoginHistoryDAO.class);

    /**
	 * 获取登入日志
	 * 
	 * @param map
	 * @param pageIndex
	 * @param pageCount
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	
	public List<LoginHistory> query(Map map, int pageIndex, int pageCount,
			Integer projectId) throws SQLException {

		List<LoginHistory> dlist = new ArrayList<LoginHistory>();
		Session session = null;
		try {
			session = openSession();

			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			// pageIndex is 1-based: page 3 with 20 rows per page starts at offset 40.
			int firstResult = (pageIndex - 1) * pageCount;
			int maxResult = pageCount;
			sql.append("select * from login_history where 1=1 ");
			if (map.get("userName") != null && map.get("userName") != "") {
				

				//首先将用户名查询到对应的id
				Object uid = session.createSQLQuery("select u.id from user_table u where u.username=?")
						.setParameter(0, map.get("userName")).uniqueResult();
				// The stored username is matched by the prefix "<id>_", where the backslash makes
				// the LIKE wildcard _ a literal underscore, e.g. uid 15 gives "15\_%"; ip is
				// matched by substring of the typed name.
				sql.append(" and (username like ? ")
				
					.append(" or ip like ?)");
				params.add((uid == null ? "" : uid) + "\\_%");
				params.add("%" + map.get("userName") + "%");

			}
			if (map.get("startTime") != null && map.get("startTime") != "") {
				sql.append(" and login_time >= ?");
				params.add(map.get("startTime").toString());
			}
			if (map.get("endTime") != null && map.get("endTime") != "") {
				sql.append(" and login_time <= ?");
				params.add(map.get("endTime").toString());
			}
			
			sql.append(" order by login_time desc");

			// Parameters are bound by position in the order their conditions were appended,
			// starting at 0 for Hibernate's setString.
			Query listQuery = session.createSQLQuery(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				listQuery.setString(i, params.get(i));
			}
			List list = listQuery
					.setFirstResult(firstResult).setMaxResults(maxResult).list();
			if (list.size() > 0) {
				LoginHistory loginh = null;
				for (int j = 0; j < list.size(); j++) {

					// Columns are read by position 0 to 4 as id, username, login time, logout time
					// and ip.
					Object[] o = (Object[]) list.get(j);
					loginh = new LoginHistory();
					if (o[0] != null) {
						loginh.setId(Integer.parseInt(o[0].toString()));
					}
					if (o[1] != null) {
						// 记录的用户名格式为"用户id_后缀"
						String[] _userStr = o[1].toString().split("_");
						
						// The part before the first underscore is looked up to show the current
						// user name, and only the next part is kept, e.g. "15_web_x" with user 15
						// named alice shows "alice_web"; a name without an underscore throws and
						// is rethrown as SQLException.
						String qureyUName = "select u.username from user_table u where u.id=" + _userStr[0];
						String userName = (String) session.createSQLQuery(qureyUName).uniqueResult();
						
						loginh.setUsername(userName + "_" + _userStr[1]);
					}
					if (o[2] != null) {
						loginh.setLoginTime(o[2].toString());
					}
					if (o[3] != null) {
						loginh.setLogoutTime(o[3].toString());
					}
					if (o[4] != null) {
						loginh.setIp(o[4].toString());
					}
					dlist.add(loginh);
				}

				return dlist;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);

		} finally {
			if (session != null) {
				session.close();
			}
		}
		// Reached when the page is empty, returning the empty list created at the start.
		return dlist;
	}

	/**
	 * Counts rows matching the same filters as query, without paging, through JDBC on the
	 * session's connection, so placeholders here are 1-based.
	 */
	public int queryCount(Map map, Integer projectId) throws SQLException {
		Integer num = 0;
		// openSession is called outside try, so a failure there is not logged or wrapped.
		Session session =  openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {

			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("SELECT count(1) from login_history where 1=1");
			if (map.get("userName") != null && map.get("userName") != "") {
				
				//首先将用户名查询到对应的id
				Object uid = session.createSQLQuery("select u.id from user_table u where u.username=?")
						.setParameter(0, map.get("userName")).uniqueResult();
				sql.append(" and (username like ? ")
					.append(" or ip like ?)");
				params.add((uid == null ? "" : uid) + "\\_%");
				params.add("%" + map.get("userName") + "%");

			}
			if (map.get("startTime") != null && map.get("startTime") != "") {
				sql.append(" and login_time >= ?");
				params.add(map.get("startTime").toString());
			}
			if (map.get("endTime") != null && map.get("endTime") != "") {
				sql.append(" and login_time <= ?");
				params.add(map.get("endTime").toString());
			}

			stmt =conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			rs =  stmt.executeQuery();

			// count(1) returns one row; num stays 0 only if no row is read.
			while (rs.next()) {
				num =  rs.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		} finally {
			closeSession(rs, stmt, conn, session);
		}
		return num;
	}

	

}
