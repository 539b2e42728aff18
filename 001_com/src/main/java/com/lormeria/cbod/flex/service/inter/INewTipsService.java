package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * Bug相关的业务接口方法
 *
 */
public interface INewTipsService {

	/**
	 * 获取打开BUG提示消息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject getBugNews(JSONObject reqCorrect);
}
