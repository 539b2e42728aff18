/*
 * Static flags and a permission map shared across the application; every field starts at 0 or null
 * until other code sets it.
 */
package com.lormeria.cbod.init.impl;

import java.util.Map;

import net.sf.json.JSONArray;

public class StringUtilInitData {
	/** 是否是云版本标志 */
	public static Integer isCloudVersion = 0;
	/** 操作权限集合信息，key为功能编号，value为页面按钮所对应动作集合，全局定义 */
	public static Map<Integer, JSONArray> butMap = null;
	/**
	 * =0表示系统没有用户、项目、访问控制、缺陷管理、邮件配置模块 =1表示系统有：用户、项目、访问控制等相关模块
	**/
	public static Integer systemFlag = 0;

}
