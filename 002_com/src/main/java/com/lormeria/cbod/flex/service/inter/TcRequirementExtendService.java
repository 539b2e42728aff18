/*
 * Reads and saves import configuration as JSON, and returns a CaseConfigBean for a requirement
 * type and project, which may fail with dom4j's DocumentException.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.rptdata.CaseConfigBean;

import net.sf.json.JSONObject;

import org.dom4j.DocumentException;

/**
 * @Description :需求扩展接口
 * 
 */
public interface TcRequirementExtendService {
	
	/**
	 * 读取用例导入配置
	 */
	public JSONObject getCaseImportConfig(JSONObject obj);
	
	public JSONObject saveCaseImportConfig(JSONObject jsonParams);
	
	CaseConfigBean getReqConfigInfo(String reqType, Integer projectId) throws DocumentException;
}
