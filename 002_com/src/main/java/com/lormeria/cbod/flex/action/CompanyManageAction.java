/*
 * Handles company records through Struts dispatch methods. Add, update, paged listing and delete
 * pass request values to CompanyManageService and write its JSON result. getCompanyList instead
 * builds its own JSON from the returned PmCompanyDto list. Each method returns null, so the
 * written JSON text is the whole reply.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.CompanyManageService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CompanyManageAction extends BaseAction{
	
	/**
	 * Created once per action instance from the ServiceFactory singleton.
	 */
	private CompanyManageService service=ServiceFactory.getInstance().getCompanyManageService();
	
	public ActionForward addCompany(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// name and linkman go through Ixvavex.getUTFString; email, phone and createDate are
		// forwarded as raw strings, with no date parsing here.
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("linkman", Ixvavex.getUTFString(request.getParameter("linkman")));
		params.put("email", request.getParameter("email"));
		params.put("phone", request.getParameter("phone"));
		params.put("createDate", request.getParameter("createDate"));
		writeResponse(response, service.addCompany(params).toString());
		return null;
	}
	
	public ActionForward updateCompany(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("linkman", Ixvavex.getUTFString(request.getParameter("linkman")));
		params.put("email", request.getParameter("email"));
		params.put("phone", request.getParameter("phone"));
		params.put("createDate", request.getParameter("createDate"));
		writeResponse(response, service.updateCompany(params).toString());
		return null;
	}
	
	public ActionForward getCompanyListByPage(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject param = new JSONObject();
		// pageIndex and pageCount are passed as strings, or null when absent; no paging arithmetic
		// is done in this class.
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		writeResponse(response, service.getCompanyListByPage(param).toString());
		return null;
	}
	
	public ActionForward deleteCompanyById(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		// Unlike the other calls, the id is passed as a plain String rather than inside a
		// JSONObject.
		writeResponse(response, service.deleteCompanyById(request.getParameter("id")).toString());
		return null;
	}
	
	public ActionForward getCompanyList(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject returnJson = new JSONObject();
		List<PmCompanyDto> dtos = service.getCompanyList();
		// A non-empty list gives flag true plus a returnInfo array; an empty list gives only flag
		// false and no returnInfo key, e.g. {"flag":false}.
		if(dtos.size()>0){
			returnJson.put("flag", true);
			JSONArray returnInfo = new JSONArray();
			for(PmCompanyDto dto : dtos){
				// Each entry keeps only the id and name from the DTO, so other company fields stay
				// out of the reply; e.g. two companies give a two-element returnInfo array.
				JSONObject child = new JSONObject();
				child.put("id", dto.getId());
				child.put("name", dto.getName());
				returnInfo.add(child);
			}
			returnJson.put("returnInfo", returnInfo);
		}else{
			returnJson.put("flag", false);
		}
		writeResponse(response, returnJson.toString());
		return null;
	}

}
