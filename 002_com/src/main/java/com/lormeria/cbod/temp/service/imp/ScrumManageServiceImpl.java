/*
 * Serves the version (sprint) and baseline screens. It builds version and WBS task trees from flat
 * DAO lists. It links requirements to versions by copying their document folders between a
 * project's main folder and its version folders under the web root. It also creates baselines in
 * one transaction and computes duration statistics for a version. Most methods delegate straight
 * to ScrumManageDao. The methods that open a Hibernate session pass its JDBC connection to every
 * DAO call and close it in finally. Exceptions are logged and turned into false, null or a partial
 * result instead of being rethrown.
 */
package com.lormeria.cbod.temp.service.imp;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileTools;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.ProjectDto;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.temp.bean.BaseLineContentDto;
import com.lormeria.cbod.temp.bean.BaseLineDto;
import com.lormeria.cbod.temp.bean.PieDataDto;
import com.lormeria.cbod.temp.bean.RequirementsManagementDto;
import com.lormeria.cbod.temp.bean.ScrumReqHistoryDto;
import com.lormeria.cbod.temp.bean.ScrumVersionDto;
import com.lormeria.cbod.temp.bean.VersionAccountDto;
import com.lormeria.cbod.temp.dao.imp.FlexUser;
import com.lormeria.cbod.temp.dao.imp.ScrumManageDaoImpl;
import com.lormeria.cbod.temp.dao.inter.ScrumManageDao;
import com.lormeria.cbod.temp.service.inter.ScrumManageService;

