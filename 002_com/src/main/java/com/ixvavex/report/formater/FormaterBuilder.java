/*
 * Registry that maps each FormaterType integer to one shared IFormater instance. The static block
 * fills the map once when the class loads, and getFormater looks instances up by integer key.
 */
package com.ixvavex.report.formater;

import com.ixvavex.report.formater.wrapper.DataListFormater;
import com.ixvavex.report.formater.wrapper.SimpleFormater;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理结果格式化器创建类
 */
public class FormaterBuilder {
	
	/**
	 * The map is public and mutable, so any code can add or replace entries, and every caller gets
	 * the same instance for a key.
	 */
	public static Map<Integer, IFormater> formaterMap = new HashMap<Integer, IFormater>();
	
	static{
		formaterMap.put(FormaterType.SIMPLE.getValue(), new SimpleFormater());
		formaterMap.put(FormaterType.DATALIST.getValue(), new DataListFormater());
	}
	
	public static IFormater getFormater(int formatType) {
		// Returns null for any number that has no entry, for example 2.
		return formaterMap.get(formatType);
	}

}
