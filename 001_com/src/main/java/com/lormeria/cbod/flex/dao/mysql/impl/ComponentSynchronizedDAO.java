/*
 * Adds component tree nodes, groups and leaves, to a per-project component table whose schema name
 * comes from setDatabase. Each add method first runs isNameExist to reject a name already used
 * under the same parent. It then takes a new pk_id from the system DAO and writes the row.
 * saveGroup writes a group with one insert. saveLeaf writes a leaf and its constraint-rule rows on
 * one connection, committing or rolling them back together. The add methods return true when the
 * name is taken and nothing is written, and false after a save.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.hibernate.Session;

public class ComponentSynchronizedDAO extends UserInfoDAO implements IComponentSynchronizedDAO {
    /**
     * Both add methods use this to obtain the next pk_id for a project's component table.
     */
    private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();

    /**
     * Synchronized so that, within this instance, the name check and the insert after it cannot
     * interleave with another add call on a different thread.
     */
    @Override
    public synchronized boolean addGroup(ComponentBean bean) throws SQLException {
        setDatabase(bean.getProjectId());
    	boolean flag = isNameExist(bean.getGroupName(), bean.getParentId(), bean.getProjectId(),bean.getParentId(), 0);
	    if(flag)
	    	return true;
	    // The key is requested only after the name check passes, so a rejected name requests no
	    // index.
	    Integer pkId = syDao.increaseTranIndex("component", bean.getProjectId());
        bean.setPkId(pkId);
        saveGroup(bean);
        return false;
    }

    /**
     * Inserts one group row and commits it. The tier column is the value getComTier derives from
     * the bean's tier on the same connection. closeSession runs even when the insert fails, and
     * the SQLException reaches the caller.
     */
    public void saveGroup(ComponentBean bean) throws SQLException {
    	Session session = null;
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	try{
    		session = openSession();
    		conn = session.connection();
    		String sql = new StringBuilder()
    			.append("insert into ").append(setDatabase(bean.getProjectId().intValue())).append(".component")
    			.append(" (pk_id,project_id,runnerid,rootname,groupname,description,extend_com_id,parent_id,level,type,tier) values (?,?,?,?,?,?,?,?,?,?,?)").toString();
    		pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, bean.getPkId());
            pstmt.setInt(2, bean.getProjectId());
            pstmt.setInt(3, bean.getRunnerId());
            pstmt.setString(4, bean.getRootName());
            pstmt.setString(5, bean.getGroupName());
            pstmt.setString(6, bean.getDescription());
            pstmt.setInt(7, bean.getExtendId());
            pstmt.setInt(8, bean.getParentId());
            pstmt.setInt(9, bean.getLevel());
            pstmt.setInt(10, bean.getType());
            pstmt.setString(11, getComTier("component", bean.getTier(), conn, bean.getProjectId()));
            pstmt.execute();
            conn.commit();
    	}
        finally{
        	closeSession(null, pstmt, conn, session);
        }
    }

    /**
     * Same check-then-save order as addGroup, but the name is checked against modulename and pkId
     * 0 is passed, so no row is excluded from the check.
     */
    @Override
    public synchronized boolean addLeaf(ComponentBean bean, Vector<String[]> vt) throws SQLException {
    	setDatabase(bean.getProjectId());
    	boolean flag = isNameExist(bean.getName(), bean.getParentId(), bean.getProjectId(),0, 1);
	    if(flag)
	    	return true;
        Integer pkId = syDao.increaseTranIndex("component", bean.getProjectId());
        if(bean.getScriptName()!=null&&!"".equals(bean.getScriptName())){
	        String scriptName = bean.getScriptName();
	        bean.setScriptName(scriptName);
        }
        bean.setPkId(pkId);
        saveLeaf(bean, vt, setDatabase(bean.getProjectId()));
        return false;
    }

    /**
     * Auto-commit is turned off so the leaf row and the rule rows commit together. An SQLException
     * from either rolls both back and is rethrown.
     */
    public void saveLeaf(ComponentBean bean, Vector<String[]> vt, String database) throws SQLException {
        Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            session.save(bean);
            conn = session.connection();
            conn.setAutoCommit(false);
            storeLeaf(conn, bean, database);
            storeFieldById(conn, bean.getProjectId(), bean.getPkId(), vt, database);
            conn.commit();
        } catch(SQLException ex) {
        	conn.rollback();
        	throw ex;
        } finally {
        	closeSession(null, null, conn, session);
        }
    }

    /**
     * Writes on the caller's connection and neither commits nor closes it; only its own statement
     * is closed.
     */
    public void storeLeaf(Connection conn, ComponentBean bean, String database) throws SQLException{
        PreparedStatement ps = null;
        try {
        	String sql = new StringBuilder()
        		.append("insert into ").append(database).append(".component")
        		.append(" (pk_id,project_id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,extend_com_id,parent_id,level,type,tier,default1,created_date) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
        	
        	ps = conn.prepareStatement(sql);
            ps.setInt(1, bean.getPkId());
            ps.setInt(2, bean.getProjectId());
            ps.setInt(3, bean.getRunnerId());
            ps.setString(4, bean.getRootName());
            ps.setString(5, bean.getGroupName());
            ps.setString(6, bean.getName());
            ps.setString(7, bean.getDescription());
            ps.setString(8, bean.getScriptName());
            ps.setString(9, bean.getDataName());
            ps.setInt(10, bean.getExtendId());
            ps.setInt(11, bean.getParentId());
            ps.setInt(12, bean.getLevel());
            ps.setInt(13, bean.getType());
            // The stored tier is the bean's tier with "000" appended, so "001" becomes "001000"; a
            // null tier throws NullPointerException here.
            ps.setString(14, bean.getTier().concat("000"));
            ps.setString(15, bean.getDefault1());
            ps.setString(16, bean.getCreateDate());
            ps.execute();
        } finally {
        	if(ps!=null) ps.close();
        }
    }

    /**
     * Each String[] becomes one rule row linked by comsId, using elements 0, 1, 2, 4 and 5, so
     * every array needs at least six elements. Element 4 must parse as an integer. A null or empty
     * vector writes nothing.
     */
    public void storeFieldById(Connection conn, int projectId, int comsId, Vector<String[]> fieldName, String database) throws SQLException {
        PreparedStatement pstmt = null;
        int count = 0;
        try {
		    if (fieldName != null && fieldName.size() > 0) {
		        String exeStr = new StringBuilder("insert into ").append(database).append(".tc_constraints_rule").append(
		                "(pk_id,project_id,fk_com_id,target_field,read_only_marking,paramValue,description,default1) values(?,?,?,?,?,?,?,?)").toString();
		        pstmt = conn.prepareStatement(exeStr);
		        for (String[] value : fieldName) {
		            pstmt.setInt(1, 0);
		            pstmt.setInt(2, projectId);
		            pstmt.setInt(3, comsId);
		            pstmt.setString(4, value[0]);
		            pstmt.setInt(5, Integer.parseInt(value[4]));
		            pstmt.setString(6, value[1]);
		            pstmt.setString(7, value[2]);
		            pstmt.setString(8, value[5]);
		
		            pstmt.addBatch();
		            count++;
		            // Flushes every 100 rows. With 250 rows, batches run after rows 100 and 200,
		            // and the final executeBatch sends the last 50.
		            if (count > 0 && count % 100 == 0) pstmt.executeBatch();
		        }
		        pstmt.executeBatch();
		    }
        } finally {
        	if(pstmt!=null) pstmt.close();
        }
    }

    /**
     * Matches on parent and project, comparing groupname when type is 0 and modulename otherwise.
     * A nonzero pkId excludes that row so a record is not matched against itself. If more than one
     * row matches, uniqueResult throws.
     */
    public boolean isNameExist(String groupName, int parentId, int projectId, int pkId, int type) {
    	boolean flag = false;
    	Session session = null;
    	try{
    		session = openSession();
    		ComponentBean bean = null;
    		StringBuffer sql = new StringBuffer()
					.append("select * from ").append(setDatabase(projectId)).append(".Component")
					.append(" where parent_Id=? and project_Id=?");
    		if(type==0)
    			sql.append(" and groupname = ?");
    		else
    			sql.append(" and modulename = ?");
    		if(pkId==0){
    			bean = (ComponentBean)session.createSQLQuery(sql.toString()).addEntity(ComponentBean.class)
    						.setInteger(0, parentId).setInteger(1, projectId)
    						.setString(2, groupName)
    						.uniqueResult();
    		}
    		else{
    			sql.append(" and pk_Id <> ?");
    			bean = (ComponentBean)session.createSQLQuery(sql.toString()).addEntity(ComponentBean.class)
								.setInteger(0, parentId).setInteger(1, projectId)
								.setString(2, groupName).setInteger(3, pkId)
								.uniqueResult();
    		}
    		if(bean!=null)
    			flag = true;
    	} finally{
    		closeSession(session);
    	}
        return flag;
    }
}
