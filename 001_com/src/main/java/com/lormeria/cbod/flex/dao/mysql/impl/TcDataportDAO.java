/*
 * Stores and maintains test-data pools in a per-project schema whose name comes from
 * setDatabase(projectId): a pool row in tc_dataport, its named columns in tc_dp_columns, data rows
 * in tc_dp_values with one valueN field per column sequence N, parameter bindings to cases or
 * scenes in tc_dp_req_relation, and value-to-case usage links in tc_dp_values_cases. Public
 * methods open a session, take its JDBC connection, run their SQL and commit or roll back, then
 * pass their resources to closeSession. Private and connection-taking helpers run on the caller's
 * connection without committing, so several steps share one transaction. The sequence a column
 * gets from addColumnFromSeq is the N of the valueN field that holds its data, which is how
 * getDataPortValue and deleteColumn find the data of a column.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.lormeria.cbod.flex.dao.inter.ITcDataportDAO;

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
 * Session handling, setDatabase and the connection-taking getCaseUsedDataPortValue and
 * addParamDataPortRelation are not defined here, so they come from the superclass chain.
 */
public class TcDataportDAO extends TcDataportExtendDAO implements ITcDataportDAO {

	/**
	 * Instance field, so each DAO object holds its own reference; it records SQL error messages
	 * and echoes the SQL that some methods build.
	 */
	Logger log = Logger.getLogger(TcDataportDAO.class);

