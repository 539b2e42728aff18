/*
 * Stores and reads test sets, their groups and leaves, the cases inside a set and the cases' I/O
 * arguments. Most public methods open a Hibernate session, take its JDBC connection, pass that
 * connection to a set, test case, system or runtime DAO, and close both in a finally block. Most
 * write methods turn auto-commit off, commit after the DAO call, and roll back and rethrow on
 * failure. A few methods run SQL of their own against allset_set, allset_set_io, allset, allcase
 * and tc_req_scene. The helper methods that take a Connection neither open nor close it; the
 * caller owns it and its transaction.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class SetExtDAO extends UserInfoDAO implements ISetExtDAO {
	/**
	 * The four DAOs are fetched from the factory when the object is built. Each delegating method
	 * hands them the connection it opened, so their statements take part in that method's commit
	 * or rollback.
	 */
	private final ISetDAO setdao = DSDAOFactory.getInstance().getSetDAO();
	private final ITestCaseDAO tcdao = DSDAOFactory.getInstance().getTestCaseDAO();
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	private final IRuntimeDAO rtdao = DSDAOFactory.getInstance().getRuntimeDAO();

	public void addCaseData(String caseName, Vector<Argument> data,String projectid) throws Exception {
	}

	public void setBaseInfo() {
	}

	/**
	 * A read-only check with no commit. It passes an empty first argument plus both the new and
	 * the old name and the type, and returns whatever the set DAO reports.
	 */
	public boolean isGroupExist(String newName, String oldName, int type,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			flag = setdao.isGroupExist("", newName, oldName, type, conn,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The same group lookup with type 1. The connection is closed in finally whether or not the
	 * lookup throws.
	 */
	public boolean isGroupExist(String group,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			flag = setdao.isGroupExist(group, 1, conn,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The same set DAO check with type 2 instead of 1, used for leaves.
	 */
	public boolean isLeafExist(String name,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			flag = setdao.isGroupExist(name, 2, conn,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	public void addCaseToSet(String table, String setName, int type,String projectid) {
	}

	/**
	 * Adds one row per non-empty comma-separated table name of tcase and gives each row a name
	 * that is not yet used in the set. Example: the set holds "login_0" and "login_2", tcase is
	 * named "login" and its table names are "T1,,T2". T1 skips the taken 0 and gets "login_1", and
	 * count becomes 2. The empty entry is skipped. T2 skips the taken 2 and gets "login_3". All
	 * inserts commit together or roll back together.
	 */
	public void addCaseToSet(TestSet set, TestSet tcase,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			conn.setAutoCommit(false);
			// Holds the case names already in the set before any insert. The names added in this
			// call are not put into it, but count always moves past each used suffix, so they
			// cannot repeat.
			List existCaseName = new ArrayList();
		    StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("SELECT case_name FROM allset_set where set_name = ?")
			.append(" and project_id = ?");
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, set.getSetName());
			stmt.setInt(2, Integer.parseInt(projectid));
			rset = stmt.executeQuery();
			while (rset.next()) {
				existCaseName.add(rset.getString(1));
			}
			rset.close();
			stmt.close();
			// clazzs is indexed with the same i, so the class list must have at least as many
			// entries as the table list.
			String[] clazzTableName = tcase.getTableName().split(",");
			String[] clazzs = tcase.getClazz().split(",");
			// The base name is read once, before tcase is renamed in the loop, so suffixes never
			// stack, as in "login_1_3".
			String name = tcase.getName();
			int count = 0;
			for(int i=0;i<clazzTableName.length;i++){
				if(!"".equals(clazzTableName[i])){
					// find the first free "<name>_<n>" suffix in this set
					while (true){
						if (!existCaseName.contains(name.concat("_")
								.concat(String.valueOf(count)))) {
							break;
						}
						count++;
					}
					
					// tcase is changed in place. After the call it carries the name, class and
					// table of the last row inserted.
					tcase.setName(name.concat("_").concat(String.valueOf(count)));
					tcase.setClazz(clazzs[i]);
					tcase.setTableName(clazzTableName[i]);
					tcase.setSetName(clazzTableName[i]);
					setdao.addCaseToSet(set, tcase, conn,projectid);
					count ++;
				}
			}
			
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	public void addSetToSet(String clazzSetName, String setName,
			String projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			setdao.addSetToSet(clazzSetName, setName, conn, projectId);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Unlike the other writers, this method leaves auto-commit as the connection had it and does
	 * not roll back in catch. The commit applies whatever the set DAO did.
	 */
	public boolean addGroup(String group,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			setBaseInfo();
			flag = setdao.addGroup(group, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * A failing rollback is swallowed, so the caller sees the original exception.
	 */
	public void addIOArg(TestSet set, Vector<Argument> args,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			tcdao.addIOArg(set, args, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Here a failing rollback throws out of the catch block and replaces the original exception.
	 */
	public void addIOArg(TestSet set, int type, String name, String assign,
			String desc, String value,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			tcdao.addIOArg(set, type, name, assign, desc, value, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Builds the leaf's table name from a fresh index, for example index 57 gives "Set57". The
	 * index call does not receive this method's connection. Any failure rolls back the leaf insert
	 * if a connection was opened and returns null instead of throwing.
	 */
	public String addLeaf(String group, String name,String projectid) throws Exception {
		Session session = null;
		Connection conn = null;
		try {
			int pkId = sysdao.increaseTranIndex("set_allset",Integer.parseInt(projectid));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String tableName = new StringBuilder("Set").append(pkId).toString();// table_name
			setBaseInfo();
			setdao.addLeaf(group, name, tableName, conn,projectid);
			conn.commit();
			return tableName;
		} catch (Exception ex) {
			if (conn != null) conn.rollback();
			return null;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Loads the set, then gives each child its dependencies and its refresh state. The state map
	 * is read with type 9 and keyed by table name and case name joined, for example table "Set12"
	 * and case "login_0" give "Set12login_0".
	 */
	public TestSet fillTestSet(String name, String table, TestSet set,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			set = setdao.fillTestSet(name, table, set, conn,projectid);
			Map stateMap = setdao.getRefleshState(table, 9, conn,projectid);
			Enumeration<AbstractCase> enu = set.children();
			if (enu != null) {
				while (enu.hasMoreElements()) {
					// Every child is cast to TestSet, so a child of another AbstractCase type
					// would fail with ClassCastException.
					TestSet objcase = (TestSet) enu.nextElement();
					objcase.setDepends(setdao.getCaseDepends(set,objcase.getName(), ITestCaseDAO.DEP_TYPE.DEPEND, conn,projectid));
					if(stateMap.get(objcase.getTableName().concat(objcase.getName()))!=null){
						// The stored state goes through toString and parseInt before it is mapped
						// by getRefleshStateValue, so it must be an integer in text form.
						objcase.setRefleshStateValue(objcase.getRefleshStateValue(Integer.parseInt((stateMap.get(objcase.getTableName().concat(objcase.getName())).toString()))));
					}
				}
				return set;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return set;
	}

	/**
	 * The public entry point for the tree. It owns the connection and getAllTreeNode only uses it.
	 */
	public List<Map<String, Comparable>> getAll(String groupname, String qstr,String projectid) throws Exception {
		List<Map<String, Comparable>> list = new ArrayList<Map<String, Comparable>>();
		Session session = openSession();
		Connection conn = session.connection();
		try {
			setBaseInfo();
			list = getAllTreeNode(groupname, qstr, conn,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return list;
	}

	/**
	 * Returns the cases first and then the sets, appended to the same vector that the test case
	 * DAO returned.
	 */
	public Vector<Object> getAllExcept(Vector<String> except,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<Object> allcases = getAllCaseExcept(except, conn,projectid);
		Vector<Object> allsets = getAllSetExcept(except, conn,projectid);
		allcases.addAll(allsets);
		closeSession(conn, session);
		return allcases;
	}
	
	/**
	 * clazzType selects the source. For example "0" gives cases only, "1" gives sets only, and "2"
	 * or any other number gives scenes. Text that is not a number throws NumberFormatException,
	 * and finally still closes the session.
	 */
	public Vector<Object> getAllExcept(Vector<String> except,String clazz,String clazzType,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		/**
		 * clazzType
		 * 0 case, 1 set, otherwise scene
		 * */
		try {
		int type = Integer.valueOf(clazzType);
		Vector<Object> allcases = new Vector<Object>();
		if(type == 0){
			allcases = getAllCaseExcept(except,clazz, conn,projectid);
		}else if(type == 1){
			Vector<Object> allsets = getAllSetExcept(except,clazz, conn,projectid);
			allcases.addAll(allsets);
		}else{
			Vector<Object> allScene = getAllSceneExcept(clazz, conn,projectid);
			allcases.addAll(allScene);
		}
		return allcases;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Uses the caller's connection and leaves closing it to the caller.
	 */
	public Vector<Object> getAllCaseExcept(Vector<String> except,String clazz, Connection conn,String projectid) {
		return tcdao.getAllExcept(except, clazz, conn,projectid);
	}

	/**
	 * Rethrows unchanged. The connection belongs to the caller.
	 */
	public Vector<Object> getAllSetExcept(Vector<String> except,String clazz,Connection conn,String projectid) throws Exception {
		try {
			return setdao.getAllExcept(except,clazz,conn,projectid);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * With no usable filter it returns at most ten scenes whose names are non-empty. With a filter
	 * it matches the name as a substring with no row limit, for example "pay" is bound as "%pay%".
	 * On SQLException it prints the trace and returns the scenes read so far.
	 */
	public Vector<Object> getAllSceneExcept(String clazz, Connection conn,String projectid) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr;
		Vector<Object> scenes = new Vector<Object>();
		try {
			// Whether clazz counts as empty is decided by StringUtil.checkIsNull, and the same
			// result also decides whether a second parameter is bound below.
			boolean noFilter = StringUtil.checkIsNull(clazz);
			if(noFilter){
				sqlstr = "select pk_id,scene_Name from tc_req_scene where project_id=?"
					+ " and scene_Name<> '' and scene_Name is not null limit 10";
			}else{
				sqlstr = "select pk_id,scene_Name from tc_req_scene where project_id=? and scene_Name like ?";
			}
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectid);
			if(!noFilter){
				stmt.setString(2, "%" + clazz + "%");
			}
			
			rset = stmt.executeQuery();
			while (rset.next()) {
				// Each scene becomes a TestSet of type 2. Its name is the scene name and its
				// set-name field holds the scene's pk_id.
				TestSet set = new TestSet("", rset.getString(2), "");
				set.setType(2);
				set.setSetName(rset.getString(1));
				scenes.add(set);
			}
			
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			// Close errors are ignored, including the NullPointerException raised when the
			// statement or result set was never created.
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return scenes;

	}
	
	/**
	 * The filter-free counterpart of the helper above, also on the caller's connection.
	 */
	public Vector<Object> getAllCaseExcept(Vector<String> except, Connection conn,String projectid) {
		return tcdao.getAllExcept(except, conn,projectid);
	}

	public Vector<Object> getAllSetExcept(Vector<String> except,Connection conn,String projectid) throws Exception {
		try {
			return setdao.getAllExcept(except,conn,projectid);
		} catch (Exception e) {
			throw e;
		}
	}

	public Vector<Argument> getCaseData(TestSet set, String tcase,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<Argument> vc = null;
		try {
			vc = tcdao.getCaseData(conn, set, tcase,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * Returns the set's arguments grouped by child case, in child order. An argument belongs to
	 * the child whose name equals its description. Example: arguments a(x), b(y), c(x) with
	 * children x and y give a, c, b. Arguments that match no child are left out.
	 */
	public Vector<Argument> getCaseAlllData(TestSet set,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<Argument> vc = new Vector<Argument>();
		Vector<Argument> vctmp = null;
		try {
			vctmp = tcdao.getCaseAllData(conn, set,projectid);
			TestSet tset = setdao.fillTestSet(set.getName(), set.getSetName(),
					set, conn,projectid);
			Enumeration<TestSet> children = tset.children();
			while (children.hasMoreElements()) {
				AbstractCase tcase = children.nextElement();
				for (int i = 0; i < vctmp.size(); i++) {
					Argument arg = vctmp.get(i);
					if (tcase.getName().equals(arg.getDesc())) {
						vc.add(arg);
						// Removing the argument and stepping i back keeps the loop on the element
						// that slid into the freed slot, and it stops a later child from matching
						// the same argument again.
						vctmp.remove(i);
						i--;
					}
				}
			}
			return vc;
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * A read-only delegate. The connection is closed whether or not the lookup throws.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String name, ITestCaseDAO.DEP_TYPE depType,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		List<AbstractCase> list = null;
		try {
			list = setdao.getCaseDepends(set, name,depType, conn,projectid);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return list;
	}

	/**
	 * A read-only delegate for the set's I/O arguments of the given type.
	 */
	public Vector<String[]> getIOArg(TestSet set, int type,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<String[]> vc = null;
		try {
			vc = tcdao.getIOArg(set, type, conn,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * A read-only delegate for the assignments of one named argument.
	 */
	public Vector<String> getIOAssign(TestSet ts, int type, String name,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<String> vc = null;
		try {
			vc = tcdao.getIOAssign(ts, type, name, conn,projectid);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * projectid is parsed to an int before the runtime DAO is called, so text that is not a number
	 * throws NumberFormatException.
	 */
	public RunEnvInfo getSetRunInfo(String setName,String projectid) throws Exception {
		RunEnvInfo rei = null;
		Session session = openSession();
		Connection conn = session.connection();
		rei = rtdao.getSetRunInfo(setName, conn, Integer.valueOf(Integer.parseInt(projectid)));
		closeSession(conn, session);
		return rei;
	}

	/**
	 * The table name goes before the set name in the DAO call, the reverse of this method's
	 * parameters.
	 */
	public TestSet getSetSet(String tableName, String setName,String projectId) throws Exception {
		TestSet ts = null;
		Session session = openSession();
		Connection conn = session.connection();
		ts = setdao.getAllsetSet(conn,tableName, setName,projectId);
		closeSession(conn, session);
		return ts;
	}

	public Vector<String> getTestSetAssign(String table, String setname,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<String> vc = null;
		try {
			vc = setdao.getTestSetAssign(table, setname, conn,projectid);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * The set DAO needs a case object, so the name is wrapped in a new empty TestSet.
	 */
	public boolean removeCaseInSet(TestSet set, String casename,String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			AbstractCase ac = new TestSet();
			ac.setName(casename);
			conn.setAutoCommit(false);
			flag = setdao.removeCaseInSet(set, ac, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}
	
	/**
	 * Returns true whenever the DAO call does not throw.
	 */
	public boolean removeCaseInSetInfo(TestSet set, String casename,String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			AbstractCase ac = new TestSet();
			ac.setName(casename);
			conn.setAutoCommit(false);
			setdao.removeCaseInSetInfo(set, casename, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return true;
	}

	/**
	 * Removes the group in its own transaction and returns the DAO's result.
	 */
	public boolean removeGroup(String group,String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			setBaseInfo();
			conn.setAutoCommit(false);
			flag = setdao.removeGroup(group, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * Removal is committed only if the DAO call returns without an exception.
	 */
	public boolean removeIOArg(TestSet set, int type, String name,
			String assign,String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = tcdao.removeIOArg(set, type, name, assign, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * Returns true unless an exception is thrown.
	 */
	public boolean removeLeaf(String group, String name,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			setBaseInfo();
			setdao.removeLeaf(group, name, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return true;
	}

	/**
	 * Replaces all of the set's case data with args in one transaction through replaceCaseAllData.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName, Vector<Argument> args,String projectid)throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			setdao.replaceCaseAllData(set, args, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Swaps oldCase for newCase inside the set in one transaction.
	 */
	public void updateCaseInSet(TestSet set, TestSet oldCase, TestSet newCase,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			setdao.updateCaseInSet(set, oldCase, newCase, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Looks up the run state by the set's table name.
	 */
	public TestSet fillSetRunState(TestSet set,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		set = rtdao.fillSetRunState(set.getTableName(), set, conn, Integer.valueOf(Integer.parseInt(projectid)));
		closeSession(conn, session);
		return set;
	}

	/**
	 * Maps the run environment's state onto the set: 3 becomes 2, 4 becomes 3, and any other value
	 * becomes 0. It then clears the group, records the runtime DB as the run name and looks up the
	 * run state by set name.
	 */
	public TestSet fillSetRunState(RunEnvInfo runEnv,String projectid) throws Exception {
		TestSet set = runEnv.getTestSet();
		Session session = null;
		if (runEnv.getState() == 3) {
			set.setState(2);
		} else if (runEnv.getState() == 4) {
			set.setState(3);
		} else {
			set.setState(0);
		}
		set.setGroup(null);
		set.setRunName(runEnv.getRuntimeDB());
		session = openSession();
		Connection conn = session.connection();
		set = rtdao.fillSetRunState(set.getSetName(), set, conn,Integer.valueOf(Integer.parseInt(projectid)));
		closeSession(conn, session);
		return set;
	}

	/**
	 * Builds node maps for a tree view. groupname "*" gives one non-leaf node per group, with the
	 * group name as id and text. Any other value gives the sets of the first matching group as
	 * leaf nodes, with the table name as id. No match gives an empty list. groupname must not be
	 * null once any node exists.
	 */
	public List<Map<String, Comparable>> getAllTreeNode(String groupname,String qstr, Connection conn,String projectid)throws Exception {
		List<Map<String, Comparable>> list = new ArrayList<Map<String, Comparable>>();
		Map<SetTreeNode, Vector<TestSet>> allcase = null;
		try {
			setBaseInfo();
			allcase = setdao.getAllNode(conn, qstr,projectid);
		} catch (Exception e) {
			// Prints the stack trace and rethrows the same exception.
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
				throw e;
			}
		}
		// A null or empty result returns the empty list before any groupname test.
		if (allcase == null || allcase.size() == 0) {
			return list;
		}
		Iterator<Map.Entry<SetTreeNode, Vector<TestSet>>> iter = allcase.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SetTreeNode, Vector<TestSet>> entry = iter.next();
			SetTreeNode group = entry.getKey();
			if ("*".equals(groupname)) {
				Map<String, Comparable> map = new HashMap<String, Comparable>();
				map.put("id", group.getGroup());
				map.put("text", group.getGroup());
				map.put("qtip", group.getDescription());
				map.put("icon", "/TestLab/testcenter/image/treetablestruct.gif");
				map.put("leaf", false);
				list.add(map);
			} else {
				if (groupname.equals(group.getGroup())) {
					Vector<TestSet> testsets = entry.getValue();
					int size = testsets.size();
					for (int i = 0; i < size; i++) {
						TestSet tset = testsets.get(i);
						Map<String, Comparable> map = new HashMap<String, Comparable>();
						map.put("group", tset.getGroup());
						map.put("id", tset.getTableName());
						map.put("text", tset.getName());
						map.put("qtip", group.getDescription());
						map.put("icon", "/TestLab/testcenter/image/treetableleaf.gif");
						map.put("leaf", true);
						list.add(map);
					}
					// Only the first group with that name is listed.
					break;
				}
			}
		}
		return list;
	}

	public boolean updateGroupDesc(String name, String desc,String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = setdao.updateGroupDesc(name, desc, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The rename runs first because the description is then set under the new name. Both run in
	 * one transaction, and the returned flag is the result of the description update alone.
	 */
	public boolean updateGroupInfo(String oldName, String newName,String desc,String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = setdao.updateGroupName(oldName, newName, conn,projectid);
			flag = setdao.updateGroupDesc(newName, desc, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The connection is taken inside try, so a failure there goes to the rollback branch with conn
	 * still null.
	 */
	public boolean updateGroupName(String oldName, String newName,String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			flag = setdao.updateGroupName(oldName, newName, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * info must hold at least three entries: [0] the new name, [1] the version, [2] the
	 * description. The rename runs first because the version and description updates look the leaf
	 * up by the new name. The returned flag comes from the last update.
	 */
	public boolean updateSetInfo(String group, String oldName, String[] info, String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = setdao.updateLeafName(group, oldName, info[0], conn,projectid);
			flag = setdao.updateLeafVersion(group, info[0], info[1], conn,projectid);
			flag = setdao.updateLeafDesc(group, info[0], info[2], conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The empty TestSet is replaced by the DAO's result, or discarded if the lookup throws.
	 */
	public TestSet getSetByGroup(String groupName,String projectid) throws Exception {
		TestSet set = new TestSet();
		Session session = openSession();
		Connection conn = session.connection();
		try {
			set = setdao.getSetByGroup(conn, groupName,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return set;
	}

	/**
	 * Checks whether newName is already used as a dependency name in the set, with oldName passed
	 * along so the DAO can exclude the entry being renamed.
	 */
	public boolean isDepNameExist(TestSet set, String newName,String oldName, String projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return setdao.isDepNameExist(set, newName, oldName, conn, projectId);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * This method adds no commit or rollback of its own, and exceptions pass straight through
	 * after the session is closed.
	 */
	public String addSetDuplicate(String tableName, String setName,String projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return setdao.addSetDuplicate(tableName, setName, conn,projectId);
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * A read-only delegate. The connection is taken inside try, so it may be null when closed.
	 */
	public boolean isParameterExist(TestSet set, String name, String oldname,
			int type,String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			flag = setdao.isParameterExist(set, name, oldname, type, conn,projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The Statement comes from the same connection, so the refresh-relation update with type 9
	 * commits or rolls back together with the arguments. Type 9 is also the type that fillTestSet
	 * reads back.
	 */
	public void commitCaseArgToSet(TestSet set, TestSet tcase, String projectid) throws Exception {
		Session session = openSession();
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			setdao.commitCaseArgToSet(set, tcase, conn, projectid);
			setdao.updateRefleshRelation(set.getSetName(), tcase.getTableName(),"", 0, 9, stmt, projectid);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			stmt.close();
			closeSession(conn, session);
		}
	}
	
	
	/**
	 * Copies the source set's leaf row, dependencies and I/O under a fresh table name in one
	 * transaction. Example: accessory "copy_", source "login" and index 57 give the name
	 * "copy_login_57" and the table "Set57". It returns {name, table}, or {"failture", null} after
	 * a rollback on any error.
	 */
	public String[] pasteSet(String accessory,String sourceGroup,String sourceName,String sourceTableName,String targetGroup,String projectid) throws Exception {
		String[] msg = new String[2];
		Session session = null;
		Connection conn = null;
		try {
			int pkId = sysdao.increaseTranIndex("set_allset",Integer.parseInt(projectid));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String tableName = new StringBuilder("Set").append(pkId).toString();
			// String.valueOf turns a null accessory into the text "null" at the front of the name.
			String newName = new StringBuilder(String.valueOf(accessory)).append(sourceName).append("_").append(pkId).toString();
			
			setdao.copyLeaf(targetGroup,newName,tableName,sourceTableName,conn,projectid);
			setdao.copySetDepend(tableName,sourceTableName,conn,projectid);
			setdao.copySetIO(tableName,sourceTableName,conn,projectid);
			conn.commit();
			msg[0]=newName;
			msg[1]=tableName;
		} catch (Exception e) {
			msg[0]="failture";
			if (conn != null) conn.rollback();
			e.printStackTrace();
			return msg;
		} finally {
			closeSession(conn, session);
		}
		return msg;
	}
	
	
	/**
	 * Moves the set by rewriting its group_name in allset. The update count is not checked, so the
	 * method returns {sourceName, sourceTableName} even when no row matched. Any error gives
	 * {"failture", null}.
	 */
	public String[] cutSet(String sourceGroup,String sourceName,String sourceTableName,String targetGroup,String projectid) throws Exception {
		String[] msg = new String[2];
		boolean result=false;
		Session session = openSession();
		Connection conn = session.connection();
		// Auto-commit is turned off before the try block, so an exception here propagates
		// directly.
		conn.setAutoCommit(false);
		PreparedStatement stmt = null;
		try{
			String sqlstr="update allset set  group_name = ? where name = ? and group_name=? and project_id = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, targetGroup);
			stmt.setString(2, sourceName);
			stmt.setString(3, sourceGroup);
			stmt.setInt(4, Integer.parseInt(projectid));
			stmt.execute();
			conn.commit();
			msg[0]=sourceName;
			msg[1]=sourceTableName;
		}catch (Exception e) {
			msg[0]="failture";
			conn.rollback();
			e.printStackTrace();
			return msg;
		} finally {
			closeSession(conn, session);
		}
		return msg;
	}

	/**
	 * Lists the cases linked to a scene. project_id and fk_scene_id come from the JSON object and
	 * are bound as strings. On SQLException it prints the trace and returns the cases read so far.
	 */
	@Override
	public List<TestSet> queryCaseBySceneId(JSONObject jsonParams) {
		
		Session session = openSession();
		Connection conn = session.connection();
		List<TestSet> list = new ArrayList<TestSet>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// net.sf.json's getString throws when the key is missing, and this happens before the try
		// block.
		String projectId = jsonParams.getString("project_id");
		String sceneId = jsonParams.getString("fk_scene_id");
		String sqlStr = "select * from allcase where project_id=? and fk_scene_id = ?";
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, projectId);
			stmt.setString(2, sceneId);
			rset = stmt.executeQuery();
			while(rset.next()){
				TestSet caseBean = new TestSet(rset.getString("group_name"),
						rset.getString("name"), rset.getString("table_name"));
				caseBean.setDescription(rset.getString("description"));
				list.add(caseBean);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			e.printStackTrace();
		}finally{
			try {
				if (rset != null) rset.close();
				if (stmt != null) stmt.close();
				closeSession(conn, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Copies scene cases into a set under the names "<scenename>_<n>". Returns "success" only
	 * after the batch commits. On an SQL error it returns ""; a failed I/O insert is thrown.
	 */
	@Override
	public String addSceneCaseToSet(List<TestSet> caseList,List<String[]> ioList, JSONObject jsonparam) {
		String returnInfo = "";
		Session session = openSession();
		Connection conn = session.connection();
		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// count is shared by all cases, so each case gets its own suffix. For example, with
		// "scn_0" taken, two cases become "scn_1" and "scn_2".
		int count = 0;
		try {
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("SELECT case_name FROM allset_set where set_name = ?")
			.append(" and project_id = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, jsonparam.getString("setName"));
			pstmt.setInt(2, jsonparam.getInt("project_id"));
			List existCaseName = new ArrayList();
			rset = pstmt.executeQuery();
			while (rset.next()) {
				existCaseName.add(rset.getString(1));
			}
			rset.close();
			pstmt.close();
			String name = jsonparam.getString("scenename");
			sqlStr.append("insert into allset_set")
			.append(" (PROJECT_ID, CASE_NAME, CASE_CLAZZ, CASE_TYPE, CASE_ROLE, CASE_DATA,TABLE_NAME,")
			.append("WL_ACTION, WL_CASE, VERSION, DESCRIPTION, CASE_STATE, SET_NAME, FLAG)")
			.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sqlStr.toString());
			for (int i = 0; i < caseList.size(); i++) {
				TestSet caseBean = caseList.get(i);
				pstmt.setInt(1, jsonparam.getInt("project_id"));
				// find the first free "<scenename>_<n>" suffix in this set
				while (true){
					if (!existCaseName.contains(name.concat("_").concat(String.valueOf(count)))) {
						break;
					}
					count++;
				}
				// The I/O rows are written once, for the first case, and assigned to the
				// unsuffixed scene name. addSceneIOToSetIO commits on its own before the case
				// batch runs. With an empty caseList no I/O rows are written, the batch is empty
				// and "success" is still returned.
				if (i == 0) addSceneIOToSetIO(conn,ioList,jsonparam,name);
				pstmt.setString(2, name.concat("_").concat(String.valueOf(count)));
				// CASE_CLAZZ gets the case's own name, and FLAG, bound below, gets its run
				// sequence.
				pstmt.setString(3,  caseBean.getName());
				pstmt.setInt(4, caseBean.getType());
				pstmt.setString(5, caseBean.getRole());
				pstmt.setString(6, caseBean.getDataName());
				pstmt.setString(7, caseBean.getTableName());
				pstmt.setInt(8, caseBean.getWLType());
				pstmt.setString(9, caseBean.getWlCasesString());
				pstmt.setString(10, caseBean.getVersion());
				pstmt.setString(11, caseBean.getDescription());
				pstmt.setInt(12, caseBean.getState());
				pstmt.setString(13, jsonparam.getString("setName"));
				pstmt.setInt(14,caseBean.getRunSequence());
				pstmt.addBatch();
				count++;
			}
			pstmt.executeBatch();
			conn.commit();
			returnInfo = "success";
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			e.printStackTrace();
		}finally{
			try {
				pstmt.close();
				closeSession(conn, session);
			} catch (SQLException e) {
			}
		}
		
		return returnInfo;
	}

	/**
	 * Inserts one I/O row per ioList entry under the given set. On an SQL error it rolls back and
	 * throws it as a RuntimeException.
	 */
	public void addSceneIOToSetIO(Connection conn,List<String[]> ioList,JSONObject jsonparam,String name) {
		// Each ioList entry must hold at least three strings: [0] the name, [1] the value, [2] the
		// description. TYPE is always 4 and STATE always 0. The caller's connection is committed
		// here, so rows written on it earlier are committed too.
		PreparedStatement pstmt = null;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.delete(0, sqlStr.length());
		sqlStr.append("insert into allset_set_io")
		.append(" (PROJECT_ID, TYPE, NAME, ASSIGN, value, DESCRIPTION, STATE, SET_NAME)")
		.append("values(?,?,?,?,?,?,?,?)");
		try {
			pstmt = conn.prepareStatement(sqlStr.toString());
			for (int m = 0; m < ioList.size(); m++) {
				String[] ioParams = ioList.get(m);
				pstmt.setInt(1, jsonparam.getInt("project_id"));
				pstmt.setInt(2, 4);
				pstmt.setString(3, ioParams[0]);
				pstmt.setString(4, name);
				pstmt.setString(5, ioParams[1]);
				pstmt.setString(6, ioParams[2]);
				pstmt.setInt(7, 0);
				pstmt.setString(8, jsonparam.getString("setName"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			throw new RuntimeException(e);
		}finally{
			try {
				pstmt.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * A read-only delegate. Note that the connection comes after the project id in the DAO call.
	 */
	@Override
	public boolean checkRunName(String runName , String projectId)throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return setdao.checkRunName(runName, projectId, conn);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}
}
