/*
 * Serves the requirement-management screens as Struts dispatch actions: each public method reads
 * request parameters and the session's user summary (project, user, language), packs them into a
 * JSONObject, passes it to one of the service fields and writes the JSON result back through
 * writeResponse, returning null so Struts forwards nowhere. The test-design methods also pass a
 * per-request TCDWorkspaceHelper, whose TEMPFILE_DIR holds the diagram files they work on. Import
 * and export methods stage files under file/tmpFile inside the web application's real path,
 * usually in a folder named from StringUtil.getTime(), read uploads with commons-fileupload, build
 * or parse spreadsheets with Apache POI, and delete the staged files afterwards. Two flows depend
 * on session state and on call order: importWordReq and updateWordReq publish a ProgressBean that
 * importWordReqProgress polls, and importAutoCase_Head must store the column heads before
 * importAutoCase1 reads them.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.impl.TcReqFileServiceImpl;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;
import com.lormeria.cbod.flex.service.inter.TcReqFileService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.word.JacobBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.flex.tcd.bean.HandleTCDImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItemVo;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * The methods hold no per-request state in fields; everything specific to a call lives in locals,
 * so one instance can serve concurrent requests as long as the service objects it holds allow it.
 */
public class RequirementAction extends BaseAction implements IFINALNAME {
	/**
	 * Upper bound in bytes for a whole multipart request: 15 * 1024 * 1024 = 15,728,640. Each
	 * upload handler hands it to ServletFileUpload.setSizeMax, except addFileReq, which passes -1
	 * and so sets no limit; a larger request makes parseRequest throw before any file is written.
	 */
	private int maxPostSize = 15 * 1024 * 1024;
	/**
	 * The four service references are fetched once when the action is created and are then shared
	 * by every request this instance handles.
	 */
	private TcRequirementService tcRequirementService = ServiceFactory.getInstance().getTcRequirementService();
	private IPlanVersionReqService versionReqService = FlexDAOFactory.getInstance().getVersionReqService();
	private TcReqFileService reqFileService = ServiceFactory.getInstance().getTcReqFileService();
	private TcRequirementExtendService reqExtendService = ServiceFactory.getInstance().getTcRequirementExtendService();

	/**
	 * Loads the children of one requirement tree node for the current project and user, optionally
	 * narrowed by queryStr.
	 */
	public ActionForward load(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		// success starts as true and is cleared only in the catch block, so the client receives a
		// response with a flag in both outcomes.
		json.put("success", true);
		try {
			// A missing or non-numeric id makes Integer.parseInt throw; the catch logs the message
			// and the reply carries success false instead of a returnInfo key.
			String parentId = request.getParameter("id");
			Integer projectId = getUserSummary(request).getProjectID();
			String str = request.getParameter("queryStr");
			String userName = getUserSummary(request).getUserName();
			json.put("returnInfo", tcRequirementService.getReqByParentId(Integer.parseInt(parentId), str, projectId,
					userName));
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("success", false);
		}
		writeResponse(response, json.toString());
		return null;
	}

	// 添加需求子节点
	public ActionForward addReq(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		// Forwards the raw, unconverted form fields as they arrive; the reply is exactly the
		// object the service returns, replacing the empty one created here.
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("flag", req.getParameter("flag"));
		param.put("reqName", req.getParameter("reqName"));
		param.put("reqTheme", req.getParameter("reqTheme"));
		param.put("priority", req.getParameter("priority"));
		param.put("type", req.getParameter("type"));
		param.put("remark", req.getParameter("remark"));
		param.put("level", req.getParameter("level"));
		param.put("parentId", req.getParameter("parentId"));
		// Project and user always come from the session summary, never from the request, so a
		// client cannot create nodes in another project by sending a projectId parameter.
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getUserName());

