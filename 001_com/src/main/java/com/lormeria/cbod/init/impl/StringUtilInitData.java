/*
 * Keeps static in-memory caches of projects and users, several system flags, and the UserSummary
 * entries for each HTTP session, and checks new logins against the license seat count.
 * initLoadInfo fills the project and user maps from the DAOs and reads the flags from the pick
 * list. The project lookups and the id-keyed user lookups depend on it having run first, because
 * PROJECTMAP and USERIDMAP start as null. The session map is filled by setUserSessionInfo and
 * emptied by the sessionUserInfoDestroyed overloads. Its number of keys is the online count that
 * checkLicenseLoginCount compares with the license limit.
 */
package com.lormeria.cbod.init.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 功能 : 初始化的工具类</br>
 */

public class StringUtilInitData {

    /**
     * Stays null until initLoadInfo assigns the map returned by getAllProject, so any method that
     * reads it throws NullPointerException before then.
     */
    private static Map<Integer, ProjectTable> PROJECTMAP = null;// 项目对应的项目信息 key值为项目的ID
    /**
     * Built from the values of USERIDMAP and kept in step by addUserInfo and updateUserInfo. If
     * two users share a username, the one put last wins.
     */
    private static Map<String, UserTable> USERMAP = new HashMap<String, UserTable>();// 用户名对应的用户信息
                                                                                     // Key值为用户名
    private static Map<Integer, UserTable> USERIDMAP = null;// 用户id对应的用户信息表 Key值为用户的ID
    public static Integer isCloudVersion = 0;// 判断是否是云版本 0为不是 1为是 默认为0
    public static Integer validateFlag = 0;// 是否取消license校验 1为取消 默认为0
    /**
     * Assigned from the priority DAO's loadBution during initLoadInfo, and null before that.
     */
    public static Map<Integer, JSONArray> butMap = null;
    public static List<String> protList = null;
    /**
     * Overwritten in initLoadInfo with the pick list's compoenentIsOrderby value.
     */
    public static Integer componentIsordery = 0;
    public static Integer systemFlag = 0;
    // 存储用户的信息 key：sessionId,value:key:userId_projectId value:UserSummary
    private static Map<String, Map<String, UserSummary>> USERSESSIONMAP = new HashMap<String, Map<String, UserSummary>>();
    // 是否在缺陷状态中使用安全测试标志
    public static String securityFlag = "securty";
    /** =0表示系统中有缺陷分派权限设置超级用户 =1表示系统中没有缺陷分派权限设置超级用户 **/
    public static Integer bugHandlerFlag = 0;

    /**
     * 根据项目编码从项目缓存中获取此项目的信息
     * 
     * @param code
     *            : 传入的项目编码
     * @return ProjectTable
     */
    public static ProjectTable getProjectTableByCode(String code) {
        // Linear scan in the map's iteration order, so the first project whose code matches is
        // returned. The stored code is the receiver of equals, so a null argument matches nothing
        // and the method returns null.
        Collection<ProjectTable> projectList = PROJECTMAP.values();
        for (ProjectTable pt : projectList) {
            if (pt.getPro_code().equals(code)) {
                return pt;
            }
        }
        return null;
    }

    /**
     * 根据项目名称从项目缓存中获取此项目的信息
     * 
     * @param name
     *            : 传入的项目名称
     * @return ProjectTable
     */
    public static ProjectTable getProjectTableByName(String name) {
        Collection<ProjectTable> projectList = PROJECTMAP.values();
        for (ProjectTable pt : projectList) {
            if (pt.getName().equals(name)) {
                return pt;
            }
        }
        return null;
    }

    /**
     * 根据项目ID从项目缓存中获取此项目的名称
     * 
     * @param id
     *            : 传入的项目ID
     * @return String
     */
    public static String getProjectNameById(Integer id) {
        // An unknown id yields an empty string, not null, so callers can't tell a missing project
        // from one with an empty name.
        if (PROJECTMAP.containsKey(id)) {
            return PROJECTMAP.get(id).getName();
        }
        return "";
    }

    /**
     * 通过用户名从用户信息缓存中获取用户id
     * 
     * @param userName
     *            : 传入的用户名
     * @return Integer
     */
    public static Integer getUserIdByUserName(String userName) {
        if (USERMAP.containsKey(userName)) {
            return USERMAP.get(userName).getId();
        }
        return null;
    }

