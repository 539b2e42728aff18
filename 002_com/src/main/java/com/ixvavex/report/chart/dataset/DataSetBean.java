package com.ixvavex.report.chart.dataset;

/**
 * The data of a category chart: data[row][column] under rowKeys (series) and columnKeys
 * (categories).
 */
public class DataSetBean {

	private String[] rowKeys;
	private String[] columnKeys;
	private double[][] data;

	public String[] getRowKeys() {
		return rowKeys;
	}

	public void setRowKeys(String[] rowKeys) {
		this.rowKeys = rowKeys;
	}

	public String[] getColumnKeys() {
		return columnKeys;
	}

	public void setColumnKeys(String[] columnKeys) {
		this.columnKeys = columnKeys;
	}

	public double[][] getData() {
		return data;
	}

	public void setData(double[][] data) {
		this.data = data;
	}
}
