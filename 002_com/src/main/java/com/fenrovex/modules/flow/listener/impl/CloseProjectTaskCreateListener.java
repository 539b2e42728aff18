/*
 * Listener hooks for an Activiti project-closing review process. When the start form loads, the
 * hook fills in the project's details and its approval options. It also sets isRequireFile to "-2"
 * if a configured reviewer role has no users. When a task form loads, the hook clears the remark
 * field. On submit, an approval of "1" at usertask2 or usertask3 closes the project with status
 * "4". The submit hook and the start hook both return the submitted remark text.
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

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.springframework.stereotype.Service;

@Service("closeProjectProcess")
public class CloseProjectTaskCreateListener implements IFlowListener {
	

	@Resource
	protected TaskService taskService;
	
	//项目信息
	private IProjectDAO projectDAO = 
			DAOFactory.getInstance().getProjectDAO();
	
	private ProjectManageDao dao =
			DAOFactory.getInstance().getProjectManageDao();


	@Override
	public Object beforeCompleteTask(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-提交");
		/*变更状态*/
		List<Task> taskInstance = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(task.getTaskDefinitionKey()).list();
		// The close runs only when the query finds exactly one task of this definition in the
		// instance; if it finds none or several parallel ones, nothing is closed.
		if(taskInstance != null && taskInstance.size() ==1){
			if("usertask2".equals(task.getTaskDefinitionKey()) || "usertask3".equals(task.getTaskDefinitionKey())){//group 审批
				// Only the opinion value "1" closes the project, and the submitted variables must
				// contain OperateOpinion.
				if(variables.get("OperateOpinion").equals("1")){
					// The project id comes from the task's stored process variables, not from the
					// submitted map.
					Map<String, Object> map=taskService.getVariables(task.getId());
					/*修改项目状态*/
					dao.closeProject(map.get("projectId").toString(),"4");
				}
			}
		}
		
		// The submitted variables must contain remark; its text is the hook's result.
		return variables.get("remark").toString();
	}

	@Override
	public Object beforeInitProcessDetail(String processInstanceId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("查看流程");
		return null;
	}

	@Override
	public Object beforeInitStartForm(String processDefId,Map<String, Object> variables) throws FlowException {
		System.out.println("发起结项评审流程-自动填充项目数据");
		// The project id must parse as an int; this parse runs before the try block, so a bad id
		// throws instead of setting "-2".
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(variables.get("projectId").toString()));
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		try{
			// From here on, any exception is printed and isRequireFile is set to "-2", so a
			// partly filled form cannot move on.
			variables.put("ApplicDate",StringUtil.getNow1());
			variables.put("projectName", projectInfo.getString("projectName"));
			variables.put("projectCode", projectInfo.getString("projectCode"));
			variables.put("startDate", StringUtil.getFormatDate(projectInfo.getString("beginTime")));
			variables.put("endDate", StringUtil.getFormatDate(projectInfo.getString("endTime")));
			variables.put("responsibleUser", projectInfo.getString("responsible_user"));
			// Only the first OperateOpinion entry is used, and its reserve text is parsed as a
			// JSON array of options.
			for(FormConfiguratinInfo formExt : formExts){
				if(formExt.getFormId().equals("OperateOpinion")){
					variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
					break;
				}
			}
			//判断是否文件必传
			if(!variables.get("isRequireFile").toString().equals("-1")){
				//判断主审人和关注人是否设置
				List<TaskConfigurationInfo> cogfigList = (List<TaskConfigurationInfo>)variables.get("cogfigList");
				// The check is skipped when isRequireFile is "-1"; assignee types other than
				// project and org-role are never checked.
				boolean configSafe = true;
				IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();
				// This local SysDao shadows the ProjectManageDao field until the block ends.
				SysDao dao = DAOFactory.getInstance().getSysDao();
				for (TaskConfigurationInfo taskConfigInfo : cogfigList) {
					if("project".equals(taskConfigInfo.getAssigneeType())){
						// A project assignee value is a role id, and users are looked up within
						// this project.
						JSONArray userByRole = bugreport.loadUserByRole(Integer.parseInt(variables.get("projectId").toString()), Integer.parseInt(taskConfigInfo.getAssigneeValue()), "");
						if(userByRole.size() != 0){
							continue;
						}
						configSafe = false;
						// The first role with no users stops the loop, and one empty role is
						// enough to block the flow.
						break;
					}else if("org-role".equals(taskConfigInfo.getAssigneeType())){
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
					variables.put("isRequireFile", "-2");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			variables.put("isRequireFile", "-2");
		}
		return null;
	}

	@Override
	public Object beforeInitTaskForm(String processInstanceId,
			Task task, Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-加载数据");
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		// Only the first remark entry is blanked, so every task form opens with an empty remark.
		for(FormConfiguratinInfo formExt : formExts){
			if(formExt.getFormId().equals("remark")){
				formExt.setValue("");
				break;
			}
		}
		return null;
	}

	@Override
	public Object beforeStartProcess(String processDefId,Map<String, Object> variables) throws FlowException {
		System.out.println("启动流程");
		// Starting the process also returns the remark text, and remark must be present.
		return variables.get("remark").toString();
	}
	
}
