/*
 * Opens and closes Hibernate sessions and JDBC resources, splits the configured connection URL
 * into host, user, password, database and port, and allocates hierarchical tier codes. A tier is
 * the parent's tier followed by a three-digit child number. Each allocator reads the tiers already
 * under a parent, then steps 001, 002 and so on up to the first free one, giving "-1" once the
 * numbers run out. The variants differ in how they find children: by parent_id in the given table,
 * or by a LIKE pattern on tier, mostly in the per-project schema. Callers supply and keep the
 * Connection, and each allocator closes only its own statement and result set.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.importer.model.ReqBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hibernate.Session;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbConnection {

	
	/**
	 * 获得Session对象
	 * 
	 * @return
	 */
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}
	
	protected  String[]   getDBConfig(){
		// Result layout is [0] host, [1] user name, [2] password, [3] database, [4] port; the port
		// stays 3306 when the URL names none.
		String[] str = new String[5];
		Properties cfg = HibernateSessionFactory.getConfiguration().getProperties();

		String url = cfg.getProperty("connection.url");
		String port = "3306";
		url = url.substring(url.indexOf("//")+2);
		// The URL needs a '/' after the host; otherwise index is -1 and the substring two lines
		// down throws StringIndexOutOfBoundsException.
		int index = url.indexOf("/");
		String database = url.substring(index+1);
		url = url.substring(0,index);
		
		// Only a colon after at least one host character splits off a port; without one the
		// default 3306 is kept.
		if(url.indexOf(":")>0){
			int beginIndex = url.indexOf(":");
			port = url.substring(beginIndex+1);
			url = url.substring(0,beginIndex);
		}		
		// Strips JDBC query parameters so only the database name is returned.
		if(database.indexOf("?")>0){
			database = database.substring(0,database.indexOf("?")) ;
		}
		str[0] = url;
		str[1] = cfg.getProperty("connection.username");
		str[2] = cfg.getProperty("connection.password");
		str[3] = database;
		str[4] = port;
		return str;
	}

	
	/**
	 * 关闭ResultSet、Statement、Connection和Session
	 * 
	 * @param session
	 */
	public void closeSession(ResultSet rSet,Statement stmt, Connection conn,Session session) {
		// Each close has its own try, so a failure on one resource neither stops the others from
		// closing nor reaches the caller; any argument may be null, and the order is result set,
		// statement, connection, then session.
		try {
			 if (rSet != null) rSet.close();
		} catch (Exception e) {
		}
		try {
			 if (stmt != null) stmt.close();
		} catch (Exception e) {
		}
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {
		}
		try {
			if (session != null)session.close();
		} catch (Exception e) {
		}
		
	}
	public void closeSession(Session session){
	   // The isOpen check turns a call on an already closed session into a no-op; null is ignored
	   // as well.
	   if(session!=null&&session.isOpen()){
		   session.close();
	   }
	}
	
	/**
	* 生成父节点下一个可用的tier
	* 
	* @param conn 数据库链接
	* @param parentId 父节点的id
	* @param parentTier 父节点的tier
	* @return 父节点下未被占用的tier，超出范围时返回"-1"
	* @throws SQLException
	* 
	*/
	public synchronized static String getTier(String table, Integer parentId, String parentTier, Connection conn, Integer projectId) throws SQLException{
		// Being static synchronized, this and the other static allocators share the DbConnection
		// class lock, so within one JVM only one of them runs at a time; the table name goes into
		// the SQL unqualified, so it resolves against the connection's current schema.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Stays null when the parent has no children, which is how the empty case is detected
			// below.
			List<String> childrenTierList = null;
			String sql = new StringBuilder("select distinct tier from ").append(table).append(" where project_id = ? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if(childrenTierList == null){
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			// No children yet: the first child always gets parentTier + 001, and the finally block
			// still closes the statement on this early return.
			if(childrenTierList == null){
				tier = parentTier.concat("001");
				return tier;
			}
			// count is the child number being tried. Example: parent 002 with children 002001 and
			// 002002 tries 002001 (taken), count 2 gives 002002 (taken), count 3 gives 002003,
			// which is returned. Padding with two zeros below 10 and one below 100 keeps every
			// child exactly three characters longer than its parent.
			int count = 1;
			tier = parentTier.concat("001");
			while(childrenTierList.contains(tier)){
				if(++count < 10){
					tier = parentTier.concat("00") + count;
				} else if(count < 100){
					tier = parentTier.concat("0") + count;
				} else if(count >= 1000){
					tier = "-1";
					break;
				}else{
					tier = parentTier + count;
				}
			}
		} finally {
			// The connection itself is left open for the caller.
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}
	
	/**
	 * 生成父节点下一个可用的tier
	 * 
	 * @param conn
	 *            数据库链接
	 * @param parentTier
	 *            父节点的tier
	 * @return 父节点下未被占用的tier，超出范围时返回"-1"
	 * @throws SQLException
	 * 
	 */
	public synchronized static String getTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException {
		// Finds children by pattern instead of parent_id. Each '_' in LIKE matches exactly one
		// character, so parentTier + ___ selects tiers three characters longer that start with the
		// parent tier, meaning direct children only.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			// Qualifies the table with the project schema: project 12 reads testcenter_12.<table>,
			// the same name DefaultSchema.getDatabase builds.
			String database = new StringBuilder(DefaultSchema.defaultScehma).append("_").append(projectId).toString();
			String sql = "select distinct tier from ".concat(database).concat(".").concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
				return tier;
			}
			// From here the numbering matches the parent_id variant, including "-1" once 999 is
			// passed.
			int count = 1;
			tier = parentTier.concat("001");
			while (childrenTierList.contains(tier)) {
				if (++count < 10) {
					tier = parentTier.concat("00") + count;
				} else if (count < 100) {
					tier = parentTier.concat("0") + count;
				} else if (count >= 1000) {
					tier = "-1";
					break;
				} else {
					tier = parentTier + count;
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}
	
	/**
	* 生成父节点下一个可用的tier
	* 
	* @param conn 数据库链接
	* @param parentId 父节点的id
	* @param parentTier 父节点的tier
	* @return 父节点下未被占用的tier，超出范围时返回"-1"
	* @throws SQLException
	* 
	*/
	public synchronized static String getReqTier(String table, Integer parentId, String parentTier, Connection conn, Integer projectId) throws SQLException{
		// Same parent_id query and numbering as getTier(table, parentId, parentTier, conn,
		// projectId).
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			String sql = new StringBuilder("select distinct tier from ").append(table).append(" where project_id = ? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if(childrenTierList == null){
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if(childrenTierList == null){
				// An empty parent always starts at parentTier + 001.
				tier = parentTier.concat("001");
				return tier;
			}
			int count = 1;
			tier = parentTier.concat("001");
			while(childrenTierList.contains(tier)){
				if(++count < 10){
					tier = parentTier.concat("00") + count;
				} else if(count < 100){
					tier = parentTier.concat("0") + count;
				} else if(count >= 1000){
					tier = "-1";
					break;
				}else{
					tier = parentTier + count;
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}
	
	/**
	 * 生成父节点下一个可用的tier
	 * 
	 * @param conn
	 *            数据库链接
	 * @param parentTier
	 *            父节点的tier
	 * @return 父节点下未被占用的tier，超出范围时返回"-1"
	 * @throws SQLException
	 * 
	 */
	public String getReqTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException {
		// Same as the static pattern-based getTier, but an instance method without synchronized,
		// so it does not take the class lock the static allocators share.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			String database = new StringBuilder(DefaultSchema.defaultScehma).append("_").append(projectId).toString();
			String sql = "select distinct tier from ".concat(database).concat(".").concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			// The ___ suffix limits matches to tiers exactly three characters beyond parentTier.
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
				return tier;
			}
			int count = 1;
			tier = parentTier.concat("001");
			while (childrenTierList.contains(tier)) {
				if (++count < 10) {
					tier = parentTier.concat("00") + count;
				} else if (count < 100) {
					tier = parentTier.concat("0") + count;
				} else if (count >= 1000) {
					tier = "-1";
					break;
				} else {
					tier = parentTier + count;
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}
	
	/**
	 * 为父节点下的len个新节点生成tier并加入tierList
	 * 
	 * @param tierList
	 *            接收新生成的tier
	 * @param len
	 *            需要生成的tier个数
	 * @param conn
	 *            数据库链接
	 * @param parentTier
	 *            父节点的tier
	 * @return 父节点下已存在的需求，以名称为键
	 * @throws SQLException
	 * 
	 */
	public Map<String,ReqBean> getReqTierList(List<String> tierList,int len,String table, String parentTier, Connection conn, Integer projectId) throws SQLException {
		// Allocates len tiers under parentTier in one pass and appends them to the caller's
		// tierList. It returns the existing direct children keyed by trimmed name, where a later
		// row with the same name replaces the earlier one.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Comes back empty when the parent has no children.
		Map<String,ReqBean> existReqList = new HashMap<String, ReqBean>();
		try {
			List<String> childrenTierList = null;
			String database = new StringBuilder(DefaultSchema.defaultScehma).append("_").append(projectId).toString();
			String sql = "select rqid,name,tier from ".concat(database).concat(".").concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					existReqList = new HashMap<String, ReqBean>();
					childrenTierList = new ArrayList<String>();
				}
				
				// Tiers are trimmed before joining the list that the free-number search compares
				// against, and names are trimmed before becoming map keys.
				childrenTierList.add(rset.getString(3).trim());			
				ReqBean req = new ReqBean();
				req.setReqid(rset.getInt(1));
				req.setName(rset.getString(2).trim());
				req.setTier(rset.getString(3).trim());
				existReqList.put(req.getName(), req);
			}
			
			// count is set once, outside the loop, so each pass resumes after the last number
			// used. Example: parent 005 with children 005001 and 005003 and len 2. The first pass
			// gets 005002. The second restarts at 005001, finds it taken, moves to count 3 (taken)
			// and returns 005004.
			int count = 1;
		    for(int i=1 ;i<=len; i++){   //重新排列tier 如果以重复就重新取值
		    	if(childrenTierList!=null){
		    		tier = parentTier.concat("001");
		    	    while (childrenTierList.contains(tier)) {
						if (++count < 10) {
							tier = parentTier.concat("00") + count;
						} else if (count < 100) {
							tier = parentTier.concat("0") + count;
						} else if (count >= 1000) {
							tier = "-1";
							break;
						} else {
							tier = parentTier + count;
						}
					}
		    	    
		    	    tierList.add(tier);
		    	    // Adding each new tier to childrenTierList stops later passes from handing it
		    	    // out again.
		    	    childrenTierList.add(tier);
		    	}else{
		    		 if(i<10){
							tier = parentTier.concat("00")+i;
						}else if(i<100){
							tier = parentTier.concat("0")+i;
						}else if(i<1000){
							tier = parentTier+i;
						}else {
							tier = "-1";
						}
		    	   tierList.add(tier);
		    	}
		    	
		    }
		    
		
			
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return existReqList;
	}
	
	/**
	* 生成父节点下一个可用的tier
	* 
	* @param conn 数据库链接
	* @param parentTier 父节点的tier
	* @return 父节点下未被占用的tier，超出范围时返回"-1"
	* @throws SQLException
	* 
	*/
	public synchronized static String getPlanTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException {
		// Unlike the other pattern-based allocators, the table is not qualified with a schema, so
		// it is looked up in the connection's current database.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			String sql = "select distinct tier from ".concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			// The ___ suffix keeps matches to direct children, exactly three characters longer
			// than parentTier.
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
				return tier;
			}
			int count = 1;
			tier = parentTier.concat("001");
			while (childrenTierList.contains(tier)) {
				if (++count < 10) {
					tier = parentTier.concat("00") + count;
				} else if (count < 100) {
					tier = parentTier.concat("0") + count;
				} else if (count >= 1000) {
					tier = "-1";
					break;
				} else {
					tier = parentTier + count;
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}
	
	/**
	 * 生成父节点下一个可用的tier
	 * 
	 * @param conn
	 *            数据库链接
	 * @param parentId
	 *            父节点的id
	 * @param parentTier
	 *            父节点的tier
	 * @return 父节点下未被占用的tier，超出范围时返回"-1"
	 * @throws SQLException
	 * 
	 */
	public synchronized static String getPlanTier(String table, Integer parentId, String parentTier, Connection conn, Integer projectId) throws SQLException {
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			// Same parent_id query and numbering as getTier(table, parentId, parentTier, conn,
			// projectId).
			String sql = new StringBuilder("select distinct tier from ").append(table).append(" where project_id = ? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
				return tier;
			}
			int count = 1;
			tier = parentTier.concat("001");
			while (childrenTierList.contains(tier)) {
				if (++count < 10) {
					tier = parentTier.concat("00") + count;
				} else if (count < 100) {
					tier = parentTier.concat("0") + count;
				} else if (count >= 1000) {
					tier = "-1";
					break;
				} else {
					tier = parentTier + count;
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}
	
	/**
	* 生成父节点下一个可用的tier
	* 
	* @param conn 数据库链接
	* @param parentTier 父节点的tier
	* @return 父节点下未被占用的tier，超出范围时返回"-1"
	* @throws SQLException
	* 
	*/
	public synchronized static String getComTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException {
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			// Same as the static pattern-based getTier: the schema-qualified
			// testcenter_<projectId> table, direct children via ___, and the lowest free number or
			// "-1".
			String database = new StringBuilder(DefaultSchema.defaultScehma).append("_").append(projectId).toString();
			String sql = "select distinct tier from ".concat(database).concat(".").concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
				return tier;
			}
			int count = 1;
			tier = parentTier.concat("001");
			while (childrenTierList.contains(tier)) {
				if (++count < 10) {
					tier = parentTier.concat("00") + count;
				} else if (count < 100) {
					tier = parentTier.concat("0") + count;
				} else if (count >= 1000) {
					tier = "-1";
					break;
				} else {
					tier = parentTier + count;
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}
	
	public static void main(String[] args) {
		String db2 = "jdbc:db2://192.168.10.110:50000/Test";
		String mysql ="jdbc:mysql://127.0.0.1/testcenter?useUnicode=false&amp;characterEncoding=gb2312";
		// Prints the host part cut from two sample JDBC URLs with the same substring steps as
		// getDBConfig, dropping the port instead of keeping it.
		String db1 = db2.substring(db2.indexOf("//")+2);
		System.out.println("db1:"+db1);
		db1 = db1.substring(0,db1.indexOf("/"));
		System.out.println("db1:"+db1);
		if(db1.indexOf(":")>0){
			db1 = db1.substring(0,db1.indexOf(":"));
		}
		System.out.println("db1:"+db1);
		
		String mysql1 = mysql.substring(mysql.indexOf("//")+2);
		System.out.println("mysql1:"+mysql1);
		mysql1 = mysql1.substring(0,mysql1.indexOf("/"));
		System.out.println("db1:"+mysql1);
		
		
	}

	/**
	 * Used by connRollBack and the two-argument closeSession to log SQL errors.
	 */
	private static Log log = LogFactory.getLog(DbConnection.class);

	/**
	 * 获取数据库的连接方式的参数
	 * 
	 * @return
	 */
	protected String[] getDBConfig1() {
		// Same parsing and result layout as getDBConfig: [0] host, [1] user, [2] password, [3]
		// database, [4] port, defaulting to 3306.
		String[] values = new String[5];
		Properties cfg = HibernateSessionFactory.getConfiguration()
				.getProperties();
		String url = cfg.getProperty("connection.url");
		String port = "3306";
		url = url.substring(url.indexOf("//") + 2);
		int index = url.indexOf("/");
		String database = url.substring(index + 1);
		url = url.substring(0, index);
		if (url.indexOf(":") > 0) {
			int beginIndex = url.indexOf(":");
			port = url.substring(beginIndex + 1);
			url = url.substring(0, beginIndex);
		}
		if (database.indexOf("?") > 0) {
			database = database.substring(0, database.indexOf("?"));
		}
		values[0] = url;
		values[1] = cfg.getProperty("connection.username");
		values[2] = cfg.getProperty("connection.password");
		values[3] = database;
		values[4] = port;
		return values;
	}

	/**
	 * connection回滚事务
	 * 
	 * @param conn
	 */
	public void connRollBack(Connection conn) {
		try {
			// A null connection is skipped, and a failed rollback is logged and printed but not
			// rethrown.
			if (conn != null) {
				conn.rollback();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 关闭SQL或session.connection方式
	 * 
	 * @param conn
	 * @param session
	 */
	public void closeSession(Connection conn, Session session) {
		// Closes the session first, then the connection, with an open check so a closed session is
		// not closed again; only the connection's SQLException is caught and logged.
		if (session != null) {
			if (session.isOpen()) {
				session.close();
			}
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
}
