/*
 * Serves as a Struts dispatch action for test scenes. Most handlers read request parameters, add
 * the logged-in user's project id (and often user name) from getUserSummary into a JSONObject, and
 * pass it to TcSceneService or TcReqFileService. They then write the returned JSON text through
 * writeResponse and return null, so Struts does no forward. Other handlers parse multipart uploads
 * with commons-fileupload under a 15 MB cap, build .xlsx exports with Apache POI, read uploaded
 * workbooks back into JSON rows, and convert between nested JSON and XML with JDOM. File handlers
 * work in folders under the web application's real path named by StringUtil.getTime(), and most
 * delete the files they create. The only state shared between requests is the size cap and the two
 * service references, all set once per action instance.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcReqFileService;
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Extends BaseAction, from which the unqualified helpers used below come: getUserSummary,
 * writeResponse, downResponse, getContextPath, getTCDWorkspaceHelper, isInsideFolder and the log
 * field. Each public handler takes the usual Struts mapping, form, request and response, and the
 * form argument is never read.
 */
public class TcSceneAction extends BaseAction {

	/**
	 * Upload cap of 15 * 1024 * 1024 = 15,728,640 bytes. impInPutUp and
	 * importAutoCaseDataFromExcel use this field. uploadFile, cancelFile and importCase declare a
	 * local variable with the same value that shadows it, so changing the limit means changing all
	 * four places.
	 */
	private int maxPostSize = 15 * 1024 * 1024; //15m

	/**
	 * Both services are fetched from the ServiceFactory singleton when the action instance is
	 * built, and every request handled by that instance shares them.
	 */
	private TcSceneService tcSceneService = ServiceFactory.getInstance().getTcSceneService();
	
	private TcReqFileService reqFileService = ServiceFactory.getInstance().getTcReqFileService();
	
