/*
 * Deletes a project's test-case data from several tables in the schema returned by
 * DefaultSchema.getDatabase, and resolves dataport bindings for test arguments. The removeLeaf
 * overload that takes a path, and removeLeafExceptCase, each open one Statement on the caller's
 * Connection. They run the set-table, refresh-table, upload-file and dataport-relation deletions
 * in order, then close that Statement, leaving the Connection to the caller. Name lists are bound
 * as PreparedStatement parameters. Project ids, type codes and the fk_id conditions built from
 * integer ids are written into the SQL text. getIODataPort reads relation and dataport rows and
 * writes what it finds into the Argument objects passed in.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.testcase.Argument;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TestCaseCommanDAO extends ComponentShareDAO {


	/**
	 * Shared by the static and instance methods; most builders log their SQL before running it,
	 * and failures are logged at error level before being rethrown.
	 */
	static Logger log = Logger.getLogger(TestCaseCommanDAO.class) ;

	protected String ALLTABLE = null;
	
	/**
	 * Binds each string in list order to placeholders 1..n and runs the statement as an update, so
	 * the list size must equal the placeholder count. The statement is closed in finally even when
	 * binding or execution throws, and the SQLException propagates.
	 */
	private static void executeWithParams(Connection conn, String sql, List<String> params) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			int index = 1;
			for (String param : params) {
				pstmt.setString(index++, param);
			}
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}
	
	/**
	 * Deletes the rows of allTableName whose table_name is in tableNameList, then removes the
	 * linked set and refresh rows through removeLeafExceptCaseInfo. For example, project 5 and
	 * list [T1, T2] give "delete from <db>.<allTableName> where project_id=5 and (table_name = ?
	 * or table_name = ?)", bound to T1 and T2.
	 */
	public static void removeLeaf(List<String> nameList, List<String> tableNameList, int projectId,Connection conn,Statement stmt,String allTableName) throws SQLException{
		StringBuffer sqlstr = new StringBuffer();
		
		// 按table_name删除allTableName表中的纪录
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".")
			.append(allTableName).append(" where project_id=").append(projectId);
		// i only records that the first term has been written, so " or " is put before every term
		// except the first.
		int i=0;
		sqlstr.append(" and (");
		for (String tableName : tableNameList) {
			if (i>0) {
				sqlstr.append(" or ");
			}else{
				i++;
			}
			sqlstr.append("table_name = ?");
		}
		sqlstr.append(")");
		
		log.info(sqlstr.toString());
		// tableNameList doubles as the parameter list, in the same order the placeholders were
		// appended.
		executeWithParams(conn, sqlstr.toString(), tableNameList);
		removeLeafExceptCaseInfo(nameList, tableNameList, projectId, conn, stmt, allTableName);
	}
	
	/**
	 * Deletes set rows from the three tables named allTableName plus _set_dep, _set_io and _set,
	 * then updates and deletes refresh rows and records the deleted names. One OR condition is
	 * reused for all three deletes, and tableNameList is bound again from index 1 each time.
	 */
	public static void removeLeafExceptCaseInfo(List<String> nameList, List<String> tableNameList, int projectId,Connection conn,Statement stmt,String allTableName) throws SQLException{
		StringBuffer sqlstr = new StringBuffer();

		try {
			StringBuffer condition = new StringBuffer();
			// Only the count matters in this loop: it adds one set_name placeholder per table
			// name, so the table names are matched against set_name.
			for (String tableName : tableNameList) {
				if (condition.length()>0) {
					condition.append(" or ");
				}
				condition.append("set_name=?");
			}
			String database = DefaultSchema.getDatabase(projectId);
			// With an empty list all three deletes are skipped. The refresh update below then gets
			// no depend_obj term and applies to every obj_type 9 row of the project, while the
			// refresh delete returns early.
			if (condition.length()>0) {
				sqlstr.append("delete from ").append(database).append(".").append(allTableName)
				.append("_set_dep where project_Id = ").append(projectId).append(" and (").append(condition.toString()).append(")");
				log.info(sqlstr.toString());
				executeWithParams(conn, sqlstr.toString(), tableNameList);
				// Because one buffer is reused, the catch block logs the most recently built
				// statement; after the third delete it stays the _set delete even if a later step
				// fails.
				sqlstr.delete(0, sqlstr.length());
				
                //	删除_set_io表中类型不为5的参数
				sqlstr.append("delete from ").append(database).append(".").append(allTableName)
					.append("_set_io where type !=").append(5).append(" and project_Id = ").append(projectId)
					.append(" and (").append(condition.toString()).append(")");
				log.info(sqlstr.toString());
				executeWithParams(conn, sqlstr.toString(), tableNameList);
				sqlstr.delete(0, sqlstr.length());
				
				//删除_set表中的用例自身
				sqlstr.append("delete from ").append(database).append(".").append(allTableName)
					.append("_set where project_Id = ").append(projectId).append(" and (").append(condition.toString()).append(")");
				log.info(sqlstr.toString());
				executeWithParams(conn, sqlstr.toString(), tableNameList);
			}
			//删除过程流程循环检查表中数据
			updateRefleshRelationStatic(null, tableNameList, null, 2, 9, stmt, projectId);
			// The empty strings drop the depend_obj and depend_name filters, so this deletes every
			// obj_type 4 row of the project whose target_obj is one of the table names.
			deleteRefleshRelationStatic(tableNameList, "", "", 4, conn, projectId);
			// The code passed on is 9 only when allTableName is exactly "allset", and 4 otherwise;
			// equals is called on the literal, so a null allTableName takes the 4 branch.
			if ("allset".equals(allTableName)) {
				// 记录被删除的数据
				saveDeletedDataListStatic(conn, 9, nameList, projectId);
			}else{
				saveDeletedDataListStatic(conn, 4, nameList, projectId);
			}
				
		} catch (SQLException ex) {
			log.error("sql:" + sqlstr);
			log.error(ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Instance wrapper that passes every argument unchanged to the static version.
	 */
	public void updateRefleshRelation(List<String> targetList,List<String> dependObjList,List<String> dependNameList,int state,int type,Statement stmt,int projectId)throws SQLException{
		updateRefleshRelationStatic(targetList,dependObjList,dependNameList,state,type,stmt,projectId);
	}
	
	/**
	 * Builds an UPDATE that sets update_mode to state for one project and obj_type, ANDed with one
	 * OR group per non-empty list. A null or empty list adds no term, so with all three null every
	 * row of that project and type is updated. Parameters are collected in group order: targets,
	 * then depend objects, then depend names. Example: targetList [A] and dependObjList [B, C]
	 * give "... and (target_obj=?) and (depend_obj=? or depend_obj=?)", bound to A, B, C.
	 */
	public static void updateRefleshRelationStatic(List<String> targetList,List<String> dependObjList,List<String> dependNameList,int state,int type,Statement stmt,int projectId)throws SQLException{
		StringBuffer sqlstr= new StringBuffer();
		List<String> params = new ArrayList<String>();

		sqlstr.append("update ").append(DefaultSchema.getDatabase(projectId)).append(".tc_depends_refresh")
			.append(" set update_mode =").append(state).append(" where project_Id =")
			.append(projectId).append(" and obj_type=").append(type);
		if (targetList != null && targetList.size() > 0){
			int i=0;
			sqlstr.append(" and (");
			for (String target : targetList) {
				if (i>0) {
					sqlstr.append(" or ");
				}else{
					i++;
				}
				sqlstr.append("target_obj=?");
				params.add(target);
			}
			sqlstr.append(")");
		}
		if (dependObjList != null && dependObjList.size() > 0){
			int i=0;
			sqlstr.append(" and (");
			for (String dependObj : dependObjList) {
				if (i>0) {
					sqlstr.append(" or ");
				}else{
					i++;
				}
				sqlstr.append("depend_obj=?");
				params.add(dependObj);
			}
			sqlstr.append(")");
		}
		if (dependNameList != null && dependNameList.size() > 0){
			int i=0;
			sqlstr.append(" and (");
			for (String dependName : dependNameList) {
				if (i>0) {
					sqlstr.append(" or ");
				}else{
					i++;
				}
				sqlstr.append("depend_name=?");
				params.add(dependName);
			}
			sqlstr.append(")");
		}
        log.info(sqlstr);
        // Runs through a new PreparedStatement on stmt's Connection; stmt itself is neither
        // executed nor closed here.
        executeWithParams(stmt.getConnection(), sqlstr.toString(), params);
	}
	
	/**
	 * Instance wrapper that passes every argument unchanged to the static version.
	 */
	public void deleteRefleshRelation(List<String> targetList, String caseName, String dependObj,
			int type, Connection conn,int projectId) throws SQLException{
		deleteRefleshRelationStatic(targetList, caseName, dependObj,type,conn,projectId);
	}
	
	/**
	 * Deletes the project's refresh rows of one obj_type whose target_obj is in targetList,
	 * optionally narrowed by depend_obj and depend_name. A null or empty targetList returns before
	 * any SQL is built, so this never deletes by type alone. Only the exact empty string omits the
	 * dependObj or caseName filter.
	 */
	public static void deleteRefleshRelationStatic(List<String> targetList, String caseName, String dependObj,int type,Connection conn, int projectId) throws SQLException{
		PreparedStatement stmt = null;
		StringBuffer sqlstr= new StringBuffer();
		int i;
		if (targetList==null || targetList.size()==0) return;
		try {
			
			sqlstr.append("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".tc_depends_refresh")
				.append(" where project_id = ? and obj_type = ?");
			if (!"".equals(dependObj)) {
				sqlstr.append(" and depend_obj=?");
			}
			if (!"".equals(caseName)) {
				sqlstr.append(" and depend_name = ?");
			}
			if (targetList != null && targetList.size() > 0){
				int j=0;
				sqlstr.append(" and (");
				for (int k = 0; k < targetList.size(); k++) {
					if (j>0) {
						sqlstr.append(" or ");
					}else{
						j++;
					}
					sqlstr.append("target_obj=?");
				}
				sqlstr.append(")");
			}
	        log.info(sqlstr);
	        // Indexes 1 and 2 always take the project id and type, matching the two fixed
	        // placeholders in the WHERE clause.
	        i = 1;
	        stmt = conn.prepareStatement( sqlstr.toString());
	        stmt.setInt(i++, projectId);
	        stmt.setInt(i++, type);
	        // 参数顺序与SQL中占位符的顺序一致
	        if (!"".equals(dependObj)) {
	        	stmt.setString(i++, dependObj);
			}
	        if (!"".equals(caseName)) {
	        	stmt.setString(i++, caseName);
			}
	        for (String target : targetList) {
	        	stmt.setString(i++, target);
	        }
	        
	        log.info(sqlstr.toString());
	        stmt.execute();
		} catch (SQLException ex) {
			log.error("sql:" + sqlstr);
			log.error(ex.getMessage());
			throw ex;
		} finally {
			 if (stmt != null) stmt.close();
		}
	}
	/**
	 * Overload keyed by a single target: deletes refresh rows with that target_obj, optionally
	 * narrowed to depend_obj and to any name in caseNameList. A null or empty caseNameList adds no
	 * depend_name group. The schema name here comes from setDatabase instead of
	 * DefaultSchema.getDatabase.
	 */
	public void deleteRefleshRelation(String target, List<String> caseNameList, String dependObj,
			int type, Connection conn,int projectId) throws SQLException {
		PreparedStatement stmt = null;
		StringBuffer sqlstr= new StringBuffer();
		int i;

		try {
			
			sqlstr.append("delete from ").append(setDatabase(projectId)).append(".tc_depends_refresh")
				.append(" where project_id = ? and obj_type = ?");
			if (!"".equals(dependObj)) {
				sqlstr.append(" and depend_obj=?");
			}
			if (caseNameList != null && caseNameList.size() > 0){
				int j=0;
				sqlstr.append(" and (");
				for (int k = 0; k < caseNameList.size(); k++) {
					if (j>0) {
						sqlstr.append(" or ");
					}else{
						j++;
					}
					sqlstr.append(" depend_name = ?");
				}
				sqlstr.append(")");
			}
			// Appended after the optional groups so that its placeholder comes last, matching the
			// final setString call.
			sqlstr.append(" and target_obj=?");
	        log.info(sqlstr);
	        i = 1;
	        stmt = conn.prepareStatement( sqlstr.toString());
	        stmt.setInt(i++, projectId);
	        stmt.setInt(i++, type);
	        if (!"".equals(dependObj)) {
	        	stmt.setString(i++, dependObj);
			}
	        if (caseNameList != null) {
	        	for (String caseName : caseNameList) {
	        		stmt.setString(i++, caseName);
	        	}
	        }
	        stmt.setString(i++, target);
	        stmt.execute();
		} catch (SQLException ex) {
			log.error("sql:" + sqlstr);
			log.error(ex.getMessage());
			throw ex;
		} finally {
			 closeSession(null, stmt, null,null);
		}
		
	}
	
	/**
	 * Deletes the project's manualcase rows whose table_name is in the list, through a
	 * PreparedStatement on stmt's Connection.
	 */
	public static void removeManualCaseOfCase(List<String> tableNameList,Integer projectId,Statement stmt) throws SQLException{
		String database = DefaultSchema.getDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ").append(database).append(".manualcase WHERE project_id=").append(projectId);
		int i=0;
		sql.append(" and (");
		for (String tableName : tableNameList) {
			if (i>0) {
				sql.append(" or ");
			}else{
				i++;
			}
			sql.append("table_name=?");
		}
		sql.append(")");
		log.debug(sql);
		executeWithParams(stmt.getConnection(), sql.toString(), tableNameList);
	}
	
	/**
	 * 按tablename批量删除叶子节点数据
	 * @param nameList
	 * @param tableNameList
	 */
	public static void removeLeaf(List<String> nameList, String path, List<Integer> pkIdList, List<String> tableNameList, Integer projectId,Connection conn,String allTableName) throws SQLException {
		// One Statement is created here and closed in finally. Set and refresh rows go first, then
		// manual cases, then upload files and dataport relations for the ids in pkIdList.
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			//TC_Set相关的删除
			removeLeaf(nameList, tableNameList, projectId,conn,stmt,allTableName);
			//manual Case的删除
			removeManualCaseOfCase(tableNameList, projectId, stmt);
			
			//dataport 相关的删除
			StringBuffer pk_id = new StringBuffer();
			// Builds a text condition from integer ids; [3, 7] gives "fk_id = 3 or fk_id = 7". The
			// same buffer feeds both deletes that follow.
			for (Integer pkId : pkIdList) {
				if (pk_id.length()>0) {
					pk_id.append(" or ");
				}
				pk_id.append("fk_id = ").append(pkId);
			}
			//删除allupload_file表中的数据
			removeFileByCaseId(path, pk_id, stmt, projectId);

			//删除tc_dp_req_relation表中的数据
			removeRelationToDataport(path, pk_id, stmt, projectId);
		} finally {
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * 按tablename批量删除叶子节点数据
	 * @param nameList
	 * @param path 附件存放的路径
	 * @param removeDb 为1时删除与dataport之间的关联关系
	 * @param tableNameList
	 */
	public static void removeLeafExceptCase(List<String> nameList, String path, List<Integer> pkIdList, List<String> tableNameList, Integer projectId,int removeDb,Connection conn,String allTableName) throws SQLException {
		// Unlike removeLeaf, this skips the allTableName and manualcase deletes. Set rows are
		// removed only when tableNameList is non-empty, and file and relation removal only when
		// pkIdList is non-null and non-empty.
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			//TC_Set相关的删除
			if (tableNameList.size()>0) {
				removeLeafExceptCaseInfo(nameList, tableNameList, projectId,conn,stmt,allTableName);
			}
			
			if (pkIdList != null && pkIdList.size()>0) {
				StringBuffer pk_id = new StringBuffer();
				for (Integer pkId : pkIdList) {
					if (pk_id.length()>0) {
						pk_id.append(" or ");
					}
					pk_id.append("fk_id = ").append(pkId);
				}
				//删除allupload_file表中的数据
				removeFileByCaseId(path, pk_id, stmt, projectId);
				
				if (removeDb==1) {
					//删除tc_dp_req_relation表中的数据
					removeRelationToDataport(path, pk_id, stmt, projectId);
				}
			}
		} finally {
			if (stmt != null) stmt.close();
		}
	}
	
	
	/**
	 * 实现删除附件
	 * @param path 附件路径
	 * @param pk_id 需要删除的文件对应的fk_id条件
	 * @param stmt
	 * @param projectId
	 * @return 始终为false
	 * @throws SQLException
	 */
	protected static boolean removeFileByCaseId(String path, StringBuffer pk_id, Statement stmt, Integer projectId) throws SQLException {
		// The file paths are read before the rows are deleted because they exist only in those
		// rows. After the file_type 0 rows are gone, each file's directory under path is emptied
		// and removed.
		StringBuffer sql = new StringBuffer();
		ResultSet rset = null;
		List<String[]> deleteFile = new ArrayList<String[]>();
		try {
			String database = DefaultSchema.getDatabase(projectId);
			sql.append("SELECT filepath,filepath2,filepath3 FROM ").append(database).append(".allupload_file")
			.append(" where project_id =").append(projectId)
			.append(" and (").append(pk_id.toString()).append(") and file_type=0");
			log.info("sql:" + sql.toString());
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				String[] tmpFile = new String[3];
				// Null and empty-string columns both stay null in tmpFile, so only non-empty paths
				// are considered below.
				if (rset.getString(1) != null && !"".equals(rset.getString(1))) {
					tmpFile[0] = rset.getString(1);
				}
				if (rset.getString(2) != null && !"".equals(rset.getString(2))) {
					tmpFile[1] = rset.getString(2);
				}
				if (rset.getString(3) != null && !"".equals(rset.getString(3))) {
					tmpFile[2] = rset.getString(3);
				}
				
				deleteFile.add(tmpFile);
			}
			// With no matching rows, neither the delete nor any file removal runs.
			if (deleteFile.size()>0) {
				sql.delete(0, sql.length());
				sql.append("delete from ").append(database).append(".allupload_file")
				.append(" where project_id =").append(projectId)
				.append(" and (").append(pk_id.toString()).append(") and file_type=0");
				stmt.execute(sql.toString());
				
				for (String[] tmpFile : deleteFile) {
					// Of the three columns, the last non-null one is used.
					String tfile = null;
					for (int i = 0; i < tmpFile.length; i++) {
						if (tmpFile[i] != null) {
							tfile = tmpFile[i];
						}
					}
					if (tfile != null) {
						// The directory name is the stored value up to its first underscore; for
						// example, path /data and stored value 12_report.doc give /data/12.
						String filePath = path + "/" + tfile.substring(0, tfile.indexOf("_"));
						File file = new File(filePath);
						if (file.exists()) {
							// Only direct children are deleted before the directory itself, and
							// each delete result is ignored.
							File[] filelist = file.listFiles();
							for (int i = 0; i < filelist.length; i++) {
								filelist[i].delete();
							}
							file.delete();
						}
					}
				}
			}
		}finally{
			if (rset!=null) {
				rset.close();
			}
		}
		return false;
	}
	
	/**
	 * 删除DataPort与用例的关系
	 * @param path
	 * @param pk_id 	需要删除数据的fk_id条件
	 * @param stmt
	 * @param projectId
	 * @throws SQLException
	 */
	protected static void removeRelationToDataport(String path, StringBuffer pk_id, Statement stmt, Integer projectId) throws SQLException {
		// Deletes the project's relation rows with type 0 that match the fk_id condition built by
		// the caller.
		String database = DefaultSchema.getDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(database).append(".tc_dp_req_relation") 
			.append(" where project_id = ").append(projectId).append(" and type = ")
			.append(0).append(" and (").append(pk_id).append(")");
		log.debug("sql:" + sql.toString());
		stmt.execute(sql.toString());
	}
	
	/**
	 * For one scene (fk_id), relation type and check mode, looks up the dataport column bound to
	 * each argument name and writes the result into the arguments. One para_name placeholder is
	 * added per argument and bound in list order with the argument names. The left join keeps
	 * relation rows whose dataport row is gone.
	 */
	public void getIODataPort(List<Argument> argList,int type,int sceneId,int projectId,int checkMode,Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String database = DefaultSchema.getDatabase(projectId);
			StringBuffer condition = new StringBuffer();
			for (int k = 0; k < argList.size(); k++) {
				if (condition.length()>0) {
					condition.append(" or ");
				}
				condition.append("para_name=?");
			}
			Map<String,String[]> paramMap = new HashMap<String, String[]>();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select tcdata.name,cols_name,tc_r.pk_id,para_name from")
				.append(" (SELECT pk_id,para_name,cols_name,fk_dp_id,project_id FROM ").append(database).append(".tc_dp_req_relation ")
				.append(" where (").append(condition.toString())
				.append(") and ").append(" fk_id=").append(sceneId).append(" and project_id = ").append(projectId)
				.append(" and type=").append(type).append(" and check_mode = ").append(checkMode).append(") tc_r")
				.append(" left join ").append(database).append(".tc_dataport tcdata on tc_r.fk_dp_id = tcdata.pk_id")
				.append(" and tc_r.project_id=tcdata.project_id");
			
			stmt = conn.prepareStatement(sqlstr.toString());
			int index = 1;
			for (Argument arg : argList) {
				stmt.setString(index++, arg.getName());
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				// Keyed by the trimmed para_name; when a parameter has several rows, the last row
				// read wins. The array holds dataport name, column name and relation pk_id.
				// Rows whose dataport no longer exists have no name and are skipped.
				if (rset.getString(1) == null) {
					continue;
				}
				paramMap.put(rset.getString(4).trim(), new String[]{rset.getString(1).trim(),rset.getString(2).trim(),rset.getString(3).trim()});
			}
			// Every argument is overwritten. A matched name gets the relation pk_id and
			// "name->column"; for example, name DP1, column COL_A and pk_id 12 give id 12 and
			// value DP1->COL_A. An unmatched name gets empty strings for both.
			for (Argument arg : argList) {
				if (paramMap.containsKey(arg.getName())) {
					String[] dataPortValue = paramMap.get(arg.getName());
					arg.setDataPortId(dataPortValue[2]);
					arg.setDataportValue(dataPortValue[0].concat("->").concat(dataPortValue[1]));
				}else{
					arg.setDataPortId("");
					arg.setDataportValue("");
				}
			}
		} finally {
			this.closeSession(rset, stmt, null,null);
		}
	}
}
