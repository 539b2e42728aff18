/*
 * Runs a workflow module on top of the Activiti engine services and several local tables: per-node
 * task settings, per-node form field settings, attached files and an operation log. Deployment
 * rewrites the BPMN through XMLParserUtil, deploys it, and then stores or copies node and form
 * settings under the new process definition id; form rendering later reads those rows back.
 * Starting a process turns submitted strings into typed variables, starts the instance as the
 * current user, relinks files uploaded earlier, logs the action and completes the first task at
 * once. Most flows look up an optional IFlowListener Spring bean named by the definition key, and
 * the engine always identifies users by UserEntity.toString().
 */
package com.fenrovex.modules.flow.service.impl;

import com.google.common.collect.Maps;
import com.fenrovex.core.model.vo.PageInfo;
import com.fenrovex.core.util.SpringContextHolder;
import com.fenrovex.core.util.StringUtils;
import com.fenrovex.core.util.UUIDUtil;
import com.fenrovex.modules.flow.api.IAssigneeAPI;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.dao.FlowFileDao;
import com.fenrovex.modules.flow.dao.FlowTableDao;
import com.fenrovex.modules.flow.dao.FormConfigurationInfoDao;
import com.fenrovex.modules.flow.dao.ProcessOperationLogDao;
import com.fenrovex.modules.flow.dao.TaskConfigurationInfoDao;
import com.fenrovex.modules.flow.entity.FlowFile;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.entity.MyUser;
import com.fenrovex.modules.flow.entity.ProcessOperationLog;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.entity.ext.TaskInfomation;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.form.FreeMarkerManager;
import com.fenrovex.modules.flow.listener.IFlowListener;
import com.fenrovex.modules.flow.service.IProcessCoreService;
import com.fenrovex.modules.flow.util.FileUtil;
import com.fenrovex.modules.flow.util.XMLParserUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.BpmnError;
import org.activiti.engine.form.FormProperty;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.form.DateFormType;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose only instance state is the injected engine services and DAOs, so calls
 * share no per-request data apart from the engine's thread-bound authenticated user set in
 * startProcess.
 */
@Service
public class ProcessCoreServiceImpl implements IProcessCoreService {

	private static Logger logger = LoggerFactory.getLogger(ProcessCoreServiceImpl.class);
	
	/**
	 * Separates the millisecond timestamp from the original file name in stored paths, e.g.
	 * "Leave" + separator + "12345--a.pdf".
	 */
	private static final String FileDelimiter = "--";
	
	@Resource
	protected RepositoryService repositoryService;
	@Resource
	protected RuntimeService runtimeService;
	@Resource
	protected TaskService taskService;
	@Resource
	protected FormService formService;
	@Resource
	protected HistoryService historyService;
	/**
	 * The whole engine is used only for its identity service in startProcess and for one
	 * repository query in deleteDeployment.
	 */
	@Resource
	protected ProcessEngine processEngine;
	@Resource
	private FlowTableDao flowDefault;
	@Resource
	private FlowFileDao flowFileDao;
	/**
	 * Form field rows and node setting rows are both keyed by processDefinitionId, so each
	 * deployed version owns its own set of rows.
	 */
	@Resource
	private FormConfigurationInfoDao formConfiguratinInfoDao;
	@Resource
	private TaskConfigurationInfoDao taskConfiguratinInfoDao;
	@Resource
	private ProcessOperationLogDao processOperationLogDao;

	/**
	 * Finds the IAssigneeAPI registered under assigneeType in TaskAssigner's static cache and lets
	 * it search candidates for a form field; an unregistered type raises FlowException instead of
	 * returning an empty result.
	 */
	@Override
	public Object listFormType(String assigneeType, String name, UserEntity loginUser) throws FlowException {
		IAssigneeAPI assigneeAPI = (IAssigneeAPI) TaskAssigner.getSarchAssigneeCache().get(assigneeType);
		if (assigneeAPI == null) {
			throw new FlowException("未实现类型为【" + assigneeType + "】的IAssigneeAPI接口");
		}
		return assigneeAPI.searchEntity4Form(name, loginUser);
	}

	/**
	 * Same cache lookup as listFormType, but delegates to searchEntity, the variant used when
	 * choosing assignees for a node setting.
	 */
	@Override
	public Object listTaskCfgRole(String assigneeType,String name, UserEntity loginUser) throws FlowException {
		IAssigneeAPI assigneeAPI = (IAssigneeAPI) TaskAssigner.getSarchAssigneeCache().get(assigneeType);
		if (assigneeAPI == null) {
			throw new FlowException("未实现类型为【" + assigneeType + "】的IAssigneeAPI接口");
		}
		return assigneeAPI.searchEntity(name, loginUser);
	}
	
	/**
	 * A null or empty list is rejected before anything is written; otherwise every entry is passed
	 * to its type's beforeSaveCfg hook, which may change it, and then all entries are written in a
	 * single updateList call.
	 */
	@Override
	public void saveTaskCfgInfo(List<TaskConfigurationInfo> taskCfgInfos, Map<String, Object> param) throws FlowException {
		if(CollectionUtils.isEmpty(taskCfgInfos)){
			throw new FlowException("参数错误");
		}
		IAssigneeAPI assigneeAPI = null;
		for (TaskConfigurationInfo taskCfgInfo : taskCfgInfos) {
			if(StringUtils.isNoneBlank(taskCfgInfo.getAssigneeType())){
				// Reassigned on every entry, so an entry whose type has no registered API gets
				// null here and is saved without a hook.
				assigneeAPI = (IAssigneeAPI) TaskAssigner.getSarchAssigneeCache().get(taskCfgInfo.getAssigneeType());
					if(assigneeAPI != null){
					assigneeAPI.beforeSaveCfg(taskCfgInfo, param);
				}
			}
		}
		taskConfiguratinInfoDao.updateList(taskCfgInfos);
	}

	/**
	 * Lists only the latest version of each process key, paged by from/size; the name filter
	 * becomes a LIKE on both sides, e.g. "leave" turns into "%leave%".
	 */
	@Override
	public PageInfo listProcessDefinition(PageInfo pageInfo,String processDefinitionName) {
		long total = 0;
		List<ProcessDefinition> processList = null;
		if(StringUtils.isNotBlank(processDefinitionName)){
			processList = repositoryService.createProcessDefinitionQuery().processDefinitionNameLike("%".concat(processDefinitionName).concat("%")).orderByProcessDefinitionName().latestVersion().desc().listPage(pageInfo.getFrom() ,pageInfo.getSize());
			// The count is a separate query built with the same filters but no ordering, so total
			// covers every page and not just the rows returned.
			total = repositoryService.createProcessDefinitionQuery().processDefinitionNameLike("%".concat(processDefinitionName).concat("%")).latestVersion().count();
		}else{
			processList = repositoryService.createProcessDefinitionQuery().orderByProcessDefinitionName().latestVersion().desc().listPage(pageInfo.getFrom() ,pageInfo.getSize());
			total = repositoryService.createProcessDefinitionQuery().latestVersion().count();
		}
		pageInfo.setRows(processList);
		pageInfo.setTotal((int) total);
		return pageInfo;
	}
	
	/**
	 * Collects four dashboard counters: latest definitions (the same for every user), tasks
	 * assigned to the user, historic instances the user took part in, and historic instances the
	 * user started.
	 */
	@Override
	public Map<String,Object> countDataForUser(UserEntity userEntity) throws FlowException {
		Map<String,Object> map = new HashMap<String,Object>();
		long countProcessDefinition = repositoryService.createProcessDefinitionQuery().latestVersion().count();
		map.put("countProcessDefinition", countProcessDefinition);
		long countProcess2Me = taskService.createTaskQuery().taskAssignee(userEntity.toString()).count();
		map.put("countProcess2Me", countProcess2Me);
		long countProcessMyInvoked = historyService.createHistoricProcessInstanceQuery()
				.involvedUser(userEntity.toString()).count();
		map.put("countProcessMyInvoked", countProcessMyInvoked);
		long countProcessMyStarted = historyService.createHistoricProcessInstanceQuery()
				.startedBy(userEntity.toString()).count();
		map.put("countProcessMyStarted", countProcessMyStarted);
		return map;
	}



	/**
	 * Same figure as countProcess2Me in countDataForUser, without the other three queries.
	 */
	@Override
	public long countData4Me(UserEntity userEntity) throws FlowException {
		return taskService.createTaskQuery().taskAssignee(userEntity.toString()).count();
	}

	/**
	 * The keys in param are read by the DAO mapper: seq/sort ask for ordering by seq ascending,
	 * and start/pageSize come from getFrom and getPagesize; the count query receives the same map,
	 * paging keys included.
	 */
	@Override
	public PageInfo listTaskCfgList(PageInfo pageInfo, String processKey, String processId) {
		long total = 0;
		List<TaskConfigurationInfo> listTask = null;
		Map<String,Object> param = Maps.newHashMap();
		param.put("processDefinitionKey", processKey);
		param.put("processDefinitionId", processId);
		param.put("seq", "seq");
		param.put("sort", "asc");
		param.put("start", pageInfo.getFrom());
		param.put("pageSize", pageInfo.getPagesize());
		total  = taskConfiguratinInfoDao.queryCount(param);
		listTask = taskConfiguratinInfoDao.queryListByMap(param);
		pageInfo.setRows(listTask);
		pageInfo.setTotal((int) total);
		return pageInfo;
	}

