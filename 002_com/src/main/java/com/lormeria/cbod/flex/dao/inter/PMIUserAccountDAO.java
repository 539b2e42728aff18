/*
 * Declares a user-account contract in which listing is driven by a JSONObject and returns
 * SysUserDto rows. Writes such as updateExistPMUser, insertNewPMUser, resetPassword and the
 * flow-product methods take a java.sql.Connection from the caller. Only updateUserInPersonspace
 * and resetPassword declare a checked exception.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.SysUserDto;

import java.sql.Connection;
import java.util.List;

import net.sf.json.JSONObject;

public interface PMIUserAccountDAO {

	int addUser(SysUserDto userA, String tenantId,String isSysUser);

	/**
	 * Unlike IUserAccountDAO.updateUser, the second argument here is an operator string placed
	 * before the tenant id. Both are Strings, so swapping them still compiles.
	 */
	boolean updateUser(SysUserDto userA, String operator,String tenantId);

	/**
	 * This takes the caller's Connection, unlike the one-argument version in IUserAccountDAO.
	 */
	boolean updateUserInPersonspace(SysUserDto userA,Connection conn) throws Exception;

	boolean deleteUser(Integer[] items);

	void updateAllUsers(List<UserTable> listAllUser);

	void updateExistPMUser(List<UserTable> updateList, Connection conn);

	void insertNewPMUser(List<UserTable> insertList, Connection conn);

	boolean canAddUser(int tenantId);

	List<SysUserDto> getAlluser(JSONObject jsonObject);

	/**
	 * This count takes currentPage as well as tenantId and an operation string.
	 */
	int getAlluserCount(int tenantId,int currentPage, String strOperate);

	void resetPassword(Integer key, Connection conn) throws Exception;

	boolean resetPasswordForFlowProduct(Integer key, Connection conn,
			boolean isproject, String userId);

	SysUserDto getUserDtoById(int userId);

	SysUserDto queryUserInPersonspace(UserSummary user);

	/**
	 * No checked exception is declared, so any SQL failure must be handled inside the
	 * implementation or wrapped in an unchecked exception.
	 */
	boolean isUserExist(String account, int tenantId, Integer userId);

	boolean isResoueceCodeExist(String resourcecode);

	Integer createManagerId();

	String isUserlogined(Integer[] ids);

	List<SysUserDto> getAllTenantId(String roleId);

	List checkResourceCode();

	boolean deleteFlowProductUser(Integer[] items, Connection conn,
			boolean isproject, String userId);

	boolean updateFlowProductUser(SysUserDto user, Connection conn,
			boolean isproject, String userId);

	void importUsers(List<SysUserDto> list);

	List<SysUserDto> queryAllUser();

	List<PmCompanyDto> queryAllCompany();

	List<PmDepartmentDto> queryAllDeparment();

	List<PmResource> queryAllResource();



}
