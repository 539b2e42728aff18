/*
 * Resolves, for a test set about to run, which data-port parameters each test case reads and at
 * which column position. getDataPortInfo picks the case table names, either the user's selected
 * cases or every case under the set's child sets. It then passes them to getDataPortParamInfo,
 * which maps case, then data port, then parameter to a column sequence number. When datapoolRef is
 * set, getDataPortParamInfo also refreshes each involved data port's pool. It does so by running
 * that port's stored query against its configured external database and replacing the port's
 * unused rows in tc_dp_values.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.runner.DataPortInfo;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * @description:运行时附加功能
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RunTimeAddFunDAO extends UserInfoDAO implements IRunTimeAddFunDAO {
	
	Logger logger = Logger.getLogger(RunTimeAddFunDAO.class);
	
	/**
	 *	@Description:取出当前运行测试集的数据端口数据
	 */
	@Override
	public Map<String, Map<Integer, Map<String, Integer>>> getDataPortInfo(TestSet set,
			Integer projectId,Connection conn,boolean datapoolRef) throws SQLException {
		
		Map<String,Map<Integer, Map<String, Integer>>> dataPortMap = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			//取得当前测试集下的测试用例集合
			StringBuffer sb = new StringBuffer();			
			List<String> setNames = new ArrayList<String>();
			// One placeholder per child set, bound in the same order below.
			int count = set.getChildCount();
			for(int i =0;i < count;i++){
				TestSet child = (TestSet)set.getChildAt(i);
				if(sb.length() >0){
					sb.append(" or");
				}
				sb.append(" set_name = ?");
				setNames.add(child.getTableName());
			}
			List<String> tablesList = null;
			stmt = conn.createStatement();
			//如果用户未进行选择测试用例，则前端传过来的为当前测试集下的所有测试用例。
			if(set.getSelectCases()==null||set.getSelectCases().size()<=0){
				// With no child sets the OR clause would be empty, so the method returns before
				// building the query.
				if(setNames.isEmpty()){
					return null;
				}
				//根据项目Id和测试用例集名称取得当前测试集下的table_name的用例名
				sqlstr.append("select table_name from " + database + ".allset_set where project_Id= ")
				.append(projectId).append(" and (").append(sb.toString()).append(")");
				pstmt = conn.prepareStatement(sqlstr.toString());
				for(int i = 0; i < setNames.size(); i++){
					pstmt.setString(i + 1, setNames.get(i));
				}
				rset = pstmt.executeQuery();
				while(rset.next()){
					// tablesList stays null when the query returns no rows, and that null is
					// passed on to getDataPortParamInfo.
					if(tablesList == null){
						tablesList = new ArrayList<String>();
					}
					tablesList.add(rset.getString(1));
				}
			}else{//如果是指定测试用例，则取测试用例
				tablesList = set.getSelectCases();
			}
			//根据allSet_name和projectId取得该用例中使用到的到的数据库端口信息
			dataPortMap = getDataPortParamInfo(stmt,projectId,tablesList,datapoolRef);
			return dataPortMap;
		}catch(SQLException e){
			logger.error(new StringBuilder("sql").append(sqlstr.toString()).toString());
			logger.error(e.getMessage());
		} finally {
			// pstmt and the stmt/rset/conn group go to closeSession in two calls, because only one
			// statement fits per call. The caller's connection is included in the second call.
			this.closeSession(null, pstmt, null, null);
			this.closeSession(rset, stmt, conn, null);
		}
		return dataPortMap;
	}
	/**
	 *	@Description:取得数据端口相关配置信息
	 */
	
	public Map<String, Map<Integer, Map<String, Integer>>> getDataPortParamInfo(Statement stmt, int projectId, List<String> tablesList,
			boolean datapoolRef) throws SQLException {
		
		Map<String, Map<Integer, Map<String, Integer>>> returnMap = null;
		Map<String, List<DataPortInfo>> dataPortMap = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			List<Integer> dpIdList = new ArrayList<Integer>();
			// The inner select keeps only relations with check_mode 0 and type 0 for the given
			// cases. The outer join adds each data port's useType, and the order by fk_dp_id puts
			// rows of one port next to each other.
			sqlstr.append("select tc.para_name,tc.cols_name,tc.fk_dp_id,tc.table_Name,d.useType from (selECT para_name,cols_name,fk_dp_id,ac.table_Name FROM ").
			append(database).append(".tc_dp_req_relation tdrr inner join ").append(database).append(".allcase ac on tdrr.fk_id=ac.pk_Id and tdrr.project_id = ac.project_Id" +
					" where  tdrr.check_mode = 0 and tdrr.type=0 and tdrr.project_id =").
					append(projectId).append(" and (");
			for(int i = 0 ;i < tablesList.size(); i++){
				if(i > 0){
					sqlstr.append(" or");
				}
				sqlstr.append(" ac.table_name = ?");
			}
			sqlstr.append(")) tc inner join ").append(database).append(".tc_dataport d on tc.fk_dp_id = d.pk_id where d.project_id = ")
			.append(projectId).append(" order by fk_dp_id");
			logger.info(sqlstr.toString());
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			for(int i = 0 ;i < tablesList.size(); i++){
				pstmt.setString(i + 1, tablesList.get(i));
			}
			rset = pstmt.executeQuery();
			// Rows are grouped per case table name. The column key is built as "dpId_cols_name",
			// so port 3 with column "name" becomes "3_name", the same format used as keys in
			// getDataportColumnIndex.
			while(rset.next()){
				if(dataPortMap == null){
					dataPortMap = new HashMap<String,List<DataPortInfo>>();
				}
				List<DataPortInfo> dataPortList = null;
				if(dataPortMap.containsKey(rset.getString("table_name"))){
					dataPortList = dataPortMap.get(rset.getString("table_name"));
				}else {
					dataPortList = new ArrayList<DataPortInfo>();
					dataPortMap.put(rset.getString("table_name"), dataPortList);
				}
				
				DataPortInfo dpi = new DataPortInfo();
				dpi.setDpId(rset.getInt("fk_dp_id"));
				dpi.setParam(rset.getString("para_name"));
				dpi.setUseType(rset.getInt("useType"));
				dpi.setColumName( dpi.getDpId() + "_" + rset.getString("cols_name"));
				dataPortList.add(dpi);
				// dpIdList collects each data port id once, in first-seen order. It later drives
				// both the column lookup and the pool refresh.
				if(!dpIdList.contains(rset.getInt("fk_dp_id"))){
					dpIdList.add(rset.getInt("fk_dp_id"));
				}
			}
			if(dpIdList == null || dpIdList.size() ==0){
				return null;
			}
			// columnMap maps "dpId_column" to column_seq. A parameter whose column has no entry
			// there is stored with a null value.
			Map<String, Integer> columnMap = getDataportColumnIndex(dpIdList, projectId, stmt);
			if(dataPortMap == null || columnMap == null){
				return null;
			}else{
				// The result is nested as case table, then port id, then a map holding the port's
				// "useType" plus each parameter name mapped to its column sequence. For example,
				// case "caseA" with port 3, useType 1 and parameter "user" on column "name" at seq
				// 2 gives {"caseA": {3: {"useType": 1, "user": 2}}}.
				returnMap = new HashMap<String, Map<Integer,Map<String,Integer>>>();
				Iterator<Map.Entry<String, List<DataPortInfo>>> iter = dataPortMap.entrySet().iterator();
				while(iter.hasNext()){
					Map<Integer,Map<String, Integer>> dpMap = new HashMap<Integer,Map<String, Integer>>();
					Map<String, Integer> paramMap =null;
					Map.Entry<String, List<DataPortInfo>> entry = iter.next();
					List<DataPortInfo> dpList = entry.getValue();
					for(DataPortInfo dpi:dpList){
						if(dpMap.containsKey(dpi.getDpId())){
							paramMap = dpMap.get(dpi.getDpId());
						}else {
							paramMap = new HashMap<String, Integer>();
							paramMap.put("useType", dpi.getUseType());
							dpMap.put(dpi.getDpId(), paramMap);
						}
						paramMap.put(dpi.getParam(), columnMap.get(dpi.getColumName()));
					}
					returnMap.put(entry.getKey(), dpMap);
				}
			}
			dataPortMap.clear();
			
			// The refresh runs after returnMap is built and on the caller's statement. Its outcome
			// does not change the returned map, because dataPollRefresh catches its own
			// exceptions.
			if(datapoolRef){
				System.out.println("-----------数据池刷新中----------");
				dataPollRefresh(dpIdList,projectId,stmt);
			}
		
			return returnMap;
		} catch (SQLException e) {
			logger.error(new StringBuilder("sql").append(sqlstr.toString()).toString());
			logger.error(e.getMessage());
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		} finally {
			if(rset != null){
				rset.close();
			}
			if(pstmt != null){
				pstmt.close();
			}
		}
		return returnMap;
	}
	
	/**
	 *	@Description:在执行前对数据池的数据进行刷新
	 */
	private boolean dataPollRefresh(List<Integer> dpIdList,int projectId,Statement stmt){
		
		StringBuffer sql = new StringBuffer();
		String database = setDatabase(projectId);
		// Only ports whose default1 (a tc_db_config id) and default2 (the stored query) are both
		// set are refreshed. The left join supplies the driver, URL and credentials for default1.
		sql.append("select tdp.pk_id,tdp.default2,tdc.* from ").append(database).append(".tc_dataport tdp LEFT JOIN ")
		   .append(database).append(".tc_db_config tdc on tdp.default1 = tdc.pk_id where tdp.default1 is not null and tdp.default2 is not null and (");
		for(int i=0;i<dpIdList.size();i++){
			if(i>0)
				sql.append(" or ");
			sql.append(" tdp.pk_id = ").append(dpIdList.get(i));
		}
		sql.append(")");
		
		try {
			List<Map<String,String>> dbList = new ArrayList<Map<String,String>>();
			ResultSet rs = stmt.executeQuery(sql.toString());
			
			Map<String,String> map = null;
			while(rs.next()){
				map = new HashMap<String,String>();
				map.put("dpId", rs.getString("tdp.pk_id"));
				map.put("sql", rs.getString("tdp.default2"));
				map.put("user_name", rs.getString("tdc.user_name"));
				map.put("user_psw", rs.getString("tdc.user_psw"));
				map.put("url", rs.getString("tdc.db_url"));
				map.put("driver", rs.getString("tdc.db_driver"));
				dbList.add(map);
			}
			Map<Integer,Integer> columnCount = new HashMap<Integer,Integer>();
			sql.delete(0, sql.length());
			// Counts the defined columns of each port, which sets how many leading columns of the
			// external query result are copied. Running a new query on stmt implicitly closes the
			// previous ResultSet under JDBC rules.
			sql.append("select fk_dp_Id, count(pk_id) count from ").append(database).append(".tc_dp_columns where  ");
			for(int i=0;i<dpIdList.size();i++){
				if(i>0)
					sql.append(" or ");
				sql.append(" fk_dp_Id = ").append(dpIdList.get(i));
			}
			sql.append(" GROUP BY fk_dp_Id");
			rs = stmt.executeQuery(sql.toString());
			while(rs.next()){
				columnCount.put(rs.getInt(1), rs.getInt(2));
			}
			Connection conn = null;
			Statement dbstmt = null;
			ResultSet rset = null;
			for(Map<String,String> db:dbList){
				// Ports without any tc_dp_columns rows are skipped, since there would be no value
				// columns to fill.
				if(columnCount.get(Integer.parseInt(db.get("dpId"))) == null){
					continue;
				}
				try{
				// Each port opens its own external connection, which is released in the finally
				// block before the next port starts.
				Class.forName(db.get("driver")).newInstance();
				conn = DriverManager.getConnection(db.get("url"), db.get("user_name"), db.get("user_psw"));
				dbstmt = conn.createStatement();
				rset = dbstmt.executeQuery(db.get("sql"));
				JSONArray values = new JSONArray();
				while(rset.next()){
					JSONArray value = new JSONArray();
					// Only the first N result columns are read, with N the port's column count,
					// and SQL nulls are stored as empty strings. Every row therefore has the same
					// length, which addTcDataPortValue relies on.
					for(int i =0; i<columnCount.get(Integer.parseInt(db.get("dpId")));i++){
						value.add( rset.getString(i+1)==null?"":rset.getString(i+1));
					}
					values.add(value);
				}
				//删除未使用值
				deleteTcDaportValue(projectId,Integer.parseInt(db.get("dpId")), 0, stmt.getConnection());
				//新增数据端口未使用值
				addTcDataPortValue(Integer.parseInt(db.get("dpId")), 0, projectId, values, stmt.getConnection());
				}finally{
					this.closeSession(rset, dbstmt, conn, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("数据池刷新失败!");
		}
		return true;
	}
	/**
	 *	@Description:删除数据端口值列表
	 */
	private void deleteTcDaportValue(int projectId,int dpId,int isUsed,Connection conn) throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try{
			String sql = new StringBuilder("delete from ").append(database).append(".tc_dp_values where fk_dp_id = ? and projectId=?" +
					" and is_used=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, isUsed);
			pstmt.execute();
		}catch(SQLException e){
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, null, null);
		}
	}
	/**
	 *	@Description: 新增数据端口值列表
	 */
	private void addTcDataPortValue(int dpId,int mark,int projectId,JSONArray values,Connection conn) throws SQLException{
		
		// A null or empty array returns before any query, so nothing is inserted.
		if(values == null || values.size() == 0){
			return ;
		}
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			
			int rowIndex = 0;
			stmt = conn.createStatement();
			// New rows continue after the highest row_index of this port, counted over all
			// projects and is_used values. With no rows, MAX gives SQL null, getInt returns 0, and
			// numbering starts at 1.
			String sql = new StringBuilder("select max(row_index) from ").append(database).append(".tc_dp_values where fk_dp_id = ").append(dpId).toString();
			rset = stmt.executeQuery(sql);
			
			if(rset.next()){
				rowIndex = rset.getInt(1);
			}
			rowIndex++;

			int count = 0;
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder("insert into ").append(database).append(".tc_dp_values (fk_dp_id,projectId,row_index,is_used").toString());
			StringBuffer condition = new StringBuffer().append("?,?,?,?");
			// The value column count comes from the first row. Three values produce value1..value3
			// and seven placeholders in total.
			for(int i = 0;i < values.getJSONArray(0).size();i++){
				sb.append(",value").append(i+1);
				condition.append(",?");
			}
			sb.append(") values (").append(condition).append(")");
			
			pstmt = conn.prepareStatement(sb.toString());

			for(int i = 0;i < values.size();i++){
				int index = 1;
				pstmt.setInt(index++, dpId);
				pstmt.setInt(index++, projectId);
				pstmt.setInt(index++, rowIndex++);
				pstmt.setInt(index++, 0);
				for(int x=0;x<values.getJSONArray(i).size(); x++){
					pstmt.setString(index++,values.getJSONArray(i).getString(x));
				}
				pstmt.addBatch();
				count ++;
				// Batches are sent every 30 rows, and the final executeBatch sends the rest. With
				// 65 rows, sends happen at rows 30 and 60, then the last 5.
				if(count%30==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} catch (SQLException ex) {
			logger.error(ex.getMessage());
			throw ex;
		} finally {
			this.closeSession(null, pstmt, null, null);
			this.closeSession(rset, stmt, null, null);
		}
	}
	
	/**
	 *	@Description:取出数据端口-列以及列数
	 */
	private Map<String,Integer> getDataportColumnIndex(List<Integer> dpIdList,
			int projectId,Statement stmt) throws SQLException{
		
		ResultSet rset = null;
		Map<String,Integer> columnMap = new HashMap<String, Integer>();
		try{
			String database = setDatabase(projectId);
			StringBuffer sqlstr = new StringBuffer()
			.append("SELECT fk_dp_id,column_name,column_seq FROM ").append(database).
			append(".tc_dp_columns where projectId = ").append(
					projectId).append(" and (");
			// i only marks that the first id has been written, so " or" goes before every id after
			// it.
			int i = 0;
			for(Integer pkId:dpIdList){
				if(i > 0){
					sqlstr.append(" or");
				}
				else{
					i++;
				}
				sqlstr.append(" fk_dp_id = ").append(pkId);
			}
			sqlstr.append(")");
			rset = stmt.executeQuery(sqlstr.toString());
			while(rset.next()){
				// Keys use the same "dpId_column" format as DataPortInfo column names, so port 3,
				// column "name", seq 2 is stored as "3_name" → 2. With no rows an empty map is
				// returned, not null.
				columnMap.put(new StringBuilder(String.valueOf(rset.getInt(1))).
						append("_").append(rset.getString(2)).toString(), rset.getInt(3));
			}
			return columnMap;
		} finally {
			// Only the ResultSet is handed to closeSession, because stmt belongs to the caller and
			// is reused afterwards.
			this.closeSession(rset, null, null, null);
		}
	}

	// Only prints marker lines; the given Hibernate session is not stored.
	@Override
	public void setSession(Session session) {
		System.out.println("+++++++++++++++++++++++++++");
		System.out.println("+++++++++++++++++++++++++++");
		
	}

}
