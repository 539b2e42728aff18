/*
 * Declares project-scoped persistence for saved FiltersTable records, plus lookups of
 * ProjectCategoryTable rows and of BugTable rows matched by a filter name, and inherits
 * IUserInfoDAO. saveFilter returns an int. queryFilter and deleteFilters take the filter ID as a
 * nullable Integer, while defaultFilter takes a primitive int.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

public interface IFilterDAO extends IUserInfoDAO {

    /* 自定义过滤器相关 */
    List<ProjectCategoryTable> category(int state, int project_id) throws SQLException;

    int saveFilter(FiltersTable filter) throws SQLException;

    List<FiltersTable> queryFilters(int userId, int project_id)throws SQLException;

    void deleteFilters(int project_id, Integer filtersID) throws SQLException;

    void defaultFilter(int filtersID, int state, int project_id)throws SQLException;

    public List<BugTable> searchBugByFilter(String filterNameRF, int projectID) throws SQLException;

    FiltersTable queryFilter(int projectID, Integer filtersID) throws SQLException;
}
