package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.ModuleAttributeTempletTable;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Ids are mixed here: Integer parameters can be null, int ones cannot. Several methods are
 * overloaded by parameter list. getAllAttribute takes a project, or a project and a module.
 * addAttributeToProj takes two id arrays or a list. getAllAttributeForModule takes an attribute id
 * or not. getAllAttributeForModule returns untyped Object[] rows whose element types are given
 * only in its doc comment, so callers must cast by position.
 */
public interface IAttributeDAO {
	/**
	 * 所有属性表信息
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<AttriButeTable> getAllAttribute(int projectId) throws SQLException;
	
	/**
	 * 所有模块信息
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getAllModule() throws SQLException;
	
	/**
	 * 添加定制字段
	 * @param attribute
	 * @return id
	 * @throws SQLException
	 */
	public Integer addAttribute(final AttriButeTable attribute,Integer projectId) throws SQLException;
	
	/**
	 * 添加模块
	 * @param templet
	 * @return
	 * @throws SQLException
	 */
	public Integer addModule(ModuleAttributeTempletTable templet) throws SQLException;
	
	/**
	 * 复制定制字段
	 * @param jsonObject
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONObject copyAttribute(JSONObject jsonObject,Integer projectId) throws SQLException;
	
	/**
	 * 删除定制字段
	 * @param deleteParameter
	 * @return
	 * @throws SQLException
	 */
	public Integer deleteAttribute(final Integer[] deleteParameter,Integer projectId) throws SQLException;
	
	/**
	 * 根据选中id删除模块信息。
	 * @param templetId
	 * @return
	 * @throws SQLException
	 */
	public Integer deleteTempletById(Integer templetId) throws SQLException;
	
	/**
	 * 修改定制字段
	 * @param templet
	 * @return
	 * @throws SQLException
	 */
	public Integer updateTemplet(final ModuleAttributeTempletTable templet) throws SQLException;
	
	/**
	 *	添加定制字段到 项目 
	 * @param attributeId
	 * @param projectId
	 * @return 
	 */
	public Integer addAttributeToProj(final Integer[] attributeId,final Integer[] projectId);
	
	/**
	 * 添加定制字段到 项目
	 * @param projectAttributes
	 * @return
	 * @throws SQLException
	 */
	public Integer addAttributeToProj(final List<AttriButeProject> projectAttributes) throws SQLException;
		
			
	/**
	 * 获取项目的定制字段
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<AttriButeProject> getAllProjectAttribute(final Integer projectId) throws SQLException;
	
	
	/**
	 * 删除项目定制字段
	 * @param projectAttributes
	 * @return
	 * @throws SQLException
	 */
	public boolean deleteProjectAttribute(List<AttriButeProject> projectAttributes,Integer projectId)  throws SQLException;
	
	/**
	 * 获取模块定制字段（数据库）
	 * @param projectId
	 * @param moduleId
	 * @return List<AttriButeTable>
	 * @throws SQLException
	 */
	public List<AttriButeTable> getAllAttribute(int projectId,int moduleId)  throws SQLException;
	
	/**
	 * 定制字段 实现
	 * @param projectId
	 * @param moduleId
	 * @return 
	 * List<AttriButeProject>attributeId 字段id
	 * List<AttriButeField>attributeValue 字段值(含 下拉内容  下拉默认值)
	 * @throws SQLException
	 */
	public List<Object[]> getAllAttributeForModule(int projectId,int moduleId) throws SQLException;
	
	/**
	 * 查询 字段对应的 用户信息（个人 和 团队）
	 * @param projectId
	 * @param attributeId
	 * @param moduleId
	 * @return 
	 * List<AttriButeUser>attributeId 字段id
	 * List<AttriButeUserTeam>attributeValue 字段值
	 * List<AttriButeCompany>attributeValue 字段值
	 * @throws SQLException
	 */
	public List<Object[]> getAllAttributeForModule(int projectId,int moduleId,int attributeId) throws SQLException;
	
	/**得到定制字段值
	 * @param attributeId
	 * @param bugId
	 * @param templetId
	 * @return
	 */
	public List<AttriButeValue> getAttributeValueById(int attributeId, int bugId, int templetId);
	
	/**
	 * 定制字段重名处理
	 * @param attribute
	 * @return
	 * @throws SQLException
	 */
	public Integer isAttributeNameExist(AttriButeTable attribute, Integer projectId) throws SQLException ;
	
	/**
	 * 项目-定制字段顺序
	 * @param attr
	 * @return
	 * @throws SQLException
	 */
	public boolean savePrjectAttributeSeq(List<AttriButeProject> attr, Integer projectId) throws SQLException;
	
	/**
	 * 查询项目的可以增加的定制字段值
	 * @param projectInfo
	 * @return
	 * @throws SQLException
	 */
	public JSONObject getProjectFieldAndValue(JSONObject projectInfo) throws SQLException;
	
	/**
	 * Unlike every other method here, which takes int or Integer ids, this one takes the attribute
	 * id as a String.
	 */
	public boolean canUpdateAttribute(String attributeId) throws SQLException;
}
