package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO {

	private String sourceDB;

	private String runtimeDB;

	private final Map<String, Integer> tableIndex = new HashMap<String, Integer>();

	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	Logger log = Logger.getLogger(RuntimeDAO.class);
	protected Session session = null;

	static Logger logger = Logger.getLogger(RuntimeDAO.class);

	private Map<String, Map<Integer, Map<String, Integer>>> dataPortMap = null;

	private Map<String, String> dataPortValueMap = null;

	/**
	 * For each data port, reads one row of the pool, copies its value columns into comp and bumps
	 * that row's use count. Any port with no row stops the whole call with an exception. Ports
	 * already handled keep their use count.
	 */
	private List<Integer> getDataFromPool(Statement stmt,
			ComponentTreeNode comp, Integer projectId,
			Map<Integer, Map<String, Integer>> paramMap,
			Map<String, String> fieldMap) throws Exception {
		ResultSet rset = null;
		List<Integer> dataPkIdList = new ArrayList<Integer>();
		String database = setDatabase(projectId);
		Iterator<Map.Entry<Integer, Map<String, Integer>>> iter;
		iter = paramMap.entrySet().iterator();
		StringBuffer sb = new StringBuffer();

		while (iter.hasNext()) {
			// The buffer is empty on each pass: it is cleared at the end of a pass, and the only
			// other way out of a pass is an exception.
			sb.append("select pk_Id");

			Map.Entry<Integer, Map<String, Integer>> entry = iter.next();
			Map<String, Integer> valueParamMap = entry.getValue();
			Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap
					.entrySet().iterator();
			// Every value map must hold a "useType" entry; a missing one unboxes null and throws
			// NullPointerException.
			int dataPortUseType = valueParamMap.get("useType");

			while (paramIter.hasNext()) {
				Map.Entry<String, Integer> paramEntry = paramIter.next();
				if (paramEntry.getKey().equals("useType"))
					continue;
				// Each entry other than "useType" maps a field key to a column number, so {"user":
				// 2} adds ",value2" and line 104 reads column "value2".
				sb.append(",value").append(paramEntry.getValue());
			}

			sb.append(" from ").append(database).append(
					".tc_dp_values where fk_dp_id = ").append(entry.getKey())
					.append(" and projectId=").append(projectId);
			// Use type 1 takes only rows never used. Use type 2 takes the least-used row, so rows
			// come round again once all are used. Any other type adds no filter and no limit, and
			// only the first row returned is read.
			switch (dataPortUseType) {
			case 1:
				sb.append(" and is_used = 0").append(" limit 1");
				break;
			case 2:
				sb.append(" order by is_used limit 1");
				break;
			default:
				break;
			}

			rset = stmt.executeQuery(sb.toString());
			int dataPkId = 0;
			if (rset.next()) {
				dataPkId = rset.getInt("pk_Id");
				paramIter = valueParamMap.entrySet().iterator();
				while (paramIter.hasNext()) {
					Map.Entry<String, Integer> paramEntry = paramIter.next();
					if (paramEntry.getKey().equals("useType"))
						continue;

					String dataName = fieldMap.get(paramEntry.getKey());

					// A key with no field name zeroes the row id, so the row is not marked used.
					// Items set before the break stay on comp, and for use type 1 a 0 goes into
					// the returned list.
					if (dataName == null) {

						dataPkId = 0;
						break;
					}
					comp.setDataItem(dataName, rset.getString("value"
							+ paramEntry.getValue()));
				}
			} else {
				// With no row left, the pool name is looked up only for the message; the method
				// throws either way.
				sb.delete(0, sb.length());
				sb.append("select name from ").append(database).append(
						".tc_dataport where pk_id=").append(entry.getKey())
						.append(" and project_Id=").append(projectId);
				rset = stmt.executeQuery(sb.toString());
				if (rset.next()) {
					throw new Exception("数据池:\"" + rset.getString(1)
							+ " 已全部被使用或者准备数据不够，请补充");
				} else {
					throw new Exception("数据池中   已全部被使用");
				}
			}
			sb.delete(0, sb.length());
			// is_used is a counter, not a flag, which is what lets use type 2 order by it.
			if (dataPkId > 0) {
				sb.append("update ").append(database).append(
						".tc_dp_values set is_used = is_used+1 where pk_id =")
						.append(dataPkId);
				stmt.execute(sb.toString());
			}
			sb.delete(0, sb.length());
			if (dataPortUseType == 1)
				dataPkIdList.add(dataPkId);
		}
		return dataPkIdList;
	}

	/**
	 * 从数据池中取数据
	 */
	public void getDataFromDatapool(Statement stmt, ComponentTreeNode comp,

	Map<String, String> mp_argname1, Integer projectId) throws Exception {

		// dataPortMap must be set before this is called. A test set whose table has no entry in it
		// is skipped.
		ResultSet rset = null;
		TestSet tcase = (TestSet) comp.getACParent();
		if (!dataPortMap.containsKey(tcase.getTableName()))
			return;

		String database = setDatabase(projectId);

		Map<Integer, Map<String, Integer>> parmList = dataPortMap.get(tcase
				.getTableName());

		String runName = comp.getRunEnv();
		String ioTable = database + ".allrun_set_io";

		if (parmList.size() > 0) {

			String sqlstr = "select name,assign,value,type from " + ioTable
					+ " where " + "project_id=? "
					+ "and runname=? " + "and assign like ? " + "and type=?";
			log.debug("数据池—sql:" + sqlstr);
			PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
			try {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, runName);
				// '.' is literal in LIKE and '%' matches the rest, so "login.%" matches
				// "login.user" but not "loginx.user".
				pstmt.setString(3, comp.getName() + ".%");
				pstmt.setInt(4, 0);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					// Both columns keep only their last dot segment, so name "a.b.user" becomes
					// key "user". The item is named after the assign segment and takes its value
					// from the map entry for the name segment.
					String key = rset.getString(1).replace(".", "#");
					String value = rset.getString(2).replace(".", "#");
					key = key.substring(key.lastIndexOf("#") + 1);
					value = value.substring(value.lastIndexOf("#") + 1);

					comp.setDataItem(value, dataPortValueMap.get(key));
				}
				rset.close();
			} finally {
				pstmt.close();
			}
		}

	}

	@Override
	public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId,
			Map<String, String> dataPortValueMap) throws Exception {
		ResultSet rset = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;

		TestSet tcase = (TestSet) comp.getACParent();

		if (!dataPortMap.containsKey(tcase.getTableName())) {
			return;
		}
		try {
			session = openSession();
			conn = session.connection();

			String database = setDatabase(projectId);

			Map<Integer, Map<String, Integer>> parmList = dataPortMap
					.get(tcase.getTableName());

			String ioTable = database + ".allcase_set_io_outparam";

			if (parmList.size() > 0) {
				// With no '#' in the name, lastIndexOf gives -1 and the whole name is used.
				String nodeName = comp.getName().substring(
						comp.getName().lastIndexOf("#") + 1);
				String sqlstr = "select name,assign,value,type from " + ioTable
						+ " where " + "project_id=? "
						+ "and set_name=? "
						+ "and assign like ? " + "and type=?";
				log.debug("数据池—sql:" + sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, projectId);
				stmt.setString(2, tcase.getTableName());
				stmt.setString(3, nodeName + ".%");
				stmt.setInt(4, 0);
				rset = stmt.executeQuery();
				while (rset.next()) {
					// Unlike the Statement overload, the full name is the map key here; only the
					// assign is cut to its last segment, so "step.user" gives "user".
					String key = rset.getString(1);
					String value = rset.getString(2);

					value = value.substring(value.lastIndexOf(".") + 1);
					comp.setDataItem(value, dataPortValueMap.get(key));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}

	}

	/**
	 * 获取运行环境表中的参数，label和值，并设置到组件对象中
	 */
	private void getOutAndExchangeDatas(AbstractCase set, Integer projectId,
			String runName, String ioTable, Map<String, String> mp_argname,
			Statement stmt, ResultSet rset) {
		// Runs two queries on the caller's connection. Exceptions are printed and not passed on,
		// so the caller cannot tell a failed load from an empty one.
		PreparedStatement pstmt = null;
		try {
			Long startTime = System.currentTimeMillis();
			//--查input类型的参数
			String sqlstr = "select name,assign,value,type from " + ioTable
					+ " where " + "project_id=? "
					+ "and runname=? " + "and assign like ? "
					+ "and (type =" + 3
					+ " or type=" + 0 +")";
			log.debug("sql:" + sqlstr);
				
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			pstmt.setString(3, set.getName() + ".%");
			rset = pstmt.executeQuery();

			while (rset.next()) {
				String argname = rset.getString(1);
				String dataname = rset.getString(2);
				
				// Type 3 rows become exchange data keyed by the assign, and are also waited for.
				// Type 0 rows are inputs; only a set of type 2 copies their value in as a data
				// item.
				if (rset.getInt("type")== 3) {
					String value = argname.replace(".", "#");
					String key = dataname.replace(".", "#");
					switch (set.getType()) {
					case 2:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;
					default:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;

					}

				} else {
					dataname = dataname.replace(".", "#");
					set.setInputOutMap(argname, dataname);

					switch (set.getType()) {

					case 2:
						dataname = dataname.substring(
								dataname.lastIndexOf("#") + 1,
								dataname.length());
						mp_argname.put(argname, dataname);
						String value = rset.getString(3);
						set.setDataItem(dataname, value);
						break;
					}

				}
			}

			//--查input类型的并且取return作为参数的参数
			System.out.println("RuntimeDAO->initComponent->allrun_set_io2："
					+ "耗时:["
					+ (System.currentTimeMillis() - startTime)
					+ "ms]");
			startTime = System.currentTimeMillis();
			sqlstr = "select name,assign,type from " + ioTable
					+ " where " + "project_id=? "
					+ "and runname=? " + "and (" 
					+ "(name like ? and type = " + 3+ ") or "
					+ "(assign like ? and type = " + 1 + ")" + ")";
			log.debug("sql:" + sqlstr);
				
			// The rset parameter is reassigned here; the caller's reference is unchanged.
			rset.close();
			pstmt.close();
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			pstmt.setString(3, set.getName() + ".%");
			pstmt.setString(4, set.getName() + ".%");
			rset = pstmt.executeQuery();

			while (rset.next()) {
				String value;
				String value2;
				//-通过output表，得子节点的return出来的参数
				value = rset.getString(1).replace(".", "#");
				// Type 3 rows were matched on name and carry no input mapping, so they skip the
				// mapping below.
				if (rset.getInt("type") == 3) {
					if (set.isReturnDataExist(value)) {
						switch (set.getType()) {
						case 2:
							set.setReturnData( value);
							break;
						default:
							set.setReturnData( value);
							break;
						}
					}
					continue;
				}
				
				//-通过input表，得需要取return的输入参数
				value2 = rset.getString(2).replace(".", "#");
				// A return value is recorded only for keys the set already knows.
				if (set.isReturnDataExist(value2)) {
					set.setReturnData( value2);
				}
				set.setInputOutMap(value, value2);
			}
			
			System.out.println("RuntimeDAO->initComponent->allrun_set_io3："
					+ "耗时:["
					+ (System.currentTimeMillis() - startTime)
					+ "ms]");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Only this method's statement is closed; the Statement and connection belong to the
			// caller.
			closeConnection(null, pstmt, null);
		}
	}

	@Override
	public void initComponent(ComponentTreeNode comp, Integer projectId) {
		Statement stmt = null;
		Connection conn = null;
		try {
			// Uses the session field, which must be open before this call.
			conn = session.connection();
			stmt = conn.createStatement();
			initComponent(stmt, comp, projectId);
		} catch (Exception sqle) {
			sqle.printStackTrace();
		} finally {
			closeConnection(null, stmt, conn);
		}
	}

	@Override
	public void exposeCaseData(AbstractCase tcase, Integer projectId) {
		if (tcase.getACParent() == null) {
			return;
		}
		Statement stmt = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			if (tcase.getACParent() == null) {
				return;
			}
			String database = tcase.getACParent().getTableName();
			// The I/O table is the parent's table name with "_io" added.
			String ioTable = database + "_io";

			String sqlstr = "select assign from " + ioTable
					+ " where type = 1 and assign like ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, tcase.getName() + ".%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String as = rs.getString(1);
				// An assign with no dot leaves no assigns[1] and throws
				// ArrayIndexOutOfBoundsException, which the SQLException handler does not catch.
				String[] assigns = as.split("\\.");
				sqlstr = "update " + ioTable + " set value = " + "'"
						+ tcase.getDataItem(assigns[1])
						+ "' where type = 1 and assign ='" + as + "'";
				stmt.equals(sqlstr);
			}
			sqlstr = "select name from " + ioTable
					+ " where type = 3 and name like ?";
			rs.close();
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, tcase.getName() + ".%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String as = rs.getString(1);
				String[] assigns = as.split("\\.");
				sqlstr = "update " + ioTable
						+ " set value = "
						+ "'"
						+ tcase.getDataItem(assigns[1])
						+ "' "
						+ "where type = 3 and name ='"
						+ as
						+ "'";
				stmt.equals(sqlstr);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			closeConnection(null, pstmt, null);
			closeConnection(rs, stmt, conn);
		}
	}

	@Override
	public RoleUser getUserEnterCase(String roleName, String userName,
			Integer projectId, String runName) {
		Connection conn = null;
		RoleUser testcase = null;
		try {
			conn = session.connection();
			testcase = getUserEnterCase(roleName, userName, runName, projectId,
					conn);
		} finally {
			closeConnection(null, null, conn);
		}
		return testcase;
	}

	@Override
	public RoleUser getUserEnterCase(String roleName, String userName,
			String runName, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;

		// Drops a leading "lv_" or "en_", so "en_u1" is looked up as "u1".
		if (roleName != null
				&& (roleName.startsWith("lv_")
				|| roleName.startsWith("en_"))) {
			roleName = roleName.substring(3);
		}
		if (userName != null
				&& (userName.startsWith("lv_")
				|| userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}
		try {
			String userTable = "allrun_roleuser";
			String userCond = "";
			String roleCond = "";

			// An empty user name adds no user filter. An empty role name still filters, since only
			// null skips the role condition.
			if (userName != null && !userName.equals("")) {
				userCond = " and username = ?";
			}
			if (roleName != null) {
				roleCond = " and rolename = ?";
			}

			String sqlstr = "SELECT B.username ,A.loginname ,A.logintable "
					+ "FROM role A, " + userTable + " B "
					+ "WHERE A.name = B.rolename "
					+ "AND A.project_id = B.project_id "
					+ "AND B.state = 0 AND B.argtype=? "
					+ "AND A.project_id =?" + roleCond + userCond
					+ " AND B.set_Name = ?";

			pstmt = conn.prepareStatement(sqlstr);
			// Argument type 2 rows name a role's user; type 0 rows, read below, hold that user's
			// arguments.
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);

			// Placeholder numbers move with the optional filters. With both filters, role is 3,
			// user 4 and run name 5; with neither, run name is 3.
			int i = 3;
			if (roleName != null) {
				pstmt.setString(i++, roleName);
			}
			if (userName != null && !userName.equals("")) {
				pstmt.setString(i++, userName);
			}
			pstmt.setString(i, runName);
			logger.info("sql:" + sqlstr);// -输出当前用户sql

			rset = pstmt.executeQuery();// -查用户角色表
			if (rset != null) {
				if (rset.next()) {
					// Only the first free row is used. The case name gets the "en_" prefix back.
					String name = "en_" + rset.getString(1);
					String clazz = rset.getString(2);
					String data = rset.getString(3);
					// The stored user name replaces the argument, so the later queries and the
					// state update use the user actually picked.
					userName = rset.getString(1);
					testcase = new RoleUser(name, clazz, data);
					testcase.setACParent(null);
					testcase.setRunName(runName);
					testcase.setTableName(data);
					testcase.setUser(userName);
						
				}
			}

			if (testcase == null) {
				return null;
			}
			rset.close();
			pstmt.close();

			sqlstr = "select argname, argvalue from "
					+ userTable
					+ " where userName = ? and argtype = ? and project_id=? and set_Name = ?";
			logger.info("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 0);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);

			rset = pstmt.executeQuery(); // -通过查用户角色表
											// ，获用户的参数对应的值

			Vector<Argument> args = new Vector<Argument>();
			while (rset.next()) {
				args.add(new Argument(0, rset.getString(1), rset
						.getString(2)));

			}
			rset.close();
			pstmt.close();

			stmt = conn.createStatement();
			initTestSet2(conn, stmt, testcase, args);
			// 使用状态置为在用
			sqlstr = "update "
					+ userTable
					+ " set State = 1"
					+ " where State=0 and roleName = ? and userName = ? and  project_id=? and set_Name = ?";
			logger.info("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, roleName);
			pstmt.setString(2, userName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);

			pstmt.executeUpdate();
			pstmt.close();
			return testcase;
		} catch (SQLException se) {
			se.printStackTrace();
			logger.error("获取用户", se);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取用户", e);
			return null;
		} finally {
			closeConnection(null, stmt, null);
			closeConnection(rset, pstmt, null);
		}
	}

	@Override
	public void setRunEnvState(String runName, int state, Integer projectId) {
		Connection conn = null;

		try {
			conn = session.connection();
			setRunEnvState(conn, runName, state, projectId);
		} finally {
			closeConnection(null, null, conn);
		}
	}

	protected void setRunEnvState(Connection conn, String runName, int state,
			Integer projectId) {
		PreparedStatement stmt = null;
		try {
			int maxReqLevel = -1;
			// Only states 3 and 4 rebuild the request log, clearing tableIndex first. Every other
			// state stores maxReqLevel -1.
			if (state == 4 || state == 3) {
				tableIndex.clear();
				maxReqLevel = genReqLogData(conn, sourceDB, runtimeDB, projectId);
			}

			// java.sql.Date keeps the full millisecond value, so the formatted text still carries
			// the time of day.
			String finishTime = simpleDateFormat.format(new Date(System
					.currentTimeMillis()));
			String sqlstr = "update allrun set state = " + state
					+ ",maxReqLevel = " + maxReqLevel + ",finish = ?"
					+ " where project_Id = ?"
					+ " and runName=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, finishTime);
			stmt.setInt(2, projectId);
			stmt.setString(3, runName);
			stmt.execute();
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			closeConnection(null, stmt, null);
		}
	}

	// 从任务集中获得应当执行的用例。
	@Override
	public Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet set,
			int[] caseTypes, Integer projectId) throws Exception {
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		Vector<AbstractCase> vctntmp = new Vector<AbstractCase>();
		Map<String, Vector<String>> dependMap = new HashMap<String, Vector<String>>();
		try {
			String database = setDatabase(projectId);	
			
			Long startTime = System.currentTimeMillis();
			Map<String, String> addedMap = new HashMap<String, String>();
			List<AbstractCase> existRelationMap = new ArrayList<AbstractCase>();
			Enumeration enum1 = set.children();
			List<ComponentTreeNode> conponentList = null;

			while (enum1.hasMoreElements()) {
				AbstractCase ac = (AbstractCase) enum1.nextElement();

				if (ac instanceof ComponentTreeNode) {
					((ComponentTreeNode) ac).setRunEnv(set.getRunName());
					((ComponentTreeNode) ac).setDataItem("Case_Name",
							set.getClazz());

					if (conponentList == null)
						conponentList = new ArrayList<ComponentTreeNode>();

					conponentList.add((ComponentTreeNode) ac);
				}

				// 判断节点是不是有依赖节点表述
				if (!dependMap.containsKey(ac.getName())
						&& !addedMap.containsKey(ac.getName())) {
					vctntmp.add(ac);
				} else {
					existRelationMap.add(ac);
				}
			}
			
			// conponentList stays null when no child is a component.
			this.initComponentList(stmt, conponentList, projectId);

			// Pool values are cleared once the components are set up, so the map is empty for
			// later work.
			if (dataPortValueMap != null && dataPortValueMap.size() > 0)
				dataPortValueMap.clear();

			// Dependencies are added before the case that needs them; addedMap keeps each name in
			// the result once.
			for (AbstractCase ac : existRelationMap) {
				getDepends(ac.getName(), set, vctn, dependMap, ac, addedMap,
						stmt, projectId);
				if (!addedMap.containsKey(ac.getName())) {
					addedMap.put(ac.getName(), ac.getName());
					vctn.add(ac);
				}
			}

			for (int i = 0; i < vctntmp.size(); i++) {
				AbstractCase ac = vctntmp.get(i);
				if (addedMap.containsKey(ac.getName())) {
					// Stepping back after a remove keeps the next element from being skipped.
					vctntmp.remove(i);
					i--;
				}
			}

			// Cases with no dependency entry go after those placed through getDepends.
			if (vctntmp.size() > 0) {
				vctn.addAll(vctntmp);
			}

			return vctn;
		} finally {
			closeConnection(rset, null, null);
		}
	}
}
