package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.AndroidMobileType;
import com.ixvavex.manualtest.dao.module.AppPerformBean;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.PerformanceDataBean;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {

	static Logger logger = Logger.getLogger(EXTExecutorDAO.class);

	@Override
	public List<AppPerformBean> getAppPerformInfo(String runname,
			Integer projectID) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<AppPerformBean> al = new ArrayList<AppPerformBean>();
		
		try {
			session = openSession();
			conn = session.connection();

			String database = setDatabase(projectID);
			
			String sql = new StringBuilder("select *from ").append(database)
					.append(".app_performance WHERE RUNNAME = ?")
					.toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runname);
			rset = pstmt.executeQuery();
			AppPerformBean bean = null;
			while (rset.next()) {
				bean = new AppPerformBean();
				bean.setStartTime(rset.getString("START"));
				bean.setEndTime(rset.getString("FINISH"));
				bean.setInittime(rset.getString("INITTIME"));
				bean.setCpuMax(rset.getString("MAXCPU"));
				bean.setCpuMin(rset.getString("MINCPU"));
				bean.setCpuAverage(rset.getString("AVGCPU"));
				bean.setMemMax(rset.getString("MAXSTORAGE"));
				bean.setMemMin(rset.getString("MINSTORAGE"));
				bean.setMemAverage(rset.getString("AVGSTORAGE"));
				bean.setDeviceId(rset.getString("deviceId"));
				bean.setFpsAverage(rset.getString("AVGFPS"));
				bean.setNetSum(rset.getString("SUM"));
				bean.setName(rset.getString("NAME"));
				bean.setRunname(rset.getString("RUNNAME"));
				bean.setCaseName(rset.getString("case_name"));
				al.add(bean);

			}

			return al;

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	@Override
	public String queryModelBydeviceid(String deviceid) throws SQLException{
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		String s = new String();
		
		try {
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder("select manufacturer from mr_device WHERE device_id = ?")
					.toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, deviceid);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				s = rset.getString("manufacturer");
			}			
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return s;
		
	}
	
	@Override
	public List<PerformanceDataBean> queryPerformanceData(Integer projectID,
			String runtimetable, Integer type) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;
		List<PerformanceDataBean> PerformanceData = new ArrayList<PerformanceDataBean>();
		

		try {
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectID);
			String sql ="";
			if (type==1){
				sql = " select bt.id,bt.priority,cvf.value1,acl.device,md.model ";
			}else if (type ==2){
				sql= " select distinct(md.model) ";
			}
			else if (type ==3){
				sql= " select distinct(md.os_version) ";
			}
			else if (type ==4){
				sql= " select distinct(md.camerapreview) ";
			}
			
			 sql = sql+ " from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
			+".custom_field_value_table cvf,mr_device md " 
			+" where bt.fk_case_id = ac.pk_id "
			+" and bt.id = cvf.bug_id "
			+" and md.device_id = acl.device "
			+" and acl.runname = ?";
			
			if (type==1){
				sql = sql+ " and acl.set_name = ac.table_name";
			}
					
			
			pstmt = conn.prepareStatement(sql);			
			pstmt.setString(1, runtimetable);
			rset = pstmt.executeQuery();
			PerformanceDataBean bean = null;
			String  sql1 ="";

			while (rset.next()) {
				bean = new PerformanceDataBean();
				if(type==1){
					bean.setBugid(rset.getInt("id"));
					bean.setBuglevel(rset.getInt("priority"));
					bean.setBugcategory(rset.getString("value1"));
					bean.setDevice(rset.getString("device"));
					
				}else if(type ==2){// 手机类型的 
					String model = rset.getString("model");
					 sql1 =" select count(md.model) as num  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='3' "
							+" and md.model = ?";
					 bean.setModel(rset.getString("model"));
					 pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, model);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {													
							bean.setBugnum(rset1.getInt("num"));
						}
						
				
					sql1 =" select count(md.model) as num1  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='2' "
							+" and md.model = ?";
						pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, model);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum1(rset1.getInt("num1"));
						}
					
				}else if (type ==3){//安卓版本
					String os_version = rset.getString("os_version");
					bean.setOs_version(rset.getString("os_version"));
					 sql1 =" select count(md.os_version) as num  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='3' "
							+" and md.os_version = ?";
					  pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, os_version);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum(rset1.getInt("num"));
						}
						
				
					sql1 =" select count(md.os_version) as num1  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='2' "
							+" and md.os_version = ?";
						pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, os_version);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum1(rset1.getInt("num1"));
						}
				
				}else if (type ==4){
					String camerapreview = rset.getString("camerapreview");
					bean.setCamerapreview(rset.getString("camerapreview"));
					 sql1 =" select count(md.camerapreview) as num  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='3' "
							+" and md.camerapreview = ?";
					  pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, camerapreview);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum(rset1.getInt("num"));
						}
						
				
					sql1 =" select count(md.camerapreview) as num1  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='2' "
							+" and md.camerapreview = ?";
						pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, camerapreview);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum1(rset1.getInt("num1"));
						}
				
				}

				PerformanceData.add(bean);
			}
			return PerformanceData; 
			
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public List<AndroidMobileType> queryTestResult(Integer projectID, String runtimetable) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;
		List<AndroidMobileType> TestResultList = new ArrayList<AndroidMobileType>();
		

		try {
			session = openSession();
			conn = session.connection();
				String sql 	= " select DISTINCT(acl.case_name) from testcenter_"+projectID+".allrun_caselog acl,mr_device md " 
						+" where acl.device = md.device_id "
						+" and type ='2' and runname=? ";			
			
			pstmt = conn.prepareStatement(sql);			
			pstmt.setString(1, runtimetable);
			rset = pstmt.executeQuery();
			AndroidMobileType bean = null;
			while (rset.next()) {
				bean = new AndroidMobileType();
				String casename = rset.getString("case_name");
				bean.setCasename(rset.getString("case_name"));
				String 	sql1 = " select COUNT(1) as num1 from testcenter_"+projectID+".allrun_caselog acl,mr_device md " 
						+" where acl.device = md.device_id "
						+" and acl.type ='2' and acl.runname=? "
						+" and acl.state ='3' and acl.case_name=? ";
				pstmt = conn.prepareStatement(sql1);			
				pstmt.setString(1, runtimetable);
				pstmt.setString(2, casename);
				rset1 = pstmt.executeQuery();
				 if(rset1.next()){			
					bean.setMobilefailnum(rset1.getInt("num1"));
				 }
				 
				 String sql2 ="";
				 sql2 = " select COUNT(1) as num2 from testcenter_"+projectID+".allrun_caselog acl,mr_device md" 
							+" where acl.device = md.device_id "
							+" and type ='2' and runname=? and state ='2' and acl.case_name=?";
				 pstmt = conn.prepareStatement(sql2);			
					pstmt.setString(1, runtimetable);
					pstmt.setString(2, casename);
					rset1 = pstmt.executeQuery();
					 if(rset1.next()){			
						bean.setMobilesuccessnum(rset1.getInt("num2"));
					 }
					 
				String 	sql3 = " select COUNT(1) as num3 from testcenter_"+projectID+".allrun_caselog acl,mr_device md" 
						+" where acl.device = md.device_id "
						+" and type ='2' and runname=? and state ='0' and acl.case_name=?";
				pstmt = conn.prepareStatement(sql3);			
				pstmt.setString(1, runtimetable);
				pstmt.setString(2, casename);
				rset1 = pstmt.executeQuery();
				 if(rset1.next()){			
					bean.setMobileunexcutednum(rset1.getInt("num3"));
				 }

				TestResultList.add(bean);
			}
			return TestResultList;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public ArrayList<String> findDeviceID(String runname, Integer projectID)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectID);

			String sql = new StringBuilder("select DISTINCT deviceId from ").append(database).append(".app_performance WHERE RUNNAME = ?").toString();
			System.out.println(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runname);
			rset = pstmt.executeQuery();

			while (rset.next()) {
				list.add(rset.getString(1));

			}
			return list;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public List<AppPerformBean> findAppPerformByDeviceID(String runname,
			Integer projectID, String deviceId) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;
		List<AppPerformBean> al = new ArrayList<AppPerformBean>();
		
		try {
			session = openSession();
			conn = session.connection();

			String database = setDatabase(projectID);
		
			String sql = new StringBuilder("select * from ").append(database)
					.append(".app_performance WHERE RUNNAME = ? AND deviceId = ?")
					.toString();

			System.out.println(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runname);
			pstmt.setString(2, deviceId);
			rset = pstmt.executeQuery();
			AppPerformBean bean = null;
			while (rset.next()) {
				bean = new AppPerformBean();
				bean.setStartTime(rset.getString("START"));
				bean.setEndTime(rset.getString("FINISH"));
				bean.setInittime(rset.getString("INITTIME"));
				bean.setCpuMax(rset.getString("MAXCPU"));
				bean.setCpuMin(rset.getString("MINCPU"));
				bean.setCpuAverage(rset.getString("AVGCPU"));
				bean.setMemMax(rset.getString("MAXSTORAGE"));
				bean.setMemMin(rset.getString("MINSTORAGE"));
				bean.setMemAverage(rset.getString("AVGSTORAGE"));
				bean.setDeviceId(rset.getString("deviceId"));
				bean.setFpsAverage(rset.getString("AVGFPS"));
				bean.setNetSum(rset.getString("SUM"));
				bean.setName(rset.getString("NAME"));
				bean.setRunname(rset.getString("RUNNAME"));
				bean.setCaseName(rset.getString("case_name"));
				
				String sql1 = new StringBuilder(" select a.apkid,state,endtime-starttime as installtime from ").append(database).append(".apk_runlog a ")
						.append(" left join ").append(database).append(".apk_runname b on a.apkid = b.apkid ")
						.append(" where a.deviceid = ? ")
						.append(" and b.runname = ? ")
						.append(" ORDER BY starttime DESC limit 1").toString();
				pstmt = conn.prepareStatement(sql1);
				pstmt.setString(1, deviceId);
				pstmt.setString(2, runname);
				rset1 = pstmt.executeQuery();
				int apkid = 0;
				int state = 0;
				String installtime = "";
				while (rset1.next()) {
					apkid = rset1.getInt("apkid");
					state = rset1.getInt("state");
					installtime = rset1.getString("installtime");
				}
				if (state==1) {
					bean.setInstallTime(installtime);
				}else {
					bean.setInstallTime("-1");
				}
				
				al.add(bean);

			}

			return al;

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	@Override
	public List<DeviceBean> findAllDeviceListLike(JSONObject params)
			throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			String sql = appendSql(params);
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				DeviceBean bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setAlias(rset.getString("alias"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setCpuType(rset.getString("cpu_type"));
				list.add(bean);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public int countDeviceListLike(JSONObject params) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		int result = 0;
		try {
			session = openSession();
			conn = session.connection();
			String sql = appendCountAllSql(params);
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				result = rset.getInt(1);
			}
			return result;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public Boolean updateDevice(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		int result = 0;
		try {
			session = openSession();
			conn = session.connection();

			String sql = "update mr_device set is_using = ? where id = ?";
			pstmt = conn.prepareStatement(sql);

			int index = 1;
			pstmt.setInt(index++, param.getInt("is_using"));
			pstmt.setInt(index++, param.getInt("id"));
			result = pstmt.executeUpdate();

			String sql1 = "update device_alias set alias = ? WHERE device_id = (SELECT device_id from mr_device WHERE id = ?)";
			index = 1;
			pstmt2 = conn.prepareStatement(sql1);
			pstmt2.setString(index++, param.getString("alias"));
			pstmt2.setInt(index++, param.getInt("id"));
			result = pstmt2.executeUpdate();
			
			conn.commit();
		} catch (Exception e) {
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
		return result != 0;
	}

}
