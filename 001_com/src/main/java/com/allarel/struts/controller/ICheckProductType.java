/*
 * Index-matched arrays of product type keys and their display names, plus a version label string.
 */
package com.allarel.struts.controller;

public interface ICheckProductType {
    public static final String[] PRODUCT_TYPES = 
    	   {"EXPERIENCE_TYPE","STUDENT_TYPE","ENTERPRISE_TYPE","STAND_TYPE","FREE_TYPE"};
    public static final String[] PRODUCT_NAME = {"体验版","学生版","企业版","标准版","免费版"}; 
    public static final String version = "版本4.0.0.1";
}
