/*
 * Maintains a project's test case tree in MySQL. Groups and cases are rows of allcase, placed by
 * parent_id and by a tier string whose prefixes mark whole subtrees. A case also carries a table
 * name such as "Set42", which keys its rows in allcase_set, allcase_set_io, allcase_set_dep,
 * allcase_set_io_outparam and manualcase. Most public methods open a Hibernate session, take its
 * JDBC connection, run SQL built against the schema returned by setDatabase, and close everything
 * in a finally block; writers turn auto-commit off and commit once. Scene creation runs
 * parparePkIdObject first, then a chain of private insert helpers that share one connection and
 * one commit.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.Factory.TCDAOFactroy;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;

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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.hibernate.mapping.AttriButeProject;
import java.util.Properties;
import javax.sql.DataSource;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import java.util.Vector;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolRelationBean;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;
import com.lormeria.cbod.flex.tcd.util.TCUtil;
import java.util.Collection;

/**
 * ALLTABLE, username and sysdao are used here but declared in TestDAO, and so are helpers such as
 * removeLeaf, addDepend, getTier and closeSession. Because ALLTABLE and username are assigned
 * through this object, a value set by one call, such as username in removeCase, is seen by later
 * calls on the same instance.
 */
public class TestCaseDAO extends TestDAO implements ITestCaseDAO{

	Logger log = Logger.getLogger(TestCaseDAO.class);

	/** 用例列表的客户端条件可用的字段：列表读出的用例列 */
	private static final List<String> CASE_LIST_FIELDS = Arrays.asList("pk_id", "name", "created_user", "table_name", "description");
	
	/**
	 * Fetched from its factory when the object is built and kept for the object's lifetime.
	 * getAllCaseParamsFromDefine hands it a fresh session before each use.
	 */
	private IRuntimeDAO rtDao =  DSDAOFactory.getInstance().getRuntimeDAO();
	/**
	 * Used by addManualCase, which passes its own connection so that the step base info is written
	 * inside the same transaction as the manual steps.
	 */
	private IRunListDAO runListDAO = McDAOFactory.getInstance().getRunListDAO();
	/**
	 * Supplies the id counters and the bulk insert helpers used on the scene creation path, from
	 * parparePkIdObject through createCaseParam.
	 */
	private TCDAOFactroy tcDaoFactory = TCDAOFactroy.getInstance();
	
	/**
	 * ALLTABLE is the base name that queries extend with "_set", "_set_dep" or "_set_io". While it
	 * holds "allcase", the "allset" branch in queryCaseComParamInfo is not taken.
	 */
	public TestCaseDAO(){
		ALLTABLE = "allcase";
	}

