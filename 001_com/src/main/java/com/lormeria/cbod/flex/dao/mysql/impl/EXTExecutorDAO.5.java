package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.manualtest.dao.module.AndroidMobileType;
import com.ixvavex.manualtest.dao.module.AppPerformBean;
import com.ixvavex.manualtest.dao.module.BrandNumBean;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.OsNumBean;
import com.ixvavex.manualtest.dao.module.cameraNumBean;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.component.ComponentTreeNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {

	static Logger logger = Logger.getLogger(EXTExecutorDAO.class);

	@Override
	public List<DeviceBean> queryAndroidMobileDetail(Integer projectID, String runtimetable) throws SQLException {

		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try {
			session = this.openSession();
			conn = session.connection();

			StringBuilder sql = new StringBuilder(" select count(1) as num,md.*  from mr_device md  WHERE device_id in ");
			sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
			sql.append(" group by md.device_id ");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runtimetable);

			rset = pstmt.executeQuery();
			DeviceBean bean = null;
			while (rset.next()) {
				bean = new DeviceBean();
				bean.setRemark(rset.getString("num"));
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
				
				devicesList.add(bean);

			}
			return devicesList;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	@Override
	public List<BrandNumBean> queryBrandNumbyDids(String newsqlIn) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<BrandNumBean> brandNumList = new ArrayList<BrandNumBean>();
		try {
			session = this.openSession();
			conn = session.connection();

			String sql = "select manufacturer,COUNT(1) as num from mr_device WHERE device_id in (?) GROUP BY manufacturer ";
			String newSql = String.format(sql.replace("?", "%s"), newsqlIn);
			pstmt = conn.prepareStatement(newSql);

			rset = pstmt.executeQuery();
			BrandNumBean bean = null;
			while (rset.next()) {
				bean = new BrandNumBean();
				bean.setNum(Integer.parseInt(rset.getString("num")));
				bean.setManufacturer(rset.getString("manufacturer"));
				brandNumList.add(bean);
			}

			return brandNumList;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public List<AndroidMobileType> queryAndroidMobileType(Integer projectID, String runtimetable) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;

		List<AndroidMobileType> AndroidMobileType1 = new ArrayList<AndroidMobileType>();
	try {
		session = this.openSession();
		conn = session.connection();

		StringBuilder sql = new StringBuilder(" select distinct(md.manufacturer) from mr_device md where device_id in ");
		sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
		sql.append(" group by md.manufacturer ");
		pstmt = conn.prepareStatement(sql.toString());
		pstmt.setString(1, runtimetable);

		rset = pstmt.executeQuery();
		AndroidMobileType bean = null;
		while (rset.next()) {
			bean = new AndroidMobileType();
			String model = rset.getString("manufacturer");
			bean.setModel(model);
			StringBuilder sql1 = new StringBuilder(" select COUNT(md.manufacturer) as num1 from mr_device md where device_id in ");
			sql1.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
				.append(" and state='3' and type='2') ");
			sql1.append(" and md.manufacturer =? ");
			pstmt = conn.prepareStatement(sql1.toString());
			pstmt.setString(1, runtimetable);
			pstmt.setString(2, model);
			rset1 = pstmt.executeQuery();
			if (rset1.next()) {

				bean.setMobilefailnum(rset1.getInt("num1"));

			}
			StringBuilder sql2 = new StringBuilder(" select COUNT(md.manufacturer) as num2 from mr_device md where device_id in ");
			sql2.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
				.append(" and state='2' and type='2') ");
			sql2.append(" and md.manufacturer =? ");
			pstmt = conn.prepareStatement(sql2.toString());
			pstmt.setString(1, runtimetable);
			pstmt.setString(2, model);
			rset1 = pstmt.executeQuery();
			if (rset1.next()) {

				bean.setMobilesuccessnum(rset1.getInt("num2"));

			}
			AndroidMobileType1.add(bean);

		}

		return AndroidMobileType1;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}

}

@Override
public List<AndroidMobileType> queryAndroidMobileVersion(Integer projectID, String runtimetable) throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	ResultSet rset1 = null;
	PreparedStatement pstmt = null;

	List<AndroidMobileType> AndroidMobileVersion = new ArrayList<AndroidMobileType>();
try {
	session = this.openSession();
	conn = session.connection();

	StringBuilder sql = new StringBuilder(" select distinct(md.os_version) from mr_device md where device_id in ");
	sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
	sql.append(" group by md.model ");
	pstmt = conn.prepareStatement(sql.toString());
	pstmt.setString(1, runtimetable);

	rset = pstmt.executeQuery();
	AndroidMobileType bean = null;
	while (rset.next()) {
		bean = new AndroidMobileType();
		String version = rset.getString("os_version");
		bean.setOs_version(rset.getString("os_version"));
		StringBuilder sql1 = new StringBuilder(" select COUNT(md.os_version) as num1 from mr_device md where device_id in ");
		sql1.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state != '2' and type='2') ");
		sql1.append(" and md.os_version =? ");
		pstmt = conn.prepareStatement(sql1.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, version);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilefailnum(rset1.getInt("num1"));

		}
		StringBuilder sql2 = new StringBuilder(" select COUNT(md.os_version) as num2 from mr_device md where device_id in ");
		sql2.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state ='2' and type='2') ");
		sql2.append(" and md.os_version =? ");
		pstmt = conn.prepareStatement(sql2.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, version);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilesuccessnum(rset1.getInt("num2"));

		}
		AndroidMobileVersion.add(bean);

	}

	return AndroidMobileVersion;
} catch (SQLException e) {
	logger.error(e.getMessage());
	throw e;
} finally {
	closeSession(rset, pstmt, conn, session);
}

}

