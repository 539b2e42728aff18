/*
 * Drives a test run: it holds the runner state, starts one worker executor per work line on a
 * cached thread pool, and forwards run progress to registered listeners. Calls that change
 * progress, such as case start and finish, statistics and start or stop, queue an event into a
 * blocking FIFO buffer instead of calling listeners directly. A single background thread removes
 * those events in order and fans each out to every RunningStateListener. The state field gates the
 * lifecycle: startRun or startTaskRun moves it to 1, suspend and resume toggle between 1 and 2,
 * and the stop methods accept only 3 or 4. releaseResources ends the dispatcher thread and shuts
 * down both pools.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.IWorkLine;
import com.ralrivo.tc.tester.RunnerResource;
import com.ralrivo.tc.tester.RunnerResourceEventListener;
import com.ixvavex.agent.execute.RemoteExecute;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.vo.TaskManageBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.event.EventListenerList;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;

public class TCRunner implements RunnerResourceEventListener, ITCRunner {
	Logger logger=Logger.getLogger(TCRunner.class);
	private RunState runState=null;
	private ExecutorService wlEs = null;
	private ExecutorService exService = null;
	/**
	 * Lifecycle code read by the methods below: 1 while running, 2 while suspended, 3 or 4 once
	 * stopped; 0 before the first run.
	 */
	private int state=0;
	private ComRepository comRepository=null;
	/**
	 * Executors started by WLExecutorStartRun; suspend, resume, stop and getRunningWorkLine walk
	 * this list.
	 */
	private Vector<WLExecutor> workLines = new Vector<WLExecutor>();
	//保存正在使用的RemoteExecute
	public static Map<String,RemoteExecute> exectorMap=Collections.synchronizedMap(new HashMap<String,RemoteExecute>());

	/**
	 * Unbounded FIFO whose remove() blocks while empty, so producers never wait and the dispatcher
	 * sleeps until an event arrives.
	 */
	private Buffer events = BlockingBuffer.decorate(new UnboundedFifoBuffer());
	private EventListenerList ell = new EventListenerList();
	private RuntimeStatistics runtimeStatistics = null;
	private TestSet rootSet = null;

	private RunnerResource runnerResource=null;
	/**
	 * Sole consumer of events; because it runs on a single-thread executor, listeners see events
	 * in the order they were queued and are called on that thread, not the producer's.
	 */
	private class RunEventFirer implements Runnable {

		public RunEventFirer() {
		}

		public void run() {
			while (true) {
				// Blocks until an event is queued; type -1 is the sentinel queued by
				// releaseResources and ends the loop.
				ITCRunEvent itcre = (ITCRunEvent) events.remove();
				if (itcre.getEventType() == -1) {
					logger
							.info("TCRunner Event dispatcher stopped");
					return;
				}
				// Listeners are fetched per event, so adding or removing one takes effect from the
				// next event onward.
				RunningStateListener rsls[] = ell
						.getListeners(RunningStateListener.class);

				logger.info("计算执行进度:" + itcre.getEventType());

				switch (itcre.getEventType()) {
				case 1: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].caseFinished(itcre.getEventCase());
					}
				}
				break;

				case 0: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].caseStarted(itcre.getEventCase());
					}
				}
				break;

				case 2: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].runnerStarted();
					}
				}
				break;

				case 3: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].runnerStopping();
					}
					
				}
				break;

				case 4: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].runnerStopped();
					}
					
				}
				break;

				case 5: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].totalComAvailable(itcre.getCount());
					}
					
				}
				break;

				case 6: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].totalCaseAvailable(itcre.getCount());
					}
				}
				break;
				case 9: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].setList_setTotalCaseAvailable(itcre.getSetListTotle());
					}
				}
				break;	
				case 10: {
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].setList_reqTotalCaseAvailable(itcre.getSetListReqTotle());
					}
				}
				break;
				}
				
				
			}
		}
	}

	/**
	 * 构造函数
	 * 
	 * @throws Exception
	 */
	public TCRunner() throws Exception {
		// Leaves runState and runnerResource null, so calls that read them need the RunState
		// constructor.
		wlEs = Executors.newCachedThreadPool();
		exService = Executors.newSingleThreadExecutor();
		// The dispatcher must be running before any fire method is used; queued events wait in the
		// buffer until it removes them.
		exService.execute(new RunEventFirer());
		comRepository=new ComRepository(this);
	}

	/**
	 * 构造函数
	 * 
	 * @throws Exception
	 */
	public TCRunner(RunState runState) throws Exception {
		this.runState=runState;
		wlEs = Executors.newCachedThreadPool();
		exService = Executors.newSingleThreadExecutor();
		exService.execute(new RunEventFirer());
		comRepository=new ComRepository(this);
		runnerResource=new RunnerResource(this, new String[0]);
	}

	public void startRun(String productId, TestSet setToRun, Vector<Argument> runArgs,
			String resultPath, boolean ignoreCheck, int caseType,String newsqlIn)
			throws Exception {
		// A new run is refused while running or suspended; stopped states 3 or 4 and the initial 0
		// are accepted.
		if ((state == 1) || (state == 2)) {
			throw new Exception("运行状态错误：运行器正处于运行或挂起状态");
		}
		this.rootSet = setToRun;
		// The state is set before setup; if setupRunEnv throws, the previous state is restored and
		// no started event is fired.
		int prevState = state;
		state = 1;
		try {
			comRepository.setupRunEnv(productId,setToRun, runArgs, resultPath,
					ignoreCheck, caseType,newsqlIn);
		} catch (Exception e) {
			state = prevState;
			throw e;
		}
		fireRunnerStartedEvent();
	}

	public void sourcingFailed(String errmsg) {
		
	}

	public void suspend() {
		// Only a running runner can be suspended; any other state makes this a no-op.
		if (state == 1) {
			state = 2;
			if ((workLines != null) && (workLines.size() > 0)) {
				for (int i = 0; i < workLines.size(); i++) {
					WLExecutor wle = workLines.get(i);
					wle.suspend();
				}
			}
		}
	}

	public void resume() throws Exception {
		// Resuming after a stop returns silently rather than throwing.
		if ((state == 3) || (state == 4)) {
			return;
		}
		if (state != 2) {
			throw new Exception("运行状\ufffd态\ufffd错误：只有出于暂停状\ufffd态才能继续运行");
		}
		// Workers are resumed before state returns to 1, so a reader never sees state 1 while they
		// are still paused.
		if ((workLines != null) && (workLines.size() > 0)) {
			for (int i = 0; i < workLines.size(); i++) {
				WLExecutor wle = workLines.get(i);
				wle.resume();
			}
		}
		state = 1;
	}

	public void stopRun(int state) {
		logger.debug("TCRunner执行停止操作");
		// The parameter shadows the field; any value other than 3 or 4 is ignored. Workers are
		// interrupted before the stopped event is queued, and statistics are cleared so a later
		// workLineAvalible treats every type as new.
		if ((state == 4) ||(state == 3)) {
			this.state = state;
			logger.debug("TCRunner 运行结束");
			for(int i=0;i<workLines.size();i++){
				WLExecutor wle=workLines.get(i);
				wle.interrupt();
			}
			releaseCurrentWorkline();
			
			fireRunnerStoppedEvent();
			runtimeStatistics=null;
			comRepository.stopped(state);
			deleteRunIpTime();
		}
	}

	public void workLineAvalible(IWorkLine workLine) {
		try {
			boolean newExecutor=true;
			// A work line whose type already has an entry in the current statistics is not
			// announced again; with no statistics yet every work line is announced.
			if((runtimeStatistics!=null)&&(runtimeStatistics.getWorkLines().get(workLine.getType())!=null)){
				newExecutor=false;
			}
			if(newExecutor){
				WLExecutor wle=null;
				// This executor has no WorkLineVo and is never submitted to wlEs. It is only
				// announced.
				wle=new WLExecutor(null,this,comRepository);
				
				TCRunEvent tcre = new TCRunEvent();
				// Type 7 events carry the executor via setWLInfo and are queued like the other
				// events.
				tcre.setEventType(7);
				tcre.setWLInfo(wle);
				events.add((ITCRunEvent) tcre);
			}
		} catch (Exception e) {
			System.err.println("启动WL处理器失败：" + e.getMessage());
			e.printStackTrace();
		}
		
	}

	public void addRunningStateListener(RunningStateListener rsl) {
		ell.add(RunningStateListener.class, rsl);
	}

	public void removeRunningStateListener(RunningStateListener rsl) {
		ell.remove(RunningStateListener.class, rsl);
	}

	private void fireRunnerStartedEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(2);
		events.add((ITCRunEvent) tcre);
	}

	private void fireRunnerStoppedEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(4);
		events.add((ITCRunEvent) tcre);
	}

	private void fireRunnerStoppingEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(3);
		events.add((ITCRunEvent) tcre);
	}
	
	TCRunEvent tcre = new TCRunEvent();
	
	public void fireCaseStartedEvent(AbstractCase tcase) {
		TCRunEvent tcre = new TCRunEvent();
			tcre.setEventCase(tcase);
			tcre.setEventType(0);
			events.add((ITCRunEvent) tcre);
	}
	
	public void fireCaseFinishedEvent(AbstractCase tcase) {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventCase(tcase);
		tcre.setEventType(1);
		events.add((ITCRunEvent) tcre);
	}
	
	/**
	 * Unlike stopRun, this neither notifies comRepository nor deletes the run IP time.
	 */
	public void runStopped(int state) {
				// Same stop sequence as stopRun, then writes a banner to the run log; runState
				// must be set.
				if ((state == 4) ||(state == 3)) {
					this.state = state;
					logger.debug("TCRunner 运行结束");
					
					for(int i=0;i<workLines.size();i++){
						WLExecutor wle=workLines.get(i);
						wle.interrupt();
					}
					releaseCurrentWorkline();
					fireRunnerStoppedEvent();
					runtimeStatistics=null;
					runState.logCaseFinished("#################");
					runState.logCaseFinished("运行停止！");
					runState.logCaseFinished("#################");
				}
	}

	public void releaseResources() {
		try {
			logger.debug("TCRunner 运行结束");
			System.out.println("TCRunner 运行结束");
			comRepository.interrupt();
			TCRunEvent tcre = new TCRunEvent();
			// The sentinel goes in behind any events already queued, so the dispatcher delivers
			// those first and then exits.
			tcre.setEventType(-1);
			events.add((ITCRunEvent) tcre);
			// shutdown stops new submissions but lets running work lines and the dispatcher finish
			// their current work.
			exService.shutdown();
			wlEs.shutdown();
		} catch (Exception e) {
			logger.error("release Resources",e);
		}
	}
	
	public void releaseOtherResources(int type) {
		try {
			// Marks the runner stopped without interrupting workers or queuing a stopped event;
			// only type 2 also tells comRepository it stopped with 4.
			state = 4;
			String ip = runState.getRunStatePane().getUserIp();
			if(ip!=null&&!"".equals(ip)){
				ip=ip.replace(".", "_");
			}
			releaseCurrentWorkline();
			if (type == 2) {
				comRepository.stopped(4);
			}
		} catch (Exception e) {
			logger.error("release Resources",e);
		}
	}
	
	public int getRunningWorkLine(){
		// Counts executors whose isRunning is true; an empty list gives 0.
		int i=0;
		Iterator<WLExecutor> wles=workLines.iterator();
		while(wles.hasNext()){
			if (wles.next().isRunning()) {
				i++;
			}
		}
		return i;
	}

	public int getState() {
		return state;
	}

	public void statisticFinished(Map<String,Map<String,Integer[]>> rs) {

		// Per-set totals are passed through unchanged as a type 9 event.
		TCRunEvent tcre = new TCRunEvent();
		tcre.setSetListTotle(rs);
		tcre.setEventType(9);
		events.add((ITCRunEvent) tcre);
		
	}
	
	
	public void statisticFinished(RuntimeStatistics rs) {
		//设置运行时的统计结果
		this.runtimeStatistics=rs;
		TCRunEvent tcre = new TCRunEvent();
		// Queued in the order total cases (6), total coms (5), then per-set required totals (10);
		// listeners receive them in that order.
		tcre.setEventType(6);
		tcre.setCount(rs.getTotalCases());
		events.add((ITCRunEvent) tcre);
		tcre = new TCRunEvent();
		tcre.setEventType(5);
		tcre.setCount(rs.getTotalComs());
		events.add((ITCRunEvent) tcre);
		
		
		tcre = new TCRunEvent();
		tcre.setEventType(10);
		tcre.setSetListReqTotle(rs.getSetList_reqTotal());
		events.add((ITCRunEvent) tcre);
	}

	public RunState getRunState() {
		return runState;
	}

	@Override
	public List<String> findAvailableIps() {
		 return null;
	}

	@Override
	public synchronized Vector<WLInfo> getWorkLineInfos(String[] ips) {
		return new Vector<WLInfo>();
	}

	public List<WorkLineVo> getWorkLines(List<String> ipList) {
		return this.runnerResource.getWorkLines(ipList);
	}

	@Override
	public void WLExecutorStartRun(List<WorkLineVo> executorToStart)
			throws Exception {
		int autoType = 0;
		// The executor's auto type is read only for task type 0; other task types keep 0 and take
		// the per-work-line branch.
		if(runState.getTaskType()==0) {
			autoType = runState.getRunStatePane().getExecutor().getAutoType();
		}
		if(autoType!=3){
			for (int i = 0; i < executorToStart.size(); i++) {
				WorkLineVo vo=executorToStart.get(i);
				// Each work line is announced, submitted to the pool and then recorded, so a
				// listener may hear of it before it appears in workLines.
				WLExecutor wle = new WLExecutor(vo, this,comRepository);
				wle.setFullName(vo.getExecName());
				
				TCRunEvent tcre = new TCRunEvent();
				tcre.setEventType(7);
				tcre.setWLInfo(wle);
				events.add((ITCRunEvent) tcre);
				
				wlEs.execute(wle);
				workLines.add(wle);
			}
		}
		else{
			//增加默认的工作线程
			WorkLineVo vo=new WorkLineVo();
			vo.setExecIp("127.0.0.1");
			vo.setExecName("127.0.0.1");
			vo.setExecPort("0000");
			WLExecutor wle = new WLExecutor(vo, this,comRepository);
			wle.setFullName(vo.getExecName());
			
			TCRunEvent tcre = new TCRunEvent();
			tcre.setEventType(7);
			tcre.setWLInfo(wle);
			events.add((ITCRunEvent) tcre);
			
			wlEs.execute(wle);
			workLines.add(wle);
		}
	}
	
	@Override
	public void WLExecutorStartRun(List<WorkLineVo> executorToStart,String appName,Integer appType)
	throws Exception {
		// Same steps as the two-argument overload.
		int autoType = 0;
		if(runState.getTaskType()==0) {
			autoType = runState.getRunStatePane().getExecutor().getAutoType();
		}
		if(autoType!=3){
			for (int i = 0; i < executorToStart.size(); i++) {
				WorkLineVo vo=executorToStart.get(i);
				WLExecutor wle = new WLExecutor(vo, this,comRepository);
				wle.setFullName(vo.getExecName());
				
				TCRunEvent tcre = new TCRunEvent();
				tcre.setEventType(7);
				tcre.setWLInfo(wle);
				events.add((ITCRunEvent) tcre);
				
				wlEs.execute(wle);
				workLines.add(wle);
			}
		}
		else{
			//增加默认的工作线程
			WorkLineVo vo=new WorkLineVo();
			vo.setExecIp("127.0.0.1");
			vo.setExecName("127.0.0.1");
			vo.setExecPort("0000");
			WLExecutor wle = new WLExecutor(vo, this,comRepository);
			wle.setFullName(vo.getExecName());
			
			TCRunEvent tcre = new TCRunEvent();
			tcre.setEventType(7);
			tcre.setWLInfo(wle);
			events.add((ITCRunEvent) tcre);
			
			wlEs.execute(wle);
			workLines.add(wle);
		}
	}

	@Override
	public void releaseOtherWLExecutor(WLInfo[] executorToStart) {
		System.out.println("............释放没有使用的workLine");
	}

	public static RemoteExecute getExector(String ip, String port,
			String devicesId) {
		// Cache key is ip, port and device id joined by colons; for ip "h", port "p" and device
		// "d" the key is "h:p:d", so one RemoteExecute is shared per device on an endpoint.
		String key = ip.concat(":").concat(port).concat(":");
		key += devicesId;
		if (exectorMap.containsKey(key)) {
			return exectorMap.get(key);
		}
		// A miss creates and caches a new RemoteExecute, which later calls with the same key
		// reuse.
		RemoteExecute remote = new RemoteExecute(ip, port);
		exectorMap.put(key, remote);
		return remote;
	}
	
	public String checkWorkLineAvaliable(List<WorkLineVo> executorToStart){
		StringBuffer resultSb=new StringBuffer();
		for (int i = 0; i < executorToStart.size(); i++) {
			WorkLineVo vo=executorToStart.get(i);
			RemoteExecute remote = getExector(vo.getExecIp(), vo.getExecPort(),vo.getDeviceId());
			try {
				// A result of 1 counts as available and skips reporting; any other result is
				// reported with no retry.
				int result=remote.checkWorkLineAvaitable();
				if(result==1)continue;
			} catch (Exception ex) {
				System.out.println("第一次连接服务器失败");
				try {
					// After a failed call the cached executor is dropped under the same key format
					// as getExector, so the retry uses a fresh RemoteExecute.
					exectorMap.remove(vo.getExecIp().concat(":").concat(vo.getExecPort())+":"+vo.getDeviceId());
					remote = getExector(vo.getExecIp(), vo.getExecPort(),vo.getDeviceId());
					int result= remote.checkWorkLineAvaitable();
					if(result==1)continue;
				} catch (Exception ex1) {
					System.out.println("第二次连接服务器失败");
				}
			}
			// Reached when both attempts failed or a check returned a value other than 1; each
			// such endpoint is appended as "[ip:port] ".
			resultSb.append("[").append(vo.getExecIp()).append(":").append(vo.getExecPort()).append("] ");
		}
		// An empty string means every work line answered 1; otherwise the message lists the
		// endpoints that could not be reached.
		if (resultSb.length() > 0) {
			return "执行器：" + resultSb.toString() + "连接不上";
		}
		return "";
	}
	private void releaseCurrentWorkline() {
	}

	/**
	 * 任务集执行
	 */
	@Override
	public void startTaskRun(TaskManageBean taskBean, TestSet setToRun)
			throws Exception {
		// Same guard and rollback as startRun, but the environment is built from the task bean.
		if ((state == 1) || (state == 2)) {
			throw new Exception("运行状态错误：运行器正处于运行或挂起状态");
		}
		this.rootSet = setToRun;
		int prevState = state;
		state = 1;
		try {
			comRepository.setupRunEnvTaskRun(taskBean,setToRun);
		} catch (Exception e) {
			state = prevState;
			throw e;
		}
		fireRunnerStartedEvent();
	}
	
	//删除RunIP_time
	public void deleteRunIpTime(){
		runState.deleteRunIpTime();
	}

}
