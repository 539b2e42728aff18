/*
 * Maps keys of the form product:edition; to Chinese edition labels, and each instance fills its
 * own map in the constructor.
 */
package com.allarel.struts.controller;

import java.util.HashMap;
import java.util.Map;

public class ProductBaseInfo {

	public ProductBaseInfo(){
		PRODUCT_NAME.put("TestCenter:Enterprise;", "企业版");
		PRODUCT_NAME.put("TestCenter:Professional;", "专业版");
		PRODUCT_NAME.put("TestCenter:Free;", "免费版");
		PRODUCT_NAME.put("ALM:ALM_Enterprise;", "企业版");
		PRODUCT_NAME.put("ALM:ALM_Free;", "试用版");
	}
	
	// 产品名称定义
	protected final Map<String, String> PRODUCT_NAME = new HashMap<String, String>();

}