		json = tcRequirementService.addReq(param);
		writeResponse(response, json.toString());
		return null;

	}

	// 添加需求
	public ActionForward addReqAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		// Builds the full attribute set for a new requirement and lets the service create it; the
		// response is the service's JSON as returned.
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("addType", req.getParameter("addType"));
		// Only the free-text fields (name, attribute, remark) go through Ixvavex.getUTFString;
		// state, priority, ids and codes are passed as received.
		param.put("reqName", Ixvavex.getUTFString(req.getParameter("reqName")));
		// reqRBT is fixed at "100" for every new requirement; the request cannot choose it.
		param.put("reqRBT", "100");
		param.put("reqState", req.getParameter("reqState"));
		param.put("reqPriority", req.getParameter("reqPriority"));
		param.put("attribute", Ixvavex.getUTFString(req.getParameter("attribute")));
		param.put("remark", Ixvavex.getUTFString(req.getParameter("remark")));
		param.put("level", req.getParameter("level"));
		param.put("parentId", req.getParameter("parentId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getUserName());
		param.put("orderId", req.getParameter("orderId"));
		param.put("tier", req.getParameter("tier"));
		// A missing reqCode becomes the empty string so the service always finds a string under
		// this key rather than no value.
		param.put("reqCode", req.getParameter("reqCode") == null ? "" : req.getParameter("reqCode"));
		param.put("attributeModule", getUserSummary(req).getAttributeModuleId());
		// basePath is the real filesystem path of the web application root, which the service
		// needs for any file it writes.
		param.put("basePath", req.getSession().getServletContext().getRealPath("/"));
		param.put("reqTestType", req.getParameter("reqTestType"));

		json = tcRequirementService.addReqAttribute(param);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Merges three service calls into one reply: the attribute values fill the base object, then
	 * the lock state and the diagram images are added under "lock" and "images", overwriting any
	 * keys of the same name the first call returned.
	 */
	public ActionForward getAttributeValueByReqId(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// The workspace helper is resolved per request and passed down so the image lookup can
		// reach the diagram files.
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(req);
		param.put("reqId", req.getParameter("reqId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("attributeModule", getUserSummary(req).getAttributeModuleId());
		json = tcRequirementService.getAttributeValueByReqId(param);
		json.put("lock", tcRequirementService.getLockByReqId(param));
		json.put("images", tcRequirementService.loadSubImageBeanAndSceneVo(param, helper));

		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * Returns the image items of one diagram under "imageItems"; the client's timeId parameter is
	 * passed to the service under the key imageBeanId.
	 */
	public ActionForward loadTCDImageItemVoList(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject paramObj = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(req);
		paramObj.put("projectId", getUserSummary(req).getProjectID());
		paramObj.put("reqId", req.getParameter("reqId"));
		paramObj.put("imageBeanId", req.getParameter("timeId"));
		List<TCDImageItemVo> result = tcRequirementService.loadTCDImageItemVoList(paramObj, helper);
		json.put("imageItems", result);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Accepts uploaded diagram files (vkd or vsd, going by the service it calls) and binds each to
	 * the requirement given by reqId.
	 */
	public ActionForward clickUploadUsecaseFileBindingToRequirementAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();

		try {
			params.put("reqId", req.getParameter("reqId"));
			params.put("projectId", getUserSummary(req).getProjectID());

			TCDWorkspaceHelper tcdWorkspaceHelper = this.getTCDWorkspaceHelper(req);
			/**
			 * 上传附件
			 */
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to 4096 bytes stay in memory; larger ones are buffered to a temporary file
			// by the disk item factory until written out below.
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			// UTF-8 header decoding keeps non-ASCII upload file names intact before they are
			// formatted.
			upload.setHeaderEncoding("utf-8");
			List<FileItem> fileItems = upload.parseRequest(req);
			String itemName = "";
			// Each file part is written into the workspace temp directory and bound separately,
			// but json is overwritten on every pass, so with several files the reply reflects only
			// the last; with no file parts the reply is an empty object without a success key.
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					itemName = Ixvavex.formatFileName(item.getName());
					String filePath = getTCDWorkspaceHelper(req).TEMPFILE_DIR + File.separator + itemName;
					log.debug("exportFilePath:" + filePath);
					File file = new File(filePath);
					item.write(file);
					Object res = tcRequirementService.addVkdOrVsdToRequirement(file, params, tcdWorkspaceHelper);
					// The service signals failure by returning a String message; any other result
					// object counts as success.
					if (res instanceof String) {
						json.put("success", false);
						json.put("msg", res.toString());
					} else {
						json.put("success", true);
						json.put("msg", "上传成功!");
					}
				}
			}

		} catch (Exception e) {
			// Any exception, including an oversized request from parseRequest, yields success
			// false with no msg.
			e.printStackTrace();
			json.put("success", false);
		}
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addTCDImagePathToTCDImageBeanAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		TCDWorkspaceHelper tcdWorkspaceHelper = this.getTCDWorkspaceHelper(req);
		params.put("reqId", req.getParameter("reqId"));
		params.put("timeId", req.getParameter("timeId"));
		json = tcRequirementService.addTCDImagePathToTCDImageBean(params, tcdWorkspaceHelper);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Binds the bundled QuickStartModel.vkd template to a requirement, going through the same
	 * copy-then-bind path as a user upload.
	 */
	public ActionForward clickQuickStartBindingToRequirementAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		String basePath = getContextPath(req, "/");
		String mfilePath = basePath + File.separator + "QuickStartModel.vkd";
		File file = new File(mfilePath);
		JSONObject returnJson = new JSONObject();
		// The template must sit in the web application root; if it is missing, nothing is copied
		// and the reply explains which file is absent.
		if (!file.exists()) {
			returnJson.put("success", false);
			returnJson.put("msg", "模板文件[QuickStartModel.vkd]丢失!");
		} else {

			JSONObject params = new JSONObject();

			params.put("reqId", req.getParameter("reqId"));
			params.put("projectId", getUserSummary(req).getProjectID());

			TCDWorkspaceHelper tcdWorkspaceHelper = this.getTCDWorkspaceHelper(req);

			String itemName = Ixvavex.formatFileName(file.getName());
			String dirPath = getTCDWorkspaceHelper(req).TEMPFILE_DIR;
			File dirPathFile = new File(dirPath);
			// mkdir creates only the last directory level, so the parent of TEMPFILE_DIR must
			// already exist for the copy to succeed.
			if (!dirPathFile.exists()) {
				dirPathFile.mkdir();
			}
			String filePath = dirPathFile + File.separator + itemName;
			log.debug("exportFilePath:" + filePath);
			File filen = new File(filePath);
			// REPLACE_EXISTING lets repeated clicks overwrite the earlier copy instead of failing
			// with FileAlreadyExistsException; the template itself is never modified because the
			// service works on the copy.
			Files.copy(Paths.get(mfilePath), Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
			Object res = tcRequirementService.addVkdOrVsdToRequirement(filen, params, tcdWorkspaceHelper);
			// Same result contract as the upload path: a String result is an error message,
			// anything else is success.
			if (res instanceof String) {
				returnJson.put("success", false);
				returnJson.put("msg", res.toString());
			} else {
				returnJson.put("success", true);
				returnJson.put("msg", "上传成功!");
			}
		}
		writeResponse(response, returnJson.toString());
		return null;
	}

	/**
	 * Removes one image path from a diagram image bean; path is the web root plus a trailing slash
	 * and fileName is deliberately passed empty.
	 */
	public ActionForward deleteTCDImagePathToTCDImageBeanAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		TCDWorkspaceHelper tcdWorkspaceHelper = this.getTCDWorkspaceHelper(req);
		params.put("reqId", req.getParameter("reqId"));
		params.put("timeId", req.getParameter("timeId"));
		params.put("imageId", req.getParameter("imageId"));
		params.put("path", req.getRealPath("/") + "/");
		params.put("fileName", "");
		json = tcRequirementService.deleteTCDImagePathToTCDImageBean(params, tcdWorkspaceHelper);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Binds a server component to one diagram item; the client's cId parameter is forwarded under
	 * the key comId, together with its position seq.
	 */
	public ActionForward bandServerComponentToItemAction(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		TCDWorkspaceHelper tcdWorkspaceHelper = this.getTCDWorkspaceHelper(req);
		params.put("reqId", req.getParameter("reqId"));
		params.put("imageId", req.getParameter("imageId"));
		params.put("timeId", req.getParameter("timeId"));
		params.put("comId", req.getParameter("cId"));
		params.put("seq", req.getParameter("seq"));
		json = tcRequirementService.bandServerComponentToItemAction(params, tcdWorkspaceHelper);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Unbinds the diagram file identified by timeId from the requirement; createActivityFlow
	 * reuses the same service call when it replaces an edited diagram.
	 */
	public ActionForward deleteBindingUsecaseFile(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();

		params.put("projectId", getUserSummary(req).getProjectID());
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(req);
		params.put("reqId", req.getParameter("reqId"));
		params.put("timeId", req.getParameter("timeId"));

		json = tcRequirementService.deleteBindingUsecaseFile(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Loads the canvas state for the test-case design view of one image path, identified by reqId,
	 * imageId and imagePathId.
	 */
	public ActionForward initHandleTestCaseDesignCanvasAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(req);
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		params.put("imageId", req.getParameter("imageId"));
		params.put("imagePathId", req.getParameter("imagePathId"));
		json = tcRequirementService.initHandleTestCaseDesignCanvasAction(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Reloads the group configuration list when the selected use reqUseId changes on the canvas.
	 */
	public ActionForward filterGroupConfigListChang(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(req);
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		params.put("reqUseId", req.getParameter("reqUseId"));
		params.put("imageId", req.getParameter("imageId"));
		params.put("imagePathId", req.getParameter("imagePathId"));
		json = tcRequirementService.filterGroupConfigListChang(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * dataItem is passed through as the raw string sent by the client; decoding and validation
	 * belong to the service.
	 */
	public ActionForward clickSaveDataBeanVoChangedButtonAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("dataItem", request.getParameter("dataItem"));
		json = tcRequirementService.clickSaveDataBeanVoChangedButtonAction(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * groupList is forwarded as the client's raw string, together with the same image and path
	 * identifiers the other canvas calls use.
	 */
	public ActionForward clickAddGroupListButtonAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();

		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("groupList", request.getParameter("groupList"));
		json = tcRequirementService.clickAddGroupListButtonAction(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	// 保存测试相关信息到文件
	public ActionForward saveReqPoint(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Saves the test points of an image path; the requirement id is sent twice, as reqId and
		// rqId, because the service reads both keys.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("rqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		// Literal carriage returns and line feeds are replaced by the two-character escapes
		// backslash-r and backslash-n before parsing, so multi-line text inside JSON strings
		// parses as escaped control characters instead of raw ones; for example a value typed as
		// two lines "a" and "b" arrives as a CR LF between them and is parsed back as the string
		// a\r\nb.
		params.put(
				"detail",
				JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")).replaceAll("\r", "\\\\r")
						.replaceAll("\n", "\\\\n")));
		json = tcRequirementService.saveReqPoint(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	// 删除选择的节点
	public ActionForward deleteGroupListConfigList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// indexs is the client's list of selected rows, forwarded as a raw string for the service
		// to split.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("indexs", request.getParameter("indexs"));
		json = tcRequirementService.deleteGroupListConfigList(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	// 创建TC测试用例
	public ActionForward clickCreateHandleTestCaseButtonAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Creates test cases from the canvas; unlike most canvas calls it also passes the user's
		// id so the new cases can record their creator.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();

		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		TCDWorkspaceHelper tcdWorkspaceHelper = this.getTCDWorkspaceHelper(request);
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("userDataList", request.getParameter("userDataList"));
		params.put("dataList", request.getParameter("dataList"));
		params.put("testItem", request.getParameter("testItem"));
		json = tcRequirementService.clickCreateHandleTestCaseButtonAction(params, tcdWorkspaceHelper);

		writeResponse(response, json.toString());
		return null;
	}

	// 更改测试用例名
	public ActionForward updateTcdCaseName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Renames test cases without a workspace helper, so this service call works from stored
		// data only.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("indexs", request.getParameter("indexs"));
		params.put("caseName", request.getParameter("caseName"));
		json = tcRequirementService.updateTcdCaseName(params);

		writeResponse(response, json.toString());
		return null;
	}

	// 获取测试用例
	public ActionForward getTcdCaseList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Pages through the generated test cases with a fixed page size of 200; pageIndex comes
		// from the client as a string.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("pageCount", 200);
		params.put("pageIndex", request.getParameter("pageIndex"));
		json = tcRequirementService.getTcdCaseList(params);

		writeResponse(response, json.toString());
		return null;
	}

	// 创建测试点
	public ActionForward clickCreateTestPointButtonAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Creates test points from the same userDataList, dataList and testItem inputs used by
		// clickCreateHandleTestCaseButtonAction, without the user id.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("userDataList", request.getParameter("userDataList"));
		params.put("dataList", request.getParameter("dataList"));
		params.put("testItem", request.getParameter("testItem"));
		json = tcRequirementService.clickCreateTestPointButtonAction(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	// 根据文件加载测试练相关信息
	public ActionForward initTestItemCanvasAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Loads the test-item canvas of one image path from its stored file, after printing a
		// trace line to standard output.
		System.out.println("...............initTestItemCanvasAction");
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		json = tcRequirementService.initTestItemCanvasAction(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	// 导入活动图到测试案例
	public ActionForward clickImportToTCButtonAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Imports the diagram's test items into the test-case module; several values are fixed
		// here rather than taken from the request.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		// createSceneId -1, complexNum "100", isNew and isAuto true and empty caseGroupId and
		// caseGroupTier are constant defaults for every import through this action.
		params.put("createSceneId", -1);
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("sceneName", request.getParameter("sceneName"));
		params.put("complexNum", "100");
		params.put("authorName", getUserSummary(request).getUserName());
		params.put("reqTreePath", request.getParameter("reqTreePath"));
		params.put("tcdTestcase", request.getParameter("tcdTestcase"));
		params.put("isNew", true);
		params.put("lastReqName", request.getParameter("lastReqName"));
		params.put("isAuto", true);
		params.put("caseGroupId", "");
		params.put("caseGroupTier", "");
		params.put("indexs", request.getParameter("indexs"));
		params.put("userId", getUserSummary(request).getUserID());

		json = tcRequirementService.clickImportToTCButtonAction(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	// 删除测试项
	public ActionForward deleteTestItemButtonAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Deletes selected test items; the client's indexs parameter is forwarded under the key
		// testItemTimeIds.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("testItemTimeIds", request.getParameter("indexs"));
		json = tcRequirementService.deleteTestItemButtonAction(params, helper);

		writeResponse(response, json.toString());
		return null;
	}

	// 下载文件
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		// The url parameter is a filesystem path; the file is served only when it exists and
		// isInsideFolder accepts it for the web application's /file/ folder, otherwise nothing is
		// written and the client gets an empty body.
		String url = req.getParameter("url");

		File file = new File(url);
		if (file.exists() && isInsideFolder(getContextPath(req, "/file/"), file)) {
			// downResponse receives the file's own name after Ixvavex.getUTFString, so the
			// download keeps the stored file name.
			downResponse(response, Ixvavex.getUTFString(file.getName()));
			byte[] byteArray = null;
			FileInputStream is = new FileInputStream(file);
			try {
			// The whole file is held in memory: the array is sized by available() and filled by a
			// single read before being written to the response.
			int lenth = is.available();
			byteArray = new byte[lenth];
			is.read(byteArray);
			OutputStream out = response.getOutputStream();
			out.write(byteArray); // 输出

			out.flush();
			out.close();
			} finally {
				is.close();
			}

		}

		return null;
	}

	/**
	 * Deletes a requirement and, through htmlRealPath, lets the service reach the HTML content
	 * files stored for the project.
	 */
	public ActionForward deleteReq(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(req).getLang();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("reqId", req.getParameter("reqId"));
		// tier is the requirement's path in the tree, which lets the service find the node's
		// descendants.
		param.put("tier", req.getParameter("tier")); // 需求结构树路径
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("path", getContextPath(req, "/"));
		param.put("userName", getUserSummary(req).getUserName());

		String reqHtmlRealPath = null;
		// htmlRealPath is built as root/file/{projectId}/requirement/{projectId}/ with the project
		// id repeated, for example .../file/7/requirement/7/ for project 7, matching the folder
		// saveWordReqContent writes to.
		reqHtmlRealPath = req.getSession().getServletContext().getRealPath("");
		reqHtmlRealPath = reqHtmlRealPath.concat(File.separator);
		reqHtmlRealPath = reqHtmlRealPath.concat("file").concat(File.separator);
		reqHtmlRealPath = reqHtmlRealPath.concat(param.getString("projectId")).concat(File.separator);
		reqHtmlRealPath = reqHtmlRealPath.concat("requirement").concat(File.separator);
		reqHtmlRealPath = reqHtmlRealPath.concat(param.getString("projectId")).concat(File.separator);
		System.out.println(reqHtmlRealPath);

		param.put("htmlRealPath", reqHtmlRealPath);

		json = tcRequirementService.deleteReq(param, lang);
		writeResponse(response, json.toString());

		return null;

	}

	/**
	 * Updates a requirement's basic fields; oldCovReqName carries the previous name alongside the
	 * new reqname so the service can compare them, and lang selects the language of its messages.
	 */
	public ActionForward saveReqInfo(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String lang = getUserSummary(req).getLang();
		param.put("reqname", req.getParameter("reqname"));
		param.put("covProirity", req.getParameter("covProirity"));
		param.put("covType", req.getParameter("covType"));
		param.put("covDesc", req.getParameter("covDesc"));
		param.put("covcover", req.getParameter("covcover"));
		param.put("covTheme", req.getParameter("covTheme"));
		param.put("covReqRBT", req.getParameter("covReqRBT"));
		param.put("oldCovReqName", req.getParameter("oldCovReqName"));
		param.put("reqId", req.getParameter("reqId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getUserName());

		json = tcRequirementService.saveReqInfo(param, lang);

		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * Updates a requirement's attributes; only the text fields are converted with
	 * Ixvavex.getUTFString, and the request's remark field is stored under covDesc, the key
	 * saveReqInfo also uses for the description.
	 */
	public ActionForward saveReqAttributeInfo(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(req).getLang();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("reqname", Ixvavex.getUTFString(req.getParameter("reqname")));
		param.put("covDesc", Ixvavex.getUTFString(req.getParameter("remark")));
		param.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
		param.put("reqId", req.getParameter("reqId"));
		param.put("attribute", Ixvavex.getUTFString(req.getParameter("attribute")));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getUserName());
		param.put("reqState", req.getParameter("reqState"));
		param.put("priority", req.getParameter("priority"));
		param.put("reqRbt", req.getParameter("reqRbt"));
		param.put("reqImpact", req.getParameter("reqImpact"));
		param.put("principal_user", req.getParameter("principal_user"));
		param.put("reqCode", req.getParameter("reqCode"));

		json = tcRequirementService.saveReqAttributeInfo(param, lang);

		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * Returns the project's requirement groups wrapped under returnInfo; no request parameters are
	 * read.
	 */
	public ActionForward loadSetGroup(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		json.put("returnInfo", tcRequirementService.loadSetGroup(getUserSummary(req).getProjectID()));

		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * json starts as null and is replaced by the service result, so the service must return an
	 * object or toString throws.
	 */
	public ActionForward loadReqByVersionId(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("versionId", req.getParameter("versionId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		json = tcRequirementService.loadReqByVersionId(param);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Loads scenes for the requirement ids encoded in detail, filtered by sceneName, and wraps the
	 * result under returnInfo.
	 */
	public ActionForward loadSceneByReqIds(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("sceneName", Ixvavex.getUTFString(req.getParameter("sceneName")));
		params.put("detail", req.getParameter("detail"));
		params.put("projectId", getUserSummary(req).getProjectID());
		json.put("returnInfo", tcRequirementService.loadSceneByRqIds(params));
		writeResponse(response, json.toString());

		return null;
	}
	
	 /**
	  * Empty coverage and rbtTotal values are stored as null so the service sees no filter instead
	  * of an empty string; an absent parameter is already null.
	  */
	 public ActionForward queryCaseByScene(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
			params.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName")));
			params.put("sceneDetail", req.getParameter("sceneDetail"));
			params.put("coverage", "".equals(req.getParameter("coverage"))?null:req.getParameter("coverage"));
			params.put("rbtTotal", "".equals(req.getParameter("rbtTotal"))?null:req.getParameter("rbtTotal"));
			json.put("returnInfo", tcRequirementService.queryCaseByScene(params));
			writeResponse(response, json.toString());
		return null;
	 }
	
	 /**
	  * Returns the scenes and cases linked to one requirement under returnInfo.
	  */
	 public ActionForward querySceneCase(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
		 params.put("reqId", req.getParameter("reqId"));
			json.put("returnInfo", tcRequirementService.querySceneCase(params));
			writeResponse(response, json.toString());
		return null;
	 }

	 /**
	  * caseIds is forwarded as the client's raw string; the reply is the service's JSON unchanged.
	  */
	 public ActionForward CancelCaseImpact(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("caseIds",req.getParameter("caseIds"));
		 params.put("projectId", getUserSummary(req).getProjectID());
		 json =tcRequirementService.CancelCaseImpact(params);
			writeResponse(response, json.toString());
		return null;
	 }
	 /**
	  * Loads the history entry of a requirement at the given update_date, wrapped under
	  * returnInfo.
	  */
	 public ActionForward loadhistortyInfo(ActionMapping mapping, ActionForm form, HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
		 params.put("reqId", req.getParameter("reqId"));
		 params.put("update_date",req.getParameter("update_date"));
		 json.put("returnInfo", tcRequirementService.loadhistortyInfo(params));
		 writeResponse(response, json.toString()); 
		 return null;
	 }
	 
	 /**
	  * Deletes the history entry matching reqId and update_date, the same key pair
	  * loadhistortyInfo reads.
	  */
	 public ActionForward  deleteHirstory(ActionMapping mapping, ActionForm form, HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
		 params.put("reqId", req.getParameter("reqId"));
		 params.put("update_date",req.getParameter("update_date"));
		 json=tcRequirementService.deleteHirstroy(params);
		 writeResponse(response, json.toString());
         return null;
		 } 
	 /**
	  * Returns the attribute definitions of the current project; nothing from the request is used.
	  */
	 public ActionForward queryReqAttribute(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
		 json=tcRequirementService.queryReqAttribute(params);
		 writeResponse(response, json.toString());
		return null;
	 }
	 
	 /**
	  * The whole query object is sent by the client as JSON in reqObj; the session's projectId is
	  * put afterwards, replacing any projectId the client included.
	  */
	 public ActionForward getVersionReqByReqId(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 String strObj = Ixvavex.getUTFString(req.getParameter("reqObj"));
		 JSONObject params=JSONObject.fromObject(strObj);
		 params.put("projectId", getUserSummary(req).getProjectID());
		 writeResponse(response, versionReqService.getVersionReqByReqId(params).toString());
		return null;
	 }
	 /**
	  * review is forwarded from the request as sent, together with the requirement id whose tree
	  * path is copied to cases.
	  */
	 public ActionForward copyReqPathToCase(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
		 params.put("reqId", req.getParameter("reqId"));
		 params.put("review", req.getParameter("review"));
		 json=tcRequirementService.copyReqPathToCase(params);
		 writeResponse(response, json.toString());
		return null;
	 }
	 /**
	  * Returns the defects linked to one requirement in the current project.
	  */
	 public ActionForward queryReqBugList(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
		 params.put("reqId", req.getParameter("reqId"));
		 json=tcRequirementService.queryReqBugList(params);
		 writeResponse(response, json.toString());
		return null;
	 }
	 
	 /**
	  * Saves the requirement's content text (converted with Ixvavex.getUTFString) and its
	  * reqImpact flag through the service.
	  */
	 public ActionForward saveReqContent(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 params.put("projectId", getUserSummary(req).getProjectID());
		 params.put("reqId", req.getParameter("reqId"));
		 params.put("content", Ixvavex.getUTFString(req.getParameter("content")));
		 params.put("reqImpact", req.getParameter("reqImpact"));
		 json=tcRequirementService.saveReqContent(params);
		 writeResponse(response, json.toString());
		return null;
	 }
	 
	 /**
	  * Stores Word-style HTML content for a requirement as
	  * root/file/{projectId}/requirement/{projectId}/{reqId}.html, the same file getWordReqContent
	  * reads back.
	  */
	 public ActionForward saveWordReqContent(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 String basePath=req.getSession().getServletContext().getRealPath("");
		 JSONObject json=new JSONObject();
		 JSONObject params=new JSONObject();
		 String projectId = getUserSummary(req).getProjectID()+"";
		 String reqId = req.getParameter("reqId");
		 String path = req.getSession().getServletContext().getRealPath("");
		 // JacobBean.RealPath is a static field, so this sets the web root for every user of
		 // JacobBean in the JVM, not just this request.
		 JacobBean.RealPath=path;
		 path = path.concat(File.separator);
		 path = path.concat("file").concat(File.separator);
		 path = path.concat(projectId).concat(File.separator);
		 path = path.concat("requirement").concat(File.separator);
		 path = path.concat(projectId).concat(File.separator);
		 path = path.concat(reqId).concat(".html");
		 // The posted HTML is normalised by operateContent into a complete document with head and
		 // body before it is saved.
		 String content=operateContent(Ixvavex.getUTFString(req.getParameter("content")));
		 params.put("projectId",projectId);
		 params.put("reqId",reqId);
		 params.put("content",content );
		 params.put("reqImpact", req.getParameter("reqImpact"));
		 params.put("path",path);
		 params.put("basePath",basePath);
		 String url=req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath()
				 +"/";

		 params.put("url",url );
		 json=tcRequirementService.saveWordReqContent(params);
		 writeResponse(response, json.toString());
		return null;
	 }
	 
	 /**
	  * Wraps the posted HTML in a head carrying a gb2312 charset and a Word generator meta tag;
	  * without a style block the content is simply placed inside a body.
	  */
	 private String operateContent(String content) {
		 int index=0;
		 String before =null;
		 String end=null;
		 String begin="<head><meta http-equiv=Content-Type content=\"text/html; " +
					"charset=gb2312\"><meta name=Generator content=\"Microsoft Word 11 (filtered)\">";
		 String body="</body>";
		 // Without "<style " the result is begin + "<title>1</title></head><body>" + content +
		 // "</body>".
		 index=content.indexOf("<style ");
		 if(index==-1){
			 content=begin.concat("<title>1</title></head><body>".concat(content).concat(body));
			 return content;
		 }
		 // Everything before the first style tag is dropped, so the style block starts the head
		 // right after the fixed title.
		 content=content.substring(content.indexOf("<style "));
		 content=begin.concat("<title>1</title>".concat(content));
		 // index lands just past the closing style tag ("</style>" is 8 characters), so before
		 // holds the head up to and including the styles.
		 index=content.indexOf("</style>")+8;
		 before=content.substring(0, index);
		 // The body skips exactly four characters after the closing style tag (one through index+1
		 // and three through substring(3)) and replaces the last four characters with "</body>";
		 // for a tail "ABCDhello WXYZ" after the styles the result is "</head><body>hello
		 // </body>". At least four characters must follow the style tag, or substring throws.
		 end=content.substring(index+1, content.length());
		 end="</head><body>".concat(end.substring(3));
		 end=end.substring(0, end.length()-4).concat(body);
		 return before.concat(end);
	 }
	 
	 /**
	  * reqId is parsed before the try block, so a missing or non-numeric value escapes as
	  * NumberFormatException; only a failure of the service call is turned into flag false with an
	  * error text.
	  */
	 public ActionForward getReqContent(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 Integer reqId = Integer.parseInt(req.getParameter("reqId"));
		 Integer projectId = getUserSummary(req).getProjectID();
		 try {
			 json = tcRequirementService.getReqContent(reqId, projectId);	
		} catch (Exception e) {
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", "File can not read!");
		}
		 writeResponse(response, json.toString());
		 return null;
	 }
	 
	 /**
	  * Reads the saved HTML file of a requirement from the path saveWordReqContent writes, for
	  * example root/file/7/requirement/7/12.html.
	  */
	 public ActionForward getWordReqContent(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse response) throws Exception {
		 JSONObject json=new JSONObject();
		 Integer reqId = Integer.parseInt(req.getParameter("reqId"));
		 String projectId = getUserSummary(req).getProjectID()+"";
		 String realPath = req.getSession().getServletContext().getRealPath("");
		 realPath = realPath.concat(File.separator).concat("file");
		 realPath = realPath.concat(File.separator).concat(projectId);
		 realPath = realPath.concat(File.separator).concat("requirement");
		 realPath = realPath.concat(File.separator).concat(projectId);
		 realPath = realPath.concat(File.separator).concat(reqId+".html");
		 String content;
		 try {
			 // A missing file is not an error: getFileContent returns "", so the reply has flag
			 // true and empty content; flag false comes only from read failures.
			 content = this.getFileContent(realPath);
			 json.put("content", content);
			 json.put("flag", true);
		} catch (Exception e) {
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", "File can not read!");
		}
		 writeResponse(response, json.toString());
		 return null;
	 }
	 
	 /**
	  * Reads the file as GBK text line by line and joins the lines with the platform line
	  * separator, so original line endings are normalised.
	  */
	 private String getFileContent(String path) throws IOException{
		File f=new File(path);
		BufferedReader reader=null;
		if(!f.exists()){
			return "";
		}
		reader =new BufferedReader(
				new InputStreamReader(new FileInputStream(f),"gbk"));
		String line=null;
		String ln=System.getProperty("line.separator");
		StringBuffer content=new StringBuffer();
		try{
			while((line=reader.readLine())!=null){
				content.append(line).append(ln);
			}
		}finally{
			reader.close();
		}
		String text=content.toString();
		// Drops the separator appended after the last line; for a file containing the lines "a"
		// and "b" the result is "a" + separator + "b" with no trailing separator.
		if(content.length()>0){
			text=text.substring(0,text.length()-ln.length());
		}
		return text;
	 }
	 
	/**
	 * The relation is described by the client as JSON in versionReqObj; the session projectId and
	 * the web root (with a trailing slash) are added before the service call.
	 */
	public ActionForward relateReqVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		versionReqObj.put("basePath", request.getSession().getServletContext().getRealPath("/") + "/");
		writeResponse(response, this.versionReqService.addVersionReq(versionReqObj).toString());
		return null;
	}
	
	/**
	 * Same input shape as relateReqVersion; projectId from the session replaces any value the
	 * client sent.
	 */
	public ActionForward delVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		writeResponse(response, this.versionReqService.delVersionReq(versionReqObj).toString());
		return null;
	}

	// 添加筛选
	public ActionForward addReqFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves a named requirement filter for the current user; filterName and detail are
		// converted with Ixvavex.getUTFString, id comes from the request.
		JSONObject json = null;
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());
		params.put("id", request.getParameter("id"));
		params.put("filterName", Ixvavex.getUTFString(request.getParameter("filterName")));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json = tcRequirementService.addReqFilter(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Deletes the filter with the given id within the current project.
	 */
	public ActionForward deleteReqFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();

		params.put("id", request.getParameter("id"));
		params.put("projectId", this.getUserSummary(request).getProjectID());
		json = tcRequirementService.deleteReqFilter(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	// 加载筛选
	public ActionForward loadReqFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lists the saved filters of the current user in the current project.
		JSONObject json = null;
		JSONObject params = new JSONObject();
		
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userId", this.getUserSummary(request).getUserID());
		json = tcRequirementService.loadReqFilter(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Returns the stored conditions of one filter, identified by filterId.
	 */
	public ActionForward loadReqFilterCondtion(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		
		params.put("filterId", request.getParameter("filterId"));
		params.put("projectId", this.getUserSummary(request).getProjectID());
		json = tcRequirementService.loadReqFilterCondtion(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Runs a saved filter and returns the matching requirements.
	 */
	public ActionForward queryReqByFilterId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("filterId", request.getParameter("filterId"));
		json = tcRequirementService.queryReqByFilterId(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 输出需求
	 * */
	public ActionForward outReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Exports requirements under tier to a file the service generates in a per-call time
		// folder, streams it as a download and removes the file and folder afterwards.
		String lang = this.getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("tier", request.getParameter("tier"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		param.put("orderCondition", request.getParameter("orderCondition"));

		String path = request.getSession().getServletContext()
				.getRealPath("");
		InputStream is = null;
		ServletOutputStream out = null;
		String fileName = null;
		String timeFolder = null;
		try {
			// Both directory levels are ensured before the service writes into file/tmpFile.
			FileMake.makeDir(path, "file");
			FileMake.makeDir(path, "file/tmpFile");
			path = path.concat("/").concat("file/tmpFile");
			param.put("path", path);

			// On success the service reports the folder (timeFolder) and name (fileName) of the
			// generated file; the full path is tmpFile/timeFolder/fileName.
			JSONObject json = reqFileService.outReqFile(param, lang);
			if (json.getBoolean("flag")) {
				timeFolder = json.getString("timeFolder");
				fileName = json.getString("fileName");
				File file = new File(path.concat("/")
						.concat(timeFolder).concat("/").concat(fileName));
				System.out.println("文件路径"+fileName);
				if (file.exists()) {
					// The download is named after the request's fileName parameter, not the
					// generated name.
					downResponse(response,Ixvavex.getUTFString(request.getParameter("fileName")));
					byte[] byteArray = null;

					is = new FileInputStream(file);
					int lenth = is.available();
					byteArray = new byte[lenth];
					is.read(byteArray);
					out = response.getOutputStream();
					out.write(byteArray);

					out.flush();
				}
			}
		} catch (Exception ex) {
			// Errors are only printed; the client then receives whatever was written so far,
			// possibly nothing.
			ex.printStackTrace();
		} finally {
			log.debug("..............filedelte");
			if (is != null) {
				is.close();
			}
			if (out != null) {
				out.close();
			}
			// Cleanup runs once a fileName was reported: the generated file goes first, then the
			// time folder, whose delete succeeds only if the folder is empty by then.
			if (fileName != null) {
				File f = new File(path.concat("/")
						.concat(timeFolder).concat("/").concat(fileName));
				if (f.exists()) {
					f.delete();
				}
				f = new File(path.concat("/").concat(timeFolder));
				if(f.exists())
					f.delete();
			}
		}

		return null;
	}

	/**
	 * 输出需求
	 * */
	public ActionForward outWordReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		this.getUserSummary(request).getLang();
		// Exports the requirements under tier as a Word file; the service returns fileName as a
		// full path, which is also used as the download name.
		JSONObject param = new JSONObject();
		param.put("tier", request.getParameter("tier"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));

		String path = request.getSession().getServletContext()
				.getRealPath("");
		InputStream is = null;
		ServletOutputStream out = null;
		String fileName = null;
		try {
			FileMake.makeDir(path, "file");
			FileMake.makeDir(path, "file/tmpFile");
			path = path.concat("/").concat("file/tmpFile");
			param.put("path", path);

			JSONObject json = reqFileService.outReqWordFile(param);
			if (json.getBoolean("flag")) {
				fileName = json.getString("fileName");
				System.out.println("文件路径"+fileName);
				// The service's fileName is used as given, as an absolute path rather than one
				// relative to tmpFile.
				File file = new File(fileName);
				if (file.exists()) {
					downResponse(response, fileName);
					byte[] byteArray = null;

					is = new FileInputStream(file);
					int lenth = is.available();
					byteArray = new byte[lenth];
					is.read(byteArray);
					out = response.getOutputStream();
					out.write(byteArray);

					out.flush();
					out.close();
					is.close();
				}
				// After streaming, the generated file and then its parent folder are deleted; the
				// parent delete succeeds only when the folder is empty.
				System.gc();
				file.delete();
				file.getParentFile().delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			log.debug("..............filedelte");

		}

		return null;
	}

	/**
	 * 输出当前需求文档
	 * */
	public ActionForward outCurrentWordReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Same flow as outWordReq, but the service builds the document for the current requirement
		// only, via outCurrentReqWordFile.
		JSONObject param = new JSONObject();
		param.put("tier", request.getParameter("tier"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));

		String path = request.getSession().getServletContext()
				.getRealPath("");
		InputStream is = null;
		ServletOutputStream out = null;
		String fileName = null;
		try {
			FileMake.makeDir(path, "file");
			FileMake.makeDir(path, "file/tmpFile");
			path = path.concat("/").concat("file/tmpFile");
			param.put("path", path);

			JSONObject json = reqFileService.outCurrentReqWordFile(param);
			if (json.getBoolean("flag")) {
				fileName = json.getString("fileName");
				System.out.println("文件路径"+fileName);
				File file = new File(fileName);
				if (file.exists()) {
					downResponse(response, fileName);
					byte[] byteArray = null;

					is = new FileInputStream(file);
					int lenth = is.available();
					byteArray = new byte[lenth];
					is.read(byteArray);
					out = response.getOutputStream();
					out.write(byteArray);

					out.flush();
					out.close();
					is.close();
				}
				System.gc();
				file.delete();
				file.getParentFile().delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			log.debug("..............filedelte");

		}

		return null;
	}
	/**
	 * 导入需求
	 * */
	public ActionForward importReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Imports requirement files uploaded in one request; each file is staged, imported and
		// deleted in turn, and the per-file error texts are concatenated into one reply.
		UserSummary summary = this.getUserSummary(request);
		String lang = this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String path = request.getSession().getServletContext()
				.getRealPath("");
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		// The staging folder is named from StringUtil.getTime(), so each call writes into its own
		// subfolder of file/tmpFile.
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		log.debug("....filePath:" + path);

		boolean flag = true;
		String errorInfo = "";

		try {
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			String temp = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String exportFilepath = path.concat("/").concat(
							item.getName());
					log.debug("exportFilePath:" + exportFilepath);
					// A part whose joined path falls outside the staging folder according to
					// isInsideFolder is skipped without being written.
					if (!isInsideFolder(path, new File(exportFilepath))) {
						continue;
					}
					item.write(new File(exportFilepath));
					param.put("fileName", item.getName());
					// json is replaced on each pass, so the reply is built on the last file's
					// service result.
					json = reqFileService.importReq(param, lang);

					// 收集每个文件的错误信息
					temp = json.getString("errorInfo");
					if (temp != null && !temp.equals("")) {
						errorInfo += item.getName() + " : " + temp;
						if (flag) {
							flag = false;
						}
					}

					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
		}
		json.put("flag", flag);
		// The localized reqNameTooLong text is always prefixed to errorInfo, even when no file
		// reported an error.
		String value = TCLang.getString("requirementAction.reqNameTooLong",
				lang);
		json.put("errorInfo", value + errorInfo);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导入需求 按照模板导入
	 * */
	public ActionForward importModuleReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Imports requirements using the project's saved column template in
		// file/{projectId}/reqUploadConfig, the folder saveCaseImportConfig writes.
		UserSummary summary = this.getUserSummary(request);
		this.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String path = this.getContextPath(request, "");
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		String modulePath = this.getContextPath(request, "/file/"
				+ this.getUserSummary(request).getProjectID() + "/"
				+ "reqUploadConfig");

		boolean flag = true;
		String errorInfo = "";

		try {
			param.put("path", path);
			// errpath is the file folder under the web root, where the service can place its error
			// output; outReqErrDate later reads from file/errReq.
			param.put("errpath", this.getContextPath(request, "").concat("/")
					.concat("file"));
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			param.put("modulePath", modulePath);
			param.put("lang", summary.getLang());
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String exportFilepath = path.concat("/").concat(
							item.getName());
					log.debug("exportFilePath:" + exportFilepath);
					if (!isInsideFolder(path, new File(exportFilepath))) {
						continue;
					}
					item.write(new File(exportFilepath));
					param.put("fileName", item.getName());
					// Unlike importReq there is no error aggregation: the reply is the service
					// result of the last file, with flag false added only when an exception
					// occurs.
					json = reqFileService.importReqByModule(param);

					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			json.put("flag", false);
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导出错误数据
	 * */
	public ActionForward outReqErrDate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Serves the error spreadsheet of a template import from file/errReq/{errpath}/file.xls
		// and deletes it after the download, so it can be fetched once.
		String path = servlet.getServletContext().getRealPath("/") + "/";
		String fileName = request.getParameter("errpath");

		try {
			InputStream is = null;
			ServletOutputStream out = null;

			try {

			path = path.concat("/file/errReq/" + fileName + "/file.xls");
			File file = new File(path);
			// The file is served only when it exists and isInsideFolder accepts it for the errReq
			// folder; otherwise the response is left empty.
			if (file.exists() && isInsideFolder(servlet.getServletContext().getRealPath("/") + "/file/errReq", file)) {
				// The fixed Chinese download name is URL-encoded as UTF-8 so it can sit in the
				// Content-Disposition header.
				String outFileName = URLEncoder.encode("错误数据文件.xls", "UTF-8");
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition",
						"attachment;filename=" + outFileName);

				byte[] byteArray = null;

				is = new FileInputStream(file);
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);
				out = response.getOutputStream();
				out.write(byteArray);

				out.flush();
				out.close();
				is.close();

					file.delete();

			}

			} finally {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 删除需求导入时的错误数据
	 * */
	public ActionForward deleteReqErrFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Deletes the same error spreadsheet that outReqErrDate serves, under the same
		// isInsideFolder check, and writes no response body.
		String path = servlet.getServletContext().getRealPath("/") + "/";
		String fileName = request.getParameter("errpath");

		path = path.concat("/file/errReq/" + fileName + "/file.xls");
		File file = new File(path);
		if (file.exists() && isInsideFolder(servlet.getServletContext().getRealPath("/") + "/file/errReq", file)) {

			file.delete();
		}

		return null;
	}

	
	/**
	 * 获取项目的需求属性
	 */
	public ActionForward getProperty(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The service result is returned with flag true added; any exception replaces it with an
		// object holding only flag false.
		UserSummary summary = this.getUserSummary(request);
		JSONObject returnJson = new JSONObject();
		try {
			JSONObject param = new JSONObject();
			param.put("projectId", summary.getProjectID());
			param.put("attributeModuleId", summary.getAttributeModuleId());
			returnJson = tcRequirementService.getProperty(param);
			returnJson.put("flag", true);
		} catch(Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 导入需求文档
	 * */
	public ActionForward importWordReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Imports requirement documents; progress is published in the session under "progress"
		// while the import runs so importWordReqProgress can report it.
		UserSummary summary = this.getUserSummary(request);
		ProgressBean progress  = new ProgressBean();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String realPath = null;
		String lang = this.getUserSummary(request).getLang();
		String path = request.getSession().getServletContext()
				.getRealPath("");
		// realPath is root/file/{projectId}/requirement/, the folder where the non-docx branch's
		// service stores requirement documents.
		realPath = this.getReqWordRealPath(path, summary.getProjectID());
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat(File.separator).concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat(File.separator).concat(timepath);
		log.debug("....filePath:" + path);

		boolean flag = true;
		String errorInfo = "";
		// The progress bean is put in the session before parsing and removed both on success and
		// on exception, so a poll after the call ends finds nothing.
		request.getSession().setAttribute("progress", progress);
		try {
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			String temp = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField() && item.getName().toLowerCase().endsWith(".docx")) {
					// .docx is sliced with POI; .doc goes through Word (jacob) below
					param.put("path", request.getSession().getServletContext().getRealPath("/"));
					param.put("project_code", Ixvavex.getUTFString(request.getParameter("project_code")));
					param.put("fileName", item.getName());
					json = reqFileService.importWordReq(param, progress, item.get());
					temp = json.getString("errorInfo");
					if (temp != null && !temp.equals("")) {
						errorInfo += item.getName() + " : " + temp;
						// Any error in a docx file clears flag; the messages are appended as "name
						// : message".
						flag = false;
					}
				} else if (!item.isFormField()) {
					String exportFilepath = path.concat("/").concat(
							item.getName());
					log.debug("exportFilePath:" + exportFilepath);
					if (!isInsideFolder(path, new File(exportFilepath))) {
						continue;
					}
					item.write(new File(exportFilepath));
					param.put("fileName", item.getName());
					param.put("realPath", realPath);
					// The other branch writes the file into the staging folder first and hands the
					// service its name and realPath, plus the language for messages.
					json = reqFileService.importWordReq(param, lang,progress);

					File file = new File(exportFilepath);
					file.delete();
					// After each file the staged copy and then its folder are deleted; the folder
					// delete succeeds only once it is empty.
					file.getParentFile().delete();
					// 收集每个文件的错误信息
					temp = json.getString("errorInfo");
					if (temp != null && !temp.equals("")) {
						errorInfo += item.getName() + " : " + temp;
						if (flag) {
							flag = false;
						}
					}

				}
			}
			request.getSession().removeAttribute("progress");
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
			request.getSession().removeAttribute("progress");
		}
		// flag and errorInfo overwrite the keys of the last service result, so the reply reflects
		// all files even though json holds only the last one's other data.
		json.put("flag", flag);
		json.put("errorInfo", errorInfo);
		writeResponse(response, json.toString());
		return null;
	}
	
	/***
	 * 更新需求word文档
	 * */
	public ActionForward updateWordReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Replaces the Word document of an existing requirement, reporting progress through the
		// same session attribute as importWordReq.
		UserSummary summary = this.getUserSummary(request);
		ProgressBean progress  = new ProgressBean();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String realPath = null;
		String lang = this.getUserSummary(request).getLang();
		String path = request.getSession().getServletContext()
				.getRealPath("");
		realPath = this.getReqWordRealPath(path, summary.getProjectID());
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat(File.separator).concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat(File.separator).concat(timepath);
		log.debug("....filePath:" + path);

		boolean flag = true;
		String errorInfo = "";
		request.getSession().setAttribute("progress", progress);
		try {
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			param.put("reqId", request.getParameter("reqId"));
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			String temp = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					// Every uploaded part is saved as {reqId}.doc whatever its original name, for
					// example 12.doc for reqId 12; a non-numeric reqId makes getInt throw, which
					// the catch turns into flag false.
					String exportFilepath = path.concat("/").concat(param.getInt("reqId")+".doc");
					log.debug("exportFilePath:" + exportFilepath);
					item.write(new File(exportFilepath));
					param.put("fileName", item.getName());
					param.put("realPath", realPath);
					// The service receives both the original upload name (fileName) and the staged
					// copy's path (exportFilepath).
					param.put("exportFilepath", exportFilepath);
					json = reqFileService.updateWordReq(param, lang,progress);

					File file = new File(exportFilepath);
					file.delete();
					file.getParentFile().delete();
					// 收集每个文件的错误信息
					temp = json.getString("errorInfo");
					if (temp != null && !temp.equals("")) {
						errorInfo += item.getName() + " : " + temp;
						if (flag) {
							flag = false;
						}
					}

				}
			}
			request.getSession().removeAttribute("progress");
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
			request.getSession().removeAttribute("progress");
		}
		json.put("flag", flag);
		json.put("errorInfo", errorInfo);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取word需求导入的进度
	 * */
	public ActionForward importWordReqProgress(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Returns whatever the session holds under "progress", which is nothing when no import is
		// running in this session.
		JSONObject returnObj = new JSONObject();
		Object progress = request.getSession().getAttribute("progress");
		returnObj.put("progress", progress);
		this.writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * Builds root/file/{projectId}/requirement/ with the platform separator, ending in a
	 * separator; for project 7 that is root/file/7/requirement/.
	 */
	private String getReqWordRealPath(String path, Integer projectId){
		return path.concat(File.separator).concat("file").
		concat(File.separator).concat(projectId.toString()).
		concat(File.separator).concat("requirement").
		concat(File.separator);
	}
	
	/**
	 * Updates the current Word document of a requirement from an uploaded file; iter is forwarded
	 * from the request unchanged.
	 */
	public ActionForward modifyCurrentWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		UserSummary summary = this.getUserSummary(request);
		String iter = request.getParameter("iter");
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String lang = this.getUserSummary(request).getLang();
		String path = request.getSession().getServletContext()
				.getRealPath("");
		// This path is root/file/requirement/ without a project id, unlike getReqWordRealPath.
		param.put("path", path.concat(File.separator).concat("file").
				concat(File.separator).
				concat("requirement").concat(File.separator));
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat(File.separator).concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat(File.separator).concat(timepath);
		log.debug("....filePath:" + path);

		boolean flag = true;
		String errorInfo = "";
		try {
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			String temp = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String exportFilepath = path.concat("/").concat(
							item.getName());
					log.debug("exportFilePath:" + exportFilepath);
					if (!isInsideFolder(path, new File(exportFilepath))) {
						continue;
					}
					item.write(new File(exportFilepath));
					// Here fileName carries the full staged path rather than the bare upload name
					// used by the other imports.
					param.put("fileName", exportFilepath);
					param.put("iter", iter);
					json = reqFileService.modifyCurrentWordReq(param, lang);

					// 收集每个文件的错误信息
					temp = json.getString("errorInfo");
					if (temp != null && !temp.equals("")) {
						errorInfo += item.getName() + " : " + temp;
						if (flag) {
							flag = false;
						}
					}

					File file = new File(exportFilepath);
					file.delete();
					file.getParentFile().delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
		}
		json.put("flag", flag);
		String value = null;
		// As in importReq, the localized reqNameTooLong text is always placed before the collected
		// per-file errors.
		value = TCLang.getString("requirementAction.reqNameTooLong",
				lang);
		json.put("errorInfo", value + errorInfo);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导出需求模板文件
	 * */
	public ActionForward outReqModel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The static service method writes the template file straight into the response;
		// exceptions are only printed.
		Integer projectId = this.getUserSummary(request).getProjectID();
		String path = servlet.getServletContext().getRealPath("/") + "/";
		String fileName = null;
		try {
			TcReqFileServiceImpl.outReqModelFile(path, response, projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/***
	 * 验证需求集名称的唯一性
	 * */
	public ActionForward checkSetNameIsExist(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		//数据初始化
		JSONObject param = new JSONObject();
		// Checks whether setName is already used within groupName for the current project; both
		// names are converted with Ixvavex.getUTFString.
		param.put("groupName", Ixvavex.getUTFString(request.getParameter("groupName")));
		param.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		//验证唯一性
		JSONObject json = tcRequirementService.checkSetNameIsExist(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	//根据编号或者标题获取requirement
	public ActionForward getRequirementById(ActionMapping mapping, ActionForm from, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// value can be either a requirement number or a title; the service resolves it for the
		// current project and user.
		String value = Ixvavex.getUTFString(request.getParameter("value"));
		JSONObject param = new JSONObject();
		param.put("value", value);
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("userName", this.getUserSummary(request).getUserName());
		
		JSONObject json = tcRequirementService.getRequirementByIdOrName(param);
		writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 导入需求文件
	 */
	public ActionForward addFileReq(ActionMapping mapping, ActionForm from, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Imports requirements from a spreadsheet whose column positions the client supplies as
		// *Index parameters, along with page and row bounds.
		UserSummary summary = this.getUserSummary(request);
		String lang = this.getUserSummary(request).getLang();
		JSONObject returnJson = new JSONObject();
		try {
			String propertyArrStr = Ixvavex.getUTFString(request.getParameter("propertyArr"));
			// propertyArr is a JSON array of extra attribute mappings; malformed JSON throws and
			// the reply becomes flag false.
			JSONArray propertyArr =JSONArray.fromObject(propertyArrStr);
			JSONObject param = new JSONObject();
			param.put("reqnameIndex", request.getParameter("reqnameIndex"));
			param.put("reqdirIndex", request.getParameter("reqdirIndex"));
			param.put("reqpriorityIndex", request.getParameter("reqpriorityIndex"));
			param.put("reqstatusIndex", request.getParameter("reqstatusIndex"));
			param.put("reqremarksIndex", request.getParameter("reqremarksIndex"));
			param.put("reqPropertyArr", propertyArr);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			param.put("startPageNum", request.getParameter("startPageNum"));
			param.put("readPageNum", request.getParameter("readPageNum"));
			param.put("startRowNum", request.getParameter("startRowNum"));
			String path = this.getContextPath(request, "");
			FileMake.makeDir(path, "file");
			FileMake.makeDir(path, "file/tmpFile");
			String timepath = StringUtil.getTime().toString();
			path = path.concat("/").concat("file/tmpFile");
			FileMake.makeDir(path, timepath);
			path = path.concat("/").concat(timepath);
			log.debug("....filePath:" + path);
			//上传文件初始化
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			// -1 removes the size limit for this upload only; the other imports keep maxPostSize.
			upload.setSizeMax(-1);
			
			List <FileItem> items = upload.parseRequest(request);
			Iterator<FileItem> iter = items.iterator();
			FileItem item = null;
			String fileName = null;
			while (iter.hasNext()) {
				item = iter.next();
				// Every file part is written to the staging folder under its formatted name.
				if (!item.isFormField()) {
					item.write(new File(path+ "/" + Ixvavex.formatFileName(item.getName())));
				}
				// fileName is taken from the first multipart part of any kind, form field or file,
				// and later parts do not change it.
				if(fileName ==null)
					fileName = Ixvavex.formatFileName(item.getName());
			}
			param.put("projectId", summary.getProjectID());
			param.put("fileName", fileName);
			param.put("filePath", (path + "/" + fileName));
			
			// filePath is returned to the client, then flag true is set and the service result is
			// merged last with putAll, so the service can override flag.
			returnJson.put("filePath", param.getString("filePath"));
			param.put("lang", lang);
			returnJson.put("flag", true);
			returnJson.putAll(reqFileService.addFileReq(param));
		} catch(Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 获取需求模板配置
	 */
	public ActionForward getReqImportConfig(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response) throws IOException {
		// Reads the saved import template configuration from file/{projectId}/reqUploadConfig for
		// the current project.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		String path = this.getContextPath(request, "/");
		path += "/file/"+this.getUserSummary(request).getProjectID()+"/"+"reqUploadConfig";
		
		param.put("path", path);
		this.writeResponse(response, reqExtendService.getCaseImportConfig(param).toString());
		
		return null;
	}
	
	/**
	 * 保存需求模板配置
	 */
	public ActionForward saveCaseImportConfig(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response) throws IOException {
		// Creates the configuration folder before the service saves into it, so a project's first
		// save works without prior setup.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		String path = this.getContextPath(request, "/");
		path += "/file/"+this.getUserSummary(request).getProjectID()+"/"+"reqUploadConfig";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		param.put("path", path);
		// columnArrtribute is converted with Ixvavex.getUTFString; the sheet range, start row and
		// splitFlag are forwarded as raw strings.
		param.put("columnArrtribute", Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		param.put("startSheet", request.getParameter("startSheet"));
		param.put("endSheet", request.getParameter("endSheet"));
		param.put("startRow", request.getParameter("startRow"));
		param.put("splitFlag", request.getParameter("splitFlag"));
		
		this.writeResponse(response, reqExtendService.saveCaseImportConfig(param).toString());
		
		return null;
	}
			
	
	/**
	 * Asks the service whether the requirement identified by id and tier already has a Word
	 * document.
	 */
	public ActionForward toFindReqWord(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		JSONObject json = null;
		String id = request.getParameter("id");
		String tier = request.getParameter("tier");
		UserSummary summary = this.getUserSummary(request);
		Integer projectId = summary.getProjectID();
		param.put("id", id);
		param.put("tier", tier);
		param.put("projectId", projectId);
		json = this.reqFileService.checkReqIsHasWord(param);
		//判断是否需求下是否有文档
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Rewrites the given GBK file in place, replacing each line whose trimmed text matches the
	 * regex with a title element carrying the new title.
	 */
	private void modifyHtmlTitle(File f,String title) throws IOException{
		StringBuffer content=new StringBuffer();
		String ln=System.getProperty("line.separator");
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(f),"gbk"));
		String line;
		boolean isFirst = false;
		// [</] matches a single character, so a line such as "<title>Old</title>" matches through
		// its "/" and is replaced as a whole; a line with anything else around the title element
		// does not match, because matches() needs the full line.
		String regx = "[<]title[>].*[</]title[>]";
		// isFirst stays false throughout, so every matching line is replaced, not just the first.
		while((line=reader.readLine())!=null){
			if(!isFirst&&line.trim().matches(regx))
				line="<title>"+title+"</title>";
			content.append(line).append(ln);
		}
		reader.close();
		// The whole new text is held in memory before the file is reopened for writing, because
		// opening the output stream truncates it.
		BufferedWriter out =new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(f),"gbk"));
		out.write(content.toString());
		out.flush();
		out.close();
		
	}

	/**
	 * 需求上移
	 * */
	public ActionForward reqMoveUp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Moves a requirement one place up among its siblings; the service returns the JSON sent
		// back.
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();

		param.put("id", request.getParameter("id"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		json = tcRequirementService.reqMoveUp(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 需求下移
	 * */
	public ActionForward reqMoveDown(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Counterpart of reqMoveUp, moving the requirement one place down.
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();

		param.put("id", request.getParameter("id"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		json = tcRequirementService.reqMoveDown(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 需求左移
	 * */
	public ActionForward reqMoveLeft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Moves a requirement one level left in the tree, as defined by the service's reqMoveLeft.
		JSONObject param = new JSONObject();

		param.put("id", request.getParameter("id"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject json = tcRequirementService.reqMoveLeft(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 需求右移
	 * */
	public ActionForward reqMoveRight(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Counterpart of reqMoveLeft, moving the requirement one level right.
		JSONObject param = new JSONObject();

		param.put("id", request.getParameter("id"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject json = tcRequirementService.reqMoveRight(param);
		this.writeResponse(response, json.toString());
		return null;
	}


	/**
	 * 加载用户
	 * */
	public ActionForward loadUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Unlike the other handlers, projectId here comes from the request parameter, not from the
		// session summary.
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		JSONObject json = tcRequirementService.loadUsers(param);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Builds an .xls download: row 0 holds each head entry's "head" text, and every detail object
	 * supplies its cells under the keys "0", "1" and so on up to the number of heads.
	 */
	public ActionForward outReqCase(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		  JSONArray headArray=JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("head")));
		  JSONArray detailArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")));; 
		  HSSFWorkbook workbook = new HSSFWorkbook();
          	HSSFSheet shReqData = workbook.createSheet();
      		// Columns 0 to 11 get width 6000 in POI's 1/256-character units, about 23 characters;
      		// further columns keep the default width.
      		shReqData.setColumnWidth(0, 6000);
      		shReqData.setColumnWidth(1, 6000);
      		shReqData.setColumnWidth(2, 6000);
      		shReqData.setColumnWidth(3, 6000);
      		shReqData.setColumnWidth(4, 6000);
      		shReqData.setColumnWidth(5, 6000);
      		shReqData.setColumnWidth(6, 6000);
      		shReqData.setColumnWidth(7, 6000);
      		shReqData.setColumnWidth(8, 6000);
      		shReqData.setColumnWidth(9, 6000);
      		shReqData.setColumnWidth(10, 6000); 
      		shReqData.setColumnWidth(11, 6000); 
			HSSFRow rTitleRow = null;// 每一行
			HSSFCell cTitleCell = null;// 每一列
			HSSFRichTextString hrts = null;
            int rowIndex=0;
			int colindex=0;
            rTitleRow = shReqData.createRow(rowIndex++);// 创建行
            for(Object object : headArray) {
            	JSONObject headObj = JSONObject.fromObject(object);
            	cTitleCell = rTitleRow.createCell(colindex++);
            	hrts=new HSSFRichTextString(headObj.getString("head"));
            	cTitleCell.setCellValue(hrts);
            }
            int rowCount = 1;
        	for(Object object : detailArray) {
        		JSONObject detailObj = JSONObject.fromObject(object);
        		rTitleRow = shReqData.createRow(rowCount++);// 创建行
        		colindex = 0;
        		// Each detail row must contain every index key up to the head count; for heads
        		// [Name, State] a detail {"0":"R1","1":"open"} becomes row 1 with R1 and open, and
        		// a missing key makes getString throw.
        		for(int i=0;i<headArray.size();i++) {
        			cTitleCell = rTitleRow.createCell(colindex++);
        			hrts=new HSSFRichTextString(detailObj.getString(i+""));
        			cTitleCell.setCellValue(hrts);
        		}
        	}
    		InputStream is = null;
    		ServletOutputStream out = null;
    		String fileName = null;
			String path = request.getSession().getServletContext()
					.getRealPath("");
			FileOutputStream fos= null;
			try {
			FileMake.makeDir(path, "file");
			FileMake.makeDir(path, "file/tmpFile");
			// The temporary workbook is named from StringUtil.getTime() plus .xls; the download is
			// offered under the same time string without the extension.
			fileName = StringUtil.getTime().toString();
			path = path.concat("/").concat("file/tmpFile").concat("/").concat(fileName)+".xls";
			/**
			 * 输出到临时文件
			 */

			fos = new FileOutputStream(path);
			workbook.write(fos);
			fos.flush();
				File file = new File(path);
				if (file.exists()) {

					downResponse(response, fileName);

					byte[] byteArray = null;

					is = new FileInputStream(file);
					int lenth = is.available();
					byteArray = new byte[lenth];
					is.read(byteArray);
					out = response.getOutputStream();
					out.write(byteArray);

					out.flush();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				// The temporary file is deleted after streaming, and if the delete fails it is
				// scheduled for removal when the JVM exits.
				if (fileName != null) {
					File f = new File(path);
					System.gc();
					if (f.exists() && !f.delete())
						f.deleteOnExit();
				}
			}
			return null;
	    }
	/**
	 * 导入用例
	 * */
	public ActionForward importCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Parses an uploaded .xls case sheet into JSON rows keyed by the column heads the client
		// sends in the head parameter.
		System.err.println("55555555555555555555");
		UserSummary summary = this.getUserSummary(request);
		JSONObject param = new JSONObject();
		JSONObject json = new JSONObject();
		String path = this.getContextPath(request, "");
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		String modulePath = this.getContextPath(request, "/file/"
				+ this.getUserSummary(request).getProjectID() + "/"
				+ "reqUploadConfig");
		(new File(modulePath)).mkdirs();
		FileMake.makeDir(path, modulePath);
		boolean flag = true;
		String errorInfo = "";
		File file = null;
		try {
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getUserName());
			param.put("modulePath", modulePath);
			param.put("lang", summary.getLang());
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String exportFilepath = path.concat("/").concat(
							item.getName());
					log.debug("exportFilePath:" + exportFilepath);
					if (!isInsideFolder(path, new File(exportFilepath))) {
						continue;
					}
					item.write(new File(exportFilepath));
					param.put("fileName", item.getName());
					// Each uploaded file is also run through importReqByModule with the saved
					// template before being parsed below; that result is not part of the reply.
					json = reqFileService.importReqByModule(param);

					File file2 = new File(exportFilepath);
					file = file2;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(request.getParameter("head"));
		JSONObject jbo = null;
		JSONArray headarr = JSONArray.fromObject(request.getParameter("head"));
		JSONObject returnJson = new JSONObject();
		// colum must be a number, otherwise parseInt throws out of the method; its value is not
		// used further.
		Integer colum = Integer.parseInt(request.getParameter("colum"));
		// Without an uploaded file the method returns without writing a response.
		if (file == null) {
			return null;
		}
		System.err.println(file.getAbsolutePath());
		System.err.println(file.getPath());
		File f= new File(file.getAbsolutePath());
		FileInputStream inf;
		try {
			inf = new FileInputStream(f);
	        // HSSFWorkbook reads only the .xls format; an .xlsx upload fails here and the catch
	        // leaves the response empty.
	        HSSFWorkbook redworkbook = new HSSFWorkbook(inf);//创建个workbook，相当于操作的这个excel文件
	        HSSFSheet  redsheet=redworkbook.getSheet(redworkbook.getSheetName(0));
	        JSONArray jsonArr=new JSONArray();
	        // Row 0 is treated as the header and skipped; data starts at row 1, and every column
	        // up to the head count is read.
	        for(int i=1;i<=redsheet.getLastRowNum();i++){
	         HSSFRow row = redsheet.getRow(i);
	         JSONObject jsonObj=new JSONObject();
	         for(int j=0;j<headarr.size();j++){
	        	 if(row.getCell(j)!=null){
	        		 HSSFCell redcell = row.getCell(j);//对应的单元格
	        		 // The last head column is reserved: present cells there become case_pk_id 0,
	        		 // column 0 becomes case_id, and the others are keyed by their head text.
	        		 if(j==headarr.size()-1){
	        			 jsonObj.put("case_pk_id", 0);
	        		 }else if(j==0){
	        			 jsonObj.put("case_id", redcell.getStringCellValue());
	        		 }else{
	        			 jbo = (JSONObject)headarr.get(j);
	        			 jsonObj.put(jbo.getString("head"), redcell.getStringCellValue());
	        		 }
	        		
	        	 }else{
	        		 if(j==0){
	        			 jsonObj.put("case_id", "");
	        		 }else{
	        			 jbo = (JSONObject)headarr.get(j);
	        			 jsonObj.put(jbo.getString("head"), "");
	        		 }
	        	 }
	        	
	         }
	         jsonArr.add(jsonObj);
	        }
	        returnJson.put("jsonArr", jsonArr);
			writeResponse(response, returnJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.delete();
		return null;
	}
	
	/**
	 * 导入xlsx格式自动化用例
	 * */
	public ActionForward importAutoCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Parses an uploaded .xlsx automation-case sheet, with the head list arriving as a
		// multipart form field rather than a request parameter.
		String path = this.getContextPath(request, "");
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		String modulePath = this.getContextPath(request, "/file/"
				+ this.getUserSummary(request).getProjectID() + "/"
				+ "reqUploadConfig");
		(new File(modulePath)).mkdirs();
		FileMake.makeDir(path, modulePath);
		File file = null;
		String head = "";
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			String itemName = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					itemName = Ixvavex.formatFileName(item.getName());
					String exportFilepath = path.concat("/").concat(itemName);
					item.write(new File(exportFilepath));
					file = new File(exportFilepath);
				} else {
					// head is read with FileItem.getString, because multipart form fields are not
					// visible through getParameter.
					if ("head".equals(item.getFieldName())) {
						head = item.getString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		JSONObject jbo = null;
		JSONArray headarr = JSONArray.fromObject(head);
		JSONObject returnJson = new JSONObject();
		if (file == null) {
			return null;
		}
		File f = new File(file.getAbsolutePath());
		FileInputStream inf;
		try {
			inf = new FileInputStream(f);
			XSSFWorkbook redworkbook = new XSSFWorkbook(inf);// 创建个workbook，相当于操作的这个excel文件
			XSSFSheet redsheet = redworkbook.getSheet(redworkbook.getSheetName(0));
			JSONArray jsonArr = new JSONArray();
			// Rows 0 and 1 are headers; data starts at row index 2.
			for (int i = 2; i <= redsheet.getLastRowNum(); i++) {
				int count = 0;
				XSSFRow row = redsheet.getRow(i);
				JSONObject jsonObj = new JSONObject();
				for (int j = 0; j < headarr.size(); j++) {
					if (row.getCell(j) != null) {
						XSSFCell redcell = row.getCell(j);// 对应的单元格
						if (j == headarr.size() - 1) {
							jsonObj.put("case_pk_id", 0);
						} else if (j == 0) {
							jsonObj.put("case_id", redcell.getStringCellValue());
						} else {
							jbo = (JSONObject) headarr.get(j);
							// Columns whose head starts with "com:" are left out, and the others
							// are numbered v0, v1, ... in the order they are kept, so with heads
							// [id, a, com:x, b, pk] the values of a and b become v0 and v1.
							if (!jbo.getString("head").startsWith("com:")) {
								// Type 1 is POI's string cell type, so numbers are read back as
								// their text instead of making getStringCellValue throw.
								redcell.setCellType(1);
								String cellValue = redcell.getStringCellValue();
								System.out.println(cellValue);
								// A value starting with "[{" has its outer brackets swapped for
								// "[&" and "&]"; for example "[{k:1}]" becomes "[&{k:1}&]".
								if (cellValue.indexOf("[{") == 0) {
									System.out.println("11111");
									cellValue = "[&" + cellValue.substring(1, cellValue.length() - 1) + "&]";
								}
								jsonObj.put("v" + count++, cellValue);
							}
						}

					} else {
						if (j == 0) {
							jsonObj.put("case_id", "");
						} else {
							jbo = (JSONObject) headarr.get(j);
							if (!jbo.getString("head").startsWith("com:")) {
								jsonObj.put("v" + count++, "");
							}
						}
					}
				}
				jsonArr.add(jsonObj);
			}
			returnJson.put("jsonArr", jsonArr);
			writeResponse(response, returnJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		file.delete();
		return null;
	}
	/**
	 * 导入测试项数据
	 * */
	public ActionForward importTestItemData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// Fills the data values of a diagram's test items from an uploaded sheet: row 0 names the
		// nodes, row 1 the parameters, and rows 2 to 49 the values.
		String path = this.getContextPath(request, "");
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		// 模板路径
		String modulePath = this.getContextPath(request, "/file/"
				+ this.getUserSummary(request).getProjectID() + "/"
				+ "testItemDataConfig");
		(new File(modulePath)).mkdirs();
		FileMake.makeDir(path, modulePath);
		File file = null;
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(this.maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			String itemName = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					itemName = Ixvavex.formatFileName(item.getName());
					String exportFilepath = path.concat("/").concat(itemName);
					item.write(new File(exportFilepath));
					file = new File(exportFilepath);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 测试项的数据
		TCDWorkspaceHelper helper = this.getTCDWorkspaceHelper(request);
		// The test items are loaded from the workspace before the file check, so the service is
		// called even when no file was uploaded.
		List<HandleTCDImageItemVo> dataList = tcRequirementService.getTestItemData(this.getUserSummary(request).getProjectID(), 
				Integer.parseInt(request.getParameter("reqId")), request.getParameter("imageId"),request.getParameter("imagePathId"), helper);
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// Without an uploaded file the method returns without writing a response.
		if (file == null) {
			return null;
		}
		
		File f = new File(file.getAbsolutePath());
		FileInputStream inf;
		try {
			inf = new FileInputStream(f);
			Workbook redworkbook = null;
			//判断上传文件的是否为xlsx格式文件
			if (file.getAbsolutePath().endsWith("xlsx")) {
				redworkbook = new XSSFWorkbook(inf);//创建个workbook，相当于操作的这个excel文件
			} else {
				redworkbook = new HSSFWorkbook(inf);
			}
			Sheet redsheet = redworkbook.getSheet(redworkbook.getSheetName(0));//获得sheet 工作表
			
			// The column count comes from the physical cells of row 0, so empty cells in the
			// header row are not counted.
			int colNum = redsheet.getRow(0).getPhysicalNumberOfCells();		 // 获得行的列数
			// At most rows 2 to 49 are read, 48 value rows, matching the m loop bound below.
			int rowNum = redsheet.getLastRowNum() > 49 ? 49 : redsheet.getLastRowNum();

			String nodeName="";
			String comName="";
			String dataValue="";
			List<String> list=new ArrayList<String>();
			List<String> paramList = new ArrayList<String>();
			
			for (int i = 0; i < colNum; i++) {
				
				// A header cell merged across columns gives the number of extra columns; for a
				// node spanning columns 2 to 4 rowSpan is 2 and columns 2, 3 and 4 are all read as
				// its parameters.
				int rowSpan = this.isMergedRegion(redsheet, 0, i);//第一行的N列
				
				if (rowSpan>0) { //判断合并行的情况
							
					redsheet.getRow(0).getCell(i).setCellType(1);	//将获得的值强制编译为字符串
					nodeName= redsheet.getRow(0).getCell(i).getStringCellValue();// 节点名
					
					//合并单元格函数这一块,读取N列之后的值
					for (int n = i; n < i + rowSpan + 1; n++) {
						for (int j = 0; j < dataList.size(); j++) {

							// dataList.get(j).getText() 节点名
							list.add(dataList.get(j).getText());
							
							if (nodeName.equals(dataList.get(j).getText()) && (redsheet.getRow(1).getCell(n)!=null)) { //第二行的N列

								redsheet.getRow(1).getCell(n).setCellType(1);	//将获得的值强制编译为字符串
								comName=redsheet.getRow(1).getCell(n).getStringCellValue();	//获取组件名

								// A blank parameter cell skips this node entry without error.
								if("".equals(comName))
									continue;
								paramList=new ArrayList<String>();
								
								for (int k = 0; k < dataList.get(j).getUserDataBeanVoList().size(); k++) {
									paramList.add(dataList.get(j).getUserDataBeanVoList().get(k).getName());
									//判断组件名是在 dataList原有组件数据中
									if (comName.equals(dataList.get(j).getUserDataBeanVoList().get(k).getName())) {

										// Each matching parameter gets 48 values: rows present in
										// the sheet set the text and mark the value as
										// user-handled, and rows beyond rowNum or empty cells set
										// an empty value; the parameter's value list must have at
										// least 48 entries.
										for (int m = 2; m < 50; m++) {

											if (m <= rowNum && redsheet.getRow(m).getCell(n)!=null) {
												
												redsheet.getRow(m).getCell(n).setCellType(1);	//将获得的值强制编译为字符串
												dataValue=redsheet.getRow(m).getCell(n).getStringCellValue();	//获取组件参数值
												dataList.get(j).getUserDataBeanVoList().get(k).getDataBeanVoList().get(m-2).setUserHandled(true);
												dataList.get(j).getUserDataBeanVoList().get(k).getDataBeanVoList().get(m-2).setDataValue(dataValue);
												
											} else {
												
												dataList.get(j).getUserDataBeanVoList().get(k).getDataBeanVoList().get(m-2).setDataValue("");
											
											}
										}				
									}
								}
								// An unknown parameter sets flag false with an error text and
								// stops scanning the remaining test items for this column.
								if (!paramList.contains(comName)) {
									returnJson.put("flag", false);
									returnJson.put("errorInfo", "组件‘"+nodeName+"’中的参数‘"+comName+"’不存在！");
									break;
								}
								
							}
						}
						// An unknown node sets flag false and stops the column loop of this merged
						// block; the outer column loop still continues.
						if (!list.contains(nodeName)) {
							returnJson.put("flag", false);
							returnJson.put("errorInfo", "组件‘"+nodeName+"’不存在！");
							break;
						}
						
					}
					// Skips the columns already covered by the merged header, since the loop's own
					// increment adds the last step.
					i = i + rowSpan;
					
				} else {
					//第一行的N列的值
					redsheet.getRow(0).getCell(i).setCellType(1);	//将获得的值强制编译为字符串
					nodeName= redsheet.getRow(0).getCell(i).getStringCellValue();
					for (int j = 0; j < dataList.size(); j++) {
						list.add(dataList.get(j).getText());
						
						if (nodeName.equals(dataList.get(j).getText()) && (redsheet.getRow(1).getCell(i)!=null)) {

							redsheet.getRow(1).getCell(i).setCellType(1);	//将获得的值强制编译为字符串
							comName=redsheet.getRow(1).getCell(i).getStringCellValue();	//获取组件名
							
							if("".equals(comName))
								continue;
							paramList=new ArrayList<String>();
							
							for (int k = 0; k < dataList.get(j).getUserDataBeanVoList().size(); k++) {
								
								paramList.add(dataList.get(j).getUserDataBeanVoList().get(k).getName());
								
								if (comName.equals(dataList.get(j).getUserDataBeanVoList().get(k).getName())) {

									for (int m = 2; m < 50; m++) {

										if (m <= rowNum && redsheet.getRow(m).getCell(i)!=null) {

											redsheet.getRow(m).getCell(i).setCellType(1);	//将获得的值强制编译为字符串
											dataValue=redsheet.getRow(m).getCell(i).getStringCellValue();	//获取组件参数值
											dataList.get(j).getUserDataBeanVoList().get(k).getDataBeanVoList().get(m-2).setDataValue(dataValue);
											dataList.get(j).getUserDataBeanVoList().get(k).getDataBeanVoList().get(m-2).setUserHandled(true);
										
										} else {
											
											dataList.get(j).getUserDataBeanVoList().get(k).getDataBeanVoList().get(m-2).setDataValue("");
										
										}
									}				
								}
							}
							
							if (!paramList.contains(comName)) {
								returnJson.put("flag", false);
								returnJson.put("errorInfo", "组件‘"+nodeName+"’中的参数‘"+comName+"’不存在！");
								break;
							}
							
						}
					}
					// In the unmerged branch an unknown node breaks out of the outer loop, so the
					// remaining columns are not read.
					if (!list.contains(nodeName)) {
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "组件‘"+nodeName+"’不存在！");
						break;
					}
					
				}
			}
			
			// The possibly updated test items are returned even when flag is false, so the client
			// receives both the data and the first error text.
			returnJson.put("jsonArr", dataList);
			writeResponse(response, returnJson.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.delete();
		return null;
	}
	
	/**
	 * 判断指定的单元格是否是合并单元格
	 * 
	 * @param sheet
	 * @param row
	 *            行下标
	 * @param column
	 *            列下标
	 * @return 合并区域跨越的额外列数，不在合并区域内时为0
	 */
    private int isMergedRegion(Sheet sheet, int row, int column) {
		// Returns the extra column count of the first merged region containing the cell; for a
		// region B1:D1 (columns 1 to 3) it gives 2, while a region spanning rows only gives 0, the
		// same as an unmerged cell.
		int sheetMergeCount = sheet.getNumMergedRegions();
		for (int i = 0; i < sheetMergeCount; i++) {
			CellRangeAddress range = sheet.getMergedRegion(i);
			int firstColumn = range.getFirstColumn();
			int lastColumn = range.getLastColumn();
			int firstRow = range.getFirstRow();
			int lastRow = range.getLastRow();
			if (row >= firstRow && row <= lastRow) {
				if (column >= firstColumn && column <= lastColumn) {
					return lastColumn - firstColumn;
				}
			}
		}
		return 0;
	}
	
	
	/**
	 * 传输head数据
	 * */
	public ActionForward importAutoCase_Head(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Stores the head list in the session for a later importAutoCase1 call and replies with an
		// empty JSON array "[]"; the value stays in the session for any later call.
		JSONArray returnJson=new JSONArray();
		request.getSession().setAttribute("head", request.getParameter("head"));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 *根据需求ID条件查询用例使用情况用
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadUsePointByRqId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Loads the use points recorded for a requirement, identified here by rqId.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.loadUsePointByRqId(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 *查询最大的用例使用情况编号
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryUsePointMaxId (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Asks the service for the largest use-point number of a requirement, for numbering new
		// entries on the client.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.queryUsePointMaxId(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 * 批量保存用例使用情况 
	 * */
	public ActionForward saveUsePoint(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves use points in bulk; detail gets the same CR/LF escaping as saveReqPoint before
		// being parsed as a JSON array.
		JSONObject param = new JSONObject();
 		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		param.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")).replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));
		JSONObject returnJson = tcRequirementService.saveUsePoint(param);
		this.writeResponse(response,returnJson.toString());
		return  null;
	}
	
	/**
	 *  确认用例使用情况添加测试点 
	 * @return
	 * @throws Exception
	 */
	public ActionForward addUsePiontToTestPoint(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
     // Only testName goes through Ixvavex.getUTFString; testRemark is forwarded as received.
     JSONObject param = new JSONObject();
  	 param.put("projectId", this.getUserSummary(request).getProjectID());
     param.put("testName",Ixvavex.getUTFString( request.getParameter("testName")));
  	 param.put("testRemark", request.getParameter("testRemark"));
   	 param.put("rqId", request.getParameter("rqId"));
     JSONObject returnJson = tcRequirementService.addUsePiontToTestPoint(param);
     this.writeResponse(response,returnJson.toString());
		return null; 
	}
	/**
	 * 根据需求ID加载测试点与场景信息
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadTestPointByRqId(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// condition is forwarded unchanged to narrow the test points and scenes returned for the
		// requirement.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		param.put("condition", request.getParameter("condition"));
		JSONObject returnJson = tcRequirementService.loadTestPointByRqId(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 * 根据需求ID加载场景信息
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadSceneByRqid(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Returns the scenes linked to the requirement identified by rqId.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.loadSceneByRqid(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 * 根据需求绑定场景信息
	 * @return
	 * @throws Exception
	 */
	public ActionForward bingSceneByRqid(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Binds scenes to a requirement; sceneIds and ids are raw client strings for the service
		// to split.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		param.put("sceneIds", request.getParameter("sceneIds"));
		param.put("ids",request.getParameter("ids"));
		JSONObject returnJson = tcRequirementService.bingSceneByRqid(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	
	/**
	 * 保存测试点
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveTestPoint(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Saves test points for a requirement; detail is escaped and parsed exactly as in
		// saveUsePoint.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		param.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")).replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));
		JSONObject returnJson = tcRequirementService.saveTestPoint(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	
	/**
	 * 根据场景编号加载测试点
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadTestPointBySceneId(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Loads the test points attached to one scene within the requirement.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("sceneId", request.getParameter("sceneId"));
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.loadTestPointBySceneId(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 * 根据测试点编号取消已关联场景
	 * @return
	 * @throws Exception
	 */
	public ActionForward cancelRelateRTPoint(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Removes the scene links of the test points listed in ids.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("ids",request.getParameter("ids"));
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.cancelRelateRTPoint(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 * 根据场景编号添加已关联测试点
	 * @return
	 * @throws Exception
	 */
	public ActionForward addRelateRTPoint(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Links the test points listed in ids to sceneId, the reverse of cancelRelateRTPoint.
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("ids",request.getParameter("ids"));
		param.put("rqId", request.getParameter("rqId"));
		param.put("sceneId",request.getParameter("sceneId"));
		JSONObject returnJson = tcRequirementService.addRelateRTPoint(param);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	
	/**
	 * 查询项目下的用户
	 * */
	public ActionForward queryUserOfProject(ActionMapping mapping,
			ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The service result gets success true added; an exception replaces it with success false
		// and a logged message.
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();
		try {
			param.put("projectId",this.getUserSummary(request).getProjectID());
			returnJson=tcRequirementService.queryUserOfProject(param);
			returnJson.put("success", true);
		} catch (Exception e) {
			returnJson.put("success", false);
			log.error(e.getMessage());
		}
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * Same pattern as queryUserOfProject for the project's priority and state lists.
	 */
	public ActionForward loadPriotryAndState(ActionMapping mapping,
			ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();
		try {
			param.put("projectId",this.getUserSummary(request).getProjectID());
			returnJson=tcRequirementService.loadPriotryAndState(param);
			returnJson.put("success", true);
		} catch (Exception e) {
			returnJson.put("success", false);
			log.error(e.getMessage());
		}
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 创建活动流图
	 */
	public ActionForward createActivityFlow(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves an activity-flow diagram drawn on the client: the service writes the file into the
		// workspace temp directory, then it is bound to the requirement like an uploaded diagram.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();		
		JSONObject returnJson = new JSONObject();
		
		try {
			String filePath = getTCDWorkspaceHelper(request).TEMPFILE_DIR + File.separator;
			params.put("reqId", request.getParameter("reqId"));
			params.put("projectId", this.getUserSummary(request).getProjectID());
			params.put("shape", request.getParameter("shape"));
			params.put("isEdit", request.getParameter("isEdit"));
			// filePath already ends with a separator, so the stored fileName contains two
			// separators before the client's file name.
			params.put("fileName", filePath + File.separator + request.getParameter("fileName"));
			params.put("timeId", request.getParameter("timeId"));
			TCDWorkspaceHelper tcdWorkspaceHelper = this.getTCDWorkspaceHelper(request);
				
			File file = this.tcRequirementService.createActivityFlow(params, filePath);			
			
			Object res = tcRequirementService.addVkdOrVsdToRequirementRecatangle(file,params, tcdWorkspaceHelper);
			// A String result from the binding call is an error message; otherwise the save counts
			// as successful.
			if(res instanceof String) {
				json.put("flag", false);
				json.put("msg", res.toString());
			} else {
				// When editing (isEdit "1"), the previous binding identified by timeId is removed
				// after the new one succeeds; returnJson is not sent to the client.
				if ("1".equals(request.getParameter("isEdit"))) {
					returnJson = this.tcRequirementService.deleteBindingUsecaseFile(params, tcdWorkspaceHelper);
				}
				json.put("flag", true);
				json.put("msg", "活动图保存成功!");
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 加载活动流图信息
	 */
	public ActionForward getActivityFlow(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Loads a stored activity-flow diagram from the workspace temp directory by file name.
		JSONObject params = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			String filePath = getTCDWorkspaceHelper(request).TEMPFILE_DIR + File.separator;
			params.put("fileName", filePath + request.getParameter("fileName"));
			File file = new File(filePath + request.getParameter("fileName"));
			// The file must exist and isInsideFolder must accept it for the temp directory before
			// the service reads it; otherwise flag false and a not-found message are returned.
			if (!file.exists() || !isInsideFolder(filePath, file)) {
				json.put("flag", false);
				json.put("msg", "指定文件不存在");
			} else {
				json = this.tcRequirementService.getActivityFlow(params);
				json.put("flag", true);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		writeResponse(response, json.toString());
		return null;
	}


	/** 用于需求评审 加载某个需求的子需求信息 */
	public ActionForward loadReqForReview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The review tree is keyed by the login name, not the display user name that load uses.
		JSONObject json = new JSONObject();
		String parentId = request.getParameter("id");
		String queryStr = request.getParameter("queryStr");
		String userName = this.getUserSummary(request).getLoginname();
		json.put("returnInfo", tcRequirementService.getReqTreeForReview(Integer.parseInt(parentId),
				queryStr, getUserSummary(request).getProjectID(), userName));
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 更新负责人信息 */
	public ActionForward updatePrincipalUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The keys use the service's own casing (principal_User, RQID, project_id); both the new
		// and the previous responsible user are passed on, with the acting login name.
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("principal_User", request.getParameter("principal_User"));
		param.put("oldPrincipal_User", request.getParameter("oldPrincipal_User"));
		param.put("RQID", request.getParameter("RQID"));
		param.put("project_id", getUserSummary(request).getProjectID());
		param.put("userName", getUserSummary(request).getLoginname());
		json = tcRequirementService.updatePrincipalUser(param);
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 加载所有需求树 */
	public ActionForward loadRequirmentAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Runs a paged query and a count with the same parameters and search string, returning the
		// rows under returnInfo and the total under info.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		json.put("returnInfo", tcRequirementService.loadRequirmentAll(params,
				request.getParameter("str")));
		json.put("info", tcRequirementService.loadRequirmentCount(params,
				request.getParameter("str")));
		this.writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 获取需求未关联的版本list
	 */
	public ActionForward getNotRelateVersion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lists the versions the requirement described in reqObj is not yet linked to; projectId
		// from the session overrides any client value.
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("reqObj"));
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.getNotRelateVersion(versionReq).toString());
		return null;
	}

	/**
	 * 检测Lock（Checks whether to lock and to return.） <BR/>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkLock(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The lock query comes as JSON in reqLockObj; project, login name and module id 1 are set
		// server-side over whatever the client sent.
		String strObj = Ixvavex.getUTFString(request.getParameter("reqLockObj"));
		JSONObject params = JSONObject.fromObject(strObj);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userName", getUserSummary(request).getLoginname());
		params.put("moduleId", 1);// Requirements module ID.
		System.out.println("-----checkLock-----" + params.toString());
		this.writeResponse(response, tcRequirementService.checkLock(params).toString());
		return null;
	}

	/**
	 * 更新Lock（Updates lock/unlock.） <BR/>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward upLock(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same inputs as checkLock; the service decides from the object's contents whether to lock
		// or unlock.
		String strObj = Ixvavex.getUTFString(request.getParameter("reqLockObj"));
		JSONObject reqLock = JSONObject.fromObject(strObj);
		reqLock.put("projectId", getUserSummary(request).getProjectID());
		reqLock.put("userName", getUserSummary(request).getLoginname());
		reqLock.put("moduleId", 1);// Requirements module ID.
		this.writeResponse(response, tcRequirementService.upLock(reqLock).toString());
		return null;
	}

	/**
	 * 自动化用例导入方法
	 */
	public ActionForward importAutoCase1(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Parses an uploaded .xls or .xlsx case sheet using the head list that importAutoCase_Head
		// stored in the session earlier.
		System.out.println("调用到后台************************************");
		// 取出excel导入的配置文件到
		String path = this.getContextPath(request, "");
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		String modulePath = this.getContextPath(request,
				"/file/".concat(getUserSummary(request).getProjectID() + "").concat(
						"/reqUploadConfig"));
		File newfile = new File(modulePath);
		newfile.mkdirs();
		FileMake.makeDir(path, modulePath);
		File file = null;
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096); // 内存缓冲阈值，超过后写入临时文件
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			// Only the last file part that passes the isInsideFolder check is kept in file and
			// parsed.
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String exportFilepath = path.concat("/").concat(item.getName());
					if (!isInsideFolder(path, new File(exportFilepath))) {
						continue;
					}
					item.write(new File(exportFilepath));// 写到磁盘
					System.out.println("文件" + item.getName() + "上传服务器完成***************");
					file = new File(exportFilepath);
				}
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			System.out.println("文件上传到服务器异常----------------------");
			ex.printStackTrace();
		}
		JSONObject jbo = null;
		JSONArray headarr = new JSONArray();
		// The session head must be present; without a prior importAutoCase_Head call toString on
		// null throws out of the method.
		headarr = JSONArray.fromObject(StringUtil.toUtf8(request.getSession().getAttribute("head")
				.toString()));
		System.out.println(headarr.toString());
		JSONObject returnJson = new JSONObject();
		// Without an uploaded file the method returns without writing a response.
		if (file == null) {
			return null;
		}
		// 获取文件的输入流
		File f = new File(file.getAbsolutePath());
		FileInputStream inf;
		try {
			inf = new FileInputStream(f);
			Workbook redworkbook = null;
			// The format is chosen from the file name: names ending in xlsx open as XSSF,
			// everything else as HSSF.
			if (f.getName().endsWith("xlsx")) {
				redworkbook = new XSSFWorkbook(inf);
			} else {

				redworkbook = new HSSFWorkbook(inf);
			}
			Sheet redsheet;
			// 获取第一张Sheet表
			redsheet = redworkbook.getSheet(redworkbook.getSheetName(0));
			JSONArray jsonArr = new JSONArray();
			// 循环读取每一行的数据
			for (int i = 1; i <= redsheet.getLastRowNum(); i++) {
				int count = 0;
				Row row = redsheet.getRow(i);
				JSONObject jsonObj = new JSONObject();
				// Entirely empty rows come back from getRow as null and are skipped instead of
				// adding an empty object.
				if (row != null) {
					// 循环读取每一列的数据
					for (int j = 0; j < headarr.size(); j++) {
						if (row.getCell(j) != null) {
							Cell redcell = row.getCell(j);
							if (j == headarr.size() - 1) {
								jsonObj.put("case_pk_id", 0);
							} else if (j == 0) {
								// Cells are converted through getStringCellValue, so numeric,
								// boolean and formula cells are accepted, unlike importAutoCase.
								jsonObj.put("case_id", this.getStringCellValue(redcell));
							} else {
								jbo = (JSONObject) headarr.get(j);
								// As in importAutoCase, "com:" columns are skipped and the others
								// numbered v0, v1, ... in order.
								if (!jbo.getString("head").startsWith("com:")) {
									System.out.println("第" + i + "行,第" + j + "列:"
											+ jbo.getString("head"));
									jsonObj.put("v" + count++, this.getStringCellValue(redcell));
								}
							}
						} else {
							if (j == 0) {
								jsonObj.put("case_id", "");
							} else {
								jbo = (JSONObject) headarr.get(j);
								// Missing cells are keyed by the head text, not by a v-index, and
								// this applies to "com:" columns too.
								jsonObj.put(jbo.getString("head"), "");
							}
						}
					}
					jsonArr.add(jsonObj);
				}
			}
			System.out.println("数据解析成功---------------------");
			System.out.println("解析数据为" + jsonArr.toString());
			returnJson.put("jsonArr", jsonArr);
			this.writeResponse(response, returnJson.toString());
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			System.out.println("用例数据解析异常_--------------");
			e.printStackTrace();
		}
		// The staged upload is deleted whether parsing succeeded or not; its staging folder
		// remains.
		file.delete();// 删除上传的文件
		return null;
	}

	/**
	 * <p>
	 * 将excel每个单元格的值转换成String类型
	 * </p>
	 * 
	 * @param cell
	 * @return
	 */
	protected String getStringCellValue(Cell cell) {
		// Formula cells return the formula text, not its computed value; other types return their
		// value as text and unknown types return "".
		String value = "";
		switch (cell.getCellType()) {
			case Cell.CELL_TYPE_FORMULA:
				value = cell.getCellFormula();
				break;
			case Cell.CELL_TYPE_NUMERIC:
				if (HSSFDateUtil.isCellDateFormatted(cell)) {// 日期类型和格式化输出
					// Date-formatted numbers are rendered with Date.toLocaleString, so the text
					// depends on the server's default locale.
					value = cell.getDateCellValue().toLocaleString();
				} else {
					value = getNumericValue(cell.getNumericCellValue());
				}
				break;
			case Cell.CELL_TYPE_STRING:
				value = cell.getRichStringCellValue().getString();
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			case Cell.CELL_TYPE_BLANK:
				value = "";
				break;
			case Cell.CELL_TYPE_ERROR:
				// Error cells yield the numeric POI error code as text.
				value = String.valueOf(cell.getErrorCellValue());
				break;
		}
		return value;
	}

	/*
	 * 返回Numeric的字符串类型
	 */
	private String getNumericValue(double value) {
		// Removes a trailing ".0" from whole numbers: 5.0 gives "5", while 10.05, 2.5 and 1.0E10
		// are kept as String.valueOf renders them.
		String num = "";
		String temp = String.valueOf(value);
		try {
			if (temp.contains(".0")) {
				// The ".0" must be the last two characters; for "10.05" the length is 5 but
				// indexOf(".") + 2 is 4, so the text stays unchanged.
				if (temp.length() == temp.indexOf(".") + 2) {
					// The cast to int keeps the whole part; whole numbers of 1.0E7 and above are
					// printed in exponent form and never reach this line.
					num = String.valueOf(Integer.valueOf((int) value));
				} else {
					num = temp;
				}
			} else {
				num = temp;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			num = temp;
		}
		return num;
	}

	/*
	 * 生成测试系统
	 */
	public ActionForward createTestSystem(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The request's req parameter is stored as plan, userName is taken from the request rather
		// than the session, and review comes from the session summary.
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("verName", Ixvavex.getUTFString(request.getParameter("verName")));
		params.put("plan", Ixvavex.getUTFString(request.getParameter("req")));
		params.put("userName", request.getParameter("userName"));
		params.put("review", getUserSummary(request).getIsReview());
		JSONObject resultObj = tcRequirementService.createTestSystem(params);
		this.writeResponse(response, resultObj.toString());
		return null;
	}

	/** 添加需求模块 */
	public ActionForward addModuleItem(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Adds an item to the requirement module tree; name is converted with
		// Ixvavex.getUTFString, type and parentId are raw.
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("type", request.getParameter("type"));
		param.put("parentId", request.getParameter("parentId"));
		param.put("projectId", getUserSummary(request).getProjectID());

		// 类型为3时，添加起始和结束日期
		if (param.getString("type").equals("3")) {
			param.put("cycleStartDate", request.getParameter("cycleStartDate"));
			param.put("cycleEndDate", request.getParameter("cycleEndDate"));
		}

		JSONObject resultObj = tcRequirementService.addModuleItem(param);
		this.writeResponse(response, resultObj.toString());
		return null;
	}

	/** 加载需求树 */
	public ActionForward loadModuleTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Returns the project's module tree built by the service.
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject resultObj = tcRequirementService.loadModuleTree(param);
		this.writeResponse(response, resultObj.toString());
		return null;
	}

	/** 删除模块 */
	public ActionForward deleteModule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// ids is forwarded as a raw list string; the service deletes the listed modules of the
		// current project.
		JSONObject param = new JSONObject();
		param.put("ids", request.getParameter("ids"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject resultObj = tcRequirementService.deleteModule(param);
		this.writeResponse(response, resultObj.toString());
		return null;
	}

	/** 加载历史评审 */
	public ActionForward loadItemHistory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// The client sends itemId, which the service receives as reqId, together with the review
		// type.
		param.put("reqId", request.getParameter("itemId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("type", request.getParameter("type"));
		JSONObject resultObj = tcRequirementService.loadReqReviewDetail(param);
		this.writeResponse(response, resultObj.toString());
		return null;
	}

	/** 加载需求 */
	public ActionForward loadReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Loads the requirements listed in ids for the current project.
		JSONObject param = new JSONObject();
		param.put("ids", request.getParameter("ids"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json = tcRequirementService.loadReq(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 加载用户列配置 */
	public ActionForward loadUserColumns(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Column settings are stored per user, per project and per grid type.
		JSONObject param = new JSONObject();
		param.put("userId", getUserSummary(request).getUserID());
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("type", request.getParameter("type"));
		JSONObject json = tcRequirementService.loadUserColumns(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 保存用户列配置 */
	public ActionForward saveUserColumns(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("userId", getUserSummary(request).getUserID());
		param.put("projectId", getUserSummary(request).getProjectID());
		// Both id lists are converted with Ixvavex.getUTFString before being saved for the user
		// and grid type.
		param.put("ids", Ixvavex.getUTFString(request.getParameter("ids")));
		param.put("attIds", Ixvavex.getUTFString(request.getParameter("attIds")));
		param.put("type", request.getParameter("type"));
		JSONObject json = tcRequirementService.saveUserColumns(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 需求取消关联用例 */
	public ActionForward cancleRelatedCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Removes the case links of one requirement in the current project.
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("reqId", request.getParameter("reqId"));
		JSONObject json = tcRequirementService.cancleRelatedCase(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 加载数据表格信息 */
	public ActionForward loadDataGrid(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Loads the grid data of the current project; no request parameters are read.
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json = tcRequirementService.loadDataGrid(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 根据需求ID查询关联用例 */
	public ActionForward loadCaseList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Returns the cases linked to the requirement, serialised straight from the service
		// result.
		JSONObject param = new JSONObject();
		param.put("reqId", request.getParameter("reqId"));
		param.put("projectId", getUserSummary(request).getProjectID());

		this.writeResponse(response, tcRequirementService.loadCases(param).toString());
		return null;
	}

	/** 根据需求ID查询关联任务 */
	public ActionForward loadTaskList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same pattern as loadCaseList, returning the linked tasks.
		JSONObject param = new JSONObject();
		param.put("reqId", request.getParameter("reqId"));
		param.put("projectId", getUserSummary(request).getProjectID());

		this.writeResponse(response, tcRequirementService.loadTaskList(param).toString());
		return null;
	}
}
