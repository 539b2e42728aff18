/*
 * Holds a script bound to an image item: project, component and requirement identifiers, the
 * component name, version and description, two int types, and its csv beans. The csv beans live in
 * allTCDCsvBeanMap keyed by time id, and csvBeanSequence gives their order. The list form of
 * setAllTCDCsvBeanMap rebuilds both together, while the map setter and setCsvBeanSequence each
 * replace only one side.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCDScriptInfo {

	/**
	 * A String here, while ScriptBandingInfo keeps projectId and requirementId as int.
	 */
	private String projectId;
	private String componentId;
	private int componentType;
	private int derivativeType;
	/**
	 * Must list the same ids as the keys of allTCDCsvBeanMap, or the ordered list is incomplete.
	 */
	private List<String> csvBeanSequence = new ArrayList<String>();
	/**
	 * Keyed by each bean's time id.
	 */
	private Map<String,TCDCsvBean> allTCDCsvBeanMap = new HashMap<String,TCDCsvBean>();
	private String imageItemId;
	private String timeId;
	private String componentName;
	private String componentVersion;
	private String componentDescript;
	private String requirementId;
	private String imageBeanId;
	private String scriptType;

	public TCDScriptInfo() {
	}

	/** The csv beans in the order of csvBeanSequence. */
	public List<TCDCsvBean> getAllTCDCsvBeanListBySequence() {
		List<TCDCsvBean> list = new ArrayList<TCDCsvBean>();
		for (String id : csvBeanSequence) {
			// An id with no bean is skipped, so the result may be shorter than csvBeanSequence.
			TCDCsvBean bean = allTCDCsvBeanMap.get(id);
			if (bean != null) {
				list.add(bean);
			}
		}
		return list;
	}

	/** Replaces the csv beans with the given ones, keyed by their time ids, in the list's order. */
	public void setAllTCDCsvBeanMap(List<TCDCsvBean> list) {
		// New collections replace the old ones rather than clearing them, so collections got
		// earlier from the getters keep their old contents. A null list throws
		// NullPointerException in the loop after both fields have already been emptied.
		allTCDCsvBeanMap = new HashMap<String, TCDCsvBean>();
		csvBeanSequence = new ArrayList<String>();
		for (TCDCsvBean bean : list) {
			// With duplicate time ids, the later bean replaces the earlier one in the map, but the
			// id is listed twice. For example, beans a and b that both have time id t1 give an
			// ordered list of [b, b].
			allTCDCsvBeanMap.put(bean.getTimeId(), bean);
			csvBeanSequence.add(bean.getTimeId());
		}
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public int getComponentType() {
		return componentType;
	}

	public void setComponentType(int componentType) {
		this.componentType = componentType;
	}

	public int getDerivativeType() {
		return derivativeType;
	}

	public void setDerivativeType(int derivativeType) {
		this.derivativeType = derivativeType;
	}

	public List<String> getCsvBeanSequence() {
		return csvBeanSequence;
	}

	public void setCsvBeanSequence(List<String> csvBeanSequence) {
		this.csvBeanSequence = csvBeanSequence;
	}

	public Map<String,TCDCsvBean> getAllTCDCsvBeanMap() {
		return allTCDCsvBeanMap;
	}

	/**
	 * Replaces only the map and leaves csvBeanSequence unchanged, so its ids must match the new
	 * keys.
	 */
	public void setAllTCDCsvBeanMap(Map<String,TCDCsvBean> allTCDCsvBeanMap) {
		this.allTCDCsvBeanMap = allTCDCsvBeanMap;
	}

	public String getImageItemId() {
		return imageItemId;
	}

	public void setImageItemId(String imageItemId) {
		this.imageItemId = imageItemId;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentVersion() {
		return componentVersion;
	}

	public void setComponentVersion(String componentVersion) {
		this.componentVersion = componentVersion;
	}

	public String getComponentDescript() {
		return componentDescript;
	}

	public void setComponentDescript(String componentDescript) {
		this.componentDescript = componentDescript;
	}

	public String getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(String requirementId) {
		this.requirementId = requirementId;
	}

	public String getImageBeanId() {
		return imageBeanId;
	}

	public void setImageBeanId(String imageBeanId) {
		this.imageBeanId = imageBeanId;
	}

	public String getScriptType() {
		return scriptType;
	}

	public void setScriptType(String scriptType) {
		this.scriptType = scriptType;
	}
}
