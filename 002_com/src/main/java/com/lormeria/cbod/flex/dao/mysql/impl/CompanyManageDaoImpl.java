/*
 * Reads and writes company rows in pm_company through plain JDBC on the connection of a Hibernate
 * session. Every method opens that session with openSession and hands the result set, statement,
 * connection and session to closeSession in its finally block. Add, update and delete first run a
 * guard query, then make the change and commit. They report the outcome as a JSON object whose
 * boolean "flag" says whether it succeeded, with an "errorInfo" message when it did not. Counting
 * and listing see only tenant 1, the tenant that inserts write.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.dao.inter.CompanyManageDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class CompanyManageDaoImpl extends DbConnection implements CompanyManageDao {

  private static Log log = LogFactory.getLog(CompanyManageDaoImpl.class);

  /**
   * Maps each user id to its company by appending one " or a.user_id=?" per user after "where
   * 1=0", so an empty list matches nothing and yields an empty map. Parameters are bound in the
   * same list order. Because of the left join, a link to a missing company still gives a DTO with
   * null id and name. On a SQLException the error is logged and whatever was collected so far is
   * returned.
   */
  @Override
  public HashMap<String, PmCompanyDto> getPmUserCompany(List<SysUserDto> condition) {
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    HashMap<String, PmCompanyDto> returnMap = new HashMap<>();
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT a.user_id,a.company_id,b.`name` FROM sys_user_company a ");
    sql.append("left join pm_company b on a.company_id=b.id where 1=0 ");
    for (SysUserDto temp : condition) {
      sql.append(" or a.user_id=?");
    }
    try {
      session = openSession();
      conn = session.connection();
      ps = conn.prepareStatement(sql.toString());
      int index = 1;
      for (SysUserDto user : condition) {
        ps.setString(index++, user.getId());
      }
      rs = ps.executeQuery();
      PmCompanyDto temp = null;
      while (rs.next()) {
        temp = new PmCompanyDto();
        temp.setId(rs.getString(2));
        temp.setName(rs.getString(3));
        // Keyed by user id, so when a user has several company links the last row read replaces
        // the earlier ones.
        returnMap.put(rs.getString(1), temp);
      }

    } catch (SQLException e) {
      log.error(e.getMessage());
      e.printStackTrace();
    } finally {
      closeSession(rs, ps, conn, session);
    }

    return returnMap;

  }

  /**
   * Rejects a name that already exists in pm_company, with flag false and a duplicate-name
   * message. Otherwise it inserts the row under a fresh UUID with tenant 1 and the current time
   * from StringUtil.getNow1, then commits. Any SQLException, including one from the insert, yields
   * flag false with an add-failed message.
   */
  @Override
  public JSONObject addCompany(PmCompanyDto company) {
    JSONObject returnJson = new JSONObject();
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sql = "select id from pm_company where name=?";
    try {
      session = openSession();
      conn = session.connection();
      ps = conn.prepareStatement(sql);
      ps.setString(1, company.getName());
      rs = ps.executeQuery();
      if (rs.next()) {
        returnJson.put("flag", false);
        returnJson.put("errorInfo", "名称重复!");
      } else {
        sql =
            "insert into pm_company(id,code,name,linkman,phone,email,tenant_id,create_date)"
                + "VALUES(?,?,?,?,?,?,1,?)";
        // The select statement is closed here because ps is then reused, and the finally block
        // only closes the statement ps holds last.
        ps.close();
        ps = conn.prepareStatement(sql);
        ps.setString(1, UUUid.getUUID());
        ps.setString(2, company.getCode());
        ps.setString(3, company.getName());
        ps.setString(4, company.getLinkman());
        ps.setString(5, company.getPhone());
        ps.setString(6, company.getEmail());
        ps.setString(7, StringUtil.getNow1());
        ps.executeUpdate();
        conn.commit();
        returnJson.put("flag", true);
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      e.printStackTrace();
      returnJson.put("flag", false);
      returnJson.put("errorInfo", "添加失败!");
    } finally {
      closeSession(rs, ps, conn, session);
    }
    return returnJson;
  }


  /**
   * Refuses the delete with flag false when any sys_user_company row still links to the company.
   * The early return still runs the finally block, so the session is closed. Otherwise it deletes
   * by id and commits.
   */
  @Override
  public JSONObject deleteCompanyById(String id) {
    JSONObject returnJson = new JSONObject();
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sql = " delete from pm_company where id=?";
    String sqlSelect = "select user_id from sys_user_company where company_id = ?";
    try {
      session = openSession();
      conn = session.connection();
      ps = conn.prepareStatement(sqlSelect);
      ps.setString(1, id);
      rs = ps.executeQuery();
      if (rs.next()) {
        returnJson.put("flag", false);
        returnJson.put("errorInfo", "删除失败,该企业已经被引用!");
        return returnJson;
      }
      ps.close();
      ps = conn.prepareStatement(sql);
      ps.setString(1, id);
      ps.executeUpdate();
      conn.commit();
      returnJson.put("flag", true);
    } catch (MySQLIntegrityConstraintViolationException e) {
      log.error(e.getMessage());
      returnJson.put("flag", false);
      returnJson.put("errorInfo", "删除失败,其他地方有使用!");
      return returnJson;
    } catch (SQLException e) {
      log.error(e.getMessage());
      connRollBack(conn);
      e.printStackTrace();
      returnJson.put("flag", false);
      returnJson.put("errorInfo", "删除失败!");
      return returnJson;
    } finally {
      closeSession(rs, ps, conn, session);
    }
    return returnJson;
  }

  /**
   * Counts the tenant-1 companies. The return inside try still runs the finally block. A SQL error
   * also gives 0, so a failure reads the same as an empty table.
   */
  @Override
  public int getAllCompany() {
    PreparedStatement ps = null;
    ResultSet rs = null;
    Session session = null;
    Connection conn = null;
    String sql = "SELECT count(id) from pm_company where tenant_id=1";
    try {
      session = openSession();
      conn = session.connection();
      ps = conn.prepareStatement(sql);
      rs = ps.executeQuery();
      if (rs.next()) {
        return rs.getInt(1);
      } else {
        return 0;
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      e.printStackTrace();
    } finally {
      closeSession(rs, ps, conn, session);
    }

    return 0;
  }

  /**
   * Reads pageIndex as 1-based, so the offset is (pageIndex - 1) * pageCount. For example, page 3
   * with 10 per page binds limit 20,10 and returns rows 21 to 30 in create_date order. The list is
   * created only on the first row, so an empty page or a SQL error returns null rather than an
   * empty list.
   */
  @Override
  public List<PmCompanyDto> getCompanyListByPage(JSONObject param) {
    List<PmCompanyDto> returnList = null;
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    int pageIndex = param.getInt("pageIndex");
    int pageCount = param.getInt("pageCount");
    String sql =
        "SELECT id,code,name,linkman,phone,email,create_date from pm_company "
            + "where tenant_id=1 order by create_date ASC limit ?,?";
    try {
      session = openSession();
      conn = session.connection();
      ps = conn.prepareStatement(sql);
      ps.setInt(1, (pageIndex - 1) * pageCount);
      ps.setInt(2, pageCount);
      rs = ps.executeQuery();
      PmCompanyDto tempObj = null;
      while (rs.next()) {
        if (returnList == null) {
          returnList = new ArrayList<PmCompanyDto>();
        }
        tempObj = new PmCompanyDto();
        tempObj.setId(rs.getString(1));
        tempObj.setCode(rs.getString(2));
        tempObj.setName(rs.getString(3));
        tempObj.setLinkman(rs.getString(4));
        tempObj.setPhone(rs.getString(5));
        tempObj.setEmail(rs.getString(6));
        tempObj.setCreateDate(rs.getString(7));
        returnList.add(tempObj);
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      e.printStackTrace();
    } finally {
      closeSession(rs, ps, conn, session);
    }
    return returnList;
  }

  /**
   * Same columns and order as the paged query but with no limit. The list is created up front, so
   * no rows or a SQL error gives an empty list, not null.
   */
  @Override
  public List<PmCompanyDto> getCompanyList() {
    List<PmCompanyDto> returnList = new ArrayList<PmCompanyDto>();
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sql =
        "SELECT id,code,name,linkman,phone,email,create_date from pm_company "
            + "where tenant_id=1 order by create_date ASC";
    try {
      session = openSession();
      conn = session.connection();
      ps = conn.prepareStatement(sql);
      rs = ps.executeQuery();
      PmCompanyDto tempObj = null;
      while (rs.next()) {
        tempObj = new PmCompanyDto();
        tempObj.setId(rs.getString(1));
        tempObj.setCode(rs.getString(2));
        tempObj.setName(rs.getString(3));
        tempObj.setLinkman(rs.getString(4));
        tempObj.setPhone(rs.getString(5));
        tempObj.setEmail(rs.getString(6));
        tempObj.setCreateDate(rs.getString(7));
        returnList.add(tempObj);
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      e.printStackTrace();
    } finally {
      closeSession(rs, ps, conn, session);
    }
    return returnList;
  }

  /**
   * The duplicate check excludes the company's own id, so saving a company under its current name
   * passes. Only name, linkman, phone and email are written, and code is left unchanged. An id
   * that matches no row updates nothing and still reports flag true.
   */
  @Override
  public JSONObject updateCompany(PmCompanyDto company) {
    JSONObject returnJson = new JSONObject();
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sql = "select id from pm_company where name = ? and id !=?";
    try {
      session = openSession();
      conn = session.connection();
      ps = conn.prepareStatement(sql);
      ps.setString(1, company.getName());
      ps.setString(2, company.getId());
      rs = ps.executeQuery();
      if (rs.next()) {
        returnJson.put("flag", false);
        returnJson.put("errorInfo", "名称重复!");
      } else {
        sql = "update pm_company set name=?,linkman=?,phone=?,email=? where id=?";
        // Closed before ps is reassigned, because the finally block only closes the last statement
        // held in ps.
        ps.close();
        ps = conn.prepareStatement(sql);
        ps.setString(1, company.getName());
        ps.setString(2, company.getLinkman());
        ps.setString(3, company.getPhone());
        ps.setString(4, company.getEmail());
        ps.setString(5, company.getId());
        ps.executeUpdate();
        conn.commit();
        returnJson.put("flag", true);
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      e.printStackTrace();
      returnJson.put("flag", false);
      returnJson.put("errorInfo", "修改失败!");
    } finally {
      closeSession(rs, ps, conn, session);
    }
    return returnJson;
  }

}
