package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PmCategoryDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 类型设置相关接口
 * 类型设置模块
 */
public interface IPmCategoryDao {

	/**
	 * 增加一个类型信息
	 * @param jo
	 * @return
	 */
	public int insertPmCategory(JSONObject jo) ;
	
	/**
	 * 查询所有类型信息
	 * @param projectId
	 * @return
	 */
	public List<PmCategoryDto> selectPmCategory(String projectId) ;
	
	
	/**
	 * 根据ID更新类型信息
	 * @param jo
	 * @return
	 */
	public int updatePmCategory(JSONObject jo) ; 
  
	
	/**
	 * 根据类型删除类型
	 * @param categoryId
	 * @return
	 */
	public int deletePmCategory(String categoryId);
	
	/**
	 * 根据项目或者租户ID查询对象
	 * @param projectId
	 * @return
	 */
	public List<PmCategoryDto>  getRiskCategory(String projectId);
	
	/**
	 * 根据项目或者租户ID查询对象
	 * @return
	 */
	public List<PmCategoryDto>  getMoney() ;
	
	/**
	 * 单独查询租户级别下的所有类型(供项目经费预算选择)
	 * @param projectId
	 * @return
	 */
	public List<PmCategoryDto>  queryCategory(String projectId) ;

}