    /**
     * 通过用户id从用户信息缓存中获取用户名
     * 
     * @param id
     *            : 传入的用户id
     * @return String
     */
    public static String getUserNameById(Integer id) {
        if (USERIDMAP.containsKey(id)) {
            return USERIDMAP.get(id).getUsername();
        }
        return "";
    }

    /**
     * 通过用户id从用户信息缓存中获取用户信息
     * 
     * @param id
     *            : 传入的用户id
     * @return UserTable
     */
    public static UserTable getUserTableId(Integer id) {
        if (USERIDMAP.containsKey(id)) {
            return USERIDMAP.get(id);
        }
        return null;
    }

    /**
     * 通过用户真实姓名从缓存中获取此用户的用户id
     * 
     * @param realName
     *            : 传入的用户真实姓名
     * @return Integer
     */
    public static Integer getUserIdByRealName(Object realName) {
        // equals compares each stored real name with the Object argument, so an argument that is
        // not a String never matches. The first matching user in iteration order is returned.
        if (realName == null) {
            return null;
        }
        if (USERMAP != null) {
            Collection<UserTable> userCol = USERMAP.values();
            for (UserTable tuser : userCol) {
                if (tuser.getRealname().equals(realName)) {
                    return tuser.getId();
                }
            }
        }
        return null;
    }

    /**
     * 返回一个空的JSONArray
     * 
     * @param field
     *            : 字段名
     * @param type
     *            : 类型
     * @return JSONArray
     */
    public static JSONArray getDataJSONArrByField(String field, Integer type) {
        // Both parameters are ignored, and each call returns a new, empty array.
        JSONArray jsonArr = new JSONArray();
        return jsonArr;
    }

    /**
     * 系统启动获取基本信息
     */
    public static void initLoadInfo() {
        System.out.println("加载基本信息开始...");

        // Projects load first, then users. USERMAP is derived from USERIDMAP, so it can only be
        // filled after getAlluser returns.
        IProjectDAO project = DAOFactory.getInstance().getProjectDAO();

        PROJECTMAP = project.getAllProject();

        IUserAccountDAO userDao = DAOFactory.getInstance().getUserAccountDAO();

        USERIDMAP = userDao.getAlluser();

        // If getAlluser returns null, USERMAP keeps its current contents. Entries are added on top
        // of what it already holds; it is not cleared first.
        if (USERIDMAP != null) {
            Collection<UserTable> userCol = USERIDMAP.values();
            for (UserTable tuser : userCol) {
                USERMAP.put(tuser.getUsername(), tuser);
            }
        }

        butMap = FlexDAOFactory.getInstance().getPriorityDAO().loadBution();

        PickListDAO pickDao = DAOFactory.getInstance().getPickListDAO();

        componentIsordery = pickDao.compoenentIsOrderby();

        systemFlag = pickDao.getSystemFlag();

        bugHandlerFlag = pickDao.getBugHanderFlag();

        securityFlag = pickDao.getSecurityFlag(securityFlag);

        /** 云端标志 */
        List<PickListItem> items = pickDao.queryAdminUsers("cloud_version_enable");
        // Only the index of the first returned item is used. With no items, isCloudVersion keeps
        // its previous value, which is 0 on first load.
        if (null != items && items.size() > 0) {
            PickListItem pkItem = items.get(0);
            isCloudVersion = pkItem.getIndex();
        }

        /** 加载对象标志 1:不处理 其他处理 */
        items = pickDao.queryAdminUsers("validate_flag");
        if (null != items && items.size() > 0) {
            PickListItem pkItem = items.get(0);
            validateFlag = pkItem.getIndex();
        }
        System.out.println("加载基本信息结束...");
    }

    /**
     * 添加项目信息到缓存中
     * 
     * @param pt
     *            : 需要添加的项目信息
     */
    public static void addProjectInfo(ProjectTable pt) {
        // Needs initLoadInfo to have run. An existing entry with the same id is replaced.
        PROJECTMAP.put(pt.getId(), pt);
    }

    /**
     * 更新缓存中的项目信息
     * 
     * @param pt
     *            : 需要更新的项目信息
     */
    public static void updateProjectInfo(ProjectTable pt) {
        // An unknown id is ignored, not added. Only name, code, PM and test manager are copied
        // onto the cached object; other fields keep their old values.
        if (PROJECTMAP.containsKey(pt.getId())) {
            ProjectTable tmpPt = PROJECTMAP.get(pt.getId());
            tmpPt.setName(pt.getName());
            tmpPt.setPro_code(pt.getPro_code());
            tmpPt.setPro_pm(pt.getPro_pm());
            tmpPt.setPro_testManager(pt.getPro_testManager());
        }
    }

