/*
 * Groups the image beans added under one int project id and one int requirement id, along with a
 * map of requirement use points keyed by string. Beans live in addTCDImageBeanMap by id, and
 * addTCDImageBeanSequence holds those ids in order. getAddTCDImageBeanList joins the two, so both
 * must be kept in step whenever a bean is added or removed. The class can also sort an image
 * bean's items by time id.
 */
package com.lormeria.cbod.flex.tcd.bean;

import com.hibernate.mapping.RequirementUsePoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptBandingInfo {

	private int projectId;
	private int requirementId;
	private int connect_type;
	/**
	 * Keyed by the same ids that addTCDImageBeanSequence lists.
	 */
	private Map<String,TCDImageBean> addTCDImageBeanMap = new HashMap<String,TCDImageBean>();
	/**
	 * Unlike the other collections, this map starts null.
	 */
	private Map<String,RequirementUsePoint> addTCDReqPointMap;
	/**
	 * Gives the order of the beans. An id listed here with no map entry is skipped, and a map
	 * entry whose id is absent here never appears in the list.
	 */
	private List<String> addTCDImageBeanSequence = new ArrayList<String>();

	public ScriptBandingInfo() {
	}

	/** All items of an image bean sorted by time id, ascending or descending. */
	public List<TCDImageItem> getImageItemListByTCDImageOrderByTimeId(TCDImageBean imageBean, final boolean ascending) {
		// Copies the map's values, so sorting never reorders or changes the bean's own map.
		List<TCDImageItem> list = new ArrayList<TCDImageItem>(imageBean.getAllImageItemMap().values());
		Collections.sort(list, new Comparator<TCDImageItem>() {
			public int compare(TCDImageItem a, TCDImageItem b) {
				int c;
				// Compares time ids as numbers when both parse as long, so "9" sorts before "10".
				// If either fails to parse, plain string order is used, where "10" sorts before
				// "9".
				try {
					c = Long.valueOf(a.getTimeId()).compareTo(Long.valueOf(b.getTimeId()));
				} catch (NumberFormatException e) {
					c = a.getTimeId().compareTo(b.getTimeId());
				}
				// Negating the result reverses the order for descending sorts.
				return ascending ? c : -c;
			}
		});
		return list;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(int requirementId) {
		this.requirementId = requirementId;
	}

	public int getConnect_type() {
		return connect_type;
	}

	public void setConnect_type(int connect_type) {
		this.connect_type = connect_type;
	}

	/** The added image beans in the order of addTCDImageBeanSequence. */
	public List<TCDImageBean> getAddTCDImageBeanList() {
		List<TCDImageBean> list = new ArrayList<TCDImageBean>();
		// A duplicate id in the sequence adds the same bean twice.
		for (String id : addTCDImageBeanSequence) {
			if (addTCDImageBeanMap.containsKey(id)) {
				list.add(addTCDImageBeanMap.get(id));
			}
		}
		return list;
	}

	public Map<String,TCDImageBean> getAddTCDImageBeanMap() {
		return addTCDImageBeanMap;
	}

	public void setAddTCDImageBeanMap(Map<String,TCDImageBean> addTCDImageBeanMap) {
		this.addTCDImageBeanMap = addTCDImageBeanMap;
	}

	public Map<String,RequirementUsePoint> getAddTCDReqPointMap() {
		return addTCDReqPointMap;
	}

	public void setAddTCDReqPointMap(Map<String,RequirementUsePoint> addTCDReqPointMap) {
		this.addTCDReqPointMap = addTCDReqPointMap;
	}

	public List<String> getAddTCDImageBeanSequence() {
		return addTCDImageBeanSequence;
	}

	public void setAddTCDImageBeanSequence(List<String> addTCDImageBeanSequence) {
		this.addTCDImageBeanSequence = addTCDImageBeanSequence;
	}
}
