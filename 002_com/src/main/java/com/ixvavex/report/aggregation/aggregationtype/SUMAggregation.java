/*
 * Sums numeric cells of the report grid. processForCol totals each row across its titles and
 * stores the double result, or an error message naming the failing column, in that row's
 * "<==|SC|==>" cell. processForRow totals each title down all rows and appends the totals as a
 * summary row at index values.size(). Rows are read by indices 0..size-1, and the same map is
 * mutated and returned.
 */
package com.ixvavex.report.aggregation.aggregationtype;

import com.ixvavex.report.aggregation.AggregateType;
import com.ixvavex.report.aggregation.BaseAggregtion;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:
 * 求和算法
 */
public class SUMAggregation extends BaseAggregtion {

    @Override
    public Map<Integer, Map<String, QueryValueBean>> processForCol(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values) {
        for (int i = 0; i < values.size(); i++) {
            Double sum = 0d;
            boolean errorFlag = false;

            for (QueryTitleBean title : titles) {
                try {
                    // The aggregate cell is skipped so a previously stored result is not added
                    // into the new total.
                    if ("<==|SC|==>".equals(title.getOriginalIndentifierKey())) {
                        continue;
                    }
                    // Double.parseDouble ignores surrounding whitespace and accepts exponents, so
                    // "1.5", " 2" and "1e3" sum to 1003.5. A null cell from a missing key throws
                    // and is caught like bad text.
                    sum += Double.parseDouble(values.get(i).get(title.getOriginalIndentifierKey()).getValue().toString());
                } catch (Exception e) {
                    QueryValueBean value = new QueryValueBean();
                    value.setValue("错误:列:[" + title.getDefaultDispName() + "] 无法进行 [" + AggregateType.SUM.getLabel()
                            + "]运算.");
                    values.get(i).put("<==|SC|==>", value);
                    errorFlag = true;
                    break;
                }
            }
            if (errorFlag) {
                // A failing row keeps its error cell; the rows after it are still summed.
                continue;
            }

            QueryValueBean value = new QueryValueBean();
            // The sum accumulates in double, so large values keep their precision.
            value.setValue(sum);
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
            Double sum = 0d;
            boolean errorFlag = false;
            for (int i = 0; i < rowsNumber; i++) {
                try {
                    sum += Double.parseDouble(values.get(i).get(title.getOriginalIndentifierKey()).getValue().toString());
                } catch (Exception e) {
                    QueryValueBean value = new QueryValueBean();
                    // On a failed cell, the sequence-0 title shows the SUM label and other columns
                    // are left blank instead of carrying an error message.
                    if (title.getSequence() == 0) {
                        value.setValue(AggregateType.SUM.getLabel());
                    } else {
                        value.setValue("");
                    }
                    aggMap.put(title.getOriginalIndentifierKey(), value);
                    errorFlag = true;
                    break;
                }
            }
            // With zero data rows no cell is read, so every title gets 0.0 and the label never
            // appears.
            if (!errorFlag) {
                QueryValueBean value = new QueryValueBean();
                value.setValue(sum);
                aggMap.put(title.getOriginalIndentifierKey(), value);
            }
        }
        // The summary row is keyed by the old row count, placing it after the last data row.
        values.put(rowsNumber, aggMap);
        return values;
    }

}
