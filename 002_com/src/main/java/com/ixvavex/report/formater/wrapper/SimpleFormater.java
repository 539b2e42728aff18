/*
 * Formatter registered for SIMPLE; it leaves the parameter map untouched and always returns null.
 */
package com.ixvavex.report.formater.wrapper;

import com.ixvavex.report.formater.IFormater;

import java.util.Map;

public class SimpleFormater implements IFormater {

	@Override
	public String formartResult(Map parameterMap) throws Exception {
		return null;
	}
}
