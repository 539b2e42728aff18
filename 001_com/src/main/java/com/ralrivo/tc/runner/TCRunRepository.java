package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Date;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class TCRunRepository {

	public static final ComponentTreeNode eoCom  = new ComponentTreeNode("");

	private static final Set<TestSet> stampedSets = Collections.newSetFromMap(new WeakHashMap<TestSet, Boolean>());
	
	
	// states 2 and 3 end a set; records the end time
	public static boolean isSetFinished(TestSet set) { 
		if ( set.getState() == 2 || set.getState() == 3 ){
			// The end time is stamped once, on the first check that sees the set finished.
			synchronized (stampedSets) {
				if (stampedSets.add(set))
					set.setEndRun(new Date(System.currentTimeMillis()));
			}
			return true;
		}else {
			synchronized (stampedSets) {
				stampedSets.remove(set);
			}
			return false;
		}
	}
	
}
