package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.Factory.TCDAOFactroy;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseDAO extends TestDAO implements ITestCaseDAO{

	Logger log = Logger.getLogger(TestCaseDAO.class);
	
	private IRuntimeDAO rtDao =  DSDAOFactory.getInstance().getRuntimeDAO();
	private IRunListDAO runListDAO = McDAOFactory.getInstance().getRunListDAO();
	private TCDAOFactroy tcDaoFactory = TCDAOFactroy.getInstance();
	
	public TestCaseDAO(){
		ALLTABLE = "allcase";
	}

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
	    	if(StringUtil.checkIsNull(param.getString("queryStr")) ){
				sqlstr.append(" and parent_id = ").append(param.getInt("parentId"));
	    	}else{
	    		sqlstr.append(" and (name like ?)");
	    	}

	    	if (param.containsKey("level")) {
	    		sqlstr.append(" and level=").append(param.getInt("level"));
	    	}
	    	
	    	String sqlScene = "select a.*,b.scene_name,b.fk_req_id from (" + sqlstr.toString() + ") a left join " + setDatabase(projectId) + ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
	    	String sqlReq = "select a.*,b.name ReqName,b.RQID reqID from (" + sqlScene + ") a left join " + setDatabase(projectId) + ".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id";
	    	sqlReq += " order by tier";
	    	log.info(sqlReq);
	    	pstmt = conn.prepareStatement(sqlReq);
	    	if(!StringUtil.checkIsNull(param.getString("queryStr"))){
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
	    		json.put("reqImpact", rSet.getInt("case_req_impact"));
	    		json.put("parentId", rSet.getInt("parent_id"));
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
			Integer start = (param.getInt("currentPage") -1)* end;
			session = openSession();
            conn = session.connection();
	    	sqlstr.append("SELECT count(pk_id) from ").
	    		append(setDatabase(projectId)).
	    		append(".allcase where level=1 and project_id=").
	    		append(param.getInt("projectId")).
	    		append(param.getString("queryStr"));
	    	if (param.containsKey("tier")) {
	    		sqlstr.append(" and (tier like ?) ");
	    	}
	    	
	    	pstmt = conn.prepareStatement(sqlstr.toString());
	    	if (param.containsKey("tier")) {
	    		pstmt.setString(1, param.getString("tier") + "%");
	    	}
	    	rSet = pstmt.executeQuery();
	    	int total = 0;
	    	while(rSet.next()){
	    		total = rSet.getInt(1);
	    	}
	    	returnJson.put("total", total);
	    	if(total == 0){
	    		returnJson.put("success", true);
	    		returnJson.put("rows", jsonArr);
	    		return returnJson;
	    	}else{
	    		sqlstr.delete(0,sqlstr.length());
	    	}
	    	sqlstr.append("SELECT pk_id,name,created_User,table_name,ac.VERSION,ac.DESCRIPTION,COUNT(id) count from ").
	    		append(setDatabase(projectId)).
	    		append(".allcase ac ").
	    		append("LEFT JOIN ").
	    		append(setDatabase(projectId)).
	    		append(".bug_table ON pk_id=fk_case_id and bug_table.project_id<>-1 where level=1 and ac.project_id=").
	    		append(param.getInt("projectId")).
	    		append(param.getString("queryStr"));
	    	if (param.containsKey("tier")) {
	    		sqlstr.append(" and (tier like ?) ");
	    	}
	    	sqlstr.append(" GROUP BY pk_id limit ").append(start).append(",").append(end);
	    	
	    	pstmt = conn.prepareStatement(sqlstr.toString());
	    	if (param.containsKey("tier")) {
	    		pstmt.setString(1, param.getString("tier") + "%");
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
	    		json.put("connectUsecaseNum", rSet.getString("count"));
	    		json.put("version", rSet.getString("ac.VERSION"));
	    		json.put("description", rSet.getString("ac.DESCRIPTION"));
				jsonArr.add(json);
			}
	    	returnJson.put("success", true);
	       
	    	returnJson.put("rows", jsonArr);
		}
		catch (Exception ex) {
			returnJson.put("success", false);
			log.error(ex.getMessage());
			throw ex;
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return returnJson;
	}
	
	@Override
	public JSONArray loadCaseTreeByRunId(JSONObject param){
		JSONArray jsonArr = new JSONArray();
	    PreparedStatement pstmt =null;
	    ResultSet rSet= null;
	    StringBuffer sqlstr = new StringBuffer();
	    Connection conn = null;
		Session session = null;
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
	    		
	    		sqlstr.append(" and a.level=").append(param.getInt("level"));
	    	}
	    	
	    	String sqlScene = "select a.*,b.scene_name,b.fk_req_id from (" + sqlstr.toString() + ") a left join " + setDatabase(projectId) + ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
	    	String sqlReq = "select a.*,b.name ReqName,b.RQID reqID from (" + sqlScene + ") a left join " + setDatabase(projectId) + ".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id";
	    	sqlReq += " order by tier";
	    	log.info(sqlReq);
	    	pstmt = conn.prepareStatement(sqlReq);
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
			log.error(ex.getMessage());
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}
	
	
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
	
	@Override
	public List<HashMap<String, String>> outportdCaseByTier(Integer projectId, String tier, String parentPath) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    List<HashMap<String, String>> caseList = new ArrayList<HashMap<String, String>>();
	    try {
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
			    if(!casePath.containsKey(rs.getInt("parent_id"))) {
			    	caseObj.put("path", rs.getString("name"));
			    }else {
			    	caseObj.put("path", casePath.get(rs.getInt("parent_id")) + "\\" +rs.getString("name"));
			    }
			    casePath.put(rs.getInt("pk_id"), caseObj.get("path"));
			    if((caseObj.get("caseTableName") != null) && !caseObj.get("caseTableName").equals("")){
			    	caseList.add(caseObj);
			    }
		    }
	    } finally {
	    	closeSession(rs, ps, conn, session);
	    }
		return caseList;
	}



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
		jsonArr = queryDependCom(stmt, param);
		if(jsonArr != null){
			Map<String, Integer> stateMap = getRefleshState(param.getString("tableName"), 4,conn,param.getInt("projectId"));
			int size = jsonArr.size();
			for(int i = 0; i < size; i++){
				JSONObject json = jsonArr.getJSONObject(i);
				if(json.getInt("type") == -1){
					json.put("stateDepend", IFINALNAME.refleshStates[2]);
				}else{
					json.put("comDepends", getCaseDepends(json.getString("case_name"), param.getString("tableName"), DEP_TYPE.DEPEND, stmt, param.getInt("projectId")));
					String key = json.getString("fk_com_id").concat(json.getString("case_name"));
					if(stateMap.get(key) != null){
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

@Override
public Map<String, Object> queryCaseComParamInfo(JSONObject param) throws SQLException {
	JSONObject json = new JSONObject();
	ResultSet rs = null;
	PreparedStatement pstmt = null;
	Map<String, Object> map = new HashMap<String,Object>();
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
		pstmt.close();
		rs.close();
		sqlstr.delete(0, sqlstr.length());
		List<String> outList = new ArrayList<String>();
		Map<String,List<String>> outParam = new HashMap<String,List<String>>();
		sqlstr.append("select SUBSTRING_INDEX(assign,'.',1) name,SUBSTRING_INDEX(assign,'.',-1) paramField,value paramValue from ").
		append(setDatabase(projectId)).append(".allcase_set_io_outparam where project_id = ? and type = ? and set_name = ?");
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, 1);
		pstmt.setString(3, tableName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String str = rs.getString(2);
			if(outParam.containsKey(rs.getString(1))){
				outList = outParam.get(rs.getString(1));
			}else{
				outList = new ArrayList<String>();
			}
			outList.add(str);
			outParam.put(rs.getString(1), outList);
		}
		sqlstr.delete(0, sqlstr.length());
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
		pstmt.setString(1, tableName);
		rs = pstmt.executeQuery();
		JSONArray jsonArr = new JSONArray();
		while(rs.next()){
			json = new JSONObject();
			json.put("name", rs.getString("name"));//名称
			json.put("dataIndex", rs.getString("sequence"));//dataindex
			String[] field = rs.getString("description").split("\0");
			String[] value = rs.getString("value").split("\0");
			
			JSONArray childArr = new JSONArray();
			for(int i=0;i<field.length;i++){
				JSONObject childJson = new JSONObject();
				if(!"".equals(field[i])){
					childJson.put("id", rs.getString("name"));
					childJson.put("paramField", field[i]);//字段名
					childJson.put("paramValue", StringUtil.getStringValue1(value[i]));//字段值
					childJson.put("sequence", i + 1);//顺序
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
			if(childArr.size() == 0){
				json = new JSONObject();
			}else{
				jsonArr.add(json);
			}
		}
		if(jsonArr.size() > 0){
			map.put("sceneComInfo", jsonArr);
		}
	} finally{
		closeSession(rs,pstmt,conn,session);
	}
	return map;
}


}
