/*
 * Declares the data-access contract for calendars: finding, adding, updating, replacing and
 * deleting calendars; reading and writing weekly work hours as a float array; keeping dated
 * exceptions to working time; and sharing calendars between users, plus user and project lookups.
 * Several reads and one insert have overloads that run on a caller-supplied JDBC Connection
 * instead of a user id.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.CalendarDto;
import com.lormeria.cbod.bean.CalendarUserDto;
import com.lormeria.cbod.bean.CanlendarExpectWorkDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.bean.UserSharedCalendarDto;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public interface CanlendarManagementDao {

	public List<CalendarDto> searchCalendarByType(String type,String field); 
	
	public int changeCalendarTypeToGlobal(String canlendarId);
	
	public int addCanlendar(CalendarDto canlendar);
	
	public int deleteCalendarById(String canlendarId);
	
	public int isCalendarBeUsed(String canlendarId);
	
	/**
	 * Takes the calendar id to drop first and the id to put in its place second.
	 */
	public int replaceCalendar(String oldCanlendarId,String newCanlendarId); 
	
	public int updateCalendar(CalendarDto canlendar);
	
	public List<CalendarUserDto> searchCalendarUser(String canlendarId); 
	
	/*
	 * 以下为日历特殊使用者：母租户使用
	 */
	
	/**
	 * 
	* @param userId 用户id,如果userId为null，则查询母租户的默认工作时间
	* @return
	 */
	public float[] selectWeekWorkTime(String userId);
	
	/**
	 * Same read as above, keyed by the caller's Connection rather than a user id.
	 */
	public float[] selectWeekWorkTime(Connection conn);
	
	/**
	 * Takes the same float array shape that selectWeekWorkTime returns.
	 */
	public int updateWeekWorkTime(String userId,float[] weekWorkTimes);
	
	public List<CanlendarExpectWorkDto> getExpectWorkDays(String userId,Date optDateStart,Date optDateEnd);
	
	/**
	 * Connection overload of the date-bounded lookup above, taking the same start and end dates.
	 */
	public List<CanlendarExpectWorkDto> getExpectWorkDays(Connection conn,Date optDateStart,Date optDateEnd);
	
	/**
	 *  添加一条 特殊工作时间日期
	 * @param expectWorkDay
	 * @return
	 */
	public int setExpectWorkDay(CanlendarExpectWorkDto expectWorkDay);
	
	public int updateExpectDayHours(CanlendarExpectWorkDto expectWorkDay);
	
	public int deleteExpectDayHours(String id);
	
	//子租户
	/**
	 * 查询共享给userId用户的日历
	 * @param id 
	 * @param type 1:共享 2：我的
	 * @param userId 
	 * @return
	 */
	public List<CalendarDto> selectCalendarInfo(String id,String type,String userId);
	
	/**
	 * Reports its outcome as a boolean, unlike the int results of the calendar updates.
	 */
	public boolean delShare(String calendarId);
	
	/**
	 * 新增日历
	 * @param vo
	 * @return
	 */
	public long insertCalendarInfo(CalendarDto vo);
	
	public String[] getShare(String userId);
	
	/**
	 * Argument order is calendar id, creator id, then the user id the calendar is shared with.
	 */
	public boolean addShare(String calendarId, String createId, String userId);
	
	public List<UserSharedCalendarDto> getCalendarUserList( String calendarPoolId);
	
	public int updateCalendarInfo(CalendarDto vo);
	
	public int deleteCalendarInfo(String id, String userId);
	
	/**
	 * 查询拥有指定项目指定角色的用户列表
	 * @param proId 项目编号
	 * @param roleCode 角色ID
	 * @return
	 */
	public List<SysUserDto> getUserListByProject(String proId, String roleCode);
	
	public List<EpsForPortDto> getProjectByUserId(String UserId);
	
	/**
	 * Unlike the single-argument addCanlendar, this returns a String and runs on the caller's
	 * Connection.
	 */
	public String addCanlendar(CalendarDto canlendar, Connection conn);
	
}
