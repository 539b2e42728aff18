/*
 * Serializable bean holding a link type, its own id, a task id and a list of linked ids that
 * starts empty and is never null.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TcTaskLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer tcLinkType;
	private List<Integer> linkedInfoList = new ArrayList<Integer>();
	private int id;
	private int tcTaskId;

	public TcTaskLink() {
	}

	/**
	 * Appends rather than replaces: calls with 5 then 7 leave [5, 7], and repeating a value stores
	 * it twice.
	 */
	public void setLinkedInfoList(Integer linkId) {
		linkedInfoList.add(linkId);
	}

	public Integer getTcLinkType() {
		return tcLinkType;
	}

	public void setTcLinkType(Integer tcLinkType) {
		this.tcLinkType = tcLinkType;
	}

	public List<Integer> getLinkedInfoList() {
		return linkedInfoList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTcTaskId() {
		return tcTaskId;
	}

	public void setTcTaskId(int tcTaskId) {
		this.tcTaskId = tcTaskId;
	}
}
