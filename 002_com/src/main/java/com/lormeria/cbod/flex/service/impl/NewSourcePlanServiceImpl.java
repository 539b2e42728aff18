/*
 * Forwards resource-plan queries to a single DAO obtained from DAOFactory, pulling string
 * parameters such as projectId, date and userId out of the JSON request. Each params.getString
 * throws if its key is absent, so callers must send every key a method reads. Most methods pass
 * results through unchanged; projectResourceViewOfProgress combines a planned and an actual query
 * into one list.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.NewSourcePlanDto;
import com.lormeria.cbod.bean.PmPlanResourceDto;
import com.lormeria.cbod.bean.ResourceUseDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.NewSourcePlanDao;
import com.lormeria.cbod.flex.service.inter.NewSourcePlanService;

import java.util.List;

import net.sf.json.JSONObject;

public class NewSourcePlanServiceImpl implements NewSourcePlanService {

	/**
	 * Fetched once per service instance and shared by every method.
	 */
	NewSourcePlanDao newIsource = DAOFactory.getInstance().getNewSourcePlanDao();

	public List<NewSourcePlanDto> projectResourceView(JSONObject params) {
		String date = params.getString("date");
		String projectId = params.getString("projectId");
		return newIsource.projectResourceView(date, projectId);
	}

	public List<NewSourcePlanDto> sourceplanList(JSONObject params) {
		String date = params.getString("date");
		String userId = params.getString("userId");
		String projectId = params.getString("projectId");
		return newIsource.sourceplanList(date, userId, projectId);
	}
	
	public List<PmPlanResourceDto> getsourceList(JSONObject params) {
		return newIsource.getsourceList(params.getString("projectId"));
	}
	
	public List<PmPlanResourceDto> getSomesourceList(JSONObject params) {
		// Builds a filter DTO from code, name and employeePost; all three keys must be present
		// even when a filter is unused.
		PmPlanResourceDto dto = new PmPlanResourceDto();
		dto.setCode(params.getString("code"));
		dto.setName(params.getString("name"));
		dto.setEmployeePost(params.getString("employeePost"));
		String projectId  = params.getString("projectId");
		return newIsource.getSomesourceList(dto, projectId);
	}
	
	public List<ResourceUseDto> getLeftTree(JSONObject params){
		return newIsource.getLeftTree(params.getString("projectId"));
	}
	
	public List<String> getProjectDayWorkHour(JSONObject params){
		return newIsource.getProjectDayWorkHour(params.getString("projectId"));
	}
	
	public List showProjectDuration(JSONObject params){
		String projectId = params.getString("projectId");
		String showType = params.getString("showType");
		return newIsource.showProjectDuration(projectId, showType);
	}
	
	public List<CalendarWeekDto> getCalendarWeekDtoList(JSONObject params){
		return newIsource.getCalendarWeekDtoList(params.getString("projectId"));
	}
	
	public List showProjectActualDuration(JSONObject params){
		return newIsource.showProjectActualDuration(params.getString("projectId"));
	}
	
	public List<NewSourcePlanDto> sourceplanListOfProcess(JSONObject params){
		String date = params.getString("date");
		String userId = params.getString("userId");
		String projectId = params.getString("projectId");
		return newIsource.sourceplanListOfProcess(date, userId, projectId);
	}

	/**
	 * Merges the two DAO results by position: row i of the progress query supplies actualDuration
	 * for row i of the plan query. The rows must line up one to one and res1 needs at least as
	 * many rows as res2, otherwise get(i) throws; for example, three progress rows update the
	 * first three plan rows and any extra plan rows keep actualDuration unset.
	 */
	public List<NewSourcePlanDto> projectResourceViewOfProgress(JSONObject params){
		String date = params.getString("date");
		String projectId = params.getString("projectId");
		List<NewSourcePlanDto> res1 = newIsource.projectResourceView(date, projectId);
		List<NewSourcePlanDto> res2 = newIsource.projectResourceViewOfProgress(date, projectId);
		for(int i=0;i<res2.size();i++){
			res1.get(i).setActualDuration(res2.get(i).getOriginalDuration());
		}
		return res1;
	}
	
	public List<ResourceUseDto> getLeftTreeOfProgress(JSONObject params){
		return newIsource.getLeftTreeOfProgress(params.getString("projectId"));
	}
	
	public List<ResourceUseDto> geteveryDayDurationOfProgress(JSONObject params){
		return newIsource.geteveryDayDurationOfProgress(params.getString("projectId"));
	}
	
	public String getExpectWorkMap(JSONObject params){
		return newIsource.getExpectWorkMap(params.getString("projectId"));
	}
}
