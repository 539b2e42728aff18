/*
 * Runs JDBC data access for user accounts and their linked project-management rows: sys_user,
 * sys_user_company, sys_user_role, pm_resource with its price and department link, plus
 * flowproduct.user and user_table. Most public methods open their own session through the
 * inherited openSession, take its Connection, run plain SQL and release both through closeSession
 * or a direct close. Failures are logged and turned into 0, false, null, "" or a partial list.
 * Multi-table writes (updateUser, deleteUser, updateAllUsers, importUsers) turn off auto-commit
 * and commit once, and the helpers they call take the caller's Connection so they join that
 * transaction. The flowproduct methods, resetPassword and updateUserInPersonspace work on a
 * caller-owned Connection and do not close it; the flowproduct ones are called twice, first to run
 * the statement and then with bool true and "success" or "failed" to commit or roll back.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.dao.inter.PMIUserAccountDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * openSession and closeSession come from DbConnection, and every connection here is taken from
 * session.connection(), so all statements run on the JDBC connection of the session just opened.
 */
public class IUserAccountDAOImpl extends DbConnection implements PMIUserAccountDAO {

	/**
	 * One static logger is shared by all instances; catch blocks log only the exception message
	 * and print the stack trace separately.
	 */
	private static Log log = LogFactory.getLog(IUserAccountDAOImpl.class);

