package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.bean.SysUserDto;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Ids here are mixed: project and user ids are int in most methods, but getUserById takes an
 * Integer, and upUserLocalInfo and getSysUser take Strings.
 */
public interface IAccountDAO {
	/**
	 * 获取项目下拥有角色的账户信息
	 * @param id 项目编号
	 * @return List 中包含 UserTable 对象
	 * @throws SQLException
	 */
	public List<UserTable> getProjectUsers(int id) throws SQLException;
	
	/**
	 * 获取当前角色的人员信息
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	 public List<UserTable> getCurrentProjectUsers(int projectId) throws SQLException ;
	
	/**
	 * 查询出所有用户
	 * @param projectid 项目编号
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getAllUser(int projectid) throws SQLException;
	
	/**
	 * 更新用户信息
	 * @param user 用户对象
	 * @throws SQLException
	 */
	public void updateUser(UserTable user) throws SQLException;
	
	public UserTable queryUser(int userId);	
	
	/**
	 * There are two valuetodesc overloads. This one returns one String for a sysdate and an id
	 * list; the other returns a map keyed by Integer for a type.
	 */
	public String valuetodesc(String sysdate,List<Integer> ids) throws SQLException 	;
	
	public Map<Integer,String> valuetodesc(String type) throws SQLException;
	
	public JSONArray projects(int roleId,Map<Integer,String> roleMap) throws SQLException;
	
	/**
	 * 获取角色map<id,name>
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Map<Integer,String> getUserMap(int projectId) throws SQLException;

	/**
	 * 根据项目查询用用户名称
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Map<String,Integer> getUserNameMap(int projectId) throws SQLException;
	
    /**
     * 根据名称查询用户
     * @param loginName
     * @param name
     * @return
     */
    public UserTable getUserByName(String loginName, String name);
    
    /**
     * Unlike queryUser(int), this takes an Integer, so a null id compiles.
     */
    public UserTable getUserById(Integer id);
    
    /**
     * 根据角色id与模块id
     * @param RoleId
     * @param moduleId
     * @return
     */
    public String getModuleButRole(int RoleId,int moduleId);
    
    public void upUserLocalInfo(String userId,String theme,String datagrid);
    
    /**
     * This returns a list for one login name, so callers must handle zero or several matches.
     */
    public List<SysUserDto> getSysUser(String loginName);
	
	public String getUserEnabled(String userName,String type);
	
	public String getUserPermission(String userName);
	
	public String getUserAllAccess(int userId, int projectId);
}
