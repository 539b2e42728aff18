package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcPlanDAO extends DbConnection implements ITcPlanDAO {
	static Log log = LogFactory.getLog(TcPlanDAO.class);

	@Override
	public JSONArray countPlanReqByVersionId(JSONObject jsonParm,
			Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try {
			String tier = jsonParm.getString("tier");
			ps = conn
					.prepareStatement(
							new StringBuilder(
									"select name,planId,rq_state from requirement as r ")
									.append("inner join ")
									.append("(select distinct(fk_req_id) as reqId,planId from tc_req_scene as rs ")
									.append("inner join ")
									.append("(select pk_id,NAME,run_state,planId,fk_scene_id as sceneId from allcase as c ")
									.append("inner join ")
									.append("(select distinct(TABLE_NAME),planId from allset_set as ss ")
									.append("inner join ")
									.append("(select Set_Table_Name as set_name,planId from plan_cycle_set as cs ")
									.append("inner join ")
									.append("(SELECT c.pk_id as id,c.plan_id as planId FROM testplan as p inner join plan_cycle as c on p.pk_id = c.plan_id where tier like ?")
									.append(" and tier != ?")
									.append(") as c ")
									.append("on cs.cycle_Id = c.id) as s ")
									.append("on ss.set_name = s.set_name) as s ")
									.append("on c.TABLE_NAME = s.TABLE_NAME) as c ")
									.append("on rs.pk_id = c.sceneId) as s ")
									.append("on r.rqid = s.reqId").toString());
			// "tier%" together with "tier != ?" selects plans whose tier starts with the given
			// tier but is not that exact tier.
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject jsonCount = null;
			while (rs.next()) {
				jsonCount = new JSONObject();
				jsonCount.put("planId", rs.getString("planId"));
				jsonCount.put("reqName", rs.getString("name"));
				jsonCount.put("reqState", rs.getString("rq_state"));
				planArr.add(jsonCount);
			}
			return planArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Returns every cycle of the plan with id, name and start and end dates taken as strings.
	 * projectId does not enter the query.
	 */
	@Override
	public JSONArray getCycleByPlanId(JSONObject jsonParams, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try {
			int planId = jsonParams.getInt("planId");
			ps = conn
					.prepareStatement("select pk_id,name,StartDate,EndDate from plan_cycle where plan_id = ?");
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject jsonCount = null;
			while (rs.next()) {
				jsonCount = new JSONObject();
				jsonCount.put("cycleId", rs.getInt(1));
				jsonCount.put("cycleName", rs.getString(2));
				jsonCount.put("startDate", rs.getString(3));
				jsonCount.put("endDate", rs.getString(4));
				cycleArr.add(jsonCount);
			}
			return cycleArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	
	/**
	 * Dispatches on "tag" from 0 to 3. Any other value returns an empty object.
	 */
	@Override
	public JSONObject loadDataNew(JSONObject queryinfo) throws SQLException {
		JSONObject jsonValue = new JSONObject();
		switch (queryinfo.getInt("tag")) {
		case 0:
			jsonValue = moduleBugSummary(queryinfo);

			break;
		case 1:
			jsonValue = dateBugSummary(queryinfo);
			break;
		case 2:
			jsonValue = loadCycleCase(queryinfo);

			break;
		case 3:
			jsonValue = loadBaseBugInfo(queryinfo);
			break;
		
		}
		return jsonValue;
	}

	/**
	 * Builds two trend charts (chartType 2) with one point per day: cumulative bugs by severity
	 * and by category.
	 */
	public JSONObject dateBugSummary(JSONObject queryinfo) throws SQLException {
		JSONObject jsonValue = new JSONObject();
		JSONArray neededArr = new JSONArray();
		JSONArray categories = new JSONArray();
		JSONArray categoriesL = new JSONArray();

		JSONArray severitySArr = new JSONArray();
		JSONArray mSArr=new JSONArray();

		JSONArray severityArr = new JSONArray();
		JSONArray mArr = new JSONArray();

		JSONObject severityTarget = new JSONObject();
		JSONObject mTarget = new JSONObject();

		String[] tstr = { "bug_table_priority", };
		Map<String, String> rtn = new HashMap<String, String>();
		rtn = queryTx_pklistmemo(tstr, -1);

		int projectId = queryinfo.getInt("projectId");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String startTime = queryinfo.getString("startTime");
		String endTime = queryinfo.getString("endTime");

		long st = 0;
		long et = 0;

		// With neither date given, the range runs from the first of the current month to
		// StringUtil.getNowShort(). Both strings are then non-empty, so the last branch below also
		// runs and recomputes the same st and et.
		if ("".equals(startTime) && "".equals(endTime)) {

			String[] dateArr = getCurrentMonthFirstAndLastDate();
			startTime = dateArr[0];
			endTime = StringUtil.getNowShort();
			try {
				st = format.parse(startTime).getTime();
				// Adding 86400000 ms (one day) makes endTime inclusive, because the loops stop
				// before et.
				et = format.parse(endTime).getTime() + 86400000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		// With only endTime given, the window is 7 days ending on endTime: st = end - 6 days
		// (518400000 ms), et = end + 1 day, so the loops yield 7 categories.
		if ("".equals(startTime) && !"".equals(endTime)) {

			try {
				st = format.parse(endTime).getTime() - 518400000L;
				et = format.parse(endTime).getTime() + 86400000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		// With only startTime given, the window is the 7 days starting on startTime (604800000 ms
		// = 7 days).
		if (!"".equals(startTime) && "".equals(endTime)) {

			try {
				st = format.parse(startTime).getTime();
				et = format.parse(startTime).getTime() + 604800000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		if (!"".equals(startTime) && !"".equals(endTime)) {

			try {
				st = format.parse(startTime).getTime();
				et = format.parse(endTime).getTime() + 86400000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		// Builds one "yyyy-MM-dd" label per day from st up to but excluding et. If every parse
		// failed, st and et stay 0 and the range is empty.
		for (long i = st; i < et; i += 86400000L) {
			categoriesL.add(i);
			categories.add(format.format(new Date(i)));
		}

		String sql = getQueryCycleIdSql(queryinfo);
		List<String> cycleIds = qureyCycleIds(sql);

		JSONArray arr = qureyBugByVersionNew(cycleIds, projectId, -1, 0, 1);

		for (int i = 0; i < arr.size(); i++) {
			JSONObject t = arr.getJSONObject(i);

			// Series names are pick-list descriptions, kept once each in first-seen order.
			if (severityArr.indexOf(rtn.get(new StringBuilder(
					"bug_table_priority").append(t.getString("priority"))
					.toString())) <= -1) {
				severityArr
						.add(rtn.get(new StringBuilder("bug_table_priority")
								.append(t.getString("priority")).toString()));
			}

			if (mArr.indexOf(t.getString("category")) <= -1) {
				mArr.add(t.getString("category"));
			}

		}
		
		// c is the larger list size, so one loop can serve both series.
		int c=severityArr.size()>mArr.size()?severityArr.size():mArr.size();
		for (int i = 0; i < c; i++) {
			JSONObject t = new JSONObject();
			t.put("data", new JSONArray());
			if (i < severityArr.size()) {
				t.put("name", severityArr.getString(i));
				severitySArr.add(t);
			}
			if (i < mArr.size()) {
				t.put("name", mArr.getString(i));
				mSArr.add(t);
			}

		}

		// Each day's value is cumulative: it counts bugs whose date_submitted day is on or before
		// day i. A bug whose date fails to parse keeps tl = 0 and so counts on every day.
		for (long i = st; i < et; i += 86400000L) {

			for (int j = 0; j < c; j++) {
				JSONObject t = new JSONObject();
				if(j<severitySArr.size()){
				
				t = severitySArr.getJSONObject(j);

				int sc = 0;
				for (int a = 0; a < arr.size(); a++) {
					JSONObject t0 = arr.getJSONObject(a);
					long tl = 0;
					try {
						tl = format.parse(t0.getString("date_submitted")
								.substring(0, 10)).getTime();
					} catch (Exception e) {
						log.error(e.getMessage());
						e.printStackTrace();
					}

					// Every bug priority needs an entry in rtn. Otherwise get returns null and
					// equals throws.
					if (rtn.get(
							new StringBuilder("bug_table_priority").append(
									t0.getString("priority")).toString())
							.equals(t.getString("name"))&&tl<=i) {
						sc++;
					}
				}

				t.getJSONArray("data").add(sc);
				}
				if(j<mSArr.size()){
				
				t = mSArr.getJSONObject(j);

				int sc = 0;
				for (int a = 0; a < arr.size(); a++) {
					JSONObject t0 = arr.getJSONObject(a);
					long tl = 0;
					try {
						tl = format.parse(t0.getString("date_submitted")
								.substring(0, 10)).getTime();
					} catch (Exception e) {
						log.error(e.getMessage());
						e.printStackTrace();
					}

					if (t0.getString("category").equals(t.getString("name"))&&tl<=i) {
						sc++;
					}
				}

				t.getJSONArray("data").add(sc);
				}

			}

		}

		severityTarget.put("chartType", 2);
		severityTarget.put("title", "缺陷严重级别趋势图");
		severityTarget.put("yTitle", "缺陷个数");
		severityTarget.put("categories", categories);
		severityTarget.put("series", severitySArr);

		mTarget.put("chartType", 2);
		mTarget.put("title", "模块缺陷趋势图");
		mTarget.put("yTitle", "缺陷个数");
		mTarget.put("categories", categories);
		mTarget.put("series", mSArr);

		neededArr.add(severityTarget);
		neededArr.add(mTarget);

		jsonValue.put("value", neededArr);

		return jsonValue;
	}

	
	public String[] getCurrentMonthFirstAndLastDate() {
		String[] dateArr = new String[2];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();

		// Field 5 is Calendar.DAY_OF_MONTH. Rolling day 1 by -1 wraps to the last day of the same
		// month without changing the month.
		calendar.set(5, 1);
		dateArr[0] = format.format(calendar.getTime());
		calendar.roll(5, -1);
		dateArr[1] = format.format(calendar.getTime());

		return dateArr;
	}

	/**
	 * Maps plname + tx_index to tx_desc, for example "bug_table_priority" + "3". An empty array
	 * returns an empty map. On error it logs and returns whatever was read so far.
	 */
	public Map<String, String> queryTx_pklistmemo(String[] fieldname,
			Integer projectId) {
		Map<String, String> rtn = new HashMap<String, String>();
		if (fieldname.length < 1) {
			return rtn;
		}
		String temp = "";
		for (String str : fieldname) {
			// For {"a","b"} this builds "'a' or pm.plname= 'b'", so the clause reads plname='a' or
			// plname='b'.
			temp += (temp.length() == 0 ? "'" + str + "'" : " or pm.plname= '"
					+ str + "'");
		}

		StringBuffer sql = new StringBuffer()
				.append(
						"select pm.plname,pm.tx_index,pm.tx_value,pm.tx_desc,pm.display,pm.pk_id from ")
				.append("tx_pklistmemo pm").append(" where pm.plname=").append(
						temp).append(" order by pm.tx_index");
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				rtn.put(new StringBuilder(String.valueOf(rset.getString("plname"))).append(
						rset.getString("tx_index")).toString(), rset
						.getString("tx_desc"));

			}

		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}

		return rtn;
	}

	/**
	 * Builds two bar charts (chartType 0): bug counts per selected status and per priority, over
	 * the cycles chosen by queryinfo.
	 */
	public JSONObject loadBaseBugInfo(JSONObject queryinfo) throws SQLException {
		JSONObject jsonValue = new JSONObject();
		int projectId = queryinfo.getInt("projectId");
		JSONArray neededArr = new JSONArray();
		JSONArray severityArr = new JSONArray();
		JSONArray severityCArr = new JSONArray();
		JSONArray statusArr = new JSONArray();
		JSONArray statusCArr = new JSONArray();
		JSONObject severityTarget = new JSONObject();
		JSONObject statusTarget = new JSONObject();

		String sql = getQueryCycleIdSql(queryinfo);
		List<String> cycleIds = qureyCycleIds(sql);

		JSONArray arr = qureyBugByVersionNew(cycleIds, projectId, -1, 0, 1);

		String[] tstr = { "bug_table_priority", "bug_table_status" };
		Map<String, String> rtn = new HashMap<String, String>();
		rtn = queryTx_pklistmemo(tstr, projectId);

		PickListDAO pickDao = new PickListDAO();
		List<PickListItem> sLAll = pickDao.queryForProjectPLMemos(
				"bug_table_status", projectId);

		List<PickListItem> sL = new ArrayList<PickListItem>();
		JSONArray bugStatusArr = queryinfo.getJSONArray("bugStatus");
		// Statuses follow the order of the requested bugStatus list. A status requested twice is
		// added twice.
		for (int i = 0; i < bugStatusArr.size(); i++) {
			for (int j = 0; j < sLAll.size(); j++) {
				if (bugStatusArr.getJSONObject(i).getString("status")
						.equals(sLAll.get(j).getValue()))
					sL.add(sLAll.get(j));
			}
		}
		List<PickListItem> pL = pickDao.queryForProjectPLMemos(
				"bug_table_priority", projectId);

		int c = sL.size() > pL.size() ? sL.size() : pL.size();

		for (int i = 0; i < c; i++) {
			PickListItem pli = new PickListItem();
			if (i < sL.size()) {
				pli = sL.get(i);
				statusCArr.add(pli.getDesc());
			}
			if (i < pL.size()) {
				pli = pL.get(i);
				severityCArr.add(pli.getDesc());
			}

		}

		// Counts bugs per key, with both priority keys and status keys held in the same map.
		Map<String, Integer> m = new HashMap<String, Integer>();

		for (int i = 0; i < arr.size(); i++) {
			JSONObject t = arr.getJSONObject(i);

			m.put(new StringBuilder("bug_table_priority").append(
					t.getString("priority")).toString(), m.get(new StringBuilder("bug_table_priority").append(
									t.getString("priority")).toString()) == null ? 1
							: m.get(new StringBuilder("bug_table_priority").append(
									t.getString("priority")).toString()) + 1);
			m.put(new StringBuilder("bug_table_status").append(
					t.getString("status")).toString(), m.get(new StringBuilder("bug_table_status").append(
									t.getString("status")).toString()) == null ? 1
							: m.get(new StringBuilder("bug_table_status").append(
									t.getString("status")).toString()) + 1);
		}

		for (int i = 0; i < c; i++) {
			new JSONObject();
			if (i < sL.size()) {
				int tag = 0;
				// Finds a count through rtn by matching descriptions. The first matching key wins,
				// and a category with no bugs gets 0, so each series stays index-aligned with its
				// categories.
				for (Map.Entry<String, Integer> e : m.entrySet()) {

					if (statusCArr.getString(i).equals(rtn.get(e.getKey()))) {
						tag=1;
						statusArr.add(e.getValue());
						break;
					}
				}
				if (tag==0)
					statusArr.add(0);
			}
			if (i < pL.size()) {
				int tag = 0;
				for (Map.Entry<String, Integer> e : m.entrySet()) {

					if (severityCArr.getString(i).equals(rtn.get(e.getKey()))) {
						tag=1;
						severityArr.add(e.getValue());
						break;
					}
				}
				if (tag==0)
					severityArr.add(0);
			}

		}

		statusTarget.put("chartType", 0);
		statusTarget.put("title", "缺陷状态统计图");
		statusTarget.put("yTitle", "缺陷个数");
		statusTarget.put("categories", statusCArr);

		JSONObject j = new JSONObject();
		j.put("name", "缺陷个数");
		j.put("data", statusArr);
		JSONArray js = new JSONArray();
		js.add(j);
		statusTarget.put("series", js);

		severityTarget.put("chartType", 0);
		severityTarget.put("title", "缺陷严重等级统计图");
		severityTarget.put("yTitle", "缺陷个数");
		severityTarget.put("categories", severityCArr);

		j.put("name", "缺陷个数");
		j.put("data", severityArr);
		js = new JSONArray();
		js.add(j);
		severityTarget.put("series", js);

		neededArr.add(statusTarget);
		neededArr.add(severityTarget);
		jsonValue.put("value", neededArr);

		return jsonValue;
	}

}
