/*
 * Reads and writes pick-list rows in tx_pklist and tx_pklistmemo. It also handles several related
 * tables: project users, roles, role-menu links and tested servers. Most methods get a Hibernate
 * session from openSession() or HibernateSessionFactory, borrow its JDBC connection, run one query
 * and map the rows into PickListItem, entities, maps, JSON or beans. Resources are released in
 * finally, through closeSession or session.close(). Most methods catch and log errors and hand
 * back an empty list, null, 0, a default string or false instead of throwing. The three save
 * methods turn off auto-commit and commit their deletes, inserts or updates together.
 */
package com.norvono.dbi;

import com.hibernate.mapping.Tx_pklist;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.ixvavex.testcenter.util.UUUid;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Description: 用于获取Pick List的相关信息
 */

public class PickListDAO extends DbConnection {
    /**
     * Static so that the static methods getUpFileList and getUserInfoListByProjectId can log with
     * the same logger.
     */
    private static Log log = LogFactory.getLog(PickListDAO.class);


    /**
     * 管理员工程管理部分功能，用于获取Pick List的相关信息
     *
     * @param fieldname 字段名称.
     * @return List&lt;PickListItem&gt;.
     */
    public List<PickListItem> queryForAdminPLMemos(String fieldname) {


        // Pure delegation: every matching memo row is kept, unlike the project variant, which
        // drops one entry.
        return queryAdminUsers(fieldname);


    }

