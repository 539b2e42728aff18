package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 权限管理 服务接口
 *
 */
public interface SysService {
	/**
	 * 方法描述：获取权限树 <br/>
	 * userId 当前登陆用户的ID
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject getMenuTree(JSONObject json);
	/**
	 * 方法描述：添加权限<br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject addPermission(JSONObject json);
	/**
	 * 方法简述：获取所有权限<br>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject listAllSysPermission(JSONObject json);
	/**
	 * 方法描述：修改权限 <br/>
	 * 返回形式：JSONObject
	 *
	 */
	public Boolean updatePermission(JSONObject json);
	/**
	 * 方法描述：获取该权限组可以修改的信息项) <br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject updateGroupPermission(JSONObject json);
	/**
	 * 方法描述：判断该权限组是否可以被删除（相关信息项） <br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject canDeleteRoleGroup(String id);
	/**
	 * 方法描述：判断该角色是否可以被删除（相关信息项） <br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject canDeleteRole(String id);
	/**
	 * 方法描述：删除角色 <br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject deleteRoleById(String parentId, String id);
	/**
	 * 方法描述：删除角色组<br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject deleteRoleGroupById(String id);
	/**
	 * 方法描述：判断权限或权限编码是否已存在<br/>
	 * 返回形式：JSONObject
	 *
	 */
	public boolean checkPermissionCodeOrName(JSONObject json);
	/**
	 * 方法描述：分角色组遍历所有的用户信息<br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject listRoleGroup();
	/**
	 * 方法描述：获取所有用户信息 <br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject getDeskRoleList();
	/**
	 * 方法描述：根据角色ID获取用户信息 <br/>
	 * 返回形式：JSONObject
	 *
	 */
	public JSONObject getUserByRoleId(JSONObject json);
}
