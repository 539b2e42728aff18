package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseDAO extends TestDAO implements ITestCaseDAO{

	Logger log = Logger.getLogger(TestCaseDAO.class);

	private static String quoteIdentifier(String name) {
		// Doubling backticks keeps a name inside the quoted identifier, for example a`b becomes
		// `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	private void getSelectNode(Integer level, String pk_id,Map<String,String> mapList,
			List<String[]> nodeList,Statement pstat, Integer projectId, String role, String group)
			throws SQLException, Exception {
		ResultSet rset = null;
		PreparedStatement tierStmt = null;
		StringBuffer sqlstr = new StringBuffer();
		List<String[]> resultList = new ArrayList<String[]>();
		try {
			sqlstr.append("select pk_id,name,table_name,auditing_state,group_name").append(" ")
					.append("from").append(" ")
					.append(setDatabase(projectId) + "." + ALLTABLE)
					.append(" a where a.project_id=" + projectId +
							" and "+"a.tier like ?");
			log.info(sqlstr);
			tierStmt = pstat.getConnection().prepareStatement(sqlstr.toString());
			// This matches every node whose tier starts with group. Any LIKE wildcards inside
			// group also match.
			tierStmt.setString(1, group + "%");
			rset = tierStmt.executeQuery();
			while (rset.next()) {
				String[] c = new String[4];
				c[0] = rset.getString(1);
				c[1] = rset.getString(2);
				c[2] = rset.getString(3);
				c[3] = rset.getString(4);
				resultList.add(c);
			}
			rset.close();
			for (String[] c : resultList) {
				// Only pk_id, name and table_name are passed on.
				String[] caseArray = { c[0], c[1], c[2]};
				nodeList.add(caseArray);
			}

		} finally {
			closeSession(rset, tierStmt, null, null);
		}
	}
	
	
	/**
	 * 增加 用例
	 */
	@Override
	public synchronized JSONObject addCase(Allcase acase,String username)
			throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// Both counters are advanced before the session opens, so the ids are taken even if
			// the insert later fails.
			int id = sysdao.increaseTranIndex("allcase",acase.getProjectId());
			acase.setPkId(id);
			String tableName = "Set"+sysdao.increaseTranIndex("set_allcase",
					acase.getProjectId().intValue());
			acase.setTableName(tableName);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			TcCaseDeal.addLeaf(acase, username, conn);
			conn.commit();
			returnJson.put("pkId",id);
			returnJson.put("tableName",tableName);
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * 修改用例
	 */
	@Override
	public void updateCase(String name, String version, 
			String remark,int pkId,int projectId) throws SQLException {
			Session session = null;
			Connection conn = null;
			PreparedStatement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sqlstr = new StringBuilder("update ")
										.append(setDatabase(projectId))
										.append(".allcase set name=?,version=?,description=? "
											+ "where pk_id = ? and project_id = ?")
										.toString();
			log.info("sql:"+sqlstr);
 			stmt = conn.prepareStatement(sqlstr);
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, remark);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			
			// This keeps case_clazz in allset_set equal to the new case name for rows that share
			// the case's table_name. It runs in the same transaction as the rename.
			sqlstr = new StringBuilder("update ")
				.append(setDatabase(projectId))
				.append(".allset_set aa ,")
				.append(setDatabase(projectId))
				.append(".allcase bb set aa.case_clazz = ? where aa.table_name = bb.table_name "
					+ "and  bb.pk_id = ? and bb.project_id = ?").toString();
			log.info("sql:"+sqlstr);
		stmt = conn.prepareStatement(sqlstr);
			i = 1;
		stmt.setString(i++, name);
		stmt.setInt(i++, pkId);
		stmt.setInt(i++, projectId);
		stmt.execute();
			
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		
	}

	@Override
	public int saveCaseAttributeInfo(String name, String version,
			String remark, int pkId, int projectId, int parentId,
			List<String[]> attributeValueList,String caseLevel) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//1.重命名校验
			String sqlstr = new StringBuilder("select pk_id from ")
										.append(setDatabase(projectId))
										.append(".allcase where project_id=? and parent_id=? and name=?")
										.toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, projectId);
			stmt.setInt(2, parentId);
			stmt.setString(3, name);
			rset = stmt.executeQuery();
			// This returns 1 when another case under the same parent already has this name.
			// Renaming a case to its own current name passes. Only the first matching row is
			// checked.
			if(rset.next() && rset.getInt(1)!=pkId ){
				return 1;	
			}
			//SQL组装
			StringBuffer sb = new StringBuffer()
									.append(new StringBuilder("update ")
									.append(setDatabase(projectId))
									.append(".allcase set name=?,version=?,description=?")
									.toString());
			for (String[] value : attributeValueList) {
				// Attribute columns come from value[0] and must be bound below in the same list
				// order, followed by caseLevel for default3.
				sb.append(",").append(quoteIdentifier("attribute_" + value[0])).append("=?");
			}
			sb.append(", default3 = ?");
			sb.append(" where pk_id = ? and project_id = ?");
			log.debug("sql:"+sb.toString());
			stmt.clearParameters();
			stmt = conn.prepareStatement(sb.toString());
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, remark);
			for (String[] value : attributeValueList) {
				stmt.setString(i++, value[1]);
			}
			stmt.setString(i++, caseLevel);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			sqlstr = new StringBuilder("update ")
			.append(setDatabase(projectId))
			.append(".allset_set aa ,")
			.append(setDatabase(projectId))
			.append(".allcase bb set aa.case_clazz = ? where aa.table_name = bb.table_name "
				+ "and  bb.pk_id = ? and bb.project_id = ?").toString();
			log.info("sql:"+sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			i = 1;
			stmt.setString(i++, name);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			conn.commit();
			// A return value of 0 means both updates were committed.
			return 0;
		} finally {
			closeSession(rset, stmt,conn,session);
		}
	}

	/**
	 * 删除叶子
	 */
	@Override
	public synchronized JSONObject removeCase(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			String name = param.getString("name");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			// This sets the shared username field that later inserts write as created_user.
			username = param.getString("userName");
			List<String>nameList = new ArrayList<String>();
			// The single name and table name are wrapped into one-element lists so the shared
			// removal helpers can be reused.
			nameList.add(name);
			List<String>tableNameList = new ArrayList<String>();
			tableNameList.add(tableName);
			removeLeaf(nameList, tableNameList, projectId,conn, stmt);
			removeManualCaseOfCase(tableNameList, projectId, stmt);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return null;
	}

	
	/**
	 * 删除叶子
	 */
	@Override
	public synchronized JSONObject deleteUseCase(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			String name = param.getString("name");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			username = param.getString("userName");
			List<String>nameList = new ArrayList<String>();
			// name and tableName arrive as JSON array text and are turned into lists.
			JSONArray jsonArray = JSONArray.fromObject(name);
			nameList = JSONArray.toList(jsonArray);
			List<String>tableNameList = new ArrayList<String>();
			jsonArray = JSONArray.fromObject(tableName);
			tableNameList = JSONArray.toList(jsonArray);
			// Bug records are updated before the leaves and their manual cases are removed, all in
			// one commit.
			updateBugTable(nameList, tableNameList, projectId, stmt);
			removeLeaf(nameList, tableNameList, projectId,conn, stmt);
			removeManualCaseOfCase(tableNameList, projectId, stmt);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		// This always returns null.
		return null;
	}
	


	@Override
	public JSONObject pasteCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		int type = param.getInt("type");
		// Type 1 pastes a whole group and type 2 a single case. Any other type returns an empty
		// object.
		switch (type) {
		case 1:
			returnJson = copyGroup(param);
			break;
		case 2:
			returnJson = copyCase(param);
			break;
		default:
			break;
		}
		return returnJson;
	}
	
	private JSONObject copyGroup(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		CaseDataItems root = null;
		PreparedStatement pstmt = null;
		try {
			//获取service层传递过来的参数
			int projectId = param.getInt("projectId");
			String accessory = param.getString("accessory");
			String sourceName =  param.getString("sourceName");
			// The first entry starts at 1 because the root group needs a pk id of its own, and the
			// second starts at 0 because groups get no table name. Together they size the blocks
			// of ids reserved below.
			Integer[] count = new Integer[]{1,0};

			int tableid = 0;
			int pkid = 0;
			session = openSession();
			conn = session.connection();
			
			String targetGroup = param.getString("targetGroup");
			int targetId = param.getInt("targetId"); 
			int sourceId = param.getInt("sourceId");
			String tier = param.getString("tier");
			String targetTier = param.getString("targetTier");
			//创建复制项对象
			root = new CaseDataItems();
			//Item对象参数赋值
			root.setGroupName(targetGroup);
			root.setParentId(targetId);
			// This is the source id used to find the descendants. pasteCaseGroup overwrites it
			// with a new id before anything is inserted.
			root.setPk_id(sourceId);
			root.setTier(tier);
			root.setTargetTier(targetTier);
			//通过父亲ID和当前TIER查找所有后代
			getCaseStructureByPKID(root, conn, projectId, count);
			// The lookup connection is closed here. The inserts run on a fresh connection with
			// auto-commit off, so they commit or roll back together.
			closeSession(session);
			pkid = sysdao.increaseTranLenIndex("allcase", count[0],projectId);
			tableid =  sysdao.increaseTranLenIndex("set_allcase",  count[1],projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			Integer[] ids = new Integer[]{pkid, tableid};
			
			List<CaseDataItems> addCaseInfo = new ArrayList<CaseDataItems>();
			// The root takes the first reserved id in pasteCaseGroup, so this suffix equals the
			// root's new pk id, which is also the returned pkId.
			root.setCaseName(accessory.concat(sourceName+"_"+pkid));
			pasteCaseGroup(ids,root,addCaseInfo, projectId);
			copyCaseBath(addCaseInfo,projectId,conn);
			returnJson.put("pkId", pkid); 
			returnJson.put("name", root.getCaseName());
			returnJson.put("tier", root.getTier());
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		}finally {
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	private JSONObject copyCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			int projectId = param.getInt("projectId");
			String accessory = param.getString("accessory");
			String sourceName = param.getString("sourceName");
			// The new case's tier is the target tier with "000" appended, for example "001002"
			// becomes "001002000".
			String targetTier = param.getString("targetTier").concat("000");
			int tableid = sysdao.increaseTranIndex("set_allcase",
					projectId);
			int pkid = sysdao.increaseTranIndex("allcase",projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<CaseDataItems> addCaseInfo = new ArrayList<CaseDataItems>();
			String newTableName = "Set" + tableid;
			// This suffix is the table counter value, not the pk id as in copyGroup.
			String newName = accessory + sourceName + "_"
					+ tableid;
			CaseDataItems tmpNode = new CaseDataItems();
			
			String targetGroup = param.getString("targetGroup");
			int targetId = param.getInt("targetId"); 
			String tableName = param.getString("tableName"); 
			tmpNode.setGroupName(targetGroup);
			tmpNode.setPk_id(pkid);
			tmpNode.setCaseName(newName);
			tmpNode.setToTableName(newTableName);
			tmpNode.setParentId(targetId);
			tmpNode.setTableName(tableName);
			// Level 1 makes copyCaseBath treat this item as a leaf and copy its rows.
			tmpNode.setLevel(1);
			tmpNode.setTier(targetTier);
			addCaseInfo.add(tmpNode);
			copyCaseBath(addCaseInfo,projectId,conn);
			conn.commit();
			returnJson.put("tableName",newTableName);
			returnJson.put("name",newName);
			returnJson.put("pkId",tmpNode.getPk_id());
			returnJson.put("tier",targetTier);
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	
	/**
	 *复制用例
	 */
	private void copyCaseBath(List<CaseDataItems> addCaseInfo,int projectId,Connection conn)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement groupPstmt = null;
		PreparedStatement pstmt = null;
		PreparedStatement setPstmt = null;
		PreparedStatement manualStmt = null;
		PreparedStatement ioStmt = null;
		PreparedStatement depStmt = null;
		// The new row takes the pk id, group, name, table name, parent and tier from the item.
		// Level and the other columns are copied from the source row.
		StringBuffer sqlSb = new StringBuffer()
		.append("insert into ")
		.append(database)
		.append(".allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level,tier,precondition)")
		.append(" select ")
		.append("?,fk_scene_id,project_Id,")
		.append("rqid,?,?,?,")
		.append("version,description,is_invalidation,")
		.append("created_user,created_date,?,")
		.append("level,?,precondition from ")
		.append(database).append(".allcase s")
		.append(" where s.project_Id = ? and s.table_name = ? ");
		log.info(sqlSb.toString());

		StringBuffer sqlSbSet = new StringBuffer()
		.append("insert into ")
		.append(database)
		.append(".allCase_set  (project_id,case_name,case_clazz," +
				"case_type,case_role,case_data,table_name,")
		.append(" wl_action,wl_case,version," +
				"description,case_state,set_name,flag,fk_com_id) ")
		.append(" select a.project_id,a.case_name,a.case_clazz," +
				"a.case_type,a.case_role,a.case_data, ")
		.append(" a.table_name,a.wl_action,a.wl_case," +
				"a.version,a.description,a.case_state,?,flag,fk_com_id ")
		.append(" from ").append(database).append(".allCase_set a  ")
		.append(" where a.project_id = ?").append(" and a.set_Name = ? ");
		log.info(sqlSbSet.toString());
		
		StringBuffer sqlSbio = new StringBuffer()
		.append("insert into ").append(database).append(".allcase_set_io ")
		.append(" (project_id,type,name,assign,value,state,set_name,sequence) ")
		.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state," +
				"?,sequence from ")
		.append(database).append(".allcase_set_io a,").append(database).append(".allcase b ")
		.append(" where a.project_id = b.project_id and a.set_name = b.table_name ")
		.append(" and  a.project_id  = ? and a.set_name = ?  ");
		log.info(sqlSbio.toString());
		
		StringBuffer sqlSbmanual = new StringBuffer()
		.append("insert into ").append(database).append(".manualcase ")
		.append(" (seq,contant,project_id,table_name,expected_result," +
				"precondition,created_date,designer,auditor,audited_date) ")
		.append(" select m.seq,m.contant,m.project_id," +
				"?,m.expected_result," +
				"m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  ")
		.append(database).append(".manualcase m")
		.append(" where m.project_id  = ? and m.table_name = ?  ");
		log.info(sqlSbmanual.toString());
		
		StringBuffer sqlDep = new StringBuffer()
		.append("insert into ").append(database)
		.append(".allcase_set_dep select project_id,case_name,depend,depend_state,? from ")
		.append(database).append(".allcase_set_dep ")
		.append("where project_id = ? and set_name = ?");
		log.info(sqlDep.toString());
		try {

			if (addCaseInfo.size() > 0) {
				int count = 0;
				//PreparedStatement存放Group
				String insertGroup = new StringBuilder()
				.append("insert into ")
				.append(database)
				.append(".allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME," +
						"NAME,TABLE_NAME,VERSION,DESCRIPTION," +
						"created_User,created_date,parent_id,level,tier) ")
				.append("values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0,?)").toString();
				groupPstmt = conn.prepareStatement(insertGroup);
				// Group items (level 0 or less) are inserted here and removed from the caller's
				// list as they go, so the loop below sees only leaves. Stepping k back by one
				// keeps the item that slid into slot k from being skipped.
				for (int k = 0; k < addCaseInfo.size(); k++) {
					CaseDataItems caseinfo = addCaseInfo.get(k);
			
					if (caseinfo.getLevel() <= 0) {
						//组数据进行集合删除
						addCaseInfo.remove(k);
						k = k-1;
						//对PreparedStatement对象进行追加
						int i = 1;
						groupPstmt.setInt(i++, caseinfo.getPk_id());
						groupPstmt.setInt(i++, projectId);
						//rqid
						groupPstmt.setInt(i++, -1);
						groupPstmt.setString(i++, caseinfo.getGroupName());
						groupPstmt.setString(i++, caseinfo.getCaseName());
						// created_user is whatever the username field currently holds.
						groupPstmt.setString(i++,username);
						groupPstmt.setTimestamp(i++, StringUtil.getNow());
						groupPstmt.setInt(i++, caseinfo.getParentId());
						groupPstmt.setString(i++, caseinfo.getTier());
						groupPstmt.addBatch();
						//批量化执行
						if (++count % 100 == 0) {
							groupPstmt.executeBatch();
						}
					}
				}
				// This flushes the groups left over from the last partial block of 100. Groups are
				// written before the leaves, which point at them through parent_id.
				groupPstmt.executeBatch();
			}

			// Each leaf copies every row keyed by its source table name into its new table name
			// across five tables. All five batches are flushed together, so they stay in step.
			if (addCaseInfo.size() > 0) {
				int count = 0;
				pstmt = conn.prepareStatement(sqlSb.toString());
				setPstmt = conn.prepareStatement(sqlSbSet.toString());
				ioStmt = conn.prepareStatement(sqlSbio.toString());
				manualStmt = conn.prepareStatement(sqlSbmanual.toString());
				depStmt = conn.prepareStatement(sqlDep.toString());
				for (CaseDataItems caseinfo : addCaseInfo) {
					pstmt.setInt(1, caseinfo.getPk_id());
					pstmt.setString(2, caseinfo.getGroupName());
					pstmt.setString(3, caseinfo.getCaseName());
					pstmt.setString(4, caseinfo.getToTableName());
					pstmt.setInt(5, caseinfo.getParentId());
					pstmt.setString(6, caseinfo.getTier());
					pstmt.setInt(7, projectId);
					pstmt.setString(8,caseinfo.getTableName());
					pstmt.addBatch();
					
					setPstmt.setString(1, caseinfo.getToTableName());
					setPstmt.setInt(2, projectId);
					setPstmt.setString(3,caseinfo.getTableName());
					setPstmt.addBatch();
					
					ioStmt.setString(1, caseinfo.getToTableName());
					ioStmt.setInt(2, projectId);
					ioStmt.setString(3,caseinfo.getTableName());
					ioStmt.addBatch();
					
					manualStmt.setString(1, caseinfo.getToTableName());
					manualStmt.setInt(2, projectId);
					manualStmt.setString(3,caseinfo.getTableName());
					manualStmt.addBatch();
					
					depStmt.setString(1, caseinfo.getToTableName());
					depStmt.setInt(2, projectId);
					depStmt.setString(3,caseinfo.getTableName());
					depStmt.addBatch();
					if (++count % 100 == 0) {
						pstmt.executeBatch();
						setPstmt.executeBatch();
						ioStmt.executeBatch();
						manualStmt.executeBatch();
						depStmt.executeBatch();
					}
				}
				pstmt.executeBatch();
				setPstmt.executeBatch();
				ioStmt.executeBatch();
				manualStmt.executeBatch();
				depStmt.executeBatch();
			}
		} finally {
			closeSession(null, groupPstmt, null, null);
			closeSession(null, pstmt, null, null);
			closeSession(null, setPstmt, null, null);
			closeSession(null, manualStmt, null , null);
			closeSession(null, ioStmt, null , null);
			closeSession(null, depStmt, null , null);
		}
	}
	
	/**
	 * 复制用例包
	 */
	private void pasteCaseGroup(Integer[] ids,CaseDataItems parentNode,
			List<CaseDataItems> addCaseInfo,int projectId) throws SQLException {
		CaseDataItems root = parentNode;
		
		// ids is shared across the recursion and advanced in place, so every node in the tree gets
		// a distinct pk id and every leaf a distinct table name. For example, with ids {100, 50},
		// a root with two leaves becomes 100, then 101/Set50 and 102/Set51. A nested group takes
		// the next pk id before its own leaves do.
		root.setPk_id(ids[0]++);
		root.setLevel(0);
		addCaseInfo.add(root);
		List<CaseDataItems> childList = root.getChildren();
		if (childList == null) {
			return;
		}
		for (CaseDataItems child : childList) {
			if (child.getLevel() == 0) {
				child.setParentId(root.getPk_id());
				pasteCaseGroup(ids,child,addCaseInfo,projectId);
			} else {
				String tableName = "Set" + ids[1]++;
				child.setPk_id(ids[0]++);
				child.setParentId(root.getPk_id());
				child.setToTableName(tableName);
				addCaseInfo.add(child);
			}
		}
	}
}
