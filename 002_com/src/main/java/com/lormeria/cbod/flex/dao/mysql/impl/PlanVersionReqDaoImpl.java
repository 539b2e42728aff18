/*
 * Reads and maintains links between requirements and versions (testplan rows, table
 * plan_version_req) and between requirements and plans (table plan_req), using plain JDBC on the
 * connection of a Hibernate session. Methods that take no Connection open their own session and
 * close result set, statement, connection and session in finally; helpers that receive a
 * Connection (getPlanByVersion, getPlanIdByTier, getReqId, getTier, getVersionId) close only their
 * own statement and result set, so their work joins the caller's transaction. getVersionReq and
 * getPlanReq each run a chain of aggregate queries, collect per-requirement counts in maps seeded
 * with zeros, and then merge them into one JSON row per requirement. Write methods queue batches
 * and commit once, so a failure before the commit leaves earlier steps of the same call
 * uncommitted.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ralrivo.tc.dao.UserInfoDAO;

/**
 * openSession, closeSession and setDatabase come from UserInfoDAO. The value of
 * setDatabase(projectId) prefixes plan_version_req, requirement, allcase and tc_req_scene, while
 * testplan, plan_req, plan_cycle, cycle_case, sceneallcase, bug_table and sys_user are used
 * without a prefix.
 */
public class PlanVersionReqDaoImpl extends UserInfoDAO implements IPlanVersionReqDao {
	private static Log log = LogFactory.getLog(PlanVersionReqDaoImpl.class);
	
