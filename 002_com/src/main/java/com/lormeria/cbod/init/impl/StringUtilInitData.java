package com.lormeria.cbod.init.impl;

import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.manualtest.util.UserSummary;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Static state shared by every session in the process.
 */
public class StringUtilInitData {
	// 存储用户的信息 key：sessionId,value:key:userId_projectId value:UserSummary
	private static Map<String, Map<String, UserSummary>> USERMAP = new HashMap<String, Map<String, UserSummary>>();
	/** 是否是云版本标志 */
	public static Integer isCloudVersion = 0;
	// 是否在缺陷状态中使用安全测试标志
	public static String securityFlag = "securty";
	/** 操作权限集合信息，key为功能编号，value为页面按钮所对应动作集合，全局定义 */
	public static Map<Integer, JSONArray> butMap = null;
	/**
	 * =0表示系统没有用户、项目、访问控制、缺陷管理、邮件配置模块 =1表示系统有：用户、项目、访问控制等相关模块
	**/
	public static Integer systemFlag = 0;
	/** =0表示系统中有缺陷分派权限设置超级用户 =1表示系统中没有缺陷分派权限设置超级用户 **/
	public static Integer bugHandlerFlag = 0;

	/**
	 * 设置项目用户信息
	 * 
	**/
	public static void setUserSessionInfo(String sessionId, String userId, String projectId, UserSummary userInfo) {
		// Entries are keyed by userId + "_" + projectId, so user "7" and project "12" give "7_12".
		// An existing entry is kept, not replaced.
		if (USERMAP.containsKey(sessionId)) {
			Map<String, UserSummary> map = USERMAP.get(sessionId);
			if (!map.containsKey(userId.concat("_").concat(projectId))) {
				map.put(userId.concat("_").concat(projectId), userInfo);
			}
		} else {
			Map<String, UserSummary> map = new HashMap<String, UserSummary>();
			map.put(userId.concat("_").concat(projectId), userInfo);
			USERMAP.put(sessionId, map);
		}
	}

	/**
	 * 获取(选择项目)用户信息
	 * 
	 * @param sessionId 检测id
	 * @return 用户信息
	 * 
	**/
	public static UserSummary getUserSessionInfo(String sessionId, String userId, String projectId) {
		if (USERMAP.containsKey(sessionId)) {
			return USERMAP.get(sessionId).get(userId.concat("_").concat(projectId));
		} else {
			return null;
		}

	}

	/**
	 * =true 存在，否则不存在
	 * 
	 * @param sessionId 检测id
	 * @return 是否存在
	 * 
	**/
	public static boolean checkSessionDestroyed(String sessionId) {
		// Despite its name, this returns true while the session is still registered.
		if (USERMAP.containsKey(sessionId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param sessionId ID
	 * 
	**/
	public static void sessionUserInfoDestroyed(String sessionId) {
		if (USERMAP.containsKey(sessionId)) {
			USERMAP.remove(sessionId);
		}
	}

	/**
	 * 
	 * @param sessionId ID
	 * @param projectId ID
	 * 
	**/
	public static void sessionUserInfoDestroyed(String sessionId, String userId, String projectId) {
		if (USERMAP.containsKey(sessionId)) {
			USERMAP.get(sessionId).remove(userId.concat("_").concat(projectId));
			// The session is dropped once its last entry goes, so USERMAP.size() counts only
			// sessions that still hold entries.
			if (USERMAP.get(sessionId).size() == 0) {
				USERMAP.remove(sessionId);
			}
		}
	}

	/**
	 * license 验证
	 * 
	**/
	public static String checkLicenseLoginCount(String sessionId) {
		// An empty string means the check passed.
		String licenseError = "";
		JniServerImpl objJni = new JniServerImpl();
		if (objJni.getValid() == 1) {
			System.out.println("在线人数:" + USERMAP.size());
			// The online count is the number of sessions. A session already present is let in even
			// at the limit.
			if (USERMAP.size() >= objJni.getLicCount() && !USERMAP.containsKey(sessionId)) {
				licenseError = "服务器人数已达license规定上限！";
			}
		} else {
			licenseError = "license 失效，请在相关页面导入有效license文件！";
		}
		return licenseError;
	}

}
