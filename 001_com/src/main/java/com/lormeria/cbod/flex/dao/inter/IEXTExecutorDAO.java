/*
 * Declares a data-access contract whose methods read and change device, runner, work-line, task,
 * task-log, project, user, mail-address, APK and app-performance records, and exchange them as
 * mapped beans and net.sf.json objects and arrays. A few methods take a java.sql.Connection from
 * the caller, while sibling overloads take only a project ID. Most methods declare SQLException,
 * but some do not, such as addTask, queryTask, queryProjectByUserName and unLockWorkLineState. For
 * those, database failures cannot reach callers as that checked exception.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.TaskTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.agent.vo.MRDevice;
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
import com.norvono.dbi.apkBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Inherits every IUserInfoDAO method, so an implementing class must satisfy that contract as well
 * as the one declared here.
 */
public interface IEXTExecutorDAO extends IUserInfoDAO {

	public boolean checkRunNameIsExist(int projectID, String runName) throws SQLException;

	/**
	 * Takes a run ID instead of a project ID and puts the name first; because the argument types
	 * differ, passing them in the order used by checkRunNameIsExist does not compile.
	 */
	public boolean checkRunNameIsExist1(String runName, int runID) throws SQLException;

	/**
	 * Returns nothing, so any effect has to land on the passed TestSet or in stored data.
	 */
	public void filterSuccessTestCase(TestSet vo, Integer projectID) throws SQLException;
	
	
	//机器列表
	List<DeviceBean> findAllDeviceList(Integer projectId)
	throws SQLException;

	
	
	public void saveDeviceList(JSONArray infoList,Integer projectId) throws SQLException;

	

    /**
     * desc:获得所有运行机信息
     *
     * @return
     * @throws SQLException
     */
    List<RunnerBean> findAllRunnerList(Connection conn,
                                       Integer projectId) throws SQLException;
    
    /**
     * desc:更新运行机信息
     *
     * @throws SQLException
     */
   public void updateRunnerList(JSONArray runnerArr, Integer projectId) throws SQLException;
    
    
     /**
      * Overloaded with the Integer-first version below; a call with a literal null first argument
      * is ambiguous between Connection and Integer and will not compile.
      */
     List<RunnerBean> queryRunnerByIP(Connection conn, JSONArray ipArray) throws SQLException;
    
    public List<RunnerBean> queryRunnerByIP(Integer projectId, JSONArray ipArray) throws SQLException;
    /**
     * desc:获得使用的运行机信息列表
     *
     * @return
     * @throws SQLException
     */
    List<RunnerBean> findUseRunnerList(Integer projectId) throws SQLException;
    

    List<RunnerBean> findUseRunnerList2(Integer projectId) throws SQLException;


    /**
     * Differs from queryDeviceByIp only in the case of one letter and in arity; Java names are
     * case-sensitive, so these are two separate methods, not overloads.
     */
    List<DeviceBean> querydeviceByIp(Integer projectId, JSONArray ips) throws SQLException;


    /**
     * Takes the machines as a JSONArray but the runner and devices as plain Strings, so their
     * format is defined by the implementation rather than by this signature.
     */
    List<DeviceBean> autoMatch(Integer projectId, JSONArray machineArray, String runner, String devices) throws SQLException;

    /**
     * 返回执行机和版本相同的机器
     * @param projectId
     * @param ips
     * @param devices
     * @return
     * @throws SQLException 
     */
    List<DeviceBean> queryDeviceByIp(Integer projectId, JSONArray ips, JSONArray devices) throws SQLException;


    /**
     * Returns a String and declares SQLException, whereas the matching unLockWorkLineState returns
     * void and declares no checked exception, so unlock failures cannot reach callers as
     * SQLException.
     */
    String lockWorkLineState(List<WorkLineVo> worklines, int runnerID,
                             int runnerType, int userId) throws SQLException;

    List<RunnerBean> queryRunByIp(Integer projectId, JSONArray ips, JSONArray devices) throws SQLException;
    // 解锁workList
    void unLockWorkLineState(List<WorkLineVo> worklines, int runnerType, int userId);

    List<ProjectTable> queryProjectByUserName(String username);

    /**
     * 添加任务
     *
     * @param jsonObject
     */
    JSONObject addTask(JSONObject jsonObject);

    /**
     * 更新任务
     *
     * @param jsonObject
     */
    JSONObject updateTask(JSONObject jsonObject);
    /*
    #######################
    ## 任务明细操作
    #######################
    */

    /**
     * 根据taskID添加任务明细
     *
     * @param objects
     * @param taskID
     */
    void addTaskDetail(String objects, int taskID);

    /**
     * 根据taskID删除任务明细
     *
     * @param taskID
     */
    void deleteTaskDetailByID(int taskID);
    
    /*
	#######################
	## 任务记录日志操作
	#######################
	*/

    List<TaskTable> queryTask(int projectID, int page, String keyword);

    /**
     * Unlike queryTask, takes no project ID, so the signature gives it no project to scope the
     * count by.
     */
    int getAllCount(String keyword) throws SQLException;

    JSONArray queryTaskDetail(int taskID);

    /**
     * All three parameters are int, so arguments passed in the wrong order compile silently.
     */
    JSONArray queryTaskLogByID(int userID, int projectID, int logID);

    void deleteTaskLog(String objects);
    
    JSONObject getRunTable(String keyword, int page);

    /**
     * Returns void, so its result can only reach the caller through the passed RunnerBean list or
     * its elements, or through storage.
     */
    void queryIpNotUsed(List<RunnerBean> runner);
    
    List<ProjectTable> queryProject();

