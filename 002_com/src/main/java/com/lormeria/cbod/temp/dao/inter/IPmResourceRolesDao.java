/*
 * Declares data access for resource roles, root role definitions and role permission limits. Query
 * and check methods take a where-clause string that the service layer assembles. The service uses
 * the two boolean check methods for name and code checks. Two methods take a caller-supplied
 * java.sql.Connection instead of working alone.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.temp.bean.PmResourceRoleDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;

import java.util.List;

public interface IPmResourceRolesDao {

	public List<PmResourceRolesDto> queryAllPmResourceRoles(String sql);
	
	public int addResourceRoles(PmResourceRolesDto rrDto);
	
	public int deleteResourceRoles(String id);
	
	public int updateResourceRoles(PmResourceRolesDto rrDto);
	
	public List<PmRoleLimitDto> queryAllLimit(String sql);
	
	/**
	 * Takes two separate lists of limits, and the service forwards both unchanged.
	 */
	public boolean addRoleParticular(List<PmRoleLimitDto> dto,List<PmRoleLimitDto> list);
	
	public int addRoleDefine(PmResourceRoleDefineDto dto);
	
	public int updateRoleDefine(PmResourceRolesDto dto);
	
	public List<PmResourceRoleDefineDto> queryAllRoleDefine();
	
	public int deleteRoleDefine(String id);
	
	public boolean checkPmResourceRoleNameAndCode(String sql);
	
	public boolean checkPmResourceRoleDefineNameAndCode(String sql);
	
	/**
	 * This overload takes a Connection and returns role DTOs, while the no-argument form returns
	 * define DTOs.
	 */
	public List<PmResourceRolesDto> queryAllRoleDefine(java.sql.Connection conn);
	
	public boolean deleteRoleParticular(java.sql.Connection conn, List<PmRoleLimitDto> list);
}
