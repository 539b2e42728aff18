/*
 * Reads and writes requirements for a test-management tool. It covers tree and list queries, bulk
 * import with attribute values, test items and scenes, edits with change history, moves and
 * deletes with all dependent rows, locks, saved filters, test points, case groups mirrored from
 * requirement paths, and the creation of versions, plans and cycles. Most public methods open
 * their own Hibernate session, take its JDBC connection, run SQL and hand everything to
 * closeSession in finally; helpers that take a Connection run inside the caller's transaction and
 * leave the commit to it. The tree is stored twice and both copies must stay in step: parent_id
 * with rq_order_id gives sibling order, and tier adds a three-digit segment per level, so "tier
 * like parent + '___'" finds direct children and "tier like x%" finds a subtree. Ids come mostly
 * from the shared ISystemDAO counter, which callers treat as reserving a block whose first value
 * they increment per row.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.MakeHql;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ixvavex.testcenter.util.StringUtil;
import java.util.Date;
import java.util.Iterator;
import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.model.ReqHistoryModel;
import org.hibernate.Query;
import com.hibernate.mapping.FileManage;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import com.ixvavex.testcenter.importer.model.SceneBean;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.lormeria.requirement.RequirementTreeNode;
import java.util.Properties;
import javax.sql.DataSource;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import com.ralrivo.tc.model.HistoryModel;
import java.math.BigDecimal;
import java.sql.Timestamp;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.norvono.webteller.appbean.UUIDHexGenerator;
import java.text.ParseException;
import java.util.Collection;
import java.util.Set;
import com.lormeria.cbod.bean.TestModule;

/**
 * Public methods mostly open a session with the inherited openSession, work on its connection and
 * pass everything to closeSession in finally. Helpers that take a Connection argument never commit
 * and rely on the caller's transaction. Methods marked synchronized lock on this instance, so they
 * only exclude each other among callers sharing the same DAO object.
 */
