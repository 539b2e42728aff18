/*
 * Declares a getter for all ProjectTable records and a void operation over a supplied ProjectTable
 * list; neither declares SQLException.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectTable;

import java.util.List;

public interface IProjectBaseInfoDAO {
	
	
	/**
	 * 获取所有项目的基本信息
	 * @return list
	 */
	public List<ProjectTable> getAllProject();

	public void removeNotExistDB(List<ProjectTable> projectTables);
	
}
