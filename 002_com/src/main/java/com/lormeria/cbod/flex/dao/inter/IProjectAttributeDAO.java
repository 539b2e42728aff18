package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectAttribute;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Every method takes an extra Integer id next to its main argument. deleteProjectAtt takes two
 * Integer ids, so the compiler cannot catch them being swapped.
 */
public interface IProjectAttributeDAO{

	/**
	 * 查询所有的项目模块属性
	 * @return
	 * @throws SQLException
	 */
	public List<ProjectAttribute> getAllProjectAttribute(Integer id) throws SQLException;
	/**
	 * 编辑指定的项目模块属性
	 * @param projectAttribute
	 * @throws SQLException
	 */
	public void updateProjectAtt(ProjectAttribute projectAttribute,Integer id) throws SQLException;
	/**
	 * 删除指定的项目模块属性
	 * @param id
	 * @param id1
	 */
	public void deleteProjectAtt(Integer id,Integer id1) throws SQLException;
	/**
	 * 通过ID查找指定的project属性
	 */
	public List<ProjectAttribute> getAllProjectAttributeById(Integer id) throws SQLException;
	
	/**
	 * * 被用户计划和开发者计划调用的接口
     * @param jso
     * @return
     */
    public JSONObject coyeProjectAttribute(JSONObject jso, Integer id) throws Exception;
}
