/*
 * Listener contract for receiving a set of cases to add to a run.
 */
package com.ralrivo.tc.testcase;

import java.util.EventListener;
import java.util.Set;

public interface ITestSetEventListener extends EventListener {
    public  void addCaseToRun(Set<AbstractCase> sac);
}
