/*
 * Contract for a test-set runner: start a plan run or a task run, suspend, resume, stop, release
 * resources, and report its state as one of the STATE_ constants. It also finds work lines by IP,
 * checks or releases them, and lets RunningStateListeners register for updates.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.vo.TaskManageBean;

import java.util.List;
import java.util.Vector;

public interface ITCRunner {
	public final static int STATE_NOT_EXISTS = -1;
	public final static int STATE_READY = 0;
	public final static int STATE_RUNNING = 1;
	public final static int STATE_SUSPENDED = 2;
	public final static int STATE_SUCCESS = 3;
	public final static int STATE_FAILED = 4;
	/**
	 * Indexed by state value, from READY at 0 to FAILED at 4. STATE_NOT_EXISTS (-1) has no name,
	 * and using it as an index throws ArrayIndexOutOfBoundsException.
	 */
	public final static String[] stateNames ={
		"准备","运行","暂停","成功","失败"
	};
	public void stopRun(int state);
	public void startRun(String runPlanName,TestSet testSet,Vector<Argument> arguments,String planName,boolean isDataPoolRef,int autoType,String newsqlIn) throws Exception;
	public void suspend();		
	public void addRunningStateListener(RunningStateListener listener);
	public void removeRunningStateListener(RunningStateListener listener);
	public int getState();
	public void resume() throws Exception;
	public void releaseResources();
	public void releaseOtherResources(int value);
	public Vector<WLInfo> getWorkLineInfos(String[] ips);
	public List<WorkLineVo> getWorkLines(List<String> ips);
	public List<String> findAvailableIps();
	public void WLExecutorStartRun(List<WorkLineVo> selectedInfos) throws Exception;
	public void WLExecutorStartRun(List<WorkLineVo> selectedInfos,String planCycleId,Integer projectID) throws Exception;
	public void releaseOtherWLExecutor(WLInfo[] wlInfosHasSelected);
	public String checkWorkLineAvaliable(List<WorkLineVo> executorToStart);

	//任务调用的方法
	public void startTaskRun(TaskManageBean taskBean, TestSet testSet) throws Exception;

}
