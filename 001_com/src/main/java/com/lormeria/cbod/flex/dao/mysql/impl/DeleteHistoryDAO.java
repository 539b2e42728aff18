/*
 * Reads deletion history records, each joined with its project's name, from either a default
 * schema or a project-specific schema. The query method runs a filtered, paged select on the JDBC
 * connection of a Hibernate session and turns each row into a DeleteHistory whose module code is
 * replaced by a localized label from getModles. The queryCount method builds the same filters
 * without paging, runs them as a Hibernate native query and counts the rows, so the two filter
 * blocks must stay identical for the count to match the pages. Each call opens and closes its own
 * session.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.DeleteHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class DeleteHistoryDAO extends UserInfoDAO implements IDeleteHistoryDAO {

	@Override
	public List<DeleteHistory> query(Map map,int pageIndex,int pageCount,String lang, Integer projectId) throws SQLException {
		List<DeleteHistory> dlist = new ArrayList<DeleteHistory>();
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Labels are built once per call in the requested language and indexed by module code
		// below.
		String[] models = getModles(lang);
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			List<Object> params = new ArrayList<Object>();
			Connection conn = session.connection();
			// Converts a 1-based page number to a row offset; for example, pageIndex 3 with
			// pageCount 20 gives offset 40 and reads rows 41 to 60.
			int firstResult = (pageIndex - 1) * pageCount;
			int maxResult = pageCount;			
			// A projectId of -1 selects the default schema; any other value gets its schema name
			// from setDatabase. The same schema is used for both joined tables.
			sql.append(new StringBuilder("SELECT t.module,t.created_user,t.created_date,t.name ,p.name as pname FROM ").append(projectId == -1 ? DefaultSchema.defaultScehma : setDatabase(projectId)).append(".tc_delete_history t inner join ").append(projectId == -1 ? DefaultSchema.defaultScehma : setDatabase(projectId)).append(".project_table p on t.project_id = p.id where 1=1").toString());
			// Null or empty filters are skipped, and each added placeholder appends its value to
			// params in the same order.
			if(map.get("objectName")!=null&&!"".equals(map.get("objectName"))){
				sql.append(" and t.name like ? ");
				params.add("%" + map.get("objectName") + "%");
			}
			if(map.get("startTime")!=null&&!"".equals(map.get("startTime"))){
				sql.append(" and t.created_date >= ?");
				// A day value gets a start-of-day time here and an end-of-day time for endTime, so
				// both bounding days are fully included.
				params.add(map.get("startTime").toString() + " 00:00:00");
			}
			if(map.get("endTime")!=null&&!"".equals(map.get("endTime"))){
				sql.append(" and t.created_date <= ?");
				params.add(map.get("endTime").toString() + " 23:59:59");
			}
			// The offset and page size are appended as numbers, not bound as parameters.
			sql.append(new StringBuilder(" order by t.created_date desc limit ").append(firstResult).append(",").append(maxResult).toString());
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				// JDBC placeholders are 1-based, hence i + 1.
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while(rs.next()){
				DeleteHistory dh = new DeleteHistory();
				// Module codes 1 to 9 map to array slots 0 to 8. Any other code throws, and the
				// catch rethrows it as an SQLException, so one such row fails the whole page.
				dh.setModelValue(models[rs.getInt("module")-1]);
				dh.setUsername(rs.getString("created_user"));
				dh.setCreateDate(StringUtil.getFilterDateString(rs.getString("created_date")));
				dh.setName(rs.getString("name"));
				dh.setProjectName(rs.getString("pname"));
				dlist.add(dh);
			}
		} catch (Exception e) {
			// Any failure is printed and rethrown as an SQLException.
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}finally{
			if(rs!=null) try{ rs.close(); }catch(SQLException ignore){}
			if(stmt!=null) try{ stmt.close(); }catch(SQLException ignore){}
			// The connection came from the session, so closing the session last, after the result
			// set and statement, ends its use.
			if(session!=null){
				session.close();
			}
		}
		return dlist;
	}

	@Override
	public int queryCount(Map map, Integer projectId) throws SQLException {
		Integer num = 0;
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();		
			List<Object> params = new ArrayList<Object>();
			sql.append(new StringBuilder("SELECT t.module,t.name,t.created_user,t.created_date,p.name FROM ").append(projectId == -1 ? DefaultSchema.defaultScehma : setDatabase(projectId)).append(".tc_delete_history t inner join ").append(projectId == -1 ? DefaultSchema.defaultScehma : setDatabase(projectId)).append(".project_table p on t.project_id = p.id where 1=1").toString());
			if(map.get("objectName")!=null&&!"".equals(map.get("objectName"))){
				sql.append(" and t.name like ? ");
				params.add("%" + map.get("objectName") + "%");
			}
			if(map.get("startTime")!=null&&!"".equals(map.get("startTime"))){
				sql.append(" and t.created_date >= ?");
				params.add(map.get("startTime").toString() + " 00:00:00");
			}
			if(map.get("endTime")!=null&&!"".equals(map.get("endTime"))){
				sql.append(" and t.created_date <= ?");
				params.add(map.get("endTime").toString() + " 23:59:59");
			}
			sql.append(" order by t.created_date desc");
			SQLQuery sqlQuery = session.createSQLQuery(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				// Hibernate positional parameters are 0-based, unlike the JDBC binding in query.
				sqlQuery.setParameter(i, params.get(i));
			}
			List list = sqlQuery.list();
			// The count is the size of the full result list; the ordering does not change it. Any
			// failure is rethrown as an SQLException.
			num  = list.size();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}finally{
			if(session!=null){
				session.close();
			}
		}
		return num;
	}
	
	/**
	 * The array order defines the code-to-label mapping for query, so reordering or inserting
	 * entries changes which label each stored module code shows.
	 */
	private String[] getModles(String lang){
		return new String[]{
				TCLang.getString("deleteHistoryDAO.testPlan",lang),
				TCLang.getString("deleteHistoryDAO.testReq",lang),
				TCLang.getString("deleteHistoryDAO.testComp",lang),
				TCLang.getString("deleteHistoryDAO.testCase",lang),
				TCLang.getString("deleteHistoryDAO.dictionary",lang),
				TCLang.getString("deleteHistoryDAO.testDataPool",lang),
				TCLang.getString("deleteHistoryDAO.userRole",lang),
				TCLang.getString("deleteHistoryDAO.sceneRun",lang),
				TCLang.getString("deleteHistoryDAO.testSet",lang),
		};
	}
}
