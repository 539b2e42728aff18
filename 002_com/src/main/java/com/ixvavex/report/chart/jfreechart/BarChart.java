/*
 * Builds a vertical JFreeChart bar chart from a parameter map and styles it for report output.
 * createChart reads the dataset, title and axis names from the map and asks createBarChart for the
 * base chart. It then sets the fonts and white background, the y-axis number format and tick step,
 * and turns on a value label for every bar. A subclass can change the chart kind by overriding
 * createBarChart and keep all of this styling.
 */
package com.ixvavex.report.chart.jfreechart;

import com.ixvavex.report.chart.ChartGenerater;
import com.ixvavex.report.chart.IChartGenerator;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;

/**
 * Vertical bar chart from the parameter map of initParamMap (dataSet, xName, yName, chartTitle,
 * AxisYType, yTickUnit); subclasses build the dataset.
 */
public abstract class BarChart extends ChartGenerater implements IChartGenerator {

	@Override
	public JFreeChart createChart(Map<String, Object> param) throws Exception {
		// The casts expect dataSet to be a CategoryDataset and the name parameters to be Strings.
		// Any other type throws ClassCastException, while a missing name is simply null.
		CategoryDataset dataset = (CategoryDataset) param.get("dataSet");
		String chartTitle = (String) param.get("chartTitle");
		JFreeChart chart = createBarChart(chartTitle, (String) param.get("xName"), (String) param.get("yName"), dataset);
		chart.setTextAntiAlias(false);
		chart.setBackgroundPaint(Color.WHITE);
		// Replaces the factory's title with the same text in a 12-point plain SansSerif font.
		chart.setTitle(new TextTitle(chartTitle, new Font("SansSerif", Font.PLAIN, 12)));
		LegendTitle legend = chart.getLegend();
		// getLegend returns null when a chart is built without a legend, which an override of
		// createBarChart may do.
		if (legend != null) {
			legend.setItemFont(new Font("SansSerif", Font.PLAIN, 12));
		}
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		String axisYType = (String) param.get("AxisYType");
		// AxisYType picks the tick label format. NUMBER shows whole numbers (12.6 becomes 13), and
		// PERCENT multiplies by 100 (0.256 becomes 25.60%). Any other value, including null, keeps
		// two decimals (12.6 becomes 12.60).
		if ("NUMBER".equals(axisYType)) {
			rangeAxis.setNumberFormatOverride(new DecimalFormat("#0"));
		} else if ("PERCENT".equals(axisYType)) {
			rangeAxis.setNumberFormatOverride(new DecimalFormat("#0.00%"));
		} else {
			rangeAxis.setNumberFormatOverride(new DecimalFormat("#0.00"));
		}
		Integer yTickUnit = (Integer) param.get("yTickUnit");
		// A null or 0 keeps JFreeChart's automatic tick spacing. A value of 5, for example, puts
		// ticks at 0, 5, 10 and so on.
		if (yTickUnit != null && yTickUnit != 0) {
			rangeAxis.setTickUnit(new NumberTickUnit(yTickUnit));
		}
		Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
		rangeAxis.setLabelFont(labelFont);
		plot.getDomainAxis().setLabelFont(labelFont);
		plot.getDomainAxis().setTickLabelFont(labelFont);
		CategoryItemRenderer renderer = plot.getRenderer();
		// Labels each bar with its value through the standard generator.
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setBaseItemLabelsVisible(true);
		return chart;
	}

	/**
	 * Overridable hook; the three flags turn the legend on, tooltips on and URLs off.
	 */
	protected JFreeChart createBarChart(String title, String xName, String yName, CategoryDataset dataset) {
		return ChartFactory.createBarChart(title, xName, yName, dataset, PlotOrientation.VERTICAL, true, true, false);
	}
}
