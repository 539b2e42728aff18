/*
 * Picks the smallest value of each row into the marker column, or of each column into a new
 * summary row, by sorting the cells' toString text in natural String order. Nothing is parsed and
 * no exception is caught, so a missing cell or a null value in any row ends the call with
 * NullPointerException. The structure matches the maximum aggregator, with the first sorted
 * element taken instead of the last.
 */
package com.ixvavex.report.aggregation.aggregationtype;

import com.ixvavex.report.aggregation.AggregateType;
import com.ixvavex.report.aggregation.BaseAggregtion;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.testcenter.util.ValidationUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:
 * 最小值算法
 */
public class MINAggregation extends BaseAggregtion {
    @Override
    public Map<Integer, Map<String, QueryValueBean>> processForCol(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values) {
        for (int i = 0; i < values.size(); i++) {
            List<String> valueList = new ArrayList<String>();
            for (QueryTitleBean title : titles) {
                // Excludes the appended summary column, whose cell is being computed.
                if ("<==|SC|==>".equals(title.getOriginalIndentifierKey())) {
                    continue;
                }
                valueList.add(values.get(i).get(title.getOriginalIndentifierKey()).getValue().toString());
            }

            QueryValueBean value = new QueryValueBean();
            if (ValidationUtil.isNotEmpty(valueList)) {
                // After an ascending String sort the first element is the least: "pear", "apple"
                // and "fig" give "apple". Numbers are compared as text too.
                Collections.sort(valueList);
                value.setValue(valueList.get(0));
            } else {
                // Reached only when the marker is the only title.
                value.setValue("");
            }
            values.get(i).put("<==|SC|==>", value);
        }
        return values;
    }

    @Override
    public Map<Integer, Map<String, QueryValueBean>> processForRow(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values) {
        // The data row count, read before the summary row is added, which also makes it the new
        // row's key.
        int rowsNumber = values.size();
        Map<String, QueryValueBean> aggMap = new HashMap<String, QueryValueBean>();
        for (QueryTitleBean title : titles) {
            List<String> valueList = new ArrayList<String>();
            for (int i = 0; i < rowsNumber; i++) {
                valueList.add(values.get(i).get(title.getOriginalIndentifierKey()).getValue().toString());
            }

            QueryValueBean value = new QueryValueBean();
            if (ValidationUtil.isNotEmpty(valueList)) {
                Collections.sort(valueList);
                value.setValue(valueList.get(0));
            } else {
                // Applies only with zero data rows: the column with sequence 0 shows the MIN label
                // and the other columns are blank.
                if (title.getSequence() == 0) {
                    value.setValue(AggregateType.MIN.getLabel());
                } else {
                    value.setValue("");
                }
            }
            aggMap.put(title.getOriginalIndentifierKey(), value);
        }
        values.put(rowsNumber, aggMap);
        return values;
    }
}
