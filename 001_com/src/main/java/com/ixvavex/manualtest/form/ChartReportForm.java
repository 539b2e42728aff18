/*
 * Holds the data for one chart entry or one report table row as plain mutable properties, with no
 * logic linking them. Chart-style output uses the name/num pair together with the date range,
 * series, subSeries/subNum, chart_list and chart_type_path. The second table style uses the reqRun
 * and caseRun fields with their failed, success and not-run counts. Setters store whatever they
 * receive, including null, and getters hand back the same references, so a list set here is shared
 * with the caller.
 */
package com.ixvavex.manualtest.form;

import java.util.Date;
import java.util.List;

/**
 * 报表表单对象
 * 
 */
public class ChartReportForm {
	/** 用例 信息list */
	private List<ColumForm> columnList;
	/**
	 * Returns the stored list itself, so adding to it also changes this form; it stays null until
	 * setColumnList is called.
	 */
	public List<ColumForm> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<ColumForm> columnList) {
		this.columnList = columnList;
	}	
	/** 表示是项目级别还是计划级别  */
	private String type;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	private String rate;
	
	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
	/**
	 * 图例名称，eg:优先级、被测功能
	 */
	private String name;
	/**
	 * 图例名称对应的具体值，eg:流量结算系统
	 * 变成统计值，eg:24
	 */
	private int num;
	/** start date */
	private Date startDate;
	/** end date */
	private Date endDate;
	/** series */
	private String series;
	/** subSeries */
	private String subSeries;
	/** subNum */
	private int subNum;
	/** 图例名称， eg:当前项目、xxx项目、xxx项目 */
	private List chart_list; 
	/** 分析图类型, eg: flex图/conch图/jfree图 */
	private String chart_type_path;
	
	/**
	 * Leaves every field at its Java default: num, subNum and the int row fields are 0, and all
	 * object fields are null.
	 */
	public ChartReportForm(){}
	
	/**
	 * 
	 * @param name 名称
	 * @param num 值
	 */
	public ChartReportForm(String name, int num){
		// Only the label and its count are set; for example new ChartReportForm("priority", 24)
		// gives getNum() 24 while subNum stays 0 and both dates stay null.
		this.name = name;
		this.num = num;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getSubSeries() {
		return subSeries;
	}

	public void setSubSeries(String subSeries) {
		this.subSeries = subSeries;
	}

	public int getSubNum() {
		return subNum;
	}

	public void setSubNum(int subNum) {
		this.subNum = subNum;
	}

	/**
	 * chart_list is a raw List, so element types are not checked and readers must cast what they
	 * take out.
	 */
	public List getChart_list() {
		return chart_list;
	}

	public void setChart_list(List chart_list) {
		this.chart_list = chart_list;
	}

	public String getChart_type_path() {
		return chart_type_path;
	}

	public void setChart_type_path(String chart_type_path) {
		this.chart_type_path = chart_type_path;
	}
	/***********以上属性生成表格方式一部分使用****************/
 
	/**以下属性生成表格方式二部分使用***************/
	private int reqRunId;//需求覆盖率统计列表 的第一列 是 reqRunId!
	private String reqRunName;
	/**
	 * Counts are primitive ints, so a count that was never set reads as 0 and cannot be told apart
	 * from a real zero.
	 */
	private int caseFailedNum;
	private int caseSuccessNum;
	private int caseNotRunNum;
	private int caseRunId;
	private String caseRunName;
	private String caseStatus;
	private String caseRunError;
	public int getReqRunId() {
		return reqRunId;
	}

	public void setReqRunId(int reqRunId) {
		this.reqRunId = reqRunId;
	}

	public String getReqRunName() {
		return reqRunName;
	}

	public void setReqRunName(String reqRunName) {
		this.reqRunName = reqRunName;
	}

	public int getCaseFailedNum() {
		return caseFailedNum;
	}

	public void setCaseFailedNum(int caseFailedNum) {
		this.caseFailedNum = caseFailedNum;
	}

	public int getCaseSuccessNum() {
		return caseSuccessNum;
	}

	public void setCaseSuccessNum(int caseSuccessNum) {
		this.caseSuccessNum = caseSuccessNum;
	}

	public int getCaseNotRunNum() {
		return caseNotRunNum;
	}

	public void setCaseNotRunNum(int caseNotRunNum) {
		this.caseNotRunNum = caseNotRunNum;
	}

	public int getCaseRunId() {
		return caseRunId;
	}

	public void setCaseRunId(int caseRunId) {
		this.caseRunId = caseRunId;
	}

	public String getCaseRunName() {
		return caseRunName;
	}

	public void setCaseRunName(String caseRunName) {
		this.caseRunName = caseRunName;
	}

	public String getCaseStatus() {
		return caseStatus;
	}

	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}

	public String getCaseRunError() {
		return caseRunError;
	}

	public void setCaseRunError(String caseRunError) {
		this.caseRunError = caseRunError;
	}
}
