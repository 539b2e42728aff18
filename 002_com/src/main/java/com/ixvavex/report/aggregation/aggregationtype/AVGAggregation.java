/*
 * Averages numeric cells of a report grid held as row index mapped to (title key → cell).
 * processForCol averages each row across its titles and writes the result, or an error message,
 * into that row's "<==|SC|==>" cell. processForRow averages each title down all rows and appends
 * the results as a summary row at index values.size(). Both methods mutate and return the same map
 * and read rows as get(0) through get(size-1).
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
 * 平均算法
 */
public class AVGAggregation extends BaseAggregtion {

    @Override
    public Map<Integer, Map<String, QueryValueBean>> processForCol(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values) {
        for (int i = 0; i < values.size(); i++) {
            Double sum = 0d;
            int count = 0;
            Double avg = 0d;
            boolean errorFlag = false;

            for (QueryTitleBean title : titles) {
                Double subValue = 0d;
                try {
                    // The aggregate cell is skipped so that a result already stored in the row is
                    // not folded into its own average.
                    if ("<==|SC|==>".equals(title.getOriginalIndentifierKey())) {
                        continue;
                    }
                    // A missing key gives a null cell and a NullPointerException, and a
                    // non-numeric value gives a NumberFormatException; both are caught, so either
                    // one aborts the row.
                    subValue = Double.parseDouble(values.get(i).get(title.getOriginalIndentifierKey()).getValue()
                            .toString());
                    count++;
                    sum += subValue;
                } catch (Exception e) {
                    subValue = 0d;
                    QueryValueBean value = new QueryValueBean();
                    value.setValue("错误:列:[" + title.getDefaultDispName() + "] 无法进行 [" + AggregateType.AVG.getLabel()
                            + "]运算.");
                    values.get(i).put("<==|SC|==>", value);
                    errorFlag = true;
                    break;
                }
            }
            if (errorFlag) {
                // The failing row keeps its error text and the remaining rows still aggregate.
                continue;
            }
            // For a count of 0 or 1 the sum is already the answer. Cells 2, 4 and 9 give 15 / 3 =
            // 5.0, a single cell of 7 gives 7.0, and a row with no data titles gives 0.0.
            if (count > 1) {
                avg = sum / count;
            } else {
                avg = sum;
            }

            QueryValueBean value = new QueryValueBean();
            value.setValue(avg);
            values.get(i).put("<==|SC|==>", value);
        }
        return values;
    }

    @Override
    public Map<Integer, Map<String, QueryValueBean>> processForRow(List<QueryTitleBean> titles,
            Map<Integer, Map<String, QueryValueBean>> values) {
        // This is captured before the loop because the summary row is stored at this index,
        // directly after data rows 0..rowsNumber-1.
        int rowsNumber = values.size();
        Map<String, QueryValueBean> aggMap = new HashMap<String, QueryValueBean>();
        // No title is skipped here, so the aggregate key is averaged too if it appears in titles.
        for (QueryTitleBean title : titles) {
            Double sum = 0d;
            int count = 0;
            Double avg = 0d;
            boolean errorFlag = false;
            for (int i = 0; i < rowsNumber; i++) {
                Double subValue = 0d;
                try {
                    subValue = Double.parseDouble(values.get(i).get(title.getOriginalIndentifierKey()).getValue()
                            .toString());
                    count++;
                    sum += subValue;
                } catch (Exception e) {
                    QueryValueBean value = new QueryValueBean();
                    // The title with sequence 0 shows the aggregate label, and other failing
                    // columns stay blank, so no error text is written, unlike processForCol.
                    if (title.getSequence() == 0) {
                        value.setValue(AggregateType.AVG.getLabel());
                    } else {
                        value.setValue("");
                    }
                    aggMap.put(title.getOriginalIndentifierKey(), value);
                    errorFlag = true;
                    break;
                }
            }
            // With zero rows nothing is parsed, so every title gets 0.0 and the label is never
            // set.
            if (!errorFlag) {
                if (count > 1) {
                    avg = sum / count;
                } else {
                    avg = sum;
                }
                QueryValueBean value = new QueryValueBean();
                value.setValue(avg);
                aggMap.put(title.getOriginalIndentifierKey(), value);
            }
        }
        values.put(rowsNumber, aggMap);
        return values;
    }

}
