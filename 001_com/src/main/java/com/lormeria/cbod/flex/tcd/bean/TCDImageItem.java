package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.List;

public class TCDImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private String timeId;
	private String preLineText;
	private int type;
	private List<String> beIncludeBySwinlaneList;

	public TCDImageItem() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getPreLineText() {
		return preLineText;
	}

	public void setPreLineText(String preLineText) {
		this.preLineText = preLineText;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getBeIncludeBySwinlaneList() {
		return beIncludeBySwinlaneList;
	}

	public void setBeIncludeBySwinlaneList(List<String> beIncludeBySwinlaneList) {
		this.beIncludeBySwinlaneList = beIncludeBySwinlaneList;
	}
}
