package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.ContractDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 合同dao接口
 *
 */
public interface IContractDao {
    
	/**
	 * 根据项目id查询合同
	 * @param params
	 * @return
	 */
	public List<ContractDto> getContractsByProjectId(JSONObject params);
	
	/**
	 * 添加合同
	 * @param contractDto
	 * @return
	 */
	public int addContract(ContractDto contractDto);
	/**
	 * 根据id删除合同
	 * @param id
	 * @return
	 */
	public int deleteContract(String id);
	/**
	 * 修改合同
	 * @param contractDto
	 * @return
	 */
	public int editContract(ContractDto contractDto);
}
