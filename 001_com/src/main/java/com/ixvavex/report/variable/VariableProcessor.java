/*
 * Keeps two static registries from variable name to VariableWrapper, one for inner and one for
 * user-defined variables, shared by every caller. getVariableProcessor looks in the inner map
 * first, so an inner entry shadows a user-defined one of the same name.
 */
package com.ixvavex.report.variable;

import com.ixvavex.report.utils.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 变量处理器
 * 
 */
public class VariableProcessor {

	private static Map<String, VariableWrapper> innerVariableMap = new HashMap<String, VariableWrapper>();

	private static Map<String, VariableWrapper> userDefinevariableMap = new HashMap<String, VariableWrapper>();

	public static boolean isInnerVariable(String variableName) {
		if(ValidationUtil.isNotEmpty(innerVariableMap.get(variableName))){
			return true;
		}
		return false;
	}

	public static boolean isUserDefineVariable(String variableName) {
		if(ValidationUtil.isNotEmpty(userDefinevariableMap.get(variableName))){
			return true;
		}
		return false;
	}

	public static void setUserDefinevariableMap(String variableName,
			VariableWrapper wrapper) {

		// A second registration under the same name replaces the earlier wrapper.
		userDefinevariableMap.put(variableName, wrapper);
	}

	public static VariableWrapper getVariableProcessor(String variableName) {
		
		VariableWrapper wrapper = innerVariableMap.get(variableName);
		if (wrapper == null) {
			wrapper = userDefinevariableMap.get(variableName);
		}
		// Returns null when the name is in neither map; ReportUtil.analysisVaribes calls this only
		// after one of the membership checks passed.
		return wrapper;
	}
	
	
	
}
