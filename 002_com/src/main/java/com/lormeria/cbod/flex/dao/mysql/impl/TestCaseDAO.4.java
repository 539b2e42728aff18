package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * DAO for the case tree. Each row links to its parent through parent_id, and its tier is a path of
 * three-digit segments, one per level, so a LIKE prefix on tier selects a whole subtree. Tier and
 * RQID changes are written to both allcase and sceneallcase.
 */
public class TestCaseDAO extends DbConnection implements ITestCaseDAO {

	private static Log log = LogFactory.getLog(TestCaseDAO.class);

	@SuppressWarnings("unused")
	public JSONObject cutCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			int projectId = param.getInt("projectId");
			String tmpAllcase = "allcase";
			String sceneallcase = "sceneallcase";
			int targetId = param.getInt("targetId");
			int pk_id = param.getInt("caseId");
			String tier = param.getString("tier");
			int tierLen = tier.length();
			String targetTier = param.getString("targetTier");
			String caseName = "";

			// The subtree has to be read before tiers are rewritten, because tierLen and the
			// stored tiers give the suffixes that are carried over to the new position.
			List<CaseDataItems> list = new ArrayList<CaseDataItems>();
			// 获取结构
			String sql = new StringBuilder("select pk_id,name,level,tier from ").append(tmpAllcase).append(" where project_id =? and tier like ? order by parent_id,tier").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, new StringBuilder(tier).append("%").toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				CaseDataItems caseItem = new CaseDataItems();
				caseItem.setPk_id(rset.getInt("pk_Id"));
				caseItem.setCaseName(rset.getString("name"));
				caseItem.setLevel(rset.getInt("level"));
				caseItem.setTier(rset.getString("tier"));
				list.add(caseItem);
				// caseName stays "" if caseId is not inside the subtree that was read.
				if (pk_id == caseItem.getPk_id()) {
					caseName = caseItem.getCaseName();
				}
			}
			rset.close();
			// 修改父节点
			sql = new StringBuilder("update ").append(tmpAllcase).append(" set parent_id = ? where pk_id = ? and project_Id =?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setInt(2, pk_id);
			pstmt.setInt(3, projectId);
			pstmt.executeUpdate();
			// 修改tier
			String parentTier = "";
			if (targetTier.equals("")) {
				// 剪切到根节点
				String maxTier = "";
				sql = "SELECT MAX(tier) FROM allcase WHERE PROJECT_ID = ? AND `level`=0 AND tier LIKE '___'";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					maxTier = rset.getString(1);
				}
				maxTier = new StringBuilder("00").append(Integer.parseInt(maxTier.substring(1))).append(1).toString();
				parentTier = maxTier;
			}
			// A subtree made of a single level-1 row gets targetTier plus "000" instead of a free
			// slot from getTier.
			if (list != null && list.size() == 1 && list.get(0).getLevel() == 1) {
				parentTier = targetTier.concat("000");
			} else {
				parentTier = this.getTier(tmpAllcase, targetId, targetTier, conn, projectId);
			}
			count = 0;
			sql = new StringBuilder("update ").append(tmpAllcase).append(" set tier = ? where pk_id = ? and project_Id =?").toString();
			pstmt = conn.prepareStatement(sql);
			// Each subtree row keeps its path below the moved node and swaps the old prefix for
			// parentTier. For example, with tier "001002", row "001002003" and parentTier
			// "005001", the new tier is "005001003", and the moved node itself becomes exactly
			// "005001". This relies on every row read above starting with tier, which the LIKE
			// prefix guarantees.
			for (CaseDataItems item : list) {
				String tmptier = item.getTier().substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, item.getPk_id());
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
				// Batches are flushed every 20 rows, and the executeBatch after the loop sends
				// whatever is left, including nothing when the list is empty.
				if (++count % 20 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			// 修改场景大纲表
			count = 0;
			sql = new StringBuilder("update ").append(sceneallcase).append(" set tier = ? where pk_id = ? and project_Id =?").toString();
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems item : list) {
				String tmptier = item.getTier().substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, item.getPk_id());
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
				if (++count % 20 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			// Autocommit is off, so the parent, allcase tier and sceneallcase tier changes are
			// committed together only when every step has succeeded.
			conn.commit();
			returnJson.put("name", caseName);
			returnJson.put("tier", parentTier);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	@SuppressWarnings("unused")
	public JSONObject pasteCutCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			int projectId = param.getInt("projectId");
			String tmpAllcase = "allcase";
			int targetId = param.getInt("targetId");
			int pk_id = param.getInt("caseId");
			String tier = param.getString("tier");
			int tierLen = tier.length();
			String targetTier = param.getString("targetTier");
			// 判重
			List<String> targetNameList = new ArrayList<String>();
			String sql = new StringBuilder("select name from ").append(tmpAllcase).append(" where parent_Id = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				targetNameList.add(rset.getString(1));
			}
			String caseName = param.getString("caseName");
			// A name taken among the target's children gets a counter suffix added to the name
			// built so far. "a" becomes "a_0", and if "a_0" is also taken it becomes "a_0_1", not
			// "a_1".
			while (targetNameList.contains(caseName)) {
				caseName = new StringBuilder(caseName).append("_").append(count++).toString();
			}
			List<CaseDataItems> list = new ArrayList<CaseDataItems>();
			// 获取结构
			sql = new StringBuilder("select pk_id,name,level,tier from ").append(tmpAllcase).append(" where project_id =? and tier like ? and name=? order by parent_id,tier").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, new StringBuilder(tier).append("%").toString());
			pstmt.setString(3, param.getString("caseName"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				CaseDataItems caseItem = new CaseDataItems();
				caseItem.setPk_id(rset.getInt("pk_Id"));
				caseItem.setCaseName(rset.getString("name"));
				caseItem.setLevel(rset.getInt("level"));
				caseItem.setTier(rset.getString("tier"));
				list.add(caseItem);
			}
			rset.close();
			// 修改父节点
			sql = new StringBuilder("update ").append(tmpAllcase).append(" set parent_id = ?,name=? where pk_id = ? and project_Id =?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setString(2, caseName);
			pstmt.setInt(3, pk_id);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();
			// 修改tier
			String parentTier = "";
			if (list != null && list.size() == 1 && list.get(0).getLevel() == 1) {
				parentTier = targetTier.concat("000");
			} else {
				parentTier = this.getTier(tmpAllcase, targetId, targetTier, conn, projectId);
			}
			count = 0;
			sql = new StringBuilder("update ").append(tmpAllcase).append(" set tier = ? where pk_id = ? and project_Id =?").toString();
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems item : list) {
				String tmptier = item.getTier().substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, item.getPk_id());
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
				if (++count % 20 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			count = 0;
			sql = "update sceneallcase set tier = ? where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems item : list) {
				String tmptier = item.getTier().substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, item.getPk_id());
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
				if (++count % 20 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
			returnJson.put("name", caseName);
			returnJson.put("tier", parentTier);

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	public int addCaseToReq(Integer caseId, Integer reqId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int returnInt = -1;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update allcase set RQID=?,AUDITING_STATE=0 where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			returnInt = pstmt.executeUpdate();

			sql = "update sceneallcase set RQID=? where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			// returnInt is overwritten here, so the method returns the number of sceneallcase rows
			// updated, not the allcase count.
			returnInt = pstmt.executeUpdate();

			conn.commit();

		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return returnInt;
	}

	public void deleteCaseToReq(Integer caseId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Unlinking sets RQID to '-1' and AUDITING_STATE to 0 in both tables, and both changes
			// are committed together.
			String sql = "update allcase set RQID='-1',AUDITING_STATE=0 where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, caseId);
			pstmt.setInt(2, projectId);
			pstmt.execute();

			sql = "update sceneallcase set RQID='-1',AUDITING_STATE=0 where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, caseId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	private void getCaseStructureByPKID(CaseDataItems parentItem,Connection conn,Integer projectId,Integer[] ids) throws SQLException {
			PreparedStatement pstmt = null;
			ResultSet rset = null;
			try {
				Map<Integer, CaseDataItems> keyMap = new HashMap<Integer, CaseDataItems>();
				int sourceTierLen = parentItem.getTier().length();
				String targetTier = "";
				String sqlstr = "select pk_id,group_name,name,table_name,level,parent_id,tier from allcase where project_id = ? and tier like ? order by parent_id, tier";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setInt(1, projectId);
				pstmt.setString(2, new StringBuilder(parentItem.getTier()).append("%").toString());
				rset = pstmt.executeQuery();
				// Builds the tree under parentItem from rows in parent_id, tier order. A row is
				// attached only if its parent was already read; a row that comes before its parent
				// is skipped and is not attached.
				while (rset.next()) {
					if (rset.getInt("pk_id") == parentItem.getPk_id()) {
						// The root row's tier is replaced by the next free slot under parentItem's
						// parent id, starting from its target tier. Children read after this point
						// get that tier plus their old suffix.
						targetTier = this.getTier("allcase", parentItem.getParentId(), parentItem.getTargetTier(), conn, projectId);
						parentItem.setCaseName(rset.getString("name"));
						parentItem.setTier(targetTier);
						keyMap.put(rset.getInt("pk_id"), parentItem);
						
					}else{
						CaseDataItems parent = keyMap.get(rset.getInt("parent_id"));
						if (parent != null) {
							CaseDataItems child = new CaseDataItems();
							child.setPk_id(rset.getInt(1));
							child.setGroupName(rset.getString(2));
							child.setCaseName(rset.getString(3));
							child.setTableName(rset.getString(4));
							child.setLevel(rset.getInt(5));
							child.setParentId(parent.getPk_id());
							String tmpTier = rset.getString("tier").substring(sourceTierLen);
							child.setTier(targetTier.concat(tmpTier));
							parent.setChildren(child);
							keyMap.put(child.getPk_id(), child);
						}
					}
					// ids[0] counts every row the query returns, including skipped ones, and
					// ids[1] counts only those with level 1.
					ids[0]++;
					if(rset.getInt("level")==1){
						ids[1]++;
					}
				}
				System.out.println(ids[0]+"___"+ids[1]);
			} finally {
				closeSession(rset, pstmt, conn, null);
			}
	}

	/**
	 * Picks the first free three-digit child slot under parentTier, from 001 to 999. For example,
	 * with parentTier "000001" and existing child tiers "000001001" and "000001002", it returns
	 * "000001003". With no children it returns parentTier plus "001", and when all 999 slots are
	 * taken it returns "-1". The method is synchronized and static, so callers in this JVM choose
	 * slots one at a time.
	 */
	public synchronized static String getTier(String table, Integer parentId, String parentTier, Connection conn, Integer projectId) throws SQLException {

		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			String sql = new StringBuilder("select distinct tier from ").append(table).append(" where project_id = ? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
				return tier;
			}
			int count = 1;
			tier = parentTier.concat("001");
			// Each pass pads count to three digits: 2 becomes "002", 45 becomes "045" and 123
			// stays "123", so every segment keeps the same width.
			while (childrenTierList.contains(tier)) {
				count++;
				if (count < 10) {
					tier = new StringBuilder(parentTier.concat("00")).append(count).toString();
				} else {
					if (count < 100) {
						tier = new StringBuilder(parentTier.concat("0")).append(count).toString();
					} else {
						if (count < 1000) {
							tier = new StringBuilder(parentTier).append(count).toString();
						} else {
							tier = "-1";
							break;
						}
					}
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}

	private DataSource setupDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();

		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");

		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle", "5");
		props.setProperty("initialSize", "10");
		props.setProperty("maxWait", "-1");
		props.setProperty("url", "jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
		props.setProperty("username", "root");
		props.setProperty("password", "PASSWORD_PLACEHOLDER");

		// 使用props中定义的几个常用属性作为BasicDataSource的属性
		BasicDataSourceFactory.createDataSource(props);
		// Set the driver class name
		ds.setDriverClassName(props.getProperty("driverClassName"));
		// Set the username
		ds.setUsername(props.getProperty("username"));
		// Set the user's password
		ds.setPassword(props.getProperty("password"));
		// Set the connect URI
		ds.setUrl(props.getProperty("url"));
		return ds;

	}

	@SuppressWarnings("unused")
	public void test() {
		try {
			DataSource ds = setupDataSource();
			Connection conn = ds.getConnection();
			CaseDataItems root = new CaseDataItems();
			root.setGroupName("1111");
			root.setParentId(124);
			root.setPk_id(120);
			root.setTier("000");
			root.setTargetTier("000001");
			// The two counters are [all rows read, level-1 rows], and they must start at 0 because
			// getCaseStructureByPKID only adds to them.
			Integer[] count = new Integer[2];
			count[0] = 0;
			count[1] = 0;
			getCaseStructureByPKID(root, conn, 1,count);
			test1(root);

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}

	}
	/**
	 * getCaseStatistics 按创建人统计测试用例数量
	 * 
	 * @return 每个创建人的用户名和用例数
	 */
	@SuppressWarnings("unused")
	public List<Map<String, String>> getCaseStatistics(Object param) {
		JSONObject obj = (JSONObject) param;
		int projectId = obj.getInt("projectId");
		List<Map<String, String>> returnObj = new ArrayList<Map<String, String>>();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Counts only level-1 rows per creator, and the HAVING clause leaves out rows with no
		// creator.
		String sql = "select count(pk_id) as caseNumber, created_User from allcase where project_id = ? and level = ? group by created_User having created_user is not null";
		int index = 1;
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(index++, obj.getInt("projectId"));
			ps.setInt(index++, 1);
			rs = ps.executeQuery();
			Map<String, String> mapObj = null;
			while (rs.next()) {
				mapObj = new HashMap<String, String>();
				mapObj.put("userName", rs.getString("created_User"));
				mapObj.put("caseNumber", rs.getString("caseNumber"));
				returnObj.add(mapObj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return returnObj;
	}

	/**
	 * caseStatisticsQuery 按创建日期和创建人条件统计用例数量
	 * 
	 * @return 每个创建人的用户名和用例数
	 */
	@SuppressWarnings("unused")
	public List<Map<String, String>> caseStatisticsQuery(Object paramObj) {
		JSONObject caseObj = (JSONObject) paramObj;
		List<Map<String, String>> returnObj = new ArrayList<Map<String, String>>();
		int projectId = Integer.valueOf(caseObj.getInt("projectId"));
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// 查询条件的绑定参数，按出现顺序
		List<String> sqlParams = new ArrayList<String>();
		sql.append(new StringBuilder("select count(pk_id) as caseNumber, created_User from allcase where project_id = ").append(caseObj.getInt("projectId")).append(" and level = 1 ")
				.toString());
		// A null or empty filter value leaves its condition out completely.
		if (caseObj.getString("createdDate") != null && !caseObj.getString("createdDate").equals("")) {
			sql.append(" and created_Date = ?");
			sqlParams.add(caseObj.getString("createdDate"));
		}
		sql.append(" group by created_User having created_user is not null");
		if (caseObj.getString("userName") != null && !caseObj.getString("userName").equals("")) {
			sql.append(" and created_User = ?");
			sqlParams.add(caseObj.getString("userName"));
		}
		try {
			sta = conn.prepareStatement(sql.toString());
			for (int i = 0; i < sqlParams.size(); i++) {
				sta.setString(i + 1, sqlParams.get(i));
			}
			rs = sta.executeQuery();
			Map<String, String> mapObj = null;
			while (rs.next()) {
				mapObj = new HashMap<String, String>();
				mapObj.put("userName", rs.getString("created_User"));
				mapObj.put("caseNumber", rs.getString("caseNumber"));
				returnObj.add(mapObj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, sta, conn, session);
		}
		return returnObj;
	}
	
	/**
	 * getAllUserName 获取此项目所有用户名
	 * 
	 * @return 用户登录名列表
	 */
	public List<String> getAllUserName(JSONObject paramObj) {
		List<String> userList = new ArrayList<String>();
		Session session = this.openSession();
		Connection conn = session.connection();
		Integer projectId = paramObj.getInt("projectId");
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The condition on sur.project_id drops users with no role row, so this behaves like an
		// inner join. DISTINCT lists each login once even when it has several role rows in the
		// project.
		String sql = new StringBuilder("select DISTINCT su.login_id from sys_user su LEFT JOIN sys_user_role sur on su.id = sur.user_id where sur.project_id = ").append(projectId).toString();
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				userList.add(rs.getString("login_id"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return userList;
	}

	// 查找用例属性
	@SuppressWarnings("unchecked")
	public List<AttriButeProject> getCaseAttributes(int moduleType, int projectId) {
		Session session = null;
		try {
			session = this.openSession();
			String sql = "select * from attributeproject where Ap_moduleType = ? and projectId = ? order by Ap_order_Id";
			// Hibernate binds SQL-query parameters by position starting at 0.
			List<AttriButeProject> list = session.createSQLQuery(sql).addEntity(AttriButeProject.class).setInteger(0, moduleType).setInteger(1, projectId).list();

			return list;
		} finally {
			closeSession(session);
		}
	}

	@SuppressWarnings("unchecked")
	public List<AttriButeProject> getCaseAttributes(int moduleType, int attributeModule, int projectId) {
		Session session = null;
		try {
			session = this.openSession();
			// The query fixes Ap_moduleType at 4 and binds only projectId, so moduleType and
			// attributeModule do not affect the result.
			String sql = "select ap.* from attributeproject ap LEFT JOIN attribute att ON att.id = ap.Fk_Attribute_Id left JOIN pm_project_info ppi on ppi.module_attribute = att.templet_id where ap.Ap_moduleType = 4 and ppi.project_id = ?  order by Ap_order_Id";
			List<AttriButeProject> list = session.createSQLQuery(sql).addEntity(AttriButeProject.class).setInteger(0, projectId).list();
			return list;
		} finally {
			closeSession(session);
		}

	}

}
