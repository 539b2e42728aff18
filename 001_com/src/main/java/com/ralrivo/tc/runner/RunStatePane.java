/*
 * Holds the settings of one run and the lazily built RunState that carries it out. It is created
 * either for an ETCExecutor (plan runs) or an ETCExecutorTask (task runs), and only the matching
 * back-reference is set. start and startTaskRun either begin a run or resume a suspended one,
 * depending on the runner state. Failures are caught, logged, cleaned up and kept in errorInfo
 * rather than thrown, so callers must check getErrorInfo. Most setters only store values, but
 * setSetToRun and setTaskSetToRun also push the set into RunState.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.vo.TaskManageBean;

import java.util.List;
import java.util.Vector;

public class RunStatePane {
	
	private TestSet setToRun = null;
	private ETCExecutor executor = null;
	private ETCExecutorTask executorTask = null;
	private String userIp;
	private Integer projectID;
	private RunState runState = null;
	private boolean runned = false;
	//报错信息保存
	private String errorInfo = "";
	private String path;
	private String runLevel;
	private boolean restoreDataPool;
	
	public RunStatePane(ETCExecutor executor){
		this.executor = executor;
	}
	
	public RunStatePane(ETCExecutorTask executor){
		this.executorTask = executor;
	}
	
	/**
	 * Starts the plan run, or resumes it when suspended
	 * @throws Exception
	 */
	public void start(String runPlanName,String planDesc,String planName,List<WorkLineVo> selectedInfos,int autoType,String newsqlIn) throws Exception{
		boolean replaceExistsDB = false;	
		try{
			// A null RunState means its construction failed, and errorInfo already holds that
			// message.
			if(this.getRunState() == null)
				return;
			// FAILED, READY and SUCCESS begin a new run, SUSPENDED resumes, and any other state
			// does nothing.
			if(runState.getRunnerState() == ITCRunner.STATE_FAILED || 
					runState.getRunnerState() == ITCRunner.STATE_READY ||
					runState.getRunnerState() == ITCRunner.STATE_SUCCESS){
				
				// Task type 0 marks a plan run; startTaskRun uses 1.
				runState.setTaskType(0);
				runState.setRunName(runPlanName);
				// The run IP/time record is saved before starting, and the catch block removes it
				// again with deleteRunIpTime if the start fails.
				runState.saveRunIpTime(setToRun,selectedInfos);
				runState.startRun(runPlanName,planName,planDesc,replaceExistsDB,selectedInfos,autoType,newsqlIn);
				runned = true;
			}else if(runState.getRunnerState() == ITCRunner.STATE_SUSPENDED)
				runState.resume();
		}catch(Exception e){
			System.out.println("--------------------------------------------");
			System.out.println("RunstatePane这里有异常");
			System.out.println(e.getMessage());
			System.out.println("RunStatePane.start() throws a  Exception!");
			e.printStackTrace();
			System.out.println("--------------------------------------------");
			// Despite the throws clause, the exception is swallowed here: resources are released,
			// the record is removed, and only the message survives in errorInfo.
			runState.releaseOtherResources(1);
			runState.deleteRunIpTime();
			errorInfo = e.getMessage();
		}
	}
	
	/**
	 * 任务运行
	 * @throws Exception
	 */
	public void startTaskRun(TaskManageBean taskBean, List<WorkLineVo> selectedInfos,int autoType) throws Exception{
		boolean replaceExistsDB = false;	
		try{
			if(this.getRunState() == null)
				return;
			if(runState.getRunnerState() == ITCRunner.STATE_FAILED || 
					runState.getRunnerState() == ITCRunner.STATE_READY ||
					runState.getRunnerState() == ITCRunner.STATE_SUCCESS){
				
				
				// Unlike start, no run name or IP/time record is set before a task run, yet the
				// catch block still calls deleteRunIpTime.
				runState.setTaskType(1);
				runState.startTaskRun(taskBean, selectedInfos);
				runned = true;
			}else if(runState.getRunnerState() == ITCRunner.STATE_SUSPENDED)
				runState.resume();
		}catch(Exception e){
			System.out.println("--------------------------------------------");
			System.out.println("RunstatePane这里有异常");
			System.out.println(e.getMessage());
			System.out.println("RunStatePane.start() throws a  Exception!");
			e.printStackTrace();
			System.out.println("--------------------------------------------");
			runState.releaseOtherResources(1);
			runState.deleteRunIpTime();
			errorInfo = e.getMessage();
		}
	}
	
	public void suspend(){
		// Like the other delegates that use the runState field directly, this needs getRunState()
		// to have succeeded earlier.
		runState.suspendRun();
	}
	
	public void stop(){
		runState.suspendRun();
		runState.stopRun();
	}
	
	public void cancel(){
		runState.releaseResources();
	}
	
	public RunState getRunState(){
		// Created on first use; if the RunState constructor throws, the field stays null and the
		// next call tries again.
		if(runState == null)
			try {
				runState = new RunState(this);
			} catch (Exception ex) {
				ex.printStackTrace();
				errorInfo = ex.getMessage();
			}              
		return runState;
	}
	
	public boolean isRunned(){
		return runned;
	}

	public void setSetToRun(TestSet set){
		// The set is stored even when no RunState can be built, but it only reaches RunState when
		// one exists.
		setToRun = set;
		if(this.getRunState() == null)
			return;
		runState.setSet(set);
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}
	
	public ETCExecutor getExecutor(){
		return executor;
	}
	
	public ETCExecutorTask getExecutorTask() {
		return executorTask;
	}

	public Vector<WLInfo> getWLInfos(String[] ips){		
		return runState.getWLInfos(ips);
	}
	
	public List<WorkLineVo> getWorkLines(List<String> ips){		
		return runState.getWorkLines(ips);
	}
	
	public List<String> findAvailableIps(){		
		return runState.findAvailableIps();
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public boolean isRestoreDataPool() {
		return restoreDataPool;
	}
	public void setRestoreDataPool(boolean restoreDataPool) {
		this.restoreDataPool = restoreDataPool;
	}

	public String checkWorkLineAvaliable(List<WorkLineVo> executorToStart) {
		return runState.checkWorkLineAvaliable(executorToStart);
	}
	
	//---任务执用相关
	public void setTaskSetToRun(TestSet set){
		setToRun = set;
		if(this.getRunState() == null)
			return;
		// Task runs hand the set over through setTaskSet instead of setSet.
		runState.setTaskSet(set);
	}
	
	public void setProjectID(Integer projectId){
		projectID = projectId;
	}
	
	public Integer getProjectID(){
		return projectID;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRunLevel() {
		return runLevel;
	}

	public void setRunLevel(String runLevel) {
		this.runLevel = runLevel;
	}
}
