/*
 * Declares project attribute operations in which every call except getAllProject takes a typeName
 * string along with the request, so the same methods serve each value of typeName.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 自定义字段的业务接口
 *
 * 
 */
public interface IProjectAttributeService {
	
	
	/**
	 * 获取所有字段
	 * @return
	 */
	public JSONObject getAllProjectAttribute(JSONObject reqCorrect,String typeName);

	/**
	 * 添加属性
	 * @param reqCorrect
	 * @param typeName
	 * @return
	 */
	public JSONObject addProjectAtt(JSONObject reqCorrect,String typeName);
	
	public JSONObject updateProjectAtt(JSONObject reqCorrect,String typeName);
	
	public JSONObject deleteProjectAtt(JSONObject reqCorrect,String typeName);
	
	//检测属性值是否已存在
	public JSONObject isPropertyExist(JSONObject reqCorrect, String typeName);

	/**
	 * 选择所有项目
	 * @return
	 */
	public JSONObject getAllProject(Integer userid);
	
	
}
