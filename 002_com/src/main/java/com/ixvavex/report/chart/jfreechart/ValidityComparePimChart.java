package com.ixvavex.report.chart.jfreechart;

/**
 * Chart type 4: the shares of the compared values (one slice per result row, named by the
 * x-axis column and sized by the y-axis column), drawn as the pie chart draws them.
 */
public class ValidityComparePimChart extends PieChart {
}
