/*
 * Copies a project's test-set rows into the run tables allrun_set, allrun_set_dep and
 * allrun_set_io so that a named run can execute, and reads those rows back as case objects.
 * CopyDataForRun opens a session, turns auto-commit off and picks one of two initAllrunSet
 * variants. Each variant copies the set's own rows, then calls the matching initAllRunCase to copy
 * the rows of its member cases, all on one connection and committed once. Copied names get the
 * prefix "<set name>#", or "<set name>#<case name>#" for member-case rows. getAllRunCase later
 * selects the copied rows by that prefix and the run name.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Every table name is qualified with the schema name that the inherited setDatabase returns for
 * the project id.
 */
public class RunTimeExtendDAO extends UserInfoDAO implements IRunTimeExtendDAO{

	/**
	 * Shared by all instances; the SQL text and the copy progress are logged at info level, and
	 * the SQL text again at error level when a statement fails.
	 */
	static Logger logger = Logger
			.getLogger(RunTimeExtendDAO.class);
	/**
	 * A runLevel of exactly "allcase" copies rows without a level filter. Any other value is read
	 * as a comma-separated list of default3 values, so "1,3" keeps only rows whose default3 is "1"
	 * or "3". An SQLException is printed and rethrown, and the commit is skipped.
	 */
	public void CopyDataForRun(TestSet set, String runLevel) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off, so the three set-row inserts and the three member-case inserts
			// only become visible together at the commit below.
			conn.setAutoCommit(false);
			int projectId = set.getProjectId();
			if ("allcase".equals(runLevel))
			{
				initAllrunSet(set,projectId, conn);
			}
			else
			{
				initAllrunSet(set,projectId, conn, runLevel);
			}
			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Only the connection and the session are handed to closeSession, because the
			// statements were already closed inside the copy methods.
			closeSession(null, null, conn, session);
		}
	}
	/**
	 * Copies the set's own rows without a level filter, then delegates to the five-argument
	 * initAllRunCase. The Statement created here is only passed along and closed in finally.
	 */
	public void initAllrunSet(TestSet set,Integer projectId, Connection conn)
			throws SQLException {
		Statement stmt = conn.createStatement();
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer rootStr = new StringBuffer();
		// For a set named "S", rootStr becomes "S#". A null set would leave it empty, and names
		// would then be copied unprefixed.
		getRootString(set,rootStr);
		String database = setDatabase(projectId);
		String fromSet = database+".allset_set";
		String fromSetDep = fromSet+"_dep";
		String fromSetIO = fromSet+"_io";
		String toSet = database+".allrun_set";
		String toSetDep = database+".allrun_set_dep";
		String toSetIO = database+".allrun_set_io";
		try {
			String toAllCase = database + ".allcase";
			logger.info("正在复制"+fromSet);
			// The inner join with allcase copies only rows whose table_name also exists in allcase
			// for the same project. The fragment from getSelectCaseTableNameString is appended
			// verbatim. The placeholders take the name prefix, the run name and the set's table
			// name as set_name, in that order, and the literal 0 fills the column after
			// description.
			sqlstr.append("insert into ").append(toSet).append(" select ast.project_Id,concat(?,case_name),case_clazz,case_type,case_role,case_data,ast.table_name,wl_action,wl_case,ast.version,ast.description,0,set_name,?")
			.append(",flag").append(" from ").append(fromSet)
			.append(" ast inner join ").append(toAllCase)
			.append(" ac on ast.PROJECT_ID = ac.PROJECT_ID and ast.TABLE_NAME = ac.TABLE_NAME")
			.append(" where ").append("ast.project_Id=").append(projectId).append(set.getSelectCaseTableNameString())
			.append(" and set_name=?");
			logger.info(sqlstr.toString());
			executeUpdate(conn, sqlstr.toString(), Arrays.asList(rootStr.toString(), set.getRunName(), set.getTableName()));
			logger.info("复制完毕"+fromSet);
			logger.info("正在复制"+fromSetDep);
			sqlstr.delete(0, sqlstr.length());
			// Both case_name and depend get the same prefix, so a dependency of "login" on "init"
			// becomes "S#login" depending on "S#init", which is how the copied names read.
			sqlstr.append("insert into ").append(toSetDep).append(" select project_id,concat(?,case_name),concat(?")
			.append(",depend),depend_state,set_name,?")
			.append(" from ")
			.append(fromSetDep).append(" where ").append("project_Id=").append(projectId)
			.append(" and set_name = ?");
			logger.info(sqlstr.toString());
			executeUpdate(conn, sqlstr.toString(), Arrays.asList(rootStr.toString(), rootStr.toString(), set.getRunName(), set.getTableName()));
			logger.info("复制完毕"+fromSetDep);
			sqlstr.delete(0, sqlstr.length());
			logger.info("正在复制"+fromSetIO);
			// Both name and assign get the prefix. The last column is the literal 0 rather than a
			// copied value.
			sqlstr.append("insert into ").append(toSetIO).append(" select project_id,type,concat(?,name),concat(?")
			.append(",assign),value,description,state,set_name,?")
			.append(",0").append(" from ")
			.append(fromSetIO).append(" where ").append("project_Id=").append(projectId)
			.append(" and set_name = ?");
			logger.info(sqlstr);
			executeUpdate(conn, sqlstr.toString(), Arrays.asList(rootStr.toString(), rootStr.toString(), set.getRunName(), set.getTableName()));
			logger.info("复制完毕"+fromSetIO);
			// The member cases are copied next on the same connection, so they fall under the same
			// commit.
			initAllRunCase(set,projectId, stmt,rootStr.toString(), conn);
		} catch (SQLException ex) {
			logger.error("sqlstr:" + sqlstr.toString());
			ex.printStackTrace();
			throw ex;
		} finally {
			if (stmt != null)
				stmt.close();

		}
	}
	/**
	 * Differs from the three-argument version only in the default3 filter, which it applies to the
	 * set-row insert and passes on to the six-argument initAllRunCase. The dependency and IO
	 * copies here are not filtered by level.
	 */
	public void initAllrunSet(TestSet set,Integer projectId, Connection conn,String runLevel) throws SQLException
			 {
		Statement stmt = conn.createStatement();
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer rootStr = new StringBuffer();
		getRootString(set,rootStr);
		String database = setDatabase(projectId);
		String fromSet = database+".allset_set";
		String fromSetDep = fromSet+"_dep";
		String fromSetIO = fromSet+"_io";
		String toSet = database+".allrun_set";
		String toSetDep = database+".allrun_set_dep";
		String toSetIO = database+".allrun_set_io";
		// split keeps the values in order, so "1,3" gives ["1","3"], and the two placeholders
		// below are bound to them in that order.
		String[] level = runLevel.split(",");
		try {
			String toAllCase = database + ".allcase";
			System.out.println(runLevel);
			logger.info(fromSet+"正在复制！");
			sqlstr.append("insert into ").append(toSet).append(" select ast.project_Id,concat(?,case_name),case_clazz,case_type,case_role,case_data,ast.table_name,wl_action,wl_case,ast.version,ast.description,0,set_name,?")
			.append(",flag").append(" from ").append(fromSet)
			.append(" ast inner join ").append(toAllCase)
			.append(" ac on ast.PROJECT_ID = ac.PROJECT_ID and ast.TABLE_NAME = ac.TABLE_NAME")
			.append(" where ").append("ast.project_Id=").append(projectId).append(set.getSelectCaseTableNameString())
			.append(" and set_name=?")
			.append(" and default3 in (");
			// Adds one placeholder per level, so two levels close the clause as "default3 in
			// (?,?)".
			appendPlaceholders(sqlstr, level.length);
			sqlstr.append(")");
			// The parameter order matches the placeholders: name prefix, run name and set_name
			// first, then each level in the order split produced.
			List<String> params = new ArrayList<String>(Arrays.asList(rootStr.toString(), set.getRunName(), set.getTableName()));
			params.addAll(Arrays.asList(level));
			executeUpdate(conn, sqlstr.toString(), params);
			logger.info(fromSet+"正在完毕！");
			logger.info(fromSetDep+"正在复制！");
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("insert into ").append(toSetDep).append(" select project_id,concat(?,case_name),concat(?")
			.append(",depend),depend_state,set_name,?")
			.append(" from ")
			.append(fromSetDep).append(" where ").append("project_Id=").append(projectId)
			.append(" and set_name = ?");
			executeUpdate(conn, sqlstr.toString(), Arrays.asList(rootStr.toString(), rootStr.toString(), set.getRunName(), set.getTableName()));
			logger.info(fromSetDep+"正在完毕！");
			sqlstr.delete(0, sqlstr.length());
			logger.info(fromSetIO+"正在复制！");
			sqlstr.append("insert into ").append(toSetIO).append(" select project_id,type,concat(?,name),concat(?")
			.append(",assign),value,description,state,set_name,?")
			.append(",0").append(" from ")
			.append(fromSetIO).append(" where ").append("project_Id=").append(projectId)
			.append(" and set_name = ?");
			executeUpdate(conn, sqlstr.toString(), Arrays.asList(rootStr.toString(), rootStr.toString(), set.getRunName(), set.getTableName()));
			logger.info(fromSetIO+"正在完毕！");
			initAllRunCase(set,projectId, stmt ,rootStr.toString(),conn,runLevel);
		} catch (SQLException ex) {
			logger.error("sqlstr:" + sqlstr.toString());
			ex.printStackTrace();
			throw ex;
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * First reads which member cases the set holds. Then, for each member, it batch-copies that
	 * member's rows from allcase_set and its dependency and IO tables into the run tables. Each
	 * prepared statement is reused across all members, with one batch entry per member.
	 */
	private void initAllRunCase(TestSet set,Integer projectId, Statement stmt,String rootStr ,Connection conn) throws SQLException
			 {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		String database = setDatabase(projectId);
		String fromSet = database+".allcase_set";
		String fromSetDep = fromSet+"_dep";
		String fromSetIO = fromSet+"_io";
		String toSet = database+".allrun_set";
		String toSetDep = database+".allrun_set_dep";
		String toSetIO = database+".allrun_set_io";
		try {
			List<String[]> tableNameList = new ArrayList<String[]>();
			// Uses the same project and table-name filter as the set-row copy but has no join with
			// allcase, so the member list is not narrowed by allcase.
			sqlstr.append("select case_name,table_name from ").append(database).append(".allset_set ast")
			.append(" where ").append("project_Id=").append(projectId)
			.append(set.getSelectCaseTableNameString())
			.append(" and set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getTableName());
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// Each entry holds the member's case name at index 0 and its table name at index
				// 1. The table name matches the set_name of the member's own rows.
				tableNameList.add(new String[]{rset.getString(1),rset.getString(2)});
			}
			rset.close();
			pstmt.close();
			int count=0;
			sqlstr.delete(0, sqlstr.length());
			logger.info("正在复制"+fromSet);
			// Selects the member's rows by set_name equal to the member's table name. The last
			// column is fk_com_id where the set-row copy used flag.
			sqlstr.append("insert into ").append(toSet)
			.append(" select project_Id,concat(?,case_name),case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,0,set_name,?")
			.append(",fk_com_id").append(" from ").append(fromSet)
			.append(" where project_Id=").append(projectId)
			.append(" and set_name = ?");
			logger.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] value:tableNameList)
			{
				// With root "S#" and member "login", the prefix is "S#login#", so every copied row
				// of that member is named under it.
				pstmt.setString(1, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(2, set.getRunName());
				pstmt.setString(3, value[1]);
				pstmt.addBatch();
				count++;
				// Sends the batch every 100 members. With 250 members it flushes at 100 and 200,
				// and the executeBatch after the loop sends the remaining 50.
				if(count%100==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			logger.info("复制完毕"+fromSet);
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			logger.info("正在复制"+toSetDep);

			// case_name gets the full member prefix, for example "S#login#", but depend gets only
			// the set prefix "S#".
			sqlstr.append("insert into ").append(toSetDep).append(" select project_id,concat(?,case_name),concat(?")
			.append(",depend),depend_state,set_name,?")
			.append(" from ")
			.append(fromSetDep).append(" where project_Id=").append(projectId)
			.append(" and set_name = ?");
			logger.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] value:tableNameList)
			{
				pstmt.setString(1, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(2, rootStr);
				pstmt.setString(3, set.getRunName());
				pstmt.setString(4, value[1]);
				pstmt.addBatch();
				count++;
				if(count%100==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			logger.info("复制完毕"+toSetDep);
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			logger.info("正在复制"+fromSetIO);

			// Copies only IO rows of types 1 to 4. Both name and assign get the full member
			// prefix, and sequence is copied from the source row instead of a literal.
			sqlstr.append("insert into ").append(toSetIO).append(" select project_id,type,concat(?,name),concat(?,assign),value,description,state,set_name,?")
			.append(",sequence").append(" from ")
			.append(fromSetIO).append(" where ").append("project_Id=").append(projectId)
			.append(" and (type =1 OR TYPE=2 OR TYPE=3 OR TYPE=4)  and set_name = ?");
			logger.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] value:tableNameList)
			{
				pstmt.setString(1, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(2, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(3, set.getRunName());
				pstmt.setString(4, value[1]);
				pstmt.addBatch();
				count++;
				if(count%100==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			logger.info("复制完毕"+fromSetIO);
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// The result set and the earlier statements are already closed; under JDBC, closing
			// them again has no effect. This block mainly closes the last IO statement.
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();
		}

	}
	/**
	 * Same steps as the five-argument version, with a default3 filter on the case-row and IO-row
	 * copies. The dependency copy is left unfiltered.
	 */
	private void initAllRunCase(TestSet set,Integer projectId, Statement stmt ,String rootStr,Connection conn,String runLevel) throws SQLException
			 {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		String database = setDatabase(projectId);
		String fromSet = database+".allcase_set";
		String fromSetDep = fromSet+"_dep";
		String fromSetIO = fromSet+"_io";
		String fromCase = database+".allcase";
		String toSet = database+".allrun_set";
		String toSetDep = database+".allrun_set_dep";
		String toSetIO = database+".allrun_set_io";
		try {
			// runLevel is split again here because only the raw string is passed in; the result
			// must stay in line with the placeholders appended below.
			String[] level = runLevel.split(",");
			List<String[]> tableNameList = new ArrayList<String[]>();
			sqlstr.append("select case_name,table_name from ").append(database).append(".allset_set ast")
			.append(" where ").append("project_Id=").append(projectId)
			.append(set.getSelectCaseTableNameString())
			.append(" and set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getTableName());
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				tableNameList.add(new String[]{rset.getString(1),rset.getString(2)});
			}
			rset.close();
			pstmt.close();
			int count=0;
			sqlstr.delete(0, sqlstr.length());
			logger.info(fromSet+"正在复制！");

			// Joins allcase on a.set_name = b.table_name. The level values fill placeholders 4
			// onward, after the prefix, run name and set_name.
			sqlstr.append("insert into ").append(toSet)
			.append(" select a.project_Id,concat(?,case_name),case_clazz,case_type,case_role,case_data,a.table_name,wl_action,wl_case,a.version,a.description,0,set_name,?")
			.append(",fk_com_id").append(" from ").append(fromSet)
			.append(" a  inner join ").append(fromCase).append(" b on a.set_name=b.table_name")
			.append(" where set_name= ?").append(" and a.project_Id=").append(projectId)
			.append(" and default3 in (");
			appendPlaceholders(sqlstr, level.length);
			sqlstr.append(")");
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] value:tableNameList)
			{
				pstmt.setString(1, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(2, set.getRunName());
				pstmt.setString(3, value[1]);
				for(int i=0;i<level.length;i++)
				{
					// The level values follow the three fixed parameters, so with levels ["1","3"]
					// they bind to positions 4 and 5.
					pstmt.setString(4 + i, level[i]);
				}
				pstmt.addBatch();
				count++;
				if(count%100==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			logger.info(fromSet+"正在完毕！");
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			logger.info(toSetDep+"正在复制！");

			sqlstr.append("insert into ").append(toSetDep).append(" select project_id,concat(?,case_name),concat(?")
			.append(",depend),depend_state,set_name,?")
			.append(" from ")
			.append(fromSetDep).append(" where project_Id=").append(projectId)
			.append(" and set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] value:tableNameList)
			{
				pstmt.setString(1, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(2, rootStr);
				pstmt.setString(3, set.getRunName());
				pstmt.setString(4, value[1]);
				pstmt.addBatch();
				count++;
				if(count%100==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			logger.info(toSetDep+"正在完毕！");
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			logger.info(fromSetIO+"正在复制！");

			// Copies IO rows of any type except 5, where the unfiltered version takes only types 1
			// to 4. The allcase join and the default3 filter apply here too.
			sqlstr.append("insert into ").append(toSetIO).append(" select a.project_id,type,concat(?,a.name),concat(?,assign),value,a.description,state,set_name,?")
			.append(",sequence").append(" from ")
			.append(fromSetIO).append(" a inner join ").append(fromCase).append(" b on a.set_name=b.table_name ").append(" where a.project_Id="+projectId)
			.append(" and type<> ").append(5).append(" and set_name = ?")
			.append(" and default3 in (");
			appendPlaceholders(sqlstr, level.length);
			sqlstr.append(")");

			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] value:tableNameList)
			{
				pstmt.setString(1, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(2, rootStr.concat(value[0]).concat("#"));
				pstmt.setString(3, set.getRunName());
				pstmt.setString(4, value[1]);
				for(int i=0;i<level.length;i++)
				{
					// Here the level values start at position 5, because this insert has four
					// fixed parameters.
					pstmt.setString(5 + i, level[i]);
				}
				pstmt.addBatch();
				count++;
				if(count%100==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			logger.info(fromSetIO+"正在完毕！");
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();
		}


	}
	/**
	 * Binds every parameter as a string in list order, element 0 to placeholder 1. The list size
	 * must equal the placeholder count, or the driver rejects the statement. The statement is
	 * closed even when execution fails.
	 */
	private void executeUpdate(Connection conn, String sql, List<String> params) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, params.get(i));
			}
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}
	/**
	 * For a count of 3 this appends "?,?,?". A count of 0 appends nothing, which would leave "in
	 * ()".
	 */
	private void appendPlaceholders(StringBuffer sb, int count) {
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
	}
	/**
	 * Appends "<name>#" to sb, or nothing when set is null. The callers use the result as the name
	 * prefix for copied rows.
	 */
	private void getRootString(AbstractCase set,StringBuffer sb) {
		if(set==null)
			return;
		sb.append(set.getName()).append("#");
	}
	/**
	 * Loads each set's copied run rows into case objects, adds them to that set and marks the set
	 * as initialized. The caller owns the connection; it is not closed here.
	 */
	public void getAllRunCase(List<TestSet> setList, Integer projectId, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		String toSet = database+".allrun_set";
		int type = 2;
		// All sets are queried with the run name of the first set. An empty list makes get(0)
		// throw IndexOutOfBoundsException.
		String runName = setList.get(0).getRunName();
		StringBuffer sqlstr = new StringBuffer();
		// Bound per set: run name, the set's table name (the set_name of its copied rows) and the
		// "<set name>#%" pattern of the copied case names.
		sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname,flag from ").append(toSet).append(" where runname = ")
		.append("? and set_name=? and case_state=0 and case_Name like ").append("?").append(" and project_id=").append(projectId)
		.append(" order by wl_action");
		try {
			pstmt = conn.prepareStatement(sqlstr.toString());
			for (TestSet set : setList) {
				pstmt.setString(1, runName);
				pstmt.setString(2, set.getTableName());
				// Matches the copied names by the "<set name>#" prefix, so names starting "S#" are
				// read for set "S".
				pstmt.setString(3, set.getName()+"#%");
				// Re-executing the same statement closes the previous set's result set, as JDBC
				// requires, so only the last one is left for finally.
				rset = pstmt.executeQuery();
				int i = 0;
				while (rset != null && rset.next()) {
					i++;
					String name = rset.getString(1);
					String clazz = rset.getString(2);
					type = rset.getInt(3);
					String role1 = rset.getString(4);
					String data = rset.getString(5);
					String tablename = rset.getString(6);
					int wlAction = rset.getInt(7);
					String wlCases = rset.getString(8);
					String setName = rset.getString(9);
					String runname = rset.getString(10);
					int comId = rset.getInt(11);
					AbstractCase testcase = null;
					// Type 2 rows become component nodes, and the eleventh column (flag) becomes
					// fk_com_id. Every other type becomes a child TestSet of the current set.
					if (type == 2) {
						testcase = new ComponentTreeNode(name);
						testcase.setFk_com_id(comId);
					} else {
						testcase = new TestSet(set, name, clazz, role1, data);
						((TestSet) testcase).setTableName(tablename);
						((TestSet) testcase).setRunName(runname);
						// Only types 0 and 1 get a typeTest value. Any other non-component type
						// leaves it unset.
						if(type == 0)
						{
							((TestSet) testcase).setTypeTest("allcase_set");
						}
						else if(type == 1)
						{
							((TestSet) testcase).setTypeTest("allset_set");
						}
					}
					testcase.setType(type);
					testcase.setClazz(clazz);
					testcase.setRole(role1);
					testcase.setDataName(data);
					// case_data is used as both the data name and the script name.
					testcase.setScriptName(data);
					testcase.setWlAction(wlAction);
					testcase.addWlCases(wlCases);
					testcase.setSetName(setName);
					set.addCase(testcase);
				}
				// The ready count is the number of rows read for this set. It is 0 when none
				// match, and the set is still marked initialized.
				set.setReadyCaseCount(i);
				set.setInitialized(true);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			logger.error("logstr:" + sqlstr.toString());
			throw ex;
		} finally {
			// Only the last result set and the statement are passed; the connection and session
			// arguments are null.
			closeSession(rset, pstmt, null, null);
		}
	}
}
