/*
 * Implements IEXTExecutorDAO for DB2, where only the two run-name checks query the database.
 * checkRunNameIsExist looks in a project's allrun table, and checkRunNameIsExist1 looks in
 * testcenter.taskmanage. Both take a JDBC connection from a session opened through the inherited
 * openSession, then release the result set, statement, connection and session together in finally.
 * Every other method touches no database: methods returning lists, objects or Strings return null,
 * boolean methods return false, count methods return 0, and void methods do nothing.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.TaskTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.UserInfoDAO;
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
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.component.ComponentTreeNode;
import com.norvono.dbi.apkBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * DB2 实现：除运行名校验外，其余方法暂不支持，返回空值。
 */
public class  EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {

	/**
	 * Returns true when at least one allrun row in the project's schema has this run name and
	 * project id. The schema name from setDatabase is part of the SQL text, while both values are
	 * bound as parameters.
	 */
	@Override
	public boolean checkRunNameIsExist(int projectId, String runName) throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select runname from ").append(setDatabase(projectId))
					.append(".allrun where runName = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runName);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				flag = true;
			}
		} finally {
			// This cleanup runs even when the query throws, and the SQLException still reaches the
			// caller afterwards.
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * 检查任务运行名是否已存在，taskId 大于 0 时排除该任务自身
	 */
	@Override
	public boolean checkRunNameIsExist1(String runName, int taskId) throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "";
			// Suppose task 7 is named nightly: checkRunNameIsExist1("nightly", 7) is false unless
			// another task uses that name, while checkRunNameIsExist1("nightly", 0) is true
			// because task 7 itself counts.
			if (taskId > 0) {
				// Unlike checkRunNameIsExist, this uses the fixed testcenter schema with no
				// project filter, so names are compared across every taskmanage row.
				sql = "select runname from testcenter.taskmanage where runName = ? and taskId <> ? ";
			} else {
				sql = "select runname from testcenter.taskmanage where runName = ? ";
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runName);
			// The second parameter is bound only when the SQL has a second placeholder; binding it
			// otherwise would use an invalid parameter index.
			if (taskId > 0) {
				pstmt.setInt(2, taskId);
			}
			rset = pstmt.executeQuery();
			// Only existence matters, so the first row decides the result.
			if (rset.next()) {
				flag = true;
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * Leaves testSet unchanged.
	 */
	@Override
	public void filterSuccessTestCase(TestSet testSet, Integer projectId){}
	
	/**
	 * Returns null rather than an empty list, so callers must check for null before iterating.
	 */
	@Override
	public List<DeviceBean> findAllDeviceList(Integer projectId) throws SQLException {
		return null;
	}

	/**
	 * The device array is ignored and nothing is stored.
	 */
	@Override
	public void saveDeviceList(JSONArray deviceArr, Integer projectId) throws SQLException {
	}

	public List<DeviceBean> queryDeviceList(Integer projectId, String serverIp, String model) throws SQLException {
		return null;
	}

	public List<RunnerBean> findAllRunnerList(Integer projectId) throws SQLException {
		return null;
	}

	@Override
	public void updateRunnerList(JSONArray fromObject, Integer projectId) throws SQLException {
	}

	public List<RunnerBean> queryRunnerList(Integer projectId, String runnerIp, String execuser) throws SQLException {
		return null;
	}

	@Override
	public List<RunnerBean> queryRunnerByIP(Integer projectId, JSONArray runnerIp) throws SQLException {
		return null;
	}
	
	@Override
	public List<RunnerBean> findUseRunnerList(Integer projectId) throws SQLException {
		return null;
	}

	@Override
	public List<RunnerBean> findUseRunnerList2(Integer projectId) throws SQLException {
		return null;
	}
	
	public List<DeviceBean> findUseDeviceList(Integer projectId) throws SQLException {
		return null;
	}
	
	@Override
	public List<DeviceBean> querydeviceByIp(Integer projectId, JSONArray serverIp) throws SQLException {
		return null;
	}
	
	@Override
	public List<DeviceBean> autoMatch(Integer projectId,JSONArray fromObject,String ids,String workLineType) throws SQLException {
		return null;
	}
	
	public List<RunnerBean> queryRunnerByIP2(Integer projectId, JSONArray fromObject) throws SQLException {
		return null;
	}

	@Override
	public List<DeviceBean> queryDeviceByIp(Integer projectId, JSONArray fromObject, JSONArray fromObject2) throws SQLException {
		return null;
	}
	
	/**
	 * Returns null instead of a status string, and no state values are written.
	 */
	public String updateWorkLineState(List<WorkLineVo> voList,int workLineState,int deviceState) throws SQLException {
		return null;
	}

	@Override
	public List<RunnerBean> queryRunByIp(Integer projectId, JSONArray fromObject, JSONArray fromObject2) throws SQLException {
		return null;
	}
	
	/**
	 * Nothing is locked, and the null result carries no outcome.
	 */
	@Override
	public String lockWorkLineState(List<WorkLineVo> voList,int workLineState,int deviceState,int autoType) throws SQLException {
		return null;
	}

	/**
	 * Does nothing, so no work line state is changed here.
	 */
	@Override
	public void unLockWorkLineState(List<WorkLineVo> voList,int workLineState,int deviceState) {
	}

	@Override
	public List<ProjectTable> queryProjectByUserName(String userName) {
		return null;
	}

	/**
	 * No task is created, and null is returned in place of a result object.
	 */
	@Override
	public JSONObject addTask(JSONObject param){
		return null;
	
	}

	@Override
	public JSONObject updateTask(JSONObject param) {
		return null;
	}

	@Override
	public void addTaskDetail(String taskDetail, int taskId) {
	}

	@Override
	public void deleteTaskDetailByID(int taskId) {
		
	}

	@Override
	public List<TaskTable> queryTask(int pageIndex, int pageCount,
			String userName) {
		return null;
	}
	
	/**
	 * Always 0, whatever condition is given.
	 */
	@Override
	public int getAllCount(String condition) throws SQLException{
		return 0;
	}

	@Override
	public JSONArray queryTaskDetail(int taskId) {
		return null;
	}

	@Override
	public JSONArray queryTaskLogByID(int taskId, int pageIndex, int pageCount) {
		return null;
	}

	@Override
	public void deleteTaskLog(String taskIds) {
	}

	@Override
	public JSONObject getRunTable(String runName, int projectId) {
		return null;
	}

	/**
	 * The passed list is not modified.
	 */
	@Override
	public void queryIpNotUsed(List<RunnerBean> ipList) {
	}

	@Override
	public List<ProjectTable> queryProject() {
		return null;
	}

	/**
	 * Returns null for any project.
	 */
	@Override
	public List<UserTable> queryUser(Integer projectId) throws SQLException {
		return null;
	}

	@Override
	public List<Integer> getRunTaskByDate(String start, String end) {
		return null;
	}

	@Override
	public JSONObject queryAllTaskLog(String condition, int pageIndex, int pageCount) {
		return null;
	}

	/**
	 * Both lookups that take a Connection return null without using or closing conn, so the caller
	 * keeps ownership of it.
	 */
	@Override
	public List<RunnerBean> findAllRunnerList(Connection conn, Integer projectId) throws SQLException {
		return null;
	}

	@Override
	public List<RunnerBean> queryRunnerByIP(Connection conn, JSONArray runnerIp) throws SQLException {
		return null;
	}

	/**
	 * Returns null; conn is neither used nor closed.
	 */
	@Override
	public JSONArray queryIpUseTime(Connection conn, String condition) {
		return null;
	}

	@Override
	public List<RunnerBean> queryRunnerByIPAndPort(Connection conn, JSONArray runnerIp) throws SQLException {
		return null;
	}

	@Override
	public List<DeviceBean> findAllDeviceByIp(List<RunnerBean> list, String worklineType, String newsqlln) throws SQLException {
		return null;
	}
	
	/**
	 * Returns false without inserting anything from param.
	 */
	@Override
	public boolean insertExecList(JSONArray param) throws SQLException{
		return false;
	}
	
	/**
	 * Ignores param; nothing is written.
	 */
	public void insertDeviceList(List<MRDevice> param) throws SQLException{
		
	}

	/**
	 * The map of device lists is ignored, and null is returned.
	 */
	@Override
	public String insertAndUpdateDeviceList(Map<String, List<MRDevice>> ips_devices) {
		return null;
	}
	
	@Override
	public List<RunnerBean> queryRunByIp() {
		return null;
		
	}
	
	@Override
	public void updateDeviceById(JSONObject param) throws SQLException{
	
	}

	/**
	 * No row is deleted for the given id.
	 */
	@Override
	public void deleteDeviceById(int id) throws SQLException{
		
	}

	/**
	 * contion is not used, and nothing is deleted.
	 */
	@Override
	public void deleteRunnerIp(String contion) throws SQLException {
	}

	@Override
	public List<DeviceBean> queryMachinebyDids(String newsqlIn)
			throws SQLException {
		return null;
	}

	@Override
	public List<BrandNumBean> queryBrandNumbyDids(String newsqlIn)
			throws SQLException {
		return null;
	}

	@Override
	public List<OsNumBean> queryOsNumbyDids(String newsqlIn) throws SQLException {
		return null;
	}

	@Override
	public List<cameraNumBean> querycameraNumbyDids(String newsqlIn)
			throws SQLException {
		return null;
	}

	@Override
	public List<AppPerformBean> getAppPerformInfo(String runname , Integer projectID)
			throws SQLException {
		return null;
	}

	/**
	 * Both addAppPerformance overloads return false and store nothing.
	 */
	@Override
	public boolean addAppPerformance(ComponentNode componentNode,String runname, Integer projectID)
			throws SQLException {
		return false;
	}

	@Override
	public String queryModelBydeviceid(String deviceid) throws SQLException {
		return null;
	}

	@Override
	public List<AndroidMobileType> queryAndroidMobileType(Integer projectID,
			String newsqlIn) throws SQLException {
		return null;
	}

	@Override
	public List<AndroidMobileType> queryAndroidMobileVersion(Integer projectID,
			String newsqlIn) throws SQLException {
		return null;
	}

	@Override
	public List<AndroidMobileType> queryAndroidMobileCamerapreview(
			Integer projectID, String newsqlIn) throws SQLException {
		return null;
	}

	@Override
	public List<DeviceBean> queryAndroidMobileDetail(Integer projectID,
			String runtimetable) throws SQLException {
		return null;
	}

	@Override
	public List<AppPerformBean> queryAppPerformInfo(String runname, Integer projectID,Integer Type) throws SQLException {
		return null;
	}

	@Override
	public boolean addAppPerformance(ComponentTreeNode node, ComponentNode runNode,
			String devicesId) throws SQLException {
		return false;
	}

	@Override
	public List<PerformanceDataBean> queryPerformanceData(Integer projectID, String runtimetable,
			Integer type) throws SQLException {
		return null;
	}

	@Override
	public List<AndroidMobileType> queryTestResult(Integer projectID,
			String runtimetable) throws SQLException {
		return null;
	}

	@Override
	public ArrayList<String> findDeviceID(String runname, Integer projectID)
			throws SQLException {
		return null;
	}

	@Override
	public List<AppPerformBean> findAppPerformByDeviceID(String runname,
			Integer projectID, String deviceId) throws SQLException {
		return null;
	}

	@Override
	public List<DeviceBean> findAllDeviceListLike(JSONObject params)
			throws SQLException {
		return null;
	}

	/**
	 * Returns 0 for any filter, consistent with the null list from findAllDeviceListLike.
	 */
	@Override
	public int countDeviceListLike(JSONObject params) throws SQLException {
		return 0;
	}

	/**
	 * Returns a null Boolean, so unboxing the result to boolean throws NullPointerException.
	 */
	@Override
	public Boolean updateDevice(JSONObject params) throws SQLException {
		return null;
	}

	@Override
	public List<MailAddress> findAllMailAddress(Integer projectID)
			throws SQLException {
		return null;
	}

	/**
	 * Nothing is merged, and null is returned for any arguments.
	 */
	@Override
	public JSONObject mergeReport(Integer projectID, String type, String runnames, String user)
			throws SQLException {
		return null;
	}

	@Override
	public List<apkBean> getapkList(Integer projectId) throws SQLException {
		return null;
	}

	/**
	 * Returns false, and no update is issued.
	 */
	@Override
	public boolean updateAPKRunName(Integer apkId, Integer projectId)
			throws SQLException {
		return false;
	}

    /**
     * Returns null for any JSON argument, as findAllDevice below does.
     */
    @Override
    public DeviceBean findOne(JSONObject json) {
        return null;
    }

    @Override
    public List<DeviceBean> findAllDevice() throws SQLException {
        return null;
    }

}
