package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.norvono.dbi.apkBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;
import org.hibernate.Session;

public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {

	public void Copy(String sourcePath, String targetPath) throws IOException { 
        //要复制的文件目录 
        File bfile = new File(targetPath); 
        //如果不存在就新建一个 
        if (!bfile.isDirectory()) { 
                bfile.mkdirs(); 
        } 
        File afile =new File(sourcePath); 
        if (afile.exists()) { 
            File[] files=afile.listFiles(); 
            if(files.length!=0){ 
                for(File file : files) { 
                    // Entries ending in .xlsx, in any letter case, are skipped, whether they are
                    // files or folders.
                    if(file.getName().toLowerCase().endsWith(".xlsx")){ 
                        continue; 
                    }else if (file.isFile()) { 
                        // 复制文件 
                        BufferedInputStream bis = new BufferedInputStream(  
                                new FileInputStream(sourcePath+"\\"+file.getName()));  
                        BufferedOutputStream bos = new BufferedOutputStream(  
                                new FileOutputStream(targetPath+"\\"+file.getName()));  
                        byte[] bt = new byte[1024];  
                         int len;  
                      while ((len = bis.read(bt)) != -1) {  
                                // Only the len bytes of each read are written, so a last partial
                                // block is not padded.
                                bos.write(bt, 0, len);  
                        }  
                        bos.close();// new一个关闭一个   
                        bis.close();  
                    } else { 
                        // 复制文件夹 
                        Copy(sourcePath+"\\"+ file.getName(), targetPath +"\\" 
                                + file.getName()); 
                    } 
                } 
            } 
        } 
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO#getapkList(java.lang.Integer)
	 */
	@Override
	public List<apkBean> getapkList(Integer projectId) throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<apkBean> list = new ArrayList<apkBean>();
		try {
			session = openSession();
			conn = session.connection();
			// The schema name is built from the id, so projectId 7 reads testcenter_7.apk.
			String sql=" select id,apkname,packagename,versionname,uploadtime from testcenter_"+projectId +".apk ";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				apkBean bean = new apkBean();
				bean.setId(rset.getInt("id"));
				bean.setApkname(rset.getString("apkname"));
				bean.setPackagename(rset.getString("packagename"));
				bean.setVersionname(rset.getString("versionname"));
				bean.setUploadtime(rset.getString("uploadtime"));
				list.add(bean);
			}
			// An empty table gives an empty list. SQL errors reach the caller after the session is
			// closed.
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO#updateAPKRunName(java.lang.Integer, java.lang.Integer)
	 */
	@Override
	public boolean updateAPKRunName(Integer apkId,Integer projectId) throws SQLException {
		boolean flag = true;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		String sql="";
		int runID = 0;
		String runtimeDB = "";
		try {
			session = openSession();
			conn = session.connection();
			sql = "select idx from " + this.setDatabase(projectId.intValue()) + ".arcsysindex where name = 'run' ";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			if(rset.next()) {
				runID = rset.getInt("idx");
			}
			runID++;
			// With no 'run' row in arcsysindex, runID stays 0, so the name becomes RUN_1. An idx
			// of 41 gives RUN_42. The stored idx is only read here, never advanced.
			runtimeDB = "RUN_"+ runID ;
			// On a duplicate key, only apkid is rewritten with the same value, so an existing row
			// keeps its old runname.
			sql = "insert into " + this.setDatabase(projectId.intValue()) + ".apk_runname(apkid,runname) VALUES (?,?) "
					+ "ON DUPLICATE KEY UPDATE apkid = ? "; 
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, apkId);
			pstmt.setString(2, runtimeDB);
			pstmt.setInt(3, apkId);
			pstmt.execute();
			// Commits the insert on this connection before the session is closed in finally.
			conn.commit();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}
	@Override
	public DeviceBean findOne(JSONObject param) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DeviceBean bean = null;
		// This is read before the try, so a bad or absent "id" is not caught by the handler below.
		Integer id = param.getInt("id");
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT m.id,m.server_ip,m.device_id,m.manufacturer,m.model,m.operating_system,m.os_version,m.cpu_type,m.cpu_model ")
			.append(",m.cpu_frequency,m.cpu_processor_num,m.camerapreview,m.screen_size,m.ram_size,m.storage_size,m.ext_storage_size,m.device_status, ")
			.append(" m.sim_1,m.sim_2,m.is_vm,m.test_count,m.run_count,m.develop_or_test,m.convert_screen,m.wifi_ip,m.premission,m.is_using,m.alias,m.remark ,d.alias as anotherName ")
			.append(" from testcenter.mr_device m  LEFT JOIN device_alias d on m.device_id = d.device_id where m.id= " + id);
			 ps = conn.prepareStatement(sql.toString());
			 rs = ps.executeQuery();
			// If device_alias has several rows for one device_id, each row overwrites the bean and
			// the last one is kept. With no matching device, null is returned.
			while(rs.next()){
				 bean = new DeviceBean();
				// The label "alias" is m.alias, because the joined d.alias is renamed to
				// anotherName.
				bean.setAlias(rs.getString("alias"));
				bean.setCameraPreview(rs.getString("camerapreview"));
				bean.setCpuFrequency(rs.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rs.getString("cpu_processor_num"));
				bean.setCpuType(rs.getString("cpu_type"));
				bean.setDevice_status(rs.getString("device_status"));
				bean.setDeviceId(rs.getString("device_id"));
				bean.setExec_Port("");
				bean.setExt_storage_size(rs.getString("ext_storage_size"));
				bean.setId(rs.getString("id"));
				bean.setIs_using(rs.getInt("is_using"));
				bean.setManufacturer(rs.getString("manufacturer"));
				bean.setModel(rs.getString("model"));
				bean.setOperatingSys(rs.getString("operating_system"));
				bean.setOsVersion(rs.getString("os_version"));
				bean.setPremission(rs.getString("premission"));
				bean.setRamSize(rs.getString("ram_size"));
				bean.setRemark(rs.getString("remark"));
				bean.setScreenSize(rs.getString("screen_size"));
				bean.setServerIp(rs.getString("server_ip"));
				bean.setStorage_size(rs.getString("storage_size"));
				bean.setTest_count(rs.getString("test_count"));
				bean.setAnotherName(rs.getString("anotherName"));
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	@Override
	public List<DeviceBean> findAllDevice() throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			String sql="select * from testcenter.mr_device ";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				DeviceBean bean = new DeviceBean();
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
				list.add(bean);
			}
			// Rows come back in the order the database returns them, and an empty table gives an
			// empty list.
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
}
