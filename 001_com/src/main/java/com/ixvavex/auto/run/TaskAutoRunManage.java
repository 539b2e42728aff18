/*
 * Loads a scheduled task through the DAO and builds a TestSet tree from its detail rows. It then
 * starts an ETCExecutorTask for that tree and keeps it in a static map keyed by task id. While an
 * entry is present, a second run of the same id returns "1" and starts nothing. sendSumaryMail
 * reads the executor's counters from that map, so it must be called before removeExectorByTaskId
 * drops the entry.
 */
package com.ixvavex.auto.run;

import com.ralrivo.tc.runner.ETCExecutorTask;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.tester.ICase;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.vo.TaskManageBean;
import com.ixvavex.auto.run.vo.TaskManageDetailBean;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITaskAutoRunDao;
import com.norvono.webteller.mailserver.SenderMail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 自动运行的任务类
 * 
 */
public class TaskAutoRunManage {
	
	/**
	 * Obtained once, when the singleton is constructed.
	 */
	ITaskAutoRunDao taskDao = FlexDAOFactory.getInstance().getTaskAutoRunDao();
	
	/**
	 * Created lazily by getInstance(); every later call returns the same object.
	 */
	public static TaskAutoRunManage instance = null;
	
	/**
	 * Static, so every instance sees the same running tasks. An entry is added only after
	 * startTaskRun() returns without throwing.
	 */
	private final static Map<Integer, ETCExecutorTask> taskExecMap = new HashMap<Integer, ETCExecutorTask>();
	
	public static TaskAutoRunManage getInstance() {
		if (instance == null) {
			instance = new TaskAutoRunManage();
		}
		return instance;
	}
	
	/**
	 * Returns null when the id is not tracked.
	 */
	public ETCExecutorTask getExecutorByTaskId(Integer taskId) {
		if(taskExecMap.containsKey(taskId)) {
			return taskExecMap.get(taskId);
		} 
		return null;
	}
	
	public static void removeExectorByTaskId(Integer taskId){
		if(taskExecMap.containsKey(taskId)) {
			taskExecMap.remove(taskId);
		}
	}
	
	public void updateTaskState(Integer taskId) {
		taskDao.updateTaskState(taskId);
	}
	
