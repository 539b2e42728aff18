/*
 * Declares the lookups behind budget adjustment: tasks, resource and role prices, other fees,
 * risks, and budget changes. These are found by EPS, task, project, risk or resource id. Two
 * methods take the caller's Connection and return String-keyed maps rather than lists.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PmBudgetChangesDto;
import com.lormeria.cbod.bean.PmEpsOtherFeeDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmRiskResourceDto;
import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 调整预算信息查询dao
 *
 */
public interface IAdjustmentBudgetDao {
    
	/**
	 * 根据epsId 查询task信息
	 * @param epsId
	 * @return
	 */
	public List<PmTaskDto> queryTaskByEps(String epsId);
	
	/**
	 * 根据epsId查询所有的资源定价
	 * @param epsId
	 * @return
	 */
	public List<PmResQuantityPriceDto> queryResourcePrice(String epsId);

	/**
	 * Takes a whole price object as the query key instead of a bare id string.
	 */
	public List<PmResQuantityPriceDto> queryResourcePriceByResourceId(PmResQuantityPriceDto resourcePriceDto);
	
	/**
	 * Role prices are looked up by project id, while the resource prices above use the EPS id.
	 */
	public List<PmRoleLimitDto> queryRolePrice(String projectId);
	
	public List<PmEpsOtherFeeDto> queryEpsFeeById(String epsId);
	
	/**
	 * 查询epsId 的 otherFee 信息
	 * @param conn
	 * @return
	 */
	public Map<String,PmEpsOtherFeeDto> queryEpsOtherFeeMap(Connection conn)  ;
	
	/**
	 * Task-level counterpart of the EPS fee lookup, keyed by task id.
	 */
	public List<PmTaskOtherFeeDto> queryTaskFeeById(String taskId);
	
	public List<PmRiskDto> queryRiskByTaskId(String taskId);
	
	/**
	 * 查询项目风险信息，按照项目id分组 存入map中
	 * @param projectIdList
	 * @param conn
	 * @return
	 */
	public Map<String,PmRiskDto> queryRiskByProjectIdList(List<String> projectIdList,Connection conn);
	
	/**
	 * Takes a risk id, whereas queryResourcePriceByRisk below takes a resource id.
	 */
	public List<PmResourceDto> queryResourceByRisk(String riskId);
	
	public List<PmBudgetChangesDto> queryEpsChangePrice(String epsId);
	
	/**
	 * Task-level budget changes, in the same PmBudgetChangesDto form as the EPS-level query above.
	 */
	public List<PmBudgetChangesDto> queryTaskChangePrice(String taskId);
	
	public List<PmRiskResourceDto> queryResourcePriceByRisk(String resourceId);
	
	/**
	 * Like queryResourcePriceByResourceId, this role lookup takes a DTO as its key.
	 */
	public List<PmRoleLimitDto> queryRolePriceByRoleId(PmRoleLimitDto roleDto);
}
