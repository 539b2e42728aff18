/*
 * Stores data ports, the rows of values that fill them, bindings between port columns and
 * requirement parameters, and per-project external database connection settings, and reads from or
 * writes to those external databases. Most methods open a Hibernate session, take its JDBC
 * connection, run one or more statements, commit, roll back on SQLException and release everything
 * through the inherited closeSession. New keys come from the named counters of syDao before the
 * insert runs. Tables are qualified by the database field, by projectSchema for connection
 * settings, or by setDatabase(projectId) for value and binding queries. The external-database
 * methods instead load the driver named in a DBConnModel, open their own DriverManager connection
 * and close it themselves.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.DBConnModel;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 数据端口管理Dao
 */
public class DataPortExtDao extends UserInfoDAO implements IDataPortExtDao {

	// 日志对象
	Logger log = Logger.getLogger(DataPortExtDao.class);

	/**
	 * 访问系统Dao
	 */
	private ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();
	// 数据库schema名称前缀
	private String database = "";
	

	/**
	 * The key is drawn from the tc_dataport counter before the session opens, and the same value
	 * is written as pk_id and returned, so callers get the new port's id only when the insert
	 * commits; an SQLException is rolled back and rethrown.
	 */
	@Override
	public int insertDataPort(DataPortModel dpm, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		int dpId = syDao.increaseTranIndex("tc_dataport", -1);
		String sqlStr = "insert into " + database + ".tc_dataport(pk_id,project_id,name,remark) values(?,?,?,?)";
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, dpm.getDpName());
			pstmt.setString(4, dpm.getDpMark());
			pstmt.execute();
			log.debug("sqlStr:" + sqlStr);
			// Commit is explicit here, as in the other writes of this class, and the catch undoes
			// the insert before passing the exception on.
			conn.commit();

		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return dpId;
	}

	/**
	 * The name is matched on its own, with no project filter, so a port of that name in any
	 * project makes the result true.
	 */
	@Override
	public boolean isExistDataPort(String dpName) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		String sqlStr = "select * from " + database + ".tc_dataport where name=?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean isExistName = false;
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, dpName);
			rset = stmt.executeQuery();
			if (rset.next()) {
				isExistName = true;
			}
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			// Close failures are swallowed so that closeSession below still runs.
			try {
				if (rset != null)
					rset.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {

			}
			closeSession(null, null, conn, session);
		}
		return isExistName;
	}

	/**
	 * Removes the port, then its value records in tc_dp_datas, then its bindings in
	 * tc_dp_req_relation, all on one connection under one commit; any SQLException rolls back all
	 * three and is reported as false instead of thrown.
	 */
	@Override
	public boolean deleteDataPort(int dpId, int projectId) throws SQLException {
		boolean isDel = true;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		String sqlStr = "delete from " + database + ".tc_dataport where pk_id=" + dpId + " and project_id=" + projectId
				+ "";
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			// 删除数据
			sqlStr = "delete from " + database + ".tc_dp_datas where fk_dp_id=" + dpId + " and projectid=" + projectId
					+ "";
			pstmt.close();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			// 删除关联
			sqlStr = "delete from " + database + ".tc_dp_req_relation where fk_dp_id=" + dpId + " and project_id="
					+ projectId + "";
			pstmt.close();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			isDel = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return isDel;
	}

	/**
	 * Each port of the project becomes a leaf JSON node with id, name and remark; an exception
	 * propagates after the result set, statement and session are closed.
	 */
	@Override
	public JSONArray loadDataPortTree(String name, String projectId) throws SQLException {
		JSONArray dpObjs = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sqlStr = "select pk_id,name,remark from " + database + ".tc_dataport where project_id=?";
			// The LIKE clause and its second parameter are added only together, so parameter 2 is
			// bound only when the clause exists; name "abc" binds "%abc%", while null or "" lists
			// every port of the project.
			boolean hasName = name != null && !"".equals(name);
			if (hasName) {
				sqlStr = sqlStr.concat(" and name like ?");
			}
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, projectId);
			if (hasName) {
				stmt.setString(2, "%" + name + "%");
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				JSONObject dpObj = new JSONObject();
				dpObj.put("id", rset.getInt("pk_id"));
				dpObj.put("name", rset.getString("name"));
				dpObj.put("remark", rset.getString("remark"));
				dpObj.put("leaf", true);
				dpObjs.add(dpObj);
			}
		} finally {
			if (rset != null)
				rset.close();
			if (stmt != null)
				stmt.close();
			closeSession(null, null, conn, session);
		}
		return dpObjs;
	}

	/**
	 * Looks a port up by name within a project; if several rows match, the last one read wins, and
	 * if none match the returned model keeps its default field values.
	 */
	@Override
	public DataPortModel queryDpModel(int dpId, String dpName, int projectId) throws SQLException {
		DataPortModel dpm = new DataPortModel();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlStr = "select pk_id,name,remark from " + database + ".tc_dataport where name=? and project_id="
				+ projectId + "";
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, dpName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dpm.setDpId(rset.getInt("pk_id"));
				dpm.setDpName(rset.getString("name"));
				dpm.setDpMark(rset.getString("remark"));
			}
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			stmt.close();
			closeSession(null, null, conn, session);
		}
		return dpm;
	}
	

	/**
	 * The row is chosen by the model's port id alone; success means the statement ran and
	 * committed, even if no row matched, and an SQLException is rolled back and returned as false.
	 */
	@Override
	public boolean updateDataPort(DataPortModel dpm) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean isUpdate = false;
		String sqlStr = "update " + database + ".tc_dataport set name=?,remark=? where pk_id=" + dpm.getDpId() + "";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, dpm.getDpName());
			pstmt.setString(2, dpm.getDpMark());
			pstmt.execute();
			log.debug("sqlStr:" + sqlStr);
			conn.commit();
			isUpdate = true;
		} catch (SQLException e) {
			conn.rollback();
			isUpdate = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return isUpdate;
	}

	/**
	 * 向数据端口表插入数据
	 * 
	 * @param colsValue
	 * @param dpId
	 * @param mark
	 * @return
	 * @throws SQLException
	 */
	@Override
	public boolean addColumnsValue(List colsValue, int dpId, int mark, String[] columnArr, int projectId)
			throws SQLException {
		// Reserves one row number per inner list from the tc_dp_datas_flag counter; the returned
		// value is the first row number and is raised by one per row, so a value of 10 for three
		// lists stores rows 10, 11 and 12.
		boolean isAdd = true;
		// 表中的行标识
		int row = syDao.increaseTranLenIndex("tc_dp_datas_flag", colsValue.size(), projectId);
		for (int i = 0; i < colsValue.size(); i++) {
			// storeColumnsValue is evaluated before && isAdd so every row is still stored after an
			// earlier failure; the result is false if any row failed.
			isAdd = storeColumnsValue(dpId, mark, row++, projectId, columnArr, (List) colsValue.get(i)) && isAdd;
		}

		return isAdd;
	}

	/**
	 * 存值
	 * 
	 * @param dpId
	 * @param mark
	 * @param rowNum
	 * @param projectId
	 * @param columnArr
	 * @param tmp
	 * @return
	 * @throws SQLException
	 */
	private boolean storeColumnsValue(int dpId, int mark, int rowNum, int projectId, String[] columnArr, List tmp)
			throws SQLException {
		// Writes one tc_dp_datas record per cell of a row, all sharing rowNum, in its own session
		// and commit; errors are returned as false, not thrown.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean isAdd = true;
		// Cell keys are consecutive, starting at the value the tc_dpdata counter returns for a
		// block of tmp.size() ids.
		int valueId = syDao.increaseTranLenIndex("tc_dpdata", tmp.size(), projectId);
		String sql = "insert into " + database
				+ ".tc_dp_datas(pk_id,headername,datas,mark,state,fk_dp_id,projectid,row_flag) values (?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			for (int j = 0; j < tmp.size(); j++) {

				pstmt.setInt(1, valueId++);
				// columnArr must hold at least tmp.size() headers, matched to cells by position;
				// cell j is stored under header j.
				pstmt.setString(2, columnArr[j]);
				// A null cell is stored as an empty string, and every new cell starts with state
				// 0.
				pstmt.setString(3, tmp.get(j) != null ? tmp.get(j).toString() : "");
				pstmt.setInt(4, mark);
				pstmt.setInt(5, 0);
				pstmt.setInt(6, dpId);
				pstmt.setInt(7, projectId);
				pstmt.setInt(8, rowNum);
				pstmt.addBatch();
				// The batch is flushed whenever j is a positive multiple of 100, so the first
				// flush holds 101 rows (j = 0 to 100); the executeBatch after the loop sends the
				// rest.
				if (j > 0 && j % 100 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			isAdd = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}

		return isAdd;
	}

	/**
	 * Lists each distinct header name stored for the port as an object {"header": name}; an
	 * SQLException is rolled back and swallowed, so the caller gets an empty or partial list.
	 */
	@Override
	public JSONArray loadDynamicColumns(int dpId, int projectId) {
		// 数据端口实体定义
		DataPortModel dpm = new DataPortModel();
		// 打开session
		Session session = openSession();
		// 获得Connetion
		Connection conn = session.connection();
		// sql
		Statement stmt = null;
		// ResultSet
		ResultSet rset = null;
		// sqlStr
		String sqlStr = "select distinct headername from " + database + ".tc_dp_datas "
				+ "where fk_dp_id=" + dpId + " and projectid=" + projectId + "";
		// 数据端口的集合
		JSONArray list = new JSONArray();
		try {
			stmt = conn.createStatement();
			log.debug("sql:" + sqlStr);
			rset = stmt.executeQuery(sqlStr);
			while (rset.next()) {
				JSONObject map = new JSONObject();
				map.put("header", rset.getString("headername"));
				list.add(map);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {

			}
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Checks only that a connection can be opened: the driver class is loaded and instantiated by
	 * name, and a statement is created but never executed.
	 */
	@Override
	public boolean testConfigDBConn(DBConnModel db) throws Exception {
		boolean isConn = true;
		Connection conn = null;
		Statement stmt = null;
		try {
			Class.forName(db.getConnDriver()).newInstance();
			conn = DriverManager.getConnection(db.getConnURL(), db.getUsername(), db.getPassword());
			stmt = conn.createStatement();
		} catch (Exception e) {
			isConn = false;
			log.info(e.getMessage());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return isConn;
	}

	/**
	 * Saves a connection setting in the project's own schema and answers {"flag": success, "id":
	 * connId}; the id is taken from the project-scoped tc_dbconn counter and is returned even when
	 * flag is false.
	 */
	@Override
	public JSONObject configDBConn(DBConnModel connInfo,String projectId) throws Exception {
		JSONObject resultObj = new JSONObject();
		boolean msgInfo = true;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int connId = syDao.increaseTranIndex("tc_dbconn", Integer.valueOf(projectId));
		// projectSchema parses projectId as an integer, so a non-numeric projectId throws before
		// any session is opened.
		String sqlStr = "insert into "+projectSchema(projectId)+".tc_db_config(pk_id,conn_name, user_name, user_psw,"
				.concat("db_url,db_driver)")
				.concat(" values(?,?,?,?,?,?)");
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, connId);
			pstmt.setString(2, connInfo.getConnName());
			pstmt.setString(3, connInfo.getUsername());
			pstmt.setString(4, connInfo.getPassword());
			pstmt.setString(5, connInfo.getConnURL());
			pstmt.setString(6, connInfo.getConnDriver());
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			msgInfo = false;
			log.info("sqlStr:" + sqlStr);
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		resultObj.put("flag", msgInfo);
		resultObj.put("id", connId);
		return resultObj;
	}

	/**
	 * Deletes one setting by key from the project's schema; an SQLException is rolled back and
	 * reported as false.
	 */
	@Override
	public boolean deleteDBConnInfo(int connId,String projectId) throws Exception {
		String schema = projectSchema(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		boolean deleteInfo = true;
		String sqlStr = "delete from "+schema+".tc_db_config where pk_id="+connId+"";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			conn.commit();
			log.info("Sql:" + sqlStr);
		} catch (SQLException e) {
			conn.rollback();
			deleteInfo = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return deleteInfo;
	}

	/**
	 * A positive connId excludes that record from the search, so an edited setting keeping its own
	 * name is not a clash; 0 or less checks every record, as for a new one.
	 */
	@Override
	public boolean isExistConnName(String connName, int connId,String projectId) {
		String schema = projectSchema(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		boolean isExistName = false;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlStr = "select * from "+schema+".tc_db_config where conn_name=?";
		if (connId > 0) {
			sqlStr = sqlStr.concat(" and pk_id<>" + connId + "");
		}
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, connName);
			rset = stmt.executeQuery();
			if (rset.next()) {
				isExistName = true;
			}
		} catch (SQLException e) {
			// A failed query counts as a clash, so the name is refused rather than accepted
			// unchecked.
			isExistName = true;
			try {
				conn.rollback();
			} catch (SQLException e1) {

			}
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return isExistName;
	}

	/**
	 * Maps every row of the project's tc_db_config to a DBConnModel; an SQLException is rolled
	 * back and swallowed, returning what was read so far.
	 */
	@Override
	public List<DBConnModel> loadDBConnInfo(String projectId) {
		String schema = projectSchema(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		List<DBConnModel> list = new ArrayList<DBConnModel>();
		Statement stmt = null;
		ResultSet rset = null;
		String sqlStr = "select * from "+schema+".tc_db_config ";
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlStr);
			while (rset.next()) {
				DBConnModel db = new DBConnModel();
				db.setConn_Id(rset.getInt("pk_id"));
				db.setUsername(rset.getString("user_name"));
				db.setPassword(rset.getString("user_psw"));
				db.setConnURL(rset.getString("db_url"));
				db.setConnDriver(rset.getString("db_driver"));
				db.setConnName(rset.getString("conn_name"));
				list.add(db);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {

			}
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return list;
	}

	/**
	 * The row to change is picked by the model's connection id; all five other fields are
	 * overwritten from the model.
	 */
	@Override
	public boolean updateDBConnInfo(DBConnModel connInfo,String projectId) throws Exception {
		String schema = projectSchema(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		boolean msgInfo = true;
		String sqlStr = "update "+schema+".tc_db_config set conn_name=?, user_name=?, user_psw=?, db_url=?,"
				+ "db_driver=? where pk_id=" + connInfo.getConn_Id() + "";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, connInfo.getConnName());
			pstmt.setString(2, connInfo.getUsername());
			pstmt.setString(3, connInfo.getPassword());
			pstmt.setString(4, connInfo.getConnURL());
			pstmt.setString(5, connInfo.getConnDriver());
			pstmt.execute();
			conn.commit();
			log.info("sqlStr:" + sqlStr);
		} catch (SQLException e) {
			conn.rollback();
			msgInfo = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return msgInfo;
	}

	/**
	 * Returns an empty model when no row has the key or the query fails, since the catch is empty;
	 * the loop keeps the last matching row.
	 */
	@Override
	public DBConnModel queryDBConnById(int connId,String projectId) {
		DBConnModel db = new DBConnModel();
		String schema = projectSchema(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rset = null;
		String sqlStr = "select * from "+schema+".tc_db_config where pk_id=" + connId + "";
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlStr);
			while (rset.next()) {
				db.setConn_Id(rset.getInt("pk_id"));
				db.setUsername(rset.getString("user_name"));
				db.setPassword(rset.getString("user_psw"));
				db.setConnURL(rset.getString("db_url"));
				db.setConnDriver(rset.getString("db_driver"));
				db.setConnName(rset.getString("conn_name"));
			}
		} catch (SQLException e) {
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return db;
	}

	/**
	 * 项目所属的schema名称
	 * 
	 * @param projectId
	 * @return
	 */
	private String projectSchema(String projectId) {
		// The schema name is the prefix followed by the parsed number, so "007" gives
		// "testcenter_7" and a non-numeric value throws NumberFormatException.
		return "testcenter_" + Integer.parseInt(projectId);
	}

	/**
	 * Runs the caller's query on the external database and returns each row as a JSON array of its
	 * column values as strings, in column order.
	 */
	@Override
	public JSONArray getDataFromDataBase(DBConnModel db, String sqlStr,
			String[] headers) throws Exception {
		JSONArray list = new JSONArray();
		Connection conn = null;
		ResultSet rset = null;
		Statement stmt = null;
		try {
			Class.forName(db.getConnDriver()).newInstance();
			conn = DriverManager.getConnection(db.getConnURL(), db.getUsername(), db.getPassword());
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlStr);
			while (rset.next()) {
				JSONArray row = new JSONArray();
				for (int i = 0; i < rset.getMetaData().getColumnCount(); i++) {
					// SQL NULL becomes an empty string so every row array has one entry per
					// column.
					row.add(rset.getString(i + 1) == null ? "" : rset.getString(i + 1));
				}
				list.add(row);
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return list;
	}

	/**
	 * Executes the caller's statement on the external database; no commit is issued, so the change
	 * persists through JDBC's default auto-commit on a new DriverManager connection.
	 */
	@Override
	public boolean createDataIntoDB(String sqlStr, DBConnModel db) throws SQLException {
		boolean isCreate = true;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			Class.forName(db.getConnDriver()).newInstance();
			conn = DriverManager.getConnection(db.getConnURL(), db.getUsername(), db.getPassword());
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			log.info("sqlStr:" + sqlStr);
		} catch (Exception e) {
			isCreate = false;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return isCreate;
	}

	/**
	 * Replaces a binding: the existing one for the same owner, parameter and type is deleted and
	 * the new row inserted on the same connection, so the single commit applies both and a
	 * rollback keeps the old binding.
	 */
	@Override
	public boolean paramsBindingCols(DataPortBindingModel dbm, String projectId) throws Exception {
		boolean isStoreValue = true;
		Session session = null;
		Connection conn = null;
		String sqlStr = "insert into " + database
				+ ".tc_dp_req_relation(pk_id,project_id,req_id,bind_desc,user_name,binding_date,req_name,"
				+ "scene_name,para_name,cols_name,check_mode,fk_dp_id,fk_id,type)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// 先删除后插入
			removeparamsBindingCols(dbm, conn, projectId);
			// 场景绑定时先查出所属需求和场景名称
			if (dbm.getType() == 1) {
				String querySql = "select rqid,name,scene_name from " + database + ".requirement r inner join " + database
						+ ".tc_req_scene trs on r.rqid = trs.fk_req_id and r.project_id=trs.project_id"
						+ " where trs.project_id=? and trs.pk_id=?";
				pstmt = conn.prepareStatement(querySql);
				pstmt.setInt(1, Integer.valueOf(projectId));
				pstmt.setInt(2, dbm.getFk_id());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					dbm.setReqId(rset.getInt("rqid"));
					dbm.setReqName(rset.getString("name"));
					dbm.setSceneName(rset.getString("scene_name"));
				}
				rset.close();
				pstmt.close();
			}
			// 在数据库中插入新的binding
			pstmt = conn.prepareStatement(sqlStr);
			// Column pk_id is always written as 0.
			pstmt.setInt(1, 0);
			pstmt.setInt(2, Integer.valueOf(projectId));
			pstmt.setInt(3, dbm.getReqId());
			pstmt.setString(4, dbm.getDesc());
			pstmt.setString(5, dbm.getUserName());
			pstmt.setString(6, dbm.getBindingDate());
			pstmt.setString(7, dbm.getReqName());
			pstmt.setString(8, dbm.getSceneName());
			pstmt.setString(9, dbm.getParamsName());
			pstmt.setString(10, dbm.getColsName());
			pstmt.setInt(11, dbm.getChecks());
			pstmt.setInt(12, dbm.getDpId());
			pstmt.setInt(13, dbm.getFk_id());
			pstmt.setInt(14, dbm.getType());
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			log.info("sqlStr:" + sqlStr);
			conn.rollback();
			isStoreValue = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return isStoreValue;
	}

	/**
	 * 每次需要删除转化点的所有信息
	 * 
	 * @param dbm
	 * @param projectId
	 * @throws Exception 
	 */
	private void removeparamsBindingCols(DataPortBindingModel dbm, Connection conn, String projectId) throws Exception {
		// Works on the caller's connection and does not commit, so the deletion takes effect only
		// with the caller's commit and is undone by its rollback.
		String sqlStr = "delete from " + database
				+ ".tc_dp_req_relation where project_id=? and fk_id=? and para_name=? and type=?";
		PreparedStatement pstmt = conn.prepareStatement(sqlStr);
		pstmt.setInt(1, Integer.parseInt(projectId));
		pstmt.setInt(2, dbm.getFk_id());
		pstmt.setString(3, dbm.getParamsName());
		pstmt.setInt(4, dbm.getType());
		log.info("sqlStr:" + sqlStr);
		pstmt.execute();
		pstmt.close();
	}

	/**
	 * Sets is_used to 0 on the tc_dp_values row whose pk_id equals row_flag within the project; an
	 * SQLException is rolled back and rethrown.
	 */
	@Override
	public void updateDataState(int row_flag, int projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		String sqlStr = "update " + setDatabase(projectId)
				+ ".tc_dp_values set is_used=? where projectid=? and pk_id=?";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, 0);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, row_flag);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			log.info("sqlStr:" + sqlStr);
			conn.rollback();
			throw e;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * Matches on owner id, project and parameter name only, so a binding of any type or port
	 * counts.
	 */
	@Override
	public boolean isExistBinding(DataPortBindingModel dbm) throws SQLException {
		boolean isExist = false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlStr = "select para_name from " + database
				+ ".tc_dp_req_relation" + " where fk_id=" + dbm.getFk_id() + "" + " and project_id="
				+ dbm.getProjectId() + "" + " and para_name=?";
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, dbm.getParamsName());
			rset = stmt.executeQuery();
			if (rset.next()) {
				isExist = true;
			}
		} finally {
			try {
				stmt.close();
			} catch (SQLException e) {

			}
			closeSession(null, null, conn, session);
		}
		return isExist;
	}

	/**
	 * Collects both kinds of binding of one port into one list: type 0 joined with allcase first,
	 * then type 1 joined with tc_req_scene, sharing one statement.
	 */
	@Override
	public JSONArray loadBindingData(JSONObject jsonParam) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rset = null;
		Statement stmt = null;
		JSONArray list = new JSONArray();
		// This local schema name hides the database field for the rest of the method.
		String database = setDatabase(jsonParam.getInt("projectId"));
		try {
			stmt = conn.createStatement();
			list = query(jsonParam, 0, database + ".allcase", list, conn, session, rset, stmt);
			list = query(jsonParam, 1, database + ".tc_req_scene", list, conn, session, rset, stmt);
		} finally {
			stmt.close();
			closeSession(null, null, conn, session);
		}
		return list;
	}

	/**
	 * 按照id获取当前转化点所绑定列值
	 * 
	 * @param jsonParam
	 * @return
	 * @throws SQLException
	 */
	private JSONArray query(JSONObject jsonParam, int type, String tableName, JSONArray list, Connection conn,
			Session session, ResultSet rset, Statement stmt) throws SQLException {
		// Appends to list the bindings of the given type for the port in jsonParam; the statement
		// is owned and closed by the caller, and only the result set is closed here.
		StringBuffer sb = new StringBuffer();
		String database = setDatabase(jsonParam.getInt("projectId"));
		try {
			sb.append("select dp.pk_id,req_id,fk_dp_id,req_name,dp.scene_name,para_name,"
					+ "cols_name,check_mode,bind_desc,type,fk_id,sa.pk_id ")
					.append(" from " + database + ".tc_dp_req_relation dp")
					.append(" left join " + tableName + " sa ")
					.append(" on dp.fk_id = sa.pk_id and dp.project_id = sa.project_id")
					.append(" where fk_dp_id=" + jsonParam.getInt("dpId") + "").append(
							" and dp.project_id=" + jsonParam.getInt("projectId") + "")
					.append(" and type=" + type + "");
			log.info(sb.toString());
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				JSONObject map = new JSONObject();
				map.put("pk_id", rset.getInt("dp.pk_id"));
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
				map.put("scene_case_id", rset.getInt("sa.pk_id"));
				list.add(map);
			}
		} finally {
			rset.close();
		}
		return list;
	}

	/**
	 * 按数据端口id加载数据
	 */
	@Override
	public JSONArray loadDataByDpId(JSONObject jsonparam) {
		// Returns one entry per non-null cell of the port's value rows, with datas, headername,
		// state from is_used and rowflag from the row's pk_id; SQL errors are rolled back and give
		// an empty or partial list.
		new DataPortModel();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String database = setDatabase(jsonparam.getInt("projectId"));
		// the pool's rows (tc_dp_values) hold each column's value in value<column_seq>: one entry per row and column
		String sqlStr = "SELECT c.column_name, c.column_seq, v.* FROM " + database + ".tc_dp_values v INNER JOIN "
				+ database + ".tc_dp_columns c ON c.fk_dp_id = v.fk_dp_id AND c.projectid = v.projectid"
				+ " where v.fk_dp_id = ? and v.projectid = ?";
		JSONArray list = new JSONArray();
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setInt(1, jsonparam.getInt("dpId"));
			stmt.setInt(2, jsonparam.getInt("projectId"));
			rset = stmt.executeQuery();
			while (rset.next()) {
				// column_seq names the value column of this row to read: a column with sequence 3
				// reads value3, and rows where that column is null are skipped.
				String datas = rset.getString("value" + rset.getInt("column_seq"));
				if (datas == null) {
					continue;
				}
				JSONObject map = new JSONObject();
				map.put("datas", datas);
				map.put("headername", rset.getString("column_name"));
				map.put("state", rset.getString("is_used"));
				map.put("rowflag", rset.getString("pk_id"));

				list.add(map);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {

			}
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Two modes: with no column name, whole value rows of the port whose is_used equals state are
	 * deleted; with a column name, only that column's values are cleared, optionally limited to
	 * one state.
	 */
	@Override
	public boolean delDataByCondition(String colsName, String state, int dpId, int projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean deleteInfo = true;
		String sqlStr = "";
		String database = setDatabase(projectId);
		List<String> params = new ArrayList<String>();
		PreparedStatement pstmt = null;
		int r = 0;
		try {
			if (StringUtil.checkIsNull(colsName)) {
				sqlStr = "delete from " + database
						+ ".tc_dp_values where is_used=? and fk_dp_id=" + dpId + "";
				params.add(state);
			} else {
				// a column's data are the values value<column_seq> of the pool's rows
				pstmt = conn.prepareStatement("select column_seq from " + database
						+ ".tc_dp_columns where column_name=? and fk_dp_id=?");
				pstmt.setString(1, colsName);
				pstmt.setInt(2, dpId);
				ResultSet rset = pstmt.executeQuery();
				if (!rset.next()) {
					// An unknown column name returns false before any update runs.
					return false;
				}
				String value = "value" + rset.getInt(1);
				pstmt.close();
				sqlStr = "update " + database + ".tc_dp_values set " + value + "=null where " + value
						+ " is not null and fk_dp_id=?";
				params.add(String.valueOf(dpId));
				if (!StringUtil.checkIsNull(state)) {
					sqlStr += " and is_used=?";
					params.add(state);
				}
			}
			pstmt = conn.prepareStatement(sqlStr);
			for (int i = 0; i < params.size(); i++) {
				// Every parameter is bound as a string, including the port id in the column mode.
				pstmt.setString(i + 1, params.get(i));
			}
			r = pstmt.executeUpdate();// 返回影响的行数
			conn.commit();
			// The commit has already run; zero affected rows only turns the result into false.
			if (r == 0) {
				deleteInfo = false;
			}
		} catch (SQLException e) {
			log.info("Sql:" + sqlStr);
			conn.rollback();
			deleteInfo = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return deleteInfo;
	}

	/**
	 * Updates the binding found by port, owner, project and parameter name; para_name is both set
	 * and matched from getParamsName, so the row keeps its parameter name, and type is not
	 * changed.
	 */
	@Override
	public boolean updateParamsBindingCols(DataPortBindingModel dbm) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean msgInfo = true;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("update " + database + ".tc_dp_req_relation ").append(
				"set req_id=?, bind_desc=?,user_name=?,binding_date=?,req_name=?, ")
				.append("scene_name=?, para_name=?, cols_name=?, check_mode=? ").append(
						" where fk_dp_id=? and fk_id=? and project_id=? and para_name =?");
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setInt(1, dbm.getReqId());
			pstmt.setString(2, dbm.getDesc());
			pstmt.setString(3, dbm.getUserName());
			pstmt.setString(4, dbm.getBindingDate());
			pstmt.setString(5, dbm.getReqName());
			pstmt.setString(6, dbm.getSceneName());
			pstmt.setString(7, dbm.getParamsName());
			pstmt.setString(8, dbm.getColsName());
			pstmt.setInt(9, dbm.getChecks());
			pstmt.setInt(10, dbm.getDpId());
			pstmt.setInt(11, dbm.getFk_id());
			pstmt.setInt(12, dbm.getProjectId());
			pstmt.setString(13, dbm.getParamsName());
			log.info("sqlStr:" + sqlStr);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			msgInfo = false;
			e.printStackTrace();
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return msgInfo;
	}

	/**
	 * Deletes one binding by key, or, when colsName is not empty, every binding whose cols_name
	 * equals it, matched on that column alone.
	 */
	@Override
	public boolean deleteParamsBindingCols(int bindingId, String colsName, int projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean deleteInfo = true;
		String database = setDatabase(projectId);
		String sqlStr = "delete from " + database + ".tc_dp_req_relation where pk_id="
				+ bindingId + "";
		boolean byColsName = !StringUtil.checkIsNull(colsName);
		if (byColsName) {
			sqlStr = "delete from " + database + ".tc_dp_req_relation where cols_name=?";
		}
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			if (byColsName) {
				pstmt.setString(1, colsName);
			}
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			deleteInfo = false;
			log.info("Sql:" + sqlStr);
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return deleteInfo;
	}

	/**
	 * Deletes the case binding (type 0) for the project, case and parameter given under the keys
	 * project_id, caseId and paramName; exceptions propagate to the caller.
	 */
	@Override
	public void removeBindingCols(JSONObject jsonparam) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		try {
			String sqlStr = "delete from " + database
					+ ".tc_dp_req_relation where project_id=? and fk_id=? and para_name=? and type=0";
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, jsonparam.getInt("project_id"));
			pstmt.setInt(2, jsonparam.getInt("caseId"));
			pstmt.setString(3, jsonparam.getString("paramName"));
			log.info("sqlStr:" + sqlStr);
			pstmt.execute();
			conn.commit();
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Finds the case binding of the parameter named by map's "inName" and writes its port into
	 * map: ioDataPort as "portName->columnName", e.g. "users->email", and ioDataPortId as the port
	 * key; only the first match is used.
	 */
	@Override
	public Map getCaseBindingCols(JSONObject jsonparam, Map map) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Object> args = new ArrayList<Object>();
		try {
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select tcdata.name,cols_name,tcdata.pk_id from")
					.append(" (SELECT cols_name,fk_dp_id,project_id FROM " + database
							+ ".tc_dp_req_relation "
							+ " where para_name = ? and  fk_id=? and project_id = ? and type=0) tc_r")
					.append(" left join " + database
							+ ".tc_dataport tcdata on tc_r.fk_dp_id = tcdata.pk_id and tc_r.project_id=tcdata.project_id");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, map.get("inName").toString());
			pstmt.setInt(2, jsonparam.getInt("fk_case_id"));
			pstmt.setInt(3, jsonparam.getInt("project_id"));
			rset = pstmt.executeQuery();
			if (rset.next()) {
				map.put("ioDataPort", rset.getString(1).concat("->").concat(rset.getString(2)));
				map.put("ioDataPortId", rset.getString(3));
			} else {
				map.put("ioDataPort", "");
				map.put("ioDataPortId", "");
			}
		} finally {
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();
			closeSession(null, null, conn, session);
		}
		return map;
	}
}
