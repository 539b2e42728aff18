/*
 * Struts actions that move attachments between the browser and a per-project `file/` area under
 * the web application's directory. Uploads are parsed with commons-fileupload and passed to a new
 * `UploadServiceImpl` created for each request, together with the target directory and the session
 * user's identity. Listing, links, remarks and deletion only forward request values to that
 * service and write back the `JSONObject` it returns. Downloads either get a byte array from the
 * service or read a file themselves and stream it with a `Content-Disposition` attachment header.
 * Every handler returns null, so Struts forwards nowhere and the body written here is the whole
 * response.
 */
package com.lormeria.cbod.flex.action;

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
import com.ralrivo.tc.dao.IFINALNAME;

/**
 * 文件上传与下载
 */
public class UploadAction extends BaseAction {
    /**
     * 文件上传大小20M
     */
    private int maxPostSize = 20 * 1024 * 1024;

    /**
     * 新增需求文档附件(文档、文档附件、执行组、缺陷模块)
     * 参数：modelType ，modelId
     */
    public ActionForward addRequirementFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The encoding must be set before the first `getParameter` call, or the container decodes
        // parameters with its default charset. On a multipart request these parameters can only
        // come from the query string, because the body is consumed later by `parseRequest`.
        request.setCharacterEncoding("utf-8");
        JSONObject json = new JSONObject();
        String moduleType = request.getParameter("modelType");
        String moduleId = request.getParameter("modelId");
        String remark = request.getParameter("remark");
        String modifyDate = request.getParameter("modifyDate");
        String size = request.getParameter("size");
        // The base directory comes from `getContextPath` with `/file/`. The session project ID is
        // appended below, so each project's files go into their own subdirectory.
        String path = getContextPath(request, "/file/");
        try {
            UserSummary summary = getUserSummary(request);
            JSONObject lockObj = new JSONObject();
            lockObj.put("moduleId", request.getParameter("modelId"));
            lockObj.put("projectId", getUserSummary(request).getProjectID());
            lockObj.put("userName", getUserSummary(request).getLoginname());
            lockObj.put("module", moduleType);

            path += "/" + getUserSummary(request).getProjectID();
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // Parts of up to 4096 bytes stay in memory and larger parts are buffered to temporary
            // files. `setSizeMax` limits the whole request to 20 × 1024 × 1024 = 20,971,520 bytes.
            // A larger body makes `parseRequest` throw, which the catch block reports as
            // `info=fail`.
            factory.setSizeThreshold(4096);
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setSizeMax(maxPostSize);
            List<FileItem> fileItems = upload.parseRequest(request);
            UploadServiceImpl uploadService = new UploadServiceImpl();
            // `modelType` and `modelId` must be integer strings. A missing or non-numeric value
            // makes `Integer.parseInt` throw, so the upload ends with `info=fail` and the service
            // is never reached.
            json = uploadService.addRequirementFile(fileItems, path, summary.getLoginname(), summary.getProjectID(), Integer.parseInt(moduleType), Integer.parseInt(moduleId), modifyDate, remark, size);
            // Any `info` key already returned by the service is replaced with `success`.
            json.put("info", "success");
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            json.put("info", "fail");
            ex.printStackTrace();
        }
        // The JSON is written on both the success and failure paths. The client always gets a body
        // and must check `info` rather than the HTTP status.
        writeResponse(response, json.toString());
        return null;
    }

    /**
     * 新增url
     * 参数 ：modelId modelType
     */
    public ActionForward addUrl(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        String moduleType = request.getParameter("modelType");
        String moduleId = request.getParameter("modelId");
        String fileName = request.getParameter("fileName");
        String remark = request.getParameter("remark");
        try {
            // The module ID and type are passed on as raw strings. Parsing and validation are left
            // to the service.
            JSONObject param = new JSONObject();
            param.put("projectId", getUserSummary(request).getProjectID());
            param.put("userName", getUserSummary(request).getLoginname());
            param.put("moduleId", moduleId);
            param.put("moduleType", moduleType);
            param.put("fileName", fileName);
            param.put("remark", remark);
            UploadServiceImpl uploadService = new UploadServiceImpl();
            json = uploadService.addUrl(param);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            // On failure the client receives `flag=false` in the otherwise empty object created
            // above.
            json.put("flag", false);
            ex.printStackTrace();
        }
        writeResponse(response, json.toString());
        return null;
    }

    /***
     * 保存备注
     * 参数：remark、id
     */
    public ActionForward saveRemark(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        String remark = request.getParameter("remark");
        try {
            JSONObject param = new JSONObject();
            param.put("id", request.getParameter("id"));
            // Only the remark goes through `Ixvavex.getUTFString`. The record ID is passed as
            // sent.
            param.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
            param.put("projectId", getUserSummary(request).getProjectID());
            UploadServiceImpl uploadService = new UploadServiceImpl();
            // If the session lookup or the service throws, `json` is still the empty object, so
            // the client receives `{}`.
            json = uploadService.saveRemark(param);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        writeResponse(response, json.toString());
        return null;
    }


    /**
     * 加载文件
     */
    public ActionForward loadFiles(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        String moduleType = request.getParameter("modelType");
        String moduleId = request.getParameter("modelId");
        try {
            JSONObject param = new JSONObject();
            param.put("projectId", getUserSummary(request).getProjectID());
            param.put("moduleId", moduleId);
            param.put("moduleType", moduleType);
            System.out.println("----loadFiles---" + param.toString());
            UploadServiceImpl uploadService = new UploadServiceImpl();
            // The service looks up files by project, module ID and module type. This is the same
            // key that `addRequirementFile` and `addUrl` store under.
            json = uploadService.loadFiles(param);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        writeResponse(response, json.toString());
        return null;
    }

    /**
     * 删除文件或友链
     */
    public ActionForward deleteFiles(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        try {
            // The service gets the absolute `<webroot>/file/` directory and the `detail` payload.
            // It decides from `detail` which entries and files to remove.
            String path = servlet.getServletContext().getRealPath("/") + "/";
            path = path.concat("file/");
            JSONObject param = new JSONObject();
            param.put("projectId", getUserSummary(request).getProjectID());
            param.put("path", path);
            param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
            UploadServiceImpl uploadService = new UploadServiceImpl();
            json = uploadService.deleteFiles(param);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        writeResponse(response, json.toString());
        return null;
    }

    /**
     * 下载文件
     */
    public ActionForward downLoadFiles(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        OutputStream outs = null;
        try {
            String path = servlet.getServletContext().getRealPath("/") + "/";
            path = path.concat("file/");
            // This produces `<webroot>/file/<projectId>/`. The service resolves `savePath` and
            // `fileName` against it and returns the content, or null.
            path += getUserSummary(request).getProjectID() + "/";
            String fileName = Ixvavex.getUTFString(request.getParameter("fileName"));
            String savePath = request.getParameter("savePath");
            UploadServiceImpl uploadService = new UploadServiceImpl();
            byte[] bytes = uploadService.getFileToByte(path, savePath, fileName);
            // When the service returns null, no header or body is written and the response stays
            // empty.
            if (bytes != null) {
                outs = response.getOutputStream();
                // The name is URL-encoded for the header. For example, `a b.doc` becomes
                // `a+b.doc`, because `URLEncoder` encodes spaces as `+`.
                fileName = URLEncoder.encode(fileName, "UTF-8");
                response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
                outs.write(bytes);
                outs.flush();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            // The output stream is closed only if it was opened, that is, only when bytes were
            // found.
            if (null != outs) {
                outs.close();
            }
        }
        return null;
    }

    /**
     * 再次上传
     */
    public ActionForward uploadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        String moduleType = request.getParameter("modelType");
        String modifyDate = request.getParameter("modifyDate");
        String size = request.getParameter("size");
        String path = servlet.getServletContext().getRealPath("/") + "/";
        path += "/" + getUserSummary(request).getProjectID();
        try {
            UserSummary summary = getUserSummary(request);
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setSizeThreshold(4096);
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setSizeMax(maxPostSize);
            List<FileItem> fileItems = upload.parseRequest(request);
            UploadServiceImpl uploadService = new UploadServiceImpl();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        writeResponse(response, json.toString());
        return null;
    }

    /**
     * 缺陷上传文件
     */
    public ActionForward uploadBugFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        request.setCharacterEncoding("utf-8");
        String path = servlet.getServletContext().getRealPath("/") + "/";
        int projectId = 0;
        // A `projectId` parameter overrides the session project. This code runs outside the `try`
        // below, so a non-numeric value makes `Integer.parseInt` throw out of the method instead
        // of producing a JSON reply.
        if (request.getParameter("projectId") == null) {
            projectId = getUserSummary(request).getProjectID();
        } else {
            projectId = Integer.parseInt(request.getParameter("projectId"));
        }
        // This produces `<webroot>/file/<projectId>/`. The service builds the bug-specific
        // subfolders beneath it.
        path += "file/" + projectId + "/";
        String timePath = request.getParameter("timePath");
        String bugId = request.getParameter("bugId");

        Integer userId = getUserSummary(request).getUserID();
        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setSizeThreshold(4096);
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setSizeMax(maxPostSize);
            List<FileItem> fileItems = upload.parseRequest(request);
            // A missing or empty `timePath` is replaced by a value from `StringUtil.getTime()`.
            if (timePath == null || "".equals(timePath)) {
                timePath = StringUtil.getTime().toString();
            }
            UploadServiceImpl uploadService = new UploadServiceImpl();
            json = uploadService.uploadBugFile(fileItems, path, timePath, bugId, projectId, userId, getUserSummary(request).getLoginname());
            // `timePath` is returned so the caller can send it back with later uploads and with
            // `downLoadBugFile`, which needs it to find the folder.
            json.put("timePath", timePath);

        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        writeResponse(response, json.toString());
        return null;
    }


    /**
     * 缺陷下载文件 flag 1：测试结果，其他：缺陷
     */
    public ActionForward downLoadBugFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("utf-8");
        String flag = request.getParameter("flag");
        String folder = "";
        // `flag` must be present, because `equals` on a null value throws before the `try`. The
        // value `1` selects `runCase` and any other value selects `bug`.
        if (flag.equals("1")) {
            folder = "runCase";
        } else {
            folder = "bug";
        }
        String projectId = "";
        if (request.getParameter("projectId") == null) {
            projectId = getUserSummary(request).getProjectID().toString();
        } else {
            projectId = request.getParameter("projectId");
        }
        // For example, project 7 with flag `1` resolves `/file/7/runCase/` to a real path under
        // the web root.
        String path = servlet.getServletContext().getRealPath("/file/" + projectId + "/" + folder + "/");
        // `timePath` is wrapped in slashes, so `abc` becomes `/abc/`. A missing `timePath` makes
        // `concat` throw a `NullPointerException` outside the `try`.
        String timePath = "/".concat(request.getParameter("timePath")).concat("/");
        String fileName = request.getParameter("fileName");
        String showName = request.getParameter("showName");
        OutputStream outs = null;
        try {
            UploadServiceImpl uploadService = new UploadServiceImpl();
            byte[] bytes = uploadService.getFileToByteForBug(path, timePath, fileName);
            if (bytes != null) {
                outs = response.getOutputStream();

                // The browser's file name is `showName`, not the stored `fileName`. It goes
                // through `Ixvavex.getUTFString` and then URL encoding before it is put in the
                // header.
                showName = URLEncoder.encode(Ixvavex.getUTFString(showName), "UTF-8");
                response.setHeader("Content-Disposition", "attachment;filename=" + showName);
                outs.write(bytes);
                outs.flush();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            if (null != outs) {
                outs.close();
            }
        }
        return null;
    }

    /***
     * 桌面版下载文件
     */
    public ActionForward downLoadBugFileDeskTop(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("utf-8");
        String flag = request.getParameter("flag");
        String folder = "";

        if (flag.equals("1")) {
            folder = "runCase";
        } else {
            folder = "bug";
        }
        // `projectId` is taken only from the request. There is no fallback to the session project
        // as in `downLoadBugFile`.
        String path = servlet.getServletContext().getRealPath("/file/" + request.getParameter("projectId") + "/" + folder + "/");
        String timePath = "/".concat(request.getParameter("timePath")).concat("/");
        String fileName = request.getParameter("fileName");
        String showName = request.getParameter("showName");
        OutputStream outs = null;

        try {
            UploadServiceImpl uploadService = new UploadServiceImpl();
            // The lookup and streaming are the same as in `downLoadBugFile`, using the same
            // `getFileToByteForBug` call.
            byte[] bytes = uploadService.getFileToByteForBug(path, timePath, fileName);
            if (bytes != null) {
                outs = response.getOutputStream();
                showName = URLEncoder.encode(Ixvavex.getUTFString(showName), "UTF-8");
                response.setHeader("Content-Disposition", "attachment;filename=" + showName);
                outs.write(bytes);
                outs.flush();
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != outs) {
                outs.close();
            }
        }
        return null;
    }

    /**
     * 按保存路径下载文档文件
     */

    public ActionForward dwonLoadDocFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        OutputStream fos = null;
        InputStream fis = null;
        File uploadFile = null;
        // `savePath` is a full filesystem path, not a path relative to a project directory.
        String path = Ixvavex.getUTFString(request.getParameter("savePath"));
        String fileName = Ixvavex.getUTFString(request.getParameter("fileName"));
        System.out.println("文件路径" + path);
        uploadFile = new File(path);
        // Both paths are compared in canonical form, so `..` segments and symbolic links are
        // resolved first. A file outside the `/file/` tree makes the method throw
        // `FileNotFoundException` before anything is opened or written.
        if (!isInside(new File(getContextPath(request, "/file/")), uploadFile)) {
            throw new FileNotFoundException(path);
        }
        // The input stream is opened before the `try`. The `finally` block therefore only runs,
        // and closes it, once it exists.
        fis = new FileInputStream(uploadFile);
        try {
            //bis 包装缓冲输入流
            bis = new BufferedInputStream(fis);
            //servlet 输出流
            fos = response.getOutputStream();
            bos = new BufferedOutputStream(fos);

            String browserName = request.getHeader("User-Agent");
            // 火狐浏览器不解码URL编码的文件名
            if (browserName != null && browserName.contains("Firefox")) {
                fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
            } else {
                fileName = URLEncoder.encode(fileName, "UTF-8");
            }
            //设置 响应头的 文件 mime类型
            response.setContentType(getContentType(fileName));
            //设置 下载的目标文件名
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
            response.setHeader("Cache-Control", "max-age=0");
            response.setHeader("Pragma", "public");

            // The whole file is read into one array sized by `available()` and written in a single
            // call, so memory use grows with the file's size.
            int lenth = bis.available();
            byte byteArray[] = new byte[lenth];
            bis.read(byteArray);
            bis.close();

            bos.write(byteArray);
            bos.flush();
            bos.close();
        } finally {
            fis.close();
        }

        return null;
    }


    /**
     * 文件下载，下载后删除该文件
     */
    public ActionForward dwonLoad(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        OutputStream fos = null;
        InputStream fis = null;
        File uploadFile = null;
        String path = request.getParameter("path");
        // The `path` parameter is resolved with `getContextPath`, so it is relative to the
        // application. The result must fall inside the `tmpFile` directory checked below.
        path = getContextPath(request, path);
        System.out.println("文件路径" + path);
        uploadFile = new File(path);
        // If the path lies outside the `tmpFile` tree, the exception is thrown before the `try`.
        // Nothing is streamed and nothing is deleted.
        if (!isInside(new File(getContextPath(request, "/" + tmpFile)), uploadFile)) {
            throw new FileNotFoundException(path);
        }
        fis = new FileInputStream(uploadFile);
        try {
            //bis 包装缓冲输入流
            bis = new BufferedInputStream(fis);
            //servlet 输出流
            fos = response.getOutputStream();
            bos = new BufferedOutputStream(fos);
            //设置 响应头的 文件 mime类型
            response.setContentType(getContentType(uploadFile.getName()));
            //设置 下载的目标文件名
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(uploadFile.getName(), "utf-8"));
            response.setHeader("Cache-Control", "max-age=0");
            response.setHeader("Pragma", "public");

            int lenth = bis.available();
            byte byteArray[] = new byte[lenth];
            bis.read(byteArray);
            bis.close();
            bos.write(byteArray);
            bos.flush();
            bos.close();
        } finally {
            fis.close();

            System.gc();

            // Deletion runs in `finally`, so the file is removed even when streaming fails. If the
            // immediate delete returns false, `deleteOnExit` schedules removal when the JVM exits.
            if (!uploadFile.delete()) {
                uploadFile.deleteOnExit();
            }
        }

        return null;
    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private boolean isInside(File base, File file) throws IOException {
        // Both paths are made canonical before they are compared, which resolves `.`, `..` and
        // symbolic links.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that only real children match. With base `/a/file`, the
        // path `/a/file/x` passes but `/a/file2/x` does not.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base directory itself also counts as inside.
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * 返回mime 类型
     *
     * @param fileName
     * @return
     */
    private String getContentType(String fileName) {
        // The substring starts at the last `.`, so `report.v2.xls` yields `.xls`. A name without a
        // dot gets the generic binary type.
        int dot = fileName.lastIndexOf(".");
        if (dot < 0) {
            return "application/octet-stream";
        }
        String type = fileName.substring(dot);
        // The comparison is case-sensitive. `data.XLS` falls through to
        // `application/octet-stream`.
        if (type.equals(".xls")) {
            return "application/vnd.ms-excel";
        } else {
            return "application/octet-stream";
        }
    }


	private boolean isInsideFolder(File base, File file) throws IOException {
		String baseCanonical = base.getCanonicalPath();
		String fileCanonical = file.getCanonicalPath();
		String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical
				: baseCanonical + File.separator;
		return fileCanonical.startsWith(prefix);
	}
}
