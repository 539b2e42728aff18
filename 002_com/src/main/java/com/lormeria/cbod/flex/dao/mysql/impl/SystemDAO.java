/*
 * Hands out per-project sequence numbers kept in arcsysindex and appends rows to
 * tc_delete_history. Every counter step reads idx for one (project_Id, name) pair, then either
 * writes idx plus a step or inserts a new row holding the step. Most named wrappers (set, run,
 * allcase, ReqHis and others) only fix the counter name and forward to increaseIndex or
 * increaseTranLenIndex. Overloads that take a Connection leave commit to the caller. The
 * String-project overloads without one use the session field, so setSession must run first.
 * increaseTranIndex, increasePkIndex, increaseTranLenIndex(property, len, projectId) and the
 * connectionless delete-history writers open and close their own sessions through openSession and
 * closeSession.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Keeps numbering counters in table arcsysindex, one row per name and project_Id. It also
 * records deletions in tc_delete_history. The synchronized methods
 * only serialize callers that share this instance.
 */
public class SystemDAO extends DbConnection implements ISystemDAO {
    /**
     * Assigned only by the one-argument constructor.
     */
    protected DataSource dataSource = null;
    /**
     * Read by increaseIndex(String, String) and decreaseIndex(String, String), which fail with a
     * NullPointerException before any SQL if setSession was never called. Several other methods
     * declare a local session that shadows this field.
     */
    protected Session session = null;
    
    /**
     * SQL text goes out at debug level and failures at error level.
     */
    static Log log = LogFactory.getLog(SystemDAO.class);
    
    /**
     * Ignores its argument; every counter takes the project id from its own parameters.
     */
    public void setProjectId(String projectId) {
    }
    
    /**
     * Ignores its argument; the delete-history writers take the user name as a parameter.
     */
    public void setUserName(String userName){
    }
    public void setSession(Session session){
    	this.session=session;
    }
    /**
     * The constructor.
     */
    public SystemDAO() {
        
    }

    /**
     * Returns the next number for the property, or -1 on SQLException. The first call for a name
     * of a project inserts 1 and returns 1. Nothing is committed here, so the caller owns the
     * transaction.
     */
    protected synchronized int increaseIndex(String property, Connection conn,String projectid) {
        // A block of one, so the stored value and the returned value are the same. For example,
        // stored 7 writes 8 and returns 8.
        return increaseIndex(property, 1, conn, projectid);
    }
    
