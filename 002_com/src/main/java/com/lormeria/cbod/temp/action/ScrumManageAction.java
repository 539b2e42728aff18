/*
 * Front for scrum management: versions and their tree, sprint backlog items, WBS trees and tasks,
 * baselines, version progress, update history and review state. Most methods pass their arguments
 * straight to one ScrumManageService and return its result. The ones taking plain ids first wrap
 * them in fresh ScrumVersionDto or RequirementsManagementDto objects with only the needed fields
 * set, because the service works on DTOs. Only loadReqState shapes its result itself, as a JSON
 * string.
 */
package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.BaseLineContentDto;
import com.lormeria.cbod.temp.bean.BaseLineDto;
import com.lormeria.cbod.temp.bean.RequirementsManagementDto;
import com.lormeria.cbod.temp.bean.ScrumReqHistoryDto;
import com.lormeria.cbod.temp.bean.ScrumVersionDto;
import com.lormeria.cbod.temp.bean.VersionAccountDto;
import com.lormeria.cbod.temp.service.imp.ScrumManageServiceImpl;
import com.lormeria.cbod.temp.service.inter.ScrumManageService;

import java.util.List;

import net.sf.json.JSONObject;

public class ScrumManageAction {
	
	/**
	 * One service per action instance, created here; every method goes through it.
	 */
	private ScrumManageService scrumManageService = new ScrumManageServiceImpl();
	
	/**
	 * 功能：删除版本</br>
	 * 参数：要删除的版本</br>
	 * 返回值：是否删除成功</br>
	 */
	public boolean deleteVersion(ScrumVersionDto newVersion) {
		return scrumManageService.deleteVersion(newVersion);
	}
	
	/**
	 * 功能：加载以当前项目ID为根节点的(scrum_version)版本树 </br> 
	 * 返回值：以当前项目ID为根节点的(scrum_version)版本树</br>
	 */
	public List<ScrumVersionDto> getVersionTreeByProjectId() {
		// No project id is passed, so the root project is whatever the service takes as current.
		return scrumManageService.getVersionTreeByProjectId();
	}
	
	/**
	 * 功能：新增版本 </br>
	 * 参数：要新增的scrumVersionDto</br>
	 * 返回值：新增后的scrumVersionDto </br>
	 */
	public ScrumVersionDto newVersion(ScrumVersionDto newVersion) {
		return scrumManageService.newVersion(newVersion);
	}
	
	/**
	 * 功能：更新版本 </br>
	 * 返回值：scrumVersionDto </br>
	 */
	public ScrumVersionDto updateVersion(ScrumVersionDto updateVersion) {
		return scrumManageService.updateVersion(updateVersion);
	}
	
	/**
	 * 功能：关联Sprintbacklog至版本(号) </br>
	 * 返回值：是否关联成功</br>
	 */
	public boolean relateSprintbacklogToVersion(List<RequirementsManagementDto> backlogList,ScrumVersionDto version) {
		return scrumManageService.relateSprintbacklogToVersion(backlogList,version);
	}
	
	/**
	 * 功能：取消关联Sprintbacklog版本 </br>
	 * 返回值：是否取消成功</br>
	 */
	public boolean unRelateSprintbacklogToVersion(List<RequirementsManagementDto> backlogList,ScrumVersionDto version) {
		return scrumManageService.unRelateSprintbacklogToVersion(backlogList, version);
	}
	
	/**
	 * 功能：获取当前选中版本(号)所对应Sprintbacklog </br>
	 * 返回值：获取当前选中版本(号)所对应Sprintbacklog</br>
	 */
	public List<RequirementsManagementDto> getSprintbacklogByVersion(ScrumVersionDto updateVersion) {
		return scrumManageService.getSprintbacklogByVersion(updateVersion);
	}
	
	/**
	 * 功能：查询scrum版本树查询所对应WBS </br>
	 * 返回值：查询scrum版本查询所对应WBS	</br>
	 */
	public TaskDto getProjectProcessWBSTree() {
		return scrumManageService.getProjectProcessWBSTree();
	}
	
