/*
 * Collects the default messages of the report exceptions as string constants. Several of these
 * texts also appear as separate literals in those exception classes' no-argument constructors, so
 * changing a constant here does not change those defaults.
 */
package com.ixvavex.report.exception;

public class ExceptionKeys {
	
	public static final String DRAW_TEXT_MSG = "绘制模板中的文本失败.";
	public static final String DRAW_TABLE_MSG = "绘制模板中的表格失败.";
	public static final String PADDING_QUERYINFO_MSG = "根据模板定义获取数据项定义失败.";
	public static final String QUERYKEY_RESOLVE_MSG = "解析引用字符串失败.";
	public static final String ARGUS_RESOLVE_MSG = "报表模板引用参数解析失败.";
	public static final String TEMPLATEFILE_NOT_FOUND_MSG = "找不到报表模板文件.";
	public static final String FILE_NOT_SUPPORT_MSG = "只支持Word2007,2010的docx文件.";
	public static final String FILE_RESOLVE_ERROR_MSG = "模板解析错误";
	public static final String DRAW_CHART_MSG = "生成图形报表错误";
}
