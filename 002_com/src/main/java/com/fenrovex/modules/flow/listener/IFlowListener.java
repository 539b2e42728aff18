/*
 * Hooks run before the main steps of a process: starting it, completing a task, and building the
 * start form, the task form and the detail view. Each hook gets a mutable variables map it may
 * fill or change, and it returns an Object. Each hook may throw FlowException.
 */
package com.fenrovex.modules.flow.listener;

import com.fenrovex.modules.flow.exception.FlowException;

import java.util.Map;

import org.activiti.engine.task.Task;

/**
 * listener 的操作
 * 
 */
public interface IFlowListener {
	
	
	public Object beforeStartProcess(String processDefId,Map<String, Object> variables) throws FlowException;
	
	public Object beforeCompleteTask(String processInstanceId,Task task,Map<String, Object> variables) throws FlowException;
	
	public Object beforeInitStartForm(String processDefId,Map<String, Object> variables) throws FlowException;
	
	public Object beforeInitTaskForm(String processInstanceId,Task task,Map<String, Object> variables) throws FlowException;
	
	public Object beforeInitProcessDetail(String processInstanceId,Map<String, Object> variables) throws FlowException;
}
