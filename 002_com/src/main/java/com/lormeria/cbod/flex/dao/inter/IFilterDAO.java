package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;

import java.sql.SQLException;
import java.util.List;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Filters are scoped by project: every method takes projectId. queryFilters and category also take
 * the creator's userId. The int returned by saveFilter is the id that queryFilter and
 * deleteFilters accept.
 */
public interface IFilterDAO {
	
	/**
	 * 
	 * @param filterTable
	 * @return int 新添加的过滤的ID
	 * @throws SQLException 
	 */
	public int saveFilter(FiltersTable filterTable) throws SQLException;
	
	/**
	 * 查询当前项目，用户下所有过滤
	 * @param projectId
	 * @param userId  创建人Id
	 * @return 
	 * @throws SQLException 
	 */
	public List<FiltersTable> queryFilters(int projectId, int userId) throws SQLException ;
	
	/**
	 * 删除所选的过滤
	 * @param projectId
	 * @param filtersId
	 * @throws SQLException 
	 */
	public void deleteFilters(int projectId,Integer filtersId) throws SQLException ;
	
	/**
	 * 查询过滤详细信息
	 * @param projectId
	 * @param filtersId
	 * @return
	 * @throws SQLException 
	 */
	public FiltersTable queryFilter(int projectId, Integer filtersId) throws SQLException;
	
	/**
	 * 查询当前项目，用户下模块
	 * @param projectId
	 * @param userId  创建人Id
	 * @return 
	 * @throws SQLException 
	 */
	public List<ProjectCategoryTable> category(int projectId, int userId) throws SQLException;

    void defaultFilter(int filtersID, int state, int project_id)throws SQLException;

    public List<BugTable> searchBugByFilter(String filterNameRF, int projectID) throws SQLException;

}
