/*
 * Declares the operations a resource-role service supplies over resource roles, resource-role
 * definitions and role limits. Roles can be listed by a filter or by id, added, updated and
 * deleted by a sysid string. Definitions can be listed, added, deleted by sysid, and updated from
 * a role DTO rather than a definition DTO. Limits are listed through a filter DTO and added by
 * passing two limit lists together. Deleting a role returns an int, while the other changes return
 * a boolean. Both duplicate checks take a name and code plus a second pair, oName and oCode.
 */
package com.lormeria.cbod.temp.service.inter;

import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.temp.bean.PmResourceRoleDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;

import java.util.List;

public interface IPmResourceRolesService {

	/**
	 * 方法描述：查询出全部资源角色
	 */
	public List<PmResourceRolesDto> queryAllPmResourceRoles(PmResourceRolesDto pmresourceRoles) ;
	/**
	 * 方法描述：添加资源角色
	 */
	public boolean addResourceRoles(PmResourceRolesDto pmresourceRoles);
	/**
	 * 方法描述：删除资源角色
	 */
	public  int deleteResourceRoles(String sysid);
	/**
	 * 方法描述：更新资源角色
	 */
	public boolean updateResourceRoles(PmResourceRolesDto pmresourceRoles);
	/**
	 * 方法描述：根据id查询资源角色
	 */
	public List<PmResourceRolesDto> queryPmResourceRolesById(PmResourceRolesDto pmresourceRoles);
	/**
	 * 方法描述：查询出全部限制
	 */
	public List<PmRoleLimitDto> queryAllLimit(PmRoleLimitDto pmRoleLimitDto);
	/**
	 * 方法描述：添加资源角色限制
	 */
	public boolean addRoleParticular(List<PmRoleLimitDto> pmRoleDto,List<PmRoleLimitDto> pmRoleLimitDtolist);
	/**
	 * 方法描述：添加资源角色定义
	 */
	public boolean addRoleDefine(PmResourceRoleDefineDto pmResourceRoleDefineDto);
	/**
	 * 方法描述 ：更新数据进入资源角色定义表
	 */
	public boolean updateRoleDefine(PmResourceRolesDto pmResourceRolesDto);
	/**
	 * 方法描述：查出所以数据从资源角色定义表
	 */
	public List<PmResourceRoleDefineDto> queryAllRoleDefine();
	/**
	 * 方法描述：删除资源角色定义表中的数据
	 */
	public boolean deleteRoleDefine(String sysid);
	/**
	 * 检查资源角色名称或代码是否重复
	 */
	public boolean checkPmResourceRoleNameAndCode(String Name,String Code,String oName,String oCode);
	/**
	 * 检查资源角色定义名称或代码是否重复
	 */
	public boolean checkPmResourceRoleDefineNameAndCode(String Name,String Code,String oName,String oCode);
}
