/*
 * Swaps Float values for BigDecimal when json-lib writes beans or arrays; every other value passes
 * through unchanged.
 */
package com.ixvavex.testcenter.util;

import java.math.BigDecimal;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/** Writes a Float as the decimal it prints as (0.3, not 0.30000001192092896). */
public class FloatJsonValueProcessor implements JsonValueProcessor {

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	private Object process(Object value) {
		if (value instanceof Float) {
			// Float.toString gives the shortest decimal for the float, so 0.3f becomes 0.3.
			return new BigDecimal(value.toString());
		}
		return value;
	}
}
