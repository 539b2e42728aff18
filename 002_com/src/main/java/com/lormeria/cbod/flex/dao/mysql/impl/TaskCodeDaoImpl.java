/*
 * Stores and reads task codes, their units and PCB standards in MySQL tables through plain JDBC on
 * the connection behind a Hibernate session from DbConnection. Each method opens its own session,
 * runs its SQL and passes its result set, statement, connection and session to closeSession in a
 * finally block. Writing methods turn off auto-commit, commit on success and call connRollBack on
 * a SQLException, reporting the outcome as a boolean. Reading methods return whatever rows they
 * collected, possibly none, even after a failure. updateUnit is the only method that changes two
 * tables in one transaction.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.PCBStandardDto;
import com.lormeria.cbod.bean.TaskCode;
import com.lormeria.cbod.bean.TaskCodeUnitDto;
import com.lormeria.cbod.flex.dao.inter.TaskCodeDao;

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

public class TaskCodeDaoImpl extends DbConnection implements TaskCodeDao {
	private static Log log = LogFactory.getLog(TaskCodeDaoImpl.class);

	/**
	 * Inserts one task code from the JSON keys taskCodeName, taskCodeUnit and standerdCount, and
	 * returns false only when the database step fails.
	 */
	public boolean addCodes(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		String sql = "insert into tc_sys_taskCode(assort_name,assort_unit,standardcount) values(?,?,?) ";

		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql);
			pre.setString(1, params.getString("taskCodeName"));
			pre.setString(2, params.getString("taskCodeUnit"));
			// The count arrives as a string. Text such as "12" becomes 12, but non-numeric text
			// throws NumberFormatException, which the SQLException handler does not catch, so it
			// reaches the caller after the finally block has run.
			pre.setInt(3, Integer.parseInt(params.getString("standerdCount")));
			pre.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			// Auto-commit is off at this point, so the insert is undone here rather than left
			// half-applied.
			connRollBack(conn);
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pre, conn, session);
		}
		return true;
	}

	/**
	 * Only taskCode's id picks the row; params is not read, and an id that matches nothing still
	 * returns true.
	 */
	public boolean deleteCodes(TaskCode taskCode, JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		String sql = "delete from tc_sys_taskCode where id=? ";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql);
			pre.setInt(1, taskCode.getId());
			pre.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pre, conn, session);
		}
		return true;
	}

	public List<TaskCode> getCodes(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		// The mapping below reads columns by position, so the table's column order must stay id,
		// name, unit, count, canDelete.
		String sql = "select * from tc_sys_taskCode ";
		List<TaskCode> list = new ArrayList<TaskCode>();

		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			rs = pre.executeQuery();
			while (rs.next()) {
				TaskCode taskCode = new TaskCode();
				taskCode.setId(rs.getInt(1));
				taskCode.setCodeName(rs.getString(2));
				taskCode.setCodeUnit(rs.getString(3));
				taskCode.setStanderdCount(rs.getInt(4));
				taskCode.setCanDelete(rs.getString(5));
				list.add(taskCode);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// On a query failure the caller gets the rows read so far, not an exception.
			return list;
		} finally {
			closeSession(rs, pre, conn, session);
		}
	}

	/**
	 * Overwrites name, unit and count of the row with taskCode's id from the bean's fields, not
	 * from params.
	 */
	public boolean updateCode(TaskCode taskCode, JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		String sql = "update tc_sys_taskCode set assort_name=?,assort_unit=?,standardcount=? where id=? ";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql);
			pre.setString(1, taskCode.getCodeName());
			pre.setString(2, taskCode.getCodeUnit());
			pre.setInt(3, taskCode.getStanderdCount());
			pre.setInt(4, taskCode.getId());

			pre.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pre, conn, session);
		}
		return true;
	}

	/**
	 * Reports whether any row in tc_taskreport_save refers to this task code id. One matching row
	 * is enough.
	 */
	public boolean isCodeUsed(TaskCode taskCode, JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql = "select id from tc_taskreport_save  where taskcode_id=?";
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setInt(1, taskCode.getId());
			rs = pre.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// A failed lookup answers true, the same as a found reference, so an error never
			// reports the code as unused.
			return true;
		} finally {
			closeSession(rs, pre, conn, session);
		}
		return false;
	}

	/**---------------------------- Unit接口 start ------------------------------*/
	public boolean addUnits(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;

		params.getInt("projectId");
		String unitName = params.getString("unitName");

		// Only unitName is stored. The new row's id and canDelete come from the table itself.
		String sql = "insert into tc_sys_taskCodeUnit(unitName) values(?) ";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			pre = conn.prepareStatement(sql);
			pre.setString(1, unitName);
			pre.executeUpdate();

			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pre, conn, session);
		}
		return true;
	}

	public boolean deleteUnits(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		// The unitId is read before any session opens, so a missing or non-numeric key fails
		// without touching the database.
		int unitId = params.getInt("unitId");
		String sql = "delete from tc_sys_taskCodeUnit where id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql);
			pre.setInt(1, unitId);
			pre.executeUpdate();

			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pre, conn, session);
		}
		return true;
	}

	/**
	 * 获取所有的工时分类信息
	 */
	public List<TaskCodeUnitDto> getUnits(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		// Columns are mapped by position as id, unitName and canDelete, matching the setters
		// below.
		String sql = "select * from tc_sys_taskCodeUnit";
		ResultSet rs = null;
		List<TaskCodeUnitDto> list = new ArrayList<TaskCodeUnitDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			rs = pre.executeQuery();
			while (rs.next()) {
				TaskCodeUnitDto unit = new TaskCodeUnitDto();
				unit.setId(rs.getInt(1));
				unit.setUnitName(rs.getString(2));
				unit.setCanDelete(rs.getString(3));
				list.add(unit);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rs, pre, conn, session);
		}
	}

	/**
	 * Renames a unit and, in the same transaction, rewrites every task code still carrying the old
	 * name. Renaming "pcs" to "pieces" with oldName "pcs" changes all task codes whose assort_unit
	 * is "pcs".
	 */
	public boolean updateUnit(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		int unitId = params.getInt("unitId");
		String unitName = params.getString("unitName");

		String sql = "update tc_sys_taskCodeUnit set unitName=? where id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql);
			pre.setString(1, unitName);
			pre.setInt(2, unitId);
			pre.executeUpdate();
			// The first statement is closed here because pre is reassigned next, and the finally
			// block closes only the last one.
			pre.close();
			// The id list is wrapped in a derived table because MySQL does not allow selecting
			// from the same table an UPDATE is modifying.
			sql = "UPDATE tc_sys_taskcode t2 SET t2.assort_unit=? WHERE t2.id IN (SELECT id aid FROM (SELECT t1.id FROM tc_sys_taskcode t1 WHERE t1.assort_unit = ?) a)";
			pre = conn.prepareStatement(sql);
			pre.setString(1, unitName);

			// oldName must match the stored unit text exactly, or no task code rows change while
			// the unit itself is still renamed.
			pre.setString(2, params.getString("oldName"));
			pre.executeUpdate();
			// A single commit covers both updates, so a failure in either one rolls back the
			// rename as a whole.
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pre, conn, session);
		}
		return true;
	}

	// 查询出所有的指标信息基准
	public List<PCBStandardDto> getPCBAllStandards(JSONObject param) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<PCBStandardDto> list = new ArrayList<PCBStandardDto>();
		// The columns are listed by name, so the positions read below do not depend on the table
		// layout.
		String sql = "select id,sta_name,sta_value  from tc_pcb_standard  ";
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			rs = pre.executeQuery();
			while (rs.next()) {
				PCBStandardDto pcbSD = new PCBStandardDto();
				pcbSD.setId(rs.getInt(1));
				pcbSD.setStandardName(rs.getString(2));
				// sta_value is read as a float, so values with more precision than a float holds
				// are rounded.
				pcbSD.setStandardValue(rs.getFloat(3));
				list.add(pcbSD);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rs, pre, conn, session);
		}

	}
}
