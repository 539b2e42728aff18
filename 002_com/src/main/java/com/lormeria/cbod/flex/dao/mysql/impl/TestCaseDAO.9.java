package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Every method opens its own Hibernate session, runs plain JDBC on that session's connection and
 * releases both through closeSession in finally.
 */
public class TestCaseDAO extends DbConnection implements ITestCaseDAO{
	
	private static Log log = LogFactory.getLog(TestCaseDAO.class);
	
	public void addMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String column = "ProjectId,Module_type,Module_Id,File_name,Save_path";
		// Module_type is fixed at 4 in the SQL text. The four placeholders are, in order, project
		// id, case id, file name and save path.
		String sql = new StringBuilder().append("insert into file_manage(").append(column).append(") values (?,4,?,?,?)").toString();
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, mcmCaseFile.getCaseId());			
			pstmt.setString(3, mcmCaseFile.getFileStr());
			pstmt.setString(4, mcmCaseFile.getServerStr());
			pstmt.executeUpdate();
			// fileId is set only when the driver hands back a key row. Otherwise the file keeps
			// the id it already had.
			rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				mcmCaseFile.setFileId(rs.getInt(1));
			}
			conn.commit();
		}catch(SQLException e){
			// Rolls back the open transaction before rethrowing, so the caller gets the original
			// SQLException and no partial row remains.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn,session);
		}
	}
	public void delMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Rows are chosen by sc_id and project, not by fileId.
		String sql = "delete from scenecasefile where sc_id=? and projectid=?";
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseFile.getSc_id());
			pstmt.setInt(2, projectId);
			pstmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn,session);
		}
	}

	/**
	 * True when at least one file_manage row has this fileId in this project.
	 */
	public boolean exist(McmCaseFile mcmCaseFile,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean b = false;
		String sql = "select * from file_manage where id=? and projectid=?";
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseFile.getFileId());
			pstmt.setInt(2, projectId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				b = true;
			}
			conn.commit();
		}catch(SQLException e){
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rs, pstmt, conn,session);
		}
		return b;
	}

	/**
	 * Returns the smallest caseId above the given one in the cycle, or 0 when there is none. An
	 * empty executeUser means any user, and runState -1 means any state.
	 */
	public Integer getNextRunCaseId(String executeUser, Integer runState,Integer projectId,Integer caseId,Integer cycleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Integer returnCaseId = 0;
		try{
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder()
						.append("select caseId from cycle_case where caseId>").append(caseId).append(" and cycleId =").append(cycleId).toString();
			// A null executeUser is not treated as empty here. It adds the user filter and binds
			// null, and userName = NULL matches no row.
			if(!"".equals(executeUser)){
				sql = new StringBuilder(sql).append(" and userName = ?").toString();
			}
			if(runState!=-1){
				sql = new StringBuilder(sql).append(" and runState = ").append(runState).toString();
			}
			sql = new StringBuilder(sql).append(" order by caseId limit 1").toString();
			stmt = conn.prepareStatement(sql);
			// The user name is the only placeholder, so it is always index 1. The other values are
			// written into the SQL text.
			if(!"".equals(executeUser)){
				stmt.setString(1, executeUser);
			}
			rset = stmt.executeQuery();
			
			if(rset.next()){
				returnCaseId = rset.getInt(1);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return returnCaseId;
	}
	/**
	 * Returns null when the case is not in the cycle. Run history is attached only when it has
	 * rows.
	 */
	public McmCaseBaseinfo getRunCaseInfoById(Integer projectId,Integer caseId,Integer cycleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		McmCaseBaseinfo mcase = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = "select ac.auditing_state,ac.created_User,ac.created_Date,ac.precondition,ac.description,cc.exedescription,cc.runState,cc.runTime,ac.table_name,ac.name,ac.version,cc.expectRuntime,rq.name,su.user_name from sceneallcase ac inner join cycle_case cc on ac.pk_id = cc.caseId and ac.project_id = cc.projectId AND ac.cycleId=cc.cycleId left join requirement rq on ac.project_id = rq.project_id and ac.RQID = rq.rqid left join sys_user su on ac.created_User = su.login_id where cc.cycleId = ? and cc.caseId = ? and cc.projectId = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, cycleId);
			stmt.setInt(2, caseId);
			stmt.setInt(3, projectId);
			rset = stmt.executeQuery();
			if(rset.next()){
				mcase = new McmCaseBaseinfo();
				mcase.setCasePrecondition(rset.getString("precondition"));
				mcase.setCaseDesc(rset.getString("description"));
				mcase.setCaseErrorDesc(rset.getString("exedescription"));
				mcase.setCaseId(caseId.toString());
				mcase.setDemandId(rset.getString("table_name"));
				mcase.setCaseState(rset.getInt("runstate"));
				mcase.setCaseName(rset.getString("name"));
				mcase.setReqName(rset.getString("rq.name"));
				String runTime = rset.getString("cc.runTime");
				if(runTime!=null){
					// Keeps the first 19 characters, the date and time to the second, and drops
					// any fraction. The value must be at least 19 characters long.
					mcase.setRunTime(runTime.substring(0, 19));
				}
				mcase.setReviewState(rset.getInt("auditing_state"));
				// When no sys_user row matches, the bracketed part reads "null".
				mcase.setCaseUserName(rset.getString("created_User")+"【"+rset.getString("user_name")+"】");
				mcase.setCreatedDate(rset.getString("created_Date"));
				mcase.setExpectRunTime(rset.getString("expectRunTime"));
			}
			JSONArray arr = new JSONArray();
			sql = "select a.case_state,a.run_user,a.run_date,user_name from cycle_case_history a inner join cycle_case b on a.fk_id = b.id left join sys_user on a.run_user = login_id where b.caseid =? and b.cycleid = ? and b.projectid = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, caseId);
			stmt.setInt(2, cycleId);
			stmt.setInt(3, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("run_state", rset.getInt(1));
				json.put("run_user", rset.getString(2) + "【"+rset.getString("user_name")+"】");
				// Cuts the run date at its last '.', dropping fractional seconds. A value with no
				// '.' makes lastIndexOf return -1, and substring then throws.
				json.put("run_date", rset.getString(3).substring(0,rset.getString(3).lastIndexOf(".")));
				arr.add(json);
			}
			if (arr != null && arr.size() > 0) {
				mcase.setHistory(arr);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return mcase;
	}

	/**
	 * One object per plan, holding counts per run state. State 2 is success, 3 is fail, 4 is
	 * cancel, and any other state is noExecute.
	 */
	public JSONArray countPlanCaseByVersionId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try{
			String tier = param.getString("tier");
			StringBuffer sql = new StringBuffer();
			sql.append("select planId,name,runState,count(runState) num from (")
				.append(" SELECT c.pk_id as id,c.plan_id as planId,p.name,c.pk_id FROM testplan as p ")
				.append(" inner join plan_cycle as c on p.pk_id = c.plan_id where  tier like ? and tier != ? ")
				.append("and p.PROJECT_ID= ").append(projectId)
				.append(" ) t1 INNER JOIN cycle_case as cc on t1.pk_id = cc.cycleId GROUP BY planId,runState");
			ps = conn.prepareStatement(sql.toString());
			// plans below the given tier, excluding the tier itself
			ps.setString(1, tier + "%");
			// LIKE makes this a plain prefix match. Tier "1.2" matches "1.2.3" and also "1.23",
			// and a '%' or '_' inside tier acts as a wildcard.
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int planId = 0;
			while(rs.next()){
				// planId 0 marks "no plan yet". Rows of one plan are merged only while they arrive
				// one after another.
				if(planId == 0 || planId != rs.getInt("planId")){
					if(planId!=0){
						planArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("planName", rs.getString("name"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					planId = rs.getInt("planId");
				}
				// Zero defaults are numbers, while counts read here are strings from getString.
				caseObj.put("planId",rs.getString("planId"));
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					// Each unmatched state replaces noExecute instead of adding to it. With states
					// 0 and 1 counting 5 and 7, it ends as whichever row came last, not 12.
					caseObj.put("noExecute",rs.getString("num"));
					break;
				}
			}
			if(caseObj!=null){
				planArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return planArr;
	}
	/**
	 * Like the plan count, but with one object per cycle of the given plan. projectId takes no
	 * part in the query.
	 */
	public JSONArray countCycleCaseByPlanId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			StringBuffer sql = new StringBuffer();
			sql.append("select t1.pk_id,name,runState,count(runState) num from (select pk_id,NAME from plan_cycle where plan_id = ? ) t1")
				.append(" INNER JOIN cycle_case  cc on t1.pk_id = cc.cycleId GROUP BY t1.pk_id,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int cycleId = 0;
			while(rs.next()){
				if(cycleId == 0 || cycleId != rs.getInt("pk_id")){
					if(cycleId != 0){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					cycleId = rs.getInt("pk_id");
				}
				caseObj.put("cycleId",rs.getString("pk_id"));
				caseObj.put("cycleName",rs.getString("name"));
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",rs.getString("num"));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	/**
	 * One object per (cycle, user) pair. A new object starts when the cycle changes or when the
	 * user changes within the same cycle.
	 */
	public JSONArray countCycleUserCaseByPlanId(JSONObject param, Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			StringBuffer sql = new StringBuffer();
			sql.append("select t1.pk_id,name,runState,count(runState) num,userName from (select pk_id,NAME from plan_cycle where plan_id = ? ) t1")
				.append(" INNER JOIN cycle_case  cc on t1.pk_id = cc.cycleId where userName !='' GROUP BY t1.pk_id,userName,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int cycleId = 0;
			String case_user_name = null;
			while(rs.next()){
				if(cycleId == 0 || cycleId != rs.getInt("pk_id")){
					if(cycleId != 0){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					caseObj.put("userName", rs.getString("userName"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					cycleId = rs.getInt("pk_id");
					case_user_name = rs.getString("userName");}
				else if(!case_user_name.equals(rs.getString("userName"))){
					cycleArr.add(caseObj);
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					caseObj.put("userName", rs.getString("userName"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					case_user_name = rs.getString("userName");
				}
				
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",rs.getString("num"));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	/**
	 * Always returns a one-element array. If the cycle has no cases, all four counts stay 0.
	 */
	public JSONArray countCycleSetCaseByCycleId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			Integer cycleId = param.getInt("cycleId");
			StringBuffer sql = new StringBuffer();
			sql.append("select runState,count(runState) num from cycle_case where cycleId = ? and projectId =? group by runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, cycleId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			JSONObject caseObj = new JSONObject();
			caseObj.put("success",0);
			caseObj.put("fail",0);
			caseObj.put("cancel",0);
			caseObj.put("noExecute",0);
			while(rs.next()){
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",rs.getString("num"));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	public JSONArray countCycleSetUserCaseByCycleId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			Integer cycleId = param.getInt("cycleId");
			String startDate =  null;
			String endDate =  null;
			// endDate must be present whenever startDate is, because both are read together.
			if(param.containsKey("startDate")){
				startDate = param.getString("startDate");
				endDate = param.getString("endDate");
			}
			StringBuffer sql = new StringBuffer();
			sql.append("select userName ,runState,count(runState) num,runTime from cycle_case where cycleId = ? and projectId = ? ");
			if(startDate != null){
				sql.append(" and runTime BETWEEN ? and ?");
			}
			sql.append("  GROUP BY userName,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, cycleId);
			ps.setInt(2, projectId);
			if(startDate != null){
				// Widens the range to whole days. Start date D becomes "D 00:00:00.0" and end date
				// E becomes "E 23:59:59.0", both ends inclusive under BETWEEN.
				ps.setString(3, startDate + " 00:00:00.0");
				ps.setString(4, endDate + " 23:59:59.0");
			}
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			String case_user_name = null;
			while(rs.next()){
				// Merging relies on each user's rows arriving one after another. A user seen again
				// later starts a second object.
				if(case_user_name == null || !case_user_name.equals(rs.getString("userName"))){
					if(case_user_name != null){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("userName", rs.getString("userName"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					case_user_name = rs.getString("userName");
				}
				// runTime is not grouped, so "date" holds one row's value from the user's last
				// group read.
				caseObj.put("date", rs.getString("runTime"));
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",rs.getString("num"));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	/**
	 * Unlike getNextRunCaseId, this matches caseId exactly. It returns that same id when it passes
	 * the user and state filters, else 0.
	 */
	@Override
	public Integer getNextRunCaseIdForDeskTop(String executeUser, Integer runState,Integer projectId,Integer caseId,Integer cycleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Integer returnCaseId = 0;
		try{
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder()
						.append("select caseId from cycle_case where caseId=").append(caseId).append(" and cycleId =").append(cycleId).toString();
			if(!"".equals(executeUser)){
				sql = new StringBuilder(sql).append(" and userName = ?").toString();
			}
			if(runState!=-1){
				sql = new StringBuilder(sql).append(" and runState = ").append(runState).toString();
			}
			sql = new StringBuilder(sql).append(" order by caseId limit 1").toString();
			stmt = conn.prepareStatement(sql);
			if(!"".equals(executeUser)){
				stmt.setString(1, executeUser);
			}
			rset = stmt.executeQuery();
			if(rset.next()){
				returnCaseId = rset.getInt(1);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return returnCaseId;
	}
}
