/*
 * Declares the data-access contract for user records. It covers paged and filtered queries over
 * UserTable rows scoped by a tenant id and an optional status, plus creation, update, removal and
 * password resets. It also offers lookups that return SysUserDto, company, department and resource
 * lists. Several writes take a JDBC connection from the caller, so they run on whatever connection
 * and transaction the caller opened, while deluser works on a Hibernate Session instead.
 */
package com.lormeria.cbod.flex.dao.inter;
import org.hibernate.Session;

import com.hibernate.mapping.UserTable;
import com.mysql.jdbc.Connection;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.SysUserDto;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONArray;

public interface IUserAccountDAO {

	/**
	 * currentPage and pageSize pick one page of rows. status is a boxed Integer, so null is a
	 * legal argument, and getAlluserCount(int, Integer) takes the same tenant and status for the
	 * matching total.
	 */
	public abstract List<UserTable> getAlluser(int tenantId, int currentPage,
			int pageSize, Integer status) throws Exception;

	/**
	 * This is the only query here with no arguments, and it returns rows keyed by Integer rather
	 * than a paged list.
	 */
	public abstract Map<Integer,UserTable> getAlluser();

	/**
	 * Overload resolution chooses by argument type. An int status selects getAlluserCount(int,
	 * int), which declares no checked exception, while an Integer or null selects this one, which
	 * throws SQLException.
	 */
	public abstract Integer getAlluserCount(int tenantId, Integer status) throws SQLException;

	/**
	 * addUser(SysUserDto, String, String) is a separate overload that takes the tenant id as a
	 * String and declares no checked exception, so callers of that overload see no failure through
	 * exceptions.
	 */
	int addUser(UserTable userA) throws Exception;

	/**
	 * userId is a nullable Integer passed along with account and tenantId. isRealNameExist has the
	 * same parameter shape for realName.
	 */
	boolean isUserExist(String account, int tenantId, Integer userId) throws SQLException;

	void updateUser(UserTable userA, int tenantID) throws Exception;

	/**
	 * removeUser and isUsersExit share the parameter shape (Integer[] items, String userID) and
	 * both report through a String return value.
	 */
	String removeUser(Integer[] items, String userID) throws Exception;

	void resetUserPassword(int iD) throws SQLException;

	String isUsersExit(Integer[] items, String userID) throws Exception;

	Integer getAlluserCountByCondition(String searchContent, List<String> param) throws SQLException;

	List<UserTable> getAlluserByCondition(int currentPage,
										  int pageSize, String searchContent, List<String> param) throws Exception;

	int addUser(SysUserDto userA, String tenantId,String isSysUser);

	boolean updateUser(SysUserDto userA, String tenantId, String isSysUser);

	boolean updateUserInPersonspace(SysUserDto userA);

	boolean deleteUser(Integer[] items);

	/**
	 * This method and insertNewPMUser take the com.mysql.jdbc Connection type rather than
	 * java.sql.Connection, so callers need a reference of that driver type.
	 */
	void updateExistPMUser(List<UserTable> updateList, Connection conn);

	void insertNewPMUser(List<UserTable> insertList, Connection conn);

	boolean canAddUser(int tenantId);

	int getAlluserCount(int tenantId, int status);

	void resetPassword(Integer key, Connection conn) throws Exception;

	boolean resetPasswordForFlowProduct(Integer key, Connection conn,boolean isproject,String userId);

	SysUserDto getUserDtoById(int userId);

	SysUserDto queryUserInPersonspace(UserSummary user);

	SysUserDto newQueryUserInPersonspace(UserSummary user);

	boolean isResoueceCodeExist(String resourcecode);

	Integer createManagerId();

	String isUserlogined(Integer[] ids);

	List<UserTable> queryProjectUser();

	List<SysUserDto> getAllTenantId(String roleId);

	List checkResourceCode();

	/**
	 * The overload with the same name that takes java.sql.Connection is reached whenever the
	 * argument's static type is plain java.sql.Connection. This variant is chosen only when the
	 * argument is typed as the com.mysql.jdbc interface, and the same holds for
	 * updateFlowProductUser, resetPassword and resetPasswordForFlowProduct.
	 */
	boolean deleteFlowProductUser(Integer[] items, Connection conn, boolean isproject,String userId);

	boolean updateFlowProductUser(SysUserDto user, Connection conn, boolean isproject,String userId);

	void importUsers(List<SysUserDto> list);

	List<SysUserDto> queryAllUser();

	List<PmCompanyDto> queryAllCompany();

	List<PmDepartmentDto> queryAllDeparment();

	List<PmResource> queryAllResource();

	boolean isRealNameExist(String realName, int tenantId, Integer userId) throws SQLException;
	

	
	/**
	 * 加载所有可用用户
	 * 
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray loadProjUsersAvaliable(Integer id) throws SQLException;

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
	/**
	 * This is the only method here that works through a Hibernate Session rather than a JDBC
	 * connection, and it also takes a lang string.
	 */
	public String deluser(int uid, Session session, String lang) throws Exception;

	public boolean deleteTCUser(Integer id);

	public boolean updateFlowProductUser(SysUserDto sysUser, java.sql.Connection conn, boolean bool, String str);

	public boolean deleteFlowProductUser(Integer[] id, java.sql.Connection conn, boolean bool, String str);

	public void resetPassword(Integer id, java.sql.Connection conn) throws Exception;

	public boolean resetPasswordForFlowProduct(Integer id, java.sql.Connection conn, boolean bool, String str);

	/**
	 * Like createManagerId, this takes no arguments and returns a boxed Integer.
	 */
	public Integer createUserId();



}
