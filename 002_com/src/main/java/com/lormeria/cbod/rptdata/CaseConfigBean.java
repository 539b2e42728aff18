/*
 * Holds the settings for reading test cases or captured logs from a spreadsheet: header layout,
 * title and content column lists, the inheritance flag, and the sheet and row where log content
 * starts. Apart from two list fields, every member is a plain getter or setter. The int settings
 * default to 0 and the strings and lists to null until they are set. Each list can either be
 * replaced whole or built one row at a time; the row-at-a-time methods create the list on first
 * use.
 */
package com.lormeria.cbod.rptdata;

import java.util.ArrayList;
import java.util.List;

public class CaseConfigBean {
	//带单头是否包含表头:0，不包含;1，包含;
	private int headEnable;
	//表头的行数
	private int headRowNum;
	//表头行的序号
	private int caseRowIndex;
	//表头列的序号
	private int caseColumnIndex;
	//是否支持路径
	private int supportPath;
	//分隔符标示
	private String splitFlag;
	//标题列表
	private List<Object[]> caseColumList;
	//内容列表
	private List<Object[]> contentColumnList;
	//为extends双工时，表明用例是否有继承性;0，无继承;1，用例有继承
	private int caseContinue;
	//标志为抓回日志时，日志内容中的开始标识
	private String startStr;
	//标志为抓回日志时，日志内容开始的工作表索引（工作表数量）
	private int startSheet;
	//标志为抓回日志时，日志内容结束的工作表索引（工作表数量）
	private int endSheet;
	//标志为抓回日志时，日志内容开始的行索引（工作表中的行数量）
	private int startRow;
	
	public int getHeadEnable() {
		return headEnable;
	}
	public void setHeadEnable(int headEnable) {
		this.headEnable = headEnable;
	}
	public int getHeadRowNum() {
		return headRowNum;
	}
	public void setHeadRowNum(int headRowNum) {
		this.headRowNum = headRowNum;
	}
	public int getCaseRowIndex() {
		return caseRowIndex;
	}
	public void setCaseRowIndex(int caseRowIndex) {
		this.caseRowIndex = caseRowIndex;
	}
	public int getCaseColumnIndex() {
		return caseColumnIndex;
	}
	public void setCaseColumnIndex(int caseColumnIndex) {
		this.caseColumnIndex = caseColumnIndex;
	}
	public int getSupportPath() {
		return supportPath;
	}
	public void setSupportPath(int supportPath) {
		this.supportPath = supportPath;
	}
	public String getSplitFlag() {
		return splitFlag;
	}
	public void setSplitFlag(String splitFlag) {
		this.splitFlag = splitFlag;
	}
	/**
	 * Returns the live list, so a caller's changes show up in the bean, or null if no column was
	 * ever set.
	 */
	public List<Object[]> getCaseColumList() {
		return caseColumList;
	}
	/**
	 * Replaces the whole list, including any rows added through setCaseColumn.
	 */
	public void setCaseColumList(List<Object[]> caseColumList) {
		this.caseColumList = caseColumList;
	}
	/**
	 * Despite its name this appends: the first call creates the list and each later call adds one
	 * more row array, kept by reference, not copied.
	 */
	public void setCaseColumn(Object[] caseColumn) {
		if(caseColumList == null){
			caseColumList = new ArrayList<Object[]>();
		}
		caseColumList.add(caseColumn);
	}
	/**
	 * Null until setContentColumnList or setContentColumn is called.
	 */
	public List<Object[]> getContentColumnList() {
		return contentColumnList;
	}
	public void setContentColumnList(List<Object[]> contentColumnList) {
		this.contentColumnList = contentColumnList;
	}
	/**
	 * Appends like setCaseColumn, creating the content list on first use; a later
	 * setContentColumnList call replaces the rows added here.
	 */
	public void setContentColumn(Object[] contentColumn) {
		if(contentColumnList == null){
			contentColumnList = new ArrayList<Object[]>();
		}
		contentColumnList.add(contentColumn);
	}
	public int getCaseContinue() {
		return caseContinue;
	}
	public void setCaseContinue(int caseContinue) {
		this.caseContinue = caseContinue;
	}
	public String getStartStr() {
		return startStr;
	}
	public void setStartStr(String startStr) {
		this.startStr = startStr;
	}
	public int getStartSheet() {
		return startSheet;
	}
	public void setStartSheet(int startSheet) {
		this.startSheet = startSheet;
	}
	public int getEndSheet() {
		return endSheet;
	}
	public void setEndSheet(int endSheet) {
		this.endSheet = endSheet;
	}
	public int getStartRow() {
		return startRow;
	}
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	

}
