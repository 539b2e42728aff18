/*
 * Manages user records. Single add, update, lookup and delete go through a Hibernate session that
 * each method closes in its finally block, while bulk insert and clear-all use JDBC.
 * DBconfig.db_name decides how the user table name is quoted: backticks for mysql, and plain or
 * bracketed names otherwise. Failures are printed and returned as false or null.
 */
package org.rennotra.hibernate.dao;

import com.ixvavex.report.dao.impl.BaseDAO;
import com.lormeria.cbod.init.impl.DBconfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.hibernate.dao.inter.IUserDAO;
import org.rennotra.hibernate.mapping.User;

/**
 * User entities. 
 */
public class UserDAO extends BaseDAO implements IUserDAO {

	@Override
	public boolean addUser(User user) {
		Session session=null;
		try {
			session=getSession();
			session.save(user);
			// Flushing makes the insert reach the database before the session is closed below.
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}finally{
			closeSession(session);
		}
		return true;

	}

	@Override
	public boolean updateUser(User user) {
		Session session=null;
		try {
			session=getSession();
			session.update(user);
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}finally{
			closeSession(session);
		}
		return true;

	}

	@Override
	public User queryUserById(Integer userId) {
		Session session=null;
		User user=null;
		try {
			session=getSession();
			Query q =
				session.createQuery("from User u where u.userid=:userId");	
			// userId is bound by name, and only the first match is returned. Null comes back when
			// nothing matches or the query fails.
			List<User> list =q.setInteger("userId", userId).list();
			if(list!=null&&list.size()>0){
				user=list.get(0);
			}
			return user;
		} catch (HibernateException he) {
			he.printStackTrace();

		}finally{
			closeSession(session);
		}
		return null;
	}

	@Override
	public boolean deleteUser(User user) {
		Session session=null;
		session=getSession();
		// The transaction starts before the try, so a failure in getSession or beginTransaction
		// reaches the caller instead of returning false.
		Transaction tr =session.beginTransaction();
		try {
			session.delete(user);
			tr.commit();
		} catch (HibernateException he) {
			he.printStackTrace();
			// Rolling back undoes the failed delete before the session is closed.
			tr.rollback();
			return false;
		}finally{
			closeSession(session);
		}
		return true;

	}

	

	@Override
	public boolean addUserSet(User[] users, int cache, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// MySQL gets the table name in backticks, and other databases get it unquoted.
			if(DBconfig.db_name.equals("mysql")){
			    pstmt = conn.prepareStatement("insert into  testcenter.`user`(userid,name,roleid) values(?,?,?)");
			}else{
				pstmt = conn.prepareStatement("insert into  testcenter.user(userid,name,roleid) values(?,?,?)");
			}
			for (int i = 0; i < users.length; i++) {
				pstmt.setInt(1, users[i].getUserid());
				pstmt.setString(2, users[i].getName());
				pstmt.setInt(3, users[i].getRole().getRoleid());
				pstmt.addBatch();
				if(i!=0 && i%cache==0)
				  pstmt.executeBatch();
			}
			pstmt.executeBatch();

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	@Override
	public boolean deleteAllUser() {
		Session session = null;
		Connection conn = null;
		String sql = "";
		Statement stmt = null;
		try {
			session = getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			// Unlike the role clear, no row count is checked first. The table name has no schema
			// prefix, so the user table of the connection's default schema is cleared.
			if (DBconfig.db_name.equals("mysql")) {
				sql = "TRUNCATE table `user`;";
			} else {
				sql = "delete from [user]";
			}
			stmt.executeUpdate(sql);
			conn.commit();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			connRollBack(e, conn, null);
			return false;
		}finally{
			closeSession(null, stmt, conn,session);
		}
		return true;
	}
	

}
