/*
 * Struts dispatch handlers for bug tracking, each a public method that Struts calls by name. Most
 * of them read request parameters plus the session's user summary (project, workflow, role, user,
 * language), pack them into a JSONObject, pass it to the bug service, and write the returned JSON
 * as the response body. They return null, so Struts forwards to no page. A few handlers move bytes
 * instead: a zip export, an Excel report, an upload import, a PDF echo and a plugin download. The
 * workflow handlers share a WorkflowBean that lives in the HTTP session under "wfBean" and is
 * filled with user, bug and activity ids before each service call.
 */
package com.lormeria.cbod.flex.action;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugServiceFactory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Iterator;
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

/**
 * 缺陷跟踪Do
 *
 */
public class BugManageAction extends BaseAction {
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes. It is used only as the overall size cap for the upload
	 * parser in importBug. A larger request makes parseRequest throw, which importBug catches and
	 * reports as flag false.
	 */
	private int maxPostSize = 15 * 1024 * 1024;	// 服务器上传文件大小 15M
	
	/**
	 * Both services are fetched from the factory once, when the action instance is built, and
	 * every handler in the class uses the same two instances.
	 */
	BugManageService bugService=BugServiceFactory.getInstance().getBugManageService();
	/**
	 * Used only by importBug; every other handler goes through bugService.
	 */
	BugFileService bugFileService=BugServiceFactory.getInstance().getBugFileService();
	
