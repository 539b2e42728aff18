package com.fenrovex.modules.flow.api;

import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;

import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

/**
 * 审批人权限获取接口，framework层不做具体实现，由开发人员根据自己的业务来实现这些方法
 * 
 */
public interface IAssigneeAPI {
	
	/**
	 * 获取标识
	 * @return
	 */
	public String getKey();
	
	/**
	 * 获取名称，用在前端显示
	 * @return
	 */
	public String getName();
	
	/**
	 * 根据查询条件返回审批人列表
	 * @param task
	 * @param assigneeCondition
	 * @return
	 */
	public List<UserEntity> searchAssignee(ExecutionEntity task,String assigneeCondition);
	
	/**
	 * 对审批人业务员参数列表（TaskConfigurationInfo.assigneeCondition）进行合法性校验
	 * @param taskcfg	
	 * @param result	合法性校验结果，key=success,为true是表示校验成功，反之失败。
	 */
	public void beforeSaveCfg(TaskConfigurationInfo taskcfg,Map<String, Object> result);
	
	/**
	 * 根据查询条件返回实体列表
	 * @param condition
	 * @param curentUser
	 * @return
	 */
	public List searchEntity(String condition,UserEntity curentUser);
	
	/**
	 * 表单设计器时根据查询条件返回实体列表
	 * @param condition
	 * @param curentUser
	 * @return
	 */
	public List searchEntity4Form(String condition,UserEntity curentUser);
	
}
