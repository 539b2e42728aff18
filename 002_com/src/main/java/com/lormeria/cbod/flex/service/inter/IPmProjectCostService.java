package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * addEpsFeeOrDelete, queryEpsFee and queryRiskByEpsId use JSONObject, the rest use DTOs or
 * Strings; updateTask returns a boxed Boolean, which can be null, so unboxing it directly can
 * throw.
 */
public interface IPmProjectCostService {
public JSONObject addEpsFeeOrDelete(JSONObject jsonObj);
	
	public JSONObject queryEpsFee(JSONObject jsonObj);
	
	public JSONObject queryRiskByEpsId(JSONObject jsonObj);

	/**
	 * (请求)所有项目的Eps信息
	 *
	 * @param eps
	 */
	public List<EpsForPortDto> queryAllEps(EpsForPortDto eps);

	/**
	 * (请求)某个节点的费用项目表
	 *
	 * @param fee
	 */
	public List<PmTaskOtherFeeDto> queryFee(PmTaskOtherFeeDto fee);

	/**
	 * (更新)某个节点的费用项目表
	 *
	 * @param oldFee
	 * @param newAdd
	 * @param newDelete
	 */
	public Boolean updateTask(PmTaskOtherFeeDto oldFee, List<PmTaskOtherFeeDto> newAdd, List<PmTaskOtherFeeDto> newDelete);

	/**
	 * (请求)任务的信息
	 *
	 * @param eps
	 */
	public List<EpsForPortDto> queryTask(EpsForPortDto eps);

	/**
	 * (请求)时间开销的信息
	 *
	 * @param eps
	 */
	public List<EpsForPortDto> queryDate(EpsForPortDto eps);

	/**
	 * (请求)其他开销的信息
	 *
	 * @param epsId
	 */
	public List<EpsForPortDto> queryTaskCost(String epsId);

	/**
	 * (请求)项目名称，从Eps表中
	 *
	 * @param epsCode
	 */
	public String queryProjectName(String epsCode);
}
