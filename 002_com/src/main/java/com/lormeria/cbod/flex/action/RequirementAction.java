/*
 * Struts dispatch actions for a requirement tree and its related versions, filters, test points,
 * scenes and import/export files. Most public methods read request parameters plus the session
 * user summary (project ID, login name, attribute module), pack them into a JSONObject, call one
 * of the service fields, write the resulting JSON through writeResponse and return null so Struts
 * forwards nowhere. Editor content is saved and read back as per-requirement HTML files under
 * file/<project>/requirement/<project> below the web root. Uploads are parsed with
 * commons-fileupload under a 15 MB cap, and exports are written to file/tmpFile, streamed to the
 * client and then deleted. importWordReq and importWordReqProgress share a ProgressBean through
 * the session attribute "progress", so polling only sees data while an import is running.
 */
package com.lormeria.cbod.flex.action;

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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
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
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 需求业务Action
 */
public class RequirementAction extends BaseAction {

	// 允许上传文件大小（字节）15M
	private int maxPostSize = 15 * 1024 * 1024;

	// 需求service层
	private TcRequirementService tcRequirementService = ServiceFactory.getInstance()
			.getTcRequirementService();

	// 需求与版本关联service层
	private IPlanVersionReqService versionReqService = FlexDAOFactory.getInstance()
			.getVersionReqService();

	// 需求导入业务层
	private TcReqFileService reqFileService = ServiceFactory.getInstance().getTcReqFileService();
	/**
	 * Extended requirement service; only getReqImportConfig and saveCaseImportConfig use it, both
	 * pointing it at the project's reqUploadConfig directory.
	 */
	private TcRequirementExtendService reqExtendService = ServiceFactory.getInstance()
			.getTcRequirementExtendService();

