/*
 * Serves the executor page: each public method takes JSON parameters, hands them to the DAO fields
 * set up from the factories below, and usually answers with a JSONObject whose "flag" stays true
 * unless an exception is caught, logged and turned into false. The longest path is
 * findAvailableRunnerList. It opens one Hibernate session and shares its connection with
 * getRunners, countRunTime, getMyRunTime and compareTimes. That chain drops runners whose booked
 * or running time windows overlap the window the new task would need. findAllDeviceFromExe asks
 * each runner remotely for devices that are not in use and stores them through the DAO. The
 * list-returning wrappers near the end swallow exceptions and hand back the list they started
 * with.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.TaskTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.runner.TCRunner;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.execute.RemoteExecute;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.agent.vo.MRDevice;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.manualtest.dao.module.AllRunBean;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AndroidMobileType;
import com.ixvavex.manualtest.dao.module.AppPerformBean;
import com.ixvavex.manualtest.dao.module.BrandNumBean;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.MailAddress;
import com.ixvavex.manualtest.dao.module.OsNumBean;
import com.ixvavex.manualtest.dao.module.PerformanceDataBean;
import com.ixvavex.manualtest.dao.module.RunnerBean;
import com.ixvavex.manualtest.dao.module.cameraNumBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.component.ComponentTreeNode;
import com.norvono.dbi.apkBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 *EXTExecutor页面的
 */
public class EXTExecutorServiceImpl extends CommanServiceImpl implements EXTExecutorService{

	/**
	 * Class-wide logger; inside compareTimes a local JSONObject also named log hides this field.
	 */
	Logger log=Logger.getLogger(EXTExecutorServiceImpl.class);
	/**
	 * Main data access object for runners, devices, tasks, task logs and performance data; fetched
	 * once per service instance from the factory.
	 */
	private IEXTExecutorDAO exectDAO = FlexDAOFactory.getInstance().getEXTExecutorDAO();
	/**
	 * Gives set case counts to countRunTime and the set tree to loadSetByParentId.
	 */
	protected ISetDAO setDao = FlexDAOFactory.getInstance().getSetDAO();
	
