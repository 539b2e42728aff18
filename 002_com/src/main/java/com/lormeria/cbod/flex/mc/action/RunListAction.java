/*
 * Struts action methods behind a test-run screen. Each one reads request parameters and the
 * logged-in user's summary, packs them into a JSONObject and hands it to the run-list service, or
 * to an upload service for attachments. It then writes the JSON reply to the response and returns
 * a null forward, so no page is rendered. Several methods prefer a non-empty projectId parameter
 * and fall back to the session user's project. File methods build paths under a "file/" folder
 * below the context path with one subfolder per project id. Download and delete check the target
 * with isInsideFolder before touching it, and the export writes a temporary spreadsheet, streams
 * it and deletes it.
 */
package com.lormeria.cbod.flex.mc.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.mc.service.inter.RunListService;
import com.lormeria.cbod.flex.service.impl.UploadServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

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

public class RunListAction extends BaseAction{
	//01.上传附加的最大的文件是15M
	private int maxPostSize = 15 * 1024 * 1024;
	/**
	 * Fetched once when the action instance is built, so every request this instance serves shares
	 * the same service object.
	 */
	private RunListService runListService = ServiceFactory.getInstance()
			.getRunListService();
	
	/**
	  * 功   能: 返回当前执行用户的登录名和用户id
	  * @return
	  * @throws Exception
	  */ 
	public ActionForward checkExecuteUser(ActionMapping mapping, ActionForm form,
		 HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Replies with a two-key object, userName and userId, both taken from the session user
		// summary rather than from request parameters.
		JSONObject returnObj=new JSONObject();
		returnObj.put("userName", getUserSummary(request).getLoginname());
		returnObj.put("userId", getUserSummary(request).getUserID());
		writeResponse(response,returnObj.toString());
		return null;
	}
	/**
	 * 功能描述：保存测试结果
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveCaseState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("caseId", request.getParameter("caseId"));
		params.put("caseState", request.getParameter("caseState"));//保存完成状态
		// Raw carriage returns and line feeds in stepArr are turned into the two-character
		// sequences backslash-r and backslash-n before parsing, so a step text typed over two
		// lines reaches the JSON parser as an escape and comes back as one string holding a
		// newline.
		params.put("stepArr", JSONArray
				.fromObject(Ixvavex.getUTFString(
						request.getParameter("stepArr")).replaceAll("\r",
						"\\\\r").replaceAll("\n", "\\\\n")));
		params.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));//测试步骤结果描述
		params.put("caseId", request.getParameter("caseId"));
		params.put("errordesc", Ixvavex.getUTFString(request.getParameter("errordesc")));//错误描述信息
		params.put("flag", request.getParameter("flag"));
		// Project, user name and user id come only from the session here; the desktop variant
		// below takes projectId from the request instead.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userName", getUserSummary(request).getLoginname());//执行名
		params.put("userId", getUserSummary(request).getUserID());		
		params.put("cycleId",request.getParameter("cycleId"));
		// The service's JSON result is written verbatim, so its keys form the reply the page
		// reads.
		json = runListService.saveCaseState(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * Sends one state and one error description together with a list of case ids in a single
	 * service call; unlike saveCaseState it passes no userId, stepArr or desc.
	 */
	public ActionForward BatchsaveCaseState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("caseState", request.getParameter("caseState"));//保存完成状态
		// caseIdArr must be JSON array text, for example [12,15], which fromObject turns into a
		// JSONArray.
		params.put("caseArr", JSONArray.fromObject(request.getParameter("caseIdArr")));
		params.put("errordesc", Ixvavex.getUTFString(request.getParameter("errordesc")));//错误描述信息
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userName", getUserSummary(request).getLoginname());//执行名
		params.put("cycleId",request.getParameter("cycleId"));
		json = runListService.BatchsaveCaseState(params);
		writeResponse(response, json.toString());
		return null;
	}
	
    /**
     * 功能： 跟据条件更新用例的状态为批量操作
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
	public ActionForward BatchsaveCaseStateForMyTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("caseState", request.getParameter("caseState"));//保存完成状态
		params.put("caseArr", JSONArray.fromObject(request.getParameter("caseIdArr")));
		params.put("errordesc", Ixvavex.getUTFString(request.getParameter("errordesc")));//错误描述信息
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userName", getUserSummary(request).getLoginname());//执行名	
		params.put("cycleId",request.getParameter("cycleId"));
		// condition is forwarded as raw text; how it selects cases is left to
		// BatchsaveCaseStateForMyTask in the service.
		params.put("condition",request.getParameter("condition"));
		// The module id comes from the session summary attribute, not from the request, so the
		// batch is bound to the module the user last had selected.
		params.put("moduleId",getUserSummary(request).getAttributeModuleId());
		
		json = runListService.BatchsaveCaseStateForMyTask(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 功能描述：上传附件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward upLoadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Set before any parameter is read, since the servlet API applies a request encoding only
		// to parameters read after it is set.
		request.setCharacterEncoding("utf-8");
		JSONObject json = new JSONObject();	
		String modelType = request.getParameter("modelType");//附加用例类型
		String modelId = request.getParameter("modelId");//相关用例id
		String remark = request.getParameter("remark");//描述
		String modifyDate = request.getParameter("modifyDate");//日期
		String size = request.getParameter("size");//附加大小
		// 附加保存的路径
		String path = getContextPath(request, "/file/");
		String cycleId=request.getParameter("cycleId");
		// A missing or empty cycleId becomes "0" so that Integer.parseInt in the save call always
		// has a number to parse.
		if(cycleId==null||cycleId.equals("")){
			cycleId="0";
		}
		try {
			UserSummary summary = getUserSummary(request);
			JSONObject lockObj = new JSONObject();
			lockObj.put("moduleId", request.getParameter("modelId"));
			//添加projectId
			if(getUserSummary(request).getProjectID()!=-1 && !StringUtil.isNotBlank(request.getParameter("projectId"))){
				lockObj.put("projectId",getUserSummary(request).getProjectID());
			}else{
				lockObj.put("projectId",request.getParameter("projectId"));
			}
			lockObj.put("userName", getUserSummary(request).getLoginname());
			lockObj.put("module", modelType);
			lockObj.put("cycleId",cycleId);
			
			// Files for a project go into a subfolder named by its id, the same layout that
			// downFile and delMcmCaseFile rebuild.
			path += "/"+lockObj.getString("projectId");
			// 文件解释器负责解释上传文件的信息
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 设置缓冲区大小
			factory.setSizeThreshold(4096);
			// 创建文件上传的处理对象
			ServletFileUpload upload = new ServletFileUpload(factory);
			// 设置上传最大值
			upload.setSizeMax(maxPostSize);
			// 解释请求对象，返回文件对象列表
			List<FileItem> fileItems = upload.parseRequest(request);
			//文件信息保存到数据库
			UploadServiceImpl uploadService=new UploadServiceImpl();
			// Reached only after parseRequest succeeds; an oversized request makes parseRequest
			// throw, and non-numeric modelType, modelId or cycleId make parseInt throw, and each
			// case lands in the catch below.
			json=uploadService.addRunFile(fileItems,path,summary.getLoginname(),lockObj.getInt("projectId"),Integer.parseInt(modelType),Integer.parseInt(modelId),modifyDate,remark,size,Integer.parseInt(cycleId));
			// The success flag is added to whatever object addRunFile returned, so the reply
			// carries the service's keys plus flag.
			json.put("flag","success");
		} catch (Exception ex) {
			log.error(ex.getMessage());
			// If the failure happens before addRunFile returns, json is still the empty object
			// made at the start, so the reply is just {"flag":"fail"}.
			json.put("flag","fail");
			ex.printStackTrace();
		}			
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 功能描述：下载文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 * @return
	 */
	public ActionForward downFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A non-empty projectId parameter wins; otherwise the session project is converted to
		// text.
		String projectId="";
		if(request.getParameter("projectId") == null || request.getParameter("projectId").equals("")){
			projectId=getUserSummary(request).getProjectID().toString();
		}else{
			projectId=request.getParameter("projectId");
		}
		// fileBase is the root for the containment check below, while realPath adds the project
		// folder.
		String fileBase = getContextPath(request, "/").concat("file/");
		String realPath = fileBase.concat(projectId).concat("/");
		String strFileObj = Ixvavex.getUTFString(request
				  .getParameter("fileObj"));
		// fileObj must be JSON with filePath, fileName and fileLable keys; getString throws if one
		// is absent, and the catch below does not cover these lines.
		JSONObject caseFile = JSONObject.fromObject(strFileObj);
		// For example, project 7, filePath "case/3" and fileName "a.txt" give fileBase +
		// "7/case/3/a.txt".
		String localFilePath = realPath.concat(
				caseFile.getString("filePath")).concat("/")
				.concat(caseFile.getString("fileName"));
		InputStream is = null;
		ServletOutputStream out = null;
		try {
			File file = new File(localFilePath);
			// When the file is missing or isInsideFolder rejects it, nothing is written and the
			// response stays empty.
			if (file.exists() && isInsideFolder(fileBase, file)) {
				// 解决中文问题
				String browserName = request.getHeader("User-Agent");
				String filename = caseFile.getString("fileLable");
				// Firefox receives the UTF-8 bytes of the name reread as ISO-8859-1 in the header;
				// every other browser gets the URL-encoded name.
				if (browserName.contains("Firefox")) {
					filename = new String(filename.getBytes("UTF-8"), "ISO-8859-1");
				} else {
					filename = URLEncoder.encode(filename, "UTF-8");
				}
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition", "attachment;filename="
						+ filename);
				// 获取要下载的文件的byte数组形式
				byte[] byteArray = null;
				is = new FileInputStream(file);
				// The whole file is loaded into one array and written in one call, so memory use
				// grows with file size.
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);
				is.close();
				out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
			}

			// out is non-null only when a file was sent, so closing is skipped on the empty path;
			// exceptions are logged and swallowed, and the method still returns null.
			if (out != null)
				out.close();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 功能描述：删除测试用例步骤附加
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delMcmCaseFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnObj = new JSONObject();
		String realPath = getContextPath(request, "/");		
		String fileBase = realPath.concat("file/");
		String strFileObj = Ixvavex.getUTFString(request
				.getParameter("fileObj"));
		JSONObject caseFile = JSONObject.fromObject(strFileObj);
		
		// Only a missing projectId falls back to the session; an empty parameter is kept as an
		// empty string.
		if(request.getParameter("projectId") == null){
			caseFile.put("projectId", getUserSummary(request).getProjectID());
		} else {
			caseFile.put("projectId", request.getParameter("projectId"));
		}
		
		// filePath is rewritten to an absolute path, for example project 7 with "case/3/a.txt"
		// gives realPath + "file/7/case/3/a.txt", and the service receives this rewritten value.
		caseFile.put("filePath",realPath.concat("file/").concat(caseFile.getString("projectId")).concat("/").concat(caseFile.getString("filePath")));
		try {			
			// The check is against the project's own folder, narrower than downFile, which checks
			// against the whole file root; a rejected path throws and ends in flag false without
			// calling the service.
			if (!isInsideFolder(fileBase.concat(caseFile.getString("projectId")), new File(caseFile.getString("filePath")))) {
				throw new IllegalArgumentException("filePath");
			}
			runListService.delMcmCaseFile(caseFile);
			// This reply uses boolean flags, unlike upLoadFile's "success" and "fail" strings.
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		writeResponse(response, returnObj.toString());
		return null;		
	}
	/**
	 * 功能描述：根据执行条件获取用例和子用例列表(获取的测试用例信息包括测试步骤附加和Bug附加)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getRuncaseById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("caseId", request.getParameter("caseId"));//用例Id
		params.put("type", request.getParameter("type"));//用例类型
		String projectIdString = request.getParameter("projectId");
		int projectId = -1;
		// A non-empty projectId is parsed to int, and a non-numeric value throws
		// NumberFormatException out of the method; otherwise the session project is used.
		if (projectIdString != null && projectIdString.length() > 0){
			projectId = Integer.parseInt(projectIdString);
			
		} else {
			projectId = getUserSummary(request).getProjectID();
		}
		params.put("projectId", projectId);//项目id
		params.put("cycleId",request.getParameter("cycleId"));
		params.put("runState", request.getParameter("runState"));
		params.put("executeUser", request.getParameter("executeUser"));
		json = runListService.getRuncaseById(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 功能描述：统计测试计划下的用例和需求状态
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward countPlanCaseAndReq(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("tier", request.getParameter("tier"));//测试计划层级
		//优先使用请求传入的projectId
		if(!(request.getParameter ("projectId") == null || "".equals(request.getParameter ("projectId")))){
			param.put("projectId",  request.getParameter ("projectId"));
		} else {
			param.put("projectId", getUserSummary(request).getProjectID());
		}
		writeResponse(response, runListService.countPlanCaseAndReq(param)
				.toString());
		return null;
	}
	/**
	 * 功能描述：统计循环集下的用例和需求状态
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward countCycleCaseAndReq(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("planId", request.getParameter("planId"));//测试计划id
		//优先使用请求传入的projectId
		if(!(request.getParameter ("projectId") == null || "".equals(request.getParameter ("projectId")))){
			param.put("projectId",  request.getParameter ("projectId"));
		} else {
			param.put("projectId", getUserSummary(request).getProjectID());
		}
		writeResponse(response, runListService.countCycleCaseAndReq(param)
				.toString());
		return null;
	}
	/**
	 * 功能描述：统计测循环集及子下的用例和需求状态
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward countCycleSetCaseByCycleId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("cycleId", request.getParameter("cycleId"));//循环集id
		if(!(request.getParameter ("projectId") == null || "".equals(request.getParameter ("projectId")))){
			param.put("projectId",  request.getParameter ("projectId"));
		} else {
			param.put("projectId", getUserSummary(request).getProjectID());
		}
		// The start and end dates are forwarded unparsed, so their format is whatever
		// countCycleSetCaseByCycleId expects.
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		writeResponse(response, runListService.countCycleSetCaseByCycleId(param).toString());
		return null;
	}
	/**
	 * 功能描述：导出
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// The export always uses the session project; the request only supplies detail and the
		// download name.
		UserSummary summary = getUserSummary(request);
		// 附加保存的临时路径
		String path = getContextPath(request, "").concat("/tmpFile");
		File tmpFile = new File(path);	
		// The temporary folder is created on first use, including missing parent folders.
		if(!tmpFile.exists()){
			tmpFile.mkdirs();
		}
		// The temporary file is named after StringUtil.getTime() with an .xls extension, and this
		// filePath is the one read back and deleted below.
		String filePath = path + "/" + StringUtil.getTime() + ".xls"; // 本地路径
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("filePath", path+"/" + StringUtil.getTime() + ".xls");
		param.put("detail",Ixvavex.getUTFString(request.getParameter("detail")));
		// Only a true result from the service streams a file; on false the response is left empty.
		if (runListService.outReportData(param, filePath)) {
			byte[] byteArray = null;
			String tmpFileName = Ixvavex.getUTFString(request
					.getParameter("fileName"));
			// The download name is URL-encoded for every browser, unlike downFile's Firefox
			// branch.
			String filename = URLEncoder.encode(tmpFileName, "UTF-8");

			response.setHeader("Content-Disposition", "attachment;filename="
					+ filename);
			
			// The finally block closes the input and deletes the temporary file even when writing
			// to the client throws.
			InputStream input = new FileInputStream(filePath);// 获取要下载的文件的字节输入流
			try {
				int lenth = input.available();
				byteArray = new byte[lenth];
				input.read(byteArray);
				OutputStream out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
				out.close();
				// The deletion in finally therefore runs at least two seconds after the output is
				// closed, and the request thread is held for that time.
				Thread.sleep(2000);// 设置线程停留2秒
			} finally {
				input.close();
				// 删除SERVER上的临时文件
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		
		return null;
		
	}
	
/**************************************桌面******************************************************************/
	/**
	 * 功能描述：保存测试结果
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveCaseStateForDeskTop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Same as saveCaseState except that projectId is taken from the request as raw text, with
		// no session fallback.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("caseId", request.getParameter("caseId"));
		params.put("caseState", request.getParameter("caseState"));//保存完成状态
		params.put("stepArr", JSONArray
				.fromObject(Ixvavex.getUTFString(
						request.getParameter("stepArr")).replaceAll("\r",
						"\\\\r").replaceAll("\n", "\\\\n")));
		params.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));//测试步骤结果描述
		params.put("caseId", request.getParameter("caseId"));
		params.put("errordesc", Ixvavex.getUTFString(request.getParameter("errordesc")));//错误描述信息
		params.put("flag", request.getParameter("flag"));
		params.put("projectId", request.getParameter("projectId"));
		params.put("userName", getUserSummary(request).getLoginname());//执行名
		params.put("userId", getUserSummary(request).getUserID());		
		params.put("cycleId",request.getParameter("cycleId"));
		json = runListService.saveCaseState(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 功能描述：根据执行条件获取用例和子用例列表(获取的测试用例信息包括测试步骤附加和Bug附加)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getRuncaseByIdForDeskTop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("caseId", request.getParameter("caseId"));//用例Id
		params.put("type", request.getParameter("type"));//用例类型
		
		// projectId is passed through as raw text with no session fallback, unlike getRuncaseById,
		// which parses it to int.
		params.put("projectId", request.getParameter("projectId"));//项目id

		params.put("cycleId",request.getParameter("cycleId"));
		params.put("runState", request.getParameter("runState"));
		params.put("executeUser", request.getParameter("executeUser"));
		// Calls the service's desktop variant rather than getRuncaseById.
		json = runListService.getRuncaseByIdForDeskTop(params);
		writeResponse(response, json.toString());
		return null;
	}

/**************************************桌面END******************************************************************/	
}
