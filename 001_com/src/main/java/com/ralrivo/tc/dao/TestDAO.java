/*
 * Data access for test sets kept in relational tables. A registry table, named by allTableName and
 * filled in by a subclass, holds group rows (table_name null) and leaf rows that point at a
 * per-set table. Per-set data lives in tables named from TestSet.getTypeTest() plus the suffix _io
 * for arguments and data or _dep for dependencies. Refresh relations are kept in
 * tc_depends_refresh. Most operations come in pairs. The overload that takes a Connection runs the
 * SQL itself. The other borrows a connection from the Hibernate session, often turns off
 * auto-commit and commits, and then closes it.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Shared base for the concrete test and set DAOs. Subclasses supply allTableName and the abstract
 * tree and group loaders. setSession must be called before any overload that takes no Connection,
 * because those read the session field. While allTableName is null, StringBuilder writes the text
 * null into every registry query.
 */
public abstract class TestDAO extends UserInfoDAO implements ITestDAO{

	protected DataSource dataSource			= null;
	/**
	 * Source of connections for the session-based overloads. Each of them calls
	 * session.connection() and closes the result in a finally block.
	 */
	protected Session session				= null;
	/**
	 * Name of the registry table. removeLeaf and isDepNameExist also use it as a prefix, adding
	 * _set, _set_dep and _set_io to name the member, dependency and argument tables.
	 */
	protected String allTableName			= null;
	
	Logger log = Logger.getLogger(TestDAO.class);
	
