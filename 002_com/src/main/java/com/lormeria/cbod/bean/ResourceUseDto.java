/*
 * Carries one resource-use record as a plain bean: a string id, name, duration, start and end, an
 * integer load percentage and a user id, with accessors that store and return values without
 * checks. The children list makes each record a tree node; it stays null until setChildren is
 * called.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.util.List;

public class ResourceUseDto implements Serializable {

	private String id;
	private String name;
	private String duration;
	private String start;
	private String end;
	/**
	 * Primitive int, so a load that was never set reads as 0 rather than null.
	 */
	private int percentLoad;
	private String userId;
	private List<ResourceUseDto> children;

	public ResourceUseDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public int getPercentLoad() {
		return percentLoad;
	}

	public void setPercentLoad(int percentLoad) {
		this.percentLoad = percentLoad;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<ResourceUseDto> getChildren() {
		return children;
	}

	public void setChildren(List<ResourceUseDto> children) {
		this.children = children;
	}
}
