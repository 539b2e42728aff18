package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PmTaskCodeGroupDto;

/**
 * 编码组相关接口
 * 编码组模块
 */
public interface IPmTaskCodeGroupDao {

	/**
	 * 增加一个类型信息
	 * @param group
	 * @return
	 */
	public int addPmTaskCodeGroup(PmTaskCodeGroupDto group) ;
	
	/**
	 * 根据租户id更新类型信息
	 * @param group
	 * @return
	 */
	public int updatePmTaskCodeGroup(PmTaskCodeGroupDto group) ; 
  
	
	/**
	 * 根据租户id删除类型
	 * @param taskCodeGroupId
	 * @return
	 */
	public int deletePmTaskCodeGroup(String taskCodeGroupId);
 
}
