/*
 * Struts dispatch handlers behind a scrum page: each reads request parameters, does its work on
 * the server file system or through ScrumManageService, writes a JSON string with writeResponse
 * and returns null so Struts forwards nowhere. Task updates go straight to the service. fileToHtml
 * stages an uploaded .docx in a temporary folder under the context path, converts it to HTML and
 * then deletes the staged file. getContent and updateSprintContentTest read and write files
 * resolved against the same context path, each first checking the path with isInsideDir.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileTools;
import com.ixvavex.testcenter.util.HTMLConverterTo;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ScrumManageService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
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

public class ScrumManageAction extends BaseAction
{
    /**
     * Obtained once per action instance from the shared ServiceFactory and used only by
     * updateTaskActualByField.
     */
    private ScrumManageService scrumManageService = ServiceFactory.getInstance()
            .getScrumManageService();

    /**
     * Cap of 10 × 1024 × 1024 = 10,485,760 bytes on the whole multipart request in fileToHtml; a
     * larger upload makes parseRequest throw, which the handler turns into result false.
     */
    private final int maxPostSize = 10 * 1024 * 1024;

    /**
     * Copies the task fields from the request and adds the project ID of the logged-in user from
     * getUserSummary, so the project comes from the session rather than from a request parameter;
     * the service's JSON reply is sent back unchanged.
     */
    public ActionForward updateTaskActualByField(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        JSONObject params = new JSONObject();
        params.put("field", req.getParameter("field"));
        params.put("actualDuration", req.getParameter("actualDuration"));
        params.put("processPercentCompleteNum",
                req.getParameter("processPercentCompleteNum"));
        params.put("actualStart", req.getParameter("actualStart"));
        params.put("actualFinish", req.getParameter("actualFinish"));
        params.put("uID", req.getParameter("uID"));
        params.put("projectId", getUserSummary(req).getProjectID());
        writeResponse(res,
                scrumManageService.updateTaskActualByField(params).toString());
        return null;
    }

    /**
     * Replies {"result":true} only when the fileName parameter ends in "docx" and both upload and
     * conversion succeed; any other name, or any exception, gives false. Uploaded parts are
     * written under file/tmpFile below the context path, converted with HTMLConverterTo using
     * reqDir, and the finally block deletes storeDir whatever the outcome.
     */
    @SuppressWarnings("unchecked")
    public ActionForward fileToHtml(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        String storeDir = "";
        JSONObject json = new JSONObject();
        json.put("result", true);
        // Set before any parameter is read so that request text is decoded as UTF-8.
        req.setCharacterEncoding("utf-8");
        try
        {
            String fileName = Ixvavex
                    .getUTFString(req.getParameter("fileName"));
            if (fileName.endsWith("docx"))
            {
                String path = getContextPath(req, "/");
                String reqDir = req.getParameter("reqDir");
                String privateDir = "file" + File.separator + "tmpFile"
                        + File.separator;
                storeDir = path + privateDir;
                FileTools.createDirs(storeDir);

                DiskFileItemFactory factory = new DiskFileItemFactory();
                // Parts up to 4096 bytes are held in memory; larger ones are buffered to a
                // temporary disk file by the factory.
                factory.setSizeThreshold(1024 * 4);
                ServletFileUpload upload = new ServletFileUpload(factory);
                upload.setSizeMax(maxPostSize);
                List<FileItem> fileItems = upload.parseRequest(req);
                for (FileItem item : fileItems)
                {
                    if (!item.isFormField())
                    {
                        // new File(...).getName() keeps only the last segment of the
                        // client-supplied name, so dir/a.docx is stored as a.docx; storeDir is
                        // reassigned here so the conversion and the final delete receive the file
                        // path rather than the folder.
                        storeDir = storeDir.concat("/")
                                .concat(new File(item.getName()).getName());
                        item.write(new File(storeDir));
                    }
                }
                HTMLConverterTo.ConvertToHtml(reqDir, storeDir, path);
            } else
            {
                json.put("result", false);
            }
        } catch (Exception ex)
        {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            json.put("result", false);
            ex.printStackTrace();
        } finally
        {
            // Runs on success and on failure so the staged upload does not remain on disk.
            FileTools.delFile(storeDir);
        }
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Returns {"body": text} for the file at filePath under the context path, or {} when the path
     * leaves that folder, the file is missing or reading fails. Each line is followed by "\r\n",
     * so a file holding the lines a and b yields "a\r\nb\r\n".
     */
    public ActionForward getContent(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        JSONObject json = new JSONObject();
        String path = getContextPath(req, "/");
        String baseDir = path;
        String filePath = req.getParameter("filePath");
        path = path + filePath;
        try
        {
            // Rejected paths are raised as FileNotFoundException so they take the same catch
            // branch as a missing file.
            if (!isInsideDir(new File(baseDir), new File(path)))
            {
                throw new FileNotFoundException(filePath);
            }
            BufferedReader reader = new BufferedReader(new FileReader(new File(
                    path)));
            StringBuffer abstr = new StringBuffer();
            String temp = "";
            try
            {
                while ((temp = reader.readLine()) != null)
                {
                    abstr.append(temp);
                    abstr.append("\r\n");
                }
            } finally
            {
                // Closes the reader even when readLine throws.
                reader.close();
            }
            json.put("body", abstr.toString());
        } catch (FileNotFoundException ex)
        {
            log.error(ex.getMessage());
            ex.printStackTrace();
        } catch (IOException e)
        {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Wraps reqContent in a minimal html/body page and overwrites the file named by reqDir,
     * resolved against the context path; replies result true after the write and false for a path
     * outside that folder or an I/O error. html.getBytes() encodes with the platform default
     * charset.
     */
    @SuppressWarnings("unused")
    public ActionForward updateSprintContentTest(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        JSONObject json = new JSONObject();
        String reqContent = Ixvavex.getUTFString(req
                .getParameter("reqContent"));
        String reqJson = req.getParameter("reqJson");
        JSONObject req1 = JSONObject.fromObject(reqJson);
        // A reqJson without a reqDir key makes getString throw here, before the try block, so that
        // exception leaves the handler instead of producing a result false reply.
        String reqDir = req1.getString("reqDir");

        String html = "<html><head></head><body>" + reqContent
                + "</body></html>";
        String baseDir = getContextPath(req, "/");
        String realPath = baseDir + reqDir;

        FileOutputStream out = null;
        try
        {
            if (!isInsideDir(new File(baseDir), new File(realPath)))
            {
                throw new IOException("Invalid path: " + reqDir);
            }
            out = new FileOutputStream(new File(realPath));
            out.write(html.getBytes());
            out.flush();
            out.close();
            json.put("result", true);
        } catch (IOException e)
        {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            json.put("result", false);
        } finally
        {
            // On success the stream is already closed; this close covers the case where the write
            // threw before reaching the earlier one.
            if (out != null)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                    log.error(e.getMessage());
                }
            }
        }
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * Both paths are made canonical first, which resolves ".." segments and symbolic links, then
     * the target must start with the base plus a separator. With base /app, /app/docs/a.txt
     * passes, /app/../etc/x becomes /etc/x and fails, /app2/x fails thanks to the added separator,
     * and /app itself fails too.
     */
    private static boolean isInsideDir(File base, File target)
            throws IOException
    {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath
                : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

}
