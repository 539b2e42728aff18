/*
 * Reads, bulk-loads and clears roles in the sw_role table using two access styles. Hibernate
 * sessions from getSession handle single-entity save and lookup. Plain JDBC on a Connection
 * handles batch insert, lookup by user and delete. The JDBC methods close only the statements and
 * result sets they open and leave the caller's connection open, while the no-argument
 * deleteAllRole opens its own session and connection and hands all of them to closeSession.
 * Failures are printed and turned into false or null results instead of being thrown.
 */
package org.rennotra.hibernate.dao.db2;

import com.ixvavex.report.dao.impl.BaseDAO;
import com.lormeria.cbod.init.impl.DBconfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRoleDAO;
import org.rennotra.hibernate.mapping.Role;

/**
 * IRoleDAO Impl
 * 
 */
public class RoleDAO extends BaseDAO implements IRoleDAO {

	/**
	 * Errors are printed and swallowed, so a caller cannot tell from this method whether the save
	 * happened.
	 */
	public void addRole(Role role) {
		Session session = null;
			try {
				session = getSession();
				session.save(role);
			} catch (HibernateException he) {
				he.printStackTrace();
			}
	}

	@Override
	public boolean addRoleSet(Role[] roles, int cache, Connection conn) {
		PreparedStatement pstmt = null;
		try{
			// The schema is fixed to testcenter here, unlike the project-scoped methods that build
			// it with setDatabase.
			pstmt = conn.prepareStatement("insert into  testcenter.sw_role(roleid,name) values(?,?)");
			for(int i=0;i<roles.length;i++){
				pstmt.setInt(1, roles[i].getRoleid());
				pstmt.setString(2, roles[i].getName());
				pstmt.addBatch();
				// Flushes every cache rows to bound the batch size: with cache = 100 the first
				// executeBatch sends indices 0..100 (101 rows), then each further 100. The i != 0
				// test avoids a one-row flush at the start. cache must be positive, since zero
				// makes i % cache throw ArithmeticException from the second element on.
				if(i!=0&&i%cache==0)
					pstmt.executeBatch();
			}
			// Sends whatever is left after the last periodic flush; the batch may be empty when
			// roles is empty or the last index was a flush point.
			pstmt.executeBatch();
			return true; 
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			// Only the statement is released; conn stays open and belongs to the caller.
			super.closeSession(null, pstmt, null, null);
		}
		return false;
	}
	
	@Override
	public Role getRoleById( Integer roleId) {
		Session session = null;
			try {
				session = getSession();
				// Session.get yields null when no row has this id, so a null result means either
				// not found or a swallowed HibernateException.
				return (Role) session.get(Role.class, roleId);
			} catch (HibernateException he) {
				he.printStackTrace();
			}
		return null;
	}

	@Override
	public Role getRoleByUserId( Integer userId,Integer roleId, Integer projectId,Connection conn) {
		Role role = null;
		PreparedStatement pstmt= null;
		ResultSet rset = null;
		try {
			// Selects roles whose roleId matches the given user's row in the project schema's user
			// table; only userId is bound as a parameter.
			String sql = new StringBuilder()
					.append("select * from ").append(setDatabase(projectId))
					.append(".sw_role where roleId in (select roleId from ")
					.append(setDatabase(projectId)).append(".user where userid = ?)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			// Only the first matching row is used, read by position, so the table's first two
			// columns must be roleid then name; no match or an SQLException leaves the result
			// null.
			if (rset.next()) {
				role = new Role();
				role.setRoleid(rset.getInt(1));
				role.setName(rset.getString(2));
			}
		} catch (SQLException he) {
			he.printStackTrace();
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return role;
	}

	@Override
	public boolean deleteAllRole(Connection conn) {
		String sql ="";
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt = conn.createStatement();
			boolean flag = false;
			// Counting first means an empty table skips the delete entirely and still reports
			// true.
			rset = stmt.executeQuery("select count(*) from testcenter.sw_role");
			if(rset.next()&&rset.getInt(1)>0)
				flag = true;
			if(flag){
				// MySQL gets TRUNCATE; any other configured database gets a plain DELETE of every
				// row.
				if(DBconfig.db_name.equals("mysql"))
					sql = "TRUNCATE table  testcenter.sw_role;";
				else sql = "delete from  testcenter.sw_role";
				stmt.executeUpdate(sql);
			}
		}catch(HibernateException he){
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			super.closeSession(rset, stmt, null, null);
		}
		return true;
	}
	@Override
	public boolean deleteAllRole() {
		Connection conn = null;
		Session session = null;
		String sql ="";
		Statement stmt = null;
		ResultSet rset = null;
		try{
			// Unlike the overload above, this one takes its JDBC connection from its own Hibernate
			// session and so passes conn and session to closeSession too.
			session = getSession();
			conn = session.connection();
			stmt = conn.createStatement();
			boolean flag = false;
			rset = stmt.executeQuery("select count(*) from testcenter.sw_role");
			if(rset.next()&&rset.getInt(1)>0)
				flag = true;
			if(flag){
				if(DBconfig.db_name.equals("mysql"))
					sql = "TRUNCATE table  testcenter.sw_role;";
				else sql = "delete from  testcenter.sw_role";
				stmt.executeUpdate(sql);
			}
		}catch(HibernateException he){
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			super.closeSession(rset, stmt, conn, session);
		}
		return true;
	}

}
