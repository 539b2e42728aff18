/*
 * Reads test cases from the allcase table, either as parent/child trees or as flat lists used to
 * pick cases. The tree readers select rows whose tier equals one of the given values, order them
 * by tier, and hang each row under an earlier row whose pk_id equals its parent_id. The list
 * readers turn group ids into tiers and then fetch level-1 cases whose tier starts with one of
 * them. Each public method that runs a query opens a Hibernate session, uses its JDBC connection
 * and releases both in a finally block through the inherited closeSession. The private helpers
 * reuse the caller's connection and close only their own statements and result sets.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ralrivo.tc.dao.UserInfoDAO;
import org.apache.log4j.Logger;

/**
 * openSession, closeSession and setDatabase are inherited; the result of setDatabase(projectId) is
 * used as the schema qualifier before allcase in several of the queries.
 */
public class TestCaseExtendDAO extends UserInfoDAO implements ITestCaseExtendDAO {

	static Log log = LogFactory.getLog(TestCaseExtendDAO.class);

	/**
	 * Builds a forest of Allcase nodes from the rows whose tier exactly equals one of the given
	 * tiers. An empty set returns an empty vector without opening a session.
	 */
	@SuppressWarnings("unused")
	@Override
	public Vector<Allcase> getTier(Set<String> tierSet, Integer projectId) throws SQLException {

		Vector<Allcase> vc = new Vector<Allcase>();
		if (tierSet.isEmpty()) {
			return vc;
		}
		PreparedStatement stmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			Map<Integer, Allcase> keyMap = new HashMap<Integer, Allcase>();
			StringBuffer sqlcondtion = new StringBuffer();
			// project_id is appended to the SQL text as a number, while each tier becomes a ?
			// placeholder that is bound later.
			sqlcondtion
					.append("select pk_id,name,parent_id,tier,level from " + setDatabase(projectId) + ".allcase where project_id = ")
					.append(projectId).append(" and (");
			// The counter only keeps the first term from getting a leading " or ", so three tiers
			// give (tier=? or tier=? or tier=?).
			int i = 0;
			for (String tier : tierSet) {
				if (i > 0) {
					sqlcondtion.append(" or ");
				} else if (i == 0) {
					i++;
				}
				sqlcondtion.append("tier=?");
			}
			// Sorting by tier gives the order the tree step depends on: a row is attached to a
			// parent only if that parent's row has already been read.
			sqlcondtion.append(") order by tier");
			log.debug(new StringBuilder("...sql:").append(
					sqlcondtion.toString()).toString());
			stmt = conn.prepareStatement(sqlcondtion.toString());
			int index = 1;
			// Tiers are bound in the same iteration order as the loop that wrote the placeholders,
			// so each ? gets its matching value; the set must not change between the two loops.
			for (String tier : tierSet) {
				stmt.setString(index++, tier);
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				Allcase tmpAcase = new Allcase();
				tmpAcase.setCaseName(rset.getString(2));
				tmpAcase.setPkId(rset.getInt(1));
				tmpAcase.setParentId(rset.getInt(3));
				tmpAcase.setTier(rset.getString(4));
				tmpAcase.setLevel(rset.getInt(5));
				// A row whose parent_id is not yet in keyMap becomes a root. Example: row (pk 5,
				// parent 0) then row (pk 9, parent 5): 5 becomes a root, 9 is attached under 5,
				// and a later row with parent 9 would go under 9.
				if (!keyMap.containsKey(tmpAcase.getParentId())) {
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
					vc.add(tmpAcase);
				} else {
					// 父节点已存在则挂到父节点下
					Allcase parentCase = keyMap.get(tmpAcase.getParentId());
					if (parentCase != null) {
						parentCase.setChildren(tmpAcase);
					}
					// 同时添加到keymap中
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
				}
			}
			// keyMap is local and only serves as a lookup, so clearing it leaves the nodes
			// reachable through vc.
			keyMap.clear();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return vc;
	}
	
