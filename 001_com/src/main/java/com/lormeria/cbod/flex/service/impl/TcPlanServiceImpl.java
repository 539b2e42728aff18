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
	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	private ITcPlanExtendDAO extendPlanDao = FlexDAOFactory.getInstance().getTcPlanExtendDAO();
	Logger log=Logger.getLogger(TcPlanServiceImpl.class);
	public TcPlanServiceImpl(){
		super();
		this.moduleType=1;
	}
	public JSONObject getRunId(JSONObject param){
		JSONObject returnObj=new JSONObject();
		try {
			returnObj.put("runId",tcPlanDao.getRunId(param.getInt("runProjectId"), param.getInt("cycleSetId")));
		} catch (SQLException e) {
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
			DateFormat dateFormate=DateFormat.getDateInstance();
			try {
				date=(Date) dateFormate.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		java.sql.Date userTime;
		for(JSONObject jsonObject:userList){
			if(userTimeMap.containsKey(jsonObject.getString("userName"))&&userTimeMap.get(jsonObject.getString("userName"))!=null){
				userTime=(java.sql.Date) userTimeMap.get(jsonObject.getString("userName"));
				if(format.format(date).equals(format.format(userTime.getTime()).toString())){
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
		returnJson.put("flag", true);
		try{
			tcPlanDao.updateCycleIdByBugId(param);
		}catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}
	@Override
	public JSONObject checkBugFixedInVersion(String name, String projectId) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		String info="";
		List<BugTable> list=tcPlanDao.checkBugFixedInVersion(name,projectId);
		if(list!=null&&list.size()>0){
			for(BugTable bug:list){
				if(!"".equals(info)){
					info=info+",";
				}
				info=info+bug.getId();
			}
			returnJson.put("bugList", list);
			returnJson.put("info", info);
		}
		return returnJson;
	}
	
	@Override
	public JSONObject outRunLogReport(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		String runName=param.getString("RUNNAME");
		int projectId=param.getInt("projectId");
		String projectName="";
		if(param.containsKey("projectName"))
			projectName=param.getString("projectName");
		String path=param.getString("path");
		String title=param.getString("title");
		try {
			File f=new File(path);
			if(!f.exists()){
				//创建目录
				f.mkdirs();
			}
			extendPlanDao.getRunLogInfo(runName,projectId,path,projectName,title);
			returnJson.put("flag", true);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	/**
	 * 导出执行对比报表信息
	 */
	@Override
	public JSONObject outCompareReport(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		String[] projectIdsArr=param.getString("projectIds").split(",");
		List<Integer> projectIds=new ArrayList<Integer>();
		for(int i=0;i<projectIdsArr.length;i++){
			projectIds.add(Integer.parseInt(projectIdsArr[i]));
		}
		int source=param.getInt("source");
		List<String> dates=new ArrayList<String>();
		DateTime startTime=DateUtil.parse(param.getString("startTime"), "yyyy-MM-dd");
		DateTime endTime=DateUtil.parse(param.getString("endTime"), "yyyy-MM-dd");
		long days=DateUtil.betweenDay(startTime, endTime, true);
		dates.add(startTime.toDateStr());
		if(days!=0){
			for(long i=1;i<=days;i++){
				dates.add(DateUtil.offsetDay(startTime, (int)i).toDateStr());
			}
		}
		JSONArray caseDates=extendPlanDao.getCaseCountByProject(projectIds, dates, source);
		returnJson.put("casesDate", caseDates);
		return returnJson;
	}
	@Override
	public JSONObject outCurrentCaseReport(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		JSONArray returnJson=new JSONArray();
		String[] projectIdsArr=param.getString("projectIds").split(",");
		List<Integer> projectIds=new ArrayList<Integer>();
		for(int i=0;i<projectIdsArr.length;i++){
			projectIds.add(Integer.parseInt(projectIdsArr[i]));
		}
		int source=param.getInt("source");
		String startTime=param.getString("startTime");
		List<String> dates=new ArrayList<String>();
		dates.add(startTime);
		JSONArray casesByDate=extendPlanDao.getCaseCountByProject(projectIds, dates, source);
		for(Object object:casesByDate){
			JSONObject project=(JSONObject)object;
			
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("projectName", project.getString("projectName"));
			
			JSONArray jsonDates=project.getJSONArray("dates");
			for(Object date:jsonDates){
				JSONObject p=(JSONObject)date;
				if(p.getString("date").equals(startTime)){
					jsonObject.putAll(p);
				}
			}
			returnJson.add(jsonObject);
		}
		returnObj.put("casesDate", returnJson);
		return returnObj;
	}
}
