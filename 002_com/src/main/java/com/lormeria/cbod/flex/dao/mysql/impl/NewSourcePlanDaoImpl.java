/*
 * Reads project-resource planning data from MySQL through plain JDBC and shapes it into DTO lists
 * for per-day and per-resource views of a project or a user. Each public method opens a Hibernate
 * session through the inherited openSession, borrows its JDBC connection, and runs one or more
 * prepared statements. Everything is released in a finally block with closeSession, and errors are
 * logged; the method then returns whatever it had built, usually an empty or partial list.
 * Plan-side methods read pm_task_plan and pm_task_resources_plan, while the "Progress" variants
 * read pm_task, pm_task_resources and approved (status 2) rows of project_task_report.
 * Working-hour calendars come from pm_calendar_week and pm_calendar_day plus MainDAO's exception
 * map, which getProjectDayWorkHourInner merges into a per-date hours map for sourceplanList on the
 * caller's open connection.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.FloatJsonValueProcessor;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.MonthReportDateUtil;
import com.lormeria.cbod.bean.NewSourcePlanDto;
import com.lormeria.cbod.bean.PmPlanResourceDto;
import com.lormeria.cbod.bean.ResourceUseDto;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.NewSourcePlanDao;
import com.lormeria.cbod.temp.bean.TaskDurationByCodeDto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * openSession and closeSession come from DbConnection; closeSession takes a result set, statement,
 * connection and session, and callers pass null for the parts they do not own or have not opened.
 */
public class NewSourcePlanDaoImpl extends DbConnection implements NewSourcePlanDao {
	private static Log log = LogFactory.getLog(NewSourcePlanDaoImpl.class);

	/**
	 * Shared helper used by projectResourceView and showProjectActualDuration for the weekday
	 * list, exception-day hours and process task durations; the other methods that need MainDAO
	 * build their own MainDAOImpl.
	 */
	private MainDAO mainDao = new MainDAOImpl();

	/**
	 * Maps each date from monthFirstDay to monthLastDay, both inclusive, to that date's working
	 * hours under the project's calendar. It runs on the caller's connection and closes only its
	 * own statement and result set, so the caller must keep the connection open and close it
	 * later. Hours come from the weekly pattern keyed by week_day, and an exception entry for the
	 * same Date replaces them. On SQLException the map holds only the days filled before the
	 * failure.
	 */
	public Map<Date,Float> getProjectDayWorkHourInner(Connection conn,Date monthFirstDay,Date monthLastDay,String projectId){
		PreparedStatement pre=null;
		ResultSet rs=null;
		String sql="select pcw.week_day,pcd.hours from pm_calendar_week pcw left join pm_calendar_day pcd on pcw.id =pcd.week_id  where calendar_id =(select calendar_id from pm_project_info where project_id=? )";        
		Map<Date,Float> monthDayhoursMap=new HashMap<Date,Float>();
		Map<Integer,Float> basicWeekDayHour=new HashMap<Integer,Float>();
		// The exception map is looked up with Date keys, so its keys must be the very instants the
		// calendar below produces, which are midnight values stepped from monthFirstDay.
		Map<Date,Float> exDayHourMap=new MainDAOImpl().getExceptMap(projectId, conn);
		try {
			pre=conn.prepareStatement(sql);
			pre.setString(1, projectId);
			rs=pre.executeQuery();
			while(rs.next()){
				// week_day is read as 0 for Sunday through 6 for Saturday, matching DAY_OF_WEEK
				// minus one below; a duplicate week_day keeps the last row's hours, and a NULL
				// hours column reads as 0.
				basicWeekDayHour.put(rs.getInt(1), rs.getFloat(2));
			}
			Calendar calendar=Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.setTime(monthFirstDay);
			Float dayhour;
			while(calendar.getTime().compareTo(monthLastDay)<=0){
				// Calendar.DAY_OF_WEEK is 1 for Sunday whatever the first day of week is, so a
				// Monday gives 2 and looks up key 1; a weekday with no row in the pattern gets 0
				// hours.
				if(basicWeekDayHour.containsKey(calendar.get(Calendar.DAY_OF_WEEK)-1)){
					dayhour=basicWeekDayHour.get(calendar.get(Calendar.DAY_OF_WEEK)-1);
				}else{
					dayhour=0f;
				}
				monthDayhoursMap.put(calendar.getTime(), dayhour);
				// The exception value wins even when it is 0, so an exception with 0 hours turns a
				// normal working weekday into a 0-hour day, and one with hours turns a rest day
				// into a working day.
				if(exDayHourMap.containsKey(calendar.getTime())){
					monthDayhoursMap.put(calendar.getTime(),exDayHourMap.get(calendar.getTime()));
				}
				// Stepping one day at a time keeps every key at the same wall-clock time as
				// monthFirstDay, which is what lookups with dates built the same way in the
				// callers rely on.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			} 
			return monthDayhoursMap;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, null, null);
		}
		return monthDayhoursMap;
	}

