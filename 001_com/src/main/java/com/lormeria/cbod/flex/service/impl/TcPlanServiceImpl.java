/*
 * Saves and reads planning data through the plan DAO and reports the outcome in a JSONObject.
 * getRunId returns the run id for a project and cycle set, and updateCycleIdByBugId passes its
 * parameters straight to the DAO. queryPlanAttribute hands off to the inherited attribute lookup.
 * Failures are printed and reported through a "flag" key instead of being thrown. The private
 * helper narrows a user list to the users whose recorded time falls on a given day.
 */
package com.lormeria.cbod.flex.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.hibernate.mapping.BugTable;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanExtendDAO;
import com.lormeria.cbod.flex.service.inter.TcPlanService;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcPlanServiceImpl extends CommanServiceImpl implements TcPlanService{
	/**
	 * The DAO is fetched from the factory singleton as each instance is built.
	 */
	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	Logger log=Logger.getLogger(TcPlanServiceImpl.class);
	public JSONObject getRunId(JSONObject param){
		JSONObject returnObj=new JSONObject();
		try {
			// On success the result holds only runId, and "flag" is set only when the query throws
			// SQLException. A missing runProjectId or cycleSetId throws out of the method instead.
			returnObj.put("runId",tcPlanDao.getRunId(param.getInt("runProjectId"), param.getInt("cycleSetId")));
		} catch (SQLException e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	/**
	 * 返回当前日期用户分配执行的用例
	 * @param dateStr
	 * @param userList
	 * @param userTimeMap
	 * @return
	 */
	private List<JSONObject> getUserDailyRunInfo(String dateStr,List<JSONObject> userList,Map<String,Object> userTimeMap){
		List<JSONObject> userDailyList=new ArrayList<JSONObject>();
		//当前时间
		Date date=null;
		//锁定日期
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		//日期为空，取当前日期
		if("".equals(dateStr)){
			date=new Date();
		}else{//日期不为空，拼接为指定时间
			DateFormat dateFormate=format;
			try {
				date=(Date) dateFormate.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				// A date that cannot be parsed yields an empty list rather than an exception.
				return userDailyList;
			}
		}
		java.sql.Date userTime;
		for(JSONObject jsonObject:userList){
			// Users absent from the map or mapped to null are skipped. A value that is not a
			// java.sql.Date makes the cast throw.
			if(userTimeMap.containsKey(jsonObject.getString("userName"))&&userTimeMap.get(jsonObject.getString("userName"))!=null){
				userTime=(java.sql.Date) userTimeMap.get(jsonObject.getString("userName"));
				// Both sides are formatted to yyyy-MM-dd, so only the calendar day is compared and
				// the time of day is ignored.
				if(format.format(date).equals(format.format(userTime.getTime()).toString())){
					// The caller's user object is changed in place, so entries in userList also
					// gain runTime.
					jsonObject.put("runTime",format.format(date));
					userDailyList.add(jsonObject);
				}
			}
		}
		return userDailyList;
	}
	
	@Override
	public JSONObject queryPlanAttribute(JSONObject params) {
		
		return getAttributeModuleByProjectId(params);
	}
	@Override
	public JSONObject updateCycleIdByBugId(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		// flag starts as true and becomes false on any exception from the DAO update.
		returnJson.put("flag", true);
		try{
			tcPlanDao.updateCycleIdByBugId(param);
		}catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}}
