/*
 * Turns request JSON into calls on the calendar DAO and wraps each result in a new JSONObject. It
 * covers work calendars, with their type, weekly hours and per-day hour overrides, and user
 * schedule entries with sharing. Each public method reads string fields from params, converts some
 * of them to numbers or dates, and makes at most one DAO call, except getShare, which makes two.
 * It returns either {"result": data} or {"flag": boolean}, and count-returning DAO calls become
 * flags by testing the count. List results are converted one element at a time with the JsonConfig
 * from JsonToObjectUtils.proDate(), and a null list yields an empty array.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.CalendarDto;
import com.lormeria.cbod.bean.CanlendarExpectWorkDto;
import com.lormeria.cbod.bean.MonthReportDateUtil;
import com.lormeria.cbod.bean.UserSharedCalendarDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.CanlendarManagementDao;
import com.lormeria.cbod.flex.service.inter.CanlendarManagementService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日历管理Service实现类
 * 
 */
public class CanlendarManagementServiceImpl implements
		CanlendarManagementService {

	/**
	 * Set once in the constructor from the DAOFactory singleton and shared by every method of this
	 * instance.
	 */
	private CanlendarManagementDao calendarDao = null;// 日历管理DAO类
	private static Log log = LogFactory
			.getLog(CanlendarManagementServiceImpl.class);

	public CanlendarManagementServiceImpl() {
		calendarDao = DAOFactory.getInstance()
				.getCanlendarManagementDao();
	}

	/**
	 * @description 描述： 获取当前日历类型的日历列表(calendarType：日历类型，id：产品\项目\用户ID)
	 */
	@Override
	public JSONObject searchCalendarByType(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String calendarType = params.getString("calendarType");
		String id = params.getString("id");
		// The DAO result is put under "result" as it is, without the per-element conversion used
		// for lists elsewhere.
		returnJson.put("result",
				this.calendarDao.searchCalendarByType(calendarType, id));
		return returnJson;
	}

	/**
	 * @description 描述： 更改日历的类型为全局(String类型id：日历ID)
	 */
	@Override
	public JSONObject changeCalendarTypeToGlobal(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String id = params.getString("id");
		// The DAO returns a count of changed rows, and any positive count makes the flag true.
		returnJson.put("flag",
				this.calendarDao.changeCalendarTypeToGlobal(id) > 0);
		return returnJson;
	}

	/**
	 * @description 描述： 新增日历(包含id,日历名称,日历类型,是否默认)
	 */
	@Override
	public JSONObject addCanlendar(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		CalendarDto dto = new CalendarDto();
		dto.setId(params.getString("id"));
		dto.setCalendarName(params.getString("calendarName"));
		dto.setCalendarType(params.getString("calendarType"));
		// isDefault is kept as text and is also turned into selected, which is true only for the
		// exact string "true", so "TRUE" or "1" gives false.
		dto.setIsDefault(params.getString("isDefault"));
		dto.setSelected(params.getString("isDefault").equals("true"));

		returnJson.put("flag", this.calendarDao.addCanlendar(dto));

		return returnJson;
	}

	/**
	 * @description 描述： 删除日历(String类型id：日历ID)
	 */
	@Override
	public JSONObject deleteCalendarById(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String id = params.getString("id");
		returnJson.put("flag", this.calendarDao.deleteCalendarById(id) > 0);
		return returnJson;
	}

	/**
	 * @description 描述： 判断日历是否被占用(String类型id:日历ID)
	 */
	@Override
	public JSONObject isCalendarBeUsed(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String id = params.getString("id");
		// The flag is true when the DAO reports a positive count for this calendar id.
		returnJson.put("flag", this.calendarDao.isCalendarBeUsed(id) > 0);
		return returnJson;
	}

	/**
	 * @description 描述： 替换日历占用(String类型oldId:原日历ID，String类型newId：新日历ID)
	 */
	@Override
	public JSONObject replaceCalendar(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String oldId = params.getString("oldId");
		String newId = params.getString("newId");
		// True only when the DAO reports at least one changed row.
		returnJson.put("flag", this.calendarDao.replaceCalendar(oldId, newId) > 0);
		return returnJson;
	}

	/**
	 * @description 描述： 更新日历基本信息(日历ID，日历名称，日历类型，是否默认)
	 */
	@Override
	public JSONObject updateCalendar(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		CalendarDto dto = new CalendarDto();
		dto.setId(params.getString("id"));
		dto.setCalendarName(params.getString("calendarName"));
		dto.setCalendarType(params.getString("calendarType"));
		dto.setIsDefault(params.getString("isDefault"));
		// Same isDefault handling as addCanlendar.
		dto.setSelected(params.getString("isDefault").equals("true"));
		
		returnJson.put("flag", this.calendarDao.updateCalendar(dto));
		return returnJson;
	}

	/**
	 * @description 描述： 返回当前日历相关的对象
	 */
	@Override
	public JSONObject searchCalendarUser(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String id = params.getString("id");
		returnJson.put("result",
				this.calendarDao.searchCalendarUser(id));
		return returnJson;
	}
	
	/**
	 * @description 描述： 返回当前日历的周工时
	 */
	@Override
	public JSONObject selectWeekWorkTime(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("result",
				this.calendarDao.selectWeekWorkTime(params.getString("id")));
		return returnJson;
	}

	/**
	 * @description 描述： 更新当前日历的周工时(String类型id，float数组floats，以“,”进行拆分)
	 */
	@Override
	public JSONObject updateWeekWorkTime(JSONObject params) {
		// floats is a comma-separated list parsed in order, so "8,8,8,8,8,0,0" becomes seven
		// values; any blank or non-numeric item throws NumberFormatException before the DAO is
		// called.
		String[] floats = params.getString("floats").split(",");
		String id = params.getString("id");
		float[] array = new float[floats.length];
		for (int i = 0; i < floats.length; i++) {
			array[i] = Float.parseFloat(floats[i]);
		}
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", this.calendarDao.updateWeekWorkTime(id, array));
		return returnJson;
	}
	
	/**
	 * @description 描述： 根据当前日历的ID与月份获取相应的特定日期的工时
	 */
	@Override
	public JSONObject getExpectWorkDays(JSONObject params){
		MonthReportDateUtil util = new MonthReportDateUtil();
		// The two day strings from MonthReportDateUtil get a midnight time appended and must match
		// this pattern to parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date monthBegin = new java.util.Date();
		Date monthEnd = new java.util.Date();
		String whichDayOfYear = params.getString("whichDayOfYear");
		String id = params.getString("id");
		try {
			monthBegin = sdf.parse(util.getFirstDay(whichDayOfYear) + " 00:00:00");
			// monthEnd is midnight at the start of the last day, so whether that day's entries are
			// included depends on how the DAO compares against it.
			monthEnd = sdf.parse(util.getLastDay(whichDayOfYear) + " 00:00:00");
		}  catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			JSONObject errorJson = new JSONObject();
			errorJson.put("result", new JSONArray());
			return errorJson;
		}
		JSONObject returnJson = new JSONObject();
		List<CanlendarExpectWorkDto> list = this.calendarDao.
				getExpectWorkDays(id, monthBegin, monthEnd);
		JSONArray arr = new JSONArray();
		// A null list from the DAO yields an empty array rather than an error.
		if (list != null) {
			for (CanlendarExpectWorkDto dto : list) {
				JSONObject o = JSONObject.fromObject(dto,
						JsonToObjectUtils.proDate());
				arr.add(o);
			}
		}
		returnJson.put("result",
				arr);
		
		return returnJson;
	}
	
	/**
	 * @description 描述： 设置该日历特定时间的工时
	 */
	@Override
	public JSONObject setExpectWorkDay(JSONObject params){
		JSONObject returnJson = new JSONObject();
		CanlendarExpectWorkDto expectDto = new CanlendarExpectWorkDto();
		// Only the ParseException from the date is caught and reported as flag false; a
		// non-numeric hours value throws NumberFormatException to the caller.
		try {
			expectDto.setCanlendarId(params.getString("id"));
			expectDto.setHours(Float.parseFloat(params.getString("hours")));
			expectDto.setWorkDay(StringUtil.getFormatShortDate(params.getString("workDay")));
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			return returnJson;
		}
		
		returnJson.put("flag", this.calendarDao.
							setExpectWorkDay(expectDto) > 0);
		return returnJson;
	}
	
	/**
	 * @description 描述： 根据特定id修改该日期的工时
	 */
	@Override
	public JSONObject updateExpectDayHours(JSONObject params){
		JSONObject returnJson = new JSONObject();
		CanlendarExpectWorkDto expectDto = new CanlendarExpectWorkDto();
		expectDto.setId(params.getString("id"));
		expectDto.setHours(Float.parseFloat(params.getString("hours")));
		
		returnJson.put("flag", this.calendarDao.
				updateExpectDayHours(expectDto) >= 0);
		return returnJson;
	}
	
	/**
	 * @description 描述： 根据特定id删除该日期的工时(String类型 id)
	 */
	@Override
	public JSONObject deleteExpectDayHours(JSONObject params){
		JSONObject returnJson = new JSONObject();
		String id = params.getString("id");
		returnJson.put("flag", this.calendarDao.deleteExpectDayHours(id) > 0);
		return returnJson;
	}
	
	/**
	 * @description 描述： 根据用户ID，开始结束时间段获取用户的日程集合
	 */
	@Override
	public JSONObject selectCalendarInfo(JSONObject params){
		JSONObject returnJson = new JSONObject();
		String userId = params.getString("userId");
		String startTime = params.getString("startTime");
		String endTime = params.getString("endTime");
		JSONArray arr = new JSONArray();
		List<CalendarDto> list = this.calendarDao.
				selectCalendarInfo(userId, startTime, endTime);
		if (list != null) {
			// Same per-element conversion as getExpectWorkDays, and a null list gives an empty
			// result.
			for (CalendarDto dto : list) {
				JSONObject o = JSONObject.fromObject(dto,
						JsonToObjectUtils.proDate());
				arr.add(o);
			}
		}
		returnJson.put("result",
				arr);
		return returnJson;
	}
	
	/**
	 * @description 描述： 删除用户的日程共享
	 */
	@Override
	public JSONObject delShare(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String userId = params.getString("userId");
		
		returnJson.put("flag", this.calendarDao.
				delShare(userId));
		return returnJson;
	}
	
	/**
	 * @description 描述： 增加日程(日程的所有重要字段。CalendarDto类)
	 */
	@Override
	public JSONObject insertCalendarInfo(JSONObject params) throws ParseException {
		CalendarDto dto = new CalendarDto();
		
		dto.setTheme(params.getString("theme"));
		dto.setType(params.getString("type"));
		String start = params.getString("startDateTime");
		// A date that fails to parse propagates as ParseException to the caller, whereas
		// setExpectWorkDay reports it as a false flag.
		dto.setStartDateTime(StringUtil.getFormatDate(start));
		String end = params.getString("endDateTime");
		dto.setEndDateTime(StringUtil.getFormatDate(end));
		dto.setContent(params.getString("content"));
		dto.setUser_id(params.getString("userId"));
		// color must be an integer string; otherwise Integer.parseInt throws
		// NumberFormatException.
		dto.setColor(Integer.parseInt(params.getString("color")));
		dto.setMeetUserIdList(params.getString("meetUserIdList"));
		dto.setMeetUserList(params.getString("meetUserList"));
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("result", this.calendarDao.insertCalendarInfo(dto));
		return returnJson;
	}
	
	/**
	 * @description 描述：获取用户日程共享的开始和结束日期
	 */
	@Override
	public JSONObject getShare(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String userId = params.getString("userId");
		// getShare is called once for each element: index 0 holds the start date and index 1 the
		// end date.
		returnJson.put("startDate", this.calendarDao.
				getShare(userId)[0]);
		returnJson.put("endDate", this.calendarDao.
				getShare(userId)[1]);
		return returnJson;
	}
	
	/**
	 * @description 描述： 添加用户的日程共享(开始日期，结束日期)
	 */
	@Override
	public JSONObject addShare(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String userId = params.getString("userId");
		String startDate = params.getString("startDate");
		String endDate = params.getString("endDate");
		returnJson.put("flag", this.calendarDao.
				addShare(userId, startDate, endDate));
		return returnJson;
	}
	
	/**
	 * @description 描述： 获取当前用户组的用户列表
	 */
	@Override
	public JSONObject getCalendarUserList(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String userId = params.getString("userId");
		JSONArray arr = new JSONArray();
		List<UserSharedCalendarDto> list = this.calendarDao.
				getCalendarUserList(userId);
		if (list != null) {
			for (UserSharedCalendarDto dto : list) {
				JSONObject o = JSONObject.fromObject(dto,
						JsonToObjectUtils.proDate());
				arr.add(o);
			}
		}
		returnJson.put("result",
				arr);
		return returnJson;
	}
	
	/**
	 * @description 描述： 更新日程信息(日程所有重要字段。CalendarDto类)
	 */
	@Override
	public JSONObject updateCalendarInfo(JSONObject params) throws ParseException {
		JSONObject returnJson = new JSONObject();
		CalendarDto dto = new CalendarDto();
		// cid selects the entry to update, so it must be an integer string; the remaining fields
		// are filled as in insertCalendarInfo.
		dto.setCid(Integer.parseInt(params.getString("cid")));
		dto.setTheme(params.getString("theme"));
		dto.setType(params.getString("type"));
		String start = params.getString("startDateTime");
		dto.setStartDateTime(StringUtil.getFormatDate(start));
		String end = params.getString("endDateTime");
		dto.setEndDateTime(StringUtil.getFormatDate(end));
		dto.setContent(params.getString("content"));
		dto.setUser_id(params.getString("userId"));
		dto.setColor(Integer.parseInt(params.getString("color")));
		dto.setMeetUserIdList(params.getString("meetUserIdList"));
		dto.setMeetUserList(params.getString("meetUserList"));
		returnJson.put("flag", this.calendarDao.updateCalendarInfo(dto) > 0);
		return returnJson;
	}
	
	/**
	 * @description 描述： 删除日程
	 */
	@Override
	public JSONObject deleteCalendarInfo(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String id = params.getString("id");
		// Both the entry id and the userId from params are passed to the DAO, and its boolean
		// result is put directly as the flag.
		returnJson.put("flag", this.calendarDao.deleteCalendarInfo(id, params.getString("userId")));
		return returnJson;
	}
	
	/**
	 * @description 描述： 通过projectId和userId获取用户列表（联系人）
	 */
	@Override
	public JSONObject getUserListByProject(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String userId = params.getString("userId");
		String projectId = params.getString("projectId");
		// The DAO takes projectId before userId, the reverse of the order in which they are read.
		returnJson.put("result", this.calendarDao.getUserListByProject(projectId, userId));
		return returnJson;
	}
	
	/**
	 * @description 描述： 根据userId获取项目
	 */
	@Override
	public JSONObject getProjectByUserId(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String userId = params.getString("userId");
		returnJson.put("result", this.calendarDao.getProjectByUserId(userId));
		return returnJson;
	}
}
