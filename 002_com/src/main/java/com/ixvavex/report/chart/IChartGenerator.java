/*
 * Defines one operation that turns a parameter map holding the dataset and titles into a chart.
 */
package com.ixvavex.report.chart;

import java.util.Map;

import org.jfree.chart.JFreeChart;

/**
 *@File com.ixvavex.report.chart.IChartGenerator.java
 */
public interface IChartGenerator {
	JFreeChart createChart(Map<String,Object> param) throws Exception;
}
