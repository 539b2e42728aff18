package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.MailAddress;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {
	static Logger logger = Logger.getLogger(EXTExecutorDAO.class);
	private final ISystemDAO sysDao = FlexDAOFactory.getInstance().getSystemDAO();
	public Properties pps = new Properties();

	/**
	 * 将 mrId 参数整理为带引号的 in 列表
	 */
	private static String toInList(Object value) {
		String s = String.valueOf(value).trim();
		if (s.startsWith("(") && s.endsWith(")")) {
			s = s.substring(1, s.length() - 1);
		}
		String[] items = s.split(",");
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item.length() >= 2 && ((item.startsWith("'") && item.endsWith("'"))
					|| (item.startsWith("\"") && item.endsWith("\"")))) {
				item = item.substring(1, item.length() - 1);
			}
			if (i > 0) {
				sb.append(",");
			}
			sb.append("'").append(item.replace("\\", "\\\\").replace("'", "''")).append("'");
		}
		return sb.append(")").toString();
	}

	/**
	 * 根据jsonobject参数 拼接分页对象sql
	 */
	public String appendSql(JSONObject params) {
		StringBuilder sb = new StringBuilder();
		sb.append( "select id,server_ip,mr_device.device_id,manufacturer,model,device_alias.alias," +
				"operating_system,os_version,is_using ,camerapreview,screen_size,cpu_type " +
				"from testcenter.mr_device left join device_alias on mr_device.device_id = device_alias.device_id") ;
		if(!params.isEmpty()){
			boolean flag=false;
			if(params.get("mrId") != null && !"".equals(params.get("mrId"))){
				flag = true;
				sb.append(" where ");
				sb.append( new StringBuilder(" testcenter.mr_device.id in ").append(toInList(params.get("mrId"))).append(" ").toString()) ;
				if(params.get("regex") != null && params.get("regex") != ""){
					sb.append(" and ");
				}
			}
			if(params.get("regex") != null && params.get("regex") != ""){
				if(!flag){
					sb.append(" where ");
				}
				// 转义后再拼入 like 条件
				String regex = String.valueOf(params.get("regex")).replace("\\", "\\\\").replace("'", "''");
				sb.append( " ( " );
				sb.append( new StringBuilder(" id like '%").append(regex).append("%' or ").toString())		                ;
				sb.append( new StringBuilder("server_ip like '%").append(regex).append("%' or ").toString()) ;
				sb.append( new StringBuilder("mr_device.device_id like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("manufacturer like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("model like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("operating_system like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("device_alias.alias like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("os_version like '%").append(regex).append("%' or ").toString())	;
				sb.append( new StringBuilder("is_using like '%").append(regex).append("%'").toString())	;
				sb.append( " ) " );
			}		
			sb.append( new StringBuilder(" limit ").append( ( (params.getInt( "pageIndex")-1)*params.getInt("pageCount"))).append( ",").append( params.getInt("pageCount")).toString());
		}
		return sb.toString();
	}


	/**
	 * 根据jsonobject参数 拼接统计总数sql
	 */
	public String appendCountAllSql(JSONObject params) {
		StringBuilder sb = new StringBuilder();
		sb.append( "select count(*) from testcenter.mr_device left join device_alias on mr_device.device_id = device_alias.device_id") ;

		if(!params.isEmpty()){
			boolean flag=false;
			if(params.get("mrId") != null && !"".equals(params.get("mrId"))){
				flag = true;
				sb.append(" where ");
				sb.append( new StringBuilder(" testcenter.mr_device.id in ").append(toInList(params.get("mrId"))).append(" ").toString()) ;
				if(params.get("regex") != null && params.get("regex") != ""){
					sb.append(" and ");
				}
			}
			if(params.get("regex") != null && params.get("regex") != ""){
				if(!flag){
					sb.append(" where ");
				}
				// 转义后再拼入 like 条件
				String regex = String.valueOf(params.get("regex")).replace("\\", "\\\\").replace("'", "''");
				sb.append( new StringBuilder(" id like '%").append(regex).append("%' or ").toString())		                ;
				sb.append( new StringBuilder("server_ip like '%").append(regex).append("%' or ").toString()) ;
				sb.append( new StringBuilder("mr_device.device_id like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("manufacturer like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("model like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("operating_system like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("device_alias.alias like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("os_version like '%").append(regex).append("%' or ").toString())	;
				sb.append( new StringBuilder("is_using like '%").append(regex).append("%'").toString())	;
			}
		}
		return sb.toString();
	}

	/**
	 * 查询所有的邮箱地址 并将其封装成集合
	 * 
	 */
	@Override
	public List<MailAddress> findAllMailAddress(Integer projectID)
			throws SQLException {

		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<MailAddress> al = new ArrayList<MailAddress>();
		try {
			session = this.openSession();
			conn = session.connection();
			String database = this.setDatabase(projectID);
			  String sql = "select id,email,is_book_mail from "+database+".user_table a  "
								+ "inner join " + database + ".project_user_list_table b on a.id = b.user_id "
								+ "where b.project_id ="+projectID+" and is_book_mail = 1";
			System.out.println(sql);
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			MailAddress bean = null;
			while (rset.next()) {
				bean = new MailAddress();
				bean.setMailuser(rset.getString("email"));
				al.add(bean);
			}

		} catch (SQLException e) {

			logger.error(e.getMessage());
			throw e;

		} finally {

			closeSession(rset, pstmt, conn, session);

		}

		return al;
	}

	
	/**
	 * 合并报表 
	 */
	@Override
	public JSONObject mergeReport(Integer projectID,String type,String runnames,String user)throws SQLException{
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String sql = "";
		String msg = "";
		int runID = sysDao.increaseTranIndex("run", projectID.intValue());
		String runtimeDB = new StringBuilder("RUN_").append(runID).toString();
		long currentTime;// 当前时间
		currentTime = System.currentTimeMillis();
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String createDate = dateFormat.format(now);// 当前日期
		String currentTimeName = new StringBuilder(createDate).append("_").append(currentTime)
				.append("_合并报表").toString();
		int exectimes = 0;
		int count = 0;
		String name = "";
		String devices = "";
		String casenames0 = "";
		String casenames1 = "";
		String casenames2 = "";
		String setnames = "";
		String execnames = "";
		try {
			
			pps.load(getClass().getResourceAsStream("/comPath.properties"));
			String p = pps.getProperty("stoComPath");
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false); // 设置手动提交模式
			
			String[] runname = runnames.split(",");
			for(int i = 0 ;i<runname.length;i++){
				if(count>0){
					name += ",";
				}
				name = name+"'"+runname[i].replace("\\", "\\\\").replace("'", "''")+"'";
				count++;
			}
			count = 0;
			
			//根据所选报表查询对应的执行名称
			sql = new StringBuilder(" select runname from testcenter_")
					.append(projectID)
					.append(".allrun where runtimetable in (")
					.append(name).append(") ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					execnames += ",";
				}
				execnames += rset.getString("runname");
				count++;
			}
			count = 0;

			//根据用例执行的配置文件名，可查询执行了哪些设备
			sql = new StringBuilder(" select DISTINCT(device) as device from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 2 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					devices += ",";
				}
				devices += rset.getString("device");
				count++;
			}
			count = 0;
			
			//根据用例的case_name 查询 setup 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(CASE_NAME) as CASE_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 0 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					casenames0 += ",";
				}
				casenames0 += rset.getString("CASE_NAME");
				count++;
			}
			count = 0;
			
			//根据用例的case_name 查询 teardown 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(CASE_NAME) as CASE_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 1 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					casenames1 += ",";
				}
				casenames1 += rset.getString("CASE_NAME");
				count++;
			}
			count = 0;
			
			//根据用例的case_name 查询 中间脚本 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(CASE_NAME) as CASE_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 2 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					casenames2 += ",";
				}
				casenames2 += rset.getString("CASE_NAME");
				count++;
			}
			count = 0;
			
			//根据用例的SET_NAME 查询 中间脚本 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(SET_NAME) as SET_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 2 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					setnames += ",";
				}
				setnames += rset.getString("SET_NAME");
				count++;
			}
			//1.比较EXEC_TYPE字段值
			sql = new StringBuilder(" select count(distinct(exec_type)) as num from testcenter_")
					.append(projectID)
					.append(".allrun where runtimetable in (")
					.append(name).append(") ").toString();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				exectimes = rset.getInt("num") ;
			}
			
			if(exectimes == 1){//执行方式相同
				//2.比较一个配置文件是否只有一组用例集合 ------------bengin------------
				sql = new StringBuilder(" select count(distinct(setname)) as num from testcenter_")
						.append(projectID)
						.append(".allrun where runtimetable in (")
						.append(name).append(") ").toString();
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while(rset.next()){
					exectimes = rset.getInt("num") ;
				}
				
				if(exectimes == 1){//只有一组用例集合(可多设备)
					//设备数组
					String[] device = devices.split(",");
					//setup用例名 数组
					String[] casename0 = casenames0.split(",");
					//teardown用例名 数组
					String[] casename1 = casenames1.split(",");
					//中间脚本用例名 数组
					String[] casename2 = casenames2.split(",");
					//SET_NAME数组
					String[] setname = setnames.split(",");
					
					//---------3.插入 allrun ---------------					
					sql = new StringBuilder(" insert into testcenter_")
							.append(projectID)
							.append(".allrun select project_id,sourcedb,")
							.append(" '").append(runtimeDB).append("','").append(currentTimeName).append("','").append(String.valueOf(user).replace("\\", "\\\\").replace("'", "''"))
							.append("',setname,setversion,description,maxreqlevel,min(start),max(finish),state,'',exec_type,newsqlin ")
							.append(" from testcenter_").append(projectID).append(".allrun where runtimetable in (")
							.append(name).append(") ").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
					
					//---------4.插入 allrun_caselog-----------------
					//多设备情况（先组装setup，teardown，中间脚本 3个维度的用例）
					for(int i = 0;i<device.length;i++){
						for(int j=0;j<casename2.length;j++){
							sql = new StringBuilder(" insert into testcenter_")
									.append(projectID)
									.append(".allrun_caselog ")
									.append(" select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,")
									.append(" checktotal,checkfailed,state,set_name,'")
									.append(runtimeDB).append("',table_name,exec_ip,port,")
									.append(" device from testcenter_")
									.append(projectID).append(".allrun_caselog where runname in (")
									.append(name).append(")  and type = 2 ")
									.append(" and device = '").append(device[i]).append("' ")
									.append(" and CASE_NAME = '").append(casename2[j]).append("'")
									.append(" order by RUNNAME desc limit 1 ").toString();
							pstmt = conn.prepareStatement(sql);
							pstmt.execute();
						}
					}
					
					//setup用例组装
					for(int j = 0;j<casename0.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_caselog ")
								.append(" select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,")
								.append(" checktotal,checkfailed,state,set_name,'")
								.append(runtimeDB).append("',table_name,exec_ip,port,")
								.append(" device from testcenter_")
								.append(projectID).append(".allrun_caselog where runname in (")
								.append(name).append(") and type = 0 ")
								.append(" and CASE_NAME = '").append(casename0[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//teardown用例组装
					for(int j = 0;j<casename1.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_caselog ")
								.append(" select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,")
								.append(" checktotal,checkfailed,state,set_name,'")
								.append(runtimeDB).append("',table_name,exec_ip,port,")
								.append(" device from testcenter_")
								.append(projectID).append(".allrun_caselog where runname in (")
								.append(name).append(") and type = 1 ")
								.append(" and CASE_NAME = '").append(casename1[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//-------5.插入 allrun_set------
					//setup用例组装
					for(int j = 0;j<casename0.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_set ")
								.append(" select project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
								.append(" wl_action,wl_case,version,description,case_state,set_name,'")
								.append(runtimeDB).append("',flag")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_set where runname in (")
								.append(name).append(") ")								
								.append(" and case_name = '").append(casename0[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					
					//中间脚本用例组装
					for(int j = 0;j<casename2.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_set ")
								.append(" select project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
								.append(" wl_action,wl_case,version,description,case_state,set_name,'")
								.append(runtimeDB).append("',flag")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_set where runname in (")
								.append(name).append(")  ")
								.append(" and case_name = '").append(casename2[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//---------6.插入 allrun_req_scene-----------------
					for(int j = 0;j<setname.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_req_scene ")
								.append(" select project_id,req_id,reqName,case_table_name,case_RBT,scene_id,")
								.append(" sencename,case_is_invalidation,setname,'")
								.append(runtimeDB).append("',default1,default2,default3,default4,default5")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_req_scene where runname in (")
								.append(name).append(")  ")
								.append(" and case_table_name = '").append(setname[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//-------7.插入 allrun_set_img------
					//插入最大排序的截屏
					for(int i = 0;i<device.length;i++){
						for(int j = 0;j<casename2.length;j++){
							sql = new StringBuilder(" insert into testcenter_")
									.append(projectID)
									.append(".allrun_set_img ")
									.append(" select project_ID,comname,exectime,name,image,set_name,'")
									.append(runtimeDB).append("',imgpath ")
									.append(" from testcenter_")
									.append(projectID).append(".allrun_set_img where runname in (")
									.append(name).append(") ")								
									.append(" and imgpath like '%").append(device[i]).append("%' ")
									.append(" and comname = '").append(casename2[j]).append("'")
									.append(" order by RUNNAME desc limit 1 ").toString();
							pstmt = conn.prepareStatement(sql);
							pstmt.execute();
						}
					}
					
					//-------8.插入 allrun_set_io------
					//插入中间脚本的日志
					for(int i = 0;i<casename2.length;i++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_set_io ")
								.append(" select project_id,type,name,assign,value,description,state,set_name,'")
								.append(runtimeDB).append("',sequence ")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_set_io where runname in (")
								.append(name).append(") ")								
								.append(" and NAME = '").append(casename2[i]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					//--------9.插入 app_performance------根据设备最大排序
					for(int i = 0;i<device.length;i++){
						for(int j = 0;j<casename2.length;j++){
							sql = new StringBuilder(" insert into testcenter_")
									.append(projectID)
									.append(".app_performance(runname,name,deviceid,inittime,start,finish,")
									.append(" duration,mincpu,maxcpu,avgcpu, minstorage,maxstorage,avgstorage,sum,avgfps,batterytemp,case_name ) ")
									.append(" select '").append(runtimeDB).append("',name,deviceid,inittime,start,finish,duration,mincpu,maxcpu,avgcpu,")
									.append(" minstorage,maxstorage,avgstorage,sum,avgfps,batterytemp,case_name ")
									.append(" from testcenter_").append(projectID)
									.append(".app_performance where runname in (").append(name).append(") ")								
									.append(" and deviceid = '").append(device[i]).append("' ")
									.append(" and name = '").append(casename2[j]).append("'")
									.append(" order by RUNNAME desc limit 1 ").toString();
							pstmt = conn.prepareStatement(sql);
							pstmt.execute();
						}
					}
					
					//添加展示的报告
					String path = p + currentTimeName;
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					//根据execname合并报表
					String[] execname = execnames.split(",");
					for(int i = 0;i<execname.length;i++){
						String srcpath = p + execname[i];
						Copy(srcpath,path);
					}
					
					//--------------10.删除原来数据------------------
					sql = new StringBuilder(" delete from testcenter_")
							.append(projectID)
							.append(".allrun where runtimetable in (")
							.append(name).append(") ").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
					
					msg = "合并报表成功";
					returnJson.put("flag", true);
					returnJson.put("msg", msg);
			
				}else{
					msg = "合并报表中所选测试用例对象不同,请重新选择！";
					returnJson.put("flag", false);
					returnJson.put("msg", msg);
				}
				//2.比较一个配置文件是否只有一组用例集合 --------------end-------------
				
			}else{
				msg = "合并报表中执行用例方式不同,请重新选择！";
				returnJson.put("flag", false);
				returnJson.put("msg", msg);
			}
		
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();// 数据回滚
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;		
	}
}