	/**
	 * Used only by the two addRefleshRelation overloads, to obtain primary keys for
	 * tc_depends_refresh rows.
	 */
	protected final ISystemDAO sysdao		= DSDAOFactory.getInstance()
														  .getSystemDAO();
	/**
	 * Fills a TestSet with its member rows and returns it. If set is given it is reused, otherwise
	 * a new one is made. A blank tableName is first resolved from the registry by project and set
	 * name. The method returns null when setName is null or no table name can be found. On a
	 * SQLException it shows an error dialog and returns the set as far as it was built.
	 */
	protected TestSet fillSetCase(String setName,String tableName,TestSet set,Connection conn,String projectId){
		Statement stmt = null;
		ResultSet rs = null;
		String sqlstr = null;
		
		
		// Returns before any statement is created, so the finally block never runs for a null
		// name.
		if(setName==null)return null;
		TestSet testSet = null;
		if(set!=null){
			testSet=set;
		}
		else{
			testSet = new TestSet();
		}
		testSet.setName(setName);
		try{
			stmt =conn.createStatement();
			// Registry lookup. Only the first matching row is used, and its TABLE_NAME becomes the
			// set's table.
			if(tableName==null||tableName.trim().equals("")){
				sqlstr = new StringBuilder()
						 		.append("SELECT TABLE_NAME FROM ")
								.append(allTableName)
								.append("  WHERE project_id='")
								.append(projectId)
								.append("' and NAME='")
								.append(setName)
								.append("'").toString();
				log.info(sqlstr);
				rs = stmt.executeQuery(sqlstr);
				if(rs!=null&&rs.next()){
					tableName = rs.getString(1);
					testSet.setTableName(tableName);
					rs.close();
				}
			}
			// Still blank after the lookup means the set has no member table. Null is returned,
			// but the finally block still closes the statement.
			if(tableName==null||tableName.trim().equals("")){
				return null;
			}
			else{
				testSet.setTableName(tableName);
				// Existing children are cleared first, so calling this again on the same set
				// reloads it instead of appending duplicates.
				testSet.removeAllCases();
				sqlstr = new StringBuilder()
							 .append("SELECT case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,version,table_name,case_data FROM ") 
							 .append(tableName)
							 .append(" where  project_id='")
							 .append(projectId)
							 .append("' order by case_type,case_name").toString();
				log.info(sqlstr);
				rs = stmt.executeQuery(sqlstr);
				while(rs!=null&&rs.next()){
					// Rows arrive ordered by case_type and then case_name, so all type 0 children
					// are added before type 1 children. Rows of any other case_type are skipped.
					int mtype = rs.getInt("case_type");
					
					switch(mtype){
						case 0:{
							// A type 0 row becomes a case child. Its table_name column serves as
							// both table and set name. The typeTest tag allcase_set later chooses
							// the allcase_set_io and allcase_set_dep tables for it.
							TestSet tcase = new TestSet(testSet,rs.getString("case_name"),rs.getString("case_clazz"),rs.getString("case_role"),null);
							tcase.setType(0);
							tcase.setVersion(rs.getString("version"));
							tcase.setWlAction(rs.getInt("wl_action"));
							tcase.addWlCases(rs.getString("wl_case"));
							tcase.setDataName(rs.getString("case_data"));
							tcase.setDescription(rs.getString("description"));
							tcase.setTableName(rs.getString("table_name"));
							tcase.setSetName(rs.getString("table_name"));
							tcase.setTypeTest("allcase_set");
							testSet.addCase(tcase);
							break;
						}
						case 1:{
							// A type 1 row becomes a nested set child, tagged allset_set so its
							// arguments and dependencies resolve to the allset_set_* tables.
							TestSet tset = new TestSet(testSet,rs.getString("case_name"),rs.getString("case_clazz"),rs.getString("case_role"),null);
							tset.setVersion(rs.getString("version"));
							tset.setWlAction(rs.getInt("wl_action"));
							tset.addWlCases(rs.getString("wl_case"));		
							tset.setDataName(rs.getString("case_data"));
							tset.setDescription(rs.getString("description"));
							tset.setTableName(rs.getString("table_name"));
							tset.setSetName(rs.getString("table_name"));
							tset.setTypeTest("allset_set");
							testSet.addCase(tset);
							break;
						}
					}
				}
			}
		}catch(SQLException se){
			se.printStackTrace();
			// The dialog is modal. After it closes, execution reaches the finally block and then
			// returns testSet.
			JOptionPane.showConfirmDialog(
					null, 
					new StringBuilder("Query Failed")
							.append("\n\n")
							.append(se.getLocalizedMessage())
							.toString(), 
					"Error", 
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.ERROR_MESSAGE);
		}finally{
			// rs can still be null here, for example when createStatement failed. The resulting
			// exception is swallowed by the empty catch.
			try{
				rs.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return testSet;
	}
	
	@Override
	public void setSession(Session _session) {
		this.session= _session;
	}
	
	public void setUserName(String userName) {
	}
	
	public void setProjectId(String projectId) {
	}
	
	
	/**
	 * Returns the child cases related to tcase through the <typeTest>_dep table. DEPEND lists the
	 * names tcase depends on. NOT_DEPEND lists the other cases of the set that tcase does not yet
	 * depend on. Each name is mapped to a child with set.getChild. A SQLException is only logged
	 * and the list built so far is returned. A non-numeric projectId throws NumberFormatException
	 * to the caller.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,ITestCaseDAO.DEP_TYPE depType,Connection conn,String projectId){
		
		List<AbstractCase> la = new ArrayList<AbstractCase> ();
		Statement stmt = null;
		ResultSet rs = null;		
		String sqlstr = null;
		// Without a set or its typeTest no table name can be built, so an empty list is returned.
		if(set==null||set.getTypeTest()==null)return la;
		try{
			stmt = conn.createStatement();
			switch(depType){
			case DEPEND:
				sqlstr = new StringBuilder().append("select depend from ").append(set.getTypeTest())
						.append("_dep where project_id=").append(Integer.parseInt(projectId))
						.append(" and case_name = '").append(tcase)
						.append("' and set_Name = '" ).append(set.getSetName()).append("'").toString();
				break;
			case NOT_DEPEND:
				// Example with typeTest allcase_set and tcase A. The query selects case_name from
				// allcase_set a where no allcase_set_dep row has b.case_name = 'A' and b.depend =
				// a.case_name. It also excludes A itself and filters a.set_Name.
				if(tcase!=null&&!tcase.trim().equals("")){
					sqlstr = new StringBuilder().append("select case_name from ").append(set.getTypeTest()).append(" a where not exists (select 1 from ").append(set.getTypeTest())
							.append("_dep b where  project_id=").append(Integer.parseInt(projectId))
							.append(" and a.case_name = b.depend and b.case_name = '").append(tcase)
							.append("' and set_Name='").append(set.getSetName()).append("') and a.case_name != '")
							.append(tcase).append("' and a.set_Name='").append(set.getSetName()).append("'").toString();
				}
				else{
					// With no tcase, every case_name of the project in the type table is returned,
					// with no set_Name filter.
					sqlstr = new StringBuilder().append("select case_name from ").append(set.getTypeTest())
							.append(" where project_id=").append(Integer.parseInt(projectId)).toString();
				}
				break;
			}
			log.info(sqlstr);
			rs = stmt.executeQuery(sqlstr);
			while(rs.next()){
				String caseName = rs.getString(1);
				la.add(set.getChild(caseName));
			}
			
		}catch(SQLException sqle){
			log.info(sqle.getMessage());
		}finally{
			try{
				if(rs!=null)rs.close();
			}catch(Exception e){
				
			}
			try{
				if(stmt!=null)stmt.close();
			}catch(Exception e){
				
			}
		}
		return la;
	}
	
	/**
	 * Delegates to the protected getIOArg and then closes conn, so the caller's connection cannot
	 * be reused after this returns.
	 */
	public Vector<String[]> getIOArg(TestSet ts,int type,Connection conn,String projectId) {
		
		try{
			return getIOArg(conn,ts,type,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		
	}
	
	/**
	 * Reads argument rows of one type for the set from <typeTest>_io, filtered by
	 * ts.getTableName(). The column order depends on type. Type 0 rows are {name, description,
	 * value, assign}. Other types are {name, assign, description, value}. On a SQLException the
	 * rows collected so far are returned.
	 */
	protected Vector<String[]> getIOArg(Connection conn,TestSet ts,int type,String projectId){
		
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		Statement stmt = null;
		ResultSet rset = null;
		Vector<String[]> args = new Vector<String[]>();
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			// Type 0 uses DISTINCT and ORDER BY name. That ordering puts rows with equal names
			// next to each other, which the merge in the loop below relies on.
			if(type==0){
				sqlstr = new StringBuilder().append("select distinct name,description,value,assign from ").append(table)
						.append(" where project_id='").append(projectId)
						.append("' and set_Name = '" ).append(ts.getTableName()).append("' and type=")
						.append(type).append(" order by name").toString();
			}else{
			sqlstr = new StringBuilder().append("select name,assign,description,value from ").append(table)
						.append(" where project_id='").append(projectId)
						.append("' and set_Name = '" ).append(ts.getTableName()).append("' ")
						.append(" and type=").append(type).append(" order by name").toString();
			}
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			String name = null;
			String[] arg = null;
			while(rset.next()){
				if(type==0){
					// consecutive rows with the same name are merged into one entry
					if(name!=null&&name.equals(rset.getString(1))){
						// Example: rows (x, d, v, a1) and (x, d, v, a2) become a single entry {x,
						// d, v, "a1；a2"}. The assign values are joined with a full-width
						// semicolon.
						arg[3] = arg[3].concat("；").concat(rset.getString(4));
						continue;
					}
					arg = new String[]
					                 {
							rset.getString(1),
							rset.getString(2),
							rset.getString(3),
							rset.getString(4)
					                 };
					// name remembers the last new entry, so only a run of equal names directly
					// after it is merged.
					name = rset.getString(1);
					args.add(arg);
				}
				else{
					arg = new String[]{
						rset.getString(1),
						rset.getString(2),
						rset.getString(3),
						rset.getString(4)
					};
					args.add(arg);
				}
			}
		}catch(SQLException se){
			se.printStackTrace();
			return args;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return args;
	}
	
	/**
	 * Returns a flat list with three strings per row. For type 0 these are name, description and
	 * value. For other types they are name, assign and description, and the fourth column read
	 * from the row is dropped. Callers step through the list in threes; two rows give six entries.
	 * Rows are filtered by ts.getSetName().
	 */
	public Vector<String> getOutArgVector(TestSet ts,int type,Connection conn,String projectId){
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		Statement stmt = null;
		ResultSet rset = null;
		Vector<String> args = new Vector<String>();
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			if(type==0){
				sqlstr = new StringBuilder().append("select distinct name,description,value from ").append(table)
						.append(" where project_id='").append(projectId)
						.append("' and set_Name = '" ).append(ts.getSetName()).append("' and type=")
						.append(type).append(" order by name").toString();
			}else{
			sqlstr = new StringBuilder().append("select name,assign,description,value from ").append(table)
						.append(" where project_id='").append(projectId)
						.append("' and set_Name='" ).append(ts.getSetName()).append("' and type=")
						.append(type).append(" order by name").toString();
			}
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			
			while(rset.next()){
				String[] arg = null;
				if(type==0){
					arg = new String[]{
						rset.getString(1),
						rset.getString(2),
						rset.getString(3)
					};
				}else{
					arg = new String[]{
						rset.getString(1),
						rset.getString(2),
						rset.getString(3),
						rset.getString(4)
					};
				}
				args.add(arg[0]);
				args.add(arg[1]);
				args.add(arg[2]);
			}
		}catch(SQLException se){
			se.printStackTrace();
			return args;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return args;
	}
	
	/**
	 * Returns a flat list of name and description pairs for the given type, limited to rows with a
	 * null assign. It covers the whole project with no set filter; ts only supplies the table
	 * name.
	 */
	public Vector<String> getIOVector(TestSet ts,int type,Connection conn,String projectId){
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		Statement stmt = null;
		ResultSet rset = null;
		Vector<String> args = new Vector<String>();
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("select name,description from ").append(table)
				.append(" where project_id='").append(projectId).append("' and type=")
				.append(type).append(" and assign IS NULL order by name").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			
			while(rset.next()){
				args.add(rset.getString(1));
				args.add(rset.getString(2));
			}
		}catch(SQLException se){
			log.info(sqlstr);
			log.info(se.getMessage());
			return args;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return args;
	}
	
	
	/**
	 * Stores each data item of tcase as a type 4 row named "caseName.key", with null assign and
	 * description. Example: case login with item user=bob gives name "login.user" and value "bob".
	 * A non-String value throws ClassCastException. Inserts run on conn with no commit here.
	 */
	public void addCaseData(TestSet set,AbstractCase tcase,Connection conn,String projectId) throws Exception{
		
		Iterator<Map.Entry<String, Object>> dataItems = tcase.getAllDataItems().entrySet().iterator();
		while(dataItems.hasNext()){
			Map.Entry<String, Object> data = dataItems.next();
			addIOArg(conn,set,4,new StringBuilder().append(tcase.getName())
				.append(".").append(data.getKey()).toString(),null,null,(String)data.getValue(),projectId);
		}
	}
	
	/**
	 * Same inserts as the public overload above, with the connection as the first parameter.
	 * replaceCaseData uses this one.
	 */
	protected void addCaseData(Connection conn,TestSet set,AbstractCase tcase,String projectId) throws Exception{
		Iterator<Map.Entry<String, Object>> dataItems = tcase.getAllDataItems().entrySet().iterator();
		while(dataItems.hasNext()){
			Map.Entry<String, Object> data = dataItems.next();
			addIOArg(conn,set,4,new StringBuilder().append(tcase.getName())
				.append(".").append(data.getKey()).toString(),null,null,(String)data.getValue(),projectId);
		}
	}
	
	/**
	 * Writes Argument rows as type 4 data with the case name prefixed to both name and assign.
	 * Example: case login with argument name user and assign u1 gives "login.user" and "login.u1".
	 * A null assign is appended as the text null.
	 */
	protected void addCaseData(TestSet set,String caseName,Vector<Argument> data,Connection conn,String projectId) throws Exception{
		Iterator<Argument> di = data.iterator();
		while(di.hasNext()){
			Argument d = di.next();
			addIOArg(conn,set,4,new StringBuilder().append(caseName)
				.append(".").append(d.getName()).toString(),
				new StringBuilder().append(caseName).append(".").append(d.getAssign()).toString()
				,d.getDescription(),(String)d.getValue(),projectId);
		}
	}
	
	/**
	 * Same as the previous overload with the connection first. This is the form called by both
	 * replaceCaseData variants.
	 */
	protected void addCaseData(Connection conn, TestSet set,String caseName,Vector<Argument> data,String projectId) throws Exception{
		Iterator<Argument> di = data.iterator();
		while(di.hasNext()){
			Argument d = di.next();
			addIOArg(conn,set,4,new StringBuilder().append(caseName)
			.append(".").append(d.getName()).toString(),
			new StringBuilder().append(caseName).append(".").append(d.getAssign()).toString()
			,d.getDescription(),(String)d.getValue(),projectId);
		}
	}
	
	/**
	 * Uses each argument's getDesc() as its prefix instead of a single case name. getCaseAllData
	 * stores the part of the name before the first dot in desc, so rows read there can be written
	 * back under their original case prefixes.
	 */
	protected void addCaseAllData(Connection conn, TestSet set, Vector<Argument> data, String projectId) throws Exception{
		Iterator<Argument> di = data.iterator();
		while(di.hasNext()){
			Argument d = di.next();
			addIOArg(conn,
					set,
					4,
					new StringBuilder().append(d.getDesc()).append(".").append(d.getName()).toString(),
					new StringBuilder().append(d.getDesc()).append(".").append(d.getAssign()).toString()
					,d.getDescription(),
					(String)d.getValue(),
					projectId
					);
		}
	}
	/**
	 * Wraps the protected removeCaseData and turns any exception into false after printing it.
	 */
	public boolean removeCaseData(TestSet set,String caseName,Connection conn,String projectId){
		
		try{
			return removeCaseData(conn,set,caseName, projectId);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Deletes type 4 rows whose names start with the case name and a dot, across every set of the
	 * project in that table. The boolean is Statement.execute's result, which is false for a
	 * DELETE because it produces no ResultSet.
	 */
	protected boolean removeCaseData(Connection conn,TestSet set,AbstractCase tcase,String projectId){
		Statement stmt = null;
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("delete from ").append(set.getTypeTest())
			.append("_io where project_id='").append(projectId)
			.append("' and type = 4 and name like '")
			.append(tcase.getName()).append(".%'").toString();
			log.info(sqlstr);
			return stmt.execute(sqlstr);
		}catch(Exception e){
			log.info(sqlstr);
			log.info(e.getMessage());
			return false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Removes the old case's data rows by name and then inserts the data items of newCase. Both
	 * steps share conn, and no commit happens here.
	 */
	public void replaceCaseData(TestSet set,String oldCaseName,AbstractCase newCase,
					Connection conn,String projectId) throws Exception{
		
		removeCaseData(conn,set,oldCaseName,projectId);
		addCaseData(conn,set,newCase,projectId);
		
	}
	
	/**
	 * For each argument, deletes any type 4 row with the same exact name and then inserts it
	 * again. Other rows of the set are left alone. The name is stored without a case prefix and
	 * the assign gets a trailing dot, so assign step1 becomes "step1.".
	 */
	protected void addPlanData(Connection conn,TestSet set,String caseName,Vector<Argument> data,String projectId) throws Exception{
		Iterator<Argument> di = data.iterator();
		while(di.hasNext()){
			Argument d = di.next();
			removePlanData(conn,set,caseName,d,projectId);
			addIOArg(conn,set,4,d.getName(),new StringBuilder().append(d.getAssign()).append(".").toString()
				,d.getDescription(),(String)d.getValue(),projectId);
		}
	}
	/**
	 * Plan sets are updated argument by argument through addPlanData. Every other type first
	 * clears all data rows of oldCaseName and then reinserts args under that same name.
	 */
	public void replaceCaseData(TestSet set,String oldCaseName,Vector<Argument> args,
			Connection conn,String projectId) throws Exception{
		if(set.getTypeTest().equals("plan_set")){
			addPlanData(conn,set,oldCaseName,args,projectId);
		}
		else{
			removeCaseData(conn,set,oldCaseName,projectId);
			addCaseData(conn,set,oldCaseName,args,projectId);
		}
	}
	
	/**
	 * Deletes non-data rows (type other than 4) of the set where either name or assign starts with
	 * "caseName.". This removes argument mappings that refer to the case. Matching uses set_name =
	 * set.getTableName().
	 */
	public boolean removeIOArg(TestSet set,String caseName,Connection conn,String projectId) throws Exception{
		Statement stmt = null;
		String sqlstr = null;
		String argTable = new StringBuilder().append(set.getTypeTest()).append("_io").toString();
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("delete from ").append(argTable)
			.append(" where project_id=").append(Integer.parseInt(projectId))
			.append(" and type <>").append(4)
			.append(" and (name like '").append(caseName).append(".%' or assign like '").append(caseName)
			.append(".%') and set_name='").append(set.getTableName()).append("'").toString();
			log.info(sqlstr);
			return stmt.execute(sqlstr);
		}catch(Exception e){
			log.info(sqlstr);
			log.info(e.getMessage());
			return false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}		
	}
	
	
	/**
	 * Replaces the whole data block of the set. It deletes every type 4 row and then reinserts
	 * args with the prefixes kept in each argument's desc.
	 */
	public void replaceCaseAllData(TestSet set, Vector<Argument> args,
			Connection conn, String projectId) throws Exception {
		removeCaseAllData(conn, set, projectId);
		addCaseAllData(conn, set, args, projectId);
	}
	
	/**
	 * Deletes the single type 4 row whose name equals arg's name within the set. The caseName
	 * parameter plays no part in the SQL.
	 */
	protected boolean removePlanData(Connection conn,TestSet set,String caseName,Argument arg,String projectId){
		Statement stmt = null;
		String sqlstr = null;
		String argTable = new StringBuilder().append(set.getTypeTest()).append("_io").toString();
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("delete from ").append(argTable)
			.append(" where project_id='").append(projectId)
			.append("' and type =").append(4)
			.append(" and name ='").append(arg.getName()).append("' and set_name='")
			.append(set.getTableName()).append("'").toString();
			log.info(sqlstr);
			return stmt.execute(sqlstr);
		}catch(Exception e){
			log.info(sqlstr);
			log.info(e.getMessage());
			return false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Deletes the type 4 rows of one case within one set. These are rows named "caseName.%" under
	 * set_name = set.getTableName(). A non-numeric projectId ends in the catch and returns false.
	 */
	protected boolean removeCaseData(Connection conn,TestSet set,String caseName,String projectId){
		Statement stmt = null;
		String sqlstr = null;
		String argTable = new StringBuilder().append(set.getTypeTest()).append("_io").toString();
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("delete from ").append(argTable)
			.append(" where project_id=").append(Integer.parseInt(projectId))
			.append(" and type =").append(4)
			.append(" and name like '").append(caseName).append(".%' and set_name='")
			.append(set.getTableName()).append("'").toString();
			log.info(sqlstr);
			return stmt.execute(sqlstr);
		}catch(Exception e){
			log.info(sqlstr);
			log.info(e.getMessage());
			return false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
	}
	
	
	/**
	 * Deletes every type 4 data row of the set, whatever its case prefix.
	 */
	protected boolean removeCaseAllData(Connection conn, TestSet set, String projectId){
		Statement stmt = null;
		String sqlstr = null;
		String argTable = new StringBuilder().append(set.getTypeTest()).append("_io").toString();
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("delete from ").append(argTable)
			.append(" where project_id='").append(projectId)
			.append("' and type =").append(4)
			.append(" and set_name='")
			.append(set.getTableName()).append("'").toString();
			log.info(sqlstr);
			return stmt.execute(sqlstr);
		}catch(Exception e){
			log.info(sqlstr);
			log.info(e.getMessage());
			return false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
	}
	
	
	
	/**
	 * Inserts each argument through the public addIOArg overload, all on the caller's connection.
	 * Its own type, name, assign, description and value are passed through as given.
	 */
	public void addIOArg(TestSet ts, Vector<Argument> args,
										Connection conn,String projectId) throws Exception{
		
		Iterator<Argument> ia = args.iterator();
		while(ia.hasNext()){
			Argument arg = ia.next();
			addIOArg(ts,
					arg.getType(),
					arg.getName(),
					arg.getAssign(),
					arg.getDescription(),
					(String)arg.getValue(),conn,projectId);
		}
	}
	
	/**
	 * Reads the data rows of one case from <typeTest>_io, binding tcase + ".%" as the LIKE
	 * parameter. The first column is MySQL SUBSTRING_INDEX(name,'.',-1), the text after the last
	 * dot, so "login.user" yields "user". The full name is stored into assign. The finally block
	 * closes the caller's connection.
	 */
	public Vector<Argument> getCaseData(TestSet ts,String tcase,Connection conn, String projectId) throws Exception{
		
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Argument> data = new Vector<Argument>();
		try{
			sqlstr = new StringBuilder().append("select SUBSTRING_INDEX(name,'.',-1),value,description,name from ").append(table)
							.append(" where project_Id='").append(projectId)
							.append("' and set_Name = '" ).append(ts.getSetName()).append("' and type = ")
							.append(4).append(" and name like ?").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, tcase + ".%");
			rset = stmt.executeQuery();
			while(rset.next()){
				Argument arg = new Argument(4,
											rset.getString(1),
											rset.getString(2));
				arg.setDescription(rset.getString(3));
				arg.setAssign(rset.getString(4));
				data.add(arg);
			}
		}catch(SQLException se){
			log.info(sqlstr);
			log.info(se.getMessage());
			return data;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
			try{
				if(conn!=null)conn.close();
			}catch(Exception e){
				
			}
		}
		return data;
	}
	
	/**
	 * Like the prepared overload, but it leaves out data rows whose full name appears as the
	 * assign of any row of type ts.getType() in the same set. A null value becomes "". Rows are
	 * ordered by their short name. The caller's connection is closed in the finally block.
	 */
	public Vector<Argument> getCaseData(Connection conn, TestSet ts,String tcase, String projectId) throws Exception{
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Argument> data = new Vector<Argument>();
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("select SUBSTRING_INDEX(name,'.',-1),value,description,assign from ").append(table)
							.append(" where project_Id='").append(projectId)
							.append("' and set_Name = '" ).append(ts.getSetName())
							.append("' and type = ").append(4)
							.append(" and name ").append(" not in ").append("(").append("select assign from ").append(table)
							.append(" where type = ").append(ts.getType()).append(" and project_Id='").append(projectId)
							.append("' and set_name='").append(ts.getSetName()).append("')")
							.append(" and name like '").append(tcase).append(".%' order by SUBSTRING_INDEX(name,'.',-1)").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while(rset.next()){
				// Maps a SQL NULL value to "" so every Argument built here carries a non-null
				// value.
				String value = rset.getString(2) == null ? "" : rset.getString(2);
				Argument arg = new Argument(4,
											rset.getString(1),
											value);
				arg.setDescription(rset.getString(3));
				arg.setAssign(rset.getString(4));
				data.add(arg);
			}
		}catch(SQLException se){
			log.info(sqlstr);
			log.info(se.getMessage());
			return data;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
			try{
				if(conn!=null)conn.close();
			}catch(Exception e){
				
			}
		}
		return data;
	}
	
	/**
	 * Reads every type 4 row of the set. SUBSTRING_INDEX(name,'.',1) supplies the prefix before
	 * the first dot, which goes into desc. Example: "login.user" yields name user and desc login,
	 * which lets addCaseAllData rebuild the full name later. The connection is closed in the
	 * finally block.
	 */
	public Vector<Argument> getCaseAllData(Connection conn, TestSet ts, String projectId) throws Exception{
		String table = new StringBuilder().append(ts.getTypeTest())
										  .append("_io").toString();
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Argument> data = new Vector<Argument>();
		try{
			
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("select SUBSTRING_INDEX(name,'.',-1),value,description,assign,SUBSTRING_INDEX(name,'.',1) from ").append(table)
							.append(" where project_Id='").append(projectId)
							.append("' and set_Name = '" ).append(ts.getSetName()).append("' and type = ")
							.append(4).toString();
			
			rset = stmt.executeQuery(sqlstr);
			while(rset.next()){
				Argument arg = new Argument(4,
											rset.getString(1),
											rset.getString(2));
				arg.setDescription(rset.getString(3));
				arg.setAssign(rset.getString(4));
				arg.setDesc(rset.getString(5));
				data.add(arg);
			}
			System.out.println("");
		}catch(SQLException se){
			log.info(sqlstr);
			log.info(se.getMessage());
			return data;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
			try{
				if(conn!=null)conn.close();
			}catch(Exception e){
				
			}
		}
		return data;
	}
	
	/**
	 * Builds a map from the short data name to its value for one case in allcase_set_io. pstmt is
	 * used only to reach its connection. The LIKE pattern is caseName + "%" with no dot, so a case
	 * named log also matches rows of login. A later row with the same short name overwrites an
	 * earlier one. Closing the statement also closes its ResultSet, as JDBC specifies.
	 */
	public Map getCaseAllData(PreparedStatement pstmt, String setName, String caseName, int projectId)throws Exception{
		Map dataMap = new HashMap();
		ResultSet rset = null;
		String sqlstr = new StringBuilder().append("select SUBSTRING_INDEX(name,'.',-1),value from allcase_set_io where project_Id=")
											.append(projectId)
											.append(" and set_Name = '" ).append(setName)
											.append("' and name like '").append(caseName).append("%")
											.append("' and type = ").append(4).toString();
		log.info(new StringBuilder().append("sql:").append(sqlstr).toString());
		Statement stmt = pstmt.getConnection().createStatement();
		try{
			rset = stmt.executeQuery(sqlstr);
			while(rset.next()){
				dataMap.put(rset.getString(1),rset.getString(2));
			}
		}finally{
			stmt.close();
		}
		return dataMap;
	}
	
	/**
	 * Same query and map as the PreparedStatement overload, built directly on conn. The connection
	 * is left open for the caller.
	 */
	public Map getCaseAllData(Connection conn, String setName, String caseName, int projectId) throws Exception{
		Map dataMap = new HashMap();
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("select SUBSTRING_INDEX(name,'.',-1),value from allcase_set_io where project_Id=")
											.append(projectId)
											.append(" and set_Name = '" ).append(setName)
											.append("' and name like '").append(caseName).append("%")
											.append("' and type = ").append(4).toString();
			log.info(new StringBuilder().append("sql:").append(sqlstr).toString());
			rset = stmt.executeQuery(sqlstr);
			while(rset.next()){
				dataMap.put(rset.getString(1),rset.getString(2));
			}
		}finally{
			if(stmt!=null)stmt.close();
		}
		return dataMap;
	}
	
	/**
	 * Convenience form that inserts the argument with a null value.
	 */
	public void addIOArg(TestSet ts ,int type,String name, String assign, 
			String desc,Connection conn,String projectId) throws Exception {
		addIOArg(ts,type,name,assign,desc,null,conn,projectId);
	}
	
	public void addIOArg(TestSet ts ,int type,String name, String assign, 
			String desc,String value,Connection conn,String projectId) throws Exception {
		addIOArg(conn,ts,type,name,assign,desc,value,projectId);
	}
	
	
	/**
	 * Inserts one row into <typeTest>_io by position, with no column list. The order is project
	 * id, type, name, assign, value, description, a constant 0, and set name. The table's column
	 * order must match this sequence. A non-numeric projectId throws NumberFormatException. SQL
	 * errors propagate after the statement is closed.
	 */
	protected void addIOArg(Connection conn,TestSet ts ,int type,String name, String assign, 
							String desc,String value,String projectId) throws Exception {
		
		
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		PreparedStatement stmt = null;
		String sqlstr = null;
		
		try{
			int i=1;
			sqlstr = new StringBuilder().append("insert into ").append(table)
			.append(" values (?,?,?,?,?,?,?,?)").toString();
			
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(i++, Integer.parseInt(projectId));
			stmt.setInt(i++, type);
			stmt.setString(i++, name);
			stmt.setString(i++, assign);
			stmt.setString(i++, value);
			stmt.setString(i++, desc);
			stmt.setInt(i++, 0);
			stmt.setString(i++, ts.getSetName());
			
			log.info(sqlstr);
			stmt.execute();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		
	}
	
	/**
	 * Returns the assign values of rows of the given type and exact name within the set. They are
	 * taken from the ORDER BY name result.
	 */
	public Vector<String> getIOAssign(TestSet ts ,int type,String name,
			Connection conn,String projectId){
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		Statement stmt = null;
		ResultSet rset = null;
		Vector<String> ios = new Vector<String>();
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("select assign from ").append(table)
							.append(" where project_id=").append(Integer.parseInt(projectId))
							.append(" and type=").append(type)
							.append(" and name = '" ).append(name)
							.append("' and set_Name = '" ).append(ts.getSetName())
							.append("' order by name").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while(rset.next()){
				ios.add(rset.getString(1));
			}
		}catch(SQLException se){
			se.printStackTrace();
			return ios;
		}finally{
			try{
				rset.close();
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ios;
	}
	
	
	/**
	 * Deletes rows of one type in the set. For types other than 4, a name filter and an assign
	 * filter are added only when each is non-blank, and they are bound in that same order.
	 * Example: type 0, name x, blank assign gives "... and name = ?" bound to x. For type 4, or
	 * when both are blank, every row of that type in the set is deleted.
	 */
	public boolean removeIOArg(TestSet ts ,int type,String name,String assign,
			Connection conn,String projectId)throws Exception{
		
		String table = new StringBuilder().append(ts.getTypeTest())
				.append("_io").toString();
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = false;
		try{
			
			sqlstr = new StringBuilder().append("delete from ").append(table)
			.toString();
			sqlstr = new StringBuilder().append(sqlstr).append(" where project_id=")
			.append(Integer.parseInt(projectId)).append(" and type = ")
			.append(type).append(" and set_Name ='" ).append(ts.getSetName()).append("'")
			.toString();
			if(type!=4){
				if(name!=null&&!name.trim().equals("")){
					sqlstr = new StringBuilder().append(sqlstr)
						.append(" and name = ?").toString();
				}
				if(assign!=null&&!assign.trim().equals("")){
					sqlstr = new StringBuilder().append(sqlstr)
						.append(" and assign = ?").toString();
				}
				
				pstmt = conn.prepareStatement(sqlstr);
				int i=1;
				if(name!=null&&!name.trim().equals("")){
					pstmt.setString(i++, name);
				}
				if(assign!=null&&!assign.trim().equals("")){
					pstmt.setString(i++, assign);
				}
				
			}
			
			// The statement is still null only when the type 4 branch skipped building it, so it
			// is prepared here with no parameters.
			if(pstmt==null){
				pstmt = conn.prepareStatement(sqlstr);
			}
			log.info(sqlstr);
			ret = pstmt.execute();
		}finally{
			try{
				pstmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	public abstract Map<SetTreeNode,Vector<TestSet>> getAll(Connection conn, String projectId) throws Exception;
	
	public abstract Vector<Object> getAllExcept(Vector<String> names, Connection conn, String projectId);
	
	public abstract boolean addGroup(String group, Connection conn, String projectId) throws Exception;
	
	public abstract Map<SetTreeNode,Vector<TestSet>> getAllNode(Connection conn, String projectId,String parentId) throws Exception;
	
	/**
	 * Checks the registry for a group (type 1, by group_name) or a leaf (type 2, by name) in the
	 * project. It returns true when at least one row matches. No match or a SQLException gives
	 * false.
	 */
	public boolean isGroupExist(String group,int type,Connection conn,String projectId) {
		
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			if(type==1){
				sqlstr = new StringBuilder().append("select group_name from ").append(allTableName)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and group_name = '").append(group).append("'").toString();
			}
			else if(type==2){
				sqlstr = new StringBuilder().append("select name from ").append(allTableName)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and name = '").append(group).append("'").toString();
			}
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			if(rset==null||!rset.next()){
				return false;
			}
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return true;
	}
	
	
	/**
	 * Rename check. It looks for another row with the new name, excluding the row still named
	 * oldName. Both type branches filter on the name column. An empty parentId skips the parent
	 * filter. Any other parentId must be numeric or parseInt throws.
	 */
	public boolean isGroupExist(String parentId,String group,String oldName,int type,Connection conn,String projectId) {
	
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try{
			stmt = conn.createStatement();
			if(type==1){
				sqlstr = new StringBuilder().append("select group_name from ").append(allTableName)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and name = '").append(group).append("' and name <> '").append(oldName).append("'").toString();
			}
			else if(type==2){
				sqlstr = new StringBuilder().append("select name from ").append(allTableName)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and name = '").append(group).append("' and name <> '").append(oldName)
					.append("'").toString();
			}
			if(!"".equals(parentId)){
				sqlstr= new StringBuilder().append(sqlstr).append(" and parent_id=").append(Integer.parseInt(parentId)).toString();	
			}
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			if(rset==null||!rset.next()){
				return false;
			}
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return true;
		
	}
	
	
	/**
	 * Rename check inside one group. Type 1 looks only at rows with a null table_name and type 2
	 * only at rows with a table. Example: renaming a to b in group g returns true when another row
	 * named b exists there.
	 */
	public boolean isCaseExist(String group,String newName,String oldName,int type,Connection conn,String projectId) {
		
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean result = false;
		try{
			stmt = conn.createStatement();
			if(type==1){
				sqlstr = new StringBuilder().append("select group_name from ").append(allTableName)
					.append(" where table_name is null and project_id='").append(projectId)
					.append("' and group_name = '").append(group).append("' and name = '")
					.append(newName).append("' and name <> '").append(oldName).append("'").toString();
			}
			else if(type==2){
				sqlstr = new StringBuilder().append("select name from ").append(allTableName)
					.append(" where table_name is not null and project_id='").append(projectId)
					.append("' and group_name = '").append(group).append("' and name = '")
					.append(newName).append("' and name <> '").append(oldName)
					.append("'").toString();
			}
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			if(rset!=null&&rset.next()){
				result = true;
			}
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				if(rset!=null)rset.close();
			}catch(Exception e){
				
			}
			try{
				if(stmt!=null)stmt.close();
			}catch(Exception e){
				
			}
		}
		
		return result;
		
	}
	
	/**
	 * Removes a group. removeLeaf runs on every leaf name listed under the group, then all
	 * registry rows of the group are deleted and the deletion is recorded with type 9. The results
	 * of removeLeaf are not checked, so this returns true unless a SQLException reaches the catch.
	 */
	public boolean removeGroup(String group,Connection conn,String projectId) {
		
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;
		
		try{
			
			stmt = conn.createStatement();
			
			sqlstr = new StringBuilder().append("select name from ").append(allTableName)
			.append(" a where project_id='").append(projectId)
			.append("' and group_name = '").append(group).append("'").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			
			while(rset.next()){
				removeLeaf(group,rset.getString(1),conn,projectId);
			}
			
			sqlstr = new StringBuilder().append("delete from ").append(allTableName)
			.append(" where project_id='").append(projectId)
			.append("' and group_name = '").append(group).append("'").toString();
			log.info(sqlstr);
			stmt.execute(sqlstr);
			// The recorded name is the fixed label prefix followed by the group name.
			String sonname = new StringBuilder("测试集组：").append(group).toString();
			saveDeletedData(sonname,9,conn,Integer.parseInt(projectId));
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Renames a group in every registry row of the project that carries the old group name, leaves
	 * included, using bound parameters.
	 */
	public boolean updateGroup(String oldGroup,String newGroup,Connection conn,String projectId) {
		
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		
		try{
			
			sqlstr = new StringBuilder().append("update ").append(allTableName)
			.append(" set group_name = ? where project_id='")
			.append(projectId).append("' and group_name = ?").toString();
			log.info(sqlstr);
			
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newGroup);
			stmt.setString(2, oldGroup);
			stmt.execute();
			
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	public abstract void addLeaf(String groupName,String name,String tablename,Connection conn,String projectId)throws Exception;
	
	/**
	 * Deletes a set and its dependent rows. With a group, the leaf's table name is looked up
	 * first. A leaf that is missing, or named as a loginname or logoutname in role, returns false
	 * with nothing deleted. Without a group, name is taken as the table name and its display name
	 * is looked up. Registry, dependency, argument and member rows for that table are then
	 * removed, and the refresh relations are updated.
	 */
	public boolean removeLeaf(String group, String name, Connection conn, String projectId) {
		
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;
		Statement stmt = null;
		String caseName = "";
		try{
			stmt = conn.createStatement();
			String table = name;
			// Only this path checks the role table. The null-group path deletes without it.
			if(group!=null){
				sqlstr = new StringBuilder().append("select table_name from ").append(allTableName)
				.append(" a where project_id=").append(Integer.parseInt(projectId))
				.append(" and group_name = '").append(group)
				.append("' and name = '").append(name)
				.append("' and table_name is not null")
				.append(" and not exists (select 1 from role b where (a.name = b.loginname or a.name = b.logoutname) and b.project_Id='")
				.append(projectId).append("')").toString();
				log.info(sqlstr);
				rset = stmt.executeQuery(sqlstr);
				if(rset==null||!rset.next()){
					return false;
				}
				// Trimmed because the value is used in the string comparisons of the deletes that
				// follow.
				table = rset.getString(1).trim();
			}else{
				sqlstr = new StringBuilder().append("select name from ").append(allTableName)
				.append(" a where project_id=").append(Integer.parseInt(projectId))
				.append(" and table_name = '").append(table).append("'")					
				.toString();
				log.info(sqlstr);
				rset = stmt.executeQuery(sqlstr);
				// caseName is filled only on this path. With a group it stays "" when
				// saveDeletedData records a type 4 deletion.
				if(rset.next()){
					caseName = rset.getString(1);
				}
			}
			
			sqlstr = new StringBuilder().append("delete from ").append(allTableName)
			.append(" where project_id=").append(Integer.parseInt(projectId))
			.append(" and table_name= '").append(table).append("'").toString();
			log.info(sqlstr);
			stmt.execute(sqlstr);

			log.info(sqlstr);
			stmt.execute(sqlstr);

			//删除依赖
			sqlstr = new StringBuilder().append("delete from ").append(allTableName).append("_set_dep where set_name='")
											.append(table).append("' and project_Id = ")
											.append(Integer.parseInt(projectId)).toString();
			log.info(sqlstr);
			stmt.execute(sqlstr);
			//删除参数表
			sqlstr = new StringBuilder().append("delete from ").append(allTableName).append("_set_io where set_name='")
										.append(table).append("' and project_Id = ")
										.append(Integer.parseInt(projectId)).toString();
			log.info(sqlstr);
			stmt.execute(sqlstr);
			//删除用例表
			sqlstr = new StringBuilder().append("delete from ").append(allTableName).append("_set where set_name='")
										.append(table).append("' and project_Id = ")
										.append(Integer.parseInt(projectId)).toString();
			log.info(sqlstr);
			stmt.execute(sqlstr);
			
			
			
			//删除测试集后处理刷新关系：修改关系类别标志
			updateRefleshRelation("", table, "", 2, 9, stmt,projectId);
			deleteRefleshRelation(table, "", "", 4, conn, projectId);
			
			if( "allset".equals(allTableName)){
				saveDeletedData(name,9,conn,Integer.parseInt(projectId));
			}else{
				saveDeletedData(caseName,4,conn,Integer.parseInt(projectId));
			}
		}
		catch(SQLException se){
			se.printStackTrace();
			ret = false;
			// The rollback only undoes work when auto-commit is off, as the session overload of
			// removeLeaf arranges.
			try {
				conn.rollback();
			} catch (Exception e) {
				
			}
		}
		finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Renames a leaf inside a group. Exceptions propagate, and the method returns true otherwise.
	 */
	public boolean updateLeafName(String group,String oldName,String newName,Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{

			sqlstr = new StringBuilder().append("update ").append(allTableName)
			.append(" set name = ? where project_id='")
			.append(projectId).append("' and group_name = ?")
			.append(" and name = ?").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, group);
			stmt.setString(3, oldName);
			stmt.execute();
		}
		finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Same update as updateGroup, but SQL errors propagate instead of turning into false.
	 */
	public boolean updateGroupName(String oldName,String newName,Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{

			sqlstr = new StringBuilder().append("update ").append(allTableName)
			.append(" set group_name  = ? where project_id='")
			.append(projectId).append("' and group_name = ?").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.execute();
		}
		finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Changes the description of the group row only. table_name IS NULL keeps the leaves of the
	 * group unchanged.
	 */
	public boolean updateGroupDesc(String name,String desc,Connection conn,String projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{
			sqlstr = new StringBuilder()
							.append("update ")
							.append(allTableName)
							.append(" set description =? where project_id='")
							.append(projectId).append("' and group_name = ? and table_name is NULL")
							.toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2,name);
			pstmt.execute();
		}
		finally{
			try{
				pstmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Renames a group and sets the description in one update. The filter has no table_name
	 * condition, so leaf rows of the group get the new group name and description too.
	 */
	public boolean updateGroupInfo(String oldName,String newName,String desc,Connection conn,String projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{
			sqlstr = new StringBuilder()
							.append("update ")
							.append(allTableName)
							.append(" set group_name = ? , description =? where project_id='")
							.append(projectId).append("' and group_name = ? ")
							.toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, desc);
			pstmt.setString(3,oldName);
			pstmt.execute();
		}
		finally{
			try{
				pstmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Sets the description of one named leaf, or of any row with that name, in the group.
	 */
	public boolean updateLeafDesc(String group,String name,String desc,Connection conn, String projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{
			sqlstr = new StringBuilder()
							.append("update ")
							.append(allTableName)
							.append(" set description = ? where project_id='")
							.append(projectId).append("' and group_name = ? and name = ?")
							.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, group);
			pstmt.setString(3, name);
			log.info(sqlstr);
			pstmt.execute();
		}
		finally{
			try{
				pstmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	
	/**
	 * Sets the version of the matching rows by group and name. All three values are concatenated
	 * into the SQL text.
	 */
	@Override
	public boolean updateLeafVersion(String group, String name, String version, Connection conn,String projectId) throws Exception{
		String sqlstr = null;
		Statement stmt = null;
		boolean ret = true;
		try{
			sqlstr = new StringBuilder()
							.append("update ")
							.append(allTableName)
							.append(" set version = '")
							.append(version)
							.append("' where project_id='")
							.append(projectId)
							.append("' and group_name = '")
							.append(group)
							.append("' and name = '")
							.append(name)
							.append("'")
							.toString();
			log.info(sqlstr);
			stmt = conn.createStatement();
			stmt.execute(sqlstr);
			
		}
		finally{
			try{
				stmt.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	
	/**
	 * Points a leaf at a different member table. A SQLException returns false.
	 */
	public boolean updateLeafTable(String group,String name,String table,Connection conn,String projectId) {
		
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{
			
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("update ").append(allTableName)
			.append(" set table_name = '").append(table).append("' where project_id='")
			.append(projectId).append("' and group_name = '").append(group).append("' and name = '")
			.append(name).append("'").toString();
			log.info(sqlstr);	
			stmt.execute(sqlstr);
			
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Sizes the array with a count query and then fills it in result order. The second
	 * executeQuery on the same statement closes the first ResultSet, as JDBC specifies. With no
	 * rows the empty array is returned.
	 */
	public String[] getAllName(Connection conn,String projectId) {
		
		Statement stmt = null;
		ResultSet rset = null;
		String[] names = new String[0];
		try{
			stmt = conn.createStatement();
			String sqlstr = new StringBuilder().append("select count(*) from ").append(allTableName)
			.append(" where project_id='").append(projectId).append("' and name is not null").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			if(rset.next()){
				names = new String[rset.getInt(1)];
			}
			
			sqlstr = new StringBuilder().append("select name from ").append(allTableName)
					.append(" where project_id='").append(projectId).append("' and name is not null").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			int i = 0;
			while(rset.next()){
				names[i++] = rset.getString(1);
			}
		}catch(SQLException se){
			se.printStackTrace();
			return names;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return names;
	}
	
	/**
	 * Returns the group names, taken from rows with a null table_name, sorted. SQL errors
	 * propagate.
	 */
	public Vector<String> getAllGroupName(Connection conn,String projectId) throws Exception{
		
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<String> groups = new Vector<String>();
		try{
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("select group_name from ").append(allTableName)
								.append(" where project_id='").append(projectId)
								.append("' and table_name is NULL order by group_name").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while(rset.next()){
				groups.add(rset.getString(1));
			}
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return groups;
	}
	
	/**
	 * True when any registry row of the project has this name. Groups and leaves are not told
	 * apart here.
	 */
	public boolean isSetDuplicated(String setName,Connection conn,String projectId) {
		
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt = conn.createStatement();
			String sqlstr = new StringBuilder().append("select name from ").append(allTableName)
							.append(" where project_id='").append(projectId).append("' and name = '")
							.append(setName).append("'").toString();
			log.info(sqlstr);			
			rset = stmt.executeQuery(sqlstr);
			if(rset==null||!rset.next()){
				return false;
			}
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return true;
	}
	
	
	/**
	 * Deletes the dependency rows that name the case as a dependency, then removes the case
	 * through removeCaseInSet. The value returned is from the first delete's execute, which is
	 * false for a DELETE. The result of removeCaseInSet is ignored.
	 */
	public boolean removeCaseInSetInfo(TestSet set,AbstractCase ac,Connection conn,String projectId) throws SQLException{
		String depTable = new StringBuilder().append(set.getTypeTest()).append("_dep").toString();
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean result = false;
		sqlstr = new StringBuilder().append("delete from ").append(depTable).append(" where project_id='")
		.append(projectId)
		.append("' and depend =? and set_name = '")
		.append(set.getSetName()).append("'").toString();
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, ac.getName());
		log.info(sqlstr);
		result = pstmt.execute();
		pstmt.close();
		removeCaseInSet(set, ac, conn, projectId);
		
		return result;
	}
	
	/**
	 * Removes one case from a set. In order it reads the case row, deletes it and its dependency
	 * rows on either side, deletes its data and every argument row naming it, then deletes
	 * orphaned type 2 rows and adjusts the refresh relations by table type. Any exception rolls
	 * back and returns false. True is returned only after all steps succeed.
	 */
	public boolean removeCaseInSet(TestSet set,AbstractCase ac,Connection conn,String projectId) {
		
		String depTable = new StringBuilder().append(set.getTypeTest()).append("_dep").toString();
		String table = set.getTypeTest();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String argTable = new StringBuilder().append(table).append("_io").toString();
		String[] caseClazz = new String[3];
		boolean result = false;
		try{
			
			sqlstr = new StringBuilder().append("select case_name,case_clazz,table_name from ").append(table)
					.append(" where project_id='").append(projectId)
					.append("' and case_name=? and set_Name = '" ).append(set.getSetName()).append("'")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			rset =pstmt.executeQuery();
			// When several rows match, the last one wins. caseClazz keeps the case_name,
			// case_clazz and table_name used by the refresh cleanup at the end.
			while(rset.next()){
				caseClazz[0] = rset.getString(1);
				caseClazz[1] = rset.getString(2);
				caseClazz[2] = rset.getString(3);
			}
			rset.close();
			pstmt.close();
			
			sqlstr = new StringBuilder().append("delete from ").append(table)
				.append(" where project_id='").append(projectId)
				.append("' and case_name=? and set_Name = '")
				.append(set.getSetName()).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();
			
			sqlstr = new StringBuilder().append("delete from ")
			.append(depTable).append(" where project_id='").append(projectId)
			.append("' and (case_name=? or depend = ?) and set_name = '")
			.append(set.getSetName()).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			pstmt.setString(2, ac.getName());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();
			
			//删除参数
			sqlstr = new StringBuilder().append("delete from ").append(argTable)
				.append(" where project_id='").append(projectId)
				.append("' and type=?")
				.append(" and name like ?")
				.append(" and set_name = '")
				.append(set.getSetName()).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, 4);
			pstmt.setString(2, new StringBuilder().append(ac.getName()).append(".%").toString());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();
			sqlstr = new StringBuilder().append("delete from ").append(argTable)
			.append(" where project_id='").append(projectId)
			.append("' and (assign like ? or name like ?)")
			.append(" and set_name = '")
			.append(set.getSetName()).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, new StringBuilder().append(ac.getName()).append(".%").toString());
			pstmt.setString(2, new StringBuilder().append(ac.getName()).append(".%").toString());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();
			
			List<String> data = new ArrayList<String>();
			List<String[]> checkData = new ArrayList<String[]>();
			
			// The third column keeps the text after the last '=' of value, up to the first dot.
			// Example: value "x=login.user" yields "login". ORDER BY type DESC reads rows in the
			// order types 4, 2, 1, 0.
			sqlstr = new StringBuilder().append("select type,SUBSTRING_INDEX(name,'.',-1),SUBSTRING_INDEX(SUBSTRING_INDEX(value,'=',-1),'.',1) from ").append(argTable)
					.append(" where project_id='").append(projectId)
					.append("' and set_name = '" ).append(set.getSetName())
					.append("'")
					.append(" and type in (")
					.append(4).append(",").append(2).append(",")
					.append(0).append(",").append(1)
					.append(") order by type desc")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()){
				switch(rset.getInt(1)){
					case 2:{
						// When a type 2 row is reached, data holds only the short names of type 4
						// rows. The check is repeated below after the type 1 and type 0 names have
						// been added.
						if(data.contains(rset.getString(3).trim()))break;
						checkData.add(new String[]{rset.getString(3).trim(),rset.getString(2).trim()});
						break;
					}
					// Type 4, 1 and 0 rows add the last segment of their name to data.
					default:
						data.add(rset.getString(2).trim());
				}
			}
			rset.close();
			pstmt.close();
			StringBuffer sql = new StringBuffer();
			for(String value : data){
				System.out.println(value);
			}
			System.out.println("***********");
			for(String[] value : checkData){
				System.out.println(value[0]);
				if(!data.contains(value[0])){
					// The list starts with an empty quoted string so each name can be added with a
					// leading comma. Example: orphans a and b give '','a','b'.
					if(sql.length() == 0){
						sql.append("''");
					}
					sql.append(",").append("'").append(value[1]).append("'");
				}
			}
			if(sql.length() > 0){
				sqlstr = new StringBuilder().append("delete from ").append(argTable)
				.append(" where project_id='").append(projectId)
				.append("' and name in (").append(sql.toString()).append(")")
				.append(" and set_name = '" ).append(set.getSetName()).append("'")
				.append(" and type = ").append(2)
				.toString();
				pstmt = conn.prepareStatement(sqlstr);
				System.out.println(new StringBuilder().append("sql:").append(sqlstr).toString());
				result = pstmt.execute();
			}
			// allcase_set deletes the case's obj_type 4 relations under this set and marks
			// obj_type 9 relations that depend on the set as mode 3. allset_set deletes the
			// obj_type 9 relations of the child table and marks obj_type 1 relations as mode 3.
			// plan_set deletes obj_type 1 relations for the child table with any case name.
			if("allcase_set".equals(table)){
				//删除所有刷新关系
				deleteRefleshRelation(set.getSetName(), caseClazz[0], caseClazz[1], 4, conn, projectId);
				// 测试集状态改为需要刷新状态
				Statement stmt = conn.createStatement();
				try{
					updateRefleshRelation("", set.getSetName(), "", 3, 9, stmt,projectId);
				}finally{
					stmt.close();
				}
			}else if("allset_set".equals(table)){
				//删除所有刷新关系
				deleteRefleshRelation(set.getSetName(), caseClazz[0], caseClazz[2], 9, conn, projectId);
				// 测试集状态改为需要刷新状态
				Statement stmt = conn.createStatement();
				try{
					updateRefleshRelation("", set.getSetName(), "", 3, 1, stmt,projectId);
				}finally{
					stmt.close();
				}
			}else if("plan_set".equals(table)){
				//删除所有刷新关系
				deleteRefleshRelation(set.getSetName(), "", caseClazz[2], 1, conn, projectId);
			}
			result = true;
		}catch(Exception e){
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception epe) {
				
			}
		}finally{
			try{
				if(rset!=null)rset.close();
			}catch(SQLException sql){
				
			}
			try{
				pstmt.close();
			}catch(Exception e){
					
			}
		}
		return result;
	}
	
	
	/**
	 * Updates a single column for the named case. The property is matched case-insensitively: Role
	 * sets case_role, Description sets description, and DataName sets case_data. Any other
	 * property runs nothing and returns true. The filter is project and case_name only, so every
	 * set in that table with this case name is updated. Errors are rethrown.
	 */
	public boolean updateCaseInSet(TestSet set,String caseName,String property,
										String value,Connection conn,String projectId) throws Exception{
		
		if(property==null||property.trim().equals(""))return false;
		
		
		String table = set.getTypeTest();
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{
			stmt = conn.createStatement();
			
			
			if(property.equalsIgnoreCase("Role")){
				sqlstr = new StringBuilder().append("update ").append(table).append(" set case_role = '")
							.append(value).append("' where project_id='").append(projectId)
							.append("' and case_name = '")
							.append(caseName).append("'").toString();
				stmt.execute(sqlstr);
			}
			else if(property.equalsIgnoreCase("Description")){
				sqlstr = new StringBuilder().append("update ").append(table).append(" set description = '")
							.append(value).append("' where project_id='").append(projectId)
							.append("' and case_name = '")
							.append(caseName).append("'").toString();
				stmt.execute(sqlstr);
			}
			else if(property.equalsIgnoreCase("DataName")){
				sqlstr = new StringBuilder().append("update ").append(table).append(" set case_data = '")
				.append(value).append("' where project_id='").append(projectId)
				.append("' and case_name = '")
				.append(caseName).append("'").toString();
				stmt.execute(sqlstr);
			}
			// Logged after execution. sqlstr is still null when no property matched.
			log.info(sqlstr);
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
			throw e;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	/**
	 * Returns the assign values of type 0 rows of setname in the caller-named table with _io
	 * appended. A SQLException is printed and the vector collected so far is returned.
	 */
	public Vector<String> getTestSetAssign(String table,String setname,Connection conn,String projectId){
		Statement stmt = null;
		ResultSet rset = null;
		Vector<String> vectors = new Vector<String>();
		String sqlstr = null;
		try{
			sqlstr = new StringBuilder().append("select assign from ").append(table).append("_io")
							.append(" where project_id='").append(projectId)
							.append("' and type=0 and set_name='").append(setname).append("'")
							.toString();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlstr);
			vectors = new Vector<String>();
			while(rset.next()){
				vectors.add(rset.getString(1));
			}
			
		}catch(SQLException sqle){
			sqle.printStackTrace();
		}finally{
			try {
				if(rset!=null)rset.close();
				if(stmt!=null)stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return vectors;
	}
	
	/**
	 * Session form of fillSetCase. It can return null, as the connection form does.
	 */
	protected TestSet fillSetCase(String setName, String tableName, TestSet set,String projectId){
		Connection conn = null;
		try{
			conn = session.connection();
			set = fillSetCase(setName, tableName, set,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return set;
	}
	/**
	 * Session form of getCaseDepends. The connection is closed afterwards.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,ITestCaseDAO.DEP_TYPE depType,
															String projectId){
	
		List<AbstractCase> la = new ArrayList<AbstractCase> ();
		Connection conn = null;
		try{
			conn = session.connection();
			la = getCaseDepends(set, tcase, depType,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return la;
	}	
	
	/**
	 * Session form of getIOArg. The inner call already closes the connection, and closing it again
	 * here has no effect under the JDBC contract.
	 */
	public Vector<String[]> getIOArg(TestSet ts ,int type,String projectId){
		Connection conn = null;
		try{
			conn = session.connection();
			return getIOArg(ts,type,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		
	}
	
	/**
	 * Session form of getOutArgVector. It returns the flat triples described there.
	 */
	public Vector<String> getOutArgVector(TestSet ts ,int type,String projectId){
		Connection conn = null;
		Vector<String> args = new Vector<String>();
		try{
			conn = session.connection();
			args = getOutArgVector(ts,type,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return args;
	}
	
	/**
	 * Session form of getIOVector. It returns the flat name and description pairs described there.
	 */
	public Vector<String> getIOVector(TestSet ts ,int type,String projectId){
		Connection conn = null;
		Vector<String> args = new Vector<String>();
		try{
			conn = session.connection();
			args = getIOVector(ts,type,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return args;
	}
	
	/**
	 * Inserts the case data in one transaction. The commit is reached only when every insert
	 * succeeds.
	 */
	public void addCaseData(TestSet set,AbstractCase tcase,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			addCaseData(set, tcase, conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Transactional session form of the Argument-vector addCaseData. It commits after all rows are
	 * inserted.
	 */
	protected void addCaseData(TestSet set,String caseName,Vector<Argument> data,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			addCaseData(set,caseName,data,conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		
	}
	
	/**
	 * Session form of removeCaseData. It does not change auto-commit or commit, and any exception
	 * turns into false.
	 */
	public boolean removeCaseData(TestSet set,String caseName,String projectId){

		Connection conn = null;
		try{
			conn = session.connection();
			return removeCaseData(conn,set,caseName,projectId);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Removes and reinserts the case data on a session connection. It neither changes auto-commit
	 * nor commits.
	 */
	public void replaceCaseData(TestSet set,String oldCaseName,AbstractCase newCase,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			removeCaseData(conn,set,oldCaseName,projectId);
			addCaseData(conn,set,newCase,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		
	}
	/**
	 * Argument-vector form of replaceCaseData on a session connection. Unlike the connection form,
	 * it has no plan_set branch.
	 */
	public void replaceCaseData(TestSet set,String oldCaseName,Vector<Argument> args,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			removeCaseData(conn,set,oldCaseName,projectId);
			addCaseData(conn,set,oldCaseName,args,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		
	}
	
	/**
	 * Inserts each argument through the session form of addIOArg, so every row is written on its
	 * own borrowed connection.
	 */
	public void addIOArg(TestSet ts, Vector<Argument> args,String projectId) throws Exception{
		Iterator<Argument> ia = args.iterator();
		while(ia.hasNext()){
			Argument arg = ia.next();
			addIOArg(ts,
					arg.getType(),
					arg.getName(),
					arg.getAssign(),
					arg.getDescription(),
					(String)arg.getValue(),
					projectId);
		}
	}
	
	/**
	 * Session form of getCaseData. The inner call closes the connection, and this finally block
	 * closes it again.
	 */
	public Vector<Argument> getCaseData(TestSet ts,String tcase, String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			return getCaseData(conn,ts,tcase,projectId);
		}finally{
			try{
				if(conn!=null)conn.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Uses the Session passed in, not the field. A SQLException is swallowed and an empty vector
	 * is returned.
	 */
	public Vector<Argument> getCaseData(Session session,TestSet ts,String tcase,String projectId) throws Exception{
		Vector<Argument> data = new Vector<Argument>();
		Connection conn = session.connection();
		try{
			data = getCaseData(conn,ts,tcase,projectId);
		}catch(SQLException e){
			
		}finally{
			try{
				if(conn!=null)conn.close();
			}catch(Exception e){
				
			}
		}
		
		return data;
	}

	public void addIOArg(TestSet ts, int type,String name, String assign,
			String desc,String projectId) throws Exception {
	}
	
	/**
	 * Session form of the single-row insert. It does not change auto-commit or commit.
	 */
	public void addIOArg(TestSet ts, int type,String name, String assign,
			String desc,String value,String projectId) throws Exception {
		Connection conn = null;
		try{
			conn = session.connection();
			addIOArg(conn,ts, type, name,assign,desc,value, projectId);
		
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Session form of getIOAssign. The connection is closed afterwards.
	 */
	public Vector<String> getIOAssign(TestSet ts ,int type,String name,String projectId){
		Connection conn = null;
		Vector<String> ios = new Vector<String>();
		try{
			conn = session.connection();
			ios = getIOAssign(ts,type,name,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ios;
	}
	
	
	/**
	 * Runs removeIOArg in one transaction and commits before closing.
	 */
	public boolean removeIOArg(TestSet ts ,int type,String name,String assign,String projectId)throws Exception{
		Connection conn = null;
		boolean ret = false;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = removeIOArg(ts,type,name,assign,conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
		
	}
	
	public abstract Map<SetTreeNode,Vector<TestSet>> getAll(String projectId) throws Exception;
	
	public abstract Vector<Object> getAllExcept(Vector<String> names, String projectId);
	
	public abstract Vector<Object> getAllExcept(Vector<String> names,String group,Connection conn,String projectId);
	
	public abstract boolean addGroup(String group,String projectId) throws Exception;
	
	/**
	 * Session form of the group check. It passes type 1, so it matches on group_name.
	 */
	public boolean isGroupExist(String group,String projectId) {
		Connection conn = null;
		boolean ret = true;
		
		try{
			
			conn = session.connection();
			ret = isGroupExist(group,1,conn,projectId);
			
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Transactional group removal. The inner method handles its own SQLException, so the commit
	 * still runs when it returns false.
	 */
	public boolean removeGroup(String group,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = removeGroup(group,conn,projectId);
			conn.commit();
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Renames the group in one transaction.
	 */
	public boolean updateGroup(String oldGroup,String newGroup,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try{
			
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateGroup(oldGroup,newGroup,conn,projectId);
			conn.commit();
			
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	public abstract void addLeaf(String groupName,String name,String tablename,String projectId)throws Exception;
	
	/**
	 * Transactional leaf removal. A SQLException rolls back here as well, besides the rollback
	 * inside the connection form.
	 */
	public boolean removeLeaf(String group, String name,String projectId) {
		
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = removeLeaf(group,name,conn,projectId);
			conn.commit();
		}catch(SQLException se){
			se.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception e) {
				
			}
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	/**
	 * Returns true after a successful commit. The inner return value is not used.
	 */
	public boolean updateLeafName(String group,String oldName,String newName,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			updateLeafName(group,oldName,newName,conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	/**
	 * Renames the group in one transaction. Errors propagate after the connection is closed.
	 */
	public boolean updateGroupName(String oldName,String newName,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateGroupName(oldName,newName,conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Group description update in one transaction.
	 */
	public boolean updateGroupDesc(String name,String desc,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateGroupDesc(name,desc,conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Leaf description update in one transaction.
	 */
	public boolean updateLeafDesc(String group,String name,String desc,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateLeafDesc(group,name,desc,conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Version update in one transaction. A failure to close is printed.
	 */
	@Override
	public boolean updateLeafVersion(String group, String name, String version,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateLeafVersion(group,name,version,conn,projectId);
			conn.commit();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Leaf table update in one transaction. A SQLException from the commit returns false.
	 */
	public boolean updateLeafTable(String group,String name,String table,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try{
			
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateLeafTable(group,name,table,conn,projectId);
			conn.commit();
			
		}catch(SQLException se){
			se.printStackTrace();
			return false;
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Session form of getAllName. On failure it returns what the connection form returned.
	 */
	public String[] getAllName(String projectId) {
		Connection conn = null;
		String[] names = new String[0];
		try{
			conn = session.connection();
			names = getAllName(conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return names;
	}
	
	/**
	 * Session form of getAllGroupName. The null check lets a failed session.connection() propagate
	 * without a second exception from the finally block.
	 */
	public Vector<String> getAllGroupName(String projectId) throws Exception{
		Connection conn = null;
		Vector<String> groups = new Vector<String>();
		try{
			conn = session.connection();
			groups = getAllGroupName(conn,projectId);
		}finally{
			try{
				if(conn!=null)conn.close();
			}catch(Exception e){
				
			}
		}
		return groups;
	}
	
	/**
	 * Session form of isSetDuplicated. The connection is closed afterwards.
	 */
	public boolean isSetDuplicated(String setName,String projectId) {
		
		Connection conn = null;
		try{
			conn = session.connection();
			return isSetDuplicated(setName,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Runs removeCaseInSet in one transaction. It rolls back on any exception and returns the
	 * inner result, or false.
	 */
	public boolean removeCaseInSet(TestSet set,AbstractCase ac,String projectId){
		Connection conn = null;
		boolean result = false;
		try{
			
			conn = session.connection();
			conn.setAutoCommit(false);
			result = removeCaseInSet(set, ac,conn,projectId);
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception epe) {
				
			}
		}finally{
			try{
				conn.close();
			}catch(Exception e){
			}
		}
		return result;
	}
	/**
	 * Single-column case update in one transaction. On failure it rolls back, sets ret to false
	 * and rethrows the exception.
	 */
	public boolean updateCaseInSet(TestSet set,String caseName,String property,String value,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateCaseInSet(set,caseName, property, value,conn,projectId);
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
			try{
				conn.rollback();
			}catch(Exception ee){
				
			}
			throw e;
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
		return ret;
	}
	
	/**
	 * Session form of getTestSetAssign. It returns the vector as a raw List.
	 */
	public List getTestSetAssign(String table,String setname,String projectId){
		Connection conn = null;
		List vcassgin = null;
		try{
			conn = session.connection();
			vcassgin = getTestSetAssign(table,setname,conn,projectId);
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return vcassgin;
	}
	
	/**
	 * True when the set's member table (allTableName_set) holds a case named newName other than
	 * oldName in this set. projectId is bound as a string here.
	 */
	public boolean isDepNameExist(TestSet set, String newName, String oldName, Connection conn, String projectId) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String table = new StringBuilder().append(allTableName).append("_set").toString();
			String sql = new StringBuilder().append("select * from ")
											.append(table)
											.append(" where case_Name=?")
											.append(" and case_Name<>?")
											.append(" and project_Id = ?")
											.append(" and set_Name=?")
											.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.setString(3, projectId);
			pstmt.setString(4, set.getSetName());
			log.info(sql);
			rset = pstmt.executeQuery();
			if(!rset.next())return false;
			return true;
		}catch(Exception ex){
			throw ex;
		}finally{
			if(rset!=null)rset.close();
			if(pstmt!=null)pstmt.close();
		}
	}

	/**
	 * Returns the case names of setName that also occur in the set tableName, joined with the "、"
	 * separator. Example: common cases a and b give "a、b". The trailing separator is removed, and
	 * no overlap gives "".
	 */
	public String addSetDuplicate(String tableName, String setName, Connection conn, String projectId)throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer returnStr = new StringBuffer(); 
		try{
			String table = new StringBuilder().append(allTableName).append("_set").toString();
			StringBuffer sql = new StringBuffer();
			sql.append("select case_name from ").append(table)
				.append(" where case_Name in (select case_Name from ").append(table)
				.append(" where  project_Id = ? and set_Name=?)")
				.append(" and project_Id = ? and set_Name=?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, projectId);
			pstmt.setString(2, tableName);
			pstmt.setString(3, projectId);
			pstmt.setString(4, setName);
			log.info(sql.toString());
			rset = pstmt.executeQuery();
			while(rset.next()){
				returnStr.append(rset.getString(1)).append("、");
			}
			if(returnStr.length()>0)returnStr.deleteCharAt(returnStr.length()-1);
			
		}catch(Exception ex){
			throw ex;
		}
		return returnStr.toString();
	}
	
	@Override
	public boolean isParameterExist(TestSet set, String name,String oldname, int type, Connection conn, String projectId) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String table = new StringBuilder().append(set.getTypeTest()).append("_io").toString();
			// Example: name "x*y" splits into name x and assign y. A name without '*' makes
			// substring throw StringIndexOutOfBoundsException.
			if(3==type){
				// both name and oldname are given as "name*assign"
				String old_Name = "";
				String old_Assign = "";
				// A blank oldname leaves both old values as "", so the <> conditions only exclude
				// rows whose name or assign is empty.
				if(oldname != null && !"".equals(oldname)){
					old_Name = oldname.substring(0,oldname.indexOf("*"));
					old_Assign = oldname.substring(oldname.indexOf("*")+1,oldname.length());
				}
				String sql = new StringBuilder().append("select name from ").append(table).append(" where name=?")
											.append(" and assign=?")
											.append(" and type=?")
											.append(" and project_Id = ?")
											.append(" and set_Name=? ")
											.append(" and name<>?")
											.append(" and assign<>?")
											.toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, name.substring(0,name.indexOf("*")));
				pstmt.setString(2, name.substring(name.indexOf("*")+1,name.length()));
				pstmt.setInt(3, type);
				pstmt.setString(4,projectId);
				pstmt.setString(5, set.getSetName());
				pstmt.setString(6, old_Name);
				pstmt.setString(7, old_Assign);
				log.info(sql);
				rset = pstmt.executeQuery();
			}else{
				String sql = null;
				// Types 0 and 1 share one namespace for names. Every other type apart from 3 is
				// checked against type 2 rows.
				if(type==0||type==1){
					sql = new StringBuilder().append("select name from ").append(table).append(" where name=?")
					.append(" and type in (").append(0).append(",").append(1).append(")")
					.append(" and project_Id = ?")
					.append(" and set_Name=? ")
					.append(" and name<>?").toString();
				}
				else{
					sql = new StringBuilder().append("select name from ").append(table).append(" where name=?")
					.append(" and type=").append(2)
					.append(" and project_Id = ?")
					.append(" and set_Name=? ")
					.append(" and name<>?")
					.toString();
				}
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, name);
				pstmt.setString(2,projectId);
				pstmt.setString(3, set.getSetName());
				pstmt.setString(4, oldname);
				log.info(sql);
				rset = pstmt.executeQuery();
			}
			if(!rset.next())return false;
			return true;
		}catch(Exception ex){
			throw ex;
		}
	}
	/**
	 * Returns the table name of the first registry row matching group and name, or null. There is
	 * no project filter.
	 */
	@Override
	public String getTableName(String group, String name, Connection conn, String projectId) throws SQLException {
		String sqlstr = new StringBuilder().append("select table_Name from ").append(allTableName)
										   .append(" where group_Name = '").append(group).append("' and name = '").append(name).append("'")
										   .toString();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		pstmt = conn.prepareStatement(sqlstr);
		try{
			rset = pstmt.executeQuery();
			if(!rset.next())return null;
			return rset.getString(1);
		}finally{
			rset.close();
			pstmt.close();
		}
	}
	
/**
 * Removes several cases given as one "~"-separated string. Example: "a~b" builds "depend in
 * (?,?)". It then calls removeCaseInSet for each name with a bare TestSet that carries only that
 * name. An empty string splits into one empty name.
 */
public void removeCaseInSetInfo(TestSet set,String casenames,Connection conn,String projectId) throws SQLException{
		
		String depTable = new StringBuilder().append(set.getTypeTest()).append("_dep").toString();
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		String[] casenameArr = casenames.split("~");
		List<AbstractCase> deleteList = new ArrayList<AbstractCase>();
		sqlstr.append("delete from ").append(depTable).append(" where project_id='")
		.append(projectId)
		.append("' and depend in (");
		for(int i=0;i<casenameArr.length;i++){
			if(i ==casenameArr.length-1){
				sqlstr.append("?");
			}else{
				sqlstr.append("?,");
			}
		}
		sqlstr.append(") and set_name = '")
		.append(set.getSetName()).append("'");
		pstmt = conn.prepareStatement(sqlstr.toString());
		for(int i=0;i<casenameArr.length;i++){
			pstmt.setString(i+1, casenameArr[i]);
			AbstractCase ac = new TestSet();
			ac.setName(casenameArr[i]);
			deleteList.add(ac);
		}
		log.debug(sqlstr);
		pstmt.execute();
		pstmt.close();
		for(AbstractCase ac:deleteList){
			removeCaseInSet(set, ac, conn, projectId);
		}
	}

	/**
	 * Inserts one refresh relation with update_mode 0. Its key comes from
	 * sysdao.increasePropertyIndex for the tc_depends_refresh table.
	 */
	public void addRefleshRelation(String target,String dependObj, String caseName, int type,Connection conn,String projectId) throws SQLException {
		PreparedStatement stmt = null;
		int pkId = sysdao.increasePropertyIndex("tc_depends_refresh",projectId, conn);
		String sqlstr = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";
		log.debug(sqlstr);
		stmt = conn.prepareStatement(sqlstr);
		stmt.setInt(1, pkId);
		stmt.setInt(2, Integer.parseInt(projectId));
		stmt.setString(3, target);
		stmt.setString(4, dependObj);
		stmt.setInt(5, type);
		stmt.setInt(6, 0);
		stmt.setString(7, caseName);
		stmt.execute();
		stmt.close();
	}
	
	/**
	 * Batch insert of refresh relations for a list of cases. The rows get keys pkId, pkId+1 and so
	 * on, so increaseTranLenIndex must return the first of dependInfoList.size() consecutive
	 * unused keys. The final executeBatch sends rows left over after the last flush of 30.
	 */
	public void addRefleshRelation(String target, List<Allcase> dependInfoList, int type,Connection conn,int projectId) throws SQLException {
		PreparedStatement stmt = null;
		int pkId = sysdao.increaseTranLenIndex("tc_depends_refresh", dependInfoList.size(), projectId, conn);
		try {
			String sqlstr = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";
			log.debug(sqlstr);
			int seq = 0;
			stmt = conn.prepareStatement(sqlstr);
			for(Allcase caseInfo : dependInfoList){
				stmt.setInt(1, pkId + seq);
				stmt.setInt(2, projectId);
				stmt.setString(3, target);
				stmt.setString(4, caseInfo.getTableName());
				stmt.setInt(5, type);
				stmt.setInt(6, 0);
				stmt.setString(7, caseInfo.getCaseName());
				stmt.addBatch();
				seq++;
				// flush the batch every 30 rows
				if (seq % 30 == 0) {
					stmt.executeBatch();
				}
			}
			stmt.executeBatch();
		}
		finally{
			if (stmt != null)
				stmt.close();
		}
	}
	
	@Override
	public void updateRefleshRelation(String target, String dependObj,String dependName, int state, int type,Statement stmt,String projectId)throws SQLException {
		StringBuffer sqlstr = new StringBuffer();
		sqlstr.append("update tc_depends_refresh set update_mode =").append(state).append(" where project_Id =").append(Integer.parseInt(projectId)).append(" and obj_type=").append(type);
		if(!"".equals(target)){
			sqlstr.append(" and target_obj='").append(target).append("'");
		}
		if(!"".equals(dependObj)){
			sqlstr.append(" and depend_obj='").append(dependObj).append("'");
		}
		if(!"".equals(dependName)){
			sqlstr.append(" and depend_name='").append(dependName).append("'");
		}
		log.debug(sqlstr);
		stmt.executeUpdate(sqlstr.toString());
	}

	/**
	 * Deletes refresh relations by target, project and obj_type, adding dependObj and caseName
	 * filters only when non-empty. The parameters arrive as caseName before dependObj, but the
	 * placeholders are appended and bound as dependObj first and then caseName.
	 */
	public void deleteRefleshRelation(String target, String caseName, String dependObj, int type,Connection conn,String projectId) throws SQLException{
		PreparedStatement stmt = null;
		StringBuffer sqlstr= new StringBuffer();
		sqlstr.append("delete from tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ?");
		if(!"".equals(dependObj)){
			sqlstr.append(" and depend_obj=?");
		}
		if(!"".equals(caseName)){
			sqlstr.append(" and depend_name = ?");
		}
		log.debug(sqlstr);
		int i=1;
		stmt = conn.prepareStatement(sqlstr.toString());
		stmt.setString(i++, target);
		stmt.setInt(i++, Integer.parseInt(projectId));
		stmt.setInt(i++, type);
		if(!"".equals(dependObj)){
			stmt.setString(i++, dependObj);
		}
		if(!"".equals(caseName)){
			stmt.setString(i++, caseName);
		}
		stmt.execute();
		stmt.close();
	}
	

	@Override
	public Map getRefleshState(String targetObj, int type, Connection conn,String projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map stateMap = new HashMap();
		String sqlstr = "select distinct depend_obj,update_mode,depend_name from tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ? and update_mode>0";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, targetObj);
		pstmt.setInt(2, Integer.parseInt(projectId));
		pstmt.setInt(3, type);
		rset = pstmt.executeQuery();
		while(rset.next()){
			stateMap.put(rset.getString(1).concat(rset.getString(3)), rset.getInt(2));
		}
		rset.close();
		pstmt.close();
		return stateMap;
	}
	
}
