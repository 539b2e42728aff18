/*
 * Reads and maintains the bindings between case parameters and data-port columns in the
 * tc_dp_req_relation table, and the data-port values linked to a run case, over a JDBC connection
 * the caller supplies. queryCaseUsedData groups binding rows by data port and calls
 * getCaseUsedDataPortValue once per port to build a JSON array of column headers and value rows.
 * The other methods rename, delete, batch-insert or reconcile binding rows. Each method closes its
 * own statements; only queryCaseUsedData also passes the connection to closeSession.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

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

public class TcDataportExtendDAO extends UserInfoDAO implements
		ITcDataportExtendDAO {
	/**
	 * Shared by every method; each catch block logs and then rethrows the SQLException.
	 */
	Logger log = Logger.getLogger(TcDataportExtendDAO.class);
	/**
	 * Returns one JSON object per data port that is bound to case caseId (check_mode 1, type 0)
	 * and has values for runCaseId. Each object holds headArr with the bound columns and dataArr
	 * with rows keyed by columnSeq. Returns null when there are no binding rows, but an empty
	 * array when bindings exist and no port has values.
	 */
	@Override
	public JSONArray queryCaseUsedData(int projectId, int caseId,String runCaseId, Connection conn)
			throws SQLException {
		JSONArray dataPortArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		 
		try { 
			// 按数据端ID分组的列绑定信息
			Map<Integer,List<DataPortBindingModel>> dataPortMap = new HashMap<Integer,List<DataPortBindingModel>>();	
			StringBuffer sb = new StringBuffer();
			// The join keeps only columns whose name equals a relation's cols_name for the same
			// port and project, so each row is port id, column sequence and bound parameter;
			// projectId is bound twice, once for the subquery and once for the outer filter.
			sb.append("SELECT tdc.fk_dp_id,column_seq,para_name FROM testcenter_"+projectId+".tc_dp_columns tdc inner join")
			.append(new StringBuilder(" (SELECT fk_dp_id,cols_name,para_name,project_id FROM testcenter_").append(projectId).append(".tc_dp_req_relation t where  check_mode = 1 and type = 0 and project_id=? and fk_id = ?) tdrr").toString())
			.append(" on tdc.fk_dp_id = tdrr.fk_dp_id and tdc.column_name = tdrr.cols_name and tdc.projectId = tdrr.project_Id where tdc.projectId = ?");
			pstmt = conn.prepareStatement(sb.toString());  
			pstmt.setInt(1,projectId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3,projectId);
			rset = pstmt.executeQuery();
			List<DataPortBindingModel> dpmList = null;
			// Keeps port ids in first-seen order, because HashMap iteration order does not follow
			// the result order; it stays null when the query returns no rows.
			List<Integer> dpIdList = null;
			while(rset.next()){
				DataPortBindingModel dpm = new DataPortBindingModel();
				dpm.setDpId(rset.getInt(1));
				dpm.setColumnSeq(rset.getInt(2));
				dpm.setParamsName(rset.getString(3));
				// Rows (7,2,"a"), (9,1,"b"), (7,4,"c") give the map {7:[2,4], 9:[1]} and dpIdList
				// [7,9].
				if(dataPortMap.containsKey(dpm.getDpId())){
					dpmList = dataPortMap.get(dpm.getDpId());
				}else{ 
					dpmList = new ArrayList<DataPortBindingModel>();
					dataPortMap.put(dpm.getDpId(), dpmList);
					if(dpIdList == null){
						dpIdList = new ArrayList<Integer>();
					}
					dpIdList.add(dpm.getDpId());
				}
				dpmList.add(dpm);
			}
			if(dpIdList != null && dpIdList.size()!=0){
				for(Integer pkId : dpIdList){
					JSONObject dataPortJson = new JSONObject();
					List<DataPortBindingModel> columnList = dataPortMap.get(pkId);
					JSONArray headArr = new JSONArray(); 
					int len = columnList.size();
					for(int i =0;i<len;i++){
						JSONObject head = new JSONObject();
						head.put("colName", columnList.get(i).getParamsName());
						head.put("columnSeq", columnList.get(i).getColumnSeq());
						headArr.add(head);
					}
					dataPortJson.put("headArr", headArr);
					// columnList is passed so that the value query selects columns in the same
					// order as headArr.
					List<List<String>> DataValueList = getCaseUsedDataPortValue(runCaseId,pkId, projectId, columnList,conn);
					// A port with no value rows is left out of the result.
					if(DataValueList != null && DataValueList.size()>0){
						JSONArray dataArr = new JSONArray();
						for(List<String> valuelist : DataValueList){
							JSONObject data = new JSONObject();
							for(int i =0;i<len;i++){
								// Only the first len entries of each row are read, so the pk_id
								// that getCaseUsedDataPortValue appends last never reaches the
								// JSON.
								data.put(columnList.get(i).getColumnSeq(), valuelist.get(i));
							}
							dataArr.add(data);
						}
						dataPortJson.put("dataArr", dataArr);
						dataPortArr.add(dataPortJson);
					} 
				}
			}else
				return null;
			return dataPortArr;
		} catch (SQLException ex) {
			log.error(ex.getMessage());  
			throw ex;
		} finally {
			// Runs on success and on failure, after all the per-port value queries, which pass
			// null as the connection to closeSession.
			this.closeSession(rset, pstmt, conn, null);
		}
	}
	/**
	 * Returns each matching row as a list of strings, the values in columnList order followed by
	 * pk_id. Returns null rather than an empty list when no rows match. caseId is compared with
	 * run_caseId.
	 */
	@Override
	public List<List<String>> getCaseUsedDataPortValue(String caseId,int dpId,
			int projectId, List<DataPortBindingModel> columnList, Connection conn)
			throws SQLException {
		
		List<List<String>> dataValueList = null;//数据组    
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = this.setDatabase(projectId);
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT tdv.pk_id");
		int i = 0;
		int len = columnList.size();
		// Column names come from sequence numbers, e.g. sequences 3 and 5 give "SELECT
		// tdv.pk_id,value3,value5".
		for(DataPortBindingModel dpc : columnList){
			sb.append(",value").append(dpc.getColumnSeq());
		}
		// tc_dp_values is read from the schema that setDatabase returns, while the case link table
		// is read from testcenter_ plus projectId.
		sb.append(new StringBuilder(" FROM ").append(database).append(".tc_dp_values tdv inner join testcenter_").append(projectId).append(".tc_dp_values_cases tdvc on tdv.pk_id = tdvc.fk_dp_value_id where tdv.fk_dp_id = ? and tdv.projectId = ? and tdvc.run_caseId = ?").toString());
		try { 
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, caseId);
			rset = pstmt.executeQuery();
			List<String> dataList = null;
			while(rset.next()){
				dataList = new ArrayList<String>();
				// Each column is read by the same generated name used in the SELECT, so a row for
				// sequences 3 and 5 becomes [value3, value5, pk_id].
				for(i =1;i<=len;i++){//根据数据端列数获取数据
				dataList.add(rset.getString("value"+columnList.get(i-1).getColumnSeq()));
				}
				dataList.add(rset.getString("pk_id"));//get PK_ID
				if(dataValueList==null){
					dataValueList = new ArrayList<List<String>>();
				}
				dataValueList.add(dataList);
			}
			return dataValueList;
		} catch (SQLException e) {
			// Logs the generated SQL at info level before rethrowing.
			log.info(new StringBuilder("Sql:").append(sb.toString()).toString() );
			throw e;

		} finally {
			// The connection is not passed to closeSession here, unlike in queryCaseUsedData.
			this.closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * Renames a binding's parameter from oldName to paramName, only in rows that match checkMode,
	 * type, projectId and fkId; if oldName matches nothing, no row changes.
	 */
	@Override
	public void updateDataPortRelatedParam(String paramName,String oldName, int fkId,
			int type,int checkMode, int projectId, Connection conn) throws SQLException {
		String database = this.setDatabase(projectId);
		PreparedStatement pstmt=null;
		String sql = "update "+database+".tc_dp_req_relation set para_name = ? where check_mode = ? and type = ? and para_name=? and project_id = ? and fk_id = ?";
		try {
			pstmt=conn.prepareStatement(sql);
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
	 * Deletes every binding of paramName for the given check mode, type, project and fkId.
	 */
	@Override
	public void deleteRelationByParam(String paramName, int fkId, int type,
			int checkMode, int projectId, Connection conn) throws SQLException {
		String database = this.setDatabase(projectId);
		PreparedStatement pstmt=null;
		String sql = "delete from "+database+".tc_dp_req_relation where para_name =? and check_mode = ? and type = ? and project_id = ? and fk_id = ?";
		try {
			pstmt=conn.prepareStatement(sql);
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
	 * Inserts all of dbmList in one batch; project_id comes from the argument, not from each
	 * model.
	 */
	@Override
	public void addParamDataPortRelation(List<DataPortBindingModel> dbmList,
			int projectId, Connection conn) throws SQLException {
		String database = this.setDatabase(projectId);
		PreparedStatement pstmt = null;
		
		try {
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append(new StringBuilder("insert into ").append(database).append(".tc_dp_req_relation(pk_id,project_id,req_id,bind_desc,")
					.toString())
					.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,")
					.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sqlStr.toString());
			for(DataPortBindingModel dbm : dbmList){
				// pk_id is bound to 0 for every row.
				pstmt.setInt(1, 0);
				pstmt.setInt(2, projectId);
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
				pstmt.addBatch(); 
			}
			// An empty dbmList reaches executeBatch with nothing queued.
			pstmt.executeBatch();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			// Only the statement is closed; the connection stays with the caller.
			if (pstmt != null) {
				pstmt.close();
			}
		}
		
	}
	/**
	 * Reconciles the bindings of case caseId with dpMap. A row whose para_name followed by
	 * cols_name is a key in dpMap has its para_name replaced by the mapped value. Every other row
	 * for that check mode and type is deleted. Updates run before deletes, each as one batch.
	 */
	@Override
	public void updateHandParamRelation(Map<String,String> dpMap, int projectId, int caseId,
			int type, int checkMode, Connection conn) throws SQLException {
		String database = this.setDatabase(projectId);
		PreparedStatement pstmt=null;
		ResultSet rset = null;
		try {
			List<Object[]> updateList = null;
			List<Integer> deleteList = null;
			String sql = new StringBuilder("select pk_id, para_name,cols_name from ").append(database)
					.append(".tc_dp_req_relation where check_mode = ? and type =? and fk_id = ?").toString();
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, checkMode);
			pstmt.setInt(2, type);
			pstmt.setInt(3, caseId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				// The key is the plain concatenation, e.g. para_name "amt" with cols_name "c1" is
				// looked up as "amtc1".
				if(dpMap.containsKey(rset.getString("para_name").concat(rset.getString("cols_name")))){
					if(updateList == null){
						updateList = new ArrayList<Object[]>();
					}
					// Stores pk_id with the new name; because the pair is held as Object[], pk_id
					// is read back later through toString and parseInt.
					updateList.add(new Object[]{rset.getInt(1),dpMap.get(rset.getString("para_name").concat(rset.getString("cols_name")))});
				}else{
					if(deleteList == null){
						deleteList = new ArrayList<Integer>();
					}
					deleteList.add(rset.getInt(1));
				}
			}
			// The select's result set and statement are closed before pstmt is reused for the
			// update and delete statements.
			rset.close();
			pstmt.close();
			if(updateList != null){
				sql = new StringBuilder("update ").append(database).append(".tc_dp_req_relation set para_name = ? where pk_id = ?").toString();
				pstmt = conn.prepareStatement(sql);
				for(Object[] ob:updateList){
					pstmt.setString(1, ob[1].toString());
					pstmt.setInt(2, Integer.parseInt(ob[0].toString()));
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			if(deleteList != null){
				sql = new StringBuilder("delete from ").append(database).append(".tc_dp_req_relation where pk_id = ?").toString();
				// Closes the update statement if one was prepared; otherwise pstmt is already
				// closed from the select.
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				for(Integer pkId : deleteList){
					pstmt.setInt(1, pkId);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			// On the normal path this closes the select's result set a second time; closing an
			// already closed JDBC ResultSet or Statement has no effect.
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}				
	} 
}
