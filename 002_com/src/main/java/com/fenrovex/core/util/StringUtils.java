/*
 * Inherits every commons-lang3 string helper and adds two shared date formats, one with the time
 * and one with the date only.
 */
package com.fenrovex.core.util;

import java.text.SimpleDateFormat;

/**
 * 字符串工具：commons-lang3 StringUtils 加上流程模块使用的日期格式
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	public static final SimpleDateFormat sdfLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static final SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");
}
