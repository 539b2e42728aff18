package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TCDScriptInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String projectId;
	private String componentId;
	private int componentType;
	private int derivativeType;
	private List csvBeanSequence;
	private Map<String,TCDCsvBean> allTCDCsvBeanMap;
	private List<TCDCsvBean> allTCDCsvBeanListBySequence;
	private String imageItemId;
	private String timeId;
	private String componentName;
	private String componentVersion;
	private String componentDescript;
	private String requirementId;
	private String imageBeanId;

	public TCDScriptInfo() {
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

	public List getCsvBeanSequence() {
		return csvBeanSequence;
	}

	public void setCsvBeanSequence(List csvBeanSequence) {
		this.csvBeanSequence = csvBeanSequence;
	}

	public Map<String,TCDCsvBean> getAllTCDCsvBeanMap() {
		return allTCDCsvBeanMap;
	}

	public void setAllTCDCsvBeanMap(Map<String,TCDCsvBean> allTCDCsvBeanMap) {
		this.allTCDCsvBeanMap = allTCDCsvBeanMap;
	}

	public List<TCDCsvBean> getAllTCDCsvBeanListBySequence() {
		return allTCDCsvBeanListBySequence;
	}

	public void setAllTCDCsvBeanListBySequence(List<TCDCsvBean> allTCDCsvBeanListBySequence) {
		this.allTCDCsvBeanListBySequence = allTCDCsvBeanListBySequence;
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
}
