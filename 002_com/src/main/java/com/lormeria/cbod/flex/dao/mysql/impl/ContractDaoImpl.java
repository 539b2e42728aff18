/*
 * Reads and writes rows of the pm_contract table through plain JDBC, on a connection borrowed from
 * a Hibernate session opened by the inherited openSession. Each method opens its own session, runs
 * one prepared statement and releases everything through closeSession in finally. SQLExceptions
 * are logged and swallowed, so callers see an empty list or a count of 0 instead of an error.
 * Writes run with auto-commit on, so each statement commits by itself.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.ContractDto;
import com.lormeria.cbod.flex.dao.inter.IContractDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 合同管理数据访问实现
 */
public class ContractDaoImpl extends DbConnection implements IContractDao {

	private static Log log = LogFactory.getLog(ContractDaoImpl.class);
	
	/**
	 * Takes the "projectId" entry from the JSON parameter. The LEFT JOIN keeps contracts that have
	 * no matching sys_user row, and in that case the display name concatenates to "null【null】".
	 */
	public List<ContractDto> getContractsByProjectId(JSONObject param) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String projectId = param.getString("projectId");
		String sql = "select pc.id,pc.name,pc.url,pc.number,pc.project_id,pc.tenant_id,pc.status,su.login_id,su.user_name from pm_contract pc  LEFT JOIN sys_user su on su.id = pc.tenant_id where pc.project_id=?";
		List<ContractDto> list=new ArrayList<ContractDto>();
		ContractDto dto =null;
		try {
			session = this.openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while(rs.next()){
				dto=new ContractDto();
				dto.setId(rs.getString("id"));
				dto.setName(rs.getString("name"));
				// Splits the file name at its last dot: "plan.v2.pdf" gives firstName "plan.v2"
				// and lastName ".pdf", and "readme" gives "readme" and "".
				int dot = dto.getName().lastIndexOf(".");
				dto.setFirstName(dot < 0 ? dto.getName() : dto.getName().substring(0, dot));
				dto.setLastName(dot < 0 ? "" : dto.getName().substring(dot));
				dto.setUrl(rs.getString("url"));
				dto.setNumber(rs.getString("number"));
				dto.setProjectId(rs.getString("project_id"));
				dto.setTenantId(rs.getString("tenant_id"));
				dto.setStatus(rs.getString("status"));
				dto.setUserName(rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rs, pre, conn, session);
		}
		return list;
	}

	
	/**
	 * The new row's id comes from UUUid.getUUID(), not from the dto, so any id set on the dto is
	 * ignored. Returns the inserted row count, which is 0 after a logged failure.
	 */
	public int addContract(ContractDto contractDto) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		int bak=0;
		String sql = "insert into pm_contract(id,name,url,number,project_id,tenant_id,status) values(?,?,?,?,?,?,?)";
		try{
			session = this.openSession();
			conn = session.connection();
			// Auto-commit makes the single insert permanent as soon as it runs, with no explicit
			// commit needed.
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql);
			pre.setString(1, UUUid.getUUID());
			pre.setString(2, contractDto.getName());
			pre.setString(3, contractDto.getUrl());
			pre.setString(4, contractDto.getNumber());
			pre.setString(5, contractDto.getProjectId());
			pre.setString(6, contractDto.getTenantId());
			pre.setString(7, contractDto.getStatus());
			bak= pre.executeUpdate();
		}catch (SQLException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
		}finally{
			closeSession(null, pre, conn, session);
		}
		return bak;
	}

	
	/**
	 * Returns the number of rows removed: 0 when no contract has this id or when the statement
	 * failed.
	 */
	public int deleteContract(String Id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		int bak=0;
		String sql = "delete from pm_contract where id=?";
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql);
			pre.setString(1, Id);
			bak= pre.executeUpdate();
		}catch (SQLException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
		}finally{
			closeSession(rs, pre, conn, session);
		}
		return bak;
	}


	/**
	 * Only name and status are written. The url, number, project and tenant stay as stored, and 0
	 * is returned when the id matches no row.
	 */
	public int editContract(ContractDto dto) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		int bak=0;
		String sql = "update pm_contract set name=?,status=? where id=?";
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql);
			pre.setString(1, dto.getName());
			pre.setString(2, dto.getStatus());
			pre.setString(3, dto.getId());
			bak= pre.executeUpdate();
		}catch (SQLException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
		}finally{
			closeSession(null, pre, conn, session);
		}
		return bak;
	}

}