	/**
	 * Only used by countRunTime to load the auto-run configuration: per-case seconds for each work
	 * line type and the reserve percentage.
	 */
	private IEmailManageDAO emailMangeDAO = DAOFactory.getInstance().getEmailManageDAO();
	/**
	 * Used by compareTimes to read the time windows of runners that are currently executing.
	 */
	private IRuntimeDAO runTimeDao = DSDAOFactory.getInstance().getRuntimeDAO();
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles every single quote so the value stays inside one quoted SQL literal, e.g. it's
		// becomes it''s. A null input gives null, which string concatenation later writes as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * The flag is the inverse of the DAO answer: the DAO reports the name as present, so flag
	 * becomes false. A missing parameter or a DAO error also gives false, so callers cannot tell a
	 * taken name from a failure.
	 */
	@Override
	public JSONObject checkRunNameIsExist(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			String runName = param.getString("runName");
			Integer projectId = param.getInt("projectId");
			
			boolean flag = exectDAO.checkRunNameIsExist(projectId,runName);
			if(flag) returnJson.put("flag", false);
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * Same inverted flag as checkRunNameIsExist, but the name is checked against a task id instead
	 * of a project id.
	 */
	@Override
	public JSONObject checkRunNameIsExist1(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			String runName = param.getString("runName");
			int taskId = param.getInt("taskId");
			System.out.println("====@@@===="+taskId);
			boolean flag = exectDAO.checkRunNameIsExist1(runName,taskId);
			if(flag) returnJson.put("flag", false);
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * Returns the project's devices under "deviceList"; any failure leaves only flag false.
	 */
	@Override
	public JSONObject findAllDeviceList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			Integer projectId = param.getInt("projectId");
			List<DeviceBean> deviceList = exectDAO.findAllDeviceList(projectId);
			returnJson.put("deviceList", deviceList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * deviceList arrives as a JSON array string and is parsed before the DAO call. A parse error
	 * or DAO error gives flag false, and nothing is saved by this method.
	 */
	@Override
	public JSONObject saveDeviceList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			JSONArray jsonArr = new JSONArray();
			Integer projectId = param.getInt("projectId");
			String str = param.getString("deviceList");
			 
			
			exectDAO.saveDeviceList(JSONArray.fromObject(str),projectId);
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * Loads every runner of the project, then filters the list in place by workLineType. "-1"
	 * keeps all. "0" and "1" drop runners with exec_state 2 or exec_type 3. Any other value drops
	 * exec_state 2 or exec_type 2.
	 */
	@Override
	public JSONObject findAllRunnerList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			Integer projectId = param.getInt("projectId");
			String workLineType = param.getString("workLineType");//如果等于-1则查询所有的
			
			List<RunnerBean>  runnerList = exectDAO.findAllRunnerList(null,projectId);
			
			if(!("-1").equals(workLineType)){
				List<RunnerBean> aList = new ArrayList();
				List<RunnerBean> tList = new ArrayList();
				
				// Each removal is followed by i-- so the element shifted into the freed slot is
				// checked on the next pass.
				for(int i=0;i<runnerList.size();i++){
					RunnerBean bean = runnerList.get(i);
					if("0".equals(workLineType)){ //自动化
						if(2 == bean.getExec_state() || 3 == bean.getExec_type()){
							runnerList.remove(i--);
						}
					}
					else if("1".equals(workLineType)){ //性能
						if(2 == bean.getExec_state() || 3 == bean.getExec_type()){
							runnerList.remove(i--);
						}
						
					}
					else{ //接口
						if(2 == bean.getExec_state() || 2 == bean.getExec_type()){
							runnerList.remove(i--);
						}
					}
				}
				// For type "0", a runner is dropped when its IP equals the IP of the last runner
				// kept. Only neighbours are compared, so the result depends on DAO order: IPs
				// A,A,B,A become A,B,A.
				if("0".equals(workLineType)){ //自动化
					String execIp = "";
					for(int i=0;i<runnerList.size();i++){
						RunnerBean bean = runnerList.get(i);
						if(!"".equals(execIp) && execIp.equals(bean.getExec_Ip())){
							runnerList.remove(i--);
						}
						else
							execIp = bean.getExec_Ip();
					}
				}
			}
			
			//返回还剩下的IP数据出去
			
			returnJson.put("runnerList", runnerList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}
	

	/**
	 * Expects workLineType, runnerIp, projectId, startTime, messiontType and setNames. It loads
	 * candidate runners, estimates the new task's time window, and for type "0" removes runners
	 * that are busy in that window. The window itself is returned as formatted startTime and
	 * endTime.
	 */
	@Override
	public JSONObject findAvailableRunnerList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Session session = null;
		Connection conn = null;
		try{
			// The one connection taken here is passed to getRunners, countRunTime and
			// compareTimes. It is closed in the finally block, whichever way the method ends.
			session = openSession();
			conn = session.connection();
			String workLineType = param.getString("workLineType");//如果等于-1则查询所有的
			List<RunnerBean> runnerList = getRunners(conn,param);
			

			Integer projectId = param.getInt("projectId");
			String startTime = param.getString("startTime");
			int messiontType = param.getInt("messiontType");
			
			// setNames is a JSON array string of set names. Right after this, countRunTime turns
			// it into a duration in milliseconds, and getMyRunTime turns that duration and
			// startTime into the task's start/end window.
			String setName = param.getString("setNames");
			
			//计算case运行时间
			long caseRunTime = countRunTime(conn, JSONArray.fromObject(setName),projectId,workLineType);
			
			//自己的运行时间
			JSONObject myRunTime = getMyRunTime(startTime,caseRunTime,messiontType);
			
			// Time-conflict filtering and the "wrongIp" key only happen for work line "0" with at
			// least one runner. Other types return the getRunners result unchanged apart from the
			// window dates.
			if("0".equals(workLineType) && runnerList.size() > 0){
				String wrongIp = "";
				Map<String,JSONArray> runnerMap = new HashMap<String,JSONArray>();
				StringBuilder unUsedIps = new StringBuilder();
				for(RunnerBean runner : runnerList){
					if(unUsedIps.length() > 0){
						unUsedIps.append(" or ");
					}
					unUsedIps.append(" exec_ip='").append(runner.getExec_Ip()).append(":").append(runner.getExec_Port()).append("'");
					runnerMap.put(runner.getExec_Ip()+":"+runner.getExec_Port(), new JSONArray());
				}
				// Holds the ip:port keys that have at least one overlapping window. A key can
				// appear more than once, but only contains() is used on it below.
				List<String> dumpRunners = compareTimes(conn,unUsedIps.toString(), runnerMap, myRunTime, messiontType);
				
                      for(int i=0;i<runnerList.size();i++){
					RunnerBean bean = runnerList.get(i);
					// For an immediate task (messiontType 2), runners with exec_state 2 are
					// removed as well. Every removed runner adds its IP plus a space to wrongIp,
					// which is returned to the page.
					if(messiontType==2 && bean.getExec_state() == 2){
						runnerList.remove(i--);
						wrongIp += bean.getExec_Ip() + " ";
						continue;
					}
					if(dumpRunners.contains(bean.getExec_Ip()+":"+bean.getExec_Port())){
						runnerList.remove(i--);
						wrongIp += bean.getExec_Ip() + " ";
					}
				}
				List<RunnerBean> rList = new ArrayList<RunnerBean>();
				// runnerIp narrows the survivors once more. An "ip:port" entry must match both IP
				// and port, and a bare entry matches the IP alone. A runner matching several
				// entries is added several times. If nothing matches, the unnarrowed list is kept.
				String runnerIps = param.getString("runnerIp");
				JSONArray runnerIp =JSONArray.fromObject(runnerIps);
				if(runnerIp.size()>0){
					for(int i=0;i < runnerList.size();i++){
						RunnerBean bean = runnerList.get(i);
						for(int k=0;k < runnerIp.size();k++){
							if(runnerIp.getString(k).contains(":")){
								if(bean.getExec_Ip().equals(runnerIp.getString(k).split(":")[0]) && bean.getExec_Port().equals(runnerIp.getString(k).split(":")[1])){
									rList.add(bean);
								}
							}else if(bean.getExec_Ip().equals(runnerIp.getString(k))){
								rList.add(bean);
							}
							
						}
					}
					if(rList.size() > 0){
						runnerList = rList;
					}	
				}
				returnJson.put("wrongIp", wrongIp);
			}

			// The window is in epoch milliseconds from getMyRunTime and is formatted back to date
			// strings for the page.
			returnJson.put("startTime", StringUtil.getFormatDate(new Date(myRunTime.getLong("startTime"))));
			returnJson.put("endTime", StringUtil.getFormatDate(new Date(myRunTime.getLong("endTime"))));
			returnJson.put("runnerList", runnerList);
					
		}
		catch(Exception ex){
			ex.printStackTrace();
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}finally{
			closeSession(null, null, conn,session);
		}
		return returnJson;
	}
	/**
	 * "ips" is a comma-separated list of numeric ids, e.g. "3, 7", which becomes " id = 3 or  id =
	 * 7". Each id goes through Long.parseLong, so one non-numeric or empty entry aborts before the
	 * DAO call and returns flag false.
	 */
	@Override
	public JSONObject deleteRunnerIp(JSONObject param) {
		JSONObject json = new JSONObject();
		try{
			json.put("flag", true);
			String str = param.getString("ips");
			String[] ips = str.split(",");
			StringBuffer sb = new StringBuffer();
			
			for(int i=0;i<ips.length;i++){
				if(sb.length()>0)
					sb.append(" or ");
				sb.append(" id = ").append(Long.parseLong(ips[i].trim()));
			}
			
			exectDAO.deleteRunnerIp(sb.toString());
			
			return json;
		}catch(Exception e){
			json.put("flag", false);
			log.error(e.getMessage());
		}
		return json;
	}
	
	/**
	 * Loads runners matching the runnerIp JSON array, then removes exec_types that do not serve
	 * the work line. "0" and "1" remove 3, 4 and 5; "3" removes 2, 3 and 5; "2" removes 2, 4 and
	 * 5; "4" removes 2, 3 and 4. "-1" and any other value keep everything.
	 */
	public List<RunnerBean> getRunners(Connection conn,JSONObject param) throws Exception{
		String workLineType = param.getString("workLineType");
		List<RunnerBean> runnerList = new ArrayList();
        String runnerIps = param.getString("runnerIp");
        
        JSONArray runnerIp = JSONArray.fromObject(runnerIps);
        // The check is on the raw string, so one entry containing a colon sends the whole array to
        // the IP-and-port query.
        if(runnerIps.contains(":")){
        	 runnerList = exectDAO.queryRunnerByIPAndPort(conn,runnerIp);
        }else{
        	runnerList =  exectDAO.queryRunnerByIP(conn,runnerIp);
        }
		if(!("-1").equals(workLineType)){
			
			// exec_type holds a single value, so at most one check per branch can fire on each
			// pass, and a single i-- keeps the index right.
			for(int i=0;i < runnerList.size();i++){
				RunnerBean bean = runnerList.get(i);
				if("0".equals(workLineType) || "1".equals(workLineType)){
					if(3 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(4 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(5 == bean.getExec_type()){
						runnerList.remove(i--);
					}
				}
				else if("3".equals(workLineType)){
					if(2 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(3 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(5 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					
				}
				else if("2".equals(workLineType)){
					if(2 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(4 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(5 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					
				}
				else if("4".equals(workLineType)){
					if(2 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(4 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					if(3 == bean.getExec_type()){
						runnerList.remove(i--);
					}
					
				}
			}
			// Same neighbour-only duplicate-IP removal as findAllRunnerList, applied only for work
			// line "0".
			if("0".equals(workLineType)){ //自动化
				String execIp = "";
				for(int i=0;i< runnerList.size();i++){
					RunnerBean bean = runnerList.get(i);
					if(!"".equals(execIp) && execIp.equals(bean.getExec_Ip())){
						runnerList.remove(i--);
					}
					else
						execIp = bean.getExec_Ip();
				}
				return runnerList;
			}
			return runnerList;
		}
		return runnerList;
	}
	
	//计算运行case运行时间
	private long countRunTime(Connection conn,JSONArray setNames,int projectId,String workLineType){
		JSONObject autoRunConfig = emailMangeDAO.loadAutoRunConfig(conn);
		
		StringBuilder condition = new StringBuilder();
		for(Object object : setNames){
			if(condition.length() > 0){
				condition.append(" or ");
			}
			String setName = (String) object;
			// Each name is quoted and joined with " or ". ["a","b"] becomes " set_name='a' or
			// set_name='b'", which countSetCaseNum receives as its condition.
			condition.append(" set_name='").append(escapeSql(setName)).append("'");
		}
		
		int caseCount = setDao.countSetCaseNum(conn, condition.toString(),projectId);
		int singleTime = 0;
		if("0".equals(workLineType)){
			singleTime = autoRunConfig.getInt("ar_time");
		}else if("1".equals(workLineType)){
			singleTime = autoRunConfig.getInt("mr_time");
		}else{
			singleTime = autoRunConfig.getInt("interface_time");
		}
		
		int reserveTime = autoRunConfig.getInt("reserve_time");
		// The cast to long comes before the multiplications, so the product is computed in long
		// and large case counts do not wrap at int range.
		long caseRunTime = (long) caseCount * singleTime*1000;
		// reserve_time is treated as a percentage added on top. The double result is truncated
		// back to whole milliseconds.
		caseRunTime = (long) (caseRunTime + caseRunTime*reserveTime*0.01);
		
		return caseRunTime;
	}
	
	//我的运行起始时间确定
	private JSONObject getMyRunTime(String startTime,long caseRunTime,int messionType) throws Exception{
		JSONObject myRunTime = new JSONObject();
		long myStartDate = 0,myEndDate=0;
		switch (messionType) {
		case 0:
			myStartDate = StringUtil.getFormatDate(startTime).getTime();
			break;
		case 1:
			myStartDate = StringUtil.getFormatDate(startTime).getTime();
			break;
		case 2:
			myStartDate = new Date().getTime();
			break;
		}
		
		myEndDate = myStartDate + caseRunTime;
		myRunTime.put("startTime", myStartDate);
		myRunTime.put("endTime", myEndDate);
		return myRunTime;
	}
	
	//对比时间
	private List<String> compareTimes(Connection conn,String condition,Map<String,JSONArray> runnerMap
			,JSONObject myRunTime,int messionType) throws Exception{
		JSONObject log = null,times = null;
		JSONArray timeArr = null;
		Date myStartDate = new Date(myRunTime.getLong("startTime"));
		Date myEndDate = new Date(myRunTime.getLong("endTime"));

		//****************组装任务被占用的IP进来**************
		//查询被占用的IP的使用时间
		JSONArray taskIpLog = exectDAO.queryIpUseTime(conn,condition);
		long startTime = 0,endTime = 0;
		for(Object object : taskIpLog){
			log = (JSONObject) object;

			
			//type > 0 且 runCount > 0 的记录不参与对比
			if(!(log.getInt("type") > 0 && log.getInt("runCount") > 0)){
				// The row's execIp is used as the map key, so it must equal one of the ip:port
				// keys the caller built.
				timeArr = runnerMap.get(log.getString("execIp"));
				times = new JSONObject();
				times.put("type", log.getInt("type"));

				startTime = StringUtil.getFormatDate(log.getString("startDate")).getTime();
				
				// A blank expected end shrinks the window to a single instant at its start time.
				if(log.getString("expectEndTime") != null && !"".equals(log.getString("expectEndTime")))
					endTime = StringUtil.getFormatDate(log.getString("expectEndTime")).getTime();
				else 
					endTime = startTime;
				times.put("endTime", endTime);
				times.put("startTime", startTime);

				if(log.getInt("type") == 0){
					// ":00" is appended so that, later joined to a short date, the text forms a
					// full date-time for StringUtil.getFormatDate; a value like 08:30 becomes
					// 08:30:00. scheduleLong keeps the window length so it can be reapplied on
					// another day.
					times.put("scheduleTime", log.getString("scheduleTime")+":00");
					times.put("scheduleLong", endTime - startTime);
				}

				timeArr.add(times);
			}
		}
		

		
		// Running windows are only checked for messionType 0 and 1. They are tagged type 2 so the
		// loop below uses their start/end as given.
		if(messionType < 2){ //messionType小于2时才查运行中IP的时间
		JSONArray runIpTime = runTimeDao.queryRunIpTime(conn,condition);

		JSONObject tis = null;
		for(Object object : runIpTime){
			tis = (JSONObject) object;

			timeArr = runnerMap.get(tis.getString("execIp"));
			times = new JSONObject();
			startTime = StringUtil.getFormatDate(tis.getString("startTime")).getTime();
			endTime = StringUtil.getFormatDate(tis.getString("expectEndTime")).getTime();

			times.put("startTime", startTime);
			times.put("endTime", endTime);
			times.put("type", 2);
			timeArr.add(times);

		}
	}
		//****************与被占用的时间点进行比对**************
		
		List<String> dumpRunners = new ArrayList<String>();
		// 被占用IP集合
		Iterator<Map.Entry<String,JSONArray>> it = runnerMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String,JSONArray> entry = it.next();
			for(Object object : entry.getValue()){
				times = (JSONObject) object;
				// A scheduled window is only considered when the new task ends at or after its
				// stored start. It is then rebuilt on the date of the new task's end at the
				// schedule time, keeping its original length. Otherwise it is skipped.
				if(times.getInt("type") == 0){
					// 定时任务按定时时间预测执行时间
					if(myEndDate.getTime() >= times.getLong("startTime")){
						String startDate = StringUtil.getFormatShortDate(new Date(myEndDate.getTime()));
				    
						startTime = StringUtil.getFormatDate(startDate+" "+times.getString("scheduleTime")).getTime();
						endTime = startTime + times.getLong("scheduleLong");
					}
					else
						continue;
				}else{
					startTime = times.getLong("startTime");
					endTime = times.getLong("endTime");
				}
				// 时间判断比对
				if((myEndDate.getTime() < startTime) | (myStartDate.getTime() > endTime)){
					
				}else{//表示IP被占用 不符合本次任务使用 
					dumpRunners.add(entry.getKey());
				}
			}
		}

		return dumpRunners;
	}

	/**
	 * Applies the same filtering as findAllRunnerList but returns the list itself. On an exception
	 * it returns whatever runnerList held: null if the DAO call failed, or a partly filtered list
	 * if filtering failed.
	 */
	@Override
	public List<RunnerBean> findAllIPList(JSONObject param) {
		List<RunnerBean> runnerList = null;
		try{
			Integer projectId = param.getInt("projectId");
			String workLineType = param.getString("workLineType");//如果等于-1则查询所有的
			
			runnerList = exectDAO.findAllRunnerList(null,projectId);
			
			if(!("-1").equals(workLineType)){
				List<RunnerBean> aList = new ArrayList();
				List<RunnerBean> tList = new ArrayList();
				
				for(int i=0;i<runnerList.size();i++){
					RunnerBean bean = runnerList.get(i);
					if("0".equals(workLineType)){ //自动化
						if(2 == bean.getExec_state() || 3 == bean.getExec_type()){
							runnerList.remove(i--);
						}
					}
					else if("1".equals(workLineType)){ //性能
						if(2 == bean.getExec_state() || 3 == bean.getExec_type()){
							runnerList.remove(i--);
						}
						
					}
					else{ //接口
						if(2 == bean.getExec_state() || 2 == bean.getExec_type()){
							runnerList.remove(i--);
						}
					}
				}
				if("0".equals(workLineType)){ //自动化
					String execIp = "";
					for(int i=0;i<runnerList.size();i++){
						RunnerBean bean = runnerList.get(i);
						if(!"".equals(execIp) && execIp.equals(bean.getExec_Ip())){
							runnerList.remove(i--);
						}
						else
							execIp = bean.getExec_Ip();
					}
					return runnerList;
				}
				return runnerList;
			}
			return runnerList;
					
		}
		catch(Exception ex){
			log.error(ex.getMessage());
		}
		return runnerList;
	}

	/**
	 * runnerList arrives as a JSON array string. Parsing and the DAO update share one catch, so
	 * either failure gives flag false.
	 */
	@Override
	public JSONObject updateRunnerList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			JSONArray jsonArr = new JSONArray();
			Integer projectId = param.getInt("projectId");
			String str = param.getString("runnerList");
			exectDAO.updateRunnerList(JSONArray.fromObject(str),projectId);
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}
	/**
	 * Returns the project's runners from findUseRunnerList under "runnerList".
	 */
	@Override
	public JSONObject findUseRunnerList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			JSONArray jsonArr = new JSONArray();
			Integer projectId = param.getInt("projectId");
			List<RunnerBean> runnerList = exectDAO.findUseRunnerList(projectId);
			
			returnJson.put("runnerList", runnerList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}
    //查询已被占用的测试机
	@Override
	public JSONObject findUseRunnerList2(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			JSONArray jsonArr = new JSONArray();
			Integer projectId = param.getInt("projectId");
			List<RunnerBean> runnerList = exectDAO.findUseRunnerList2(projectId);
			
			returnJson.put("runnerList", runnerList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * serverIp is a JSON array of objects with ip, port and name. Each server is paired with the
	 * devices whose serverIp equals its ip, giving AllRunBean rows under "mobileList".
	 */
	@Override
	public JSONObject autoMatch(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			List<AllRunBean> list = new ArrayList<AllRunBean>();
			JSONArray jsonArr = new JSONArray();
			Integer projectId = param.getInt("projectId");
			String serverIp = param.getString("serverIp");
			String ids = param.getString("ids");
			String workLineType = param.getString("workLineType");
			
			List<DeviceBean> deviceList = exectDAO.autoMatch(projectId,
					JSONArray.fromObject(serverIp),ids,workLineType);
			
			jsonArr = JSONArray.fromObject(serverIp);
			for(int i=0;i<jsonArr.size();i++){
				JSONObject json = new JSONObject();
				json = jsonArr.getJSONObject(i);
				for(int j=0;j<deviceList.size();j++){
					AllRunBean bean = new AllRunBean();
					DeviceBean device = deviceList.get(j);
					if(json.getString("ip").equals(device.getServerIp())){
						bean.setExec_Ip(json.getString("ip"));
						bean.setExec_Port(json.getString("port"));//端口号
						bean.setExec_Name(json.getString("name"));//服务名称
						bean.setDeviceId(device.getDeviceId());
						bean.setManufacturer(device.getManufacturer());
						bean.setOperating_system(device.getOperatingSys());
						bean.setAlias(device.getAlias());
						list.add(bean);
						// A matched device is removed from deviceList, so if two server entries
						// share an ip, the first takes all its devices and the second gets none.
						// j-- keeps the scan aligned after the removal.
						deviceList.remove(j);
						j--;
					}
				}
			}
			returnJson.put("mobileList", list);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * runnerIp is a JSON array string, passed with the project id to the DAO's project-scoped
	 * queryRunnerByIP overload.
	 */
	@Override
	public JSONObject queryRunnerByIP(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			JSONArray jsonArr = new JSONArray();
			Integer projectId = param.getInt("projectId");
			String runnerIp = param.getString("runnerIp");
			List<RunnerBean> runnerList = exectDAO.queryRunnerByIP(projectId,JSONArray.fromObject(runnerIp));

			returnJson.put("runnerList", runnerList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * Filters devices by two JSON arrays, serverIp and model, within the project.
	 */
	@Override
	public JSONObject queryDeviceByIp(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			Integer projectId = param.getInt("projectId");
			String serverIp = param.getString("serverIp");
			String model = param.getString("model");
			
			
			JSONArray jsonArr = new JSONArray();
			JSONArray AryServerIp = new JSONArray();
			
			List<DeviceBean> deviceList = exectDAO.queryDeviceByIp(projectId,JSONArray.fromObject(serverIp),JSONArray.fromObject(model));
			
			returnJson.put("deviceList", deviceList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * execName and execIp are both JSON array strings handed to the DAO for the project-scoped
	 * runner lookup.
	 */
	@Override
	public JSONObject queryRunByIp(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			Integer projectId = param.getInt("projectId");
			String execName = param.getString("execName");
			String execIp = param.getString("execIp");
			
			JSONArray jsonArr = new JSONArray();
			JSONArray AryServerIp = new JSONArray();
			
			List<RunnerBean> runnerList = exectDAO.queryRunByIp(projectId,JSONArray.fromObject(execName),JSONArray.fromObject(execIp));

			returnJson.put("runnerList", runnerList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * Differs from queryDeviceByIp only by the missing model filter; the two names differ only in
	 * the case of one letter.
	 */
	@Override
	public JSONObject querydeviceByIp(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			JSONArray jsonArr = new JSONArray();
			Integer projectId = param.getInt("projectId");
			String serverIp = param.getString("serverIp");
			
			List<DeviceBean> deviceList = exectDAO.querydeviceByIp(projectId,JSONArray.fromObject(serverIp));
			
			returnJson.put("deviceList", deviceList);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	
	/**
	 * Delegates to the inherited queryForAdminPLMemos with a fixed key; the result comes straight
	 * from that call.
	 */
	@Override
	public JSONArray getServerList() {
		return queryForAdminPLMemos("server_extend_list");
	}
	
//定制化
	@Override
	public JSONArray getDingzhihuaList() {
		return queryForAdminPLMemos("dingzhihua_list");
	}

	/**
	 * Uses the inherited String overload. Any exception returns null rather than an empty array.
	 */
	@Override
	public JSONArray loadTestedServerData() {
		try {
			return loadTestedServerData("server_extend_list");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Passes straight through; an SQLException reaches the caller.
	 */
	@Override
	public void filterSuccessTestCase(TestSet testSet,Integer projectId) throws SQLException {
		exectDAO.filterSuccessTestCase(testSet,projectId);
	}

	/**
	 * Locks with fixed state arguments 2 and 2 plus autoType. On SQLException the exception
	 * message is returned in place of the DAO result, so callers get a String either way.
	 */
	@Override
	public String lockWorkLineState(List<WorkLineVo> voList,int autoType) {
		try {
			return exectDAO.lockWorkLineState(voList, 2, 2,autoType);
		} catch (SQLException e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Releases by passing 0 and 0. Failures are only printed, and the caller is not told.
	 */
	@Override
	public void releaseWorkLineState(List<WorkLineVo> voList) {
		try {
			exectDAO.unLockWorkLineState(voList, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * projectList holds every project, since queryProject takes no argument. userList is limited
	 * to the given projectId.
	 */
	@Override
	public JSONObject getProjectList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId=param.getInt("projectId");
			List<ProjectTable> projectList = exectDAO.queryProject();
			List<UserTable> userList = exectDAO.queryUser(projectId);
			returnJson.put("projectList", projectList);
			returnJson.put("userList", userList);
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	/**
	 * Maps each Allcase to id, group, name, tableName, description and level under "returnInfo". A
	 * null list leaves flag true with no "returnInfo" key.
	 */
	@Override
	public JSONObject loadSetByParentId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try{
			Integer projectId = param.getInt("projectId");
			Integer parentId = param.getInt("parentId");
			String qstr = param.getString("qstr");
			List<Allcase> list = setDao.loadSetByParentId(parentId, projectId,qstr);
			
			if(list!=null){
				JSONArray jsonArr = new JSONArray();
				for(Allcase ac:list){
					JSONObject json = new JSONObject();
					json.put("id", ac.getPkId());
					json.put("group", ac.getGroupName());
					json.put("name", ac.getName());
					json.put("tableName", ac.getTableName());
					json.put("description", ac.getDescription());
					json.put("level",ac.getLevel());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			
				return returnJson;
			}
		}
		catch(Exception e){
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * With a positive taskId, the stored RunName is read first. If the new runName is identical,
	 * the task is updated; if it differs, a new task is created through addTask. Without a taskId
	 * a task is always added. In every case the detail rows are then written under the taskId
	 * found in the DAO's result.
	 */
	@Override
	public JSONObject addTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String RunName = "";
		String RunName1 = "";
		Session session = null;
        Statement stmt = null;
        Connection conn = null;
        ResultSet rs = null;
        String sqlstr = null;
		try {
			int taskId = 0;
			if(param.containsKey("taskId")){
				taskId = param.getInt("taskId");
			}
            if(taskId>0){
			  RunName = param.getString("runName");
				System.out.println("=========新任务名称为"+RunName);
				session = openSession();//从session工厂中获取
	            conn = session.connection();
	            stmt = conn.createStatement();
	            // taskId is an int, so the concatenation yields a plain numeric literal.
	            sqlstr = " select RunName from taskmanage where taskid = "+taskId;
	            rs = stmt.executeQuery(sqlstr);//执行查询并把结果返回
				// If no row matches, RunName1 stays "", so any non-empty runName leads to addTask.
				while (rs.next()){
					RunName1 = rs.getString("RunName");  
	                System.out.println("=========原任务名称"+RunName1);
	                // A null stored name becomes "" so the equals call below cannot hit null.
	                if(RunName1==null || RunName1.length()==0){
	                	RunName1 = "";
	                }
	            }
				if(RunName1.equals(RunName)){
					System.out.println("更新任务名称");
					returnJson = exectDAO.updateTask(param);	
			    }else{
			    	System.out.println("重新创建任务");
			        returnJson = exectDAO.addTask(param);
					
			    } 		
			}else{
				returnJson = exectDAO.addTask(param);
			}
			
			// Read from the JSONObject the DAO returned. If that object has no taskId, getInt
			// throws, and the DAO's object is returned with flag false.
			taskId = returnJson.getInt("taskId");
			
			//新增Run的信息
			String taskDetail = param.getString("taskDetail");
			
			// taskDetail is passed as the raw string from the request.
			exectDAO.addTaskDetail(taskDetail,taskId);
			
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			closeSession(rs, stmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * Any missing or non-integer taskId, or a DAO error, gives flag false.
	 */
	@Override
	public JSONObject deleteTaskDetailByID(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int taskId = param.getInt("taskId");
			
			exectDAO.deleteTaskDetailByID(taskId);
			
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Builds a string of " and ... like '%value%'" clauses for each non-empty filter. userName
	 * "li" gives " and created_User like '%li%'". The same string drives both the page query and
	 * the total count, so the two agree.
	 */
	@Override
	public JSONObject queryTaskList(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int pageIndex = params.getInt("pageIndex");
			int pageCount = params.getInt("pageCount");
			String userName = params.getString("userName");
			String versionName = params.getString("versionName");
			String RunName = params.getString("runName");
			
			StringBuffer condition = new StringBuffer();
			if(!("").equals(userName)){
				condition.append(" and created_User like '%").append(escapeSql(userName)).append("%'");
			}
			
			
			if(!("").equals(versionName)){
				condition.append(" and versionName like '%").append(escapeSql(versionName)).append("%'");
			}
			if(!("").equals(RunName)){
				condition.append(" and RunName like '%").append(escapeSql(RunName)).append("%'");
			}
			
			List<TaskTable> taskList = exectDAO.queryTask(pageIndex,pageCount,condition.toString());
			
			int total = exectDAO.getAllCount(condition.toString());
			
			// A null page leaves out "taskList" but still reports "total".
			if(taskList != null){
				JSONArray jsonArr = new JSONArray();
				for(TaskTable task : taskList){
					JSONObject json = new JSONObject();
					json.put("taskId", task.getTaskId());
					json.put("runName", task.getRunName());
					json.put("created_User", task.getCreated_User());
					json.put("state", task.getState());
					// Creation and start dates are turned into display strings with
					// StringUtil.getFormatDate.
					json.put("created_Date", StringUtil.getFormatDate(task.getCreated_Date()));				
					json.put("type", task.getType());
					json.put("run_Count", task.getRun_Count());
					json.put("start_Time", StringUtil.getFormatDate(task.getStart_Time()));
					json.put("email_User",task.getEmail_User());
					json.put("emailUserName",task.getEmailUserName());
					json.put("scheduleTime",task.getScheduleTime());
					json.put("versionName",task.getVersionName());
					json.put("controlName",task.getControlName());
					jsonArr.add(json);
				}
				returnJson.put("taskList", jsonArr);
			}
			returnJson.put("total", total);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject queryTaskDetail(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int taskId = params.getInt("taskId");
			
			JSONArray jsonArr = exectDAO.queryTaskDetail(taskId);
			
			returnJson.put("taskDetail", jsonArr);
				
			
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject queryTaskLogByID(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int taskId = params.getInt("taskId");
			int pageIndex = params.getInt("pageIndex");
			int pageCount = params.getInt("pageCount");
			
			JSONArray jsonArr = exectDAO.queryTaskLogByID(taskId,pageIndex,pageCount);
			
			returnJson.put("taskLog", jsonArr);
				
			
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * startTime and endTime are ranges written as "from:to" and split on the colon. "A:B" gives >=
	 * 'A 00:00:00.000' and <= 'B 23:59:59.999'. ":B" gives only the upper bound, and "A" or "A:"
	 * gives only the lower bound. The result object comes entirely from the DAO.
	 */
	@Override
	public JSONObject queryAllTaskLog(JSONObject params) {
		JSONObject returnJson = null;
		try {
			String condition = "";
			String createUser = params.getString("createUser");
			String startTime = params.getString("startTime");
			String endTime = params.getString("endTime");
			String versionName = params.getString("versionName");
			String RunName = params.getString("runName");
			
			if(!"".equals(createUser)){
				condition +=" and Created_User like '%"+escapeSql(createUser)+"%' ";
			}
			if(!"".equals(startTime)){
				String beginTime="";
				String finishTime="";
				String []split=startTime.split(":");

				if(split.length==2){
					beginTime=split[0];
					finishTime=split[1];
				}else{
					if(startTime.indexOf(":")==0){
						finishTime=split[0];
					}else{
						beginTime=split[0];
					}
				}
				if(!"".equals(beginTime)){
					condition +=" and Start_Time>='"+escapeSql(beginTime)+" 00:00:00.000"+"' ";
				}
				if(!"".equals(finishTime)){
					condition +=" and Start_Time<='"+escapeSql(finishTime)+" 23:59:59.999"+"' ";
				}
			}
			if(!"".equals(endTime)){
				String beginTime="";
				String finishTime="";
				String []split=endTime.split(":");
				if(split.length==2){
					beginTime=split[0];
					finishTime=split[1];
				}else{
					if(endTime.indexOf(":")==0){
						finishTime=split[0];
					}else{
						beginTime=split[0];
					}
				}
				if(!"".equals(beginTime)){
					condition +=" and Finish_Time>='"+escapeSql(beginTime)+" 00:00:00.000"+"' ";
				}
				if(!"".equals(finishTime)){
					condition +=" and Finish_Time<='"+escapeSql(finishTime)+" 23:59:59.999"+"' ";
				}
			}
			if(!"".equals(versionName)){
				// These clauses use the tl and tm table aliases, so they only fit a DAO query that
				// defines them.
				condition +=" and tl.versionName like '%"+escapeSql(versionName)+"%'";
			}
			if(!"".equals(RunName)){
				condition +=" and tm.runName like '%"+escapeSql(RunName)+"%'";
			}
			int pageIndex = params.getInt("pageIndex");
			int pageCount = params.getInt("pageCount");
			// On success the DAO's object is returned as is, with no flag added here.
			returnJson = exectDAO.queryAllTaskLog(condition,pageIndex,pageCount);
		} catch (Exception e) {
			// If parsing failed before the DAO answered, a new object is created so flag false can
			// still be returned.
			if(returnJson == null){
				returnJson = new JSONObject();
			}
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * taskIds is handed to the DAO unchanged, in whatever form the page sends.
	 */
	@Override
	public JSONObject deleteTaskLog(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String taskIds = params.getString("taskIds");
			
			exectDAO.deleteTaskLog(taskIds);
			
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * The initial object is replaced by the DAO's result. A failure before that puts flag false on
	 * the initial object.
	 */
	@Override
	public JSONObject getRunTable(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String RunName = params.getString("runName");
			int projectId=params.getInt("projectId");
			returnJson = exectDAO.getRunTable(RunName,projectId);
			
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Errors are only logged and the caller gets no signal.
	 */
	@Override
	public void queryIpNotUsed(List<RunnerBean> ipList) {
		try {
			exectDAO.queryIpNotUsed(ipList);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * param must be a JSON array string. Only SQLException is caught, giving false, so a JSON
	 * parse error from fromObject reaches the caller.
	 */
	@Override
	public boolean insertExecList(String param) {
		try {
			return exectDAO.insertExecList(JSONArray.fromObject(param));
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Runners come either from execIp, written as "ip:port,ip:port" when a task starts, or from
	 * the DAO for device management. Each runner is asked for its devices, and those with is_using
	 * 1 are dropped. The free devices are stored, then reloaded from the database and returned
	 * with their ids. An entry without a colon fails the split and lands in the outer catch with
	 * an error message.
	 */
	@Override
	public JSONObject findAllDeviceFromExe(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			List<RunnerBean> list = new ArrayList<RunnerBean>();
			if(param.containsKey("execIp")){//任务发起  args= "IP:port,IP:port,..."
				String[] ips = param.getString("execIp").split(",");
				RunnerBean bean = null;
				for(String ip : ips){
					bean = new RunnerBean();
					bean.setExec_Ip(ip.split(":")[0]);
					bean.setExec_Port(ip.split(":")[1]);
					list.add(bean);
				}
			}else{//设备管理
				list = exectDAO.queryRunByIp();
			}
			
			Map<String, List<MRDevice>> ips_devices = new HashMap<String, List<MRDevice>>();
			
			ExecutorService exec = Executors.newCachedThreadPool();
			long t1 = System.currentTimeMillis();
			
			// Runners are polled one after another on the calling thread. A runner that cannot be
			// reached only logs an error, and the loop moves on to the next one.
			for(final RunnerBean bean : list){
				RemoteExecute remote = TCRunner.getExector(bean.getExec_Ip(), bean.getExec_Port(), null);
				try{
					int result = remote.checkWorkLineAvaitable();
					// A result of 1 counts as reachable, and only then are devices fetched. Any
					// other value just logs the IP.
					if(result == 1){
						List<MRDevice> devices = remote.getExcuteScriptInterface().getMrDevices();
						for(int i=0;i<devices.size();i++){
							if(devices.get(i).getIs_using() == 1){
								// Devices currently in use are removed in place, with i-- keeping
								// the index on the shifted element.
								devices.remove(i);
								i--;
							}
						}
						
						// Runners with no free device are left out of the map, so the DAO only
						// sees IPs that have something to offer.
						if(devices != null && devices.size()>0)
							ips_devices.put(bean.getExec_Ip(), devices);
					}else{
						log.info(bean.getExec_Ip() + " : TestAgent连接不通");
					}
				}catch(Exception e){
					log.error(e.getMessage());
					log.error(bean.getExec_Ip() + " : TestAgent连接不通");
				}
			}

			exec.shutdown();
			while(!exec.isTerminated()){
				Thread.sleep(200);
			}
			
			String newsqlln ="";
			// Prints the elapsed polling time in milliseconds.
			System.out.print("TestAgent连接过程共用时："+System.currentTimeMillis()+" - "+t1+" = "+(System.currentTimeMillis()-t1)+"(/毫秒)\n");
			
			if(ips_devices.size()>0){//有可用设备
				// The string returned from storing devices is passed on as the extra condition for
				// findAllDeviceByIp.
				newsqlln = exectDAO.insertAndUpdateDeviceList(ips_devices);
				
				String workLineType = param.getString("workLineType");
				List<DeviceBean> deviceList = exectDAO.findAllDeviceByIp(list,workLineType,newsqlln);
				returnJson.put("deviceList", deviceList);
				
				List<String> idList = new ArrayList<String>();
				for(DeviceBean bean : deviceList){
					idList.add(bean.getId());
				}

				returnJson.put("idList", idList);
				
			}else{
				// No reachable runner with a free device gives flag false and an error message.
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "无可用设备！");
			}
		}
		catch(Exception e){
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "获取设备信息异常！");
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Reads the device list from the database only, with no remote polling and an empty extra
	 * condition. Only SQLException is caught, so flag is set only on success or on that exception.
	 */
	@Override
	public JSONObject findAllDevices(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		
		List<RunnerBean> list = null;
		List<DeviceBean> deviceList = null;
		try {
			list = exectDAO.queryRunByIp();
			deviceList = exectDAO.findAllDeviceByIp(list,param.getString("workLineType"),"");//获取本地设备列表
			returnJson.put("deviceList", deviceList);
			returnJson.put("flag", true);
		} catch (SQLException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		
		return returnJson;
		
	}

	/**
	 * deviceInfo must be a JSON object string. Parsing and the update share one catch.
	 */
	@Override
	public JSONObject updateDeviceById(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
		
			
			
			exectDAO.updateDeviceById(JSONObject.fromObject(param.getString("deviceInfo")));
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject deleteDeviceById(int id) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
		
			
			
			// Deletes by primary id; a DAO error gives flag false.
			exectDAO.deleteDeviceById(id);
					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * Returns the DAO list for the given condition string, or the initial empty list if the DAO
	 * throws. The same pattern is used by the brand, OS and camera count queries below.
	 */
	@Override
	public List<DeviceBean> queryMachinebyDids(String newsqlIn) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try{
			devicesList = exectDAO.queryMachinebyDids(newsqlIn);					
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return devicesList;
	}
	/**
	 * Per-brand device counts; an empty list on error.
	 */
	@Override
	public List<BrandNumBean> queryBrandNumbyDids(String newsqlIn) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<BrandNumBean> brandNumList = new ArrayList<BrandNumBean>();
		try{
			brandNumList = exectDAO.queryBrandNumbyDids(newsqlIn);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return brandNumList;
	
	}
	
	/**
	 * Per-OS device counts; an empty list on error.
	 */
	@Override
	public List<OsNumBean> queryOsNumbyDids(String newsqlIn) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<OsNumBean> osNumList = new ArrayList<OsNumBean>();
		try{
			osNumList = exectDAO.queryOsNumbyDids(newsqlIn);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return osNumList;
	
	}
	/**
	 * Per-camera counts; an empty list on error.
	 */
	@Override
	public List<cameraNumBean> querycameraNumbyDids(String newsqlIn) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<cameraNumBean> cameraNumList = new ArrayList<cameraNumBean>();
		try{
			cameraNumList = exectDAO.querycameraNumbyDids(newsqlIn);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return cameraNumList;
	
	}
	
	/**
	 * Stores performance data for one run node. An SQLException gives false.
	 */
	@Override
	public boolean addAppPerformance(ComponentNode componentNode,String runname,Integer projectID) {
		
		try {
			return exectDAO.addAppPerformance(componentNode,runname,projectID);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns the run's performance rows, or an empty list if the DAO throws.
	 */
	@Override
	public List<AppPerformBean> getAppPerformInfo(String runname,Integer projectID) {
		
		List<AppPerformBean> al = new ArrayList<AppPerformBean>();
		
		 try{
			 al = exectDAO.getAppPerformInfo(runname,projectID);	
		}
		catch(Exception ex){
			 log.error(ex.getMessage());
		}
		
		return al;
	
	}
	/**
	 * Returns an empty string if the DAO throws.
	 */
	@Override
	public String queryModelBydeviceid(String deviceid){
		String s=new String();
		try {
			s = exectDAO.queryModelBydeviceid(deviceid);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return s;
	}
	
	/**
	 * Returns the DAO's list for the run table, or an empty list on error.
	 */
	@Override
	public List<AndroidMobileType> queryAndroidMobileType(Integer projectId,String runtimetable){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<AndroidMobileType> AndroidMobileType = new ArrayList<AndroidMobileType>();
		try{
			AndroidMobileType = exectDAO.queryAndroidMobileType(projectId,runtimetable);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return AndroidMobileType;
	}
	/**
	 * Same pattern as queryAndroidMobileType, for the version breakdown.
	 */
	@Override
	public List<AndroidMobileType> queryAndroidMobileVersion(Integer projectId,String runtimetable){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<AndroidMobileType> AndroidMobileVersion = new ArrayList<AndroidMobileType>();
		try{
			AndroidMobileVersion = exectDAO.queryAndroidMobileVersion(projectId,runtimetable);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return AndroidMobileVersion;
	}
	/**
	 * Same pattern, for the camera preview breakdown.
	 */
	@Override
	public List<AndroidMobileType> queryAndroidMobileCamerapreview(Integer projectId,String runtimetable){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<AndroidMobileType> AndroidMobileCamerapreview = new ArrayList<AndroidMobileType>();
		try{
			AndroidMobileCamerapreview = exectDAO.queryAndroidMobileCamerapreview(projectId,runtimetable);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return AndroidMobileCamerapreview;
	}
	/**
	 * Type is passed through to select the kind of performance info; an empty list on error.
	 */
	@Override
	public List<AppPerformBean> queryAppPerformInfo(String runname,Integer projectID,Integer Type){
		
		List<AppPerformBean> AppPerformInfo = new ArrayList<AppPerformBean>();
		
		 try{
			 AppPerformInfo = exectDAO.queryAppPerformInfo(runname,projectID,Type);	
		}
		catch(Exception ex){
			 log.error(ex.getMessage());
		}
		
		return AppPerformInfo;
	
	}
	/**
	 * Device details for a run table; an empty list on error.
	 */
	@Override
	public List<DeviceBean> queryAndroidMobileDetail(Integer projectId,String runtimetable){
		
		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try{
			devicesList = exectDAO.queryAndroidMobileDetail(projectId,runtimetable);					
		}
		catch(Exception ex){
			log.error(ex.getMessage());
		}
		return devicesList;
	}
	/**
	 * Overload taking a component tree node and a run node instead of a project id. An
	 * SQLException gives false.
	 */
	@Override
	public boolean addAppPerformance(ComponentTreeNode node,ComponentNode runnode,String runname) {
		
		try {
			return exectDAO.addAppPerformance(node,runnode,runname);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * type is passed through unchanged; an empty list on error.
	 */
	@Override
	public List<PerformanceDataBean> queryPerformanceData(Integer projectId,String runtimetable,Integer type) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<PerformanceDataBean> PerformanceDataList = new ArrayList<PerformanceDataBean>();
		try{
			PerformanceDataList = exectDAO.queryPerformanceData(projectId,runtimetable,type);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return PerformanceDataList;
	}
	/**
	 * Per-run test result rows; an empty list on error.
	 */
	@Override
	public List<AndroidMobileType> queryTestResult(Integer projectId,String runtimetable){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<AndroidMobileType> TestResultList = new ArrayList<AndroidMobileType>();
		try{
			TestResultList = exectDAO.queryTestResult(projectId,runtimetable);	
		}
		catch(Exception ex){
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return TestResultList;
	}
	/**
	 * The local variable is an ArrayList, so the DAO method has to return that type or a subtype.
	 * An empty list is returned on error.
	 */
	@Override
	public List<String> findDeviceID(String runname,Integer projectID) {
		
		ArrayList<String>  list = new ArrayList<String>();
		try {
			 list = exectDAO.findDeviceID(runname,projectID);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	 
		return list;
	}
	
	/**
	 * Performance rows for one device of a run; an empty list on error.
	 */
	@Override
	public List<com.ixvavex.manualtest.dao.module.AppPerformBean> findAppPerformByDeviceID(
			String runname, Integer projectID, String deviceId) {
		
		List<AppPerformBean> al = new ArrayList<AppPerformBean>();
		try {
			al = exectDAO.findAppPerformByDeviceID(runname, projectID, deviceId);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return al;
	}
	/**
	 * Mail addresses of the project; an empty list on error.
	 */
	@Override
	public List<MailAddress> findAllMailAddress(Integer projectID) { 
		List<MailAddress> al = new ArrayList<MailAddress>();
		try {
			al = exectDAO.findAllMailAddress(projectID);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return al;
	}
	/**
	 * runnames is handed over as one string. On success the DAO's object replaces the initial one.
	 */
	@Override
	public JSONObject mergeReport(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		try{
			Integer projectId = param.getInt("projectId");
			String type = param.getString("type");
			String runnames = param.getString("runnames");
			String user = param.getString("user");
			returnJson = exectDAO.mergeReport(projectId,type,runnames,user);	
		}catch(Exception ex){
			returnJson.put("flag",false);
			log.error(ex.getMessage());
		}
		
		return returnJson;
	}
	/**
	 * Copies id, apkname, packagename, versionname and uploadtime of each apkBean into a JSON
	 * object. An SQLException returns whatever entries were added before it.
	 */
	@Override
	public JSONArray getapkList(Integer projectID){
		JSONArray jsonArr = new JSONArray();
		try {
			List<apkBean> apkLists=exectDAO.getapkList(projectID);
			for(apkBean apkList:apkLists){
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id", apkList.getId());
				jsonObj.put("apkname", apkList.getApkname());
				jsonObj.put("packagename", apkList.getPackagename());
				jsonObj.put("versionname", apkList.getVersionname());
				jsonObj.put("uploadtime", apkList.getUploadtime());
				jsonArr.add(jsonObj);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return jsonArr;
	}
	
	/**
	 * Returns the DAO's answer, or false on any exception.
	 */
	@Override
	public boolean updateAPKRunName(Integer apkId, Integer projectId) {
		boolean flag = false;
		try{
			flag = exectDAO.updateAPKRunName(apkId,projectId);
		}catch(Exception e){
			flag = false;
			log.error(e.getMessage());
		}
		return flag;
	}

	/**
	 * Every device without a project filter; an empty list on error.
	 */
	@Override
	public List<DeviceBean> findAllDevice() {
		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try{
			devicesList = exectDAO.findAllDevice();					
		}
		catch(Exception ex){
			log.error(ex.getMessage());
		}
		return devicesList;
	
	}
	
	
	
}
