/*
 * Reads the test cases attached to a scene and, for each of them, copies type-5 parameter values
 * onto type-4 parameter rows in allcase_set_io, using a caller-supplied map from source to target
 * parameter names. getCaseBySceneId and copyHandDataToAuto each open their own session, and both
 * rely on getAllcaseBySceneId, which runs on a connection it does not own. copyHandDataToAuto
 * turns auto-commit off and commits all updates at once.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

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

/**
 * 场景扩展DAO
 */
public class TcSceneExtendDAO extends TestCaseCommanDAO {
	Logger logger = Logger.getLogger(TcSceneExtendDAO.class);
	
	@SuppressWarnings("unchecked")
	public List<Allcase> getCaseBySceneId(int sceneId,int projectId)throws SQLException{
		Session session = null;
		Connection conn = null;
		List<Allcase> list = null;
		try {
			session = this.openSession();
			conn = session.connection();
			// The helper leaves the connection open, so this method's finally block releases it
			// together with the session.
			list = getAllcaseBySceneId(sceneId, projectId, conn);
		} finally {
			this.closeSession(null, null, conn, session);
		}
		return list;
	}

	/**
	 * 根据场景ID获取该场景下的测试用例
	 * @param sceneId
	 * @param projectId
	 * @param conn
	 * @return List<Allcase> 每个对象包含用例主键、用例名称、测试集
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	private List<Allcase> getAllcaseBySceneId(int sceneId,int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Allcase> list = null;
		try {
			String sql = "select pk_Id,name,table_Name from " + setDatabase(projectId)
			+ ".allcase where project_id = ? and fk_scene_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, sceneId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// The list is created on the first row only, so a scene with no cases yields null
				// rather than an empty list.
				if(list == null) list = new ArrayList<Allcase>();
				Allcase ac = new Allcase();
				ac.setPkId(rset.getInt(1));
				ac.setName(rset.getString(2));
				ac.setTableName(rset.getString(3));
				list.add(ac);
			}
		} finally {
			this.closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/**
	 * 从手工数据获取数据一栏表中获取每个参数的值，粘贴到自动化用例参数输入中
	 * @param relationMap
	 * @param projectId
	 * @param sceneId
	 * @throws SQLException
	 */
	public void copyHandDataToAuto(Map<String,String> relationMap,int projectId,int sceneId)throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement queryPstmt = null;
		PreparedStatement updatePstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			// Auto-commit is disabled so that every batch below commits or rolls back as one unit.
			conn.setAutoCommit(false);
			//查询场景下测试用例的测试数据集信息
			String querySql = "select name,value from " + setDatabase(projectId)
			+ ".allcase_set_io where project_id = ? and type = ? and set_name = ?";
			queryPstmt = conn.prepareStatement(querySql);
			String updateSql = "update " + setDatabase(projectId)
			+ ".allcase_set_io set value = ? where project_id = ? and type = ? and name = ? and set_name = ?";
			updatePstmt = conn.prepareStatement(updateSql);
			List<Allcase> caseList = getAllcaseBySceneId(sceneId, projectId, conn);
			if(caseList != null) {
				//查询测试集信息存入List
				List<String[]> paramList = null;
				for(Allcase ac : caseList) {
					// Each case's table_Name is used as set_name, so the type-5 rows of every case
					// set are gathered into one list.
					queryPstmt.setInt(1, projectId);
					queryPstmt.setInt(2, 5);
					queryPstmt.setString(3, ac.getTableName());
					rset = queryPstmt.executeQuery();
					while(rset.next()) {
						if(paramList == null) paramList = new ArrayList<String[]>();
						//paramList每个元素是数组，数组容量为3，存放参数名称、输入值和对应的测试集名称
						paramList.add(new String[]{rset.getString(1),rset.getString(2),ac.getTableName()});
					}
				}
				if(paramList != null) {
					//根据传入的Map值来更新测试数据集信息
					int count = 0;
					for(String[] values : paramList) {
						// Only parameters whose name is a key of relationMap are copied: the value
						// goes to the type-4 row named by the map value in the same set.
						if(relationMap.containsKey(values[0])) {
							updatePstmt.setString(1, values[1]);
							updatePstmt.setInt(2, projectId);
							updatePstmt.setInt(3, 4);
							updatePstmt.setString(4, relationMap.get(values[0]));
							updatePstmt.setString(5, values[2]);
							updatePstmt.addBatch();
							count++;
							// Batches are flushed every 30 updates, e.g. 65 matches run at 30 and
							// 60, and the last 5 run after the loop.
							if(count%30 == 0) {
								updatePstmt.executeBatch();
							}
						}
					}
					if(count > 0) {
						updatePstmt.executeBatch();
					}
				}
			}
			conn.commit();
		} catch (SQLException ex) {
			// Any SQL failure undoes all updates sent so far, and the error is logged before being
			// rethrown.
			conn.rollback();
			logger.error(ex.getMessage());
			throw ex;
		} finally {
			// The update statement is closed first, then the query statement along with the
			// connection and session.
			this.closeSession(rset, updatePstmt, null, null);
			this.closeSession(null, queryPstmt, conn, session);
		}
	}
}
