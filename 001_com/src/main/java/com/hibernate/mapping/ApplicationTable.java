/*
 * Serializable bean holding one application record, with plain getters and setters and a
 * constructor that fills every field at once.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * 应用表java文件
 */
public class ApplicationTable implements Serializable {
	private int appNo; //主键
	private String appName; //应用名称
	private int priorityNo;//优先级
	private int appLevel;//应用级别
	private int appGroupNo;//应用组编号
	private String appDesc; //应用描述
	private String flag;//区分是否专用
    private int belongModule;
	
	
	public int getBelongModule() {
		return belongModule;
	}
	public void setBelongModule(int belongModule) {
		this.belongModule = belongModule;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	/**
	 * Leaves every int at 0 and every String at null until a setter is called.
	 */
	public ApplicationTable() {
		super();
	}
	/**
	 * Argument order matters: five of the eight are int (appNo, priorityNo, appLevel, appGroupNo,
	 * belongModule) and three are String, so swapping two arguments of the same type compiles
	 * without error.
	 */
	public ApplicationTable(int appNo, String appName, int priorityNo,
			int appLevel, int appGroupNo, String appDesc, String flag,int belongModule) {
		super();
		this.appNo = appNo;
		this.appName = appName;
		this.priorityNo = priorityNo;
		this.appLevel = appLevel;
		this.appGroupNo = appGroupNo;
		this.appDesc = appDesc;
		this.flag=flag;
		this.belongModule=belongModule;
	}
	public int getAppNo() {
		return appNo;
	}
	public void setAppNo(int appNo) {
		this.appNo = appNo;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public int getPriorityNo() {
		return priorityNo;
	}
	public void setPriorityNo(int priorityNo) {
		this.priorityNo = priorityNo;
	}
	public int getAppLevel() {
		return appLevel;
	}
	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}
	public int getAppGroupNo() {
		return appGroupNo;
	}
	public void setAppGroupNo(int appGroupNo) {
		this.appGroupNo = appGroupNo;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

}
