/*
 * Flat copy of an image item that adds the name and time id of a script and the id of its image
 * bean. It holds swimlane names in place of swimlane ids and keeps the module flag and int type as
 * they are.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class TCDImageItemVo {

	/**
	 * Holds the script's name and time id as plain strings rather than a TCDScriptInfo reference.
	 */
	private String TCDScriptInfoName;
	private String TCDScriptInfoTimeId;
	private String imageBeanId;
	private String timeId;
	private int type;
	private String text;
	/**
	 * Holds names, whereas TCDImageItem holds swimlane ids. TCDImageBean.getAllSubSwinlaneNameList
	 * yields this kind of list of texts.
	 */
	private List<String> beIncludeBySwinlaneNameList;
	private boolean _isModule;

	public TCDImageItemVo() {
	}

	public String getTCDScriptInfoName() {
		return TCDScriptInfoName;
	}

	public void setTCDScriptInfoName(String TCDScriptInfoName) {
		this.TCDScriptInfoName = TCDScriptInfoName;
	}

	public String getTCDScriptInfoTimeId() {
		return TCDScriptInfoTimeId;
	}

	public void setTCDScriptInfoTimeId(String TCDScriptInfoTimeId) {
		this.TCDScriptInfoTimeId = TCDScriptInfoTimeId;
	}

	public String getImageBeanId() {
		return imageBeanId;
	}

	public void setImageBeanId(String imageBeanId) {
		this.imageBeanId = imageBeanId;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getBeIncludeBySwinlaneNameList() {
		return beIncludeBySwinlaneNameList;
	}

	public void setBeIncludeBySwinlaneNameList(List<String> beIncludeBySwinlaneNameList) {
		this.beIncludeBySwinlaneNameList = beIncludeBySwinlaneNameList;
	}

	/**
	 * The flag is read with get_isModule here but with is_isModule in TCDImageItem, so code
	 * copying between the two must call each by its own name.
	 */
	public boolean get_isModule() {
		return _isModule;
	}

	public void set_isModule(boolean _isModule) {
		this._isModule = _isModule;
	}
}
