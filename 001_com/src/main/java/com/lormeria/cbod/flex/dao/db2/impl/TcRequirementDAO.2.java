package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements
		ITcRequirementDAO {
	Logger log = Logger.getLogger(TcRequirementDAO.class);

	/**
	 * Flags every case bound to a scene of the given requirements with case_req_impact = 1. Uses
	 * the caller's connection and leaves commit to the caller.
	 */
	private void reqImpactCase(List<Integer> reqIdList, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<Integer> cycleList = null;
			StringBuffer sql = new StringBuffer();
			sql.append("select pk_id from ")
					.append(DefaultSchema.getDatabase(projectId))
					.append(".tc_req_scene")
					.append(" where fk_req_id = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			for (Integer reqId : reqIdList) {
				pstmt.setInt(1, reqId);
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (cycleList == null) {
						cycleList = new ArrayList<Integer>();
					}
					cycleList.add(rset.getInt(1));
				}
			}

			sql.delete(0, sql.length());
			// No scenes found leaves cycleList null, so no update is issued.
			if (cycleList != null) {
				sql.append("update ")
						.append(DefaultSchema.getDatabase(projectId))
						.append(".allcase ac set case_req_impact = 1")
						.append(" where ac.fk_scene_Id = ? and ac.project_id = ?");
				log.debug(sql.toString());
				int count = 0;
				pstmt = conn.prepareStatement(sql.toString());
				for (Integer cycleId : cycleList) {
					pstmt.setInt(1, cycleId);
					pstmt.setInt(2, projectId);
					pstmt.addBatch();
					count++;
					// Flushes every 100 rows. The call after the loop sends the rest: 250 scenes
					// go out as 100, 100 and 50.
					if (count % 100 == 0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<AttriButeValue> getExistAttributeValue(int reqId, int projectId) {
		Session session = null;
		try {
			session = openSession();
			List<AttriButeValue> list = session.createQuery(
					"from AttriButeValue where moduleId = ? and projectId = ?")
					.setInteger(0, reqId).setInteger(1, projectId).list();

			return list;
		} finally {
			closeSession(session);
		}

	}

	/**
	 * Returns value1..value50 of the first matching row, keyed 1..50. Returns null when the
	 * requirement has no attribute row.
	 */
	@Override
	public Map<Integer, String> getReqAttributeValue(int reqId, int projectId)
			throws SQLException {
		Map<Integer, String> valueMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder("SELECT * FROM ").append(database)
					.append(
							".requirement_attribute_value r where RQID=")
					.append(reqId).append(" and project_Id=").append(projectId)
					.toString();
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				valueMap = new HashMap<Integer, String>(50);
				for (int i = 1; i <= 50; i++) {
					valueMap.put(i, rset.getString(new StringBuilder("value")//$NON-NLS-1$
							.append(i).toString()));
				}
				return valueMap;
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return valueMap;
	}

	/**
	 * Keyed by column_seq. Returns null, not an empty map, when nothing matches. The left join
	 * leaves ab_name null when the attribute row is missing.
	 */
	@Override
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId,
			int moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Schema name is built here as "testcenter_" plus the project id, not through
			// setDatabase.
			String sql = new StringBuilder(
					"SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM testcenter_")
					.append(projectId).append(".AttriButeProject ap")
					.append(" left join testcenter_").append(projectId)
					.append(".attribute a on ap.fk_attribute_id = a.id")
					.append(" where ap.ap_moduleType =").append(moduleType)
					.append(" and projectId =").append(projectId).toString();
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				if (attributeMap == null) {
					attributeMap = new HashMap<Integer, AttriButeProject>();
				}
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));//$NON-NLS-1$
				ap.setColumIndex(rset.getInt("column_seq"));//$NON-NLS-1$
				ap.setAttributeId(rset.getInt("fk_attribute_id"));//$NON-NLS-1$
				attributeMap.put(rset.getInt("column_seq"), ap);//$NON-NLS-1$
			}
			return attributeMap;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Same query as getAttributeProject, but the map is keyed by attribute id. A repeated
	 * attribute id keeps only the last row.
	 */
	@Override
	public Map<Integer, AttriButeProject> getAttributeColumIndexProject(
			int projectId, int moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder(
					"SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM ")
					.append(database).append(".AttriButeProject ap").append(
							" left join ").append(database).append(
							".attribute a on ap.fk_attribute_id = a.id").append(
							" where ap.ap_moduleType =").append(moduleType)
					.append(" and projectId =").append(projectId).toString();

			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				if (attributeMap == null) {
					attributeMap = new HashMap<Integer, AttriButeProject>();
				}
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));//$NON-NLS-1$
				ap.setColumIndex(rset.getInt("column_seq"));//$NON-NLS-1$
				ap.setAttributeId(rset.getInt("fk_attribute_id"));//$NON-NLS-1$
				attributeMap.put(ap.getAttributeId(), ap);
			}
			return attributeMap;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Fills each AttriButeProject's value in place from column "value" plus its map key. Keys 3
	 * and 7 give "select value3,value7 from ...".
	 */
	@Override
	public void getReqAttributeValue(Map<Integer, AttriButeProject> apMap,
			Integer rqId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			AttriButeProject ap = null;
			for (Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap
					.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				if (sb.length() == 0) {
					sb.append("select value").append(entry.getKey());
				} else {
					sb.append(",value").append(entry.getKey());
				}
			}
			// An empty map builds no column list and runs no query.
			if (sb.length() > 0) {
				sb
						.append(
								new StringBuilder(" from ").append(database)
										.append(
												".requirement_attribute_value where RQID=")
										.toString()).append(rqId).append(
								" and project_Id=").append(projectId);
				log.debug(sb.toString());
				rset = stmt.executeQuery(sb.toString());
				// With no matching row the values are left as they were.
				if (rset.next()) {
					for (Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap
							.entrySet().iterator(); iter.hasNext();) {
						Map.Entry<Integer, AttriButeProject> entry = iter
								.next();
						ap = entry.getValue();
						ap.setValue(rset.getString(new StringBuilder("value")
								.append(entry.getKey()).toString()));
					}
				}
			}

		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Returns null when no row matches.
	 */
	@Override
	public Requirement getRequirementById(int projectId, int reqId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;

		Requirement tempNode = null;

		try {
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder("select * from ").append(
					DefaultSchema.getDatabase(projectId))
					.append(".requirement where RQID = ? and PROJECT_ID = ?")
					.toString();

			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);

			rSet = pstmt.executeQuery();

			if (rSet.next()) {
				tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setCovered(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setPriority(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentId(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("description"));
				tempNode.setTheme(rSet.getString("theme"));
				tempNode.setRemark(rSet.getString("rq_remark"));
				tempNode.setTestItem(rSet.getString("test_item"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setOrderId(rSet.getInt("rq_order_id"));
				tempNode.setTier(rSet.getString("tier"));
				tempNode.setCreateDate(rSet.getDate("created_date"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				tempNode.setAccessory(rSet.getString("accessory"));
				tempNode.setRqState(rSet.getInt("rq_state"));
				tempNode.setCreatedUser(rSet.getString("created_user"));
				tempNode.setRqLastMender(rSet.getString("rq_last_mender"));
				tempNode.setRqLastModifiedDate(rSet.getDate("rq_last_modifieddate"));
				tempNode.setReqRBT(rSet.getString("req_rbt"));
				// hasWord only reflects whether default1 is non-null.
				if (rSet.getObject("default1") == null) {
					tempNode.setHasWord(false);
				} else {
					tempNode.setHasWord(true);
				}
			}
		} finally {
			closeSession(session);
		}
		return tempNode;
	}

	@Override
	public Vector<Requirement> getRequirementByIdOrName(int projectId,
			String value) throws SQLException {

		Session session = null;
		Vector<Requirement> reqList = new Vector<Requirement>();

		String database = setDatabase(projectId);

		try {
			session = openSession();

			String hsql = new StringBuilder("select * from ").append(database)
					.append(".requirement where PROJECT_ID = ?").toString();

			// Matches digit strings with at least one non-zero digit. "007" searches rqid 7 or
			// names containing "007". "0" searches names only. A digit string beyond int range
			// throws NumberFormatException at parseInt.
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				hsql = new StringBuilder(hsql).append(
						" and (rqid = ? or name like ?) ").toString();
			} else {
				hsql = new StringBuilder(hsql).append(" and name like ?")
						.toString();
			}

			Query query = session.createSQLQuery(hsql).addEntity(
					Requirement.class);
			query.setInteger(0, projectId);

			// Must use the same test as the SQL branch above, since the parameter positions depend
			// on it.
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				query.setInteger(1, Integer.parseInt(value));
				query.setString(2, new StringBuilder("%").append(value).append(
						"%").toString());
			} else {
				query.setString(1, new StringBuilder("%").append(value).append(
						"%").toString());
			}
			for (Iterator iterator = query.list().iterator(); iterator
					.hasNext();) {
				reqList.add((Requirement) iterator.next());
			}

			return reqList;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * uniqueResult gives null for no match and throws when more than one requirement has this
	 * name.
	 */
	@Override
	public Requirement getRequirementByName(String reqName, int projectId)
			throws SQLException {
		Session session = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();

			Requirement req = (Requirement) session.createSQLQuery(
					new StringBuilder("select * from ").append(database)
							.append(
									".requirement where name = ? and PROJECT_ID = ?")
							.toString()).addEntity(Requirement.class).setString(
					0, reqName).setInteger(1, projectId).uniqueResult();

			return req;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Synchronized on the DAO instance, so two deletions through the same object never run at
	 * once. All deletes share one transaction: autocommit is off, the commit comes at the end, and
	 * any SQLException rolls every step back.
	 */
	public synchronized List<FileManage> deleRequirement(final int reqId,
			final int projectId, final String userName) throws SQLException {

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		List<FileManage> fileList = new ArrayList<FileManage>();

		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			Map<Integer, ReqBean> allReqNode = getAllRequirement(stmt,
					projectId);

			ReqBean deleteReqBean = allReqNode.get(reqId);
			List<ReqBean> reqList;

			if (deleteReqBean != null) {
				reqList = new ArrayList<ReqBean>();
				try {
					// Exceptions from the review check are only printed. Deletion still goes on
					// with whatever reqList holds at that point.
					checkReqIsReview(deleteReqBean, reqList);
				} catch (Exception e) {
					System.out.println(e.getMessage());
					e.printStackTrace();
				}
				// Scenes and attached files are looked up before any delete runs, so these reads
				// still see the rows that are about to be removed.
				List<SceneBean> sceneList = getSceneList(stmt, reqList,
						projectId);
				if (reqList.size() > 0) {
					List<Integer> reqIdList = getReqIdList(reqList);
					fileList
							.addAll(getFileList(stmt, reqIdList,
									2, projectId));
					deleteHistory(conn, reqIdList, projectId);
					deleteReqAttribute(conn, reqIdList, projectId);
					deleteTestItem(conn, reqIdList, projectId);
					deleteReqReview(conn, reqIdList, projectId);
					deleteRequirement(conn, reqIdList, projectId);
				}
				if (sceneList.size() > 0) {// 关联数据删除
					List<Integer> sceneIdList = getSceneIdList(sceneList);
					fileList.addAll(getFileList(stmt, sceneIdList,
							8, projectId));
					deleteSceneIo(conn, sceneIdList, projectId);
					deleteSceneSet(conn, sceneIdList, projectId);
					deleteSceneDep(conn, sceneIdList, projectId);
					deleteManualScene(conn, sceneIdList, projectId);
					deleteScene(conn, sceneIdList, projectId);
					unBindSceneAndCase(conn, sceneIdList, projectId);
				}
				if (fileList.size() > 0) {
					deleteFileList(conn, fileList, projectId);
				}
				saveDeletedDataList(conn, userName, 2,
						getReqNameList(reqList), projectId);
			}

			// Also reached when reqId is not among the project's requirements. Nothing is deleted
			// then, and an empty file list is returned.
			conn.commit();/********* 事务提交 **********/
		} catch (SQLException ex) {
			conn.rollback();/********* 事务回滚 **********/
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return fileList;
	}

    @Override
	public synchronized String deleRequirement(final int reqId,
			final String tier, final int projectId,
			List<FileManage> fileList, final String userName,final String lang,List<String> reqHTMLFils)
			throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		String value = null;
		try {
			String database = setDatabase(projectId);

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();

			List<ReqBean> reqList = getAllRequirement(stmt, tier, projectId,reqHTMLFils);

			if (reqList != null) {
				// A non-empty result means at least one requirement is under review. The message
				// is returned before any delete runs.
				String errorInfo = checkReqIsReview(reqList);
				if(!"".equals(errorInfo)){
					value = TCLang.getString("tcRequirementDao.review",lang);
					return errorInfo.concat(value);
				}
				List<SceneBean> sceneList = getSceneList(stmt, reqList,
						projectId);
				if (reqList.size() > 0) {
					List<Integer> reqIdList = getReqIdList(reqList);
					fileList
							.addAll(getFileList(stmt, reqIdList,
									2, projectId));
					deleteHistory(conn, reqIdList, projectId);
					deleteReqAttribute(conn, reqIdList, projectId);
					deleteTestItem(conn, reqIdList, projectId);
					deleteReqReview(conn, reqIdList, projectId);
					deleteRequirement(conn, reqIdList, projectId);
					delVersionReqByReqId(conn, reqIdList, projectId);
				}
				if (sceneList.size() > 0) {
					List<Integer> sceneIdList = getSceneIdList(sceneList);
					fileList.addAll(getFileList(stmt, sceneIdList,
							8, projectId));
					deleteSceneIo(conn, sceneIdList, projectId);
					deleteSceneSet(conn, sceneIdList, projectId);
					deleteSceneDep(conn, sceneIdList, projectId);
					deleteManualScene(conn, sceneIdList, projectId);
					deleteScene(conn, sceneIdList, projectId);
					unBindSceneAndCase(conn, sceneIdList, projectId);
				}
				if (fileList.size() > 0) {
					deleteFileList(conn, fileList, projectId);
				}
				saveDeletedDataList(conn, userName, 2,
						getReqNameList(reqList), projectId);
			}

			ReqBean currentReq = null;

			// reqList was read before the deletes, so the deleted node's order and parent are
			// still known here.
			for (ReqBean bean : reqList) {
				if (bean.getReqid() == reqId) {
					currentReq = bean;
					break;
				}
			}

			if (currentReq != null) {
				// Closes the gap among siblings. Deleting order 3 of 5 turns orders 4 and 5 into 3
				// and 4.
				String sql = new StringBuilder("update ").append(database)
						.append(
								".requirement set rq_order_id=rq_order_id-1 where rq_order_id>")
						.append(currentReq.getOrderId()).append(
								" and project_id =").append(projectId).append(
								" and parent_id = ").append(
								currentReq.getParentId()).toString();
				stmt.execute(sql);

				// parent_id 0 marks a top-level node, which has no parent row whose child count
				// must drop.
				if (currentReq.getParentId() != 0) {
					sql = new StringBuilder("update ").append(database).append(
							".requirement set rq_child_no = rq_child_no-1 where rqid=")
							.append(currentReq.getParentId()).append(
									" and project_id = ").append(projectId)
							.toString();
					stmt.execute(sql);
				}
			}

			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		// null means success. Only a blocked deletion returns text.
		return null;
	}

	/**
	 * Removes the requirement rows in batches of 20, with the last call sending the remainder: 45
	 * ids go out as 20, 20 and 5. The statement is closed here. The connection and its commit
	 * belong to the caller.
	 */
	private void deleteRequirement(Connection conn, List<Integer> reqIdList,
			int projectId) throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".requirement where rqId = ? and project_Id =?").toString();
		PreparedStatement pstmt;
		int count = 0;
		pstmt = conn.prepareStatement(sql);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, rqId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Deletes by file id only, with no project filter. Batches of 20 as in deleteRequirement.
	 */
	private void deleteFileList(Connection conn, List<FileManage> fileList,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete FROM ").append(database).append(
				".file_manage  where  id = ?").toString();
		PreparedStatement pstmt;
		int count = 0;
		pstmt = conn.prepareStatement(sql);
		for (FileManage file : fileList) {
			pstmt.setInt(1, file.getId());
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Removes review rows of the given requirements, batched by 20. Commit is left to the caller.
	 */
	private void deleteReqReview(Connection conn, List<Integer> reqIdList,
			int projectId) throws SQLException {
		PreparedStatement pstmt;
		int count = 0;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".tc_req_review where fk_rq_id = ? and project_id=?").toString();
		pstmt = conn.prepareStatement(sql);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, rqId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Removes test item rows of the given requirements, batched by 20. Commit is left to the
	 * caller.
	 */
	private void deleteTestItem(Connection conn, List<Integer> reqIdList,
			int projectId) throws SQLException {
		PreparedStatement pstmt;
		int count = 0;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".tc_req_testitem where fk_req_id = ? and project_id=?")
				.toString();
		pstmt = conn.prepareStatement(sql);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, rqId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}
}
