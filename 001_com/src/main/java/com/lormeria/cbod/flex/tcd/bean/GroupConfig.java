package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;

public class GroupConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public GroupConfig() {
	}

}
