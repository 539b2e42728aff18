/*
 * Serves the data-pool screens over HTTP as a Struts dispatch action that returns JSON. Each
 * public method reads request parameters and adds the current project id from the session's
 * UserSummary. It packs them into a JSONObject, calls TcDataportService (loadAllCase uses
 * TestCaseService), and writes the returned JSON through writeResponse, returning null so Struts
 * forwards nowhere. Free-text parameters go through Ixvavex.getUTFString before reaching the
 * service. Two session attributes are shared: "Summary", read directly or through getUserSummary,
 * and "dpBean", a DataPortModel cached by loadColumnsValue. importDataPortFile first saves
 * uploaded files under a time-named temp folder and then passes the saved path to the service.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.model.DataPortModel;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcDataportService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcDataPortAction extends BaseAction {

 /**
  * Both services are taken from the ServiceFactory singleton when the action is constructed and
  * are then reused by every request this instance handles.
  */
 private TcDataportService dataportService = ServiceFactory.getInstance().getTcDataportService();
 private TestCaseService testCaseService = ServiceFactory.getInstance().getTestCaseService();
	/**
	 * Name of the folder under the context path where importDataPortFile stores uploads; a
	 * trailing slash is appended when the path is resolved.
	 */
	public static final String TEMPFILES = "tempFiles";
	/**
	 * Upper bound for the whole multipart request: 15 * 1024 * 1024 = 15,728,640 bytes, applied
	 * through setSizeMax.
	 */
	public static final int MAX_FILE_SIZE = 15 * 1024 * 1024;
	/**
	 * Charset that writeResponse sets on every JSON response.
	 */
	public static final String PAGEENCODING = "UTF-8";
	Logger logger = Logger.getLogger(TcDataPortAction.class);
	//load loadDataPortValue

	@SuppressWarnings({ "all" })
	public ActionForward loadDataPortValue(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		 // Sends the data pool id and project id to loadDynamicColumns and echoes the service's
		 // JSON unchanged.
		 JSONObject param = new JSONObject();
		 param.put("dpId",request.getParameter("dpId"));
		 param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject json = dataportService.loadDynamicColumns(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadColumnsValue(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		 JSONObject result = new JSONObject();
		 try {
			 // Gets the session's cached DataPortModel, or a fresh one if none is stored, so the
			 // loaded columns can be kept for later requests.
			 DataPortModel dpBean = getDataPortBean(request);
			 JSONObject param = new JSONObject();
			 param.put("dpId", request.getParameter("dpId"));
			 // isUsed is fixed at 2 here, whereas loadColumnAndValues forwards the client's value;
			 // what the number selects is decided inside the service.
			 param.put("isUsed", 2);
			 param.put("projectId", getUserSummary(request).getProjectID());
			 result = dataportService.loadColumnAndValues(param, getUserSummary(request).getLang());
			 dpBean.setResult(result);
			 // Writes the bean back so the next getDataPortBean call sees this result.
			 setDataPortBean(request, dpBean);	
		} catch (Exception e) {
			// Rethrown unchanged, so on failure no JSON body is written and the exception reaches
			// Struts.
			throw e;
		}
		writeResponse(response,result.toString());
		return null;

	}
	
	//文件导入
	@SuppressWarnings({ "all" })
	public ActionForward importDataPortFile(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		String realFilePath = "";
		JSONObject tmpResult = new JSONObject();
		// Set before parseRequest reads the body so that part headers, including file names, are
		// decoded as UTF-8.
		request.setCharacterEncoding("utf-8");
		// The base upload folder is created on first use; mkdirs also creates any missing parents.
		String saveDirectory = getContextPath(request, TEMPFILES+"/");
		File dirFile = new File(saveDirectory);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		// Each call writes into a subfolder named by StringUtil.getTime, keeping one request's
		// files apart from those of requests made at other times.
		saveDirectory = saveDirectory + File.separator + StringUtil.getTime();
		dirFile = new File(saveDirectory);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to 4 KB are held in memory and larger ones are buffered to temporary disk
			// files before item.write copies them to their final place.
			factory.setSizeThreshold(4 * 1024);
			ServletFileUpload upload = new ServletFileUpload(factory);
			// If the total request exceeds 15,728,640 bytes, parseRequest throws and the inner
			// catch handles it.
			upload.setSizeMax(MAX_FILE_SIZE);
	
			try {
				List fileItems = upload.parseRequest(request);
				Iterator iter = fileItems.iterator();
				 String itemName = "";
				 // Every file part is written to disk, but realFilePath is overwritten each time.
				 // With two files a.xls then b.xls, only the path ending in b.xls reaches the
				 // service.
				 while (iter.hasNext()){
					   FileItem item = (FileItem) iter.next();
					   if(!item.isFormField()){
						   itemName =  Ixvavex.formatFileName( item.getName());
						   realFilePath = saveDirectory+"/"+itemName;
						   item.write(new File(realFilePath));
					   }
				 }
			} catch (Exception e) {
				// Parse and write failures are only printed. Execution continues to the service
				// call with realFilePath holding whatever value it had when the failure occurred.
				e.printStackTrace();
			}
			 // dpId and type are read with getParameter, not from the parsed form fields, which
			 // the loop above skips. They therefore have to arrive in the query string.
			 JSONObject param = new JSONObject();
			 param.put("projectId",getUserSummary(request).getProjectID());
			 param.put("realFilePath",realFilePath);
			 param.put("dpId",request.getParameter("dpId"));
			 param.put("type",request.getParameter("type"));
			 tmpResult = dataportService.importDataPortExcel(param);
		}catch (Exception ex) {
			// The message is logged at both debug and error level and then rethrown, so no JSON
			// body is written.
			logger.debug(ex.getMessage());
			logger.error(ex.getMessage());
			throw ex;
		}
		writeResponse(response, tmpResult.toString());
		return null;
	}
	
 
	//getDataFromDataBase
	public ActionForward getDataFromDataBase(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		String connId = request.getParameter("dbConn");
		String sqlStr = request.getParameter("sql");
		String headers = request.getParameter("headers");
			JSONObject paramObj = new JSONObject();
			paramObj.put("connId", connId);
			// Only the SQL text is converted with getUTFString; connId and headers are passed
			// exactly as received.
			paramObj.put("sqlStr", Ixvavex.getUTFString(sqlStr));
			paramObj.put("headers", headers);
			paramObj.put("projectId", getUserSummary(request).getProjectID());
			JSONObject tmpResult = dataportService.getDataFromDataBase(paramObj);
			writeResponse(response, tmpResult.toString());
		return null;
	}
	
    //createDataIntoDB
	public ActionForward createDataIntoDB(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		String connId = request.getParameter("dbConn");
		String sqlStr = request.getParameter("sql");
		JSONObject paramObj = new JSONObject();
		// Unlike getDataFromDataBase, the connection id is converted too.
		paramObj.put("connId", Ixvavex.getUTFString(connId));
		paramObj.put("sqlStr", Ixvavex.getUTFString(sqlStr));
		paramObj.put("projectId", getUserSummary(request).getProjectID());
		JSONObject jsonObject = dataportService.createDataIntoDB(paramObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}
    
	//loadDBConnInfo
	@SuppressWarnings("static-access")
	public ActionForward loadDBConnInfo (ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject jsonObject = new JSONObject();
    	// The service is given the project id as a String, and its result is wrapped under the key
    	// jsonArr.
    	jsonObject.put("jsonArr", dataportService.loadDBConnInfo(getUserSummary(request).getProjectID().toString()));
        writeResponse(response, jsonObject.toString());
        return null;
	}
	
	
	
	//load loadBindingData
	@SuppressWarnings("static-access")
	public ActionForward loadBindingData (ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		JSONObject jsonreturn = null;
		param.put("dpId",request.getParameter("dpId"));
		param.put("projectId",getUserSummary(request).getProjectID());
    	// The service's JSON is written as is; jsonreturn starts as null and is always replaced by
    	// the service result.
    	jsonreturn  = dataportService.loadBindingData(param);
        writeResponse(response, jsonreturn.toString());
        return null;
	}
	
	
	//加载数据
	public ActionForward loadDataByDp(ActionMapping mapping,
			ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
			JSONObject jsonreturn = new JSONObject();
			String dpId = request.getParameter("dpId");
			JSONObject jsonparam = new JSONObject();
			// The project id comes straight from the session attribute "Summary" instead of
			// through getUserSummary.
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			jsonparam.put("dpId", dpId);
			jsonparam.put("projectId",summary.getProjectID());
			JSONArray jsonArr = dataportService.loadDataByDpId(jsonparam);
			// When the service returns null, the client receives an empty object {}. Otherwise it
			// receives {"jsonArr": ...}, filled by a second loadDataByDpId call with the same
			// parameters.
			if (jsonArr!=null) {
				jsonreturn = new JSONObject();
				jsonreturn.put("jsonArr",  dataportService.loadDataByDpId(jsonparam));
			}
			writeResponse(response, jsonreturn.toString());
		    return null;
		}
	
	/**
	 * getSession(false) only returns an existing session. A newly created model is not stored in
	 * the session until setDataPortBean is called.
	 */
	private DataPortModel getDataPortBean(HttpServletRequest request){
		HttpSession session = request.getSession(false);
		DataPortModel bean = (DataPortModel)session.getAttribute("dpBean");
		if(null == bean){	
			bean = new DataPortModel();
		}
		return bean;
	}
	
	/**
	 * Replaces any earlier "dpBean" in the existing session with the given model.
	 */
	private void setDataPortBean(HttpServletRequest request , DataPortModel bean){
		HttpSession session = request.getSession(false);
		session.removeAttribute("dpBean");
		session.setAttribute("dpBean", bean);
	}

	@Override
	protected void writeResponse(HttpServletResponse response, String data)	throws IOException {
		response.setCharacterEncoding(PAGEENCODING);
		response.setContentType("application/json");
		PrintWriter writer = response.getWriter();
		writer.print(data);
	}

	public ActionForward getSceneIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)throws IOException {
		JSONObject paramObj = new JSONObject();
		// The request parameter fkSceneId is stored under the key fk_scene_Id, which is the name
		// the service reads.
		paramObj.put("fk_scene_Id", request.getParameter("fkSceneId"));
		paramObj.put("type", request.getParameter("type"));
		paramObj.put("projectId", getUserSummary(request).getProjectID());
		JSONObject resultObj =  dataportService.loadSceneParam(paramObj);
		writeResponse(response, resultObj.toString());
		return null;
	}

	public ActionForward getCaseIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)throws IOException {
		JSONObject paramObj = new JSONObject();
		String tableName = request.getParameter("tableName");
		// The table name is forwarded raw, without getUTFString conversion.
		paramObj.put("tableName", tableName);
		paramObj.put("type", request.getParameter("type"));
		paramObj.put("projectId", getUserSummary(request).getProjectID());
		JSONObject resultObj = dataportService.loadCaseParam(paramObj);
		writeResponse(response, resultObj.toString());
		return null;
	}
	
	/*--------------------------数据池维护开始--------------------------*/
	/**
	 * 
	 * @Description:添加数据池
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException ActionForward
	 */
	public ActionForward addDataPort(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)throws IOException {
		JSONObject param = new JSONObject();
		// useType is passed raw, while the name and remark are converted for the service to store.
		param.put("useType", request.getParameter("useType"));
		param.put("dpName", Ixvavex.getUTFString(request.getParameter("dpName")));
		param.put("dpReMark", Ixvavex.getUTFString(request.getParameter("dpReMark")));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, dataportService.addDataPort(param).toString());
		return null;
	}
	/**
	 * 
	 * @Description:删除数据池
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws NumberFormatException
	 * @throws IOException ActionForward
	 */
	public ActionForward isDeleteDataPort(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)throws NumberFormatException, IOException {
		String dpId = request.getParameter("dpId");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
        // dpId must be a numeric string; a missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException before the service is called.
        writeResponse(response,dataportService.isDeleteDataPort(Integer.parseInt(dpId), summary.getProjectID()).toString());
		return null;
	}
	/**
	 * 
	 * @Description:更新数据池
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException ActionForward
	 */
	public ActionForward updateDataPort(ActionMapping mapping,ActionForm form , HttpServletRequest request,
            HttpServletResponse response)throws IOException {
	    JSONObject param = new JSONObject();
	    // Updating uses the keys id, name and remark, while addDataPort uses dpName and dpReMark.
	    // Each service method expects its own key set.
	    param.put("id", request.getParameter("dpId"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("dpName")));
		param.put("remark", Ixvavex.getUTFString(request.getParameter("dpReMark")));
		param.put("useType", request.getParameter("useType"));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, dataportService.updateDataPort(param).toString());
		return null;
	}
	/*--------------------------数据池维护结束--------------------------*/

	//load DataPort
	public ActionForward loadDataPort(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		 JSONObject param = new JSONObject();
		 // Optional name filter, converted before lookup; the project id scopes the result.
		 param.put("name",Ixvavex.getUTFString(request.getParameter("name")));
		 param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject json = dataportService.loadDataPort(param);
	    writeResponse(response, json.toString());
		return null;
	}
	
	
	
	/*--------------------------被依赖库开始--------------------------*/
	
	/**
	 * 
	 * @Description:链接数据库配置
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException ActionForward
	 */
	public ActionForward configDBConn(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException {
		JSONObject obj = new JSONObject();
		// All six connection fields are converted. The project id is passed as a separate String
		// argument rather than inside the object.
		obj.put("userName", Ixvavex.getUTFString(request.getParameter("userName")));
		obj.put("password", Ixvavex.getUTFString(request.getParameter("password")));
		obj.put("url", Ixvavex.getUTFString(request.getParameter("url")));
		obj.put("driver", Ixvavex.getUTFString(request.getParameter("driver")));
		obj.put("connName", Ixvavex.getUTFString(request.getParameter("connName")));
		obj.put("type", Ixvavex.getUTFString(request.getParameter("type")));
		UserSummary summary = (UserSummary) request.getSession()
		.getAttribute("Summary");
		writeResponse(response,dataportService.configDBConn(obj,summary.getProjectID().toString()).toString());
		return null;
	}

	public ActionForward updateDBConnInfo(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException {
		JSONObject obj = new JSONObject();
		// The connection id stays unconverted. Unlike configDBConn, the project id and the fromAtf
		// flag travel inside the object.
		obj.put("id", request.getParameter("id"));
		obj.put("userName", Ixvavex.getUTFString(request.getParameter("userName")));
		obj.put("password", Ixvavex.getUTFString(request.getParameter("password")));
		obj.put("url", Ixvavex.getUTFString(request.getParameter("url")));
		obj.put("driver", Ixvavex.getUTFString(request.getParameter("driver")));
		obj.put("connName", Ixvavex.getUTFString(request.getParameter("connName")));
		obj.put("projectId", getUserSummary(request).getProjectID());
		obj.put("fromAtf", request.getParameter("fromAtf"));
		writeResponse(response,dataportService.updateDBConnInfo(obj).toString());
		return null;
	}
	/**
	 * 
	 * @Description: 根据ids字符串删除链接数据库信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException ActionForward
	 */
	public ActionForward deleteDBConnInfo(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException {
		JSONObject paramObj = new JSONObject();
		// ids is forwarded as one raw string; splitting it into individual ids happens in the
		// service.
		paramObj.put("ids", request.getParameter("ids"));
		paramObj.put("projectId", getUserSummary(request).getProjectID());
		paramObj.put("fromAtf", request.getParameter("fromAtf"));
		writeResponse(response,dataportService.deleteDBConnInfo(paramObj).toString());
		return null;
	}
	/*---------------------被依赖库结束---------------------*/

	public ActionForward paramsBindingCols(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException {
		String type = request.getParameter("type");
		String fkId = request.getParameter("fkId");
		String checkType = request.getParameter("checkType");
		String dpId = request.getParameter("dpId");
        JSONObject paramObj = new JSONObject();
        paramObj.put("type", type);
        paramObj.put("fkId", fkId);
        paramObj.put("colName", Ixvavex.getUTFString(request.getParameter("colName")));
        paramObj.put("groupName", Ixvavex.getUTFString(request.getParameter("groupName")));
        paramObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
        paramObj.put("paramName", Ixvavex.getUTFString(request.getParameter("paramName")));
        // The parameter checkType is stored under the key chckType, the spelling the service
        // reads.
        paramObj.put("chckType", checkType);
        paramObj.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
        paramObj.put("dpId", dpId);
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
        paramObj.put("projectId", summary.getProjectID());
        // The binding records the session user's name under userName.
        paramObj.put("userName", summary.getUserName());
		writeResponse(response,dataportService.paramsBindingCols(paramObj).toString());
		return null;
	}
	public ActionForward updateParamsBindingCols(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException {
		JSONObject paramObj = new JSONObject();
		paramObj.put("id",request.getParameter("id"));
		paramObj.put("colName",Ixvavex.getUTFString(request.getParameter("colName")));
		paramObj.put("chckType",request.getParameter("checkType"));
		paramObj.put("desc",Ixvavex.getUTFString(request.getParameter("desc")));
		paramObj.put("projectId",getUserSummary(request).getProjectID());
		// Here the user name goes under the lowercase key username, unlike paramsBindingCols,
		// which uses userName.
		paramObj.put("username",getUserSummary(request).getUserName());
		JSONObject json = dataportService.updateParamsBindingCols(paramObj);
		writeResponse(response,json.toString());
		return null;
	}
	/**
	 * 
	 * @Description:通过ids-字符串删除
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException ActionForward
	 */
	public ActionForward deleteParamsBindingCols(ActionMapping mapping,ActionForm form, HttpServletRequest request, 
			HttpServletResponse response)throws IOException {
		String bindingId = request.getParameter("ids");
        JSONObject paramObj = new JSONObject();
        paramObj.put("ids", bindingId);
        paramObj.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response,dataportService.deleteParamsBindingCols(paramObj).toString());
		return null;
	}
	
	@SuppressWarnings("static-access")
	public ActionForward delDataByCondition(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response)throws IOException {
		// The service receives names, state and dpId as a positional array, so their order is part
		// of the contract with delDataByCondition.
		String names = Ixvavex.getUTFString(request.getParameter("names"));
		String state = request.getParameter("state");
		String dpId = request.getParameter("dpId");
		String[] arrays = {names,state,dpId};
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("projectId", summary.getProjectID());
		writeResponse(response, dataportService.delDataByCondition(arrays,jsonParam).toString());
		return null;
	}
	
	public ActionForward updateDataState(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response)throws IOException {
		// row must parse as an int. NumberFormatException is unchecked, so it propagates even
		// though only IOException is declared.
		int rowflag = Integer.parseInt(request.getParameter("row"));
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		writeResponse(response,dataportService.updateDataState(rowflag,summary.getProjectID().toString()).toString());
		return null;
	}
	
	//加载全部需求
    public ActionForward loadAllReq(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response)throws IOException {
    	JSONObject param = new JSONObject();
    	param.put("projectId", getUserSummary(request).getProjectID());
    	param.put("parentId", request.getParameter("parentId"));
		JSONObject jsonResult = dataportService.loadAllReq(param);
		writeResponse(response, jsonResult.toString());
		return null;
	}
	
    //加载各模块下测试用例树
  public ActionForward loadAllCase(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException {
		// The case tree comes from TestCaseService rather than the data-pool service. It is built
		// for the given parent node within the session's project.
		String parentId = request.getParameter("parentId");
		JSONObject jsonRsult = new JSONObject();
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", summary.getProjectID());
		jsonObj.put("parentId", parentId);
		// queryStr is always sent as an empty string from this entry point.
		jsonObj.put("queryStr","");
		// The tree is wrapped under jsonArr, the same envelope used by loadDBConnInfo and
		// loadDataByDp.
		jsonRsult.put("jsonArr", testCaseService.loadCaseTree(jsonObj));
		writeResponse(response, jsonRsult.toString());
		return null;
	}
    /**
     * 加载flex表格的所有数据
     */
    public ActionForward loadColumnAndValues(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		//获取国际化
		String lang = getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("dpId",request.getParameter("dpId"));
		// isUsed is taken from the client, and unlike loadColumnsValue the result is not cached in
		// the session.
		param.put("isUsed",request.getParameter("isUsed"));
		param.put("projectId",summary.getProjectID());
		JSONObject json = dataportService.loadColumnAndValues(param,lang);
		writeResponse(response, json.toString());
		return null;
	}
    
	public ActionForward addColumnFromSeq(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		// The new column's name is converted; dpId identifies the pool that gains the column.
		param.put("columnName",Ixvavex.getUTFString(request.getParameter("columnName")));
		param.put("dpId",request.getParameter("dpId"));
		param.put("projectId",summary.getProjectID());
		JSONObject json = dataportService.addColumnFromSeq(param);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward deleteColumn(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		// The column to drop is forwarded as received, without conversion.
		param.put("deleteColumn",request.getParameter("deleteColumn"));
		param.put("dpId",request.getParameter("dpId"));
		param.put("projectId",summary.getProjectID());
		JSONObject json = dataportService.deleteColumn(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	
	public ActionForward addColumnsValue(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		param.put("dpId",request.getParameter("dpId"));
		// The text fields mark, colValue and inputSql are converted, while connId is passed raw.
		param.put("mark",Ixvavex.getUTFString(request.getParameter("mark")));
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("colValue",Ixvavex.getUTFString(request.getParameter("colValue")));
		param.put("connId",request.getParameter("connId"));
		param.put("inputSql",Ixvavex.getUTFString(request.getParameter("inputSql")));
		writeResponse(response, dataportService.addColumnsValue(param).toString());
		return null;
	}
	
	public ActionForward loadDataPoolSql(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		// Returns the SQL stored for the pool identified by dpId within the current project.
		param.put("dpId", request.getParameter("dpId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response,dataportService.loadDataPoolSql(param).toString());
		return null;
	}
	public ActionForward deleteUsedData(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		// ids is a raw string of identifiers that the service splits and deletes.
		param.put("ids", request.getParameter("ids"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json = dataportService.deleteUsedData(param);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 运行时加载表格数据
	 */
    public ActionForward loadColumnAndValuesForCase(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		//获取国际化
		String lang = getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		// Loads grid data at run time by table name rather than by pool id. runCaseId and loadType
		// are forwarded for the service to interpret.
		param.put("tableName",request.getParameter("tableName"));
		param.put("projectId",summary.getProjectID());
		param.put("runCaseId",request.getParameter("runCaseId"));
		param.put("loadType",request.getParameter("loadType"));
		JSONObject json = dataportService.loadColumnAndValuesForCase(param,lang);
		writeResponse(response, json.toString());
		return null;
	}
    /**
	 * 运行用例是使用预留数据
	 */
	public ActionForward useHandData(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		// pkId selects the reserved data row and runCaseId the running case it is applied to.
		param.put("pkId",request.getParameter("pkId"));
		param.put("runCaseId",request.getParameter("runCaseId"));
		param.put("projectId",summary.getProjectID());
		JSONObject json = dataportService.useHandData(param);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 批量保存多行入参绑定数据
	 */
  public ActionForward paramsBindingColsBat(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
	  //获取所需参数
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject params = new JSONObject();
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("fk_scene_id", request.getParameter("fk_scene_id"));
		params.put("udbName", Ixvavex.getUTFString(request.getParameter("udbName")));
		// detail is converted and then parsed as a JSON array. Malformed text makes
		// JSONArray.fromObject throw before the service is reached.
		params.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))));
		JSONObject json = dataportService.paramsBindingColsBat(params);
		writeResponse(response, json.toString());
		return null;
	}
  
    public ActionForward loadColumns(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException {
    	// Returns the column definitions of the pool given by dpId, scoped to the session's
    	// project.
    	UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("dpId",request.getParameter("dpId"));
		param.put("projectId",summary.getProjectID());
		JSONObject json = dataportService.loadColumns(param);
		writeResponse(response, json.toString());
		return null;
	}
}