    List<UserTable> queryUser(Integer projectId)
            throws SQLException;
    
    /*
    #######################
	## 日任务数查询
	#######################
	*/

    List<Integer> getRunTaskByDate(String startDate, String endDate);

    /**
     * Unlike getRunTable, lets the caller set the page size alongside the page.
     */
    JSONObject queryAllTaskLog(String keyword, int page, int pageSize);
    JSONArray queryIpUseTime(Connection conn,String date);

    List<RunnerBean> queryRunnerByIPAndPort(Connection conn,
                                            JSONArray ipArray) throws SQLException;

    void deleteRunnerIp(String ip) throws SQLException;


	/**
	 * 返回执行机和版本相同的机器
	 * @param findUseRunnerList
	 * @param brand
	 * @param model
	 * @return
	 * @throws SQLException 
	 */
	List<DeviceBean> findAllDeviceByIp(
			List<RunnerBean> findUseRunnerList, String brand, String model)
			throws SQLException;


	boolean insertExecList(JSONArray list) throws SQLException;

	/**
	 * Takes devices grouped under String keys and reports its outcome as a String without
	 * declaring SQLException.
	 */
	String insertAndUpdateDeviceList(Map<String, List<MRDevice>> devices2);

	List<RunnerBean> queryRunByIp();

	void updateDeviceById(JSONObject jsonObject) throws SQLException;

	void deleteDeviceById(int deviceId) throws SQLException;

	/**
	 * Device IDs arrive packed in one String, like the other byDids queries below, so the
	 * separator format is set by the implementation.
	 */
	List<DeviceBean> queryMachinebyDids(String devices) throws SQLException;

	List<BrandNumBean> queryBrandNumbyDids(String dids) throws SQLException;

	List<OsNumBean> queryOsNumbyDids(String dids) throws SQLException;

	List<cameraNumBean> querycameraNumbyDids(String dids) throws SQLException;
	

	/**
	 * 根据设备id以及性能参数code插入数据到APP性能表
	 * @param compentNode
	 * @param code
	 * @param projectID 
	 * @return
	 * @throws SQLException 
	 */
	boolean addAppPerformance(ComponentNode compentNode,String code, Integer projectID) throws SQLException;
	/**
	 * 获取设备最新性能信息
	 * @param code
	 * @param projectId 
	 * @return
	 * @throws SQLException 
	 */
	List<AppPerformBean> getAppPerformInfo(String code, Integer projectId) throws SQLException;

	String queryModelBydeviceid(String deviceID) throws SQLException;
	//根据APP性能的设备id获取设备类型
	List<AndroidMobileType> queryAndroidMobileType(Integer projectId,String deviceID)
			throws SQLException;
	//根据APP性能的设备id获取设备版本
	List<AndroidMobileType> queryAndroidMobileVersion(Integer projectId,String deviceID)
			throws SQLException;
	//根据APP性能的设备id获取设备cameraPreviewModel
		List<AndroidMobileType> queryAndroidMobileCamerapreview(Integer projectId,String deviceID)
				throws SQLException;
	
	/**
	 * 根据设备ID获取APP性能中的设备对象
	 * @param projectId
	 * @param deviceID
	 * @return
	 * @throws SQLException 
	 */
	List<DeviceBean> queryAndroidMobileDetail(Integer projectId, String deviceID) throws SQLException;

	/**
	 * 根据设备id获取APP性能信息
	 * @param deviceModel
	 * @param projectId
	 * @param projectID
	 * @return
	 * @throws SQLException 
	 */
	List<AppPerformBean> queryAppPerformInfo(String deviceModel, Integer projectId,Integer projectID) throws SQLException;

	/**
	 * Overloads the three-argument addAppPerformance above; the overload is chosen by the first
	 * argument, ComponentTreeNode here versus ComponentNode there.
	 */
	boolean addAppPerformance(ComponentTreeNode componentNode,
			ComponentNode compentNode, String deviceID) throws SQLException;

	List<PerformanceDataBean> queryPerformanceData(Integer projectId,String type, Integer modelAuto) throws SQLException;//性能图获取app性能中每一条数据(整机性能值，其余component性能详细值)

	/**查询测试结果
	 * @param projectId
	 * @param algorithmJarID
	 * @return
	 * @throws SQLException
	 */
	List<AndroidMobileType> queryTestResult(Integer projectId, String algorithmJarID) throws SQLException;

	ArrayList<String> findDeviceID(String bwName, Integer projectId) throws SQLException;

	List<AppPerformBean> findAppPerformByDeviceID(String deviceID, Integer projectId,
			String algorithmJarAutoID) throws SQLException;

	/**
	 * Takes the same JSONObject criteria as countDeviceListLike, so the two can pair a page of
	 * results with its total.
	 */
	List<DeviceBean> findAllDeviceListLike(JSONObject obj) throws SQLException;

	int countDeviceListLike(JSONObject obj) throws SQLException;

	/**
	 * Returns a boxed Boolean, so a caller that unboxes it directly would throw
	 * NullPointerException if an implementation returned null.
	 */
	Boolean updateDevice(JSONObject obj) throws SQLException;

	List<MailAddress> findAllMailAddress(Integer projectId) throws SQLException;

	JSONObject mergeReport(Integer id, String did, String startTime, String endTime) throws SQLException;

	List<apkBean> getapkList(Integer projectId) throws SQLException;

	boolean updateAPKRunName(Integer paramInt, Integer inAPKID) throws SQLException;


	/**
	 * desc:获得一个设备信息
	 * @param obj
	 * @return
	 */
	public DeviceBean findOne(JSONObject obj);

	List<DeviceBean> findAllDevice() throws SQLException;
	
}
