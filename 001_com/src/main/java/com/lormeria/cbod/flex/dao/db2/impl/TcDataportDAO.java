/*
 * Stores and reads test-data pools in per-project database schemas: the pool records, their
 * numbered columns, rows of column values, bindings from case or scene parameters to pool columns,
 * and links that record which run case used which value row. Each public method opens its own
 * Hibernate session, takes its JDBC connection, builds SQL against the schema name returned by
 * setDatabase, and releases everything through closeSession in a finally block. Writing methods
 * group their statements on one connection and commit once at the end. Private helpers that take a
 * Connection or Statement never commit; they rely on the calling method's transaction.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.lormeria.cbod.flex.dao.inter.ITcDataportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Value rows keep one cell per column in physical columns named value plus the column's sequence
 * number, so a column with sequence 4 is stored in value4. Most writing methods are synchronized
 * on this DAO instance, which serializes them only against other calls on the same instance.
 */
public class TcDataportDAO extends TcDataportExtendDAO implements ITcDataportDAO {
	/**
	 * Instance logger for SQL text and error messages; several methods log the failing SQL before
	 * rethrowing.
	 */
	Logger log = Logger.getLogger(TcDataportDAO.class);

	@Override
	public synchronized void addColumnsValue(final int dpId, int mark, int projectId, List<List<DataPortValue>> columnValues) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			deleteTcDaportValue(projectId, dpId, 0, conn);
			addTcDataPortValue(dpId, mark, projectId, columnValues, conn);
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Bulk-inserts value rows into a pool and numbers them after the current highest row_index. An
	 * empty or null list returns before any SQL runs. The column list of the INSERT comes from the
	 * first row only, and every later row is bound by position. Each row must therefore hold the
	 * same number of values, in the same column order, as the first row. Any mismatch shifts
	 * values into the wrong columns or leaves parameters unbound.
	 */
	private void addTcDataPortValue(final int dpId, final int mark, int projectId, List<List<DataPortValue>> columnValues, Connection conn) throws SQLException {
		if (columnValues == null || columnValues.size() == 0)
			return;
		final String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			int rowIndex = 0;

			stmt = conn.createStatement();
			// The highest row_index is read across every row of the pool, used or not, so new rows
			// never reuse an index. With no rows, MAX returns SQL NULL and getInt gives 0, so
			// numbering starts at 1.
			String sql = new StringBuilder("select max(row_index) from ").append(database).append(".tc_dp_values where fk_dp_id = ").append(dpId).toString();
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				rowIndex = rset.getInt(1);
			}
			rowIndex++;
			int count = 0;
			List<DataPortValue> columnValue = columnValues.get(0);
			StringBuffer sb = new StringBuffer();
			// Example: if the first row holds values for sequences 2 and 5, the statement becomes
			// insert into db.tc_dp_values (fk_dp_id,projectId,row_index,is_used,value2,value5)
			// values (?,?,?,?,?,?).
			sb.append(new StringBuilder("insert into ").append(database).append(".tc_dp_values (fk_dp_id,projectId,row_index,is_used").toString());
			StringBuffer condition = new StringBuffer().append("?,?,?,?");
			for (DataPortValue dpv : columnValue) {
				sb.append(",value").append(dpv.getColumnSeq());
				condition.append(",?");
			}
			sb.append(") values (").append(condition).append(")");
			pstmt = conn.prepareStatement(sb.toString());
			for (List<DataPortValue> rowValues : columnValues) {
				int i = 1;
				pstmt.setInt(i++, dpId);
				pstmt.setInt(i++, projectId);
				pstmt.setInt(i++, rowIndex++);
				// New rows always start with is_used 0, the unused state that getDataPortValue
				// filters on.
				pstmt.setInt(i++, 0);
				for (int j = 0; j < rowValues.size(); j++) {
					pstmt.setString(i++, rowValues.get(j).getValue());
				}
				pstmt.addBatch();
				// Batches are flushed every 30 rows, and the final executeBatch sends the rest.
				// For 65 rows, flushes happen at rows 30 and 60, and the last call sends the
				// remaining 5.
				if (++count % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			// The result set and plain statement are released separately from the prepared
			// statement. The connection is passed as null because the caller owns it and commits
			// it.
			closeSession(rset, stmt, null, null);
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除数据池中 is_used 等于给定值的数据
	 * 
	 * @param isUsed
	 *            要删除数据的 is_used 值
	 */
	private synchronized void deleteTcDaportValue(int projectId, int dpId, int isUsed, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try {
			String sql = new StringBuilder("delete from ").append(database).append(".tc_dp_values where fk_dp_id = ? and projectId=? and is_used=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, isUsed);
			pstmt.execute();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Standalone form of the delete: it opens its own connection, turns auto-commit off, runs the
	 * private overload, and commits.
	 */
	public synchronized void deleteTcDaportValue(int projectId, final int dpId, final int isUsed) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			deleteTcDaportValue(projectId, dpId, isUsed, conn);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public void addTcDatportValue(final int dpId, int projectId, List<List<DataPortValue>> columnValues) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			addTcDataPortValue(dpId, 1, projectId, columnValues, conn);
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	@Override
	public List<Map<String, Object>> loadBindingData(final int dpId, int projectId) throws SQLException {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// The joined table name carries the schema prefix because query places it directly
			// into its LEFT JOIN clause.
			query(0, dpId, projectId, new StringBuilder(String.valueOf(database)).append(".allcase").toString(), mapList, stmt);
			query(1, dpId, projectId, new StringBuilder(String.valueOf(database)).append(".tc_req_scene").toString(), mapList, stmt);
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return mapList;
	}

	/**
	 * Reads the bindings of one type for the pool and appends one map per row to mapList. The LEFT
	 * JOIN keeps bindings whose fk_id has no matching row in tableName. For those rows saPkId is
	 * SQL NULL, and scene_case_id is stored as 0 because getInt returns 0 for NULL.
	 */
	private void query(final int type, final int dpId, int projectId, String tableName, List<Map<String, Object>> mapList, Statement stmt) throws SQLException {
		String database = setDatabase(projectId);
		StringBuffer sb = new StringBuffer();
		ResultSet rset = null;
		try {
			sb.append(
					"select dp.pk_id as dpPKId,req_id,fk_dp_id,req_name,dp.scene_name,para_name,cols_name,check_mode,bind_desc,type,fk_id,sa.pk_id as saPkId").append(
					new StringBuilder(" from ").append(database).append(".tc_dp_req_relation dp").toString())
					.append(new StringBuilder(" left join ").append(tableName).append(" sa ").toString())
					.append(" on dp.fk_id = sa.pk_id and dp.project_id = sa.project_id")
					.append(" where fk_dp_id=").append(dpId).append(" and dp.project_id=").append(projectId)
					.append(new StringBuilder(" and type=").append(type).toString());
			log.info(sb.toString());
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				// Map keys partly differ from the column names: dpPKId is stored as pk_id,
				// fk_dp_id as dpId, bind_desc as desc, and saPkId as scene_case_id.
				Map<String, Object> map = new HashMap<String, Object>(12);
				map.put("pk_id", rset.getInt("dpPKId"));
				map.put("req_id", rset.getInt("req_id"));
				map.put("dpId", rset.getInt("fk_dp_id"));
				map.put("req_name", rset.getString("req_name"));
				map.put("scene_name", rset.getString("scene_name"));
				map.put("para_name", rset.getString("para_name"));
				map.put("cols_name", rset.getString("cols_name"));
				map.put("check_mode", rset.getInt("check_mode"));
				map.put("desc", rset.getString("bind_desc"));
				map.put("type", rset.getInt("type"));
				map.put("fk_id", rset.getInt("fk_id"));
				map.put("scene_case_id", rset.getInt("saPkId"));
				mapList.add(map);
			}
		} finally {
			closeSession(rset, null, null, null);
		}
	}

	@Override
	public synchronized void updateParamsBindingCols(DataPortBindingModel dbm, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append(new StringBuilder("update ").append(database).append(".tc_dp_req_relation").toString())
					.append(" set bind_desc=?,user_name=?,binding_date=?,")
					.append(" cols_name=?, check_mode=?")
					.append(" where pk_id =?");
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setString(1, dbm.getDesc());
			pstmt.setString(2, dbm.getUserName());
			pstmt.setString(3, dbm.getBindingDate());
			pstmt.setString(4, dbm.getColsName());
			pstmt.setInt(5, dbm.getChecks());
			pstmt.setInt(6, dbm.getBindingId());
			log.info(new StringBuilder("sqlStr:").append(sqlStr).toString());
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public int getCaseInfoByPkId(final String tableName, int projectId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		Connection conn = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			String sql = new StringBuilder("select a.pk_id from ").append(database).append(".allcase as a  where a.PROJECT_ID=").append(projectId)
					.append(" and a.table_name=?").toString();
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tableName);
			rset = stmt.executeQuery();
			if (rset.next()) {
				return rset.getInt(1);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return 0;
	}

	@Override
	public boolean paramsBindingCols(DataPortBindingModel dbm, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();

			boolean flag = isExistBinding(dbm, conn, projectId); // 验证改绑定关系是否存在
			if (flag) {
				return flag;
			}
			// Scene bindings (type 1) first fill reqId and reqName from the requirement that owns
			// the scene. If several rows match, the last row wins. If none match, the model keeps
			// whatever values it already had.
			if (dbm.getType() == 1) {
				String querySql = new StringBuilder("select rqid,name,scene_name from ").append(database).append(".requirement r inner join ")
						.append(database).append(".tc_req_scene trs on r.rqid = trs.fk_req_id and r.project_id=trs.project_id where trs.project_id=? and trs.pk_id=?").toString();
				pstmt = conn.prepareStatement(querySql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dbm.getFk_id());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					dbm.setReqId(rset.getInt("rqid"));
					dbm.setReqName(rset.getString("name"));
				}
			}

			// addParamDataPortRelation takes a list, so the single model is wrapped in a
			// one-element list. It runs on this connection so that the commit below also covers
			// it.
			List<DataPortBindingModel> dbmList = new ArrayList<DataPortBindingModel>(1);
			dbmList.add(dbm);
			addParamDataPortRelation(dbmList, projectId, conn);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}



	/**
	 * Reports whether a binding already exists for the same fk_id, project, check mode and
	 * parameter name. The project filter uses dbm.getProjectId(), while the projectId argument
	 * only picks the schema. The connection stays open for the caller.
	 */
	public boolean isExistBinding(DataPortBindingModel dbm, Connection conn, Integer projectId) throws SQLException {
		boolean isExist = false;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		StringBuffer sqlStr = new StringBuffer().append(new StringBuilder("select pk_Id from ").append(database).append(".tc_dp_req_relation").toString()).append(" where fk_id=").append(dbm.getFk_id())
				.append(" and project_id=").append(dbm.getProjectId()).append(" and check_mode=")
				.append(dbm.getChecks()).append(" and para_name=?");
		try {
			stmt = conn.prepareStatement(sqlStr.toString());
			stmt.setString(1, dbm.getParamsName());
			rset = stmt.executeQuery();
			if (rset.next()) {
				isExist = true;
			}
		} finally {
			closeSession(rset, stmt, null, null);
		}
		return isExist;
	}

	@Override
	public List<ReqScene> getSceneByReqId(Integer projectId, int reqId) throws SQLException {
		Session session = null;
		Connection conn = null;
		String database = setDatabase(projectId);
		List<ReqScene> sceneList = new ArrayList<ReqScene>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = new StringBuilder("select pk_id,scene_name from ").append(database)
					.append(".tc_req_scene where project_id= ? and fk_req_id=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, reqId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				ReqScene scene = new ReqScene();
				scene.setPkId(rset.getInt(1));
				scene.setName(rset.getString(2));
				sceneList.add(scene);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return sceneList;
	}

	@Override
	public List<Argument> getIOArg(int projectId, int sceneId, String tableName, int type, int module) throws SQLException {
		List<Argument> args = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			String table = null;
			if (module == 0) {
				table = new StringBuilder(String.valueOf(database)).append(".allcase_set_io").toString();
			} else {
				table = new StringBuilder(String.valueOf(database)).append(".tc_scene_set_io").toString();
			}
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select name,value,description,assign from ").append(table).append(
					" where project_id=").append(projectId).append(" and type=").append(type);
			if (module == 0)
				sqlstr.append(" and set_name = ?");
			else
				sqlstr.append(" and fk_scene_id = ").append(sceneId);
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			// Only the allcase_set_io branch has a ? placeholder, so the parameter is bound only
			// when module is 0.
			if (module == 0)
				pstmt.setString(1, tableName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (args == null) {
					args = new ArrayList<Argument>();
				}
				Argument arg = new Argument(type, rset.getString("name"));
				arg.setAssign(rset.getString("assign"));
				arg.setDesc(rset.getString("description"));
				arg.setValue(rset.getString("value"));
				args.add(arg);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return args;
	}

	@Override
	public synchronized void deleteParamsBindingCols(List<Integer> bindingIdList, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		String sqlStr = new StringBuilder("delete from ").append(database).append(".tc_dp_req_relation where pk_id=?").toString();
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);

			for (Integer bindId : bindingIdList) {
				pstmt.setInt(1, bindId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.info(new StringBuilder("Sql:").append(sqlStr).toString());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public List<List<String>> getDataPortValue(int isUsed, int dpId, int projectId, List<DataPortColumn> columnList) throws SQLException {
		String database = setDatabase(projectId);
		List<List<String>> dataValueList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT pk_id,is_used");
		int i = 0;
		final int len = columnList.size();
		for (DataPortColumn dpc : columnList) {
			sb.append(",value").append(dpc.getColumnSeq());
		}
		// Each is_used branch ends in " and" so that the fixed projectId condition can follow.
		// With no branch taken, the WHERE clause begins directly with projectId.
		sb.append(new StringBuilder(" FROM ").append(database).append(".tc_dp_values where").toString());
		if (isUsed == 0) {
			sb.append(" is_used = 0 and");
		} else if (isUsed == 1) {
			sb.append("  is_used > 0 and");
		}
		sb.append(" projectId = ? and fk_dp_Id = ? order by row_index");
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			List<String> dataList = null;
			while (rset.next()) {
				dataList = new ArrayList<String>();
				for (i = 1; i <= len; i++) {
					dataList.add(rset.getString(new StringBuilder("value").append(columnList.get(i - 1).getColumnSeq()).toString()));
				}
				dataList.add(rset.getString("pk_id"));
				dataList.add(rset.getString("is_used"));
				if (dataValueList == null) {
					dataValueList = new ArrayList<List<String>>();
				}
				dataValueList.add(dataList);
			}
		} catch (SQLException e) {
			log.info(new StringBuilder("Sql:").append(sb.toString()).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dataValueList;
	}

	@Override
	public List<List<String>> getCaseUsedDataPortValue(String caseId, int dpId, int projectId, List<DataPortBindingModel> columnList) throws SQLException {
		List<List<String>> dataValueList = null;
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			dataValueList = getCaseUsedDataPortValue(caseId, dpId, projectId, columnList, conn);
		} catch (SQLException e) {
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
		return dataValueList;
	}

	@Override
	public List<DataPortColumn> getDataPortColumn(int dpId, int projectId) throws SQLException {
		String database = setDatabase(projectId);
		List<DataPortColumn> columnList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = new StringBuilder("SELECT column_Seq,column_name FROM ").append(database).append(".tc_dp_columns where projectId = ? and fk_dp_Id = ?").toString();
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (columnList == null) {
					columnList = new ArrayList<DataPortColumn>();
				}
				DataPortColumn dpc = new DataPortColumn();
				dpc.setColumnName(rset.getString(2));
				dpc.setColumnSeq(rset.getInt(1));
				columnList.add(dpc);
			}
		} catch (SQLException e) {
			log.info(new StringBuilder("Sql:").append(sqlStr).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return columnList;
	}

	@Override
	public synchronized int addColumnFromSeq(int projectId, int dpId, String columnName) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int columnSeq = 1;
		String sqlStr = new StringBuilder("SELECT column_Seq,column_name FROM ").append(database).append(".tc_dp_columns where projectId = ? and fk_dp_Id = ?").toString();
		try {
			session = this.openSession();
			conn = session.connection();
			List<Integer> columnSeqList = new ArrayList<Integer>();

			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				columnSeqList.add(rset.getInt(1));
				if (columnName.equals(rset.getString(2))) {
					return rset.getInt(1);
				}
			}

			// 取第一个未被占用的列序号
			while (columnSeqList.contains(columnSeq)) {
				columnSeq++;
			}
			// The lookup statement is closed by hand because pstmt is reassigned to the INSERT,
			// and the finally block can only release the last statement.
			rset.close();
			pstmt.close();
			sqlStr = new StringBuilder("insert into ").append(database).append(".tc_dp_columns (fk_dp_Id,projectId,column_Name,column_Seq) values (?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, columnName);
			pstmt.setInt(4, columnSeq);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.info(new StringBuilder("Sql:").append(sqlStr).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return columnSeq;
	}

	@Override
	public synchronized void deleteColumn(int projectId, int dpId, List<Integer> columSeqList) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> columnName = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Sequences are joined with OR inside parentheses. For [2, 5] the condition reads (
			// column_Seq=2 or column_Seq=5) and projectId = ? and fk_dp_Id = ?.
			sb.append(new StringBuilder("select pk_id,column_name from ").append(database).append(".tc_dp_columns where (").toString());
			for (int i = 0; i < columSeqList.size(); i++) {
				if (i > 0) {
					sb.append(" or");
				}
				sb.append(" column_Seq=").append(columSeqList.get(i));

			}
			sb.append(") and projectId = ? and fk_dp_Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				columnName.add(rset.getString(2));
			}

			rset.close();
			pstmt.close();
			sb.delete(0, sb.length());
			sb.append(new StringBuilder("delete from ").append(database).append(".tc_dp_columns where (").toString());
			for (int i = 0; i < columSeqList.size(); i++) {
				if (i > 0) {
					sb.append(" or");
				}
				sb.append(" column_Seq=").append(columSeqList.get(i));
			}
			sb.append(") and projectId = ? and fk_dp_Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			pstmt.execute();
			pstmt.close();

			boolean isAllColumnDelete = true;
			sb.delete(0, sb.length());
			// Counting the columns left after the delete decides whether the value rows are still
			// needed.
			sb.append(new StringBuilder("select count(*) from  ").append(database).append(".tc_dp_columns where projectId = ? and fk_dp_Id = ?").toString());
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				if (rset.getInt(1) > 0) {
					isAllColumnDelete = false;
				}
			}
			sb.delete(0, sb.length());
			// When columns remain, the value rows are kept and only the listed value columns
			// are set to null. When no column is left, every value row of the pool is deleted.
			if (!isAllColumnDelete) {
				sb.append(new StringBuilder("update ").append(database).append(".tc_dp_values set ").toString());
				for (int i = 0; i < columSeqList.size(); i++) {
					if (i > 0) {
						sb.append(",");
					}
					// For [2, 5] the update sets value2 = null,value5 = null on every value row of
					// the pool.
					sb.append("value").append(columSeqList.get(i)).append(" = null");
				}
				sb.append(" where projectId = ? and fk_dp_Id = ?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dpId);
				pstmt.execute();
				pstmt.close();
			} else {
				sb.append(new StringBuilder("delete from ").append(database).append(".tc_dp_values where projectId = ? and fk_dp_Id = ?").toString());
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dpId);
				pstmt.execute();
				pstmt.close();
			}
			sb.delete(0, sb.length());

			sb.append(new StringBuilder("delete from ").append(database).append(".tc_dp_req_relation where project_id = ? and fk_dp_id = ? and cols_name = ?").toString());
			pstmt = conn.prepareStatement(sb.toString());
			for (String name : columnName) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dpId);
				pstmt.setString(3, name);
				pstmt.addBatch();
			}
			// The batch runs only when at least one removed column had a name recorded. When
			// nothing was added to the batch, the statement is just closed.
			if(columnName!=null&&columnName.size()>0)
			pstmt.executeBatch();
			pstmt.close();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.info(new StringBuilder("Sql:").append(sb.toString()).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public synchronized void deleteDataPortById(int dpId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			delteDataPortInfo(dpId, projectId, stmt);
			String sqlstr = new StringBuilder("delete from ").append(database).append(".tc_dataport where pk_id=").append(dpId).append(" and project_id=").append(projectId).toString();
			stmt.execute(sqlstr);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			throw new SQLException();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Deletes everything that depends on a pool, using the caller's Statement and without
	 * committing. The value-to-case link rows go first, because they are found through the pool's
	 * value rows, which are deleted next. After that come the columns and then the bindings.
	 */
	private synchronized void delteDataPortInfo(int dpId, int projectId, Statement stmt) throws SQLException {
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			List<Integer> valueCaseList = new ArrayList<Integer>();
			// The link rows are found by joining them to the pool's value rows. This subquery
			// filters value rows by fk_dp_id only, while the later deletes also filter by project.
			String sqlstr = new StringBuilder("select tdvc.fk_dp_value_id from ").append(database).append(".tc_dp_values_cases tdvc inner join (select pk_id from ").append(database)
					.append(".tc_dp_values  where fk_dp_id=").append(dpId).append(") tdv on tdvc.fk_dp_value_id = tdv.pk_id").toString();
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				valueCaseList.add(rset.getInt(1));
			}

			if (valueCaseList.size() > 0) {
				StringBuffer condition = new StringBuffer();
				for (Integer fkId : valueCaseList) {
					if (condition.length() > 0) {
						condition.append(" or ");
					}
					// The IDs are joined with OR. For IDs 7 and 9 the condition reads where
					// fk_dp_value_id =7 or  fk_dp_value_id =9. When the list is empty the DELETE
					// is skipped, since it would have no condition.
					condition.append(" fk_dp_value_id =").append(fkId);
				}
				sqlstr = new StringBuilder("delete from ").append(database).append(".tc_dp_values_cases where").append(condition.toString()).toString();

				stmt.execute(sqlstr);
			}

			sqlstr = new StringBuilder("delete from ").append(database).append(".tc_dp_values where fk_dp_Id=").append(dpId).append(" and projectId=").append(projectId).toString();
			stmt.execute(sqlstr);
			sqlstr = new StringBuilder("delete from ").append(database).append(".tc_dp_columns where fk_dp_Id=").append(dpId).append(" and projectId=").append(projectId).toString();
			stmt.execute(sqlstr);
			sqlstr = new StringBuilder("delete from ").append(database).append(".tc_dp_req_relation where fk_dp_id=").append(dpId).append(" and project_id=").append(projectId).toString();
			stmt.execute(sqlstr);
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, null, null, null);
		}
	}

	@Override
	public synchronized void deleteDataPortInfoById(int dpId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			delteDataPortInfo(dpId, projectId, stmt);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	@Override
	public int insertDataPort(DataPortModel dpm, int projectId) throws SQLException {
		int pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlStr = new StringBuilder("SELECT name FROM ").append(database).append(".tc_dataport where name = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, dpm.getDpName());
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// The early return happens before any write. The connection is released in finally
				// without a commit.
				return pkId = -1;
			}
			rset.close();
			pstmt.close();
			sqlStr = new StringBuilder("insert into ").append(database).append(".tc_dataport(project_id,name,remark,useType) values(?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlStr, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, dpm.getDpName());
			pstmt.setString(3, dpm.getDpMark());
			pstmt.setInt(4, dpm.getUseType());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				pkId = rset.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(new StringBuilder("sqlStr:").append(sqlStr).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return pkId;
	}

	@Override
	public List<DataPortModel> loadDataPortTree(String name, int projectId) throws SQLException {
		List<DataPortModel> list = null;
		String database = setDatabase(projectId);
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sqlStr = new StringBuilder("select pk_id,name,remark,useType from ").append(database).append(".tc_dataport where project_id=".concat(String.valueOf(projectId))).toString();
			// Only the LIKE clause uses a placeholder; the project ID is written into the SQL
			// text. As a result, the name is the only parameter bound.
			if (name != null && !name.equals(""))
				sqlStr = sqlStr.concat(" and name like ?");
			stmt = conn.prepareStatement(sqlStr);
			if (name != null && !name.equals(""))
				stmt.setString(1, new StringBuilder("%").append(name).append("%").toString());
			rset = stmt.executeQuery();
			while (rset.next()) {
				DataPortModel dpm = new DataPortModel();
				dpm.setDpId(rset.getInt("pk_id"));
				dpm.setDpName(rset.getString("name"));
				dpm.setDpMark(rset.getString("remark"));
				dpm.setUseType(rset.getInt("useType"));
				if (list == null) {
					list = new ArrayList<DataPortModel>();
				}
				list.add(dpm);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	@Override
	public boolean updateDataPort(DataPortModel dpm, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			sqlstr = new StringBuilder("select pk_Id from ").append(database).append(".tc_dataport where project_id = ? and name = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, dpm.getDpName());
			rset = pstmt.executeQuery();
			// Only the first row with that name is compared, so this check assumes names are
			// unique within a project. insertDataPort keeps that rule.
			if (rset.next() && dpm.getDpId() != rset.getInt(1)) {
				return false;
			}
			sqlstr = new StringBuilder("update ").append(database).append(".tc_dataport set name=?,remark=?,useType=? where pk_id=").append(dpm.getDpId()).toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, dpm.getDpName());
			pstmt.setString(2, dpm.getDpMark());
			pstmt.setInt(3, dpm.getUseType());
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(new StringBuilder("sqlStr:").append(sqlstr).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return true;
	}

	@Override
	public synchronized void deleteUsedData(List<Integer> idsList, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			sqlstr = new StringBuilder("delete from ").append(database).append(".tc_dp_values where pk_id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			for (int i = 0; i < idsList.size(); i++) {
				pstmt.setInt(1, idsList.get(i));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(new StringBuilder("sqlStr:").append(sqlstr).toString());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public List<DataPortModel> getDataPort(String tableName, int projectId) throws SQLException {
		List<DataPortModel> dpList = new ArrayList<DataPortModel>();
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder("select pk_id from ").append(database).append(".allcase where project_id = ? and table_name = ?").toString();
		StringBuffer sb = new StringBuffer();
		try {
			session = this.openSession();
			conn = session.connection();
			int caseId = 0;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				caseId = rset.getInt(1);
			}
			if (caseId > 0) {
				pstmt.clearParameters();
				rset.close();
				pstmt.close();
				// Keeps the parameters of the case's set (type 5, set_name equal to tableName)
				// that have a binding with check_mode 1 and type 0 on this case. Each parameter is
				// then joined to its pool and to the pool column whose name matches the binding's
				// cols_name, which supplies the column sequence.
				sb.append("select tdrr.*,td.useType,td.name dpName,tdc.column_seq from")
						.append(" (")
						.append(" select * from ")
						.append(new StringBuilder(" (select name from ").append(database)
								.append(".allcase_set_io where project_id = ? and type=? and set_name = ?) param")
								.toString())
						.append(" inner join")
						.append(new StringBuilder(" (SELECT cols_name,fk_dp_id,para_name FROM ").append(database)
								.append(".tc_dp_req_relation where project_id = ? and check_mode = 1 and type = 0 and fk_id = ?) tdrr").toString())
						.append(" on param.name = tdrr.para_name")
						.append(") tdrr")
						.append(" inner join")
						.append(new StringBuilder(" ").append(database).append(".tc_dataport td on tdrr.fk_dp_id = td.pk_id").toString())
						.append(" inner join")
						.append(
								new StringBuilder(" ").append(database)
										.append(".tc_dp_columns tdc on tdrr.cols_name = tdc.column_name and tdrr.fk_dp_id = tdc.fk_dp_id").toString())
						.append(" where td.project_id = ? and tdc.projectId = ? order by fk_dp_id,tdrr.cols_name");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, 5);// type
				pstmt.setString(3, tableName);// set_name
				pstmt.setInt(4, projectId);// project_id
				pstmt.setInt(5, caseId);// fk_id
				pstmt.setInt(6, projectId);// td.project_id
				pstmt.setInt(7, projectId);// tdc.projectId

				rset = pstmt.executeQuery();
				DataPortModel dp = null;
				while (rset.next()) {
					// Rows are ordered by fk_dp_id, so all columns of one pool arrive together,
					// and a new model starts only when the ID changes. For example, rows for pools
					// 3, 3 and 5 give two models, with two columns under pool 3 and one under pool
					// 5.
					if (dp == null || dp.getDpId() != rset.getInt("fk_dp_id")) {
						dp = new DataPortModel();
						dp.setDpId(rset.getInt("fk_dp_id"));
						dp.setDpName(rset.getString("dpName"));
						dp.setUseType(rset.getInt("useType"));
						dpList.add(dp);
					}
					DataPortBindingModel dbm = new DataPortBindingModel();
					dbm.setParamsName(rset.getString("name"));
					dbm.setColsName(rset.getString("cols_name"));
					dbm.setDpId(rset.getInt("fk_dp_id"));
					dbm.setColumnSeq(rset.getInt("column_seq"));
					dp.addColumn(dbm);
				}
			}
		} catch (SQLException e) {
			log.info(new StringBuilder("Sql:").append(sb.toString()).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dpList;
	}

	@Override
	public synchronized void useHandData(List<Integer> pkIdList, String runCaseId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			int count = 0;
			String sqlstr = new StringBuilder("update ").append(database).append(".tc_dp_values set is_used = is_used+1 where pk_id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			for (Integer pkId : pkIdList) {
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
				// Flushes every 50 updates. count is not reset before the insert loop, so flushes
				// there fall where the combined total reaches a multiple of 50. With 30 IDs, the
				// updates are sent only by the final executeBatch, and the insert batch is flushed
				// at its 20th row.
				if (++count % 50 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();

			int fkCaseId = 0;
			sqlstr = new StringBuilder("SELECT case_source_id FROM ").append(database).append(".mcm_case_baseinfo where case_id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runCaseId);
			rset = pstmt.executeQuery();
			// fkCaseId stays 0 when the run case has no baseinfo row or its case_source_id is SQL
			// NULL. The getObject check tells NULL apart from a stored 0.
			if (rset.next() && rset.getObject(1) != null) {
				fkCaseId = rset.getInt(1);
			}
			rset.close();
			pstmt.close();

			sqlstr = new StringBuilder("insert into ").append(database).append(".tc_dp_values_cases (fk_dp_value_id,fk_case_id,run_caseId,projectId ) values (?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			for (Integer pkId : pkIdList) {
				pstmt.setInt(1, pkId);

				pstmt.setInt(2, fkCaseId);
				pstmt.setString(3, runCaseId);
				pstmt.setInt(4, projectId);
				pstmt.addBatch();
				if (++count % 50 == 0) {
					pstmt.executeBatch();
				}

			}

			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}


	@Override
	public synchronized void paramsBindingColsBat(List<DataPortBindingModel> dpbMList,
			int projectId, Map<String, List<String[]>> dataMap) {
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			deleteParamDataPortRelation(dataMap, projectId, conn);
			addParamDataPortRelation(dpbMList, projectId, conn);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}

	}

	/**
	 * Deletes, without committing, every binding in the project whose fk_id is the first element
	 * of any array in dataMap. Those arrays have the {pkId, caseName} form built by
	 * queryCaseIdBySceneIdAndDataName. For arrays ["12", ...] and ["15", ...] the condition reads
	 * ( fk_id=12 OR  fk_id=15). When there are no arrays, it returns before any SQL runs.
	 */
	public synchronized void deleteParamDataPortRelation(Map<String, List<String[]>> dataMap, int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_dp_req_relation where project_id=? ")
				.toString();
		StringBuffer valueSql = new StringBuffer();
		for (List<String[]> values : dataMap.values()) {
			for (String[] strings : values) {
				if (valueSql.length() > 0) {
					valueSql.append(" OR ");
				}
				valueSql.append(" fk_id=").append(strings[0]);
			}
		}
		if (valueSql.length() == 0)
			return;
		PreparedStatement pstmt = conn.prepareStatement(sql.concat(" and (").concat(
				valueSql.toString()).concat(")"));
		try {
			pstmt.setInt(1, projectId);
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	@Override
	public Map<String, List<String[]>> queryCaseIdBySceneIdAndDataName(int sceneId, String udbName, int projectId) {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<String, List<String[]>> dataMap = new HashMap<String, List<String[]>>();
		List<String[]> dataList = null;
		session = this.openSession();
		conn = session.connection();
		String sql = new StringBuilder("select ac.pk_id as pkId,ac.name as caseName,asi.value as value from ").append(database)
				.append(".allcase_set_io asi inner join ").append(database).append(".allcase ac on asi.set_name = ac.table_name ")
				.append("and asi.project_id = ac.project_id where ac.project_id = ? and ac.fk_scene_id = ? and asi.name = ? ").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, sceneId);
			pstmt.setString(3, udbName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String key = rset.getString("value");
				if (!dataMap.containsKey(key)) {
					dataList = new ArrayList<String[]>();
					dataMap.put(key, dataList);
				} else {
					dataList = dataMap.get(key);
				}
				dataList.add(new String[] { rset.getString("pkId"), rset.getString("caseName") });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dataMap;
	}

	@Override
	public void updateDbSql(int dpId, int connId, int projectId, String sql) throws SQLException {
	}

	@Override
	public JSONObject loadDataPoolSql(int dpId, int projectId) throws SQLException {
		return null;
	}

	@Override
	public boolean dataPortUsed(String[] ids, String projectId) throws SQLException {
		return false;
	}

	/**
	 * Marks one column of the pool as the selected one (type 1) with the given condition. It first
	 * resets every column of the pool that has type 1 to type 0 with an empty condition, then sets
	 * the chosen column by pk_id. Both updates share one commit, so the pool has at most one
	 * column of type 1 afterwards. The schema comes from DefaultSchema.getDatabase rather than
	 * setDatabase.
	 */
	public synchronized void setSelectedColumn(Integer columnPkId, String condition, Integer dpId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = DefaultSchema.getDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("update ").append(database).append(".tc_dp_columns set type = 0,condition = '' where type = 1 and fk_dp_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setObject(1, dpId);
			pstmt.executeUpdate();

			sql = new StringBuilder("update ").append(database).append(".tc_dp_columns set type = 1,condition = ? where pk_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, condition);
			pstmt.setInt(2, columnPkId);
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

}
