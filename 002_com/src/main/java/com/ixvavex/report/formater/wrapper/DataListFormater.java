/*
 * Reshapes a query result's column titles to fit a report layout. It finds the layout whose
 * trimmed description equals the result's template query key. If that layout has format arguments,
 * it copies the last one iterated into chart settings on the result. It then rebuilds the title
 * list from the layout's items and sorts it. Inputs come from parameterMap under "queryResult" and
 * "reportTemplate", and the result bean is changed in place.
 */
package com.ixvavex.report.formater.wrapper;

import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.formater.IFormater;
import com.ixvavex.report.mapping.TmReportFormatArguments;
import com.ixvavex.report.mapping.TmReportItem;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataListFormater implements IFormater {

	/**
	 * Both map entries must be present and some layout must match the key; otherwise the
	 * dereferences below throw NullPointerException.
	 */
	@Override
	public String formartResult(Map parameterMap) throws Exception {
		QueryResultBean result = (QueryResultBean)parameterMap.get("queryResult");
		Map<String,QueryTitleBean> titleMap = new HashMap<String,QueryTitleBean>();
		Map<String, TmReportLayout> layoutMap = new HashMap<String, TmReportLayout>();
		TmReportTemplate reportTemplate = (TmReportTemplate)parameterMap.get("reportTemplate");
		for(TmReportLayout tmReportLayout : reportTemplate.getTmReportLayouts()){
			if(StringUtil.isNotBlank(tmReportLayout.getDescription())) {
				// Trimmed descriptions are the keys, so a later layout with the same trimmed
				// description replaces the earlier one.
				layoutMap.put(tmReportLayout.getDescription().trim(), tmReportLayout);
			}
		}
		for(QueryTitleBean title :result.getQueryStructure().getTitles()){
			// Titles are indexed by identifier key so the layout's items can find them; a later
			// title with the same key replaces the earlier one.
			titleMap.put(title.getIndentifierKey(), title);
		}
		// The key is trimmed to match the trimmed descriptions, so a key of " sales " finds a
		// layout described as "sales".
		TmReportLayout tmReportLayout = layoutMap.get(result.getQueryStructure().getTemplateQueryKey().trim());
		// Chart settings are built only when ValidationUtil.isNotEmpty accepts the layout's
		// format-argument set; otherwise the result's layout arguments are left alone.
		if(ValidationUtil.isNotEmpty(layoutMap.get(result.getQueryStructure().getTemplateQueryKey().trim()).getTmReportFormatArgumentses())){
			ChartArguments chartArg = new ChartArguments();
			TmReportFormatArguments arg = null;
			// the last format argument wins
			for(Iterator<TmReportFormatArguments> it = layoutMap.get(result.getQueryStructure().getTemplateQueryKey().trim()).getTmReportFormatArgumentses().iterator();it.hasNext();){
				// The set's iteration order decides which element ends up in arg; for the HashSet
				// that TmReportLayout starts with, that is not insertion order.
				arg = it.next();
			}
			// Argument fields map as follows: X and Y to axis references, 1 to the title, 2 and 3
			// to axis names, 0 to chart type, Z to the chart flag, 4 to the y tick unit.
			chartArg.setAxisXRef(arg.getArgumentX());
			chartArg.setAxisYRef(arg.getArgumentY());
			chartArg.setChartTitle(arg.getArgument1());
			chartArg.setxName(arg.getArgument2());
			chartArg.setyName(arg.getArgument3());
			// Only the exact string "1" turns the chart flag on; null or any other text turns it
			// off.
			if("1".equals(arg.getArgumentZ())){
				result.setChart(true);
			}else {
				result.setChart(false);
			}
			// Integer.parseInt throws NumberFormatException unless argument0 and argumentZ are
			// integer strings, and that includes null.
			chartArg.setChartType(Integer.parseInt(arg.getArgument0()));
			chartArg.setIsChart(Integer.parseInt(arg.getArgumentZ()));
			// When argument4 counts as empty, the tick unit defaults to 0; a non-numeric value
			// still throws.
			if (ValidationUtil.isNotEmpty(arg.getArgument4())) {
				chartArg.setyTikitUnit(Integer.parseInt(arg.getArgument4()));
			} else {
				chartArg.setyTikitUnit(0);
			}
			result.setLayoutArguments(chartArg);
		}
		List<QueryTitleBean> titleList = new ArrayList<QueryTitleBean>();
		// Titles are kept only when a layout item refers to them, so any other result columns are
		// dropped.
		for(TmReportItem item : tmReportLayout.getTmReportItems()){
			// Every item key must exist in titleMap; otherwise title is null and the next line
			// throws.
			QueryTitleBean title = titleMap.get(item.getIndentifierKey());
			title.setSequence(item.getDisplaySequence());
			title.setDefaultDispName(item.getDefaultDisplayName());
			title.setOriginalIndentifierKey(item.getIndentifierKey());
			titleList.add(title);
		}
		result.setTitles(titleList);
		// The order comes from QueryTitleBean's Comparable implementation.
		Collections.sort(result.getTitles());
		// The output is the changed QueryResultBean; the return value is always null.
		return null;
	}

}
