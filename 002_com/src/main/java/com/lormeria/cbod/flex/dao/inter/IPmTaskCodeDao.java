package com.lormeria.cbod.flex.dao.inter;
import java.sql.Connection;

import com.lormeria.cbod.bean.PmTaskCodeDto;

import java.util.List;

/**
 * 编码相关接口
 * 编码模块
 */
public interface IPmTaskCodeDao {

	/**
	 * 查询所有编码
	 * @return
	 */
	public List<PmTaskCodeDto> queryAllPmTaskCode() ;
	
	/**
	 * 增加一个编码
	 * @param taskcod
	 * @return
	 */
	public int addPmTaskCode(PmTaskCodeDto taskcod) ;
	
	
	/**
	 * 根据租户id更新类型信息
	 * @param taskcod
	 * @return
	 */
	public int updatePmTaskCode(PmTaskCodeDto taskcod) ; 
  
	
	/**
	 * 根据租户id删除类型
	 * @param taskCodeId
	 * @return
	 */
	public int deletePmTaskCode(String taskCodeId);
	
	/**
	 * 根据租户id查询对象
	 * @return
	 */
	public List<PmTaskCodeDto>  queryAllPmTaskCodeByTenantId();
	public List<PmTaskCodeDto> queryAllPmTaskCodeGroup(Connection conn);

	public List<PmTaskCodeDto> queryAllPmTaskCodeGroupByTenantId(Connection conn);

}
