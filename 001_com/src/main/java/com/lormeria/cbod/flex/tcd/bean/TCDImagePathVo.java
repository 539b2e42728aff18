/*
 * Flat copy of an image path that adds existence and fill flags, a scene type, a list of item ids
 * and the image's id. Its boolean fields use get rather than is accessors.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.ArrayList;
import java.util.List;

public class TCDImagePathVo {

	private float sceneRBTValue;
	private String sceneType;
	private boolean exist;
	/**
	 * Starts empty, unlike itemSequenceList, which starts null.
	 */
	private List<String> needFileImageItemList = new ArrayList<String>();
	private String timeId;
	private String sceneName;
	private boolean cycle;
	/**
	 * Null until it is set.
	 */
	private List<String> itemSequenceList;
	private String lineSequenceList;
	/**
	 * Named imageId here, whereas TCDImagePath names the same kind of link imageBeanId.
	 */
	private String imageId;
	/**
	 * Defaults to false, as do exist and cycle.
	 */
	private boolean fillFull;

	public TCDImagePathVo() {
	}

	public float getSceneRBTValue() {
		return sceneRBTValue;
	}

	public void setSceneRBTValue(float sceneRBTValue) {
		this.sceneRBTValue = sceneRBTValue;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	/**
	 * JavaBeans rules accept get as well as is for a boolean property, so exist still reads as a
	 * property, but callers must use getExist.
	 */
	public boolean getExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public List<String> getNeedFileImageItemList() {
		return needFileImageItemList;
	}

	public void setNeedFileImageItemList(List<String> needFileImageItemList) {
		this.needFileImageItemList = needFileImageItemList;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public boolean getCycle() {
		return cycle;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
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

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public boolean getFillFull() {
		return fillFull;
	}

	public void setFillFull(boolean fillFull) {
		this.fillFull = fillFull;
	}
}