	/**
	 * Returns every node setting of the definition in seq order, without paging, with the assignee
	 * type code replaced by its API's display name.
	 */
	@Override
	public List<TaskConfigurationInfo> listTaskCfgList(String processKey, String processId) {
		List<TaskConfigurationInfo> listTask = null;
		Map<String,Object> param = Maps.newHashMap();
		param.put("processDefinitionKey", processKey);
		param.put("processDefinitionId", processId);
		param.put("seq", "seq");
		param.put("sort", "asc");
		listTask = taskConfiguratinInfoDao.queryListByMap(param);
		IAssigneeAPI assigneeAPI = null;
		for (TaskConfigurationInfo taskCfgInfo : listTask) {
			if(StringUtils.isNoneBlank(taskCfgInfo.getAssigneeType())){
				assigneeAPI = (IAssigneeAPI) TaskAssigner.getSarchAssigneeCache().get(taskCfgInfo.getAssigneeType());
				if(assigneeAPI != null){
					// The returned objects now carry the display name instead of the cache key;
					// entries whose type is blank or unregistered keep their original value.
					taskCfgInfo.setAssigneeType(assigneeAPI.getName());
				}
			}
		}
		return listTask;
	}

	/**
	 * The runtime instance is deleted only when it still exists and has not ended, with an empty
	 * delete reason; the historic record is then deleted in every case.
	 */
	@Override
	public void deleteProcessInstance(String processInstanceId) {
		ProcessInstance processInstance= runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
		if(processInstance!=null && !processInstance.isEnded()){
			runtimeService.deleteProcessInstance(processInstanceId, "");
		}
		historyService.deleteHistoricProcessInstance(processInstanceId);
	}

	/**
	 * The definition is found by deployment id through singleResult, so a deployment is expected
	 * to hold exactly one process; if none is found, nothing at all is deleted.
	 */
	@Override
	public void deleteDeployment(String deploymentId,boolean deleteCascade) throws FlowException {
		ProcessDefinition processDefinition = processEngine.getRepositoryService().createProcessDefinitionQuery()
				.deploymentId(deploymentId).singleResult();
		if (processDefinition != null) {
			// deleteCascade goes straight to the engine; the local form and node rows for the
			// definition are removed after the engine delete returns.
			repositoryService.deleteDeployment(deploymentId, deleteCascade);
			//移除所有的流程配置信息
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("processDefinitionId", processDefinition.getId());
			formConfiguratinInfoDao.deleteByMap(param);
			taskConfiguratinInfoDao.deleteByMap(param);
		}
		
	}

