/*
 * Declares persistence for scrum work: versions and their tree, sprint backlog requirements linked
 * to versions and WBS tasks, baselines built from requirements, and per-version statistics such as
 * pie data, counts and durations. Many methods take a java.sql.Connection and declare Exception,
 * so a caller can run several of these steps on one connection it owns. Sprint changes and
 * responsible assignments arrive as strings or net.sf.json values instead of typed DTOs.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.BaseLineContentDto;
import com.lormeria.cbod.temp.bean.BaseLineDto;
import com.lormeria.cbod.temp.bean.PieDataDto;
import com.lormeria.cbod.temp.bean.RequirementsManagementDto;
import com.lormeria.cbod.temp.bean.ScrumReqHistoryDto;
import com.lormeria.cbod.temp.bean.ScrumVersionDto;
import com.lormeria.cbod.temp.bean.VersionAccountDto;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ScrumManageDao {
	public List<ScrumVersionDto> getVersionTreeByProjectId();

	public ScrumVersionDto newVersion(ScrumVersionDto version);

	public boolean deleteVersion(ScrumVersionDto version);

	public ScrumVersionDto updateVersion(ScrumVersionDto version);

	public boolean relateSprintbacklogToVersion(List<RequirementsManagementDto> reqs, ScrumVersionDto version);

	public boolean unRelateSprintbacklogToVersion(List<RequirementsManagementDto> reqs, ScrumVersionDto version);

	public boolean relateVersionToWbs(ScrumVersionDto version, TaskDto task);

	public List<RequirementsManagementDto> getSprintbacklogByVersion(ScrumVersionDto version);

	/**
	 * Same lookup as the overload above, but it runs on the given connection and lets failures
	 * propagate as Exception.
	 */
	public List<RequirementsManagementDto> getSprintbacklogByVersion(ScrumVersionDto version, Connection conn)
			throws Exception;

	public boolean relateSprintbacklogToTask(List<TaskDto> tasks, RequirementsManagementDto req,
			ScrumVersionDto version);

	public boolean unRelateSprintbacklogToTask(List<TaskDto> tasks, RequirementsManagementDto req);

	public List<TaskDto> getWBSByProjectId(String id, Connection conn);

	/**
	 * Both map lookups are keyed by a version id string and run on the caller's connection.
	 */
	public Map<String, String> getRelatedWbsIdMap(String versionId, Connection conn);

	public Map<String, String> getSprintRelatedTaskIdMap(String versionId, Connection conn);

	/**
	 * Task selection is driven by a JSONObject, so its expected keys are set by the
	 * implementation.
	 */
	public List<TaskDto> getRelatedTaskList(JSONObject obj, Connection conn) throws Exception;

	/**
	 * Takes the sprints as a single string and returns a string result, not a boolean.
	 */
	public String updateSprint(String sprints);

	public boolean updateVersionReqNeedSubmit(String sprints);

	/**
	 * Unlike the overload at the end of the interface, this one takes a status value, has no
	 * connection and returns a boolean.
	 */
	public boolean updateVersionStatus(int versionId, int v);

	public boolean updateSprintResponsible(JSONArray obj);

	public boolean submitSprintToBaseReq(List<RequirementsManagementDto> reqs, JSONObject obj);

	public String getCurrentUserResoursId();

	public void newBaseLine(BaseLineDto baseLine, Connection conn) throws Exception;

	public BaseLineDto updateBaseLine(BaseLineDto baseLine);

	public boolean deleteBaseLine(BaseLineDto baseLine);

	/**
	 * The original requirement ids arrive as map entries, and buildBaseLineContent below takes a
	 * map from string keys to requirements.
	 */
	public List<RequirementsManagementDto> getBuildBaseLineContentByOriginalReqIds(Map<String, String> originalReqIds,
			Connection conn) throws Exception;

	public void buildBaseLineContent(Map<String, RequirementsManagementDto> map, BaseLineDto baseLine,
			Connection conn) throws Exception;

	public List<BaseLineDto> getBaseLineList();

	public List<BaseLineContentDto> getBaseLineContentListByBaseLineId(BaseLineDto baseLine);

	public List<BaseLineContentDto> getBaseLineContentListByBaseLineId(BaseLineDto baseLine, Connection conn)
			throws Exception;

	public List<ScrumVersionDto> getVersionToBaseLineList();

	public void updateVersionToBase(String id, Connection conn) throws Exception;

	public TaskDto updateTaskActualByField(TaskDto task, String taskField);

	public List<PieDataDto> getPieDataByVersion(ScrumVersionDto version, Connection conn) throws Exception;

	public int getReqCountByVersion(ScrumVersionDto version, Connection conn) throws Exception;

	public int getTaskCountByVersion(ScrumVersionDto version, Connection conn) throws Exception;

	public VersionAccountDto getExpAndActDura(ScrumVersionDto version, Connection conn) throws Exception;

	/**
	 * The public modifier is absent here and on the next method, but interface methods are public
	 * anyway.
	 */
	Map<String, RequirementsManagementDto> getSprintbacklogDuraMapByVersion(ScrumVersionDto version, Connection conn)
			throws Exception;

	List<ScrumReqHistoryDto> getHistoryByReqId(String reqId);

	public List<RequirementsManagementDto> getRequirementsManagementList(String projectId);
	
	public boolean isProjectManager();
	
	public JSONArray loadReqState(String statusID,int reqType);
	
	/**
	 * Takes a project id and a connection and returns a String, which sets it apart from the
	 * boolean overload above.
	 */
	public String updateVersionStatus(int versionId, int projectId, Connection conn) throws Exception;
}
