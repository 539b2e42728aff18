/*
 * Gathers the shared literals of the report module: template placeholder markers and regular
 * expressions, numeric codes for expression types, sub-types and parameter data types, temporary
 * directory names, summary-row labels, chart kinds, number formats, output file formats, and
 * layout dictionary kinds. The int codes repeat the codes of the matching enums. DATA_TYPE_*
 * equals DataType, TYPE_* equals QueryInfoType, and SUBTYPE_* equals the SIMPLETEXT, EXPRESSION
 * and DATALIST codes of QueryInfoSubType, so a change to one side must be made on the other as
 * well.
 */
package com.ixvavex.report;

/**
 * TEMPLATE_CODE_REG_PATTERN matches lazily, so the text "${a} and ${b}" gives two matches whose
 * group 1 is a and b. TEMPLATE_CODE_TAG_LEVEL2 tries the two-part form "${a}{b}" before the single
 * form. EXP_CODE_REG_PATTERN matches an @ followed by word characters, such as TAG_PROJECT_ID.
 */
public class ReportConstants {

	/** 报表引用参数占位符文本起始值 */
	public static final String EXP_CODE_PREFIX = "${";

	/** 报表引用参数占位符文本结尾值 */
	public static final String EXP_CODE_SUFFIX = "}";

	/** 代码正则模式 */
	public static final String EXP_CODE_REG_PATTERN = "\\@\\w*\\b";

	/** 模板代码正则模式 */
	public static final String TEMPLATE_CODE_REG_PATTERN = "\\$\\{(.*?)\\}";

	/** 模板代码正则模式2(二级) */
	public static final String TEMPLATE_CODE_TAG_LEVEL2 = "\\$\\{(.*?)\\}\\{(.*?)\\}|\\$\\{(.*?)\\}";
	
	/** 报表表达式子类型纯文本 */
	public static final int SUBTYPE_SIMPLETEXT = 0;

	/** 报表表达式子类型表达式 */
	public static final int SUBTYPE_EXPRESSION = 1;

	/** 报表表达式子类型数据列表 */
	public static final int SUBTYPE_DATALIST = 2;

	/** 报表表达式类型简单表达式 */
	public static final int TYPE_SIMPLE = 1;

	/** 报表表达式类型数据列表 */
	public static final int TYPE_DATALIST = 2;

	/** SQL语句中的SELECT标记 */
	public static final String SQL_REMARK_SELECT = "SELECT";

	/** 报表参数数据类型 String */
	public static final int DATA_TYPE_STRING = 0;

	/** 报表参数数据类型 Int */
	public static final int DATA_TYPE_INT = 1;

	/** 报表参数数据类型 Float */
	public static final int DATA_TYPE_FLOAT = 2;

	/** 报表参数数据类型 Date */
	public static final int DATA_TYPE_DATE = 3;

	/** 临时报表文件目录 */
	public static final String REPORT_FILE_DIR = "tmpReportTemplateFile";
	
	/** 临时报表图片文件目录 */
	public static final String REPORT_PICFILE_DIR = "tmpReportPictureFile";	

	/** 报表动态多行合计行,是否显示ON */
	public static final int ON = 1;
	
	/** 报表动态多行合计行,是否显示OFF */
	public static final int OFF = 0;	
	
	/** 标签用于说明多行数据列后标示特殊列 */
	public static final String SPECIFIC_COLUMN ="<==|SC|==>";
	
	/** 标签用于说明多行中标示特殊行 */
	public static final String SPECIFIC_ROW = "<==|SR|==>";
	
	/** 多行数据列合计行的合计指标文本 */
	public static final String AGG_SUM_LABEL ="合计";
	
	/** 多行数据列合计行的平均指标文本 */
	public static final String AGG_AVG_LABEL ="平均";

	/** 多行数据列合计行的计数指标文本 */
	public static final String AGG_COUNT_LABEL ="共计";	
	
	/** 多行数据列合计行的计数最大值文本 */
	public static final String AGG_MAX_LABEL ="最大值";

	/** 多行数据列合计行的计数最小值文本 */
	public static final String AGG_MIN_LABEL ="最小值";

	/** 报表图表默认参数  柱状图 */
	public static final int BAR_CHART = 0;
	
	/** 报表图表默认参数  簇状柱状图 */
	public static final int GROUP_BAR_CHART = 1;
	
	/** 报表图表默认参数  堆叠柱状图 */
	public static final int STACKED_BAR_CHART = 2;
	
	/** 报表图表默认参数  时间折线图 */
	public static final int TIME_XY_CHART = 3;	
	
	/** 报表图表默认参数  饼状图 */
	public static final int PIM_CHART = 4;	
	
	/** 数字表示 */
	public static final String CHART_TYPE_NUMBER = "NUMBER";
	
	/** 浮点数表示 */
	public static final String CHART_TYPE_DOUBLE ="DOUBLE";
	
	/** 百分比表示 */
	public static final String CHART_TYPE_PERCENT ="PERCENT";	
	
	/** EXCEL文件格式 */
	public static final String FILE_FORMAT_EXCEL ="EXCEL";
	
	/** WORD文件格式 */
	public static final String FILE_FORMAT_WORD = "WORD";
	
	/** SQL当前项目标签 */
	public static final String TAG_PROJECT_ID = "@project_id";
	
	/** 报表模板字典类型: SQL简单类型 */
	public static final int LAYOUT_DIC_SQL_SIMPLE = 1;
	
	/** 报表模板字典类型: SQL集合类型 */
	public static final int LAYOUT_DIC_SQL_SET = 2;
	
	/** 报表模板字典类型: 普通文本 */
	public static final int LAYOUT_DIC_TEXT = 3;
	
	/** 报表模板字典类型: 访问数据库类型 */
	public static final int LAYOUT_DIC_TABLE=4;
	
	/** 报表模板字典类型: 报表图片类型 */
	public static final int LAYOUT_DIC_PICTURE=5;
	
	/** 报表模板字典类型: 报表标题类型 */
	public static final int LAYOUT_DIC_TITLE=99;
	
	/** 报表模板字典类型: 无类型 */
	public static final int LAYOUT_DIC_NONE=0;	
	
}
