/*
 * Pairs an id and a name with the list of project ids under it, which stays null until set.
 */
package com.lormeria.cbod.bean;

import java.util.List;

public class EpsMapDto {

	private List<String> childrenProjectIdList;
	private String id;
	private String epsName;

	public EpsMapDto() {
	}

	public List<String> getChildrenProjectIdList() {
		return childrenProjectIdList;
	}

	public void setChildrenProjectIdList(List<String> childrenProjectIdList) {
		this.childrenProjectIdList = childrenProjectIdList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEpsName() {
		return epsName;
	}

	public void setEpsName(String epsName) {
		this.epsName = epsName;
	}
}
