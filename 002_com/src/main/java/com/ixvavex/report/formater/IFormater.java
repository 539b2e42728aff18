package com.ixvavex.report.formater;

import java.util.Map;

/**
 * 处理结果格式化接口
 */
public interface IFormater {

	/**
	 * 根据参数定义格式化器
	 * @param parameterMap 参数Map,包含查询结果，配置参数Bean等
	 * @return 格式化后的字符串
	 */
	public String formartResult(Map parameterMap) throws Exception;
	
}
