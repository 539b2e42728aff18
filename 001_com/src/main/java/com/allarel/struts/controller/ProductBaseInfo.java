/*
 * Base class of CheckControl, itself a DbConnection. Its constructor fills a per-instance map from
 * license type strings to display names, which getTypeName reads.
 */
package com.allarel.struts.controller;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.util.HashMap;
import java.util.Map;

public class ProductBaseInfo extends DbConnection {
	public ProductBaseInfo(){
		PRODUCT_NAME.put("ATF:ATF_Enterprise;","企业版");
    	PRODUCT_NAME.put("ATF:ATF_Professional;","专业版");
    	PRODUCT_NAME.put("ATF:Free;","免费版");
    	PRODUCT_NAME.put("ATF:ATF_Free;","试用版");
	}
    public final String[] PRODUCT_TYPES = 
    	   {"EXPERIENCE_TYPE","STUDENT_TYPE","ENTERPRISE_TYPE","STAND_TYPE","FREE_TYPE"};
    /**
     * Field initializers run before the constructor body, so the map already exists when the
     * constructor fills it.
     */
    protected final Map<String,String> PRODUCT_NAME = new HashMap<String,String>();
    public static final String version = "版本1.0";
}
