/*
 * Struts handlers for managing plan templates: listing uploaded templates and their EPS tree,
 * renaming and deleting them, exporting them as a zip download, and importing templates or plans
 * from multipart uploads. Most handlers hand a small JSONObject to TempletManageService and write
 * a JSON reply. Service results that are not already JSON objects are wrapped under returnInfo or
 * bak. File paths given to the service are built from the web app root, through getContextPath or
 * getRealPath with a trailing slash. createProjectByXml has no Struts handler signature and
 * forwards a project, a JDBC connection and a root path straight to the service.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TempletManageService;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;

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

public class TempletManageAction extends BaseAction  {
	/**
	 * One service instance from ServiceFactory, used by every method in this class.
	 */
	private TempletManageService service = ServiceFactory.getInstance().getTempletManageService();
	/**
	 * 获取所有已上传的模板名称数组,以供模板管理页面使用
	 */
	public ActionForward getProjectTemplet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Takes no request input, so the list is not narrowed to the caller's project or user.
		JSONObject json = service.getProjectTemplet();
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取已上传模板的EPS树节点信息，以供模板管理页面使用
	 */
	public ActionForward getAllEpsAndProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = service.getAllEpsAndProject();
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据已上传的项目模板名称获取项目信息，以供模板管理页面使用
	 */
	public ActionForward getProjectForTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The id parameter is passed as a raw string and the service's JSON is written unchanged.
		JSONObject json = service.getProjectForTemplate(request.getParameter("id"));
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 导出计划模板
	 */
	public ActionForward transformProToXml(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// projectId is read from the request here, not from getUserSummary, so any project id the
		// client sends is exported; the path is getContextPath(request, "/").
		params.put("projectId", request.getParameter("projectId"));
		params.put("path", getContextPath(request, "/"));
		JSONObject json = service.transformProToXml(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 判断无任何计划模板
	 */
	public ActionForward getNullProjectTemplet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		// The service result is wrapped under returnInfo so the client reads it from one fixed
		// key.
		json.put("returnInfo", service.getNullProjectTemplet());
	    writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除选中模板与相对应的项目
	 */
	public ActionForward deleteTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// deleteStr is decoded and parsed as a JSON array. Text that is not a JSON array makes
		// JSONArray.fromObject throw before the service is called.
		param.put("arr", JSONArray.fromObject(
				Ixvavex.getUTFString(request.getParameter("deleteStr"))));
		// getRealPath("/") is the web app's directory on disk; the appended slash lets the service
		// add relative file names directly.
		param.put("path", request.getRealPath("/") + "/");
		json.put("returnInfo", service.deleteTemplate(param));
	    writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 项目模板名称修改
	 */
	public ActionForward updateTem(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		JSONObject json = service.updateTem(param);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导出模板
	 */
	public ActionForward exportFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("path", getContextPath(request, "/"));
		// expStr is decoded and parsed as a JSON array, the same way deleteStr is in
		// deleteTemplate.
		param.put("arr", JSONArray.fromObject(
				Ixvavex.getUTFString(request.getParameter("expStr"))));
		byte[] bytes = service.exportFiles(param);
        // When the service returns null, nothing is written at all, so the client gets an empty
        // response rather than a JSON error.
        if (bytes != null) {
            OutputStream outs = null;
            try {
                // The headers are set after getOutputStream but before any byte is written, so
                // they still reach the client, and the zip arrives as an attachment named
                // PlanTemplet.zip.
                outs = response.getOutputStream();
                String filename = "PlanTemplet.zip";
                response.setHeader("Content-Disposition", "attachment;filename=" + filename);
                response.setContentType("application/octet-stream;charset=UTF-8");
                outs.write(bytes);
                outs.flush();
            } finally {
                // Closing in finally releases the stream even if write or flush throws.
                if (outs != null)
                    outs.close();
            }
        }
        return null;
	}
	
	/**
	 * 导入模板操作(上传,添加模板,创建项目)
	 */
	public ActionForward importXml(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The charset must be set before the first parameter or body read to take effect, which is
		// why it comes first here.
		request.setCharacterEncoding("utf-8");
        JSONObject params = new JSONObject();
        params.put("name", request.getParameter("fileName"));
        params.put("realPath", request.getRealPath("/") + "/");
        //创建一个基于硬盘文件的FileItem工厂
        DiskFileItemFactory factory = new DiskFileItemFactory();
        //设置缓存的大小，当上传文件的容量超过缓存时，就放到临时文件
        factory.setSizeThreshold(4096);
        //创建一个文件上传解析器
        ServletFileUpload upload = new ServletFileUpload(factory);
        //解析结果放在List中
        List<FileItem> fileItems = upload.parseRequest(request);
        // The parsed items, uploaded file contents included, go to the service with the file name
        // and root path; its result is returned under returnInfo.
        JSONObject json = new JSONObject();
        json.put("returnInfo", service.importXml(params,fileItems));
	    writeResponse(response, json.toString());
		return null;
	}
	
	/** 创建项目信息通过 XML 导入操作 */
	public void createProjectByXml(ProjectTable project, Connection conn,
	String realPath) throws Exception {
		// Passes the caller's connection through unchanged; no connection is opened or closed in
		// this method.
		service.createProjectByXml(project, conn, realPath);
	}
	
	/**
	 * 导入技术计划--上传及导入(计划导入)
	 */
	public ActionForward importPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		request.setCharacterEncoding("utf-8");
        JSONObject params = new JSONObject();
        params.put("name", request.getParameter("fileName"));
        params.put("realPath", request.getRealPath("/") + "/");
        // Unlike importXml, the plan import also carries the current user id and project id from
        // the user summary.
        params.put("userId", getUserSummary(request).getUserID());
        params.put("projectId", getUserSummary(request).getProjectID());
        //创建一个基于硬盘文件的FileItem工厂
        DiskFileItemFactory factory = new DiskFileItemFactory();
        //设置缓存的大小，当上传文件的容量超过缓存时，就放到临时文件
        factory.setSizeThreshold(4096);
        //创建一个文件上传解析器
        ServletFileUpload upload = new ServletFileUpload(factory);
        //解析结果放在List中
        List<FileItem> fileItems = upload.parseRequest(request);
        JSONObject json = new JSONObject();
        // The result is keyed bak here, not returnInfo as in importXml, so the client must read it
        // under that key.
        json.put("bak", service.importPlan(params, fileItems));
	    writeResponse(response, json.toString());
		return null;
	}
}
