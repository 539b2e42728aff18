/*
 * Serializable resource record with numeric amounts as doubles, a nullable Boolean main-resource
 * flag and a list of roles. Accessor names follow the field names exactly, as in getiD and getuID.
 * No setter validates or converts its input.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.util.List;

public class ResourceDto implements Serializable {

	/**
	 * A primitive double, so it reads 0.0 until set and cannot hold null.
	 */
	private double actNum;
	/**
	 * Kept apart from actNum; no difference between the two is computed here.
	 */
	private double bugetNum;
	/**
	 * Accessed through getiD and setiD, built from the field name as it is spelled.
	 */
	private String iD;
	private String name;
	private String projectId;
	private String tenantId;
	/**
	 * A boxed Boolean, so it can be null; unboxing that null into a boolean throws
	 * NullPointerException.
	 */
	private Boolean mainResource;
	/**
	 * A double with no range enforced.
	 */
	private double maxUnits;
	private String parentId;
	private String taskId;
	private String type;
	/**
	 * Distinct from iD; the two are set separately and never compared here.
	 */
	private String uID;
	private String userId;
	/**
	 * An int, so it reads 0 until set and has no enforced upper bound.
	 */
	private int percentLoad;
	/**
	 * Serializing this object also serializes the list and its elements, so they must be
	 * serializable for that to succeed.
	 */
	private List<SysRoleDto> roleList;

	public ResourceDto() {
	}

	public double getActNum() {
		return actNum;
	}

	public void setActNum(double actNum) {
		this.actNum = actNum;
	}

	public double getBugetNum() {
		return bugetNum;
	}

	public void setBugetNum(double bugetNum) {
		this.bugetNum = bugetNum;
	}

	public String getiD() {
		return iD;
	}

	public void setiD(String iD) {
		this.iD = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Boolean getMainResource() {
		return mainResource;
	}

	public void setMainResource(Boolean mainResource) {
		this.mainResource = mainResource;
	}

	public double getMaxUnits() {
		return maxUnits;
	}

	public void setMaxUnits(double maxUnits) {
		this.maxUnits = maxUnits;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getPercentLoad() {
		return percentLoad;
	}

	public void setPercentLoad(int percentLoad) {
		this.percentLoad = percentLoad;
	}

	public List<SysRoleDto> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<SysRoleDto> roleList) {
		this.roleList = roleList;
	}
}
