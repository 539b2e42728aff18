/*
 * Serializable pair of a String cameraPreview and an int count num, with plain accessors; num
 * reads 0 and cameraPreview null until set.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class cameraNumBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cameraPreview;
	private int num;

	public cameraNumBean() {
	}

	public String getCameraPreview() {
		return cameraPreview;
	}

	public void setCameraPreview(String cameraPreview) {
		this.cameraPreview = cameraPreview;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
