/*
 * Stores and reads per-project custom fields for bugs, and builds JSON summaries of bug counts for
 * reports. Field definitions live in custom_field_table, and links in custom_field_project_table
 * tie a field to a project at a value column number (column_seq, 1 to 50). Bug values sit in the
 * valueN columns of custom_field_value_table. Most public methods open their own Hibernate
 * session, use its JDBC connection and release both through the inherited closeSession. Helpers
 * that take a Connection parameter run inside the caller's connection and leave commit or rollback
 * to the caller. Tables are qualified with setDatabase(projectId), though some statements name the
 * testcenter schema directly.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.FormBean.Fields;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自定义字段操作类
 * 
 */
public class CustomizeFieldsDaoImpl extends UserInfoDAO implements ICustomizeFieldsDao {

	/**
	 * Log4j logger shared by all methods; the catch blocks write only the exception message here
	 * before rethrowing or returning.
	 */
	Logger log = Logger.getLogger(CustomizeFieldsDaoImpl.class);

	/**
	 * Reads every row of the project's custom_field_table into one Fields bean per row, with no
	 * filter on project links or visibility. column_seq and required are not selected, so they are
	 * not set on these beans. On SQLException the message is logged and the exception rethrown,
	 * and the finally block hands the result set, statement, connection and session to
	 * closeSession on every path.
	 */
	public List<Fields> getAllFields(Integer projectId) throws SQLException {
		List<Fields> fieldsList = new ArrayList<Fields>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			// The table is qualified with whatever setDatabase returns for projectId, so each
			// project id reads the definitions stored under that prefix.
			String sql = new StringBuilder(
					"select id,name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,")
					.append("length_min,length_max,advanced,require_report,require_update,display_report,display_update,")
					.append("require_resolved,display_resolved,display_closed,require_closed,visible_type,role")
					.append(" from ").append(setDatabase(projectId)).append(".custom_field_table")
					.toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			Fields fields = null;
			while (rs.next()) {
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("name"));
				fields.setType(rs.getString("type"));
				fields.setPossible_values(rs.getString("possible_values"));
				fields.setDefault_value(rs.getString("default_value"));
				fields.setValidator_regexp(rs.getString("valid_regexp"));
				fields.setAccess_level_r(rs.getInt("access_level_r"));
				fields.setAccess_level_rw(rs.getInt("access_level_rw"));
				fields.setLength_min(rs.getInt("length_min"));
				fields.setLength_max(rs.getInt("length_max"));
				fields.setAdvanced(rs.getInt("advanced"));
				fields.setRequire_report(rs.getInt("require_report"));
				fields.setRequire_update(rs.getInt("require_update"));
				fields.setRequire_closed(rs.getInt("require_closed"));
				fields.setRequire_resolved(rs.getInt("require_resolved"));
				fields.setDisplay_report(rs.getInt("display_report"));
				fields.setDisplay_update(rs.getInt("display_update"));
				fields.setDisplay_closed(rs.getInt("display_closed"));
				fields.setDisplay_resolved(rs.getInt("display_resolved"));
				fields.setVisible_type(rs.getInt("visible_type"));
				fields.setRole(rs.getInt("role"));
				fieldsList.add(fields);
			}
			// Returning from inside try still runs the finally block before the caller receives
			// the list, so the session is released either way.
			return fieldsList;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Shared column list for the INSERT ... SELECT copies in addFieldsArr and relatedProject. It
	 * leaves out id, so the copies get ids from the target table, and it leaves out required, so
	 * that column is not copied.
	 */
	private static final String clumn_str = "name,type,possible_values,default_value,valid_regexp,"
			+ "access_level_r,access_level_rw,length_min,length_max,advanced,"
			+ "require_report,require_update,display_report,display_update,"
			+ "require_resolved,display_resolved,display_closed,require_closed,visible_type,role";

	/**
	 * Replaces this project's whole field set with a copy of another schema's fields, all in one
	 * transaction. It deletes values, links and definitions, copies the definitions from
	 * tageterProjectId's schema, then links each copied id to currentProjectId. Each link gets
	 * sequence 0 and column_seq 1, 2, 3... in the order the ids come back. Example: copied ids 7,
	 * 8 and 9 get column_seq 1, 2 and 3. Any SQLException rolls back every step, including the
	 * deletes.
	 */
	public void addFieldsArr(JSONObject param, Integer projectId)
			throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		// Both ids are read before the try, so a missing key in param throws before any session is
		// opened.
		int currentProjectId = param.getInt("currentProjectId");
		int tageterProjectId = param.getInt("tageterProjectId");
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is switched off so that the deletes, the copy and the links become
			// visible together at commit, or not at all after rollback.
			conn.setAutoCommit(false);

			// The delete helper receives this same connection, so its three deletes belong to the
			// transaction that commit or rollback finishes below.
			deleteAllFields(conn, projectId);

			// A single INSERT ... SELECT copies every definition row of the source schema into
			// this project's table.
			String sql = new StringBuilder("insert into ").append(
					setDatabase(projectId)).append(
					".custom_field_table (").append(clumn_str).append(
					") select ").append(clumn_str).append(" from ").append(
					setDatabase(tageterProjectId)).append(
					".custom_field_table ").toString();
			ps = conn.prepareStatement(sql);
			ps.executeUpdate();
			ps.close();

