/*
 * Prepares data for a grouped bar chart. It turns a query result into a category dataset with one
 * series per column other than the x column and one category per result row. It then puts the axis
 * names, y-axis type, tick unit and a title into the parameter map that the inherited createChart
 * reads.
 */
package com.ixvavex.report.chart.jfreechart;

import com.ixvavex.report.chart.dataset.DataSetBean;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.exception.ChartEngineException;
import com.ixvavex.testcenter.util.ValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.general.Dataset;

/**
 *@File com.ixvavex.report.chart.jfreechart.GroupBarChart.java
 */
public class GroupBarChart extends BarChart {

	@Override
	protected Dataset initDataSet(QueryResultBean result) throws Exception{
		DataSetBean bean = new DataSetBean();
		List<String> rowKeys = new ArrayList<String>();
		//数据项标签列表
		List<String> rowKeysLabel = new ArrayList<String>();
		List<String> columnKeys = new ArrayList<String>();
		// Every title except the x-axis column becomes a series. Cells are looked up by the
		// original identifier, while the shown labels use the display name. For example, titles
		// month, sales and cost, with x on month, give the series sales and cost.
		for(int i = 0; i < result.getTitles().size(); i++) {
			QueryTitleBean titleBean = result.getTitles().get(i);
			if(!arguments.getAxisXRef().equals(titleBean.getIndentifierKey())) {
				rowKeys.add(titleBean.getOriginalIndentifierKey());
				rowKeysLabel.add(titleBean.getDefaultDispName());
			}
		}
		
		for(int i = 0; i < result.getValues().size(); i++) {
			Map<String, QueryValueBean> valueMap = result.getValues().get(i);
			columnKeys.add(valueMap.get(arguments.getAxisXRef()).getValue().toString());
		}
		
		// The array is sized on the basis that exactly one title is the x-axis column, so there
		// are titles minus one rows. Result row j fills column j.
		double[][] valuesArr = new double[result.getTitles().size() - 1][columnKeys.size()];
		for(int i = 0; i < rowKeys.size(); i++) {
			String key = rowKeys.get(i);
			for(int j = 0; j < result.getValues().size(); j++) {
				Map<String, QueryValueBean> valueMap = result.getValues().get(j);
				// A missing cell or a non-numeric value aborts the whole dataset with a
				// ChartEngineException that names the query template key.
				try{
					valuesArr[i][j] = Double.parseDouble(valueMap.get(key).getValue().toString());
				}catch(Exception ex){
					throw new ChartEngineException("数据项生成图形失败:"+result.getQueryStructure().getTemplateQueryKey()+".在数据列表中有不能转换为数字的列.");
				}
				
			}
		}
		String[] rowKeyArr = new String[rowKeys.size()];
		String[] colKeyArr = new String[columnKeys.size()];
		bean.setRowKeys(rowKeysLabel.toArray(rowKeyArr));
		bean.setColumnKeys(columnKeys.toArray(colKeyArr));
		bean.setData(valuesArr);
		return getBarData(bean);
	}

	@Override
	protected Map<String, Object> initParamMap() throws Exception {
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("dataSet", initDataSet(getResult()));
		param.put("xName", getArguments().getxName());
		param.put("yName", getArguments().getyName());
		param.put("AxisYType", getArguments().getAxisYRef());
		param.put("yTickUnit", getArguments().getyTikitUnit());
		
		//如果是空，使用的是模板的名字
		if(ValidationUtil.isEmpty(getArguments().getChartTitle())){
			// An empty argument title falls back to the query structure's name.
			param.put("chartTitle", getResult().getQueryStructure().getName());
		}else{
			param.put("chartTitle", getArguments().getChartTitle());
		}
		return param;
	}

}