	/**
	 * Returns one level of the case tree, or a project-wide name search, as JSON rows. The base
	 * select on allcase is wrapped twice: first with scene data, then with requirement data. Rows
	 * are sorted by tier, so siblings come back in tree order.
	 */
	@Override
	public JSONArray loadCaseTree(JSONObject param) throws Exception {
		JSONArray jsonArr = new JSONArray();
	    PreparedStatement pstmt =null;
	    ResultSet rSet= null;
	    StringBuffer sqlstr = new StringBuffer();
	    Connection conn = null;
		Session session = null;
		try {
			Integer projectId =  param.getInt("projectId");
			session = openSession();
            conn = session.connection();
	    	sqlstr.append("SELECT pk_id,"
	    			+ "project_Id,"
	    			+ "fk_scene_id,"
					+ "group_name,"
					+ "name,"
					+ "table_name,"
					+ "version,"
					+ "description,"
					+ "auditing_state,"
					+ "precondition,"
					+ "level,"
					+ "tier,"
					+ "case_req_impact,"
					+ "parent_id "
					+"from ").append(setDatabase(projectId)).append(".allcase where project_id=").append(param.getInt("projectId"));
	    	// When StringUtil.checkIsNull reports queryStr as null, only direct children of
	    	// parentId are listed. Otherwise the parent filter is dropped and names are searched
	    	// across the whole project, at every depth.
	    	if(StringUtil.checkIsNull(param.getString("queryStr")) ){
				sqlstr.append(" and parent_id = ").append(param.getInt("parentId"));
	    	}else{
	    		sqlstr.append(" and (name like ?)");
	    	}

	    	// The level filter is optional. When level is present it narrows both the tree listing
	    	// and the name search.
	    	if (param.containsKey("level")) {
	    		sqlstr.append(" and level=").append(param.getInt("level"));
	    	}
	    	
	    	// The base select becomes derived table a. It is joined to tc_req_Scene for scene_name
	    	// and fk_req_id, and that result is joined to requirement for its name and id. The
	    	// left joins keep cases with no scene or requirement; their extra columns come back
	    	// null.
	    	String sqlScene = "select a.*,b.scene_name,b.fk_req_id from (" + sqlstr.toString() + ") a left join " + setDatabase(projectId) + ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
	    	String sqlReq = "select a.*,b.name ReqName,b.RQID reqID from (" + sqlScene + ") a left join " + setDatabase(projectId) + ".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id";
	    	sqlReq += " order by tier";
	    	log.info(sqlReq);
	    	// The only possible placeholder is the name pattern. It exists only in search mode, so
	    	// the listing query runs with no bound values.
	    	pstmt = conn.prepareStatement(sqlReq);
	    	if(!StringUtil.checkIsNull(param.getString("queryStr"))){
				// The pattern matches the text anywhere in the name, so "log" finds both "login"
				// and "catalog".
				pstmt.setString(1, "%" +param.getString("queryStr")+ "%");
			}
	    	log.info(sqlstr);
	    	rSet = pstmt.executeQuery();
			JSONObject json;
	    	while (rSet.next()) {
	    		json = new JSONObject();
	    		json.put("id", rSet.getInt("pk_id"));
	    		json.put("fkSceneId", rSet.getString("fk_scene_id"));
	    		json.put("group_name", rSet.getString("group_name"));
	    		json.put("name", rSet.getString("name"));
	    		json.put("table_name", rSet.getString("table_name"));
	    		json.put("version", rSet.getString("version"));
	    		json.put("description", rSet.getString("description"));
					json.put("auditing_state", rSet.getInt("auditing_state"));
	    		json.put("precondition", rSet.getString("precondition"));
	    		json.put("level", rSet.getString("level"));
	    		json.put("sceneName", rSet.getString("scene_name"));
	    		json.put("reqID", rSet.getString("reqID"));
	    		json.put("reqName", rSet.getString("ReqName"));
	    		json.put("tier", rSet.getString("tier"));
	    		// getInt reads a null case_req_impact or parent_id as 0, so a root node reports
	    		// parentId 0 when its parent_id is null.
	    		json.put("reqImpact", rSet.getInt("case_req_impact"));
	    		json.put("parentId", rSet.getInt("parent_id"));
				jsonArr.add(json);
			}
		}
		catch (Exception ex) {
			// The message is logged and the exception rethrown; the finally block still releases
			// the result set, statement, connection and session.
			log.error(ex.getMessage());
			throw ex;
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}


	/**
	 * Returns one page of level-1 rows together with the total count. The count query runs first,
	 * and when it finds nothing the page query is skipped. Both queries share the same appended
	 * condition text and the same bound values, so total and rows describe the same filter.
	 */
	@Override
	public JSONObject loadCaseList(JSONObject param) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONArray jsonArr = new JSONArray();
	    PreparedStatement pstmt =null;
	    ResultSet rSet= null;
	    StringBuffer sqlstr = new StringBuffer();
	    Connection conn = null;
		Session session = null;
		try {
			Integer projectId =  param.getInt("projectId");
			Integer end = param.getInt("pageSize");
			// currentPage is 1-based and becomes a row offset. With pageSize 20 and currentPage 3,
			// start is 40, and the LIMIT below returns rows 41 to 60.
			Integer start = (param.getInt("currentPage") -1)* end;
			// 客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			// The returned text is appended directly after the project filter. The entries in
			// values are bound at positions 1 to n, so values must hold exactly one entry for each
			// placeholder in that text.
			String queryStr = MakeHql.bindCondition(param.getString("queryStr"), CASE_LIST_FIELDS, values);
			session = openSession();
            conn = session.connection();
	    	sqlstr.append("SELECT count(pk_id) from ").
	    		append(setDatabase(projectId)).
	    		append(".allcase where level=1 and project_id=").
	    		append(param.getInt("projectId")).
	    		append(queryStr);
	    	if (param.containsKey("tier")) {
	    		// The tier filter is a prefix match. "001" matches "001", "001002" and every
	    		// deeper tier that starts with it.
	    		sqlstr.append(" and (tier like ?) ");
	    	}
	    	
	    	pstmt = conn.prepareStatement(sqlstr.toString());
	    	for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
	    	if (param.containsKey("tier")) {
	    		// The tier pattern always comes after the condition values, so its index is
	    		// values.size() + 1. With two condition values it is bound at 3.
	    		pstmt.setString(values.size() + 1, param.getString("tier") + "%");
	    	}
	    	rSet = pstmt.executeQuery();
	    	int total = 0;
	    	// A count without GROUP BY returns a single row, so total ends up as that count.
	    	while(rSet.next()){
	    		total = rSet.getInt(1);
	    	}
	    	returnJson.put("total", total);
	    	// With no matching rows, the method returns success with an empty rows array before
	    	// preparing the page query. The finally block still closes what was opened.
	    	if(total == 0){
	    		returnJson.put("success", true);
	    		returnJson.put("rows", jsonArr);
	    		return returnJson;
	    	}else{
	    		sqlstr.delete(0,sqlstr.length());
	    	}
	    	// The page query repeats the count's filters and adds a left join to bug_table.
	    	// COUNT(id) per grouped pk_id gives the number of linked bugs, which is 0 for a case
	    	// with none. Bugs with project_id -1 are excluded by the join condition.
	    	sqlstr.append("SELECT pk_id,name,created_User,table_name,ac.VERSION,ac.DESCRIPTION,COUNT(id) count from ").
	    		append(setDatabase(projectId)).
	    		append(".allcase ac ").
	    		append("LEFT JOIN ").
	    		append(setDatabase(projectId)).
	    		append(".bug_table ON pk_id=fk_case_id and bug_table.project_id<>-1 where level=1 and ac.project_id=").
	    		append(param.getInt("projectId")).
	    		append(queryStr);
	    	if (param.containsKey("tier")) {
	    		sqlstr.append(" and (tier like ?) ");
	    	}
	    	// LIMIT takes start as the offset and end (the page size) as the row count, so end is
	    	// a length, not a final index.
	    	sqlstr.append(" GROUP BY pk_id limit ").append(start).append(",").append(end);
	    	
	    	// A second statement is prepared, so the same bindings are applied again in the same
	    	// order.
	    	pstmt = conn.prepareStatement(sqlstr.toString());
	    	for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
	    	if (param.containsKey("tier")) {
	    		pstmt.setString(values.size() + 1, param.getString("tier") + "%");
	    	}
	    	log.info(sqlstr);
	    	rSet = pstmt.executeQuery();
			JSONObject json;
	    	while (rSet.next()) {
	    		json = new JSONObject();
	    		json.put("id", rSet.getInt("pk_id"));
	    		json.put("name", rSet.getString("name"));
	    		json.put("createUserName", rSet.getString("created_User"));
	    		json.put("table_name", rSet.getString("table_name"));
	    		// connectUsecaseNum carries the per-case bug count from the join above, read as a
	    		// string.
	    		json.put("connectUsecaseNum", rSet.getString("count"));
	    		json.put("version", rSet.getString("ac.VERSION"));
	    		json.put("description", rSet.getString("ac.DESCRIPTION"));
				jsonArr.add(json);
			}
	    	returnJson.put("success", true);
	       
	    	returnJson.put("rows", jsonArr);
		}
		catch (Exception ex) {
			// success is set to false, but the exception is rethrown, so no object is returned on
			// failure.
			returnJson.put("success", false);
			log.error(ex.getMessage());
			throw ex;
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * Works like loadCaseTree, but leaves out cases whose pk_id already appears as case_source_id
	 * in the given run. Exceptions are only logged, so the caller always receives an array.
	 */
	@Override
	public JSONArray loadCaseTreeByRunId(JSONObject param){
		JSONArray jsonArr = new JSONArray();
	    PreparedStatement pstmt =null;
	    ResultSet rSet= null;
	    StringBuffer sqlstr = new StringBuffer();
	    Connection conn = null;
		Session session = null;
		// database is computed before the try, so a non-numeric projectId throws
		// NumberFormatException to the caller instead of being logged below.
		String database = setDatabase(Integer.parseInt(param.getString("projectId")));
		try {
			Integer projectId =  param.getInt("projectId");
			session = openSession();
            conn = session.connection();
            
            // cases of the project that are not yet part of the given run
            sqlstr.append("select a.* from ").append(database).append(".allcase a ").
	            append("LEFT JOIN (SELECT b.* from ").append(database).append(".mcm_case_baseinfo b INNER JOIN ").
	            append(database).append(".mcm_run_baseinfo c on c.RUN_ID = b.GROUP_RUN_ID where c.RUN_ID = ?").
	            append(")d on a.pk_id = d.case_source_id where d.case_source_id is null");
	    	if (StringUtil.checkIsNull(param.getString("queryStr"))) {
	    		sqlstr.append(" and a.parent_id = ").append(param.getInt("parentId"));
	    	} else {
	    		sqlstr.append(" and (a.name like ?)");
	    	}
	    	if (param.containsKey("level")) {
	    		
	    		// level is concatenated as an int read through getInt, so only a number can enter
	    		// the SQL here.
	    		sqlstr.append(" and a.level=").append(param.getInt("level"));
	    	}
	    	
	    	String sqlScene = "select a.*,b.scene_name,b.fk_req_id from (" + sqlstr.toString() + ") a left join " + setDatabase(projectId) + ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
	    	String sqlReq = "select a.*,b.name ReqName,b.RQID reqID from (" + sqlScene + ") a left join " + setDatabase(projectId) + ".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id";
	    	sqlReq += " order by tier";
	    	log.info(sqlReq);
	    	pstmt = conn.prepareStatement(sqlReq);
	    	// runId sits in the innermost subquery, which comes first in the final SQL text, so it
	    	// always takes placeholder 1. The name pattern, when present, takes 2.
	    	pstmt.setString(1, param.getString("runId"));
	    	if(!StringUtil.checkIsNull(param.getString("queryStr"))){
				pstmt.setString(2, "%" +param.getString("queryStr")+ "%");
			}
	    	log.info(sqlstr);
	    	rSet = pstmt.executeQuery();
			JSONObject json;
	    	while (rSet.next()) {
	    		json = new JSONObject();
	    		json.put("id", rSet.getInt("pk_id"));
	    		json.put("fkSceneId", rSet.getString("fk_scene_id"));
	    		json.put("group_name", rSet.getString("group_name"));
	    		json.put("name", rSet.getString("name"));
	    		json.put("table_name", rSet.getString("table_name"));
	    		json.put("version", rSet.getString("version"));
	    		json.put("description", rSet.getString("description"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
	    		json.put("precondition", rSet.getString("precondition"));
	    		json.put("level", rSet.getString("level"));
	    		json.put("sceneName", rSet.getString("scene_name"));
	    		json.put("reqID", rSet.getString("reqID"));
	    		json.put("reqName", rSet.getString("ReqName"));
	    		json.put("tier", rSet.getString("tier"));
	    		json.put("reqImpact", rSet.getInt("case_req_impact"));
	    		json.put("parentId", rSet.getInt("parent_id"));
				jsonArr.add(json);
			}
		}
		catch (Exception ex) {
			// The error is logged and swallowed, so a failure returns the rows read so far,
			// possibly none.
			log.error(ex.getMessage());
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}
	
	
	/**
	 * Lists the direct children of parentId that have no scene link, meaning fk_scene_id is null
	 * or below 1, with id, name, level and tier. Both numbers are ints, so they are concatenated
	 * into the SQL.
	 */
	@Override
	public JSONArray getChildrenByParentId(int parentId, int projectId) throws Exception {
		JSONArray jsonArr = new JSONArray();
	    PreparedStatement pstmt =null;
	    ResultSet rSet= null;
	    StringBuffer sqlstr = new StringBuffer();
	    Connection conn = null;
		Session session = null;
		try {
			session = openSession();
            conn = session.connection();
	    	sqlstr.append("SELECT pk_id,name,level,tier from ").append(setDatabase(projectId)).append(".allcase where project_id=").append(projectId);
    		sqlstr.append(" and (fk_scene_id is null or fk_scene_id<1) and parent_Id=").append(parentId);
	    	log.info(sqlstr.toString());
	    	pstmt = conn.prepareStatement(sqlstr.toString());
	    	log.info(sqlstr);
	    	rSet = pstmt.executeQuery();
			JSONObject json;
	    	while (rSet.next()) {
	    		json = new JSONObject();
	    		json.put("id", rSet.getInt("pk_id"));
	    		json.put("name", rSet.getString("name"));
	    		json.put("level", rSet.getInt("level"));
	    		json.put("tier", rSet.getString("tier"));
				jsonArr.add(json);
			}
		}
		catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * Flattens every node under a tier prefix into maps, one per manual step row, and gives each
	 * row a backslash path built from its ancestors' names. Only rows that belong to a case are
	 * returned.
	 */
	@Override
	public List<HashMap<String, String>> outportdCaseByTier(Integer projectId, String tier, String parentPath) throws SQLException {
		// The session and connection are opened before the try, so they are only closed once the
		// try block has been entered.
		Session session = openSession();
		Connection conn = session.connection();
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    List<HashMap<String, String>> caseList = new ArrayList<HashMap<String, String>>();
	    try {
		    // The left join to manualcase yields one row per step, or a single row with null step
		    // fields for a node without steps. The "or mc.project_id is null" test keeps those
		    // rows. Ordering by parent_id, pk_id, seq keeps each case's steps together and in
		    // sequence.
		    String sql = "SELECT c.pk_id, c.table_name, c.name, c.parent_id," +
		    		"c.table_name, mc.seq, mc.contant, mc.table_name, mc.expected_result FROM "+ setDatabase(projectId) + ".allcase as c "+
		    		"left join "+ setDatabase(projectId) + ".manualcase as mc on c.table_name = mc.table_name "+
		    		"where c.project_id = ? and (mc.project_id = ? or mc.project_id is null)" +
		    		" and c.tier like ? order by c.parent_id,c.pk_id,mc.seq";
		    ps = conn.prepareStatement(sql);
		    ps.setInt(1, projectId);
		    ps.setInt(2, projectId);
		    ps. setString(3, tier + "%");
		    rs = ps.executeQuery();
		    // Maps each pk_id to its path so that children can extend it.
		    HashMap<Integer, String>  casePath = new HashMap<Integer, String>();
		    while(rs.next()) {
		    	HashMap<String, String> caseObj = new HashMap<String, String>();
		    	caseObj.put("id" , rs.getString("c.pk_id"));
			    caseObj.put("name", rs.getString("c.name"));
			    caseObj.put("caseTableName", rs.getString("c.table_name"));
			    caseObj.put("parentId", rs.getString("c.parent_id"));
			    caseObj.put("seq", rs.getString("mc.seq"));
			    caseObj.put("contant", rs.getString("mc.contant"));
			    caseObj.put("stepTableName", rs.getString("mc.table_name"));
			    caseObj.put("expResult", rs.getString("mc.expected_result"));
			    // A node whose parent has no entry yet starts a new path with its own name.
			    // Otherwise the parent's path is extended, so parent path "A" and name "b" give
			    // "A\b". Rows are ordered by parent_id, not by depth, so a parent must already
			    // have appeared for its path to be used.
			    if(!casePath.containsKey(rs.getInt("parent_id"))) {
			    	caseObj.put("path", rs.getString("name"));
			    }else {
			    	caseObj.put("path", casePath.get(rs.getInt("parent_id")) + "\\" +rs.getString("name"));
			    }
			    // Each step row of the same case stores the same path again, which leaves the
			    // result unchanged.
			    casePath.put(rs.getInt("pk_id"), caseObj.get("path"));
			    // Group rows have no case table name and are left out of the result. Their paths
			    // stay in casePath for their descendants.
			    if((caseObj.get("caseTableName") != null) && !caseObj.get("caseTableName").equals("")){
			    	caseList.add(caseObj);
			    }
		    }
	    } finally {
	    	closeSession(rs, ps, conn, session);
	    }
		return caseList;
	}



/**
 * Lists the members of a set and enriches each one. A member of type -1 gets a fixed state. Any
 * other member gets its component dependencies and, when recorded, a refresh state. The single
 * Statement is shared with queryDependCom and getCaseDepends.
 */
@Override
public JSONArray queryTestCaseDepend(JSONObject param) throws SQLException {
	JSONArray jsonArr = null;
	Statement stmt = null;
	ResultSet rSet = null;
	Connection conn = null;
	Session session = null;
	try {
		session = openSession();
        conn = session.connection();
		stmt = conn.createStatement();
		// queryDependCom always returns an array, possibly empty, so the enrichment below runs
		// whenever the query succeeds.
		jsonArr = queryDependCom(stmt, param);
		if(jsonArr != null){
			// The refresh states are read for the set with object type 4, the same code
			// addDependCom uses when it records a member. Keys are the component id followed by
			// the member name, so id 12 and "login" give "12login".
			Map<String, Integer> stateMap = getRefleshState(param.getString("tableName"), 4,conn,param.getInt("projectId"));
			int size = jsonArr.size();
			for(int i = 0; i < size; i++){
				JSONObject json = jsonArr.getJSONObject(i);
				if(json.getInt("type") == -1){
					json.put("stateDepend", IFINALNAME.refleshStates[2]);
				}else{
					// getCaseDepends receives the shared stmt, so its query runs on the same
					// connection.
					json.put("comDepends", getCaseDepends(json.getString("case_name"), param.getString("tableName"), DEP_TYPE.DEPEND, stmt, param.getInt("projectId")));
					String key = json.getString("fk_com_id").concat(json.getString("case_name"));
					if(stateMap.get(key) != null){
						// The stored number indexes IFINALNAME.refleshStates. A member with no
						// entry in stateMap gets no stateDepend key at all.
						json.put("stateDepend", IFINALNAME.refleshStates[Integer.parseInt(stateMap.get(key).toString())]);
					}
				}
			}
			return jsonArr;
		}
	}finally{
		closeSession(rSet,stmt, conn, session);
	}
	return jsonArr;
}

/**
 * Builds the parameter view of a set's members. Expected values and output assignments are read
 * from allcase_set_io_outparam first. Then each member's type-4 io row is split into fields, and
 * each field is labeled as input, output or check point. The result map holds sceneComInfo, either
 * "" or an array of members that have fields.
 */
@Override
public Map<String, Object> queryCaseComParamInfo(JSONObject param) throws SQLException {
	JSONObject json = new JSONObject();
	ResultSet rs = null;
	PreparedStatement pstmt = null;
	Map<String, Object> map = new HashMap<String,Object>();
	// With ALLTABLE "allcase" this is "allcase_set_io".
	String table = ALLTABLE.concat("_set_io");
	Session session = null;
	Connection conn = null;
	try {
		session = openSession();
        conn = session.connection();
		int projectId = param.getInt("projectId");
		// caseId is required in the request even though it is not used for the query
		param.getInt("caseId");
		String tableName = param.getString("tableName");
		map.put("sceneComInfo", "");
		StringBuffer sqlstr = new StringBuffer();
		Map<String,String> expectValue = new HashMap<String,String>();
		// Type 2 rows hold expected values keyed by their full name. A field is matched later when
		// this name equals the io row's name plus "." plus the field name.
		sqlstr.append("select name,value from ").append(setDatabase(projectId))
		.append(".allcase_set_io_outparam where project_id = ? and type = ? and set_name = ?");
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, 2);
		pstmt.setString(3, tableName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			expectValue.put(rs.getString(1), rs.getString(2));
		}
		// The first statement and result set are closed by hand because the variables are reused;
		// only the last pair reaches closeSession.
		pstmt.close();
		rs.close();
		sqlstr.delete(0, sqlstr.length());
		List<String> outList = new ArrayList<String>();
		Map<String,List<String>> outParam = new HashMap<String,List<String>>();
		// Type 1 rows are outputs. Their assign text is cut at the first and at the last dot, so
		// "login.out.token" gives name "login" and paramField "token".
		sqlstr.append("select SUBSTRING_INDEX(assign,'.',1) name,SUBSTRING_INDEX(assign,'.',-1) paramField,value paramValue from ").
		append(setDatabase(projectId)).append(".allcase_set_io_outparam where project_id = ? and type = ? and set_name = ?");
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, 1);
		pstmt.setString(3, tableName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String str = rs.getString(2);
			// Fields are grouped by name, so two rows for "login" end up as one list holding both
			// fields.
			if(outParam.containsKey(rs.getString(1))){
				outList = outParam.get(rs.getString(1));
			}else{
				outList = new ArrayList<String>();
			}
			outList.add(str);
			outParam.put(rs.getString(1), outList);
		}
		sqlstr.delete(0, sqlstr.length());
		// Both branches select the type-4 io rows whose name prefix before the first dot equals
		// the member's CASE_NAME, ordered by the member's wl_action. Only the second branch also
		// selects sequence and orders by it.
		if("allset".equals(ALLTABLE)){
			sqlstr.append("select io.name,SUBSTRING_INDEX(io.name,'.',-1) sourceName,io.value,io.description,io.assign,SUBSTRING_INDEX(io.name,'.',1) caseName from ").
			append(setDatabase(projectId)).append(".").
			append(table).append(" io INNER JOIN ").
			append(setDatabase(projectId)).append(".allcase_set s on io.set_name = s.table_name").
			append(" where io.project_Id=").append(projectId).
			append(" and io.set_Name = ?").
			append(" and io.type = ").append(4).
			append(" and SUBSTRING_INDEX(io.name,'.',1) = s.CASE_NAME").
			append(" order by s.wl_action,caseName");
		}else{
			sqlstr.append("select io.name,SUBSTRING_INDEX(io.name,'.',-1) sourceName,io.value,io.description,io.assign,SUBSTRING_INDEX(io.name,'.',1) caseName ,io.sequence from ").
			append(setDatabase(projectId)).append(".").
			append(table).append(" io INNER JOIN ").
			append(setDatabase(projectId)).append(".allcase_set s on io.set_name = s.table_name").
			append(" where io.project_Id=").append(projectId).
			append(" and io.set_Name = ?").
			append(" and io.type = ").append(4).
			append(" and SUBSTRING_INDEX(io.name,'.',1) = s.CASE_NAME").
			append(" order by s.wl_action,caseName,sequence");
		}
		pstmt = conn.prepareStatement(sqlstr.toString());
		// The set name is the only bound value; projectId and the type 4 are concatenated as
		// numbers.
		pstmt.setString(1, tableName);
		rs = pstmt.executeQuery();
		JSONArray jsonArr = new JSONArray();
		while(rs.next()){
			json = new JSONObject();
			json.put("name", rs.getString("name"));//名称
			json.put("dataIndex", rs.getString("sequence"));//dataindex
			// description and value hold NUL-separated lists that are matched by position. split
			// drops trailing empty parts, so description "a\0b" with value "1\0" gives a=1 and b
			// with no value, which is passed to getStringValue1 as null.
			String[] field = rs.getString("description").split("\0");
			String[] value = rs.getString("value").split("\0");
			
			JSONArray childArr = new JSONArray();
			for(int i=0;i<field.length;i++){
				JSONObject childJson = new JSONObject();
				// An empty field name is skipped but still uses up its index, so the values for
				// later fields stay aligned.
				if(!"".equals(field[i])){
					childJson.put("id", rs.getString("name"));
					childJson.put("paramField", field[i]);//字段名
					childJson.put("paramValue", StringUtil.getStringValue1(i < value.length ? value[i] : null));//字段值
					childJson.put("sequence", i + 1);//顺序
					// A field starts as input. It becomes output if the member's output list names
					// it. It becomes a check point if an expected value exists, and that label
					// wins over output.
					childJson.put("typeValue", "入参");
					if(outParam.containsKey(rs.getString("name"))){
						List<String> list = outParam.get(rs.getString("name"));
						if(list.contains(field[i])){
							childJson.put("typeValue", "出参");
						}
					}
					String key = rs.getString("name").concat(".").concat(field[i]);
					if(expectValue.containsKey(key)){
						childJson.put("typeValue", "校验点");
						childJson.put("expectValue", expectValue.get(key));
					}else{
						childJson.put("expectValue", "");
					}
					childArr.add(childJson);
				}
			}
			json.put("caseParams", childArr);//子项
			// A member whose fields are all empty gets no entry in the result.
			if(childArr.size() == 0){
				json = new JSONObject();
			}else{
				jsonArr.add(json);
			}
		}
		// sceneComInfo keeps the "" set at the start when no member has fields, so callers see an
		// empty string rather than an empty array.
		if(jsonArr.size() > 0){
			map.put("sceneComInfo", jsonArr);
		}
	} finally{
		closeSession(rs,pstmt,conn,session);
	}
	return map;
}

    /**
     * Lists the members of one set in wl_action order. The caller owns the statement. The left
     * join keeps a member whose component row is missing; its module and script fields then come
     * back null.
     */
    private JSONArray queryDependCom(Statement stmt, JSONObject param) throws SQLException {

        Integer projectId = param.getInt("projectId");
        JSONArray jsonArr = new JSONArray();
        ResultSet rs = null;
        StringBuffer sqlstr = new StringBuffer();
        sqlstr.append("SELECT a.case_name name,b.modulename protype,a.case_type type,a.case_role role,a.case_data data"
                    + ",a.wl_action wlaction,a.wl_case wlcase,a.description descrp,a.version ver"
                    + ",b.runnerid runnerid,b.scriptname,a.fk_com_id FROM "
                    + setDatabase(projectId)+".allcase_set")
                    .append(" a left join "+setDatabase(projectId)
                    +".component b on a.fk_com_id = b.pk_id and a.project_id=b.project_id")
                    .append(" where a.project_id=")
                    .append(param.getInt("projectId"))
                    .append(" and set_Name='")
                    // escape the value, it is placed inside a quoted SQL literal
                    .append(param.getString("tableName").replace("\\", "\\\\").replace("'", "''"))
                    .append("' order by wl_action");
        log.info("sql:" + sqlstr.toString());
        // The escaped set name is placed inside the SQL text itself. rs is closed here, but the
        // statement stays open for the caller, which goes on using it.
        rs = stmt.executeQuery(sqlstr.toString());
        while (rs != null && rs.next()) {
            JSONObject json = new JSONObject();
            json.put("case_name", rs.getString("name"));
            // The output type is always the constant 2, not the stored case_type column.
            json.put("type", 2);
            json.put("modulename", rs.getString("protype"));
            json.put("case_role", rs.getString("role"));
            json.put("version", rs.getString("ver"));
            json.put("description", rs.getString("descrp"));
            json.put("scriptName", rs.getString("scriptname"));
            // getInt reads SQL NULL as 0, so a member with no component row also gets -1 here.
            json.put("runnerid", rs.getInt("runnerid") == 0 ? -1 : rs.getInt("runnerid"));
            json.put("fk_com_id", rs.getInt("fk_com_id"));
            jsonArr.add(json);
        }
        rs.close();
        return jsonArr;
    }

    /**
     * Appends one member at the end of a set's execution order, then writes its arguments,
     * dependencies and refresh record. All of these are written on one connection and committed
     * together.
     */
    @Override
    public void addDependCom(Allcase acase, List<String> depends, List<Argument> ioList) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rset = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            Integer projectId = acase.getProjectId();
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            int wl_action = 0;
            // The new position is one past the set's current highest wl_action. When the set has
            // no members, MAX returns NULL, which getInt reads as 0, so the first member gets
            // position 1.
            String sqlstr = "select max(wl_action) from "+setDatabase(projectId)
                        +".allcase_set where project_Id = ? and table_name = ?";
            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, acase.getProjectId());
            stmt.setString(2, acase.getTableName());
            rset = stmt.executeQuery();
            // An aggregate without GROUP BY always returns exactly one row, so this branch always
            // runs.
            if (rset.next()) {
                wl_action = rset.getInt(1);
                wl_action++;
            }
            // The insert is positional, so the parameters must follow the table's column order.
            // The two literal zeros fill positions 12 and 14, and the table name is bound both at
            // 7 and at 12.
            sqlstr = "insert into "+setDatabase(projectId)+".allcase_set values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)";
            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, acase.getProjectId());
            stmt.setString(2, acase.getCaseName());
            stmt.setString(3, acase.getName());
            // Parameter 4 receives the constant 2, the same type that queryDependCom reports for
            // every member.
            stmt.setInt(4, 2);
            stmt.setString(5, acase.getDependRole());
            stmt.setString(6, "");
            stmt.setString(7, acase.getTableName());
            stmt.setInt(8, wl_action);
            stmt.setString(9, "");
            stmt.setString(10, "");
            stmt.setString(11, acase.getDescription());
            stmt.setString(12, acase.getTableName());
            stmt.setInt(13, acase.getFkComId());
            log.info(sqlstr);
            stmt.execute();

            // The arguments take the new member's wl_action as their sequence, tying them to this
            // position. A null ioList skips arguments entirely.
            if (ioList != null) {
                for (com.ralrivo.tc.testcase.Argument arg : ioList) {
                    arg.setSequence(wl_action);
                }
                addIoArg1(0, acase.getTableName(), acase.getProjectId(), conn, ioList);
            }
            // Dependencies and the refresh relation are written on the same connection, so the
            // commit below makes them visible together with the new member.
            addDepend(acase.getCaseName(), acase.getTableName(), acase.getProjectId(), conn, depends);
            // Object type 4 matches the code queryTestCaseDepend passes to getRefleshState, so the
            // new member's refresh record is found there.
            addRefleshRelation(acase.getTableName(), acase.getFkComId().toString(),
                acase.getCaseName(), 4, conn,acase.getProjectId());
            conn.commit();
        } catch (SQLException sex) {
            // A rollback undoes the member row and everything added for it in this call, then the
            // exception is rethrown.
            conn.rollback();
            throw sex;
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
    }

    /**
     * Updates the member row identified by oldName in the set, then replaces the member's
     * dependency and argument rows, all in one transaction. The new name, component, class, role
     * and description come from acase.
     */
    @Override
    public void updateDependCom(Allcase acase, String oldName, List<String> depends, List<Argument> ioList)
                throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // The WHERE clause uses oldName, so a rename is applied in place. If no row carries
            // oldName, nothing is updated, but the removals and inserts below still run.
            StringBuffer sqlstr = new StringBuffer()
                    .append("update "+setDatabase(acase.getProjectId())+".allcase_set "
                    + " set case_name=?,fk_com_id=?,case_clazz=?,case_role=?,description=?")
                    .append(" where project_id=? and case_name = ? and set_Name = ?");
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr.toString());
            stmt.setString(1, acase.getCaseName());
            stmt.setInt(2, acase.getFkComId());
            stmt.setString(3, acase.getName());
            stmt.setString(4, acase.getDependRole());
            stmt.setString(5, acase.getDescription());
            stmt.setInt(6, acase.getProjectId());
            stmt.setString(7, oldName);
            stmt.setString(8, acase.getTableName());
            stmt.execute();

