/*
 * Declares the custom-field service contract. Most operations take a JSONObject request and return
 * a JSONObject reply, covering listing, adding one or a batch, updating and deleting fields, and
 * linking projects. A few typed methods return lists of Fields instead. Database-backed calls
 * declare SQLException.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 自定义字段的业务接口
 *
 *
 */
public interface ICustomizeFieldsService {
	
	
	/**
	 * 获取所有字段
	 * @return
	 */
	public JSONObject getAllFields(JSONObject reqCorrect);
	/**
	 * 根据项目id获取字段信息
	 * @return
	 */
	public JSONObject getFieldsByProjectId(JSONObject reqCorrect) throws SQLException;
	
	
	/**
	 * 根据项目id获取字段列表
	 * @return
	 */
	public List<Fields>  getFieldListByProjectId(int projectId,int reqBugCase) throws SQLException;
	
	/**
	 * 添加字段信息
	 * @return
	 */
	public JSONObject addFields(JSONObject reqCorrect) throws SQLException;

	/**
	 * 批量添加字段信息
	 * @return
	 */
	public JSONObject addFieldsArr(JSONObject reqCorrect);
	
	
	/**
	 * 修改字段
	 * @return
	 */
	public JSONObject upFields(JSONObject reqCorrect) throws SQLException;
	
	/**
	 * 删除字段
	 * @return
	 */
	public JSONObject delFields(JSONObject reqCorrect) throws SQLException;
	/**
	 * 选择所有项目
	 * @return
	 */
	public JSONObject getAllProject(Integer userid);
	
	/**
	 * 关联所有项目
	 * @return
	 */
	public JSONObject relatedProject(JSONObject reqCorrect) throws SQLException;
	
	/**
	 * 删除关联项目
	 * @return
	 */
	public JSONObject delRelatedProject(JSONObject reqCorrect) throws Exception;
	
	/**
	 * Returns nothing, so any result can only reach the caller through the passed list or through
	 * side effects.
	 */
	public void getBugCustomValue(List<Fields> fieldsList,int bugId,int projectId) throws SQLException;

	public List<Fields> getFieldsByModuleId(int projectid,int moduleAttId,int moduleid) throws SQLException;
	/**
	 * Overloads the earlier getFieldListByProjectId. Java picks this one when the second argument
	 * is a String instead of an int.
	 */
	public List<Fields>	getFieldListByProjectId(int projectid,String cate) throws SQLException;
	/**
	 * Also declares SQLException, like getFieldsByProjectId.
	 */
	public JSONObject getFieldsByProjectIdTest(JSONObject json) throws SQLException;
}
