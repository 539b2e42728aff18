/*
 * Computes maximum aggregates over report value grids, where the map links each row index to that
 * row's values keyed by title identifier. processForCol writes each row's maximum into that row
 * under SPECIFIC_COLUMN. processForRow appends one extra row holding the maximum of each title's
 * column. Both change and return the map they are given, sorting values with VALUE_ORDER and
 * taking the last element.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>聚合类型：最大值</p>
 */
public class MAXAggregation extends BaseAggregtion {
	/**
	 * Orders any number above any non-numeric text, numbers by numeric value and text by String
	 * order. For example, 'abc', '12', '5' sort to 'abc', '5', '12', so the maximum is '12'.
	 */
	private static final Comparator<String> VALUE_ORDER = new Comparator<String>() {
		public int compare(String a, String b) {
			BigDecimal x = toNumber(a), y = toNumber(b);
			if (x != null && y != null) return x.compareTo(y);
			if (x != null || y != null) return x != null ? 1 : -1;
			return a.compareTo(b);
		}
	};

	private static BigDecimal toNumber(String s) {
		try { return new BigDecimal(s.trim()); } catch (NumberFormatException e) { return null; }
	}

	@Override
	public Map<Integer, Map<String, QueryValueBean>> processForCol(List<QueryTitleBean> titles,
			Map<Integer, Map<String, QueryValueBean>> values) {

		// values.get(i) is read for i from 0 to size minus one, so rows must sit at those keys.
		// Every title other than SPECIFIC_COLUMN must have a non-null value in each row, or a
		// NullPointerException is thrown.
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
				java.util.Collections.sort(valueList, VALUE_ORDER);
				value.setValue(valueList.get(valueList.size() -1));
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

		// The summary row goes at key rowsNumber, one past the last data row. The empty branch
		// below is reached only when there are no rows, and then the sequence-0 title carries the
		// MAX label.
		int rowsNumber = values.size();
		Map<String, QueryValueBean> aggMap = new HashMap<String, QueryValueBean>();
		for (QueryTitleBean title : titles ) {
			List<String> valueList = new ArrayList<String>();
			for (int i = 0 ; i < rowsNumber; i ++) {
				valueList.add(values.get(i).get(title.getOriginalIndentifierKey()).getValue().toString());
			}
			QueryValueBean value = new QueryValueBean();
			if (ValidationUtil.isNotEmpty(valueList)) {
				java.util.Collections.sort(valueList, VALUE_ORDER);
				value.setValue(valueList.get(valueList.size() -1));
			} else {
				if (title.getSequence() == 0) {
					value.setValue(AggregateType.MAX.getLabel());
				} else {
					value.setValue("");
				}
			}
			aggMap.put(title.getOriginalIndentifierKey(),value);
		}
		values.put(rowsNumber,aggMap);
		return values;
	}

}
