/*
 * Maps the three report query sub-kinds to their integer codes in ReportConstants and to their
 * broader QueryInfoType. Lookups by code or by constant name return null when nothing matches.
 */
package com.ixvavex.report;

/**
 * 报表查询项的子类别.<br/>
 * 
 */
public enum QueryInfoSubType {
	/**
	 * 普通文本
	 */
	SIMPLETEXT(ReportConstants.SUBTYPE_SIMPLETEXT),
	/**
	 * 表达式
	 */
	EXPRESSION(ReportConstants.SUBTYPE_EXPRESSION),
	/**
	 * 表格
	 */
	DATALIST(ReportConstants.SUBTYPE_DATALIST);
	
	private int value;
	QueryInfoSubType(int value){
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	/**
	 * 得到对应的查询项大类别
	 * @return
	 */
	public QueryInfoType getQueryInfoType() {
		QueryInfoType result = null;
		// SIMPLETEXT and EXPRESSION fall through to SIMPLE. Any constant without a case here
		// leaves result null.
		switch (this) {
			case SIMPLETEXT:
			case EXPRESSION:
				result = QueryInfoType.SIMPLE;break;
			case DATALIST:
				result = QueryInfoType.DATALIST;break;
			default:
		}
		return result;
	}
	/**
	 * 根据值得到对应枚举,如果找不到对应枚举,返回null
	 * @param pValue
	 * @return
	 */
	public static QueryInfoSubType getQueryInfoSubType(int pValue) {
		QueryInfoSubType qfSubType = null;
		for (QueryInfoSubType qfst : QueryInfoSubType.values()) {
			if (qfst.value == pValue) {
				qfSubType = qfst;
				break;
			}
		}
		return qfSubType;
	}
	/**
	 * 根据名称获取对象类型
	 * @param name 类型名称
	 * @return QueryInfoSubType
	 */
	public static QueryInfoSubType getQueryInfoSubType(String name){
		QueryInfoSubType qfSubType = null;
		for (QueryInfoSubType qfst : QueryInfoSubType.values()) {
			// Compares against the constant name, such as "DATALIST", not the integer code. A null
			// name throws here, because equals is called on it.
			if (name.equals(qfst.toString())) {
				qfSubType = qfst;
				break;
			}
		}
		return qfSubType;
	}
}
