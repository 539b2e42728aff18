/*
 * Tree node with eleven String fields and a list of children of this same class. parentId and the
 * children list both describe the tree, and nothing here keeps them in step: setting parentId adds
 * this node to no parent's list, and setChildren does not set each child's parentId.
 */
package com.lormeria.cbod.temp.bean;

import java.util.ArrayList;

public class ScrumVersionDto {

	private String id;
	private String projectId;
	/**
	 * relateWbsId and relateWbsName are stored separately, so a caller that changes one must also
	 * set the other to keep them matching.
	 */
	private String relateWbsId;
	private String name;
	private String createDate;
	private String relateWbsName;
	private String tenantId;
	private String versionStatus;
	private String versionCode;
	private String responsibleId;
	private String parentId;
	/**
	 * Unlike PmResourceRolesDto there is no addChild here. The list is null until setChildren,
	 * which keeps the caller's list object itself.
	 */
	private ArrayList<ScrumVersionDto> children;

	public ScrumVersionDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRelateWbsId() {
		return relateWbsId;
	}

	public void setRelateWbsId(String relateWbsId) {
		this.relateWbsId = relateWbsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getRelateWbsName() {
		return relateWbsName;
	}

	public void setRelateWbsName(String relateWbsName) {
		this.relateWbsName = relateWbsName;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getVersionStatus() {
		return versionStatus;
	}

	public void setVersionStatus(String versionStatus) {
		this.versionStatus = versionStatus;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getResponsibleId() {
		return responsibleId;
	}

	public void setResponsibleId(String responsibleId) {
		this.responsibleId = responsibleId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public ArrayList<ScrumVersionDto> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<ScrumVersionDto> children) {
		this.children = children;
	}
}
