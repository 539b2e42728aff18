/*
 * Describes one path through an image: an ordered list of item ids, begin and end items, a cycle
 * flag, a scene name and float value, and the owning image bean's id. TCDImageBean turns
 * itemSequenceList into items and checks each item for a bound script.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;
import java.util.Map;

public class TCDImagePath {

	private String timeId;
	private String imagePath;
	private boolean cycle;
	private String sceneName;
	/**
	 * Ids into the image bean's allImageItemMap. TCDImageBean treats null as empty and skips ids
	 * that have no item.
	 */
	private List<String> itemSequenceList;
	/**
	 * A single String despite its name, unlike itemSequenceList.
	 */
	private String lineSequenceList;
	/**
	 * A raw Map, so its keys and values are unchecked and callers must cast them.
	 */
	private Map descriptionMap;
	/**
	 * Defaults to 0.0 until it is set.
	 */
	private float sceneRBTValue;
	private String beginItem;
	private String endItem;
	/**
	 * Holds the owning bean's id as a string rather than as a reference.
	 */
	private String imageBeanId;

	public TCDImagePath() {
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isCycle() {
		return cycle;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public List<String> getItemSequenceList() {
		return itemSequenceList;
	}

	public void setItemSequenceList(List<String> itemSequenceList) {
		this.itemSequenceList = itemSequenceList;
	}

	public String getLineSequenceList() {
		return lineSequenceList;
	}

	public void setLineSequenceList(String lineSequenceList) {
		this.lineSequenceList = lineSequenceList;
	}

	public Map getDescriptionMap() {
		return descriptionMap;
	}

	public void setDescriptionMap(Map descriptionMap) {
		this.descriptionMap = descriptionMap;
	}

	public float getSceneRBTValue() {
		return sceneRBTValue;
	}

	public void setSceneRBTValue(float sceneRBTValue) {
		this.sceneRBTValue = sceneRBTValue;
	}

	public String getBeginItem() {
		return beginItem;
	}

	public void setBeginItem(String beginItem) {
		this.beginItem = beginItem;
	}

	public String getEndItem() {
		return endItem;
	}

	public void setEndItem(String endItem) {
		this.endItem = endItem;
	}

	public String getImageBeanId() {
		return imageBeanId;
	}

	public void setImageBeanId(String imageBeanId) {
		this.imageBeanId = imageBeanId;
	}
}
