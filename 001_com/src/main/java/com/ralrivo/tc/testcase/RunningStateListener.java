/*
 * Callback contract for run progress: case start and finish, runner start, stopping and stop,
 * total case and component counts, and per-set and per-requirement count maps, each keyed twice by
 * string to an Integer array.
 */
package com.ralrivo.tc.testcase;

import com.ralrivo.tc.gui.TCEventListener;

import java.util.Map;

public interface RunningStateListener extends TCEventListener {
	public void caseStarted(AbstractCase TestCase);

	public void caseFinished(AbstractCase TestCase);

	public void runnerStarted();

	public void runnerStopped();

	public void runnerStopping();

	public void totalCaseAvailable(int number);

	public void totalComAvailable(int number);

	public void setList_setTotalCaseAvailable(
			Map<String, Map<String, Integer[]>> list_setAndCom);

	public void setList_reqTotalCaseAvailable(
			Map<String, Map<String, Integer[]>> list_setAndCom);
}