	/**
	 * Builds the requirement report of one version. paramObj must hold projectId, versionId and
	 * tier, and also runStateArr (JSON text of objects with tx_value) once rows exist. The steps
	 * are: load the version's requirement links, find the plans under the tier and then their
	 * cycles, count the latest run state of each case, count plan-covered cases, total cases and
	 * bugs per requirement, and merge these into each row. An empty array is returned when the
	 * version has no linked requirements.
	 */
	public JSONArray getVersionReq(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		Integer projectId = versionReqObj.getInt("projectId");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		JSONArray returnArr = new JSONArray();
		JSONArray versionReqArr = new JSONArray();
		StringBuffer planIds =new StringBuffer();
		
		Map<Integer,Integer> resMap = null; //需求下用例总数
		Map<Integer,Integer> caseRunStateMap = null; //最后一次测试的各状态的用例数
		Map<Integer,Map<Integer,Integer>> reqCaseRunStateMap = new HashMap<Integer,Map<Integer,Integer>>(); //需求下最后一次测试的各状态的用例数映射
		Map<Integer,Integer> planReqIdCaseCountMap = null; //计划覆盖需求下用例数
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The inner join with requirement drops links whose requirement row is missing. The
			// left join keeps rows that have no matching sys_user. projectId is written into the
			// join condition as text, while the WHERE values are bound.
			String sql = new StringBuilder("select pr.id,pr.version_id,pr.req_id,pr.req_name,pr.teststate,r.principal_User,su.user_name,r.RQ_STATE,r.default5,r.review ")
					   .append(",r.created_user,r.file_path from ").append(setDatabase(projectId)).append(".plan_version_req as pr  INNER JOIN ").append(setDatabase(projectId)).append(".requirement as r on pr.req_id = r.RQID and r.project_id =")
					   .append(versionReqObj.getInt("projectId")) //需求相关状态与需求管理关联
					   .append(" left join sys_user su on su.login_id=r.principal_User") //防止负责人未填写导致查不出结果
					   .append(" where pr.project_id = ? and pr.version_id = ?").toString();
			pstmt = conn.prepareStatement(sql);			
			pstmt.setInt(1, versionReqObj.getInt("projectId"));		
			pstmt.setString(2, versionReqObj.getString("versionId"));
			rs = pstmt.executeQuery();
			
			JSONObject versionReq = null;			
			while(rs.next()) {
				versionReq = new JSONObject();				
				versionReq.put("id", rs.getString("id"));
				versionReq.put("rqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqTestState", rs.getInt("teststate"));
				versionReq.put("reqState", rs.getInt("RQ_STATE"));
				// Label of the form login【name】. When no sys_user row matches, user_name is null
				// and the bracket holds the text null.
				versionReq.put("principal_User", rs.getString("principal_User")+"【"+rs.getString("user_name")+"】");
				versionReq.put("currentFilePath", rs.getString("file_path"));
				versionReq.put("versionId", rs.getString("version_id"));
				versionReq.put("reqCode", rs.getString("default5"));
				versionReq.put("reqReview", rs.getInt("review"));
				versionReq.put("creater", rs.getString("created_user"));
				versionReqArr.add(versionReq);	
				
				// Every listed requirement is seeded with 0 in both count maps. Later lookups then
				// find a key even when a count query returns no row for that requirement. A
				// repeated req_id simply resets its entry to 0.
				if(planReqIdCaseCountMap == null) {
					planReqIdCaseCountMap = new HashMap<Integer,Integer>();
				}
				planReqIdCaseCountMap.put(rs.getInt("req_id"), 0);
				
				if(resMap == null) {
					resMap = new HashMap<Integer,Integer>();
				}
				resMap.put(rs.getInt("req_id"), 0);
			}
			
			//计划相关信息
			List<Integer> cycleList = new ArrayList<Integer>();
			// Runs on the same connection. Java passes the rs and pstmt references by value, so
			// getPlanByVersion's reassignments leave this method's first result set and statement
			// in place; those are closed at the next closeSession.
			List<Integer> planIdList = getPlanByVersion(conn,rs,pstmt,paramObj.getString("tier"), projectId+"");
			StringBuffer planIdBuf = new StringBuffer();
			StringBuilder ssss = new StringBuilder();
			// A single pass over the longer of the two lists builds three strings. Example:
			// requirements 11 and 12 with plan 3 give reqId "11,12", planIdBuf " plan_id = 3" and
			// planIds " or pc.plan_id = 3".
			int max = versionReqArr.size()>planIdList.size()?versionReqArr.size():planIdList.size();
			String reqId = "";
			for (int i = 0; i < max; i++) {
				if (i < versionReqArr.size() ) {
					versionReq = (JSONObject) versionReqArr.get(i);
					// The first id is added bare and every later one is preceded by a comma, which
					// yields the text used inside the IN (...) clause below.
					reqId += reqId.length()==0? versionReq.getInt("rqId"): new StringBuilder(",").append(versionReq.getInt("rqId")).toString();
				}
				if (i < planIdList.size() ) {
					if (i == 0) {
						planIdBuf.append(" plan_id = ").append(planIdList.get(i));
					}else{
						planIdBuf.append(" or plan_id = ").append(planIdList.get(i));
					}
					// Each term starts with " or " because the string is later appended after
					// "(1=0". With no plans the condition stays false.
					planIds.append(" or pc.plan_id = ").append(planIdList.get(i));
				}

			}
			// With no plans, planIdBuf is empty and the cycle query would read "where ( )", so
			// that query runs only when plans were found.
			if(planIdList.size() > 0) {
				//查询计划下所有轮次
				String csql = "select pk_id from plan_cycle where " ;
				// The previous result set and statement are closed before the variables are reused
				// for the next query.
				closeSession(rs, pstmt, null, null);
				pstmt = conn.prepareStatement(csql +"( "+planIdBuf.toString() +" )");
				rs = pstmt.executeQuery();
				while(rs.next()) {
					cycleList.add(rs.getInt(1));
					if(ssss.length() >0) {
						ssss.append(" or ");
					}
					// Builds " cc.cycleId = A or  cc.cycleId = B". The filter is reused in two
					// queries, and with the prefix rewritten to cc2 inside the correlated
					// subquery.
					ssss.append(" cc.cycleId = ").append(rs.getInt(1));
				}
			}
			
			// The run-state and coverage queries need both cycles to filter on and requirements to
			// report.
			if(cycleList.size() > 0 && versionReqArr.size() > 0) {
				//查询轮次下各状态的用例数
				StringBuilder sq = new StringBuilder("SELECT b.rqid,b.runState,COUNT(DISTINCT b.pk_id)") //需求ID　运行状态
					.append("FROM(") 	//执行用例表
					.append("SELECT sac.pk_id,sac.rqid,cc.runState ")
					.append("FROM cycle_case cc INNER JOIN sceneallcase sac ON sac.pk_id = cc.caseId AND sac.project_id = cc.projectId AND sac.cycleId = cc.cycleId ")
					.append("WHERE cc.projectId = ").append(projectId).append(" AND (").append(ssss).append(") ") //通过轮次查询所有用例
					.append("AND IF (cc.runTime IS NULL,cc.addTime,cc.runTime) = (SELECT MAX(IF (cc2.runTime IS NULL,cc2.addTime,cc2.runTime)) FROM cycle_case cc2 ") //无执行时间时取添加时间
					.append("INNER JOIN sceneallcase sac2 ON sac2.pk_id = cc2.caseId AND sac2.project_id = cc2.projectId AND sac2.cycleId = cc2.cycleId ")
					.append("WHERE cc2.projectId = cc.projectId AND cc2.caseId = cc.caseId AND (").append(ssss.toString().replace("cc.cycleId", "cc2.cycleId")).append("))")
					.append(") b GROUP BY b.rqid,b.runState ORDER BY b.rqid"); //按需求id和执行状态分组
				// For each case, the inner query keeps only the cycle_case rows whose effective
				// time (runTime, or addTime when runTime is null) equals that case's latest
				// effective time across the same cycles. Each case therefore counts under the
				// state of its most recent run. The outer query counts distinct cases per
				// requirement and state, ordered by requirement, so the rows for one requirement
				// arrive together.
				closeSession(rs, pstmt, null, null);
				pstmt = conn.prepareStatement(sq.toString());
				rs = pstmt.executeQuery();
				// Walks the rows ordered by requirement and starts a new state map whenever rqid
				// changes. Rows (5,1,3), (5,2,1), (7,1,4) give {5:{1:3,2:1}, 7:{1:4}}.
				int rqid = 0;
				while (rs.next()) {
					// rqid is 0 only before the first row, so a fresh map is created for the first
					// requirement. A finished map is stored under the previous rqid before it is
					// replaced.
					if (rqid == 0 || rqid != rs.getInt("rqid")) {	//需求变化时保存上一个需求的状态映射
						if(caseRunStateMap != null) {
							reqCaseRunStateMap.put(rqid, caseRunStateMap);
						}
						caseRunStateMap = new HashMap<Integer, Integer>();
					}
					// Column 3 is the distinct case count for this requirement and run state.
					caseRunStateMap.put(rs.getInt("runState"), rs.getInt(3));
					rqid = rs.getInt("rqid");
				}
				// The last requirement's map is never followed by a change of rqid, so it is
				// stored here after the loop.
				if(caseRunStateMap != null) {
					reqCaseRunStateMap.put(rqid, caseRunStateMap);
				}
				
				//计划下需求的用例总数
				while (rs.next()) {
					planReqIdCaseCountMap.put(rs.getInt("rqid"), rs.getInt(2));
				}
				// The builder is emptied so it can hold the next query.
				sq.delete(0, sq.length());
				
				//计划覆盖的需求下用例数
				sq.append("select ac.rqid,COUNT(DISTINCT cc.caseId) from cycle_case cc ")
					.append(" INNER JOIN ").append(setDatabase(projectId)).append(".allcase ac on ac.project_id = cc.projectId and ac.pk_id = cc.caseId ")
					.append(" where cc.projectId = ? and (").append(ssss).append(") GROUP BY ac.rqid");			
				// Counts distinct cases per requirement that appear in any of the plans' cycles,
				// joined through allcase. The result overwrites the zeros seeded earlier.
				closeSession(rs, pstmt, null, null);
				pstmt = conn.prepareStatement(sq.toString());
				pstmt.setInt(1, projectId);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					planReqIdCaseCountMap.put(rs.getInt("rqid"), rs.getInt(2));
				}
			}

			
			// Every remaining query and the merge into result rows need at least one requirement.
			// This also keeps the IN list built from reqId non-empty.
			if(versionReqArr.size() > 0) {	
				Map<String,Integer> reqbugMap = new HashMap<String,Integer>();
				//获取用例总数
				sql = new StringBuilder("SELECT ts.RQID,COUNT(cc.pk_id) caseNum FROM ").append(setDatabase(projectId)).append(".requirement ts")
						.append(" INNER JOIN ").append(setDatabase(projectId)).append(".allcase cc ON ts.RQID = cc.RQID AND ts.project_id = cc.PROJECT_ID where ts.project_id = ? and ts.RQID in( ")
						.append(reqId).append(" ) GROUP BY ts.RQID").toString();

				// Total cases per requirement, counted from allcase joined to requirement and
				// limited to the version's requirement ids. A requirement with no cases keeps its
				// seeded 0 in resMap.
				closeSession(rs, pstmt, null, null);
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rs = pstmt.executeQuery();
				while(rs.next()) {
					resMap.put(rs.getInt("RQID"), rs.getInt("caseNum"));
				}
				//缺陷
				StringBuffer sbSQL = new StringBuffer();
				// Counts distinct bugs per requirement, where a bug is tied to a case of a cycle
				// through sceneallcase. The left join to plan_cycle exposes pc.plan_id for the
				// "(1=0 or pc.plan_id = N ...)" filter. With no plans the filter is false, and
				// every bugNumber becomes 0.
				sbSQL.append(new StringBuilder("select COUNT(DISTINCT bt.id) bugs,sac.rqid req_id from bug_table bt  INNER JOIN sceneallcase sac on sac.project_id = bt.project_id ")
						 .append(" and sac.cycleId = bt.fk_cycle_id and sac.pk_id = bt.fk_case_id ") //缺陷与用例关联
						 .append(" LEFT JOIN plan_cycle pc on pc.pk_id = sac.cycleId ")
						 .append(" where bt.project_id = ? and (1=0  ")
						 .append(planIds).append(") GROUP BY sac.rqid").toString());
				closeSession(rs, pstmt, null, null);
				pstmt = conn.prepareStatement(sbSQL.toString());
				pstmt.setInt(1, projectId);
				rs = pstmt.executeQuery();
				while(rs.next())
				{
					// Keyed by the string form of req_id. rqId is stored as a string on each row,
					// so the lookup below uses getString as well.
					reqbugMap.put(rs.getString("req_id"), rs.getInt("bugs"));
				}
				// The format shows at most one digit after the decimal point and uses the default
				// locale's grouping.
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(1);
				for(int i=0;i<versionReqArr.size();i++) {
					versionReq = (JSONObject)versionReqArr.get(i);
					// A requirement with no bug row gets 0 instead of null.
					versionReq.put("bugNumber",reqbugMap.get(versionReq.getString("rqId")) == null?0:reqbugMap.get(versionReq.getString("rqId")));
					versionReq.put("reqCaseCount", resMap.get(versionReq.getInt("rqId"))); //需求下用例总数
					versionReq.put("planCaseCount", planReqIdCaseCountMap.get(versionReq.getInt("rqId"))); //计划覆盖的需求下的用例数
					
					// The percentage is computed only when both the covered count and the total
					// are non-zero. Otherwise "0.0%" is stored.
					if(planReqIdCaseCountMap.get(versionReq.getInt("rqId")) != 0 &&
							resMap.get(versionReq.getInt("rqId")) != 0) {
						versionReq.put("planCasePercent",numberFormat.format(planReqIdCaseCountMap.get(versionReq.getInt("rqId"))/resMap.get(versionReq.getInt("rqId"))*100)+"%");
						// With both counts as double, the ratio keeps its fraction: 3 covered of 8
						// gives 37.5, formatted as "37.5%". This put replaces the value stored on
						// the line above.
						double planreqCase = planReqIdCaseCountMap.get(versionReq.getInt("rqId"));
						double reqCase = resMap.get(versionReq.getInt("rqId"));
						versionReq.put("planCasePercent",numberFormat.format((planreqCase/reqCase)*100)+"%");
					}else {
						versionReq.put("planCasePercent","0.0%");
					}
					
					//用例执行状态
					JSONArray runStateArr = JSONArray.fromObject(paramObj.getString("runStateArr"));
					if(runStateArr != null && runStateArr.size() > 0) {
						for(int j = 0; j< runStateArr.size() ; j++) {
							if(reqCaseRunStateMap.containsKey(versionReq.getInt("rqId")) && 
								reqCaseRunStateMap.get(versionReq.getInt("rqId")).containsKey(runStateArr.getJSONObject(j).getInt("tx_value"))) {
								versionReq.put(runStateArr.getJSONObject(j).getInt("tx_value"),reqCaseRunStateMap.get(versionReq.getInt("rqId")).get(runStateArr.getJSONObject(j).getInt("tx_value")));
							}else {
								versionReq.put(runStateArr.getJSONObject(j).getInt("tx_value"),0);
							}
						}
						// State 0 is written in addition to the listed states, whenever
						// runStateArr is non-empty.
						if(reqCaseRunStateMap.containsKey(versionReq.getInt("rqId")) && 
								reqCaseRunStateMap.get(versionReq.getInt("rqId")).containsKey(0)) {
							versionReq.put(0,reqCaseRunStateMap.get(versionReq.getInt("rqId")).get(0));
						}else {
							versionReq.put(0,0);
						}
					}
					
					returnArr.add(versionReq);
				}
			}
			return returnArr;
		} catch(Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}

	/**
	 * Returns the pk_id of every planType 2 plan in the project whose tier starts with the given
	 * tier (LIKE tier%). For example, "001" matches "001" and "001002". On error the failure is
	 * logged and the ids collected so far are returned. The rs and pstmt parameters are only
	 * reused as local variables; the caller's objects are neither read nor closed.
	 */
	public List<Integer> getPlanByVersion(Connection conn ,ResultSet rs ,PreparedStatement pstmt, String tier , String projectId) {

		String sql = new StringBuilder("SELECT pk_id from testplan ")
				.append("WHERE project_id = ").append(projectId).append(" and tier LIKE ?")
				.append(" AND planType = 2").toString();
		List<Integer> planIdList = new ArrayList<Integer>();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tier + "%");
			rs = pstmt.executeQuery();
			while(rs.next()) {
				planIdList.add(rs.getInt(1));
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs, pstmt, null, null);
		}
		return planIdList;
	}

	/**
	 * Despite its name, this method filters only by projectId and returns every plan_version_req
	 * row of the project, with id, version, requirement and requirement version number.
	 */
	public JSONArray getVersionReqByReqIdAndVersionId(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		Integer projectId = Integer.valueOf(versionReqObj.getInt("projectId"));
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = new StringBuilder("select id,version_id,version_name,req_id,req_name,req_version_number from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? ").toString();
			pstmt = conn.prepareStatement(sql);			
			pstmt.setInt(1, versionReqObj.getInt("projectId"));		
			rs = pstmt.executeQuery();
			
			JSONObject versionReq = null;			
			while(rs.next()) {
				versionReq = new JSONObject();				
				versionReq.put("id", rs.getString("id"));
				versionReq.put("versionId", rs.getString("version_id"));
				versionReq.put("versionName", rs.getString("version_name"));
				versionReq.put("reqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				versionReqArr.add(versionReq);			
			}
			// The read ends with a commit because autocommit was turned off. A failure rolls back
			// before the exception is rethrown wrapped.
			conn.commit();
			return versionReqArr;
		} catch(Exception e) {
			log.error(e.getMessage());
			if (conn != null) conn.rollback();
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}
	
	// 功能：获取需求关联到的那些版本
	public JSONArray getRelateVersionReqByReqId(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		Integer projectId = Integer.valueOf(versionReqObj.getInt("projectId"));
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = new StringBuilder("select id,version_id,version_name,req_version_number from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? and req_id = ? and req_version_number = ?").toString();
			pstmt = conn.prepareStatement(sql);			
			pstmt.setInt(1, versionReqObj.getInt("projectId"));		
			pstmt.setString(2, versionReqObj.getString("reqId"));
			pstmt.setString(3, versionReqObj.getString("reqVersionNumber"));
			rs = pstmt.executeQuery();
			
			JSONObject versionReq = null;			
			while(rs.next()) {
				versionReq = new JSONObject();				
				versionReq.put("id", rs.getString("id"));
				versionReq.put("versionId", rs.getString("version_id"));
				versionReq.put("versionName", rs.getString("version_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				versionReqArr.add(versionReq);				
			}
			conn.commit();
			return versionReqArr;
		} catch(Exception e) {
			log.error(e.getMessage());
			if (conn != null) conn.rollback();
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}
	
	// 功能：获取需求没有关联到的那些版本
	public JSONArray getNotRelateVersion(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		Integer projectId = Integer.valueOf(versionReqObj.getInt("projectId"));
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		JSONArray versionArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// Selects the project's testplan rows whose pk_id is not among the version_ids already
			// linked to this requirement and requirement version number. projectId is bound twice,
			// once for each table.
			String sql = new StringBuilder("select pk_id,name,tier from testplan where project_id = ? and pk_id not in (select version_id from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? and req_id = ? and req_version_number = ?)").toString();
			pstmt = conn.prepareStatement(sql);			
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setInt(2, versionReqObj.getInt("projectId"));
			pstmt.setString(3, versionReqObj.getString("reqId"));
			pstmt.setString(4, versionReqObj.getString("reqVersionNumber"));
			rs = pstmt.executeQuery();
			
			JSONObject version = null;			
			while(rs.next()) {
				// Only rows whose tier is exactly three characters long are kept. getTier cuts a
				// plan's tier to this same length when it looks up the plan's version.
				if(rs.getString("tier").length() == 3) {
					version = new JSONObject();
					version.put("id", rs.getString("pk_id"));
					version.put("versionName", rs.getString("name"));
					versionArr.add(version);	
				}			
			}
			conn.commit();
			return versionArr;
		} catch(Exception e) {
			log.error(e.getMessage());
			if (conn != null) conn.rollback();
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}

	/**
	 * Batch-inserts the given requirement links into plan_version_req, then sets version_status to
	 * '1' on the testplan row of versionId. Both steps commit together. When the method returns,
	 * the value is -1, because id is never reassigned.
	 */
	public int addVersionReq(Object paramObj) throws SQLException {
		JSONObject versionReqObj = (JSONObject) paramObj;
		Integer projectId = Integer.valueOf(versionReqObj.getInt("projectId"));
		
		//版本更新
		String versionId = versionReqObj.getString("versionId");
		
		JSONArray versionReqArr = versionReqObj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		int id = -1;		

		String sql, sql2;
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".plan_version_req (project_id,version_id,version_name,req_id,req_name,req_version_number,old_req_filePath,current_filePath) values(?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			
			// Each element supplies versionId, versionName, reqId, reqName, reqVersionNumber,
			// oldFilePath and currentFilePath. projectId is taken from the outer object.
			for(int i = 0; i < versionReqArr.size(); i++) {
				JSONObject versionReq = versionReqArr.getJSONObject(i);
				pstmt.setInt(1, versionReqObj.getInt("projectId"));
				pstmt.setString(2, versionReq.getString("versionId"));
				pstmt.setString(3, versionReq.getString("versionName"));
				pstmt.setString(4, versionReq.getString("reqId"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, versionReq.getString("reqVersionNumber"));
				pstmt.setString(7, versionReq.getString("oldFilePath"));
				pstmt.setString(8, versionReq.getString("currentFilePath"));
				pstmt.addBatch();
			}		
			pstmt.executeBatch();
			
			//版本设置为锁定
			sql2 ="update testplan set version_status='1' where  pk_id=?";
			pstmt = conn.prepareStatement(sql2);
			// The version locked here comes from the outer versionId and is parsed to int,
			// independently of the versionIds inside the batch elements.
			pstmt.setInt(1, Integer.parseInt(versionId));
			pstmt.executeUpdate();
			
			conn.commit();
		} catch(SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return id;
	}


	/**
	 * Removes the plan_req links of reqId from every planType 2 plan of the project whose tier
	 * starts with tier. An empty plan list executes an empty batch.
	 */
	public void getPlanIdByTier(Connection conn, String tier, Integer reqId, Integer projectId) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<Integer> planIdList = new ArrayList<Integer>();
		try {
			String sql = "SELECT pk_id FROM testplan WHERE tier LIKE ? AND planType = 2 AND project_id = ?";
			ps = conn.prepareStatement(sql); 
			ps.setString(1, tier + "%");
			ps.setInt(2, projectId);
			rs = ps.executeQuery();	
			while(rs.next()) {				
				planIdList.add(rs.getInt("pk_id"));
			}
			sql = "DELETE FROM plan_req WHERE plan_id =?  AND req_id =? ";
			closeSession(rs, ps, null, null);
			ps = conn.prepareStatement(sql);
			for(Integer planId : planIdList) {
				ps.setInt(1, planId);
				ps.setInt(2, reqId);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch(Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// Wrapping the failure in a RuntimeException lets delVersionReq's catch of Exception
			// see it and roll back its whole transaction.
			throw new RuntimeException(e);
		} finally {
			closeSession(rs, ps, null, null);
		}			
	}

	/**
	 * Returns the req_id of one plan_version_req row, or 0 when the row is missing or the query
	 * fails (the failure is only logged). id and project_id are concatenated into the SQL.
	 */
	public int getReqId(Connection conn, int id, int project_id) {
		ResultSet rs = null;
		PreparedStatement  ps  = null;
		int reqId = 0;
		try {
			String sql = new StringBuilder("SELECT req_id from ").append(setDatabase(project_id)).append(".plan_version_req WHERE id=").append(id)
					.append(" AND project_id = ").append(project_id).toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()) {
				reqId = rs.getInt("req_id");
			}
		} catch(Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, null, null);
		}
		return reqId;
	}
	//判断版本关联需求下的用例在计划中是否存在
	public boolean isVersionReqCanDelete(String[] rqids, int projectId, String tier) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		JSONObject caseJson = null;
		JSONObject cycleJson = null;
		JSONArray caseJsonArr = new JSONArray();
		JSONArray cycleJsonArr = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Selects the ids of the cases under the scenes of the given requirements (allcase
			// joined to tc_req_scene). The requirement filter is appended later, one placeholder
			// per id.
			String sql = new StringBuilder("select ac.pk_id from ").append(setDatabase(projectId)).append(".allcase ac inner join ").append(setDatabase(projectId)).append(".tc_req_scene trs")
					.append("  on ac.fk_scene_id = trs.pk_id and  ac.PROJECT_ID = trs.project_id ")
					.append("where trs.project_id = ").append(projectId).toString(); 
			// Selects the cycles of every planType 2 plan whose tier starts with tier. The WHERE
			// conditions on tp make the left join behave like an inner join.
			String sqlCycleId = new StringBuilder("select pc.pk_id from plan_cycle pc ")
					.append("LEFT JOIN testplan tp on pc.Plan_Id = tp.pk_id ")
					.append("where tp.tier like ? and tp.planType = '2' and tp.project_id = ")
					.append(projectId).toString(); 
			String sqlCycleCase = new StringBuilder("select id from cycle_case where projectId = ")
					.append(projectId).toString();
			pstmt = conn.prepareStatement(sqlCycleId);
			pstmt.setString(1, tier + "%");

			rs = pstmt.executeQuery();
			while(rs.next()) {
				cycleJson = new JSONObject();
				cycleJson.put("cycleId",rs.getString("pk_id"));
				cycleJsonArr.add(cycleJson);
			}
			
			// With no cycles or no requirement ids there is nothing to match, so the method
			// returns false.
			if(cycleJsonArr.size() > 0 && rqids.length > 0) {
				String cycleIds = "";
				String caseIds = "";
				String sqlRqids = "";
				// One placeholder per id: two ids give " trs.fk_req_id = ? or trs.fk_req_id = ?",
				// which are then bound in order as strings.
				for(int i=0;i<rqids.length;i++) {
					if(i==0) {
						sqlRqids = new StringBuilder(sqlRqids).append(" trs.fk_req_id = ?").toString();
					}else {
						sqlRqids = new StringBuilder(sqlRqids).append(" or trs.fk_req_id = ?").toString();
					}
				}
				sql = new StringBuilder(sql).append(" and (").append(sqlRqids).append(")").toString();
				pstmt = conn.prepareStatement(sql);
				for(int i=0;i<rqids.length;i++) {
					pstmt.setString(i + 1, rqids[i]);
				}
				rs = pstmt.executeQuery();
				while(rs.next()) {
					caseJson = new JSONObject();
					caseJson.put("caseId",rs.getString("pk_id"));
					caseJsonArr.add(caseJson);
				}
				// Requirements that have no cases cannot appear in any cycle, so the method
				// returns false.
				if(caseJsonArr.size() > 0) {
					for(int i=0;i<cycleJsonArr.size();i++) {
						// Cycle ids and case ids are written into the final query as quoted
						// literals, joined with or.
						if(i==0) {
							cycleIds = new StringBuilder(cycleIds).append(" cycleId = '").append(cycleJsonArr.getJSONObject(i).getString("cycleId")).append("'").toString();
						}else {
							cycleIds = new StringBuilder(cycleIds).append(" or cycleId = '").append(cycleJsonArr.getJSONObject(i).getString("cycleId")).append("'").toString();
						}
					}
					for(int i=0;i<caseJsonArr.size();i++) {
						if(i==0) {
							caseIds = new StringBuilder(caseIds).append(" caseId = '").append(caseJsonArr.getJSONObject(i).getString("caseId")).append("'").toString();
						}else {
							caseIds = new StringBuilder(caseIds).append(" or caseId = '").append(caseJsonArr.getJSONObject(i).getString("caseId")).append("'").toString();
						}
					}
					sqlCycleCase = new StringBuilder(sqlCycleCase).append(" and (").append(cycleIds).append(")")
											.append(" and ").append("(").append(caseIds).append(")").toString();
					pstmt = conn.prepareStatement(sqlCycleCase);
					rs = pstmt.executeQuery();
					// Returns true as soon as one cycle_case row links one of these cases to one
					// of these cycles.
					if(rs.next()) {
						return true;
					}else {
						return false;
					}
				}else {
					return false;
				}
			}else {
				return false;
			}
		} catch(Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}
	
	/**
	 * versionReqArr holds plan_version_req ids. For each id, the requirement id is read, the
	 * requirement's plan_req links under tier are removed when tier is given, and a delete is
	 * queued. One commit covers all of it, and any exception rolls it all back.
	 */
	public void delVersionReq(Object paramObj) throws SQLException {
		JSONObject versionReqObj = (JSONObject) paramObj;
		Integer projectId = Integer.valueOf(versionReqObj.getInt("projectId"));
		JSONArray versionReqIdArr = versionReqObj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		

		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = new StringBuilder("delete from ").append(setDatabase(projectId)).append(".plan_version_req where id = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sql);			
			for(int i = 0; i < versionReqIdArr.size(); i++) { 
				pstmt.setInt(1, versionReqIdArr.getInt(i));
				pstmt.setInt(2, versionReqObj.getInt("projectId"));
				// Runs on the same connection before the queued deletes execute, so the row still
				// exists when its req_id is read.
				int reqId = getReqId(conn, versionReqIdArr.getInt(i), versionReqObj.getInt("projectId"));
				// Without a tier, only the plan_version_req rows are removed and the plan_req
				// links stay.
				if(versionReqObj.containsKey("tier")) {
					//同时删除该层级下各计划中关联的此需求
					getPlanIdByTier(conn,versionReqObj.getString("tier"), reqId, projectId);
				}
				pstmt.addBatch();
			}		
			pstmt.executeBatch();
			conn.commit();
		} catch(Exception e) {
			log.error(e.getMessage());
			if (conn != null) conn.rollback();
			throw new SQLException(e);
		} finally {
			closeSession(null, pstmt, conn, session);
		}		
	}
	
	/**
	 * Returns the first three characters of a plan's tier, for example "001002" gives "001". It
	 * returns null when no plan matches, or when the tier is shorter than three characters,
	 * because the substring exception is caught and logged. projectId is not used in the query.
	 */
	public String getTier(int projectId, Connection conn , int versionid) {
		String tier = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sq = "select tier from testplan where pk_id = ?";
			pstmt = conn.prepareStatement(sq);
			pstmt.setInt(1, versionid);
			rs = pstmt.executeQuery();
			
			if(rs.next()) {
				tier = rs.getString("tier").substring(0, 3);
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs, pstmt, null, null);
		}
		return tier;
		
	}
	/**
	 * Finds the first testplan with exactly this tier in the project. The result holds versionId
	 * and verName, or it is an empty object when nothing matches or the query fails.
	 */
	public JSONObject getVersionId(int projectId, Connection conn , String tier ){
		int versionId = 0;
		String verName = null;
		JSONObject json = new JSONObject();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sq = "select pk_id,name from testplan where tier = ? and project_id = ?";
			pstmt = conn.prepareStatement(sq);
			pstmt.setString(1, tier);
			pstmt.setInt(2, projectId);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				versionId = rs.getInt(1);
				json.put("versionId", versionId);
				verName = rs.getString(2);
				json.put("verName", verName);
			}

		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs, pstmt, null, null);
		}
		return json;
	}
	
	
	/**
	 * versionReqArr elements carry versionId (used as a plan id), versionName, reqId, reqName and
	 * reqVersionNumber. The method resolves the version that owns the plan, adds to
	 * plan_version_req the requirements that version lacks, and then inserts every element into
	 * plan_req. Everything commits once. When the method returns, the value is -1.
	 */
	public int addPlanReq(Object paramObj) throws SQLException {
		JSONObject versionReqObj = (JSONObject) paramObj;
		JSONObject jsonReqIds = null;
		Integer projectId = Integer.valueOf(versionReqObj.getInt("projectId"));
		JSONArray versionReqArr = versionReqObj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		int id = -1;		
		
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			int planId = 0;
			String tier = "";
			String sqlReqIds = "";
			JSONArray version_reqIds = new JSONArray(); 
			String sql = "insert into plan_req (project_id,plan_id,plan_name,req_id,req_name,req_version_number,teststate,planhours,hours) values(?,?,?,?,?,?,?,?,?)";
			String sqlVersionReq = new StringBuilder("select req_id from ").append(setDatabase(projectId)).append(".plan_version_req where version_id = ? and project_id = ")
					.append(projectId).toString();
			
			String sqlInsert = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".plan_version_req (project_id,version_id,version_name,req_id,req_name,req_version_number,teststate,planhours,hours) values(?,?,?,?,?,?,?,?,?)").toString();
			// Only the last element's versionId survives this loop, and that value alone decides
			// which version is looked up below.
			for(int i = 0; i < versionReqArr.size(); i++) {				
				JSONObject versionReq = versionReqArr.getJSONObject(i);
				planId = versionReq.getInt("versionId");
				if(sqlReqIds.equals("")) {
					sqlReqIds += " req_id = " + versionReq.getInt("reqId");
				}else {
					sqlReqIds += " or req_id = " + versionReq.getInt("reqId");
				}
			}	
			sqlReqIds = new StringBuilder(" and (").append(sqlReqIds).append(")").toString();
			pstmt = conn.prepareStatement(sqlVersionReq);
			
			//根据计划层级获取所属版本
			tier = getTier(projectId, conn, planId);
			JSONObject json = getVersionId(projectId, conn, tier);
			pstmt.setInt(1, json.getInt("versionId"));
			rs = pstmt.executeQuery();
			while(rs.next()) {
				jsonReqIds = new JSONObject();
				jsonReqIds.put("req_id",rs.getString("req_id"));
				version_reqIds.add(jsonReqIds);
			}			
			
			if(version_reqIds != null) {
				int count = 0;
				boolean flag = false;
				pstmt = conn.prepareStatement(sqlInsert);
				// Requested reqIds are compared as strings with the version's existing req_ids,
				// and only unmatched ones are queued. Example: with 11 and 12 existing and 12 and
				// 13 requested, only 13 is inserted. A reqId repeated in the request is queued
				// each time. count avoids running an empty batch.
				for(int i = 0; i < versionReqArr.size(); i++ ) {
					flag = false;
					JSONObject jsonVersionReq = versionReqArr.getJSONObject(i);
					for (int j = 0; j < version_reqIds.size(); j++) {
						JSONObject jsonVersionReq2 = version_reqIds.getJSONObject(j);
						if(jsonVersionReq.getString("reqId").equals(jsonVersionReq2.getString("req_id"))) {
							flag = true;
							continue;
						}
					}
					if(!flag) {
						//不存在，插入到plan_version_req表
						pstmt.setInt(1, versionReqObj.getInt("projectId"));
						pstmt.setInt(2, json.getInt("versionId"));
						pstmt.setString(3, json.getString("verName"));	
						pstmt.setString(4, jsonVersionReq.getString("reqId"));
						pstmt.setString(5, jsonVersionReq.getString("reqName"));
						pstmt.setString(6, jsonVersionReq.getString("reqVersionNumber"));
						// New version links start with teststate 1, planhours 0 and hours 0, the
						// same values used for the plan_req rows below.
						pstmt.setInt(7, 1);
						pstmt.setInt(8, 0);
						pstmt.setInt(9, 0);
						pstmt.addBatch();
						count++;						
					}
				}
				if(count > 0) {
					pstmt.executeBatch();
				}
			}else {
				//是第一次插入
				pstmt = conn.prepareStatement(sqlInsert);
				for(int i = 0; i < versionReqArr.size(); i++ ) {
					JSONObject jsonVersionReq = versionReqArr.getJSONObject(i);
					pstmt.setInt(1, versionReqObj.getInt("projectId"));
					pstmt.setInt(2, json.getInt("versionId"));
					pstmt.setString(3, json.getString("verName"));	
					pstmt.setString(4, jsonVersionReq.getString("reqId"));
					pstmt.setString(5, jsonVersionReq.getString("reqName"));
					pstmt.setString(6, jsonVersionReq.getString("reqVersionNumber"));
					pstmt.setInt(7, 1);
					pstmt.setInt(8, 0);
					pstmt.setInt(9, 0);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}	
			
			// Every element is inserted into plan_req with its own versionId as plan_id and its
			// versionName as plan_name, whether or not the element was new to the version.
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < versionReqArr.size(); i++) {				
				
				JSONObject versionReq = versionReqArr.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setString(2, versionReq.getString("versionId"));
				pstmt.setString(3, versionReq.getString("versionName"));
				pstmt.setString(4, versionReq.getString("reqId"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, versionReq.getString("reqVersionNumber"));
				pstmt.setInt(7, 1);
				pstmt.setInt(8, 0);
				pstmt.setInt(9, 0);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch(SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return id;
	}

	// 从计划中删除需求
	public JSONObject delPlanReq(String[] ids, Integer projectId, String[] rqIds, int versionId) throws SQLException{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;	
		JSONObject returnJson = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "DELETE FROM plan_req WHERE req_id = ? AND plan_id = ? AND project_id = ?";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < ids.length; i++) {
				pstmt.setInt(1, Integer.valueOf(rqIds[i]));
				pstmt.setInt(2, versionId);
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
			returnJson.put("flag",true);
			return returnJson;
		}catch(Exception e) {
			log.error(e.getMessage());
			if (conn != null) conn.rollback();
			e.printStackTrace();
			return returnJson;
		}finally {
			closeSession(null, pstmt, conn, session);
		}
		
	}
	
	/**
	 * Builds the requirement report of one plan. param needs versionId (used as the plan id),
	 * projectId and runStateArr. It follows the same steps as getVersionReq: requirements, total
	 * cases, the plan's cycles, covered cases, latest run states and bugs, merged per requirement.
	 */
	public JSONArray getPlanReq(JSONObject param) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;	
		ResultSet rs = null;
		JSONObject reqJson = null;
		JSONArray reqArr = new JSONArray();
		JSONArray returnArr = new JSONArray();
		
		String planId = param.getString("versionId");
		String projectId = param.getString("projectId");

		//version需求管理下相关信息
		Map<Integer,Integer> reqIdCaseCountMap = null; //需求下用例数
		Map<Integer,Integer> planReqIdCaseCountMap = null; //计划覆盖需求下用例数
		Map<Integer,Integer> reqIdBugCountMap = null; //需求下缺陷数
		
		Map<Integer,Integer> caseRunStateMap = null; //最后一次测试的各状态的用例数
		Map<Integer,Map<Integer,Integer>> reqCaseRunStateMap = new HashMap<Integer,Map<Integer,Integer>>(); //需求下最后一次测试的各状态的用例数映射
		StringBuffer allCaseReqIds = new StringBuffer();
		
		try {
			session = openSession();
			conn = session.connection();
			
			System.out.println("查询需求列表--------------");
			String sql = new StringBuilder("select r.rqid,r.name,r.principal_User,su.user_name from ").append(setDatabase(Integer.parseInt(projectId))).append(".requirement r ")
					.append(" INNER JOIN plan_req pr on pr.req_id = r.rqid and pr.project_id = r.project_id ")
					.append(" left join sys_user su on r.principal_User=su.login_id ")
					.append("where pr.plan_id = ? and pr.project_id = ? order by r.rqid").toString();
			pstmt = conn.prepareStatement(sql);		
			pstmt.setString(1, planId);
			pstmt.setString(2, projectId);
			rs = pstmt.executeQuery();
			
			// Every requirement of the plan is seeded with 0 in the three count maps. The " rqid =
			// N or ..." filter used for the case count is built at the same time.
			while(rs.next()) {
				if(reqIdCaseCountMap == null) {
					reqIdCaseCountMap = new HashMap<Integer,Integer>();
				}
				if(planReqIdCaseCountMap == null) {
					planReqIdCaseCountMap = new HashMap<Integer,Integer>();
				}
				if(reqIdBugCountMap == null) {
					reqIdBugCountMap = new HashMap<Integer,Integer>();
				}

				if(allCaseReqIds.length() > 0) {
					allCaseReqIds.append(" or ");
				}
				
				reqIdCaseCountMap.put(rs.getInt("rqid"), 0);
				planReqIdCaseCountMap.put(rs.getInt("rqid"), 0);
				reqIdBugCountMap.put(rs.getInt("rqid"), 0);
				allCaseReqIds.append(new StringBuilder(" rqid = ").append(rs.getString("rqid")).toString());
				// 查询需求列表
				reqJson = new JSONObject();
				reqJson.put("rqId", rs.getInt("rqid"));
				reqJson.put("reqName", rs.getString("name"));
				reqJson.put("principal_User", rs.getString("principal_User")+"【"+rs.getString("user_name")+"】");
				
				reqArr.add(reqJson);
			}
			
			if(reqArr.size() > 0) {
				
				//查询需求用例数
				System.out.println("查询需求下用例数--------------");
				// Counts the cases of each listed requirement in allcase. Requirements with no
				// cases keep their 0.
				sql = new StringBuilder("select rqid,COUNT(pk_id) from " + setDatabase(Integer.parseInt(projectId)) + ".allcase where project_id = ?")
						.append(" and (").append(allCaseReqIds.toString()).append(") GROUP BY rqid").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, projectId);
				rs = pstmt.executeQuery();		
				while(rs.next()) {
					reqIdCaseCountMap.put(rs.getInt("rqid"), rs.getInt(2));
				}
			
				//查询计划下的轮次
				System.out.println("查询计划下轮次------------------");
				String csql = "select pk_id from plan_cycle where plan_id = ?";
				pstmt = conn.prepareStatement(csql);
				pstmt.setString(1, planId);
				rs = pstmt.executeQuery();
				
				StringBuffer cycleIds = new StringBuffer();
				StringBuffer sacCycleIds = new StringBuffer();
				// The same cycle ids go into two filters, one with the prefix cc. for cycle_case
				// and one with sac. for sceneallcase in the bug query.
				while(rs.next()) {
					if(cycleIds.length() > 0) {
						cycleIds.append(" or ");
					}
					if(sacCycleIds.length() > 0) {
						sacCycleIds.append(" or ");
					}
					cycleIds.append(" cc.cycleId = ").append(rs.getInt("pk_id"));
					sacCycleIds.append(" sac.cycleId = ").append(rs.getInt("pk_id"));
				}
				
				// If the plan has no cycles, the coverage, run-state and bug queries are skipped.
				// Those counts then stay 0 and no run states are recorded.
				if(cycleIds.length() > 0) {
					System.out.println("开始查询计划覆盖用例------------------");
					//查询计划下的用例数
					sql = new StringBuilder("select ac.rqid,COUNT(DISTINCT cc.caseId) from cycle_case cc ")
							.append(" INNER JOIN ").append(setDatabase(Integer.parseInt(projectId))).append(".allcase ac on ac.project_id = cc.projectId and ac.pk_id = cc.caseId ")
							.append(" where cc.projectId = ? and (").append(cycleIds.toString()).append(") GROUP BY ac.rqid").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, projectId);
					rs = pstmt.executeQuery();
					
					while(rs.next()) {
						planReqIdCaseCountMap.put(rs.getInt("rqid"), rs.getInt(2));
					}			
					
									
					//查询轮次下各状态的用例数
					System.out.println("查询轮次下各个执行状态对应的用例数------------------");
					// As in getVersionReq, each case counts only under the run state of its latest
					// cycle_case row, where runTime is used and addTime replaces it when runTime
					// is null. Rows come grouped by requirement for the walk below.
					sql = new StringBuilder("select b.rqid,b.runState,COUNT(DISTINCT b.pk_id) from ( ")
							.append("select sac.pk_id,sac.rqid,cc.runState ")
							.append(" from cycle_case cc   ")
							.append(" INNER JOIN sceneallcase sac on sac.pk_id = cc.caseId and sac.project_id = cc.projectId ")
							.append(" and sac.cycleId = cc.cycleId ")
							.append(" where cc.projectId = ? and ( ").append(cycleIds.toString()).append(" )")
							.append(" and IF(cc.runTime IS NULL,cc.addTime,cc.runTime) = (select MAX(IF(cc2.runTime IS NULL,cc2.addTime,cc2.runTime)) from cycle_case cc2 ")
							.append(" INNER JOIN sceneallcase sac2 on sac2.pk_id = cc2.caseId and sac2.project_id = cc2.projectId and sac2.cycleId = cc2.cycleId ")
							.append(" where cc2.projectId = cc.projectId and cc2.caseId = cc.caseId and ( ").append(cycleIds.toString().replace("cc.cycleId", "cc2.cycleId")).append(" ))")
							.append(" ) b GROUP BY b.rqid,b.runState ORDER BY b.rqid").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, projectId);
					rs = pstmt.executeQuery();
								
					int rqid = 0;
					while (rs.next()) {
						if (rqid == 0 || rqid != rs.getInt("rqid")) {
							if(caseRunStateMap != null) {
								reqCaseRunStateMap.put(rqid, caseRunStateMap);
							}
							caseRunStateMap = new HashMap<Integer, Integer>();
						}
						caseRunStateMap.put(rs.getInt("runState"), rs.getInt(3));
						rqid = rs.getInt("rqid");
					}
					if(caseRunStateMap != null) {
						reqCaseRunStateMap.put(rqid, caseRunStateMap);
					}
					
					System.out.println("查询需求对应的缺陷数------------------");
					// Bugs are tied to requirements through the case and cycle they were raised
					// on, limited to this plan's cycles.
					sql = new StringBuilder("select sac.rqid,COUNT(DISTINCT bt.id) from bug_table bt  ")
							.append(" INNER JOIN sceneallcase sac on sac.project_id = bt.project_id ")
							.append(" and sac.cycleId = bt.fk_cycle_id and sac.pk_id = bt.fk_case_id ")
							.append(" where bt.project_id = ? and (").append(sacCycleIds).append(") ")
							.append(" GROUP BY sac.rqid").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, projectId);
					rs = pstmt.executeQuery();
					
					while(rs.next()) {
						reqIdBugCountMap.put(rs.getInt("rqid"), rs.getInt(2));
					}	
				}	
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(1);
				for(int i = 0; i < reqArr.size(); i ++) {
					reqJson = new JSONObject();
					reqJson = reqArr.getJSONObject(i);
					// All three maps were seeded for every requirement, so these lookups find a
					// value for each row.
					reqJson.put("bugCount",reqIdBugCountMap.get(reqJson.getInt("rqId")));
					reqJson.put("reqCaseCount", reqIdCaseCountMap.get(reqJson.getInt("rqId")));
					reqJson.put("planCaseCount", planReqIdCaseCountMap.get(reqJson.getInt("rqId")));
					// Both counts must be non-zero. For example, 2 covered of 3 gives 66.666...,
					// formatted as "66.7%".
					if(planReqIdCaseCountMap.get(reqJson.getInt("rqId")) != 0 &&
							reqIdCaseCountMap.get(reqJson.getInt("rqId")) != 0) {
						double planreqCase = planReqIdCaseCountMap.get(reqJson.getInt("rqId"));
						double reqCase = reqIdCaseCountMap.get(reqJson.getInt("rqId"));
						reqJson.put("planCasePercent",numberFormat.format((planreqCase/reqCase)*100)+"%");
					}else {
						reqJson.put("planCasePercent","0.0%");
					}
					
					//用例执行状态
					JSONArray runStateArr = JSONArray.fromObject(param.getString("runStateArr"));
					if(runStateArr != null && runStateArr.size() > 0) {
						for(int j = 0; j< runStateArr.size() ; j++) {
							if(reqCaseRunStateMap.containsKey(reqJson.getInt("rqId")) && 
								reqCaseRunStateMap.get(reqJson.getInt("rqId")).containsKey(runStateArr.getJSONObject(j).getInt("tx_value"))) {
								reqJson.put(runStateArr.getJSONObject(j).getInt("tx_value"),reqCaseRunStateMap.get(reqJson.getInt("rqId")).get(runStateArr.getJSONObject(j).getInt("tx_value")));
							}else {
								reqJson.put(runStateArr.getJSONObject(j).getInt("tx_value"),0);
							}
						}
						// State 0 is always set once runStateArr is non-empty, from the recorded
						// count or 0.
						if(reqCaseRunStateMap.containsKey(reqJson.getInt("rqId")) && 
								reqCaseRunStateMap.get(reqJson.getInt("rqId")).containsKey(0)) {
							reqJson.put(0,reqCaseRunStateMap.get(reqJson.getInt("rqId")).get(0));
						}else {
							reqJson.put(0,0);
						}
					}
					returnArr.add(reqJson);
				}
			}
			return returnArr;
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e);
		}finally {
			closeSession(rs, pstmt, conn, session);
		}
	}

	/**
	 * Updates plan_req rows by id with testState, planHours and hours, then copies the same values
	 * to the plan_version_req rows matched by rqId and version. Exceptions propagate without a
	 * rollback, and the commit is called once after both batches.
	 */
	public void saveRelateReqVersion(JSONArray reqLsit, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;	
		try {
			JSONObject json = new JSONObject();
			session = openSession();
			conn = session.connection();
			String sql = "update plan_req set teststate =?,planhours =?,hours =? where id =?";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < reqLsit.size(); i++) {
				JSONObject item = (JSONObject)reqLsit.get(i);
				pstmt.setInt(1, item.getInt("testState"));
				pstmt.setInt(2, item.getInt("planHours"));//计划所需时间
				pstmt.setInt(3, item.getInt("hours"));//实际所需时间
				pstmt.setInt(4, item.getInt("id"));
				pstmt.addBatch();
				
				// json is replaced on every item, so only the version of the last item's plan_id
				// is used in the second batch.
				String tier = getTier(projectId, conn, item.getInt("plan_id"));
				json = getVersionId(projectId, conn, tier);
			}
			pstmt.executeBatch();

			String sql2 = new StringBuilder("update ").append(setDatabase(projectId)).append(".plan_version_req set teststate = ? ,planhours =?,hours =? where req_id = ? and version_id = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sql2);
			for(int i = 0; i < reqLsit.size(); i++) {				
				JSONObject item = (JSONObject)reqLsit.get(i);
				pstmt.setInt(1, item.getInt("testState"));
				pstmt.setInt(2, item.getInt("planHours"));//计划所需时间
				pstmt.setInt(3, item.getInt("hours"));//实际所需时间
				pstmt.setInt(4, item.getInt("rqId"));
				pstmt.setInt(5, json.getInt("versionId"));
				pstmt.setInt(6, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Updates plan_version_req rows by their own id. Here planHours and hours are bound as
	 * strings, while testState and id are bound as int.
	 */
	public void saveRelateReqVersion1(JSONArray reqLsit, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;	
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("update ").append(setDatabase(projectId)).append(".plan_version_req set teststate =?,planhours =?,hours =? where id =?").toString();
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < reqLsit.size(); i++) {
				JSONObject item = (JSONObject)reqLsit.get(i);
				pstmt.setInt(1, item.getInt("testState"));
				pstmt.setString(2, item.getString("planHours"));//计划所需时间
				pstmt.setString(3, item.getString("hours"));//实际所需时间
				pstmt.setInt(4, item.getInt("id"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}finally {
			closeSession(null, pstmt, conn, session);
		}
	}

    /**
     * Returns true when at least one plan_version_req row links this requirement to this version
     * in the project. Failures are rolled back and rethrown wrapped.
     */
    @Override
    public boolean isRelateVersionReq(JSONObject paramObj) throws SQLException {
        JSONObject versionReqObj = paramObj;
        Integer projectId = versionReqObj.getInt("projectId");
        Connection conn = null;
        Session session = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean isExists = false;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = new StringBuilder("select id from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? and version_id = ? and req_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, versionReqObj.getInt("projectId"));
            pstmt.setString(2, versionReqObj.getString("versionId"));
            pstmt.setString(3, versionReqObj.getString("reqId"));
            rs = pstmt.executeQuery();
            if (rs.next()) {
                isExists = true;
            }
            conn.commit();
        } catch (Exception e) {
            log.error(e.getMessage());
            if (conn != null) conn.rollback();
            throw new SQLException(e);
        } finally {
            closeSession(rs, pstmt, conn, session);
        }
        return isExists;
    }
}
