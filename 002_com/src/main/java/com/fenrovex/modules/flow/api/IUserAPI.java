package com.fenrovex.modules.flow.api;

import com.fenrovex.modules.flow.api.entity.UserEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户数据操作接口，用来获取登录用户相关数据
 * 
 */
public interface IUserAPI {

	/**
	 * 获取当前登录的用户信息
	 * @param httpRequest
	 * @return
	 */
	public UserEntity getLoinUser(HttpServletRequest httpRequest);
	
	/**
	 * 获取当前登录人员已选的项目ID
	 * @param httpRequest
	 * @return
	 */
	public String getCurrentProjectId(HttpServletRequest httpRequest);
	
}
