/*
 * Class with no fields, holding only a public no-argument constructor.
 */
package com.lormeria.cbod.flex.dm.bean;

public class AttendanceCheckForm {

	public AttendanceCheckForm() {
	}

}