			// The delete above emptied this table within the transaction, so the ids read here are
			// those of the rows just copied. Without an ORDER BY, their order is whatever the
			// database returns.
			ps = conn.prepareStatement(new StringBuilder("select id from ")
					.append(setDatabase(projectId)).append(
							".custom_field_table").toString());
			rs = ps.executeQuery();
			List<Integer> fieldsIdArr = new ArrayList<Integer>();
			while (rs.next()) {
				fieldsIdArr.add(rs.getInt(1));
			}
			ps.close();
			ps = conn
					.prepareStatement(new StringBuilder("insert into ").append(
							setDatabase(projectId)).append(
							".custom_field_project_table(field_id,project_id,sequence,column_seq) values (?,?,?,?)")
							.toString());
			int fieldsIdArrLen = fieldsIdArr.size();
			// i + 1 turns the list position into the value column number; the first id gets column
			// 1.
			for (int i = 0; i < fieldsIdArrLen; i++) {
				ps.setInt(1, fieldsIdArr.get(i));
				ps.setInt(2, currentProjectId);
				ps.setInt(3, 0);
				ps.setInt(4, i + 1);
				ps.addBatch();
			}
			// All link rows go to the database as one batch, and they take effect only with the
			// commit on the next lines.
			ps.executeBatch();
			ps.close();
			conn.commit();
		} catch (SQLException e) {
			// Rollback undoes the deletes as well as the copy, so a failed copy leaves the
			// project's old fields in place.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Removes a project's values, links and definitions, in that order, on the caller's
	 * connection; it neither commits nor closes the connection. Rows that reference a field are
	 * deleted before the field rows themselves.
	 */
	public void deleteAllFields(Connection conn, Integer projectId)
			throws SQLException {

		PreparedStatement ps = null;
		// Only this first delete is limited by project_id, and it names the fixed testcenter
		// schema. The two deletes below empty whole tables under the project's prefix.
		String sql = "delete from testcenter.custom_field_value_table where project_id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
		sql = new StringBuilder("delete from ").append(setDatabase(projectId))
				.append(".custom_field_project_table").toString();
		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();

		sql = new StringBuilder("delete from ").append(setDatabase(projectId))
				.append(".custom_field_table").toString();
		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * 删除自定义字段
	 * 
	 * @param paramObj
	 *            包含要删除字段ID集合(ids)的JSON对象
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	public void delFields(Object paramObj, Integer projectId)
			throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();

			// Deletes the field ids listed under "ids" in three steps. It blanks the value columns
			// they occupy, removes their project links, then deletes the definitions in one batch
			// and commits. The auto-commit mode of the connection is not changed here.
			JSONObject fieldsObj = (JSONObject) paramObj;
			JSONArray ids = fieldsObj.getJSONArray("ids");
			// Clearing must come first, because clearFieldsArrValue finds the value columns
			// through the link rows that delFieldsProject removes next.
			clearFieldsArrValue(conn, ids, projectId);
			delFieldsProject(conn, ids, projectId);
			String sql = new StringBuilder("delete from ").append(
					setDatabase(projectId)).append(
					".custom_field_table where id = ?").toString();
			ps = conn.prepareStatement(sql);
			// The delete statement is prepared once; each id adds one batch entry, and
			// executeBatch sends them together.
			for (int i = 0; i < ids.size(); i++) {
				ps.setInt(1, ids.getInt(i));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
			return;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Deletes the link rows of the given field ids, in every project under this prefix, through
	 * one OR chain built from getInt values. Example: ids [4, 9] give "where field_id = 4 or
	 * field_id = 9". It runs on the caller's connection and does not commit.
	 */
	public void delFieldsProject(Connection conn, JSONArray fieldArr,
			Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		String sql = new StringBuilder("delete from ").append(
				setDatabase(projectId)).append(
				".custom_field_project_table where ").toString();
		// The first id opens the condition and each later id is joined with " or ", so no leading
		// "or" appears.
		for (int i = 0; i < fieldArr.size(); i++) {
			if (i == 0) {
				sql += " field_id = " + fieldArr.getInt(i);
			} else {
				sql += " or ";
				sql += " field_id = " + fieldArr.getInt(i);
			}
		}

		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Blanks several value columns at once in every value row of the project under the project's
	 * prefix. Example: [3, 7] builds "set value3 = '', value7 = '' where project_id = ?". The list
	 * needs at least one entry for the SET clause to have content.
	 */
	public void delFieldsArrValue(Connection conn, List<Integer> fieldColList,
			Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		String sql = new StringBuilder("update ").append(
				setDatabase(projectId)).append(
				".custom_field_value_table set ").toString();
		// The first column is written without a comma and each later column is preceded by ",",
		// which gives a valid SET list.
		for (int i = 0; i < fieldColList.size(); i++) {
			if (i == 0) {
				sql += " value" + fieldColList.get(i) + " = ''";
			} else {
				sql += " ," + "value" + fieldColList.get(i) + " = ''";
			}
		}
		sql += " where project_id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * For each field id, looks up every link that field has and, for each link, sets that link's
	 * value column to '' in all value rows of the linked project. Example: field 12 linked to
	 * project 5 at column_seq 3 gives "set value3 = '' where project_id = 5". The lookup statement
	 * is reused for each id and closed in finally.
	 */
	private void clearFieldsArrValue(Connection conn, JSONArray fieldIdArr, Integer projectId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(new StringBuilder("select project_id,column_seq from ").append(
				setDatabase(projectId)).append(".custom_field_project_table where field_id = ?").toString());
		try {
			for (int i = 0; i < fieldIdArr.size(); i++) {
				ps.setInt(1, fieldIdArr.getInt(i));
				ResultSet rs = ps.executeQuery();
				// A field can be linked to several projects, so one id can lead to several
				// updates, each with its own column and project.
				while (rs.next()) {
					PreparedStatement update = conn.prepareStatement(new StringBuilder("update ").append(setDatabase(projectId))
							.append(".custom_field_value_table set value").append(rs.getInt("column_seq")).append(" = '' where project_id = ?").toString());
					update.setInt(1, rs.getInt("project_id"));
					update.executeUpdate();
					update.close();
				}
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Scans all link rows under the prefix and collects the column_seq of each row whose field_id
	 * appears in fieldIdArr. A field linked to several projects adds one entry per link, and the
	 * order follows the result set.
	 */
	public List<Integer> getFiledColumnSeq(Connection conn,
			JSONArray fieldIdArr, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Integer> columnSeqList = new ArrayList<Integer>();
		String sql = new StringBuilder(
				"select field_id,project_id,column_seq from ").append(
				setDatabase(projectId)).append(".custom_field_project_table")
				.toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		// break stops at the first matching id, so one link row adds at most one column even if
		// the id is repeated in the array.
		while (rs.next()) {
			int fieldIdArrLen = fieldIdArr.size();
			for (int i = 0; i < fieldIdArrLen; i++) {
				if (fieldIdArr.getInt(i) == rs.getInt("field_id")) {
					columnSeqList.add(rs.getInt("column_seq"));
					break;
				}
			}
		}
		rs.close();
		ps.close();
		return columnSeqList;
	}

	/**
	 * Sets the value columns of the given fields to null for one project, in two queries. The
	 * first finds the column_seq of those fields' links to projectId; the second sets each found
	 * valueN to null in that project's value rows. It runs on the given connection and leaves
	 * commit to the caller.
	 */
	public void updateFieldValue(int projectId, JSONArray fieldIdArr,
			Connection con) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder("select column_seq from ").append(
				setDatabase(projectId)).append(
				".custom_field_project_table where project_id = ?").toString());
		boolean first = true;
		// Each id is appended as its text. The first id opens " and (field_id = x", and later ones
		// add " or field_id = y".
		for (Object fieldId: fieldIdArr) {
			sql.append(new StringBuilder(first ? " and (field_id = " : " or field_id = ").append(fieldId).toString());
			first = false;
		}
		// first is still true only when the array was empty. The closing parenthesis is added only
		// when an opening one was written.
		if (!first) {
			sql.append(")");
		}
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		List<Integer> fieldColumnIdList = new ArrayList<Integer>();
		while (rs.next()) {
			fieldColumnIdList.add(rs.getInt("column_seq"));
		}
		rs.close();
		ps.close();
		// Builds "set value3 = null, value7 = null" from the columns found, with a comma before
		// every column but the first.
		sql = new StringBuffer(new StringBuilder("update ").append(
				setDatabase(projectId)).append(".custom_field_value_table set").toString());
		boolean index = true;
		for (Integer fieldColumnId: fieldColumnIdList) {
			if (!index) {
				sql.append(",");
			}
			index = false;
			sql.append(new StringBuilder(" value").append(fieldColumnId).append(" = null").toString());
		}
		sql.append(" where project_id = ?");
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Returns false for any input without reading either name or the database.
	 */
	public boolean isExistsName(String oldName, String newName) {

		return false;
	}

	/**
	 * Tells whether any of the given field ids has a link row. It builds "where field_id = ? or
	 * field_id = ? ..." with one placeholder per id, binds the ids in order, and returns true as
	 * soon as one row exists.
	 */
	public boolean isRelatedProject(Object paramObj, Integer projectId)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		boolean isRelatedProject = false;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject fieldsObj = (JSONObject) paramObj;
			JSONArray fieldsArr = fieldsObj.getJSONArray("ids");
			// An empty "ids" array returns false before any statement is prepared; the finally
			// block still runs on this early return.
			if (fieldsArr.size() == 0) {
				return false;
			}
			String sql = new StringBuilder("select project_id from ").append(
					setDatabase(projectId)).append(
					".custom_field_project_table where field_id = ?")
					.toString();
			// The loop starts at 1 because the first placeholder is already in the base string; n
			// ids give n placeholders, bound as 1..n below.
			for (int i = 1; i < fieldsArr.size(); i++) {
				sql += " or field_id = ?";
			}
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < fieldsArr.size(); i++) {
				ps.setInt(i + 1, fieldsArr.getInt(i));
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				isRelatedProject = true;
			}
			return isRelatedProject;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Lists every row of project_table as a map keyed by column name, reading every column with
	 * getString, including numeric and date ones.
	 */
	public List<Map<String, String>> getAllProject() throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		List<Map<String, String>> projectList = new ArrayList<Map<String, String>>();
		try {
			session = openSession();
			conn = session.connection();
			// The table name has no prefix, so it resolves in the connection's default schema.
			String sql = "select id, name, status, enabled, view_state, access_min, description, createDate from project_table";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			Map<String, String> project = null;
			while (rs.next()) {
				project = new HashMap<String, String>();
				project.put("id", rs.getString("id"));
				project.put("name", rs.getString("name"));
				project.put("status", rs.getString("status"));
				project.put("enabled", rs.getString("enabled"));
				project.put("view_state", rs.getString("view_state"));
				project.put("access_min", rs.getString("access_min"));
				project.put("description", rs.getString("description"));
				project.put("createDate", rs.getString("createDate"));
				projectList.add(project);
			}
			return projectList;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Removes from fieldsProject, in place, every candidate {proId, fieldId} pair that already has
	 * a link row under this prefix, so relatedProject only creates new links. It closes only its
	 * own result set and statement and leaves the connection open for the caller.
	 */
	public void checkRelatedProject(Connection conn, JSONArray fieldsProject,
			Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder(
					"select field_id,project_id,sequence from ").append(
					setDatabase(projectId)).append(
					".custom_field_project_table").toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				// After a removal, i-- makes the loop check the element that shifted into slot i;
				// without it that element would be skipped.
				for (int i = 0; i < fieldsProject.size(); i++) {
					JSONObject obj = fieldsProject.getJSONObject(i);
					if (obj.getInt("fieldId") == rs.getInt("field_id")
							&& obj.getInt("proId") == rs.getInt("project_id")) {
						fieldsProject.remove(i);
						i--;
					}
				}
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * 返回1到50中第一个未被占用的值列序号，全部占用时返回1
	 */
	public synchronized Integer getPorFieldColNum(Connection conn,
			Integer projectId) throws SQLException {
		Integer column_seq = 1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Link rows of every project under this prefix count as taken, so the result is the
			// lowest column free across all of them. Example: taken columns 1, 2 and 4 leave 3, 5,
			// 6... and 3 is returned.
			String sql = new StringBuilder(
					"select column_seq from ").append(
					setDatabase(projectId)).append(
					".custom_field_project_table order by project_id").toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			List<Integer> column_seq_list = new ArrayList<Integer>();
			for (int i = 1; i <= 50; i++) {
				column_seq_list.add(i);
			}
			while (rs.next()) {
				int temp = rs.getInt(1);
				if (column_seq_list.contains(temp)) {
					// The value is boxed so that List.remove(Object) deletes by value; remove(int)
					// would delete by position and drop the wrong column.
					column_seq_list.remove(new Integer(temp));
				}
			}
			// When all 50 columns are taken, the list is empty and column_seq keeps its starting
			// value of 1.
			if (column_seq_list.size() > 0) {
				column_seq = column_seq_list.get(0);
			}
			return column_seq;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * 按项目ID返回各项目尚未被占用的值列序号
	 */
	public HashMap<Integer, List<Integer>> getPorFieldColNum(Connection conn,
			JSONArray proArr, Integer projectId) throws SQLException {
		// Builds, per project_id, the columns 1 to 50 that its links do not use. proArr is not
		// read. Each project under the prefix that has at least one link gets an entry, and
		// projects without links get none. Example: project 5 with columns 1 and 3 maps to [2, 4,
		// 5, ... 50].
		HashMap<Integer, List<Integer>> pfc = new HashMap<Integer, List<Integer>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder(
					"select field_id,project_id,column_seq from ").append(
					setDatabase(projectId)).append(
					".custom_field_project_table order by project_id").toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {

				// The first row of a project starts a fresh 1..50 list from getIndex, and every
				// row removes its column_seq from that project's list. The == test unboxes the
				// Integer, so values compare numerically.
				if (pfc.get(rs.getInt("project_id")) != null) {
					List<Integer> index = pfc.get(rs.getInt("project_id"));
					for (int i = 0; i < index.size(); i++) {
						if (index.get(i) == rs.getInt("column_seq")) {
							index.remove(i);
						}
					}
				} else {
					List<Integer> index = getIndex();
					for (int i = 0; i < index.size(); i++) {
						if (index.get(i) == rs.getInt("column_seq")) {
							index.remove(i);
						}
					}
					pfc.put(rs.getInt("project_id"), index);

				}
			}
			return pfc;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Counts link rows per project_id under the prefix; proArr is not read. Projects with no links
	 * are absent from the map, so a lookup for them returns null, not 0.
	 */
	public HashMap<Integer, Integer> getProFieldCount(Connection conn,
			JSONArray proArr, Integer projectId) throws SQLException {
		HashMap<Integer, Integer> fc = new HashMap<Integer, Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder("select project_id, count(project_id) from ").append(
					setDatabase(projectId)).append(
					".custom_field_project_table group by project_id").toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Column 2 is count(project_id), read by position because the aggregate has no
				// alias.
				fc.put(rs.getInt("project_id"), rs.getInt(2));
			}
			return fc;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Returns a new mutable list of the 50 value column numbers 1..50; callers remove the columns
	 * already taken, so each call needs its own list.
	 */
	public List<Integer> getIndex() {
		List<Integer> index = new ArrayList<Integer>();
		for (int i = 1; i <= 50; i++) {
			index.add(i);
		}
		return index;
	}

	/**
	 * Copies the selected fields from projectId's schema into each target project's schema and
	 * links each copy there at a free column, then commits once. It first collects link counts and
	 * free columns for each target, then drops targets without enough room. Every remaining target
	 * is paired with every field, each pair gets the next free column, and pairs already linked in
	 * the source schema are removed. Each remaining pair then gets a copied row, its generated id
	 * and a link row.
	 */
	public synchronized void relatedProject(Object paramObj, Integer projectId)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject fieldsProject = (JSONObject) paramObj;
			JSONArray fieldArr = fieldsProject.getJSONArray("fieldArr");
			// The key is spelled "proejctArr", and the caller's JSON must use that same spelling.
			JSONArray proArr = fieldsProject.getJSONArray("proejctArr");
			// 各目标项目已占用的列取自其自己的库
			HashMap<Integer, Integer> fc = new HashMap<Integer, Integer>();
			HashMap<Integer, List<Integer>> pfc = new HashMap<Integer, List<Integer>>();
			for (int i = 0; i < proArr.size(); i++) {
				// Each lookup queries the target's own schema and keeps only that target's entry;
				// a target with no links yet gets null in both maps.
				fc.put(proArr.getInt(i), getProFieldCount(conn, proArr, proArr.getInt(i)).get(proArr.getInt(i)));
				pfc.put(proArr.getInt(i), getPorFieldColNum(conn, proArr, proArr.getInt(i)).get(proArr.getInt(i)));
			}
			// 剔除剩余列数不足以容纳所选字段的项目
			for (int i = 0; i < proArr.size(); i++) {
				// Example: a target with 48 linked fields has 2 free columns, so picking 3 fields
				// drops it. Removing at i and stepping back keeps the next target from being
				// skipped. Targets with a null count, meaning no links yet, are kept.
				if ((proArr.get(i) != null
						&& fc.get(Integer.parseInt(proArr.get(i).toString())) != null)) {
					if (fieldArr.size() > 50
							- fc.get(Integer.parseInt(proArr.get(i).toString()))) {
						proArr.remove(i);
						i--;
					}
				}
			}
			// Cross product of targets and fields: 2 targets and 3 fields give 6 candidate pairs.
			JSONArray fieldsProjectArr = new JSONArray();
			for (int i = 0; i < proArr.size(); i++) {

				for (int j = 0; j < fieldArr.size(); j++) {
					JSONObject obj = new JSONObject();
					obj.put("proId", proArr.getInt(i));
					obj.put("fieldId", fieldArr.getInt(j));
					// Each assignment removes the column it takes, so two fields on one target
					// never share a column within this call. A target without a list gets a fresh
					// 1..50 list, which is stored so its later fields continue from column 2.
					if (pfc.get(proArr.getInt(i)) != null) {
						List<Integer> index = pfc.get(proArr.getInt(i));
						obj.put("pfcId", index.get(0));
						index.remove(0);
					} else {
						List<Integer> index = getIndex();
						obj.put("pfcId", index.get(0));
						index.remove(0);
						pfc.put(proArr.getInt(i), index);
					}
					fieldsProjectArr.add(obj);
				}
			}
			// This check reads link rows from the source schema (projectId) and matches a pair
			// only when both field id and target id are equal.
			checkRelatedProject(conn, fieldsProjectArr, projectId);
			JSONObject obj = null;
			for (int i = 0; i < fieldsProjectArr.size(); i++) {
				obj = fieldsProjectArr.getJSONObject(i);
				// 字段复制到目标项目自己的库中(同addFieldsArr)
				ps = conn.prepareStatement(new StringBuilder("insert into ").append(setDatabase(obj.getInt("proId")))
						.append(".custom_field_table (").append(clumn_str).append(") select ").append(clumn_str)
						.append(" from ").append(setDatabase(projectId)).append(".custom_field_table where id = ?")
						.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setInt(1, obj.getInt("fieldId"));
				ps.executeUpdate();
				// rs.next() is called once, since this insert adds a single row.
				rs = ps.getGeneratedKeys();
				rs.next();
				int fieldId = rs.getInt(1);
				rs.close();
				ps.close();
				// The link row goes to the target's own schema with sequence 0 and the column
				// assigned above.
				String sql = new StringBuilder("insert into ").append(
						setDatabase(obj.getInt("proId"))).append(
						".custom_field_project_table(field_id,project_id,sequence,column_seq) values (?,?,?,?)")
						.toString();
				ps = conn.prepareStatement(sql);
				ps.setInt(1, fieldId);
				ps.setInt(2, obj.getInt("proId"));
				ps.setInt(3, 0);
				ps.setInt(4, obj.getInt("pfcId"));
				ps.executeUpdate();
				ps.close();
			}
			// One commit covers every copy and link made in this loop.
			conn.commit();
			return;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Unlinks fields from one project. It reads the columns the listed fields occupy for the JSON
	 * "projectId", blanks those columns in that project's value rows, deletes the link rows in one
	 * batch and commits. JSON null entries are skipped. The column lookup and the delete are
	 * qualified with different ids: the JSON "projectId" for the lookup, the projectId argument
	 * for the delete.
	 */
	public void delRelatedProject(Object paramObj, Integer projectId)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject fieldsProject = (JSONObject) paramObj;
			JSONArray fieldsProjectArr = fieldsProject
					.getJSONArray("fieldsProjectArr");
			JSONObject obj = null;
			String sql = new StringBuilder("delete from ").append(
					setDatabase(projectId)).append(
					".custom_field_project_table where field_id = ? and project_id = ?")
					.toString();
			// The columns are read before the link rows are deleted, because they are taken from
			// those rows.
			List<Integer> fieldColList = getFiledCol(conn, fieldsProjectArr,
					fieldsProject.getInt("projectId"));
			delFieldValue(conn, fieldColList, fieldsProject.getInt("projectId"));
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < fieldsProjectArr.size(); i++) {
				obj = fieldsProjectArr.getJSONObject(i);
				// Entries are read with key "fieldsId", unlike the "fieldId" key that
				// relatedProject builds.
				if (!obj.isNullObject()) {
					ps.setInt(1, obj.getInt("fieldsId"));
					ps.setInt(2, fieldsProject.getInt("projectId"));
					ps.addBatch();
				}

			}
			ps.executeBatch();
			conn.commit();
			return;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Blanks the given valueN columns in every row of one project in
	 * testcenter.custom_field_value_table, on the caller's connection. Example: [2, 5] gives "set
	 * value2 = '', value5 = '' where project_id = ?".
	 */
	public void delFieldValue(Connection conn, List<Integer> fieldColList,
			Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		// An empty list returns before any SQL is built, because the SET clause would have nothing
		// in it.
		if (fieldColList.isEmpty()) {
			return;
		}
		String sql = "update testcenter.custom_field_value_table set ";
		for (int i = 0; i < fieldColList.size(); i++) {
			if (i == 0) {
				sql += " value" + fieldColList.get(i) + " = ''";
			} else {
				sql += " ," + "value" + fieldColList.get(i) + " = ''";
			}
		}
		sql += " where project_id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Returns the column_seq of each link row for projectId whose field_id equals the "fieldsId"
	 * of a non-null entry in proFieldArr. An id that appears twice in the array adds its column
	 * twice.
	 */
	public List<Integer> getFiledCol(Connection conn, JSONArray proFieldArr,
			Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Integer> fieldColList = new ArrayList<Integer>();
		String sql = new StringBuilder(
				"select field_id,project_id,column_seq from ").append(
				setDatabase(projectId)).append(
				".custom_field_project_table where project_id = ?").toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			for (int i = 0; i < proFieldArr.size(); i++) {
				JSONObject obj = proFieldArr.getJSONObject(i);
				if (!obj.isNullObject()) {
					if (obj.getInt("fieldsId") == rs.getInt("field_id")) {
						fieldColList.add(rs.getInt("column_seq"));
					}
				}

			}
		}
		rs.close();
		ps.close();
		return fieldColList;
	}

	/**
	 * Collects the ids of the project's bug_table rows under the project's prefix, on the caller's
	 * connection; only its own result set and statement are closed.
	 */
	public List<Integer> getBugIdByProjectId(Connection conn, int projectId)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Integer> bugIdList = new ArrayList<Integer>();
		String sql = new StringBuilder("select id from ").append(
				setDatabase(projectId)).append(".bug_table where project_id = ? ")
				.toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			bugIdList.add(rs.getInt("id"));
		}
		rs.close();
		ps.close();
		return bugIdList;
	}

	/**
	 * Deletes the string value of every pair of listed field and listed bug, as one batch.
	 * Example: 2 non-null entries and 10 bug ids give 20 batched deletes.
	 */
	public void delFieldValue(Connection conn, JSONArray fieldsProjectArr,
			List<Integer> bugIdList, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		String sql = new StringBuilder("delete from ").append(
				setDatabase(projectId)).append(
				".custom_field_string_table where field_id = ? and bug_id = ?")
				.toString();
		ps = conn.prepareStatement(sql);
		// Parameter 1 is set once per field, and the inner loop only changes parameter 2 before
		// each addBatch. Each entry records the current pair.
		for (int i = 0; i < fieldsProjectArr.size(); i++) {
			JSONObject obj = fieldsProjectArr.getJSONObject(i);
			if (!obj.isNullObject()) {
				ps.setInt(1, obj.getInt("fieldsId"));
				for (Integer bugId : bugIdList) {
					ps.setInt(2, bugId);
					ps.addBatch();
				}
			}
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Fills each Fields bean's value from one bug's row in testcenter.custom_field_value_table. It
	 * selects valueN for each bean's column_seq in list order, then assigns the columns back by
	 * position.
	 */
	public void getBugCustomValue(List<Fields> list, int bugId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// A null or empty list returns before a session is opened, because the SELECT would have
		// no columns.
		if (list == null || list.size() == 0)
			return;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer().append("select ");
			// i is 0 only for the first column and becomes 1 after it, and no later step raises
			// it. So the comma logic works, and i is exactly 1 when the read loop starts, which is
			// the first JDBC column index.
			int i = 0;
			for (Fields field : list) {
				if (i > 0) {
					sb.append(",");
				} else {
					i++;
				}
				sb.append("value").append(field.getColumn_seq());
			}
			sb.append(" from testcenter.custom_field_value_table where bug_id = ? and project_id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, bugId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				for (Fields field : list) {
					// getString(i++) reads columns 1, 2, ... in the same bean order used to build
					// the SELECT. If the bug has no row, the values are left unset.
					field.setValue(rset.getString(i++));
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns a JSON object that maps each linked field id to its value for one bug, with null
	 * values turned into "". The first query lists (column_seq, field id) pairs for
	 * param.projectId. The second selects those valueN columns in the same order, so result column
	 * j belongs to columnIds[j-1]. The tables are qualified with the projectId argument, but the
	 * bound project is param.projectId.
	 */
	public JSONObject getFieldAndValue(JSONObject param, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject json = new JSONObject();
		List<Integer> columnSeq = new ArrayList<Integer>();
		List<Integer> columnIds = new ArrayList<Integer>();
		try {
			String sql = new StringBuilder("SELECT p.column_seq,f.id FROM ").append(
					setDatabase(projectId)).append(
					".custom_field_table as f inner join ").append(
					setDatabase(projectId)).append(
					".custom_field_project_table as p on f.id = p.field_id where p.project_id = ?").toString();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, param.getInt("projectId"));
			rs = ps.executeQuery();
			while (rs.next()) {
				columnSeq.add(rs.getInt(1));
				columnIds.add(rs.getInt(2));
			}
			// With no linked fields, the second query is skipped and the object stays empty.
			if (columnSeq != null && columnSeq.size() > 0) {
				StringBuffer sb = new StringBuffer().append("select ");
				int i = 0;
				for (Integer clumnIndex : columnSeq) {
					if (i > 0) {
						sb.append(",");
					} else {
						i++;
					}
					sb.append("value").append(clumnIndex);
				}
				sb.append(" from testcenter.custom_field_value_table where bug_id = ? and project_id = ?");
				// The first result set and statement are closed before the variables are
				// reassigned, so the finally block releases only the second pair.
				rs.close();
				ps.close();
				ps = conn.prepareStatement(sb.toString());
				ps.setInt(1, param.getInt("bugId"));
				ps.setInt(2, param.getInt("projectId"));
				rs = ps.executeQuery();
				if (rs.next()) {
					// j tracks the JDBC column, one ahead of the list index i. Example: i = 0
					// reads column 1 into columnIds[0].
					int j = 1;
					for (i = 0; i < columnSeq.size(); i++) {
						if (rs.getString(j) == null) {
							json.put(columnIds.get(i), "");
						} else {
							json.put(columnIds.get(i), rs.getString(j));
						}
						j++;
					}
				}
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return json;
	}

	/**
	 * Reads one bug's value row with select *, on the caller's connection. Key n takes column n +
	 * 1, so keys 1..50 come from columns 2..51 in the table's column order. When no row matches,
	 * an empty map is returned.
	 */
	public HashMap<Integer, String> getBugValue(Connection conn,
			JSONObject param, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, String> bugValueMap = new HashMap<Integer, String>();
		String sql = new StringBuilder("select * from ").append(
				setDatabase(projectId)).append(
				".custom_field_value_table where project_id = ? and bug_id = ?")
				.toString();
		ps = conn.prepareStatement(sql);
		try {
		ps.setInt(1, param.getInt("projectId"));
		ps.setInt(2, param.getInt("bugId"));
		rs = ps.executeQuery();
		if (rs.next()) {
			// Column 1 is skipped and the next fifty are taken. Example: key 1 holds column 2 and
			// key 50 holds column 51.
			for (int i = 2; i <= 51; i++) {
				bugValueMap.put(i - 1, rs.getString(i));
			}
			return bugValueMap;
		} else {
			return bugValueMap;
		}
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Inserts one custom_field_string_table row per entry of param "customfield", all with bug id
	 * param "bug_table_id", as a single batch on the caller's connection.
	 */
	public void addFieldValue(Connection conn, JSONObject param,
			Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		JSONArray fieldArr = param.getJSONArray("customfield");
		String sql = new StringBuilder("insert into ").append(
				setDatabase(projectId)).append(
				".custom_field_string_table(field_id,bug_id,value) values(?,?,?)")
				.toString();
		ps = conn.prepareStatement(sql);
		if (fieldArr.isArray()) {
			for (int i = 0; i < fieldArr.size(); i++) {
				JSONObject obj = fieldArr.getJSONObject(i);
				ps.setInt(1, obj.getInt("fieldId"));
				ps.setInt(2, param.getInt("bug_table_id"));
				ps.setString(3, obj.getString("fieldValue"));
				ps.addBatch();
			}
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Builds a drop-down descriptor from the project's tx_pklistmemo rows with the given plname.
	 * name is the text for langKey in lang, type is "3", value holds one {key: tx_desc, value:
	 * tx_value} per row, and column_name names the bug column. The five-argument overload below
	 * reads the table without a prefix and uses fixed labels.
	 */
	private JSONObject queryPriorityJson(Connection conn, Integer projectId,
			String langKey, String columnName, String plname, String lang)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject severity_field = new JSONObject();
		JSONObject severity_value = null;
		JSONArray severity_value_arr = new JSONArray();
		String sql = new StringBuilder("SELECT plname,tx_value,tx_desc from ").append(
				setDatabase(projectId)).append(".tx_pklistmemo where plname = ?").toString();

		ps = conn.prepareStatement(sql);
		ps.setString(1, plname);
		rs = ps.executeQuery();
		// The label comes from TCLang in the requested language, unlike the overload below, which
		// maps known keys to fixed text.
		String value = TCLang.getString(langKey, lang);
		severity_field.put("name", value);

		severity_field.put("type", "3");

		while (rs.next()) {
			severity_value = new JSONObject();
			severity_value.put("key", rs.getString("tx_desc"));
			severity_value.put("value", rs.getString("tx_value"));
			severity_value_arr.add(severity_value);
		}

		severity_field.put("value", severity_value_arr);
		severity_field.put("column_name", columnName);
		ps.close();
		rs.close();
		return severity_field;
	}

	/**
	 * Lists the project's linked fields with visible_type 0 as JSON descriptors. Each has id,
	 * name, type, options split from default_value, column number, the matching "valueN" column
	 * name, and fieldWay "2".
	 */
	public JSONArray getBugFieldAll(Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray field_arr = new JSONArray();
		String sql = new StringBuilder("SELECT f.id,f.name,f.type,f.default_value,p.column_seq FROM ").append(
				setDatabase(projectId)).append(".custom_field_table as f ").append(
				"inner join ").append(setDatabase(projectId)).append(
				".custom_field_project_table as p on f.id = p.field_id ").append(
				"where p.project_id = ? and f.visible_type=0").toString();
		try {
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("fieldId", rs.getInt(1));
			obj.put("fieldName", rs.getString(2));
			obj.put("fieldType", rs.getString(3));
			// default_value is split on ';' into key/value options here, whereas getFieldById
			// splits default_value on ','.
			obj.put("fieldValue", getFieldValue(rs.getString(4)));
			obj.put("fieldCol", rs.getInt(5));
			obj.put("column_name", new StringBuilder("value").append(rs.getInt(5)).toString());
			obj.put("fieldWay", "2");
			field_arr.add(obj);
		}
		// These explicit closes run before finally. JDBC treats close on an already closed
		// statement or result set as a no-op, so the second close through closeSession is
		// harmless.
		ps.close();
		rs.close();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return field_arr;
	}

	/**
	 * Splits a ';'-separated option string into [{key, value}] with the same text in both.
	 * Example: "High;Low" gives two entries, High/High and Low/Low.
	 */
	public JSONArray getFieldValue(String field_value_str) {
		JSONObject field_value = null;
		JSONArray field_value_arr = new JSONArray();
		// null gives an empty array. String.split drops trailing empty strings, so "a;b;" also
		// gives two entries.
		String[] field_value_str_arr = field_value_str == null ? new String[0] : field_value_str.split(";");
		int len = field_value_str_arr.length;
		for (int i = 0; i < len; i++) {
			field_value = new JSONObject();
			field_value.put("key", field_value_str_arr[i]);
			field_value.put("value", field_value_str_arr[i]);
			field_value_arr.add(field_value);
		}
		return field_value_arr;
	}

	/**
	 * Returns the project's type-3 fields (id, name, default_value as fieldDValue, column). It
	 * then appends a category pseudo-field whose id and column are -1 and whose fieldDValue joins
	 * the project's category names with commas.
	 */
	public JSONArray getComboBoxField(Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cfArr = new JSONArray();
		String sql = new StringBuilder("SELECT f.id,f.name,f.default_value,p.column_seq FROM ").append(
				setDatabase(projectId)).append(".custom_field_table as f ").append(
				"inner join ").append(setDatabase(projectId)).append(
				".custom_field_project_table as p on f.id = p.field_id ").append(
				"where f.type = 3 and p.project_id = ?").toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("fieldId", rs.getInt(1));
			obj.put("fieldName", rs.getString(2));
			obj.put("fieldDValue", rs.getString(3));
			obj.put("fieldCol", rs.getInt(4));
			cfArr.add(obj);
		}
		ps.close();
		rs.close();

		String sqlF = new StringBuilder("select category_id, user_id, category from ")
				.append(setDatabase(projectId)).append(
						".project_category_table where project_id = ?")
				.toString();
		ps = conn.prepareStatement(sqlF);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		// The -1 id and column match the "category" entry that getFieldById and getFieldCount use
		// for negative id -1.
		JSONObject obj = new JSONObject();
		obj.put("fieldId", -1);
		obj.put("fieldName", "分类");
		obj.put("fieldCol", -1);
		String dValue = "";

		// The flag makes the first name start the string and each later name add "," before it.
		// Example: UI then DB gives "UI,DB". With no categories the value stays "".
		int index = 0;
		while (rs.next()) {
			if (index == 0) {
				dValue = rs.getString("category");
				index = 1;
				continue;
			}
			dValue = dValue + "," + rs.getString("category");
		}
		obj.put("fieldDValue", dValue);
		cfArr.add(obj);
		closeSession(rs, ps, conn, session);
		return cfArr;
	}

	/**
	 * Counts bugs per distinct non-empty value of one custom column, then adds a zero count for
	 * each option in fieldDValue that never appeared. Example: fieldDValue "A,B,C" with rows A→3
	 * and C→1 returns A:3, C:1, B:0. Results found in the database come first, in query order.
	 */
	public JSONArray getFieldReportData(JSONObject param, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray vcArr = new JSONArray();
		String[] vArr = param.getString("fieldDValue").split(",");
		List<String> vList = new ArrayList<String>();
		for (int i = 0; i < vArr.length; ++i) {
			vList.add(vArr[i]);
		}
		// fieldCol is parsed as an integer before it forms the column name, so " 4 " becomes
		// value4 and a non-number throws NumberFormatException.
		String col = new StringBuilder("value").append(Integer.parseInt(param.getString("fieldCol").trim())).toString();
		String time = "and b.date_submitted > ? and b.date_submitted < ?";

		String sql = new StringBuilder("SELECT  ").append(col).append(
				",count( ").append(col).append(") FROM ").append(
				"testcenter.custom_field_value_table as f inner join ").append(
				"testcenter.bug_table as b ").append(
				"on f.bug_id = b.id where f.project_id = ? and b.project_id = ? ").toString();

		// The date window applies only when both strings are non-empty. The bounds are bound as
		// parameters 3 and 4, stretched to the start of startTime's day and the end of endTime's
		// day, and both comparisons are strict.
		boolean hasTime = !param.getString("startTime").equals("")
				&& !param.getString("endTime").equals("");
		if (hasTime) {
			sql = sql + time;
		}

		sql = sql + " group by " + col + " having  " + col + " <> ''";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, param.getInt("projectId"));
		ps.setInt(2, param.getInt("projectId"));
		if (hasTime) {
			ps.setString(3, param.getString("startTime") + " 00:00:00.000");
			ps.setString(4, param.getString("endTime") + " 23:59:59.999");
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("fieldValue", rs.getString(1));
			obj.put("bugCount", rs.getInt(2));
			vcArr.add(obj);
			// Matching trims both sides, so " A" in the option list matches the value "A".
			for (int i = 0; i < vList.size(); ++i) {
				if (obj.getString("fieldValue").trim().equals(
						vList.get(i).toString().trim())) {
					vList.remove(i);
				}
			}
		}
		// Whatever is left in vList never occurred among the counted values, so each remaining
		// option gets count 0.
		for (int i = 0; i < vList.size(); ++i) {
			JSONObject obj = new JSONObject();
			obj.put("fieldValue", vList.get(i).toString());
			obj.put("bugCount", 0);
			vcArr.add(obj);
		}
		closeSession(rs, ps, conn, session);
		return vcArr;
	}

	/**
	 * Counts the project's bugs per category_id and returns the category text with each count. The
	 * optional date window works as in getFieldReportData, with its bounds bound as parameters 2
	 * and 3.
	 */
	public JSONArray getFieldReportDataByCategory(JSONObject param,
			Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray vcArr = new JSONArray();
		String time = "and date_submitted > ? and date_submitted < ?";
		
		String sql = new StringBuilder("SELECT ").append("category")
				.append(",count(category_id) FROM ").append(
						"testcenter.bug_table where project_id = ? ").toString();
		boolean hasTime = !param.getString("startTime").equals("")
				&& !param.getString("endTime").equals("");
		if (hasTime) {
			sql = sql + time;
		}
		// Grouping is by category_id while the category text is selected, so each group shows one
		// of its rows' text.
		sql = sql + " group by category_id";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, param.getInt("projectId"));
		if (hasTime) {
			ps.setString(2, param.getString("startTime") + " 00:00:00.000");
			ps.setString(3, param.getString("endTime") + " 23:59:59.999");
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("fieldValue", rs.getString(1));
			obj.put("bugCount", rs.getInt(2));
			vcArr.add(obj);
		}
		closeSession(rs, ps, conn, session);
		return vcArr;
	}

	/**
	 * Counts bugs per non-empty value of column value<group_col> under the project's prefix. Each
	 * string in field_condition_list is appended as is, as " and (condition)". Example: group_col
	 * "3" with one condition gives "... and (cond) group by value3 having value3 <> ''".
	 */
	public JSONArray getBugFieldReportData(Integer projectId, String group_col,
			List<String> field_condition_list) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray vcArr = new JSONArray();

		String sql = new StringBuilder("SELECT value").append(group_col).append(
				",count(value").append(group_col).append(") FROM ").append(
				setDatabase(projectId)).append(".custom_field_value_table as f inner join ").append(
				setDatabase(projectId)).append(".bug_table as b ").append(
				"on f.bug_id = b.id where f.project_id = ? and b.project_id = ?").toString();

		int len = field_condition_list.size();
		String condition = null;

		// The conditions are pasted into the SQL, and only the two project ids are bound, so
		// conditions must not contain placeholders.
		for (int i = 0; i < len; ++i) {
			condition = field_condition_list.get(i);
			sql = sql + " and (" + condition + ")";
		}

		sql = sql + " group by value" + group_col + " having value"
				+ group_col + " <> ''";

		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("name", rs.getString(1));
			obj.put("count", rs.getInt(2));
			vcArr.add(obj);
		}
		closeSession(rs, ps, conn, session);
		return vcArr;
	}

	/**
	 * 负数fieldId表示系统字段：-1分类，-2处理人，-3类型，-4状态，-5优先级
	 */
	public List<String[]> getFieldById(Integer projectId, String fieldId,
			String lang) throws SQLException {
		// For a negative id, returns {id, option id, label} rows. For a positive id, returns
		// {column_seq, option} rows for each comma-separated default_value entry of that field
		// linked to the project, or an empty list if no such link exists.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = null;
		List<String[]> field_value = new ArrayList<String[]>();
		if (Integer.parseInt(fieldId) < 0) {
			String seq = fieldId;
			String did = null;
			String dvalue = null;
			String[] ids = null;
			String[] values = null;

			if (Integer.parseInt(fieldId) == -1) {
				String sqlF = new StringBuilder("select category_id, user_id, category from ")
						.append(setDatabase(projectId)).append(
								".project_category_table where project_id = ?")
						.toString();
				ps = conn.prepareStatement(sqlF);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				did = "";
				dvalue = "";
				int index = 0;
				while (rs.next()) {
					if (index == 0) {
						did = rs.getString("category_id");
						dvalue = rs.getString("category");
						index = 1;
					}
					else {
						did += "," + rs.getString("category_id");
						dvalue += "," + rs.getString("category");
					}
				}
				// The category list always starts with id "0" and the translated "not chosen"
				// label. Example: categories (3, UI) and (5, DB) give ids "0,3,5" and labels "<not
				// chosen>,UI,DB", paired by position.
				did = "0," + did;
				value = TCLang.getString("customizeFieldsDaoImpl.notChoose", lang);
				dvalue = value + "," + dvalue;
				ids = did.split(",");
				values = dvalue.split(",");
			}

			if (Integer.parseInt(fieldId) == -2) {
				String sqlU = new StringBuilder("select id, username from ").append(
						setDatabase(projectId)).append(
						".user_table where current_project_id = ?").toString();
				ps = conn.prepareStatement(sqlU);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				String user_id = "";
				String user_value = "";
				int index = 0;
				while (rs.next()) {
					if (index == 0) {
						user_id = rs.getString("id");
						user_value = rs.getString("username");
						index = 1;
					}
					else {
						user_id += "," + rs.getString("id");
						user_value += "," + rs.getString("username");
					}
				}
				ids = user_id.split(",");
				values = user_value.split(",");
			}

			if (Integer.parseInt(fieldId) == -3) {
				// Types and states use fixed ids 1 to 8, and priority uses 1 to 6. They are paired
				// by position with the comma-separated translated list for the language.
				ids = "1,2,3,4,5,6,7,8".split(",");
				value = TCLang.getString("customizefieldsDaoImpl.bugType", lang);
				values = value.split(",");
			}
			if (Integer.parseInt(fieldId) == -4) {
				ids = "1,2,3,4,5,6,7,8".split(",");
				value = TCLang.getString("customizefieldsDaoImpl.bugState", lang);
				values = value.split(",");
			}
			if (Integer.parseInt(fieldId) == -5) {
				ids = "1,2,3,4,5,6".split(",");
				value = TCLang.getString("customizefieldsDaoImpl.bugPriority", lang);
				values = value.split(",");
			}

			// Element 0 is the negative id itself. Report code uses its sign to choose a system
			// column over a valueN column.
			String[] field_id = null;
			int len = ids.length;
			for (int i = 0; i < len; ++i) {
				field_id = new String[3];
				field_id[0] = seq;
				field_id[1] = ids[i];
				field_id[2] = values[i];
				field_value.add(field_id);
			}
		} else {
			String sql = new StringBuilder("SELECT f.default_value,p.column_seq FROM ").append(
					setDatabase(projectId)).append(".custom_field_table as f ").append(
					"inner join ").append(setDatabase(projectId)).append(
					".custom_field_project_table as p on f.id = p.field_id ").append(
					"where p.project_id = ? and f.id = ?").toString();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, fieldId);
			rs = ps.executeQuery();

			if (rs.next()) {
				// For custom fields, element 0 is the value column number as text, and
				// getBugFieldReportData turns it into valueN.
				String seq = rs.getString("p.column_seq");
				String[] values = rs.getString("f.default_value") == null ? new String[0] : rs.getString("f.default_value").split(",");
				String[] field = null;
				int len = values.length;

				for (int i = 0; i < len; ++i) {
					field = new String[2];
					field[0] = seq;
					field[1] = values[i];

					field_value.add(field);
				}
			}
		}
		closeSession(rs, ps, conn, session);
		return field_value;
	}

	/**
	 * Counts bugs per non-empty value of one column for the report's x axis, on the caller's
	 * connection. A positive field_col means the custom column value<field_col>, and -1 to -5 map
	 * to bug columns through columnMap. Example: "-4" gives "select status, count(status) ...
	 * group by status". The result maps value text to count text.
	 */
	public Map<String, String> getFieldCount(Connection conn,
			Integer projectId, String field_col) throws SQLException {
		String[] column = { "category", "handler_id", "severity", "status", "priority" };
		Map<Integer, String> columnMap = new HashMap<Integer, String>();

		for (int i = 0; i < column.length; ++i) {
			// -(i + 1) numbers the columns from -1: i = 0 maps -1 to category, and i = 4 maps -5
			// to priority, matching the negative ids in getFieldById.
			columnMap.put(-(i + 1), column[i]);
		}

		Map<String, String> x_field_count = new HashMap<String, String>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "";
		
		// Zero is not a positive number, so it takes the system-column branch, where columnMap has
		// no entry for 0.
		if (Integer.parseInt(field_col) > 0) {
			sql = new StringBuilder("SELECT value").append(field_col).append(",count(value").append(field_col).append(") FROM ").append(
					"testcenter.custom_field_value_table as f inner join ").append(
					"testcenter.bug_table as b ").append(
					"on f.bug_id = b.id where f.project_id = ? and b.project_id = ?").toString();

			sql = sql + " group by value" + field_col + " having value"
					+ field_col + " <> ''";
		} else {
			sql = new StringBuilder("SELECT ").append(columnMap.get(Integer.parseInt(field_col))).append(",count(").append(columnMap.get(Integer.parseInt(field_col))).append(") FROM ").append(
					"testcenter.custom_field_value_table as f inner join ").append(
					"testcenter.bug_table as b ").append(
					"on f.bug_id = b.id where f.project_id = ? and b.project_id = ?").toString();

			sql = sql + " group by " + columnMap.get(Integer.parseInt(field_col)) + " having "
					+ columnMap.get(Integer.parseInt(field_col)) + " <> ''";
		}

		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			x_field_count.put(rs.getString(1), rs.getString(2));
		}
		rs.close();
		ps.close();
		return x_field_count;
	}

	/**
	 * Builds a cross-tab from the x options in field_value (rows from getFieldById) and the y
	 * fields. Each report_data row holds the option's name and its overall count from
	 * getFieldCount. For each y field it also holds the number of bugs that have this x value and
	 * a non-empty y value, stored under that field's name. horizontalAxis lists the y field names
	 * in order.
	 */
	public JSONObject getBugFieldReportData(Integer projectId,
			List<String[]> field_value, List<String[]> fields,
			List<String> conditions) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		String[] column = { "category", "handler_id", "severity", "status", "priority" };
		Map<Integer, String> columnMap = new HashMap<Integer, String>();

		for (int i = 0; i < column.length; ++i) {
			columnMap.put(-(i + 1), column[i]);
		}

		// The first row of field_value chooses the x column for all counts, so the list must not
		// be empty.
		Map<String, String> x_field_count = getFieldCount(conn, projectId,
				field_value.get(0)[0]);

		JSONObject returnObj = new JSONObject();
		JSONArray x_count = new JSONArray();

		int len = field_value.size();
		String[] c;
		for (int i = 0; i < len; ++i) {
			int f_len;
			c = field_value.get(i);
			f_len = fields.size();
			JSONObject report_data = new JSONObject();
			if (Integer.parseInt(c[0]) < 0)
				report_data.put("name", c[2]);
			else {
				report_data.put("name", c[1]);
			}
			// x_field_count is keyed by stored column values, so c[1] (option id for system
			// fields, option text for custom ones) finds the count. A value that never occurs
			// gives null.
			report_data.put("count", x_field_count.get(c[1]));
			String[] field;
			for (int j = 0; j < f_len; ++j) {
				JSONArray value_count = new JSONArray();
				String sql = "";

				field = fields.get(j);

				if (Integer.parseInt(field[0]) > 0)
					sql = new StringBuilder("SELECT value").append(field[0]).append(",count(value").append(field[0]).append(") FROM ").append(
							"testcenter.bug_table as b inner join ").append(
							"testcenter.custom_field_value_table as f ").append(
							"on f.bug_id = b.id where b.project_id = ?").toString();
				else {
					sql = new StringBuilder("SELECT ").append(columnMap.get(Integer.parseInt(field[0]))).append(",count(").append(columnMap.get(Integer.parseInt(field[0]))).append(") FROM ").append(
							"testcenter.bug_table as b inner join ").append(
							"testcenter.custom_field_value_table as f ").append(
							"on f.bug_id = b.id where b.project_id = ?").toString();
				}
				// The x filter is bound as parameter 2, and the free-form conditions come after
				// it, so they must carry no placeholders.
				if (Integer.parseInt(c[0]) > 0)
					sql = sql + " and value" + Integer.parseInt(c[0]) + " = ?";
				else {
					sql = sql + " and " + columnMap.get(Integer.parseInt(c[0])) + " = ?";
				}
				int c_len = conditions.size();
				String condition = null;
				for (int k = 0; k < c_len; ++k) {
					condition = conditions.get(k);
					sql = sql + " and (" + condition + ")";
				}

				if (Integer.parseInt(field[0]) > 0)
					sql = sql + " group by value" + field[0] + " having value"
							+ field[0] + " <> ''";
				else {
					sql = sql + " group by " + columnMap.get(Integer.parseInt(field[0])) + " having "
							+ columnMap.get(Integer.parseInt(field[0])) + " <> ''";
				}
				ps = conn.prepareStatement(sql);
				ps.setInt(1, projectId);
				ps.setString(2, c[1]);
				rs = ps.executeQuery();
				int f_index = 0;
				while (rs.next()) {
					JSONObject obj = new JSONObject();
					obj.put("name", rs.getString(1));
					obj.put("count", rs.getInt(2));
					// f_index sums the group counts, which is the number of bugs with this x value
					// and a non-empty y value. The per-group list value_count is built but only
					// this total is stored.
					f_index += rs.getInt(2);
					value_count.add(obj);
				}
				rs.close();
				ps.close();
				report_data.put(field[1], Integer.valueOf(f_index));
			}
			x_count.add(report_data);
		}

		// The axis names come from element 1 of each y field, the same keys used in report_data,
		// so rows and axis line up by name.
		JSONArray xFieldName = new JSONArray();
		String[] field;
		for (int i = 0; i < fields.size(); ++i) {
			field = fields.get(i);
			xFieldName.add(field[1]);
		}
		returnObj.put("report_data", x_count);
		returnObj.put("horizontalAxis", xFieldName);
		closeSession(rs, ps, conn, session);
		return returnObj;
	}

	/**
	 * For each [start, end] pair, counts the project's bugs whose date_submitted lies strictly
	 * between the two strings and that match the appended conditions. Each count is named "start <
	 * bug_time < end".
	 */
	public JSONArray getBugTimeReportData(Integer projectId,
			List<String[]> group_cols, List<String> field_condition_list)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray vcArr = new JSONArray();

		int len = group_cols.size();
		String[] groupArr = null;
		for (int i = 0; i < len; ++i) {
			groupArr = group_cols.get(i);

			// The join with the value table means only bugs that have a value row are counted.
			String sql = new StringBuilder("SELECT count(*) FROM ").append(
					"testcenter.bug_table as b inner join ").append(
					"testcenter.custom_field_value_table as f ").append(
					"on f.bug_id = b.id where b.project_id = ?").toString();

			sql = sql + " and b.date_submitted > ?";

			sql = sql + " and b.date_submitted < ?";

			int c_len = field_condition_list.size();
			String condition = null;

			for (int j = 0; j < c_len; ++j) {
				condition = field_condition_list.get(j);
				sql = sql + " and (" + condition + ")";
			}

			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, groupArr[0]);
			ps.setString(3, groupArr[1]);
			rs = ps.executeQuery();
			if (rs.next()) {
				JSONObject obj = new JSONObject();
				obj.put("name", groupArr[0] + " < bug_time < " + groupArr[1]);
				obj.put("count", rs.getInt(1));
				vcArr.add(obj);
			}
			rs.close();
			ps.close();
		}
		closeSession(rs, ps, conn, session);
		return vcArr;
	}

	/**
	 * Maps username to id for users whose current_project_id is this project.
	 */
	public Map<String, Integer> getUserName(int projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, Integer> userMap = new HashMap<String, Integer>();
		String sql = new StringBuilder("select id,username from ").append(
				setDatabase(projectId)).append(
				".user_table where current_project_id = ?").toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();

		while (rs.next()) {
			// A duplicated username keeps the id of the last row read, because put replaces the
			// earlier entry.
			userMap.put(rs.getString("username"), rs.getInt("id"));
		}
		closeSession(rs, ps, conn, session);
		return userMap;
	}

	/**
	 * Works in two phases. First it builds one SQL string per x value and adds each x name to
	 * horizontalAxis2 before any database work. Then it opens a session and runs each string with
	 * the x value bound to its single placeholder. flagKeyMap is not read here.
	 */
	public JSONArray getNewBugReprotData(int projectId,
			JSONObject group_field, String x_field_column,
			String group_field_condition, JSONArray x_field_value_arr,
			JSONArray horizontalAxis2, Map<String, String> flagKeyMap)
			throws SQLException {
		// 循环迭代遍历所有X轴数据
		List<Map<String, Object>> sql_list = new ArrayList<Map<String, Object>>();
		JSONObject x_value = null;
		int len = x_field_value_arr.size();
		for (int i = 0; i < len; i++) {
			x_value = x_field_value_arr.getJSONObject(i);
			horizontalAxis2.add(x_value.getString("name"));
			StringBuffer sql = new StringBuffer();
			// projectId is appended as an int, so only a number enters the SQL. The x filter uses
			// the one placeholder, and group_field_condition is appended as is.
			sql.append("SELECT ").append(group_field.getString("group_field_coumn")).append(", count(").append(group_field.getString("group_field_coumn")).append(") FROM ").append("testcenter.bug_table as b left join ").append("testcenter.custom_field_value_table as f on f.bug_id = b.id where b.project_id = ").append(projectId).append(" and ");
			sql.append(x_field_column).append(" = ?");
			if (!group_field_condition.equals("")) {
				sql.append(group_field_condition);
			}
			String group_field_coumn = group_field.getString("group_field_coumn");
			sql.append(" group by ").append(group_field_coumn);
			// The having clause that drops empty strings is skipped for severity, priority, status
			// and reporter_id, so those columns are grouped over all their values.
			if (!"severity".equals(group_field_coumn)
					&& !"priority".equals(group_field_coumn)
					&& !"status".equals(group_field_coumn)
					&& !"reporter_id".equals(group_field_coumn)) {
				sql.append(" having ").append(group_field.getString("group_field_coumn")).append(" != ''");
			}
			Map<String, Object> sql_map = new HashMap<String, Object>();
			sql_map.put("x_field_name", x_value.getString("name"));
			sql_map.put("y_field_name",group_field.getJSONArray("group_field_value_arr"));
			sql_map.put("sql", sql.toString());
			sql_map.put("x_field_value", x_value.getString("value"));
			sql_list.add(sql_map);
		}
		// 创建conn进行数据库操作
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		len = sql_list.size();
		Map<String, Object> sql_map = null;
		for (int i = 0; i < len; i++) {
			sql_map = sql_list.get(i);
			String x_field_name = (String) sql_map.get("x_field_name");
			JSONArray y_field_name_arr = (JSONArray) sql_map.get("y_field_name");
			String sql = (String) sql_map.get("sql");
			ps = conn.prepareStatement(sql);
			ps.setString(1, (String) sql_map.get("x_field_value"));
			rs = ps.executeQuery();
			reprotData = new JSONObject();
			reprotData.put("name", x_field_name);
			int y_len = y_field_name_arr.size();
			JSONObject y_field_name = null;
			JSONObject y_field_name_re = new JSONObject();
			for (int j = 0; j < y_len; j++) {
				y_field_name = y_field_name_arr.getJSONObject(j);
				reprotData.put(y_field_name.getString("name"), 0);
				// Each row first gets 0 for every y name. y_field_name_re maps stored value to
				// display name, so {value: "v1", name: "Low"} lets a grouped row "v1" with count 4
				// set Low to 4.
				y_field_name_re.put(y_field_name.getString("value"), y_field_name.getString("name"));
			}
			int count = 0;
			while (rs.next()) {
				// Grouped values without a y name are left out of both the row and count, so count
				// sums only the named groups.
				if (y_field_name_re.get(rs.getString(1)) != null) {
					reprotData.put(y_field_name_re.get(rs.getString(1)), rs.getInt(2));
					count += rs.getInt(2);
				}
			}
			reprotData.put("count", count);
			rs.close();
			ps.close();
			reprotDataArr.add(reprotData);
		}
		closeSession(null, null, conn, session);
		return reprotDataArr;
	}

	/**
	 * Counts the project's bugs per value of group_field_column. It returns {name, count} only for
	 * values that have an entry in name, looked up after trimming; null values are skipped. Counts
	 * are kept as strings.
	 */
	public JSONArray getNewBugReprotData(String group_condition,
			String group_field_column, int projectId, JSONObject name,
			Map<String, String> flagKeyMap) throws SQLException {
		String sql = new StringBuilder("SELECT ").append(group_field_column).append(", count(").append(group_field_column).append(") FROM ").append("testcenter.bug_table as b left join ").append("testcenter.custom_field_value_table as f on f.bug_id = b.id where b.project_id = ").append(projectId).toString();
		if (!group_condition.equals("")) {
			sql = sql + group_condition;
		}
		sql = sql + " group by " + group_field_column;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		String key;
		while (rs.next()) {
			key = rs.getString(1);
			if (key == null) {
				continue;
			}
			key = key.trim();
			// Values without a display name in name produce no entry, so the result may hold fewer
			// rows than groups.
			if (name.get(key) != null) {
				reprotData = new JSONObject();
				// 如果是严重程度,转换为原来的key,name放名字
				if ("severity".equals(group_field_column)) {
					reprotData.put("name", flagKeyMap.get(name.getString(key)));
				} else {
					reprotData.put("name", name.getString(key));
				}
				reprotData.put("count", rs.getString(2));
				reprotDataArr.add(reprotData);
			}
		}
		closeSession(rs, ps, conn, session);
		
		
		return reprotDataArr;
	}

	/**
	 * Appends to bugTimeList the date_submitted text of each project bug with startTime <= date <
	 * endTime that also matches the raw condition. It returns nothing; the caller's list carries
	 * the result.
	 */
	public void getTimeSeriesReprotData(int projectId, String startTime,
			String endTime, String condition, List<String> bugTimeList) throws Exception{
		// 创建conn进行数据库操作
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder("select date_submitted from ").append("testcenter.bug_table where project_id = ? and date_submitted >= ? and ? > date_submitted ").append(condition).toString());
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setString(2, startTime);
		ps.setString(2, startTime);
		ps.setString(3, endTime);
		rs = ps.executeQuery();
		while (rs.next()) {
			bugTimeList.add(rs.getString(1));
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Updates counts in the caller's times structure in place. For each bug row it walks every
	 * bucket, parses begin_time and end_time with the default-locale date format, and checks each
	 * field entry. An entry whose value equals the bug's field value has its count, held as a
	 * string, incremented when the date falls in the bucket.
	 */
	public void getTimeBugReprotData(int projectId,
			List<Map<String, Object>> times, String group_field_coumn,
			String group_field_condition) throws Exception{
		String sql = new StringBuilder("SELECT date_submitted, ").append(group_field_coumn).append(" as field FROM ").append("testcenter.bug_table as b inner join ").append("testcenter.custom_field_value_table as f on f.bug_id = b.id where b.project_id = ").append(projectId).toString();
		sql = sql + group_field_condition;
		// 创建conn进行数据库操作
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		// DateFormat.getDateInstance uses the default locale, so begin_time and end_time must be
		// written in that locale's date style or parse throws.
		DateFormat dateFormat = DateFormat.getDateInstance();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			reprotData = new JSONObject();
			Date beging_time = null;
			Date end_time = null;
			Integer count = 0;
			String field_value1 = "";
			Map<String, String> value;
			Map<String, Object> time = null;
			Date date_submitted = rs.getDate("date_submitted");
			String field_value2 = rs.getString("field");
			// 统计落在各时间段内且字段值相同的缺陷数
			for (int i = 0; i < times.size(); i++) {
				time = times.get(i);
				beging_time = dateFormat.parse(time.get("begin_time").toString());
				end_time = dateFormat.parse(time.get("end_time").toString());
				@SuppressWarnings("unchecked")
				List<Map<String, String>> field = (List<Map<String, String>>) time.get("field");
				int len = field.size();
				for (int j = 0; j < len; j++) {
					value = field.get(j);
					field_value1 = value.get("value");
					// With compareTo giving -1, 0 or 1, this is true for begin <= date <= end
					// except when all three are equal. Example: begin before date and end equal to
					// date gives -1 < 0.
					if (beging_time.compareTo(date_submitted) < end_time.compareTo(date_submitted) && field_value1.equals(field_value2)) {
						count = Integer.parseInt(value.get("count").toString());
						count++;
						value.put("count", count.toString());
					}
					// This covers the single-day bucket that the test above misses, where begin,
					// end and date are the same day, so that bucket's bugs are also counted.
					if (beging_time.compareTo(date_submitted) == 0 && end_time.compareTo(date_submitted) == 0 && beging_time.compareTo(end_time) == 0 && field_value1.equals(field_value2)) {
						count = Integer.parseInt(value.get("count").toString());
						count++;
						value.put("count", count.toString());
					}
				}
			}

			// The objects added here are empty and the array is not returned; the result is the
			// count changes in times.
			reprotDataArr.add(reprotData);
		}

		closeSession(rs, ps, conn, session);
	}

	/**
	 * Runs each SQL string from x_list and stores the first column of its first row under the
	 * entry's name, next to "name". An empty result leaves only "name".
	 */
	public JSONArray getNewTimeBugReprotData(List<Map<String, String>> x_list)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		int len = x_list.size();
		Map<String, String> x = null;
		for (int i = 0; i < len; i++) {
			x = x_list.get(i);
			ps = conn.prepareStatement(x.get("sql"));
			rs = ps.executeQuery();
			reprotData = new JSONObject();
			reprotData.put("name", x.get("name"));
			if (rs.next()) {
				reprotData.put(x.get("name"), rs.getInt(1));
			}
			rs.close();
			ps.close();
			reprotDataArr.add(reprotData);
		}
		closeSession(null, null, conn, session);
		return reprotDataArr;
	}

	/**
	 * 根据模板和模块类型获取字段
	 * @param moduleAttId
	 * @param moduleType
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Fields> getFieldsByModuleId(int projectId,int  moduleAttId,int moduleType) throws SQLException{
		List<Fields> fieldsList = new ArrayList<Fields>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// Tables are unqualified and resolve in the connection's default schema. The three
			// placeholders are template, module type and project, in that order, and rows come
			// back sorted by column_seq.
			String sql = "SELECT id,Ab_Name,Module_type,Show_type,DefaultValue,Ab_desc,required,column_seq FROM attribute att INNER JOIN attributeproject attp on att.id=attp.Fk_Attribute_Id  WHERE att.templet_id=? AND att.VISIBLE_TYPE=0 AND AP_ModuleType =? AND attp.projectId=? ORDER BY attp.column_seq ASC";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, moduleAttId);
			ps.setInt(2, moduleType);
			ps.setInt(3, projectId);
			rs = ps.executeQuery();
			Fields fields = null;
			while(rs.next()){
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("Ab_Name"));
				fields.setType(rs.getString("Show_type"));
				fields.setDefault_value(rs.getString("DefaultValue"));
				fields.setAb_desc(rs.getString("Ab_desc"));
				fields.setRequired(rs.getInt("required"));
				fields.setColumn_seq(rs.getInt("column_seq"));
				fieldsList.add(fields);
			}
			return fieldsList;
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 获取用于报表过滤的缺陷字段树
	 * @param projectId
	 * @return
	 */
	@Override
	public JSONArray getBugDField(int projectId){
		// Builds the filter tree in a fixed order: two date entries with empty option arrays,
		// three listed properties, type-0 categories headed by a not-chosen option, the test round
		// tree, then submitter and handler. On SQLException it logs and returns the entries added
		// so far.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = null;
		JSONArray field_arr = new JSONArray();
		JSONObject date_field = new JSONObject();
		JSONArray date_value_arr = new JSONArray();// 空数组
		value = "创建日期";
		date_field.put("name", value);
		date_field.put("type", "3");
		date_field.put("value", date_value_arr);
		date_field.put("column_name", "date_submitted");
		field_arr.add(date_field);

		date_field = new JSONObject();
		date_value_arr = new JSONArray();
		date_field.put("name", "最后更新时间");
		date_field.put("type", "3");
		date_field.put("value", date_value_arr);
		date_field.put("column_name", "last_updated");
		field_arr.add(date_field);

		try{
			// These calls use the five-argument overload, which reads tx_pklistmemo without a
			// project prefix and uses fixed labels.
			field_arr.add(queryPriorityJson(conn, projectId, "customizeFieldsDaoImpl.ponderance", "severity", "bug_table_severity"));
			field_arr.add(queryPriorityJson(conn, projectId, "customizeFieldsDaoImpl.priority", "priority", "bug_table_priority"));
			field_arr.add(queryPriorityJson(conn, projectId, "customizeFieldsDaoImpl.state", "status", "bug_table_status"));
			JSONObject category_Field = new JSONObject();
			JSONObject category_value = new JSONObject();
			JSONArray category_value_arr = new JSONArray();
			// category
			String category_sql = "select category_id, user_id, category from " + setDatabase(projectId) + ".project_category_table where type=0 and project_id = ?";
			ps = conn.prepareStatement(category_sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			value = "分类";
			category_Field.put("name", value);
			category_Field.put("type", "2");
			value = "未选择";
			category_value.put("key", value);
			value = "未选择";
			category_value.put("value", value);
			category_value_arr.add(category_value);
			while(rs.next()){
				category_value = new JSONObject();
				category_value.put("key", rs.getString("category"));
				category_value.put("value", rs.getString("category"));
				category_value_arr.add(category_value);
			}
			category_Field.put("value", category_value_arr);
			category_Field.put("column_name", "category");
			field_arr.add(category_Field);
			ps.close();
			rs.close();

			// 测试版本
			JSONArray versionArr=new JSONArray();
			JSONObject returnJson = new JSONObject();
			returnJson.put("name", "测试轮次");
			returnJson.put("type", 4);
			String version_sql = "select t1.pk_id,t1.name,t1.tier from testPlan t1 where t1.planType=1 and project_id="+projectId;
			ps = conn.prepareStatement(version_sql);
			rs = ps.executeQuery();
			ResultSet plan_rs = null;
			ResultSet cycle_rs = null;
			// Each planType 1 plan is a version. Its children are planType 2 plans whose tier is
			// the version's tier followed by exactly three characters, and each of those lists its
			// plan_cycle rows.
			while(rs.next()){
				JSONObject versionJson=new JSONObject();
				versionJson.put("id", rs.getInt(1));
				versionJson.put("name", rs.getString(2));
				versionJson.put("planType", -1);

				String plan_sql = "select t1.pk_id,t1.name from testPlan t1 where t1.planType=2 and t1.tier like ? and t1.project_id="+projectId;
				PreparedStatement plan_ps = conn.prepareStatement(plan_sql);
				// '_' in LIKE matches one character. Example: tier "001" gives "001___", which
				// matches "001002" but not "001002003".
				plan_ps.setString(1, rs.getString(3)+"___");
				plan_rs = plan_ps.executeQuery();
				JSONArray planArr=new JSONArray();
				while(plan_rs.next()){
					JSONObject planJson=new JSONObject();
					planJson.put("id", plan_rs.getInt(1));
					planJson.put("name", plan_rs.getString(2));
					planJson.put("planType", 0);

					String cycle_sql = "select t1.pk_id,t1.name from plan_cycle t1 where t1.Plan_Id="+plan_rs.getInt(1);
					PreparedStatement cycle_ps = conn.prepareStatement(cycle_sql);
					cycle_rs = cycle_ps.executeQuery();
					JSONArray cycleArr=new JSONArray();
					while(cycle_rs.next()){
						JSONObject cycleJson=new JSONObject();
						cycleJson.put("id", cycle_rs.getInt(1));
						cycleJson.put("name", cycle_rs.getString(2));
						cycleJson.put("planType", 1);
						cycleArr.add(cycleJson);
					}
					cycle_rs.close();
					cycle_ps.close();
					planJson.put("children", cycleArr);
					planArr.add(planJson);
				}
				plan_rs.close();
				plan_ps.close();
				versionJson.put("children", planArr);
				versionArr.add(versionJson);
			}
			rs.close();
			ps.close();
			returnJson.put("value", versionArr);
			returnJson.put("column_name", "fk_cycle_id");
			field_arr.add(returnJson);
			// 获取报告人
			JSONObject user_Field = new JSONObject();
			JSONObject user_value = null;
			JSONArray user_value_arr = new JSONArray();
			// DISTINCT keeps each (id, login_id) pair once, even when a user holds several roles
			// in the project. key is the login id and value the id text.
			String user_sql = "SELECT DISTINCT(s.id),s.login_id from sys_user_role r LEFT JOIN sys_user s ON r.user_id =s.id where r.project_id =?";
			ps = conn.prepareStatement(user_sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			value="报告人";
			user_Field.put("name", "提交者");
			user_Field.put("type", "2");

			while(rs.next()){
				user_value = new JSONObject();
				user_value.put("key", rs.getString("s.login_id"));
				user_value.put("value", rs.getString("id"));
				user_value_arr.add(user_value);
			}
			user_Field.put("value", user_value_arr);
			user_Field.put("column_name", "reporter_id");
			field_arr.add(user_Field);

			JSONObject hander_Field = new JSONObject();
			hander_Field.put("name", "处理者");
			hander_Field.put("type", "2");
			// The same array object backs both submitter and handler, so a later change to one
			// would show in the other.
			hander_Field.put("value", user_value_arr);
			hander_Field.put("column_name", "handler_id");
			field_arr.add(hander_Field);

			return field_arr;
		}catch(SQLException e){
			// The catch returns field_arr without rethrowing, so callers cannot tell a partial
			// tree from a complete one.
			log.error(e.getMessage());
			e.printStackTrace();
			return field_arr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 根据项目 plname key columnName获取json
	 * @param conn
	 * @param projectId
	 * @param langKey
	 * @param columnName
	 * @param plname
	 * @return
	 * @throws SQLException
	 */
	private JSONObject queryPriorityJson(Connection conn, Integer projectId, String langKey, String columnName, String plname) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject severity_field = new JSONObject();
		JSONObject severity_value = null;
		JSONArray severity_value_arr = new JSONArray();

		// Unlike the six-argument overload, this one reads tx_pklistmemo without a prefix and sets
		// type "2".
		String sql = "SELECT plname,tx_value,tx_desc from tx_pklistmemo where plname = ?";

		ps = conn.prepareStatement(sql);
		ps.setString(1, plname);
		rs = ps.executeQuery();
		// The three known keys get fixed labels, and any other key is used as the label text
		// itself.
		String value = langKey;
		if(langKey.equals("customizeFieldsDaoImpl.ponderance")){
			value = "缺陷类别";
		}else if(langKey.equals("customizeFieldsDaoImpl.priority")){
			value = "严重等级";
		}else if(langKey.equals("customizeFieldsDaoImpl.state")){
			value = "状态";
		}
		severity_field.put("name", value);
		severity_field.put("type", "2");
		while(rs.next()){
			severity_value = new JSONObject();
			severity_value.put("key", rs.getString("tx_desc"));
			severity_value.put("value", rs.getString("tx_value"));
			severity_value_arr.add(severity_value);
		}
		severity_field.put("value", severity_value_arr);
		severity_field.put("column_name", columnName);
		ps.close();
		rs.close();

		return severity_field;
	}

	/**
	 * 新建字段，并在项目中设置同步
	 * @param fields
	 * @return
	 * @throws SQLException
	 */
	@Override
	public int addFields(Fields fields, Integer projectId) throws SQLException{
		// Inserts the definition, including required, and reads the generated id, which stays -1
		// if no key is returned. It then links the id to projectId at the lowest free value column
		// and commits. Any SQLException rolls back and is rethrown.
		int id = -1;
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = "insert into " + setDatabase(projectId) + ".custom_field_table (name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,length_min,length_max,advanced,require_report,require_update,display_report,display_update,require_resolved,display_resolved,display_closed,require_closed,visible_type,role,required) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			int index = 1;
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.setString(index ++ , fields.getName());
			ps.setString(index ++ , fields.getType());
			ps.setString(index ++ , fields.getPossible_values());
			ps.setString(index ++ , fields.getDefault_value());
			ps.setString(index ++ , fields.getValidator_regexp());
			ps.setInt(index ++ , fields.getAccess_level_r());
			ps.setInt(index ++ , fields.getAccess_level_rw());
			ps.setInt(index ++ , fields.getLength_min());
			ps.setInt(index ++ , fields.getLength_max());
			ps.setInt(index ++ , fields.getAdvanced());

			ps.setInt(index ++ , fields.getRequire_report());
			ps.setInt(index ++ , fields.getRequire_update());
			ps.setInt(index ++ , fields.getDisplay_report());
			ps.setInt(index ++ , fields.getDisplay_update());
			ps.setInt(index ++ , fields.getRequire_resolved());
			ps.setInt(index ++ , fields.getDisplay_resolved());
			ps.setInt(index ++ , fields.getDisplay_closed());
			ps.setInt(index ++ , fields.getRequire_closed());
			ps.setInt(index ++ , fields.getVisible_type());
			ps.setInt(index ++ , fields.getRole());
			ps.setInt(index ++ , fields.getRequired());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();// 取得产生的表的id
			if(rs.next()){
				id = rs.getInt(1);
			}
			rs.close();
			ps.close();

			// 添加赋值custom_field_project到数据表
			/** 字段排序方法*/
			int column_seq = 1;
			// The lock covers both the free-column lookup and the link insert, so two calls on
			// this object cannot choose the same column between the two steps.
			synchronized(this){
			column_seq = getPorFieldColNum(conn, projectId);

			ps = conn.prepareStatement("insert into " + setDatabase(projectId) + ".custom_field_project_table(field_id,project_id,sequence,column_seq) values (?,?,?,?)");
			ps.setInt(1, id);
			ps.setInt(2, projectId);
			ps.setInt(3, 0);// 默认序号0
			ps.setInt(4, column_seq);
			ps.executeUpdate();
			ps.close();
			conn.commit();
			}
		}catch(SQLException ex){
			log.error(ex.getMessage());
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return id;
	}

	/**
	 * 编辑字段
	 * @param fields
	 * @throws SQLException
	 */
	@Override
	public void upFields(Fields fields, Integer projectId) throws SQLException{
		// Updates every definition column except required, by id, then commits. Link rows and
		// stored values are left untouched, so a type change keeps existing values as they are.
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = "update " + setDatabase(projectId) + ".custom_field_table set name = ?,type = ?,possible_values = ?,default_value = ?,valid_regexp = ?,access_level_r = ?,access_level_rw = ?,length_min = ?,length_max = ?,advanced = ?,require_report = ?,require_update = ?,display_report = ?,display_update = ?,require_resolved = ?,display_resolved = ?,display_closed = ?,require_closed = ?,visible_type=?,role =? where id = ?";
			int index = 1;
			ps = conn.prepareStatement(sql);
			ps.setString(index ++ , fields.getName());
			ps.setString(index ++ , fields.getType());
			ps.setString(index ++ , fields.getPossible_values());
			ps.setString(index ++ , fields.getDefault_value());
			ps.setString(index ++ , fields.getValidator_regexp());
			ps.setInt(index ++ , fields.getAccess_level_r());
			ps.setInt(index ++ , fields.getAccess_level_rw());
			ps.setInt(index ++ , fields.getLength_min());
			ps.setInt(index ++ , fields.getLength_max());
			ps.setInt(index ++ , fields.getAdvanced());

			ps.setInt(index ++ , fields.getRequire_report());
			ps.setInt(index ++ , fields.getRequire_update());
			ps.setInt(index ++ , fields.getDisplay_report());
			ps.setInt(index ++ , fields.getDisplay_update());
			ps.setInt(index ++ , fields.getRequire_resolved());
			ps.setInt(index ++ , fields.getDisplay_resolved());
			ps.setInt(index ++ , fields.getDisplay_closed());
			ps.setInt(index ++ , fields.getRequire_closed());
			ps.setInt(index ++ , fields.getVisible_type());
			ps.setInt(index ++ , fields.getRole());
			ps.setInt(index ++ , fields.getId());

			ps.executeUpdate();
			conn.commit();
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * 根据项目获取字段，显示在报bug/更新page
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Fields> getFieldsByProjectId(int projectId, String accleve) throws SQLException{
		List<Fields> fieldsList = new ArrayList<Fields>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// Returns linked fields with visible_type 0 for the project, each with its column_seq.
			// A field is included when its role matches accleve, is 0, or is null.
			String sql = "select id,name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,length_min,length_max,advanced,require_report,require_update,display_report,display_update,require_resolved,display_resolved,display_closed,require_closed,column_seq,role from " + setDatabase(projectId) + ".custom_field_table cf inner join " + setDatabase(projectId) + ".custom_field_project_table fp on cf.id = field_id where project_id = ? and visible_type=0 and (role in (?) or role=0 or role is null)";

			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			// accleve is bound as one parameter, so "in (?)" tests a single value and does not
			// expand a list.
			ps.setString(2, accleve);
			rs = ps.executeQuery();
			Fields fields = null;
			while(rs.next()){
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("name"));
				fields.setType(rs.getString("type"));
				fields.setPossible_values(rs.getString("possible_values"));
				fields.setDefault_value(rs.getString("default_value"));
				fields.setValidator_regexp(rs.getString("valid_regexp"));
				fields.setAccess_level_r(rs.getInt("access_level_r"));
				fields.setAccess_level_rw(rs.getInt("access_level_rw"));
				fields.setLength_min(rs.getInt("length_min"));
				fields.setLength_max(rs.getInt("length_max"));
				fields.setAdvanced(rs.getInt("advanced"));
				fields.setRequire_report(rs.getInt("require_report"));
				fields.setRequire_update(rs.getInt("require_update"));
				fields.setRequire_closed(rs.getInt("require_closed"));
				fields.setRequire_resolved(rs.getInt("require_resolved"));
				fields.setDisplay_report(rs.getInt("display_report"));
				fields.setDisplay_update(rs.getInt("display_update"));
				fields.setDisplay_closed(rs.getInt("display_closed"));
				fields.setDisplay_resolved(rs.getInt("display_resolved"));
				fields.setColumn_seq(rs.getInt("column_seq"));
				fields.setRole(rs.getInt("role"));
				fieldsList.add(fields);
			}
			return fieldsList;
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
}
