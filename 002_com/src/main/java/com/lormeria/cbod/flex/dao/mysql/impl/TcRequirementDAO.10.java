package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.norvono.webteller.appbean.UUIDHexGenerator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * DAO that builds a version, its plans and their cycles from one JSON request, and copies allcase
 * rows and their steps into the manual case tables.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

	static Log log = LogFactory.getLog(TcRequirementDAO.class);


	/**
	 * Returns 0 when created, 1 when a version named verName already exists (nothing is written),
	 * and -1 on SQLException after rolling back. Everything runs in one transaction, so the
	 * version, plans, requirement links and cycles are committed together.
	 */
	public int createTestSystem(JSONObject param) {
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String verName = param.getString("verName");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			JSONArray planList = (JSONArray) param.get("plan");
			Integer review = param.getInt("review");
			Map<String, JSONArray> cycReq = new HashMap<String, JSONArray>();
			Map<String, JSONArray> planReq = new HashMap<String, JSONArray>();
			JSONArray verReq = new JSONArray();

			//检索需求
			JSONObject plan = null,cyc;
			JSONArray cycList,reqList;
			for(int h =0;h<planList.size();h++){
				plan = (JSONObject) planList.get(h);
				cycList = (JSONArray) plan.get("cycList");

				if(cycList != null && cycList.size() > 0){
					for(int g = 0;g<cycList.size();g++){
						cyc = (JSONObject) cycList.get(g);
						reqList = (JSONArray) cyc.get("reqList");
						if(reqList != null && reqList.size() > 0){
							//检索出需求节点下的所有需求

							reqList = getRequirement(reqList,conn,projectId);


							// Requirement lists are keyed by cycle and plan name, so two entries
							// with the same name share one merged list.
							cycReq.put(cyc.getString("name"), reqList);
							if(planReq.containsKey(plan.getString("name"))){
								// list1 is the same array stored in cycReq for that plan's first
								// cycle, so this merge changes that entry as well.
								JSONArray list1 = planReq.get(plan.getString("name"));
								// removeAll before addAll keeps each requirement once; one matched
								// by several cycles is moved to the end instead of being
								// duplicated.
								list1.removeAll(reqList);
								list1.addAll(reqList);
								planReq.put(plan.getString("name"), list1);
							}
							else{
								planReq.put(plan.getString("name"),reqList);
							}
						}
					}
				}
			}

			// The version's requirements are the deduplicated union of all plan lists.
			for(String key:planReq.keySet()){
				JSONArray list = planReq.get(key);
				verReq.removeAll(list);
				verReq.addAll(list);
			}

			boolean bol = isPlanExists(conn, verName,0,"",projectId);
			if(!bol){

				//创建版本
				TestPlan plan1 = new TestPlan();
				plan1.setPlanName(verName);
				plan1.setCreatedUser(userName);
				plan1.setCreatedDate(StringUtil.getNowDate());
				plan1.setPlanType(1);

				//添加计划并创建主结点
				String[] tmp = addPlan(plan1,projectId, conn);
				// tmp[0] is the new plan's key and tmp[1] its tier. A key of 0 or less skips all
				// child inserts, but the commit still runs.
				int pkId = Integer.valueOf(tmp[0]);
				String ver_tier = tmp[1];

				//版本需求
				if(pkId > 0 && verReq.size() > 0)
					addVersionReq(pkId,verName,verReq,projectId,conn);


				TestPlan plan2;
				if(pkId > 0){
					//创建计划
					int setGroupId = 0;
					for(int p = 0;p<planList.size();p++){
						JSONObject pitem = (JSONObject) planList.get(p);
						plan2 = new TestPlan();
						plan2.setPlanName(pitem.getString("name"));
						plan2.setCreatedUser(userName);
						plan2.setCreatedDate(StringUtil.getNowDate());
						plan2.setPlanType(2);
						// Giving each plan the version's tier places it under the version node.
						plan2.setTier(ver_tier);
						String[] cycTmp = addPlan(plan2, projectId,conn);
						int planId = Integer.valueOf(cycTmp[0]);
						//计划关联需求

						reqList = planReq.get(pitem.getString("name"));
						// Only plans whose cycles matched at least one requirement get requirement
						// links.
						if(reqList != null && planId > 0){
							if(reqList.size()>0)
							addPlanReq(planId,pitem.getString("name"),reqList,projectId,conn);
						}

						if(planId > 0){
							//创建周期
							cycList = (JSONArray) pitem.get("cycList");
							if(cycList != null && cycList.size() > 0){
								for(int g = 0;g<cycList.size();g++){
									JSONObject citem = (JSONObject) cycList.get(g);
									TestPlanCycle planCycle = new TestPlanCycle();
									planCycle.setPlanId(planId);
									planCycle.setName(citem.getString("name"));
									// If a date fails to parse, the error is logged and the cycle
									// is still inserted with that date unset.
									try {
										planCycle.setStartDate(StringUtil.getDbTimestamp(citem.getString("cycleStartDate")));
										planCycle.setEndDate(StringUtil.getDbTimestamp(citem.getString("cycleEndDate")));
									} catch (ParseException e) {
										log.error(e.getMessage());
										e.printStackTrace();
									}
									planCycle.setCycleState(0);
									planCycle.setCycleType(1);
									planCycle.setParentId(0);

									planCycle.setCreatedUser(userName);
									planCycle.setCreatedDate(StringUtil.getNowDate());
									int cycId = this.addPlanCycle(planCycle, projectId, conn);
								}
							}
						}
					}
				}
				conn.commit();
				return 0;
			}
			else{
				return 1;
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			this.connRollBack(conn);
			return -1;
		}finally{
			closeSession(null, null, conn, session);
		}
	}


	//更新计划关联用例状态
	private void updateCaseState(String tableName,Integer projectId,int type,Connection conn) throws SQLException{

		PreparedStatement pstmt = null;
		String sql = "update allcase acase,allset_set aset set run_state = 1," +
					 "aset.case_state = 0 where acase.project_id = aset.project_id and acase.table_name =aset.table_name" +
					 " and aset.table_name = ?" +
					 " and aset.project_id = ?";
		try{
			if(type == 1)
				sql += " and acase.run_state != 2";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2,projectId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 更新周期状态
	 */
	private void updateCycleState(Integer cycleSetId,Integer stateValue,Connection conn,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		StringBuilder sql = new StringBuilder();
		sql.append("update plan_cycle set cycle_state = ");
		sql.append(stateValue);
		sql.append(" where pk_id = (select cycle_Id from plan_cycle_set where pk_id = ?)");
		try{
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 更新周期集状态
	 */
	private void updatePlanCycleSetState(Integer cycleSetId,Connection conn,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		String sql = "update plan_cycle_set set cycle_state = 1 where pk_id = ?";
		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	//插入测试计划关联用例到用例手工库baseinfo表中
	private void copyCaseToHandRun(Map<String,HandleTestCase> handCaseMap,Integer projectId,Connection conn) throws SQLException{
		//批量导入testcase基本信息表中
		insertHandleTest(handCaseMap.values(),conn,projectId);

		//批量导入步骤
		insertStepBath(handCaseMap,projectId,conn);

	}

	//批量导入测试步骤到测试步骤基本信息表中
	private void insertStepBath(Map<String,HandleTestCase> htcMap,Integer projectId,Connection conn) throws SQLException{

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuilder paramSql = new StringBuilder()
		. append("select contant,seq,expected_result,description,table_name from ")
		. append("manualcase where project_id=")
		. append(projectId);
		try{
			List<HandleTestStep> list = new ArrayList<HandleTestStep>();
			HandleTestStep ht = null;


			StringBuilder valueSql = new StringBuilder("");
			List<String> tableNames = new ArrayList<String>();
			Set<String> keySet = htcMap.keySet();
			int count = 0;
			// Table names are sent 1000 placeholders per query, which keeps each OR list bounded;
			// any remainder is queried after the loop.
			for(String _tableName : keySet){
				if (valueSql.length() > 0){
		            valueSql.append(" OR ");
		        }
				valueSql.append("table_name=?");
				tableNames.add(_tableName);
		        count++;
		        if (count % 1000 == 0) {
		        	pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
		        	for(int i = 0;i<tableNames.size();i++){
		        		pstmt.setString(i + 1, tableNames.get(i));
		        	}
		        	rset = pstmt.executeQuery();
		        	while(rset.next()){
		        		ht = new HandleTestStep();
		        		String tableName = rset.getString("table_name");
		        		//获取发布到手工库测试计划产生的唯一编号
		        		String caseId = htcMap.get(tableName.trim()).getCaseid();
						ht.setCaseId(caseId);
						ht.setCaseSteps(rset.getString(1));
						ht.setCaseExpectedResult(rset.getString(3));
						ht.setCaseStepsSeq(rset.getInt(2));
						ht.setDescription(rset.getString(4));

						list.add(ht);
		        	}

		            // Resetting the clause, the names and the counter starts the next chunk with
		            // parameter index 1.
		            valueSql.delete(0, valueSql.length());
		            tableNames.clear();
		            count = 0;
		        }
			}
			if(count >0){
				pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
				for(int i = 0;i<tableNames.size();i++){
					pstmt.setString(i + 1, tableNames.get(i));
				}
	        	rset = pstmt.executeQuery();
	        	while(rset.next()){
	        		ht = new HandleTestStep();
	        		String tableName = rset.getString("table_name");
	        		//获取发布到手工库测试计划产生的唯一编号
	        		String caseId = htcMap.get(tableName.trim()).getCaseid();
					ht.setCaseId(caseId);
					ht.setCaseSteps(rset.getString(1));
					ht.setCaseExpectedResult(rset.getString(3));
					ht.setCaseStepsSeq(rset.getInt(2));
					ht.setDescription(rset.getString(4));
					list.add(ht);
	        	}
			}

			String sql = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result,description) values (?,?,?,?,?)";
			count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestStep _ht : list){
				pstmt.setString(1, _ht.getCaseId());
				pstmt.setString(2, _ht.getCaseSteps());
				pstmt.setInt(3, _ht.getCaseStepsSeq());
				pstmt.setString(4, _ht.getCaseExpectedResult());
				pstmt.setString(5, _ht.getDescription());
				pstmt.addBatch();
				count++;
	            // Sends every 100 rows. The final executeBatch sends the rest, including all rows
	            // when there are fewer than 100.
	            if (count % 100 == 0) {
	                pstmt.executeBatch();
	            }
			}
			pstmt.executeBatch();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	//批量导入testcase到测试用例基本信息表中
	private void insertHandleTest(Collection<HandleTestCase> htcList,Connection conn,Integer projectId) throws SQLException{

		PreparedStatement pstmt = null;
		// Positional insert: the 15 values must match the table's column order. Positions 6, 7, 11
		// and 12 are always null.
		String sql = "insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try{
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestCase htc : htcList){
				pstmt.setString(1, htc.getCaseid());
				pstmt.setString(2, htc.getCaseusername());
				pstmt.setString(3, htc.getCasename());
				pstmt.setString(4, htc.getVersion());
				pstmt.setInt(5, htc.getCasestate());
				pstmt.setDate(6,null);
				pstmt.setDate(7,null);
				pstmt.setString(8,htc.getPlanid());
				pstmt.setString(9, htc.getGroupsetname());
				pstmt.setString(10,htc.getTablename());
				pstmt.setString(11,null);
				pstmt.setString(12,null);
				pstmt.setString(13, htc.getDescription());
				pstmt.setString(14, htc.getPrecondition());
				pstmt.setInt(15, htc.getSourceCaseId());
				pstmt.addBatch();
				count++;
	            // Sends every 30 rows; the last executeBatch sends the remainder.
	            if (count % 30 == 0) {
	                pstmt.executeBatch();
	            }
			}
			pstmt.executeBatch();
			log.debug(sql);
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	//关联时定期执行日期
	public void insertRunPlanDate(List<String[]> caseList,Integer projectId,Integer cycleId,String userName,Connection conn) throws SQLException {
			//	关闭自动提交
			conn.setAutoCommit(false);

			PreparedStatement pstmt = null;
			String sql = "insert into cycle_case(cycleId,caseId,runState,projectId,expectRunTime,addTime) values(?,?,?,?,?,?)";
			try{
			    // expectRunTime gets today's date only; addTime gets the full timestamp. Both are
			    // the same for every row in the batch.
			    java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
			    String date=df.format(new java.util.Date());

			    java.text.SimpleDateFormat nowDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    String now=nowDate.format(new java.util.Date());

				pstmt = conn.prepareStatement(sql);
				for(int i = 0 ;i<caseList.size();i++){
					pstmt.setInt(1,cycleId);
					// Index 2 of each entry is the case pk_id, as getCaseClazz builds {name,
					// table_name, pk_id}. A non-numeric value throws NumberFormatException.
					pstmt.setInt(2, Integer.parseInt(caseList.get(i)[2]));
					pstmt.setInt(3, 0);
					pstmt.setInt(4, projectId);
					pstmt.setString(5, date);
					pstmt.setString(6, now);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				log.debug(sql);
			}catch(SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				log.error(e.getMessage());
				throw e;
			}finally{
				closeSession(null, pstmt, null, null);
			}
		}

	//遍历考查节点项下所有的用例
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String setName,Integer type,Connection conn,String runID)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try{
			//查询用例信息
			StringBuffer sql = new StringBuffer().
			append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition").append(" from allcase acase inner join ").
			append(" (select table_Name from allset_set where project_id = ? and set_name = ?) aset ").
			append(" on acase.table_name = aset.table_name where acase.project_id = ?");


			if(type == 1){
				sql.append(" and acase.run_state != 2");
			}

			// Leaves out cases already copied for this run (table_name present as demand_id), so
			// repeated publishing adds only new cases.
			sql.append(" and acase.table_name not in(select demand_id from mcm_case_baseinfo where group_run_id=?)");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);

				pstmt.setString(4, runID);


			rset = pstmt.executeQuery();
			while(rset.next()){
				HandleTestCase hcase = new HandleTestCase();
				// Each copied case gets a fresh UUID, which becomes the case_id its steps are
				// stored under.
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(runID);
				// Keyed by table_name, so rows sharing a table_name collapse into the last one
				// read.
				handCaseMap.put(hcase.getTablename(), hcase);
			}
			return handCaseMap;
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	//遍历考查节点项下所有的用例
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String planId,String setName,Integer type,Connection conn)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try{
			//查询用例信息
			StringBuffer sql = new StringBuffer().
			append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition,created_User").append(" from allcase acase inner join ").
			append(" (select table_Name from allset_set where project_id = ? and set_name = ?) aset ").
			append(" on acase.table_name = aset.table_name where acase.project_id = ?");


			if(type == 1){
				sql.append(" and acase.run_state != 2");
			}

				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);



			rset = pstmt.executeQuery();
			while(rset.next()){
				HandleTestCase hcase = new HandleTestCase();
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(planId);
				hcase.setCaseusername(rset.getString(9));
				handCaseMap.put(hcase.getTablename(), hcase);
			}
			return handCaseMap;
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * Returns the run_id recorded for the cycle set, or null if none exists. Only the first row is
	 * read.
	 */
	public String checkSetIsRun(Integer cycleId,Connection conn,Integer projectId) throws SQLException{
		String runId = null;
		PreparedStatement pstmt =null;
		ResultSet rset = null;
		String sql = "select run_id from mcm_run_baseinfo where cycle_Set_Id = ?";
		try{

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				runId = rset.getString(1);
			}

		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}

	//获取需求下的所有需求
	private JSONArray getRequirement(JSONArray reqList,Connection conn,Integer projectId) throws SQLException{
		JSONArray list = new JSONArray();

		JSONObject reqItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		StringBuffer sb = new StringBuffer();

		for(int i = 0;i<reqList.size();i++){
			if(sb.length()>0){
				sb.append(" or ");
			}
			sb.append("tier like ?");
		}

		try{
			StringBuilder sql = new StringBuilder("select rqid,tier,`name` from requirement where default6 = '2' and project_id = ? and (").append(sb).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i = 0;i<reqList.size();i++){
				JSONObject item = (JSONObject) reqList.get(i);
				// Placeholder 1 is projectId, so tier parameters start at index 2.
				pstmt.setString(i + 2, String.valueOf(item.get("tier")) + "%");
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				reqItem = new JSONObject();
				reqItem.put("id", rset.getInt(1));
				reqItem.put("tier", rset.getString(2));
				reqItem.put("reqName", rset.getString(3));

				list.add(reqItem);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	//用例关联时添加周期集
	private synchronized int addSetToCycle(Integer cycId,String setName,String set_Name,String userName,Integer projectId,Connection conn) throws SQLException{

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = "insert into plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)";
			pstmt= conn.prepareStatement(sql);
			pstmt.setInt(1,cycId);
			pstmt.setString(2,setName);
			pstmt.setString(3,set_Name);
			pstmt.setInt(4, 0);
			pstmt.setString(5, userName);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.setInt(7, projectId);
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			int keyVal;
			if(rset.next()){
				keyVal = rset.getInt(1);
			}else{
				return 0;
			}

			return keyVal;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * Returns {name, table_name, pk_id} for each case linked to the given requirement ids. An
	 * empty reqList returns an empty list without querying.
	 */
	private List<String[]> getCaseClazz(JSONArray reqList, Integer projectId,Connection conn) throws SQLException{
		List<String[]> caseList = new ArrayList<String[]>();
		String[] caseItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try{
			if(reqList.size()>0){
				JSONObject obj = null;
				StringBuffer sb = new StringBuffer();
				for(int i = 0; i<reqList.size();i++){
					obj = (JSONObject) reqList.get(i);

					if(sb.length() > 0)
						sb.append(" or ");
					// ids are read with getInt, so only numbers are concatenated into the SQL.
					sb.append(" ac.RQID = ").append(obj.getInt("id"));
				}
				StringBuilder sql = new StringBuilder("select ac.`NAME`,ac.TABLE_NAME,ac.pk_id from allcase as ac INNER JOIN where ac.project_id = ").
									append(projectId).append(" and(").append(sb).append(")");
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseItem = new String[]{rset.getString("name"),rset.getString("table_Name"),rset.getString("pk_id")};
					caseList.add(caseItem);
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}

		return caseList;
	}

}
