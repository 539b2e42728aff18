/*
 * Flat entry for one item in a scene: its index, a description, the item's text, time id and
 * preceding text, its type as a string, and the names of its swimlanes. SceneBeanVo holds a list
 * of these.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class TCDSceneImageItemVo {

	/**
	 * Defaults to 0 until it is set.
	 */
	private int index;
	private String description;
	private String imageItemText;
	private String imageItemTimeId;
	private String preLineText;
	/**
	 * A String, whereas TCDImageItem keeps the type as an int; TCDImageItem.getTypeToString
	 * produces this kind of text.
	 */
	private String imageItemType;
	/**
	 * Holds names rather than ids, and starts null.
	 */
	private List<String> beIncludeBySwinlaneNameList;

	public TCDSceneImageItemVo() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageItemText() {
		return imageItemText;
	}

	public void setImageItemText(String imageItemText) {
		this.imageItemText = imageItemText;
	}

	public String getImageItemTimeId() {
		return imageItemTimeId;
	}

	public void setImageItemTimeId(String imageItemTimeId) {
		this.imageItemTimeId = imageItemTimeId;
	}

	public String getPreLineText() {
		return preLineText;
	}

	public void setPreLineText(String preLineText) {
		this.preLineText = preLineText;
	}

	public String getImageItemType() {
		return imageItemType;
	}

	public void setImageItemType(String imageItemType) {
		this.imageItemType = imageItemType;
	}

	public List<String> getBeIncludeBySwinlaneNameList() {
		return beIncludeBySwinlaneNameList;
	}

	public void setBeIncludeBySwinlaneNameList(List<String> beIncludeBySwinlaneNameList) {
		this.beIncludeBySwinlaneNameList = beIncludeBySwinlaneNameList;
	}
}