	/**
	 * 统计符合条件的用户数
	 */
	public int getAlluserCount(int type, int manager, String condition) {
		// The condition string is appended verbatim after "where 1=1", so it must be empty or a
		// fragment beginning with "and". The "1=1" lets both the condition and the type filter
		// start with "and".
		Session session = null;
		Connection conn = null;
		String sql = "select count(*) from sys_user su  left join sys_user_company suc on su.id=suc.user_id  left join pm_company pc on pc.id = suc.company_id where 1=1 "
				+ condition;
		// With type 1 the count is limited to one tenant and excludes access level 7; any other
		// type counts only access level 7 users across all tenants, and no parameter is bound.
		if (type == 1) {
			sql += "  and su.tenant_id=?  and su.access_level<>7";
		} else {
			sql += " and su.access_level=7";
		}
		try {
			session = openSession();
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			if (type == 1) {
				// The manager number is bound as text (12 becomes "12") and compared with
				// tenant_id.
				prest.setString(1, manager + "");
			}
			ResultSet rs = prest.executeQuery();
			// count(*) without GROUP BY yields one row, so this branch only guards an empty
			// result; it and the SQLException path both return 0.
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
		return 0;
	}

	/**
	 * 根据用户id查询资源、部门和单价信息
	 */
	public SysUserDto getUserDtoById(int id) {
		// A user may join to several department links and price rows. The ORDER BY puts first the
		// price whose effective_date is closest to today in either direction, and only that first
		// row is read. Example: prices effective 10 days ago and 3 days ahead give distances 10
		// and 3, so the future price is chosen.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		SysUserDto dto = null;
		// Today's date is spliced in as a literal from StringUtil.getNowShort, so the ordering
		// follows the clock at call time. A NULL effective_date gives a NULL distance, which MySQL
		// sorts ahead of all other values in ascending order.
		String sql = "SELECT pres.id as resouceId,pres.`code`,prd.id as departId,prd.departName,pdrr.id as resourceDepartId, pq.id priceId,"
				+ "pq.effective_date,pq.price_unit from sys_user su "
				+ "INNER JOIN pm_resource pres on pres.user_id=su.id "
				+ "LEFT JOIN pm_depart_ref_resouce pdrr on pdrr.resource_id=pres.id "
				+ "LEFT JOIN pm_resource_department prd on prd.id=pdrr.depart_id "
				+ "LEFT JOIN pm_res_quantity_price pq on pq.resource_id=pres.id where su.id=? "
				+ "ORDER BY ABS(DATEDIFF('" + StringUtil.getNowShort()
				+ "',pq.effective_date)) ASC";
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			rset = stmt.executeQuery();
			// null is returned when the user has no pm_resource row (INNER JOIN) or on
			// SQLException. Department and price fields may still be null because of the LEFT
			// JOINs.
			if (rset.next()) {
				dto = new SysUserDto();
				dto.setResourceId(rset.getString("resouceId"));
				dto.setResourceCode(rset.getString("code"));
				dto.setDepartId(rset.getString("departId"));
				dto.setDepartName(rset.getString("departName"));
				dto.setPriceId(rset.getString("priceId"));
				dto.setPrice(rset.getString("price_unit"));
				dto.setPriceDate(rset.getString("effective_date"));
				dto.setResourceDepartId(rset.getString("resourceDepartId"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return dto;
	}

	/**
	 * 添加用户到数据库
	 */
	public int addUser(SysUserDto sysUser, String roleId, String companyId) {
		// All insertion work is delegated to the SingleAddUserDaoImpl singleton, and its result is
		// returned unchanged.
		return SingleAddUserDaoImpl.getinstance().addUserBefore(sysUser,
				roleId, companyId);
	}

	/**
	 * 删除用户
	 */
	public boolean deleteTCUser(Integer id) {
		// Works on user_table, not sys_user. The commit is explicit, and any exception, including
		// a null id failing on unboxing in setInt, returns false.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "DELETE from user_table where id=?";
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return true;
	}

	/**
	 * Two-phase use on a caller-supplied connection. With bool false the update runs uncommitted;
	 * a second call with bool true commits on "success" or rolls back on "failed". Any other str
	 * returns false and leaves the transaction open. The connection is never closed here.
	 */
	public boolean updateFlowProductUser(SysUserDto sysUser, Connection conn,
			boolean bool, String str) {
		if (bool == true) {
			try {
				// str must be non-null when bool is true, because it is dereferenced before any
				// other check.
				if (str.equals("success")) {
					conn.commit();
					return true;
				}
				if (str.equals("failed"))
					conn.rollback();
				return false;
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			}

		}
		// Parameter mapping: nickName takes getUsername, email takes getUserEmail, and the row is
		// matched where userName equals getLoginId.
		String sql = "UPDATE flowproduct.user SET password=?,nickName=?,email=? WHERE userName=?;";
		PreparedStatement ps = null;
		int num = -1;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, sysUser.getPassword());
			ps.setString(2, sysUser.getUsername());
			ps.setString(3, sysUser.getUserEmail());
			ps.setString(4, sysUser.getLoginId());
			// true is returned only when at least one row matched. Zero matches fall through to
			// false without a rollback, while an SQLException rolls back the caller's connection.
			num = ps.executeUpdate();
			if (num > 0) {
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 修改用户
	 */
	public boolean updateUser(SysUserDto sysUser, String roleId, String companyId) {
		// All writes share one transaction: the user row, an optional department link, the price
		// and the company link. Any exception rolls everything back and returns false.
		Session session = null;
		Connection conn = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql = "update sys_user set login_id=?,password=?,user_name=?,user_email=?,access_level=?,is_enabled=?,mobile_phone=?,tel_phone=?  where id=?";
		// Access level 7 rows use the second statement, which updates quota and validity columns
		// instead of the phone columns and has 11 placeholders instead of 9.
		if (sysUser.getAccessLevel() == (short) 7) {
			sql = "update sys_user set login_id=?,password=?,user_name=?,user_email=?,access_level=?,is_enabled=?,max_user_count=?,use_begin=?,use_end=?,maxProjectcountNum=?  where id=?";
		}
		String sql2 = "update sys_user_company set company_id=? where user_id=?";
		String sql4 = "insert into sys_user_company(id,user_id,company_id)values(?,?,?)";
		String updateResoucePriceSql = "update pm_res_quantity_price set price_unit=? where resource_id=?";
		String updateDepart = "update pm_depart_ref_resouce set depart_id=? where resource_id=?";
		String insertDepart = "insert into  pm_depart_ref_resouce set id=?,resource_id=?,depart_id=?";
		String selectDepart = "select * from pm_depart_ref_resouce where resource_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			PreparedStatement prest2 = null;
			prest2 = conn.prepareStatement(sql2);
			PreparedStatement prest4 = null;
			prest4 = conn.prepareStatement(sql4);
			// Indexes 7 and 8 are first bound to the phone numbers. For access level 7 they are
			// rebound below to max user count and use_begin, so the order of these calls matters.
			prest.setString(1, sysUser.getLoginId());
			prest.setString(2, sysUser.getPassword());
			prest.setString(3, sysUser.getUsername());
			prest.setString(4, sysUser.getUserEmail());
			prest.setInt(5, sysUser.getAccessLevel());
			prest.setString(6, sysUser.getEnabled());
			prest.setString(7, sysUser.getMobilePhone());
			prest.setString(8, sysUser.getTelphone());
			if (sysUser.getAccessLevel() != 7) {
				prest.setString(9, sysUser.getId());
			} else {
				prest.setInt(7, sysUser.getMaxUserCount());
				prest.setString(8, sysUser.getUseBeginDate());
				prest.setString(9, sysUser.getUseEndDate());
				prest.setInt(10, sysUser.getMaxProjectcountNum());
				prest.setString(11, sysUser.getId());
			}
			prest.executeUpdate();
			// 单独更新用户和部门的关系
			if (sysUser.getDepartId().length() > 0) {
				PreparedStatement prest5 = null;
				prest5 = conn.prepareStatement(selectDepart);
				prest5.setString(1, sysUser.getResourceId());
				ResultSet rs = prest5.executeQuery();
				PreparedStatement prest6 = null;
				// An existing link for the resource is updated in place; otherwise one is inserted
				// with a fresh UUID, so this step never adds a second link.
				if (rs.next()) {
					prest6 = conn.prepareStatement(updateDepart);
					prest6.setString(1, sysUser.getDepartId());
					prest6.setString(2, sysUser.getResourceId());
					prest6.executeUpdate();
				} else {
					prest6 = conn.prepareStatement(insertDepart);
					prest6.setString(1, UUUid.getUUID());
					prest6.setString(2, sysUser.getResourceId());
					prest6.setString(3, sysUser.getDepartId());
					prest6.executeUpdate();
				}
			}
			PreparedStatement prest7 = conn
					.prepareStatement(updateResoucePriceSql);
			// An empty price is stored as "0.00" and a null price is bound as null. The update
			// touches every price row of the resource, not only the current one.
			if ("".equals(sysUser.getPrice())) {
				prest7.setString(1, "0.00");
			} else {
				prest7.setString(1, sysUser.getPrice());
			}

			prest7.setString(2, sysUser.getResourceId());
			prest7.executeUpdate();
			// The company link is kept only for users below access level 7. The code updates first
			// and inserts a new link when no row matched, which gives an upsert.
			if (sysUser.getAccessLevel() != 7) {
				prest2.setString(1, companyId);
				prest2.setString(2, sysUser.getId());
				int value = prest2.executeUpdate();
				if (value == 0) {
					prest4.setString(1, UUUid.getUUID());
					prest4.setString(2, sysUser.getId());
					prest4.setString(3, companyId);
					prest4.executeUpdate();
				}
			}
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			return false;
		} finally {
			// The connection and the session are closed directly here instead of through
			// closeSession.
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return true;
	}

	/**
	 * With bool false the ids are deleted as one batch on the caller's connection without
	 * committing. A later call with bool true commits on "success", or rolls back and returns
	 * false on "failed". Each id is bound as its string form.
	 */
	public boolean deleteFlowProductUser(Integer[] id, Connection conn,
			boolean bool, String str) {
		if (bool == false) {
			String sql = "DELETE FROM flowproduct.user WHERE id=?;";
			PreparedStatement ps = null;
			int num = -1;
			try {
				ps = conn.prepareStatement(sql);
				for (int i = 0; i < id.length; i++) {
					ps.setString(1, id[i].toString());
					ps.addBatch();
				}
				// true is returned once the batch executes; row counts are not checked, so ids
				// that match nothing still report success. An SQLException rolls back and returns
				// false.
				ps.executeBatch();
				return true;
			} catch (SQLException e) {
				log.error(e.getMessage());
				try {
					conn.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		} else {
			if (str.equals("success")) {
				try {
					conn.commit();
					return true;

				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			} else if (str.equals("failed")) {
				try {
					conn.rollback();
					return false;
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 删除用户
	 */
	public boolean deleteUser(Integer[] id) {
		// Role links in sys_user_role are deleted before the users, both as batches in one
		// transaction, so on an SQLException the rollback undoes both. An empty array runs two
		// empty batches and returns true.
		Session session = null;
		Connection conn = null;
		String sql = "delete from sys_user where id=?";
		String sql1 = "delete from sys_user_role where user_id=?";
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(sql1);
			for (int i = 0; i < id.length; i++) {
				prest.setString(1, id[i].toString());
				prest.addBatch();
			}
			prest.executeBatch();

			// The same statement variable is reused for the second batch.
			prest = conn.prepareStatement(sql);
			for (int i = 0; i < id.length; i++) {
				prest.setString(1, id[i].toString());
				prest.addBatch();
			}
			prest.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, null, conn, session);
		}
		return true;
	}

	/**
	 * 根据user_table的用户同步sys_user
	 */
	public void updateAllUsers(List<UserTable> userList) {
		// Existing rows are updated before new rows are inserted, on one connection with
		// auto-commit off and a single commit. Both helpers catch and log their own SQLException,
		// so this catch mainly sees failures of setAutoCommit, commit or the session. Nothing is
		// returned, so callers cannot tell whether the sync succeeded.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			updateExistPMUser(userList, conn);
			insertNewPMUser(userList, conn);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 把新用户插入sys_user
	 */
	public void insertNewPMUser(List<UserTable> userList, Connection conn) {
		// Every entry whose loginCount is not 1 gets a new enabled sys_user row, with loginCount
		// bound as the row id and the username used as both login_id and user_name. All rows go in
		// one batch executed at the end.
		String sql = "insert into sys_user set id=?,login_id=?,password=?,user_name=?,is_enabled='1'";
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < userList.size(); i++) {
				UserTable user = userList.get(i);
				if (user.getLoginCount() != 1) {
					prest.setString(1, user.getLoginCount() + "");
					prest.setString(2, user.getUsername());
					prest.setString(3, user.getPassword());
					prest.setString(4, user.getUsername());
					prest.addBatch();
				}
			}
			prest.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 更新sys_user中已有的用户
	 */
	public void updateExistPMUser(List<UserTable> userList, Connection conn) {
		// Entries with a non-zero id are updated by that id. getId() is unboxed for the
		// comparison, so a null id throws. The batch is flushed every 30 rows and once more at the
		// end: 65 eligible entries run as 30, 30 and 5.
		String sql = "update sys_user set login_id=?,password=?,user_name=? where id=?";
		int count = 0;
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < userList.size(); i++) {
				UserTable user = userList.get(i);
				if (user.getId() != 0) {
					prest.setString(1, user.getUsername());
					prest.setString(2, user.getPassword());
					prest.setString(3, user.getUsername());
					prest.setString(4, user.getId().toString());
					prest.addBatch();
					count++;
					if (count % 30 == 0) {
						prest.executeBatch();
					}
				}
			}
			prest.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 批量导入用户
	 */
	public void importUsers(List<SysUserDto> userList) {
		// The three inserts must run in this order: insertPMUser writes the generated sys_user ids
		// into the DTOs, and insertPMResource and insertPMCompany read them. Only insertPMUser
		// rethrows (as RuntimeException), so only its failures reach this catch and cause a
		// rollback; the other two handle their failures internally.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			insertPMUser(userList, conn);
			insertPMResource(userList, conn);
			insertPMCompany(userList, conn);
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 批量导入用户添加到sys_user表中
	 */
	public void insertPMUser(List<SysUserDto> userList, Connection conn) {
		// tenant_id takes getManage, and last_visit and date_created both get the current time
		// formatted by StringUtil.getFormatDate.
		String sql = "insert into sys_user set login_id=?,password=?,"
				+ "user_name=?,user_email=?,tenant_id=?,access_level=?,"
				+ "is_enabled=?,last_visit=?,date_created=?,mobile_phone=?,tel_phone=?";
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					Statement.RETURN_GENERATED_KEYS);
			for (SysUserDto sysUser : userList) {
				prest.setString(1, sysUser.getLoginId());
				String password = sysUser.getPassword();
				// The stored password is the MD5 of the plain password followed by the login id,
				// so "abc" with "joe" hashes "abcjoe". A null password throws NullPointerException
				// here.
				prest.setString(2, StringUtil.MD5(password.concat(sysUser
						.getLoginId())));
				prest.setString(3, sysUser.getUsername());
				prest.setString(4, sysUser.getUserEmail());
				prest.setString(5, sysUser.getManage());
				prest.setInt(6, sysUser.getAccessLevel());
				prest.setString(7, sysUser.getEnabled());
				prest.setString(8, StringUtil.getFormatDate(new Date()));
				prest.setString(9, StringUtil.getFormatDate(new Date()));
				prest.setString(10, sysUser.getMobilePhone());
				prest.setString(11, sysUser.getTelphone());
				prest.addBatch();
			}
			prest.executeBatch();
			// Generated keys are matched to DTOs by position, in batch order.
			ResultSet rs = prest.getGeneratedKeys();
			for (int i = 0; i < userList.size(); i++) {
				SysUserDto user = userList.get(i);
				if (rs.next()) {
					user.setId(rs.getString(1));
				} else if (i == 0) {// no keys from the driver: the first row's id is read back by its login id
					try (PreparedStatement idPs = conn.prepareStatement("select max(id) from sys_user where login_id=?")) {
						idPs.setString(1, user.getLoginId());
						ResultSet idRs = idPs.executeQuery();
						idRs.next();
						user.setId(idRs.getString(1));
					}
				} else {
					// A later DTO without a key takes the previous DTO's id plus one: if the first
					// is 101, the next get 102, 103 and so on. A non-numeric previous id makes
					// parseInt throw.
					SysUserDto user2 = userList.get(i - 1);
					int id = Integer.parseInt(user2.getId()) + 1;
					user.setId(String.valueOf(id));
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// Rethrowing lets importUsers roll back the whole import.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rows whose id is the string "0" are skipped; a null id passes the check and is bound as
	 * null. The batch flushes every 30 rows and once at the end. The password is written as given,
	 * without the MD5 step that insertPMUser applies.
	 */
	public void updatePMUser(List<SysUserDto> userList, Connection conn) {
		String sql = "update sys_user set password=?,user_name=?,user_email =?,is_enabled=? where id=?";
		int count = 0;
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < userList.size(); i++) {
				SysUserDto user = userList.get(i);
				if (!"0".equals(user.getId())) {
					prest.setString(1, user.getPassword());
					prest.setString(2, user.getUsername());
					prest.setString(3, user.getUserEmail());
					prest.setString(4, user.getEnabled());
					prest.setString(5, user.getId());
					prest.addBatch();
					count++;
					if (count % 30 == 0) {
						prest.executeBatch();
					}
				}
			}
			prest.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 批量导入自动生成添加到pm_resource表中
	 */
	public void insertPMResource(List<SysUserDto> userList, Connection conn) {
		// One PmResourceDto is built per user so the price and department inserts below can reuse
		// the generated resource UUID. All three inserts are batched on the caller's connection.
		String sql = "INSERT INTO pm_resource(id,code,name,is_active,description,parent_id,resource_type,resource_unit,user_id,tenant_id,create_time,selected) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		String inserPieceSql = "INSERT INTO pm_res_quantity_price(id,resource_id,effective_date,price_unit,tenant_id) VALUES(?,?,?,?,?);";
		String insertDepartSql = "INSERT into pm_depart_ref_resouce(id,resource_id,depart_id) VALUES(?,?,?)";
		List<PmResourceDto> resList = new ArrayList<PmResourceDto>();
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (SysUserDto sysUser : userList) {
				int i = 1;
				PmResourceDto dto = new PmResourceDto();
				dto.setId(UUUid.getUUID());
				dto.setCode(sysUser.getResourceCode());
				dto.setName(sysUser.getUsername());
				dto.setIs_active("YES");
				dto.setResource_type("PERSON");
				dto.setUser_id(sysUser.getId());
				dto.setDepartId(sysUser.getDepartId());
				// An empty price becomes "0" here, while updateUser writes "0.00" in the same
				// case.
				if ("".equals(sysUser.getPrice())) {
					dto.setPrice_unit("0");
				} else {
					dto.setPrice_unit(sysUser.getPrice());
				}
				dto.setEffective_date(sysUser.getPriceDate());
				dto.setTenant_id(sysUser.getManage());
				resList.add(dto);
				stmt.setString(i++, dto.getId());
				stmt.setString(i++, sysUser.getResourceCode());
				stmt.setString(i++, sysUser.getUsername());
				stmt.setString(i++, "YES");
				// description, parent_id and resource_unit are written as empty strings.
				stmt.setString(i++, "");
				stmt.setString(i++, "");
				stmt.setString(i++, "PERSON");
				stmt.setString(i++, "");
				stmt.setString(i++, sysUser.getId());
				stmt.setString(i++, sysUser.getManage());
				stmt.setString(i++, StringUtil.getFormatDate(new Date()));
				// The selected flag is 1 when the user has a non-empty department id and 0
				// otherwise.
				if (sysUser.getDepartId() != null && !"".equals(sysUser.getDepartId())) {
					stmt.setInt(i++, 1);
				} else {
					stmt.setInt(i++, 0);
				}
				stmt.addBatch();
			}
			stmt.executeBatch();

			stmt = conn.prepareStatement(inserPieceSql);
			for (PmResourceDto resDto : resList) {
				stmt.setString(1, UUUid.getUUID());
				stmt.setString(2, resDto.getId());
				stmt.setString(3, resDto.getEffective_date());
				stmt.setString(4, resDto.getPrice_unit());
				// The price row's tenant_id is bound as null, while the resource row takes
				// getManage.
				stmt.setString(5, null);
				stmt.addBatch();
			}
			stmt.executeBatch();

			stmt = conn.prepareStatement(insertDepartSql);
			// A department link row is inserted for every resource, including those whose
			// department id is null or empty.
			for (PmResourceDto Pmres : resList) {
				stmt.setString(1, UUUid.getUUID());
				stmt.setString(2, Pmres.getId());
				stmt.setString(3, Pmres.getDepartId());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			// On failure the caller's connection is rolled back here and the exception is not
			// rethrown, so importUsers goes on to insertPMCompany and commit.
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 批量导入自动生成添加到sys_user_company表中
	 */
	public void insertPMCompany(List<SysUserDto> userList, Connection conn) {
		// Each user gets a company link from getCompanyId, keyed by the id that insertPMUser
		// filled in. Only the statement is closed in finally; the connection stays open for the
		// caller's commit.
		PreparedStatement prest = null;
		String sql = "insert into sys_user_company(id,user_id,company_id)values(?,?,?)";
		try {
			prest = conn.prepareStatement(sql);
			for (SysUserDto sysUser : userList) {
				prest.setString(1, UUUid.getUUID());
				prest.setString(2, sysUser.getId().toString());
				prest.setString(3, sysUser.getCompanyId());
				prest.addBatch();
			}
			prest.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, prest, null, null);
		}
	}

	/**
	 * 查看用户能否添加用户
	 */
	public boolean canAddUser(int manager) {
		// The tenant's total user count minus one is compared with that tenant's level 7
		// max_user_count: 5 rows give 4, and a limit of 5 allows adding. A missing level 7 row, a
		// count at or above the limit, or a query failure all return false.
		Session session = null;
		Connection conn = null;
		String sql = "select count(*) from sys_user where tenant_id=?";
		String sql2 = "select max_user_count from sys_user where access_level=7 and  tenant_id=? ";
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, manager + "");
			ResultSet rs = prest.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1) - 1;
			}

			prest = conn.prepareStatement(sql2, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, manager + "");
			ResultSet rs2 = prest.executeQuery();
			if (rs2.next() && count < rs2.getInt(1)) {
				return true;
			}
			prest.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * pageIndex is 1-based, and the row offset is (pageIndex - 1) * pageCount, so page 3 with 20
	 * rows per page starts at row 40.
	 */
	public List<SysUserDto> getAlluser(JSONObject param) {
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		int type = param.getInt("type");
		int manager = param.getInt("manager");
		Session session = null;
		Connection conn = null;
		PreparedStatement prest = null;
		ResultSet rs = null;
		String sql = "select su.id,su.login_id,su.password,su.user_name,su.user_email,"
				+ "su.is_enabled,su.tenant_id,su.access_level,su.last_visit, su.date_created,"
				+ "su.max_user_count,su.use_begin,su.use_end,su.maxProjectcountNum,"
				+ "su.mobile_phone,su.tel_phone,su.user_type, pc.name,"
				+ "suc.company_id from sys_user su left join sys_user_company suc on su.id=suc.user_id "
				+ " left join pm_company pc on pc.id = suc.company_id  where 1=1 ";
		if (type == 1) {
			sql += " and su.tenant_id=? and su.access_level<>7";
		} else {
			sql += " and su.access_level=7 ";
		}
		// The caller's condition is inserted after the type filter and before the LIMIT clause.
		sql += param.getString("condition") + " limit ? ,"
				+ " ?";
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		try {
			session = openSession();
			conn = session.connection();
			prest = conn
					.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// type=1时还需按tenant_id过滤
			if (type == 1) {
				// Placeholder positions shift with type: type 1 binds the tenant first, so the
				// LIMIT values move to 2 and 3 instead of 1 and 2.
				prest.setString(1, manager + "");
				prest.setInt(2, (pageIndex - 1) * pageCount);
				prest.setInt(3, pageCount);
			} else {
				prest.setInt(1, (pageIndex - 1) * pageCount);
				prest.setInt(2, pageCount);
			}
			rs = prest.executeQuery();
			while (rs.next()) {
				SysUserDto sysUser = new SysUserDto();
				sysUser.setId(rs.getString(1));
				sysUser.setLoginId(rs.getString(2));
				sysUser.setPassword(rs.getString(3));
				sysUser.setUsername(rs.getString(4));
				sysUser.setUserEmail(rs.getString(5));
				sysUser.setEnabled(rs.getString(6));
				sysUser.setManage(rs.getString(7));
				sysUser.setAccessLevel(rs.getShort(8));
				sysUser.setLastVisit(rs.getTimestamp(9));
				sysUser.setDateCreated(rs.getTimestamp(10));
				sysUser.setMobilePhone(rs.getString(15));
				sysUser.setTelphone(rs.getString(16));
				// Quota and validity columns are read only for type 2. use_begin and use_end are
				// formatted as yyyy-MM-dd, and a NULL date there makes format throw.
				if (type == 2) {
					sysUser.setMaxUserCount(rs.getInt(11));
					sysUser.setUseBeginDate(sdf.format(rs.getDate(12)));
					sysUser.setUseEndDate(sdf.format(rs.getDate(13)));
					sysUser.setMaxProjectcountNum(rs.getInt(14));
				}
				list.add(sysUser);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, prest, conn, session);
		}
		return list;
	}

	/**
	 * Looks up the login id, then sets the password to the MD5 of "111111" followed by that login
	 * id. Runs on the caller's connection without committing; both statements are closed but the
	 * connection is not, and any exception is rethrown after logging.
	 */
	public void resetPassword(Integer id, Connection conn) throws Exception {
		String userName = null;
		PreparedStatement pstmt = null;
		PreparedStatement prest = null;
		ResultSet rset = null;
		String sql = "update sys_user set password=? where id=?";
		String sql1 = "select login_id from sys_user where id=" + id;
		try {
			pstmt = conn.prepareStatement(sql1);
			rset = pstmt.executeQuery();
			// With no matching row userName stays null, and the concat below throws
			// NullPointerException, which is logged and rethrown.
			if (rset.next()) {
				userName = rset.getString(1);
			}
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, StringUtil.MD5("111111".concat(userName)));
			prest.setString(2, id.toString());
			prest.executeUpdate();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rset, pstmt, null, null);
			closeSession(null, prest, null, null);
		}
	}

	/**
	 * Follows the same two-phase contract as updateFlowProductUser, on flowproduct.user. bool true
	 * commits on "success" or rolls back on "failed", and any other str returns false. With bool
	 * false the password becomes the MD5 of "111111" followed by that user's userName.
	 */
	public boolean resetPasswordForFlowProduct(Integer id, Connection conn,
			boolean bool, String str) {
		if (bool == true) {
			if (str.equals("success")) {
				try {
					conn.commit();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}
				return true;
			} else if (str.equals("failed")) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
			return false;
		}

		int num = -1;
		String sql = "UPDATE flowproduct.user SET password=? where id=?;";
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		ResultSet rset = null;
		String sql1 = "select userName from flowproduct.user where id=" + id;
		try {
			ps = conn.prepareStatement(sql1);
			rset = ps.executeQuery();
			String userName = null;
			if (rset.next())
				userName = rset.getString("userName");
			ps1 = conn.prepareStatement(sql);
			ps1.setString(1, StringUtil.MD5("111111".concat(userName)));
			ps1.setString(2, id.toString());
			num = ps1.executeUpdate();
			// Zero updated rows return false. The empty if-branch lets a successful update go on
			// to close the result set and return true.
			if (num > 0)
				;
			else
				return false;
			rset.close();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			closeSession(rset, ps, null, null);
			closeSession(null, ps1, null, null);
		}
		return true;
	}

	/**
	 * Turns off auto-commit on the caller's connection and does not commit, so the caller must
	 * commit or roll back. It returns true even when no row matched, and exceptions propagate.
	 */
	public boolean updateUserInPersonspace(SysUserDto sysUser, Connection conn)
			throws Exception {
		String sql = "update sys_user set password=?,user_name=?,user_email=?  where id=?";
		conn.setAutoCommit(false);
		PreparedStatement prest = conn.prepareStatement(sql,
				ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, sysUser.getPassword());
		prest.setString(2, sysUser.getUsername());
		prest.setString(3, sysUser.getUserEmail());
		prest.setString(4, sysUser.getId());
		prest.executeUpdate();
		return true;
	}

	/**
	 * The session is opened before the try, so a failure there propagates. If several rows matched
	 * the last would win, and with none null is returned. summary.getUserID() must be non-null.
	 */
	public SysUserDto queryUserInPersonspace(UserSummary summary) {
		Session session = openSession();
		Connection conn = null;
		String sql = "select user_name,user_email from sys_user  where id=?";
		SysUserDto user = null;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, summary.getUserID().toString());
			ResultSet rs = prest.executeQuery();
			while (rs.next()) {
				user = new SysUserDto();
				user.setUsername(rs.getString(1));
				user.setUserEmail(rs.getString(2));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			closeSession(session);
		}
		return user;
	}

	/**
	 * Returns true when another user with a different id in the same tenant already has this login
	 * id, so the user being edited never matches its own row. A null manager throws inside the try
	 * and is reported as false.
	 */
	public boolean isUserExist(String userName, int userId, Integer manager) {
		Session session = null;
		PreparedStatement prest = null;
		Connection conn = null;
		ResultSet rs = null;
		String sql = "select id from sys_user  where  id<>? and login_id=?  and tenant_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, userId + "");
			prest.setString(2, userName);
			prest.setString(3, manager.toString());
			rs = prest.executeQuery();
			if (!rs.next()) {
				return false;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			closeSession(rs, prest, conn, session);
		}
		return true;
	}

	/**
	 * Returns false as soon as any pm_resource row, across all tenants, has this code, and true
	 * when none does or the query fails. Codes are compared with Java equals, so the match is
	 * case-sensitive regardless of column collation.
	 */
	public boolean isResoueceCodeExist(String resoueceCode) {
		Session session = null;
		Connection conn = null;
		PreparedStatement prest = null;
		ResultSet rs = null;
		String sql = "select code from PM_RESOURCE ";
		try {
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql);
			rs = prest.executeQuery();
			while (rs.next()) {
				if (resoueceCode.equals(rs.getString(1)))
					return false;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return true;
		} finally {
			closeSession(rs, prest, conn, session);
		}
		return true;
	}

	/**
	 * Returns the largest numeric tenant_id plus one, so 12 gives 13. On an empty table max
	 * returns NULL, parseInt throws, managerId falls back to -1, and the result is 0.
	 */
	public Integer createManagerId() {
		Session session = null;
		Connection conn = null;
		PreparedStatement prest = null;
		ResultSet rs = null;
		String sql = "select max(CAST(tenant_id as SIGNED)) manager from sys_user";
		Integer managerId = -1;
		try {
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			rs = prest.executeQuery();
			while (rs.next()) {
				managerId = Integer.parseInt(rs.getString(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			managerId = -1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(rs, prest, conn, session);
		}
		return managerId.intValue() + 1;
	}

	/**
	 * Returns the largest numeric sys_user id plus one: a maximum of 250 gives 251, and an empty
	 * table or a failure gives 0.
	 */
	public Integer createUserId() {
		Session session = null;
		Connection conn = null;
		PreparedStatement prest = null;
		ResultSet rs = null;
		String sql = "select max(CAST(id as SIGNED)) maxId from sys_user";
		Integer userId = -1;
		try {
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			rs = prest.executeQuery();
			while (rs.next()) {
				userId = Integer.parseInt(rs.getString(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			userId = -1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(rs, prest, conn, session);
		}
		return userId.intValue() + 1;
	}

	/**
	 * 检查所给用户中是否有正在使用项目的用户
	 */
	public String isUserlogined(Integer[] ids) {
		// Builds an OR list of quoted ids, so [4, 9] gives "id='4' or id='9'". The in-use message
		// is returned as soon as a row's currentproject_id is anything other than "-1", including
		// NULL. A null or empty array, no match, all "-1" or an error return "".
		Session session = null;
		Connection conn = null;
		PreparedStatement prest = null;
		ResultSet rs = null;
		String sql = "select currentproject_id from sys_user where ";
		try {
			if (ids == null || ids.length == 0) {
				return "";
			}
			for (int i = 0; i < ids.length; i++) {
				if (i == 0) {
					sql += " id='" + ids[i] + "'";
				} else {
					sql += " or id='" + ids[i] + "'";
				}
			}
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			rs = prest.executeQuery();
			while (rs.next()) {
				if ("-1".equals(rs.getString(1))) {
					continue;
				} else {
					return "该用户已经使用！";
				}
			}
			return "";
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(rs, prest, conn, session);
		}
		return "";
	}

	/**
	 * Finds the tenant of the given login id, taking the last row if several match, then lists the
	 * login ids and names of every user in that tenant. With no match, the second query runs with
	 * an empty tenant id.
	 */
	public List<SysUserDto> getAllTenantId(String name) {
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		String sql1 = "select tenant_id from sys_user where login_id=?";
		String sql = "select login_id,user_name from sys_user where tenant_id=?";
		conn = session.connection();
		try {
			stmt1 = conn.prepareStatement(sql1);
			stmt1.setString(1, name);
			rset1 = stmt1.executeQuery();
			String tenantId = "";
			while (rset1.next()) {
				tenantId = rset1.getString("tenant_id");
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tenantId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				SysUserDto user = new SysUserDto();
				user.setLoginId(rset.getString("login_id"));
				user.setUsername(rset.getString("user_name"));
				list.add(user);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Returns only the codes of tenant_id 1; an error returns whatever was read before it.
	 */
	public List checkResourceCode() {
		List list = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sql = "select code from pm_resource where tenant_id=1";
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				list.add(rset.getString("code"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Lists the id and login_id of every sys_user row with no tenant filter; an error returns the
	 * rows read so far.
	 */
	public List<SysUserDto> queryAllUser() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,login_id from sys_user";
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				SysUserDto user = new SysUserDto();
				user.setId(rs.getString("id"));
				user.setLoginId(rs.getString("login_id"));
				list.add(user);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return list;
	}

	public List<PmCompanyDto> queryAllCompany() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,name from pm_company";
		List<PmCompanyDto> list = new ArrayList<PmCompanyDto>();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				PmCompanyDto company = new PmCompanyDto();
				company.setId(rs.getString("id"));
				company.setName(rs.getString("name"));
				list.add(company);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Unlike the other list readers, this one and queryAllResource roll back the connection after
	 * a read failure before closing it.
	 */
	public List<PmDepartmentDto> queryAllDeparment() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,departName from pm_resource_department";
		List<PmDepartmentDto> list = new ArrayList<PmDepartmentDto>();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				PmDepartmentDto dep = new PmDepartmentDto();
				dep.setId(rs.getString("id"));
				dep.setDepartName(rs.getString("departName"));
				list.add(dep);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException ee) {
				log.error(ee.getMessage());
				ee.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return list;
	}

	public List<PmResource> queryAllResource() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,code from pm_resource";
		List<PmResource> list = new ArrayList<PmResource>();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				PmResource res = new PmResource();
				res.setId(rs.getString("id"));
				res.setCode(rs.getString("code"));
				list.add(res);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException ee) {
				log.error(ee.getMessage());
				ee.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return list;
	}
}
