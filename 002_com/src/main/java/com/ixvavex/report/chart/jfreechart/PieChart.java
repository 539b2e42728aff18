/*
 * Builds a pie chart from a query result. initParamMap turns the result rows into a pie dataset
 * through initDataSet and stores it, with the chart title, under the keys "dataSet" and
 * "chartTitle". createChart reads those same two keys back, builds the chart, and styles its
 * title, labels and legend.
 */
package com.ixvavex.report.chart.jfreechart;

import com.ixvavex.report.chart.ChartGenerater;
import com.ixvavex.report.chart.IChartGenerator;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.exception.ChartEngineException;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 *@Description: 饼状图
 *@File com.ixvavex.report.chart.jfreechart.PieChart.java
 */
public class PieChart extends ChartGenerater implements IChartGenerator{

	@Override
	public JFreeChart createChart(Map<String, Object> param) throws Exception {
		//get dataset
		PieDataset dataset = (PieDataset) param.get("dataSet");
		//get pie chart title
		String chartTitle = (String) param.get("chartTitle");
		
		// The flags turn on the legend and tooltips and turn off URLs.
		JFreeChart chart = ChartFactory.createPieChart(chartTitle, dataset, true, true, false);
		
		//关闭文字抗锯齿
		chart.setTextAntiAlias(false);
		//设置背景颜色
		chart.setBackgroundPaint(Color.white);
		// This font is used only for the title that replaces the default one, so charts without a
		// title never use it.
		Font font = new Font("隶书", Font.BOLD,25); 
		if (chartTitle != null) {
			TextTitle title = new TextTitle(chartTitle);
			title.setFont(font);
			chart.setTitle(title);
		}
		
		PiePlot pieplot = (PiePlot)chart.getPlot();
		DecimalFormat df = new DecimalFormat("0.00%");
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Each label shows the key, the value formatted by nf and the share formatted by df, so a
		// value of 30 out of a total of 120 appears as "A=30(25.00%)".
		StandardPieSectionLabelGenerator labelGenerator = new StandardPieSectionLabelGenerator("{0}={1}({2})",nf, df);
		pieplot.setLabelGenerator(labelGenerator);
		pieplot.setLabelFont(new Font("SansSerif",Font.PLAIN,12));
		pieplot.setNoDataMessage("无数据显示");
		pieplot.setCircular(false);
		pieplot.setLabelGap(0.02D);
		pieplot.setIgnoreNullValues(true);
		// Sections whose values are null or zero are left out of the drawing.
		pieplot.setIgnoreZeroValues(true);
		// A start angle of 90 degrees puts the first section at the top.
		pieplot.setStartAngle(90.0D);
		chart.getLegend().setItemFont(new Font("SansSerif",Font.PLAIN,12));
		return chart;
	}

	@Override
	protected Dataset initDataSet(QueryResultBean result) throws Exception {
		DefaultPieDataset dataset  = new DefaultPieDataset();
		// The X column supplies the section keys and the Y column supplies the numbers.
		String keyName = getArguments().getAxisXRef();
		String valueName = getArguments().getAxisYRef();
		try{
			for(int i = 0;i<result.getValues().size();i++){
				String key = result.getValues().get(i).get(keyName).getValue().toString();
				double value = Double.parseDouble(result.getValues().get(i).get(valueName).getValue().toString());
				// If a key repeats, the later row replaces the earlier value.
				dataset.setValue(key, value);
			}
			return dataset;
		}catch(Exception e){
			// Any failure in the loop is reported as a non-numeric column. The column's display
			// name is found by matching the Y reference, and it stays empty if no title matches.
			String errColumn = "";
			for(int i = 0;i<result.getTitles().size();i++){
				QueryTitleBean title = result.getTitles().get(i);
				if(valueName.equals(title.getOriginalIndentifierKey())){
					errColumn = title.getDefaultDispName();
					break;
				}
			}
			throw new ChartEngineException("数据项生成饼图失败:"+errColumn+"不能转换为数字的列.");
			
		}
		
	}

	@Override
	protected Map<String, Object> initParamMap() throws Exception {
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("dataSet", initDataSet(getResult()));
		param.put("chartTitle", getArguments().getChartTitle());
		return param;
	}

}
