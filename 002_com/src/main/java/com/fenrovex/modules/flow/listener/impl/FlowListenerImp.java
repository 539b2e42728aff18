/*
 * Hooks for the project approval process. The start form is built from the project record and its
 * cost totals. The detail view copies known form field values into variables and marks them
 * read-only. The task form loads the task's variables for the initiating review task, clears the
 * remark and runs the same role staffing check as the closing process. Completing step usertask4
 * with opinion "1", while it is that step's only open task, sets project status "2".
 */
package com.fenrovex.modules.flow.listener.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.listener.IFlowListener;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.ProjectManageDao;
import com.lormeria.cbod.flex.dao.inter.SysDao;
import com.lormeria.cbod.flex.service.impl.PmProjectCostService;
import com.lormeria.cbod.flex.service.inter.IPmProjectCostService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "ProjectApproval".
 */
@Service("ProjectApproval")
public class FlowListenerImp implements IFlowListener {
	
	//项目信息
	private IProjectDAO projectDAO = 
			DAOFactory.getInstance().getProjectDAO();
	
	/**
	 * Taken once from DAOFactory when the bean is built; beforeCompleteTask uses it to set the
	 * project status.
	 */
	private ProjectManageDao dao =
			DAOFactory.getInstance().getProjectManageDao();
	
	@Resource
	protected HistoryService historyService;
	@Resource
	protected RuntimeService runtimeService;
	/**
	 * Used to count the open tasks of a step and to read the process variables of a task.
	 */
	@Resource
	protected TaskService taskService;
	/**
	 * Same single-open-task rule as the closing process. For example, with one usertask4 task open
	 * and OperateOpinion "1", the projectId found in the task variables gets status "2". The
	 * remark must be non-null because its string is returned.
	 */
	@Override
	public Object beforeCompleteTask(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		/*变更状态*/
		List<Task> taskInstance = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(task.getTaskDefinitionKey()).list();
		if(taskInstance != null && taskInstance.size() ==1){
			if("usertask4".equals(task.getTaskDefinitionKey())){//group 审批
				if(variables.get("OperateOpinion").equals("1")){
					Map<String, Object> map=taskService.getVariables(task.getId());
					/*修改项目状态*/
					dao.closeProject(map.get("projectId").toString(),"2");
				}
			}
		}
		// Logs only, and runs after any status change.
		System.out.println("启动流程");
		return variables.get("remark").toString();
	}

	/**
	 * For each form field whose id is in the fixed list, its value is copied into variables under
	 * the same id. Other fields are ignored, and a repeated id keeps the last value.
	 * "formProperties" must be a non-null list.
	 */
	@Override
	public Object beforeInitProcessDetail(String processInstanceId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("项目立项查看流程");
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for(FormConfiguratinInfo formExt : formExts){
			if(formExt.getFormId().equals("Applicant")){
				variables.put("Applicant", formExt.getValue());
			}else if(formExt.getFormId().equals("ApplicDate")){
				variables.put("ApplicDate", formExt.getValue());
			}else if(formExt.getFormId().equals("projectId")){
				variables.put("projectId", formExt.getValue());
			}else if(formExt.getFormId().equals("proName")){
				variables.put("proName", formExt.getValue());
			}else if(formExt.getFormId().equals("proCode")){
				variables.put("proCode", formExt.getValue());
			}else if(formExt.getFormId().equals("startDate")){
				variables.put("startDate", formExt.getValue());
			}else if(formExt.getFormId().equals("endDate")){
				variables.put("endDate", formExt.getValue());
			}else if(formExt.getFormId().equals("proManager")){
				variables.put("proManager", formExt.getValue());
			}else if(formExt.getFormId().equals("remark")){
				variables.put("remark", formExt.getValue());
			}else if(formExt.getFormId().equals("gongShi")){
				variables.put("gongShi", formExt.getValue());
			}else if(formExt.getFormId().equals("yuSuan")){
				variables.put("yuSuan", formExt.getValue());
			}
			
		}
		// "readonly" here, while the start and task forms set isCheck to an empty string.
		variables.put("isCheck", "readonly");
		return null;
		
	}

