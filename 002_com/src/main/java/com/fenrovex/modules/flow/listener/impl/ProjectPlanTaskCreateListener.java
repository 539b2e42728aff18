/*
 * Hooks for a project plan review flow on the Activiti engine, called by the flow framework at
 * each stage with a shared variables map that they fill or read. When the start form opens, the
 * project name, the date and the history are filled in, and each configured node is checked for at
 * least one assignee. When the view and task forms open, the form property values are copied into
 * the map. When a task completes, the project plan may be published. The injected taskService and
 * the factory-supplied DAO and service are the only shared state.
 */
package com.fenrovex.modules.flow.listener.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.listener.IFlowListener;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.SysDao;
import com.lormeria.cbod.flex.service.inter.MainService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.springframework.stereotype.Service;

/**
 * 
 * @Description: 项目计划评审流程操作类
 * @ClassName: ProjectPlanTaskCreateListener
 */
@Service("projectPlan")
public class ProjectPlanTaskCreateListener implements IFlowListener {
	/**
	 * 使用springbean的taskSerice,执行查询任务使用
	 */
	@Resource
	protected TaskService taskService;
	// 项目DAO
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();
	// 项目逻辑层
	private MainService mainService = ServiceFactory.getInstance().getMainService();

	/**
	 * 
	 * @Description: 完成流程任务的前置操作
	 * @Title: beforeCompleteTask
	 * @param processInstanceId 流程实例Id
	 * @param task 任务实例
	 * @param variables
	 * @return
	 * @throws FlowException
	 * @see com.fenrovex.modules.flow.listener.IFlowListener#beforeCompleteTask(java.lang.String,
	 *      org.activiti.engine.task.Task, java.util.Map)
	 */
	public Object beforeCompleteTask(String processInstanceId, Task task, Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-提交");
		// The query uses the task's own process instance id, not the processInstanceId parameter,
		// and lists the open tasks at the same node.
		List<Task> taskInstance = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(task.getTaskDefinitionKey()).list();
		// Publishing happens only when exactly one open task exists at this node; with two or more
		// parallel tasks still open, nothing is published.
		if (taskInstance != null && taskInstance.size() == 1) {
			// Because of short-circuit evaluation, OperateOpinion is read only at usertask2 or
			// usertask3, and it must equal the string "1".
			if (("usertask2".equals(task.getTaskDefinitionKey()) || "usertask3".equals(task.getTaskDefinitionKey())) && variables.get("OperateOpinion").equals("1")) {
				// The projectId comes from the task's stored process variables, not from the
				// variables map passed in.
				Map<String, Object> map = taskService.getVariables(task.getId());
				// 发布该项目的计划
				mainService.publishProjectPlan(map.get("projectId").toString());
			}
		}
		// The remark text is returned whether or not the plan was published, so the variables map
		// must contain remark.
		return variables.get("remark").toString();
	}

