/*
 * Holds one permission entry for an application: identity values (number, name, permission number,
 * group number, description) fixed by the constructor, plus a mutable level, flag, module, change
 * marker, role count, total and initial permission value. The constructor leaves isChange, count,
 * total and priorityValue at 0, so a new entry reports itself as not enabled until
 * setPriorityValue gives it a nonzero value.
 */
package com.lormeria.cbod.priority;

public class Application {

	private final int appNo; // 编号
	private final String appName; // 名称
	private final int priorityNo; // 权限编号，相当于权限代码
	private int appLevel; // 应用级别
	private final int appGroupNo; // 应用组 no，相当于组代码
	private final String appDesc; // 介绍说明
	private String flag; // 标记

	private int belongMudle; // 所属模块
	private int isChange; // 是否个改变,用于记录权限是否和原始值（根据角色初始化）不同
	private int count; // 拥有该权限的角色的数量统计
	private int priorityValue; // 该权限的初始值，0:disabled,非0:enabled

	private int total;

	/**
	 * Only the identity values, level, flag and module are taken here; the counters are filled
	 * later through their setters.
	 */
	public Application(int appNo, String appName, int priorityNo,
			int appLevel, int appGroupNo, String appDesc, String flag,
			int belongMudle) {
		this.appNo = appNo;
		this.appName = appName;
		this.priorityNo = priorityNo;
		this.appLevel = appLevel;
		this.appGroupNo = appGroupNo;
		this.appDesc = appDesc;
		this.flag = flag;
		this.belongMudle = belongMudle;
	}

	public int getPriorityValue() {
		return priorityValue;
	}

	public void setPriorityValue(int priorityValue) {
		this.priorityValue = priorityValue;
	}

	public int getAppGroupNo() {
		return appGroupNo;
	}

	/**
	 * Any nonzero value counts as enabled, negative values included; only 0 means disabled.
	 */
	public boolean isEnabled() {
		return priorityValue != 0;
	}

	public int getAppLevel() {
		return appLevel;
	}

	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}

	public int getAppNo() {
		return appNo;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public String getAppName() {
		return appName;
	}

	public int getPriorityNo() {
		return priorityNo;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getIsChange() {
		return isChange;
	}

	public void setIsChange(int isChange) {
		this.isChange = isChange;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getBelongMudle() {
		return belongMudle;
	}

	public void setBelongMudle(int belongMudle) {
		this.belongMudle = belongMudle;
	}

}
