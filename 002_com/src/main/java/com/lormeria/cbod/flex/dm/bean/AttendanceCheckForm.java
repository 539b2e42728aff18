package com.lormeria.cbod.flex.dm.bean;

import java.io.Serializable;

public class AttendanceCheckForm implements Serializable {

	private static final long serialVersionUID = 1L;

	public AttendanceCheckForm() {
	}

}
