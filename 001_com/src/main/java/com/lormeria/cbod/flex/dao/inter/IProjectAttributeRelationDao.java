package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * addRelation and existProject each take two project IDs whose names differ only in case. Both
 * share one type, so swapped arguments still compile.
 */
public interface IProjectAttributeRelationDao extends IUserInfoDAO {

	/**
	 * 根据projectId和属性id添加关系数据
	 * @param projectID
	 * @param attributeid
	 * @param valueid
	 * @param projectId
	 * @throws SQLException
	 */
	public void addRelation(int projectID, int attributeid, int valueid,
			int projectId)throws SQLException;


	/**
	 * 根据projectId查询所有的属性
	 * @param currentProjectId
	 * @return map
	 * @throws SQLException
	 */
	public Map<Integer, Integer> getRelationByProjectId(
			int currentProjectId)throws SQLException;


	public void deleleteRelation(int currentProjectId, int attributeId)throws SQLException;


	public void addRelations(List<AttriButeProject> attriButeProjects, Integer projectId)throws SQLException;


    /**
     * 判断是否是项目1用户
     * @param ProjectId ProjectId
     * @param projectId projectId
     * @return boolean
     * @throws SQLException SQLException
     */
    public boolean existProject(Integer ProjectId,Integer projectId)throws SQLException;
}
