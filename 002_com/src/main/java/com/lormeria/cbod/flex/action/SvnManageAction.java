/*
 * Struts dispatch handlers for a tree of nodes stored in a Subversion repository: each collects
 * request parameters into a JSONObject, delegates to SvnManageService and writes its JSON reply
 * with writeResponse, returning null so no forward follows. Every handler that reads nodeSvnPath
 * passes it through Ixvavex.getUTFString first. addFile and modifyFile save the multipart upload
 * into a tmpFile folder below the context path and give the service the saved path as storeDir.
 * downloadFile instead streams raw bytes from the service as an attachment.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileTools;
import com.ixvavex.testcenter.util.SVNClientUtils;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.SvnManageService;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNWCClient;

public class SvnManageAction extends BaseAction
{

    /**
     * Shared service instance from the factory, fetched when the action is constructed.
     */
    private SvnManageService svnManageService = ServiceFactory.getInstance()
            .getSvnManageService();

    /**
     * Returns the service's JSON for the children of the node given by parentId and its repository
     * path.
     */
    public ActionForward getTreeNodes(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        JSONObject params = new JSONObject();
        params.put("parentId", req.getParameter("parentId"));
        // utf转码
        params.put("nodeSvnPath", Ixvavex.getUTFString(req
                .getParameter("nodeSvnPath")));
        JSONObject json = svnManageService.getTreeNodeChildren(params);
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Passes the log message, path, node type, parent and the logged-in user's ID to the service,
     * which creates the directory; its JSON is returned as is.
     */
    public ActionForward createDir(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        JSONObject params = new JSONObject();
        params.put("logMessage", req.getParameter("logMessage"));
        params.put("nodeSvnPath", Ixvavex.getUTFString(req
                .getParameter("nodeSvnPath")));
        params.put("nodeType", req.getParameter("nodeType"));
        params.put("userId", getUserSummary(req).getUserID());
        params.put("parentId", req.getParameter("parentId"));
        JSONObject json = svnManageService.createDir(params);
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Before parsing the upload, deletes any staged file whose name matches the last segment of
     * nodeSvnPath. Each non-field part is written to tmpFile and storeDir is set to its path; with
     * several parts only the last path reaches the single service call after the loop. Any
     * exception, including an upload over 10,485,760 bytes, replies with result false.
     */
    @SuppressWarnings("unchecked")
    public ActionForward addFile(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        // Must run before parameters are read so they are decoded as UTF-8.
        req.setCharacterEncoding("utf-8");
        try
        {
            params.put("nodeSvnPath", Ixvavex.getUTFString(req
                    .getParameter("nodeSvnPath")));
            params.put("userId", getUserSummary(req).getUserID());
            params.put("parentId", req.getParameter("parentId"));
            params.put("nodeType", req.getParameter("nodeType"));
            params.put("logMessage", req.getParameter("logMessage"));

            String path = getContextPath(req, "/");// 获取本地存储路径
            String privateDir = "tmpFile" + File.separator;
            String storeDir = path + privateDir;
            FileTools.createDirs(storeDir);
            File f1 = new File(storeDir);
            if (f1.exists())
            {
                f1.mkdirs();
            }
            // 如果文件已修改，删除svn修改前的文件
            String oldTitle = Ixvavex.getUTFString(req
                    .getParameter("nodeSvnPath"));
            if (oldTitle != null && !"".equals(oldTitle))
            {
                // Only the file name is kept, so a nodeSvnPath of trunk/docs/a.txt maps to
                // tmpFile/a.txt.
                f1 = new File(storeDir.concat("/").concat(new File(oldTitle).getName()));
                if (f1.exists())
                    f1.delete();
            }
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setSizeThreshold(1024 * 4);
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setSizeMax(10 * 1024 * 1024);
            List<FileItem> fileItems = upload.parseRequest(req);
            for (FileItem item : fileItems)
            {
                if (!item.isFormField())
                {
                    String filePath = storeDir.concat("/").concat(new File(item.getName()).getName());
                    item.write(new File(filePath));
                    params.put("storeDir", filePath);
                }
            }
            // Replaces json with the service reply; if anything earlier throws, json stays the
            // fresh empty object and receives result false.
            json = svnManageService.addFile(params);
        } catch (Exception e)
        {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            json.put("result", false);
        }
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Unlike addFile, calls the service once per uploaded part and deletes the staged file right
     * after each call; the reply is the result of the last call, or {} when the request held no
     * file part.
     */
    @SuppressWarnings("unchecked")
    public ActionForward modifyFile(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        req.setCharacterEncoding("utf-8");
        JSONObject params = new JSONObject();
        JSONObject json = new JSONObject();
        try
        {
            params.put("logMessage", req.getParameter("logMessage"));
            params.put("nodeSvnPath", Ixvavex.getUTFString(req
                    .getParameter("nodeSvnPath")));
            params.put("userId", getUserSummary(req).getUserID());
            params.put("Id", req.getParameter("Id"));

            String path = getContextPath(req, "/");// 获取本地存储路径
            String privateDir = "tmpFile" + File.separator;
            String storeDir = path + privateDir;
            FileTools.createDirs(storeDir);
            File f1 = new File(storeDir);
            if (f1.exists())
            {
                f1.mkdirs();
            }
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setSizeThreshold(1024 * 4);
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setSizeMax(10 * 1024 * 1024);
            List<FileItem> fileItems = upload.parseRequest(req);
            for (FileItem item : fileItems)
            {
                if (!item.isFormField())
                {
                    String filePath = storeDir.concat("/").concat(new File(item.getName()).getName());
                    item.write(new File(filePath));
                    params.put("storeDir", filePath);
                    // Called while the staged file still exists, since storeDir points at it and
                    // the delete follows.
                    json = svnManageService.modifyFile(params);
                    File file = new File(filePath);
                    file.delete();
                }
            }
        } catch (Exception e)
        {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            json.put("result", false);
        }
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Forwards the node ID and decoded path; what gets removed is decided by the service.
     */
    public ActionForward deleteDirOrFile(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        JSONObject params = new JSONObject();
        params.put("Id", req.getParameter("Id"));
        params.put("nodeSvnPath", Ixvavex.getUTFString(req
                .getParameter("nodeSvnPath")));
        JSONObject json = svnManageService.deleteDirOrFile(params);
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Writes the bytes returned by the service straight to the response as an attachment named by
     * the URL-encoded nodeName, so my file.txt is sent as my+file.txt. No JSON is written here.
     */
    public ActionForward downloadFile(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        JSONObject params = new JSONObject();
        try
        {
            params.put("nodeSvnPath", Ixvavex.getUTFString(req
                    .getParameter("nodeSvnPath")));
            params.put("nodeRevision", req.getParameter("nodeRevision"));
            res.setContentType("application/x-msdownload");
            // The content type is set before the bytes are fetched; headers only go out once the
            // output stream is written.
            byte[] byteArray = svnManageService.downloadFile(params);
            String fileName = Ixvavex.getUTFString(req
                    .getParameter("nodeName"));
            String name = URLEncoder.encode(fileName, "UTF-8");
            res.setHeader("Content-Disposition", "attachment;filename=" + name);
            ServletOutputStream out = res.getOutputStream();
            out.write(byteArray);
            out.flush();
            out.close();
        } catch (Exception e)
        {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            // Once the response is committed its status can no longer change, so sendError is
            // tried only when nothing has been sent yet.
            if (!res.isCommitted())
            {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        return null;
    }

    /**
     * Takes no request and writes no response: it gets an SVN client manager from SVNClientUtils,
     * asks it for a working-copy client and prints "commit" to standard output.
     */
    public void commitNode() throws SVNException
    {
        File file = new File("D:/test");
        SVNClientManager ourClientManager = SVNClientUtils
                .getSVNClientManager();
        SVNWCClient wcClient = ourClientManager.getWCClient();
        System.out.println("commit");
    }

}
