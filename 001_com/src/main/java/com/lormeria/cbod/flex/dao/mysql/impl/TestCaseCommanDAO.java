/*
 * Deletes test cases and the rows that hang off them in a per-project schema, keeps the dependency
 * refresh table up to date, and loads the data-object bindings of case arguments. Table names are
 * built from ALLTABLE plus suffixes, and the schema comes from the project id. List values are
 * bound through executeWithStrings on the connection of the caller's Statement, so the deletes run
 * in the caller's transaction. The removeLeaf and removeLeafExceptCase entry points open one
 * Statement on the given connection and call the lower-level deletes in a fixed order before
 * closing it. getIODataPort reads relation rows joined with dataports and writes the results back
 * into the Argument objects.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.Argument;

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
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 公共方法
 */
public class TestCaseCommanDAO extends UserInfoDAO{
	Logger log = Logger.getLogger(TestCaseCommanDAO.class);
	/**
	 * 用例表名，如allset
	 */
	protected String ALLTABLE = null;
	/**
	 * 更新bug的fk_case_id
	 * @param nameList
	 * @param tableNameList
	 * @param projectId
	 * @param stmt
	 * @throws SQLException
	 */
	public	void updateBugTable(List<String> nameList,List<String> tableNameList,int projectId,Statement stmt) throws SQLException{
		// 参数通过占位符绑定
		/**
		 * 解除bug表 fk_case_id关系
		 */
		StringBuffer sqlstr = new StringBuffer();
		sqlstr.delete(0, sqlstr.length());
		// Bugs are unlinked rather than deleted. Each bug of the project whose fk_case_id points
		// at a case row with a matching table_name in the project's ALLTABLE table gets fk_case_id
		// set to 0. ALLTABLE must hold a table name before this runs, because a null would be
		// appended as the text null.
		sqlstr.append("update testcenter.bug_table set fk_case_id=0 where project_id=").append(projectId).append(" and fk_case_id")
				.append(" in(select pk_id from ")
				.append(setDatabase(projectId)).append(".").append(ALLTABLE)
				.append(" where project_id=")
				.append(projectId);
		// i is only a first-item flag: it becomes 1 on the first name, and every later name is
		// preceded by " or ". For two names the tail reads "and (table_name = ? or table_name =
		// ?))", and the last parenthesis closes the subquery.
		int i =0;
		sqlstr.append(" and (");
		for(String tableName:tableNameList){
			if(i>0){
				sqlstr.append(" or ");
			}else{
				i++;
			}
			sqlstr.append("table_name = ?");
		}
		sqlstr.append("))");
		// Placeholders were added in tableNameList order, which is the order executeWithStrings
		// binds them, starting at position 1.
		executeWithStrings(stmt, sqlstr.toString(), tableNameList);
	}
	/**
	 * 依次绑定字符串参数
	 * @param ps
	 * @param index 起始位置
	 * @param values
	 * @return 下一个参数位置
	 * @throws SQLException
	 */
	private int setStrings(PreparedStatement ps, int index, List<String> values) throws SQLException{
		// Binds the values to consecutive positions. Starting at 3 with two values, positions 3
		// and 4 are set and 5 is returned, so callers can bind more parameters after the list.
		for(String value:values){
			ps.setString(index++, value);
		}
		return index;
	}
	/**
	 * 在stmt所属连接上执行带字符串参数的SQL
	 * @param stmt
	 * @param sql
	 * @param values
	 * @throws SQLException
	 */
	private void executeWithStrings(Statement stmt, String sql, List<String> values) throws SQLException{
		// The SQL is prepared on the connection that owns stmt, so it runs in the caller's
		// connection and transaction. stmt itself executes nothing, and ps is closed in finally
		// even when binding or execution throws.
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		try{
			setStrings(ps, 1, values);
			ps.execute();
		}finally{
			ps.close();
		}
	}
	/**
	 * 同一个事务可以调用的用例德移除
	 * @param nameList 用例名称列表
	 * @param tableNameList 用例ID列表
	 * @param projectId 工程ID
	 * @param conn 
	 * @param stmt stmt外部传入
	 * @throws SQLException
	 */
	public void removeLeaf(List<String> nameList,List<String> tableNameList,int projectId,
			Connection conn,Statement stmt) throws SQLException {
		StringBuffer sqlstr = new StringBuffer();
		sqlstr.delete(0, sqlstr.length());
		// Case rows are deleted first, with the project id written inline and one table_name
		// placeholder per entry. removeLeafExceptCaseInfo then clears their dependent rows through
		// the same stmt.
		sqlstr.append("delete from ").append(setDatabase(projectId)).append(".").append(ALLTABLE)
				.append(" where project_id="+projectId);
		int i =0;
		sqlstr.append(" and (");
		for(String tableName:tableNameList){
			if(i>0){
				sqlstr.append(" or ");
			}else{
				i++;
			}
			sqlstr.append("table_name = ?");
		}
		sqlstr.append(")");
		executeWithStrings(stmt, sqlstr.toString(), tableNameList);
		removeLeafExceptCaseInfo(nameList,tableNameList,projectId,conn,stmt);
	}
	/**
	 * 除了移除用例本身的其它内容
	 * @param nameList 用例名称列表
	 * @param tableNameList 用例ID列表
	 * @param projectId 工程ID
	 * @param conn
	 * @param stmt 外部传入
	 * @throws SQLException
	 */
	public void removeLeafExceptCaseInfo(List<String> nameList,List<String> tableNameList,int projectId,
			Connection conn,Statement stmt) throws SQLException {
		StringBuffer sqlstr = new StringBuffer();
		try{
			StringBuffer condition = new StringBuffer();
			// One "set_name=?" is added per table name, so each of the four deletes binds the same
			// tableNameList values to its set_name placeholders.
			for(String tableName:tableNameList){
				if(condition.length()>0){
					condition.append(" or ");
				}
				condition.append("set_name=?");
			}
			// With an empty tableNameList the condition stays empty and all four deletes are
			// skipped, but the deleted-data record below is still written.
			if(condition.length()>0){
				String database = DefaultSchema.getDatabase(projectId);
				sqlstr.delete(0, sqlstr.length());
				sqlstr.append("delete from ").append(database).append(".").append(ALLTABLE).append("_set_dep")
						.append(" where project_Id = ").append(projectId)
						.append(" and (").append(condition.toString()).append(")");
				executeWithStrings(stmt, sqlstr.toString(), tableNameList);
				sqlstr.delete(0, sqlstr.length());
				// Rows whose type is 5 are kept by this delete.
				sqlstr.append("delete from ").append(database).append(".").append(ALLTABLE).append("_set_io")
						.append(" where project_Id = ").append(projectId)
						.append(" and (").append(condition.toString()).append(") and type <>").append(5);
				executeWithStrings(stmt, sqlstr.toString(), tableNameList);
				sqlstr.delete(0, sqlstr.length());
				// This table name is fixed and not derived from ALLTABLE, so the same
				// output-parameter table is cleared whatever ALLTABLE holds.
				sqlstr.append("delete from ").append(database).append(".").append("allcase_set_io_outparam")
						.append(" where project_Id = ").append(projectId)
						.append(" and (").append(condition.toString()).append(")");
				executeWithStrings(stmt, sqlstr.toString(), tableNameList);
				sqlstr.delete(0, sqlstr.length());
				// The _set rows are removed last, after their _set_dep, _set_io and
				// output-parameter rows.
				sqlstr.append("delete from ").append(database).append(".").append(ALLTABLE).append("_set")
						.append(" where project_Id = ").append(projectId)
						.append(" and (").append(condition.toString()).append(")");
				executeWithStrings(stmt, sqlstr.toString(), tableNameList);
			}
			// Code 9 is recorded when ALLTABLE is "allset" and 4 for any other value. The names go
			// through conn rather than stmt.
			if("allset".equals(ALLTABLE)){
				saveDeletedDataList(conn,9,nameList, projectId);
			}else{
				saveDeletedDataList(conn,4,nameList, projectId);
			}
		}catch(SQLException ex){
			// sqlstr still holds the last statement built, which is logged before the same
			// exception is rethrown.
			log.error("sqlstr:"+sqlstr);
			log.error(ex.getMessage());
			throw ex;
		}
	}

