/*
 * Reads and sets a single persisted flag. The read uses plain JDBC on the session's connection
 * against the fixed schema testcenter rather than setDatabase, and the write updates the entity
 * with id 1 through the session.
 */
package org.rennotra.hibernate.dao;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;
import org.rennotra.hibernate.mapping.Persistensed;

public class PersistensedDAO extends BaseDAO implements IPersistensedDAO {
	
	public boolean IfPersistensed(){
		
		Session session = null;
		Connection conn = null;		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			int res = 0;
			session = getSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select ifpsersistensed from ")
			.append("testcenter")
			.append(".Persistensed");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			// Only the first row is read; with no row res stays 0, so the method returns false, as
			// it does for any value of 0 or below.
			if(rset.next()){
				res = rset.getByte(1);
			}
			if(res<=0){
				return false;
			}			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The connection and session go to closeSession as well here, since both were obtained
			// inside this method.
			closeSession(rset, pstmt, conn, session);
		}
		return true;
	}
	
	public boolean setPersistenseInfo(boolean isPersistensed){
		Session session = null;
		try {
			session = getSession();
			// A new Persistensed carrying id 1 is passed to session.update, which targets the row
			// with that id; no flush is issued here.
			Persistensed per = new Persistensed();
			per.setPsersistenseid(1);
			if(isPersistensed){
				per.setIfpsersistensed(Byte.valueOf("1"));
			}else{
				per.setIfpsersistensed(Byte.valueOf("0"));
			}
			session.update(per);			
			return true;
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}
	}
}
