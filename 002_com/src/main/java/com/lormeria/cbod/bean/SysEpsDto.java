/*
 * Describes one node of a tree, identified by id and code, linked to its parent through parentId,
 * and holding its direct child nodes in children. Users appear twice, as a list of SysUserDto
 * objects and as a single string, and this bean does not keep the two in step.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;
import java.util.List;

public class SysEpsDto {

	private String name;
	private String code;
	private String parentId;
	private String id;
	/**
	 * oldId is stored alongside id; nothing here relates the two values.
	 */
	private String oldId;
	private List<SysUserDto> userList;
	private String users;
	private ArrayList<SysEpsDto> children;

	public SysEpsDto() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public List<SysUserDto> getUserList() {
		return userList;
	}

	public void setUserList(List<SysUserDto> userList) {
		this.userList = userList;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public ArrayList<SysEpsDto> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<SysEpsDto> children) {
		this.children = children;
	}
}
