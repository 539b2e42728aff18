/*
 * Defines the contract for objects that turn an expression and the current HTTP request into a
 * VariableBean.
 */
package com.ixvavex.report.variable;

import com.ixvavex.report.entities.VariableBean;

import javax.servlet.http.HttpServletRequest;

public interface VariableWrapper {
	/*
	 * request: 获取变量值所需参数值
	 */
	VariableBean getVariable(String expression, HttpServletRequest request);
}
