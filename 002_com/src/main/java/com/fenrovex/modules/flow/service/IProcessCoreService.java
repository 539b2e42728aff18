package com.fenrovex.modules.flow.service;

import com.alibaba.fastjson.JSONObject;
import com.fenrovex.core.model.vo.PageInfo;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.entity.FlowFile;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.exception.FlowException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public interface IProcessCoreService{


	long countData4Me(UserEntity loginUser)throws FlowException;
	
	/**
	 * 获取表单类型
	 * @param processKey
	 * @param taskKey
	 * @param loginUser
	 * @return
	 * @throws FlowException
	 */
	Object listFormType(String processKey, String taskKey,  UserEntity loginUser) throws FlowException;


	/** 自定义表单获取角色
	 * @param taskKey
	 * @param processKey
	 * @param loginUser
	 * @return
	 * @throws FlowException
	 */
	Object listTaskCfgRole(String taskKey, String processKey, UserEntity loginUser) throws FlowException;


	void saveTaskCfgInfo(List<TaskConfigurationInfo> taskCfgList, Map<String, Object> param)
			throws FlowException;


	void deleteProcessInstance(String processInstanceId)throws FlowException;


	/** 删除流程
	 * @param deployId
	 * @param cascade
	 * @throws FlowException
	 */
	void deleteDeployment(String deployId, boolean cascade)throws FlowException;
	/**
	 * 获取流程定义列表
	 * @param page
	 * @return
	 */
	PageInfo listProcessDefinition(PageInfo page, String key);
	
	PageInfo listTaskCfgList(PageInfo page,String processKey,String taskKey);

	List<TaskConfigurationInfo> listTaskCfgList(String processKey, String taskKey);

	/** 自定义表单列表
	 * @param loginUser
	 * @param pageInfo
	 * @param map
	 * @return
	 * @throws FlowException
	 */
	PageInfo listTaskFormList( UserEntity loginUser, PageInfo pageInfo, Map<String, Object> map)throws FlowException;


	
	/**
	 * 发布流程定义
	 * @param name
	 * @param inputStream
	 */
	void deployProcessDefinition(String name, InputStream inputStream, boolean smart)throws FlowException;

	/**
	 * 获取流程启动表单
	 * @param processKey
	 * @return
	 */
	Map<String,Object> getStartForm(String processKey, UserEntity win, String subModule)throws FlowException;

	
	/** 统计流程信息
	 * @param win
	 * @return
	 * @throws FlowException
	 */
	Map<String, Object> countDataForUser(UserEntity win) throws FlowException;
	PageInfo queryListFlowFileByMap(PageInfo pageInfo) throws FlowException;

	/**
	 * 开启流程实例
	 * @param processId
	 * @param varMap
	 */
	Object startProcess(String processId, Map<String, Object> varMap, UserEntity win) throws FlowException;

	/**
	 * 待办任务列表
	 * @param page
	 * @param myAppIdenty 
	 */
	PageInfo getMyTaskList(PageInfo page, UserEntity loginUser, String myAppIdenty)  throws FlowException;

	
	JSONArray getMyTaskListForDeskTop(UserEntity loginUser, String projectId)  throws FlowException;

	/**
	 * 已办任务列表
	 * @param page
	 */
	PageInfo getMyTaskDoneList(PageInfo page, UserEntity loginUser) throws FlowException;

	
	/**
	 * 已发任务列表
	 * @param page
	 */
	PageInfo getMyTaskStartedList(PageInfo page, UserEntity loginUser) throws FlowException;


	/**
	 * 获取任务节点表单
	 * @param taskId
	 * @return
	 */
	 Map<String, Object> getInitTaskForm(String taskId) throws FlowException;

	/** 获取流程节点
	 * @param processInstanceId
	 * @return
	 */
	Map<String, Object> getInitProcessDetail(String processInstanceId) throws FlowException;


	/**完成任务
	 * @param taskId
	 * @param params
	 * @param loginUser
	 * @return
	 * @throws FlowException
	 */
	Object completeTask(String taskId, Map<String, Object> params, UserEntity loginUser) throws FlowException;

	Object saveFiles(String busiId, String busiType, String processInstanceId,String taskId, String type, Map<String, byte[]> mapFiles) throws FlowException;
	void deleteFlowFileByIds(List<String> ids) throws FlowException;
	List<FlowFile> listProcessFile(String processKey, String taskKey);

	/**
	 * 获取附件
	 * @param fileIds
	 * @param response 
	 * @param type
	 */
	void downLoadFlowFileByIds(List<String> fileIds, HttpServletResponse response, String type) throws Exception;



	/**保存流程表单模板记录
	 * @param createByUser
	 * @param formRecord
	 * @throws FlowException
	 */
	void saveProcessForm(UserEntity createByUser,FormConfiguratinInfo formRecord)throws FlowException;



	/**删除流程表单模板记录
	 * @param createByUser
	 * @param id
	 */
	void deleteProcessFormRecord(UserEntity createByUser, String id)throws FlowException;


	/**获取流程定义下所有节点
	 * @param uiProcessKey
	 * @return
	 * @throws FlowException
	 */
	List<JSONObject> findAllTaskNode(UserEntity createByUser,String uiProcessKey)throws FlowException;

}
