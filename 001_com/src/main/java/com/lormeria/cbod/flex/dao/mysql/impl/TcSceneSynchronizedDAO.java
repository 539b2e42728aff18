/*
 * Stores a test case under a scene in the project's tc_scene_set table, and its list of dependency
 * names in tc_scene_set_dep, over the JDBC connection of a Hibernate session. addDependCom and
 * updateDependCom each open a session and reject a case name already used in the same scene. They
 * then call the row and dependency helpers in turn on that one connection and commit, or roll back
 * and rethrow on SQLException. Both return true only when a name clash stops the write, and false
 * once the write is committed. Every query names its tables through the schema that setDatabase
 * gives for the project.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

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
	 * Inserts a new case row for scene.getPkId(), then one dependency row per entry of dependList;
	 * a null list writes the case with no dependencies. The duplicate check runs first, so a clash
	 * returns true with nothing written, and the finally block still closes the statement,
	 * connection and session.
	 */
	@Override
	public boolean addDependCom(ReqScene scene, List<String> dependList,String userName,int projectId) throws SQLException {
		
		Session session = null;
		Connection conn =null;
		Statement stmt = null;
		try {
			boolean flag = false;
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// A new case has no row yet, so this check counts every case of that name in the
			// scene.
			if (isCaseNameExist(scene.getCaseName(), projectId, scene.getPkId(), stmt)) {
				flag = true;
				return flag;
			}
			// insertSceneSet writes the generated row id back into scene as its sceneSetId.
			this.insertSceneSet(scene, userName, projectId, conn);
			
			if (dependList != null) {
				this.insertSceneSetDep(scene.getPkId(), scene.getCaseName(), dependList, projectId, conn);
			}
			conn.commit();
		} catch (SQLException ex) {
			// Undoes the connection's uncommitted writes, such as a case row whose dependency
			// batch failed, before the exception reaches the caller.
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		
		return false;
	}

	/**
	 * Rewrites the case row scene.getSceneSetId() and replaces its dependencies with dependList; a
	 * null list leaves the case with none, because the old rows are deleted either way.
	 */
	@Override
	public boolean updateDependCom(ReqScene scene, List<String> dependList,int projectId) throws SQLException {
		Session session = null;
		Connection conn =null;
		PreparedStatement stmt = null;
		try {
			boolean flag = false;
			session = openSession();
			conn = session.connection();
			// This check skips the row being edited, so saving a case under its own name is not a
			// clash.
			if (isCaseNameExist(scene.getCaseName(), projectId, scene.getPkId(), scene.getSceneSetId(),stmt,conn)) {
				flag = true;
				return flag;
			}
			// Deleting before inserting makes dependList replace the stored dependencies rather
			// than add to them; before the update, so that they are found under the old name.
			this.deleteSceneSetDep(scene.getPkId(), scene.getSceneSetId(),projectId, conn);
			this.updateSceneSet(scene,projectId, conn);
			if (dependList != null) {
				this.insertSceneSetDep(scene.getPkId(), scene.getCaseName(), dependList, projectId, conn);
			}

			conn.commit();
			
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return false;
	}

	/**
	 * Reports whether any case in scene sceneId of the project already has caseName. stmt serves
	 * only to reach its connection; the name is bound as a parameter, while the two ids are joined
	 * into the SQL as numbers.
	 */
	public boolean isCaseNameExist(String caseName, int projectId,int sceneId,Statement stmt) throws SQLException {
		boolean flag = false;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {			
			StringBuffer sql = new StringBuffer().append("select CASE_NAME from ").append(setDatabase(projectId)).
			append(".tc_scene_set where CASE_NAME = ?").append(" and project_id = ")
			.append(projectId).append(" and FK_SCENE_ID = ").append(sceneId);
			pstmt = stmt.getConnection().prepareStatement(sql.toString());
			pstmt.setString(1, caseName);
			rset = pstmt.executeQuery();
			if(rset.next()) {
				flag = true;
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}
	
	/*
	 * 同一场景下除当前记录外是否已有同名用例。
	 */
	public boolean isCaseNameExist(String caseName, int projectId,int sceneId,int sceneSetId,PreparedStatement stmt,Connection conn) throws SQLException {
		
		boolean flag = false;
		ResultSet rset = null;
		
		try {
			StringBuffer sql = new StringBuffer().append("select pk_Id from ").append(setDatabase(projectId)).
			append(".tc_scene_set where CASE_NAME = '").append(caseName.replaceAll("'", "\\\\'")).append("' and project_id = ")
			.append(projectId).append(" and FK_SCENE_ID = ").append(sceneId);
			
			// Counts rows with the same name and scene whose PK_ID differs from sceneSetId; with
			// rows 7 and 9 named alike and sceneSetId 7, the count is 1 and the method returns
			// true.
			String countSql = "select count(1) from "+setDatabase(projectId)+".tc_scene_set where CASE_NAME "+"="+"?"+" and project_id = "
			+projectId+" and FK_SCENE_ID = "+sceneId+" and PK_ID <>"+sceneSetId;
			
			// The stmt argument is replaced by a new statement, which this method closes; the
			// caller's variable keeps its value.
			stmt = conn.prepareStatement(countSql);
			stmt.setString(1, caseName);
			
			rset = stmt.executeQuery();
			if(rset.next()) {
				if(rset.getInt(1) > 0) {
					flag = true;
				}
			}
		}finally{
			closeSession(rset, stmt, null, null);
		}
		
		return flag;
	} 
	
	public void insertSceneSet(ReqScene scene,String userName,int projectId,Connection conn) throws SQLException{
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			/*
			 * 相同场景下工步动作活跃顺序号wl_action最大的。
			 */
			int wl_action = 0;
			// MAX over a scene with no rows yields SQL NULL, which getInt reads as 0, so the first
			// case gets wl_action 1; with a current maximum of 4, the new case gets 5.
			String sqlstr = "select max(wl_action) from " + setDatabase(projectId) +
					".tc_scene_set where project_Id = ? and fk_scene_id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, scene.getPkId());
			rset = pstmt.executeQuery();
			if(rset.next()){
				wl_action =	rset.getInt(1);
				wl_action ++;
			}
			// The first statement and result set are closed here because both variables are reused
			// for the insert.
			closeSession(rset, pstmt, null, null);
			
			String sql = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".tc_scene_set ")
				.append("(PROJECT_ID,FK_SCENE_ID,CASE_NAME,FK_COM_ID,CASE_TYPE,CASE_ROLE,wl_action,DESCRIPTION,")
				.append("CREATED_USER,CREATED_DATE) values (?,?,?,?,?,?,?,?,?,?)").toString();//加上数据库名
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, scene.getPkId());
			pstmt.setString(3, scene.getCaseName());
			pstmt.setInt(4, scene.getFkComId());
			pstmt.setInt(5, 2);
			pstmt.setString(6, scene.getCaseRole());
			pstmt.setInt(7, wl_action);
			pstmt.setString(8, scene.getDescription());
			pstmt.setString(9, userName);
			pstmt.setString(10, StringUtil.getNow1());

			pstmt.execute();
			rset = pstmt.getGeneratedKeys();

			// If the driver returns no key, the sceneSetId on scene is left unchanged.
			if (rset.next()){
				int pk_id = rset.getInt(1);
				scene.setSceneSetId(pk_id);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * Only the name, component, role and description change; wl_action and the creation fields
	 * keep their values. The row is matched on sceneSetId and projectId.
	 */
	public void updateSceneSet(ReqScene scene,int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder().append("update ").append(setDatabase(projectId)).
				append(".tc_scene_set ").append("set case_name = ?,FK_COM_ID=?,case_role=?,DESCRIPTION=? where pk_id=? and project_id=?").toString();
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, scene.getCaseName());
			pstmt.setInt(2, scene.getFkComId());
			pstmt.setString(3, scene.getCaseRole());
			pstmt.setString(4, scene.getDescription());	
			pstmt.setInt(5, scene.getSceneSetId());
			pstmt.setInt(6, projectId);
			pstmt.execute();
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	public void insertSceneSetDep(int sceneId,String caseName,List<String> dependList,int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// The insert lists no columns, so values fill the table's column order: project,
			// scene, case name, dependency.
			String sql = new StringBuilder().append("insert into ").append(setDatabase(projectId)).
			append(".tc_scene_set_dep values (?,?,?,?)").toString();//加上数据库名
			pstmt = conn.prepareStatement(sql);
			
			// Each entry, duplicates included, adds one row, and all rows go to the database in
			// one batch; an empty list sends an empty batch.
			for (String depend : dependList) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				pstmt.setString(3, caseName);
				pstmt.setString(4, depend);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * Removes the dependencies of the case stored in row sceneSetId; those of other cases on it stay.
	 */
	public void deleteSceneSetDep(int sceneId,int sceneSetId,int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder().append("delete from ").append(setDatabase(projectId)).
				append(".tc_scene_set_dep where case_name=(select case_name from ").append(setDatabase(projectId)).
				append(".tc_scene_set where pk_id=? and project_id=?) and project_id=? and fk_scene_id =?").toString();
			pstmt = conn.prepareStatement(sql);
			// projectId is bound twice, once for the subquery and once for the dependency rows. If
			// row sceneSetId does not exist, the subquery yields NULL and nothing is deleted.
			pstmt.setInt(1, sceneSetId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, sceneId);
			pstmt.execute();
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	
}
