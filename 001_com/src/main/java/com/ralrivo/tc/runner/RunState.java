/*
 * Tracks the live progress of one test-set run and turns it into display data. The constructor
 * creates a TCRunner and registers this object as its listener. Runner callbacks then feed the
 * state: runnerStarted and runnerStopped start and stop a one-second Timer that rebuilds the
 * elapsed and remaining time strings. caseFinished updates the success and failure counters, the
 * per-executor maps, the per-project set and requirement totals and three ten-entry lists of
 * recent cases. The getters turn these maps and lists into JSONObject lists. Each DAO call opens
 * its own Hibernate session and closes it in a finally block.
 */
package com.ralrivo.tc.runner;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.vo.TaskManageBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RunState implements RunningStateListener{
	Logger logger = Logger.getLogger(ComRepository.class);
	
	private RunStatePane runStatePane = null;
	
	private TestSet setToRun = null;
	
	private TestSet originSet = null;
	
	private ITCRunner setRunner = null;
	
	private JSONObject executorSysInfo = new JSONObject();
	
	private int totalCom = 0;
	private int totalCase= 0;
	private int failedCom = 0;
	private int failedCase = 0;
	private int successCom = 0;
	private int successCase = 0;
	/**
	 * Log text for finished items; whether it keeps growing or holds only the latest line depends
	 * on runningLogFlag, see logCaseFinished.
	 */
	private StringBuffer runningLog = new StringBuffer("");
	private Integer runningLogFlag = 0;
	/**
	 * JSON array text of the top-level set's children with their success and fail counts, rebuilt
	 * by caseFinished; starts as an empty array.
	 */
	private String runningSetLog = "[]";
	
	private String runTimer = "";
	private String restTimer = "0日00时00分00秒";
	private String startTimer = "";
	/**
	 * The default zone's offset in milliseconds, read once at class load; formatTime subtracts it
	 * so a duration prints as its own day, hour, minute and second fields.
	 */
	public static final long zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);

	private SimpleDateFormat sdf = new SimpleDateFormat("HH时mm分ss秒");
	private SimpleDateFormat sdft = new SimpleDateFormat("D日HH时mm分ss秒");

	private long elapsedTime = -zoneOffset;
	private long restTime = 0;
	
	private Timer timer = null;
	/**
	 * Milliseconds added to the remaining-time estimate whenever the raw estimate exceeds one
	 * second.
	 */
	private long restTimeOffset = 6000L;
	
	private IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();
	
	private ISetDAO setDao = DSDAOFactory.getInstance().getSetDAO();
	private String autoRunImagePath;
	private Integer runType;

	/**
	 * Runs on the Timer thread every 1000 ms: it adds one second to elapsedTime and counts
	 * restTime down, never below zero, rebuilding both display strings.
	 */
	public class TimeCalTask extends TimerTask{

		@Override
		public void run() {
			elapsedTime += 1000L;
			setRunTimer(formatTime(elapsedTime - zoneOffset));
			// Only counts down while at least one second is left, so restTime stays at or above
			// zero and the string keeps its last value once under a second.
			if(restTime>=1000L){
				restTime -= 1000L;
				setRestTimer(formatTime(restTime - zoneOffset));
			}
		}
		
	}
	
	/**
	 * Creates the runner with this object and also registers this object as its
	 * RunningStateListener, so every runner callback below lands here.
	 */
	public RunState(RunStatePane runStatePane) throws Exception{
		this.runStatePane = runStatePane;
		setRunner = new TCRunner(this);
		setRunner.addRunningStateListener(this);
		sdft.setTimeZone(TimeZone.getDefault());
	}
	
	/**
	 * Changes nothing when the same set object is passed again; a new set is marked as planned,
	 * its group is cleared and it becomes both the original and the set to run.
	 */
	public void setSet(TestSet set){
		if(originSet != set){
			set.setPlaninialized(true);
			originSet = set;
			setToRun = originSet;
			setToRun.setGroup(null);
			// The session is opened, handed to setDao and closed again straight away; no query
			// runs on it here.
			Session session = this.openSession();
			setDao.setSession(session);
			this.closeSession(session);
		}
	}
	
	/**
	 * Shifting by the zone offset makes the local Calendar fields equal the duration. Example:
	 * with an offset of 8 h, 3,661,000 ms becomes -25,139,000 ms, which reads locally as 1 Jan
	 * 01:01:01. That gives "0日 1时 1分 1秒", because %2d pads with a space and DAY_OF_YEAR 1 becomes
	 * 0 days. A duration of a year or more wraps.
	 */
	private String formatTime(long time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return String.format("%d日%2d时%2d分%2d秒",cal.get(Calendar.DAY_OF_YEAR) - 1,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
	}
	
	/**
	 * Looks up the run environment state for runName within the executor's project, using a fresh
	 * session that is always closed, even when the DAO throws.
	 */
	public int getRunEnvState(String runName) throws Exception{
		Session session = this.openSession();
		try {
			rtDao.setSession(session);
			return rtDao.getRunEnvState(runName, runStatePane.getExecutor().getProjectID());
		} finally {
			this.closeSession(session);
		}
	}
	
	public boolean isPlanedRun(String runName) throws Exception{
		Session session = this.openSession();
		try {
			rtDao.setSession(session);
			return rtDao.isPlanedRun(runName, runStatePane.getExecutor().getProjectID());
		} finally {
			this.closeSession(session);
		}
	}
	
	public RunStatePane getRunStatePane() {
		return runStatePane;
	}
	
	/**
	 * Resets every counter and both times before starting, so the figures of an earlier run never
	 * carry over.
	 */
	public void startRun(String name,String arg,String desc,boolean replaceExistsDB,List<WorkLineVo> selectedInfos,int autoType,String newsqlIn) throws Exception{
		totalCom = 0;
		successCom = 0;
		failedCom = 0;
		totalCase = 0;
		successCase = 0;
		failedCase = 0;
		elapsedTime = 0;
		restTime = 0;
		setStartTimer(sdf.format(new Date(System.currentTimeMillis())));
		// When the runner reports state 3 or 4, the set to run is reset to the original set and
		// refilled from the database before the executors start.
		if(setRunner.getState() == 3 || setRunner.getState() == 4){
			setToRun = originSet;
			setToRun.setGroup(null);
			Session session = this.openSession();
			try {
				setDao.setSession(session);
				setDao.fillTestSet(setToRun.getName(), setToRun.getTableName(), setToRun, runStatePane.getExecutor().getProjectID().toString());
			} finally {
				this.closeSession(session);
			}
		}
		// The work-line executors are started before the set run is handed to the runner.
		setRunner.WLExecutorStartRun(selectedInfos);
		setRunner.startRun(name,setToRun,null,desc,replaceExistsDB,autoType,newsqlIn);
	}
	/**
	 * 自动化任务启动
	 * @param taskBean  封装的自动化的内容
	 * @param selectedInfos 执行机的内容
	 */
	public void startTaskRun(TaskManageBean taskBean,List<WorkLineVo> selectedInfos) throws Exception{
		totalCom = 0;
		successCom = 0;
		failedCom = 0;
		totalCase = 0;
		successCase = 0;
		failedCase = 0;
		elapsedTime = 0;
		restTime = 0;
		setStartTimer(sdf.format(new Date(System.currentTimeMillis())));
		if(setRunner.getState() == 3 || setRunner.getState() == 4){
			setToRun = originSet;
			setToRun.setGroup(null);

			Session session = this.openSession();
			try {
				setDao.setSession(session);
				setDao.fillTestSet(setToRun.getName(), setToRun.getTableName(), setToRun, runStatePane.getProjectID().toString());
			} finally {
				this.closeSession(session);
			}
		}
		setRunner.WLExecutorStartRun(selectedInfos);
		setRunner.startTaskRun(taskBean,setToRun);
	}
	
	public void suspendRun(){
		setRunner.suspend();
	}
	
	public void stopRun(){
		// Asks the runner to stop with the code 3.
		setRunner.stopRun(3);
	}
	
	public void releaseResources(){
		setRunner.releaseResources();
	}
	
	public void releaseOtherResources(int errorcode){
		setRunner.releaseOtherResources(errorcode);
	}
	
	public void resume() throws Exception{
		setRunner.resume();
	}

	@Override
	public void runnerStarted() {
		if(timer == null){	
			setStartTimer(sdf.format(new Date(System.currentTimeMillis())));
			timer = new Timer();
			timer.schedule(new TimeCalTask(), 0, 1000);
		}
	}

	@Override
	public void runnerStopping() {
		
	}

	@Override
	public void runnerStopped() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		setRestTimer("0日00时00分00秒");
	}
	@Override
	public void caseStarted(AbstractCase tcase) {
		
	}

    private int taskType=0;
    
    /**
     * The ten most recent failed cases, newest first; ZTfailCase is filled alongside it with the
     * same entries, and RunningCase keeps the ten most recent passed cases.
     */
    private LinkedList<AbstractCase> failCase = new LinkedList<AbstractCase>(); 
    private LinkedList<AbstractCase> ZTfailCase = new LinkedList<AbstractCase>(); //失败用例
    private LinkedList<AbstractCase> RunningCase = new LinkedList<AbstractCase>(); //运行中用例
    
	/**
	 * Static, so the call count used by getWlExecutorALLCase is shared by every RunState instance
	 * and is never reset.
	 */
	private static int times=0;
	/**
	 * 获取扩展信息相关参数
	 */
	String[][] atfshowextendinfo = {};
	/**
	 * 执行用例
	 *当用例执行完成后，调用这个方法
	 */
	@Override
	public void caseFinished(AbstractCase tcase) {
		
		// A null case, or one without a parent, changes no statistics and logs nothing.
		if(tcase == null){
			return;
		}
		AbstractCase ac = tcase.getACParent();
		
		if(ac != null) {
			if(ac.getAtf_show_extend_info()!=null) {//扩展信息赋值
				
				
				String Extendinfo = ac.getAtf_show_extend_info();

				// Removes the braces and splits rows on ";" and cells on ",". For example
				// "{a,b,c,d,e;f,g,h,i,j}" gives two rows of five cells each.
				Extendinfo = Extendinfo.replace("{", "");
				Extendinfo = Extendinfo.replace("}", "");
				String[] aRows = Extendinfo.split(";");
				String[][] ablogList = new String[aRows.length][];
				for (int i = 0; i < aRows.length; i++) {
					String[] aCells = aRows[i].split(",");
					ablogList[i] = new String[aCells.length];
					for (int j = 0; j < aCells.length; j++) {
						ablogList[i][j] = aCells[j];
					}
				}	
				atfshowextendinfo = ablogList;
				System.out.println(atfshowextendinfo);
			}
			
			// Type 2 items update the component counters; state 2 counts as success and any other
			// state as failure.
			if(tcase.getType() == 2){
				
				if(tcase.getState()!=2){
					failedCom++;
				}else{
					successCom++;
				}
				
				//更新已成功和失败的Com
				double rate = (double) ( elapsedTime * (totalCom-(failedCom+successCom)) ) / (failedCom+successCom);
				if(rate>1000){
					restTime = Math.round(rate )+ restTimeOffset;
				}else{
					restTime = Math.round(rate );
				}
				logger.info("failedCom:"+failedCom);
				logger.info("successCom"+successCom);
			}else if(tcase.getType() == 0){
				
				logger.info("...TestCase:"+tcase.getName()+"..."+"state:"+tcase.getState());
				Integer[] nums=null;
				Integer[] numall=null;
				//工作线上的用例类型统计
				if(wlExecutorCase.containsKey(tcase.getExecuteIp())){
					nums=wlExecutorCase.get(tcase.getExecuteIp());
				}else{
					nums=new Integer[2];
					nums[0]=0;
					nums[1]=0;
				}
				if(tcase.getState()!=2){
					nums[1]++;
				}else{
					nums[0]++;
				}
				wlExecutorCase.put(tcase.getExecuteIp(), nums);
				//工作线上的所有用例统计
				if(wlExecutorCaseAll.containsKey(tcase.getExecuteIp()+":"+tcase.getExecutePort())){
					numall=wlExecutorCaseAll.get(tcase.getExecuteIp()+":"+tcase.getExecutePort());
				}else{
					numall=new Integer[2];
					numall[0]=0;
					numall[1]=0;
				}
				
				if(tcase.getState()!=2){
					numall[1]++;
				}else{
					numall[0]++;
				}
				wlExecutorCaseAll.put(tcase.getExecuteIp()+":"+tcase.getExecutePort(), numall);
				//项目集总的用例统计
				if(pro_set_runtotal.containsKey(tcase.getProjectId()+"_"+tcase.getACParent().getProName())) {
					String setName = tcase.getSetName()+"_"+tcase.getACParent().getName();
					if(pro_set_runtotal.get(tcase.getProjectId()+"_"+tcase.getACParent().getProName()).containsKey(setName)) {
						Map<String, Integer[]> set = pro_set_runtotal.get(tcase.getProjectId()+"_"+tcase.getACParent().getProName());
						Integer[] total = set.get(setName);
						total[1]=total[1]+1;
						set.put(setName, total);
					}
				}else {
					logger.info("###############################################1");
				}
				//需求总的用例统计
				
				if(pro_req_runtotal.containsKey(tcase.getProjectId()+"_"+tcase.getACParent().getProName())) {
					String key =null;
					if(tcase.getReqName()==null) {
						logger.info("##########################################req is null...."+tcase.getName()+"..."+tcase.getTableName());
						// The requirement key is "reqId_reqName", or "reqId_NoReq" when there is
						// no requirement name.
						key = tcase.getFk_req_id()+"".concat("_").concat("NoReq");
					}else {
						key = tcase.getFk_req_id()+"".concat("_").concat(tcase.getReqName());
					}
					
					if(pro_req_runtotal.get(tcase.getProjectId()+"_"+tcase.getACParent().getProName()).containsKey(key)) {
						Map<String, Integer[]> reqs = pro_req_runtotal.get(tcase.getProjectId()+"_"+tcase.getACParent().getProName());
						Integer[] req = reqs.get(key);
						// For a known requirement, index 1 grows and index 2 shrinks for every
						// finished case whatever its state, and index 3 grows only for failures.
						req[1]=req[1]+1;
						req[2]=req[2]-1;
						if(tcase.getState()!=2){
							req[3]=req[3]+1;
						}
						reqs.put(key, req);
					}else {
						logger.info("###############################################2"+key);
					}
				}else {
					logger.info("###############################################3 pro_req_runtotal.size():"+pro_req_runtotal.size());
				}
				if(tcase.getState()!=2){
					// Each recent-case list is trimmed before the new case is added at the front,
					// so it never holds more than ten entries; the cast assumes every finished
					// case is a TestSet.
					if(this.failCase.size() >= 10){
						this.failCase.removeLast();
						
					}
					if(this.ZTfailCase.size() >= 10){
						this.ZTfailCase.removeLast();
						
					}
					TestSet ct = (TestSet)tcase;
					ct.setExceptEndTime(sdf.format(new Date(System.currentTimeMillis())));
					ct.setProName(ct.getACParent().getProName());
				
					this.failCase.addFirst(ct);
					this.ZTfailCase.addFirst(ct);
					failedCase ++;
				} else if(tcase.getState()==2){
					if(this.RunningCase.size() >= 10){
						this.RunningCase.removeLast();
						
					}
					TestSet ct = (TestSet)tcase;
					ct.setExceptEndTime(sdf.format(new Date(System.currentTimeMillis())));
					ct.setProName(ct.getACParent().getProName());
					this.RunningCase.addFirst(ct);
					successCase++;
				}
				
				logger.info("failedCase"+failedCase);
				logger.info("successCase"+successCase);
			}
			
			logCaseFinished(AbstractCase.typeNames[tcase.getType()] + " [" + tcase.getFullName() + "] 运行 [" + AbstractCase.stateNames[tcase.getState()] + "]");
			
			// Climbs the parent chain to the first type 3 ancestor; the summary below is rebuilt
			// from that ancestor's children, each cast to TestSet.
			for(;ac!=null && ac.getType() != 3;){
				ac = ac.getACParent();
			}
			if(ac != null && ac.getType() == 3) {
				Vector<AbstractCase> children = ((TestSet)ac).getChildren();
				JSONArray jsonArr = new JSONArray();
				int count = children.size();
				for(int i=0;i<count;i++){
					TestSet childSet = (TestSet) children.get(i);
					JSONObject json = new JSONObject();
					json.put("name", childSet.getName()); 
					json.put("success", childSet.getSuccessCount());
					json.put("fail", childSet.getFailedCount());
					jsonArr.add(json);
				}
				setRunningSetLog(jsonArr.toString());
				return;
			}
		}
	}
	
	public void logCaseFinished(String logText){
		// When the flag is 1 the buffer is emptied before each append, so only the latest line is
		// kept; any other value keeps all lines.
		if(runningLogFlag == 1){
			runningLog.delete(0, runningLog.length());
		}
		runningLog.append(logText + "\n");
	}
	
	public String getRunningSetLog() {
		return runningSetLog.toString();
	}
	
	/**
	 * A null flag is ignored; a non-numeric flag throws NumberFormatException from parseInt.
	 */
	public void setRunningLogFlag(String flag){
		if(flag != null){
			runningLogFlag = Integer.parseInt(flag);
		}
	}

	public void setRunningSetLog(String runningSetLog) {
		this.runningSetLog = runningSetLog;
	}

	@Override
	public void totalCaseAvailable(int total) {
		totalCase = total;
		
	}

	@Override
	public void totalComAvailable(int total) {
		totalCom = total;
	}
	
	@Override
	public void actionPerformed(Object source, Object[] args) {
	
	}
	
	public int getRunnerState(){
		return this.setRunner.getState();
	}

	public Vector<WLInfo> getWLInfos(String[] ips) {
		return this.setRunner.getWorkLineInfos(ips);
	}

	public List<WorkLineVo> getWorkLines(List<String> ips) {
		return this.setRunner.getWorkLines(ips);
	}

	public List<String> findAvailableIps() {
		return this.setRunner.findAvailableIps();
	}
	
	public ITCRunner getSetRunner() {
		return setRunner;
	}

	public TestSet getSetToRun() {
		return setToRun;
	}

	public TestSet getOriginSet() {
		return originSet;
	}

	public int getTotalCom() {
		return totalCom;
	}

	public int getTotalCase() {
		return totalCase;
	}

	public int getFailedCom() {
		return failedCom;
	}

	public int getFailedCase() {
		return failedCase;
	}

	public int getSuccessCom() {
		return successCom;
	}

	public int getSuccessCase() {
		return successCase;
	}

	public static long getZoneOffset() {
		return zoneOffset;
	}

	public SimpleDateFormat getSdf() {
		return sdf;
	}

	public SimpleDateFormat getSdft() {
		return sdft;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public long getRestTime() {
		return restTime;
	}

	public Timer getTimer() {
		return timer;
	}

	public long getRestTimeOffset() {
		return restTimeOffset;
	}

	public IRuntimeDAO getRtDao() {
		return rtDao;
	}

	public ISetDAO getSetDao() {
		return setDao;
	}

	public String getRunningLog() {
		return runningLog.toString();
	}

	public void setRunStatePane(RunStatePane runStatePane) {
		this.runStatePane = runStatePane;
	}

	public String getRunTimer() {
		return runTimer;
	}

	public void setRunTimer(String runTimer) {
		this.runTimer = runTimer;
	}

	public void setRestTime(long restTime) {
		this.restTime = restTime;
	}

	public String getRestTimer() {
		return restTimer;
	}

	public void setRestTimer(String restTimer) {
		this.restTimer = restTimer;
	}

	public String getStartTimer() {
		return startTimer;
	}

	public void setStartTimer(String startTimer) {
		this.startTimer = startTimer;
	}

	/**
	 * Each session comes from the shared Hibernate factory; callers close it through closeSession,
	 * normally in a finally block.
	 */
	public Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	public void closeSession(Session session){
		session.close();
	}
	
	public void setAutoRunImagePath(String autoRunImagePath_) {
		
		this.autoRunImagePath = autoRunImagePath_;
	}
	public String getAutoRunImagePath() {
		return autoRunImagePath;
	}
	public Integer getRunType() {
		return runType;
	}
	public void setRunType(Integer runType) {
		this.runType = runType;
	}

	//项目集总的用例统计
	private Map<String,Map<String,Integer[]>> pro_set_runtotal=new HashMap<String, Map<String,Integer[]>>();
	/**
	 * Both maps are keyed by "projectId_proName", with inner maps keyed by set or requirement and
	 * holding count arrays. The runner replaces each whole map through the setList_ callbacks, and
	 * caseFinished updates the arrays in place.
	 */
	private Map<String,Map<String,Integer[]>> pro_req_runtotal=new HashMap<String, Map<String,Integer[]>>();
	@Override
	public void setList_reqTotalCaseAvailable(Map<String,Map<String,Integer[]>> reqList) {
		pro_req_runtotal=reqList;
		logger.info("pro_req_runtotal"+pro_req_runtotal);
	}
	
	//每个需求总的用例
	public List getPro_req_runtotal() {
		// Produces one JSON row per project and requirement, labelling indexes 0 to 3 as total,
		// pass, nopass and fail. Progress is pass × 100 / total with one decimal, so 3 of 8 gives
		// "37.5". A total of 0 gives a non-finite float.
		List setList= new ArrayList();
		for(String key:pro_req_runtotal.keySet()) {
			Map<String, Integer[]> set = pro_req_runtotal.get(key);
			for(String setkey : set.keySet()) {
				Integer[] total=set.get(setkey);
				JSONObject json = new JSONObject();
				json.put("proName",key);
				json.put("reqName",setkey);
				json.put("total", total[0]);
				json.put("pass", total[1]);
				json.put("nopass", total[2]);
				json.put("fail", total[3]);
				float percent = total[1]*100.0f/total[0];
				DecimalFormat df = new DecimalFormat("0.0");
				String jindu= df.format(percent);
				json.put("jindu", jindu);
				setList.add(json);
			}
		}
		return setList;
	}

	@Override
	public void setList_setTotalCaseAvailable(Map<String,Map<String,Integer[]>> setList) {
		pro_set_runtotal=setList;
		logger.info("pro_set_runtotal:"+pro_set_runtotal.size());
	}
	public List getPro_set_runtotal() {
		List setList= new ArrayList();
		for(String key:pro_set_runtotal.keySet()) {
			Map<String, Integer[]> set = pro_set_runtotal.get(key);
			for(String setkey : set.keySet()) {
				Integer[] total=set.get(setkey);
				JSONObject json = new JSONObject();
				json.put("proName",key);
				json.put("setName",setkey);
				// Status 0 means nothing counted yet, 1 means the count reached the total, and 2
				// means in between; intValue() is needed because == on two Integer objects
				// compares references.
				if(total[1]==0) {
					json.put("progress", "0%");
					json.put("status", 0);
					json.put("progressStyle", "{width:0%}");
				}else if(total[0].intValue()==total[1].intValue()){
					json.put("status", 1);
					json.put("progress", "100%");
					json.put("progressStyle", "{width:100%}");
				}else {
					json.put("status", 2);
					json.put("progress", StringUtil.getDoubleString(total[1], total[0]));
					json.put("progressStyle", "{width:"+StringUtil.getDoubleString(total[1], total[0])+"}");
				}
				setList.add(json);
			}
		}
		return setList;
	}
	public String checkWorkLineAvaliable(List<WorkLineVo> executorToStart) {
		return this.setRunner.checkWorkLineAvaliable(executorToStart);
	}
	
	/**
	 * Per-IP and per-"ip:port" arrays of [success, fail], filled by caseFinished;
	 * ConcurrentHashMap allows puts while the getters iterate.
	 */
	private Map<String,Integer[]> wlExecutorCase= new ConcurrentHashMap<>();
	private Map<String,Integer[]> wlExecutorCaseAll= new ConcurrentHashMap<>();
	/**
	 * Works like setSet but does not touch the DAO session.
	 */
	public void setTaskSet(TestSet set){
		if(originSet != set){
			set.setPlaninialized(true);
			originSet = set;
			setToRun = originSet;
			setToRun.setGroup(null);
		}
	}
	
	public String getExecutorSysInfo(){
		// Builds one line per executor IP with its system info; with no entries it returns an
		// empty string.
		if(executorSysInfo.size() > 0){
			Iterator iter = executorSysInfo.entrySet().iterator();
			StringBuffer sb = new StringBuffer();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
				sb.append("IP:"+entry.getKey()).append("  执行器信息：" + entry.getValue()) .append("\n");
			}
			return sb.toString();
		}
		return "";
	}
	
	public void setExecutorSysInfo(String ip, String sysInfo) {
		// Entries with a null or empty IP, or empty info, are dropped; a repeated IP replaces the
		// earlier info.
		if(ip == null || "".equals(ip) || "".equals(sysInfo)){
			return;
		}
		executorSysInfo.put(ip, sysInfo);
	}
	Map<String,Integer> executeNum;
	Map<String,Integer> projectComNum = null;
	Map<String,Integer> projectCaseNum;
	private String runName;
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	public int getTaskType(){
		return taskType;
	}
	/**
	 * Uses the runName field, so setRunName must be called first.
	 */
	public void saveRunIpTime(TestSet set, List<WorkLineVo> selectedInfos) throws Exception {
		Session session = this.openSession();
		try {
			rtDao.setSession(session);
			rtDao.insertRunIpTime(runName, set, selectedInfos);
		} finally {
			this.closeSession(session);
		}
	}
	
	public void deleteRunIpTime(){
		// Only task type 0 deletes its run IP records; a DAO error is printed and not passed on,
		// and the session is still closed.
		if (taskType == 0) {
			Session session = this.openSession();
			try {
				rtDao.setSession(session);
				rtDao.deleteRunIpTime(runName);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				this.closeSession(session);
			}
		}
	}
	//获取执行失败用例列表
	@SuppressWarnings("unchecked")
	public List getFailCase() {
		List list = new ArrayList();
		JSONObject bean = null;
		TestSet tc;
		for(AbstractCase cb:failCase){
			tc = (TestSet) cb;
			bean = new JSONObject();
			bean.put("projectId", tc.getProjectId());
			bean.put("runName", tc.getRunName());
			bean.put("tableName", tc.getTableName());
			bean.put("proName", tc.getProjectId()+"_"+tc.getProName());
			bean.put("runner", tc.getExecuteIp());
			bean.put("caseName", tc.getName());
			bean.put("runTime", tc.getExceptEndTime());
			list.add(bean);
		}
		return list;
	}
	
	/**
	 * Same rows as getFailCase, built from the parallel list and tagged with runState "3";
	 * getRunningCase tags passed cases with "2".
	 */
	public List getZTFailCase() {
		List list = new ArrayList();
		JSONObject bean = null;
		TestSet tc;
		for(AbstractCase cb:ZTfailCase){
			tc = (TestSet) cb;
			bean = new JSONObject();
			bean.put("projectId", tc.getProjectId());
			bean.put("runName", tc.getRunName());
			bean.put("tableName", tc.getTableName());
			bean.put("proName", tc.getProjectId()+"_"+tc.getProName());
			bean.put("runner", tc.getExecuteIp());
			bean.put("caseName", tc.getName());
			bean.put("runTime", tc.getExceptEndTime());
			bean.put("runState", "3");
			list.add(bean);
		}
		return list;
	}
	
	public List getRunningCase() {
		List list = new ArrayList();
		JSONObject bean = null;
		TestSet tc;
		for(AbstractCase cb:RunningCase){
			tc = (TestSet) cb;
			bean = new JSONObject();
			bean.put("projectId", tc.getProjectId());
			bean.put("runName", tc.getRunName());
			bean.put("tableName", tc.getTableName());
			bean.put("proName", tc.getProjectId()+"_"+tc.getProName());
			bean.put("runner", tc.getExecuteIp());
			bean.put("caseName", tc.getName());
			bean.put("runTime", tc.getExceptEndTime());
			bean.put("runState", "2");
			list.add(bean);
		}
		return list;
	}
	
	public List getWlExecutorCase() {
		List wls = new ArrayList();
		JSONObject obj=null;
		// After each IP is reported its counters are set back to zero in place, so every call
		// returns only the counts since the previous call.
		for(String key :wlExecutorCase.keySet()){
			Integer[] num=wlExecutorCase.get(key);
			obj =new JSONObject();
			obj.put("executorIp",key);
			obj.put("success", num[0]);
			obj.put("fail", num[1]);
			wls.add(obj);
			num[0]=0;
			num[1]=0;
			wlExecutorCase.put(key, num);
		}
		System.out.println("==========2222222222==============="+wls);
		return wls;
	}

	public List getWlExecutorALLCase()
	{
		times++;
		List wls = new ArrayList();
		JSONObject obj=null;
		for(String key :wlExecutorCaseAll.keySet()){
			Integer[] num=wlExecutorCaseAll.get(key);
			obj =new JSONObject();

			// Unlike getWlExecutorCase this does not reset counts. The third value is total × 360
			// / times in integer arithmetic, so 20 cases at call 4 gives 1,800; times grows on
			// every call.
			Integer[] CaseAll=new Integer[3];
			CaseAll[0]=num[0]+num[1];
			CaseAll[1]=num[0];
			CaseAll[2]=(num[0]+num[1])*360/times;

			obj.put("name",key);
			obj.put("xdata","['执行总数','成功数','执行效率(N/h)']");
			obj.put("ydata",CaseAll);
			obj.put("type","bar");
			obj.put("times",times);

			wls.add(obj);
			wlExecutorCaseAll.put(key, num);
		}
		System.out.println("==========2222222222==============="+wls+"===="+times);
		return wls;
	}

	public List getProjectList() {
		List projectList = new ArrayList();
		for(String key:pro_set_runtotal.keySet()) {
			Map<String, Integer[]> set = pro_set_runtotal.get(key);
			for(String setkey : set.keySet()) {
				Integer[] total=set.get(setkey);
				JSONObject json = new JSONObject();
				json.put("proName",key);
				json.put("setName",setkey);
				// Each set becomes a point whose x is count index 0 and whose y is count index 1.
				json.put("x",total[0]);
				json.put("y",total[1]);
				projectList.add(json);
			}
		}
		return projectList;
	}
	public List getAtf_show_extend_List() {
		List list = new ArrayList();
		// A row with fewer than five cells makes this throw ArrayIndexOutOfBoundsException.
		for(int i=0;i<atfshowextendinfo.length;i++) {
			JSONObject json = new JSONObject();
			json.put("serverName",atfshowextendinfo[i][0]);
			json.put("serverVersion",atfshowextendinfo[i][1]);
			json.put("serverIP",atfshowextendinfo[i][2]);
			json.put("serverStates",atfshowextendinfo[i][3]);
			json.put("serverTime",atfshowextendinfo[i][4]);
			list.add(json);	
		}
		
		System.out.println("==========2222222222==============="+list);
		return list;
		
	}
	
}