	/**
	 * Lists the level-1 cases of one named set, found through allset_set by matching project and
	 * table_name, that lie exactly one tier step below the given tier. Unlike getTier it returns a
	 * flat vector and also fills in the table name.
	 */
	public Vector<Allcase> getCaseList(String tier ,Integer projectId,String setName) throws SQLException{
		Vector<Allcase> vc = new Vector<Allcase>();
		PreparedStatement stmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		
		try {
			session = openSession();
			conn =  session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select ac.pk_id ,ac.name,ac.parent_id,ac.tier,ac.level,ac.table_name from " + setDatabase(projectId) + ".allcase as ac inner JOIN " + setDatabase(projectId) + ".allset_set as ast on ac.project_id = ast.project_id and ac.table_name = ast.table_name")
					.append(" where ast.set_name = ? and ast.project_id = ? and ac.`level` = 1 AND ac.tier like ?");//只查询该分类下一级的用例，不包括更下级的数据
			log.debug(new StringBuilder("...sql:").append(
					sql.toString()).toString());
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			stmt.setInt(2, projectId);
			// In LIKE each underscore matches exactly one character, so tier 001 matches 001002
			// but neither 001 itself nor 001002003.
			stmt.setString(3, tier + "___");
			rset = stmt.executeQuery();;
			while (rset.next()) {
				Allcase tmpAcase = new Allcase();
				tmpAcase.setPkId(rset.getInt(1));
				tmpAcase.setCaseName(rset.getString(2));
				tmpAcase.setParentId(rset.getInt(3));
				tmpAcase.setTier(rset.getString(4));
				tmpAcase.setLevel(rset.getInt(5));
				tmpAcase.setTableName(rset.getString(6));
				vc.add(tmpAcase);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return vc;
	}

	/**
	 * Selects and links rows the same way as getTier, but each node is a JSONObject with keys
	 * group (the case name), pkId, ParentId, tier and level. A null or empty set returns an empty
	 * array.
	 */
	@SuppressWarnings("unused")
	@Override
	public JSONArray getTierNew(Set<String> tierSet, Integer projectId) throws SQLException {

		JSONArray vc = new JSONArray();
		if(tierSet == null||tierSet.size()==0){
			return vc;
		}
		PreparedStatement stmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			Map<Integer, JSONObject> keyMap = new HashMap<Integer, JSONObject>();
			StringBuffer sqlcondtion = new StringBuffer();
			sqlcondtion
					.append("select pk_id,name,parent_id,tier,level from " + setDatabase(projectId) + ".allcase where project_id = ")
					.append(projectId).append(" and (");
			int i = 0;
			for (String tier : tierSet) {
				if (i > 0) {
					sqlcondtion.append(" or ");
				} else if (i == 0) {
					i++;
				}
				sqlcondtion.append("tier=?");
			}
			sqlcondtion.append(") order by tier");
			log.debug(new StringBuilder("...sql:").append(
					sqlcondtion.toString()).toString());
			stmt = conn.prepareStatement(sqlcondtion.toString());
			int index = 1;
			for (String tier : tierSet) {
				stmt.setString(index++, tier);
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				JSONObject tmpAcase = new JSONObject();
				tmpAcase.put("group", rset.getString(2));
				tmpAcase.put("pkId", rset.getInt(1));
				tmpAcase.put("ParentId", rset.getInt(3));
				tmpAcase.put("tier", rset.getString(4));
				tmpAcase.put("level", rset.getInt(5));
				// The parent lookup reads back the value just stored, so tree order again depends
				// on the tier ordering of the query.
				if (!keyMap.containsKey(tmpAcase.getInt("ParentId"))) {
					keyMap.put(tmpAcase.getInt("pkId"), tmpAcase);
					// Roots always get a children array, even if it stays empty. A non-root node
					// gets one only when its first child is attached, so leaf nodes below the
					// roots have no children key.
					tmpAcase.put("children", new JSONArray());
					vc.add(tmpAcase);
				} else {
					// 父节点已存在则挂到父节点下
					JSONObject parentCase = keyMap.get(tmpAcase.getInt("ParentId"));
					if (parentCase != null) {
						if(!parentCase.has("children")){
							parentCase.put("children", new JSONArray());
						}
						parentCase.getJSONArray("children").add(tmpAcase);
					}
					// 同时添加到keymap中
					keyMap.put(tmpAcase.getInt("pkId"), tmpAcase);
				}
			}
			keyMap.clear();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return vc;
	}

	/**
	 * Adds to the caller's list the pk_id of each level-1 case that is linked to cycleId through
	 * cycle_case and whose tier starts with any given tier. Nothing is returned, and entries
	 * already in the list are kept.
	 */
	@Override
	public void getTier(List<String> tierSet, Integer projectId,
			List<Integer> list, Integer cycleId) throws SQLException {
		PreparedStatement stmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sqlcondtion = new StringBuffer();
			sqlcondtion
					.append("select pk_id from " + setDatabase(projectId) + ".allcase as ac INNER JOIN cycle_case as cc on ac.pk_id = cc.caseId and ac.PROJECT_ID = cc.projectId where ac.project_id = ? and ac.level = 1 and cc.cycleId = ? and(");
			int i = 0;
			for (String tier : tierSet) {
				if (i > 0) {
					sqlcondtion.append(" or ");
				} else if (i == 0) {
					i++;
				}
				sqlcondtion.append("tier like ?");
			}
			sqlcondtion.append(")");
			stmt = conn.prepareStatement(sqlcondtion.toString());
			// Placeholders 1 and 2 hold the project and the cycle, so the tier patterns start at
			// index 3.
			stmt.setInt(1, projectId);
			stmt.setInt(2, cycleId);
			int index = 3;
			for (String tier : tierSet) {
				// The trailing % makes each tier a prefix match, so tier 001 also picks up cases
				// under 001002 at any depth.
				stmt.setString(index++, tier + "%");
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				list.add(rset.getInt(1));
			}

		} finally {
			closeSession(rset, stmt, conn, session);
		}

	}

	/**
	 * 根据分类id获取该节点下所有的级别为一的用例。
	 * 
	 * @param groupIdList
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */

	private List<String[]> getCaseByGroupId(List<Integer> groupIdList,
			Connection conn, Integer projectId, Integer planId, String isReview)
			throws SQLException {
		// Returns null when groupIdList is null or empty, when no group row is found, or when no
		// case matches. Otherwise each entry is {name, table_name, empty string, pk_id}.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if (groupIdList != null && groupIdList.size() > 0) {
				// 存放各节点下的tier
				List<String> tierList = new ArrayList<String>(
						groupIdList.size());
				StringBuffer sql = new StringBuffer();
				// The group ids are written into the SQL text as integers; only project_id is
				// bound.
				sql.append("select tier from ").append("allcase where project_id = ? and (");
				int i = 0;
				for (Integer pkId : groupIdList) {
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					tierList.add(rset.getString(1));
				}
				// This closes the first result set and statement but passes null for the
				// connection and session, so the caller's connection stays open for the second
				// query.
				closeSession(rset, pstmt, null, null);
				if (tierList.isEmpty()) return caseList;
				// 根据获得的tier获得他们的用例
				sql.delete(0, sql.length());
				sql
						.append("select name,table_name,pk_id from ")
						.append("allcase where level = 1 and project_id = ? and (");
				i = 0;
				for (String tier : tierList) {
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					sql.append("tier like ?");
				}
				sql.append(")");
				// With isReview equal to "1", only rows with auditing_state '2' are kept. The
				// condition follows the closing parenthesis, so it applies to every tier term.
				if ("1".equals(isReview)) {
					sql.append(" and auditing_state='2' ");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				int index = 2;
				for (String tier : tierList) {
					pstmt.setString(index++, tier + "%");
				}
				rset = pstmt.executeQuery();
				while (rset.next()) {
					// The list is created only on the first row, so a query with no matches leaves
					// caseList null rather than empty.
					if (caseList == null) {
						caseList = new ArrayList<String[]>();
					}
					caseList.add(new String[] { rset.getString(1),
							rset.getString(2), "", rset.getString(3)});
				}

			}

		} finally {

			closeSession(rset, pstmt, null,  null);
		}
		return caseList;
	}

