/*
 * Serializable definition of one named data item: a name, a description, two SQL-named text fields
 * and five spare String columns, keyed by a nullable Integer id. The class only stores these
 * strings, and nothing here checks, combines or runs the SQL-named fields. Every accessor reads or
 * writes one field, so callers own consistency between them.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class CustomReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataName;
	/**
	 * dataShowSQL and dataQuerySQL are separate strings, and setting one does not change the
	 * other.
	 */
	private String dataShowSQL;
	private String dataQuerySQL;
	private String dataDesc;
	/**
	 * default1 to default5 are plain nullable strings, and this class assigns them no meaning or
	 * order.
	 */
	private String default1;
	/**
	 * The only field that is not a String; it stays null until assigned.
	 */
	private Integer id;
	private String default2;
	private String default3;
	private String default4;
	private String default5;

	public CustomReport() {
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataShowSQL() {
		return dataShowSQL;
	}

	public void setDataShowSQL(String dataShowSQL) {
		this.dataShowSQL = dataShowSQL;
	}

	public String getDataQuerySQL() {
		return dataQuerySQL;
	}

	public void setDataQuerySQL(String dataQuerySQL) {
		this.dataQuerySQL = dataQuerySQL;
	}

	public String getDataDesc() {
		return dataDesc;
	}

	public void setDataDesc(String dataDesc) {
		this.dataDesc = dataDesc;
	}

	public String getDefault1() {
		return default1;
	}

	public void setDefault1(String default1) {
		this.default1 = default1;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDefault2() {
		return default2;
	}

	public void setDefault2(String default2) {
		this.default2 = default2;
	}

	public String getDefault3() {
		return default3;
	}

	public void setDefault3(String default3) {
		this.default3 = default3;
	}

	public String getDefault4() {
		return default4;
	}

	public void setDefault4(String default4) {
		this.default4 = default4;
	}

	public String getDefault5() {
		return default5;
	}

	public void setDefault5(String default5) {
		this.default5 = default5;
	}
}
