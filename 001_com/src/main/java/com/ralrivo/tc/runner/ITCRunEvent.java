/*
 * Event handed to runner listeners. getEventType returns one of the EVT_ codes, and the case and
 * work-line getters carry data only for the event types named in their comments, returning null
 * otherwise. EVT_STOP_EVENT_DISPATCH is -1, outside the 0 to 10 range of the other codes.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;

import java.util.Map;

public interface ITCRunEvent {
	//用例开始执行
	public final static int EVT_CASE_STARTED = 0; 
	//用例执行结束
	public final static int EVT_CASE_FINISHED = 1;
	//RUNNER开始执行
	public final static int EVT_RUNNER_STARTED = 2;
	//RUNNER正在停止
	public final static int EVT_RUNNER_STOPPING = 3;
	//RUNNER结束完毕
	public final static int EVT_RUNNER_STOPPED = 4;
	public final static int EVT_TOTAL_COMS = 5;
	public final static int EVT_TOTAL_CASES = 6;
	//通知WlInfo可以释放
	public final static int EVT_WL_AVAILABLE = 7;
	//通知WlInfo可以被移除运行出错
	public final static int EVT_WL_REMOVED = 8;
	//结束循环	
	public final static int EVT_STOP_EVENT_DISPATCH = -1;		
	
	//添加用例集合到执行顺序表时调用
	public final static int EVT_SETLIST_SETTOTAL_CASE=9;
	//添加用例到用例集合到执行顺序表时调用
	public final static int EVT_SETLIST_REQTOTAL_CASE=10;
	//获取事件发生的用例；对应于EVT_CASE_STARTED与EVT_CASE_FINISHED，
	//对于其它事件，则返回null；
	public AbstractCase getEventCase();
	//在EVT_RUNNER_STARTED事件发生时，返回当运行的工作换执行状态；
	//对于其它事件，则返回null；
	public WLInfo getWLInfo();
	public int getCount();
	public int getEventType();
	public Map<String,Map<String,Integer[]>> getSetListTotle();
	public Map<String,Map<String,Integer[]>> getSetListReqTotle();
}
