package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * Dao接口
 * 
 *
 */
public interface IEmailManageDAO {
	/**
	 * 更新
	 * @param reqCorrect
	 * @return
	 */
	public boolean update(JSONObject reqCorrect);
}
