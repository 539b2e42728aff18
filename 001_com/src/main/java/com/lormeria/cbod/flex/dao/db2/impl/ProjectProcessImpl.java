/*
 * Runs read-only SQL reports over requirements, their test cases, case run states and bugs, and
 * turns the JDBC rows into json-lib JSONObject and JSONArray structures for the IProjectProcess
 * interface. Each method gets a database name from the inherited setDatabase(projectId) and puts
 * it in front of every table name. It then opens a session, uses its JDBC connection and hands
 * everything back to closeSession in a finally block. Many methods come in pairs: one returns a
 * list whose count fields start at "0", and another runs a grouped count and writes the numbers
 * into a caller-supplied array by matching ids or values. A versionId of -1, or a param type that
 * matches no branch, leaves that filter out. Column names from callers go through columnIdentifier
 * before they are spliced into SQL text.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Declares no fields of its own, so every method works only on its arguments and on the inherited
 * openSession, closeSession and setDatabase helpers.
 */
public class ProjectProcessImpl extends UserInfoDAO implements IProjectProcess {  

	/**
	 * 获取用户自定义的需求属性
	 * **/
	@Override
	public JSONArray queryPropertyByReq(Integer projectId) throws SQLException { 
		// Lists the custom requirement attributes attached to the project, keeping only attributes
		// whose module_type and show_type are both 2. Each one becomes an object whose columnName
		// points at a numbered value column of requirement_attribute_value.
		String database = setDatabase(projectId);//数据库名
		JSONArray reqPropertyArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// column_seq picks which numbered value column holds this attribute, which is why it is
		// selected first and used as the column-name suffix below.
		String sql =  new StringBuilder().append("SELECT ap.column_seq,a.id,a.ab_name,a.defaultvalue FROM ")
										 .append(database).append(".attributeproject as ap ")
										 .append("inner join ").append(database).append(".attribute as a on ap.Fk_Attribute_Id = a.id ")
										 .append("where ap.projectId = ? and a.module_type = 2 and a.show_type = 2")
										 .toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		JSONObject req = null;
		while (rs.next()) {
			
			req = new JSONObject();
			req.put("id", rs.getString(2));
			req.put("name", rs.getString(3));
			// Example: a column_seq of 7 gives columnName "value7", the key that
			// countReqByProperty and queryReqByProperty later use to filter or read that column.
			req.put("columnName", new StringBuilder().append("value").append(rs.getString(1)).toString());
			// propertyType is the string "2" here, while queryBugCategory stores the number 1, so
			// callers comparing types must allow both forms.
			req.put("propertyType", "2");
			
			String defaultValue = rs.getString(4);
			// defaultvalue lists the choices separated by semicolons. Example: "high;mid;low"
			// yields three options, each with identical name and value and a count of "0" for a
			// later grouped count to replace.
			String[] valueStrArr = defaultValue != null ? defaultValue.split(";") : null;
			if (valueStrArr != null) {
			
				JSONArray valueArr = new JSONArray();
				
				// default数据格式：a;b;c
				JSONObject value = null;
				for (int i = 0; i < valueStrArr.length; i++) {
					
					value = new JSONObject();
					value.put("name", valueStrArr[i]);
					value.put("value", valueStrArr[i]);
					value.put("count", "0");
					
					valueArr.add(value);
				}

				req.put("valueArr", valueArr);
			} else {
				// With no default value, valueArr becomes an empty string rather than an empty
				// array, so readers must check its type before iterating.
				req.put("valueArr","");
			}
			
			reqPropertyArr.add(req);
		}
		} finally {
			// Runs on success and on any SQLException, releasing the result set, statement,
			// connection and session together.
			closeSession(rs, ps, conn, session);
		}
		
