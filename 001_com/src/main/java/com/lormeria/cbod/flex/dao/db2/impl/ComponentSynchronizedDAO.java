/*
 * Inserts component groups and leaves into a project's schema and checks for sibling name clashes.
 * addGroup and addLeaf first call isNameExist, then take a new pk_id from the system DAO's
 * increaseTranIndex, then persist. Both are synchronized, so on one instance the check, id
 * allocation and insert of one call do not interleave with another call. A leaf's component row
 * and its constraint-rule rows are written in one transaction by storeLeaf and storeFieldById,
 * which share the caller's connection.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.hibernate.Session;

public class ComponentSynchronizedDAO extends UserInfoDAO implements IComponentSynchronizedDAO {

	/**
	 * System DAO that hands out the next component id for each project.
	 */
	private ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();

	/**
	 * Returns true when a group with the same name already exists under the parent, and then
	 * nothing is written. A return of false means the group was inserted.
	 */
	@Override
	public synchronized boolean addGroup(ComponentBean component) throws SQLException {
		setDatabase(component.getProjectId());
		boolean flag = isNameExist(component.getGroupName(), component.getParentId(), component.getProjectId(), component.getParentId(), 0);
		if (flag) {
			return true;
		}
		Integer pkId = syDao.increaseTranIndex("component", component.getProjectId());
		component.setPkId(pkId);
		saveGroup(component);
		return false;
	}
	
	/**
	 * 按数据库持久
	 * 
	 * @param component
	 * @throws SQLException
	 */
	public void saveGroup(ComponentBean component) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "insert into "
					+ setDatabase(component.getProjectId())
					+ ".component (pk_id,project_id,runnerid,rootname,groupname,description,extend_com_id,parent_id,level,type,tier) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, component.getPkId());
			pstmt.setInt(2, component.getProjectId());
			pstmt.setInt(3, component.getRunnerId());
			pstmt.setString(4, component.getRootName());
			pstmt.setString(5, component.getGroupName());
			pstmt.setString(6, component.getDescription());
			pstmt.setInt(7, component.getExtendId());
			pstmt.setInt(8, component.getParentId());
			pstmt.setInt(9, component.getLevel());
			pstmt.setInt(10, component.getType());
			// The tier column value comes from getComTier, computed from the given tier over the
			// same connection.
			pstmt.setString(11, getComTier("component", component.getTier(), conn, component.getProjectId()));
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Returns true, with nothing written, for a duplicate module name under the parent. Returns
	 * false after the leaf and its fields are saved.
	 */
	@Override
	public synchronized boolean addLeaf(ComponentBean component, Vector<String[]> vt) throws SQLException{
		setDatabase(component.getProjectId());
		boolean flag = isNameExist(component.getName(), component.getParentId(), component.getProjectId(), 0 ,1);
		if(flag){
			return true;
		}
		Integer pkId = syDao.increaseTranIndex("component", component.getProjectId());
		// The text after the last underscore gets a prefix built from the project and the new id.
		// For example, "abc_test" with project 3 and id 17 becomes "abc_p3c17-test". With no
		// underscore, "abc" becomes "p3c17-abc".
		if(component.getScriptName()!=null && !"".equals(component.getScriptName())){
			String scriptName = component.getScriptName();
			String fileName = "p"+component.getProjectId()+"c"+pkId+"-"+scriptName.substring(scriptName.lastIndexOf("_")+1, scriptName.length());
			component.setScriptName(scriptName.substring(0,scriptName.lastIndexOf("_")+1).concat(fileName));
		}
		component.setPkId(pkId);
		saveLeaf(component, vt, setDatabase(component.getProjectId()));
		return false;
	}
	
	public void saveLeaf(ComponentBean component, Vector<String[]> vt, String database) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is turned off so that both inserts below commit or roll back together.
			conn.setAutoCommit(false);
			storeLeaf(conn, component, database);
			storeFieldById(conn, component.getProjectId(), component.getPkId(), vt, database);
			conn.commit();
		} catch (SQLException ex) {
			// A failure in either insert undoes both before the exception is passed on.
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Uses the caller's connection and neither commits nor closes it. The tier column stores the
	 * given tier with "000" appended, so "12" becomes "12000".
	 */
	public void storeLeaf(Connection conn, ComponentBean component, String database) throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String sql = "insert into "
					+ database
					+ ".component (pk_id,project_id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,extend_com_id,parent_id,level,type,tier) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, component.getPkId());
			pstmt.setInt(2, component.getProjectId());
			pstmt.setInt(3, component.getRunnerId());
			pstmt.setString(4, component.getRootName());
			pstmt.setString(5, component.getGroupName());
			pstmt.setString(6, component.getName());
			pstmt.setString(7, component.getDescription());
			pstmt.setString(8, component.getScriptName());
			pstmt.setString(9, component.getDataName());
			pstmt.setInt(10, component.getExtendId());
			pstmt.setInt(11, component.getParentId());
			pstmt.setInt(12, component.getLevel());
			pstmt.setInt(13, component.getType());
			pstmt.setString(14, component.getTier().concat("000"));
			pstmt.execute();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
	
	/**
	 * Elements 0, 1 and 2 of each row supply target_field, paramValue and description, and
	 * read_only_marking is always 0. A null or empty list inserts nothing.
	 */
	public void storeFieldById(Connection conn,int projectId, int comsId,Vector<String[]> fieldName, String database) throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			if (fieldName != null && fieldName.size() > 0) {
				StringBuffer exeStr = new StringBuffer("");
				exeStr.append("insert into "+database+".tc_constraints_rule(project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?)");
				pstmt = conn.prepareStatement(exeStr.toString());
				for (String[] value : fieldName) {
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, comsId);
					pstmt.setString(3, value[0]);
					pstmt.setInt(4, 0);
					pstmt.setString(5, value[1]);
					pstmt.setString(6, value[2]);
					pstmt.addBatch();
					// The batch is sent every 100 rows. With 250 rows, batches run at 100 and 200,
					// and the last 50 go out at the final executeBatch.
					if (++count > 0 && ((count % 100) == 0)) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		}finally {
			if(pstmt != null) {
				pstmt.close();
			}
		}	
	}
	
	/**
	 * Type 0 compares groupname and any other type compares modulename, within the same parent and
	 * project. A nonzero pkId leaves that row out of the count, so a component can keep its own
	 * name. Returns true when at least one matching row is found.
	 */
	public boolean isNameExist(String name, int parentId, int projectId, int pkId, int type) throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		ComponentBean bean = null;
		try {
			session = openSession();
			conn = session.connection();
			// The schema name here comes from DefaultSchema.getDatabase rather than setDatabase.
			StringBuffer sql = new StringBuffer("select count(*) from ").append(DefaultSchema.getDatabase(projectId)).append(".Component where parent_Id=? and project_Id=?");
			if(type == 0)
				sql.append(" and groupname = ?");
			else
				sql.append(" and modulename = ?");
			if(pkId != 0)
				sql.append(" and pk_Id != ?");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, parentId);
			stmt.setInt(2, projectId);
			stmt.setString(3, name);
			if(pkId != 0)
				stmt.setInt(4, pkId);
			rset = stmt.executeQuery();
			if(rset.next()){
				if(rset.getInt(1)>0){
					flag = true;
					return flag;
				}
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return flag;
	}
}
