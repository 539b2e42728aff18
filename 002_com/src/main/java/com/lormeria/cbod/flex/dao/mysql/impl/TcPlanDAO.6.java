package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * MySQL data access for test plans, cycles and requirement attributes. Most methods open their own
 * session and pass it to closeSession in a finally block; getPlanByVersion and getReqIdBybugId
 * work on a connection supplied by the caller.
 */
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {

	static Log log = null;

	static {
		log = LogFactory.getLog(TcPlanDAO.class);
	}

	public List<Integer> getPlanByVersion(Connection conn, ResultSet rs, PreparedStatement pstmt, JSONObject param) {
		String sql = "SELECT pk_id from testplan WHERE tier LIKE ? AND planType = 2 AND project_id = ?";
		List<Integer> planIdList = new ArrayList<Integer>();
		try {
			pstmt = conn.prepareStatement(sql);
			// prefix match on the plan tier
			pstmt.setString(1, param.getString("tier") + "%");
			pstmt.setString(2, param.getString("projectId"));
			rs = pstmt.executeQuery();
			while (rs.next()) {
				planIdList.add(rs.getInt(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return planIdList;
	}


	@Override public JSONObject loadDataVersionNew(JSONObject param) throws SQLException{
		JSONObject resultObj = new JSONObject();
		return resultObj;
	}

	@Override
	public JSONObject loadDataVersion(JSONObject param) throws SQLException {

		JSONObject resultObj = new JSONObject();
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		param.getInt("projectId");
		JSONArray versionReqArr = new JSONArray();
		try {

			session = openSession();
			conn = session.connection();

			String sql = "select pr.*, r.principal_User,r.RQ_STATE from plan_version_req as pr INNER JOIN requirement as r on pr.req_id = r.RQID and pr.project_id = r.project_id where pr.project_id = ? and pr.version_id = ?";

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("projectId"));
			pstmt.setInt(2, param.getInt("versionId"));

			rs = pstmt.executeQuery();

			JSONObject versionReq = null;
			while (rs.next()) {
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("rqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				versionReq.put("reqTestState", rs.getInt("teststate"));
				versionReq.put("planHours", rs.getString("planhours"));
				versionReq.put("hours", rs.getString("hours"));
				versionReq.put("reqState", rs.getInt("RQ_STATE"));
				versionReq.put("principal_User", rs.getString("principal_User"));
				versionReqArr.add(versionReq);
			}
			List<Integer> cycleList = new ArrayList<Integer>();

			// Cycles are gathered from every plan whose tier starts with param's tier, so one
			// version can pull cycles from several plans.
			List<Integer> planIdList = getPlanByVersion(conn, rs, pstmt, param);

			for (Integer planId : planIdList) {
				String csql = "select pk_id from plan_cycle where plan_id = ?";
				pstmt = conn.prepareStatement(csql);
				pstmt.setInt(1, planId);

				rs = pstmt.executeQuery();
				while (rs.next()) {
					cycleList.add(rs.getInt(1));
				}
			}

			// The OR chain below is built only when at least one requirement was found, which
			// keeps the parentheses in the count query from being empty.
			if (versionReqArr.size() > 0) {

				resultObj.put("reqCount", versionReqArr.size());
				Map<String, Integer> reqStateMap = new HashMap<String, Integer>();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < versionReqArr.size(); i++) {
					versionReq = (JSONObject)versionReqArr.get(i);
					// Requirements are tallied by test state, and each state becomes its own key
					// on the result; for example, states 1, 1 and 3 give "1":2 and "3":1.
					if (reqStateMap.containsKey(versionReq.getString("reqTestState"))) {
						reqStateMap.put(versionReq.getString("reqTestState"), reqStateMap.get(versionReq.getString("reqTestState")) + 1);
					} else {
						reqStateMap.put(versionReq.getString("reqTestState"), 1);
					}

					if (sb.length() > 0) {
						sb.append(" or ");
					}
					// For rqIds 5 and 9 this yields " ts.fk_req_id =  5 or  ts.fk_req_id =  9".
					sb.append(" ts.fk_req_id =  ").append(versionReq.getString("rqId"));
				}
				for (String key : reqStateMap.keySet()) {
					resultObj.put(key, reqStateMap.get(key));
				}
				StringBuilder sq = new StringBuilder("select count(ac.pk_id) from ").append("tc_req_scene ts INNER JOIN ").append("allcase ac on ").append("ts.pk_id = ac.fk_scene_id")
						.append(" and ts.project_id = ac.PROJECT_ID  where ").append(" ts.project_id = ? and ").append("(").append(sb).append(")");

				pstmt = conn.prepareStatement(sq.toString());
				pstmt.setString(1, param.getString("projectId"));

				rs = pstmt.executeQuery();
				if (rs.next()) {
					resultObj.put("caseCount", rs.getInt(1));
				} else {
					resultObj.put("caseCount", 0);
				}
			} else {
				resultObj.put("caseCount", 0);
			}
			// With no cycles, planCaseCount, demV and P0 to P4 are absent from the result, not set
			// to zero.
			if (cycleList.size() > 0) {


			String sqlCaseCountByCycleId = "select count(ac.table_name) from cycle_case as cc inner join allcase as ac on ac.pk_id = cc.caseId and ac.project_id = cc.projectId where cc.cycleId = ? and cc.projectId = ?";
			pstmt = conn.prepareStatement(sqlCaseCountByCycleId);

			int count = 0;
			int cycleId = 0;
			for (int i = 0; i < cycleList.size(); i++) {
				cycleId = cycleList.get(i);
				pstmt.setInt(1, cycleId);
				pstmt.setString(2, param.getString("projectId"));

				rs = pstmt.executeQuery();
				while (rs.next()) {
					count += rs.getInt(1);
				}
			}

			resultObj.put("planCaseCount", count);

			// caseCount is set by every branch above, so this getInt does not fail for a missing
			// key.
			resultObj.put("demV", StringUtil.getDoubleString(resultObj.getInt("planCaseCount"), resultObj.getInt("caseCount")));

			String sqlCaseByCycleId = "select runState,count(runState) num from cycle_case where cycleId = ? and projectId =? group by runState";

			pstmt = conn.prepareStatement(sqlCaseByCycleId);

			int P0 = 0;
			int P2 = 0;
			int P3 = 0;
			int P4 = 0;
			// The four keys are seeded with 0 so they are present even when no cycle has any
			// cycle_case rows.
			resultObj.put("P0", P0);
			resultObj.put("P2", P2);
			resultObj.put("P3", P3);
			resultObj.put("P4", P4);

			for (int i = 0; i < cycleList.size(); i++) {
				cycleId = cycleList.get(i);
				pstmt.setInt(1, cycleId);
				pstmt.setString(2, param.getString("projectId"));

				rs = pstmt.executeQuery();

				while (rs.next()) {
					switch (rs.getInt("runState")) {
						case 0:
							P0 += rs.getInt("num");
							resultObj.put("P0", P0);
							break;
						case 2:
							P2 += rs.getInt("num");
							resultObj.put("P2", P2);
							break;
						case 3:
							P3 += rs.getInt("num");
							resultObj.put("P3", P3);
							break;
						// Every runState other than 0, 2 and 3, including 1, adds to P4; for
						// example, rows of runState 1 with num 4 and runState 7 with num 2 give P4
						// = 6.
						default:
							P4 += rs.getInt("num");
							resultObj.put("P4", P4);
							break;
					}
				}
			}
		}
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return resultObj;
	}

	@Override
	public JSONArray countCycleCaseByPlanId(JSONObject param, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			// The join runs from plan cycles to their cycle sets, then to run logs and case logs,
			// giving one row per logged case run.
			ps = conn.prepareStatement("select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.cycleId as cycleId from " +
					"(select rl.run_log_id as runLogId,cs.cycleId from " +
					"(select cs.cycle_Id as cycleId,cs.pk_id as planCycleId from plan_cycle_set as cs inner join plan_cycle as c on cs.cycle_Id = c.pk_id where plan_id = ?) as cs " +
					"inner join mcm_run_log_baseinfo as rl on rl.cycle_set_id = cs.planCycleId) as r " +
					"inner join mcm_case_log_baseinfo as cl on r.runLogId = cl.log_run_baseinfo_id");
			ps.setInt(1, planId);
			rs = ps.executeQuery();

			JSONObject caseObj = null;
			while(rs.next())
			{
				caseObj = new JSONObject();
				caseObj.put("cycleId", rs.getString("cycleId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				cycleArr.add(caseObj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			// The exception is rethrown after logging; the session is still closed by the finally
			// block.
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return cycleArr;
	}

	@Override
	public JSONArray countCycleReqByPlanId(JSONObject param, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			ps = conn.prepareStatement("select name,cycleId,rq_state from requirement as r inner join " +
					"(select distinct(fk_req_id) as reqId,cycleId from tc_req_scene as rs inner join " +
					"(select pk_id,name,run_state,cycleId,fk_scene_id as sceneId from allcase as c inner join " +
					"(select distinct(TABLE_NAME),cycleId from allset_set as ss inner join " +
					"(select cs.Set_Table_Name as set_name,c.pk_id as cycleId from plan_cycle_set as cs inner join plan_cycle as c on cs.cycle_Id = c.pk_id where plan_id = ?) as s " +
					"on ss.set_name = s.set_name) as s " +
					"on c.TABLE_NAME = s.TABLE_NAME) as c " +
					"on rs.pk_id = c.sceneId) as s " +
					"on r.rqid = s.reqId");
			ps.setInt(1, planId);
			rs = ps.executeQuery();

			JSONObject reqObj = null;
			while(rs.next())
			{
				reqObj = new JSONObject();
				reqObj.put("cycleId", rs.getString("cycleId"));
				reqObj.put("reqName", rs.getString("name"));
				reqObj.put("reqState", rs.getString("rq_state"));
				cycleArr.add(reqObj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return cycleArr;
	}

	@Override
	public Map<Integer, AttriButeProject> getAttributeProject(
			int projectId,int attributeModule, Integer moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = new HashMap<Integer, AttriButeProject>();

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;

		try {

			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject " +
					" ap left join attribute a on ap.fk_attribute_id = a.id where a.visible_type = 0 " +
					"and ap.ap_moduleType =").append(moduleType).append(" and templet_id =").append(attributeModule).toString();
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				// Rows are keyed by column_seq, so a later row with the same column_seq replaces
				// an earlier one.
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return attributeMap;
	}

	@Override
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId,
															  Integer moduleType) throws SQLException {
		// The map stays null when the query returns no rows, so callers must check for null rather
		// than for an empty map.
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject " +
					" ap left join attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =").append(moduleType).append(" and projectId =").append(projectId).toString();
			rset = stmt.executeQuery(sql);
			// The first row is read separately only to create the map lazily; the loop below
			// continues from the second row.
			if (rset.next()) {
				attributeMap=new HashMap<Integer, AttriButeProject>();
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
			while (rset.next()) {
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
			}

		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return attributeMap;
	}

	@Override
	public List<String[]> getReqAttributeValue(Map<Integer, AttriButeProject> apMap, int rqId, int projectId) throws SQLException {
		List<String[]> valueList=null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<AttriButeProject> list=getCaseAttributes(rqId,projectId);
			int i=0;
			// Returns null when the project defines no case attributes, and an empty list when
			// attributes exist but no value row matches.
			if(list!=null&&list.size()>0){
				valueList=new ArrayList<String[]>();
				session = openSession();
				conn = session.connection();
				StringBuffer sb=new StringBuffer();
				sb.append("select ");
				for(AttriButeProject ap:list){
					if(i>0){
						sb.append(",");
					}else{
						i++;
					}
					// Columns follow the attribute order from getCaseAttributes; column indexes 2
					// and 5 give "select value2,value5".
					sb.append("value").append(ap.getColumIndex());
				}
				sb.append(" from plan_attribute_value where project_id=? and rqid=?");
				pstmt=conn.prepareStatement(sb.toString());
				pstmt.setInt(1,projectId);
				pstmt.setInt(2, rqId);
				rset=pstmt.executeQuery();
				while(rset.next()){
					for(AttriButeProject ap:list){
						// Each value row yields one {attributeId, value} pair per attribute, so
						// two rows and three attributes give six entries.
						valueList.add(new String[]{ap.getAttributeId().toString(),rset.getString(new StringBuilder("value").append(ap.getColumIndex()).toString())});
					}
				}
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return valueList;
	}
	
	private List<AttriButeProject> getCaseAttributes(int rqId,int projectId){
		Session session = null;
		try{
			session = openSession();
			String sql = "select ap.* from attributeproject ap LEFT JOIN attribute att ON att.id = ap.Fk_Attribute_Id left JOIN pm_project_info ppi on ppi.module_attribute = att.templet_id where ap.Ap_moduleType = 1 and ppi.project_id = ?  order by Ap_order_Id";
			// Positional parameter 0 is the single ? in the query; results are ordered by
			// Ap_order_Id, and the session is closed before they are returned.
			List<AttriButeProject> list=session.createSQLQuery(sql).addEntity(AttriButeProject.class).setInteger(0, projectId).list();
			return list;
		} finally {
			closeSession(session);
		}
		
	}

	@Override
	public void saveOrUpdateAttriBute(
			Map<Integer, AttriButeProject> apMap, int pkId, Integer projectId) {		

		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;		
		
		session = openSession();
		conn = session.connection();
		try{
			conn.setAutoCommit(false);
			boolean flag=false;
			StringBuffer sb=new StringBuffer();
			sb.append("select count(*) from plan_attribute_value where RQID=? and project_Id = ?");
			pstmt=conn.prepareStatement(sb.toString());
			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			rset=pstmt.executeQuery();
			if(rset.next()){
				// Only a count of exactly one counts as an existing row; a count of 0, or of 2 or
				// more, falls through to the insert branch.
				if(rset.getInt(1)==1){
					flag=true;
				}
			}
			if(flag){
				Iterator<Map.Entry<Integer, AttriButeProject>> iter=apMap.entrySet().iterator();
				sb.delete(0, sb.length());
				while(iter.hasNext()){
					Map.Entry<Integer, AttriButeProject> entry=iter.next();
					AttriButeProject ap=entry.getValue();
					if(sb.length()>0){
						sb.append(",");
					}
					// The SET list and the bind loop below both walk apMap's entry set in the same
					// order, so placeholder N always pairs with the N-th entry; the map must not
					// change between the two passes.
					sb.append("value").append(entry.getKey()).append("=?");
				}
				if(sb.length()>0){
					sb.append(" where RQID=? and project_Id = ?");
					String sql="update plan_attribute_value set ".concat(sb.toString());
					log.debug(sql);
					pstmt=conn.prepareStatement(sql);
					int index=1;
					iter=apMap.entrySet().iterator();
					while(iter.hasNext()){
						Map.Entry<Integer, AttriButeProject> entry=iter.next();
						AttriButeProject ap=entry.getValue();
						pstmt.setString(index++, ap.getValue());						
					}
					pstmt.setInt(index++, pkId);
					pstmt.setInt(index++, projectId);
					pstmt.execute();
				}
			}else{
				// The argument order matches insertReqAttribute(apMap, projectId, reqId, conn), so
				// pkId is written as RQID.
				insertReqAttribute(apMap,projectId,pkId,conn);
			}
			conn.commit();
		}catch(SQLException e){
			log.error(e.getMessage());
			try {
				log.error(e.getMessage());
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}
	
	/**
	 * Runs on the caller's connection inside its transaction; SQL errors propagate to the caller,
	 * which rolls back.
	 */
	private void insertReqAttribute(
			Map<Integer, AttriButeProject> apMap, int projectId,int reqId,Connection conn) throws SQLException{
		PreparedStatement pstmt=null;
		StringBuffer columnSb=new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb=new StringBuffer().append("?,?");
		Iterator<Map.Entry<Integer, AttriButeProject>> iter=apMap.entrySet().iterator();		
		while(iter.hasNext()){
			Map.Entry<Integer, AttriButeProject> entry=iter.next();
			columnSb.append(",value").append(entry.getKey());
			valueSb.append(",?");
		}
		// columnSb always starts with "RQID,project_ID", so this check always passes; an empty
		// apMap inserts a row holding only the two key columns.
		if(columnSb.length()>0){
			iter=apMap.entrySet().iterator();
			String sql="insert into plan_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")");
			log.debug(sql);
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			int columnIndex=3;
			while(iter.hasNext()){
				Map.Entry<Integer, AttriButeProject> entry=iter.next();
				AttriButeProject ap=entry.getValue();
				pstmt.setString(columnIndex++, ap.getValue());	
			}
			pstmt.execute();
		}
		if(pstmt!=null){
			pstmt.close();
		}
	}

	@Override
	public  Integer getReqIdBybugId(int bugId,Connection conn,String databaseName){
	
		// 0 is returned both when no requirement is found and when the query fails.
		Integer reqId=0;
		ResultSet rs = null;
		PreparedStatement ps=null;
		try{

			StringBuffer sql =new StringBuffer();
			// Each nested subquery must return at most one row; otherwise the database raises an
			// error, which is caught here and leaves reqId at 0.
			sql.append("select fk_req_id from ")
					.append("tc_req_scene ")
					.append("where pk_id = (select fk_scene_id from ")
					.append("allcase where pk_id = (select fk_case_id from ")
					.append("bug_table where id=?)")
					.append(")");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1,bugId);

			rs = ps.executeQuery();
			if(rs.next()){
				reqId = rs.getInt("fk_req_id");
			}

		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();

		}finally {
			// The connection belongs to the caller, so only the result set and statement are
			// passed for closing.
			closeSession(rs, ps, null, null);
		}

		return reqId;
	}
}
