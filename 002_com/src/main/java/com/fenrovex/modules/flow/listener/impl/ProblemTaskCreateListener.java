/*
 * Connects a problem-review workflow to form display, process start and task completion by reading
 * and filling the workflow's variable map. The form hooks copy known form properties into the map,
 * then overwrite title, detail, precautions and level with the stored problem record. Starting the
 * process looks up the project name, passes the submitted text fields through a helper and writes
 * state 2 for the problem. Completing a task writes state 3 when an approving reviewer step
 * finishes, and 0 otherwise. The task service is injected by the container, while both DAOs come
 * from a factory when the object is built.
 */
package com.fenrovex.modules.flow.listener.impl;

import com.ixvavex.manualtest.util.Ixvavex;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.listener.IFlowListener;
import com.lormeria.cbod.bean.PmProblemDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPmRiskDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;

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
 * @Description: 问题评审流程操作类
 * @ClassName: ProblemTaskCreateListener
 */
@Service("problemProcess")
public class ProblemTaskCreateListener implements IFlowListener {
	/**
	 * Labels for the stored problem level, indexed by level minus one: level 1 gives index 0 and
	 * level 3 gives index 2; any level outside 1..3 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] levelStr = { "低", "中", "高" };
	/**
	 * 使用springbean的taskSerice,执行查询任务使用
	 */
	@Resource
	protected TaskService taskService;
	// 项目DAO
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();
	// 问题服务类
	IPmRiskDao riskDao = DAOFactory.getInstance().getIPmRiskDao();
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
		// Lists the active tasks in this instance that share this task's definition key; the state
		// change below happens only when this task is the sole one.
		List<Task> taskInstance = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(task.getTaskDefinitionKey()).list();
		// Variables stored on the task supply problemId and projectId for the state update, rather
		// than the submitted map.
		Map<String, Object> map = taskService.getVariables(task.getId());
		// Stays 0 unless the approval branch runs, and the update is made either way, so a
		// non-approving submit writes state 0.
		int state = 0;
		if (taskInstance != null && taskInstance.size() == 1) {
			// Only the usertask2 and usertask3 steps can resolve a problem, and only with opinion
			// "1"; a missing OperateOpinion throws NullPointerException here, and a non-String
			// value never equals "1".
			if (("usertask2".equals(task.getTaskDefinitionKey()) || "usertask3".equals(task.getTaskDefinitionKey())) && variables.get("OperateOpinion").equals("1")) {
				state = 3;// 1待跟踪2跟踪中3已解决
				// Sets the display label to match the numeric state 3.
				variables.put("state", "已解决");
			}
		}
		// 更新问题状态
		riskDao.updateProblemState(Integer.parseInt(map.get("problemId").toString()), Integer.parseInt(map.get("projectId").toString()), state, variables.get("precautions").toString());
		// The submitted comment is returned to the caller; a missing remark throws
		// NullPointerException.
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
		// The caller must supply formProperties as a list of FormConfiguratinInfo; if it is null,
		// the loop throws NullPointerException.
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("Applicant")) {// 申请人
				variables.put("Applicant", formExt.getValue());
			} else if (formExt.getFormId().equals("ApplicDate")) {// 申请时间
				variables.put("ApplicDate", formExt.getValue());
			} else if (formExt.getFormId().equals("OperateOpinion")) {// 历史操作
				// The reserve field holds the operation history as JSON array text, exposed to the
				// view as Operates.
				variables.put("Operates", JSONArray.fromObject(formExt.getReserve()));
			} else if (formExt.getFormId().equals("projectId")) {// 项目id
				variables.put("projectId", formExt.getValue());
			} else if (formExt.getFormId().equals("projectName")) {// 项目名
				variables.put("projectName", formExt.getValue());
			} else if (formExt.getFormId().equals("level")) {// 级别
				variables.put("level", formExt.getValue());
			} else if (formExt.getFormId().equals("state")) {// 状态
				variables.put("state", formExt.getValue());
			} else if (formExt.getFormId().equals("problemId")) {// 问题Id
				variables.put("problemId", formExt.getValue());
			} else if (formExt.getFormId().equals("remark")) {// 评论
				variables.put("remark", formExt.getValue());
			}
		}
		// 获取当前问题
		PmProblemDto dto = riskDao.getProblemById(Integer.parseInt(variables.get("problemId").toString()));
		// Values from the stored problem replace any form values under the same keys.
		variables.put("title", dto.getTitle());// 标题
		variables.put("detail", dto.getDetail());// 详情
		variables.put("precautions", dto.getPrecautions());// 预防措施或解决方案
		// Replaces the raw level copied above with its label, e.g. stored level 2 becomes the
		// middle label.
		variables.put("level", levelStr[dto.getLevel() - 1]);// 问题级别
		// "disabled" makes the detail view read-only, while the task form sets "" so it stays
		// editable.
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
		// Only logs; the start form gets no extra variables.
		System.out.println("发起问题评审流程");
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
	 * @see com.fenrovex.modules.flow.listener.IFlowListener#beforeInitTaskForm(java.lang.String, org.activiti.engine.task.Task, java.util.Map)
	 */
	public Object beforeInitTaskForm(String processInstanceId, Task task, Map<String, Object> variables) throws FlowException {
		System.out.println("流程处理-加载数据");
		List<FormConfiguratinInfo> formExts = (List<FormConfiguratinInfo>) variables.get("formProperties");
		for (FormConfiguratinInfo formExt : formExts) {
			if (formExt.getFormId().equals("remark")) {// 评论
				// The comment box is cleared so each reviewer starts with an empty remark, unlike
				// the detail view, which shows the saved one.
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
			} else if (formExt.getFormId().equals("state")) {// 问题状态
				variables.put("state", formExt.getValue());
			} else if (formExt.getFormId().equals("problemId")) {// 问题Id
				variables.put("problemId", formExt.getValue());
			}
		}
		// problemId must have come from the form properties or already be in the map as a numeric
		// string, or parseInt throws.
		PmProblemDto dto = riskDao.getProblemById(Integer.parseInt(variables.get("problemId").toString()));
		variables.put("title", dto.getTitle());// 标题
		variables.put("detail", dto.getDetail());// 详情
		variables.put("precautions", dto.getPrecautions());// 预防措施或解决方案
		variables.put("level", levelStr[dto.getLevel() - 1]);// 问题级别
		// An empty isCheck leaves the task form editable.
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
	 * @see com.fenrovex.modules.flow.listener.IFlowListener#beforeStartProcess(java.lang.String, java.util.Map)
	 */
	public Object beforeStartProcess(String processDefId, Map<String, Object> variables) throws FlowException {
		System.out.println("提交问题->启动问题评审流程");
		// projectId must be a numeric string; the project name shown on the form comes from this
		// lookup.
		JSONObject projectInfo = projectDAO.getProjectInfo(Integer.parseInt(variables.get("projectId").toString()));
		variables.put("projectName", projectInfo.getString("projectName"));
		variables.put("isCheck", "");
		variables.put("method", "");
		//将特殊字符转码为普通字符
		variables.put("Applicant",Ixvavex.getUTFString(variables.get("Applicant").toString()));
		variables.put("title",Ixvavex.getUTFString(variables.get("title").toString()));
		variables.put("detail",Ixvavex.getUTFString(variables.get("detail").toString()));
		variables.put("precautions",Ixvavex.getUTFString(variables.get("precautions").toString()));
		variables.put("level",Ixvavex.getUTFString(variables.get("level").toString()));
		variables.put("state",Ixvavex.getUTFString(variables.get("state").toString()));
		// Starting review writes state 2 and empty precautions for the problem.
		riskDao.updateProblemState(Integer.parseInt(variables.get("problemId").toString()), Integer.parseInt(variables.get("projectId").toString()), 2, "");
		// Returns the submitter's remark as the start comment.
		return variables.get("remark").toString();
	}

}
