/*
 * Keeps one row of attribute values per project in project_table_value, whose columns value1,
 * value2 and so on match the column_seq numbers of the project's attributes. addProjectValue
 * inserts a row from a positional list, getAttValues copies stored values onto ProjectAttribute
 * beans by their column_seq, and updateValues rewrites selected columns from a map keyed by column
 * number. The schema name comes from the inherited setDatabase, and each method opens its own
 * session and closes it in finally.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ProjectAttValueDaoImpl extends UserInfoDAO implements IProjectAttValueDao{

	/**
	 * Upper bound for the column numbers columnIndex accepts; any key outside 1 to 30 is rejected.
	 */
	public final static Integer VALUE_MAX_COUNT = 30;
	/**
	 * 添加默认值
	 */
	
	public void addProjectValue(int projectId, List<String> values) throws SQLException {
		String database = this.setDatabase(projectId);
		String columnStr = "";
		String flag = "";
		String sql = "";
		//values全为空时，会添加除projectId之外其余全为空的记录
		Object[] param = new Object[values.size()];
		// Values map to columns by position: entry i goes to value(i+1). For ["a","b"] the SQL is
		// "INSERT INTO db.project_table_value (projectId ,value1,value2) values (?,?,?);".
		for(int i=0;i<values.size();i++){
			columnStr = new StringBuilder(columnStr).append(",value").append(i+1).toString();
			flag = new StringBuilder(flag).append(",?").toString();
			param[i] = values.get(i);
		}
		sql = new StringBuilder("INSERT INTO ").append(database)
				.append(".project_table_value (projectId ".concat(columnStr).concat(") values (?").concat(flag).concat(");")).toString();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			for(int i =0;i<param.length;i++){
				// Parameter 1 is projectId, so values start at parameter 2.
				ps.setObject(i+2, param[i]);
			}
			ps.executeUpdate();
			
			session.beginTransaction().commit();
		}finally{
			this.closeSession(null, ps, conn, session);
		}
	}
	
	/**
	 * 取得默认值
	 */
	public void getAttValues(List<ProjectAttribute> list,Integer projectId)throws SQLException {
		String database = this.setDatabase(projectId);
		String sql = new StringBuilder("SELECT * FROM ").append(database).append(".project_table_value p WHERE projectId = ?;").toString();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		ProjectAttribute tmp = null;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			res = ps.executeQuery();
			
			// Only the first matching row is read. If the project has no row, every bean keeps the
			// value it already had.
			if(res.next()){
				//添加value值
				for(int i = 0;i<list.size();i++){
					
					tmp = list.get(i);
					//列的序号 要和属性一致。
					tmp.setValue(res.getString(new StringBuilder("value").append(tmp.getColumn_seq()).toString()));
				}
			}
		}finally{
			this.closeSession(res, ps, conn, session);
		}
		return ;
	}
	
	/**
	 * 更新属性值
	 */
	public void updateValues(Map<String, String> attValueMap, 
			Integer projectId) throws SQLException{
		String database = this.setDatabase(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		
		String sql = "";
		String updateColumn = "";
		List<String> list = new ArrayList<String>();
		// Each entry appends "valueN=?" and adds its value in the same step, so placeholders and
		// bound values stay in the same order even though map order is unspecified. For example,
		// {"3":"x"} gives "SET value3=? WHERE projectId =?" with x and then projectId bound.
		for(Map.Entry<String,String> entry:attValueMap.entrySet()){
			list.add(entry.getValue());
			updateColumn = updateColumn.concat(",value").concat(String.valueOf(columnIndex(entry.getKey())));
			updateColumn = updateColumn.concat("=?");
		}
		
		// An empty map returns before any session is opened; otherwise the leading comma is
		// stripped.
		if(updateColumn.length()>0){
			updateColumn = updateColumn.substring(1);
		}else{
			return;
		}
		sql = new StringBuilder("UPDATE ").append(database).append(".project_table_value SET ").
				append(updateColumn).append(" WHERE projectId =? ;").toString();
		
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			for(int i=0;i<list.size();i++){
				ps.setObject(i+1, list.get(i));
			}
			ps.setObject(list.size()+1, projectId);
			ps.executeUpdate();
			
			session.beginTransaction().commit();
		}finally{
			this.closeSession(null, ps, conn, session);
		}
	}
	
	/**
	 * Turns a map key into a column number, throwing SQLException for a non-numeric key or a
	 * number outside 1 to VALUE_MAX_COUNT, so only valueN names in that range reach the SQL.
	 * Because updateValues calls it while building the SQL, a bad key aborts before any session is
	 * opened.
	 */
	private static int columnIndex(String key) throws SQLException {
		try {
			int index = Integer.parseInt(key);
			if (index >= 1 && index <= VALUE_MAX_COUNT) {
				return index;
			}
		} catch (NumberFormatException e) {
			// handled below
		}
		throw new SQLException("Invalid attribute column: " + key);
	}
	
}