	/**
	 * 修改参考关系刷新状态
	 * @param targetList 目标对象
	 * @param dependObjList 依赖对象
	 * @param dependNameList 依赖对象名称
	 * @param state 刷新状态
	 * @param type 对象类型
	 * @param projectId 工程ID
	 * @param stmt 外部传入的stmt
	 * @throws SQLException
	 */ 
	public	void updateRefleshRelation(List<String> targetList,List<String> dependObjList,
			List<String> dependNameList, int state, int type, Statement stmt, int projectId) throws SQLException{
		StringBuffer sqlstr = new StringBuffer();
		List<String> params = new ArrayList<String>();
		// state and type are numbers written into the SQL text. Only list values use placeholders,
		// and they are collected in params in the same order as the placeholders.
		sqlstr.append("update ").append(setDatabase(projectId))
		.append(".tc_depends_refresh set update_mode =").append(state)
		.append(" where project_Id =").append(projectId)
		.append(" and obj_type=").append(type);
		// A null or empty list leaves out its whole filter. For example, targetList [A,B],
		// dependObjList null and dependNameList [N] give "and (target_obj=? or target_obj=?) and
		// (depend_name=?)" with params [A,B,N]. If all three lists are empty, every row of the
		// project and object type is updated.
		if(targetList!=null&&targetList.size()>0){
			int i =0;
			sqlstr.append(" and (");
			for(String target:targetList){
				if(i>0){
					sqlstr.append(" or ");
				}else{
					i++;
				}
				sqlstr.append("target_obj=?");
				params.add(target);
			}
			sqlstr.append(")");
		}
		if(dependObjList!=null&&dependObjList.size()>0){
			int i =0;
			sqlstr.append(" and (");
			for(String dependObj:dependObjList){
				if(i>0){
					sqlstr.append(" or ");
				}else{
					i++;
				}
				sqlstr.append("depend_obj=?");
				params.add(dependObj);
			}
			sqlstr.append(")");
		}
		if(dependNameList!=null&&dependNameList.size()>0){
			int i =0;
			sqlstr.append(" and (");
			for(String dependName:dependNameList){
				if(i>0){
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
		executeWithStrings(stmt, sqlstr.toString(), params);
	}
	/**
	 * 参考关系删除
	 * @param targetList
	 * @param caseName
	 * @param dependObj
	 * @param type
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public	void deleteRefleshRelation(List<String> targetList,String caseName,String dependObj,int type, Connection conn, int projectId) throws SQLException{
		// A null or empty targetList returns without deleting anything, so the target check
		// further down always passes.
		if(targetList==null||targetList.size()==0)
			return;
		PreparedStatement stmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			sqlstr.append("delete from ").append(setDatabase(projectId))
			.append(".tc_depends_refresh where project_id = ? and obj_type = ?");
			// Only the empty string drops a filter. A null dependObj or caseName still adds its
			// clause and binds null, and "= NULL" matches no row in SQL.
			if(!"".equals(dependObj)){
				sqlstr.append(" and depend_obj=?");
			}
			if(!"".equals(caseName)){
				sqlstr.append(" and depend_name = ?");
			}
			if(targetList!=null&&targetList.size()>0){
				int i =0;
				sqlstr.append(" and (");
				for(String target:targetList){
					if(i>0){
						sqlstr.append(" or ");
					}else{
						i++;
					}
					sqlstr.append("target_obj=?");
				}
				sqlstr.append(")");
			}
			log.info(sqlstr);
			// Positions 1 and 2 are always the project id and the type. With dependObj and
			// caseName both set and two targets, the bindings are 3, 4, then 5 and 6 from
			// setStrings.
			int i = 1;
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setInt(i++, projectId);
			stmt.setInt(i++, type);
			// 参数顺序与SQL中占位符顺序一致
			if(!"".equals(dependObj)){
				stmt.setString(i++, dependObj);
			}
			if(!"".equals(caseName)){
				stmt.setString(i++, caseName);
			}
			i = setStrings(stmt, i, targetList);
			stmt.execute();
		}catch(SQLException ex){
			log.error("sql:"+sqlstr);
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, stmt, null, null);
		}
	}
	/**
	 * 移除参考关系
	 * @param target 
	 * @param caseNameList
	 * @param dependObj
	 * @param type
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public	void deleteRefleshRelation(String target,List<String> caseNameList,String dependObj,int type, Connection conn, int projectId) throws SQLException{
		PreparedStatement stmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			sqlstr.append("delete from ").append(setDatabase(projectId))
			.append(".tc_depends_refresh where project_id = ? and obj_type = ?");
			if(!"".equals(dependObj)){
				sqlstr.append(" and depend_obj=?");
			}

			// Here target_obj is always required, while the case-name filter is optional. A null
			// or empty list deletes by target regardless of depend_name.
			if(caseNameList!=null&&caseNameList.size()>0){
				int i =0;
				sqlstr.append(" and (");
				for(String caseName:caseNameList){

					if(i>0){
						sqlstr.append(" or ");
					}else{
						i++;
					}
					sqlstr.append(" depend_name = ?");

				}
				sqlstr.append(")");
			}
			// The target_obj placeholder comes last in the SQL, so target is bound at the index
			// returned by setStrings, after the case names.
			sqlstr.append(" and target_obj=?");
			log.info(sqlstr);
			int i = 1;
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setInt(i++, projectId);
			stmt.setInt(i++, type);
			if(!"".equals(dependObj)){
				stmt.setString(i++, dependObj);
			}
			if(caseNameList!=null&&caseNameList.size()>0){
				i = setStrings(stmt, i, caseNameList);
			}
			stmt.setString(i++, target);
			stmt.execute();
		}catch(SQLException ex){
			log.error("sql:"+sqlstr);
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, stmt, null, null);
		}
	}
	/**
	 * 用例删除后，级联删除人工用例
	 * @param tableNameList
	 * @param projectId
	 * @param stmt
	 * @throws SQLException
	 */
	public void removeManualCaseOfCase(List<String> tableNameList,Integer projectId,Statement stmt) throws SQLException{
		String database = setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		// Manual cases are matched by table_name, with the project id written inline and one
		// placeholder per table name.
		sql.append("DELETE FROM ").append(database).append(".manualcase WHERE project_id="+projectId);
		int i = 0;
		sql.append(" and (");
		for(String tableName:tableNameList){
			if(i>0){
				sql.append(" or ");
			}else{
				i++;
			}
			sql.append("table_name=?");
		}
		sql.append(")");
		log.debug(sql);
		executeWithStrings(stmt, sql.toString(), tableNameList);
	}
	/**
	 * 同一个事务可以调用的用例德移除
	 * @param nameList  用例名称
	 * @param path 附件存储路径
	 * @param pkIdList 用例主键
	 * @param tableNameList 用例表名
	 * @param projectId 工程ID
	 * @param conn 
	 * @throws SQLException
	 */
	public void removeLeaf(List<String> nameList,String path,List<Integer> pkIdList,List<String> tableNameList,Integer projectId,Connection conn) throws SQLException {
		Statement stmt = null;
		try{
			// One Statement serves every step, and all of them run on conn. Nothing here commits,
			// so the deletes succeed or fail together with the caller's transaction.
			stmt = conn.createStatement();
			removeLeaf(nameList,tableNameList,projectId,conn,stmt);
			removeManualCaseOfCase( tableNameList, projectId, stmt);
			// Builds an inline condition such as "fk_id = 3 or fk_id = 7" from the integer keys.
			// removeRelationToDataport wraps it in parentheses.
			StringBuffer pk_id = new StringBuffer();
			for(Integer pkId:pkIdList){
				if(pk_id.length()>0){
					pk_id.append(" or ");
				}
				pk_id.append("fk_id = ").append(pkId);
			}
			removeRelationToDataport(path,pk_id,projectId,stmt);
		}finally{
			// The statement is closed even when one of the deletes throws.
			if(stmt!=null)
				stmt.close();
		}
	}
	/**
	 * 同一个事务可以调用的用例德移除
	 * @param nameList
	 * @param path 附件存储路径
	 * @param pkIdList
	 * @param tableNameList
	 * @param projectId
	 * @param removeDb 为1时同时移除数据对象关系
	 * @param conn 
	 * @throws SQLException
	 */
	public void removeLeafExceptCase(List<String> nameList,String path,List<Integer> pkIdList,List<String> tableNameList,Integer projectId,int removeDb,Connection conn) throws SQLException {
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			// Unlike removeLeaf, this keeps the ALLTABLE case rows and the manual cases, and
			// removes only the set rows and the deleted-data record.
			removeLeafExceptCaseInfo(nameList,tableNameList,projectId,conn,stmt);
			StringBuffer pk_id = new StringBuffer();
			for(Integer pkId:pkIdList){
				if(pk_id.length()>0){
					pk_id.append(" or ");
				}
				pk_id.append("fk_id = ").append(pkId);
			}
			// Relation rows are removed only when removeDb is exactly 1. Any other value leaves
			// them, although pk_id is still built.
			if(removeDb==1){
				removeRelationToDataport(path,pk_id,projectId,stmt);
			}
		}finally{
			if(stmt!=null)
				stmt.close();
		}
		
	}
	/**
	 * 附件相关删除
	 * @param path
	 * @param pk_id
	 * @param stmt
	 * @return
	 * @throws SQLException
	 */
	protected boolean removeFileByCaseId( String path, StringBuffer pk_id, Statement stmt, Integer projectId) throws SQLException{
				
		StringBuffer sql = new StringBuffer();
		ResultSet rset = null;
		List<String[]> deleteFile = new ArrayList<String[]>();
		try{
			String database = DefaultSchema.getDatabase(projectId);
			// Attachment paths are read before their rows are deleted, because the paths are
			// needed afterwards to find the directories on disk.
			sql.append("SELECT filepath,filepath2,filepath3 FROM ").append(database).append(".allupload_file where project_id =")
			.append(projectId).append(" and (").append(pk_id.toString()).append(") and file_type=0");			
			log.debug("sql:"+sql.toString());
			rset = stmt.executeQuery(sql.toString());			
			while(rset.next()){
				// Each row becomes three slots, and a null or empty column leaves its slot null.
				String[] tmpFile = new String[3];
				if(rset.getString(1)!=null&&!"".equals(rset.getString(1))){
					tmpFile[0] = rset.getString(1);
				}
				if(rset.getString(2)!=null&&!"".equals(rset.getString(2))){
					tmpFile[1] = rset.getString(2);
				}
				if(rset.getString(3)!=null&&!"".equals(rset.getString(3))){
					tmpFile[2] = rset.getString(3);
				}
				deleteFile.add(tmpFile);
			}
			sql.delete(0,sql.length());			
			sql.append("delete from ").append(database).append(".allupload_file where project_id =")
			   .append(projectId).append(" and (").append(pk_id.toString()).append(") and file_type=0");
			
			stmt.execute(sql.toString());
			
			if(deleteFile.size()>0){
				for(String[] tmpFile : deleteFile){
					String tfile=null;
					// The last non-null slot wins, so filepath3 is preferred over filepath2 and
					// filepath2 over filepath.
					for(int i=0;i<3;i++){
						if(tmpFile[i]!=null){
							tfile=tmpFile[i];
						}
					}
					if(tfile!=null){
						// The directory is the stored name up to its first underscore, under path.
						// For example, path "/data" and file "123_a.txt" give "/data/123". The
						// files inside are deleted one by one first, because File.delete only
						// removes an empty directory.
						String filePath = path + "/" + tfile.substring(0,tfile.indexOf("_"));
						File file = new File(filePath);
						if(file.exists()){
							File[] filelist = file.listFiles();
							for(int i=0;i<filelist.length;i++){
								filelist[i].delete();						
							}
							file.delete();
						}
					}
				}
			}
			return false;
			
		}catch(SQLException ex){
			log.error("sqlstr:"+sql);
			log.error(ex.getMessage());
			throw ex;
		}finally{
			// Only the result set is passed for closing, since stmt belongs to the caller.
			closeSession(rset, null, null, null);
		}	
	}
	/**
	 * 数据对象相关移除
	 * @param path
	 * @param pk_id 主键
	 * @param projectId
	 * @param stmt 外部传入
	 * @throws SQLException
	 */
	protected  void removeRelationToDataport(String path,StringBuffer pk_id,Integer projectId,Statement stmt) throws SQLException{
		/*删除关系信息*/
		StringBuffer sql = new StringBuffer();
		try{
			String database = DefaultSchema.getDatabase(projectId);
			// Only relation rows of type 0 are removed, matched by the caller's inline fk_id
			// condition.
			sql.append("delete from ").append(database)
			.append(".tc_dp_req_relation where project_id = ").append(projectId)
					.append(" and type = 0 and (").append(pk_id).append(")");
			stmt.execute(sql.toString());

		}catch(SQLException ex){
			log.error(new StringBuilder("sql:").append(sql).toString());
			log.error(ex.getMessage());
			throw ex;
		}
	}
	/**
	 * 获取参数所绑定的对象
	 * @param IOArgument
	 * @param type 参数型编类别
	 * @param sceneId
	 * @param projectId
	 * @param checkMode
	 * @param conn
	 * @throws SQLException
	 */
	public void getIODataPort(List<Argument> IOArgument,int type,int sceneId,int projectId,int checkMode,Connection conn) throws SQLException{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Map<String,String[]> paramMap = null;
		try{
			StringBuffer condition = new StringBuffer();
			// One para_name placeholder is added per argument and bound in IOArgument order
			// further down.
			for(Argument arg : IOArgument){
				if(condition.length()>0){
					condition.append(" or ");
				}
				condition.append("para_name=?");
			}
			StringBuffer sqlstr = new StringBuffer();
			// The subquery picks the relation rows for the scene (fk_id), project, type and check
			// mode. The left join adds the dataport name where the dataport's pk_id and project
			// match.
			sqlstr.append("select tcdata.name,cols_name,tc_r.pk_id,para_name,bind_desc from")
			.append(" (SELECT pk_id,para_name,cols_name,fk_dp_id,project_id,bind_desc FROM ")
			.append(DefaultSchema.getDatabase(projectId)).append(".tc_dp_req_relation ")
			.append(" where (").append(condition).append(") and ")
					.append(" fk_id=").append(sceneId).append(" and project_id = ").append(projectId)
					.append(" and type=").append(type).append(" and check_mode = ").append(checkMode).append(") tc_r")
					.append(" left join ").append(DefaultSchema.getDatabase(projectId)).append(".tc_dataport tcdata on tc_r.fk_dp_id = tcdata.pk_id and tc_r.project_id=tcdata.project_id");
			stmt = conn.prepareStatement(sqlstr.toString());
			int index = 1;
			for(Argument arg : IOArgument){
				stmt.setString(index++, arg.getName());
			}
			rset = stmt.executeQuery();
			while(rset.next()){
				// Rows whose dataport no longer exists have no name and are skipped.
				if(rset.getString(1) == null) continue;
				// paramMap is created on the first usable row, so null means no argument matched.
				if(paramMap==null)
					paramMap = new HashMap<String, String[]>();
				// The map is keyed by para_name, and a later row with the same parameter name
				// replaces an earlier one. For example, dataport "orders" with column "id" stores
				// {"orders->id", relation pk_id, bind_desc}.
				paramMap.put(rset.getString(4), new String[]{rset.getString(1).concat("->").concat(rset.getString(2)),rset.getString(3),rset.getString(5)});
			}
			String[] values = null;
			// Every argument is overwritten. A match sets the id, value and description, and
			// otherwise all three become empty strings, so no values left from an earlier call
			// remain.
			for(Argument arg : IOArgument){
					if(paramMap!=null&&paramMap.containsKey(arg.getName())){
						values = paramMap.get(arg.getName());
						arg.setDataPortId(values[1]);
						arg.setDataportValue(values[0]);
						arg.setDescription(values[2]);
					}else{
						arg.setDataPortId("");
						arg.setDataportValue("");
						arg.setDescription("");
					}
			}
		}finally{
			closeSession(rset, stmt, null, null);
		}
	}
	
	public Vector<Role> getAllRoleUsers(Integer projectid) throws SQLException{
		Session session = openSession();
		Vector<Role> vtor = null;
		Connection conn = null;
		try{
			conn = session.connection();
		}finally{
				closeSession(session);
		}
		return vtor;
	}	
}
