/*
 * Reads and writes per-project custom bug field definitions and builds the JSON lists used by bug
 * report filters and charts, all through plain JDBC on the connection of a Hibernate session
 * obtained from openSession. Field definitions live in custom_field_table, the link of a field to
 * a project and its storage slot in custom_field_project_table, and field values in
 * custom_field_value_table columns named value plus that slot number (column_seq). Methods that
 * open their own session read rows into Fields objects, maps or JSONObjects and then pass the
 * result set, statement, connection and session to closeSession. Methods that take a Connection
 * parameter run on the caller's connection and leave commit and closing to the caller, which is
 * how delFields chains clearFieldsArrValue, delFieldsProject and its own delete under one commit.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.FormBean.Fields;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Gets openSession and closeSession from DbConnection; the only shared state is the object monitor
 * used by the synchronized block in addFields and by getPorFieldColNum.
 */
public  class CustomizeFieldsDaoImpl extends DbConnection  implements ICustomizeFieldsDao{
/**
 * Shared logger; the catch blocks below write the exception message here before rethrowing or
 * returning what was built so far.
 */
static Log log=LogFactory.getLog(CustomizeFieldsDaoImpl.class);

	/**
	 * 获取所有的缺陷字段
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Fields> getAllFields(Integer projectId) throws SQLException{
		List<Fields> fieldsList = new ArrayList<Fields>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// projectId is appended as text, so a null projectId becomes "project_id = null",
			// which matches no row and yields an empty list.
			String sql = new StringBuilder("select id,name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,length_min,length_max,advanced,require_report,require_update,display_report,display_update,require_resolved,display_resolved,display_closed,require_closed,visible_type,role,required from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id where cfpt.project_id =  ").append(projectId).toString();

			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			Fields fields = null;
			while(rs.next()){
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("name"));
				fields.setType(rs.getString("type"));
				fields.setPossible_values(rs.getString("possible_values"));
				fields.setDefault_value(rs.getString("default_value"));
				fields.setValidator_regexp(rs.getString("valid_regexp"));
				// ResultSet.getInt returns 0 for SQL NULL, so absent access levels, lengths and
				// flags reach the Fields object as 0.
				fields.setAccess_level_r(rs.getInt("access_level_r"));
				fields.setAccess_level_rw(rs.getInt("access_level_rw"));
				fields.setLength_min(rs.getInt("length_min"));
				fields.setLength_max(rs.getInt("length_max"));
				fields.setAdvanced(rs.getInt("advanced"));
				fields.setRequire_report(rs.getInt("require_report"));
				fields.setRequire_update(rs.getInt("require_update"));
				fields.setRequire_closed(rs.getInt("require_closed"));
				fields.setRequire_resolved(rs.getInt("require_resolved"));
				fields.setDisplay_report(rs.getInt("display_report"));
				fields.setDisplay_update(rs.getInt("display_update"));
				fields.setDisplay_closed(rs.getInt("display_closed"));
				fields.setDisplay_resolved(rs.getInt("display_resolved"));
				fields.setVisible_type(rs.getInt("visible_type"));
				fields.setRole(rs.getInt("role"));
				fieldsList.add(fields);
			}
			return fieldsList;
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 根据项目获取字段，显示在报bug/更新page
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Fields> getFieldsByProjectId(int projectId, String accleve) throws SQLException{
		List<Fields> fieldsList = new ArrayList<Fields>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// Keeps only fields with visible_type 0 linked to projectId, and a field passes the
			// role test when its role equals the bound accleve value or is 0 or NULL, so role-less
			// fields reach every caller; accleve is bound as one value, not expanded into a list,
			// and no ORDER BY is given, so row order is up to the database.
			String sql = "select id,name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,length_min,length_max,advanced,require_report,require_update,display_report,display_update,require_resolved,display_resolved,display_closed,require_closed,column_seq,role from custom_field_table cf inner join custom_field_project_table fp on cf.id = field_id where project_id = ? and visible_type=0 and (role in (?) or role=0 or role is null)";

			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, accleve);
			rs = ps.executeQuery();
			Fields fields = null;
			while(rs.next()){
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("name"));
				fields.setType(rs.getString("type"));
				fields.setPossible_values(rs.getString("possible_values"));
				fields.setDefault_value(rs.getString("default_value"));
				fields.setValidator_regexp(rs.getString("valid_regexp"));
				fields.setAccess_level_r(rs.getInt("access_level_r"));
				fields.setAccess_level_rw(rs.getInt("access_level_rw"));
				fields.setLength_min(rs.getInt("length_min"));
				fields.setLength_max(rs.getInt("length_max"));
				fields.setAdvanced(rs.getInt("advanced"));
				fields.setRequire_report(rs.getInt("require_report"));
				fields.setRequire_update(rs.getInt("require_update"));
				fields.setRequire_closed(rs.getInt("require_closed"));
				fields.setRequire_resolved(rs.getInt("require_resolved"));
				fields.setDisplay_report(rs.getInt("display_report"));
				fields.setDisplay_update(rs.getInt("display_update"));
				fields.setDisplay_closed(rs.getInt("display_closed"));
				fields.setDisplay_resolved(rs.getInt("display_resolved"));
				// column_seq comes from the project link row and names the valueN column of
				// custom_field_value_table that holds this field's values.
				fields.setColumn_seq(rs.getInt("column_seq"));
				fields.setRole(rs.getInt("role"));
				fieldsList.add(fields);
			}
			return fieldsList;
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 根据模板和模块类型获取字段
	 * @param moduleAttId
	 * @param moduleType
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Fields> getFieldsByModuleId(int  moduleAttId,int moduleType) throws SQLException{
		List<Fields> fieldsList = new ArrayList<Fields>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// Reads template attributes instead of custom_field_table: rows of template
			// moduleAttId with VISIBLE_TYPE 0 and the given AP_ModuleType, sorted by their
			// column_seq, so callers receive fields already in slot order.
			String sql = "SELECT id,Ab_Name,Module_type,Show_type,DefaultValue,Ab_desc,required,column_seq FROM attribute att INNER JOIN attributeproject attp on att.id=attp.Fk_Attribute_Id  WHERE att.templet_id=? AND att.VISIBLE_TYPE=0 AND AP_ModuleType =? ORDER BY attp.column_seq ASC";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, moduleAttId);
			ps.setInt(2, moduleType);
			rs = ps.executeQuery();
			Fields fields = null;
			while(rs.next()){
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("Ab_Name"));
				// Show_type is stored as the Fields type and Ab_Name as its name, so these rows
				// can be handled like custom fields; properties not set here keep whatever Fields
				// starts with.
				fields.setType(rs.getString("Show_type"));
				fields.setDefault_value(rs.getString("DefaultValue"));
				fields.setAb_desc(rs.getString("Ab_desc"));
				fields.setRequired(rs.getInt("required"));
				fields.setColumn_seq(rs.getInt("column_seq"));
				fieldsList.add(fields);
			}
			return fieldsList;
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 新建字段，并在项目中设置同步
	 * @param fields
	 * @return
	 * @throws SQLException
	 */
	@Override
	public int addFields(Fields fields, Integer projectId) throws SQLException{
		// Stays -1 when the driver returns no generated key.
		int id = -1;
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = "insert into custom_field_table (name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,length_min,length_max,advanced,require_report,require_update,display_report,display_update,require_resolved,display_resolved,display_closed,require_closed,visible_type,role,required) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			int index = 1;
			// RETURN_GENERATED_KEYS makes the new row id available through getGeneratedKeys, which
			// the project link insert below needs.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// The index++ sequence must follow the column order of the insert list exactly; a new
			// column has to be added at the same position in both the SQL and these calls.
			ps.setString(index ++ , fields.getName());
			ps.setString(index ++ , fields.getType());
			ps.setString(index ++ , fields.getPossible_values());
			ps.setString(index ++ , fields.getDefault_value());
			ps.setString(index ++ , fields.getValidator_regexp());
			ps.setInt(index ++ , fields.getAccess_level_r());
			ps.setInt(index ++ , fields.getAccess_level_rw());
			ps.setInt(index ++ , fields.getLength_min());
			ps.setInt(index ++ , fields.getLength_max());
			ps.setInt(index ++ , fields.getAdvanced());

			ps.setInt(index ++ , fields.getRequire_report());
			ps.setInt(index ++ , fields.getRequire_update());
			ps.setInt(index ++ , fields.getDisplay_report());
			ps.setInt(index ++ , fields.getDisplay_update());
			ps.setInt(index ++ , fields.getRequire_resolved());
			ps.setInt(index ++ , fields.getDisplay_resolved());
			ps.setInt(index ++ , fields.getDisplay_closed());
			ps.setInt(index ++ , fields.getRequire_closed());
			ps.setInt(index ++ , fields.getVisible_type());
			ps.setInt(index ++ , fields.getRole());
			ps.setInt(index ++ , fields.getRequired());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();// 取得产生的表的id
			if(rs.next()){
				id = rs.getInt(1);
			}
			// The first statement and its key result set are closed here because ps is reused for
			// the link insert.
			rs.close();
			ps.close();

			// 添加赋值custom_field_project到数据表
			/** 字段排序方法*/
			int column_seq = 1;
			// Serializes free-slot lookup and link insert among callers of this same instance, so
			// two concurrent addFields calls cannot both read the same free column_seq before
			// either inserts; it does not coordinate separate instances or processes.
			synchronized(this){
			// Runs on this same connection, so it reads the link table as this transaction sees it
			// before the commit.
			column_seq = getPorFieldColNum(conn, projectId);

			ps = conn.prepareStatement("insert into custom_field_project_table(field_id,project_id,sequence,column_seq) values (?,?,?,?)");
			ps.setInt(1, id);
			ps.setInt(2, projectId);
			// Every new link row gets sequence 0.
			ps.setInt(3, 0);// 默认序号0
			ps.setInt(4, column_seq);
			ps.executeUpdate();
			ps.close();
			// One commit covers both the field insert and the link insert; on SQLException the
			// catch rolls the connection back before rethrowing.
			conn.commit();
			}
		}catch(SQLException ex){
			log.error(ex.getMessage());
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return id;
	}