	/**
	 * Parses and rewrites the uploaded BPMN, deploys it, and then attaches node and form settings
	 * to the new definition, either copied from the previous version (userOldCfg with an earlier
	 * version present) or taken from the nodes parsed out of the file.
	 */
	@Override
	public void deployProcessDefinition(String fileName, InputStream in,boolean userOldCfg) throws FlowException {
		
		Map<String,Object> flowFormP = new HashMap<String,Object>();
		// updateBpmnFile returns the rewritten XML and fills flowFormP; its "listTask" entry holds
		// the node settings parsed from the file, each possibly carrying its own form field list.
		ByteArrayOutputStream outputStream  = XMLParserUtil.updateBpmnFile(in, flowFormP);
		
		@SuppressWarnings("unchecked")
		List<TaskConfigurationInfo> listTask = (List<TaskConfigurationInfo>)flowFormP.get("listTask");
		try {
			//依据是否有新增到流程文件
			//如果存在则判断是否是重新部署，并使用上次部署的流程配置信息，自动将流程配置信息关联到流程
			String processKey = null;
			ProcessDefinition lastOne  = null;
			if(listTask != null){
				if(listTask != null && listTask.size()>0){
					//上次流程的key
					if(userOldCfg){
						// The key is taken from the first parsed node, so all nodes are assumed to
						// belong to one process key.
						processKey = (listTask.get(0)).getProcessDefinitionKey();
						// This runs before deploy on purpose: afterwards latestVersion would
						// return the definition being created, and its empty settings would be
						// copied instead of the old ones.
						lastOne = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processKey).latestVersion().singleResult();
					}
				}
			}
			// The rewritten bytes are decoded as UTF-8 and re-encoded with the same charset below,
			// so non-ASCII names in the XML survive the round trip.
			String xmlResult = outputStream.toString("UTF-8");
			// fileName serves both as deployment name and as resource name, and the engine decides
			// whether to parse a resource as BPMN from that name's suffix.
			Deployment d = repositoryService.createDeployment().name(fileName).addInputStream(fileName, IOUtils.toInputStream(xmlResult, "UTF-8")).deploy();
			List<FormConfiguratinInfo> formList = null;
			List<TaskConfigurationInfo> taskList = null;
			// A first deployment with userOldCfg set finds no lastOne and falls into the else
			// branch, which uses the parsed settings.
			if(userOldCfg && lastOne != null){
				//使用上个版本生成的流程配置信息数据对新的部署数据进行处理
				Map<String,Object> param = new HashMap<String,Object>();
				param.put("processDefinitionId", lastOne.getId());
				formList = formConfiguratinInfoDao.queryListByMap(param);
				taskList = taskConfiguratinInfoDao.queryListByMap(param);
				
				//根据部署id获取当前流程信息
				ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
						.deploymentId(d.getId()).singleResult();
				
				//设置上个流程的配置信息到新部署的流程
				if(taskList != null && taskList.size() >0){
					List<TaskConfigurationInfo> toAddList = new ArrayList<TaskConfigurationInfo>();
					// Rows loaded from the old version are changed in place and given fresh UUIDs,
					// so inserting them cannot collide with the old primary keys and the old
					// version keeps its own rows.
					for (TaskConfigurationInfo item : taskList) {
						item.setProcessDefinitionId(processDefinition.getId());//更新流程id
						item.setId(UUIDUtil.uuid());//更新id
						toAddList.add(item);//添加到集合
					}
					//插入流程节点到数据库
					taskConfiguratinInfoDao.insertList(toAddList);
				}
				
				//处理流程表单数据
				if(formList != null && formList.size() >0){
					List<FormConfiguratinInfo> toAddList = new ArrayList<FormConfiguratinInfo>();
					// Form rows are copied the same way as node rows: new id, new definition id,
					// task keys unchanged.
					for (FormConfiguratinInfo item : formList) {
						item.setId(UUIDUtil.uuid());
						item.setProcessDefinitionId(processDefinition.getId());
						toAddList.add(item);
					}
					//插入到流程配置表单表
					formConfiguratinInfoDao.insertList(toAddList);
				}
			}else{
				//使用新增的流程节点及地址配置信息
				List<FormConfiguratinInfo> formCfgInfoToAdds = new ArrayList<FormConfiguratinInfo>();
				// Each parsed node is stamped with the new definition id, and its nested form list
				// is flattened into formCfgInfoToAdds with the node's taskDefinitionKey copied
				// onto every field.
				if(listTask != null && listTask.size() >0){
					//根据部署id获取当前流程信息
					ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
							.deploymentId(d.getId()).singleResult();
					// If the deployment produced no process definition, the method returns without
					// saving any settings and without an error.
					if(processDefinition == null){
						return;
					}
					List<FormConfiguratinInfo> formCfgInfoList = null;
					//处理流程表单数据
					for (TaskConfigurationInfo taskCfgInfo : listTask) {
						taskCfgInfo.setProcessDefinitionId(processDefinition.getId());
						//取出流程表单集合
						formCfgInfoList = taskCfgInfo.getFormList();
						if(formCfgInfoList != null && formCfgInfoList.size() >0){
							for (FormConfiguratinInfo formCfgInfo : formCfgInfoList) {
								formCfgInfo.setProcessDefinitionId(processDefinition.getId());
								formCfgInfo.setTaskDefinitionKey(taskCfgInfo.getTaskDefinitionKey());
								formCfgInfoToAdds.add(formCfgInfo);
							}
						}
					}
					// Nodes are inserted after the loop so that every row already has its
					// processDefinitionId when written.
					taskConfiguratinInfoDao.insertList(listTask);
				}
				
				if(formCfgInfoToAdds != null && formCfgInfoToAdds.size() >0){
					formConfiguratinInfoDao.insertList(formCfgInfoToAdds);
				}
			}
		} catch (ActivitiIllegalArgumentException e) {
			e.printStackTrace();
			logger.error("", e);
			throw new FlowException("部署失败!流程定义文件中存在非法参数,请检查无误后重试！erroe:"+e.getMessage());
		} catch (BpmnError e) {
			e.printStackTrace();
			logger.error("", e);
			throw new FlowException("部署失败!流程定义文件不合法!erroe:"+e.getMessage());
		} catch (ActivitiException e) {
            e.printStackTrace();
            logger.error("", e);
            throw new FlowException("部署失败!流程定义文件有误！error:"+e.getMessage());
        } catch (Exception e) {
			e.printStackTrace();
			logger.error("", e);
			throw new FlowException("部署失败！erroe:"+e.getMessage());
		}
	}

	/**
	 * Builds the start form: resolves the definition, loads the start node's setting and fields,
	 * fills default values, exposes system values to the template, lets the listener adjust them,
	 * and renders the HTML.
	 */
	@Override
	public Map<String,Object> getStartForm(String processDefinitionId, UserEntity user,String projectId) throws FlowException {
		Map<String,Object> map = new HashMap<String,Object>();
		Object renderedStartForm = null;
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
				.processDefinitionId(processDefinitionId).singleResult();
		
		// The argument may also be a process key; for example "leave" resolves to the latest
		// "leave" version, and the method then continues with that version's full id.
		if(processDefinition == null){
			processDefinition = repositoryService.createProcessDefinitionQuery()
					.processDefinitionKey(processDefinitionId).latestVersion().singleResult();
			if(processDefinition == null){
				throw new FlowException("所要发起的流程不存在");
			}
		}
		processDefinitionId = processDefinition.getId();//赋值给processDefinitionId
		Map<String,Object> param = Maps.newHashMap();
		param.put("processDefinitionId", processDefinition.getId());
		param.put("taskType", 2);

		param.put("seq", "seq");
		// The start node is the first row with taskType 2 in seq order; a definition without such
		// a row throws IndexOutOfBoundsException here.
		TaskConfigurationInfo taskConfigurationInfo= (taskConfiguratinInfoDao.queryListByMap(param)).get(0);
		param.clear();
		param.put("processDefinitionId", processDefinition.getId());
		param.put("taskDefinitionKey", taskConfigurationInfo.getTaskDefinitionKey());
		param.put("seq", "seq");
		List<FormConfiguratinInfo> formExts  = formConfiguratinInfoDao.queryListByMap(param);
		
		String formKey = formService.getStartFormKey(processDefinition.getId());
		
		Map<String,Object> valueMap = new HashMap<String,Object>();
		if (!CollectionUtils.isEmpty(formExts)) {
			for (FormConfiguratinInfo formExt : formExts) {
				// Only two defaults are filled: a date field with default "loginDate" gets the
				// current time, and a user field with default "loginUser" gets the current user,
				// with its display text in reserve.
				if ("date".equalsIgnoreCase(formExt.getType())
						&& "loginDate".equalsIgnoreCase(formExt.getDefaultValue())) {
					formExt.setValue(new Date());
				} else if ("user".equalsIgnoreCase(formExt.getType())
						&& "loginUser".equalsIgnoreCase(formExt.getDefaultValue())) {
					formExt.setValue(user);
					formExt.setReserve(user.getText());
				}
			}
			valueMap.put("formProperties", formExts);
		}
		valueMap.put("sys_processDefinitionId", processDefinition.getId());
		valueMap.put("sys_is_start", true);
		valueMap.put("sys_task_cfg_info", taskConfigurationInfo);
		// isRequireFile has three states for the template: 1 when required, 0 when not, and the
		// string "-1" when the node leaves it unset.
		if(taskConfigurationInfo.getIsRequireFile() != null){
			valueMap.put("isRequireFile", taskConfigurationInfo.getIsRequireFile() ? 1 : 0);
		}else{
			valueMap.put("isRequireFile", "-1");
		}
		// A new temporary id is issued on each render; startProcess removes it from the submitted
		// variables and uses it to relink files uploaded before the instance existed.
		valueMap.put("sys_process_instance_tempId", UUIDUtil.uuid());
		valueMap.put("sys_now", new Date());
		valueMap.put("sys_loginUser", user);
		valueMap.put("projectId", projectId);
		
		valueMap.put("Applicant",user.getText());
		// Stored as Date.toString() in the JVM's default format rather than with the sdf formats
		// used elsewhere.
		valueMap.put("ApplicDate", new Date().toString());
		
		
		map.put("sys_processDefinition", processDefinition);
		
		Map<String,Object> mparam = Maps.newHashMap();
		mparam.put("processDefinitionId", processDefinition.getId());
    	mparam.put("seq", "seq");
    	mparam.put("taskType", 0);
    	// Nodes with taskType 0 in seq order, handed to the template under the key cogfigList.
    	List<TaskConfigurationInfo> cogfigList = taskConfiguratinInfoDao.queryListByMap(mparam);
    	valueMap.put("cogfigList", cogfigList);
		
    	IFlowListener flowListener = null;
		try{
			// The bean name is the text before the first colon of the definition id, e.g.
			// "leave:3:2504" gives "leave"; without such a bean the listener stays null and no
			// hook runs.
			flowListener = SpringContextHolder.getBean(processDefinition.getId().split("\\:")[0], IFlowListener.class);
		}catch(NoSuchBeanDefinitionException e){
			//无功能
		}
		if(flowListener != null){
			flowListener.beforeInitStartForm(processDefinition.getId(), valueMap);
		}
		// A blank key and a ".ftl" key both render through FreeMarkerManager; any other key uses
		// the engine's own rendered start form.
		if (StringUtils.isBlank(formKey)) {
			//如果未配置表单(外部表单也是表单)
			//使用默认表单
			renderedStartForm = FreeMarkerManager.initFormPage(formKey, valueMap);
		} else if (StringUtils.isNoneBlank(formKey) && formKey.endsWith(".ftl")) {
			//通过模版创建表单
			renderedStartForm = FreeMarkerManager.initFormPage(formKey, valueMap);
		} else {
			//通过官方规定的发起新流程页面呈现发起页面
			renderedStartForm = formService.getRenderedStartForm(processDefinition.getId());
		}
		map.put("html", renderedStartForm);
		return map;
	}

	/**
	 * Starts an instance from a full definition id: converts the variables, calls the listener,
	 * starts as the current user, relinks temp files, writes a log entry and then completes the
	 * new instance's first task with the same variables. It always returns null.
	 */
	@Override
	public Object startProcess(String processDefinitionId, Map<String, Object> variables, UserEntity userEntity) {
		//根据流程定义id将variables参数作一次解析，转换成相应的数据类型
		List<FormProperty> list = formService.getStartFormData(processDefinitionId).getFormProperties();
		convertMapVariables(variables, list);//对数据map进行处理
		//用以兼容监听器操作，在complete方法中对taskId和instanceId进行进一步处理
		variables.put("SYS_TASKID", "");
		String remark = "";
		IFlowListener flowListener = null;
		try{
			flowListener = SpringContextHolder.getBean(processDefinitionId.split("\\:")[0], IFlowListener.class);
		}catch(NoSuchBeanDefinitionException ex){
			//无功能
		}
		if(flowListener != null){
			// Whatever the listener returns is stored via toString() as the remark of the
			// operation log.
			remark = flowListener.beforeStartProcess(processDefinitionId, variables).toString();
		}
		try {
			//取出临时流程id后，将其从参数中移除，避免影响后续操作
			String tempId = (String) variables.get("sys_process_instance_tempId");
			// The temp id is removed so that it is not stored as a process variable.
			variables.remove("sys_process_instance_tempId");
			// The engine records this id as the instance's start user, which is what startedBy
			// queries later match; the finally block clears it because the value is bound to the
			// current thread.
			processEngine.getIdentityService().setAuthenticatedUserId(userEntity.toString());
			ProcessInstance processInstance = runtimeService.startProcessInstanceById(processDefinitionId, variables);

			// The instance name is set to the starter's display text.
			runtimeService.setProcessInstanceName(processInstance.getId(), userEntity.getText());
			//于发起流程完成后，以流程实例id作删选条件，更新本地临时文件信息（tempid， 流程实例id，流程定义id），为流程发起完成后，流程信息的详细展示创造基础
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("tempId", tempId);
			map.put("processInstanceId", processInstance.getId());
			map.put("procdefId", processInstance.getProcessDefinitionId());
			// File rows saved under the temp id are updated with the real instance id and
			// definition id, so detail pages can list them.
			flowFileDao.updateByTempId(map);
			//优化，对listener功能的优化操作
			if(flowListener != null && 
					(processDefinitionId.split("\\:")[0].equals("caseProcess")||processDefinitionId.split("\\:")[0].equals("planProcess")||processDefinitionId.split("\\:")[0].equals("reqProcess"))){
				variables.put("SYS_TASKID", processInstance.getId());
				flowListener.beforeStartProcess(processDefinitionId, variables);
			}
	        ProcessOperationLog processOperationLog = new ProcessOperationLog();
	        processOperationLog.setId(UUIDUtil.uuid());
	        processOperationLog.setUserId(userEntity.getId().toString());
	        processOperationLog.setProcessId(processInstance.getId());
	        processOperationLog.setOptDate(new Date());
	        // The content reads "<time> <user>进行发起流程操作;<remark>", with the time formatted by
	        // StringUtils.sdfLong.
	        processOperationLog.setContent(MessageFormat.format("{0} {1}进行{2}操作;{3}", StringUtils.sdfLong.format(processOperationLog.getOptDate()),userEntity.getText(), "发起流程",remark));
	        processOperationLogDao.insert(processOperationLog);
	        // singleResult expects exactly one active task right after the start, i.e. the first
	        // user task, which is completed immediately on the starter's behalf.
	        Task task = taskService.createTaskQuery().processInstanceId(processInstance.getId()).singleResult();
	        //于流程发起成功后，因流程监听器的优化操作，需要对发起的流程自动进行一次complete操作
	    	variables.put("SYS_TASKID", task.getId());
	        taskService.complete(task.getId(),variables);
	        
		} catch (ActivitiException e) {
			Throwable t = e.getCause();
			//如果是经过了特殊处理的流程异常，则返回到最前端展示，否则向上抛出getCause()异常
			if (t != null 
					&& t.getCause() != null && t.getCause() instanceof FlowException) {
				throw (FlowException)t.getCause();
			}
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new FlowException("启动流程失败"+e.getMessage(), e);
		}finally {
			processEngine.getIdentityService().setAuthenticatedUserId(null);
		}
		return null;
	}

	/**
	 * Pages the user's assigned tasks filtered by the projectId process variable, newest first,
	 * then fills process names, keys, starter and start time from two batch queries instead of one
	 * query per task.
	 */
	@Override
	public PageInfo getMyTaskList(PageInfo pageInfo, UserEntity userEntity,String projectId) {

		TaskInfomation taskInfomation = null;
		List<TaskInfomation> rows = new ArrayList<TaskInfomation>();
		TaskQuery taskQuery = taskService.createTaskQuery().taskAssignee(userEntity.toString());
		if(pageInfo.getCondition() != null && pageInfo.getCondition().size()>0){
			for (String key : pageInfo.getCondition().keySet()) {
				if("name".equalsIgnoreCase(key)){
					// The name value goes to a LIKE match as given, so the caller supplies any %
					// wildcards.
					taskQuery.processDefinitionNameLike((String) pageInfo.getCondition().get(key));
				}
			}
		}
		List<Task> tasks = taskQuery.processVariableValueEquals("projectId", projectId)
				.orderByTaskCreateTime().desc().listPage(pageInfo.getFrom(), pageInfo.getSize());
		// The total is the size of the full unpaged list of the same query, so it counts every
		// page.
		long total = taskQuery.processVariableValueEquals("projectId", projectId)
				.orderByTaskCreateTime().desc().list().size();
		if(total > 0){
			UserEntity user = null;
			Set<String> processDefinitionIdSet = new HashSet<String>();
			Set<String> processInstanceIdSet = new HashSet<String>();
			for (Task task : tasks) {
				taskInfomation = new TaskInfomation();
				taskInfomation.setTaskId(task.getId());
				taskInfomation.setTaskCreateTime(task.getCreateTime());
				taskInfomation.setTaskName(task.getName());
				taskInfomation.setProcessDefId(task.getProcessDefinitionId());
				taskInfomation.setProcessInstanceId(task.getProcessInstanceId());
				// The query already filters by this assignee, so tasks listed here are marked
				// "待我处理"; the end-time check below applies only to rows whose state is still
				// empty.
				if(userEntity.toString().equalsIgnoreCase(task.getAssignee())){
					taskInfomation.setProcessState("待我处理");
				}
				user = new MyUser(task.getAssignee());
				taskInfomation.setTaskAssignee(user);
				processDefinitionIdSet.add(task.getProcessDefinitionId());
				processInstanceIdSet.add(task.getProcessInstanceId());
				rows.add(taskInfomation);
			}
			// Ids are collected in sets so each definition and instance is fetched once, then
			// matched back to rows in the loops below.
			List<ProcessDefinition> processDefinitions = repositoryService.createProcessDefinitionQuery()
					.processDefinitionIds(processDefinitionIdSet).list();
			List<HistoricProcessInstance> historicProcessInstances= historyService.createHistoricProcessInstanceQuery()
					.processInstanceIds(processInstanceIdSet).list();
			for (TaskInfomation temp : rows) {
				for (ProcessDefinition processDefinition : processDefinitions) {
					if(temp.getProcessDefId().equalsIgnoreCase(processDefinition.getId())){
						temp.setProcessName(processDefinition.getName());
						temp.setProcessKey(processDefinition.getKey());
					}
				}
				for (HistoricProcessInstance historicProcessInstance : historicProcessInstances) {
					if(temp.getProcessInstanceId().equalsIgnoreCase(historicProcessInstance.getId())){
						user = new MyUser(historicProcessInstance.getStartUserId());
						temp.setProcessCreateTime(historicProcessInstance.getStartTime());
						temp.setProcessCreateUser(user);
						if(temp.getProcessState() == null &&
								historicProcessInstance.getEndTime() == null){
							temp.setProcessState("处理中");
						}else if(temp.getProcessState() == null){
							temp.setProcessState("流程结束");
						}
					}
				}
				
			}
		}
		pageInfo.setRows(rows);
		pageInfo.setTotal((int) total);
		return pageInfo;
	}
	
	/**
	 * Sums, per project, counts for the user's planProcess and caseProcess tasks. The input is a
	 * JSON array such as [{"projectId":"P1","taskId":"I1","taskCount":2}], where taskId is matched
	 * against each task's process instance id.
	 */
	@Override
	public JSONArray getMyTaskListForDeskTop(UserEntity userEntity,String projectIdTaskIds) {
		JSONObject json = new JSONObject();
		JSONArray projectTaskCountArr = new JSONArray();
		TaskQuery taskQuery = taskService.createTaskQuery().taskAssignee(userEntity.toString());
		List<Task> tasks = taskQuery.orderByTaskCreateTime().desc().list();
		//根据projectIdTaskIds获取对应的项目id,taskId,projectId的数据格式为:[{"projectId":"1","taskId":"1","taskCount":1}]
		//用2个map分别存放projectId和taskId以及其对应的taskId和该taskId项目的未完成任务个数
		if(taskQuery.count() > 0 && !projectIdTaskIds.equals("")){
			JSONArray projectIdTaskIdsArr = JSONArray.fromObject(projectIdTaskIds);
			Map<String,String> projectIdTaskIdsMap = new HashMap<String,String>();
			Map<String,Integer> taskIdCount = new HashMap<String,Integer>();
			for (int i = 0; i < projectIdTaskIdsArr.size(); i++) {
				JSONObject jsonObject = projectIdTaskIdsArr.getJSONObject(i);
				projectIdTaskIdsMap.put(jsonObject.getString("taskId"), jsonObject.getString("projectId"));
				taskIdCount.put(jsonObject.getString("taskId"), jsonObject.getInt("taskCount"));
			}
			//按项目归并任务，保持项目首次出现的顺序
			Map<String,List<Task>> projectTasks = new LinkedHashMap<String,List<Task>>();
			for (Task t : tasks) {
				String p = projectIdTaskIdsMap.get(t.getProcessInstanceId());
				if(p != null){
					if(!projectTasks.containsKey(p)){
						projectTasks.put(p, new ArrayList<Task>());
					}
					projectTasks.get(p).add(t);
				}
			}
			List<Task> orderedTasks = new ArrayList<Task>();
			for (List<Task> group : projectTasks.values()) {
				orderedTasks.addAll(group);
			}
			String projectId = "";
			json.put("planProcess", 0);
			json.put("caseProcess", 0);
			// Example: tasks on I1 (planProcess) and I2 (caseProcess), both in P1 with counts 2
			// and 3, give {"planProcess":2,"caseProcess":3,"projectId":"P1"}; a count is added
			// once per task, so two tasks on one instance add it twice.
			for (Task task : orderedTasks) {
				if(projectIdTaskIdsMap.get(task.getProcessInstanceId()) != null){
					//如果当前项目不等于上一个项目id,则将上一个项目的待办数加入到projectTaskCountArr中
					if(!projectId.equals("") && !projectId.equals(projectIdTaskIdsMap.get(task.getProcessInstanceId().toString()))){
						json.put("projectId", projectId);
						projectTaskCountArr.add(json);
						json = new JSONObject();
						json.put("planProcess", 0);
						json.put("caseProcess", 0);
						if(task.getProcessDefinitionId().startsWith("planProcess")){
							json.put("planProcess", taskIdCount.containsKey(task.getProcessInstanceId()) ? taskIdCount.get(task.getProcessInstanceId()): 0);
						}else if(task.getProcessDefinitionId().startsWith("caseProcess")){
							json.put("caseProcess", taskIdCount.containsKey(task.getProcessInstanceId()) ? taskIdCount.get(task.getProcessInstanceId()): 0);
						}
					}else{
						if(task.getProcessDefinitionId().startsWith("planProcess")){
							json.put("planProcess", taskIdCount.containsKey(task.getProcessInstanceId()) ? taskIdCount.get(task.getProcessInstanceId()) + json.getInt("planProcess") : json.getInt("planProcess"));
						}else if(task.getProcessDefinitionId().startsWith("caseProcess")){
							json.put("caseProcess", taskIdCount.containsKey(task.getProcessInstanceId()) ? taskIdCount.get(task.getProcessInstanceId()) + json.getInt("caseProcess") : json.getInt("caseProcess"));
						}
					}
					// Remembers the current project so the next task can detect a change.
					projectId = projectIdTaskIdsMap.get(task.getProcessInstanceId().toString());
				}
			} 
			// The last project has no following change to flush it, so it is added here.
			if(!projectId.equals("")){
				json.put("projectId", projectId);
				projectTaskCountArr.add(json);
			}
			return projectTaskCountArr;
		}
		return projectTaskCountArr;
	}

	/**
	 * Pages the historic instances the user took part in, optionally filtered by exact definition
	 * name and by the projectId variable, and adds the current tasks of the instances still
	 * running.
	 */
	@Override
	public PageInfo getMyTaskDoneList(PageInfo pageInfo, UserEntity userEntity) throws FlowException {
		
		TaskInfomation taskInfomation = null;
		List<TaskInfomation> rows = new ArrayList<TaskInfomation>();
		HistoricProcessInstanceQuery historicProcessInstanceQuery = historyService.createHistoricProcessInstanceQuery().involvedUser(userEntity.toString());
		if(pageInfo.getCondition() != null && pageInfo.getCondition().size()>0){
			for (String key : pageInfo.getCondition().keySet()) {
				if("name".equalsIgnoreCase(key)){
					historicProcessInstanceQuery.processDefinitionName((String) pageInfo.getCondition().get(key));
				}else if("projectId".equals(key)){
					historicProcessInstanceQuery.variableValueEquals(key, pageInfo.getCondition().get(key));
				}
			}
		}
		// Counted before ordering and paging, with the same filters, so total spans every page.
		long count = historicProcessInstanceQuery.count();
		List<HistoricProcessInstance> historyProcessInstances = historicProcessInstanceQuery.orderByProcessInstanceStartTime().desc()
				.listPage(pageInfo.getFrom(), pageInfo.getSize());
		if(historyProcessInstances != null && historyProcessInstances.size() > 0){
			List<String> processInstanceIds = new ArrayList<String>();
			for (HistoricProcessInstance historyProcessInstance : historyProcessInstances) {
				taskInfomation = new TaskInfomation();
				taskInfomation.setProcessCreateTime(historyProcessInstance.getStartTime());
				taskInfomation.setProcessCreateUser(new MyUser(historyProcessInstance.getStartUserId()));
				taskInfomation.setProcessDefId(historyProcessInstance.getProcessDefinitionId());
				taskInfomation.setProcessInstanceId(historyProcessInstance.getId());
				taskInfomation.setProcessKey(historyProcessInstance.getProcessDefinitionKey());
				taskInfomation.setProcessName(historyProcessInstance.getProcessDefinitionName());
				// Ended instances have no task, so "." placeholders fill the task columns; running
				// ones are collected for one batch task query.
				if(historyProcessInstance.getEndTime() != null){
					taskInfomation.setProcessState("流程结束");
					taskInfomation.setTaskName(".");
					taskInfomation.setTaskAssignee(new MyUser(".:."));
				}else{
					processInstanceIds.add(historyProcessInstance.getId());
				}
				rows.add(taskInfomation);
			}
			if(processInstanceIds.size() > 0){
				TaskQuery taskQuery  = taskService.createTaskQuery();
				List<Task> tasks = taskQuery.processInstanceIdIn(processInstanceIds).list();
				if(tasks != null && tasks.size() >0){
					for (Task task : tasks) {
						for (TaskInfomation temp : rows) {
							if(task.getProcessInstanceId().equalsIgnoreCase(temp.getProcessInstanceId())){
								// Every matching task first resets the state to "处理中", so with
								// several active tasks the final state follows the last one
								// visited, while taskId keeps the user's own task.
								temp.setProcessState("处理中");
								if(userEntity.toString().equalsIgnoreCase(task.getAssignee())){
									temp.setProcessState("待我处理");
									temp.setTaskId(task.getId());
								}
								
								if(temp.getTaskCreateTime() == null){
									temp.setTaskCreateTime(task.getCreateTime());
									temp.setTaskName(task.getName());
									temp.setTaskAssignee(new MyUser(task.getAssignee()));
								}else{
									UserEntity u = new MyUser(task.getAssignee());
									temp.getTaskAssignee().setText(temp.getTaskAssignee().getText()+","+u.getText());
								}
							}
						}
					}
				}
			}
		}
		pageInfo.setTotal((int)count);
		pageInfo.setRows(rows);
		return pageInfo;
	}

	/**
	 * Same enrichment as getMyTaskDoneList, but limited to instances this user started, as
	 * recorded by the authenticated user set in startProcess; only projectId is accepted as a
	 * filter.
	 */
	@Override
	public PageInfo getMyTaskStartedList(PageInfo pageInfo, UserEntity userEntity) throws FlowException {
		
		
		TaskInfomation taskInfomation = null;
		List<TaskInfomation> rows = new ArrayList<TaskInfomation>();
		HistoricProcessInstanceQuery historicProcessInstanceQuery = historyService.createHistoricProcessInstanceQuery().startedBy(userEntity.toString());
		if(pageInfo.getCondition() != null && pageInfo.getCondition().size()>0){
			for (String key : pageInfo.getCondition().keySet()) {
				if("projectId".equalsIgnoreCase(key)){
					historicProcessInstanceQuery.variableValueEquals(key, pageInfo.getCondition().get(key));
				}
			}
		}
		long count = historicProcessInstanceQuery.count();
		List<HistoricProcessInstance> historyProcessInstances = historicProcessInstanceQuery.orderByProcessInstanceStartTime().desc()
				.listPage(pageInfo.getFrom(), pageInfo.getSize());
		if(historyProcessInstances != null && historyProcessInstances.size() > 0){
			List<String> processInstanceIds = new ArrayList<String>();
			for (HistoricProcessInstance historyProcessInstance : historyProcessInstances) {
				taskInfomation = new TaskInfomation();
				taskInfomation.setProcessCreateTime(historyProcessInstance.getStartTime());
				taskInfomation.setProcessCreateUser(new MyUser(historyProcessInstance.getStartUserId()));
				taskInfomation.setProcessDefId(historyProcessInstance.getProcessDefinitionId());
				taskInfomation.setProcessInstanceId(historyProcessInstance.getId());
				taskInfomation.setProcessKey(historyProcessInstance.getProcessDefinitionKey());
				taskInfomation.setProcessName(historyProcessInstance.getProcessDefinitionName());
				if(historyProcessInstance.getEndTime() != null){
					taskInfomation.setProcessState("流程结束");
					taskInfomation.setTaskName(".");
					taskInfomation.setTaskAssignee(new MyUser(".:."));
				}else{
					processInstanceIds.add(historyProcessInstance.getId());
				}
				rows.add(taskInfomation);
			}
			if(processInstanceIds.size() > 0){
				TaskQuery taskQuery  = taskService.createTaskQuery();
				List<Task> tasks = taskQuery.processInstanceIdIn(processInstanceIds).list();
				if(tasks != null && tasks.size() >0){
					for (Task task : tasks) {
						for (TaskInfomation temp : rows) {
							if(task.getProcessInstanceId().equalsIgnoreCase(temp.getProcessInstanceId())){
								temp.setProcessState("处理中");
								if(userEntity.toString().equalsIgnoreCase(task.getAssignee())){
									temp.setProcessState("待我处理");
									temp.setTaskId(task.getId());
								}
								
								if(temp.getTaskCreateTime() == null){
									temp.setTaskCreateTime(task.getCreateTime());
									temp.setTaskName(task.getName());
									temp.setTaskAssignee(new MyUser(task.getAssignee()));
								}else{
									UserEntity u = new MyUser(task.getAssignee());
									temp.getTaskAssignee().setText(temp.getTaskAssignee().getText()+","+u.getText());
								}
							}
						}
					}
				}
			}
		}
		pageInfo.setTotal((int)count);
		pageInfo.setRows(rows);
		return pageInfo;
	}

	/**
	 * Builds the form for an active task: loads the node's fields in seq order, fills them from
	 * task variables, adds system values and the node's isRequireFile flag, lets the listener
	 * adjust them, renders the HTML and attaches the definition and operation log.
	 */
	@Override
	public Map<String, Object>  getInitTaskForm(String taskId) throws FlowException {
		Map<String,Object> map = new HashMap<String,Object>();
		Object renderedTaskForm = null;
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		// Finished tasks are no longer in the runtime task query, hence the "already done" message
		// for a null result.
		if(task == null){
			throw new FlowException("任务已经完成。");
		}
		String formKey = formService.getTaskFormKey(task.getProcessDefinitionId(), 
				task.getTaskDefinitionKey());
		Map<String,Object> param = Maps.newHashMap();
		param.put("processDefinitionId", task.getProcessDefinitionId());
		param.put("taskDefinitionKey", task.getTaskDefinitionKey());
		//按照自定义参数排序
		param.put("seq", "seq");
		List<FormConfiguratinInfo> formExts = formConfiguratinInfoDao.queryListByMap(param);
		
		Map<String,Object> valueMap = new HashMap<String,Object>();
		valueMap.put("PAGE_TASK_NAME", "正在处理【"+task.getName()+"】");
		valueMap.put("sys_processDefinitionId", task.getProcessDefinitionId());
		valueMap.put("sys_is_start", false);
		valueMap.put("sys_task_id", task.getId());
		valueMap.put("sys_process_instance_id", task.getProcessInstanceId());
		valueMap.put("usertask", task.getTaskDefinitionKey());
		
		Map<String,Object> mparam = Maps.newHashMap();
		mparam.put("processDefinitionId", task.getProcessDefinitionId());
    	mparam.put("seq", "seq");
    	mparam.put("taskDefinitionKey", task.getTaskDefinitionKey());
		// Each node must have a setting row; an empty result throws IndexOutOfBoundsException
		// here.
		TaskConfigurationInfo taskConfigurationInfo = (taskConfiguratinInfoDao.queryListByMap(mparam)).get(0);
		if(taskConfigurationInfo.getIsRequireFile() != null){
			valueMap.put("isRequireFile", taskConfigurationInfo.getIsRequireFile() ? 1 : 0);
		}else{
			valueMap.put("isRequireFile", "-1");
		}
		
		if (!CollectionUtils.isEmpty(formExts)) {
			Object o;
			String temp;
			for (FormConfiguratinInfo formConfiguratinInfo : formExts) {
				if("enum".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
						"enum".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
						"date".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
						"text".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
						"long".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
						"boolean".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
						"string".equalsIgnoreCase(formConfiguratinInfo.getType())){
					if("date".equalsIgnoreCase(formConfiguratinInfo.getType())){
						// Simple types get the raw variable, looked up from the task and then from
						// its enclosing execution scope.
						o = taskService.getVariable(taskId, formConfiguratinInfo.getFormId());
						formConfiguratinInfo.setValue(o);
					}else{
						o = taskService.getVariable(taskId, formConfiguratinInfo.getFormId());
						formConfiguratinInfo.setValue(o);
					}
				}else if("user".equalsIgnoreCase(formConfiguratinInfo.getType())){
					// User fields must be stored as strings, or this cast fails.
					temp= (String) taskService.getVariable(taskId, formConfiguratinInfo.getFormId());
					
					if(temp != null && temp.length() >0){
						//将ID，转换为用户名
						
						//判断是否是单独的user还是集合，多个user以","作分隔符
						if(temp.indexOf(",") != -1){
							String[] arr = temp.split(",");
							StringBuilder sb = new StringBuilder();
							for (String a : arr) {
								if(StringUtils.isNoneBlank(a)){
									sb.append(new MyUser(a).getText()).append(",");
								}
							}
							formConfiguratinInfo.setReserve(sb.substring(0, sb.length() -1));
							formConfiguratinInfo.setValue(temp);
						}else{
							UserEntity u = new MyUser(temp);
							formConfiguratinInfo.setReserve(u.getText());
							formConfiguratinInfo.setValue(temp);
						}
					}
				}else{
					// Any other type is treated as a single user id and wrapped in a MyUser.
					temp = (String)taskService.getVariable(taskId, formConfiguratinInfo.getFormId());
					formConfiguratinInfo.setValue(new MyUser(temp));
				}
			}
			
		
			
			//写入业务表单model对象，方便模版取值
			valueMap.put("formProperties", formExts);
		}
		
		IFlowListener flowListener = null;
		try{
			flowListener = SpringContextHolder.getBean(task.getProcessDefinitionId().split("\\:")[0], IFlowListener.class);	
		}catch(NoSuchBeanDefinitionException e){
			//无功能
		}
		if(flowListener != null){
			flowListener.beforeInitTaskForm(task.getProcessInstanceId(), task, valueMap);
		}
		
		// Same rendering choice as getStartForm, with the engine's rendered task form as the
		// fallback.
		if (StringUtils.isBlank(formKey)) {
			//如果未配置表单(外部表单也是表单)
			renderedTaskForm = FreeMarkerManager.initFormPage(formKey, valueMap);
		} else if (StringUtils.isNoneBlank(formKey) && formKey.endsWith(".ftl")) {
			//通过模版创建表单
			renderedTaskForm = FreeMarkerManager.initFormPage(formKey, valueMap);
		} else {
			//通过官方规定的表单渲染方式呈现任务页面
			renderedTaskForm = formService.getRenderedTaskForm(taskId);
		}
		
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
				.processDefinitionId(task.getProcessDefinitionId()).singleResult();
		map.put("sys_processDefinition", processDefinition);
		
		setOperationLog(task.getProcessInstanceId(), map);
		
		map.put("sys_task", task);
		map.put("html", renderedTaskForm);
		return map;
	}

	/**
	 * Puts the instance's operation log, newest first, into the result under sys_operation_log;
	 * here seq names the ordering column optDate.
	 */
	private void setOperationLog(String processId, Map<String, Object> map) {
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("processId", processId);
		param.put("seq", "optDate");
		param.put("sort", "desc");
		List<ProcessOperationLog> operationLogs = processOperationLogDao.queryListByMap(param);
		map.put("sys_operation_log", operationLogs);
	}
	/**
	 * Builds a read-only detail page for any instance, running or ended, filling form fields from
	 * historic variables and picking a detail template by process key.
	 */
	@Override
	public Map<String, Object> getInitProcessDetail(String processInstanceId) throws FlowException {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String,Object> valueMap = new HashMap<String,Object>();
		Object renderedTaskForm = null;
		
		HistoricProcessInstance historicProcessInstance= historyService.createHistoricProcessInstanceQuery()
				.processInstanceId(processInstanceId).singleResult();
		// For a running instance, the name of the first task the query returns is shown as the
		// current step.
		if(historicProcessInstance.getEndTime() == null){
			List<Task> tasks = taskService.createTaskQuery().processInstanceId(historicProcessInstance.getId()).list();
			map.put("CURRENT_TASK_NAME", tasks.get(0).getName());
		}
		valueMap.put("sys_processDefinitionId",historicProcessInstance.getProcessDefinitionId());
		
		Map<String,Object> param = Maps.newHashMap();
		param.put("processDefinitionId", historicProcessInstance.getProcessDefinitionId());
		// The field list is queried with an empty taskDefinitionKey instead of a specific node.
		param.put("taskDefinitionKey", "");
		//按照自定义参数排序
		param.put("seq", "seq");
		List<FormConfiguratinInfo> formExts = formConfiguratinInfoDao.queryListByMap(param);
		
		if (!CollectionUtils.isEmpty(formExts)) {
			String temp;
			for (FormConfiguratinInfo formConfiguratinInfo : formExts) {
				Object o = null;
				// singleResult expects at most one historic variable with this name in the
				// instance; a missing variable leaves the field without a value.
				HistoricVariableInstance historicVariable = historyService.createHistoricVariableInstanceQuery()
						.processInstanceId(processInstanceId).variableName(formConfiguratinInfo.getFormId()).singleResult();
				if(historicVariable!=null){
					o = historicVariable.getValue();
				}
				if(o!=null){
					if("enum".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
							"enum".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
							"date".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
							"text".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
							"long".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
							"boolean".equalsIgnoreCase(formConfiguratinInfo.getType()) ||
							"string".equalsIgnoreCase(formConfiguratinInfo.getType())){
						if("date".equalsIgnoreCase(formConfiguratinInfo.getType())){
							formConfiguratinInfo.setValue(o);
						}else{
							formConfiguratinInfo.setValue(o);
						}
					}else if("user".equalsIgnoreCase(formConfiguratinInfo.getType())){
						temp= (String) o;
						if(temp != null && temp.length() >0){
							//将ID，转换为用户名
							
							//判断是否是单独的user还是集合，多个user以","作分隔符
							if(temp.indexOf(",") != -1){
								String[] arr = temp.split(",");
								StringBuilder sb = new StringBuilder();
								for (String a : arr) {
									if(StringUtils.isNoneBlank(a)){
										sb.append(new MyUser(a).getText()).append(",");
									}
								}
								formConfiguratinInfo.setReserve(sb.substring(0, sb.length() -1));
								formConfiguratinInfo.setValue(temp);
							}else{
								UserEntity u = new MyUser(temp);
								formConfiguratinInfo.setReserve(u.getText());
								formConfiguratinInfo.setValue(temp);
							}
						}
					}else{
						temp = (String)o;
						formConfiguratinInfo.setValue(new MyUser(temp));
					}
				}
			}
			//写入业务表单model对象，方便模版取值
			valueMap.put("formProperties", formExts);
		}
		
		IFlowListener flowListener = null;
		try{
			flowListener = SpringContextHolder.getBean(historicProcessInstance.getProcessDefinitionId().split("\\:")[0], IFlowListener.class);	
		}catch(NoSuchBeanDefinitionException e){
			//无功能
		}
		if(flowListener != null){
			flowListener.beforeInitProcessDetail(historicProcessInstance.getId(),valueMap);
		}
		String formKey = "";
		// Read back from valueMap after the listener ran, so a listener that changes
		// sys_processDefinitionId also changes which template is picked.
		String processDefinitionId = (String) valueMap.get("sys_processDefinitionId");
		String taskName = processDefinitionId.split(":")[0];
		// Fixed mapping from process key to detail template; any other key leaves formKey empty
		// for initFlowDetailPage.
		if(taskName.equals("caseProcess")){
			formKey = "caseflow.ftl";
		}else if(taskName.equals("planProcess")){
			formKey = "planflow.ftl";
		}else if(taskName.equals("reqProcess")){
			formKey = "reqflow.ftl";
		}else if(taskName.equals("projectPlan")){
			formKey = "projectPlan.ftl";
		}else if(taskName.equals("problemProcess")){
			formKey = "problem.ftl";
		}else if(taskName.equals("uatProcess")){
			formKey = "uat.ftl";
		}else if(taskName.equals("ProjectApproval")){
			formKey = "test01.ftl";
		}
		renderedTaskForm = FreeMarkerManager.initFlowDetailPage(formKey, valueMap);
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
				.processDefinitionId(historicProcessInstance.getProcessDefinitionId()).singleResult();
		map.put("sys_processDefinition", processDefinition);
		setOperationLog(historicProcessInstance.getId(), map);
		map.put("startFormData", renderedTaskForm);
		return map;
	}

	/**
	 * Converts submitted strings in place to the types declared by the engine's form properties;
	 * missing values are skipped and keys without a property are left untouched.
	 */
	private void convertMapVariables(Map<String, Object> variables,
			List<FormProperty> list) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		FormProperty formProperty = null;
		Object o = null;
		Object value = null;
		DateFormType dateFormType = null;
		Iterator<FormProperty> iterator = list.iterator();
		while (iterator.hasNext()) {
			formProperty = iterator.next();
			value = variables.get(formProperty.getId());
			if (formProperty != null 
					&& formProperty.getType() != null 
					&& value != null) {
				if (formProperty.getType().getName().equals("date")) {
					dateFormType = (DateFormType) formProperty.getType();
					if (dateFormType != null) {
						// Dates are always parsed with yyyy-MM-dd, whatever pattern the property
						// declares; a value in another form raises FlowException quoting the
						// value.
						dateFormType = new DateFormType("yyyy-MM-dd");
						try {
							o = dateFormType.convertFormValueToModelValue((String)value);
							variables.put(formProperty.getId(), o);
						} catch (ActivitiIllegalArgumentException e) {
							e.printStackTrace();
							throw new FlowException("日期格式不正确：" + value, e);
						}
					} else {
						try {
							variables.put(formProperty.getId(), 
									StringUtils.sdfShort.parse((String)value));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} else if (formProperty.getType().getName().equals("long")) {
					// Example: "42" becomes 42L; a non-numeric string throws
					// NumberFormatException.
					variables.put(formProperty.getId(), Long.valueOf(value.toString()));
				} else if (formProperty.getType().getName().equals("boolean")) {
					// Only "true", in any case, gives true; "yes" or "1" give false.
					variables.put(formProperty.getId(), Boolean.valueOf(value.toString()));
				} else if (formProperty.getType().getName().equals("enum")) {
					variables.put(formProperty.getId(), value);
				} else {
					variables.put(formProperty.getId(), value);
				}
			}
		}
	}

	/**
	 * Completes a task as the user: adds system variables, converts types, checks the assignee,
	 * calls the listener, completes and logs. It always returns null.
	 */
	@Override
	public Object completeTask(String taskId, Map<String, Object> variables,UserEntity userEntity) throws FlowException {
		// A missing task gives null here and then a NullPointerException, so the id must belong to
		// an active task.
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		variables.put("SYS_TASKID", task.getId());
		variables.put("usertask", task.getTaskDefinitionKey());
		variables.put("userId", userEntity.getId());
		List<FormProperty> list = formService.getTaskFormData(taskId).getFormProperties();
		convertMapVariables(variables,list);//将variables参数的类型还原
		// The assignee must equal the user string ignoring case, so unassigned or candidate-only
		// tasks are refused; conversion has already run, so a bad date is reported before this.
		if(task.getAssignee() == null || !task.getAssignee().equalsIgnoreCase(userEntity.toString())){
			throw new FlowException("无权处理该任务");
		}
		IFlowListener flowListener = null;
		String reamrk = "";
		try{
			flowListener = SpringContextHolder.getBean(task.getProcessDefinitionId().split("\\:")[0], IFlowListener.class);	
		}catch(NoSuchBeanDefinitionException e){
			//无功能
		}
		if(flowListener != null){
			reamrk = flowListener.beforeCompleteTask(task.getProcessInstanceId(),task, variables).toString();
		}
		try {
			taskService.complete(taskId, variables);
			String result = "";
			// OperateOpinion "2" is logged as "驳回", any other value as "通过"; if the key is absent
			// the result part stays empty.
			if(variables.containsKey("OperateOpinion")){
				if("2".equals(variables.get("OperateOpinion").toString())){
					result = "驳回";
				}else{
					result = "通过";
				}
			}
	        ProcessOperationLog processOperationLog = new ProcessOperationLog();
	        processOperationLog.setId(UUIDUtil.uuid());
	        processOperationLog.setUserId(userEntity.getId().toString());
	        processOperationLog.setProcessId(task.getProcessInstanceId());
	        processOperationLog.setOptDate(new Date());
	        // Example: "<time> <user>进行完成<task name>操作;通过;<remark>".
	        processOperationLog.setContent(MessageFormat.format("{0} {1}进行{2}操作;{3};{4}", 
	        		StringUtils.sdfLong.format(processOperationLog.getOptDate()),
	        		userEntity.getText(),"完成"+task.getName(),result,reamrk));
	        processOperationLogDao.insert(processOperationLog);
		} catch (ActivitiException e) {
			Throwable t = e.getCause();
			if (t != null 
					&& t.getCause() != null && t.getCause() instanceof FlowException) {
				throw (FlowException)t.getCause();
			}
			throw e;
		}
		return null;
	}
	
	/**
	 * Writes each uploaded file to disk under fileDirectory and records one row per file, linked
	 * to a task when an instance id is given and to remark otherwise. It always returns null.
	 */
	@Override
	public Object saveFiles(String userId, String processInstanceId, String taskId, 
			String remark, String fileDirectory,Map<String, byte[]> fileMap) throws FlowException {
		
		//void类型，前端直接忽略返回值，默认成功，异常exception
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			ProcessInstance processInstance = null;
			ProcessDefinition proDef = null;
			Task task = null;
			if(StringUtils.isNoneBlank(processInstanceId)){
				// The instance must still be running: an ended one gives null here and the next
				// line fails, ending as a FlowException.
				processInstance = runtimeService.createProcessInstanceQuery()
						.processInstanceId(processInstanceId).singleResult();
				//物理存储位置，按照流程定义名划分目录
				proDef = repositoryService.getProcessDefinition(processInstance.getProcessDefinitionId());
				task = taskService.createTaskQuery().taskId(taskId).singleResult();
			}
			
			File file = null;
			List<FlowFile> listFileInfo = new ArrayList<FlowFile>();
			FlowFile flowFile = null;
			String fileName,parentPath,newFileName;
			Set<String> keySet = fileMap.keySet(); 
			for( Iterator<String> it = keySet.iterator(); it.hasNext(); ) { //循环插入多个附件
				
				flowFile = new FlowFile();
				fileName =  it.next();
				parentPath = "startEvent";
				// Files are grouped in folders by definition name, or "startEvent" before an
				// instance exists.
				if(proDef != null){
					parentPath = proDef.getName();
				}
				// Only the base name is kept, e.g. "dir\\a.pdf" becomes "a.pdf"; fileDirectory is
				// joined with no separator, so it must end with one.
				newFileName = parentPath + File.separator +
						System.currentTimeMillis() + FileDelimiter + FilenameUtils.getName(fileName);
				File dir = new File(fileDirectory + parentPath);
				if (!dir.exists() || dir.isFile()) {
					dir.mkdirs();
				}
				file = new File(fileDirectory + newFileName);
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				bos.write(fileMap.get(fileName));
				bos.close();
				// Nulling the closed streams means the finally block only closes a stream left
				// open by a failed write.
				bos = null;
				fos = null;
				//插入附件表
				flowFile.setId(UUIDUtil.uuid());
				flowFile.setFileName(fileName);
				flowFile.setCreateDate(new Date());
				//相对路径
				flowFile.setPath(newFileName);
				if(processInstance != null){
					// The task must belong to the instance, because it supplies the definition key
					// (the text before the first colon) and the node data.
					flowFile.setProcdefId(task.getProcessDefinitionId().split(":")[0]);
					flowFile.setProcinstId(processInstanceId);
					//冗余信息，流程名
					flowFile.setProcName(proDef.getName());
					flowFile.setTaskKey(task.getTaskDefinitionKey());
					flowFile.setTaskName(task.getName());
					flowFile.setTaskId(taskId);
				}else{
					// Without an instance, remark is stored in place of an instance id, so the
					// file can be found by that value later.
					flowFile.setProcinstId(remark);
				}
				flowFile.setUsId(userId);
				listFileInfo.add(flowFile);
			}
			if(listFileInfo.size()>0){
				// One batch insert after every file is written, so a failure part way leaves
				// earlier files on disk with no rows.
				flowFileDao.insertList(listFileInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FlowException(e.getMessage(), e);
		}finally{
			if(bos != null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try{
					fos.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Adds ordering and paging keys to the caller's condition map, which must not be null; the
	 * count receives the same map, paging keys included.
	 */
	@Override
	public PageInfo queryListFlowFileByMap(PageInfo pageInfo) throws FlowException {
		Map<String,Object> param = pageInfo.getCondition();
		param.put("order", "createDate");
		param.put("sort", "desc");
		param.put("start", pageInfo.getFrom());
		param.put("pageSize", pageInfo.getPagesize());
		List<FlowFile> list = flowFileDao.queryListByMap(pageInfo.getCondition());
		long count = flowFileDao.queryCount(pageInfo.getCondition());
		pageInfo.setTotal((int) count);
		pageInfo.setRows(list);
		return pageInfo;
	}

	@Override
	public List<FlowFile> listProcessFile(String id, String idType) {
		// A task id is first turned into its instance id, so the task must be active; any other
		// idType uses id directly as procinstId. Results are newest first.
		if("task".equalsIgnoreCase(idType)){
			Task task = taskService.createTaskQuery().taskId(id).singleResult();
			id = task.getProcessInstanceId();
		}
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("procinstId", id);
		param.put("order", "createDate");
		param.put("sort", "desc");
		return flowFileDao.queryListByMap(param);
	}

	@Override
	public void deleteFlowFileByIds(List<String> ids) throws FlowException {
		// Deletes only the rows; the files on disk are not removed here.
		flowFileDao.deleteByIds(ids);
	}

	@Override
	public void downLoadFlowFileByIds(List<String> ids,
			HttpServletResponse response, String fileDirectory) throws Exception {
		List<FlowFile> listFlowFile = flowFileDao.queryByListId(ids);
		// One row is streamed as a single file under its original name; several rows go to
		// downLoadManyFile; no match leaves the response untouched.
		if(listFlowFile.size() > 0){
			if(listFlowFile.size() == 1){
				FileUtil.downLoadSingleFile(fileDirectory + listFlowFile.get(0).getPath(),response,listFlowFile.get(0).getFileName());
			}else{
				FileUtil.downLoadManyFile(fileDirectory, response, listFlowFile);
			}
		}
	}

	@Override
	public PageInfo listTaskFormList(UserEntity currentUser, PageInfo pageInfo,Map<String,Object> attr) {
		long total = 0;
		List<FormConfiguratinInfo> listTask = null;
		
		// Counted before the default seq is added, so the ordering key is never passed to the
		// count query.
		total  = formConfiguratinInfoDao.queryCount(attr);
		if(attr.get("seq")==null){
			attr.put("seq", "seq");
		}
		listTask = formConfiguratinInfoDao.queryListByMap(attr);
		pageInfo.setRows(listTask);
		pageInfo.setTotal((int) total);
		return pageInfo;
	}

	/**
	 * Creates or updates a form field. Existing fields are indexed by "taskKey-formId"; taskMap
	 * maps each node key to one of its field rows and supplies taskType on update.
	 */
	@Override
	public void saveProcessForm(UserEntity currentUser, FormConfiguratinInfo formInfo) throws FlowException {
		Map<String,Object> attr = new HashMap<String,Object>();
		Map<String,FormConfiguratinInfo> existingMap = new HashMap<String,FormConfiguratinInfo>();
		Map<String,FormConfiguratinInfo> taskMap = new HashMap<String,FormConfiguratinInfo>();
		attr.put("processDefinitionId", formInfo.getProcessDefinitionId());
		List<FormConfiguratinInfo> formList = formConfiguratinInfoDao.findByMap(attr);
		for(FormConfiguratinInfo info : formList){
			existingMap.put(info.getTaskDefinitionKey()+"-"+info.getFormId(), info);
			taskMap.put(info.getTaskDefinitionKey(), info);
		}
		// A blank id means create: the same formInfo object gets a new UUID, node key and type for
		// every node lacking this formId, and is inserted once per node.
		if(!StringUtils.isNotEmpty(formInfo.getId())){
			//1.新增自动为其他节点添加数据；2.编辑时不自动添加
			attr.clear();
			attr.put("processDefinitionId", formInfo.getProcessDefinitionId());
			List<TaskConfigurationInfo> taskList = taskConfiguratinInfoDao.queryListByMap(attr);
			boolean hasAllSameData = true;
			// Example: nodes A, B and C where only A has "amount" inserts the field for B and C;
			// if all three have it, or the definition has no nodes, nothing is inserted and the
			// error below is raised.
			for(TaskConfigurationInfo info : taskList){
				if(!existingMap.containsKey(info.getTaskDefinitionKey()+"-"+formInfo.getFormId())){
					hasAllSameData = false;
					formInfo.setId(UUIDUtil.uuid());
					//需要设置每一条挂结点的信息
					formInfo.setTaskDefinitionKey(info.getTaskDefinitionKey());
					formInfo.setTaskType(info.getTaskType());
					formConfiguratinInfoDao.addProcessForm(formInfo);
				}
			}
			if(hasAllSameData){
				//如果表单字段都存在则提示已经存在
				throw new FlowException("保存失败,已经存在的同样的表单key!!");
			}
		}else{
			// On update, the same node and formId held by a row with another id counts as a
			// duplicate.
			if(existingMap.containsKey(formInfo.getTaskDefinitionKey()+"-"+formInfo.getFormId())){
				if(!existingMap.get(formInfo.getTaskDefinitionKey()+"-"+formInfo.getFormId()).getId().equalsIgnoreCase(formInfo.getId())){
					//updata时需要验证两个方向，formKey,FormId
					throw new FlowException("保存失败,已经存在的同样的表单key!!");
				}
			}
			// taskMap is built from existing field rows, so an update can only target a node that
			// already has fields.
			if(StringUtils.isEmpty(formInfo.getTaskDefinitionKey())
					|| !taskMap.containsKey(formInfo.getTaskDefinitionKey())){
				//需要设置每一条挂结点的信息,类似开始节点等是不可挂表单字段的
				throw new FlowException("保存失败,任务节点为空,或者输入了不存在的节点!!");
			}
			//设置任务类型
			formInfo.setTaskType(taskMap.get(formInfo.getTaskDefinitionKey()).getTaskType());
			formConfiguratinInfoDao.updateProcessForm(formInfo);
		}
		
	}

	/**
	 * An unknown id is reported as FlowException instead of silently deleting nothing.
	 */
	@Override
	public void deleteProcessFormRecord(UserEntity currentUser, String id) throws FlowException {
		FormConfiguratinInfo info = formConfiguratinInfoDao.queryEntityById(id);
		if(info == null){
			throw new FlowException("删除失败,不存在的数据");
		}
		formConfiguratinInfoDao.deleteById(id);
	}

	/**
	 * Returns the definition's node keys as {id, text} pairs for a select2 dropdown, skipping rows
	 * with an empty key.
	 */
	@Override
	public List<com.alibaba.fastjson.JSONObject> findAllTaskNode(UserEntity currentUser, String processId) {
		com.alibaba.fastjson.JSONObject  t = new com.alibaba.fastjson.JSONObject();
		List<com.alibaba.fastjson.JSONObject> returnData = new ArrayList<com.alibaba.fastjson.JSONObject>();
		com.alibaba.fastjson.JSONObject returnObj = null;
		Map<String,Object> attr = new HashMap<String,Object>();
		attr.put("processDefinitionId", processId);
		List<TaskConfigurationInfo> taskList = taskConfiguratinInfoDao.queryListByMap(attr);
		for(TaskConfigurationInfo info : taskList){
			if(StringUtils.isNotEmpty(info.getTaskDefinitionKey())){
				returnObj = new com.alibaba.fastjson.JSONObject();
				//下拉框select2 需要的var
				returnObj.put("id", info.getTaskDefinitionKey());
				returnObj.put("text", info.getTaskDefinitionKey());
				returnData.add(returnObj);
			}
		}
		return returnData;
	}

}
