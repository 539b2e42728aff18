/*
 * Builds per-user SQL filter fragments and per-project schema names for test-center queries, and
 * hands the logging of deleted records to the system DAO obtained from FlexDAOFactory. The
 * username and UserDataCondition are set on the instance first, and the filter builder and most
 * save methods read them from there, so they must be set before those calls. getChildrenTierList
 * uses setDatabase to qualify its table with the project schema and runs on a connection that the
 * caller supplies and keeps open.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.manualtest.util.UserDataCondition;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoDAO extends DbConnection {

	protected UserDataCondition udtion = null;
	protected String username = null;

	public void setUername(String username) {
		this.username = username;
	}

	public void setUserDataCondition(UserDataCondition udtion) {
		this.udtion = udtion;
	}

	public String getUsername() {
		return this.username;
	}

	public UserDataCondition getUserDataCondition() {
		return udtion;
	}

	/**
	 * Maps a project id to its schema name, so 7 gives "testcenter_7".
	 */
	public String setDatabase(int projectid) {
		return new StringBuilder().append("testcenter_").append(projectid)
				.toString();
	}

	public void getUserDataConditionSqlBuffer(StringBuffer sqlstr, int module) {
		// Leaves the buffer unchanged unless both a user and a condition have been set.
		if ((username == null) || (udtion == null)) {
			return;
		}
		// Filters apply only to modules the condition marks; rows are then limited to those the
		// user created, and to the date range when start or end is non-empty.
		boolean isfiltered = udtion.isMudleAddFiltered(module);
		if (isfiltered) {
			sqlstr.append(" and created_user ='")
					.append(escapeLiteral(username)).append("'");
			if ((udtion.getStart() != null) && (!"".equals(udtion.getStart()))) {
				sqlstr.append(" and created_date >='")
						.append(escapeLiteral(udtion.getStart())).append("'");
			}
			if ((udtion.getEnd() != null) && (!"".equals(udtion.getEnd()))) {
				sqlstr.append(" and created_date <='")
						.append(escapeLiteral(udtion.getEnd())).append("'");
			}
		}
	}

	/**
	 * Doubles backslashes and single quotes so the value stays inside its quoted literal, e.g.
	 * O'Neil becomes O''Neil and a\b becomes a\\b.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Both single-name overloads record the deletion under the stored username; this one passes
	 * the caller's connection on, the other passes none.
	 */
	public void saveDeletedData(String name, int type, Connection conn,
			int projectid) throws SQLException {
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedData(username, name, type, conn, projectid);
	}

	public void saveDeletedData(String name, int type, int projectid)
			throws SQLException {
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedData(username, name, type, projectid);
	}

	/**
	 * Unlike the other list overload, this one takes the user name as an argument instead of using
	 * the stored field.
	 */
	public void saveDeletedDataList(int type, List<String> infoList,
			String userName, int projectid) throws SQLException {
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedDataList(userName, type, infoList, projectid);
	}

	public void saveDeletedDataList(Connection connection, int type,
			List<String> infoList, int projectid) throws SQLException {
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedDataList(connection, username, type, infoList,
				projectid);
	}

	/**
	 * Having no instance, this passes an empty string where the other overloads pass the username.
	 */
	public static void saveDeletedDataListStatic(Connection connection,
			int type, List<String> infoList, int projectid) throws SQLException {
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedDataList(connection, "", type, infoList, projectid);
	}

	public List<String> getChildrenTierList(String table, Integer parentid,
			Connection connection, Integer projectId) throws SQLException {
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> childrenTierList = null;
		// Only project_id and parent_id are bound parameters, while the schema and table name are
		// concatenated into the SQL; a null parentid or projectId throws NullPointerException on
		// unboxing.
		String sql = new StringBuilder().append("select distinct tier from ")
				.append(this.setDatabase(projectId.intValue())).append(".")
				.append(table)
				.append(" where project_id = ? and parent_id = ?").toString();
		try {
		pstmt = connection.prepareStatement(sql);
		pstmt.setInt(1, projectId.intValue());
		pstmt.setInt(2, parentid.intValue());
		rset = pstmt.executeQuery();
		// The list is created only on the first row, so the method returns null rather than an
		// empty list when no row matches.
		if (rset.next()) {
			childrenTierList = new ArrayList<String>();
			childrenTierList.add(rset.getString(1));
		}
		while (rset.next()) {
			childrenTierList.add(rset.getString(1));
		}
		} finally {
			// The nested finally closes the statement even if closing the result set throws, and
			// the connection is left open for the caller.
			try {
				if (rset != null) {
					rset.close();
				}
			} finally {
				if (pstmt != null) {
					pstmt.close();
				}
			}
		}
		return childrenTierList;
	}
}
