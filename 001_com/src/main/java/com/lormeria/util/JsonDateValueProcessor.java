package com.lormeria.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/** Writes a Date as text in the given pattern (default yyyy-MM-dd) and a Float as a number json-lib accepts; other values pass unchanged. */
public class JsonDateValueProcessor implements JsonValueProcessor {

	private String format = "yyyy-MM-dd";

	public JsonDateValueProcessor() {
	}

	public JsonDateValueProcessor(String format) {
		this.format = format;
	}

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	private Object process(Object value) {
		if (value instanceof Date) {
			return new SimpleDateFormat(format).format((Date) value);
		}
		if (value instanceof Float) {
			return Double.valueOf(value.toString());
		}
		return value;
	}
}
