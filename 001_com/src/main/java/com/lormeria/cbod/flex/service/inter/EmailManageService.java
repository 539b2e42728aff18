package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface EmailManageService {
		
		/**
		 * 更新邮件地址
		 * @param reqCorrect
		 * @return
		 */
	public JSONObject update(JSONObject reqCorrect);
	
	/**
	 * 测试邮件正确性
	 * @param pid
	 * @param sendMail
	 * @return
	 */
	public JSONObject sendMailTest(Integer pid, Integer sendMail);
	
	/**
	 * 查询邮件地址
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject query(JSONObject reqCorrect);
	
	/**
	 * 获取自动化测试计划
	 * @return
	 */
	public JSONObject loadAutoRunConfig();

	/**
	 * Counterpart to loadAutoRunConfig. That loader takes no arguments, while this method takes
	 * the request JSON.
	 */
	public JSONObject updateAutoCfg(JSONObject reqCorrect);

}
