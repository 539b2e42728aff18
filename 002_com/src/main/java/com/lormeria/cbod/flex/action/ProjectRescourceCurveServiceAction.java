/*
 * Struts action that returns resource-curve data as JSON. getCurveList turns the selected index, a
 * comma-separated id list and a date into a service query, then serializes each returned
 * ResourceDurationDto with one shared JsonConfig. getAllEpsDto returns the service's EPS list
 * directly instead of writing a response.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.lormeria.cbod.bean.EpsDto;
import com.lormeria.cbod.bean.ResourceDurationDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ProjectRescourceCurveService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectRescourceCurveServiceAction extends BaseAction {

	private ProjectRescourceCurveService service = ServiceFactory
			.getInstance().getProjectRescourceCurveService();

	/**
	 * @描述： 获取所有的项目和EPS
	 */
	public List<EpsDto> getAllEpsDto() {
		return this.service.getAllEpsDto();
	}

	/**
	 * @描述： 按选中的项目和日期获取资源曲线数据
	 */
	public ActionForward getCurveList(ActionMapping mapping,
	                                  ActionForm form, HttpServletRequest request,
	                                  HttpServletResponse response) throws Exception {
		// 查询数据
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		// The selectedIndex parameter is stored under the key type.
		params.put("type", request.getParameter("selectedIndex"));
		params.put("returnArray", request.getParameter("returnArray"));
		params.put("date", request.getParameter("date"));
		List<String> list = new ArrayList<String>();
		// returnArray is split on commas, one list entry per piece: "3,7,12" gives three entries,
		// "3,7," gives two because split drops trailing empties, and "3,,7" keeps an empty middle
		// entry.
		String[] str = params.getString("returnArray").split(",");
		for (int i = 0; i < str.length; i++) {
			list.add(str[i]);
		}
		List<ResourceDurationDto> curveList = this.service.getCurveList(list,
				params);
		// The JsonConfig from JsonToObjectUtils.proDate() is built once and reused for every DTO
		// in the loop.
		JsonConfig proDate = JsonToObjectUtils.proDate();
		JSONArray arr = new JSONArray();
		for (ResourceDurationDto resourceDurationDto : curveList) {

			JSONObject object = JSONObject.fromObject(resourceDurationDto,
					proDate);

			arr.add(object);

		}
		// The rows go under defaultFieldArr, and flag is true even when the list is empty.
		returnJson.put("defaultFieldArr", arr);
		returnJson.put("flag", true);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
}
