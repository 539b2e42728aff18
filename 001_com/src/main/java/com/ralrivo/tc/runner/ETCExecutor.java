/*
 * Drives one plan run from the page side. Setters collect run settings, and some of them (run
 * level, project ID, report path) are also pushed at once into the RunStatePane the constructor
 * creates. startRun turns the runner JSON from getRunners() into a quoted, comma-separated device
 * list and hands it to RunStatePane.start along with the other settings. The control methods and
 * counters delegate to psp.getRunState(). addPageListener starts a background loop that sets two
 * volatile flags and stops the run once the page side fails to reset them in time.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ETCExecutor extends ETCExecutorInfo{

	static Logger logger = Logger.getLogger(ETCExecutor.class);

	public int count = 0;
	private String runName;
	private String runDesc;
	private String planName;
	private String userName;
	private String userIp;
	private Integer projectID;
	private TestSet testSet;
	private RunStatePane psp;
	private String path;//执行报告生成路径
	private boolean restoreDataPool;
	private boolean dataPoolRef;
	private String planCycleId="";
	private String versionName;//版本
	/** 已选择的工作换信息集合 */
   private List<WorkLineVo> selectedInfos = null;
	
	/**
	 * Both flags are written by the page-side setters and by the PageCloseLisener thread; volatile
	 * makes each write visible to the other thread.
	 */
	private volatile boolean pageClosed=false;
	private volatile boolean pageClosed1=false;
	
	/**级别*/
	private String runLevel;
	
	
	public String getRunLevel() {
		return runLevel;
	}

	public void setRunLevel(String runLevel) {
		// The level is stored here and copied to psp, so psp must be non-null; the constructor
		// ensures that unless setPsp(null) is called.
		this.runLevel = runLevel;
		psp.setRunLevel(runLevel);
	}

	/**
	 * A cached pool owned by this executor; in this class it only runs PageCloseLisener, and each
	 * addPageListener call starts one more listener.
	 */
	ExecutorService esrun=null;
	
	public ETCExecutor() {
        psp = new RunStatePane(this);  
        esrun=Executors.newCachedThreadPool();
	}
	
	// Hands the user IP and the test set over to the state pane
	public void sorcing(){
		psp.setUserIp(userIp);
		psp.setSetToRun(testSet);
	}
	
	public void startRun() throws Exception {		
		// The test set is pushed into the pane again so that a set changed after sorcing() is the
		// one that runs.
		psp.setSetToRun(testSet);
		String runners = this.getRunners();
		JSONArray jsonRunners = JSONArray.fromObject(runners);
		StringBuilder sb = new StringBuilder();
		// Each runner contributes its deviceId wrapped in single quotes, with a comma between
		// entries but not after the last one, e.g. [{"deviceId":"A"},{"deviceId":"B"}] gives
		// 'A','B'. An empty array gives "", and a missing deviceId appends 'null'.
		for(int i = 0; i < jsonRunners.size(); i++){
			JSONObject job = jsonRunners.getJSONObject(i);
			String deviceId = (String)job.get("deviceId");
			if(i == jsonRunners.size()-1){
				sb.append(new StringBuilder("'").append(deviceId).append("'").toString());
			}else{
				sb.append(new StringBuilder("'").append(deviceId).append("'").toString()).append(",");
			}
		}
		String newsqlIn = sb.toString().trim();
        psp.start(runName, runDesc, planName, selectedInfos, this.getAutoType(), newsqlIn);
	}
	
	public void cancelRun(){
		psp.getRunState().releaseResources();
	}
	
	public void cancelOtherRun(){
	}
		
	public void suspendRun(){
		psp.getRunState().suspendRun();
	}
	
	public void stopRun(){
        // Suspends before stopping, the same order RunStatePane.stop uses.
        suspendRun();
		psp.getRunState().stopRun();
	}
	
	public void resume() throws Exception{
		psp.getRunState().resume();
	}
	
	public int getState(){
		return this.getPsp().getRunState().getSetRunner().getState();
	}
	
	public int getTotalCom(){
		return this.getPsp().getRunState().getTotalCom();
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
	
	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getRunDesc() {
		return runDesc;
	}

	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}	

	public Integer getProjectID() {
		return projectID;
	}

	public void setProjectID(Integer projectID) {
		this.projectID = projectID;
		this.getPsp().setProjectID(projectID);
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
	
	public String getUserName(){
		// Taken from the test set rather than the userName field, so setUserName has no effect
		// here; the result is null when no test set is assigned.
		return testSet==null?null:testSet.getUser();
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public List<String> findAvailableIps(){			
		return psp.findAvailableIps();	
	}
	
    public Vector<WLInfo> getWLInfos(String[] ips){
    	return psp.getWLInfos(ips);
    }
    
    public List<WorkLineVo> getWorkLines(List<String> ips){
    	return psp.getWorkLines(ips);
    }
    
    public boolean isRunned(){
    	return psp.isRunned();
    }

	public List<WorkLineVo> getSelectedInfos() {
		return selectedInfos;
	}

	public void setSelectedInfos(List<WorkLineVo> selectedInfos) {
		this.selectedInfos = selectedInfos;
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

	public String getPlanCycleId() {
		return planCycleId;
	}

	public void setPlanCycleId(String planCycleId) {
		// A null argument is ignored and the previous value, initially "", is kept.
		if (planCycleId != null) {
			this.planCycleId = planCycleId;
		}
	}
	
	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	/**
	 * 获取异常关闭标识
	 */
	public boolean isPageClosed() {
		return pageClosed;
	}

		/**
	 * 设置异常关闭标识
	 */
	public void setPageClosed(boolean pageClosed) {
			this.pageClosed = pageClosed;
	}
	
	public boolean isPageClosed1() {
		return pageClosed1;
	}

		/**
	 * 设置异常关闭标识
	 */
	public void setPageClosed1(boolean pageClosed) {
		// The caller is blocked for 500 ms before the flag changes, and an interrupt during that
		// wait is only printed.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.pageClosed1=pageClosed;
	}
	
	public void addPageListener(){
		// Callers must keep resetting both flags through setPageClosed(false) and
		// setPageClosed1(false), or the listener stops the run after about 35 seconds.
		esrun.execute(new PageCloseLisener());
	}
	  private class PageCloseLisener implements Runnable{
		    /**
		     * Stops the run unless the runner has already failed or succeeded
		     */
	        private void stopRun(){
	            int runnerState=psp.getRunState().getRunnerState();
	            psp.getRunState().getSetRunner();
	    		if(runnerState!=ITCRunner.STATE_FAILED){
	    			// The state is read a second time, so a run that reaches success between the
	    			// two reads is left alone.
	    			int runnerState1=psp.getRunState().getRunnerState();
	                psp.getRunState().getSetRunner();
	    			if(runnerState1!=ITCRunner.STATE_SUCCESS){
	    				psp.getRunState().suspendRun();
	    				psp.getRunState().stopRun();
	    			}
	    		}
	        }
	        // Polls the page flags; once neither is reset in time the run is stopped
	    	@Override
	    	public void run() {
	            // Each pass sets pageClosed true, waits 15 s, sets pageClosed1 true, then waits 20
	            // s. The loop only repeats if the page cleared pageClosed within those 35 s and
	            // pageClosed1 within the last 20 s. For example, resets at 10 s and 25 s keep it
	            // going, while a missing pageClosed1 reset ends it at about 35 s. Interrupted
	            // sleeps are printed and the pass continues.
	            while(!pageClosed&&!pageClosed1){ 
	            	pageClosed=true;
	            	logger.info(".......页面监控中");
					try {
						Thread.sleep(15000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					};
					pageClosed1=true;
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					};
	           }
	    		stopRun();
	    	}
	    }
	  
	  
	  public String checkWorkLineAvaliable(List<WorkLineVo> executorToStart) {
			return psp.checkWorkLineAvaliable(executorToStart);
		}

		public boolean isDataPoolRef() {
			return dataPoolRef;
		}

		public void setDataPoolRef(boolean dataPoolRef) {
			this.dataPoolRef = dataPoolRef;
		}
	  
}
