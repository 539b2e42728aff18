/*
 * Serves a report-configuration client over HTTP with JSON replies: it parses query statements
 * into structure beans, runs them, adds, edits and deletes query items and their group tree, and
 * stores uploaded pictures. Most handlers read request parameters, turn them into
 * QueryStructureBean, VariableBean, QueryTitleBean or TmReportQueryinfo objects, hand persistence
 * to the shared reportSysService field, write the JSON text with writeResponse and return null so
 * Struts forwards nowhere. The query path runs getAnalysisStructure, then processReportParameters,
 * then queryForResult, the last taking back the text forms the second one emits. The add and edit
 * saves share validateCodeandName, getVariableBeansFromJson, getTitlesFromJson and
 * initStructureBean.
 */
package com.ixvavex.report.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.engine.QueryConditionAnalysisor;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoGroup;
import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.upload.HttpFileUpload;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The only field declared here is the service reference, so request data lives in local variables
 * of each handler and the handlers do not depend on one another's calls.
 */
public class ReportSysAction extends BaseAction {

	/**
	 * Obtained once per action instance from the service factory; all lookups, saves, deletions
	 * and reference checks below go through this one object.
	 */
	private IReportSysService reportSysService = ServiceFactory.getInstance().getReportSys();

	/**
	 * 解析查询语句
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAnalysisStructure(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String type = request.getParameter("type");
		//内置数据项或者自定义数据项的sql语句
		String qrySql = Ixvavex.getUTFString(request.getParameter("qrySql"));
		// The type parameter and the SQL text together pick the analyser through analysisType.
		// Parsing happens before the try block, so an exception thrown by the analyser propagates
		// to the caller instead of producing the flag=false reply; only the serialisation steps
		// below are caught.
		QueryStructureBean queryStructure = QueryConditionAnalysisor.getAnalysisor(QueryConditionAnalysisor.analysisType(QueryInfoType.getQueryInfoType(type), qrySql)).analysisQueryStructure(qrySql, request);
		JSONObject json = new JSONObject();
		JSONObject paremeterModel = new JSONObject();
		JSONArray dataList = new JSONArray();
		try {
			// The variables are sent twice: alone as dataList and again inside paremeterModel as
			// part of the whole serialised bean.
			dataList = JSONArray.fromObject(queryStructure.getVariables());
			paremeterModel = JSONObject.fromObject(queryStructure);

			//构造Json对象，查询语句对象
			json.put("paremeterModel", paremeterModel);
			//构造Json对象，查询语句中的条件
			json.put("dataList", dataList);
			// needPopupValues tells the client whether the statement has conditions needing
			// values; a null or empty variable list, as judged by ValidationUtil, gives false.
			if (ValidationUtil.isNotEmpty(queryStructure.getVariables())) {
				//有查询条件
				json.put("needPopupValues", true);
			} else {
				//无查询条件
				json.put("needPopupValues", false);
			}
			json.put("flag", true);
		} catch (Exception e) {
			// If either fromObject call throws, the paremeterModel and dataList keys are never
			// added, so the reply holds only flag=false and a fixed message meaning the statement
			// format is incorrect.
			json.put("flag", false);
			json.put("errorInfo", "查询语句格式不正确");
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 模拟运行
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward processReportParameters(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Rebuilds the structure from the posted SQL, the type, subtype and group parameters and
		// the edited variables JSON in data; see initQueryStructureBean for which parameters must
		// be numeric.
		QueryStructureBean queryStructure = initQueryStructureBean(request);

		JSONObject json = new JSONObject();
		JSONArray queryVariables = new JSONArray();
		queryVariables = JSONArray.fromObject(queryStructure.getVariables());

		JSONObject paremeterModel = new JSONObject();
		paremeterModel = JSONObject.fromObject(queryStructure);

		json.put("queryStructure", paremeterModel); // 构造Json对象
		// The Str keys carry the same content as text; queryForResult expects text of this shape
		// in its strStructureBean and strStructureVariables parameters.
		json.put("queryStructureStr", paremeterModel.toString()); // 构造Json对象
		json.put("queryVariables", queryVariables); // 构造Json对象
		json.put("queryVariablesStr", queryVariables.toString()); // 构造Json对象，查询条件的值

		writeResponse(response, json.toString());

		return null;
	}

	public ActionForward queryForResultCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return null;
	}

	public ActionForward queryForResult(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Both parameters hold JSON text: one object for the structure bean and one array of
		// variable objects.
		String strStructureBean = Ixvavex.getUTFString(request.getParameter("strStructureBean"));
		String strStructureVariables = Ixvavex.getUTFString(request.getParameter("strStructureVariables"));

		JSONObject json = new JSONObject();

		// Variables are parsed separately into typed VariableBean objects and replace those of the
		// structure bean only when the list is not empty; with an empty array the variables
		// carried inside strStructureBean are kept.
		List<VariableBean> variables = getVariableBeansFromJson(strStructureVariables);
		JSONObject object = JSONObject.fromObject(strStructureBean);
		QueryStructureBean queryStructureBean = (QueryStructureBean) JSONObject.toBean(object, QueryStructureBean.class);
		if (ValidationUtil.isNotEmpty(variables)) {
			queryStructureBean.setVariables(variables);
		}
		QueryResultBean result = null;
		try {
			// The processor is chosen from the structure's queryInfoType. When the result type
			// equals the ordinal of QueryInfoSubType.DATALIST, a second processCount call fills in
			// the row count only if process left it empty; any other type reports a count of 1.
			result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(queryStructureBean.getQueryInfoType())).process(queryStructureBean);
			if (result.getQueryStructure().getQueryInfoType() == QueryInfoSubType.DATALIST.ordinal()) {
				if (ValidationUtil.isEmpty(result.getResutlCount())) {
					result.setResutlCount(QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(queryStructureBean.getQueryInfoType())).processCount(queryStructureBean));
				}
			} else {
				result.setResutlCount(1);
			}
		} catch (Exception e) {
			// If the failure happens before process returns, result stays null, so the block below
			// is skipped and the client gets flag=error with a fixed message meaning the SQL
			// statement is wrong.
			log.error(e.getMessage());
			json.put("flag", "error");
			json.put("resultJson", "sql语句有误,请检查.");
		}
		// Success is judged by result being non-empty, not by the absence of an exception: if
		// processCount throws after result was assigned, the error flag set above is overwritten
		// with succeed.
		if (ValidationUtil.isNotEmpty(result)) {
			json.put("flag", "succeed");
			JSONObject resultJson = new JSONObject();
			JsonConfig config = new JsonConfig();
			// Non-string keys are allowed so maps inside the result whose keys are not strings can
			// still be serialised.
			config.setAllowNonStringKeys(true);
			resultJson = JSONObject.fromObject(result, config);
			json.put("resultJson", resultJson);
		}
		writeResponse(response, json.toString());
		return null;
	}

	// 解析json生成对象
	private List<VariableBean> getVariableBeansFromJson(String strStructureVariables) {
		// 解析修改后的查询条件
		JSONArray parameterArray = JSONArray.fromObject(strStructureVariables);
		// Array order is kept in the list. Unlike getTitlesFromJson, conversion errors are not
		// caught here and reach the calling handler.
		List<VariableBean> variables = new ArrayList<VariableBean>();
		VariableBean variableBean = null;
		// Every element must be a JSON object, since getJSONObject fails on any other element
		// type.
		for (int i = 0; i < parameterArray.size(); i++) {
			JSONObject object = parameterArray.getJSONObject(i);
			variableBean = new VariableBean();
			variableBean = (VariableBean) JSONObject.toBean(object, VariableBean.class);
			variables.add(variableBean);
		}
		return variables;
	}

	/**
	 * Converts a JSON array of title definitions into QueryTitleBean objects in array order.
	 * Errors inside the loop are printed and swallowed, so the list holds only titles converted
	 * before the first bad element; for example a three-element array whose second element fails
	 * yields one title. A malformed array string fails at fromObject, outside the try, and
	 * propagates.
	 */
	private List<QueryTitleBean> getTitlesFromJson(String strTitleDefine) {
		JSONArray titleArray = JSONArray.fromObject(strTitleDefine);
		List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();
		try {
			for (int i = 0; i < titleArray.size(); i++) {
				JSONObject object = titleArray.getJSONObject(i);
				QueryTitleBean titleBean = new QueryTitleBean();
				titleBean = (QueryTitleBean) JSONObject.toBean(object, QueryTitleBean.class);
				titles.add(titleBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return titles;
	}

	
	/**
	 * Builds a QueryStructureBean from qrySql, queryInfoType, queryInfoSubType, groupId and the
	 * variables JSON in data. The three numeric parameters must be present integers:
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text, and that reaches
	 * processReportParameters uncaught.
	 */
	private QueryStructureBean initQueryStructureBean(HttpServletRequest request) {
		// data is decoded only when present; a missing parameter passes null on to
		// getVariableBeansFromJson.
		String strParameters = request.getParameter("data") == null ? null : Ixvavex.getUTFString(request.getParameter("data"));
		String queryInfoType = request.getParameter("queryInfoType");
		String queryInfoSubType = request.getParameter("queryInfoSubType");
		String qrySql = Ixvavex.getUTFString(request.getParameter("qrySql"));
		String groupId = request.getParameter("groupId");
		// 解析修改后的查询条件
		List<VariableBean> variables = getVariableBeansFromJson(strParameters);
		QueryStructureBean queryStructure = new QueryStructureBean();
		// 查询语句输入框中的sql值
		queryStructure.setExpression(qrySql);
		queryStructure.setQueryInfoType(Integer.parseInt(queryInfoType));
		queryStructure.setQueryInfoSubType(Integer.parseInt(queryInfoSubType));
		queryStructure.setVariables(variables);
		queryStructure.setGroupId(Integer.parseInt(groupId));
		return queryStructure;
	}

	/**
	 * 新增保存
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doAddSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String code = Ixvavex.getUTFString(request.getParameter("code"));
		String name = Ixvavex.getUTFString(request.getParameter("name"));
		String groupId = request.getParameter("groupId");
		// Id -1 is passed, so any stored item found with the same code, or the same name in this
		// group, counts as a duplicate unless its id is -1; a non-empty message skips saving and
		// is returned with flag=false.
		String result = validateCodeandName(groupId, name, code, -1);
		JSONObject json = new JSONObject();
		boolean flag = false;
		if (ValidationUtil.isEmpty(result)) {
			String sourceType = request.getParameter("sourceType");
			QueryStructureBean queryStructureBean = null;
			List<VariableBean> variables = null;
			List<QueryTitleBean> titles = null;

			// sourceType 0 builds the bean from the posted structure, variable and title JSON; any
			// other value builds it from the flat fields dataType, dataValue and type, and titles
			// and variables are passed to the service as null.
			if ("0".equals(sourceType)) {
				// sourceType=0代表自定义数据项
				String strStructure = Ixvavex.getUTFString(request.getParameter("strQueryStructureDefine"));
				String strStructureVariables = Ixvavex.getUTFString(request.getParameter("strVariableDefine"));
				String strTitleDefine = Ixvavex.getUTFString(request.getParameter("strTitleDefine"));
				variables = getVariableBeansFromJson(strStructureVariables);
				titles = getTitlesFromJson(strTitleDefine);
				JSONObject object = JSONObject.fromObject(strStructure);
				queryStructureBean = (QueryStructureBean) JSONObject.toBean(object, QueryStructureBean.class);
				// initStructureBean runs after toBean, so the code, name and aggregate settings
				// from request parameters override any values in the structure JSON; it runs
				// outside the try below, so a non-numeric aggregate value aborts the request.
				initStructureBean(request, queryStructureBean);
				queryStructureBean.setName(name);
				queryStructureBean.setSourceType(Integer.parseInt(sourceType));
				queryStructureBean.setProject_id(getUserSummary(request).getProjectID());
			} else {
				// 内置数据项,不解析变量和返回值,所有值直接获取
				queryStructureBean = new QueryStructureBean();
				queryStructureBean.setSourceType(Integer.parseInt(sourceType));
				queryStructureBean.setDataType(Integer.parseInt(request.getParameter("dataType")));
				queryStructureBean.setDataValue(Ixvavex.getUTFString(request.getParameter("dataValue")));
				queryStructureBean.setQueryInfoType(Integer.parseInt(request.getParameter("type")));
				queryStructureBean.setCode(code);
				queryStructureBean.setName(name);
				queryStructureBean.setProject_id(getUserSummary(request).getProjectID());
				// Column widths are read only for sourceType 1 with dataType 2, and only when the
				// parameter is not blank; otherwise the width stays unset.
				if (queryStructureBean.getSourceType() == 1 && queryStructureBean.getDataType() == 2) {
					String dataColWidth = Ixvavex.getUTFString(request.getParameter("dataColWidth"));
					if (StringUtil.isNotBlank(dataColWidth)) {
						queryStructureBean.setDateColWidth(dataColWidth);
					}
				}
			}
			try {
				// groupId is parsed here inside the try, so a bad value ends in the generic
				// add-failed message rather than an uncaught exception.
				queryStructureBean.setGroupId(Integer.parseInt(request.getParameter("groupId")));
				// A false return and a thrown exception give the same message meaning adding the
				// data item failed, and flag stays false in both.
				flag = reportSysService.addQueryItem(queryStructureBean, titles, variables);
				if (flag) {
					result = "添加成功.";
				} else {
					result = "添加数据项出错.";
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				result = "添加数据项出错.";
			}
		}
		// result holds the duplicate message, the success text or the error text; flag is true
		// only after the service reported success.
		json.put("result", result);
		json.put("flag", flag);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Returns an empty string when both checks pass, otherwise one or two concatenated messages.
	 * Code is looked up across all items, name only within groupId, and a match counts only when
	 * its id differs from id. Example: editing item 7 whose code belongs to item 7 passes, while a
	 * code match on item 9 adds the code message.
	 */
	private String validateCodeandName(String groupId, String name, String code, int id) {
		String result = "";
		TmReportQueryinfo info = reportSysService.getInfosByCode(code);
		// 验证代码是否已经存在
		if (info != null && info.getId() != id) {
			result += "数据项编码: [" + code + "] 已经存在.";
		}
		info = reportSysService.getInfosByName(groupId, name);
		if (info != null && info.getId() != id) {
			result += "数据项名称: [" + name + "] 已经存在.";
		}

		return result;
	}

	/**
	 * 点击组树时候取组下面的所有数据项目
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getQueryInfos(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// page and rows are required integers handed to the service for paging; parseInt throws on
		// a missing value and nothing is written.
		Integer page = Integer.parseInt(request.getParameter("page"));
		Integer rows = Integer.parseInt(request.getParameter("rows"));
		Integer type = -1;
		Integer groupId = Integer.parseInt(request.getParameter("groupId"));
		TmReportQueryinfo info = new TmReportQueryinfo();
		info.setGroupId(groupId);
		// Name, code and type filters are set only when supplied, so an absent parameter leaves
		// that field unset instead of filtering on an empty value; tier is sent as an empty string
		// when missing.
		if (ValidationUtil.isNotEmpty(request.getParameter("name"))) {
			info.setName(Ixvavex.getUTFString(request.getParameter("name")));
		}
		if (ValidationUtil.isNotEmpty(request.getParameter("code"))) {
			info.setCode(Ixvavex.getUTFString(request.getParameter("code")));
		}
		// 查询条件类型
		if (ValidationUtil.isNotEmpty(request.getParameter("type"))) {
			info.setType(Integer.parseInt(request.getParameter("type")));
		}
		if (ValidationUtil.isNotEmpty(request.getParameter("tier"))) {
			// 当前列表所在的数据项分组树的层级
			info.setGroupTier(request.getParameter("tier"));
		} else {
			info.setGroupTier("");
		}

		List<TmReportQueryinfo> infos = reportSysService.getQueryInfos(info, page, rows);

		// Child item and parameter collections are cleared on the returned entities before
		// serialisation so they are left out of the rows.
		for (TmReportQueryinfo tmReportQueryinfo : infos) {
			tmReportQueryinfo.setTmReportQueryinfoItems(null);
			tmReportQueryinfo.setTmReportQueryinfoParemeters(null);
		}
		JSONArray infosJson = new JSONArray();
		infosJson = JSONArray.fromObject(infos);

		JSONObject json = new JSONObject();
		json.put("rows", infosJson);
		// total is counted from the same filter object without paging, so it is the size of the
		// whole match, not of this page.
		json.put("total", reportSysService.getQueryInfosCount(info));
		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * 取所有的数据项列表,获取后台配置的sql语句列表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getSqlListNew(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();

		TmReportQueryinfo info = new TmReportQueryinfo();
		// An empty filter object is passed, so which items are listed is decided by the service;
		// only five fields of each are copied into the reply.
		List<TmReportQueryinfo> infos = reportSysService.getQueryInfosNew(info);

		JSONArray infosJson = new JSONArray();
		for (TmReportQueryinfo tm : infos) {
			JSONObject temp = new JSONObject();
			temp.put("id", tm.getId());
			temp.put("name", tm.getName());
			temp.put("qrySql", tm.getQrySql());
			temp.put("description", tm.getDescription());
			temp.put("dataType", tm.getDataType());
			infosJson.add(temp);
		}
		// flag reports whether any item was found; rows is sent even when it is empty.
		if (infosJson.size() > 0) {
			json.put("flag", true);
		} else {
			json.put("flag", false);
		}
		json.put("rows", infosJson);

		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * 删除数据项
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteInfos(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String infoIds = request.getParameter("infoIds");// 选中的行的id以:隔开
		String infoNames = Ixvavex.getUTFString(request.getParameter("infoNames"));
		JSONObject json = new JSONObject();
		try {
			// Ids are split on ':' and names on '<=:::=>', e.g. '3:5' gives [3, 5]. A missing
			// infoIds makes split throw inside the try, which ends in the generic deletion-failed
			// reply.
			List<String> idList = Arrays.asList(infoIds.split(":"));
			List<String> nameList = Arrays.asList(infoNames.split("<=:::=>"));// 选中的行的"name"以<=:::=>隔开
			Map<String, String> map = reportSysService.validateDelete(idList, nameList);
			// A non-empty map means deletion is refused: each entry becomes one message naming the
			// data item (key) and the templates referencing it (value), followed by a request to
			// delete the templates first, and nothing is deleted.
			if (map != null && map.size() > 0) {// 返回值不为空说明有被报表模板引用
				json.put("flag", false);
				Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
				String validateResult = "";
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					validateResult += "数据项[" + entry.getKey() + "]" + "已经被报表模板:[" + entry.getValue() + "]引用.";
				}
				validateResult += "请先删除模板.";
				json.put("info", validateResult);
			} else {
				// Deletion runs only when no references were reported, and receives the ids only.
				reportSysService.deleteQueryInfos(idList);
				json.put("flag", true);
			}

		} catch (Exception e) {
			log.error(e);
			json.put("result", 0);
			json.put("flag", false);
			json.put("info", "删除失败");
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 检查数据项是否已被报表模板引用
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkIsInUse(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		// flag starts true and is cleared when the single-id validateDelete overload returns
		// non-blank template names, or when the lookup throws; the names are shown in a message
		// saying the item may not be modified.
		json.put("flag", true);
		try {
			String id = request.getParameter("id");
			List<String> ids = new ArrayList<String>();
			ids.add(id);
			String templateNames = reportSysService.validateDelete(ids);
			if (StringUtil.isNotBlank(templateNames)) {
				json.put("flag", false);
				json.put("errInfo", "当前数据项已经被报表模板:[" + templateNames + "]引用,不允许修改");
			}
		} catch (Exception e) {
			log.error(e);
			json.put("flag", false);
			json.put("errInfo", "查询引用报表模板失败");
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 初始化编辑数据项
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doEditInit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String recordId = request.getParameter("recordId");
		// recordId must be an integer; the item's child collections are cleared before
		// serialisation, as in getQueryInfos.
		TmReportQueryinfo info = reportSysService.getQueryInfoById(Integer.parseInt(recordId));
		info.setTmReportQueryinfoItems(null);
		info.setTmReportQueryinfoParemeters(null);
		// For dataType 2 with a value, dataValue and dataColWidth are parsed as JSON objects and
		// written back as JSON text, so both stored strings must hold JSON object text or the
		// request fails.
		if (info.getDataType() == 2 && info.getDataValue() != null) {
			info.setDataValue(JSONObject.fromObject(info.getDataValue()).toString());
			info.setDataColWidth(JSONObject.fromObject(info.getDataColWidth()).toString());
		}
		JSONObject jsonInfo = JSONObject.fromObject(info);
		JSONObject json = new JSONObject();
		json.put("info", jsonInfo);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 编辑保存
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doEditSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String code = Ixvavex.getUTFString(request.getParameter("code"));
		String name = Ixvavex.getUTFString(request.getParameter("name"));
		String groupId = request.getParameter("groupId");
		String strId = request.getParameter("id");
		// The item's own id is passed so its current code and name are not reported as duplicates;
		// id must be an integer or parseInt throws before any reply is written.
		String result = validateCodeandName(groupId, name, code, Integer.parseInt(strId));
		String sourceType = request.getParameter("sourceType");
		JSONObject json = new JSONObject();
		boolean flag = false;
		if (ValidationUtil.isEmpty(result)) {
			QueryStructureBean queryStructureBean = null;
			List<VariableBean> variables = null;
			List<QueryTitleBean> titles = null;
			// Same two branches as doAddSave, with the id set as queryInfoId to identify the item;
			// in the custom branch initStructureBean again runs outside the try.
			if ("0".equals(sourceType)) {
				// 自定义数据项
				String strStructure = Ixvavex.getUTFString(request.getParameter("strQueryStructureDefine"));
				String strStructureVariables = Ixvavex.getUTFString(request.getParameter("strVariableDefine"));
				String strTitleDefine = Ixvavex.getUTFString(request.getParameter("strTitleDefine"));
				variables = getVariableBeansFromJson(strStructureVariables);
				titles = getTitlesFromJson(strTitleDefine);
				JSONObject object = JSONObject.fromObject(strStructure);
				queryStructureBean = (QueryStructureBean) JSONObject.toBean(object, QueryStructureBean.class);
				queryStructureBean.setQueryInfoId(request.getParameter("id"));
				queryStructureBean.setSourceType(Integer.parseInt(sourceType));
				initStructureBean(request, queryStructureBean);
				queryStructureBean.setProject_id(getUserSummary(request).getProjectID());

			} else {
				// 内置数据项,不解析变量和返回值,所有值直接获取
				queryStructureBean = new QueryStructureBean();
				queryStructureBean.setQueryInfoId(request.getParameter("id"));
				queryStructureBean.setCode(code);
				queryStructureBean.setName(name);
				queryStructureBean.setSourceType(Integer.parseInt(sourceType));
				queryStructureBean.setDataType(Integer.parseInt(request.getParameter("dataType")));
				queryStructureBean.setDataValue(Ixvavex.getUTFString(request.getParameter("dataValue")));
				queryStructureBean.setQueryInfoType(Integer.parseInt(request.getParameter("type")));
				if (queryStructureBean.getSourceType() == 1 && queryStructureBean.getDataType() == 2) {
					String dataColWidth = Ixvavex.getUTFString(request.getParameter("dataColWidth"));
					if (StringUtil.isNotBlank(dataColWidth)) {
						queryStructureBean.setDateColWidth(dataColWidth);
					}
				}
			}
			try {
				queryStructureBean.setGroupId(Integer.parseInt(request.getParameter("groupId")));
				// Project id and group id are set here for both branches, after the
				// branch-specific setup.
				queryStructureBean.setProject_id(getUserSummary(request).getProjectID());
				// saveQueryItem's boolean picks the message; false and a thrown exception give the
				// same edit-failed text with flag=false.
				flag = reportSysService.saveQueryItem(queryStructureBean, titles, variables);
				if (flag) {
					result = "修改成功.";
				} else {
					result = "修改数据项出错.";
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				result = "修改数据项出错.";
			}
		}
		json.put("result", result);
		json.put("flag", flag);
		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * Copies code, name and four aggregate settings from the request into an existing bean. Each
	 * aggregate parameter is applied only when not empty, so an omitted one keeps the value toBean
	 * produced from the structure JSON; a present but non-numeric value throws
	 * NumberFormatException to the calling save handler.
	 */
	private void initStructureBean(HttpServletRequest request, QueryStructureBean queryStructureBean) {
		queryStructureBean.setCode(Ixvavex.getUTFString(request.getParameter("code")));
		queryStructureBean.setName(Ixvavex.getUTFString(request.getParameter("name")));
		String enableColAggregate = Ixvavex.getUTFString(request.getParameter("enableColAggregate"));
		String enableRowAggregate = Ixvavex.getUTFString(request.getParameter("enableRowAggregate"));
		String colAggregateType = Ixvavex.getUTFString(request.getParameter("colAggregateType"));
		String rowAggregateType = Ixvavex.getUTFString(request.getParameter("rowAggregateType"));
		if (ValidationUtil.isNotEmpty(enableColAggregate)) {
			// 是否启用列汇总
			queryStructureBean.setEnableColAggregate(Integer.parseInt(enableColAggregate));
		}
		if (ValidationUtil.isNotEmpty(enableRowAggregate)) {
			// 是否启用行汇总
			queryStructureBean.setEnableRowAggregate(Integer.parseInt(enableRowAggregate));
		}
		if (ValidationUtil.isNotEmpty(colAggregateType)) {
			// 列汇总方式
			queryStructureBean.setColAggregateType(Integer.parseInt(colAggregateType));
		}
		if (ValidationUtil.isNotEmpty(rowAggregateType)) {
			// 行汇总方式
			queryStructureBean.setRowAggregateType(Integer.parseInt(rowAggregateType));
		}
	}

	/**
	 * 根据不同的数据项类型获取option列表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryOptionByType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// queryType must be an integer; the service result is placed under info and serialised by
		// json-lib as it is.
		Integer type = Integer.parseInt(request.getParameter("queryType"));
		JSONObject json = new JSONObject();
		json.put("info", reportSysService.queryOptionByType(type));
		writeResponse(response, json.toString());

		return null;
	}

	/**
	 * 根据父亲分组组装孩子分组树
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryQueryInfoGroupByParentTier(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tier = request.getParameter("tier");
		JSONObject json = new JSONObject();
		// tier is passed through unparsed, so a missing parameter reaches the service as null.
		json.put("info", reportSysService.queryQueryInfoGroupByParentTier(tier));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 新增或修改保存分组
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveQueryInfoGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 新增或修改的节点
		TmReportQueryinfoGroup info = new TmReportQueryinfoGroup();
		// 获取节点的id,为空时为新增
		String id = request.getParameter("id");
		// 获取新加的节点的层次
		String tier = request.getParameter("tier");
		// 获取新加的节点的名字
		String name = Ixvavex.getUTFString(request.getParameter("name"));
		info.setName(name);
		info.setTier(tier);
		info.setType("dataItem");
		// A null or empty id leaves the group id unset; any other value must be an integer. The
		// type is fixed to dataItem for groups saved here.
		if(id != null &&!"".equals(id)){
			info.setId(Integer.parseInt(id));
		}
		JSONObject json = new JSONObject();
		json.put("info", reportSysService.saveQueryInfoGroup(info));
		// id and tier are read from info after the save call, so they reflect any change the
		// service made to that object.
		json.put("id",info.getId());
		json.put("tier",info.getTier());
		writeResponse(response, json.toString());
		System.out.println(json.toString());		
		return null;

	}

	/**
	 * 删除数据项分组树的节点
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteQueryInfoGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 数据项分组树要删除的节点
		TmReportQueryinfoGroup info = new TmReportQueryinfoGroup();
		// 获取需要删除的节点的层次
		String tier = request.getParameter("tier");
		// 获取需要删除的节点的id
		String id = request.getParameter("id");
		info.setTier(tier);
		// id must be an integer. This handler does not call canDeleteGroup itself; the service
		// result is returned under info.
		info.setId(Integer.parseInt(id));
		JSONObject json = new JSONObject();
		json.put("info", reportSysService.deleteQueryInfoGroup(info));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 上传图片
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward uploadPicFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		// Set before the parameters are read in this method so their text is decoded as UTF-8
		// under the servlet rules.
		request.setCharacterEncoding("utf-8");
		String oriFileName = Ixvavex.getUTFString(request.getParameter("fileName"));// 获取原来图片的名字
		result.put("flag", true);
		String timepath = request.getParameter("timepath");
		// Files go under the web application root in file/tmpReportPictureFile/timepath; the base
		// directory is created when missing.
		String path = servlet.getServletContext().getRealPath("/") + "/";// 图片保存的地址
		path += "file" + File.separator + "tmpReportPictureFile";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File baseDir = dirFile;
		// timepath comes from the request, so the joined path must resolve inside the base
		// directory or the request ends with flag=false and nothing is created; for example '../x'
		// resolves outside and is refused. A missing timepath makes concat throw before the check.
		path = path.concat(File.separator).concat(timepath);
		dirFile = new File(path);
		if (!isInsideDirectory(baseDir, dirFile)) {
			result.put("flag", false);
			writeResponse(response, result.toString());
			return null;
		}
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File timeDir = dirFile;
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to 4096 bytes stay in memory and larger ones are buffered in the timepath
			// directory; the whole request is capped at 150 × 1024 × 1024 = 157,286,400 bytes.
			factory.setSizeThreshold(4096);
			factory.setRepository(new File(path));
			HttpFileUpload fu = new HttpFileUpload(factory);
			fu.setSizeMax(150l * 1024 * 1024);// 150M
			try {
				List<?> fileItemList = fu.parseRequest(request);
				Iterator<?> fileItemListIte = fileItemList.iterator();
				while (fileItemListIte.hasNext()) {
					FileItem item = (FileItem) fileItemListIte.next();
					// Form fields are skipped; only file parts are written.
					if (item.isFormField()) {
						continue;
					}
					// The saved name keeps the base of the fileName parameter and takes the
					// lower-cased extension of the uploaded part: fileName 'chart.v2.PNG' with
					// part 'a.JPG' gives 'chart.v2.jpg'. A name without a dot makes substring
					// throw, which the catch below turns into flag=false.
					String fileName = oriFileName.substring(0, oriFileName.lastIndexOf(".")) + item.getName().substring(item.getName().lastIndexOf("."), item.getName().length()).toLowerCase();
					String filePath = path.concat(File.separator).concat(fileName);
					File targetFile = new File(filePath);
					// The final file must also resolve inside the timepath directory; a failure
					// stops the loop with flag=false, though earlier parts may already be written.
					if (!isInsideDirectory(timeDir, targetFile)) {
						result.put("flag", false);
						break;
					}
					item.write(targetFile);
					// With several files, later parts overwrite these reply keys, so only the last
					// file's path is reported.
					fileName = timepath + File.separator + fileName;
					result.put("fileName", oriFileName);// 只返回原来的图片名字
					result.put("pathName", fileName);// 相对于图片临时目录的路径
					result.put("timepath", timepath);// 图片所在的时间片目录
				}
			} catch (Exception e) {
				// A rejected-file error from HttpFileUpload replaces the whole reply with
				// flag=false and an HTML message listing the refused files; any other error only
				// sets flag=false and keeps keys already added.
				if (e instanceof HttpFileUpload.InvalidFileUploadException) {
					result = new JSONObject();
					result.put("flag", false);
					StringBuffer errormes = new StringBuffer();
					errormes.append("<br/>");
					errormes.append("<p>导入文件不被允许</p><br/>");
					Iterator<?> unAllowFileS = ((HttpFileUpload.InvalidFileUploadException) e).getInvalidFileList().iterator();
					while (unAllowFileS.hasNext()) {
						errormes.append(unAllowFileS.next());

					}
					result.put("message", errormes.toString());
				} else {
					result.put("flag", false);
				}
				log.error(e.getMessage(), e);
			} finally {
				// dispose runs whether parsing succeeded or failed, after a fixed 2000 ms pause
				// that delays every reply reaching this point.
				Thread.sleep(2000);
				fu.dispose();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage(), ex);
		}
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * Compares canonical paths, which resolve '.' and '..' segments, and counts the target as
	 * inside only when it equals the base or starts with the base plus a separator. The added
	 * separator keeps a sibling such as /tmp/pics2 from matching /tmp/pics; an IOException from
	 * getCanonicalPath propagates to uploadPicFile.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * 删除没用的图片
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delUselessPic(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject params = new JSONObject();
		// The pics parameter and the same picture base directory used by uploadPicFile are passed
		// to the service in one JSON object, and its return value becomes flag.
		params.put("timeDiksStr", request.getParameter("pics"));// 上传图片的时间片
		params.put("path", servlet.getServletContext().getRealPath("/") + "/" + "file" + File.separator + "tmpReportPictureFile");
		result.put("flag", reportSysService.delUselessPic(params));
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 检查是否可以删除分组
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward canDeleteGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject errInfo = new JSONObject();
		String id = request.getParameter("id");
		String tier = request.getParameter("tier");
		// The service code maps to the reply: 0 allows deletion with flag=true; 1 asks to delete
		// child nodes first, 2 asks to delete data items first, and any other value gives a
		// generic failure message, all with flag=false.
		int type = reportSysService.canDeleteGroup(id, tier);
		result.put("flag", false);
		if (type == 0) {
			result.put("flag", true);
		} else {
			if (type == 1) {
				result.put("errInfo", "请先删除子节点");
			} else {
				if (type == 2) {
					result.put("errInfo", "请先删除数据项");
				} else {
					result.put("errInfo", "删除失败");
				}
			}
		}
		writeResponse(response, result.toString());
		return null;

	}

}
