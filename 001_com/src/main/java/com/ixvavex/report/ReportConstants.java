/*
 * Holds the report module's shared constants: expression placeholder delimiters and key patterns,
 * query type and sub-type codes, data-type codes, on/off flags, aggregate row and column markers
 * and labels, chart kinds, chart value formats and export file formats.
 */
package com.ixvavex.report;

public class ReportConstants {

	/**
	 * 表达式占位符前缀
	 */
	public static final String EXP_CODE_PREFIX = "${";
	/**
	 * 表达式占位符后缀
	 */
	public static final String EXP_CODE_SUFFIX = "}";
	/**
	 * 表达式KEY的正则表达式
	 */
	public static final String EXP_CODE_REG_PATTERN = "\\@\\w*\\b";

	/**
	 * 模板表达式KEY的正则表达式
	 */
	public static final String TEMPLATE_CODE_REG_PATTERN = "\\$\\{(.*?)\\}";

	/**
	 * 简单SQL
	 */
	public static final int SUBTYPE_SIMPLETEXT = 0;
	/**
	 * 表達式
	 */
	public static final int SUBTYPE_EXPRESSION = 1;
	/**
	 * loopsql
	 */
	public static final int SUBTYPE_DATALIST = 2;

	/**
	 * 简单SQL
	 */
	public static final int TYPE_SIMPLE = 1;
	/**
	 * 動的SQL
	 */
	public static final int TYPE_DATALIST = 2;
	
	/**
	 * FOR SQL START
	 */
	public static final String SQL_REMARK_SELECT = "SELECT";

	/**
	 * 字符串类型
	 */
	public static final int DATA_TYPE_STRING = 0;
	/**
	 * 整型
	 */
	public static final int DATA_TYPE_INT = 1;
	/**
	 * 浮点型
	 */
	public static final int DATA_TYPE_FLOAT = 2;
	/**
	 * 日期型
	 */
	public static final int DATA_TYPE_DATE = 3;
	
	/**
	 * 报表模板文件的临时目录.
	 */
	public static final String REPORT_FILE_DIR = "tmpReportTemplateFile";

	/**
	 * ON and OFF are the values compared with the query structure's enable-row-aggregate flag in
	 * BaseAggregtion.
	 */
	public static final int ON = 1;
	public static final int OFF = 0;
	
	/**
	 * 聚合列标记
	 */
	public static final String SPECIFIC_COLUMN = "<==|SC|==>"; 
	/**
	 * 聚合行标记
	 */
	public static final String SPECIFIC_ROW = "<==|SR|==>"; 
	
	/**
	 * These are the display labels for aggregate results: sum, average, count, maximum and
	 * minimum. AggregateType labels are shown as the header of the extra aggregate column.
	 */
	public static final String AGG_SUM_LABEL = "合计";
	public static final String AGG_AVG_LABEL = "平均";
	public static final String AGG_COUNT_LABEL = "共计";
	public static final String AGG_MAX_LABEL = "最大值";
	public static final String AGG_MIN_LABEL = "最小值";

	
	/**
	 * 图形种类
	 */
	public static final int BAR_CHART = 0;
	/**
	 * Chart kind codes run in sequence from BAR_CHART at 0 through PIM_CHART at 4.
	 */
	public static final int GROUP_BAR_CHART = 1;
	public static final int STACKED_BAR_CHART = 2;
	public static final int TIME_XY_CHART = 3;
	public static final int PIM_CHART = 4;

	/**
	 * 图形显示 值的 种类
	 */

	public static final String CHART_TYPE_NUMBER = "NUMBER";
	/**
	 * These are the names of the value display formats for charts, kept as plain strings rather
	 * than numeric codes.
	 */
	public static final String CHART_TYPE_DOUBLE = "DOUBLE";
	public static final String CHART_TYPE_PERCENT = "PERCENT";	
	
	 /**
		 * 文件格式
	 */	
	public static final String FILE_FORMAT_EXCEL = "EXCEL";
	/**
	 * These are export format names, compared as strings.
	 */
	public static final String FILE_FORMAT_WORD = "WORD";	
	
	
}
