/*
 * Declares queries for project resource planning. Plan and progress views return NewSourcePlanDto
 * lists for a project with either a role or a date range. Left-hand task trees come back as
 * ResourceUseDto, and calendar and work-hour data as CalendarWeekDto and String lists. No method
 * takes a JDBC Connection.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.NewSourcePlanDto;
import com.lormeria.cbod.bean.PmPlanResourceDto;
import com.lormeria.cbod.bean.ResourceUseDto;

import java.util.List;

public interface NewSourcePlanDao {

	/**
	 * Start and end times are Strings, so their format is whatever the implementation parses.
	 * sourceplanListOfProcess takes the same trio of project id, start and end for progress data.
	 */
	public abstract List<NewSourcePlanDto> sourceplanList(String projectid,
			String starttime, String endtime);

	public abstract List<NewSourcePlanDto> projectResourceView(String projectId, String roleId);

	public abstract List<PmPlanResourceDto> getsourceList(String projectid);

	/**
	 * This takes a PmPlanResourceDto as the filter, alongside the project id passed separately.
	 */
	public abstract List<PmPlanResourceDto> getSomesourceList(
			PmPlanResourceDto ResourceDto, String projectId);

	public abstract List<ResourceUseDto> getLeftTree(String projectID);

	public abstract List<String> getProjectDayWorkHour(String resourceId);

	/**
	 * This returns a raw List, so the element type is not checked at compile time, and
	 * showProjectActualDuration does the same.
	 */
	public abstract List showProjectDuration(String projectId,String roleId);

	public abstract List<CalendarWeekDto> getCalendarWeekDtoList(String projectId);

	/**@param projectId
	 * @return
	 */
	public abstract List showProjectActualDuration(String projectId);

	/** 进度甘特图
	 * @param projectId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public abstract List<NewSourcePlanDto> sourceplanListOfProcess(String projectId, String startDate, String endDate);

	/** 项目资源视图——进度数据获取
	 * @param projectId
	 * @param roleId
	 * @return
	 */
	public abstract List<NewSourcePlanDto> projectResourceViewOfProgress(String projectId, String roleId);

	/**项目资源视图——资源线左侧任务列表
	 * @param resource_id
	 * @return
	 */
	public abstract List<ResourceUseDto> getLeftTreeOfProgress(String resource_id);

	/** 进度数据——每日进度数据获取
	 * @param projectId
	 * @return
	 */
	public abstract List<ResourceUseDto>  geteveryDayDurationOfProgress(String projectId);

	/** 每日进度构建集合——计算每日应工作量
	 * @param projectId
	 * @return
	 */
	public abstract String getExpectWorkMap(String projectId);

	
}
