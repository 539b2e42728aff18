/*
 * Reads, adds, deletes and updates the scope entries of a project in pm_project_scope, moving
 * values between ProjectScopeDto string fields and typed columns. Each method opens its own
 * Hibernate session, uses its JDBC connection and releases everything through closeSession in
 * finally. The write methods switch the connection to autocommit, so each statement is committed
 * on its own. Caught errors are logged and show only in the result: the rows read so far, or 0
 * from a write method. Insert also returns -1 for a duplicate name.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.ProjectScopeDto;
import com.lormeria.cbod.flex.dao.inter.IProjectScopeDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ProjectScopeDaoImpl extends DbConnection implements
		IProjectScopeDao {

	private static Log log = LogFactory.getLog(ProjectScopeDaoImpl.class);

	public ProjectScopeDaoImpl() {

	}

	/**
	 * 查询当前项目范围列表
	 */
	public List<ProjectScopeDto> getProjectScope(String projectId) {
		Session session = null;
		Connection conn = null;
		// Column aliases let the loop read each value by a camelCase label that matches the DTO
		// field.
		String sql = "select id,name,is_include isInclude,is_complete isComplete,"
				+ "complete_percent completePercent,description,project_id projectId"
				+ " from pm_project_scope pps where pps.project_id=?";
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<ProjectScopeDto> list = new ArrayList<ProjectScopeDto>();
		ProjectScopeDto projectScopeDto = null;
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs.next()) {
				projectScopeDto = new ProjectScopeDto();
				projectScopeDto.setId(rs.getString("id"));
				projectScopeDto.setName(rs.getString("name"));
				projectScopeDto.setIsInclude(rs.getString("isInclude"));
				projectScopeDto.setIsComplete(rs.getString("isComplete"));
				projectScopeDto.setCompletePercent(rs
						.getString("completePercent"));
				projectScopeDto.setDescription(rs.getString("description"));
				projectScopeDto.setProjectId(rs.getString("projectId"));
				list.add(projectScopeDto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
            e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);	
		}
		return list;
	}

	/**
	 * 添加描述 返回代码 ==-1 添加失败 有重复名字存在 !=1 ==1 正常执行
	 */
	public int insertProjectScope(ProjectScopeDto projectScopeDto) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rset = null;
		String sql = "insert into pm_project_scope"
				+ "(id,name,is_include,is_complete,complete_percent,description,project_id)"
				+ " values(?,?,?,?,?,?,?)";
		// The name check and the insert are two separate statements. A row with the same name
		// under the same project returns -1 before anything is written.
		String query = "select name from pm_project_scope pps "
				+ "where pps.project_id=? and name=?";
		int bak = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(query);
			pre.setString(1, projectScopeDto.getProjectId());
			pre.setString(2, projectScopeDto.getName());
			rset = pre.executeQuery();
			if (rset.next()) {
				// Returning here still runs the finally block, which closes the statement,
				// connection and session.
				return bak = -1;
			}
			rset.close();
			pre.close();
			pre = conn.prepareStatement(sql);
			// The id is generated here, so any id already set on the DTO is not used.
			pre.setString(1, UUUid.getUUID());
			pre.setString(2, projectScopeDto.getName());
			// The flag, percent and project id strings must parse as numbers. A value that does
			// not parse, such as a completePercent of "abc", throws, is caught below, and the
			// method returns 0.
			pre.setInt(3, Integer.parseInt(projectScopeDto.getIsInclude()));
			pre.setInt(4, Integer.parseInt(projectScopeDto.getIsComplete()));
			pre.setBigDecimal(5, new BigDecimal(projectScopeDto
					.getCompletePercent()));
			pre.setString(6, projectScopeDto.getDescription());
			pre.setInt(7, Integer.parseInt(projectScopeDto.getProjectId()));
			bak = pre.executeUpdate();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {		
			closeSession(null, pre, conn, session);
		}
		return bak;
	}

	/**
	 * 删除 描述范围 返回代码 ==0 表示失败 !=0 ==1 表示成功
	 */
	public int deleteProjectScope(String Id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		String sql = "delete from pm_project_scope where id=?";
		int bak = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);

			pre = conn.prepareStatement(sql);
			pre.setString(1, Id);
			// Returns the number of rows deleted: 1 for an existing id, and 0 for an unknown id or
			// after a SQLException.
			bak = pre.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {			
			closeSession(null, pre, conn, session);
		}
		return bak;
	}

	/**
	 * 更改描述 返回代码 ==0 更改失败 !=0 ==1 更改成功
	 */
	public int updateProjectScope(ProjectScopeDto projectScopeDto) {
		Session session = null;
		Connection conn = null;
		// Only name, is_complete, complete_percent and description change; is_include and
		// project_id keep their stored values.
		String sql = "update pm_project_scope set name=?,is_complete=?,"
				+ "complete_percent=?,description=?  where id=?";
		PreparedStatement pre = null;
		int bak = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql);
			pre.setString(1, projectScopeDto.getName());
			// This method catches only SQLException, so a non-numeric isComplete or
			// completePercent escapes as an unchecked exception, after finally has closed the
			// resources.
			pre.setInt(2, Integer.parseInt(projectScopeDto.getIsComplete()));
			pre.setBigDecimal(3, new BigDecimal(projectScopeDto
					.getCompletePercent()));
			pre.setString(4, projectScopeDto.getDescription());
			pre.setString(5, projectScopeDto.getId());
			bak = pre.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
            e.printStackTrace();
		} finally {
			closeSession(null, pre, conn, session);
		}
		return bak;
	}
}