@Override
public List<AndroidMobileType> queryAndroidMobileCamerapreview(Integer projectID, String runtimetable)
	throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	ResultSet rset1 = null;
	PreparedStatement pstmt = null;

	List<AndroidMobileType> AndroidMobileAndroidMobileVersion = new ArrayList<AndroidMobileType>();
try {
	session = this.openSession();
	conn = session.connection();

	StringBuilder sql = new StringBuilder(" select distinct(md.camerapreview) from mr_device md where device_id in ");
	sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
	sql.append(" group by md.camerapreview ");
	pstmt = conn.prepareStatement(sql.toString());
	pstmt.setString(1, runtimetable);

	rset = pstmt.executeQuery();
	AndroidMobileType bean = null;
	while (rset.next()) {
		bean = new AndroidMobileType();
		String camerapreview = rset.getString("camerapreview");
		bean.setCamerapreview(rset.getString("camerapreview"));
		StringBuilder sql1 = new StringBuilder(" select COUNT(md.camerapreview) as num1 from mr_device md where device_id in ");
		sql1.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state !='2' and type='2') ");
		sql1.append(" and md.camerapreview =? ");
		pstmt = conn.prepareStatement(sql1.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, camerapreview);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilefailnum(rset1.getInt("num1"));

		}
		StringBuilder sql2 = new StringBuilder(" select COUNT(md.camerapreview) as num2 from mr_device md where device_id in ");
		sql2.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state='2' and type='2') ");
		sql2.append(" and md.camerapreview =? ");
		pstmt = conn.prepareStatement(sql2.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, camerapreview);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilesuccessnum(rset1.getInt("num2"));

		}
		AndroidMobileAndroidMobileVersion.add(bean);

	}

	return AndroidMobileAndroidMobileVersion;
} catch (SQLException e) {
	logger.error(e.getMessage());
	throw e;
} finally {
	closeSession(rset, pstmt, conn, session);
}

}	
 
