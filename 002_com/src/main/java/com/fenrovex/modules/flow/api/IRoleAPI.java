package com.fenrovex.modules.flow.api;

import com.fenrovex.modules.flow.api.entity.RoleEntity;

import java.util.List;

/**
 * 角色接口，由开发人员实现角色这个实体  
 * 
 */
public interface IRoleAPI {
	
	/**
	 * 获取所有角色
	 * @return
	 */
	public List<RoleEntity> listRoleEntity();
	
}