	/** 加载某个需求的子需求信息 */
	public ActionForward load(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String parentId = request.getParameter("id");
		String queryStr = request.getParameter("queryStr");
		// The login name comes from the session summary, not from the request, so the caller
		// cannot choose which user the child query runs for.
		String userName = this.getUserSummary(request).getLoginname();

		// The id parameter is parsed with Integer.parseInt outside any try block, so a missing or
		// non-numeric id throws NumberFormatException out of the action; the children are wrapped
		// under "returnInfo".
		json.put("returnInfo", tcRequirementService.getReqByParentId(Integer.parseInt(parentId),
				queryStr, getUserSummary(request).getProjectID(), userName));
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 添加需求 */
	public ActionForward addReq(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// These values are copied raw; unlike addReqAttribute, none of them pass through
		// Ixvavex.getUTFString.
		param.put("flag", req.getParameter("flag"));
		param.put("reqName", req.getParameter("reqName"));
		param.put("reqTheme", req.getParameter("reqTheme"));
		param.put("priority", req.getParameter("priority"));
		param.put("type", req.getParameter("type"));
		param.put("remark", req.getParameter("remark"));
		param.put("level", req.getParameter("level"));
		param.put("parentId", req.getParameter("parentId"));
		// Project and user are taken from the session summary for every insert, so the new
		// requirement is always placed in the caller's current project.
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getLoginname());
		// The empty JSONObject created above is discarded; the response is exactly what the
		// service returns.
		json = tcRequirementService.addReq(param);
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 添加与需求属性相关的信息（需求名称。。。） */
	public ActionForward addReqAttribute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("addType", req.getParameter("addType"));
		// Free-text fields (name, attribute, remark, code) go through Ixvavex.getUTFString, while
		// ids, states, priorities and ordering values are forwarded raw.
		param.put("reqName", Ixvavex.getUTFString(req.getParameter("reqName")));
		param.put("reqRBT", req.getParameter("reqRBT"));
		param.put("reqState", req.getParameter("reqState"));
		param.put("reqPriority", req.getParameter("reqPriority"));
		param.put("attribute", Ixvavex.getUTFString(req.getParameter("attribute")));
		// The attribute module id comes from the session and decides which attribute set the
		// service works with for this project.
		param.put("attributeModule", getUserSummary(req).getAttributeModuleId());
		param.put("remark", Ixvavex.getUTFString(req.getParameter("remark")));
		param.put("level", req.getParameter("level"));
		param.put("parentId", req.getParameter("parentId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getLoginname());
		param.put("orderId", req.getParameter("orderId"));
		param.put("tier", req.getParameter("tier"));
		// getRealPath("/") gives the on-disk web root; it is passed as basePath so the service has
		// a file-system anchor.
		param.put("basePath", req.getSession().getServletContext().getRealPath("/"));
		param.put("reqCode", Ixvavex.getUTFString(req.getParameter("reqCode")));
		param.put("reqTestType", req.getParameter("reqTestType"));
		json = tcRequirementService.addReqAttribute(param);
		this.writeResponse(response, json.toString());
		return null;

	}

	/** 根据需求ID查找相关的具体属性 */
	public ActionForward getAttributeValueByReqId(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		// reqObj is a JSON string used only for the version lookup below; the attribute query uses
		// the separate reqId parameter.
		String strObj = Ixvavex.getUTFString(req.getParameter("reqObj"));
		// JSONObject.fromObject throws a JSONException on a malformed string, and nothing here
		// catches it.
		JSONObject params = JSONObject.fromObject(strObj);
		// put replaces any projectId the client put into reqObj with the session project.
		params.put("projectId", getUserSummary(req).getProjectID());

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("reqId", req.getParameter("reqId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("attributeModule", getUserSummary(req).getAttributeModuleId());
		// The response merges two queries: the attribute values from the requirement service, plus
		// the versionReqArr array copied out of the version service's result.
		json = tcRequirementService.getAttributeValueByReqId(param);
		// 查询需求关联的发版
		json.put("versionReqArr", versionReqService.getVersionReqByReqId(params).getJSONArray(
				"versionReqArr"));
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 删除需求 */
	public ActionForward deleteReq(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("reqId", req.getParameter("reqId"));
		param.put("tier", req.getParameter("tier"));
		param.put("projectId", getUserSummary(req).getProjectID());
		// path is the web root resolved through the BaseAction helper getContextPath, handed to
		// the service together with the client-supplied filePath.
		param.put("path", getContextPath(req, "/"));
		param.put("userName", getUserSummary(req).getLoginname());
		param.put("filePath", req.getParameter("filePath"));
		// isCaseReq is forwarded as the raw string, or null when absent.
		param.put("isCaseReq", req.getParameter("isCaseReq"));
		json = tcRequirementService.deleteReq(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 保存需求基本信息 */
	public ActionForward saveReqInfo(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Keys are passed exactly as spelled here (for example "covProirity"); renaming one
		// changes what the service finds under that key.
		param.put("reqname", req.getParameter("reqname"));
		param.put("covProirity", req.getParameter("covProirity"));
		param.put("covType", req.getParameter("covType"));
		param.put("covDesc", req.getParameter("covDesc"));
		param.put("covcover", req.getParameter("covcover"));
		param.put("covTheme", req.getParameter("covTheme"));
		param.put("covReqRBT", req.getParameter("covReqRBT"));
		// The previous name is sent alongside the new one, so the service receives both values.
		param.put("oldCovReqName", req.getParameter("oldCovReqName"));
		param.put("reqId", req.getParameter("reqId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getLoginname());
		json = tcRequirementService.saveReqInfo(param);
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 更新需求的具体信息 */
	public ActionForward saveReqAttributeInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("reqname", Ixvavex.getUTFString(req.getParameter("reqname")));
		// The request parameter "remark" is stored under the key "covDesc".
		param.put("covDesc", Ixvavex.getUTFString(req.getParameter("remark")));
		param.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
		param.put("reqId", req.getParameter("reqId"));
		param.put("attribute", Ixvavex.getUTFString(req.getParameter("attribute")));
		// Old name and old attribute travel with the new values, so the service receives both the
		// before and after state in one call.
		param.put("oldAttribute", Ixvavex.getUTFString(req.getParameter("oldAttribute")));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("userName", getUserSummary(req).getLoginname());
		param.put("reqState", req.getParameter("reqState"));
		param.put("priority", req.getParameter("priority"));
		param.put("reqRbt", req.getParameter("reqRbt"));
		param.put("reqImpact", req.getParameter("reqImpact"));
		// The responsible user name is decoded like the other free-text fields.
		param.put("principal_user", Ixvavex.getUTFString(req.getParameter("principal_user")));
		param.put("reqCode", Ixvavex.getUTFString(req.getParameter("reqCode")));
		// The attribute module id is taken from the session, matching addReqAttribute.
		param.put("attributeModule", getUserSummary(req).getAttributeModuleId());

		param.put("reqTestType", req.getParameter("reqTestType"));
		json = tcRequirementService.saveReqAttributeInfo(param);
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 根据发版id加载关联的需求 */
	public ActionForward loadReqByVersionId(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		// json is only assigned from the service; if the service returned null, the toString call
		// below would throw NullPointerException.
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("versionId", req.getParameter("versionId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		json = tcRequirementService.loadReqByVersionId(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 关联用例简单列表查询
	 */
	public ActionForward querySceneCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		// The result is wrapped under "returnInfo", unlike CancelCaseImpact below, which returns
		// the service object unwrapped.
		json.put("returnInfo", tcRequirementService.querySceneCase(params));
		this.writeResponse(response, json.toString());

		return null;
	}

	/*
	 * 用例取消影响接口
	 */
	public ActionForward CancelCaseImpact(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// caseIds is forwarded as a single raw string; its separator format is whatever the
		// service parses.
		params.put("caseIds", req.getParameter("caseIds"));
		params.put("projectId", getUserSummary(req).getProjectID());
		json = tcRequirementService.CancelCaseImpact(params);
		this.writeResponse(response, json.toString());

		return null;
	}

	/*
	 * 需求变更历史列表查询、需求变更详细信息
	 */
	public ActionForward loadhistortyInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		// update_date is forwarded raw and may be null; the same action therefore serves both the
		// list and a single entry.
		params.put("update_date", req.getParameter("update_date"));
		json.put("returnInfo", tcRequirementService.loadhistortyInfo(params));
		this.writeResponse(response, json.toString());

		return null;
	}

	/*
	 * 需求修改历史列表删除
	 */
	public ActionForward deleteHirstory(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		params.put("update_date", req.getParameter("update_date"));
		// The service method is named deleteHirstroy; its result is returned unwrapped.
		json = tcRequirementService.deleteHirstroy(params);
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 根据项目ID查询需求的所有属性 */
	public ActionForward queryReqAttribute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		// The key here is "attributeModuleId", whereas the add and save methods use
		// "attributeModule" for the same session value.
		params.put("attributeModuleId", getUserSummary(req).getAttributeModuleId());
		json = tcRequirementService.getAttributeByProjectId(params);
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 查询需求关联的发版 */
	public ActionForward getVersionReqByReqId(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		// Same reqObj handling as getAttributeValueByReqId, but here the whole version-service
		// result is returned rather than only its versionReqArr.
		String strObj = Ixvavex.getUTFString(req.getParameter("reqObj"));
		JSONObject params = JSONObject.fromObject(strObj);
		params.put("projectId", getUserSummary(req).getProjectID());
		this.writeResponse(response, versionReqService.getVersionReqByReqId(params).toString());
		return null;
	}

	/** 根据需求拷贝路径上的用例 */
	public ActionForward copyReqPathToCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		params.put("review", req.getParameter("review"));
		// reqId and the second flag parameter are forwarded raw; the copy itself happens entirely
		// in the service.
		json = tcRequirementService.copyReqPathToCase(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 根据需求id相关的bug */
	public ActionForward queryReqBugList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		// Only the session project and the raw reqId are sent; the bug list comes back unchanged.
		json = tcRequirementService.queryReqBugList(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 保存需求内容
	 */
	public ActionForward saveReqContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("reqId", req.getParameter("reqId"));
		// Content is decoded and stored through the service, with no HTML wrapping;
		// saveWordReqContent below is the variant that builds a full HTML document.
		params.put("content", Ixvavex.getUTFString(req.getParameter("content")));
		params.put("reqImpact", req.getParameter("reqImpact"));
		json = tcRequirementService.saveReqContent(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 将word编辑的内容转换成html,然后保存html */
	public ActionForward saveWordReqContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		// getRealPath("") is the web root without a trailing separator; it goes to the service as
		// basePath.
		String basePath = req.getSession().getServletContext().getRealPath("");

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		String projectId = getUserSummary(req).getProjectID() + "";
		String reqId = req.getParameter("reqId");

		String path = req.getSession().getServletContext().getRealPath("");
		// 设置JacobBean的RealPath
		JacobBean.RealPath = path;
		// Builds <root>/file/<project>/requirement/<project>/<reqId>.html; for example project 7
		// and requirement 42 give .../file/7/requirement/7/42.html. getWordReqContent rebuilds the
		// same path to read the file back, so the two must change together.
		path += File.separator;
		path += "file" + File.separator;
		path += projectId + File.separator;
		path += "requirement" + File.separator;
		path += projectId + File.separator;
		path += reqId + ".html";

		// 处理内容
		String content = operateContent(Ixvavex.getUTFString(req.getParameter("content")));

		// projectId is the session id turned into a String by the string concatenation above.
		params.put("projectId", projectId);
		params.put("reqId", reqId);
		params.put("content", content);
		params.put("reqImpact", req.getParameter("reqImpact"));
		params.put("path", path);
		params.put("basePath", basePath);

		String url = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
				+ req.getContextPath() + "/";
		params.put("url", url);

		json = tcRequirementService.saveWordReqContent(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 处理编辑器的内容 */
	private String operateContent(String content) {
		// Turns editor HTML into a standalone document whose head declares a GB2312 charset, a
		// generator meta tag and the title "1". content must not be null, because indexOf is
		// called on it straight away.
		int index = 0;
		String before = null;
		String end = null;

		// The position of the first "<style " decides between the two shapes of output.
		index = content.indexOf("<style ");

		// 没有样式时直接包装成完整的html
		if (index == -1) {
			// Without a style block, the whole text is placed unchanged inside a new head and body
			// pair.
			content = "<head><meta http-equiv=Content-Type content=\"text/html; charset=gb2312\"><meta name=Generator content=\"Microsoft Word 11 (filtered)\">"
					+ "<title>1</title></head><body>" + content + "</body>";
			return content;
		}

		// Everything before the first "<style " is dropped, and the style block becomes part of
		// the head.
		content = content.substring(content.indexOf("<style "));
		content = "<head><meta http-equiv=Content-Type content=\"text/html; charset=gb2312\"><meta name=Generator content=\"Microsoft Word 11 (filtered)\">"
				+ "<title>1</title>" + content;

		// 对body元素的处理
		index = content.indexOf("</style>") + 8;
		before = content.substring(0, index);
		// Skips one character after the style block, then the next line skips three more before
		// opening the body and the line after drops the last four characters. Example: the style
		// block followed by "_abcTEXTwxyz" leaves "abcTEXTwxyz", then "TEXTwxyz", then
		// "</head><body>TEXT</body>". Text shorter than these cuts throws
		// StringIndexOutOfBoundsException.
		end = content.substring(index + 1, content.length());
		end = "</head><body>" + end.substring(3);
		end = end.substring(0, end.length() - 4) + "</body>";

		content = before + end;
		return content;
	}

	/*
	 * 加载需求内容
	 */
	public ActionForward getReqContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		// parseInt runs before the try block, so a bad reqId is thrown out of the action rather
		// than reported as flag false.
		Integer reqId = Integer.parseInt(req.getParameter("reqId"));
		Integer projectId = getUserSummary(req).getProjectID();
		try {
			// Any failure in the service is turned into flag false with a fixed errorInfo message,
			// instead of propagating.
			json = tcRequirementService.getReqContent(reqId, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", "File can not read!");
		}
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 加载编辑器上的需求内容 */
	public ActionForward getWordReqContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		Integer reqId = Integer.parseInt(req.getParameter("reqId"));
		String projectId = getUserSummary(req).getProjectID() + "";

		// 生成真实路径
		String realPath = req.getSession().getServletContext().getRealPath("");
		// Same directory layout as saveWordReqContent, with the project id repeated on both sides
		// of "requirement".
		realPath += File.separator + "file";
		realPath += File.separator + projectId;
		realPath += File.separator + "requirement";
		realPath += File.separator + projectId;
		realPath += File.separator + reqId + ".html";
		try {
			// A missing file makes getFileContent return "", so the client gets flag true with
			// empty content; only read errors produce flag false.
			String content = getFileContent(realPath);
			json.put("content", content);
			json.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", "File can not read!");
		}
		this.writeResponse(response, json.toString());
		return null;
	}

	// 获取文档内容
	private String getFileContent(String path) throws IOException {

		// Reads a whole text file as GBK; a missing file yields "" rather than an exception.
		File f = new File(path);
		BufferedReader reader = null;

		if (!f.exists()) {
			return "";
		}

		// The GBK charset has to match the encoding the HTML was written in; a different one
		// garbles non-ASCII text.
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "gbk"));
		String line = null;
		// Lines are rejoined with the platform separator, so the original line endings are not
		// kept; "\n" files read on Windows come back with "\r\n".
		String ln = System.getProperty("line.separator");
		StringBuffer content = new StringBuffer();
		try {
			while ((line = reader.readLine()) != null) {
				content.append(line);
				content.append(ln);
			}
		} finally {
			// Closing in finally releases the file handle even when readLine throws.
			reader.close();
		}

		String text = content.toString();
		// Removes the separator appended after the last line. Lines "a" and "b" build "a\nb\n",
		// which becomes "a\nb"; an empty file skips this step and returns "".
		if (content.length() > 0) {
			// 去掉最后追加的换行符
			text = text.substring(0, text.length() - ln.length());
		}

		return text;
	}

	/*
	 * 版本需求关联接口
	 */
	public ActionForward relateReqVersion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The client sends the whole relation as a JSON string; the session project then replaces
		// any projectId inside it before the version service adds the link.
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.addVersionReq(versionReqObj).toString());
		return null;
	}

	/*
	 * 版本需求取消关联接口
	 */
	public ActionForward delVersionReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		// Same parsing and project override as relateReqVersion, but the relation is removed.
		versionReqObj.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.delVersionReq(versionReqObj).toString());
		return null;
	}

	/** 添加需求筛选条件 */
	public ActionForward addReqFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The filter is stored against the session user; the raw id parameter is forwarded
		// alongside the decoded name and detail.
		params.put("userId", getUserSummary(request).getUserID());
		params.put("id", request.getParameter("id"));
		params.put("filterName", Ixvavex.getUTFString(request.getParameter("filterName")));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json = tcRequirementService.addReqFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 删除需求筛选条件 */
	public ActionForward deleteReqFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		// Deletion is keyed only by filter id and project, with no user id, unlike addReqFilter
		// and loadReqFilter.
		params.put("id", request.getParameter("id"));
		params.put("projectId", getUserSummary(request).getProjectID());
		json = tcRequirementService.deleteReqFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 加载需求筛选条件 */
	public ActionForward loadReqFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// Filters are listed per session user within the project.
		params.put("userId", getUserSummary(request).getUserID());
		json = tcRequirementService.loadReqFilter(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 加载需求筛选条件（具体条件信息） */
	public ActionForward loadReqFilterCondtion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		// filterId is forwarded raw to fetch one filter's stored conditions.
		params.put("filterId", request.getParameter("filterId"));
		params.put("projectId", getUserSummary(request).getProjectID());
		json = tcRequirementService.loadReqFilterCondtion(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 根据筛选条件加载需求 */
	public ActionForward queryReqByFilterId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The requirements are selected by a saved filter's id rather than by conditions sent in
		// the request.
		params.put("filterId", request.getParameter("filterId"));
		json = tcRequirementService.queryReqByFilterId(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导入EXCEL access 文件数据(the method of importing data from EXCEL access file)
	 */
	public ActionForward importReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Uploads one or more Excel files, saves each to a fresh folder, imports it through
		// reqFileService, deletes it and reports the collected errors.
		UserSummary summary = this.getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String path = request.getSession().getServletContext().getRealPath("");
		// The parent folders are created first, so the folder named after StringUtil.getTime() can
		// be made inside file/tmpFile.
		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		String timepath = StringUtil.getTime().toString();
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		// path is now <root>/file/tmpFile/<time>, and each uploaded file is written into it.
		path = path.concat("/").concat(timepath);
		log.debug("....filePath:" + path);
		boolean flag = true;
		String errorInfo = "";
		try {
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getLoginname());
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items of up to 4096 bytes stay in memory; larger ones are buffered to temporary
			// files by the factory.
			factory.setSizeThreshold(4096); // 内存缓冲阈值，超过后写入临时文件
			ServletFileUpload upload = new ServletFileUpload(factory);
			// The whole request may be at most 15 * 1024 * 1024 = 15,728,640 bytes; a larger
			// upload makes parseRequest throw, which the catch below reports as flag false.
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			String temp = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					// Only the last path component of the client's file name is kept, so
					// "a/b/req.xls" is saved as "req.xls".
					String itemName = new File(item.getName()).getName();
					String exportFilepath = path.concat("/").concat(itemName);
					log.debug("exportFilePath:" + exportFilepath);
					item.write(new File(exportFilepath));// 写到磁盘
					param.put("fileName", itemName);
					// Each uploaded file is imported in its own service call; json is replaced
					// each time, so the response carries the last file's result.
					json = reqFileService.importReq(param);
					// getString throws if the service result has no errorInfo key; the catch then
					// sets flag false for the whole request.
					temp = json.getString("errorInfo");
					// A non-empty message marks the request failed and is appended with the client
					// file name as prefix.
					if (temp != null && !temp.equals("")) {
						errorInfo += item.getName() + " : " + temp;
						if (flag) {
							flag = false;
						}
					}

					// The uploaded copy is deleted after its import, whether or not the import
					// reported errors.
					File file = new File(exportFilepath);
					file.delete();// 删除上传的文件
				}
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			flag = false;
		}
		json.put("flag", flag);

		String value = "requirementAction.reqNameTooLong";

		// errorInfo becomes the fixed key string followed by all collected messages; with no
		// messages, only the key remains.
		json.put("errorInfo", value + errorInfo);

		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 上传导入的需求文件（根据模版导入的EXCEL文件）
	 */
	public ActionForward importModuleReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary summary = this.getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// path is the web root, and modulePath is the project's reqUploadConfig directory written
		// by saveCaseImportConfig.
		String path = this.getContextPath(request, "/");
		String modulePath = this.getContextPath(request,
				"/file/".concat(getUserSummary(request).getProjectID() + "").concat(
						"/reqUploadConfig"));

		try {
			param.put("path", path);
			// errpath is <root>/file; outReqErrDate and deleteReqErrFile read error workbooks
			// below file/errReq.
			param.put("errpath", getContextPath(request, "").concat("/").concat("file"));
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getLoginname());
			param.put("project_code", Ixvavex.getUTFString(request.getParameter("project_code")));
			// The language is fixed to "zh" for every template import.
			param.put("lang", "zh");
			param.put("modulePath", modulePath);
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096); // 内存缓冲阈值，超过后写入临时文件
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					param.put("fileName", item.getName());
					// The file bytes are passed in memory through item.get() instead of being
					// written to disk; with several files, json ends up holding the last result.
					json = reqFileService.importReqByModule(param, item.get());
				}
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			// On failure, flag false is added to whatever json held at that point, which may still
			// be the empty object.
			json.put("flag", false);
		}
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 导出有错误的excel */
	public ActionForward outReqErrDate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Streams an error workbook from <root>/file/errReq/<errpath>/<fileName> as a download and
		// then deletes it; no JSON is written.
		String path = servlet.getServletContext().getRealPath("/");
		String fileName = request.getParameter("errpath");
		String name = request.getParameter("fileName");
		try {
			InputStream is = null;
			ServletOutputStream out = null;
			try {
				String errReqDir = path.concat("/file/errReq");
				path = path.concat("/file/errReq/" + fileName + "/" + name);
				File file = new File(path);
				// The file is only sent when it exists and isInsideFolder accepts it for the
				// errReq directory; otherwise the response stays empty.
				if (file.exists() && isInsideFolder(errReqDir, file)) {
					// The download name is fixed and URL-encoded as UTF-8, so non-ASCII characters
					// reach the Content-Disposition header as percent escapes.
					String outFileName = URLEncoder.encode("错误数据文件.xls", "UTF-8");

					response.setContentType("application/x-msdownload");
					response.setHeader("Content-Disposition", "attachment;filename="
							+ outFileName);

					byte[] byteArray = null;
					is = new FileInputStream(file);
					// available() is taken as the file length, and the whole file is read into one
					// array with a single read call.
					int lenth = is.available();
					byteArray = new byte[lenth];
					is.read(byteArray);
					out = response.getOutputStream();
					out.write(byteArray);
					out.flush();
					out.close();
					is.close();
					// The file is removed after it has been sent, so a second request for the same
					// path finds nothing.
					file.delete();
				}

			} catch (Exception ex) {
				log.error(ex.getMessage());
				log.error(ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (Exception ex) {
			// The outer catch also covers exceptions thrown while closing streams in the inner
			// finally block.
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	/** 删除错误文件 */
	public ActionForward deleteReqErrFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = servlet.getServletContext().getRealPath("/");
		String fileName = request.getParameter("errpath");
		String errReqDir = path.concat("/file/errReq");
		// Only the fixed name file.xls inside the errpath folder is removed, and only if it exists
		// and passes isInsideFolder; nothing is written back to the client.
		path = path.concat("/file/errReq/" + fileName + "/file.xls");
		File file = new File(path);
		if (file.exists() && isInsideFolder(errReqDir, file)) {
			file.delete();
		}
		return null;
	}

	/** 查询项目的属性下拉项 */
	public ActionForward getProperty(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary summary = this.getUserSummary(request);
		JSONObject returnJson = new JSONObject();
		try {
			JSONObject param = new JSONObject();
			param.put("projectId", summary.getProjectID());
			returnJson = tcRequirementService.getProperty(param);
			// flag true is added to the service's own result; an exception instead produces an
			// object that holds only flag false.
			returnJson.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/** 上传导入的word文档 */
	public ActionForward importWordReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary summary = this.getUserSummary(request);
		// A new ProgressBean is created for each import and put into the session before parsing
		// starts, so importWordReqProgress can poll it while the service runs.
		ProgressBean progress = new ProgressBean();// 导入进度
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		String path = request.getSession().getServletContext().getRealPath("/");
		// The request encoding is set before the multipart body is parsed below.
		request.setCharacterEncoding("utf-8");
		boolean flag = true;
		String errorInfo = "";
		request.getSession().setAttribute("progress", progress);
		try {
			param.put("path", path);
			param.put("projectId", summary.getProjectID());
			param.put("userName", summary.getLoginname());
			param.put("project_code", Ixvavex.getUTFString(request.getParameter("project_code")));
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096); // 内存缓冲阈值，超过后写入临时文件
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			String temp = "";
			byte[] fileData = new byte[0];
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					param.put("fileName", item.getName());
					// Progress is set to 0 before the service call and to 100 after it; in
					// between, the service receives the same bean and may update it.
					progress.setTaskName("文件上传成功，解析中...");
					progress.setParseLen(0);
					// The document bytes are passed in memory; with several files, json keeps the
					// last result.
					json = reqFileService.importWordReq(param, progress, item.get());
					progress.setTaskName("文件上传成功，解析完成");
					progress.setParseLen(100);
				}
			}
			// The session attribute is removed on both the normal and the failure path, so polling
			// afterwards returns null.
			request.getSession().removeAttribute("progress");
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			request.getSession().removeAttribute("progress");
		}

		// A result without flag becomes flag false, for example after an exception; a flag of true
		// is replaced by the local flag, which stays true in this method.
		if (!json.has("flag")) {
			json.put("flag", false);
		} else if (json.get("flag").toString().equals("true")) {
			json.put("flag", flag);
		}
		// errorInfo is always set to the local empty string, replacing any errorInfo the service
		// returned.
		json.put("errorInfo", errorInfo);
		this.writeResponse(response, json.toString());

		return null;
	}

	/** 获取导入需求的准备进度 */
	public ActionForward importWordReqProgress(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnObj = new JSONObject();
		// Returns the live ProgressBean from the session, or null when no import is running, which
		// serialises as a null progress value.
		Object progress = request.getSession().getAttribute("progress");
		returnObj.put("progress", progress);
		this.writeResponse(response, returnObj.toString());
		return null;
	}

	/** 获取需求word文档路径 */
	private String getReqWordRealPath(String path, Integer projectId) {
		// Builds <path>/file/<projectId>/requirement/ with a trailing separator and, unlike the
		// editor path, without the second project folder. A null projectId throws at toString.
		path += File.separator;
		path += "file" + File.separator;
		path += projectId.toString() + File.separator;
		path += "requirement" + File.separator;

		return path;
	}

	/** 导出需求模版 */
	public ActionForward outReqModel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Integer projectId = getUserSummary(request).getProjectID();
		String path = servlet.getServletContext().getRealPath("/");
		String fileName = null;

		try {
			// The static service method receives the web root, the response and the project, and
			// writes the template download itself; failures are only logged and the client gets no
			// JSON.
			TcReqFileServiceImpl.outReqModelFile(path, response, projectId);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		}

		return null;
	}

	/** 用户需求关联时根据流水号查到需求信息 */
	public ActionForward getRequirementById(ActionMapping mapping, ActionForm from,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// A single decoded value is forwarded; the service name shows it is matched by id or by
		// name.
		String value = Ixvavex.getUTFString(request.getParameter("value"));
		JSONObject param = new JSONObject();
		param.put("value", value);
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName", getUserSummary(request).getLoginname());

		JSONObject json = tcRequirementService.getRequirementByIdOrName(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 获取excel导入需求模板 */
	public ActionForward getReqImportConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());

		// The config directory is <context path>/file/<projectId>/reqUploadConfig, the same place
		// saveCaseImportConfig writes to.
		String path = this.getContextPath(request, "/");
		path += "/file/" + getUserSummary(request).getProjectID() + "/reqUploadConfig";
		param.put("path", path);
		this.writeResponse(response, reqExtendService.getCaseImportConfig(param).toString());
		return null;
	}

	/** 保存excel导入需求配置信息 */
	public ActionForward saveCaseImportConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());

		String path = this.getContextPath(request, "/");
		path += "/file/" + getUserSummary(request).getProjectID() + "/reqUploadConfig";
		// The directory is created if missing, so the service can write the config file into it.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		param.put("path", path);
		// The column mapping is sent under the key "columnArrtribute", spelled as the service
		// expects it.
		param.put("columnArrtribute",
				Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		// Sheet range, start row and split flag are forwarded as raw strings; parsing and
		// validation happen in the service.
		param.put("startSheet", request.getParameter("startSheet"));
		param.put("endSheet", request.getParameter("endSheet"));
		param.put("startRow", request.getParameter("startRow"));
		param.put("splitFlag", request.getParameter("splitFlag"));

		this.writeResponse(response, reqExtendService.saveCaseImportConfig(param).toString());
		return null;
	}

	/**
	 * Rewrites a GBK HTML file in place, replacing any line that is only a title element with one
	 * holding the given title.
	 */
	private void modifyHtmlTitle(File f, String title) throws IOException {
		StringBuffer content = new StringBuffer();
		String ln = System.getProperty("line.separator");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f),
				"gbk"));

		String line = null;
		boolean isFirst = false;
		// The pattern must match the whole trimmed line; "<title>Doc</title>" matches because the
		// class [</] accepts the slash of the closing tag.
		String regx = "[<]title[>].*[</]title[>]";
		while ((line = reader.readLine()) != null) {
			// isFirst is never set to true, so every matching line is replaced, not only the first
			// one.
			if (!isFirst && line.trim().matches(regx)) {
				line = "<title>" + title + "</title>";
			}
			// A line separator is appended after every line, including the last one, so the
			// rewritten file always ends with a newline.
			content.append(line);
			content.append(ln);
		}
		reader.close();

		// The file is written back in GBK, the same charset it was read in, so characters that
		// were not changed keep their encoding.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),
				"gbk"));
		out.write(content.toString());
		out.flush();
		out.close();
	}

	/** 需求树的上移 */
	public ActionForward reqMoveUp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Only the node id and the session project are sent; the service decides the new order
		// among siblings.
		param.put("id", request.getParameter("id"));
		param.put("projectId", getUserSummary(request).getProjectID());
		json = tcRequirementService.reqMoveUp(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 需求树的下移 */
	public ActionForward reqMoveDown(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Mirror of reqMoveUp, delegating to reqMoveDown.
		param.put("id", request.getParameter("id"));
		param.put("projectId", getUserSummary(request).getProjectID());
		json = tcRequirementService.reqMoveDown(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 需求左移 */
	public ActionForward reqMoveLeft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		// Left and right moves send the same two keys; the change of level is done in the service.
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json = tcRequirementService.reqMoveLeft(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 右移 */
	public ActionForward reqMoveRight(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json = tcRequirementService.reqMoveRight(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 加载项目成员 */
	public ActionForward loadUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		// The project id comes from the request parameter rather than the session, so the caller
		// can list members of any project id it sends.
		param.put("projectId", request.getParameter("projectId"));
		JSONObject json = tcRequirementService.loadUsers(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/** 导出需求 */
	public ActionForward outReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		// tier and the decoded detail select what is exported; the service writes the file, and
		// this action streams it.
		param.put("tier", request.getParameter("tier"));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));

		String path = request.getSession().getServletContext().getRealPath("");
		InputStream is = null;
		ServletOutputStream out = null;
		String fileName = null;
		String timeFolder = null;
		try {
			FileMake.makeDir(path, "file/tmpFile");
			path = path.concat("/").concat("file/tmpFile");
			param.put("path", path);
			// The service creates the file in a subfolder of file/tmpFile and reports it through
			// flag, timeFolder and fileName.
			JSONObject json = reqFileService.outReqFile(param);
			if (json.getBoolean("flag")) {
				timeFolder = json.getString("timeFolder");
				fileName = json.getString("fileName");
				File file = new File(path.concat("/").concat(timeFolder).concat("/").concat(
						fileName));
				System.out.println("文件路径" + fileName);
				if (file.exists()) {
					// The download name is the client's fileName parameter, not the name on disk.
					this.downResponse(response, Ixvavex.getUTFString(request
							.getParameter("fileName")));
					byte[] byteArray = null;
					is = new FileInputStream(file);
					// As in outReqErrDate, available() serves as the length, with a single read
					// into a buffer of that size.
					int lenth = is.available();
					byteArray = new byte[lenth];
					is.read(byteArray);
					out = response.getOutputStream();
					out.write(byteArray);
					out.flush();
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			log.debug("..............filedelte");
			if (is != null) {
				is.close();
			}
			if (out != null) {
				out.close();
			}
			// Cleanup runs only when the service returned a file name: the file is deleted first,
			// then its time folder, and File.delete succeeds on the folder only once it is empty.
			if (fileName != null) {
				File f = new File(path.concat("/").concat(timeFolder).concat("/").concat(fileName));
				if (f.exists()) {
					f.delete();
				}
				f = new File(path.concat("/").concat(timeFolder));
				if (f.exists()) {
					f.delete();
				}
			}
		}
		return null;
	}

	/** 导出用例 */
	public ActionForward outReqCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// head is a JSON array of objects with a "head" text; detail is an array of row objects
		// keyed by column index as strings ("0", "1", ...).
		JSONArray headArray = JSONArray
				.fromObject(Ixvavex.getUTFString(request.getParameter("head")));
		JSONArray detailArray = JSONArray.fromObject(Ixvavex.getUTFString(request
				.getParameter("detail")));
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shReqData = workbook.createSheet();
		// The first 12 columns get width 6000, in units of 1/256 of a character width, which is
		// about 23 characters.
		for (int k = 0; k < 12; k++) {
			shReqData.setColumnWidth(k, 6000);
		}
		HSSFRow rTitleRow = null;
		HSSFCell cTitleCell = null;
		HSSFRichTextString hrts = null;
		int colindex = 0;
		int rowindex = 0;
		// Row 0 holds the titles; rowindex then continues from 1 for the data rows.
		rTitleRow = shReqData.createRow(rowindex++);

		// 生成表头
		for (Object object : headArray) {

			JSONObject headObj = JSONObject.fromObject(object);
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts = new HSSFRichTextString(headObj.getString("head"));
			cTitleCell.setCellValue(hrts);
		}

		// 输出内容
		for (Object object : detailArray) {
			JSONObject detailObj = JSONObject.fromObject(object);
			rTitleRow = shReqData.createRow(rowindex++);
			colindex = 0;
			for (int i = 0; i < headArray.size(); i++) {
				cTitleCell = rTitleRow.createCell(colindex++);
				// Each row must have a key for every header index; a missing key makes getString
				// throw before the try block, so the action fails without writing a file.
				hrts = new HSSFRichTextString(detailObj.getString(i + ""));
				cTitleCell.setCellValue(hrts);
			}
		}

		FileOutputStream fos = null;
		InputStream is = null;
		ServletOutputStream out = null;
		String fileName = null;
		String path = request.getSession().getServletContext().getRealPath("");

		try {
			FileMake.makeDir(path, "file");
			FileMake.makeDir(path, "file/tmpFile");
			// The temp file name comes from StringUtil.getTime() with ".xls" appended; the
			// download name passed to downResponse has no extension.
			fileName = StringUtil.getTime().toString();
			path = path.concat("/").concat("file/tmpFile");
			path = path.concat("/").concat(fileName).concat(".xls");
			fos = new FileOutputStream(path);
			workbook.write(fos);
			fos.flush();
			File file = new File(path);
			if (file.exists()) {
				this.downResponse(response, fileName);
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
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e.getMessage());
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
			if (fileName != null) {
				File f = new File(path);
				// System.gc() runs before the delete; if delete still fails, the file is marked
				// for removal when the JVM exits.
				System.gc();
				if (f.exists()) {
					if (!f.delete()) {
						f.deleteOnExit();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 自动化用例导入方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward importAutoCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 取出excel导入的配置文件到
		String path = this.getContextPath(request, "");
		// Uploads an .xls sheet of automated cases into a time folder, converts its rows into JSON
		// using the head parameter, replies with {jsonArr: [...]} and deletes the upload.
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
		// Creates the project's reqUploadConfig directory and any missing parents.
		newfile.mkdirs();
		FileMake.makeDir(path, modulePath);
		File file = null;
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096); // 内存缓冲阈值，超过后写入临时文件
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					// file ends up pointing to the last uploaded file; earlier ones stay on disk.
					String exportFilepath = path.concat("/").concat(new File(item.getName()).getName());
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
		String headArr = request.getParameter("head");
		System.out.println(headArr);
		JSONObject jbo = null;
		JSONArray headarr = new JSONArray();
		// The head parameter must be a JSON array of objects with a "head" string; its size
		// decides how many columns are read from each row.
		headarr = JSONArray.fromObject(headArr);
		JSONObject returnJson = new JSONObject();
		// Without an uploaded file, the action returns with no response body at all.
		if (file == null) {
			return null;
		}
		// 获取文件的输入流
		File f = new File(file.getAbsolutePath());
		FileInputStream inf;
		try {
			inf = new FileInputStream(f);
			// HSSFWorkbook reads only the binary .xls format; an .xlsx upload throws and is caught
			// below, again without a response.
			HSSFWorkbook redworkbook = new HSSFWorkbook(inf);
			HSSFSheet redsheet;
			// 获取第一张Sheet表
			redsheet = redworkbook.getSheet(redworkbook.getSheetName(0));
			JSONArray jsonArr = new JSONArray();
			// 循环读取每一行的数据
			for (int i = 1; i <= redsheet.getLastRowNum(); i++) {
				int count = 0;
				HSSFRow row = redsheet.getRow(i);
				JSONObject jsonObj = new JSONObject();
				// 循环读取每一列的数据
				for (int j = 0; j < headarr.size(); j++) {
					if (row.getCell(j) != null) {
						HSSFCell redcell = row.getCell(j);
						// Mapping: the last column always gives case_pk_id 0, the first gives
						// case_id, and other columns are numbered v0, v1, ... skipping headers
						// that start with "com:". Heads [id, name, com:x, step, pk] give case_id,
						// v0 from name, v1 from step and case_pk_id 0.
						if (j == headarr.size() - 1) {
							jsonObj.put("case_pk_id", 0);
						} else if (j == 0) {
							// getStringCellValue throws IllegalStateException on numeric cells, so
							// id and value columns must hold text.
							jsonObj.put("case_id", redcell.getStringCellValue());
						} else {
							jbo = (JSONObject) headarr.get(j);
							if (!jbo.getString("head").startsWith("com:")) {
								jsonObj.put("v" + count++, redcell.getStringCellValue());
							}
						}
					} else {
						// An empty cell gives case_id "" in column 0, and elsewhere a key equal to
						// the header text itself, so empty cells use different keys than filled
						// ones.
						if (j == 0) {
							jsonObj.put("case_id", "");
						} else {
							jbo = (JSONObject) headarr.get(j);
							jsonObj.put(jbo.getString("head"), "");
						}
					}
				}
				jsonArr.add(jsonObj);
			}
			System.out.println("数据解析成功---------------------");
			System.out.println("解析数据为" + jsonArr.toString());
			returnJson.put("jsonArr", jsonArr);
			this.writeResponse(response, returnJson.toString());
		} catch (Exception e) {
			log.error(e.getMessage());
			System.out.println("用例数据解析异常_--------------");
			e.printStackTrace();
		}
		// The upload is deleted after parsing, whether or not parsing succeeded.
		file.delete();// 删除上传的文件
		return null;
	}

	/**
	 * 自动化用例导表头时传递
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward importAutoCase_Head(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONArray returnJson = new JSONArray();
		System.out.println(request.getParameter("head"));
		// The raw head string is stored in the session under "head", and the reply is always an
		// empty JSON array "[]".
		request.getSession().setAttribute("head", request.getParameter("head"));
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 加载用例点详细信息
	 */
	public ActionForward loadUsePointByRqId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// rqId is forwarded raw together with the session project.
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.loadUsePointByRqId(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 需求导测试项版本号查询
	 */
	public ActionForward queryUsePointMaxId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// Same two keys as loadUsePointByRqId, for the highest stored id of the requirement's use
		// points.
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.queryUsePointMaxId(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 导入用例点接口
	 */
	public ActionForward addUsePiontToTestPoint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// Only testName is decoded; testRemark is forwarded as it arrives.
		param.put("testName", Ixvavex.getUTFString(request.getParameter("testName")));
		param.put("testRemark", request.getParameter("testRemark"));
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.addUsePiontToTestPoint(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 加载需求测试项信息列表
	 */
	public ActionForward loadTestPointByRqId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		// condition is forwarded raw, and the full result is also printed to standard output
		// before being sent.
		param.put("condition", request.getParameter("condition"));
		JSONObject returnJson = tcRequirementService.loadTestPointByRqId(param);
		System.out.println("需求测试项查询内容：" + returnJson.toString());
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 根据需求查询场景
	 */
	public ActionForward loadSceneByRqid(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.loadSceneByRqid(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 保存场景和需求绑定数据接口
	 */
	public ActionForward bingSceneByRqid(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		// sceneIds and ids are forwarded as raw strings whose format the service parses.
		param.put("sceneIds", request.getParameter("sceneIds"));
		param.put("ids", request.getParameter("ids"));
		JSONObject returnJson = tcRequirementService.bingSceneByRqid(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 根据场景id查询关联的需求测试项
	 */
	public ActionForward loadTestPointBySceneId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// Both the scene and the requirement id narrow the query.
		param.put("sceneId", request.getParameter("sceneId"));
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.loadTestPointBySceneId(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 需求测试项取消关联
	 */
	public ActionForward cancelRelateRTPoint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// ids lists the test points to unlink from the requirement, as one raw string.
		param.put("ids", request.getParameter("ids"));
		param.put("rqId", request.getParameter("rqId"));
		JSONObject returnJson = tcRequirementService.cancelRelateRTPoint(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 需求测试项关联场景
	 */
	public ActionForward addRelateRTPoint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("ids", request.getParameter("ids"));
		param.put("rqId", request.getParameter("rqId"));
		// Links the listed test points of the requirement to one scene.
		param.put("sceneId", request.getParameter("sceneId"));
		JSONObject returnJson = tcRequirementService.addRelateRTPoint(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 查询项目下用户
	 */
	public ActionForward queryUserOfProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// The project id comes from the session here, unlike loadUsers, which takes it from the
		// request.
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject returnJson = tcRequirementService.queryUserOfProject(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/*
	 * 加载需求优先级和状态
	 */
	public ActionForward loadPriotryAndState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// Loads the project's priority and state options for the requirement forms.
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject returnJson = tcRequirementService.loadPriotryAndState(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/** 保存选定的用例点 */
	public ActionForward saveUsePoint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("rqId", request.getParameter("rqId"));
		// Raw CR and LF characters are turned into the two-character escapes \r and \n before
		// parsing, so a value "a<LF>b" inside a JSON string is read back as a string containing a
		// newline instead of failing to parse.
		param.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))
				.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));

		JSONObject returnJson = tcRequirementService.saveUsePoint(param);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
}
