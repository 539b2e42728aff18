package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IProjectAttValueDao extends IUserInfoDAO {

	/**
	 * 添加新的项目属性
	 * @param projectID
	 * @param list
	 * @throws SQLException 
	 */
	public void addProjectValue(int projectID, List<String> list) throws SQLException;

	
	/**
	 * Returns void, so values can only be delivered by changing the passed list or its elements.
	 */
	public  void getAttValues(List<ProjectAttribute> list, Integer projectId) throws SQLException;

	/**
	 * 修改项目属性
	 * @param map
	 * @param projectId
	 * @throws SQLException 
	 */
	public void updateValues(Map<String, String> map, Integer projectId) throws SQLException;
	
	
}
