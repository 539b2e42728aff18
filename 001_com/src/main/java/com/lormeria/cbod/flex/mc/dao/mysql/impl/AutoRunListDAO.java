package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.dao.mysql.impl.ReportCommanDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class AutoRunListDAO extends ReportCommanDAO implements IAutoRunListDAO {

	Logger log = Logger.getLogger(AutoRunListDAO.class);

	protected final ISystemDAO sysdao = DSDAOFactory.getInstance()
			.getSystemDAO();
	/**
	 * 根据项目编号获取自动化日志列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param pageCount
	 *            每页条数
	 * @param condition
	 * @throws SQLException
	 */
	public List<Allrun> getAll(int pageIndex,int pageCount,int projectId,String condition,Map<String,String> conditionMap) throws SQLException{
		List<Allrun> list = null;
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select r.* from " + database + ".allrun as r where  r.PROJECT_ID=?");
			if(conditionMap.containsKey("runner"))
				sb.append(" and r.runner like ?");
			if(conditionMap.containsKey("startBeginTime"))
				sb.append(" and r.start >=?");
			
			if(conditionMap.containsKey("startFinishTime"))
				sb.append(" and r.start <=?");
			if(conditionMap.containsKey("endBeginTime"))
				sb.append(" and r.finish >=?");
			if(conditionMap.containsKey("endFinishTime"))
				sb.append(" and r.finish <=?");
			if(conditionMap.containsKey("versionName"))
				sb.append(" and r.versionName like ?");
			if(conditionMap.containsKey("runName"))
				sb.append(" and r.runName like ?");
			sb.append(" and (");
			sb.append(condition);
			sb.append(")");
			sb.append(" order by r.start desc");
			Query querObj = session.createSQLQuery(sb.toString()).addEntity(Allrun.class).setInteger(0, projectId);
			
			int i=1;
			if(conditionMap.containsKey("runner"))
				querObj.setString(i++, "%".concat(conditionMap.get("runner")).concat("%"));
			if(conditionMap.containsKey("startBeginTime"))
				querObj.setString(i++, conditionMap.get("startBeginTime"));
			if(conditionMap.containsKey("startFinishTime"))
				querObj.setString(i++, conditionMap.get("startFinishTime"));
			
			if(conditionMap.containsKey("endBeginTime"))
				querObj.setString(i++, conditionMap.get("endBeginTime"));
			
			if(conditionMap.containsKey("endFinishTime"))
				querObj.setString(i++, conditionMap.get("endFinishTime"));
			if(conditionMap.containsKey("versionName"))
				querObj.setString(i++, "%".concat(conditionMap.get("versionName")).concat("%"));
			if(conditionMap.containsKey("runName"))
				querObj.setString(i++, "%".concat(conditionMap.get("runName")).concat("%"));
			querObj.setFirstResult((pageIndex - 1) * pageCount).setMaxResults(pageCount);
			list = querObj.list();
		}finally{
			closeSession(rs, stmt, conn,session);
		}
			return list;
	}
	
	/**
	 * 根据项目编号统计自动化日志总数
	 * 
	 * @param projectId
	 * @param condition
	 */
	public int getAllCount(int projectId,Map<String,String> conditionMap,String condition) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		Integer total = 0;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) num from " + database + ".allrun as r where  r.PROJECT_ID=?");
			if(conditionMap.containsKey("runner"))
				sb.append(" and r.runner like ?");
			if(conditionMap.containsKey("startTime"))
				sb.append(" and r.start >=?");
			if(conditionMap.containsKey("endTime"))
				sb.append(" and r.finish <=?");
			if(conditionMap.containsKey("startBeginTime"))
				sb.append(" and r.start >=?");
			if(conditionMap.containsKey("startFinishTime"))
				sb.append(" and r.start <=?");
			if(conditionMap.containsKey("endBeginTime"))
				sb.append(" and r.finish >=?");
			if(conditionMap.containsKey("endFinishTime"))
				sb.append(" and r.finish <=?");
			if(conditionMap.containsKey("versionName"))
				sb.append(" and r.versionName like ?");
			if(conditionMap.containsKey("runName"))
				sb.append(" and r.runName like ?");
			sb.append(" and (").append(condition).append(")");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			int i=2;
			if(conditionMap.containsKey("runner"))
				pstmt.setString(i++, "%".concat(conditionMap.get("runner")).concat("%"));
			if(conditionMap.containsKey("startTime"))
				pstmt.setString(i++, conditionMap.get("startTime"));
			if(conditionMap.containsKey("endTime"))
				pstmt.setString(i++, conditionMap.get("endTime"));
			if(conditionMap.containsKey("startBeginTime"))
				pstmt.setString(i++, conditionMap.get("startBeginTime"));
			if(conditionMap.containsKey("startFinishTime"))
				pstmt.setString(i++, conditionMap.get("startFinishTime"));
			if(conditionMap.containsKey("endBeginTime"))
				pstmt.setString(i++, conditionMap.get("endBeginTime"));
			if(conditionMap.containsKey("endFinishTime"))
				pstmt.setString(i++, conditionMap.get("endFinishTime"));
			if(conditionMap.containsKey("versionName"))
				pstmt.setString(i++, "%".concat(conditionMap.get("versionName")).concat("%"));
			if(conditionMap.containsKey("runName"))
				pstmt.setString(i++, "%".concat(conditionMap.get("runName")).concat("%"));
			rset = pstmt.executeQuery();
			if(rset.next()){
				total = rset.getInt(1);
			}
		}finally{
			closeSession(rset, pstmt, conn,session);
		}
		return total;
	}
	
	/**
	 * 查询自动化明细
	 * 
	 * @param projectId
	 * @param runName
	 */
	@SuppressWarnings("unchecked")
	public List<AllrunCaselog> getCaseLogByRunName(int projectId, String runName) {
		Session session = null;
		String sql = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			sql = "select * from " + database
					+ ".allrun_caselog as a where a.PROJECT_ID=? and a.RUNNAME=?";
			return session.createSQLQuery(sql).addEntity(AllrunCaselog.class)
					.setInteger(0, projectId).setString(1, runName).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(session);
		}
	}
	
	public List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId, String runName) throws Exception{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name,device from ")
				.append(DefaultSchema.getDatabase(projectId)).append(".Allrun_Caselog as a where a.project_Id = ").append(projectId)
				.append(" and a.rqid <> -2 and  (").append(runName).append(")");
			rset = stmt.executeQuery(sb.toString());
			while(rset.next()){
				if(list == null){
					list = new ArrayList<AllrunCaselog>();
				}
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				ac.setDeviceId(rset.getString("device"));
				list.add(ac);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset,stmt,conn,session);
		}
		return list;
	}
	
	/**
	 * 根据项目id和用例集名获取自动化运行需求信息
	 * @param projectId
	 * @param runName
	 * @return List
	 */
	public List<Map<String, String>> getAutoRunReq(int projectId,String runName) {
		Session session = openSession();
		Connection con = null;
		ResultSet rs = null;
		Statement sta = null;
		List<Map<String, String>> runReqList = new ArrayList<Map<String, String>>();
		try {
			con = session.connection();
			sta=con.createStatement();
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("select r.req_id,r.reqName,c.state from")
				.append(" (select table_name,state from ")
				.append(database).append(".allrun_caselog where type = 0 and rqid <> -2 and project_id = ").append(projectId).append(" and (").append(runName).append(")) c")
				.append(" inner join")
				.append(" (select req_id,reqName,runname,case_table_name from ")
				.append(database).append(".allrun_req_scene where project_id = ").append(projectId).append(" and (").append(runName).append(")) r")
				.append(" on c.table_name = r.case_table_name");
			rs=sta.executeQuery(sql.toString());
			while (rs.next()) {
				Map<String, String> runReq = new HashMap<String, String>(3);
				runReq.put("runReqId", rs.getString("r.req_id"));
				runReq.put("runReqName", rs.getString("r.reqName"));
				runReq.put("runCaseState", rs.getString("c.state"));
				runReqList.add(runReq);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			closeSession(rs, sta, con,session);
		}
		return runReqList;
	}
	
	/**
	 * getProjectName
	 * @param projectId 项目id
	 * @return
	 */
	@Override
	public String getProjectName(int projectId) {
		String projectName=null;
		Session session=openSession();
		Connection con=session.connection();
		PreparedStatement sta=null;
		ResultSet rs=null;
		String database=setDatabase(projectId);
		StringBuffer strb=new StringBuffer();
		strb.append("SELECT `name` FROM ");
		strb.append(database);
		strb.append(".project_table");
		strb.append(" WHERE id=?;");
		String sql =strb.toString();
		try {
			sta=con.prepareStatement(sql.toString());
			sta.setInt(1, projectId);
			rs = sta.executeQuery();
			while(rs.next()){
				projectName=rs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(rs, sta, con, session);
		}
		
		return projectName;
		
	}
	
	/**
	 * getProjectCaseNum 获取某个项目的用例总数
	 * @param projectId 项目id
	 * @return
	 */
	@Override
	public int getProjectCaseNum(int projectId) {
		Session session=openSession();
		Connection con=session.connection();
		PreparedStatement sta=null;
		ResultSet rs=null;
		String database=setDatabase(projectId);
		StringBuffer strb=new StringBuffer();
		strb.append("SELECT COUNT(*) AS num FROM ");
		strb.append(database);
		strb.append(".allcase");
		strb.append(" WHERE PROJECT_ID=?;");
		String sql =strb.toString();
		int num=0;
		try {
			sta=con.prepareStatement(sql);
			sta.setInt(1, projectId);
			rs = sta.executeQuery();
			while(rs.next()){
				num=rs.getInt("num");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			closeSession(rs, sta, con, session);
		}
		
		return num;
		
	}
	
	/**
	 * getRequirements 根据项目id、flag获取某个项目的父需求或子需求信息
	 * @param projectId 项目id
	 * @param flag 父需求或子需求标识
	 * @return
	 */
	@Override
	public List<Requirement> getRequirements(int projectId,String flag) {
		List<Requirement> list=new ArrayList<Requirement>();
		Session session=openSession();
		Connection con=session.connection();
		PreparedStatement sta=null;
		ResultSet rs=null;
		String database=setDatabase(projectId);
		StringBuffer strb=new StringBuffer();
		if(flag.equals("root")){
			strb.append("SELECT RQID,`NAME`,PARENT_ID FROM ");
			strb.append(database);
			strb.append(".requirement");
			strb.append(" WHERE PARENT_ID = 0");
			
		 }else if(flag.equals("child")){
		 	strb.append("SELECT RQID,`NAME`,PARENT_ID FROM ");
			strb.append(database);
			strb.append(".requirement");
			strb.append(" WHERE PARENT_ID > 0");
			
		 }else{
			 strb.append("SELECT RQID,`NAME`,PARENT_ID FROM ");
			 strb.append(database);
			 strb.append(".requirement");
			
		 }
		String sql =strb.toString();
		try {
			sta=con.prepareStatement(sql);
			rs = sta.executeQuery();
			while(rs.next()){
				Requirement requirementModel=new Requirement();
				requirementModel.setRqid(rs.getInt("RQID"));
				requirementModel.setName(rs.getString("NAME"));
				requirementModel.setParentId(rs.getInt("PARENT_ID"));
				list.add(requirementModel);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(rs, sta, con, session);
		}
		
		return list;
		
	}
	
	public JSONArray getAutoRunCase(int projectId,String runName) {
		Session session=openSession();
		Connection con=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONArray runCaseList = new JSONArray();
		List<String> list = new ArrayList<String>();
		List<McmCaseLogBaseinfo> caseList = new ArrayList<McmCaseLogBaseinfo>();
		Map<String,String> map = new HashMap<String,String>();
		Map<String,String[]> imgMap = new HashMap<String,String[]>();
		try {
			String database = setDatabase(projectId);
			StringBuffer sql=new StringBuffer("SELECT distinct c.pk_id,rc.case_clazz,rc.RUNNAME,rc.TABLE_NAME,rc.case_name,rc.set_name,rc.exec_ip,rc.`port`,rc.device  FROM ")
					.append(database).append(".allrun_caselog as rc left join ")
					.append(database).append(".allcase as c on rc.table_name = c.table_name ")
					.append("where rc.type = 0 and rc.state = 3 and rc.rqid <>-2 and  rc.project_id = ").append(projectId);
			sql.append(" and ").append(runName);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			McmCaseLogBaseinfo mcm = null;
			while(rs.next()){
				mcm = new McmCaseLogBaseinfo();
				mcm.setRunCaseId(rs.getString("pk_id"));
				mcm.setRunCaseName(rs.getString("case_clazz"));
				mcm.setRunName(rs.getString("runname"));
				mcm.setTableName(rs.getString("table_name"));
				mcm.setComName(rs.getString("case_name"));
				mcm.setSetName(rs.getString("set_name"));
				mcm.setExec_ip(rs.getString("exec_ip"));
				mcm.setPort(rs.getString("port"));
				mcm.setDevice(rs.getString("device"));
				caseList.add(mcm);
				String tablename = mcm.getTableName();
				list.add(tablename);
			}
			ps.close();
			rs.close();
			if(list.size() > 0){
				StringBuffer sql1 = new StringBuffer("select aio.set_name,aio.description,aio.value,ast.case_name from ")
						.append(database).append(".allrun_set_io aio inner ")
						.append("join ").append(database).append(".allrun_set ast on aio.name=ast.case_name and aio.set_name=ast.table_name ")
						.append("where aio.PROJECT_ID = ").append(projectId).append(" and aio.");
				sql1.append(runName);
				sql1.append(" and ast.PROJECT_ID = ").append(projectId).append(" and ast.");
				sql1.append(runName);
				sql1.append(" and ast.case_type=2 and ast.case_state=3 and (");
				StringBuilder condition=new StringBuilder(); 
				for(String tablename:list){
					if(condition.length()>0)
						condition.append(" or ");
					condition.append("aio.set_name=?");
				}
				sql1.append(condition).append(")").append(" ORDER BY aio.set_name,ast.wl_action");
				ps = con.prepareStatement(sql1.toString());
				setStringParams(ps, list);
				rs = ps.executeQuery();
				while(rs.next()){
					String setName = rs.getString(1);
					String description = rs.getString(2);
					String caseName = rs.getString(4);
					String key = setName.concat("_").concat(rs.getString(4).substring(0, rs.getString(4).lastIndexOf('#')));
					if(map.containsKey(key)){
						continue;
					}
					String[] d = description.split("\u0000");
					if(d[d.length-1].equals("tc_result")){
						String value = rs.getString(3);
						String[] v = value.split("\u0000");
						String rea = v[v.length-1];
						if ("".equals(rea)) {
							continue;
						}
						String reason = rea.substring(1, rea.length()-1);
						if(!map.containsKey(key)){
							map.put(key, reason);
						}
					}
				}
				String set_Name = "";
				List<String> setNameParams = new ArrayList<String>();
				int caseSize = caseList.size();
				for(int i=0;i<caseSize;i++){
					mcm = caseList.get(i);
					mcm.setCaseReason(map.get(mcm.getTableName()+"_"+mcm.getComName()));
					if(!map.containsKey(mcm.getTableName())){
						map.put(mcm.getTableName(), "1");
					}else{
						continue;
					}
					if(set_Name.equals("")){
						set_Name = "( ?";
					}else{
						set_Name = set_Name + ", ?";
					}
					setNameParams.add(mcm.getTableName());
				}
				set_Name = set_Name + ")";
				String imgNameSql = "select name,image,comname,set_name from " + database + ".allrun_set_img where "
						+" set_name in "+set_Name+" and "+runName;
				ps=con.prepareStatement(imgNameSql.toString());
				setStringParams(ps, setNameParams);
				rs = ps.executeQuery();
				while(rs.next()){
					String[] v = {rs.getString("name"),rs.getString("comname")};
					imgMap.put(rs.getString("set_name"), v);
				}
				int caseSize1 = caseList.size();
				for(int i=0;i<caseSize1;i++){
					mcm = caseList.get(i);
					if(imgMap.containsKey(mcm.getTableName())){
						String[] v = imgMap.get(mcm.getTableName());
						mcm.setName(v[0]);
						mcm.setComName(v[1]);
					}
				}	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			closeSession(rs, ps, con,session);
		}
		runCaseList.addAll(caseList);
		return runCaseList;
	}
	
	/**
	 * 根据项目id获取某个项目的需求总数
	 * @param projectId 项目id
	 * @return
	 */
	public int getDemTotal(Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt  = null;
		ResultSet rs = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select count(*) count from " + database + ".requirement where project_Id = ? and RQ_CHILD_NO =?";
			pstmt  = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, 0);
			rs = pstmt.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
		}catch(SQLException ex){
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, pstmt, conn, session);
		}
		return 0;
	}
	
	/**
	 * 根据项目id和用例集名称获取需求与用例表名的对应关系
	 * @param runname 用例集名称
	 * @param projectId 项目ID
	 * @return
	 */
	public Map<Integer,List<String>> getDemTotal(String runname,Integer projectId) throws SQLException{
		Map<Integer,List<String>> reqMap = new HashMap<Integer,List<String>>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer();
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append("select req_id,case_table_name from " + database + ".allrun_req_scene where project_id = ").append(projectId)
				.append(" and ").append(runname).append(" order by req_id");
			rset = stmt.executeQuery(sql.toString());
			while(rset.next()){
				if(reqMap.containsKey(rset.getInt("req_id"))){
					List<String> list = reqMap.get(rset.getInt("req_id"));
					list.add(rset.getString(2));
				}else{
					List<String> list = new ArrayList<String>();
					list.add(rset.getString(2));
					reqMap.put(rset.getInt(1), list);
				}
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return reqMap;
	}
	
	
	/**
	 * getCaseLogByRunTable
	 * @param projectId 项目编号
	 * @param state 用例状态，逗号分隔，-1为所有状态
	 * @param runName 任务日志名称
	 * @param pageIndex 开始页码
	 * @param pageCount 每页条数
	 * @return
	 */
	public JSONObject getCaseLogByRunTable(int projectId, int type,
			String runName, String state, int pageIndex, int pageCount,String condition) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session = null;
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String datasql = "select * from ";
			String countsql = "select COUNT(PROJECT_ID) from ";
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sb.append(database + ".allrun_caselog as a where PROJECT_ID=")
					.append(projectId).append(" and a.RUNNAME=?");
			params.add(runName);
			if (type != -1) {
				sb.append(" and type=").append(type).append(" ");
			}
			String[] arr = state.split(",");
			// 状态1同时包含状态5
			for(int i=0;i<arr.length;i++){
				if("1".equals(arr[i])){
					arr = (String[]) Arrays.copyOf(arr, arr.length+1);
					arr[arr.length-1]="5";
				}
			}
			if (!"".equals(arr[0]) && !arr[0].equals("-1")) {
				String states = " and (";
				for (int i = 0; i < arr.length; i++) {
					states = states + "state=? or ";
					params.add(arr[i]);
				}
				states = states.substring(0, states.length() - 3);
				states = states+")";
				sb.append(states);
			}
			sb.append(condition);
			countsql = countsql + sb.toString();
			sb.append(" limit ").append((pageIndex - 1) * pageCount)
				.append(",").append(pageCount);
			ps = conn.prepareStatement(datasql + sb.toString());
			setStringParams(ps, params);
			rs = ps.executeQuery();
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			while (rs.next()) {
				json = new JSONObject();
				json.put("tableName", rs.getString("TABLE_NAME").trim());
				json.put("caseName", rs.getString("CASE_NAME").trim());
				json.put("caseClazz", rs.getString("CASE_CLAZZ").trim());
				json.put("runState", rs.getInt("state"));
				json.put("execIp", rs.getString("exec_ip"));
				json.put("port", rs.getString("port"));
				json.put("deviceId", rs.getString("device"));
				json.put("runName", runName);
				jsonArr.add(json);
			}
			rs.close();
			ps.close();
			ps = conn.prepareStatement(countsql);
			setStringParams(ps, params);
			rs = ps.executeQuery();
			int total = 0;
			if (rs.next())
				total = rs.getInt(1);
			returnObj.put("total", total);
			returnObj.put("returnInfo", jsonArr);
			if(total % pageCount ==0){
				returnObj.put("pageTotal", total / pageCount);
			}else{
				returnObj.put("pageTotal", total / pageCount + 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnObj.put("flag", false);
			throw ex;
		} finally {
			closeSession(rs, ps, conn,session);
		}
		return returnObj;
	}
	
	/**
	 * 查询定时任务自动化日志用例
	 * @param projectId
	 * @param runName
	 * @param cycle
	 * @return
	 */
	public List<JSONObject> get_ModuleCase(int projectId,String runName,int cycle)throws Exception{ 
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session = null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject obj = null;
		String database = setDatabase(projectId);
		session = openSession();
		conn = session.connection();
		StringBuffer sql = new StringBuffer();
		sql.append("select case_Name,table_Name,run_Name from ").append(database).append(".cycle_case_module where cycle =? and project_id=?");
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, cycle);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		while(rs.next()){
			obj = new JSONObject();
			obj.put("case_name", rs.getString(1));
			obj.put("table_Name", rs.getString(2));
			obj.put("runName", rs.getString(3));
			list.add(obj);
		}
		closeSession(rs, ps, conn, session);
		return list;
	}
	
	/**
	 * 模块用例存入cycle_case_module表
	 * @param cycle
	 * @param list
	 * @param projectId
	 */
	public void insertCaseModule(int cycle,List<JSONObject> list,int projectId)throws Exception{
		Session session = openSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String database = setDatabase(projectId);
		conn = session.connection();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ").append(database).append(".cycle_case_module values (?,?,?,?,?)");
		try {
			ps = conn.prepareStatement(sql.toString());
			for(JSONObject obj:list){
				ps.setInt(1, cycle);
				ps.setString(2, obj.getString("case_name"));
				ps.setString(3, obj.getString("table_Name"));
				ps.setInt(4, projectId);
				ps.setString(5, obj.getString("runName"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 查对比任务自动化日志表
	 * @param projectId
	 * @param runName
	 */
	public List<JSONObject> get_Than_CaseLogByRunTable(int projectId,String runName) throws Exception
	{
		Session session = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection conn = null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject json = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select a.CASE_NAME,a.CASE_CLAZZ,a.STATE,a.RUNNAME,a.TABLE_NAME,s.scene_Name from ")
				.append(database).append(".allrun_caselog as a INNER JOIN ").append(database)
				.append(".allcase as c on a.TABLE_NAME = c.TABLE_NAME INNER JOIN ")
				.append(database).append(".tc_req_scene as s on c.fk_scene_id = s.pk_id where a.PROJECT_ID= ")
				.append(projectId).append(" and a.RUNNAME=?")
				.append(" and a.type =0");
			st = conn.prepareStatement(sb.toString());
			st.setString(1, runName);
			rs = st.executeQuery();
			while(rs.next()){
				json = new JSONObject();
				json.put("case_name", rs.getString(1));
				json.put("case_clazz", rs.getString(2));
				json.put("state", rs.getInt(3));
				json.put("runName",rs.getString(4));
				json.put("table_Name", rs.getString(5));
				json.put("scene_Name", rs.getString(6));
				list.add(json);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * 查询case用例所赋的值
	 * @param list
	 */
	public void QueryCase_IoValue(List<JSONObject> list,int projectId)throws Exception{
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		String database = setDatabase(projectId);
		try {
		session = openSession();
		conn = session.connection();
		String sql = "select name,value from ".concat(database).concat(".allrun_set_io where SET_NAME =? and RUNNAME =? and name in(select CONCAT(?,name)  from ")
				.concat(database).concat(".allcase_set_io_outparam as ao where SET_NAME =? and type =?) ORDER BY sequence");
		ps = conn.prepareStatement(sql);
		for(JSONObject obj:list){
			Map<String,String> ck = null;
			ps.setString(1, obj.getString("table_Name"));
			ps.setString(2, obj.getString("runName"));
			ps.setString(3, obj.getString("case_name").concat("#"));
			ps.setString(4, obj.getString("table_Name"));
			ps.setInt(5, 2);
			rs = ps.executeQuery();
			while(rs.next()){
				if(ck==null){
					ck = new HashMap<String,String>();
				}
				ck.put(rs.getString(1), rs.getString(2));
			}
			obj.put("ck",ck);
		}
		for(JSONObject obj:list){
			Map<String,String> out = null;
			ps.setString(1, obj.getString("table_Name"));
			ps.setString(2, obj.getString("runName"));
			ps.setString(3, obj.getString("case_name").concat("#"));
			ps.setString(4, obj.getString("table_Name"));
			ps.setInt(5, 1);
			rs = ps.executeQuery();
			while(rs.next()){
				if(out==null){
					out = new HashMap<String,String>();
				}
				out.put(rs.getString(1), rs.getString(2));
			}
			obj.put("out",out);
		}
		} finally {
		closeSession(rs, ps, conn, session);
		}
	}
	

	/**
	 * 根据项目编号、任务日志名称、用例classname、测试集名称、设备ID，获取自动化运行日志详情
	 * 
	 * @param projectId 项目编号
	 * @param setName 测试集名称
	 * @param runName 任务日志名称
	 * @param comName 用例classname
	 * @param deviceId 设备ID
	 * @throws SQLException
	 */
	@Override
	public RunLogInfo getRunLogInfos(Integer projectId, String setName,
			String runName, String comName,String deviceId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		RunLogInfo runInfo =  new RunLogInfo();
		RunLogInfo info = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
			.append("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ").append(database).append(".allrun_set_img")
			.append(" a inner join ").append(database).append(".allrun_set b")
			.append(" on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID=")
					.append(projectId).append(" and a.SET_NAME=?")
					.append(" and a.RUNNAME=? and a.COMNAME = ?")
					.append(" and b.case_type =2")
					.append(" and a.IMGPATH like ?");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			stmt.setString(3, comName);
			stmt.setString(4, "%" + deviceId + "%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2));
				info.setCase_clazz(rset.getString(3));
				info.setName(rset.getString(4));
				info.setSetName(rset.getString(5));
				info.setRunName(rset.getString(6));
				runInfo.setImageInfos(info);
			}
			rset.close();
			stmt.close();
			sql.delete(0, sql.length());
			Map<String,String> expressByName = new HashMap<String,String>();
			sql.append("select name,value from ")
					.append(setDatabase(projectId) + ".").append("allcase_set_io_outparam")
					.append(" where project_id=").append(projectId)
					.append(" and set_name = ?")
					.append(" and type = 2 order by sequence");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while(rset.next()){
				expressByName.put(rset.getString("name"), rset.getString("value"));
				System.out.println(rset.getString("name"));
			}
			sql.delete(0, sql.length());
			List<String> out = new ArrayList<String>();
			sql.append("select assign from ").append(setDatabase(projectId)+ ".").append("allcase_set_io_outparam")
				.append(" where project_id=").append(projectId)
				.append(" and set_name = ?")
				.append(" and type = 1 order by sequence");
			stmt.close();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while(rset.next()){
				out.add(rset.getString(1));
			}
			
			StringBuffer hql = new StringBuffer()
					.append("select name,assign,value,description from ").append(database)
					.append(".allrun_set_io where PROJECT_ID=").append(projectId)
					.append(" and RUNNAME=? and SET_NAME=?")
					.append(" and type =4 and name = ?");
			stmt.close();
			stmt = conn.prepareStatement(hql.toString());
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, comName);
			rset = stmt.executeQuery();
			if(rset.next()){
				String str = rset.getString(1);
				str = str.substring(str.lastIndexOf("#")+1);
				String[] field = rset.getString("description").split("\0");
				String[] values = rset.getString("value").split("\0", -1);
				for(int i=0;i<field.length;i++){
					if(expressByName.containsKey(str.concat(".").concat(field[i]))){
						info = new RunLogInfo();
						info.setExpress(expressByName.get(str.concat(".").concat(field[i])));
						info.setValue(StringUtil.getStringValue1(values[i]));
						info.setExpressResult(values[i].equals("["+expressByName.get(str.concat(".").concat(field[i]))+"]")+"");
						runInfo.setExpressInfos(info);
					}
					else if(out.contains(str.concat(".").concat(field[i]))){
							info = new RunLogInfo();
							runInfo.setOutParams(info);
							info.setExpressResult(StringUtil.getStringValue1(values[i]));
					}
					else{
						continue;
					}
					info.setName(field[i]);
				}
			}
			    
		} catch (SQLException e) {
			runInfo = null;
			throw e;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return runInfo;
	}

	/**
	 * 根据项目编号、任务日志名称、用例classname、测试集名称，获取自动化运行日志详情
	 */
	public RunLogInfo getRunLogInfos(int projectId,String setName,String runName,
			String comName) throws SQLException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		RunLogInfo runInfo = null;
		RunLogInfo info = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			//首先从img表中查询此用例是否为递归根用例
			String sql = new StringBuffer()
					.append("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ").append(database)
					.append(".allrun_set_img a inner join ").append(database)
					.append(".allrun_set b")
					.append(" on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID=")
					.append(projectId).append(" and a.SET_NAME=?")
					.append(" and a.RUNNAME=?")
					.append(" and a.COMNAME like ?")
					.append(" and b.case_type =2").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			stmt.setString(3, comName + "%");
			rset = stmt.executeQuery();
			while(rset.next()){
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2));
				info.setCase_clazz(rset.getString(3));
				info.setName(rset.getString(4));
				info.setSetName(rset.getString(5));
				info.setRunName(rset.getString(6));
				if(runInfo==null)
					runInfo = new RunLogInfo();
				runInfo.setImageInfos(info);
			}
			rset.close();
			
			String hql = new StringBuffer()
					.append("select name,assign,value from ").append(database)
					.append(".allrun_set_io where PROJECT_ID=").append(projectId)
					.append(" and SET_NAME=? and RUNNAME=?")
					.append(" and type = 2").toString();
			stmt.close();
			stmt = conn.prepareStatement(hql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			rset = stmt.executeQuery();
			while(rset.next()){
				info = new RunLogInfo();
				String name = rset.getString(1);
				String assign = rset.getString(2);
				int lastindex = assign.lastIndexOf("#");
				if(lastindex == assign.length()-1){
					assign = assign.substring(0, lastindex);
					lastindex = assign.lastIndexOf("#");
				}
				info.setName(name.substring(name.lastIndexOf("#")+1));
				info.setExpress(assign.substring(lastindex + 1));
				info.setExpressResult(rset.getString(3));
				if(runInfo==null)
					runInfo = new RunLogInfo();
				runInfo.setExpressInfos(info);
			}
		} catch(SQLException e){
			runInfo = null;
			throw e;
		}finally {
			closeSession(rset, stmt, conn, session);
		}
		return runInfo;
	}

	/**
	 * 根据任务日志名称、用例classname、图片标题，获取图片数据
	 * @throws SQLException 
	 */
	public byte[] getImgByteByName(int projectId,String setName,   //返回类型:byte[]
			String runName, String name,String comName) throws IOException, SQLException {
		Session session = null;
		 Connection conn = null;
		 PreparedStatement stmt = null;
		 ResultSet rs = null;
		 byte[] data = null;
		 InputStream inStream = null;
	     try {
				String database = setDatabase(projectId);
				session = openSession();
				conn = session.connection();
				StringBuffer sql = new StringBuffer()
				.append("select image from ").append(database)
				.append(".allrun_set_img where PROJECT_ID=").append(projectId)
				.append(" and SET_NAME=?")
				.append(" and RUNNAME=?")
				.append(" and NAME = ? and comName = ?");
				log.debug(sql.toString());
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, setName);
				stmt.setString(2, runName);
				stmt.setString(3, name);
				stmt.setString(4, comName);
				rs = stmt.executeQuery();
				while(rs.next()){
					Blob blob = rs.getBlob("image");
					// 以流的形式返回图片
					inStream = blob.getBinaryStream();
					long nLen = blob.length(); // 得到二进制数据的长度
					int nSize = (int) nLen;
					data = new byte[nSize]; // 创建数组以读尽数据
					int off = 0;
					while (off < nSize) {
						int n = inStream.read(data, off, nSize - off);
						if (n < 0)
							break;
						off += n;
					}
					inStream.close();
				}
	            
			} catch (IOException e) {
				log.error("获取图片数据失败,原因:" + e.getMessage());
				throw e;
			} catch (SQLException e) {
				log.error("SQL:" + e.getMessage());
				throw e;
			} finally {
				if (inStream != null) {
					inStream.close();
				}
				closeSession(rs, stmt, conn, session);
			}
	        return data;
	}
	
	/**
	 * 获取自动化任务日志用例ID
	 * */
	public int getCaseIdByTableName(int projectId, String tableName)
			throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int pkId = 0;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			con = session.connection();
			String sql = "select pk_Id from " + database
					+ ".allcase where project_id = ? and table_name =?";
			pstmt = con.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				pkId = rs.getInt(1);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, pstmt, con, session);
		}
		return pkId;
	}
	
	/**
	 * 根据tableName获取自动化执行失败的用例错误信息
	 * @param caseName 用例名称
	 * @param tableName用例表名
	 * */
	public String getCaseErrorInfoByTableName(int projectId, String runName,String tableName,String caseName) throws SQLException{
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			con = session.connection();
			String sql = "select value from " + database +
					".allrun_set_io where project_id=? and runname = ? and set_name=? and  name like ?";
			pstmt = con.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			pstmt.setString(3, tableName);
			pstmt.setString(4, caseName+"#%.tc_result");
			rs = pstmt.executeQuery();
			while(rs.next()){
				String value = rs.getString(1);
				if(value==null||"".equals(value.trim()))
					continue;
				char y = 0x1;
				value = value.split(y+"")[0];
				sb.append(value.trim()).append("\n");
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, pstmt, con, session);
		}
		return sb.toString();
	}

	/**
	 * 根据用例classname获取自动化执行失败的用例所在模块
	 * @param param 包含comclazz和runName
	 * @param projectId 项目id
	 * @param caseTableNameList
	 * @return Map
	 */
	public Map<String,Object> getRunWrongComByCase(JSONObject param, int projectId, List<AllrunCaselog> caseTableNameList) throws SQLException{
		Map<String,Object> caseExistMap = new HashMap<String,Object>();
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rset = null;
		String comclazz = param.getString("comclazz");
		String runName = param.getString("runName");
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()					
					.append("SELECT set_name FROM " + database
					+ ".allrun_caselog where project_id = ? and runname = ? and type = 2 and state =  3 and case_clazz = ?  ");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			pstmt.setString(3, comclazz);
			rset = pstmt.executeQuery();
			while(rset.next()){
				caseExistMap.put(rset.getString(1), "");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return caseExistMap;
	}
	
	/**
	 * 获取与error用例同一个runName中的相似用例信息
	 * @param caseName
	 * @param runName
	 * @param tableName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> getRunComByCase(String caseName, String runName, String tableName, int projectId,String deviceId) throws SQLException{
		List<String[]> dependCom = null;
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rset = null;
		try {		
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql=" SELECT aca.case_name,aca.case_clazz,aca.state,aca.set_name,aca.device,app.inittime,md.model FROM " + database + ".allrun_caselog  aca" +
					" left join " + database + ".app_performance app on app.runname = aca.runname and app.name = aca.case_name and app.deviceid = aca.device" +
					" left join mr_device md on md.device_id = aca.device " +
					" where aca.type = 2 and aca.case_name like ? and aca.project_id = ? and aca.set_name=? and aca.runname = ?";
			if(!"".equals(deviceId))
				sql = sql.concat(" and device = ?");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName.concat("#%"));
			pstmt.setInt(2, projectId);
			pstmt.setString(3, tableName);
			pstmt.setString(4, runName);
			if(!"".equals(deviceId))
				pstmt.setString(5, deviceId);
			rset =pstmt.executeQuery();
			while(rset.next()){
				if(dependCom==null)
					dependCom = new ArrayList<String[]>();
				dependCom.add(new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7)});
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dependCom;
	}
	/*
	 * 根据模块名称获取自动化用例信息
	 * @param caseName 用例名称
	 * @param runName 任务名称
	 * @param tableName 模块名称
	 * @param projectId 项目id
	 * @return List<String[]>
	 */
	public List<String[]> returncomdetail(String caseName, String runName, String tableName, int projectId) throws SQLException{
		List<String[]> dependCom = null;
		List<String> ios = new ArrayList<String>();
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rset = null;
		try {		
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "SELECT case_name,case_clazz,case_state,table_name FROM "
					+ database
					+ ".allrun_set where case_type = 2 and project_id = ? and set_name= ?  and runname = ?";
			sql = sql.concat("order by wl_action");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			pstmt.setString(3, runName);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(dependCom == null)
					dependCom = new ArrayList<String[]>();
				dependCom.add(new String[] { rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4)});
				
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dependCom;
	}
	/**
	 * 根据运行日志名称、流程名称、模块名称，获取异常用例的运行信息明细
	 * @param projectId
	 * @param runName
	 * @param comName
	 * @param setName
	 */
	public List<String[]> getRunComDatas(Integer projectId, String runName,String comName, String setName) throws SQLException{
		List<String[]> dataList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			List<String> list = new ArrayList<String>();
			sql.append("select name from ").append(setDatabase(projectId) + ".").append("allcase_set_io_outparam")
					.append(" where project_id=").append(projectId)
					.append(" and set_name = ?")
					.append(" and type = 2 order by sequence");//获取传入的参数，在allcase_set_io_outparam表中type=2
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while(rset.next()){
				list.add(rset.getString(1));//用例中传入的参数
			}
			sql.delete(0, sql.length());
			sql.append("select assign from ").append(setDatabase(projectId)+ ".").append("allcase_set_io_outparam")
			.append(" where project_id=").append(projectId)
			.append(" and set_name = ?")
			.append(" and type = 1 order by sequence");//查询type=1为传出参数
			stmt.close();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while(rset.next()){
				list.add(rset.getString(1));//用例中传出的参数
			}
			sql.delete(0, sql.length());
			sql.append("SELECT name,value,description FROM ").append(database)
					.append(".allrun_set_io where  project_id =").append(projectId)
					.append(" and runname =? and type = 4 and name = ?  order by sequence");
			stmt.close();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, runName);
			stmt.setString(2, comName);
			rset = stmt.executeQuery();

			while(rset.next()){
				String[] field = rset.getString(3).split("\0");//字段名称
				String[] value = rset.getString(2).split("\0", -1);//字段值
				for(int i=0;i<field.length;i++){
					/**
					 * 把传入参数和传出参数的信息过滤掉，只显示其余字段
					 */
					if(!list.contains(field[i])){
						if(dataList==null)
							dataList = new ArrayList<String[]>();
						dataList.add(new String[]{field[i],StringUtil.getStringValue1(value[i])});
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return dataList;
	}
	
	/**
	 * 删除任务对应的自动化日志
	 * */
	public void deleteAutoLog(JSONObject params) {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		int projectId = params.getInt("projectId");
		String database = setDatabase(projectId);
		String[] runNames = params.getString("runNames").split(",");
		StringBuffer valueSql = new StringBuffer();
		StringBuffer allRunSql = new StringBuffer();
		List<String> runNameList = new ArrayList<String>();
		for (String runName : runNames) {
			if (valueSql.length() == 0) {
				valueSql.append(" and (runname=?");
				allRunSql.append(" and (RUNTIMETABLE=?");
			} else {
				valueSql.append(" or runname=?");
				allRunSql.append(" or RUNTIMETABLE=?");
			}
			runNameList.add(runName);
		}
		if (runNames.length > 0){
			valueSql.append(")");
			allRunSql.append(")");
		}
		try {
			session = openSession();
			conn = session.connection();
			String sql = "delete from " + database + ".allrun where project_Id="
					+ projectId + allRunSql.toString();
			executeWithParams(conn, sql, runNameList);
			sql = "delete from " + database + ".allrun_caselog where project_Id="
				+ projectId + valueSql.toString();
			executeWithParams(conn, sql, runNameList);
			sql = "delete from " + database + ".allrun_req_scene where project_Id="
				+ projectId + valueSql.toString();
			executeWithParams(conn, sql, runNameList);
			sql = "delete from " + database + ".allrun_set where project_Id="
			+ projectId + valueSql.toString();
			executeWithParams(conn, sql, runNameList);
			sql = "delete from " + database + ".allrun_set_err where project_Id="
					+ projectId + valueSql.toString();
			executeWithParams(conn, sql, runNameList);
			sql = "delete from " + database + ".allrun_set_img where project_Id="
					+ projectId + valueSql.toString();
			executeWithParams(conn, sql, runNameList);
			sql = "delete from " + database + ".allrun_set_io where project_Id="
					+ projectId + valueSql.toString();
			executeWithParams(conn, sql, runNameList);
			sql = "delete from " + database + ".allrun_set_log where project_Id="
					+ projectId + valueSql.toString();
			executeWithParams(conn, sql, runNameList);
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * deleteTaskLog
	 * @param params taskLogId：删除的任务id
	 * @throws SQLException
	 */
	public void deleteTaskLog(JSONObject params
			)throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "";
		try{
			session = openSession();
			conn = session.connection();
		    sql = "delete from tasklog where Tasklog_Id = ?";
		    ps = conn.prepareStatement(sql);
		    ps.setInt(1, params.getInt("taskLogId"));
		    ps.executeUpdate();
		    conn.commit();
		}finally {
			closeSession(null, ps, conn, session);
		}
	}
	
	/**
	 * deleteRunCaseInfo
	 * @param username 操作人
	 * @param runName 任务日志名称
	 * @param projectId 项目编号
	 * @param caseArr 需要删除的用例信息列表
	 * @return json
	 */ 
	public JSONObject deleteRunCaseInfo(String username,String runName,Integer projectId,JSONArray caseArr){
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String checkSql;
		String database = setDatabase(projectId);
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			session = openSession();
			conn = session.connection();
			checkSql = new StringBuilder("select count(*) from ").append(database)
					.append(".allrun ")
					.append(" where project_Id = ? and ")
					.append(" RUNTIMETABLE = ? and RUNNER = ?")
					.toString();
			ps = conn.prepareStatement(checkSql);
			ps.setInt(1, projectId);
			ps.setString(2, runName);
			ps.setString(3, username);
			rs = ps.executeQuery();
			if(rs.next()){
				int count = rs.getInt(1);
				if(count==0){
					returnJson.put("errorMsg", new StringBuilder("自动化日志[").append(runName).append("]不是本人发起的").toString());
					return returnJson;
				}
			}
			StringBuffer condition = new StringBuffer();
			List<String> params = new ArrayList<String>();
			for(int i=0;i<caseArr.size();i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0)
					condition.append(" or ");
				condition.append("table_name = ? or set_name = ?");
				params.add(String.valueOf(json.get("tableName")));
				params.add(String.valueOf(json.get("tableName")));
			}
			params.add(runName);
			String sql = "delete from " + database + ".allrun_caselog where project_Id="
					+ projectId + " and (" + condition.toString() + ") and runname = ?";
			executeWithParams(conn, sql, params);
			condition.delete(0, condition.length());
			params.clear();
			for(int i=0;i<caseArr.size();i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0)
					condition.append(" or ");
				condition.append("case_table_name = ?");
				params.add(String.valueOf(json.get("tableName")));
			}
			params.add(runName);
			sql = "delete from " + database + ".allrun_req_scene where project_Id="
				+ projectId + " and (" + condition.toString() + ") and runname = ?";
			executeWithParams(conn, sql, params);
			condition.delete(0, condition.length());
			params.clear();
			for(int i=0;i<caseArr.size();i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0)
					condition.append(" or ");
				condition.append("table_name = ?");
				params.add(String.valueOf(json.get("tableName")));
			}
			params.add(runName);
			sql = "delete from " + database + ".allrun_set where project_Id="
			+ projectId + " and (" + condition.toString() + ") and runname = ?";
			executeWithParams(conn, sql, params);
			condition.delete(0, condition.length());
			params.clear();
			for(int i=0;i<caseArr.size();i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0)
					condition.append(" or ");
				condition.append("comName like ?");
				params.add(String.valueOf(json.get("caseName")) + "#%");
			}
			params.add(runName);
			sql = "delete from " + database + ".allrun_set_err where project_Id="
					+ projectId + " and (" + condition.toString() + ") and runname = ?";
			executeWithParams(conn, sql, params);
			sql = "delete from " + database + ".allrun_set_img where project_Id="
					+ projectId + " and (" + condition.toString() + ") and runname = ?";
			executeWithParams(conn, sql, params);
			condition.delete(0, condition.length());
			params.clear();
			for(int i=0;i<caseArr.size();i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0)
					condition.append(" or ");
				condition.append("set_name = ?");
				params.add(String.valueOf(json.get("tableName")));
			}
			params.add(runName);
			sql = "delete from " + database + ".allrun_set_io where project_Id="
					+ projectId + " and (" + condition.toString() + ") and runname = ?";
			executeWithParams(conn, sql, params);
			sql = "delete from " + database + ".allrun_set_log where project_Id="
					+ projectId + " and (" + condition.toString() + ") and runname = ?";
			executeWithParams(conn, sql, params);
			conn.commit();
			returnJson.put("flag", true);
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			returnJson.put("errorMsg", "error!");
			return returnJson;
		} finally {
			closeSession(rs, ps, null, null);
			closeSession(null, stmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 按任务日志名称查询用例表名和测试集名
	 *     allset 测试集
	 *     allset_set   测试集对应用例关系表
	 */
	private Map<String,Object> getTableNameNSetName(String runner,int projectId){
		Map<String,Object> setNameMap = new HashMap<String,Object>();
		List<String> setNameList = new ArrayList<String>();
		Map<String, List<String>> setCaseMap = new HashMap<String, List<String>>();
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			String database ="testcenter_"+projectId;
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// 查找setname和tablename
			sqlstr = "select table_name,SET_NAME from " + database +
					".allrun_caselog where RUNNAME = ?"
					+ " and state <> 2 and type =0";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runner);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (!setNameList.contains(rset.getString(2))) {
					setNameList.add(rset.getString(2));
				}
				if (!setCaseMap.containsKey(rset.getString(2))) {
					List<String> caseList = new ArrayList<String>();
					caseList.add(rset.getString(1));
					setCaseMap.put(rset.getString(2), caseList);
				} else {
					setCaseMap.get(rset.getString(2)).add(rset.getString(1));
				}
			}
			setNameMap.put("setNameList", setNameList);
			setNameMap.put("setCaseMap", setCaseMap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		System.out.println("$$$$查出tablename和setname");
		return setNameMap;

	}

	/**
	 * 生成异常用例测试集
	 */
	/**
	 *
	 * allset 测试集表 	测试集组和测试集都是只用groupname字段
	 * allset_set  测试集对应关系表
	 */
	public void geneErrorSets(Integer projectId,String runner,Integer cycleId,String userName){
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		ResultSet rset = null;
		List<String> setNameList = new ArrayList<String>();
		Map<String, List<String>> setCaseMap = new HashMap<String, List<String>>();
		try {
			log.error("$$$000begin");
			Map<String,Object> setNameMap = getTableNameNSetName(runner,projectId);
			setNameList = (List<String>) setNameMap.get("setNameList");
			setCaseMap = (Map<String, List<String>>) setNameMap.get("setCaseMap");
			System.out.println(setNameList);
			System.out.println(setCaseMap);
			int pkId = sysdao.increaseTranLenIndex("set_allset", setNameList.size(), projectId);
			int errorRoot=0;
			String database ="testcenter_"+projectId;
			session = openSession();
			conn = session.connection();
			//查表是否存在错误用例测试集组，若存在取出其id
			sqlstr = "select pk_id from " + database +
					".allset where group_name='错误用例测试集组'";
			pstmt=conn.prepareStatement(sqlstr);
			rset=pstmt.executeQuery();

			if(rset.next()){
				errorRoot=rset.getInt(1);
				log.error("$$$已经生成错误用例测试集组:errorRootId:"+errorRoot);
			}
			//若在表中有错误用例测试集组，不再新建
			if(errorRoot==0){
				sqlstr="insert into "+database
						+"."+"allset"+" (PROJECT_ID,GROUP_NAME,"
						+"NAME,created_User,created_date,parent_id,level) values (?,?,'',?,?,0,0)";
				pstmt=conn.prepareStatement(sqlstr, Statement.RETURN_GENERATED_KEYS);
				pstmt.setInt(1,projectId);
				pstmt.setString(2,"错误用例测试集组");
				pstmt.setString(3,userName);
				pstmt.setString(4, StringUtil.getNow1());
				pstmt.executeUpdate();
				//存取错误用例组id errorRoot 存入新生成的id
				rset=pstmt.getGeneratedKeys();
				if(rset.next()){
					errorRoot=rset.getInt(1);
				}
				log.error("生成新的错误测试集组errorRoot："+errorRoot);
			}
			//新增二级测试集组，组名为userName_当前时间，errorRoot为它的父id
			sqlstr="insert into "+database+"."+"allset"+" (PROJECT_ID,GROUP_NAME,"
					+"NAME,created_User,created_date,parent_id,level) values (?,?,'',?,?,?,0)";
			pstmt=conn.prepareStatement(sqlstr, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1,projectId);
			String time1 = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));
			pstmt.setString(2, userName+"_"+time1);
			pstmt.setString(3, userName);
			pstmt.setString(4, StringUtil.getNow1());
			pstmt.setInt(5,errorRoot);
			if(errorRoot!=0){
				pstmt.executeUpdate();
			}
			//存取二级测试集组id errorRoot 存入新生成的id
			rset=pstmt.getGeneratedKeys();
			if(rset.next()){
				errorRoot=rset.getInt(1);
			}
			log.error("生成二级测试集组目录errorRoot："+errorRoot);
			//处理测试集
			Map<String,String> setNewNameMap=new HashMap<String,String>();
			String time=StringUtil.getNowShort().replaceAll("-","");
			for(String setName:setNameList){
				//新测试集表名为 Set+序号
				String newTableName="Set"+pkId;
				setNewNameMap.put(setName,newTableName);
				String name="";
				//通过setname 查allset表的 name字段
				sqlstr="select name from "+database+".allset"+" where TABLE_NAME=?";
				closeSession(rset, pstmt, null, null);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,setName);
				rset=pstmt.executeQuery();
				while(rset.next()){
					name=rset.getString(1);
				}
				sqlstr="insert into "+database
						+"."+"allset"+" (PROJECT_ID,GROUP_NAME,"
						+"NAME,TABLE_NAME,created_User,created_date,parent_id,level) values (?,'',?,?,?,?,?,1)";
				closeSession(rset, pstmt, null, null);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setInt(1,projectId);
				//新测试集名称为 error_日期_原测试集名称
				pstmt.setString(2,"error_"+time+"_"+name);
				pstmt.setString(3,newTableName);
				pstmt.setString(4,userName);
				pstmt.setString(5,StringUtil.getNow1());
				System.out.println("$$$$errorRootId:"+errorRoot);
				//父id=二级测试集组目录ID
				pstmt.setInt(6, errorRoot);
				if(errorRoot!=0){
					pstmt.executeUpdate();
				}
				pkId++;
			}
			//处理用例：复制测试集对应关系表中的用例到新测试集
			Iterator iter = setCaseMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<String>> entery = (Map.Entry<String, List<String>>) iter
						.next();
				List<String> caseList = entery.getValue();
				StringBuffer sqlSb=new StringBuffer();
				List<String> params = new ArrayList<String>();
				sqlSb.append("insert into ").append(database).
				append(".allset_set select project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,Description,case_state,?").
				append(",flag from ").append(database).
				append(".allset_set where project_id=").append(projectId).
				append(" and "+"set_name=?").
				append(" and (");
				params.add(setNewNameMap.get(entery.getKey()));
				params.add(entery.getKey());
				for(int i=0;i<caseList.size();i++){
					if(i>0){
						sqlSb.append(" or");
					}
					sqlSb.append(" table_name=?");
					params.add(caseList.get(i));
				}
				sqlSb.append(" )");
				closeSession(null, pstmt, null, null);
				pstmt=conn.prepareStatement(sqlSb.toString());
				setStringParams(pstmt, params);
				pstmt.executeUpdate();
				sqlSb=null;
			}
			log.error("$$$$$444");
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	public static void main(String[] args) {
		AutoRunListDAO al =new AutoRunListDAO();
		al.geneErrorSets(21, "RUN_2311",14, "ceshi");
	}

	@SuppressWarnings("unused")
	@Override
	public List<AllrunCaselog> returnSpecalWrongCase(JSONObject param, int projectId) {
		List<AllrunCaselog> list = null;
		Session session = null;
		String runName = param.getString("runName");
		String sql = new StringBuilder("select * from ").append(DefaultSchema.getDatabase(projectId))
				.append(".allrun_caselog as a where PROJECT_ID=").append(projectId)
				.append(" and a.RUNNAME=?")
				.append(" and type = 0 and state = 3").toString();
		try {
			session = openSession();
			list = session.createSQLQuery(sql.toString()).addEntity(AllrunCaselog.class).setString(0, runName).list();
		} catch (HibernateException e) {
			e.printStackTrace();
		}finally{
			closeSession(session);
		}
		return list;
	}

	@Override
	public List<String[]> getcombyrunName(JSONObject param, int projectId, List<AllrunCaselog> caseTableNameList) {
		int comflag = Integer.parseInt(param.getString("caseflag"));
		String runName = param.getString("runName");
		String comName = param.getString("comclazz");
		Session session = null;
		String name = comName.substring(comName.lastIndexOf("#")+1);
		Connection conn = null;
		PreparedStatement prest = null;
		ResultSet rest = null;
		ArrayList<String[]> datalist = null;
		String database = "testcenter_"+projectId;
		List<String> params = new ArrayList<String>();
		StringBuffer sql = new StringBuffer()
				.append(new StringBuilder("select NAME,ASSIGN,VALUE ,set_name setname from ").append(database).append(".allrun_set_io  ").append(" where RUNNAME = ?")
						.append(" ").toString());
		params.add(runName);
		if(caseTableNameList.size()>0){
			sql.append("and (");
			for(int i=0;i<caseTableNameList.size();i++){
				if(i>0)
					sql.append(" or");
				sql.append(" set_name=?");
				params.add(caseTableNameList.get(i).getTableName());
			}
			sql.append(")");
		}
		sql.append(" and name like ?");
		params.add("%" + name + "%");
		try {
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql.toString());
			setStringParams(prest, params);
			rest = prest.executeQuery();
			datalist = new ArrayList<String[]>();
			while(rest.next()){
				String setname = rest.getString("setname");
				String recomName = rest.getString("name");
				String[] value = rest.getString("value").split("\0", -1);
				datalist.add(new String[]{setname,recomName,StringUtil.getStringValue1(value[comflag])});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(rest, prest, conn, session);
		}
		return datalist;
	}

	@Override
	public JSONObject resetfluencetoreport(String username, String runName, Integer ProjectID, JSONArray caseArr) {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		ResultSet rest = null;
		PreparedStatement prest = null;
		String database = "testcenter_"+ProjectID;
		Connection conn = null;
		StringBuffer condition = new StringBuffer();
		List<String> params = new ArrayList<String>();
		params.add(runName);
		for(int i=0;i<caseArr.size();i++){
			JSONObject json = caseArr.getJSONObject(i);
			if(condition.length()>0)
				condition.append(" or ");
			condition.append("table_name = ? or set_name = ?");
			params.add(String.valueOf(json.get("tableName")));
			params.add(String.valueOf(json.get("tableName")));
		}
		StringBuffer sql = new StringBuffer(new StringBuilder("update ").
				append(database).
				append(".allrun_caselog set rqid = -1 where type = 0 and runName = ?")
				.append(" and (").append(condition.toString()).toString()
		).append(")");
		session = openSession();
		conn = session.connection();
		try{
			prest = conn.prepareStatement(sql.toString());
			setStringParams(prest, params);
			prest.executeUpdate();
			conn.commit();
		}catch (SQLException e){
			e.printStackTrace();
			returnJson.put("flag", false);
			return returnJson;
		}finally{
			closeSession(rest, prest, conn, session);
		}
		returnJson.put("flag", true);
		return returnJson;
	}

	@Override
	public JSONObject canclefluencetoreport(String username, String runName, Integer ProjectID, JSONArray caseArr) {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		ResultSet rest = null;
		PreparedStatement prest = null;
		String database = "testcenter_"+ProjectID;
		Connection conn = null;
		StringBuffer condition = new StringBuffer();
		List<String> params = new ArrayList<String>();
		params.add(runName);
		for(int i=0;i<caseArr.size();i++){
			JSONObject json = caseArr.getJSONObject(i);
			if(condition.length()>0)
				condition.append(" or ");
			condition.append("table_name = ? or set_name = ?");
			params.add(String.valueOf(json.get("tableName")));
			params.add(String.valueOf(json.get("tableName")));
		}
		StringBuffer sql = new StringBuffer(new StringBuilder("update ").
				append(database).
				append(".allrun_caselog set rqid = -2 where type =  0 and runName = ?")
				.append(" and (").append(condition.toString()).toString()
		).append(")");
		session = openSession();
		conn = session.connection();
		try{
			prest = conn.prepareStatement(sql.toString());
			setStringParams(prest, params);
			prest.executeUpdate();
			conn.commit();
		}catch (SQLException e){
			e.printStackTrace();
			returnJson.put("flag", false);
			return returnJson;
		}finally{
			closeSession(rest, prest, conn, session);
		}
		returnJson.put("flag", true);
		return returnJson;
	}

	/**
	 * 根据任务日志名称、用例classname、图片标题，获取图片路径
	 * @param setName 测试集名称
	 * @param runName 任务日志名称
	 * @param name 图片标题
	 * @param comName 用例classname
	 * @throws SQLException 
	 */
	public String getImgPath(int projectId, String setName, String runName, String name, String comName) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String imgPath = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
			.append("select imgpath from ").append(database)
			.append(".allrun_set_img where PROJECT_ID=").append(projectId)
			.append(" and SET_NAME=?")
			.append(" and RUNNAME=?")
			.append(" and NAME = ? and comName = ?");
			log.debug(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			stmt.setString(3, name);
			stmt.setString(4, comName);
			rs = stmt.executeQuery();
			while(rs.next()){
				imgPath = rs.getString("imgpath");
			}
		}catch(SQLException e){
			log.error("SQL:" + e.getMessage());
			throw e;
		}finally{
			closeSession(rs, stmt, conn, session);
		}
		return imgPath;
	}

	private static void setStringParams(PreparedStatement ps, List<String> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			ps.setString(i + 1, params.get(i));
		}
	}

	private static void executeWithParams(Connection conn, String sql, List<String> params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			setStringParams(ps, params);
			ps.execute();
		} finally {
			ps.close();
		}
	}

}
