/*
 * Base class for the chart generators. Callers set a style, chart arguments and a query result,
 * then call generateChart. That method runs a fixed sequence: the subclass's initParamMap builds
 * the dataset from the result through initDataSet and gathers titles and axis settings into a map,
 * createChart turns that map into a chart, and the chart is rendered to bytes at the style's
 * quality, width and height. The three fields are the only shared state, and subclasses read them
 * directly or through the getters.
 */
package com.ixvavex.report.chart;

import com.ixvavex.report.chart.dataset.DataSetBean;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.ChartStyle;
import com.ixvavex.report.entities.QueryResultBean;

import java.awt.Font;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetUtilities;

/**
 *@File com.ixvavex.report.chart.ChartGenerater.java
 */
public abstract class ChartGenerater {

	protected ChartStyle style = null;
	protected ChartArguments arguments = null;
	protected QueryResultBean result = null;

	public void setResult(QueryResultBean result) {
		this.result = result;
	}
	public ChartArguments getArguments() {
		return arguments;
	}

	public void setArguments(ChartArguments arguments) {
		this.arguments = arguments;
	}

	public ChartStyle getStyle() {
		return style;
	}

	public void setStyle(ChartStyle style) {
		this.style = style;
	}

	/**
	 * Wraps the bean's arrays into a category dataset in which data[r][c] is the value of row key
	 * r (a series) in column key c (a category), so data needs one row per row key and one column
	 * per column key.
	 */
	protected CategoryDataset getBarData(DataSetBean data) {
		return DatasetUtilities.createCategoryDataset(data.getRowKeys(), data
				.getColumnKeys(), data.getData());
	}

	public QueryResultBean getResult() {
		return result;
	}

	public void setTitleAndLengend(JFreeChart chart){
		TextTitle title = new TextTitle("中国", new Font("SansSerif", Font.PLAIN, 12)); 
		chart.setTitle(title);
		LegendTitle legend = chart.getLegend(); 
		if (legend != null){ 
		   legend.setItemFont(new Font("SansSerif", Font.PLAIN, 12)); 
		} 
	}
	
	/**
	 * Returns null without building anything when style or arguments are unset. The result is not
	 * checked here, so setResult must have been called before subclasses read it.
	 */
	public byte[] generateChart() throws Exception{
		if(style!=null&&arguments!=null){
			//初始化dataset,title等Chart必要数据
			Map<String,Object> param = initParamMap();
			//创建Chart
			JFreeChart chart = createChart(param);
			//转换为字节数组
			return ChartUtil.GenerateChartAsBytesImage(style.getQuality(),
					chart,style.getWidth(),style.getHeight(),null);
		}else{
			return null;
		}
	}
	
	protected abstract Dataset initDataSet(QueryResultBean result) throws Exception;

	/**
	 * 
	 * @Description:初始化Chart参数列表
	 *@return
	 */
	protected abstract Map<String,Object> initParamMap() throws Exception;
	
	/**
	 * 
	 * @Description:创建Chart
	 *@param param 参数
	 *@return 生成的Chart
	 */
	protected abstract JFreeChart createChart(Map<String,Object> param) throws Exception;
}
