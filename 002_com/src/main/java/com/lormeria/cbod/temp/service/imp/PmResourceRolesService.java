/*
 * Service layer for resource roles, role definitions and role permission assignments, delegating
 * all storage to one DAO held per service instance. Query and check methods build a WHERE fragment
 * as a string, starting from "where 1=1" and appending quote-escaped literals, then pass it to the
 * DAO. Mutating methods turn the DAO's int result into a boolean.
 */
package com.lormeria.cbod.temp.service.imp;

import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.temp.bean.PmResourceRoleDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.temp.dao.imp.PmResourceRolesDao;
import com.lormeria.cbod.temp.dao.inter.IPmResourceRolesDao;
import com.lormeria.cbod.temp.service.inter.IPmResourceRolesService;

import java.util.List;

public class PmResourceRolesService implements IPmResourceRolesService 
{
	
	/**
	 * Created eagerly with the service, so each service instance has its own DAO, and every method
	 * goes through it.
	 */
	IPmResourceRolesDao	rrDao=new PmResourceRolesDao();

	public boolean addResourceRoles(PmResourceRolesDto rrDto) 
	{
		// Any result of 0 or more counts as success, including zero affected rows. Only a negative
		// result gives false.
		if(rrDao.addResourceRoles(rrDto)>=0)
		{
			return true;
		}
		return false;
	}
	
	public int deleteResourceRoles(String id)
	{
		return rrDao.deleteResourceRoles(id);
	}

	public List<PmResourceRolesDto> queryAllPmResourceRoles(PmResourceRolesDto rrDto) 
	{
		StringBuffer sql=new StringBuffer();
		// The rrDto argument is not read, so this always returns every row.
		sql.append("where 1=1");
		return rrDao.queryAllPmResourceRoles(sql.toString());
	}
	
	public boolean updateResourceRoles(PmResourceRolesDto rrDto)
	{
		if(rrDao.updateResourceRoles(rrDto)>=0)
		{
			return true;
		}
		return false;
	}

	public List<PmResourceRolesDto> queryPmResourceRolesById(PmResourceRolesDto rrDto)
	{
		StringBuffer sql=new StringBuffer();
		sql.append("where 1=1");
		if(rrDto != null)
		{
			// The parent filter applies only when the name is exactly the empty string. A null or
			// non-empty name leaves the query unfiltered.
			if("".equals(rrDto.getName()))
			{
				sql.append(" and parent_id='"+escapeLiteral(rrDto.getParent_id())+"'");
			}
		}
		return rrDao.queryAllPmResourceRoles(sql.toString());
	}

	/**
	 * 权限指派的添加
	 */
	public boolean addRoleParticular(List<PmRoleLimitDto> dto,List<PmRoleLimitDto> list)
	{
		return rrDao.addRoleParticular(dto,list);
	}
	
	/**
	 * 查询该角色已拥有的权限
	 */
	public List<PmRoleLimitDto> queryAllLimit(PmRoleLimitDto dto)
	{
		StringBuffer sql=new StringBuffer();
		sql.append(" where 1=1 ");
		if(dto != null)
		{
			if(dto.getRole_id() != null)
			{
				// The numeric role id is turned into text with String.valueOf before escaping, so
				// it is compared as a quoted literal.
				sql.append("and rr.id='"+escapeLiteral(String.valueOf(dto.getRole_id()))+"'");
			}
		}
		return rrDao.queryAllLimit(sql.toString());
	}
	
	/**
	 * 资源角色定义中角色的添加
	 */
	public boolean addRoleDefine(PmResourceRoleDefineDto dto)
	{
		if(rrDao.addRoleDefine(dto)>=0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 资源角色定义下角色的删除
	 */
	public boolean deleteRoleDefine(String id)
	{
		if(rrDao.deleteRoleDefine(id)>=0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 查询所有资源定义
	 */
	public List<PmResourceRoleDefineDto> queryAllRoleDefine()
	{
		return rrDao.queryAllRoleDefine();
	}
	
	/**
	 * 资源角色定义角色的修改
	 */
	public boolean updateRoleDefine(PmResourceRolesDto dto)
	{
		if(rrDao.updateRoleDefine(dto)>=0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 资源定义中的“角色”修改的时候判断角色名称和编码是否已经存在
	 */
	public boolean checkPmResourceRoleNameAndCode(String oldCode,String newCode,String oldName,String newName)
	{
		StringBuffer sql=new StringBuffer();
		sql.append(" where 1=1 ");
		
		// oldCode and oldName must be non-null. Code and name both changed gives " and (code='A'
		// or name='B')". Only the code changed gives " and (code='A'", which the else-if branch
		// closes. Only the name changed gives " and name='B'". Neither changed leaves just " where
		// 1=1 ".
		boolean codeChanged = !oldCode.equals(newCode);
		if(codeChanged)
		{
			sql.append(" and (code='"+escapeLiteral(newCode)+"'");
		}
		if(!oldName.equals(newName))
		{
			if(codeChanged)
			{
				sql.append(" or name='"+escapeLiteral(newName)+"')");
			}
			else
			{
				sql.append(" and name='"+escapeLiteral(newName)+"'");
			}
		}
		else if(codeChanged)
		{
			// 关闭 code 条件的括号
			sql.append(")");
		}
		
		return rrDao.checkPmResourceRoleNameAndCode(sql.toString());
	}
	
	/**
	 * 资源角色定义中的“根角色”修改的时候判断角色名称和编码是否已经存在
	 */
	public boolean checkPmResourceRoleDefineNameAndCode(String oldCode,String newCode,String oldName,String newName)
	{
		StringBuffer sql=new StringBuffer();
		sql.append(" where 1=1 ");
		
		// Builds the same clause as checkPmResourceRoleNameAndCode but sends it to the
		// role-definition check.
		boolean codeChanged = !oldCode.equals(newCode);
		if(codeChanged)
		{
			sql.append(" and (code='"+escapeLiteral(newCode)+"'");
		}
		if(!oldName.equals(newName))
		{
			if(codeChanged)
			{
				sql.append(" or name='"+escapeLiteral(newName)+"')");
			}
			else
			{
				sql.append(" and name='"+escapeLiteral(newName)+"'");
			}
		}
		else if(codeChanged)
		{
			// 关闭 code 条件的括号
			sql.append(")");
		}
		
		return rrDao.checkPmResourceRoleDefineNameAndCode(sql.toString());
	}

	private static String escapeLiteral(String value)
	{
		// Doubles single quotes, so O'Neil becomes O''Neil inside a quoted literal. Null passes
		// through and is concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
