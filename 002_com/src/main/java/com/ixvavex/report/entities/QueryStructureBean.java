/*
 * Describes one query within a template's set of queries. It covers identity and order, the
 * expression a processor runs, variables and titles, chart and aggregation settings, hyperlink
 * masks, data-source and result typing, and outline placement with child structures. It is a
 * mutable bean with a getter and setter for each field and no checks. DatalistProcessor and
 * SimpleProcessor read its expression, pass the whole object to ReportUtil.setParameterToSql and
 * store it on the QueryResultBean they return.
 */
package com.ixvavex.report.entities;

import java.util.List;

/**
 * 一个查询结构对象，记录一个具体的查询内容
 * 
 */
public class QueryStructureBean {

    //与模板对应的一整套查询结构的标识
    private String QueryInfoId;
    //查询结构的序号，用于确定其在与之对应的一整套查询结构中的查询顺序
    private String templateIndex;
    private String name;
    //查询结构的代码，用于代表报表中对应的列
    private String code;
    //查询结构对应的查询表达式
    private String expression;
    //查询结构对应的变量
    private List<VariableBean> variables;
    //查询结构对应的标题
    private List<QueryTitleBean> titles;

    //查询结构对应的图形参数
    private ChartArguments chartArguments;
    //查询结构类型
    private int queryInfoType;
    //查询结构子类型
    private int queryInfoSubType;
    //查询结构对应的超链接
    private String codeMask;
    //根据超链接的定义生成的可点击超链接
    private List<String> valueMasks;
    //对应模板查询的键值
    private String templateQueryKey;
    //查询结果是否允许按列进行统计
    private Integer enableColAggregate;
    //按列统计的类型
    private Integer colAggregateType;
    //查询结果是否允许按行进行统计
    private Integer enableRowAggregate;
    //按行统计的类型
    private Integer rowAggregateType;
    //标识当前查询结构的查询结果是否需要显示为图表，默认为表格
    private String isChart="表格";

    /**
     * Both are Integer and null until set. project_id keeps its underscore, so its accessors are
     * getProject_id and setProject_id.
     */
    private Integer groupId;
    private Integer project_id;
    
    //查询结构对应的目标数据源类型
    private Integer sourceType;
    //查询结构对应结果的数据类型
    private Integer dataType;
    //查询结构对应的类型的额外数据
    private String dataValue;
    //查询结果如果类型为日期，生成Excel报表时对应的列宽度
    private String dateColWidth;
    private String codeLevel2;
    //加载顺序
    private int index;
    //查询结构对应的轮廓级别，默认为0
    private int outLineLevel;
    /**
     * Kept as Strings, like templateIndex, rather than as numbers.
     */
    private String rangeId;
    private String parentId;
    //标志
    private int tagFlag;
    //子查询结构
    private List<QueryStructureBean> children;
    
    /**
     * An int, so it reads 0 until set, as do tagFlag, index and outLineLevel.
     */
    private int isValidTag;
    
    public Integer getProject_id() {
        return project_id;
    }

    public void setProject_id(Integer project_id) {
        this.project_id = project_id;
    }

    /**
     * A String that starts as "表格", unlike the Integer isChart in ChartArguments and the boolean
     * in QueryResultBean, so callers compare text here.
     */
    public String getIsChart() {
        return isChart;
    }

    public void setIsChart(String isChart) {
        this.isChart = isChart;
    }

    /**
     * Null until set.
     */
    public ChartArguments getChartArguments() {
        return chartArguments;
    }

    public void setChartArguments(ChartArguments chartArguments) {
        this.chartArguments = chartArguments;
    }

    /**
     * The four aggregation settings are Integer and start null, so callers must check for null
     * before unboxing.
     */
    public Integer getEnableColAggregate() {
        return enableColAggregate;
    }

    public void setEnableColAggregate(Integer enableColAggregate) {
        this.enableColAggregate = enableColAggregate;
    }

    public Integer getColAggregateType() {
        return colAggregateType;
    }

