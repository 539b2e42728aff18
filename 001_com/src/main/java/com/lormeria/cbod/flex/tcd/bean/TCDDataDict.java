/*
 * Holds a named, described dictionary entry with an int id and a list of child entries of the same
 * type, so entries can nest into a tree.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.ArrayList;
import java.util.List;

public class TCDDataDict {

	private int id;
	private String dataDictName;
	private String dataDictDesc;
	/**
	 * Starts empty rather than null, but the setter can replace it with any list, including null.
	 */
	private List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();

	public TCDDataDict() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDataDictName() {
		return dataDictName;
	}

	public void setDataDictName(String dataDictName) {
		this.dataDictName = dataDictName;
	}

	public String getDataDictDesc() {
		return dataDictDesc;
	}

	public void setDataDictDesc(String dataDictDesc) {
		this.dataDictDesc = dataDictDesc;
	}

	public List<TCDDataDict> getDictList() {
		return dictList;
	}

	public void setDictList(List<TCDDataDict> dictList) {
		this.dictList = dictList;
	}
}
