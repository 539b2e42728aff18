package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.flex.dm.bean.AttributeDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * deleteProperty takes a String groupId, while loadPropertyById takes an int id. Every method
 * declares Exception, so callers must catch the broad type.
 */
public interface IPropertyManageDAO {

	/**
	 * 添加一个属性分组
	 * @param jso
	 */
	public void addpropertyGroup(JSONObject jso) throws Exception;

	/**
	 * 加载所有属性
	 * @return
	 */
	public List<AttributeDto> getAllAttribute() throws Exception;

	/**
	 * 新增属性
	 * @param jso
	 */
	public void addProrety(JSONObject jso) throws Exception;

	/**
	 * 删除内部属性
	 * @return
	 */
	public int deleteProperty(String groupId) throws Exception;

	/**
	 * 修改属性
	 * @param jso
	 */
	public void updateProrety(JSONObject jso) throws Exception;

	/**
	 * 通过Id查询属性
	 * @param id
	 * @throws Exception
	 */
	public AttributeDto loadPropertyById(int id) throws Exception;

	/**
	 * 更新属性分组
	 * @param jso
	 * @throws Exception
	 */
	public void updateProretyGroup(JSONObject jso) throws Exception;

}