	/**
	 * Runs both helpers on one connection and returns the group-derived cases followed by the
	 * cases chosen by id. Duplicates are kept, and the result is null only when both helpers
	 * return null.
	 */
	@Override
	public List<String[]> getCaseClazz1(List<Integer> groupIdList,
			List<Integer> caseIdList, Integer projectId, Integer planId,
			String isReview) throws SQLException {

		Session session = null;
		Connection conn = null;
		// 存放用例名称、用例表名称与用例id
		List<String[]> caseList = null;
		try {
			session = openSession();
			conn = session.connection();
			caseList = getCaseByGroupId(groupIdList, conn, projectId, planId,
					isReview);
			List<String[]> tmpList = getCaseById(caseIdList, conn, projectId,
					isReview);

			if (caseList != null) {
				if (tmpList != null) {
					caseList.addAll(tmpList);
				}
			} else {
				caseList = tmpList;
			}
		} finally {
			// Only the connection and session are closed here; the helpers have already closed
			// their own statements.
			closeSession(null, null, conn, session);
		}

		return caseList;
	}

	private List<String[]> getCaseById(List<Integer> caseIdList,
			Connection conn, Integer projectId, String isReview)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			// For a non-empty id list the result is a list that may be empty but is not null; for
			// a null or empty id list it stays null. Each entry is {name, table_name, empty
			// string, pk_id}.
			if (caseIdList != null && caseIdList.size() > 0) {
				caseList = new ArrayList<String[]>(caseIdList.size());
				StringBuffer sql = new StringBuffer();
				sql
						.append("select name,table_name,pk_id from ")
						.append("allcase where project_id = ? and (");
				int i = 0;
				for (Integer pkId : caseIdList) {
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				if ("1".equals(isReview)) {
					sql.append(" and auditing_state='2'");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);

				rset = pstmt.executeQuery();
				while (rset.next()) {
					caseList.add(new String[] { rset.getString(1),
							rset.getString(2), "" , rset.getString(3)});
				}
			}

		} finally {

			closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}