	/**
	 * 功能：关联版本至WBS 树</br>
	 * 返回值：是否关联成功 </br>
	 */
	public boolean relateVersionToWbs(String versionId, TaskDto wbs) {
		// 封装一个版本
		ScrumVersionDto version = new ScrumVersionDto();
		// The DTO carries only the version id and an empty projectId; any other field keeps the
		// value the no-argument constructor gives it.
		version.setId(versionId);
		version.setProjectId(""); // 清空专门调用的参数
		return scrumManageService.relateVersionToWbs(version, wbs);
	}
	
	/**
	 * 功能：从WBS中查询出对应Task </br>
	 * 返回值：WBS中查询出的对应Task</br>
	 */
	public TaskDto getWBSProcessTaskTree(String wbsId,String reqId) {
		// 封装一个版本
		ScrumVersionDto version = new ScrumVersionDto();
		// Only relateWbsId is set on the version here; the requirement below carries only its
		// docId.
		version.setRelateWbsId(wbsId); // 设置参数
		// 封装一个需求
		RequirementsManagementDto sprintBacklog = new RequirementsManagementDto();
		sprintBacklog.setDocId(reqId); // 设置参数
		// This overload adds a sprint backlog item to the WBS lookup; the one-argument
		// getWBSProcessTaskTree further down passes the version alone.
		return scrumManageService.getWBSProcessTaskTree(version, sprintBacklog);
	}
	
	/**
	 * 功能：关联sprintbacklog到Task</br>
	 * 返回值： 是否关联成功 </br>
	 */
	public boolean relateSprintbacklogToTask(List<TaskDto> taskList,String versionId,String reqId) {
		// 封装一个版本
		ScrumVersionDto version = new ScrumVersionDto();
		// Here the version is identified by its id rather than by its WBS id as in
		// getWBSProcessTaskTree.
		version.setId(versionId); // 设置参数
		// 封装一个需求
		RequirementsManagementDto sprintBacklog = new RequirementsManagementDto();
		sprintBacklog.setDocId(reqId); // 设置参数
		// Argument order changes at the service: tasks, then backlog item, then version.
		return scrumManageService.relateSprintbacklogToTask(taskList,sprintBacklog,version);
	}
	
	/**
	 * 功能：取消关联sprintbacklog到Task</br>
	 * 返回值：是否取消成功 </br>
	 */
	public boolean unRelateSprintbacklogToTask(List<TaskDto> taskList,String reqId) {
		RequirementsManagementDto sprintbacklog = new RequirementsManagementDto();
		sprintbacklog.setDocId(reqId);
		// No version is built for unlinking; the backlog item carries its docId and an empty
		// projectId, as relateVersionToWbs does for the version.
		sprintbacklog.setProjectId(""); // 清空专门调用的参数
		return scrumManageService.unRelateSprintbacklogToTask(taskList,sprintbacklog);
	}
	/**
	 * 功能：查询与当前选择的Sprintbacklog相关的Task </br>
	 * 返回值：与当前选择的Sprintbacklog相关的Task的List</br>
	 */
	public List<TaskDto> getRelatedTaskList(String reqVo) {
		return scrumManageService.getRelatedTaskList(reqVo);
	}
	/**
	 * 功能： 修改sprint详细信息中的责任人</br>
	 * 返回值：是否修改成功</br>
	 */
	public boolean updateSprintResponsible(String reqList) {
		return scrumManageService.updateSprintResponsible(reqList);
	}
	/**
	 * 功能： 修改sprint详细信息</br>
	 * 返回值：修改结果</br>
	 */
	public String updateSprint(String reqJSON) {
		// Takes the sprint data as one string and passes it on unparsed; the String returned is
		// the service's result text unchanged.
		return scrumManageService.updateSprint(reqJSON);
	}
	
	
	/**
	 * 功能：提交版本号中的sprintbacklog的基本信息</br>
	 * 返回值：是否提交成功</br>
	 */
	public boolean submitSprintToBaseReq(String versionReqList,String versionId,String loginName) {
		// versionReqList is a single string, not a List, and is forwarded unparsed together with
		// the version id and login name.
		return scrumManageService.submitSprintToBaseReq(versionReqList,versionId,loginName);
	}
	
	/**
	 * 功能：获取当前用户的资源ID</br>
	 * 返回值：当前用户的资源ID</br>
	 */
	public String getCurrentUserResoursId() {
		return scrumManageService.getCurrentUserResoursId();
	}
	
