/*
 * Holds one item of an image: its text, time id, the text before it, an int type, a module flag
 * and the ids of the swimlanes that contain it. TCDImageBean resolves those ids to swimlane texts.
 */
package com.lormeria.cbod.flex.tcd.bean;

import com.ralrivo.tc.gui.TCLang;
import java.util.List;

public class TCDImageItem {

	private String text;
	private String timeId;
	private String preLineText;
	/**
	 * Defaults to 0, so an unset item builds the key "TCDImageItem.type.0".
	 */
	private int type;
	/**
	 * Holds ids, not names; they are keys into the owning TCDImageBean's allImageItemMap. Starts
	 * null.
	 */
	private List<String> beIncludeBySwinlaneList;
	private boolean _isModule;

	public TCDImageItem() {
	}

	/**
	 * The item type as display text: the language entry "TCDImageItem.type.<type>", or that key
	 * itself when the language file has none.
	 */
	public String getTypeToString(String lang) {
		// For example, type 3 builds the key "TCDImageItem.type.3", which is then looked up for
		// the given lang.
		return TCLang.getString("TCDImageItem.type." + type, lang);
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

	public boolean is_isModule() {
		return _isModule;
	}

	public void set_isModule(boolean _isModule) {
		this._isModule = _isModule;
	}
}
