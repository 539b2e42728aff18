/*
 * Stores named report queries in tc_custom_report and runs a query given as text, returning its
 * column labels and rows as strings. getResultBySql runs on a read-only transaction begun on the
 * borrowed connection, which is committed at the end or rolled back on error. saveSql, updateSql
 * and deleteSqlById turn auto-commit off and commit after their single statement. Every method
 * logs errors and rethrows them, then releases its resources through the inherited closeSession.
 * getSqlList and queryById read select * by position, so they depend on the table's column order.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.CustomReport;
import com.lormeria.cbod.flex.dao.inter.ICustomReporotDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class CustomReporotDao extends DbConnection implements ICustomReporotDao{

	private static Log log = LogFactory.getLog(CustomReporotDao.class);
	
	/**
	 * Element 0 holds the column labels, and each later element is one row. For "select id as no,
	 * name from t" with two rows the result is [[no, name], [1, a], [2, b]]; an empty result still
	 * returns the header.
	 */
	public List<String[]> getResultBySql(String sql) throws Exception {
		List<String[]> resultList = new ArrayList<String[]>();
		Session session = null;
		Connection conn = null;
		ResultSet rSet = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			// 报表只查询：在只读事务中执行，写数据的语句由数据库拒绝
			Statement readOnly = conn.createStatement();
			readOnly.execute("start transaction read only");
			// Closing this statement does not end the transaction, which belongs to the connection
			// and stays open for the query below.
			readOnly.close();
			pstmt = conn.prepareStatement(sql);
			rSet = pstmt.executeQuery();
			
			ResultSetMetaData rsmd = rSet.getMetaData();
			
			int num = rsmd.getColumnCount();
			
			String[] datas = new String[num] ;
			
			for(int i =0;i<num;i++){
				// getColumnLabel returns the AS alias when one is given, and JDBC columns count
				// from 1, hence i+1.
				datas[i] = rsmd.getColumnLabel(i+1);
			}
			
			resultList.add(datas);
			
			while(rSet.next()){
				// A fresh array for each row is needed; reusing one would make every list entry
				// point at the same, last row.
				datas = new String[num] ;
				for(int i =0;i<num;i++){
					datas[i] = rSet.getString(i+1) ;
				}
				
				resultList.add(datas);
			}
			conn.commit();// 结束只读事务，连接回到池中后照常读写
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			// Rolling back also ends the read-only transaction, so the connection is not left in
			// that mode after a failed query.
			connRollBack(conn);
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return resultList;
	}

	public Integer saveSql(CustomReport cr) throws Exception {
		int returnId = 0 ;
		Session session = null;
		Connection conn = null;
		ResultSet rSet = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null ;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "insert into tc_custom_report (dataName,dataShowSQL,dataQuerySQL,dataDesc,default1) values (?,?,?,?,?)" ;
			
			// RETURN_GENERATED_KEYS is needed, or getGeneratedKeys below has no keys to return.
			pstmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, cr.getDataName());
			pstmt.setString(2, cr.getDataShowSQL());
			pstmt.setString(3, cr.getDataQuerySQL());
			pstmt.setString(4, cr.getDataDesc());
			pstmt.setString(5, cr.getDefault1());
			pstmt.executeUpdate();
		
			rset=pstmt.getGeneratedKeys();
			if(rset.next()){
				returnId = rset.getInt(1);
			}
			// Auto-commit is off, so without this commit the insert would not be kept.
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnId ;
	}

	/**
	 * Returns true whenever no exception occurs, even when no row has the given id, because the
	 * update count is not checked.
	 */
	public boolean updateSql(CustomReport cr) throws Exception {
		Session session = null;
		Connection conn = null;
		ResultSet rSet = null;
		PreparedStatement pstmt = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update tc_custom_report set dataName =?,dataShowSQL=?,dataQuerySQL=?,dataDesc=?,default1=? where id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, cr.getDataName());
			pstmt.setString(2, cr.getDataShowSQL());
			pstmt.setString(3, cr.getDataQuerySQL());
			pstmt.setString(4, cr.getDataDesc());
			pstmt.setString(5, cr.getDefault1());
			pstmt.setInt(6, cr.getId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return true ;
	}

	/**
	 * Like updateSql, returns true even if nothing was deleted, since the affected row count is
	 * ignored.
	 */
	public boolean deleteSqlById(Integer id) throws Exception {
		Session session = null;
		Connection conn = null;
		ResultSet rSet = null;
		PreparedStatement pstmt = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql ="delete from tc_custom_report where id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.executeUpdate();
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return true ;
	}

	/**
	 * Maps columns 1 to 10 by position: id, dataName, dataShowSQL, dataQuerySQL, dataDesc, then
	 * default1 to default5. Adding or reordering table columns shifts this mapping.
	 */
	public List<CustomReport> getSqlList() throws Exception {
		List<CustomReport> returnList = new ArrayList<CustomReport>();
		Session session = null;
		Connection conn = null;
		ResultSet rSet = null;
		PreparedStatement pstmt = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = "select * from tc_custom_report";
			pstmt = conn.prepareStatement(sql);
			rSet=pstmt.executeQuery();
			while(rSet.next()){
				CustomReport bean = new CustomReport();
				bean.setId(rSet.getInt(1));
				bean.setDataName(rSet.getString(2));
				bean.setDataShowSQL(rSet.getString(3));
				bean.setDataQuerySQL(rSet.getString(4));
				bean.setDataDesc(rSet.getString(5));
				bean.setDefault1(rSet.getString(6));
				bean.setDefault2(rSet.getString(7));
				bean.setDefault3(rSet.getString(8));
				bean.setDefault4(rSet.getString(9));
				bean.setDefault5(rSet.getString(10));
				
				returnList.add(bean);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return returnList ;
	}

	/**
	 * Returns null when no row has the id, and only the first row found is read. The column
	 * mapping matches getSqlList.
	 */
	public CustomReport queryById(Integer id) throws Exception {
		CustomReport bean = null ;
		Session session = null;
		Connection conn = null;
		ResultSet rSet = null;
		PreparedStatement pstmt = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = "select * from tc_custom_report where id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			rSet=pstmt.executeQuery();
			if(rSet.next()){
				bean = new CustomReport();
				bean.setId(rSet.getInt(1));
				bean.setDataName(rSet.getString(2));
				bean.setDataShowSQL(rSet.getString(3));
				bean.setDataQuerySQL(rSet.getString(4));
				bean.setDataDesc(rSet.getString(5));
				bean.setDefault1(rSet.getString(6));
				bean.setDefault2(rSet.getString(7));
				bean.setDefault3(rSet.getString(8));
				bean.setDefault4(rSet.getString(9));
				bean.setDefault5(rSet.getString(10));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return bean ;
	}

}
