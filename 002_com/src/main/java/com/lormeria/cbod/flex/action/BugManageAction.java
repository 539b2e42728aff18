/*
 * Serves the bug-tracking screens as a Struts action in which each public method handles one
 * request type. A method copies request parameters, and values from the session UserSummary, into
 * a JSONObject. It passes that object to BugManageService, or to BugFileService,
 * TcRequirementExtendService or IAccountDAO, and returns null so Struts forwards nowhere. Most
 * handlers write the JSON result through writeResponse and take project, workflow, role and module
 * from the session. The DeskTop variants instead take the project id from the request and, where
 * needed, look up workflow and roles for it. The workflow-transition handlers share one
 * WorkflowBean per HTTP session under "wfBean"; a few handlers stream or accept files under
 * directories derived from getContextPath or the servlet context root.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.Factory.BugServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import java.util.Iterator;

/**
 * Every handler has the Struts dispatch signature and returns null, so the body the method writes
 * is the whole reply. The service and DAO fields are fetched once when the action instance is
 * built and reused by every request that instance handles.
 */
public class BugManageAction extends BaseAction {
	
	/**
	 * Upper bound for a whole multipart request: 15*1024*1024 = 15,728,640 bytes. importBug and
	 * importBugByModule hand it to ServletFileUpload.setSizeMax, so a larger upload makes
	 * parseRequest throw and the catch block replies with flag false.
	 */
	private int maxPostSize = 15*1024*1024; 
	
	/**
	 * Backs almost every handler; obtained from the ServiceFactory singleton when the action is
	 * constructed.
	 */
	private BugManageService bugService = ServiceFactory.getInstance().getBugManageService();
	/**
	 * Used only by the two import handlers, which pass it the temp directory and the uploaded
	 * file's name.
	 */
	private BugFileService bugFileService = ServiceFactory.getInstance().getBugFileService();
	/**
	 * Used only to save and read the import column configuration kept under
	 * file/<projectId>/bug/caseUploadConfig.
	 */
	private TcRequirementExtendService reqExtendService = ServiceFactory.getInstance().getTcRequirementExtendService();

/**
 * Used only by checkUpdateBathPriority to fetch the user's permission string for the session
 * project.
 */
private IAccountDAO userAccount = DAOFactory.getInstance().getAccountDAO();

