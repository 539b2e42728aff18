/*
 * Reads and maintains the bindings between a case's parameters and data-port columns in
 * tc_dp_req_relation, and reads the values bound to a run case. queryCaseUsedData joins
 * tc_dp_columns with the relation rows of a case and groups the columns by data-port id in
 * first-seen order. It then calls getCaseUsedDataPortValue for each port to build one JSON object
 * per port with headArr and dataArr. The other methods insert, rename or delete relation rows on
 * the caller's connection without committing. Some queries name the schema through setDatabase and
 * others build testcenter_ plus the project id directly.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcDataportExtendDAO extends UserInfoDAO implements ITcDataportExtendDAO {

	Logger log = Logger.getLogger(TcDataportExtendDAO.class);

	/**
	 * Returns null, not an empty array, when the case has no bound columns. In the finally block
	 * the caller's conn is passed to closeSession along with rset and pstmt, unlike the other
	 * methods here.
	 */
	public JSONArray queryCaseUsedData(int projectId, int caseId, String runCaseId, Connection conn)
			throws SQLException {
		JSONArray dataPortArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// The HashMap groups columns by data-port id, and dpIdList keeps the ports in the
			// order they first appear, since the map has no order.
			Map<Integer, List<DataPortBindingModel>> dataPortMap = new HashMap<Integer, List<DataPortBindingModel>>();
			StringBuffer sb = new StringBuffer();
			// Only relation rows with check_mode 1 and type 0 are read. The bound parameters are
			// projectId, then caseId as fk_id, then projectId again for the outer filter.
			sb.append("SELECT tdc.fk_dp_id,column_seq,para_name FROM testcenter_" + projectId
					+ ".tc_dp_columns tdc inner join");
			sb.append(" (SELECT fk_dp_id,cols_name,para_name,project_id FROM testcenter_")
					.append(projectId)
					.append(".tc_dp_req_relation t where  check_mode = 1 and type = 0 and project_id=? and fk_id = ?) tdrr");
			sb.append(" on tdc.fk_dp_id = tdrr.fk_dp_id and tdc.column_name = tdrr.cols_name and tdc.projectId = tdrr.project_Id");
			sb.append(" where tdc.projectId = ?");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			DataPortBindingModel dpm = null;
			List<DataPortBindingModel> dpmList = null;
			List<Integer> dpIdList = null;
			while (rset.next()) {
				dpm = new DataPortBindingModel();
				dpm.setDpId(rset.getInt(1));
				dpm.setColumnSeq(rset.getInt(2));
				dpm.setParamsName(rset.getString(3));
				if (dataPortMap.containsKey(dpm.getDpId())) {
					dpmList = dataPortMap.get(dpm.getDpId());
				} else {
					dpmList = new ArrayList<DataPortBindingModel>();
					dataPortMap.put(dpm.getDpId(), dpmList);
					if (dpIdList == null) {
						dpIdList = new ArrayList<Integer>();
					}
					dpIdList.add(dpm.getDpId());
				}
				dpmList.add(dpm);
			}

			// With no rows from the join, the method ends here and returns null.
			if (dpIdList == null || dpIdList.size() == 0)
				return null;

			List<DataPortBindingModel> columnList = null;
			for (Integer pkId : dpIdList) {
				JSONObject dataPortJson = new JSONObject();
				columnList = dataPortMap.get(pkId);
				JSONArray headArr = new JSONArray();
				int len = columnList.size();
				// Head entries follow the order of the column list, which is the order the rows
				// came back in.
				for (int i = 0; i < len; i++) {
					JSONObject head = new JSONObject();
					head.put("colName", columnList.get(i).getParamsName());
					head.put("columnSeq", columnList.get(i).getColumnSeq());
					headArr.add(head);
				}

				dataPortJson.put("headArr", headArr);
				/* 获取数据端端值 */
				List<List<String>> DataValueList = this.getCaseUsedDataPortValue(runCaseId, pkId,
						projectId, columnList, conn);
				// A port whose value query returns null is left out of the result, even though its
				// headArr was built.
				if (DataValueList != null && DataValueList.size() > 0) {
					JSONArray dataArr = new JSONArray();
					for (List<String> valuelist : DataValueList) {
						JSONObject data = new JSONObject();
						// Each value list holds len values followed by pk_id, and only the first
						// len are used, keyed by column sequence. Example: sequences 3 and 5 with
						// the row a, b, 17 give {3:a, 5:b}, and pk_id is dropped.
						for (int i = 0; i < len; i++) {
							data.put(columnList.get(i).getColumnSeq(), valuelist.get(i));
						}
						dataArr.add(data);
					}
					dataPortJson.put("dataArr", dataArr);

					dataPortArr.add(dataPortJson);
				}

			}
			return dataPortArr;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			this.closeSession(rset, pstmt, conn, null);
		}
	}

	/**
	 * 根据测试用例ID获取参数化数据集值
	 */
	public List<List<String>> getCaseUsedDataPortValue(String caseId, int dpId, int projectId,
			List<DataPortBindingModel> columnList, Connection conn) throws SQLException {
		// Builds one select column valueN for each column sequence, so sequences 2 and 4 give
		// SELECT tdv.pk_id,value2,value4. caseId is matched against run_caseId as a string.
		// Returns null when no row matches. Each inner list holds the values in columnList order
		// with pk_id appended last.
		List<List<String>> dataValueList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT tdv.pk_id");
		int i = 0, len = columnList.size();
		for (DataPortBindingModel dpc : columnList) {
			sb.append(",value").append(dpc.getColumnSeq());
		}
		sb.append(" FROM ").append(database)
				.append(".tc_dp_values tdv inner join testcenter_").append(projectId)
				.append(".tc_dp_values_cases tdvc on tdv.pk_id = tdvc.fk_dp_value_id where tdv.fk_dp_id = ? and tdv.projectId = ? and tdvc.run_caseId = ?");
		try {
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, caseId);
			rset = pstmt.executeQuery();
			List<String> dataList = null;
			while (rset.next()) {
				dataList = new ArrayList<String>();
				// The index runs from 1, so columnList.get(i - 1) picks the matching column name
				// for each value.
				for (i = 1; i <= len; i++) {
					dataList.add(rset.getString("value" + columnList.get(i - 1).getColumnSeq()));
				}
				dataList.add(rset.getString("pk_id"));
				if (dataValueList == null) {
					dataValueList = new ArrayList<List<String>>();
				}
				dataValueList.add(dataList);
			}
			return dataValueList;
		} catch (SQLException e) {
			log.info("Sql:" + sb.toString());
			throw e;
		} finally {
			// Leaves the caller's connection open.
			this.closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * Renames a parameter from oldName to paramName on every relation row matching check mode,
	 * type, project and fk_id. It does not commit.
	 */
	public void updateDataPortRelatedParam(String paramName, String oldName, int fkId, int type,
			int checkMode, int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = "update "
				+ database
				+ ".tc_dp_req_relation set para_name = ? where check_mode = ? and type = ? and para_name=? and project_id = ? and fk_id = ?";

		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, paramName);
			pstmt.setInt(2, checkMode);
			pstmt.setInt(3, type);
			pstmt.setString(4, oldName);
			pstmt.setInt(5, projectId);
			pstmt.setInt(6, fkId);
			pstmt.execute();

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Deletes every relation row for the named parameter under the given check mode, type, project
	 * and fk_id. It does not commit.
	 */
	public void deleteRelationByParam(String paramName, int fkId, int type, int checkMode, int projectId,
			Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = "delete from "
				+ database
				+ ".tc_dp_req_relation where para_name =? and check_mode = ? and type = ? and project_id = ? and fk_id = ?";

		try {
			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, paramName);
			pstmt.setInt(2, checkMode);
			pstmt.setInt(3, type);
			pstmt.setInt(4, projectId);
			pstmt.setInt(5, fkId);
			pstmt.execute();

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Sends every model as one batch with no intermediate flush. Values are bound in the column
	 * order of the insert, with check_mode taken from getChecks. It does not commit.
	 */
	public void addParamDataPortRelation(List<DataPortBindingModel> dbmList, int projectId,
			Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;

		try {
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append("insert into ").append(database)
					.append(".tc_dp_req_relation(project_id,req_id,bind_desc,");
			sqlStr.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,");
			sqlStr.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sqlStr.toString());

			for (DataPortBindingModel dbm : dbmList) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, dbm.getReqId());
				pstmt.setString(3, dbm.getDesc());
				pstmt.setString(4, dbm.getUserName());
				pstmt.setString(5, dbm.getBindingDate());
				pstmt.setString(6, dbm.getReqName());
				pstmt.setString(7, dbm.getSceneName());
				pstmt.setString(8, dbm.getParamsName());
				pstmt.setString(9, dbm.getColsName());
				pstmt.setInt(10, dbm.getChecks());
				pstmt.setInt(11, dbm.getDpId());
				pstmt.setInt(12, dbm.getFk_id());
				pstmt.setInt(13, dbm.getType());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Syncs a case's relation rows with dpMap, whose keys are para_name joined directly to
	 * cols_name with no separator. The select filters only by check mode, type and fk_id, not by
	 * project. Example: with dpMap {pc1: q}, a row with para p and column c1 is renamed to q,
	 * while a row with para x and column c2 is deleted.
	 */
	public void updateHandParamRelation(Map<String, String> dpMap, int projectId, int caseId,
			int type, int checkMode, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<Object[]> updateList = null;
			List<Integer> deleteList = null;
			String sql = "select pk_id, para_name,cols_name from " + database
					+ ".tc_dp_req_relation where check_mode = ? and type =? and fk_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, checkMode);
			pstmt.setInt(2, type);
			pstmt.setInt(3, caseId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (dpMap.containsKey(rset.getString("para_name").concat(rset.getString("cols_name")))) {
					if (updateList == null) {
						updateList = new ArrayList<Object[]>();
					}
					updateList.add(new Object[] {
							rset.getInt(1),
							dpMap.get(rset.getString("para_name").concat(rset.getString("cols_name"))) });
				} else {
					if (deleteList == null) {
						deleteList = new ArrayList<Integer>();
					}
					deleteList.add(rset.getInt(1));
				}
			}
			// The result set and statement are closed here so pstmt can be reused. The finally
			// block closes them again.
			rset.close();
			pstmt.close();
			if (updateList != null) {
				sql = "update " + database + ".tc_dp_req_relation set para_name = ? where pk_id = ?";
				pstmt = conn.prepareStatement(sql);
				for (Object[] ob : updateList) {
					pstmt.setString(1, ob[1].toString());
					// The pk_id is stored in an Object array and parsed back from its text.
					pstmt.setInt(2, Integer.parseInt(ob[0].toString()));
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			if (deleteList != null) {
				sql = "delete from " + database + ".tc_dp_req_relation where pk_id = ?";
				// Closes the update statement, if one was used, before preparing the delete.
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				for (Integer pkId : deleteList) {
					pstmt.setInt(1, pkId);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
}
