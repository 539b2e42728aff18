/*
 * Pairs an OS version string with an int count. num defaults to 0 until it is set, and toString
 * prints both values.
 */
package com.ixvavex.manualtest.dao.module;

public class OsNumBean {

	private int num;
	private String osVersion;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	@Override
	public String toString() {
		return "OsNumBean [num=" + num + ", osVersion=" + osVersion + "]";
	}

}
