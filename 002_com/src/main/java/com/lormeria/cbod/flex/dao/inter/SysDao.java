/*
 * Declares access to menus, permissions, roles and workflows. Many methods exchange json-lib
 * JSONObject and JSONArray values rather than typed results. Tenant ids are passed as Strings.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysMenuDto;
import com.lormeria.cbod.bean.SysPermissionDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * updatePermission is overloaded. One form takes a JSONArray and returns a Boolean; the other
 * takes an int id and a name and returns a JSONObject.
 */
public interface SysDao {
	
	/*
	 * 获取菜单树
	 */
	public List<SysMenuDto> getMenuTree(String type,String tenantId);
	
	/*
	 * 增加权限
	 */
	public JSONObject addPermission(SysPermissionDto permissionDto);	
	
	/*
	 * 查询所有权限
	 */
	public List<SysPermissionDto> listAllSysPermission(SysPermissionDto permissionDto);
	
	/*
	 * 保存权限
	 */
	public Boolean updatePermission(JSONArray jsonArray);
	
	/*
	 * 修改菜单权限
	 */
	public JSONObject updatePermission(int id,String name);

	/*
	 * 删除菜单权限
	 */
	public JSONObject deletePermissionById(String permissionId,String tenantId);
	
	/*
	 * 获取所有流程信息
	 */	
	public JSONArray getAllWorkFlow(JSONArray jsonArray);
	
	/**
	 * 判断权限是否存在
	 * @param permissionDto
	 * @return
	 */
	public boolean checkPermissionCodeOrName(SysPermissionDto permissionDto);

	/**
	 * Returns role lists grouped under String keys for the given users. The result is declared as
	 * a concrete HashMap.
	 */
	public HashMap<String ,List<SysRoleDto>> getPmUserRole(List<SysUserDto> accIds);
	/**
	 * 获取权限组
	 * @return
	 */
	public List<SysRoleDto> listRoleGroup(); 
	
	/**
	 * Takes no arguments, so the caller passes no tenant or user to narrow the result.
	 */
	public List<SysRoleDto> getDeskRoleList();
	
	/**
	 * 根据角色ID与项目ID获取该项目下拥有该角色的成员
	 * @param roleId 角色ID
	 * @param projectId 项目ID
	 * @return
	 */
	public List<ProjectUserRoleDto> getUserByRoleId(String roleId, String projectId);
}
