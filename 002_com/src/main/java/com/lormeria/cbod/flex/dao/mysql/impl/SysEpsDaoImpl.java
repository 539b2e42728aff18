/*
 * Reads and changes the tree of 'EPS' rows in pm_eps, which are linked by parent_id, scoped by
 * tenant_id and soft-deleted through isDelete, and it also lists users and roles. The SQL runs as
 * plain JDBC on the connection of a Hibernate Session opened from the base class. Each public
 * method opens its own session and prepares its statements, then passes the result set, statement,
 * connection and session to closeSession in finally. getEpsList first builds a map from project id
 * to users with getEpsUserList on the same connection, then attaches each node's users and a
 * joined label string. On SQLException each method logs and returns an empty or partial list,
 * false, true or a message, depending on the method.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.SysEpsDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.dao.inter.SysEpsDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class SysEpsDaoImpl extends DbConnection implements SysEpsDao {
	private static Log log = LogFactory.getLog(SysEpsDaoImpl.class);
	
	@Override
	public List<SysEpsDto> getEpsList(Boolean isRoot,String thisId,Integer manager) {
		List<SysEpsDto> returnList = new ArrayList<SysEpsDto>();
    	Session session = null;
    	Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null; 
		sql = "SELECT id,code,name,parent_id from pm_eps where eps_type = 'EPS'  and isDelete=0 and tenant_id=?";
        try {
        	// The manager argument is used as the tenant id string; a null manager throws
        	// NullPointerException here, before any session opens, and it is not caught.
        	String tenantId = manager.toString();
    		session = openSession();
    		conn = session.connection();
    		//eps所属的用户map
    		Map<String,List<SysUserDto>> map = getEpsUserList(tenantId,conn);
    		ps = conn.prepareStatement(sql);
            ps.setString(1, tenantId);
            rs = ps.executeQuery();
            SysEpsDto tempObj = null;
            while (rs.next()) {
            	tempObj = new SysEpsDto();
            	tempObj.setId(rs.getString(1));
            	tempObj.setCode(rs.getString(2));
            	tempObj.setName(rs.getString(3));
            	tempObj.setParentId(rs.getString(4));
            	// A node gets users only when its id equals a project_id key from sys_user_role.
            	if(map.containsKey(tempObj.getId())){
            		List<SysUserDto> userList = map.get(tempObj.getId());
            		tempObj.setUserList(userList);
            		StringBuilder userStr = new StringBuilder();
            		// Labels are joined with commas and no leading separator, e.g. labels
            		// "u01【Admin】" and "u02【Dev】" give "u01【Admin】,u02【Dev】".
            		for(int i=0;i<userList.size();i++){
            			SysUserDto dto = userList.get(i);
            			if(i==0){
            				userStr.append(dto.getLoginId());
            			}else{
            				userStr.append(new StringBuilder().append(",").append(dto.getLoginId()).toString());
            			}
            		}
            		tempObj.setUsers(userStr.toString());
            	}else{
            		// Nodes without users get an empty list and an empty string, so these fields
            		// are never null on returned nodes.
            		tempObj.setUserList(new ArrayList<SysUserDto>());
            		tempObj.setUsers("");
            	}
                returnList.add(tempObj);
            }
		} catch ( SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return returnList;
	}
	/**
	 * 获取每个节点所拥有的用户
	 * @param tenantId
	 * @param conn
	 */
	private Map<String,List<SysUserDto>> getEpsUserList(String tenantId,Connection conn){
		PreparedStatement ps = null;
		// GROUP BY project_id and user_id yields one row per project and user pair; the query has
		// no tenant filter, so the map covers every project.
		String sql = "SELECT pr.user_id,pr.name,sur.project_id,su.login_id,su.user_name  from sys_user_role sur  left JOIN pm_resource pr  on pr.user_id=sur.user_id Left join sys_user su on su.id = sur.user_id GROUP BY  sur.project_id,sur.user_id";
		List<SysUserDto> returnList = new ArrayList<SysUserDto>();
		ResultSet rs = null;
		SysUserDto temp = null;
		Map<String,List<SysUserDto>> map = new HashMap<String,List<SysUserDto>>();
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				// The first row for a project_id creates and registers a list; later rows append
				// to that same list object, which the map already holds.
				if(map.containsKey(rs.getString("project_id"))){
					returnList = map.get(rs.getString("project_id"));
				}else{
					returnList = new ArrayList<SysUserDto>();
					map.put(rs.getString("project_id"), returnList);
				}
				temp = new SysUserDto();
				temp.setId(rs.getString("user_id"));
				// String.valueOf turns a null login_id into "null", and user_name is appended as
				// read, e.g. "u01" and "Admin" give "u01【Admin】".
				temp.setLoginId(new StringBuilder(String.valueOf(rs.getString("login_id"))).append("【").append(rs.getString("user_name")).append("】").toString());
				returnList.add(temp);
			}
			return map;
		} catch ( SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// Only the statement and result set are closed here, because the connection belongs to
			// the caller.
			try {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
		// Reached only after a SQLException, and it returns whatever groups were built so far.
		return map;
	}
	
	@Override
	public Boolean addEps(SysEpsDto eps,Integer manager) {
		List<SysEpsDto> returnList = new ArrayList<SysEpsDto>();
    	Session session = null;
    	Connection conn = null;
        PreparedStatement ps = null;
        // status, review, case_bug and case_req are fixed in the SQL; eps_type is bound to "EPS"
        // below, so the new row matches the filters of getEpsList and the check methods.
        String sql = "insert into pm_eps(eps_type,code,name,parent_id,tenant_id,status,review,case_bug,case_req)VALUES(?,?,?,?,?,'1',0,0,0)"; 
        try {
    		session = openSession();
    		conn = session.connection();
    		// With autocommit on, executeUpdate persists the insert without an explicit commit.
    		conn.setAutoCommit(true);
            ps = conn.prepareStatement(sql);
            ps.setString(1, "EPS");
            ps.setString(2, eps.getCode());
            ps.setString(3, eps.getName());
            ps.setString(4, eps.getParentId());
            ps.setString(5, manager.toString());
            ps.executeUpdate();
            return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	//判断项目结构编码是否存在
	public boolean checkEpsCode(String newCode,Integer manager){
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rset = null;
        String sql = "SELECT * from pm_eps where code=? and eps_type='EPS' and tenant_id=? and isDelete='0'"; 
        try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, newCode);
            stmt.setString(2, manager.toString());
			rset = stmt.executeQuery();
			// The result is false only when no live EPS row with this code exists for the tenant;
			// if the lookup fails, the method returns true, so the code is reported as taken.
			if(!rset.next()){
				return false;
			}
        } catch (SQLException e) {
			log.error(e.getMessage());
        	e.printStackTrace();
        	return true;
        } finally {
			closeSession(rset, stmt, conn, session);
		}
		return true;
	}
	
	public boolean checkEpsName(String newName,Integer manager){
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rset = null;
        String sql = "SELECT * from pm_eps where name=? and eps_type='EPS' and tenant_id=? and isDelete='0'"; 
        try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, newName);
            stmt.setString(2, manager.toString());
			rset = stmt.executeQuery();
			// Same rule as checkEpsCode but matched on name: false means the name is free, and
			// true means it is taken or the lookup failed.
			if(!rset.next()){
				return false;
			}
        } catch (SQLException e) {
			log.error(e.getMessage());
        	e.printStackTrace();
        	return true;
        } finally {
			closeSession(rset, stmt, conn, session);
		}
		return true;
	}
	//删除
	public String delEpsById(String epsId,Integer manager){
		PreparedStatement ps = null;
		Session session=null;
	    Connection conn = null;
		// The first query counts live child nodes whose parent_id is this id within the tenant;
		// the second query soft-deletes the node by setting isDelete.
		String sql = "select count(*) from pm_eps where parent_id=? and isDelete=0 and tenant_id=?";
		String sql1 = "update pm_eps set isDelete=1 where id=? and tenant_id=?";
		ResultSet rs = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			ps = conn.prepareStatement(sql);
			ps.setString(1, epsId);
			ps.setString(2, manager.toString());
			rs = ps.executeQuery();
			// Any live child blocks the delete and returns a message; a node with no children goes
			// on to the update.
			if(rs.next()&&rs.getInt(1)>0){
				return "该EPS绑定项目或已经包含子EPS,请先删除子节点";
			}
			// The first statement is closed before the variable is reused, because finally closes
			// only the statement ps last refers to.
			ps.close();
			ps = conn.prepareStatement(sql1);
			ps.setString(1, epsId);
			ps.setString(2, manager.toString());
			ps.executeUpdate();
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
			return "删除失败";
		}finally{
			closeSession(rs, ps, conn, session);
		}
		// An empty string signals success; callers tell the outcomes apart by checking for an
		// empty string.
		return "";
	}
	public List<SysUserDto> getAllSysUser(Integer manager){
		List<SysUserDto> returnList = new ArrayList<SysUserDto>();
    	Session session = null;
    	Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Users whose access_level is '7' are left out of the list.
        String sql = "select id,login_id from sys_user where tenant_id=? and access_level<>'7'"; 
        try {
    		session = openSession();
    		conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, manager.toString());
            rs = ps.executeQuery();
            SysUserDto tempObj = null;
            while (rs.next()) {
            	tempObj = new SysUserDto();
            	tempObj.setId(rs.getString(1));
            	tempObj.setLoginId(rs.getString(2));
                returnList.add(tempObj);
            }
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		    // Users read before the failure are returned.
		    return returnList;
        } finally {
			closeSession(rs, ps, conn, session);
		}
       return returnList;
	}
	

	/**
	 * 获取租户的角色列表
	 */
	 public List<SysRoleDto> getTenantRole(String tenantId){
			Session session = null;
			Connection conn = null;
			PreparedStatement stmt = null;
	        ResultSet rset = null;
	        // Only roles with isManager=3 for the given tenant are listed; with no matches, the
	        // list comes back empty.
	        String sql = "select id,name from  sys_role  where isManager=3 and tenant_id=?"; 
	    	SysRoleDto tenantRole=new SysRoleDto();
	    	List<SysRoleDto> list=new ArrayList<SysRoleDto>();
	        try {
				session = openSession();
				conn = session.connection();
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, tenantId);
				rset = stmt.executeQuery();
				while (rset.next()){
					tenantRole = new SysRoleDto();
                	tenantRole.setId(rset.getString(1));
                	tenantRole.setName(rset.getString(2));
                	list.add(tenantRole);
                }
	        } catch (SQLException e) {
				log.error(e.getMessage());
	        	e.printStackTrace();
	        } finally {
				closeSession(rset, stmt, conn, session);
			}
			return list;
	    }
	 public Boolean updateEps(SysEpsDto eps){
	    	Session session = null;
	    	Connection conn = null;
	        PreparedStatement ps = null;
	        // The row is matched by id alone, with no tenant or eps_type condition.
	        String sql = "update pm_eps set code=?,name=? where id=?"; 
	        try {
	    		session = openSession();
	    		conn = session.connection();
	    		conn.setAutoCommit(true);
	            ps = conn.prepareStatement(sql);
	            ps.setString(1, eps.getCode());
	            ps.setString(2, eps.getName());
	            ps.setString(3, eps.getId());
	            ps.executeUpdate();
	            // The method returns true once executeUpdate completes, even when no row had this
	            // id.
	            return true;
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			} finally {
				closeSession(null, ps, conn, session);
			}
	 }
	 
	 public Boolean updateParentIdById(String id,String parentId){
	    	Session session = null;
	    	Connection conn = null;
	        PreparedStatement ps = null;
	        // Only parent_id changes, which moves the node and its subtree under parentId; it
	        // returns true once executeUpdate completes, even when no row matched.
	        String sql = "update pm_eps set parent_id=? where id=?"; 
	        try {
	    		session = openSession();
	    		conn = session.connection();
	    		conn.setAutoCommit(true);
	            ps = conn.prepareStatement(sql);
	            ps.setString(1, parentId);
	            ps.setString(2, id);
	            ps.executeUpdate();
	            return true;
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			} finally {
				closeSession(null, ps, conn, session);
			}
	 }
}
