package com.norvono.dbi;

import java.io.Serializable;

/**
 * One pick-list row (tx_pklistmemo): plname, tx_index, tx_value, tx_desc, display, pk_id.
 */
public class PickListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plname;
	private int index;
	private String value;
	private String desc;
	private String display;
	private int pkid;

	public String getPlname() {
		return plname;
	}

	public void setPlname(String plname) {
		this.plname = plname;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}
}
