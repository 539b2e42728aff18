/*
 * Holds a shared empty-named component node and a test that says whether a set's run has ended.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Date;

public class TCRunRepository {

	public static final ComponentTreeNode eoCom  = new ComponentTreeNode("");
	
	
	// states 2 and 3 end a set; records the end time
	public static boolean isSetFinished(TestSet set) { 
		// Each call on a finished set stamps the end time again, so repeated checks move it later.
		if ( set.getState() == 2 || set.getState() == 3 ){
			set.setEndRun(new Date(System.currentTimeMillis()));
			return true;
		}else 
			return false;
	}
	
}
