/*
 * Mutable holder for one int pkId, zero until set.
 */
package com.ixvavex.testcenter.importer.model;

public class SceneBean {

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
