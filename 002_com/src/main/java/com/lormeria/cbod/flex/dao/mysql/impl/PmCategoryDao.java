/*
 * Creates, lists, updates and deletes rows of pm_category, where each row belongs to a type in
 * pm_category_type found by its name and is kept under tenant_id 1. Every method opens its own
 * Hibernate session, takes its JDBC connection and releases them in a finally block through the
 * inherited closeSession helper, so no connection is shared between calls. Write methods return
 * the executeUpdate count, with -1 when the work fails and -999 when a delete is refused. List
 * methods return an empty or partial list on error.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmCategoryDto;
import com.lormeria.cbod.flex.dao.inter.IPmCategoryDao;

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

public class PmCategoryDao extends DbConnection implements IPmCategoryDao {
	private static Log log = LogFactory.getLog(PmCategoryDao.class);

	@Override
	public int insertPmCategory(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		String sql = "";
		String category_type_id = "";
		try {
			session = openSession();
			conn = session.connection();
			// With auto-commit on, each statement commits by itself, so no explicit commit is
			// issued.
			conn.setAutoCommit(true);
			sql = "SELECT id from pm_category_type WHERE name = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, params.getString("categoryName"));
			rs = stmt.executeQuery();
			if (rs.next()) {
				category_type_id = rs.getString("id");
			} else {
				return num;
			}
			// The first result set and statement are closed before the variables are reused,
			// because finally only sees the last pair.
			rs.close();
			stmt.close();
			sql = "insert into pm_category(id,code,name,type_id,tenant_id) values(?,?,?,?,1)";
			stmt = conn.prepareStatement(sql);
			String uuuId = UUUid.getUUID();
			stmt.setString(1, uuuId);
			stmt.setString(2, params.getString("code"));
			stmt.setString(3, params.getString("name"));
			stmt.setString(4, category_type_id);
			num = stmt.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return num;
		} finally {
			closeSession(rs, stmt, conn, session);
		}
		return num;
	}

	@Override
	public List<PmCategoryDto> selectPmCategory(String categoryName) {
		List<PmCategoryDto> list = new ArrayList<PmCategoryDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmCategoryDto pcdDto = null;

		String sql = "select id,code,name from pm_category c where c.type_id=(select p.id from pm_category_type p where p.name=?) and tenant_id=1";
		try {
			session = openSession();
			conn = session.connection();

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, categoryName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				pcdDto = new PmCategoryDto();
				pcdDto.setId(rset.getString("id"));
				pcdDto.setCode(rset.getString("code"));
				pcdDto.setName(rset.getString("name"));
				list.add(pcdDto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	@Override
	public int updatePmCategory(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		int num = -1;
		String sql = "update pm_category set code=?,name=?,tenant_id=1 where id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, params.getString("code"));
			stmt.setString(2, params.getString("name"));
			stmt.setString(3, params.getString("id"));
			num = stmt.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return num;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return num;
	}

	/**
	 * 删除前检查 project_goal 和 pm_resource 是否引用该类别，有引用时返回 -999
	 */
	@Override
	public int deletePmCategory(String id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		int num = -1;
		try {
			// Counts how many of the two referencing tables hold at least one matching row, from 0
			// to 2; only an exact 0 allows the delete.
			int count = 0;
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);

			sql = "SELECT id FROM project_goal WHERE plan_type=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				count++;
			}

			rs.close();
			stmt.close();
			sql = "SELECT id FROM pm_resource WHERE resource_unit=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				count++;
			}

			if (count == 0) {
				// Closing the second lookup here frees the variables for the DELETE statement; in
				// the refusal branch they are left for finally.
				rs.close();
				stmt.close();
				sql = "DELETE FROM pm_category WHERE id=?";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, id);
				num = stmt.executeUpdate();
				conn.commit();
			} else {
				num = -999;
			}

		} catch (MySQLIntegrityConstraintViolationException e) {
			log.error(e.getMessage());
			num = -999;
			return num;
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return num;
		} finally {
			closeSession(rs, stmt, conn, session);
		}
		return num;
	}

	/**
	 * 获取风险类型下的类别
	 */
	@Override
	public List<PmCategoryDto> getRiskCategory(String sql1) {
		List<PmCategoryDto> list = new ArrayList<PmCategoryDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmCategoryDto pcdDto = null;
		String sql = "select id,code,name,description,sequence,type_id,can_delete,category_detail,tenant_id"
				+ " from pm_category where pm_category.type_id=(select id from pm_category_type where name='风险类型') and tenant_id=1 " + sql1;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);

			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				pcdDto = new PmCategoryDto();
				pcdDto.setId(rset.getString("id"));
				pcdDto.setCode(rset.getString("code"));
				pcdDto.setName(rset.getString("name"));
				pcdDto.setDescription(rset.getString("description"));
				pcdDto.setSequence(rset.getInt("sequence"));
				pcdDto.setType_id(rset.getString("type_id"));
				pcdDto.setCan_delete(rset.getString("can_delete"));
				pcdDto.setCategory_detail(rset.getString("category_detail"));
				pcdDto.setTenant_id(rset.getString("tenant_id"));
				list.add(pcdDto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			// The result set is not passed here, but under JDBC rules closing its statement closes
			// it.
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * 获取其他费用类别
	 */
	@Override
	public List<PmCategoryDto> getMoney() {
		List<PmCategoryDto> list = new ArrayList<PmCategoryDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmCategoryDto pcdDto = null;
		String sql = "select id,code,name,description,sequence,type_id,can_delete,category_detail,tenant_id from pm_category c"
				+ " where c.type_id=(select p.id from pm_category_type p where p.name='其他费用类别') and tenant_id=1 ";
		try {
			session = openSession();
			conn = session.connection();

			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				pcdDto = new PmCategoryDto();
				pcdDto.setId(rset.getString("id"));
				pcdDto.setCode(rset.getString("code"));
				pcdDto.setName(rset.getString("name"));
				pcdDto.setDescription(rset.getString("description"));
				pcdDto.setSequence(rset.getInt("sequence"));
				pcdDto.setType_id(rset.getString("type_id"));
				pcdDto.setCan_delete(rset.getString("can_delete"));
				pcdDto.setCategory_detail(rset.getString("category_detail"));
				pcdDto.setTenant_id("1");
				list.add(pcdDto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	
	/**
	 * Same query and mapping as getMoney, but sql1 is appended after the tenant filter and
	 * tenant_id is read from each row instead of being set to a constant.
	 */
	@Override
	public List<PmCategoryDto> queryCategory(String sql1) {
		List<PmCategoryDto> list = new ArrayList<PmCategoryDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmCategoryDto pcdDto = null;
		String sql = "select id,code,name,description,sequence,type_id,can_delete,category_detail,tenant_id from pm_category c"
				+ " where c.type_id=(select p.id from pm_category_type p where p.name='其他费用类别') and tenant_id=1 "+sql1;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				pcdDto = new PmCategoryDto();
				pcdDto.setId(rset.getString("id"));
				pcdDto.setCode(rset.getString("code"));
				pcdDto.setName(rset.getString("name"));
				pcdDto.setDescription(rset.getString("description"));
				pcdDto.setSequence(rset.getInt("sequence"));
				pcdDto.setType_id(rset.getString("type_id"));
				pcdDto.setCan_delete(rset.getString("can_delete"));
				pcdDto.setCategory_detail(rset.getString("category_detail"));
				pcdDto.setTenant_id(rset.getString("tenant_id"));
				list.add(pcdDto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
}
