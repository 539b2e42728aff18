/*
 * Reads the cases of a scene and copies values between two kinds of rows in the per-project
 * allcase_set_io table for those cases. getCaseBySceneId wraps the shared lookup in its own
 * session. copyHandDataToAuto runs the lookup and its updates on one connection in a single
 * transaction.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcSceneExtendDAO extends TestCaseCommanDAO {
	
	/**
	 * Log4j logger; copyHandDataToAuto logs the failure message through it before rethrowing.
	 */
	Logger logger = Logger.getLogger(TcSceneExtendDAO.class);
	/**
	 * 通过sceneId获取该sceneId下的用例
	 * 
	 * @param sceneId
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public List<Allcase> getCaseBySceneId(int sceneId, int projectId) throws SQLException{
		
		// Returns the scene's cases with pk_Id, name and table name, or null when the scene has
		// none; the connection opened here is passed to closeSession after the helper returns.
		Session session = null;
		Connection conn = null;
		List<Allcase> list = null;
		try {
			session = openSession();
			conn = session.connection();
			list = getAllcaseBySceneId(sceneId, projectId, conn);
		} finally {
			closeSession(null, null, conn, session);
		}
		return list;
	}
	
	
	/*
	 * 通过sceneId获取该sceneId下的用例
	 */
	private List<Allcase> getAllcaseBySceneId(int sceneId, int projectId, Connection conn) throws SQLException{
		// Shared lookup on the caller's connection. The list is created on the first row, so no
		// rows yields null.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Allcase> list = null;
		try {
			String sql = new StringBuilder("select pk_Id,name,table_Name from ").append(setDatabase(projectId)).append(".allcase where project_id = ? and fk_scene_id = ?").toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, sceneId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<Allcase>();
				}
				Allcase ac = new Allcase();
				ac.setPkId(rset.getInt(1));
				ac.setName(rset.getString(2));
				ac.setTableName(rset.getString(3));
				list.add(ac);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * For every case of the scene, reads the type 5 name/value rows of the case's table. For each
	 * name found in relationMap, it writes that value into the type 4 row of the same table whose
	 * name is the mapped name. Updates go in batches of 30 plus a final one; an error rolls back
	 * and is rethrown.
	 */
	public void copyHandDataToAuto(Map<String, String> relationMap,int projectId, int sceneId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement queryPstmt = null;
		PreparedStatement updatePstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String querySql = new StringBuilder("select name,value from ").append(setDatabase(projectId)).append(".allcase_set_io where project_id = ? and type = ? and set_name = ?").toString();
			queryPstmt = conn.prepareStatement(querySql);
			
			String updateSql = new StringBuilder("update ").append(setDatabase(projectId)).append(".allcase_set_io set value = ? where project_id = ? and type = ? and name = ? and set_name = ?").toString();
			updatePstmt = conn.prepareStatement(updateSql);
			
			List<Allcase> caseList = getAllcaseBySceneId(sceneId, projectId, conn);
			if (caseList != null) {
				List<String[]> paramList = null;
				for (Allcase ac : caseList) {
					queryPstmt.setInt(1, projectId);
					queryPstmt.setInt(2, 5);
					queryPstmt.setString(3, ac.getTableName());
					rset = queryPstmt.executeQuery();
					while (rset.next()) {
						if (paramList == null) {
							paramList = new ArrayList<String[]>();
						}
						paramList.add(new String[]{rset.getString(1), rset.getString(2), ac.getTableName()});
					}
				}
				
				if (paramList != null) {
					int count = 0;
					for (String[] values : paramList) {
						if (relationMap.containsKey(values[0])) {
							updatePstmt.setString(1, values[1]);
							updatePstmt.setInt(2, projectId);
							updatePstmt.setInt(3, 4);
							updatePstmt.setString(4, relationMap.get(values[0]));
							updatePstmt.setString(5, values[2]);
							updatePstmt.addBatch();
							count++;
							//每30次进行一次批量提交。
							if (count % 30 == 0) {
								updatePstmt.executeBatch();
							}
						}
					}
					if (count > 0) {
						updatePstmt.executeBatch();
					}
				}
			}
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			logger.error(ex.getMessage());
			throw ex;
		} finally {
			// The update statement and result set go to the first call; the query statement,
			// connection and session go to the second.
			closeSession(rset, updatePstmt, null, null);
			closeSession(null, queryPstmt, conn, session);
		}
	}
}