	/**
	 * Nothing here is inside a try block, so a missing projectId, a missing project field or a
	 * cost query failure propagates to the caller.
	 */
	@Override
	public Object beforeInitStartForm(String processDefId,Map<String, Object> variables) throws FlowException {
		// A new cost service is created on each call, not injected.
		IPmProjectCostService pService = new PmProjectCostService();	
		System.out.println("流程发起界面表单初始化");
		String projectId = variables.get("projectId").toString();
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(projectId));
		JSONObject params = new JSONObject();
		params.put("eps_id", projectId);
		// The cost query is keyed by the project id under "eps_id".
		JSONObject epsFee = pService.queryEpsFee(params);
		variables.put("ApplicDate", StringUtil.getNow());
		variables.put("proName", projectInfo.get("projectName"));
		variables.put("proCode", projectInfo.get("projectCode"));
		variables.put("proManager", projectInfo.get("responsible_user"));
		// Keeps the text before the first space of the time value. A value with no space is kept
		// whole.
		variables.put("startDate", projectInfo.get("beginTime").toString().split(" ")[0]);
		variables.put("endDate", projectInfo.get("endTime").toString().split(" ")[0]);
		// The budget is the countPrice string inside the "obj" object of the cost result.
		variables.put("yuSuan", epsFee.getJSONObject("obj").getString("countPrice"));
		// The duration gets a "d" suffix, so an original_duration of 30 becomes "30d".
		variables.put("gongShi", projectInfo.get("original_duration")+"d");
		variables.put("projectId", projectId);
		// The remark and isCheck start empty, which leaves the form editable.
		variables.put("remark", "");
		variables.put("isCheck", "");
		variables.put("status", projectInfo.getString("status"));
		
		
		
		return null;
	}

	/**
	 * Requires "formProperties" and "isRequireFile" in variables. "cogfigList" and "projectId" are
	 * also needed unless isRequireFile is "-1".
	 */
	@Override
	public Object beforeInitTaskForm(String processInstanceId,
			Task task, Map<String, Object> variables) throws FlowException {
		// Only for the task with this name, every variable visible to the task is copied into
		// variables, overwriting keys of the same name.
		if("发起评审".equals(task.getName())){
			Map<String, Object> map=taskService.getVariables(task.getId());
			for(String key:map.keySet()){
				variables.put(key, map.get(key));
		    }
		}
		// Clears the first "remark" field so the reviewer does not see an earlier remark.
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for(FormConfiguratinInfo formExt : formExts){
			if(formExt.getFormId().equals("remark")){
				formExt.setValue("");
				break;
			}
		}
		System.out.println("发起立项评审");
		variables.put("isCheck", "");
		//判断是否文件必传
		if(!variables.get("isRequireFile").toString().equals("-1")){
			//判断主审人和关注人是否设置
			List<TaskConfigurationInfo> cogfigList = (List<TaskConfigurationInfo>)variables.get("cogfigList");
			// Stays true unless an assignee entry of type "project" or "org-role" has no users.
			// Other assignee types are never checked.
			boolean configSafe = true;
			// Only the staffing check is guarded here. An exception is printed and isRequireFile
			// keeps its earlier value.
			try{
				IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();
				SysDao dao = DAOFactory.getInstance().getSysDao();
				for (TaskConfigurationInfo taskConfigInfo : cogfigList) {
					if("project".equals(taskConfigInfo.getAssigneeType())){
						// A project role is resolved against the current project. Both ids must
						// parse as integers.
						JSONArray userByRole = bugreport.loadUserByRole(Integer.parseInt(variables.get("projectId").toString()), Integer.parseInt(taskConfigInfo.getAssigneeValue()), "");
						if(userByRole.size() != 0){
							continue;
						}
						configSafe = false;
						break;
					}else if("org-role".equals(taskConfigInfo.getAssigneeType())){
						// An org-level role is resolved by role id alone, with "0" as the second
						// argument.
						List<ProjectUserRoleDto> userByRole = dao.getUserByRoleId(taskConfigInfo.getAssigneeValue(), "0");
						if(userByRole.size() != 0){
							continue;
						}
						configSafe = false;
						break;
					}
				}
				/*如果主审角色，关注角色无人，不能流转*/
				if(!configSafe){
					// "-2" tells the caller that at least one configured role has no user.
					variables.put("isRequireFile", "-2");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	
	/**
	 * The remark must be present and non-null; its string is returned unchanged.
	 */
	@Override
	public Object beforeStartProcess(String processDefId,Map<String, Object> variables) throws FlowException {

		System.out.println("启动流程----");
		return variables.get("remark").toString();
	}
}