    /**
     * Returns the tx_pklistmemo rows whose plname equals fieldname, sorted by tx_index and mapped
     * to PickListItem. No match gives an empty list. An error is logged, and the rows read before
     * the failure are still returned.
     */
    public List<PickListItem> queryAdminUsers(String fieldname) {
        List<PickListItem> rtn = new ArrayList<PickListItem>();
        StringBuffer sql = new StringBuffer();

        sql.append("select pm.* from tx_pklistmemo pm")
                .append(" where pm.plname=?")
                .append(" order by pm.tx_index");
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            // The connection is borrowed from the session, and closeSession in finally receives
            // all four handles so they are released even when the query throws.
            session = this.openSession();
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
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            this.closeSession(rset, stmt, conn, session);
        }
        return rtn;


    }


    public List<PickListItem> queryForProjectPLMemos(String fieldname, Integer projectId) {
        // projectId is handed through unchanged; the result depends on what queryProjectUsers does
        // with it.
        return queryProjectUsers(fieldname, projectId);
    }

    /**
     * Runs the same plname query and mapping as queryAdminUsers, but projectId is not part of the
     * SQL. Only the row filter below differs.
     */
    public List<PickListItem> queryProjectUsers(String fieldname,
                                                Integer projectId) {
        List<PickListItem> rtn = new ArrayList<PickListItem>();
        StringBuffer sql = new StringBuffer();

        sql.append("select pm.plname,pm.tx_index,pm.tx_value,pm.tx_desc,pm.display,pm.pk_id from ")
                .append("tx_pklistmemo pm")
                .append(" where pm.plname=?")
                .append(" order by pm.tx_index");

        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, fieldname);
            rset = stmt.executeQuery();
            while (rset.next()) {
                // Only for the user_table_access_level list, the row with tx_index 7 is skipped.
                // For example, indexes 1 to 7 yield six items, while any other plname keeps all
                // its rows.
                if ("user_table_access_level".equals(fieldname)) {
                    if (rset.getInt("tx_index") == 7) {
                        continue;
                    }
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
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            this.closeSession(rset, stmt, conn, session);
        }
        return rtn;


    }

    /**
     * Joins tx_pklist to tx_pklistmemo on plname, filtered by fldname and project_Id, and reads
     * the rows as Tx_pklistmemo entities. projectId is an int, so only a number is appended into
     * the SQL text. fieldname is bound as parameter 0.
     */
    public List queryForPLMemos1(String fieldname, int projectId) {
        List rtn = new ArrayList();
        StringBuffer sql = new StringBuffer();
        sql.append("select pm.* from ")
                .append("tx_pklist p,")
                .append("tx_pklistmemo pm")
                .append(" where p.plname = pm.plname and p.fldname=?")
                .append(" and project_Id=")
                .append(projectId)
                .append(" order by pm.tx_index");
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            List qlist = session.createSQLQuery(sql.toString()).addEntity(Tx_pklistmemo.class)
                    .setString(0, fieldname).list();
            if (qlist.size() > 0) {
                for (int i = 0; i < qlist.size(); i++) {
                    PickListItem memo = new PickListItem();
                    Tx_pklistmemo txp = (Tx_pklistmemo) qlist.get(i);
                    memo.setPlname(txp.getPlname());
                    memo.setIndex(txp.getIndex());
                    // The entity exposes the value as a number, while PickListItem takes text, so
                    // it is converted here; for example 3 becomes "3".
                    memo.setValue(Integer.toString(txp.getValue()));
                    memo.setDesc(txp.getDesc());
                    memo.setDisplay(txp.getDisplay());
                    memo.setPkid(txp.getPkid());
                    rtn.add(memo);
                }
            }
            // Both this return and the one in the catch run the finally block, so the session is
            // closed on every path.
            return rtn;
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            return rtn;
        } finally {
            if (session != null) session.close();
        }


    }


    /**
     * 获取PickList Type
     *
     * @param fieldname 字段名称
     * @param projectId 项目ID
     * @return String
     */
    public String queryForPLType(String fieldname, Integer projectId) {
        // Starts as empty text, so a missing tx_pklist row or a failed query both yield "".
        String rtn = "";
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            StringBuffer sql = new StringBuffer();
            sql.append("select p.* from ")
                    .append("tx_pklist p where p.fldname=?");
            List qlist = session.createSQLQuery(sql.toString()).addEntity(Tx_pklist.class)
                    .setString(0, fieldname).list();
            if (qlist.size() > 0) {
                // When several tx_pklist rows share the same fldname, only the first returned row
                // decides the type.
                Tx_pklist tp = (Tx_pklist) qlist.get(0);
                // A null type is replaced by "" so that the trim at the return cannot fail.
                rtn = tp.getType() == null ? "" : tp.getType();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            if (session != null) session.close();
        }
        // Surrounding whitespace is removed before returning, for example " list " becomes "list".
        return rtn.trim();

    }
    /**
     * Static lookup of every Tx_pklist entity whose fldname matches. It gives an empty list when
     * none match and null after a logged error. The session is fetched before the try, so a
     * failure to obtain it propagates to the caller.
     */
    public static List getUpFileList(String filedname) {
        String sql = "select p.* from tx_pklist p where p.fldname=?";
        Session session = HibernateSessionFactory.getSession();
        try {
            return session.createSQLQuery(sql).addEntity(Tx_pklist.class).setString(0, filedname).list();
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            if (session != null) session.close();
        }
        return null;
    }
    /**
     * Loads one UserTable by id through a native query with alias u and the named parameter :id.
     * It returns null when no row exists or the query fails.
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
            log.error(ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (session != null) session.close();
        }
        return user;
    }


    /**
     * 获取项目下用户
     */


    public static List<Map<String, Object>> getUserInfoListByProjectId(int projectId) {
        // The list is created lazily on the first row, so a project without users, or a
        // SQLException, returns null rather than an empty list.
        List<Map<String, Object>> list = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Session session = null;
        Connection conn = null;
        try {

            // -1 is mapped to 0 before querying; for example -1 runs "where r.project_id = 0".
            projectId = projectId == -1 ? 0 : projectId;

            session = HibernateSessionFactory.getSession();
            conn = session.connection();
            // DISTINCT covers the whole selected row, so a user holding several roles in the
            // project comes back once per role. The loop below folds those rows into one map per
            // user.
            pstmt = conn.prepareStatement(new StringBuilder("SELECT DISTINCT(s.id),s.login_id,s.user_name" +
                    ",s.user_email,s.access_level,r.projectManager,r.role_id,sr.name from" +
                    " sys_user_role r LEFT JOIN sys_user s ON r.user_id =s.id" +
                    " LEFT JOIN sys_role sr ON r.role_id=sr.id " +
                    "where r.project_id = ").append(projectId).toString());
            rs = pstmt.executeQuery();
            Map<String, Object> tmpMap = null;
            while (rs.next()) {
                if (list == null) {
                    list = new ArrayList<Map<String, Object>>();
                }
                tmpMap = new HashMap<String, Object>();
                if (list != null) {
                    int tag = 0;
                    Map<String, Object> temp = null;
                    // Linear scan over the maps built so far, matching on the user id in text
                    // form. If a match exists, temp points to that map.
                    for (Map<String, Object> obj : list) {
                        if (obj.get("userid").toString().equals(new StringBuilder(String.valueOf(rs.getInt(1))).toString())) {
                            tag = 1;
                            temp = obj;
                        }
                    }

                    if (tag != 1) {
                        // A new user map stores column 1 (s.id), column 2 (login_id), column 8
                        // (sr.name) under accesslevel, and column 7 (r.role_id) under roleId.
                        tmpMap.put("userid", rs.getInt(1));
                        tmpMap.put("username", rs.getString(2));
                        tmpMap.put("accesslevel", rs.getString(8));
                        tmpMap.put("roleId", rs.getString(7));
                        list.add(tmpMap);
                    } else {
                        // A repeated user gets the new role appended with commas. For example,
                        // user 5 with rows (role 2, "A") and (role 3, "B") ends with roleId "2,3"
                        // and accesslevel "A,B". A null column is appended as the text "null".
                        temp.put("roleId", new StringBuilder(String.valueOf(temp.get("roleId").toString())).append(",").append(rs.getString(7)).toString());
                        temp.put("accesslevel", new StringBuilder(String.valueOf(temp.get("accesslevel"))).append(",").append(rs.getString(8)).toString());
                    }
                }
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            // The result set and statement are closed explicitly, and the session is closed last,
            // outside the inner try, so it runs even if closing them throws.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                log.error(e.getMessage());
                e.printStackTrace();
            }
            if (session != null) session.close();
        }
        return list;
    }

    /**
     * 获取component 是否排序标识
     */
    public Integer compoenentIsOrderby() {
        // Reads tx_value of the first component_is_orderby memo row as an integer. It returns 0
        // when there is no row or the query throws a SQLException. The session is opened before
        // the try, so a failure there reaches the caller.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Session session = null;
        Connection conn = null;
        session = this.openSession();
        conn = session.connection();
        String sql = "select tx_value from tx_pklistmemo where plname='component_is_orderby'";
        try {
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // getInt reads a NULL tx_value as 0, and returning here still runs the finally
                // block.
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            this.closeSession(rs, pstmt, conn, session);
        }
        return 0;
    }

    /**
     * 产品/系统测试标记
     */
    public Integer getSystemFlag() {
        // Same pattern as compoenentIsOrderby, reading tx_value of the system_flag memo row, with
        // 0 as the fallback.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Session session = null;
        Connection conn = null;
        session = this.openSession();
        conn = session.connection();
        String sql = "select tx_value from tx_pklistmemo where plname='system_flag'";
        try {
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            this.closeSession(rs, pstmt, conn, session);
        }
        return 0;
    }

    /**
     * BUG 处理人标识
     */
    public Integer getBugHanderFlag() {
        // Same pattern again for the bug_hander_flag memo row; no row or a SQL error gives 0.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Session session = null;
        Connection conn = null;
        session = this.openSession();
        conn = session.connection();
        String sql = "select tx_value from tx_pklistmemo where plname='bug_hander_flag'";
        try {
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            this.closeSession(rs, pstmt, conn, session);
        }
        return 0;
    }

    /**
     * 权限树类型标识
     */
    public String getSecurityFlag(String securityFlag) {
        // Reads tx_desc, as text, from the first security_Flag memo row. The securityFlag argument
        // is only the fallback, returned when there is no row or the query fails.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Session session = null;
        Connection conn = null;
        session = this.openSession();
        conn = session.connection();
        String sql = "select tx_desc from tx_pklistmemo where plname='security_Flag'";
        try {
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            this.closeSession(rs, pstmt, conn, session);
        }
        return securityFlag;
    }

    /**
     * Builds a JSON array of roles, each with id, label (the role name) and an empty desc. For a
     * project, roles are reached through the project's rolegroup_id and sys_role_menu, and
     * isManager value 3 is excluded.
     */
    public JSONArray getRoleList(int projectId) {
        JSONArray jsonArr = new JSONArray();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = new StringBuilder("SELECT distinct(sr.id),sr.name FROM ")
                .append(" pm_project_info ppi left join ")
                .append(" sys_role_menu  srm on ppi.rolegroup_id=srm.group_id  ")
                .append(" left join ")
                .append(" sys_role sr on srm.role_id=sr.id and sr.isManager!=3 ")
                .append(" where ppi.project_id=")
                .append(projectId).toString();

        // -1 swaps in a query for all PROJECT-range roles of tenant 1 with type ROLE, keeping the
        // same isManager exclusion.
        if (projectId == -1) {
            sql = "SELECT * from sys_role WHERE tenant_id = 1 AND type = 'ROLE' and role_range='PROJECT' and isManager!=3 ";
        }
        try {
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            int i = 1;
            while (rs.next()) {
                // The left joins give a row with a null role id when a project has no matching
                // role, and such rows are skipped.
                if (rs.getString("id") != null) {
                    JSONObject json = new JSONObject();
                    json.put("id", rs.getString("id"));
                    json.put("label", rs.getString("name"));
                    json.put("desc", "");
                    jsonArr.add(json);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rs, ps, conn, session);
        }
        return jsonArr;
    }


	/**
	 * Returns every sys_menu entry as a roleMenuBean, with the selected flag set for menus linked
	 * to roleId in role_menu. Menu ids are compared as strings. On error it returns the beans
	 * built so far.
	 */
	public List getMenuTree(String roleId) {
		List list = new ArrayList();
		String sql1 = "select menuid from role_menu where roleid=?";
		String sql2 = "select id,name,groupid from sys_menu";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		HashSet<String> returnSet = new HashSet<String>();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql1);
			pstmt.setString(1, roleId);
			rset = pstmt.executeQuery();
			// The role's menu ids are collected into a set first, so each later menu check is a
			// single lookup.
			while (rset.next()) {
				returnSet.add(rset.getString(1));
			}
			stmt = conn.createStatement();
			// The rset variable is reused for the full menu list; the plain Statement is needed
			// because this query has no parameters.
			rset = stmt.executeQuery(sql2);
			while (rset.next()) {
				roleMenuBean menus = new roleMenuBean();
				menus.setId(rset.getString("id"));
				menus.setName(rset.getString("name"));
				// groupid is copied into parentID, giving the caller the parent link for building
				// the tree.
				menus.setParentID(rset.getString("groupid"));
				if (returnSet.contains(menus.getId())) {
					menus.setIsSelected(true);
				} else {
					menus.setIsSelected(false);
				}
				list.add(menus);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Two closeSession calls are needed because two statements were opened. The second
			// call passes null for the result set and releases the prepared statement.
			closeSession(rset, stmt, conn, session);
			closeSession(null, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Replaces one role's menu links: it deletes that role's role_menu rows, then batch-inserts
	 * one row per array element with a freshly generated id. It returns true after commit and
	 * false after any exception.
	 */
	public Boolean saveMenuTree(JSONArray sysPermissionList) {
		PreparedStatement psdel = null;
		PreparedStatement psadd = null;
		String roleId = "";
		// The role id comes from the last element, so all elements are expected to carry the same
		// roleid. An empty array leaves roleId empty, and nothing is inserted.
		for (int i = 0; i < sysPermissionList.size(); i++) {
			roleId = sysPermissionList.getJSONObject(i).getString("roleid");
		}
		ArrayList list = new ArrayList();
		String sql1 = "delete from role_menu where roleid=?";
		String sql2 = "insert into role_menu(id,roleid,menuid,groupid) values (?,?,?,?)";
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so the delete and the batched inserts become visible together at
			// commit. An exception skips the commit.
			conn.setAutoCommit(false);
			psdel = conn.prepareStatement(sql1);
			psdel.setString(1, roleId);
			psdel.execute();

			psadd = conn.prepareStatement(sql2);
			for (int i = 0; i < sysPermissionList.size(); i++) {
				psadd.setString(1, UUUid.getUUID());
				psadd.setString(2, sysPermissionList.getJSONObject(i).getString("roleid"));
				psadd.setString(3, sysPermissionList.getJSONObject(i).getString("menuid"));
				// The element's parentid value is stored in the groupid column.
				psadd.setString(4, sysPermissionList.getJSONObject(i).getString("parentid"));
				psadd.addBatch();
			}
			psadd.executeBatch();
			conn.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(null, psdel, conn, session);
			closeSession(null, psadd, conn, session);
		}
		return false;
	}

	/**
	 * Returns the tested servers whose id equals the tx_index of a memo row in list fieldname.
	 * Each row is mapped to a testedServerBean, and an error gives the beans read so far.
	 */
	public List<testedServerBean> loadTestedServerData(String fieldname) {
		List list = new ArrayList();

		String sql = " select ts.id,ts.serverip,ts.username,ts.password from tested_server ts,tx_pklistmemo tp  where ts.id = tp.tx_index  and tp.plname =? ";
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, fieldname);
			rset = stmt.executeQuery();
			while (rset.next()) {
				testedServerBean tsb = new testedServerBean();
				tsb.setId(rset.getInt("id"));
				tsb.setServerip(rset.getString("serverip"));
				tsb.setUsername(rset.getString("username"));
				tsb.setPassword(rset.getString("password"));
				list.add(tsb);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Returns every tested_server row as a testedServerBean, with no pick-list filter. An error is
	 * printed and the beans read so far are returned.
	 */
	public List<testedServerBean> queryTestedServerIP() {
		List list = new ArrayList();

		String sql = " select ts.id,ts.serverip,ts.username,ts.password from tested_server ts ";
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				testedServerBean tsb = new testedServerBean();
				tsb.setId(rset.getInt("id"));
				tsb.setServerip(rset.getString("serverip"));
				tsb.setUsername(rset.getString("username"));
				tsb.setPassword(rset.getString("password"));
				list.add(tsb);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Replaces the whole tested_server table with the servers in param's detail array, in one
	 * transaction. Any exception rolls back and returns false; otherwise true is returned after
	 * commit.
	 */
	public boolean saveServer(JSONObject param) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("delete from tested_server");
			ps.execute();
			// The delete statement is closed here because ps is reassigned next, and only the last
			// statement reaches closeSession.
			ps.close();
			// Compares the raw text: only the exact string "[]" takes the else branch. Any other
			// text is parsed as a JSON array and inserted.
			if (!"[]".equals(param.getString("detail"))) {
				List useList = new ArrayList();
				// The insert has no column list, so values bind by table column order: id,
				// serverip, username, password.
				String sql = "insert into tested_server values(?,?,?,?)";
				ps = conn.prepareStatement(sql);
				JSONArray testedServerBean = JSONArray.fromObject(param.getString("detail"));
				for (Object object : testedServerBean) {
					JSONObject jsonObj = JSONObject.fromObject(object);
					ps.setInt(1, jsonObj.getInt("id"));
					ps.setString(2, jsonObj.getString("serverip"));
					ps.setString(3, jsonObj.getString("username"));
					ps.setString(4, jsonObj.getString("password"));
					ps.addBatch();
					useList.add(jsonObj.getString("id"));
				}
				ps.executeBatch();
			} else {
				// With an empty detail array the table is cleared a second time, and the commit
				// leaves it empty.
				String delsql = "delete from tested_server";
				ps = conn.prepareStatement(delsql);
				ps.execute();
			}
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, ps, conn, session);
		}
		return true;
	}
	
	/**
	 * For each element of the detail array, writes its desc into the display column of the
	 * basic_configuration memo row whose tx_index equals its id. Ids with no matching row change
	 * nothing, and the updates commit together.
	 */
	public boolean saveBasicConfiguration(JSONObject param){
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// When detail is exactly "[]", nothing is prepared, the commit is empty and ps stays
			// null for closeSession.
			if (!"[]".equals(param.getString("detail"))) {
				List useList = new ArrayList();
				String sql = "update tx_pklistmemo set display = ? where plname ='basic_configuration' and tx_index = ? ";
				ps = conn.prepareStatement(sql);
				JSONArray testedServerBean = JSONArray.fromObject(param.getString("detail"));
				for (Object object : testedServerBean) {
					JSONObject jsonObj = JSONObject.fromObject(object);
					ps.setString(1, jsonObj.getString("desc"));
					ps.setInt(2, jsonObj.getInt("id"));
					ps.addBatch();
				}
				ps.executeBatch();
			} 
			conn.commit();
		} catch (Exception e) {
			// A failed update batch is rolled back so that no partial display changes stay, and
			// the method returns false.
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, ps, conn, session);
		}
		return true;
		
	}

}
