/*
 * Reads and writes resource records and their prices, notes, roles, codes and department links
 * over raw JDBC, getting each Connection from a Hibernate Session opened through the inherited
 * openSession and releasing it with closeSession. Query methods build SQL, several by appending a
 * caller-supplied clause, then map each row to a DTO; most log and swallow SQL errors and return
 * null, an empty list or 0. The two top-level writers, deletePmResource and updateResourceDetail,
 * open their own session, run the Connection-taking helpers on that one connection and commit once
 * at the end. Those helpers never commit, though several call connRollBack when they fail.
 * addPmResource runs on the caller's connection and leaves the commit to the caller.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmCategoryDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.flex.dao.inter.ResourceDao;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.bean.PmResourceNotesDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.temp.bean.SystemUserDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 资源维护实体dao接口实现
 */
public class ResourceDaoImpl extends DbConnection implements ResourceDao {
	/**
	 * Shared by every method; each catch block logs only the exception message here and prints the
	 * stack trace separately.
	 */
	private static Log log = LogFactory.getLog(ResourceDaoImpl.class);

	/**
	 * pageIndex goes straight into MySQL's LIMIT as a row offset, not as a page number. For
	 * example, pageIndex 20 and pageCount 10 produce "LIMIT 20,10", which returns rows 21 to 30.
	 * sql1 is inserted after the joins, so it carries the WHERE or ORDER BY part.
	 */
	@Override
	public List<PmResourceDto> queryAllPmResource(String sql1, int pageIndex,
			int pageCount) {
		// The unit column holds a pm_category id, so its name comes back as cateName. The LEFT
		// JOINs keep resources that have no unit or no user, and those rows get a null cateName or
		// user_name.
		String sql = "select ca.`name` as cateName,r.id,r.code,r.name,r.is_active,r.description,r.parent_id,r.resource_type,r.resource_unit,r.user_id,r.tenant_id,r.create_time,u.user_name,u.login_id from pm_resource r LEFT JOIN pm_category ca on ca.id=r.resource_unit"
				+ " LEFT JOIN sys_user u on r.user_id=u.id "
				+ sql1
				+ " LIMIT " + pageIndex + "," + pageCount;
		return queryPmResourceBySql(sql);
	}

