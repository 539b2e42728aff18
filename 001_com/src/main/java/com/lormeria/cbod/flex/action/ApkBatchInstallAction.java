/*
 * Struts handlers for batch APK installation runs: uploading APK files, listing and deleting them,
 * finding available runner machines, and starting, suspending, resuming, stopping and reading the
 * data of named runs. Each handler copies session or request values into a JSONObject, hands it to
 * the ApkService, and writes that service's JSON result to the response. Each returns null, so no
 * forward follows. uploadApk and deleteApk build the same per-project folder path. deleteApk
 * rejects a file name that resolves outside that folder before it calls the service.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ApkService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ApkBatchInstallAction extends BaseAction{

    /**
     * Obtained once per action instance from the ServiceFactory singleton and shared by every
     * handler below.
     */
    private ApkService apkService = ServiceFactory.getInstance().getApkService();
	
	public ActionForward uploadApk(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException{
		JSONObject json = null;
		
		// The summary is read from the "Summary" session attribute directly rather than through
		// getUserSummary.
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		// With project id 7 the path becomes the context path, then "file", a separator, "7", a
		// separator and "apk".
		String path = getContextPath(request,"/");
		path += "file".concat(File.separator);
		path += summary.getProjectID() + File.separator;
		path += "apk";
		File file = new File(path);
		// The folder is created before parsing so the service can write the uploaded files into
		// it; an existing folder is left as it is.
		if (!file.exists())
			file.mkdirs();
		
		DiskFileItemFactory factory = null;
		ServletFileUpload upload = null;
		try{
			
			//解析器工厂 
			factory = new DiskFileItemFactory();
			//设置内存缓存阈值，超过时写入临时文件
			factory.setSizeThreshold(4096);
			//2、根据解析器工厂创建解析器对象
			upload = new ServletFileUpload(factory);
			//3、设置请求文件的总大小
			long maxPostSize = 5242880000L;
			// 5242880000 bytes is 5000 × 1048576, i.e. 5000 MiB for the whole request.
			upload.setSizeMax(maxPostSize);
			// Part headers are decoded as UTF-8 so that non-ASCII file names survive parsing.
			upload.setHeaderEncoding("utf-8");
			//4、使用解析器对象对上传文件的form表格数据进行解析
			List<FileItem> fileItems  = upload.parseRequest(request);
			// The service receives every parsed form item, the target folder and the project id.
			json = apkService.uploadFile(fileItems, path, summary.getProjectID());
		}catch(Exception ex){
			// Any failure, whether in parsing, a size-limit breach or the service, lands here;
			// only the message is logged, and the client gets a generic failure object.
			log.error(ex.getMessage());
			json = new JSONObject();
			json.put("flag",false);
			json.put("errorInfo","upload apk fail");
		}
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查找可用运行机
	 */
	public ActionForward findAvailableRunner(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		// workLineType defaults to "0" when the request omits it.
		JSONObject param = new JSONObject();
		/**
		 * 是否单工作流
		 */
		if(request.getParameter("workLineType") == null)
			param.put("workLineType", "0");
		else
			param.put("workLineType", request.getParameter("workLineType"));
		
		// When fromProject is absent the project id comes from the request; when it is present
		// with any value, even empty, the session user's project is used instead.
		if(request.getParameter("fromProject") == null)
			param.put("projectId", request.getParameter("projectId"));
		else
			param.put("projectId", getUserSummary(request).getProjectID());
		
		// Both values are passed as raw strings and are null when absent.
		param.put("startTime", request.getParameter("startTime"));
		param.put("runnerIp", request.getParameter("runnerIp"));
		
		writeResponse(response, apkService.findAvailableRunnerList(param).toString());
		return null;
	}
	
	/**
	 * 开始运行
	 */
	public ActionForward start(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// Project and user come from the session; the APK, runners, package, operation type and
		// run name are passed as raw strings without Ixvavex.getUTFString.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName", getUserSummary(request).getUserName());
		param.put("apkName",request.getParameter("apkName"));
		param.put("apkId",request.getParameter("apkId"));
		param.put("runners", request.getParameter("runners"));
		param.put("packageName", request.getParameter("packageName"));
		param.put("operateType", request.getParameter("operateType"));
		param.put("runName", request.getParameter("runName"));
		
		writeResponse(response, apkService.startApkInstall(param).toString());
		
		return null;
	}
	
	/**
	 * suspend, resume and stop identify the run by its raw runName alone, with no project id.
	 */
	public ActionForward suspend(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		param.put("runName", request.getParameter("runName"));
		
		writeResponse(response, apkService.suspendRun(param).toString());
		
		return null;
	}
	
	public ActionForward resume(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		param.put("runName", request.getParameter("runName"));
		
		writeResponse(response, apkService.resumeRun(param).toString());

		return null;
	}
	
	public ActionForward stop(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		param.put("runName", request.getParameter("runName"));
		
		writeResponse(response, apkService.stopRun(param).toString());

		return null;
	}
	
	/**
	 * Lists the APKs of the session user's project only.
	 */
	public ActionForward load(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		
		writeResponse(response, apkService.loadApks(param).toString());
		
		return null;
	}
	
	public ActionForward deleteApk(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		
		// The folder is rebuilt exactly as in uploadApk, so a deleted file is looked for where
		// uploads were stored.
		Integer projectID = getUserSummary(request).getProjectID();
	    String path = getContextPath(request,"/");
		path += "file".concat(File.separator);
		path += projectID + File.separator;
		path += "apk";
		String apkName = request.getParameter("apkName");
		String apkPath = path.concat(File.separator).concat(apkName);
		// For apkName "../x.apk" the canonical path resolves to the project folder's x.apk, which
		// lacks the apk-folder prefix, so a failure object is written and the service is never
		// called.
		if (!isInsideFolder(new File(path), new File(apkPath))) {
			JSONObject json = new JSONObject();
			json.put("flag", false);
			json.put("errorInfo", "delete apk fail");
			writeResponse(response, json.toString());
			return null;
		}
		
		// apkId is taken from the request, while apkPath is the checked path computed above.
		param.put("apkId", request.getParameter("apkId"));
		param.put("projectId", projectID);
		param.put("apkPath", apkPath);
		
		writeResponse(response, apkService.deleteApk(param).toString());
		
		return null;
	}
	
	/**
	 * Both paths are made canonical, which resolves ".." segments and symbolic links. The target
	 * is then accepted only if its path begins with the folder path plus a separator. The folder
	 * itself does not pass, since its path lacks the trailing separator.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		String child = target.getCanonicalPath();
		// The separator is appended so that a sibling such as ".../apk2/x" does not match the
		// prefix ".../apk".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return child.startsWith(prefix);
	}
	
	public ActionForward checkRunNameIsExist(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		// Unlike suspend, resume and stop, the run name here goes through Ixvavex.getUTFString and
		// is scoped to the session project.
		param.put("runName", Ixvavex.getUTFString(request.getParameter("runName"))); 
		param.put("projectId", getUserSummary(request).getProjectID());
	 
		JSONObject json = apkService.checkRunNameIsExist(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward readdata(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		
		param.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		param.put("projectId", getUserSummary(request).getProjectID());
		// The request parameter logRecordFlag is passed on under the key recordFlag.
		param.put("recordFlag", request.getParameter("logRecordFlag"));
		
		writeResponse(response, apkService.readData(param).toString());
		
		return null;
	}
	
}