	/**
	 * 删除字段 同步删除项目字段设置，删除所有自定义字段
	 */
	@Override
	public void deleteAllFields(Connection conn, Integer projectId) throws SQLException{
		// Deletes values, then project links, then definitions, so dependent rows go before the
		// rows they refer to; there is no WHERE clause, so every row of the three tables is
		// removed whatever projectId is, and committing is left to the caller.
		PreparedStatement ps = null;
		String sql = "delete from custom_field_value_table";
		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
		sql = "delete from custom_field_project_table";
		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
		sql = "delete from custom_field_table";
		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * 编辑字段
	 * @param fields
	 * @throws SQLException
	 */
	@Override
	public void upFields(Fields fields, Integer projectId) throws SQLException{
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// Changes only the definition row chosen by id; the project link and its column_seq
			// stay as they were, so stored values remain in the same valueN column.
			String sql = "update custom_field_table set name = ?,type = ?,possible_values = ?,default_value = ?,valid_regexp = ?,access_level_r = ?,access_level_rw = ?,length_min = ?,length_max = ?,advanced = ?,require_report = ?,require_update = ?,display_report = ?,display_update = ?,require_resolved = ?,display_resolved = ?,display_closed = ?,require_closed = ?,visible_type=?,role =? where id = ?";
			int index = 1;
			ps = conn.prepareStatement(sql);
			ps.setString(index ++ , fields.getName());
			ps.setString(index ++ , fields.getType());
			ps.setString(index ++ , fields.getPossible_values());
			ps.setString(index ++ , fields.getDefault_value());
			ps.setString(index ++ , fields.getValidator_regexp());
			ps.setInt(index ++ , fields.getAccess_level_r());
			ps.setInt(index ++ , fields.getAccess_level_rw());
			ps.setInt(index ++ , fields.getLength_min());
			ps.setInt(index ++ , fields.getLength_max());
			ps.setInt(index ++ , fields.getAdvanced());

			ps.setInt(index ++ , fields.getRequire_report());
			ps.setInt(index ++ , fields.getRequire_update());
			ps.setInt(index ++ , fields.getDisplay_report());
			ps.setInt(index ++ , fields.getDisplay_update());
			ps.setInt(index ++ , fields.getRequire_resolved());
			ps.setInt(index ++ , fields.getDisplay_resolved());
			ps.setInt(index ++ , fields.getDisplay_closed());
			ps.setInt(index ++ , fields.getRequire_closed());
			ps.setInt(index ++ , fields.getVisible_type());
			ps.setInt(index ++ , fields.getRole());
			// The id is bound last because it fills the placeholder of the WHERE clause.
			ps.setInt(index ++ , fields.getId());

			ps.executeUpdate();
			conn.commit();
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			// No result set was opened, so null is passed in its place.
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * 删除字段，删除对应值
	 * @param paramObj
	 * @throws SQLException
	 */
	@Override
	public void delFields(Object paramObj, Integer projectId) throws SQLException{
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// paramObj must be a JSONObject holding an "ids" array of integer field ids; another
			// type fails the cast, and a missing key makes getJSONArray throw.
			JSONObject fieldsObj = (JSONObject)paramObj;
			JSONArray ids = fieldsObj.getJSONArray("ids");
			// Values must be cleared before the links are deleted, because clearFieldsArrValue
			// finds each project and column_seq through those link rows; in reverse order it would
			// find nothing and leave the values in place.
			clearFieldsArrValue(conn, ids);
			delFieldsProject(conn, ids, projectId);
			String sql = "delete from custom_field_table where id = ?";
			ps = conn.prepareStatement(sql);
			// One batched delete per id, executed together after the links are gone.
			for(int i=0;i<ids.size();i++)
			{
				ps.setInt(1, ids.getInt(i));
				ps.addBatch();
			}
			ps.executeBatch();
			// A single commit covers clearing values, removing links and deleting definitions.
			conn.commit();
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * 删除 字段项目对应 根据field_id
	 */
	@Override
	public void delFieldsProject(Connection conn, JSONArray fieldArr, Integer projectId) throws SQLException{
		PreparedStatement ps = null;
		// Builds one OR chain of ids, so ids [4, 7] give "where  field_id = 4 or  field_id = 7";
		// projectId is not used, so the links of those fields in every project are removed. An
		// empty array leaves the text ending in "where ", and the database rejects that statement.
		String sql = "delete from custom_field_project_table where ";
		for(int i=0;i<fieldArr.size();i++)
		{
			if(i == 0){
				sql += " field_id = " + fieldArr.getInt(i);
			}else{
				sql += " or ";
				sql += " field_id = " + fieldArr.getInt(i);
			}
		}
		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();

	}

	/**
	 * 删除字段时，同时清空字段对应值
	 * @param conn
	 * @param fieldColList
	 * @throws SQLException
	 */
	@Override
	public void delFieldsArrValue(Connection conn, List<Integer> fieldColList, Integer projectId) throws SQLException{
		PreparedStatement ps = null;
		// Blanks several value columns in one statement on the caller's connection; fieldColList
		// [2, 5] with projectId 9 gives "update custom_field_value_table set  value2 = '' ,value5
		// = '' where PROJECT_ID = 9". An empty list produces a SET with no assignments, which
		// fails.
		String sql = "update custom_field_value_table set ";
		for(int i=0;i<fieldColList.size();i++)
		{
			if(i == 0){
				sql += " value" + fieldColList.get(i) + " = ''";
			}else{
				sql += " ,value"  + fieldColList.get(i) + " = ''";
			}
		}
		sql += " where PROJECT_ID = " + projectId;
		ps = conn.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * For each field id it finds every project link with that field's column_seq and sets that
	 * valueN column to the empty string in every value row of that project; for example field 4
	 * linked to project 2 at slot 3 runs "update custom_field_value_table set value3 = '' where
	 * PROJECT_ID = ?" with 2.
	 */
	private void clearFieldsArrValue(Connection conn, JSONArray fieldIdArr) throws SQLException{
		PreparedStatement ps = conn.prepareStatement("select project_id,column_seq from custom_field_project_table where field_id = ?");
		try{
			for(int i=0;i<fieldIdArr.size();i++)
			{
				ps.setInt(1, fieldIdArr.getInt(i));
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					// The slot number goes into the column name as text because a column name
					// cannot be a bound parameter; each update statement is closed right after it
					// runs.
					PreparedStatement update = conn.prepareStatement("update custom_field_value_table set value" + rs.getInt("column_seq") + " = '' where PROJECT_ID = ?");
					update.setInt(1, rs.getInt("project_id"));
					update.executeUpdate();
					update.close();
				}
				rs.close();
			}
		}finally{
			ps.close();
		}
	}

	/**
	 * 获取字段对应列名
	 * @param conn
	 * @param fieldIdArr
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Integer> getFiledColumnSeq(Connection conn, JSONArray fieldIdArr, Integer projectId) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Integer> columnSeqList = new ArrayList<Integer>();
		// Reads every link row of every project and filters in Java; projectId is not used, so a
		// field linked to several projects adds one column_seq per link, in table read order
		// rather than in fieldIdArr order.
		String sql= "select field_id,project_id,column_seq from custom_field_project_table";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while(rs.next()){
			int fieldIdArrLen = fieldIdArr.size();
			for(int i=0;i<fieldIdArrLen;i++)
			{
				if(fieldIdArr.getInt(i) == rs.getInt("field_id")){
					columnSeqList.add(rs.getInt("column_seq"));
					// Stops at the first matching id, so an id repeated in fieldIdArr still adds
					// each link row's slot only once.
					break;
				}
			}
		}
		rs.close();
		ps.close();
		return columnSeqList;
	}

	/**
	 * Always returns false, whatever names are given.
	 */
	@Override
	public boolean isExistsName(String oldName, String newName){
		return false;
	}

	/**
	 * 获取所有项目
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Map<String, String>> getAllProject() throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		List<Map<String, String>> projectList = new ArrayList<Map<String, String>>();
		try{
			session = openSession();
			conn = session.connection();
			// Each project row becomes a map keyed by column name; getString turns numbers and
			// dates into text and leaves SQL NULL as null.
			String sql = "select id, name, status, enabled, view_state, access_min, description, createDate from project_table";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			Map<String, String> project = null;
			while(rs.next()){
				project = new HashMap<String, String>();
				project.put("id", rs.getString("id"));
				project.put("name", rs.getString("name"));
				project.put("status", rs.getString("status"));
				project.put("enabled", rs.getString("enabled"));
				project.put("view_state", rs.getString("view_state"));
				project.put("access_min", rs.getString("access_min"));
				project.put("description", rs.getString("description"));
				project.put("createDate", rs.getString("createDate"));
				projectList.add(project);
			}
			return projectList;
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 获取第一个未被占用的自定义列序号
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public synchronized Integer getPorFieldColNum(Connection conn, Integer projectId) throws SQLException{
		// Falls back to 1 when no free slot is found.
		Integer column_seq = 1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Reads column_seq from every link row of every project, so the chosen slot is free
			// across the whole table, not just within projectId; the ORDER BY has no effect on the
			// result.
			String sql = "select column_seq from custom_field_project_table order by project_id";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			List<Integer> column_seq_list = new ArrayList<Integer>();
			// Candidate slots are 1 through 50, the same range getIndex returns.
			for(int i=1;i<=50;i++)
			{
				column_seq_list.add(i);
			}
			while(rs.next()){
				int temp = rs.getInt(1);
				// remove(new Integer(temp)) removes by value; remove(temp) with an int would
				// remove the element at that position instead.
				if(column_seq_list.contains(temp)){
					column_seq_list.remove(new Integer(temp));
				}
			}
			// The list was built in ascending order, so its first remaining entry is the smallest
			// free slot: used slots {1, 2, 4} give 3. When all 50 are used the list is empty and 1
			// is returned.
			if(column_seq_list.size() > 0){
				column_seq = (Integer)column_seq_list.get(0);
			}
			return column_seq;
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally{
			// Connection and session are passed as null so the caller's connection stays open for
			// its own inserts and commit.
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * 获取自定义值排序号
	 * @return
	 */
	@Override
	public List<Integer> getIndex(){
		// Returns the fixed slot numbers 1 through 50 in ascending order.
		List<Integer> index = new ArrayList<Integer>();
		for(int i=1;i<=50;i++)
		{
			index.add(i);
		}
		return index;
	}

	/**
	 * 根据缺陷Id获取对应字段和字段值
	 * @param param
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONObject getFieldAndValue(JSONObject param, Integer projectId) throws SQLException{
		// The session is opened before the try, so a failure here happens before the finally block
		// is in place.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject json = new JSONObject();
		List<Integer> columnSeq = new ArrayList<Integer>();
		try{
			// 获取原有字段
			String sql = "SELECT id,column_seq FROM attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE templet_id=? AND attp.projectId=?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, param.getInt("moduleId"));
			ps.setInt(2, param.getInt("projectId"));
			rs = ps.executeQuery();
			while(rs.next()){
				columnSeq.add(rs.getInt("column_seq"));
			}
			if(null != columnSeq && columnSeq.size() > 0){
				// Builds the select list from the slots; the i flag skips the comma only before
				// the first item, so slots [3, 7] give "select value3,value7 from
				// custom_field_value_table where bug_id = ? and project_id = ?".
				StringBuffer sb = new StringBuffer().append("select ");
				int i = 0;
				for (Integer clumnIndex : columnSeq) {
					if(i > 0){
						sb.append(",");
					}else{
						i ++;
					}
						sb.append("value").append(clumnIndex);
				}
				sb.append(" from custom_field_value_table where bug_id = ? and project_id = ?");
				rs.close();
				ps.close();
				ps = conn.prepareStatement(sb.toString());
				ps.setInt(1, param.getInt("bugId"));
				ps.setInt(2, param.getInt("projectId"));
				rs = ps.executeQuery();
				// Only the first value row for the bug is read; when none exists the returned
				// object stays empty.
				if(rs.next()){
					// j is the 1-based result column, which lines up with columnSeq because the
					// select list was built in that same order; each slot maps to its text value,
					// with SQL NULL stored as "".
					int j = 1;
					for(i=0; i<columnSeq.size(); i++){
						if(rs.getString(j) == null){
							json.put(columnSeq.get(i), "");
						}else{
							json.put(columnSeq.get(i), rs.getString(j));
						}
						j++;
					}
				}
			}
			return json;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 根据项目 plname key columnName获取json
	 * @param conn
	 * @param projectId
	 * @param langKey
	 * @param columnName
	 * @param plname
	 * @return
	 * @throws SQLException
	 */
	private JSONObject queryPriorityJson(Connection conn, Integer projectId, String langKey, String columnName, String plname) throws SQLException{
		// Builds one pick-list filter entry of type "2" whose value array holds key/value pairs
		// from tx_pklistmemo rows with the given plname, and whose column_name names the bug
		// column to filter on; projectId is not used.
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject severity_field = new JSONObject();
		JSONObject severity_value = null;
		JSONArray severity_value_arr = new JSONArray();

		String sql = "SELECT plname,tx_value,tx_desc from tx_pklistmemo where plname = ?";

		ps = conn.prepareStatement(sql);
		ps.setString(1, plname);
		rs = ps.executeQuery();
		String value = langKey;
		// Three known langKey strings are replaced by fixed labels; any other key is used as the
		// name unchanged.
		if(langKey.equals("customizeFieldsDaoImpl.ponderance")){
			value = "缺陷类别";
		}else if(langKey.equals("customizeFieldsDaoImpl.priority")){
			value = "严重等级";
		}else if(langKey.equals("customizeFieldsDaoImpl.state")){
			value = "状态";
		}
		severity_field.put("name", value);
		severity_field.put("type", "2");
		while(rs.next()){
			severity_value = new JSONObject();
			// tx_desc becomes the entry key and tx_value its value.
			severity_value.put("key", rs.getString("tx_desc"));
			severity_value.put("value", rs.getString("tx_value"));
			severity_value_arr.add(severity_value);
		}
		severity_field.put("value", severity_value_arr);
		severity_field.put("column_name", columnName);
		ps.close();
		rs.close();

		return severity_field;
	}

	/**
	 * 获取用于报表过滤的缺陷字段树
	 * @param projectId
	 * @return
	 */
	@Override
	public JSONArray getBugDField(int projectId){
		// Builds the report filter list in a fixed order: two date entries of type "3" with empty
		// value arrays, three pick lists, categories, a test-round tree, submitters and handlers.
		// On SQLException it logs and returns only the entries added before the failure.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = null;
		JSONArray field_arr = new JSONArray();
		JSONObject date_field = new JSONObject();
		JSONArray date_value_arr = new JSONArray();// 空数组
		value = "创建日期";
		date_field.put("name", value);
		date_field.put("type", "3");
		date_field.put("value", date_value_arr);
		date_field.put("column_name", "date_submitted");
		field_arr.add(date_field);

		date_field = new JSONObject();
		date_value_arr = new JSONArray();
		date_field.put("name", "最后更新时间");
		date_field.put("type", "3");
		date_field.put("value", date_value_arr);
		date_field.put("column_name", "last_updated");
		field_arr.add(date_field);

		try{
			// These three calls map severity, priority and status bug columns to their pick lists
			// in tx_pklistmemo.
			field_arr.add(queryPriorityJson(conn, projectId, "customizeFieldsDaoImpl.ponderance", "severity", "bug_table_severity"));
			field_arr.add(queryPriorityJson(conn, projectId, "customizeFieldsDaoImpl.priority", "priority", "bug_table_priority"));
			field_arr.add(queryPriorityJson(conn, projectId, "customizeFieldsDaoImpl.state", "status", "bug_table_status"));
			JSONObject category_Field = new JSONObject();
			JSONObject category_value = new JSONObject();
			JSONArray category_value_arr = new JSONArray();
			// category
			String category_sql = "select category_id, user_id, category from project_category_table where type=0 and project_id = ?";
			ps = conn.prepareStatement(category_sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			value = "分类";
			category_Field.put("name", value);
			category_Field.put("type", "2");
			// A placeholder pair with equal key and value is put ahead of the real categories, so
			// the list is never empty.
			value = "未选择";
			category_value.put("key", value);
			value = "未选择";
			category_value.put("value", value);
			category_value_arr.add(category_value);
			while(rs.next()){
				category_value = new JSONObject();
				category_value.put("key", rs.getString("category"));
				category_value.put("value", rs.getString("category"));
				category_value_arr.add(category_value);
			}
			category_Field.put("value", category_value_arr);
			category_Field.put("column_name", "category");
			field_arr.add(category_Field);
			ps.close();
			rs.close();

			// 测试版本
			JSONArray versionArr=new JSONArray();
			JSONObject returnJson = new JSONObject();
			returnJson.put("name", "测试轮次");
			returnJson.put("type", 4);
			// Top-level plans are those with planType 1; their tier value is used below to find
			// child plans.
			String version_sql = "select t1.pk_id,t1.name,t1.tier from testPlan t1 where t1.planType=1 and project_id="+projectId;
			ps = conn.prepareStatement(version_sql);
			rs = ps.executeQuery();
			ResultSet plan_rs = null;
			ResultSet cycle_rs = null;
			while(rs.next()){
				JSONObject versionJson=new JSONObject();
				versionJson.put("id", rs.getInt(1));
				versionJson.put("name", rs.getString(2));
				versionJson.put("planType", -1);

				String plan_sql = "select t1.pk_id,t1.name from testPlan t1 where t1.planType=2 and t1.tier like ? and t1.project_id="+projectId;
				PreparedStatement plan_ps = conn.prepareStatement(plan_sql);
				// Each "_" in LIKE matches exactly one character, so tier "001" plus "___" matches
				// "001002" but neither "001" nor "001002003", selecting only plans exactly three
				// characters deeper.
				plan_ps.setString(1, rs.getString(3)+"___");
				plan_rs = plan_ps.executeQuery();
				JSONArray planArr=new JSONArray();
				while(plan_rs.next()){
					JSONObject planJson=new JSONObject();
					planJson.put("id", plan_rs.getInt(1));
					planJson.put("name", plan_rs.getString(2));
					planJson.put("planType", 0);

					// Cycles are listed per child plan; planType markers -1, 0 and 1 tell the
					// three levels of the tree apart, and the entry itself uses integer type 4.
					String cycle_sql = "select t1.pk_id,t1.name from plan_cycle t1 where t1.Plan_Id="+plan_rs.getInt(1);
					PreparedStatement cycle_ps = conn.prepareStatement(cycle_sql);
					cycle_rs = cycle_ps.executeQuery();
					JSONArray cycleArr=new JSONArray();
					while(cycle_rs.next()){
						JSONObject cycleJson=new JSONObject();
						cycleJson.put("id", cycle_rs.getInt(1));
						cycleJson.put("name", cycle_rs.getString(2));
						cycleJson.put("planType", 1);
						cycleArr.add(cycleJson);
					}
					cycle_rs.close();
					cycle_ps.close();
					planJson.put("children", cycleArr);
					planArr.add(planJson);
				}
				plan_rs.close();
				plan_ps.close();
				versionJson.put("children", planArr);
				versionArr.add(versionJson);
			}
			rs.close();
			ps.close();
			returnJson.put("value", versionArr);
			returnJson.put("column_name", "fk_cycle_id");
			field_arr.add(returnJson);
			// 获取报告人
			JSONObject user_Field = new JSONObject();
			JSONObject user_value = null;
			JSONArray user_value_arr = new JSONArray();
			// Lists each user holding any role in the project once; with the LEFT JOIN a role
			// whose user row is missing yields null id and login.
			String user_sql = "SELECT DISTINCT(s.id),s.login_id from sys_user_role r LEFT JOIN sys_user s ON r.user_id =s.id where r.project_id =?";
			ps = conn.prepareStatement(user_sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			value="报告人";
			user_Field.put("name", "提交者");
			user_Field.put("type", "2");

			while(rs.next()){
				user_value = new JSONObject();
				// The login id is the entry key and the user id, read as text, its value.
				user_value.put("key", rs.getString("s.login_id"));
				user_value.put("value", rs.getString("id"));
				user_value_arr.add(user_value);
			}
			user_Field.put("value", user_value_arr);
			user_Field.put("column_name", "reporter_id");
			field_arr.add(user_Field);

			// The handler entry reuses the same user array object, so submitters and handlers
			// offer the same choices.
			JSONObject hander_Field = new JSONObject();
			hander_Field.put("name", "处理者");
			hander_Field.put("type", "2");
			hander_Field.put("value", user_value_arr);
			hander_Field.put("column_name", "handler_id");
			field_arr.add(hander_Field);

			return field_arr;
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
			return field_arr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Lists the attributes of Module_type 3 from the template set in the project's
	 * module_attribute, each with its pick values parsed from Ab_desc and the valueN column of its
	 * slot; SQLExceptions propagate after the session is closed.
	 */
	@Override
	public JSONArray getBugFieldAll(Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray field_arr = new JSONArray();
		// The WHERE test on f columns drops the RIGHT JOIN rows that have no attribute; the LEFT
		// JOIN to attributeproject leaves column_seq NULL when no link exists, which getInt reads
		// as 0 and so gives column_name "value0".
		String sql="SELECT f.id,f.Ab_Name,f.Show_type,f.Ab_desc,atp.column_seq FROM attribute as f RIGHT JOIN pm_project_info as p on f.templet_id = p.module_attribute left join attributeproject atp on f.id = atp.fk_attribute_id where p.project_id = ? and f.visible_type=0 and f.Module_type=3;";
		try{
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while(rs.next()){
			JSONObject obj=new JSONObject();
			obj.put("fieldId", rs.getInt(1));
			obj.put("fieldName", rs.getString(2));
			obj.put("fieldType", rs.getString(3));
			obj.put("fieldValue", getFieldValue(rs.getString(4)));
			obj.put("column_seq", rs.getString("column_seq"));
			obj.put("column_name", "value" + rs.getInt(5));
			obj.put("fieldWay", "2");
			field_arr.add(obj);
		}
		ps.close();
		rs.close();
		return field_arr;
		}finally{
		closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * value转化为json
	 * @return
	 */
	public JSONArray getFieldValue(String field_value_str){
		// Splits the text on ";" and uses each piece as both key and value, so "a;b" gives two
		// pairs; null gives an empty array, "" gives one pair with empty key, and split drops
		// trailing empty pieces, so "a;b;" also gives two.
		JSONObject field_value = null;
		JSONArray field_value_arr = new JSONArray();
		String[] field_value_str_arr = field_value_str == null ? new String[0] : field_value_str.split(";");
		int len = field_value_str_arr.length;
		for(int i=0;i<len;i++){
			field_value = new JSONObject();
			field_value.put("key", field_value_str_arr[i]);
			field_value.put("value", field_value_str_arr[i]);
			field_value_arr.add(field_value);
		}
		return field_value_arr;
	}

	/**
	 * 获取下拉框字段
	 * @param projectId
	 * @return
	 */
	@Override
	public JSONArray getComboBoxField(Integer projectId){
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cfArr = new JSONArray();
		// Lists this project's custom fields whose type is 3, with default value and slot column.
		String sql = "SELECT f.id,f.name,f.default_value,p.column_seq FROM custom_field_table as f inner join custom_field_project_table as p on f.id = p.field_id where f.type = 3 and p.project_id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next())
			{
				JSONObject obj = new JSONObject();
				obj.put("fieldId", rs.getInt(1));
				obj.put("fieldName", rs.getString(2));
				obj.put("fieldDValue", rs.getString(3));
				obj.put("fieldCol", rs.getInt(4));
				cfArr.add(obj);
			}
			ps.close();
			rs.close();
			// 分类
			String sqlF = "select category_id, user_id, category from project_category_table where project_id = ?";
			ps = conn.prepareStatement(sqlF);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			JSONObject obj = new JSONObject();
			obj.put("fieldId", -1);
			obj.put("fieldName", "分类");
			obj.put("fieldCol", -1);
			String fieldDValue = "";
			int index = 0;
			while(rs.next()){
				if(index == 0){
					fieldDValue = rs.getString("category");
					index = 1;
				}else{
					fieldDValue += ( "," + rs.getString("category"));
				}
			}
			obj.put("fieldDValue", fieldDValue);
			cfArr.add(obj);

			return cfArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// On SQLException the entries collected so far are returned.
			return cfArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 获取项目参与用户
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Map<String, Integer> getUserName(int projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, Integer> userMap = new HashMap<String,Integer>();
		// Maps login id to user id for users whose current project is projectId; if a login id
		// repeats, the later row overwrites the earlier one.
		String sql = "select id,login_id from sys_user where current_project_id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while(rs.next()){
			userMap.put(rs.getString("login_id"), rs.getInt("id"));
		}
		closeSession(rs, ps, conn, session);
		return userMap;
	}

	/**
	 * Builds one grouped count query per x-axis value and then runs them on one session, returning
	 * per x value the count of each y group plus their total; each x name is also appended to
	 * horizontalAxis2 in the caller's array. On SQLException it returns the rows built so far.
	 */
	@Override
	public JSONArray getNewBugReprotData(int projectId, JSONObject group_field,
										 String x_field_column, String group_field_condition, JSONArray x_field_value_arr, JSONArray horizontalAxis2, Map<String, String> flagKeyMap){
		List<Map<String, Object>> sql_list = new ArrayList<Map<String, Object>>();
		int len = x_field_value_arr.size();
		JSONObject x_value = null;
		for(int i=0;i<len;i++){
			x_value = x_field_value_arr.getJSONObject(i);
			horizontalAxis2.add(x_value.getString("name"));
			StringBuffer sql = new StringBuffer();
			// The group column and x_field_column are inserted as SQL text; with group column
			// severity, x column status, project 5 and empty condition the text is "SELECT
			// severity, count(severity) FROM bug_table as b left join custom_field_value_table as
			// f on f.bug_id = b.id where b.project_id = 5 and status = ? group by severity".
			sql.append("SELECT ").append(group_field.getString("group_field_coumn")).append(", count(").append(group_field.getString("group_field_coumn")).append(") FROM ");
			sql.append("bug_table as b left join ");
			sql.append("custom_field_value_table as f on f.bug_id = b.id where b.project_id = ").append(projectId).append(" and ");
			// 横轴取值作为参数绑定
			sql.append(x_field_column).append(" = ?");
			if(!group_field_condition.equals("")){
				// group_field_condition is appended right after the bound placeholder, so it must
				// start with a space and its own connective such as " and ...".
				sql.append(group_field_condition);
			}
			String group_field_coumn=group_field.getString("group_field_coumn");
			sql.append(" group by ").append(group_field_coumn);
			// For columns other than these four bug_table columns, the HAVING drops the group of
			// empty strings, which is what cleared custom values hold.
			if(!"severity".equals(group_field_coumn)&&!"priority".equals(group_field_coumn)&&!"status".equals(group_field_coumn)&&!"reporter_id".equals(group_field_coumn)){
				sql.append(" having ").append(group_field.getString("group_field_coumn")).append(" != ''");
			}
			Map<String, Object> sql_map = new HashMap<String, Object>();
			sql_map.put("x_field_name", x_value.getString("name"));
			sql_map.put("x_field_value", x_value.getString("value"));
			sql_map.put("y_field_name", group_field.getJSONArray("group_field_value_arr"));
			sql_map.put("sql", sql.toString());
			sql_list.add(sql_map);
		}

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		len = sql_list.size();
		Map<String, Object> sql_map = null;
		String x_field_name = null;
		String sql = null;
		JSONArray y_field_name_arr = null;
		int y_len = 0;
		JSONObject y_field_name = null;
		JSONObject y_field_name_re = null;
		try{
			for(int i=0;i<len;i++){
				sql_map = sql_list.get(i);
				x_field_name = (String)sql_map.get("x_field_name");
				y_field_name_arr = (JSONArray)sql_map.get("y_field_name");
				sql = (String)sql_map.get("sql");
				ps = conn.prepareStatement(sql);
				ps.setString(1, (String)sql_map.get("x_field_value"));
				rs = ps.executeQuery();
				reprotData = new JSONObject();
				reprotData.put("name", x_field_name);
				y_len = y_field_name_arr.size();
				y_field_name = null;
				y_field_name_re = new JSONObject();
				// Every y name is set to 0 first so groups with no rows still appear, and
				// y_field_name_re maps each stored value back to its display name.
				for(int j=0;j<y_len;j++){
					y_field_name = y_field_name_arr.getJSONObject(j);
					reprotData.put(y_field_name.getString("name"), 0);
					y_field_name_re.put(y_field_name.getString("value"), y_field_name.getString("name"));
				}
				int count = 0;
				while(rs.next()){
					// Groups whose value has no display name are skipped and not added to the
					// total count.
					if(y_field_name_re.get(rs.getString(1)) != null){
						reprotData.put(y_field_name_re.get(rs.getString(1)), rs.getInt(2));
						count += rs.getInt(2);
					}
				}
				reprotData.put("count", count);
				reprotDataArr.add(reprotData);
				rs.close();
				ps.close();
			}
			return reprotDataArr;
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
			return reprotDataArr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Counts project bugs per value of one column and returns name/count pairs only for values
	 * that name knows; the count is kept as the text read from the result.
	 */
	@Override
	public JSONArray getNewBugReprotData(String group_condition,
										 String group_field_column, int projectId, JSONObject name, Map<String, String> flagKeyMap) throws SQLException{
		String sql = new StringBuilder("SELECT ").append(group_field_column).append(", count(").append(group_field_column).append(") FROM bug_table as b left join custom_field_value_table as f on f.bug_id = b.id where b.project_id = ").append(projectId).toString();
		if(!group_condition.equals("")){
			sql += group_condition;
		}
		sql += " group by " + group_field_column;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while(rs.next()){
			String key = rs.getString(1);
			// A NULL group value is skipped, and others are trimmed before the lookup, so " high "
			// matches the key "high".
			if(key == null){
				continue;
			}
			key = key.trim();
			if(name.get(key)!=null){
				reprotData = new JSONObject();
				// For severity the display name found in name is passed once more through
				// flagKeyMap.
				if("severity".equals(group_field_column)){
					reprotData.put("name", flagKeyMap.get(name.getString(key)));
				}else{
					reprotData.put("name", name.getString(key));
				}
				reprotData.put("count", rs.getString(2));
				reprotDataArr.add(reprotData);
			}
		}
		closeSession(rs, ps, conn, session);
		return reprotDataArr;
	}

	@Override
	public void getTimeSeriesReprotData(int projectId, String startTime, String endTime, String condition, List<String> bugTimeList) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Selects bugs submitted from startTime inclusive up to endTime exclusive; condition is
		// appended raw after the last comparison, so it needs its own leading space and
		// connective. Each date is added as text to the caller's bugTimeList.
		StringBuffer sql = new StringBuffer(new StringBuilder("select date_submitted from bug_table where project_id = ? and date_submitted >= ? and ? > date_submitted ").append(condition).toString());
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setString(2, startTime);
		ps.setString(2, startTime);
		ps.setString(3, endTime);
		rs = ps.executeQuery();
	  	while(rs.next()){
	  		bugTimeList.add(rs.getString(1));
	  	}
	  	closeSession(rs, ps, conn, session);
	}

	@Override
	public void getTimeBugReprotData(int projectId, List<Map<String, Object>> times, String group_field_coumn,
									 String group_field_condition) throws Exception{
		// The INNER JOIN leaves out bugs that have no custom value row; group_field_condition is
		// appended raw after the project filter.
		String sql = new StringBuilder("SELECT date_submitted, ").append(group_field_coumn).append(" as field FROM bug_table as b inner join custom_field_value_table as f on f.bug_id = b.id where b.project_id = ").append(projectId).toString();
		sql += group_field_condition;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		// getDateInstance uses the default locale's medium style, so each begin_time and end_time
		// must be written in that form or parse throws ParseException, which the method passes on.
		DateFormat dateFormat = DateFormat.getDateInstance();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while(rs.next()){
			reprotData = new JSONObject();
			Date beging_time = null;
			Date end_time = null;
			Integer count = 0;
			String field_value1 = "";
			Map<String, Object> time = null;
			// Results are written into the caller's times maps: each bucket's field entries count
			// how many bugs fall inside the bucket with a matching value.
			Date date_submitted = rs.getDate("date_submitted");
			String field_value2 = rs.getString("field");
			for(int i=0;i<times.size();i++){
				time = times.get(i);
				beging_time = dateFormat.parse(time.get("begin_time").toString());
				end_time = dateFormat.parse(time.get("end_time").toString());
				List<Map<String, String>> field = (List<Map<String, String>>)time.get("field");
				int len = field.size();
				for(int j=0;j<len;j++){
					Map<String, String> value = field.get(j);
					field_value1 = value.get("value");
					// Date.compareTo yields -1, 0 or 1, so the test holds when begin <= date <=
					// end except when both ends equal the date (0 < 0 is false); the second branch
					// covers that one-day bucket, which makes both ends inclusive. For example
					// begin before and end equal to the date gives -1 < 0, counted.
					if(((beging_time.compareTo(date_submitted) < (end_time.compareTo(date_submitted))))&& field_value1.equals(field_value2)){
						// The count is read from the map, parsed, incremented and stored back as a
						// String, so every field map must start with a numeric count such as "0".
						count = Integer.parseInt(value.get("count").toString());
						count += 1;
						value.put("count", count.toString());
					}else if(beging_time.compareTo(date_submitted)==0&&end_time.compareTo(date_submitted)==0&&beging_time.compareTo(end_time)==0&&field_value1.equals(field_value2)){
						count = Integer.parseInt(value.get("count").toString());
						count += 1;
						value.put("count", count.toString());
					}
				}
			}
			reprotDataArr.add(reprotData);
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * 按给定的SQL逐项获取报表数据
	 * @param x_list
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONArray getNewTimeBugReprotData(List<Map<String, String>> x_list) throws SQLException{
		// Each item carries its own "name" and complete "sql", run as given; the first column of
		// the first row is stored under that name next to a "name" entry, and when no row comes
		// back only "name" is set.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray reprotDataArr = new JSONArray();
		JSONObject reprotData = null;
		int len = x_list.size();
		Map<String, String> x = null;
		for(int i=0;i<len;i++){
			x = x_list.get(i);
			ps = conn.prepareStatement(x.get("sql"));
			rs = ps.executeQuery();
			reprotData = new JSONObject();
			reprotData.put("name", x.get("name"));
			if(rs.next()){
				reprotData.put(x.get("name"), rs.getInt(1));
			}
			reprotDataArr.add(reprotData);
			rs.close();
			ps.close();
		}
		closeSession(rs, ps, conn, session);
		return reprotDataArr;
	}
}
