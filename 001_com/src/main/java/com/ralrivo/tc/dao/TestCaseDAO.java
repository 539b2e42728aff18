/*
 * Reads and writes test-case data over JDBC: a project-scoped tree of groups and cases in the
 * table named by allTableName, each case's components in its "_set" table with "_set_dep"
 * dependency and "_set_io" argument rows, manual steps in manualcase, and links to scenes,
 * requirements, roles, runs, reviews and uploaded files. Many methods parse projectId to int and
 * concatenate it into the SQL, binding the remaining values as parameters. Methods that take a
 * Connection generally leave commit and rollback to the caller. The session-based overloads near
 * the end open a connection, delegate to those methods and close it. Failure handling differs per
 * method: some print and return an empty, false or null result, others rethrow.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.FormBean.TreeNode;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Uses log, allTableName, session, username and helpers such as getUserDataConditionSqlBuffer,
 * addCaseData, removeCaseData, addRefleshRelation and updateRefleshRelation, none of which are
 * declared here, so they come from the superclass chain. Most public methods exist twice: one form
 * works on a caller-supplied Connection or Statement, and an overload borrows a connection from
 * session, several of them committing before closing it.
 */
public class TestCaseDAO extends TestDAO implements ITestCaseDAO {
	private String sourceDB;
	/**
	 * When non-null, getCasesCount prefixes its table name with this value and a dot, so the count
	 * reads from that database or schema.
	 */
	private String runtimeDB;


	


	/**
	 * Empty: the project id is passed into each data method as a String and parsed there instead.
	 */
	@Override
	public void setProjectId(String projectId) {

	}

   @Override
   public void setUserName(String userName)
   {
   }
   
	/**
	 * Sets the base table to "ALLCASE"; fillTestCase and removeGroupleaf build the "_set",
	 * "_set_dep" and "_set_io" table names by appending to it, so changing it moves those
	 * dependent tables too.
	 */
	public TestCaseDAO() throws Exception {
		super();
		this.log = Logger.getLogger(TestCaseDAO.class);
		this.allTableName = "ALLCASE";
		
	}

