/*
 * Collects the pending changes for one task edit: resources and documents to save, plus
 * predecessor links, resources and documents to delete. The constructor gives each of the five
 * lists a fresh empty ArrayList, so callers can add to any getter's result at once. A setter
 * replaces a list outright and may store null.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;
import java.util.List;

public class TaskUpdateValueDto {
	
	private List<ResourceDto> saveResourceList;
	private List<AssignDocDto> saveTaskDocs;
	private List<LinkDto> deletePredecessorLinks;
	private List<ResourceDto> deleteResourceList;
	private List<AssignDocDto> deleteTaskDocs;
	
	public TaskUpdateValueDto(){
		saveResourceList = new ArrayList<ResourceDto>();
		saveTaskDocs = new ArrayList<AssignDocDto>();
		deletePredecessorLinks = new ArrayList<LinkDto>();
		deleteResourceList = new ArrayList<ResourceDto>();
		deleteTaskDocs = new ArrayList<AssignDocDto>();
	}
	
	/**
	 * Getters return the live lists, not copies, so adding to a returned list changes this object.
	 */
	public List<ResourceDto> getSaveResourceList() {
		return saveResourceList;
	}
	public void setSaveResourceList(List<ResourceDto> saveResourceList) {
		this.saveResourceList = saveResourceList;
	}
	public List<AssignDocDto> getSaveTaskDocs() {
		return saveTaskDocs;
	}
	public void setSaveTaskDocs(List<AssignDocDto> saveTaskDocs) {
		this.saveTaskDocs = saveTaskDocs;
	}
	public List<LinkDto> getDeletePredecessorLinks() {
		return deletePredecessorLinks;
	}
	public void setDeletePredecessorLinks(List<LinkDto> deletePredecessorLinks) {
		this.deletePredecessorLinks = deletePredecessorLinks;
	}
	public List<ResourceDto> getDeleteResourceList() {
		return deleteResourceList;
	}
	public void setDeleteResourceList(List<ResourceDto> deleteResourceList) {
		this.deleteResourceList = deleteResourceList;
	}
	public List<AssignDocDto> getDeleteTaskDocs() {
		return deleteTaskDocs;
	}
	public void setDeleteTaskDocs(List<AssignDocDto> deleteTaskDocs) {
		this.deleteTaskDocs = deleteTaskDocs;
	}
	
}
