/*
 * Supplies the data for a project resource curve: EPS tree nodes, the dates of tasks that have
 * person resources, each project's weekly calendar hours, and timesheet hours with status 2 summed
 * by day. getAllEpsDto opens and closes its own Hibernate session. The three project-list methods
 * run on a connection supplied by the caller and close only their statements and result sets, so
 * the caller owns that connection and must close it. The list-driven queries build one project_id
 * placeholder per id, joined with "or", and bind the ids in list order.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.EpsDto;
import com.lormeria.cbod.bean.ResourceDateDto;
import com.lormeria.cbod.flex.dao.inter.ProjectRescourceCurveDao;

import java.math.BigDecimal;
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

public class ProjectRescourceCurveDaoImpl extends DbConnection implements ProjectRescourceCurveDao{
    private static Log log = LogFactory.getLog(ProjectRescourceCurveDaoImpl.class);

    public ProjectRescourceCurveDaoImpl(){

    }

    @Override
    public List<EpsDto> getAllEpsDto(Boolean isRoot) {
        PreparedStatement ps = null;
        String sql = null;
        // A null isRoot throws NullPointerException when unboxed, before any session is opened.
        // true selects nodes with no parent and false every other node; both keep only rows whose
        // isDelete is 0 and whose tenant_id equals the bound string "1".
        if(isRoot){
            sql = "select id,name,eps_type,parent_id from pm_eps where parent_id is null and isDelete=0 and tenant_id=?";
        }else{
            sql = "select id,name,eps_type,parent_id from pm_eps where parent_id is not null and isDelete=0 and tenant_id=?";
        }
        List<EpsDto> returnList = new ArrayList<EpsDto>();
        ResultSet rs = null;
        // The session is opened outside the try, so a failure here propagates unlogged; a
        // SQLException during the query is only logged, and the rows read so far are returned.
        Session session = openSession() ;
        Connection conn = session.connection();
        EpsDto temp = null;
        try{
            ps = conn.prepareStatement(sql);
            ps.setString(1, "1");
            rs = ps.executeQuery();
            while(rs.next()){
                temp = new EpsDto();
                temp.setId(rs.getString(1));
                temp.setName(rs.getString(2));
                temp.setType(rs.getString(3));
                temp.setParentId(rs.getString(4));
                returnList.add(temp);
            }
        }catch(SQLException e){
            log.error(e.getMessage());
            e.printStackTrace();
        }finally {
            closeSession(rs, ps, conn, session);
        }
        return returnList;
    }

    @Override
    public List<ResourceDateDto> getResourceDateDtoListByProjectIdList(
            List<String> projectIdList,Connection conn) {
        PreparedStatement ps = null;
        StringBuilder sql = new StringBuilder();
        // Tasks are kept only when joined to a resource whose resource_type is PERSON; the where
        // filter on c makes the left join require a matching resource row.
        sql.append("select a.expect_start_date,a.expect_complete_date,a.actual_start_date,")
                .append("a.actual_complete_date,a.project_id from pm_task a inner join pm_task_resources b")
                .append(" on b.task_id=a.id left join pm_resource c on c.id = b.resource_id where c.resource_type='PERSON'");
        // A null or empty projectIdList skips the query and returns null rather than an empty
        // list.
        if(projectIdList!=null && projectIdList.size()>0){
            sql.append(" and (");
            for(String id:projectIdList){
                sql.append(" a.project_id=? or ");
            }
            // drop the trailing " or " and close the bracket
            sql=new StringBuilder(sql.substring(0,sql.length()-4)).append(")");
            ResultSet rs = null;
            List<ResourceDateDto> returnList = new ArrayList<ResourceDateDto>();
            ResourceDateDto temp = null;
            try {
                ps = conn.prepareStatement(sql.toString());
                for(int i=0;i<projectIdList.size();i++){
                    ps.setString(i+1, projectIdList.get(i));
                }
                rs = ps.executeQuery();
                while(rs.next()){
                    temp = new ResourceDateDto();
                    temp.setExpectStart(rs.getDate(1));
                    temp.setExpectEnd(rs.getDate(2));
                    temp.setActualStart(rs.getDate(3));
                    temp.setActualEnd(rs.getDate(4));
                    temp.setProjectId(rs.getString(5));
                    returnList.add(temp);
                }
            }catch (Exception e){
                log.error(e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }finally {
                // Passing null for the connection and session leaves the caller's connection open
                // for its next query.
                closeSession(rs, ps, null, null);
            }
            // Reached only when the query completed.
            return returnList;
        }else {
            return null;
        }
    }

    @Override
    public Map<String, Map<Integer, Double>> getCalendarByProjectIdList(
            List<String> projectIdList,Connection conn) {
        PreparedStatement ps = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT a.project_id,c.week_day,d.hours FROM pm_project_info a")
                .append(" left join pm_calendar b on a.calendar_id = b.id")
                .append(" left join pm_calendar_week c on b.id=c.calendar_id")
                .append(" left join pm_calendar_day d on c.id=d.week_id where a.calendar_id is not null");
        if(projectIdList!=null && projectIdList.size()>0){
            sql.append(" and (");
            for(String id:projectIdList){
                sql.append(" a.project_id=? or ");
            }
            // drop the trailing " or " and close the bracket
            sql=new StringBuilder(sql.substring(0,sql.length()-4)).append(")");
            ResultSet rs = null;
            Map<String,Map<Integer,Double>> returnMap = new HashMap<String,Map<Integer,Double>>();
            Map<Integer,Double> dayWeekMap = null;
            try{
                ps = conn.prepareStatement(sql.toString());
                for(int i=0;i<projectIdList.size();i++){
                    ps.setString(i+1, projectIdList.get(i));
                }
                rs = ps.executeQuery();
                while(rs.next()){
                    // Builds project id to (week_day to hours). Because of the left joins, a
                    // calendar with no week or day rows yields NULLs, which getInt and getDouble
                    // turn into 0 and 0.0, so such a project maps to {0=0.0}.
                    if(returnMap.containsKey(rs.getString(1))){
                        dayWeekMap = returnMap.get(rs.getString(1));
                    }else{
                        dayWeekMap = new HashMap<Integer,Double>();
                        returnMap.put(rs.getString(1), dayWeekMap);
                    }
                    // A later row for the same project and week_day overwrites the earlier hours.
                    // Hours are read as double.
                    dayWeekMap.put(rs.getInt(2), rs.getDouble(3));
                }
            }catch (Exception e){
                // Unlike the task-date query, an error here is only logged, and the method returns
                // the map as filled up to the failure.
                log.error(e.getMessage());
                e.printStackTrace();
            }finally {
                closeSession(rs, ps, null, null);
            }
            return returnMap;
        }else {
            return null;
        }
    }

    @Override
    public Map<Date, BigDecimal> getTimeSheetsByProjectIdList(List<String> projectIdList, Connection conn,
                                                              String dateYearS, String dateYearE) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String projectIds = "";
        // For two ids this builds " project_id = ? or  project_id = ?"; the separator is added
        // before every clause except the first.
        for (String string : projectIdList) {
            if (projectIds.length() > 0) {
                projectIds += " or ";
            }
            projectIds += " project_id = ?";
        }
        String newsql = "SELECT project_id,user_id,reportDay,totalHours FROM project_task_report WHERE ("
                + projectIds + ") and `status`=2 and reportDay>=? and reportDay<=?"
                + " GROUP BY project_id,user_id,reportDay";
        Map<Date, BigDecimal> sheetsDateMap = new HashMap<Date, BigDecimal>();
        try {
            ps = conn.prepareStatement(newsql);
            int index = 1;
            for (String string : projectIdList) {
                ps.setString(index++, string);
            }
            // The date bounds follow the project ids, so with two ids they are parameters 3 and 4.
            // They are bound as strings and compared inclusively on reportDay.
            ps.setString(index++, dateYearS);
            ps.setString(index, dateYearE);
            rs = ps.executeQuery();
            // Hours are summed per reportDay across every project and user returned. For example,
            // two rows on the same day with 3 and 5 hours give that day 8.
            while (rs.next()) {
                if (sheetsDateMap.containsKey(rs.getDate(3))) {
                    BigDecimal oldhour = sheetsDateMap.get(rs.getDate(3));
                    sheetsDateMap.put(rs.getDate(3), oldhour.add(rs.getBigDecimal(4)));
                } else {
                    sheetsDateMap.put(rs.getDate(3), rs.getBigDecimal(4));
                }
            }
        }catch (Exception e){
            // Failures are logged, and the sums gathered so far are returned.
            log.error(e.getMessage());
            e.printStackTrace();
        }finally {
            closeSession(rs, ps, null, null);
        }
        return sheetsDateMap;
    }


}
