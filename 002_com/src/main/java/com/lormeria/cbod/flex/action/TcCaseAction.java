/*
 * Handles the HTTP requests behind test-case management: case trees, case and group editing, copy,
 * cut and paste, links to requirements, defects and scenes, saved filters, custom attributes,
 * component dependencies, I/O parameters, and file imports and exports. Most handlers share one
 * pattern: read the session user with getUserSummary, copy request parameters and the user's
 * project id into a JSONObject, pass it to one TestCaseService method, and write the returned JSON
 * with writeResponse. They return null, so Struts performs no forward and the body written here is
 * the whole reply. Upload handlers parse multipart bodies with Commons FileUpload, capped at
 * maxPostSize, and save each file into a timestamped directory under the web application. They
 * pass that path to the service and delete the file afterwards. Zip extraction and error-file
 * downloads resolve paths canonically and check them with isUnderDirectory before touching the
 * disk.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.impl.TestCaseServiceImplExtend;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletOutputStream;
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
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import java.util.Iterator;

/**
 * Extends BaseAction, which provides the getUserSummary, getContextPath, writeResponse,
 * downResponse and log members used below. The fields hold only service objects and a size limit,
 * so the handlers keep no per-request state between calls.
 */
public class TcCaseAction extends BaseAction {
	
	/**
	 * Service used by almost every handler. It is fetched from the factory once, when the action
	 * object is built, and the same reference is reused for each request this instance serves.
	 */
	private TestCaseService testCaseService = ServiceFactory.getInstance()
			.getTestCaseService();
	private TcRequirementService tcRequirementService = ServiceFactory
	.getInstance().getTcRequirementService();
	/**
	 * Used only by outCaseData, which calls its outCaseToExcel. It is created directly with new
	 * rather than obtained through ServiceFactory.
	 */
	TestCaseServiceImplExtend extend = new TestCaseServiceImplExtend();
	/**
	 * Upload limit of 10 × 1048576 = 10,485,760 bytes (10 MiB). Each upload handler passes it to
	 * setSizeMax, so a larger multipart body makes parseRequest throw before any item is written
	 * to disk.
	 */
	private int maxPostSize = 10*1048576;
	
	public ActionForward loadCaseTree(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The service's tree is wrapped under the key returnInfo. loadTestSetCaseDirectory,
		// loadCaseChildren and getChildrenByParentId instead write the service JSON unwrapped, so
		// clients must read each reply differently.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson  = new JSONObject();
		
		UserSummary user = getUserSummary(request);
		// projectId and userName come from the session user, not the request. parentId is whatever
		// the client sent, or null when the parameter is absent.
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("queryStr", Ixvavex.getUTFString(request
				.getParameter("queryStr")));
		
		returnJson.put("returnInfo", this.testCaseService.loadCaseTree(paramJson));
		this.writeResponse(response, returnJson.toString());
		
		return null;
	}
	
	public ActionForward loadCaseTreeForTask(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same flow as loadCaseTree, but it sends no queryStr and calls loadCaseTreeForTask. The
		// result is again wrapped under returnInfo.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson  = new JSONObject();
		
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		
		returnJson.put("returnInfo", this.testCaseService.loadCaseTreeForTask(paramJson));
		this.writeResponse(response, returnJson.toString());
		
		return null;
	}
	
	public ActionForward loadCaseTreeNode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Only projectId and parentId are sent. No user name is included, unlike the other tree
		// loaders. The result is wrapped under returnInfo.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson  = new JSONObject();

		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("parentId", request.getParameter("parentId"));
		

		returnJson.put("returnInfo", this.testCaseService.loadCaseTreeNode(paramJson));
		this.writeResponse(response, returnJson.toString());
		
