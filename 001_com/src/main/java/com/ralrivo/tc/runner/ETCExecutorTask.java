/*
 * Task-mode counterpart of ETCExecutor: it keeps a TaskManageBean, a test set and the selected
 * work lines, and runs them through its own RunStatePane, which it builds in the constructor.
 * startTaskRun loads the test set into the pane, copies its project id across, and asks the pane
 * to run the task bean. The getters then read counters, lists and timers back from the pane's
 * RunState. User IP, path and project id are pushed to the pane as they are set.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.vo.TaskManageBean;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ETCExecutorTask extends ETCExecutorInfo{

	static Logger logger = Logger.getLogger(ETCExecutorTask.class);

	public int count = 0;
	private String userIp;
	private TestSet testSet;
	private RunStatePane psp;
	private String path;//执行报告生成路径
	private boolean restoreDataPool;
    private List<WorkLineVo> selectedInfos = null;  /** 已选择的工作换信息集合 */

	/**级别*/
	private String runLevel;
	
	
	public String getRunLevel() {
		return runLevel;
	}

	public void setRunLevel(String runLevel) {
		this.runLevel = runLevel;
	}

	ExecutorService esrun=null;
	
	/**
	 * The pane is built first so that setters forwarding to psp work right after construction.
	 */
	public ETCExecutorTask() {
        psp = new RunStatePane(this);  
        esrun=Executors.newCachedThreadPool();
	}
	
	/**
	 * Runs the task described by taskBean on the selected work lines
	 * @throws Exception
	 */
	public void startTaskRun() throws Exception {		
		// Requires testSet and taskBean to be set beforehand. setTaskSetToRun also creates the
		// RunState if it does not exist yet.
		psp.setTaskSetToRun(testSet);
		
	   // Copies the project id from the test set so that both this object and the pane carry it
	   // before the run starts.
	   this.setProjectId(testSet.getProjectId());
	
       // The pane starts only from a ready, failed or succeeded state, resumes a suspended one,
       // and catches any failure into its errorInfo.
       psp.startTaskRun(taskBean, selectedInfos, 1);
	}
	
	public void cancelRun(){
		psp.getRunState().releaseResources();
	}
	
	/**
	 * taskId is not read. The call stops the RunState held by this pane without the suspend step
	 * that ETCExecutor.stopRun performs first.
	 */
	public void stopRun(Integer taskId){
		psp.getRunState().stopRun();
	}

	public int getState(){
		return this.getPsp().getRunState().getSetRunner().getState();
	}
	
	public int getTotalCom(){
		return this.getPsp().getRunState().getTotalCom();
	}
	
	/**
	 * These list getters return RunState's lists as raw List types, so callers must know the
	 * element types.
	 */
	public List getSetListSetTotal(){
		return this.getPsp().getRunState().getPro_set_runtotal();
	}
	
	public List getSetListReqTotal(){
		return this.getPsp().getRunState().getPro_req_runtotal();
	}
	
	public List getFailCaseList(){
		return this.getPsp().getRunState().getFailCase();
	}
	
	public List getZTFailCaseList(){
		return this.getPsp().getRunState().getZTFailCase();
	}
	
	public List getRunningCaseList(){
		return this.getPsp().getRunState().getRunningCase();
	}
	
	public List getWlExecutorList(){
		return this.getPsp().getRunState().getWlExecutorCase();
	}
	
	public List getWlExecutorALLList(){
		return this.getPsp().getRunState().getWlExecutorALLCase();
	}
	public List getProjectList(){
		return this.getPsp().getRunState().getProjectList();
	}
	public List getAtf_show_extend_List(){
		return this.getPsp().getRunState().getAtf_show_extend_List();
	}
	
	public int getTotalCase(){
		return this.getPsp().getRunState().getTotalCase();
	}
	
	public int getFailedCom(){
		return this.getPsp().getRunState().getFailedCom();
	}
	
	public int getFailedCase(){
		return this.getPsp().getRunState().getFailedCase();
	}
	
	public int getSuccessCom(){
		return this.getPsp().getRunState().getSuccessCom();
	}
	
	public int getSuccessCase(){
		return this.getPsp().getRunState().getSuccessCase();
	}
	public String getRunningLog(){
		return this.getPsp().getRunState().getRunningLog();
	}
	public String getRunningSetLog(){
		return this.getPsp().getRunState().getRunningSetLog();
	}
	public String getSystemInfo(){
		return this.getPsp().getRunState().getExecutorSysInfo();
	}
	public void setRunningLogFlag(String _runningLogFlag){
		this.getPsp().getRunState().setRunningLogFlag(_runningLogFlag);
	}
	
	public long getRestTime(){
		return this.getPsp().getRunState().getRestTime();
	}
	
	public String getRunTimer(){
		return this.getPsp().getRunState().getRunTimer();
	}
	
	public String getRestTimer(){
		return this.getPsp().getRunState().getRestTimer();
	}
	
	public String getStartTimer() {
		return this.getPsp().getRunState().getStartTimer();
	}
	
	
	public int getRunnerState(){
		return psp.getRunState().getRunnerState();
	}
	
	public TestSet getTestSet() {
		return testSet;
	}

	public void setTestSet(TestSet testSet) {
		this.testSet = testSet;
	}

	public RunStatePane getPsp() {
		return psp;
	}

	public void setPsp(RunStatePane psp) {
		this.psp = psp;
	}
	
	/**
	 * Taken from the test set's user, or null while no test set is present.
	 */
	public String getUserName(){
		return testSet==null?null:testSet.getUser();
	}
	
	
	public List<WorkLineVo> getSelectedInfos() {
		return selectedInfos;
	}

	public void setSelectedInfos(List<WorkLineVo> selectedInfos) {
		this.selectedInfos = selectedInfos;
	}
	
	public List<String> findAvailableIps(){			
		return psp.findAvailableIps();	
	}
	
    public Vector<WLInfo> getWLInfos(String[] ips){
    	return psp.getWLInfos(ips);
    }
    
    public boolean isRunned(){
    	return psp.isRunned();
    }


	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		psp.setPath(path);
	}

	public boolean isRestoreDataPool() {
		return restoreDataPool;
	}

	public void setRestoreDataPool(boolean restoreDataPool) {
		this.restoreDataPool = restoreDataPool;
	}
	
     private TaskManageBean taskBean;
     
    public TaskManageBean getTaskBean() {
		return taskBean;
	}

	public void setTaskBean(TaskManageBean taskBean) {
		this.taskBean = taskBean;
	}
   
	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		// Unlike ETCExecutor, the IP reaches the pane as soon as it is set.
		this.userIp = userIp;
		psp.setUserIp(userIp);
	}
	
	private Integer projectId;
	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		// Kept both here and in the pane. startTaskRun overwrites it with the test set's project
		// id.
		this.projectId = projectId;
		this.getPsp().setProjectID(projectId);
	}
	
	  
}