    /**
     * Reserves a block of len numbers. It stores idx + len and returns idx + 1, so the caller owns
     * idx + 1 through idx + len. For example, stored 10 with len 5 stores 15 and returns 11, and
     * the caller owns 11 to 15. A missing row gets len stored and 1 returned, so the block is 1 to
     * len. The one-argument-step overload and increaseLenIndex both come through here.
     */
    protected synchronized int increaseIndex(String property,int len, Connection conn,String projectid) {
        PreparedStatement stmt = null;
        String sqlstr = null;
        ResultSet rset = null;

        int idx = 0;

        try {
        	// A non-numeric projectid throws NumberFormatException, which is not caught here and
        	// propagates. The finally block then meets a null stmt and only logs that.
        	int projectId = Integer.parseInt(projectid);

            sqlstr = "select idx from arcsysindex where project_Id = ? and name = ?";
            log.debug(sqlstr);

            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, projectId);
            stmt.setString(2, property);
            rset = stmt.executeQuery();

            // No row for this project and name means the counter has never been used, so the else
            // branch creates it.
            if (rset != null && rset.next()) {
                idx = rset.getInt(1);
                // Closing the select statement also closes its ResultSet under JDBC before the
                // variable is reused for the write.
                stmt.close();

                // The new value is computed in Java and written as a literal; only the two key
                // columns are bound.
                sqlstr = "update arcsysindex set idx = " + (idx + len)
                        + " where project_Id = ? and name = ?";
                log.debug(sqlstr);

                stmt = conn.prepareStatement(sqlstr);
                stmt.setInt(1, projectId);
                stmt.setString(2, property);
                stmt.execute();
            } else {
                stmt.close();
                // No column list is given, so the insert relies on arcsysindex having exactly
                // project_Id, name and idx in that order.
                sqlstr = "insert into arcsysindex values (?,?," + len + ")";
                log.debug(sqlstr);
                stmt = conn.prepareStatement(sqlstr);
                stmt.setInt(1, projectId);
                stmt.setString(2, property);
                stmt.execute();
                return 1;
            }
            // The first number of the block just stored.
            return idx+1;
        } catch (SQLException sqle) {
            log.error(sqle.getMessage());
            sqle.printStackTrace();

            // -1 is the failure sentinel, which saveDeletedData checks before inserting.
            return -1;
        } finally {
            // Each close has its own try, so a failure closing the ResultSet still lets the
            // statement close.
            try {
                if (rset != null){
                	rset.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * Runs the block reservation in a fresh session of its own and commits it. The local rset and
     * stmt stay null; the ResultSet and statement belong to the delegate.
     */
    public synchronized int increaseTranLenIndex(String property,int len,int projectId) {
        Statement stmt = null;
        ResultSet rset = null;
        Connection conn = null;
        Session session = null;

        try {
        	
            session = openSession();
            conn = session.connection();
            // With auto-commit off, the read and the update or insert become visible together at
            // the commit below.
            conn.setAutoCommit(false);
            int idx = increaseTranLenIndex(property,len,projectId,conn);
            conn.commit();
            return idx;
        } catch (SQLException sqle) {
            log.error(sqle.getMessage());
            sqle.printStackTrace();

            return -1;
        } finally {
            try {
                if (rset != null) {
                    rset.close();
                }
                if (stmt != null){
                	stmt.close();
                }
                if (conn != null){
                	// The session is closed only when connection() succeeded, because conn is null
                	// otherwise.
                	closeSession(null, null, conn, session);
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }

        }
    }
    
    /**
     * Same block arithmetic as the String-project variant. For example, stored 20 with len 3
     * stores 23 and returns 21. A missing row stores len and returns 1.
     */
    public int increaseTranLenIndex(String property, int len, int projectId, Connection conn) {
        PreparedStatement stmt = null;
        String sqlstr = null;
        ResultSet rset = null;

        int idx = 0;

        try {
            sqlstr = "select idx from arcsysindex where project_Id = ? and name = ?";
            log.debug(sqlstr);

            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, projectId);
            stmt.setString(2, property);
            rset = stmt.executeQuery();

            // The project id arrives as an int, so unlike the String variant no parsing failure
            // can happen before the query.
            if (rset != null && rset.next()) {
                idx = rset.getInt(1);
                stmt.close();

                sqlstr = "update arcsysindex set idx = " + (idx + len)
                        + " where project_Id = ? and name = ?";
                log.debug(sqlstr);
                stmt = conn.prepareStatement(sqlstr);
                stmt.setInt(1, projectId);
                stmt.setString(2, property);
                stmt.execute();

            } else {
                stmt.close();
                sqlstr = "insert into arcsysindex values (?,?," + len + ")";
                log.debug(sqlstr);
                stmt = conn.prepareStatement(sqlstr);
                stmt.setInt(1, projectId);
                stmt.setString(2, property);
                stmt.execute();
                return 1;
            }
            return idx+1;
        } catch (SQLException sqle) {
            log.error(sqle.getMessage());
            sqle.printStackTrace();

            return -1;
        } finally {
            try {
                if (rset != null) {
                    rset.close();
                }
                if (stmt != null){
                	stmt.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }
    
    /**
     * Steps the counter by exactly one in its own session and commits on that connection right
     * after the write. It returns the stored value, so stored 41 writes 42 and returns 42, and a
     * missing row inserts 1 and returns 1. saveDeletedData uses it to obtain pk_id.
     */
    public synchronized int increaseTranIndex( String property, int projectId) 
    {
        PreparedStatement stmt = null;
        String sqlstr = null;
        ResultSet rset = null;
        Connection conn = null;
        Session session = null;
   
        try {
        	// Logs the calling thread name and the current time in milliseconds, which helps tell
        	// concurrent callers apart.
        	log.debug("获取bugNewId........."+"当前线程 ID 是："+Thread.currentThread().getName()+" | "+"当前时间  ID 是："+(new Date()).getTime());
            session = openSession();
            conn = session.connection(); 
            sqlstr = "select idx from arcsysindex where project_Id = ? and name = ?";
            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, projectId);
            stmt.setString(2, property);
            rset = stmt.executeQuery();
            if (rset != null && rset.next()) 
            {
                int idx = rset.getInt(1);
                idx++;
                stmt.close();
                sqlstr = "update arcsysindex set idx = " + idx
                        + " where project_Id = ? and name = ?";
                stmt = conn.prepareStatement(sqlstr);
                stmt.setInt(1, projectId);
                stmt.setString(2, property);
                stmt.execute();
                conn.commit();
                return idx;
            } 
            else 
            {
                stmt.close();
                sqlstr = "insert into arcsysindex values (?,?," + 1 + ")";
               
                stmt = conn.prepareStatement(sqlstr);
                stmt.setInt(1, projectId);
                stmt.setString(2, property);
                stmt.execute();
                conn.commit();

                return 1;
            }

        } catch (SQLException sqle) {
            log.error(sqle.getMessage());
            sqle.printStackTrace();

            return -1;
        } finally {
            try {
                if (rset != null){
                	rset.close();
                }
                stmt.close();
                // Runs even after a return inside try, so the session opened above is closed on
                // both the update and the insert path.
                closeSession(null, null, conn, session);
            } catch (SQLException e) {
                log.error(e.getMessage());
                e.printStackTrace();
            }
            
            
        }
    }
    
    /**
     * Steps a counter down by one on the caller's connection without committing. For example,
     * stored 5 becomes 4. Stored 1 becomes 0 and the row stays, and a later call at 0 deletes the
     * row. A missing row changes nothing. SQLException is only logged, and nothing is returned, so
     * the caller cannot tell whether the step happened.
     */
    protected synchronized void decreaseIndex(String property, Connection conn,String projectid) {
        PreparedStatement stmt = null;
        String sqlstr = null;
        ResultSet rset = null;

        try {

        	int projectId = Integer.parseInt(projectid);

            sqlstr = "select idx from arcsysindex where  project_Id = ? and name = ?";
            log.debug(sqlstr);

            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, projectId);
            stmt.setString(2, property);
            rset = stmt.executeQuery();

            if (rset != null && rset.next()) {
                int idx = rset.getInt(1);
                stmt.close();

                // A counter already at zero is removed instead of going negative, so the next
                // increase starts again from the insert path and returns 1.
                if (idx == 0) {
                    sqlstr = "delete from arcsysindex where project_Id = ? and  name = ?";
                    log.debug(sqlstr);

                    stmt = conn.prepareStatement(sqlstr);
                    stmt.setInt(1, projectId);
                    stmt.setString(2, property);
                    stmt.execute();
                } else {
                    // The pre-decrement makes the literal the new value: idx 5 writes 4.
                    sqlstr = "update arcsysindex set idx = " + (--idx)
                            + " where project_Id = ? and name = ?";
                    log.debug(sqlstr);

                    stmt = conn.prepareStatement(sqlstr);
                    stmt.setInt(1, projectId);
                    stmt.setString(2, property);
                    stmt.execute();
                }
            }
        } catch (SQLException sqle) {
            log.error(sqle.getMessage());
            sqle.printStackTrace();
        } finally {
            try {
            	if (rset != null){
            		rset.close();
            	}
            } catch (Exception e) {
                log.error(e.getMessage());
            }

            try {
				stmt.close();
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * Writes one history row on the caller's connection without committing. Here pk_id is not set.
     * An insert SQLException is logged and rethrown.
     */
    public void saveDeletedData(String username,String name, int module ,Connection conn,int projectId) throws SQLException
    {
    	PreparedStatement pstmt = null;
		
		// Project -1 writes into DefaultSchema.defaultScehma; any other id uses
		// DefaultSchema.getDatabase(projectId) as the schema prefix.
		String sql = "insert into " + (projectId == -1 ? DefaultSchema.defaultScehma : DefaultSchema.getDatabase(projectId)) + ".tc_delete_history (" +
		"project_Id,module,name,created_user," +
		"created_date" +
		") values (?,?,?,?,?)";

		// A null user is stored as the text nouser, so created_user is never null from this
		// method.
		if (username==null){
			username = "nouser";
		}

		try {


			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, module);
			pstmt.setString(3, name);
			pstmt.setString(4, username);
			// created_date is bound as the text StringUtil.getNow1 returns, not as a SQL date
			// value.
			pstmt.setString(5, StringUtil.getNow1());
			
			pstmt.execute();

		} catch (SQLException e) {
			log.error(e.getMessage());
			log.info(e.getMessage());
			throw e;
		}finally{
			if (pstmt != null)
				pstmt.close();
		}
    }
    
    /**
     * Takes pk_id from increaseTranIndex in one committed session, then inserts the row in a
     * second session and commits that. A pk_id of -1 ends the call silently without throwing.
     * Because the counter step commits first, a later insert failure still leaves that number
     * consumed.
     */
    public void saveDeletedData(String username,String name, int module ,int projectId) throws SQLException {
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn=null;
		
		int pkId = increaseTranIndex("tc_delete_history", projectId);
		if (pkId == -1) {
			log.info("no pk_id for tc_delete_history, row not saved");
			return;
		}
		String sql = "insert into " + (projectId == -1 ? DefaultSchema.defaultScehma : DefaultSchema.getDatabase(projectId)) + ".tc_delete_history (" +
		"pk_id,project_Id,module,name,created_user," +
		"created_date" +
		") values (?,?,?,?,?,?)";

		if (username==null){
			username = "nouser";
		}

		try {


			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, module);
			pstmt.setString(4, name);
			pstmt.setString(5, username);
			pstmt.setString(6, StringUtil.getNow1());
			
			pstmt.execute();
			conn.commit();

		} catch (SQLException e) {
			log.error(e.getMessage());
			// Undoes the insert on this session's connection before the exception is rethrown to
			// the caller.
			conn.rollback();
			log.info(e.getMessage());
			throw e;
		}finally{
			if (pstmt != null)
				pstmt.close();
			// Runs on success and failure alike, so the second session is always handed back.
			closeSession(null,null,conn, session);
		}
	}

    /**
     * Writes one history row per list entry in its own session and commits once after the last
     * batch. On SQLException it rolls back, logs and rethrows.
     */
    public void saveDeletedDataList(String username, int module ,List<String> info,int projectId) throws SQLException   {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		
		String sql = "insert into " + (projectId == -1 ? DefaultSchema.defaultScehma : DefaultSchema.getDatabase(projectId)) + ".tc_delete_history (" +
		"project_Id,module,name,created_user," +
		"created_date" +
		") values (?,?,?,?,?)";

		if (username==null){
			username = "nouser";
		}

		try {
			session = openSession();
			conn= session.connection();
			pstmt = conn.prepareStatement(sql);
			// c counts entries from 1. The batch is sent after every 100th entry: 250 entries send
			// 100, 100, then 50 at the final executeBatch. An empty list sends an empty batch and
			// still commits.
			int c=1;
			for( String tmpinfo :info )
			{
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, module);
				pstmt.setString(3, tmpinfo);
				pstmt.setString(4, username);
				pstmt.setString(5, StringUtil.getNow1());
				
				pstmt.addBatch();
				
				if ((c % 100) == 0 ){
					pstmt.executeBatch();
				}
				c++;
			}
			// Sends the remainder after the last full hundred. When the count is a multiple of
			// 100, this batch is empty.
			pstmt.executeBatch();
			conn.commit();

		} catch (SQLException e) {
			log.error(e.getMessage());
			// Discards work not yet committed, which covers batches already sent at the hundred
			// marks when the connection is not in auto-commit mode.
			conn.rollback();
			log.info(e.getMessage());
			throw e;
		} finally{
        	if(pstmt!=null){
        		pstmt.close();
        	}
        	closeSession(null, null, conn, session);
		 	
         }
	

    }
    /**
     * Same batching as the session variant, but on the caller's connection. It neither commits nor
     * rolls back, so the caller decides the fate of every sent batch.
     */
    public synchronized void saveDeletedDataList(Connection conn,String username, int module ,List<String> info,int projectId) throws SQLException   {
		
		PreparedStatement pstmt = null;
		
		String sql = "insert into " + (projectId == -1 ? DefaultSchema.defaultScehma : DefaultSchema.getDatabase(projectId)) + ".tc_delete_history (" +
		"project_Id,module,name,created_user," +
		"created_date" +
		") values (?,?,?,?,?)";

		if (username==null){
			username = "nouser";
		}

		try {


			pstmt = conn.prepareStatement(sql);
			int c=1;
			for( String tmpinfo :info )
			{
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, module);
				pstmt.setString(3, tmpinfo);
				pstmt.setString(4, username);
				pstmt.setString(5, StringUtil.getNow1());
				
				pstmt.addBatch();
				
				if ((c % 100) == 0 ){
					pstmt.executeBatch();
				}
				c++;
			}
			pstmt.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			log.info(e.getMessage());
			throw e;
		}finally{
			if (pstmt != null){
				pstmt.close();
			}
		}

    }

    /**
     * Keeps the DataSource. The session field stays null until setSession assigns it.
     */
    public SystemDAO(DataSource ds) {
        dataSource = ds;
    }

    /**
     * Returns a fixed name that does not depend on any project.
     */
    public synchronized String getSystemDB() {
        return "ARConsole";
    }

    /**
     * Each wrapper fixes one counter name and takes the caller's connection, so the commit stays
     * with the caller. set and run pair with decreaseSetIndex and decreaseRunIndex on the same
     * rows.
     */
    public synchronized int increaseSetIndex(Connection conn,String projectId) {
        return increaseIndex("set", conn,projectId);
    }

    public synchronized int increaseAllCaseIndex(Connection conn,String projectId) {
        return increaseIndex("allcase", conn,projectId);
    }

    public synchronized int increasePlanIndex(Connection conn,String projectId) {
        return increaseIndex("testplan", conn,projectId);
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
     * Steps by one on the connection of the session field, committing and then closing that
     * connection itself instead of calling closeSession. It returns -1 on SQLException.
     */
    protected synchronized int increaseIndex(String property,String projectId) {
        Connection conn = null;
        int idx = 0;
        
        try {
            conn = session.connection();
            // Auto-commit is turned off so the read and write of the delegate commit as one unit.
            conn.setAutoCommit(false);

            idx = increaseIndex(property, conn, projectId);
            conn.commit();

            return idx;
        } catch (SQLException sqle) {
            log.error(sqle.getMessage());
            sqle.printStackTrace();
            
            return -1;
        } finally {
            try {
				if (conn != null){
					conn.close();
				}
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * Steps a counter down on the session field's connection and commits. The inner call logs its
     * own SQLException and returns normally, so the catch here only sees failures from
     * connection() or commit().
     */
    protected synchronized void decreaseIndex(String property,String projectId) {
        Connection conn = null;
        
        try {
            conn = session.connection();
            decreaseIndex(property, conn, projectId);
            conn.commit();
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            try {
				if (conn != null){
					conn.close();
				}
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }


    /**
     * Works in a freshly opened session of its own, leaving the session field (set through
     * setSession) as it was, and closes it afterwards. Returns -1 on SQLException.
     */
    protected synchronized int increasePkIndex(String property, String projectId) {
		// openSession runs outside the try, so its failures propagate to the caller instead of
		// turning into -1.
		Session session = openSession();
		Connection conn = null;
		int pkId = 0;
		try {
			conn = session.connection();
			pkId = increaseIndex(property, conn, projectId);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			pkId = -1;
		} finally {
			closeSession(null, null, conn, session);
		}
		return pkId;
	}


    /**
     * Like the other connectionless String-project wrappers below, it goes through the session
     * field and needs setSession first.
     */
    public synchronized int increaseSetIndex(String projectId) {
        return increaseIndex("set",projectId);
    }
    

    public synchronized void decreaseSetIndex(String projectId) {
        decreaseIndex("set",projectId);
    }

    public synchronized int increaseRunIndex(String projectId) {
        return increaseIndex("run",projectId);
    }
    
    public synchronized void decreaseRunIndex(String projectId) {
        decreaseIndex("run",projectId);
    }

    public synchronized int increaseDataIndex(String projectId,Connection conn) {
        return increaseIndex("Data",conn,projectId);
    }

    public synchronized int increaseChecksIndex(String projectId,Connection conn) {
        return increaseIndex("checks",conn,projectId);
    }
    
	/**
	 * Shares the ReqHis row with the overload below. This one commits in its own session, while
	 * that one leaves the commit to the caller's transaction.
	 */
	public synchronized int increaseReqHisIndex(String projectId) {
		return increasePkIndex("ReqHis", projectId);
	}
	
	public synchronized int increaseReqHisIndex(String projectId,Connection conn) {
		return increaseIndex("ReqHis", conn, projectId);
	}
	
	
	public synchronized int increaseSceneIndex(String projectId,Connection conn){
		return increaseIndex("tc_req_scene", conn, projectId);
	}
	
	/**
	 * Accepts any counter name, so a new counter row appears on first use with no other setup.
	 */
	public synchronized int increasePropertyIndex(String property,String projectId,Connection conn){
		return increaseIndex(property, conn, projectId);
	}
	
	
	/**
	 * Block form: the caller owns the returned number through that number plus len minus one.
	 */
	public synchronized int increaseLenIndex(String property,int len,Connection conn,String projectId){
		return increaseIndex(property,len, conn, projectId);
	}
    
	public synchronized int increaseReqReviewIndex(String projectId,Connection conn){
		return increaseIndex("ReqReview", conn, projectId);
	}

	public synchronized int increaseTestItemIndex(String projectId,Connection conn){
		return increaseIndex("TestItem", conn, projectId);
	}
	
	public synchronized int increaseNoticeIndex(String projectId,Connection conn){
		return increaseIndex("Notice", conn, projectId);
	}

	/**
	 * Same numbers as the two-argument overload (a block of one), on the caller's connection, which it commits.
	 */
	@Override
	public synchronized int increaseTranIndex(String property,int projectId,Connection conn)
	{
		// The delegate returns -1 on its own SQL failure, and the commit still runs in that case.
		// Only a failing commit reaches the catch here.
		try {
			int idx = increaseTranLenIndex(property, 1, projectId, conn);
			conn.commit();
			return idx;
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			return -1;
		}
	}

}
