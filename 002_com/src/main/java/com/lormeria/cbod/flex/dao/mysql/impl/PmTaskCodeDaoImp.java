/*
 * Reads and writes task codes in pm_task_codes and their groups in pm_task_codes_define for the
 * fixed tenant "1", using JDBC connections taken from a session opened with the inherited
 * openSession and released with closeSession. queryAllPmTaskCode loads codes and groups on one
 * connection and nests each code under the group whose id equals its define_id, returning a
 * two-level tree. Update and delete first look for a project in pm_project_info that uses the
 * code's group, and return -999 without writing when one exists. SQL errors are logged and turn
 * into a -1 result or an incomplete list; they are not thrown.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmTaskCodeDto;
import com.lormeria.cbod.flex.dao.inter.IPmTaskCodeDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class PmTaskCodeDaoImp extends DbConnection implements IPmTaskCodeDao {

	private static Log log = LogFactory.getLog(PmTaskCodeDaoImp.class);
    

	/**
	 * Returns the groups, not the flat code list: each group has type "codeGrop" and its children
	 * are its codes, of type "code". Example: codes A and B with define_id G1, and groups G1 and
	 * G2, give [G1{A,B}, G2 with null children]. A code whose group is not among the tenant's
	 * groups ends up in no group.
	 */
	@Override
	public List<PmTaskCodeDto> queryAllPmTaskCode() {
		List<PmTaskCodeDto> list = new ArrayList<PmTaskCodeDto>();
		List<PmTaskCodeDto> listGrop = new ArrayList<PmTaskCodeDto>();
		Session session=openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmTaskCodeDto codeDto = null;
		String sql = "select cod.id,cod.code,cod.description,cod.define_id,"+
									" cod.tenant_id,cod.sequence,cod.sqlStatement "+
									" from pm_task_codes cod INNER JOIN pm_task_codes_define gro on cod.define_id=gro.id where cod.tenant_id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset = stmt.executeQuery();
			while(rset.next()){
				codeDto = new PmTaskCodeDto();
			    codeDto.setId(rset.getString("id"));
			    codeDto.setCode(rset.getString("code"));
			    codeDto.setDescription(rset.getString("description"));
			    codeDto.setDefine_id(rset.getString("define_id"));
			    // The code's tenant_id column goes into parent_id, not tenant_id.
			    codeDto.setParent_id(rset.getString("tenant_id"));
			    codeDto.setSequence(rset.getString("sequence"));
			    codeDto.setSqlStatement(rset.getString("sqlStatement"));
			    codeDto.setType("code");
			    list.add(codeDto);
			}
			// The group query runs on this same connection. It closes only its own statement and
			// result set, so conn stays open until the finally block below.
			listGrop = queryAllPmTaskCodeGroup(conn);
			if(listGrop != null && listGrop.size() > 0){
				for (PmTaskCodeDto pmDto :listGrop) {
					// Fills the children of each group from the whole code list; see
					// initDocStructure.
					initDocStructure(pmDto, list);
				}
			}
		} catch (SQLException e) {
			
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset,stmt, conn, session);
		}
		// After an SQLException this is whatever the group list held when the error hit, which can
		// be the empty initial list.
		return listGrop;
	}
	
	
	/**
	 * The id comes from UUUid.getUUID(), so any id on codeDto is ignored, and the tenant is "1".
	 * Autocommit is on, so the row is stored as soon as executeUpdate returns. The result is the
	 * update count, 1 for one row, or -1 when the insert fails.
	 */
	@Override
	public int addPmTaskCode(PmTaskCodeDto codeDto) {
		Session session=null;
		Connection conn = null;
		PreparedStatement stmt = null;
		int num = -1;
		String sql = "insert into pm_task_codes(id,code,description,define_id,tenant_id,sequence,sqlStatement) values(?,?,?,?,?,?,?)";
        try {
        	session=openSession();
        	conn = session.connection();
        	conn.setAutoCommit(true);
        	stmt = conn.prepareStatement(sql);
        	stmt.setString(1, UUUid.getUUID());
        	stmt.setString(2, codeDto.getCode());
        	stmt.setString(3, codeDto.getDescription());
        	stmt.setString(4, codeDto.getDefine_id());
        	stmt.setString(5, "1");
        	stmt.setString(6, codeDto.getSequence());
        	stmt.setString(7, codeDto.getSqlStatement());
        	num = stmt.executeUpdate();
		} catch (SQLException e) {
			
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return num;
	}
	/**
	 * Changes only code, description and sqlStatement; define_id and sequence keep their stored
	 * values. Returns the update count, 0 when no row has that id, -999 when a project uses the
	 * code's group, and -1 on an SQL error.
	 */
	@Override
	public int updatePmTaskCode(PmTaskCodeDto codeDto) {
		Session session=null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		String sql = "update pm_task_codes set code=?,description=?,sqlStatement=? where id=?";
		// The WHERE on ptc.id keeps only projects whose taskcodedefine_id equals this code's
		// define_id. Any project using the group therefore blocks edits to every code in that
		// group.
		String sqlCheck = "SELECT ppi.id FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc ON ppi.taskcodedefine_id = ptc.define_id WHERE ptc.id =?";
		try {
			session=openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement(sqlCheck);
			stmt.setString(1, codeDto.getId());
			rs = stmt.executeQuery();
			if(rs.next()){
				// Returning from inside try still runs the finally block, so the session is closed
				// on this path too.
				num = -999;
				return num;
			}
			// The check statement is closed before stmt is reused for the update, because
			// otherwise it would no longer be reachable for closing.
			stmt.close();
			stmt = conn.prepareStatement(sql);
			int i = 1;
			stmt.setString(i++, codeDto.getCode());
			stmt.setString(i++, codeDto.getDescription());
			stmt.setString(i++, codeDto.getSqlStatement());
			stmt.setString(i++, codeDto.getId());
			num = stmt.executeUpdate();
		} catch (SQLException e) {
			
			log.error(e.getMessage());
			e.printStackTrace();
			num = -1;
		}finally{
			closeSession(rs, stmt, conn, session);
		}
		return num;
	}
	/**
	 * Applies the same project check as updatePmTaskCode before deleting. Returns 1 for a deleted
	 * row, 0 for an unknown id, -999 when blocked, and -1 on any SQL error.
	 */
	@Override
	public int deletePmTaskCode(String id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		String sql = "delete from pm_task_codes where id=?";
		String sqlCheck = "SELECT ppi.id FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc ON ppi.taskcodedefine_id = ptc.define_id WHERE ptc.id =?";
		try {
			session=openSession();
			conn  = session.connection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement(sqlCheck);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			if(rs.next()){
				num = -999;
				return num;
			}
			stmt.close();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
		}catch (MySQLIntegrityConstraintViolationException e){
			log.error(e.getMessage());
			num = -1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			num = -1;
		}finally{
			closeSession(rs, stmt, conn, session); 
		}
		return num;
	}
	/**
	 * Runs on the caller's connection and passes null for the connection and session to
	 * closeSession, so the caller keeps ownership and must close conn.
	 */
	@Override
	public List<PmTaskCodeDto> queryAllPmTaskCodeGroup(Connection conn) {
		List<PmTaskCodeDto> list = new ArrayList<PmTaskCodeDto>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmTaskCodeDto tcgDto = null;
		String sql = "select id,define_type,name,max_length,is_confidential,eps_or_project_id,sequence,tenant_id from pm_task_codes_define where tenant_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset = stmt.executeQuery();
			while(rset.next()){
				tcgDto = new PmTaskCodeDto();
				tcgDto.setId(rset.getString("id"));
				tcgDto.setDefine_type(rset.getString("define_type"));
				// The group's name is stored in the code field, so groups and codes show their
				// label through the same property.
				tcgDto.setCode(rset.getString("name"));
				tcgDto.setMax_length(rset.getString("max_length"));
				tcgDto.setIs_confidential(rset.getString("is_confidential"));
				tcgDto.setEps_or_project_id(rset.getString("eps_or_project_id"));
				tcgDto.setSequence(rset.getString("sequence"));
				tcgDto.setTenant_id(rset.getString("tenant_id"));
				tcgDto.setType("codeGrop");
				list.add(tcgDto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, stmt, null, null);
		}
		return list;
	}

	
	/**
	 * Runs the same group query as queryAllPmTaskCodeGroup, but on its own session, which it
	 * closes. The tenant is the local constant "1".
	 */
	@Override
	public List<PmTaskCodeDto> queryAllPmTaskCodeByTenantId() {
		List<PmTaskCodeDto> list = new ArrayList<PmTaskCodeDto>();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmTaskCodeDto tcgDto = null;
		String tenantId = "1";
		String sql = "select id,define_type,name,max_length,is_confidential,eps_or_project_id,sequence,tenant_id from pm_task_codes_define where tenant_id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tenantId);
			rset = stmt.executeQuery();
			while(rset.next()){
				tcgDto = new PmTaskCodeDto();
				tcgDto.setId(rset.getString("id"));
				tcgDto.setDefine_type(rset.getString("define_type"));
				tcgDto.setCode(rset.getString("name"));
				tcgDto.setMax_length(rset.getString("max_length"));
				tcgDto.setIs_confidential(rset.getString("is_confidential"));
				tcgDto.setEps_or_project_id(rset.getString("eps_or_project_id"));
				tcgDto.setSequence(rset.getString("sequence"));
				tcgDto.setTenant_id(rset.getString("tenant_id"));
				tcgDto.setType("codeGrop");
				list.add(tcgDto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	/**
	 * Same query and mapping as queryAllPmTaskCodeGroup. It uses the caller's connection and
	 * leaves it open.
	 */
	@Override
	public List<PmTaskCodeDto> queryAllPmTaskCodeGroupByTenantId(Connection conn) {
		List<PmTaskCodeDto> list = new ArrayList<PmTaskCodeDto>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmTaskCodeDto tcgDto = null;
		String sql = "select id,define_type,name,max_length,is_confidential,eps_or_project_id,sequence,tenant_id from pm_task_codes_define where tenant_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset = stmt.executeQuery();
			while(rset.next()){
				tcgDto = new PmTaskCodeDto();
				tcgDto.setId(rset.getString("id"));
				tcgDto.setDefine_type(rset.getString("define_type"));
				tcgDto.setCode(rset.getString("name"));
				tcgDto.setMax_length(rset.getString("max_length"));
				tcgDto.setIs_confidential(rset.getString("is_confidential"));
				tcgDto.setEps_or_project_id(rset.getString("eps_or_project_id"));
				tcgDto.setSequence(rset.getString("sequence"));
				tcgDto.setTenant_id(rset.getString("tenant_id"));
				tcgDto.setType("codeGrop");
				list.add(tcgDto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, stmt, null, null);
		}
		return list;
	}
	
	/**
	 * Attaches to root every code in pdsList whose define_id equals root's id. Children that are
	 * already present are kept, and the scan is linear in the list size.
	 */
	private void initDocStructure(PmTaskCodeDto root,List<PmTaskCodeDto> pdsList){
		if(root.getChildren()==null){
			root.setChildren(new ArrayList<PmTaskCodeDto>());
		}
		for (PmTaskCodeDto tempDto : pdsList) {
			// The caller's INNER JOIN on define_id drops codes with a null define_id, so equals
			// always has a receiver here.
			if(tempDto.getDefine_id().equals(root.getId())){
				root.getChildren().add(tempDto);
			}
		}
		// A group that gets no codes ends with null children rather than an empty list, and
		// callers must handle null.
		if(root.getChildren().size()==0){
			root.setChildren(null);
		}
	}
}