	/**
	 * Returns the number of rows with a non-null case_name in the table named by tempSet, which is
	 * concatenated into the SQL as an identifier. A missing result row or any SQLException yields
	 * 0.
	 */
	@Override
	public int getCasesCount(String tempSet, Connection conn,String projectId) {
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			stmt = conn.createStatement();
			// With runtimeDB "rt" and tempSet "run1" the query reads from "rt.run1".
			if (runtimeDB != null)
				tempSet = runtimeDB + "." + tempSet;
			sqlstr = "select count(case_name) from " + tempSet;
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			// count(column) skips NULLs, so rows whose case_name is NULL are not counted.
			return rset.next() ? rset.getInt(1) : 0;
		} catch (SQLException se) {
			se.printStackTrace();
			return 0;
		} finally {
			// If createStatement threw, stmt and rset are null; the resulting
			// NullPointerExceptions are absorbed by these empty catches so the finally block never
			// replaces the return value.
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * @param name
	 *            :要装载的测试用例名(组名)
	 * @param set
	 *            :装载用例要填入的结构,如果为空,则自动填充新的结构
	 * @return 填充好的TestSet
	 */
	@Override
	public TestSet fillTestCase(String name, String table, TestSet set,
			Connection conn,String projectId) {
		// Works in two queries: first it resolves the ALLCASE row whose TABLE_NAME matches table
		// and copies its table name, version and scene id into the set; then it loads the set's
		// component rows from the "_set" table. Returns null when name is null or the resolved
		// table is blank; on SQLException it shows a modal error dialog and returns the set as
		// filled so far.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sqlstr=new StringBuffer();
		if (name == null)
			return null;
		TestSet testSet = null;
		// Reusing the caller's set lets callers keep their reference; its name is overwritten and
		// its case list is cleared below before refilling.
		if (set != null) {
			testSet = set;
		} else {
			testSet = new TestSet();
		}
		testSet.setName(name);
		try {
			// Integer.parseInt throws NumberFormatException for a non-numeric projectId; that is
			// not an SQLException, so it escapes this method after the finally block runs.
			sqlstr.append("SELECT TABLE_NAME,VERSION,FK_SCENE_ID FROM").append(" ").append(this.allTableName)
				.append(" WHERE project_id =").append(Integer.parseInt(projectId))
				.append(" and TABLE_NAME=?");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, table);
			rs = stmt.executeQuery();
			// When no ALLCASE row matches, table keeps the caller's value and the second query
			// still runs with it; the set's version and scene id are left unchanged.
			if (rs!=null&&rs.next()) {
				table=rs.getString(1);
				testSet.setTableName(table);
				testSet.setVersion(rs.getString(2));
				testSet.setFk_scene_id(rs.getInt(3));
				rs.close();
			}

			// A null or whitespace-only table returns null instead of the set; the finally block
			// still closes the statement.
			if (table != null && !table.trim().equals("")) {
				// typeTest becomes "ALLCASE_set", which addComponentToCase, updateComponentInCase
				// and removeComponentInCase use as the set table and as the base of its "_dep" and
				// "_io" names.
				testSet.setTypeTest(this.allTableName+"_set");
				testSet.setSetName(table);
				// The left join keeps cases whose fk_com_id matches no component; their protype
				// and runnerid come back as SQL NULL. Rows are ordered first by wl_action, the
				// sequence number addComponentToCase assigns, then by type and name.
				sqlstr
				.delete(0, sqlstr.length())
				.append(
						"SELECT a.case_name name,b.modulename protype,a.case_type type,a.case_role role,a.case_data data,a.wl_action wlaction,a.wl_case wlcase,a.description descrp,a.version ver,b.runnerid runnerid,b.scriptname,a.fk_com_id FROM ")
						.append(testSet.getTypeTest()).append(" a left join component b on a.fk_com_id = b.pk_id ")
						.append("and a.project_id=b.project_id").append(" where a.project_id=").
						append(Integer.parseInt(projectId)).append(" and set_Name=?")
						.append(
								" order by wl_action,case_type,case_name");
				// Clearing before the loop keeps a reused TestSet from accumulating duplicate
				// cases.
				testSet.removeAllCases();
				log.info("sql:"+sqlstr.toString());
				// The first statement is closed before pstmt is replaced; the finally block closes
				// whichever statement stmt holds when it runs.
				stmt.close();
				stmt = conn.prepareStatement(sqlstr.toString());
				stmt.setString(1, testSet.getSetName());
				rs = stmt.executeQuery();
				while (rs != null && rs.next()) {
					// Every row becomes a ComponentTreeNode with type fixed at 2, whatever
					// case_type holds.
					AbstractCase tcase = new ComponentTreeNode(rs
							.getString("name"));
					tcase.setType(2);
					tcase.setClazz(rs.getString("protype"));
					tcase.setRole(rs.getString("role"));
					tcase.setWlAction(rs.getInt("wlaction"));
					tcase.setDataName(rs.getString("data"));
					tcase.addWlCases(rs.getString("wlcase"));
					tcase.setVersion(rs.getString("ver"));
					tcase.setDescription(rs.getString("descrp"));
					// getInt returns 0 for SQL NULL, so both a runnerid of 0 and a case with no
					// matching component map to WL type -1.
					if(rs.getInt("runnerid")==0){
						tcase.setWLType(-1);
					}else{
						tcase.setWLType(rs.getInt("runnerid"));
					}
					tcase.setFk_com_id(rs.getInt("fk_com_id"));
					
					testSet.addCase(tcase);
				}
			} else {

				return null;
			}
		} catch (SQLException se) {
			se.printStackTrace();
			// showConfirmDialog is modal, so the calling thread blocks until the user dismisses
			// it; afterwards the partially filled set is returned rather than null.
			JOptionPane.showConfirmDialog(null, "Query Failed\n\n"
					+ se.getLocalizedMessage(), "Error", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return testSet;

	}

	
	/**
	 * Builds a Vector from the ALLCASE rows whose RQID equals id. flag 0 yields one TestSet per
	 * row; flag 1 yields two entries per row, the case name followed by a state label; any other
	 * flag yields an empty vector. Exceptions are logged and whatever was collected is returned.
	 */
	public Vector initCaseList(int id, int flag, Connection conn,String projectId) {
		Vector vector = new Vector();
		Statement stmt = null;
		ResultSet rset = null;
		try {
			// A stored state code is used directly as an index into this array, so only codes 0 to
			// 5 have a label; indexes 0, 1 and 5 hold the same text.
			String[] state_names = { "未执行", "未执行", "执行成功", "执行失败", "校验错误","未执行" };
			Map<String, Integer> map_casestate = new HashMap<String, Integer>();
			String exeStr = null;
			stmt = conn.createStatement();
			// Ordering by finish ascending means later runs are read last and overwrite earlier
			// entries in the map, so each key ends with the state from its most recently finished
			// run.
			exeStr = "SELECT c.case_clazz,c.state FROM allrun a, allrun_caselog c"
	            + " where a.project_id = c.project_id and a.runtimetable = c.runname and c.type=0 order by a.finish asc";
            log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			while (rset.next()) {
				String caseName = rset.getString(1);
				int caseState = rset.getInt(2);
				// Example: rows ("login", 3) then ("login", 2) leave map_casestate holding login
				// -> 2.
				map_casestate.put(caseName, caseState);
			}
			exeStr = "select * from allcase where project_id="+Integer.parseInt(projectId)+" and RQID = " + id;
			log.info(exeStr);
			// Re-executing on the same Statement closes the first ResultSet, as JDBC requires; the
			// run-state map has already been fully read at this point.
			rset = stmt.executeQuery(exeStr);
			if (flag == 0) {
				while (rset.next()) {
					TestSet node = new TestSet(rset.getString("group_name"),
							rset.getString("name"), rset.getString("table_name"));
					node.setDescription(rset.getString("description"));
					vector.add(node);
				}
			}
			if (flag == 1) {
				while (rset.next()) {
					String caseName = rset.getString("name");
					vector.add(caseName);
					// The lookup uses the ALLCASE name against keys taken from case_clazz, so only
					// cases whose name equals a logged case_clazz get a real state; all others get
					// the label at index 0.
					Integer state = map_casestate.get(caseName);
					if (state == null) {
						vector.add(state_names[0]);
					} else {
						int st = state.intValue();
						vector.add(state_names[st]);
					}
				}
			}
		} catch (Exception e) {
			log.error("initCaseList " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Closing the Statement also closes its current ResultSet under JDBC, which is why
			// rset is not closed separately here.
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return vector;
	}


	/**
	 * 根据Id 新增场景关联用例
	 * 
	 * @param tablename
	 * @param casename
	 * @param sceneId
	 * @param conn
	 * @param projectId 
	 */
	public void addCaseBySceneId(String tablename, String casename,
			Integer sceneId, Connection conn,Integer projectId) {
		// Inserts one tc_scene_case row linking the case table and case name to the scene.
		// projectId and sceneId are concatenated as text, so a null Integer becomes the SQL
		// literal NULL; failures are logged and swallowed, and nothing is committed here.
		PreparedStatement stmt = null;
		try {
			StringBuffer sbSQL= new StringBuffer();	
			sbSQL.append("insert into tc_scene_case( project_id,scene_id,case_table_name,case_name)");
			sbSQL.append(" values (" + projectId + "");
			sbSQL.append("," + sceneId + "");
			sbSQL.append(",?,?)");
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setString(1, tablename);
			stmt.setString(2, casename);
			stmt.executeUpdate();
			log.info(sbSQL.toString());
		} catch (Exception ex) {
			log.error("addCaseBySceneId 新增场景关联用例" + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}

	}
	/**
	 * 根据Id 修改覆盖度
	 * @param conn
	 * @param projectId
	 * @param sceneId
	 * @return
	 */
	public boolean updateReqCoverage(Connection conn, Integer projectId, Integer sceneId) {
		  // Marks as covered (covered = 1) every requirement of the project that tc_req_scene
		  // links to the scene whose pk_id is sceneId. Returns false only when an exception is
		  // caught; otherwise true, whether or not any row changed.
		  PreparedStatement pst = null;
		  boolean result = false;
		  try {
			  StringBuffer sbSQL= new StringBuffer();	
				sbSQL.append(" update requirement set covered = ? where project_id = ? and rqId in  ");
		        sbSQL.append(" ( select fk_req_id from tc_req_scene where project_id =? and pk_id =?)  ");
		        pst = conn.prepareStatement(sbSQL.toString());
		        pst.setInt(1, 1);
				pst.setInt(2, projectId);
				pst.setInt(3, projectId);
				pst.setInt(4, sceneId);
			  int affectedRows = pst.executeUpdate();
		      if (affectedRows > 0)
		         result = true;
		    } catch (Exception ex) {
		    	log.error("updateReqCoverage 修改覆盖度" + ex.getMessage());
		        ex.printStackTrace();
		        return false;
		    } finally {
				try {
					if (pst != null) {
						 pst.close();
					}
				} catch (Exception e) {
				}
			}
			  return true;
	}
	/**
	 * 根据Id 删除场景关联用例
	 * 
	 * @param tableName
	 * @param projectid
	 * @param sceneId
	 * @param conn
	 */
	public boolean deleteCaseBySceneId(String tableName, String projectid,
			int sceneId, Connection conn) {
		// Deletes the scene's tc_scene_case rows for one case table. Returns false for any
		// exception, including a non-numeric projectid, because the parse sits inside the try
		// block.
		PreparedStatement stmt = null;
		try {
			
			String deleteStr = "delete from tc_scene_case where project_id="+Integer.parseInt(projectid)+" and scene_id="
			 + sceneId + " and case_table_name=?";
			log.info(deleteStr);
			stmt = conn.prepareStatement(deleteStr);
			stmt.setString(1, tableName);
			stmt.execute();
		} catch (Exception ex) {
			log.error("deleteCaseByRq 删除场景关联用例" + ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
		return true;

	}
	
	
	
	@Override
	public void deleteRqid(String casename, Connection conn,String projectId) {
		// Detaches every ALLCASE row of the project with this name from its requirement by setting
		// rqid to -1; rows in all groups are affected because only name is matched. Errors are
		// printed and swallowed.
		PreparedStatement stmt = null;
		try {
			String updateStr = null;
			int id = -1;
			updateStr = "update allcase set rqid = '" + id + "'"
					+ " where project_id="+Integer.parseInt(projectId)+" and name = ?";
			log.info(updateStr);
			stmt = conn.prepareStatement(updateStr);
			stmt.setString(1, casename);
			stmt.executeUpdate();
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean copyCaseDepend(String targetSetName, String sourceSetName,
			Connection conn, int projectId) throws Exception {
		
		// Duplicates each allCase_set row of the source set inside the same table under the target
		// set name, keeping project, component fields, state, flag and fk_com_id. Returns true
		// once the statement runs, even if zero rows were copied; exceptions are printed and
		// reported as false. Running it twice for the same pair inserts the rows twice.
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret=false;
		try{
			sqlSb = new StringBuffer();
			
			sqlSb.append("insert into allCase_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
			sqlSb.append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ");
			sqlSb.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			sqlSb.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ");
			sqlSb.append(" from allCase_set a  "); 
			sqlSb.append(" where a.project_id = ?");
			sqlSb.append(" and a.set_Name = ? ");
			log.info(sqlSb.toString());
			pstmt=conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, sourceSetName);
			pstmt.executeUpdate();
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				if(pstmt!=null)
					pstmt.close();
			}catch(Exception e){
			}
		}
		
		return ret;
		
	}
	
	@Override
	public boolean copyCaseIO(String targetSetName, String sourceSetName,
			Connection conn, int projectId) throws Exception {
		
	    
	    
	    // Copies the "_io" argument rows of the source set to the target set name. The join to
	    // allcase limits the copy to sets with a matching allcase table_name; if several allcase
	    // rows share that table_name, each argument row is copied once per match. Returns true
	    // after the insert runs, false on any exception.
	    PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret=false;
		try{
			sqlSb = new StringBuffer();
			
			sqlSb.append("insert into allcase_set_io "); 
			sqlSb.append(" (project_id,type,name,assign,value,state,set_name) ");
			sqlSb.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allcase_set_io a,allcase b "); 
			sqlSb.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			sqlSb.append(" and  a.project_id  = ? and a.set_name = ?  ");
			log.info(sqlSb.toString());
			pstmt=conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, sourceSetName);
			
			pstmt.executeUpdate();
			ret = true;
		}catch(Exception e){
		  e.printStackTrace();
		}
		finally{
			try{
				if(pstmt!=null)
					pstmt.close();
			}catch(Exception e){
			}
		}
		
		return ret;
		
	    
	}
	
	
	@Override
	public boolean copyManualCase(String targetGroup, String targetName,
            String sourceSetName, Connection conn, int projectId)
            throws Exception {
        
        
        // Copies every manual step of the source table under table_name targetGroup, keeping
        // sequence, content, expected result, precondition, original creation date, designer and
        // audit fields. Returns true on success, false after a printed exception.
        PreparedStatement pstmt = null;
        StringBuffer sqlSb = null;
        boolean ret=false;
        try{
            sqlSb = new StringBuffer();
            
            sqlSb.append("insert into manualcase ");
            sqlSb.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date) ");
            sqlSb.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  "); 
            sqlSb.append(" manualcase m where m.project_id  = ? and m.table_name = ?  ");
            log.info(sqlSb.toString());
            pstmt=conn.prepareStatement(sqlSb.toString());
            pstmt.setString(1, targetGroup);
            pstmt.setInt(2, projectId);
            pstmt.setString(3, sourceSetName);
            
            pstmt.executeUpdate();
            ret = true;
        }catch(Exception e){
          e.printStackTrace();
        }
        finally{
            try{
                if(pstmt!=null)
                    pstmt.close();
            }catch(Exception e){
            }
        }
        
        return ret;
       }
	
	
	@Override
	public void copyLeaf( int pk_id,int targetGroup, String targetName,
            String targetTable, String sourceTable, Connection conn,int projectid)
            throws Exception {
       
       
       // Copies the ALLCASE row whose table_name is sourceTable under a new parent: pk_id, name
       // and table come from the arguments, parent_id is targetGroup, and group_name is read from
       // the target group's own row. If that lookup finds nothing, group_name is stored as an
       // empty string. Errors are printed and swallowed.
       PreparedStatement pstmt = null;
       ResultSet rset = null;
       StringBuffer sqlSb = null;
       String groupName ="";
       try{
           sqlSb = new StringBuffer();
           sqlSb.append("select group_name from allcase where pk_id = ? and project_id=?");
           pstmt = conn.prepareStatement(sqlSb.toString());
           pstmt.setInt(1, targetGroup);
           pstmt.setInt(2, projectid);
           rset = pstmt.executeQuery();
           if(rset.next()){
               groupName = rset.getString(1);
           }
           sqlSb.delete(0, sqlSb.length());
           sqlSb.append("insert into allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level)");
           // Every other column, including rqid, scene, version, description, creator and level,
           // comes from the source row; if several source rows share sourceTable, each is inserted
           // with the same pk_id.
           sqlSb.append(" select ?,fk_scene_id,project_Id,rqid,?,?,?,version,description,is_invalidation,created_user,created_date,?,level from allcase s");
           sqlSb.append(" where s.project_Id = ? and s.table_name = ? ");
           log.info(sqlSb.toString());
           pstmt = conn.prepareStatement(sqlSb.toString());
           pstmt.setInt(1, pk_id);
           pstmt.setString(2, groupName);
           pstmt.setString(3, targetName);
           pstmt.setString(4, targetTable);
           pstmt.setInt(5, targetGroup);
           pstmt.setInt(6, projectid);
           pstmt.setString(7, sourceTable);
           
           
           pstmt.execute();
       }catch(Exception e){
         e.printStackTrace();
       }
       finally{
           try{
               if(pstmt!=null)
                   pstmt.close();
           }catch(Exception e){
           }
       }
       
   }

	@Override
	public Vector getCaseByRqid(Vector v, Connection conn,Integer projectId) {
		// Each element of v must be a String with "_" before "->"; the text between the first "_"
		// and the first "->" is taken as a requirement id, e.g. "REQ_12->Login" gives "12". One
		// placeholder is built per element, so three elements give "?,?,?". Results are grouped by
		// caseName, so each case appears once, as a TestSet of type 0.
		Vector returnVector = new Vector();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String exeStr = null;
			String rqid = "";
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < v.size(); i++) {
				String combinStr = (String) v.elementAt(i);
				String id = combinStr.substring(combinStr.indexOf("_") + 1,
						combinStr.indexOf("->"));
				if (i == 0) {
					rqid = "?";
				} else if (i > 0) {
					rqid += ",?";
				}
				ids.add(id);
			}
			// With an empty v the IN list is empty; any SQLException this causes is caught and an
			// empty vector returned.
			exeStr = "select * from requirement_Case where projectid="+projectId+" and reqid in ("
					+ rqid + ") group by caseName";
			log.info(exeStr);
			stmt = conn.prepareStatement(exeStr);
			for (int i = 0; i < ids.size(); i++) {
				stmt.setString(i + 1, ids.get(i));
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				TestSet node = new TestSet();
				node.setName(rset.getString("caseName"));
				node.setTableName(rset.getString("caseTableName"));
				node.setType(0);
				returnVector.add(node);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return returnVector;
	}
	
	@Override
	public Vector<Integer> getCaseTableNameBySceneId(int sceneId, Connection conn,String projectid)
			throws SQLException {
		// Returns the case_id values of the scene's tc_scene_case rows as Integers. SQLExceptions
		// propagate after the finally block closes rset and stmt.
		Statement stmt = null;
		ResultSet rset = null;
		Integer projectId = Integer.valueOf(projectid);
		Vector<Integer> v_tableName = new Vector<Integer>();
		try{
		stmt = conn.createStatement();
		String exeStr = null;
    	exeStr = "select case_table_name,case_id from tc_scene_case where project_id="+projectId+" and scene_id ="+sceneId;
    	log.info(exeStr);
    	rset = stmt.executeQuery(exeStr);
        while (rset.next()) {
     	   v_tableName.add(rset.getInt("case_id"));
        }
		}finally{
			if(rset!=null)
				rset.close();
			if(stmt!=null)
				stmt.close();
		}
		return v_tableName;
	}
	
	
	/**
	 * 取得testCase下所有数据
	 * 
	 * @return
	 * @throws Exception 
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn,String projectId) throws Exception {
		// An empty filter string makes getAllNode skip its LIKE condition and return every row of
		// the project.
		return getAllNode(conn, "" ,projectId);
	}

	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn,String qstr,String projectId) throws Exception {
		// Builds an ordered map from group to its cases. Rows are sorted by group_name, so rows of
		// one group are consecutive, and a new SetTreeNode key starts whenever group_name changes,
		// compared case-insensitively; its description comes from the first row of that group.
		// Example: rows (A, x), (A, y), (B, z) give A -> [x, y] and B -> [z]. Exceptions
		// propagate.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		// LinkedHashMap keeps the keys in the SQL order, by group_name.
		Map<SetTreeNode, Vector<TestSet>> groups = new LinkedHashMap<SetTreeNode, Vector<TestSet>>();
		try {
			sqlstr.append("select rqid,group_name,name,table_name,description from "+allTableName+" where project_id="+Integer.parseInt(projectId));
			// qstr is matched as a substring of either group_name or name by wrapping it in % on
			// both sides.
			if(!"".equals(qstr)){
				sqlstr.append(" and (group_name like ? or name like ?)");
			}
			sqlstr.append(" order by group_name,name");
			pstmt = conn
					.prepareStatement(sqlstr.toString());
			if(!"".equals(qstr)){
				pstmt.setString(1, "%"+qstr+"%");
				pstmt.setString(2, "%"+qstr+"%");
			}
			log.info(sqlstr);
			rset = pstmt.executeQuery();
			int i = 0;
			String group = "";
			Vector<TestSet> vg = new Vector<TestSet>();
			while (rset.next()) {
				if ("".equals(group)
						|| !(group.equalsIgnoreCase(rset.getString(2)))) {
					SetTreeNode stn = new SetTreeNode();
					stn.setGroup(rset.getString(2));
					stn.setDescription(rset.getString(5));
					vg = new Vector<TestSet>();
					groups.put(stn, vg);
					group = rset.getString(2);
				}
				// A row with an empty or null name creates no TestSet, so a group made only of
				// such rows maps to an empty vector.
				if (rset.getString(3) != null
						&& !"".equals(rset.getString(3))) {
					TestSet set = new TestSet(rset.getString(2), rset
							.getString(3), rset.getString(4));
					set.setDescription(rset.getString(5));
					set.setRqid(rset.getInt(1));
					set.setType(0);
					vg.add(set);
				}
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return groups;
	}

	/**
	 * 取得TestCase表下对应组名的用例
	 * 
	 * @param group
	 * @param name 
	 * @param conn
	 * @return
	 */
	@Override
	public Map getTreeNodeByGroup(String group,String name, Connection conn,String projectId) {
		// With a blank name, returns the direct children of the node whose pk_id is group, which
		// must then be numeric; with a name, returns every row of the project whose name contains
		// it, regardless of parent. Keys are level + "_" + pk_id, e.g. level 1 and pk_id 42 give
		// "1_42". Exceptions are printed and an empty or partial map returned.
		Map map = new HashMap();
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			sqlstr.append("select pk_id,rqid,group_name,name,table_name,description,level from "+allTableName+" where project_id="+Integer.parseInt(projectId));
			if(StringUtil.checkIsNull(name)){
				sqlstr.append(" and parent_id = ").append(Integer.parseInt(group));
			}else{
				sqlstr.append(" and (name like ?)");
			}
			getUserDataConditionSqlBuffer(sqlstr, 3);
			sqlstr.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!StringUtil.checkIsNull(name)){
				pstmt.setString(1, "%"+name+"%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			// A HashMap does not keep the ORDER BY sequence, so callers that need order must sort
			// the keys themselves.
			while (rSet.next()) {
				TestSet ts = new TestSet();
				ts.setPkId(rSet.getInt(1));
				ts.setGroup(rSet.getString(3));
				ts.setName(rSet.getString(4));
				ts.setTableName(rSet.getString(5));
				ts.setDescription(rSet.getString(6));
				map.put(rSet.getInt("level") + "_" + ts.getPkId(), ts);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (stmt != null)
					stmt.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return map;
	}

	/**
	 * 取得TestCase表下对应组名且未绑定需求的场景
	 * 
	 * @param group
	 * @param name  
	 * @param conn
	 * @return
	 */
	@Override
	public Map getNoBoundTreeNodeByGroup(String group, String name, Connection conn,String projectId) {
		// Same selection and key format as getTreeNodeByGroup, limited to rows whose fk_scene_id
		// is -1 or NULL, meaning not yet bound to a scene; pk_id is read by column name because
		// this select list has no rqid.
		Map map = new HashMap();
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Integer> v_sceneId = new Vector<Integer>();
		try {
			sqlstr.append("select pk_id,group_name,name,table_name,description,level from "+allTableName+" where project_id="+Integer.parseInt(projectId));
			sqlstr.append(" and (fk_scene_id = -1 or fk_scene_id is null)");
			if(StringUtil.checkIsNull(name)){
				sqlstr.append(" and parent_id = ").append(Integer.parseInt(group));
			}else{
				sqlstr.append(" and (name like ?)");
			}
			getUserDataConditionSqlBuffer(sqlstr, 3);
			sqlstr.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!StringUtil.checkIsNull(name)){
				pstmt.setString(1, "%"+name+"%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				TestSet ts = new TestSet();
				ts.setPkId(rSet.getInt("pk_id"));
				ts.setGroup(rSet.getString(2));
				ts.setName(rSet.getString(3));
				ts.setTableName(rSet.getString(4));
				ts.setDescription(rSet.getString(5));
					map.put(rSet.getInt("level") + "_" + ts.getPkId(), ts);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (stmt != null)
					stmt.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return map;
	}
	

	/**
	 * 轻量树加载
	 * @param group
	 * @param conn
	 * @return
	 * @throws SQLException 
	 */
	@Override
	public List<TreeNode> getTreeNode(Connection conn,String group,String name,String projectId) throws SQLException {
		// Builds the whole tree below group in one call: findByGroup reads the first level, then
		// get queries once per node for the rows whose group_name equals that node's text. The
		// name filter is applied at every level, so a node whose children do not match is marked
		// as having none.
		List<TreeNode> list = this.findByGroup(conn, group, name,projectId);
			return  this.get(list, conn, name, projectId);
	}


	/**
	 * Recurses into each node's children before its next sibling, giving depth-first order. The
	 * stored name-to-group_name links must form no cycle, or the recursion never ends.
	 */
	private List<TreeNode> get(List<TreeNode> list, Connection conn, String name,String projectId){
		for (TreeNode bean : list) {
			List<TreeNode> list2 = this.findByGroup(conn, bean.getText(), name,projectId);
			if (list2.size() > 0) {
				bean.setChildren(list2);
				bean.setHasChildren(true);
				get(list2, conn, name,projectId);
			} else {
				bean.setHasChildren(false);
			}
		}
		return list;
	}
	/**
	 * A blank group selects the root rows, whose group_name is '-1'. Each node's id is its
	 * table_name, or its group_name when table_name is NULL, and its text is the name that get
	 * uses to fetch the next level. SQLExceptions are printed and an empty or partial list
	 * returned.
	 */
	private List<TreeNode> findByGroup(Connection conn, String group, String name,String projectId){
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		List<TreeNode> list = new ArrayList<TreeNode>();
		try {
			sqlstr.append("select rqid,group_name,name,table_name,description from "+allTableName+" where project_id="+Integer.parseInt(projectId));
			if(StringUtil.checkIsNull(group)){
				sqlstr.append(" and group_name = '-1'");
			}else{
				sqlstr.append(" and group_name = ?");
			}
			if(!StringUtil.checkIsNull(name)){
				sqlstr.append(" and (name like ?)");
				
			}
			sqlstr.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			// idx advances only for placeholders actually appended, keeping bind positions in step
			// with the optional clauses.
			int idx = 1;
			if(!StringUtil.checkIsNull(group)){
				pstmt.setString(idx++, group);
			}
			if(!StringUtil.checkIsNull(name)){
				pstmt.setString(idx++, "%"+name+"%");
			}
			log.info(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TreeNode node = new TreeNode();
				String id = rset.getString(4)!=null?rset.getString(4):rset.getString(2);
				node.setId(id);
				node.setText(rset.getString(3));
				node.setDesc(rset.getString(5));
				list.add(node);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
					rset = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
		return list;
	}
	
	
	
	/**
	 * 取得TestCase表中对应pk_id的组信息
	 * 
	 * @param name
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	@Override
	public TestSet getCaseByGroup(Connection conn, String name,String projectId) throws Exception {
		// Parses name as a pk_id and reads that row only if it is a group (table_name NULL). The
		// TestSet's group field receives the row's name column, not group_name; with no match an
		// empty TestSet is returned. Exceptions propagate.
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		TestSet set = new TestSet();
		try {
				stmt = conn.createStatement();
				sqlstr = "select group_name,table_name,description,name from "+allTableName+" where project_id="+Integer.parseInt(projectId)+" and pk_id ="
						+ Integer.parseInt(name) + " and table_name is null";
				log.info(sqlstr);
				rset = stmt.executeQuery(sqlstr);
				while (rset.next()) {
					set.setGroup(rset.getString(4));
					set.setTableName(rset.getString(2));
					set.setDescription(rset.getString(3));
				}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return set;
	}

	/**
	 * 取得测试集中用例对应的不重复的执行器id
	 * 
	 * @param setName :测试集名
	 * @return 执行器id的向量
	 */
	@Override
	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			Connection conn,String projectId) throws Exception {
		// Returns the distinct runnerid values of the components used in the set, matched by
		// case_clazz against component modulename within the project; the order is whatever the
		// database returns. Exceptions propagate.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Integer> vi = new Vector<Integer>();
		try {
			sqlstr = "select distinct runnerid runidcount from allcase_set a,component b where b.project_id = "
					+ Integer.parseInt(projectId)+" and a.project_id="+Integer.parseInt(projectId)+" and a.case_clazz = b.modulename and set_Name = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				vi.add(rset.getInt(1));
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return vi;
	}

	/**
	 * 设置组下所有用例角色
	 * 
	 * @param tableName
	 * @param role
	 * @throws Exception
	 */
	@Override
	public void setComponentRole(String tableName, String role,
			Connection conn,String projectId) throws Exception {
		// Sets the same role on every component row of the set named tableName; errors are printed
		// and swallowed, and nothing is committed here.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "update allcase_set set case_role = ? where project_id="+Integer.parseInt(projectId)+" and set_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, role);
			pstmt.setString(2, tableName);
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 修改所有该角色用例角色
	 * 
	 * @param newrole
	 * @param oldrole
	 * @param conn
	 * @param projectId    
	 * @throws Exception
	 */
	@Override
	public void updateComponentRole(String newrole, String oldrole,
			Connection conn,String projectId) throws Exception {
		// Renames a role across the whole project: every component row whose case_role equals
		// oldrole receives newrole.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "update allcase_set set case_role = ? where project_id="+Integer.parseInt(projectId)+" and case_role = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newrole);
			pstmt.setString(2, oldrole);
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 取得除了vt中包含的字段外的其他所有用例
	 * 
	 * @param vt 
	 * @param projectId 
	 */
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, Connection conn,String projectId) {
		// Returns every leaf case of the project (non-empty name and a table_name) except those
		// named in vt, as TestSets whose setName is the table_name and whose typeTest is
		// "allcase_set". Example: vt ["a", "b"] appends " and name not in (?,?)". SQLExceptions
		// yield an empty or partial vector.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Object> cases = new Vector<Object>();
		try {
			sqlstr = "select rqid,group_name,name,table_name,description from "+allTableName+" where project_id="+Integer.parseInt(projectId)
					+ " and name<>''  and name is not null and table_name is not null";
			String exceptStr = "";
			if (vt != null && vt.size() > 0) {
				exceptStr += " and name not in (";
				Iterator<String> vts = vt.iterator();
				boolean havePre = false;
				while (vts.hasNext()) {
					String en = vts.next();
					if (havePre) {
						exceptStr += ",?";
					} else {
						exceptStr += "?";
						havePre = true;
					}
				}
				exceptStr += ")";
			}
			sqlstr += exceptStr;
			sqlstr += "  order by group_name,name";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			// For an empty vt no placeholders were appended and this loop binds nothing, so the
			// SQL and the bindings stay in step.
			if (vt != null) {
				int idx = 1;
				for (String en : vt) {
					stmt.setString(idx++, en);
				}
			}
			rset = stmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				TestSet set = new TestSet(rset.getString(2), rset.getString(3),
						rset.getString(4));
				set.setType(0);
				set.setDescription(rset.getString(5));
				set.setRqid(rset.getInt(1));
				set.setSetName(rset.getString(4));
				set.setTypeTest("allcase_set");
				cases.add(set);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return cases;
	}
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt,String clazz, Connection conn,String projectId) {
		// Like the other overload, but only level-1 rows, optionally those whose name contains
		// clazz, and at most 10 rows because of the trailing limit. The clazz placeholder is bound
		// before the exclusion list, matching the order in which the clauses were appended.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> cases = new Vector<Object>();
		try {
			sqlstr.append("select rqid,group_name,name,table_name,description,pk_id from "+allTableName+
					" where project_id="+Integer.parseInt(projectId)+" and name<>'' and table_name is not null")
					.append(" and level=1");
			if(!"".equals(clazz)){
				sqlstr.append(" and name like ?");
			}
			if (vt != null && vt.size() > 0) {
				sqlstr.append(" and name not in (");
				Iterator<String> vts = vt.iterator();
				boolean havePre = false;
				while (vts.hasNext()) {
					String en = vts.next();
					if (havePre) {
						sqlstr.append(",?");
					} else {
						sqlstr.append("?");
						havePre = true;
					}
				}
				sqlstr.append(")");
			}
			sqlstr.append("  order by group_name,name limit 10");
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			int idx = 1;
			if(!"".equals(clazz)){
				// '%' is a char, but adding it to a String performs string concatenation, so this
				// binds "%" + clazz + "%".
				pstmt.setString(idx++, '%'+clazz+'%');
			}
			if (vt != null) {
				for (String en : vt) {
					pstmt.setString(idx++, en);
				}
			}
			rset = pstmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				TestSet set = new TestSet(rset.getString(2), rset.getString(3),
						rset.getString(4));
				set.setPkId(rset.getInt(6));
				set.setType(0);
				set.setDescription(rset.getString(5));
				set.setRqid(rset.getInt(1));
				set.setSetName(rset.getString(4));
				set.setTypeTest("allcase_set");
				cases.add(set);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return cases;
	}
	
	
	/**
	 * 角色管理中去除已经绑定角色用例
	 * @param conn
	 * @param allcase
	 * @return
	 */
	@Override
	public Vector<Map> getRoleCase(Connection conn,Object allcase) {
		// allcase must be a HashMap, or the cast fails, holding key projectId and optional keys
		// parentId and name. parentId restricts to direct children; name restricts to leaf rows
		// whose name contains it. Each row becomes a map of pkId, name, tableName, parentId and
		// level, all read as Strings.
		Map c = (HashMap)allcase;
		PreparedStatement pstmt = null;
		   ResultSet rset = null;
		   Vector<Map> cases = new Vector<Map>();
		   StringBuffer sqlstr = new StringBuffer();
		   try {
			   sqlstr.append("select pk_id,name,table_name,parent_id,level from "+allTableName+
					   " where project_id=?");
			   boolean byParent = c.get("parentId")!=null&&!"".equals(c.get("parentId"));
			   if(byParent){
				   sqlstr.append(" and parent_id =?");
			   }
			   boolean byName = c.get("name")!=null&&!"".equals(c.get("name"));
			   if(byName){
				   sqlstr.append(" and table_name is not null and name like ?");
			   }
				sqlstr.append("  order by group_name,name");
				log.info(sqlstr.toString());
				pstmt = conn.prepareStatement(sqlstr.toString());
				int idx = 1;
				// setObject passes projectId through with its own Java type, so it may be an
				// Integer or a String.
				pstmt.setObject(idx++, c.get("projectId"));
				if(byParent){
					pstmt.setString(idx++, c.get("parentId").toString());
				}
				if(byName){
					pstmt.setString(idx++, "%"+c.get("name")+"%");
				}
				rset = pstmt.executeQuery();
				while (rset.next()){
					Map testSet = new HashMap();
					testSet.put("pkId", rset.getString("pk_id"));
					testSet.put("name", rset.getString("name"));
					testSet.put("tableName", rset.getString("table_name"));
					testSet.put("parentId", rset.getString("parent_id"));
					testSet.put("level", rset.getString("level"));
					cases.add(testSet);
				}
		   } catch (SQLException se) {
		    se.printStackTrace();
		   } finally {
		    try {
		     pstmt.close();
		    } catch (Exception e) {
		    }
		    try {
		     rset.close();
		    } catch (Exception e) {
		    }
		   }
		   return cases;
	}

	/**
	 * 新增一个测试集组
	 * 
	 * @param group 分组名
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public boolean addGroup(String group, Connection conn,String projectId)
			throws Exception {
		// Inserts a group row positionally: project id, RQID -1, the group name, an empty name and
		// three NULLs, so the table must have exactly these seven columns in this order.
		// Exceptions propagate; otherwise it returns true.
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "insert into "+allTableName+" values ("+Integer.parseInt(projectId)+",-1,?,'',NULL,NULL,NULL)";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, group);
			stmt.execute();
			// Commits on the caller's connection, unlike most methods here that take a Connection.
			conn.commit();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 新增一个测试集组
	 * 
	 * @param parentId
	 * @param group
	 * @param name
	 * @param jsonParam
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public String addGroup(String parentId, String group,String name, net.sf.json.JSONObject jsonParam,Connection conn,
			String projectId) throws Exception {
		// Inserts a level-0 group row whose pk_id is the "id" value of jsonParam, parent_id is
		// parentId, RQID is -1 and TABLE_NAME is NULL; the creator comes from the inherited
		// username and the date from StringUtil.getNow(). Returns "0" on success; parse errors and
		// SQLExceptions propagate.
		PreparedStatement stmt = null;
		String sqlstr = null;
		int rqId = -1;
		int parent_Id = Integer.parseInt(parentId);
		try {
			sqlstr = "insert into "
					+ allTableName
					+ " (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level)" +
							" values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			// jsonParam.getInt throws when "id" is missing or not numeric, before any insert runs.
			int id = jsonParam.getInt("id");
			sqlstr = "insert into "
				+ allTableName
				+ " (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level)" +
						" values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			stmt = conn.prepareStatement(sqlstr);
			int i=1;
			stmt.setInt(i++, id);
			stmt.setInt(i++, Integer.parseInt(projectId));
			stmt.setInt(i++, rqId);
			stmt.setString(i++, group);
			stmt.setString(i++, name);
			stmt.setString(i++, username);
			stmt.setTimestamp(i++, StringUtil.getNow());
			stmt.setInt(i++, parent_Id);
			log.info(sqlstr);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return "0";
	}

	
	/**
	 * 由旧组名更新新组名
	 * 
	 * @param oldGroup
	 * @param newGroup
	 * @param conn
	 * @param projectId
	 */
	@Override
	public boolean updateGroup(String oldGroup, String newGroup,
			Connection conn,String projectId) {
		// Renames every row of the project whose name equals oldGroup, group and case rows alike.
		// Returns false after a printed SQLException.
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "update "+allTableName+" set name = ? where project_id="+Integer.parseInt(projectId)+" and name = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newGroup);
			stmt.setString(2, oldGroup);
			stmt.execute();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 修改组名
	 * 
	 * @param oldName
	 * @param newName
	 * @param conn
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public boolean updateGroupName(String oldName, String newName,
			Connection conn,String projectId) throws Exception {
		// Same update as updateGroup, but exceptions propagate and the result is true whenever the
		// method returns.
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "update "+allTableName+" set name  = ? where project_id="+Integer.parseInt(projectId)+" and name = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 修改组描述信息
	 * 
	 * @param name
	 * @param desc
	 * @param conn
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public boolean updateGroupDesc(String name, String desc, Connection conn,String projectId)
			throws Exception {
		// Only group rows (TABLE_NAME NULL) with this name get the new description.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "update "+allTableName+" set description =? where project_id="+Integer.parseInt(projectId)+" and name = ? and table_name is NULL";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, name);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 将测试集或测试用例下的所有子用例移动至另外一个组
	 * 
	 * @param oldName
	 * @param newName
	 * @param conn
	 * @param projectId 
	 * @throws Exception
	 */
	@Override
	public boolean updateCaseParent(String oldName, String newName,
			Connection conn,String projectId) throws Exception {
		// Moves children from one group to another by rewriting group_name, first in the case tree
		// and then in manualcase. Both updates run on the caller's connection without a commit, so
		// they land together only if the caller uses a transaction.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "update "+allTableName+" set group_name =? where project_id="+Integer.parseInt(projectId)+" and group_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.execute();
			// Closed here because pstmt is reassigned next; the finally block closes whichever
			// statement pstmt holds when it runs.
			pstmt.close();
			sqlstr = "update manualcase set group_name =? where project_id="+Integer.parseInt(projectId)+" and group_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	
	/**
	 * Maps both the loginname and the logoutname of every role in the project to that role's name,
	 * e.g. role "r1" with login "caseA" and logout "caseB" gives caseA -> r1 and caseB -> r1.
	 * Running this query on the caller's Statement closes any ResultSet that Statement had open.
	 */
	private Map getCaseRoleMap (Statement stmt,String projectId) throws SQLException{
		ResultSet rset = null;
		Map map = new HashMap();
		try {
			rset = stmt.executeQuery("select name,loginname,logoutname from role " +
					" where project_Id="+Integer.parseInt(projectId));
			while(rset.next()){
				map.put(rset.getString("loginname"), rset.getString("name"));
				map.put(rset.getString("logoutname"), rset.getString("name"));
			}
		} finally {
			if (rset != null)
				rset.close();
		}
		return map;
	}
	
	
	/**
	 * Collects, depth-first, the rows to delete under the group whose pk_id is group. Children
	 * with a blank table_name are groups and are recursed into; leaves are added as {pk_id, name,
	 * table_name} unless bound to a role or audited (state "1"), either of which aborts with an
	 * exception. The group itself is appended last, so every descendant precedes its parent in
	 * deleteNodeList.
	 */
	private void getSelectNode(String group, String path,Map roleMap,
			List<String[]> deleteNodeList,Statement stmt,String projectid) throws SQLException,Exception {
		ResultSet rset = null;
		String sqlstr = null;
		Vector<String[]> groups = new Vector<String[]>();
		String group_name = "";
		try {
			sqlstr = "select pk_id,name,table_name,auditing_state,group_name from "+allTableName+" a where a.project_id="+
					Integer.parseInt(projectid)+" and a.parent_Id = " + Integer.parseInt(group);
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				String[] tmp = new String[4];
				tmp[0] = rset.getString(1);
				tmp[1] = rset.getString(2);
				tmp[2] = rset.getString(3);
				tmp[3] = rset.getString(4);
				group_name = rset.getString(5);
				groups.add(tmp);
			}
			// All children are copied into memory and rset closed before recursing, because the
			// recursion reuses the same Statement and a new query on it would close an open
			// ResultSet.
			rset.close();
			for (String[] tmp : groups) {
				if (StringUtil.checkIsNull(tmp[2])) {
					getSelectNode(tmp[0], path, roleMap,deleteNodeList,stmt,projectid);
				} else {
					if (roleMap.get(tmp[1]) != null){
						throw new Exception("用例"+tmp[1]+"已与角色绑定");
					}else if("1".equals(tmp[3])){
						throw new Exception("用例"+tmp[1]+"已审核，不可删除");
					}else {
						deleteNodeList.add(new String[]{tmp[0],tmp[1],tmp[2]});
					}
				}
			}
			// The group entry holds only pk_id and a label made of the literal prefix and
			// group_name, which is the group_name of the last child row read, or "" when the group
			// has no children; its third slot stays null.
			String[] ss = new String[3];
			ss[0] = group;
			ss[1] = "用例组："+group_name;
			deleteNodeList.add(ss);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (rset != null)
				rset.close();
		}
	}

	
	/**
	 * Removes one leaf by table name: its row in the base table, then its dependency, argument and
	 * component rows in the "_set_dep", "_set_io" and "_set" tables. Each delete is a separate
	 * statement on the caller's connection and nothing is committed here.
	 */
	private void removeGroupleaf(Statement stmt,String table,String projectId) throws SQLException{
		String sqlstr = "delete from "+allTableName+" where project_id="+Integer.parseInt(projectId)+" and table_name= ?";
		executeWithName(stmt, sqlstr, table);
		sqlstr = "delete from " + allTableName + "_set_dep where set_name=? and project_Id = "+ Integer.parseInt(projectId);
		executeWithName(stmt, sqlstr, table);
		sqlstr = "delete from " + allTableName + "_set_io where set_name=? and project_Id = "+ Integer.parseInt(projectId);
		executeWithName(stmt, sqlstr, table);
		sqlstr = "delete from " + allTableName + "_set where set_name=? and project_Id = "+ Integer.parseInt(projectId);
		executeWithName(stmt, sqlstr, table);
	}

	/**
	 * Lets code that holds only a Statement run SQL with one bound string: a PreparedStatement is
	 * created on the same connection and closed even when execute throws.
	 */
	private void executeWithName(Statement stmt, String sql, String value) throws SQLException {
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
		try {
			pstmt.setString(1, value);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	@Override
	public void addLeaf(String group, String name, String table,
			Connection conn,String projectId) throws Exception {
	}

	/**
	 * 新增一个测试集
	 * 
	 * @param group 分组名
	 * @param name 用例名
	 * @param table 用例表
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public boolean addLeaf2(String group, String name, String table,
			Connection conn,String projectId) throws Exception {
		// Inserts a leaf row positionally with project id, the next RQID, group, name, table and
		// two NULLs. JDBC execute returns true only when the first result is a ResultSet, so for
		// this insert the returned value is false even when the row is added; exceptions are
		// printed.
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean result = false;
		// The RQID comes from a separate query run before the insert.
		int rqId = getNextRQId(conn,projectId);
		try {
			sqlstr = "insert into "+allTableName+" values ("+Integer.parseInt(projectId)+"," + rqId
					+ ",?,?,?,NULL,NULL)";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, group);
			stmt.setString(2, name);
			stmt.setString(3, table);
			result = stmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	public int getNextRQId(Connection conn,String projectId) {
		Statement stmt = null;
		ResultSet rSet = null;
		int maxRQID = 0;
		String sql = "select max(RQID) from "+allTableName+" where project_id="+Integer.parseInt(projectId);
		try {

			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sql);
			if (rSet.next())
				maxRQID = rSet.getInt(1);
			log.info(sql);
			maxRQID++;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rSet != null)
					rSet.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
		return maxRQID;
	}

	/**
	 * 新增一个测试用例 更新到集对应的表
	 * 
	 * @param set
	 * @param tcase
	 * @param conn
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn,String projectId) throws Exception {
		// Appends a component to a set in four steps: compute the next wl_action sequence, insert
		// the component row into the set table, replace its dependency rows, then call the
		// inherited relation and case-data helpers. Exceptions are printed and rethrown without a
		// rollback here; the session overload rolls back.
		String table = set.getTypeTest();
		String depTable = table + "_dep";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlstr = null;
		int seq = 0;
		// The sequence is the set's current maximum wl_action plus one: an empty set gives NULL,
		// read as 0, so the first component gets 1, and a set whose maximum is 3 gives 4.
		sqlstr = "select max(wl_action)  FROM allcase_set where project_id= ? and set_name = ? ";
		stmt = conn.prepareStatement(sqlstr);
		try {
			log.info(sqlstr);
			stmt.setInt(1, Integer.parseInt(projectId));
			stmt.setString(2, set.getTableName());
			rs = stmt.executeQuery();
			while (rs.next()) {
				seq = rs.getInt(1);
			}
		} finally {
			if (rs != null)
				rs.close();
			stmt.close();
		}
		seq++;
		try {
			// Positional insert of 15 values; the literal 0s fill the 12th and 14th columns, so
			// each parameter maps to a column only through this fixed order.
			sqlstr = "insert into "
					+ table
					+ " values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, Integer.parseInt(projectId));
			stmt.setString(2, tcase.getName());
			stmt.setString(3, tcase.getClazz());
			stmt.setInt(4, tcase.getType());
			// getRole() must not be null, since trim is called on it.
			stmt.setString(5, tcase.getRole().trim());
			stmt.setString(6, tcase.getDataName());
			stmt.setString(7, set.getTableName());
			stmt.setInt(8, seq);
			stmt.setString(9, tcase.getWlCasesString());
			stmt.setString(10, tcase.getVersion());
			stmt.setString(11, tcase.getDescription());
			stmt.setString(12, set.getTableName());
			stmt.setInt(13, tcase.getFk_scene_id());
			log.info(sqlstr);
			stmt.execute();
			
			List<AbstractCase> lacs = tcase.getDepends();
			stmt.close();
			// Old dependency rows are removed first so re-adding a component does not duplicate
			// them. The delete filters on getSetName while the inserts below use getTableName;
			// fillTestCase sets both to the same value.
			sqlstr = "delete from " + depTable + " where project_id=? and set_name=? and case_name = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, set.getSetName());
			stmt.setString(3, tcase.getName());
			stmt.execute();
			stmt.close();
			// Each dependency row holds project id, this component's name, the name it depends on,
			// 0 and the set table name; an empty dependency list gives an empty batch.
			sqlstr = "insert into " + depTable + " values( ?,?,?,0,?)";
			stmt = conn.prepareStatement(sqlstr);
			Iterator<AbstractCase> iter = lacs.iterator();
			while (iter.hasNext()) {
				stmt.setString(1, projectId);
				stmt.setString(2, tcase.getName());
				stmt.setString(3, iter.next().getName());
				stmt.setString(4, set.getTableName());
				stmt.addBatch();
			}
			log.info(sqlstr);
			stmt.executeBatch();
			addRefleshRelation(set.getTableName(),String.valueOf(tcase.getFk_scene_id()),tcase.getName(),4,conn,projectId);
			updateRefleshRelation("", set.getTableName(), "", 3, 9, stmt,projectId);
			this.addCaseData(conn, set, tcase,projectId);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 更新测试用例 更新到集对应的表
	 * 
	 * @param set
	 * @param oldComp
	 * @param newComp
	 * @param args
	 * @param conn
	 * @param projectId 
	 * @throws Exception
	 */
	@Override
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp ,Vector<Argument> args ,Connection conn ,String projectId)
			throws Exception {
		// Compares the old and new component field by field and issues an UPDATE only for fields
		// that differ, then rewrites the dependency rows every time. On any exception it rolls
		// back the caller's connection and rethrows. oldComp's data name and class must be
		// non-null, since equals is called on them.
		if (oldComp == null || newComp == null)
			throw new Exception("New Component and oldComponent can not be null");
		String table = set.getTypeTest();
		String depTable = table + "_dep";
		String argTable = table + "_io";
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		String oldValue = null, newValue = null;
		PreparedStatement pstmt = null;
		try {
			stmt = conn.createStatement();
			// A rename touches three tables: the component row, whose fk_com_id is also set from
			// newComp.getFk_scene_id(), the dependency rows of this case, and its "_io" arguments.
			if (!oldComp.getName().equals(newComp.getName())) {
				sqlstr = "update " + table + " set case_name = ?,fk_com_id="+newComp.getFk_scene_id()+" where project_id="+Integer.parseInt(projectId)+" and case_name = ?"
						+ " and set_Name = ?";
				
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getName());
				pstmt.setString(2, oldComp.getName());
				pstmt.setString(3, set.getSetName());
				pstmt.execute();
				pstmt.close();
				sqlstr = "update " + depTable + " set case_name = ?,depend = ? where project_id="+Integer.parseInt(projectId)+" and case_name = ?"
						+ " and set_Name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getName());
				pstmt.setString(2, newComp.getName());
				pstmt.setString(3, oldComp.getName());
				pstmt.setString(4, set.getSetName());
				pstmt.execute();
				pstmt.close();
				// Argument names have the form component.argument; CONCAT_WS keeps the part after
				// the last dot and prefixes the new name, e.g. "Login.user" renamed to "SignIn"
				// becomes "SignIn.user".
				sqlstr = "update " + argTable + " set name"
						+ "=CONCAT_WS('.',?,substring_index(name,'.',-1)) where project_id="+Integer.parseInt(projectId)+" and name like ?"
						+ " and type = 4" + " and set_Name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getName());
				pstmt.setString(2, oldComp.getName() + ".%");
				pstmt.setString(3, set.getSetName());
				pstmt.execute();
				pstmt.close();

			}

			// This update matches case_name across the whole table with no set filter, so every
			// row with that case name gets the new data name.
			if (!oldComp.getDataName().equals(newComp.getDataName())) {
				sqlstr = "update " + table + " set case_data = ?"
						+ " where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getDataName());
				pstmt.setString(2, newComp.getName());
				pstmt.execute();
				pstmt.close();
			}

			if (!oldComp.getClazz().equals(newComp.getClazz())) {
				sqlstr = "update " + table + " set case_clazz = ?,fk_com_id="+newComp.getFk_scene_id()+" where project_id="+Integer.parseInt(projectId)+" and case_name = ?"
						+ " and set_Name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getClazz());
				pstmt.setString(2, newComp.getName());
				pstmt.setString(3, set.getSetName());
				pstmt.execute();
				pstmt.close();

				// After a class change the case's argument data is removed and rebuilt from args
				// by the inherited helpers.
				removeCaseData(conn, set, newComp.getName(),projectId);
				addCaseData(conn, set, newComp.getName(), args,projectId);
			}
			List<AbstractCase> lacs = newComp.getDepends();
			StringBuffer sql = new StringBuffer();
			// Within the set, deletes this case's own dependency rows and the rows in which one of
			// its new dependencies lists it as depend. The leading '' keeps the IN list valid when
			// there are no dependencies; with dependencies [A, B] it reads in ('',?,?).
			sql.append("delete from " + depTable + " where project_id=").append(Integer.parseInt(projectId));
			sql.append(" and (case_name = ?")
			   .append(" or (depend = ? and case_name in (''");
			for (AbstractCase tmpCom : lacs) {
				sql.append(",?");
			}
			sql.append(")))");
			sql.append(" and set_name = ?");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			int idx = 1;
			pstmt.setString(idx++, newComp.getName());
			pstmt.setString(idx++, newComp.getName());
			for (AbstractCase tmpCom : lacs) {
				pstmt.setString(idx++, tmpCom.getName());
			}
			pstmt.setString(idx++, set.getTableName());
			pstmt.execute();
			pstmt.close();
			// One INSERT is prepared and executed per dependency; the project id is concatenated
			// and the other values bound.
			sqlstr = "insert into " + depTable + " values( "+Integer.parseInt(projectId)+",?,?,0,?)";
			Iterator<AbstractCase> iter = lacs.iterator();
			while (iter.hasNext()) {
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getName());
				pstmt.setString(2, iter.next().getName());
				pstmt.setString(3, set.getTableName());
				pstmt.execute();
				pstmt.close();
			}

			// Roles are compared after trimming, so whitespace-only changes issue no update; the
			// stored value is the untrimmed new role.
			oldValue = oldComp.getRole().trim();
			newValue = newComp.getRole().trim();
			if (oldValue == null)
				oldValue = "";
			if (newValue == null)
				newValue = "";
			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set case_role = ? where project_id="+Integer.parseInt(projectId)+" and case_name =?" ;
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1,newComp.getRole());
				pstmt.setString(2,newComp.getName());
				log.info(sqlstr);
				pstmt.execute();
				pstmt.close();
			}

			if (oldComp.getWlAction() != newComp.getWlAction()) {
				// wl_action is written as a quoted literal built from the int, e.g. '5'; this
				// update, like the role, wl_case and description updates, matches case_name with
				// no set filter.
				sqlstr = "update " + table + " set wl_Action = '"
						+ newComp.getWlAction() + "' where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getName());
				pstmt.execute();
				pstmt.close();
			}

			// A null wl_case string or description is treated as "", so a change from null to
			// empty issues no update.
			oldValue = oldComp.getWlCasesString();
			newValue = newComp.getWlCasesString();
			if (oldValue == null)
				oldValue = "";
			if (newValue == null)
				newValue = "";
			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set wl_case = ?"
						+ " where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getWlCasesString());
				pstmt.setString(2, newComp.getName());
				pstmt.execute();
				pstmt.close();
			}

			oldValue = oldComp.getDescription();
			newValue = newComp.getDescription();
			if (oldValue == null)
				oldValue = "";
			if (newValue == null)
				newValue = "";
			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set description = ? where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				log.info(sqlstr);
				pstmt = conn
						.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getDescription());
				pstmt.setString(2, newComp.getName());
				pstmt.execute();
				pstmt.close();
			}
		} catch (Exception e) {
			log.info(e.getMessage());
			ret = false;
			try {
				// Rollback is attempted on the caller's connection before rethrowing; a rollback
				// failure is ignored so the caller sees the original exception.
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 从集对应的表中删除一个用例
	 * 
	 * @param set
	 * @param ac
	 * @param conn
	 * @param projectId
	 */
	@Override
	public boolean removeComponentInCase(TestSet set, AbstractCase ac ,Connection conn,String projectId) {
		// Deletes a case from a set: its component row, its dependency rows and its "_io"
		// arguments of type 4 whose names start with the case name and a dot. All three filter on
		// table_name equal to the set's table name. Returns true only when all three ran; on
		// failure it rolls back the caller's connection and returns false.
		String table = set.getTypeTest();
		String depTable = set.getTypeTest() + "_dep";
		String argTable = table + "_io";
		String sqlstr = null;
		PreparedStatement pstmt = null;
		boolean result = false;
		try {
			sqlstr = "delete from " + table + " where project_id="+Integer.parseInt(projectId)+" and case_name=? and table_name =?";
			pstmt = conn
					.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			pstmt.setString(2, set.getTableName());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();
			sqlstr = "delete from " + depTable + " where project_id="+Integer.parseInt(projectId)+" and case_name=? and Table_name=?";
			pstmt = conn
					.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			pstmt.setString(2, set.getTableName());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();
			sqlstr = "delete from " + argTable + " where project_id="+Integer.parseInt(projectId)+" and type=? and name like ? and table_name=?";
			pstmt = conn
					.prepareStatement(sqlstr);
			pstmt.setInt(1, 4);
			pstmt.setString(2, ac.getName() + ".%");
			pstmt.setString(3, set.getTableName());
			log.info(sqlstr);
			pstmt.execute();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return result;
	}


	@Override
	public TestSet getManualCaseForPrecondition(String name, String group, Connection conn,String projectId) {
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TestSet testSet = new TestSet();
		try{
			sql.append("SELECT a.description,a.auditing_state,m.precondition FROM manualcase m,allcase a ");
			sql.append(" where m.project_id = a.project_id and a.group_name = m.group_name and a.name = m.name");
			sql.append(" and m.name=? AND m.group_name=? AND m.seq = ? AND m.project_id=? ");
			log.info(sql);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setString(2, group);
			pstmt.setInt(3, 0);
			pstmt.setInt(4, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				testSet.setDescription(rs.getString(1));
				testSet.setState(Integer.parseInt(rs.getString(2)));
				testSet.setName(rs.getString(3));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
		}

		return testSet;
	}
	
	@Override
	public TestSet getManualCaseForPrecondition1(String tableName, Connection conn,String projectId) {
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TestSet testSet = new TestSet();
		try{
			sql.append("select description,auditing_state,precondition,pk_id from allcase where table_Name =? and project_Id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, tableName);
			pstmt.setInt(2, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				testSet.setDescription(rs.getString(1));
				testSet.setState(Integer.parseInt(rs.getString(2)));
				testSet.setName(rs.getString(3));
				testSet.setPkId(rs.getInt("pk_id"));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
		}

		return testSet;
	}

	@Override
	public List getManualCasex(String name, String group, Connection conn,String projectId) {
		StringBuffer sql = new StringBuffer();
		List<ManualCase> list = new ArrayList<ManualCase>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			if ("-1".equals(group)) {
				sql.append("select group_name from allcase where name=? and project_id = ?");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, Integer.parseInt(projectId));
				rs = pstmt.executeQuery();
				if (rs.next()) {
					group = rs.getString(1);
				}
				sql.delete(0, sql.length());
			}
			sql.append("SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date FROM manualcase m");
			sql.append(" WHERE m.table_name=? AND m.project_id=? AND m.contant <>'' ");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setInt(2, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			int i = 0;
			while (rs.next()) {
				ManualCase mc = new ManualCase();
				mc.setSequence(i + 1);
				String step = rs.getString(1);
				if (!StringUtil.checkIsNull(step)) {
					mc.setStep(step.replaceAll("<br>", "\r\n"));
				}
				mc.setExpectedResult(rs.getString(2));
				mc.setCreatedDate(rs.getDate(3));
				mc.setDesigner(rs.getString(4));
				mc.setAuditor(rs.getString(5));
				mc.setAuditedDate(rs.getDate(6));
				i++;
				list.add(mc);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
		}

		return list;
	}


	@Override
	public boolean saveManualCaseOfCasex(List manualCases, String name,
			String group, Connection conn,String projectId) throws NumberFormatException, SQLException {
		// Replaces all manual steps of the table name with the given list: old rows are deleted
		// first, then the list is batch-inserted with seq from its index starting at 0 and auditor
		// fields NULL. A null list leaves no steps and returns true. Nothing is committed here, so
		// the caller's transaction decides whether the delete and the inserts land together.
		Statement stmt = conn.createStatement();
		boolean res = removeManualCaseOfCase(name, "", stmt,projectId);
		stmt.close();
		if (!res)
			return false;
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		try {
			sql.append("INSERT INTO manualcase(seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date)");
			sql.append(" VALUES(?,?,?,?,?,?,?,?,NULL,NULL);");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			if (manualCases == null)
				return true;
			for (int i = 0; i < manualCases.size(); i++) {
				ManualCase mc = (ManualCase) manualCases.get(i);
				pstmt.setInt(1, i);
				pstmt.setString(2, mc.getStep());
				pstmt.setInt(3, Integer.parseInt(projectId));
				pstmt.setString(4, name);
				pstmt.setString(5, mc.getExpectedResult());
				pstmt.setString(6, mc.getPrecondition());
				pstmt.setTimestamp(7, StringUtil.getNow());
				pstmt.setString(8, mc.getDesigner());
				pstmt.addBatch();
			}
			// A count of 0 for any step returns false; drivers may report
			// Statement.SUCCESS_NO_INFO (-2), which counts as success here.
			int[] rs = pstmt.executeBatch();
			for (int i = 0; i < rs.length; i++) {
				if (rs[i] == 0) {
					return false;
				}
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	@Override
	public boolean removeManualCaseOfCase(String name, String group, Statement stmt,String projectId)
			throws NumberFormatException, SQLException {
		String sql = "DELETE FROM manualcase WHERE table_name=?" +
				" AND project_id="+Integer.parseInt(projectId);
		log.debug(sql);
		executeWithName(stmt, sql, name);
		return true;
	}

	private boolean removeRelationFileByCaseIdList(String path, StringBuffer pk_id,
			Statement stmt,String projectId) throws SQLException {
		StringBuffer sql = new StringBuffer();
		ResultSet rset = null;
		List<String[]> deleteFile = new ArrayList<String[]>();
		try {
			sql.append("SELECT filepath,filepath2,filepath3 FROM allupload_file where project_id =")
			   .append(Integer.parseInt(projectId)).append(" and fk_id in (").append(pk_id.toString()).append(") and file_type=0");
			log.info("sql:" + sql.toString());
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				String[] tmpFile = new String[3];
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
			sql.delete(0, sql.length());
			sql.append("delete from allupload_file where project_id =")
			        .append(Integer.parseInt(projectId)).append(" and fk_id in (")
					.append(pk_id.toString()).append(") and file_type=0");
			stmt.execute(sql.toString());
			if (deleteFile.size() > 0) {
				for (String[] tmpFile : deleteFile) {
					String tfile = null;
					for (int i = 0; i < 3; i++) {
						if (tmpFile[i] != null) {
							tfile = tmpFile[i];
						}
					}
					if (tfile != null) {
						path += "/"+tfile.substring(0, tfile.indexOf("_"));
						File file = new File(path);
						if (file.exists()) {
							File[] filelist = file.listFiles();
							for (int i = 0; i < filelist.length; i++) {
								// Only direct entries are deleted; File.delete fails on a
								// non-empty subdirectory, and the directory itself then remains
								// too.
								filelist[i].delete();
							}
							file.delete();
						}
					}
				}
			}
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return false;
	}


	
	@Override
	public TestSet getCaseInfo(String pkId, Connection conn,String projectId) {
		Statement sta = null;
		ResultSet rs = null;
		try {
			sta = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(" select a.*,s.* from allcase as a left join allcase_set s ");
			sb.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sb.append(" where a.project_id = " + Integer.parseInt(projectId));
			sb.append(" and a.pk_id =" + Integer.parseInt(pkId));
			rs = sta.executeQuery(sb.toString());
			TestSet set = new TestSet();
			log.info(sb.toString());
			while (rs.next()) {
				set.setGroup(rs.getString("a.GROUP_NAME"));
				set.setName(rs.getString("a.NAME"));
				set.setVersion(rs.getString("a.VERSION"));
				set.setDescription(rs.getString("a.DESCRIPTION"));
				set.setTableName(rs.getString("a.TABLE_NAME"));
				set.setType(rs.getInt("s.CASE_TYPE"));
				String comName = rs.getString("s.CASE_CLAZZ");
				set.setSetName(rs.getString("s.SET_NAME"));
				if(comName == null || "".equals(comName))
				{
					set.setType(2);
					set.setRole(" ");
					set.setDataName(" ");
					set.setWlAction(1);
					set.setVersion("1");
					set.setState(0);
					continue;
				}
				set.setClazz(comName);
				set.setRole(rs.getString("s.CASE_ROLE"));
				set.setDataName(rs.getString("s.CASE_DATA"));
				set.setWlAction(rs.getInt("s.WL_ACTION"));
				set.setWlActionName(rs.getString("s.WL_CASE"));
				set.setState(rs.getInt("s.CASE_STATE"));
			}
			return set;
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				rs.close();
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	public TestSet getCaseInfoByCaseName(String caseName,Connection conn,String projectId){

		// caseName is matched against table_name, not name. Returns the TestSet for the last
		// matching row, or null when none matches or an exception is printed.
		PreparedStatement sta = null;
		ResultSet rs = null;
		TestSet set = null;
		try {
			String sql = "select a.pk_id,a.name,a.version,a.description,a.table_name,a.fk_scene_id from allcase as a " +
					" where a.PROJECT_ID="+Integer.parseInt(projectId)+" and a.table_name=?";
			sta = conn.prepareStatement(sql);
			sta.setString(1, caseName);
	        rs = sta.executeQuery();
	
			log.info(sql);
			while (rs.next()) {
				set = new TestSet();				
				set.setPkId(rs.getInt("a.pk_id"));
				set.setName(rs.getString("a.name"));
				set.setVersion(rs.getString("a.version"));
				set.setDescription(rs.getString("a.description"));
				set.setTableName(rs.getString("a.table_name"));
				set.setFk_scene_id(rs.getInt("a.fk_scene_id"));
			}			
			return set;
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	
	}
	
	@Override
	public boolean removeManualCase(int seq, String groupname,
			String name, Connection conn,String projectId) {
		// Turns off auto-commit on the caller's connection before deleting, and it stays off after
		// return, so the caller must commit. Deletes the step with this seq, group and name;
		// returns false after a printed SQLException.
		PreparedStatement pstmt = null;
		String delsql = null;
		try {
			delsql = "delete from manualcase where seq=? and group_name=? and name=? and project_id=?";
			log.info(delsql);
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(delsql);
			pstmt.setInt(1, seq);
			pstmt.setString(2, groupname);
			pstmt.setString(3, name);
			pstmt.setInt(4, Integer.parseInt(projectId));
			pstmt.execute();
		} catch (SQLException sqlesx) {
			sqlesx.printStackTrace();
			return false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Opens a connection from the inherited session, delegates, and closes it in finally; the
	 * count is computed before the close runs.
	 */
	public int getCasesCount(String tempSet, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return this.getCasesCount(tempSet, conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Closes the borrowed connection even when fillTestCase returns null.
	 */
	public TestSet fillTestCase(String name, String table, TestSet set, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			set = this.fillTestCase(name, table, set, conn,projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return set;
	}

	/**
	 * Exceptions from opening the connection are swallowed, leaving an empty vector.
	 */
	public Vector initCaseList(int id, int flag, String projectId) {
		Vector vector = new Vector();
		Connection conn = null;
		try {
			conn = session.connection();
			vector = this.initCaseList(id, flag, conn,projectId);
		} catch (Exception e) {
			;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return vector;
	}

	public void updateRqid(String tablename, String casename, int id,String projectId) {
		Connection conn = null;
	
		try {
			conn = session.connection();
			updateRqid(tablename, casename, id, conn ,projectId);
			conn.commit();
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Commits the rqid reset, since deleteRqid does not commit on its own; failures are printed
	 * and the connection is still closed.
	 */
	public void deleteRqid(String casename, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			deleteRqid(casename, conn, projectId);
			conn.commit();
		} catch (Exception se) {
			se.printStackTrace();

		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}
	public Vector getCaseByRqid(Vector v,Integer projectId) {
		Vector returnVector = new Vector();
		Connection conn = null;
		try {
			conn = session.connection();
			returnVector = getCaseByRqid(v, conn,projectId);
		} catch (Exception se) {
			se.printStackTrace();

		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return returnVector;
	}
	
	/**
	 * Returns an empty map instead of throwing when loading fails.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectId) {
		Connection conn = null;
		Map<SetTreeNode, Vector<TestSet>> groups = new LinkedHashMap<SetTreeNode, Vector<TestSet>>();
		try {
			conn = session.connection();
			groups=getAll(conn ,projectId);
			return groups;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return groups;
	}
	
	/**
	 * Exceptions from the query propagate after the borrowed connection is closed.
	 */
	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			String projectId) throws Exception {
		Connection conn = null;
		Vector<Integer> vi = new Vector<Integer>();
		try {
			conn = session.connection();
			vi = this.getCaseRunnerids(tableName, setName, conn,projectId);
			return vi;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Commits the role change on the borrowed connection; errors are printed, not thrown.
	 */
	public void setComponentRole(String tableName, String role, String projectId)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			this.setComponentRole(tableName, role, conn,projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> vt,String projectId) {
		Connection conn = null;
		Vector<Object> cases = new Vector<Object>();
		try {
			conn = session.connection();
			cases = getAllExcept(vt, conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return cases;
	}

	@Override
	public boolean addGroup(String group, String projectId)
			throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			this.addGroup(group, conn,projectId);
			conn.commit();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	
	@Override
	public void addLeaf(String group, String name, String table, String projectId) {
		Connection conn = null;
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			this.addLeaf(group, name, table, conn ,projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

	}


    /**
     * Runs addComponentToCase as one transaction: auto-commit off, commit on success, rollback and
     * rethrow on failure, and close in every case.
     */
    public void addComponentToCase(TestSet set, ComponentTreeNode tcase, String projectId)
            throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            this.addComponentToCase(set, tcase, conn, projectId);
            conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (Exception e1) {
            }
            throw e;
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Commits after the delegate; the delegate rolls back its own failures and returns false, in
	 * which case this commit finds no pending changes.
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase ac,String projectId) {
		boolean result = false;
		Connection conn = null;
		try {
			
			conn = session.connection();
			conn.setAutoCommit(false);
			result = this.removeComponentInCase(set, ac,conn ,projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return result;
	}


	
	/**
	 * Creates a Statement so removeManualCaseOfCase can prepare on its connection; it does not
	 * commit, and returns false when any exception is printed.
	 */
	private boolean removeManualCaseOfCase(String name, String group,String projectId) {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			this.removeManualCaseOfCase(name, group, stmt, projectId);
		} catch (Exception se) {
			se.printStackTrace();
			return false;
		} finally {
			try {
				stmt.close();
				conn.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	

    /**
     * The delegate's boolean is not consulted; false is returned only when setAutoCommit or commit
     * raises an SQLException.
     */
    public boolean removeManualCase(int seq, String groupname, String name,
            String projectId) {
        Connection conn = null;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            removeManualCase(seq, groupname, name, conn, projectId);
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally
        {
            try{
                conn.close();
            }catch(SQLException e){
                
            }
        }
        return true;
    }

	@Override
	public ComponentTreeNode returnComponentDep(TestSet set, String caseName,
			Connection conn,String projectId) {
		// Reads the first component row for caseName in the set's table and returns it as a
		// ComponentTreeNode with name, class, wl_action and role, or null when none matches. The
		// finally block closes the passed-in connection, so callers cannot use conn afterwards.
		ComponentTreeNode node = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = "select * from " + set.getTypeTest() + " where case_name=? and set_Name =? and project_Id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName);
			pstmt.setString(2, set.getSetName());
			pstmt.setInt(3, Integer.parseInt(projectId));
			log.info(sql);
			rset = pstmt.executeQuery();
			if(rset.next()){
				node = new ComponentTreeNode();
				node.setName(rset.getString("CASE_NAME"));
				node.setClazz(rset.getString("CASE_CLAZZ"));
				node.setWlAction(rset.getInt("WL_ACTION"));
				node.setRole(rset.getString("CASE_ROLE"));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				rset.close();
				pstmt.close();
				conn.close();
			}catch(SQLException e){
				
			}
		}
		return node;
	}

	@Override
	public String getCaseParentByName(String groupname, Connection conn,String projectid)
			throws SQLException {
		// Returns the group_name of the group row with this name, or null when no group row has
		// that name.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "select group_name from allcase where name = ? and project_Id = ? and table_name is null";
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, groupname );
		pstmt.setInt(2, Integer.parseInt(projectid));
		rset = pstmt.executeQuery();
		if(rset.next()){
			return rset.getString(1);
		}
		return null;
	}

	@Override
	public Integer getCaseIdByTableName(String tableName, Statement stmt,String projectid)
			throws SQLException {
		// Returns the pk_id of the row with this table_name, or 0 when none matches; the
		// PreparedStatement is made on the Statement's connection and closed in finally.
		ResultSet rset = null;
		Integer id = 0;
		String sql = "select pk_id from allcase where project_Id = "+Integer.parseInt(projectid)+" and table_name = ?";
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
		try {
			pstmt.setString(1, tableName);
			rset = pstmt.executeQuery();
			if(rset.next()){
				id = rset.getInt(1);
			}
			rset.close();
		} finally {
			pstmt.close();
		}
		return id;
	}

    public String getCaseNameByTableName(String tableName,Connection conn, String projectid) throws SQLException {
           // Returns the name of the row with this table_name, or null when none matches.
           PreparedStatement pstmt = null;
           ResultSet rset = null;
           String sql = "select name from allcase where project_Id = ? and table_name = ?";
           pstmt = conn.prepareStatement(sql);
           pstmt.setInt(1, Integer.parseInt(projectid));
           pstmt.setString(2, tableName);
           rset = pstmt.executeQuery();
           if(rset.next()){
               return rset.getString(1);
           }
        return null;
    }

	@Override
	public String[] getCaseInfoById(int pk_Id, Connection conn, String projectid )
			throws SQLException {
		// Returns {group_name, name, table_name} for the leaf row with this pk_id, or null for a
		// group row or a missing id.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String[] returnInfo = null;
		String sql = "select group_Name,name,table_name from allcase where project_Id = ? and pk_Id = ? and table_Name is not null";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, Integer.parseInt(projectid));
		pstmt.setInt(2, pk_Id);
		rset = pstmt.executeQuery();
		if(rset.next()){
			returnInfo = new String[3];
			returnInfo[0] = rset.getString(1);
			returnInfo[1] = rset.getString(2);
			returnInfo[2] = rset.getString(3);
			return returnInfo;
		}
		return null;
	}

	@Override
	public void deleteReqRelationDeletedCase(String tableName, String name,
			Connection conn,String projectId) throws SQLException {
		// Deletes the requirement links of one case, matched on both table name and case name.
		PreparedStatement stmt = null;
		String sqlstr = "delete from requirement_case" +
				" where projectId = "+Integer.parseInt(projectId) +
				" and caseTableName=? and caseName=?";
		stmt = conn.prepareStatement(sqlstr);
		stmt.setString(1, tableName);
		stmt.setString(2, name);
		stmt.execute();
		stmt.close();
	}

	/**
	 * 审核用例
	 */
	@Override
	public void AuditingCase(String state, String operator,
			String setName, Connection conn,String projectid)
			throws Exception {
		// Records an audit on the row with this table name: the state, the current time formatted
		// as "yyyy-MM-dd HH:mm:ss", and the operator as auditor; caseIsAudited treats states "1"
		// and "2" as audited.
		PreparedStatement pstmt = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sqlstr = "update allcase set auditing_state =?,AUDITING_TIME=?,auditor=? where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, state);
		pstmt.setString(2, sdf.format(new Date()));
		pstmt.setString(3, operator);
		pstmt.setString(4, setName);
		pstmt.setInt(5, Integer.parseInt(projectid));
		pstmt.execute();
		pstmt.close();
	}

	/**
	 * 判读用例是否被审核过
	 */
	@Override
	public boolean caseIsAudited(String tableName,
			Connection conn,String projectId) throws Exception {
		// True only when auditing_state is "1" or "2"; a missing row or a NULL state gives false.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sqlstr = "select auditing_state from allcase where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, tableName);
		pstmt.setInt(2, Integer.parseInt(projectId));
		rset = pstmt.executeQuery();
		String auditing_state = "";
		if (rset.next()) {
			auditing_state = rset.getString(1);
		}
		if ("1".equals(auditing_state) || "2".equals(auditing_state))
			flag = true;
		rset.close();
		pstmt.close();
		return flag;
	}
	
	@Override
	public void updatePrecondition(String precondition, String tableName, Connection conn ,String projectId) throws Exception {
		// Stores the precondition text on the ALLCASE row with this table name.
		PreparedStatement pstmt = null;
		String sqlstr = "update allcase set precondition =? where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, precondition);
		pstmt.setString(2, tableName);
		pstmt.setInt(3, Integer.parseInt(projectId));

		pstmt.execute();
		pstmt.close();
		
	}

	@Override
	public void addGroupList(RequirementTreeNode node, Connection conn,
			String projectId) throws SQLException {
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			addGroupBach(conn, stmt, node, projectId);
			stmt.executeBatch();
		}finally{
			stmt.close();
		}
		
	}
	
	private void addGroupBach(Connection conn, Statement pst,
			RequirementTreeNode node,String projectId) throws SQLException{
	}

	@Override
	public void getExitNodeByReqName(List<String> returnNames, Connection conn,
			String projectId) throws SQLException {
		// Filters returnNames in place to the names present in ALLCASE for the project: one
		// placeholder is bound per name, the list is cleared, and it is refilled from the query,
		// so it may shrink, change order, or hold a name twice if two rows share it.
		StringBuffer sb = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			sb.append("select name from allcase where ").append("project_Id=").append(Integer.parseInt(projectId));
			sb.append(" and name in(");
			for(String name : returnNames){
				sb.append("?,");
			}
			// Removes the trailing comma left by the loop, e.g. "?,?," becomes "?,?".
			sb.deleteCharAt(sb.length() - 1 );
			sb.append(")");
			pstmt = conn.prepareStatement(sb.toString());
			int idx = 1;
			for(String name : returnNames){
				pstmt.setString(idx++, name);
			}
			rset = pstmt.executeQuery();
			// removeAll with the list itself empties it; the names were already bound, so the
			// running query is unaffected.
			returnNames.removeAll(returnNames);
			while(rset.next()){
				returnNames.add(rset.getString(1));
			}
		} finally {
			rset.close();
			pstmt.close();
		}
	}

	@Override
	public Map<String, String> getAuditedUsers(int caseId, Connection conn,
			int projectId) throws SQLException {
		// Returns the distinct reviewer usernames of the case as map keys with empty values, so
		// the map acts as a set; a review whose reviewer has no user row adds a null key.
		Map<String, String> map = new HashMap<String, String>();
		ResultSet rset = null;
		String sqlstr = "SELECT distinct username FROM tc_allcase_review t left join user_table u on t.reviewer = u.id where t.fk_case_id = ? and project_id = ?";
		PreparedStatement pstmt = conn.prepareStatement(sqlstr);
		pstmt.setInt(1, caseId);
		pstmt.setInt(2, projectId);
		rset = pstmt.executeQuery();
		while(rset.next()){
			map.put(rset.getString(1), "");
		}
		rset.close();
		pstmt.close();
		return map;
	}

	@Override
	public void updateRqid(String tablename, String casename, int id,
			Connection conn, String projectid) {
		
	}

	@Override
	public boolean updateReqStatus(Connection conn, String projectid,
			String reqid) {
		return false;
	}

	@Override
	public boolean deleteCaseByRq(String tableName, String projectid,
			int reqid, Connection conn) {
		return false;
	}

	public void setDatabase(Integer projectId) {
		
	}

	public Map getCaseAllData(Connection conn, String setName,
			int projectId) throws Exception {
		return null;
	}

	@Override
	public void saveSetSequence(String[] ob, String setName,
			Connection conn, String projectId) throws SQLException {
		
	}

	@Override
	public boolean checkRunName(String runName, String projectId,
			Connection conn) throws Exception {
		return false;
	}

	@Override
	public boolean copySetDepend(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copySetIO(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

}
