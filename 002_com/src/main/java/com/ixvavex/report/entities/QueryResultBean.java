/*
 * Carries the outcome of running one query structure: column titles, cell values keyed first by an
 * Integer and then by a String, the structure that produced them, a count, a chart flag and chart
 * arguments. The processors get it from the DAO and call setQueryStructure on it only when it is
 * not empty.
 */
package com.ixvavex.report.entities;

import java.util.List;
import java.util.Map;

/**
 * 一个查询结构的查询结果集合
 * 
 */
public class QueryResultBean {
    //查询结果标题
    private List<QueryTitleBean> titles;
    //查询结果内容
    private Map<Integer, Map<String, QueryValueBean>> values;
    //原始的查询结构
    private QueryStructureBean queryStructure;
    //查询结果数量
    private Integer resutlCount;
    //是否包含图形
    private boolean isChart;
    //图形的参数
    private ChartArguments layoutArguments;

    /**
     * The flag is a primitive boolean and reads false until setChart is called.
     */
    public boolean isChart() {
        return isChart;
    }

    public void setChart(boolean isChart) {
        this.isChart = isChart;
    }

    public ChartArguments getLayoutArguments() {
        return layoutArguments;
    }

    public void setLayoutArguments(ChartArguments layoutArguments) {
        this.layoutArguments = layoutArguments;
    }

    /**
     * An Integer, so it stays null unless set; the field and accessors keep this spelling.
     */
    public Integer getResutlCount() {
        return resutlCount;
    }

    public void setResutlCount(Integer resutlCount) {
        this.resutlCount = resutlCount;
    }

    public QueryStructureBean getQueryStructure() {
        return queryStructure;
    }

    public void setQueryStructure(QueryStructureBean queryStructure) {
        this.queryStructure = queryStructure;
    }

    public List<QueryTitleBean> getTitles() {
        return titles;
    }

    public void setTitles(List<QueryTitleBean> titles) {
        this.titles = titles;
    }

    /**
     * The nested map is stored and returned by reference, so changes made through the getter show
     * in the bean.
     */
    public Map<Integer, Map<String, QueryValueBean>> getValues() {
        return values;
    }

    public void setValues(Map<Integer, Map<String, QueryValueBean>> values) {
        this.values = values;
    }
}
