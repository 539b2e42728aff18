package com.lormeria.cbod.bean;

/**
 * The project record under the name the 002 callers import; all its members stand in com.hibernate.mapping.ProjectTable.
 */
public class ProjectTable extends com.hibernate.mapping.ProjectTable {

	public ProjectTable() {
	}

}
