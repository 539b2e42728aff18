/*
 * Struts action methods behind the test-case screens. Most handlers read request parameters and
 * the session's project and user from getUserSummary, pack them into a JSONObject, make one
 * TestCaseService call, and write the returned JSON back, returning null so Struts forwards
 * nowhere. Free-text parameters are passed through Ixvavex.getUTFString before use. Case import
 * has two upload paths: importCase writes each uploaded spreadsheet to a timestamped temp folder
 * and hands its path to the service, while importCaseZip unpacks an uploaded zip with
 * dearchiveFile and imports the spreadsheet found inside. saveCaseImportConfig,
 * getCaseImportConfig and importCase build the same per-project config folder path and pass it to
 * the service.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcCaseAction extends BaseAction {
	/**
	 * Fetched from the ServiceFactory singleton when the action instance is built; the handlers
	 * below delegate to this one service object.
	 */
	private TestCaseService testCaseService = ServiceFactory
	.getInstance().getTestCaseService();
	/**
	 * Passed to ServletFileUpload.setSizeMax by both import handlers; commons-fileupload enforces
	 * a total request size only when the value is zero or more, so this negative value sets no
	 * limit.
	 */
	private int maxPostSize = -1073741824;

	/**
	 * Builds the tree query from the session and request and wraps the service result under
	 * returnInfo. getChildrenByParentId, by contrast, writes its service result unwrapped.
	 */
	public ActionForward loadCaseTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		
		String projectId = request.getParameter("projectId");
		// A projectId request parameter takes precedence over the session's project; the session
		// project is used only when the request omits it.
		if(projectId!=null){
			params.put("projectId", projectId);
		}else{
			params.put("projectId", summary.getProjectID());
		}
		params.put("userName", summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		// queryStr is decoded as text, while parentId is passed through raw.
		params.put("queryStr", Ixvavex.getUTFString(request
				.getParameter("queryStr")));
		// level is added only when the request carries one.
		if(request.getParameter("level")!=null){
		params.put("level", request.getParameter("level"));
		}
		json.put("returnInfo", testCaseService.loadCaseTree(params));
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward getChildrenByParentId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("parentId", request.getParameter("parentId"));
		// The service's object replaces the empty one and is written exactly as returned, with no
		// returnInfo wrapper.
		json = testCaseService.getChildrenByParentId(params) ;
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取动态属性
	 */
	public ActionForward queryTestcaseDynAttrbute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		String projectId = request.getParameter("projectId");
		params.put("projectId", projectId);
		params.put("module_Type", 4);
		return  null;
	}
	/**
	 * 用例设计用例添加
	 */
	public ActionForward addManualCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// Raw carriage returns and line feeds are rewritten as the two-character escapes \r and \n
		// before parsing, so multi-line step text stays valid inside its JSON string values. For
		// example, a step typed as open, line break, login reaches JSONArray.fromObject as
		// open\nlogin and parses back to the original line break.
		params.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))
				.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));
		// precondition is stored as plain decoded text; only detail is parsed into a JSON array.
		params.put("precondition", Ixvavex.getUTFString(request.getParameter("precondition")));
		params.put("caseId", request.getParameter("caseId"));
		params.put("userName", summary.getUserName());
		json = testCaseService.addManualCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 在用例设计的时候查询详细信息
	 */
	public ActionForward queryCaseDesignInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject json1 = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("caseId", request.getParameter("caseId"));
		// Design info and the case level come from two separate service calls on the same params.
		// The second result's caseLevel and levelArray are merged into the first object before it
		// is written.
		json = testCaseService.queryCaseDesignInfo(params);
		
		json1= tcSceneService.queryCaseLevelByCase(params);
		json.put("caseLevel", json1.get("caseLevel"));
		json.put("levelArray", json1.get("levelArray"));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 查询用例动态属性的值
	 */
	public ActionForward queryAttributeValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("caseId", request.getParameter("caseId"));
		json = testCaseService.queryAttributeValue(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加用例分组
	 */
	public ActionForward addCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// group, name, desc and oldName are decoded as text, while pkId, parentId and parentTier
		// pass through raw. Both pkId and oldName are forwarded to addGroup along with the new
		// values.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		params.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		params.put("pkId", request.getParameter("pkId"));
		params.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		params.put("parentTier", request.getParameter("parentTier"));
		json = testCaseService.addGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 删除用例分组
	 */
	
	public ActionForward deleteCaseGroup(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	throws Exception{
		// The session language is read first and passed to removeCaseGroup as a separate argument
		// beside params.
		String lang=getUserSummary(request).getLang();
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// The uploadfile/com_manage folder under the web context is sent to the service as path,
		// together with the group's parentId and tier.
		String directory=getContextPath(request,"/uploadfile/com_manage");
		params.put("projectId", summary.getProjectID());
		params.put("userName",summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		
		params.put("tier", request.getParameter("tier"));
		params.put("path", directory);
		
		JSONObject obj=new JSONObject();
		
		obj.put("projectid", summary.getProjectID());
		obj.put("creater", summary.getUserName());
		obj.put("tier", request.getParameter("tier"));
		obj.put("projectname", summary.getProjectName());
		json=testCaseService.removeCaseGroup(params,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加用例
	 */

	public ActionForward addCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		
		// Project name is sent as well as id and user, and text fields are decoded while ids and
		// tiers stay raw.
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("projectname", summary.getProjectName());
		params.put("parentId", request.getParameter("parentId"));
		params.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		params.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		params.put("pkId", request.getParameter("pkId"));
		params.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		params.put("parentTier", request.getParameter("parentTier"));
		json = testCaseService.addCase(params);
		// Only the name_exist outcome is printed to standard output. The service's object is
		// written back the same way whatever errorInfo holds.
		if(json.getString("errorInfo").equals("name_exist")){
			System.out.println(json.getString("errorInfo"));
		}
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 保存用例属性信息
	 */
	public ActionForward saveCaseAttributeInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	throws Exception{
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// caseName, desc, version, detail and caseLevel are decoded as text, while caseId and
		// parentId pass through raw.
		params.put("projectId", summary.getProjectID());
		params.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		params.put("caseId", request.getParameter("caseId"));
		params.put("parentId",  request.getParameter("parentId"));
		params.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		params.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		params.put("detail",  Ixvavex.getUTFString(request.getParameter("detail")));
		params.put("caseLevel",  Ixvavex.getUTFString(request.getParameter("caseLevel")));
		json=testCaseService.saveCaseAttributeInfo(params);
		
		JSONObject obj=new JSONObject();
		
		obj.put("caseid", request.getParameter("caseId"));
		obj.put("creater", summary.getUserName());
		obj.put("projectname", summary.getProjectName());
		obj.put("projectid", summary.getProjectID());
		obj.put("casename", Ixvavex.getUTFString(request.getParameter("caseName")));
		obj.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		writeResponse(response, json.toString());
		return null;
	}
	
	

	/**
	 * 删除用例
	 */
	public ActionForward deleteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		// Same com_manage folder as deleteCaseGroup, sent as path beside the case id, name and
		// tableName.
		String directory=getContextPath(request,"/uploadfile/com_manage");
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("caseId", request.getParameter("caseId"));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("tableName", request.getParameter("tableName"));
		params.put("path", directory);
		
		JSONObject obj=new JSONObject();
		
		obj.put("creater", summary.getUserName());
		obj.put("projectname", summary.getProjectName());
		obj.put("projectid", summary.getProjectID());
		obj.put("casename", Ixvavex.getUTFString(request.getParameter("name")));
		obj.put("caseset", request.getParameter("tableName"));
		json = testCaseService.removeCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 用例粘贴
	 */
	public ActionForward pasteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		// targetGroup and accessory are decoded as text; the ids, type and tiers are passed raw.
		params.put("targetGroup", Ixvavex.getUTFString(request.getParameter("targetGroup")));
		params.put("accessory", Ixvavex.getUTFString(request.getParameter("accessory")));
		params.put("targetId", request.getParameter("targetId"));
		params.put("sourceId", request.getParameter("sourceId"));
		// The request's caseName parameter reaches the service under the key sourceName.
		params.put("sourceName", Ixvavex.getUTFString(request.getParameter("caseName")));
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		params.put("targetTier", request.getParameter("targetTier"));
		params.put("tier", request.getParameter("tier"));
		json = testCaseService.pasteCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 用例剪切
	 */
	public ActionForward cutCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		// The moved case arrives as the sourceId parameter but is handed to cutCase under the key
		// caseId.
		params.put("caseId", request.getParameter("sourceId"));
		params.put("targetId", request.getParameter("targetId"));
		params.put("targetTier", request.getParameter("targetTier"));
		params.put("tier", request.getParameter("tier"));
		params.put("level", request.getParameter("level"));
		json = testCaseService.cutCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 集中和添加用例
	 */
	public ActionForward addCaseToReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// Links one case to one scene within the session's project; both ids pass through raw.
		params.put("caseId", request.getParameter("caseId"));
		params.put("sceneId", request.getParameter("sceneId"));
		json = testCaseService.addCaseToReq(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取用例统计信息
	 */
	public ActionForward getCaseStatistics(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = getUserSummary(request);
		JSONObject paramObj = new JSONObject();
		// Statistics are scoped only by the session's project; no request parameters are read.
		paramObj.put("projectId", summary.getProjectID());
		writeResponse(response, testCaseService.getCaseStatistics(paramObj)
				.toString());
		return null;
	}
	/*
	 * 用例统计查询
	 */
	public ActionForward caseStatisticsQuery(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = getUserSummary(request);
		String strObj = Ixvavex.getUTFString(request.getParameter("caseObj"));
		// caseObj is parsed as a JSON object, and the later put replaces any projectId the client
		// included, so the query always runs against the session's project.
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", summary.getProjectID());
		writeResponse(response, testCaseService.caseStatisticsQuery(paramObj).toString());
		return null;
	}
	
	public ActionForward queryCaseAttribute(ActionMapping mapping, ActionForm form,HttpServletRequest req, HttpServletResponse response)
	throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		
		// Only the session's project id is sent; no request parameters are used.
		params.put("projectId",getUserSummary(req).getProjectID());
		
		json = testCaseService.queryCaseAttribute(params);
		
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 用例取消需求影响 
	 */
	public ActionForward clearReqImpact(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		 
		// tier, id and level are passed as raw strings together with the session project.
		params.put("tier",  request.getParameter("tier"));
		params.put("id",  request.getParameter("id"));
		params.put("level", request.getParameter("level"));
		params.put("projectId", getUserSummary(request).getProjectID());
		
		json = testCaseService.clearReqImpact(params);
		
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward getBugCaseInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		// As in caseStatisticsQuery, the client's paramObj is parsed, and its projectId is then
		// overwritten with the session's.
		JSONObject paramObj=JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("paramObj")));
		paramObj.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response,testCaseService.getBugCaseInfo(paramObj).toString());
		return null;
	}
	public ActionForward addCaseToBug(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject param=new JSONObject();
		// bugId and caseId pass through raw; the service decides how to link them.
		param.put("bugId",request.getParameter("bugId"));
		param.put("caseId",request.getParameter("caseId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response,testCaseService.addCaseToBug(param).toString());
		return null;
	}

	public ActionForward addCaseToScene(ActionMapping mapping, ActionForm form, HttpServletRequest req,final HttpServletResponse response) throws IOException{
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		// ids is forwarded as one raw string; any splitting of it into separate case ids happens
		// inside addCaseToScene.
		params.put("ids",req.getParameter("ids"));
		json = testCaseService.addCaseToScene(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getCaseByOrName(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException{
		// The search value is decoded and sent as one string; the service decides whether it
		// matches by id or by name.
		String value=Ixvavex.getUTFString(request.getParameter("value"));
		JSONObject param=new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("value",value);
		writeResponse(response,testCaseService.getCaseByIdOrName(param).toString());
		return null;
	}
	public ActionForward saveCaseImportConfig(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		Integer projectId=getUserSummary(request).getProjectID();
		JSONObject param=new JSONObject();
		param.put("projectId",projectId);
		// The config folder is <context>/file/<projectId>/testCase/caseUploadConfig.
		// getCaseImportConfig and importCase build the same string, so all three hand the service
		// one location.
		String path=getContextPath(request, "/");
		path+="/file/"+projectId+"/testCase/"+"caseUploadConfig";
		File file=new File(path);
		// This handler creates the folder if it is missing; the read and import handlers pass the
		// path without creating it.
		if(!file.exists()){
			file.mkdirs();
		}
		param.put("path",path);
		param.put("head",request.getParameter("head"));
		param.put("rowNum",request.getParameter("rowNum"));
		param.put("caseRow",request.getParameter("caseRow"));
		param.put("caseColumn",request.getParameter("caseColumn"));
		param.put("supportPath",request.getParameter("supportPath"));
		// splitFlag, columnArrtribute and columnContent are decoded as text. The numeric layout
		// settings (rows, columns, sheets, startRow) are forwarded as raw strings.
		param.put("splitFlag",Ixvavex.getUTFString(request.getParameter("splitFlag")));
		param.put("columnArrtribute",Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		param.put("caseContinue",request.getParameter("caseContinue"));
		param.put("startStr",request.getParameter("startStr"));
		param.put("columnContent",Ixvavex.getUTFString(request.getParameter("columnContent")));
		param.put("startSheet",request.getParameter("startSheet"));
		param.put("endSheet",request.getParameter("endSheet"));
		param.put("startRow",request.getParameter("startRow"));
		writeResponse(response, testCaseService.saveCaseImportConfig(param).toString());
		return null;
	}
	public ActionForward getCaseImportConfig(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		Integer projectId=getUserSummary(request).getProjectID();
		JSONObject param=new JSONObject();
		param.put("projectId",projectId);
		String path=getContextPath(request, "/");
		// Same folder string as saveCaseImportConfig, sent without checking that it exists.
		path+="/file/"+projectId+"/testCase/"+"caseUploadConfig";
		param.put("path",path);
		writeResponse(response, testCaseService.getCaseImportConfig(param).toString());
		return null;
	}
	//从excel导入用例
	public ActionForward importCase(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		Integer projectId=getUserSummary(request).getProjectID();
		String path=getContextPath(request,"/");
		path+="/file/"+projectId+"/testCase/"+"caseUploadConfig";
		JSONObject json=new JSONObject();
		JSONObject param=new JSONObject();
		param.put("projectId",projectId);
		param.put("userName",getUserSummary(request).getUserName());
		param.put("projectname",getUserSummary(request).getProjectName());
		param.put("path",path);
		// Every import from this handler is sent with an empty tier and parentId 0.
		param.put("tier","");
		param.put("parentId", 0);
		// The time value names a subfolder below tmpFile, so imports made at different times write
		// to different folders.
		String timepath=(StringUtil.getTime()).toString();
		String tmpPath=getContextPath(request,"/file/"+projectId+"/tmpFile");
		File dirFile=new File(tmpPath);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		// The project's tmpFile folder is created first, and then the time-named subfolder inside
		// it; each is created only when missing.
		tmpPath=tmpPath.concat("/").concat(timepath);
		dirFile=new File(tmpPath);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		try{
			DiskFileItemFactory factory=new DiskFileItemFactory();
			// Parts up to 4096 bytes are held in memory, and larger parts are spooled to disk by
			// the factory.
			factory.setSizeThreshold(4096);
			ServletFileUpload upload=new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems=upload.parseRequest(request);
			Iterator<FileItem> iter=fileItems.iterator();
			while(iter.hasNext()){
				FileItem item=iter.next();
				// Form fields are skipped. Each file part is written, imported and deleted in
				// turn, and json ends up holding only the last file's import result.
				if(!item.isFormField()){
					// The stored name is the uploaded item's name passed through baseFileName,
					// placed inside the time-named folder.
					String exportFilepath=tmpPath.concat("/").concat(baseFileName(item.getName()));
					item.write(new File(exportFilepath));
					param.put("filePath", exportFilepath);
					json=testCaseService.importCaseFromExcel(param);
					File file=new File(exportFilepath);
					// The temporary copy is deleted after import, but the time-named folder is
					// left in place.
					file.delete();
				}
			}
		}
		catch(Exception ex){
			// A failure in parsing, writing or importing replaces any earlier result with an empty
			// object, so the client receives {} and the stack trace goes to standard error.
			json=new JSONObject();
			ex.printStackTrace();
		}
		// The result is written straight to the response writer rather than through writeResponse.
		response.getWriter().write(json.toString());
		return null;
	}
	public ActionForward importCaseZip(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=new JSONObject();
		JSONObject param=new JSONObject();
		// The service's path is the project's file root. filePath, set below, is the timestamped
		// extraction folder under testCaseZip/caseUploadConfigZip, and it receives both the
		// uploaded zip and its unpacked entries.
		String Modpath=getContextPath(request,"/");
		Modpath+="/file/"+getUserSummary(request).getProjectID();
		param.put("path",Modpath);
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("userName",getUserSummary(request).getUserName());
		param.put("tier","");
		param.put("parentId", 0);
		String path=getContextPath(request,"/");
		path+="/file/"+getUserSummary(request).getProjectID()+"/testCaseZip/"+"caseUploadConfigZip"+"/"+StringUtil.getTime();
		param.put("filePath",path);
		File dirFile=new File(path);//建立临时目录存储zip包
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		DiskFileItemFactory factory=new DiskFileItemFactory();
		factory.setSizeThreshold(4096);
		ServletFileUpload upload=new ServletFileUpload(factory);
		upload.setSizeMax(maxPostSize);
		// Unlike importCase, this handler catches nothing, so parse, write or zip errors propagate
		// out of the handler.
		List<FileItem> fileItems=upload.parseRequest(request);
		Iterator<FileItem> iter=fileItems.iterator();
		while(iter.hasNext()){
			FileItem item=iter.next();
			if(!item.isFormField()){
				String exportFilepath=path.concat("/").concat(baseFileName(item.getName()));
				item.write(new File(exportFilepath));
				// Entry names are decoded as GBK, so archives whose names were written in that
				// code page unpack to readable paths.
				ZipFile zipFile=new ZipFile(exportFilepath,"GBK");
				String xlsName="";
				try{
				Enumeration<?> entries=zipFile.getEntries();
				InputStream in = null ;
				while(entries.hasMoreElements()){
					// Every entry, spreadsheet or not, is unpacked into the extraction folder,
					// keeping its relative path, so files that travel with the spreadsheet sit
					// beside it.
					ZipArchiveEntry entry=(ZipArchiveEntry)entries.nextElement();
					String entryName=entry.getName();
					in=zipFile.getInputStream(entry);
					try{
						// The entry stream is closed in finally even when extraction throws;
						// dearchiveFile closes only its own output stream.
						dearchiveFile(in,path,entryName);
					}finally{
						in.close();
					}
					// When several entries end in xls or xlsx, the last in archive order wins: for
					// cases/a.xls followed by cases/b.xlsx, xlsName ends as cases/b.xlsx.
					if(entryName.endsWith("xls")||entryName.endsWith("xlsx")){
						xlsName=entryName;
					}
				}
				}finally{
					// The archive is closed before the uploaded zip file is deleted below.
					zipFile.close();
				}
				File file=new File(exportFilepath);
				file.delete();
				// The import runs only when a spreadsheet entry was found. If no uploaded zip
				// yields one, json stays empty and {} is written.
				if(xlsName.length()>0&&xlsName!=""){
					param.put("xlsName",xlsName);
					json=testCaseService.importCaseFromExcelZip(param);
				}
			}
		}
		response.getWriter().write(json.toString());
		return null;
	}
	/**
	 * Writes one archive entry below serverPath. It returns the written file's path, or an empty
	 * string when the entry is skipped or names a directory; importCaseZip ignores the return
	 * value.
	 */
	public static String dearchiveFile(InputStream is,String serverPath,String entryName) throws Exception{ 
		// Forward slashes in the entry name become the platform separator. On Unix, entry a/b.xls
		// under /data/x maps to /data/x/a/b.xls.
		String outRealPath=serverPath.concat(File.separator).concat(entryName.replace("/",File.separator));
		// skip entries that would be written outside the target directory
		if(!new File(outRealPath).getCanonicalPath().startsWith(new File(serverPath).getCanonicalPath()+File.separator)){
			return "";
		}
		// The parent folder is everything before the last separator, and it is created first so
		// FileOutputStream can open the file.
		File outFile=new File(outRealPath.substring(0,outRealPath.lastIndexOf(File.separator)));
		if(!outFile.exists()){
			outFile.mkdirs();
		}
		// A directory entry such as img/ ends in a separator, so the parent computed above is the
		// directory itself. Once it has been created it is detected here, and no file is written.
		if(new File(outRealPath).isDirectory()){
			return "";
		}
		OutputStream os=new FileOutputStream(outRealPath);
		// Copies in 1024-byte chunks until read reports no more bytes; the output is closed even
		// if a read or write fails.
		byte[] bt=new byte[1024];
		int len;
		try{
			while((len=is.read(bt))>0){
				os.write(bt,0,len);
			}
		}finally{
			os.close();
		}
		return outRealPath;
	}
	/**
	 *加载用例过滤项
	 */
	public ActionForward loadCaseFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params=new JSONObject();
		params.put("projectId",getUserSummary(request).getProjectID());
		// Both project id and user id come from the session, so the filter list is requested for
		// the current user within the current project.
		params.put("userId",getUserSummary(request).getUserID());
		json =testCaseService.loadCaseFilter(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward loadAllUsers(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject param=new JSONObject();
		JSONObject returnJson=new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		returnJson=testCaseService.loadAllUsers(param);
		// The result is written through the response writer directly rather than writeResponse.
		response.getWriter().write(returnJson.toString());
		return null;
	}
	/**
	 * 加载过滤条件
	 */
	public ActionForward loadCaseFilterCondtion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param=new JSONObject();
		// filterId passes through raw, scoped by the session's project.
		param.put("filterId", request.getParameter("filterId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json=testCaseService.loadCaseFilterCondtion(param);
		writeResponse(response,json.toString());
		return null;
	}
	/**
	 * 添加用例过滤条件
	 */
	public ActionForward addCaseFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params=new JSONObject();
		params.put("projectId",getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());
		params.put("id", request.getParameter("id"));
		// filterName and detail are decoded as text; id passes through raw beside the session's
		// project and user.
		params.put("filterName",Ixvavex.getUTFString(request.getParameter("filterName")));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		writeResponse(response,testCaseService.addCaseFilter(params).toString());
		return null;
	}
	/**
	 * 删除用例过滤项
	 */
	public ActionForward deleteCaseFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params=new JSONObject();
		// The filter is removed by its raw id within the session's project.
		params.put("id", request.getParameter("id"));
		params.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response,testCaseService.deleteCaseFilter(params).toString());
		return null;
	}
	/**
	 * 过滤查询用例列表
	 */
	public ActionForward queryCaseByFilterId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params=new JSONObject();
		// The filter id selects a saved filter whose conditions the service applies to the session
		// project's cases.
		params.put("filterId", request.getParameter("filterId"));
		params.put("projectId",getUserSummary(request).getProjectID());
		writeResponse(response,testCaseService.queryCaseByFilterId(params).toString());
		return null;
	}
	
}
