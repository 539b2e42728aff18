package com.fenrovex.modules.flow.api.entity;

/**
 * 需要用户信息，请使用户的用户包装类继承此类
 * 
 */
public abstract class UserEntity extends TreeEntity<UserEntity> {

}
