/*
 * Builds JSON progress figures for one project from tables in that project's schema, whose name
 * setDatabase returns and which is spliced into the SQL text while ids are bound as parameters.
 * getRequirementCover opens one session and passes its connection to the helper methods, which
 * close only their own statements and result sets. It counts requirements, collects those linked
 * through tc_req_scene to scenes that have cases in allcase, names them, then reports
 * per-requirement case states and bug counts for the failing ones. getAllCaseInfo counts level-1
 * cases by run_state.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectProcessDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 通过数据库连接查询项目进度情况
 *
 */
public class ProjectProcessDAO extends UserInfoDAO implements IProjectProcessDAO {

	public ProjectProcessDAO() {
	}
	
	/**
	 * Result keys are reqTotal, reqRunTotal, reqRunFail, reqFailList and reqBugList; when no
	 * requirement has any case, only reqTotal is set. SQL errors reach the caller, and the session
	 * is closed in finally.
	 */
	@Override
	//需求覆盖率
	public JSONObject getRequirementCover(int projectId) throws SQLException {
		
		JSONObject reqCover = new JSONObject();
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();			
			StringBuffer sql = new StringBuffer();
			int reqTotal = 0;//需求总数
			
			//1、获取需求总数
			sql.append("select count(*) from "+database+".requirement where project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				reqTotal = rset.getInt(1);
				reqCover.put("reqTotal", reqTotal);
			}
			// Passing null for connection and session keeps the shared connection open for the
			// later queries.
			closeSession(rset, pstmt, null, null);
			// The buffer is emptied so the next query is built from scratch rather than appended
			// to the first.
			sql.delete(0, sql.length());	
			//2、获取参与执行的需求map
			Map<Integer,String> reqRunMap = null;
			// distinct yields each requirement once, e.g. requirement 5 with scenes 10 and 11 that
			// both have cases gives a single row 5.
			sql.append("select distinct fk_req_id from "
					+ "(SELECT fk_req_id,pk_id FROM "+database+".tc_req_scene where project_id = ?) a").append(" inner join");
			sql.append(" (SELECT distinct fk_scene_id FROM "+database+".allcase where fk_scene_id is not null and project_id = ?) b on a.pk_id = b.fk_scene_id");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				if(reqRunMap==null)
					reqRunMap = new HashMap<Integer,String>();
				// The empty string marks the entry until getReqNameByReqId fills in the name.
				reqRunMap.put(rset.getInt(1), "");
			}
			if(reqRunMap!=null){
				reqCover.put("reqRunTotal", reqRunMap.size());
				// Names must be filled before the two list builders below, which read them from
				// this map.
				getReqNameByReqId(reqRunMap,projectId,conn);//将需求名称放入map
				//3、查询执行失败的需求数、列表
				List<Integer> reqFailList = getFailReqIdList(projectId,conn);
				// getFailReqIdList returns null rather than an empty list when nothing failed; the
				// else branch still writes zero and empty arrays so these keys are always present.
				if(reqFailList!=null){
					reqCover.put("reqRunFail", reqFailList.size());
					reqCover.put("reqFailList", getReqFailList(reqFailList,reqRunMap,projectId,conn));//查询执行失败的需求列表
					reqCover.put("reqBugList", getReqBugList(reqFailList,reqRunMap,projectId,conn));//查询执行失败需求的缺陷数
				}else{
					reqCover.put("reqBugList",new JSONArray());				
					reqCover.put("reqRunFail", 0);
					reqCover.put("reqFailList", new JSONArray());
				}
			}
			return reqCover;
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
	
	}
	//查询执行失败的需求列表
	public List<Integer> getFailReqIdList(int projectId,Connection conn) throws SQLException{
		List<Integer> reqFailList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("select distinct fk_req_id from "
					+ "(SELECT fk_req_id,pk_id FROM "+database+".tc_req_scene where project_id = ?) a").append(" inner join");
			sql.append(" (SELECT distinct fk_scene_id FROM "+database+".allcase "
					+ "where fk_scene_id is not null and project_id = ? and (run_state=0 or run_state=3)) b on a.pk_id = b.fk_scene_id");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(reqFailList==null)
					reqFailList = new ArrayList<Integer>();
				reqFailList.add(rset.getInt(1));
			}
			return reqFailList;
		} finally{
			// Only statement and result set are closed; the caller owns the connection.
			closeSession(rset, pstmt, null, null);
		}
	}
	//将需求名称放入map
	public void getReqNameByReqId(Map<Integer,String> reqRunMap,int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			String sql = "select rqId,name from "+database+".requirement where rqId = ? and project_Id = ?";
			pstmt = conn.prepareStatement(sql);
			Set<Integer> keys = reqRunMap.keySet();
			Iterator<Integer> iter = keys.iterator();
			while(iter.hasNext()){
				pstmt.setInt(1, iter.next());
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
				if(rset.next()){
					// rqId is bound to the current key, so this overwrites that same entry.
					reqRunMap.put(rset.getInt(1), rset.getString(2));
				}
			}
		} finally{
			closeSession(rset, pstmt, null, null);
		}
	
	}
	//查询执行失败的需求列表
	public JSONArray getReqFailList(List<Integer> reqFailList,Map<Integer,String> reqRunMap,int projectId,Connection conn) throws SQLException{
		JSONArray reqFailArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			String sql = "select ac.pk_id,run_state from "+database+".allcase "
					+ "ac inner join "+database+".tc_req_scene trs on "
							+ "ac.fk_scene_id = trs.pk_id and ac.project_id = trs.project_id "
							+ "where ac.project_id = ? and trs.project_id = ? and trs.fk_req_id = ?";
			
			pstmt = conn.prepareStatement(sql);
			for(int i=0;i<reqFailList.size();i++){
				int reqId = reqFailList.get(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2,projectId);
				pstmt.setInt(3, reqId);
				rset = pstmt.executeQuery();
				int success = 0;//成功数
				int fail = 0;//失败数
				int notRun=0;//未执行
				// Counters restart for each requirement, so each JSON entry covers only that
				// requirement's cases.
				while(rset.next()){
					if(rset.getInt(2)==2){
						success++;
					}else if(rset.getInt(2)==3){
						fail++;
					}else{
						notRun++;
					}
				}
				JSONObject reqFailJson = new JSONObject();
				reqFailJson.put("reqId", reqId);
				reqFailJson.put("reqName", reqRunMap.get(reqId));
				reqFailJson.put("success", success);
				reqFailJson.put("fail", fail);
				reqFailJson.put("norun", notRun);
				
				reqFailArr.add(reqFailJson);
			}
			return reqFailArr;
		} finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	//查询执行失败需求的缺陷数
	public JSONArray getReqBugList(List<Integer> reqFailList,Map<Integer,String> reqRunMap,int projectId,Connection conn) throws SQLException{
		JSONArray reqBugArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			String database = setDatabase(projectId);
			// Bugs are tied to the requirement through their case's scene, all rows restricted to
			// the same project id.
			String sql = "select count(*) from "+database+".bug_Table bt inner join "+database+".allcase ac on "
					+ "bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id "
					+ "inner join "+database+".tc_req_scene trc on ac.fk_scene_id = trc.pk_id and ac.project_id = trc.project_Id "
					+ "where trc.project_id = ? and bt.project_id = ? and ac.project_id = ? and trc.fk_req_id = ?";
			
			pstmt = conn.prepareStatement(sql);
			
			for(int i=0;i<reqFailList.size();i++){
				int reqId = reqFailList.get(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2,projectId);
				pstmt.setInt(3, projectId);
				pstmt.setInt(4, reqId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					JSONObject reqBugJson = new JSONObject();
					reqBugJson.put("reqId", reqId);
					reqBugJson.put("reqName", reqRunMap.get(reqId));
					reqBugJson.put("bugCount", rset.getInt(1));
					reqBugArr.add(reqBugJson);
				}
			}
			return reqBugArr;
		} finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	
	/**
	 * Only level-1 cases are counted; total is the sum of the three buckets.
	 */
	@Override
	public JSONObject getAllCaseInfo(int projectId) throws SQLException {
		JSONObject caseInfo = new JSONObject();
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();			
			StringBuffer sql = new StringBuffer();
			
			// Grouping gives one row per distinct run_state, so success and fail can be assigned
			// directly.
			sql.append("select count(*),run_state from "+database+".allcase where project_id = ? and level=1 group by run_state;");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			int success = 0;
			int fail = 0;
			int notrun = 0;
			while(rset.next()){
				if(rset.getInt(2) == 2){//成功数
					success = rset.getInt(1);
				}else if(rset.getInt(2) == 3){//失败数
					fail = rset.getInt(1);
				}else{
					// Summed because several other states fall into this bucket, e.g. groups
					// (5,2), (3,3), (4,0), (1,1) give success 5, fail 3, notrun 5, total 13.
					notrun += rset.getInt(1);
				}
			}
			caseInfo.put("success", success);
			caseInfo.put("fail", fail);
			caseInfo.put("notrun", notrun);
			caseInfo.put("total", success+fail+notrun);
			return caseInfo;		
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
}
