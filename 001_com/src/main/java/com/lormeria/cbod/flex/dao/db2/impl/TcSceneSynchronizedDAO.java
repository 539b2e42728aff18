/*
 * Maintains a scene's common steps in the project's schema: one tc_scene_set row per step and its
 * rows in tc_scene_set_dep. addDependCom and updateDependCom open a session and return true,
 * without writing, when the step name is already used under the scene. Otherwise they run the
 * helpers on one connection and commit, rolling back and rethrowing on SQLException. The helpers
 * use the caller's connection and pass only their own statement and result set to closeSession.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcSceneSynchronizedDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;

public class TcSceneSynchronizedDAO extends UserInfoDAO implements ITcSceneSynchronizedDAO {

	/**
	 * Returns true without writing when the scene already has a step with this name. Otherwise it
	 * inserts the step, whose generated id insertSceneSet stores into scene. It adds the
	 * dependency rows when dependList is non-null, commits and returns false.
	 */
	@Override
	public boolean addDependCom(ReqScene scene, List<String> dependList, String userName, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			if (isCaseNameExist(scene.getCaseName(), projectId, scene.getPkId(), stmt)) {
				return true;
			}
			insertSceneSet(scene, userName, projectId, conn);
			if (dependList != null) {
				insertSceneSetDep(scene.getPkId(), scene.getCaseName(), dependList, projectId , conn);
			}
			conn.commit();
		} catch (SQLException ex){
			conn.rollback();
			throw ex;
		}finally {
			closeSession(null, stmt, conn, session);
		}
		return false;
	}
	
	/**
	 * Returns true when another step of the scene already uses the new name. Otherwise it deletes
	 * the step's dependency rows, updates the step and inserts dependList again, all in one
	 * transaction.
	 */
	@Override
	public boolean updateDependCom(ReqScene scene, List<String> dependList, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			if (isCaseNameExist(scene.getCaseName(), projectId, scene.getPkId(),scene.getSceneSetId(), stmt)) {
				return true;
			}
			//删除该公共步骤下的所有依赖步骤，然后进行新增。
			deleteSceneSetDep(scene.getPkId(), scene.getSceneSetId(), projectId, conn);
			// Runs after deleteSceneSetDep, whose subquery finds the dependency rows through the
			// step's stored case_name; renaming first would leave the old rows behind.
			updateSceneSet(scene, projectId, conn);
			if (dependList != null) {
				insertSceneSetDep(scene.getPkId(), scene.getCaseName(), dependList, projectId , conn);
			}
			conn.commit();
		} catch (SQLException ex){
			conn.rollback();
			throw ex;
		}finally {
			closeSession(null, stmt, conn, session);
		}
		return false;
	}

	/**
	 * Check for a new step: any row with the name under the scene counts as a clash. The statement
	 * only supplies its connection.
	 */
	public boolean isCaseNameExist(String caseName, int projectId, int sceneId, Statement stmt) throws SQLException{
		
		boolean flag = false;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("select CASE_NAME from ").append(setDatabase(projectId)).append(".tc_scene_set where CASE_NAME = ?").toString());
			sql.append(" and project_id = ")
			.append(projectId).append(" and FK_SCENE_ID = ").append(sceneId);
			pstmt = stmt.getConnection().prepareStatement(sql.toString());
			pstmt.setString(1, caseName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				flag = true;
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}
	
	/**
	 * Edit variant: only the first matching row is checked, and it clashes only when its pk
	 * differs from sceneSetId, so keeping one's own name passes.
	 */
	public boolean isCaseNameExist(String caseName, int projectId,int sceneId,int sceneSetId , Statement stmt) throws SQLException{
		boolean flag = false;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("select pk_Id from ").append(setDatabase(projectId)).append(".tc_scene_set where CASE_NAME = ?").toString());
			sql.append(" and project_id = ")
			.append(projectId).append(" and FK_SCENE_ID = ").append(sceneId);
			pstmt = stmt.getConnection().prepareStatement(sql.toString());
			pstmt.setString(1, caseName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				if(rset.getInt(1) !=  sceneSetId)
					flag = true;
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}
	
	public void insertSceneSet(ReqScene scene, String userName, int projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			int wl_action = 0;
			// wl_action is one more than the scene's current maximum. MAX over no rows is SQL
			// NULL, which getInt reads as 0, so the first step gets 1 and a scene whose maximum is
			// 4 gets 5.
			String sqlstr = new StringBuilder("select max(wl_action) from ").append(setDatabase(projectId)).append(".tc_scene_set where project_Id = ? and fk_scene_id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, scene.getPkId());
			rset = pstmt.executeQuery();
			if (rset.next()) {
				wl_action = rset.getInt(1);
				wl_action = wl_action + 1;
			}
			
			// The first statement and result set go to closeSession before the variables are
			// reused for the insert.
			closeSession(rset, pstmt, null, null);
			rset = null;
			String sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".tc_scene_set (PROJECT_ID,FK_SCENE_ID,CASE_NAME,FK_COM_ID,CASE_TYPE,CASE_ROLE,wl_action,DESCRIPTION,CREATED_USER,CREATED_DATE) values (?,?,?,?,?,?,?,?,?,?)").toString(); 
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, scene.getPkId());
			pstmt.setString(3, scene.getCaseName());
			pstmt.setInt(4, scene.getFkComId());
			// CASE_TYPE is fixed at 2 for steps added here.
			pstmt.setInt(5, 2);
			pstmt.setString(6, scene.getCaseRole());
			pstmt.setInt(7, wl_action);
			pstmt.setString(8, scene.getDescription());
			pstmt.setString(9, userName);
			pstmt.setTimestamp(10, StringUtil.getNow());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				scene.setSceneSetId(rset.getInt(1));
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	
	public void updateSceneSet(ReqScene scene,int projectId,Connection conn) throws SQLException{
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder("update ").append(setDatabase(projectId)).append(".tc_scene_set set case_name = ?,FK_COM_ID=?,case_role=?,DESCRIPTION=? where pk_id=? and project_id=?").toString(); 
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, scene.getCaseName());
			pstmt.setInt(2,scene.getFkComId());
			pstmt.setString(3, scene.getCaseRole());
			pstmt.setString(4,scene.getDescription());
			pstmt.setInt(5, scene.getSceneSetId());
			pstmt.setInt(6, projectId);
			pstmt.execute();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	public void insertSceneSetDep(int sceneId, String caseName, List<String> dependList, int projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Values are given by position (project, scene id, case name, dependency), so
			// tc_scene_set_dep must keep that column order; all rows go in one batch.
			String sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".tc_scene_set_dep values (?,?,?,?)").toString(); 
			pstmt = conn.prepareStatement(sql);
			for(String depend:dependList){
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				pstmt.setString(3, caseName);
				pstmt.setString(4, depend);
				
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	public void deleteSceneSetDep(int sceneId, int sceneSetId, int projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Removes the rows where the case (under its name before the update) depends on
			// something; rows where something depends on the case stay.
			String sql = new StringBuilder("delete from ").append(setDatabase(projectId)).append(".tc_scene_set_dep where case_name=(select case_name from ").append(setDatabase(projectId)).append(".tc_scene_set where pk_id=? and project_id=?) and project_id=? and fk_scene_id =?").toString(); 
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneSetId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, sceneId);
			pstmt.execute();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
}