import flex.messaging.FlexContext;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ScrumManageServiceImpl extends DbConnection implements ScrumManageService {
	private static Log log = LogFactory.getLog(ScrumManageServiceImpl.class);
	/**
	 * Each service instance creates its own DAO, while mainDao comes from the DAOFactory singleton
	 * and supplies the project, task, link and resource queries.
	 */
	private ScrumManageDao scrumVersionManageDao = new ScrumManageDaoImpl();
	private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();
	
	/**
	 * 删除版本(通过测试计划服务删除);
	 */
	public boolean deleteVersion(ScrumVersionDto newVersion) {
		
		// The id and projectId are parsed as ints, so a non-numeric value throws
		// NumberFormatException before the test plan service is called. The "flag" of the returned
		// JSON is the result.
		JSONObject param = new JSONObject();
		param.put("id", Integer.parseInt(newVersion.getId()));
		param.put("flag", 1);
		param.put("projectId", Integer.parseInt(newVersion.getProjectId()));
		param.put("userName", FlexUser.summary().getLoginname());
		// The path given to deletePlan is the file folder under the web application's real root.
		param.put("path", FlexContext.getHttpRequest().getRealPath("/") + "/file/");
		param.put("caseBug", 0);
		
		TcPlanService tcPlanService = ServiceFactory.getInstance().getTcPlanService();
		JSONObject obj = tcPlanService.deletePlan(param);
		return obj.getBoolean("flag");
	}
	/**
	 * 获取项目下版本信息以及版本维护者,经层级处理成版本树
	 */
	public List<ScrumVersionDto> getVersionTreeByProjectId() {
		// Builds the tree in place with O(n²) comparisons: each node collects every node whose
		// parentId equals its id, and only nodes with a null parentId are returned as roots. A
		// node whose parentId matches no loaded id is attached nowhere and drops out.
		List<ScrumVersionDto> allVersionList = scrumVersionManageDao.getVersionTreeByProjectId();
		List<ScrumVersionDto> finallVersionList = new ArrayList<ScrumVersionDto>();
		for(ScrumVersionDto parent : allVersionList){
			for(ScrumVersionDto child : allVersionList){
				if(child.getParentId() != null && parent.getId().equals(child.getParentId())){
					if(parent.getChildren() == null){
						parent.setChildren(new ArrayList<ScrumVersionDto>());
					}
					parent.getChildren().add(child);
				}
			}	
			if(parent.getParentId() == null){
				finallVersionList.add(parent);
			}
		}
		return finallVersionList;
	}
	/**
	 * 新增版本信息
	 */
	public ScrumVersionDto newVersion(ScrumVersionDto newVersion) {
		return  scrumVersionManageDao.newVersion(newVersion);
	}
	/**
	 * 更新版本信息
	 */
	public ScrumVersionDto updateVersion(ScrumVersionDto updateVersion) {
		return  scrumVersionManageDao.updateVersion(updateVersion);
	}
	/**
	 * 根据版本信息获取需求集合;
	 */
	public List<RequirementsManagementDto> getSprintbacklogByVersion(ScrumVersionDto version) {
		return scrumVersionManageDao.getSprintbacklogByVersion(version);
	}
	/**
	 * 关联需求集合到版本;
	 */
	public boolean relateSprintbacklogToVersion(List<RequirementsManagementDto> backlogList, ScrumVersionDto version) {
		// Documents live under requirementDoc/project_<projectId> below the web root: main holds
		// the baseline copies and version_<id> holds the copies for one version.
		String basePath = FlexContext.getHttpRequest().getRealPath("/") + "/";
		String destDir = "requirementDoc/project_" + version.getProjectId() + "/version_" + version.getId();
		String srcDir = "requirementDoc/project_" + version.getProjectId() + "/main";
		String destPath = basePath+destDir;
		String srcPath = basePath+srcDir;
		try{
			FileTools.createDirs(destPath);
			StringBuffer tempDestPath = new StringBuffer("");
			StringBuffer tempSrcPath = new StringBuffer("");
			StringBuffer sprintDir = new StringBuffer("");
			// Example: req_dir "requirementDoc/project_5/main/12/spec.html", docId 40 and version
			// 7 copy main/12 to version_7/40 and set oldReq_dir to
			// requirementDoc/project_5/version_7/40/spec.html.
			for(RequirementsManagementDto sprint : backlogList){
				tempDestPath = new StringBuffer("");
				tempSrcPath = new StringBuffer("");
				sprintDir  = new StringBuffer("");
				tempDestPath.append(destPath).append(File.separator).append(sprint.getDocId());
				tempSrcPath.append(new File(basePath + sprint.getReq_dir()).getParent());
				// Both paths must resolve strictly below their bases. A requirement file sitting
				// directly in main, whose parent is main itself, therefore fails the check and the
				// method returns false.
				checkInsideDir(destPath, tempDestPath.toString());
				checkInsideDir(srcPath, tempSrcPath.toString());
				FileTools.copyFolder(new File(tempSrcPath.toString()), new File(tempDestPath.toString()));

				// oldReq_dir is stored relative to the web root and keeps the original file name
				// inside the new copy.
				sprintDir.append(destDir).append(File.separator).append(sprint.getDocId()).append(File.separator).append(new File(sprint.getReq_dir()).getName());
				sprint.setOldReq_dir(sprintDir.toString());
			}
			
			// All folders are copied before the DAO update, and an exception in either stage is
			// caught and ends in false.
			if(scrumVersionManageDao.relateSprintbacklogToVersion(backlogList, version)){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 取消关联需求集合到版本;
	 */
	public boolean unRelateSprintbacklogToVersion(List<RequirementsManagementDto> backlogList, ScrumVersionDto version) {
		try{
			// Each linked requirement has a folder named by its oldReq_id inside this version's
			// folder.
			String destDir = "requirementDoc/project_" + version.getProjectId() + "/version_" + version.getId();
			StringBuffer tempDestPath = new StringBuffer(FlexContext.getHttpRequest().getRealPath("/") + "/");
			tempDestPath.append(destDir).append("/");
			String basePath = tempDestPath.toString();
			for(RequirementsManagementDto sprint : backlogList){
				tempDestPath = new StringBuffer("");
				tempDestPath.append(basePath).append(sprint.getOldReq_id());
				// An oldReq_id that resolves to the version folder itself or to somewhere outside
				// it fails the check, which stops the loop and returns false.
				checkInsideDir(basePath, tempDestPath.toString());
				FileTools.delDir(tempDestPath.toString());
			}
			if(scrumVersionManageDao.unRelateSprintbacklogToVersion(backlogList, version)){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取项目的工程WBS树,以项目为根节点;
	 */
	public TaskDto getProjectProcessWBSTree() {
		// The session's JDBC connection is shared by both DAO calls and is closed in finally on
		// every path.
		Session session = openSession();
		Connection conn = session.connection();
		String projectId = FlexUser.projectId();
		try {
			ProjectDto project = mainDao.getProjectTreeRoot(projectId, conn, "process");
			
			List<TaskDto> tasks = scrumVersionManageDao.getWBSByProjectId(project.getId(),conn);
			
			// The project itself becomes a synthetic root task that carries the project's planned
			// and actual dates and durations.
			TaskDto pro_task = new TaskDto();
			pro_task.setuID(project.getId());
			pro_task.setName(project.getName());
			pro_task.setExpectStart(project.getStartDate());
			pro_task.setExpectFinish(project.getFinishDate());
			pro_task.setOriginalDuration(project.getOriginalDuration());
			pro_task.setActualDuration(project.getActualDuration());
			pro_task.setActualStart(project.getActualStartDate());
			pro_task.setActualFinish(project.getActualFinishDate());
			pro_task.setParentTask(null);
						
			// Loaded tasks are linked to each other, and each child also gets a back reference
			// through setParentTask. Tasks with a null parentId are hung under the project root.
			// Any exception returns null.
			for(TaskDto parent : tasks){
				for(TaskDto child : tasks){
					if(child.getParentId() != null && parent.getuID().equals(child.getParentId()) ){
						child.setParentTask(parent);
						if(parent.getChildren() == null){
							parent.setChildren(new ArrayList<TaskDto>());
						}
						parent.getChildren().add(child);
					}
				}	
				if(parent.getParentId() == null){
					parent.setParentTask(pro_task);
					pro_task.getChildren().add(parent);
				}
			}
			return pro_task;
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}finally {
			closeSession(null, null, conn, session);
		}
	}
	
	private void initNoRelatedTasksTree(String taskId,TaskDto task,TaskDto finalWbs){
		if(task.getChildren() != null){
			for(TaskDto taskTemp : task.getChildren()){
				if(taskTemp.getuID().equals(taskId)){
					finalWbs = taskTemp;
					return;
				}else{
					initNoRelatedTasksTree(taskId,taskTemp,finalWbs);
				}
			}
		}else{
			return;
		}
		
	}
	
	/**
	 * 将任务包和版本进行关联绑定
	 */
	public boolean relateVersionToWbs(ScrumVersionDto version, TaskDto wbs) {
		return scrumVersionManageDao.relateVersionToWbs(version, wbs);
	}
	
	
	/**
	 * 获取关联wbs父节点下所有任务包，已经关联到需求的wbs不能在此处选中;
	 */
	public TaskDto getWBSProcessTaskTree(ScrumVersionDto version,RequirementsManagementDto sprintBacklog) {
		// Without a related WBS id there is no subtree to return, so null comes back before a
		// session is opened.
		if(version.getRelateWbsId()==null){
			return null;
		}
		Session session = openSession();
		Connection conn = session.connection();
		String projectId = FlexUser.projectId();
		TaskDto pro_task = new TaskDto();
		TaskDto finalWbs = new TaskDto();
		try {
			List<TaskDto> tasks = mainDao.getTasksProgressByProjectId(projectId, conn);
			
			// The keys of this map are the task ids already linked to this requirement.
			Map<String,String> relatedTaskIdMap = scrumVersionManageDao.getSprintRelatedTaskIdMap(sprintBacklog.getDocId(),conn);

			for(TaskDto parent : tasks){
				for(TaskDto child : tasks){
					// A child that is already linked, or whose gantt type is "2", is never
					// attached to its parent, so it and its whole subtree are absent from the
					// returned tree and cannot be chosen.
					if( !relatedTaskIdMap.containsKey(child.getuID()) && !"2".equals(child.getGanttType())) {
						//过滤已经被关联到sprint的任务包wbs ，并处理父子关系
						if( child.getParentId() != null && parent.getuID().equals(child.getParentId()) ){
							child.setParentTask(parent);
							if(parent.getChildren() == null){
								parent.setChildren(new ArrayList<TaskDto>());
							}
							parent.getChildren().add(child);
						}
					}
				}
				// The node whose uID equals the version's related WBS id is returned with its
				// filtered subtree. If no node matches, an empty TaskDto is returned; on an
				// exception, whatever was found so far is returned.
				if(parent.getuID().equals(version.getRelateWbsId()))
				{
					finalWbs = parent;
				}
			}
			return finalWbs;
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return finalWbs;
		}finally {
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * 将需求集合和工程任务包进行关联绑定
	 */
	public boolean relateSprintbacklogToTask(List<TaskDto> taskList,
			RequirementsManagementDto sprintbacklog,ScrumVersionDto currentVersion) {
		return scrumVersionManageDao.relateSprintbacklogToTask(taskList, sprintbacklog,
				currentVersion);
	}
	
	/**
	 * 取消关联需求集合和工程任务包;
	 */
	public boolean unRelateSprintbacklogToTask(List<TaskDto> taskList,
			RequirementsManagementDto sprintbacklog) {
		return scrumVersionManageDao.unRelateSprintbacklogToTask(taskList, sprintbacklog);
	}
	
	public static void main(String[] args){
		
	}
	/**
	 * 根据需求获取其关联的任务列表
	 */
	public List<TaskDto> getRelatedTaskList(String reqVo) {
		// The request is decoded to a string and parsed as a JSON object whose projectId drives
		// every project-wide lookup below.
		String versionReqObj = Ixvavex.getUTFString(reqVo);
		JSONObject versionReqVo = JSONObject.fromObject(versionReqObj);
		
		Session session = openSession();
		Connection conn = session.connection();
		List<TaskDto> tasks = null;
		try {
			
			
			tasks = scrumVersionManageDao.getRelatedTaskList(versionReqVo,conn);
			
			// Resources, predecessor links, task codes, document assignments, successor links and
			// actual durations are each fetched once for the whole project, then matched to the
			// related tasks by uID in treeNormalSet.
			Map<String,List<ResourceDto>> taskResourceListMap =	mainDao.setTaskResourceForProgressMap(versionReqVo.getString("projectId"),conn);
			
			
			List<LinkDto> projectPreLinkList = mainDao.setPredecessorLinkProgressByTaskId(versionReqVo.getString("projectId"),conn);
			
			
			Map<String,TaskCodeDto> projectTaskCodeAssignListMap = mainDao.setTaskCodeProgressByTaskIdMap(versionReqVo.getString("projectId"),conn);
			
			
			Map<String,List<AssignDocDto>> projectAssignDocListMap = mainDao.setTaskDocAssignListProgressByTaskIdMap(versionReqVo.getString("projectId"),conn);
			
			
			List<LinkDto> projectPostLinkList = mainDao.setPostLinksProgress(versionReqVo.getString("projectId"),conn);
			Map<String,BigDecimal> actDuraMap = mainDao.getProcessTaskDuration(versionReqVo.getString("projectId"),conn);
			treeNormalSet(tasks,taskResourceListMap, projectPreLinkList,
					projectTaskCodeAssignListMap, projectAssignDocListMap,
					projectPostLinkList,actDuraMap);
			
		}catch (Exception e) {
			// A failure, including a missing projectId key, is logged and the tasks loaded so far
			// are returned. That is null if the first query failed, otherwise tasks with partial
			// or no enrichment.
			log.error(e.getMessage());
			e.printStackTrace();
			return tasks;
		}finally {
			closeSession(null, null, conn, session);
		}
		return tasks;
	}
	public void treeNormalSet(List<TaskDto> tasks,Map<String,List<ResourceDto>> taskResourceListMap,List<LinkDto> projectPreLinkList,Map<String,TaskCodeDto> projectTaskCodeAssignListMap,Map<String,List<AssignDocDto>> projectAssignDocListMap,List<LinkDto> projectPostLinkList,Map<String,BigDecimal> actDuraMap)throws Exception{
		// Each task is matched by uID. A null map argument is skipped, but both link lists are
		// iterated directly and must not be null. Resources, links and documents are appended to
		// existing lists, so a second call on the same tasks adds duplicates, while actual
		// duration and task code are replaced.
		for(TaskDto temp : tasks){
			// The actual duration from actDuraMap overrides the value loaded with the task.
			if(actDuraMap!=null && actDuraMap.containsKey(temp.getuID())){
				temp.setActualDuration(actDuraMap.get(temp.getuID()));
			}
			
			if(taskResourceListMap != null && taskResourceListMap.containsKey(temp.getuID())){
				if(temp.getResourceList() == null){
					temp.setResourceList(new ArrayList<ResourceDto>());
				}
				temp.getResourceList().addAll(taskResourceListMap.get(temp.getuID()));
			}
				
			// The whole link list is scanned for every task, matching on currentTaskId, so the
			// cost is tasks times links.
			for(LinkDto preLinkDto : projectPreLinkList){
				if(temp.getuID().equals(preLinkDto.getCurrentTaskId())){
					if(temp.getPredecessorLinks() == null){
						temp.setPredecessorLinks(new ArrayList<LinkDto>());
					}
					temp.getPredecessorLinks().add(preLinkDto);
				}
			}
			if(projectTaskCodeAssignListMap != null && projectTaskCodeAssignListMap.containsKey(temp.getuID())){
				temp.setTaskCode(projectTaskCodeAssignListMap.get(temp.getuID()));
			}
			if(projectAssignDocListMap != null && projectAssignDocListMap.containsKey(temp.getuID())){
				if(temp.getTaskDocs() == null){
					temp.setTaskDocs(new ArrayList<AssignDocDto>());
				}
				temp.getTaskDocs().addAll(projectAssignDocListMap.get(temp.getuID()));
			}
			for(LinkDto postlinkDto : projectPostLinkList){
				if(temp.getuID().equals(postlinkDto.getCurrentTaskId())){
					if(temp.getPostLinks() == null){
						temp.setPostLinks(new ArrayList<LinkDto>());
					}
					temp.getPostLinks().add(postlinkDto);
				}
			}
		}
	}
	/**
	 * 更新迭代需求;
	 */
	public String updateSprint(String reqJSON) {
		return scrumVersionManageDao.updateSprint(reqJSON);
	}
	
	/**
	 * 更新版本状态;
	 */
	public boolean updateVersionStatus(int versionId,int projectId) {
		return scrumVersionManageDao.updateVersionStatus(versionId, projectId);
	}
	/**
	 * 设置版本需求待提交标志;
	 */
	public boolean updateVersionReqNeedSubmit(String reqJSON) {
		return scrumVersionManageDao.updateVersionReqNeedSubmit(reqJSON);
	}
	/**
	 * 设置需求责任人以及预计用时
	 */
	public boolean updateSprintResponsible(String reqList) {
		String versionReqObj = Ixvavex.getUTFString(reqList);
		// The decoded text must be a JSON array; it is passed to the DAO without further checks.
		JSONArray versionReqArray = JSONArray.fromObject(versionReqObj);
		return scrumVersionManageDao.updateSprintResponsible(versionReqArray);
	}
	/**
	 * 将迭代需求向基线需求提交;
	 */
	public boolean submitSprintToBaseReq(String versionReqList,String versionId,String loginName) {
		
	     // The project id from FlexUser must parse as an integer. versionId is used as given, both
	     // in the DAO parameters and in the source folder name.
	     Integer projectId = Integer.valueOf(FlexUser.projectId());
	     String versionReqObj = versionReqList;
	     JSONObject param = new JSONObject();
	     param.put("projectId", projectId);
	     param.put("versionId", versionId);
	     param.put("loginName", loginName);
		
		List<RequirementsManagementDto> sprintbacklogList = new ArrayList<RequirementsManagementDto>();
		// Every backslash in the raw JSON text becomes "/" before parsing, so paths use the
		// separator getDirName looks for. Each element needs rqId, reqName and currentFilePath;
		// this parsing runs before the try block, so its exceptions reach the caller.
		JSONArray versionReqArray = JSONArray.fromObject(versionReqObj.replaceAll("\\\\", "/"));
		JSONObject item = new JSONObject();
		RequirementsManagementDto reqDto = new RequirementsManagementDto();
		for(int i=0;i<versionReqArray.size();i++){
			item = (JSONObject)versionReqArray.get(i);
			reqDto = new RequirementsManagementDto();
			reqDto.setDocId(item.getString("rqId"));
			reqDto.setDocName(item.getString("reqName"));
			// docId and oldReq_id both take rqId.
			reqDto.setOldReq_id(item.getString("rqId"));
			reqDto.setReq_dir(item.getString("currentFilePath"));
			sprintbacklogList.add(reqDto);
		}
		
		
		// The copy runs in the reverse direction from relateSprintbacklogToVersion: from
		// version_<versionId> back to main.
		String basePath = FlexContext.getHttpRequest().getRealPath("/") + "/";
		String srcDir = "requirementDoc/project_" + projectId.toString() + "/version_" + versionId;
		String destDir = "requirementDoc/project_" + projectId.toString() + "/main";
		String destPath = basePath+destDir;
		String srcPath = basePath+srcDir;
		
		try{
			FileTools.createDirs(destPath);
			StringBuffer tempDestPath = new StringBuffer("");
			StringBuffer tempSrcPath = new StringBuffer("");
			String dirName = "";
			// Rejects a versionId that would place the source folder outside this project's
			// document folder.
			checkInsideDir(basePath + "requirementDoc/project_" + projectId.toString(), srcPath);
			
			for(RequirementsManagementDto sprint : sprintbacklogList){
				// The folder name is the file name without .html. For example, currentFilePath
				// "x/version_3/spec.html" gives "spec", so version_3/spec is copied to main/spec.
				dirName = getDirName(sprint.getReq_dir());
				tempDestPath = new StringBuffer("");
				tempSrcPath = new StringBuffer("");
				tempDestPath.append(destPath).append(File.separator).append(dirName);
				tempSrcPath.append(srcPath).append(File.separator).append(dirName);
				checkInsideDir(destPath, tempDestPath.toString());
				checkInsideDir(srcPath, tempSrcPath.toString());
				
				FileTools.copyFolder(new File(tempSrcPath.toString()), new File(tempDestPath.toString()));
			}
			if(scrumVersionManageDao.submitSprintToBaseReq(sprintbacklogList,param)){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 从需求文档路径中取出文件名(去掉目录和.html后缀)作为目录名;
	 */
	private static void checkInsideDir(String baseDir, String path) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links before comparing. The target must
		// lie strictly below base, so a path equal to base is refused too. Each public caller
		// catches the IOException and returns false.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if(!target.startsWith(base + File.separator)){
			throw new IOException("Path outside of directory " + baseDir + ": " + path);
		}
	}
	
	/**
	 * Takes the text after the last "/" up to the last ".html", e.g. "a/b/spec.html" gives "spec".
	 * With no "/" it starts at index 0, and with no ".html" end is -1 and substring throws.
	 */
	private String getDirName(String dir){
		int begin = dir.lastIndexOf("/")+1;
		int end = dir.lastIndexOf(".html");
		
		return dir.substring(begin,end);
	}
	/**
	 * 获取当前用户的用户id;
	 */
	public String getCurrentUserResoursId() {
		return scrumVersionManageDao.getCurrentUserResoursId();
	}
	
	/**
	 * 获取基线下包含的需求列表;
	 */
	public List<BaseLineContentDto> getBaseLineContentListByBaseLineId(
			BaseLineDto baseline) {
		return scrumVersionManageDao.getBaseLineContentListByBaseLineId(baseline);
	}
	/**
	 * 获取当前项目拥有的基线列表;
	 */
	public List<BaseLineDto> getBaseLineList() {
		return scrumVersionManageDao.getBaseLineList();
	}
	/**
	 * 创建新基线;
	 */
	public BaseLineDto newBaseLine(BaseLineDto baseLineDto,BaseLineDto selectBaseLineDto,ScrumVersionDto selectVersion,String addWay){
		Session session = openSession();
		Connection conn = session.connection();
		
		try {
			// All writes share one connection with auto-commit off, so the baseline row, its
			// contents and the version update are committed together or rolled back together.
			conn.setAutoCommit(false);
			
			scrumVersionManageDao.newBaseLine(baseLineDto,conn);
			List<BaseLineContentDto> baselineContentList = new ArrayList<BaseLineContentDto>();
			Map<String,RequirementsManagementDto> reqIdMap = new HashMap<String,RequirementsManagementDto>();
			// In "overlay" mode the new baseline starts from the selected baseline's contents,
			// keyed by old requirement id; in any other mode it starts empty.
			if("overlay".equals(addWay)){
				baselineContentList = scrumVersionManageDao.getBaseLineContentListByBaseLineId(selectBaseLineDto, conn);
				RequirementsManagementDto req = null;
				for(BaseLineContentDto content : baselineContentList){
					req = new RequirementsManagementDto(); 
					req.setDocId(content.getSprintId());
					req.setOldReq_id(content.getOldReqId());
					req.setVersionId(content.getVersionId());
					req.setProjectId(content.getProjectId());
					reqIdMap.put(content.getOldReqId(), req);
				}
			}
			// The selected version's requirements are put into the map afterwards, so they replace
			// baseline entries with the same old id. Example: baseline A,B plus version B,C yields
			// A from the baseline and B,C from the version.
			List<RequirementsManagementDto> selectVersionBacklogList = scrumVersionManageDao.getSprintbacklogByVersion(selectVersion, conn);
			for(RequirementsManagementDto backLog : selectVersionBacklogList){
				reqIdMap.put(backLog.getOldReq_id(), backLog);
			}
			
			scrumVersionManageDao.buildBaseLineContent(reqIdMap,baseLineDto, conn);
			// The selected version is updated through updateVersionToBase inside the same
			// transaction, just before the commit.
			scrumVersionManageDao.updateVersionToBase(selectVersion.getId(), conn);
			conn.commit();
			
			return baseLineDto;
		} catch (Exception e) {
			// Any failure rolls back, logs a failed rollback separately and returns null; the
			// session is closed in finally either way.
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}finally{
			closeSession(null, null, conn, session);
		}
	}
	/**
	 * 删除指定基线;
	 */
	public boolean deleteBaseLine(BaseLineDto baseLineDto) {
		return scrumVersionManageDao.deleteBaseLine(baseLineDto);
	}
	/**
	 * 更新基线信息;
	 */
	public BaseLineDto updateBaseLine(BaseLineDto baseLineDto) {
		return scrumVersionManageDao.updateBaseLine(baseLineDto);
	}
	/**
	 * 获取可用于创建基线的版本列表;
	 */
	public List<ScrumVersionDto> getVersionToBaseLineList() {
		return scrumVersionManageDao.getVersionToBaseLineList();
	}
	/**
	 * 更新关联的任务的实际工期;
	 */
	public TaskDto updateTaskActualByField(TaskDto currentTask, String field) {
		return scrumVersionManageDao.updateTaskActualByField(currentTask, field);
	}
	/**
	 * 获取项目下指定迭代的统计信息
	 */
	public VersionAccountDto getVersionAccountDataById(ScrumVersionDto currentVersion) {
		
		Session session = openSession();
		Connection conn = session.connection();
		
		VersionAccountDto versionAccountDto = new VersionAccountDto();
		try {
			versionAccountDto.setId(currentVersion.getId());
			// Expected and actual durations for each requirement, keyed by docId.
			Map<String,RequirementsManagementDto> duraVersionBacklogMap =  new HashMap();
			duraVersionBacklogMap = scrumVersionManageDao.getSprintbacklogDuraMapByVersion(currentVersion, conn);
			List<RequirementsManagementDto> selectVersionBacklogList = scrumVersionManageDao.getSprintbacklogByVersion(currentVersion, conn);
			for(RequirementsManagementDto backLog : selectVersionBacklogList){
				// Requirements missing from the duration map keep whatever durations and percent
				// the list query gave them.
				if(duraVersionBacklogMap.containsKey(backLog.getDocId())){
					backLog.setActDura(duraVersionBacklogMap.get(backLog.getDocId()).getActDura());
					backLog.setExpDura(duraVersionBacklogMap.get(backLog.getDocId()).getExpDura());
					
					// The percent is the ratio rounded half-even to two places, then multiplied by
					// 100. For example, actual 1 and expected 3 give 0.33, then 33.00. A zero
					// expected duration gives 0 instead of dividing.
					if(backLog.getExpDura().signum() == 0){
						backLog.setDuraCompletePercent(new BigDecimal(0));
					}else{
						backLog.setDuraCompletePercent(
								backLog.getActDura().divide(backLog.getExpDura(), 2, BigDecimal.ROUND_HALF_EVEN)
								.multiply(new BigDecimal(100))
							);
					}
					// The remainder is expected minus actual and becomes negative when the actual
					// duration exceeds the estimate.
					backLog.setRemainderDura(backLog.getExpDura().subtract(backLog.getActDura()));
				}
			}
			versionAccountDto.setBacklogList(selectVersionBacklogList);
			// Version totals come from a separate query and use the same zero guard and rounding.
			// For example, actual 6 of expected 8 gives 0.75, then 75.00.
			VersionAccountDto versionCount = scrumVersionManageDao.getExpAndActDura(currentVersion, conn);
			versionAccountDto.setExpDura(versionCount.getExpDura());
			versionAccountDto.setActDura(versionCount.getActDura());
			if(versionAccountDto.getExpDura().signum() == 0){
				versionAccountDto.setVersionCompletePercent( new BigDecimal(0));
			}else{
				versionAccountDto.setVersionCompletePercent(
						versionAccountDto.getActDura().divide(versionAccountDto.getExpDura(), 2, BigDecimal.ROUND_HALF_EVEN)
						.multiply(new BigDecimal(100))
					);
			}
			versionAccountDto.setRemainderDura(versionAccountDto.getExpDura().subtract(versionAccountDto.getActDura()));
			// The requirement count, task count and pie chart data each come from their own query
			// on the same connection.
			versionAccountDto.setVersionReqCount(scrumVersionManageDao.getReqCountByVersion(currentVersion, conn));
			versionAccountDto.setVersionTaskCount(scrumVersionManageDao.getTaskCountByVersion(currentVersion, conn));
			List<PieDataDto> pieDataArray =  scrumVersionManageDao.getPieDataByVersion(currentVersion, conn);
			versionAccountDto.setPieChartArray(pieDataArray);

			return versionAccountDto;
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				// On failure the connection is rolled back, both errors are logged and null is
				// returned.
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}finally{
			closeSession(null, null, conn, session);
		}
	
	}
	/**
	 * 获取版本关联的wbs节点及其下属任务树;
	 */
	public TaskDto getWBSProcessTaskTree(ScrumVersionDto version) {
		// Works like the overload that takes a requirement, but every loaded task is attached to
		// its parent with no filtering.
		if(version.getRelateWbsId()==null){
			return null;
		}
		// The session and connection are opened inside try, so a failure while opening is handled
		// by the same catch, and closeSession receives whatever was opened.
		Session session = null;
		Connection conn = null;
		String projectId = FlexUser.projectId();
		TaskDto pro_task = new TaskDto();
		TaskDto finalWbs = new TaskDto();
		try {
			session = openSession();
			conn = session.connection();
			
			List<TaskDto> tasks = mainDao.getTasksProgressByProjectId(projectId, conn);

			for(TaskDto parent : tasks){
				for(TaskDto child : tasks){
						//处理父子关系
						if( child.getParentId() != null && parent.getuID().equals(child.getParentId()) ){
							child.setParentTask(parent);
							if(parent.getChildren() == null){
								parent.setChildren(new ArrayList<TaskDto>());
							}
							parent.getChildren().add(child);
						}
					
				}
				if(parent.getuID().equals(version.getRelateWbsId()))
				{
					finalWbs = parent;
				}
			}
			return finalWbs;
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return finalWbs;
		}finally {
			closeSession(null, null, conn, session);
		}
	
	}
	public List<ScrumReqHistoryDto> getHistoryByReqId(String reqId) {
		return scrumVersionManageDao.getHistoryByReqId(reqId);
	}

	/**
	 * 获取项目下所有的requirementManagementDto
	 */
	public List<RequirementsManagementDto> getRequirementsManagementList() {
		// Limited to FlexUser's project id.
		return scrumVersionManageDao.getRequirementsManagementList(FlexUser.projectId());
	}

	public boolean isProjectManager() {
		return scrumVersionManageDao.isProjectManager();
	}
	
	/**
	 * 初始化需求状态列表;
	 */
	public JSONArray loadReqState() {
    	// Passes the fixed key "req_state" and a project id of -1 instead of the current project.
    	int projectId = -1;
    	return scrumVersionManageDao.loadReqState("req_state",projectId);
    }
}
