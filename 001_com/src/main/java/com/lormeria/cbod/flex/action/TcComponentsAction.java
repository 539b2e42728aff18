/*
 * Serves a component-management screen as Struts dispatch actions, mostly by forwarding requests
 * to the tcComService field. Most handlers read request parameters and the session UserSummary's
 * project ID, user name and language, and pack them into a JSONObject. They then call the matching
 * service method, write the returned JSON with writeResponse, and return null so Struts performs
 * no forward. Handlers that touch files build the project's folder file/<projectId>/components
 * under the web application root and pass it on as "path". Upload handlers parse multipart bodies
 * with Commons FileUpload; download handlers copy files, zip them with the Ant zip classes and
 * stream the archive back. A static filelist, guarded by synchronized in changeBshPath, collects
 * file paths while .bsh scripts are rewritten.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcComService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class TcComponentsAction extends BaseAction {
   /**
    * Taken once per action instance from the ServiceFactory singleton; every handler that needs
    * persistence or file work delegates through it.
    */
   private TcComService tcComService = ServiceFactory.getInstance().getTcComService();

   /**
    * Creates a group node in the component tree. name and desc go through Ixvavex.getUTFString,
    * while parentId and tier are forwarded as raw strings. The session user name and project ID
    * are added, and the user's language goes to the service as a separate argument.
    */
   public ActionForward addGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      String lang = super.getUserSummary(request).getLang();
      JSONObject json = null;
      UserSummary summary = getUserSummary(request);
      JSONObject param = new JSONObject();
      param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
      param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
      param.put("parentId", request.getParameter("parentId"));
      param.put("tier", request.getParameter("tier"));
      param.put("userName", summary.getUserName());
      param.put("projectId", summary.getProjectID());
      json = tcComService.addGroup(param, lang);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Creates a component leaf in the component tree and tells the service which folder holds the
    * project's component files.
    */
   public ActionForward addLeaf(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      Integer projectId = super.getUserSummary(request).getProjectID();
      String path = super.getContextPath(request, "/");
      // Builds the folder with File.separator. If getContextPath returns "/srv/app/" and the
      // project is 7, then on Unix the path becomes "/srv/app/file/7/components".
      path = path + "file" + File.separator + projectId + File.separator + "components";
      JSONObject json = null;
      JSONObject param = new JSONObject();
      String lang = super.getUserSummary(request).getLang();
      param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
      param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
      param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
      param.put("extendsComId", request.getParameter("extendsComId"));
      param.put("scriptName", Ixvavex.getUTFString(request.getParameter("scriptName")));
      param.put("runId", request.getParameter("runId"));
      param.put("groupName", request.getParameter("groupName"));
      param.put("dataName", request.getParameter("dataName"));
      param.put("createDate", request.getParameter("dataName"));
      param.put("parentId", request.getParameter("parentId"));
      param.put("userName", super.getUserSummary(request).getUserName());
      param.put("projectId", super.getUserSummary(request).getProjectID());
      param.put("tier", request.getParameter("tier"));
      param.put("path", path);
      json = tcComService.addLeaf(param, lang);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Lists the direct children of one tree node, scoped to the session project; parentId is
    * forwarded unparsed.
    */
   public ActionForward getChildrenByParentId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = null;
      UserSummary summary = getUserSummary(request);
      JSONObject param = new JSONObject();
      param.put("parentId", request.getParameter("parentId"));
      param.put("projectId", summary.getProjectID());
      json = tcComService.getChildrenByParentId(param);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Paged child listing. page and size are forwarded as raw strings, so any parsing or defaulting
    * is left to the service; condition goes through getUTFString.
    */
   public ActionForward getChildrenByTier(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = null;
      UserSummary summary = getUserSummary(request);
      JSONObject param = new JSONObject();
      param.put("parentId", request.getParameter("parentId"));
      param.put("page", request.getParameter("page"));
      param.put("size", request.getParameter("size"));
      param.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
      param.put("projectId", summary.getProjectID());
      json = tcComService.getChildrenByTier(param);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Returns one component's details. The folder here is built with literal "/" separators rather
    * than File.separator, and type is taken from the request.
    */
   public ActionForward getComponentInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      Integer projectId = super.getUserSummary(request).getProjectID();
      String path = super.getContextPath(request, "/");
      path = path + "/file/" + projectId + "/components";
      String lang = super.getUserSummary(request).getLang();
      String directory = path;
      UserSummary summary = getUserSummary(request);
      JSONObject paramObj = new JSONObject();
      paramObj.put("comId", request.getParameter("comId"));
      paramObj.put("path", directory);
      paramObj.put("type", request.getParameter("type"));
      paramObj.put("projectId", summary.getProjectID());
      JSONObject resultObj = tcComService.getComponentInfo(paramObj, lang);
      super.writeResponse(response, resultObj.toString());
      return null;
   }

   public ActionForward loadExtendsComList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      JSONObject json = new JSONObject();
      UserSummary summary = getUserSummary(request);
      JSONObject paramObj = new JSONObject();
      paramObj.put("extendsComsName", Ixvavex.getUTFString(request.getParameter("extendCom")));
      paramObj.put("projectId", summary.getProjectID());
      json = tcComService.getExtendComponentList(paramObj);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Same service call as getComponentInfo, but with type fixed to 0 and a folder under
    * uploadfile/<projectId>/com_manage that is passed through getContextPath a second time.
    */
   public ActionForward loadComponentInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      JSONObject objectJSON = null;
      String lang = super.getUserSummary(request).getLang();
      String comId = request.getParameter("comId");
      String modulename = request.getParameter("comName");
      String realPath = super.getContextPath(request, "") + "/uploadfile/" + super.getUserSummary(request).getProjectID() + File.separator + "/com_manage";
      String directory = this.getContextPath(request, realPath);
      // The session must hold a UserSummary under "Summary"; summary.getProjectID() is called on
      // it without a check.
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      JSONObject paramObj = new JSONObject();
      paramObj.put("comId", comId);
      paramObj.put("name", Ixvavex.getUTFString(modulename));
      paramObj.put("path", directory);
      paramObj.put("type", 0);
      paramObj.put("projectId", summary.getProjectID());
      // When comName yields null after getUTFString, the service is skipped and the reply is just
      // {"flag":false}.
      if (Ixvavex.getUTFString(modulename) != null) {
         objectJSON = tcComService.getComponentInfo(paramObj, lang);
      } else {
         objectJSON = new JSONObject();
         objectJSON.put("flag", false);
      }

      super.writeResponse(response, objectJSON.toString());
      return null;
   }

   /**
    * Answers {"flag":true,"info":...} with the value of StringUtil.getTime(), without calling the
    * service.
    */
   public ActionForward getTimestamp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject resultObj = new JSONObject();
      resultObj.put("flag", true);
      resultObj.put("info", StringUtil.getTime());
      super.writeResponse(response, resultObj.toString());
      return null;
   }

   public ActionForward uploadMoreScipt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      return null;
   }

   /**
    * Receives uploaded script files into the project's components folder and hands the parsed
    * items to tcComService.uploadFile. That call also gets the saveDirectory value (named
    * timestamp), dataName, the repeat flag, the user name and runType.
    */
   public ActionForward uploadScipt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      JSONObject json = null;
      // 52428800 is 50 * 1024 * 1024, so the whole request body is capped at 50 MB.
      int maxPostSize = 52428800;
      String path = super.getContextPath(request, "/");
      path = path + "file" + File.separator + summary.getProjectID() + File.separator + "components";
      String timestamp = request.getParameter("saveDirectory");
      File file = new File(path);
      // The components folder is created, parents included, before parsing, so the service can
      // write into it on a project's first upload.
      if (!file.exists()) {
         file.mkdirs();
      }

      // runType is parsed outside the try block. A missing or non-numeric value throws
      // NumberFormatException out of the handler instead of producing the error JSON.
      int runType = Integer.parseInt(request.getParameter("runType"));
      String dataName = request.getParameter("dataName");
      // Boolean.valueOf returns false for null or any text other than "true" (case ignored), so an
      // absent isRepeat means false.
      boolean isRePeat = Boolean.valueOf(request.getParameter("isRepeat"));

      try {
         DiskFileItemFactory factory = new DiskFileItemFactory();
         // Items up to 4096 bytes are held in memory; larger ones are spooled to temporary files
         // by DiskFileItemFactory.
         factory.setSizeThreshold(4096);
         ServletFileUpload upload = new ServletFileUpload(factory);
         upload.setSizeMax((long)maxPostSize);
         upload.setHeaderEncoding("utf-8");
         List<FileItem> fileItems = upload.parseRequest(request);
         json = tcComService.uploadFile(fileItems, path, timestamp, dataName, isRePeat, super.getUserSummary(request).getUserName(), runType);
      } catch (Exception ex) {
         super.log.error(ex.getMessage());
         json = new JSONObject();
         json.put("flag", false);
         json.put("errorInfo", "upload file fail");
      }

      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Imports a component from a multipart upload, using the same 50 MB and 4 KB limits as
    * uploadScipt, through impComponentuploadFile. Only FileUploadException is turned into the
    * error JSON; other exceptions leave the handler.
    */
   public ActionForward impComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      // The request encoding must be set before the first getParameter call; after that the
      // container has already decoded the parameters.
      request.setCharacterEncoding("UTF-8");
      int maxPostSize = 52428800;
      JSONObject json = null;
      JSONObject param = new JSONObject();
      String path = super.getContextPath(request, "/");
      path = path + "file" + File.separator + File.separator;
      param.put("jiaoben", Ixvavex.getUTFString(request.getParameter("jiaoben")));
      param.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
      param.put("description", Ixvavex.getUTFString(request.getParameter("description")));
      param.put("runId", request.getParameter("runId"));
      param.put("groupName", Ixvavex.getUTFString(request.getParameter("groupName")));
      param.put("parentId", request.getParameter("parentId"));
      param.put("userName", super.getUserSummary(request).getUserName());
      param.put("projectId", super.getUserSummary(request).getProjectID());
      param.put("tier", request.getParameter("tier"));
      param.put("path", path);
      param.put("comType", request.getParameter("comType"));
      param.put("path", path);
      DiskFileItemFactory factory = new DiskFileItemFactory();
      factory.setSizeThreshold(4096);
      ServletFileUpload upload = new ServletFileUpload(factory);
      upload.setSizeMax((long)maxPostSize);

      try {
         List fileItems = upload.parseRequest(request);
         json = tcComService.impComponentuploadFile(fileItems, param);
      } catch (FileUploadException e) {
         e.printStackTrace();
         json = new JSONObject();
         json.put("flag", false);
         json.put("errorInfo", "upload file fail");
      }

      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Updates an imported component's name and description. When changeFile is "1" it also parses
    * an uploaded replacement file and calls updateImpComponentBaseInfoAndFile with checkIsBinded
    * forced to false; otherwise only the metadata update runs.
    */
   public ActionForward updateImpComponentBaseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      request.setCharacterEncoding("UTF-8");
      JSONObject json = null;
      JSONObject param = new JSONObject();
      String path = super.getContextPath(request, "/");
      path = path + "file" + File.separator;
      param.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
      param.put("description", Ixvavex.getUTFString(request.getParameter("description")));
      param.put("userName", super.getUserSummary(request).getUserName());
      param.put("projectId", super.getUserSummary(request).getProjectID());
      param.put("path", path);
      param.put("id", request.getParameter("id"));
      String changeFile = request.getParameter("changeFile");
      // changeFile must be present; a missing parameter makes equals throw NullPointerException
      // here.
      if (changeFile.equals("1")) {
         param.put("runId", request.getParameter("runId"));
         param.put("dataName", request.getParameter("dataName"));
         param.put("groupName", Ixvavex.getUTFString(request.getParameter("groupName")));
         param.put("parentId", request.getParameter("parentId"));
         param.put("tier", request.getParameter("tier"));
         param.put("path", path);
         param.put("comType", request.getParameter("comType"));
         param.put("checkIsBinded", false);
         int maxPostSize = 52428800;
         DiskFileItemFactory factory = new DiskFileItemFactory();
         factory.setSizeThreshold(4096);
         ServletFileUpload upload = new ServletFileUpload(factory);
         upload.setSizeMax((long)maxPostSize);

         try {
            List fileItems = upload.parseRequest(request);
            json = tcComService.updateImpComponentBaseInfoAndFile(fileItems, param);
         } catch (FileUploadException e) {
            e.printStackTrace();
            json = new JSONObject();
            json.put("flag", false);
            json.put("errorInfo", "upload file fail");
         }
      } else {
         json = tcComService.updateImpComponentBaseInfo(param);
      }

      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Deletes an upload folder components/<saveDirectory> and its companion file
    * components/xml/<saveDirectory>.xml. The reply starts as flag true and turns false on any
    * failure.
    */
   public ActionForward deleteUploadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = new JSONObject();

      try {
         json.put("flag", true);
         UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
         String saveRootDir = this.getContextPath(request, "/");
         saveRootDir = saveRootDir.concat("file/" + summary.getProjectID() + "/components");
         // For saveDirectory " abc " the trimmed name gives components/abc. A name such as "../x"
         // resolves outside components, so the check below throws before anything is deleted.
         String saveFileDir = saveRootDir + "/" + request.getParameter("saveDirectory").trim();
         File file = new File(saveFileDir);
         if (!isWithinDirectory(new File(saveRootDir), file)) {
            throw new IOException("invalid directory");
         }
         // A folder that does not exist is not an error; only a failed recursive delete of an
         // existing folder clears the flag.
         if (file.exists() && !this.deleteDir(file)) {
            json.put("flag", false);
         }

         File xmlFile = new File(saveRootDir + "/xml/" + request.getParameter("saveDirectory").trim() + ".xml");
         if (!isWithinDirectory(new File(saveRootDir + "/xml"), xmlFile)) {
            throw new IOException("invalid directory");
         }
         // The result of deleting the XML file is ignored, so a missing XML file still leaves flag
         // true.
         xmlFile.delete();
      } catch (Exception ex) {
         ex.printStackTrace();
         json.put("flag", false);
      }

      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Deletes depth first, removing children before their parent because File.delete only removes
    * empty directories. On the first failure it returns false and leaves any remaining entries in
    * place.
    */
   private boolean deleteDir(File dir) {
      if (dir.isDirectory()) {
         String[] children = dir.list();

         for(int i = 0; i < children.length; ++i) {
            boolean success = this.deleteDir(new File(dir, children[i]));
            if (!success) {
               return false;
            }
         }
      }

      return dir.delete();
   }

   /**
    * Streams one script file back as an attachment. The folder name is the part of filename before
    * its first underscore; for "abc_run.bsh" the handler looks in components/abc for a file named
    * exactly "abc_run.bsh".
    */
   public ActionForward downloadScriptName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      String directory = super.servlet.getServletContext().getRealPath("/") + "/";
      directory = directory.concat("/file/" + summary.getProjectID() + "/components");
      String filename = request.getParameter("filename");
      FileInputStream in = null;
      ServletOutputStream out = null;

      try {
         out = response.getOutputStream();
         // filename must contain "_". Without one, indexOf gives -1 and substring throws
         // StringIndexOutOfBoundsException, which the IOException handler does not catch.
         File file = new File(directory + "/" + filename.substring(0, filename.indexOf("_")));
         // When the folder or the file is absent, nothing is written and the finally block closes
         // an empty response.
         if (file.exists()) {
            File[] tmpfiles = file.listFiles();

            for(int i = 0; i < tmpfiles.length; ++i) {
               File tmpfile = tmpfiles[i];
               if (filename.equals(tmpfile.getName())) { // 寻找所有文件中是否存在该脚本
                  response.setContentType("application/x-msdownload");
                  response.setHeader("Content-Disposition", "attachment;filename=" + filename);
                  in = new FileInputStream(tmpfile);
                  byte[] b = new byte[in.available()];  // 读取文件 response部分
                  in.read(b, 0, b.length);
                  out.write(b);
                  out.flush();
                  break;
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            if (in != null) {
               in.close();
            }

            if (out != null) {
               out.close();
            }
         } catch (IOException e1) {
            e1.printStackTrace();
         }

      }

      return null;
   }

   /**
    * Stores a new component group, carrying name, desc, parentId, user name and project ID, and
    * passes lang separately.
    */
   public ActionForward storeComponentGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = null;
      String lang = super.getUserSummary(request).getLang();
      UserSummary summary = getUserSummary(request);
      JSONObject param = new JSONObject();
      param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
      param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
      param.put("parentId", request.getParameter("parentId"));
      param.put("userName", summary.getUserName());
      param.put("projectId", summary.getProjectID());
      json = tcComService.storeComponentGroup(param, lang);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Updates an existing group identified by id; parentId is sent too, so the service can also
    * receive a new parent.
    */
   public ActionForward updateComponentGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = null;
      String lang = super.getUserSummary(request).getLang();
      UserSummary summary = getUserSummary(request);
      JSONObject param = new JSONObject();
      param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
      param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
      param.put("id", request.getParameter("id"));
      param.put("parentId", request.getParameter("parentId"));
      param.put("projectId", summary.getProjectID());
      json = tcComService.updateComponentGroup(param, lang);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Deletes a group. The project's components folder is passed so the service can reach stored
    * files, and checkIsBinded is forwarded as the raw request string.
    */
   public ActionForward deleteComponentGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = null;
      String lang = super.getUserSummary(request).getLang();
      UserSummary summary = getUserSummary(request);
      // The base comes from the servlet context's real path plus "/" and then "/file/...", so this
      // string contains a doubled slash, unlike the getContextPath-based paths elsewhere.
      String path = super.servlet.getServletContext().getRealPath("/") + "/";
      path = path.concat("/file/" + summary.getProjectID() + "/components");
      JSONObject param = new JSONObject();
      param.put("id", request.getParameter("id"));
      param.put("path", path);
      param.put("projectId", summary.getProjectID());
      param.put("userName", summary.getUserName());
      param.put("checkIsBinded", request.getParameter("checkIsBinded"));
      json = tcComService.deleteComponentGroup(param, lang);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Saves a component with its metadata, script and data names and the project's components
    * folder.
    */
   public ActionForward storeComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      JSONObject json = new JSONObject();
      JSONObject param = new JSONObject();
      String lang = super.getUserSummary(request).getLang();
      String path = super.servlet.getServletContext().getRealPath("/") + "/";
      path = path.concat("/file/" + summary.getProjectID() + "/components");
      param.put("path", path);
      param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
      param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
      param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
      param.put("extendsComId", request.getParameter("extendsComId"));
      param.put("scriptName", request.getParameter("scriptName"));
      param.put("runId", request.getParameter("runId"));
      param.put("groupName", request.getParameter("groupName"));
      param.put("dataName", request.getParameter("dataName"));
      param.put("parentId", request.getParameter("parentId"));
      param.put("userName", super.getUserSummary(request).getUserName());
      param.put("projectId", super.getUserSummary(request).getProjectID());
      json = tcComService.storeComponent(param, lang);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Updates a component. oldName and deleteFile travel with the new values, and unlike
    * storeComponent no language argument is passed to the service.
    */
   public ActionForward updateComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = new JSONObject();
      JSONObject param = new JSONObject();
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      String path = super.servlet.getServletContext().getRealPath("/") + "/";
      path = path.concat("/file/" + summary.getProjectID() + "/components");
      param.put("path", path);
      param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
      param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
      param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
      param.put("extendsComId", request.getParameter("extendsComId"));
      param.put("scriptName", Ixvavex.getUTFString(request.getParameter("scriptName")));
      param.put("parentId", request.getParameter("parentId"));
      param.put("runId", request.getParameter("runId"));
      param.put("dataName", request.getParameter("dataName"));
      param.put("id", request.getParameter("id"));
      param.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
      param.put("deleteFile", Ixvavex.getUTFString(request.getParameter("deleteFile")));
      param.put("userName", super.getUserSummary(request).getUserName());
      param.put("projectId", super.getUserSummary(request).getProjectID());
      param.put("createDate", request.getParameter("createDate"));
      json = tcComService.updateComponent(param);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Adds a component entered by hand: no file folder is involved, only metadata, attribute, type
    * and parent.
    */
   public ActionForward addHandComponent(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws Exception {
      JSONObject json = new JSONObject();
      JSONObject param = new JSONObject();
      String lang = super.getUserSummary(req).getLang();
      param.put("name", Ixvavex.getUTFString(req.getParameter("name")));
      param.put("version", Ixvavex.getUTFString(req.getParameter("version")));
      param.put("description", Ixvavex.getUTFString(req.getParameter("desc")));
      param.put("attribute", Ixvavex.getUTFString(req.getParameter("attribute")));
      param.put("type", req.getParameter("type"));
      param.put("parentId", req.getParameter("parentId"));
      param.put("projectId", super.getUserSummary(req).getProjectID());
      param.put("userName", super.getUserSummary(req).getUserName());
      json = tcComService.addHandLeaf(param, lang);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Deletes components; both a single id and an ids list are forwarded and the service decides
    * which to use.
    */
   public ActionForward deleteComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = new JSONObject();
      JSONObject param = new JSONObject();
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      String path = super.servlet.getServletContext().getRealPath("/") + "/";
      path = path.concat("/file/" + summary.getProjectID() + "/components");
      param.put("id", request.getParameter("id"));
      param.put("ids", request.getParameter("ids"));
      param.put("path", path);
      param.put("userName", summary.getUserName());
      param.put("projectId", summary.getProjectID());
      param.put("checkIsBinded", request.getParameter("checkIsBinded"));
      json = tcComService.deleteComponent(param);
      super.writeResponse(response, json.toString());
      return null;
   }

   public JSONArray getScriptName(String resourceScript) {
      return null;
   }

   public JSONObject deleteUseLessFile(String name, String[] filenames, int inherit) {
      return null;
   }

   /**
    * Zips one component folder components/<directory> and streams it as <directory>.zip. The
    * temporary zip is deleted afterwards, while the folder itself is kept.
    */
   public ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      String scriptName = Ixvavex.getUTFString(request.getParameter("scriptName"));
      String runId = request.getParameter("runId");
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      String path = super.servlet.getServletContext().getRealPath("/") + "/";
      path = path + "/file/" + summary.getProjectID() + "/components";

      try {
         String com_managePath = path;
         String xmlFilePath = com_managePath + "/xml/" + request.getParameter("directory") + ".xml";
         String directory = path + "/" + request.getParameter("directory");
         File file = new File(directory);
         // The folder must exist and resolve inside components; otherwise nothing is written and
         // the response stays empty.
         if (file.exists() && isWithinDirectory(new File(com_managePath), file)) {
            File xmlFile = new File(directory + "/" + scriptName + ".xml");
            // Except when runId is "5", the shared XML components/xml/<directory>.xml is first
            // copied into the folder as <scriptName>.xml, so it ends up in the archive. For
            // directory "abc" and scriptName "login" that is components/abc/login.xml.
            if (!"5".equals(runId)) {
               // The copy is skipped when the target already exists or scriptName would place it
               // outside the folder; the zip is still built in either case.
               if (!xmlFile.exists() && isWithinDirectory(file, xmlFile)) {
                  this.copyFile(xmlFilePath, directory + "/" + scriptName + ".xml");
               }
            }

            // The zip is written as a sibling of the folder, not inside it, so the archive does
            // not try to include itself.
            this.zip(directory, directory + ".zip");
            byte[] byteArray = null;
            response.setHeader("Content-Disposition", "attachment;filename=" + request.getParameter("directory") + ".zip");
            InputStream input = new FileInputStream(new File(directory + ".zip"));
            int lenth = input.available();
            byteArray = new byte[lenth];
            input.read(byteArray);
            input.close();
            OutputStream out = response.getOutputStream();
            out.write(byteArray);
            out.flush();
            out.close();
            File zipFile = new File(directory + ".zip");
            zipFile.delete();
         }
      } catch (Exception e) {
         // Any failure is only printed; the client receives whatever had been written so far.
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Bundles the XML, BSH and XLS files of every script under one group into a single zip. The
    * files are gathered flat in a temporary folder temp<millis> inside components, zipped,
    * streamed and then removed.
    */
   public ActionForward downloadAllScript(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      Integer parentId = Integer.parseInt(request.getParameter("parentId")); // 组id
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      int projectId = summary.getProjectID();
      List<JSONObject> scriptNameList = this.tcComService.getAllScriptNameListByParentId(parentId, projectId);
      String path = super.servlet.getServletContext().getRealPath("/") + "/";
      path = path + "/file/" + summary.getProjectID() + "/components";
      String tempFileName = "temp" + System.currentTimeMillis();
      String tempPath = path + "/" + tempFileName; // 在当前projectId/components下建立temp目录
      File tempFile = new File(tempPath);
      if (!tempFile.exists()) {
         tempFile.mkdir();
      }

      try {
         // Each row must carry SCRIPTNAME and DATANAME. For SCRIPTNAME "login" and DATANAME "abc"
         // the handler copies components/xml/abc.xml, components/abc/login.bsh and
         // components/abc/login.xls to login.xml, login.bsh and login.xls in the temporary folder.
         for (JSONObject tempJson : scriptNameList) {
            String SCRIPTNAME = tempJson.getString("SCRIPTNAME");
            String DATANAME = tempJson.getString("DATANAME");
            String xmlFilePath = path + "/xml/" + DATANAME + ".xml"; // 所有的xml在xml里面
            File xmlFile = new File(tempPath + "/" + SCRIPTNAME + ".xml");
            // A name already copied is skipped, so when two rows share a SCRIPTNAME the first
            // row's files are kept.
            if (!xmlFile.exists()) {
               this.copyFile(xmlFilePath, tempPath + "/" + SCRIPTNAME + ".xml");
            }

            String bshPath = path + "/" + DATANAME + "/" + SCRIPTNAME;
            File bshFile = new File(tempPath + "/" + SCRIPTNAME + ".bsh");
            if (!bshFile.exists()) {
               this.copyFile(bshPath + ".bsh", tempPath + "/" + SCRIPTNAME + ".bsh");
            }

            File xlsFile = new File(tempPath + "/" + SCRIPTNAME + ".xls");
            if (!xlsFile.exists()) {
               this.copyFile(bshPath + ".xls", tempPath + "/" + SCRIPTNAME + ".xls");
            }
         }

         // scriptZIP writes temp<millis>.zip next to the temporary folder and only takes its
         // direct files, which suits the flat layout built above.
         this.scriptZIP(path, tempFileName);
         byte[] byteArray = null;
         response.setHeader("Content-Disposition", "attachment;filename=" + tempFileName + ".zip");
         InputStream input = new FileInputStream(new File(tempPath + ".zip"));
         int lenth = input.available();
         byteArray = new byte[lenth];
         input.read(byteArray);
         input.close();
         OutputStream out = response.getOutputStream();
         out.write(byteArray);
         out.flush();
         out.close();
         File zipFile = new File(tempPath + ".zip");
         zipFile.delete();
         File deltempFile = new File(tempPath);
         // Cleanup runs only on success; after an IOException the temporary folder and any zip
         // remain under components.
         this.deleteDir(deltempFile);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Compares canonical paths, which resolve ".." and links. A target counts as inside when it
    * equals the base or starts with the base plus a separator. For base /a/components,
    * /a/components/x passes but /a/components2 does not.
    */
   private static boolean isWithinDirectory(File base, File target) throws IOException {
      String basePath = base.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
   }

   /**
    * Copies a file in 1 KB chunks and replaces any existing target. A missing source is skipped
    * silently, and any exception is only logged with the source path, so callers cannot tell
    * whether a copy happened.
    */
   public void copyFile(String oldPath, String newPath) {
      try {
         int bytesum = 0;
         int byteread = 0;
         File oldfile = new File(oldPath);
         if (oldfile.exists()) {
            InputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(newPath);

            byte[] buffer;
            for(buffer = new byte[1024]; (byteread = inStream.read(buffer)) != -1; fs.write(buffer, 0, byteread)) {
               bytesum += byteread;
            }

            inStream.close();
            fs.close();
         }

      } catch (Exception e) {
         super.log.info("复制源文件路径：" + oldPath);
      }
   }

   /**
    * Public entry to the recursive zipper: the first argument is the file or folder to pack, the
    * second the archive to create.
    */
   public void zip(String inputFileName, String zipFileName) throws Exception {
      System.out.println(zipFileName);
      this.zip(zipFileName, new File(inputFileName));
   }

   /**
    * Opens the archive, lets the recursive overload add entries starting from an empty base name,
    * and closes the stream, which writes the zip directory.
    */
   private void zip(String zipFileName, File inputFile) throws Exception {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zipFileName)));
      this.zip(out, inputFile, "");
      out.close();
   }

   /**
    * Adds f under entry name base. Directories add no entry of their own, so an empty directory
    * leaves nothing in the archive. Errors are printed per file, and zipping continues with the
    * next one.
    */
   private void zip(ZipOutputStream out, File f, String base) {
      FileInputStream in = null;

      try {
         if (f.isDirectory()) {
            File[] fl = f.listFiles();
            // At the top folder base stays "", so its children are named plainly. For deeper
            // levels a folder "sub" becomes "sub" + File.separator, which gives entries such as
            // sub/a.txt on Unix.
            base = base.length() == 0 ? "" : base + File.separator;

            for(int i = 0; i < fl.length; ++i) {
               this.zip(out, fl[i], base + fl[i].getName());
            }
         } else {
            out.putNextEntry(new ZipEntry(base));
            // With the Ant ZipOutputStream the encoding controls how entry names are encoded in
            // the archive; here it is GBK.
            out.setEncoding("GBK");
            in = new FileInputStream(f);
            byte[] data = new byte[10240];
            System.out.println(base);

            int b;
            while((b = in.read(data)) != -1) {
               out.write(data, 0, b);
               out.flush();
            }
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (IOException e1) {
            e1.printStackTrace();
         }

      }

   }

   /**
    * Builds fileName.zip in path from the direct children of the folder path/fileName, naming each
    * entry by file name alone, with GBK entry names and 2 KB reads. Any exception is only printed
    * and may leave a partial archive.
    */
   public void scriptZIP(String path, String fileName) {
      int BUFFER = 2048;

      try {
         BufferedInputStream origin = null;
         FileOutputStream dest = new FileOutputStream(path + "/" + fileName + ".zip");
         ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
         out.setEncoding("gbk");
         byte[] data = new byte[2048];
         File f = new File(path + "/" + fileName);
         File[] files = f.listFiles();

         for(int i = 0; i < files.length; ++i) {
            FileInputStream fi = new FileInputStream(files[i]);
            origin = new BufferedInputStream(fi, 2048);
            ZipEntry entry = new ZipEntry(files[i].getName());
            System.out.println(files[i].getName());
            out.putNextEntry(entry);

            int count;
            while((count = origin.read(data, 0, 2048)) != -1) {
               out.write(data, 0, count);
            }

            origin.close();
         }

         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public JSONObject isFileExit(String filename) {
      return null;
   }

   public ActionForward saveManualComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      // Carriage returns and line feeds are replaced with the two-character escapes \r and \n
      // before parsing. A value typed as "a", newline, "b" thus stays a valid JSON string and
      // parses back to the same text. A missing detail parameter throws NullPointerException here.
      String detail = Ixvavex.getUTFString(request.getParameter("detail").replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n"));
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      JSONObject paramObj = JSONObject.fromObject(detail);
      // The session project ID is written last, so it overrides any projectId sent inside detail.
      paramObj.put("projectId", summary.getProjectID());
      super.writeResponse(response, this.tcComService.saveManualComponent(paramObj).toString());
      return null;
   }

   /**
    * Updates a component's data. The object parsed from fieldObj gets projectId, dataName,
    * scriptName, path and runId from the request, and these overwrite keys of the same name in
    * fieldObj.
    */
   public ActionForward updateComponentData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      String strObj = Ixvavex.getUTFString(request.getParameter("fieldObj"));
      String path = super.getContextPath(request, "/");
      path = path + "file" + File.separator + summary.getProjectID() + File.separator + "components";
      JSONObject paramObj = JSONObject.fromObject(strObj);
      paramObj.put("projectId", summary.getProjectID());
      paramObj.put("dataName", request.getParameter("dataName"));
      paramObj.put("scriptName", request.getParameter("scriptName"));
      paramObj.put("path", path);
      paramObj.put("runId", request.getParameter("runId"));
      super.writeResponse(response, this.tcComService.updateComponentData(paramObj).toString());
      return null;
   }

   /**
    * Saves edited script text. The runId key is filled from the runType parameter, and script and
    * fileName go through getUTFString.
    */
   public ActionForward updateSript(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      Integer projectId = super.getUserSummary(request).getProjectID();
      String path = super.getContextPath(request, "/");
      path = path + "file" + File.separator + projectId + File.separator + "components";
      JSONObject paramObj = new JSONObject();
      paramObj.put("path", path);
      paramObj.put("script", Ixvavex.getUTFString(request.getParameter("script")));
      paramObj.put("dataName", request.getParameter("dataName"));
      paramObj.put("fileName", Ixvavex.getUTFString(request.getParameter("fileName")));
      paramObj.put("runId", request.getParameter("runType"));
      paramObj.put("projectId", projectId);
      paramObj.put("createDate", request.getParameter("createDate"));
      paramObj.put("id", request.getParameter("id"));
      JSONObject json = this.tcComService.updateScript(paramObj);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Prepares a script for editing, sending the caller's IP from getIpAddr along with the
    * components folder. id must be an integer; otherwise parseInt throws NumberFormatException.
    */
   public ActionForward toEditScriptByAr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject paramObj = new JSONObject();
      Integer projectId = null;
      Integer pk_id = null;
      projectId = super.getUserSummary(request).getProjectID();
      pk_id = Integer.parseInt(request.getParameter("id"));
      // Here the folder is passed to getContextPath as a relative path ending in a separator,
      // unlike the handlers that append to getContextPath("/").
      paramObj.put("path", this.getContextPath(request, "file".concat(File.separator).concat(projectId + File.separator).concat("components").concat(File.separator)));
      paramObj.put("clientIp", getIpAddr(request));
      paramObj.put("projectId", projectId);
      paramObj.put("pkId", pk_id);
      JSONObject json = this.tcComService.toEditScriptByAr(paramObj);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Updates check info from the JSON in checkObj, with the session project ID overriding any
    * projectId in it.
    */
   public ActionForward updateCheckInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      String paramStr = Ixvavex.getUTFString(request.getParameter("checkObj"));
      JSONObject paramObj = JSONObject.fromObject(paramStr);
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      paramObj.put("projectId", summary.getProjectID());
      super.writeResponse(response, this.tcComService.updateCheckInfo(paramObj).toString());
      return null;
   }

   /**
    * Stores new check info parsed from checkObj, again with the session project ID set last.
    */
   public ActionForward storeCheckInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      String paramStr = Ixvavex.getUTFString(request.getParameter("checkObj"));
      JSONObject paramObj = JSONObject.fromObject(paramStr);
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      paramObj.put("projectId", summary.getProjectID());
      super.writeResponse(response, this.tcComService.storeCheckInfo(paramObj).toString());
      return null;
   }

   /**
    * Deletes check info; conIds is forwarded as the raw request string, together with comId and
    * the project.
    */
   public ActionForward deleteCheckInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      String conId = request.getParameter("conIds");
      JSONObject paramObj = new JSONObject();
      paramObj.put("conIds", conId);
      paramObj.put("comId", request.getParameter("comId"));
      paramObj.put("projectId", super.getUserSummary(request).getProjectID());
      super.writeResponse(response, this.tcComService.deleteCheckInfo(paramObj).toString());
      return null;
   }

   public JSONArray getEachComponentInfo(String comName) {
      return null;
   }

   /**
    * Finds components by name for the session project; the name goes through getUTFString.
    */
   public ActionForward getComByLikeName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      JSONObject json = null;
      UserSummary summary = getUserSummary(request);
      JSONObject param = new JSONObject();
      param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
      param.put("projectId", summary.getProjectID());
      json = tcComService.getComByLikeName(param);
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Asks the service to package a component's script files. The service's JSON is sent back as
    * is, and when flag is true the outDir and zipPath it names are deleted after the response is
    * written.
    */
   public ActionForward downLoadScriptionFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      String path = super.servlet.getServletContext().getRealPath("/") + "/";
      path = path.concat("/file/" + summary.getProjectID() + "/components");
      JSONObject json = null;
      String realPath = path;
      String comId = request.getParameter("comId");
      String lang = super.getUserSummary(request).getLang();
      Integer projectId = super.getUserSummary(request).getProjectID();
      JSONObject param = new JSONObject();
      param.put("path", realPath);
      param.put("comId", comId);
      param.put("lang", lang);
      param.put("projectId", projectId);
      param.put("tempFile", super.getContextPath(request, "file/tmpFile"));
      json = tcComService.getComScriptFile(param);
      boolean flag = json.getBoolean("flag");
      super.writeResponse(response, json.toString());
      if (flag) {
         System.gc();
         String temp = json.getString("outDir");
         // File.delete removes a directory only when it is empty, so outDir disappears here only
         // if nothing is left inside it.
         new File(temp).delete();
         temp = json.getString("zipPath");
         new File(temp).delete();
      }

      return null;
   }

   /**
    * Rewrites every .bsh file under the project's components tree so that its first line becomes
    * source("<bshPath>");. The reply carries a fixed message string rather than a boolean.
    */
   public ActionForward changeBshPath(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      Integer projectId = super.getUserSummary(request).getProjectID();
      String path = request.getParameter("bshPath").toString();
      // Escapes the path for use inside a double-quoted string: each backslash is doubled and each
      // quote gets a backslash. For example C:\lib\a.bsh becomes C:\\lib\\a.bsh.
      path = path.replaceAll("\\\\", "\\\\\\\\");
      path = path.replaceAll("\"", "\\\\\"");
      JSONObject json = new JSONObject();
      String realPath = request.getRealPath("/") + "/" + "file" + File.separator + projectId + File.separator + "components" + File.separator;
      // filelist is static and shared by all requests, so clearing and refilling it happen under
      // its lock and two runs cannot interleave their entries.
      synchronized (filelist) {
         filelist.clear();
         refreshFileList(realPath, path);
      }
      json.put("flag", "批处理完成");
      super.writeResponse(response, json.toString());
      return null;
   }

   /**
    * Holds the absolute path of every file visited by the last refreshFileList run, whether or not
    * it was a .bsh file.
    */
   private static ArrayList filelist = new ArrayList();

   /**
    * Walks strPath recursively; a folder that cannot be listed yields null and is skipped.
    * Matching on the lowercased name means .BSH files are rewritten too.
    */
   private static void refreshFileList(String strPath, String path) throws IOException {
      File dir = new File(strPath);
      File[] files = dir.listFiles();
      if (files != null) {
         for(int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
               refreshFileList(files[i].getAbsolutePath(), path);
            } else {
               String strFileName = files[i].getAbsolutePath().toLowerCase();
               if (strFileName.endsWith(".bsh")) {
                  System.out.println("---" + strFileName);
                  int lineDel = 1;
                  BufferedReader br = new BufferedReader(new FileReader(files[i]));
                  StringBuffer sb = new StringBuffer(4096);
                  StringBuffer s = new StringBuffer();
                  s.append("source(\"" + path + "\");").append("\r\n ");
                  String temp = null;
                  int line = 0;

                  while((temp = br.readLine()) != null) {
                     ++line;
                     if (line != lineDel) {
                        // Kept lines are joined with CR, LF and a space, so a file with lines old
                        // and foo() becomes source("p"); then a line " foo()", each followed by
                        // that separator.
                        sb.append(temp).append("\r\n ");
                     }
                  }

                  s.append(sb);
                  br.close();
                  // FileWriter truncates the file and writes the new text in the platform's
                  // default encoding.
                  BufferedWriter bw = new BufferedWriter(new FileWriter(files[i]));
                  bw.write(s.toString());
                  bw.close();
               }

               filelist.add(files[i].getAbsolutePath());
            }
         }
      }
   }

   /**
    * Adds component data from the fieldObj JSON, setting projectId and the components folder on
    * the parsed object before calling the service.
    */
   public ActionForward addComponentData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      String strObj = Ixvavex.getUTFString(request.getParameter("fieldObj"));
      JSONObject paramObj = JSONObject.fromObject(strObj);
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      paramObj.put("projectId", summary.getProjectID());
      String path = super.getContextPath(request, "/");
      path = path + "file" + File.separator + summary.getProjectID() + File.separator + "components";
      paramObj.put("path", path);
      super.writeResponse(response, this.tcComService.addComponentData(paramObj).toString());
      return null;
   }

   /**
    * Deletes component data. The fieldObj JSON is combined with the session project, the
    * components folder and the request's dataName, scriptName, runId and comId, which override
    * keys of the same name.
    */
   public ActionForward deleteComponentData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
      String strObj = Ixvavex.getUTFString(request.getParameter("fieldObj"));
      JSONObject paramObj = JSONObject.fromObject(strObj);
      UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
      paramObj.put("projectId", summary.getProjectID());
      String path = super.getContextPath(request, "/");
      path = path + "file" + File.separator + summary.getProjectID() + File.separator + "components";
      paramObj.put("path", path);
      paramObj.put("dataName", request.getParameter("dataName"));
      paramObj.put("scriptName", request.getParameter("scriptName"));
      paramObj.put("runId", request.getParameter("runId"));
      paramObj.put("comId", request.getParameter("comId"));
      super.writeResponse(response, this.tcComService.deleteComponentData(paramObj).toString());
      return null;
   }
   
   /**
    * Returns all component types; nothing from the request or session is used.
    */
   public ActionForward getAllComTypes(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = tcComService.getAllComTypes();
		super.writeResponse(response, json.toString());
		return null;
	}
   
   /**
    * Deletes component types; ids is forwarded as the raw string, with no project scope.
    */
   public ActionForward deleteComTypes(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("ids", request.getParameter("ids"));
		JSONObject json = tcComService.deleteComTypes(param);
		super.writeResponse(response, json.toString());
		return null;
	}
   
   /**
    * Renames request fields to the keys the service expects: pkId to tx_index, name to display and
    * description to tx_desc. The service decides between add and update.
    */
   public ActionForward addOrUpdateComTypes(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
        param.put("tx_index", request.getParameter("pkId"));
        param.put("display",  request.getParameter("name"));
        param.put("tx_desc",  request.getParameter("description"));
		JSONObject json = tcComService.addOrUpdateComTypes(param);
		super.writeResponse(response, json.toString());
		return null;
	}
   
   /**
    * Unlike the other handlers it writes the reply itself, as UTF-8 application/json with every
    * line feed removed from the serialized JSON. The path sent is the context root, not the
    * components folder.
    */
   public ActionForward getComAbsViewNodes(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      JSONObject params = new JSONObject();
      params.put("dataName", request.getParameter("dataName"));
      String path = super.getContextPath(request, "/");
      params.put("path", path); 
      params.put("projectId", super.getUserSummary(request).getProjectID());
      params.put("scriptName", request.getParameter("scriptName"));
      JSONObject json = this.tcComService.getComAbsViewNodes(params);
      response.setCharacterEncoding("UTF-8");
	  response.setContentType("application/json");
	  response.getWriter().print(json.toString().replaceAll("\n", ""));
      return null;
   }
   
   public ActionForward saveScriptionByViewNode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        String data = request.getParameter("dataArr");
        // The parsed dataArr object becomes the parameter object itself, so its keys reach the
        // service alongside the ones added below.
        JSONObject params = JSONObject.fromObject(data); 
        params.put("dataName", request.getParameter("dataName"));
        String objdata = request.getParameter("objArr");
        // objArr must be JSON holding an objArr key; getString throws when the key is missing, and
        // only that inner value is passed on.
        JSONObject obj = JSONObject.fromObject(objdata); 
        params.put("objArr", obj.getString("objArr"));
        params.put("scriptName", request.getParameter("scriptName"));
    	params.put("path", super.getContextPath(request, "/"));
        params.put("projectId", super.getUserSummary(request).getProjectID());
        // The service answers with a boolean, which is wrapped as {"flag":...} for the client.
        boolean bol = this.tcComService.saveScriptionByViewNode(params);
        json.put("flag", bol);
        super.writeResponse(response,json.toString());  
        return null;
   }
   
   /**
    * Looks up object nodes for one script and data name in the session project.
    */
   public ActionForward getObjNodeComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject params = new JSONObject();
        params.put("dataName", request.getParameter("dataName"));
        params.put("projectId", super.getUserSummary(request).getProjectID());
        params.put("scriptName", request.getParameter("scriptName"));
        JSONObject json = this.tcComService.getObjNodeComponent(params);
        super.writeResponse(response, json.toString());
        return null;
   }
   
   /**
    * Saves an object node. The data parameter is forwarded unparsed with the context root as path.
    */
   public ActionForward saveXmlObjectNode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject params = new JSONObject();
        params.put("dataName", request.getParameter("dataName"));
		params.put("path", super.getContextPath(request, "/"));
        params.put("projectId", super.getUserSummary(request).getProjectID());
        params.put("data", request.getParameter("data"));
        JSONObject json = this.tcComService.saveXmlObjectNode(params);
        super.writeResponse(response, json.toString());
        return null;
   }
}
