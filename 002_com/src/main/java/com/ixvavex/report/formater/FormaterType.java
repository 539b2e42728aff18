/*
 * Lists the formatter kinds, each with the integer key that FormaterBuilder uses in its map.
 */
package com.ixvavex.report.formater;

public enum FormaterType {
	/**
	 * 结果中的某个特定类型的数据
	 */
	SIMPLE(0),
	/**
	 * 将列表类型数据重写组装
	 */
	DATALIST(1);
	
	
	private int value;
	
	FormaterType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
}
