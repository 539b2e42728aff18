package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.SysEpsDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;

import java.util.List;

/**
 * Most methods take tenantId as an Integer, but getTenantRole takes a String, and updateEps and
 * updateParentIdById take none. delEpsById returns a String, not a count.
 */
public interface SysEpsDao {

	/**
	 * 获取eps列表信息
	 * @param isAll
	 * @return
	 */
	public List<SysEpsDto> getEpsList(Boolean isAll,String param,Integer tenantId);

	/**
	 * 根据尚有id删除eps信息
	 * @param epsId
	 * @return
	 */
	public String delEpsById(String epsId,Integer tenantId);
	
	/**
	 * 根据id修改eps信息
	 * @param eps
	 * @return
	 */
	 public Boolean updateEps(SysEpsDto eps);
	
	/**
	 * 新增eps信息
	 * @param eps
	 * @return
	 */
	public Boolean addEps(SysEpsDto eps,Integer tenantId);

	/**
	 * 获取所有的user列表
	 * @return
	 */
	public List<SysUserDto> getAllSysUser(Integer tenantId);

	/**
	 * 根据eps Id 修改eps对应的隶属节点信息
	 * @param epsId
	 * @param parentId
	 * @return
	 */
	public Boolean updateParentIdById(String epsId, String parentId);

	/**
	 * 判断eps的代码是否存在
	 * @param code
	 * @return
	 */
	public boolean checkEpsCode(String code,Integer tenantId);

	/**
	 * 判断eps的名称是否存在
	 * @param name
	 * @param tenantId
	 * @return
	 */
	public boolean checkEpsName(String name,Integer tenantId);
	
	/**
	 * 获取租户所有角色
	 * @param tenantId
	 * @return
	 */
	public List<SysRoleDto> getTenantRole(String tenantId);
	
	
}
