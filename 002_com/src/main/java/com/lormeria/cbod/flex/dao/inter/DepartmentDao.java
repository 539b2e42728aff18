package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResourceDto;

import java.util.List;

/**
 * 部门管理 接口
 *
 */
public interface DepartmentDao {

	/**
	 * 查询所有 部门信息
	 * @return
	 */
	public List<PmDepartmentDto> queryAllPmDepartment();
	
	/**
	 * 添加 部门
	 * @param pmDepartmentDto
	 * @return
	 */
	public int addPmDepartment(PmDepartmentDto pmDepartmentDto);
	
	/**
	 * 修改部门
	 * @param pmDepartmentDto
	 * @return
	 */
	public int updatePmDepartment(PmDepartmentDto pmDepartmentDto);
	
	/**
	 * 删除部门
	 * @param departId
	 * @return
	 */
	public int deletePmDepartment(String departId);
	
	/**
	 * 根据部门id，查询该部门的资源,这里特殊，如果不传入 部门id，那么则配置可以添加到 部门中的资源
	 * @param departId
	 * @return
	 */
	public List<PmResourceDto> queryAllPmResourceForDepart(String departId);
	
	/**
	 * 查询部门中匹配到的资源
	 * @param departId
	 * @param pageIndex
	 * @param pageCount
	 * @return
	 */
	public List<PmResourceDto> queryAllPmResourceForDepartId(String departId,int pageIndex,int pageCount);
	
	/**
	 * 查询部门资源的数量
	 * @param departId
	 * @return
	 */
	public int queryAllPmResourceCountForDepartId(String departId);
	
	/**
	 * 向该部门中添加资源，这个注意 需要存 日志信息
	 * @param departId
	 * @param list
	 * @return
	 */
	public boolean chooseResourceForDepartment(String departId,List<PmResourceDto>list);
	
	
	/**
	 * 查询部门中的人员，用于移除时先查询映射表中 departId对应的数据
	 * @param departId
	 * @return
	 */
	public List<PmResourceDto> queryAllPmResourceByDepart(String departId);
	
	
	/**
	 * 移除 部门中的 人员
	 * @param list
	 * @return
	 */
	public boolean removeResourceForDepartment(List<PmResourceDto>list);
	
	/**
	 * 检验 部门code是否存在
	 * @return
	 */
    public boolean checkDepartCode(String departCode);
}
