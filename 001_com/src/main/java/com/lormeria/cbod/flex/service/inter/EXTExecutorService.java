/*
 * Declares the execution service that ties together runners, connected devices, tasks and runs,
 * work-line locking and app performance results. Calls from the UI take and return JSONObject,
 * while lookups used by other server code return beans such as RunnerBean, DeviceBean and
 * AppPerformBean. Work lines go through lockWorkLineState with a run id and come back through
 * releaseWorkLineState. Several device queries take their device ids as one String rather than as
 * a list.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.manualtest.dao.module.AndroidMobileType;
import com.ixvavex.manualtest.dao.module.AppPerformBean;
import com.ixvavex.manualtest.dao.module.BrandNumBean;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.MailAddress;
import com.ixvavex.manualtest.dao.module.OsNumBean;
import com.ixvavex.manualtest.dao.module.PerformanceDataBean;
import com.ixvavex.manualtest.dao.module.RunnerBean;
import com.ixvavex.manualtest.dao.module.cameraNumBean;
import com.lormeria.component.ComponentTreeNode;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface EXTExecutorService {
	/**
	 * checkRunNameIsExist1 has the same signature as this method, so only the implementations can
	 * tell the two apart.
	 */
	public JSONObject checkRunNameIsExist(JSONObject reqCorrect);
	
	public JSONObject checkRunNameIsExist1(JSONObject reqCorrect);
	
	/**
	 * These three loaders return a bare JSONArray with no wrapping object and take no request.
	 */
	public JSONArray getServerList();
	
	public JSONArray getDingzhihuaList();

	public JSONArray loadTestedServerData();

	/**
	 * Returns nothing and lets SQLException reach the caller; parentId is boxed and may be null.
	 */
	public void filterSuccessTestCase(TestSet testSet, Integer parentId)
			throws SQLException;
	
	/**
	 * 查询所有手机设备连接的runner
	 * @param reqCorrect 空JSONObject
	 * @return "midns":[ ... ]
	 */
	public JSONObject findAllDeviceList(JSONObject reqCorrect);
	
	/**
	 * 保存选择的runner下的手机
	 * @param reqCorrect "deviceIds":[ key: id, value: devicename], "projectId": 1
	 * @return
	 */
	public JSONObject saveDeviceList(JSONObject reqCorrect);
	
	/**
	 * 查询所有runner
	 * @param reqCorrect 空JSONObject
	 * @return
	 */
	public JSONObject findAllRunnerList(JSONObject reqCorrect);
	
	/**
	 * 保存选择的runner
	 * @param reqCorrect "runnerIds":[ key: subtaskId, value: runname, "projectId": 1 ]
	 * @return
	 */
	public JSONObject updateRunnerList(JSONObject reqCorrect);

	/**
	 * 查看当前运行IP情况
	 * @param reqCorrect 空JSONObject
	 * @return
	 */
	public JSONObject queryRunnerByIP(JSONObject reqCorrect);
	
	/**
	 * 根据IP复选select runner display datagrid
	 * @param reqCorrect key: subtaskId, value: runname, value: IP;
	 * @return
	 */
	public JSONObject findUseRunnerList(JSONObject reqCorrect);
	
	/**
	 * 根据IP复选select runner display datagrid
	 * @param reqCorrect key: subtaskId, value: runname, value: IP, value:runnerId;
	 * @return
	 */
	public JSONObject findUseRunnerList2(JSONObject reqCorrect);

	/**
	 * querydeviceByIp and queryDeviceByIp differ only in letter case; Java treats them as two
	 * separate methods, so a caller must use the exact spelling of the one it means.
	 */
	public JSONObject querydeviceByIp(JSONObject reqCorrect);

	public JSONObject autoMatch(JSONObject reqCorrect);
	
	/**
	 * 查询左侧设备列表
	 * @param reqCorrect 空JSONObject
	 * @return
	 */
	public JSONObject queryDeviceByIp(JSONObject reqCorrect);
	
	/**
	 * Takes the work lines to lock and an int run id, and reports its outcome as a String rather
	 * than a boolean.
	 */
	public String lockWorkLineState(List<WorkLineVo> workLines,int rId);

	/**
	 * Takes back a list of work lines and returns nothing.
	 */
	public void releaseWorkLineState(List<WorkLineVo> working);

	public JSONObject queryRunByIp(JSONObject reqCorrect);
	
	public JSONObject getProjectList(JSONObject reqCorrect);
	
	public JSONObject loadSetByParentId(JSONObject reqCorrect);
	
	public JSONObject addTask(JSONObject reqCorrect);
	
	public JSONObject deleteTaskDetailByID(JSONObject reqCorrect);
	
	public JSONObject queryTaskList(JSONObject reqCorrect);
	
	public JSONObject queryTaskDetail(JSONObject reqCorrect);
	
	public JSONObject queryTaskLogByID(JSONObject reqCorrect);
	
	public JSONObject deleteTaskLog(JSONObject reqCorrect);
	
	public JSONObject getRunTable(JSONObject reqCorrect);

	/**
	 * Returns void, so its only output is whatever it changes in the RunnerBean list passed in or
	 * in other state.
	 */
	public void queryIpNotUsed(List<RunnerBean> runs);

	/**
	 * Returns the same RunnerBean list type that queryIpNotUsed takes, so the two can be chained.
	 */
	public List<RunnerBean> findAllIPList(JSONObject reqCorrect);
	
	public JSONObject queryAllTaskLog(JSONObject reqCorrect);
	
	public JSONObject findAvailableRunnerList(JSONObject reqCorrect);
	
	public JSONObject deleteRunnerIp(JSONObject reqCorrect);
	
	public boolean insertExecList(String os);
	
	public JSONObject findAllDeviceFromExe(JSONObject reqCorrect) ;
	
	public JSONObject findAllDevices(JSONObject reqCorrect);

	public JSONObject updateDeviceById(JSONObject reqCorrect);
	
	/**
	 * Takes an int id directly instead of a request object, so a null id cannot be passed.
	 */
	public JSONObject deleteDeviceById(int id);
	
	/**
	 * This method and the three after it take the device ids as a single String; they return lists
	 * of DeviceBean, BrandNumBean, OsNumBean and cameraNumBean.
	 */
	public List<DeviceBean> queryMachinebyDids(String deviceIds);

	public List<BrandNumBean> queryBrandNumbyDids(String deviceIds);

	public List<OsNumBean> queryOsNumbyDids(String deviceIds);

	public List<cameraNumBean> querycameraNumbyDids(String deviceIds);
	
	/**
	 * Overloaded with the method that takes a ComponentTreeNode first and has no caseId; both
	 * report success as a boolean.
	 */
	public boolean addAppPerformance(ComponentNode componentNode, String deviceId,Integer caseId);
	
	public List<AppPerformBean> getAppPerformInfo(String deviceId,Integer parentId);
	
	public String queryModelBydeviceid(String deviceId);

	public List<AndroidMobileType> queryAndroidMobileType(Integer parentId,String deviceId);
	
	public List<AndroidMobileType> queryAndroidMobileVersion(Integer parentId,String deviceId);
	
	public List<AndroidMobileType> queryAndroidMobileCamerapreview(Integer parentId, String deviceId);
	
	public List<DeviceBean> queryAndroidMobileDetail(Integer parentId, String androidmodel);
	
	public List<AppPerformBean> queryAppPerformInfo(String appmodel,Integer parentId,Integer IsSuccess);
	
	public boolean addAppPerformance(ComponentTreeNode tmpTreeNode,ComponentNode componentNode, String deviceId);

	/**
	 * Takes a boxed parent case id, a device id String and a boxed case id, so each id can be
	 * null.
	 */
	public List<PerformanceDataBean> queryPerformanceData(Integer caseparentId,
			String deviceIds,Integer caseId);
	
	public List<AndroidMobileType> queryTestResult(Integer caseId, String deviceId);
	
	public List<String> findDeviceID(String deviceName,Integer projectId);
	
	public List<AppPerformBean> findAppPerformByDeviceID(String deviceId,
			Integer caseparentId, String scriptId);
	
	public List<MailAddress> findAllMailAddress(Integer projectId);

    /**
     * 合并测试报告
     *
     * @param reqCorrect
     * @return
     */
    public JSONObject mergeReport(JSONObject reqCorrect);

	public JSONArray getapkList(Integer projectId);

	public boolean updateAPKRunName(Integer runId, Integer projectId);

	/**
	 * findAllDevice takes no arguments and returns beans, while findAllDevices takes a request and
	 * returns JSON; the names differ by a single letter.
	 */
	public List<DeviceBean> findAllDevice();

}
