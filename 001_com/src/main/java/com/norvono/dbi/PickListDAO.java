/*
 * Reads pick-list definitions (tx_pklist), their entries (tx_pklistmemo) and user records from the
 * database, returning them as PickListItem objects, maps or mapped entities. Some methods run
 * plain JDBC on the connection of a session from the inherited openSession and release it with
 * closeSession. Others run native SQL through HibernateSessionFactory sessions and map rows to
 * entity classes. Project-scoped queries put the schema name from setDatabase(projectId) in front
 * of each table name. Failures inside the try blocks are printed, not thrown, so callers get empty
 * lists, empty strings, null or 0 instead.
 */
package com.norvono.dbi;

import com.hibernate.mapping.Tx_pklist;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.util.UUUid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class PickListDAO extends UserInfoDAO {
	Logger log = Logger.getLogger(PickListDAO.class);

	/**
	 * 根据字段名获取pickoutmemo表的数据
	 * 
	 * @param fieldname
	 * @return
	 */
	public List<PickListItem> queryForAdminPLMemos(String fieldname) {
		// Delegates unchanged, so both names return the same memo rows for the given list name.
		return this.queryAdminUsers(fieldname);
	}

	/**
	 * 根据字段名获取pickoutmemo表的数据
	 * 
	 * @param fieldname
	 * @return
	 */
	public List<PickListItem> queryAdminUsers(String fieldname) {
		List<PickListItem> rtn = new ArrayList<PickListItem>();

		// With no schema prefix, tx_pklistmemo resolves in the connection's current database.
		// Ordering by tx_index keeps entries in pick-list order.
		StringBuffer sql = new StringBuffer().append("select pm.* from tx_pklistmemo pm").append(" where pm.plname=?").append(" order by pm.tx_index");
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			// The JDBC connection belongs to the session; closeSession in the finally block
			// releases result set, statement, connection and session whether or not the query
			// fails.
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, fieldname);
			rset = stmt.executeQuery();
			while (rset.next()) {
				PickListItem memo = new PickListItem();
				memo.setPlname(rset.getString("plname"));
				memo.setIndex(rset.getInt("tx_index"));
				memo.setValue(rset.getString("tx_value"));
				memo.setDesc(rset.getString("tx_desc"));
				memo.setDisplay(rset.getString("display"));
				memo.setPkid(rset.getInt("pk_id"));
				rtn.add(memo);
			}
			// The finally block runs before this value reaches the caller.
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		// Reached only after an exception, returning whatever rows were added before the failure,
		// possibly none.
		return rtn;
	}

	/**
	 * 根据字段名获取pickoutmemo表的数据
	 * 
	 * @param fieldname
	 * @return
	 */
	public List<PickListItem> queryForProjectPLMemos(String fieldname, Integer projectId) {
		// Pure delegation; the project id only chooses the schema.
		return this.queryProjectUsers(fieldname, projectId);
	}

	/**
	 * 根据字段名获取pickoutmemo表的数据
	 * 
	 * @param fieldname
	 * @return
	 */
	public List<PickListItem> queryProjectUsers(String fieldname, Integer projectId) {
		// The schema name is joined into the SQL text rather than bound, because JDBC parameters
		// can stand only for values, not identifiers.
		String database = setDatabase(projectId);
		List<PickListItem> rtn = new ArrayList<PickListItem>();

		StringBuffer sql = new StringBuffer().append("select pm.plname,pm.tx_index,pm.tx_value,pm.tx_desc,pm.display,pm.pk_id from ").append(database).append(".tx_pklistmemo pm").append(" where pm.plname=?").append(" order by pm.tx_index");
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, fieldname);
			rset = stmt.executeQuery();
			while (rset.next()) {
				// 跳过 user_table_access_level 中 tx_index 为 7 的访问级别
				if("user_table_access_level".equals(fieldname) && rset.getInt("tx_index") == 7){
					continue;
				}
				PickListItem memo = new PickListItem();
				memo.setPlname(rset.getString("plname"));
				memo.setIndex(rset.getInt("tx_index"));
				memo.setValue(rset.getString("tx_value"));
				memo.setDesc(rset.getString("tx_desc"));
				memo.setDisplay(rset.getString("display"));
				memo.setPkid(rset.getInt("pk_id"));
				rtn.add(memo);
			}
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return rtn;
	}

	/**
	 * 根据字段名获取pickoutmemo表的数据
	 * 
	 * @param fieldname
	 * @return
	 */
	public List queryForPLMemos1(String fieldname, int projectId) {
		List rtn = new ArrayList();
		String database = setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		// Joins a list definition to its entries through plname; fldname is bound as a named
		// parameter, while projectId is appended as a literal integer.
		sql.append("select pm.* from ").append(database).append(".tx_pklist p," + database + ".tx_pklistmemo pm").append(" where p.plname = pm.plname and p.fldname=:fldname").append(" and project_Id=").append(projectId).append(" order by pm.tx_index");
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// addEntity maps every row to Tx_pklistmemo, which is why each element is cast below.
			List qlist = session.createSQLQuery(sql.toString()).addEntity(Tx_pklistmemo.class).setString("fldname", fieldname).list();
			// An empty result skips the loop and falls through to return the empty list.
			if (qlist.size() > 0) {
				for (int i = 0; i < qlist.size(); i++) {
					PickListItem memo = new PickListItem();
					Tx_pklistmemo txp = (Tx_pklistmemo) qlist.get(i);
					memo.setPlname(txp.getPlname());
					memo.setIndex(txp.getIndex());
					// The entity exposes value as an int, which is converted to text because
					// PickListItem holds it as a String.
					memo.setValue(Integer.toString(txp.getValue()));
					memo.setDesc(txp.getDesc());
					memo.setDisplay(txp.getDisplay());
					memo.setPkid(txp.getPkid());
					rtn.add(memo);
				}
				return rtn;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return rtn;
	}

	/**
	 * Returns the type of the first tx_pklist row whose fldname matches, within the project's
	 * schema. A null type becomes "", and the result is trimmed, so a stored "  A " comes back as
	 * "A".
	 */
	public String queryForPLType(String fieldname, Integer projectId) {
		String rtn = "";
		Session session = null;
		String database = setDatabase(projectId);
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			sql.append("select p.* from ").append(database).append(".tx_pklist p where p.fldname=:fldname");
			List qlist = session.createSQLQuery(sql.toString()).addEntity(Tx_pklist.class).setString("fldname", fieldname).list();
			if (qlist.size() > 0) {
				Tx_pklist tp = (Tx_pklist) qlist.get(0);
				rtn = tp.getType() == null ? "" : tp.getType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return rtn.trim();
	}

	/**
	 * Static and unscoped: it reads tx_pklist from the default schema and returns the mapped
	 * entities, or null if the query throws.
	 */
	public static List getUpFileList(String filedname) {
		String sql = "select p.* from tx_pklist p where p.fldname=:fldname";
		Session session = HibernateSessionFactory.getSession();
		try {
			// The list is fully loaded before the finally block closes the session.
			return session.createSQLQuery(sql).addEntity(Tx_pklist.class).setString("fldname", filedname).list();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return null;
	}

	/**
	 * Returns the first user_table row with this id as a UserTable, or null when no row matches or
	 * the query fails.
	 */
	public UserTable getUserTableById(int id) {
		Session session = null;
		UserTable user = null;
		try {
			session = HibernateSessionFactory.getSession();
			String sql = "select u.* from user_table u where u.id=:id";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			query.setInteger("id", id);
			List res = query.list();
			if (res != null && res.size() > 0) {
				user = (UserTable) res.get(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
		return user;
	}

	/**
	 * 通过项目Id获取用户列表信息
	 * 
	 * @param projectId
	 * @return
	 */
	public static List<Map<String, Object>> getUserInfoListByProjectId(int projectId) {
		List<Map<String, Object>> list = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		try {
			// A project id of -1 is queried as 0; any other value is used as given, for example 5
			// stays 5.
			projectId = (projectId == -1) ? 0 : projectId;
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			// The schema is fixed to testcenter here. Because the WHERE clause requires pm.plname,
			// a user whose access_level has no matching entry in that list is excluded despite the
			// left joins.
			pstmt = conn.prepareStatement("SELECT user_id userid,username,tx_desc accesslevel FROM testcenter.project_user_list_table pult left join testcenter.User_table ut on pult.user_id = ut.id  left join testcenter.tx_pklistmemo pm on ut.access_level = pm.tx_index  where pult.project_id = ? and pm.plname = 'user_table_access_level'");
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			Map<String, Object> tmpMap = null;
			while (rs.next()) {
				// The list is created only when a first row arrives, so an empty result returns
				// null rather than an empty list.
				if (list == null) {
					list = new ArrayList<Map<String, Object>>();
				}
				tmpMap = new HashMap<String, Object>();
				// Columns are read by position in SELECT order: user_id, username, then tx_desc as
				// the access level.
				tmpMap.put("userid", rs.getInt(1));
				tmpMap.put("username", rs.getString(2));
				tmpMap.put("accesslevel", rs.getString(3));
				list.add(tmpMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Only the result set and statement are closed above; the connection is left to the
			// session.
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * Reads the tx_value of the component_is_orderby entry from testcenter and returns 0 when
	 * there is no row or the query fails. openSession and connection() are called before the try,
	 * so failures there reach the caller.
	 */
	public Integer compoenentIsOrderby() {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		session = openSession();
		conn = session.connection();
		String sql = "select tx_value from testcenter.tx_pklistmemo where plname='component_is_orderby'";
		try {
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// Only the first returned row is used; any further rows for that plname are ignored.
			if (rs.next())
				return rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pstmt, conn, session);
		}
		return 0;
	}

	/**
	 * Same pattern as compoenentIsOrderby, for the system_flag entry; returns 0 when no row exists
	 * or the query throws an SQLException.
	 */
	public Integer getSystemFlag() {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		session = openSession();
		conn = session.connection();
		String sql = "select tx_value from testcenter.tx_pklistmemo where plname='system_flag'";
		try {
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pstmt, conn, session);
		}
		return 0;
	}
	
}
