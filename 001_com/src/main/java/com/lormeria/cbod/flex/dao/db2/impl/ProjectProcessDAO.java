/*
 * Builds requirement-coverage and case-status statistics for one project as JSON, querying tables
 * in the schema that setDatabase returns for the project id. getRequirementCover opens one session
 * and passes its connection to the public helpers. Each helper runs its own statements on that
 * connection and releases only its statements and result sets, leaving the connection to the
 * caller. The map of run requirements is filled with names before the failing-requirement list is
 * turned into per-requirement case and bug counts. getAllCaseInfo works alone on its own session.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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

public class ProjectProcessDAO extends UserInfoDAO implements
		IProjectProcessDAO {
	@Override
	public JSONObject getRequirementCover(int projectId) throws SQLException {
		JSONObject reqCover = new JSONObject();
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			// The schema name is spliced into the SQL text because a table qualifier cannot be a
			// bind parameter; only project ids are bound.
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("select count(*) from ").append(
					database).append(".requirement where project_id = ?")
					.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				reqCover.put("reqTotal", rset.getInt(1));
			}
			// Releases the first statement and result set but keeps the connection, which the rest
			// of the method and the helpers still use.
			closeSession(rset, pstmt, null, null);

			sql.delete(0, sql.length());
			Map<Integer, String> reqRunMap = null;
			// Selects the distinct requirements that have at least one case attached to one of
			// their scenes, whatever that case's run state.
			sql.append(
					new StringBuilder(
							"select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM ")
							.append(database)
							.append(".tc_req_scene where project_id = ?) a")
							.toString())
					.append(" inner join")
					.append(new StringBuilder(
							" (SELECT distinct fk_scene_id FROM ")
							.append(database)
							.append(".allcase where fk_scene_id is not null and project_id = ?) b on a.pk_id = b.fk_scene_id")
							.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (reqRunMap == null)
					reqRunMap = new HashMap<Integer, String>();
				// Only the keys matter here; the empty values are placeholders that
				// getReqNameByReqId overwrites with names.
				reqRunMap.put(rset.getInt(1), "");
			}
			// With no run requirements, reqRunTotal and the failure keys are left out of the
			// result rather than set to zero. The three failure keys likewise appear only when
			// some requirement has a case in state 0 or 3.
			if (reqRunMap != null) {
				reqCover.put("reqRunTotal", reqRunMap.size());

				getReqNameByReqId(reqRunMap, projectId, conn);
				List<Integer> reqFailList = getFailReqIdList(projectId, conn);
				if (reqFailList != null) {
					reqCover.put("reqRunFail", reqFailList.size());
					reqCover.put(
							"reqFailList",
							getReqFailList(reqFailList, reqRunMap, projectId,
									conn));
					reqCover.put("reqBugList",
							getReqBugList(reqFailList, reqRunMap, projectId, conn));
				}
			}
			return reqCover;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Uses the same join as the run-requirement query in getRequirementCover, limited to cases
	 * with run_state 0 or 3, so every id returned is also a key of that map. Returns null, not an
	 * empty list, when no requirement qualifies.
	 */
	public List<Integer> getFailReqIdList(int projectId, Connection conn)
			throws SQLException {
		List<Integer> reqFailList = null;

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append(
					new StringBuilder(
							"select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM ")
							.append(database)
							.append(".tc_req_scene where project_id = ?) a")
							.toString())
					.append(" inner join")
					.append(new StringBuilder(
							" (SELECT distinct fk_scene_id FROM ")
							.append(database)
							.append(".allcase where fk_scene_id is not null and project_id = ? and (run_state=0 or run_state=3)) b on a.pk_id = b.fk_scene_id")
							.toString());

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (reqFailList == null)
					reqFailList = new ArrayList<Integer>();
				reqFailList.add(rset.getInt(1));
			}
			return reqFailList;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * Fills the map's values in place with one lookup per key on a single prepared statement. A
	 * put under an existing key does not change the key set, so iterating it meanwhile is allowed.
	 * Keys with no matching requirement row keep their empty value.
	 */
	public void getReqNameByReqId(Map<Integer, String> reqRunMap,
			int projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			String sql = new StringBuilder(
					"select rqId,name from ")
					.append(database)
					.append(".requirement where rqId = ? and project_Id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			Set<Integer> keys = reqRunMap.keySet();
			int reqId = 0;
			Iterator<Integer> iter = keys.iterator();
			while (iter.hasNext()) {
				reqId = iter.next();
				pstmt.setInt(1, reqId);
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
				if (rset.next())
					reqRunMap.put(rset.getInt(1), rset.getString(2));
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * Emits one JSON entry per failing requirement with its cases counted by run state, reusing
	 * one statement and rebinding all three parameters on each pass.
	 */
	public JSONArray getReqFailList(List<Integer> reqFailList,
			Map<Integer, String> reqRunMap, int projectId, Connection conn)
			throws SQLException {
		JSONArray reqFailArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			String sql = new StringBuilder("select ac.pk_id,run_state from ")
					.append(database).append(".allcase ac inner join ")
					.append(database)
					.append(".tc_req_scene trs on ac.fk_scene_id = trs.pk_id and ac.project_id = trs.project_id where ac.project_id = ? and trs.project_id = ? and trs.fk_req_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			int reqId = 0;
			int success = 0;
			int fail = 0;
			int notRun = 0;
			JSONObject reqFailJson = null;
			for (int i = 0; i < reqFailList.size(); i++) {
				reqId = reqFailList.get(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, reqId);
				rset = pstmt.executeQuery();
				// The counters are reset for each requirement; otherwise each entry would carry
				// the totals of the previous requirements.
				success = 0;
				fail = 0;
				notRun = 0;
				while (rset.next()) {
					// State 2 counts as success, 3 as fail, and anything else, including 0, as not
					// run: states 2,3,0,0 give success 1, fail 1, norun 2.
					if (rset.getInt(2) == 2)
						success++;
					else if (rset.getInt(2) == 3)
						fail++;
					else
						notRun++;
				}
				reqFailJson = new JSONObject();
				reqFailJson.put("reqId", reqId);
				reqFailJson.put("reqName", reqRunMap.get(reqId));
				reqFailJson.put("success", success);
				reqFailJson.put("fail", fail);
				reqFailJson.put("norun", notRun);
				reqFailArr.add(reqFailJson);
			}
			return reqFailArr;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * For each failing requirement, counts the bug rows linked through a case and a scene of that
	 * requirement.
	 */
	public JSONArray getReqBugList(List<Integer> reqFailList,
			Map<Integer, String> reqRunMap, int projectId, Connection conn)
			throws SQLException {
		JSONArray reqBugArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			String sql = new StringBuilder("select count(*) from ")
					.append(database)
					.append(".bug_Table bt inner join ")
					.append(database)
					.append(".allcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id inner join ")
					.append(database)
					.append(".tc_req_scene trc on ac.fk_scene_id = trc.pk_id and ac.project_id = trc.project_Id where trc.project_id = ? and bt.project_id = ? and ac.project_id = ? and trc.fk_req_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);

			int reqId = 0;
			JSONObject reqBugJson = null;
			for (int i = 0; i < reqFailList.size(); i++) {
				reqId = reqFailList.get(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, projectId);
				pstmt.setInt(4, reqId);
				rset = pstmt.executeQuery();
				// count(*) without grouping yields exactly one row, so every failing requirement
				// gets an entry, with bugCount 0 when it has no bugs.
				if (rset.next()) {
					reqBugJson = new JSONObject();
					reqBugJson.put("reqId", reqId);
					reqBugJson.put("reqName", reqRunMap.get(reqId));
					reqBugJson.put("bugCount", rset.getInt(1));
					reqBugArr.add(reqBugJson);
				}
			}
			return reqBugArr;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	@Override
	public JSONObject getAllCaseInfo(int projectId) throws SQLException {
		JSONObject caseInfo = new JSONObject();
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			// Groups level-1 cases by run_state, giving at most one row per state.
			sql.append(new StringBuilder(
					"select count(*),run_state from ")
					.append(database)
					.append(".allcase where project_id = ? and level=1 group by run_state")
					.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			int success = 0;
			int fail = 0;
			int notrun = 0;
			while (rset.next()) {
				// States 2 and 3 each occur in only one group, so plain assignment is enough;
				// every other state, including a null group, is summed into notrun. Rows
				// (5,2),(3,3),(4,0),(1,1) give success 5, fail 3, notrun 5, total 13.
				if (rset.getInt(2) == 2)
					success = rset.getInt(1);
				else if (rset.getInt(2) == 3)
					fail = rset.getInt(1);
				else
					notrun += rset.getInt(1);
			}
			caseInfo.put("success", success);
			caseInfo.put("fail", fail);
			caseInfo.put("notrun", notrun);
			caseInfo.put("total", success + fail + notrun);

			return caseInfo;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
}
