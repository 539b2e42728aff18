/*
 * Struts handlers for user-account administration: editing, removing, paging through, resetting
 * passwords, bulk import from an uploaded file and downloading the import template. Each handler
 * copies request parameters, and where needed the session user's project id or language, into a
 * JSONObject. It passes that to the UserAccountService held by the action and writes the returned
 * JSON with writeResponse. importUser first stores every uploaded file in a time-named folder
 * under file/tmpFile. It then hands each file to the service and deletes it again.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.impl.UserAccountServiceImpl;
import com.lormeria.cbod.flex.service.inter.UserAccountService;

import java.io.File;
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

public class UserAccountAction extends BaseAction {
	/**
	 * Obtained once per action instance from ServiceFactory.getInstance() and used by every
	 * handler below.
	 */
	UserAccountService userService = ServiceFactory.getInstance()
			.getUserAccountServiceImpl();
	/**
	 * Import uploads are capped at 15 × 1024 × 1024 = 15,728,640 bytes for the whole request.
	 */
	private int maxPostSize = 15 * 1024 * 1024;

	public ActionForward editUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		String lang = this.getUserSummary(request).getLang();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("isFree", this.getUserSummary(request).isVersionFree());
		
		params.put("id", request.getParameter("id"));
		params.put("userName", Ixvavex.getUTFString(request
				.getParameter("userName")));
		params.put("realName", Ixvavex.getUTFString(request
				.getParameter("realName")));

		params.put("email", Ixvavex.getUTFString(request.getParameter("email")));
		params.put("role", request.getParameter("role"));
		params.put("password", request.getParameter("password"));
		params.put("enable", request.getParameter("enable"));
		params.put("mobile", request.getParameter("mobile"));
		
		UserSummary userSummary=this.getUserSummary(request);
		// Only a session user named exactly "admin" (a case-sensitive match) sends manager 0;
		// every other user sends their own getManager value.
		if(userSummary.getUserName().equals("admin")){
			params.put("manager", 0);
		}else{
			params.put("manager", userSummary.getManager());
		}
		
		System.out.println(request.getParameter("enable"));
		// The session language is passed alongside the parameters; the service's JSON is written
		// back unchanged.
		json = userService.editUser(params,lang);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward removeUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The ids string is forwarded raw, so its format is whatever removeUser parses.
		params.put("ids", request.getParameter("ids"));

		json = userService.removeUser(params,lang);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward updateUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));

		// Returns one page of all users from the pageIndex and pageCount strings; no user record
		// is changed here.
		json = userService.loadAlluser(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 重置用户密码
	 */
	public ActionForward resetUserPassword(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));

		json = userService.resetUserPassword(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 导入用户信息
	 * 
	 */
	public ActionForward importUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String path = this.getContextPath(request, "");
		// Error output is directed to "<context>/file".
		param.put("errpath", this.getContextPath(request, "").concat("/")
				.concat("file"));
		// Folders are created one level at a time, file, then file/tmpFile, then a folder named
		// from the current time, so each parent exists before its child.
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		boolean flag = true;
		String errorInfo = "";
		try {
			param.put("path", path);
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			// 定义上传文件总大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			// 解析请求中的文件项
			List<FileItem> items = upload.parseRequest(request);
			// 临时文件的保存路径
			String exportFilepath = "";
			String fileName = "";
			// Each non-form item is written to disk, imported and then deleted in finally even if
			// the import throws. With several files, json keeps only the last result, and with
			// none it stays "{}".
			for (FileItem item : items) {
				// 文件如果不是表单字段，输入路径，上传文件
				if (!item.isFormField()) {
					fileName = Ixvavex.formatFileName(item.getName());
					exportFilepath = path.concat("/").concat(fileName);
					log.debug("exportFilePath:" + exportFilepath);
				File file = new File(exportFilepath);
				try {
					item.write(file);
					param.put("fileName", fileName);
					json = userService.importUser(param);
				} finally {
					file.delete();
				}
				}
			}

		} catch (Exception e) {
			// Any upload, write or import failure is reported as flag false with a fixed error
			// message.
			json.put("flag", false);
			json.put("errorInfo", "导入失败！");
			e.printStackTrace();
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	  /**
	  * @Title: outUserModel
	  * @Description:输出用户模版
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * @throws Exception
	  */
	public ActionForward  outUserModel(
		ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Integer projectId = this.getUserSummary(request).getProjectID();
		String path = servlet.getServletContext().getRealPath("/");
		String fileName = null;
		try {
			// The service writes the template straight into the response, so the handler returns
			// null; errors are logged and rethrown to the container.
			UserAccountServiceImpl.outUserModelFile(path, response, projectId);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return null;
	}
}
