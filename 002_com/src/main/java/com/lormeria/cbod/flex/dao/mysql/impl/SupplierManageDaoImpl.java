/*
 * Reads and writes supplier rows in pm_supplier and their remark rows in pm_supplierremarks
 * through plain JDBC statements. Methods without a Connection parameter open their own session
 * with openSession, take its JDBC connection, and pass all their resources to closeSession.
 * Methods that take a Connection use the caller's connection and pass only their statement to
 * closeSession, so several of them can run on one connection. deleteSuppliers calls deleteRemarks
 * on the same connection. Reads filter on tenantId=1, and inserts write tenantId 1.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.SupplierDto;
import com.lormeria.cbod.bean.SupplierRemarksDto;
import com.lormeria.cbod.flex.dao.inter.SupplierManageDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class SupplierManageDaoImpl extends DbConnection implements SupplierManageDao {
	private static Log log = LogFactory.getLog(SupplierManageDaoImpl.class);

	/**
	 * Adds one delete per supplier id to a batch and runs it, then deletes each supplier's remarks
	 * through deleteRemarks on the same connection. Returns 1 once the supplier batch has run, and
	 * 0 if a SQLException is caught and logged. An empty list adds no batch entries and still
	 * returns 1.
	 */
	@Override
	public int deleteSuppliers(Connection conn, List<SupplierDto> list) {
		PreparedStatement stmt = null;
		String sql = "delete from  pm_supplier where id=?";
		try {
			stmt = conn.prepareStatement(sql);

			for (SupplierDto supp : list) {
				stmt.setString(1, supp.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
			this.deleteRemarks(conn, list);
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// Only the statement is passed here, because the connection belongs to the caller.
			this.closeSession(null, stmt, null, null);
		}

		return 0;
	}

	/**
	 * Loads tenant 1's suppliers ordered by createTime and maps columns 1–10 to the DTO by
	 * position, so the select list and the setter order must stay aligned. The list is created on
	 * the first row, so a result with no rows returns null rather than an empty list.
	 */
	@Override
	public List<SupplierDto> getSuppliers() {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SupplierDto> list = null;
		String sql = "select id,supName,supBodyCode,supTariff,supContactPersonName,supConPerTel,supConPerFax,supConPerGrade,supAgreement,projectId from  pm_supplier where tenantId=1 Order by createTime";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (list == null)
					list = new ArrayList<SupplierDto>();
				SupplierDto supp = new SupplierDto();
				supp.setId(rs.getString(1));
				supp.setSupName(rs.getString(2));
				supp.setSupBodyCode(rs.getString(3));
				supp.setSupTariff(rs.getString(4));
				supp.setSupContactPersonName(rs.getString(5));
				supp.setSupConPerTel(rs.getString(6));
				supp.setSupConPerFax(rs.getString(7));
				supp.setSupConPerGrade(rs.getString(8));
				supp.setSupAgreement(rs.getString(9));
				supp.setProjectId(rs.getString(10));
				list.add(supp);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
		// This line runs only after a caught SQLException, and list then holds the rows read
		// before the failure, or null.
		return list;
	}

	/**
	 * Works like getSuppliers, but for the remarks of one supplier id in tenant 1, and returns
	 * null when there are none. The remarkSummary column maps to the DTO's summary field.
	 */
	@Override
	public List<SupplierRemarksDto> getSuppliersRemarks(String id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SupplierRemarksDto> list = null;
		String sql = "select id,recordDate,remarkSummary,contents,supplierId from  pm_supplierremarks where tenantId=1 and supplierId=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (list == null)
					list = new ArrayList<SupplierRemarksDto>();
				SupplierRemarksDto remark = new SupplierRemarksDto();
				remark.setId(rs.getString(1));
				remark.setRecordDate(rs.getString(2));
				remark.setSummary(rs.getString(3));
				remark.setContents(rs.getString(4));
				remark.setSupplierId(rs.getString(5));
				list.add(remark);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Inserts each remark on the caller's connection under a new id from UUUid.getUUID(), so any
	 * id already set in the DTO is ignored. Returns 1 after the batch runs and 0 on a caught
	 * SQLException.
	 */
	public int addRemarks(Connection conn, List<SupplierRemarksDto> insertList) {
		PreparedStatement stmt = null;
		String sql = "insert into pm_supplierremarks(id,recordDate,remarkSummary,contents,supplierId,tenantId) values(?,?,?,?,?,1)";
		try {
			stmt = conn.prepareStatement(sql);
			for (SupplierRemarksDto remarks : insertList) {
				stmt.setString(1, UUUid.getUUID());
				stmt.setString(2, remarks.getRecordDate());
				stmt.setString(3, remarks.getSummary());
				stmt.setString(4, remarks.getContents());
				stmt.setString(5, remarks.getSupplierId());
				stmt.addBatch();

			}
			stmt.executeBatch();
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return 0;
	}

	/**
	 * Removes every remark whose supplierId matches one of the given suppliers. deleteSuppliers
	 * calls it after the supplier rows are deleted.
	 */
	public int deleteRemarks(Connection conn, List<SupplierDto> list) {
		PreparedStatement stmt = null;
		String sql = "delete from  pm_supplierremarks where supplierId=? ";
		try {
			stmt = conn.prepareStatement(sql);
			for (SupplierDto supp : list) {
				stmt.setString(1, supp.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return 0;
	}

	/**
	 * Matches remarks on their own id, whereas deleteRemarks matches on supplierId.
	 */
	public int deleteRemarkById(Connection conn, List<SupplierRemarksDto> deleteList) {
		PreparedStatement stmt = null;
		String sql = "delete from  pm_supplierremarks where id=? ";
		try {
			stmt = conn.prepareStatement(sql);
			for (SupplierRemarksDto remark : deleteList) {
				stmt.setString(1, remark.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return 0;
	}

	/**
	 * Rewrites the date, summary and contents of each remark by id, leaving supplierId and
	 * tenantId as stored. Returns 1 on success and -1, not 0, on a caught SQLException.
	 */
	public int updateRemarks(Connection conn, List<SupplierRemarksDto> updateList) {
		int bak = -1;
		PreparedStatement stmt = null;
		String sql = "update pm_supplierremarks set recordDate=?,remarkSummary=?,contents=? where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			for (SupplierRemarksDto remarks : updateList) {
				stmt.setString(1, remarks.getRecordDate());
				stmt.setString(2, remarks.getSummary());
				stmt.setString(3, remarks.getContents());
				stmt.setString(4, remarks.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
			bak = 1;
			return bak;

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			bak = -1;
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return bak;
	}

	/**
	 * Inserts one supplier under the DTO's own id, with createTime taken from
	 * StringUtil.getNow1(), the column getSuppliers sorts by; projectId is not written. Returns
	 * the executeUpdate row count, or -1 on a caught SQLException.
	 */
	@Override
	public int addSupplier(SupplierDto supp) {
		int bak = -1;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "insert into pm_supplier(id,supName,supBodyCode,supTariff,supContactPersonName,supConPerTel,supConPerFax,supConPerGrade,supAgreement,tenantId,createTime) values(?,?,?,?,?,?,?,?,?,1,?)";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, supp.getId());
			stmt.setString(2, supp.getSupName());
			stmt.setString(3, supp.getSupBodyCode());
			stmt.setString(4, supp.getSupTariff());
			stmt.setString(5, supp.getSupContactPersonName());
			stmt.setString(6, supp.getSupConPerTel());
			stmt.setString(7, supp.getSupConPerFax());
			stmt.setString(8, supp.getSupConPerGrade());
			stmt.setString(9, supp.getSupAgreement());
			stmt.setString(10, StringUtil.getNow1());
			bak = stmt.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			bak = -1;
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		return bak;
	}

	/**
	 * Overwrites the eight editable fields of the supplier with id supp.getId(), leaving
	 * createTime, tenantId and projectId unchanged. Returns the number of rows updated (0 when no
	 * supplier has that id), or -1 on a caught SQLException.
	 */
	@Override
	public int updateSupplier(SupplierDto supp) {
		int bak = -1;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "update pm_supplier set supName=?,supBodyCode=?,supTariff=?,supContactPersonName=?,supConPerTel=?,supConPerFax=?,supConPerGrade=?,supAgreement=?  where id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, supp.getSupName());
			stmt.setString(2, supp.getSupBodyCode());
			stmt.setString(3, supp.getSupTariff());
			stmt.setString(4, supp.getSupContactPersonName());
			stmt.setString(5, supp.getSupConPerTel());
			stmt.setString(6, supp.getSupConPerFax());
			stmt.setString(7, supp.getSupConPerGrade());
			stmt.setString(8, supp.getSupAgreement());
			stmt.setString(9, supp.getId());
			bak = stmt.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			bak = -1;
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		return bak;
	}

}
