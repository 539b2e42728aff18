/*
 * Stores a tree of document nodes in pm_svndocument, where each row points to its parent through
 * parent_id, and lists, adds, re-authors and deletes those nodes with plain JDBC. Each method gets
 * its own session and JDBC connection and releases them through closeSession. modifyRecord takes
 * its session straight from HibernateSessionFactory instead of openSession.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.SvnTreeNodeDto;
import com.lormeria.cbod.flex.dao.inter.SvnManageDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class SvnManageDaoImpl extends DbConnection implements SvnManageDao {

	private static Log log = LogFactory.getLog(SvnManageDaoImpl.class);

	/**
	 * Returns the direct children of parentId keyed by node name, so when two children share a
	 * name, only the last row read is kept. An empty parentId selects rows whose parent_id is the
	 * empty string and binds no parameter. The two checks on parentId must agree, or the parameter
	 * count no longer matches the SQL. A SQLException is logged, and the method returns the map
	 * filled so far.
	 */
	@Override
	public Map<String, SvnTreeNodeDto> getRecords(String parentId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		Map<String, SvnTreeNodeDto> childrenMap = new HashMap<String, SvnTreeNodeDto>();

		SvnTreeNodeDto newNode = null;
		String sql = "select ps.id,nodeName,parent_id,nodeType,su.user_name  from  pm_svndocument ps left join sys_user su on ps.author_id=su.id  ";
		if ("".equals(parentId)) {
			sql += " where parent_id ='' ";
		} else {
			sql += " where parent_id=? ";
		}
		try {
			session = this.openSession();
			conn = session.connection(); // 获取JDBC Connection
			pre = conn.prepareStatement(sql);
			if (!"".equals(parentId)) {
				pre.setString(1, parentId);
			}
			rs = pre.executeQuery();

			while (rs.next()) {
				newNode = new SvnTreeNodeDto();
				newNode.setId(rs.getString(1));
				newNode.setNodeName(rs.getString(2));
				// The parent id comes from the argument rather than column 3, which the query
				// selects but does not read.
				newNode.setParentId(parentId);
				newNode.setNodeType(rs.getString(4));
				// The author is the joined sys_user name, or null when author_id matches no user.
				// addRecord and modifyRecord write nodeAuthor into author_id, so this field holds
				// a user id when written and a user name when read.
				newNode.setNodeAuthor(rs.getString(5));
				childrenMap.put(newNode.getNodeName(), newNode);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return childrenMap;

	}

	/**
	 * Inserts a node under a new UUUid id and ignores node.getId(). Auto-commit is switched on
	 * first so the insert is committed as it runs. Returns false only on a caught SQLException.
	 */
	@Override
	public boolean addRecord(SvnTreeNodeDto node) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		String sql = "insert into pm_svndocument(id,nodeName,author_id,parent_id,nodeType) values(?,?,?,?,?)";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql);
			pre.setString(1, UUUid.getUUID());
			pre.setString(2, node.getNodeName());
			pre.setString(3, node.getNodeAuthor());
			pre.setString(4, node.getParentId());
			pre.setString(5, node.getNodeType());
			pre.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			this.closeSession(null, pre, conn, session);
		}
		return true;

	}

	/**
	 * Changes only the author_id of the node with id node.getId() and then commits explicitly. The
	 * session and connection are acquired outside the try, so a failure there propagates instead
	 * of returning false.
	 */
	@Override
	public boolean modifyRecord(SvnTreeNodeDto node) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = session.connection();

		String sql = "update pm_svndocument  set author_id=? where id=? ";
		PreparedStatement pre = null;
		try {

			pre = conn.prepareStatement(sql);
			pre.setString(1, node.getNodeAuthor());
			pre.setString(2, node.getId());
			pre.executeUpdate();

			conn.commit();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			this.closeSession(null, pre, conn, session);
		}
		return true;
	}

	/**
	 * Returns the number of rows deleted, 0 when the id matches nothing, or -1 after a caught
	 * SQLException. Rows whose parent_id is this id are not deleted by this statement.
	 */
	@Override
	public int deleteRecord(String Id) {
		Session session = this.openSession();
		Connection conn = session.connection();

		String sql = "delete from  pm_svndocument  where id=? ";
		int back = 0;
		PreparedStatement pre = null;
		try {
			pre = conn.prepareStatement(sql);
			pre.setString(1, Id);
			back = pre.executeUpdate();
			conn.commit();
			return back;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, pre, conn, session);
		}
		return -1;
	}

}
