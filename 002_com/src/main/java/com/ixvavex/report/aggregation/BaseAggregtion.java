/*
 * Base for the per-kind aggregators, which add either a summary column or a summary row to a query
 * result in place. Both entry points work on result.getValues(), a map from row index to a map
 * from column key to cell. Subclasses supply processForCol and processForRow, which compute over
 * the rows or the columns and return the same map they were given.
 */
package com.ixvavex.report.aggregation;

import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.testcenter.util.ValidationUtil;

import java.util.List;
import java.util.Map;

/**
 * 描述:
 * 聚合算法基类
 */
public abstract class BaseAggregtion {

    /**
     * 填充聚合的返回
     * 
     * @return 填充后的查询结果
     */
    public QueryResultBean paddingeSpecialTittle(QueryResultBean result) {
        // The summary column is added only when row aggregation is enabled (flag 1), a type code
        // other than null or -1 is set, and at least one title exists. Otherwise the result is
        // returned unchanged.
        if (result.getQueryStructure().getEnableRowAggregate() == 1
                && result.getQueryStructure().getRowAggregateType() != null
                && result.getQueryStructure().getRowAggregateType() != -1
                && ValidationUtil.isNotEmpty(result.getTitles())) {
            QueryTitleBean qb = new QueryTitleBean();
            // The appended title is marked by its key, which the subclasses' processForCol write
            // each row's result under and skip when reading cells.
            qb.setSequence(99999999);
            qb.setOriginalIndentifierKey("<==|SC|==>");
            // A code with no matching AggregateType makes the lookup return null, so getLabel then
            // throws NullPointerException.
            qb.setDefaultDispName(AggregateType.getAggregateType(result.getQueryStructure().getRowAggregateType())
                    .getLabel());
            result.getTitles().add(qb);
            processForCol(result.getTitles(), result.getValues());
        }
        return result;
    }

    /**
     * 填充聚合的返回
     * 
     * @return 填充后的查询结果
     */
    public QueryResultBean paddingeSpecialRow(QueryResultBean result) {
        // Unlike the column path, this runs with no conditions: the subclass appends a new row
        // keyed by the current row count.
        processForRow(result.getTitles(), result.getValues());
        return result;
    }

    /**
     * 对mapValues进行处理
     * 
     * @param titles the titles
     * @param values the mapValues
     * @return the mapValues
     */
    abstract public Map<Integer, Map<String, QueryValueBean>> processForCol(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values);

    /**
     * 对mapValues进行处理
     * 
     * @param titles the titles
     * @param values the mapValues
     * @return the mapValues
     */
    abstract public Map<Integer, Map<String, QueryValueBean>> processForRow(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values);

}
