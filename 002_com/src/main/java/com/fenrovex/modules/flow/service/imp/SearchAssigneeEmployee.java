/*
 * Assignee strategy registered under key employee that treats the configured value as a single
 * numeric user ID. When a task needs assignees, searchAssignee looks that user up through the
 * account DAO and returns a one-element list holding the configured ID and the looked-up username.
 * For configuration screens, searchEntity lists project users from the same DAO as RoleBean
 * entries and hands them to TreeUtil.bulid with a null second argument. The form variant returns
 * that same result, and beforeSaveCfg does nothing.
 */
package com.fenrovex.modules.flow.service.imp;

import com.google.common.collect.Lists;
import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.util.UserSummary;
import com.fenrovex.core.model.vo.UserBean;
import com.fenrovex.modules.flow.api.IAssigneeAPI;
import com.fenrovex.modules.flow.api.entity.RoleEntity;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.bean.RoleBean;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.util.TreeUtil;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.springframework.stereotype.Service;

/**
 * 设置执行人：按项目用户指定
 */
@Service 
public class SearchAssigneeEmployee implements IAssigneeAPI{ 
	
	//PM 员工账号 DAO
	private IUserAccountDAO pmAccountDAO = DAOFactory.getInstance().getUserAccountDAO();

	@Override
	public String getName() {
		return "项目用户";
	} 
	/**
	 * 执行人配置规则，通过查询配置信息，人员信息 ，工作流对象配置人员信息
	 * @param executionEntity 流程信息记录
	 * @param cfgValue 配置项信息（用户ID）
	 * @return
	 */
	@Override
	public List<UserEntity> searchAssignee(ExecutionEntity executionEntity, String cfgValue) {
		UserEntity executeUser =new UserBean();
		List<UserEntity> list = new ArrayList<>();
		UserSummary objUser = new UserSummary();
		// cfgValue must parse as an int, e.g. "15" becomes user ID 15; null or non-numeric text
		// throws NumberFormatException, which is not caught here.
		objUser.setUserID(Integer.parseInt(cfgValue));
		SysUserDto ts = pmAccountDAO.queryUserInPersonspace(objUser);
		// The ID stored is the original cfgValue string, not a value read back from the DAO
		// result.
		executeUser.setId(cfgValue);
		executeUser.setText(ts.getUsername());
		list.add(executeUser);
		return list;
	}

	@Override
	public String getKey() {
		return "employee";
	}
	@Override
	public List<RoleEntity> searchEntity(String name, UserEntity search) {
		
		
		
		TreeUtil<RoleEntity> util = new TreeUtil<RoleEntity>();
		List<RoleEntity> list= Lists.newArrayList();
		List<UserTable> uts = pmAccountDAO.queryProjectUser();
		//一级
		RoleEntity r = null;
		for (UserTable userTable : uts) {
			r = new RoleBean();
			r.setText(userTable.getUsername());
			r.setId(userTable.getId());
			list.add(r);
		}
		list = util.bulid(list, null);
		return list;
	}
	@Override
	public List searchEntity4Form(String name, UserEntity search) {
		return searchEntity(name, search);
	}
	@Override
	public void beforeSaveCfg(TaskConfigurationInfo taskConfigurationInfo, Map<String, Object> param) {
	}  

}