		return null;
	}
	
	/**
	 * 加载测试集下面的用例树（包含用例）
	 */
	public ActionForward loadTestSetCaseDirectory(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The service result is written directly, with no returnInfo wrapper. planId comes from
		// the request, while projectId and isReview come from the session user.
		JSONObject paramJson = new JSONObject();
		
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId",user.getProjectID());
		
		paramJson.put("planId",request.getParameter("planId"));
		paramJson.put("isReview",user.getIsReview());
		
		this.writeResponse(response, this.testCaseService
				.loadTestSetCaseDirectory(paramJson).toString());
		
		return null;
	}
	
	
	public ActionForward loadCaseChildren(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		// getUserSummary is called twice, and both calls read the same session user. tier,
		// tableName and planId are passed as raw request strings and are null when absent. The
		// service's JSON is written exactly as returned.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		paramJson.put("projectId", getUserSummary(req).getProjectID());
		paramJson.put("tier", req.getParameter("tier"));
		paramJson.put("tableName", req.getParameter("tableName"));
		paramJson.put("isReview", getUserSummary(req).getIsReview());
		paramJson.put("planId", req.getParameter("planId"));
		
		returnJson = this.testCaseService.loadCaseChildren(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 加载Cycle未执行的用例树
	 */
	public ActionForward loadCaseTreeForCycle(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same parameter set as loadCaseTree, including queryStr, but it delegates to
		// loadCaseTreeForCycle. The reply is wrapped under returnInfo.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson  = new JSONObject();
		
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("queryStr", Ixvavex.getUTFString(request
				.getParameter("queryStr")));
		
		returnJson.put("returnInfo", this.testCaseService.loadCaseTreeForCycle(paramJson));
		this.writeResponse(response, returnJson.toString());
		
		return null;
	}
	
	/**
	 * 获取相关项目的用例树
	 */
	public ActionForward loadCaseTreeByProject(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// projectId is taken from the proId request parameter instead of the session, so the tree
		// of a project other than the current one can be requested. The caller's login name still
		// comes from the session.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson  = new JSONObject();
		
		UserSummary user = getUserSummary(request);
		
		paramJson.put("projectId", request.getParameter("proId"));
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		
		returnJson.put("returnInfo", this.testCaseService.loadCaseTreeForCaseFuYong(paramJson));
		this.writeResponse(response, returnJson.toString());
		
		return null;
	}
	
	public ActionForward getChildrenByParentId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Sends the session project, the requested parentId and the session isReview value. The
		// service's JSON is written unwrapped.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("isReview", getUserSummary(request).getIsReview());
		returnJson = this.testCaseService.getChildrenByParentId(paramJson);
		this.writeResponse(response, returnJson.toString());
		
		return null;
	}
	
	public ActionForward queryTestcaseDynAttrbute (ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject paramJson = new JSONObject();
		String projectId = request.getParameter("projectId");
		paramJson.put("projectId", projectId);
		paramJson.put("module_Type", 4);
		return null;
	}
	
	/**
	 * 查询服务框架字段配置的值
	 */
	public ActionForward queryAttributeValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The attribute module id comes from the session user, while the case id and the table
		// name come from the request. The service's reply is written as returned.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("caseId", request.getParameter("caseId"));
		paramJson.put("attributeModule", user.getAttributeModuleId());
		paramJson.put("table",request.getParameter("table"));
		returnJson = this.testCaseService.queryAttributeValue(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 查询服务框架字段配置的值
	 */
	public ActionForward queryAttributeValueForDeskTop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Desktop variant that does not read the session at all. Project id and attribute module
		// come from the projectId and module_attribute parameters, and table is fixed to
		// sceneallcase.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		paramJson.put("projectId", request.getParameter("projectId"));
		paramJson.put("caseId", request.getParameter("caseId"));
		paramJson.put("attributeModule", request.getParameter("module_attribute"));
		paramJson.put("table","sceneallcase");
		returnJson = this.testCaseService.queryAttributeValue(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	public ActionForward loadCaseHistory(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Sends the session project and the requested caseId to loadCaseHistory and writes the
		// reply unwrapped.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("caseId", request.getParameter("caseId"));

		returnJson = this.testCaseService.loadCaseHistory(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	public ActionForward addCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// name and group are passed to addGroup together with pkId and oldName. How addGroup uses
		// pkId and oldName is decided entirely inside the service.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();

		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("group", Ixvavex.getUTFString(request
				.getParameter("group")));
		paramJson.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		paramJson.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		paramJson.put("pkId", request.getParameter("pkId"));
		paramJson.put("oldName", Ixvavex.getUTFString(request
				.getParameter("oldName")));
		paramJson.put("parentTier", request.getParameter("parentTier"));

		returnJson = this.testCaseService.addGroup(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}

	public ActionForward deleteCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);

		// Resolves <webapp>/file/<projectId> on disk for the current project. It is handed to
		// removeCaseGroup as path, together with the group's tier and parentId.
		String path = getContextPath(request, "/file/" + user.getProjectID());

		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("tier", request.getParameter("tier"));
		paramJson.put("path", path);
		returnJson = testCaseService.removeCaseGroup(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 添加用例
	 */
	public ActionForward addCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Collects the full case record: name, version, remark, attribute and preCondition. The
		// attribute module id is taken from the session user, not from the request.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();

		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("group", Ixvavex.getUTFString(request
				.getParameter("group")));
		paramJson.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		paramJson.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		paramJson.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		paramJson.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		paramJson.put("attributeModule",getUserSummary(request).getAttributeModuleId());
  		// The key is spelled preCondition here, but saveCaseAttributeInfo sends preconDition. Each
  		// key must match what its own service method reads.
  		paramJson.put("preCondition", Ixvavex.getUTFString(request.getParameter("preCondition")));
		
		paramJson.put("pkId", request.getParameter("pkId"));
		paramJson.put("oldName", Ixvavex.getUTFString(request
				.getParameter("oldName")));
		// reqId and parentTier are forwarded as raw strings. They are null when the client omits
		// them.
		paramJson.put("reqId", request.getParameter("reqId"));
		paramJson.put("parentTier", request.getParameter("parentTier"));

		returnJson = this.testCaseService.addCase(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	public ActionForward saveCaseAttributeInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Updates attributes of an existing case identified by caseId. The attribute module again
		// comes from the session, so the client cannot choose it.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();

		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		paramJson.put("caseId", request.getParameter("caseId"));
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		paramJson.put("preconDition", Ixvavex.getUTFString(request.getParameter("preconDition")));
		paramJson.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		paramJson.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		paramJson.put("attributeModule",getUserSummary(request).getAttributeModuleId());
		returnJson = this.testCaseService.saveCaseAttributeInfo(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 删除用例
	 */
	public ActionForward deleteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		// As in deleteCaseGroup, the project's on-disk file directory is passed to the service as
		// path, along with caseId, name and tableName.
		String path = getContextPath(request, "/file/" + user.getProjectID());

		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("caseId", request.getParameter("caseId"));
		paramJson.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		paramJson.put("tableName", request.getParameter("tableName"));
		paramJson.put("path", path);
		returnJson = testCaseService.removeCase(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 粘贴用例
	 */
	public ActionForward pasteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		// projectId, userName and attributeModule come from the session. The source and target
		// ids, names, table and type all come from the request.
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("targetGroup", Ixvavex.getUTFString(request.getParameter("targetGroup")));
		paramJson.put("accessory", Ixvavex.getUTFString(request.getParameter("accessory")));
		paramJson.put("targetId", request.getParameter("targetId"));
		paramJson.put("sourceId", request.getParameter("sourceId"));
		// The source name is read from the caseName parameter but is stored under the key
		// sourceName.
		paramJson.put("sourceName", Ixvavex.getUTFString(request.getParameter("caseName")));
		paramJson.put("tableName", request.getParameter("tableName"));
		paramJson.put("type", request.getParameter("type"));
		
		// attribute is converted up to three times. A null or empty result is normalised to the
		// empty string, so the service always receives an attribute key holding a non-null string.
		if (Ixvavex.getUTFString(request.getParameter("attribute")) != null&& !Ixvavex.getUTFString(request.getParameter("attribute")).equals("")) {
			paramJson.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		} else {
			paramJson.put("attribute", "");
		}
		
		
		paramJson.put("targetTier", request.getParameter("targetTier"));
		paramJson.put("tier", request.getParameter("tier"));
		paramJson.put("attributeModule",getUserSummary(request).getAttributeModuleId());
		returnJson = this.testCaseService.pasteCase(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 剪切用例
	 */
	public ActionForward cutCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		
		// caseId is read from the sourceId parameter, which is the same parameter name pasteCase
		// uses for the case being copied.
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		paramJson.put("caseId", request.getParameter("sourceId"));
		paramJson.put("targetId", request.getParameter("targetId"));
		paramJson.put("targetTier", request.getParameter("targetTier"));
		paramJson.put("tier", request.getParameter("tier"));
		
		
		returnJson = this.testCaseService.cutCase(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 粘贴剪切用例
	 */
	public ActionForward pasteCutCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		// Takes exactly the same parameters as cutCase, including caseId from sourceId, but calls
		// pasteCutCase.
		paramJson.put("projectId", user.getProjectID());
		
		paramJson.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		paramJson.put("caseId", request.getParameter("sourceId"));
		paramJson.put("targetId", request.getParameter("targetId"));
		paramJson.put("targetTier", request.getParameter("targetTier"));
		paramJson.put("tier", request.getParameter("tier"));

		returnJson = this.testCaseService.pasteCutCase(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}

	/**
	 * 添加用例到需求
	 */
	public ActionForward addCaseToReq(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) 
		throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		
		// Links one case to one requirement. Both ids are forwarded as raw strings.
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("caseId", request.getParameter("caseId"));
		paramJson.put("reqId", request.getParameter("reqId"));
		
		
		returnJson = this.testCaseService.addCaseToReq(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 删除用例到需求
	 */
	public ActionForward deleteCaseToReq(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) 
		throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		
		// Only the project and caseId are sent. Unlike addCaseToReq, no reqId is forwarded.
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("caseId", request.getParameter("caseId"));
		
		returnJson = this.testCaseService.deleteCaseToReq(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 导入需求Excel文件
	 */
	public ActionForward importCaseDataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	throws Exception {

		JSONObject result = new JSONObject();
		// The uploaded file is placed in <webapp>/file/<timestamp>. Both directory levels are
		// created first, because FileItem.write fails when the parent directory does not exist.
		String timepath = StringUtil.getTime().toString();
		String path = request.getSession().getServletContext().getRealPath(
				"/file");
		File dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdirs();

		path = path.concat("/").concat(timepath);
		dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdirs();

		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to 4096 bytes stay in memory. Larger parts are buffered by the factory in
			// temporary files until they are written out.
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (item.isFormField()) {
				} else {
					// baseFileName keeps only the last path segment of the client-supplied name. A
					// browser-sent name such as C:\docs\cases.xls becomes cases.xls, so the file
					// lands inside path.
					String exportFilepath = path.concat("/").concat(baseFileName(item.getName()));
					item.write(new File(exportFilepath));
					String info = "";
					if (info.length() > 0) {
						result.put("flag", false);
						result.put("errorInfo", info);
					} else {
						result.put("flag", true);
					}
					// The saved copy is deleted straight after it is written, once the flag has
					// been set.
					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		response.getWriter().write(result.toString());
		return null;
	}
	
	/**
	 * 导入需求Excel文件
	 */
	public ActionForward importCaseDataFile2(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	throws Exception {
		getUserSummary(request);
		// Same flow as importCaseDataFile: create the timestamped directory, parse the upload,
		// write each file part, set the flag, then delete the file.
		JSONObject result = new JSONObject();
		String timepath = StringUtil.getTime().toString();
		String path = request.getSession().getServletContext().getRealPath(
				"/file");
		File dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdirs();

		path = path.concat("/").concat(timepath);
		dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdirs();

		try {
			DiskFileItemFactory  factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (item.isFormField()) {
				} else {
					String exportFilepath = path.concat("/").concat(baseFileName(item.getName()));
					item.write(new File(exportFilepath));
					String info = "";
					if (info.length() > 0) {
						result.put("flag", false);
						result.put("errorInfo", info);
					} else {
						result.put("flag", true);
					}
					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		response.getWriter().write(result.toString());
		return null;
	}
	
	/**
	 * 导入Excel文件(QC10)
	 */
	public ActionForward importCaseQC10DataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	throws Exception {

		getUserSummary(request);
		JSONObject result = new JSONObject();
		String timepath = StringUtil.getTime().toString();
		// Unlike the two handlers above, the base directory comes from
		// getContextPath(request,"/file") rather than directly from the servlet context's
		// getRealPath.
		String path = getContextPath(request,"/file");
		File dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdirs();

		path = path.concat("/").concat(timepath);
		dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdirs();

		try {
			DiskFileItemFactory  factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (item.isFormField()) {
				} else {
					String exportFilepath = path.concat("/").concat(baseFileName(item.getName()));
					item.write(new File(exportFilepath));
					String info = "";
					if (info.length() > 0) {
						result.put("flag", false);
						result.put("errorInfo", info);
					} else {
						result.put("flag", true);
					}
					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		response.getWriter().write(result.toString());
		return null;
	}
	
	/**
	 * 获取项目统计数据
	 */
	public ActionForward getCaseStatistics(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Statistics are always requested for the session project. No request parameters are read.
		UserSummary userInfo = this.getUserSummary(request);
		JSONObject paramObj = new JSONObject();
		paramObj.put("projectId", userInfo.getProjectID());
		
		JSONObject resultObj = this.testCaseService.getCaseStatistics(paramObj);
		this.writeResponse(response, resultObj.toString());
		
		return null;
	}
	
	/**
	 * 考询
	 */
	public ActionForward caseStatisticsQuery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userInfo = this.getUserSummary(request);
		String strObj = Ixvavex.getUTFString(request.getParameter("caseObj"));
		// caseObj must be JSON object text, because JSONObject.fromObject throws on malformed
		// input and the exception leaves the handler. projectId is then set from the session,
		// which replaces any projectId the client put in caseObj.
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", userInfo.getProjectID());
		
		JSONObject resultObj = this.testCaseService.caseStatisticsQuery(paramObj);
		this.writeResponse(response, resultObj.toString());
		
		return null;
	}
	
	/**
	 * 查询所有自定义字段
	 */
	public ActionForward queryCaseAttribute (ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		// Both the project and the attribute module come from the session user. The service reply
		// is written unchanged.
		paramJson.put("projectId", getUserSummary(req).getProjectID());
		paramJson.put("attributeModuleId", getUserSummary(req).getAttributeModuleId());
		returnJson = this.testCaseService.queryCaseAttribute(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 查询所有自定义字段
	 */
	public ActionForward queryCaseAttributeForDeskTop (ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		// Desktop variant that takes projectId and module_attribute from the request instead of
		// the session.
		paramJson.put("projectId", req.getParameter("projectId"));
		paramJson.put("attributeModuleId",req.getParameter("module_attribute"));
		returnJson = this.testCaseService.queryCaseAttribute(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 查询服务框架字段
	 */
	public ActionForward queryProjectAttribute (ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		// The project comes from the session, but the attribute module id comes from the moduleId
		// request parameter.
		paramJson.put("projectId", getUserSummary(req).getProjectID());
		paramJson.put("attributeModuleId", req.getParameter("moduleId"));
		returnJson = this.testCaseService.queryProjectAttribute(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 查询项目所有自定义字段与值
	 */
	public ActionForward getProjectFieldAndValue (ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject paramJson = new JSONObject();
		// Sends the session's attribute module id under the key moduleId. The other attribute
		// handlers use attributeModuleId or attributeModule for the same value.
		paramJson.put("projectId", getUserSummary(req).getProjectID());
		paramJson.put("moduleId", getUserSummary(req).getAttributeModuleId());
		JSONObject returnJson = this.testCaseService.getProjectFieldAndValue(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 直接从某需求下删除相关用例
	 */
	public ActionForward clearReqImpact(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		// tier, id and level are forwarded as raw strings. Only the project comes from the
		// session.
		paramJson.put("tier", request.getParameter("tier"));
		paramJson.put("id", request.getParameter("id"));
		paramJson.put("level", request.getParameter("level"));
		paramJson.put("projectId", getUserSummary(request).getProjectID());
		returnJson = this.testCaseService.clearReqImpact(paramJson);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 根据用例id获取缺陷信息
	 */
	public ActionForward getBugCaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// Looks up defect information for caseId within the session project.
		JSONObject param = new JSONObject();
		String caseId = request.getParameter("caseId");
		param.put("caseId", caseId);
		param.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, this.testCaseService.getBugCaseInfo(param).toString());
		return null;
	}
	
	//批量添加用例到缺陷列表
	public ActionForward addCaseToBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// bugId, caseId and cycleId are taken from the request. The project defaults to the
		// session project.
		JSONObject param = new JSONObject();
		param.put("bugId", request.getParameter("bugId"));
		param.put("caseId", request.getParameter("caseId"));
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		
		// When a projectId parameter is present, it replaces the session project set just above,
		// so links can target a project other than the current one.
		if(request.getParameter("projectId") != null) {
			param.put("projectId", request.getParameter("projectId"));
		}
		this.writeResponse(response, this.testCaseService.addCaseToBug(param).toString());
		return null;
	}
	
	/**
	 * 导入Case到需求下面的Scene中
	 */
	public ActionForward addCaseToScene(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws IOException {
		
		// Imports the cases listed in ids into the given requirement's scene in the session
		// project.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		
		UserSummary user = getUserSummary(req);
		paramJson.put("projectId", user.getProjectID());
		// Integer.parseInt throws NumberFormatException when reqId is missing or not numeric. The
		// exception is unchecked, so it escapes even though the method only declares IOException.
		paramJson.put("reqId", Integer.parseInt(req.getParameter("reqId")));
		paramJson.put("ids", req.getParameter("ids"));
		
		
		returnJson = this.testCaseService.addCaseToScene(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 根据caseid or 用例名称模糊查询用例
	 */
	public ActionForward getCaseByOrName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// value may be an id or part of a name. The handler passes it through unchanged and leaves
		// the matching to getCaseByIdOrName.
		String value = Ixvavex.getUTFString(request.getParameter("value"));
		JSONObject param = new JSONObject();
		UserSummary user = this.getUserSummary(request);
		param.put("projectId", user.getProjectID());
		param.put("value", value);
		
		this.writeResponse(response, this.testCaseService.getCaseByIdOrName(param).toString());
		
		return null;
	}
	
	/**
	 * 保存导入用例模本配置文件
	 */
	public ActionForward saveCaseImportConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Integer projectId = getUserSummary(request).getProjectID();
		
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		
		//取得文件存放路径
		String path = getContextPath(request, "/");
		// Builds the configuration directory <root>/file/<projectId>/testCase/caseUploadConfig;
		// for project 7 that ends in /file/7/testCase/caseUploadConfig. getCaseImportConfig and
		// importCase build the same string, so all three must stay in step.
		path += "/file/"+projectId+"/testCase/caseUploadConfig";
		File file = new File(path);
		// Only this handler creates the directory. getCaseImportConfig and importCase expect it to
		// exist already.
		if(!file.exists()) {
			file.mkdirs();
		}
		
		param.put("path", path);
		// The column mapping and split flag are converted with getUTFString. The sheet range and
		// start row are forwarded as raw strings.
		param.put("splitFlag", Ixvavex.getUTFString(request.getParameter("splitFlag")));
		param.put("columnArrtribute", Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		param.put("columnContent", Ixvavex.getUTFString(request.getParameter("columnContent")));
		param.put("startSheet", request.getParameter("startSheet"));
		param.put("endSheet", request.getParameter("endSheet"));
		param.put("startRow", request.getParameter("startRow"));
		
		this.writeResponse(response, this.testCaseService.saveCaseImportConfig(param).toString());
		
		return null;
		
	}
	
	/**
	 * 获取用例模本配置
	 */
	public ActionForward getCaseImportConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Reads back the configuration saved by saveCaseImportConfig from the same directory. It
		// does not create the directory, so the service gets the path whether or not it exists.
		Integer projectId = getUserSummary(request).getProjectID();
		
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		
		//取得文件存放路径
		String path = getContextPath(request, "/");
		path += "/file/"+projectId+"/testCase/caseUploadConfig";
		param.put("path", path);
		
		this.writeResponse(response, this.testCaseService.getCaseImportConfig(param).toString());
		
		return null;
	}
	
	/**
	 * excel导入用例
	 */
	public ActionForward importCase(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Must come before any request parameter is read or the multipart body is parsed. Once the
		// container has decoded the body, a later encoding setting has no effect.
		request.setCharacterEncoding("utf-8");
		Integer projectId = getUserSummary(request).getProjectID();
		String path = getContextPath(request, "/");
		
		//caseUploadConfig文件路径
		path += "/file/"+projectId+"/testCase/caseUploadConfig";
		
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		param.put("userName", getUserSummary(request).getLoginname());
		param.put("path", path);
		// A fixed empty tier and a parentId of 0 are sent for every Excel import. What they place
		// the new cases under is decided by importCaseFromExcel.
		param.put("tier","");
		param.put("parentId", 0);
		param.put("isReview", getUserSummary(request).getIsReview());
		param.put("moduleId", getUserSummary(request).getAttributeModuleId());
		param.put("reqCase", request.getParameter("reqCase"));
		
		String timepath = StringUtil.getTime().toString();
		// Uploads are written to <webapp>/file/<projectId>/tmpFile/<timestamp>, which keeps one
		// project's temporary files separate from another's.
		String tmpPath = getContextPath(request, "/file/"+projectId+"/tmpFile");
		File dirFile = new File(tmpPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		tmpPath = tmpPath.concat("/").concat(timepath);
		dirFile = new File(tmpPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		String exportFilepath = "";
		try {
			DiskFileItemFactory  factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			// Each file part is saved and imported in turn, reusing the same param object with a
			// new filePath. json keeps only the reply for the last file, and stays {} when the
			// body contains no file part.
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					exportFilepath = tmpPath.concat("/").concat(baseFileName(item.getName()));
					item.write(new File(exportFilepath));
					param.put("filePath", exportFilepath);
					json = this.testCaseService.importCaseFromExcel(param);
				}
			}
		} catch (Exception ex) {
			super.log.error(ex.getMessage());
			json = new JSONObject();
			json.put("flag", false);
			json.put("errorInfo", "导入用例失败!");
			ex.printStackTrace();
		} finally {
			File file = new File(exportFilepath);
			file.delete();
		}
		
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/** 
	 * 导入word
	 */
	public ActionForward importWordCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		UserSummary user = getUserSummary(request);
		// progress is a fresh bean per request. It is stored in the session only while the upload
		// is processed.
		ProgressBean progress = new ProgressBean();
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		String realPath = null; //生产文件路径
		
		String path = request.getSession().getServletContext().getRealPath(
				"");
		// Builds <webapp>/file/tmpFile/<timestamp> one level at a time, calling FileMake.makeDir
		// for each segment before extending path.
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat(File.separator).concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat(File.separator).concat(timepath);
		
		log.debug("....filePath:"+path);
		
		// flag starts true and can only go false. errorInfo collects the per-file messages that
		// are reported at the end.
		boolean flag = true;
		String errorInfo = "";
		// The bean is visible under the session key progress only while the upload is processed.
		// Both the normal path and the exception path remove it again.
		request.getSession().setAttribute("progress", progress);
		try {
			paramJson.put("path", path);
			paramJson.put("projectId", user.getProjectID());
			paramJson.put("userName", user.getLoginname());
			
			
			DiskFileItemFactory  factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			
			String temp = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String exportFilepath = path.concat("/").concat(baseFileName(item.getName()));
					log.debug("exportFilePath:"+exportFilepath);
					
					item.write(new File(exportFilepath));
					
					// The service receives the directory in path and the bare file name
					// separately, so it locates the uploaded file itself.
					paramJson.put("fileName", baseFileName(item.getName()));
					paramJson.put("realPath", realPath);
					
					returnJson = this.testCaseService.importWordCase(paramJson);
					
					File file = new File(exportFilepath);
					file.delete();
					// json-lib's optString returns an empty string when errorInfo is missing. A
					// non-empty message is appended as name : message; a.doc failing with text t
					// adds "a.doc : t".
					temp = returnJson.optString("errorInfo");
					
					if(temp != null && !temp.equals("")) {
						errorInfo += item.getName() + " : " +temp;
						// The first file error switches flag to false. Later files are still
						// imported, and their messages keep being appended.
						if(flag) {
							flag = false;
						}
					}
					
				}
			}
			
			request.getSession().removeAttribute("progress");
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// An exception marks the whole request failed. The accumulated errorInfo, possibly
			// empty, is still reported.
			flag = false;
			request.getSession().removeAttribute("progress");
		}
		// File.delete removes a directory only when it is empty. The timestamp directory therefore
		// disappears only if every uploaded file was deleted inside the loop.
		new File(path).delete();
		
		// flag and, on failure, errorInfo are written into the last service reply and override its
		// own values. On success that reply's other keys pass through to the client.
		returnJson.put("flag", flag);
		if (!flag) {
			returnJson.put("errorInfo", errorInfo);
		}
		
		this.writeResponse(response, returnJson.toString());
		
		return null;
	}
	
	/**
	 * 获取其它项目的用例
	 */
	public ActionForward importCaseByProject(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		// The source project is the proId parameter, while projectIdold carries the session
		// project. caseClazz, the list of case pkids, is forwarded as text under the key list.
		param.put("projectId", request.getParameter("proId"));
		param.put("projectIdold", getUserSummary(request).getProjectID());
		param.put("list", Ixvavex.getUTFString(request.getParameter("caseClazz"))); // 用例的pkid
		param.put("userName", getUserSummary(request).getLoginname());
		param.put("flag", request.getParameter("flag"));
		param.put("reqId", request.getParameter("reqId"));

		JSONObject result = this.testCaseService.importCaseByProject(param);
		this.writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 导入excel文件
	 */
	public ActionForward importCaseZip(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// path here is the project's file root, <webapp>/file/<projectId>. filePath, set below, is
		// the extraction directory for this upload.
		String Modpath = getContextPath(request, "/");
		Modpath = Modpath + "/file/" + getUserSummary(request).getProjectID();
		param.put("path", Modpath);

		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName", getUserSummary(request).getLoginname());
		param.put("tier", "");
		param.put("parentId", 0);
		param.put("isReview", getUserSummary(request).getIsReview());
		param.put("moduleId", getUserSummary(request).getAttributeModuleId());

		// Each zip is written and unpacked into
		// <webapp>/file/<projectId>/testCaseZip/caseUploadConfigZip/<timestamp>. filePath tells
		// the service where the extracted workbook and its companion files lie.
		String path = getContextPath(request, "/");
		path = path + "/file/" + getUserSummary(request).getProjectID()
				+ "/testCaseZip/caseUploadConfigZip/"
				+ StringUtil.getTime();
		param.put("filePath", path);
		File dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdirs();

		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setSizeThreshold(4096);
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setSizeMax(maxPostSize);
		// There is no try block around the parse, so an upload over maxPostSize or a failed write
		// propagates out of the handler instead of producing a JSON reply.
		List<FileItem> fileItems = upload.parseRequest(request);
		for (FileItem item : fileItems) {
			if (!item.isFormField()) {
				String exportFilepath = path.concat("/").concat(baseFileName(item.getName()));
				item.write(new File(exportFilepath));
				// Entry names are decoded as GBK, so archives created with that code page keep
				// their non-ASCII file names.
				ZipFile zipFile = new ZipFile(exportFilepath, "GBK");
				InputStream in = null;
				String xlsName = "";
				try {
				for (Enumeration<ZipArchiveEntry> entries = zipFile
						.getEntries(); entries.hasMoreElements();) {
					ZipArchiveEntry entry = entries
							.nextElement();
					String entryName = entry.getName();
					in = zipFile.getInputStream(entry);
					try {
						dearchiveFile(in, path, entryName);
					} finally {
						in.close();
					}
					// Keeps the name of the last entry ending in xls or xlsx. If an archive holds
					// several workbooks, only the one listed last is passed to the service.
					if (entryName.endsWith("xls") || entryName.endsWith("xlsx")) {
						xlsName = entryName;
					}
				}
				} finally {
					// The ZipFile is closed before the archive on disk is deleted, so the delete
					// below is not blocked by an open handle.
					zipFile.close();
				}
				File file = new File(exportFilepath);
				file.delete();
				if (xlsName.length() > 0 && xlsName != "") {
					// The workbook is passed by entry name, which is relative to filePath. With no
					// workbook, errorInfo is set on json and no import runs.
					param.put("xlsName", xlsName);
					json = this.testCaseService.importCaseFromExcelZip(param);
				} else {
					json.put("errorInfo", item.getName() + "文件中没有Excel文件");
				}
			}
		}
		// Written straight to the response writer rather than through writeResponse, unlike most
		// handlers.
		response.getWriter().write(json.toString());
		return null;
	}
	
	/**
	 * Writes a single zip entry under serverPath and returns the full path it used. It returns the
	 * empty string for a directory entry and throws IOException for an entry that resolves outside
	 * serverPath.
	 */
	public static String dearchiveFile(InputStream is, String serverPath,
			String entryName) throws Exception {

		// Zip entry names always use '/'. Swapping it for File.separator (docs/a.xls becomes
		// docs\a.xls on Windows) lets the parent-directory cut below find the right separator.
		String outRealPath = serverPath.concat(File.separator).concat(
				entryName.replace("/", File.separator));
		// Canonical forms resolve .. segments and symbolic links. An entry such as ../../x.xls
		// therefore resolves above serverPath and throws here, before any directory is created or
		// any byte is written.
		if (!isUnderDirectory(new File(serverPath).getCanonicalFile(),
				new File(outRealPath).getCanonicalFile())) {
			throw new IOException("Zip entry outside target directory: " + entryName);
		}
		// Everything before the last separator is the entry's parent. For serverPath/docs/a.xls
		// that is serverPath/docs, which mkdirs creates together with any missing ancestors.
		File outFile = new File(outRealPath.substring(0, outRealPath
				.lastIndexOf(File.separator)));
		if (!outFile.exists()) {
			outFile.mkdirs();
		}

		File out = new File(outRealPath);
		// A directory entry such as docs/ yields a path ending in a separator. Its directory was
		// just created above, so it is recognised here and nothing is written.
		if (out.isDirectory()) {
			return "";
		}

		OutputStream os = new FileOutputStream(outRealPath);
		// Copies the entry in 1024-byte chunks until read signals end of stream. os is closed
		// here, but closing is is left to the caller.
		byte[] bt = new byte[1024];
		int len;
		try {
			while ((len = is.read(bt)) > 0) {
				os.write(bt, 0, len);
			}
		} finally {
			os.close();
		}
		return outRealPath;
	}
	
	/**
	 * 加载当前用户过滤条件列表
	 */
	
	public ActionForward loadCaseFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = null;
		JSONObject paramJson = new JSONObject();
		// Filters belong to one user in one project, so both ids come from the session.
		paramJson.put("projectId", getUserSummary(request).getProjectID());
		paramJson.put("userId", getUserSummary(request).getUserID());

		json = this.testCaseService.loadCaseFilter(paramJson);
		this.writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 加载项目下的所有用户
	 */
	public ActionForward loadAllUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Lists the users of the session project. The reply goes straight to the response writer
		// rather than through writeResponse.
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();	

		param.put("projectId", getUserSummary(request).getProjectID());

		returnJson = this.testCaseService.loadAllUsers(param);
		response.getWriter().write(returnJson.toString());
		return null;
	}
	
	
	/**
	 * 根据条件加载条件里面的内容
	 */
	
	public ActionForward loadCaseFilterCondtion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// filterId comes from the request and is scoped to the session project.
		JSONObject param = new JSONObject();
		param.put("filterId", request.getParameter("filterId"));
		param.put("projectId", getUserSummary(request).getProjectID());

		
		JSONObject json = this.testCaseService.loadCaseFilterCondtion(param);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 保存用例过滤条件
	 */
	public ActionForward addCaseFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The filter owner is the session user id. id, filterName and detail come from the
		// request, and the two text fields go through getUTFString.
		JSONObject paramJson = new JSONObject();
		paramJson.put("projectId", getUserSummary(request).getProjectID());
		paramJson.put("userId", getUserSummary(request).getUserID());
		paramJson.put("id", request.getParameter("id"));
		paramJson.put("filterName", Ixvavex.getUTFString(request.getParameter("filterName")));
		paramJson.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));

		this.writeResponse(response, this.testCaseService.addCaseFilter(paramJson).toString());
		
		return null;
	}

	
	public ActionForward deleteCaseFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Unlike addCaseFilter, no userId is sent. Only the filter id and the session project
		// reach the service.
		JSONObject paramJson = new JSONObject();
		paramJson.put("id", request.getParameter("id"));
		paramJson.put("projectId", getUserSummary(request).getProjectID());
		
		this.writeResponse(response, this.testCaseService.deleteCaseFilter(paramJson).toString());
		

		return null;
	}
	
	/**
	 * 根据过滤器查询符合条件的所有用例
	 */
	public ActionForward queryCaseByFilterId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Runs the stored filter filterId within the session project and writes the matching
		// cases.
		JSONObject paramJson = new JSONObject();
		paramJson.put("filterId", request.getParameter("filterId"));
		paramJson.put("projectId", getUserSummary(request).getProjectID());

		this.writeResponse(response, this.testCaseService.queryCaseByFilterId(paramJson).toString());
		return null;
	}
	
	/**
	 * 加载当前节点组下的用例
	 */
	public ActionForward getCaseByGroupName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		// The group is identified by the pkId parameter, sent as parentId. pageIndex and pageCount
		// are forwarded as raw strings for paging.
		paramJson.put("parentId", request.getParameter("pkId"));
		paramJson.put("pageIndex", request.getParameter("pageIndex"));
		paramJson.put("pageCount", request.getParameter("pageCount"));
		paramJson.put("detail", Ixvavex.getUTFString(request
				.getParameter("detail")));
		paramJson.put("condition", Ixvavex.getUTFString(request
				.getParameter("condition")));
		
		// When a tag parameter is present, pkIdStr, tag and tier are forwarded. Otherwise tag is
		// set to the integer -1, and parentIdStr and tier are not sent at all.
		if(request.getParameter("tag")!=null){
			paramJson.put("parentIdStr", request.getParameter("pkIdStr"));
			paramJson.put("tag", request.getParameter("tag"));
			paramJson.put("tier", request.getParameter("tier"));
		}else{
			paramJson.put("tag", -1);
		}
		
		this.writeResponse(response, this.testCaseService.getCaseByGroupName(paramJson).toString());
		
		return null;
	}
	
	
	/**
	 * 新增用例设计内容
	 */
	public ActionForward addNewCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Sends a smaller field set than addCase: no version, remark, attribute or reqId, only
		// placement and naming fields.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();

		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		paramJson.put("group", Ixvavex.getUTFString(request
				.getParameter("group")));
		paramJson.put("pkId", request.getParameter("pkId"));
		paramJson.put("oldName", Ixvavex.getUTFString(request
				.getParameter("oldName")));
		paramJson.put("parentTier", request.getParameter("parentTier"));

		returnJson = this.testCaseService.addNewCase(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 保存用例详细信息
	 */
	public ActionForward saveCaseInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();

		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("userName", user.getLoginname());
		paramJson.put("parentId", request.getParameter("parentId"));
		// The case is identified by the caseId parameter, sent under the key pkId. Here tableName
		// goes through getUTFString, unlike the handlers that pass it raw.
		paramJson.put("pkId", request.getParameter("caseId"));
		paramJson.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		paramJson.put("oldName", Ixvavex.getUTFString(request
				.getParameter("oldName")));
		paramJson.put("tableName", Ixvavex.getUTFString(request
				.getParameter("tableName")));

		returnJson = this.testCaseService.saveCaseInfo(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 查询用例设计资料
	 */
	public ActionForward queryCaseDesignInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Sends the session project and caseId and writes the design information the service
		// returns.
		JSONObject returnJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		UserSummary user = getUserSummary(request);
		paramJson.put("projectId", user.getProjectID());
		paramJson.put("caseId", request.getParameter("caseId"));

		returnJson = this.testCaseService.queryCaseDesignInfo(paramJson);
		this.writeResponse(response, returnJson.toString());

		return null;
	}
	
	/**
	 * 通过ItemId 查询改动历史
	 */
	public ActionForward loadItemHistory(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Uses the requirement service rather than the case service. itemId is sent as reqId, and
		// type is fixed at 2.
		JSONObject param = new JSONObject();
		param.put("reqId", request.getParameter("itemId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("type", 2);
		JSONObject resultObj = this.tcRequirementService.loadReqReviewDetail(param);
		this.writeResponse(response, resultObj.toString());
		return null;
	}
	
	public ActionForward outCycleCaseHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject resultObj = new JSONObject();
		this.writeResponse(response, resultObj.toString());
		return null;
	}
	
	/**
	 * 下载导入时错误的文件
	 */
	
	public ActionForward downErrorCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Must precede the getParameter calls so that filePath is decoded with UTF-8.
		request.setCharacterEncoding("utf-8");
		String errorCaseFile = Ixvavex.getUTFString(request.getParameter("filePath"));
		// Both paths are made canonical before the containment check, so .. segments and links are
		// resolved first. A filePath outside <webapp>/file makes the handler return with no body
		// and delete nothing.
		File file = new File(errorCaseFile).getCanonicalFile();
		File baseDir = new File(getContextPath(request, "/file")).getCanonicalFile();
		if (!isUnderDirectory(baseDir, file)) {
			return null;
		}
		
		
		FileInputStream is = null;
		OutputStream out = null;
		try {
			// Only flag=downLoad streams the file. With any other flag the try body does nothing,
			// but the finally block below still deletes the file.
			if ("downLoad".equals(request.getParameter("flag"))) {
				if(file.exists()){
				// downResponse is called before the output stream is obtained, so any headers it
				// sets are in place before the first body byte.
				downResponse(response, file.getName());
			
					byte[] byteArray = null; 
				
					is = new FileInputStream(file);
					// The whole file is loaded into one array sized by available(), which for a
					// regular file is its remaining length, and is then written in one call.
					int lenth = is.available();
					byteArray = new byte[lenth];
					is.read(byteArray);
					out = response.getOutputStream();
					out.write(byteArray);
					out.flush();
				}
			}
		} finally {
			// Streams are closed in their own try, so a failure while closing is printed and does
			// not stop the cleanup that follows.
			try {
				if (out != null) {
					out.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The error file is removed after the download attempt, and then its parent directory.
			// The parent delete succeeds only if that directory is now empty.
			if (file.exists()) {
				file.delete();
				file.getParentFile().delete();
			}
		}

		return null;

	}
	
	/**
	 * Walks up from file's parent to the filesystem root and returns true as soon as an ancestor
	 * equals baseDir. File.equals compares path strings, so both arguments must already be
	 * canonical. /app/file/a/b.xls under /app/file is true on the second step, and baseDir itself
	 * is never accepted.
	 */
	private static boolean isUnderDirectory(File baseDir, File file) {
		for (File f = file.getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 移动，复制时显示用例
	 */
	public ActionForward loadCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		JSONObject param = new JSONObject();

		// ids and cycleId are forwarded as raw request strings.
		param.put("ids", request.getParameter("ids"));
		param.put("cycleId", request.getParameter("cycleId"));
		Integer projectID = getUserSummary(request).getProjectID();
		// A session project id of -1 is replaced by the projectId request parameter. parseInt then
		// throws NumberFormatException if that parameter is missing or not numeric.
		if(projectID == -1) {
			projectID = Integer.parseInt(request.getParameter("projectId"));
		}
		param.put("projectId",projectID);
		
		JSONObject json = this.testCaseService.loadCase(param);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 修改用例名字
	 */
	public ActionForward updateCaseNameAndDesc(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The new and old names, the description, parentId and reviewState are forwarded together.
		// Only the project comes from the session.
		JSONObject param = new JSONObject();
		param.put("caseId", request.getParameter("caseId"));
		param.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		param.put("caseDesc", Ixvavex.getUTFString(request.getParameter("caseDesc")));
		param.put("caseOldName", Ixvavex.getUTFString(request.getParameter("caseOldName")));
		param.put("parentId", request.getParameter("parentId"));
		param.put("reviewState", request.getParameter("reviewState"));
		param.put("projectId", getUserSummary(request).getProjectID());

		JSONObject json = this.testCaseService.updateCaseNameAndDesc(param);

		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 加载moduleID
	 */
	public ActionForward loadAttributeModuleId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Sends both the requested caseProjectId and the session project, so the service can tell
		// which project's attribute module to load.
		JSONObject param = new JSONObject();
		param.put("caseProjectId", request.getParameter("caseProjectId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json = this.testCaseService.loadAttributeModuleId(param);

		this.writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 检查是否有评审中的用例
	 */
	public ActionForward checkCaseReview(ActionMapping mapping,ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Checks the tier subtree in the session project for cases still under review.
		JSONObject param = new JSONObject();
		param.put("tier", request.getParameter("tier"));
		param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject json = this.testCaseService.checkCaseReview(param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 保存用例,手动测试
	 */
	public ActionForward addManualCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary user = getUserSummary(request);
		param.put("projectId", user.getProjectID());
		
		// Raw CR and LF characters become the two-character escapes \r and \n before parsing, so
		// line breaks inside JSON string values do not break JSONArray.fromObject. A step text
		// holding a newline becomes \n inside the string, which parses back to a newline.
		param.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")).replaceAll("\r", "\\\\r")
				.replaceAll("\n", "\\\\n")));
		// precondition and description are passed as text. review comes from the request
		// unconverted.
		param.put("precondition", Ixvavex.getUTFString(request.getParameter("precondition")));
		param.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		param.put("caseId", request.getParameter("caseId"));
		param.put("userName", user.getLoginname());
		param.put("review", request.getParameter("review"));
		
		json = this.testCaseService.addManualCase(param);

		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 批量导出用例为excel
	 */
	public ActionForward outCaseData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary user = getUserSummary(request);
		// parseInt throws on a missing or non-numeric caseId. This happens outside the try block,
		// so the exception leaves the handler.
		Integer pk_id = Integer.parseInt(request.getParameter("caseId"));
		String tier = request.getParameter("tier");
		
		JSONObject json = new JSONObject();
		json.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json.put("tier", tier);
		json.put("pkId", pk_id);
		json.put("projectId", user.getProjectID());
		
		// The same base path is passed to the service and then used to locate the file it
		// produced, at path followed by file/tmpFile/<fileName>.
		String path = this.getContextPath(request, "/");
		json.put("path", path);
		try {
			JSONObject returnJson = this.extend.outCaseToExcel(json);
			
			// The download happens only when the service reports flag true. Otherwise nothing is
			// written, and the client receives an empty response.
			if(returnJson.getBoolean("flag")){
				String fileName = returnJson.getString("fileName");
				String realFilePath =  path.concat("file/tmpFile/").concat(fileName);
				
				byte[] byteArray = null; 
				response.setContentType("application/x-msdownload");
				String tmpFileName = Ixvavex.getUTFString(request.getParameter("fileName"));
				// The requested file name is URL-encoded for the Content-Disposition header, so
				// non-ASCII names survive as percent escapes; URLEncoder turns a space into +.
				String filename = URLEncoder.encode(tmpFileName, "UTF-8");
				response
						.setHeader("Content-Disposition", "attachment;filename="+filename);
				File file = new File(realFilePath);
				// The temporary workbook is read completely and deleted before any byte is sent,
				// so the file is removed even if writing to the client fails later.
				InputStream is = new FileInputStream(new File(realFilePath));
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);
				is.close();
				file.delete();
				ServletOutputStream out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
				out.close();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		return null;
	}

	private  TcSceneService tcSceneService =ServiceFactory.getInstance()
	.getTcSceneService();

	public ActionForward loadCaseList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		
		// Uses summary.getUserName here, not getLoginname as the tree loaders do. The searchText
		// parameter is sent under the key queryStr.
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("queryStr", Ixvavex.getUTFString(request
				.getParameter("searchText")));
		params.put("currentPage", request.getParameter("currentPage"));
		params.put("pageSize", request.getParameter("pageSize"));
		// tier is added only when the client sends it, so the service sees the key missing rather
		// than null.
		if(request.getParameter("tier")!=null){
		params.put("tier", request.getParameter("tier"));
		}
		json= testCaseService.loadCaseList(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward loadCaseTreeByRunId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		// The tree is scoped by runId as well as parentId. level is sent only when present, and
		// the result is wrapped under returnInfo.
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		params.put("runId", request.getParameter("runId"));
		params.put("queryStr", Ixvavex.getUTFString(request
				.getParameter("queryStr")));
		if(request.getParameter("level")!=null){
		params.put("level", request.getParameter("level"));
		}
		json.put("returnInfo", testCaseService.loadCaseTreeByRunId(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询数据是否存在
	 */
	public ActionForward queryCaseComParamInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		// Forwards caseId and tableName with the session project and user name, and writes the
		// reply unwrapped.
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("caseId", request.getParameter("caseId"));
		params.put("tableName", request.getParameter("tableName"));
		json= testCaseService.queryCaseComParamInfo(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询依赖详细信息
	 */
	public ActionForward queryTestCaseDepend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// The dependency details are wrapped under returnInfo, unlike the unwrapped reply of
		// queryCaseComParamInfo.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("caseId", request.getParameter("caseId"));
		json.put("returnInfo", testCaseService.queryTestCaseDepend(params));	
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 添加依赖组件
	 */
	public ActionForward addDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Components are stored under <webapp>/uploadfile/<projectId>/com_manage, and that
		// directory is sent to the service. refleshDependCom computes the same directory.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		//上传组件路径
		String directory = getContextPath(request,"/uploadfile/" + summary.getProjectID() + "/com_manage");
		params.put("projectId", summary.getProjectID());
		// 上传表选择的用例名字
		params.put("case_clazz", Ixvavex.getUTFString(request.getParameter("case_clazz")));
		//上传组件类型
		params.put("case_name", Ixvavex.getUTFString(request.getParameter("case_name")));
		// 上传依赖角色
		params.put("dependRole", Ixvavex.getUTFString(request.getParameter("dependRole")));
		// 上传依赖组件
		params.put("dependCom", Ixvavex.getUTFString(request.getParameter("dependCom")));
		// 组件简介
		params.put("descp", Ixvavex.getUTFString(request.getParameter("descp")));
		// fk_com_id, tableName and scriptName are forwarded raw. The names and description go
		// through getUTFString.
		params.put("fk_com_id", request.getParameter("fk_com_id"));
		params.put("tableName", request.getParameter("tableName"));
		params.put("oldComName", Ixvavex.getUTFString(request.getParameter("oldComName")));
		params.put("scriptName", request.getParameter("scriptName"));
		params.put("directory", directory);
		json = testCaseService.addDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 依赖组件删除
	 */
	public ActionForward deleteDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		// caseNames is a single text value. Any splitting into several components is left to
		// deleteDependCom.
		params.put("projectId", summary.getProjectID());
		params.put("caseNames", Ixvavex.getUTFString(request.getParameter("caseNames")));
		params.put("tableName", request.getParameter("tableName"));
		json = testCaseService.deleteDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 依赖组件刷新
	 */
	public ActionForward refleshDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		//上传组件路径
		String directory = getContextPath(request,"/uploadfile/" + summary.getProjectID() + "/com_manage");
		params.put("projectId", summary.getProjectID());
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		params.put("tableName", request.getParameter("tableName"));
		params.put("directory", directory);
		json = testCaseService.refleshDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加setp的IO参数
	 */
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// Adds one parameter to a step. The text fields go through getUTFString, but detail is
		// forwarded raw.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		params.put("paramDesc", Ixvavex.getUTFString(request.getParameter("paramDesc")));
		params.put("paramValue", Ixvavex.getUTFString(request.getParameter("paramValue")));
		params.put("paramAssign", Ixvavex.getUTFString(request.getParameter("paramAssign")));
		params.put("paramName",Ixvavex.getUTFString(request.getParameter("paramName")));
		params.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		params.put("caseId", request.getParameter("caseId"));
		params.put("detail", request.getParameter("detail"));
		json=testCaseService.addIOArg(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 需要置换测试点
	 */
	public ActionForward addExchangeArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// Forwards type, caseId and the raw detail text to addExchangeArg within the session
		// project.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("type",  request.getParameter("type"));
		params.put("caseId", request.getParameter("caseId"));
		params.put("detail", request.getParameter("detail"));
		json=testCaseService.addExchangeArg(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 添加多个输入输出参数
	 */
	public ActionForward addAllIOArg(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		String[] paramNameArray = request.getParameterValues("paramNameArray");
		String[] paramValueArray = request.getParameterValues("paramValueArray");
		// Names and values are paired by index, so paramValueArray must be at least as long as
		// paramNameArray. A missing paramNameArray makes getParameterValues return null, and the
		// loop then throws. params is reused each round with every key overwritten, and only the
		// last addIOArg reply is written.
		for ( int i=0;i<paramNameArray.length;i++){
			params.put("projectId", summary.getProjectID());
			params.put("tableName", request.getParameter("tableName"));
			params.put("type", request.getParameter("type"));
			params.put("paramDesc", Ixvavex.getUTFString(request.getParameter("paramDesc")));
			params.put("paramValue", Ixvavex.getUTFString(paramValueArray[i]));
			params.put("paramAssign", Ixvavex.getUTFString(request.getParameter("paramAssign")));
			params.put("paramName",Ixvavex.getUTFString(paramNameArray[i]));
			params.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
			params.put("caseId", request.getParameter("caseId"));
			json=testCaseService.addIOArg(params);
		}
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 删除多个输入输出参数
	 */
	public ActionForward removeIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// paramNameArr carries all the names to remove in one text value.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("caseId", request.getParameter("caseId"));
		params.put("type",  request.getParameter("type"));
		params.put("paramNameArr", Ixvavex.getUTFString(request.getParameter("paramNameArr")));
		json=testCaseService.removeIOArg(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 查询输入输出参数
	 */
	public ActionForward getIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		// Reads the parameters of one type for a table. The result is wrapped under returnInfo.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		json.put("returnInfo", testCaseService.getIOArg(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 *检查测试点的值
	 */
	public ActionForward getcheckPointValue(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		// params is sent empty. No project, table or case reaches the service from this handler.
		JSONObject params=new JSONObject();
		json.put("returnInfo", testCaseService.getcheckPointValue(params));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 *查询组件管理关联组件信息
	 */
	public ActionForward queryComList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// Lists the linked components for tableName in the session project, wrapped under
		// returnInfo.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		json.put("returnInfo", testCaseService.queryComList(params));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 查询组件管理依赖参数或依赖组件数据
	 */
	public ActionForward queryDependComData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		params.put("com_name", Ixvavex.getUTFString(request.getParameter("com_name")));
		// The key is spelled fk_com_Id here, but addDependCom sends fk_com_id. Each must match
		// what its own service method reads.
		params.put("fk_com_Id", request.getParameter("fk_com_Id"));
		json.put("returnInfo", testCaseService.queryDependComData(params));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 读取组件管理信息
	 */
	public ActionForward getCaseAllData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// Returns the component data for a table under returnInfo.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		json.put("returnInfo", testCaseService.getCaseAllData(params));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 更新组件管理信息
	 */
	public ActionForward updateCaseAllData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(request);
		// Replaces the table's component data with the detail text sent by the client.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json= testCaseService.updateCaseAllData(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 删除集成和的用例
	 */
	public ActionForward deleteUseCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		// This directory is <webapp>/uploadfile/com_manage, with no project id segment, unlike the
		// per-project directory used by addDependCom.
		String directory=getContextPath(request,"/uploadfile/com_manage");
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("caseId", request.getParameter("caseId"));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("tableName", request.getParameter("tableName"));
		params.put("path", directory);
		
		json = testCaseService.deleteUseCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	

	/**
	 * 将场景步骤导入到用例中
	 */
	public ActionForward importSceneSteps(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String caseStrObj=Ixvavex.getUTFString(request.getParameter("caseObj"));
		// caseObj must be JSON object text. projectId and userName are then overwritten from the
		// session, whatever the client put there.
		JSONObject caseObj=JSONObject.fromObject(caseStrObj);
		caseObj.put("projectId", getUserSummary(request).getProjectID());
		caseObj.put("userName", getUserSummary(request).getUserName());
		writeResponse(response,testCaseService.importSceneSteps(caseObj).toString());
		return null;
	}
	public ActionForward saveCaseData(ActionMapping mapping, ActionForm form, HttpServletRequest req,final HttpServletResponse response) throws IOException{
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("caseId", req.getParameter("caseId"));
		// Line breaks are removed outright rather than escaped as in addManualCase, so multi-line
		// text in data is joined into one line.
		params.put("data", Ixvavex.getUTFString(req.getParameter("data")).replaceAll("\n", "").replaceAll("\r", ""));
		json = testCaseService.saveCaseData(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward updateCheckPointValue(ActionMapping mapping, ActionForm form, HttpServletRequest req,final HttpServletResponse response) throws IOException{
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("tableName",req.getParameter("tableName"));
		// Sends the table and the detail text with the session project to updateCheckPointValue.
		params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
		json = testCaseService.updateCheckPointValue(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getCaseById(ActionMapping mapping, ActionForm form, HttpServletRequest req,final HttpServletResponse response) throws IOException{
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		UserSummary summary=getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("caseId",req.getParameter("caseId"));
		json = testCaseService.updateCheckPointValue(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Keeps the text after the last / or \. lastIndexOf returns -1 when neither occurs, so idx+1
	 * is 0 and the whole name is kept: C:\x\a.xls gives a.xls, and a.xls stays a.xls.
	 */
	private static String baseFileName(String name){
		int idx=Math.max(name.lastIndexOf('/'),name.lastIndexOf('\\'));
		return name.substring(idx+1);
	}
	public ActionForward loadCaseLevel(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject param=new JSONObject();
		JSONObject returnJson=new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// Reads the levels for the session project. The reply goes straight to the response
		// writer.
		returnJson=testCaseService.loadCaseLevel(param);
		response.getWriter().write(returnJson.toString());
		return null;
	}
	/**
	 * 查询用例评审详情
	 */
	public ActionForward queryReviewStatistic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json=new JSONObject();
		JSONObject param=new JSONObject();
		param.put("caseId", request.getParameter("caseId"));
		param.put("tier", request.getParameter("tier"));
		param.put("projectId", getUserSummary(request).getProjectID());
		// The service returns a JSONArray, which is wrapped under caseArr so the reply is still a
		// JSON object.
		JSONArray caseArr=testCaseService.queryReviewStatistic(param);
		json.put("caseArr", caseArr);
		
		writeResponse(response, json.toString());
		return null;
	}
}
