/*
 * Declares no fields and no behaviour; its only member is the no-argument constructor.
 */
package com.lormeria.cbod.bean;

public class ProjectCalendarDto {

	public ProjectCalendarDto() {
	}

}
