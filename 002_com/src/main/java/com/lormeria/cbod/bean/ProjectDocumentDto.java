/*
 * Document or folder node for a project tree, linked upward by parentId and downward by a lazily
 * created children list of the same type. It has two setChildren overloads that behave
 * differently: the one taking a single node appends it, and the one taking a list replaces the
 * whole list. projectId is an int while every other identifier is a String, and flags such as
 * typeFlag, docFlag, isDeliverable and isTransfer are free text that this class does not check.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;
import java.util.List;

public class ProjectDocumentDto {

	private String id;
	private String nodeName;
	private String parentId;
	/**
	 * Stored separately from id; this class never assigns one from the other.
	 */
	private String newId;
	/**
	 * The only int field, so it reads 0 until set, while the string ids read null.
	 */
	private int projectId;
	/**
	 * Free text; no time format is imposed.
	 */
	private String clock;
	private String authorId;
	private String typeFlag;
	private String docFlag;
	private String titleRand;
	private String revisionDate;
	private String status;
	private String isDeliverable;
	private String isTransfer;
	private String privateUrl;
	/**
	 * Declared as List, so setChildren(List) can install any List implementation. If that list
	 * does not support add, as with List.of, the single-node setChildren will throw.
	 */
	private List<ProjectDocumentDto> children;
	private String title;
	private String author;
	private String level;
	private String description;
	private String taskId;

	public ProjectDocumentDto() {
	}

	/**
	 * Despite its setter name this appends rather than replaces: it creates an ArrayList on the
	 * first call, then adds the node, keeping nulls and duplicates. A bare null argument will not
	 * compile without a cast, because both overloads accept it.
	 */
	public void setChildren(ProjectDocumentDto child) {
		if (children == null) {
			children = new ArrayList<ProjectDocumentDto>();
		}
		children.add(child);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getClock() {
		return clock;
	}

	public void setClock(String clock) {
		this.clock = clock;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getTypeFlag() {
		return typeFlag;
	}

	public void setTypeFlag(String typeFlag) {
		this.typeFlag = typeFlag;
	}

	public String getDocFlag() {
		return docFlag;
	}

	public void setDocFlag(String docFlag) {
		this.docFlag = docFlag;
	}

	public String getTitleRand() {
		return titleRand;
	}

	public void setTitleRand(String titleRand) {
		this.titleRand = titleRand;
	}

	public String getRevisionDate() {
		return revisionDate;
	}

	public void setRevisionDate(String revisionDate) {
		this.revisionDate = revisionDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsDeliverable() {
		return isDeliverable;
	}

	public void setIsDeliverable(String isDeliverable) {
		this.isDeliverable = isDeliverable;
	}

	public String getIsTransfer() {
		return isTransfer;
	}

	public void setIsTransfer(String isTransfer) {
		this.isTransfer = isTransfer;
	}

	public String getPrivateUrl() {
		return privateUrl;
	}

	public void setPrivateUrl(String privateUrl) {
		this.privateUrl = privateUrl;
	}

	/**
	 * Returns the list itself, or null if no child was ever added or set.
	 */
	public List<ProjectDocumentDto> getChildren() {
		return children;
	}

	/**
	 * Replaces any list built by the appending overload. Later single-node calls add to this list,
	 * so they mutate the caller's list object.
	 */
	public void setChildren(List<ProjectDocumentDto> children) {
		this.children = children;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