	//初始化弹出报Bug界面的Base信息
	public ActionForward queryBugBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		// The empty object is only a starting value; it is replaced by the service result before
		// anything is written.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		// The table names and cycle id come from the request unchanged, while project, workflow id
		// and role are taken from the session summary rather than from request parameters.
		params.put("setTableName",request.getParameter("setTableName"));
		params.put("caseTableName",request.getParameter("caseTableName"));
		params.put("cycleId",request.getParameter("cycleId"));
		params.put("projectId",this.getUserSummary(request).getProjectID());
		// Only caseId is passed through Ixvavex.getUTFString here; the other request values are
		// stored as the raw strings, or as null when the parameter is absent.
		params.put("caseId",Ixvavex.getUTFString(request.getParameter("caseId")));
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		params.put("role", this.getUserSummary(request).getAccessLevel());
		json= bugService.queryBugBaseInfo(params);
		// The service's JSON text becomes the whole response body, and the null return tells
		// Struts not to forward to any view.
		this.writeResponse(response, json.toString());
		return null;
	}
	//初始化弹出报Bug界面的Detail信息
	public ActionForward queryBugDetailBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		// The detail lookup is scoped to the session's project and role; only bugId comes from the
		// client.
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("bugId",request.getParameter("bugId"));
		params.put("role", this.getUserSummary(request).getAccessLevel());
		
		json= bugService.queryBugDetailBaseInfo(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	//报bug
	public ActionForward bugReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		// The language setting is read once and passed to bugReport at the end, so messages built
		// by the service can follow the user's language.
		String lang=this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
	
		// These defaults survive only when a projectId parameter is given but no project row is
		// found. For example, projectId=7 with no matching row sends projectId 7, procode "0" and
		// workflow 1.
		Integer projectID = -1;
		String procode = "0";
		/**
		 *  从当前项目可能查询别的项目,这时就需要把projectId对应的编码查询出来
		 */
		UserSummary userSummary=this.getUserSummary(request);
		Integer userID = userSummary.getUserID();
		String userName = userSummary.getUserName();
		int workflowId = 1;
		// The role always comes from the session, even when the bug is reported against another
		// project chosen by the projectId parameter.
		int accessLevel = userSummary.getAccessLevel();	// 当前用户在项目中的角色
		// With a projectId parameter, the code and workflow are loaded from the database for that
		// project; without it, all three come from the session's current project. A non-numeric
		// value makes Integer.parseInt throw, and the exception leaves the handler.
		if(request.getParameter("projectId")!=null){
			projectID = Integer.parseInt(request.getParameter("projectId"));
			IProjectDAO project =DAOFactory.getInstance().getProjectDAO();
			ProjectTable projectTable = project.queryProjectById(projectID);
			if (projectTable!=null) {
				procode = projectTable.getPro_code();
				workflowId = projectTable.getWorkflow();
			}
		}else {
			projectID = userSummary.getProjectID();
			procode = userSummary.getProCode();
			workflowId = userSummary.getWorkflowId();
		}
		params.put("projectId",projectID);
		params.put("procode",procode);
		params.put("userId",userID);
		params.put("userName", userName);
		params.put("workflow", workflowId);
		params.put("accessLevel", accessLevel);
		
		// Free-text fields go through getUTFString; ids, levels and dates are passed on as raw
		// parameter strings.
		params.put("bug_table_alias",Ixvavex.getUTFString(request.getParameter("bug_table_alias")));
		params.put("bug_text_table_additional_information",Ixvavex.getUTFString(request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category",Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id",request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity",request.getParameter("bug_table_severity"));
		params.put("bug_table_priority",request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline",request.getParameter("bug_table_deadline"));
		// The profile and carbon-copy ids are always sent as 0 from this handler, whatever the
		// client posts.
		params.put("profile",0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id",0);
		// The request parameter is named cycle_id, but the service reads it under the key
		// bug_cycle_id.
		params.put("bug_cycle_id",request.getParameter("cycle_id"));
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("runCaseId",request.getParameter("runCaseId"));
		params.put("bug_table_summary",Ixvavex.getUTFString(request.getParameter("bug_table_summary")));
		params.put("bugfiletableId",request.getParameter("bugfiletableId"));
		params.put("runCaseFile",request.getParameter("runCaseFile"));
		// After customfield, the code builds the two file locations passed to the service:
		// fromPath under file/<projectId>/runCase and toPath under file/<projectId>/bug.
		params.put("customfield",Ixvavex.getUTFString(request.getParameter("customfield")));
		//获取文件的临时路径
		params.put("fromPath", getContextPath(request, "/").concat("file/")
				.concat(projectID.toString()).concat("/").concat("runCase\\"));
		//设置文件输出路径
		String realPath = getContextPath(request, "/").concat("file").concat(File.separator)
					.concat(projectID.toString()).concat("\\bug\\");

		// 判断文件夹是否存在，不存在则新建
		if (FileMake.isDirExist(realPath)) {
		} else {
			// This branch builds the folder chain one level at a time: first file/<projectId>,
			// then file/<projectId>/bug. Each makeDir call needs its parent to exist already.
			// Afterwards realPath ends at "bug" with no trailing separator, while the path tested
			// above ends with "\\bug\\".
			realPath = getContextPath(request, "/").concat("file");
			FileMake.makeDir(realPath, projectID.toString());
			realPath = (realPath.concat(File.separator)).concat(projectID.toString());
			FileMake.makeDir(realPath, "bug");
			realPath = (realPath.concat(File.separator)).concat("bug");
			
		}
		// The service receives the project's bug folder as toPath, together with timePath from the
		// client, and uses them along with fromPath.
		params.put("toPath",realPath);
		params.put("timePath",request.getParameter("timePath"));
		// bugcode and transcode are decoded like the other text fields before the report is sent
		// to the service.
		params.put("bugcode",Ixvavex.getUTFString(request.getParameter("bugcode")));
		params.put("transcode",Ixvavex.getUTFString(request.getParameter("transcode")));
		params.put("fixed_in_version", request.getParameter("fixed_in_version"));
		json= bugService.bugReport(params,lang);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Needs no request parameters. It asks the service to add workflow data for the session's
	 * current project and workflow id, then echoes the result.
	 */
	public ActionForward addBugWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		json=bugService.addBugWorkflow(this.getUserSummary(request).getProjectID(),this.getUserSummary(request).getWorkflowId());
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * The list query takes its date range, status, ordering and paging values from the request as
	 * raw strings (null when absent). Only the free-text condition is decoded. The key catetoryId
	 * keeps the spelling of the request parameter.
	 */
	public ActionForward getBugListByField(ActionMapping mapping, ActionForm form,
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
		params.put("fieldType",request.getParameter("fieldType"));
		params.put("catetoryId",request.getParameter("catetoryId"));
		params.put("condition",Ixvavex.getUTFString(request.getParameter("condition")));
		
		json= bugService.getBugListByField(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * View setup depends only on session values (project, role, language), so the same user gets
	 * the same base info whatever the request carries.
	 */
	public ActionForward queryInfoForView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		String lang=this.getUserSummary(request).getLang();
		
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("role", this.getUserSummary(request).getAccessLevel());
		json= bugService.queryBugBaseInfoForView(params,lang);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * The role is sent twice, as accessLevel and as roleId, and the client's statusId parameter is
	 * renamed currentStatusId for the service.
	 */
	public ActionForward getWorkflowInfo(ActionMapping mapping, ActionForm form,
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
		JSONObject json =bugService.getWorkflowInfo(params);
		this.writeResponse(response, json.toString());
		return null;
	}	
	
	
	/**
	 * Builds the full set of editable bug fields plus session identity, prepares the session
	 * WorkflowBean for the chosen activity, and hands both to updateBug.
	 */
	public ActionForward updateBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		params.put("roleId",this.getUserSummary(request).getAccessLevel());
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName", this.getUserSummary(request).getUserName());
		
		params.put("bugId",request.getParameter("bugId"));
		params.put("state",Ixvavex.getUTFString(request.getParameter("state")));
		params.put("tar_activity_id",Ixvavex.getUTFString(request.getParameter("tar_activity_id")));
		params.put("custom_field",Ixvavex.getUTFString(request.getParameter("custom_field")));
		params.put("bug_table_alias",Ixvavex.getUTFString(request.getParameter("bug_table_alias")));
		// The client sends the text as bug_text_table_additional_information, but the service
		// receives it under the key bug_text_table_remark.
		params.put("bug_text_table_remark",Ixvavex.getUTFString(request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category",Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id",request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity",request.getParameter("bug_table_severity"));
		params.put("bug_table_priority",request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline",request.getParameter("bug_table_deadline"));
		params.put("profile",0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id",0);
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("bug_table_summary",Ixvavex.getUTFString(request.getParameter("bug_table_summary")));
		params.put("bugfiletableId",request.getParameter("bugfiletableId"));
		
		params.put("field",Ixvavex.getUTFString(request.getParameter("field")));
		String temp = request.getParameter("sourceType");
		// An absent sourceType becomes the number 0, so the service always finds the key; a value
		// that is present stays a string.
		params.put("sourceType",temp==null?0:temp);
		
		params.put("fixed_in_version", request.getParameter("fixed_in_version"));
		
		// getInt converts the stored strings back to ints; "12" gives 12. A non-numeric
		// tar_activity_id or bugId makes getInt throw before the service is reached.
		int tar_activity_id = params.getInt("tar_activity_id"); 	//要执行的动作,
		int bugId = params.getInt("bugId");             		//要操作的BUG
		int userId = params.getInt("userId");           		//当前登录用户信息
		
		// One WorkflowBean per HTTP session is kept and reused. It is created on first use and
		// stored at once, so later workflow calls in the same session find it.
		WorkflowBean wfBean = (WorkflowBean) request.getSession().getAttribute("wfBean");
		if( wfBean == null ) {
			wfBean = new WorkflowBean();
			request.getSession().setAttribute("wfBean", wfBean );
		}
		// These setters overwrite whatever the bean held from an earlier request in this session,
		// so the service sees this request's user and bug.
		wfBean.setUserId( userId ); 				//当前UserId
		wfBean.setBugId( bugId );      //BUG ID save or update
		
		// Here the stepped and the target activity are both set to the requested id. The two
		// operateWorkFlow handlers set only the stepped id, so the target id keeps whatever value
		// an earlier call left in the bean.
		wfBean.setSteppedActId( tar_activity_id ); 	//当前状态为手动指定动作ID
		wfBean.setTargetActId(tar_activity_id); 		//行为状态为手动指定动作
		
		json= bugService.updateBug(params, wfBean );
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Collects the same field set as updateBug, without fixed_in_version, and adds the user's
	 * language. Only the stepped activity is set on the session bean before operateWorkFlow runs.
	 */
	public ActionForward operateWorkFlow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String lang = this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		params.put("roleId",this.getUserSummary(request).getAccessLevel());
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName", this.getUserSummary(request).getUserName());
		
		params.put("bugId",request.getParameter("bugId"));
		params.put("state",Ixvavex.getUTFString(request.getParameter("state")));
		params.put("tar_activity_id",Ixvavex.getUTFString(request.getParameter("tar_activity_id")));
		params.put("custom_field",Ixvavex.getUTFString(request.getParameter("custom_field")));
		params.put("bug_table_alias",Ixvavex.getUTFString(request.getParameter("bug_table_alias")));
		params.put("bug_text_table_remark",Ixvavex.getUTFString(request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category",request.getParameter("bug_table_category"));
		params.put("category",Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id",request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility",request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity",request.getParameter("bug_table_severity"));
		params.put("bug_table_priority",request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline",request.getParameter("bug_table_deadline"));
		params.put("profile",0);
		params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id",0);
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("bug_table_summary",Ixvavex.getUTFString(request.getParameter("bug_table_summary")));
		params.put("bugfiletableId",request.getParameter("bugfiletableId"));
		
		// The field list is decoded like the other text, and sourceType again defaults to 0 when
		// the parameter is missing.
		params.put("field",Ixvavex.getUTFString(request.getParameter("field")));
		String temp = request.getParameter("sourceType");
		params.put("sourceType",temp==null?0:temp);
		
		int tar_activity_id = params.getInt("tar_activity_id"); 	//要执行的动作,
		int bugId = params.getInt("bugId");             		//要操作的BUG
		int userId = params.getInt("userId");           		//当前登录用户信息
		
		WorkflowBean wfBean = (WorkflowBean) request.getSession().getAttribute("wfBean");
		if( wfBean == null ) {
			wfBean = new WorkflowBean();
			request.getSession().setAttribute("wfBean", wfBean );
		}
		wfBean.setUserId( userId ); 				//当前UserId
		wfBean.setBugId( bugId );      //BUG ID save or update
		
		
		wfBean.setSteppedActId( tar_activity_id ); 	//当前状态为手动指定动作ID
		
		json = bugService.operateWorkFlow( params, lang, wfBean );
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * A shorter path for a workflow step. It sends only the state, the target activity, the
	 * description, a remark, sourceType and the handler. Unlike the other two workflow handlers,
	 * sourceType is passed raw here, so a missing value is sent as null.
	 */
	public ActionForward operateWorkFlowQuick(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String lang=this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("accessLevel",this.getUserSummary(request).getAccessLevel());
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		params.put("roleId",this.getUserSummary(request).getAccessLevel());
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("userName", this.getUserSummary(request).getUserName());
        
		params.put("bugId",request.getParameter("bugId"));
		params.put("state",Ixvavex.getUTFString(request.getParameter("state")));
		params.put("tar_activity_id",Ixvavex.getUTFString(request.getParameter("tar_activity_id")));
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("sourceType",request.getParameter("sourceType"));
		params.put("remark",Ixvavex.getUTFString(request.getParameter("remark")));
		// A missing handler id is replaced by 0, so the service always gets a value. A present one
		// is passed on as the request string.
		if(request.getParameter("bug_table_handler_id")==null){
			params.put("bug_table_handler_id",0);
		}else{
			params.put("bug_table_handler_id",request.getParameter("bug_table_handler_id"));
		}
		int tar_activity_id = params.getInt("tar_activity_id"); 	//要执行的动作,
		int bugId = params.getInt("bugId");             		//要操作的BUG
		int userId = params.getInt("userId");           		//当前登录用户信息
		WorkflowBean wfBean = (WorkflowBean) request.getSession().getAttribute("wfBean");
		if( wfBean == null ) {
			wfBean = new WorkflowBean();
			request.getSession().setAttribute("wfBean", wfBean );
		}
		wfBean.setUserId( userId ); 				//当前UserId
		wfBean.setBugId( bugId );      //BUG ID save or update
		wfBean.setSteppedActId( tar_activity_id ); 	//当前状态为手动指定动作ID
		json= bugService.operateWorkFlowQuick(params,lang,wfBean);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Saves a bug filter owned by the session's user and project. The name, condition and display
	 * string are decoded, while isPublic and id are passed raw. Which of these the service uses to
	 * decide between insert and update is not decided here.
	 */
	public ActionForward saveFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("userId",this.getUserSummary(request).getUserID());
		params.put("filterName",Ixvavex.getUTFString(request.getParameter("filterName")));
		params.put("filterCondition",Ixvavex.getUTFString(request.getParameter("filterCondition")));
		params.put("filterStringName",Ixvavex.getUTFString(request.getParameter("filterStringName")));
		params.put("isPublic",request.getParameter("isPublic"));
		params.put("id",request.getParameter("id"));
		json= bugService.saveFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Deletion names only the filter id; the user and project come from the session, so the
	 * service can scope the delete to them.
	 */
	public ActionForward deleteFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("userId",this.getUserSummary(request).getUserID());
		params.put("id",request.getParameter("id"));
		json= bugService.deleteFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Marks the given filter id as default for the session's user within the current project.
	 */
	public ActionForward defaultFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("userId",this.getUserSummary(request).getUserID());
		params.put("id",request.getParameter("id"));
		json= bugService.defaultFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * The same parameter set as getProjectProcessReportData. The two differ only in which service
	 * method builds the report.
	 */
	public ActionForward getReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime",request.getParameter("endTime"));
		params.put("type",request.getParameter("type"));
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		json= bugService.getReportData(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	public ActionForward getProjectProcessReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime",request.getParameter("endTime"));
		params.put("type",request.getParameter("type"));
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		json= bugService.getProjectProcessReportData(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * This handler passes the web root as request.getRealPath("/"), whereas deleteOtherBugFile
	 * passes getContextPath(request, "/"). The file name is decoded because it may contain
	 * non-ASCII text.
	 */
	public ActionForward deleteBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("path",request.getRealPath("/"));
		params.put("timePath",request.getParameter("timePath"));
		params.put("id",request.getParameter("id"));
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("fileName",Ixvavex.getUTFString(request.getParameter("fileName")));
		json= bugService.deleteBugFile(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Removes attachment files for a bug. It sends the bug id, a root path, the session project
	 * and the client's timePath.
	 */
	public ActionForward deleteOtherBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("bugId",request.getParameter("bugId"));
		params.put("path",this.getContextPath(request, "/"));
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("timePath",request.getParameter("timePath"));
		json= bugService.deleteOtherBugFile(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Lists the filters visible to the session's user in the current project; no request
	 * parameters are read.
	 */
	public ActionForward queryFilterList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("userId",this.getUserSummary(request).getUserID());
		params.put("projectId",this.getUserSummary(request).getProjectID());
		json= bugService.queryFilterList(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Like getBugListByField, but a saved filter id selects the query. fieldType and catetoryId
	 * are not sent here.
	 */
	public ActionForward getBugListByFilter(ActionMapping mapping, ActionForm form,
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
		params.put("condition",Ixvavex.getUTFString(request.getParameter("condition")));
		params.put("id",request.getParameter("id"));
		
		json= bugService.getBugListByFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Custom field definitions depend on the project and on the caller's role.
	 */
	public ActionForward getAllCustomField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("role", this.getUserSummary(request).getAccessLevel());
		json= bugService.getAllCustomField(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * The export gathers list criteria and the chosen field ids. The service returns the finished
	 * zip as a byte array. When it returns null, nothing is written, and the response stays empty
	 * with no download headers.
	 */
	public ActionForward outBugExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		String lang=this.getUserSummary(request).getLang();
		
		JSONObject params = new JSONObject();
		// The webapp's real filesystem root is sent as path, so the service can work with files
		// under the deployed application.
		params.put("path", request.getSession().getServletContext().getRealPath("/"));
		params.put("projectId",this.getUserSummary(request).getProjectID());
		params.put("userId",this.getUserSummary(request).getUserID());	
		
		params.put("workFlowId",this.getUserSummary(request).getWorkflowId());
		
		//bug信息
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime",request.getParameter("endTime"));
		params.put("user_ids",request.getParameter("user_ids"));
		params.put("filterId",request.getParameter("filterId"));
		params.put("statusId",request.getParameter("statusId"));
		params.put("flag",request.getParameter("flag"));
		params.put("orderData",request.getParameter("orderData"));
		params.put("orderType",request.getParameter("orderType"));
		params.put("condition",Ixvavex.getUTFString(request.getParameter("condition")));
		params.put("fieldIds",Ixvavex.getUTFString(request.getParameter("fieldIds")));
		params.put("orderCondition",request.getParameter("orderCondition"));
		

		byte[] bytes = bugService.outBugZip(params,lang);
		if(bytes != null){
		    OutputStream outs = null;		    
		    try {
		    	outs =response.getOutputStream();
		    	// The attachment name is percent-encoded as UTF-8, so the header carries only
		    	// ASCII characters while the browser can decode the non-ASCII name.
		    	String filename = URLEncoder.encode("缺陷集合.zip", "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename="+filename);
				response.setContentType("application/octet-stream");
				outs.write(bytes);
				outs.flush();
		    } finally {
		    	// The stream is closed in finally even if a header call or the write throws. The
		    	// null check covers a failure in getOutputStream itself.
		    	if (outs != null) {
		    		outs.close();
		    	}
		    }	
		}


		return null;
	}
	
	/**
	 * Loads the field values of one bug, limited to the session's project.
	 */
	public ActionForward loadField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject param = new JSONObject();
		
		param.put("bugId", request.getParameter("bugId"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, bugService.queryField(param)
				.toString());
		return null;
	}
	
	/**
	 * Returns every bug field definition for the session's project.
	 */
	public ActionForward getBugFieldAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject param = new JSONObject();
		
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, bugService.getBugFieldAll(param)
				.toString());
		return null;
	}
	
	/**
	 * Returns the combo-box type fields for the session's project.
	 */
	public ActionForward getComboBoxField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject param = new JSONObject();
		
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, bugService.getComboBoxField(param)
				.toString());
		return null;
	}

	/**
	 * The whole query arrives as one JSON string in the "bug" parameter. The projectId put
	 * afterwards replaces any projectId the client included, so the lookup uses the session's
	 * project.
	 */
	public ActionForward getBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("bug")));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, bugService.getBug(param)
				.toString());
		return null;
	}
	
	public ActionForward mergeBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The regex "\r" matches each carriage return, and the replacement "\\\\r" in source is a
		// literal backslash followed by r. For example "a<CR>b" becomes the six characters a\rb,
		// which JSONObject.fromObject then reads back as an escaped CR inside the string.
		JSONObject param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("bug")).replaceAll
				("\r","\\\\r"));

		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, bugService.mergeBug(param)
				.toString());
		return null;
	}
	
	/**
	 * Handles a multipart upload. Each file part is written into a per-request temporary folder,
	 * imported through bugFileService, and then deleted. The response is the result of the last
	 * file imported. With no file parts it is an empty object, and on any exception flag false is
	 * added.
	 */
	public ActionForward importBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		UserSummary summary = this.getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		
		// getRealPath("") gives the physical root of the webapp, under which
		// file/tmpFile/<timepath> is created level by level.
		String path = request.getRealPath("");			// 文件上传完整系统物理路径
		String lang=this.getUserSummary(request).getLang();	//  获取语言
		
		// The subfolder name comes from StringUtil.getTime(), and the uploads of this request are
		// written into that folder.
		String timepath=StringUtil.getTime().toString();
		//获取系统路径及创建路径
		FileMake.makeDir(path, "file");
		// 创建缺陷附件文件路径
		FileMake.makeDir(path, "file/tmpFile");
		path=((path.concat("/")).concat("file/tmpFile"));
		FileMake.makeDir(path, timepath);
		path=(path.concat("/")).concat(timepath);
		log.debug("....filePath:"+path);
		// Parameter setup, upload parsing and the per-file import all run inside this try. The
		// parser keeps items up to 4096 bytes in memory and writes larger ones to disk, and any
		// failure, including a request over maxPostSize, lands in the catch below.
		try {
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			param.put("workflow",summary.getWorkflowId());
			param.put("accessLevel", this.getUserSummary(request).getAccessLevel());
	    	// Create a factory for disk-based file items
	    	DiskFileItemFactory factory = new 
	    	DiskFileItemFactory();
	    	// Set factory constraints
	    	factory.setSizeThreshold(4096);
	    	// Create a new file upload handler
	    	ServletFileUpload upload = new 
	    	ServletFileUpload(factory);
	    	// Set overall request size constraint
	    	upload.setSizeMax(this.maxPostSize);
	    	// Parse the request
	    	List<FileItem> fileItems = upload.parseRequest(request);
	    	
	    	//依次处理每个上传的文件

	    	Iterator<FileItem> it =  fileItems.iterator(); 
	    	
	       // Process the uploaded items 
	    	while (it.hasNext()) {
	    		   // Form fields are skipped; only file parts are written and imported.
	    		   FileItem item = (FileItem)it.next();
	    		   // 忽略其他不是文件域的所有表单信息 
	    		   if (!item.isFormField()) { 
	    		    String exportFilepath = "";
	    		    // Client-side directory parts are dropped. A browser that sends
	    		    // "C:\\docs\\bugs.xls" gives the item name "bugs.xls".
	    		    String itemName = baseFileName(item.getName());
	    		    // Both paths are made canonical, so "." and ".." parts are resolved before the
	    		    // comparison below.
	    		    File baseDir = new File(path).getCanonicalFile();
	    		    File target = new File(baseDir, itemName).getCanonicalFile();
	    		    // An item is skipped when its name is empty or when the resolved file does not
	    		    // sit directly in the upload folder. The name ".." resolves to the folder's
	    		    // parent, so its parent differs from baseDir and the item is skipped.
	    		    if (itemName.length() == 0 || !baseDir.equals(target.getParentFile())) {
	    		    	continue;
	    		    }
					// The file is written under the same folder and name that were just checked,
					// joined with "/".
					exportFilepath = path.concat("/").concat(itemName);
	    		    log.debug("exportFilePath:"+exportFilepath);
					File file = new File(exportFilepath);
					try {
						// The upload is written to disk first. The service then receives the
						// folder in "path" and the file name in "fileName".
						item.write(file);
						System.out.println(exportFilepath);
						param.put("fileName", itemName);
						// Each file's result replaces the previous one, so with two files only the
						// second file's JSON reaches the client.
						json = bugFileService.importBug(param, lang);
					} finally {
						// The temporary file is removed even when the import throws. The timestamp
						// folder itself is not removed here.
						file.delete();
					}
	    		   }
	    	}
		} catch (Exception ex) {
			// The exception is swallowed after printing. flag false is added to whatever json
			// already holds, which may be a result from an earlier file.
			ex.printStackTrace();
			json.put("flag", false);
		}
		
		// The response is written through getWriter directly rather than through writeResponse.
		response.getWriter().write(json.toString());				
		return null;
	
	}
	
	/**
	 * Returns the part of the name after the last '/' or '\\', so both separator styles are
	 * handled. For "a/b\\c.xls", '/' is at 1 and '\\' at 3, so the result is "c.xls". With no
	 * separator the index is -1 and the whole name is kept. A null name or a trailing separator
	 * gives "", which importBug skips.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return "";
		}
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}
	/**
	 * Default field settings for the session's project, built in the user's language.
	 */
	public ActionForward getDefaultField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String lang=this.getUserSummary(request).getLang();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		json=bugService.getDefaultField(param, lang);
		
		writeResponse(response, json.toString());
		return null;
	
	}	
	
	/**
	 * The chart criteria arrive as one JSON string in fieldCondition, and the session projectId is
	 * put over any value it contains. x_type picks one of four service builders. For example,
	 * x_type=2 builds time-axis data, and any value other than 1 to 4 writes nothing.
	 */
	public ActionForward getNewBugFieldReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		UserSummary summary = this.getUserSummary(request);
		String lang=this.getUserSummary(request).getLang();
		
		JSONObject param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("fieldCondition")));
		
		param.put("projectId", summary.getProjectID());
		param.put("group_field_condition",Ixvavex.getUTFString(request.getParameter("condition")));
		//axis type
		int x_type = Integer.parseInt(request.getParameter("x_type"));  

		if(x_type == 1){//以字段类型来进行x轴统计
			writeResponse(response, bugService.getNewBugReprotData(param, lang).toString());
		}
		if(x_type == 2){//以时间来进行x轴统计
			writeResponse(response, bugService.getNewTimeBugReprotData(param, lang).toString());
		}
		if(x_type == 3){//统计系列的图形 多柱图 
			writeResponse(response, bugService.getSeriesData(param).toString());
		}
		if(x_type == 4){//时间x轴，统计多条曲线
			writeResponse(response, bugService.getTimeBugCount(param).toString());
		}
		return null;	
	}
	
	/**
	 * Echoes the raw request body back as a PDF download. The client posts the PDF bytes, and the
	 * method and name query parameters form the Content-Disposition header.
	 */
	public ActionForward createBugReportPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		
		int i=0;
		int k = 0;
		// The buffer is sized from the declared Content-Length of the request body.
		int maxLength = request.getContentLength();
		byte by[] = new byte[maxLength];
		// method and name are read with getParameter, which does not consume the body because this
		// is not a form-encoded post. They are used only in the header below.
		String method = (String)request.getParameter("method");
		String name = (String)request.getParameter("name");
		
		// The body bytes are copied into by, advancing the offset i by each read's count.
		ServletInputStream si = request.getInputStream();
		do {
		    k = si.read(by, i, maxLength - i);
		    i += k;
		} while(k > 0);
		if(by != null) {
		    //若生成的bytes字节正常
		    ServletOutputStream stream = response.getOutputStream();
		    response.setContentType("application/pdf");
		    response.setContentLength(by.length);
		    // The header is built verbatim. For example, method "attachment" and name "r.pdf" give
		    // "attachment;filename=r.pdf", while "inline" lets the browser show the PDF in place.
		    response.setHeader("Content-Disposition", method + ";filename=" + name);
		    stream.write(by);
		    stream.flush();
		    stream.close();
		} else {
		    //否则返回错变信息到response
		    response.setContentType("text");
		    response.getWriter().write("bytes is null");
		}
		return null;
	
	}
	
	
	
	/**
	 * Turns a report table posted as JSON into an .xls download. The service writes the workbook
	 * to a uniquely named temporary file, and this handler streams it back and deletes it.
	 */
	public ActionForward importBugReportExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		
		// The str parameter must be a JSON object holding the arrays horizontalAxis2 (titles) and
		// bugReportTableData (rows). getJSONArray throws if either is missing.
		JSONObject reportJson = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("str")));
		JSONArray report_title_arr = reportJson.getJSONArray("horizontalAxis2");
		JSONArray report_content_arr = reportJson.getJSONArray("bugReportTableData");
		
		String path = request.getRealPath("")+ "/file/bugReportExcel"; 
		File file = new File(path); 
		// The report folder is created with any missing parents on first use and left in place
		// afterwards.
		if  (!file .exists()  && !file .isDirectory())
		{       
			file .mkdirs();   
			} 
		// A random UUID in the file name keeps exports that run at the same time from writing to
		// the same file.
		path = path +"/bugReportExcel" + UUID.randomUUID().toString() + ".xls";
		
		bugService.createBugReportExecl(report_title_arr, report_content_arr,path);
		
		
		byte[] byteArray = null;

		// 2. 转换Excel文件类型到byte流
		response.setHeader("Content-Disposition", "attachment");
		InputStream input = new FileInputStream(new File(path));
		// The byte array is sized by available(), and the whole file is read with one read call
		// before it is sent.
		int lenth = input.available();
		byteArray = new byte[lenth];
		input.read(byteArray);
		input.close();


		// 3. 发送Excel文件到客户端
		OutputStream out = response.getOutputStream();			
		out.write(byteArray);
		out.flush();
		out.close();
		// The temporary workbook is deleted only after the bytes have been sent, and only when no
		// exception was thrown earlier.
		File tempFile = new File(path);
		tempFile.delete();	
		return null;	
	}
	/**
	 * 获取工作流的缺陷状态信息
	 */
	public ActionForward BugStatusInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		// Status information depends only on the session's workflow id; no request parameters are
		// read.
		UserSummary summary = this.getUserSummary(request);
		JSONObject param = new JSONObject();
		
		param.put("workFlowId",summary.getWorkflowId());
		JSONObject returnObj = bugService.getBugStatusInfo(param);
		
		this.writeResponse(response, returnObj.toString());
		return null;	
	}
	/**
	 * startNum, endNum and num are parsed as ints here, so a missing or non-numeric value throws
	 * NumberFormatException before the service is called. status is decoded as text.
	 */
	public ActionForward getBugreopenReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		UserSummary summary = this.getUserSummary(request);
		
		String status = Ixvavex.getUTFString(request.getParameter("status"));
		int startNum = Integer.parseInt(request.getParameter("startNum"));
		int endNum = Integer.parseInt(request.getParameter("endNum"));
		int num = Integer.parseInt(request.getParameter("num"));
		
		JSONObject param = new JSONObject();
		
		param.put("projectId",summary.getProjectID());
		param.put("status",status);
		param.put("startNum",startNum);
		param.put("endNum",endNum);
		param.put("num",num);
		
		JSONObject returnObj = bugService.getBugreopenReport(param);
		
		this.writeResponse(response, returnObj.toString());
		return null;	
	}
	/**
	 * Checks whether the bug id given by the client exists within the session's project.
	 */
	public ActionForward checkBugIsExist(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		UserSummary summary = this.getUserSummary(request);
		
		JSONObject param = new JSONObject();
		
		param.put("projectId",summary.getProjectID());
		param.put("bugNewId",request.getParameter("bugNewId"));
		JSONObject returnObj = bugService.checkBugIsExist(param);
		this.writeResponse(response, returnObj.toString());
		return null;	
	}
	/**
	 * Sends the file InterScreen.rar from the webapp root as an attachment. A missing file makes
	 * the FileInputStream constructor throw FileNotFoundException out of the handler.
	 */
	public ActionForward doDwonInterceptScreenPlugin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		OutputStream fos = null;
		InputStream fis = null;
		String realPath = null;
		byte[] buffer = null;

		// text/html is set as the content type, while the Content-Disposition header below still
		// marks the body as an attachment.
		response.setContentType("text/html"); 

		//从项目下相对路径中取出文件
		realPath = request.getSession().getServletContext().getRealPath(File.separator.concat("InterScreen.rar"));

		System.out.println("文件路径"+realPath);
		//从指定路径下载的文件
		File uploadFile = new File(realPath);						
		fis = new FileInputStream(uploadFile);
		bis = new BufferedInputStream(fis);
		fos = response.getOutputStream();
		bos = new BufferedOutputStream(fos);
		response.setHeader("Content-disposition",  "attachment;filename=" + URLEncoder.encode(uploadFile.getName(), "utf-8"));

		// The buffer is sized from available() on the buffered stream, and the whole file is read
		// with one call.
		buffer = new byte[bis.available()];
		bis.read(buffer);
		bis.close();
		bos.write(buffer);
		bos.flush();
		bos.close();
		
		return null;	
	}
	/**
	 * Reassigns the handler of a bug. The modification time is stamped on the server with
	 * StringUtil.getNow1() rather than taken from the client. username and remark are decoded,
	 * while ids, type and status are passed raw.
	 */
	public ActionForward  updateHandPerson(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		JSONObject param = new JSONObject();
		
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		
		param.put("bugId",request.getParameter("bugId"));
		param.put("handerId",request.getParameter("handerId"));
		param.put("type",request.getParameter("type"));
		param.put("date_modified",StringUtil.getNow1());
		param.put("username",Ixvavex.getUTFString(request.getParameter("username")));
		param.put("status",request.getParameter("status"));
		param.put("remark",Ixvavex.getUTFString(request.getParameter("remark")));
		this.writeResponse(response, bugService.updateHandPerson(param)
				.toString());
		return null;
	}
	/**
	 * Unlike most free-text fields in this class, description is passed on without getUTFString.
	 */
	public ActionForward  addBugDescription(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		JSONObject param = new JSONObject();

		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		param.put("bugId",request.getParameter("bugId"));
		param.put("description",request.getParameter("description"));
		this.writeResponse(response, bugService.addBugDescription(param)
				.toString());
		return null;
	}
	
	/**
	 * 通过projectId获取该项目提有的角色名称
	 */
	public ActionForward loadProjectRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		// Only the session project scopes the role lookup; no request parameters are read.
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, bugService.loadProjectRole(params)
				.toString());
		return null;
	}
	/**
	 * Lists the users of the session's project who hold the given access level. access_level is
	 * passed on as the raw parameter string.
	 */
	public ActionForward loadUserByRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("access_level", request.getParameter("access_level"));
		this.writeResponse(response, bugService.loadUserByRole(params)
				.toString());
		return null;
		
	}
	

}
