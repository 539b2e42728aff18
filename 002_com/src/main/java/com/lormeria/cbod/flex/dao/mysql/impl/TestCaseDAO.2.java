package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TestCaseDAO extends DbConnection implements ITestCaseDAO {
	private static Log log = LogFactory.getLog(TestCaseDAO.class);
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance()
			.getSystemDAO();

	@Override
	public synchronized JSONObject addGroup(JSONObject param) throws Exception {
		JSONObject returnInfo = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		int id = 0;
		int parent_Id = param.getInt("parentId");
		int projectId = param.getInt("projectId");
		String desc = param.getString("desc");
		param.getString("parentTier");
		String userName = param.getString("userName");
		try {
			id = sysdao.increaseTranIndex("allcase", projectId);
			Allcase group = new Allcase();
			group.setParentId(parent_Id);
			group.setPkId(id);
			group.setProjectId(projectId);
			group.setName(param.getString("name"));
			group.setGroupName(param.getString("group"));
			group.setDescription(param.getString("desc"));
			group.setTier(param.getString("parentTier"));
			TcCaseDeal.generateCaseGroup(null, group, userName, projectId,
					desc, null);
			returnInfo.put("pkId", id);
			returnInfo.put("tier", group.getTier());
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		return returnInfo;
	}

	@Override
	public void updateGroup(String name, String desc, int pkId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlstr = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlstr = "update allcase set name = ?,DESCRIPTION=? where pk_id = ? and project_id = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, desc);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();

			sqlstr = "update allcase set group_name = ? where parent_id = ? and project_id = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			i = 1;
			stmt.setString(i++, name);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			conn.commit();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
	}

	// 删除组和目录
	@Override
	public JSONObject removeCaseGroup(JSONObject param) throws Exception {
		JSONObject returnInfo = new JSONObject();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement nodeStmt = null;
		PreparedStatement nodeStmt4 = null;
		PreparedStatement nodeStmt5 = null;
		PreparedStatement nodeDependStmt = null;
		PreparedStatement nodeDependDep = null;
		PreparedStatement manualStmte = null;
		List<String[]> deleteNodeList = new ArrayList<String[]>();
		List<String> deleteNode = new ArrayList<String>();
		int parentId = param.getInt("parentId");
		String tier = param.getString("tier");
		String path = param.getString("path");
		Integer projectId = param.getInt("projectId");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			getSelectNode(parentId, path, deleteNodeList, stmt, projectId, tier);
			if (deleteNodeList.size() > 0) {
				String deleteManual = "DELETE FROM manualcase"
						+ " WHERE table_name=? AND project_id=?";
				String deleteCaseDepend = "delete from allcase_set"
						+ " where project_id=? and set_name= ?";
				String deleteCaseDependDep = "delete from "
						+ "allcase_set_dep"
						+ " where project_id=? and set_name= ?";
				String deleteCaseReview = "delete from tc_allcase_review"
						+ " WHERE  PROJECT_ID = ? AND fk_case_id = ?";
				String deleteCaseTask = " DELETE FROM tc_task_links"
						+ " WHERE id in ( SELECT t.id FROM (SELECT ttl.ID FROM "
						+ "tc_task" + " AS tt INNER JOIN "
						+ "tc_task_links" + " ttl ON tt.ID=ttl."
						+ "TC_TASK_ID" + " AND ttl."
						+ "TC_LINK_TYPE" + "="
						+ "4" + " AND  ";
				deleteCaseTask += "tt." + "Project_Id" + "=? ";
				deleteCaseTask += " WHERE ttl." + "TC_LINK_ID" + "=? "
						+ ")t)";

				String deleteCase = "delete from allcase"
						+ "  where project_id = ?  and pk_id=?";
				nodeStmt = conn.prepareStatement(deleteCase);
				nodeStmt4 = conn.prepareStatement(deleteCaseReview);
				nodeStmt5 = conn.prepareStatement(deleteCaseTask);
				int caseAndGruopcount = 0;
				int allcaseCount = 0;
				StringBuffer pkid = new StringBuffer();
				StringBuffer Module_Id = new StringBuffer();
				for (String[] nodeinfo : deleteNodeList) {
					caseAndGruopcount++;
					deleteNode.add(nodeinfo[1]);
					if (nodeinfo[2] != null) {
						if (allcaseCount == 0) {
							manualStmte = conn.prepareStatement(deleteManual);
							nodeDependStmt = conn
									.prepareStatement(deleteCaseDepend);
							nodeDependDep = conn
									.prepareStatement(deleteCaseDependDep);
						}
						// 物理删除手工测试用例
						manualStmte.setString(1, nodeinfo[2]);
						manualStmte.setInt(2, projectId);
						manualStmte.addBatch();
						// 删除用例组级引用
						nodeDependStmt.setInt(1, projectId);
						nodeDependStmt.setString(2, nodeinfo[2]);
						nodeDependStmt.addBatch();
						// 删除用例组级别被引用
						nodeDependDep.setInt(1, projectId);
						nodeDependDep.setString(2, nodeinfo[2]);
						nodeDependDep.addBatch();
						allcaseCount++;
						if (pkid.length() > 0) {
							pkid.append(" or ");
							Module_Id.append(" or ");
						}
						pkid.append("fk_id = ").append(
								Integer.parseInt(nodeinfo[0]));
						Module_Id.append("Module_Id = ").append(
								Integer.parseInt(nodeinfo[0]));
					}
					// 删除/引用用例
					nodeStmt.setInt(1, projectId);
					nodeStmt.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt.addBatch();
					// 删除用例审阅表
					nodeStmt4.setInt(1, projectId);
					nodeStmt4.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt4.addBatch();
					// 删除任务关联
					nodeStmt5.setInt(1, projectId);
					nodeStmt5.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt5.addBatch();
					// 执行批处理
					if (allcaseCount > 0 && allcaseCount % 100 == 0) {
						manualStmte.executeBatch();
						nodeDependStmt.executeBatch();
						nodeDependDep.executeBatch();
					}
					if (caseAndGruopcount % 100 == 0) {
						nodeStmt.executeBatch();
						nodeStmt4.executeBatch();
						nodeStmt5.executeBatch();
					}
				}
				if (allcaseCount > 0) {
					manualStmte.executeBatch();
					nodeDependStmt.executeBatch();
					nodeDependDep.executeBatch();
				}
				nodeStmt.executeBatch();
				nodeStmt4.executeBatch();
				nodeStmt5.executeBatch();
				if (pkid.length() > 0) {
					this.removeFileByCaseId(path, Module_Id, stmt, projectId);
				}

			}
			conn.commit();
		} finally {
			this.closeSession(null, nodeStmt, null, null);
			this.closeSession(null, nodeDependDep, null, null);
			this.closeSession(null, manualStmte, null, null);
			this.closeSession(null, nodeDependStmt, null, null);
			this.closeSession(null, stmt, conn, session);
		}

		if (deleteNodeList.size() > 0) {
			sysdao.saveDeletedDataList(param.getString("userName"),
					4, deleteNode, projectId); // 增加删除回收站记录
		}
		return returnInfo;
	}

	/**
	 * 物理删除测试用例类型文件
	 */
	protected boolean removeFileByCaseId(String path, StringBuffer pk_id,
			Statement stmt, Integer projectId) throws SQLException {
		StringBuffer sql = new StringBuffer();
		ResultSet rset = null;
		String tfile;
		List<String[]> deleteFile = new ArrayList<String[]>();

		try {
			sql.append("SELECT Save_path,File_name FROM ").append(
					"file_manage" + " where ProjectId = " + projectId
							+ " and Module_type = '" + "4"
							+ "' and (");
			sql.append(pk_id.toString()).append(")");
			log.debug("sql:" + sql.toString());
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				String[] tmpFile = new String[1];
				if (rset.getString(1) != null && !"".equals(rset.getString(1)))
					tmpFile[0] = rset.getString("Save_path")
							+ rset.getString("File_name");
				deleteFile.add(tmpFile);
			}
			sql.delete(0, sql.length());
			sql.append("delete from " + "file_manage" + " where ProjectId = "
					+ projectId + " and Module_type = '"
					+ "4" + "' and (");
			sql.append(pk_id.toString()).append(")");
			stmt.execute(sql.toString()); // 执行删除记录
			if (deleteFile.size() > 0) {
				for (String[] tmpFile : deleteFile) {
					tfile = null;
					if (tmpFile[0] == null)
						continue;
					tfile = tmpFile[0];
					String filePath = path + "/" + tfile; // 上传后路径
					File file = new File(filePath);
					if (file.exists()) {
						File[] filelist = file.listFiles();
						if (filelist != null && filelist.length > 0) {
							for (int i = 0; i < filelist.length; i++) {
								filelist[i].delete(); // 删除文件
							}
						}
						file.delete();
					}
				}
			}
			return false;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error("sqlstr:" + sql);
			log.error(ex.getMessage());
			throw ex;
		} finally {
			this.closeSession(rset, null, null, null);
		}
	}

	// 查询需要删除的节点(组)
	private void getSelectNode(Integer parentId, String path,
			List<String[]> deleteNodeList, Statement stmt, Integer projectId,
			String tier) throws SQLException, Exception {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			sqlstr.append("select pk_id,name,table_name,auditing_state,group_name,level from ")
					.append(" allcase " + " a")
					.append(" where a.project_id=")
					.append(projectId)
					.append(" and a.tier like ?");
			log.info(sqlstr);
			// tier is bound as a parameter to keep it out of the SQL text
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			pstmt.setString(1, tier + "%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[4];
				tmp[0] = rset.getString(1);
				tmp[1] = rset.getString(2);
				tmp[2] = rset.getString(3);
				tmp[3] = rset.getString(4);
				deleteNodeList.add(tmp);
			}
			rset.close();
		} finally {
			this.closeSession(rset, pstmt, null, null);
		}
	}

	@Override
	public synchronized JSONObject addCase(Allcase acase, String userName)
			throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			int id = sysdao.increaseTranIndex("allcase",
					acase.getProjectId());
			acase.setPkId(id);
			String tableName = "Set"
					+ sysdao.increaseTranIndex("set_allcase",
							acase.getProjectId());
			acase.setTableName(tableName);

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			TcCaseDeal.addLeaf(acase, userName, conn);
			conn.commit();
			returnJson.put("pkId", id);
			returnJson.put("tableName", tableName);
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return returnJson;
	}

	@Override
	public void updateCase(String name, String version, String remark,
			int pkId, int projectId, String precondition) throws SQLException {
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = "update allcase set name=?,version=?,description=?,precondition=? where pk_id = ? and project_id = ?";
			log.info("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, remark);
			stmt.setString(i++, precondition);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			
			String sqlsel = "SELECT aset.table_name,aset.set_name,aset.project_id from "
					+ " " + "allset_set" + " aset " + "left join "
					+ "allcase" + " acase "
					+ "on aset.table_name=acase.table_name "
					+ "and aset.project_id=acase.project_Id "
					+ "where aset.project_id=? and acase.pk_id=?";
			log.info("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlsel);
			stmt.setInt(1, projectId);
			stmt.setInt(2, pkId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				String sqlupdate = "update allset_set set case_clazz=? where TABLE_NAME = ? and SET_NAME = ? and project_id = ? ";
				stmt = conn.prepareStatement(sqlupdate);
				stmt.setString(1, name);
				stmt.setString(2, rs.getString("table_name"));
				stmt.setString(3, rs.getString("set_name"));
				stmt.setInt(4, projectId);
				stmt.execute();
				conn.commit();
			}

			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	@Override
	public int saveCaseAttributeInfo(String name, String version,
			String preconDition, String remark, int pkId, int projectId,
			int parentId, List<String[]> attributeValueList) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = "select pk_id from "
					+ "allcase"
					+ " where project_id=? and parent_id=? and name=?";

			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, projectId);
			stmt.setInt(2, parentId);
			stmt.setString(3, name);
			rset = stmt.executeQuery();
			if (rset.next() && rset.getInt(1) != pkId) // 检测名称是否已经存在
				return 1;
			StringBuffer sb = new StringBuffer();
			sb.append("update allcase set name=?,version=?,precondition=?,description=?");
			for (String[] value : attributeValueList) {
				sb.append(",").append("attribute_").append(value[0]).append("=?");
			}

			sb.append(" where pk_id = ? and project_id = ?");
			log.debug("sql:" + sb.toString());
			stmt.clearParameters();
			stmt = conn.prepareStatement(sb.toString());
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, preconDition);
			stmt.setString(i++, remark);
			for (String[] value : attributeValueList) {
				stmt.setString(i++, value[1]);
			}
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			conn.commit();

		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return 0;
	}

	@Override
	public void saveOrUpdateAttriBute(Map<Integer, AttriButeProject> apMap,
			int pkId, int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		session = openSession();
		conn = session.connection();
		try {
			conn.setAutoCommit(false);
			boolean flag = false;
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from allcase where pk_id = ? and project_Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next() && rset.getInt(1) == 1) {
				flag = true;
			}
			if (flag) {
				Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap
						.entrySet().iterator();
				sb.delete(0, sb.length());
				while (iter.hasNext()) {
					Map.Entry<Integer, AttriButeProject> entry = iter.next();
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("attribute_").append(entry.getKey())
							.append(" = ?");
				}
				if (sb.length() > 0) {
					sb.append(" where pk_id = ? and project_Id = ?");
					String sql = "update allcase set ".concat(sb.toString());
					log.debug(sql);
					pstmt = conn.prepareStatement(sql);
					int index = 1;
					iter = apMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, AttriButeProject> entry = iter
								.next();
						AttriButeProject ap = entry.getValue();
						pstmt.setString(index++, ap.getValue());
					}
					pstmt.setInt(index++, pkId);
					pstmt.setInt(index++, projectId);
					pstmt.execute();
					// 已审核的用例修改属性后重置审核状态
					String sqlReview = "SELECT AUDITING_STATE FROM allcase WHERE pk_id=? AND PROJECT_ID=?";
					pstmt = conn.prepareStatement(sqlReview);
					pstmt.setInt(1, pkId);
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					if (rset.next() && rset.getInt(1) == 2) {
						sqlReview = "UPDATE allcase SET AUDITING_STATE=0 WHERE pk_id=? AND PROJECT_ID=?";
						pstmt = conn.prepareStatement(sqlReview);
						pstmt.setInt(1, pkId);
						pstmt.setInt(2, projectId);
						pstmt.execute();
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (Exception e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public synchronized JSONObject removeCase(JSONObject param)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			String name = param.getString("name");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			param.getString("caseId");
			param.getString("userName");
			List<String> nameList = new ArrayList<String>();
			nameList.add(name);
			List<String> tableNameList = new ArrayList<String>();
			tableNameList.add(tableName);
			this.removeLeaf(nameList, tableNameList, projectId, conn, stmt);
			// remove related table
			this.removeManualCaseOfCase(tableNameList, projectId, stmt);
			this.deleteCaseFile(param, conn);

			conn.commit();
		} finally {

			closeSession(null, stmt, conn, session);
		}

		return null;
	}

	@Override
	public void removeManualCaseOfCase(List<String> tableNameList,
			Integer projectId, Statement stmt) throws SQLException {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM manualcase").append(
				" WHERE project_id=" + projectId);
		int i = 0;
		sql.append(" and (");
		for (String tableName : tableNameList) {
			if (i > 0) {
				sql.append(" or ");
			} else {
				i++;
			}
			sql.append("table_name=").append("?");
		}
		sql.append(")");
		log.debug(sql);
		// table names are bound as parameters to keep them out of the SQL text
		PreparedStatement pstmt = null;
		try {
			pstmt = stmt.getConnection().prepareStatement(sql.toString());
			int index = 1;
			for (String tableName : tableNameList) {
				pstmt.setString(index++, tableName);
			}
			pstmt.executeUpdate();
		} finally {
			this.closeSession(null, pstmt, null, null);
		}

	}

	@Override
	public void removeLeaf(List<String> nameList, List<String> tableNameList,
			int projectId, Connection conn, Statement stmt) throws SQLException {
		StringBuffer sqlstr = new StringBuffer();
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("delete from allcase" + " where project_id="
				+ projectId);
		int i = 0;
		sqlstr.append(" and (");
		for (String tableName : tableNameList) {
			if (i > 0) {
				sqlstr.append(" or ");
			} else {
				i++;
			}
			sqlstr.append("table_name = ").append("?");
		}
		sqlstr.append(")");
		// table names are bound as parameters to keep them out of the SQL text
		PreparedStatement pstmt = null;
		try {
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			int index = 1;
			for (String tableName : tableNameList) {
				pstmt.setString(index++, tableName);
			}
			pstmt.execute();
		} finally {
			this.closeSession(null, pstmt, null, null);
		}

	}

}
