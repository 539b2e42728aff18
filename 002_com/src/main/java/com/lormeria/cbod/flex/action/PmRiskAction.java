/*
 * Struts dispatch actions for project risks, problems and related tasks and resources. Each
 * ActionForward handler copies request parameters into a JSONObject and, where needed, adds the
 * current user's project id (and user id for creates and risk edits) from getUserSummary. It then
 * calls the service held in rService and writes the result as JSON text through writeResponse.
 * Handlers return null, so Struts does no forward and the written text is the whole reply. Some
 * handlers wrap the result under "returnInfo" and others send the service's JSONObject as is, so
 * each endpoint's client expects its own shape.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPmRiskService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PmRiskAction extends BaseAction {
	//项目风险
	IPmRiskService rService = ServiceFactory.getInstance().getPmRiskService();
	//删除风险
	public ActionForward deleteRisk(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();

		param.put("id",  request.getParameter("id"));
		// The service's JSONObject is sent as its own text, without the "returnInfo" wrapper that
		// the query handlers add.
		writeResponse(response, rService.deleteRisk(param).toString());
		return null;
	}
	//新增风险
	public ActionForward addRisk(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// Free-text fields go through Ixvavex.getUTFString, while level, state, probability,
		// riskValue, change, handler and handleDate are forwarded as the raw parameter strings
		// (null when a parameter is absent).
		param.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		param.put("influence", Ixvavex.getUTFString(request.getParameter("influence")));
		param.put("precautions", Ixvavex.getUTFString(request.getParameter("precautions")));
		param.put("level", request.getParameter("level"));
		param.put("state", request.getParameter("state"));
		param.put("probability", request.getParameter("probability"));
		param.put("riskValue", request.getParameter("riskValue"));
		param.put("change", request.getParameter("change"));
		param.put("stage", Ixvavex.getUTFString(request.getParameter("stage")));
		param.put("handler", request.getParameter("handler"));
		param.put("handleDate", request.getParameter("handleDate"));
		param.put("problemState", request.getParameter("problemState"));
		param.put("problemLevel", request.getParameter("problemLevel"));
		// The problem* keys travel in the same parameter object as the risk fields, so the service
		// gets risk and problem data in one call.
		param.put("problemTitle", Ixvavex.getUTFString(request.getParameter("problemTitle")));
		param.put("problemDetail", Ixvavex.getUTFString(request.getParameter("problemDetail")));
		param.put("problemPrecautions", Ixvavex.getUTFString(request.getParameter("problemPrecautions")));
		
		param.put("task_id",  request.getParameter("task_id"));
		// Project id and submitter come from getUserSummary(request), not from request parameters.
		// The project id is turned into a String here, while the query handlers put the raw value.
		param.put("projectId", (getUserSummary(request).getProjectID()).toString());
		param.put("submitter", getUserSummary(request).getUserID());
		writeResponse(response, rService.addRisk(param).toString());
		return null;
	}
	//编辑风险
	public ActionForward updateRisk(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// Carries the same keys as addRisk plus id and updateType, so the service can find the
		// record being edited.
		param.put("id",  request.getParameter("id"));
		param.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		param.put("influence", Ixvavex.getUTFString(request.getParameter("influence")));
		param.put("precautions", Ixvavex.getUTFString(request.getParameter("precautions")));
		param.put("level", request.getParameter("level"));
		param.put("state", request.getParameter("state"));
		param.put("probability", request.getParameter("probability"));
		param.put("riskValue", request.getParameter("riskValue"));
		param.put("change", request.getParameter("change"));
		param.put("stage", Ixvavex.getUTFString(request.getParameter("stage")));
		param.put("handler", request.getParameter("handler"));
		param.put("handleDate", request.getParameter("handleDate"));
		param.put("problemState", request.getParameter("problemState"));
		param.put("problemLevel", request.getParameter("problemLevel"));
		param.put("task_id",  request.getParameter("task_id"));
		// updateType is forwarded unchanged; what each value does is decided inside the service.
		param.put("updateType", request.getParameter("updateType"));
		param.put("problemTitle", Ixvavex.getUTFString(request.getParameter("problemTitle")));
		param.put("problemDetail", Ixvavex.getUTFString(request.getParameter("problemDetail")));
		param.put("problemPrecautions", Ixvavex.getUTFString(request.getParameter("problemPrecautions")));
		param.put("projectId", getUserSummary(request).getProjectID().toString());
		// The submitter is reset to the current user on every edit.
		param.put("submitter", getUserSummary(request).getUserID());
		writeResponse(response, rService.updateRisk(param).toString());
		return null;
	}
	//检查问题标题是否与现有问题重名
	public ActionForward checkProblemTitle(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// The duplicate check is scoped by the user's project id taken from the session summary;
		// riskId is forwarded as given.
		param.put("riskId", request.getParameter("riskId"));
		param.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		param.put("projectId", getUserSummary(request).getProjectID().toString());
		
		writeResponse(response, rService.checkProblemTitle(param).toString());
		return null;
	}
	//获取风险表格数据
	public ActionForward queryAllPmRiskDto(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();
		// wbs_id selects which risks to list; the project id is added as the raw value returned by
		// getProjectID, with no toString.
		param.put("wbs_id",  request.getParameter("wbs_id"));
		param.put("projectId",  getUserSummary(request).getProjectID());
		// Clients of this endpoint read the rows from the "returnInfo" key of the reply.
		returnJson.put("returnInfo", rService.queryAllPmRiskDto(param));
		writeResponse(response, returnJson.toString());
		return null;
	}
	//按名称查询任务
	public ActionForward queryPmTaskDto(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();
		
		// An absent name is replaced by an empty string, so the service always receives "name" as
		// a String rather than null.
		if(request.getParameter("name") != null){
			param.put("name",  request.getParameter("name"));
		}else{
			param.put("name",  "");
		}
		
		
		returnJson.put("returnInfo", rService.queryPmTaskDto(param));
		writeResponse(response, returnJson.toString());
		return null;
	}
	//查询任务
	public List<PmTaskDto> queryPmTask(PmTaskDto ptDto){
		return rService.queryPmTask(ptDto);
	}
	//查看风险
	public ActionForward queryPmRiskById(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		param.put("wbs_id", request.getParameter("id"));
		// The effect values are forwarded as raw strings, and the service's answer is wrapped
		// under "returnInfo".
		param.put("effect_probability",  request.getParameter("effect_probability"));
		param.put("effect_other_fee", request.getParameter("effect_other_fee"));
		
		returnJson.put("returnInfo", rService.queryPmRiskById(param));
		writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * Looks up by the single "id" parameter and wraps the service result under "returnInfo".
	 */
	public ActionForward queryPmRiskByTaskFloat(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		JSONObject json = new JSONObject();
		param.put("id", request.getParameter("id"));
		json.put("returnInfo", rService.queryPmRiskByTaskFloat(param));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 按当前用户的项目查询风险
	 */
	public ActionForward queryPmRishByProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId",  getUserSummary(request).getProjectID());
		// Same project filter as queryPmRiskByProjectId below, but this reply wraps the result
		// under "returnInfo".
		json.put("returnInfo", rService.queryPmRishByProject(param));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 按当前用户的项目查询风险，直接返回服务结果
	 */
	public ActionForward queryPmRiskByProjectId(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId",  getUserSummary(request).getProjectID());
		// The service's JSONObject is written directly, so its top-level keys are the reply's
		// keys.
		writeResponse(response, rService.queryPmRiskByProjectId(param).toString());
		return null;
	}
	/**
	 * Looks up resources for one risk, optionally narrowed by name; name is passed raw, without
	 * getUTFString.
	 */
	public ActionForward queryResource(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		JSONObject json = new JSONObject();
		param.put("riskId", request.getParameter("riskId"));
		param.put("name", request.getParameter("name"));
		json.put("returnInfo", rService.queryResource(param));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Forwards the risk id, its wbs_id and the effect figures as raw strings and wraps the answer
	 * under "returnInfo".
	 */
	public ActionForward queryOnePmRisk(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		JSONObject json = new JSONObject();
		param.put("id", request.getParameter("id"));
		param.put("wbs_id", request.getParameter("wbs_id"));
		param.put("effect_hours",  request.getParameter("effect_hours"));
		param.put("effect_other_fee", request.getParameter("effect_other_fee"));
		param.put("probability", request.getParameter("probability"));
		json.put("returnInfo", rService.queryOnePmRisk(param));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Lists resource prices for the risk given by "id"; the answer is wrapped under "returnInfo".
	 */
	public ActionForward queryResourcePriceByRisk(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		json.put("returnInfo", rService.queryResourcePriceByRisk(param));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Additions and deletions of a risk's resources travel in one request, together with the
	 * updated description and effect figures.
	 */
	public ActionForward addOrDeleteResource(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		param.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		
		param.put("effect_hours",  request.getParameter("effect_hours"));
		param.put("effect_other_fee", request.getParameter("effect_other_fee"));
		param.put("probability", request.getParameter("probability"));
		// Both array parameters must hold JSON array text; JSONArray.fromObject parses it, and
		// malformed text throws before the service is called.
		param.put("resourceArray", JSONArray.fromObject(request.getParameter("resourceArray")));
		param.put("deleteResourceArray", JSONArray.fromObject(request.getParameter("deleteResourceArray")));
		json.put("returnInfo", rService.addOrDeleteResource(param));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Lists task names for the current user's project only, wrapped under "returnInfo".
	 */
	public ActionForward queryTaskNameByProjectId(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId",  getUserSummary(request).getProjectID());
		json.put("returnInfo", rService.queryTaskNameByProjectId(param));
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward addProblem(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		param.put("precautions", Ixvavex.getUTFString(request.getParameter("precautions")));
		param.put("level", request.getParameter("level"));
		param.put("state", request.getParameter("state"));
		param.put("handler", request.getParameter("handler"));
		param.put("handleDate", request.getParameter("handleDate"));
		// The service key task_id is filled from the "taskIds" parameter, whereas addRisk reads a
		// "task_id" parameter.
		param.put("task_id",  request.getParameter("taskIds"));
		// isProcess is forwarded as the raw string for the service to interpret.
		param.put("isProcess",  request.getParameter("isProcess"));
		
		
		param.put("projectId", (getUserSummary(request).getProjectID()).toString());
		param.put("submitter", getUserSummary(request).getUserID());
		writeResponse(response, rService.addProblem(param).toString());
		return null;
	}
	/**
	 * Unlike updateRisk, no submitter is put here, so an edit does not record the current user.
	 */
	public ActionForward updateProblem(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("id",  request.getParameter("id"));
		param.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		param.put("precautions", Ixvavex.getUTFString(request.getParameter("precautions")));
		param.put("level", request.getParameter("level"));
		param.put("state", request.getParameter("state"));
		param.put("handler", request.getParameter("handler"));
		param.put("handleDate", request.getParameter("handleDate"));
		param.put("isProcess", request.getParameter("isProcess"));
		// As in addProblem, task_id is read from the "taskIds" parameter.
		param.put("task_id", request.getParameter("taskIds"));
		param.put("projectId", getUserSummary(request).getProjectID().toString());
		writeResponse(response, rService.updateProblem(param).toString());
		return null;
	}
	public ActionForward queryPmProblemByProjectId(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId",  getUserSummary(request).getProjectID());
		// The service result is written unwrapped, like queryPmRiskByProjectId.
		writeResponse(response, rService.queryPmProblemByProjectId(param).toString());
		return null;
	}
	public ActionForward deleteProblem(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// Only the id is forwarded; the reply is the service's JSONObject as is.
		param.put("id",  request.getParameter("id"));
		writeResponse(response, rService.deleteProblem(param).toString());
		return null;
	}
	public ActionForward updateProblemState(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// The request's "id" parameter is stored under "problemId" for the service, along with the
		// new state and the user's project id.
		param.put("problemId",  request.getParameter("id"));
		param.put("state", request.getParameter("state"));
		param.put("projectId", getUserSummary(request).getProjectID().toString());
		writeResponse(response, rService.updateProblemState(param).toString());
		return null;
	}
	
}
