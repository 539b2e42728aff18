/*
 * Gathers workload figures for departments and companies: approved hours from project_task_report
 * rows with status 2, planned task dates, project links and head counts, keyed by report date,
 * department id or company id. getAllDepartment, getCompanyRes and getCompanyResList open and
 * close their own Hibernate session. The methods that take a Connection use the caller's
 * connection and hand only their statement and result set to closeSession, so the caller opens and
 * closes that connection. Id filters are written as "1=0" followed by one "or id=?" per id, so an
 * empty id list selects nothing. Queries group by user and day, and hours are then summed per date
 * and per department or company in Java.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.CompanyResDto;
import com.lormeria.cbod.bean.DepartmentInfoDto;
import com.lormeria.cbod.bean.EpsDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.ResourceDateDto;
import com.lormeria.cbod.flex.dao.inter.CompanyResourceDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class CompanyResourceDaoImpl extends DbConnection implements CompanyResourceDao {
  private static Log log = LogFactory.getLog(CompanyResourceDaoImpl.class);

  /**
   * isRoot true selects top-level departments (parentId null), and false selects only child
   * departments. Both are limited to tenant "1". A null isRoot throws NullPointerException when it
   * is unboxed in the if. A SQL error is logged, and the rows read so far are returned.
   */
  @Override
  public List<PmDepartmentDto> getAllDepartment(Boolean isRoot) {
    PreparedStatement ps = null;
    String sql = null;
    if (isRoot) {
      sql = "SELECT id,departName,parentId FROM pm_resource_department WHERE parentId is null and tenant_id=?";
    } else {
      sql = "SELECT id,departName,parentId FROM pm_resource_department WHERE parentId is not null and tenant_id=?";
    }
    ResultSet rs = null;
    Session session = this.openSession();
    Connection conn = session.connection();
    List<PmDepartmentDto> returnList = new ArrayList<PmDepartmentDto>();
    PmDepartmentDto temp = null;
    try {
      ps = conn.prepareStatement(sql);
      ps.setString(1, "1");
      rs = ps.executeQuery();
      while (rs.next()) {
        temp = new PmDepartmentDto();
        temp.setId(rs.getString(1));
        temp.setDepartName(rs.getString(2));
        temp.setParentId(rs.getString(3));
        returnList.add(temp);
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
   * Joins each department to its linked resources and their status-2 task reports with reportDay
   * from dates to datee, both inclusive. It returns a map from report day to one DepartmentInfoDto
   * per department with the hours summed. For example, rows (D1, day X, 3), (D1, day X, 5) and
   * (D2, day X, 2) give X mapped to [D1 with 8, D2 with 2].
   */
  @Override
  public Map<Date, List<DepartmentInfoDto>> getDepartResList(List<String> departIdList,
      Connection conn, String dates, String datee) {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT d.id,p.user_id,p.reportDay,p.totalHours ").append(
        "FROM pm_resource_department d ");
    sql.append("LEFT JOIN pm_depart_ref_resouce c ON c.depart_id = d.id ").append(
        "LEFT JOIN pm_resource b ON b.id = c.resource_id ").append(
        "LEFT JOIN project_task_report p ON b.user_id = p.user_id ");
    sql.append("WHERE p.`status`=2 AND (1=0 ");
    for (String id : departIdList) {
      sql.append(" or d.id=? ");
    }
    // The ")" closes the "(1=0" id group, so the two date parameters come after all department
    // ids, and they are bound in that order below.
    sql.append(new StringBuilder(")").append("AND reportDay>=?")
        .append(" AND reportDay<=?")
        .append(" GROUP BY p.user_id,p.reportDay ORDER BY p.reportDay").toString());

    ResultSet rs = null;
    Map<Date, List<DepartmentInfoDto>> returnMap = new HashMap<Date, List<DepartmentInfoDto>>();
    DepartmentInfoDto temp = null;
    PreparedStatement ps = null;
    List<DepartmentInfoDto> list = null;
    try {
      ps = conn.prepareStatement(sql.toString());
      int index = 1;
      for (String id : departIdList) {
        ps.setString(index++, id);
      }
      ps.setString(index++, dates);
      ps.setString(index, datee);
      rs = ps.executeQuery();
      while (rs.next()) {
        // Fetches or creates the per-day list, so each report day found in the results gets
        // exactly one list.
        if (returnMap.containsKey(rs.getDate(3))) {
          list = returnMap.get(rs.getDate(3));
        } else {
          list = new ArrayList<DepartmentInfoDto>();
          returnMap.put(rs.getDate(3), list);
        }
        // A linear scan of that day's list merges a row into an existing department entry by
        // adding its BigDecimal hours. Only a department not yet seen for the day gets a new
        // entry.
        boolean exist = false;
        for (DepartmentInfoDto departmentInfoDto : list) {
          if (departmentInfoDto.getId().equals(rs.getString(1))) {
            departmentInfoDto.setDuration(departmentInfoDto.getDuration().add(rs.getBigDecimal(4)));
            exist = true;
            break;
          }
        }
        if (!exist) {
          temp = new DepartmentInfoDto();
          temp.setDuration(rs.getBigDecimal(4));
          temp.setId(rs.getString(1));
          list.add(temp);
        }
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      // Rethrown unchecked so the caller, which owns the connection, learns of the failure instead
      // of getting a partial map.
      throw new RuntimeException(e);
    } finally {
      closeSession(rs, ps, null, null);
    }
    return returnMap;
  }

  /**
   * Maps each department id to the projects (pm_eps rows) reached through its resources' tasks,
   * with expected start and end dates and the resource id. The inner join on pm_eps drops tasks
   * with no matching project. Grouping by project and resource gives one entry per
   * project-resource pair. A SQL error is logged, and the partial map is returned.
   */
  @Override
  public Map<String, List<EpsDto>> getEpsDtoByDepartIdList(List<String> departIdList, Connection conn) {
    StringBuilder sql = new StringBuilder();
    sql.append("select e.id,e.expected_start_date,e.expected_complete_date,b.id,a.depart_id ")
        .append(
            "from  pm_depart_ref_resouce a left join pm_resource b on a.resource_id = b.id ")
        .append(
            "left join pm_task_resources c on b.id=c.resource_id left join pm_task d ")
        .append("on c.task_id=d.id ").append("inner join pm_eps e on d.project_id = e.id ")
        .append("where 1=0 ");
    for (String id : departIdList) {
      sql.append(" or a.depart_id=? ");
    }
    sql.append(" group by e.id,b.id ");
    ResultSet rs = null;
    PreparedStatement ps = null;
    Map<String, List<EpsDto>> returnMap = new HashMap<String, List<EpsDto>>();
    List<EpsDto> returnList = null;
    EpsDto temp = null;
    try {
      ps = conn.prepareStatement(sql.toString());
      int index = 1;
      for (String id : departIdList) {
        ps.setString(index++, id);
      }
      rs = ps.executeQuery();
      while (rs.next()) {
        if (returnMap.containsKey(rs.getString(5))) {
          returnList = returnMap.get(rs.getString(5));
        } else {
          returnList = new ArrayList<EpsDto>();
          returnMap.put(rs.getString(5), returnList);
        }
        temp = new EpsDto();
        temp.setId(rs.getString(1));
        temp.setExpectStart(rs.getDate(2));
        temp.setExpectEnd(rs.getDate(3));
        temp.setResourceId(rs.getString(4));
        returnList.add(temp);
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      e.printStackTrace();
    } finally {
      closeSession(rs, ps, null, null);
    }

    return returnMap;
  }

  /**
   * Sums status-2 reported hours between startDate and endDate, formatted by
   * StringUtil.getFormatDate, for the given companies. It returns a map from report day to one
   * CompanyResDto per company, merged the same way as getDepartResList. A SQL error is rethrown as
   * RuntimeException.
   */
  @Override
  public Map<Date, List<CompanyResDto>> getCompanyRes(Date startDate, Date endDate,
      List<String> companyIdList) {
    StringBuilder sql = new StringBuilder();
    sql.append(
        "SELECT a.totalHours,a.reportDay,d.id,a.user_id FROM project_task_report a LEFT JOIN pm_resource b ON a.user_id = b.user_id ")
        .append("LEFT JOIN sys_user_company c ON b.user_id = c.user_id ")
        .append("LEFT JOIN pm_company d ON d.id = c.company_id ")
        .append("WHERE a.reportDay >=? AND a.reportDay <= ? ")
        .append("AND a.`status` = 2 AND (1 = 0");
    for (String id : companyIdList) {
      sql.append(" or d.id=? ");
    }
    sql.append(" ) group by a.user_id,a.reportDay ");
    ResultSet rs = null;
    Session session = this.openSession();
    Connection conn = session.connection();
    PreparedStatement ps = null;
    Map<Date, List<CompanyResDto>> returnMap = new HashMap<Date, List<CompanyResDto>>();
    List<CompanyResDto> returnList = null;
    CompanyResDto temp = null;
    try {
      ps = conn.prepareStatement(sql.toString());
      // The dates are bound first, at indices 1 and 2, because the SQL puts the date bounds before
      // the company id group. Company ids then start at index 3.
      ps.setString(1, StringUtil.getFormatDate(startDate));
      ps.setString(2, StringUtil.getFormatDate(endDate));
      int index = 3;
      for (String id : companyIdList) {
        ps.setString(index++, id);
      }
      rs = ps.executeQuery();
      while (rs.next()) {
        if (returnMap.containsKey(rs.getDate(2))) {
          returnList = returnMap.get(rs.getDate(2));
        } else {
          returnList = new ArrayList<CompanyResDto>();
          returnMap.put(rs.getDate(2), returnList);
        }
        boolean exist = false;
        for (CompanyResDto companyResDto : returnList) {
          if (companyResDto.getCompanyId().equals(rs.getString(3))) {
            companyResDto.setDurationSum(companyResDto.getDurationSum().add(rs.getBigDecimal(1)));
            exist = true;
            break;
          }
        }
        if (!exist) {
          temp = new CompanyResDto();
          temp.setDurationSum(rs.getBigDecimal(1));
          temp.setCompanyId(rs.getString(3));
          returnList.add(temp);
        }
      }
    } catch (SQLException e) {
      log.error(e.getMessage());
      throw new RuntimeException(e);
    } finally {
      closeSession(rs, ps, conn, session);
    }
    return returnMap;
  }

  /**
   * Returns one unsummed CompanyResDto per user and report day, with hours, date, company id and
   * name, the resource name as companyOrResName and the resource id. Unlike getCompanyRes, it has
   * no status filter, so reports of every status are included. A SQL error is logged, and the rows
   * read so far are returned.
   */
  @Override
  public List<CompanyResDto> getCompanyResList(Date startDate, Date endDate,
      List<String> companyIdList) {
    StringBuilder sql = new StringBuilder();
    sql.append(
        "SELECT a.totalHours,a.reportDay,d.id comid,d. NAME comname,b. NAME username,b.id depid,a.user_id ")
        .append(
            "FROM project_task_report a LEFT JOIN pm_resource b ON a.user_id = b.user_id LEFT JOIN sys_user_company c ON b.user_id = c.user_id ")
        .append("LEFT JOIN pm_company d ON d.id = c.company_id ")
        .append("WHERE a.reportDay >= ? AND a.reportDay <= ? AND (1 = 0");
    for (String id : companyIdList) {
      sql.append(" or d.id=? ");
    }
    sql.append(" ) group by a.user_id,a.reportDay ");
    ResultSet rs = null;
    Session session = this.openSession();
    Connection conn = session.connection();
    PreparedStatement ps = null;
    List<CompanyResDto> returnList = new ArrayList<CompanyResDto>();
    CompanyResDto temp = null;
    try {
      ps = conn.prepareStatement(sql.toString());
      ps.setString(1, StringUtil.getFormatDate(startDate));
      ps.setString(2, StringUtil.getFormatDate(endDate));
      int index = 3;
      for (String id : companyIdList) {
        ps.setString(index++, id);
      }
      rs = ps.executeQuery();
      while (rs.next()) {
        temp = new CompanyResDto();
        temp.setDurationSum(rs.getBigDecimal(1));
        temp.setDate(rs.getDate(2));
        temp.setCompanyId(rs.getString(3));
        temp.setCompanyName(rs.getString(4));
        // Column 5 is b.NAME, the resource name, and column 6 (alias depid) is b.id, the resource
        // id, which is stored as resId.
        temp.setCompanyOrResName(rs.getString(5));
        temp.setResId(rs.getString(6));
        returnList.add(temp);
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
   * For the departments' resources, collects tasks whose expected start is on or after dates and
   * whose expected completion is on or before datee, so only tasks lying wholly inside the window
   * count. They are grouped into lists by department id. A null or empty id list skips the query
   * and returns an empty map, and a failure is rethrown unchecked.
   */
  @Override
  public Map<String, List<ResourceDateDto>> getDepartmentPlanDuration(List<String> departIdList,
      Connection conn, String dates, String datee) {
    Map<String, List<ResourceDateDto>> map = new HashMap<String, List<ResourceDateDto>>();
    PreparedStatement ps = null;
    StringBuilder sql = new StringBuilder();
    sql.append("select d.expect_start_date,d.expect_complete_date,a.depart_id,d.project_id ");
    sql.append("from pm_depart_ref_resouce a ");
    sql.append(" left join pm_resource b on a.resource_id = b.id ");
    sql.append(" left join pm_task_resources c on b.id=c.resource_id ");
    sql.append(" left join pm_task d on c.task_id=d.id ");
    sql.append("where (1=0 ");
    if (departIdList != null && departIdList.size() > 0) {
      for (String id : departIdList) {
        sql.append(" or a.depart_id=?");
      }
      ResultSet rs = null;
      sql.append(")AND d.expect_start_date>=? AND d.expect_complete_date<=?");
      List<ResourceDateDto> returnList = new ArrayList<ResourceDateDto>();
      ResourceDateDto temp = null;
      try {
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        for (String id : departIdList) {
          ps.setString(index++, id);
        }
        ps.setString(index++, dates);
        ps.setString(index, datee);
        rs = ps.executeQuery();
        while (rs.next()) {
          if (map.containsKey(rs.getString(3))) {
            returnList = map.get(rs.getString(3));
          } else {
            returnList = new ArrayList<ResourceDateDto>();
            map.put(rs.getString(3), returnList);
          }
          temp = new ResourceDateDto();
          temp.setExpectStart(rs.getDate(1));
          temp.setExpectEnd(rs.getDate(2));
          temp.setDepartmentId(rs.getString(3));
          temp.setProjectId(rs.getString(4));
          returnList.add(temp);
        }
      } catch (Exception e) {
        log.error(e.getMessage());
        throw new RuntimeException(e);
      } finally {
        closeSession(rs, ps, null, null);
      }
    }
    return map;
  }

  /**
   * Counts the linked resources of each department. count(b.id) skips links whose resource row is
   * missing. A department with no links in pm_depart_ref_resouce is absent from the map rather
   * than mapped to 0. A null or empty list gives an empty map, and a failure is logged, with the
   * partial map returned.
   */
  @Override
  public Map<String, Integer> getDepartPersonCount(List<String> departIdList, Connection conn) {
    Map<String, Integer> map = new HashMap<String, Integer>();
    PreparedStatement ps = null;
    StringBuilder sql = new StringBuilder();
    sql.append("select count(b.id),a.depart_id ");
    sql.append("from pm_depart_ref_resouce a ");
    sql.append(" left join pm_resource b on a.resource_id = b.id ");
    sql.append("   where 1=0 ");
    if (departIdList != null && departIdList.size() > 0) {
      for (String id : departIdList) {
        sql.append(" or a.depart_id=?");
      }
      sql.append(" group by a.depart_id");
      ResultSet rs = null;

      ResourceDateDto temp = null;
      try {
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        for (String id : departIdList) {
          ps.setString(index++, id);
        }
        rs = ps.executeQuery();
        while (rs.next()) {
          map.put(rs.getString(2), rs.getInt(1));
        }
      } catch (Exception e) {
        log.error(e.getMessage());
        e.printStackTrace();
      } finally {
        closeSession(rs, ps, null, null);
      }
    }
    return map;
  }

}
