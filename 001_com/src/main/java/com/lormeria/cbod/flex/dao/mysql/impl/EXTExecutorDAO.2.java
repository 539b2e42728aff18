package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.runner.TCRunner;
import com.ixvavex.agent.execute.RemoteExecute;
import com.ixvavex.agent.vo.WorkLineVo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Session;

/**
 * Reads runners (exec_manage) and devices (mr_device), and locks or releases work lines both in
 * the database and on the remote agents.
 */
public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO{

	@Override
	public List<RunnerBean> queryRunnerByIP(Connection conn, JSONArray runnerIp)
	throws SQLException {
		Session session=null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();

		try {
			if(conn==null){
				session = openSession();
				conn = session.connection();
			}
			StringBuilder strSql = new StringBuilder();
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate,exec_Type from ").
			append("exec_manage ");
			// An empty array adds no filter and returns every runner.
			if(runnerIp.size()>0){
				strSql.append(" where (");
				for(int i=0;i<runnerIp.size();i++){
					if(i>0){
						strSql.append(" or ");
					}
					strSql.append(" exec_Ip=?");
				}
				strSql.append(")");
			}
			pstmt = (PreparedStatement)conn.prepareStatement(strSql.toString());
			for(int i=0;i<runnerIp.size();i++){
				pstmt.setString(i+1, runnerIp.getString(i));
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
			if(session==null){
				closeSession(rset, pstmt, null, null);
			}else{
				closeSession(rset, pstmt, conn, session);
			}
		}

		return list;
	}

	/**
	 * Returns the runners among the given IPs that are idle (state 0) and have no row in state 1.
	 * Each array entry must be an object with an "ip" key, and at least one is needed to fill the
	 * in list.
	 */
	public List<RunnerBean> queryRunnerByIP2(Integer projectId,
			JSONArray runnerIp) throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();

		try {			
			Map map = new HashMap();
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();	
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate from ").
			append("testcenter.").
			append("exec_manage ").
			append(" where exec_state in (0,1) and  exec_Ip in (");
			List<String> ips = new ArrayList<String>();
			for(int i=0;i<runnerIp.size();i++){
				JSONObject json=new JSONObject();
				json=(JSONObject) runnerIp.getJSONObject(i);
				String ip=(String) json.getString("ip");
				ips.add(ip);
				if(i==0){
					strSql.append("?");
				}else{
					strSql.append(",").append("?");				
				}				
			}

			// Sorting by exec_state descending puts state-1 rows of an IP before its state-0 rows,
			// so the first row seen for an IP decides whether it is listed.
			strSql.append(")").append("order by exec_state desc,exec_Ip desc");

			pstmt = (PreparedStatement)conn.prepareStatement(strSql.toString());
			for(int i=0;i<ips.size();i++){
				pstmt.setString(i+1, ips.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {			
				// An IP already in the map has been decided, so later rows for it are ignored and
				// each IP yields at most one runner.
				if (map.containsKey(rset.getString("exec_Ip"))) {

				}else{
					if (rset.getInt("exec_state")==1) {
						map.put(rset.getString("exec_Ip"), "1");
					}else{
						map.put(rset.getString("exec_Ip"), "0");

						RunnerBean bean = new RunnerBean();
						bean.setId(rset.getInt("id"));
						bean.setExec_Ip(rset.getString("exec_Ip"));
						bean.setExec_Name(rset.getString("exec_Name"));
						bean.setExec_Port(rset.getString("exec_Port"));
						bean.setExec_state(rset.getInt("exec_state"));
						bean.setExec_user(rset.getString("exec_user"));
						bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
						list.add(bean);

					}
				}			
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}

	@Override
	public List<RunnerBean> findUseRunnerList(Integer projectId)
	throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();
		Map map = new HashMap();

		try {
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate from ").
			append("testcenter.").
			append("exec_manage ").
			append(" where exec_state in (0,1)  order by exec_state desc,exec_Ip desc");
			pstmt = (PreparedStatement)conn.prepareStatement(strSql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {

				// Only busy IPs are recorded here, so an IP with several state-0 rows yields one
				// runner per row.
				if (map.containsKey(rset.getString("exec_Ip"))) {  					
				}else{
					if (rset.getInt("exec_state")==1) {
						map.put(rset.getString("exec_Ip"), "1");
					}else{					

						RunnerBean bean = new RunnerBean();
						bean.setId(rset.getInt("id"));
						bean.setExec_Ip(rset.getString("exec_Ip"));
						bean.setExec_Name(rset.getString("exec_Name"));
						bean.setExec_Port(rset.getString("exec_Port"));
						bean.setExec_state(rset.getInt("exec_state"));
						bean.setExec_user(rset.getString("exec_user"));
						bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
						list.add(bean);
					}
				}

			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}

	@Override
	public List<RunnerBean> findUseRunnerList2(Integer projectId)
	throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();
		Map map = new HashMap();

		try {
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate from ").
			append("testcenter.").
			append("exec_manage ").
			append(" where exec_state in (0,1)  order by exec_state desc");
			pstmt = (PreparedStatement)conn.prepareStatement(strSql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {

				if (map.containsKey(rset.getString("exec_Ip"))) {  					
				}else{
					if (rset.getInt("exec_state")==1) {
						map.put(rset.getString("exec_Ip"), "1");
					}else{
						// Recording the idle IP too keeps one runner per IP.
						map.put(rset.getString("exec_Ip"), "0");

						RunnerBean bean = new RunnerBean();
						bean.setId(rset.getInt("id"));
						bean.setExec_Ip(rset.getString("exec_Ip"));
						bean.setExec_Name(rset.getString("exec_Name"));
						bean.setExec_Port(rset.getString("exec_Port"));
						bean.setExec_state(rset.getInt("exec_state"));
						bean.setExec_user(rset.getString("exec_user"));
						bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
						list.add(bean);
					}
				}

			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}	
	
	public List<DeviceBean> findUseDeviceList(Integer projectId)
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
			String sql = "select id,server_ip,device_id,manufacturer,is_using,premission,alias,remark from "
				+ "testcenter"
				+ ".mr_device ";
			pstmt = (PreparedStatement)conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				DeviceBean bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				list.add(bean);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}	

	@Override
	public List<DeviceBean> querydeviceByIp(Integer projectId, JSONArray serverIp) 
	throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<DeviceBean> list = new ArrayList<DeviceBean>();

		try {			
			Map map = new HashMap();
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();	
			strSql.append("select id,server_ip,device_id,manufacturer,is_using,premission,alias,remark from ").
			append("testcenter.").
			append("mr_device ").
			append(" where  server_ip in ( ");
			List<String> ips = new ArrayList<String>();
			for(int i=0;i<serverIp.size();i++){
				JSONObject json=new JSONObject();
				json=(JSONObject) serverIp.getJSONObject(i);
				String ip=(String) json.getString("ip");
				ips.add(ip);
				if(i==0){
					strSql.append("?");
				}else{
					strSql.append(",").append("?");				
				}				
			}

			strSql.append(")");


			pstmt = (PreparedStatement)conn.prepareStatement(strSql.toString());
			for(int i=0;i<ips.size();i++){
				pstmt.setString(i+1, ips.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				DeviceBean bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				list.add(bean);
			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}

	//	根据用户选的设备，获取设备列表
	@Override
	public List<DeviceBean> autoMatch(Integer projectId, JSONArray serverIp, String ids,String workLineType) 
	throws SQLException {

		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		try {			
			Map map = new HashMap();
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();	
			strSql.append("select id,server_ip,device_id,manufacturer,operating_system,is_using,premission,alias,remark from ").
			append("mr_device ").
			append(" where ");
			List<String> params = new ArrayList<String>();
			// An empty ids string selects devices by the chosen runners' IPs; otherwise ids is a
			// comma list of device ids, each trimmed.
			if("".equals(ids)){//如果ids为空就取选择的runner的设备,不为空取指定选择的设备
				strSql.append("server_ip in (");
				for(int i=0;i<serverIp.size();i++){
					JSONObject json=new JSONObject();
					json=(JSONObject) serverIp.getJSONObject(i);
					String ip=(String) json.getString("ip");
					params.add(ip);
					if(i==0){
						strSql.append("?");
					}else{
						strSql.append(",").append("?");				
					}				
				}

				strSql.append(")");
			}else{
				strSql.append("id in (");
				String[] idArr = ids.split(",");
				for(int i=0;i<idArr.length;i++){
					if(i>0){
						strSql.append(",");
					}
					strSql.append("?");
					params.add(idArr[i].trim());
				}
				strSql.append(") ");
			}	
			
			// Type "4" filters on IOS and any other non-empty type on Android; a null or empty
			// type adds no system filter. system is always one of these two literals.
			if(workLineType!=null && !workLineType.equals("")){
				String system="Android";
				if(workLineType.equals("4")){
					system="IOS";	
				}
				
				strSql.append(" and operating_system= '").append(system).append("'");
			
			}
			

			pstmt = (PreparedStatement)conn.prepareStatement(strSql.toString());
			for(int i=0;i<params.size();i++){
				pstmt.setString(i+1, params.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {			
				DeviceBean bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				list.add(bean);			

			}


		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}


	/**
	 * Synchronized so that the check for busy work lines and the update that claims them cannot
	 * interleave between two callers on this DAO instance. autoType 1 returns "" at once, 0 claims
	 * the lines in exec_manage, and any other value marks the lines' devices as in use on their
	 * agents. An empty result means success; otherwise the text lists what blocked the claim or
	 * the exception message.
	 */
	@Override
	public synchronized String lockWorkLineState(List<WorkLineVo> voList, int workLineState,int deviceState,int autoType) {

		if(autoType==1){
			return "";
		}
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		Statement stmt = null;
		StringBuffer returnSb = new StringBuffer();
		try {
			// An empty list has nothing to claim and returns "".
			if(voList !=null && voList.size() ==0){
				return "";
			}
			if(autoType==0){
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(false);
				StringBuffer workLineSb = new StringBuffer();
				for (int i = 0; i < voList.size(); i++) {
					WorkLineVo vo = voList.get(i);
					if(workLineSb.length()>0){
						workLineSb.append(" or");
					}
					workLineSb.append(" (").append("exec_ip=? and exec_port=?").append(")");
				}
				if(workLineSb.length()>0){
					String sql = new StringBuilder("select exec_Ip,exec_Port from ")
					.append("exec_manage")
					.append(" where exec_state=2 and (")
					.append(workLineSb.toString())
					.append(")").toString();
					PreparedStatement queryStmt = conn.prepareStatement(sql);
					stmt = queryStmt;
					bindWorkLines(queryStmt, voList);
					rset = queryStmt.executeQuery();
					//工作线被锁定时，正在使用的工作线
					if (rset.next()) {
						returnSb.append("以下执行器已被占用：").append("【").append(rset.getString(1)).append("|").append(rset.getString(2)).append("】,");
					}
					while (rset.next()) {
						returnSb.append("【").append(rset.getString(1)).append("|").append(rset.getString(2)).append("】,");
					}
					rset.close();

				}
				// If any line is already in state 2, nothing is updated and the list of busy lines
				// is returned.
				if(returnSb.length()>0){
					return returnSb.toString();	
				}else{
					if(workLineSb.length()>0){
						// The update reuses the same " (exec_ip=? and exec_port=?)" clauses as the
						// query, so bindWorkLines fills both statements in the same order.
						String sql = new StringBuilder("update ").append("exec_manage")
						.append(" set exec_state = ")
						.append(workLineState).append(" where ").append(workLineSb.toString()).toString();
						if(stmt != null){
							stmt.close();
						}
						PreparedStatement updateStmt = conn.prepareStatement(sql);
						stmt = updateStmt;
						bindWorkLines(updateStmt, voList);
						updateStmt.execute();
						conn.commit();
					}
				}



			}else{
				returnSb.append(setUsingState(voList, 1));
			}


		} catch (Exception ex) {
			returnSb.append(ex.getMessage());
			return returnSb.toString();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return returnSb.toString();
	}

	/**
	 * Binds two parameters per work line, ip then port, matching each " (exec_ip=? and
	 * exec_port=?)" clause. Three lines fill indexes 1 to 6.
	 */
	private void bindWorkLines(PreparedStatement pstmt, List<WorkLineVo> voList) throws SQLException {
		int index = 1;
		for (WorkLineVo vo : voList) {
			pstmt.setObject(index++, vo.getExecIp());
			pstmt.setObject(index++, vo.getExecPort());
		}
	}

	/**
	 * 设置设备状态
	 */
	private StringBuffer setUsingState(List<WorkLineVo> list,int state) throws Exception{
		StringBuffer returnSb = new StringBuffer();

		long t1=System.currentTimeMillis();//get current time

		JSONObject setResult = null;
		RemoteExecute remote = null;		
		List<WorkLineVo> listRollBack = new ArrayList<WorkLineVo>();
		for(WorkLineVo bean:list){
			remote = TCRunner.getExector(bean.getExecIp(), bean.getExecPort(), null);


			try{
				int result = remote.checkWorkLineAvaitable();
				if(result==1){
					// split drops trailing empty strings, so the array is empty only when the id
					// is made up of ';' characters alone.
					String[] serialNumbers = bean.getDeviceId().split(";");
					if(serialNumbers!=null && serialNumbers.length>0){
						String resultStr = remote.getExcuteScriptInterface().setUsingState(serialNumbers, state);
						setResult = JSONObject.fromObject(resultStr);
						// A reply without "result" is treated as a protocol error and thrown
						// rather than collected as a message.
						if(setResult.containsKey("result")){
							if(!setResult.getBoolean("result")){
								returnSb.append(setResult.getString("detail")).append(";");	
							}else{
								listRollBack.add(bean);
							}
						}else{
							throw new Exception("ExcuteScriptInterface.setUsingState(serialNumbers, state)接口参数返回异常");
						}
					}else{
						returnSb.append(bean.getExecIp()+" : TestAgent没有设备;");
					}
				}else{
					returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");
				}
			}catch(Exception e){
				returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");//网络原因添加网络失败信息
				throw e;
			}

		}

		// When claiming (state 1) fails for any line, the lines already switched are set back to
		// 0, so devices are either all claimed or all released.
		if(returnSb.length()>0&&state==1){
			//执行回滚	
			for(WorkLineVo bean:listRollBack){
				remote = TCRunner.getExector(bean.getExecIp(), bean.getExecPort(), null);

				try{
					int result = remote.checkWorkLineAvaitable();
					if(result==1){
						String[] serialNumbers = bean.getDeviceId().split(";");
						if(serialNumbers!=null && serialNumbers.length>0){
							remote.getExcuteScriptInterface().setUsingState(serialNumbers, 0);
						}
					}else{
						returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");
					}
				}catch(Exception e){
					returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");//网络原因添加网络失败信息
					throw e;
				}

			}
		}
		System.out.print("设置设备状态共用时："+System.currentTimeMillis()+" - "+t1+" = "+(System.currentTimeMillis()-t1)+"(/毫秒)"+"\n");

		return returnSb;
	}



	@Override
	public synchronized void unLockWorkLineState(List<WorkLineVo> voList, int workLineState,int deviceState){
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			StringBuffer deviceIdSb = new StringBuffer();
			StringBuffer workLineSb = new StringBuffer();
			for (int i = 0; i < voList.size(); i++) {
				WorkLineVo vo = voList.get(i);
				if(deviceIdSb.length()>0){
					deviceIdSb.append(" or");
				}

				if(workLineSb.length()>0){
					workLineSb.append(" or");
				}
				workLineSb.append(" (").append("exec_ip=? and exec_port=?").append(")");
				// Device ids of null, "" or the text "null" count as no device. The buffer only
				// decides whether the agents need to be called.
				if(vo.getDeviceId()!=null){
					if(!"".equals(vo.getDeviceId())){
						if(!"null".equals(vo.getDeviceId())){						
							String[] deviceIdArr = vo.getDeviceId().split(";");							
							for(int j=0;j<deviceIdArr.length;j++){							
								deviceIdSb.append(" (device_id = '").append(deviceIdArr[j]).append("' and server_ip='").append(vo.getExecIp()).append("')");
							}
						}
					}
				}


			}

			if(workLineSb.length()>0){
				String sql = new StringBuilder("update ").append("exec_manage")
				.append(" set exec_state = ")
				.append(workLineState).append(" where ").append(workLineSb.toString()).toString();
				PreparedStatement updateStmt = conn.prepareStatement(sql);
				stmt = updateStmt;
				bindWorkLines(updateStmt, voList);
				updateStmt.execute();
				conn.commit();
			}

			if(deviceIdSb.length()>0){
				// All lines are passed, including those whose device id was skipped above.
				setUsingState(voList,0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}



	@Override
	public List<ProjectTable> queryProjectByUserName(String userName) {

		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<ProjectTable> listProjects=new ArrayList<ProjectTable>();
		try{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			String sql = new StringBuilder("select p.id,p.name ")
			.append(" from ").append("testcenter").append(".project_table p")
			.append(" inner join ").append("testcenter").append(".project_user_list_table pu on p.id = pu.project_id")
			.append(" inner join ").append("testcenter").append(".user_table ut on ut.id = pu.user_id")
			.append(" where p.enabled=1 and ut.username = ?").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, userName);
			rset = stmt.executeQuery();
			while (rset.next()){
				ProjectTable pt=new ProjectTable();
				pt.setId(rset.getInt(1));
				pt.setName(rset.getString(2));
				listProjects.add(pt);
			}

		}catch(Exception ex){
			ex.printStackTrace();

		}finally {
			if (rset != null)
				try {
					rset.close();
				} catch (SQLException ex) {
				}
				if (stmt != null)
					try {
						stmt.close();
					} catch (SQLException ex) {
					}
					if (conn != null)
						try {
							conn.close();
						} catch (SQLException ex) {
						}
						if(session != null){
							session.close();
						}
		}
		return listProjects;
	}


	
}
