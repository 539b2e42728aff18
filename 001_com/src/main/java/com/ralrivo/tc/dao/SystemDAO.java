/*
 * Hands out numbered ids from per-project counters kept in the arcsysindex table, one row per
 * project id and name, and writes rows for deleted items into tc_delete_history. Each counter
 * method reads the current idx for its project and name. It inserts a row when none exists,
 * otherwise updates the row, and returns the new value; an SQLException gives -1 instead. Some
 * variants run on a caller's Connection and leave commit to the caller. Others open a Hibernate
 * session through openSession, commit, and release it through closeSession. The variants that take
 * only a property and a project id use the session field, so setSession must be called before
 * them.
 */
package com.ralrivo.tc.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class SystemDAO extends UserInfoDAO implements ISystemDAO {

	protected DataSource dataSource = null;
	/**
	 * Read only by the increaseIndex and decreaseIndex overloads that take no Connection; set
	 * through setSession.
	 */
	protected Session session=null;
    
   
	
	private String database = null;

	public void setProjectId(String projectId) {

	}

	public void setUserName(String userName) {

	}

	@Override
	public void setSession(Session _session) {
		this.session = _session;
	}

	Logger log = Logger.getLogger(SystemDAO.class);

	public SystemDAO() {
		
	}

	/**
	 * Adds one to a counter on the caller's connection and does not commit. With a stored idx of
	 * 7, the row becomes 8 and 8 is returned.
	 */
	protected synchronized int increaseIndex(String property, Connection conn,String projectid) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		int idx;
		try {
			// A project id that is not numeric throws NumberFormatException, which the catch below
			// does not handle.
			int projectId = Integer.parseInt(projectid);
			String database = setDatabase(projectId);
			// The schema prefix is the name setDatabase returns for the project. The project id is
			// joined into the SQL as an int, and only the counter name is a bound parameter.
			sqlstr = "select idx from " + database
					+ ".arcsysindex where project_Id=" + projectId
					+ " and name = ?";
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();

			// With no row, the counter starts at 1, so the first id for a name is 1.
			if (rset == null || rset.next() == false) {

				sqlstr = "insert into " + database + ".arcsysindex values ("
						+ projectId + ",?,1)";
				log.debug(sqlstr);
				executeWithProperty(conn, sqlstr, property);
				return 1;
			}
			idx = rset.getInt(1);

			// The pre-increment runs while the SQL string is built, so the value written and the
			// value returned are the same.
			sqlstr = "update " + database + ".arcsysindex set idx = "
					+ (++idx) + " where project_Id = " + projectId
					+ " and name = ?";
			log.debug(sqlstr);
			executeWithProperty(conn, sqlstr, property);
			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// -1 marks failure; nothing is rolled back here, so the caller decides what to do with
			// its transaction.
			return -1;
		} finally {
			try {
				if (rset != null)
					rset.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
	}
	/**
	 * Reserves len consecutive ids and returns the first of them, again without committing.
	 */
	protected synchronized int increaseIndex(String property, int len, Connection conn,String projectid){
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		int idx;
		try {
			int projectId = Integer.parseInt(projectid);
			String database = setDatabase(projectId);
			sqlstr = "select idx from " + database + ".arcsysindex where project_Id="+projectId+" and name = ?";
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();
			
			if (rset == null || rset.next() == false) {
				
				// A new row stores len and 1 is returned, so ids 1 to len are taken: len 3 stores
				// 3 and returns 1.
				sqlstr = "insert into " + database + ".arcsysindex values ("+projectId+",?,"+len+")";
				log.debug(sqlstr);
				executeWithProperty(conn, sqlstr, property);
				return 1;
			}
			idx = rset.getInt(1);
			
			// With a stored idx of 3 and len 5, the row becomes 8 and the value returned after the
			// increment below is 4, so ids 4 to 8 are reserved.
			sqlstr = "update " + database + ".arcsysindex set idx = " + (idx+len) + " where project_Id = "+projectId+" and name = ?";
			log.debug(sqlstr);
			executeWithProperty(conn, sqlstr, property);
			idx++;
			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			try {
				if (rset != null)
					rset.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
	}
	
	@Override
	public synchronized int increaseTranLenIndex(String property,int len,int projectId){
		Statement stmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		int idx;
		try{
			
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			idx = increaseTranLenIndex(property, len, projectId, conn);
			conn.commit();
			return idx;
		}catch(SQLException sqle){
			sqle.printStackTrace();
			return -1;
		}finally{
			try {
				if (rset != null)
					rset.close();
				if (stmt != null)
					stmt.close();
               // The session is released only once a connection was obtained from it.
               if(conn!=null)
            	   closeSession(session,conn);
			} catch (Exception ex) {
			}
		}
	}
	
	@Override
	public int increaseTranLenIndex(String property,int len,int projectId,Connection conn){
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		int idx;
		try{
			String database = setDatabase(projectId);
			sqlstr = "select idx from " + database + ".arcsysindex where project_Id="+projectId+" and name = ?";
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();
			
			if (rset == null || rset.next() == false) {
				
				sqlstr = "insert into " + database + ".arcsysindex values ("+projectId+",?,"+len+")";
				log.debug(sqlstr);
				executeWithProperty(conn, sqlstr, property);
				return 1;
			}
			idx = rset.getInt(1);
			
			sqlstr = "update " + database + ".arcsysindex set idx = " + (idx+len) + " where project_Id = "+projectId+" and name = ?";
			log.debug(sqlstr);
			executeWithProperty(conn, sqlstr, property);
			idx++;
			return idx;
		}catch(SQLException sqle){
				sqle.printStackTrace();
				return -1;
			} finally {
				try {
					if (rset != null)
						rset.close();
					if (stmt != null)
						stmt.close();
				} catch (Exception ex) {
				}
			}
	}
	
	@Override
	public synchronized int increaseTranIndex(String property,int projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		Connection conn = null;
		int idx;
		Session session = null;
		try {
			String database = setDatabase(projectId);
			log.debug("获取bugNewId.........当前线程 ID 是：" + Thread.currentThread().getName() + " | 当前时间  ID 是：" + new Date().getTime());
			session=openSession();
			conn= session.connection();
			sqlstr = "select idx from " + database
					+ ".arcsysindex where project_Id=" + projectId
					+ " and name = ?";

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();

			if (rset == null || rset.next() == false) {

				sqlstr = "insert into " + database + ".arcsysindex values ("
						+ projectId + ",?,1)";
				executeWithProperty(conn, sqlstr, property);
				// Commits on each return path, and the finally block then closes the statement and
				// the session.
				conn.commit();
				return 1;
			}
			idx = rset.getInt(1);

			sqlstr = "update " + database + ".arcsysindex set idx = "
					+ (++idx) + " where project_Id = " + projectId
					+ " and name = ?";
			executeWithProperty(conn, sqlstr, property);
			conn.commit();
			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			try {
				if (rset != null)
					rset.close();
				if (stmt != null)
					stmt.close();
				closeSession(session, conn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Steps a counter down on the caller's connection. A stored 2 becomes 1, a stored 0 has its
	 * row deleted, and a missing row changes nothing. Errors are printed and not reported to the
	 * caller.
	 */
	protected synchronized void decreaseIndex(String property, Connection conn,String projectid) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		int idx;
		try {
			int projectId = Integer.parseInt(projectid);
			String database = setDatabase(projectId);
			sqlstr = "select idx from " + database
					+ ".arcsysindex where  project_Id = " + projectId
					+ " and name = ?";
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();

			if (rset == null || rset.next() == false) {
				return;
			}
			idx = rset.getInt(1);

			if (idx == 0) {
				sqlstr = "delete from " + database
						+ ".arcsysindex where project_Id = " + projectId
						+ " and  name = ?";
				log.debug(sqlstr);
				executeWithProperty(conn, sqlstr, property);
			} else {
				sqlstr = "update " + database + ".arcsysindex set idx = "
						+ (--idx) + " where project_Id = " + projectId
						+ " and name = ?";
				log.debug(sqlstr);
				executeWithProperty(conn, sqlstr, property);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if (rset != null)
					rset.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}

	}


	@Override
	public void saveDeletedData(String username, String name, int module,Connection conn,int projectId)throws SQLException{
		PreparedStatement pstmt = null;
		String sql = "insert into "+setDatabase(projectId)+".tc_delete_history (project_Id,module,name,created_user,created_date) values (?,?,?,?,?)";
		username = (null == username) ? "nouser" :  username;
		try{
			pstmt =conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, module);
			pstmt.setString(3, name);
			pstmt.setString(4, username);
			pstmt.setString(5, StringUtil.getNow1());
			pstmt.execute();
		}catch(SQLException e){
			log.info(e.getMessage());
			throw e;
		}finally{
			if(pstmt!=null)
				pstmt.close();
		}
	}

	@Override
	public void saveDeletedData(String username, String name, int module,int projectId)throws SQLException{
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		// The pk id is taken and committed in a separate session before the insert, so if the
		// insert fails that id stays used.
		int pkId = increaseTranIndex("tc_delete_history", projectId);
		String sql = "insert into "+setDatabase(projectId)+".tc_delete_history (pk_id,project_Id,module,name,created_user,created_date) values (?,?,?,?,?,?)";
		username = (null == username) ? "nouser" :  username;
		try{
			session = openSession();
			conn = session.connection();
			pstmt =conn.prepareStatement(sql);
			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, module);
			pstmt.setString(4, name);
			pstmt.setString(5, username);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.execute();
			conn.commit();
		}catch(SQLException e){
			// The insert is rolled back and the exception is rethrown after logging.
			conn.rollback();
			log.info(e.getMessage());
			throw e;
		}finally{
			if(pstmt!=null)
				pstmt.close();
			closeSession(session, conn);
		}
	}
	
	
	@Override
	public void saveDeletedDataList(String username,int module,List<String>info,int projectId)throws SQLException{
		// Reserves one id per name. With a stored counter of 10 and three names, the counter
		// becomes 13 and the rows get pk ids 11, 12 and 13.
		int pkId = increaseTranLenIndex("tc_delete_history", info.size(), projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "insert into "+setDatabase(projectId)+".tc_delete_history (pk_id,project_Id,module,name,created_user,created_date) values (?,?,?,?,?,?)";
		username = (null == username) ? "nouser" :  username;
		try{
			// count starts at 1, so batches are sent after the 100th, 200th and so on rows. The
			// final executeBatch sends whatever is left.
			int count = 1;
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			for(String tmpinfo:info){
				pstmt.setInt(1, pkId++);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, module);
				pstmt.setString(4, tmpinfo);
				pstmt.setString(5, username);
				pstmt.setString(6, StringUtil.getNow1());
				pstmt.addBatch();
				// flush the batch every 100 rows
				if(count%100==0){
					pstmt.executeBatch();
				}
				count++;
			}
			pstmt.executeBatch();
			// One commit covers every batch sent on this connection.
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			log.info(e.getMessage());
			throw e;
		}finally{
			if(pstmt!=null)
				pstmt.close();
			closeSession(session, conn);
		}
	}
	
	
	@Override
	public synchronized void saveDeletedDataList(Connection conn,String username,int module,List<String>info,int projectId)throws SQLException{
		PreparedStatement pstmt = null;
		String sql = "insert into "+setDatabase(projectId)+".tc_delete_history (project_Id,module,name,created_user,created_date) values (?,?,?,?,?)";
		username = (null == username) ? "nouser" :  username;
		try{
			int count = 1;
			pstmt = conn.prepareStatement(sql);
			for(String tmpinfo:info){
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, module);
				pstmt.setString(3, tmpinfo);
				pstmt.setString(4, username);
				pstmt.setString(5, StringUtil.getNow1());
				pstmt.addBatch();
				if(count%100==0){
					pstmt.executeBatch();
				}
				count++;
			}
			pstmt.executeBatch();
		}catch(SQLException e){
			log.info(e.getMessage());
			throw e;
		}finally{
			if(pstmt!=null)
				pstmt.close();
		}
	}
	
	public SystemDAO(DataSource ds) {
		dataSource = ds;
	}

	public synchronized String getSystemDB() {
		return "ARConsole";
	}

	/**
	 * The counter wrappers that follow differ only in the name row they use in arcsysindex. Those
	 * that take a Connection leave commit to the caller.
	 */
	public synchronized int increaseSetIndex(Connection conn,String projectId) {
		return increaseIndex("set", conn,projectId);
	}

	public synchronized int increaseAllCaseIndex(Connection conn,String projectId) {
		return increaseIndex("allcase", conn,projectId);
	}

	public synchronized int increaseAllSetIndex(Connection conn,String projectId) {
		return increaseIndex("allset", conn,projectId);
	}

	public synchronized void decreaseSetIndex(Connection conn,String projectId) {
		decreaseIndex("set", conn,projectId);
	}


	public synchronized int increaseRunIndex(Connection conn,String projectId) {
		return increaseIndex("run", conn,projectId);
	}

	public synchronized void decreaseRunIndex(Connection conn,String projectId) {
		decreaseIndex("run", conn,projectId);
	}

	public String getPlanSet() {
		return "plan_set";
	}

	public String getAllSet_set() {
		return "allset_set";
	}

	/**
	 * Every statement passed here has exactly one placeholder, the counter or table name. The
	 * statement is closed even when execute throws.
	 */
	private void executeWithProperty(Connection conn, String sql, String property) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			pstmt.setString(1, property);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Uses the connection of the session given to setSession, turns auto-commit off, commits, and
	 * then closes that connection. Failure returns -1.
	 */
	protected synchronized int increaseIndex(String property,String projectId) {
		Connection conn = null;
		int idx = 0;
		try {
			conn=session.connection();
			conn.setAutoCommit(false);
			idx = increaseIndex(property, conn,projectId);
			conn.commit();
			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Like the increase form above, it commits on the session field's connection and closes it.
	 * Errors are only printed.
	 */
	protected synchronized void decreaseIndex(String property,String projectId) {
		Connection conn = null;
		try {
			conn=session.connection();
			decreaseIndex(property, conn,projectId);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Works in a newly opened session of its own and closes it when done, so a session set earlier
	 * through setSession stays in the session field.
	 */
	protected synchronized int increasePkIndex(String property,String projectId){
		Session session = openSession();
		Connection conn = null;
		int pkId = 0;
		
		try {
			conn= session.connection();
			pkId=increaseIndex(property, conn,projectId);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			// -1 matches the failure value of the other counter methods.
			pkId=-1;
		} finally {
			try {
				closeSession(session, conn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return pkId;
	}
	
	public synchronized int increaseSetIndex(String projectId) {
		return increaseIndex("set", projectId);
	}

	public synchronized void decreaseSetIndex(String projectId) {
		decreaseIndex("set", projectId);
	}

	public synchronized int increaseRunIndex(String projectId) {
		return increaseIndex("run", projectId);
	}

	public synchronized void decreaseRunIndex(String projectId) {
		decreaseIndex("run", projectId);
	}
	
	public synchronized int increaseDataIndex(String projectId,Connection conn) {
		return increaseIndex("Data", conn,projectId);
	}
	
	public synchronized int increaseChecksIndex(String projectId,Connection conn) {
		return increaseIndex("checks", conn,projectId);
	}

	/**
	 * Own-session form: the ReqHis id is committed before it is returned, unlike the Connection
	 * form below.
	 */
	public synchronized int increaseReqHisIndex(String projectId){
		return increasePkIndex("ReqHis", projectId);
	}
	
	public synchronized int increaseReqHisIndex(String projectId,Connection conn){
		return increaseIndex("ReqHis", conn, projectId);
	}
	
	public synchronized int increaseSceneIndex(String projectId,Connection conn){
		return increaseIndex("tc_req_scene", conn, projectId);
	}
	
	@Override
	public synchronized int increasePropertyIndex(String property,String projectId,Connection conn){
		return increaseIndex(property, conn, projectId);
	}

	/**
	 * Returns the first of len reserved ids; the caller commits.
	 */
	public synchronized int increaseLenIndex(String property,int len,Connection conn,String projectId){
		return increaseIndex(property,len, conn, projectId);
	}
	
	public synchronized int increaseReqReviewIndex(String projectId,Connection conn){
		return increaseIndex("ReqReview",conn,projectId);
	}

	public synchronized int increaseTestItemIndex(String projectId,Connection conn){
		return increaseIndex("TestItem",conn,projectId);
	}
	
	public synchronized int increaseNoticeIndex(String projectId,Connection conn){
		return increaseIndex("Notice",conn,projectId);
	}
	
	/**
	 * 使用Hibernate管理的Session中Connection,方便事务的管理
	 */
	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * 关闭hibernate中与session一起创建的connection,同时关闭session使它返回到连接池。
	 */
	public void closeSession(Session session,Connection conn) throws SQLException{
		// The connection is closed first, and then HibernateSessionFactory is asked to close its
		// session.
		if(conn!=null)
			conn.close();
		HibernateSessionFactory.closeSession();
	}

	public void setDatabase(Integer projectId){
		
	}
}