            // Removal is keyed by oldName because the dependency and argument rows still carry the
            // name from before the update.
            List<String> caseNames = new ArrayList();
            caseNames.add(oldName);
            removeDepend(acase.getTableName(), caseNames, conn, acase.getProjectId());
            removeIoArg(4, acase.getTableName(), caseNames, conn, acase.getProjectId());
            // Dependencies are written under the new case name, so a rename moves them from
            // oldName to the new name.
            addDepend(acase.getCaseName(), acase.getTableName(), acase.getProjectId(), conn, depends);
            addIoArg(0, acase.getTableName(), acase.getProjectId(), conn, ioList);
            conn.commit();
        } catch (SQLException sex) {
            conn.rollback();
            throw sex;
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
    }

    /**
     * Rebuilds the arguments of the listed members. Their dependencies and io rows are removed
     * first, then each detail entry's argument list is re-added from comData, and finally the
     * set's refresh relation is updated, all under one commit.
     */
    @Override
    public void refleshDependCom(JSONObject param, List<String> caseNames,
                                 Map<Integer, List<Argument>> comData) throws SQLException {
        Statement stmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            JSONArray jsonArr = param.getJSONArray("detail");
            removeDepend(param.getString("tableName"), caseNames, conn, param.getInt("projectId"));
            removeIoArg(-1, param.getString("tableName"), caseNames, conn, param.getInt("projectId"));
            for (int i = 0; i < jsonArr.size(); ++i) {
                JSONObject json = jsonArr.getJSONObject(i);
                // comData is looked up by the entry's fk_com_id, so two entries with the same
                // component receive the same argument list.
                List<Argument> ioList = (List)comData.get(Integer.valueOf(json.getInt("fk_com_id")));

                addIoArg(4, param.getString("tableName"), param.getInt("projectId"), conn, ioList);
            }
            List<String> tableNameList = new ArrayList(1);
            tableNameList.add(param.getString("tableName"));
            // The refresh relation for this set is updated inside the same transaction as the
            // removals.
            updateRefleshRelation(tableNameList, null, caseNames,0, 4, stmt,param.getInt("projectId"));
            conn.commit();
        } catch (SQLException sex) {
            conn.rollback();
            throw sex;
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
    }

    /**
     * Replaces a case's manual steps. The precondition is updated and run_state reset to 0, all
     * existing steps are deleted, the new list is inserted as a batch, and the step base info is
     * written, followed by a commit.
     */
    @Override
    public void addManualCase(Allcase acase, List<ManualCase> steps, String userName) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        try {
            session = openSession();
            conn = session.connection();

            stmt = conn.createStatement();
            String sql = "update "+setDatabase(acase.getProjectId())
                +".allcase set precondition = ?, run_state = 0 where pk_id = ? and project_id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, acase.getPrecondition());
            pstmt.setInt(2, acase.getPkId());
            pstmt.setInt(3, acase.getProjectId());
            pstmt.executeUpdate();
            pstmt.close();

            // All existing steps of the case table are deleted before the insert, so the call
            // replaces the whole list. An empty steps list leaves the case with no steps.
            sql = "delete from "+setDatabase(acase.getProjectId())+".manualcase where table_Name =? and project_Id =?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, acase.getTableName());
            pstmt.setInt(2, acase.getProjectId());
            pstmt.execute();
            pstmt.close();

            sql = "insert into "+setDatabase(acase.getProjectId())
                    +".manualcase (seq,contant,project_id,table_name,expected_result,created_date,designer,precondition,description) values (?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < steps.size(); ++i) {
                // The index restarts for each row and must follow the column list of the insert
                // above.
                int count = 1;
                ManualCase mcase = (ManualCase)steps.get(i);
                // Steps are numbered 1 to n by list position, so any sequence already set on the
                // incoming ManualCase objects is not used.
                pstmt.setInt(count++, i + 1);
                pstmt.setString(count++, mcase.getStep());
                pstmt.setInt(count++, acase.getProjectId());
                pstmt.setString(count++, acase.getTableName());
                pstmt.setString(count++, mcase.getExpectedResult());
                pstmt.setTimestamp(count++, StringUtil.getNow());
                pstmt.setString(count++, userName);
                pstmt.setString(count++, acase.getPrecondition());
                pstmt.setString(count++, mcase.getDescription());
                pstmt.addBatch();
            }
            pstmt.executeBatch();

            // Step base info is written through the same connection, so the commit below covers it
            // as well.
            this.runListDAO.addMcmCaseStepsBaseinfo(conn, steps, acase.getTableName(), acase.getPrecondition(), acase.getProjectId());

            conn.commit();
        } finally {
            // pstmt is closed on its own because closeSession takes only one statement, and the
            // next call also closes stmt, the connection and the session.
            closeSession(null, pstmt, null, null);
            closeSession(null, stmt, conn, session);
        }
    }

    /**
     * Reads a case's manual steps in seq order as ManualCase objects with sequence, step, expected
     * result and description.
     */
    @Override
    public List<ManualCase> queryManualCase(String tableName, int projectId) throws SQLException {
        // stepList is created only when the first row arrives, so a case with no steps yields null
        // rather than an empty list.
        List stepList = null;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = "select seq,contant,expected_result,description from "+setDatabase(projectId)
                    +".manualcase where table_name = ? and project_id = ? order by seq";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, tableName);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if (stepList == null) {
                    stepList = new ArrayList();
                }
                ManualCase mc = new ManualCase();
                mc.setSequence(rset.getInt(1));
                mc.setStep(rset.getString(2));
                mc.setExpectedResult(rset.getString(3));
                mc.setDescription(rset.getString(4));
                stepList.add(mc);
            }
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return stepList;
    }

    /**
     * Returns true only when a member named oldName exists in the set and its component id still
     * equals fkComId. A missing member or a different component gives false.
     */
    @Override
    public boolean isNeedToLoadComData(String oldName, String tableName, int fkComId, int projectId)
                throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = "select fk_com_id from "+setDatabase(projectId)
                    +".allcase_set where case_Name=? and project_Id = ? and set_Name=?";
            log.info(sql);
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, oldName);
            pstmt.setInt(2, projectId);
            pstmt.setString(3, tableName);
            rset = pstmt.executeQuery();
            // Only the first matching row is checked; any further rows with the same name are
            // ignored.
            if ((rset.next()) && (rset.getInt(1) == fkComId)) {
                flag = true;
            }
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return flag;
    }

    /**
     * Delegates to rtDao with a fresh session and closes that session afterwards. projectid
     * arrives as text and is parsed here, so a non-numeric value throws NumberFormatException.
     */
    @Override
    public Map<String, String> getAllCaseParamsFromDefine(TestSet set, String projectid)  throws Exception{
                Session session = null;
                Map<String, String> args = null;
                try {
                    session = openSession();
                    // rtDao is a field shared by every call on this object, so it holds the
                    // session from the most recent call.
                    rtDao.setSession(session);
                    args = rtDao.getAllCaseParamsFromDefine(set,Integer.parseInt(projectid));
                } finally {
                    closeSession(null, null, null, session);
                }
        return args;
    }

    /**
     * Synchronized on this object, so two group creations through the same DAO do not interleave.
     * The group row is written by TcCaseDeal.generateCaseGroup, which receives no connection from
     * this method.
     */
    @Override
    public synchronized JSONObject addGroup(JSONObject param) throws Exception {
        JSONObject returnInfo = new JSONObject();
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        String sqlstr = null;
        int rqId = -1;
        int id = 0;
        int parent_Id = param.getInt("parentId");
        int projectId = param.getInt("projectId");
        String parent_tier = param.getString("parentTier");
        String userName = param.getString("userName");
        try {
            // The id is reserved before the group row is generated, and it is returned as pkId.
            id = this.sysdao.increaseTranIndex("allcase", projectId);
            Allcase group = new Allcase();
            group.setParentId(parent_Id);
            group.setPkId(id);
            group.setProjectId(projectId);
            group.setName(param.getString("name"));
            group.setGroupName(param.getString("group"));
            group.setDescription(param.getString("desc"));
            // The parent's tier is passed in as the starting tier; the tier actually stored is
            // read back after generation.
            group.setTier(param.getString("parentTier"));
            TcCaseDeal.generateCaseGroup(null, group, userName, projectId, null, null);
            returnInfo.put("pkId", Integer.valueOf(id));
            // The tier is read back after generateCaseGroup rather than taken from the request.
            returnInfo.put("tier", group.getTier());
        } finally {
            closeSession(null, stmt, conn, session);
        }
        return returnInfo;
    }

    /**
     * Renames a group and sets its description, then copies the new name into group_name of every
     * direct child. Both updates commit together.
     */
    @Override
    public void updateGroup(String name, int pkId, int projectId, String desc) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        String sqlstr = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            sqlstr = "update "+setDatabase(projectId)
                    +".allcase set name = ?,DESCRIPTION=? where pk_id = ? and project_id = ?";
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr);
            int i = 1;
            stmt.setString(i++, name);
            stmt.setString(i++, desc);
            stmt.setInt(i++, pkId);
            stmt.setInt(i++, projectId);
            stmt.execute();
            // Children store their parent's name in group_name, so renaming a group rewrites that
            // column on every row whose parent_id is the group. Deeper descendants keep their
            // value.
            sqlstr = "update "+setDatabase(projectId)
                    +".allcase set group_name = ? where parent_id = ? and project_id = ?";
            log.info(sqlstr);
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

    /**
     * Deletes a group and everything beneath it in one transaction, using batches that are flushed
     * in blocks of 100. Case nodes also lose their set, io, dependency, output-parameter and step
     * rows, and the refresh records pointing at them are marked. The returned object is always
     * empty.
     */
    @Override
    public JSONObject removeCaseGroup(JSONObject param,String lang) throws Exception {
        JSONObject returnInfo = new JSONObject();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement nodeStmt = null;
        PreparedStatement nodeDependStmt = null;
        PreparedStatement nodeDependDep = null;
        PreparedStatement nodeDependIo = null;
        PreparedStatement manualStmte = null;
        PreparedStatement set_io_param = null;
        PreparedStatement updateRefleshStmt = null;
        List<String[]> deleteNodeList = new ArrayList();
        List<String> deleteNode = new ArrayList();
        int parentId = param.getInt("parentId");
        String tier = param.getString("tier");
        String path = param.getString("path");
        Integer projectId = param.getInt("projectId");
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            // The tier prefix decides which nodes are collected, so the group itself and every row
            // whose tier starts with it are removed.
            getSelectNode(parentId, path, null, deleteNodeList, stmt, projectId, lang, tier);
            if (deleteNodeList.size() > 0) {
                String updateReflshSql = "update "+setDatabase(projectId)
                                    +".tc_depends_refresh set update_mode =? where project_Id =? and obj_type=? and depend_obj=?";
                String deleteManual = "DELETE FROM "+setDatabase(projectId)
                        +".manualcase WHERE table_name=? AND project_id=?";
                String deleteCaseDepend = "delete from "+setDatabase(projectId)
                                        +"." + ALLTABLE+"_set where project_id=? and set_name= ?";
                String deleteCaseDependDep = "delete from "+setDatabase(projectId)
                        +"." + ALLTABLE+"_set_dep where project_id=? and set_name= ?";
                String deleteCaseDependIo = "delete from "+setDatabase(projectId)
                        +"." + ALLTABLE+"_set_io where project_id=? and set_name= ?";
                String deleteCase = "delete from "+setDatabase(projectId)+"." + ALLTABLE+"  where project_id = ?  and pk_id=?";
                String deleteCase_set_id_param = "delete from "+setDatabase(projectId)
                        +".allcase_set_io_outparam"+"  where project_id = ?  and set_name=?";
                nodeStmt = conn.prepareStatement(deleteCase);

                int caseAndGruopcount = 0;
                int allcaseCount = 0;
                StringBuffer pkid = new StringBuffer();
                for (String[] nodeinfo : deleteNodeList) {
                    ++caseAndGruopcount;
                    deleteNode.add(nodeinfo[1]);
                    // Each entry is {pk_id, name, table_name}. A non-null table_name marks a case,
                    // whose dependent rows are all keyed by that table name.
                    if (nodeinfo[2] != null) {
                        // The per-case statements are prepared only when the first case node
                        // appears, so a subtree of groups alone prepares just nodeStmt.
                        if(allcaseCount == 0){
                            updateRefleshStmt = conn.prepareStatement(updateReflshSql);
                            manualStmte = conn.prepareStatement(deleteManual);
                            nodeDependStmt = conn.prepareStatement(deleteCaseDepend);
                            nodeDependDep = conn.prepareStatement(deleteCaseDependDep);
                            nodeDependIo = conn.prepareStatement(deleteCaseDependIo);
                            set_io_param = conn.prepareStatement(deleteCase_set_id_param);
                        }

                        // Refresh records that point at the deleted case under object type 9 are
                        // kept, with update_mode set to 2.
                        updateRefleshStmt.setInt(1, 2);
                        updateRefleshStmt.setInt(2, projectId);
                        updateRefleshStmt.setInt(3, 9);
                        updateRefleshStmt.setString(4, nodeinfo[2]);
                        updateRefleshStmt.addBatch();

                        manualStmte.setString(1, nodeinfo[2]);
                        manualStmte.setInt(2, projectId);
                        manualStmte.addBatch();

                        nodeDependStmt.setInt(1, projectId);
                        nodeDependStmt.setString(2, nodeinfo[2]);
                        nodeDependStmt.addBatch();

                        nodeDependDep.setInt(1, projectId);
                        nodeDependDep.setString(2, nodeinfo[2]);
                        nodeDependDep.addBatch();

                        nodeDependIo.setInt(1, projectId);
                        nodeDependIo.setString(2, nodeinfo[2]);
                        nodeDependIo.addBatch();
                        
                        set_io_param.setInt(1, projectId);
                        set_io_param.setString(2, nodeinfo[2]);
                        set_io_param.addBatch();
                        
                        ++allcaseCount;
                        if (pkid.length() > 0) {
                            pkid.append(" or ");
                        }
                        pkid.append("fk_id = ").append(Integer.parseInt(nodeinfo[0]));
                    }

                    // Every collected node, group or case, has its allcase row deleted by pk_id.
                    nodeStmt.setInt(1, projectId);
                    nodeStmt.setInt(2, Integer.parseInt(nodeinfo[0]));
                    nodeStmt.addBatch();

                    // flush the batches every 100 entries
                    if ((allcaseCount > 0) && (allcaseCount % 100 == 0)) {
                        updateRefleshStmt.executeBatch();
                        manualStmte.executeBatch();
                        nodeDependStmt.executeBatch();
                        nodeDependIo.executeBatch();
                        nodeDependDep.executeBatch();
                        set_io_param.executeBatch();
                    }
                    // Node rows are counted separately from cases, so this batch flushes every 100
                    // nodes of any kind.
                    if (caseAndGruopcount % 100 == 0) {
                        nodeStmt.executeBatch();
                    }
                }
                // Sends the remaining partial case batches. The guard matters because these
                // statements stay null when no case node was seen.
                if(allcaseCount > 0){
                    updateRefleshStmt.executeBatch();
                    manualStmte.executeBatch();
                    nodeDependStmt.executeBatch();
                    nodeDependIo.executeBatch();
                    nodeDependDep.executeBatch();  
                    set_io_param.executeBatch();
                }
                // Sends the remaining node deletes before the single commit.
                nodeStmt.executeBatch();
            }
            conn.commit();
        } finally {
            // Each statement is closed on its own; the connection and session are closed last.
            closeSession(null, updateRefleshStmt, null, null);
            closeSession(null, nodeStmt, null, null);
            closeSession(null, nodeDependIo, null, null);
            closeSession(null, nodeDependDep, null, null);
            closeSession(null, manualStmte, null, null);
            closeSession(null, nodeDependStmt, null, null);
            closeSession(null, set_io_param, null, null);
            closeSession(null, stmt, conn, session);
        }
        // The deleted-data record is saved after the commit and outside that transaction, and only
        // when something was deleted.
        if (deleteNodeList.size() > 0) {
            // The names of all deleted nodes, groups included, are recorded with the code 4 and
            // the requesting user name.
            saveDeletedDataList(4, deleteNode, param.getString("userName"), projectId);
        }
        return returnInfo;
    }

	/**
	 * Used by saveCaseAttributeInfo to put attribute column names, built from caller-supplied
	 * values, into the UPDATE text.
	 */
	private static String quoteIdentifier(String name) {
		// Doubling backticks keeps a name inside the quoted identifier, for example a`b becomes
		// `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Collects {pk_id, name, table_name} for every node in the project whose tier starts with
	 * group and appends them to nodeList. The query is prepared on pstat's connection, so it runs
	 * inside the caller's transaction.
	 */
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
		// Reserves a pk id and a set number, and names the case table "Set" plus that number, for
		// example 42 gives "Set42". TcCaseDeal.addLeaf then writes the case on a connection with
		// auto-commit off, and a single commit follows. Synchronized on this object.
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
			// Renames a case and replaces its version and description, then copies the new name
			// into case_clazz of the matching allset_set rows. Both statements reach the database
			// only at the single commit.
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

	/**
	 * Saves a case's name, version, description, attribute columns and level, unless another case
	 * under the same parent already has the name. Returns 1 on a name clash and 0 after both
	 * updates commit.
	 */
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
			// The name check runs before any write, so a clash returns 1 without changing
			// anything. The finally block still closes the connection.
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
			// caseLevel goes into default3. With attributes 3 and 7 the SET list reads
			// name=?,version=?,description=?,`attribute_3`=?,`attribute_7`=?, default3 = ?, and
			// with the two WHERE values there are 8 placeholders.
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
			// Like updateCase, this keeps case_clazz in allset_set equal to the case's name,
			// inside the same transaction.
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
		// Removes one case through the shared helpers removeLeaf and removeManualCaseOfCase on one
		// connection with a single commit. Always returns null.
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
		// Deletes several cases at once. Names and table names arrive as JSON array text, bug
		// records are updated, then the leaves and their manual steps are removed, all under one
		// commit.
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
			// For example, name text ["a","b"] becomes a two-element list.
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
	
	/**
	 * Pastes a copy of a group subtree under a target. The source tree is read on one connection,
	 * which is then closed. Id blocks sized from the read are reserved, ids are assigned in
	 * memory, and every copied row is inserted on a second connection committed once. Returns the
	 * new root's pk id, name and tier.
	 */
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
			// Each call reserves a block of the given length and returns a value that seeds the
			// ids array pasteCaseGroup advances. count[0] covers pk ids and count[1] set numbers.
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
			// copyCaseBath removes group items from addCaseInfo as it inserts them, then copies
			// each leaf's rows from its source table name.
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
	/**
	 * Pastes a copy of one case under a target group. A fresh pk id and set number are taken, and
	 * the source case's rows are copied to the new table in one transaction. Returns the new table
	 * name, name, pk id and tier.
	 */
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
			// The set number is reserved before the pk id, and each counter is advanced by one
			// whether or not the copy later commits.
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
			// tableName is the source case's table; copyCaseBath copies its rows into
			// newTableName.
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
		// Inserts the pasted items on the caller's connection. Groups get a plain insert, because
		// they have no rows to copy. Each leaf runs five INSERT ... SELECT statements that copy
		// the source case's rows under the new table name. Nothing is committed here; the caller
		// commits or rolls back.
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

		// The set copy writes the new table name only into set_name; table_name, wl_action and the
		// other member columns are copied unchanged from the source rows.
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
		
		// io rows are copied only when the source set name matches the table_name of an allcase
		// row in the same project. Each matching pair yields one copied row.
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
		
		// The dependency insert has no column list, so its select must follow the table's column
		// order, with the new set name last.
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
				// Group rows get NULL table_name, version and description, rqid -1 and level 0,
				// which is how later code that tests table_name tells them apart from cases.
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
					// Parameters 1 to 6 fill the new row's key columns. Parameters 7 and 8 select
					// the source row by project and source table name, so an item whose source
					// table is missing inserts nothing.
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
		// Renumbers the subtree under parentNode depth-first and appends every node to
		// addCaseInfo, with each parent added before its children, so copyCaseBath can insert
		// groups before leaves.
		CaseDataItems root = parentNode;
		
		// ids is shared across the recursion and advanced in place, so every node in the tree gets
		// a distinct pk id and every leaf a distinct table name. For example, with ids {100, 50},
		// a root with two leaves becomes 100, then 101/Set50 and 102/Set51. A nested group takes
		// the next pk id before its own leaves do.
		root.setPk_id(ids[0]++);
		// Every group item is marked level 0 so that copyCaseBath inserts it as a group.
		root.setLevel(0);
		addCaseInfo.add(root);
		List<CaseDataItems> childList = root.getChildren();
		if (childList == null) {
			return;
		}
		for (CaseDataItems child : childList) {
			// A child with level 0 is a group and is handled recursively. Any other level is
			// treated as a leaf that keeps its source tableName and gets a new table name.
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


	/**
	 * Moves a node under a target parent, renaming it on a clash and rewriting tiers. Reads, the
	 * move and tier updates share one connection and commit once. Returns the final name and the
	 * new tier.
	 */
	@Override
	public JSONObject cutCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = null;
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			int projectId = param.getInt("projectId");
			String tmpAllcase = setDatabase(projectId) + ".allcase";
			
			int targetId = param.getInt("targetId");
			int pk_id = param.getInt("caseId");
			String tier = param.getString("tier");
			int tierLen = tier.length();;
			String targetTier = param.getString("targetTier");
			int level = param.getInt("level");
			
			List<String> targetNameList = new ArrayList<String>();
			// The names already used under the target parent are loaded first, so the moved node
			// can be renamed before it arrives.
			sql = "select name from " + tmpAllcase + " where parent_Id = ? and project_id = ?" ;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				targetNameList.add(rset.getString(1));
			}
			String caseName = param.getString("caseName");
			// Suffixes build on each other. If "login" and "login_0" are both taken under the
			// target, the name becomes "login_0_1". Names are compared exactly as stored.
			while(targetNameList.contains(caseName)) {
				caseName+="_"+(count++);
			}
			List<CaseDataItems> list = new ArrayList<CaseDataItems>();
			// Tier is a path prefix, so "like tier%" matches the moved node itself plus every row
			// beneath it.
			sql = "select pk_id,name,level,tier from " + tmpAllcase + " where project_id =? and tier like ? order by parent_id,tier" ;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tier+"%");
			rset = pstmt.executeQuery();
			
			while(rset.next()) {
				CaseDataItems caseItem = new CaseDataItems();
				caseItem.setPk_id(rset.getInt("pk_Id"));
				caseItem.setCaseName(rset.getString("name"));
				caseItem.setLevel(rset.getInt("level"));
				caseItem.setTier(rset.getString("tier"));
				list.add(caseItem);
			}
			rset.close();
			
			// Only the moved node's parent and name change. Its descendants keep their parent_id,
			// because they still point at the moved node.
			sql = "update " + tmpAllcase + " set parent_id = ?,name=? where pk_id = ? and project_Id =?" ;
			pstmt = conn.prepareStatement(sql);
			//更新被移动节点父节ID；
			pstmt.setInt(1, targetId);
			pstmt.setString(2, caseName);
			pstmt.setInt(3, pk_id);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();
			
			String parentTier = "";
			// A moved case (level 1) takes the target tier plus "000" without a
			// query. Any other node asks getTier for the new tier.
			if(level==1) {
				parentTier = targetTier.concat("000");
			}else {
				// getTier works out the tier for a new child of targetId under targetTier. That
				// value replaces the old prefix throughout the subtree below.
				parentTier = getTier(tmpAllcase,targetId,targetTier,conn,projectId);
			}
			
			
			count = 0;
			sql = "update " + tmpAllcase + " set tier = ? where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			// Level 0 rewrites the whole matched subtree, and level 1 rewrites only the node. For
			// any other level the name and parent still change, but no tier is rewritten.
			if(level==0) {
				for(CaseDataItems item : list) {
					// The old prefix is cut off and the relative suffix kept. For example, tier
					// "001002" has tierLen 6, so descendant "001002003" keeps "003". With
					// parentTier "004001" it becomes "004001003". The moved node itself keeps ""
					// and so gets parentTier exactly.
					String tmptier = item.getTier().substring(tierLen);
					pstmt.setString(1, parentTier.concat(tmptier));
					pstmt.setInt(2, item.getPk_id());
					pstmt.setInt(3, projectId);
					pstmt.addBatch();
					count++;
					// The batch is flushed every 20 rows. The executeBatch after the loop sends
					// the remainder. Nothing is committed until conn.commit below.
					if(count%20==0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}else if(level==1) {
				// This suffix is always empty, so the node's tier becomes parentTier.
				String tmptier = tier.substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, pk_id);
				pstmt.setInt(3, projectId);
				pstmt.executeUpdate();
			}
			
			conn.commit();
			returnJson.put("name", caseName);
			returnJson.put("tier", parentTier);
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}


	/**
	 * Links one case to a scene by setting its fk_scene_id, in its own transaction. Other rows are
	 * left alone.
	 */
	@Override
	public void addCaseToReq(Integer caseId, Integer sceneId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = "update " + setDatabase(projectId) + ".allcase set fk_scene_id=? where pk_id = ? and project_Id =?" ;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			conn.commit();
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Builds an in-memory tree under parentItem, with tiers recomputed for the location given by
	 * its parentId and targetTier. ids[0] counts every row under the old prefix and ids[1] the
	 * level-1 rows among them. Both are counted whether or not the row was attached.
	 */
	private void getCaseStructureByPKID(CaseDataItems parentItem,Connection conn,Integer projectId,Integer[] ids) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null,tmpTier = "";
		try {
			Map<Integer,CaseDataItems> keyMap = new HashMap<Integer,CaseDataItems>();
			// Both this length and the LIKE pattern are taken before the root's tier is
			// overwritten inside the loop. For example, old root "001", row "001002" and new root
			// tier "005" give "005002".
			int sourceTierLen = parentItem.getTier().length();
			String targetTier = "";
			
			String tmpAllcase = setDatabase(projectId) + "." + ALLTABLE;
			sqlstr = "select pk_id,group_name,name,table_name,level,parent_id,tier from " + tmpAllcase + 
                         " where project_id = ? and tier like ? order by parent_id, tier";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, parentItem.getTier()+"%");
			rset = pstmt.executeQuery();
			while(rset.next()) {
				// The root row is given its new tier first and registered in keyMap, so its
				// children can find it.
				if(rset.getInt("pk_id")==parentItem.getPk_id()) {
					targetTier = getTier(tmpAllcase, parentItem.getParentId(), parentItem.getTargetTier(), conn,projectId);
					parentItem.setCaseName(rset.getString("name"));
					parentItem.setTier(targetTier);
					keyMap.put(rset.getInt("pk_id"), parentItem);
				}else {
					// A row is attached only if its parent is already in keyMap. The order by
					// parent_id, tier decides which parents have been seen by then.
					CaseDataItems parent = keyMap.get(rset.getInt("parent_id"));
					if(parent!=null) {
						CaseDataItems child = new CaseDataItems();
						child.setPk_id(rset.getInt(1));
						child.setGroupName(rset.getString(2));
						child.setCaseName(rset.getString(3));
						child.setTableName(rset.getString(4));
						child.setLevel(rset.getInt(5));
						child.setParentId(parent.getPk_id());
						
						tmpTier = rset.getString("tier").substring(sourceTierLen);
						child.setTier(targetTier.concat(tmpTier));
						
						parent.setChildren(child);
						keyMap.put(child.getPk_id(), child);
					}
				}
				ids[0]++;
				if(rset.getInt("level")==1)
					ids[1]++;
			}
			System.out.println(ids[0]+"___"+ids[1]);
		} finally {
			// This closes the connection passed in by the caller, so that connection cannot be
			// used after this call.
			closeSession(rset, pstmt, conn, null);
		}
	}
	/**
	 * Builds a commons-dbcp BasicDataSource for the standalone test. Only the driver class, user
	 * name, password and URL are copied from props onto the returned source.
	 */
	private DataSource setupDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
                props.setProperty("maxActive", "10");  
                props.setProperty("maxIdle", "20");  
                props.setProperty("minIdle", "5");  
                props.setProperty("initialSize", "10");  
                props.setProperty("maxWait", "-1");  
                props.setProperty("url","jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
                props.setProperty("username", "root");  
                props.setProperty("password", "DB_PASSWORD_PLACEHOLDER"); 
        BasicDataSourceFactory.createDataSource(props);
        ds.setDriverClassName(props.getProperty("driverClassName"));
        ds.setUsername(props.getProperty("username"));
        ds.setPassword(props.getProperty("password"));
        ds.setUrl(props.getProperty("url"));
        return ds;
    }

    /**
     * Builds a sample root, loads its structure and prints the tree with test1.
     */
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
			
			// Both counters must start at 0 because getCaseStructureByPKID increments them in
			// place.
			Integer[] count = new Integer[2];
			count[0]=0;count[1]=0;
			this.getCaseStructureByPKID(root, conn,1,count);
			test1(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Counts level-1 cases per creator in the project. Each map holds userName and caseNumber, and
     * the count is read as text.
     */
    @Override
    public List<Map<String,String>> getCaseStatistics(Object param) throws SQLException{
    	JSONObject obj = (JSONObject)param;
    	int projectId = obj.getInt("projectId");
    	
    	List<Map<String,String>> returnObj = new ArrayList<Map<String,String>>();
    	
    	Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// The HAVING clause drops the group of rows whose created_User is null, so uncredited
		// cases are not counted.
		String sql = "select count(pk_id) as caseNumber, created_User from " + 
		                   setDatabase(projectId) + ".allcase where project_id = ? and level = ? group by created_User having created_user is not null";
		int index = 1;
		ps= conn.prepareStatement(sql);
		ps.setInt(index++, obj.getInt("projectId"));
		ps.setInt(index++, 1);
		rs = ps.executeQuery();
		
		Map<String,String> mapObj = null;
		while(rs.next()) {
			mapObj = new HashMap<String,String>();
			mapObj.put("userName", rs.getString("created_User"));
			mapObj.put("caseNumber", rs.getString("caseNumber"));
			returnObj.add(mapObj);
		}
		rs.close();
		ps.close();
		conn.close();
		this.closeSession(session);
		return returnObj;
    }
    
    /**
     * Same count per creator as getCaseStatistics, narrowed by an optional exact creation date and
     * an optional creator name.
     */
    @Override
    public List<Map<String,String>> caseStatisticsQuery(Object paramObj) throws SQLException{
    	JSONObject caseObj = (JSONObject) paramObj;
    	List<Map<String,String>> returnObj = new ArrayList<Map<String,String>>();
		
		Integer projectId = caseObj.getInt("projectId");
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// values bound to the placeholders, in order
		List<String> sqlArgs = new ArrayList<String>();
		
		// Only the optional filters use placeholders. sqlArgs must stay in the same order as they
		// appear in the SQL.
		sql.append("select count(pk_id) as caseNumber, created_User from " + setDatabase(projectId) + 
				       ".allcase where project_id = " + caseObj.getInt("projectId") + " and level = 1 ");
		// An empty createdDate skips this filter. It goes in WHERE, before the grouping.
		if(caseObj.getString("createdDate")!=null&&!caseObj.getString("createdDate").equals("")) {
			// created_Date is compared for equality with the given text, so only rows whose stored
			// value equals it are counted.
			sql.append(" and created_Date = ?");
			sqlArgs.add(caseObj.getString("createdDate"));
		}
		sql.append(" group by created_User having created_user is not null");
		// This condition is appended after GROUP BY, so it becomes part of the HAVING clause and
		// filters groups by creator.
		if(caseObj.getString("userName")!=null&&!caseObj.getString("userName").equals("")) {
			sql.append(" and created_User = ?");
			sqlArgs.add(caseObj.getString("userName"));
		}

		sta = conn.prepareStatement(sql.toString());
		for(int i=0;i<sqlArgs.size();i++) {
			sta.setString(i+1, sqlArgs.get(i));
		}
		rs = sta.executeQuery();
		
		Map<String,String> mapObj = null;
		while(rs.next()) {
			mapObj = new HashMap<String,String>();
			mapObj.put("userName", rs.getString("created_User"));
			mapObj.put("caseNumber", rs.getString("caseNumber"));
			returnObj.add(mapObj);
		}
		rs.close();
		sta.close();
		conn.close();
		closeSession(session);
		return returnObj;
    }
    
    /**
     * Returns the userName column of every row in user_table, in the order the database returns
     * them.
     */
    @Override
    public List<String> getAllUserName(JSONObject paramObj) throws SQLException{
    	List<String> userList = new ArrayList<String>();
    	
		Session session = openSession();
		Connection conn = session.connection();
		Integer projectId = paramObj.getInt("projectId");
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// User names come from the schema given by DefaultSchema.getDatabase, not from
		// setDatabase.
		String sql = "select userName from " + DefaultSchema.getDatabase(projectId) + ".user_table";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		
		while(rs.next()) {
			userList.add(rs.getString("userName"));
		}
		
		rs.close();
		ps.close();
		closeSession(session);
		return userList;
    }
    
    /**
     * Loads the attribute definitions of a module type through a Hibernate native SQL query mapped
     * onto AttriButeProject, ordered by Ap_order_Id. This Hibernate API numbers positional
     * parameters from 0.
     */
    @Override
    @SuppressWarnings("unchecked")
	public List<AttriButeProject> getCaseAttributes(int moduleType,int projectId) {
    	Session session = null;
    	try{
    		session = openSession();
    		String sql = "select * from " + setDatabase(projectId) + ".AttriButeProject where Ap_moduleType = ? and projectId = ? order by Ap_order_Id";
    		List<AttriButeProject> list = session.createSQLQuery(sql).addEntity(AttriButeProject.class).setInteger(0, moduleType).setInteger(1, projectId).list();
    		return list;
    	}finally{
    		closeSession(session);
    	}
    }
    
    /**
     * Reads the values of one case's attribute columns. Each pair is {column index as text,
     * value}. Returns null when the module type has no attributes defined.
     */
    @Override
    public List<String[]> getCaseAttributesValues(int moduleType,int projectId,int caseId)
    throws SQLException{
    	List<String[]> valueList = null;
    	
    	Session session = null;
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	try{
    		List<AttriButeProject> list = getCaseAttributes(moduleType,projectId);
    		// With no defined attributes the method returns before opening a session, and the list
    		// is created only after this check.
    		if(list==null||list.size()==0) return valueList;
    		valueList = new ArrayList<String[]>();
    		session = openSession();
    		conn = session.connection();
    		StringBuffer sb = new StringBuffer();
    		sb.append("select ");
    		int i=0;
    		for(AttriButeProject ap : list){
    			// i works only as a first-column flag, so commas go between names. For column
    			// indexes 3 and 7 the query reads "select attribute_3,attribute_7 from ...".
    			if(i>0){
    				sb.append(",");
    			}else{
    				i++;
    			}
    			sb.append("attribute_").append(ap.getColumIndex());
    		}
    		sb.append(" from " + setDatabase(projectId) + ".allcase where project_id=? and pk_id=?");
    		pstmt = conn.prepareStatement(sb.toString());
    		pstmt.setInt(1, projectId);
    		pstmt.setInt(2, caseId);
    		rset=pstmt.executeQuery();
    		while(rset.next()){
    			for(AttriButeProject ap : list){
    				// Pairs follow the attribute order. If several rows matched, each row's pairs
    				// would be appended in turn.
    				valueList.add(new String[]{ap.getColumIndex().toString(),rset.getString("attribute_"+ap.getColumIndex())});
    			}
    		}
    	}catch(SQLException e){
    		log.error(e.getMessage());
    		throw e;
    	}finally
          {
    		closeSession(rset, pstmt, conn, session);
          }
    	return valueList;
    }
    
   
    /**
     * Returns the precondition of a scene, or null when the scene is missing or its precondition
     * is null.
     */
    @Override
    public String getScenePrecondition(int sceneId,int projectId) throws SQLException{
    	Session session = null;
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	String precondition=null;
    	String sql = "select precondition from " + setDatabase(projectId) + ".tc_req_scene where pk_id = ? and project_id = ?";
    	try{
    		session = openSession();
    		conn = session.connection();
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, sceneId);
    		ps.setInt(2, projectId);
    		rs = ps.executeQuery();
    		if(rs.next())
    			precondition = rs.getString("precondition");
    	}catch(SQLException e){
    		log.error(e.getMessage());
    		throw e;
    	}finally
          {
    		closeSession(rs, ps, conn, session);
          }
    	return precondition;
    }
    
    /**
     * Reads a scene's manual steps from manualscene. There is no ORDER BY, so callers that need
     * order should use each step's seq.
     */
    @Override
    public List<ManualCase> getSceneSteps(int sceneId,int projectId) throws SQLException{
       	Session session = null;
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	List<ManualCase> manualList = new ArrayList<ManualCase>();
    	String sql = "select seq,name,expected_result,description from " + setDatabase(projectId) + ".manualscene where fk_scene_id = ? and project_id = ?";
    	try{
    		session = openSession();
    		conn = session.connection();
    		conn.setAutoCommit(false);
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, sceneId);
    		ps.setInt(2, projectId);
    		rs = ps.executeQuery();
    		while(rs.next()){
    			ManualCase mcase = new ManualCase();
    			mcase.setSequence(rs.getInt("seq"));
    			mcase.setStep(rs.getString("name"));
    			mcase.setDescription(rs.getString("description"));
    			mcase.setExpectedResult(rs.getString("expected_result"));
    			manualList.add(mcase);
    		}
    		conn.commit();
    	}catch(Exception e){
    		conn.rollback();
    		e.printStackTrace();
    	}finally
          {
    		closeSession(null, ps, conn, session);
          }
    	return manualList;
    }
    /**
     * Replaces a case's manual steps with scene steps. The old steps are deleted, the case
     * precondition is updated, and the new steps are inserted as a batch, all under one commit.
     */
    @Override
    public void importSceneSteps(List<ManualCase> manualList,Allcase acase,String userName) throws SQLException{
    	Integer projectId = acase.getProjectId();
    	Session session = null;
    	Connection conn = null;
    	PreparedStatement ps = null;
    	String delSqlStr = "delete from " + setDatabase(projectId) + ".manualcase " +
    			                        "where table_name = ? and project_id = ?";
    	String preSqlStr="update " + setDatabase(projectId) + ".allcase set precondition = ? where pk_id = ? and PROJECT_ID = ?";
    	String addSqlstr = "insert into " + setDatabase(projectId) + ".manualcase " +
    			                        "(seq,contant,expected_result,project_id,table_name,created_date,designer,description) "+
    			                        "values(?,?,?,?,?,?,?,?)";
    	ManualCase mcase = null;
    	log.info("sql:"+delSqlStr);
    	log.info("sql:"+addSqlstr);
    	
    	try{
    		session = openSession();
    		conn = session.connection();
    		conn.setAutoCommit(false);
    		
    		ps = conn.prepareStatement(delSqlStr);
    		ps.setString(1, acase.getTableName());
    		ps.setInt(2, acase.getProjectId());
    		ps.executeUpdate();
    		
    		ps = conn.prepareStatement(preSqlStr);
    		ps.setString(1, acase.getPrecondition());
    		ps.setInt(2, acase.getPkId());
    		ps.setInt(3, acase.getProjectId());
    		ps.executeUpdate();
    		
    		ps = conn.prepareStatement(addSqlstr);
    		for(int i=0;i<manualList.size();i++){
    			mcase = manualList.get(i);
    			// Unlike addManualCase, the incoming sequence values are kept rather than
    			// renumbered by position.
    			ps.setInt(1, mcase.getSequence());
    			ps.setString(2,mcase.getStep());
    			ps.setString(3, mcase.getExpectedResult());
    			ps.setInt(4, acase.getProjectId());
    			ps.setString(5, acase.getTableName());
    			// The creation time is read separately for each row.
    			ps.setString(6, StringUtil.getNow1());
    			ps.setString(7, userName);
    			ps.setString(8, mcase.getDescription());
    			ps.addBatch();
    		}
    		ps.executeBatch();
    		conn.commit();
    	}catch(Exception e){
    		conn.rollback();
    		e.printStackTrace();
    		throw e;
    	}finally
    	{
    		closeSession(null, ps, conn, session);
    	}
    }
	/**
	 * Prints a tree depth-first. Each non-root line gets a single "_ _ " prefix regardless of
	 * depth, because the prefix is printed only just before each recursive call.
	 */
	private void test1(CaseDataItems root) {
		System.out.println(root.getCaseName()+"__"+root.getTier());
		List<CaseDataItems> children = root.getChildren();
		if(children!=null) {
			for(CaseDataItems child:children) {
				System.out.print("_ _ ");
				test1(child);
			}
		}
	}
	/**
	 * Runs test on a new instance. The structure lookup there uses the connection from
	 * setupDataSource rather than a session.
	 */
	public static void main(String[] args) {
		TestCaseDAO dao = new TestCaseDAO();
		dao.test();
	}
	
	@Override
	public void clearReqImpact(Integer projectId,Integer level,Integer id,String tier) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		// level is unboxed here, so a null level throws NullPointerException. Level 0 clears a
		// whole subtree by tier prefix, so "001" also clears "001002"; any other level clears one
		// row by id.
		if(level==0) {
			sql = "update " + setDatabase(projectId) + ".allcase set case_req_impact = 0 where project_id = ? and tier like ?";
		}else {
			sql = "update " + setDatabase(projectId) + ".allcase set case_req_impact = 0 where project_id = ? and pk_id=?";
		}
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			if(level==0) {
				ps.setString(2, tier.concat("%"));
			}else {
				ps.setInt(2, id);
			}
			ps.execute();
			conn.commit();
			
		}catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(null, ps, conn, session);
		}
	}
	
	/**
	 * Clears case_req_impact for each listed case by pk_id in one transaction, flushing the batch
	 * every 100 ids. An empty list runs an empty batch and commits.
	 */
	@Override
	public void clearReqImpact(List<Integer> caseIds,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		int count = 0;
		sql = "update " + setDatabase(projectId) + ".allcase set case_req_impact = 0 where project_id = ? and pk_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for(Integer caseId : caseIds) {
				ps.setInt(1, projectId);
				ps.setInt(2, caseId);
				ps.addBatch();
				count++;
				if(count%100==0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		}catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(null, ps, conn, session);
		}
		
	}

	/**
	 * 根据案例Id查询案例
	 */
	@Override
	public Allcase getCaseById(final Integer pkId, final Integer projectId) throws SQLException {
		// Returns null when no row matches. Otherwise the Allcase carries only table name,
		// precondition, tier, description and the two given ids.
		Allcase acase = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("SELECT table_name,precondition,tier,description FROM ")
					.append(setDatabase(projectId.intValue())).append(".allcase where project_id=? and pk_Id = ?").toString();
			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pkId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				if (acase == null) {
					acase = new Allcase();
				}
				acase.setTableName(rset.getString(1));
				acase.setPrecondition(rset.getString(2));
				acase.setPkId(pkId);
				acase.setTier(rset.getString(3));
				acase.setProjectId(projectId);
				acase.setDescription(rset.getString(4));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return acase;
	}

	@Override
	public List<String> getcheckPointValue(String fildName) {
		/**
		 * 根据扩展参数plname查询tx_pklistmemo表的tx_desc
		 */
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> list = new ArrayList<String>();
		try {
			session = openSession();
			conn = session.connection();
			// Reads from the fixed testcenter schema, not a per-project one. Errors are printed
			// and the list read so far is returned.
			String sql = "select tx_desc from testcenter.tx_pklistmemo where plname =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, fildName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				list.add(rset.getString("tx_desc"));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	@Override
	public JSONObject getBugCaseInfo(JSONObject param) throws SQLException {
		// flag is always true in the returned object.
		JSONObject caseObj = new JSONObject();
		caseObj.put("flag", true);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The schema name is built as "testcenter_" plus the project id rather than through
			// setDatabase.
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			String runCaseId = param.getString("runCaseId");
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append(new StringBuilder()
					.append("select name,table_name,precondition from testcenter_").append(projectId)
					.append(".allcase where project_id = ? and pk_id = ?").toString());
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, caseId);
			rs = ps.executeQuery();
			if (rs.next()) {
				caseObj.put("caseName", rs.getString(1));
				caseObj.put("tableName", rs.getString(2));
				caseObj.put("precondition", rs.getString(3));
			} else {
				// A missing case yields empty strings, so the step lookup below then searches for
				// an empty table name.
				caseObj.put("caseName", "");
				caseObj.put("tableName", "");
				caseObj.put("precondition", "");
			}
			sql.delete(0, sql.length());
			JSONArray caseSteps = new JSONArray();
			// A blank runCaseId reads the designed steps from manualcase, with an empty
			// fact_result. Otherwise the steps of that run are read from mcm_case_steps_baseinfo,
			// and from mcm_case_log_steps_baseinfo when the first table has none.
			if ("".equals(runCaseId.trim())) {
				sql.append(new StringBuilder()
						.append("SELECT seq,contant,expected_result  FROM testcenter_").append(projectId)
						.append(".manualcase where project_id = ? and table_Name=? order by seq").toString());
				ps = conn.prepareStatement(sql.toString());
				ps.setInt(1, projectId);
				ps.setString(2, caseObj.getString("tableName"));
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject step = new JSONObject();
					step.put("seq", rs.getString(1));
					step.put("contant", rs.getString(2));
					step.put("expected_result", rs.getString(3));
					step.put("fact_result", "");
					caseSteps.add(step);
				}
			} else {
				// 先从最新运行表查询出案例步骤信息
				sql.append(new StringBuilder().append(
						"SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result FROM testcenter_")
						.append(projectId).append(".mcm_case_steps_baseinfo where case_id = ?").toString());
				ps = conn.prepareStatement(sql.toString());
				ps.setString(1, runCaseId);
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject step = new JSONObject();
					step.put("seq", rs.getString(1));
					step.put("contant", rs.getString(2));
					step.put("expected_result", rs.getString(3));
					step.put("fact_result", rs.getString(4));
					caseSteps.add(step);
				}
				if (caseSteps.size() == 0) {
					sql.delete(0, sql.length());
					sql.append(new StringBuilder().append(
							"SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result FROM testcenter_")
							.append(projectId)
							.append(".mcm_case_log_steps_baseinfo where case_id = ?").toString());
					ps = conn.prepareStatement(sql.toString());
					ps.setString(1, runCaseId);
					rs = ps.executeQuery();
					while (rs.next()) {
						JSONObject step = new JSONObject();
						step.put("seq", rs.getString(1));
						step.put("contant", rs.getString(2));
						step.put("expected_result", rs.getString(3));
						step.put("fact_result", rs.getString(4));
						caseSteps.add(step);
					}
				}
				// Data used by the run is added only in the run branch, and it is read on the same
				// connection.
				JSONArray usedDataArr = dataPortExtendDAO.queryCaseUsedData(projectId, caseId, runCaseId, conn);
				caseObj.put("usedDataArr", usedDataArr);
			}
			caseObj.put("runHistory", caseSteps);
		} finally {
			closeSession(null, ps, conn, session);
		}
		return caseObj;
	}

	/**
	 * @param bugId
	 * @param caseId
	 * @throws SQLException
	 */
	@Override
	public void addCaseToBug(int bugId, int caseId, Integer projectId) throws SQLException {
		// Links a bug to a case by setting fk_case_id. The bug row is matched by id alone, not by
		// project.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		try {
			conn.setAutoCommit(false);
			String sql = new StringBuilder("update ").append(setDatabase(projectId.intValue()))
					.append(".bug_table set fk_case_id=? where id=?").toString();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, caseId);
			ps.setInt(2, bugId);
			ps.execute();
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	@Override
	public List<Integer> getColumn_Seq(Integer projectId, Integer ad_moduleType, String attributeIdsStr)
			throws SQLException {
		List<Integer> columnsList = new ArrayList<Integer>();
		// attributeIdsStr is comma-separated. "4, 9" gives two placeholders bound as "4" and "9"
		// after trimming, then projectId at 3 and the module type at 4.
		String[] attributeIds = attributeIdsStr.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < attributeIds.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		String sql = new StringBuilder("SELECT column_seq FROM ").append(setDatabase(projectId.intValue()))
				.append(".attributeproject a WHERE Fk_Attribute_Id in (")
				.append(placeholders).append(") AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;").toString();
		PreparedStatement columnsStmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			columnsStmt = conn.prepareStatement(sql);
			for (int i = 0; i < attributeIds.length; i++) {
				columnsStmt.setString(i + 1, attributeIds[i].trim());
			}
			columnsStmt.setInt(attributeIds.length + 1, projectId);
			columnsStmt.setInt(attributeIds.length + 2, ad_moduleType);
			res = columnsStmt.executeQuery();
			while (res.next()) {
				columnsList.add(res.getInt("column_seq"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, columnsStmt, conn, session);
		}
		return columnsList;
	}

	@Override
	public String[] getDynAttribute(Integer projectId, String pk_id, String columnsName) throws SQLException {
		String[] array = null;
		// The column list is quoted by quoteColumns, and the two key values are bound.
		String sql = new StringBuilder("select ").append(quoteColumns(columnsName)).append(" from ").append(setDatabase(projectId.intValue()))
				.append(".allcase a where pk_id = ? and PROJECT_ID = ? ;").toString();
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, pk_id);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			// This uses the same comma split as quoteColumns, so index j lines up with the j-th
			// selected column.
			String[] columnArray = columnsName.split(",");

			// If several rows matched, only the last row's values would remain. With no row, array
			// stays null. Errors are printed, and null or the values read are returned.
			while (res.next()) {
				array = new String[columnArray.length];
				for (int j = 0; j < columnArray.length; j++) {
					array[j] = res.getString(j + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(res, ps, conn, session);
		}
		return array;
	}

	/**
	 * Splits on commas, then splits each name on dots and backtick-quotes every part, doubling any
	 * backtick inside it. "a.col1, b" gives `a`.`col1`,`b`.
	 */
	private static String quoteColumns(String columnsName) {
		StringBuilder quoted = new StringBuilder();
		String[] columns = columnsName.split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				quoted.append(",");
			}
			String[] parts = columns[i].trim().split("\\.");
			for (int j = 0; j < parts.length; j++) {
				if (j > 0) {
					quoted.append(".");
				}
				quoted.append("`").append(parts[j].trim().replace("`", "``")).append("`");
			}
		}
		return quoted.toString();
	}

	/**
	 * 将案例列表展开为案例Id：根节点(level为0)取其tier下尚未关联场景的案例，其余取自身Id；完成后清空caseList
	 *
	 * @param caseList
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<Integer> getAllcaseByRoot(final List<Allcase> caseList, final Integer projectId, final Connection conn)
			throws SQLException {
		List<Integer> idList = new ArrayList<Integer>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder("SELECT pk_id FROM ").append(setDatabase(projectId.intValue())).append(
				".allcase a where  tier like ? and (fk_scene_id is null or fk_scene_id<1) and project_id = ?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sql);
			for (Allcase ac : caseList) {
				if (ac.getLevel() == 0) {
					// The pattern is the root tier plus "%000", so only rows under the root whose
					// tier ends in "000" are taken. "001" matches "001002000" but not "001002".
					pstmt.setString(1, ac.getTier().concat("%000"));
					pstmt.setInt(2, projectId);
					// Re-executing the statement closes its previous result set, so only the last
					// one is left for the finally block.
					rset = pstmt.executeQuery();
					while (rset.next()) {
						idList.add(rset.getInt(1));
					}
				} else {
					idList.add(ac.getPkId());
				}
			}
			caseList.removeAll(caseList);
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return idList;
	}

	/**
	 * 将案例关联到场景
	 *
	 * @param caseList
	 * @param sceneId
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public void addCaseToScene(final List<Allcase> caseList, final Integer sceneId, final Integer projectId)
			throws SQLException {
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			// Root entries expand to their unlinked cases and other entries give their own pk_id.
			// The caller's list is emptied, and an empty id list returns before any update.
			List<Integer> idsList = getAllcaseByRoot(caseList, projectId, conn);
			if (idsList == null || idsList.size() == 0) {
				return;
			}
			String sql = new StringBuilder("update ").append(setDatabase(projectId.intValue()))
					.append(".allcase set fk_scene_id = ? where project_id = ? and pk_id = ?").toString();
			pstmt = conn.prepareStatement(sql);

			int count = 0;
			for (Integer id : idsList) {
				pstmt.setInt(1, sceneId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, id);
				pstmt.addBatch();
				// The batch is flushed every 30 ids; the final executeBatch sends the rest.
				if (++count % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}

	}

	/**
	 * This overload writes rather than reads. Each argument's value goes into the allcase_set_io
	 * row of the given set that has the same type and name. Rows are only updated, so an argument
	 * with no matching row changes nothing, and a null value throws from toString.
	 */
	public void getCaseById(final List<Argument> argList, final String tableName, final int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// 如果该case存在校验点扩展参数，更新allcase_set_io的value值
			String sql = new StringBuilder("update ").append(setDatabase(projectId)).append(
					".allcase_set_io set value = ? where project_id = ? and type = ? and name = ? and set_name = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : argList) {
				pstmt.setString(1, arg.getValue().toString());
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, arg.getType());
				pstmt.setString(4, arg.getName());
				pstmt.setString(5, tableName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	/**
	 * Works like the overload above, but against allcase_set_io_outparam, so it sets the stored
	 * check point values of the given set.
	 */
	@Override
	public void updateCheckPointValue(final List<Argument> argList, final String tableName, final int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// 如果该case存在校验点扩展参数，更新allcase_set_io_outparam的value值
			String sql = new StringBuilder("update ").append(setDatabase(projectId)).append(
					".allcase_set_io_outparam set value = ? where project_id = ? and type = ? and name = ? and set_name = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : argList) {
				pstmt.setString(1, arg.getValue().toString());
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, arg.getType());
				pstmt.setString(4, arg.getName());
				pstmt.setString(5, tableName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	/**
	 * Searches non-group rows by id or by name and wraps the result with scene and requirement
	 * data, as loadCaseTree does. Rows are sorted by group name, then name.
	 */
	@Override
	public JSONArray getCaseByIdOrName(final int projectId, final String value) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();

			sqlstr.append(new StringBuilder().append(
					"SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ")
					.append(setDatabase(projectId)).append(".allcase where project_id=").append(projectId)
					.append(" and level !=0").toString());
			boolean nameParam = false;
			// A value made only of digits with at least one non-zero digit, such as "42" or "007",
			// matches either pk_id or a name that contains it. Anything else, including "000",
			// goes to the bound name search.
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				sqlstr.append(" and (pk_id = ")
						.append(value).append(new StringBuilder().append(" or (name like '%").append(value).append("%'))").toString());
			} else {
				// 名称以参数绑定
				sqlstr.append(" and (name like ?)");
				nameParam = true;
			}
			// 现关联测试场景表，获得测试场景信息case_scene
			String sqlScene = new StringBuilder().append("select a.*,b.scene_name,b.fk_req_id from (")
					.append(sqlstr.toString()).append(") a left join ").append(setDatabase(projectId))
					.append(".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id").toString();

			// 关联需求表，获取需求信息
			String sqlReq = new StringBuilder().append("select a.*,b.name ReqName,b.RQID reqID from (")
					.append(sqlScene).append(") a left join ").append(setDatabase(projectId))
					.append(".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id").toString();

			sqlReq += " order by group_name,name";
			log.info(sqlReq);
			pstmt = conn.prepareStatement(sqlReq);
			if (nameParam) {
				pstmt.setString(1, "%" + value + "%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("fkSceneId", rSet.getString("fk_scene_id"));
				json.put("group_name", rSet.getString("group_name"));
				json.put("name", rSet.getString("name"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("version", rSet.getString("version"));
				json.put("description", rSet.getString("description"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				json.put("precondition", rSet.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("sceneName", rSet.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("tier", rSet.getString("tier"));
				json.put("reqImpact", rSet.getInt("case_req_impact"));
				json.put("parentId", rSet.getInt("parent_id"));
				jsonArr.add(json);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * 获取case
	 */
	@Override
	public Vector<Map> getRoleCase(final Connection conn, final Object allcase) {
		// allcase must be a HashMap holding projectId and, optionally, parentId and name. The
		// caller's connection is left open; only the statement and result set are closed here. SQL
		// errors are printed and the rows read so far are returned.
		Map c = (HashMap) allcase;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<Map> cases = new Vector<Map>();
		StringBuffer sqlstr = new StringBuffer();
		List<String> params = new ArrayList<String>();
		try {
			sqlstr.append("select pk_id,name,table_name,parent_id,level from ").append("testcenter_")
					.append(c.get("projectId"))
					.append(".allcase").append(new StringBuilder().append(" where project_id=").append(c.get("projectId")).toString());
			if (c.get("parentId") != null && !"".equals(c.get("parentId"))) {
				sqlstr.append(" and parent_id = ?");
				params.add(c.get("parentId").toString());
			}
			if (c.get("name") != null && !"".equals(c.get("name"))) {
				// A name filter also requires a table_name, so groups drop out of a name search.
				sqlstr.append(" and table_name is not null and name like ?");
				params.add("%" + c.get("name") + "%");
			}
			sqlstr.append("  order by group_name,name");
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, params.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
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
	 * 获取case
	 */
	@Override
	public TestSet getCaseInfo(final String pkId, final Connection conn, final Integer projectId) {
		// Reads a case joined to its set members on the caller's connection, leaving that
		// connection open. Any error returns null.
		TestSet set = null;
		Statement sta = null;
		ResultSet rs = null;
		String datebase = setDatabase(projectId);
		try {
			sta = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder().append(" select a.*,s.* from ").append(datebase).append(".allcase as a left join ")
					.append(datebase).append(".allcase_set s ").toString());
			sb.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sb.append(new StringBuilder().append(" where a.project_id = ").append(projectId).toString());
			// pkId is parsed to an int before concatenation, so a non-numeric pkId throws inside
			// the try and makes the method return null.
			sb.append(new StringBuilder().append(" and a.pk_id =").append(Integer.parseInt(pkId)).toString());
			rs = sta.executeQuery(sb.toString());
			// set is created before the loop, so an id with no row returns an empty TestSet rather
			// than null.
			set = new TestSet();
			log.info(sb.toString());
			// Each joined member row overwrites the same TestSet, so with several members the last
			// row's member fields remain.
			while (rs.next()) {
				set.setGroup(rs.getString("a.GROUP_NAME"));
				set.setName(rs.getString("a.NAME"));
				set.setVersion(rs.getString("a.VERSION"));
				set.setDescription(rs.getString("a.DESCRIPTION"));
				set.setTableName(rs.getString("a.TABLE_NAME"));
				set.setType(rs.getInt("s.CASE_TYPE"));
				String com = rs.getString("s.CASE_CLAZZ");
				set.setSetName(rs.getString("s.SET_NAME"));
				// A case without a member row has a null CASE_CLAZZ. It gets defaults: type 2,
				// blank role and data, wlAction 1, version "1" and state 0.
				if (com == null || "".equals(com)) {
					set.setType(2);
					set.setRole(" ");
					set.setDataName(" ");
					set.setWlAction(1);
					set.setVersion("1");
					set.setState(0);
				} else {
					set.setClazz(com);
					set.setRole(rs.getString("s.CASE_ROLE"));
					set.setDataName(rs.getString("s.CASE_DATA"));
					set.setWlAction(rs.getInt("s.WL_ACTION"));
					set.setWlActionName(rs.getString("s.WL_CASE"));
					set.setState(rs.getInt("s.CASE_STATE"));
				}
			}
		} catch (Exception se) {
			se.printStackTrace();
			set = null;
		} finally {
			try {
				rs.close();
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return set;
	}

	/**
	 * Lists a user's saved filters in the project as id and name. Returns null, not an empty
	 * vector, when there are none.
	 */
	@Override
	public Vector<CaseFilter> loadCaseFilter(final Integer projectId, final Integer userId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilter> caseFilterVector = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select id,filter_Name from ").append(database)
					.append(".case_filter where project_Id = ? and userId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			CaseFilter filter ;
			while (rSet.next()) {
				if (caseFilterVector == null) {
					caseFilterVector = new Vector<CaseFilter>();
				}
				filter = new CaseFilter();
				filter.setId(rSet.getInt(1));
				filter.setFilterName(rSet.getString(2));
				caseFilterVector.add(filter);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return caseFilterVector;
	}
	
	/**
	 * Reads id and username from user_table of the project schema. Errors are printed, and the
	 * array is returned either way.
	 */
	public JSONArray loadAllUsers(JSONObject param){
		String database = setDatabase(param.getInt("projectId"));
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select id,username from ").append(database).append(".user_table");
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()){
				jsonObj.put("id",rs.getInt(1));
				jsonObj.put("username", rs.getString(2));
				jsonArr.add(jsonObj);				
			}
			return jsonArr;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * Reads the case level options from tx_pklistmemo in the fixed testcenter schema, where plname
	 * is 'allcase_level', as id and caselevel entries.
	 */
	public JSONArray loadCaseLevel(JSONObject param){
		String database = "testcenter";
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select tx_value,tx_desc from ").append(database).append(".tx_pklistmemo where plname  = 'allcase_level'");
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()){
				jsonObj.put("id",rs.getString(1));
				jsonObj.put("caselevel", rs.getString(2));
				jsonArr.add(jsonObj);				
			}
			return jsonArr;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 *	获取筛选过滤条件 
	 * @param filterId
	 * @param projectId
	 * @return
	 */
	public Vector<CaseFilterCondition> queryFilterConditionByFilterId(Integer filterId,Integer projectId) throws SQLException {
		// Returns the conditions of one filter, or null when it has none. Rows are selected by
		// filter id only.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilterCondition> vc = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql  = new StringBuilder("select column_name,column_index,filterType,filterValue,filterFlag,showFlag from ")
			.append(database).append(".case_filter_condition where rq_filter_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				if(vc == null){
					vc = new Vector<CaseFilterCondition>();
				}
				CaseFilterCondition condition = new CaseFilterCondition();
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
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
	
	
	/**
	 * 添加新的筛选规则 
	 * @param caseFilter
	 * @return
	 */
	public synchronized Integer addCaseFilter(CaseFilter caseFilter,List<CaseFilterCondition> condtionList){		
		// Saves a filter and appends its conditions in one transaction. A positive id renames that
		// filter; otherwise a new row is inserted and its generated key is used. Returns the
		// filter id, or 0 after any failure, which is rolled back.
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			String database = setDatabase(caseFilter.getProjectId());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			if(caseFilter.getId().intValue() > 0){				
				sql = new StringBuilder("update ").append(database).append(".case_filter set filter_Name = ? where id=?").toString();
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,caseFilter.getFilterName());
				stmt.setInt(2, caseFilter.getId());
				stmt.executeUpdate();
				filterId = caseFilter.getId();
			}else{
				sql = new StringBuilder("insert into ").append(database).append(".case_filter (project_Id,filter_Name,userId) values (?,?,?)").toString();
				stmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				stmt.setInt(1, caseFilter.getProjectId());
				stmt.setString(2,caseFilter.getFilterName());
				stmt.setInt(3, caseFilter.getUserId());
				stmt.execute();
				rSet = stmt.getGeneratedKeys();
				if(rSet.next()){
					filterId = rSet.getInt(1);
				}
			}
			// Conditions are only inserted, so for an existing filter the old condition rows stay
			// unless they were removed first, for example by deleteCaseFilter with a non-zero
			// type.
			sql = new StringBuilder("insert into ").append(database)
			.append(".case_filter_condition (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values (?,?,?,?,?,?,?)").toString();
			stmt = conn.prepareStatement(sql);
			for(CaseFilterCondition condition : condtionList){
				stmt.setInt(1, filterId);
				stmt.setString(2, condition.getColumnName());
				stmt.setInt(3, condition.getColumnIndex());
				stmt.setString(4, condition.getFilterType());
				// Each "&" in a filter value is stored as a single quote, so "&abc&" is stored as
				// "'abc'".
				stmt.setString(5, condition.getFilterValue().replaceAll("&", "'"));
				stmt.setInt(6, condition.getFilterFlag());
				stmt.setInt(7, condition.getShowFlag());
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			filterId = 0;
			try {
				if(conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return filterId;
	}
	
	/**
	 * 删除筛选规则 
	 * @param filterList
	 * @param type
	 * @param projectId
	 */
	public synchronized void deleteCaseFilter(List<CaseFilter> filterList,int type,Integer projectId) throws SQLException{
		// Deletes the conditions of every listed filter, and with type 0 the filter rows too, all
		// in one transaction. Any other type keeps the filters with no conditions.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("delete from ").append(database).append(".case_filter_condition where rq_filter_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			for(CaseFilter filter : filterList){
				pstmt.setInt(1,filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			if(type == 0){		
				sql = new StringBuilder("delete from ").append(database).append(".case_filter where id = ?").toString();
				pstmt = conn.prepareStatement(sql);
				for(CaseFilter filter : filterList){
					pstmt.setInt(1,filter.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 获取用例信息 
	 * @param condtionArr
	 * @param projectId
	 * @return
	 */
	public Vector<Allcase> getCaseByFilterCondtion(String[] condtionArr,List<String> values,Integer projectId) throws SQLException{
		// Each condition string is appended as SQL text after the project filter, separated by
		// spaces, so each must begin with its own connector such as "and". values fills the
		// placeholders in order.
		String database = setDatabase(projectId);
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer sqlScene = new StringBuffer();
		StringBuffer sqlReq = new StringBuffer();
		Connection conn = null;
		Session session = null;
		Allcase allcase = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sqlstr.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sqlstr.append(database);
			sqlstr.append(".allcase where project_id="); 
			sqlstr.append(projectId);
			if(condtionArr.length > 0){
				for(int i=0; i<condtionArr.length; i++){
					sqlstr.append(new StringBuilder(" ").append(condtionArr[i]).append(" ").toString());
				}
			}
			//场景
			sqlScene.append("select a.*,b.scene_name,b.fk_req_id from (");
			sqlScene.append(sqlstr.toString());
			sqlScene.append(") a left join ");
			sqlScene.append(database);
			sqlScene.append(".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id");
			//需求名称以及需求编号
			sqlReq.append("select a.*,b.name ReqName,b.RQID reqID from (");
			sqlReq.append(sqlScene.toString());
			sqlReq.append(") a left join ");
			sqlReq.append(database);
			sqlReq.append(".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id");
			sqlReq.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlReq.toString());			
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				allcase = new Allcase();
				allcase.setPkId(rSet.getInt("pk_id"));
				allcase.setSceneId(rSet.getInt("fk_scene_id"));
				allcase.setGroupName(rSet.getString("group_name"));
				allcase.setName(rSet.getString("name"));
				allcase.setTableName(rSet.getString("table_name"));
				allcase.setVersion(rSet.getString("version"));
				allcase.setDescription(rSet.getString("description"));
				allcase.setAuditingState(rSet.getInt("auditing_state"));
				allcase.setPrecondition(rSet.getString("precondition"));
				allcase.setLevel(rSet.getInt("level"));
				allcase.setSceneName(rSet.getString("scene_name"));
				// getInt reads a case without a requirement as rqid 0.
				allcase.setRqid(rSet.getInt("reqID"));
				allcase.setReqName(rSet.getString("ReqName"));
				allcase.setTier(rSet.getString("tier"));
				allcase.setReqImpact(rSet.getInt("case_req_impact"));
				allcase.setParentId(rSet.getInt("parent_id"));
				allCaseList.add(allcase);	
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return allCaseList; 
	}
	
	/**
	 * 获取用例树
	 * @param tierList
	 * @param projectId
	 * @return
	 */
	public Vector<Allcase> getCaseTreeMapByTier(List<String> tierList, Integer projectId) throws SQLException{
		// Fetches the rows with exactly the given tiers and nests them one level. A row whose
		// parent was seen earlier becomes that parent's child; any other row is listed at top
		// level and registered.
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		Allcase allcase = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			Map<Integer, Allcase> treeMap = new HashMap<Integer, Allcase>();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sql.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sql.append(database);
			sql.append(".allcase where project_id="); 
			sql.append("?");
			// An empty tierList makes len -1, so no tier clause is added and every row of the
			// project is returned.
			int len = tierList.size()-1;
			for(int i=0;i<=len;i++){
				if(i == 0){
					sql.append(" and (tier = ?");
				}else{
					sql.append(" or tier = ?");
				}
				if(i == len){
					sql.append(")");
				}
			}
			sql.append(" order by parent_id");
			log.debug(new StringBuilder(".....sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i=0;i<=len;i++){
				pstmt.setString(i + 2, tierList.get(i));
			}
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				allcase = new Allcase();
				allcase.setPkId(rSet.getInt("pk_id"));
				allcase.setSceneId(rSet.getInt("fk_scene_id"));
				allcase.setGroupName(rSet.getString("group_name"));
				allcase.setName(rSet.getString("name"));
				allcase.setTableName(rSet.getString("table_name"));
				allcase.setVersion(rSet.getString("version"));
				allcase.setDescription(rSet.getString("description"));
				allcase.setAuditingState(rSet.getInt("auditing_state"));
				allcase.setPrecondition(rSet.getString("precondition"));
				allcase.setLevel(rSet.getInt("level"));
				allcase.setTier(rSet.getString("tier"));
				allcase.setReqImpact(rSet.getInt("case_req_impact"));
				allcase.setParentId(rSet.getInt("parent_id"));
				// Attached children are not registered, so a grandchild of a top-level row is
				// itself listed at top level. Ordering by parent_id decides which parents have
				// been seen first.
				if(!treeMap.containsKey(allcase.getParentId())){
					treeMap.put(allcase.getPkId(), allcase);
					allCaseList.add(allcase);
				}else{
					Allcase parentBean = treeMap.get(allcase.getParentId());
					if(parentBean != null){
						parentBean.setChildren(allcase);
					}
				}
			}
			treeMap.clear();
			treeMap = null;
		}catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return allCaseList;
	}
	

	
	/**
	 * 修改用例审核状态
	 * @param caseId
	 * @param projectId
	 * @return {@link boolean} 返回状态
	 */
	public boolean checkReviewStatus(int caseId,int projectId) throws Exception{
		// Returns false when the case has any review with status 0 or 2, and sets auditing_state
		// to 1; otherwise it returns true and sets 2. A SQLException is logged and the status
		// computed so far is returned.
		boolean checkedStatus = true;
		Session session = null;
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		String database = setDatabase(projectId);
		sbSQL.append(new StringBuilder(" select count(review.status) num from  ").append(database).append(".tc_allcase_review review").toString());
		sbSQL.append(new StringBuilder(" where review.project_id = ").append(projectId).toString());
		sbSQL.append(" and review.status in (0,2)");
		sbSQL.append(new StringBuilder(" and review.fk_case_id =  ").append(caseId).toString());
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug(new StringBuilder("SQL checkReviewStatus").append(sbSQL.toString()).toString());
			if (rSet.next()) {
				if(rSet.getInt("num") > 0){
					checkedStatus = false;
				}
			}
			//清空sql
			sbSQL.delete(0, sbSQL.length());
			int status = 1;
			if(checkedStatus){
				status = 2;
			}
			// The update matches pk_id alone, not the project.
			sbSQL.append("update ").append(database).append(".allcase set auditing_state = ").append(status).append(" where pk_id = ").append(caseId);
			log.info(sbSQL.toString());
			stmt.execute(sbSQL.toString());
			conn.commit();
		} catch (SQLException sqle) {
			log.error(new StringBuilder("SQL checkReviewStatus").append(sbSQL.toString()).append(sqle.getMessage()).toString());
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return checkedStatus;
	}

	/**
	 * 查询大项（knowledge,func,......）审核结果情况
	 * @param param
	 * @return
	 */
	public List<Allcase> queryReviewStatistic(JSONObject param){
		// Lists every level-1 case under a tier with its review data. Because of the right join, a
		// case with no review still appears, with null review fields. A case with several reviews
		// appears once per review.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement st = null;
		ResultSet rs = null;
		List<Allcase> list = new ArrayList<Allcase>();
		int projectId = Integer.parseInt(param.getString("projectId"));
		String tier = param.getString("tier");
		String datebase = setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		sql.append("select d.pk_id,d.name,c.`status`,c.username,c.review_datetime,c.remark from");
		sql.append(" (select a.fk_case_id,b.username,a.`status`,a.review_datetime,a.remark from ").append(datebase);
		sql.append(".tc_allcase_review a INNER JOIN ").append(datebase).append(".user_table b on a.reviewer = b.id)c");
		sql.append(" right join ").append(datebase).append(".allcase d on c.fk_case_id = d.pk_id");
		// Cases are filtered by tier and level only. A SQL error is printed and the rows read so
		// far are returned.
		sql.append(" where d.tier like ?");
		sql.append(" and d.`level` = 1");
		try{
			st = conn.prepareStatement(sql.toString());
			st.setString(1, tier + "%");
			rs = st.executeQuery();
			while(rs.next()){
				Allcase allcase = new Allcase();
				allcase.setPkId(rs.getInt(1));
				allcase.setName(rs.getString(2));
				allcase.setStatus(rs.getInt(3));
				allcase.setReviewer(rs.getString(4));
				allcase.setReviewDate(rs.getString(5));
				allcase.setRemark(rs.getString(6));
				list.add(allcase);
			}
			return list;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeSession(rs, st, conn, session);
		}
		return list;
	}
	/**
	 * 创建场景 
	 * @throws Exception
	 */
	public boolean createScene(Map<String, String> baseInfo,List<ComBean> comList,List<TCParameterRelation> paramList,List<List<CaseIoBean>> ioDatas,
			List<CaseBean> caseBeanList,List<String[]> stepInformationList,List<List<String[]>> caseStepInfoList,List<DataPoolRelationBean> dpRelationList,List<String> reqTreePath,
			Map<String,Object[]> testItemMap) throws Exception{
		// parparePkIdObject runs first and can return false on a name clash before any connection
		// is opened. Its id reservations and case group are not part of the transaction below. The
		// original exception is printed, then a new Exception without a message is thrown.
		Session session = null;
		Connection conn = null;
		try {
			boolean flag = parparePkIdObject(caseBeanList, baseInfo, reqTreePath);
			if(!flag){
				return flag;
			}
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			boolean isNew = Boolean.parseBoolean(baseInfo.get("isNew"));
			boolean isAuto = Boolean.parseBoolean(baseInfo.get("isAuto"));
			// Scene-level rows are written only for a new scene. Components, their io arguments
			// and check-mode-0 data pools are written only when isAuto is set.
			if(isNew){
				insertSceneInfo(conn,baseInfo);
				if(isAuto){
					insertSceneDependCom(conn, comList,baseInfo);
					insertSceneIoArg(conn, paramList,baseInfo);
					insertSceneDatapool(conn, dpRelationList, 0,baseInfo);
				}
				insertSceneStep(conn, stepInformationList,baseInfo);
				// The first list in ioDatas holds the scene's own parameters, so ioDatas must hold
				// at least one list for a new scene.
				List<CaseIoBean> sceneParamData = ioDatas.get(0);
				insertSceneParam(conn, sceneParamData,baseInfo);
				insertSceneDatapool(conn, dpRelationList, 1,baseInfo);
			}
			// Cases are always created, whether the scene is new or reused.
			createCaseInfo(conn, caseBeanList,baseInfo);
			if(isAuto){
				createCaseDependCom(conn, comList, caseBeanList,baseInfo);
				createCaseIoArg(conn, paramList, caseBeanList,baseInfo);
				createCaseIoDatas(conn, ioDatas, caseBeanList,baseInfo);
				createCaseDataPool(conn, caseBeanList, dpRelationList, 0,baseInfo);
			}
			createCaseSteps(conn, caseStepInfoList, caseBeanList,baseInfo);
			//参数设置
			createCaseParam(conn,ioDatas, caseBeanList,baseInfo);
			createCaseDataPool(conn, caseBeanList, dpRelationList, 1,baseInfo);
			//添加testitem
			createTestItem(conn,testItemMap,baseInfo);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			conn.rollback();
			throw new Exception();
		}finally{
			closeSession(null, null, conn, session);
		}
		return true;
	}
		
	/**
	 *  创建测试点，并将测试点与场景关联起来
	 */
	private void createTestItem(Connection conn,Map<String,Object[]> testItemMap,Map<String, String> baseInfo){
		// Inserts each test item individually to read its generated key, then links every new key
		// to the scene and request in a batch. Failures are logged and rethrown as
		// RuntimeException, which createScene also catches.
		PreparedStatement ps = null;
		ResultSet rs  = null;
		Collection<Object[]> collObjs = testItemMap.values();
		String database = setDatabase(Integer.parseInt(baseInfo.get("projectId")));
		Integer reqId = Integer.parseInt(baseInfo.get("reqId"));
		Integer sceneId = Integer.parseInt(baseInfo.get("sceneId"));
		List<Integer> idsList = new ArrayList<Integer>();
		String sql = null;
		try{
			//创建测试点
			sql = new StringBuilder("insert into ").append(database).append(".requirement_testpoint")
			.append("(TESTNAME,TESTREMARK,RQID,TESTDATA) values(?,?,?,?)").toString();
			for(Object[] objs : collObjs){
				ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				// Each array holds the item name, remark and data at 0, 1 and 2.
				ps.setString(1, objs[0].toString());
				ps.setString(2, objs[1].toString());
				ps.setInt(3,reqId);
				ps.setString(4, objs[2].toString());
				ps.execute();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					idsList.add(rs.getInt(1));
				}
				rs.close();
				ps.close();
			}
			int count = 0;
			sql = new StringBuilder("insert into ").append(database).append(".requirement_testpoint_scene")
			.append("(TEST_ID,SCENE_ID,RQID) values(?,?,?)").toString();
			ps = conn.prepareStatement(sql);
			for(Integer id : idsList){
				ps.setInt(1, id);
				ps.setInt(2, sceneId);
				ps.setInt(3, reqId);
				ps.addBatch();
				count++;
				if(count%100 == 0){
					ps.executeBatch();
					// count is reset after each flush, so a flush happens every 100 links.
					count = 0;
				}
			}
			ps.executeBatch();
		}catch(Exception e){
			log.error(new StringBuilder("sql:").append(sql).toString());
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}finally{
			closeSession(rs, ps, null, null);
		}
	}
	
	/*
	 * 创建全局参数和变量
	 */
	private void createCaseParam(Connection conn,List<List<CaseIoBean>> ioDatas,List<CaseBean> caseBeanList,Map<String, String> map)throws Exception{
		// Converts all io data with code 5, where createCaseIoDatas uses 4, and writes it through
		// the same allcase_set_io helper on the caller's connection.
		Integer projectId = Integer.parseInt(map.get("projectId"));
		List<Argument> argList = TCUtil.getInstance().transDataFromTC(ioDatas, caseBeanList, 5);
		tcDaoFactory.addDataToAllcaseSetIo(argList, projectId, conn);
	}
	
	// 创建用例步骤
	private void createCaseSteps(Connection conn,List<List<String[]>> caseStepInfoList,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		// Integer.parseInt throws NumberFormatException when "projectId" is missing, because it
		// rejects null. The same holds for every numeric key read below.
		Integer projectId = Integer.parseInt(map.get("projectId"));

		// Step lists are paired with the cases by TCUtil and written on the caller's connection.
		List<ManualCase> stepList = TCUtil.getInstance().transManualCaseForTC(caseStepInfoList, caseBeanList);

		tcDaoFactory.addDataToManualCase(null, stepList, projectId, conn);
	}
	
	// 创建数据池对象
	private void createCaseDataPool(Connection conn,List<CaseBean> caseBeanList,List<DataPoolRelationBean> dpRelationList,int caesType,Map<String,String> map)
	throws Exception
	{
		// Writes one tc_dp_req_relation row for each case and data-pool pair on the caller's
		// connection. caesType goes into check_mode, so createScene calls this once with 0 and
		// once with 1.
		PreparedStatement pstmt = null;
		
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		String userName = map.get("userName");
		
        // PROJECT_ID, REQ_ID, BIND_DESC ,USER_NAME, BINDING_DATE, REQ_NAME,SCENE_NAME
        String date = StringUtil.getNow1();
        String sceneFullPath = map.get("sceneFullPath");
        
        // The database name is concatenated into the SQL text because a ? placeholder can bind
        // only values, not schema or table names.
        String database = this.setDatabase(projectId);
        
        StringBuffer sqlStr = new StringBuffer();
        
		try 
		{
    		sqlStr.append("insert into ").append(database)
    		.append(".tc_dp_req_relation(project_id,req_id,bind_desc,");
    		
    		sqlStr.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,");
    		
    		sqlStr.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
    		
    		pstmt = conn.prepareStatement(sqlStr.toString());
		
			int index;
			int count = 0;
			
			// Writes one row per case and data-pool relation pair. For example, 2 cases and 3
			// relations give 6 rows.
			for( CaseBean caseBean : caseBeanList)
			{
				for( DataPoolRelationBean dpBean : dpRelationList)
				{
					index = 1;
					pstmt.setInt(index++, projectId);
					// Case-level rows carry req_id 0 and type 0. Scene-level rows in
					// insertSceneDatapool carry the request id and type 1.
					pstmt.setInt(index++, 0);
					pstmt.setString(index++, "");
					
					pstmt.setString(index++, userName);
					pstmt.setString(index++, date);
					pstmt.setString(index++, "");
					// Builds scene_name as the scene path plus "/" plus the case name, e.g. "a/b"
					// and "c1" give "a/b/c1".
					pstmt.setString(index++, sceneFullPath.concat("/").concat(caseBean.getName()));
					pstmt.setString(index++, dpBean.getParamName());
					pstmt.setString(index++, dpBean.getColsName());
					
					pstmt.setInt(index++, caesType );
					pstmt.setInt(index++, dpBean.getDpId() );
					// fk_id points at the case pk id, so parparePkIdObject must have assigned ids
					// before this runs.
					pstmt.setInt(index++, caseBean.getPkId());
					pstmt.setInt(index++, 0);
					
					pstmt.addBatch();
					
					count++;
					// Flushes every 30 rows so the batch does not grow without bound. The
					// executeBatch after the loop sends the remainder, or nothing when the lists
					// are empty.
					if(count%30==0){
						pstmt.executeBatch();
					}
				}
			}
	
	    	pstmt.executeBatch();
		}
		catch(Exception ex)
		{
			this.log.error("sql:"+sqlStr);
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		if (pstmt!=null) { pstmt.close();}
	}
	// 所有用例出入参数
	private void createCaseIoDatas(Connection conn,List<List<CaseIoBean>> ioDatas,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		// Converts the per-case io data with code 4 and writes it on the caller's connection.
		Integer projectId = Integer.parseInt(map.get("projectId"));

		List<Argument> argList = TCUtil.getInstance().transDataFromTC(ioDatas,caseBeanList,4);

		tcDaoFactory.addDataToAllcaseSetIo(argList, projectId, conn);
	}
	
	// 用例变量数据
	private void createCaseIoArg(Connection conn,List<TCParameterRelation> paramList,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		// Turns the parameter relations into per-case arguments and writes them through the same
		// allcase_set_io helper.
		Integer projectId = Integer.parseInt(map.get("projectId"));

		List<Argument> argList = TCUtil.getInstance().transParamForTC(caseBeanList, paramList);

		tcDaoFactory.addDataToAllcaseSetIo(argList, projectId, conn);
	}
	
	// 用例分布所依赖的组件
	private void createCaseDependCom(Connection conn,List<ComBean> comList,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		// Gives every case the same ordered component list, written into allcase_set as a batch on
		// the caller's connection.
		Integer projectId = Integer.parseInt(map.get("projectId"));
		
		PreparedStatement stmt = null;
		int count = 0;
		int wlaction = 0;
		
		String database = this.setDatabase(projectId);
		// There is no column list, so the setter positions must follow the table's column order.
		// The literal 0s fill two columns that are not bound.
		String sqlstr = new StringBuilder("insert into ").append(database).append(".allcase_set values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)").toString(); //采用元字符代替id
		try{
			stmt = conn.prepareStatement(sqlstr);
	    	for(CaseBean bean : caseBeanList){
				// Numbering restarts at 1 for each case, so every case gets the full component
				// list numbered 1..n in comList order.
				wlaction = 1;
				for(ComBean comBean : comList){
					stmt.setInt(1, projectId);
					stmt.setString(2, comBean.getCaseName());
					stmt.setString(3, comBean.getName());
					stmt.setInt(4, 2);
					stmt.setString(5, "");
					stmt.setString(6, "");
					stmt.setString(7, bean.getTableName());
					
					stmt.setInt(8, wlaction++);
					stmt.setString(9, "");
					stmt.setString(10, "");
					stmt.setString(11, "");
					
					// The case table name is bound both at 7 and at 12, as in addDependCom.
					stmt.setString(12, bean.getTableName());
					stmt.setInt(13, comBean.getPkId());
					stmt.addBatch();
					
					count++;
					// The counter runs across all cases, so a flush happens every 100 rows in
					// total rather than per case.
					if(count%100==0){
						stmt.executeBatch();
					}
					
				}
			}
	    	stmt.executeBatch();
	    }
	    catch(Exception ex){
	    	this.log.error("sql:"+sqlstr);
			this.log.error(ex.getMessage());
			throw ex;
	    }
	    
	    if(stmt!=null){
	    	stmt.close();
	    }

	}
	
	// 创建用例信息
	private void createCaseInfo(Connection conn,List<CaseBean> caseBeanList,Map<String,String> map)throws SQLException
	{
		// Builds Allcase rows for the new cases and hands them to TcCaseDeal.addLeaf with the
		// caller's connection. The pk ids and table names come from parparePkIdObject.
		List<Allcase> caseList = new ArrayList<Allcase>(caseBeanList.size());
		// Needs "sceneId", "caseGroupId" and "caseGroupTier", which parparePkIdObject puts into
		// the map.
		Integer sceneId = Integer.parseInt(map.get("sceneId"));
		Integer projectId = Integer.parseInt(map.get("projectId"));
		String userName = map.get("userName");
		Integer caseGroupId = Integer.parseInt(map.get("caseGroupId"));
		String tier = map.get("caseGroupTier");
		
		for(CaseBean bean : caseBeanList){
			Allcase acase = new Allcase();
			acase.setPkId(bean.getPkId());
			acase.setSceneId(sceneId);
			acase.setProjectId(projectId);
			acase.setName(bean.getName());
			acase.setTableName(bean.getTableName());
			acase.setIs_Invalidation(bean.getIs_Invalidation());
			acase.setRbt(bean.getRbt());
			acase.setParentId(caseGroupId);
			// A case's tier is its group's tier plus "000". isRename queries with the same suffix,
			// so both places must change together.
			acase.setTier(tier.concat("000"));
			caseList.add(acase);	
		}
		TcCaseDeal.addLeaf(caseList,userName,projectId,conn);
	}
	
	// 插入Scene的参数对象
	private void insertSceneParam(Connection conn,List<CaseIoBean> sceneParamData,Map<String,String> map)
	throws Exception
	{
		// Inserts the scene's own parameters into tc_scene_set_io as a single batch, with no
		// intermediate flush.
		PreparedStatement pstmt = null;
		
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		Integer sceneId = Integer.parseInt(map.get("sceneId")); 
		
		String database = this.setDatabase(projectId);
		String sqlstr = new StringBuilder("insert into ").append(database).append(".tc_scene_set_io values (?,?,?,?,?,?,?,?)").toString();
		
		this.log.info(sqlstr);
		try
		{
			// seq gives the parameters a 1-based order that follows the list order.
			int seq=1;
			pstmt = conn.prepareStatement(sqlstr);
			for (CaseIoBean value : sceneParamData) 
			{
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				// Every scene parameter from this path is stored as type 5 with assign "-1".
				pstmt.setInt(3, 5);
				// The bean's hand name is stored as the parameter name.
				pstmt.setString(4, value.getHandName());
				pstmt.setString(5, "-1");
				pstmt.setString(6, value.getValue());
				pstmt.setString(7, "");
				pstmt.setInt(8,seq++);
				pstmt.addBatch();
			}
	    	pstmt.executeBatch();
		} 
		catch (Exception ex) 
		{
			this.log.error("sql:"+sqlstr);
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		if (pstmt!=null) { pstmt.close();}
	}
		// 插入场景的步骤信息
	private void insertSceneStep(Connection conn,List<String[]> stepInformationList,Map<String,String> map)
	throws Exception
	{
		// Inserts the scene's steps into manualscene as a batch on the caller's connection. The
		// insert has no column list, so the positions follow the table's column order.
		PreparedStatement pst = null;
		Integer projectId = Integer.parseInt(map.get("projectId"));
		Integer sceneId = Integer.parseInt(map.get("sceneId"));
		String userName = map.get("userName");
		
		String database = this.setDatabase(projectId);
		String sqla = new StringBuilder("insert into ").append(database).append(".manualscene values (?,?,?,?,?,?,?,?)").toString();
		
		try
		{
			pst = conn.prepareStatement(sqla);

			int count = 0;
			for (int i=0;i<stepInformationList.size();i++)
			{
				String[] step = stepInformationList.get(i);
				int index = 1;
				// The step number is the 1-based list position. Each step array must hold at least
				// two elements, or the index throws.
				pst.setInt(index++, i + 1);
				pst.setInt(index++, projectId);
				pst.setInt(index++, sceneId);
				pst.setString(index++, step[0]);
				pst.setString(index++, step[1]);
				pst.setString(index++, userName);
				// The last two columns are bound as SQL NULL.
				pst.setString(index++, null);
				pst.setString(index++, null);
				
				pst.addBatch();
				
				count++;
				// Flushes every 100 steps. The final executeBatch sends the rest.
				if(count%100==0){
					pst.executeBatch();
				}
			}
			
			pst.executeBatch();
		}
		catch (Exception ex)
		{
			this.log.error("sql:"+sqla);
			this.log.error(ex.getMessage());
			throw ex;
		}
		pst.close();
	}
	
	// 创建场景数据池
	private void insertSceneDatapool(Connection conn,List<DataPoolRelationBean> dpRelationList,int checkMode,Map<String,String> map)
	throws Exception
	{
		// Writes the scene-level data-pool relations, each tied to the scene id with type 1, on
		// the caller's connection.
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		
		PreparedStatement pstmt = null;
		
		// PROJECT_ID, REQ_ID, BIND_DESC ,USER_NAME, BINDING_DATE, REQ_NAME,SCENE_NAME
		
		String database = this.setDatabase(projectId);
		
		StringBuffer sqlStr = new StringBuffer();
		
		try 
		{
			sqlStr.append(new StringBuilder("insert into ").append(database).append(".tc_dp_req_relation(project_id,req_id,bind_desc,").toString())
			.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,")
			.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			pstmt = conn.prepareStatement(sqlStr.toString());
			int index;
			String date = StringUtil.getNow1();
			for( DataPoolRelationBean dpBean : dpRelationList)
			{
				index = 1;
				pstmt.setInt(index++, projectId);
				// Parses "reqId" and "sceneId" for every row, so a missing key fails on the first
				// relation.
				pstmt.setInt(index++, Integer.parseInt(map.get("reqId")));
				pstmt.setString(index++, "");
				
				pstmt.setString(index++, map.get("userName"));
				pstmt.setString(index++, date );
				// req_name takes "lastReqName" and scene_name the scene's full path.
				pstmt.setString(index++, map.get("lastReqName"));
				pstmt.setString(index++, map.get("sceneFullPath"));
				pstmt.setString(index++, dpBean.getParamName());
				pstmt.setString(index++, dpBean.getColsName());
				
				pstmt.setInt(index++, checkMode );
				pstmt.setInt(index++, dpBean.getDpId() );
				pstmt.setInt(index++, Integer.parseInt(map.get("sceneId")));
				pstmt.setInt(index++, 1);
				
				pstmt.addBatch();
			}
			
	    	pstmt.executeBatch();
		} 
		catch (Exception ex) 
		{
			this.log.error("sql:"+sqlStr.toString());
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		pstmt.close();
	}
	
	// 插入Scene的参数对象
	private void insertSceneIoArg(Connection conn,List<TCParameterRelation> paramList,Map<String,String> map)
	throws Exception
	{
		// Inserts the scene's parameter relations into tc_scene_set_io. For manual scenes only the
		// type-4 entries are kept.
		PreparedStatement pstmt = null;
		
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		Integer sceneId = Integer.parseInt(map.get("sceneId")); 
		
		boolean isAuto = Boolean.parseBoolean(map.get("isAuto"));
		
		String database = this.setDatabase(projectId);
		int seq = 1;
		String sqlstr = new StringBuilder("insert into ").append(database).append(".tc_scene_set_io values (?,?,?,?,?,?,?,?)").toString();
		
		try
		{
			int numcount = 0;
			pstmt = conn.prepareStatement(sqlstr);
			for (TCParameterRelation value : paramList) 
			{
				int type = value.getType();
				// Manual scenes keep only type 4 entries, stored as type 5. All other entries are
				// skipped.
				if(!isAuto)
				{
					// 手动场景去掉断言信息
					if(type==4)
					{
						type = 5;
					}
					else
					{
						continue;
					}
				}
					
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				pstmt.setInt(3, type);
				pstmt.setString(4, value.getName());
				pstmt.setString(5, value.getAssign());
				pstmt.setString(6, value.getValue());
				pstmt.setString(7, value.getDesc());
				// seq advances only for rows that are kept, so stored rows are numbered 1..n with
				// no gaps.
				pstmt.setInt(8,seq++);
				pstmt.addBatch();
				
				numcount++;
				// The counter is reset after each flush, so a flush happens after every 60 kept
				// rows.
				if(numcount%60==0){
					pstmt.executeBatch();
					numcount = 0;
				}
			}
	    	pstmt.executeBatch();
		} 
		catch (Exception ex) 
		{
			this.log.error("sql:"+sqlstr);
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		if (pstmt!=null) { pstmt.close();}
		
	}
	
	// 插入场景依赖组件
	private void insertSceneDependCom(Connection conn,List<ComBean> comList,Map<String,String> map)
	throws Exception
	{
		// Inserts the scene's components into tc_scene_set in list order, with wL_action running 1
		// to n.
		PreparedStatement pst = null;
    	int count = 0;
    	
    	Integer projectId = Integer.parseInt(map.get("projectId"));
    	Integer sceneId = Integer.parseInt(map.get("sceneId"));
    	String userName = map.get("userName");
    	
    	String database = this.setDatabase(projectId);
    	String sqlStr = null;
    	try
    	{
    		// This insert names its columns, so the setter positions follow the column list here,
    		// not the table layout.
    		sqlStr = new StringBuilder("insert into ").append(database).append(".tc_scene_set"
    					.concat(" (PROJECT_ID, FK_SCENE_ID, CASE_NAME, FK_COM_ID, CASE_TYPE,wL_action, CREATED_USER, CREATED_DATE)")
    					.concat(" values(?,?,?,?,?,?,?,?)")).toString();
    		
    		pst = conn.prepareStatement(sqlStr);
	    	int wction = 1;
	    	for(ComBean bean : comList)
	    	{
				pst.setInt(1, projectId);
				pst.setInt(2, sceneId);
				pst.setString(3, bean.getCaseName());
				pst.setInt(4, bean.getPkId());
				pst.setInt(5, 2);
				pst.setInt(6, wction++);
				pst.setString(7, userName);
				pst.setTimestamp(8, StringUtil.getNow());
				pst.addBatch();
				
				// count is incremented before the test, so the first flush happens at the 10th
				// component and then every 10.
				if(++count>1&&count%10==0){
					pst.executeBatch();
				}
			}
			pst.executeBatch();
    	}
    	catch(Exception ex){
    		this.log.error("sql:"+sqlStr);
			this.log.error(ex.getMessage());
			throw ex;
    	}
    	if(pst!=null){
    		pst.close();
    	}
	}
	// 插入场景信息
	private void insertSceneInfo(Connection conn,Map<String,String> map)throws Exception{
		
		// Inserts the tc_req_scene row for a new scene on the caller's connection, with
		// source_type 1 and empty description, target and file fields.
		Integer projectId = Integer.parseInt(map.get("projectId"));
		Integer sceneId = Integer.parseInt(map.get("sceneId"));
		String reqId = map.get("reqId");
		String sceneName = map.get("sceneName");
		String sceRBT = map.get("sceneRBT");
		String sceneComplexity = map.get("sceneComplexity");
		String userName = map.get("userName");
		
		// The value passes through a double before it is stored as text, e.g. "3" is stored as
		// "3.0". Non-numeric or null input throws here.
		double sceneRBT = Double.parseDouble(sceRBT);
		StringBuffer sbSQL = new StringBuffer();
		PreparedStatement pst = null;
		
		String database = this.setDatabase(projectId);
				
		try {
			sbSQL.append(new StringBuilder(" insert into ").append(database).append(".tc_req_scene(")
						.append("pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ").toString());
			sbSQL.append(" scene_complexity,target_source,file_name,master,created_date,created_user,source_type) ");
			sbSQL.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			pst = conn.prepareStatement(sbSQL.toString());
			// The scene row's pk_id is the sceneId that parparePkIdObject allocated or reused.
			pst.setInt(1, sceneId);
			pst.setInt(2, projectId);
			pst.setInt(3, Integer.valueOf(reqId));
			pst.setString(4, sceneName);
			pst.setString(5, "");
			pst.setString(6, String.valueOf(sceneRBT));
			pst.setString(7, sceneComplexity);
			pst.setString(8, "");
			pst.setString(9, "");
			pst.setString(10, "");
			
			pst.setTimestamp(11, StringUtil.getNow());
			pst.setString(12, userName);
			pst.setInt(13, 1);
			pst.execute();
		} catch (Exception ex) {
			this.log.error("sql:"+sbSQL.toString());
			this.log.error(ex.getMessage());
			throw ex;
		}
		finally{
			pst.close();
		}
	}
	
	// 准备使用id 
	private boolean parparePkIdObject(List<CaseBean> caseBeanList, Map<String, String> baseInfo,List<String> reqTreePath)
	throws Exception
	{
		// Prepares createScene's ids in baseInfo and the case beans. It decides whether the scene
		// exists, gets the case group, rejects name clashes, and then reserves the pk id and table
		// number ranges.
		Boolean.parseBoolean(baseInfo.get("isNew"));
		Integer projectId = Integer.parseInt(baseInfo.get("projectId"));
		// 判定场景 
		Map<String, String> scenInfoMap = this.isSceneExist(baseInfo);
		
		// An existing scene with the same request and name is reused and marked not new. Otherwise
		// a new scene id is allocated.
		if(Boolean.parseBoolean(scenInfoMap.get("exist"))){
			baseInfo.put("isNew", "false");
			baseInfo.put("sceneId", scenInfoMap.get("sceneId").toString());
		}else{
			Integer sceneId =tcDaoFactory.increaseTranIndex(tcDaoFactory.TC_REQ_SCENE(), projectId);
			baseInfo.put("sceneId", sceneId.toString());
		}
		
		
		// The group owner comes from "createdUser", while the insert helpers read "userName".
		String userName = baseInfo.get("createdUser");
		
		/*判断需求树是否存在*/
		Allcase caseGroup = TcCaseDeal.generateCaseGroup(reqTreePath, null, userName, projectId, null, null);
        baseInfo.put("caseGroupId", caseGroup.getPkId().toString());
        baseInfo.put("caseGroupTier", caseGroup.getTier());
        
        // This check runs before the case id ranges are taken, so a name clash returns false
        // without consuming them.
        boolean flag = this.isRename(baseInfo, caseBeanList);
        
        if(!flag){
        	return flag;
        }
        
        // Both ranges are reserved in one call each, sized to the number of cases.
        Integer casePkIds = tcDaoFactory.increaseTranLenIndex(tcDaoFactory.ALLCASE(),caseBeanList.size(), projectId);
		Integer tableIds = tcDaoFactory.increaseTranLenIndex(tcDaoFactory.SET_ALLCASE(),caseBeanList.size(), projectId);

		// Ids are handed out consecutively from the returned start values. For example, starts 100
		// and 7 with three cases give pk ids 100, 101, 102 and tables Set7, Set8, Set9.
		for(CaseBean bean : caseBeanList)
		{
			bean.setPkId(casePkIds++);
			bean.setTableName("Set"+(tableIds++));
		}
		
		return flag;
	}
	
	// 判断单个测试场景是否已经存在
	private Map<String,String> isSceneExist(Map<String, String> baseInfo) throws Exception
	{
		// Looks up a scene by project, request id and scene name on its own session, which is
		// closed before returning.
		Map<String,String> sceneMap = new HashMap<String,String>();
		sceneMap.put("exist", "false");

		// The session is opened before the try, so it is closed only once the try has been
		// entered.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Integer projectId = Integer.parseInt(baseInfo.get("projectId"));
		Integer reqId = Integer.parseInt(baseInfo.get("reqId"));
		
		String datebase = this.setDatabase(projectId);

		String sql = new StringBuilder("SELECT pk_id FROM ").append(datebase)
				.append(".tc_req_scene WHERE project_id=? AND fk_req_id=? and scene_Name=?").toString();

		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, reqId);
			ps.setString(3, baseInfo.get("sceneName"));
			
			rs = ps.executeQuery();
			// Only the first matching row is used. If no row matches, or if the query throws
			// SQLException, the map keeps "exist" as "false".
			if (rs.next()) {
				sceneMap.put("sceneId", rs.getString(1));
				sceneMap.put("exist", "true");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		
		return sceneMap;
	}

	// 检测用例组内的用例命名是否重复, 如果发现重复则返回false
	private boolean isRename(Map<String, String> baseInfo,List<CaseBean> caseBeanList)
	throws Exception
	{
		// Returns true when none of the new case names is already used by a case in the group, and
		// false on the first clash. It uses its own session, separate from createScene's
		// transaction.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Integer projectId = Integer.parseInt(baseInfo.get("projectId"));
		String caseGroupId = baseInfo.get("caseGroupId");
		String tier = baseInfo.get("caseGroupTier");
		
		String datebase = this.setDatabase(projectId);

		// Only rows under the group whose tier is the group tier plus "000", the tier
		// createCaseInfo gives new cases, are compared.
		String sql = new StringBuilder("SELECT `NAME` FROM ").append(datebase)
				.append(".allcase WHERE PROJECT_ID=? AND parent_id=? AND tier=?").toString();

		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, caseGroupId);
			ps.setString(3, tier+"000");
			
			rs = ps.executeQuery();
			List<String> list = new ArrayList<String>();
			while (rs.next())
			{
				list.add(rs.getString(1));
			}
			
			// Returns false as soon as any new case name matches an existing one. Duplicates
			// inside caseBeanList itself are not compared with each other.
			for(int i=0;i<caseBeanList.size();i++){
				CaseBean bean = caseBeanList.get(i);
				if(list.contains(bean.getName())){
					return false;
				}
			}
		} catch (SQLException e) {
			// A SQLException is printed and rethrown.
			e.printStackTrace();
			throw e;
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		
		return true;
	}


}
