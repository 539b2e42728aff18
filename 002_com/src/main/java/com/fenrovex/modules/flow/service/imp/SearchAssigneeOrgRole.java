/*
 * Resolves workflow task assignees from an organisation role and lists the desk-range roles that
 * can be picked when a task is configured. searchAssignee treats cfgValue as a role id, loads that
 * role's users through the shared SysDao and turns each one into a UserBean carrying the user id
 * and real name. searchEntity loads permission records filtered by id "1" and range "DESK", wraps
 * each as a RoleBean and hands the flat list to TreeUtil. getName and getKey return fixed values.
 */
package com.fenrovex.modules.flow.service.imp;

import com.google.common.collect.Lists;
import com.fenrovex.core.model.vo.UserBean;
import com.fenrovex.modules.flow.api.IAssigneeAPI;
import com.fenrovex.modules.flow.api.entity.RoleEntity;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.bean.RoleBean;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.util.TreeUtil;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysPermissionDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.SysDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.springframework.stereotype.Service;

/**
 * 通过组织角色查询任务处理人员
 *
 */
@Service
public class SearchAssigneeOrgRole implements IAssigneeAPI{
	
	/**
	 * Fetched from the factory once per instance and shared by both query methods.
	 */
	private SysDao dao = DAOFactory.getInstance().getSysDao();

	@Override
	public String getName() {
		return "组织角色";
	}

	@Override
	public List<UserEntity> searchAssignee(ExecutionEntity executionEntity, String cfgValue) {
		List<UserEntity> list = new ArrayList<>();
		try
		{
			
		// cfgValue goes in as the role id; the call's second argument is always the fixed "0".
		List<ProjectUserRoleDto> userByRole = dao.getUserByRoleId(cfgValue,"0");
		for (ProjectUserRoleDto o : userByRole) {
			UserEntity	flowUser = new UserBean();
			flowUser.setId(o.getUserId());
			flowUser.setText(o.getUserRealName());
			list.add(flowUser);
		}
		return list;
		}
		catch (Exception e)
		{
			// Any failure is rethrown unchecked with the original as cause, so callers never get a
			// partial list.
			throw new RuntimeException(e);
		}
	}
	@Override
	public String getKey() {
		return "org-role";
	}

	
	@Override
	public List<RoleEntity> searchEntity(String name, UserEntity search) {
		TreeUtil<RoleEntity> util = new TreeUtil<RoleEntity>();
		List<RoleEntity> list= Lists.newArrayList();
		SysPermissionDto sysDto=new SysPermissionDto();
		// Same filter shape as the project provider, except the range here is "DESK".
		sysDto.setId("1");
		sysDto.setRoleRange("DESK");
		List<SysPermissionDto> roles = dao.listAllSysPermission(sysDto);
		//一级
		RoleBean r = null;
		for (SysPermissionDto sysRole : roles) {
			r = new RoleBean();
			r.setText(sysRole.getName());
			r.setId(sysRole.getId());
			list.add(r);
		}
		// The flat list goes to TreeUtil.bulid with a null second argument, and the returned list
		// replaces it.
		list = util.bulid(list, null);
		return list;
	}

	@Override
	public List searchEntity4Form(String name, UserEntity search) {
		// Returns null, not an empty list, so callers must check for null.
		return null;
	}
	@Override
	public void beforeSaveCfg(TaskConfigurationInfo taskConfigurationInfo, Map<String, Object> param) {
	}

}
