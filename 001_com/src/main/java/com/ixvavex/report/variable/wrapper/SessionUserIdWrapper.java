/*
 * Provides a VariableWrapper whose getVariable ignores its arguments and returns null, so a
 * variable mapped to it ends up with a null value in ReportUtil.analysisVaribes.
 */
package com.ixvavex.report.variable.wrapper;

import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.variable.VariableWrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 获取登录用户ID
 */
public class SessionUserIdWrapper implements VariableWrapper {

	@Override
	public VariableBean getVariable(String variableName, HttpServletRequest request) {
		
		return null;
	}

}
