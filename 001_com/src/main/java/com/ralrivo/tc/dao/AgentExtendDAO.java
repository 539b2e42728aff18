/*
 * Reads and updates rows of the exec_manage table through a JDBC connection taken from a Hibernate
 * session opened per call, mapping idle rows (exec_state 0) into WorkLineVo objects and setting
 * exec_state on rows matched by IP and port. Each method passes what it opened to closeSession in
 * finally.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.agent.vo.WorkLineVo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * <p>Title: AgentExtendDAO关联数据库操作类</p>
 */
@SuppressWarnings("unchecked")
public class AgentExtendDAO extends UserInfoDAO implements IAgentExtendDAO {
	
	@Override
	public List<WorkLineVo> queryWorkLine(List<String> ipList) {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		
		List<WorkLineVo> workLineList = new ArrayList<WorkLineVo>();
		session = this.openSession();
		conn = session.connection();
		try {
			String sql = "select * from exec_manage where exec_state = 0";
			StringBuffer condition = new StringBuffer();
			// Builds one comma-separated "?" per IP, so three IPs give "exec_ip in (?,?,?)"; a
			// null or empty list adds no filter.
			if (ipList != null && ipList.size() > 0) {
				for (int i = 0; i < ipList.size(); i++) {
					if (i > 0) {
						condition.append(",");
					}
					condition.append("?");
				}
				sql = sql.concat(" and exec_ip in (").concat(condition.toString()).concat(")");
			}
			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			if (ipList != null && ipList.size() > 0) {
				for (int i = 0; i < ipList.size(); i++) {
					// JDBC parameters are 1-based, so IP i binds to slot i + 1.
					pstmt.setString(i + 1, ipList.get(i));
				}
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				WorkLineVo vo = new WorkLineVo();
				vo.setId(rset.getInt("id"));
				vo.setExecIp(rset.getString("exec_ip"));
				vo.setExecName(rset.getString("exec_name"));
				vo.setExecPort(rset.getString("exec_port"));
				vo.setExecState(rset.getInt("exec_state"));
				vo.setExecUser(rset.getString("exec_user"));
				vo.setExecStartDate(rset.getTimestamp("exec_startDate"));
 				workLineList.add(vo);
			}
			// On SQLException control reaches the later return, yielding the rows mapped before
			// the failure.
			return workLineList;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return workLineList;
	}

	@Override
	public void updateWorkLineState(List<WorkLineVo> ipList, int state) {
		Session session = null;
		Connection conn = null;
		Statement stmt = null; 
		session = this.openSession();
		conn = session.connection();
		try {
			conn.setAutoCommit(false);
			String sql = new StringBuilder("update exec_manage set exec_state = ").append(state).toString();
			StringBuffer condition = new StringBuffer();
			// Two entries give "where  (exec_ip=? and exec_port=?)or (exec_ip=? and exec_port=?)";
			// a null or empty list leaves no where clause, so every row is updated.
			if (ipList != null && ipList.size() > 0) {
				for (int i = 0; i < ipList.size(); i++) {
					if (i > 0) {
						condition.append("or");
					}
					condition.append(" (exec_ip=? and exec_port=?)");
				}
				sql = sql.concat(" where ").concat(condition.toString());
			}
			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			if (ipList != null && ipList.size() > 0) {
				WorkLineVo vo;
				// index advances by two per entry, binding IP then port to each pair.
				int index = 1;
				for (int i = 0; i < ipList.size(); i++) {
					vo = ipList.get(i);
					pstmt.setString(index++, vo.getExecIp());
					pstmt.setString(index++, vo.getExecPort());
				}
			}
			pstmt.executeUpdate();
			// Auto-commit was switched off above, so the update takes effect only here.
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}
	
}