	/**
	 * Returns "1" when the task is already tracked, otherwise "0". Exceptions are printed rather
	 * than rethrown.
	 */
	public String runTaskByTaskId(Integer taskId, String path) {
		try {
			final TaskManageBean taskBean = taskDao.getTaskById(taskId);
			if(taskExecMap.containsKey(taskId)){
				return "1"; // 当前任务已经在执行
			}
			ETCExecutorTask etcr = new ETCExecutorTask();
			etcr.setAutoType(1);
			// The task id, as a string, is what is passed to setUserIp.
			etcr.setUserIp(taskBean.getTaskId().toString());
			etcr.setTaskBean(taskBean);
			etcr.setTestSet(getTestSetBatch(taskBean));
			etcr.setRestoreDataPool(false);
			etcr.setPath(path);
			/**
			 * 执行全部案件时，设置执行清单为所有设备。
			 */
			etcr.setSelectedInfos(etcr.getTestSet().getAvaliableWorkLine());
			// The run mode is fixed to all cases for scheduled runs.
			etcr.setRunLevel("allcase");    //添加默认执行模式
			etcr.startTaskRun();
			// The executor is registered after startTaskRun(). If the start throws, the catch
			// prints the error and the id is never registered.
			taskExecMap.put(taskId, etcr);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	private TestSet getTestSetBatch (TaskManageBean taskBean) {
		TestSet rootSet = new TestSet();
		List<WorkLineVo> wlinfoList = new ArrayList<WorkLineVo>();
		 Map<String, String> wlinfoMap = new HashMap<String, String>();
		Map<String, String> setsMap = new HashMap<String, String>();
		StringBuffer setsSb = new StringBuffer();
		
		LinkedHashMap<Integer, List<TaskManageDetailBean>> detailBeanListMap = taskBean.getDetailBean();
		Iterator<Entry<Integer, List<TaskManageDetailBean>>> iter = detailBeanListMap.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<Integer, List<TaskManageDetailBean>> entry = iter.next();
			List<TaskManageDetailBean> detailBeanList = entry.getValue();
			for(int i=0; i<detailBeanList.size(); i++) {
				TaskManageDetailBean detailBean = detailBeanList.get(i);
				String[] setNames = detailBean.getSetNames().split(",");
				// Indexed by the set loop below, so this needs at least as many entries as
				// setNames.
				String[] tableNames = detailBean.getTableNames().split(",");
				
				
				
				//构造设备执行机信息
				String[] runners = detailBean.getExecIp().split(",");
				List<WorkLineVo> selectedInfos = new ArrayList<WorkLineVo>(runners.length);
				WorkLineVo vo = null;
				String avaiableExcecuteIpStr = "";//执行机地址
				
				for(int j=0; j<runners.length; j++){
					// Each entry needs at least IP and port; a device ID is optional.
					String[] executor = runners[j].split(":");//ServerIP:Port:deviceID
					vo = new WorkLineVo();
					vo.setExecIp(executor[0]);//执行机IP
					vo.setExecPort(executor[1]);//端口
					vo.setExecName("");
					if(executor.length > 2){
						vo.setDeviceId(executor[2]);//设备ID
					}
					selectedInfos.add(vo);

					avaiableExcecuteIpStr  += vo.getExecIp()+":"+vo.getExecPort()+",";
					// The key includes the device, so one IP and port that drives two devices
					// counts as two work lines.
					String key = new StringBuilder(String.valueOf(vo.getExecIp())).append(":").append(vo.getExecPort()).append(":")
								.append(vo.getDeviceId()).toString();
					if (!wlinfoMap.containsKey(key)){
						wlinfoList.add(vo);
						wlinfoMap.put(key, "");
					}
				}
				
				for (int j = 0; j < setNames.length; j++) {
					
					TestSet child = new TestSet();
					child.setName(setNames[j]);
					child.setTableName(tableNames[j]);
					child.setProjectId(entry.getKey());
					child.setProName(detailBean.getProName());
					child.setSetName(tableNames[j]);
					child.setType(ICase.TYPE_TEST_SET);
					child.setTypeTest("allset_set");
					child.setUser(taskBean.getCreatedUser());
					child.setServerId(detailBean.getServerName());
					child.setAvaliableWorkLine(selectedInfos);
					child.setAvaiableExcecuteIpStr(avaiableExcecuteIpStr);
					rootSet.addCase(child);
					
					if(!setsMap.containsKey(tableNames[j])){
						setsSb.append(tableNames[j]).append(",");
						setsMap.put(tableNames[j], "");
					}
					
				}
				
			}
			// Overwritten on every pass, so the root ends with the last project key in the map's
			// insertion order.
			rootSet.setProjectId(entry.getKey());
		}
		rootSet.setAvaliableWorkLine(wlinfoList);
		rootSet.setTypeTest("setList");
		rootSet.setType(4);
		rootSet.setUser(taskBean.getCreatedUser());
		// Strips the trailing comma. This relies on at least one table name having been appended.
		rootSet.setTableName(setsSb.deleteCharAt(setsSb.length()-1).toString());//设置列表
		rootSet.setSetName(rootSet.getTableName());
		return rootSet;
	}

	/**
	 * Does nothing when the task is not tracked or has no email addresses. Otherwise it sends the
	 * same HTML summary of case counts, component counts and the per-set log to each address.
	 */
	public void sendSumaryMail (Integer taskId) {
		try{
			ETCExecutorTask task = getExecutorByTaskId(taskId);
			if(task == null)
				return;
			TaskManageBean taskBean = task.getTaskBean();
			String emailUser = taskBean.getEmailUser();//多个邮件地址以逗号分隔
			if(emailUser == null || "".equals(emailUser)) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			// Addresses are split on commas only; surrounding spaces are kept.
			String []mails = emailUser.split(",");
			sb.append("<br/><br/>").append("<font size='6'>执行结果汇总</font><br/><br/>");
			sb.append("用例总数                                     成功数                                       失败数<br/><br/>").append(task.getTotalCase()+"                   "+task.getSuccessCase()+"                   "+task.getFailedCase()+"<br/><br/>");
			sb.append("业务组件                                     成功数                                       失败数<br/><br/>").append(task.getTotalCom()+"                   "+task.getSuccessCom()+"                   "+task.getFailedCom()+"<br/><br/>");
			sb.append("测试集执行情况:<br/><br/>").append(task.getRunningSetLog());
			
			String summary = "预约任务 【"+taskBean.getTaskName()+"】执行完成 ";
			for(int i=0; i<mails.length; i++){
				SenderMail.getInstance().addMailInfo(sb.toString(), summary, mails[i]);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
	}

}
