/*
 * Reads child categories of a project and stores, lists, fetches and deletes saved filters in
 * filters_table. Public methods open a session, take its JDBC connection and hand the result set,
 * statement, connection and session to closeSession in finally. saveFilter routes on the filter
 * id, updating when it is positive and inserting otherwise. Both paths first look for another
 * filter with the same name in the same project and visibility scope, and return -1 on a clash.
 * Several queries splice numeric ids into the SQL text; only names and filter fields are bound as
 * parameters.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * This is the implementation of IFilterDAO 
 *
 */
public class FilterDAO extends DbConnection implements IFilterDAO {
	static Log log = LogFactory.getLog(FilterDAO.class);

	/**
	 * Returns null, not an empty list, when the parent has no children. childNo is a subquery
	 * counting each category's own children.
	 */
	public List<ProjectCategoryTable> category(int projectId, int parentId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<ProjectCategoryTable> list = null;
		ProjectCategoryTable pct = null;
		try {
			StringBuffer sql = new StringBuffer(
					"select pct.project_id,pct.category_id,pct.user_id,pct.category,pct.parent_id,");
			sql
					.append("(select count(1) from project_category_table t1 where t1.parent_id=pct.category_id) as childNo from ");
			sql.append("project_category_table ");
			sql.append(new StringBuilder("pct where pct.parent_id=").append(
					parentId).append(" and pct.project_id = ").append(projectId)
					.toString());
			
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<ProjectCategoryTable>();
				}
				// Constructor arguments follow a different order than the select: column 4
				// (category) is passed before column 3 (user_id).
				pct = new ProjectCategoryTable(rset.getInt(1), rset.getInt(2),
						rset.getString(4), rset.getInt(3), rset.getInt(5), rset
								.getInt(6));
				list.add(pct);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Commits after either the update or insert path and returns the saved id, or -1 when the name
	 * clash check finds a match.
	 */
	public int saveFilter(FiltersTable filter) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int filterId = -1;
		try {

			session = openSession();
			conn = session.connection();
			if (filter.getId() > 0) {
				filterId = updateFilterInfo(filter, conn);
			} else {
				filterId = saveFilterInfo(filter, conn);
			}
			conn.commit();

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return filterId;
	}

	public int updateFilterInfo(FiltersTable filter, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {		
			StringBuffer sb = new StringBuffer();
			sb.append("select * from filters_table where project_id =").append(
					filter.getProjectId()).append(" and name=?");
			// Excluding the filter's own id lets an update keep its current name without matching
			// itself.
			if (filter.getId() > 0) {
				sb.append(" and id<>").append(filter.getId());
			}
			// When is_public is 0, the name must be unique among all such filters in the project
			// regardless of user. Otherwise it must be unique only among this user's is_public=1
			// filters, the same split queryFilters uses for visibility.
			if (filter.getIsPublic().byteValue() == (byte) 0) {
				sb.append(" and is_public=0");
			} else {
				sb.append(" and is_public=1 and user_id=").append(
						filter.getUserId());
			}
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, filter.getName());
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// Returning here skips the update; the finally block still closes the open result
				// set and statement.
				return -1;
			}
			rset.close();
			pstmt.close();
			// The buffer is cleared so it can be reused for the second statement.
			sb.delete(0, sb.length());
			sb.append("update ").append(
							".filters_table set user_id = ?,is_public = ?,name = ?,filter_string = ?,filterStringName = ? where id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, filter.getUserId());
			pstmt.setInt(2, filter.getIsPublic().byteValue());
			pstmt.setString(3, filter.getName());
			pstmt.setString(4, filter.getFilterString());
			pstmt.setString(5, filter.getFilterStringName());
			pstmt.setInt(6, filter.getId());
			pstmt.executeUpdate();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return filter.getId();
	}

	private int saveFilterInfo(FiltersTable filter, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int filterId = -1;
		try {			
			StringBuffer sb = new StringBuffer();
			sb.append("select * from filters_table where project_id =").append(
					filter.getProjectId()).append(" and name=?");
			if (filter.getId() > 0) {
				sb.append(" and id<>").append(filter.getId());
			}
			if (filter.getIsPublic().byteValue() == (byte) 0) {
				sb.append(" and is_public=0");
			} else {
				sb.append(" and is_public=1 and user_id=").append(
						filter.getUserId());
			}
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, filter.getName());
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return -1;
			}
			rset.close();
			pstmt.close();
			sb.delete(0, sb.length());
			// Inserts by column position, so the seven values must match the table's column order:
			// id, user, project, is_public, name, filter string, string name.
			sb.append("insert into ").append("filters_table values(?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sb.toString(),
					Statement.RETURN_GENERATED_KEYS);
			// The id column is bound as 0 and the real id is read back through getGeneratedKeys;
			// filterId stays -1 if no key comes back.
			pstmt.setInt(1, 0);
			pstmt.setInt(2, filter.getUserId());
			pstmt.setInt(3, filter.getProjectId());
			pstmt.setInt(4, filter.getIsPublic().byteValue());
			pstmt.setString(5, filter.getName());
			pstmt.setString(6, filter.getFilterString());
			pstmt.setString(7, filter.getFilterStringName());
			
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				filterId = rset.getInt(1);
			}
			conn.commit();

		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return filterId;
	}

	/**
	 * Filters visible to a user are every is_public=0 filter in the project plus that user's own
	 * is_public=1 filters. The method returns null when there are none.
	 */
	public List<FiltersTable> queryFilters(int userId, int projectId)
			throws SQLException {
		List<FiltersTable> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from filters_table a where ((user_id=").append(
					userId).append(
					" and is_public=1) or is_public=0) and project_id=").append(
					projectId);
			pstmt = conn.prepareStatement(sb.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				FiltersTable filter = new FiltersTable();
				filter.setId(rset.getInt(1));
				filter.setUserId(rset.getInt(2));
				filter.setProjectId(rset.getInt(3));
				filter.setIsPublic(rset.getByte(4));
				filter.setName(rset.getString(5));
				filter.setFilterString(rset.getString(6));
				filter.setFilterStringName(rset.getString(7));
				if (list == null) {
					list = new ArrayList<FiltersTable>(5);
				}
				list.add(filter);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Looks up by id alone and returns null when no row matches.
	 */
	public FiltersTable queryFilter(int id, Integer projectId)
			throws SQLException {

		FiltersTable filter = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from filters_table a where a.id=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, id);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				filter = new FiltersTable();
				filter.setId(rset.getInt(1));
				filter.setUserId(rset.getInt(2));
				filter.setProjectId(rset.getInt(3));
				filter.setIsPublic(rset.getByte(4));
				filter.setName(rset.getString(5));
				filter.setFilterString(rset.getString(6));
				filter.setFilterStringName(rset.getString(7));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return filter;
	}

	/**
	 * Removes the row by id with a plain statement and commits at once.
	 */
	public void deleteFilters(int id, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder(
					"delete from filters_table where `id` = ").append(id)
					.toString();
			stmt.executeUpdate(sql);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

}
