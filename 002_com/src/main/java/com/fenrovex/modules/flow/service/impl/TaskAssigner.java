/*
 * Works out the candidate user ids for the Activiti task an execution is entering. With no
 * previous task id it returns the process starter; otherwise it tries, in order, the process
 * variable SYS_<activityId>_OPERATIONS, the assignees of the most recent batch of historic tasks
 * with the same definition key, and finally the single TaskConfigurationInfo row for that
 * definition and key. That row's assignee type picks an IAssigneeAPI bean from a static cache
 * built lazily from the Spring context, and the bean resolves the assignee value into users. Every
 * dead end throws FlowException.
 */
package com.fenrovex.modules.flow.service.impl;

import com.google.common.collect.Maps;
import com.fenrovex.core.util.SpringContextHolder;
import com.fenrovex.modules.flow.api.IAssigneeAPI;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.dao.TaskConfigurationInfoDao;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.service.IActivitiUser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.IdentityLinkType;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 
 * description: process task 设置候选人、审核人的具体实现
 */
@Service("activiUserbean")
public class TaskAssigner implements IActivitiUser{
	
	/**
	 * Maps each IAssigneeAPI bean's getKey() to the bean; stays null until first built, then is
	 * never rebuilt.
	 */
	private static volatile Map<String,Object> sarchAssigneeCache= null;
	
	public static Map<String, Object> getSarchAssigneeCache() {
		if(sarchAssigneeCache != null) {
			return sarchAssigneeCache;
		}
		//反射获取ISearchAssignee子类
		Map<String, IAssigneeAPI> sarchAssigneeCacheTemp = SpringContextHolder.getBeans(IAssigneeAPI.class);
		Map<String, Object> cache = null;
		if(null != sarchAssigneeCacheTemp && sarchAssigneeCacheTemp.size()>0){
			cache = new HashMap<String, Object>();
			IAssigneeAPI tempBean = null;
			for(String key:sarchAssigneeCacheTemp.keySet()){
				tempBean = sarchAssigneeCacheTemp.get(key);
				// Beans sharing a getKey() value overwrite one another, so only the last one
				// iterated is kept.
				cache.put(tempBean.getKey(), tempBean);
			}
		}
		if(cache == null)
		{
			cache = new HashMap<String, Object>();
		}
		// An empty map is stored too, so a context with no IAssigneeAPI beans is not searched
		// again and getUser keeps failing on the size check.
		sarchAssigneeCache = cache;
		return cache;
	}

