/*
 * Listener for a requirement review flow, registered as the Spring bean reqProcess and hooked into
 * Activiti form and task events. beforeInitStartForm and beforeInitTaskForm fill the caller's
 * variables map with project data, the opinion options and the requirement list.
 * beforeStartProcess sets the chosen requirements to review state 1 or saves them against the
 * process. beforeCompleteTask maps the task key and opinion to a requirement state and a history
 * entry. Every method reads and writes the same variables map, using keys such as projectId,
 * caseIds, usertask, reqInfo and formProperties.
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
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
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
 * 需求评审
 * 
 */
@Service("reqProcess")
public class ReqTaskCreateListener implements IFlowListener {
	@Resource
	protected TaskService taskService;
	/**
	 * These DAOs come from the factory singletons when the bean is built; only taskService is
	 * injected.
	 */
	private ITaskManageDAO		 taskDAO	= FlexDAOFactory.getInstance().getTaskManageDAO();
	private IProjectDAO projectDAO	= DAOFactory.getInstance().getProjectDAO();
	private ITestCaseDAO caseDao = DAOFactory.getInstance().getTestCaseDAO();
	private ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance().getTcRequirementDAO();
	/**
	 * 流程处理—提交
	 * @throws FlowException 
	 */
	public Object beforeCompleteTask(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-提交");
		// Lists the open tasks in this instance that share this task's definition key. A count of
		// one later means no sibling task remains, and only then are requirement states changed.
		List<Task> taskInstance = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(task.getTaskDefinitionKey()).list();
		String usertask = variables.get("usertask").toString();
		String operateOpinion = variables.get("OperateOpinion").toString();
		// state is the requirement review state to write, where -1 means none; statu is the
		// history result, where 0 means no history entry. Example: usertask2 with opinion 1 gives
		// state 2 and statu 1. usertask2 with opinion 3 gives only statu 1, so only history is
		// written. Any other opinion gives statu 2.
		int state = -1;
		int statu = 0;
		String result = "";
		if(usertask.equals("usertask1")){
			//发起评审
			state = 1;
		}else if(usertask.equals("usertask2")){
			//一审评审
			if(operateOpinion.equals("3")){
				//同行评审
				result = "同行评审";
				statu = 1;
			}else if(operateOpinion.equals("1")){
				//评审通过
				state = 2;
				statu = 1;
				result = "评审通过";
			}else{
				statu = 2;
				result = "评审拒绝";
				//评审拒绝
			}
		}else if(usertask.equals("usertask3")){
			//二审评审
			if(operateOpinion.equals("1")){
				//评审通过
				state = 2;
				statu = 1;
				result = "评审通过";
			}else{
				statu = 2;
				result = "评审拒绝";
				//评审拒绝
			}
		}
		// Requirements listed in delCase are reset to state 0 before the main update. A failure
		// here is only printed, so completion goes on.
		if(variables.get("delCase")!=null && !variables.get("delCase").toString().equals("")){
			//把变更目的信息清空
			JSONObject param = new JSONObject();
			param.put("state", 0);
			param.put("reqIds", variables.get("delCase").toString());
			param.put("projectId",variables.get("projectId").toString());
			try{
			tcReqDao.updateReqReviewForTask(param);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		// caseIds is read even when state stays -1, so the variables map must always hold it.
		String caseIds = variables.get("caseIds").toString();
		// Only the last remaining task of this key updates the requirements. For state 1, the same
		// param also gets processId, taskId set to the instance id and again 1, and is then stored
		// against the process. caseIds is then emptied in the map. Any failure is rethrown
		// unchecked, which stops the completion.
		if(state > 0){
			//判断是否最后一个
			if(taskInstance != null && taskInstance.size() == 1){
				JSONObject param = new JSONObject();
				param.put("state", state);
				param.put("reqIds", caseIds);
				param.put("projectId",variables.get("projectId").toString());
				try{
					tcReqDao.updateReqReviewForTask(param);
					if(state == 1){
						//评审中状态需求放入流程中，评审结束后应该拿到所有需求对象放入到流程变量中
						param.put("processId", task.getProcessDefinitionId());
						param.put("taskId", processInstanceId);
						param.put("caseInfo", caseIds);
						param.put("again", 1);
						caseDao.saveCaseForProcessTask(param);
					}
					variables.put("caseIds", "");
				}catch(Exception e){
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		}
		// Writes a history entry of type 3 with the result text, caseIds and userId. Errors are
		// printed and ignored.
		if(statu > 0){
			JSONObject param = new JSONObject();
			param.put("state", statu);
			param.put("result", result);
			param.put("type", 3);
			param.put("caseIds", caseIds);
			param.put("projectId",variables.get("projectId").toString());
			param.put("userId", variables.get("userId"));
			try{
				taskDAO.processhistory(param);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Returns the remark, so the map must hold a remark.
		return variables.get("remark").toString();
	}

	/**
	 * Read-only view. Copies Applicant, ApplicDate, remark and the opinion options from the stored
	 * form properties and sets isCheck to disabled. Then loads the requirement list saved for this
	 * instance into caseFiles. projectId comes only from a projectId form property and is parsed
	 * as an int for getProjectInfo.
	 */
	@Override
	public Object beforeInitProcessDetail(String processInstanceId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("查看流程");
		String projectId = "";
		List<FormConfiguratinInfo>  formExts = ( List<FormConfiguratinInfo>)variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if(formExt.getFormId().equals("Applicant")){
				variables.put("Applicant", formExt.getValue()); 
			}else if(formExt.getFormId().equals("ApplicDate")){
				variables.put("ApplicDate", formExt.getValue()); 
			}else if(formExt.getFormId().equals("remark")){
				variables.put("remark", formExt.getValue()); 
			}else if(formExt.getFormId().equals("OperateOpinion")){
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve())); 
			}else if(formExt.getFormId().equals("projectId")){
				projectId = formExt.getValue().toString(); 
			}
		}
		variables.put("isCheck", "disabled");
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(projectId));
		variables.put("projectName",projectInfo.get("projectName"));
		variables.put("projectId",projectId);
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		param.put("taskId", processInstanceId);
		// The lookup key is the project, the instance id as taskId and the definition id. This
		// matches the key beforeCompleteTask saves with when state is 1.
		param.put("processId", variables.get("sys_processDefinitionId").toString());
		try{
			JSONArray caseIds = caseDao.loadCaseForProcessTask(param);
			variables.put("caseFiles", caseIds);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prepares the start form with today's date, an empty remark, the opinion options from the
	 * first OperateOpinion property, and the project name. Unless isRequireFile is -1, each
	 * project or org-role assignee in cogfigList must resolve to at least one user. The first
	 * empty role sets isRequireFile to -2. An exception during the check is printed and leaves
	 * isRequireFile as it was.
	 */
	@Override
	public Object beforeInitStartForm(String processDefId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("发起需求评审流程");
		variables.put("createFlow", "createFlow");
		variables.put("ApplicDate", StringUtil.getNow1());
		variables.put("remark", "");
		List<FormConfiguratinInfo>  formExts = ( List<FormConfiguratinInfo>)variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if(formExt.getFormId().equals("OperateOpinion")){
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve())); 
				break;
			}
		}
		//获取项目信息
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(variables.get("projectId").toString()));
		variables.put("projectName",projectInfo.get("projectName"));
		variables.put("isCheck", "");
		if(variables.get("isRequireFile").toString().equals("-1")){
            return null;
        }
		List<TaskConfigurationInfo> cogfigList =( List<TaskConfigurationInfo>) variables.get("cogfigList");
		boolean configSafe = true;
		try {
			IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();
			SysDao dao = DAOFactory.getInstance().getSysDao();
			for (TaskConfigurationInfo taskConfigInfo : cogfigList) {
			    // Project roles are resolved within the current project, with AssigneeValue parsed
			    // as an int role id. Org roles use the raw AssigneeValue with a second argument of
			    // 0.
			    if("project".equals(taskConfigInfo.getAssigneeType())){
                    //项目角色
                    JSONArray userByRole = bugreport.loadUserByRole(Integer.parseInt(variables.get("projectId").toString()),Integer.parseInt(taskConfigInfo.getAssigneeValue()),"");
                    if(userByRole.size()==0){
                    	configSafe = false;
                        break;
                    }
                }else if("org-role".equals(taskConfigInfo.getAssigneeType())){
                    //组织角色
                    List<ProjectUserRoleDto> userByRole = dao.getUserByRoleId(taskConfigInfo.getAssigneeValue(), "0");
                    if(userByRole.size()==0){
                    	configSafe = false;
                        break;
                    }
                }
            }
			if(!configSafe){
				variables.put("isRequireFile","-2");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the task form like the detail view, but with isCheck empty and remark cleared. It also
	 * builds reqIds as a quoted array literal of id and name pairs.
	 */
	@Override
	public Object beforeInitTaskForm(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-加载数据");
		String projectId = "";
		List<FormConfiguratinInfo>  formExts = ( List<FormConfiguratinInfo>)variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if(formExt.getFormId().equals("Applicant")){
				variables.put("Applicant", formExt.getValue()); 
			}else if(formExt.getFormId().equals("ApplicDate")){
				variables.put("ApplicDate", formExt.getValue()); 
			}else if(formExt.getFormId().equals("OperateOpinion")){
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve())); 
			}else if(formExt.getFormId().equals("projectId")){
				projectId = formExt.getValue().toString(); 
			}
		}
		variables.put("isCheck", "");
		variables.put("remark", "");
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(projectId));
		variables.put("projectName",projectInfo.get("projectName"));
		variables.put("projectId",projectId);
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		param.put("processId", task.getProcessDefinitionId());
		param.put("taskId", processInstanceId);
		try{
		JSONArray caseIds = caseDao.loadCaseForProcessTask(param);
		variables.put("caseFiles", caseIds);
		// Example: items (5, a'b) and (7, c) give
		// [{'id':'5','name':'a\'b'},{'id':'7','name':'c'}]. Backslashes are doubled before quotes
		// are escaped, so the backslash added before a quote is not doubled again.
		String caseIdstr = "[";
		for (Object object : caseIds) {
			JSONObject caseItem = (JSONObject)object;
			if(caseIdstr.length() > 1){
				caseIdstr += ",";
			}
			caseIdstr += "{'id':'"+caseItem.getString("id")+"','name':'"+caseItem.getString("name").replace("\\", "\\\\").replace("'", "\\'")+"'}";
		}
		caseIdstr += "]";
		variables.put("reqIds", caseIdstr);
		}catch(Exception e){
			e.printStackTrace();
		}
		String usertask = variables.get("usertask").toString();
		// The first task sets createFlow again, the same flag beforeInitStartForm sets.
		if(usertask.equals("usertask1")){
			variables.put("createFlow", "createFlow");
		}
		return null;
	}
	/**
	 * An empty SYS_TASKID marks a first start. The requirements in caseIds are set to state 1 and
	 * moved to reqInfo, leaving caseIds empty. Otherwise the list kept in reqInfo is saved against
	 * processDefId and SYS_TASKID with again 0, so reqInfo must already be set. Any DAO failure is
	 * rethrown unchecked.
	 */
	@Override
	public Object beforeStartProcess(String processDefId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("启动流程-将需求设为评审中");
		JSONObject param = new JSONObject();
		param.put("state", 1);
		param.put("reqIds", variables.get("caseIds").toString());
		param.put("projectId",variables.get("projectId").toString());
		String taskId = variables.get("SYS_TASKID").toString();
		try{
		if(taskId.equals("")){
			tcReqDao.updateReqReviewForTask(param);
			//使用reqInfo属性保存需求
			variables.put("reqInfo",variables.get("caseIds").toString());
			variables.put("caseIds", "");
		}else{
			param.put("processId", processDefId);
			param.put("taskId", taskId);
			param.put("caseInfo", variables.get("reqInfo").toString());
			param.put("again", 0);
			caseDao.saveCaseForProcessTask(param);
		}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return variables.get("remark").toString();
	}
}
