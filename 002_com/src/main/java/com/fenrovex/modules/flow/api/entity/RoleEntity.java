package com.fenrovex.modules.flow.api.entity;

/**
 * 需要角色信息，请使用户的角色包装类继承此类
 * 
 */
public abstract class RoleEntity extends TreeEntity<RoleEntity>{
	
	
	
}
