/*
 * Declares a single lookup that returns every project as ProjectTable entries.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.ProjectTable;

import java.util.List;

public interface IProjectBaseInfoDAO  {
	/** 查询所有的项目 */
	public List<ProjectTable> getAllProject();
}
