package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ResourceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/***
 * 资源action
 *
 */
public class ResourceAction extends BaseAction {

	private ResourceService resourceService = ServiceFactory.getInstance().getResourceService();
	/***
	 * 获取资源
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryAllPmResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		String name = Ixvavex.getUTFString(request.getParameter("name"));
		if(name == null) {name = "";}
		params.put("name", name);
		writeResponse(response, resourceService.queryAllPmResource(params).toString());
		return null;
	}
	/***
	 * 删除资源
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deletePmResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		writeResponse(response, resourceService.deletePmResource(params).toString());
		return null;
	}
	/***
	 * 添加资源
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addPmResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("dto", Ixvavex.getUTFString(request.getParameter("dto")));
		writeResponse(response, resourceService.addPmResource(params).toString());
		return null;
	}
	/**
	 * 获取资源单位
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryResourceUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		writeResponse(response, resourceService.queryResourceUnit().toString());
		return null;
	}
	/***
	 * 编辑资源
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateResourceDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("dto", Ixvavex.getUTFString(request.getParameter("dto")));
		params.put("priceList", Ixvavex.getUTFString(request.getParameter("priceList")));
		params.put("deletePriceList", Ixvavex.getUTFString(request.getParameter("deletePriceList")));
		params.put("noteList", Ixvavex.getUTFString(request.getParameter("noteList")));
		params.put("deleteNoteList", Ixvavex.getUTFString(request.getParameter("deleteNoteList")));
		writeResponse(response, resourceService.updateResourceDetail(params).toString());
		return null;
	}
	/***
	 * 获取资源费率信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryResourceDetails(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("resouceId", request.getParameter("resouceId"));
		String userId = request.getParameter("userId");
		params.put("userId", userId == null ? "" : userId );
		writeResponse(response, resourceService.queryAllPmResourceNotesDtos(params).toString());
		return null;
	}
	/***
	 * 判断是否能删除
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward judgePmResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		writeResponse(response, resourceService.judgePmResource(params).toString());
		return null;
	}


}
