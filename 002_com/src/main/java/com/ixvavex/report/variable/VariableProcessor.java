/*
 * Keeps two static name-to-wrapper registries, one built-in and one user-defined, and every caller
 * of the class shares them. Lookups check the built-in map first. Registration writes only to the
 * user-defined map.
 */
package com.ixvavex.report.variable;

import com.ixvavex.testcenter.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

public class VariableProcessor {
		
	/**
	 * Nothing in this class writes to this map, so entries here come only from code elsewhere that
	 * holds this static reference.
	 */
	private static Map<String, VariableWrapper> innerVariableMap = new HashMap<String, VariableWrapper>();
	private static Map<String, VariableWrapper> userDefinevariableMap = new HashMap<String, VariableWrapper>();
	
	/**
	 * 判断变量是否为内置变量，返回true表示是，false表示否
	 */
	public static boolean isInnerVariable(String variableName) {
		// A name counts as built-in only if its map value passes ValidationUtil.isNotEmpty. A name
		// that is absent maps to null.
		if (ValidationUtil.isNotEmpty(innerVariableMap.get(variableName))){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 判断变量是否为用户自定义变量，返回true表示是，false表示否
	 */
	public static boolean isUserDefineVariable(String variableName){
		if (ValidationUtil.isNotEmpty(userDefinevariableMap.get(variableName))){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 初始化用户自定义变量，已存在的先丢弃，然后再保存至最新的。
	 */
	public static void setUserDefinevariableMap(String variableName, VariableWrapper wrapper) {
		// Putting a name that already exists replaces its earlier wrapper. Both maps are static,
		// so the change is seen by all later lookups.
		userDefinevariableMap.put(variableName, wrapper);
	}
	
	/**
	 * 根据变量名获取提取过程(内置优先,其次用户自定义)
	 */
	public static VariableWrapper getVariableProcessor(String variableName) {
		// A built-in wrapper wins over a user-defined one; null when neither is registered.
		VariableWrapper wrapper = innerVariableMap.get(variableName);
		if (wrapper == null) {
			wrapper = userDefinevariableMap.get(variableName);
		}
		return wrapper;
	}
}
