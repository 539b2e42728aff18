/*
 * Base for aggregate strategies that add a summary column or a summary row to a query result,
 * changing it in place. paddingeSpecialTittle appends a title keyed SPECIFIC_COLUMN and lets the
 * subclass fill that key in every row. paddingeSpecialRow lets the subclass append one extra row.
 * Both return the same result object they were given.
 */
package com.ixvavex.report.aggregation;

import com.ixvavex.report.ReportConstants;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.utils.ValidationUtil;

import java.util.List;
import java.util.Map;

public abstract class BaseAggregtion {

	/**
	 * 粘贴特殊列
	 * @param result
	 */
	public QueryResultBean paddingeSpecialTittle(QueryResultBean result) {

		// 列聚合
		if (result.getQueryStructure().getEnableRowAggregate() == ReportConstants.ON
				&& result.getQueryStructure().getRowAggregateType() != null
				&& result.getQueryStructure().getRowAggregateType() != -1
				&& ValidationUtil.isNotEmpty(result.getTitles())) {

			// The column is added only when row aggregation is ON, the aggregate type is neither
			// null nor -1, and titles exist. The new title gets sequence 99999999 and the
			// SPECIFIC_COLUMN key, which subclasses check to skip it.
			QueryTitleBean qb = new QueryTitleBean();
			qb.setSequence(99999999);
			qb.setOriginalIndentifierKey(ReportConstants.SPECIFIC_COLUMN);
			qb.setDefaultDispName(AggregateType.getAggregateType(result.getQueryStructure().getRowAggregateType()).getLabel());
			result.getTitles().add(qb);

			// The title must be appended before this call so that each row receives a value under
			// its key.
			this.processForCol(result.getTitles(),result.getValues());
		}

		return result;
	}

	/**
	 * 粘贴特殊行
	 * @param result
	 */
	public QueryResultBean paddingeSpecialRow(QueryResultBean result) {

		// No precondition is checked here; the subclass adds a row for every title present,
		// including any marker column added earlier.
		this.processForRow(result.getTitles(),result.getValues());

		return result;
	}

	/**
	 * 对列进行聚合操作的实现方法
	 * @param titles
	 * @param values
	 * @return
	 */
	public abstract Map<Integer,Map<String,QueryValueBean>> processForCol(List<QueryTitleBean> titles,Map<Integer,Map<String,QueryValueBean>> values);

	/**
	 * 对行进行聚合操作的实现方法
	 * @param titles
	 * @param values
	 * @return
	 */
	public abstract Map<Integer,Map<String,QueryValueBean>> processForRow(List<QueryTitleBean> titles,Map<Integer,Map<String,QueryValueBean>> values);
}
