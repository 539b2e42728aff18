/*
 * Bridges the web request to the flow module's user model. The logged-in user is rebuilt from the
 * existing session ID plus the userType and projType request parameters, and the current project
 * ID is read straight from projType.
 */
package com.fenrovex.modules.flow.service.imp;

import com.ixvavex.manualtest.util.UserSummary;
import com.fenrovex.core.model.vo.UserBean;
import com.fenrovex.modules.flow.api.IUserAPI;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 组件实现：需要结合被嵌入的系统
 * 自定义授权,Web层使用 如：登录的session对象，用户对象
 */
public class UserEntityServiceImpl implements IUserAPI{

	/**
	 * 获取当前登录用户对象
	 */
	@Override
	public UserEntity getLoinUser(HttpServletRequest request) {
		// getSession(false) never creates a session; without one, or without either parameter, an
		// empty UserBean with no ID or text is returned.
		HttpSession session = request.getSession(false);
		String userName = request.getParameter("userType");
		String projectId = request.getParameter("projType");
		//添加个对象
		UserEntity userEntity = new UserBean();
		//获取这个信息
		if(session!=null && userName!=null && projectId!=null){
			UserSummary objSummary = StringUtilInitData.getUserSessionInfo(session.getId(), userName, projectId);
			System.out.println("项目ID:"+objSummary.getProjectID());
			userEntity.setId(String.valueOf(objSummary.getUserID()));
			userEntity.setText(String.valueOf(objSummary.getRealname()));
		}
		return userEntity;
	}

	@Override
	public String getCurrentProjectId(HttpServletRequest request) {
		request.getSession(false);
		return request.getParameter("projType");
	}

	
}
