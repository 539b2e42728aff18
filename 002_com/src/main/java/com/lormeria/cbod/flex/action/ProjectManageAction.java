/*
 * Handles the project-management requests of a Struts front end. Each public handler reads request
 * parameters and, where needed, the logged-in user's summary, then calls the shared
 * ProjectManageService. It writes the service result as a JSON string through writeResponse and
 * returns null, so Struts follows no forward. The handlers that create or change projects first
 * fill a ProjectTable through getProjectTable, then turn the attList parameter into FieldDto
 * objects. The user and role handlers turn JSON-array parameters into DTO lists through the
 * Ixvavex string helpers, DTOSUtils or json-lib's bean mapping.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.FieldDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ProjectManageService;
import com.lormeria.util.DTOSUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 描述：项目管理 
 */
public class ProjectManageAction extends BaseAction {
	/**
	 * Built once when the action object is created and used by every handler below, so all
	 * requests to this instance share one service reference.
	 */
	private ProjectManageService service = ServiceFactory.getInstance().getProjectManageService();
	
	/**
	 *描述：加载项目管理数据列表datagrid列信息
	 */
	public ActionForward  loadDataGridForProject(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The response carries the column definitions under defaultFieldArr, and flag is set to
		// true whatever the service returns.
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("userId", this.getUserSummary(request).getUserID());
		returnJson.put("defaultFieldArr", this.service.getDataGridColumn(params));
		returnJson.put("flag", true);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 描述： 查询项目管理
	 */
	public ActionForward queryProject(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=new JSONObject();
		UserSummary summary=this.getUserSummary(request);
		JSONObject params=new JSONObject();
		params.put("userId", summary.getUserID());
		// The response is exactly the object the service builds for the session user's id, so its
		// keys are whatever the service puts in it.
		json=this.service.getProjectListByUserId(params);
		this.writeResponse(response, json.toString());
		return null;
	} 
	
	/**
	 * 描述： 项目管理分页查询
	 */
	public ActionForward getProjectListByUserId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		JSONObject params = new JSONObject();
		params.put("userId", summary.getUserID());
		// The service gets both the numeric user id and the login name, plus the raw condition
		// parameter, which is null when the request omits it.
		params.put("login_id", summary.getLoginname());
		params.put("condition", request.getParameter("condition"));
		// Integer.parseInt throws NumberFormatException when pageIndex or pageCount is missing or
		// not numeric, and the exception leaves the handler before any response is written.
		int pageIndex =Integer.parseInt(request.getParameter("pageIndex")) ;
		int pageCount =Integer.parseInt(request.getParameter("pageCount")) ;
		List<ProjectTable> dtos = this.service.getProjectListByUserId(pageIndex,pageCount, params);
		returnJson.put("flag", true);
		JSONArray returnInfo = new JSONArray();
		// The size() call needs a non-null list from the service. For an empty page the response
		// is only {"flag":true}, with no returnInfo key, so clients must handle that key being
		// absent.
		if(dtos.size() > 0){
			for(ProjectTable dto : dtos){
				JSONObject child = new JSONObject();
				child.put("id", dto.getId());
				child.put("projectName", dto.getName());
				child.put("startDate", dto.getPro_beginTime());
				child.put("finishDate", dto.getPro_endTime());
				child.put("projectC", dto.getProjectCount());
				child.put("manager", dto.getPro_pm());
				child.put("status", dto.getStatus());
				child.put("bugC", dto.getBugCount());
				child.put("runCaseC", dto.getCaseCount());
				// The two review counters are always sent as zero, whatever the project holds.
				child.put("reviewCaseC",0);
				child.put("reviewPlanC",0);
				child.put("taskIdTypeCount",dto.getTaskIdTypeCount());
				returnInfo.add(child);
			}
			// returnInfo is added only after the loop has filled it, inside the non-empty branch.
			returnJson.put("returnInfo", returnInfo);
		}
		this.writeResponse(response, returnJson.toString());
		return null;
	} 
	
