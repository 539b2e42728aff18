/*
 * Struts dispatch handlers manage project attachments: uploading files, adding links, saving
 * remarks, listing, deleting and downloading, with files kept under the web root's
 * "file/<projectId>" folder. Most handlers copy request parameters and the session user's project
 * id and name into a JSONObject, or parse a multipart body with commons-fileupload capped at
 * maxPostSize. They then pass that to a new UploadServiceImpl and send the resulting JSON through
 * writeResponse. The download handlers instead get the file's bytes from getFileToByte and stream
 * them as an attachment. dwonLoad serves a file from the tmpFile area and deletes it afterwards.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.service.impl.UploadServiceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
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

public class UploadAction extends BaseAction implements IFINALNAME {

	/**
	 * Cap on a whole multipart request body, 30 × 1024 × 1024 = 31,457,280 bytes; a larger body
	 * makes parseRequest throw, which the caller's catch block handles.
	 */
	private int maxPostSize = 30 * 1024 * 1024;

	/**
	 * 将文件和附件一起添加
	 * 
	 */
	public ActionForward addRequirementFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The encoding must be set before any getParameter call, or the parameters below would
		// already have been decoded with the container's default.
		request.setCharacterEncoding("utf-8");
		JSONObject json = new JSONObject();
		String tier = request.getParameter("tier");
		String modelType = request.getParameter("modelType");
		String modelId = request.getParameter("modelId");
		String remark = request.getParameter("remark");
		String modifyDate = request.getParameter("modifyDate");
		String size = request.getParameter("size");
		String path = getContextPath(request, "/file/");
		try {
			UserSummary summary = getUserSummary(request);
			JSONObject local = new JSONObject();
			local.put("moduleId", request.getParameter("modelId"));
			local.put("projectId", getUserSummary(request).getProjectID());
			local.put("userName", getUserSummary(request).getUserName());
			local.put("module", modelType);
			// Appends the session project id, so project 7 gets ".../7" below the file folder.
			path += "/" + getUserSummary(request).getProjectID();
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// File items up to 4096 bytes stay in memory; larger ones are spooled to temporary
			// disk files by the factory.
			factory.setSizeThreshold(1024 * 4);
			// 定义上传文件总大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			// 解析请求中的文件项
			List<FileItem> items = upload.parseRequest(request);
			UploadServiceImpl service = new UploadServiceImpl();
			// Integer.parseInt throws on a missing or non-numeric modelType or modelId, and that
			// lands in the catch block as "fail".
			json = service.addRequirementFile(items, path, summary
					.getUserName(), summary.getProjectID(), Integer
					.parseInt(modelType), Integer.parseInt(modelId),
					modifyDate, remark, size, tier);

			// Added to the service's own result, overwriting any "info" key it already had.
			json.put("info", "success");
		} catch (Exception e) {
			// Any failure, such as an oversized body, a parse error or a service exception, is
			// reported as info "fail".
			json.put("info", "fail");
			e.printStackTrace();
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 添加链接
	 * 
	 */
	public ActionForward addUrl(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		String modelType = request.getParameter("modelType");
		String modelId = request.getParameter("modelId");
		String fileName = request.getParameter("fileName");
		String remark = request.getParameter("remark");
		try {
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("userName", getUserSummary(request).getUserName());
			params.put("moduleId", modelId);
			params.put("moduleType", modelType);
			params.put("fileName", fileName);
			params.put("remark", remark);
			UploadServiceImpl service = new UploadServiceImpl();
			json = service.addUrl(params);
		} catch (Exception e) {
			e.printStackTrace();
			// The client sees flag false only when an exception was thrown; otherwise the
			// service's JSON is sent unchanged.
			json.put("flag", false);
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 保存备注
	 * 
	 */
	public ActionForward saveRemark(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		request.getParameter("remark");
		try {
			JSONObject params = new JSONObject();
			params.put("id", request.getParameter("id"));
			params.put("remark", Ixvavex.getUTFString(request
					.getParameter("remark")));
			params.put("projectId", getUserSummary(request).getProjectID());
			UploadServiceImpl service = new UploadServiceImpl();
			json = service.saveRemark(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the service call threw, the empty object "{}" is sent.
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询文件数据
	 * 
	 */
	public ActionForward loadFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		String modelType = request.getParameter("modelType");
		String modelId = request.getParameter("modelId");
		String tier = request.getParameter("tier");

		try {
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("moduleId", modelId);
			params.put("moduleType", modelType);
			params.put("tier", tier);

			UploadServiceImpl service = new UploadServiceImpl();
			json = service.loadFiles(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除文件
	 * 
	 */
	public ActionForward deleteFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		try {

			// Base folder is the web application's real root plus "file/"; the service receives it
			// together with the project id and the detail text.
			String path = servlet.getServletContext().getRealPath("/").concat(
					"file/");

			JSONObject params = new JSONObject();

			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("path", path);
			params.put("detail", Ixvavex.getUTFString(request
					.getParameter("detail")));

			UploadServiceImpl service = new UploadServiceImpl();
			json = service.deleteFiles(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 下载文件
	 * 
	 */
	public ActionForward downLoadFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		OutputStream fie = null;
		try {
			String root = servlet.getServletContext().getRealPath("/").concat(
					"file/");

			// Downloads are confined to the session project's folder, e.g. "<root>file/7/" for
			// project 7; savePath and fileName are resolved under it by the service.
			root += getUserSummary(request).getProjectID() + "/";

			String fileName = Ixvavex.getUTFString(request
					.getParameter("fileName"));

			String filePath = request.getParameter("savePath");

			UploadServiceImpl service = new UploadServiceImpl();

			byte[] arr = service.getFileToByte(root, filePath, fileName);
			// When the service returns null, nothing is written and the response body stays empty.
			if (arr != null) {
				fie = response.getOutputStream();
				// URL-encodes the name for the header, so "a b.txt" becomes "a+b.txt".
				fileName = URLEncoder.encode(fileName, "UTF-8");
				response.setHeader("Content-Disposition",
						"attachment;filename=" + fileName + "");
				fie.write(arr);
				fie.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the response stream even when the write fails.
			if (fie != null) {
				fie.close();
			}
		}

		return null;
	}

	/**
	 * 添加文件
	 * 
	 */
	public ActionForward uploadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		request.getParameter("modelType");
		request.getParameter("modifyDate");
		request.getParameter("size");

		String path = servlet.getServletContext().getRealPath("/");
		path += "/" + getUserSummary(request).getProjectID();

		try {
			getUserSummary(request);
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			// 定义上传文件总大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			// 解析请求中的文件项
			upload.parseRequest(request);

			new UploadServiceImpl();

		} catch (Exception e) {

			e.printStackTrace();
		}
		// Responds with the empty JSON object "{}" whatever the outcome.
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward uploadBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		/**
		 * timePath:图片保存地址
		 * bugId:bug的id
		 */
		JSONObject json = new JSONObject();
		request.setCharacterEncoding("utf-8");
		String path = servlet.getServletContext().getRealPath("/");
		int projectId = getUserSummary(request).getProjectID();
		// When the session has no positive project id, the projectId request parameter is used; a
		// missing value makes parseInt throw before the try, so the exception leaves the method.
		if (projectId <= 0) {
			projectId = Integer.parseInt(request.getParameter("projectId"));
		}
		// Uploads land under "<root>file/<projectId>/", e.g. "<root>file/7/" for project 7.
		path = path + "file/" + projectId + "/";
		String timePath = request.getParameter("timePath");
		String bugId = request.getParameter("bugId");
		Integer userId = getUserSummary(request).getUserID();
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			// 定义上传文件总大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			// 解析请求中的文件项
			List<FileItem> items = upload.parseRequest(request);
			// Without a timePath, a new one is made from the current time, giving a fresh folder
			// name.
			if (timePath == null || "".equals(timePath)) {
				timePath = StringUtil.getTime().toString();
			}
			UploadServiceImpl service = new UploadServiceImpl();
			json = service.uploadBugFile(items, path, timePath, bugId,
					projectId, userId);
			// The timePath is echoed back, which is the value downLoadBugFile later expects as its
			// timePath parameter.
			json.put("timePath", timePath);
		} catch (Exception e) {

			e.printStackTrace();
		}
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward downLoadBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		request.setCharacterEncoding("utf-8");
		String fileFlag = request.getParameter("flag");
		String filePath = "";
		// Flag "1" selects the runCase folder and any other value selects bug; a missing flag
		// throws a NullPointerException before the try.
		if (fileFlag.equals("1")) {
			filePath = "runCase";
		} else {
			filePath = "bug";
		}
		int pId = getUserSummary(request).getProjectID();
		String path = servlet.getServletContext().getRealPath(
				"/file/" + pId + "/" + filePath + "/");
		String date = request.getParameter("timePath");
		// Wraps the folder as "/<timePath>/"; a missing timePath makes concat throw a
		// NullPointerException.
		String timePath = "/".concat(date).concat("/");
		String fileName = request.getParameter("fileName");
		// fileName is the stored file's name; showName is only the name offered to the browser in
		// the header.
		String showName = request.getParameter("showName");
		OutputStream fie = null;
		try {
			UploadServiceImpl service = new UploadServiceImpl();
			byte[] arr = service.getFileToByte(path, timePath, fileName);
			if (arr != null) {
				fie = response.getOutputStream();
				showName = URLEncoder.encode(showName, "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename="
						+ showName + "");
				fie.write(arr);
				fie.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fie != null) {
				fie.close();
			}
		}
		return null;
	}

	/**
	 * @Title: dwonLoad
	 * @Description: 文件下载
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward dwonLoad(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		OutputStream fos = null;
		InputStream fis = null;
		File uploadFile = null;

		String path = request.getParameter("path");
		String basePath = getContextPath(request, "/" + tmpFile);
		path = getContextPath(request, path);
		System.out.println("文件路径" + path);
		uploadFile = new File(path);
		// Refuses any path that isInsideFolder does not place under the tmpFile base, and throws
		// FileNotFoundException out of the handler.
		if (basePath == null || !isInsideFolder(new File(basePath), uploadFile)) {
			throw new FileNotFoundException(path);
		}
		// Opened outside the try, so if opening fails the finally block below never runs and
		// nothing is deleted.
		fis = new FileInputStream(uploadFile);
		try {
			bis = new BufferedInputStream(fis);

			fos = response.getOutputStream();
			bos = new BufferedOutputStream(fos);

			response.setContentType(getContentType(uploadFile.getName()));
			// 文件名转码一下，不然会出现中文乱码
			response.setHeader("Content-Disposition", "attachment;filename="
					+ java.net.URLEncoder.encode(uploadFile.getName(), "utf-8"));
			response.setHeader("Cache-Control", "max-age=0");
			response.setHeader("Pragma", "public");

			// The buffer is sized from available() on the freshly opened stream, so the whole file
			// is sent as one block.
			int lenth = bis.available();
			byte[] buffer = new byte[lenth];
			bis.read(buffer);
			bis.close();
			bos.write(buffer);
			bos.flush();
			bos.close();
		} finally {
			fis.close();
			System.gc();
			// The file is deleted after every send, successful or not; if deletion fails, it is
			// scheduled for removal at JVM exit.
			boolean delFlag = uploadFile.delete();// 删除成功后delFlag将返回true
			if (!delFlag) {
				uploadFile.deleteOnExit();
			}
		}
		return null;
	}

	/**
	 * Chooses a MIME type from the extension after the last dot: "report.xls" gives the Excel
	 * type, while "report.XLS" or "notes" give application/octet-stream because the match is exact
	 * and case-sensitive.
	 */
	private String getContentType(String fileName) {
		String type = fileName.lastIndexOf(".") < 0 ? "" : fileName
				.substring(fileName.lastIndexOf("."));
		if (type.equals(".xls")) {
			return "application/vnd.ms-excel";
		}
		return "application/octet-stream";
	}
}
