package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.RoundDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * DAO that runs queries for test plans, cycles and bugs.
 */
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {

	static Log log = LogFactory.getLog(TcPlanDAO.class);

	/**
	 * Supplies the status, severity and priority dictionaries used to label bugs.
	 */
	private IDataDictionaryDAO dataDao = DAOFactory.getInstance().getDataDictionaryDAO();

	/**
	 * Binds each cycle id, wrapped in prefix and suffix, from index upward and returns the next
	 * free index. Example: index 2 with three ids fills 2, 3 and 4 and returns 5.
	 */
	private static int setCycleIds(PreparedStatement pstmt, int index, List<String> cycleIds, String prefix, String suffix) throws SQLException {
		for (String cycleId : cycleIds) {
			pstmt.setString(index++, prefix + cycleId + suffix);
		}
		return index;
	}

	@Override
	public JSONArray qureyBugByVersionNew(List<String> cycleIds, int projectId, int pageIndex, int pageCount, int flag) // 通过版本号和项目id,查询该版本的缺陷列表
			throws SQLException {

		JSONArray arr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// Returns an empty array when there are no cycles. The session opened above is still
			// closed in finally.
			if (cycleIds.size() <= 0) {
				return arr;
			}
			StringBuffer sql = new StringBuffer();
			StringBuffer sbCycle = new StringBuffer();
			for(String cycleId : cycleIds){
				if (sbCycle.length() > 0) {
					sbCycle.append(" or ");
				}
				sbCycle.append("bug.fk_cycle_id = ?");
			}
			
			sql.delete(0, sql.length());
			sql.append("SELECT bug.id bugId, bug.status,bug.date_submitted,bug.last_updated,bug.priority,bug.severity,bug.fk_case_id,bug.category,TIMESTAMPDIFF(HOUR,date_submitted,last_updated) repairTime ");   //查询bug的缺陷状态级别
			sql.append(" from bug_table bug ");
			sql.append(" WHERE bug.project_id = ? and(").append(sbCycle).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			// Parameter 1 is the project id, so the cycle ids are bound from 2.
			pstmt.setInt(1, projectId);
			setCycleIds(pstmt, 2, cycleIds, "", "");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				JSONObject bugJson = new JSONObject();
				bugJson.put("severity", rs.getInt("severity"));
				bugJson.put("priority", rs.getInt("priority"));
				bugJson.put("status", rs.getInt("status"));
				// status and statusId both hold the raw status code.
				bugJson.put("statusId", rs.getInt("status"));
				bugJson.put("bugId", rs.getInt("bugId"));
				bugJson.put("category", rs.getString("category"));
				bugJson.put("date_submitted", rs.getString("date_submitted"));
				bugJson.put("repairTime", rs.getInt("repairTime"));
				arr.add(bugJson);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());      
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return arr;
	}

	@Override
	public JSONObject qureyBugByVersionObj(List<String> cycleIds, int projectId, int pageIndex, int pageCount) // 通过版本号和项目id,分页查询缺陷列表及缺陷总量
			throws SQLException {
		JSONArray arr = new JSONArray();
		JSONObject rj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// With no cycles the result has "arr" and "total" 0. Otherwise the list is under
			// "returnInfo", with "flag" true. There is no catch here, so SQL errors reach the
			// caller.
			if(cycleIds.size() == 0) {
				rj.put("arr", arr);
				rj.put("total", 0);
				return rj;
			}
			StringBuffer sql = new StringBuffer();
			// Dictionary maps turn the stored status, severity and priority codes into display
			// text. A code missing from a map puts null in the output.
			Map<Integer, String> bugStatusMap = dataDao.loadDictionaryDataByPlname("bug_table_status");
			Map<Integer, String> bugSeverityMap = dataDao.loadDictionaryDataByPlname("bug_table_severity");
			Map<Integer, String> bugPriorityMap = dataDao.loadDictionaryDataByPlname("bug_table_priority");
			session = openSession();
			conn = session.connection();
			StringBuffer bugCycle = new StringBuffer();
			for(String cycleId : cycleIds){
				if (bugCycle.length() > 0) {
					bugCycle.append(" or ");
				}
				bugCycle.append(" bt.fk_cycle_id=?");
			}
			// pageIndex counts from 1. The offset is (pageIndex - 1) * pageCount, so page 3 of 20
			// gives "limit 40,20".
			sql.append((new StringBuilder("select bt.id,bt.alias,bt.`status`,bt.priority,"  //查询bug的数据信息
					+ "bt.severity,su.login_id,su.user_name,pc.name as cycleName,tp.name as planName "
					+ "from bug_table bt  "
					+ "INNER JOIN plan_cycle pc on pc.pk_id = bt.fk_cycle_id "
					+ "LEFT JOIN testplan tp on tp.pk_id = pc.plan_id " 
					+ " LEFT JOIN sys_user su on su.id = bt.reporter_id "
					+ " where bt.project_id = ")).append(projectId).toString()).append(" and (").append(bugCycle + ")").append(" limit ").append(((pageIndex - 1) * pageCount)).append(",").append(pageCount);  	
			
					pstmt = conn.prepareStatement(sql.toString());
					setCycleIds(pstmt, 1, cycleIds, "", "");
					rs = pstmt.executeQuery();
					while (rs.next()) {
						JSONObject bugJson = new JSONObject();
						// String.valueOf turns a null login_id or cycle name into the text "null"
						// instead of failing.
						bugJson.put("reporter", (new StringBuilder(String.valueOf(rs.getString("login_id")))).append("【").append(rs.getString("user_name")).append("】").toString());
						bugJson.put("severity", bugSeverityMap.get(rs.getInt("severity")));
						bugJson.put("priority", bugPriorityMap.get(rs.getInt("priority")));
						bugJson.put("status", bugStatusMap.get(rs.getInt("status")));
						bugJson.put("bugName", rs.getString("alias"));
						bugJson.put("bugId", rs.getInt("id"));
						bugJson.put("cycleName", (new StringBuilder(String.valueOf(rs.getString("cycleName")))).append("【").append(rs.getString("planName")).append("】").toString());
						arr.add(bugJson);
					}
					sql.delete(0, sql.length());
					// The count uses the same joins and filter as the page query, so total matches
					// the rows paging runs over. Bugs with no matching plan_cycle are dropped by
					// the INNER JOIN in both.
					sql.append((new StringBuilder("select count(bt.id) from bug_table bt  "
							+ "INNER JOIN plan_cycle pc on pc.pk_id = bt.fk_cycle_id "
							+ "LEFT JOIN testplan tp on tp.pk_id = pc.plan_id " 
							+ " LEFT JOIN sys_user su on su.id = bt.reporter_id "
							+ " where bt.project_id = ")).append(projectId).toString())
							.append(" and (").append(bugCycle + ")");   	//获取bug的数量
					pstmt = conn.prepareStatement(sql.toString());
					setCycleIds(pstmt, 1, cycleIds, "", "");
					rs = pstmt.executeQuery();
					while (rs.next()) {
						rj.put("total", rs.getInt(1));
					}
					rj.put("returnInfo", arr);
					rj.put("flag", true);
					} finally {
						closeSession(rs, pstmt, conn, session);
					}
						return rj;
		}

	public Integer qureyBugCountByVersion(List<String> cycleIds, int projectId, int flag) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb1 = new StringBuffer();
			for(String cycleId : cycleIds){
				if (sb1.length() > 0) {
					sb1.append(" or ");
				}
				// fk_cycle_id holds '#'-delimited ids, so '%#12#%' matches 12 as a whole token, as
				// in "#3#12#", but not "#112#".
				sb1.append(" b1.fk_cycle_id like ?");
			}
			StringBuffer sql = new StringBuffer("select count(id) from bug_table b1").append(" where b1.project_id = ").append(projectId);
			if (sb1.length() > 0) {
				sql.append(" and (").append(sb1).append(")");
			} else {
				// With no cycle ids no query runs and the count is 0.
				return count;
			}
			pstmt = conn.prepareStatement(sql.toString());
			// Each id is wrapped as %#id#% so it matches only a whole '#'-delimited token.
			setCycleIds(pstmt, 1, cycleIds, "%#", "#%");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return count;
	}

	public JSONObject qureyBugCountByVersion(List<String> cycleIds, int projectId) throws SQLException {
		JSONObject user_bug = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			for(String cycleId : cycleIds){
				if (sb.length() > 0) {
					sb.append(" or");
				}
				sb.append(" fk_cycle_id like ?");
			}
			// Counts bugs per reporter in the project's own testcenter_<projectId> schema. Keys
			// are reporter ids and values are counts, both as strings.
			String bug_sql = (new StringBuilder("select b1.reporter_id,count(b1.reporter_id)  from testcenter_"))
					.append(projectId)
					.append(".bug_table b1 where b1.project_id=").append(projectId)
					.append(" and (").append(sb.toString()).append(") group by b1.reporter_id").toString();
			pstmt = conn.prepareStatement(bug_sql);
			setCycleIds(pstmt, 1, cycleIds, "%#", "#%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				user_bug.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return user_bug;
	}

	/**
	 * Runs the given SQL as-is and collects the first column of every row as a string. On error it
	 * logs and returns whatever rows were read before the failure.
	 */
	public List<String> qureyCycleIds(String sql) throws SQLException {
		List<String> cycleIds = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				cycleIds.add(rs.getString(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return cycleIds;
	}

	public Map<String, List<RoundDto>> qureyCaseData(List<String> cycleIds, int projectId) throws SQLException {
		Map<String, List<RoundDto>> cycleList = new HashMap<String, List<RoundDto>>();
		DecimalFormat df = new DecimalFormat("#.##%");
		List<RoundDto> cycItem = null;
		RoundDto reqItem = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String orstr = "";
		for (int i = 0; i < cycleIds.size(); i++) {
			if (i > 0) {
				orstr += " or ";
			}
			orstr += "pcs.cycle_Id = ?";
		}
		String sql = (new StringBuilder(
				"select * from (select pcs.cycle_Id,pc.`name`,rq.RQID,rq.`NAME` rqName,ast.CASE_STATE ,count(ast.case_name) casecount from plan_cycle_set pcs "
						+ "INNER JOIN allset_set ast on pcs.Set_Table_Name = ast.SET_NAME "
						+ "INNER JOIN allcase ac on ast.TABLE_NAME = ac.TABLE_NAME "
						+ "INNER JOIN tc_req_scene trs on ac.fk_scene_id = trs.pk_id "
						+ "INNER JOIN requirement as rq on trs.fk_req_id = rq.RQID "
						+ "LEFT JOIN plan_cycle pc on pcs.cycle_Id = pc.pk_id "
						+ "WHERE ")).append(orstr)    		//查询案例数据，通过循环id
				.append(" GROUP BY pcs.cycle_Id,rq.RQID") 	
				.append(") a1 LEFT JOIN(").append("select pcs.cycle_Id, rq.RQID,count(ast.case_name) unexecuted from plan_cycle_set pcs ")
				.append("INNER JOIN allset_set ast on pcs.Set_Table_Name = ast.SET_NAME ")
				.append("INNER JOIN allcase ac on ast.TABLE_NAME = ac.TABLE_NAME ").append("INNER JOIN tc_req_scene trs on ac.fk_scene_id = trs.pk_id ")
				.append("INNER JOIN requirement as rq on trs.fk_req_id = rq.RQID ").append("WHERE (").append(orstr)
				.append(") and ast.CASE_STATE =0 GROUP BY pcs.cycle_Id,rq.RQID").append(") as a2 on a1.cycle_Id = a2.cycle_Id and a1.RQID = a2.RQID ")
				.append("LEFT JOIN(")
				.append("select pcs.cycle_Id, rq.RQID,count(ast.case_name) defeated from  plan_cycle_set pcs ")
				.append("INNER JOIN allset_set ast on pcs.Set_Table_Name = ast.SET_NAME ").append("INNER JOIN allcase ac on ast.TABLE_NAME = ac.TABLE_NAME ")
				.append("INNER JOIN tc_req_scene trs on ac.fk_scene_id = trs.pk_id ").append("INNER JOIN requirement as rq on trs.fk_req_id = rq.RQID ")
				.append("WHERE (").append(orstr).append(") and ast.CASE_STATE =2 GROUP BY  pcs.cycle_Id,rq.RQID").append(") as a3 on a1.cycle_Id = a3.cycle_Id and a1.RQID = a3.RQID ")
				.append("LEFT JOIN(")
				.append("select  pcs.cycle_Id, rq.RQID,count(ast.case_name) success from  plan_cycle_set pcs ")
				.append("INNER JOIN allset_set ast on pcs.Set_Table_Name = ast.SET_NAME ").append("INNER JOIN allcase ac on ast.TABLE_NAME = ac.TABLE_NAME ")
				.append("INNER JOIN tc_req_scene trs on ac.fk_scene_id = trs.pk_id ").append("INNER JOIN requirement as rq on trs.fk_req_id = rq.RQID ")
				.append("WHERE (").append(orstr).append(") and ast.CASE_STATE =3 GROUP BY  pcs.cycle_Id,rq.RQID").append(") as a4 on a1.cycle_Id = a4.cycle_Id and a1.RQID = a4.RQID ").toString();
		try {
			System.out.println(sql);
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			int paramIndex = 1;
			// The SQL repeats the cycle filter four times (a1 to a4), so the ids are bound four
			// times in a row, each pass starting at the index the last one returned. With 3 ids
			// this fills parameters 1 to 12, and the order must match the order of the filters in
			// the text.
			for (int n = 0; n < 4; n++) {
				paramIndex = setCycleIds(pstmt, paramIndex, cycleIds, "", "");
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				reqItem = new RoundDto();
				reqItem.setCaseCount(rs.getInt("casecount"));
				reqItem.setExcuteNoThroughCount(rs.getInt("defeated"));
				reqItem.setExcuteThroughCount(rs.getInt("success"));
				reqItem.setNoExcuteCount(rs.getInt("unexecuted"));
				reqItem.setReqName(rs.getString("rqName"));
				// Pass rate is success over case count, shown as a percentage with up to two
				// decimals. Example: 7 of 9 gives "77.78%".
				reqItem.setExcuteThroughPro((df.format((double) Double.parseDouble((new StringBuilder(String.valueOf(reqItem.getExcuteThroughCount()))).toString())
						/ Double.parseDouble((new StringBuilder(String.valueOf(reqItem.getCaseCount()))).toString()))));
				// Results are grouped by cycle name, not by id, so cycles sharing a name end up in
				// one list.
				if (cycleList.containsKey(rs.getString("name"))) {
					cycleList.get(rs.getString("name")).add(reqItem);
				} else {
					cycItem = new ArrayList<RoundDto>();
					cycItem.add(reqItem);
					cycleList.put(rs.getString("name"), cycItem);
				}
			}
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return cycleList;
	}

	public void updateCycleIdByBugId(JSONObject param) throws SQLException {
		int projectId = param.getInt("projectId");
		int cycleId = param.getInt("id");
		JSONArray bugIds = param.getJSONArray("bugIds");
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			for (Object obj : bugIds) {
				JSONObject bugJson = JSONObject.fromObject(obj);
				// Appends the cycle id and a trailing '#' to the bug's fk_cycle_id list, which the
				// LIKE '%#id#%' searches match. Running it twice for the same bug adds the id
				// twice.
				String sql = (new StringBuilder("update testcenter_")).append(projectId)
						.append(".bug_table t1 set t1.fk_cycle_id=concat(t1.fk_cycle_id,'").append(cycleId).append("#') where t1.id=")
						.append(bugJson.getInt("bugId")).append(" and t1.project_id=").append(projectId).toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
			}
			// All updates are committed together once the loop ends. Any failure rolls back the
			// whole batch instead of keeping part of it.
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	public JSONObject getBugStatuId() { //获取缺陷状态中关闭、挂起对应的id
		System.out.println("查询缺陷状态-------------");
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject result = new JSONObject();
		// Both ids default to 0 when no matching status row is found.
		result.put("close", 0);
		result.put("hangup", 0);
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select tx_index,tx_desc from tx_pklistmemo where plname ='bug_table_status' and (tx_desc ='挂起' or tx_desc ='已挂起' or tx_desc ='已关闭' or tx_desc ='关闭')";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				if ("关闭 ".equals(rs.getString("tx_desc")) || "已关闭 ".equals(rs.getString("tx_desc"))) {
					result.put("close", rs.getInt("tx_index"));
				} else if ("挂起 ".equals(rs.getString("tx_desc")) || "已挂起 ".equals(rs.getString("tx_desc"))) {
					result.put("hangup", rs.getInt("tx_index"));
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return result;
	}

	@Override
	public JSONArray queryPlanProcessInfo(Integer planId, Integer projectId) throws SQLException {
			Connection conn = null;
			Session session = null;
			PreparedStatement pstmt = null;
			ResultSet rset = null;
			JSONArray jsonArr = new JSONArray();
			try {
					session = openSession();
					conn = session.connection();
					//统计案例执行进度
					String sqlstr = "select pc.name,cc.cycleId,cc.runstate,count(runState) count from cycle_case cc  JOIN plan_cycle pc on cc.cycleId = pc.pk_id  where pc.plan_id = ?  GROUP BY cycleId,runState ORDER BY cycleId";
					log.debug(sqlstr);
					pstmt = conn.prepareStatement(sqlstr);
					pstmt.setInt(1, planId);
					rset = pstmt.executeQuery();
					JSONObject json = null;
					 Integer cycleId = null;
					while (rset.next()){
						// Rows come ordered by cycleId, so each cycle's rows are consecutive. A
						// new object is started when the id changes, and the finished one is added
						// then, with the last added after the loop.
						if(cycleId == null || !cycleId.equals(rset.getInt(2))){
							if(cycleId != null){
								jsonArr.add(json);
							}
								json = new JSONObject();
								json.put("cycleName", rset.getString(1));
								json.put("cycleId",rset.getString(2));
								json.put("exectedCaseNum",0);
								json.put("noExectedCaseNum", 0);
								cycleId = rset.getInt(2);
						}
						// Runstate 0 is the not-executed count. Every other state adds to
						// exectedCaseNum, and each state's count is also kept under its own key.
						// Example: states 0/1/2 with counts 3/4/2 give noExectedCaseNum 3,
						// exectedCaseNum 6 and keys "0":3, "1":4, "2":2.
						if(rset.getInt(3) == 0){
							json.put("noExectedCaseNum",rset.getInt(4));
						}else{
							json.put("exectedCaseNum", json.getInt("exectedCaseNum") + rset.getInt(4));
						}
						json.put(rset.getString(3), rset.getInt(4));
					}
					if(json != null){
						jsonArr.add(json);
					}
					return jsonArr;
			} finally {
					closeSession(rset, pstmt, conn, session);
			}
	}
}