    public void setColAggregateType(Integer colAggregateType) {
        this.colAggregateType = colAggregateType;
    }

    public Integer getEnableRowAggregate() {
        return enableRowAggregate;
    }

    public void setEnableRowAggregate(Integer enableRowAggregate) {
        this.enableRowAggregate = enableRowAggregate;
    }

    public Integer getRowAggregateType() {
        return rowAggregateType;
    }

    public void setRowAggregateType(Integer rowAggregateType) {
        this.rowAggregateType = rowAggregateType;
    }

    public String getTemplateQueryKey() {
        return templateQueryKey;
    }

    public void setTemplateQueryKey(String templateQueryKey) {
        this.templateQueryKey = templateQueryKey;
    }

    public String getCodeMask() {
        return codeMask;
    }

    public void setCodeMask(String codeMask) {
        this.codeMask = codeMask;
    }

    /**
     * Stored by reference, so a list passed in stays shared with the caller.
     */
    public List<String> getValueMasks() {
        return valueMasks;
    }

    public void setValueMasks(List<String> valueMasks) {
        this.valueMasks = valueMasks;
    }

    /**
     * Kept apart from QueryResultBean's titles; nothing here copies one into the other.
     */
    public List<QueryTitleBean> getTitles() {
        return titles;
    }

    public void setTitles(List<QueryTitleBean> titles) {
        this.titles = titles;
    }

    public String getTemplateIndex() {
        return templateIndex;
    }

    public void setTemplateIndex(String templateIndex) {
        this.templateIndex = templateIndex;
    }

    public String getQueryInfoId() {
        return QueryInfoId;
    }

    /**
     * The field name starts with a capital letter, so the setter assigns it without this; the bean
     * property is still queryInfoId through these accessors.
     */
    public void setQueryInfoId(String queryInfoId) {
        QueryInfoId = queryInfoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * queryInfoType and queryInfoSubType are ints and read 0 when never set, so 0 cannot be told
     * apart from unset.
     */
    public int getQueryInfoType() {
        return queryInfoType;
    }

    public void setQueryInfoType(int queryInfoType) {
        this.queryInfoType = queryInfoType;
    }

    public int getQueryInfoSubType() {
        return queryInfoSubType;
    }

    public void setQueryInfoSubType(int queryInfoSubType) {
        this.queryInfoSubType = queryInfoSubType;
    }

    /**
     * The processors take this as the starting SQL and pass it, with this object, to
     * ReportUtil.setParameterToSql.
     */
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * May be null, because this class never creates the list itself.
     */
    public List<VariableBean> getVariables() {
        return variables;
    }

    public void setVariables(List<VariableBean> variables) {
        this.variables = variables;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public String getDateColWidth() {
        return dateColWidth;
    }

    public void setDateColWidth(String dateColWidth) {
        this.dateColWidth = dateColWidth;
    }

    public String getCodeLevel2() {
        return codeLevel2;
    }

    public void setCodeLevel2(String codeLevel2) {
        this.codeLevel2 = codeLevel2;
    }

    /**
     * The load order is an int, while templateIndex is a separate String order within the template
     * set.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOutLineLevel() {
        return outLineLevel;
    }

    public void setOutLineLevel(int outLineLevel) {
        this.outLineLevel = outLineLevel;
    }

    public String getRangeId() {
        return rangeId;
    }

    public void setRangeId(String rangeId) {
        this.rangeId = rangeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Children are the same type, so structures nest to any depth; the list is held as given.
     */
    public List<QueryStructureBean> getChildren() {
        return children;
    }

    public void setChildren(List<QueryStructureBean> children) {
        this.children = children;
    }

    public int getTagFlag() {
        return tagFlag;
    }

    public void setTagFlag(int tagFlag) {
        this.tagFlag = tagFlag;
    }

    public int getIsValidTag() {
        return isValidTag;
    }

    public void setIsValidTag(int isValidTag) {
        this.isValidTag = isValidTag;
    }

}