    /**
     * 添加用户信息到缓存中
     * 
     * @param ut
     *            : 需要添加的用户信息
     */
    public static void addUserInfo(UserTable ut) {
        USERIDMAP.put(ut.getId(), ut);
        USERMAP.put(ut.getUsername(), ut);
    }

    /**
     * 更新缓存中的用户信息
     * 
     * @param ut
     *            : 需要更新的用户信息
     */
    public static void updateUserInfo(UserTable ut) {
        // An id that is not cached is ignored.
        if (USERIDMAP.containsKey(ut.getId())) {
            UserTable tmpUt = USERIDMAP.get(ut.getId());
            // The old username key is removed before the rename, so a rename moves the entry. For
            // example, user 5 renamed from "tester1" to "tester2" leaves USERMAP with only
            // "tester2", which points to the same object held under id 5 in USERIDMAP.
            USERMAP.remove(tmpUt.getUsername());
            tmpUt.setUsername(ut.getUsername());
            USERMAP.put(tmpUt.getUsername(), tmpUt);
            tmpUt.setRealname(ut.getRealname());
            tmpUt.setAccessLevel(ut.getAccessLevel());
            tmpUt.setEnabled(ut.getEnabled());
            tmpUt.setEmail(ut.getEmail());
        }
    }

	/**
	 * 设置项目用户信息
	 * 
	**/
	public static void setUserSessionInfo(String sessionId, String userId, String projectId, UserSummary userInfo) {
		// Entries are keyed as userId + "_" + projectId, for example "7_3". If that key already
		// exists in the session, the first summary is kept and the new one is dropped.
		if (USERSESSIONMAP.containsKey(sessionId)) {
			Map<String, UserSummary> map = USERSESSIONMAP.get(sessionId);
			if (!map.containsKey(userId.concat("_").concat(projectId))) {
				map.put(userId.concat("_").concat(projectId), userInfo);
			}
		} else {
			Map<String, UserSummary> map = new HashMap<String, UserSummary>();
			map.put(userId.concat("_").concat(projectId), userInfo);
			USERSESSIONMAP.put(sessionId, map);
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
		if (USERSESSIONMAP.containsKey(sessionId)) {
			// Returns null both when the session is unknown and when it has no entry for that user
			// and project.
			return USERSESSIONMAP.get(sessionId).get(userId.concat("_").concat(projectId));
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
		// Returns true while the session still has a map, that is, while it still counts toward
		// the online total.
		if (USERSESSIONMAP.containsKey(sessionId)) {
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
		// Removes every user and project entry of the session at once.
		if (USERSESSIONMAP.containsKey(sessionId)) {
			USERSESSIONMAP.remove(sessionId);
		}
	}

	/**
	 * 
	 * @param sessionId ID
	 * @param projectId ID
	 * 
	**/
	public static void sessionUserInfoDestroyed(String sessionId, String userId, String projectId) {
		if (USERSESSIONMAP.containsKey(sessionId)) {
			// Removing a key that is not present leaves the session map unchanged.
			USERSESSIONMAP.get(sessionId).remove(userId.concat("_").concat(projectId));
			// The session is dropped once its last entry goes, so USERSESSIONMAP.size() counts only
			// sessions that still hold entries.
			if (USERSESSIONMAP.get(sessionId).size() == 0) {
				USERSESSIONMAP.remove(sessionId);
			}
		}
	}

	/**
	 * license 验证
	 * 
	**/
	public static String checkLicenseLoginCount(String sessionId) {
		String licenseError = "";
		JniServerImpl objJni = new JniServerImpl();
		// A getValid() value other than 1 produces the invalid-license message, and no seat count
		// is checked.
		if (objJni.getValid() == 1) {
			System.out.println("在线人数:" + USERSESSIONMAP.size());
			// Sessions already in the map are never refused. For example, with getLicCount() of 10
			// and 10 sessions stored, a new session id gets the limit message, but one of those 10
			// sessions gets an empty string.
			if (USERSESSIONMAP.size() >= objJni.getLicCount() && !USERSESSIONMAP.containsKey(sessionId)) {
				licenseError = "服务器人数已达license规定上限！";
			}
		} else {
			licenseError = "license 失效，请在相关页面导入有效license文件！";
		}
		// An empty string means the login may go ahead. Any other value is the message to show.
		return licenseError;
	}
}
