/*
 * Maps the integer codes 0 to 5 to chart kinds and creates the generator for a kind, with a new
 * instance on each call so that generators never share style, arguments or result.
 */
package com.ixvavex.report.chart;

import com.ixvavex.report.chart.jfreechart.GroupBarChart;
import com.ixvavex.report.chart.jfreechart.PieChart;
import com.ixvavex.report.chart.jfreechart.StackedBarChart;
import com.ixvavex.report.chart.jfreechart.TimeXYChart;
import com.ixvavex.report.chart.jfreechart.ValidityComparePimChart;

/**
 *@File com.ixvavex.report.chart.ChartType.java
 */
public enum ChartType {

	BarChart(0),
	GroupBarChart(1),
	StackedBarChart(2),
	TimeXYChart(3),
	ValidityComparePimChart(4),
	PieChart(5)
	;
	private int value;
	ChartType(int value) {
		this.value=value;
	}
	public int getValue() {
		return value;
	}
	
	/**
	 * Does a linear search over all constants and returns null when no constant has the code, for
	 * example 6 or -1.
	 */
	public static ChartType getChartType(int pValue){
		ChartType cType = null;
		for(ChartType ct:ChartType.values()){
			if(ct.value==pValue){
				cType = ct;
				break;
			}
		}
		return cType;
	}
	/**
	 * 
	 * create chart generater by type
	 * @Description:
	 *@return
	 */
	public ChartGenerater getChartGenerater(){
		ChartGenerater generater = null;
		switch(this){
			// Code 0 (BarChart) yields the same GroupBarChart generator as code 1.
			case BarChart:generater = new  GroupBarChart(); break;
			case GroupBarChart:generater = new GroupBarChart();break;
			case StackedBarChart:generater = new StackedBarChart();break;
			case TimeXYChart:generater = new TimeXYChart();break;
			case ValidityComparePimChart:generater = new ValidityComparePimChart();break;
			case PieChart:generater = new PieChart();break;
			default:generater = null;
		}
		return generater;
	}
	
}
