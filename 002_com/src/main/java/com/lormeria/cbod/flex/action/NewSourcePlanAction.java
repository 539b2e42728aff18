/*
 * Serves the resource-planning gantt views and project work-hour data as JSON. Each handler builds
 * a JSONObject of parameters with the current project ID from getUserSummary, adds any request
 * values, and calls the NewSourcePlanService method of the same name. The result is wrapped as
 * {flag: true, returnInfo: ...}, written with writeResponse, and the handler returns null so
 * Struts forwards nowhere. There are two exceptions: getMonthHeadtoEnd computes its answer with
 * DateUtil and sends no flag, and getExpectWorkMap writes the service result unwrapped. The only
 * state the handlers share is the service field.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.DateUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.NewSourcePlanService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @description  规划资源
 *
 */
public class NewSourcePlanAction extends BaseAction {

	/**
	 * This field is fetched from the ServiceFactory singleton once, when the action is
	 * constructed, and every handler below reuses it; the handlers keep no other state, so
	 * concurrent requests share only this reference.
	 */
	NewSourcePlanService newSourcePlan=ServiceFactory.getInstance().getNewSourcePlanService();

	// 规划资源、资源规划--gantt--左树
	public ActionForward sourceplanList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The date and userId parameters go through Ixvavex.getUTFString before reaching the
		// service, while projectId is never read from the request but taken from getUserSummary,
		// so the client cannot choose the project.
		JSONObject json=new JSONObject();
		json.put("date", Ixvavex.getUTFString(request.getParameter("date")));
		json.put("userId", Ixvavex.getUTFString(request.getParameter("userId")));
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		// flag is set to true before the service result is attached, so any body written here
		// carries true; if the service throws, the exception leaves the method before
		// writeResponse and nothing is written.
		result.put("returnInfo", newSourcePlan.sourceplanList(json));
		this.writeResponse(response, result.toString());
		// Returning null tells Struts not to forward to any view; the JSON already written is the
		// whole response.
		return null;
	}
	
	// 规划资源--gantt--右表
	public ActionForward projectResourceView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		// This handler takes the same parameters as sourceplanList except userId; it differs from
		// projectResourceViewOfProgress below only in the service method that fills returnInfo.
		json.put("date", Ixvavex.getUTFString(request.getParameter("date")));
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.projectResourceView(json));
		this.writeResponse(response, result.toString());
		return null;
	}

	// 资源规划--gantt--右表
	public ActionForward projectResourceViewOfProgress(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("date", Ixvavex.getUTFString(request.getParameter("date")));
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		// The request shape is identical to projectResourceView, so a client can switch between
		// the two views by changing only the action method.
		result.put("returnInfo", newSourcePlan.projectResourceViewOfProgress(json));
		this.writeResponse(response, result.toString());
		return null;
	}

	// 规划资源--gantt--资源列表
	public ActionForward getsourceList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		// Only projectId is sent, so the list covers the whole current project with no filter;
		// getSomesourceList below is the filtered variant.
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.getsourceList(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 规划资源--gantt--筛选的资源
	public ActionForward getSomesourceList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		// code, name and employeePost are the filter fields, each passed through
		// Ixvavex.getUTFString; how empty values are treated is left to the service.
		json.put("code", Ixvavex.getUTFString(request.getParameter("code")));
		json.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json.put("employeePost", Ixvavex.getUTFString(request.getParameter("employeePost")));
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.getSomesourceList(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 规划资源--gantt--获取project的工期树
	public ActionForward getLeftTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.getLeftTree(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 规划资源--gantt--选中一月对应的头到尾
	public ActionForward getMonthHeadtoEnd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unlike the other handlers, this one builds no parameter object, does not use the
		// planning service and puts no flag into the result, so clients read only returnInfo.
		JSONObject result=new JSONObject();
		DateUtil dateUtil=new DateUtil();
		
		String datetime=request.getParameter("datetime");
		// A seven-character value in the form yyyy-MM is padded to yyyy-MM-01 so that
		// DateUtil.getOneMonth receives a full date; a value of any other length is passed on
		// unchanged.
		if(datetime.length()==7){
			datetime=datetime+"-01";
		}
		result.put("returnInfo", dateUtil.getOneMonth(datetime));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 工时面板--资源信息--规划资源--获取项目历史工时表
	public ActionForward getProjectDayWorkHour(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.getProjectDayWorkHour(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 规划资源--资源信息--项目计划
	public ActionForward showProjectDuration(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		// showType is the only request value sent besides the project ID, and it is forwarded as
		// given for the service to interpret.
		json.put("showType", Ixvavex.getUTFString(request.getParameter("showType")));
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.showProjectDuration(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 规划资源--资源信息--项目计划周列表
	public ActionForward getCalendarWeekDtoList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.getCalendarWeekDtoList(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 规划资源--资源信息--项目实际工时列表
	public ActionForward showProjectActualDuration(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.showProjectActualDuration(json));
		this.writeResponse(response, result.toString());
		return null;
	}

	// 资源规划（运营）--gantt--左树
	public ActionForward sourceplanListOfProcess(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject json=new JSONObject();
		// This handler takes the same parameters as sourceplanList but calls the operations
		// variant, sourceplanListOfProcess.
		json.put("date", Ixvavex.getUTFString(request.getParameter("date")));
		json.put("userId", Ixvavex.getUTFString(request.getParameter("userId")));
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.sourceplanListOfProcess(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 资源规划（运营）--资源信息--项目计划（验收版本）
	public ActionForward getLeftTreeOfProgress(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.getLeftTreeOfProgress(json));
		this.writeResponse(response, result.toString());
		return null;
	}
	
	// 资源规划（运营）--gantt--每日工时
	public ActionForward geteveryDayDurationOfProgress (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject result=new JSONObject();
		result.put("flag", true);
		result.put("returnInfo", newSourcePlan.geteveryDayDurationOfProgress(json));
		this.writeResponse(response, result.toString());
		
		return null;
	}
	
	/*角色承载 待完成工作*/
	public ActionForward getExpectWorkMap(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject json=new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		// The service result is written as it is, without the flag/returnInfo envelope, so clients
		// of this endpoint read a different response shape from the other handlers.
		this.writeResponse(response, newSourcePlan.getExpectWorkMap(json));
		return null;
	}

}
