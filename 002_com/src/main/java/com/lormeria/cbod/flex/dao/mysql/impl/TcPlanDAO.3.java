package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * DAO for assigning test sets to plan cycles and reading run, case and user data for them. Each
 * call opens its own Hibernate session, uses its JDBC connection, and hands the resources to
 * closeSession.
 */
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {

	static Log log = LogFactory.getLog(TcPlanDAO.class);
	
	// 查询该周期下尚未分配的集
	@Override
	public List<TestPlanCycleSet> getAllSet(Integer projectId, String qstr, Integer cycleId) throws SQLException {
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer()
			.append("select a.* from")
			//匹配表里取出需要的表名
			.append(" (select name,table_Name from allset where table_name is not null and project_id = ?) a")
			.append(" left join")
			//该周期下已经分配好的表名
			.append(" (SELECT name,set_table_name FROM plan_cycle_set where cycle_id = ?) b")
			.append(" on a.table_name = b.set_table_name where ");
			
			if(qstr != null && !"".equals(qstr)){
				sql.append(" a.name like ? and ");
			}
			// The left join plus "set_table_name is null" keeps only sets not yet assigned to this
			// cycle; at most 20 rows come back.
			sql.append("set_table_name is null  limit 20");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			// Must test the same condition as the clause append above, or placeholder 3 is either
			// unbound or missing.
			if(qstr != null && !"".equals(qstr)){
				// Wrapped as a contains match, e.g. "abc" becomes "%abc%"; any % or _ inside qstr
				// also acts as a wildcard.
				pstmt.setString(3, "%" + qstr + "%");
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setSet_Name(rset.getString(1));
				caseTmp.setTableName(rset.getString(2));
				allcaseList.add(caseTmp);
			}
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return allcaseList;
	}

	// cycleId 计划周期ID 用于匹配出该周期中的所有计划集
	@Override
	public List<TestPlanCycleSet> getAllSetloadCycleSetList(Integer cycleId,
			Integer projectId) throws SQLException {
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer()
			.append("SELECT pk_id,name,set_table_name,cycle_state FROM plan_cycle_set where cycle_id = ?");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setPkId(rset.getInt(1));
				caseTmp.setSet_Name(rset.getString(2));
				caseTmp.setTableName(rset.getString(3));
				caseTmp.setCycleState(rset.getInt(4));
				allcaseList.add(caseTmp);
			}
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return allcaseList;
	}

	//把集分配到周期,返回新记录的ID
	@Override
	public synchronized List<Integer> addSetToCycle(List<TestPlanCycleSet> list, String userName, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		
    	PreparedStatement pstmt = null;
    	ResultSet rset = null; 
    	
    	List<Integer> idList = new ArrayList<Integer>();
    	
    	try {
    		
    		//打开数据库链接
    		session = openSession();
    		conn = session.connection();
    		
    		//设置事务 
    		conn.setAutoCommit(false); 
    		
    		String sql = "insert into plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)";
    		pstmt = conn.prepareStatement(sql);
    		
    		for (TestPlanCycleSet tmpSet : list) {
    			pstmt.setInt(1, tmpSet.getCycleId());
    			pstmt.setString(2, tmpSet.getSet_Name());
    			pstmt.setString(3, tmpSet.getTableName());
    			// New rows always start with cycle_state 0 and the current day formatted as
    			// yyyy-MM-dd.
    			pstmt.setInt(4, 0);
    			pstmt.setString(5, userName);
    			pstmt.setString(6, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    			pstmt.setInt(7, projectId);
    			pstmt.execute();
        	}
    		
    		conn.commit(); 
    		
    		//通过表名获取刚刚插入到数据库的id
    		Map<String,Integer> keyMap = new HashMap<String, Integer>();
    		sql = "select pk_Id,set_table_name from plan_cycle_set where cycle_id = ?";
    		pstmt = conn.prepareStatement(sql);
			// Reads back every row of the first item's cycle, so all items are expected to share
			// one cycle id; an empty list throws here, after an empty commit.
			pstmt.setInt(1, list.get(0).getCycleId());
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				// Keyed by set_table_name, so if one table name occurs twice in the cycle, the row
				// read last wins.
				keyMap.put(rset.getString(2), rset.getInt(1));
			}
			
			// Ids come back in input order; items whose table name finds no row are skipped, so
			// the result can be shorter than the input.
			for (TestPlanCycleSet tmpSet : list) {
				Integer id = keyMap.get(tmpSet.getTableName());
				if(id != null){
					idList.add(id);
				}
    		}
			
    		return idList;
    	} finally {
    		closeSession(rset, pstmt, conn, session); 
    	}
	}
	
	//按父ID查询子集
	@Override
	public List<JSONObject> getSetByParentId(List<Integer> ListId,
			Integer projectId) {
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONObject json = null;
		
		StringBuilder str = new StringBuilder();
		
		// Builds "parent_id = 1 or parent_id = 2" straight from the ids. An empty list leaves the
		// SQL ending in "where", the query throws, and the caught exception leaves an empty
		// result.
		for (Integer setId : ListId) {
			if(str.length() > 0){
				str.append(" or ");
			}
			str.append("parent_id = ").append(setId);
		}
		
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = new StringBuilder("select pk_id,name,table_name,level from allset where ")
					.append(str.toString()).toString();
			
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				json = new JSONObject();
				json.put("id", rset.getInt(1));
				json.put("name", rset.getString(2));
				json.put("tableName", rset.getString(3));
				json.put("level", rset.getInt(4));
				result.add(json);
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return result;
	}
	
	//查询集下的用例
	@Override
	public List<String[]> getCaseByTestSet(JSONArray setlist, Integer projectId) {
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<String[]> result = new ArrayList<String[]>();
		
		String[] arr = null;
		
		StringBuilder str = new StringBuilder();
		List<String> tableNames = new ArrayList<String>();
		
		for (int i = 0; i < setlist.size(); i++) {
			JSONObject item = (JSONObject) setlist.get(i);
			// Each set adds two placeholders, table name then project id, and the binding loop
			// below must follow the same order. An empty setlist leaves the SQL ending in "where",
			// so the caught exception gives an empty result.
			if(str.length() > 0){
				str.append(" or ");
			}
			tableNames.add(item.getString("tableName"));
			str.append("ass.SET_NAME = ?")
			.append(" and c.PROJECT_ID = ?");
		}
		
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer("select DISTINCT c.name,c.TABLE_NAME,c.pk_id from allset_set as ass ")
					.append("INNER JOIN allcase as c on ass.TABLE_NAME = c.TABLE_NAME and ass.PROJECT_ID = c.PROJECT_ID ")
					.append("where ").append(str);
			pstmt = conn.prepareStatement(sql.toString());
			int index = 1;
			for (String tableName : tableNames) {
				pstmt.setString(index++, tableName);
				// The project id is bound as a string.
				pstmt.setString(index++, String.valueOf(projectId));
			}
			
			rset = pstmt.executeQuery();
			while(rset.next()){
				// Slot 2 is always an empty string; pk_id sits in slot 3.
				arr = new String[]{rset.getString(1), rset.getString(2), "", rset.getString(3)};
				result.add(arr);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return result;
	}
	
	//从周期中删除已分配的集
	@Override
	public synchronized void deleteSetFromCycle(List<TestPlanCycleSet> list, Integer projectId) throws SQLException {
    	
    	Connection conn = null;
		Session session = null;
		
    	PreparedStatement pstmt = null;
    	ResultSet rset = null; 
    	
    	try {
    		
    		//打开数据库链接
    		session = openSession();
    		conn = session.connection();
    		
    		//设置事务 
    		conn.setAutoCommit(false); 
    		
    		String sql = "delete from plan_cycle_set where pk_id = ?";
    		
    		pstmt = conn.prepareStatement(sql);
    		
    		// All deletes go in one batch and are committed together. An SQLException is logged
    		// and rethrown to the caller.
    		for (TestPlanCycleSet tmpSet : list) {
    			pstmt.setInt(1, tmpSet.getPkId());
    			pstmt.addBatch();
        	}
    		pstmt.executeBatch();
    		
    		conn.commit(); 
    		
    	} catch(SQLException ex){
    		log.error(ex.getMessage());
			log.error(ex.getMessage());
    		throw ex;
    	}finally {
    		
    		closeSession(rset, pstmt, conn, session); 
    	}
    	
	}
	
	//根据项目ID和周期集ID查询run_id
	@Override
	public String getRunId(Integer runProId,Integer cycleSetId) throws SQLException {
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String runId = "";
		
		String sql = "select run_id from mcm_run_baseinfo where RUN_PROJECT_ID = ? and CYCLE_SET_ID = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, runProId);
		ps.setInt(2, cycleSetId);
		rs = ps.executeQuery();
		// Only the first matching run_id is used; "" is returned when there is none.
		if(rs.next()){
			runId = rs.getString("run_id");
		}
		
		closeSession(rs, ps, conn, session);
		
		return runId;
	}
	
	//计划周期流水All
	@Override
	public List<Object[]> loadCycleProcess(Integer runProId, Integer cycleSetId,
			Integer projectId) throws SQLException {
		
		List<Object[]> list = new ArrayList<Object[]>();
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sb = new StringBuffer();
			sb.append("\tselect run.*,mcb.case_state,mcb.case_User_name,mcb.case_startTime from").append(" (")
			  .append(" SELECT run_id,plan_run_name,run_name,pcs.name,run_perform_starttime FROM plan_cycle_set pcs inner join mcm_run_baseinfo mrb ")
			  .append("on pcs.project_id = mrb.run_project_id and pcs.pk_id = mrb.cycle_set_id ") 
			  .append(" where pcs.project_id = ? and pcs.cycle_id = ?")
			  .append(" ) run").append(" inner join")
			  .append(" mcm_case_baseinfo mcb on run.run_id = mcb.group_run_id");
			
			pstmt = conn.prepareStatement(sb.toString());
			// runProId is bound to pcs.project_id and cycleSetId to pcs.cycle_id.
			pstmt.setInt(1,runProId);
			pstmt.setInt(2,cycleSetId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				Object[] ob = new Object[6];
				// Column 1 of run.* is run_id.
				ob[0] = rset.getString(1);
				ob[1] = rset.getString("run_name");
				ob[2] = rset.getString("plan_run_name");
				ob[3] = rset.getString("case_state");
				ob[4] = rset.getString("case_User_name");
				// Read with getDate, so the value is a java.sql.Date.
				ob[5] = rset.getDate("case_startTime");
				list.add(ob);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		
		return list;
	}
	
	//加载列信息
	@Override
	public JSONArray getCaseState(Integer projectId) throws SQLException {
		 
		JSONArray list = new JSONArray();
		JSONObject item = null;
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = "select tx_index,tx_desc from tx_pklistmemo where plname ='mcm_run_log_casestate'";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				item = new JSONObject();
				item.put("id", rset.getInt(1));
				// The field key is "P" plus the index, e.g. index 3 gives "P3".
				item.put("field", new StringBuilder("P").append(rset.getInt(1)).toString());
				item.put("name", rset.getString(2));
				list.add(item);
			}
			
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		
		return list;
	}
	
	//加载周期下的执行用户和用例创建用户
	@Override
	public JSONObject loadUserInfo(Integer projectId, Integer cycleId) {
		
		JSONObject resultObj = new JSONObject();
		// flag stays true unless an SQLException occurs, in which case errorInfo is set as well.
		resultObj.put("flag", true);
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		JSONArray list = new JSONArray();
		
		JSONObject user = null;
		
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer("select DISTINCT cc.userName,su.user_name from cycle_case as cc ")
					.append("INNER JOIN sys_user as su on cc.userName = su.login_id where cc.projectId = ? and cc.cycleId =?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			
			rset = pstmt.executeQuery();
			while(rset.next()){
				user = new JSONObject();
				user.put("userName", rset.getString(1));
				user.put("realName", rset.getString(2));
				// The display name is the login id followed by the real name in 【】; String.valueOf
				// turns a null login id into "null".
				user.put("name", new StringBuilder(String.valueOf(rset.getString(1))).append("【")
						.append(rset.getString(2)).append("】")
						.toString());
				list.add(user);
			}
			
			resultObj.put("exeuser", list);
			user = null;
			list.clear();
			sql.delete(0, sql.length());
			
			// LEFT JOIN keeps creators with no sys_user row. Their real name is null, and it is
			// appended to the display name as "null".
			sql.append("select DISTINCT ac.created_User,su.user_name from cycle_case as cc ")
			.append("INNER JOIN allcase as ac on cc.caseId = ac.pk_id and cc.projectId = ac.PROJECT_ID ")
			.append("LEFT JOIN sys_user as su on ac.created_User = su.login_id ")
			.append("where cc.projectId = ? and cc.cycleId = ? ");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			
			rset = pstmt.executeQuery();
			while(rset.next()){
				user = new JSONObject();
				user.put("userName", rset.getString(1));
				user.put("realName", rset.getString(2));
				user.put("name", new StringBuilder(String.valueOf(rset.getString(1))).append("【")
						.append(rset.getString(2)).append("】")
						.toString());
				list.add(user);
			}
			resultObj.put("createduser", list);
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			resultObj.put("flag", false);
			resultObj.put("errorInfo","加载用户失败!");
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rset, pstmt, conn, session); 
		}
		
		return resultObj;
	}
	
	//周期追踪——经过Id查询集列表
	@Override
	public List<Map<String, String>> getRunLogInfoByCycleId(int projectId,
			int cycleId) throws SQLException {
		
		List<Map<String, String>> runLogList = new ArrayList<Map<String, String>>();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(
				"SELECT lr.run_plan_name,lr.run_name,lr.run_owner_uname,lr.run_starttime,lr.run_endtime,lr.run_log_id FROM plan_cycle_set as cs");
		sql.append(" inner join mcm_run_log_baseinfo as lr on cs.pk_id = lr.cycle_set_id");
		sql.append(" where cs.project_id = ? and lr.project_id = ?")
				.append(" and cs.cycle_Id = ?");
		ps = conn.prepareStatement(sql.toString());
		
		ps.setInt(1, projectId);
		// The same project id filters both the cycle set table and the run log table.
		ps.setInt(2, projectId);
		ps.setInt(3, cycleId);
		rs = ps.executeQuery();
		while (rs.next()) {
			Map<String, String> runLog = new HashMap<String, String>();
			runLog.put("setName", rs.getString(1));
			runLog.put("runName", rs.getString(2));
			runLog.put("executeName", rs.getString(3));
			runLog.put("startTime", rs.getString(4));
			runLog.put("endTime", rs.getString(5));
			runLog.put("runLogId", rs.getString(6));
			runLogList.add(runLog);
		}
		
		closeSession(rs, ps, conn, session);

		return runLogList;
	}	
	
	//根据Id拿到周期名和计划名
	@Override
	public Map<String, String> getPlanAndCycleByCycleId(Integer cycleId,
			Integer projectId) {
		
		Map<String, String> map = new HashMap<String, String>();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			
			StringBuffer sql = new StringBuffer();
			conn = session.connection();
			sql.append("SELECT p.name,c.name,p.tier FROM plan_cycle as c inner join testplan as p ")
			.append("on c.plan_id = p.pk_id where project_id = ? and c.pk_id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			if(rs.next()){
				map.put("planName", rs.getString(1));
				map.put("cycleName", rs.getString(2));
				map.put("planTier", rs.getString(3));
			}
			rs.close();
			ps.close();
			
			sql = new StringBuffer();
			
			// The plan whose tier equals the first three characters of this plan's tier supplies
			// versionName. If no plan row was found, planTier is null and this throws; a tier
			// shorter than three characters throws too. Both end in the catch, so the method
			// returns null.
			String tier = map.get("planTier").substring(0, 3);
			sql.append("select name from testplan where project_id = ? and tier = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setString(2, tier);
			rs = ps.executeQuery();
			if(rs.next()){
				map.put("versionName", rs.getString(1));
			}

			// The map is returned here; null comes back only after an exception.
			return map;
		}catch(Exception ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return null;
	}
	
	@Override
	public int getReqNumByProjectId(int projectId) throws SQLException {
		
		int reqNum = 0;
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(
				"SELECT count(rqid) FROM requirement where project_id = ?");
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		
		// count always yields one row, so reqNum is 0 when the project has no requirements.
		if (rs.next()) {
			reqNum = rs.getInt(1);
		}

		closeSession(rs, ps, conn, session);
		
		return reqNum;
	}
	
	@Override
	public JSONArray getPlanByVersionId(JSONObject param, Integer projectId)
			throws SQLException {

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		JSONArray planArr = new JSONArray();
		try {
			String tier = param.getString("tier");
			ps = conn.prepareStatement(new StringBuilder("select pk_id,name,Estimate_StartDate,Estimate_EndDate from testplan where tier like ?")
					.append(" and tier != ?").toString());
			// Matches plans whose tier starts with the given tier but is not that tier itself,
			// e.g. "001" matches "001002" but not "001".
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			
			rs = ps.executeQuery();
			JSONObject plan = null;
			while(rs.next()){
				plan = new JSONObject();
				plan.put("planId", rs.getInt(1));
				plan.put("planName", rs.getString(2));
				plan.put("planStartTime", rs.getString(3));
				plan.put("planEndTime", rs.getString(4));
				planArr.add(plan);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return planArr;
	}
	
	/**
	 * 获取每个计划下的用例执行情况
	 */
	@Override
	public JSONArray countPlanCaseByVersionId(JSONObject param, Integer projectId)
			throws SQLException {

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		JSONArray planArr = new JSONArray();
		try {
			
			String tier = param.getString("tier");
			ps = conn.prepareStatement(new StringBuilder(
					"select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.planId as planId from")
					.append(" (select rl.run_log_id as runLogId,cs.planId as planId from")
					.append(" (select cs.pk_id as planCycleId,c.planId from plan_cycle_set as cs inner join")
					.append(" (SELECT c.pk_id as id,c.plan_id as planId FROM testplan as p inner join plan_cycle as c ")
					.append("on p.pk_id = c.plan_id where tier like ? and tier != ?) as c ")
					.append("on cs.cycle_id = c.id) as cs inner join mcm_run_log_baseinfo as rl ")
					.append("on rl.cycle_set_id = cs.planCycleId) as r inner join mcm_case_log_baseinfo as cl ")
					.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			// Same tier filter as getPlanByVersionId. Each row is one case log entry, reached
			// through plan, cycle, cycle set and run log.
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			while(rs.next()){
				
				caseObj = new JSONObject();
				caseObj.put("planId", rs.getString("planId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				planArr.add(caseObj);
				
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return planArr;
	}
	
}
