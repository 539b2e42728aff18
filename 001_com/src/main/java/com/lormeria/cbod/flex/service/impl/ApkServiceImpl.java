/*
 * Stores uploaded APK files in a project directory and records each one with the package and
 * version names read from the archive. It also lists and deletes those records, and starts install
 * runs. For a run, the request's runner endpoints are probed first. Their work lines are then
 * queued into an ApkRunner, which is registered in runnerMap under the run name and started on a
 * new thread. The suspend, stop, resume and readData calls find that runner through the same map
 * entry. Most methods return a JSONObject whose "flag" reports success and whose "errorInfo" holds
 * the message.
 */
package com.lormeria.cbod.flex.service.impl;

import cn.hutool.core.date.DateUtil;

import com.ralrivo.tc.runner.ApkRunner;
import com.ralrivo.tc.runner.RemotePool;
import com.ixvavex.agent.execute.RemoteExecute;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.manualtest.dao.module.ApkBean;
import com.ixvavex.manualtest.dao.module.RunnerBean;
import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IApkDAO;
import com.lormeria.cbod.flex.dao.inter.IApkRunDAO;
import com.lormeria.cbod.flex.service.inter.ApkService;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ApkServiceImpl extends CommanServiceImpl implements ApkService {
	
	Logger log = Logger.getLogger(ApkServiceImpl.class);
	
	private IApkDAO apkDAO = FlexDAOFactory.getInstance().getApkDAO();
	private IApkRunDAO apkRunDAO = FlexDAOFactory.getInstance().getApkRunDAO();
	/**
	 * Holds active runners keyed by run name and is shared by every run-control method. Entries
	 * are added only in startApkInstall. In this class an entry is removed only when the run row
	 * fails to insert, so finished runs stay reachable.
	 */
	private Map<String, ApkRunner> runnerMap = new ConcurrentHashMap<String, ApkRunner>();
	/*
	 * 上传apk
	 */
	@Override
	public JSONObject uploadFile(List<FileItem> fileItems, String apkDir, int projectId) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String apkName = "";
		String apkPath = "";
		File apk = null;
		try {
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					apkName = Ixvavex.formatFileName(item.getName());
					apkPath = apkDir.concat(File.separator).concat(apkName);
					// Each non-form item is written here, so when several files arrive, apk and
					// apkName end up pointing at the last one. Only that last file is parsed and
					// recorded below.
					apk = new File(apkPath);
					// 检查是否存在文件
					if (apk.exists()) {
						// 数据库表中是否存在
						boolean checkApkName = apkDAO.checkApkNameIsExist(apkName, projectId);
						if(checkApkName) {
							returnJson.put("flag", false);
							returnJson.put("errorInfo", "apk文件名已存在");
							return returnJson;
						}
						// This branch is reached only when the file is on disk but has no row for
						// this project. The stray file is removed so that write() can replace it.
						apk.delete();
					}
					item.write(apk);
					// Frees the upload's temporary storage once its content has been copied to
					// apk.
					item.delete();
				}
			}
			String packageName;
			String versionName;
			// try-with-resources closes the archive before the database insert and before any
			// delete of the file below.
			try (ApkFile apkFile = new ApkFile(apk)) {
				ApkMeta apkMeta = apkFile.getApkMeta();
				packageName = apkMeta.getPackageName();
				versionName = apkMeta.getVersionName();
			}
			boolean addApk = apkDAO.addApk(apkName, packageName, versionName, projectId);
			if(!addApk) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "存入数据库失败");
				// Removes the file that was just written, so no file stays on disk without a
				// matching row.
				apk.delete();
				return returnJson;
			}
			returnJson.put("versionName", versionName);
			returnJson.put("packageName", packageName);
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "上传apk失败");
			// Any failure, including an upload that cannot be parsed as an APK, removes the
			// written file.
			if (apk != null) {
				apk.delete();
			}
		}
		return returnJson;
	}
	/*
	 * 查询可用执行器列表
	 */
	@Override
	public JSONObject findAvailableRunnerList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			
			// The request JSON is passed through unchanged as the runner lookup criteria. The
			// connection is closed in the finally block whether or not this lookup throws.
			EXTExecutorServiceImpl executorService = new EXTExecutorServiceImpl();
			List<RunnerBean> runnerList = executorService.getRunners(conn, param);
			returnJson.put("runnerList", runnerList);
		}catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}finally{
			closeSession(null,null,conn,session);
		}
		return returnJson;
	}
	/*
	 * 开始安装包所包含的apk
	 */
	@Override
	public JSONObject startApkInstall(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String apkName = param.getString("apkName");
		int apkId = param.getInt("apkId");
		int projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		String packageName = param.getString("packageName");
		String operateType = param.getString("operateType");
		String runName = param.getString("runName");
		// 1、检查执行器是否可以连接
		try {
			// Every endpoint is probed before anything is registered. One unreachable executor
			// makes the whole request fail, and no runner or run row is created.
			List<WorkLineVo> selectedWorkLine = getSelectedWorkLine(param);
			String checkDevices = checkWorkLineAvaliable(selectedWorkLine);
			if(!checkDevices.equals("")) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", checkDevices);
				return returnJson;
			}
			ApkRunner apkRunner = null;
			// 2、判断runName是否已在运行任务中存在
			synchronized (runnerMap) {
				if(!runnerMap.containsKey(runName)) {
					// 不存在 
					BlockingQueue<WorkLineVo> queue = new LinkedBlockingQueue<WorkLineVo>();
					for(WorkLineVo workLine : selectedWorkLine) {
						// The queue is an unbounded LinkedBlockingQueue, so put() does not block
						// here; the InterruptedException handled below comes from put()'s
						// signature.
						queue.put(workLine);
					}
					apkRunner = new ApkRunner(queue, apkName, projectId, packageName, operateType, runName, apkId);
					runnerMap.put(runName, apkRunner);
					// 存入数据库
					boolean addApkRun = apkRunDAO.addApkRun(runName, apkId, userName, operateType, projectId);
					if(!addApkRun) {
						// Undoing the map entry lets a later request with the same run name build
						// a fresh runner.
						runnerMap.remove(runName);
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "添加运行任务失败");
						return returnJson;
					}
				} else {
					// 存在相同的任务名，沿用已有任务
					apkRunner = runnerMap.get(runName);
				}
			}
				
			// 用线程启动
			new Thread(apkRunner).start();
		} catch (InterruptedException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
			return returnJson;
		}
		return returnJson;
	}
	/*
	 * 加载安装包的列表
	 */
	@Override
	public JSONObject loadApks(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int projectId = param.getInt("projectId");
		List<ApkBean> apks = apkDAO.getApks(projectId);
		for (ApkBean apkBean : apks) {
			// Each row becomes a flat node with parentId 0 and uploadTime formatted as text.
			JSONObject json = getJsonFromBean(apkBean);
			jsonArr.add(json);
		}
		returnJson.put("returnInfo", jsonArr);
		return returnJson;
	}
	/*
	 * 删除apk
	 */
	@Override
	public JSONObject deleteApk(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int projectId = param.getInt("projectId");
		int apkId = param.getInt("apkId");
		String apkPath = param.getString("apkPath");
		boolean deleteApk = apkDAO.deleteApk(apkId, projectId);
		if(!deleteApk) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "删除失败");
		}else {
			// The file is removed only after its row is deleted. The path comes from the request,
			// and a missing file is skipped.
			File apk = new File(apkPath);
			if(apk.exists()) {
				boolean delete = apk.delete();
				System.out.println(delete);
			}
		}
		return returnJson;
	}
	/*
	 * 检查runname是否在数据库中存在
	 */
	@Override
	public JSONObject checkRunNameIsExist(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		String runName = param.getString("runName");
		// projectId is read as a string and parsed, so a non-numeric value throws
		// NumberFormatException.
		int projectId = Integer.parseInt(param.getString("projectId"));
		boolean flag = apkRunDAO.checkRunNameIsExist(runName,projectId); 
		if(flag) {
			returnJson.put("flag", true);
		} 
		return returnJson;
	}
	/*
	 * 暂停
	 */
	@Override
	public JSONObject suspendRun(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String runName = param.getString("runName");
		//暂停
		ApkRunner apkRunner = runnerMap.get(runName);
		if (apkRunner == null) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "任务【"+runName+"】中断或不存在");
			return returnJson;
		}
		apkRunner.suspend();
		return returnJson;
	}
	/*
	 * 停止
	 */
	@Override
	public JSONObject stopRun(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String runName = param.getString("runName");
		ApkRunner apkRunner = runnerMap.get(runName);
		if (apkRunner == null) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "任务【"+runName+"】中断或不存在");
			return returnJson;
		}
		apkRunner.stop();
		return returnJson;
	}
	/*
	 * 恢复
	 */
	@Override
	public JSONObject resumeRun(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String runName = param.getString("runName");
		ApkRunner apkRunner = runnerMap.get(runName);
		if (apkRunner == null) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "任务【"+runName+"】中断或不存在");
			return returnJson;
		}
		apkRunner.resume();
		return returnJson;
	}
	/*
	 * 获取任务运行中的数据
	 */
	@Override
	public JSONObject readData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("ifMonitor", true);//是否继续监听数据
		returnJson.put("flag", true);
		String runName = param.getString("runName");
		ApkRunner apkRunner = runnerMap.get(runName);
		if (apkRunner != null) {
			// The client's recordFlag is handed to the runner before its counts and record are
			// read.
			apkRunner.setRecordFlag(param.getInt("recordFlag"));
			int totalCount = apkRunner.getTotalCount();
			int successCount = apkRunner.getSuccessCount();
			int failCount = apkRunner.getFailCount();
			returnJson.put("totalCount", totalCount);
			returnJson.put("successCount", successCount);
			returnJson.put("failCount", failCount);
			
			int apkRunnerState = apkRunner.getApkRunnerState();
			// The client keeps polling only while the state is 1 or 2. Any other value, for
			// example 3, sets ifMonitor to false.
			if (apkRunnerState != 1 && apkRunnerState != 2) {
				returnJson.put("ifMonitor", false);//不再监听数据
			}
			
			String jsonarray = apkRunner.getRecord();
			returnJson.put("runRecord", jsonarray);
		} else {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "任务【"+runName+"】中断或不存在");
		}
		return returnJson;
	}

	private JSONObject getJsonFromBean(ApkBean bean) {
		JSONObject obj = new JSONObject();
		obj.put("id", bean.getId());
		obj.put("label", bean.getApkName());
		obj.put("packageName", bean.getPackageName());
		obj.put("versionName", bean.getVersionName());
		obj.put("uploadTime", DateUtil.format(bean.getUploadTime(), "yyyy-MM-dd HH:mm:ss"));
		obj.put("parentId", 0);
		return obj;
	}
	/*
	 * JSON字符串转成List<WorkLineVo>
	 */
	private List<WorkLineVo> getSelectedWorkLine(JSONObject param){
		// An empty "runners" array gives an empty list. The availability check then returns "" and
		// the runner gets an empty queue.
		JSONArray arry_runners = param.getJSONArray("runners");
		List<WorkLineVo> list = new ArrayList<>();
		for (int i = 0; i < arry_runners.size(); i++) {
			JSONObject json = arry_runners.getJSONObject(i);
			WorkLineVo info = new WorkLineVo();
			info.setExecIp(json.getString("execIp"));
			info.setExecName(json.getString("execName"));
			info.setExecPort(json.getString("execPort"));
			info.setDeviceId(json.getString("deviceId"));
			// The request's "manufacturer" field is stored as the brand.
			info.setBrand(json.getString("manufacturer"));
			list.add(info);
		}
		return list;
	}
	public String checkWorkLineAvaliable(List<WorkLineVo> workLineVos) {
		StringBuffer resultSb = new StringBuffer();
		for(int i=0;i<workLineVos.size();i++) {
			WorkLineVo vo = workLineVos.get(i);
			// Executors are cached in RemotePool by IP and port. A result of 1 marks the endpoint
			// usable and skips it.
			RemoteExecute remote = RemotePool.getInstance().getExector(vo.getExecIp(), vo.getExecPort());
			try {
				int result = remote.checkWorkLineAvaitable();
				if(result==1) continue;
			} catch (Exception ex) {
				//第一次出错，重新连接
				System.out.println("第一次连接服务器失败");
				try {
					// After an exception, the cached executor is dropped and a new one is fetched
					// for one retry. A non-1 result without an exception is not retried and goes
					// straight to the failure list.
					RemotePool.getInstance().removeExector(vo.getExecIp(), vo.getExecPort());
					remote = RemotePool.getInstance().getExector(vo.getExecIp(), vo.getExecPort());
					int result = remote.checkWorkLineAvaitable();
					if(result==1) continue;
				} catch (Exception ex1) {
					System.out.println("第二次连接服务器失败");
				}
			}
			// Each failing endpoint adds "[ip:port] ". For example, if the second of two endpoints
			// fails twice, the message names only that one.
			resultSb.append("[").append(vo.getExecIp()).append(":").append(vo.getExecPort()).append("] ");
		}
		if(resultSb.length()>0) {
			return "执行器："+resultSb.toString()+"连接不上";
		}else {
			// An empty string means every endpoint answered 1, and startApkInstall compares
			// against exactly this value.
			return "";
		}
	}
}
