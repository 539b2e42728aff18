package com.ixvavex.manualtest.form;

import java.io.Serializable;

public class ColumForm implements Serializable {

	private static final long serialVersionUID = 1L;

	public ColumForm() {
	}

}
