package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;
import com.lormeria.cbod.flex.service.impl.PmProjectCostService;
import com.lormeria.cbod.flex.service.inter.IPmProjectCostService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 项目费用
 *
 */
public class PmProjectCostAction extends BaseAction{
	private IPmProjectCostService pService=new PmProjectCostService();
	/**
	 * 查询project的花费
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json字符串写入响应）
	 * @throws Exception
	 */
	public ActionForward queryEpsFee(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		json.put("eps_id", Ixvavex.getUTFString(request.getParameter("eps_id")));
		
		this.writeResponse(response, pService.queryEpsFee(json).toString());
		return null;
	}
	/**
	 * 添加费用或者删除
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addEpsFeeOrDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		json.put("feeArray", Ixvavex.getUTFString(request.getParameter("feeArray")));
		json.put("deleteFeeArray", Ixvavex.getUTFString(request.getParameter("deleteFeeArray")));
		
		this.writeResponse(response, pService.addEpsFeeOrDelete(json).toString());
		return null;
	}
	/**
	 * 查询项目中的费用
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryRiskByEpsId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json=new JSONObject();
		json.put("id", Ixvavex.getUTFString(request.getParameter("id")));
		
		this.writeResponse(response, pService.queryRiskByEpsId(json).toString());
		return null;
	}
	/**
	 * 查询所有的Eps
	 * @param dto
	 * @return
	 */
	public List<EpsForPortDto> queryAllEps(EpsForPortDto dto){
		return pService.queryAllEps(dto);
	}
	/**
	 * 查询风险
	 * @param feeDto
	 * @return
	 */
	public List<PmTaskOtherFeeDto> queryFee(PmTaskOtherFeeDto feeDto){
		return pService.queryFee(feeDto);
	}
	/**
	 * 根据风险的model参数更新任务
	 * @param dto
	 * @param taskList
	 * @param deleteTaskList
	 * @return
	 */
	public Boolean updateTask(PmTaskOtherFeeDto dto,List<PmTaskOtherFeeDto> taskList,List<PmTaskOtherFeeDto> deleteTaskList){
		return pService.updateTask(dto, taskList, deleteTaskList);
	}
	/**
	 * 查询风险的实际费用
	 * @return
	 */
	public List<EpsForPortDto> queryTask(EpsForPortDto tDto){
		return pService.queryTask(tDto);	
	}
	/**
	 * 查询日期
	 * @return
	 */
	public List<EpsForPortDto> queryDate(EpsForPortDto tDto){
		return pService.queryDate(tDto);
	}
	/**
	 * taskId查询任务成本
	 * @param id
	 * @return
	 */
	public List<EpsForPortDto> queryTaskCost(String id){
		return pService.queryTaskCost(id);
	}
	/**
	 * 根据taskId查询项目名称
	 * @param taskId
	 * @return
	 */
	public String queryProjectName(String taskId){
		return pService.queryProjectName(taskId);
	}

}