@Override
public List<AppPerformBean> queryAppPerformInfo(String runname, Integer projectID, Integer Type) throws SQLException {

	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	List<AppPerformBean> AppPerformInfo = new ArrayList<AppPerformBean>();
	try {
		session = this.openSession();
		conn = session.connection();

		StringBuilder sql = new StringBuilder(" select ifnull(a.inittime,-1) as inittime,ifnull(a.avgcpu,-1) as avgcpu ,ifnull(a.avgstorage,-1) as avgstorage, ifnull(a.sum,-1) as sum,ifnull(a.avgfps,-1) as avgfps,b.manufacturer,a.name  from testcenter_")
			.append(projectID).append(".app_performance a ");
		sql.append(" left join mr_device b on a.deviceid = b.device_id ");
		sql.append(" where runname =? ");

		if (Type == 1) {
		} else if (Type == 2) {
			sql.append(" ORDER BY a.inittime*1 desc ");
		} else if (Type == 3) {
			sql.append(" ORDER BY a.avgcpu*1 asc ");
		} else if (Type == 4) {
			sql.append(" ORDER BY a.avgstorage*1 asc ");
		} else if (Type == 5) {
			sql.append(" ORDER BY a.sum*1 asc ");
		} else if (Type == 6) {
			sql.append(" ORDER BY a.avgfps*1 asc ");
		}
		pstmt = conn.prepareStatement(sql.toString());
		pstmt.setString(1, runname);

		rset = pstmt.executeQuery();
		AppPerformBean bean = null;
		while (rset.next()) {
			bean = new AppPerformBean();
			bean.setDeviceId(rset.getString("manufacturer"));
			bean.setName(rset.getString("name"));
			if (Type != 1) {
				if (Type == 2) {
					bean.setInittime(rset.getString("inittime"));
				} else if (Type == 3) {
					bean.setCpuAverage(rset.getString("avgcpu"));
				} else if (Type == 4) {
					bean.setMemAverage(rset.getString("avgstorage"));
				} else if (Type == 5) {
					bean.setNetSum(rset.getString("sum"));
				} else if (Type == 6) {
					bean.setFpsAverage(rset.getString("avgfps"));
				}
			}
			AppPerformInfo.add(bean);
		}
		return AppPerformInfo;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
}

@Override
public List<OsNumBean> queryOsNumbyDids(String newsqlIn) throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	List<OsNumBean> osNumList = new ArrayList<OsNumBean>();
	try {
		session = this.openSession();
		conn = session.connection();

		String sql = "select os_version,COUNT(1) as num from mr_device WHERE device_id in (?) GROUP BY os_version ";
		String newSql = String.format(sql.replace("?", "%s"), newsqlIn);
		pstmt = conn.prepareStatement(newSql);

		rset = pstmt.executeQuery();
		OsNumBean bean = null;
		while (rset.next()) {
			bean = new OsNumBean();
			bean.setNum(Integer.parseInt(rset.getString("num")));
			bean.setOsVersion(rset.getString("os_version"));
			osNumList.add(bean);
		}

		return osNumList;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
}

@Override
public List<cameraNumBean> querycameraNumbyDids(String newsqlIn) throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	List<cameraNumBean> cameraNumList = new ArrayList<cameraNumBean>();
	try {
		session = this.openSession();
		conn = session.connection();

		String sql = "select camerapreview,COUNT(1) as num from mr_device WHERE device_id in (?) GROUP BY camerapreview ";
		String newSql = String.format(sql.replace("?", "%s"), newsqlIn);
		pstmt = conn.prepareStatement(newSql);

		rset = pstmt.executeQuery();
		cameraNumBean bean = null;
		while (rset.next()) {
			bean = new cameraNumBean();
			bean.setNum(Integer.parseInt(rset.getString("num")));
			bean.setCameraPreview(rset.getString("camerapreview"));
			cameraNumList.add(bean);
		}

		return cameraNumList;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
}

@Override
public boolean addAppPerformance(ComponentNode componentNode, String runname, Integer projectID) throws SQLException {
	boolean flag = true;

	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;
	try {
		session = this.openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		String database = setDatabase(projectID);
		String sql = new StringBuilder("insert into").append(database).append(".app_performance(,RUNNAME,MODEL,INITTIME,START,FINISH,DURATION,MINCPU,MAXCPU,AVGCPU,MINSTORAGE,MAXSTORAGE,AVGSTORAGE,SUM,AVGFPS,BATTERYTEMP) ")
			.append("values (,").append(runname).append(",?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();

		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, (String) componentNode.getDataItem().get("CpuMax"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("CpuMin"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("CpuAverage"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("MemMax"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("MemMin"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("MemAverage"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("NetMax"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("NetMin"));
		pstmt.setString(1, (String) componentNode.getDataItem().get("NetAverage"));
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

@Override
public boolean addAppPerformance(ComponentTreeNode node, ComponentNode componentNode, String devicesId)
	throws SQLException {
	boolean flag = true;

	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	try {
		session = this.openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		int projectID = node.getProjectId();
		String database = setDatabase(projectID);
		String sql = new StringBuilder(" insert into ").append(database).append(".app_performance ")
			.append(" (runname,name,deviceid,inittime,start,finish,duration,mincpu,maxcpu,avgcpu,minstorage,maxstorage,avgstorage,sum,avgfps,batterytemp,case_name) ")
			.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();

		pstmt = conn.prepareStatement(sql);

		pstmt.setString(1, node.getRunEnv());
		pstmt.setString(2, node.getName());
		pstmt.setString(3, devicesId);

		pstmt.setString(4, (String) componentNode.getPerformance().get("inittime"));
		pstmt.setString(5, (String) componentNode.getPerformance().get("startTime"));
		pstmt.setString(6, (String) componentNode.getPerformance().get("endTime"));
		pstmt.setString(7, "");
		pstmt.setString(8, (String) componentNode.getPerformance().get("CpuMin"));
		pstmt.setString(9, (String) componentNode.getPerformance().get("CpuMax"));
		pstmt.setString(10, (String) componentNode.getPerformance().get("CpuAverage"));
		pstmt.setString(11, (String) componentNode.getPerformance().get("MemMin"));
		pstmt.setString(12, (String) componentNode.getPerformance().get("MemMax"));
		pstmt.setString(13, (String) componentNode.getPerformance().get("MemAverage"));
		pstmt.setString(14, (String) componentNode.getPerformance().get("NetSum"));
		pstmt.setString(15, (String) componentNode.getPerformance().get("FpsAverage"));

		pstmt.setString(16, "");
		pstmt.setString(17, node.getData()[0][1]);

		pstmt.execute();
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
}
