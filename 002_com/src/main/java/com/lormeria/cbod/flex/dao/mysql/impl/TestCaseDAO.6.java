package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * DAO over allcase and its related tables. Except for getRoleCase, each method opens its own
 * session and releases it through closeSession in finally.
 */
public class TestCaseDAO extends DbConnection implements ITestCaseDAO {

	private static Log log = LogFactory.getLog(TestCaseDAO.class);

	/**
	 * Sets RQID on allcase and sceneallcase for the pk_ids from getAllcaseByRoot, within
	 * projectId. SQLException is logged and not rethrown.
	 */
	public void addCaseToScene(List<Allcase> caseList, Integer RQID, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			List<Integer> idsList = getAllcaseByRoot(caseList, projectId, conn);
			// Nothing to update, so commit is skipped; finally still closes the session.
			if (idsList == null || idsList.size() == 0)
				return;
			String sql = "update allcase set RQID = ? where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			int count = 0;
			for (Integer id : idsList) {
				pstmt.setInt(1, RQID);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, id);
				pstmt.addBatch();
				count++;
				// Sends the batch every 30 rows. With 65 ids it flushes at 30 and 60, and the
				// executeBatch after the loop sends the last 5.
				if(count%30==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();

			// Gives sceneallcase the same RQID for the same ids.
			sql = "update sceneallcase set RQID = ? where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			count =0;
			for (Integer id : idsList) {
				pstmt.setInt(1, RQID);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, id);
				pstmt.addBatch();
				count++;
				if(count%30==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();

			// Commit comes after both tables' batches, so an exception in either one skips it.
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
		} finally {
			closeSession(res, pstmt, conn, session);
		}
	}

	/**
	 * Searches cases of the project with level other than 0, by id or by name substring. Results
	 * are ordered by group_name, then name, and errors are logged and rethrown.
	 */
	public JSONArray getCaseByIdOrName(int projectId, String value)
			throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr
					.append(
							"SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,description,auditing_state,precondition,level,tier,case_req_impact,parent_id from allcase where project_id=")
					.append(projectId).append(" and level !=0");
			// Accepts digits only, with at least one non-zero digit. "42" and "007" take the
			// id-or-name path, while "0" and "" take the LIKE path. An empty value binds "%%" and
			// so matches every name. value must not be null.
			boolean numeric = value.matches("^[0-9]*[1-9][0-9]*$");
			// Placeholders exist only in the name branch. The numeric branch puts the value into
			// the SQL text, so binding a parameter there would not match the statement.
			if (numeric) {
				sqlstr.append(" and (pk_id = ").append(value).append(
						" or (name like '%").append(value).append("%'))");
			} else {
				sqlstr.append(" and (name like ?)");
			}
			// The case query is wrapped twice. It is first left-joined to tc_req_scene for
			// scene_name and fk_req_id, then left-joined to requirement for ReqName and reqID.
			// Cases with no scene or requirement are kept, and those columns come back null.
			String sqlScene = ") a left join tc_req_scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
			sqlScene = "select a.*,b.scene_name,b.fk_req_id from ("
					+ sqlstr.toString() + sqlScene;
			String sqlReq = ") a left join requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id";
			sqlReq = "select a.*,b.name ReqName,b.RQID reqID from ("
					+ sqlScene + sqlReq;
			sqlReq = sqlReq + " order by group_name,name";
			log.info(sqlReq);
			pstmt = conn.prepareStatement(sqlReq);
			if (!numeric) {
				pstmt.setString(1, "%" + value + "%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("fkSceneId", rSet.getString("fk_scene_id"));
				json.put("group_name", rSet.getString("group_name"));
				json.put("name", rSet.getString("name"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("version", rSet.getString("version"));
				json.put("description", rSet.getString("description"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				json.put("precondition", rSet.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("sceneName", rSet.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("tier", rSet.getString("tier"));
				json.put("reqImpact", rSet.getInt("case_req_impact"));
				// getInt returns 0 for SQL NULL, so a case with no parent gets parentId 0.
				json.put("parentId", rSet.getInt("parent_id"));
				jsonArr.add(json);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Uses the caller's connection and leaves it open; only the statement and result set are
	 * closed here. Reads from the schema testcenter_<projectId>, so projectId 12 reads
	 * testcenter_12.allcase. allcase must be a HashMap.
	 */
	public Vector<Map> getRoleCase(Connection conn, Object allcase) {
		Map c = (HashMap) allcase;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<Map> cases = new Vector();
		StringBuffer sqlstr = new StringBuffer();
		List<String> params = new ArrayList<String>();

		try {
			// A missing projectId becomes "null" and throws NumberFormatException, which is not
			// caught here.
			int projectId = Integer.parseInt(String.valueOf(
					c.get("projectId")).trim());
			sqlstr
					.append("select pk_id,name,table_name,parent_id,level from ")
					.append("testcenter_").append(projectId).append(
							".allcase").append(
							" where project_id=").append(projectId);

			// An optional filter is skipped when its value is null or "".
			if (c.get("parentId") != null && !"".equals(c.get("parentId"))) {
				sqlstr.append(" and parent_id = ?");
				params.add(c.get("parentId").toString());
			}
			if (c.get("name") != null && !"".equals(c.get("name"))) {
				// The name filter also requires a non-null table_name.
				sqlstr.append(" and table_name is not null and name like ?");
				params.add("%" + c.get("name") + "%");
			}
			sqlstr.append("  order by group_name,name");

			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			// Parameters are bound in the order the filters were appended, which is the
			// placeholder order.
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, params.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Map testSet = new HashMap();
				testSet.put("pkId", rset.getString("pk_id"));
				testSet.put("name", rset.getString("name"));
				testSet.put("tableName", rset.getString("table_name"));
				testSet.put("parentId", rset.getString("parent_id"));
				testSet.put("level", rset.getString("level"));
				cases.add(testSet);
			}
		} catch (SQLException se) {
			log.error(se.getMessage());
			log.error(se.getMessage());
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
			}
			try {
				rset.close();
			} catch (Exception e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
			}
		}
		return cases;
	}

	/**
	 * Returns null, not an empty Vector, when the user has no filters in the project.
	 */
	public Vector<CaseFilter> loadCaseFilter(Integer projectId, Integer userId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilter> caseFilterVector = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select id,filter_Name from case_filter"
					+ " where project_Id = ? and userId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if (caseFilterVector == null) {
					caseFilterVector = new Vector<CaseFilter>();
				}
				CaseFilter filter = new CaseFilter();
				filter.setId(rSet.getInt(1));
				filter.setFilterName(rSet.getString(2));
				caseFilterVector.add(filter);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return caseFilterVector;
	}

	/**
	 * Returns id and login_id (as "username") for every sys_user row. Errors are logged, and
	 * whatever was collected so far is returned.
	 */
	public JSONArray loadAllUsers(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select id,login_id from ").append("sys_user");
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				jsonObj.put("id", rs.getInt(1));
				jsonObj.put("username", rs.getString(2));
				jsonArr.add(jsonObj);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Every item in param needs "obj" in the form "path/caseId". The method mutates the items and
	 * empties param. reqId must parse as an int. The returned beans have pkId, parentId, tier and
	 * tableName cleared, a group name prefixed with the item's path, and their manualcase steps
	 * attached.
	 */
	@SuppressWarnings("unchecked")
	public List<CaseBean> getCaseList(JSONArray param, Integer projectId,
			String reqId) {
		List<CaseBean> result = new ArrayList<CaseBean>();

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		session = openSession();
		conn = session.connection();

		// Query each case tier attribute value
		String sql = "select tier,pk_id from allcase where pk_id = ? AND PROJECT_ID = "
				+ projectId;
		// Query the case under the tier
		String sqlcase = "select pk_id,name,tier,LEVEL,parent_id,table_name,precondition from allcase where 1=1 and pk_id=? AND PROJECT_ID = "
				+ projectId + " ORDER BY tier";
		// Query the steps, expected results and descriptions of the use case
		String sqlstep = "select contant,expected_result,description from manualcase"
				+ " where table_name = ? and project_id = ? order by seq";

		// Store the tier attribute values of different use cases
		JSONArray tempArr = new JSONArray();
		JSONObject item = null;
		String value = "";
		List<CaseBean> caseArr = new ArrayList<CaseBean>();
		try {
			// "obj" holds "group/path/caseId"; split it into group path and case id
			for (int i = 0; i < param.size(); i++) {
				item = (JSONObject) param.get(i);
				// Splits at the last slash: "A/B/42" gives obj "A/B" and id "42", and "42" gives
				// obj "" and id "42". A non-numeric id throws NumberFormatException, which the
				// SQLException handler does not catch.
				value = item.getString("obj");
				if (value.contains("/")) {
					item.put("obj", value.substring(0, value.lastIndexOf("/")));
					value = value.substring(value.lastIndexOf("/") + 1, value
							.length());
				} else {
					item.put("obj", "");
				}
				ps = conn.prepareStatement(sql);

				// Find results by tier attribute
				ps.setInt(1, Integer.parseInt(value));
				rs = ps.executeQuery();
				while (rs.next()) {
					item.put("tier", rs.getString(1));
					item.put("pkId", rs.getInt("pk_id"));
					// Only ids found in this project move on to the next stage.
					tempArr.add(item);
				}
			}
			// Clear the input array
			param.removeAll(param);
			CaseBean bean = null;
			for (int i = 0; i < tempArr.size(); i++) {
				item = (JSONObject) tempArr.get(i);

				ps = conn.prepareStatement(sqlcase);
				ps.setInt(1, item.getInt("pkId"));
				rs = ps.executeQuery();
				// caseArr is reused, so it is cleared for each item.
				caseArr.removeAll(caseArr);

				// Add the queried cases to the temporary array
				while (rs.next()) {
					bean = new CaseBean();
					bean.setPkId(rs.getInt("pk_id"));
					bean.setCaseName(rs.getString("name"));
					bean.setTier(rs.getString("tier"));
					bean.setParentId(rs.getInt("parent_id"));
					bean.setLevel(rs.getInt("level"));
					bean.setTableName(rs.getString("table_name"));
					bean.setPrecondition(rs.getString("precondition"));
					bean.setReqId(Integer.parseInt(reqId));
					caseArr.add(bean);
				}

				// Cases in a Temporary Array
				// Form a tree
				List<CaseBean> child = null;
				for (int x = 0; x < caseArr.size(); x++) {
					bean = caseArr.get(x);
					for (int y = 0; y < caseArr.size(); y++) {
						// Each bean is attached to the first bean whose pkId equals its parentId.
						if (caseArr.get(y).getPkId() == bean.getParentId()) {
							if (caseArr.get(y).getChildren() == null) {
								child = new ArrayList<CaseBean>();
								child.add(bean);
								caseArr.get(y).setChildren(child);
							} else {
								caseArr.get(y).getChildren().add(bean);
							}
							break;
						}
					}
				}

				// Find the root of the tree by its tier attribute
				CaseBean rootCase = null;
				for (int h = 0; h < caseArr.size(); h++) {
					bean = caseArr.get(h);
					// The root is the first bean whose tier equals the looked-up tier. getCaseList
					// needs a non-null root.
					if (bean.getTier().equals(item.getString("tier"))) {
						rootCase = bean;
						break;
					}
				}
				// Collect the leaf cases of the tree with their group names
				List<CaseBean> groupList = new ArrayList<CaseBean>();
				getCaseList(rootCase, groupList, "");

				for (int g = 0; g < groupList.size(); g++) {
					bean = groupList.get(g);
					bean.setPkId(null);
					bean.setTier("");
					bean.setParentId(null);
					// The path from obj is prepended by plain concatenation.
					if (!"".equals(item.getString("obj"))) {
						bean.setGroup_Name(item.getString("obj").concat(
								bean.getGroup_Name()));
					}
				}
				result.addAll(groupList);
			}

			ManualCase manua = null;
			// Find the use case steps, expected results and description
			for (int u = 0; u < result.size(); u++) {
				bean = result.get(u);

				// Steps come from manualcase by the bean's table_name, in seq order.
				ps = conn.prepareStatement(sqlstep);
				ps.setString(1, bean.getTableName());
				ps.setInt(2, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					manua = new ManualCase();
					manua.setStep(rs.getString("contant"));
					manua.setExpectedResult(rs.getString("expected_result"));
					manua.setDescription(rs.getString("description"));

					bean.addChildStep(manua);
				}
				// tableName is blanked only after the step query has used it.
				bean.setTableName("");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return result;
	}

	/**
	 * Get the list of cases and assemble them with their user-defined attributes.
	 * @param param
	 * @param projectId
	 * @param reqId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<CaseBean> getCaseListWithAttribute(JSONArray param,
			Integer projectId, String reqId) {
		// Same flow as getCaseList, and each bean also carries attribute_1 to attribute_30 as a
		// map keyed by number.
		List<CaseBean> result = new ArrayList<CaseBean>();

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		session = openSession();
		conn = session.connection();

		// Query each case tier attribute value
		String sql = "select tier,pk_id from allcase where pk_id = ? AND PROJECT_ID = "
				+ projectId;
		// Query the case under the tier
		String sqlcase = "select pk_id,name,tier,LEVEL,parent_id,table_name,precondition,attribute_1,attribute_2,attribute_3,attribute_4,attribute_5,attribute_6,attribute_7,attribute_8,attribute_9,attribute_10,attribute_11,attribute_12,attribute_13,attribute_14,attribute_15,attribute_16,attribute_17,attribute_18,attribute_19,attribute_20,attribute_21,attribute_22,attribute_23,attribute_24,attribute_25,attribute_26,attribute_27,attribute_28,attribute_29,attribute_30 from allcase where 1=1 and pk_id=? AND PROJECT_ID = "
				+ projectId + " ORDER BY tier";
		// Query the steps, expected results and descriptions of the use case
		String sqlstep = "select contant,expected_result,description from manualcase"
				+ " where table_name = ? and project_id = ? order by seq";

		// Store the tier attribute values of different use cases
		JSONArray tempArr = new JSONArray();
		JSONObject item = null;
		String value = "";
		List<CaseBean> caseArr = new ArrayList<CaseBean>();
		try {
			// "obj" holds "group/path/caseId"; split it into group path and case id
			for (int i = 0; i < param.size(); i++) {
				item = (JSONObject) param.get(i);
				value = item.getString("obj");
				if (value.contains("/")) {
					item.put("obj", value.substring(0, value.lastIndexOf("/")));
					value = value.substring(value.lastIndexOf("/") + 1, value
							.length());
				} else {
					item.put("obj", "");
				}
				ps = conn.prepareStatement(sql);

				// Find results by tier attribute
				ps.setInt(1, Integer.parseInt(value));
				rs = ps.executeQuery();
				while (rs.next()) {
					item.put("tier", rs.getString(1));
					item.put("pkId", rs.getInt("pk_id"));
					tempArr.add(item);
				}
			}
			// Clear the input array
			param.removeAll(param);
			CaseBean bean = null;
			for (int i = 0; i < tempArr.size(); i++) {
				item = (JSONObject) tempArr.get(i);

				ps = conn.prepareStatement(sqlcase);
				ps.setInt(1, item.getInt("pkId"));
				rs = ps.executeQuery();
				caseArr.removeAll(caseArr);

				// Add the queried cases to the temporary array
				while (rs.next()) {
					// Map attribute number to attribute value
					Map<Integer, String> valueMap = new HashMap<Integer, String>(
							30);
					// Keys 1 to 30 match attribute_1 to attribute_30 in sqlcase, so the bound and
					// the column list must change together. A NULL column is stored as a null
					// value.
					for (int j = 1; j <= 30; j++) {
						valueMap.put(j, rs.getString("attribute_" + j));
					}

					bean = new CaseBean();
					bean.setPkId(rs.getInt("pk_id"));
					bean.setCaseName(rs.getString("name"));
					bean.setTier(rs.getString("tier"));
					bean.setParentId(rs.getInt("parent_id"));
					bean.setLevel(rs.getInt("level"));
					bean.setTableName(rs.getString("table_name"));
					bean.setPrecondition(rs.getString("precondition"));
					bean.setReqId(Integer.parseInt(reqId));
					
					bean.setAttributeMap(valueMap);
					
					caseArr.add(bean);
				}

				// Cases in a Temporary Array
				// Form a tree
				List<CaseBean> child = null;
				for (int x = 0; x < caseArr.size(); x++) {
					bean = caseArr.get(x);
					for (int y = 0; y < caseArr.size(); y++) {
						if (caseArr.get(y).getPkId() == bean.getParentId()) {
							if (caseArr.get(y).getChildren() == null) {
								child = new ArrayList<CaseBean>();
								child.add(bean);
								caseArr.get(y).setChildren(child);
							} else {
								caseArr.get(y).getChildren().add(bean);
							}
							break;
						}
					}
				}

				// Find the root of the tree by its tier attribute
				CaseBean rootCase = null;
				for (int h = 0; h < caseArr.size(); h++) {
					bean = caseArr.get(h);
					if (bean.getTier().equals(item.getString("tier"))) {
						rootCase = bean;
						break;
					}
				}
				// Collect the leaf cases of the tree with their group names
				List<CaseBean> groupList = new ArrayList<CaseBean>();
				getCaseList(rootCase, groupList, "");

				for (int g = 0; g < groupList.size(); g++) {
					bean = groupList.get(g);
					bean.setPkId(null);
					bean.setTier("");
					bean.setParentId(null);
					if (!"".equals(item.getString("obj"))) {
						bean.setGroup_Name(item.getString("obj").concat(
								bean.getGroup_Name()));
					}
				}
				result.addAll(groupList);
			}

			ManualCase manua = null;
			// Find the use case steps, expected results and description
			for (int u = 0; u < result.size(); u++) {
				bean = result.get(u);

				ps = conn.prepareStatement(sqlstep);
				ps.setString(1, bean.getTableName());
				ps.setInt(2, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					manua = new ManualCase();
					manua.setStep(rs.getString("contant"));
					manua.setExpectedResult(rs.getString("expected_result"));
					manua.setDescription(rs.getString("description"));

					bean.addChildStep(manua);
				}
				bean.setTableName("");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return result;
	}

	/**
	 * Walks the tree and collects level-1 beans as leaves, giving each one the path of ancestor
	 * names joined by "/". For example, root "R" with child "S" holding leaf L gives L the group
	 * name "R/S". There is no leading slash because the first groupName is "". A bean whose level
	 * is not 1 and that has no children adds nothing. root must not be null.
	 */
	public void getCaseList(CaseBean root, List<CaseBean> list,
			String groupName) {
		CaseBean bean = null;
		if (root.getLevel() == 1) {
			root.setGroup_Name(groupName);
			list.add(root);
			return;
		} else {
			if (root.getChildren() != null) {
				for (int i = 0; i < root.getChildren().size(); i++) {
					bean = (CaseBean) root.getChildren().get(i);
					String groupNameold = "";
					groupNameold = groupName;
					if (!"".equals(groupNameold)) {
						groupNameold = groupNameold.concat("/");
					}
					groupNameold = groupNameold.concat(root.getCaseName());
					getCaseList(bean, list, groupNameold);
				}
			}
		}
	}

	/**
	 * Returns null when no condition rows match.
	 */
	public Vector<CaseFilterCondition> queryFilterConditionByFilterId(
			Integer filterId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilterCondition> vc = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select column_name,column_index,filterType,"
					+ "filterValue,filterFlag,showFlag " + "from "
					+ "case_filter_condition" + " where "
					+ "rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if (vc == null) {
					vc = new Vector<CaseFilterCondition>();
				}
				CaseFilterCondition condition = new CaseFilterCondition();
				condition.setColumnName(rSet.getString(1));
				condition.setColumnIndex(rSet.getInt(2));
				condition.setFilterType(rSet.getString(3));
				condition.setFilterValue(rSet.getString(4));
				condition.setFilterFlag(rSet.getInt(5));
				condition.setShowFlag(rSet.getInt(6));
				vc.add(condition);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
}
