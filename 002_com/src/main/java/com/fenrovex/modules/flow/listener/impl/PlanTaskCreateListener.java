/*
 * Hooks that run around each step of a test-plan review workflow. Before forms are shown, they
 * prepare the form variables: project name, review options and linked items. Before a process
 * starts or a task completes, they move plans between review states and write review history. All
 * hooks share the caller's variables map, and the plan id list travels in the caseIds variable but
 * is sent to the plan DAO as planIds. Failures while changing plan states are rethrown as
 * RuntimeException, while history writes and list loads only print their errors.
 */
package com.fenrovex.modules.flow.listener.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.listener.IFlowListener;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.inter.SysDao;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.springframework.stereotype.Service;

/**
 * 测试计划评审
 */
@Service("planProcess")
public class PlanTaskCreateListener implements IFlowListener {

	/**
	 * Injected by the container; beforeCompleteTask uses it to count the open tasks of the current
	 * step.
	 */
	@Resource
	protected TaskService taskService;
	/**
	 * The DAOs are fetched from the factories once, when the listener is created.
	 */
	private ITaskManageDAO taskDAO = FlexDAOFactory.getInstance()
			.getTaskManageDAO();
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();
	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	private ITestCaseDAO caseDao = DAOFactory.getInstance()
			.getTestCaseDAO();