	/**
	 * Merges results the same way as getCaseClazz1, but through the schema-qualified helpers, with
	 * no review filter and with three-element rows {name, table_name, empty string} that carry no
	 * pk_id.
	 */
	@Override
	public List<String[]> getCaseClazz(List<Integer> groupIdList,List<Integer> caseIdList,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> caseList = null;
		try{
			session = openSession();
			conn = session.connection();
			caseList = getCaseByGroupId(groupIdList,conn,projectId);
			List<String[]> tmpList = getCaseById(caseIdList,conn,projectId);
			if(caseList!=null){
				if(tmpList!=null){
					caseList.addAll(tmpList);
				}
			}else{
				caseList = tmpList;
			}
		}finally{
			closeSession(null,null,conn,session);
		}
		return caseList;
	}

	/**
	 * Does the same two-step lookup as the five-argument overload, but both queries read the
	 * setDatabase(projectId) schema, and each tier is written into its LIKE pattern as text
	 * instead of being bound.
	 */
	private List<String[]> getCaseByGroupId(List<Integer> groupIdList,Connection conn, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try{
			if(groupIdList!=null && groupIdList.size()>0){
				List<String> tierList = new ArrayList<String>(groupIdList.size());
				StringBuffer sql = new StringBuffer();
				sql.append("select tier from ").append(setDatabase(projectId)).append(".allcase where project_id = ? and (");
				int i=0;
				for(Integer pkId : groupIdList){
					if(i>0){
						sql.append(" or ");
					}else{
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					tierList.add(rset.getString(1));
				}
				closeSession(rset,pstmt,null,null);
				// If no group id matched a row, null is returned before the second query runs.
				if(tierList.isEmpty()) return caseList;

				sql.delete(0,sql.length());
				sql.append("select name,table_name from ").append(setDatabase(projectId)).append(".allcase where level = 1 and project_id = ? and (");
				i=0;
				for(String tier:tierList){
					if(i>0){
						sql.append(" or ");
					}else{
						i++;
					}
					sql.append("tier like '").append(tier).append("%'");
				}
				sql.append(")");
				pstmt=conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					if(caseList == null) caseList = new ArrayList<String[]>();
					caseList.add(new String[]{rset.getString(1),rset.getString(2),""});
				}
			}
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}

	/**
	 * Schema-qualified form of the four-argument getCaseById, returning {name, table_name, empty
	 * string}. The list is empty but not null when the ids match nothing.
	 */
	private List<String[]> getCaseById(List<Integer> caseIdList,Connection conn, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try{
			if(caseIdList!=null && caseIdList.size()>0){
				caseList = new ArrayList<String[]>(caseIdList.size());
				StringBuffer sql = new StringBuffer();
				sql.append(new StringBuilder("select name,table_name from ").append(setDatabase(projectId)).append(".allcase where project_id = ? and (").toString());
				int i=0;
				for(Integer pkId : caseIdList){
					if(i>0){
						sql.append(" or ");
					}else{
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt=conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseList.add(new String[]{rset.getString(1),rset.getString(2),""});
				}
			}
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}

}
