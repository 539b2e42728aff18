/*
 * Keeps role rows, using a Hibernate session for single saves and lookups and JDBC for batch
 * inserts, a user's role lookup and clearing the table. Batch inserts and both clears use the
 * fixed testcenter.sw_role table, while the user lookup takes its schema from the project id.
 * Methods given a Connection do not commit it. The no-argument deleteAllRole takes its connection
 * from the session and commits or rolls back itself.
 */
package org.rennotra.hibernate.dao;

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
 * Role entities. 
 */
public class RoleDAO extends BaseDAO implements IRoleDAO {

	public void addRole(Role role) {
		Session session=null;
		try {
			// The session is neither flushed nor closed here, and a HibernateException is only
			// printed, so the caller gets no sign of failure.
			session=getSession();
			session.save(role);
		} catch (HibernateException he) {
			he.printStackTrace();
		}

	}

	@Override
	public boolean addRoleSet(Role[] roles, int cache,Connection conn) {
		
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into  testcenter.sw_role(roleid,name) values(?,?)");
			for (int i = 0; i < roles.length; i++) {
				pstmt.setInt(1, roles[i].getRoleid());
				pstmt.setString(2, roles[i].getName());
				pstmt.addBatch();
				// With cache 100, the first executeBatch sends rows 0 to 100 (101 rows) and each
				// later one 100 rows, and the call after the loop sends the rest. cache must be
				// positive: zero throws ArithmeticException at the second element.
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
	public Role getRoleById(Integer roleId) {
		Session session=null;
		try {
			session=getSession();
			return (Role) session.get(Role.class, roleId);
		} catch (HibernateException he) {
			he.printStackTrace();
		}

		return null;
	}


	 

	//根据用户ID和项目获取角色信息
	@Override
	public Role getRoleByUserId(Integer userId, Integer roleId,
			Integer projectId, Connection conn) {
		Role role =null;
		PreparedStatement pstmt =null;
		ResultSet rset=null;
		try {
			String sql="select * from "+setDatabase(projectId)+".sw_role where roleId in (select roleId from "+setDatabase(projectId)+".user where userid = ?)";
			pstmt =conn.prepareStatement(sql);
			pstmt.setInt(1, userId);
			rset=pstmt.executeQuery();
			// Only the first row is used, and its columns are read by position. With no row, or on
			// SQLException, the result is null.
			if(rset.next()){
				 role = new Role();
				role.setRoleid(rset.getInt(1));
				role.setName(rset.getString(2));
			}
			
		} catch (SQLException he) {
			he.printStackTrace();
			return role;
		}finally{
			closeSession(rset, pstmt, null,null);
		}
		return role;
	}

	@Override
	public boolean deleteAllRole(Connection conn) {
		String sql = "";
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			boolean flag = false;
			rset = stmt.executeQuery("select count(*) from testcenter.sw_role");
			// The clear runs only when the count is above zero, so an empty table returns true
			// with nothing executed.
			if (rset.next() && rset.getInt(1) > 0) {
				flag = true;
			}
			if (flag) {
				// MySQL gets TRUNCATE; any other configured database gets DELETE.
				if (DBconfig.db_name.equals("mysql")) {
					sql = "TRUNCATE table  testcenter.sw_role;";
				} else {
					sql = "delete from  testcenter.sw_role";
				}
				stmt.executeUpdate(sql);
			}
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(rset, stmt, null,null);
		}
		return true;
	}

	@Override
	public boolean deleteAllRole() {
		Connection conn = null;
		Session session = null;
		String sql = "";
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = getSession();
			conn = session.connection();
			// Autocommit is off, so the clear is committed explicitly, and an SQLException is
			// rolled back through connRollBack.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			boolean flag = false;
			rset = stmt.executeQuery("select count(*) from testcenter.sw_role");
			if (rset.next() && rset.getInt(1) > 0) {
				flag = true;
			}
			if (flag) {
				if (DBconfig.db_name.equals("mysql")) {
					sql = "TRUNCATE table  testcenter.sw_role;";
				} else {
					sql = "delete from  testcenter.sw_role";
				}
				stmt.executeUpdate(sql);
			}
			conn.commit();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			connRollBack(e, conn, null);
			return false;
		}finally{
			closeSession(rset, stmt, conn,session);
		}
		return true;
	
	}
}
