/*
 * Declares account data access: listing a project's users, maps between user ids and names,
 * single-user lookups and per-user string settings. The single-user lookups (queryUser,
 * getUserById and both getUserByName overloads) declare no checked exception, while the project
 * listings and maps may throw SQLException.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface IAccountDAO {
	public List<UserTable> getProjectUsers(int projectId)throws SQLException;
	
	public List<UserTable> getCurrentProjectUsers(int projectId)throws SQLException;
	
	public JSONArray getAllUser(int projectId)throws SQLException;
	
	public void updateUser(UserTable user)throws SQLException;
	
	public UserTable queryUser(int userId);
	
	public String valuetodesc(String group,int type)throws SQLException;
	
	public JSONArray projects(int userId)throws SQLException;
	
	public Map<Integer,String> getUserMap(int projectId)throws SQLException;
	
	/**
	 * Works in the opposite direction to getUserMap for the same project id: it is keyed by String
	 * and holds Integer values.
	 */
	public Map<String,Integer> getUserNameMap(int projectId)throws SQLException;
	
	public UserTable getUserByName(String userName,String password);
	
	public UserTable getUserById(Integer userId);
	
	public UserTable getUserByName(String userName);
	
	public String getModuleButRole(int userId,int index);
	
	public String getUserEnabled(String userName,String type);
	
	public String getUserPermission(String userName);
	
	public String getUserAllAccess(int userId, int projectId);
}