	/**
	 * Replaces the unused rows (is_used = 0) of a pool with columnValues, keeping rows already
	 * marked as used. The delete and the insert share one connection and commit is reached only
	 * after both succeed. With a null or empty columnValues the delete still runs and the insert
	 * returns at once, so the pool is left with no unused rows.
	 */
	@Override
	public void addColumnsValue(int dpId, int mark, int projectId,
			List<List<DataPortValue>> columnValues) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is switched off so the delete and the batched inserts become one unit
			// rather than committing statement by statement.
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
     * Stores a connection id in default1 and an SQL text in default2 of one pool row.
     * loadDataPoolSql reads these back as connId and sql, and dataPortUsed searches default1.
     */
    @Override
    public void updateDbSql(int dpId, int connId, int projectId, String inputSql) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String database = setDatabase(projectId);
            // Only the schema name is concatenated; the three values are bound as parameters in
            // the order default1, default2, pk_id.
            String sql = new StringBuilder("UPDATE ").append(database).append(".tc_dataport ").append("SET default1 = ?,").append("default2 =? ").append("WHERE pk_id = ?;").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, connId);
            pstmt.setString(2, inputSql);
            pstmt.setInt(3, dpId);
            pstmt.execute();
            conn.commit();
        } catch (SQLException ex) {
            log.error(ex.getMessage());
            throw ex;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

	/**
	 * Builds a single INSERT whose column list comes from the first row's column sequences, then
	 * binds every row positionally. Example: first-row sequences 1 and 3 give "insert into
	 * db.tc_dp_values (fk_dp_id,projectId,row_index,is_used,value1,value3) values (?,?,?,?,?,?)".
	 * Each row must therefore hold the same number of values, in the same column order, as the
	 * first row. The caller owns the connection and decides on commit.
	 */
	private void addTcDataPortValue(int dpId, int mark, int projectId,
			List<List<DataPortValue>> columnValues, Connection conn)
			throws SQLException {
		// Nothing to insert: no statement is prepared and the caller's transaction is untouched.
		if (columnValues == null || columnValues.size() == 0) {
			return;
		}
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try {
			int count = 0;
			// Only the first row is read to decide which valueN columns the statement names.
			List<DataPortValue> columnValue = columnValues.get(0);
			StringBuffer sb = new StringBuffer();
			sb.append( new StringBuilder("insert into ").append(database)
						.append(".tc_dp_values (fk_dp_id,projectId,row_index,is_used").toString());
			StringBuffer condition = new StringBuffer().append("?,?,?,?");
			for (DataPortValue dpv : columnValue) {
				sb.append(",value").append(dpv.getColumnSeq());
				condition.append(",?");
			}
			sb.append(") values (").append(condition).append(")");
			pstmt = conn.prepareStatement(sb.toString());
			for (List<DataPortValue> rowValues : columnValues) {
				int i = 1;//注意索引越界
				pstmt.setInt(i++, dpId);
				pstmt.setInt(i++, projectId);
				// row_index and is_used are both bound as 0, so every inserted row starts as
				// unused and is picked up by getDataPortValue with isUsed 0.
				pstmt.setInt(i++, 0);
				pstmt.setInt(i++, 0);
				for (int j = 0; j < rowValues.size(); j++) {
					pstmt.setString(i++, rowValues.get(j).getValue());
				}
				pstmt.addBatch();
				count++;
				// Flushes the batch every 30 rows to keep it bounded. Example: 65 rows are sent as
				// 30 at row 30, 30 at row 60, and the last 5 by the executeBatch after the loop.
				if (count % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			// Sends whatever remains after the last multiple of 30; with exactly 60 rows this
			// batch is empty.
			pstmt.executeBatch();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			// Only the statement is handed over; the connection belongs to the caller, which still
			// has to commit.
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Works on the caller's connection and does not commit, so addColumnsValue can pair it with
	 * the insert in one transaction.
	 */
	private void deleteTcDaportValue(int projectId, int dpId, int isUsed,
			Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try {
			String sql = new StringBuilder("delete from ").append(database).append(".tc_dp_values")
					.append(" where fk_dp_id = ? and projectId=? and is_used=?")
					.toString();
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
	 * Same delete in its own transaction. isUsed is matched exactly, so 0 removes only untouched
	 * rows, while rows whose counter useHandData has raised to 1, 2 and so on need that exact
	 * count.
	 */
	public void deleteTcDaportValue(int projectId, int dpId, int isUsed)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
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

	/**
	 * Appends rows without deleting any existing ones, passing a fixed mark of 1, and commits once
	 * all batches have run.
	 */
	@Override
	public void addTcDatportValue(int dpId, int projectId,
			List<List<DataPortValue>> columnValues) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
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

	/**
	 * Gathers case bindings (type 0, joined to allcase) and then scene bindings (type 1, joined to
	 * tc_req_scene) into one list, in that order. Nothing is caught, so an SQLException propagates
	 * after the finally block has run.
	 */
	@Override
	public List<Map<String, Object>> loadBindingData(int dpId, int projectId)
			throws SQLException {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// One plain Statement serves both queries; query closes only its own result set, so
			// the statement stays usable for the second call.
			stmt = conn.createStatement();
			//查询加载测试用例绑定的参数
			query(0, dpId, projectId, new StringBuilder(database).append(".allcase").toString(),
					mapList, stmt);
			// 查询加载测试场景绑定的参数
			query(1, dpId, projectId, new StringBuilder(database).append(".tc_req_scene").toString(), mapList, stmt);
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return mapList;
	}

	/**
	 * Reads the bindings of one pool and one type, left-joined to the given case or scene table,
	 * and appends one map per binding to mapList. dpId, projectId and type are concatenated as
	 * integers and tableName is placed into the SQL as given. Because of the left join, a binding
	 * with no matching case or scene still appears, and its sa.pk_id is read by getInt as 0.
	 */
	private void query(int type, int dpId, int projectId, String tableName,
			List<Map<String, Object>> mapList, Statement stmt)
			throws SQLException {
		String database = setDatabase(projectId);
		StringBuffer sb = new StringBuffer();
		ResultSet rset = null;
		try {
			// req_name, scene_name and para_name come from the relation table itself, so they are
			// filled even when the joined row is missing.
			sb.append("select dp.pk_id,req_id,fk_dp_id,req_name,dp.scene_name,para_name,")
					.append("cols_name,check_mode,bind_desc,type,fk_id,sa.pk_id ")
					.append( new StringBuilder(" from ").append(database)
							.append(".tc_dp_req_relation dp").toString() )
					.append( new StringBuilder(" left join ").append(tableName)
							.append(" sa ").toString() )
					.append(" on dp.fk_id = sa.pk_id " +
							"and dp.project_id = sa.project_id")
					.append(" where fk_dp_id=").append(dpId)
					.append(" and dp.project_id=").append(projectId)
					.append( new StringBuilder(" and type=").append(type).toString() );
			log.info(sb.toString());
			// The finally block closes only this result set; the statement belongs to the caller.
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				// Capacity 12 matches the number of keys put below. Some keys differ from the
				// column names: fk_dp_id is stored as dpId and bind_desc as desc.
				Map<String, Object> map = new HashMap<String, Object>(12);
				map.put("pk_id", rset.getInt("dp.pk_id"));// 绑定主键
				map.put("req_id", rset.getInt("req_id"));// 需求id
				map.put("dpId", rset.getInt("fk_dp_id"));// 数据池id
				map.put("req_name", rset.getString("req_name"));// 需求名
				map.put("scene_name", rset.getString("scene_name"));// 场景名
				map.put("para_name", rset.getString("para_name"));// 参数名
				map.put("cols_name", rset.getString("cols_name"));// 列名
				map.put("check_mode", rset.getInt("check_mode"));// 模式
				map.put("desc", rset.getString("bind_desc"));// 描述
				map.put("type", rset.getInt("type"));// 类型
				map.put("fk_id", rset.getInt("fk_id"));// 关联用例或者场景主键Id
				map.put("scene_case_id", rset.getInt("sa.pk_id"));// 关联用例或者场景的主键
				mapList.add(map);
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
		}
	}

	/**
	 * Rewrites the description, user, date, column name and check mode of one binding, selected by
	 * dbm.getBindingId().
	 */
	@Override
	public void updateParamsBindingCols(DataPortBindingModel dbm,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sqlStr = new StringBuffer();
			// The five SET fields are bound in the order listed, with pk_id as the sixth
			// parameter.
			sqlStr.append( new StringBuilder("update ")
								.append(database).append(".tc_dp_req_relation").toString() )
					.append(" set bind_desc=?,user_name=?,binding_date=?,")
					.append( " cols_name=?, check_mode=?")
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

	/**
	 * @param tableName
	 *            :test_case中的表名
	 * @param projectId
	 *            :项目id
	 * @throws SQLException
	 * @return int caseId: allcase 中的主键id,未找到时为0
	 */
	@Override
	public int getCaseInfoByPkId(String tableName, int projectId)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		Connection conn = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// projectId is concatenated as an integer and the table name is bound as a parameter.
			String sql = new StringBuilder("select a.pk_id from ")
					.append(database).append(".allcase as a ")
					.append(" where a.PROJECT_ID=").append(projectId)
					.append(" and a.table_name=?")
					.toString();
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tableName);
			rset = stmt.executeQuery();
			// Returns on the first row; if several cases share the table name, only the first in
			// result order counts, and the finally block still runs.
			while (rset.next()) {
				return rset.getInt(1);
			}

		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		// Reached only when no case matches, giving the 0 described above.
		return 0;
	}

	/**
	 * Returns true when an equal binding already exists, in which case nothing is written, and
	 * false after inserting a new one. For scene bindings (type 1) the requirement id, requirement
	 * name and scene name are first copied into dbm from the requirement joined with the scene.
	 * The insert goes through addParamDataPortRelation with a one-element list and is committed
	 * here.
	 */
	@Override
	public boolean paramsBindingCols(DataPortBindingModel dbm, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		boolean flag = true;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// The existence check filters on dbm.getProjectId(), while the schema and the scene
			// lookup use the projectId argument, so both should name the same project.
			flag = isExistBinding(dbm, conn, projectId);
			if(flag){// 判断是否存在绑定关系
				return flag;
			}
			// Each lookup row overwrites the previous values, so the last row wins; with no row,
			// dbm keeps whatever it already held.
			if(dbm.getType()==1){
				String querySql = new StringBuilder("select rqid,name,scene_name from ")
						.append(database)
						.append(".requirement r inner join ")
						.append(database)
						.append(".tc_req_scene trs on r.rqid = trs.fk_req_id and r.project_id=trs.project_id where trs.project_id=? and trs.pk_id=?")
						.toString();
				pstmt = conn.prepareStatement(querySql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dbm.getFk_id());
				rset = pstmt.executeQuery();
				while (rset.next()){
					dbm.setReqId(rset.getInt("rqid"));
					dbm.setReqName(rset.getString("name"));
					dbm.setSceneName(rset.getString("scene_name"));
				}
			}	
			// Wrapped in a list because the shared insert helper takes a batch of bindings.
			List<DataPortBindingModel> dbmList = new ArrayList<DataPortBindingModel>(1);
			dbmList.add(dbm);
			addParamDataPortRelation(dbmList,projectId,conn);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		// Only the insert path gets here, so false means a new binding was written.
		return false;
	}

	/**
	 * A binding counts as existing when a row matches all four of fk_id, project_id, check_mode
	 * and para_name; any match returns true. It runs on the caller's connection and closes only
	 * its own statement and result set.
	 */
	public boolean isExistBinding(DataPortBindingModel dbm, Connection conn, Integer projectId)
			throws SQLException {
		boolean isExist = false;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		// The numeric filters are concatenated and only the parameter name is bound.
		StringBuffer sqlStr = new StringBuffer()
				.append( new StringBuilder("select pk_Id from ")
								.append(database)
								.append(".tc_dp_req_relation").toString() )
				.append(" where fk_id=").append(dbm.getFk_id())
				.append(" and project_id=").append(dbm.getProjectId())
				.append(" and check_mode=").append(dbm.getChecks())
				.append(" and para_name=?");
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

	/**
	 * Lists the scenes of one requirement as ReqScene objects carrying pk_id and scene name. It
	 * returns an empty list, never null, when there are none.
	 */
	@Override
	public List<ReqScene> getSceneByReqId(Integer projectId, int reqId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		String database = setDatabase(projectId);
		List<ReqScene> sceneList = new ArrayList<ReqScene>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder(
					"select pk_id,scene_name from ").append(database)
				.append(".tc_req_scene where project_id= ? and fk_req_id=?")
				.toString();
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

	/**
	 * Reads the distinct name, value, description and assign of arguments of one type. Module 0
	 * reads allcase_set_io_outparam filtered by set_name = tableName; any other module reads
	 * tc_scene_set_io filtered by fk_scene_id = sceneId. Returns null rather than an empty list
	 * when no row matches.
	 */
	@Override
	public List<Argument> getIOArg(int projectId, int sceneId,
			String tableName, int type, int module) throws SQLException {
		List<Argument> args = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String table = null;
			// The same module test appears three times (table, filter, binding) and all three must
			// change together.
			if (module == 0){
				table  = new StringBuilder(database).append(".allcase_set_io_outparam").toString();
			} else {
				table  = new StringBuilder(database).append(".tc_scene_set_io").toString();
			}
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select distinct name,value,description,assign from ").append(table)
				.append(" where project_id=").append(projectId)
				.append(" and type=").append(type);
			if (module == 0){
				sqlstr.append(" and set_name = ?");
			} else {
				sqlstr.append(" and fk_scene_id = ").append(sceneId);
			}
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			// The only placeholder exists only in the module 0 query, so any other module binds
			// nothing.
			if (module == 0){
				pstmt.setString(1, tableName);
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// The list is created on the first row, so a query with no rows leaves args null.
				if(args==null){
					args = new ArrayList<Argument>();
				}
				Argument arg = new Argument(type,rset.getString("name") );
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

	/**
	 * Deletes the given bindings by pk_id in one batch and one commit. An empty list sends an
	 * empty batch and commits nothing.
	 */
	@Override
	public void deleteParamsBindingCols(List<Integer> bindingIdList,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		String sqlStr = new StringBuilder("delete from ").append(database)
				.append(".tc_dp_req_relation where pk_id=?").toString();
		
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			// Each id adds one batched delete; a duplicate id simply deletes nothing the second
			// time.
			for (Integer bindId : bindingIdList) {
				pstmt.setInt(1, bindId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.info( new StringBuilder("Sql:").append(sqlStr).toString() );
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Returns the pool's rows as string lists: the values in columnList order, then pk_id, then
	 * is_used. Example: columns with sequences 2 and 5 give [value2, value5, pk_id, is_used].
	 * isUsed 0 selects unused rows, 1 rows used at least once, 2 every row with a non-negative
	 * count, and any other value adds no is_used filter. Returns null when no row matches.
	 */
	@Override
	public List<List<String>> getDataPortValue(int isUsed, int dpId,
			int projectId, List<DataPortColumn> columnList)
			throws SQLException {
		String database = setDatabase(projectId);
		List<List<String>> dataValueList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT pk_id,is_used" );
		// i is declared here but used only as the 1-based index in the row loop; len fixes how
		// many value fields are read per row.
		int i = 0;
		int len = columnList.size();
		for (DataPortColumn dpc : columnList) {
			sb.append(",value").append(dpc.getColumnSeq());
		}
		sb.append( new StringBuilder(" FROM ").append(database).append(".tc_dp_values")
				.toString());
		sb.append(" where");
		// Each branch ends with "and" so the projectId filter appended next always completes the
		// clause.
		if (isUsed == 0) {
			sb.append( " is_used = 0 and" );
		} else if (isUsed == 1 ){
			sb.append( "  is_used > 0 and" );
		} else if (isUsed == 2 ){
			sb.append( "  is_used >= 0 and" );
		} 
		sb.append(" projectId = ? and fk_dp_Id = ?");
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			List<String> dataList = null;
			while (rset.next()) {
				dataList = new ArrayList<String>();
				// Fields are read by name (valueN), so their order follows columnList, not the
				// order of the SELECT list.
				for (i = 1; i <= len; i++) {
					dataList.add(rset.getString(new StringBuilder("value")
							.append(columnList.get(i - 1).getColumnSeq()).toString()));
				}
				// pk_id and is_used are always the last two entries, where callers can find them
				// after the len values.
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
	
	/**
	 * Wraps the connection-taking overload: it opens a session, delegates and hands the connection
	 * and session to closeSession.
	 */
	@Override
	public List<List<String>> getCaseUsedDataPortValue(String caseId,
			int dpId, int projectId, List<DataPortBindingModel> columnList)
			throws SQLException {
		List<List<String>> dataValueList = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			dataValueList = getCaseUsedDataPortValue(caseId, dpId, projectId, columnList, conn);
		} catch (SQLException e) {
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
		return dataValueList;
	}

	/**
	 * Returns each column's sequence and name for a pool, in no stated order, or null when the
	 * pool has no columns.
	 */
	@Override
	public List<DataPortColumn> getDataPortColumn(int dpId, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		List<DataPortColumn> columnList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = new StringBuilder("SELECT column_Seq,column_name FROM ")
				.append(database).append(".tc_dp_columns")
				.append(" where projectId = ? and fk_dp_Id = ?").toString();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			// The list is created lazily, so a pool without columns returns null.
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

	/**
	 * Returns the sequence of a column, creating the column first if its name is new. Being
	 * synchronized, calls through this same DAO instance run one at a time while the free sequence
	 * is found and inserted; other instances are not covered by the lock.
	 */
	@Override
	public synchronized int addColumnFromSeq(int projectId, int dpId,
			String columnName) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// New sequences start at 1 and climb past the ones in use.
		int columnSeq = 1;
		String sqlStr = new StringBuilder("SELECT column_Seq,column_name FROM ")
				.append(database).append(".tc_dp_columns")
				.append(" where projectId = ? and fk_dp_Id = ?").toString();
		try {
			session = openSession();
			conn = session.connection();
			List<Integer> columnSeqList = new ArrayList<Integer>();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			// The name check is an exact, case-sensitive String.equals on each row; a hit returns
			// that sequence without inserting.
			while (rset.next()) {
				columnSeqList.add(rset.getInt(1));
				if (columnName.equals( rset.getString(2) ) ) {
					return rset.getInt(1);
				}
			}
			// Picks the smallest unused positive sequence. Example: existing 1, 2 and 4 give 3, so
			// gaps left by deleteColumn are reused, and deleteColumn has already blanked or
			// removed that sequence's old values.
			while (columnSeqList.contains(columnSeq)) {
				columnSeq++;
			}
			// The read resources are closed before pstmt is reassigned, so the finally block only
			// has the insert statement left to close.
			rset.close();
			pstmt.close();
			sqlStr = new StringBuilder("insert into ").append(database)
					.append(".tc_dp_columns (fk_dp_Id,projectId,column_Name,column_Seq)")
					.append(" values (?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, columnName);
			pstmt.setInt(4, columnSeq);
			pstmt.execute();
			// The returned sequence is the N of the valueN field that holds this column's data in
			// tc_dp_values.
			conn.commit();
			return columnSeq;
		} catch (SQLException e) {
			conn.rollback();
			log.info(new StringBuilder("Sql:").append(sqlStr).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * In one transaction: reads the names of the columns to drop, deletes those columns, then
	 * either blanks their valueN fields (if columns remain) or deletes every value row of the pool
	 * (if none remain), and finally deletes bindings that named a dropped column. columSeqList
	 * must be non-empty; an empty list leaves "where ()" and the statement fails.
	 */
	@Override
	public void deleteColumn(int projectId, int dpId, List<Integer> columSeqList)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> columnName = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Example: sequences [2, 3] give "... where ( column_Seq=2 or column_Seq=3) and
			// projectId = ? and fk_dp_Id = ?".
			sb.append( new StringBuilder("select pk_id,column_name from ")
							.append(database).append(".tc_dp_columns where (").toString() );
			for (int i = 0; i < columSeqList.size(); i++) {
				if (i > 0) {
					sb.append(" or");
				}
				sb.append(" column_Seq=").append( columSeqList.get(i) );
			}
			sb.append(") and projectId = ? and fk_dp_Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			// Names must be read before the columns are deleted, because bindings refer to columns
			// by name, not by sequence.
			while (rset.next()) {// 记录列名,用于删除需求绑定的参数
				columnName.add(rset.getString(2));
			}
			rset.close();
			pstmt.close();
			// The buffer is emptied before each new statement is built in it, and the catch block
			// logs whatever statement it holds at that point.
			sb.delete(0, sb.length());
			sb.append( new StringBuilder("delete from ").append(database)
							.append(".tc_dp_columns where (").toString());
			for (int i = 0; i < columSeqList.size(); i++) {
				if (i > 0) {
					sb.append(" or");
				}
				sb.append(" column_Seq=").append( columSeqList.get(i) );
			}
			sb.append(") and projectId = ? and fk_dp_Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			pstmt.execute();//删除列
			pstmt.close();
			// Starts as true so that a count query with no row is treated as all columns gone.
			boolean isAllColumnDelete = true;
			sb.delete(0, sb.length());
			sb.append( new StringBuilder("select count(*) from  ")
							.append(database)
							.append(".tc_dp_columns where projectId = ? and fk_dp_Id = ?")
							.toString() );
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
			// Example: sequences [2, 3] give "update db.tc_dp_values set value2 = null,value3 =
			// null where projectId = ? and fk_dp_Id = ?", clearing the data of every row of the
			// pool.
			if (!isAllColumnDelete) {// 还未删除完列
				sb.append( new StringBuilder("update ").append(database)
						.append(".tc_dp_values set ").toString() );
				for (int i = 0; i < columSeqList.size(); i++) {
					if (i > 0) {
						sb.append(",");
					}
					sb.append("value").append( columSeqList.get(i) )
						.append(" = null");
				}
				sb.append(" where projectId = ? and fk_dp_Id = ?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dpId);
				pstmt.execute();
				pstmt.close();
			} else {// 已删除完列,则删除数据池已有数据
				sb.append( new StringBuilder("delete from ").append(database)
						.append(".tc_dp_values")
						.append(" where projectId = ? and fk_dp_Id = ?")
						.toString() );
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dpId);
				pstmt.execute();
				pstmt.close();
			}
			
			// One prepared delete is reused for every collected name, with all three parameters
			// set again for each.
			sb.delete(0, sb.length());
			sb.append( new StringBuilder("delete from ").append(database)
							.append(".tc_dp_req_relation where project_id")
							.append(" = ? and fk_dp_id = ? and cols_name = ?")
							.toString() );
			pstmt = conn.prepareStatement(sb.toString());
			for (String name : columnName) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dpId);
				pstmt.setString(3, name);
				pstmt.addBatch();
			}
			// The batch is sent only when names were found; columnName is created above and is
			// never null here.
			if (columnName!=null&&columnName.size()>0){
				pstmt.executeBatch();
			}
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

	/**
	 * Deletes the pool's links, values, columns and bindings through delteDataPortInfo, then the
	 * pool row itself, all on one Statement in one transaction. On failure the work is rolled back
	 * and the original exception is replaced by a new, empty SQLException.
	 */
	@Override
	public void deleteDataPortById(int dpId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			// Dependent rows go first, then the pool row, and one commit covers both.
			delteDataPortInfo(dpId, projectId, stmt);
			String sqlstr = new StringBuilder("delete from ").append(database)
					.append( new StringBuilder(".tc_dataport where pk_id=").append(dpId).toString() )
					.append(" and project_id=").append(projectId)
					.toString();
			stmt.execute(sqlstr);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw new SQLException();
		} finally {
			closeSession(null, stmt, conn, session);
		}

	}

	/**
	 * Runs four deletes on the caller's Statement without committing. The link rows in
	 * tc_dp_values_cases carry only value ids, so they are found by joining to tc_dp_values; this
	 * must run before the value rows are deleted. The multi-table "delete tdvc from ..., ..." form
	 * is MySQL syntax.
	 */
	private void delteDataPortInfo(int dpId, int projectId, Statement stmt)
			throws SQLException {
		String database = setDatabase(projectId);
		// 删除数据池与用例的关联关系;
		String sqlstr = new StringBuilder("delete tdvc from ")
				.append(database)
				.append(".tc_dp_values_cases tdvc ").append(",")
				.append(database)
				.append(".tc_dp_values tdv where tdvc.fk_dp_value_id = tdv.pk_id and fk_dp_Id = ")
				.append(dpId).toString();
		// This first delete filters on fk_dp_Id alone, with no project filter.
		stmt.execute(sqlstr);
		// Values, then columns, then bindings are each removed by pool id and project id.
		sqlstr = new StringBuilder("delete from ").append(database)
				.append(".tc_dp_values")
				.append( new StringBuilder(" where fk_dp_Id=").append(dpId).toString()  )
				.append(" and projectId=").append(projectId).toString();
		stmt.execute(sqlstr);
		sqlstr = new StringBuilder("delete from ").append(database)
				.append(".tc_dp_columns")
				.append( new StringBuilder(" where fk_dp_Id=").append(dpId).toString() )//删除数据池参数列
				.append(" and projectId=").append(projectId).toString();
		stmt.execute(sqlstr);
		sqlstr = new StringBuilder("delete from ").append(database)
				.append(".tc_dp_req_relation")
				.append( new StringBuilder(" where fk_dp_id=").append(dpId).toString() )//删除绑定关系
				.append(" and project_id=").append(projectId).toString();
		stmt.execute(sqlstr);
	}

	/* 
	 * 删除数据池的数据、列和绑定关系,保留数据池本身
	 */
	@Override
	public void deleteDataPortInfoById(int dpId, int projectId)
			throws SQLException {
		// Keeps the tc_dataport row, so the pool can be filled again under the same id.
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			delteDataPortInfo(dpId, projectId, stmt);
			conn.commit();
		} catch (SQLException e) {
			// Unlike deleteDataPortById, the original exception is logged and rethrown.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Returns -1 when the name is already used in the project, and the generated key on success.
	 * If an SQLException is caught, it rolls back and rethrows it.
	 */
	@Override
	public int insertDataPort(DataPortModel dpm, int projectId)
			throws SQLException {
		// Stays 0 if the insert returns no generated key.
		int pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlStr = new StringBuilder("SELECT name FROM ")
					.append(database).append(".tc_dataport")
					.append(" where name = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, dpm.getDpName());
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			// A name clash returns -1 from inside the try without inserting or committing; the
			// finally block still runs.
			if (rset.next()) {
				pkId = -1;
				return pkId;
			}
			rset.close();
			pstmt.close();
			sqlStr = new StringBuilder("insert into ")
					.append(database)
					.append(".tc_dataport(project_id,name,remark,useType)")
					.append(" values(?,?,?,?)").toString();
			// RETURN_GENERATED_KEYS makes the driver return the key the database assigns to the
			// new row, which becomes the method's result.
			pstmt = conn.prepareStatement(sqlStr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);// 项目Id
			pstmt.setString(2, dpm.getDpName()); // 名称
			pstmt.setString(3, dpm.getDpMark()); // 备注
			pstmt.setInt(4, dpm.getUseType());// 类型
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

	/**
	 * Lists the pools of a project as DataPortModel objects, filtered by name when name is
	 * non-empty. Returns null, not an empty list, when nothing matches.
	 */
	@Override
	public List<DataPortModel> loadDataPortTree(String name, int projectId)
			throws SQLException {
		List<DataPortModel> list = null;
		String database = setDatabase(projectId);

		// The session and connection are opened before the try, so a failure there reaches the
		// caller without going through closeSession.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sqlStr = new StringBuilder("select pk_id,name,remark,useType from ")
					.append(database) .append(".tc_dataport where project_id=")
					.append(projectId).toString();
			// The filter and its binding are both guarded by the same test, keeping the
			// placeholder count in step.
			if (name != null && !name.equals("")) {
				sqlStr += " and name like ?";
			}
			stmt = conn.prepareStatement(sqlStr);
			if (name != null && !name.equals("")) {
				// Matches any name containing the text, and % or _ inside name act as LIKE
				// wildcards.
				stmt.setString(1, new StringBuilder("%").append(name)
						.append("%").toString());
			}
			rset = stmt.executeQuery();
			// 遍历数据
			while (rset.next()) {
				DataPortModel dpm = new DataPortModel();
				dpm.setDpId(rset.getInt("pk_id")); // 主键
				dpm.setDpName(rset.getString("name")); // 名称
				dpm.setDpMark(rset.getString("remark")); // 备注
				dpm.setUseType(rset.getInt("useType"));// 类型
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

	/**
	 * Returns false only when another pool already has this name. A failed update is rolled back
	 * and rethrown.
	 */
	@Override
	public boolean updateDataPort(DataPortModel dpm, Integer projectId)
			throws SQLException {
		// The name check and the update run on the same connection and are committed together.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			sqlstr = new StringBuilder("select pk_Id from ")
					.append(database)
					.append(".tc_dataport where project_id = ? and name = ?")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, dpm.getDpName());
			rset = pstmt.executeQuery();
			// Only the first pool with this name is compared. Example: renaming pool 7 to a name
			// held by pool 9 returns false, while a name held by pool 7 itself passes and is
			// rewritten.
			if (rset.next()) {
				if (dpm.getDpId() != rset.getInt(1)) {
					return false;
				}
			}
			// pk_id is concatenated as an integer, and the name, remark and type are bound.
			sqlstr = new StringBuilder("update ")
					.append(database)
					.append(".tc_dataport set name=?,remark=?,useType=? where pk_id=")
					.append(dpm.getDpId()).toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, dpm.getDpName()); // 名称
			pstmt.setString(2, dpm.getDpMark()); // 备注
			pstmt.setInt(3, dpm.getUseType());// 类型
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

	/**
	 * Deletes value rows by pk_id in one batch. Errors are rolled back, logged and rethrown.
	 */
	@Override
	public void deleteUsedData(List<Integer> idsList, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			sqlstr = new StringBuilder("delete from ")
					.append(database)
					.append(".tc_dp_values where pk_id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			// Rows are matched by pk_id alone; projectId only chooses the schema.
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
			closeSession(null,pstmt, conn, session);
		}
	}
	
	/**
	 * Finds the case whose table_name equals tableName, then loads the pools bound to that case's
	 * type-5 parameters with check_mode 1, one DataPortModel per pool holding one
	 * DataPortBindingModel per bound parameter. With no matching case, it returns an empty list.
	 */
	@Override
	public List<DataPortModel> getDataPort(String tableName, int projectId)
			throws SQLException {
		List<DataPortModel> dpList = new ArrayList<DataPortModel>();
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder("select pk_id from ").append(database)
				.append(".allcase where project_id = ? and table_name = ?")
				.toString();
		// Stays empty until the second query is built, so a failure in the case lookup logs an
		// empty SQL string.
		StringBuffer sb = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			int caseId = 0;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				caseId = rset.getInt(1);
			}
			// getInt yields 0 when no case was found, so 0 or below means no case.
			if (caseId > 0) {
				pstmt.clearParameters();
				rset.close();
				pstmt.close();
				// Parameter names of the set are joined to the case's bindings on name =
				// para_name, then to the pool for name and type and to the column for its
				// sequence. Ordering by fk_dp_id keeps each pool's rows together.
				sb.append("select tdrr.*,td.useType,td.name dpName,tdc.column_seq from")
				.append( " (" ).append( " select * from " )
				.append( new StringBuilder(" (select name from ").append(database)
						          .append(".allcase_set_io where project_id = ? and type=? and set_name = ?)")
								  .append(" param" ).toString() )
				.append( " inner join" )
				.append( new StringBuilder(" (SELECT cols_name,fk_dp_id,para_name FROM ")
								           .append(database)
								           .append(".tc_dp_req_relation where project_id = ? and check_mode = 1")
								           .append(" and type = 0 and fk_id = ?)").append(" tdrr").toString()
										  )															 
				.append(" on param.name = tdrr.para_name").append(") tdrr")
				.append(" inner join")
				.append(new StringBuilder(" ").append(database).append(".tc_dataport td")
						.append(" on tdrr.fk_dp_id = td.pk_id").toString())
				.append(" inner join")
				.append(new StringBuilder(" ").append(database).append(".tc_dp_columns tdc")
						.append(" on tdrr.cols_name = tdc.column_name and tdrr.fk_dp_id = tdc.fk_dp_id").toString())
				.append( " where td.project_id = ? and tdc.projectId = ?" )
				.append( " order by fk_dp_id,tdrr.cols_name" );
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, projectId);
				// The seven bindings follow the placeholder order: project, the fixed type 5 and
				// the set name for the set_io subquery, project and case id for the relation
				// subquery, then the pool and column project filters.
				pstmt.setInt(2, 5);
				pstmt.setString(3, tableName);
				pstmt.setInt(4, projectId);
				pstmt.setInt(5, caseId);
				pstmt.setInt(6, projectId);
				pstmt.setInt(7, projectId);
				rset = pstmt.executeQuery();
				DataPortModel dp = null;
				while(rset.next()){
					// Starts a new model whenever fk_dp_id changes, which groups correctly only
					// because the rows are ordered by fk_dp_id. Example: ids 3, 3, 8 give two
					// pools, the first with two columns.
					if (dp == null || dp.getDpId() != rset.getInt("fk_dp_id")){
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
			} else {
				return dpList;
			}
		} catch (SQLException e) {
			log.info(new StringBuilder("Sql:").append(sb.toString()).toString());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dpList;
	}

	/**
	 * In one transaction: adds 1 to is_used of each listed value row, reads case_source_id of
	 * runCaseId from mcm_case_baseinfo, and inserts one tc_dp_values_cases link per value row. A
	 * duplicate id is counted twice and gets two link rows.
	 */
	@Override
	public void useHandData(List<Integer> pkIdList, String runCaseId,
			int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			int count = 0;
			// The increment happens in SQL, so it builds on the stored count rather than on a
			// value read earlier.
			String sqlstr = new StringBuilder("update ")
					.append(database)
					.append(".tc_dp_values set is_used = is_used+1 where pk_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			for (Integer pkId : pkIdList) {//使用次数加一
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
				count++;
				// count is not reset between the two loops, so in the second loop flushes happen
				// when the running total of both loops reaches a multiple of 50; the final
				// executeBatch of each loop sends the rest.
				if (count % 50 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			// Stays 0 when runCaseId has no baseinfo row or its source id is NULL, and 0 is then
			// stored as fk_case_id.
			int fkCaseId = 0;
			sqlstr = new StringBuilder("SELECT case_source_id FROM ")
					.append(database)
					.append(".mcm_case_baseinfo where case_id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runCaseId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// The NULL check keeps fkCaseId at 0 without calling getInt on a NULL field.
				if (rset.getObject(1) != null)
					fkCaseId = rset.getInt(1);
			}
			rset.close();
			pstmt.close();
			sqlstr = new StringBuilder("insert into ")
					.append(database)
					.append(".tc_dp_values_cases (fk_dp_value_id,fk_case_id,run_caseId,projectId ) values (?,?,?,?)")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			for (Integer pkId : pkIdList) {
				pstmt.setInt(1, pkId);
				pstmt.setInt(2, fkCaseId);
				pstmt.setString(3, runCaseId);
				pstmt.setInt(4, projectId);
				pstmt.addBatch();
				// This count continues from the first loop; see the flush rule above.
				count++;
				if (count % 50 == 0) {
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
			closeSession(rset,pstmt, conn, session);
		}
	}

	/**
	 * Replaces bindings: deletes every binding whose fk_id appears in dataMap, then inserts
	 * dpbMList, with one commit. Any exception is rolled back and printed but not rethrown, so
	 * callers get no sign that the replacement failed.
	 */
	@Override
	public void paramsBindingColsBat(List<DataPortBindingModel> dpbMList,
			int projectId, Map<String, List<String[]>> dataMap) {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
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
	 * Deletes all bindings in the project whose fk_id equals the first element of any array in
	 * dataMap, whatever their type or pool. The arrays have the {pkId, caseName} form built by
	 * queryCaseIdBySceneIdAndDataName. Runs on the caller's connection without committing.
	 */
	public void deleteParamDataPortRelation(
			Map<String, List<String[]>> dataMap, int projectId, Connection conn)
			throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database)
				.append(".tc_dp_req_relation where project_id=? ").toString();
		StringBuffer valueSql = new StringBuffer();
		// Example: arrays starting "12" and "15" give "... where project_id=?  and ( fk_id=12 OR
		// fk_id=15)"; the ids are concatenated as given.
		for (List<String[]> values : dataMap.values()) {
			for (String[] strings : values) {
				if (valueSql.length() > 0) {
					valueSql.append(" OR ");
				}
				valueSql.append(" fk_id=").append( strings[0] );
			}
		}
		// No ids means no statement at all, so the caller's transaction sees no delete.
		if (valueSql.length() == 0) {
			return;
		}
		PreparedStatement pstmt = conn.prepareStatement(sql
				.concat(" and (").concat(valueSql.toString()).concat(")"));
		try {
			pstmt.setInt(1, projectId);
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * For one scene and one set_io parameter name, groups the scene's cases by the value that
	 * parameter has in each case: value maps to a list of {case pk_id, case name}. SQL errors are
	 * printed and the map built so far is returned.
	 */
	@Override
	public Map<String, List<String[]>> queryCaseIdBySceneIdAndDataName(
			int sceneId, String udbName, int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<String, List<String[]>> dataMap = new HashMap<String, List<String[]>>();
		List<String[]> dataList = null;
		// The session is opened outside the try, so a failure here propagates without reaching
		// closeSession.
		session = openSession();
		conn = session.connection();
		String sql = new StringBuilder("select ac.pk_id as pkId,ac.name as caseName,asi.value as value from ")
				.append(database).append(".allcase_set_io asi inner join ")
				.append(database).append(".allcase ac on asi.set_name = ac.table_name ")
				.append("and asi.project_id = ac.project_id where ac.project_id = ?")
				.append(" and ac.fk_scene_id = ? and asi.name = ? ").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, sceneId);
			pstmt.setString(3, udbName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// The value becomes the map key, and a NULL value becomes a null key, which
				// HashMap accepts.
				String key = rset.getString("value");
				if (!dataMap.containsKey(key)) {
					dataList = new ArrayList<String[]>();
					dataMap.put(key, dataList);
				} else {
					dataList = dataMap.get(key);
				}
				dataList.add(new String[] { rset.getString("pkId"),
						rset.getString("caseName") });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dataMap;
	}

    /**
     * Always returns flag true; connId and sql (default1 and default2, as written by updateDbSql)
     * are added only when the pool row exists.
     */
    @Override
    public JSONObject loadDataPoolSql(int dpId, int projectId) throws SQLException {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        Statement stmt = null;
        ResultSet rset = null;
        Session session = null;
        Connection conn = null;
        try {
            String database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder("SELECT default1,default2 FROM ").append(database).append(".tc_dataport WHERE pk_id=").append(dpId).toString();
            rset = stmt.executeQuery(sql);
            // A missing pool leaves only flag in the JSON; NULL fields are added as whatever
            // getString returned.
            if (rset.next()) {
                returnJson.put("connId", rset.getString(1));
                returnJson.put("sql", rset.getString(2));
            }
        } catch (SQLException se) {
            se.printStackTrace();
            throw se;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return returnJson;
    }

    /**
     * Returns true when any pool's default1 equals one of the given ids.
     */
    @Override
    public boolean dataPortUsed(String[] ids, String projectId) throws SQLException {
        boolean isUsed = false;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        Session session = null;
        Connection conn = null;
        try {
            // projectId arrives as text and is parsed first; a non-numeric value throws
            // NumberFormatException before any session is opened.
            String database = setDatabase(Integer.parseInt(projectId));
            session = openSession();
            conn = session.connection();
            String conditions = "";
            // Example: ids ["4", "9"] give "WHERE (1=0  or default1=? or default1=?)". The leading
            // 1=0 keeps the clause valid, so an empty array matches nothing and returns false.
            for (int i = 0; i < ids.length; i++) {
                conditions = new StringBuilder(conditions).append(" or default1=?").toString();
            }
            String sql = new StringBuilder("SELECT pk_id FROM ").append(database).append(".tc_dataport WHERE (1=0 ").append(conditions).append(")").toString();
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < ids.length; i++) {
                stmt.setString(i + 1, ids[i]);
            }
            rset = stmt.executeQuery();
            if (rset.next()) {
                isUsed = true;
            }
        } catch (SQLException se) {
            se.printStackTrace();
            throw se;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return isUsed;
    }
}
