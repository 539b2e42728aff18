package com.ixvavex.testcenter.importer.model;

import java.io.Serializable;

public class SceneBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pkId;

	public SceneBean() {
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}
}