	/**
	 * Returns one entry per day of the month containing date, holding the user's planned hours and
	 * the normal working hours for that day. It first finds every project where the user, as
	 * resource_id, holds a type '4' planned task overlapping the month, and builds a day-hours map
	 * per project. Then for each day it sums project hours times percent_load over the user's
	 * tasks active that day. dayHours comes from the calendar of the projectId argument, not from
	 * the user's projects.
	 */
	public List<NewSourcePlanDto> sourceplanList(String date, String userId, String projectId) {
		Session session = null;
		Connection conn = null;
		String sql = " select project_id,task_id,percent_load from  pm_task_resources_plan  where task_id in("
			+ "select ptp.id from pm_task_plan ptp inner join pm_eps pe on ptp.project_id=pe.id  where ptp.tenant_id=? and pe.isDelete=0 and  ptp.expect_start_date<=? and ?<=ptp.expect_complete_date "
			+ "and ptp.task_type='4' ) and resource_id=? ";
		PreparedStatement prep = null;
		ResultSet rse = null;
		List<NewSourcePlanDto> list = new ArrayList<NewSourcePlanDto>();
		NewSourcePlanDto newSourcePlanDto = null;
		MonthReportDateUtil util = new MonthReportDateUtil();
		String lastDay = "";
		String firstDay = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The tenant filter is fixed to "1" for both queries.
		String tenantId = "1";
		try {
			session = openSession();
			conn = session.connection();
			// MonthReportDateUtil supplies yyyy-MM-dd strings for the first and last days of
			// date's month; parsing them gives the midnight Dates used as map keys throughout.
			lastDay = util.getLastDay(date);
			firstDay = util.getFirstDay(date);
			Date dateOne = dateFormat.parse(firstDay);
			Date dateTwo = dateFormat.parse(lastDay);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateOne);
			String sqlPro = " select distinct project_id from  pm_task_resources_plan  where task_id in("
				+ "select ptp.id from pm_task_plan ptp inner join pm_eps pe on ptp.project_id=pe.id  where ptp.tenant_id=? and pe.isDelete=0 and  ptp.expect_start_date<=? and ?<=ptp.expect_complete_date "
				+ "and ptp.task_type='4' ) and resource_id=? ";
			prep = conn.prepareStatement(sqlPro);
			prep.setString(1, tenantId);
			// A task overlaps the period when it starts on or before the end of the last day and
			// completes on or after the start of the first day; the per-day query below reuses
			// this pattern with a single day as both bounds.
			prep.setString(2, lastDay + " 23:59:59");
			prep.setString(3, firstDay + " 00:00:00");
			prep.setString(4, userId);
			rse = prep.executeQuery();
			Map<String,Map<Date,Float>> monthDayMaps =new HashMap<String,Map<Date,Float>>();
			Map<Date,Float> normalMonthMap=getProjectDayWorkHourInner(conn,dateOne,dateTwo,projectId);
			while(rse.next()){
				String proId=rse.getString(1);
				// The projects result set stays open while getProjectDayWorkHourInner runs its own
				// statements on the same connection.
				Map<Date,Float> monthDayhoursMap=getProjectDayWorkHourInner(conn,dateOne,dateTwo,proId);
				monthDayMaps.put(proId, monthDayhoursMap);
			}
			// The projects result set and statement are closed before prep is reassigned to the
			// per-day statement, since the variable now holds a new one.
			closeSession(rse, prep, null, null);
			prep = conn.prepareStatement(sql);
			float dayHour = 0;
			float normalHour = 0;
			while (calendar.getTime().compareTo(dateTwo) <= 0) {
				prep.setString(1, tenantId);
				prep.setString(2, dateFormat.format(calendar.getTime()) + " 23:59:59");
				prep.setString(3, dateFormat.format(calendar.getTime()) + " 00:00:00");
				prep.setString(4, userId);
				// Closes the previous day's result set before the same statement is executed
				// again.
				closeSession(rse, null, null, null);
				rse = prep.executeQuery();
				newSourcePlanDto = new NewSourcePlanDto();
				// dayHour starts at 0 each day; a task whose project is missing from monthDayMaps,
				// or whose map has no entry for the day, adds nothing.
				dayHour=0;
				while (rse.next()) {
					String taskProjectId=rse.getString("project_id");
					int percentLoad=rse.getInt("percent_load");
					if(monthDayMaps.containsKey(taskProjectId)){
						Map<Date,Float> currentMonthmap =monthDayMaps.get(taskProjectId);
						if(currentMonthmap.get(calendar.getTime())!=null){
							// percent_load is a whole percent and the arithmetic stays in float,
							// so an 8-hour project day at 50 percent adds 8*50/100 = 4.0, and two
							// such tasks on the same day give 8.0.
							dayHour=dayHour+currentMonthmap.get(calendar.getTime())*percentLoad/100;
						}else{
							dayHour+=0;
						}

					}
				}
				// Converting through the float's string form gives the double the float's shortest
				// decimal text, so 0.1f becomes 0.1 rather than 0.10000000149011612.
				newSourcePlanDto.setOriginalDuration(Double.parseDouble(dayHour + ""));
				// Characters 8 and 9 of yyyy-MM-dd are the two-digit day of month, so entries are
				// labelled "01", "02" and so on; the other day-based methods label their entries
				// the same way.
				newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
				if(normalMonthMap.get(calendar.getTime())!=null){
					normalHour = normalMonthMap.get(calendar.getTime());
				}else{
					normalHour = 0;
				}
				newSourcePlanDto.setDayHours(normalHour);
				list.add(newSourcePlanDto);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rse, prep, conn, session);
		}
		return list;
	}

	/**
	 * Returns the user's approved reported hours on projectId for each day of the month of date,
	 * summing reportHours of status 2 rows per day. SUM without GROUP BY returns one row per
	 * query, so each day contributes exactly one entry, and a day without reports gets 0 because
	 * getDouble reads the NULL sum as 0.
	 */
	public List<NewSourcePlanDto> sourceplanListOfProcess(String date,String userId, String projectId) {
		Session session = null;
		Connection conn = null;
		String sql = "SELECT sum(reportHours) allDura FROM project_task_report WHERE user_id = ? AND reportDay = ? AND project_id = ? AND `status`=2";
		PreparedStatement prep = null;
		ResultSet rse = null;

		PreparedStatement pre1 = null;
		ResultSet rs1 = null;

		List<NewSourcePlanDto> list = new ArrayList<NewSourcePlanDto>();
		NewSourcePlanDto newSourcePlanDto = null;
		MonthReportDateUtil util = new MonthReportDateUtil();
		String lastDay = "";
		String firstDay = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			session = openSession();
			conn = session.connection();
			prep = conn.prepareStatement(sql);
			lastDay = util.getLastDay(date);
			firstDay = util.getFirstDay(date);

			Date dateOne = dateFormat.parse(firstDay);
			Date dateTwo = dateFormat.parse(lastDay);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateOne);
			// before() stops the loop one day short of dateTwo, so the month's last day is queried
			// afterwards with a second statement; together the two parts cover every day of the
			// month.
			while (calendar.getTime().before(dateTwo)) {
				prep.setString(1, userId);
				prep.setString(2, StringUtil.getFormatDate(calendar.getTime()));
				prep.setString(3, projectId);
				rse = prep.executeQuery();
				while (rse.next()) {
					newSourcePlanDto = new NewSourcePlanDto();
					newSourcePlanDto.setOriginalDuration(rse.getDouble("allDura"));
					newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
					list.add(newSourcePlanDto);
				}
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}

			
				// When the loop exits, calendar stands on dateTwo, the first day that is no longer
				// before it.
				pre1 = conn.prepareStatement(sql);
				pre1.setString(1, userId);
				pre1.setString(2, StringUtil.getFormatDate(calendar.getTime()));
				pre1.setString(3, projectId);
				rs1 = pre1.executeQuery();

				while (rs1.next()) {
					newSourcePlanDto = new NewSourcePlanDto();
					newSourcePlanDto.setOriginalDuration(rs1.getDouble("allDura"));
					newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
					list.add(newSourcePlanDto);
				}
			
			return list;

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs1, pre1, conn, session);
			closeSession(rse, prep, conn, session);
		}
		return list;
	}
	
	/**
	 * Returns, for each day of the month of date, the number of distinct PERSON resources on
	 * projectId with a type '4' planned task spanning that day, or 0 on days the calendar treats
	 * as non-working. A day is working when its weekday is marked "YES" and it has no exception
	 * entry, or when its exception entry has hours above 0. An exception entry with 0 hours forces
	 * 0 even on a working weekday.
	 */
	public List<NewSourcePlanDto> projectResourceView(String date, String projectId) {
		Session session = null;
		Connection conn = null;
		String sql = " SELECT COUNT(all_dura) as all_dura from (select distinct(ptr.resource_id) as all_dura from pm_task_plan  pt INNER JOIN pm_task_resources_plan ptr on pt.id=ptr.task_id where pt.task_type='4' and  pt.project_id=? and pt.expect_start_date<=? and ?<=pt.expect_complete_date and ptr.res_type='PERSON') task";

		PreparedStatement pre = null;
		ResultSet rs = null;
		List<NewSourcePlanDto> list = new ArrayList<NewSourcePlanDto>();
		NewSourcePlanDto newSourcePlanDto = null;
		MonthReportDateUtil util = new MonthReportDateUtil();
		String lastDay = "";
		String firstDay = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			session = openSession();
			conn = session.connection();
			// The weekday list is indexed by DAY_OF_WEEK minus one, so entry 0 is read for Sunday;
			// a list too short for the index throws IndexOutOfBoundsException, which the Exception
			// handler logs before returning the days built so far.
			List<CalendarWeekDto> calendarWeekList=mainDao.getCalendarWeekDtoList(projectId, conn);
			HashMap<Date,Float> expWorkMap=mainDao.getExceptMap(projectId, conn);
			lastDay = util.getLastDay(date);
			firstDay = util.getFirstDay(date);
			Date dateOne = dateFormat.parse(firstDay);
			Date dateTwo = dateFormat.parse(lastDay);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateOne);

			pre = conn.prepareStatement(sql);
			int tempdayOfWeek=0;
			// Unlike the Progress variants, this loop includes dateTwo itself through compareTo <=
			// 0, so every day of the month is handled in one pass.
			while (calendar.getTime().compareTo(dateTwo)<=0) {
				tempdayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
				pre.setString(1, projectId);
				// Both bounds are midnight of the day, so a task counts when it starts at or
				// before that midnight and completes at or after it.
				pre.setString(2, dateFormat.format(calendar.getTime()) + " 00:00:00");
				pre.setString(3, dateFormat.format(calendar.getTime()) + " 00:00:00");
				// The count query runs for every day, but its result is read only on days judged
				// working below.
				rs = pre.executeQuery();
				if(calendarWeekList.get(tempdayOfWeek-1).getIsWork().equals("YES")){
					// 默认工作周的 判断此天是不是特殊
					if(!expWorkMap.containsKey(calendar.getTime())){
						// 不是特殊情况
						while (rs.next()) {
							// COUNT over the derived table returns a single row, so exactly one
							// entry is added for a working day.
							newSourcePlanDto = new NewSourcePlanDto();
							newSourcePlanDto.setOriginalDuration(rs.getDouble("all_dura"));
							newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
							list.add(newSourcePlanDto);
						}	
					}else{
						// 此天是特殊情况 且工作时间大于零
						if(expWorkMap.get(calendar.getTime())>0){
							while (rs.next()) {
								newSourcePlanDto = new NewSourcePlanDto();
								newSourcePlanDto.setOriginalDuration(rs.getDouble("all_dura"));
								newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
								list.add(newSourcePlanDto);
							}
						}else{
							newSourcePlanDto = new NewSourcePlanDto();
							newSourcePlanDto.setOriginalDuration(0d);
							newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
							list.add(newSourcePlanDto);
						}
					}
				}else{
					// 休息日 判断此天是不是特殊
					if(expWorkMap.containsKey(calendar.getTime())){
						// 此日期在例外表中找到
						if(expWorkMap.get(calendar.getTime())>0){
							while (rs.next()) {
								newSourcePlanDto = new NewSourcePlanDto();
								newSourcePlanDto.setOriginalDuration(rs.getDouble("all_dura"));
								newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
								list.add(newSourcePlanDto);
							}
						}else{
							newSourcePlanDto = new NewSourcePlanDto();
							newSourcePlanDto.setOriginalDuration(0d);
							newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
							list.add(newSourcePlanDto);
						}
					
					}else{
						// 如果不在例外表中的话默认为休息日 设置 为0
						newSourcePlanDto = new NewSourcePlanDto();
						newSourcePlanDto.setOriginalDuration(0d);
						newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
						list.add(newSourcePlanDto);
					}
				}
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
		}
		return list;
	}

	/**
	 * Lists the distinct PERSON resources assigned to any planned task of projectId with id, code,
	 * name and user id; on SQLException it returns the rows read so far.
	 */
	public List<PmPlanResourceDto> getsourceList(String projectId) {
		Session session = null;
		Connection conn = null;
		String sql = "  select distinct(pr.id),pr.code,pr.name,pr.user_id from    pm_task_resources_plan ptr left join pm_resource pr on ptr.resource_id=pr.id  where task_id "
			+ " in(select id from pm_task_plan  where project_id=?) and pr.resource_type='PERSON' ";
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<PmPlanResourceDto> list = new ArrayList<PmPlanResourceDto>();
		PmPlanResourceDto pmPlanResourceDto = null;
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs.next()) {
				pmPlanResourceDto = new PmPlanResourceDto();
				pmPlanResourceDto.setId(rs.getString("id"));
				pmPlanResourceDto.setName(rs.getString("name"));
				pmPlanResourceDto.setCode(rs.getString("code"));
				pmPlanResourceDto.setUserId(rs.getString("user_id"));
				list.add(pmPlanResourceDto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
		}
		return list;
	}

	/**
	 * Returns the same resource list as getsourceList, narrowed by optional substring filters on
	 * code, employee post and name taken from dto. A null or empty field adds no filter, and a
	 * null dto throws NullPointerException, which the SQLException handler does not catch. Each
	 * filter value is bound through a placeholder and wrapped in % for LIKE.
	 */
	public List<PmPlanResourceDto> getSomesourceList(PmPlanResourceDto dto, String projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<PmPlanResourceDto> list = new ArrayList<PmPlanResourceDto>();
		PmPlanResourceDto pmPlanResourceDto = null;
		try {
			String code = dto.getCode();
			String name = dto.getName();
			String employeePost = dto.getEmployeePost();
			// 查询参数，按占位符顺序
			List<String> params = new ArrayList<String>();
			String sql = "  select distinct(pr.id),pr.code,pr.name,pr.user_id from    pm_task_resources_plan  ptr left join pm_resource pr on ptr.resource_id=pr.id  where task_id "
					+ " in(select id from pm_task_plan  where project_id=?  ) and pr.resource_type='PERSON' ";
			// params must follow the order in which ? marks are appended: projectId first, then
			// code, employee post and name; with only name "li" set, params is [projectId, "%li%"]
			// bound to positions 1 and 2.
			params.add(projectId);
			if (code != null && !"".equals(code.toString())) {
				sql += " and pr.code like ?";
				params.add("%" + code + "%");
			}
			if (employeePost != null && !"".equals(employeePost.toString())) {
				sql += " and pr.employee_post like ?";
				params.add("%" + employeePost + "%");
			}
			if (name != null && !"".equals(name.toString())) {
				sql += " and pr.name like ?";
				params.add("%" + name + "%");
			}
			System.out.println("this sql:" + sql);
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				pre.setString(i + 1, params.get(i));
			}
			rs = pre.executeQuery();
			while (rs.next()) {
				pmPlanResourceDto = new PmPlanResourceDto();
				pmPlanResourceDto.setId(rs.getString("id"));
				pmPlanResourceDto.setName(rs.getString("name"));
				pmPlanResourceDto.setCode(rs.getString("code"));
				pmPlanResourceDto.setUserId(rs.getString("user_id"));
				list.add(pmPlanResourceDto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
		}
		return list;
	}

	/**
	 * Builds a two-level tree for projectId: one node per PERSON resource assigned to a planned
	 * task, holding its planned task rows as children and its total planned duration. Three
	 * queries run on one connection: the resource list, a SUM of original_duration per resource,
	 * and the task-resource rows. The tree is then assembled in memory by matching each task row's
	 * resource_id to a node id.
	 */
	public List<ResourceUseDto> getLeftTree(String projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		PreparedStatement pre1 = null;
		ResultSet rs1 = null;
		PreparedStatement pre2 = null;
		ResultSet rs2 = null;
		List<ResourceUseDto> projectResourceTreeList = new ArrayList<ResourceUseDto>();
		String sql1 = "select resource_id,pr.name  from pm_task_resources_plan ptr left join pm_resource pr on ptr.resource_id=pr.id  where ptr.project_id=?  and resource_type='PERSON' group by  resource_id,pr.name";
		List<ResourceUseDto> projectResourceTempList = new ArrayList<ResourceUseDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql1);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs.next()) {
				ResourceUseDto projectResource = new ResourceUseDto();
				projectResource.setId(rs.getString("resource_id"));
				projectResource.setName(rs.getString("name"));
				projectResourceTempList.add(projectResource);
			}
			/* 得到该项目中各个人的总工期 */
			String sql3 = "select sum(ptp.original_duration)allDrau,ptrp.resource_id  from pm_task_plan ptp left join pm_task_resources_plan ptrp on ptp.id=ptrp.task_id  where  ptp.project_id=? and ptrp.project_id=? group by ptrp.resource_id ";
			Map<String, BigDecimal> resAllDurationMap = new HashMap<String, BigDecimal>();
			pre2 = conn.prepareStatement(sql3);
			pre2.setString(1, projectId);
			pre2.setString(2, projectId);
			rs2 = pre2.executeQuery();
			while (rs2.next()) {
				if (rs2.getString("resource_id") != null) {
					resAllDurationMap.put(rs2.getString("resource_id"), rs2.getBigDecimal("allDrau"));
				}
			}
			String sql2 = "select ptp.id,ptp.name,original_duration,expect_start_date,expect_complete_date,ptrp.resource_id,ptrp.percent_load  from pm_task_plan ptp left join pm_task_resources_plan "
					+ "ptrp on ptp.id=ptrp.task_id  where ptp.project_id=? and ptrp.project_id=?  ";
			pre1 = conn.prepareStatement(sql2);
			List<ResourceUseDto> taskList = new ArrayList<ResourceUseDto>();
			pre1.setString(1, projectId);
			pre1.setString(2, projectId);
			rs1 = pre1.executeQuery();
			while (rs1.next()) {
				ResourceUseDto taskDto = new ResourceUseDto();
				taskDto.setId(rs1.getString("id"));
				taskDto.setName(rs1.getString("name"));
				taskDto.setDuration(rs1.getString("original_duration"));
				// Start and end keep only the first ten characters, the yyyy-MM-dd part of the
				// stored value; a NULL date here throws NullPointerException, which the
				// SQLException handler does not catch.
				taskDto.setStart(rs1.getString("expect_start_date").toString().substring(0, 10));
				taskDto.setEnd(rs1.getString("expect_complete_date").toString().substring(0, 10));
				taskDto.setPercentLoad(rs1.getInt("ptrp.percent_load"));
				taskDto.setUserId(rs1.getString("resource_id"));
				taskList.add(taskDto);
			}
			// Matching is a nested scan over resources times task rows. Children lists are created
			// inside the task loop, so when taskList is empty every node keeps null children.
			for (int i = 0; i < projectResourceTempList.size(); i++) {
				ResourceUseDto TreeDto = projectResourceTempList.get(i);
				for (ResourceUseDto task : taskList) {
					if (TreeDto.getChildren() == null) {
						TreeDto.setChildren(new ArrayList<ResourceUseDto>());
					}
					if (task.getUserId() != null) {
						if (TreeDto.getId() != null) {
							if (task.getUserId().equals(TreeDto.getId())) {
								TreeDto.getChildren().add(task);
							}
						}
					}
				}
				if (TreeDto.getId() != null) {
					if (resAllDurationMap.containsKey(TreeDto.getId())) {
						// A node whose id is missing from the duration map leaves its duration
						// unset, while a node with a null id gets an empty string.
						TreeDto.setDuration(resAllDurationMap.get(TreeDto.getId()) + "");
					}
				} else {
					TreeDto.setDuration("");
				}
				// Parent nodes carry no dates; only the child task rows have start and end.
				TreeDto.setStart("");
				TreeDto.setEnd("");
				projectResourceTreeList.add(TreeDto);
			}
			return projectResourceTreeList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
			closeSession(rs1, pre1, conn, session);
			closeSession(rs2, pre2, conn, session);
		}
		return projectResourceTreeList;
	}

	/**
	 * Returns the project calendar's weekly pattern ordered by week_day, one entry per week_day
	 * after GROUP BY, marked "YES" when the day's hours are nonzero. getFloat returns 0 for a NULL
	 * hours column, so a weekday without a pm_calendar_day row is marked "NO". A SQLException
	 * yields null here, not an empty list, so callers must check for null.
	 */
	public List<CalendarWeekDto> getCalendarWeekDtoList(String projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql = "SELECT c.id iD,c.calendar_id calendarId,c.week_day weekDay,w.hours hours FROM  pm_project_info ppi "
				+ "left join pm_calendar_week c  on ppi.calendar_id=c.calendar_id  LEFT JOIN pm_calendar_day w  on c.id=w.week_id  where ppi.project_id=?  "
				+ " GROUP BY c.week_day ORDER BY c.week_day ASC;";
		List<CalendarWeekDto> calenderWeekList = new ArrayList<CalendarWeekDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs != null && rs.next()) {
				CalendarWeekDto calendarWeekDto = new CalendarWeekDto();
				calendarWeekDto.setId(rs.getString("iD"));
				calendarWeekDto.setCalendarId(rs.getString("calendarId"));
				calendarWeekDto.setWeekDay(rs.getInt("weekDay"));
				if (rs.getFloat("hours") == 0) {
					calendarWeekDto.setIsWork("NO");
				} else {
					calendarWeekDto.setIsWork("YES");
				}
				calenderWeekList.add(calendarWeekDto);
			}
			return calenderWeekList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
		}
		return null;
	}

	/**
	 * Returns the hours of each week row of the project's calendar as strings, in week_day order,
	 * with one query per week row. A week row with no pm_calendar_day row adds nothing and one
	 * with several adds each, so positions in the result need not line up with weekdays.
	 */
	public List<String> getProjectDayWorkHour(String projectId) {
		List<String> dayhour = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;

		String sql = "select id from pm_calendar_week  where calendar_id =(select calendar_id from pm_project_info where project_id=? ) order by week_day";
		List<String> projectCanlendarList = new ArrayList<String>();

		String sqlDayhour = "select hours from pm_calendar_day where week_id=?";
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs.next()) {
				projectCanlendarList.add(rs.getString("id"));
			}
			for (String tempId : projectCanlendarList) {
				// The previous statement and result set are closed before pre and rs are
				// reassigned, leaving only the last pair for the finally block.
				closeSession(rs, pre, null, null);
				pre = conn.prepareStatement(sqlDayhour);
				pre.setString(1, tempId);
				rs = pre.executeQuery();
				while (rs.next()) {
					dayhour.add(rs.getFloat(1) + "");
				}
			}
			return dayhour;

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
		}
		return dayhour;
	}

	/**
	 * Sums original_duration per task code of the project's code definition. showType "PROGRESS"
	 * reads actual tasks through pm_task_codes_ref; any other value, null included, reads planned
	 * tasks through pm_task_codes_ref_plan. The WHERE condition on pt.project_id drops rows where
	 * the left joins found no task, so codes without tasks do not appear, and a NULL sum is
	 * reported as 0.
	 */
	public List showProjectDuration(String projectId, String showType) {
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pre = null;
		String sqlCodeDuration = "";
		List list = new ArrayList();
		try {
			if ("PROGRESS".equals(showType)) {
				// 按进度控制；“信息码"和"任务表"直接关联
				sqlCodeDuration = "select sum(pt.original_duration)alldura,ptc.code code from  pm_project_info  ppi left join  pm_task_codes ptc on ppi.taskcodedefine_id=ptc.define_id "
					+ "left join  pm_task_codes_ref ptcf on ptcf.code_id=ptc.id left join pm_task pt on ptcf.task_id=pt.id    where    ppi.project_id=? and "
					+ "pt.project_id=? group by ptc.code";
			} else {
				// 按计划控制；“信息码"和"任务表"直接关联
				sqlCodeDuration = "select sum(pt.original_duration)alldura,ptc.code code from  pm_project_info  ppi left join  pm_task_codes ptc on ppi.taskcodedefine_id=ptc.define_id "
					+ "left join  pm_task_codes_ref_plan ptcf on ptcf.code_id=ptc.id left join pm_task_plan pt on ptcf.task_id=pt.id    where    ppi.project_id=? and "
					+ "pt.project_id=? group by ptc.code";
			}
			session = openSession();
			conn = session.connection();
			TaskDurationByCodeDto dto = null;
			pre = conn.prepareStatement(sqlCodeDuration);
			pre.setString(1, projectId);
			pre.setString(2, projectId);
			rs = pre.executeQuery();
			BigDecimal allDura = new BigDecimal(0);
			while (rs.next()) {
				dto = new TaskDurationByCodeDto();
				allDura = rs.getBigDecimal("alldura");
				if (allDura != null) {
					dto.setAllDura(allDura);
				} else {
					dto.setAllDura(new BigDecimal(0));
				}
				dto.setCode(rs.getString("code"));
				list.add(dto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
		}
		return list;
	}
	
	/**
	 * 实际工期按信息码划分
	 * */
	public List showProjectActualDuration(String projectId){
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pre = null;
		ResultSet rs2 = null;
		PreparedStatement pre2 = null;
		//信息码ID——信息码Name
		String codeTaskSql = "select ptc.id codeId,ptc.code from pm_project_info ppi "+
		" left join pm_task_codes ptc on ppi.taskcodedefine_id=ptc.define_id "+
		" where ppi.project_id=? ";
		Map<String,String> codeTaskMap = new HashMap<String,String>();
		// Covers tasks not yet started. DISTINCT applies to (code id, duration, task id) rows, so
		// each task under a code is added once.
		String sqlOrigin = "select DISTINCT ptc.id,pt.original_duration,pt.id from  pm_project_info  ppi "+
			" left join  pm_task_codes ptc on ppi.taskcodedefine_id=ptc.define_id "+
			" left join  pm_task_codes_ref ptcf on ptcf.code_id=ptc.id "+
			" left join pm_task pt on ptcf.task_id=pt.id "+
			" where  pt.project_id=? and pt.actual_start_date is  null";

		List<TaskDurationByCodeDto> list = new ArrayList<TaskDurationByCodeDto>();
		try{
			session = openSession();
			conn = session.connection();
			// getProcessTaskDuration supplies actual durations keyed by code id; only ids present
			// both there and in codeTaskMap are reported, labelled with their code name.
			Map<String,BigDecimal> actDuraMap = mainDao.getProcessTaskDuration(projectId, conn);
			Map<String,BigDecimal> codeDuraMap = new HashMap<String,BigDecimal>();
			//获取信息码ID——信息码Name
			pre = conn.prepareStatement(codeTaskSql);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs.next()) {
				if (rs.getString(1) != null) {
					codeTaskMap.put(rs.getString(1), rs.getString(2));
				}
			}
			// An extra id "0" is labelled "其他" so that a duration keyed "0" in actDuraMap is
			// reported as well.
			codeTaskMap.put("0", "其他");
			for(String codeId:codeTaskMap.keySet()){
				if(actDuraMap.containsKey(codeId)){
					//获取到的存在对应关系的
					codeDuraMap.put(codeTaskMap.get(codeId), actDuraMap.get(codeId));
				}			
			} 
			TaskDurationByCodeDto dto = null;
			//codeDuraMap取出，放入list，返回
			if (codeDuraMap != null) {
				// Output order follows HashMap iteration rather than code order, and each code
				// name appears once.
				for (String code : codeDuraMap.keySet()) {
					dto = new TaskDurationByCodeDto();
					if (codeDuraMap.containsKey(code)) {
						dto.setAllDura(codeDuraMap.get(code));
					} else {
						dto.setAllDura(new BigDecimal(0));
					}
					dto.setCode(code);
					list.add(dto);
				}
			}

			//未开始任务的工期合计
			pre2 = conn.prepareStatement(sqlOrigin);
			pre2.setString(1, projectId);
			rs2 = pre2.executeQuery();
			// One "未开始" entry sums original_duration of not-started tasks whose code id has no
			// actual duration; it is appended after the per-code entries and left out when the
			// total is zero.
			dto = new TaskDurationByCodeDto();
			dto.setCode("未开始");
			dto.setAllDura(new BigDecimal(0));
			while(rs2.next()){
				if(!actDuraMap.containsKey(rs2.getString(1))){	
					dto.setAllDura(dto.getAllDura().add(rs2.getBigDecimal(2)));
				}
			}
			if(dto.getAllDura().compareTo(new BigDecimal(0)) !=0){
				list.add(dto);
			}
			return list;
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs, pre, conn, session);
			closeSession(rs2, pre2, conn, session);
		}

		return list;
	}

	/**
	 * Returns, for each day of the month of date, the number of distinct task-resource ids on
	 * projectId that belong to PERSON resources with an approved report that day. Days before the
	 * last are queried in the loop and the last day by a separate statement, as in
	 * sourceplanListOfProcess. COUNT gives one row per query, so every day yields one entry.
	 */
	public List<NewSourcePlanDto> projectResourceViewOfProgress(String date, String projectId) {
		Session session = null;
		Connection conn = null;
		String sql = "SELECT COUNT(allDura) AS allDura FROM (SELECT DISTINCT pt.resource_id AS allDura FROM project_task_report pts LEFT JOIN pm_resource pr ON pr.user_id = pts.user_id AND pr.resource_type = 'PERSON' LEFT JOIN pm_task_resources pt ON pr.id= pt.resource_id AND pt.project_id=pts.project_id WHERE pt.project_id = ? AND pts.reportDay = ? AND pts.`status` = 2 ) AS task";
		PreparedStatement pre = null;
		ResultSet rs = null;
		PreparedStatement pre1 = null;
		ResultSet rs1 = null;
		List<NewSourcePlanDto> list = new ArrayList<NewSourcePlanDto>();
		NewSourcePlanDto newSourcePlanDto = null;
		MonthReportDateUtil util = new MonthReportDateUtil();
		String lastDay = "";
		String firstDay = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			session = openSession();
			conn = session.connection();
			lastDay = util.getLastDay(date);
			firstDay = util.getFirstDay(date);
			Date dateOne = dateFormat.parse(firstDay);
			Date dateTwo = dateFormat.parse(lastDay);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateOne);

			pre = conn.prepareStatement(sql);
			while (calendar.getTime().before(dateTwo)) {
				pre.setString(1, projectId);
				// reportDay is compared with the day's midnight value.
				pre.setString(2, dateFormat.format(calendar.getTime()) + " 00:00:00");
				rs = pre.executeQuery();
				while (rs.next()) {
					newSourcePlanDto = new NewSourcePlanDto();
					newSourcePlanDto.setOriginalDuration(rs.getDouble("allDura"));
					newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
					list.add(newSourcePlanDto);
				}
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}

		
			pre1 = conn.prepareStatement(sql);
			pre1.setString(1, projectId);
			pre1.setString(2, dateFormat.format(calendar.getTime()) + " 00:00:00");
			rs1 = pre1.executeQuery();

			while (rs1.next()) {
				newSourcePlanDto = new NewSourcePlanDto();
				newSourcePlanDto.setOriginalDuration(rs1.getDouble("allDura"));
				newSourcePlanDto.setExpectStartDate(dateFormat.format(calendar.getTime()).substring(8, 10));
				
				list.add(newSourcePlanDto);
			}
			

			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
			
			closeSession(rs1, pre1, null, null);
		}
		return list;
	}

	/**
	 * Builds the progress-side tree: one node per PERSON resource on the project's actual tasks
	 * that links to a sys_user, with the task codes that user reported in approved rows as
	 * children. A child's duration counts its approved report rows rather than summing
	 * reportHours, and its start is the reportDay of the first such row read. A node's own
	 * duration comes from getProcessUserDuration, or "0" when the user has no entry there.
	 */
	public List<ResourceUseDto> getLeftTreeOfProgress(String projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		PreparedStatement pre1 = null;
		ResultSet rs1 = null;
		List<ResourceUseDto> projectResourceTreeList = new ArrayList<ResourceUseDto>();
		String sql1 = "select resource_id,pr.name,su.id from pm_task_resources ptr left join pm_resource pr on ptr.resource_id=pr.id "
			+ " left join sys_user su on pr.user_id=su.id  where ptr.project_id=?  and resource_type='PERSON' group by  resource_id,pr.name";
		List<ResourceUseDto> projectResourceTempList = new ArrayList<ResourceUseDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql1);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs.next()) {
				ResourceUseDto projectResource = new ResourceUseDto();
				projectResource.setId(rs.getString("resource_id"));
				projectResource.setName(rs.getString("name"));
				projectResource.setUserId(rs.getString("id"));
				projectResourceTempList.add(projectResource);
			}
			MainDAO mainDao = new MainDAOImpl();
			Map<String, BigDecimal> userdurationMap = mainDao.getProcessUserDuration(projectId, conn);

			String sql2 = "SELECT task_code_id,task_code_name,user_id,reportHours,reportDay FROM project_task_report WHERE project_id=? AND status=2";
			pre1 = conn.prepareStatement(sql2);
			pre1.setString(1, projectId);
			rs1 = pre1.executeQuery();
			List<ResourceUseDto>taskList=new ArrayList<ResourceUseDto>();
			Map<String,List<ResourceUseDto>>codeMap=new HashMap<String,List<ResourceUseDto>>();
			List<ResourceUseDto>codeList=null;
			while(rs1.next()){
				if(codeList!=null){
					codeList=null;
				}
				// Children are grouped per user_id and, within a user, matched on task_code_id in
				// column 1, so three approved reports on one code give a single child with
				// duration "3".
				if(codeMap.containsKey(rs1.getString("user_id"))){
					codeList=codeMap.get(rs1.getString("user_id"));
					boolean isExist=false;
					for(ResourceUseDto dto:codeList){
						if(dto.getId().equals(rs1.getString(1))){
							dto.setDuration(Integer.parseInt(dto.getDuration())+1+"");
							isExist=true;
							break;
						}
					}
					if(!isExist){
						ResourceUseDto taskDto=new ResourceUseDto();
						taskDto.setUserId(rs1.getString("user_id"));
						taskDto.setId(rs1.getString("task_code_id"));
						taskDto.setName(rs1.getString("task_code_name"));
						taskDto.setDuration(1+"");
						taskDto.setStart(rs1.getString(5));
						codeList.add(taskDto);
					}
				}else{
					codeList=new ArrayList<ResourceUseDto>();
					ResourceUseDto taskDto=new ResourceUseDto();
					taskDto.setUserId(rs1.getString("user_id"));
					taskDto.setId(rs1.getString("task_code_id"));
					taskDto.setName(rs1.getString("task_code_name"));
					taskDto.setDuration(1+"");
					taskDto.setStart(rs1.getString(5));
					codeList.add(taskDto);

					codeMap.put(rs1.getString("user_id"), codeList);
				}
			}

			for (int i = 0; i < projectResourceTempList.size(); i++) {
				// Resources without a linked sys_user are left out of the tree entirely.
				if(projectResourceTempList.get(i).getUserId()!=null){
					ResourceUseDto TreeDto = projectResourceTempList.get(i);
					if(codeMap.containsKey(TreeDto.getUserId())){
					   // The children list is the same object held in codeMap, so two resources
					   // linked to one user share a single children list.
					   TreeDto.setChildren(codeMap.get(TreeDto.getUserId()));
					}
					if (TreeDto.getChildren() == null) {
						TreeDto.setChildren(new ArrayList<ResourceUseDto>());
					}

					if (TreeDto.getUserId() != null) {
						if(userdurationMap.containsKey(TreeDto.getUserId())){
							TreeDto.setDuration(userdurationMap.get(TreeDto.getUserId()) + "");
						}else{
							TreeDto.setDuration("0");
						}
					} else {
						TreeDto.setDuration("");
					}

					TreeDto.setStart("");
					TreeDto.setEnd("");

					projectResourceTreeList.add(TreeDto);
				}
			}
			return projectResourceTreeList;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
			closeSession(rs1, pre1, conn, session);
		}
		return projectResourceTreeList;
	}

	/**
	 * Returns a flat list of every approved report row for each project resource that links to a
	 * user, in resource order and by reportDay within a user. Each row carries the task code id,
	 * user id, reportHours as duration, the date part of reportDay as start and the raw reportDay
	 * as end. A user reached through two resources gets their rows twice, and resources with a
	 * null user id are skipped.
	 */
	public List<ResourceUseDto> geteveryDayDurationOfProgress(String projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		PreparedStatement pre1 = null;
		ResultSet rs1 = null;
		String sql1 = "select resource_id,pr.name,su.id from pm_task_resources ptr left join pm_resource pr on ptr.resource_id=pr.id left join pm_task pt "
			+ "on ptr.task_id=pt.id left join sys_user su on pr.user_id=su.id  where ptr.project_id=? and resource_type='PERSON' group by  resource_id,pr.name";
		List<ResourceUseDto> projectResourceTempList = new ArrayList<ResourceUseDto>();
		List<ResourceUseDto> taskList = new ArrayList<ResourceUseDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql1);
			pre.setString(1, projectId);
			rs = pre.executeQuery();
			while (rs.next()) {
				ResourceUseDto projectResource = new ResourceUseDto();
				projectResource.setId(rs.getString("resource_id"));
				projectResource.setName(rs.getString("name"));
				projectResource.setUserId(rs.getString("id"));
				projectResourceTempList.add(projectResource);
			}

			String sql2 = "SELECT task_code_id,reportDay,reportHours,user_id FROM project_task_report WHERE project_id = ? AND `status`=2 AND user_id = ? order by reportDay";
			pre1 = conn.prepareStatement(sql2);
			int j=0;
			Map<String,BigDecimal>msb=null;
			String dur="[";
			for (int i = 0; i < projectResourceTempList.size(); i++) {
				if(projectResourceTempList.get(i).getUserId()!=null){
					// The same prepared statement is rebound and executed once per user, and each
					// new result set replaces the previous one in rs1.
					pre1.setString(1, projectId);
					pre1.setString(2, projectResourceTempList.get(i).getUserId());
					rs1 = pre1.executeQuery();
					msb=new HashMap<String,BigDecimal>();
					while (rs1.next()) {
						ResourceUseDto taskDto = new ResourceUseDto();
						taskDto.setId(rs1.getString("task_code_id"));
						taskDto.setUserId(rs1.getString("user_id"));
						taskDto.setDuration(rs1.getString("reportHours"));
						taskDto.setStart(rs1.getString("reportDay").toString().substring(0, 10));
						taskDto.setEnd(rs1.getString("reportDay"));
						taskList.add(taskDto);
					}
				}
			}
			return taskList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, conn, session);
			closeSession(rs1, pre1, conn, session);
		}
		return taskList;
	}

	/**
	 * Serialises the project's exception-day map, date to hours, as a JSON object string,
	 * formatting Float values through FloatJsonValueProcessor. Any failure is logged, and the
	 * string of an empty JSONObject, "{}", is returned instead.
	 */
	public String getExpectWorkMap(String projectId){
		Session session = null;
		Connection conn = null;
		JSONObject obj = null;
		try {
			session = openSession();
			conn = session.connection();
			HashMap<Date, Float> temp = new MainDAOImpl().getExceptMap(projectId, conn);
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.registerJsonValueProcessor(Float.class, new FloatJsonValueProcessor());
			obj = JSONObject.fromObject(temp, jsonConfig);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
		return obj != null ? obj.toString() : new JSONObject().toString();
	}
}
