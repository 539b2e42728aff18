package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * getAllProjectAttributeById takes only an attribute ID, while every other method here also takes
 * a project ID.
 */
public interface IProjectAttributeDAO extends IUserInfoDAO {

	/**
	 * 获取所有属性
	 * @return list
	 * @throws SQLException
	 */
	public List<ProjectAttribute> getAllProjectAttribute(Integer projectId)throws SQLException;

	/**
	 * 添加项目属性
	 * @param projectAttribute
	 * @param projectId
	 * @throws SQLException
	 */
	public void addPrjectAtt(ProjectAttribute projectAttribute, Integer projectId)throws SQLException;

	/**
	 * 修改项目属性
	 * @param attribute
	 * @param projectId
	 * @throws SQLException
	 */
	public void updateProjectAtt(ProjectAttribute attribute, Integer projectId)throws SQLException;


 /**
 * 删除项目属性
 * @param id
 * @param projectId
 * @throws SQLException
 */
public void deleteProjectAtt(Integer id, Integer projectId)throws SQLException;

/**
 * 根据项目属性id获取项目属性
 * @param id
 * @return
 * @throws SQLException
 */
public List<ProjectAttribute> getAllProjectAttributeById(Integer id)throws SQLException;
	
	/**
	 * * 被用户计划和开发者计划调用的接口
     * @param jso
     * @return
     */
    public JSONObject coyeProjectAttribute(JSONObject jso, Integer id) throws Exception;
	
	
	
}