	/**
	 * 
	 * @Description: 查看流程的前置操作
	 * @Title: beforeInitProcessDetail
	 * @param processInstanceId 流程实例Id
	 * @param variables
	 * @return
	 * @throws FlowException
	 * @see com.fenrovex.modules.flow.listener.IFlowListener#beforeInitProcessDetail(java.lang.String,
	 *      java.util.Map)
	 */
	public Object beforeInitProcessDetail(String processInstanceId, Map<String, Object> variables) throws FlowException {
		System.out.println("查看流程");
		// The map must hold formProperties as a list of FormConfiguratinInfo; the cast is
		// unchecked, so a wrong element type fails only inside the loop.
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("remark")) {// 评论
				variables.put("remark", "");
			} else if (formExt.getFormId().equals("Applicant")) {// 申请人
				variables.put("Applicant", formExt.getValue());
			} else if (formExt.getFormId().equals("ApplicDate")) {// 申请时间
				variables.put("ApplicDate", formExt.getValue());
			} else if (formExt.getFormId().equals("OperateOpinion")) {// 历史操作
				// The operation history is kept as JSON array text in the reserve field and is
				// parsed into Operates here.
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
			} else if (formExt.getFormId().equals("projectId")) {// 项目id
				variables.put("projectId", formExt.getValue());
			} else if (formExt.getFormId().equals("projectName")) {// 项目名
				variables.put("projectName", formExt.getValue());
			}
		}
		// Here isCheck is set to disabled, while beforeInitStartForm and beforeInitTaskForm set it
		// to an empty string.
		variables.put("isCheck", "disabled");
		return null;
	}

	/**
	 * 
	 * @Description: 发起流程的前置操作
	 * @Title: beforeInitStartForm
	 * @param processDefId 流程定义Id
	 * @param variables
	 * @return
	 * @throws FlowException
	 * @see com.fenrovex.modules.flow.listener.IFlowListener#beforeInitStartForm(java.lang.String,
	 *      java.util.Map)
	 */
	public Object beforeInitStartForm(String processDefId, Map<String, Object> variables) throws FlowException {
		System.out.println("发起计划变更评审流程");
		// projectId is parsed as an int before the try block, so a non-numeric id throws to the
		// caller instead of marking isRequireFile.
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(variables.get("projectId").toString()));
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		// ApplicDate is taken from StringUtil.getNow1, not from the form, and projectName is taken
		// from the stored project info.
		variables.put("ApplicDate", StringUtil.getNow1());
		variables.put("projectName", projectInfo.getString("projectName"));
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("OperateOpinion")) {// 历史操作
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
			}
		}
		// A new application starts with the form editable and an empty remark.
		variables.put("isCheck", "");
		variables.put("remark", "");
		// 检查各节点配置的角色下是否有处理人,没有则标记为-2
		if (!variables.get("isRequireFile").toString().equals("-1")) {
			// This check runs only when isRequireFile is not "-1", and isRequireFile must be
			// present, since toString is called on it.
			List<TaskConfigurationInfo> cogfigList = (List<TaskConfigurationInfo>) variables.get("cogfigList");
			boolean configSafe = true;
			try {
				IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();
				SysDao dao = DAOFactory.getInstance().getSysDao();
				// A "project" node looks up users by project id and role id, both parsed as ints.
				// An "org-role" node looks up users by role through SysDao. Nodes of any other
				// type are not checked. The first node with no users ends the loop.
				for (TaskConfigurationInfo taskConfigInfo : cogfigList) {
					if ("project".equals(taskConfigInfo.getAssigneeType())) {
						JSONArray userByRole = bugreport.loadUserByRole(Integer.parseInt(variables.get("projectId").toString()),
								Integer.parseInt(taskConfigInfo.getAssigneeValue()), "");
						if (userByRole.size() == 0) {
							configSafe = false;
							break;
						}
					} else if ("org-role".equals(taskConfigInfo.getAssigneeType())) {
						List<ProjectUserRoleDto> userByRole = dao.getUserByRoleId(taskConfigInfo.getAssigneeValue(), "0");
						if (userByRole.size() == 0) {
							configSafe = false;
							break;
						}
					}
				}
				// For example, if the second node is an org-role whose lookup returns an empty
				// list, configSafe becomes false and isRequireFile becomes "-2". If every node has
				// users, isRequireFile keeps its incoming value.
				if (!configSafe) {
					variables.put("isRequireFile", "-2");
				}
			} catch (Exception e) {
				// Any exception, such as a non-numeric id or a missing cogfigList, is printed
				// and isRequireFile is marked as -2.
				e.printStackTrace();
				variables.put("isRequireFile", "-2");
			}
		}
		return null;
	}

	/**
	 * 
	 * @Description: 处理流程的前置操作
	 * @Title: beforeInitTaskForm
	 * @param processInstanceId 流程实例Id
	 * @param task 当前任务节点
	 * @param variables
	 * @return
	 * @throws FlowException
	 * @see com.fenrovex.modules.flow.listener.IFlowListener#beforeInitTaskForm(java.lang.String,
	 *      org.activiti.engine.task.Task, java.util.Map)
	 */
	public Object beforeInitTaskForm(String processInstanceId, Task task, Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-加载数据");
		// The form ids map to the same keys as in beforeInitProcessDetail; only the isCheck value
		// differs.
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("remark")) {// 评论
				variables.put("remark", "");
			} else if (formExt.getFormId().equals("Applicant")) {// 申请人
				variables.put("Applicant", formExt.getValue());
			} else if (formExt.getFormId().equals("ApplicDate")) {// 申请时间
				variables.put("ApplicDate", formExt.getValue());
			} else if (formExt.getFormId().equals("OperateOpinion")) {// 历史操作
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
			} else if (formExt.getFormId().equals("projectId")) {// 项目id
				variables.put("projectId", formExt.getValue());
			} else if (formExt.getFormId().equals("projectName")) {// 项目名
				variables.put("projectName", formExt.getValue());
			}
		}
		// An empty isCheck here marks the task form as editable, the opposite of the disabled
		// value used for viewing.
		variables.put("isCheck", "");
		return null;
	}

	/**
	 * 
	 * @Description: 提交申请的前置操作
	 * @Title: beforeStartProcess
	 * @param processDefId
	 * @param variables
	 * @return
	 * @throws FlowException
	 * @see com.fenrovex.modules.flow.listener.IFlowListener#beforeStartProcess(java.lang.String,
	 *      java.util.Map)
	 */
	public Object beforeStartProcess(String processDefId, Map<String, Object> variables) throws FlowException {
		System.out.println("启动流程");
		// The process is started with the remark text as the result; the variables map is not
		// otherwise changed.
		return variables.get("remark").toString();
	}
}
