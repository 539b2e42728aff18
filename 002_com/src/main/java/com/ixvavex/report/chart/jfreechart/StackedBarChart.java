package com.ixvavex.report.chart.jfreechart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

/**
 * The grouped bar chart's series stacked in one bar per category.
 */
public class StackedBarChart extends GroupBarChart {

	@Override
	protected JFreeChart createBarChart(String title, String xName, String yName, CategoryDataset dataset) {
		return ChartFactory.createStackedBarChart(title, xName, yName, dataset, PlotOrientation.VERTICAL, true, true, false);
	}
}
