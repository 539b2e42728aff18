/*
 * Builds a line chart over categories. The same result-to-dataset conversion as the grouped bar
 * chart yields one line per column other than the x column, with the x column's values, in row
 * order, as string categories along the horizontal axis. initParamMap collects the dataset, axis
 * names, title, y-axis type and tick unit. createChart builds the chart from that map and styles
 * its axes, grid, points and labels.
 */
package com.ixvavex.report.chart.jfreechart;

import com.ixvavex.report.chart.ChartGenerater;
import com.ixvavex.report.chart.IChartGenerator;
import com.ixvavex.report.chart.dataset.DataSetBean;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.exception.ChartEngineException;
import com.ixvavex.testcenter.util.ValidationUtil;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.ui.RectangleInsets;

/**
 *@File com.ixvavex.report.chart.jfreechart.TimeXYChart.java
 */
public class TimeXYChart extends ChartGenerater implements IChartGenerator {

	/**
	 * Reads the keys that initParamMap stores and casts each to the type put there; the dataset
	 * must be a category dataset.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public JFreeChart createChart(Map<String, Object> param) throws Exception {
		//get dataset
		CategoryDataset dataset = (CategoryDataset) param.get("dataSet");
		//get xname
		String xName = (String) param.get("xName");
		//get yname
		String yName = (String) param.get("yName");
		//get chart title
		String chartTitle = (String) param.get("chartTitle");
		
		String AxisYType = (String) param.get("AxisYType");
		
		Integer yTickUnit = (Integer) param.get("yTickUnit");
		
		JFreeChart chart = ChartFactory.createLineChart(chartTitle, xName, yName, dataset, PlotOrientation.VERTICAL, true, true, false);
		
		//关闭文字抗锯齿
		chart.setTextAntiAlias(false);
		//设置背景颜色
		chart.setBackgroundPaint(Color.WHITE);
		// This bold title is replaced further down by a 12-point one, so the later title is the
		// one that gets rendered.
		Font font = new Font("隶书", Font.BOLD,25); 
		TextTitle title = new TextTitle(chartTitle);
		title.setFont(font);
		chart.setTitle(title);
		
		Font labelFont = new Font("SansSerif",Font.PLAIN,12);
		chart.setBackgroundPaint(Color.WHITE);
		// 1.设置整体外观
		CategoryPlot categoryPlot = (CategoryPlot)chart.getPlot();
		
		//2.设置y轴数值格式
		NumberAxis rangeAxis = (NumberAxis) categoryPlot.getRangeAxis();
		// The y-axis tick format depends on the axis type. For example, 0.256 shows as 0 for
		// NUMBER, 25.60% for PERCENT and 0.26 for any other type, including null.
		if ("NUMBER".equals(AxisYType)) {//如果是数字，不保留小数
			DecimalFormat df = new DecimalFormat("#0");
			rangeAxis.setNumberFormatOverride(df);
		} else if ("PERCENT".equals(AxisYType)) {//如果是百分比，保留2位
			DecimalFormat df = new DecimalFormat("#0.00%");
			rangeAxis.setNumberFormatOverride(df);
		} else {
			DecimalFormat df = new DecimalFormat("#0.00");
			rangeAxis.setNumberFormatOverride(df);
		}
		
		//如果是0，是隐式的
		if (yTickUnit != 0) {
			// A non-zero unit fixes the tick spacing, so 5 gives ticks at 0, 5, 10 and so on; zero
			// leaves the axis to choose its own spacing.
			rangeAxis.setTickUnit(new NumberTickUnit(yTickUnit));
		}
		// 网格
		categoryPlot.setDomainGridlinesVisible(true);
		categoryPlot.setRangeGridlinesVisible(true);
		categoryPlot.setRangeGridlinePaint(Color.GRAY);
		//背景网格线颜色
		categoryPlot.setDomainGridlinePaint(Color.GRAY);
		// 背景色
		categoryPlot.setBackgroundPaint(new Color(238, 243, 249));
		//设置曲线图与xy轴的距离
		categoryPlot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
		//设置x轴字体和边距
		CategoryAxis domainAxis = categoryPlot.getDomainAxis();
		domainAxis.setLabelFont(labelFont);//轴标题
		domainAxis.setTickLabelFont(labelFont);//轴数值
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);//标签水平显示
		domainAxis.setLowerMargin(0.02);//左边距 边框距离
		domainAxis.setUpperMargin(0.02);//右边距 边框距离,防止最后边的一个数据靠近了坐标轴。
		
		//2.设置y轴刻度和字体
		NumberAxis numberAxis = (NumberAxis) categoryPlot.getRangeAxis();
		// numberAxis is the same range axis as rangeAxis above. When spacing is automatic, it is
		// picked from whole-number steps, and the automatic range includes zero.
		numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		numberAxis.setAutoRangeIncludesZero(true);
		numberAxis.setLabelFont(labelFont);
		
		//3.数据点设置
		LineAndShapeRenderer renderer = (LineAndShapeRenderer) categoryPlot.getRenderer();
		//是否显示折点 
		renderer.setBaseShapesVisible(true);
		//数据点连线是否可见
		renderer.setBaseLinesVisible(true);
		//利用lineandshaperenderer的渲染数据的折点+点上的数值
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		//显示各个数据点的值
		renderer.setBaseItemLabelsVisible(true);
		
		
		// This is the final title: the chart title in plain 12-point SansSerif, replacing the bold
		// one set earlier.
		title = new TextTitle(chartTitle, new Font("SansSerif", Font.PLAIN, 12)); 
		chart.setTitle(title);
		
		LegendTitle legend = chart.getLegend(); 
		if (legend != null){ 
		   legend.setItemFont(new Font("SansSerif", Font.PLAIN, 12)); 
		} 
		
		return chart;
	}

	@Override
	protected Dataset initDataSet(QueryResultBean result) throws Exception {
		DataSetBean bean = new DataSetBean();
		List<String> rowKeys = new ArrayList<String>();
		List<String> rowKeysLabel = new ArrayList<String>();
		List<String> columnKeys = new ArrayList<String>();
		// Each title except the x-axis column becomes a line. Cells are looked up by the original
		// identifier and labelled by the display name.
		for(int i = 0; i < result.getTitles().size(); i++) {
			QueryTitleBean titleBean = result.getTitles().get(i);
			if(!arguments.getAxisXRef().equals(titleBean.getIndentifierKey())) {
				rowKeys.add(titleBean.getOriginalIndentifierKey());
				rowKeysLabel.add(titleBean.getDefaultDispName());
			}
		}
		
		// Makes one category per result row, taken from the x column. Rows sharing an x value map
		// to the same category, so the later row's values replace the earlier ones.
		for(int i = 0; i < result.getValues().size(); i++) {
			Map<String, QueryValueBean> valueMap = result.getValues().get(i);
			columnKeys.add(valueMap.get(arguments.getAxisXRef()).getValue().toString());
		}
		
		// The array assumes exactly one title is the x-axis column. For example, titles day,
		// visits and errors, with rows for Mon and Tue, give data[0] = visits for Mon and Tue and
		// data[1] = errors for the same two days.
		double[][] valuesArr = new double[result.getTitles().size() - 1][columnKeys.size()];
		for(int i = 0; i < rowKeys.size(); i++) {
			String key = rowKeys.get(i);
			for(int j = 0; j < result.getValues().size(); j++) {
				Map<String, QueryValueBean> valueMap = result.getValues().get(j);
				// Any missing cell or unparseable value stops the build with a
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
		//如果是空，使用的是模板的名字
		if(ValidationUtil.isEmpty(getArguments().getChartTitle())){
			// An empty argument title falls back to the query structure's name.
			param.put("chartTitle", getResult().getQueryStructure().getName());
		}else{
			param.put("chartTitle", getArguments().getChartTitle());
		}
		// The y-axis reference is passed as the axis type that picks the tick format in
		// createChart.
		param.put("AxisYType", getArguments().getAxisYRef());
		param.put("yTickUnit", getArguments().getyTikitUnit());
		return param;
	}

}
