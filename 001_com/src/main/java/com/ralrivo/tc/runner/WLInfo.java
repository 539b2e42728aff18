/*
 * Worker record holding role, host, port, device id, type, full name, and a synchronized Vector of
 * run component names that starts empty; the fields are protected, so subclasses and the package
 * reach them directly.
 */
package com.ralrivo.tc.runner;

import java.util.Vector;

/**
 * 工作线程（执行机）的信息：主机、端口、设备、类型、角色和已运行的组件
 */
public class WLInfo {

	// 当前角色
	protected String role = "";
	// 执行机地址
	protected String host;
	// 执行机端口
	protected String port;
	// 设备号
	protected String devicesId;
	// 工作线程类型
	protected int type;
	// 工作线程全名
	protected String fullName;
	// 已运行的组件全名
	protected Vector<String> runnedComs = new Vector<String>();

	public String getHost() {
		return host;
	}

	public int getType() {
		return type;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
