/*
 * Counts instead of parsing values. Each row's summary cell gets the number of entries in that
 * row's map, and the summary row gives every column the number of data rows.
 */
package com.ixvavex.report.aggregation.aggregationtype;

import com.ixvavex.report.aggregation.BaseAggregtion;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:
 * 计数算法
 */
public class COUNTAggregation extends BaseAggregtion {

    @Override
    public Map<Integer, Map<String, QueryValueBean>> processForCol(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values) {
        for (int i = 0; i < values.size(); i++) {
            QueryValueBean value = new QueryValueBean();
            // Read before the marker entry is put, so it counts only the row's existing cells: a
            // row with 4 cells gets 4.
            value.setValue(values.get(i).size());

            values.get(i).put("<==|SC|==>", value);
        }
        return values;
    }

    @Override
    public Map<Integer, Map<String, QueryValueBean>> processForRow(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values) {
        int rowsNumber = values.size();
        Map<String, QueryValueBean> aggMap = new HashMap<String, QueryValueBean>();
        for (QueryTitleBean title : titles) {
            QueryValueBean value = new QueryValueBean();
            // Equals rowsNumber at this point, because the summary row is put only after the loop.
            value.setValue(values.size());
            aggMap.put(title.getOriginalIndentifierKey(), value);
        }
        values.put(rowsNumber, aggMap);
        return values;
    }

}