	/**
	 * 获取时间戳
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getTimestamp (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Always reports flag true. info carries StringUtil.getTime(), the same call the export
		// and import handlers below use to name their temporary files and folders.
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag", true);
		resultObj.put("info", StringUtil.getTime());
		writeResponse(response, resultObj.toString());
		return null;
	}
	
	/**
	 * 查询用例级别
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward getLevelList(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject resultObj = new JSONObject();
		JSONObject params = new JSONObject();
		
		// The project id always comes from the session's user summary rather than from a request
		// parameter, so queries are scoped to the user's current project.
		UserSummary summary = super.getUserSummary(req);
		params.put("projectId",  summary.getProjectID());
		params.put("sceneId",  req.getParameter("sceneId"));
		
		resultObj.put("flag", true);
		// flag is set to true before the query runs. An exception thrown inside queryCaseLevel is
		// not caught here and leaves the handler without a response body.
		resultObj.put("returnInfo", tcSceneService.queryCaseLevel(params));
		super.writeResponse(response, resultObj.toString());
		
		return null;
	}
	/**
	 * 查询测试场景
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward queryScene(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("reqId", req.getParameter("reqId"));
		
		// Unlike getLevelList, no flag is added. The body is just {returnInfo: ...} holding
		// whatever queryScene returns for this project, user and requirement.
		json.put("returnInfo", tcSceneService.queryScene(params));
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 修改场景
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward editScene(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("reqId", req.getParameter("reqId"));
		params.put("sceneId", req.getParameter("sceneId"));
		// Free-text fields (scene name, file name, description, old name, level) go through
		// Ixvavex.getUTFString. Ids, the RBT, component and master fields, filePath and
		// oldTargetSource are stored exactly as received.
		params.put("sceneName", Ixvavex.getUTFString(req.getParameter("sceneName")));
		Ixvavex.getUTFString(params.getString("sceneName"));
		params.put("sceneRBT", req.getParameter("sceneRBT"));
		params.put("sceneCom", req.getParameter("sceneCom"));
		params.put("sceneMaster", req.getParameter("sceneMaster"));
		params.put("fileName", Ixvavex.getUTFString(req.getParameter("fileName")));
		params.put("filePath", req.getParameter("filePath"));
		params.put("sceneDesc", Ixvavex.getUTFString(req.getParameter("sceneDesc")));
		// The previous name and oldTargetSource are sent alongside the new values, so the service
		// receives both the old and the new state of the scene in one call.
		params.put("oldSceneName", Ixvavex.getUTFString(req.getParameter("oldSceneName")));
		params.put("oldTargetSource", req.getParameter("oldTargetSource"));
		
		// path is the web application's root folder on disk with a trailing slash. deleteScene
		// sends the same value, and createCase builds an equivalent one from the servlet context.
		params.put("path", req.getRealPath("/") + "/");
		params.put("sceneLevel", Ixvavex.getUTFString(req.getParameter("sceneLevel")));//添加用例级别
		// The object built above is discarded, and the service's own JSON is what reaches the
		// client.
		json = tcSceneService.editScene(params);
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 加载场景修改历史记录信息
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward loadSceneUpdateHoistory(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);

		// This handler uses snake_case keys (fk_scene_id, project_id), as do several below, while
		// others use camelCase (sceneId, projectId). Each key must match what the called service
		// method reads, so renaming a key here alone changes what the service sees.
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		params.put("reqId",  req.getParameter("reqId"));
		params.put("project_id", summary.getProjectID());
		
		json = tcSceneService.loadSceneUpdateHoistory(params);
		
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除场景
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward deleteScene(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		// fileName is forwarded without getUTFString, next to the on-disk root in path.
		params.put("fileName", req.getParameter("fileName"));
		params.put("path", req.getRealPath("/") + "/");
		
		json = tcSceneService.deleteScene(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询该测试场景依赖组件
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySceneDependCom(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		// Same snake_case convention as loadSceneUpdateHoistory. The service result is wrapped
		// under returnInfo rather than returned as is.
		params.put("project_id", summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		
		json.put("returnInfo", tcSceneService.querySceneDependCom(params));
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询所有的角色信息
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryAllRole(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		// Only the project id scopes the role list, and no request parameters are read.
		params.put("projectId", summary.getProjectID()); 
		
		json.put("returnInfo", tcSceneService.queryAllRole(params));
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询所有组件
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryClazz(ActionMapping mapping,ActionForm form,HttpServletRequest req,HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		params.put("projectId", summary.getProjectID());	
		// comName is the only filter besides the project. It goes through getUTFString like other
		// free-text input.
		params.put("comName", Ixvavex.getUTFString(req.getParameter("comName")));	
		
		json.put("returnInfo", tcSceneService.queryClazz(params));
		
		super.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 给测试场景添加依赖列表
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addDependComList(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {

		JSONObject selectedClazzArrJson = null;
		JSONArray selectedClazzArray = null;
		// selectedClazzArray is a JSON object whose source member is an array of components, each
		// with label and id, for example {"source":[{"label":"Login","id":7}]}.
		String selectedClazzArrayString = Ixvavex.getUTFString(req.getParameter("selectedClazzArray"));
		
		// JSONObject.fromObject throws on malformed text, and getJSONArray throws when source is
		// missing. Neither exception is caught, so such a request ends without a JSON reply.
		selectedClazzArrJson = JSONObject.fromObject(selectedClazzArrayString);
		selectedClazzArray = selectedClazzArrJson.getJSONArray("source");
		
		JSONObject obj = null;
		JSONObject json = new JSONObject();
		// Makes one addDependCom call per selected component, using its label as caseName and its
		// id as fkComId. caseRole and description are empty and depend is the literal text "[]".
		// With two items the service is called twice and only the second result is written back.
		// An empty source array leaves the reply as {}.
		for(int i = 0 ; i < selectedClazzArray.size() ; i++ ){
			obj = (JSONObject) selectedClazzArray.get(i);
			JSONObject params = new JSONObject();
			UserSummary summary = super.getUserSummary(req);
			
			params.put("projectId", summary.getProjectID());	
			params.put("userName", summary.getUserName());	
			params.put("sceneId",req.getParameter("sceneId")); 
			params.put("caseName", obj.getString("label")); 
			params.put("caseRole", ""); 
			params.put("fkComId", obj.getInt("id")); 
			params.put("description",""); 
			params.put("depend", "[]"); 
			
			json = tcSceneService.addDependCom(params);
		}
		super.writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 给测试场景添加依赖
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addDependCom(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		// Adds a single dependency whose name, role, description and depend list all come from the
		// request, unlike addDependComList, which fills them with defaults.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());	
		params.put("userName", summary.getUserName());	
		params.put("sceneId",req.getParameter("sceneId")); 
		params.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName"))); 
		params.put("caseRole", Ixvavex.getUTFString(req.getParameter("caseRole"))); 
		// fkComId stays the raw request string here, whereas addDependComList puts an int taken
		// from the JSON item under the same key.
		params.put("fkComId", req.getParameter("fkComId")); 
		params.put("description", Ixvavex.getUTFString(req.getParameter("description"))); 
		// depend carries the dependency list as text. addDependComList sends "[]" under this key
		// when nothing is chosen.
		params.put("depend", Ixvavex.getUTFString(req.getParameter("depend"))); 
		
		json = tcSceneService.addDependCom(params);
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 更新测试场景依赖组件信息
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward updateDependCom(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());	
		params.put("userName", summary.getUserName());	
		params.put("sceneId",req.getParameter("sceneId")); 
		// The keys match addDependCom, plus sceneSetId, which addDependCom never sends.
		params.put("sceneSetId",req.getParameter("sceneSetId")); 
		params.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName"))); 
		params.put("caseRole", Ixvavex.getUTFString(req.getParameter("caseRole"))); 
		params.put("fkComId", req.getParameter("fkComId")); 
		params.put("description", Ixvavex.getUTFString(req.getParameter("description"))); 
		params.put("depend", Ixvavex.getUTFString(req.getParameter("depend"))); 
		
		json = tcSceneService.updateDependCom(params);
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除依赖组件
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward removeDependCom(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("project_id", summary.getProjectID());	
		params.put("fk_scene_id",req.getParameter("fk_scene_id")); 
		// pk_ids is forwarded as one raw string. Any splitting into several ids happens inside
		// removeDependCom.
		params.put("pk_ids", req.getParameter("pk_ids")); 

		json = tcSceneService.removeDependCom(params);
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询输入输出参数
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = null;
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
		// type picks which parameter set is queried. addIOArg gives the value 3 its own branch.
		params.put("type", req.getParameter("type"));
		json = tcSceneService.getIOArg(params);

		super.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * Lists the components attached to a scene under returnInfo, using the same snake_case keys as
	 * querySceneDependCom.
	 */
	public ActionForward queryComList(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		params.put("project_id", summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		
		json.put("returnInfo", tcSceneService.queryComList(params));
		
		super.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 查询组件的数据 --指组件信息/返回值信息
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryDependComData(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = null;
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
		params.put("type", req.getParameter("type"));
		// The request parameter is com_name, but it is stored under comName.
		params.put("comName", Ixvavex.getUTFString(req.getParameter("com_name")));
		params.put("fk_com_Id", req.getParameter("fk_com_Id"));
		json = tcSceneService.queryDependComData(params);

		super.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 查询组件的数据(所有的组件)--指组件信息/返回值信息
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryAllTargetComData(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = null;
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
		params.put("type", req.getParameter("type"));
		// LabelList and IdList each arrive as one string. Only LabelList goes through
		// getUTFString.
		params.put("LabelList", Ixvavex.getUTFString(req.getParameter("LabelList")));
		params.put("IdList", req.getParameter("IdList"));
		
		json = tcSceneService.queryAllTargetComData(params);

		super.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 根据场景Id查询该场景所依赖的组件（定义参数时查询组件使用）
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySceneDependComData(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
		// The service's JSON, not the empty object created above, is what gets written.
		json = tcSceneService.querySceneDependComData(params);

		super.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 根据场景名称查询场景Id
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySceneIdBySceneName(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_name", req.getParameter("fk_scene_name"));
		params.put("reqId", req.getParameter("reqId"));
		
		// Scene name, requirement id and project together form the lookup. The reply is the
		// service's JSON unchanged.
		json = tcSceneService.querySceneIdBySceneName(params);

		super.writeResponse(response, json.toString());
		
		return null;
	}
	
	
	/**
	 * 添加输入输出参数
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addBatchIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		// selectedClazzArray is expected to look like
		// {"list":{"source":[{"paramName":"a"},{"paramName":"b"}]}}. The entries are read from
		// list.source.
		String selectedClazzArray = req.getParameter("selectedClazzArray");
		
		JSONObject selectedJson = new JSONObject();
		selectedJson = JSONObject.fromObject(selectedClazzArray);
		
		JSONArray jsonArray = selectedJson.getJSONObject("list").getJSONArray("source");
		String[] paramNameArray = new String[jsonArray.size()];
		String[] paramValueArray = new String[jsonArray.size()];
		
		// Both arrays are filled from each entry's paramName field.
		for(int k =0;k<jsonArray.size();k++){
			paramNameArray[k] = jsonArray.getJSONObject(k).getString("paramName");
			paramValueArray[k] = jsonArray.getJSONObject(k).getString("paramName"); 
		}
		
		// params is one object reused on every pass. Each iteration overwrites the same keys and
		// calls addIOArg, so two entries give two calls and only the second result is written. An
		// empty source leaves the reply as {}.
		for (int i = 0; i < paramNameArray.length; i++) {
			params.put("projectId", summary.getProjectID());
			params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
			params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
			params.put("paramValue",Ixvavex.getUTFString(paramValueArray[i]));
			params.put("paramAssign",Ixvavex.getUTFString(req.getParameter("paramAssign")));
			params.put("paramDesc",Ixvavex.getUTFString(req.getParameter("paramDesc")));
			params.put("paramName",Ixvavex.getUTFString(paramNameArray[i]));
			params.put("type", req.getParameter("type"));

			json = tcSceneService.addIOArg(params);
		}

		super.writeResponse(response, json.toString());
		return null;
	}	

	/**
	 * 加载组件下的所有组件值
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward loadDataPortValue(ActionMapping mapping,ActionForm form,HttpServletRequest req,HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		
		params.put("dpId", req.getParameter("dpId"));

		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加输入输出参数
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		// UTF-8 is set for decoding request parameters. The servlet API ignores this once the
		// container has already read the parameters.
		req.setCharacterEncoding("UTF-8");
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
		params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
		String type = req.getParameter("type");
		params.put("type", type);
		
		
		// Type 3 sends only the raw detail string. Any other type sends paramValue, paramAssign,
		// paramDesc and paramName: type="3" stores detail, while type="1" stores the four fields.
		// A type that checkIsNull treats as empty takes the else branch, and a non-numeric type
		// makes Integer.valueOf throw NumberFormatException.
		if(!StringUtil.checkIsNull(type)  &&Integer.valueOf(type).intValue() == 3){
			String detail = req.getParameter("detail");
			params.put("detail", detail);
		}else{
			params.put("paramValue",Ixvavex.getUTFString(req.getParameter("paramValue")));
			params.put("paramAssign",Ixvavex.getUTFString(req.getParameter("paramAssign")));
			params.put("paramDesc",Ixvavex.getUTFString(req.getParameter("paramDesc")));
			params.put("paramName",Ixvavex.getUTFString(req.getParameter("paramName")));
		}

		// oldName and fk_scene_Id are sent on both branches, together with type, so the service
		// can tell which form it received.
		json = tcSceneService.addIOArg(params);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	
	
	/**
	 * 添加输入输出参数
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addAllIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		// paramNameArray and paramValueArray are parallel multi-valued parameters, and entry i of
		// each forms one parameter. The value array must be at least as long as the name array. A
		// request without paramNameArray gives null, and the loop then fails on .length.
		String[] paramNameArray = req.getParameterValues("paramNameArray");
		String[] paramValueArray = req.getParameterValues("paramValueArray");
		
		// As in addBatchIOArg, params is reused across passes and only the last addIOArg result is
		// written back.
		for (int i = 0; i < paramNameArray.length; i++) {

			params.put("projectId", summary.getProjectID());
			params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
			params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
			params.put("paramValue",Ixvavex.getUTFString(paramValueArray[i]));
			params.put("paramAssign",Ixvavex.getUTFString(req.getParameter("paramAssign")));
			params.put("paramDesc",Ixvavex.getUTFString(req.getParameter("paramDesc")));
			params.put("paramName",Ixvavex.getUTFString(paramNameArray[i]));
			params.put("type", req.getParameter("type"));

			json = tcSceneService.addIOArg(params);
		}

		super.writeResponse(response, json.toString());
		return null;
	}
	
	

	/**
	 * 删除输入输出参数
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward deleteIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
		// paramNameArr carries every name to delete in one string, so a single service call covers
		// them all.
		params.put("paramNameArr", Ixvavex.getUTFString(req.getParameter("paramNameArr")));
		params.put("type", req.getParameter("type"));

		json = tcSceneService.deleteIOArg(params);

		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询场景基本信息
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySenceBaseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		// Snake_case keys again. The result is the service's JSON written straight back.
		params.put("project_id", summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		
		json = tcSceneService.querySenceBaseInfo(params);
	
		super.writeResponse(response, json.toString());
		return null;
		
	}
	
	/**
	 * 添加人工场景
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addManualScene(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("project_id", summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		// Raw carriage returns and line feeds are replaced with the two-character escapes \r and
		// \n before JSONArray.fromObject parses the text. A step typed over two lines therefore
		// ends up as one JSON string containing \n, not a raw control character. The resulting
		// JSONArray, not text, is stored under detail.
		params.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(req.getParameter("detail")).replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));
		params.put("precondition", Ixvavex.getUTFString(req.getParameter("precondition")));
		// created_user is taken from the session summary rather than from the request.
		params.put("created_user", summary.getUserName());
		
		json = tcSceneService.addManualScene(params);
	
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询人工场景设计信息
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward querySceneDesignInfo(ActionMapping mapping,ActionForm form,HttpServletRequest req,HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		// Mixes camelCase projectId with snake_case fk_scene_id, matching what
		// querySceneDesignInfo receives.
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		
		json = tcSceneService.querySceneDesignInfo(params);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取自动用例列头
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadColumns(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获得登陆用户的语言环境
		String lang = super.getUserSummary(req).getLang();
		
		UserSummary summary = super.getUserSummary(req);
		params.put("projectId",  summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		// isDefault false is sent only here. Default column values come from loadDefaultValue
		// through queryDefaultColumnsValue instead.
		params.put("isDefault", false);
		
		json = tcSceneService.queryComponentColumns(params,lang);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取手工用例列头
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadHandColumns(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		String lang = summary.getLang();
		params.put("projectId",  summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		
		// Hand-written case headers take the same project, scene and language inputs as
		// loadColumns, without isDefault.
		json = tcSceneService.queryHandColumns(params,lang);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加一条默认手工用例数据
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addDefaultHandData(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		String lang = summary.getLang();
		params.put("projectId",  summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		
		// The language is passed through, so the default hand case is built with the user's
		// language.
		json = tcSceneService.addDefaultHandData(params,lang);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 加载默认用例列数据
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadDefaultValue(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		String lang = summary.getLang();
		params.put("projectId",  summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		
		// Reads default column values for the scene using the same three inputs as
		// loadHandColumns.
		json = tcSceneService.queryDefaultColumnsValue(params,lang);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 生成用例
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward createCase(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		
		JSONObject params = new JSONObject();
		JSONObject json1 = new JSONObject();
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("created_user", summary.getUserName());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		// fk_scene_id is parsed to int because getScenelevel takes ints. A missing or non-numeric
		// id throws NumberFormatException before any case is generated.
		String id=	req.getParameter("fk_scene_id");
		int fk_scene_id=Integer.parseInt(id);
		int projectId= summary.getProjectID();
		// The scene's level is looked up first and copied into params as sceneLevel, so
		// createCaseByScene receives it with the case data.
		json1=tcSceneService.getScenelevel(fk_scene_id,projectId);
		params.put("sceneLevel", json1.getString("sceneLevel"));
		params.put("columnlen",req.getParameter("columnlen"));
		// path is the servlet context root on disk with a trailing slash, the same form editScene
		// and deleteScene send.
		params.put("path", req.getSession().getServletContext().getRealPath("/") + "/");
		
		params.put("data", Ixvavex.getUTFString(req.getParameter("data")));
		
		String removeDb = req.getParameter("removeDb");
		// removeDb is a presence flag. Any value, even an empty string, gives 1, and only a
		// missing parameter gives 0.
		params.put("removeDb", removeDb == null ? 0 : 1);
		
		json = tcSceneService.createCaseByScene(params);
		
		super.writeResponse(response, json.toString());
		
		return null;
	}
	/**
	 * 生成手工用例
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward createHandCase(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("created_user", summary.getUserName());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		params.put("path", req.getSession().getServletContext().getRealPath("/") + "/");
		params.put("data", Ixvavex.getUTFString(req.getParameter("data")));
		
		// Same inputs as createCase minus sceneLevel, columnlen and removeDb.
		json = tcSceneService.createHandCaseByScene(params);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 保存场景数据
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveSceneData(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("fk_scene_id", req.getParameter("fk_scene_id"));
		// data is the whole grid as one string. impInPutUp calls the same service method with a
		// JSONArray built from XML instead.
		params.put("data", Ixvavex.getUTFString(req.getParameter("data")));
		
		json = tcSceneService.saveSceneData(params);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 上传文件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 * @throws IOException
	 */
	public ActionForward uploadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject json = null;
		JSONObject jsonList = new JSONObject();
		// This local 15 MB limit shadows the field. setSizeMax rejects the whole request when its
		// total size exceeds it.
		int maxPostSize = 15 * 1024 * 1024; //15m
		String path = servlet.getServletContext().getRealPath("");
		// saveDirectory and isRepeat are read with getParameter before the multipart body is
		// parsed. With a multipart POST, containers usually expose only query-string values here,
		// so these are expected in the URL.
		String timestamp = request.getParameter("saveDirectory");
		// Boolean.valueOf gives true only for the text "true", in any letter case. A missing or
		// other value gives false.
		boolean isRePeat = Boolean.valueOf(request.getParameter("isRepeat"));

		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to 4096 bytes stay in memory, and larger ones are buffered to temporary
			// files by DiskFileItemFactory.
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);

			// Parsing consumes the request body, so it can happen only once per request. The
			// parsed items, the web root, the timestamp folder name, the repeat flag and the
			// project id then go to the service.
			List fileItems = upload.parseRequest(request);
			json = tcSceneService.uploadFile(fileItems, path,timestamp, isRePeat,getUserSummary(request).getProjectID());
		} catch (Exception ex) {
			log.error(ex.getMessage());
			json = new JSONObject();
			json.put("flag", false);
			json.put("errorInfo", "upload file fail");
		}

		super.writeResponse(response, json.toString());
		return null;
	}


	
	/**
	 * 取消上传
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward cancelFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Runs the same parse and the same uploadFile service call as uploadFile, with identical
		// error handling and reply shape.
		JSONObject json = null;
		int maxPostSize = 15 * 1024 * 1024; //15m
		String path = servlet.getServletContext().getRealPath("");
		String timestamp = request.getParameter("saveDirectory");
		boolean isRePeat = Boolean.valueOf(request.getParameter("isRepeat"));
		
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);

			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);

			List fileItems = upload.parseRequest(request);
			json = tcSceneService.uploadFile(fileItems, path,timestamp,isRePeat,getUserSummary(request).getProjectID());

		} catch (Exception ex) {
			log.error(ex.getMessage());
			json = new JSONObject();
			json.put("flag", false);
			json.put("errorInfo", "upload file fail");

		}

		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 更新期望查看点的值
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward updateCheckPointValue(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		// The request sends fk_scene_Id, but the service receives it under sceneId.
		params.put("sceneId", req.getParameter("fk_scene_Id"));
		params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));

		json = tcSceneService.updateCheckPointValue(params);

		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取场景下所有的参数 (输入,输出与全局参数)
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadSceneAllParam(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		// Returns the input, output and global parameters of the scene in whatever JSON the
		// service builds.
		json = tcSceneService.loadSceneAllParam(params);
		
		
		
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 把手工用例拷贝到自动用例的生成栏中
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward copyHandDataToAuto(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		// relation is the only payload besides the scene id and goes through getUTFString.
		params.put("relation", Ixvavex.getUTFString(req.getParameter("relation")));
		json = tcSceneService.copyHandDataToAuto(params);

		super.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 导出测试用例模板
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outCase(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		System.err.println("OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
		// headGroup is an array of {headGroup, count} objects for the merged first row, and head
		// is an array of {head} objects for the second row. detail is an array of row objects
		// keyed "0", "1", ... by column index.
		JSONArray headGroupArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("headGroup")));
		JSONArray headArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("head")));
		
		JSONArray detailArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")));
		
		// 第一步，创建一个workbook，对应一个Excel文件  
		XSSFWorkbook workbook = new XSSFWorkbook();  
		// 第二步，在workbook中添加一个sheet,对应Excel文件中的SHeet1
		XSSFSheet shReqData = workbook.createSheet();
		
		// Only the first 12 columns get width 6000, in POI's 1/256-character units. Further
		// columns keep the default width.
		for (int i = 0; i < 12; i++){
			shReqData.setColumnWidth(i, 6000);
		}
		
		/*** 创建需求信息excel相关对象 ***/
		XSSFRow rTitleRow = null;
		XSSFCell cTitleCell = null;
		XSSFRichTextString hrts = null;
		
		int colindex = 0;
		rTitleRow = shReqData.createRow(0);
		
		
		{    
			// colindex and row both advance by each group's count, so every group starts right
			// where the previous one ended.
			int row = 0;
			//设置用例基本信息
			for (Object object : headGroupArray) {
				JSONObject headObj = JSONObject.fromObject(object);
				// Only the first cell of each group is created and given text and style. The
				// merged region makes it span the group.
				cTitleCell = rTitleRow.createCell(colindex);
				colindex += Integer.parseInt(headObj.getString("count"));
				row += Integer.parseInt(headObj.getString("count"));
				
				// Merges the group's span on row 0. With counts 2 then 3, the first group covers
				// columns 0–1 (row becomes 2, range 2-2 to 1) and the second covers columns 2–4
				// (row becomes 5, range 5-3 to 4).
				shReqData.addMergedRegion(new CellRangeAddress(0, 0, row - Integer.parseInt(headObj.getString("count")), row - 1));
				
				XSSFCellStyle headstyle1 = workbook.createCellStyle();
				headstyle1.setAlignment((short) 2);
				headstyle1.setBorderLeft((short) 1);
				headstyle1.setBorderRight((short) 1);
				
				hrts = new XSSFRichTextString(headObj.getString("headGroup"));
				cTitleCell.setCellValue(hrts);
				cTitleCell.setCellStyle(headstyle1);
			}
		}

		{    
			
			//设置用例基本信息
			rTitleRow = shReqData.createRow(1);
			// Row 1 restarts at column 0 and writes one header cell per head entry, with no
			// merging or style.
			colindex = 0;
			for (Object object : headArray) {
				JSONObject headObj = JSONObject.fromObject(object);
				
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts = new XSSFRichTextString(headObj.getString("head"));
				cTitleCell.setCellValue(hrts);
			}
		}  
		
		{
			// Data starts at row 2, below the two header rows.
			int rowCount = 2;
			for (Object object : detailArray) {
				
				JSONObject detailObj = JSONObject.fromObject(object);
				rTitleRow = shReqData.createRow(rowCount++);
				colindex = 0;
				// Each data row gets as many cells as head has entries, read from detailObj by
				// string index. A detail object without a key such as "3" makes getString throw,
				// and the exception leaves the method.
				for (int i = 0; i <headArray.size(); i++ ) {
					cTitleCell = rTitleRow.createCell(colindex++);
					hrts = new XSSFRichTextString(detailObj.getString(i+""));
					cTitleCell.setCellValue(hrts);
				}
			}
		}
		
		
		FileOutputStream fos = null;
    	InputStream is = null;
    	ServletOutputStream out = null;
    	String fileName = null;
    	String path = null;
    	try{
    		//创建并生成用例文件  		
    		path = request.getSession().getServletContext().getRealPath("");
    		// Creates file and then file/tmpFile under the web root before the workbook is written
    		// there.
    		FileMake.makeDir(path,"file");
    		FileMake.makeDir(path,"file/tmpFile");
    		// The timestamp serves as both the download name and the file name, giving
    		// <root>/file/tmpFile/<time>.xlsx.
    		fileName = StringUtil.getTime().toString();
    		
    		path = path.concat("/").concat("file/tmpFile") + "/" + fileName + ".xlsx";
    		fos = new FileOutputStream(path);
    		// The workbook is written to disk in full and then read back to stream it.
    		// downResponse runs before the output stream is taken and before any bytes are sent.
    		workbook.write(fos);
    		fos.flush();
    		File file = new File(path);
    		
    		//输出用例文件
    		if(file.exists()){//判断生成的文件是否存在
    			downResponse(response, fileName);
    		    byte[] b = null;
    		    is = new FileInputStream(file);
    		    int lenth = is.available();
    		    b= new byte [lenth];
    		    is.read(b);
    			out =  response.getOutputStream();
    		    out.write(b);
    			out.flush();
    		}
    		
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}finally{
    		if(fos != null){
    			fos.close();
    		}
    		if(is != null){
    			is.close();
    		}
    		if(out != null){
    			out.close();
    		}
    		// fileName is set only after the temp path is built, so cleanup runs only when there
    		// is a file to remove. If delete fails, deleteOnExit schedules removal for when the
    		// JVM exits.
    		if(fileName != null){
    			File f = new File(path);
    			System.gc();
    			if(f.exists()){
    				if(!f.delete()){
    					f.deleteOnExit();
    				}
    			}
    		}
    	}
    	return null;
	}
	
	/**
	 * 导出手工用例
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outCaseHand(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		System.err.println("OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
		// Same export as outCase without the merged group row: headers sit on row 0 and each
		// detail object fills one row below.
		JSONArray headArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("head")));
		
		JSONArray detailArray = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")));
	
		// 第一步，创建一个workbook，对应一个Excel文件  
		XSSFWorkbook workbook = new XSSFWorkbook();  
		// 第二步，在workbook中添加一个sheet,对应Excel文件中的SHeet1
		XSSFSheet shReqData = workbook.createSheet();
		
		for (int i = 0; i < 12; i++){
			shReqData.setColumnWidth(i, 6000);
		}
		
		/*** 创建需求信息excel相关对象 ***/
		XSSFRow rTitleRow = null;
		XSSFCell cTitleCell = null;
		XSSFRichTextString hrts = null;
		
		int colindex = 0;
		rTitleRow = shReqData.createRow(0);
		
		{    
			//设置用例基本信息
			for (Object object : headArray) {
				JSONObject headObj = JSONObject.fromObject(object);
				
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts = new XSSFRichTextString(headObj.getString("head"));
				cTitleCell.setCellValue(hrts);
			}
		}  
		
		{
			// Data begins at row 1 because there is only one header row.
			int rowCount = 1;
			for (Object object : detailArray) {
				
				JSONObject detailObj = JSONObject.fromObject(object);
				rTitleRow = shReqData.createRow(rowCount++);
				colindex = 0;
				for (int i = 0; i <headArray.size(); i++ ) {
					cTitleCell = rTitleRow.createCell(colindex++);
					hrts = new XSSFRichTextString(detailObj.getString(i+""));
					cTitleCell.setCellValue(hrts);
				}
			}
		}
		
		
		FileOutputStream fos = null;
		InputStream is = null;
		ServletOutputStream out = null;
		String fileName = null;
		String path = null;
		try{
			//创建并生成用例文件  		
			path = request.getSession().getServletContext().getRealPath("");
			FileMake.makeDir(path,"file");
			FileMake.makeDir(path,"file/tmpFile");
			fileName = StringUtil.getTime().toString();
			
			path = path.concat("/").concat("file/tmpFile") + "/" + fileName + ".xlsx";
			fos = new FileOutputStream(path);
			workbook.write(fos);
			fos.flush();
			File file = new File(path);
			
			//输出用例文件
			if(file.exists()){//判断生成的文件是否存在
				downResponse(response, fileName);
			    byte[] b = null;
			    is = new FileInputStream(file);
			    int lenth = is.available();
			    b= new byte [lenth];
			    is.read(b);
				out =  response.getOutputStream();
			    out.write(b);
				out.flush();
			}
			
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(fos != null){
				fos.close();
			}
			if(is != null){
				is.close();
			}
			if(out != null){
				out.close();
			}
			// Cleanup follows outCase: the temp .xlsx is removed after the response is closed, or
			// scheduled for JVM exit if it is still locked.
			if(fileName != null){
			    File f = new File(path);
		        System.gc();
				if(f.exists()){
					if(!f.delete()){
						f.deleteOnExit();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 导入excel用例数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward importCase(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		System.err.println("PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
		int maxPostSize = 15 * 1024 * 1024;
		UserSummary summary = super.getUserSummary(request);
		String path = null;
		String modulePath = null;
		String timepath=null;
		JSONObject param = new JSONObject();
		JSONObject json =new JSONObject();

		// Builds <context>/file/tmpFile/<time> as this request's working folder for the uploaded
		// workbook.
		path = getContextPath(request, "");

		FileMake.makeDir(path, "file");
		FileMake.makeDir(path, "file/tmpFile");
		
		timepath = StringUtil.getTime().toString();

		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		
		path = path.concat("/").concat(timepath);
		
		//文件上传目录
		modulePath = getContextPath(request, "/file/" + 
		this.getUserSummary(request).getProjectID() + "/reqUploadConfig");
		// modulePath is <context>/file/<projectId>/reqUploadConfig. mkdirs creates any missing
		// parents, and the path goes to the service as modulePath.
		new File(modulePath).mkdirs();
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
			factory.setSizeThreshold(4096);

			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(request);

			String exportFilepath = "";

			// Each non-field part is saved under its bare name, because new File(name).getName()
			// drops any client-side folders, and is then sent to importReqByModule. With several
			// file parts, file ends up pointing at the last one.
			for (FileItem item : fileItems) {

				if (!item.isFormField()) {
					exportFilepath = path
							.concat("/").concat(new File(item.getName()).getName());
					log.debug("exportFilePath:" + exportFilepath);
					item.write(new File(exportFilepath));
					param.put("fileName", new File(item.getName()).getName());
					json = reqFileService.importReqByModule(param);
					file = new File(exportFilepath);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// file stays null when parsing failed or no file part was sent. The client then gets only
		// {"flag":false}.
		if (file == null) {
			JSONObject errJson = new JSONObject();
			errJson.put("flag", false);
			this.writeResponse(response, errJson.toString());
			return null;
		}
		System.out.println(request.getParameter("head"));
		JSONObject jbo=null;
		
		// head must be a JSON array of {head} objects, one per column, in sheet order. It is read
		// with getParameter, so on a multipart request it is expected in the query string.
		JSONArray headarr=JSONArray.fromObject(request.getParameter("head"));
		JSONObject returnJson = new JSONObject();
		int cells = Integer.parseInt(request.getParameter("colum"));
		Workbook redworkbook;
		System.err.println(file.getAbsolutePath());
		System.err.println(file.getPath());
		File f = new File(file.getAbsolutePath());
		try {
			 FileInputStream inf=new FileInputStream(f);
			 
			 // WorkbookFactory.create detects .xls or .xlsx from the stream, and only the first
			 // sheet is read.
			 redworkbook = WorkbookFactory.create(inf);
			 
		     Sheet redsheet = redworkbook.getSheet(redworkbook.getSheetName(0));
		     
		     JSONArray jsonArr = new JSONArray();
		     // Row 0 is treated as the header and skipped. Each row from 1 to getLastRowNum
		     // becomes one JSON object.
		     for (int i = 1; i <= redsheet.getLastRowNum(); i++) {  
		    	 Row row = redsheet.getRow(i);  
			     JSONObject jsonObj = new JSONObject();
			     // Column 0 maps to case_id, and the last column always gives case_pk_id 0 when
			     // its cell exists. Every other column takes its key from head[j].head. For head
			     // [{head:"ID"},{head:"Step"},{head:"PK"}] and a row A1, go, x, the result is
			     // {case_id:"A1", Step:"go", case_pk_id:0}.
			     for (int j = 0; j < headarr.size(); j++) {
			    	 // getStringCellValue throws for numeric or formula cells. That abandons the
			    	 // whole sheet and falls into the catch below.
			    	 if(row.getCell(j)!=null){
			    	Cell redcell = row.getCell(j);
			    	if(j==headarr.size()-1){
			    		jsonObj.put("case_pk_id", 0);
					}else if(j==0){
						jsonObj.put("case_id", redcell.getStringCellValue());
					}else{
						jbo=(JSONObject)headarr.get(j);
						jsonObj.put(jbo.getString("head"), redcell.getStringCellValue());
					}
			    	
			    	 }else{
			    		 if(j==0){
								jsonObj.put("case_id", "");
						}else{
						jbo=(JSONObject)headarr.get(j);
						jsonObj.put(jbo.getString("head"), "");
						}
			    	 }
				}
			     jsonArr.add(jsonObj);
		     }
		     returnJson.put("jsonArr", jsonArr);
		     // The rows are written only when reading succeeds. On an exception, the error is
		     // printed and this handler writes no body.
		     this.writeResponse(response, returnJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The uploaded workbook is deleted whether or not the sheet was read successfully.
		file.delete();
		
		return null;
	}
	
	
	/**
	 * 根据测试场景查询参数
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadParamByFkSceneId(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		// The scene id is the only input besides the project, and the service's JSON is written
		// back unchanged.
		json = tcSceneService.loadParamByFkSceneId(params);

		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据用例名称查询用例数据
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadDataByColumName(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		// caseName goes through getUTFString and selects which case's data the service loads for
		// the scene.
		params.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName")));

		json = tcSceneService.loadDataByColumName(params);

		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 从EXCEL导入自动用例的数据
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward importAutoCaseDataFromExcel(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		
		JSONObject params = new JSONObject();
		
		UserSummary summary = super.getUserSummary(req);
		
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		params.put("userName", super.getUserSummary(req).getUserName());
		// row is forwarded as received. isLast plays no part in processing and is only copied into
		// the reply below.
		params.put("row", req.getParameter("row"));
		
		boolean isLast = Boolean.parseBoolean(req.getParameter("isLast"));
		
		/*获取上传文件存放路径*/
		String path = getContextPath(req, "");
		
        /*创建对应临时用例文件目录*/                
		FileMake.makeDir(path,"file");
		FileMake.makeDir(path,"file/tmpFile");
		String timepath=StringUtil.getTime().toString();
		// Like importCase, builds <context>/file/tmpFile/<time> as a per-request working folder.
		path = path.concat("/").concat("file/tmpFile");
		FileMake.makeDir(path, timepath);
		path = path.concat("/").concat(timepath);
		
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);

			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(req);


			String  exportFilepath = "";

			for (FileItem item : fileItems) {

				if (!item.isFormField()) {

					exportFilepath = path.concat("/").concat(new File(item.getName()).getName());

					log.debug("exportFilePath:" + exportFilepath);

					item.write(new File(exportFilepath));
					
					// The service receives the full path of the saved file, unlike importCase,
					// which passes only the bare name and keeps the folder in path.
					params.put("fileName", exportFilepath);
	
					json = tcSceneService.importAutoCaseDataFromExcel(params);
					
					File file = new File(exportFilepath);
					// Each saved file is deleted right after its service call, before the next
					// part is handled.
					file.delete();
				}
			}

		} catch (Exception ex) {
			
			// Failures are printed and the handler still replies, with whatever json held at that
			// point plus isLast.
			ex.printStackTrace();   

		}
		
		json.put("isLast", isLast);
		
		writeResponse(response, json.toString());
		
		return null;
	}
	
	
	
	/**
	 * Imports scene data from uploaded XML. Each file part is saved to a per-request folder,
	 * flattened by impxml into name/value pairs, and stored through saveSceneData.
	 */
	public ActionForward impInPutUp(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		String path = getContextPath(req, "file/tmpFile/" + StringUtil.getTime());
		new File(path).mkdirs();
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			// Part headers, including uploaded file names, are decoded as UTF-8.
			upload.setHeaderEncoding("UTF-8");
			upload.setSizeMax(maxPostSize);

			List<FileItem> fileItems = upload.parseRequest(req);
			// 保存上传的xml并解析
			String exportFilepath = "";

			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					exportFilepath = path.concat("/").concat(new File(item.getName()).getName());
					log.debug("exportFilePath:" + exportFilepath);
					item.write(new File(exportFilepath));
					JSONObject params = new JSONObject();
					params.put("projectId", super.getUserSummary(req).getProjectID());
					params.put("fk_scene_id", req.getParameter("fk_scene_id"));
					// impxml never returns null and always includes a data array. That array is
					// empty when parsing failed, in which case saveSceneData receives [].
					params.put("data", impxml(exportFilepath).getJSONArray("data"));
					json = tcSceneService.saveSceneData(params);
					new File(exportFilepath).delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, flag false is added to whatever json held, which may already be a
			// service result from an earlier file.
			json.put("flag", false);
		}
		// File.delete removes the folder only when it is empty, which holds once every saved file
		// has been deleted.
		new File(path).delete();
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 拷贝/粘贴测试场景
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward copyScene(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {

		JSONObject json = new JSONObject();
		
		// reqid and every entry of the comma-separated sceneIdList must parse as integers. "3,5"
		// gives [3, 5], while "3,,5" throws NumberFormatException on the empty entry.
		int reqid = Integer.parseInt(req.getParameter("reqid"));
		UserSummary summary = super.getUserSummary(req);
		int projectId = summary.getProjectID();
		String[] sceneId = req.getParameter("sceneIdList").split(",");
		Boolean copyAllCase = Boolean.parseBoolean(req.getParameter("copyAllCase"));

		List<Integer> sceneIdList = new ArrayList<Integer>();
		for(int i=0;i<sceneId.length;i++){
			sceneIdList.add(Integer.parseInt(sceneId[i]));
		}

		// The creator name comes from the Summary session attribute. Without that attribute the
		// reply is flag false and nothing is copied.
		HttpSession session = req.getSession(false);
		UserSummary objSummary = (UserSummary) session
				.getAttribute("Summary");
		if (objSummary == null) {
			json.put("flag", false);
		} else {
			String createdUser = objSummary.getUserName();
			// flag is the boolean returned by copyScene. copyAllCase is true only for the text
			// "true".
			json.put("flag", tcSceneService.copyScene(reqid, projectId, sceneIdList, createdUser,copyAllCase));
		}
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 导出用例xml
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward outputxml(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws IOException {
		
		System.out.println(req.getParameter("str"));
		
		// str is a JSON array whose first element is the root node, with Elabel, EName, Evalue,
		// EDescript and an optional child array of nodes shaped the same way.
		JSONArray arr = JSONArray.fromObject(req.getParameter("str"));
		
		JSONObject obj = (JSONObject)arr.get(0);

		System.out.println(obj.get("Elabel"));
		System.out.println(obj.get("Evalue"));
		System.out.println(obj.get("EName"));
		System.out.println(obj.get("EDescript"));
		
		// Elabel becomes the element name, so it must be a valid XML name or JDOM throws. The
		// other three fields become the name, value and descript attributes.
		Element root = new Element(obj.getString("Elabel"));
		root.setAttribute(new Attribute("name", obj.getString("EName")));
		root.setAttribute(new Attribute("value", obj.getString("Evalue")));
		root.setAttribute(new Attribute("descript", obj.getString("EDescript")));
		Document doc = new Document(root);

		if(obj.containsKey("child")){
			getchildItem(obj.getJSONArray("child"), root);
		}
		// Compact output with a one-space indent and utf-8 declared as the encoding.
		Format fat = Format.getCompactFormat(); 
		fat.setEncoding("utf-8"); 
		fat.setIndent(" "); 
		XMLOutputter xmlout = new XMLOutputter(fat);
		// Each call writes abc.xml into a new folder named by StringUtil.getTime() under
		// file/tmpFile, and mkdirs creates that folder.
		File file = new File(getContextPath(req, "file/tmpFile/" + StringUtil.getTime()), "abc.xml");
		file.getParentFile().mkdirs();
		FileOutputStream xmlfos = new FileOutputStream(file);
		try {
			xmlout.output(doc, xmlfos);
		} finally {
			// The file stream is closed before the file is read back for download.
			xmlfos.close();
		}

	    //输出xml文件
	    InputStream is = null;
	  	ServletOutputStream out = null;
	    try {
	     	if(file.exists()){//判断生成的文件是否存在
				downResponse(response,file.getName());
				byte[] b = null;
				is = new FileInputStream(file);
				int lenth = is.available();
				b= new byte [lenth];
				is.read(b);
				out =  response.getOutputStream();
				out.write(b);
				out.flush();
			}
	    } catch (Exception e) {
	      e.printStackTrace();
	      return null;
	    }finally{
	      // The file is deleted before its folder, because a folder can only be removed once it is
	      // empty.
	      file.delete();
	      file.getParentFile().delete();
	      is.close();
	      out.close();
	    }
		
		return null;
	}
	
	/**
	 * 转换xml子级
	 * @param arrs
	 * @param root
	 * @return
	 */
	public Element getchildItem(JSONArray arrs,Element root){
		// Recursively appends one element per array entry to root, depth-first. Each entry's own
		// child array is attached to its element before that element is added, so JSON nesting is
		// mirrored in the XML. The return value is always null, and callers rely only on root
		// being modified.
		Element element = null;
		for(int i=0;i<arrs.size();i++){
			JSONObject objItem = (JSONObject)arrs.get(i);
			element = new Element(objItem.getString("Elabel"));
			element.setAttribute(new Attribute("name", objItem.getString("EName")));
			element.setAttribute(new Attribute("value", objItem.getString("Evalue")));
			element.setAttribute(new Attribute("descript", objItem.getString("EDescript")));
			if(objItem.containsKey("child")){
				getchildItem(objItem.getJSONArray("child"), element);
			}
			root.addContent(element);
		}
		System.out.println(arrs.size());
		return null;
	}
	
	/**
	 * 导入xml
	 * @param xml
	 * @return
	 */
	public JSONObject impxml(String xml){
		// Reads exactly two levels below the root. For <r><g><p name="a" value="1"/></g></r> it
		// yields [{name:"a", value:"1"}], ignoring the attributes of the root and the second-level
		// elements and anything nested deeper.
		JSONObject obj = new JSONObject();
		JSONArray data = new JSONArray();
		try {
			SAXBuilder builder = new SAXBuilder();
			// 禁止DOCTYPE声明，防止外部实体注入
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// xml is a file path, not XML text. The stream is closed in the inner finally even
			// when build fails.
			InputStream file = new FileInputStream(xml);
			Document document;
			try {
				document = builder.build(file);
			} finally {
				file.close();
			}
			Element root = document.getRootElement();
			List<Element> list = root.getChildren();
			for(Element e:list){
				List<Element> proList = e.getChildren();
				for(Element p : proList){
					JSONObject item = new JSONObject();
					// getAttributeValue gives null for a missing attribute, and that null is
					// stored under the key.
					item.put("name", p.getAttributeValue("name"));
					item.put("value", p.getAttributeValue("value"));
					data.add(item);
				}
			}
			
		} catch (Exception e) {
			// Read or parse errors are printed, and an object with an empty data array is still
			// returned.
			e.printStackTrace();
		}
		obj.put("data", data);
		return obj;
		
	}
	
	/**
	 * 保存图标位置
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveMove(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response)throws IOException{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// detail is forwarded raw under the key data. The project id is passed as a separate
		// argument rather than inside params.
		params.put("data", req.getParameter("detail"));
		UserSummary summary = super.getUserSummary(req);
		int projectId = summary.getProjectID();
		json = tcSceneService.saveMove(params,projectId);
		super.writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * Standalone example that builds a nested JDOM document, with an attribute on each element and
	 * text on the inner one, and writes it to a fixed local file path.
	 */
	public static void main(String[] args) {
		Document doc = null; 
		try {
			//创建根节点
			Element root = new Element("水果"); 
			//根节点添加到文档中
			doc = new Document(root);
			
			Element elem = new Element("苹果");
			elem.setAttribute(new Attribute("key","123"));
			Element ee = new Element("价格").setText("10元");
			ee.setAttribute(new Attribute("key","321"));
			elem.addContent(ee);
			root.addContent(elem);
			Format fat = Format.getCompactFormat(); 
			fat.setEncoding("utf-8"); 
			fat.setIndent(" "); 
			XMLOutputter xmlout = new XMLOutputter(fat);
			xmlout.output(doc, new FileOutputStream("D:\\示例.xml"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 处理生成的数据
	 */
	public ActionForward generateTransferDataAuto(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		UserSummary summary = super.getUserSummary(request);

		// sceneId is parsed to Integer, so a missing or non-numeric value throws
		// NumberFormatException. caseName and field go through getUTFString.
		Integer sceneId = Integer.parseInt(request.getParameter("sceneId"));
		String caseName = Ixvavex.getUTFString(request.getParameter("caseName"));
		String field = Ixvavex.getUTFString(request.getParameter("field"));
		params.put("sceneId", sceneId);
		params.put("projectId", summary.getProjectID());
		params.put("caseName", caseName);
		params.put("field", field);
		super.writeResponse(response, tcSceneService.generateTransferDataAuto(params).toString());
		return null;
	}
	/**
	 * 单击tree item 生成摄像机
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward imagetPathTreeItemOpenAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// The TCD workspace helper is obtained for this request and passed to the service together
		// with the project and requirement ids.
		TCDWorkspaceHelper helper = getTCDWorkspaceHelper(request);
		
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		JSONObject json =tcSceneService.imagetPathTreeItemOpenAction(params,helper);
		super.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 点击树的摄像机的Item 加载,场景控件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public AccountAction loadAllScence(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		// Needs only the project and requirement ids. Unlike the neighbouring TCD handlers, it
		// uses no workspace helper.
		JSONObject json =tcSceneService.loadAllScence(params);
		super.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 调整trunk窗户的大小
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward initRestrictionDesingAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		TCDWorkspaceHelper helper = getTCDWorkspaceHelper(request);
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathId", request.getParameter("imagePathId"));
		params.put("projectId", getUserSummary(request).getProjectID());
		// Sends the requirement, image and image-path ids together with the request's workspace
		// helper, and the service builds the reply.
		JSONObject json =tcSceneService.initRestrictionDesingAction(params,helper);
		super.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 点击影像路径的时间节点 更改摄像机
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward imagePathTreeItemChangeAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		TCDWorkspaceHelper helper = getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));
		params.put("imagePathTimeId", request.getParameter("imagePathTimeId"));
		// Like initRestrictionDesingAction, but identifies the node by imagePathTimeId instead of
		// imagePathId.
		JSONObject json =tcSceneService.imagePathTreeItemChangeAction(params,helper);
		super.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Streams an image file's bytes straight to the response. It first checks that the requested
	 * path lies inside the session's TCD workspace folder, and any other path gets no body.
	 */
	public ActionForward getImageAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		IOperateFile ioFile =FlexDAOFactory.getInstance().getOperateFile();
		File image = new File(Ixvavex.getUTFString(request.getParameter("path")));
		// 只发送本会话TCD工作空间下的图片
		if (!isInsideFolder(getTCDWorkspaceHelper(request).WORKSPACE_DIR, image)) {
			return null;
		}
		byte[] bs =ioFile.loadFile(image);
		OutputStream out = response.getOutputStream();
		out.write(bs);
		out.flush();
		// The output stream is closed here, so nothing else can be written to this response.
		out.close();
		return null;
	}
	/**
	 * 
	 * 根据方案 生成列数据返回
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward clickBuildDataButtonAction(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		// rexType, sizeType, count and type must all parse as int, or NumberFormatException ends
		// the request. size stays a string.
		int rexType = Integer.parseInt(request.getParameter("rexType"));
		int sizeType = Integer.parseInt(request.getParameter("sizeType"));
		String size = request.getParameter("size");
		int count =Integer.parseInt(request.getParameter("count"));
		int type = Integer.parseInt(request.getParameter("type"));
		JSONObject json = new JSONObject();
		json.put("flag", true);
		// RandomHelper builds the generated values, which are returned under list with flag true.
		List<String> dataStrList =RandomHelper.createValueByType(rexType,sizeType,size,count,type);
		json.put("list", dataStrList);
		
		super.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 更改 场景控件的名字
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateSceneNameAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		TCDWorkspaceHelper helper = getTCDWorkspaceHelper(request);
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("reqId", request.getParameter("reqId"));
		params.put("imageId", request.getParameter("imageId"));		
		params.put("timeId", request.getParameter("timeId"));
		// The new and old names are sent as received, along with reqId, imageId and timeId, and
		// the service and workspace helper apply the rename.
		params.put("sceneName", request.getParameter("sceneName"));
		params.put("oldName", request.getParameter("oldName"));
		JSONObject json =tcSceneService.updateSceneName(params,helper);
		super.writeResponse(response, json.toString());
		return null;
	}
}
