package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.AllprojectDto;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Queries go through the raw JDBC connection of a Hibernate session, and closeSession in each
 * finally block releases them.
 */
public class ProjectDAO extends DbConnection implements IProjectDAO {
	private static Log log = LogFactory.getLog(ProjectDAO.class);

	/**
	 * 功能描述：获取验收报告-数据
	 * 
	 * @param projectId
	 *            项目id
	 * @return JSONObject
	 */
	@SuppressWarnings("rawtypes")
	public JSONObject getAcceptanceReport(String projectId) throws Exception {
		// Builds the acceptance report as one JSON object. All queries share one connection, and
		// statement and result set are reassigned per query. On any exception the message and the
		// current SQL are logged and the exception is rethrown.
		JSONObject json = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			session = this.openSession();
			conn = session.connection();
			sql.delete(0, sql.length());
			String typeIds = "";
			// 查询项目信息 项目类型！
			sql.append("SELECT pe.id,pe.code,pe.name,testType,DATE_FORMAT(pe.expected_start_date,'%Y-%m-%d') start_time,DATE_FORMAT(pe.expected_complete_date,'%Y-%m-%d') end_time "
					+ ",su.user_name,pav.* FROM pm_eps pe LEFT JOIN project_attribute_value pav ON pe.id=pav.project_id LEFT JOIN sys_user su ON pe.responsible_user=su.id WHERE pe.id=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			// If the joins return several rows, the values from the last row are kept.
			while (rs.next()) {
				json.put("projectName", rs.getString("pe.name")); // 项目名称
				json.put("start_time", rs.getString("start_time")); // 项目期望开始时间
				json.put("compelet_time", rs.getString("end_time")); // 项目期望结束时间
				json.put("manager", rs.getString("su.user_name")); // 项目经理
				json.put("rq", rs.getString("pe.code")); // 项目的rq号
				typeIds = rs.getString("testType");
			}
			sql.delete(0, sql.length());
			Map<String, String> testType = new HashMap<String, String>();
			// 查询项目测试类型
			sql.append("SELECT tx_index,tx_desc from tx_pklistmemo WHERE plname='project_test_type'");
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				testType.put(rs.getString("tx_index"), rs.getString("tx_desc"));
			}
			json.put("testType", "");
			// Both the stored list and each key are wrapped in commas so only whole ids match:
			// "1,13" becomes ",1,13,", which contains ",1," but not ",3,". Selected types go to
			// the front with select 0; the others are appended with select 1.
			if (!testType.isEmpty() && typeIds != null && typeIds != "") {
				typeIds = new StringBuilder(",").append(typeIds).append(",")
						.toString();
				JSONArray type = new JSONArray();
				for (String key : testType.keySet()) {
					JSONObject tjson = new JSONObject();
					if (typeIds.contains(new StringBuilder(",").append(key)
							.append(",").toString())) {
						tjson.put("select", 0);
						tjson.put("typeName", testType.get(key));
						type.add(0, tjson);
					} else {
						tjson.put("select", 1);
						tjson.put("typeName", testType.get(key));
						type.add(tjson);
					}
				}
				json.put("testType", type.toString());
			}
			JSONArray arr = new JSONArray();
			JSONObject reqJson = new JSONObject();
			sql.delete(0, sql.length());
			// 查询需求编号和名称 .. 按照层级倒序
			sql.append("select RQID,`NAME`,tier from requirement where PROJECT_ID = ? ORDER BY tier DESC");
			String tier = "";
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Rows arrive ordered by tier descending. A requirement is listed only when its
				// tier differs from the previous row's and is not shorter. The first row is listed
				// unless its tier is empty, since the tracker starts as "".
				if (tier.equals(rs.getString("tier"))) {
					// 层级相同，说明是非叶子节点 不显示
				} else if (rs.getString("tier").length() < tier.length()) {
					// 层级变小 以前的需求是非叶子节点 不显示
				} else {
					reqJson.put("rqid", rs.getString("RQID"));
					reqJson.put("reqName", rs.getString("name"));
					arr.add(reqJson);
				}
				tier = rs.getString("tier");
			}
			json.put("reqArr", arr);
			int allcaseCount = 0;// case规划数量
			int allrunCaseCount = 0;// case执行总数
			int allplanCaseCount = 0;// 测试计划总体用例数量
			Map<String, Integer> reqmap = new HashMap<String, Integer>();
			Map<String, Integer> runCaseMap = new HashMap<String, Integer>();
			Map<String, String> reqTier = new HashMap<String, String>();
			sql.delete(0, sql.length());
			// 查询case总数
			sql.append("select COUNT(pk_id) count from allcase where level = '1' and PROJECT_ID = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				allcaseCount = allcaseCount + rs.getInt("count");
			}
			sql.delete(0, sql.length());
			// case执行总数
			sql.append("SELECT COUNT(DISTINCT caseId) count from cycle_case where runState <>0 and projectId = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				allrunCaseCount = allrunCaseCount + rs.getInt("count");
			}
			sql.delete(0, sql.length());
			// 查询需求相关的用例数
			sql.append("SELECT COUNT(ac.pk_id) count,rq.`NAME`,rq.RQID,rq.tier,ac.run_state FROM allcase ac  INNER JOIN requirement rq ON ac.RQID = rq.RQID AND ac.PROJECT_ID = rq.PROJECT_ID  WHERE ac. LEVEL = 1 AND ac.PROJECT_ID = ? GROUP BY rq.RQID,ac.run_state");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Column 3 is RQID. Counts from the per-run_state groups are summed per
				// requirement.
				if (reqmap.containsKey(rs.getString(3))) {
					reqmap.put(rs.getString(3), reqmap.get(rs.getString(3))
							+ rs.getInt(1));
				} else {
					reqmap.put(rs.getString(3), rs.getInt(1));
				}
				// Only groups with a nonzero run_state add to the executed count.
				if (rs.getInt("ac.run_state") != 0) {
					if (runCaseMap.containsKey(rs.getString(3))) {
						runCaseMap.put(rs.getString(3),
								runCaseMap.get(rs.getString(3)) + rs.getInt(1));
					} else {
						runCaseMap.put(rs.getString(3), rs.getInt(1));
					}
				}
				reqTier.put(rs.getString(4), rs.getString(3));
			}
			sql.delete(0, sql.length());
			Map<String, Integer> reqCaseMap = new HashMap<String, Integer>();
			// 执行计划内用例数
			sql.append("select rq.RQID,rq.`NAME`,COUNT(DISTINCT ac.pk_id) count "
					+ "FROM sceneallcase ac  INNER JOIN requirement rq ON ac.RQID=rq.RQID AND ac.PROJECT_ID=rq.PROJECT_ID  where ac.level=1 AND ac.PROJECT_ID=? GROUP BY rq.RQID");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				String str = rs.getString("RQID");
				reqCaseMap.put(str, rs.getInt("count"));
			}
			sql.delete(0, sql.length());
			// 该项目下本次测试计划总用例数
			sql.append("select COUNT(DISTINCT pk_id) as count from sceneallcase where project_id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				allplanCaseCount = rs.getInt("count");
			}
			sql.delete(0, sql.length());
			int passCase = 0;// 通过用例数
			String caseInfo = "";
			// 按照执行状态分组统计计划内用例数，无状态描述的记为未执行
			sql.append("SELECT ac.run_state,tp.tx_desc,COUNT(DISTINCT ac.pk_id) FROM sceneallcase ac  LEFT JOIN tx_pklistmemo tp ON tp.plname='case_run_state' AND ac.run_state=tp.tx_value "
					+ " WHERE ac.PROJECT_ID=? GROUP BY ac.run_state");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Zero-count groups add nothing. A run_state with no description in the lookup is
				// reported as not executed, and only the "通过" description adds to passCase.
				if (rs.getInt(3) != 0 && rs.getString(2) == null) {
					caseInfo = new StringBuilder(caseInfo).append("未执行:")
							.append(rs.getInt(3)).append("个；").toString();
				} else if (rs.getInt(3) != 0 && rs.getString(2) != null) {
					if ("通过".equals(rs.getString(2))) {
						passCase = passCase + rs.getInt(3);
					}
					caseInfo = new StringBuilder(caseInfo)
							.append(rs.getString(2)).append("：")
							.append(rs.getInt(3)).append("个；").toString();
				}
			}
			// Compares level-1 cases with distinct planned cases of any level. With 50 cases and
			// 42 planned, "未加入计划:8个." is appended.
			if (allcaseCount - allplanCaseCount != 0) {
				caseInfo = new StringBuilder(caseInfo).append("未加入计划:")
						.append(allcaseCount - allplanCaseCount)
						.append("个.").toString();
			}
			Map<String, Integer> reqBugMap = new HashMap<String, Integer>();
			sql.delete(0, sql.length());
			// 该项目需求相关bug数量
			sql.append("SELECT COUNT(DISTINCT bt.id),rq.`NAME`,rq.RQID FROM bug_table bt  LEFT JOIN cycle_case cc ON cc.caseId=bt.fk_case_id AND cc.projectId=bt.project_id "
					+ " LEFT JOIN allcase ac ON ac.pk_id=cc.caseId AND ac.PROJECT_ID=cc.projectId "
					+ " LEFT JOIN requirement rq ON ac.RQID=rq.RQID AND ac.PROJECT_ID=rq.PROJECT_ID "
					+ " WHERE rq.RQID!='' AND bt.project_id=? GROUP BY rq.RQID");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				reqBugMap.put(rs.getString(3), rs.getInt(1));
			}
			sql.delete(0, sql.length());
			// 该项目每个需求测试时间
			sql.append("SELECT DISTINCT rq.RQID ,rq.`NAME`,cch.run_user,DATE_FORMAT(cch.run_date,'%Y-%m-%d') run_date FROM allcase ac "
					+ " INNER JOIN requirement rq ON ac.project_id=rq.project_id AND ac.RQID=rq.RQID "
					+ " INNER JOIN cycle_case cc ON ac.pk_id=cc.caseId AND ac.PROJECT_ID=cc.projectId "
					+ " INNER JOIN cycle_case_history cch ON cc.id=cch.fk_id WHERE ac.level=1 AND ac.PROJECT_ID=? "
					+ " ORDER BY rq.RQID ,rq.NAME");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			Map<String, Integer> runmap = new HashMap<String, Integer>();
			int count = 0;// 测试需求天数
			// Rows are ordered by RQID, so one requirement's rows are adjacent and the shared
			// counter works per requirement. It restarts at 1 on the first row of each RQID.
			// Because of DISTINCT, one day counts once per executing user: two users on one day
			// give 2.
			while (rs.next()) {
				if (runmap.containsKey(rs.getString(1))) {
					String string = rs.getString(1);
					count++;
					runmap.put(string, count);
				} else {
					count = 1;
					runmap.put(rs.getString(1), count);
				}
			}
			JSONObject reqjson = new JSONObject();
			// Every listed requirement gets all five counts, with 0 where a map has no entry for
			// its RQID.
			for (int i = 0; i < arr.size(); i++) {
				reqjson = arr.getJSONObject(i);
				reqjson.put("caseCount",
						reqmap.get(reqjson.getString("rqid")) == null ? 0 : reqmap.get(
								reqjson.getString("rqid")).intValue()); // 用例数
				reqjson.put("planCaseCount",
						reqCaseMap.get(reqjson.getString("rqid")) == null ? 0
								: reqCaseMap.get(reqjson.getString("rqid"))
										.intValue()); // 计划内用例数
				reqjson.put("runCount",
						runCaseMap.get(reqjson.getString("rqid")) == null ? 0
								: runCaseMap.get(reqjson.getString("rqid"))
										.intValue()); // 已执行用例数
				reqjson.put("RunDayCount", runmap.get(reqjson.getString("rqid")) == null ? 0 :runmap.get(reqjson.getString("rqid")).intValue()); // 执行天数
				reqjson.put("bugCount", reqBugMap
						.get(reqjson.getString("rqid")) == null ?0:reqBugMap
						.get(reqjson.getString("rqid")).intValue()); // bug数量
			}
			json.put("list", arr.toString());
			sql.delete(0, sql.length());
			// 执行人 每天
			sql.append("SELECT cch.run_user,DATE_FORMAT(cch.run_date,'%Y-%m-%d') run_date,cch.pk_id "
					+ " FROM  cycle_case cc INNER JOIN cycle_case_history cch ON cc.id=cch.fk_id WHERE cc.projectId=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			int caseCount = 0;// 执行的用例总次数
			int runCount = 0;// 按执行人和日期去重后的次数
			Set set = new HashSet();
			// caseCount counts every history row. runCount counts distinct user-plus-date keys;
			// String.valueOf turns a null user into "null", so such rows still share a key per
			// date.
			while (rs.next()) {
				caseCount++;
				if (!set.contains(new StringBuilder(String.valueOf(rs.getString(1))).append(
						rs.getString(2)).toString())) {
					runCount++;
				}
				set.add(new StringBuilder(String.valueOf(rs.getString(1))).append(
						rs.getString(2)).toString());
			}
			json.put("reqCount", arr.size());// 需求数量
			json.put("allcaseCount", allcaseCount);// case总数
			json.put("allplanCaseCount", allplanCaseCount);// 计划内用例总数
			json.put("passCase", passCase);// 通过的用例数
			// Coverage is planned over all cases, run rate is executed over planned, and pass rate
			// is passed over executed.
			json.put("caseCoverPercent", StringUtil
					.getDoubleString(allplanCaseCount, allcaseCount));// case覆盖率
			json.put("caseRunPercent", StringUtil
					.getDoubleString(allrunCaseCount, allplanCaseCount));// case执行率
			json.put("casePassPercent", StringUtil.getDoubleString(passCase,
					allrunCaseCount));// case通过率
			json.put("caseCount", caseCount);// 执行的用例总次数
			json.put("runCount", runCount);// 按执行人和日期去重后的次数
			json.put("caseInfo", caseInfo);// 用例执行详情
			sql.delete(0, sql.length());
			Map<String, int[]> bugmap = new HashMap<String, int[]>();
			String noCloseId = "";
			int[] i = null;
			// bug等级统计
			sql.append("SELECT bt.id,bt.status,bt.priority,tp.tx_desc,tp1.tx_desc FROM bug_table bt "
					+ " LEFT JOIN tx_pklistmemo tp ON bt.priority=tp.tx_index "
					+ " LEFT JOIN tx_pklistmemo tp1 ON bt.status=tp1.tx_index "
					+ " WHERE tp.plname='bug_table_priority' AND tp1.plname='bug_table_status' AND bt.project_id=? ORDER BY bt.id");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			// Per priority description, slot 0 counts closed bugs, slot 1 counts not-a-bug, and
			// slot 2 counts every other status. Ids in slot 2 are appended with a trailing comma,
			// e.g. "12,15,".
			while (rs.next()) {
				if (bugmap.containsKey(rs.getString("tp.tx_desc"))) {
					int[] j = bugmap.get(rs.getString("tp.tx_desc"));
					if ("关闭".equals(rs.getString("tp1.tx_desc")))
						j[0] = j[0] + 1;
					else if ("非缺陷".equals(rs.getString("tp1.tx_desc")))
						j[1] = j[1] + 1;
					else {
						j[2] = j[2] + 1;
						noCloseId = new StringBuilder(noCloseId).append(
								rs.getString("bt.id")).append(",").toString();
					}
					bugmap.put(rs.getString("tp.tx_desc"), j);
				} else {
					i = new int[3];
					if ("关闭".equals(rs.getString("tp1.tx_desc")))
						i[0] = 1;
					else if ("非缺陷".equals(rs.getString("tp1.tx_desc")))
						i[1] = 1;
					else {
						i[2] = 1;
						noCloseId = new StringBuilder(noCloseId).append(
								rs.getString("bt.id")).append(",").toString();
					}
					bugmap.put(rs.getString("tp.tx_desc"), i);
				}
			}
			JSONArray bugarr = new JSONArray();
			JSONObject bugjson = new JSONObject();
			int closeCount = 0;
			int notBug = 0;
			int notClose = 0;
			for (String key : bugmap.keySet()) {
				int[] bugCount = bugmap.get(key);
				bugjson.put("reqlevel", key);
				bugjson.put("count", bugCount[0] + bugCount[1] + bugCount[2]);
				bugjson.put("closeCount", bugCount[0]);
				bugjson.put("notBug", bugCount[1]);
				bugjson.put("notClose", bugCount[2]);
				closeCount = closeCount + bugCount[0];
				notBug = notBug + bugCount[1];
				notClose = notClose + bugCount[2];
				bugarr.add(bugjson);
			}
			// The total row is added only when at least one bug was counted, so a project without
			// bugs gives an empty array.
			if (closeCount != 0 || notClose != 0 || notBug != 0) {
				bugjson.put("reqlevel", "总计");
				bugjson.put("count", closeCount + notClose + notBug);
				bugjson.put("closeCount", closeCount);
				bugjson.put("notBug", notBug);
				bugjson.put("notClose", notClose);
				bugarr.add(bugjson);
			}
			json.put("bugInfo", bugarr.toString());
			json.put("noCloseId", noCloseId);
			return json;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.info(sql);
			e.printStackTrace();
			throw e;
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 功能描述：获取当前用户参加项目列表
	 * 
	 * 
	 * @param userId
	 *            用户id
	 * @return List 项目列表
	 */
	public List<AllprojectDto> getProjectList(String userId,
			boolean getEpsProjectFlag) {
		// Lists projects where the user holds a role and is also the responsible user. Rows are
		// deduplicated by project id, keeping the first row seen.
		Session session = null;
		Connection conn = null;
		String sql = "select pe.id,pe.`name`,pe.eps_type,pe.responsible_user,su.user_name,ppi.timereportway,pe.responsible_user  from pm_eps pe "
				+ " LEFT JOIN pm_project_info ppi on pe.id=ppi.project_id LEFT JOIN sys_user_role sur on sur.project_id = pe.id and sur.user_id = pe.responsible_user "
				+ " LEFT JOIN sys_user su on su.id = sur.user_id "
				+ " where pe.isDelete = 0 and sur.user_id = ?";
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<AllprojectDto> list = new ArrayList<AllprojectDto>();
		Map<String, String> projectIdsMap = new HashMap<String, String>();
		try {
			session = this.openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, userId);
			rs = pre.executeQuery();
			while (rs.next()) {
				AllprojectDto alldto = new AllprojectDto();
				alldto.setProjectId(rs.getString("id"));
				alldto.setProjectName(rs.getString("name"));
				alldto.setUserName(rs.getString("user_name"));
				alldto.setEps_type(rs.getString("eps_type"));
				alldto.setTaskReportWay(rs.getInt("timereportway"));
				alldto.setResponsibleUser(rs.getString("responsible_user"));
				if (!projectIdsMap.containsKey(rs.getString("id"))) {
					list.add(alldto);
					projectIdsMap.put(rs.getString("id"), rs.getString("name"));
				}
			}
			// When the flag is set, ids of projects where the user holds role 12 are joined as
			// "3,7,9". They are passed with the current list and id map, so getProjectByEpsId
			// works on the same collections.
			if (getEpsProjectFlag) {
				String epsIds = "";
				sql = "SELECT DISTINCT pe.id,pe.`name`,pe.eps_type FROM pm_eps pe  LEFT JOIN sys_user_role sur on sur.project_id = pe.id  "
						+ " WHERE pe.isDelete = 0 and sur.role_id = 12 and sur.user_id = ?";
				pre = conn.prepareStatement(sql);
				pre.setString(1, userId);
				rs = pre.executeQuery();
				while (rs.next()) {
					// A separator goes before every id except the first.
					if (!epsIds.equals("")) {
						epsIds = new StringBuilder(epsIds).append(",")
								.toString();
					}
					epsIds = new StringBuilder(epsIds)
							.append(rs.getString("id")).toString();
				}
				// getProjectByEpsId is skipped when the user has no such project.
				if (!epsIds.equals(""))
					getProjectByEpsId(epsIds, list, projectIdsMap, conn);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.info(sql);
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		// Reached after a caught SQLException, so the caller gets whatever the list held at the
		// failure instead of an exception.
		return list;
	}

}
