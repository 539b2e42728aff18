package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.bean.PmFundingSourcesDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPmFinanceService;
import com.lormeria.cbod.temp.bean.PmExpenseAccountDto;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 财务相关
 *
 */
public class PmFinanceAction extends BaseAction {
	IPmFinanceService fService=ServiceFactory.getInstance().getIPmFinanceService();
	/**
	 * 年度财务
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json字符串写入响应）
	 * @throws Exception
	 */
	public ActionForward getAnnualFinanceByProjectId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		json.put("proId", request.getParameter("proId"));
		this.writeResponse(response, fService.getAnnualFinanceByProjectId(json).toString());
		return null;
	}
	/**
	 * 添加年度财务
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json字符串写入响应）
	 * @throws Exception
	 */
	public ActionForward addAnnualFinance(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject json = new JSONObject();
		json.put("annName", Ixvavex.getUTFString(request.getParameter("annName")));
		json.put("projectId", Ixvavex.getUTFString(request.getParameter("projectId")));
		json.put("budValue", request.getParameter("budValue"));
		json.put("actValue", request.getParameter("actValue"));
		
		returnJson = fService.addAnnualFinance(json);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 更新年度财务
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json字符串写入响应）
	 * @throws Exception
	 */
	public ActionForward updateAnnualFinance(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject json = new JSONObject();
		json.put("updateList", Ixvavex.getUTFString(request.getParameter("updateList")));
		returnJson = fService.updateAnnualFinance(json);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 删除年度财务
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json字符串写入响应）
	 * @throws Exception
	 */
	public ActionForward deleteAnnualFinance(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject json = new JSONObject();
		json.put("annId", request.getParameter("annId"));

		returnJson = fService.deleteAnnualFinance(json);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 查询所有报销类别
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json字符串写入响应）
	 * @throws Exception
	 */
	public ActionForward queryExpenseAccount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		returnJson = fService.queryExpenseAccount();
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 查询报销类别名称
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json字符串写入响应）
	 * @throws Exception
	 */
	public ActionForward queryExpense(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject json = new JSONObject();
		json.put("name", Ixvavex.getUTFString(request.getParameter("name")));

		returnJson=fService.queryExpense(json);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 查询经费来源
	 * @param fsDto
	 * @return
	 */
	public List<PmFundingSourcesDto> queryFundSources(PmFundingSourcesDto fsDto){
		return fService.queryFundSources(fsDto);
	}
	/**
	 * 根据经费来源id删除
	 * @param id
	 * @return
	 */
	public boolean deleteFundSources(String id){
		return fService.deleteFundSources(id);
	}
	/**
	 * 更新经费来源
	 * @param fsDto
	 * @return
	 */
	public boolean updateFundSources(PmFundingSourcesDto fsDto){
		return fService.updateFundSources(fsDto);
	}
	/**
	 * 报销id删除
	 * @param id
	 * @return
	 */
	public int deleteExpenseAccount(String id){
		return fService.deleteExpenseAccount(id);
	}
	/**
	 * 报销科目更新
	 * @param eaDto
	 * @return
	 */
	public boolean updateExpenseAccount(PmExpenseAccountDto eaDto){
		return fService.updateExpenseAccount(eaDto);
	}
	/**
	 * 添加经费来源
	 * @param fsDto
	 * @return
	 */
	public boolean addFundSources(PmFundingSourcesDto fsDto){
		return fService.addFundSources(fsDto);
	}
	/**
	 * 添加报销科目
	 * @param eaDto
	 * @return
	 */
	public boolean addExpenseAccount(PmExpenseAccountDto eaDto){
		return fService.addExpenseAccount(eaDto);
	}
}
