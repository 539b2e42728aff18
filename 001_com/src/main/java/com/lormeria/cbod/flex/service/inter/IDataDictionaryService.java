package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 数据字典业务Service接口
 *
 *
 */
public interface IDataDictionaryService {

	/**
	 * 查询所有的优先级字段
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject loadPriority(JSONObject reqCorrect);
	
	/**
	 * Has the same request and reply types as loadPriority, so the two are told apart by name
	 * only.
	 */
	public JSONObject loadPriorityData(JSONObject reqCorrect);
	
	/**
	 * 添加所有的优先级字段
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject saveData(JSONObject reqCorrect);	
}
