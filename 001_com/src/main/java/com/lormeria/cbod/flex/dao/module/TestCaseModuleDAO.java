/*
 * Inserts and deletes rows in the per-project tables allcase_set, allcase_set_dep and
 * allcase_set_io, naming the schema through DefaultSchema.getDatabase(projectId). The public
 * synchronized operator methods choose an action from flag and pass the caller's lists, condition,
 * Connection and Statement to a private worker. Insert workers build one PreparedStatement, bind a
 * row for each case-and-item pair, and send batches every 50 rows, then send the remainder. Delete
 * workers run one SQL string on the caller's Statement, limited to the project and to the caller's
 * condition. The caller owns the Connection and Statement; only the PreparedStatements created
 * here are closed.
 */
package com.lormeria.cbod.flex.dao.module;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AllcaseSet;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TestCaseModuleDAO {
	/**
	 * Every SQL string is logged at info level before it runs.
	 */
	static Logger log = Logger.getLogger(TestCaseModuleDAO.class);
	
	/**
	 * Flag 0 inserts the cross product of caseList and setList; any other value deletes rows
	 * matching condition, so condition is ignored on insert and the lists are ignored on delete.
	 */
	public synchronized void operatorAllcaseSet(List<Allcase> caseList,List<AllcaseSet> setList,String condition,Integer projectId,
							Connection conn,Statement stmt,int flag) throws SQLException{
		if(flag == 0)
			addAllcaseSet(caseList,setList,projectId,conn);
		else 
			removeAllcaseSet(condition,projectId,stmt);
	}
	/**
	 * Flag 0 inserts dependencies for every case; any other value deletes by condition.
	 */
	public synchronized void operatorAllcaseSetDep(List<Allcase> caseList,List<String[]> dependList,String condition,int projectId,
			Connection conn,Statement stmt,int flag) throws SQLException{
		if(flag == 0)
			addAllcaseSetDep(caseList,dependList,projectId,conn);
		else 
			removeAllcaseSetDep(condition,projectId,stmt);
	}

	/**
	 * Flag 0 inserts every argument for every case, 1 deletes filtered by type, 2 merges argList
	 * alone into grouped rows; any other flag does nothing.
	 */
	public synchronized void operatorAllcaseSetIo(List<Allcase> caseList,List<Argument> argList,Integer type,String condition,Integer projectId,
			Connection conn,Statement stmt,int flag) throws SQLException{
		if(flag == 0)
				addAllcaseCaseIo(caseList,argList,projectId,conn);
		else if(flag == 1)
				removeAllcaseSetIo(condition,type,projectId,stmt);
		else if(flag == 2)
			addAllcaseCaseIo(argList,projectId,conn);
	}
	public synchronized void operatorManualCase(List<Allcase> caseList,List<ManualCase> manualList,String condition,Integer projectId,
			Connection conn,Statement stmt,int flag) throws SQLException{
		
	}
	private void removeAllcaseSet(String condition, Integer projectId, Statement stmt) throws SQLException{
		StringBuffer sqlstr = new StringBuffer();
		try{
			// The condition is wrapped in parentheses so that an OR inside it cannot escape the
			// project_Id filter; a null condition throws NullPointerException at toString.
			sqlstr.append("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".allcase_set where project_Id = ")
					.append(projectId).append(" and (").append(condition.toString()).append(")");
			log.info(sqlstr.toString());
			stmt.execute(sqlstr.toString());
		}catch(SQLException ex){
			throw ex;
		}
	}
	/**
	 * One row is written per case and set pair, so 3 cases and 4 sets give 12 rows; project_id is
	 * written into the SQL text rather than bound.
	 */
	private void addAllcaseSet(List<Allcase> caseList,List<AllcaseSet> setList,Integer projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try {
			int count = 0;
			StringBuffer sql = new StringBuffer();
			sql.append("insert into "+DefaultSchema.getDatabase(projectId)+".allcase_set")
				.append(" (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,set_name,fk_com_id)")
				.append(" values (").append(projectId).append(",?,?,?,?,'',?,?,'',?,0,?,?)");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for(Allcase ac : caseList){
				for(AllcaseSet acs : setList){
					pstmt.setString(1,acs.getCaseName());
					pstmt.setString(2,acs.getClazz());
					pstmt.setInt(3,acs.getCaseType());
					pstmt.setString(4,acs.getCaseRole());
					pstmt.setString(5,ac.getTableName());
					pstmt.setInt(6,acs.getWlAction());
					pstmt.setString(7,acs.getDescrption());
					// set_name receives the case's table name, the same value bound to table_name.
					pstmt.setString(8,ac.getTableName());
					pstmt.setInt(9,acs.getFkComId());
					pstmt.addBatch();
					count ++;
					// With 120 rows, batches go out at rows 50 and 100, and the last 20 wait for
					// the executeBatch after the loops.
					if((count % 50) == 0){
						pstmt.executeBatch();
						count = 0;
					}
				}
			}
			pstmt.executeBatch();
			
		} catch (SQLException ex) {
			throw ex;
		}finally{
			// Only the statement made here is closed; the caller's connection stays open.
			if(pstmt != null)
				pstmt.close();
		}
	}
	private void addAllcaseSetDep(List<Allcase> caseList,List<String []> dependList,Integer projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try {
			int count = 0;
			StringBuffer sql = new StringBuffer();
			sql.append("insert into "+DefaultSchema.getDatabase(projectId)+".allcase_set_dep")
				.append("(project_id,case_name,depend,set_name) values (").append(projectId).append(",?,?,?)");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for(Allcase ac : caseList){
				// Each array must hold at least two entries: index 0 is case_name and index 1 is
				// depend; set_name comes from the case.
				for(String []values : dependList){
					pstmt.setString(1,values[0]);
					pstmt.setString(2,values[1]);
					pstmt.setString(3,ac.getTableName());
					pstmt.addBatch();
					count ++;
					if((count % 50) == 0){
						pstmt.executeBatch();
						count = 0;
					}
				}
			}
			pstmt.executeBatch();
			
		} catch (SQLException ex) {
			throw ex;
		}finally{
			if(pstmt != null)
				pstmt.close();
		}
	}
	
	
	private void removeAllcaseSetDep(String condition, Integer projectId, Statement stmt) throws SQLException{
		StringBuffer sqlstr = new StringBuffer();
		try{
			sqlstr.append("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".allcase_set_dep where project_Id = ")
					.append(projectId).append(" and (").append(condition.toString()).append(")");
			log.info(sqlstr.toString());
			stmt.execute(sqlstr.toString());
		}catch(SQLException ex){
			throw ex;
		}
	}
	
	private void removeAllcaseSetIo(String condition, Integer type, Integer projectId, Statement stmt) throws SQLException{
		try{
			StringBuffer sql = new StringBuffer().append("delete from "+DefaultSchema.getDatabase(projectId)+".allcase_set_io where project_id=").append(projectId);
			// A type of 0 limits the delete to rows of type 5, and any other value to all other
			// types; a null type throws on unboxing.
			if(type == 0)
				sql.append(" and type =").append(5);
			else 
				sql.append(" and type != ").append(5);
			sql.append(" and (").append(condition.toString()).append(")");
			log.info(sql.toString());
			stmt.execute(sql.toString());
		}catch(SQLException ex){
			throw ex;
		}
	}
	
	private void addAllcaseCaseIo(List<Allcase> caseList,List<Argument> argList,Integer projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			int count = 0;
			StringBuffer sql = new StringBuffer();
			// No column list is given, so the values follow the table's column order: project_id,
			// five bound values, a literal 0, then table name and sequence.
			sql.append("insert into "+DefaultSchema.getDatabase(projectId)+".allcase_set_io values (").append(projectId).append(",?,?,?,?,?,0,?,?)");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			int seq = 1;
			for(Allcase ac : caseList){
				// Sequence restarts for each case, so each case's arguments are numbered 1 to n in
				// argList order.
				seq = 1;
				for(Argument arg : argList){
					pstmt.setInt(1, arg.getType());
					pstmt.setString(2, arg.getName());
					pstmt.setString(3,arg.getAssign());
					pstmt.setString(4,arg.getValue().toString());
					pstmt.setString(5,arg.getDescription());
					pstmt.setString(6, ac.getTableName());
					pstmt.setInt(7,seq ++);
					pstmt.addBatch();
					count ++;
					if((count % 50) ==0){
						pstmt.executeBatch();
						count = 0;
					}
				}
			}
			pstmt.executeBatch();
			
		}catch(SQLException ex){
			throw ex;
		}finally{
			if(pstmt != null)
				pstmt.close();
		}
	}
	
	/**
	 * 按集合名和用例名合并参数（值和字段以 '\0' 分隔），然后插入 allcase_set_io
	 * @param argList
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	private void addAllcaseCaseIo(List<Argument> argList,Integer projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			List<Argument> newArgList = new ArrayList<Argument>();
			String tableName = null;
			String caseName = null;
			Argument newArg = null;
			StringBuffer valueSb = new StringBuffer();
			StringBuffer fieldSb = new StringBuffer();
			int sequence = 1;
			Argument arg = null;
			// Arguments of one set and one case name must be adjacent; a set or case seen again
			// later starts a new group. For set A with login.user, login.pwd, logout.x, then set B
			// with login.user, the groups are A/login seq 1, A/logout seq 2, B/login seq 1.
			for(int i = 0; i < argList.size(); i ++){
				arg = argList.get(i);
				// The case name is the text before the first dot; a name without a dot makes
				// substring throw StringIndexOutOfBoundsException.
				String tmpName = arg.getName().substring(0,arg.getName().indexOf("."));
				// A new set closes the pending group, if one exists, and resets the sequence to 1.
				if(tableName == null ||  !tableName.equals(arg.getSetName())){
					sequence = 1;
					if(tableName != null){
						// The trailing separator is dropped, so two values v1 and v2 are stored as
						// v1, '\0', v2.
						newArg.setValue(valueSb.substring(0,valueSb.length()-1));
						newArg.setDescription(fieldSb.substring(0,fieldSb.length()-1));
						newArgList.add(newArg);
					}
					newArg = new Argument();
					// Post-increment gives this group 1 and leaves the counter at 2 for the next
					// case in the same set.
					newArg.setSequence(sequence ++);
					System.out.println(sequence);
					newArg.setSetName(arg.getSetName());
					newArg.setName(tmpName);
					valueSb.delete(0, valueSb.length());
					fieldSb.delete(0,fieldSb.length());
					caseName = tmpName;
					tableName = arg.getSetName();
				}else{
					// Within the same set, a new case name closes the group and keeps counting the
					// sequence.
					if(!caseName.equals(tmpName)){
						newArg.setValue(valueSb.substring(0,valueSb.length()-1));
						newArg.setDescription(fieldSb.substring(0,fieldSb.length()-1));
						newArgList.add(newArg);
						newArg = new Argument();
						newArg.setSequence(sequence ++);
						newArg.setSetName(arg.getSetName());
						newArg.setName(tmpName);
						valueSb.delete(0, valueSb.length());
						fieldSb.delete(0,fieldSb.length());
						caseName = tmpName;
					}
				}
				// Values and field names are appended in step, so the nth value lines up with the
				// nth field name.
				valueSb.append(StringUtil.getStringValue2(arg.getValue().toString())).append('\0');
				fieldSb.append(arg.getName().substring(arg.getName().indexOf(".")+1)).append('\0');
			}
			
			// Flushes the last group; an empty argList leaves the buffer empty, so no group is
			// added and no rows are inserted.
			if(valueSb.length() > 0){
				newArg.setValue(valueSb.substring(0,valueSb.length()-1));
				newArg.setDescription(fieldSb.substring(0,fieldSb.length()-1));
				newArgList.add(newArg);
			}
			int count = 0;
			StringBuffer sql = new StringBuffer();

			// MySQL's insert ignore skips rows that clash with an existing key instead of failing
			// the batch.
			sql.append("insert ignore into "+DefaultSchema.getDatabase(projectId)+".allcase_set_io values (").append(projectId).append(",?,?,?,?,?,0,?,?)");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for(Argument arg1: newArgList){
					// Grouped rows always use type 4 and an empty assign; the description column
					// holds the joined field names.
					pstmt.setInt(1, 4);
					pstmt.setString(2, arg1.getName());
					pstmt.setString(3,"");
					pstmt.setString(4,arg1.getValue().toString());
					pstmt.setString(5,arg1.getDescription());
					pstmt.setString(6, arg1.getSetName());
					pstmt.setInt(7,arg1.getSequence());
					pstmt.addBatch();
					count ++;
					if((count % 50) ==0){
						pstmt.executeBatch();
						count = 0;
					}
				}
			pstmt.executeBatch();
			
		}catch(SQLException ex){
			throw ex;
		}finally{
			if(pstmt != null)
				pstmt.close();
		}
	}
	
	private void removeManualCase(String condition, Integer type, Integer projectId, Statement stmt) throws SQLException{
		
	}
	
	
	/**
	 * Like the per-case argument insert above, but the sequence comes from each argument rather
	 * than being renumbered for each case.
	 */
	private void addManualCase(List<Allcase> caseList,List<Argument> argList,Integer projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			int count = 0;
			StringBuffer sql = new StringBuffer();
			sql.append("insert into "+DefaultSchema.getDatabase(projectId)+".allcase_set_io values (").append(projectId).append(",?,?,?,?,?,0,?,?)");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for(Allcase ac : caseList){
				for(Argument arg : argList){
					pstmt.setInt(1, arg.getType());
					pstmt.setString(2, arg.getName());
					pstmt.setString(3,arg.getAssign());
					pstmt.setString(4,arg.getValue().toString());
					pstmt.setString(5,arg.getDescription());
					pstmt.setString(6, ac.getTableName());
					pstmt.setInt(7,arg.getSequence());
					pstmt.addBatch();
					count ++;
					if((count % 50) ==0){
						pstmt.executeBatch();
						count = 0;
					}
				}
			}
			pstmt.executeBatch();
			
		}catch(SQLException ex){
			throw ex;
		}finally{
			if(pstmt != null)
				pstmt.close();
		}
	}
	
}
