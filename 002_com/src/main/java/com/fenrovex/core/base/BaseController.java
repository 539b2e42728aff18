/*
 * Shared base for the web controllers: it resolves the logged-in user and selected project through
 * the injected IUserAPI, and builds Result replies whose success flag is set to true only by the
 * renderSuccess overloads.
 */
package com.fenrovex.core.base;

import com.fenrovex.core.model.vo.Result;
import com.fenrovex.modules.flow.api.IUserAPI;
import com.fenrovex.modules.flow.api.entity.UserEntity;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

/**
 * controller 基类
 * 
 */
public abstract class BaseController<T> {


	
	@Resource
	protected IUserAPI userAPI;

	/**
	 * 获取默认主题下的页面路径
	 * @param path
	 * @return
	 */
    protected String toThemePage(String path){
        // The path is appended with no separator check, so "index" yields
        // "backend/theme/default/index".
        return new StringBuilder("backend/theme/default/").append(path).toString();
    }

	
	/**
	 * 获取当前用户
	 * @param request
	 * @return  登录内容对像
	 */
	public UserEntity getLoginUser(HttpServletRequest request) {
        // Delegates entirely to the injected IUserAPI, so any null or exception comes from its
        // implementation.
        return userAPI.getLoinUser(request);
    }

	/**
	 * 获取当前选择的项目
	 * @param request
	 * @return
	 */
	public String getCurrentProjectId(HttpServletRequest request){
		return userAPI.getCurrentProjectId(request);
	}
	
    /**
     * 返回错误信息 
     * @param msg 错误信息
     */
	public Result renderError(String msg) {
        Result result = new Result();
        result.setMsg(msg);
        return result;
    }
	
	/**
	 * Overload choice follows the static type: renderError("x") with a String picks the message
	 * version, while a String held in an Object variable lands in obj.
	 */
	public Result renderError(Object msg) {
        Result result = new Result();
        result.setObj(msg);
        return result;
    }
    
	// ==================
	// 成功的webResult
	// ==================
	public Result renderSuccess() {
        Result result = new Result();
        result.setSuccess(true);
        return result;
    }
    
    public Result renderSuccess(String msg) {
        Result result = new Result();
        result.setSuccess(true);
        result.setMsg(msg);
        return result;
    }
    
    public Result renderSuccess(Object obj) {
        Result result = new Result();
        result.setSuccess(true);
        result.setObj(obj);
        return result;
    }

}
