/*
 * Serializable bean of four String properties describing one primary-key definition. All four are
 * null until set, and the accessors do no checking or conversion.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * 主键Model
 *
 */
public class Tx_pklist implements Serializable{

	private String txcode;//表名
	private String fldname;//主键名称
	private String plname;//描述
	/**
	 * type is free text here; nothing in this class limits its values.
	 */
	private String type;//类型
	
	public String getTxcode() {
		return txcode;
	}
	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}
	public String getFldname() {
		return fldname;
	}
	public void setFldname(String fldname) {
		this.fldname = fldname;
	}
	public String getPlname() {
		return plname;
	}
	public void setPlname(String plname) {
		this.plname = plname;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