	/**
	 * 根据sql语句查询pm_resource表
	 * 
	 * @param sql
	 * @return
	 */
	@Override
	public List<PmResourceDto> queryPmResourceBySql(String sql) {
		// The SQL runs exactly as given and must return the columns of queryAllPmResource's
		// select, including cateName, user_name and login_id. If any exception occurs, it is
		// logged and the rows mapped so far are returned. The result is null when there are no
		// rows or when the failure happens before the first row.
		Session session = null;
		List<PmResourceDto> list = null;
		PmResourceDto resDto = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			// Prices are loaded once, on the same connection, before the loop, so each row is
			// matched with a map lookup instead of a query per row. If this call throws, the loop
			// never runs and the method returns null.
			Map<String, PmResourceDto> map = queryPriceAndDate(conn);
			while (rset.next()) {
				// The list is created lazily, so a null result, rather than an empty list, means
				// no rows.
				if (list == null) {
					list = new ArrayList<PmResourceDto>();
				}
				resDto = new PmResourceDto();
				resDto.setId(rset.getString("id"));
				resDto.setCode(rset.getString("code"));
				resDto.setName(rset.getString("name"));
				resDto.setIs_active(rset.getString("is_active"));
				resDto.setDescription(rset.getString("description"));
				resDto.setParent_id(rset.getString("parent_id"));
				// The three type codes become Chinese display labels. Any other value, including
				// null, leaves resource_type unset on the DTO.
				if ("PERSON".equals(rset.getString("resource_type"))) {
					resDto.setResource_type("人工");
				} else if ("NOTPERSON".equals(rset.getString("resource_type"))) {
					resDto.setResource_type("非人工");
				} else if ("MATERIAL".equals(rset.getString("resource_type"))) {
					resDto.setResource_type("材料");
				}
				// The raw category id is kept as the unit id, while resource_unit receives the
				// category name for display. upadtePmResource writes the unit id back.
				resDto.setUnit_Id(rset.getString("resource_unit"));
				resDto.setResource_unit(rset.getString("cateName"));
				resDto.setUser_id(rset.getString("user_id"));
				resDto.setTenant_id(rset.getString("tenant_id"));
				resDto.setCreate_time(rset.getString("create_time"));
				// With login_id "admin" and user_name "Admin", the display name becomes
				// "admin【Admin】". A resource with no joined user gets an empty string.
				resDto.setUserName(rset.getString("user_name") != null ? rset
						.getString("login_id")
						+ "【"
						+ rset.getString("user_name")
						+ "】"
						: "");
				resDto.setLoginId(rset.getString("login_id"));
				// Only resources that have a dated price row get price_unit and effective_date;
				// the others keep the DTO defaults.
				if(map != null && map.containsKey(resDto.getId())){
					resDto.setPrice_unit(map.get(resDto.getId()).getPrice_unit());
					resDto.setEffective_date(map.get(resDto.getId()).getEffective_date());
				}
				list.add(resDto);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// Releases the result set, statement, connection and session through the inherited
			// helper, whether or not the loop failed.
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 根据sql语句查询pm_resource表总条数
	 * 
	 * @param sql
	 * @return
	 */
	@Override
	public int queryPmResourceCountBySql(String sql) {
		// Returns the first column of the first row, so it suits a count(*) statement. It returns
		// 0 both when there are no rows and on any error, so a failed query looks the same as an
		// empty one.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			if (rset.next()) {
				return rset.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * 查询生效时间和单价
	 * 
	 * @param conn
	 * @return
	 */
	public Map<String, PmResourceDto> queryPriceAndDate(Connection conn)
			throws Exception {
		// For each resource, picks the price row whose effective date is nearest to today, whether
		// before or after. The query sorts every price row by absolute day distance, and the loop
		// keeps only the first row seen for each resource_id. For example, with one row 3 days ago
		// and one 10 days ahead, the 3-day row wins. Rows the same distance away, such as 5 days
		// before and 5 days after, tie, and whichever the database returns first is kept. The
		// connection is not closed here because the caller owns it. Returns null when the table is
		// empty.
		Map<String, PmResourceDto> map = null;
		PmResourceDto dto = null;
		PreparedStatement stmt = null;
		// 获取当前日期
		String dateNow = StringUtil.getNowShort();
		// Parsing and then reformatting cuts any time part down to the plain date. A value that
		// does not parse throws ParseException out of the method.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The ordering does the selection, with no WHERE clause, so every price row in the table
		// is read. Today's date is embedded in the SQL as a literal.
		String sql = "SELECT effective_date as ndate,price_unit,resource_id FROM pm_res_quantity_price ORDER BY ABS(DATEDIFF(effective_date,'"
				+ dateNow + "'))";
		ResultSet rset = null;
		String date = "";
		try {
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				if (map == null)
					map = new HashMap<String, PmResourceDto>();
				dto = new PmResourceDto();
				date = rset.getString("ndate");
				// 生效日期为空的记录跳过
				if (date != null && !"".equals(date)
						&& !map.containsKey(rset.getString("resource_id"))) {
					dto.setEffective_date(sdf.format(sdf.parse(date)));
					dto.setPrice_unit(rset.getString("price_unit"));
					map.put(rset.getString("resource_id"), dto);
				}
			}
		} finally {
			// Only the result set and statement are closed; the connection belongs to
			// queryPmResourceBySql.
			closeSession(rset, stmt, null, null);
		}
		return map;
	}

	/**
	 * 根据pm_resource表的id删除单行数据
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public int deletePmResource(String id) {
		// A result of -1 means nothing was deleted, either because of an SQL error or because the
		// price delete failed. Otherwise the result is the number of pm_resource rows removed,
		// which is 0 for an unknown id. Price rows go first, then the resource, both on one
		// connection followed by a single commit. Role and department link rows are not removed
		// here.
		int num = -1;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "delete from pm_resource where id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			// A count of 0 still passes, so a resource with no price rows can be deleted.
			// deleteQuantityPrice returns -1 only after it has already rolled back.
			if (deleteQuantityPrice(conn, id) >= 0) {
				num = stmt.executeUpdate();
				conn.commit();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return num;
	}

	/**
	 * 删除在单价表中的数据
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public int deleteQuantityPrice(Connection conn, String id) {
		// Returns the number of price rows deleted. On SQL error it returns -1 after logging and
		// rolling back the passed connection. It neither commits nor closes that connection.
		int num = -1;
		PreparedStatement stmt = null;
		String sql = "delete from pm_res_quantity_price where resource_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return num;
	}

	@Override
	public int deleteResourceRole(Connection conn, String id) {
		// Same shape as deleteQuantityPrice, but an SQL error only logs and returns -1, with no
		// rollback.
		int num = -1;
		PreparedStatement stmt = null;
		String sql = "delete from pm_resource_ref_role where resource_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return num;
	}

	/**
	 * 添加pm_resource数据
	 * 
	 * @param dto
	 * @return
	 */
	@Override
	public synchronized int addPmResource(PmResourceDto dto, Connection conn)
			throws Exception {
		// The method is synchronized on this DAO instance, so two threads using the same instance
		// cannot interleave the duplicate check and the insert. It returns -999 if any existing
		// resource shares the code or the name. Otherwise it inserts the resource, one price row
		// and, when a depart id is set, a department link, then returns 1. Exceptions propagate,
		// and nothing is committed here, so the caller must commit or roll back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		PreparedStatement stmt = null;
		String checkSql = "SELECT id FROM pm_resource WHERE `code`=? OR `name`=?";
		// Prepared outside the try, so if preparation fails there is nothing to close.
		stmt = conn.prepareStatement(checkSql);
		ResultSet rs = null;
		try {
			stmt.setString(1, dto.getCode());
			stmt.setString(2, dto.getName());
			rs = stmt.executeQuery();
			if(rs.next()){
				return -999;
			}
		} finally {
			closeSession(rs, stmt, null, null);
		}
		String sql = "INSERT INTO pm_resource(id,code,name,is_active,description,parent_id,resource_type,resource_unit,user_id,tenant_id,create_time,selected) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		// The new id is stored on dto before the child inserts because addResourceAndPrice and
		// addResourceAndDepart read dto.getId().
		String id = UUUid.getUUID();
		dto.setId(id);
		stmt = conn.prepareStatement(sql);
		int i = 1;
		stmt.setString(i++, dto.getId());
		stmt.setString(i++, dto.getCode());
		stmt.setString(i++, dto.getName());
		stmt.setString(i++, dto.getIs_active());
		stmt.setString(i++, dto.getDescription());
		stmt.setString(i++, dto.getParent_id());
		stmt.setString(i++, dto.getResource_type());
		stmt.setString(i++, dto.getUnit_Id());
		stmt.setString(i++, dto.getUser_id());
		// tenant_id is always "1", which matches the tenant_id=1 filter used by the unit and count
		// queries.
		stmt.setString(i++, "1");
		stmt.setString(i++, sdf.format(new Date()));
		// The last column, selected, is 1 when a non-empty depart id is given and 0 otherwise. The
		// same test decides the department link insert below.
		if (dto.getDepartId() != null && !"".equals(dto.getDepartId())) {
			stmt.setInt(i++, 1);
		} else {
			stmt.setInt(i++, 0);
		}
		try {
			stmt.executeUpdate();
		} finally {
			closeSession(null, stmt, null, null);
		}
		// A price row is always inserted, even when the DTO has no effective date or price.
		addResourceAndPrice(dto, conn);
		if (dto.getDepartId() != null && !"".equals(dto.getDepartId())) {
			addResourceAndDepart(dto, conn);
		}
		return 1;
	}

	/**
	 * 添加资源与角色的关系表
	 * 
	 * @param dto
	 * @param conn
	 */
	@Override
	public boolean addResourceAndRole(PmResourceDto dto, Connection conn) {
		// Inserts one resource-to-role link with a null skill_level. Any exception is logged and
		// the method returns false; it does not roll back.
		PreparedStatement stmt = null;
		String inserRoleSql = "INSERT INTO pm_resource_ref_role(id,resource_id,role_id,skill_level) VALUES(?,?,?,?)";
		try {
			stmt = conn.prepareStatement(inserRoleSql);
			stmt.setString(1, UUUid.getUUID());
			stmt.setString(2, dto.getId());
			stmt.setString(3, dto.getRoleId());
			stmt.setString(4, null);
			stmt.executeUpdate();
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 添加资源与价格的关系表
	 * 
	 * @param dto
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void addResourceAndPrice(PmResourceDto dto, Connection conn)
			throws Exception {
		// An empty price string is stored as "0.00", while a null price is passed through
		// unchanged. tenant_id is left null. Exceptions propagate to addPmResource and then to its
		// caller.
		PreparedStatement stmt = null;
		String inserPieceSql = "INSERT INTO pm_res_quantity_price(id,resource_id,effective_date,price_unit,tenant_id) VALUES(?,?,?,?,?);";
		stmt = conn.prepareStatement(inserPieceSql);
		stmt.setString(1, UUUid.getUUID());
		stmt.setString(2, dto.getId());
		stmt.setString(3, dto.getEffective_date());
		if ("".equals(dto.getPrice_unit())) {
			stmt.setString(4, "0.00");
		} else {
			stmt.setString(4, dto.getPrice_unit());
		}
		stmt.setString(5, null);
		stmt.executeUpdate();
	}

	@Override
	public void addResourceAndDepart(PmResourceDto dto, Connection conn)
			throws Exception {
		// Inserts one department link for dto's id; exceptions propagate to addPmResource.
		PreparedStatement stmt = null;
		String insertDepartSql = "INSERT into pm_depart_ref_resouce(id,resource_id,depart_id) VALUES(?,?,?)";
		stmt = conn.prepareStatement(insertDepartSql);
		stmt.setString(1, UUUid.getUUID());
		stmt.setString(2, dto.getId());
		stmt.setString(3, dto.getDepartId());
		stmt.executeUpdate();

	}

	/**
	 * 查询资源单位
	 * 
	 * @return
	 */
	@Override
	public List<PmCategoryDto> queryResourceUnit() {
		// Lists the category rows of type 'pct_007' for tenant 1. Their ids are what resource_unit
		// stores and what queryAllPmResource joins on. Returns null when there are none.
		Session session = null;
		List<PmCategoryDto> list = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmCategoryDto dto = null;
		String sql = "SELECT id,name FROM pm_category where type_id='pct_007' and tenant_id=1";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<PmCategoryDto>();
				}
				dto = new PmCategoryDto();
				dto.setId(rset.getString("id"));
				dto.setName(rset.getString("name"));
				list.add(dto);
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
	 * 查询所有用户
	 * 
	 * @return
	 */
	@Override
	public List<SystemUserDto> queryAllSystemUser(String sql1) {
		// sql1 follows the fixed WHERE conditions, so it must be empty or start with AND or ORDER
		// BY. Users with access_level 7 are excluded. A user linked to several companies through
		// sys_user_company appears once per company, and with no company a null name.
		Session session = null;
		List<SystemUserDto> list = null;
		SystemUserDto user = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT u.id,u.login_id,u.`password`,u.user_name,u.is_enabled,u.org_id,u.tenant_id,u.is_default,u.can_delete,c.`name` from sys_user u LEFT JOIN sys_user_company uc on u.id=uc.user_id LEFT JOIN pm_company c on c.id=uc.company_id where u.tenant_id=1 and u.access_level<>7 "
				+ sql1;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<SystemUserDto>();
				}
				user = new SystemUserDto();
				user.setId(rset.getString("id"));
				user.setLogin_id(rset.getString("login_id"));
				user.setUser_name(rset.getString("user_name"));
				user.setPassword(rset.getString("password"));
				user.setIs_enabled(rset.getString("is_enabled"));
				user.setOrg_id(rset.getString("org_id"));
				user.setTenant_id(rset.getString("tenant_id"));
				user.setIs_default(rset.getString("is_default"));
				user.setCan_delete(rset.getString("can_delete"));
				user.setCompanyName(rset.getString("name"));
				list.add(user);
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
	 * 查询所有有效日期和单价
	 * 
	 * @param sql1
	 * @return
	 */
	@Override
	public List<PmResQuantityPriceDto> queryAllQuantityPrice(String sql1) {
		// sql1 is placed before ORDER BY, so it holds the WHERE part; rows come back newest first.
		// A null or empty effective_date passes through unchanged. A value that fails to parse
		// throws into the catch, and the rows mapped before it are returned.
		Session session = null;
		List<PmResQuantityPriceDto> list = null;
		PmResQuantityPriceDto price = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sql = "SELECT id,resource_id,effective_date,price_unit,tenant_id from pm_res_quantity_price "
				+ sql1 + " ORDER BY effective_date desc";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<PmResQuantityPriceDto>();
				}
				price = new PmResQuantityPriceDto();
				price.setId(rset.getString("id"));
				price.setResource_id(rset.getString("resource_id"));
				String effectiveDate = rset.getString("effective_date");
				price.setEffective_date(effectiveDate != null && !"".equals(effectiveDate)
						? sdf.format(sdf.parse(effectiveDate)) : effectiveDate);
				price.setPrice_unit(rset.getString("price_unit"));
				price.setTenant_id(rset.getString("tenant_id"));
				list.add(price);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 查询所有code码
	 * 
	 * @param sql1
	 * @return
	 */
	@Override
	public List<PmResourceCodesDto> queryAllCodeForResource(String sql1) {
		// The list is created up front, so this returns an empty list, never null. sql1 is
		// appended with no separating space, so it must start with one.
		Session session = this.openSession();
		List<PmResourceCodesDto> list = new ArrayList<PmResourceCodesDto>();
		PmResourceCodesDto code = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT prc.`code`,prcd.`name`,prcr.id,prc.description from pm_resource pr INNER JOIN pm_resource_code_ref prcr on pr.id=prcr.resource_id INNER JOIN pm_resource_codes prc on prcr.resource_code_id=prc.id INNER JOIN pm_resource_codes_define prcd on prcd.id=prc.define_id"
				+ sql1;
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				code = new PmResourceCodesDto();
				code.setCode(rset.getString("code"));
				code.setCodesName(rset.getString("name"));
				// The ref_id is the pm_resource_code_ref row id, which deletePmResourceCodesDto
				// later deletes by.
				code.setRef_id(rset.getString("id"));
				code.setDescription(rset.getString("description"));
				list.add(code);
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
	 * 查询角色中的数据
	 * 
	 * @param sql1
	 * @return
	 */
	@Override
	public List<PmResourceRolesDto> queryAllRoleForResource(String sql1) {
		// The list is created up front, so this returns an empty list, never null.
		Session session = this.openSession();
		List<PmResourceRolesDto> list = new ArrayList<PmResourceRolesDto>();
		PmResourceRolesDto role = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT prrr.id,prrr.skill_level,prr.`code`,prr.`name` FROM pm_resource pr INNER JOIN pm_resource_ref_role prrr on pr.id=prrr.resource_id INNER JOIN pm_resource_roles prr on prrr.role_id=prr.id "
				+ sql1;
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				role = new PmResourceRolesDto();
				// roleId receives the link row id (prrr.id), not the role's id. The role update,
				// delete and add-or-update methods all treat getRoleId as this link id.
				role.setRoleId(rset.getString("id"));
				role.setSkill_level(rset.getString("skill_level"));
				role.setCode(rset.getString("code"));
				role.setName(rset.getString("name"));
				list.add(role);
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
	 * @Description : 更新所有数据
	 * @param dto
	 * @param priceList
	 * @param deletePriceList
	 * @param notesList
	 * @param deleteNoteList
	 * @return
	 */
	@Override
	public int updateResourceDetail(PmResourceDto dto, List<PmResQuantityPriceDto> priceList,
			List<PmResQuantityPriceDto> deletePriceList,
			List<PmResourceNotesDto> notesList,
			List<PmResourceNotesDto> deleteNoteList) {
		// Returns 1 after commit and -2 if another resource already has the name. It returns -1 if
		// another resource has the code, on any exception, or when a step returns false. Notes
		// with a null or empty id are inserted; all others are updated. The code and name checks
		// run before any write, and their early returns still pass through finally.
		int flag = -1;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			List<PmResourceNotesDto> adds = new ArrayList<PmResourceNotesDto>();
			List<PmResourceNotesDto> updates = new ArrayList<PmResourceNotesDto>();
			if(notesList != null){
				for(PmResourceNotesDto notes : notesList){
					if(notes.getId() == null || notes.getId().equals(""))
						adds.add(notes);
					else
						updates.add(notes);
				}
			}
			session = this.openSession();
			conn = session.connection();
			// Auto-commit is switched off so that all six write steps below commit together, or
			// not at all.
			conn.setAutoCommit(false);
			String sql = "SELECT id FROM pm_resource WHERE `code`=? AND id!=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, dto.getCode());
			stmt.setString(2, dto.getId());
			rs = stmt.executeQuery();
			if(rs.next()){
				return -1;
			}
			String sql1 = "SELECT id FROM pm_resource WHERE `name`=? AND id!=?";
			// Closes the first check's result set and statement before the variables are reused
			// for the name check.
			closeSession(rs, stmt, null, null);
			stmt = conn.prepareStatement(sql1);
			stmt.setString(1, dto.getName());
			stmt.setString(2, dto.getId());
			rs = stmt.executeQuery();
			if(rs.next()){
				return -2;
			}
			// && stops at the first step that returns false, so the commit is skipped and flag
			// stays -1. priceList and deletePriceList must be non-null, though they may be empty.
			// A null priceList makes its helper roll back and return false. A null deletePriceList
			// throws into the catch below, which also rolls back.
			if (upadtePmResource(conn, dto)
					&& addPmResQuantityPriceDto(conn, priceList, dto.getId())
					&& deletePmResQuantityPriceDto(conn, deletePriceList)
					&& addPmResourceNotes(dto, adds, conn)
					&& updatePmResourceNotes(dto, updates, conn)
					&& deletePmResourceNotes(dto, deleteNoteList, conn)
					) {
				flag = 1;
				conn.commit();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			flag = -1;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(rs, stmt, conn, session);
		}
		return flag;
	}

	@Override
	public boolean addPmResourceNotes(PmResourceDto dto,
			List<PmResourceNotesDto> notesList, Connection conn) {
		// Inserts every note as a new row with a fresh UUID, linked to dto.getId(). A null or
		// empty list returns true without executing anything. On SQL error it rolls back the
		// shared connection and returns false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "INSERT INTO pm_resource_notes(id,description,resourcetime,resourceId) VALUES(?,?,?,?)";
		try {
			stmt = conn.prepareStatement(sql);
			int i = 1;
			if (notesList != null && notesList.size() > 0) {
				for (PmResourceNotesDto notesDto : notesList) {
					i = 1;
					stmt.setString(i++, UUUid.getUUID());
					stmt.setString(i++, notesDto.getDescription());
					stmt.setDate(i++, notesDto.getResTime());
					stmt.setString(i++, dto.getId());
					stmt.addBatch();
				}
				stmt.executeBatch();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			flag = false;
			connRollBack(conn);
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	@Override
	public boolean updatePmResourceNotes(PmResourceDto dto,
			List<PmResourceNotesDto> notesList, Connection conn) {
		// Rewrites description and resourcetime by note id, skipping entries whose id is null. A
		// null or empty list returns true. On SQL error it rolls back the shared connection and
		// returns false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "UPDATE pm_resource_notes set description=?,resourcetime=? where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			int i = 1;
			if (notesList != null && notesList.size() > 0) {
				for (PmResourceNotesDto notesDto : notesList) {
					if(notesDto.getId() != null){
						i = 1;
						stmt.setString(i++, notesDto.getDescription());
						stmt.setDate(i++, notesDto.getResTime());
						stmt.setString(i++, notesDto.getId());
						stmt.addBatch();
					}
				}
				stmt.executeBatch();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			e.printStackTrace();
			connRollBack(conn);
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	@Override
	public boolean deletePmResourceNotes(PmResourceDto dto,
			List<PmResourceNotesDto> notesList, Connection conn) {
		// Deletes notes by id, skipping null ids. A null or empty list returns true. On SQL error
		// it rolls back the shared connection and returns false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "DELETE from pm_resource_notes where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			if (notesList != null && notesList.size() > 0) {
				for (PmResourceNotesDto notesDto : notesList) {
					if(notesDto.getId() != null){
						stmt.setString(1, notesDto.getId());
						stmt.addBatch();
					}
				}
				stmt.executeBatch();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	/**
	 * 更新资源维护实体
	 * 
	 * @param conn
	 * @param dto
	 * @return
	 */
	@Override
	public boolean upadtePmResource(Connection conn, PmResourceDto dto) {
		// A user_id of "0" switches the statement to update resource_unit instead of user_id. With
		// user_id "0" and unit id "u1", resource_unit becomes "u1" and user_id is unchanged. With
		// user_id "u7", user_id becomes "u7" and the unit is unchanged. user_id must not be null:
		// the equals call would throw, and since only SQLException is caught here, the exception
		// reaches updateResourceDetail's catch.
		boolean bak = true;
		PreparedStatement stmt = null;
		String sql = "update pm_resource set code=?,name=?,is_active=?,description=?,user_id=? where id=?";
		if(dto.getUser_id().equals("0")){
			sql = "update pm_resource set code=?,name=?,is_active=?,description=?,resource_unit=? where id=?";
		}
		try {
			stmt = conn.prepareStatement(sql);
			int i = 1;
			stmt.setString(i++, dto.getCode());
			stmt.setString(i++, dto.getName());
			stmt.setString(i++, dto.getIs_active());
			stmt.setString(i++, dto.getDescription());
			if(dto.getUser_id().equals("0")){
				stmt.setString(i++, dto.getUnit_Id());
			}else{
				stmt.setString(i++, dto.getUser_id());
			}
			stmt.setString(i++, dto.getId());
			stmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			bak = false;
		} finally {
			closeSession(null, stmt, null, null);
		}
		return bak;
	}

	@Override
	public boolean addPmResourceCodesDto(Connection conn,
			List<PmResourceCodesDto> codeList, String resourceId) {
		// Links each code to resourceId by the code's own id. A null codeList throws inside the
		// try, which is caught: the method rolls back and returns false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "INSERT INTO pm_resource_code_ref(id,resource_id,resource_code_id) VALUES(?,?,?)";
		try {
			stmt = conn.prepareStatement(sql);
			for (PmResourceCodesDto dto : codeList) {
				stmt.setString(1, UUUid.getUUID());
				stmt.setString(2, resourceId);
				stmt.setString(3, dto.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (Exception e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	@Override
	public boolean addPmResQuantityPriceDto(Connection conn,
			List<PmResQuantityPriceDto> priceList, String resourceId) {
		// Inserts each entry as a new price row with no tenant_id. An empty list runs an empty
		// batch and returns true; a null list rolls back and returns false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "INSERT INTO pm_res_quantity_price(id,resource_id,effective_date,price_unit) VALUES(?,?,?,?)";
		try {
			stmt = conn.prepareStatement(sql);
			int i = 0;
			for (PmResQuantityPriceDto dto : priceList) {
				i = 1;
				stmt.setString(i++, UUUid.getUUID());
				stmt.setString(i++, resourceId);
				stmt.setString(i++, dto.getEffective_date());
				stmt.setString(i++, dto.getPrice_unit());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (Exception e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	@Override
	public boolean addOrUpdatePmResourceRolesDto(Connection conn,
			List<PmResourceRolesDto> roleList, String resourceId) {
		// Passes the same list to both steps. Entries with a null roleId are inserted and the rest
		// are updated, so each entry is handled exactly once. If the insert step fails, the update
		// is not attempted.
		if (addPmResourceRolesDto(conn, roleList, resourceId)
				&& updatePmResourceRolesDto(conn, roleList, resourceId)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean addPmResourceRolesDto(Connection conn,
			List<PmResourceRolesDto> roleList, String resourceId) {
		// Here dto.getId() is the role's id and getRoleId is the link id. A null link id marks a
		// role not yet linked to the resource.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "INSERT INTO pm_resource_ref_role(id,resource_id,role_id,skill_level) VALUES(?,?,?,?)";
		try {
			stmt = conn.prepareStatement(sql);
			int i = 0;
			for (PmResourceRolesDto dto : roleList) {
				if (dto.getRoleId() == null) {
					i = 1;
					stmt.setString(i++, UUUid.getUUID());
					stmt.setString(i++, resourceId);
					stmt.setString(i++, dto.getId());
					stmt.setString(i++, dto.getSkill_level());
					stmt.addBatch();
				}
			}
			stmt.executeBatch();
		} catch (Exception e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	public boolean updatePmResourceRolesDto(Connection conn,
			List<PmResourceRolesDto> roleList, String resourceId) {
		// Changes only skill_level, on links whose getRoleId, the link id, is non-null. Failures
		// roll back and return false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "update pm_resource_ref_role set skill_level=? where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			int i = 0;
			for (PmResourceRolesDto dto : roleList) {
				if (dto.getRoleId() != null) {
					i = 1;
					stmt.setString(i++, dto.getSkill_level());
					stmt.setString(i++, dto.getRoleId());
					stmt.addBatch();
				}
			}
			stmt.executeBatch();
		} catch (Exception e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;

	}

	@Override
	public boolean deletePmResourceCodesDto(Connection conn,
			List<PmResourceCodesDto> deleteCodeList) {
		// Deletes code links by ref_id, the link id filled in by queryAllCodeForResource; the code
		// definitions stay. A null list throws NullPointerException, which is not caught here.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "delete from pm_resource_code_ref where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			for (PmResourceCodesDto dto : deleteCodeList) {
				stmt.setString(1, dto.getRef_id());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	@Override
	public boolean deletePmResQuantityPriceDto(Connection conn,
			List<PmResQuantityPriceDto> deletePriceList) {
		// Deletes price rows by their own id. A null list throws NullPointerException out of the
		// method, as only SQLException is caught.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "delete from pm_res_quantity_price where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			for (PmResQuantityPriceDto dto : deletePriceList) {
				stmt.setString(1, dto.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	@Override
	public boolean deletePmResourceRolesDto(Connection conn,
			List<PmResourceRolesDto> deleteRoleList) {
		// Deletes role links by getRoleId, which holds the link id. A null list throws
		// NullPointerException out of the method.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "delete from pm_resource_ref_role where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			for (PmResourceRolesDto dto : deleteRoleList) {
				stmt.setString(1, dto.getRoleId());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	/**
	 * 查询所有信息
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public List<PmResourceNotesDto> queryAllPmResourceNotesDtos(String id) {
		// Loads the notes for one resource id, bound as a parameter. Returns null when there are
		// none.
		List<PmResourceNotesDto> list = null;
		PmResourceNotesDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT id,description,resourcetime,resourceId from pm_resource_notes where resourceId=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				if (list == null)
					list = new ArrayList<PmResourceNotesDto>();
				dto = new PmResourceNotesDto();
				dto.setId(rset.getString("id"));
				dto.setDescription(rset.getString("description"));
				dto.setResTime(rset.getDate("resourcetime"));
				dto.setResId(rset.getString("resourceId"));
				list.add(dto);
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
	 * 查询资源的总条数
	 * 
	 * @return
	 */
	@Override
	public int queryResourceInteger(String name) {
		// Counts tenant 1 resources, filtered by name substring when name is non-empty. For
		// example, "pump" binds "%pump%". The parameter is bound only under the same condition
		// that added the placeholder. Any % or _ inside name also act as LIKE wildcards. Returns 0
		// on error.
		int countNum = 0;
		Session session = null;
		Connection conn = null;
		String sql1 = "";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql1 = " where name like ? and tenant_id=1";
			sql.append(sql1);
			String sql3="";
			if (name == null || name.equals("")) {
				sql3 = "select count(*) from pm_resource where tenant_id=1";
			} else {
				sql3 = "select count(*) from pm_resource " + sql;
			}
			stmt = conn.prepareStatement(sql3);
			if (name != null && !name.equals("")) {
				stmt.setString(1, "%" + name + "%");
			}
			rset = stmt.executeQuery();
			// count(*) yields exactly one row, so the loop assigns once.
			while (rset.next()) {
				countNum = rset.getInt(1);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return countNum;
	}

	@Override
	public int judgePmResource(String id) {
		// Returns 0 when at least one pm_task_resources_plan row refers to the resource (num goes
		// from -1 to 0) and -1 when none does. An SQL error also yields 0, so a failure reads the
		// same as in use.
		int num = -1;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "select * from pm_task_resources_plan where resource_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			if (rset.next()) {
				num++;
			}
		} catch (SQLException e) {
			num = 0;
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return num;
	}
}
