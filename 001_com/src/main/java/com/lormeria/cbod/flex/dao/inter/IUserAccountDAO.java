package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Unlike the other DAO interfaces here, this one does not extend IUserInfoDAO. getAlluser is
 * overloaded: one version is paged and throws, and the other returns every user keyed by Integer
 * with no checked exception. removeUser declares its parameter as Integer array[], which is the
 * same type as Integer[].
 */
public interface IUserAccountDAO {
	/**
	 * 分页获取用户
	 * @param CurrentPage
	 * @param pageSize
	 * @param userID
	 * @param roleId
	 * @return
	 */
	public List<UserTable> getAlluser(int CurrentPage, int pageSize, int userID, Integer roleId) throws Exception;
	
	/**
	 * 获取所有用户
	 * @return
	 */
	public Map<Integer,UserTable> getAlluser();
	
	
	
	/**
	 * 获取用户总数
	 * @param userID
	 * @param id
	 * @return
	 * @throws SQLException 
	 */
	public Integer getAlluserCount(int userID, Integer id) throws SQLException;
	
	
	
	/**
	 * 添加用户
	 * @param user
	 * @throws Exception 
	 */
	public int addUser(UserTable user) throws Exception;
	
	
	/**
	 * 用户是否存在
	 * @param username
	 * @return
	 * @throws SQLException 
	 */
	public boolean isUserExist(String username,int userId,Integer projectId)throws SQLException;
	
	
	/**
	 * 更新用户
	 * @param user
	 * @throws Exception 
	 */
	public void updateUser(UserTable user, int cloumnId)throws Exception;


	/**
	 * 删除用户
	 * @param array
	 * @param versionId
	 * @return 
	 * @throws Exception 
	 */
	public String removeUser(Integer array[],String versionId)throws Exception;
	
	
	/**
	 * 重置用户密码
	 * @param userId
	 */
	public void resetUserPassword(int userId)throws SQLException;

	
	/**
	 * 
	 * @param userIds
	 * @param remove
	 * @return
	 * @throws Exception 
	 */
	public String isUsersExit(Integer[] userIds, String remove) throws Exception;
	

	
	/**
	 * 加载所有可用用户
	 * 
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray loadProjUsersAvaliable(Integer id) throws SQLException;

	/**
	 * 根据查询条件获取用户总数
	 * 
	 * @param condition
	 * @param condtionValue
	 * @return
	 * @throws SQLException 
	 */
	public Integer getAlluserCountByCondition(String condition,List<String> condtionValue) throws SQLException;


	/**
	 * 根据查询条件分页获取用户
	 * 
	 * @param start
	 * @param limit
	 * @param condition
	 * @param condtionValue
	 * @return
	 * @throws Exception
	 */
	public List<UserTable> getAlluserByCondition(int start,int limit, String condition, List<String> condtionValue) throws Exception;

	/**
	 * 根据查询名字获取用户
	 * 
	 * @param struname
	 * @param condtionValue
	 * @return
	 * @throws Exception
	 */
	public List<UserTable> getAlluserByQueryName(String struname, List<String> condtionValue, Integer cloumn_id) throws Exception;

	/**
	 * 更新所有用户
	 * 
	 * @param updateList
	 * @throws SQLException 
	 */
	public void updateAllUsers(List<UserTable> updateList) throws SQLException;

	/**
	 * 获取用户名称
	 * 
	 * @param createuserid
	 * @return
	 * @throws SQLException 
	 */
	public String getUserNameByID(String createuserid) throws SQLException;
	

}
