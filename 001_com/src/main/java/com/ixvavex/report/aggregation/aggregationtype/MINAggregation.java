/*
 * Computes minimum aggregates over the same row-indexed value maps. processForCol adds each row's
 * minimum under SPECIFIC_COLUMN, and processForRow appends a summary row with each title's minimum
 * at the next index. minValue picks the result in one pass without sorting.
 */
package com.ixvavex.report.aggregation.aggregationtype;

import com.ixvavex.report.ReportConstants;
import com.ixvavex.report.aggregation.AggregateType;
import com.ixvavex.report.aggregation.BaseAggregtion;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.utils.ValidationUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>聚合类型：最小值</p>
 */
public class MINAggregation extends BaseAggregtion {
	@Override
	public Map<Integer, Map<String, QueryValueBean>> processForCol(List<QueryTitleBean> titles,
			Map<Integer, Map<String, QueryValueBean>> values) {
		// Rows are read at keys 0 to size minus one. Each title other than SPECIFIC_COLUMN must
		// have a non-null value in every row.
		for (int i = 0 ; i < values.size(); i ++) {
			List<String> valueList = new ArrayList<String>();
			for (QueryTitleBean title : titles ) {
				if (!ReportConstants.SPECIFIC_COLUMN.equals(title.getOriginalIndentifierKey())) {
					valueList.add(values.get(i).get(title.getOriginalIndentifierKey()).getValue().toString());
				}
			}
			QueryValueBean value = new QueryValueBean();
			if (ValidationUtil.isNotEmpty(valueList)) {
				// Numeric values are compared as numbers and take precedence over text; text
				// values are compared as strings only when no numeric value is present.
				value.setValue(minValue(valueList));
			} else {
				value.setValue("");
			}
			values.get(i).put(ReportConstants.SPECIFIC_COLUMN,value);
		}
		return values;
	}

	@Override
	public Map<Integer, Map<String, QueryValueBean>> processForRow(List<QueryTitleBean> titles,
			Map<Integer, Map<String, QueryValueBean>> values) {
		int rowsNumber = values.size();
		Map<String, QueryValueBean> aggMap = new HashMap<String, QueryValueBean>();
		// No title is skipped here, so if titles include SPECIFIC_COLUMN, a value that
		// processForCol already added joins that column's minimum.
		for (QueryTitleBean title : titles ) {
			List<String> valueList = new ArrayList<String>();
			for (int i = 0 ; i < rowsNumber; i ++) {
				valueList.add(values.get(i).get(title.getOriginalIndentifierKey()).getValue().toString());
			}
			QueryValueBean value = new QueryValueBean();
			if (ValidationUtil.isNotEmpty(valueList)) {
				value.setValue(minValue(valueList));
			} else {
				// Reached only when there are no rows, and then the sequence-0 title carries the
				// MIN label.
				if (title.getSequence() == 0) {
					value.setValue(AggregateType.MIN.getLabel());
				} else {
					value.setValue("");
				}
			}
			aggMap.put(title.getOriginalIndentifierKey(),value);
		}
		values.put(rowsNumber,aggMap);
		return values;
	}

	/**
	 * Returns the smallest parsable number if any value parses, and otherwise the smallest string,
	 * always as the original untrimmed text. For ['b', ' 7', 'a', '3'] it gives '3', for ['b',
	 * 'a'] it gives 'a', and an empty list gives null.
	 */
	private static String minValue(List<String> valueList) {
		String min = null;
		BigDecimal minNumber = null;
		for (String v : valueList) {
			BigDecimal number;
			try {
				number = new BigDecimal(v.trim());
			} catch (NumberFormatException e) {
				number = null;
			}
			if (number != null) {
				if (minNumber == null || number.compareTo(minNumber) < 0) {
					minNumber = number;
					min = v;
				}
			} else if (minNumber == null && (min == null || v.compareTo(min) < 0)) {
				min = v;
			}
		}
		return min;
	}

}
