/*
 * Carries the data for one bug report page: counts per status and per severity held as text,
 * report details (program, creator, type, time range, title, login name, tester), a bug total,
 * four chart lists and a column list. The four chart lists start empty, and their single-item
 * setters append instead of replacing, so a caller builds each list through repeated calls.
 * statusList and typeList also have List overloads that swap the whole list. All getters return
 * the fields themselves, so list changes made through a getter show up here.
 */
package com.lormeria.cbod.rptdata;

import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.ColumForm;

import java.util.ArrayList;
import java.util.List;

public class RptDataBean {
	
	/**
	 * The status and severity counts are stored as text exactly as the caller sets them; nothing
	 * in this class derives or checks them.
	 */
	private String open;							//打开BUG数量
	private String confirm;							//已确认数量
	private String assigned;						//已分配
	private String modifying;     					//修改中
	private String modified;  						//已修改
	private String refuse;     						//拒绝
	private String reopen;     						//重新开启
	private String closed;     						//已关闭
	private String newfeatures;						//新功能
	private String insignificant;					//不重要错误
	private String markingError;  					//标记错误
	private String unreasonable;					//不合理bug
	private String mistakes;	  					//错误
	private String grossError;     					//重大错误
	private String systemBreakdown;					//系统崩溃
	private String systemDeadlock;					//系统死锁
	private String programName;						//程序名称	
	private String creator;							//创建人
	private String chooseType;						//选择类型
	private String beginTime;						//开始时间
	private String endTime;							//结束时间
	/**
	 * Starts null, unlike the four chart lists below, until setColumnList is called.
	 */
	private List<ColumForm> columnList;				//列表
	private List<ChartReportForm> statusList = new ArrayList<ChartReportForm>();				//重要程度一览表
	private List<ChartReportForm> typeList = new ArrayList<ChartReportForm>();					//Bug类型一览表
	private List<ChartReportForm> watchLiist = new ArrayList<ChartReportForm>();				//抄送列表
	private List<ChartReportForm> dayUpdateList = new ArrayList<ChartReportForm>();				//每日更新列表
	private String title;							//标题
	private String loginName;						//登录人
	private String tester;
	/**
	 * Total bug count; it is 0 until set.
	 */
	private int bugNum;
	
	
	
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getTester() {
		return tester;
	}
	public void setTester(String tester) {
		this.tester = tester;
	}
	
	public int getBugNum() {
		return bugNum;
	}
	public void setBugNum(int bugNum) {
		this.bugNum = bugNum;
	}
	
	/**
	 * Returns the list itself, so items added through it are part of this bean.
	 */
	public List<ChartReportForm> getWatchLiist() {
		return watchLiist;
	}
	/**
	 * Appends one item instead of replacing the list, so two calls leave two entries.
	 */
	public void setWatchLiist(ChartReportForm value) {
		this.watchLiist.add(value);
	}
	public List<ChartReportForm> getDayUpdateList() {
		
		return dayUpdateList;
	}
	/**
	 * Appends one item; no setter replaces this list.
	 */
	public void setDayUpdateList(ChartReportForm value) {
		this.dayUpdateList.add(value);
	}
	public List<ChartReportForm> getStatusList() {
		return statusList;
	}
	/**
	 * Appends to whichever list statusList holds now; after setStatusList(List) swaps the list,
	 * later appends go to the new one.
	 */
	public void setStatusList(ChartReportForm value) {
		this.statusList.add(value);
	}
	public List<ChartReportForm> getTypeList() {
		return typeList;
	}
	/**
	 * Appends to typeList in the same way as setStatusList(ChartReportForm).
	 */
	public void setTypeList(ChartReportForm value) {
		this.typeList.add(value);
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	public String getConfirm() {
		return confirm;
	}
	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}
	public String getAssigned() {
		return assigned;
	}
	public void setAssigned(String assigned) {
		this.assigned = assigned;
	}
	public String getModifying() {
		return modifying;
	}
	public void setModifying(String modifying) {
		this.modifying = modifying;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	public String getRefuse() {
		return refuse;
	}
	public void setRefuse(String refuse) {
		this.refuse = refuse;
	}
	public String getReopen() {
		return reopen;
	}
	public void setReopen(String reopen) {
		this.reopen = reopen;
	}
	public String getClosed() {
		return closed;
	}
	public void setClosed(String closed) {
		this.closed = closed;
	}
	public String getNewfeatures() {
		return newfeatures;
	}
	public void setNewfeatures(String newfeatures) {
		this.newfeatures = newfeatures;
	}
	public String getInsignificant() {
		return insignificant;
	}
	public void setInsignificant(String insignificant) {
		this.insignificant = insignificant;
	}
	public String getMarkingError() {
		return markingError;
	}
	public void setMarkingError(String markingError) {
		this.markingError = markingError;
	}
	public String getUnreasonable() {
		return unreasonable;
	}
	public void setUnreasonable(String unreasonable) {
		this.unreasonable = unreasonable;
	}
	public String getMistakes() {
		return mistakes;
	}
	public void setMistakes(String mistakes) {
		this.mistakes = mistakes;
	}
	public String getGrossError() {
		return grossError;
	}
	public void setGrossError(String grossError) {
		this.grossError = grossError;
	}
	public String getSystemBreakdown() {
		return systemBreakdown;
	}
	public void setSystemBreakdown(String systemBreakdown) {
		this.systemBreakdown = systemBreakdown;
	}
	public String getSystemDeadlock() {
		return systemDeadlock;
	}
	public void setSystemDeadlock(String systemDeadlock) {
		this.systemDeadlock = systemDeadlock;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	
	public String getChooseType() {
		return chooseType;
	}
	public void setChooseType(String chooseType) {
		this.chooseType = chooseType;
	}
	
	/**
	 * The begin and end times are kept as the given text, and their format is not checked here.
	 */
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	/**
	 * Replaces the list object itself; a null argument makes later appends throw
	 * NullPointerException.
	 */
	public void setStatusList(List<ChartReportForm> statusList) {
		this.statusList = statusList;
	}
	/**
	 * Replaces typeList the same way, so items appended earlier stay only in the old list.
	 */
	public void setTypeList(List<ChartReportForm> typeList) {
		this.typeList = typeList;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public List<ColumForm> getColumnList() {
		return columnList;
	}
	/**
	 * Stores the caller's list as given; no copy is made.
	 */
	public void setColumnList(List<ColumForm> columnList) {
		this.columnList = columnList;
	}
}
