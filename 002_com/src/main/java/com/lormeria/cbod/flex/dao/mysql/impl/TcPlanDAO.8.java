package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Raw JDBC over the connection of a Hibernate session; each method releases what it opened in
 * finally.
 */
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {
    static Log log =LogFactory.getLog(TcPlanDAO.class);
	public JSONArray queryRunCycleCase(List<String> cycleIds, Integer planId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			// An empty list returns before any query, and the session is still closed in finally;
			// the ids themselves are not used in the SQL, plan_id picks the cycles.
			if (cycleIds == null || cycleIds.size() == 0) {
				return jsonArr;
			}
			String sqlstr = "select pc.name,cc.cycleId,cc.runstate,cc.userName,count(runstate),su.login_id,su.user_name from cycle_case cc "
					+ "  INNER JOIN plan_cycle pc on cc.cycleId = pc.pk_id "
					+ "  LEFT JOIN sys_user su on su.login_id = cc.userName "
					+ " where pc.plan_id = ? and cc.userName is not null GROUP BY cycleId,userName,runstate";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planId);
			rset = pstmt.executeQuery();
			JSONObject json = null;
			Integer cycleId = null;
			String userName = "";
			while (rset.next()) {
				// Rows of one cycle and user fold into one object only while they arrive next to
				// each other; a repeat later in the result starts a second object.
				if (cycleId == null
						|| !cycleId.equals(rset.getInt(2))
						|| !userName.equals(rset.getString(4))) {
					if (cycleId != null) {
						// The previous object is stored only when a new cycle or user begins; the
						// last one is added after the loop.
						jsonArr.add(json);
					}
					json = new JSONObject();
					json.put("cycleName", rset.getString(1));// cycleName
					json.put("cycleId", rset.getString(2));// cycleId
					//运行人分为两块
					json.put("runUser", rset.getString("login_id") + "【" + rset.getString("user_name") + "】");
					json.put("bugNum", 0);
					json.put("caseNum", 0);
					cycleId = rset.getInt(2);
					userName = rset.getString(4);
				}
				// Each run state becomes its own key holding that state's count, and caseNum sums
				// them; counts 3 and 2 give caseNum 5.
				json.put(rset.getString(3), rset.getString(5));// runstate
				json.put("caseNum", json.getInt("caseNum") + rset.getInt(5));// caseNum
			}
			if (json != null) {
				jsonArr.add(json);
			}
			//查询缺陷数量
			sqlstr = "SELECT COUNT(b.id),p.pk_id,su.login_id,su.user_name FROM plan_cycle p " +
					" LEFT JOIN bug_table b ON b.fk_cycle_id = p.pk_id " +
					" LEFT JOIN sys_user su on su.id = b.reporter_id " +
					" WHERE p.Plan_Id = ? AND b.project_id = ? GROUP BY p.pk_id,b.reporter_id";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				for (Object object : jsonArr) {
					JSONObject o = (JSONObject)object;
					// The label is rebuilt exactly as on line 60, so both formats must change
					// together or bug counts never match and stay 0.
					if (o.getString("cycleId").equals(rset.getString(2)) && o.getString("runUser").equals(rset.getString(3)+"【"+rset.getString(4)+"】")) {
						o.put("bugNum", rset.getInt(1));
					}
				}
			}
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
		return jsonArr;
	}
	

	public void addCycleCase(Integer cycleId,Integer projectId,List<String[]> caseList) throws SQLException{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			StringBuffer sql = new StringBuffer("select caseId from cycle_case where cycleId = ? ");
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" caseId = ?");
			}
			// An empty caseList leaves the query unfiltered; nothing is then removed and nothing
			// inserted.
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			Map<String, String> existMap = new HashMap<String, String>();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			int paramIndex = 2;
			for (String[] arr : caseList) {
				pstmt.setString(paramIndex++, arr[3]);
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				existMap.put(rset.getString(1), "");
			}
			Iterator<String[]> it = caseList.iterator();
			while (it.hasNext()) {
				String[] str = it.next();
				// Removes cases already in the cycle from the caller's own list, so afterwards the
				// caller holds only the ones inserted.
				if (existMap.containsKey(str[3])) {
					it.remove();
				}
			}
			sql.delete(0, sql.length());
			sql.append("insert into cycle_case(cycleId,caseId,runState,projectId,addtime) values(?,?,0,?,?)");
			pstmt = conn.prepareStatement(sql.toString());
			for (String[] arr : caseList) {
				pstmt.setInt(1, cycleId);
				// arr[3] must be a numeric id, otherwise valueOf throws before the batch runs.
				pstmt.setInt(2, Integer.valueOf(arr[3]));
				pstmt.setInt(3, projectId);
				pstmt.setString(4, StringUtil.getNow1());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	//将用例移交到计划组执行
	public void addCaseManual(int projectId, List<String[]> caseList, int cycleId, Connection conn) throws SQLException {
		boolean isCommit = false;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Without a connection the method opens, commits and closes its own; with one, the
			// caller keeps commit and close.
			if (conn == null) {
				session = openSession();
				conn = session.connection();
				isCommit = true;
			}
			// This also turns off auto-commit on a caller's connection and leaves it off, so
			// commit then belongs to the caller.
			conn.setAutoCommit(false);
			StringBuffer sb = new StringBuffer();
			List<ManualCase> listCaseManual = new ArrayList<ManualCase>();
			ManualCase manual = null;
			// Joining cycle_case supplies cc.id, so the cases must already be in the cycle (as
			// addCycleCase does) or nothing is copied.
			StringBuffer sql = new StringBuffer("SELECT cc.id,mc.* FROM manualcase mc " +
					"LEFT JOIN allcase ac ON mc.table_name=ac.TABLE_NAME AND ac.PROJECT_ID=mc.project_id " +
					"INNER JOIN cycle_case cc ON cc.caseId=ac.pk_id AND cc.projectId=ac.PROJECT_ID " +
					"WHERE mc.project_id=? and cc.cycleId = ?");
			//导入手工用例sql
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" mc.table_name = ?");
			}
			// With an empty caseList no filter is added, so every matching case in the cycle is
			// copied.
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			int paramIndex = 3;
			for (String[] arr : caseList) {
				ps.setString(paramIndex++, arr[1]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				manual = new ManualCase();
				manual.setSequence(rs.getInt("mc.seq"));
				manual.setStep(rs.getString("mc.contant"));
				manual.setTableName(rs.getString("mc.table_name"));
				manual.setExpectedResult(rs.getString("mc.expected_result"));
				manual.setDesigner(rs.getString("mc.designer"));
				manual.setAuditor(rs.getString("mc.auditor"));
				manual.setPrecondition(rs.getString("mc.precondition"));
				manual.setDescription(rs.getString("mc.description"));
				manual.setCycleCaseId(rs.getInt("cc.id"));
				listCaseManual.add(manual);
			}
			// The INSERT ... SELECT statements below copy ac.* and fm.* by position, so their
			// column lists must follow the column order of allcase and file_manage after cycleId.
			sql.delete(0, sql.length());
			sb.delete(0, sb.length());
			//复制用例到sceneallcase sql
			sql.append("INSERT INTO sceneallcase (cycleId,pk_id,fk_scene_id,PROJECT_ID,RQID,GROUP_NAME,`NAME`,TABLE_NAME,VERSION,DESCRIPTION,AUDITING_STATE,precondition,is_Invalidation,case_RBT,created_User,created_Date,DEFAULT1,DEFAULT2,DEFAULT3,parent_id,`level`,tier,run_state,Case_Req_Impact,Case_order_Id,attribute_1,attribute_2,attribute_3,attribute_4,attribute_5,attribute_6,attribute_7,attribute_8,attribute_9,attribute_10,attribute_11,attribute_12,attribute_13,attribute_14,attribute_15,attribute_16,attribute_17,attribute_18,attribute_19,attribute_20,attribute_21,attribute_22,attribute_23,attribute_24,attribute_25,attribute_26,attribute_27,attribute_28,attribute_29,attribute_30) " +
					"SELECT cc.cycleId,ac.* FROM allcase ac " +
					"INNER JOIN cycle_case cc ON cc.caseId=ac.pk_id AND cc.projectId=ac.PROJECT_ID WHERE ac.project_id=? and cc.cycleId = ?");
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" ac.pk_id = ?");
			}
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			paramIndex = 3;
			for (String[] arr : caseList) {
				ps.setString(paramIndex++, arr[3]);
			}
			ps.execute();
			
			sql.delete(0, sql.length());
			sb.delete(0, sb.length());
			//复制附件  sql
			sql.append("INSERT INTO scenecasefile(cycleId,id,ProjectId,Module_type,Module_Id,File_name,File_desc,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource,default1,default2,default3,default4,default5,remark)" +
					"SELECT cc.cycleId,fm.* FROM file_manage fm INNER JOIN cycle_case cc " +
					"ON cc.caseId=fm.Module_Id AND cc.projectId=fm.ProjectId " +
					"WHERE fm.Module_type=4 AND cc.projectId=? and cc.cycleId = ?");
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" cc.caseId = ?");
			}
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			paramIndex = 3;
			for (String[] arr : caseList) {
				ps.setString(paramIndex++, arr[3]);
			}
			ps.execute();
			
			sql.delete(0, sql.length());
			sql.append("insert into scenemanualcase (seq,contant,project_id,seq_case_id,table_name," +
					"expected_result,designer,auditor,precondition,description) values " +
					"(?,?,?,?,?,?,?,?,?,?)");
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < listCaseManual.size(); i++) {
				int m = 1;
				ManualCase mcase = listCaseManual.get(i);
				ps.setInt(m++, mcase.getSequence());
				ps.setString(m++, mcase.getStep());
				ps.setInt(m++, projectId);
				ps.setInt(m++, mcase.getCycleCaseId());
				ps.setString(m++, mcase.getTableName());
				ps.setString(m++, mcase.getExpectedResult());
				ps.setString(m++, mcase.getDesigner());
				ps.setString(m++, mcase.getAuditor());
				ps.setString(m++, mcase.getPrecondition());
				ps.setString(m++, mcase.getDescription());
				ps.addBatch();
				// Flushes at i = 100, 200 and so on, so the first batch holds 101 rows; line 277
				// sends the rest.
				if (i > 0 && i % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			if (isCommit) {
				conn.commit();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			if(isCommit){
				closeSession(conn,session);
			}
			// The connection is closed above only when this method opened it.
			closeSession(rs,ps,null,null);
		}
	}
	
    /**
     * Loads the cycle's current case ids first so both lookups can skip cases already in it.
     */
    public List<String[]> getCaseClazz(List<String> groupTierList,List<Integer> caseIdList,Integer projectId,Integer cycleId,int review) throws SQLException{
    	Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			session = openSession();
			conn = session.connection();
			List<Integer> cycleCase = new ArrayList<Integer>();
			StringBuffer sql = new StringBuffer();
			sql.append("select caseId from cycle_case where cycleId = ? and projectId = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				cycleCase.add(rset.getInt(1));
			}
			caseList = getCaseByGroupId(groupTierList,conn, projectId, cycleId, review, cycleCase);
			List<String[]> tmpList = getCaseById(caseIdList, conn, projectId, cycleCase);
			// Null only when neither lookup produced a list; a case matching both a tier and an id
			// appears twice.
			if (caseList != null) {
				if (tmpList != null) {
					caseList.addAll(tmpList);
				}
			} else {
				caseList = tmpList;
			}
			return caseList;
		}finally{
			closeSession(null,null,conn,session);
		}
	}
	
	public List<String[]> getCaseByGroupId(List<String> groupTierList,Connection conn,Integer projectId,Integer cycleId,int review, List<Integer> cycleCase) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if (groupTierList != null && groupTierList.size() > 0) {
				StringBuffer sql = new StringBuffer();
				sql.append("select ac.name,ac.table_name,ac.pk_id,auditing_state from allcase ac where level=1 and ac.project_id= ? and (");
				int i = 0;
				for (String tier : groupTierList) {
					if (i > 0) {
						sql.append(" or ");
					}
					i++;
					sql.append("ac.tier like ?");
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				int paramIndex = 2;
				for (String tier : groupTierList) {
					// Prefix match; a % or _ inside a tier still acts as a wildcard.
					pstmt.setString(paramIndex++, tier + "%");
				}
				rset = pstmt.executeQuery();
				while (rset.next()) {
					// The list is created on the first row, so null means no match and an empty
					// list means every row was filtered out.
					if (caseList == null) {
						caseList = new ArrayList<String[]>();
					}
					// With review 1, only cases whose auditing_state is 2 are kept.
					if(!(review == 1 && rset.getInt("auditing_state") != 2)){
						// skip cases already in the cycle
						if(!cycleCase.contains(rset.getInt("pk_id"))){
							// Same layout that addCycleCase and addCaseManual read: slot 1
							// table_name, slot 3 pk_id, slot 2 left empty.
							caseList.add(new String[] { rset.getString(1),rset.getString(2),"",rset.getString(3)});
						}
					}
				}
			}
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}
	
	public List<String[]> getCaseById(List<Integer> caseIdList,Connection conn,Integer projectId,List<Integer> cycleCase) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if (caseIdList != null && caseIdList.size() > 0) {
				caseList = new ArrayList<String[]>(caseIdList.size());
				StringBuffer sql = new StringBuffer();
				sql = new StringBuffer().append("select name,table_name,pk_id from allcase where project_id = ? and (");
				int i = 0;
				for (Integer pkId : caseIdList) {
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					// Ids go into the SQL as integer text; only the project id is bound.
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if(!cycleCase.contains(rset.getInt("pk_id"))){
						caseList.add(new String[] { rset.getString(1),rset.getString(2), "", rset.getString(3) });
					}
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}
    
    public JSONObject loadCycleByCase(Integer projectId,String userNmae){
    	JSONObject resultObj = new JSONObject();
    	Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<TestPlan> cycList = new ArrayList<TestPlan>();
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			StringBuffer sql = new StringBuffer("select DISTINCT(cycleId),pc.name,plan_id from cycle_case as cc " +
					"LEFT JOIN plan_cycle as pc on cc.cycleId = pc.pk_id  where userName = ? and projectId = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, userNmae);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlan plan = new TestPlan();
				plan.setPkId(rset.getInt("cycleId"));
				plan.setPlanName(rset.getString("name"));
				plan.setParentId(rset.getInt("plan_id"));
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				// A null plan_id reads as 0 here.
				sb.append("pk_id = ").append(rset.getInt("plan_id"));
				cycList.add(plan);
			}
			// verList, planList and cycList are set only when the user has cycles; runStateList is
			// always set.
			if (cycList.size() > 0) {
				List<TestPlan> planList = new ArrayList<TestPlan>();
				sql.delete(0, sql.length());
				sql.append("select pk_id,name,tier,default4 from testplan where (default4 = 0 or default4 = 1) and planType = 2 and project_Id = ? and (").append(sb).append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				sb.delete(0, sb.length());
				while (rset.next()) {
					TestPlan plan = new TestPlan();
					plan.setPkId(rset.getInt("pk_id"));
					plan.setPlanName(rset.getString("name"));
					plan.setTier(rset.getString("tier"));
					plan.setPlanStatus(rset.getString("default4"));
					planList.add(plan);
					if (sb.length() > 0) {
						sb.append(" or ");
					}
					// Throws when a tier is null or shorter than three characters; planType 1 rows
					// are matched by those first three characters.
					sb.append("tier = '").append(rset.getString("tier").substring(0, 3)).append("'");
				}
				List<TestPlan> verList = new ArrayList<TestPlan>();
				sql.delete(0, sql.length());
				if (sb.length() > 0) {
					sql.append("select pk_id,name,tier from testplan where planType = 1 and project_Id = ? and (").append(sb).append(")");
					pstmt = conn.prepareStatement(sql.toString());
					pstmt.setInt(1, projectId);
					rset = pstmt.executeQuery();
					while (rset.next()) {
						TestPlan plan = new TestPlan();
						plan.setPkId(rset.getInt("pk_id"));
						plan.setPlanName(rset.getString("name"));
						plan.setTier(rset.getString("tier"));
						verList.add(plan);
					}
				}
				
				resultObj.put("verList", verList);
				resultObj.put("planList", planList);
				resultObj.put("cycList", cycList);
			}
			sql.delete(0, sql.length());
			JSONArray ra = new JSONArray();
			sql.append("SELECT tx_value,tx_desc,display,default1 FROM tx_pklistmemo WHERE plname='case_run_state'");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				JSONObject jo = new JSONObject();
				jo.put("id", rset.getString(1));
				jo.put("label", rset.getString(2));
				jo.put("runColor", rset.getString(3));
				jo.put("default1", rset.getString(4));
				ra.add(jo);
			}
			resultObj.put("runStateList",ra);
			return resultObj;
		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return resultObj;
    }

}
