/*
 * Holds one scene as a plain value object: a name, a time id, an image path, a float value and its
 * list of scene image items. All of these are set and read through accessors with no checks.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class SceneBeanVo {

	/**
	 * Starts null and nothing here creates it, so readers must check it before iterating.
	 */
	private List<TCDSceneImageItemVo> sceneImageItemVoList;
	private String timeId;
	private String name;
	private String pngImagePath;
	/**
	 * Defaults to 0.0 until it is set.
	 */
	private float currentRBT;

	public SceneBeanVo() {
	}

	public List<TCDSceneImageItemVo> getSceneImageItemVoList() {
		return sceneImageItemVoList;
	}

	public void setSceneImageItemVoList(List<TCDSceneImageItemVo> sceneImageItemVoList) {
		this.sceneImageItemVoList = sceneImageItemVoList;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPngImagePath() {
		return pngImagePath;
	}

	public void setPngImagePath(String pngImagePath) {
		this.pngImagePath = pngImagePath;
	}

	public float getCurrentRBT() {
		return currentRBT;
	}

	public void setCurrentRBT(float currentRBT) {
		this.currentRBT = currentRBT;
	}
}
