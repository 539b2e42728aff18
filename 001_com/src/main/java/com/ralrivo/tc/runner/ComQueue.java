/*
 * Holds one role's queue state: the role and user names, a flag telling whether the user has been
 * used, the enter-role and leave-role test sets with their component buffers, a buffer of ready
 * components, and the worker type, host and port. It only stores and hands out these values;
 * callers fill and drain the Commons Collections BlockingBuffers, whose get and remove wait until
 * an element is present. Role and user start as empty strings, while the buffers, test sets, host
 * and port start null until their setters run.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;

import org.apache.commons.collections.buffer.BlockingBuffer;

/**
 * 组件队列：一个角色用户的进入/离开组件和就绪组件，以及取组件的执行机
 */
public class ComQueue {

	// 角色
	private String role = "";
	// 用户
	private String user = "";
	// 用户是否已使用过
	private boolean userUsed;
	// 进入角色的用例和组件
	private TestSet enterRoleCase;
	private BlockingBuffer enterRoleComs;
	// 离开角色的用例和组件
	private TestSet leaveRoleCase;
	private BlockingBuffer leaveRoleComs;
	// 就绪的组件
	private BlockingBuffer readyComs;
	// 执行机类型、地址和端口
	private int wlType;
	/**
	 * Host and port are both kept as strings and start null, unlike role and user, which start
	 * empty.
	 */
	private String host;
	private String port;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean isUserUsed() {
		return userUsed;
	}

	public void setUserUsed(boolean userUsed) {
		this.userUsed = userUsed;
	}

	public void setEnterRoleCase(TestSet enterRoleCase) {
		this.enterRoleCase = enterRoleCase;
	}

	public BlockingBuffer getEnterRoleComs() {
		return enterRoleComs;
	}

	public void setEnterRoleComs(BlockingBuffer enterRoleComs) {
		this.enterRoleComs = enterRoleComs;
	}

	public void setLeaveRoleCase(TestSet leaveRoleCase) {
		this.leaveRoleCase = leaveRoleCase;
	}

	public BlockingBuffer getLeaveRoleComs() {
		return leaveRoleComs;
	}

	public void setLeaveRoleComs(BlockingBuffer leaveRoleComs) {
		this.leaveRoleComs = leaveRoleComs;
	}

	public BlockingBuffer getReadyComs() {
		return readyComs;
	}

	public void setReadyComs(BlockingBuffer readyComs) {
		this.readyComs = readyComs;
	}

	public void setWlType(int wlType) {
		this.wlType = wlType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