	/**
	 * 功能描述：按项目ID查询项目用户
	 */
	public ActionForward getProjectUserByProjectId(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The raw id parameter is passed on without checks, so a request without it gives the
		// service a null id.
		String proId = request.getParameter("id");
		JSONObject returnJson = new JSONObject();
		returnJson.put("returnInfo", this.service.getProjectUserByProjectId(proId));
		returnJson.put("flag", true);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	
	/**
	 * @描述：按项目ID查询成员信息
	 */
	public ActionForward getProjectUserByProjectIdZ(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject rj = new JSONObject();
		// Calls the same service method as getProjectUserByProjectId but reads projectId instead
		// of id and answers under data, with no flag key.
		rj.put("data", this.service.getProjectUserByProjectId(request.getParameter("projectId")));
		this.writeResponse(response, rj.toString());
		return null;
	}

	/**
	 * 描述： 根据登录userId，和项目，WBS，里程碑标记为参数，返回projectList或者MileStonList.
	 */
	public ActionForward  getSomeEpsByUserId(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
			JSONObject params = new JSONObject();
			JSONObject data=new JSONObject();
			List<String> proFlagList=new ArrayList<String>();
			List<String> WMflagList=new ArrayList<String>();
			// getUserSummary is called once for the user id and again for the manager value. Both
			// values go into the params object the service reads.
			params.put("userId", this.getUserSummary(request).getUserID());
			params.put("manager",this.getUserSummary(request).getManager());
			// getParameterValues returns null when the parameter is absent, so the guard leaves
			// the list empty. A query such as projectFlagArray=a&projectFlagArray=b yields the
			// list [a, b].
			String[] strArr=request.getParameterValues("projectFlagArray");
			if (strArr!=null) {
				for (String str:strArr) proFlagList.add(str);
			}
			// The same array variable is reused for the second multi-valued parameter, filling the
			// WBS or milestone flag list in the same way.
			strArr=request.getParameterValues("wbsOrMileFlagArray");
			if (strArr!=null) {
				for (String str:strArr) WMflagList.add(str);
			}
			List<EpsForPortDto> list=service.getSomeEpsByUserId(proFlagList,WMflagList,params);
			data.put("flag",true);
			// The DTO list is put into the JSON object as-is, and json-lib turns the beans into
			// JSON when toString runs.
			data.put("data", list);
			this.writeResponse(response, data.toString());
			return null;
	}
	/**
	 * 描述： 为项目添加用户
	 */

	public ActionForward addUserForProject(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject returnJson  = new JSONObject();
		String projectId = request.getParameter("projectId");
		// The two parameters are decoded by getUTFString and then parsed as JSON arrays.
		// JSONArray.fromObject fails on text that is not a JSON array, which aborts the request.
		JSONArray resourceArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("resourceStr")));
		JSONArray roleArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("roleStr")));
		// DTOSUtils turns the resource array and the role array into DTO lists. The service's JSON
		// result replaces the empty object made above and becomes the response.
		returnJson = this.service.addUserForProject(DTOSUtils.jsonArrToPmResourceDtoList(resourceArray), 
													DTOSUtils.jsonArrToSysRoleDtoList(roleArray), projectId);
		this.writeResponse(response, returnJson.toString());
		return null;
		
	}
	
	/**
	 * 描述： 删除项目用户
	 */

	public ActionForward deleteProjectUser(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject returnJson  = new JSONObject();
		JSONArray deleteArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("deleteStr")));
		// Uses the DTOSUtils converter, whereas deleteProjectUserZ maps the array with json-lib.
		// Both end in the same service delete call.
		returnJson = this.service.deleteProjectUser(DTOSUtils.jsonArrToProjectUserRoleDtoList(deleteArr));
		this.writeResponse(response, returnJson.toString());
		return null;
		
	}
	
	
	/**
	 * @描述：删除项目用户
	 */
	@SuppressWarnings("unchecked")
	public ActionForward deleteProjectUserZ(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject rj = new JSONObject();
		List<ProjectUserRoleDto> userList = new ArrayList<ProjectUserRoleDto>();
		// deleteArray is passed through getFormatJAString rather than getUTFString before it is
		// parsed.
		JSONArray paramA = JSONArray.fromObject(Ixvavex.getFormatJAString(request.getParameter("deleteArray")));
		// JSONArray.toList maps each element onto a ProjectUserRoleDto bean and returns a raw
		// List, which is why the method suppresses unchecked warnings.
		userList = JSONArray.toList(paramA, ProjectUserRoleDto.class);
		rj = this.service.deleteProjectUser(userList);
		this.writeResponse(response, rj.toString());
		return null;
	}
	
	/**
	 * 描述： 按项目ID删除项目
	 */

	public ActionForward deleteProjectById(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject data  = new JSONObject();
		// flag holds the service's own result for the delete, so the client must check it instead
		// of assuming success.
		data.put("flag",this.service.deleteProjectById(request.getParameter("projectId")));
		this.writeResponse(response, data.toString());
		return null;
	}
	
	/**
	 * @描述：判断是否可以被删除
	 */
	public ActionForward canDeleteProject(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject rj = new JSONObject();
		// Both ids come from request parameters. The user id here is not taken from the session
		// summary as it is in the listing handlers.
		rj.put("flag", this.service.canDeleteProject(request.getParameter("projectId"), request.getParameter("userId")));
		this.writeResponse(response, rj.toString());
		return null;
	}
	
	/**
	 * @描述：结束或者重启项目
	 */
	public ActionForward closeProject(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject data = new JSONObject();
		// The project id and the stateId parameter go to the service unchanged. The service's
		// result becomes the flag value.
		data.put("flag", this.service.closeProject(request.getParameter("projectId"),request.getParameter("stateId")));
		this.writeResponse(response, data.toString());
		return null;
	}
	
	/**
	 * @描述：根据项目id，查询项目角色
	 */
	public ActionForward listProjectRole(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject rj = new JSONObject();
		rj.put("data", this.service.listProjectRole(request.getParameter("projectId")));
		this.writeResponse(response, rj.toString());
		return null;						 
	}
	
	/**
	 * @描述：修改选中用户的角色
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateUsersRole(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject rj = new JSONObject();
		List<ProjectUserRoleDto> userList = new ArrayList<ProjectUserRoleDto>();
		List<SysRoleDto> roleList = new ArrayList<SysRoleDto>();
		// The two arrays are decoded differently: updateArray goes through getFormatJAString,
		// while pmSysRoleVoArray goes through getUTFString. The paramA variable is reused for the
		// second parse.
		JSONArray paramA = JSONArray.fromObject(Ixvavex.getFormatJAString(request.getParameter("updateArray")));
		userList = JSONArray.toList(paramA, ProjectUserRoleDto.class);
		paramA = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("pmSysRoleVoArray")));
		roleList = JSONArray.toList(paramA, SysRoleDto.class);
		// The service gets the mapped user list and role list together, and its result is returned
		// under data.
		rj.put("data", this.service.updateUsersRole(userList, roleList));
		this.writeResponse(response, rj.toString());
		return null;						 
	}
	
	/**
	 * @描述：订阅邮件设置和保存
	 */
	@SuppressWarnings("unchecked")
	public ActionForward bookEmailOrNo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject rj = new JSONObject();
		List<ProjectUserRoleDto> userList = new ArrayList<ProjectUserRoleDto>();
		// Each element of bookMailArray becomes a ProjectUserRoleDto. The raw type and id
		// parameters go to the service with this list.
		JSONArray paramArr = JSONArray.fromObject(Ixvavex.getFormatJAString(request.getParameter("bookMailArray")));
		userList = JSONArray.toList(paramArr, ProjectUserRoleDto.class);
		rj.put("data", this.service.bookEmailOrNo(request.getParameter("type"),request.getParameter("id"),userList));
		this.writeResponse(response, rj.toString());
		return null;						 
	}
	
	/**
	 * Returns the service's project record for the id parameter under the data key.
	 */
	public ActionForward loadProjectTableById(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		returnJson.put("data", this.service.loadProjectTableById(request.getParameter("id")));
		this.writeResponse(response, returnJson.toString());
		return null;
		
	}
	
	/**
	 * @描述：根据ProjectId获取字段、字段属性、字段值
	 */
	public ActionForward getAllFieldByProjectId(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		// The id parameter is passed unparsed, and the service result is wrapped under data.
		returnJson.put("data", this.service.getAllFieldByProjectId(request.getParameter("id")));
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * @描述：根据模块ID和项目ID获取自定义属性字段及值
	 */
	public ActionForward getProjectAttVaule(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Both ids are parsed with Integer.parseInt, so a missing or non-numeric moduleId or
		// projectId throws before the service runs. The service's JSONObject is written directly,
		// without a wrapper.
		JSONObject returnJson = this.service.getFieldAndValue(Integer.parseInt(request.getParameter("moduleId")), Integer.parseInt(request.getParameter("projectId")));
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * @描述：按名称查询租户下的用户
	 */
	public ActionForward getAllUserByTenantId(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		// The name filter is decoded with getUTFString before the lookup, and flag is set to true
		// unconditionally.
		returnJson.put("returnInfo", this.service.getAllUserByTenantId(Ixvavex.getUTFString(request.getParameter("name"))));
		returnJson.put("flag",true);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * @描述：查询所有模板集合
	 */
	public ActionForward listCustomAttributeTemp(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject rj = new JSONObject();
		// The template list is keyed by attributeModuleId and passed through undecoded.
		rj.put("data", this.service.listCustomAttributeTemp(request.getParameter("attributeModuleId")));
		this.writeResponse(response, rj.toString());
		return null;
	}
	
	/**
	 * @描述：根据模板Id 查询所有模板下的所有字段
	 */
	public ActionForward getAllFieldByTempId(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject rj = new JSONObject();
		// The parentId parameter serves as the template id for the field lookup.
		rj.put("data", this.service.getAllFieldByTempId(request.getParameter("parentId")));
		this.writeResponse(response, rj.toString());
		return null;
	}
	/**
	 * @描述：根据用户ID获取用户下的所有EPS
	 */
	public ActionForward getAllEpsByUserId(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject rj = new JSONObject();
		// The user id comes from the request parameter, not from the logged-in session.
		rj.put("data", this.service.getAllEpsByUserId(request.getParameter("userId")));
		this.writeResponse(response, rj.toString());
		return null;
	}
	
	/**
	 * @描述：添加项目
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addProject(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		ProjectTable dto = new ProjectTable();
		List<FieldDto> list = new ArrayList<FieldDto>();
		// getProjectTable must run before the service call because it fills dto from the request
		// and the session. A parse failure there rethrows, and no service call is made.
		this.getProjectTable(dto, request);
		JSONArray paramArr = JSONArray.fromObject(Ixvavex.getFormatJAString(request.getParameter("attList")));
		list = JSONArray.toList(paramArr, FieldDto.class);
		// The web application's real path with "/" appended is passed to the service. For example,
		// a real path of /srv/app becomes /srv/app/.
		JSONObject json = this.service.addProject(dto, list, request.getRealPath("/") + "/");
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Copies request parameters onto the setters of ProjectTable, decoding most of them with
	 * getUTFString. Only a missing id, status, bugFlowId, attributeModuleId or flag gets the
	 * default "-1", so a missing id becomes -1. A value that is present but not numeric makes the
	 * parse throw. customAttributeTempId is set raw, without decoding.
	 */
	private void getProjectTable(ProjectTable dto,HttpServletRequest request) throws Exception{
		try {
			// The null test looks at the raw parameter. The chosen string, either the value or
			// "-1", then goes through getUTFString before Integer.parseInt.
			dto.setId(Integer.parseInt(Ixvavex.getUTFString(request.getParameter("id") == null ? "-1" : request.getParameter("id"))));
			dto.setName(Ixvavex.getUTFString(request.getParameter("name")));
			dto.setPro_code(Ixvavex.getUTFString(request.getParameter("pro_code")));
			// status is parsed as a short, so a value outside -32768..32767 throws
			// NumberFormatException.
			dto.setStatus(Short.parseShort(Ixvavex.getUTFString(request.getParameter("status") == null ? "-1" : request.getParameter("status"))));
			dto.setPro_pm(Ixvavex.getUTFString(request.getParameter("pro_pm")));
			dto.setReqResponser(Ixvavex.getUTFString(request.getParameter("reqResponser")));
			dto.setPro_planBeginTime(Ixvavex.getUTFString(request.getParameter("pro_planBeginTime")));
			dto.setPro_planEndTime(Ixvavex.getUTFString(request.getParameter("pro_planEndTime")));
			dto.setPro_beginTime(Ixvavex.getUTFString(request.getParameter("pro_beginTime")));
			dto.setPro_endTime(Ixvavex.getUTFString(request.getParameter("pro_endTime")));
			dto.setRemark(Ixvavex.getUTFString(request.getParameter("remark")));
			dto.setEmailWay(Ixvavex.getUTFString(request.getParameter("emailWay")));
			// Boolean.parseBoolean returns true only for "true", ignoring case. A missing or any
			// other value gives false.
			dto.setTemplateIs(Boolean.parseBoolean(request.getParameter("templateIs")));
			dto.setTaskReportWay(Ixvavex.getUTFString(request.getParameter("taskReportWay")));
			dto.setReportPeriod(Ixvavex.getUTFString(request.getParameter("reportPeriod")));
			dto.setProCalendarId(Ixvavex.getUTFString(request.getParameter("proCalendarId")));
			dto.setCustomAttributeTempId(request.getParameter("customAttributeTempId"));
			dto.setRoleGroupId(Ixvavex.getUTFString(request.getParameter("roleGroupId")));
			dto.setParentId(Ixvavex.getUTFString(request.getParameter("parentId")));
			dto.setBugFlowId(Integer.parseInt(Ixvavex.getUTFString(request.getParameter("bugFlowId") == null ? "-1" : request.getParameter("bugFlowId"))));
			dto.setBugFlowName(Ixvavex.getUTFString(request.getParameter("bugFlowName")));
			dto.setProjectCustomfield(Ixvavex.getUTFString(request.getParameter("projectCustomfield")));
			dto.setAttributeModuleId(Integer.parseInt(Ixvavex.getUTFString(request.getParameter("attributeModuleId") == null ? "-1" : request.getParameter("attributeModuleId"))));
			dto.setAttributeModuleName(Ixvavex.getUTFString(request.getParameter("attributeModuleName")));
			dto.setReviewYesOrNo(Ixvavex.getUTFString(request.getParameter("reviewYesOrNo")));
			dto.setCase_bug(Ixvavex.getUTFString(request.getParameter("case_bug")));
			dto.setCase_req(Ixvavex.getUTFString(request.getParameter("case_req")));
			dto.setTemId(Ixvavex.getUTFString(request.getParameter("temId")));
			dto.setTemplateProjectId(Ixvavex.getUTFString(request.getParameter("templateProjectId")));
			dto.setFileName(Ixvavex.getUTFString(request.getParameter("fileName")));
			dto.setTaskCodeDeId(Ixvavex.getUTFString(request.getParameter("taskCodeDeId")));
			dto.setTestTypeIds(Ixvavex.getUTFString(request.getParameter("testTypeIds")));
			dto.setSystem(Ixvavex.getUTFString(request.getParameter("system")));
			dto.setFlag(Integer.parseInt(Ixvavex.getUTFString(request.getParameter("flag") == null ? "-1" : request.getParameter("flag"))));
			// The creator and login user are taken from the session, not the request, so clients
			// cannot set them. The numeric user id is turned into a String, for example 42 becomes
			// "42".
			dto.setCreateUser(this.getUserSummary(request).getLoginname());
			dto.setLoginUserid(this.getUserSummary(request).getUserID() + "");
		} catch (Exception e) {
			// The failure is printed and logged, then rethrown, so the calling handler stops
			// before parsing attList or calling the service.
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * @描述：修改项目
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateProject(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		ProjectTable dto = new ProjectTable();
		List<FieldDto> list = new ArrayList<FieldDto>();
		this.getProjectTable(dto, request);
		JSONArray paramArr = JSONArray.fromObject(Ixvavex.getFormatJAString(request.getParameter("attList")));
		list = JSONArray.toList(paramArr, FieldDto.class);
		// Unlike addProject, no real path is passed, and the service result is written directly.
		this.writeResponse(response, this.service.updateProject(dto, list).toString());
		return null;
		
	}
	
	/**
	 * @描述：选择模板创建项目
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addProjectByModule(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		ProjectTable dto = new ProjectTable();
		List<FieldDto> list = new ArrayList<FieldDto>();
		this.getProjectTable(dto, request);
		JSONArray paramArr = JSONArray.fromObject(Ixvavex.getFormatJAString(request.getParameter("attList")));
		list = JSONArray.toList(paramArr, FieldDto.class);
		// Besides the project and its fields, the service gets the decoded projectModuleId and
		// oldRoleGroupId plus the application's real path ending in "/".
		JSONObject json = this.service.addProjectByModule(dto, list, Ixvavex.getUTFString(request.getParameter("projectModuleId")), Ixvavex.getUTFString(request.getParameter("oldRoleGroupId")), request.getRealPath("/") + "/");
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 描述： 项目列表
	 */
	public ActionForward getProjectList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject params=new JSONObject();
		params.put("userId", this.getUserSummary(request).getUserID());
		// getEpsProjectFlag is passed raw next to the session user id, so it is null when the
		// request omits it.
		params.put("getEpsProjectFlag", request.getParameter("getEpsProjectFlag"));
		JSONObject json=this.service.getProjectList(params);
		this.writeResponse(response, json.toString());
		return null;
	}
}