	/**
	 * completeTask（提交任务）前
	 */
	public Object beforeCompleteTask(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-提交");
		// Finds the open tasks for this step in the instance; plans change state only when exactly
		// one is found.
		List<Task> taskInstance = taskService.createTaskQuery()
				.processInstanceId(task.getProcessInstanceId())
				.taskDefinitionKey(task.getTaskDefinitionKey()).list();
		// usertask, OperateOpinion, caseIds, projectId and remark must be present, or toString
		// throws NullPointerException.
		String usertask = variables.get("usertask").toString();
		String operateOpinion = variables.get("OperateOpinion").toString();
		// state is the plan review state to write (-1 means none) and statu is the history outcome
		// (0 means none). Traced: usertask3 with opinion 2 falls to the else branch, so state
		// stays -1 and only a rejection history row with statu 2 is written; usertask1 sets state
		// 1 and writes no history.
		int state = -1;
		int statu = 0;
		String result = "";
		if (usertask.equals("usertask1")) {
			state = 1;
		} else if (usertask.equals("usertask2")) {
			if (operateOpinion.equals("3")) {
				result = "同行评审";
				statu = 1;
			} else if (operateOpinion.equals("1")) {
				state = 2;
				statu = 1;
				result = "评审通过";
			} else {
				statu = 2;
				result = "评审拒绝";
			}
		} else if (usertask.equals("usertask3")) {
			if (operateOpinion.equals("1")) {
				state = 2;
				statu = 1;
				result = "评审通过";
			} else {
				statu = 2;
				result = "评审拒绝";
			}
		}

		// Plans taken off the list go back to state 0 for every step and opinion. Any exception
		// is rethrown and the task does not complete.
		if (variables.get("delCase") != null
				&& !variables.get("delCase").toString().equals("")) {
			JSONObject param = new JSONObject();
			param.put("state", 0);
			param.put("planIds", variables.get("delCase").toString());
			param.put("projectId", variables.get("projectId").toString());
			try {
				tcPlanDao.updatePlanReviewForTask(param);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		// Taken before caseIds is cleared, so the history row records the submitted ids.
		String caseIds = variables.get("caseIds").toString();
		if (state > 0) {
			if (taskInstance != null && taskInstance.size() == 1) {
				JSONObject param = new JSONObject();
				param.put("state", state);
				param.put("planIds", caseIds);
				param.put("projectId", variables.get("projectId").toString());
				try {
					tcPlanDao.updatePlanReviewForTask(param);
					// The first step also stores the list for this instance through the case DAO's
					// save method, with again set to 1.
					if (state == 1) {
						param.put("processId", task.getProcessDefinitionId());
						param.put("taskId", processInstanceId);
						param.put("caseInfo", caseIds);
						param.put("again", 1);
						caseDao.saveCaseForProcessTask(param);
					}
					// Cleared only when both calls succeed; otherwise the RuntimeException below
					// ends the hook.
					variables.put("caseIds", "");
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		}
		// History rows here are type 2, and unlike the plan updates, a failure is only printed.
		if (statu > 0) {
			JSONObject param = new JSONObject();
			param.put("state", statu);
			param.put("result", result);
			param.put("type", 2);
			param.put("caseIds", caseIds);
			param.put("projectId", variables.get("projectId").toString());
			param.put("userId", variables.get("userId"));
			try {
				taskDAO.processhistory(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing remark throws NullPointerException after the plan updates have already run.
		return variables.get("remark").toString();
	}

	/**
	 * 加载流程详情前
	 */
	public Object beforeInitProcessDetail(String processInstanceId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("查看流程");
		String projectId = "";
		@SuppressWarnings("unchecked")
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables
				.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("Applicant")) {
				variables.put("Applicant", formExt.getValue());
			} else if (formExt.getFormId().equals("ApplicDate")) {
				variables.put("ApplicDate", formExt.getValue());
			} else if (formExt.getFormId().equals("remark")) {
				variables.put("remark", formExt.getValue());
			} else if (formExt.getFormId().equals("OperateOpinion")) {
				variables.put("Operates",
						JSONArray.fromObject(formExt.getReserve()));
			} else if (formExt.getFormId().equals("projectId")) {
				projectId = formExt.getValue().toString();
			}
		}
		// In the detail view, fields including remark are copied from the stored form; if there is
		// no projectId field, parseInt on the empty string throws NumberFormatException.
		variables.put("isCheck", "disabled");
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer
				.parseInt(projectId));
		variables.put("projectName", projectInfo.get("projectName"));
		variables.put("projectId", projectId);
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		param.put("taskId", processInstanceId);
		// No Task is given to this hook, so the definition id comes from sys_processDefinitionId;
		// a load failure is printed and leaves caseFiles unset.
		param.put("processId", variables.get("sys_processDefinitionId")
				.toString());
		try {
			variables.put("caseFiles", caseDao.loadCaseForProcessTask(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载发起流程表单前
	 */
	public Object beforeInitStartForm(String processDefId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("发起计划评审流程");
		// Start-form defaults: the createFlow flag, ApplicDate from StringUtil.getNow1, an empty
		// remark, and the first OperateOpinion field's reserve parsed as the Operates array.
		variables.put("createFlow", "createFlow");
		variables.put("ApplicDate",StringUtil.getNow1());
		variables.put("remark", "");
		@SuppressWarnings("unchecked")
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables
				.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("OperateOpinion")) {
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
				break;
			}
		}
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer
				.parseInt(variables.get("projectId").toString()));
		variables.put("projectName", projectInfo.get("projectName"));
		variables.put("isCheck", "");
		// Unless isRequireFile is -1, each assignee config must resolve to at least one user.
		// Project-type configs are looked up by role number within this project and org-role
		// configs by role id; other types pass unchecked. The first config with no users sets
		// isRequireFile to -2 and stops the loop.
		if(!variables.get("isRequireFile").toString().equals("-1")){
			@SuppressWarnings("unchecked")
			List<TaskConfigurationInfo> cogfigList = (List<TaskConfigurationInfo>) variables.get("cogfigList");
			boolean configSafe = true;
			// Any failure here, including a non-numeric assignee value, is printed and sets
			// isRequireFile to -2.
			try{
				IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();
				SysDao dao = DAOFactory.getInstance().getSysDao();
				for (TaskConfigurationInfo taskConfigInfo : cogfigList) {
					if("project".equals(taskConfigInfo.getAssigneeType())){
						JSONArray userByRole = bugreport.loadUserByRole(Integer.parseInt(variables.get("projectId").toString()), Integer.parseInt(taskConfigInfo.getAssigneeValue()), "");
						if(userByRole.size() == 0){
							configSafe = false;
							break;
						}
					}else if("org-role".equals(taskConfigInfo.getAssigneeType())){
						List<ProjectUserRoleDto> userByRole = dao.getUserByRoleId(taskConfigInfo.getAssigneeValue(), "0");
						if(userByRole.size() == 0){
							configSafe = false;
							break;
						}
					}
				}
				if(!configSafe){
					variables.put("isRequireFile", "-2");
				}
			}catch(Exception e){
				e.printStackTrace();
				variables.put("isRequireFile", "-2");
			}
		}
		return null;
	}

	/**
	 * loadTaskForm(任务表单显示)前
	 */
	public Object beforeInitTaskForm(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-加载数据");
		String projectId = "";
		@SuppressWarnings("unchecked")
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables
				.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("Applicant")) {
				variables.put("Applicant", formExt.getValue());
			} else if (formExt.getFormId().equals("ApplicDate")) {
				variables.put("ApplicDate", formExt.getValue());
			} else if (formExt.getFormId().equals("OperateOpinion")) {
				variables.put("Operates", JSONArray.fromObject(formExt
						.getReserve()));
			} else if (formExt.getFormId().equals("projectId")) {
				projectId = formExt.getValue().toString();
			}
		}
		// remark is reset rather than read from the form, and isCheck is empty, whereas the detail
		// view sets it to disabled.
		variables.put("isCheck", "");
		variables.put("remark", "");
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer
				.parseInt(projectId));
		variables.put("projectName", projectInfo.get("projectName"));
		variables.put("projectId", projectId);
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		param.put("processId", task.getProcessDefinitionId());
		param.put("taskId", processInstanceId);
		try {
			JSONArray caseIds = caseDao.loadCaseForProcessTask(param);
			variables.put("caseFiles", caseIds);
			// Builds a single-quoted list of id and name pairs, doubling backslashes before
			// escaping quotes so the inserted escapes stay single; a plan with id 3 and name a\b
			// becomes [{'id':'3','name':'a\\b'}]. The list is stored as planIds, while caseFiles
			// holds the raw array.
			String caseIdstr = "[";
			for (Object object : caseIds) {
				JSONObject caseJson = (JSONObject) object;
				if (caseIdstr.length() > 1) {
					caseIdstr += ",";
				}
				caseIdstr += "{'id':'" + caseJson.getString("id") + "','name':'"
						+ caseJson.getString("name").replace("\\", "\\\\").replace("'", "\\'") + "'}";
			}
			caseIdstr += "]";
			variables.put("planIds", caseIdstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String usertask = variables.get("usertask").toString();
		// The first step reuses the start form's createFlow flag.
		if (usertask.equals("usertask1")) {
			variables.put("createFlow", "createFlow");
		}
		return null;
	}

	/**
	 * startProcessInstance（正式开始流程）前
	 */
	public Object beforeStartProcess(String processDefId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("启动流程-将计划设为评审中");
		JSONObject param = new JSONObject();
		// Plans go to state 1 only when SYS_TASKID is empty; in that branch the list is kept as
		// planInfo and caseIds is cleared.
		param.put("state", 1);
		param.put("planIds", variables.get("caseIds").toString());
		param.put("projectId", variables.get("projectId").toString());
		String taskId = variables.get("SYS_TASKID").toString();
		try {
			if (taskId.equals("")) {
				tcPlanDao.updatePlanReviewForTask(param);
				variables.put("planInfo", variables.get("caseIds").toString());
				variables.put("caseIds", "");
			} else {
				// With a task id, the saved planInfo list is stored against the task with again
				// set to 0; a missing planInfo throws NullPointerException, which is rethrown just
				// like a DAO failure.
				param.put("processId", processDefId);
				param.put("taskId", taskId);
				param.put("caseInfo", variables.get("planInfo").toString());
				param.put("again", 0);
				caseDao.saveCaseForProcessTask(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// The remark variable is returned as it is and stays in the variables.
		return variables.get("remark").toString();
	}

}