public class TcRequirementDAO extends CommanDAO implements
		ITcRequirementDAO {

	/**
	 * Shared id counter. Callers treat increaseTranLenIndex(name, n, projectId) as reserving n
	 * consecutive ids and use the returned value as the first, handing out value, value+1 and so
	 * on; increaseTranIndex is used where one id is needed. Being static, it is fetched once when
	 * the class loads.
	 */
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	
	/**
	 * Supplies the code-to-label maps for bug priority, severity and status that querySceneCaseBug
	 * uses.
	 */
	private IDataDictionaryDAO dataDictdao = DAOFactory.getInstance().getDataDictionaryDAO();


	static Log log = LogFactory.getLog(TcRequirementDAO.class);

	/** 需求列表的客户端条件可用的字段：列表读出的需求列及其属性值 */
	private static final List<String> REQUIREMENT_FIELDS = new ArrayList<String>(Arrays.asList("r.rqid", "r.name", "r.level",
			"r.parent_id", "r.rq_child_no", "r.rq_order_id", "r.tier", "r.created_date", "r.rq_lock_type", "r.rq_lock_user",
			"r.principal_user", "r.created_user", "r.default5", "r.file_path", "r.rq_state", "r.priority",
			"r.rq_last_modifieddate", "r.rq_last_mender"));
	static {
		// Adds rav.value1 through rav.value50, the same fifty attribute columns that
		// loadRequirmentAll reads into each requirement's value map, so a list condition can also
		// compare attribute columns. The list is filled once in this static block and afterwards
		// only read.
		for (int i = 1; i <= 50; i++) REQUIREMENT_FIELDS.add("rav.value" + i);
	}

	/**
	 * Feeds the requirement tree as JSON. With an empty key it returns the direct children of
	 * parentId. With a non-empty key it ignores parentId and returns every requirement of the
	 * project whose name contains the key, at any depth. Both modes are ordered by rq_order_id.
	 * Errors, a null key included, are caught and logged and the array built so far is returned,
	 * so an empty result may also mean a failed query.
	 */
	@Override
	public JSONArray getRequirementByPrentIdTest(
			int parentId,String key,Integer projectId) throws SQLException {
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();

		Object worddata = null;
		JSONArray jsonArray = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			if(key.equals("")){
				// projectId is compared as a quoted literal while parentId is inlined as a number;
				// both come from typed parameters.
				sql.append("select rqid,name,rq_child_no,file_path,created_user,principal_User,review from requirement where project_id='"
						+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			}else{
				// escape quotes and backslashes so the keyword stays inside the SQL literal
				String safeKey = key.replace("\\", "\\\\").replace("'", "''");
				// Search mode selects more columns than the loop below maps; only the seven JSON
				// fields reach the caller.
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
						+ projectId+"' and name like '%"+safeKey+"%' order by rq_order_id" );
			}
			
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());

			// Each row becomes {id, label, rqChildNo, filePath, created_user, principal_User,
			// review}. label is the displayed name, and rqChildNo is the stored child count, which
			// lets the client tell whether a node can expand without another query.
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("rqid"));
				json.put("label", rSet.getString("name"));
				json.put("rqChildNo", rSet.getInt("rq_child_no"));
				json.put("filePath", rSet.getString("file_path"));
				json.put("created_user", rSet.getString("created_user"));
				json.put("principal_User", rSet.getString("principal_User"));
				json.put("review", rSet.getString("review"));
				jsonArray.add(json);
			}
			

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			// Runs on success and on failure, handing the result set, statement, connection and
			// session to the inherited closeSession.
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + jsonArray.size());

		return jsonArray;
	}
	/**
	 * Review-tree variant: it always returns the direct children of parentId in rq_order_id order,
	 * and key is not used. Besides id, label, rqChildNo and review it adds reqTestType from
	 * default6 and the tier string. Errors are logged and the partial array is returned.
	 */
	@Override
	public JSONArray getReqTreeForReview(
			int parentId,String key,Integer projectId) throws SQLException {
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		JSONArray jsonArray = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append("select rqid,name,rq_child_no,review,default6,tier from requirement where project_id='"	+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("rqid"));
				json.put("label", rSet.getString("name"));
				json.put("rqChildNo", rSet.getInt("rq_child_no"));
				json.put("review", rSet.getString("review"));
				json.put("reqTestType", rSet.getString("default6"));
				json.put("tier", rSet.getString("tier"));
				jsonArray.add(json);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + jsonArray.size());
		return jsonArray;
	}
	
	/**
	 * Same two query modes as getRequirementByPrentIdTest, but each row becomes a full Requirement
	 * bean carrying projectId, order, tier, lock and owner fields. reqMoveUp, reqMoveDown and
	 * reqMoveRight call the empty-key mode to get the siblings sorted by rq_order_id and find a
	 * node's neighbour. Errors are logged and the partial vector is returned.
	 */
	@Override
	public Vector<Requirement> getRequirementByPrentId(
			int parentId,String key,Integer projectId) throws SQLException {
		Vector<Requirement> vc = new Vector<Requirement>();
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		Requirement tempNode = null;
		Object worddata = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			if(key.equals("")){
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
					+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			}else{
				// escape quotes and backslashes so the keyword stays inside the SQL literal
				String safeKey = key.replace("\\", "\\\\").replace("'", "''");
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"	+ projectId+"' and name like '%"+safeKey+"%' order by rq_order_id" );	
			}
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());

			while (rSet.next()) {
				tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentId(rSet.getInt("parent_id"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setOrderId(rSet.getInt("rq_order_id"));
				tempNode.setTier(rSet.getString("tier"));
				tempNode.setCreateDate(rSet.getDate("created_date"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				tempNode.setPrincipal_User(rSet.getString("principal_User"));
				tempNode.setCreatedUser(rSet.getString("created_user"));
				tempNode.setReqCode(rSet.getString("default5"));
				tempNode.setFilePath(rSet.getString("file_path"));
				tempNode.setReview(rSet.getInt("review"));
				// default1 holds the Word document that saveWordReqContent stores; only whether it
				// is null matters here, and that sets hasWord below.
				worddata = rSet.getObject("default1");
				tempNode.setReqTestType(rSet.getString("default6"));
				if (worddata == null) {
					tempNode.setHasWord(false);
				} else {
					tempNode.setHasWord(true);
				}
				vc.add(tempNode);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + vc.size());

		return vc;
	}



	/**
	 * Plan variant: key and review are accepted but not used by the query. The result is always
	 * the direct children of parentId in rq_order_id order, mapped exactly as
	 * getRequirementByPrentId maps them.
	 */
	@Override
	public Vector<Requirement> getRequirementByPrentIdForPlan(
			int parentId,String key,Integer projectId,String review) throws SQLException {
		Vector<Requirement> vc = new Vector<Requirement>();
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		Requirement tempNode = null;
		Object worddata = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
						+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
				log.debug(sql.toString());
				rSet = stmt.executeQuery(sql.toString());
				while (rSet.next()) {
					tempNode = new Requirement();
					tempNode.setProjectId(projectId);
					tempNode.setRqid(rSet.getInt("rqid"));
					tempNode.setName(rSet.getString("name"));
					tempNode.setLevel(rSet.getInt("level"));
					tempNode.setParentId(rSet.getInt("parent_id"));
					tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
					tempNode.setOrderId(rSet.getInt("rq_order_id"));
					tempNode.setTier(rSet.getString("tier"));
					tempNode.setCreateDate(rSet.getDate("created_date"));
					tempNode.setLockType(rSet.getInt("rq_lock_type"));
					tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
					tempNode.setPrincipal_User(rSet.getString("principal_User"));
					tempNode.setCreatedUser(rSet.getString("created_user"));
					tempNode.setReqCode(rSet.getString("default5"));
					tempNode.setFilePath(rSet.getString("file_path"));
					tempNode.setReview(rSet.getInt("review"));
					worddata = rSet.getObject("default1");
					tempNode.setReqTestType(rSet.getString("default6"));
					if (worddata == null) {
						tempNode.setHasWord(false);
					} else {
						tempNode.setHasWord(true);
					}
					vc.add(tempNode);
				}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + vc.size());

		return vc;
	}
	
	/**
	 * Returns one page of the requirement list together with the attribute values. The left join
	 * keeps requirements that have no attribute row, and their value1..value50 read as null.
	 * pageIndex is one-based: pageIndex 3 with pageCount 20 ends the SQL in 'limit 40,20'. Errors
	 * are logged and the rows read so far are returned.
	 */
	@Override
	public Vector<Requirement> loadRequirmentAll(JSONObject param,String condition) throws SQLException {

		Vector<Requirement> vc = new Vector<Requirement>();

		// getInt throws JSONException when a key is missing. These reads run before the try, so
		// such a call fails outright instead of returning an empty list.
		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");

		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			// The client condition passes through Ixvavex.getUTFString before it is turned into
			// SQL.
			condition = Ixvavex.getUTFString(condition);
			String sql = "select * from requirement r left join requirement_attribute_value rav on r.RQID = rav.RQID and r.PROJECT_ID = rav.project_id where r.project_id =" + projectId;
			// 客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			if(condition != null && !"".equals(condition)){
				// bindCondition gets the allowed REQUIREMENT_FIELDS and the values list, and its
				// fragment is appended to the where clause. values is then bound in order from
				// parameter 1, so its order must follow the placeholders in the fragment.
				sql += MakeHql.bindCondition(condition, REQUIREMENT_FIELDS, values);
			}
			// The limit clause goes after the condition so it always ends the statement.
			// loadRequirmentCount builds the same query without it, so its total counts every
			// matching row.
			sql += " limit "+ (pageIndex-1)*pageCount +"," +pageCount;
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				// Keys 1..50 stand for columns value1..value50, the numbering that the attribute
				// definitions' column_seq uses as the k in value<k>.
				Map<Integer,String> valueMap = new HashMap<Integer, String>(50);
				for(int i=1;i<=50;i++){
					valueMap.put(i, rSet.getString("value"+i));
				}
				Requirement tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentId(rSet.getInt("parent_id"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setOrderId(rSet.getInt("rq_order_id"));
				tempNode.setTier(rSet.getString("tier"));
				// Timestamps are read here so the list keeps the time of day; the tree loaders
				// read created_date with getDate.
				tempNode.setCreateDate(rSet.getTimestamp("created_date"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				tempNode.setPrincipal_User(rSet.getString("principal_User"));
				tempNode.setCreatedUser(rSet.getString("created_user"));
				tempNode.setReqCode(rSet.getString("default5"));
				tempNode.setFilePath(rSet.getString("file_path"));
				tempNode.setRqState(rSet.getInt("RQ_STATE"));
				tempNode.setPriority(rSet.getInt("PRIORITY"));
				tempNode.setRqLastModifiedDate(rSet.getTimestamp("RQ_LAST_ModifiedDate"));
				tempNode.setRqLastMender(rSet.getString("RQ_LAST_MENDER"));
				tempNode.setAttributeValue(valueMap);
				vc.add(tempNode);
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			closeSession(rSet, stmt, conn, session);
		}

		return vc;
	}

	/**
	 * Counts the rows the list query would return without the limit, using the same join and the
	 * same condition binding, and returns {"total": n}. It returns null, not zero, when anything
	 * throws, so callers have to check for null.
	 */
	@Override
	public JSONObject loadRequirmentCount(JSONObject param, String condition) {
		JSONObject json = null;
		int projectId = param.getInt("projectId");
		int total = 0;
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			json = new JSONObject();
			condition = Ixvavex.getUTFString(condition);
			String sql = "select count(*) from requirement r  left join requirement_attribute_value rav on r.RQID = rav.RQID and  r.PROJECT_ID = rav.project_id where r.project_id = " + projectId;
			// 客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			if(condition != null && !"".equals(condition)){
				sql += MakeHql.bindCondition(condition, REQUIREMENT_FIELDS, values);
			}
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			// count(*) always yields one row; total stays 0 only if that row is missing.
			if (rSet.next()) {
				total = rSet.getInt(1);
			}
			json.put("total", total);
			return json;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}
	
	/**
	 * Single-node form of the batch overload: the node is wrapped in a one-element list and
	 * existReqCountInfo is null. The returned id is the one the batch method writes back into the
	 * node. That is a fresh id, or the id of an existing child of the same name when the node
	 * matched one and was updated instead.
	 */
	@Override
	public int addReqAttribute(ReqBean node, Map<Integer, AttriButeProject> apMap, int addType) throws Exception {
		List<ReqBean> list = new ArrayList<ReqBean>(1);
		list.add(node);
		addReqAttribute(list,node.getProjectId(),apMap,addType,null);
		return node.getReqid();
	}
	
	/**
	 * Returns the highest rqid in the project, or 0 when it has none: max over no rows yields SQL
	 * NULL, and getInt reads NULL as 0. Auto-commit is switched off although nothing is written.
	 */
	@Override
	public int selectMaxRqIdByProjectId(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int rqid = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "select max(rqid) from requirement where project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				rqid = rset.getInt(1);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return rqid;
	}
	
	/**
	 * 功能：增加子接点
	 */
	@SuppressWarnings("unused")
	public synchronized void addReqAttribute(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws Exception {
		// Imports a batch of sibling requirements in one transaction. Preconditions: nodeList is
		// not empty, every node shares the first node's parent, and on entry each node's tier
		// field holds the parent's tier, which becomes the prefix of the new tiers. A node whose
		// name matches an existing child is updated instead of inserted. After the requirement
		// rows come attribute values, test items (use points) and scenes. Everything commits
		// together, or is rolled back and rethrown. The method is synchronized, so two imports on
		// this DAO never interleave their order and tier allocation.
		int maxRQID = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement psAttr = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		PreparedStatement psene = null;
		List<Integer> pkIdList = new ArrayList<Integer>(nodeList.size());
		try {
			// Reserves one requirement id per node before the connection opens. Updated nodes also
			// take an id from the block and then swap it for the existing one, so some reserved
			// ids may stay unused.
			maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(),projectId.intValue());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<String> tierList = new ArrayList<String>(nodeList.size());
			// The first node's parentId stands for the whole batch. It sets the ordering scope
			// below and names the parent whose child count is rewritten at the end.
			int parentId = nodeList.get(0).getParentId();
			// Fills tierList with nodeList.size() free child tiers under the parent tier. It
			// returns the existing children keyed by name, which decides update versus insert
			// below.
			Map<String, ReqBean> existReq = getReqTierList(tierList,nodeList.size(),"requirement",nodeList.get(0).getTier(),conn,projectId);
			// 是否是同级增加数据
			String sql = "";
			// addType 1 inserts right after a given position. For each node, the siblings with a
			// larger rq_order_id move down by one, and the node takes its orderId+1. Example: a
			// node with orderId 3 and siblings at 4 and 5; the siblings become 5 and 6 and the
			// node gets 4. Any other addType appends after the last sibling.
			if(1==addType){
				int count = 0;
				sql = "update requirement set rq_order_id = rq_order_id+1 where rq_order_id>? and project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				for(ReqBean node : nodeList) {
					pstmt.setInt(1, node.getOrderId());
					pstmt.setInt(2, node.getProjectId());
					pstmt.setInt(3, node.getParentId());
					pstmt.addBatch();
					// Batches are flushed every 100 rows so memory stays bounded; the executeBatch
					// after the loop sends the remainder.
					if(++count%100==0){
						pstmt.executeBatch();
					}
					node.setOrderId(node.getOrderId()+1);
				}
				pstmt.executeBatch();
			}else{
				Integer orderIndex =1;
				// Appending: the new nodes take max(rq_order_id)+1 onward. Example: siblings up to
				// 7 and three new nodes give 8, 9 and 10. With no siblings max is NULL, getInt
				// gives 0, and numbering starts at 1.
				sql="select max(rq_order_id) from  requirement  where project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				rset=pstmt.executeQuery();
				if(rset.next()){
					orderIndex=rset.getInt(1)+1;
				}
				for(ReqBean node : nodeList) {
					node.setOrderId(orderIndex++);
				}
			}

			int index = 0;
			int addCount = 0;
			int tempCount = 0;
			// There are 25 columns but 23 placeholders, because type and review are fixed at 0.
			// Parameter 17 writes the child count as text into req_rbt, and parameter 18 sets
			// RQ_LOCK_Type to 1. Parameters 19 and 20 put the creator into the lock user and
			// principal columns, so a new row starts locked by whoever created it.
			sql = "insert into requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,description,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,default5,file_path ,default6 ) values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			// Used for nodes whose name already exists under the parent. It keeps id, tier, order
			// and code and rewrites priority, level, remark, description, last mender (set to the
			// creating user) and modification time.
			updatePstmt = conn.prepareStatement("update requirement set priority=?,level=?,RQ_Remark=?,Description=?,Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=?");
			// Creates an empty attribute row for each new requirement; the per-node updates after
			// the batches fill in the value columns.
			psAttr =conn.prepareStatement("insert into requirement_attribute_value(RQID,project_id) values (?,?)");
			for(ReqBean node : nodeList) {
				// pkIdList records every reserved id in node order, including ids that are later
				// replaced by an existing one.
				pkIdList.add(maxRQID);
				node.setReqid(maxRQID++);
				// On a name match the node adopts the existing id and tier, so the attribute,
				// test-item and scene steps address the existing row. index still advances, so the
				// tier reserved for this position goes unused, and tierList.get(index) never runs
				// past the nodeList.size() tiers reserved.
				if(existReq!=null&&existReq.containsKey(node.getName())){
					node.setTier(existReq.get(node.getName()).getTier());
					node.setReqid(existReq.get(node.getName()).getReqid());
					updatePstmt.setInt(1, node.getPriority());
					updatePstmt.setInt(2, node.getLevel());
					updatePstmt.setString(3, node.getRemark());
					updatePstmt.setString(4, node.getDescription());
					updatePstmt.setString(5, node.getCreateUser());
					updatePstmt.setTimestamp(6, StringUtil.getNow());
					updatePstmt.setInt(7, projectId);
					updatePstmt.setInt(8, node.getReqid());
					updatePstmt.addBatch();
					index++;
					// tempCount counts updated nodes only when the caller has asked for that
					// count.
					if(existReqCountInfo!=null){
						tempCount++;
					}
					if(index%100==0)
						updatePstmt.executeBatch();
					continue;
				}
				// An attribute row is created only when the project defines attributes; with a
				// null or empty apMap there is no row for the value update to reach.
				if(apMap!=null&&!apMap.isEmpty()){
					psAttr.setInt(1, node.getReqid());
					psAttr.setInt(2, projectId);
					psAttr.addBatch();
				}
				// A node without a code gets project_code + '_' + its id. maxRQID was already
				// incremented for this node, so maxRQID-1 is its id: project code P with id 105
				// gives P_105.
				if(!"".equals(node.getReqCode())&&node.getReqCode()!=null)
					pstmt.setString(21, node.getReqCode());
				else
					pstmt.setString(21, node.getProject_code()+"_"+(maxRQID-1));
				// An empty or null test type defaults to '1'.
				if("".equals(node.getReqTestType())||node.getReqTestType()==null)
					node.setReqTestType("1");
				addCount++;
				// Takes the tier reserved for this position in the batch; index has advanced once
				// for every earlier node, updated or inserted.
				node.setTier(tierList.get(index));
				// This default date only lands on the bean. The inserted created_date, parameter
				// 10, is always the current time as formatted by StringUtil.
				node.setCreateDate(node.getCreateDate()==null?StringUtil.getNowDate():node.getCreateDate());
				pstmt.setInt(1, node.getReqid());
				pstmt.setInt(2, node.getProjectId());
				pstmt.setString(3, node.getName());
				pstmt.setInt(4, node.getPriority());
				pstmt.setInt(5, node.getParentId());
				pstmt.setInt(6, node.getLevel());
				pstmt.setString(7, node.getRemark());
				pstmt.setString(8, node.getDescription());
				pstmt.setString(9, node.getCreateUser());
				pstmt.setString(10, StringUtil.getFormatDate(new Date()));
				pstmt.setString(11, node.getRqLastMender());
				pstmt.setString(12, StringUtil.getFormatDate(new Date()));
				pstmt.setInt(13, node.getOrderId());
				pstmt.setString(14, node.getTier());
				pstmt.setInt(15, node.getStatus());
				pstmt.setInt(16, node.getRqChildNO());
				pstmt.setString(17, node.getRqChildNO().toString());
				pstmt.setInt(18, 1);
				pstmt.setString(19, node.getCreateUser());
				pstmt.setString(20, node.getCreateUser());
				pstmt.setString(22, node.getPath());
				pstmt.setString(23, node.getReqTestType());
				pstmt.addBatch();
				// index counts inserted and updated nodes alike. When it reaches a multiple of
				// 100, both insert batches are flushed, attribute rows before requirement rows.
				if(++index%100==0){
					psAttr.executeBatch();
					pstmt.executeBatch();
				}
			}
			// The remaining batches go out in this order: attribute rows, new requirements, then
			// the updates of existing ones.
			psAttr.executeBatch();
			pstmt.executeBatch();
			updatePstmt.executeBatch();
			int flag = 0;
			StringBuffer sqlUpdate = null;
			// Fills attribute values for every node that carries an attribute map, whether
			// inserted or updated. One UPDATE per node sets value<k> for each key k in apMap, the
			// project's attribute columns, using the node's value or '' when it has none. Example:
			// apMap keys 3 and 7 with node map {3: 'High'} give 'set value3 = ?, value7 = ?' bound
			// to 'High' and ''. apMap must be non-null whenever a node has an attribute map.
			for(ReqBean nodeitem:nodeList){
				flag=0;
				sqlUpdate=new StringBuffer("update requirement_attribute_value ");
				if(nodeitem.getAttributeMap()!=null){
					List<String> values = new ArrayList<String>();
					for (Integer key : apMap.keySet()) {
						String value = "";
						if(nodeitem.getAttributeMap().containsKey(key)){
							value = nodeitem.getAttributeMap().get(key)==null?"":(String)nodeitem.getAttributeMap().get(key);
						}
						if(flag == 0){
							sqlUpdate.append(" set value").append(key).append(" = ? ");
						}else{
							sqlUpdate.append(" ,value").append(key).append(" = ? ");
						}
						values.add(value);
						flag++;
					}
					// The requirement id and the project are inlined; the ids come from the
					// reserved block or from existing rows.
					sqlUpdate.append(" where RQID=").append(nodeitem.getReqid()).append(" and project_id=").append(projectId) ;
					psAttr = conn.prepareStatement(sqlUpdate.toString());
					// With no apMap keys there is nothing to set, and the statement is not
					// executed.
					if(flag>0){
						for (int i = 0; i < values.size(); i++) {
							psAttr.setString(i + 1, values.get(i));
						}
						psAttr.executeUpdate();
					}
				}
			}
			// The parent's rq_child_no is set, not incremented, to the existing children plus the
			// rows inserted now; name-matched updates add nothing. This runs only under a real
			// parent and only when at least one row was inserted.
			if(parentId>0 && addCount>0){
				int count = 0;
				if(existReq!=null){
					count = existReq.size()+addCount;
				}else{
					count = addCount;
				}
				sql ="update requirement set rq_child_no = "+count+" where project_id=? and rqid = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				pstmt.execute();
			}
			
			// For each node with test items, its earlier use points, test points and test-point
			// scene links are deleted and the items are written afresh. Importing the same
			// requirement twice therefore replaces these rows rather than duplicating them.
			for (ReqBean nodeitem : nodeList) {
				if (nodeitem.getTestXiang() != null
						&& nodeitem.getTestXiang().size() > 0) {
					ps = conn.prepareStatement("delete from REQUIREMENT_USEPOINT where rqid="
											+ nodeitem.getReqid()
											+" AND PROJECT_ID = "
											+ projectId);
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT_SCENE where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("insert into REQUIREMENT_USEPOINT(usename,rqid , PROJECT_ID) values(?,?,?)");
					for (String obj : nodeitem.getTestXiang()) {
						// A name longer than 100 characters keeps only its first 100.
						ps.setString(1, obj.length()>100?obj.substring(0, 100):obj);
						ps.setInt(2, nodeitem.getReqid());
						ps.setInt(3, projectId);
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
			// Total number of scene names across the batch, used as the size of the scene id block
			// reserved below.
			int len = 0;
			for (ReqBean nodeitem : nodeList) {
				len += (nodeitem.getTestScene() == null) ? 0 : nodeitem.getTestScene().size();
			}
			// Collects the existing scene names per requirement of this project, so a scene
			// already present on the same requirement is skipped. Ids reserved for skipped scenes
			// stay unused.
			Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
			sql = "select fk_req_id,scene_Name from tc_req_scene where project_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (map.containsKey(rset.getInt("fk_req_id"))) {
					List<String> list = map.get(rset.getInt("fk_req_id"));
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				} else {
					List<String> list = new ArrayList<String>();
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				}
			}
			// Reserves len scene ids on the open connection; sceneId then advances once per
			// inserted scene.
			Integer sceneId = sysdao.increaseTranLenIndex("tc_req_scene", len,projectId.intValue(),conn);
			for (ReqBean nodeitem : nodeList) {
				java.sql.Date date = StringUtil.getNowDate();
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append(" insert into tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ");
				sbSQL.append(" scene_complexity,master,created_date,created_user,source_type,AUDITING_STATE)");
				sbSQL.append("values (?,?,?,?,?,?,?,?,?,?,?,?)");
				log.debug(sbSQL.toString());
				List seceneList = null;
				if (nodeitem.getTestScene() != null
						&& nodeitem.getTestScene().size() > 0) {
					if (map.containsKey(nodeitem.getReqid())) {
						seceneList = map.get(nodeitem.getReqid());
					}
					System.out.println(nodeitem.getName());
					// The statement is prepared only for nodes that have scenes. New scenes get an
					// empty description, RBT '0.0', complexity '30', master '10', source type 0
					// and auditing state 0.
					psene = conn.prepareStatement(sbSQL.toString());
					for (String scene : nodeitem.getTestScene()) {
						if (seceneList != null && seceneList.size() > 0
								&& seceneList.contains(scene)) {
							continue;
						}
						psene.setInt(1, sceneId++);
						psene.setInt(2, projectId);
						psene.setInt(3, Integer.valueOf(nodeitem.getReqid()));
						psene.setString(4, scene);
						psene.setString(5, "");
						psene.setString(6, String.valueOf(0.0));
						psene.setString(7, "30");
						psene.setString(8, "10");
						psene.setDate(9,date);
						psene.setString(10, nodeitem.getCreateUser());
						psene.setInt(11, 0);
						psene.setInt(12, 0);
						psene.addBatch();
					}
					int[] arg = psene.executeBatch();
					System.out.println(arg.length);
				}
			}
			// The single commit point for every step above.
			conn.commit();
			existReq = null;
			// The caller passes in a running count of updated requirements as text; this batch's
			// count is added and written back. Example: '5' plus 2 updates becomes '7'. The
			// builder must hold an integer, because Integer.parseInt reads it.
			if(existReqCountInfo!=null){
				tempCount +=Integer.parseInt(existReqCountInfo.toString());
				existReqCountInfo.delete(0, existReqCountInfo.length());
				existReqCountInfo.append(tempCount);
			}
		}  catch (Exception ex) {
			// Any failure rolls back the whole batch and is rethrown to the caller.
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			conn.rollback();
			throw ex;
		} finally {
			// The main statement and the connection go through the first call; the other
			// statements are released one by one.
			closeSession(rset,pstmt,conn,session);
			closeSession(null,updatePstmt,null,null);
			closeSession(null,ps,null,null);
			closeSession(null,psene,null,null);
		
		}
	}

	/**
	 * 功能：获取同级下所有层数，并且判断是否存在相同数据
	 * @param tierList
	 * @param len
	 * @param table
	 * @param parentTier
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public  Map<String, ReqBean> getReqTierList(List<String> tierList, int len, String table,String parentTier, Connection conn,Integer projectId) 
	throws SQLException {
		// Serves addReqAttribute. It reads the children of parentTier and returns them keyed by
		// trimmed name, a later row with a repeated name replacing an earlier one. It also appends
		// len free child tiers to tierList, each made of parentTier plus three digits, skipping
		// numbers already in use and giving '-1' past 999. The connection belongs to the caller
		// and stays open.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String, ReqBean> existReqMap = new HashMap<String, ReqBean>();
		try{
			List<String> childrenTierList = null;
			String sql ="select rqid,name,tier from ".concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			// Each underscore in LIKE matches exactly one character, so only direct children
			// match, not deeper descendants.
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(childrenTierList == null){
					existReqMap = new HashMap<String, ReqBean>();
					childrenTierList = new ArrayList<String>();
				}
				// Tiers and names are trimmed, so padded values in the table still compare equal.
				childrenTierList.add(rset.getString(3).trim());
				ReqBean req = new ReqBean();
				req.setReqid(rset.getInt(1));
				req.setName(rset.getString(2).trim());
				req.setTier(rset.getString(3).trim());
				existReqMap.put(req.getName(), req);
			}
			// count is shared by all len passes, so each new tier continues after the last one
			// instead of restarting. Example: children 001 and 002 with len 2: the first pass
			// reaches 003, and the second starts at ++count and gets 004. Each chosen tier also
			// joins childrenTierList, so it cannot be picked twice.
			int count = 1;
			for(int i=1;i<=len;i++){
				if(childrenTierList!=null){
					tier = parentTier.concat("001");
					while(childrenTierList.contains(tier)){
						// Padding keeps three digits: 2 becomes 002 and 45 becomes 045, while 100
						// to 999 are used as they are. From 1000 on the tier is '-1'.
						if(++count<10)
							tier = parentTier.concat("00")+count;
						else if(count<100)
							tier = parentTier.concat("0")+count;
						else if(count>=1000){
							tier = "-1";
							break;
						}else
							tier = parentTier+count;
						
					}
					tierList.add(tier);
					childrenTierList.add(tier);
				}else{
					// With no existing children the tiers are simply 001 up to len, and '-1'
					// beyond 999.
					if(i<10)
						tier = parentTier.concat("00")+i;
					else if(i<100)
						tier = parentTier.concat("0")+i;
					else if(i<1000)
						tier = parentTier+i;
					else
						tier = "-1";
					tierList.add(tier);
				}
			}
			return existReqMap;
		} finally{
			// Only this method's own result set and statement are closed.
			if(rset!=null) rset.close();
			if(pstmt!=null) pstmt.close();
		}
	}
	
	/**
	 * 功能：判断需求编号是否存在
	 * @param nodeList
	 * @param projectId
	 * @param apMap
	 * @param addType
	 * @param existReqCountInfo
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray selReqCodeExist(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws SQLException{
		// Reports codes from the batch that already belong to a requirement with another name.
		// Nodes with a non-null code build ' and ( default5 = ? or default5 = ? ...)'; if no node
		// has a code, no query runs and an empty array comes back. Each hit becomes {reqCode,
		// reqName} with the stored name. Example: batch code R1 named Login against a stored row
		// (R1, Logout) is reported, while (R1, Login) is not. apMap, addType and existReqCountInfo
		// are not used.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		JSONArray jsonArr = new JSONArray();
		
		StringBuffer selectReqCode = new StringBuffer();
		selectReqCode.append("select name,default5 from requirement where project_id = ").append(projectId);
		String reqCode = "";
		int count = 0;
		Map map = new HashMap();
		List<String> codeList = new ArrayList<String>();
	    for(ReqBean node : nodeList) {
	        if(node.getReqCode()!=null){
	        	count++;
	        	if(reqCode.length()>0){
	        		reqCode = reqCode + " or default5 = ?";
	        	}else{
	        		reqCode = reqCode + " and ( default5 = ?";
	        	}
	        	codeList.add(node.getReqCode());
	        } 
	        // Keyed by code, so with a repeated code the last node's name wins. Nodes without a
	        // code add a null key, and the query never returns a row for it.
	        map.put(node.getReqCode(), node.getName());
	    }
	    selectReqCode.append(reqCode);
	    if(count>0){
	    	selectReqCode.append(")");
	    	pstmt = conn.prepareStatement(selectReqCode.toString());
	    	for (int i = 0; i < codeList.size(); i++) {
	    		pstmt.setString(i + 1, codeList.get(i));
	    	}
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject json = new JSONObject();
		    	json.put("reqCode", rset.getString("default5"));
		    	json.put("reqName", rset.getString("name"));
		    	if(map.containsKey(rset.getString("default5"))){
		    		// Only a stored row whose name differs from the batch name for the same code
		    		// is reported.
		    		if(!map.get(rset.getString("default5")).toString().equals(rset.getString("name"))){
				    	jsonArr.add(json);
		    		}
		    	}
	    	}
	    	
	    	return jsonArr;
	    }else   
	    	return jsonArr;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 功能：新增或更新需求的属性值
	 * @param apMap
	 * @param projectId
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void insertReqAttribute(Map<Integer, AttriButeProject> apMap,
			int projectId, List<ReqBean> reqList, Connection conn)
			throws SQLException {
		// Inserts or updates the attribute row of each requirement on the caller's connection,
		// without committing. The column builders (columnSb, valueSb, columnSbUpdate, sqlUpdate)
		// and flag keep growing across loop passes; saveReqAttributeInfo calls this with a single
		// requirement. Empty or null values are written as SQL NULL.
		PreparedStatement pstmt = null;
		PreparedStatement pstmtUpdate = null;
		StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb = new StringBuffer().append("?,?");
		StringBuffer columnSbUpdate = new StringBuffer();
		int count = 0;
		int flag = 0;
		int addOrUpdate = 0;
		StringBuffer sqlUpdate = new StringBuffer("update requirement_attribute_value ");
		for (int i = 0; i < reqList.size(); i++) {
			ReqBean req = reqList.get(i);
			// The column list and placeholders follow the iteration order of the requirement's
			// attribute map. The binding loops below iterate the same map, so names and values
			// line up.
			if (req.getAttributeMap() != null) {
				Iterator iter = req.getAttributeMap().keySet().iterator();
				while (iter.hasNext()) {
					Integer key = (Integer) iter.next();
					String value = (String) req.getAttributeMap().get(key);
					columnSb.append(",value").append(key);	
					valueSb.append(",?");
					if (flag == 0) {
						columnSbUpdate.append(" set value").append(key).append(" = ?");
					} else {
						columnSbUpdate.append(" ,value").append(key).append(" = ?");
					}
					flag++;
				}
			}
			// The update reads 'set value3 = ?, value7 = ? where project_id = ? and rqid = ?', so
			// project and id are bound after the value parameters, at flag+1 and flag+2.
			sqlUpdate.append(columnSbUpdate).append(" where project_id = ? and rqid = ?");
			String sql = "insert into requirement_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")");
			pstmt = conn.prepareStatement(sql);
			pstmtUpdate = conn.prepareStatement(sqlUpdate.toString());
			// Insert versus update depends on whether an attribute row already exists for this
			// requirement and project.
			Map<Integer, ReqBean> existReq = getReqAttributeValue(req,"requirement",conn,Integer.valueOf(projectId));
			if(existReq!=null&&existReq.containsKey(req.getReqid())){
				addOrUpdate = 1;
				int countAtt = 1;
				// Parameters 1..flag carry the values, and flag+1 and flag+2 carry the keys.
				pstmtUpdate.setInt(flag+1, projectId);
				pstmtUpdate.setInt(flag+2, req.getReqid());
				if (req.getAttributeMap() != null&&!req.getAttributeMap().isEmpty()) {
					for (Iterator it = req.getAttributeMap().keySet().iterator(); it.hasNext();) {
						Integer key = (Integer) it.next();
						String value = (String) req.getAttributeMap().get(key);
						if(value!=null&&!value.equals("")){
							pstmtUpdate.setString(countAtt++, value);
						}else{
							pstmtUpdate.setString(countAtt++, null);
						}
					}
				}
				pstmtUpdate.addBatch();
				count++;
			}else{
				addOrUpdate = 2;
				pstmt.setInt(1, req.getReqid());
				pstmt.setInt(2, projectId);
				int columnIndex = 3;
				if (req.getAttributeMap() != null&&!req.getAttributeMap().isEmpty()) {
					for (Iterator it = req.getAttributeMap().keySet().iterator(); it.hasNext();) {
						Integer key = (Integer) it.next();
						String value = (String) req.getAttributeMap().get(key);
						if(value!=null&&!value.equals("")){
							pstmt.setString(columnIndex++, value);
						}else{
							pstmt.setString(columnIndex++, null);
						}
					}
				}
				pstmt.addBatch();
				count++;
			}
			// Flushes every 100 statements of the kind just added; the remainder goes out after
			// the loop.
			if (count % 100 == 0&&addOrUpdate==2) {
				pstmt.executeBatch();
			}else if (count % 100 == 0&&addOrUpdate==1) {
				pstmtUpdate.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmtUpdate.executeBatch();
	}

    /**
     * Checks whether the attribute row exists: the map holds the requirement id when a row exists
     * and is empty otherwise. table is not used, and the caller's connection stays open.
     */
    public Map<Integer, ReqBean> getReqAttributeValue(ReqBean req, String table, Connection conn, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Map<Integer, ReqBean> existReqMap = new HashMap<Integer, ReqBean>();
        try {
            String sql = "select rqid  from requirement_attribute_value where rqid = ? and project_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, req.getReqid());
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                ReqBean rb = new ReqBean();
                rb.setReqid(rset.getInt(1));
                existReqMap.put(rb.getReqid(), rb);
            }
            return existReqMap;
        } finally {
            if (rset != null) {
                rset.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }


    /**
     * Writes attributes keyed by name: requirements whose name is in existReq are updated by RQID,
     * and the others are inserted. The column list follows apMap's entry order while values are
     * bound in each requirement's own attribute-map order, so both maps must hold the same keys in
     * the same iteration order. Requirements without an attribute map are skipped, and nothing is
     * committed here.
     */
    private void insertReqAttribute1(Map<Integer, String> apMap, int projectId, List<ReqBean> reqList, Map<String, ReqBean> existReq, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;
        PreparedStatement updatePstmt = null;
        StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
        StringBuffer valueSb = new StringBuffer().append("?,?");
        // The update also sets project_ID. That gives the SET list a fixed first item, so each
        // value column can be appended with a leading comma.
        StringBuffer updateSb = new StringBuffer().append("update ").append("requirement_attribute_value set project_ID = ?");
        Iterator<Map.Entry<Integer, String>> iter;
        iter = apMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, String> entry = iter.next();
            columnSb.append(",value").append(entry.getKey());
            valueSb.append(",?");
            updateSb.append(",value").append(entry.getKey()).append("=?");
        }
        // The update matches on RQID only.
        updateSb.append(" where RQID = ?");
        if (columnSb.length() > 0) {
            String sql = "insert into requirement_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")");
            log.debug(sql);
            pstmt = conn.prepareStatement(sql);
            updatePstmt = conn.prepareStatement(updateSb.toString());
            int count = 0;
            for (ReqBean req : reqList) {
                if (req.getAttributeMap() == null)
                    continue;
                iter = req.getAttributeMap().entrySet().iterator();
                // Requirements already present (matched by name) are updated, the rest inserted
                if (existReq.containsKey(req.getName())) {
                    updatePstmt.setInt(1, projectId);
                    int columnIndex = 2;
                    while (iter.hasNext()) {
                        Map.Entry<Integer, String> entry = iter.next();
                        updatePstmt.setString(columnIndex++, entry.getValue());
                    }
                    // RQID is bound after the last value placeholder.
                    updatePstmt.setInt(columnIndex++, req.getReqid());
                    updatePstmt.addBatch();
                    count++;
                    // count is shared by both kinds, so a flush fires on whichever statement
                    // received the hundredth row.
                    if (count % 100 == 0) {
                        updatePstmt.executeBatch();
                    }
                } else {
                    pstmt.setInt(1, req.getReqid());
                    pstmt.setInt(2, projectId);
                    int columnIndex = 3;
                    while (iter.hasNext()) {
                        Map.Entry<Integer, String> entry = iter.next();
                        pstmt.setString(columnIndex++, entry.getValue());
                    }
                    pstmt.addBatch();
                    count++;
                    if (count % 100 == 0) {
                        pstmt.executeBatch();
                    }
                }
            }
            pstmt.executeBatch();
            updatePstmt.executeBatch();
        }
        if (pstmt != null) {
            pstmt.close();
        }
    }

    /**
     * Saves an edited requirement in one transaction. It writes the main fields, one history row
     * per changed field and the attribute values, and optionally marks linked cases as impacted.
     * It copies the name into plan_version_req, plan_req and process_data and resets review state
     * 2 to 0. Any failure rolls back and is rethrown as SQLException. vecReqHis.size() history ids
     * are reserved before the connection opens.
     */
    public void saveReqAttributeInfo(Requirement node,
                                     Map<Integer, AttriButeProject> apMap, Vector<ReqHistoryModel> vecReqHis) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), node.getProjectId());
            session = this.openSession();
            conn = session.connection();
            // Every step below commits together at the end. Any exception rolls the whole set
            // back, and it is logged and rethrown.
            conn.setAutoCommit(false);
            String sql = "update requirement set name = ?,RQ_Remark = ?,req_Rbt=?,"
                + "rq_state=?,priority=?,rq_last_mender=?,rq_last_modifiedDate=?,"
                + "principal_User=?,default5 = ? where rqId = ? and project_Id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setString(2, node.getRemark());
            // req_Rbt is cleared to an empty string on every save.
            pstmt.setString(3, "");
            pstmt.setInt(4, node.getRqState());
            pstmt.setInt(5, node.getPriority());
            pstmt.setString(6, node.getRqLastMender());
            // The modification date is written as its toString() text, so it must be set; a null
            // here throws and rolls the save back.
            pstmt.setString(7, node.getRqLastModifiedDate().toString());
            pstmt.setString(8, node.getPrincipal_User());
            pstmt.setString(9, node.getReqCode());
            pstmt.setInt(10, node.getRqid());
            pstmt.setInt(11, node.getProjectId());
            pstmt.execute();
            int i = 1;
            // tc_req_history takes eleven positional values: columns 8 to 10 are always null and
            // the requirement id comes last.
            sql = "insert into tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
            pstmt = conn.prepareStatement(sql);
            for (ReqHistoryModel model : vecReqHis) {
                i = 1;
                // History ids run consecutively from the first reserved id.
                pstmt.setInt(i++, pkId++);
                pstmt.setInt(i++, model.getProjectId());
                pstmt.setString(i++, model.getUpdateField());
                pstmt.setString(i++, model.getInitValue());
                pstmt.setString(i++, model.getUpdateValue());
                pstmt.setString(i++, model.getUserName());
                pstmt.setDate(i++, model.getUpdateDate());
                pstmt.setInt(i++, model.getFkReqId());
                pstmt.addBatch();
            }
            pstmt.executeBatch();

            if (apMap.isEmpty() == false) {
                boolean flag = false;
                StringBuffer sb = new StringBuffer();
                // Exactly one existing attribute row means update. Any other count, normally zero,
                // inserts a fresh row through insertReqAttribute.
                sb.append("select count(*) from requirement_attribute_value where RQID=? and project_Id = ?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, node.getRqid());
                pstmt.setInt(2, node.getProjectId());
                rset = pstmt.executeQuery();
                if (rset.next())
                    if (rset.getInt(1) == 1) {
                        flag = true;
                    }
                if (flag) {
                    Iterator<Map.Entry<Integer, AttriButeProject>> iter;
                    iter = apMap.entrySet().iterator();
                    sb.delete(0, sb.length());
                    while (iter.hasNext()) {
                        Map.Entry<Integer, AttriButeProject> entry = iter.next();
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        // The column list and the parameters are both built by iterating apMap's
                        // entrySet, so the value positions match the columns.
                        sb.append("value").append(entry.getKey()).append("=?");
                    }
                    if (sb.length() > 0) {
                        sb.append(" where RQID=? and project_Id = ?");
                        sql = "update requirement_attribute_value set ".concat(sb.toString());
                        log.debug(sql);
                        pstmt = conn.prepareStatement(sql);
                        int index = 1;
                        iter = apMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<Integer, AttriButeProject> entry = iter.next();
                            AttriButeProject ap = entry.getValue();
                            pstmt.setString(index++, ap.getValue());
                        }
                        pstmt.setInt(index++, node.getRqid());
                        pstmt.setInt(index++, node.getProjectId());
                        pstmt.execute();
                    }
                } else {
                    List<ReqBean> reqList = new ArrayList<ReqBean>();
                    ReqBean req = new ReqBean();
                    req.setReqid(node.getRqid());
                    reqList.add(req);
                    // The bean carries only the requirement id, so insertReqAttribute creates the
                    // row with RQID and project alone.
                    insertReqAttribute(apMap, node.getProjectId(), reqList, conn);
                }
            }
            pstmt.executeBatch();

            // With reqImpact > 0, every case reached through this requirement's scenes gets
            // case_req_impact = 1.
            if (node.getReqImpact() > 0) {
                List<Integer> reqIdList = new ArrayList<Integer>(1);
                reqIdList.add(node.getRqid());
                reqImpactCase(reqIdList, node.getProjectId(), conn);
            }

            // The plan tables keep a copy of the requirement name, so a rename has to be carried
            // over here.
            sql = "update plan_version_req set req_name = ? where project_id = ? and req_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setInt(3, node.getRqid());
            pstmt.execute();

            sql = "update plan_req set req_name = ? where project_id = ? and req_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setInt(3, node.getRqid());
            pstmt.execute();

            // The review state is read again from the table, ignoring the bean's value. 2 is the
            // state checkReviewStatus sets once every review record is settled; editing puts such
            // a requirement back to 0.
            sql = "select REVIEW from requirement where project_id = ? and rqid = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, node.getProjectId());
            pstmt.setInt(2, node.getRqid());
            rset = pstmt.executeQuery();
            if (rset.next()) {
                node.setReview(rset.getInt(1));
            }
            if (node.getReview() == 2) {
                sql = "update requirement set REVIEW = 0 where project_id = ? and rqid = ?";
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, node.getProjectId());
                pstmt.setInt(2, node.getRqid());
                pstmt.execute();
            }
            
            // process_data rows keep the name too, matched by a case_id equal to the requirement
            // id.
            sql = "UPDATE process_data SET case_name=? WHERE project_id=? AND case_id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setInt(3, node.getRqid());
            pstmt.execute();

            conn.commit();
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            conn.rollback();
            // Non-SQL exceptions are wrapped, so callers only see SQLException.
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * Marks cases as impacted. A multi-table update joins allcase to tc_req_scene on scene id and
     * project and sets case_req_impact = 1 for every case under the scenes of each requirement id.
     * The project is inlined and the requirement id is bound per batch row. It runs on the
     * caller's connection and leaves the commit to it; errors are logged and rethrown.
     */
    private void reqImpactCase(List<Integer> reqIdList, Integer projectId, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("update allcase ac,tc_req_scene trs set case_req_impact = 1 where ac.fk_scene_Id = trs.pk_id and ac.project_Id = trs.project_id")
                .append(" and trs.project_id = ").append(projectId).append(" and trs.fk_req_id = ?");
            log.debug(sql.toString());
            int count = 0;
            pstmt = conn.prepareStatement(sql.toString());
            for (Integer reqId : reqIdList) {
                pstmt.setInt(1, reqId);
                pstmt.addBatch();
                count++;
                if (count % 100 == 0) {
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * HQL over the mapped AttriButeValue entity, where moduleId carries the requirement id. The
     * positional parameters are indexed from 0.
     */
    public List<AttriButeValue> getExistAttributeValue(int reqId, int projectId) {
        Session session = null;
        try {
            session = this.openSession();
            List<AttriButeValue> list = session.createQuery("from AttriButeValue where moduleId = ? and projectId = ?")
                .setInteger(0, reqId).setInteger(1, projectId).list();
            return list;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Returns the attribute values of one requirement as a map from 1..50 to the text of
     * value1..value50, taken from the first matching row. It returns null, not an empty map, when
     * the requirement has no attribute row. SQL errors are logged and rethrown.
     */
    public Map<Integer, String> getReqAttributeValue(int reqId, int projectId) throws SQLException {
        Map<Integer, String> valueMap = null;
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder("SELECT * FROM requirement_attribute_value r where RQID=").append(reqId)
                .append(" and project_Id=").append(projectId).toString();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                // columns value1..value50
                valueMap = new HashMap<Integer, String>(50);
                for (int i = 1; i <= 50; i++) {
                    valueMap.put(i, rset.getString(new StringBuilder("value").append(i).toString()));
                }
                return valueMap;
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return valueMap;
    }

    /**
     * Attribute definitions for a module type, keyed by column_seq, the k in value<k>. moduleType
     * filters both ap_moduleType and the attribute's templet_id, and projectId is not part of the
     * query. A later row with the same column_seq replaces an earlier one.
     */
    public Map<Integer, AttriButeProject> getAttributeProject(int projectId, int moduleType) throws SQLException {
        Map<Integer, AttriButeProject> attributeMap = new HashMap<Integer, AttriButeProject>();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder(
                "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject ap left join attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =")
                .append(moduleType).append(" and a.templet_id =").append(moduleType).toString();
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                AttriButeProject ap = new AttriButeProject();
                ap.setAppName(rset.getString("ab_name"));
                ap.setColumIndex(rset.getInt("column_seq"));
                ap.setAttributeId(rset.getInt("fk_attribute_id"));
                attributeMap.put(rset.getInt("column_seq"), ap);
            }
            return attributeMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }

    /**
     * Like the two-argument overload, but the template comes from attributeModule and only
     * attributes with visible_type 0 are included.
     */
    public Map<Integer, AttriButeProject> getAttributeProject(int projectId, int attributeModule, int moduleType) throws SQLException {
        Map<Integer, AttriButeProject> attributeMap = new HashMap<Integer, AttriButeProject>();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder(
                "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject ap left join attribute a on ap.fk_attribute_id = a.id ")
                .append(" where ap.ap_moduleType =").append(moduleType).append(" and a.visible_type = ")
                .append(0).append(" and a.templet_id =").append(attributeModule)
                .toString();
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                AttriButeProject ap = new AttriButeProject();
                ap.setAppName(rset.getString("ab_name"));
                ap.setColumIndex(rset.getInt("column_seq"));
                ap.setAttributeId(rset.getInt("fk_attribute_id"));
                attributeMap.put(rset.getInt("column_seq"), ap);
            }
            return attributeMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }

    /**
     * Attribute definitions for a module type, filtered by a projectId column and keyed by column
     * index. It returns null, not an empty map, when nothing matches.
     */
    public Map<Integer, AttriButeProject> getAttributeColumIndexProject(int projectId, int moduleType) throws SQLException {
        Map<Integer, AttriButeProject> attributeMap = null;
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder(
                "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject ap left join attribute a on ap.fk_attribute_id = a.id")
                .append(" where ap.ap_moduleType =").append(moduleType).append(" and projectId =").append(projectId)
                .toString();
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                if (attributeMap == null)
                    attributeMap = new HashMap<Integer, AttriButeProject>();
                AttriButeProject ap = new AttriButeProject();
                ap.setAppName(rset.getString("ab_name"));
                ap.setColumIndex(rset.getInt("column_seq"));
                ap.setAttributeId(rset.getInt("fk_attribute_id"));
                attributeMap.put(ap.getColumIndex(), ap);
            }
            return attributeMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }

    /**
     * Returns [attribute id, value] pairs for one requirement, in the attribute order set up for
     * the project. The column list comes from getCaseAttributes: columns 2 and 5 give 'select
     * value2,value5 from requirement_attribute_value ...'. It returns null when the project has no
     * attributes and an empty list when the requirement has no attribute row. apMap is not used.
     */
    public List<String[]> getReqAttributeValue(Map<Integer, AttriButeProject> apMap, Integer rqId, Integer projectId)
        throws SQLException {
        List<String[]> valueList = null;
        PreparedStatement pstmt = null;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        try {
            List<AttriButeProject> list = getCaseAttributes(rqId, projectId);
            if (list != null && list.size() > 0) {
                valueList = new ArrayList<String[]>();
                session = this.openSession();
                conn = session.connection();
                StringBuffer sb = new StringBuffer();
                // i only records that a column has been written, so every column after the first
                // gets a leading comma.
                int i = 0;
                sb.append("select ");
                for (AttriButeProject ap : list) {
                    if (i > 0) {
                        sb.append(",");
                    } else {
                        i++;
                    }
                    sb.append("value").append(ap.getColumIndex());
                }
                sb.append(" from requirement_attribute_value where project_id=? and rqid=?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, rqId);
                rset = pstmt.executeQuery();
                while (rset.next()) {
                    for (AttriButeProject ap : list) {
                        valueList.add(new String[]{ap.getAttributeId().toString(),
                            rset.getString(new StringBuilder("value").append(ap.getColumIndex()).toString())});
                    }
                }
                return valueList;
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return valueList;
    }

    /**
     * Attributes of the template the project is configured with, found by matching
     * pm_project_info.module_attribute to the attribute's templet_id. Only module type 2 is read,
     * ordered by Ap_order_Id and mapped onto AttriButeProject entities.
     */
    public List<AttriButeProject> getCaseAttributes(Integer rqId, Integer projectId) {
        Session session = null;
        try {
            session = this.openSession();
            String sql = "select ap.* from attributeproject ap LEFT JOIN attribute att ON att.id = ap.Fk_Attribute_Id "
                + "left JOIN pm_project_info ppi on ppi.module_attribute = att.templet_id "
                + "where ap.Ap_moduleType = 2 and ppi.project_id = ?  order by Ap_order_Id";
            List<AttriButeProject> list = session.createSQLQuery(sql).addEntity(AttriButeProject.class)
                .setInteger(0, projectId).list();
            return list;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Native query mapped to the Requirement entity. uniqueResult gives null when no row matches
     * and throws when more than one does.
     */
    public Requirement getRequirementById(int projectId, int reqId) throws SQLException {
        Session session = null;
        try {
            session = this.openSession();
            Requirement req = (Requirement) session
                .createSQLQuery("select * from requirement where RQID = ? and PROJECT_ID = ?")
                .addEntity(Requirement.class).setInteger(0, reqId).setInteger(1, projectId).uniqueResult();
            return req;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Search-box lookup within a project, by requirement id and/or name substring. Each result
     * also gets reqCode copied from default5, so callers find the code in its usual field.
     */
    public Vector<Requirement> getRequirementByIdOrName(int projectId, String value) throws SQLException {
        Session session = null;
        Vector<Requirement> reqList = new Vector<Requirement>();
        try {
            session = this.openSession();
            String hsql = "select * from requirement where PROJECT_ID = ?";
            // a positive number may be a requirement id as well as part of a name
            if (value.matches("^[0-9]*[1-9][0-9]*$") && !value.startsWith("0")) {
                hsql = hsql + " and (rqid = ? or name like ?) ";
            } else {
                hsql = hsql + " and name like ?";
            }
            Query query = session.createSQLQuery(hsql).addEntity(Requirement.class);
            query.setInteger(0, projectId);
            // The pattern accepts digit strings that contain a non-zero digit, and a leading zero
            // is refused as well. '12' searches id 12 or names containing 12, while '012' and '0'
            // search names only. The id is bound as a string.
            if (value.matches("^[0-9]*[1-9][0-9]*$") && !value.startsWith("0")) {
                query.setString(1, value);
                query.setString(2, "%" + value + "%");
            } else {
                query.setString(1, "%" + value + "%");
            }
            for (Iterator iterator = query.list().iterator(); iterator.hasNext(); ) {
                Requirement req = (Requirement) iterator.next();
                req.setReqCode(req.getDefault5());
                reqList.add(req);
            }
            return reqList;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Exact-name lookup. It returns null when the name is absent, and uniqueResult throws if two
     * requirements of the project share that name.
     */
    public Requirement getRequirementByName(String reqName, int projectId) throws SQLException {
        Session session = null;
        try {
            session = this.openSession();
            Requirement req = (Requirement) session
                .createSQLQuery("select * from requirement where name = ? and PROJECT_ID = ?")
                .addEntity(Requirement.class).setString(0, reqName).setInteger(1, projectId).uniqueResult();
            return req;
        } finally {
            closeSession(session);
        }
    }
    
    /**
     * Deletes a requirement and its descendants, found by walking parent links, and returns the
     * attached files so the caller can remove them from storage. Rows go in dependency order:
     * history, attribute values, test items, review records, then the requirements, then the file
     * rows and a deleted-data record. Sibling order and the parent's child count are not adjusted
     * here. SQL errors roll back and are rethrown.
     */
    public synchronized List<FileManage> deleRequirement(int reqId, int projectId, String userName) throws SQLException {
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        List<FileManage> fileList = new ArrayList();
        
        try {
            session = this.openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            Map<Integer, ReqBean> allReqNode = this.getAllRequirement(stmt, projectId);
            ReqBean deleteReqBean = allReqNode.get(reqId);
            if(deleteReqBean != null) {
                //查询所有子节点
                List<ReqBean> reqList = new ArrayList();
                try {
                    // Collects the node and its descendants depth-first into reqList. A node with
                    // review > 0 is left out while its subtree is still walked. The exception it
                    // then raises ends the walk and is only logged, and the nodes collected so far
                    // are deleted.
                    this.checkReqIsReview(deleteReqBean, reqList);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }

                if(reqList.size() > 0) {
                    List<Integer> reqIdList = this.getReqIdList(reqList);
                    fileList.addAll(this.getFileList(stmt, reqIdList, 1, projectId));
                    this.deleteHistory(conn, reqIdList, projectId);
                    this.deleteReqAttribute(conn, reqIdList, projectId);
                    this.deleteTestItem(conn, reqIdList, projectId);
                    this.deleteReqReview(conn, reqIdList, projectId);                   
                    this.deleteRequirement(conn, reqIdList, projectId);  
                }

                if(fileList.size() > 0) {
                    this.deleteFileList(conn, fileList, projectId);
                }

                // Records the names of what was deleted under module type 1. It runs whenever the
                // node exists, even if reqList ended up empty.
                this.saveDeletedDataList(conn, userName, 1, this.getReqNameList(reqList), projectId);
            }

            conn.commit();
        } catch (SQLException ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            log.error(ex.getMessage());
            conn.rollback();
            throw ex;
        } finally {
            this.closeSession(null, stmt, conn, session);
        }

        return fileList;
    }

    /**
     * Deletes the subtree rooted at reqId, selected by tier prefix, and returns null on success or
     * a message when it refuses. It refuses when any node has review > 0, or, unless caseReq is
     * '0', when any case is bound to one of the nodes. These checks run before any write, so an
     * early return leaves the data untouched. On success it removes dependent rows across many
     * tables, unbinds cases, deletes attached files, records the deletion, closes the gap in
     * sibling order and decrements the parent's child count. File rows are added to fileList for
     * the caller.
     */
    public synchronized String deleRequirement(int reqId, String tier, int projectId, List<FileManage> fileList, String userName, String caseReq, List<String> reqHTMLFils) throws Exception {
        Session session = null;
        Connection conn = null;
        Statement stmt = null;

        String value = null;
        try {
            session = this.openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            //查询所有子节点
            List<ReqBean> reqList = getAllRequirement(stmt, tier, projectId, reqHTMLFils);

            if(reqList != null) {
                // The names of reviewed nodes run together without a separator, at most ten, and
                // the message ends with 已评审 (reviewed).
                String errorInfo = this.checkReqIsReview(reqList);
                if(!"".equals(errorInfo)) {
                    value = "已评审";
                    return errorInfo.concat(value);
                }

                //判断是否与用例有绑定关系
                String checkCaseReq = this.checkCaseReq(conn, reqList, projectId, caseReq);
                if(!checkCaseReq.equals("")) //如果数量大于0，则不删除
                    return checkCaseReq;

                List reqIdList;
                if(reqList.size() > 0) {
                    reqIdList = this.getReqIdList(reqList);
                    fileList.addAll(this.getFileList(stmt, reqIdList, 1, projectId));
                    this.deleteHistory(conn, reqIdList, projectId);
                    this.deleteReqAttribute(conn, reqIdList, projectId);
                    this.deleteTestItem(conn, reqIdList, projectId);
                    this.deleteReqReview(conn, reqIdList, projectId);                   
                    this.deleteRequirement(conn, reqIdList, projectId);  
                    // Compared with the three-argument version, this also clears plan-version
                    // links, use points and task links, and it unbinds cases: they remain but
                    // their RQID becomes -1.
                    this.delVersionReqByReqId(conn, reqIdList, projectId);
                    this.delReqUsepointByReqId(conn, reqIdList, projectId);
                    this.delReqTaskByReqId(conn, reqIdList, projectId);
                    this.obtainSceneAndCase(conn, reqList, projectId);
                    this.unBindSceneAndCase(conn, reqList, projectId);
                }

                if(fileList.size() > 0) {
                    this.deleteFileList(conn, fileList, projectId);
                }

                this.saveDeletedDataList(conn, userName, 1, this.getReqNameList(reqList), projectId);
            }

            ReqBean currentReq = null;
            // The deleted node is looked up in the loaded list to learn its order and parent for
            // the adjustments below.
            for(ReqBean bean : reqList) {
                if(bean.getReqid() == reqId) {
                    currentReq = bean;
                    break;
                }
            }

            if(currentReq != null) {
                // Closes the gap among the remaining siblings. Example: orders 1 to 5 with order 3
                // deleted, so 4 and 5 become 3 and 4.
                String sql = "update requirement set rq_order_id=rq_order_id-1 where rq_order_id>" + currentReq.getOrderId()  + " and project_id =" + projectId + " and parent_id = " + currentReq.getParentId();
                stmt.execute(sql);
                // A top-level node has parent 0 and no parent row to update.
                if(currentReq.getParentId().intValue() != 0) {
                    sql = "update requirement set rq_child_no = rq_child_no-1 where rqid=" + currentReq.getParentId() + " and project_id = " + projectId;
                    stmt.execute(sql);
                }
            }

            conn.commit();
            // null signals success; a refusal returns its message instead.
            return null;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error(ex.getMessage());
            conn.rollback();
            throw ex;
        } finally {
            this.closeSession(null, stmt, conn, session);
        }
    }

    /**
     * Returns a message when any case in allcase is bound to one of the requirements, and ''
     * otherwise; caseReq '0' skips the check. The ids form 'RQID =a OR RQID =b' inside AND(...).
     */
    private String checkCaseReq(Connection conn, List<ReqBean> reqList, int projectId, String caseReq) throws SQLException {
        if(caseReq.equals("0")) { //如果为0则不判断
            return "";
        } else {
            String sql = "SELECT COUNT(pk_id) FROM allcase WHERE PROJECT_ID = " + projectId + " AND(";
            StringBuffer sbuf = new StringBuffer();

            for(ReqBean req : reqList) {
                sbuf.append(sbuf.length() == 0 ? " RQID =" + req.getReqid() : " OR RQID =" + req.getReqid());
            }

            String returnInfo = "";
            sql = sql + sbuf.toString() + ")";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next() && rs.getInt(1) > 0) {
                // The message says that cases of the current project are strongly tied to the
                // requirement.
                returnInfo = "当前项目用例与需求有强关联关系";
            }

            return returnInfo;
        }
    }
    
    /**
     * Deletes each requirement row by id and project, flushing every 20 rows and once more at the
     * end.
     */
    private void deleteRequirement(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        String sql = "delete from requirement where rqId = ? and project_Id =?";
        int count = 0;
        PreparedStatement pstmt = conn.prepareStatement(sql);
        StringBuilder condition = new StringBuilder();

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId);
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            condition.append(" or reqId=").append(rqId);
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * '0=1' seeds the OR list. A condition of ' or reqId=5 or reqId=9' yields 'and(0=1 or reqId=5
     * or reqId=9)', and an empty condition deletes nothing. The table name is qualified with the
     * testcenter schema.
     */
    private void deleteCqRequirementRelation(Connection conn, StringBuilder condition, int projectId) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from testcenter.cq_requirement_relation where project_Id=").append(projectId).append(" and(0=1 ").append(condition).append(")");
        PreparedStatement pstmt = conn.prepareStatement(sql.toString());
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
     * Deletes file_manage rows by id in batches of 20; projectId is not used.
     */
    private void deleteFileList(Connection conn, List<FileManage> fileList, Integer projectId) throws SQLException {
        String sql = "delete FROM file_manage  where  id = ?";
        int count = 0;
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(FileManage file : fileList) {
            pstmt.setInt(1, file.getId().intValue());
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Deletes the review records of each requirement in batches of 20.
     */
    private void deleteReqReview(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_req_review where fk_rq_id = ? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Deletes the test items of each requirement in batches of 20.
     */
    private void deleteTestItem(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_req_testitem where fk_req_id = ? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }
    
    /**
     * Deletes scenes by id within the project in batches of 20. It is public and runs on whatever
     * connection the caller passes.
     */
    public void deleteScene(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_req_scene where pk_id =? and project_Id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Deletes the scene-set rows of each scene in batches of 20.
     */
    private void deleteSceneSet(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_scene_set where fk_scene_id =? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Deletes the scene-set dependency rows of each scene in batches of 20.
     */
    private void deleteSceneDep(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_scene_set_dep where fk_scene_id =? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Deletes the manual-scene rows of each scene in batches of 20.
     */
    private void deleteManualScene(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from manualscene where fk_scene_id =? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Keeps the cases but detaches them: RQID -1 marks a case without a requirement, in allcase
     * and in sceneallcase. Each table gets its own batch, flushed every 20 rows.
     */
    private void unBindSceneAndCase(Connection conn, List<ReqBean> reqList, int projectId) throws SQLException {
        int count = 0;
        String sql = "update allcase set RQID = -1 where RQID =? and project_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(ReqBean req : reqList) {
            pstmt.setInt(1, req.getReqid());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            if(++count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        // count restarts so the second table is flushed on its own 20-row boundaries.
        count = 0;
        sql = "update sceneallcase set RQID = -1 where RQID =? and project_id = ?";
        pstmt = conn.prepareStatement(sql);

        for(ReqBean req : reqList) {
            pstmt.setInt(1, req.getReqid());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            if(++count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Collects the sceneallcase ids bound to the requirements. An empty list returns at once, so
     * an empty OR list is never built.
     */
    private List<Integer> obtainSceneAndCase(Connection conn, List<ReqBean> reqList, int projectId) throws SQLException {
        List<Integer> caseIdList = new ArrayList();
        if(reqList.size() == 0) {
            return caseIdList;
        } else {
            String sql = "SELECT pk_id FROM sceneallcase where ";
            StringBuffer sbuf = new StringBuffer();

            for(ReqBean req : reqList) {
                sbuf.append(sbuf.length() == 0 ? " RQID =" + req.getReqid() : " OR RQID =" + req.getReqid());
            }

            sql = sql + sbuf.toString() + " and project_id = " + projectId;
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();

            while(rs.next()) {
                caseIdList.add(Integer.valueOf(rs.getInt(1)));
            }

            pstmt.close();
            return caseIdList;
        }
    }

    /**
     * Sets fk_case_id to an empty string on the bugs of each case in the project, in batches of
     * 20.
     */
    private void unBindBugAndCase(Connection conn, List<Integer> caseIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "UPDATE bug_table SET fk_case_id = \'\' WHERE fk_case_id=? AND project_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : caseIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }
    
    /**
     * Deletes the history rows of each requirement in batches of 20.
     */
    private void deleteHistory(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = " delete from tc_req_history where PROJECT_ID=? and fk_req_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, rqId.intValue());
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }
        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Deletes the attributevalue rows whose fk_module_id is the requirement id, in batches of 20.
     * It is public and uses the caller's connection.
     */
    public void deleteReqAttribute(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        int count = 0;
        String exeStr = "delete FROM attributevalue where projectId =? and  fk_module_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(exeStr);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, rqId.intValue());
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Removes the requirements from plan versions, switching auto-commit off on the caller's
     * connection. The flush test uses the loop index, so it fires at 0, 20, 40 and so on, and once
     * more after the loop.
     */
    public void delVersionReqByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        conn.setAutoCommit(false);
        String sql = "delete from plan_version_req where project_id = ? and req_id = ?";
        pstmt = conn.prepareStatement(sql);

        for(int i = 0; i < reqIdList.size(); ++i) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, reqIdList.get(i).intValue());
            pstmt.addBatch();
            if(i % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
    }

    /**
     * Removes the use points of each requirement, with the same auto-commit and flush pattern as
     * delVersionReqByReqId.
     */
    public void delReqUsepointByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        conn.setAutoCommit(false);
        String sql = "delete from REQUIREMENT_USEPOINT where PROJECT_ID= ? AND rqid = ? ";
        pstmt = conn.prepareStatement(sql);

        for(int i = 0; i < reqIdList.size(); ++i) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, reqIdList.get(i).intValue());
            pstmt.addBatch();
            if(i % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
    }

    /**
     * Deletes task links of type 2 whose link id is one of the requirements, limited to tasks of
     * this project. The ids are inlined as an OR list in the join condition. Matching link ids are
     * then deleted by primary key in a batch flushed whenever i is a multiple of 20, starting with
     * the first row.
     */
    public void delReqTaskByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        PreparedStatement stmt = null;
        conn.setAutoCommit(false);
        String sql = "SELECT ttl.ID FROM tc_task AS tt INNER JOIN tc_task_links ttl ON tt.ID=ttl.TC_TASK_ID AND ttl.TC_LINK_TYPE=2 AND ( ";
        String s = "";

        for(Integer id : reqIdList) {
            s = s + (s.length() == 0 ? "ttl.TC_LINK_ID=" + id : " or ttl.TC_LINK_ID=" + id);
        }

        sql = sql + s;
        sql = sql + ")";
        sql = sql + "WHERE tt.Project_Id=" + projectId;
        pstmt = conn.prepareStatement(sql);
        stmt = conn.prepareStatement("DELETE FROM tc_task_links WHERE ID=?");
        ResultSet rset = pstmt.executeQuery();
        int i = 0;

        while(rset.next()) {
            stmt.setInt(1, rset.getInt("ID"));
            stmt.addBatch();
            if(i % 20 == 0) {
                stmt.executeBatch();
            }
            ++i;
        }

        stmt.executeBatch();
    }
    //判断需求是否已经评审
    private String checkReqIsReview(List<ReqBean> reqList) {
        // Returns the names of requirements with review > 0, joined without a separator and
        // stopping after the tenth. An empty string means none is reviewed.
        StringBuffer errorInfo = new StringBuffer();
        int count = 0;

        for(ReqBean req : reqList) {
            if(req.getReview() > 0) {
                ++count;
                errorInfo.append(req.getName());
                if(count % 10 == 0) {
                    break;
                }
            }
        }

        return errorInfo.toString();
    }
    //判断需求是否被他人锁定
    private String checkReqIsLocked(List<ReqBean> reqList, String userName) {
        // Returns the names of requirements locked (lock type > 0) by someone other than userName,
        // each followed by ' ; ', stopping after the tenth.
        StringBuffer errorInfo = new StringBuffer();
        int count = 0;

        for(ReqBean req : reqList) {
            if(req.getLockType().intValue() > 0 && !userName.equals(req.getRqLockUser())) {
                ++count;
                errorInfo.append(req.getName()).append(" ; ");
                if(count % 10 == 0) {
                    break;
                }
            }
        }

        return errorInfo.toString();
    }
    //判断需求是否已经评审
    private void checkReqIsReview(ReqBean bean, List<ReqBean> reqList) throws Exception {
        // Preorder walk: an unreviewed node is added to reqList, then its children are visited,
        // and a reviewed node then throws with its name. Because the exception leaves the caller's
        // loop, siblings after the first reviewed node are never visited.
        StringBuffer errorInfo = new StringBuffer();
        boolean flag = true;
        if(bean.getReview() > 0) {
            errorInfo.append(bean.getName()).append(" ; ");
            flag = false;
        }
        if(flag) {
            reqList.add(bean);
        }
        List<ReqBean> children = bean.getChildren();
        if(children != null) { 
            for(ReqBean value : children) {
                checkReqIsReview(value, reqList);
            }
        }

        if(errorInfo.length() > 0) {
            throw new Exception(errorInfo.toString());
        }
    }
    
    //加载需求
    private Map<Integer, ReqBean> getAllRequirement(Statement stmt, int projectId) throws SQLException {
        // Builds an id-to-bean map with children attached to their parent beans, reading id, name,
        // parent and review. Rows come in parent_Id order. Top-level rows (parent 0) are always
        // kept, while a child is attached only if its parent was read earlier; otherwise it is
        // left out of the map.
        Map<Integer, ReqBean> map = new HashMap();
        ResultSet rset = null;
        String sql = "SELECT rqId,name,parent_Id,review FROM requirement where project_id = " + projectId + " order by parent_Id";

        rset = stmt.executeQuery(sql);
        while(rset.next()) {
            if(rset.getInt("parent_Id") == 0) {
                ReqBean bean = new ReqBean();
                bean.setReqid(rset.getInt("rqId"));
                bean.setName(rset.getString("name"));
                bean.setReview(rset.getInt("review"));
                map.put(bean.getReqid(), bean);
                continue;
            }
            ReqBean parentBean = map.get(rset.getInt("parent_Id"));
            if(parentBean != null) {
                ReqBean bean = new ReqBean();
                bean.setReqid(rset.getInt("rqId"));
                bean.setName(rset.getString("name"));
                bean.setReview(rset.getInt("review"));
                parentBean.setChild(bean);
                map.put(bean.getReqid(), bean);
            }
        }

        rset.close();
        return map;
    }
    //加载所有需求
    private List<ReqBean> getAllRequirement(Statement stmt, String tier, int projectId, List<String> reqHTMLFils) throws SQLException {
        // Loads the subtree rooted at tier. 'tier%' matches the node itself and every descendant,
        // since a child's tier extends its parent's: '001002' matches '001002' and '001002003'.
        // Each id is also appended as text to reqHTMLFils.
        List<ReqBean> list = new ArrayList();
        ResultSet rset = null;
        String sql = "SELECT rqId,name,parent_Id,rq_order_id,review,parent_id,rq_lock_type,rq_lock_user FROM requirement where tier like ? and project_id = ?";
        // Prepared on the statement's own connection, so it runs inside the caller's transaction.
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
        pstmt.setString(1, tier + "%");
        pstmt.setInt(2, projectId);

        rset = pstmt.executeQuery();
        while(rset.next()) {
            ReqBean bean = new ReqBean();
            bean.setReqid(rset.getInt("rqId"));
            bean.setName(rset.getString("name"));
            bean.setReview(rset.getInt("review"));
            bean.setOrderId(rset.getInt("rq_order_id"));
            bean.setParentId((rset.getInt("parent_Id")));
            bean.setLockType(rset.getInt("rq_lock_type"));
            bean.setRqLockUser(rset.getString("rq_lock_user"));
            list.add(bean);
            reqHTMLFils.add(new StringBuilder(String.valueOf(bean.getReqid())).toString());
        }

        rset.close();
        pstmt.close();
        return list;
    }


	/**
	 * Scene ids for the requirements. The IN list starts with 0 so the SQL stays valid when
	 * reqList is empty.
	 */
	private List<SceneBean> getSceneList(Statement stmt,
			List<ReqBean> reqList, int projectId) throws SQLException {
		ResultSet rset = null;
		List<SceneBean> sceneList = new ArrayList<SceneBean>();
		StringBuffer sql = new StringBuffer().append(
				"SELECT pk_Id FROM tc_req_scene t where project_id = "
						+ projectId + " and fk_req_id in (0");
		for (ReqBean bean : reqList) {
			sql.append(",").append(bean.getReqid());
		}
		sql.append(")");
		log.debug(sql.toString());
		rset = stmt.executeQuery(sql.toString());
		while (rset.next()) {
			SceneBean bean = new SceneBean();
			bean.setPkId(rset.getInt(1));
			sceneList.add(bean);
		}
		rset.close();
		return sceneList;
	}
	/**
	 * Files attached to the given module ids; the callers in this class pass moduleType 1 for
	 * requirements. The IN list is seeded with 0 so an empty id list still gives valid SQL.
	 */
	private List<FileManage> getFileList(Statement stmt,
			List<Integer> fkIdList, int moduleType, int projectId)
			throws SQLException {
		List<FileManage> fileList = new ArrayList<FileManage>();
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append(
						"SELECT id,file_name,save_path,file_type FROM file_manage where projectId=")
				.append(projectId).append(" and module_type=").append(
						moduleType).append(" and module_Id in (0");
		for (Integer fkId : fkIdList) {
			sql.append(",").append(fkId);
		}
		sql.append(")");
		rset = stmt.executeQuery(sql.toString());
		while (rset.next()) {
			FileManage file = new FileManage();
			file.setId(rset.getInt("id"));
			file.setFileName(rset.getString("file_name"));
			file.setSavePath(rset.getString("save_path"));
			file.setFileType(rset.getInt("file_type"));
			fileList.add(file);
		}
		rset.close();
		return fileList;
	}
	private List<Integer> getReqIdList(List<ReqBean> beanList) {
		List<Integer> list = new ArrayList<Integer>();
		for (ReqBean bean : beanList) {
			list.add(bean.getReqid());
		}
		return list;
	}
	private List<String> getReqNameList(List<ReqBean> beanList) {
		List<String> list = new ArrayList<String>();
		for (ReqBean bean : beanList) {
			list.add(bean.getName());
		}
		return list;
	}
	private List<Integer> getSceneIdList(List<SceneBean> beanList) {
		List<Integer> list = new ArrayList<Integer>();
		for (SceneBean bean : beanList) {
			list.add(bean.getPkId());
		}
		return list;
	}
	/**
	 * Mirrors the path from the top of the requirement tree down to reqId, plus its subtree, as
	 * case groups in allcase, inserting only the groups that are missing. getNeededInsertCase
	 * returns the roots of the missing branches, and their node counts size the reserved allcase
	 * id block. setReqPkId then assigns ids and tiers depth-first, and insertCaseGroup writes the
	 * rows. Both branches of the review test run the same steps.
	 */
	public synchronized void copyReqPathToCase(int reqId,int projectId, int review) throws SQLException{
		// 得到要增加的节点数，并且修改节点id
		List<ReqDataItems> list = getNeededInsertCase(reqId, projectId);
		Integer count = 0;
		for(ReqDataItems bean:list){
			// Counts each missing root together with all of its descendants.
			count=getReqCount(bean,count);
		}
		if(count>0){
			int pkId = sysdao.increaseTranLenIndex("allcase", count,projectId);
			log.debug("...........count:" + count);
			List<Allcase> caseList = new ArrayList<Allcase>();
			if(review==1){
				for(ReqDataItems bean:list){
					pkId=setReqPkId(bean,pkId,0,caseList,projectId);
				}
				if(caseList.size()>0){
					insertCaseGroup(caseList,projectId);
				}
			}else{
				for(ReqDataItems bean:list){
					pkId=setReqPkId(bean,pkId,0,caseList,projectId);
				}
				if(caseList.size()>0){
					insertCaseGroup(caseList,projectId);
				}
			}
		}
	}

	/**
	 * Writes the case-group rows in its own session and transaction. RQID is -1 (no requirement),
	 * group name and description are empty, created_User is 'test' and level is 0. Failures are
	 * logged and not rethrown.
	 */
	private void insertCaseGroup(List<Allcase> caseList, Integer projectId) throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			StringBuffer sqlstr = new StringBuffer().append("insert into allcase ");
			sqlstr.append("(pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,");
			sqlstr.append("created_User,created_date,parent_id,level,tier) values ");
			sqlstr.append("(?,?,?,?,?,NULL,NULL,?,?,?,?,0,?)");
			log.debug(sqlstr);

			int count = 0;
			pstmt = conn.prepareStatement(sqlstr.toString());
			for (Allcase allcase : caseList) {
				int i=1;
				pstmt.setInt(i++, allcase.getPkId());
				pstmt.setInt(i++, projectId);
				pstmt.setInt(i++, -1);
				pstmt.setString(i++, "");
				pstmt.setString(i++, allcase.getName());
				pstmt.setString(i++, "");
				pstmt.setString(i++, "test");
				pstmt.setDate(i++, StringUtil.getNowDate());
				pstmt.setInt(i++, allcase.getParentId());
				pstmt.setString(i++, allcase.getTier());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}
		catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Assigns allcase ids in preorder and builds the case rows. A node takes the next id, and its
	 * children get tiers extending its tier with 001, 002 and so on, with its new id as their
	 * parent. Example: tier '001' with id 50 and two childless children gives ids 51 and 52 and
	 * tiers '001001' and '001002'. It returns the next unused id. A missing or 0 parent id on the
	 * node is replaced with parentId.
	 */
	private Integer setReqPkId(ReqDataItems bean,Integer pkId,Integer parentId,List<Allcase> caseList,int projectId){
		if(bean.getParentId()==null||bean.getParentId()==0){
			bean.setParentId(parentId);
		}
		bean.setReqid(pkId++);
		Allcase acase=new Allcase();
		acase.setPkId(bean.getReqid());
		acase.setName(bean.getName());
		acase.setParentId(bean.getParentId());
		acase.setTier(bean.getTier());
		caseList.add(acase);
		if(bean.getChildren()!=null){
			int count=1;
			String newTier="";
			for(ReqBean child:bean.getChildren()){
				if(count<10){
					newTier=bean.getTier().concat("00" + (count++));
				}
				else if(count<100){
					newTier=bean.getTier().concat("0" + (count++));
				}else {
					newTier=bean.getTier()+(count++);
				}
				child.setTier(newTier);
				pkId=setReqPkId((ReqDataItems)child,pkId,bean.getReqid(),caseList,projectId);
			}
			return pkId;
		}
		else{
			return pkId;
		}
	}

	/**
	 * Counts the nodes of a subtree, the node included. Example: a root with two children that
	 * each have one child counts 5.
	 */
	private Integer getReqCount(ReqDataItems bean, Integer count) {
		count++;
		if(bean.getChildren()!=null){
			for(ReqBean child:bean.getChildren()){
				count=getReqCount((ReqDataItems)child,count);
			}
			return count;
		}
		else{
			return count;
		}
	}

	/**
	 * Returns the nodes to insert as case groups, or an empty list when all of them already exist.
	 * Returns an empty list if any step throws.
	 */
	public List<ReqDataItems> getNeededInsertCase(int reqId, int projectId) throws SQLException {
		// Works in three steps. It loads the current requirement and walks parent links upward,
		// building a chain from the top ancestor down to it. It then loads the current
		// requirement's descendants, with scene names as children of leaf requirements. Finally it
		// finds, along that tree, the first node of each branch that has no matching case group.
		Session session=null;
		Connection conn=null;
		ResultSet rset=null;
		PreparedStatement pstmt=null;
		try{
			List<ReqBean> reqNameList = new ArrayList<ReqBean>();
			Requirement reqCurrent = getRequirementById(projectId, reqId);
			// ReqDataItems nodes are used throughout because the later steps cast every node to
			// that type.
			ReqBean currentBean = new ReqDataItems();
			currentBean.setReqid(reqCurrent.getRqid());
			currentBean.setName(reqCurrent.getName());
			currentBean.setReqCode(reqCurrent.getDefault5());
			currentBean.setReview(reqCurrent.getReview());
			reqNameList.add(currentBean);
			session=openSession();
			conn=session.connection();
			StringBuffer sql = new StringBuffer();
			ReqBean root = null;
			if (reqCurrent.getParentId() != 0) {
				int parentId = reqCurrent.getParentId();
				int count = 0;
				ReqBean parentBean = null;
				sql = new StringBuffer()
						.append("select name,parent_id ,default5 from requirement where rqId=? and project_id=?");
				pstmt=conn.prepareStatement(sql.toString());
				// Each ancestor becomes the new root, with the previous root as its only child.
				// Example: C under B under A: B gets child C, then A gets child B, and root ends
				// as A. A missing ancestor row ends the walk at that point.
				while (parentId != 0) {
					pstmt.setInt(1, parentId);
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					if (rset.next()) {
						// Ancestors carry only name and code. Their reqid stays unset and is later
						// replaced by the id of a matching case group.
						parentBean = new ReqDataItems();
						parentBean.setName(rset.getString(1));
						parentBean.setReqCode(rset.getString(3));
						if (root == null) {
							root = parentBean;
							parentBean.setChild(currentBean);
						} else {
							parentBean.setChild(root);
							root = parentBean;
						}
						parentId = rset.getInt(2);
					} else {
						break;
					}
				}
			} else {
				root = currentBean;
			}
			// Deleting up to capacity() clears the whole buffer before the next query text is
			// appended.
			sql.delete(0, sql.capacity()).append(
					"select rqid,name ,default5 from requirement where project_id=? and parent_id = ?");
			pstmt=conn.prepareStatement(sql.toString());
			getReqChildByReqId(session,conn,pstmt,currentBean, projectId);

			// Existing case groups are looked up by name under a parent case-group id.
			sql.delete(0, sql.capacity()).append(
					"select pk_id,tier from allcase where project_Id=? and name=? and parent_Id=?");
			pstmt = conn.prepareStatement(sql.toString());
			List<ReqDataItems> list=getCaseGroup(pstmt,(ReqDataItems)root,projectId,conn);
			return list;
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return new ArrayList<ReqDataItems>();
	}

	/**
	 * Loads a requirement's children depth-first by parent_id, reusing one prepared statement for
	 * every level. A requirement with no child requirements gets its scene names as children
	 * instead, read on a separately opened session; scene nodes are not expanded further.
	 */
	private void getReqChildByReqId(Session session,Connection conn, PreparedStatement pstmt, ReqBean parentBean, Integer projectId) throws SQLException {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, parentBean.getReqid());
		// The result set is read to the end and closed before recursing, because each recursive
		// call re-executes the same statement, and that would close a result set still being read.
		ResultSet rset = pstmt.executeQuery();
		while (rset.next()) {
			ReqBean childBean = new ReqDataItems();
			childBean.setName(rset.getString(2));
			childBean.setReqid(rset.getInt(1));
			childBean.setReqCode(rset.getString(3));
			parentBean.setChild(childBean);
		}
		rset.close();
		if (parentBean.getChildren() != null) {
			for (ReqBean bean : parentBean.getChildren()) {
				getReqChildByReqId(session,conn, pstmt, bean, projectId);
			}
		} else {
			ResultSet rs=null;
			PreparedStatement ps=null;
			try{
				session=openSession();
				conn=session.connection();
				String sql = "select scene_Name from tc_req_scene where fk_req_id=? and project_id=?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1,parentBean.getReqid());
				ps.setInt(2,projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					ReqBean childBean = new ReqDataItems();
					childBean.setName(rs.getString(1));
					parentBean.setChild(childBean);
				}
			}catch(Exception e){
				log.error(e.getMessage());
				e.printStackTrace();
				log.error(e.getMessage());
			}finally {
				rs.close();ps.close();
			}
		}
	}

	/**
	 * Starts the walk at the top of the chain, with an empty parent tier and parent case-group id
	 * 0.
	 */
	private List<ReqDataItems> getCaseGroup(PreparedStatement pstmt, ReqDataItems root, Integer projectId, Connection conn) throws SQLException {
		List<ReqDataItems> list=new ArrayList<ReqDataItems>();
		getWaitInsertGroup(pstmt,root,projectId,"", 0,list,conn);
		return list;
	}
	/**
	 * Flattens a tree into Allcase rows. A node reached with isFirst true gets parent 0, while one
	 * reached with false keeps its own parentId and passes true to its children.
	 */
	private void changeReqToCaseGroup(ReqDataItems bean,List<Allcase> allcaseList ,boolean isFirst){
		Allcase allcase=new Allcase();
		allcase.setName(bean.getName());
		if(!isFirst){
			allcase.setParentId(bean.getParentId());
			isFirst=isFirst?false:true;
		}else{
			allcase.setParentId(0);
		}
		allcaseList.add(allcase);
		if(bean.getChildren()!=null){
			for(ReqBean child:bean.getChildren()){
				changeReqToCaseGroup((ReqDataItems)child,allcaseList,isFirst);
			}
		}
		return ;
	}
	/**
	 * If a case group with the node's name exists under parentId, the node takes that group's id
	 * and tier and the walk goes on into its children. Otherwise the node and its whole subtree
	 * are queued for insertion, with parentId and a fresh tier under the parent tier, and its
	 * children are not checked. Example: groups A and A/B exist and the chain is A/B/C, so A and B
	 * match and C is queued.
	 */
	private void getWaitInsertGroup(PreparedStatement pstmt, ReqDataItems root,	Integer projectId, String tier,int parentId,List<ReqDataItems> waitForInsret, Connection conn) throws SQLException {
		int pkId=getExistCaseGroupId(pstmt,(ReqBean)root,projectId,parentId);
		if(pkId>0){
			if(root.getChildren()!=null&&root.getChildren().size()>0){
				for(ReqBean bean :root.getChildren()){
					getWaitInsertGroup(pstmt,(ReqDataItems)bean,projectId,root.getTier(),root.getReqid(),waitForInsret,conn);
				}
			}
		}else{
			root.setParentId(parentId);
			String newtier=getReqTier("allcase",parentId,tier,conn,projectId);
			root.setTier(newtier);
			waitForInsret.add(root);
		}
		return;
	}
	/**
	 * Finds the first free child tier under a parent: the parent's tier plus the lowest
	 * three-digit number from 001 that no row with that parent_id uses. Gaps are reused, so
	 * children 001, 002 and 004 give 003. It returns '-1' once 999 is passed. The method is static
	 * and synchronized, so calls from every instance are serialized on the class.
	 */
	public static synchronized String getReqTier(String table,Integer parentId,String parentTier,Connection conn, Integer projectId) throws SQLException {
		String tier="";
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		try {
			List<String> childrenTierList = null;
			String sql = new StringBuilder()
					.append("select distinct tier from ")
					.append(table).append(" where project_id = ? and parent_id = ?")
					.toString();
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
			} else {
				int count = 1;
				tier = parentTier.concat("001");
				while (childrenTierList.contains(tier)) {
					count++;
					if (count < 10) {
						tier = parentTier.concat("00") + count;
					} else if (count < 100) {
						tier = parentTier.concat("0") + count;
					} else if (count < 1000) {
						tier = parentTier + count;
					} else {
						tier = "-1";
						break;
					}
				}
			}
		}finally{
			if(rset!=null){
				rset.close();
			}
			if(pstmt!=null){
				pstmt.close();
			}
		}
		return tier;
	}
	/**
	 * On a match the node's reqid and tier become the case group's pk_id and tier, which
	 * getWaitInsertGroup passes on as parent id and parent tier for the children. It returns 0
	 * when no group matches.
	 */
	private int getExistCaseGroupId(PreparedStatement pstmt, ReqBean root,Integer projectId, int parentId) throws SQLException {
		int pkId=0;
		pstmt.setInt(1, projectId);
		pstmt.setString(2,root.getName());
		pstmt.setInt(3, parentId);
		ResultSet rset = pstmt.executeQuery();
		if(rset.next()){
			root.setReqid(rset.getInt(1));
			root.setTier(rset.getString(2));
			pkId = rset.getInt(1);
		}
		rset.close();
		return pkId;
	}
	/**
	 * 【需求树】 获得关联案例集，及关联案例集的状态
	 */
	public void getRelatedCaseState(List<Requirement> reqList, int projectId)
			throws Exception {
		// For each requirement, counts the cases reached through its scenes, grouped by run_state,
		// and stores a three-slot array on the bean. Slot 0 adds states 0 and 1, slot 1 is state 2
		// and slot 2 is state 3; other states are ignored. Example: rows (5, state 0), (2, state
		// 1) and (3, state 3) give [7, 0, 3]. One statement is reused for all requirements, and
		// errors are rethrown.
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
					.append(
							"select count(run_state),run_state from tc_req_scene trs ")
					.append(
							"inner join allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id ")
					.append(
							"where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state");
			pstmt = conn.prepareStatement(sql.toString());
			for (Requirement req : reqList) {
				int[] runState = new int[3];
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, req.getRqid());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					switch (rset.getInt(2)) {
					case 0:
					case 1:
						runState[0] += rset.getInt(1);
						break;
					case 2:
						runState[1] = rset.getInt(1);
						break;
					case 3:
						runState[2] = rset.getInt(1);
						break;
					}
				}
				req.setRunState(runState);
			}
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	/**
	 * Returns the same run-state counts for a single requirement as the three-slot array.
	 */
	public int[] queryReqBugList(int reqId, int projectId) throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset = null;
		int[] runState = new int[3];
		try{
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
					.append(
							"select count(run_state),run_state from tc_req_scene trs ")
					.append(
							"inner join allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id ")
					.append(
							"where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, reqId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				switch (rset.getInt(2)) {
				case 0:
				case 1:
					runState[0] += rset.getInt(1);
					break;
				case 2:
					runState[1] = rset.getInt(1);
					break;
				case 3:
					runState[2] = rset.getInt(1);
					break;
				}
			}
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return runState;
	}
	/**
	 * Stores the description text and, when reqImpact > 0, marks the linked cases as impacted,
	 * committing both together.
	 */
	public void saveReqContent(Integer reqId, Integer reqImpact,  Integer projectId,String content)throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String sql="update requirement set description=? where rqid=? and project_Id=?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1,content);
			pstmt.setInt(2,reqId);
			pstmt.setInt(3,projectId);
			pstmt.execute();
			if(reqImpact>0){
				List<Integer> reqIdList=new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}	
			conn.commit();
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	/**
	 * Stores a file's bytes in default1, which the tree loaders read to set hasWord. A missing
	 * file, or one that cannot be opened, binds a null stream of length 0. The length passed is
	 * in.available(), taken right after opening. The optional impact marking runs in the same
	 * transaction.
	 */
	public void saveWordReqContent(Integer reqId, Integer reqImpact,  Integer projectId,File wordFile)throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		InputStream in=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String sql="update requirement set default1=? where rqid=? and project_Id=?";
			pstmt=conn.prepareStatement(sql);
			if(wordFile.exists()){
				try {
					in=new BufferedInputStream(new FileInputStream(wordFile));
					pstmt.setBinaryStream(1,in,in.available());
				} catch (FileNotFoundException e) {
					log.error(e.getMessage());		
					e.printStackTrace();
					pstmt.setBinaryStream(1,null,0);
				} catch (IOException e) {
					log.error(e.getMessage());		
					e.printStackTrace();
				}			
			}else{
				pstmt.setBinaryStream(1,null,0);
			}
			pstmt.setInt(2,reqId);
			pstmt.setInt(3,projectId);
			pstmt.execute();
			if(reqImpact>0){
				List<Integer> reqIdList=new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}	
			conn.commit();
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			// Closed only after execute and commit, because the driver reads the stream when the
			// statement runs.
			if(in!=null){
				try{
					in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			closeSession(null, pstmt, conn, session);
		}
	}
	/**
	 * Returns the description text of a requirement, or '' when the requirement is missing or the
	 * column is null.
	 */
	public String getReqContent(Integer reqId, Integer projectId)throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		String content=null;
		try{
			session=openSession();
			conn=session.connection();
			String sql="select description from requirement where rqid=? and project_Id=?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1,reqId);
			pstmt.setInt(2,projectId);
			rset=pstmt.executeQuery();
			if(rset.next()){
				content=rset.getString(1);
			}
			
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return content==null?"":content;
	}
	
	/**
	 * Builds a DBCP data source for the MySQL driver from a Properties set. Only the driver class,
	 * user name, password and URL are copied onto the returned BasicDataSource; the pool settings
	 * go only to BasicDataSourceFactory.
	 */
	private DataSource setupDataSource() throws Exception{  
		BasicDataSource ds = new BasicDataSource();  
		Properties props = new Properties();  
		
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver"); //Connection driver class  
		//设置最大活动数,0表示无限制  
		props.setProperty("maxActive", "10");  
		//设置池中没有使用的最大连接数.0表示无限制.  
		props.setProperty("maxIdle", "20");  
		//设置池中没有使用的最小连接数.0表示无限制.  
		props.setProperty("minIdle", "5");  
		//设置池中的初始化连接数量.  
		props.setProperty("initialSize", "10");  
		//设置最大等待时间,单位是毫秒.   -1 (无限制)；  
		props.setProperty("maxWait", "-1"); 
		
		props.setProperty("url", "jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");  
		props.setProperty("username", "root");  
		props.setProperty("password", "<password>");
		// The source created by the factory is not kept; the returned ds is configured by the
		// setters below.
		BasicDataSourceFactory.createDataSource(props);  
		ds.setDriverClassName(props.getProperty("driverClassName"));  
		ds.setUsername(props.getProperty("username"));  
		ds.setPassword(props.getProperty("password"));  
		ds.setUrl(props.getProperty("url"));  
		
		return ds;  
	}
  
	
	/**
	 * 根据项目ID和需求ID 获取需求锁的情况
	 * @param paramObj
	 * 			projectId  项目ID
	 * 			RQID       需求ID
	 * @return
	 */
	@Override
	public JSONObject getLock(JSONObject paramObj)throws SQLException {
		// Returns the lock state of one requirement as {rqLockType, rqLockUser}, with a null lock
		// user turned into '', or null when the requirement does not exist. The keys are read
		// before the try, so a missing projectId, RQID or moduleId throws JSONException; moduleId
		// is read but its value is not used. Query errors are logged and the object built so far
		// is returned.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject obj = new JSONObject();
		int projectId = paramObj.getInt("projectId");
		int rqId = paramObj.getInt("RQID");
		paramObj.getInt("moduleId");
		
		String sql = "SELECT r.RQ_LOCK_Type,r.RQ_LOCK_USER FROM requirement as r where r.PROJECT_ID = ? and r.RQID = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, rqId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				obj.put("rqLockType", rset.getString(1));
				obj.put("rqLockUser", rset.getString(2)==null?"":rset.getString(2));
			}else{
				return null;
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return obj;
	}
	
	/**
	 * Writes the lock type and lock user of one requirement and commits. Synchronized, so lock
	 * changes through this DAO are applied one at a time.
	 */
	@Override
	synchronized public void upLock(JSONObject paramObj ) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {				
			paramObj.getInt("projectId");
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update requirement set RQ_LOCK_TYPE = ?, RQ_LOCK_USER = ? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, paramObj.getString("rqLockType"));
			pstmt.setString(2, paramObj.getString("rqLockUser"));
			pstmt.setInt(3, paramObj.getInt("RQID"));
			pstmt.setInt(4, paramObj.getInt("projectId"));
			pstmt.executeUpdate();
			conn.commit();
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally {
			 closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Like getLock, but it returns an empty object when the requirement is missing and lets SQL
	 * errors propagate.
	 */
	@Override
	public JSONObject getLockByReqId(JSONObject paramObj) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject obj = new JSONObject();
		try {				
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT RQ_LOCK_Type,RQ_LOCK_USER FROM requirement where PROJECT_ID = ? and RQID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,paramObj.getInt("projectId"));
			pstmt.setInt(2, paramObj.getInt("RQID"));
			rset = pstmt.executeQuery();
			if(rset.next()){
				obj.put("rqLockType", rset.getString(1));
				obj.put("rqLockUser", rset.getString(2)==null?"":rset.getString(2));
			}
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return obj;
	}
	
	/**
	 * Saves a named filter and appends its conditions in one transaction. An id > 0 renames the
	 * existing filter; otherwise a new one is inserted and its id is read from the generated keys.
	 * Conditions are only added here. deleteReqFilter with a type other than 0 clears a filter's
	 * conditions while keeping the filter.
	 */
	@Override
	synchronized public Integer addReqFilter(ReqFilter reqFilter, List<ReqFilterCondition> condtionList) throws SQLException {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			if(reqFilter.getId()>0){
				sql = "update requirement_filter set filter_Name = ? where id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, reqFilter.getFilterName());
				pstmt.setInt(2, reqFilter.getId());
				pstmt.executeUpdate();
				filterId = reqFilter.getId();
			}else{
				sql = "insert into requirement_filter (project_Id,filter_Name,userId) values (?,?,?)";
				pstmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
				pstmt.setInt(1, reqFilter.getProjectId());
				pstmt.setString(2, reqFilter.getFilterName());
				pstmt.setInt(3, reqFilter.getUserId());
				pstmt.execute();
				rSet = pstmt.getGeneratedKeys();
				if(rSet.next()) {
					filterId = rSet.getInt(1);
				}
			}
			log.debug("...........filterId:"+filterId); 
			sql = "insert into requirement_filter_condition"
					+ " (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values"
					+ " (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilterCondition condition : condtionList){
				pstmt.setInt(1, filterId);
				pstmt.setString(2, condition.getColumnName());
				pstmt.setInt(3, condition.getColumnIndex());
				pstmt.setString(4, condition.getFilterType());
				pstmt.setString(5, condition.getFilterValue());
				pstmt.setInt(6, condition.getFilterFlag());
				pstmt.setInt(7, condition.getShowFlag());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return filterId;
	}
	
	/**
	 * Deletes the conditions of each filter and, when type is 0, the filters themselves, in one
	 * transaction. Conditions go first because they refer to the filter id.
	 */
	@Override
	synchronized public void deleteReqFilter(List<ReqFilter> filterList, int type, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = "delete from requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilter filter : filterList){
				pstmt.setInt(1, filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			if(type==0){
				sql = "delete from requirement_filter where id = ?";
				pstmt = conn.prepareStatement(sql);
				for(ReqFilter filter : filterList){
					pstmt.setInt(1, filter.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			
			conn.commit();
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Returns the filters saved by one user in one project, or null, not an empty vector, when
	 * there are none.
	 */
	@Override
	public Vector<ReqFilter> loadReqFilter(Integer projectId, Integer userId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilter> vc = null;
		try {				
			session = this.openSession();
			conn = session.connection();
			String sql = "select id,filter_Name from requirement_filter where project_Id = ? and userId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				if(vc==null){
					vc = new Vector<ReqFilter>();
				}
				ReqFilter filter = new ReqFilter();
				filter.setId(rSet.getInt(1));
				filter.setFilterName(rSet.getString(2));
				vc.add(filter);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
	
	/**
	 * Returns the conditions of one filter, or null when it has none; projectId is not used.
	 */
	@Override
	public Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer filterId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilterCondition> vc = null;
		try {				
			session = this.openSession();
			conn = session.connection();
			String sql = "select column_name,column_index,filterType,filterValue,filterFlag,showFlag from requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				if(vc==null){
					vc = new Vector<ReqFilterCondition>();
				}
				ReqFilterCondition condition = new ReqFilterCondition();
				condition.setColumnName(rSet.getString(1));
				condition.setColumnIndex(rSet.getInt(2));
				condition.setFilterType(rSet.getString(3));
				condition.setFilterValue(rSet.getString(4));
				condition.setFilterFlag(rSet.getInt(5));
				condition.setShowFlag(rSet.getInt(6));
				vc.add(condition);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
	
	/**
	 * 根据筛选条件获得SQL语句_查询需求单据
	 * @param condtionArr
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<ReqBean> getRequirementByFilterCondtion(String[] condtionArr, List<String> values, Integer projectId)	throws SQLException {
		// Runs a saved filter. condtionArr[0] is appended to the base requirement query and
		// condtionArr[1] to a subquery over requirement_attribute_value, and when the latter is
		// non-empty the two are inner-joined on RQID. values are bound in order, so the base
		// fragment's placeholders come first. Both array elements must be present, even if empty.
		// Rows come back ordered by tier; errors are logged and an empty or partial vector is
		// returned.
		Vector<ReqBean> vc = new Vector<ReqBean>();
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer baseSQL = new StringBuffer();
		StringBuffer customSQL = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		try{
			session = this.openSession();
			conn = session.connection();
			baseSQL.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user from requirement")
					.append(" where project_id=").append(projectId);
			// This fragment follows 'where project_id=n', so it has to begin with its own
			// connector such as ' and ...'.
			if(condtionArr[0].length()>0){
				baseSQL.append(condtionArr[0]);//默认的条件
			}
			if(condtionArr[1].length()>0){
				customSQL.append("SELECT  RQID FROM requirement_attribute_value where project_Id = ").append(projectId).append(condtionArr[1]);
			}					
			sql.append("select a.* from (").append(baseSQL).append(") a");
			if(customSQL.length()>0){//用户自定义查询
				sql.append(" inner join (").append(customSQL).append(") b on a.rqid = b.RQID");
			}
			sql.append(" order by tier");
			log.debug(sql.toString());
			
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			new RequirementTreeNode();
			while(rSet.next()){
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setLevel(rSet.getInt("level"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setRqChildNO(rSet.getInt("rq_child_no"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setTier(rSet.getString("tier"));
				req.setCreateDate(rSet.getDate("created_date"));
				req.setLockType(rSet.getInt("rq_lock_type"));
				req.setRqLockUser(rSet.getString("rq_lock_user"));
				vc.add(req);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return vc;
	}
	
	
	/**
	 * 根据tierList中的层级 构建层级图
	 * @param tierList
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<ReqBean> getRequirementTreeMapByTier(List<String> tierList,Integer projectId)	throws SQLException {
		// Loads requirements with exactly the given tiers and links them into trees. Example:
		// tiers '001' and '001002' give ' and (tier = ? or tier = ?)'. Rows come in parent_id
		// order; a row whose parent was already loaded is attached to it, and any other row
		// becomes a root in the returned vector. An empty tierList adds no tier condition at all,
		// so every requirement of the project is loaded.
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Vector<ReqBean> list = new Vector<ReqBean>();
		try{
			session = this.openSession();
			conn = session.connection();
			
			Map<Integer,ReqBean> treeMap = new HashMap<Integer,ReqBean>();
			StringBuffer sql = new StringBuffer().append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from requirement where project_id=?");
			int len = tierList.size()-1;
			// len is the last index, so a single tier gives ' and (tier = ?)' with the parenthesis
			// opened and closed in the same pass.
			for(int i=0;i<=len;i++){
				if(i==0){
					sql.append(" and (").append("tier").append(" = ?");
				}else{
					sql.append(" or ").append("tier").append(" = ?");
				}
				if(i == len){
					sql.append(")");
				}
			}
			sql.append(" order by parent_id");
			log.debug(".....sql:"+sql.toString()); 
			pstmt = conn.prepareStatement(sql.toString());
			// The project is parameter 1, so the tiers start at parameter 2.
			pstmt.setInt(1, projectId);
			for(int i=0;i<=len;i++){
				pstmt.setString(i+2, tierList.get(i));
			}
			rSet = pstmt.executeQuery();
			
			while(rSet.next()){
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setLevel(rSet.getInt("level"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setRqChildNO(rSet.getInt("rq_child_no"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setTier(rSet.getString("tier"));
				req.setCreateDate(rSet.getDate("created_date"));
				// rows whose parent is not among the loaded rows become roots
				if(!treeMap.containsKey(req.getParentId())){
					treeMap.put(req.getReqid(), req);
					list.add(req);
				}else{
					ReqBean parentBean = treeMap.get(req.getParentId());
					if(parentBean!=null){
						parentBean.setChild(req);
						treeMap.put(req.getReqid(), req);
					}
				}
			}
			treeMap.clear();
			treeMap = null;
			
			return list;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
	}
	
	/**
	 * 获取树型结构 填充所有节点
	 * @param reqBeanList
	 * @param projectId
	 * @throws SQLException
	 */
	public void fillRequirementTree(List<ReqBean> reqBeanList, Map<Integer,ReqBean> keyMap, Integer projectId)throws SQLException {
		// Completes partial trees up to the top. For each bean whose parent is not in keyMap,
		// ancestors are loaded one at a time through getReqBeanById, linked as parents and
		// registered in keyMap until parent 0. A bean whose parent is in keyMap is attached to it
		// and removed from reqBeanList, and i-- keeps the loop from skipping the next element.
		// Errors are logged, not thrown.
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try{
			session = this.openSession();
			conn = session.connection();
			
			String sql = "select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from requirement where project_id=? and rqId = ?";
			pstmt = conn.prepareStatement(sql);
			ReqBean parentReq = null;
			for(int i=0;i< reqBeanList.size();i++){
				ReqBean req = reqBeanList.get(i);
				if(!keyMap.containsKey(req.getParentId())){
					parentReq = req;
					while(parentReq.getParentId() > 0){
						parentReq = getReqBeanById(parentReq.getParentId(), projectId,pstmt);
						keyMap.put(parentReq.getReqid(), parentReq);//存入到键值对中
						parentReq.setChild(req);//添加到子数组中
						req = parentReq;
					}
				}else{//添加到直属父节点的子数组中
					keyMap.get(req.getParentId()).setChild(req);
					reqBeanList.remove(i--);
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
	}
	
	/**
	 * Reads one requirement by id with the caller's prepared statement, which is reused for every
	 * ancestor.
	 */
	private ReqBean getReqBeanById(Integer reqId,Integer projectId,PreparedStatement pstmt) throws SQLException {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, reqId);
		ResultSet rSet = pstmt.executeQuery();
		rSet.next();
		ReqBean req = new ReqBean();
		req.setReqid(rSet.getInt("rqid"));
		req.setName(rSet.getString("name"));
		req.setLevel(rSet.getInt("level"));
		req.setParentId(rSet.getInt("parent_id"));
		req.setRqChildNO(rSet.getInt("rq_child_no"));
		req.setOrderId(rSet.getInt("rq_order_id"));
		req.setTier(rSet.getString("tier"));
		req.setCreateDate(rSet.getDate("created_date"));
		rSet.close();
		return req;
	}
	
	/**
	 * 是否存在相同的需求名
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean isReqNameExist(String name, Integer parentId, Integer projectId)throws SQLException {
		// True when a sibling under parentId already has exactly this name.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{  
            session = this.openSession();
            conn = session.connection();  
            String sql = "SELECT name FROM requirement r where project_Id=? and parent_Id=? and name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, name);
            rset = stmt.executeQuery();
			if(rset.next()){
				flag = true;
			}
        } catch (SQLException ex) {
        	log.error(ex.getMessage());
        	ex.printStackTrace();
        	log.error(ex.getMessage());
        	throw ex;
		}finally{   
			closeSession(rset, stmt, conn, session);  
		}
		return flag;
	}
	
	/**
	 * 是否存相同的需求编号
	 * @param reqNum
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean isReqNumExist(String reqNum, Integer projectId)	throws SQLException {
		// True when any requirement of the project already uses this code (default5).
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT default5 FROM requirement  where project_Id=? and default5=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setString(2, reqNum);
			rset = stmt.executeQuery();
			if(rset.next()){
				flag = true;
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return flag;
	}
	
	/**
	 * 加载某个计划的相关需求
	 * @param projectId
	 * @param versionId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Object[]> loadReqByVersionId(Integer projectId, Integer versionId)throws SQLException {
		// Returns the requirements linked to one plan version as [id, name] pairs, or null when
		// there are none. The inner query sorts by version number descending, and group by req_id
		// collapses the rows to one per requirement.
		List<Object[]> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "select * from (SELECT req_id,req_name,req_version_number FROM plan_version_req a where project_id = ? and version_id = ? order by req_version_number desc) tmp group by req_id;";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, versionId);
			rset = stmt.executeQuery();
			while(rset.next()){
				if(list == null){
					list = new ArrayList<Object[]>();
				}
				list.add(new Object[]{rset.getInt(1), rset.getString(2)});
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 上移 需求顺序
	 */
	public void reqMoveUp(JSONObject param) throws SQLException{
		// Moves a requirement one place up among its siblings by swapping rq_order_id with the
		// previous sibling. Example: the node at order 4 and the sibling above at 2 swap, so the
		// node gets 2 and the sibling 4, and gaps stay as they were. The first sibling is left
		// alone. The two updates commit together.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = getRequirementById(projectId, param.getInt("id"));
			// The siblings come back sorted by rq_order_id, so the entry before the node is the
			// sibling just above it.
			Vector<Requirement> list = getRequirementByPrentId(requirement.getParentId(),"", projectId);
			Requirement firstReq = null;
			for(int i=0;i<list.size();i++){
				if(list.get(i).getRqid().intValue() == requirement.getRqid().intValue()){
					firstReq = i > 0 ? list.get(i-1) : null;
					break;
				}
			}
			if(firstReq == null){
				return;
			}
			
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			updateRequirement(param.getInt("id"),projectId,conn,firstReq.getOrderId().intValue());
			updateRequirement(firstReq.getRqid().intValue(),projectId,conn,requirement.getOrderId().intValue());
			
			conn.commit();
		}catch (SQLException e) {
			 log.error(e.getMessage());
			 e.printStackTrace();
			 log.error(e.getMessage());
			 if(conn != null){
				 conn.rollback();
			 }
			 throw e;
		}finally {
			 closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Mirror of reqMoveUp: swaps rq_order_id with the next sibling; the last sibling is left
	 * alone.
	 */
	@Override
	public void reqMoveDown(JSONObject param) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = this.getRequirementById(projectId,param.getInt("id"));
			Vector<Requirement> vector = getRequirementByPrentId(
					requirement.getParentId(), "", projectId);
			Requirement lastReq = null;
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i).getRqid().intValue() == requirement.getRqid()
						.intValue()) {
					lastReq = i + 1 < vector.size() ? vector.get(i + 1) : null;
					break;
				}
			}
			if (lastReq == null) {
				return;
			}

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			updateRequirement(requirement.getRqid(), projectId, conn, lastReq
					.getOrderId());
			updateRequirement(lastReq.getRqid(), projectId, conn, requirement
					.getOrderId());
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * 更新rq_order_id序号
	 * @param id 需求ID
	 * @param projectId 项目ID
	 * @param conn 
	 * @param orderId order id
	 * @throws SQLException
	 */
	private void updateRequirement(int id, int projectId,
			Connection conn, int orderId) throws SQLException {
		// Sets rq_order_id of one requirement on the caller's connection without committing.
		String sql;
		PreparedStatement pstmt;
		sql = "update requirement set rq_order_id = ? where rqid=? and project_id=?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, orderId);
		pstmt.setInt(2, id);
		pstmt.setInt(3, projectId);
		pstmt.executeUpdate();
	}

	/**
	 * Promotes a requirement to sit right after its former parent, one level up, in one
	 * transaction. Its new tier is the first free child tier under the grandparent, or a top-level
	 * tier when there is none, and its descendants' tiers get the new prefix. Child counts move
	 * from the parent to the grandparent, the old siblings close the gap, and the parent's later
	 * siblings shift down to make room. Returns an empty object.
	 */
	@Override
	public JSONObject reqMoveLeft(JSONObject json) throws SQLException {
		int projectId = json.getInt("projectId");

		JSONObject returnJson = new JSONObject();
		
		String sql = "";
		String currentTier = "";

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			Requirement req_current = getRequirementById(projectId, json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(), projectId);
			Requirement req_parent = getRequirementById(projectId, req_current.getParentId());
			// For a top-level parent this looks up id 0 and gets null, which makes the node
			// top-level.
			Requirement req_update_parent = getRequirementById(projectId, req_parent.getParentId());
			
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// A parent tier of '' gives the pattern '___', which matches the top-level tiers.
			currentTier = getReqTier("requirement",req_update_parent == null ? "":req_update_parent.getTier(), conn, new Integer(projectId));
			sql = new StringBuilder("update requirement set rq_child_no = rq_child_no-1 where rqid = ")
					.append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			pstmt = updateRequirement(sql, conn);
			
			if(req_update_parent != null){
				sql = new StringBuilder("update requirement set rq_child_no = rq_child_no+1 where rqid = ")
						.append(req_update_parent.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			// The node goes directly after its former parent (parent order + 1) and takes the
			// grandparent as its parent.
			sql = new StringBuilder("update requirement set rq_order_id=")
							.append(req_parent.getOrderId().intValue() + 1).append(",")
							.append("tier='").append(currentTier).append("',")
							.append("parent_id=").append(req_parent.getParentId()).append(" ")
							.append("where rqid=").append(req_current.getRqid())
							.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			for(Requirement requirement : req_childList){
				int len = req_current.getTier().length();
				// Replaces the old tier prefix with the new one. Example: a node '001002003' moved
				// to '001003' turns its child '001002003001' into '001003001'.
				String _tier = new StringBuilder  (requirement.getTier().substring(0, len)
						.replace(req_current.getTier(), currentTier)).
						append(requirement.getTier().substring(len)).toString();				sql = new StringBuilder("update requirement set tier='").append(_tier).
						append("' where rqid=").append(requirement.getRqid())
						.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			// Closes the gap in the old sibling list.
			sql = new StringBuilder("update requirement set rq_order_id=rq_order_id-1 where parent_id=")
								.append(req_current.getParentId())
								.append(" and rq_order_id>").append(req_current.getOrderId())
								.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			// Opens the slot after the former parent in the new sibling list; the node is excluded
			// because it already holds parent order + 1. Example: the parent is at 2 with siblings
			// at 3 and 4 under the grandparent; those move to 4 and 5 and the node keeps 3.
			sql = new StringBuilder("update requirement set rq_order_id=rq_order_id+1 where rqid<>")
								.append(req_current.getRqid())
								.append(" and parent_id=").append(req_parent.getParentId())
								.append(" and rq_order_id>").append(req_parent.getOrderId())
								.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
		
			conn.commit();
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * Finds the first free child tier under parentTier among this table's tiers matching
	 * parentTier + '___'. It is the lowest three-digit suffix from 001 not in use, so gaps are
	 * reused, and '-1' from 1000 on. The caller's connection stays open.
	 */
	@Override
	public String getReqTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException{
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try{
			List<String> childrenTierList = null;
	    	final String project_tag = new StringBuilder("testcenter_").append(projectId).toString();
	    	
	    	String sql = "select distinct tier from ".concat(table).
	    				 concat(" where tier like '").
	    				 concat(parentTier).concat("___' and project_id = ?");
	    	
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
	    			
			while(rset.next()){
				if(childrenTierList == null){
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			
			if(childrenTierList == null){
				//第1个子节点
				tier = parentTier.concat("001");
				return tier;
			}
			else{
				int count = 1;
				tier = parentTier.concat("001");
				while( childrenTierList.contains(tier)){
					if ( (++count) < 10){
						tier = parentTier.concat("00").concat(new StringBuilder(String.valueOf(count)).toString());
					}
					else{
						if(count<100){
							tier = parentTier.concat("0").concat(new StringBuilder(String.valueOf(count)).toString());
						}
						else{
							if(count>=1000){
								tier = "-1";
								break;
							}
							else{
								tier = parentTier.concat(new StringBuilder(String.valueOf(count)).toString());
							}
						}
					}
				}
					
				return tier;
			}
		}finally{
			if(rset!=null) rset.close();
	    	if(pstmt!=null) pstmt.close();
		}
   }
	
	/**
	 * 更新SQL
	 * @param sql
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private PreparedStatement updateRequirement(String sql, Connection conn)
			throws SQLException {
		// Runs a complete SQL text on the caller's connection and returns the statement, which the
		// caller can keep in order to close it.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		return pstmt;
	}

	/**
	 * Demotes a requirement to be the last child of the sibling just above it, in one transaction.
	 * The first sibling cannot move and gets an empty object back. A name already used among the
	 * new siblings gives {type: -1} and changes nothing. Otherwise the node takes the first free
	 * tier under the new parent and order = new sibling count + 1; its descendants' tiers follow,
	 * and the child counts and the old siblings' order are adjusted.
	 */
	@Override
	public JSONObject reqMoveRight(JSONObject json) throws SQLException {
		int projectId = json.getInt("projectId");

		JSONObject returnJson = new JSONObject();
		
		String sql = "";
		String currentTier = "";

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			Requirement req_current = getRequirementById(projectId, json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(), projectId);
			Vector<Requirement> req_bortherList = getRequirementByPrentId(req_current.getParentId(), "", projectId);
			int index = -1;
			for(int i=0; i<req_bortherList.size(); i++){
				if(req_bortherList.get(i).getRqid().intValue() == req_current.getRqid().intValue()){
					// index is the position of the sibling above, and stays -1 when the node is
					// first.
					index = i - 1;
					break;
				}
			}
			if(index < 0){
				return returnJson;
			}
			Requirement req_parent = req_bortherList.get(index);
			Vector<Requirement> req_lastBortherList = getRequirementByPrentId(req_parent.getRqid(), "", projectId);
			for(int x=0; x<req_lastBortherList.size(); x++){
				if(req_current.getName().equals(req_lastBortherList.get(x).getName())){
					returnJson.put("type", -1);
					return returnJson;
				}
			}

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			currentTier = this.getReqTier("requirement",req_parent.getTier(), conn, new Integer(projectId));
			// A top-level node has no old parent row whose count would drop.
			if(req_current.getParentId().intValue() != 0){
				sql = new StringBuilder("update requirement set rq_child_no = rq_child_no-1 where rqid = ").append(req_current.getParentId()).append(" and project_id=").append(projectId).toString();
				this.updateRequirement(sql, conn);
			}
			sql = new StringBuilder("update requirement set rq_child_no = rq_child_no+1 where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			this.updateRequirement(sql, conn);
			sql = new StringBuilder("update requirement set rq_order_id = rq_order_id-1 where parent_id = ")
						.append(req_current.getParentId()).append(" and rq_order_id>").append(req_current.getOrderId())
						.append(" and project_id=").append(projectId).toString();
			this.updateRequirement(sql, conn);
			// Example: the new parent already has 3 children, so the node gets rq_order_id 4.
			sql = new StringBuilder("update requirement set rq_order_id=")
							.append(req_lastBortherList.size()+1).append(",")
							.append("tier='").append(currentTier).append("',")
							.append("parent_id=").append(req_parent.getRqid()).append(" ")
							.append("where rqid=").append(req_current.getRqid())
							.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			for(Requirement requirement : req_childList){
				int len = req_current.getTier().length();
				String _tier = new StringBuilder(requirement.getTier().substring(0, len)
												.replace(req_current.getTier(), currentTier))
												.append(requirement.getTier().substring(len)).toString();
				sql = new StringBuilder("update requirement set tier='").append(_tier).append("' where rqid=")
								.append(requirement.getRqid())
								.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			conn.commit();
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	

	/**
	 * 根据tier查询项目下需求树
	 * @param projectId 项目ID
	 * @return Vector 
	 * @throws SQLException
	 */
	private Vector<Requirement> queryRequirementByTierAndProjectId(String tier,
			int projectId) throws SQLException {
		// Returns the descendants of a tier without the node itself, because '___%' needs at least
		// three more characters. Rows are ordered by rq_order_id; the method opens its own session
		// and releases it before returning.
		Vector<Requirement> vectors = new Vector<Requirement>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql;
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		sql = new StringBuilder(
				"select rqid,tier from requirement where tier like '")
				.append(tier).append("___%' ").append("and project_id=")
				.append(projectId).append(" order by rq_order_id asc").toString();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		while (rs.next()) {
			Requirement e = new Requirement();
			e.setTier(rs.getString("tier"));
			e.setRqid(rs.getInt("rqid"));
			vectors.add(e);
		}
		this.closeSession(rs, pstmt, conn, session);
		return vectors;
	}
	
	/**
     * 检查需求节点待评审的测试案例，测试 点，所有案例是否已经评审，如果已经评审则将相应的节点评审状态设置为2 已评审。
     * @param reqId 需求节点号
     * @return  boolean false 当前节点有测试点,案例未进行评审,
     *                   true 所有测试点与案例均已经进行评审
     * @throws Exception 
     */
    public boolean checkReviewStatus(int reqId, int projectId) throws Exception{
    	// Looks for review records of the requirement with status 0 or 2. If there are none, the
    	// requirement's review becomes 2 and a history row records the change from 评审中 (under
    	// review) to 已评审 (reviewed) with author 'username'. SQL errors are logged, not thrown, and
    	// the computed status is returned anyway. One history id is reserved before the check,
    	// even when no row is written.
    	boolean checkedStatus = true;
    	Session session = null;
    	Connection conn = null;
    	StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(" select count(review.status) num from  tc_req_review review");
	    sbSQL.append(new StringBuilder(" where review.project_id = ").append(projectId).toString());
	    sbSQL.append(new StringBuilder(" and review.fk_rq_id =  ").append(reqId).toString());
		sbSQL.append(" and review.status in (0,2)");
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			int pkId = sysdao.increaseTranIndex("reqhis", projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug(new StringBuilder("SQL checkReviewStatus").append(sbSQL.toString()).toString());
			// Example: statuses 1 and 1 leave the count at 0 and the requirement is marked
			// reviewed; statuses 1 and 0 give 1 and it stays unchanged.
			if(rSet.next()){
					if(rSet.getInt("num")>0)
						checkedStatus = false;
			}
			if(checkedStatus){
				RequirementTreeNode node = new RequirementTreeNode();
				node.setRqid(reqId);
				node.setProjectId(projectId);
				node.setReview(2);
				updateRequirementStatus(5,node,conn);
				
				//记录需求历史
			    Timestamp date = StringUtil.getNow();		
			    sbSQL.delete(0, sbSQL.length());
			    sbSQL.append(" insert into tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id) values( ");
			    sbSQL.append(new StringBuilder(String.valueOf(pkId)).append(",").toString());
			    sbSQL.append(new StringBuilder(String.valueOf(projectId)).append(",'").toString());
			    sbSQL.append("评审"+"','");
			    sbSQL.append("评审中"+"','");
			    sbSQL.append("已评审"+"','");
			    sbSQL.append("username"+"','");
			    sbSQL.append(date+"',");
			    sbSQL.append(reqId);
			    sbSQL.append(")");
			    log.info(new StringBuilder("addReqHistory ").append(sbSQL.toString()).toString());
		        stmt.execute(sbSQL.toString());
			}
			conn.commit();
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(new StringBuilder("SQL checkReviewStatus").
					append(sbSQL.toString()).append(sqle.getMessage()).toString());
		} finally {
			closeSession(rSet, stmt, conn, session);	
		} 
		return checkedStatus;
    }
    
    /**更新需求节点(优先级，类型，评审状态)
     * @param  flag 3：优先级 4：类型 5：评审状态
     */
    public void updateRequirementStatus(int flag,RequirementTreeNode node,Connection conn)throws Exception{
    // Updates one column of a requirement on the caller's connection: flag 3 is priority, 4 type,
    // 5 review, each taken from the node. HistoryModel entries use the same numbering, which is
    // how updateRequirementStatus(node, vecReqHis) maps history entries to columns.
    Statement stmt = null;
      	StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(" update requirement set ");

		switch (flag) {
			case 3: {
				sbSQL.append(new StringBuilder(" priority = ").append(node.getProirity()).toString());
				break;
			}
			case 4: {
				sbSQL.append(new StringBuilder(" type = ").append(node.getType()).toString());
				break;
			}
			case 5: {
				sbSQL.append(new StringBuilder(" review = ").append(node.getReview()).toString());
				break;
			}
			default:
				break;
		}
		sbSQL.append(new StringBuilder(" where project_id='").append(node.getProjectId()).toString());
		sbSQL.append(new StringBuilder("' and rqid =").append(node.getRqid()).toString());
		try {
			log.info(sbSQL.toString());
			stmt = conn.createStatement();
			stmt.execute(sbSQL.toString());
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.info(new StringBuilder("update requirement status fail").append(ex.getMessage()).toString());
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
			}
		}
    }
    
    /**更新需求节点并记录对应的需求历史
     * @param  node 需要更新的需求节点
     * @param  vecReqHis 各项更新历史记录的集合
     */
    public boolean updateRequirementToDB(RequirementTreeNode node,Vector vecReqHis)throws Exception{
    	// Saves a requirement edit and its history in one transaction, but only when vecReqHis
    	// holds entries. With a null or empty history nothing is written, and true is still
    	// returned. History ids are reserved as one block and assigned consecutively.
    	Session session = null;
		Connection conn = null;
		Integer projectid = node.getProjectId();
		try {
			if(vecReqHis!=null && vecReqHis.size()>0){
				int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), projectid.intValue());
			    session = openSession();
				conn = session.connection();
				// The requirement update and the history rows run with auto-commit off and are
				// committed as one unit, only after the whole batch succeeds.
				conn.setAutoCommit(false);
				updateRequirement(node,conn,projectid);
				List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>(); 
				for(int i=0; i<vecReqHis.size(); i++){
					 HistoryModel hisModel = (HistoryModel)vecReqHis.get(i);
				     ReqHistoryModel model = fillModel(node,pkId++,hisModel);
				     addReqList.add(model);
				}
				addHistoryByField(conn,addReqList,projectid);
		        conn.commit();
		        return true;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			conn.rollback();
			throw ex;
		}finally{
			closeSession(null, null, conn, session);
		}
		return true;
    }
    
    /**更新需求节点，需求RBT变化时按比例更新其场景的RBT
	 * @param  node 需要更新的需求节点
	 * @param  conn 数据库连接
	 * @param  projectid 项目ID
	 */
	public void updateRequirement(RequirementTreeNode node,Connection conn,Integer projectid)throws Exception{
		// Rewrites the main fields of a requirement. First, if the stored RBT is non-zero, each
		// scene's RBT is rescaled by new/old and truncated to two decimals. Example: old 4, new 6
		// and scene 1.5 give 2.25; old 3, new 2 and scene 1 give 0.66. Scenes with RBT '0' or ''
		// keep their value, and an empty new RBT counts as 0.
		PreparedStatement pst = null;
		ResultSet rset = null;
		String oldRBT = "";
		StringBuffer updateString = new StringBuffer();
		updateString.append("update requirement set name=? ");
		updateString.append(" , covered=?");
		updateString.append(" , priority=?");
		updateString.append(" , type=?");
		updateString.append(" , review=?");
		updateString.append(" , theme=?");
		updateString.append(" , req_RBT=?");
		updateString.append(" , description=?");
		updateString.append(" where project_id=? and rqid=? ");
		try {
			log.info(updateString.toString());
			String query = "select req_RBT from requirement where project_id=? and rqid=?";
			pst = conn.prepareStatement(query);
			pst.setInt(1, projectid);
			pst.setInt(2, node.getRqid());
			rset = pst.executeQuery();
			if(rset.next()){
				// Null and empty old values both count as '0', which skips the rescaling.
				oldRBT = rset.getString(1)==null?"0":rset.getString(1);
				oldRBT = (oldRBT.equals("")?"0":oldRBT);
			}
			if(!"0".equals(oldRBT)){
				List<String[]> list = new ArrayList<String[]>();
				query = "select pk_id,scene_RBT from tc_req_scene where project_id=? and fk_req_id=?";
				pst = conn.prepareStatement(query);
				pst.setInt(1, projectid);
				pst.setInt(2, node.getRqid());
				rset = pst.executeQuery();
				String[] tmp = (String[])null;
				while(rset.next()){
					tmp = new String[]{String.valueOf(rset.getInt(1)),rset.getString(2)};
					list.add(tmp);
				}
				if(list.size()>0){
					if("".equals(node.getReqRBT()))
						node.setReqRBT("0");
					query = "update tc_req_scene set scene_RBT=? where project_id=? and pk_id=?";
					pst = conn.prepareStatement(query);
					for(String value[] : list){
						if("0".equals(value[1])||"".equals(value[1])) continue;
						float newRBT = Float.parseFloat(node.getReqRBT())/Float.parseFloat(oldRBT)*Float.parseFloat(value[1]);
						BigDecimal bd = new BigDecimal(newRBT);  
					    // ROUND_DOWN truncates toward zero, so 0.666 becomes 0.66 rather than
					    // 0.67.
					    bd = bd.setScale(2,BigDecimal.ROUND_DOWN);
					    newRBT = bd.floatValue();
						pst.setString(1, String.valueOf(newRBT));
						pst.setInt(2, projectid);
						pst.setInt(3, Integer.parseInt(value[0]));
						pst.addBatch();
					}
					pst.executeBatch();
				}
				log.info(query);
			}
			pst = conn.prepareStatement(updateString.toString());
			pst.setString(1, node.getName());
			// The covered column is written from node.getStatus().
			pst.setInt(2, node.getStatus());
			pst.setInt(3, node.getProirity());
			pst.setInt(4, node.getType());
			pst.setInt(5, node.getReview());
			pst.setString(6, node.getTheme());
			pst.setString(7, node.getReqRBT());
			pst.setString(8, node.getDescription());
			pst.setInt(9, projectid);
			pst.setInt(10,node.getRqid());
			pst.execute();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.info(new StringBuilder("update requirement fail").append(ex).toString());
			throw ex;
		} finally {
			closeSession(rset, pst, null, null);
		}
	}
    
    /**在需求历史中增加各项被更新的记录
   * @param conn 传入的数据库连接
   * @param modelList 记录需要插入的历史记录
   * */
  public void addHistoryByField(Connection conn, List<ReqHistoryModel> modelList,
		  int projectId)
  		throws SQLException {
  	  // Inserts history rows on the caller's connection. Every row gets the same current-time text
  	  // from StringUtil.getNow1(), whatever date the model holds.
  	  PreparedStatement pstmt = null;
     	try {
     		String date = StringUtil.getNow1();
     		String sql = "insert into tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
     		log.info(new StringBuilder("addReqHistory: ").append(sql).toString());
   		 	pstmt = conn.prepareStatement(sql);
   	     	for (ReqHistoryModel model : modelList) {
   	     		int i=1;
   	     		pstmt.setInt(i++, model.getPkId());
   	     		pstmt.setInt(i++, model.getProjectId());
   	     		pstmt.setString(i++, model.getUpdateField());
   	     		pstmt.setString(i++, model.getInitValue());
   	     		pstmt.setString(i++, model.getUpdateValue());
   	     		pstmt.setString(i++, model.getUserName());
   	     		pstmt.setString(i++, date);
   	     		pstmt.setInt(i++, model.getFkReqId());
   	     		pstmt.addBatch();
   	     	}
   	     	pstmt.executeBatch();
   	   	 } finally{
   	   		 try {
   				 pstmt.close();
   			 } catch (Exception ex) {
   				 log.error(ex.getMessage());
   				 ex.printStackTrace();
   				 log.error(ex.getMessage());
   			 }
   	     }
   }

	/**
	 * Builds a history row from a change entry. The index picks the field label: 0 name, 1 theme,
	 * 2 coverage, 3 priority, 4 type, 5 review, 6 file, 7 RBT risk value, 8 description. For a
	 * description change, both the old and new values are replaced by 描述修改 (description modified)
	 * instead of the full text.
	 */
	private ReqHistoryModel fillModel(RequirementTreeNode node, int pkId,HistoryModel hisModel) {
		ReqHistoryModel model = new ReqHistoryModel();
		model.setFkReqId(node.getRqid());
		model.setProjectId(node.getProjectId());
		model.setUserName(node.getUserName());
		model.setPkId(pkId);
		model.setInitValue(hisModel.getOldValue());
		model.setUpdateValue(hisModel.getNewValue());
		switch (hisModel.getIndex()) {
		case 0:
			model.setUpdateField("需求名称");
			break;
		case 1:
			model.setUpdateField("主题");
			break;
		case 2:
			model.setUpdateField("覆盖度");
			break;
		case 3:
			model.setUpdateField("优先级");
			break;
		case 4:
			model.setUpdateField("类型");
			break;
		case 5:
			model.setUpdateField("评审");
			break;
		case 6:
			model.setUpdateField("文件");
			break;
		case 7:
			model.setUpdateField("RBT 需求风险值");
			break;
		case 8:
			model.setUpdateField("描述");
			model.setInitValue("描述修改");
			model.setUpdateValue("描述修改");
			break;
		default:
			break;
		}
		return model;
	}

	/**
	 * 判断需求节点名称是否存在
	 */
	public boolean ishaveReqName(String reqName, final Integer projectid)
			throws Exception {
		// True when the name is still free in the project, false when a requirement already uses
		// it.
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			return isReqName(reqName, conn, projectid);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * Same inverted sense as ishaveReqName: true means no row has this name. Errors are logged and
	 * leave the result true.
	 */
	public boolean isReqName(String reqName, Connection conn,
			final Integer projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bool = true;
		try {
			String sql = "select * from requirement where project_id=? and name=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, String.valueOf(projectId));
			stmt.setString(2, reqName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				bool = false;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				log.error(ex.getMessage());
				ex.printStackTrace();
			}
		}
		return bool;
	}

	/**
	 * 存储需求信息
	 */
	public synchronized void storeTreeNodeToDB(RequirementTreeNode node,
			final Integer projectid, final String userName)
			throws SQLException {
		// Creates a requirement row with a fresh id from the shared counter and writes that id
		// back into node. Errors roll back and are rethrown as SQLException.
		Session session = null;
		Connection conn = null;
		try {
			int maxRQID = sysdao.increaseTranIndex("requirement", projectid);
			node.setRqid(maxRQID);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The insert commits on its own; its SQL errors are logged there and rethrown.
			storeTreeNodeToDB(node, conn, projectid, userName);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			conn.rollback();
			ex.printStackTrace();
			log.error(ex.getMessage());
			if (ex instanceof SQLException) throw (SQLException) ex;
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * Inserts the row on the caller's connection and commits it. author and created_user both get
	 * userName, covered gets node.getStatus(), and parent_id comes from getParentRqid.
	 */
	public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn,
			final Integer projectId, final String userName) throws Exception {
		PreparedStatement pst = null;
		ResultSet rSet = null;
		try {
			pst = null;
			String storeString = "insert into requirement(rqid,project_id,name,covered,author,created_date,created_user,priority,type,review,parent_id,level,description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pst = conn.prepareStatement(storeString);
			pst.setInt(1, node.getRqid());
			pst.setInt(2, projectId);
			pst.setString(3, node.getName());
			pst.setInt(4, node.getStatus());
			pst.setString(5, userName);
			pst.setDate(6, node.getDate());
			pst.setString(7, userName);
			pst.setInt(8, node.getProirity());
			pst.setInt(9, node.getType());
			pst.setInt(10, node.getReview());
			pst.setInt(11, node.getParentRqid());
			pst.setInt(12, node.getLevel());
			pst.setString(13, node.getDescription());
			pst.setString(14, node.getTheme());
			pst.setString(15, node.getAccessoryName());
			log.info(storeString);
			pst.execute();
			conn.commit();
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(sqle.getMessage());
			throw sqle;
		} finally {
			this.closeSession(rSet, pst, null, null);
		}
	}

	/**
	 * 根据需求查询业务场景与用例
	 */
	public List querySceneCase(String reqid, Integer projectId)
			throws Exception {
		// Returns the scenes of a requirement with their cases as JSON rows. The left join keeps a
		// scene without cases as one row whose caseId reads 0 (SQL NULL through getInt) and whose
		// caseName is ''. reqid is parsed with Integer.parseInt while the SQL is built, before the
		// try, so a non-numeric value throws NumberFormatException to the caller. SQL errors are
		// logged and the partial list is returned.
		Session session = null;
		Connection conn = null;
		List list = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(
				"select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name,  cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description")
				.append(" from (select fk_req_id,scene_name,pk_id from tc_req_scene where project_Id = ")
				.append(projectId).append(" and fk_req_id = ")
				.append(Integer.parseInt(reqid)).append(") sc").append(
						" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from allcase where project_Id =")
				.append(projectId)
				.append(") cs on sc.pk_id = cs.fk_scene_id").append(
						" order by sc.pk_id");
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());

			log.info("SQL querySceneCase" + sbSQL.toString());
			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("reqId", rSet.getInt("fk_req_id"));
				map.put("sceneName", rSet.getString("scene_name"));

				map.put("caseId", rSet.getInt("pk_id"));
				map.put("caseName",
						rSet.getString("name") == null ? "" : rSet
								.getString("name"));
				map.put("caseDesc", rSet.getString("description"));
				map.put("caseRBT", rSet.getString("case_RBT"));

				map.put("isInvalidate", rSet.getInt("is_Invalidation"));

				map.put("audState", rSet.getString("auditing_state"));

				list.add(map);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error("SQL querySceneCase" + sbSQL.toString()
					+ sqle.getMessage());
		} finally {
			try {
				if (rSet != null) {
					rSet.close();
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
			this.closeSession(null, null, conn, session);
		}
		return list;
	}

	/**
	 * 通过需求ID；获取需求对应节点的修改记录
	 */
	public Vector<String[]> getHistoryUpdate(int rqid, final Integer projectid, String update_date) throws Exception {
		// Opens a connection and delegates, with a node that carries only the requirement id.
		Vector<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			RequirementTreeNode node = new RequirementTreeNode();
			node.setRqid(rqid);
			vc = getHistoryUpdate(node, conn, projectid, update_date);
		} finally {
			this.closeSession(null, null, conn, session);
		}
		return vc;
	}

	/**
	 * Returns the history of a requirement as [field, old, new, author, date] arrays. A non-empty
	 * update_date keeps only the rows whose update_date equals that timestamp exactly. Rows whose
	 * field is literally 'RBT' are left out. The date is java.sql.Date text, yyyy-mm-dd. SQL
	 * errors are logged and the rows read so far are returned.
	 */
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,
			Connection conn, final Integer projectId, String update_date) throws Exception {
		StringBuffer sql = new StringBuffer();
		Vector<String[]> vector = new Vector<String[]>();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			sql.append(" select update_field,initial_value,update_value,update_date,update_author from tc_req_history where");
			boolean hasDate = update_date != null && !"".equals(update_date);
			if(hasDate){
				// TIMESTAMP(?) converts the bound text so it compares against the stored
				// timestamp.
				sql.append(" update_date=TIMESTAMP(?) and ");
			}
			sql.append(" PROJECT_ID='" + projectId + "' and fk_req_id = "
					+ node.getRqid());
			log.info(sql);
			stmt = conn.prepareStatement(sql.toString());
			if(hasDate){
				stmt.setString(1, update_date);
			}
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				String updateField = rSet.getString("update_field");
				String intialValue = rSet.getString("initial_value");
				String updateValue = rSet.getString("update_value");
				String updateAuthor = rSet.getString("update_author");
				java.sql.Date updateDate = rSet.getDate("update_date");
				if(!updateField.equals("RBT")){
					String[] strArray = { updateField, intialValue, updateValue,updateAuthor,updateDate.toString() };
					vector.add(strArray);
				}
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error("getHistoryUpdate error " + sqle);
		} finally {
			try {
				rSet.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
			try {
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
		return vector;
	}

	/**
	 * 删除变更历史记录
	 */
	public boolean deleteHirstory(int reqid, final Integer projectid, String date) {
		// Deletes the history rows of one requirement, either all of them or those with one exact
		// date. An empty prepared statement is created only to hand deleteHistoryFromDB a
		// statement on this connection. It returns false only when something outside the delete
		// throws; SQL errors inside the delete are logged there.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			RequirementTreeNode node = new RequirementTreeNode();
			node.setRqid(reqid);
			pstmt = conn.prepareStatement("");
			deleteHistoryFromDB(node, pstmt, date, projectid);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			return false;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * With a date, deletes the rows whose update_date equals it; without one, every history row of
	 * the requirement. fk_req_id is compared to a quoted literal.
	 */
	public void deleteHistoryFromDB(RequirementTreeNode node,
			Statement pstmt, String date, final Integer projectId) throws Exception {
		String exeStr =  "";
		if(date!=null){
			exeStr= " delete from tc_req_history where PROJECT_ID="+projectId+ " and fk_req_id = "+"'" + node.getRqid() + "'"+ " and update_date = ?";
		}else{
			exeStr= " delete from tc_req_history where PROJECT_ID="+projectId+ " and fk_req_id = "+"'" + node.getRqid() + "'";
		}
		try {
			if(date!=null){
				// the date is bound as a parameter on a statement of the same connection
				PreparedStatement dateStmt = pstmt.getConnection().prepareStatement(exeStr);
				try {
					dateStmt.setString(1, date);
					dateStmt.execute();
				} finally {
					dateStmt.close();
				}
			}else{
				pstmt.execute(exeStr);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			log.error("deleteHistoryFromDB error " + exeStr);
			sqle.printStackTrace();
		}
	}
	
	/**
	 * 更新需求覆盖度
	 */
	public void updateRequirementStatus(RequirementTreeNode node, Vector vecReqHis)
			throws Exception {
		// Applies several single-column changes and their history in one transaction. Each
		// HistoryModel index selects the column to update (3 priority, 4 type, 5 review) and the
		// history label. A null or empty history returns before any id is reserved. Errors roll
		// back and are logged, not thrown.
		Session session = null;
		Connection conn = null;
		final Integer projectid = node.getProjectId();
		try {
			if(vecReqHis == null || vecReqHis.size() <=0){
				return;
			}
			int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(),projectid);
			List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			for(int i = 0;i < vecReqHis.size();i++){
				HistoryModel hisModel = (HistoryModel) vecReqHis.get(i);
				updateRequirementStatus(hisModel.getIndex(), node, conn);
				ReqHistoryModel model = fillModel(node,pkId++,hisModel);
				addReqList.add(model);
			}
			addHistoryByField(conn, addReqList,projectid);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			conn.rollback();
			ex.printStackTrace();
			log.error(ex.getMessage());
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqList(int reqid, final Integer projectid) throws Exception {
		// Opens a connection and delegates to getReqInfo.
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			return getReqInfo(reqid, conn, projectid);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqInfo(int rqid, Connection conn, final Integer projectId) throws Exception {
		// Returns nine values for the detail view, in fixed order: name, theme, coverage label,
		// priority label, type label, review label, RBT, description and the raw review number.
		// The labels come from RequirementTreeNode arrays indexed by the stored number, and a null
		// or '' RBT becomes '0'. It returns an empty list when the requirement is missing and null
		// when an error occurs.
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from requirement where project_id='"
					+ projectId + "' and RQID=" + rqid;
			stmt = conn.createStatement();

			List list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				list.add(RequirementTreeNode.requirementCover[rs
						.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority()[rs
						.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType()[rs.getInt("TYPE")]);

				list.add(RequirementTreeNode.requirementReview[rs
						.getInt("REVIEW")]);

				String rbt = rs.getString("REQ_RBT") == null ? "0" : rs
						.getString("REQ_RBT");

				list.add(rbt.equals("") ? "0" : rbt);

				list.add(rs.getString("DESCRIPTION"));

				list.add(rs.getInt("REVIEW"));

			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * 根据关联对象ID查询缺陷 通过需求树节点
	 */
	public JSONArray querySceneCaseBug(int fkId,int projectId) throws Exception{
		// Returns the bugs on cases bound to a requirement: bug_table joins sceneallcase on case
		// id, which joins requirement on rqid. Codes become labels through the dictionary maps
		// loaded first, and a code missing from a map gives null. The handler reads 'login【name】'.
		// SQL errors are logged and the partial array is returned.
		Session session = null;
		Connection conn = null;
		JSONArray list = new JSONArray();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			Map<Integer, String> priority = dataDictdao.loadPriorityData("bug_table_priority");
			Map<Integer, String> severity = dataDictdao.loadPriorityData("bug_table_severity");
			Map<Integer, String> status = dataDictdao.loadPriorityData("bug_table_status");
			session = this.openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			//MySQL中，DISTINCT是去重
			sbSQL.append(
					"select DISTINCT(bt.id),bt.alias,su.login_id,su.user_name,bt.severity,bt.status,bt.priority ,bt.date_submitted from bug_table bt ")
					.append(" INNER JOIN sceneallcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id")
					.append(" INNER JOIN requirement r on ac.rqid = r.rqid and r.project_id = ac.project_id ")
					.append(" LEFT JOIN sys_user su on bt.handler_id = su.id where r.rqid = ? and r.project_id = ?");
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setInt(1, fkId);
			stmt.setInt(2, projectId);
			rSet = stmt.executeQuery();

			log.debug("查询需求下缺陷" + sbSQL.toString());
			String submitted =  "";
			while (rSet.next()) {
				JSONObject map = new JSONObject();

				map.put("bugAlias", rSet.getString("alias"));
				map.put("bugId", rSet.getString("id"));

				map.put("handler", rSet.getString("login_id")+"【"+rSet.getString("user_name")+"】");

				map.put("statusDesc", status.get(rSet.getInt("status")));

				map.put("severityDesc", severity.get(rSet.getInt("severity")));

				map.put("priorityDesc", priority.get(rSet.getInt("priority")));

				submitted = rSet.getString("date_submitted");
				// A submission time longer than 19 characters, such as one with fractional
				// seconds, is cut to its first 19.
				if(submitted.length()>19){
					submitted = submitted.substring(0, 19);
				}
				map.put("dateSubmitted", submitted);
				list.add(map);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(sqle.getMessage());
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 加载用户
	 */
	public JSONArray loadUsers(JSONObject param) {
		// Returns all users as {id, username}. One JSONObject is created on the first row and
		// refilled for every later row before it is added. param is not used.
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			String sql = "select id,username from user_table";
			rSet = stmt.executeQuery(sql);
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}

				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("username", rSet.getString(2));
				jsonList.add(jsonObj);
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			this.closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
	/**
	 * 根据需求id获取使用点列表
	 */
	public JSONArray loadUsePointByRqId(JSONObject param){
		// Returns the use points of a requirement in id order. Columns are read by position: 1 id,
		// 2 name, 3 remark, 4 requirement id. As in loadUsers, a single JSONObject is refilled for
		// each row.
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();

			String sql = "select * from REQUIREMENT_USEPOINT where rqId=? and PROJECT_ID = ? order by id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("rqId"));
			stmt.setString(2, param.getString("projectId"));

			rSet = stmt.executeQuery();
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("useName", rSet.getString(2));
				jsonObj.put("useRemark", rSet.getString(3));
				jsonObj.put("rqId", rSet.getInt(4));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
	
	/**
	 * 检测测试点名称是否已经存在
	 * @param param
	 * @return
	 * @throws SQLException 
	 */
	public boolean isTestNameExist(JSONObject param) throws SQLException{
		// True when any test point anywhere already has this name; the check is not limited to one
		// requirement or project.
		boolean flag = false;
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "select * from REQUIREMENT_TESTPOINT where testName=?";
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, param.getString("testName"));
			rs = ps.executeQuery();
			if(rs.next()){
				flag = true;
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		
		return flag;
	}
	
	/**
	 * 根据操作点ID删除测试点
	 * @param conn
	 * @param useList
	 * @throws SQLException 
	 */
	private void deleteTestPointByUseId(Connection conn,List<String> useList,String database,int rqid) throws SQLException{
		// Batch-deletes the test points of one requirement by use-point id; database is not used.
		StringBuilder sql = new StringBuilder();
		PreparedStatement ps = null;
		sql.delete(0, sql.length());
		sql.append("delete from ").append("REQUIREMENT_TESTPOINT"+" where ")
		.append("fk_userpoint_id =?")
		.append(" and rqid=?");

		ps = conn.prepareStatement(sql.toString());

		for(String testId:useList){
			ps.setInt(1, Integer.parseInt(testId));
			ps.setInt(2, rqid);
			ps.addBatch();
		}

		ps.executeBatch();
	}
	
	/**
	 * 添加操作点到测试点中
	 * @param param  {projectId,testName,testRemark,rqId}
	 * @return
	 */
	public boolean addUsePiontToTestPoint(JSONObject param) {
		// Inserts a test point with name, remark and requirement id, taking its id from the
		// counter named REQUIREMENT_USEPOINT. On any error it rolls back and returns false.
		Session session = null ;
		Connection conn = null;
		PreparedStatement ps = null;

		try {

			int maxId = sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", param.getInt("projectId"));

			session =openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = "insert into REQUIREMENT_TESTPOINT(id,testName,testRemark,rqid) values(?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, maxId);
			ps.setString(2, param.getString("testName"));
			ps.setString(3, param.getString("testRemark"));
			ps.setInt(4, param.getInt("rqId"));
			ps.execute();

			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
				log.error(e1.getMessage());
			}
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 获取操作点ID
	 * @param param
	 * @return
	 */
	public int queryUsePointMaxId(JSONObject param){
		// Each call advances the REQUIREMENT_USEPOINT counter, so the id is used up even if the
		// caller never stores it.
		int maxId=sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", param.getInt("projectId"));
		return maxId;
	}
	
	/**
	 * 根据需求ID获取场景列表
	 * @param param
	 * @return
	 */
	public JSONArray loadSceneByRqid(JSONObject param){
		// Returns the scenes of a requirement as {sceneId, sceneName}, selected by fk_req_id
		// without a project filter.
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		
		try {
		    
			session = openSession();
			conn = session.connection();

			String sql = "select pk_id,scene_name from tc_req_scene where fk_req_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("rqId"));
			
			rSet = stmt.executeQuery();
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				jsonObj.put("sceneId", rSet.getInt(1));
				jsonObj.put("sceneName", rSet.getString(2));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
	
	/**
	 * 根据需求id获取测试点列表。<br> 
	 * @param param {projectId,rqId}
	 * @return {id,userName,userRemark,rqid}
	 */
	public JSONArray loadTestPointByRqId(JSONObject param){
		// Returns the use points of a requirement that have no test point yet: the left join with
		// 'b.id is null' keeps only use points without a matching requirement_testpoint row.
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;

		Statement stmt1 = null;
		ResultSet rSet1 = null;

		try {
			session = openSession();
			conn = session.connection();

			stmt = conn.createStatement();
			StringBuilder sql=new StringBuilder();
			sql.append("select a.* from requirement_usepoint a ")
			.append("left JOIN requirement_testpoint b on a.id = b.fk_userpoint_id ")
			.append("where a.RQID = ").append(param.getInt("rqId"))
			.append(" and a.project_id = ").append(param.getInt("projectId"))
			.append(" and b.id is null");
			rSet = stmt.executeQuery(sql.toString());
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("userName", rSet.getString(2));
				jsonObj.put("userRemark", rSet.getString(3));
				jsonObj.put("rqid", rSet.getInt(4));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}
	

	/**
	 * 关联测试点，即insert关联关系到REQUIREMENT_TESTPOINT_SCENE表中
	 * 
	 * @param param 格式:<br>
	 * param{ids,sceneIds,rqId}
	 * 
	 * ids(String):测试点id<br>
	 * sceneIds(String):场景Id<br>
	 * rqId:需求Id
	 * @return
	 */
	public boolean bingSceneByRqid(JSONObject param){
		// Links every test point id with every scene id: ids '1,2' with sceneIds '7' give the
		// pairs (1,7) and (2,7). Pairs already linked are skipped, so repeating a call adds
		// nothing. Returns false on any error.
		Session session = null ;
		Connection conn = null;

		PreparedStatement ps = null;

		String[] ids = param.getString("ids").split(",");
		String[] sceneIds = param.getString("sceneIds").split(",");

		try {
			session = openSession();
			conn = session.connection();

			//最新的关联关系
			String sql = "insert into REQUIREMENT_TESTPOINT_SCENE(TEST_ID,SCENE_ID,RQID)values(?,?,?)";
			ps = conn.prepareStatement(sql);

			for(String id:ids){
				for(String sceneId:sceneIds){
					
					//判断该关联关系是否已经存在
					boolean flag = isRequirementTestPointSceneExits(id, sceneId, conn);
					if(flag)
						continue;
					
					ps.setInt(1, Integer.parseInt(id));
					ps.setInt(2, Integer.parseInt(sceneId));
					ps.setInt(3, param.getInt("rqId"));
					ps.addBatch();
				}
			}

			//新增新的关联关系
			ps.executeBatch();

			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return true;
	}
	
	/**
	 * 判断scene和test_id之间的关联关系是否存在于REQUIREMENT_TESTPOINT_SCENE这个表中
	 * @param id
	 * @param sceneId
	 * @param conn
	 * @return
	 * @throws SQLException 
	 */
	private boolean isRequirementTestPointSceneExits(String id,String sceneId,Connection conn) throws SQLException{
		
		// True when the test point and scene are already linked. The statement is closed before
		// returning and the connection is left open.
		boolean flag = false;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String ssql = "select count(1) from REQUIREMENT_TESTPOINT_SCENE where test_id=? and scene_id=?";
		
		ps = conn.prepareStatement(ssql);
		ps.setString(1, id);
		ps.setString(2, sceneId);
		rs = ps.executeQuery();
		if(rs.next()){
			if(rs.getInt(1)>0){
				flag = true;
			}
		}
		
		closeSession(rs, ps, null, null);
		return flag;
	}

	/**
	 * 删除该需求下测试点id不在testIds中的场景关联关系
	 * @param conn
	 * @param testIds
	 * @throws SQLException 
	 */
	private void deleteRequirementTestPointSceneByTestId(Connection conn,String testIds,String database,int rqid) throws SQLException{
		
		// Deletes a requirement's scene links whose test id is not in testIds, a comma-separated
		// list inlined into 'not in(...)'. database is not used.
		String sql = new StringBuilder()
		.append("delete from ")
		.append("REQUIREMENT_TESTPOINT_SCENE")
		.append(" where ").append("rqid=").append(rqid).append(" and test_id not in(").append(testIds).append(")")
		.toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.execute();
	}
	
	/**
	 * 根据场景ID获取测试点列表
	 * @param param
	 * @return
	 */
	public JSONArray loadTestPointBySceneId(JSONObject param){
		// Returns the use points linked to a scene of a requirement through requirement_testpoint,
		// read by position as in loadUsePointByRqId.
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Statement stmt1 = null;
		ResultSet rSet1 = null;

		try {
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder().append("select a.* from requirement_usepoint a ")
			.append("INNER JOIN requirement_testpoint b on a.id = b.fk_userpoint_id ")
			.append("where b.fk_scene_id = ?")
			.append(" and b.RQID = ?")
			.toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("sceneId"));
			stmt.setString(2, param.getString("rqId"));

			rSet = stmt.executeQuery();
			
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("userName", rSet.getString(2));
				jsonObj.put("userRemark", rSet.getString(3));
				jsonObj.put("rqid", rSet.getString(4));
				jsonList.add(jsonObj);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}


	/**
	 * 取消关联测试测试点
	 * @param param {ids,rqId}
	 * @return
	 */
	public boolean cancelRelateRTPoint(JSONObject param){
		// Removes test points of one requirement by a list of use-point ids. It commits, or rolls
		// back and returns false on any error.
		Session session = null ;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session =openSession();
		    conn = session.connection();
		    conn.setAutoCommit(false);
		    String[] ids = param.getString("ids").split(",");
		    StringBuilder sql = new StringBuilder();
		    sql.append("delete ").append("from REQUIREMENT_TESTPOINT")
		    .append(" where fk_userpoint_id in(");
		    // one placeholder per id
		    for(int i = 0; i < ids.length; i++){
		    	sql.append(i == 0 ? "?" : ",?");
		    }
		    sql.append(") and rqid = ?");
		    ps = conn.prepareStatement(sql.toString());
		    for(int i = 0; i < ids.length; i++){
		    	ps.setString(i + 1, ids[i].trim());
		    }
		    ps.setInt(ids.length + 1, param.getInt("rqId"));
		    ps.execute();
		    conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
				log.error(e1.getMessage());
			}
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 关联测试点<br>
	 * 
	 * @param param 
	 * <strong>param{ids,sceneId,rqId}</strong>
	 * ids(String):测试点id<br>
	 * sceneId(String):场景Id<br>
	 * rqId(String):需求Id<br>
	 * @return
	 */
	public boolean addRelateRTPoint(JSONObject param){

		// Inserts one test point per use-point id, all with the same scene and requirement,
		// without checking for duplicates. Ids are parsed as they stand, so an entry with spaces
		// makes parseInt throw and the method returns false.
		Session session = null ;
		Connection conn = null;

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			session = openSession();
			conn = session.connection();

			String sql = "insert into REQUIREMENT_TESTPOINT(fk_userpoint_id,fk_scene_id,RQID) values(?,?,?)";
			ps = conn.prepareStatement(sql);

			String[] ids = param.getString("ids").split(",");

			for(String testId:ids){
				ps.setInt(1, Integer.parseInt(testId));
				ps.setInt(2, param.getInt("sceneId"));
				ps.setInt(3, param.getInt("rqId"));
				ps.addBatch();
			}

			ps.executeBatch();

			conn.commit();

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return true;
	}
	
	/**
	 * 根据projectid,查询该project的所有关联人员
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException {

		// Returns the members of a project with their roles. A user with several role rows appears
		// once, from the first row read, because tmpMap remembers the login ids already added.
		// access_level is parsed as a short.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		
		List<UserTable> tmp = new ArrayList<UserTable>();
		 
		try {
			  session = openSession();
			  conn = session.connection();
			  
			StringBuffer sqlstr = new StringBuffer(); 

			sqlstr.append(new StringBuilder()
				.append("SELECT DISTINCT(s.id),s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager ,sr.name from sys_user_role r " )
				.append("LEFT JOIN sys_user s ON r.user_id =s.id ")
				.append("left join sys_role sr on r.role_id = sr.id ")
				.append("where r.project_id = ").append(projectId)
			.toString());
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			UserTable ut = null;
			Map<String, String> tmpMap = new HashMap<String, String>(); 
								
			while( rset.next()){
				if(!tmpMap.containsKey(rset.getString(2))){
					ut = new UserTable();
		       		ut.setId(rset.getInt(1));
		       		ut.setUsername(rset.getString(2));
		       		ut.setRealname(rset.getString(3));	       		
		       		ut.setEmail(rset.getString(4));
		       		ut.setAccessLevel(Short.parseShort(rset.getString(5)));   
		       		ut.setProjectRole(rset.getInt(6));
		       		ut.setRoleName(rset.getString(7));		       		
		       		tmp.add(ut);
		       		tmpMap.put(rset.getString(2),"");
				}	       		
			}    
		} finally{
			closeSession(rset, pstmt, conn, session);
		}

		return tmp;
	  
 }
	
	/**
	 * 加载优先级
	 * @return
	 */
	public JSONArray loadReqPriotry(String plname,int projectId){
		// Returns the picklist entries named plname as {id, name, pk_id} ordered by tx_index;
		// projectId is not used.
		JSONArray prioArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		String sql = "select tx_index,tx_desc,pk_id from tx_pklistmemo where plname =? order by tx_index";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, plname);
			rset = pstmt.executeQuery();
			while(rset.next()){
				JSONObject obj = new JSONObject();
				obj.put("id", rset.getInt(1));
				obj.put("name", rset.getString(2));
				obj.put("pk_id", rset.getString(3));
				prioArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return prioArr;
	}

	/**
	 * Counts for a project's overview: 'req' is all requirements, 'case' cases at level 1, 'bug'
	 * bugs, and 'reqreview' requirements with review 1. SQL errors are logged and the counts
	 * gathered so far are returned.
	 */
	public JSONObject getProjectDataInfo(JSONObject param){
		JSONObject resultObj = new JSONObject();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		session = openSession();
		conn = session.connection();

		String sqlreq = new StringBuilder().append("select count(rqid) from requirement ")
						.append("where project_id =").append(param.getInt("projectId"))
						.toString();
		String sqlcase=new StringBuilder().append("select count(pk_id) from allcase ")
						.append("where level =1 and project_id =").append(param.getInt("projectId"))
						.toString();
		String sqlbug=new  StringBuilder().append("select count(id) from bug_table ")
						.append("where project_id = ").append(param.getInt("projectId"))
						.toString();
		// Like the other three counts, this one is filtered by project.
		String sql=new  StringBuilder().append("select count(rqid) from requirement ")
						.append("where review = 1 and project_id = ?")
						.toString();
	    try {
			pstmt = conn.prepareStatement(sqlreq);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("req", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlcase);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("case", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlbug);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("bug", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("projectId"));
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("reqreview", rset.getInt(1));
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		
		return resultObj;
	}
	/**
	 * 加载需求状态
	 * @return
	 */
	public JSONArray loadReqState(String plname,int projectId){
		// Same picklist query as loadReqPriotry, used here for requirement states; projectId is
		// not used.
		JSONArray stateArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		String sql = "select tx_index,tx_desc,pk_id from tx_pklistmemo where plname =? order by tx_index";
		
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, plname);
			rset = pstmt.executeQuery();
			while(rset.next()){
				JSONObject obj = new JSONObject();
				obj.put("id", rset.getInt(1));
				obj.put("name", rset.getString(2));
				obj.put("pk_id", rset.getString(3));
				stateArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return stateArr;
	}


	/**
	 * Creates a test version with its plans and cycles from one JSON description, in one
	 * transaction. For each cycle with selected tree nodes, getRequirement expands them to the
	 * requirements of test type '2' in their subtrees. These are merged per plan and for the whole
	 * version without duplicates. Returns 1 if a top-level plan already has the version name, 0 on
	 * success, and -1 after rolling back on an SQL error; other exceptions propagate.
	 */
	public int createTestSystem(JSONObject param) {
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String verName = param.getString("verName");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			JSONArray planList = (JSONArray) param.get("plan");
			Integer review = param.getInt("review");
			Map<String, JSONArray> cycReq = new HashMap<String, JSONArray>();
			Map<String, JSONArray> planReq = new HashMap<String, JSONArray>();
			JSONArray verReq = new JSONArray();

			//检索需求
			JSONObject plan = null,cyc;
			JSONArray cycList,reqList;
			for(int h =0;h<planList.size();h++){
				plan = (JSONObject) planList.get(h);
				cycList = (JSONArray) plan.get("cycList");

				if(cycList != null && cycList.size() > 0){
					for(int g = 0;g<cycList.size();g++){
						cyc = (JSONObject) cycList.get(g);
						reqList = (JSONArray) cyc.get("reqList");
						if(reqList != null && reqList.size() > 0){
							//检索出需求节点下的所有需求

							reqList = getRequirement(reqList,conn,projectId);


							cycReq.put(cyc.getString("name"), reqList);
							if(planReq.containsKey(plan.getString("name"))){
								JSONArray list1 = planReq.get(plan.getString("name"));
								// Union without duplicates: [a, b] merged with [b, c] becomes [a]
								// after removeAll and then [a, b, c].
								list1.removeAll(reqList);
								list1.addAll(reqList);
								planReq.put(plan.getString("name"), list1);
							}
							else{
								planReq.put(plan.getString("name"),reqList);
							}
						}
					}
				}
			}

			// The version receives the union of every plan's requirements.
			for(String key:planReq.keySet()){
				JSONArray list = planReq.get(key);
				verReq.removeAll(list);
				verReq.addAll(list);
			}

			// Version names must be unique among top-level plans; isPlanExists with tier '' checks
			// three-character tiers.
			boolean bol = isPlanExists(conn, verName,0,"",projectId);
			if(!bol){

				//创建版本
				TestPlan plan1 = new TestPlan();
				plan1.setPlanName(verName);
				plan1.setCreatedUser(userName);
				plan1.setCreatedDate(StringUtil.getNowDate());
				plan1.setPlanType(1);

				//添加计划并创建主结点
				String[] tmp = addPlan(plan1,projectId, conn);
				int pkId = Integer.valueOf(tmp[0]);
				String ver_tier = tmp[1];

				//版本需求
				if(pkId > 0 && verReq.size() > 0)
					addVersionReq(pkId,verName,verReq,projectId,conn);


				TestPlan plan2;
				if(pkId > 0){
					//创建计划
					int setGroupId = 0;
					for(int p = 0;p<planList.size();p++){
						JSONObject pitem = (JSONObject) planList.get(p);
						plan2 = new TestPlan();
						plan2.setPlanName(pitem.getString("name"));
						plan2.setCreatedUser(userName);
						plan2.setCreatedDate(StringUtil.getNowDate());
						plan2.setPlanType(2);
						plan2.setTier(ver_tier);
						String[] cycTmp = addPlan(plan2, projectId,conn);
						int planId = Integer.valueOf(cycTmp[0]);
						//计划关联需求

						reqList = planReq.get(pitem.getString("name"));
						if(reqList != null && planId > 0){
							if(reqList.size()>0)
							addPlanReq(planId,pitem.getString("name"),reqList,projectId,conn);
						}

						if(planId > 0){
							//创建周期
							cycList = (JSONArray) pitem.get("cycList");
							if(cycList != null && cycList.size() > 0){
								for(int g = 0;g<cycList.size();g++){
									JSONObject citem = (JSONObject) cycList.get(g);
									TestPlanCycle planCycle = new TestPlanCycle();
									planCycle.setPlanId(planId);
									planCycle.setName(citem.getString("name"));
									// A date that fails to parse is logged and leaves that cycle
									// date unset; the cycle is still created.
									try {
										planCycle.setStartDate(StringUtil.getDbTimestamp(citem.getString("cycleStartDate")));
										planCycle.setEndDate(StringUtil.getDbTimestamp(citem.getString("cycleEndDate")));
									} catch (ParseException e) {
										log.error(e.getMessage());
										e.printStackTrace();
									}
									planCycle.setCycleState(0);
									planCycle.setCycleType(1);
									planCycle.setParentId(0);

									planCycle.setCreatedUser(userName);
									planCycle.setCreatedDate(StringUtil.getNowDate());
									int cycId = this.addPlanCycle(planCycle, projectId, conn);
								}
							}
						}
					}
				}
				conn.commit();
				return 0;
			}
			else{
				return 1;
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			this.connRollBack(conn);
			return -1;
		}finally{
			closeSession(null, null, conn, session);
		}
	}


	//更新计划关联用例状态
	private void updateCaseState(String tableName,Integer projectId,int type,Connection conn) throws SQLException{

		// Marks the cases of a set table as run_state 1 and resets the set's case_state to 0. With
		// type 1, cases already in run_state 2 are left as they are.
		PreparedStatement pstmt = null;
		String sql = "update allcase acase,allset_set aset set run_state = 1," +
					 "aset.case_state = 0 where acase.project_id = aset.project_id and acase.table_name =aset.table_name" +
					 " and aset.table_name = ?" +
					 " and aset.project_id = ?";
		try{
			if(type == 1)
				sql += " and acase.run_state != 2";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2,projectId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 更新周期状态
	 */
	private void updateCycleState(Integer cycleSetId,Integer stateValue,Connection conn,Integer projectId) throws SQLException{
		// Sets the state of the cycle that owns the given cycle set; stateValue is inlined into
		// the SQL.
		PreparedStatement pstmt = null;
		StringBuilder sql = new StringBuilder();
		sql.append("update plan_cycle set cycle_state = ");
		sql.append(stateValue);
		sql.append(" where pk_id = (select cycle_Id from plan_cycle_set where pk_id = ?)");
		try{
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 更新周期集状态
	 */
	private void updatePlanCycleSetState(Integer cycleSetId,Connection conn,Integer projectId) throws SQLException{
		// Sets cycle_state 1 on one cycle set.
		PreparedStatement pstmt = null;
		String sql = "update plan_cycle_set set cycle_state = 1 where pk_id = ?";
		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	//插入测试计划关联用例到用例手工库baseinfo表中
	private void copyCaseToHandRun(Map<String,HandleTestCase> handCaseMap,Integer projectId,Connection conn) throws SQLException{
		//批量导入testcase基本信息表中
		insertHandleTest(handCaseMap.values(),conn,projectId);

		//批量导入步骤
		insertStepBath(handCaseMap,projectId,conn);

	}

	//批量导入测试步骤到测试步骤基本信息表中
	private void insertStepBath(Map<String,HandleTestCase> htcMap,Integer projectId,Connection conn) throws SQLException{

		// Copies the manual test steps of the given case tables into mcm_case_steps_baseinfo.
		// Table names are queried in OR lists of up to 1000 per statement, so 2500 names give
		// queries of 1000, 1000 and 500. Each step is tied to the new case id that htcMap holds
		// for its table name, trimmed for the lookup. The inserts are flushed every 100.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuilder paramSql = new StringBuilder()
		. append("select contant,seq,expected_result,description,table_name from ")
		. append("manualcase where project_id=")
		. append(projectId);
		try{
			List<HandleTestStep> list = new ArrayList<HandleTestStep>();
			HandleTestStep ht = null;


			StringBuilder valueSql = new StringBuilder("");
			List<String> tableNames = new ArrayList<String>();
			Set<String> keySet = htcMap.keySet();
			int count = 0;
			for(String _tableName : keySet){
				if (valueSql.length() > 0){
		            valueSql.append(" OR ");
		        }
				valueSql.append("table_name=?");
				tableNames.add(_tableName);
		        count++;
		        // At every 1000 names the accumulated query runs and the lists are reset.
		        if (count % 1000 == 0) {
		        	pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
		        	for(int i = 0;i<tableNames.size();i++){
		        		pstmt.setString(i + 1, tableNames.get(i));
		        	}
		        	rset = pstmt.executeQuery();
		        	while(rset.next()){
		        		ht = new HandleTestStep();
		        		String tableName = rset.getString("table_name");
		        		//获取发布到手工库测试计划产生的唯一编号
		        		String caseId = htcMap.get(tableName.trim()).getCaseid();
						ht.setCaseId(caseId);
						ht.setCaseSteps(rset.getString(1));
						ht.setCaseExpectedResult(rset.getString(3));
						ht.setCaseStepsSeq(rset.getInt(2));
						ht.setDescription(rset.getString(4));

						list.add(ht);
		        	}

		            valueSql.delete(0, valueSql.length());
		            tableNames.clear();
		            count = 0;
		        }
			}
			// The remaining names, fewer than 1000, are queried here.
			if(count >0){
				pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
				for(int i = 0;i<tableNames.size();i++){
					pstmt.setString(i + 1, tableNames.get(i));
				}
	        	rset = pstmt.executeQuery();
	        	while(rset.next()){
	        		ht = new HandleTestStep();
	        		String tableName = rset.getString("table_name");
	        		//获取发布到手工库测试计划产生的唯一编号
	        		String caseId = htcMap.get(tableName.trim()).getCaseid();
					ht.setCaseId(caseId);
					ht.setCaseSteps(rset.getString(1));
					ht.setCaseExpectedResult(rset.getString(3));
					ht.setCaseStepsSeq(rset.getInt(2));
					ht.setDescription(rset.getString(4));
					list.add(ht);
	        	}
			}

			String sql = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result,description) values (?,?,?,?,?)";
			count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestStep _ht : list){
				pstmt.setString(1, _ht.getCaseId());
				pstmt.setString(2, _ht.getCaseSteps());
				pstmt.setInt(3, _ht.getCaseStepsSeq());
				pstmt.setString(4, _ht.getCaseExpectedResult());
				pstmt.setString(5, _ht.getDescription());
				pstmt.addBatch();
				count++;
	            if (count % 100 == 0) {
	                pstmt.executeBatch();
	            }
			}
			pstmt.executeBatch();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	//批量导入testcase到测试用例基本信息表中
	private void insertHandleTest(Collection<HandleTestCase> htcList,Connection conn,Integer projectId) throws SQLException{

		// Inserts one row per case into mcm_case_baseinfo by position: columns 6 and 7 are null
		// dates, and 11 and 12 null text. Flushed every 30 rows.
		PreparedStatement pstmt = null;
		String sql = "insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try{
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestCase htc : htcList){
				pstmt.setString(1, htc.getCaseid());
				pstmt.setString(2, htc.getCaseusername());
				pstmt.setString(3, htc.getCasename());
				pstmt.setString(4, htc.getVersion());
				pstmt.setInt(5, htc.getCasestate());
				pstmt.setDate(6,null);
				pstmt.setDate(7,null);
				pstmt.setString(8,htc.getPlanid());
				pstmt.setString(9, htc.getGroupsetname());
				pstmt.setString(10,htc.getTablename());
				pstmt.setString(11,null);
				pstmt.setString(12,null);
				pstmt.setString(13, htc.getDescription());
				pstmt.setString(14, htc.getPrecondition());
				pstmt.setInt(15, htc.getSourceCaseId());
				pstmt.addBatch();
				count++;
	            if (count % 30 == 0) {
	                pstmt.executeBatch();
	            }
			}
			pstmt.executeBatch();
			log.debug(sql);
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	//关联时定期执行日期
	public void insertRunPlanDate(List<String[]> caseList,Integer projectId,Integer cycleId,String userName,Connection conn) throws SQLException {
			//	关闭自动提交
			conn.setAutoCommit(false);

			// Adds one cycle_case row per case. The case id is element 2 of each array, the pk_id
			// slot in the [name, table, pk_id] arrays that getCaseClazz builds. runState is 0, the
			// expected run date is today as yyyy-MM-dd, and the added time is now. Auto-commit was
			// switched off on the caller's connection just before.
			PreparedStatement pstmt = null;
			String sql = "insert into cycle_case(cycleId,caseId,runState,projectId,expectRunTime,addTime) values(?,?,?,?,?,?)";
			try{
			    java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
			    String date=df.format(new java.util.Date());

			    java.text.SimpleDateFormat nowDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    String now=nowDate.format(new java.util.Date());

				pstmt = conn.prepareStatement(sql);
				for(int i = 0 ;i<caseList.size();i++){
					pstmt.setInt(1,cycleId);
					pstmt.setInt(2, Integer.parseInt(caseList.get(i)[2]));
					pstmt.setInt(3, 0);
					pstmt.setInt(4, projectId);
					pstmt.setString(5, date);
					pstmt.setString(6, now);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				log.debug(sql);
			}catch(SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				log.error(e.getMessage());
				throw e;
			}finally{
				closeSession(null, pstmt, null, null);
			}
		}

	//遍历考查节点项下所有的用例
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String setName,Integer type,Connection conn,String runID)throws SQLException{
		// Returns the cases of the sets whose set_name is tableName, each given a new UUID case id
		// and runID as plan id. Cases whose table name already appears as demand_id for that run
		// are left out, so copying twice does not duplicate. With type 1, cases in run_state 2 are
		// skipped. The map is keyed by table name, so a later row with the same table replaces an
		// earlier one.
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try{
			//查询用例信息
			StringBuffer sql = new StringBuffer().
			append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition").append(" from allcase acase inner join ").
			append(" (select table_Name from allset_set where project_id = ? and set_name = ?) aset ").
			append(" on acase.table_name = aset.table_name where acase.project_id = ?");


			if(type == 1){
				sql.append(" and acase.run_state != 2");
			}

			sql.append(" and acase.table_name not in(select demand_id from mcm_case_baseinfo where group_run_id=?)");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);

				pstmt.setString(4, runID);


			rset = pstmt.executeQuery();
			while(rset.next()){
				HandleTestCase hcase = new HandleTestCase();
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(runID);
				handCaseMap.put(hcase.getTablename(), hcase);
			}
			return handCaseMap;
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	//遍历考查节点项下所有的用例
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String planId,String setName,Integer type,Connection conn)throws SQLException{
		// Same selection without excluding cases already copied; it also reads the creator into
		// caseusername and uses planId as the plan id.
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try{
			//查询用例信息
			StringBuffer sql = new StringBuffer().
			append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition,created_User").append(" from allcase acase inner join ").
			append(" (select table_Name from allset_set where project_id = ? and set_name = ?) aset ").
			append(" on acase.table_name = aset.table_name where acase.project_id = ?");


			if(type == 1){
				sql.append(" and acase.run_state != 2");
			}

				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);



			rset = pstmt.executeQuery();
			while(rset.next()){
				HandleTestCase hcase = new HandleTestCase();
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(planId);
				hcase.setCaseusername(rset.getString(9));
				handCaseMap.put(hcase.getTablename(), hcase);
			}
			return handCaseMap;
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * Returns the run id of a cycle set, or null when it has not been run.
	 */
	public String checkSetIsRun(Integer cycleId,Connection conn,Integer projectId) throws SQLException{
		String runId = null;
		PreparedStatement pstmt =null;
		ResultSet rset = null;
		String sql = "select run_id from mcm_run_baseinfo where cycle_Set_Id = ?";
		try{

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				runId = rset.getString(1);
			}

		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}

	//获取需求下的所有需求
	private JSONArray getRequirement(JSONArray reqList,Connection conn,Integer projectId) throws SQLException{
		// Expands selected tree nodes into the requirements under them whose default6 (test type)
		// is '2'. Each node adds 'tier like ?' bound to its tier plus '%', so it matches itself
		// and its descendants. Example: tiers '001' and '004' give 'tier like ? or tier like ?'
		// bound to '001%' and '004%'. Each hit becomes {id, tier, reqName}.
		JSONArray list = new JSONArray();

		JSONObject reqItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		StringBuffer sb = new StringBuffer();

		for(int i = 0;i<reqList.size();i++){
			if(sb.length()>0){
				sb.append(" or ");
			}
			sb.append("tier like ?");
		}

		try{
			StringBuilder sql = new StringBuilder("select rqid,tier,`name` from requirement where default6 = '2' and project_id = ? and (").append(sb).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i = 0;i<reqList.size();i++){
				JSONObject item = (JSONObject) reqList.get(i);
				pstmt.setString(i + 2, String.valueOf(item.get("tier")) + "%");
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				reqItem = new JSONObject();
				reqItem.put("id", rset.getInt(1));
				reqItem.put("tier", rset.getString(2));
				reqItem.put("reqName", rset.getString(3));

				list.add(reqItem);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	//用例关联时添加周期集
	private synchronized int addSetToCycle(Integer cycId,String setName,String set_Name,String userName,Integer projectId,Connection conn) throws SQLException{

		// Adds a cycle set with cycle_state 0 and returns its generated key, or 0 when none comes
		// back.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = "insert into plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)";
			pstmt= conn.prepareStatement(sql);
			pstmt.setInt(1,cycId);
			pstmt.setString(2,setName);
			pstmt.setString(3,set_Name);
			pstmt.setInt(4, 0);
			pstmt.setString(5, userName);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.setInt(7, projectId);
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			int keyVal;
			if(rset.next()){
				keyVal = rset.getInt(1);
			}else{
				return 0;
			}

			return keyVal;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * Returns the cases bound to the given requirements as [name, table name, pk_id], with the ids
	 * inlined as an OR list. An empty list returns an empty result without querying.
	 */
	private List<String[]> getCaseClazz(JSONArray reqList, Integer projectId,Connection conn) throws SQLException{
		List<String[]> caseList = new ArrayList<String[]>();
		String[] caseItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try{
			if(reqList.size()>0){
				JSONObject obj = null;
				StringBuffer sb = new StringBuffer();
				for(int i = 0; i<reqList.size();i++){
					obj = (JSONObject) reqList.get(i);

					if(sb.length() > 0)
						sb.append(" or ");
					sb.append(" ac.RQID = ").append(obj.getInt("id"));
				}
				StringBuilder sql = new StringBuilder("select ac.`NAME`,ac.TABLE_NAME,ac.pk_id from allcase as ac INNER JOIN where ac.project_id = ").
									append(projectId).append(" and(").append(sb).append(")");
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseItem = new String[]{rset.getString("name"),rset.getString("table_Name"),rset.getString("pk_id")};
					caseList.add(caseItem);
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}

		return caseList;
	}
	/**
	 * As getCaseClazz, but only for cases with AUDITING_STATE 2; review is not used.
	 */
	private List<String[]> getCaseClazzForReview(JSONArray reqList, Integer projectId,Connection conn, Integer review) throws SQLException{
		List<String[]> caseList = new ArrayList<String[]>();
		String[] caseItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			if(reqList.size()>0){
				 JSONObject obj = null;
				StringBuffer sb = new StringBuffer();
				for(int i = 0;i < reqList.size();i++){
					obj = (JSONObject) reqList.get(i);
					if(sb.length()>0)
						sb.append(" or ");
					sb.append(" ac.RQID = ").append(obj.getInt("id"));
				}
				StringBuilder sql = new StringBuilder("select ac.`NAME`,ac.TABLE_NAME,ac.pk_id from allcase as ac where ac.AUDITING_STATE=2 and ac.project_id = ")
				.append(projectId)
				.append(" and(")
				.append(sb)
				.append(")");

				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseItem = new String[]{
							rset.getString("name"),rset.getString("table_Name"),rset.getString("pk_id")
					};
					caseList.add(caseItem);
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}

	/**
	 * Creates a leaf set row at level 1. Its table name is 'Set' plus an id from the local counter
	 * 'set_allset', so id 42 gives 'Set42'. Returns [generated key or '-1', table name].
	 */
	private String[] addLeaf(String name, Integer projectId, String userName, Integer parentId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String[] result = new String[2];
		result[0] = "-1";
		try{
			int pkId =this.increaseTranIndex("set_allset", projectId, conn);
			String tableName = new StringBuilder("Set").append(pkId).toString();
			result[1] = tableName;
			String sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,created_user,created_date,parent_id,level) values (?,?,?,?,?,?,?,1)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, name);
			pstmt.setString(3, name);
			pstmt.setString(4, tableName);
			pstmt.setString(5, userName);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.setInt(7, parentId);
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				result[0] = rset.getString(1);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return result;
	}

	/**
	 * Per-project counter kept in arcsysindex on the caller's connection: it reads idx, stores
	 * idx+1 and returns it, so idx 9 gives 10. With no row it inserts 1 and returns 1.
	 * Synchronized on this instance only.
	 */
	private synchronized int increaseTranIndex(String property, int projectId, Connection conn) throws SQLException{
		Statement stmt = null;
		String sqlstr  = null;
		ResultSet rset = null;
		try{
			log.debug("获取bugNewId.........当前线程 ID 是："+Thread.currentThread().getName()+" | 当前时间  ID 是："+new Date().getTime());
			stmt = conn.createStatement();
			sqlstr = new StringBuilder("select idx from arcsysindex where project_Id=")
			.append(projectId)
			.append(" and name = '")
			.append(property)
			.append("'").toString();
			rset = stmt.executeQuery(sqlstr);
			if(rset!=null&&rset.next()){
				int idx = rset.getInt(1);
				sqlstr = new StringBuilder("update arcsysindex set idx = ")
				.append(++idx)
				.append(" where project_Id = ")
				.append(projectId)
				.append(" and name = '")
				.append(property)
				.append("'").toString();
				stmt.execute(sqlstr);
				return idx;
			}else{
				sqlstr = new StringBuilder("insert into arcsysindex values (")
				.append(projectId)
				.append(",'")
				.append(property)
				.append("',1)").toString();
				stmt.execute(sqlstr);
				return 1;
			}
		}finally{
			closeSession(rset, stmt, null, null);
		}
	}

	/**
	 * Creates a top-level group row (parent 0, level 0, empty name) and returns its generated key,
	 * or -1.
	 */
	private Integer addGroup(String name,String userName, Integer projectId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer groupId = -1;
		try{
			String sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,created_User,created_date,parent_id,level) values (?,?,'',?,?,0,0)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, name);
			pstmt.setString(3, userName);
			pstmt.setString(4, StringUtil.getNow1());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				groupId = rset.getInt(1);
			}
		}finally{
			closeSession(rset, pstmt,null, null);
		}
		return groupId;
	}

	/**
	 * 
	 * @param parentId
	 * @param projectId
	 * @param name
	 * @param oldName
	 * @param type 0:文件夹
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private boolean isSetNameExist(Integer parentId, Integer projectId, String name, String oldName, int type, Connection conn) throws SQLException{
		// True when a set named name exists under parentId; type 0 compares group_name and any
		// other type compares name. A non-blank oldName is excluded, for renames. Renaming A to B
		// gives 'name = ? and name <> ? and parent_id = ?' bound to B, A and the parent, which is
		// why parentId moves to position 3.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			if(type==0){
				sqlstr.append("select count(*) from ").append("allset where group_name = ?");
				if(!"".equals(oldName.trim()))
					sqlstr.append(" and group_name <> ?");
			}else{
				sqlstr.append("select count(*) from ").append("allset where name = ?");
				if(!"".equals(oldName.trim()))
					sqlstr.append(" and name <> ?");
			}
			sqlstr.append(" and parent_id=?");

			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, name);
			if(!"".equals(oldName.trim())){
				pstmt.setString(2, oldName);
				pstmt.setInt(3, parentId);
			}else{
				pstmt.setInt(2, parentId);
			}
			rset = pstmt.executeQuery();

			if(rset.next()&&rset.getInt(1)>0)
				return true;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return false;
	}

	/**
	 * 需求加入到计划中去
	 * @param pkId
	 * @param planName
	 * @param reqList
	 * @param conn
	 * @throws SQLException 
	 */
	private void addPlanReq(Integer pkId,String planName,JSONArray reqList, Integer projectId,
			Connection conn) throws SQLException {
		// Links requirements to a plan, each with version '1.0', teststate 1 and zero planned and
		// spent hours; the requirement id is bound as a string.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into plan_req (project_id,plan_id,plan_name,"
				+ "req_id,req_name,req_version_number,teststate,planhours,hours) values(?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, planName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.setInt(8, 0);
				pstmt.setInt(9, 0);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}

	/**
	 * 需求加入到版本中去
	 * @param pkId
	 * @param verName
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void addVersionReq(Integer pkId, String verName,
			JSONArray reqList, Integer projectId, Connection conn) throws SQLException {
		// Links requirements to a version, each with version number '1.0' and teststate 1.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into plan_version_req (project_id,version_id,version_name,"
				+ "req_id,req_name,req_version_number,teststate) values(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, verName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.addBatch();
			}
            pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}
	
    /**
     * Adds a cycle and returns its generated key, or -1 when none comes back.
     */
    private Integer addPlanCycle(TestPlanCycle planCycle, Integer projectId,Connection conn) throws SQLException{
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	int pk_id = -1;
    	try{
    		String sqlstr = "insert into plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) values (?,?,?,?,?,?,?,?,?,?)";
    		log.debug(sqlstr);
    		pstmt = conn.prepareStatement(sqlstr);
    		pstmt.setInt(1, planCycle.getPlanId());
    		pstmt.setString(2, planCycle.getName());
    		pstmt.setTimestamp(3, planCycle.getStartDate());
    		pstmt.setTimestamp(4, planCycle.getEndDate());
    		pstmt.setString(5, planCycle.getDescription());
    		pstmt.setInt(6, planCycle.getCycleType());
    		pstmt.setInt(7, planCycle.getCycleState());
    		pstmt.setString(8, planCycle.getCreatedUser());
    		pstmt.setDate(9, planCycle.getCreatedDate());
    		pstmt.setInt(10, planCycle.getParentId());
    		pstmt.execute();
    		rset = pstmt.getGeneratedKeys();
    		if(rset.next()){
    			pk_id = rset.getInt(1);
    		}
    	}finally{
    		closeSession(rset, pstmt, null, null);
    	}
    	return pk_id;
    }

	/**
	 * Inserts a plan with a tier from getPlanTier: a version (type 1) at top level, any other type
	 * under plan.getTier(). The tier is also set on the bean. Returns [generated key or '-1',
	 * tier]; default4 is fixed at 0.
	 */
	private synchronized String[] addPlan(TestPlan plan, Integer projectId,
			Connection conn) throws SQLException {
		String[] result = new String[2];
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		result[0] = "-1";
		try{
			String tier = "000";
			if(plan.getPlanType()==1){
				//分组
				tier = getPlanTier("testplan","",conn,projectId);
			}else{
				//叶子
				tier = getPlanTier("testplan",plan.getTier(),conn,projectId);
			}
			plan.setTier(tier);

			String sqlstr = "insert into testplan (project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,default1,default2,default3,default4) values (?,?,?,?,?,?,?,?,?,?,?,?,0)";
			log.debug(sqlstr);
			result[1] = tier;
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setDate(7, plan.getCreatedDate());
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				result[0] = rset.getString(1);
			}
		}finally{
			closeSession(rset, pstmt,null, null);
		}
		return result;
	}

	/**
	 * True when a plan named planName exists among the children of tier (tier + '___'), where tier
	 * '' means the top level. With pkId 0 any match counts; otherwise a row with that pk_Id is the
	 * plan itself and does not count.
	 */
	private boolean isPlanExists(Connection conn, String planName,
			Integer pkId, String tier, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			String sqlstr = "select pk_Id from testplan where project_Id =? and name = ? and tier like ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			pstmt.setString(3, tier.concat("___"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				// a row other than the plan itself means the name is taken
				if(pkId==0 || pkId!=rset.getInt(1)){
					flag = true;
					break;
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}

	/**
	 * 操作模块树
	 */
	@Override
	public int addModuleItem(JSONObject param) {
		// Adds a module tree node and returns its generated id. A node with the same name under
		// the same parent gives -1, and an SQL error gives 0. Type '3' also stores cycle start and
		// end dates. Auto-commit is on.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Integer id = 0;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			
			StringBuffer sql = new StringBuffer("select id from ")
			.append("testSystemModule where `name` = ? and parentId = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, param.getString("name"));
			ps.setInt(2, param.getInt("parentId"));
			rs = ps.executeQuery();
			if(rs.next()){
				return id = -1;
			}
			sql.delete(0, sql.length());
			if(param.getString("type").equals("3")){
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId,cycleStartDate,cycleEndDate) values (?,?,?,?,?)");
				ps = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.setString(4, param.getString("cycleStartDate"));
				ps.setString(5, param.getString("cycleEndDate"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}else{
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId) values (?,?,?)");
				ps = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}
		}
		catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		finally{
			closeSession(rs, ps, conn, session);
		}
		return id;
	}
	
	/**
	 * Loads every module and builds the tree in memory. Each item gets as children all items whose
	 * parentId equals its id, and items with parentId 0 are returned as roots through
	 * JSONArray.fromObject. Example: A(0), B(A) and C(B) yield one root A containing B containing
	 * C. The linking compares every pair, so its cost grows with the square of the module count.
	 * param is not used.
	 */
	@Override
	public JSONArray loadModuleTree(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TestModule item = null;
		List<TestModule> tmpList = new ArrayList<TestModule>();
		try{
			List<TestModule> list = new ArrayList<TestModule>();
			session = openSession();
			conn = session.connection();
			String sql = "select * from testSystemModule";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				item = new TestModule();
				item.setId(rs.getInt("id"));
				item.setName(rs.getString("name"));
				item.setType(rs.getInt("type"));
				item.setParentId(rs.getInt("parentId"));
				if(rs.getInt("type")==3){
					item.setCycleStartDate(rs.getString("cycleStartDate"));
					item.setCycleEndDate(rs.getString("cycleEndDate"));
				}
				list.add(item);
			}
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);
				for (int y = 0; y < list.size(); y++) {
					TestModule tmpItem = list.get(y);
					if (tmpItem.getParentId()!=0 && tmpItem.getParentId() == item.getId()) {
						item.addChildren(tmpItem);
					}
				}
			}
			for (int x=0;x<list.size();x++) {
				item = list.get(x);
				if (item.getParentId()==0) {
					tmpList.add(item);
				}
			}	
		}finally
		{
			closeSession(rs, ps, conn, session);
		}
		return JSONArray.fromObject(tmpList);
	}

	/**
	 * Deletes modules by the 'id' field of each object in 'ids', in one transaction; child modules
	 * are not deleted here. Returns 0, or -1 on SQL error.
	 */
	@Override
	public int deleteModule(JSONObject param) {
		Integer projectId = param.getInt("projectId");
		JSONArray ids = (JSONArray) param.get("ids");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from testsystemmodule where id =?";
			ps = conn.prepareStatement(sql);
			JSONObject obj;
			for (int i = 0; i < ids.size(); i++) {
				obj = (JSONObject) ids.get(i);
				ps.setInt(1, obj.getInt("id"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, ps, conn, session);
		}
		return 0;
	}

	/**
	 * Changes the person responsible for a requirement. If the new value differs from
	 * oldPrincipal_User, it also writes a history row labelled 负责人 (person in charge). One history
	 * id is reserved first, whether or not it is used. Returns 0, or -1 on SQL error.
	 */
	@Override
	public int updatePrincipalUser(JSONObject param) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		try {
			int pkId = sysdao.increaseTranLenIndex("reqhis", 1,param.getInt("project_id"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update requirement set principal_User = ? where RQID = ? and PROJECT_ID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("principal_User"));
			pstmt.setString(2, param.getString("RQID"));
			pstmt.setString(3, param.getString("project_id"));
			pstmt.executeUpdate();
			//更新需求历史记录
			String p_user = param.getString("oldPrincipal_User");
			if (!p_user.equals(param.getString("principal_User"))) {
				int i = 1;
				sql = "insert into tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(i++, pkId);
				pstmt.setInt(i++, param.getInt("project_id"));
				pstmt.setString(i++, "负责人");
				pstmt.setString(i++, param.getString("oldPrincipal_User"));
				pstmt.setString(i++, param.getString("principal_User"));
				pstmt.setString(i++, param.getString("userName"));
				pstmt.setDate(i++, StringUtil.getNowDate());
				pstmt.setInt(i++, param.getInt("RQID"));
				pstmt.execute();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return 0;
	}
	
	/**
	 * Returns review records with non-zero status, where type 1 means requirement, 2 case and 3
	 * scene, and reqId is the id of that object. Status 1 becomes 已审核 (approved) and 2 becomes 已拒绝
	 * (rejected). Reviewer ids are resolved to 'login【name】'.
	 */
	@Override
	public JSONArray loadReqReviewDetail(int type, int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = null;
		String sqlReq = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_req_review WHERE `status`!=0 and fk_rq_id = ? AND PROJECT_ID = ?";
		String sqlCase = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_allcase_review WHERE `status`!=0 and fk_case_id = ? AND PROJECT_ID = ?";
		String sqlPlan = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_scene_review WHERE `status`!=0 and fk_scene_id = ? AND PROJECT_ID = ?";
		switch (type) {
		case 1:
			sql = sqlReq;
			break;
		case 2:
			sql = sqlCase;
			break;
		case 3:
			sql = sqlPlan;
			break;
		}
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				json = new JSONObject();
				if(rs.getInt("status")==1){
					json.put("desState", "已审核");
				}else if(rs.getInt("status") == 2){
					json.put("desState", "已拒绝");
				}
				json.put("reviewer",getUserNameByid(rs.getInt("reviewer"),conn));
				json.put("reviewTime",rs.getTimestamp(3).toLocaleString());
				json.put("result", rs.getString("default1"));
				jsonArr.add(json);
			}
		} finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	/**
	 * Returns 'login【name】' for a user id, or null when the user is unknown or the query fails.
	 */
	private String getUserNameByid(int userId,Connection conn){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT login_id,user_name FROM sys_user WHERE id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getString(1)+"【"+rs.getString(2)+"】";
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rs, ps, null, null);
		}
		return null;
	}

	/**
	 * Returns detail rows for the given requirement ids. Example: ids {5, 9} add ' and (rqid = ?
	 * or rqid = ?)', with the project bound at 1 and the ids from 2. Created and modified times
	 * are cut to 19 characters, and the creator and last mender are shown as 'login【name】' through
	 * two joins on sys_user.
	 */
	public JSONArray loadReq(String[] idArr, String projectId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder().
		append("select rqid,name,default5,rq_state,priority,created_user,created_date,rq_last_modifieddate,rq_last_mender,review,su1.user_name user_name1,su2.user_name user_name2 from requirement ").
		//加入创建者名字和修改者名字的显示
		append("left join sys_user su1 on su1.login_id=created_user ").
		append("left join sys_user su2 on su2.login_id=rq_last_mender ").
		append("where project_id = ?").toString();
		String str = "";
		JSONArray jsonArr = new JSONArray();
		try {
			if (idArr != null) {
				for (String reqId:idArr) {
					if (!"".equals(str)) {
						str +=" or rqid = ?";
					} else {
						str +=" and (rqid = ?";
					}
				}
			}
			// Closes the parenthesis opened for the first id; with no id there is nothing to load.
			if ("".equals(str)) {
				return jsonArr;
			}
			str += ")";
			sql += str;
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, projectId);
			if (idArr != null) {
				for (int i = 0; i < idArr.length; i++) {
					pstmt.setString(i + 2, idArr[i]);
				}
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
					JSONObject json = new JSONObject();
					json.put("rqid", rset.getInt("rqid"));
					json.put("name",rset.getString("name"));
					json.put("reqNumber",rset.getString("default5"));
					json.put("reqState", rset.getInt("rq_state"));
					json.put("priority", rset.getInt("priority"));
					json.put("createdUser", rset.getString("created_user")+"【"+rset.getString("user_name1")+"】"); // 创建人[名字]
					json.put("createdDate", rset.getString("created_date").substring(0, 19));
					// 最后修改时间，截取到秒
					json.put("rq_last_modifieddate", rset.getString("rq_last_modifieddate").substring(0, 19));
					json.put("rq_last_mender",rset.getString("rq_last_mender")+"【"+rset.getString("user_name2")+"】");// 修改者[名字]
					json.put("review", rset.getString("review"));
					jsonArr.add(json);
			}
			return jsonArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * 查询当前用户的 列定制 信息--（单独列）
	 * 
	 */
	@Override
	public JSONObject loadUserColumns(JSONObject json) {
		// Reads a user's column customization for one project and list type; the comma-separated
		// base and attribute column lists come back as arrays. flag is true even when no row
		// exists, and then no column lists are returned. On failure flag is false and errorInfo is
		// set.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String type = json.getString("type");
		String sql = "select sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			if(rset.next()){
				returnJson.put("userId", rset.getString("sysUserId"));
				if(rset.getString("BaseColumnsNumber") != null && !rset.getString("BaseColumnsNumber").equals("")){
					String[] arr = rset.getString("BaseColumnsNumber").split(",");
					returnJson.put("BaseColumnsNumber", arr);
				}
				System.out.println("***********"+rset.getString("AttributeColumnsNumber"));
				if(rset.getString("AttributeColumnsNumber") != null && !rset.getString("AttributeColumnsNumber").equals("")){
					String[] attArr = rset.getString("AttributeColumnsNumber").split(",");
					returnJson.put("AttributeColumnsNumber", attArr);
				}
				returnJson.put("projectId", rset.getString("projectId"));
			}
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "查询用户定制需求显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 添加 列定制 信息（单独列）
	 * 
	 */
	@Override
	public JSONObject saveUserColumns(JSONObject json) {
		// Saves column customization: it updates the user's row for the project and type, or
		// inserts one, then commits and echoes the lists back as arrays, or '' when empty.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String ids = json.getString("ids");
		String attIds = json.getString("attIds");
		String type = json.getString("type");
		
		String selectSql = "select sysUserId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			String sql = "";
			if(rset.next()){
				sql = "update columns_user set BaseColumnsNumber = ?,AttributeColumnsNumber = ? where sysUserId = ? and projectId = ? and type = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, ids);
				pstmt.setString(2, attIds);
				pstmt.setString(3, userId);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}else{
				sql = "insert into columns_user (sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId,type) values (?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, userId);
				pstmt.setString(2, ids);
				pstmt.setString(3, attIds);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}
			
			pstmt.executeUpdate(); // 执行添加定制列信息
			conn.commit();
			returnJson.put("flag", true);
			if(ids != null && !ids.equals("")){
				String[] arr = ids.split(",");
				returnJson.put("ids", arr);
			}else{
				returnJson.put("ids", "");
			}
			if(attIds != null && !attIds.equals("")){
				String[] attArr = attIds.split(",");
				returnJson.put("attIds", attArr);
			}else{
				returnJson.put("attIds", "");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加用户定制显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/*
	 * 用例管理菜单，取消某个需求关联的用例
	 */
	public void cancleRelatedCase(JSONObject param) throws SQLException {
		// Detaches all cases of a requirement by setting RQID to -1 in allcase and in
		// sceneallcase. Auto-commit is on, so each update commits on its own.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Integer projectId = param.getInt("projectId");
		Integer reqId = param.getInt("reqId");
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			String sql = "update allcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql = "update sceneallcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}


	/**
	 * 需求管理/任务管理模块功能 获取列表显示的需求各个字段的内容
	 * 
	 * @param param
	 *            项目id
	 * @return
	 */
	public JSONArray loadDataGrid(JSONObject param) throws SQLException {
		// Describes the columns of the requirement list for its filter UI, in a fixed order. Id,
		// name and code are free input (type 1). Creator, principal and last mender offer the
		// project's members as options, followed by the created date. State and priority offer
		// options from tx_pklistmemo, and the last modified date comes last. Each option is {key:
		// 'login【name】' or label, value: stored value}.
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		JSONArray returnObj = new JSONArray();
		param.getInt("projectId");
		try {
			session = this.openSession();
			conn = session.connection();
			JSONObject jsonObj = null;
			// 列表字段：需求id、需求名称、default5
			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.rqId");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.name");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.default5");
			returnObj.add(jsonObj);

			JSONObject created_user = new JSONObject();
			JSONObject josnObj = null;
			JSONArray created_user_arr = new JSONArray();

			JSONObject principal_User = new JSONObject();
			JSONArray principal_user_arr = new JSONArray();

			JSONObject lastMender = new JSONObject();
			JSONObject lastMenderUser = new JSONObject();
			JSONArray lastMender_user_arr = new JSONArray();

			String sql = "SELECT DISTINCT su.login_id,su.user_name from sys_user su "
					+ " INNER JOIN sys_user_role sur on sur.user_id = su.id  where sur.project_id = "
					+ param.getInt("projectId");
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// Each member is offered under three fields, with a separate object created for each
			// list.
			while (rs.next()) {
				josnObj = new JSONObject();
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				created_user_arr.add(josnObj);

				// 负责人
				josnObj = new JSONObject();
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				principal_user_arr.add(josnObj);

				// 最后修改者
				lastMender = new JSONObject();
				lastMender.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				lastMender.put("value", rs.getString("login_id"));
				lastMender_user_arr.add(lastMender);
			}
			created_user.put("value", created_user_arr);
			created_user.put("column_name", "r.created_User");
			returnObj.add(created_user);
			// 负责人
			principal_User.put("value", principal_user_arr);
			principal_User.put("column_name", "r.principal_User");
			returnObj.add(principal_User);
			// 最后修改者
			lastMenderUser.put("value", lastMender_user_arr);
			lastMenderUser.put("column_name", "r.RQ_LAST_MENDER");
			returnObj.add(lastMenderUser);

			JSONObject create_date = new JSONObject();
			create_date.put("name", "");
			create_date.put("type", 1);
			create_date.put("column_name", "r.created_date");
			returnObj.add(create_date);
			// 需求状态列表项
			JSONObject reqStateField = new JSONObject();
			JSONObject reqState = null;
			JSONArray reqStateArr = new JSONArray();
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_state'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				reqState = new JSONObject();
				reqState.put("key", rs.getString("tx_desc"));
				reqState.put("value", rs.getString("tx_value"));
				reqStateArr.add(reqState);
			}
			reqStateField.put("value", reqStateArr);
			reqStateField.put("column_name", "r.RQ_STATE");
			returnObj.add(reqStateField);
			// 优先级列表项
			JSONObject reqPriorityField = new JSONObject();
			JSONObject req_priority = null;
			JSONArray req_priority_arr = new JSONArray();
			conn = session.connection();
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_priority'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				req_priority = new JSONObject();
				req_priority.put("key", rs.getString("tx_desc"));
				req_priority.put("value", rs.getString("tx_value"));
				req_priority_arr.add(req_priority);
			}
			reqPriorityField.put("value", req_priority_arr);
			reqPriorityField.put("column_name", "r.PRIORITY");
			returnObj.add(reqPriorityField);

			// 最后修改日期
			JSONObject lastModifiedDate = new JSONObject();
			lastModifiedDate.put("name", "");
			lastModifiedDate.put("type", 1);
			lastModifiedDate.put("column_name", "r.RQ_LAST_ModifiedDate");
			returnObj.add(lastModifiedDate);
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnObj;
	}

	/**
	 * Returns the cases bound to a requirement as {caseId, caseName, auditing_state, createdUser
	 * 'login【name】', createdDate}.
	 */
	public JSONArray loadCases(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql ="SELECT pk_id,name,auditing_state,"
				+ "created_User,created_Date,s.user_name from allcase a "
				+ "left join sys_user s on s.login_id=a.created_User " 
				+ " where a.RQID = ? and a.PROJECT_ID = ?";
		
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("caseId", rs.getInt("pk_id"));
				json.put("caseName", rs.getString("name"));
				json.put("auditing_state", rs.getInt("auditing_state"));
				json.put("createdUser", rs.getString("created_User")+"【"+rs.getString("user_name")+"】");
				json.put("createdDate", rs.getString("created_Date"));
				jsonArr.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Returns the tasks linked to a requirement. The duration keeps its integer part, so '8.5'
	 * gives '8', and dates keep their first 10 characters.
	 */
	public JSONArray loadTasks(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = "select pr.name,pr.original_duration,pr.expect_start_date,pr.expect_complete_date "
				+ " from pm_task_plan pr inner join pm_task_requirement_plan pt ON pr.id = pt.task_id "
				+ " where pt.req_id = ? and pt.project_id = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("taskName", rs.getString("name"));
				json.put("originalDuration", rs.getString("original_duration").split("\\.")[0]);
				json.put("expectStartDate", rs.getString("expect_start_date").substring(0, 10));
				json.put("expectCompleteDate", rs.getString("expect_complete_date").substring(0, 10));
				array.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return array;
	}

	/**
	 * Sets the review state of each listed requirement in one transaction, flushing every 100
	 * rows. It rolls back and rethrows on SQL error, and always returns null.
	 */
	public JSONObject updateReqReviewForTask(JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "UPDATE requirement SET REVIEW = ? where rqid=? AND PROJECT_ID = ?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONObject josnObject = null;
			JSONArray reqs = param.getJSONArray("reqIds");
			String projectId = param.getString("projectId");
			String state = param.getString("state");
			ps = conn.prepareStatement(sql);
			int i = 0;
			for (Object object : reqs) {
				// 批量更新需求评审状态，每100条执行一次
				josnObject = (JSONObject) object;
				ps.setString(1, state);
				ps.setString(2, josnObject.getString("id"));
				ps.setString(3, projectId);
				ps.addBatch();
				i++;
				if (i % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		return null;
	}

	/**
	 * 保存需求用途点
	 */
	@Override
	public boolean saveUsePoint(JSONObject param) {
		// Synchronizes a requirement's use points with the submitted detail list in one
		// transaction. Rows not among the submitted non-zero ids are deleted, entries with id 0
		// are inserted, and the rest are updated by id. A review state of 2 is then reset to 0.
		// Returns false after rolling back on any error.
		int projectID = param.getInt("projectId");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONArray usePointList = null;
			StringBuffer sb = new StringBuffer();
			// Builds ' id <> 12 and id <> 15' from the ids being kept. Example: detail [{id 0},
			// {id 12}] deletes every use point of the requirement except 12, inserts the new one
			// and updates 12. A detail of '[]' deletes them all.
			if (!"[]".equals(param.getString("detail"))) {
				usePointList = JSONArray.fromObject(param.getString("detail"));
				for (int i = 0; i < usePointList.size(); i++) {
					JSONObject jsonObj = usePointList.getJSONObject(i);
					if (jsonObj.getInt("id") != 0) {
						if (sb.length() > 0) {
							sb.append(" and ");
						}
						sb.append(" id <> ").append(jsonObj.getInt("id"));
					}
				}
			}
			String sql = new StringBuilder("delete from REQUIREMENT_USEPOINT where rqid=?").append(" AND PROJECT_ID = ").append(projectID).toString();
			if (sb.length() > 0) {
				sql = sql.concat(" and (").concat(sb.toString()).concat(")");
			}
			ps = conn.prepareStatement(sql);
			ps.setString(1, param.getString("rqId"));
			ps.execute();
			if (!"[]".equals(param.getString("detail"))) {
				List<String> useList = new ArrayList<String>();
				sql = "insert into REQUIREMENT_USEPOINT (USENAME,USEREMARK,RQID , PROJECT_ID) values(?,?,?,?)";
				ps = conn.prepareStatement(sql);
				for (int i = 0; i < usePointList.size(); i++) {
					JSONObject jsonObj = usePointList.getJSONObject(i);
					if (jsonObj.getInt("id") == 0) {
						ps.setString(1, jsonObj.getString("useName"));// 用途点名称
						ps.setString(2, jsonObj.getString("useRemark"));// 用途点备注
						ps.setInt(3, param.getInt("rqId"));
						ps.setInt(4, projectID);
						ps.addBatch();
						// Inserted entries are removed from the list, with i-- so the next one is
						// not skipped; what remains are the existing use points to update.
						usePointList.remove(i--);
					}
				}
				ps.executeBatch();
				if (usePointList != null && usePointList.size() > 0) {
					sql = new StringBuilder("update REQUIREMENT_USEPOINT set USENAME=?,USEREMARK = ? where id = ? AND  PROJECT_ID = ").append(projectID).toString();
					ps = conn.prepareStatement(sql);
					for (int i = 0; i < usePointList.size(); i++) {
						JSONObject jsonObj = usePointList.getJSONObject(i);
						ps.setString(1, jsonObj.getString("useName"));// 用途点名称
						ps.setString(2, jsonObj.getString("useRemark"));// 用途点备注
						ps.setInt(3, jsonObj.getInt("id"));// 用途点ID
						ps.addBatch();
						useList.add(jsonObj.getString("id"));
					}
					ps.executeBatch();
				}
			}
			// 检查需求评审状态
			sql = "select REVIEW from requirement where project_id = ? and rqid = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectID);
			ps.setInt(2, param.getInt("rqId"));
			rset = ps.executeQuery();	
			if (rset.next() && rset.getInt(1) == 2) {
				// 评审状态为2时重置为0
			    sql = "update requirement set REVIEW = 0 where project_id = ? and rqid = ?";	
				ps = conn.prepareStatement(sql);
				ps.setInt(1, projectID);
				ps.setInt(2, param.getInt("rqId"));
				ps.execute();
			}
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
				log.error(e1.getMessage());
			}
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			this.closeSession(rset, ps, conn, session);
		}
		return true;
	}
	
	
	
}
