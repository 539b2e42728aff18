/*
 * Serializable bean for one permission setting of a project, keyed by pkid. Its three constructors
 * each fill a different set of fields, and every field can also be changed through a getter and
 * setter pair.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * <p>Title: 权限配置表</p>
 * <p>Description: 权限配置文件</p>
 */
public class PriorityTable  implements Serializable{
	private int pkid;
	private int projectId;
	private String priority_field;
	private String funGroupName; //功能模块名字
	private String remark;	//权限说明
	private int access_level;	//提交缺陷权限
	private int isDefault;
	

	/**
	 * A String kept separate from the int access_level; no method here derives one from the other
	 * or keeps them in step.
	 */
	private String accessLevelValue;
	/**
	 * Leaves pkid at 0 and accessLevelValue at null, so a new row's key has to be set afterwards.
	 */
	public PriorityTable(int projectId, String priority_field,
			String funGroupName, String remark, int access_level, int isDefault) {
		super();
		this.projectId = projectId;
		this.priority_field = priority_field;
		this.funGroupName = funGroupName;
		this.remark = remark;
		this.access_level = access_level;
		this.isDefault = isDefault;
	}
	public String getAccessLevelValue() {
		return accessLevelValue;
	}
	public void setAccessLevelValue(String accessLevelValue) {
		this.accessLevelValue = accessLevelValue;
	}
	public String getFunGroupName() {
		return funGroupName;
	}
	public void setFunGroupName(String funGroupName) {
		this.funGroupName = funGroupName;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	public int getPkid() {
		return pkid;
	}
	public void setPkid(int pkid) {
		this.pkid = pkid;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

	
	/**
	 * Leaves every int at 0 and every String at null until the setters run.
	 */
	public PriorityTable(){}
	
	/**
	 * Takes access_level before priority_field, the reverse of the six-argument constructor.
	 * projectId, pkid, isDefault and the text fields keep their defaults.
	 */
	public PriorityTable(int access_level,String priority_field){
		this.access_level = access_level;
		this.priority_field = priority_field;
	}
	public int getAccess_level() {
		return access_level;
	}
	public void setAccess_level(int access_level) {
		this.access_level = access_level;
	}
	public String getPriority_field() {
		return priority_field;
	}
	public void setPriority_field(String priority_field) {
		this.priority_field = priority_field;
	}

}
