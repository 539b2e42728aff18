/*
 * Turns servlet request parameters into a plain map of strings.
 */
package com.fenrovex.modules.flow.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * web 请求工具
 */
public class WebUtil {

	/**
	 * 请求参数转为 Map：单值取其字符串，多值以","连接
	 */
	public static Map<String, Object> getParameterMap(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] values = entry.getValue();
			// For example a=1&a=2 gives "1,2" and a single value stays as it is; an empty array
			// gives "" and a null array maps to null.
			map.put(entry.getKey(), values == null ? null : String.join(",", values));
		}
		return map;
	}
}
