/*
 * Struts handlers that serve statistics over a project's requirement, case and bug records. Each
 * handler builds a JSONObject from request parameters and hands it to the shared project-process
 * service. It then writes the returned JSON into the response and returns null so Struts does not
 * forward. The project is always the one in the caller's session summary, never a request
 * parameter. Client filter JSON arrives as text in countParam or queryParam. The two countParam
 * handlers use it as the base object. The queryParam handlers nest it under its own key. Only
 * IOException is caught; it is printed and the handler still returns null.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IProjectProcessService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectProcessAction extends BaseAction {

	/**
	 * Obtained once per action instance from ServiceFactory and shared by all handler calls on it.
	 */
	private IProjectProcessService projectProcessService = ServiceFactory.getInstance().getProjectProcessService();

	/**
	 * 统计需求文件个数并获取所有的用例属性值
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getPropertyAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// The project id is read from the session summary, so every statistic is scoped to the
			// caller's current project.
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			// Here the language is a request parameter, not the user summary's language as in
			// ProjectAttributeAction.
			String lang = request.getParameter("lang");
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			JSONObject returnObj = projectProcessService.getPropertyAll(param, lang);
			// A failure while writing is caught below and only printed, so the client may receive
			// an empty or partial body.
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 统计各属性值的需求文件、用例文件和bug文件的个数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward countReqCaseAndBug(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			String objStr = Ixvavex.getUTFString(request
					.getParameter("countParam"));
			// The client's countParam JSON becomes the base object that the service receives,
			// keeping any keys the client chose.
			JSONObject param = JSONObject.fromObject(objStr);
			
			// Put after parsing, so it replaces any projectId the client sent: countParam
			// {"projectId":9,"a":1} with session project 3 yields {"projectId":3,"a":1}.
			param.put("projectId", projectId);
			JSONObject returnObj = projectProcessService
					.countReqCaseAndBug(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据名字查询需求文件，并获取需求文件的所有属性值
	 * 
	 * @param mapping
	 * @param from
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryReqByName(ActionMapping mapping, ActionForm from,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			String reqName = Ixvavex.getUTFString(request
					.getParameter("reqName"));
			String objStr = Ixvavex.getUTFString(request
					.getParameter("countParam"));
			JSONObject param = JSONObject.fromObject(objStr);
			param.put("projectId", projectId);
			// Written after parsing like projectId, so the decoded reqName parameter wins over any
			// reqName key inside countParam.
			param.put("reqName", reqName);
			JSONObject returnObj = projectProcessService.queryReqByName(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据用例状态统计各属性值的个数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward countReqCaseByState(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			String queryParamStr = Ixvavex.getUTFString(request
					.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			// The client filter is nested under queryParam instead of merged, so its keys cannot
			// overwrite projectId.
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService.countCaseByState(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * 根据状态统计各属性值下的用例文件和bug文件的个数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward countCaseBugByState(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// caseStateId is passed as the raw string, without Ixvavex.getUTFString, unlike the
			// queryParam text.
			String caseStateId = request.getParameter("caseStateId");
			String queryParamStr = Ixvavex.getUTFString(request
					.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("caseStateId", caseStateId);
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService
					.countCaseBugByState(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据名字查询数量
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryCaseByName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String caseStateId = request.getParameter("caseStateId");
			// Only the free-text case name and the JSON filter go through Ixvavex.getUTFString;
			// caseStateId stays raw.
			String caseName = Ixvavex.getUTFString(request
					.getParameter("caseName"));
			String queryParamStr = Ixvavex.getUTFString(request
					.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("caseStateId", caseStateId);
			param.put("caseName", caseName);
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService.countCaseByName(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据柱状分布的每个项统计分布在每个列属性值下的bug文件的个数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward countBugByProperty(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// columnName is forwarded untouched and is not checked here against any known column.
			String columnName = request.getParameter("columnName");
			String queryParamStr = Ixvavex.getUTFString(request
					.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("columnName", columnName);
			param.put("queryParam", queryParam);
			// The handler named countBugByProperty delegates to the service method
			// countBugByProperty0.
			JSONObject returnObj = projectProcessService
					.countBugByProperty0(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据柱状分布的属性值统计需求文件和用例文件的个数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryReqCaseBugByPropertyValue(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String columnName = request.getParameter("columnName");
			// propertyValue is a single raw string here, whereas queryBugName parses the same
			// parameter as a JSON array.
			String propertyValue = request.getParameter("propertyValue");
			String queryParamStr = Ixvavex.getUTFString(request
					.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("columnName", columnName);
			param.put("propertyValue", propertyValue);
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService
					.queryReqCaseBugByPropertyValue(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据名字查询bug文件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryBugName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			String columnName = request.getParameter("columnName");
			String bugName = Ixvavex.getUTFString(request
					.getParameter("bugName"));
			String propertyValueArrStr = Ixvavex.getUTFString(request
					.getParameter("propertyValue"));
			JSONArray propertyValueArr = null;
			// The null test is on the value returned by Ixvavex.getUTFString, so an absent
			// parameter takes the else branch only if that call yields null.
			if (propertyValueArrStr != null) {
				propertyValueArr = JSONArray.fromObject(propertyValueArrStr);
			} else {
				// An empty array stands in for a missing filter, so the service always finds a
				// JSONArray under propertyValue.
				propertyValueArr = new JSONArray();
			}
			String queryParamStr = Ixvavex.getUTFString(request
					.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = (this.getUserSummary(request)).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("columnName", columnName);
			// The array is stored whole; for propertyValue ["A","B"] the service receives that
			// two-element array unchanged.
			param.put("propertyValue", propertyValueArr);
			param.put("bugName", bugName);
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService.queryBugByName(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * 统计各用户下用例文件和bug文件的个数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward countUserCaseAndBug(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// versionId stays a string and may be null when the parameter is absent; any parsing
			// is left to the service.
			String versionId = request.getParameter("versionId");
			Integer projectId = (this.getUserSummary(request)).getProjectID();

			JSONObject param = new JSONObject();
			param.put("projectId", projectId);

			param.put("versionId", versionId);

			JSONObject returnObj = projectProcessService
					.countUserCaseAndBug(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * 各用户下用例文件和bug文件的个数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward countCaseOrBugByUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String versionId = request.getParameter("versionId");
			// type, userId and userName are all passed as raw strings; which kind of record is
			// counted is decided by the service from type.
			String type = request.getParameter("type");
			String userId = request.getParameter("userId");
			String userName = request.getParameter("userName");

			Integer projectId = (this.getUserSummary(request)).getProjectID();

			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("versionId", versionId);
			param.put("type", type);
			param.put("userId", userId);
			param.put("userName", userName);

			JSONObject returnObj = projectProcessService.countCaseOrBugByUser(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	/**
	 * 查询需求节点
	 * 
	 * @param mapping
	 * @param from
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryRequirement(ActionMapping mapping,
			ActionForm from, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// reqId is passed as received, paired with the session project so the lookup stays
			// within the current project.
			String reqId = request.getParameter("reqId");
			Integer projectId = (this.getUserSummary(request)).getProjectID();

			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("reqId", reqId);
			JSONObject returnObj = projectProcessService.queryRequirement(param);
			this.writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// As in every handler here, null means the JSON written above is the complete response.
		return null;
	}

}