	/**
	 * 功能：新增基线</br>
	 * 返回值：newBaseLineDto</br>
	 */
	public BaseLineDto newBaseLine(BaseLineDto newBaseLineDto,
			BaseLineDto selectBaseLineDto, ScrumVersionDto selectVersion,
			String addWay) {
		// addWay is forwarded as is; the action does not check it against the selected baseline or
		// version.
		return scrumManageService.newBaseLine(newBaseLineDto, selectBaseLineDto, selectVersion,addWay);
	}
	
	/**
	 * 功能：删除基线</br>
	 * 返回值：是否删除成功</br>
	 */
	public boolean deleteBaseLine(BaseLineDto baseLineDto) {
		return scrumManageService.deleteBaseLine(baseLineDto);
	}
	
	/**
	 * 功能：基线编辑</br>
	 * 返回值：编辑后的基线</br>
	 */
	public BaseLineDto updateBaseLine(BaseLineDto baseLineDto) {
		return scrumManageService.updateBaseLine(baseLineDto);
	}
	
	/**
	 * 功能：查询基线信息</br>
	 * 返回值：基线信息列表</br>
	 */
	public List<BaseLineDto> getBaseLineList() {
		return scrumManageService.getBaseLineList();
	}
	
	/**
	 * 功能：查询出基线项内容</br>
	 * 返回值：查询出基线项内容</br>
	 */
	public List<BaseLineContentDto> getBaseLineContentListByBaseLineId(BaseLineDto baseline) {
		return scrumManageService.getBaseLineContentListByBaseLineId(baseline);
	}
	
	/**
	 * 功能：获取可关联基线的版本号</br>
	 * 返回值：版本号列表</br>
	 */
	public List<ScrumVersionDto> getVersionToBaseLineList() {
		return scrumManageService.getVersionToBaseLineList();
	}
	
	/**
	 * 功能：sprint中按字段更新任务实际值</br>
	 * 返回值：更新后的任务</br>
	 */
	public TaskDto updateTaskActualByField(TaskDto currentTask,String field) {
		return scrumManageService.updateTaskActualByField(currentTask, field);
	}
	
	/**
	 * 功能：计算版本进度</br>
	 * 参数：当前版本</br>
	 * 返回值：版本进度所需数据</br>
	 */
	public VersionAccountDto getVersionAccountDataById(ScrumVersionDto currentVersion) {
		return scrumManageService.getVersionAccountDataById(currentVersion);
	}
	
	/**
	 * 功能：查询scrum版本树查询所对应WBS 树</br>
	 * 返回值：查询scrum版本树查询所对应WBS 树	</br>
	 */
	public TaskDto getWBSProcessTaskTree(String versionWbsId) {
		// 封装一个版本
		ScrumVersionDto version = new ScrumVersionDto();
		version.setRelateWbsId(versionWbsId); // 设置参数
		// One-argument form: only the version's relateWbsId is set and no backlog item is sent,
		// unlike the two-argument overload above.
		return scrumManageService.getWBSProcessTaskTree(version);
	}
	
	/**
	 * 功能：更新历程查询</br>
	 * 返回值：更新历程的集合</br>
	 */
	public List<ScrumReqHistoryDto> getHistoryByReqId(String reqId) {
		return scrumManageService.getHistoryByReqId(reqId);
	}
	
	/**
	 * 功能：获取罗列所有的SB的集合</br>
	 * 返回值：罗列所有的SB的集合</br>
	 */
	public List<RequirementsManagementDto> getRequirementsManagementList() {
		return scrumManageService.getRequirementsManagementList();
	}
	
	/**
	 * 功能：判断用户是否是该项目的项目经理</br>
	 * 返回值：判断是否是该项目的项目经理</br>
	 */
	public boolean isProjectManager() {
		// Like getVersionTreeByProjectId, it passes no user or project id, so both are resolved
		// inside the service.
		return scrumManageService.isProjectManager();
	}
	/**
	 * 功能：查询审核状态</br>
	 * 返回值：包含审核状态(reqState)的JSON字符串</br>
	 */
	public String loadReqState() {
		JSONObject param = new JSONObject();
		// Wraps the service value under the key reqState; if the service returns the string 1, the
		// method returns {"reqState":"1"}.
		param.put("reqState", scrumManageService.loadReqState());
		return param.toString() ;
	}
	
}