	//加载详细测试用例信息
	public ActionForward queryBugBaseInfo(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		
		// Table names and cycle come straight from the request, while project, workflow, role and
		// module come from the session UserSummary. The caller therefore chooses only the case
		// context, never the project.
		params.put("setTableName", request.getParameter("setTableName"));
		params.put("caseTableName", request.getParameter("caseTableName"));
		params.put("cycleId", request.getParameter("cycleId"));
		params.put("projectId", this.getUserSummary(request).getProjectID());
		// caseId is the only value here passed through Ixvavex.getUTFString; the other request
		// values go to the service as raw strings.
		params.put("caseId", Ixvavex.getUTFString(request.getParameter("caseId")));
		params.put("workFlowId", this.getUserSummary(request).getWorkflowId());
		params.put("role", this.getUserSummary(request).getAccessLevel());
		params.put("moduleId", this.getUserSummary(request).getAttributeModuleId());
		
		json =this.bugService.queryBugBaseInfo(params);
		
		this.writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * Counterpart of queryBugBaseInfo for the desktop client: the project id and module come from
	 * the request, and workflow and role are looked up for that project instead of read from the
	 * session.
	 */
	public ActionForward queryBugBaseInfoForDeskTop(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		
		params.put("projectId", request.getParameter("projectId"));
		params.put("caseId", request.getParameter("caseId"));
		
		// params.getInt reads back the projectId string just stored and converts it, so a missing
		// or non-numeric projectId parameter throws before any service call. The role is looked up
		// for the session user within that project.
		params.put("workFlowId", this.bugService.queryWorkFlowByProjectId(params.getInt("projectId")));
		params.put("role",this.bugService.queryUserRole(params.getInt("projectId"),getUserSummary(request).getUserID()));
		// The module id comes from the module_attribute request parameter rather than from the
		// session.
		params.put("moduleId", request.getParameter("module_attribute"));
		
		json =this.bugService.queryBugBaseInfo(params);
		
		this.writeResponse(response, json.toString());

		return null;
	}
	/**
	 * 加载bug详细信息
	 */
	public ActionForward queryBugDetailBaseInfo(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();		
		// The session project id wins when it is positive; at 0 or below the projectId request
		// parameter is used. For example, session 0 with ?projectId=7 gives 7. Because intValue()
		// is called on it, a null session project id throws here.
		params.put("projectId", this.getUserSummary(request).getProjectID().intValue()>0?this.getUserSummary(request).getProjectID():request.getParameter("projectId"));
		params.put("bugId", request.getParameter("bugId"));		
		int workflowId=this.getUserSummary(request).getWorkflowId();
		// A workflow id of 0 is replaced by 1, so a session without a workflow still resolves bug
		// states against workflow 1.
		workflowId=workflowId==0?1:workflowId;
		params.put("workFlowId", workflowId);
		params.put("moduleId", this.getUserSummary(request).getAttributeModuleId());
		json =this.bugService.queryBugDetailBaseInfo(params);
		// Adds StringUtilInitData.bugHandlerFlag to the service result, so the client receives it
		// next to the bug detail.
		json.put("bugHandlerFlag", StringUtilInitData.bugHandlerFlag);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 提交bug
	 */
	public ActionForward  bugReport(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		// Reporter identity, project and workflow come from the session; every field describing
		// the bug comes from request parameters.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName",this.getUserSummary(request).getLoginname());
		
		params.put("workflow", this.getUserSummary(request).getWorkflowId());
		
		// Curly braces in the alias become parentheses before decoding, so "{login}" becomes
		// "(login)". The parameter is required: replace is called on it directly, so a missing
		// bug_table_alias throws NullPointerException.
		params.put("bug_table_alias", Ixvavex.getUTFString(request.getParameter("bug_table_alias").replace('{', '(').replace('}', ')')));
		params.put("bug_text_table_additional_information",Ixvavex.getUTFString( request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category", Ixvavex.getUTFString(request.getParameter("category")));
		// A case id of "0" means no linked case and is sent as an empty string; any other value,
		// null included, passes through unchanged.
		params.put("fk_case_id", "0".equals(request.getParameter("fk_case_id"))?"":request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity", request.getParameter("bug_table_severity"));
		params.put("bug_table_priority", request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline", request.getParameter("bug_table_deadline"));
		// Profile and cc id are fixed at 0 for every bug reported through this handler.
		params.put("profile", 0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id", 0);
		params.put("bug_cycle_id", request.getParameter("cycle_id"));
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("runCaseId", request.getParameter("runCaseId"));
		params.put("bug_table_summary",Ixvavex.getUTFString( request.getParameter("bug_table_summary")));
		
		params.put("bugfiletableId", request.getParameter("bugfiletableId"));
		params.put("runCaseFile", Ixvavex.getUTFString( request.getParameter("runCaseFile")));
		params.put("customfield",Ixvavex.getUTFString( request.getParameter("customfield")));
		// fromPath and newPath are built from the context directory and the project id read back
		// with params.getString. For project 12, newPath is <context>file/12/ and fromPath adds
		// the test_case segment ending in a backslash.
		params.put("fromPath", this.getContextPath(request, "/").concat("file/").concat(params.getString("projectId")).concat("/").concat("test_case\\"));
		params.put("newPath", this.getContextPath(request, "/").concat("file/").concat(params.getString("projectId")).concat("/"));
		
		// First candidate for the bug attachment folder: <context>file, the platform separator,
		// the project id, then a backslash-delimited bug segment.
		String realPath=this.getContextPath(request, "/").concat("file")+File.separator+this.getUserSummary(request).getProjectID()+"\\bug\\";
		
		// When that folder is absent, realPath is rebuilt from <context>file. FileMake.makeDir
		// then creates the project folder and its bug subfolder in turn, so toPath ends as
		// <context>file<sep><projectId><sep>bug with no trailing separator.
		if(!FileMake.isDirExist(realPath)){
			realPath=this.getContextPath(request, "/").concat("file");
			FileMake.makeDir(realPath, this.getUserSummary(request).getProjectID().toString());
			realPath+=File.separator+this.getUserSummary(request).getProjectID().toString();
			FileMake.makeDir(realPath, "bug");
			realPath+=File.separator+"bug";
		}
		
		// toPath, fromPath, newPath and timePath are the file locations handed to
		// bugService.bugReport together with the bug fields.
		params.put("toPath", realPath);
		
		params.put("timePath",request.getParameter("timePath"));
		
		params.put("bugcode", Ixvavex.getUTFString( request.getParameter("bugcode")));
		
		params.put("transcode", Ixvavex.getUTFString( request.getParameter("transcode")));
		
		params.put("attributeModuleId", this.getUserSummary(request).getAttributeModuleId());
		 
		// The session access level travels as a separate argument; bugReportForDeskTop calls the
		// same service method with a looked-up role list instead.
		json =this.bugService.bugReport(params,this.getUserSummary(request).getAccessLevel());
		
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 添加工作流
	 */
	public ActionForward  addBugWorkflow(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();

		// Takes no request parameters; the session project and workflow ids are the only inputs to
		// bugService.addBugWorkflow.
		json =bugService.addBugWorkflow(this.getUserSummary(request).getProjectID(),this.getUserSummary(request).getWorkflowId());
		
		this.writeResponse(response, json.toString());

		return null;
	}
		
	/**
	 * 条件过滤
	 */
	public ActionForward  getBugListByField(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		
		// Paging, ordering, status and category values go to the service as raw strings, and
		// condition is the only decoded one. The owner context comes from the session.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());	
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("user_ids", request.getParameter("user_ids"));
		params.put("statusId", request.getParameter("statusId"));
		params.put("flag", request.getParameter("flag"));
		params.put("orderData", request.getParameter("orderData"));
		params.put("orderType", request.getParameter("orderType"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("fieldType", request.getParameter("fieldType"));
		params.put("catetoryId", request.getParameter("catetoryId"));
		params.put("condition", Ixvavex.getUTFString( request.getParameter("condition")));		
		params.put("cycleId", request.getParameter("cycle"));
		// orderCondition is always sent empty here, whereas outBugExcel forwards the request's
		// orderCondition.
		params.put("orderCondition", "");
		
		json =this.bugService.getBugListByField(params);
		
		this.writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 查询审核测试
	 * */
	public ActionForward queryInfoForView(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		
		// Every value comes from the session, so the result depends only on the logged-in user,
		// the project and the workflow.
		params.put("projectId", this.getUserSummary(request).getProjectID());		
		params.put("role", this.getUserSummary(request).getAccessLevel());
		params.put("workFlowId", this.getUserSummary(request).getWorkflowId());//工作流Id
		params.put("userId",this.getUserSummary(request).getUserID());//用户Id
		json =this.bugService.queryBugBaseInfoForView(params);
		System.out.println(json.toString());
		this.writeResponse(response, json.toString());

		return null;
	}
    public ActionForward getRunCaseRelationBug(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
      // Related bugs for a run case: caseId comes from the request, project and workflow from the
      // session.
      JSONObject params = new JSONObject();
      params.put("projectId", this.getUserSummary(request).getProjectID());//项目Id
      params.put("workFlowId",this.getUserSummary(request).getWorkflowId());//工作流Id
      params.put("caseId", request.getParameter("caseId"));
      JSONObject json =this.bugService.getRunCaseRelationBug(params);
      this.writeResponse(response, json.toString());
      return null;
  }
    /**
	 * 测试用例关联的BUG信息保存
	 */
	public ActionForward  relationSave(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param= new JSONObject();

		param.put("caseId", request.getParameter("caseId"));
		param.put("bugId", request.getParameter("bugId"));		
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		// An empty fk_case_Id is replaced by a single comma, while null and other values pass
		// through unchanged. For example, "" becomes "," and "3,5" stays "3,5".
		param.put("fk_case_Id", "".equals(request.getParameter("fk_case_Id"))?",":request.getParameter("fk_case_Id"));
		
		JSONObject json =this.bugService.relationSave(param);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取BUG工作流信息
	 */
	public ActionForward getWorkflowInfo(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject params= new JSONObject();
		
		// The current activity, status and bug come from the request, and workflow, role and user
		// from the session. The session access level is placed inside params and also passed as
		// the second argument.
		params.put("workFlowId", this.getUserSummary(request).getWorkflowId());
		params.put("accessLevel", this.getUserSummary(request).getAccessLevel());
		params.put("curr_activity_id",  request.getParameter("curr_activity_id"));
		params.put("currentStatusId", request.getParameter("statusId"));
		params.put("bugId", request.getParameter("bugId"));
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("workflow", request.getParameter("bugId"));
		params.put("roleId", this.getUserSummary(request).getAccessLevel());
		
		JSONObject json =this.bugService.getWorkflowInfo(params,this.getUserSummary(request).getAccessLevel());
		
		this.writeResponse(response, json.toString());

		return null;
	}
	/**
	 * 获取workflow 工作流信息，用于DeskTop
	 */
	public ActionForward getWorkflowInfoForDeskTop(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject params=new JSONObject();
		// Integer.parseInt means a missing or non-numeric workflow or projectId parameter throws
		// NumberFormatException before any lookup.
		params.put("workFlowId", Integer.parseInt(request.getParameter("workflow")));
		params.put("projectId", Integer.parseInt(request.getParameter("projectId")));
		params.put("userId", this.getUserSummary(request).getUserID());
		// The empty list is immediately replaced by the roles bugService.queryUserRole returns for
		// this user in the requested project.
		List<Integer> list=new ArrayList<Integer>();
		list=this.bugService.queryUserRole(params.getInt("projectId"), params.getInt("userId"));
		// The same role list stands in for accessLevel, for roleId and for the second service
		// argument, where getWorkflowInfo uses the session access level.
		params.put("accessLevel", list);
		params.put("curr_activity_id", request.getParameter("curr_activity_id"));
		params.put("bugId", request.getParameter("bugId"));
		params.put("workflow", request.getParameter("bugId"));
		params.put("roleId", list);
		this.writeResponse(response,this.bugService.getWorkflowInfo(params,list).toString());
		return null;
	}
	
	/**
	 * 加载自定义字段，用于DeskTop
	 * 
	 */
	public ActionForward loadFieldForDeskTop(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
	JSONObject param= new JSONObject();
		
		// The module id is looked up for the requested project through queryBugModuleId. getInt
		// throws if projectId is missing or non-numeric.
		param.put("bugId",  request.getParameter("bugId"));	
		param.put("projectId",  request.getParameter("projectId"));	
		param.put("moduleId", this.bugService.queryBugModuleId(param.getInt("projectId")));
		this.writeResponse(response,this.bugService.queryField(param).toString());
		return null;
	}
	
	/**
	 * 修改BUG项
	 * 
	 * **/
	public ActionForward updateBug(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();
		
		JSONObject params= new JSONObject();
		// Project, workflow, role and user come from the session. The bug fields come from the
		// request, and the free-text ones are passed through Ixvavex.getUTFString.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("workFlowId", this.getUserSummary(request).getWorkflowId());
		params.put("roleId",  this.getUserSummary(request).getAccessLevel());
		
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName", this.getUserSummary(request).getLoginname());
		params.put("bugId", request.getParameter("bugId"));
		params.put("state", Ixvavex.getUTFString( request.getParameter("state")));
		params.put("tar_activity_id", Ixvavex.getUTFString( request.getParameter("tar_activity_id")));
		params.put("custom_field", Ixvavex.getUTFString( request.getParameter("custom_field")));
		params.put("bug_table_alias", Ixvavex.getUTFString( request.getParameter("bug_table_alias")));
		// The request's bug_text_table_additional_information value is stored under the key
		// bug_text_table_remark.
		params.put("bug_text_table_remark", Ixvavex.getUTFString( request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category", Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id",request.getParameter("fk_case_id"));
		params.put("fk_cycle_id",request.getParameter("fk_cycle_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity", request.getParameter("bug_table_severity"));
		params.put("bug_table_priority", request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline", request.getParameter("bug_table_deadline"));
		params.put("profile", 0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id", 0);
		params.put("bug_text_table_description",Ixvavex.getUTFString( request.getParameter("bug_text_table_description")));
		params.put("bug_table_summary",Ixvavex.getUTFString( request.getParameter("bug_table_summary")));
		
		params.put("bugfiletableId", request.getParameter("bugfiletableId"));
		params.put("field", Ixvavex.getUTFString( request.getParameter("field")));

		String sourceType = request.getParameter("sourceType");
		params.put("attributeModule", this.getUserSummary(request).getAttributeModuleId());
		// A missing sourceType is sent as the number 0; a present one stays a string.
		params.put("sourceType", sourceType==null?0:sourceType);
		// getInt converts tar_activity_id and bugId from their string form, so missing or
		// non-numeric values throw here, before the session bean is touched. userId is read back
		// from the session value stored above.
		int tar_activity_id = params.getInt("tar_activity_id");
		int bugId = params.getInt("bugId");
		int userId = params.getInt("userId");
		// Each HTTP session holds one WorkflowBean under "wfBean", shared by updateBug and the
		// three operateWorkFlow handlers. It is created on first use and its user, bug and
		// activity fields are overwritten on every call, so concurrent requests in one session
		// write to the same object.
		WorkflowBean wfBean = (WorkflowBean) request.getSession().getAttribute("wfBean");
		if(wfBean==null) {
			wfBean = new WorkflowBean();
			request.getSession().setAttribute("wfBean", wfBean);
		}
		wfBean.setUserId(userId);
		wfBean.setBugId(bugId);
		// Both the stepped and the target activity are set to the requested activity. The
		// operateWorkFlow handlers set only the stepped activity and leave the target at whatever
		// the bean already held.
		wfBean.setSteppedActId(tar_activity_id);
		wfBean.setTargetActId(tar_activity_id);

		json =this.bugService.updateBug(params,wfBean);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 在处理功能中提交BUG
	 */
	public ActionForward  operateWorkFlow(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		
		JSONObject params= new JSONObject();
		
		// Builds the same field set as updateBug, plus statusLabel and minus fk_cycle_id and
		// attributeModule. The session access level is passed as a separate service argument.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("workFlowId", this.getUserSummary(request).getWorkflowId());
		params.put("roleId",  this.getUserSummary(request).getAccessLevel());
		
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName", this.getUserSummary(request).getLoginname());
		params.put("bugId", request.getParameter("bugId"));
		params.put("state", Ixvavex.getUTFString( request.getParameter("state")));
		params.put("tar_activity_id", Ixvavex.getUTFString( request.getParameter("tar_activity_id")));
		params.put("custom_field", Ixvavex.getUTFString( request.getParameter("custom_field")));
		params.put("bug_table_alias", Ixvavex.getUTFString( request.getParameter("bug_table_alias")));
		params.put("bug_text_table_remark", Ixvavex.getUTFString( request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category", Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id",request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity", request.getParameter("bug_table_severity"));
		params.put("bug_table_priority", request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline", request.getParameter("bug_table_deadline"));
		params.put("profile", 0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id", 0);
		params.put("bug_text_table_description",Ixvavex.getUTFString( request.getParameter("bug_text_table_description")));
		params.put("bug_table_summary",Ixvavex.getUTFString( request.getParameter("bug_table_summary")));
		
		params.put("bugfiletableId", request.getParameter("bugfiletableId"));
		params.put("field", Ixvavex.getUTFString( request.getParameter("field")));
		params.put("statusLabel", Ixvavex.getUTFString( request.getParameter("statusLabel")));
		String sourceType = request.getParameter("sourceType");
		params.put("sourceType", sourceType==null?0:sourceType);

		int tar_activity_id = params.getInt("tar_activity_id");
		int bugId = params.getInt("bugId");
		int userId = params.getInt("userId");
		// Session bean handling matches updateBug, except that targetActId is not set here.
		WorkflowBean wfBean = (WorkflowBean) request.getSession().getAttribute("wfBean");
		if(wfBean==null) {
			wfBean = new WorkflowBean();
			request.getSession().setAttribute("wfBean", wfBean);
		}
		wfBean.setUserId(userId);
		wfBean.setBugId(bugId);
		wfBean.setSteppedActId(tar_activity_id);
		
		
		json =bugService.operateWorkFlow(params,this.getUserSummary(request).getAccessLevel(),wfBean);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 在处理功能中提交BUG Quick
	 */
	public ActionForward  operateWorkFlowQuick(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		// The whole body runs inside try. Any failure, whether a bad number in getInt or a service
		// exception, still produces a JSON reply with flag false instead of propagating to Struts.
		try{
		
		System.out.println(this.getUserSummary(request).getLoginname()+"............进入开始");
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("workFlowId", this.getUserSummary(request).getWorkflowId());
		params.put("roleId",  this.getUserSummary(request).getAccessLevel());
		
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName", this.getUserSummary(request).getLoginname());
		params.put("bugId", request.getParameter("bugId"));
		params.put("state", Ixvavex.getUTFString( request.getParameter("state")));
		params.put("tar_activity_id", Ixvavex.getUTFString( request.getParameter("tar_activity_id")));		
		params.put("bug_text_table_description",Ixvavex.getUTFString( request.getParameter("bug_text_table_description")));
		// sourceType is passed as given, possibly null, unlike operateWorkFlow, which defaults it
		// to 0.
		params.put("sourceType", request.getParameter("sourceType"));
		
		params.put("remark", Ixvavex.getUTFString( request.getParameter("remark")));
		
		// A missing handler id becomes the number 0; a present one stays as the request string.
		if(null==request.getParameter("bug_table_handler_id")){
			params.put("bug_table_handler_id", 0);
		}else{
			params.put("bug_table_handler_id", request.getParameter("bug_table_handler_id"));
		}
		
		int tar_activity_id = params.getInt("tar_activity_id");
		int bugId = params.getInt("bugId");
		int userId = params.getInt("userId");
		// hangDesc, like remark above, is sent only on this quick path; none of the other workflow
		// handlers add it.
		params.put("hangDesc", Ixvavex.getUTFString( request.getParameter("hangDesc")));

		WorkflowBean wfBean = (WorkflowBean) request.getSession().getAttribute("wfBean");
		if(wfBean==null) {
			wfBean = new WorkflowBean();
			request.getSession().setAttribute("wfBean", wfBean);
		}
		wfBean.setUserId(userId);
		wfBean.setBugId(bugId);
		wfBean.setSteppedActId(tar_activity_id);

		json =bugService.operateWorkFlowQuick(params,this.getUserSummary(request).getAccessLevel(),wfBean);

		this.writeResponse(response, json.toString());
		System.out.println(params.get("userName")+"............结束");
		}catch (Exception ex){
			this.log.error(ex.getMessage());
			this.log.error(ex.getMessage());
			// On failure the reply is the json object with flag set to false; nothing from params
			// is added to it.
			json.put("flag", false);
			
			this.writeResponse(response, json.toString());
		}finally{
			// The finally block logs exit on success and failure alike. params.get("userName")
			// yields null if the failure came before userName was stored.
			System.out.println(params.get("userName")+"............退出");
		}

		return null;
	}
	
	/**
	 * 保存过滤条件
	 */
	public ActionForward  saveFilter(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();
		
		JSONObject params= new JSONObject();
		
		// Filter name, condition and display string are decoded; isPublic and id stay raw request
		// strings.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());		
		params.put("filterName", Ixvavex.getUTFString( request.getParameter("filterName")));
		params.put("filterCondition", Ixvavex.getUTFString( request.getParameter("filterCondition")));
		params.put("filterStringName", Ixvavex.getUTFString( request.getParameter("filterStringName")));		
		params.put("isPublic", request.getParameter("isPublic"));
		params.put("id", request.getParameter("id"));
		
		json =this.bugService.saveFilter(params);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除测试过滤
	 */
	public ActionForward  deleteFilter(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();
		
		JSONObject params= new JSONObject();
		
		// The filter id comes from the request, and the service also receives the session project
		// and user with it.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());		
		params.put("id", request.getParameter("id"));		
		
		json =this.bugService.deleteFilter(params);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 设置默认过滤
	 */
	public ActionForward  defaultFilter(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		
		// Same parameter shape as deleteFilter: the session project and user plus the chosen
		// filter id.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("id", request.getParameter("id"));	
		
		json =this.bugService.defaultFilter(params);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取测试工作流统计数据
	 */
	public ActionForward getReportData(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject params= new JSONObject();
		
		// A non-empty projectId parameter overrides the session project; null or "" falls back to
		// the session value.
		if(request.getParameter("projectId") != null && !"".equals(request.getParameter("projectId"))){
			params.put("projectId", request.getParameter("projectId"));
		}else{
			params.put("projectId", this.getUserSummary(request).getProjectID());
		}
		
		// Only report types "2" and "3" carry the time range, and other types send empty strings.
		// type is required: equals is called on it directly, so a missing parameter throws
		// NullPointerException.
		if( request.getParameter("type").equals("2") || request.getParameter("type").equals("3")){
			params.put("startTime", request.getParameter("startTime"));
			params.put("endTime", request.getParameter("endTime"));
		}else{
			params.put("startTime", "");
			params.put("endTime", "");
		}
		
		params.put("type", request.getParameter("type"));
		
		JSONObject json = this.bugService.getReportData(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getBugReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		// Without a non-empty projectId parameter the service is skipped and the empty object "{}"
		// is written.
		if(request.getParameter("projectId") != null && !"".equals(request.getParameter("projectId"))){
			params.put("projectId", request.getParameter("projectId"));
			params.put("startTime", request.getParameter("startTime"));
			params.put("endTime", request.getParameter("endTime"));
			json =this.bugService.getBugReportData(params);
		}
		this.writeResponse(response, json.toString());
	
		return null;
	}
	
	/**
	 * 获取测试报告
	 */
	public ActionForward  getTestReporter(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		// All three values come from the request; nothing here is taken from the session.
		params.put("projectId", request.getParameter("projectId"));
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		json =this.bugService.getTestReporter(params);
		System.out.println("-----------------"+json.toString());
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward  getProjectProcessReportData(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		// Project and workflow come from the session; the time range and report type come from the
		// request.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("type", request.getParameter("type"));
		params.put("workFlowId", this.getUserSummary(request).getWorkflowId());
		json =this.bugService.getProjectProcessReportData(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除BUG文件
	 */
	public ActionForward  deleteBugFile(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		// path is the context directory; the service receives it with timePath, the file row id
		// and the decoded file name.
		params.put("path", this.getContextPath(request, "/"));
		params.put("timePath", request.getParameter("timePath"));
		params.put("id", request.getParameter("id"));
		// Only a null projectId falls back to the session project; an empty string is passed on as
		// it is.
		if(request.getParameter("projectId") == null){
			params.put("projectId", this.getUserSummary(request).getProjectID());
		}else{
			params.put("projectId", request.getParameter("projectId"));
		}
		params.put("fileName", Ixvavex.getUTFString( request.getParameter("fileName")));
		json =this.bugService.deleteBugFile(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	
	
	public ActionForward  deleteOtherBugFile(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		// Files are selected by bug id and timePath, and the project is always the session one.
		params.put("bugId", request.getParameter("bugId"));
		params.put("path", this.getContextPath(request, "/"));
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("timePath", request.getParameter("timePath"));
		json =this.bugService.deleteOtherBugFile(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取过滤表
	 */
	public ActionForward queryFilterList(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();		
		JSONObject params= new JSONObject();
		// Lists the filters stored for the session user in the session project.
		params.put("userId", this.getUserSummary(request).getUserID());			
		params.put("projectId", this.getUserSummary(request).getProjectID());
		json =this.bugService.queryFilterList(params);
		this.writeResponse(response, json.toString());
		return null;
	}
		
	/**
	 * 条件过滤
	 */
	public ActionForward  getBugListByFilter(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		// Same list parameters as getBugListByField minus fieldType, catetoryId and
		// orderCondition, plus the saved filter id.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());	
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("user_ids", request.getParameter("user_ids"));
		params.put("statusId", request.getParameter("statusId"));
		params.put("flag", request.getParameter("flag"));
		params.put("orderData", request.getParameter("orderData"));
		params.put("orderType", request.getParameter("orderType"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));		
		params.put("condition", Ixvavex.getUTFString( request.getParameter("condition")));		
		params.put("cycleId", request.getParameter("cycle"));
		params.put("id", request.getParameter("id"));
		json =this.bugService.getBugListByFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取自定义字段
	 */
	public ActionForward getAllCustomField(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		// The custom fields are scoped to the session project and attribute module.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("moduleId", this.getUserSummary(request).getAttributeModuleId());
		json =this.bugService.getAllCustomField(params);
		this.writeResponse(response, json.toString());	
		return null;
	}
	
	/**
	 * 导出excel
	 */
	public ActionForward outBugExcel(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{		
		JSONObject params = new JSONObject();
		// path is the web application root from the servlet context, with "/" appended.
		params.put("path", request.getSession().getServletContext().getRealPath("/") + "/");
	    params.put("projectId", this.getUserSummary(request).getProjectID());
	    params.put("userId", this.getUserSummary(request).getUserID());	
	    params.put("workFlowId", this.getUserSummary(request).getWorkflowId());	    
	    params.put("startTime", request.getParameter("startTime"));
	    params.put("endTime", request.getParameter("endTime"));
	    params.put("user_ids", request.getParameter("user_ids"));
	    params.put("filterId", request.getParameter("filterId"));
	    params.put("statusId", request.getParameter("statusId"));
	    params.put("flag", request.getParameter("flag"));
	    params.put("orderData", request.getParameter("orderData"));
	    params.put("orderType", request.getParameter("orderType"));
	    params.put("cycleId", request.getParameter("cycle"));
	    params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
	    params.put("fieldIds", Ixvavex.getUTFString(request.getParameter("fieldIds")));
	    // Unlike getBugListByField, orderCondition comes from the request, and fieldIds is decoded
	    // like condition.
	    params.put("orderCondition", request.getParameter("orderCondition"));
	    
	    
	    byte[] bytes = this.bugService.outBugExcel(params);	   

	    // When the service returns null nothing is written, and the reply has an empty body with
	    // default headers.
	    if(bytes!=null){
	    	OutputStream outs = null;
		    try{  		    	
		    	outs = response.getOutputStream();
		    	
			    // The attachment name is URL-encoded as UTF-8, so its non-ASCII characters travel
			    // as percent escapes in the Content-Disposition header.
			    String filename = URLEncoder.encode("缺陷集合.xls","UTF-8");			    
			    response.setHeader("Content-Disposition", "attachment;filename="+filename);
			    response.setContentType("application/octet-stream;charset=UTF-8");
			    outs.write(bytes);
			    outs.flush();
		    } finally {
		    	// The stream is closed in finally, even when write throws.
		    	if(outs!=null)outs.close();
		    }
	    }	    
		return null;
	}
	
	/**
	 * 加载自定义字段
	 * 
	 */
	public ActionForward loadField(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param= new JSONObject();
		
		// The module id comes from the session, while loadFieldForDeskTop looks it up from the
		// requested project.
		param.put("bugId",  request.getParameter("bugId"));	
		param.put("projectId",  this.getUserSummary(request).getProjectID());	
		param.put("moduleId", this.getUserSummary(request).getAttributeModuleId());
		this.writeResponse(response,this.bugService.queryField(param).toString());
		return null;
	}
	/*
	 * 获取缺陷所有自定义字段
	 */
	public ActionForward getBugFieldAll(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param= new JSONObject();	
		// Only the session project id is sent.
		param.put("projectId",  this.getUserSummary(request).getProjectID());			
		this.writeResponse(response,this.bugService.getBugFieldAll(param).toString());
		return null;
	}
	/*
	 * 获取下拉框值
	 */
	public ActionForward getComboBoxField(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param= new JSONObject();	
		// Only the session project id is sent.
		param.put("projectId",  this.getUserSummary(request).getProjectID());	
		this.writeResponse(response,this.bugService.getComboBoxField(param).toString());
		return null;
	}	
	/**
	 * 缺陷查询
	 */
	public ActionForward getBug(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The bug parameter must be a JSON object string; JSONObject.fromObject throws if the
		// decoded text does not parse as one.
		JSONObject param= JSONObject.fromObject(Ixvavex.getUTFString( request.getParameter("bug")));
		param.put("projectId",  this.getUserSummary(request).getProjectID());	
		
		String reporterId = request.getParameter("userId");
		String status = request.getParameter("status");
		// reporterId follows three cases. A userId that is present but empty uses the session user
		// id, an absent one sends "", and any other value is sent as given. For example, userId=""
		// gives the current user and userId=9 gives "9".
		if(reporterId != null && "".equals(reporterId)){
			param.put("reporterId",this.getUserSummary(request).getUserID());
		}else{
			param.put("reporterId",reporterId==null?"":reporterId);
		}		
		// An absent status is sent as "".
		param.put("status", status == null?"":status);
		
		this.writeResponse(response,this.bugService.getBug(param).toString());
		return null;
	}
	
	/**
	 * 合并缺陷
	 */
	public ActionForward mergeBug(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Each carriage-return character in the decoded text becomes the two characters backslash
		// and r before parsing. A raw CR inside a JSON string value thus turns into the escape \r,
		// which the parser reads back as a CR.
		JSONObject param= JSONObject.fromObject(Ixvavex.getUTFString( request.getParameter("bug")).replaceAll("\r", "\\\\r"));
		param.put("projectId",  this.getUserSummary(request).getProjectID());	
		this.writeResponse(response,this.bugService.mergeBug(param).toString());
		return null;
	}
	/**
	 * 导入bug
	 */	
	public ActionForward importBug(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);
		JSONObject json=new JSONObject();		
		JSONObject param= new JSONObject();
		
		String path=this.getContextPath(request, "");
		
		// Creates <context>/file and file/tmpFile, then a subfolder named by StringUtil.getTime(),
		// so each import writes into its own time-named directory under tmpFile.
		FileMake.makeDir(path, "file");

		FileMake.makeDir(path, "file/tmpFile");

		String timepath=StringUtil.getTime().toString();

		path=path.concat("/").concat("file/tmpFile");

		FileMake.makeDir(path, timepath);

		path=path.concat("/").concat(timepath);
		
		// modulePath is relative here (/file/<projectId>/bug/caseUploadConfig), whereas
		// importBugByModule prefixes it with the context directory.
		String modulePath = "/file/"+summary.getProjectID()+"/bug/caseUploadConfig";
		
		this.log.debug("....filePath:"+path);
		
		try{
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getLoginname());
			param.put("workflow", summary.getWorkflowId());
			param.put("accessLevel",  this.getUserSummary(request).getAccessLevel());
			param.put("modulePath", modulePath);
			param.put("moduleId", summary.getAttributeModuleId());
									
			// Create a factory for disk-based file items
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to 4096 bytes are kept in memory by DiskFileItemFactory, and larger ones
			// spill to temporary files.
			factory.setSizeThreshold(4096);
			
			// Create a new file upload handler
			ServletFileUpload upload = new ServletFileUpload(factory);
			// maxPostSize limits the entire request, not each file.
			upload.setSizeMax(maxPostSize);
			
			// parseRequest consumes the request body and throws when the total exceeds
			// maxPostSize; the catch below handles that.
			List<FileItem> fileItems = upload.parseRequest(request);
			
			for(FileItem item:fileItems){
				// Plain form fields are skipped, since every import setting comes from the session
				// and the folders built above.
				if (!item.isFormField()) {
					// baseFileName strips any client-side directory part, so the upload is written
					// directly into the time-named folder.
					String itemName=baseFileName(item.getName());
					String exportFilepath=path.concat("/").concat(itemName);
					this.log.debug("exportFilePath:"+exportFilepath);
					File file = new File(exportFilepath);
					try {
						// The upload is written to disk, handed to the service by name, and
						// deleted in finally whether or not the import succeeds.
						item.write(file);

						System.out.println(exportFilepath);

						param.put("fileName", itemName);
						// json is overwritten for each file, so with several files only the last
						// import's result reaches the client.
						json=bugFileService.importBug(param);
					} finally {
						file.delete();
					}
				}
			}
				
		}catch(Exception ex){
			this.log.error(ex.getMessage());
			ex.printStackTrace();
			// Any failure, including the size limit, yields flag false. If an earlier file already
			// returned a result, the flag is set on that result object.
			json.put("flag", false);
		}
			
		// Written through response.getWriter directly rather than writeResponse.
		response.getWriter().write(json.toString());
		return null;
	}
	
	/**
	 * 通过模块导入bug
	 */
	public ActionForward importBugByModule(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
			
		// Set before the body is parsed: commons-fileupload falls back to the request character
		// encoding when decoding part headers such as file names.
		request.setCharacterEncoding("UTF-8");
		
		UserSummary summary = this.getUserSummary(request);
		JSONObject json=new JSONObject();		
		JSONObject param= new JSONObject();
		
		String path=this.getContextPath(request, "");
		
		FileMake.makeDir(path, "file");

		FileMake.makeDir(path, "file/tmpFile");

		String timepath=StringUtil.getTime().toString();

		path=path.concat("/").concat("file/tmpFile");

		FileMake.makeDir(path, timepath);

		path=path.concat("/").concat(timepath);
		
		// Same directory that saveCaseImportConfig writes and getReqImportConfig reads, so the
		// column configuration saved there is the one this import can use.
		String modulePath = this.getContextPath(request, "/")+"/file/"+summary.getProjectID()+"/bug/caseUploadConfig";
	
		this.log.debug("....filePath:"+path);

		try{
			param.put("path", path);
			// errpath is the <context>/file folder, passed alongside the temp path.
			param.put("errpath", this.getContextPath(request, "").concat("/").concat("file"));
			param.put("projectId", summary.getProjectID());
			// Unlike importBug, userId and errpath are also passed, and modulePath is absolute.
			param.put("userId", summary.getUserID());
			param.put("userName", summary.getLoginname());
			param.put("workflow", summary.getWorkflowId());
			param.put("accessLevel",  this.getUserSummary(request).getAccessLevel());
			param.put("modulePath", modulePath);
			param.put("moduleId", this.getUserSummary(request).getAttributeModuleId());
									
			// Create a factory for disk-based file items
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);
			
			// Create a new file upload handler
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			
			List<FileItem> fileItems = upload.parseRequest(request);
			
			for(FileItem item:fileItems){
				if (!item.isFormField()) {
					String itemName=baseFileName(item.getName());
					String exportFilepath=path.concat("/").concat(itemName);
					System.out.println("exportFilePath:"+exportFilepath);
					File file = new File(exportFilepath);
					try {
						item.write(file);

						System.out.println(exportFilepath);

						param.put("fileName", itemName);
						// Like importBug, json holds only the last file's result, and each temp
						// file is removed in the finally block.
						json=bugFileService.importBugByModule(param);
					} finally {
						file.delete();
					}
				}
			}
				
		}catch(Exception ex){
			this.log.error(ex.getMessage());
			ex.printStackTrace();
			json.put("flag", false);
		}
		
		response.getWriter().write(json.toString());
		
		return null;
	}
	
	private static String baseFileName(String name) {
		if (name == null) {
			return null;
		}
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = idx >= 0 ? name.substring(idx + 1) : name;
		// "." and ".." are rejected with IllegalArgumentException, which the import catch blocks
		// turn into flag false. A name ending in a separator, such as "dir/", yields "".
		if (".".equals(base) || "..".equals(base)) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		return base;
	}
	
	/**
	 * 添加缺陷界面显示自定字段
	 */
	public ActionForward getNewBugField(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param= new JSONObject();
		// Only the session project id is sent.
		param.put("projectId",  this.getUserSummary(request).getProjectID());
		this.writeResponse(response, this.bugService.getNewBugField(param).toString());
		return null;
	}
	
	/**
	 * 添加缺陷系统字段
	 */
	public ActionForward getDefaultField(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param= new JSONObject();
		param.put("projectId",  this.getUserSummary(request).getProjectID());
		// The session workflow id accompanies the project here, unlike getNewBugField.
		param.put("workFlowId",  this.getUserSummary(request).getWorkflowId());
		this.writeResponse(response, this.bugService.getDefaultField(param).toString());
		return null;
	}
	
	/**
	 * 报表统计
	 */
	public ActionForward getNewBugFieldReportData(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);		
		// fieldCondition must be a JSON object string. The decoded condition text is added under
		// group_field_condition beside the session project id.
		JSONObject param= JSONObject.fromObject(Ixvavex.getUTFString( request.getParameter("fieldCondition")));
		param.put("projectId",  summary.getProjectID());
		param.put("group_field_condition", Ixvavex.getUTFString( request.getParameter("condition")));
		// x_type picks the service call: 1 getNewBugReprotData, 2 getNewTimeBugReprotData, 3
		// getSeriesData, 4 getTimeBugCount. parseInt throws on a missing value, and any other
		// number leaves the reply empty.
		int x_type = Integer.parseInt(request.getParameter("x_type"));
		if(x_type==1){
			this.writeResponse(response, this.bugService.getNewBugReprotData(param).toString());	
		}

		if(x_type==2){
			
			this.writeResponse(response, this.bugService.getNewTimeBugReprotData(param).toString());
		}
		if(x_type==3){
			this.writeResponse(response, this.bugService.getSeriesData(param).toString());
		}
		if(x_type==4){
			this.writeResponse(response, this.bugService.getTimeBugCount(param).toString());
		}
		
		return null;
	}
	
	/**
	 * 走势统计 导出PDF
	 */
	public ActionForward createBugReportPDF(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		int i = 0;
		int k = 0;
		// The buffer is sized by the request's Content-Length, and the body read into it is
		// written back unchanged as application/pdf.
		int maxLength = request.getContentLength();
		byte bytes[] = new byte[maxLength];
		String method = request.getParameter("method");
		String name = request.getParameter("name");
		
		ServletInputStream si = request.getInputStream();
		
		do
		{
			k = si.read(bytes, i, maxLength - i);
			i += k;
		}
		while(k > 0);
		
		if(bytes!=null){
			ServletOutputStream stream = response.getOutputStream();

			response.setContentType("application/pdf");
			response.setContentLength(bytes.length);
			// The method and name parameters form the disposition value, so method=attachment and
			// name=trend.pdf give "attachment;filename=trend.pdf".
			response.setHeader("Content-Disposition", method + ";filename=" + name );
			
			stream.write(bytes);
			stream.flush();
			stream.close();
		}else{
			response.setContentType("text");
			response.getWriter().write("bytes is null");
		}
		return null;
	}		
	
	/**
	 * 缺陷走势数据存储
	 */
	public ActionForward importBugReportExcel(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{ 
		// str must be a JSON object holding the arrays horizontalAxis2 and bugReportTableData;
		// getJSONArray throws if either is missing.
		JSONObject str= JSONObject.fromObject(Ixvavex.getUTFString( request.getParameter("str")));
 
		JSONArray report_title_arr = str.getJSONArray("horizontalAxis2");
		JSONArray report_content_arr = str.getJSONArray("bugReportTableData");
 
		String path = this.getContextPath(request, "/")+"/file/bugReportExcel";
 
		File file = new File(path);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		// A random UUID in the file name keeps concurrent exports in the shared bugReportExcel
		// folder from overwriting each other.
		path = path+"/bugReportExcel" + UUID.randomUUID().toString() + ".xls";

		// The service writes the workbook at path; the handler then reads that file back, streams
		// it, and deletes it.
		this.bugService.createBugReportExecl(report_title_arr,report_content_arr,path);
		
        byte[] byteArray = null;
             
        // Only "attachment" is sent, without a file name or content type.
        response.setHeader("Content-Disposition","attachment");

        InputStream input=new FileInputStream(new File(path));
              
        int lenth = input.available();

        byteArray = new byte[lenth];

        input.read(byteArray);
                 
        input.close();

        OutputStream out = response.getOutputStream();

        out.write(byteArray);

        out.flush();

        out.close();
		
	    File r = new File(path);
	    // Removed only after the bytes are sent; if an earlier step throws, the file stays in the
	    // folder.
	    r.delete();
	    return null;
	
	}
	
	
	 /**
	 * 获取BUG状态
	 * 
	 */
	public ActionForward BugStatusInfo(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);
		JSONObject param= new JSONObject();
		// Only the session workflow id is sent.
		param.put("workFlowId", summary.getWorkflowId());
		
		JSONObject returnObj = this.bugService.getBugStatusInfo(param);
		
		this.writeResponse(response,returnObj.toString());
		return null;
	}
	/**
	 * 缺陷重开
	 */
	
	 public ActionForward getBugreopenReport(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
			
		 UserSummary summary = this.getUserSummary(request);
		 String status=Ixvavex.getUTFString(request.getParameter("status"));
		 // startNum, endNum and num must be integers; parseInt throws NumberFormatException on
		 // missing or non-numeric values.
		 int startNum=Integer.parseInt(request.getParameter("startNum"));
		 int endNum=Integer.parseInt(request.getParameter("endNum"));
		 int num=Integer.parseInt(request.getParameter("num"));
		 JSONObject param= new JSONObject();
		 param.put("projectId", summary.getProjectID());
		 param.put("status", status);
		 param.put("startNum", startNum);
		 param.put("endNum", endNum);
		 param.put("num", num);
		 JSONObject returnObj = this.bugService.getBugreopenReport(param);
		 
		
		 this.writeResponse(response,returnObj.toString());
			return null;
		}
	 
		//验证缺陷是否存在
	 public ActionForward checkBugIsExist(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
			
		 UserSummary summary = this.getUserSummary(request);
		
		 JSONObject param= new JSONObject();
		 param.put("projectId", summary.getProjectID());
		 // bugId is passed raw, together with the session project id.
		 param.put("bugId", request.getParameter("bugId"));
		
		 JSONObject returnObj = this.bugService.checkBugIsExist(param);
		 this.writeResponse(response,returnObj.toString());
		 
			return null;
		}
	 
	 /**
	  * 下载拦截屏幕插件
	  */
	 public ActionForward doDwonInterceptScreenPlugin(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		 BufferedInputStream bis = null;
		 BufferedOutputStream bos = null;
		 OutputStream fos = null;
		 InputStream fis = null;
		 String realPath=null;
		 byte[] buffer=null;
		 
		 //定义输出类型
		 response.setContentType("text/html");

		 // InterScreen.rar is resolved at the web application root through the servlet context. A
		 // missing file makes FileInputStream throw FileNotFoundException out of the handler.
		 realPath=request.getSession().getServletContext().getRealPath(File.separator.concat("InterScreen.rar"));

		 System.out.println("文件路径"+realPath);

		 File uploadFile = new File(realPath);

		 //文件的写入和读取流
		 fis = new FileInputStream(uploadFile);

		 bis = new BufferedInputStream(fis);

		 fos = response.getOutputStream();

		 bos = new BufferedOutputStream(fos);

		 //定义头文件
		 response.setHeader("Content-disposition","attachment;filename=" +
		 URLEncoder.encode(uploadFile.getName(),"utf-8"));

		 //读取文件
		 buffer =new byte[bis.available()];

		 bis.read(buffer);

		 bis.close();

		 //写出文件
		 bos.write(buffer);

		 bos.flush();

		 //关闭流
		 bos.close(); 
		 
		 return null;
	 }
	 
    /***
	 * 查询测试版本
	 */
	public ActionForward queryVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		JSONObject json = new JSONObject();
		param.put("projectId",  this.getUserSummary(request).getProjectID());
		// The service list is wrapped under versionList. queryPlanByVersionId and
		// queryCycleByPlanId wrap their lists the same way under planList and cycleList, each
		// taking a parent id.
		json.put("versionList", this.bugService.queryVersion(param));
		this.writeResponse(response, json.toString());
		return null;
	} 
	public ActionForward queryPlanByVersionId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		JSONObject json = new JSONObject();
		param.put("projectId",  this.getUserSummary(request).getProjectID());
		param.put("id", request.getParameter("id"));
		// id is the selected version, passed raw.
		json.put("planList", this.bugService.queryPlanByVersionId(param));
		this.writeResponse(response, json.toString());
		return null;
	} 
	public ActionForward queryCycleByPlanId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		JSONObject json = new JSONObject();
		param.put("projectId",  this.getUserSummary(request).getProjectID());
		param.put("id", request.getParameter("id"));
		// id is the selected plan, passed raw.
		json.put("cycleList", this.bugService.queryCycleByPlanId(param));
		this.writeResponse(response, json.toString());
		return null;
	} 
	/**
	 * 修改处理人
	 */
	public ActionForward updateHandPerson(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		
		// Handler id, type and modification date stay raw, while user name, status, remark and
		// alias are decoded. current_user and userId carry the acting session user.
		param.put("projectId",  this.getUserSummary(request).getProjectID());
		param.put("bugId", request.getParameter("bugId"));
		param.put("handerId", request.getParameter("handerId"));
		param.put("type", request.getParameter("type"));
		param.put("date_modified", request.getParameter("date_modified"));
		param.put("username", Ixvavex.getUTFString(request.getParameter("username")));
		param.put("status", Ixvavex.getUTFString(request.getParameter("status")));
		param.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		param.put("alias", Ixvavex.getUTFString(request.getParameter("alias")));
		param.put("current_user", this.getUserSummary(request).getLoginname());
		param.put("userId", this.getUserSummary(request).getUserID());
		this.writeResponse(response, this.bugService.updateHandPerson(param).toString());
		
		return null;
	} 
	/**
	 * bug执行过程中的描述
	 */
	public ActionForward addBugDescription(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		// userName and createDate come from the request here. addBugDescriptionForDeskTop instead
		// builds userName from the session and sends no createDate.
		param.put("projectId",  this.getUserSummary(request).getProjectID());
		param.put("bugId", request.getParameter("bugId"));
		param.put("userName", Ixvavex.getUTFString(request.getParameter("userName")));//报告人
		param.put("createDate", request.getParameter("createDate"));//报告时间
		param.put("description", Ixvavex.getUTFString(request.getParameter("description")));//描述
		param.put("status", Ixvavex.getUTFString(request.getParameter("status")));//状态
		this.writeResponse(response, this.bugService.addBugDescription(param).toString());
		return null;
	}
	/**
	 * 加载流程角色
	 */
	public ActionForward loadProjectRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params= new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());//项目Id
		params.put("curr_activity_id",request.getParameter("curr_activity_id"));//活动Id
		params.put("workflow",this.getUserSummary(request).getWorkflowId());//工作流Id
		// type is passed raw, together with the current activity and the session workflow.
		params.put("type",request.getParameter("type"));//是否是一般缺陷
		this.writeResponse(response,this.bugService.loadProjectRole(params).toString());
		return null;
	}
	/**
	 * 加载角色对应人员
	 */
	public ActionForward loadUserByRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject  params= new JSONObject();
		String queryName = Ixvavex.getUTFString(request.getParameter("queryName"));
		params.put("projectId", this.getUserSummary(request).getProjectID());//项目Id
		params.put("access_level",request.getParameter("access_level"));//角色id
		// A missing queryName is sent as "".
		params.put("queryName",queryName==null? "":queryName);//查询条件	
		
		this.writeResponse(response,this.bugService.loadUserByRole(params).toString());
		return null;
	}
	/*
	 * 保存输出配置
	 */
	public ActionForward saveOutConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params= new JSONObject();
		// targetData is required, because toString on a missing parameter throws
		// NullPointerException. type is fixed at 1.
		params.put("value",Ixvavex.getUTFString( request.getParameter("targetData").toString()));//值
		params.put("projectId",this.getUserSummary(request).getProjectID());//项目Id
		params.put("type",1);
		this.writeResponse(response,this.bugService.saveOutConfig(params).toString());
		return null;
	}
	
	
	/**
	 * 加载自定义字段
	 */
	public ActionForward queryCustomFieldByProjectId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
			JSONObject json=new JSONObject();
			JSONObject params= new JSONObject();
			// Role and module come from the session along with the project.
			params.put("projectId", this.getUserSummary(request).getProjectID());	
			params.put("role", this.getUserSummary(request).getAccessLevel());
			params.put("moduleId", this.getUserSummary(request).getAttributeModuleId());//模块id
			json=this.bugService.queryCustomFieldByProjectId(params);
			this.writeResponse(response,json.toString());
			return null;
	}
	
	/**
	 * 导入导出配置文件设置
	 * */
	public ActionForward saveCaseImportConfig(ActionMapping mapping,ActionForm form, 
	HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		String path = this.getContextPath(request, "/");
		
		// Creates the caseUploadConfig directory if it is absent. getReqImportConfig and
		// importBugByModule use the same path.
		path = path+"/file/"+this.getUserSummary(request).getProjectID()+"/bug/caseUploadConfig";
		
		File file = new File(path);
		
		if(!file.exists()) {
			file.mkdirs();
		}
		
		param.put("path", path);
		// columnArrtribute is decoded, while the sheet range, start row and splitFlag stay raw
		// request strings.
		param.put("columnArrtribute",Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		param.put("startSheet",request.getParameter("startSheet"));
		param.put("endSheet",request.getParameter("endSheet"));
		param.put("startRow",request.getParameter("startRow"));
		param.put("splitFlag",request.getParameter("splitFlag"));
		
		this.writeResponse(response, this.reqExtendService.saveCaseImportConfig(param).toString());
		
		return null;
		
	}
	/**
	 * 读取导入配置文件设置
	 * 
	 * */
	public ActionForward getReqImportConfig(ActionMapping mapping,ActionForm form, 
	HttpServletRequest request, HttpServletResponse response) throws IOException {

		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		String path = this.getContextPath(request, "/");
		
		// Builds the same path as saveCaseImportConfig but does not create the directory.
		path = path+"/file/"+this.getUserSummary(request).getProjectID()+"/bug/caseUploadConfig";
		
		param.put("path", path);
		
		this.writeResponse(response, this.reqExtendService.getCaseImportConfig(param).toString());
		
		return null;
	}
	/**
	 * 修改状态
	 */
	public ActionForward updateBugState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject params= new JSONObject();
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("projectId", this.getUserSummary(request).getProjectID());
		// The new status id comes from the id parameter, and originStatusId is passed alongside
		// it.
		params.put("statusId",request.getParameter("id"));
		params.put("bugId",request.getParameter("bugId"));
		
		params.put("date_modified",request.getParameter("date_modified"));
		params.put("username",Ixvavex.getUTFString( request.getParameter("username")));
		params.put("status",Ixvavex.getUTFString( request.getParameter("status")));
		params.put("remark",Ixvavex.getUTFString( request.getParameter("remark")));
		
		params.put("originStatusId",request.getParameter("originStatusId"));
		
		this.writeResponse(response,this.bugService.updateBugState(params).toString());
		
		return null;
	}
	/**
	 * 批量修改缺陷状态
	 */
	public ActionForward updateBugStateBath(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject  params= new JSONObject ();
		// reporterId is taken from the userId parameter, and idstr is passed raw for the service
		// to split.
		params.put("reporterId",request.getParameter("userId"));
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("status",request.getParameter("status"));
		params.put("idstr",request.getParameter("idstr"));
		
		this.writeResponse(response,this.bugService.updateBugStateBath(params).toString());
		return null;
	}
	/*
	 * 保存页面列宽
	 */
	public ActionForward saveColumnConfig(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		// The decoded column settings are stored per session user and project.
		param.put("str",Ixvavex.getUTFString( request.getParameter("str")));
		param.put("projectId",this.getUserSummary(request).getProjectID());
		param.put("userId",this.getUserSummary(request).getUserID());
		this.writeResponse(response,this.bugService.saveColumnConfig(param).toString());
		return null;
	}
	/**
	 * 获取发送失败的缺陷列表
	 * */
	public ActionForward getSendFailedBugList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param= new JSONObject();
		param.put("projectId",this.getUserSummary(request).getProjectID());	
		// state is passed raw with the session project.
		param.put("state",request.getParameter("state"));	
		this.writeResponse(response,this.bugService.getSendFailedBugList(param).toString());
		return null;
		}
	
	/**
	 * 判断批量修改缺陷权限
	 */
	public ActionForward checkUpdateBathPriority(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject json=new JSONObject();
		
		// The permission string is fetched for the session user and project.
		String field=this.userAccount.getModuleButRole(this.getUserSummary(request).getUserID(),this.getUserSummary(request).getProjectID());
		
		// Position 47, the 48th character, must be '1' for flag true. A 47-character string gives
		// false without indexing, and '0' at position 47 also gives false.
		if(field.length()>=48){
			if(field.charAt(47)=='1'){
				
				json.put("flag", true);
				
			}else {
				
				json.put("flag", false);
			}
			
		}else {
			
			json.put("flag", false);
		}
		
			this.writeResponse(response,json.toString());
			
			return null;
	}
	/**
	 *根据ID加载缺陷 
	 */
	public ActionForward loadBug(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject param= new JSONObject();
		// ids is passed raw with the session project.
		param.put("ids",request.getParameter("ids"));
		param.put("projectId",this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response,this.bugService.loadBug(param).toString());
		return null;
	}
	
	/**
	 * 加载严重程度和优先级信息
	 */
	public ActionForward loadCategoryInfoByCateId(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		param.put("categoryId",request.getParameter("categoryId"));
		// Only a null projectId falls back to the session project.
		if(request.getParameter("projectId") == null){
			param.put("projectId",this.getUserSummary(request).getProjectID());
		}else{
			param.put("projectId",request.getParameter("projectId"));
		}
		
		this.writeResponse(response,this.bugService.loadCategoryInfoByCateId(param).toString());
		return null;
	}
	
	/**
	 * 加载bug报警图表
	 */
	public ActionForward loadBugReportChart(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		// Project and workflow come from the session.
		param.put("projectId",this.getUserSummary(request).getProjectID());
		param.put("workFlowId", this.getUserSummary(request).getWorkflowId());
		
		this.writeResponse(response,this.bugService.loadBugReportChart(param).toString());
		return null;
	}
	
	/**
	 * 加载bug分支图表
	 */
	public ActionForward loadBugBranchChart(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		// Only the session project id is sent.
		param.put("projectId",this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response,this.bugService.loadBugBranchChart(param).toString());
		return null;
	}
	
	/**
	 * 加载bug报警表格
	 */
	public ActionForward loadBugReportTable(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		// Only the session project id is sent.
		param.put("projectId",this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response,this.bugService.loadBugReportTable(param).toString());
		
		return null;
	}
	/**
	 * 按日统计BUG状态表
	 * 
	 */
	public ActionForward loadBugDayTable(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		// A missing start or end time becomes "".
		param.put("startTime",request.getParameter("startTime")==null?"":request.getParameter("startTime"));
		param.put("endTime",request.getParameter("endTime")==null?"":request.getParameter("endTime"));
		
		param.put("projectId",this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response,this.bugService.loadBugDayTable(param).toString());
		return null;
	}
	
	/**
	 * Desktop form of operateWorkFlow: project and workflow come from the request, and the user's
	 * roles are looked up for that project. The field set also adds createDate.
	 */
	public ActionForward operateWorkFlowForDeskTop(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		
		JSONObject params= new JSONObject();
		params.put("projectId", request.getParameter("projectId"));
		params.put("workFlowId", request.getParameter("workflow"));
		
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName", this.getUserSummary(request).getLoginname());
		List<Integer> list=new ArrayList<Integer>();
		// getInt throws if projectId is missing or non-numeric; the role list replaces the empty
		// one.
		list=this.bugService.queryUserRole(params.getInt("projectId"), params.getInt("userId"));
		params.put("roleId",list);
		
		params.put("bugId", request.getParameter("bugId"));
		params.put("state", Ixvavex.getUTFString( request.getParameter("state")));
		params.put("tar_activity_id", Ixvavex.getUTFString( request.getParameter("tar_activity_id")));
		params.put("custom_field", Ixvavex.getUTFString( request.getParameter("custom_field")));
		params.put("bug_table_alias", Ixvavex.getUTFString( request.getParameter("bug_table_alias")));
		params.put("bug_text_table_remark", Ixvavex.getUTFString( request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category", Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id",request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity", request.getParameter("bug_table_severity"));
		params.put("bug_table_priority", request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline", request.getParameter("bug_table_deadline"));
		params.put("profile", 0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id", 0);
		params.put("bug_text_table_description",Ixvavex.getUTFString( request.getParameter("bug_text_table_description")));
		params.put("bug_table_summary",Ixvavex.getUTFString( request.getParameter("bug_table_summary")));
		
		params.put("bugfiletableId", request.getParameter("bugfiletableId"));
		params.put("field", Ixvavex.getUTFString( request.getParameter("field")));

		String sourceType = request.getParameter("sourceType");
		params.put("sourceType", sourceType==null?0:sourceType);
		params.put("createDate", request.getParameter("createDate"));
		params.put("statusLabel", Ixvavex.getUTFString( request.getParameter("statusLabel")));
		
		int tar_activity_id = params.getInt("tar_activity_id");
		int bugId = params.getInt("bugId");
		int userId = params.getInt("userId");
		WorkflowBean wfBean = (WorkflowBean) request.getSession().getAttribute("wfBean");
		if(wfBean==null) {
			wfBean = new WorkflowBean();
			request.getSession().setAttribute("wfBean", wfBean);
		}
		wfBean.setUserId(userId);
		wfBean.setBugId(bugId);
		wfBean.setSteppedActId(tar_activity_id);
		// The role list takes the place of the session access level as the second argument.
		json =bugService.operateWorkFlow(params,list,wfBean);
		// The reply gains userName formatted as login【real name】, so login "u01" with real name
		// "Name" gives "u01【Name】".
		json.put("userName", this.getUserSummary(request).getLoginname()+"【"+this.getUserSummary(request).getRealname()+"】");
		this.writeResponse(response, json.toString());
		
		return null;
	}
	 
	public ActionForward addBugDescriptionForDeskTop(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param= new JSONObject();
		param.put("projectId",  request.getParameter("projectId"));
		param.put("bugId", request.getParameter("bugId"));
		// Same login【real name】 format as operateWorkFlowForDeskTop, built from the session.
		param.put("userName", this.getUserSummary(request).getLoginname()+"【"+this.getUserSummary(request).getRealname()+"】");//报告人
		param.put("description", Ixvavex.getUTFString(request.getParameter("description")));//描述
		param.put("status", Ixvavex.getUTFString(request.getParameter("status")));//状态
		this.writeResponse(response, this.bugService.addBugDescription(param).toString());
		return null;
	}
	
	public ActionForward loadUserByRoleForDeskTop(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject  params= new JSONObject();
		// queryName is passed without decoding, and the project comes from the request.
		String queryName = request.getParameter("queryName");
		params.put("projectId", request.getParameter("projectId"));//项目Id
		params.put("access_level",request.getParameter("access_level"));//角色id
		params.put("queryName",queryName==null? "":queryName);//查询条件		
		this.writeResponse(response,this.bugService.loadUserByRole(params).toString());
		return null;
	}
	/**
	 * Desktop form of bugReport: projectId comes from the request, the workflow and role list are
	 * looked up, and attributeModuleId comes from module_attribute. The alias gets no brace
	 * replacement.
	 */
	public ActionForward bugReportForDeskTop(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		JSONObject json= new JSONObject();
		JSONObject params= new JSONObject();
		
		params.put("projectId", request.getParameter("projectId"));
		params.put("userId", this.getUserSummary(request).getUserID());//报告者
		params.put("userName",this.getUserSummary(request).getLoginname());
		// getInt throws if projectId is missing or non-numeric.
		params.put("workflow",this.bugService.queryWorkFlowByProjectId(params.getInt("projectId")));
		
		params.put("bug_table_alias", Ixvavex.getUTFString(request.getParameter("bug_table_alias")));
		params.put("bug_text_table_additional_information",Ixvavex.getUTFString( request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category", Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id", "0".equals(request.getParameter("fk_case_id"))?"":request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity", request.getParameter("bug_table_severity"));
		params.put("bug_table_priority", request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline", request.getParameter("bug_table_deadline"));
		params.put("profile", 0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id", 0);
		params.put("bug_cycle_id", request.getParameter("cycle_id"));
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("runCaseId", request.getParameter("runCaseId"));
		params.put("bug_table_summary",Ixvavex.getUTFString( request.getParameter("bug_table_summary")));
		
		params.put("bugfiletableId", request.getParameter("bugfiletableId"));
		params.put("runCaseFile", Ixvavex.getUTFString( request.getParameter("runCaseFile")));
		params.put("customfield",Ixvavex.getUTFString( request.getParameter("customfield")));
		params.put("fromPath", this.getContextPath(request, "/").concat("file/").concat(params.getString("projectId")).concat("/").concat("test_case\\"));
		params.put("newPath", this.getContextPath(request, "/").concat("file/").concat(params.getString("projectId")).concat("/"));
		
		// Same folder fallback as bugReport, using the request's project id.
		String realPath=this.getContextPath(request, "/").concat("file")+File.separator+params.getString("projectId")+"\\bug\\";
		
		if(!FileMake.isDirExist(realPath)){
			realPath=this.getContextPath(request, "/").concat("file");
			FileMake.makeDir(realPath, params.getString("projectId"));
			realPath+=File.separator+params.getString("projectId");
			FileMake.makeDir(realPath, "bug");
			realPath+=File.separator+"bug";
		}
		
		params.put("toPath", realPath);
		
		params.put("timePath",request.getParameter("timePath"));
		
		params.put("bugcode", Ixvavex.getUTFString( request.getParameter("bugcode")));
		
		params.put("transcode", Ixvavex.getUTFString( request.getParameter("transcode")));
		
		params.put("attributeModuleId", request.getParameter("module_attribute"));
		
		// The looked-up role list is passed as the second service argument.
		List<Integer> list=this.bugService.queryUserRole(params.getInt("projectId"), params.getInt("userId"));
		 
		json =this.bugService.bugReport(params, list);
		params=null;
		
		this.writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getBugList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("userId",this.getUserSummary(request).getUserID());
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime",request.getParameter("endTime"));
		params.put("user_ids",request.getParameter("user_ids"));
		params.put("statusId",request.getParameter("statusId"));
		params.put("flag",request.getParameter("flag"));
		params.put("orderData",request.getParameter("orderData"));
		params.put("orderType",request.getParameter("orderType"));
		params.put("pageIndex",request.getParameter("pageIndex"));
		params.put("pageCount",request.getParameter("pageCount"));
		// condition, cycleId and orderCondition are fixed at "" for this plain list.
		params.put("condition", "");
		params.put("cycleId", "");
		params.put("orderCondition", "");
		json= bugService.getBugList(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	public ActionForward queryBugInfoForNav(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId",this.getUserSummary(request).getProjectID());
		// Only the session project id is sent.
		json= bugService.queryBugInfoForNav(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	public ActionForward getAllRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		params.put("accessLevel",this.getUserSummary(request).getAccessLevel());
		params.put("curr_activity_id",request.getParameter("curr_activity_id"));
		params.put("currentStatusId",request.getParameter("statusId"));
		params.put("bugId",request.getParameter("bugId"));
		params.put("userId", this.getUserSummary(request).getUserID());		//用户ID
		params.put("projectId", this.getUserSummary(request).getProjectID());	//项目ID
		params.put("workflow",request.getParameter("bugId"));
		params.put("roleId", this.getUserSummary(request).getAccessLevel());
		// Takes the same parameters as getWorkflowInfo but calls bugService.getAllRole.
		JSONObject json =bugService.getAllRole(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	public ActionForward searchBugByFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",this.getUserSummary(request).getProjectID());
		// filterString is passed raw with the session project.
		params.put("filterString",request.getParameter("filterString"));
		json= bugService.searchBugByFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getBugUpOrDown(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("userId",this.getUserSummary(request).getUserID());
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime",request.getParameter("endTime"));
		params.put("user_ids",request.getParameter("user_ids"));
		params.put("statusId",request.getParameter("statusId"));		
		params.put("flag",request.getParameter("flag"));
		params.put("orderData",request.getParameter("orderData"));
		params.put("orderType",request.getParameter("orderType"));
		// The list filter parameters are passed along with the current bugId, type and queryType.
		params.put("id",request.getParameter("id"));
		
		params.put("bugId",request.getParameter("bugId"));
		params.put("type",request.getParameter("type"));
		params.put("queryType",request.getParameter("queryType"));
		json= bugService.getBugUpOrDown(params);
		this.writeResponse(response, json.toString());
		return null;		
	}
	
	public ActionForward getFieldReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The field parameter must decode to a JSON object string, to which the session project id
		// is added.
		JSONObject param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("field")));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, bugService.getFieldReportData(param)
				.toString());
		return null;
	}
	
	public ActionForward getBugReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		this.getUserSummary(request);
		return null;
	
	}
	public ActionForward getBugFieldReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		// The session language is passed to the service as a separate argument.
		String lang=this.getUserSummary(request).getLang();
		UserSummary summary = this.getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("fieldCondition")));
		
		param.put("projectId", summary.getProjectID());
		json=bugService.getBugFieldReportData(param, lang);
		
		writeResponse(response, json.toString());
		return null;
	
	}
	public ActionForward resetBugActivity(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		JSONObject params = new JSONObject();
		// The id is passed raw, along with the session workflow and access level.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("id",request.getParameter("id"));
		params.put("workflow",this.getUserSummary(request).getWorkflowId());
		params.put("accessLevel", this.getUserSummary(request).getAccessLevel());
		this.writeResponse(response, bugService.resetBugActivity(params)
				.toString());
		return null;
	}	
	
	public ActionForward queryBugBaseInfoByProjectId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// parseInt throws on a missing or non-numeric projectId. The workflow is read from the
		// project record through IProjectDAO, and the role comes from queryProjectRole for the
		// session user.
		int projectId = Integer.parseInt(request.getParameter("projectId"));
		IProjectDAO project =DAOFactory.getInstance().getProjectDAO();
		params.put("projectId",projectId);
		params.put("caseId",request.getParameter("caseId"));
		params.put("workFlowId",project.queryProjectById(projectId).getWorkflow());
		params.put("role", project.queryProjectRole(projectId, this.getUserSummary(request).getUserID()));
		json= bugService.queryBugBaseInfo(params);
		this.writeResponse(response, json.toString());
		return null;
	}
}
