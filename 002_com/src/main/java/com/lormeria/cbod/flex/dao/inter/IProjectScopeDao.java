/*
 * Declares list, insert, delete and update operations on project scope records, with project and
 * record ids passed as strings.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.ProjectScopeDto;

import java.util.List;

/**
 * 查询项目范围信息接口
 */
public interface IProjectScopeDao {

	 public List<ProjectScopeDto> getProjectScope(String projectId) ;
	 
	 public int insertProjectScope(ProjectScopeDto dto) ;

	 public int deleteProjectScope(String id);
	 
	 public int updateProjectScope(ProjectScopeDto dto) ;
}
