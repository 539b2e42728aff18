/*
 * Forwards every call about resource roles to one PmResourceRolesService and returns its result
 * untouched. The calls fall into three groups. The first covers the role records themselves (add,
 * delete, update, query all or by id). The second covers role limits (query them, and create a
 * particular role from a selected and a full list). The third covers role definitions (add,
 * delete, update, list, plus two duplicate checks on name and code). No method validates or
 * changes its arguments.
 */
package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.temp.bean.PmResourceRoleDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.temp.service.imp.PmResourceRolesService;
import com.lormeria.cbod.temp.service.inter.IPmResourceRolesService;

import java.util.List;

public class PmResourceRolesAction {
	
	/**
	 * Created per action instance; all methods share it.
	 */
	IPmResourceRolesService rrService = new PmResourceRolesService();

	/**
	 * 功能：增加专员信息</br>
	 * 参数：rrDto 专员信息</vr>
	 * 返回值：是否成功</br>
	 */
	public boolean addResourceRoles(PmResourceRolesDto rrDto) {
		
		return rrService.addResourceRoles(rrDto);
	}
	
	/**
	 * 功能：删除专员信息</br>
	 * 参数：id 专员id</vr>
	 * 返回值：删除人员数目</br>
	 */
	public int deleteResourceRoles(String id) {
		
		// Unlike the other writes, which return boolean, this returns the service's int count.
		return rrService.deleteResourceRoles(id);
	}
	
	/**
	 * 功能：查询专员信息</br>
	 * 参数：rrDto 专员信息</vr>
	 * 返回值：专员信息list</br>
	 */
	public List<PmResourceRolesDto> queryAllPmResourceRoles(PmResourceRolesDto rrDto) {
		
		return rrService.queryAllPmResourceRoles(rrDto);
	}
	
	/**
	 * 功能：更新专员信息</br>
	 * 参数：rrDto专员信息</vr>
	 * 返回值：是否成功</br>
	 */
	public boolean updateResourceRoles(PmResourceRolesDto rrDto) {
		return rrService.updateResourceRoles(rrDto);
	}
	
	/**
	 * 功能：根据id查询专员信息</br>
	 * 参数：rrDto专员信息</vr>
	 * 返回值：专员信息</br>
	 */
	
	public List<PmResourceRolesDto> queryPmResourceRolesById(PmResourceRolesDto rrDto) {
		// Returns a List even though the lookup is by id.
		return rrService.queryPmResourceRolesById(rrDto);
	}
	
	/**
	 * 功能：查询特性权限信息</br>
	 * 参数：dto 权限信息</br>
	 * 返回值：权限信息集合</vr>
	 */
	public List<PmRoleLimitDto> queryAllLimit(PmRoleLimitDto dto) {
		
		return rrService.queryAllLimit(dto);
	}
	
	/**
	 * 功能：创建新的特性角色</br>
	 * 参数：dto 特性权限信息list list 所有特性信息</vr>
	 * 返回值：创建是否成功</br>
	 */
	public boolean addRoleParticular(List<PmRoleLimitDto> dto,
			List<PmRoleLimitDto> list) {
		// Both lists go to the service as given, dto first and list second, with no merging or
		// filtering here.
		return rrService.addRoleParticular(dto,list);
	}
	
	/**
	 * 功能：创建新的角色</br>
	 * 参数：dto 新的角色</vr>
	 * 返回值：是否成功创建</br>
	 */
	public boolean addRoleDefine(PmResourceRoleDefineDto dto) {
		return rrService.addRoleDefine(dto);
	}
	
	/**
	 * 功能：删除角色</br>
	 * 参数：id 角色id</vr>
	 * 返回值：是否成功删除</br>
	 */
	public boolean deleteRoleDefine(String id) {
		return rrService.deleteRoleDefine(id);
	}
	
	/**
	 * 功能：查询所有角色信息</br>
	 * 返回值： 角色信息集合</br>
	 */
	public List<PmResourceRoleDefineDto> queryAllRoleDefine() {
		
		return rrService.queryAllRoleDefine();
	}
    
	/**
	 * 功能：更新项目的角色</br>
	 * 参数：dto等待更新项目</vr>
	 * 返回值：返回是否成功</br>
	 */
	public boolean updateRoleDefine(PmResourceRolesDto dto) {
		
		// Takes a PmResourceRolesDto, while addRoleDefine takes a PmResourceRoleDefineDto.
		return rrService.updateRoleDefine(dto);
	}
	
	/**
	 * 功能：检查更新项目的角色名称和角色代码更新是否重复</br>
	 * 参数：oldCode原角色代码</br>
	 *                            newCode更新的角色代码</br>
	 *                            oldName原角色名称</br>
	 *                            newName更新的角色名称</br>
	 * 返回值：返回是否存在</br>
	 */

	public boolean checkPmResourceRoleNameAndCode(String oldCode,
			String newCode, String oldName, String newName) {
		// Both checks take the same four strings in the same order (old code, new code, old name,
		// new name); this one calls the service's role check, the next one its role-define check.
		return rrService.checkPmResourceRoleNameAndCode(oldCode,newCode,oldName,newName);
	}
	
    /**
     * 检查增加/更新项目角色的名称和代码是否重复
     * @param oldCode
     * @param newCode
     * @param oldName
     * @param newName
     * @return
     */
	public boolean checkPmResourceRoleDefineNameAndCode(String oldCode,
			String newCode, String oldName, String newName) {
		return rrService.checkPmResourceRoleDefineNameAndCode(oldCode,newCode,oldName,newName);	}
}