	@Override
	public List<String> getUser(DelegateExecution execution,String beforeTaskId)throws Exception {
		
		List<String> userIds = new ArrayList<String>();
		//获取当前参与操作的 用户id
		if (execution instanceof ExecutionEntity) {
			ExecutionEntity executionEntity = (ExecutionEntity) execution;
			// 流程启动：根据bpmn.xml 中配置的某个序列流（开启节点的执行配置 start） 候选人
			String destinationTaskKey = executionEntity.getActivityId();
			// 根据历史记录，或者 岗位&用户关系表
			if (StringUtils.isEmpty(beforeTaskId)) {
				//获取流程启动者
				ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(execution.getProcessInstanceId()).singleResult();
				List<IdentityLink> identityLinks = runtimeService.getIdentityLinksForProcessInstance(execution.getProcessInstanceId());
	            HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(execution.getProcessInstanceId()).singleResult();
	            // The starter link is used; none is added when the process was started without an
	            // authenticated user.
	            for (IdentityLink identityLink : identityLinks) {
	                // Only STARTER links count, so the result may be empty and is returned empty
	                // rather than failing.
	                if (IdentityLinkType.STARTER.equals(identityLink.getType())) {
	                    userIds.add(identityLink.getUserId());
	                }
	            }

				return userIds;
			} else {
				// For an activity id "approve" this yields the variable name
				// "SYS_approve_OPERATIONS".
				String specOperationsKey = MessageFormat.format("SYS_{0}_OPERATIONS", destinationTaskKey);
				
				// The variable, when set, must hold a List of user ids.
				List<String> userIdsSpec = (List<String>) execution
						.getVariable(specOperationsKey);
				// A non-empty list here overrides both history and configuration and is returned
				// as the same instance.
				if (!CollectionUtils.isEmpty(userIdsSpec)) { // 如果 变量 不为空， 则从变量中取值作为 候选人
				    return userIdsSpec;
				}
				
				// Returns null when the task has no history; historic assignees are added, skipping
				// null ones.
				List<HistoricTaskInstance> historys = this.getLastGroupHistoric(execution.getProcessInstanceId(),destinationTaskKey);	
				// A null result means the task key never ran in this process instance.
				if(!CollectionUtils.isEmpty(historys)){
					for(HistoricTaskInstance historicTaskInstance : historys){
						if (historicTaskInstance.getAssignee() != null) {
							userIds.add(historicTaskInstance.getAssignee());
						}
					}
				}
				
				//如果历史也有，直接返回
				if (!CollectionUtils.isEmpty(userIds)) {
					return userIds;
				}
				
				
				
				// 从bpmn 中根据配置的执行人 读取执行人信息
				// 查询 返回值唯一，否则数据有异常
				Map<String, Object> param = Maps.newHashMap();
				param.put("processDefinitionId",
						execution.getProcessDefinitionId());
				param.put("taskDefinitionKey", destinationTaskKey);
				List<TaskConfigurationInfo> taskCfgInfos = taskConfiguratinInfoDao
						.queryListByMap(param);
				// Zero or several configuration rows for the definition and key both fall through
				// to the "abnormal result" exception.
				if (taskCfgInfos != null && taskCfgInfos.size() == 1) {
					if (taskCfgInfos.get(0).getAssigneeType() != null && !StringUtils.isBlank(taskCfgInfos.get(0).getAssigneeValue())) {
						//首先反射获取ISearchAssignee子类
						//每次都是第一次进入该方法时才会执行
						if(sarchAssigneeCache == null){
							// First use fills the static cache from the Spring beans.
							getSarchAssigneeCache();
						}
						if(sarchAssigneeCache.size() == 0){
							throw new FlowException("请实现并注册ISearchAssignee的实现类！");
						}
						
                        //根据子类的key 获取实现类
						IAssigneeAPI searchAssignee = (IAssigneeAPI)sarchAssigneeCache.get(taskCfgInfos.get(0).getAssigneeType());	
						if(searchAssignee == null){
							throw new FlowException("请实现并注册ISearchAssignee的实现类型:" + taskCfgInfos.get(0).getAssigneeType());
						}
						
						//遍历负责人member，根据类型从权限系统查询对应的人列表
						List<UserEntity> userEntitys = searchAssignee.searchAssignee(executionEntity, taskCfgInfos.get(0).getAssigneeValue());
						
						
						if (!CollectionUtils.isEmpty(userEntitys)) {
						    userIds = new ArrayList<String>();
						    for(UserEntity userEntity : userEntitys){
						        // Each entity's toString() is taken as the user id.
						        userIds.add(userEntity.toString());
						    }
							return userIds;
						}
						
						// Reached only when the search found no users; userIds is still empty from
						// the history step, so the configured node name is reported.
						if (CollectionUtils.isEmpty(userIds)) {
							throw new FlowException(MessageFormat.format("请配置【{0}】节点执行人员", taskCfgInfos.get(0).getName()));
						}
						return userIds;
					} else {
						throw new FlowException("该任务的执行人未进行配置");
					}
				} else {
					throw new FlowException("查询该任务的执行人配置结果异常");
				}
			}
		} else {
			System.err.println("=====================搞笑了，快来看看======================="+ execution);
			// Only ExecutionEntity exposes getActivityId, which every branch needs.
			throw new FlowException("execution 不是 ExecutionEntity 类型");
		}
	}
	
	
	/**
	 * Window in milliseconds within which historic tasks count as one batch with the newest one.
	 */
	private static final int MIN_BETWEEN_TIME = 1500;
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
	@Resource
	protected ProcessEngine processEngine;
	/**
	 * Reads task assignee configuration keyed by processDefinitionId and taskDefinitionKey.
	 */
	@Resource
	private TaskConfigurationInfoDao taskConfiguratinInfoDao;
	
	/**
	 * 
	 * description: 从历史记录中 获得上一个组操作的用户列表
	 * @param processInstanceId
	 * @param taskKey
	 * @return List<HistoricTaskInstance>
	 */
	private List<HistoricTaskInstance> getLastGroupHistoric(
			String processInstanceId, String taskKey) {

		List<HistoricTaskInstance> result = null;

		// Sorted newest start time first, so index 0 is the latest instance.
		List<HistoricTaskInstance> historicTaskInstances = historyService. createHistoricTaskInstanceQuery()
				.processInstanceId(processInstanceId)
				.taskDefinitionKey(taskKey).orderByHistoricTaskInstanceStartTime().desc()
				.list();

		if (!CollectionUtils.isEmpty(historicTaskInstances)) {
			result = new ArrayList<HistoricTaskInstance>();
			// The newest task is always kept, since its difference from itself is 0.
			HistoricTaskInstance lastetOne = historicTaskInstances.get(0);
			for (HistoricTaskInstance historicTaskInstance : historicTaskInstances) {
				// Example with start times 10000, 9000 and 7000 ms: 9000 differs by 1000 and is
				// kept, 7000 differs by 3000 and ends the loop, returning two tasks.
				if (lastetOne.getStartTime().getTime() - historicTaskInstance.getStartTime().getTime() <= MIN_BETWEEN_TIME) {
					result.add(historicTaskInstance);
				} else {
					return result;
				}
			}
		}
		return result;
	}
	
}
