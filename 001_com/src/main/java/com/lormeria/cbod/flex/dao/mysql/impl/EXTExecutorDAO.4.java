package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.agent.vo.MRDevice;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.RunnerBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {
	static Logger logger = Logger.getLogger(EXTExecutorDAO.class);
	
	@Override
	public JSONArray queryIpUseTime(Connection conn,String condition) {
		JSONArray listTasks = new JSONArray();

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			StringBuffer sql = new StringBuffer("SELECT t.Type,t.StartDate,t.scheduleTime,td.expect_end_time,td.exec_ip,Run_Count FROM taskmanage t INNER JOIN taskmanage_detail td ON t.TaskId=td.TaskId WHERE ");
			sql.append(condition);
			rs = stmt.executeQuery(sql.toString());

			JSONObject task = null;
			while (rs.next()) {
				task = new JSONObject();
				task.put("type", rs.getInt(1));
				task.put("startDate", StringUtil.getFormatDate(rs.getTimestamp(2)));
				task.put("scheduleTime", rs.getString(3));
				task.put("expectEndTime", StringUtil.getFormatDate(rs.getTimestamp(4)));
				task.put("execIp", rs.getString(5));
				task.put("runCount", rs.getInt(6));
				listTasks.add(task);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, stmt, null, null);
		}
		return listTasks;
	}

	@Override
	public List<RunnerBean> queryRunnerByIPAndPort(Connection conn, JSONArray runnerIp) throws SQLException {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		List<RunnerBean> list = new ArrayList<RunnerBean>();
		try {

			StringBuilder strSql = new StringBuilder();
			strSql.append("select id,exec_Id,exec_Name,exec_Port,exec_state,exec_user,exec_startDate,exec_Type from ".replace("exec_Id", "exec_Ip")).append("exec_manage ").append(" where (1=0");

			for(int i = 0;i < runnerIp.size(); i++){
				strSql.append(" OR (exec_Ip=? AND exec_Port=?)");
			}
			strSql.append(") order by exec_state desc,exec_Ip desc");
			pstmt = conn.prepareStatement(strSql.toString());
			String ip = null;
			int index = 1;
			for(int i = 0;i < runnerIp.size(); i++){
				ip = runnerIp.getString(i);
				pstmt.setString(index++, ip.split(":")[0]);
				pstmt.setString(index++, ip.split(":")[1]);
			}

			rset = pstmt.executeQuery();
			while (rset.next()) {
				RunnerBean bean = new RunnerBean();
				bean.setId(rset.getInt("id"));
				bean.setExec_Ip(rset.getString("exec_Ip"));
				bean.setExec_Name(rset.getString("exec_Name"));
				bean.setExec_Port(rset.getString("exec_Port"));
				bean.setExec_state(rset.getInt("exec_state"));
				bean.setExec_user(rset.getString("exec_user"));
				bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
				bean.setExec_type(rset.getInt("exec_Type"));
				list.add(bean);
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	@Override
	public void deleteRunnerIp(String contion)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("delete from exec_manage where ").append(contion).toString();
			ps = conn.prepareStatement(sql);
			ps.executeUpdate();
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}
		
	}

	@Override
	public List<DeviceBean> findAllDeviceByIp(List<RunnerBean> list, String workLineType, String newsqlln)  throws SQLException{
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sb = new StringBuffer();
			for(RunnerBean bean : list){
				if(sb.length()>0){
					sb.append(" or ");
				}
				sb.append(" server_ip = ?");
			}
			StringBuffer sql = new StringBuffer("select id,server_ip,md.device_id,manufacturer,model,operating_system,os_version,cpu_type,cpu_frequency,cpu_processor_num,")
			.append("camerapreview,screen_size,ram_size,storage_size,ext_storage_size,device_status,test_count,is_using,premission,da.alias,remark")
			.append(" from mr_device md").append(" left join device_alias da on da.device_id = md.device_id ");
			if(sb.length()>0){
				sql.append(" where ").append("(").append(sb).append(")");
				if(workLineType != null && !workLineType.equals("")){
					String system = "Android";
					if(workLineType.equals("4")){
						system = "IOS";
					}
					sql.append(" and operating_system= '").append(system).append("'");
				}
				if(newsqlln != null && !newsqlln.equals("")){
					sql.append(" and md.device_id ").append(" in (").append(newsqlln).append(") ");
				}
				
			}
			pstmt = conn.prepareStatement(sql.toString());
			int paramIndex = 1;
			for(RunnerBean runner : list){
				pstmt.setString(paramIndex++, runner.getExec_Ip());
			}
			rset = pstmt.executeQuery();
			DeviceBean bean = null;
			while (rset.next()) {
				bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));
				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				bean.setExec_Ip(rset.getString("server_ip"));
				bean.setOperating_system(rset.getString("operating_system"));
				
				for(int j=0;j<list.size();j++){
					RunnerBean bean1 = list.get(j);
					if(rset.getString("server_ip").equals(bean1.getExec_Ip())){
						bean.setExec_Port(bean1.getExec_Port());
					}
				}
				
				devicesList.add(bean);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return devicesList;
	}

	@Override
	public boolean insertExecList(JSONArray param) throws SQLException {
		boolean flag =  true;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			
			conn.setAutoCommit(false);
			String del = "delete from exec_manage where exec_Ip = ? and exec_Port = ?";
			pstmt = conn.prepareStatement(del);
			for(int i =0 ;i<param.size();i++){
				pstmt.setString(1, param.getJSONObject(i).getString("exec_Ip"));
				pstmt.setString(2, param.getJSONObject(i).getString("exec_Port"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			pstmt.close();
			
			
			String sql = "insert into exec_manage(exec_Ip,exec_Port,exec_state,exec_type) values (?,?,?,?)";
			
			pstmt = conn.prepareStatement(sql);
			JSONObject jsonExec = null;
			for(int i = 0;i < param.size(); i++){
				jsonExec = new JSONObject();
				jsonExec = param.getJSONObject(i);
				pstmt.clearParameters();
				pstmt.setString(1, jsonExec.getString("exec_Ip"));
				pstmt.setString(2, jsonExec.getString("exec_Port"));
				pstmt.setInt(3, jsonExec.getInt("exec_state"));
				pstmt.setInt(4, jsonExec.getInt("exec_type"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			flag = false;
			logger.error(e.getMessage());
			
			try {
				conn.rollback();
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
				throw e;
			}
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * 查询所有3 || 4 || 5 类型端口数据
	 */
	@Override
	public List<RunnerBean> queryRunByIp() {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		RunnerBean bean = null;
		List<RunnerBean> list = new ArrayList<RunnerBean>();
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select exec_Ip,exec_Port from exec_manage where exec_Type in ('3','4','5')";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				bean = new RunnerBean();
				bean.setExec_Ip(rset.getString("exec_Ip"));
				bean.setExec_Port(rset.getString("exec_Port"));
				list.add(bean);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 批量插入或者更新设备信息
	 * @return 所处理设备id的逗号分隔列表
	 */
	@Override
	public String insertAndUpdateDeviceList(
			Map<String, List<MRDevice>> ips_devices) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean returnBol = true;//true代表成功
		String deviceList="";//执行成功的设备
		try {
			int count=0;
			session = openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			//拼接所有设备id
			List<MRDevice> list = null;
			MRDevice dList = null;
			int iptimes=0;
			for(String key : ips_devices.keySet()){
				list =ips_devices.get(key);//某个ip下返回的设备对象list
				if(iptimes>0){
					deviceList+=",";
				}
				iptimes++;
				for(int i=0;i<list.size();i++){
					dList = list.get(i); 
					if(i==0){
						deviceList += "'"+dList.getDevice_id()+"'";
					}else{
						deviceList+=",";
						deviceList+="'"+dList.getDevice_id()+"'";
					}
				}
			}
			//同时把设备id插入到deviceAlias表中

			if(!"".equals(deviceList)){
				String sql2=" insert into device_alias(device_id) " + "VALUES (?) " + "ON DUPLICATE KEY UPDATE device_id = ? ";
				pstmt=conn.prepareStatement(sql2);
				for(String key : ips_devices.keySet()){
					list =ips_devices.get(key);//某个ip下返回的设备对象list
					for(int i=0;i<list.size();i++){
						int index = 1;
						pstmt.clearParameters();
						dList = list.get(i);
						pstmt.setString(index++, dList.getDevice_id());
						pstmt.setString(index++, dList.getDevice_id());
						pstmt.addBatch();
						count++;
						if (count % 50 ==0) {
							count=0;
							pstmt.executeBatch();
						}
					}
				}
			}
			
			pstmt.executeBatch();
			conn.commit();
			
			count=0;
			StringBuffer sql = new StringBuffer("insert into mr_device(server_ip, device_id,manufacturer,model,operating_system,os_version,cpu_type,")
			.append("cpu_frequency,cpu_processor_num,camerapreview,ram_size,storage_size,is_using) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)")
			.append(" ON DUPLICATE KEY UPDATE is_using = ?,server_ip = ?,os_version = ?");
			pstmt = conn.prepareStatement(sql.toString());
			 
			for(String key : ips_devices.keySet()){
				list =ips_devices.get(key);//某个ip下返回的设备对象list
				for(int i=0;i<list.size();i++){
					int index = 1;
					pstmt.clearParameters();
					dList = list.get(i); 
					pstmt.setString(index++, dList.getServer_ip());
					pstmt.setString(index++, dList.getDevice_id());
					pstmt.setString(index++, dList.getManufacturer());
					pstmt.setString(index++, dList.getModel());
					pstmt.setString(index++, dList.getOperating_system());
					pstmt.setString(index++, dList.getOs_version());
					pstmt.setString(index++,  dList.getCpu_type());
					pstmt.setString(index++, dList.getCpu_frequency());
					pstmt.setInt(index++, dList.getCpu_processor_num());
					pstmt.setString(index++, dList.getScreen_size());
					pstmt.setString(index++, dList.getRam_size());
					pstmt.setString(index++, dList.getStorage_size());
					pstmt.setInt(index++, dList.getIs_using());
					
					pstmt.setInt(index++, dList.getIs_using());
					pstmt.setString(index++, dList.getServer_ip());
					pstmt.setString(index++, dList.getOs_version());
					pstmt.addBatch();
					count++;
					if (count % 50 ==0) {
						count=0;
						pstmt.executeBatch();
					}
				}
			}
			
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			returnBol=false;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
			
		return deviceList;
	}

	/**
	 * 修改端口设备
	 */
	@Override
	public void updateDeviceById(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			
			
			String sql = "update mr_device set server_ip=?, device_id=?,manufacturer=?,operating_system=?,cpu_type=?,camerapreview=?,screen_size=?,is_using = ?,model=? where id = ?" ;
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, param.getString("serverIp"));
			pstmt.setString(index++, param.getString("deviceId"));
			pstmt.setString(index++, param.getString("manufacturer"));
			pstmt.setString(index++, param.getString("operatingSys"));
			pstmt.setString(index++, param.getString("cpuType"));
			pstmt.setString(index++, param.getString("cameraPreview"));
			pstmt.setString(index++, param.getString("screenSize"));
			pstmt.setInt(index++, param.getInt("is_using"));
			pstmt.setString(index++, param.getString("model"));
			pstmt.setInt(index++, param.getInt("id"));
			pstmt.executeUpdate();
			
			String sql2 = "UPDATE testcenter.device_alias set alias=? where device_id=(SELECT device_id from mr_device where id=?) ";
			pstmt = conn.prepareStatement(sql2);
			pstmt.setString(1, param.getString("anotherName"));
			pstmt.setInt(2, param.getInt("id"));
			pstmt.executeUpdate();
			
			
			
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 删除mr_device 中的设备记录
	 */
	@Override
	public void deleteDeviceById(int id) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			
			
			String sql = "delete from testcenter.mr_device where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 根据deviceId查询端口设备
	 */
	@SuppressWarnings("resource")
	public DeviceBean queryMachinebyDid(String deviceId) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		DeviceBean bean = new DeviceBean();
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from mr_device WHERE device_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, deviceId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));
				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return bean;
	}

	@SuppressWarnings("resource")
	@Override
	public List<DeviceBean> queryMachinebyDids(String newsqlIn) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = "select * from mr_device WHERE device_id in (?) ";
			//把"?"替换为%s, 将id列表直接拼入SQL
			String newSql = String.format(sql.replace("?","%s"), newsqlIn);
			pstmt = conn.prepareStatement(newSql);
			rset = pstmt.executeQuery();
			DeviceBean bean = null;
			while (rset.next()) {
				bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));
				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				devicesList.add(bean);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return devicesList;
	}
	
	
	
}