		return reqPropertyArr;
	}
	
	/**
	 * 获取需求属性值及需求数量
	 * **/
	@Override
	public JSONObject countReqByProperty(Integer projectId, Integer versionId, String columnName, JSONArray propertyConditionArr) throws SQLException {
		// Groups the project's planned requirements by one property column and returns a map from
		// each property value to its requirement count, both as strings. It can be narrowed by
		// version and by filters on other properties.
		String database = setDatabase(projectId);//数据库名
		JSONObject reqCountObj = new JSONObject();
		
		String col = "";
		// Builds ",ra.value1,...,ra.value50" so the derived table below exposes all fifty
		// attribute value columns next to the requirement columns, letting filters refer to them
		// as r.valueN.
		for (int i = 1; i <= 50; i++) {
			col += new StringBuilder().append(",ra.value").append(i).toString();
		}
		
		String propertyCondition = "";
		List<String> propertyConditionValues = new ArrayList<String>();
		// A null propertyConditionArr is treated as empty and produces no extra conditions.
		int propertyConditionArrLen = propertyConditionArr != null ? propertyConditionArr.size() : 0;
		for (int i = 0; i < propertyConditionArrLen; i++) {
			JSONObject propertyConditionObj = propertyConditionArr.getJSONObject(i);
			// Each condition column is checked before any SQL is built; a name with a character
			// other than a letter, digit or underscore throws SQLException.
			String column = columnIdentifier(propertyConditionObj.getString("columnName"));
			
			JSONArray valueArr = propertyConditionObj.getJSONArray("valueArr");
			int valueArrLen = valueArr.size();
			
			// An entry with an empty valueArr adds no clause at all, rather than an IN list with
			// nothing in it.
			if (valueArrLen > 0) {
				propertyCondition += new StringBuilder().append(" and r.").append(column).append(" in (").toString();
				
				for (int j = 0; j < valueArrLen; j++) {
					if (j > 0) {
						propertyCondition += new StringBuilder().append(",").toString();
					}
					
					// Any name containing "value" is treated as an attribute column and gets a
					// bound string parameter. Other names are taken as numeric columns: their
					// values are parsed with Long.parseLong and written into the SQL, so a
					// non-numeric value throws NumberFormatException. Example: value2 with
					// ["a","b"] gives " and r.value2 in (?,?)", while a non-value column with
					// ["3","5"] gives " in (3,5)".
					if (column.indexOf("value") == -1) {
						propertyCondition += new StringBuilder().append(Long.parseLong(valueArr.getString(j))).toString();
					} else {
						propertyCondition += new StringBuilder().append("?").toString();
						propertyConditionValues.add(valueArr.getString(j));
					}
				}
				
				propertyCondition += new StringBuilder().append(" )").toString();
			}
		}
		
		// The session is opened only after all conditions are built, so a name or number failure
		// above leaves nothing to close.
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// columnName is checked by columnIdentifier at the start of this chain, so its later raw
		// uses in count and group by only run for a valid name. The left join keeps requirements
		// that have no attribute row; their valueN columns come out null.
		String sql = new StringBuilder().append("SELECT r.").append(columnIdentifier(columnName)).append(",count(r.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as v inner join ")
				.append("(SELECT r.*").append(col)
				.append(" FROM ").append(database).append(".requirement as r left join ").append(database).append(".requirement_attribute_value as ra ")
				.append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
				.append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
				.append("where r.project_id = ? ")
				.append(propertyCondition)
				.toString();
		
		// versionId must be non-null because it is unboxed. A value of -1 means all versions; any
		// other value is appended as a literal and adds no placeholder.
		if (versionId != -1) {
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by r.").append(columnName).toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		// Placeholder order is projectId first, then the attribute values in the order their
		// question marks were appended to propertyCondition, which sits right after the project_id
		// placeholder.
		ps.setInt(index++, projectId);
		for (String value : propertyConditionValues) {
			ps.setString(index++, value);
		}
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			// Each row maps one distinct property value to the number of joined rows that carry
			// it.
			reqCountObj.put(rs.getString(1), rs.getString(2));
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return reqCountObj;
	}
	
	/**
	 * 获取具有某属性值的需求
	 * **/
	@Override
	public JSONArray countReqByPropertyValue(Integer projectId, Integer versionId, String columnName, String propertyValue, Integer type) throws SQLException {
		// Lists the id and name of the project's planned requirements whose given property column
		// equals propertyValue, optionally within one version.
		String database = setDatabase(projectId);//数据库名
		
		String col = "";
		// Builds the same fifty-column list as countReqByProperty, so that r.valueN can be
		// filtered in the outer query.
		for (int i = 1; i <= 50; i++) {
			col += new StringBuilder().append(",ra.value").append(i).toString();
		}
		
		JSONArray reqArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sql = new StringBuilder().append("SELECT r.RQID,r.NAME FROM ")
				.append(database).append(".plan_version_req as v inner join ")
				.append("(SELECT r.*").append(col)
				.append(" FROM ").append(database).append(".requirement as r left join ").append(database).append(".requirement_attribute_value as ra ")
				.append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
				.append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
				.append("where r.project_id = ? ")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		try {
		// type 1 marks a numeric column: propertyValue is parsed with Integer.parseInt and written
		// into the SQL, throwing NumberFormatException for non-digits. Any other type binds it as
		// a string parameter. type must be non-null because it is unboxed.
		if (type == 1) {
			sql += new StringBuilder().append(" and r.").append(columnIdentifier(columnName)).append(" = ").append(Integer.parseInt(propertyValue)).toString();
		} else {
			sql += new StringBuilder().append(" and r.").append(columnIdentifier(columnName)).append(" = ?").toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		// The second placeholder exists only in the non-numeric branch, so the binding must repeat
		// the same type test.
		if (type != 1) {
			ps.setString(index++, propertyValue);
		}
		
		rs = ps.executeQuery();
		
		JSONObject reqObj = null;
		while (rs.next()) {
			
			reqObj = new JSONObject();
			reqObj.put("id", rs.getString(1));
			reqObj.put("name", rs.getString(2));
			
			reqArr.add(reqObj);
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return reqArr;
	}
	
	/**
	 * 获取需求属性值和所有需求
	 * **/
	@Override
	public JSONArray queryReqByProperty(Integer projectId, JSONArray propertyArr) throws SQLException {
		// Returns every requirement of the project that has an attribute row, with its id and name
		// plus, for each entry of propertyArr, the value of the column named by that entry's
		// columnName.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray reqArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// The inner join drops requirements without a requirement_attribute_value row. Aliasing
		// r_rqid and r_name keeps them apart from ra.rqid and the other columns of ra.*.
		String sql = new StringBuilder().append("SELECT r.RQID as r_rqid,r.NAME as r_name,ra.* FROM ")
				.append(database).append(".requirement as r ")
				.append("inner join ").append(database).append(".requirement_attribute_value as ra on r.rqId = ra.rqid ")
				.append("where r.project_id = ? and ra.project_id = ?")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		// The same projectId fills both placeholders, one for each table.
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		JSONObject req = null;
		while (rs.next()) {
			
			req = new JSONObject();
			req.put("id", rs.getString("r_rqid"));
			req.put("name", rs.getString("r_name"));
			
			int propertyArrLen = propertyArr != null ? propertyArr.size() : 0;
			for (int i = 0; i < propertyArrLen; i++) {
				JSONObject property = propertyArr.getJSONObject(i);
				// rs.getString throws SQLException when columnName names no column of the result,
				// so propertyArr should hold only columns of the joined tables, such as the valueN
				// names from queryPropertyByReq.
				req.put(property.getString("columnName"), rs.getString(property.getString("columnName")));
			}
			
			reqArr.add(req);
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return reqArr;
	}
	
	/**
	 * 获取需求属性值和所有需求
	 * **/
	@Override
	public void queryReqByProperty2(Integer projectId, JSONArray propertyArr, JSONArray reqArr) throws SQLException {
		
		// Runs the same query as queryReqByProperty but returns nothing. Instead it writes the
		// property columns into the matching entries of the caller's reqArr.
		String database = setDatabase(projectId);//数据库名
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT r.RQID as r_rqid,r.NAME as r_name,ra.* FROM ")
				.append(database).append(".requirement as r ")
				.append("inner join ").append(database).append(".requirement_attribute_value as ra on r.rqId = ra.rqid ")
				.append("where r.project_id = ? and ra.project_id = ?")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		JSONObject req = null;
		while (rs.next()) {
			
			req = new JSONObject();
			// Matching is by integer id, so each reqArr entry's id must be readable by getInt.
			// Rows whose requirement is not in reqArr are skipped.
			int reqId = rs.getInt("r_rqid");
			
			int reqArrLen = reqArr != null ? reqArr.size() : 0;
			// Searches linearly for each row, so with R rows and N entries the work is about R
			// times N. Only the first entry with a matching id is updated.
			for (int i = 0; i < reqArrLen; i++) {
				
				req = reqArr.getJSONObject(i);
				if (reqId == req.getInt("id")) {
	
					int propertyArrLen = propertyArr != null ? propertyArr.size() : 0;
					for (int j = 0; j < propertyArrLen; j++) {
						JSONObject property = propertyArr.getJSONObject(j);
						req.put(property.getString("columnName"), rs.getString(property.getString("columnName")));
					}
					
					break;
				}
			}
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 获取某版本所有需求
	 * **/
	@Override
	public JSONArray queryReqByVersion(Integer projectId, Integer versionId, JSONArray propertyArr) throws SQLException {
		
		// Lists the project's requirements that are planned in the given version, or in any
		// version when versionId is -1. Each entry holds the id, the name and the requirement
		// columns named in propertyArr.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray reqArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// With no version given, a requirement planned in several versions yields one row per
		// plan_version_req row, so it can appear more than once in the result.
		String sql = new StringBuilder().append("SELECT r.* FROM ")
				.append(database).append(".requirement as r ")
				.append("inner join ").append(database).append(".plan_version_req as vr on r.rqId = vr.req_id ")
				.append("where r.project_id = ? and vr.project_id = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		JSONObject req = null;
		while (rs.next()) {
			
			req = new JSONObject();
			req.put("id", rs.getString("rqId"));
			req.put("name", rs.getString("name"));
			
			// propertyArr is used without a null check, so callers must pass an array, even an
			// empty one.
			int propertyArrLen = propertyArr.size();
			for (int i = 0; i < propertyArrLen; i++) {
				JSONObject property = propertyArr.getJSONObject(i);
				// Columns come from r.* only, so names must be requirement columns; a valueN name
				// would not be found and would throw SQLException.
				req.put(property.getString("columnName"), rs.getString(property.getString("columnName")));
			}
			
			reqArr.add(req);
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return reqArr;
	}

	/**
	 * 获取所有需求关联用例数
	 * **/
	@Override
	public JSONObject countSceneCase(Integer projectId) throws SQLException {
		
		// Maps each requirement id to the number of case rows that hang off its scenes in
		// tc_req_scene, counting within the project.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject reqCaseNum = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
		// Counts joined rows: a requirement with two scenes of three cases each gets 6.
		// Requirements with no cases are absent from the map rather than given 0.
		String sql = new StringBuilder().append("SELECT rs.fk_req_id,count(rs.fk_req_id) FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where rs.project_id = ? and a.project_id = ? group by rs.fk_req_id")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
			
		while (rs.next()) {
			reqCaseNum.put(rs.getString(1), rs.getString(2));
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return reqCaseNum;
	}
	
	/**
	 * 获取所有需求关联的用例的缺陷数
	 * **/
	@Override
	public JSONObject countSceneCaseBug(Integer projectId) throws SQLException {
		
		// Maps each requirement id to the number of bug rows reached through its scenes and cases.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject reqCaseBugNum = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
		// Each bug adds one, so a case with two bugs counts twice. Example: cases with 2 and 1
		// bugs under one requirement give 3.
		String sql = new StringBuilder().append("SELECT rs.fk_req_id,count(rs.fk_req_id) FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where rs.project_id = ? and a.project_id = ? and b.project_id = ? group by rs.fk_req_id")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
			
		while (rs.next()) {
			reqCaseBugNum.put(rs.getString(1), rs.getString(2));
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return reqCaseBugNum;
	}
	
	/**
	 * 获取所有需求关联用例
	 * **/
	@Override
	public JSONArray querySceneCase(Integer projectId) throws SQLException {
		
		// Returns one entry per scene-case pair, holding the scene id, requirement id and case id,
		// as strings.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
		String sql = new StringBuilder().append("SELECT rs.pk_id as rs_pk_id,rs.fk_req_id,a.pk_id as a_pk_id FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where rs.project_id = ? and a.project_id = ?")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("sceneId", rs.getString("rs_pk_id"));
			caseObj.put("reqId", rs.getString("fk_req_id"));
			caseObj.put("caseId", rs.getString("a_pk_id"));
			
			caseArr.add(caseObj);
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 获取所有需求关联的用例的缺陷
	 * **/
	@Override
	public JSONArray querySceneCaseBug(Integer projectId) throws SQLException {
		
		// Returns the same fields as querySceneCase, but joined to bug_table, so a case appears
		// once for each of its bugs and cases without bugs are left out.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
		String sql = new StringBuilder().append("SELECT rs.pk_id as rs_pk_id,rs.fk_req_id,a.pk_id as a_pk_id FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where rs.project_id = ? and a.project_id = ? and b.project_id = ?")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("sceneId", rs.getString("rs_pk_id"));
			caseObj.put("reqId", rs.getString("fk_req_id"));
			caseObj.put("caseId", rs.getString("a_pk_id"));
			
			caseArr.add(caseObj);
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 获取用例状态及用例数量
	 * **/
	@Override
	public JSONObject countCaseByState(Integer projectId, JSONObject param) throws SQLException {
		
		// Counts cases per run_state along the chain of version plan, requirement, scene and case.
		// param.type picks the filter: 1 is one requirement, 2 is one version, and 3 is one
		// version plus cases created by one user; any other type applies no filter.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject caseObj = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// The where clause starts with 1 = 1 so every optional filter can be appended with a
		// leading "and". projectId is used only to pick the database name, not as a row filter.
		String sql = new StringBuilder().append("select a.run_state,count(a.run_state) from ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as s on r.rqid = s.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on s.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ")
				.toString();
		
		int type = param.getInt("type");
		
		if (type == 1) {
			int reqId = param.getInt("rqId");
			// rqId and versionId are read with getInt and appended as numbers, so they add no
			// placeholders. param must hold rqId for type 1 and versionId for types 2 and 3.
			sql += new StringBuilder().append(" and r.rqid = ").append(reqId).toString();
		}
		
		// For type 2, a versionId of -1 leaves the version unrestricted.
		if (type == 2 && param.getInt("versionId") != -1) {
			int versionId = param.getInt("versionId");
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		if (type == 3) {
			
			if (param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");// 版本ID
				sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
			}
			
			// created_user is the only placeholder this query can have, which is why it is bound
			// at index 1 below.
			sql += new StringBuilder().append(" and a.created_user = ?").toString();
		}
		
		sql += new StringBuilder().append(" group by a.run_state").toString();
		
		ps = conn.prepareStatement(sql);
		
		if (type == 3) {
			ps.setString(1, param.getString("userName"));
		}
		
		rs = ps.executeQuery();
			
		while (rs.next()) {
			// Rows with a null run_state are dropped, so no null key is written.
			if (rs.getString(1) != null) {
				caseObj.put(rs.getString(1), rs.getString(2));
			}
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseObj;
	}

	/**
	 * 获取用例状态及用例数量
	 * **/
	@Override
	public JSONObject countRunCaseByState(Integer projectId, Integer versionId, Integer userId, String userName) throws SQLException {
		
		// Counts the cases a given user has run, per run_state, where a run is an
		// mcm_case_baseinfo row pointing at a case.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject caseBug = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// The inner select keeps distinct rows of pk_id, run_state and name. A case that was run
		// several times, or reached through several version rows, is therefore counted once in its
		// state.
		String sql = new StringBuilder().append("select run_state,count(run_state) from (select  distinct(a.pk_id),a.run_state,a.name from ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
				
		sql += new StringBuilder().append(" ) as c group by run_state").toString();
				
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		// Runner names are stored as "No." + userId + "_" + userName. Example: userId 12 and
		// userName tester give "No.12_tester".
		ps.setString(index++, new StringBuilder().append("No.").append(userId).append("_").append(userName).toString());
		
		rs = ps.executeQuery();
			
		while (rs.next()) {
			caseBug.put(rs.getString(1), rs.getString(2));
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseBug;
	}
	
	/**
	 * 获取用例状态及用例数量
	 * **/
	@Override
	public JSONObject countCaseByState(Integer projectId, Integer versionId, Object userName, JSONObject req) throws SQLException {
		
		// Counts cases per run_state. The count can be narrowed by version, by one requirement, by
		// the column values listed in req.propertyValueArr, and by the case creator when userName
		// is non-null.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject caseObj = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// The inner join with requirement_attribute_value leaves out requirements that have no
		// attribute row, even when no attribute filter is given.
		String sql = new StringBuilder().append("SELECT a.run_state,count(a.run_state) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".requirement_attribute_value as ra on r.rqid = ra.rqid ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ").toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		if (req.get("id") != null) {
			// req.id is parsed with Long.parseLong and written into the SQL, so a non-numeric id
			// throws NumberFormatException.
			sql += new StringBuilder().append(" and r.rqid = ").append(Long.parseLong(req.getString("id"))).toString();
		}

		List<String> propertyValues = new ArrayList<String>();
		// req.propertyValueArr is optional. Each entry holds a columnName and a valueArr of
		// accepted values.
		JSONArray reqPropertyArr = req.get("propertyValueArr") != null ? req.getJSONArray("propertyValueArr") : null;
		int reqPropertyArrLen = reqPropertyArr != null ? reqPropertyArr.size() : 0;
		for (int i = 0; i < reqPropertyArrLen; i++) {
			
			JSONObject reqProperty = reqPropertyArr.getJSONObject(i);
			JSONArray propertyValueArr = reqProperty.getJSONArray("valueArr");
			
			if (propertyValueArr != null) {
				
				int propertyValueArrLen = propertyValueArr.size();
				if (propertyValueArrLen > 0) {
					// Names containing "value" filter ra, the attribute table; other names filter
					// r, the requirement table. Every value here is bound as a string, whatever
					// the column. Example: value4 with ["x","y"] appends " and ra.value4 in
					// (?,?)".
					sql += new StringBuilder().append(reqProperty.getString("columnName").indexOf("value") == -1 ? " and r." : " and ra.").append(columnIdentifier(reqProperty.getString("columnName"))).append(" in (").toString();
					
					for (int j = 0; j < propertyValueArrLen; j++) {
						sql += new StringBuilder().append(j == 0 ? "" : ",").toString();
						sql += new StringBuilder().append("?").toString();
						propertyValues.add(propertyValueArr.getString(j));
					}
					
					sql += new StringBuilder().append(")").toString();
				}
				
			}
		}
		
		// Both this clause and its binding test userName for null, so the number of placeholders
		// matches what is bound.
		if (userName != null) {
			sql += new StringBuilder().append(" and a.created_user = ?").toString();
		}
		
		sql += new StringBuilder().append(" group by a.run_state").toString();

		ps = conn.prepareStatement(sql);
		
		int index = 1;
		// Binding order follows the SQL: the attribute values first, in the order their question
		// marks were added, then the creator name.
		for (String value : propertyValues) {
			ps.setString(index++, value);
		}
		if (userName != null) {
			// String.valueOf turns any object into its text, so a non-string userName is compared
			// in its toString form.
			ps.setString(index++, String.valueOf(userName));
		}
		
		rs = ps.executeQuery();
			
		while (rs.next()) {
			caseObj.put(rs.getString(1), rs.getString(2));
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseObj;
	}
	
	/**
	 * 获取用例状态及用例
	 * **/
	@Override
	public JSONArray queryCaseByState(Integer projectId, Integer caseStateId, JSONObject param) throws SQLException {
		
		// Lists the cases in one run_state along the version plan chain, using the same param.type
		// filters as countCaseByState, with bug_count preset to "0".
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// run_state is always the first placeholder, so the creator name for type 3 goes to index
		// 2.
		String sql = new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?")
				.toString();
		
		int type = param.getInt("type");
		
		if (type == 1) {
			int reqId = param.getInt("rqId");
			sql += new StringBuilder().append(" and r.rqid = ").append(reqId).toString();
		}
		
		if (type == 2 && param.getInt("versionId") != -1) {
			int versionId = param.getInt("versionId");
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		if (type == 3) {
			
			if (param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId"); 
				sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
			}
			
			sql += new StringBuilder().append(" and a.created_user = ?").toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, caseStateId);
		if (type == 3) {
			ps.setString(index++, param.getString("userName"));
		}
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		// No distinct is applied, so a case reached through several version or requirement rows
		// appears once per row.
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			// bug_count starts as the string "0" so that a later per-case bug count can replace
			// it.
			caseObj.put("bug_count", "0");
			
			caseArr.add(caseObj);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 获取用例状态及用例
	 * **/
	@Override
	public JSONArray queryCaseByName(Integer projectId, Integer caseStateId, String caseName, JSONObject param) throws SQLException {
		
		// Applies the same filters as queryCaseByState and adds a substring match on the case
		// name.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?")
				.toString();
		
		int type = param.getInt("type");
		
		if (type == 1) {
			int reqId = param.getInt("rqId");
			sql += new StringBuilder().append(" and r.rqid = ").append(reqId).toString();
		}
		
		if (type == 2 && param.getInt("versionId") != -1) {
			int versionId = param.getInt("versionId");
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		if (type == 3) {
			
			if (param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId"); 
				sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
			}
			
			sql += new StringBuilder().append(" and a.created_user = ?").toString();
		}
		
		// The name filter is always appended last, so its pattern is always the final placeholder.
		sql += new StringBuilder().append(" and a.name like ?").toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, caseStateId);
		if (type == 3) {
			ps.setString(index++, param.getString("userName"));
		}
		// The pattern wraps caseName in %, so "login" matches any case name containing login. A %
		// or _ inside caseName also acts as a LIKE wildcard.
		ps.setString(index++, new StringBuilder().append("%").append(caseName).append("%").toString());
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			
			caseArr.add(caseObj);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 获取关联用例的缺陷数
	 * **/
	@Override
	public JSONObject countCaseBugByState(Integer projectId, Integer caseStateId, JSONObject param) throws SQLException {
		
		// Maps each case id in the given run_state to its number of bug rows, using the param.type
		// filters of countCaseByState. Cases without bugs are absent from the map.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject caseBug = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// count(a.pk_id) counts joined rows, so each bug adds one for every version plan row that
		// reaches its case.
		String sql = new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.run_state = ?")
				.toString();
		
		int type = param.getInt("type");
		
		if (type == 1) {
			int reqId = param.getInt("rqId");
			sql += new StringBuilder().append(" and r.rqid = ").append(reqId).toString();
		}
		
		if (type == 2 && param.getInt("versionId") != -1) {
			int versionId = param.getInt("versionId");
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		if (type == 3) {
			
			if (param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId"); 
				sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
			}
			
			sql += new StringBuilder().append(" and a.created_user = ?").toString();
		}
		
		sql += new StringBuilder().append(" group by a.pk_id").toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, caseStateId);
		if (type == 3) {
			ps.setString(index++, param.getString("userName"));
		}
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			caseBug.put(rs.getString(1), rs.getString(2));
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseBug;
	}
	
	/**
	 * 获取缺陷属性值及缺陷数量
	 * **/
	@Override
	public void countBugByProperty(Integer projectId, JSONObject property, JSONObject param) throws SQLException {	
		// Counts bugs per value of one bug_table column and writes each count into the matching
		// entry of property.valueArr; it returns nothing. property must carry a columnName and a
		// valueArr of entries with a value, in the shape built by getBugProperty or
		// queryBugCategory.
		String database = setDatabase(projectId);//数据库名
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// The column name is checked once here and reused for both the select and the group by.
		String columnName = columnIdentifier(property.getString("columnName"));
		String sql = new StringBuilder().append("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1")
				.toString();
		
		int type = param.getInt("type");
		
		if (type == 1) {
			int reqId = param.getInt("rqId");
			sql += new StringBuilder().append(" and r.rqid = ").append(reqId).toString();
		}
		
		if (type == 2 && param.getInt("versionId") != -1) {
			int versionId = param.getInt("versionId");
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		if (type == 3) {
			// For type 3 the filter is on the bug reporter, not on the case creator as in the case
			// counts, and the userId from param is bound as a string.
			sql += new StringBuilder().append(" and b.reporter_id = ?").toString();
		}
		
		if (type == 4) {
			int caseId = param.getInt("caseId");
			// type 4 narrows the count to one case. caseId is read as an int and written inside
			// quotes, so it adds no placeholder.
			sql += new StringBuilder().append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		
		sql += new StringBuilder().append(" group by b.").append(columnName).toString();
		
		ps = conn.prepareStatement(sql);
		if (type == 3) {
			// reporter_id is the only placeholder this query can have, so when present it is bound
			// at index 1.
			ps.setString(1, param.getString("userId"));
		}
		rs = ps.executeQuery();
		
		JSONArray propertyArr = property.getJSONArray("valueArr");
		int propertyArrLen = propertyArr.size();
		
		while (rs.next()) {
			
			String value = rs.getString(1);
			
			for (int i = 0; i < propertyArrLen; i++) {
				
				JSONObject propertyValue = propertyArr.getJSONObject(i);
				
				// Values are compared as strings. A group value with no matching entry, including
				// null, is ignored, and entries with no group keep their previous count. Example:
				// a row ("3","5") sets count "5" on the entry whose value is "3".
				if (value != null && value.equals(propertyValue.getString("value"))) {
					propertyValue.put("count", rs.getString(2));
					
					break;
				}
			}
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 获取用例状态及关联用例数量
	 * **/
	@Override
	public void countReqCase(Integer projectId, Integer versionId, JSONArray caseStateValueArr) throws SQLException {
		
		// Counts cases per run_state along the version plan chain and stores each count in the
		// caseStateValueArr entry whose integer value equals that state.
		String database = setDatabase(projectId);//数据库名
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.run_state,count(a.run_state) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by a.run_state").toString();
		
		ps = conn.prepareStatement(sql);
		
		rs = ps.executeQuery();
			
		while (rs.next()) {
			
			// JDBC getInt returns 0 for a null run_state, so such rows are credited to an entry
			// with value 0 if there is one.
			int stateValue = rs.getInt(1);
			
			int caseStateValueArrLen = caseStateValueArr.size();
			for (int i = 0; i < caseStateValueArrLen; i++) {
				
				JSONObject stateValueObj = caseStateValueArr.getJSONObject(i);
				// Each entry's value must be readable as an int. States with no matching entry are
				// dropped.
				if (stateValue == stateValueObj.getInt("value")) {
					
					stateValueObj.put("count", rs.getString(2));
					
					break;
				}
			}
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 获取某状态的关联用例
	 * **/
	@Override
	public JSONArray queryReqCaseByState(Integer projectId, Integer versionId, Integer caseStateId) throws SQLException {
		
		// Lists the cases in the given run_state, optionally within one version, with bug_count
		// preset to "0" so queryReqCaseBugByState can fill it.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, caseStateId);
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			
			caseArr.add(caseObj);
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 获取某状态的用例
	 * **/
	@Override
	public JSONArray queryReqCase(Integer projectId, Integer versionId, Integer caseStateId) throws SQLException {
		
		// Returns the same list as queryReqCaseByState: the cases in one run_state, with an
		// optional version filter and bug_count preset to "0".
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, caseStateId);
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			
			caseArr.add(caseObj);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 获取缺陷数量
	 * **/
	@Override
	public void queryReqCaseBugByState(Integer projectId, Integer versionId, Integer caseStateId, JSONArray caseArr) throws SQLException {
		
		// Counts bug rows per case in the given run_state and writes each count into the caseArr
		// entry with the same id, such as a list from queryReqCaseByState.
		String database = setDatabase(projectId);//数据库名
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.run_state = ?")
				.toString();
	
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by a.pk_id").toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, caseStateId);
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			
			int caseId = rs.getInt(1);
			int bug_count = rs.getInt(2);
			
			int caseArrLen = caseArr.size();
			for (int i = 0; i < caseArrLen; i++) {
				
				JSONObject caseObj = caseArr.getJSONObject(i);
				
				// Ids are compared as ints, so each entry's id must be a number or numeric text.
				if (caseId == caseObj.getInt("id")) {
					// bug_count is stored as an int here, replacing the string "0" preset by the
					// list methods. Cases without bugs keep "0".
					caseObj.put("bug_count", bug_count);
					
					break;
				}
			}
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 获取缺陷属性和属性值
	 * **/
	@Override
	public void getBugProperty(JSONArray bugPropertyArr, Integer projectId) throws SQLException {
			
		// Fills the valueArr of each bug property in bugPropertyArr with the choices stored in
		// tx_pklistmemo, whose plname is "bug_table_" followed by the column name.
		String database = setDatabase(projectId);//数据库名
			
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// In LIKE an underscore matches any single character, so this pattern is looser than the
		// literal prefix; the exact equals check below decides which rows are used. Ordering by
		// plname keeps each property's choices together.
		String sql = new StringBuilder().append("SELECT * FROM ")
				.append(database).append(".tx_pklistmemo where plname like 'bug_table_%' order by plname").toString();
		
		ps = conn.prepareStatement(sql);
		
		rs = ps.executeQuery();
		
		int bugPropertyArrLen = bugPropertyArr.size();
		
		while (rs.next()) {

			String name = rs.getString("plname");
			
			for (int i = 0; i < bugPropertyArrLen; i++) {
				
				JSONObject bugProperty = bugPropertyArr.getJSONObject(i);
				
				// Example: the columnName severity is matched by a row whose plname is
				// "bug_table_severity".
				if (name.equals(new StringBuilder().append("bug_table_").append(bugProperty.getString("columnName")).toString())) {
					
					JSONObject bugPropertyValue = new JSONObject();
					bugPropertyValue.put("propertyName", bugProperty.getString("columnName"));
					bugPropertyValue.put("name", rs.getString("tx_desc"));
					bugPropertyValue.put("value", rs.getString("tx_value"));
					bugPropertyValue.put("count", "0");
					
					// valueArr must already be an array on each entry. Choices are appended, so
					// calling this twice on the same array lists them twice.
					bugProperty.getJSONArray("valueArr").add(bugPropertyValue);
				}
			}
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 获取缺陷分类
	 * **/
	@Override
	public JSONObject queryBugCategory(Integer projectId) throws SQLException {
			
		// Builds a bug property for category_id. Its choices are the project's categories plus one
		// trailing entry with value "0" labelled 未选择, each with a count of "0" for the grouped bug
		// counts to replace.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject category = new JSONObject();
		category.put("name", "");
		category.put("columnName", "category_id");
		// propertyType is the number 1 here, where queryPropertyByReq uses the string "2".
		category.put("propertyType", 1);
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT * FROM ")
				.append(database).append(".project_category_table where project_id = ?")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		JSONArray valueArr = new JSONArray();
		while (rs.next()) {
			
			JSONObject categoryValue = new JSONObject();
			categoryValue.put("propertyName", "category_id");
			categoryValue.put("name", rs.getString("category"));
			categoryValue.put("value", rs.getString("category_id"));
			categoryValue.put("count", "0");
			
			valueArr.add(categoryValue);
		}
		
		// The value "0" entry gives bugs whose category_id is 0 a place to be counted.
		JSONObject categoryValue = new JSONObject();
		categoryValue.put("propertyName", "category_id");
		categoryValue.put("name", "未选择");
		categoryValue.put("value", "0");
		categoryValue.put("count", "0");
		
		valueArr.add(categoryValue);
		
		// valueArr is attached only after the query succeeds; if the query throws, the exception
		// propagates and no object is returned.
		category.put("valueArr", valueArr);
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return category;
	}

	/**
	 * 获取需要关联用例的缺陷属性值及缺陷数量(如版本，项目)
	 * **/
	@Override
	public void queryReqCaseBugByProperty(Integer projectId, Integer versionId, JSONObject property) throws SQLException {
		
		// Counts bugs per value of one bug_table column across the cases of planned requirements
		// and writes the counts into property.valueArr, matching values the same way as
		// countBugByProperty.
		String database = setDatabase(projectId);//数据库名
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String columnName = columnIdentifier(property.getString("columnName"));
		String sql = new StringBuilder().append("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1")
				.toString();
		
		// There is no param type here; only versionId narrows the rows.
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by b.").append(columnName).toString();
		
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		
		JSONArray propertyArr = property.getJSONArray("valueArr");
		int propertyArrLen = propertyArr.size();
		
		while (rs.next()) {
			
			String value = rs.getString(1);
			
			for (int i = 0; i < propertyArrLen; i++) {
				
				JSONObject propertyValue = propertyArr.getJSONObject(i);
				
				if (value != null && value.equals(propertyValue.getString("value"))) {
					propertyValue.put("count", rs.getString(2));
					
					break;
				}
			}
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 获取某属性值的缺陷
	 * **/
	@Override
	public JSONArray queryReqCaseBugByPropertyValue(Integer projectId, String columnName, JSONArray valueArr, JSONObject param) throws SQLException {
		
		// Lists the bugs reached through planned requirements and their cases. The list can be
		// restricted to a set of values of one bug column and narrowed by the param.type filters
		// used in countBugByProperty.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray bugArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT b.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1")
				.toString();
		
		// With a null or empty valueArr no column filter is added, and columnName is not checked.
		if (valueArr != null && valueArr.size() > 0) {
			sql += new StringBuilder().append(" and b.").append(columnIdentifier(columnName)).append(" in (").toString();
			
			int valueArrLen = valueArr.size();
			for (int i = 0; i < valueArrLen; i++) {
				
				if (i > 0) {sql += new StringBuilder().append(",").toString();}
				// Values are parsed with Long.parseLong and written as literals, so a non-numeric
				// value throws NumberFormatException. Example: ["1","4"] gives " in (1,4)".
				sql += new StringBuilder().append(Long.parseLong(valueArr.getString(i))).toString();
			}
			
			sql += new StringBuilder().append(")").toString();
		}
		
		int type = param.getInt("type");
		
		if (type == 1) {
			int reqId = param.getInt("rqId");
			sql += new StringBuilder().append(" and r.rqid = ").append(reqId).toString();
		}
		
		if (type == 2 && param.getInt("versionId") != -1) {
			int versionId = param.getInt("versionId");
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		if (type == 3) {
			sql += new StringBuilder().append(" and b.reporter_id = ?").toString();
		}
		
		if (type == 4) {
			int caseId = param.getInt("caseId");
			sql += new StringBuilder().append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		if (type == 3) {
			// The reporter placeholder is the only one this query can have.
			ps.setString(1, param.getString("userId"));
		}
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			
			JSONObject bug = new JSONObject();
			// Several JSON keys differ from the column names: name comes from alias, bugNewId from
			// bug_new_id, activityId from sponsorship_total, create_date from date_submitted and
			// last_update_date from last_updated.
			bug.put("id", rs.getString("id"));
			bug.put("name", rs.getString("alias"));
			bug.put("priority", rs.getString("priority"));
			bug.put("severity", rs.getString("severity"));
			bug.put("reproducibility", rs.getString("reproducibility"));
			bug.put("category", rs.getString("category"));
			bug.put("summary", rs.getString("summary"));
			bug.put("deadline", rs.getString("deadline"));
			bug.put("bugNewId", rs.getString("bug_new_id"));
			bug.put("caseId", rs.getString("fk_case_id"));
			bug.put("status", rs.getString("status"));
			bug.put("activityId", rs.getString("sponsorship_total"));
			bug.put("create_date", rs.getString("date_submitted"));
			bug.put("last_update_date", rs.getString("last_updated"));
			
			bugArr.add(bug);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return bugArr;
	}
	
	/**
	 * 模糊查询
	 * **/
	@Override
	public JSONArray queryBugByName(Integer projectId, String columnName,
			JSONArray valueArr, JSONObject param, String bugName) throws SQLException {
		
		// Runs the same query and builds the same output as queryReqCaseBugByPropertyValue, with
		// an extra substring match on the bug alias.
		String database = setDatabase(projectId);//数据库名
		
		JSONArray bugArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT b.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1 ")
				.toString();
		
		if (valueArr != null && valueArr.size() > 0) {
			sql += new StringBuilder().append(" and b.").append(columnIdentifier(columnName)).append(" in (").toString();
			
			int valueArrLen = valueArr.size();
			for (int i = 0; i < valueArrLen; i++) {
				
				if (i > 0) {sql += new StringBuilder().append(",").toString();}
				sql += new StringBuilder().append(Long.parseLong(valueArr.getString(i))).toString();
			}
			
			sql += new StringBuilder().append(")").toString();
		}
		
		int type = param.getInt("type");
		
		if (type == 1) {
			int reqId = param.getInt("rqId");
			sql += new StringBuilder().append(" and r.rqid = ").append(reqId).toString();
		}
		
		if (type == 2 && param.getInt("versionId") != -1) {
			int versionId = param.getInt("versionId");
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		if (type == 3) {
			sql += new StringBuilder().append(" and b.reporter_id = ?").toString();
		}
		
		if (type == 4) {
			int caseId = param.getInt("caseId");
			sql += new StringBuilder().append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		
		// Only an empty bugName skips the alias filter. A null bugName still adds it, and the
		// pattern becomes "%null%".
		if (!"".equals(bugName)) {
			sql += new StringBuilder().append(" and b.alias like ?").toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		// Placeholders go reporter first, then the alias pattern, in the order their clauses were
		// appended.
		int index = 1;
		if (type == 3) {
			ps.setString(index++, param.getString("userId"));
		}
		if (!"".equals(bugName)) {
			ps.setString(index++, new StringBuilder().append("%").append(bugName).append("%").toString());
		}
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			
			JSONObject bug = new JSONObject();
			bug.put("id", rs.getString("id"));
			bug.put("name", rs.getString("alias"));
			bug.put("priority", rs.getString("priority"));
			bug.put("severity", rs.getString("severity"));
			bug.put("reproducibility", rs.getString("reproducibility"));
			bug.put("category", rs.getString("category"));
			bug.put("summary", rs.getString("summary"));
			bug.put("deadline", rs.getString("deadline"));
			bug.put("bugNewId", rs.getString("bug_new_id"));
			bug.put("caseId", rs.getString("fk_case_id"));
			bug.put("status", rs.getString("status"));
			bug.put("activityId", rs.getString("sponsorship_total"));
			bug.put("create_date", rs.getString("date_submitted"));
			bug.put("last_update_date", rs.getString("last_updated"));
			
			bugArr.add(bug);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return bugArr;
	}
	
	/**
	 * 统计需求关联用例缺陷
	 * **/
	@Override
	public JSONObject queryReqCaseBug(Integer projectId, Integer versionId) throws SQLException {
		
		// Maps each reporter_id to the number of bug rows on cases of planned requirements,
		// optionally within one version.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject user_bug = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT b.reporter_id,count(b.reporter_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by b.reporter_id").toString();
		
		ps = conn.prepareStatement(sql);		
		rs = ps.executeQuery();
				
		while (rs.next()) {
			user_bug.put(rs.getString(1), rs.getString(2));
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return user_bug;
	}
	
	/**
	 * 统计需求关联用例被执行
	 * **/
	@Override
	public JSONObject queryReqRunCase(Integer projectId, Integer versionId) throws SQLException {
		
		// Maps each runner name in mcm_case_baseinfo to its number of run rows on cases of planned
		// requirements. Rows with an empty runner name are excluded.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject run_case = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// count(a.pk_id) counts rows, not distinct cases, so a case run three times by one user
		// adds 3.
		String sql = new StringBuilder().append("SELECT mc.case_user_name,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name != ''")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by mc.case_user_name").toString();
		
		ps = conn.prepareStatement(sql);		
		rs = ps.executeQuery();
				
		while (rs.next()) {
			run_case.put(rs.getString(1), rs.getString(2));
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return run_case;
	}
	
	/**
	 * 统计需求关联用例
	 * **/
	@Override
	public JSONObject queryReqCase(Integer projectId, Integer versionId) throws SQLException {
			
		// Maps each case creator to the number of case rows along the version plan chain,
		// optionally within one version.
		String database = setDatabase(projectId);//数据库名
			
		JSONObject caseObj = new JSONObject();
			
		Session session = openSession();
		Connection conn = session.connection();
			
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
		String sql = new StringBuilder().append("SELECT a.created_user,count(a.created_user) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where 1 = 1")
				.toString();
			
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
			
		sql += new StringBuilder().append(" group by a.created_user").toString();
			
		ps = conn.prepareStatement(sql);		
		rs = ps.executeQuery();
					
		while (rs.next()) {
			caseObj.put(rs.getString(1), rs.getString(2));
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return caseObj;
	}
	
	/**
	 * 获取当前用户
	 * **/
	@Override
	public JSONArray queryCurrentProjectUser(Integer projectId) throws SQLException {
			
		// Lists the users whose current project is this one, with bug_count, case_count and
		// run_case_count preset to "0".
		String database = setDatabase(projectId);//数据库名
		
		JSONArray userArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("select id,userName,realName from ")
				.append(database).append(".user_table where current_project_id = ?")
				.toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			
			JSONObject user = new JSONObject();
			user.put("id", rs.getString("id"));
			user.put("name", rs.getString("userName"));
			user.put("realName", rs.getString("realName"));
			user.put("bug_count", "0");
			user.put("case_count", "0");
			user.put("run_case_count", "0");
			
			userArr.add(user);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return userArr;
	}
	
	/**
	 * 统计需求关联用例缺陷的属性值数量
	 * **/
	@Override
	public void queryReqCaseBugPropertyByUser(Integer projectId, Integer versionId, Integer userId, JSONObject property) throws SQLException {
		
		// Counts one reporter's bugs per value of a bug column and writes the counts into
		// property.valueArr, matching values the same way as countBugByProperty.
		String database = setDatabase(projectId);//数据库名
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String columnName = columnIdentifier(property.getString("columnName"));
		String sql = new StringBuilder().append("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where b.reporter_id = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by b.").append(columnName).toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		// reporter_id is bound as an int here, where countBugByProperty binds it as a string.
		ps.setInt(index++, userId);
		
		rs = ps.executeQuery();
		
		JSONArray propertyArr = property.getJSONArray("valueArr");
		int propertyArrLen = propertyArr.size();
		
		while (rs.next()) {
			
			String value = rs.getString(1);
			
			for (int i = 0; i < propertyArrLen; i++) {
				
				JSONObject propertyValue = propertyArr.getJSONObject(i);
				
				if (value != null && value.equals(propertyValue.getString("value"))) {
					propertyValue.put("count", rs.getString(2));
					
					break;
				}
			}
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 统计需求关联用创建的用例
	 * **/
	@Override
	public JSONArray queryReqCaseByUser(Integer projectId, Integer versionId, String userName) throws SQLException {
		
		// Lists the cases created by userName along the version plan chain, optionally within one
		// version, with bug_count preset to "0".
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.created_user = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setString(index++, userName);
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			
			caseArr.add(caseObj);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 统计需求关联用例缺陷
	 * **/
	@Override
	public JSONObject queryReqCaseBugByUser(Integer projectId, Integer versionId, String userName) throws SQLException {
		
		// Maps each case created by userName to its number of bug rows, optionally within one
		// version.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject caseBug = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.created_user = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by a.pk_id").toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setString(index++, userName);
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			// Keys and counts are read as ints here, while the other count maps read them as
			// strings.
			caseBug.put(rs.getInt(1), rs.getInt(2));
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseBug;
	}
	
	/**
	 * 统计需求关联用被执行的用例
	 * **/
	@Override
	public JSONArray queryRunCaseUser(Integer projectId, Integer versionId, Integer userId, String userName) throws SQLException {
		
		// Lists the cases run by the user whose runner name is "No." + userId + "_" + userName,
		// with bug_count preset to "0".
		String database = setDatabase(projectId);//数据库名
		
		JSONArray caseArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		// DISTINCT applies to the whole selected row; the parentheses around a.pk_id do not narrow
		// it. Every selected column comes from allcase, so repeated runs of one case collapse into
		// one entry.
		String sql = new StringBuilder().append("SELECT distinct(a.pk_id), a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ?")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setString(index++, new StringBuilder().append("No.").append(userId).append("_").append(userName).toString());
		
		rs = ps.executeQuery();
		
		JSONObject caseObj = null;
		while (rs.next()) {
			
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			
			caseArr.add(caseObj);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseArr;
	}
	
	/**
	 * 统计需求关联用被执行的用例
	 * **/
	@Override
	public JSONObject countRunCaseUser(Integer projectId, Integer versionId, Integer userId, String userName) throws SQLException {
		
		// Maps each case id run by the user to its number of joined run rows, so repeated runs or
		// several version rows raise the count.
		String database = setDatabase(projectId);//数据库名
		
		JSONObject caseBug = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ? ")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and vr.version_id = ").append(versionId).toString();
		}
		
		sql += new StringBuilder().append(" group by (a.pk_id)").toString();
		
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setString(index++, new StringBuilder().append("No.").append(userId).append("_").append(userName).toString());
		
		rs = ps.executeQuery();
		
		while (rs.next()) {
			caseBug.put(rs.getString(1), rs.getString(2));
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseBug;
	}

	/**
	 * Reads one requirement, by project and id, into a flat object holding its tree position, lock
	 * state and formatted creation date. If no row matches, the object stays empty; if several
	 * matched, the last one would win. Some keys differ from the column names, for example label
	 * comes from name and orderId from rq_order_id.
	 */
	@Override
	public JSONObject queryRequirement(Integer projectId, Integer reqId)  throws SQLException { 
		String database = setDatabase(projectId);//数据库名

		JSONObject requirement = new JSONObject();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql =  new StringBuilder().append("select * from ")
				 .append(database).append(".requirement where project_id = ? and rqId = ?")
				 .toString();
	
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, reqId);		

		rs = ps.executeQuery();
		while (rs.next()) {
			requirement.put("id", rs.getInt("rqid"));
			requirement.put("label", rs.getString("name"));
			requirement.put("level", rs.getInt("level"));
			requirement.put("parentId", rs.getInt("parent_id"));
			requirement.put("orderId", rs.getInt("rq_order_id"));
			requirement.put("rqChildNo", rs.getInt("rq_child_no"));
			requirement.put("tier", rs.getString("tier"));
			requirement.put("createDate", StringUtil.getFormatDate(rs.getDate("created_date")));
			requirement.put("lockType", rs.getInt("rq_lock_type"))	;
			requirement.put("lockUser", rs.getString("rq_lock_user"));
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return requirement;
	}

	/**
	 * Checks column names before they are spliced into SQL. A null name, an empty name, or one
	 * with any character outside ASCII letters, digits and underscore throws SQLException, so
	 * callers' SQLException handling also covers bad names; a valid name is returned unchanged.
	 */
	private static String columnIdentifier(String name) throws SQLException {
		if (name == null || !name.matches("\\w+")) {
			throw new SQLException("Invalid column name: " + name);
		}
		return name;
	}

	/**
	 * Counts the cases under one requirement's scenes per run_state. States 0 and 1 are folded
	 * together under key "1", states 2 and 3 keep their own keys, and other states are dropped.
	 * Example: rows (4,0), (6,1) and (2,3) give {"1":10,"3":2}. The project is matched only by
	 * requiring the scene and the case to share a project_id.
	 */
	@Override
	public JSONObject getRelatedCaseState(int reqId, int projectId) throws Exception {
		String database = setDatabase(projectId);//数据库名
		
		Session session = null;	
		Connection conn = null; // 数据连接
		PreparedStatement pstmt = null; // 执行SQL对象
		ResultSet rset = null; // 执行SQL返回值

		JSONObject runState = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = new StringBuilder().append("select count(run_state),run_state from ")
					.append(database).append(".tc_req_scene trs inner join ").append(database).append(".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id ")
					.append("where trs.fk_req_id = ? group by run_state")
					.toString();
			pstmt = conn.prepareStatement(sql);
			 pstmt.setInt(1, reqId);
			 rset = pstmt.executeQuery();
			while (rset.next()) {		
				switch (rset.getInt(2)) {
				case 1:
				case 0:
					// optInt yields 0 when the key is absent, so whichever of states 0 and 1
					// arrives first starts the sum.
					runState.put("1", runState.optInt("1") + rset.getInt(1));
					break;
				case 2:
					runState.put("2", rset.getInt(1));
					break;
				case 3:
					runState.put("3", rset.getInt(1));
					break;
				}
			}			
		} catch (Exception ex) {
			// The catch only rethrows, so callers see the original exception; the finally block
			// still runs afterwards.
			throw ex;
		} finally{
			closeSession(session);
		}
		return runState;
	}

	/**
	 * 按名称模糊查询具有某属性值的需求
	 * **/
	@Override
	public JSONArray queryReqByName(Integer projectId, Integer versionId,
			String columnName, String propertyValue, String name) throws SQLException {
		// Lists the id and name of the project's planned requirements whose property column equals
		// propertyValue, like countReqByPropertyValue, and can also require the requirement name
		// to contain a given text.
		String database = setDatabase(projectId);//数据库名
		
		String col = "";
		for (int i = 1; i <= 50; i++) {
			col += new StringBuilder().append(",ra.value").append(i).toString();
		}
		
		JSONArray reqArr = new JSONArray();
		
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		
		String sql = new StringBuilder().append("SELECT r.RQID,r.NAME FROM ")
				.append(database).append(".plan_version_req as v inner join ")
				.append("(SELECT r.*").append(col)
				.append(" FROM ").append(database).append(".requirement as r left join ").append(database).append(".requirement_attribute_value as ra ")
				.append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
				.append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
				.append("where r.project_id = ? ")
				.toString();
		
		if (versionId != -1) {
			sql += new StringBuilder().append(" and v.version_id = ").append(versionId).toString();
		}
		
		// Here the column name decides the numeric case, not a type flag: names without "value"
		// take a Long literal, while the valueN columns take a bound string.
		boolean numericProperty = columnIdentifier(columnName).indexOf("value") == -1;
		if (numericProperty) {
			sql += new StringBuilder().append(" and r.").append(columnName).append(" = ")
			.append(Long.parseLong(propertyValue)).toString();
		} else {
			sql += new StringBuilder().append(" and r.").append(columnName).append(" = ?").toString();
		}
			
		// An empty name adds no filter. Otherwise its pattern is the last placeholder, after
		// projectId and the optional property value.
		if(!"".equals(name)){
			sql+=new StringBuilder().append(" and r.name like ?").toString();
		}
		ps = conn.prepareStatement(sql);
		
		int index = 1;
		ps.setInt(index++, projectId);
		if (!numericProperty) {
			ps.setString(index++, propertyValue);
		}
		if(!"".equals(name)){
			ps.setString(index++, new StringBuilder().append("%").append(name).append("%").toString());
		}
		
		rs = ps.executeQuery();
		
		JSONObject reqObj = null;
		while (rs.next()) {
			
			reqObj = new JSONObject();
			reqObj.put("id", rs.getString(1));
			reqObj.put("name", rs.getString(2));
			
			reqArr.add(reqObj);
		}
		
		} finally {
			closeSession(rs, ps, conn, session);
		}

		
		return reqArr;
	}
}
