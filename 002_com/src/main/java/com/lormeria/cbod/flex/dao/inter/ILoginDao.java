package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.UserTable;

import java.sql.Connection;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Project and user ids are Strings here, unlike the int ids in the other DAOs. Several lookups
 * return Integer rather than int, so unboxing them needs a null check. No method declares a
 * checked exception. The portal login runs on a caller-supplied Connection.
 */
public interface ILoginDao {

	/**
	 * 
	 * @param projectId
	 * @param password
	 * @return
	 */
	public UserTable getUserForLogin_byPm(String projectId, String password);

	/**
	 * 查询用户是否存在，并返回该用户，否则返回null
	 * @param userName
	 * @param strPass  加密前的密码
	 * @param conn
	 * @return 
	 */
	public UserTable getUserForLogin_byPortal(String userName, String strPass, Connection conn);

	/**
	 * 
	 * @param userTable
	 * @return
	 */
	public UserTable updateUserLastloginProject_byPm(UserTable userTable);
	/**
	 * 更新最后登录时间
	 * @param userTable
	 */
	public void updateUserLastDate(UserTable userTable);
	
	/**
	 * 返回项目的名称
	 * @param projectId 项目ID
	 * @return
	 */
	public JSONObject getProjectName(String projectId);
	
	/**
	 * 返回项目计划流程属性
	 * @param projectId
	 * @return
	 */
	public Integer getWorkflow(String projectId);
	

	/**
	 * 返回项目拥有角色
	 * @param userId
	 * @param projectId
	 * @return
	 */
	public List<Integer> getRoleList(String userId,String projectId );
	
	/**
	 * 返回计划模块属性
	 * @param projectId
	 * @return
	 */
	public Integer getAttributeModule(String projectId);
	
	/**
	 * 返回需求是否启用审核流程
	 * @param projectId
	 * @return
	 */
	public Integer getProjectIsReview(String projectId);
	
	/**
	 * 返回是否关联  Bug和案例
	 * @return
	 */
	public Integer getBugCaseRela();
	
	/**
	 * 返回是否关联 需求和案例
	 * @return
	 */
	public Integer getReqCaseRela();
	
	/**
	 * 查看测试中心的访问权限
	 * @param json
	 * @return
	 */
	public String accessValue(JSONObject json);
	
	/**
	 * 查看登录提示框的状态，默认为true
	 * @return
	 */
	public boolean checkLoginGroupLevel(Integer userId);
}
