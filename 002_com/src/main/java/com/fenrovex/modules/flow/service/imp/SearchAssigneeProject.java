/*
 * Resolves workflow task assignees by role inside the project that the running process belongs to,
 * and lists the project-range roles for configuration. searchAssignee reads the "projectId"
 * variable from the process instance, parses it and cfgValue as integers, and asks the bug-report
 * DAO for that role's users in that project. Each returned JSON object becomes a UserBean built
 * from its "id" and "mRealName" fields. searchEntity follows the org-role provider but filters on
 * range "PROJECT".
 */
package com.fenrovex.modules.flow.service.imp;

import com.fenrovex.core.model.vo.UserBean;
import com.fenrovex.modules.flow.api.IAssigneeAPI;
import com.fenrovex.modules.flow.api.entity.ProjectEntity;
import com.fenrovex.modules.flow.api.entity.RoleEntity;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.bean.RoleBean;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.util.TreeUtil;
import com.lormeria.cbod.bean.SysPermissionDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.SysDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.VariableInstance;
import org.springframework.stereotype.Service;

/**
 * 根据项目 加角色配置
 *
 */
@Service
public class SearchAssigneeProject implements IAssigneeAPI{
	
	/**
	 * Used only by searchEntity, to list roles.
	 */
	private SysDao dao = DAOFactory.getInstance().getSysDao();
	
	/**
	 * Used only by searchAssignee, to load a project's users for a role.
	 */
	private IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();

	@Override
	public String getName() {
		return "项目角色";
	}

	/**
	 * 设置处理人
	 */
	@Override
	public List<UserEntity> searchAssignee(ExecutionEntity executionEntity, String cfgValue) {
		List<UserEntity> list = new ArrayList<>();
		try
		{	
			// The process must hold a "projectId" variable; if it is absent, vi is null and the
			// resulting NullPointerException is caught below. A value of "42" parses to project
			// 42.
			VariableInstance vi = executionEntity.getProcessInstance().getVariableInstances().get("projectId");
			Integer projectId = Integer.parseInt(vi.getValue().toString());
			// cfgValue must be a decimal role id, for example "7" becomes 7; non-numeric text
			// throws NumberFormatException, which is caught below.
			JSONArray userByRole = bugreport.loadUserByRole(projectId, Integer.parseInt(cfgValue),"");
			for (Object object : userByRole) {
				// Each element is cast to JSONObject, and getInt or getString throws if "id" or
				// "mRealName" is missing.
				JSONObject o = (JSONObject) object;
				UserEntity userEntity = new UserBean();
				userEntity.setId(o.getInt("id"));
				userEntity.setText(o.getString("mRealName"));
				list.add(userEntity);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Every failure, from parsing, a missing variable or the DAO, ends here as an
			// IllegalStateException wrapping the cause.
			throw new IllegalStateException("无法获取项目角色处理人", e);
		}
		return list;
	}
	/**
	 * 返回一个KEY值
	 */
	@Override
	public String getKey() {
		return "project";
	}
	/**
	 * 配置信息
	 */
	@Override
	public List<RoleEntity> searchEntity(String name, UserEntity loginUser) {
		TreeUtil<RoleEntity> util = new TreeUtil<RoleEntity>();
		List<RoleEntity> list= new ArrayList<RoleEntity>();
		SysPermissionDto sysDto=new SysPermissionDto();
		sysDto.setId("1");
		// Only roles in the "PROJECT" range are listed.
		sysDto.setRoleRange("PROJECT");
		List<SysPermissionDto> roles = dao.listAllSysPermission(sysDto);
		//一级
		RoleBean r = null;
		for (SysPermissionDto sysRole : roles) {
			r = new RoleBean();
			r.setText(sysRole.getName());
			r.setId(sysRole.getId());
			list.add(r);
		}
		// The flat list is passed to TreeUtil.bulid with a null second argument, and the result
		// replaces it.
		list = util.bulid(list, null);
		return list;
	}

	@Override
	public void beforeSaveCfg(TaskConfigurationInfo taskConfigurationInfo, Map<String, Object> param) {
	}
	@Override
	public List searchEntity4Form(String name, UserEntity loginUser) {
		Map<String, Object> param = new HashMap<>();
		// Returns a new empty list on every call, never null.
		return new ArrayList<ProjectEntity>();
	}
}
