package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TCDImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TCDImagePath> allTCDImagePathList;
	private String timeId;
	private String imageName;
	private Map<String,TCDImagePath> allImagePathMap;
	private Map<String,TCDImageItem> allImageItemMap;
	private Map bandRelationMap;
	private Map allScriptInfoMap;
	private List allImagePathList;
	private String imagePath;
	private String addTime;

	public TCDImageBean() {
	}

	public List<TCDImagePath> getAllTCDImagePathList() {
		return allTCDImagePathList;
	}

	public void setAllTCDImagePathList(List<TCDImagePath> allTCDImagePathList) {
		this.allTCDImagePathList = allTCDImagePathList;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public Map<String,TCDImagePath> getAllImagePathMap() {
		return allImagePathMap;
	}

	public void setAllImagePathMap(Map<String,TCDImagePath> allImagePathMap) {
		this.allImagePathMap = allImagePathMap;
	}

	public Map<String,TCDImageItem> getAllImageItemMap() {
		return allImageItemMap;
	}

	public void setAllImageItemMap(Map<String,TCDImageItem> allImageItemMap) {
		this.allImageItemMap = allImageItemMap;
	}

	public Map getBandRelationMap() {
		return bandRelationMap;
	}

	public void setBandRelationMap(Map bandRelationMap) {
		this.bandRelationMap = bandRelationMap;
	}

	public Map getAllScriptInfoMap() {
		return allScriptInfoMap;
	}

	public void setAllScriptInfoMap(Map allScriptInfoMap) {
		this.allScriptInfoMap = allScriptInfoMap;
	}

	public List getAllImagePathList() {
		return allImagePathList;
	}

	public void setAllImagePathList(List allImagePathList) {
		this.allImagePathList = allImagePathList;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
