/*
 * Listener for a UAT acceptance flow, registered as the Spring bean uatProcess.
 * beforeInitStartForm fills the start form from the project record and checks that project and
 * org-role assignees have users. The two other form loaders copy stored form properties into the
 * variables map. beforeCompleteTask closes the project when the last open usertask2 or usertask3
 * task gets opinion 1. beforeStartProcess only returns the remark.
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

/**
 * UAT验收流程监听器
 * 
 */
@Service("uatProcess")
public class UatTaskCreateListener implements IFlowListener {
	@Resource
	protected TaskService taskService;
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();
	/**
	 * This dao is used only by beforeCompleteTask. beforeInitStartForm declares a local SysDao,
	 * also named dao, that hides it there.
	 */
	private ProjectManageDao dao = DAOFactory.getInstance().getProjectManageDao();
	
	/**
	 * 流程处理—提交
	 */
	@Override
	public Object beforeCompleteTask(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-提交");
		//一审验收 二审验收最后一个阶段审核通过的情况
		List<Task> taskInstance = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(task.getTaskDefinitionKey()).list();
		// A count of one means no other open task with this key remains in the instance, so only
		// the last one can close the project. OperateOpinion is compared with equals against the
		// string 1, so a non-string value never matches.
		if(taskInstance != null && taskInstance.size() == 1){
			//判断是不是一二审验收
			if(("usertask2".equals(task.getTaskDefinitionKey()) || "usertask3".equals(task.getTaskDefinitionKey()))&& (variables.get("OperateOpinion").equals("1"))){
				//同意操作，修改项目状态为已结束
				Map<String, Object> map = taskService.getVariables(task.getId());
				dao.closeProject(map.get("projectId").toString(), "4");
			}
		}
		// Returns the remark, which the map must hold.
		return variables.get("remark").toString();
	}
	/**
	 * 查看流程
	 * 
	 * @throws FlowException
	 */
	@Override
	public Object beforeInitProcessDetail(String processInstanceId,
			Map<String, Object> variables) throws FlowException {
		// Copies each recognised form property into variables under the same key. The exception is
		// OperateOpinion, whose reserve text becomes the Operates JSON array. Unlisted ids are
		// ignored, and no DAO is called.
		System.out.println("查看流程");
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("Applicant")) {
				variables.put("Applicant", formExt.getValue());
			} else if (formExt.getFormId().equals("ApplicDate")) {
				variables.put("ApplicDate", formExt.getValue());
			} else if (formExt.getFormId().equals("OperateOpinion")) {
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
			} else if (formExt.getFormId().equals("projectId")) {
				variables.put("projectId", formExt.getValue());
			} else if (formExt.getFormId().equals("projectName")) {
				variables.put("projectName", formExt.getValue());
			} else if (formExt.getFormId().equals("projectCode")) {
				variables.put("projectCode", formExt.getValue());
			}else if (formExt.getFormId().equals("startDate")) {
				variables.put("startDate", formExt.getValue());
			}
			else if (formExt.getFormId().equals("endDate")) {
				variables.put("endDate", formExt.getValue());
			}else if (formExt.getFormId().equals("responsibleUser")) {
				variables.put("responsibleUser", formExt.getValue());
			}else if (formExt.getFormId().equals("remark")) {
				variables.put("remark", formExt.getValue());
			}
		}
		return null;
	}

	/**
	 * 发起UAT客户验收流程
	 * 1.填充项目数据
	 */
	@Override
	public Object beforeInitStartForm(String processDefId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("发起UAT评审流程-自动填充项目数据");
		//获取项目信息
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(variables.get("projectId").toString()));
		// The projectId parse and getProjectInfo above sit outside the try. Their failures reach
		// the caller instead of setting isRequireFile.
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		try {
			variables.put("ApplicDate", StringUtil.getNow1());
			// net.sf.json getString throws when a key is absent, and the catch then sets
			// isRequireFile "-2".
			variables.put("projectName", projectInfo.getString("projectName"));
			variables.put("projectCode", projectInfo.getString("projectCode"));
			// Dates come from beginTime and endTime, passed through StringUtil.getFormatDate.
			// responsible_user is stored as responsibleUser.
			variables.put("startDate", StringUtil.getFormatDate(projectInfo.getString("beginTime")));
			variables.put("endDate", StringUtil.getFormatDate(projectInfo.getString("endTime")));
			variables.put("responsibleUser", projectInfo.getString("responsible_user"));
			variables.put("remark", "");
			for (FormConfiguratinInfo formExt : formExts) {
				if(formExt.getFormId().equals("OperateOpinion")){
					variables.put("Operates", JSONArray.fromObject(formExt.getReserve())); 
					break;
				}
			}
			
			//检测项目是否配置了角色
			if(variables.get("isRequireFile").toString().equals("-1")){
	            // With isRequireFile -1 the role check is skipped, after the form fields above
	            // have been filled.
	            return null;
	        }
			List<TaskConfigurationInfo> cogfigList =( List<TaskConfigurationInfo>) variables.get("cogfigList");
			boolean configSafe = true;
			IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();
			SysDao dao = DAOFactory.getInstance().getSysDao();
			// Each project or org-role assignee needs at least one user, and the first empty role
			// sets isRequireFile "-2", as does an exception in the loop; other
			// assignee types and an empty list pass.
			for (TaskConfigurationInfo taskConfigInfo : cogfigList) {
			    // Project roles are looked up within the current project, with AssigneeValue
			    // parsed as an int. Org roles use the raw AssigneeValue with 0.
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
			variables.put("isRequireFile", "-2");
		}
		return null;
	}

	/**
	 * Task form loader. A remark property clears remark instead of copying it, so the form opens
	 * with an empty remark. The other project fields are copied as stored, and unlike
	 * beforeInitStartForm no DAO is called.
	 */
	@Override
	public Object beforeInitTaskForm(String processInstanceId, Task task,
			Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-加载数据");
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("remark")) {
				variables.put("remark", "");
			}
			else if (formExt.getFormId().equals("Applicant")) {
				variables.put("Applicant", formExt.getValue());
			} else if (formExt.getFormId().equals("ApplicDate")) {
				variables.put("ApplicDate", formExt.getValue());
			} else if (formExt.getFormId().equals("OperateOpinion")) {
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
			} else if (formExt.getFormId().equals("projectId")) {
				variables.put("projectId", formExt.getValue());
			} else if (formExt.getFormId().equals("projectName")) {
				variables.put("projectName", formExt.getValue());
			} else if (formExt.getFormId().equals("projectCode")) {
				variables.put("projectCode", formExt.getValue());
			}else if (formExt.getFormId().equals("startDate")) {
				variables.put("startDate", formExt.getValue());
			}
			else if (formExt.getFormId().equals("endDate")) {
				variables.put("endDate", formExt.getValue());
			}else if (formExt.getFormId().equals("responsibleUser")) {
				variables.put("responsibleUser", formExt.getValue());
			}
		}
		return null;
	}

	/**
	 * Nothing is written at start. Only the remark is returned, so the map must hold one.
	 */
	@Override
	public Object beforeStartProcess(String processDefId,
			Map<String, Object> variables) throws FlowException {
		System.out.println("启动流程");
		return variables.get("remark").toString();
	}
}
