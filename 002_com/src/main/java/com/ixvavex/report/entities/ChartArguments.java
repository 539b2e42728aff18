/*
 * Holds the settings for drawing a report chart: axis names, title, what each axis refers to, the
 * chart type, a chart flag and yTikitUnit. Every field has a plain getter and setter with no
 * checks. The defaults are the axis labels "x轴" and "y轴", an empty title, "NUMBER" for the y
 * reference and 0 for yTikitUnit; the other fields default to null.
 */
package com.ixvavex.report.entities;

import java.io.Serializable;

/**
 * 报表图形的参数
 * 
 */
public class ChartArguments implements Serializable {

	private static final long serialVersionUID = -3935341975668438657L;

	private String xName = "x轴";

	private String yName = "y轴";

	private String chartTitle = "";

	/**
	 * Null until set, unlike axisYRef, which starts as "NUMBER".
	 */
	private String axisXRef = null;

	private String axisYRef = "NUMBER";

	/**
	 * Both of these are Integer and start null, so reading them as int before a setter runs would
	 * fail on unboxing.
	 */
	private Integer chartType = null;

	private Integer isChart = null;
	
	/**
	 * Starts at 0 rather than null, so unboxing it is safe even when it was never set.
	 */
	private Integer yTikitUnit=0;

	public Integer getyTikitUnit() {
		return yTikitUnit;
	}

	public void setyTikitUnit(Integer yTikitUnit) {
		this.yTikitUnit = yTikitUnit;
	}

	public Integer getIsChart() {
		return isChart;
	}

	public Integer getChartType() {
		return chartType;
	}

	public void setChartType(Integer chartType) {
		this.chartType = chartType;
	}

	public void setIsChart(Integer isChart) {
		this.isChart = isChart;
	}

	public String getAxisXRef() {
		return axisXRef;
	}

	public void setAxisXRef(String axisXRef) {
		this.axisXRef = axisXRef;
	}

	public String getAxisYRef() {
		return axisYRef;
	}

	public void setAxisYRef(String axisYRef) {
		this.axisYRef = axisYRef;
	}

	public String getxName() {
		return xName;
	}

	public void setxName(String xName) {
		this.xName = xName;
	}

	public String getyName() {
		return yName;
	}

	public void setyName(String yName) {
		this.yName = yName;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

}
