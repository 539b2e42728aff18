/*
 * Carries one query's definition as a mutable holder: its id, code, name, template index and key,
 * its expression with variables, the column titles, chart arguments, code and value masks, and
 * four nullable row/column aggregation settings. Every setter stores the given reference directly,
 * so lists passed in stay shared with the caller and later changes to them show through the
 * getters. No method checks or derives anything; each value read back is the one last set, or the
 * field default.
 */
package com.ixvavex.report.entities;

import java.util.List;

/**
 * 查询结构bean
 */
public class QueryStructureBean {
	/**
	 * Capitalised field name; the setter below assigns it without "this." because the parameter
	 * differs in case, so the two names don't clash.
	 */
	private String QueryInfoId;
	private String templateIndex;

	/**
	 * Returns the display mode string, which is "表格" unless setIsChart has replaced it, so it is
	 * not null on a freshly built object.
	 */
	public String getIsChart() {
		return isChart;
	}

	public void setIsChart(String isChart) {
		this.isChart = isChart;
	}

	private String name;
	private String code;
	private String expression;
	private List<VariableBean> variables;
	private List<QueryTitleBean> titles;
	private ChartArguments chartArguments;
	/**
	 * Primitive ints, so both type fields read 0 until set, unlike the Integer aggregation fields
	 * below, which stay null.
	 */
	private int queryInfoType;
	private int queryInfoSubType;
	private String codeMask;
	private List<String> valueMasks;
	private String templateQueryKey;
	private Integer enableColAggregate;// 是否列聚合
	private Integer colAggregateType;// 列聚合类型
	private Integer enableRowAggregate;// 是否行聚合
	private Integer rowAggregateType;// 行聚合类型
	/**
	 * Default applied at construction; setIsChart(null) replaces it with null.
	 */
	private String isChart="表格";
	
	public ChartArguments getChartArguments() {
		return chartArguments;
	}

	public void setChartArguments(ChartArguments chartArguments) {
		this.chartArguments = chartArguments;
	}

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

	public List<String> getValueMasks() {
		return valueMasks;
	}

	public void setValueMasks(List<String> valueMasks) {
		this.valueMasks = valueMasks;
	}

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

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public List<VariableBean> getVariables() {
		return variables;
	}

	public void setVariables(List<VariableBean> variables) {
		this.variables = variables;
	}

}
