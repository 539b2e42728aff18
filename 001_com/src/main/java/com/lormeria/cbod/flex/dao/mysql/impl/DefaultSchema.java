/*
 * Names the schema-script files and the base schema, and builds per-project schema names: project
 * 7 gives testcenter_7.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

public class DefaultSchema {

	public static final String MYSQL = "tc_blank.sql";
	public static final String DB2 = "TC_Blank_DB2.sql";
	public static final String DB2Drop ="dropTable.sql";
	public static final String defaultScehma = "testcenter";
	
	public static String getDatabase(Integer projectId){
		return defaultScehma.concat("_").concat(projectId.toString());
	}
	
}
