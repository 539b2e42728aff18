/*
 * Returns a page of deletion-history records for the current user's project as JSON. The project
 * id and paging values go into one JSONObject. The object-name filter and the optional time bounds
 * go into a Map. Both are passed, together with the user's language, to the delete-history service
 * from the factory, and the result is written as the response body.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.DeleteHistoryService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteHistoryAction extends BaseAction {
	DeleteHistoryService deleteHistory = ServiceFactory.getInstance().getDeleteHistoryService();

	public ActionForward queryAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// The language is passed to the service together with the query.
		String lang = this.getUserSummary(request).getLang();

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		Map map = new HashMap();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		// pageIndex and pageCount are stored as raw request strings and may be null.
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		
		// objectName is always put into the map, even when the parameter is missing.
		map.put("objectName", Ixvavex.getUTFString(request.getParameter("objectName")));

		// A time bound is added only when it is non-empty, so a missing key means no lower or
		// upper limit.
		if (request.getParameter("startTime") != null && !"".equals(request.getParameter("startTime"))) {
			String start = request.getParameter("startTime");
			map.put("startTime", start);
		}
		if (request.getParameter("endTime") != null && !"".equals(request.getParameter("endTime"))) {
			String end = request.getParameter("endTime");
			map.put("endTime", end);
		}
		
		// The filter map and the paging object travel separately, so both must be given to the
		// service.
		json = deleteHistory.queryAll(map, params, lang);
		this.writeResponse(response, json.toString());

		return null;
	}

}
