/*
 * Serializable pair of a String and an int count with plain accessors; the count reads 0 and the
 * String null until set.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class BrandNumBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String manufacturer;
	private int num;

	public BrandNumBean() {
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
