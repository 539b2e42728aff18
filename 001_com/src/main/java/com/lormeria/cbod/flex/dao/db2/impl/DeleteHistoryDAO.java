/*
 * Reads a project's deletion history: rows of the delete history table joined to the project
 * table, filtered by an optional name substring and an inclusive created-date range. query returns
 * one page of these rows, newest first, as DeleteHistory objects with a localized module label.
 * queryCount applies the same filters to give the total for paging. Both use the shared
 * "testcenter" schema when projectId is -1, and otherwise a schema chosen from the project id.
 * Each call opens its own Hibernate session and closes it before returning.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.DeleteHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class DeleteHistoryDAO extends UserInfoDAO implements IDeleteHistoryDAO{

	@Override
	public List<DeleteHistory> query(Map map, int pageIndex, int pageCount, String lang, Integer projectId) throws SQLException {
		List<DeleteHistory> dlist = new ArrayList<DeleteHistory>();
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
        // Labels are built before the query; each row's module code picks its label from this
        // array.
        String[] models = getModles(lang);
		try{
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			Connection conn = session.connection();

            // The schema name is concatenated into the SQL text because JDBC parameters cannot
            // stand for identifiers.
            String database = (projectId == -1)?"testcenter":DefaultSchema.getDatabase(projectId);
            List<String> params = new ArrayList<String>();

            // Both bounds are 1-based and inclusive: pageIndex 3 with pageCount 10 gives rows 21
            // to 30, and pageIndex 1 gives rows 1 to 10.
            int firstResult = (pageIndex - 1) * pageCount + 1;
            int maxResult = pageIndex * pageCount;
            // The inner query numbers every matching row by created_date descending, and the outer
            // query keeps only the page's window of those numbers.
            sql.append("select * from (").append("SELECT t.module,t.created_user,t.created_date,t.name ,p.name as pname," +
                    "rownumber()over(order by t.created_date desc) as rownumber_ FROM ").append(database).append(".tc_delete_history t inner" +
                    " join ").append(database).append(".project_table p on t.project_id = p.id where " +
                    "1=1");

			// A filter counts only when it is non-null and not the empty string. Each filter
			// appends one placeholder and one parameter in the same order, so list positions match
			// placeholder positions.
			if (map.get("objectName") != null && !"".equals(map.get("objectName"))) {
				sql.append(" and t.name like ? ");
				// Wrapping the value in % makes LIKE match it anywhere in the name.
				params.add("%" + map.get("objectName").toString() + "%");
			}
			if (map.get("startTime") != null && !"".equals(map.get("startTime"))) {
				sql.append(" and t.created_date >= ?");
				params.add(map.get("startTime").toString());
			}
			if (map.get("endTime") != null && !"".equals(map.get("endTime"))) {
				sql.append(" and t.created_date <= ?");
				params.add(map.get("endTime").toString());
			}
			// The derived table needs an alias, here temp, before the outer WHERE can refer to
			// rownumber_.
			sql.append(" order by t.created_date desc) as temp ");



            // Ordering by rownumber_ keeps the page newest first after the window filter.
            sql.append(" where rownumber_ between ").append(firstResult).append(" and ").append(maxResult).append(" order by rownumber_");
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				// JDBC parameter indexes start at 1, hence i + 1.
				stmt.setString(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeleteHistory dh = new DeleteHistory();
				// Module codes are 1-based: a stored 1 selects models[0], the first label.
				dh.setModelValue(models[rs.getInt("module")-1]);
				dh.setUsername(rs.getString("created_user"));
				dh.setCreateDate(StringUtil.getFilterDateString(rs.getString("created_date")));
				dh.setName(rs.getString("name"));
				dh.setProjectName(rs.getString("pname"));
				dlist.add(dh);
			}

		}catch(Exception e){
            // Any failure is printed and rethrown as an SQLException.
            e.printStackTrace();
            throw new SQLException(e.getMessage(), e);
		}finally{
			// Close failures are ignored so that they cannot replace an exception already on its
			// way out.
			if(rs!=null) try{ rs.close(); }catch(SQLException ignore){}
			if(stmt!=null) try{ stmt.close(); }catch(SQLException ignore){}
			if(session!=null)
				session.close();
		}
		// An empty list means no row fell in the filters or the page window.
		return dlist;
	}

	@Override
	public int queryCount(Map map, Integer projectId) throws SQLException {
		Integer num = 0;
		Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            StringBuffer sql = new StringBuffer();
            // Uses the same join and filters as query but has no row-number window, so every match
            // is returned.
            sql.append("SELECT t.module,t.name,t.created_user,t.created_date,p.name FROM ").append(projectId.intValue() == -1 ? "testcenter" : setDatabase(projectId.intValue())).append(".tc_delete_history t inner join ").append(projectId.intValue() == -1 ? "testcenter" : setDatabase(projectId.intValue())).append(".project_table p on t.project_id = p.id where 1=1");

            List<String> params = new ArrayList<String>();
            if (map.get("objectName") != null && !"".equals(map.get("objectName"))) {
                sql.append(" and t.name like ? ");
                params.add("%" + map.get("objectName").toString() + "%");
            }
            if (map.get("startTime") != null && !"".equals(map.get("startTime"))) {
                sql.append(" and t.created_date >= ?");
                params.add(map.get("startTime").toString());
            }
            if (map.get("endTime") != null && !"".equals(map.get("endTime"))) {
                sql.append(" and t.created_date <= ?");
                params.add(map.get("endTime").toString());
            }
            sql.append(" order by t.created_date desc");

            SQLQuery query = session.createSQLQuery(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                // Hibernate positional parameters start at 0, unlike the JDBC indexes in query.
                query.setString(i, params.get(i));
            }
            List list = query.list();
            // Counts by loading every matching row and taking the list size. Any error is
            // rethrown as an SQLException.
            num = list.size();

        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage(), e);
        } finally {
            if (session != null)
                session.close();
        }

		return num;
	}


	/**
	 * Returns 9 labels in the given language. Index n holds the label for module code n + 1.
	 */
	private String[] getModles(String lang){
		String[] models = new String[9];
		models[0] = TCLang.getString("deleteHistoryDAO.testPlan", lang);//测试计划
		models[1] = TCLang.getString("deleteHistoryDAO.testReq", lang);//测试需求
		models[2] = TCLang.getString("deleteHistoryDAO.testComp", lang);//测试组件
		models[3] = TCLang.getString("deleteHistoryDAO.testCase", lang);//测试用例
		models[4] = TCLang.getString("deleteHistoryDAO.dictionary", lang);//数据字典
		models[5] = TCLang.getString("deleteHistoryDAO.testDataPool", lang);//测试数据池
        models[6] = TCLang.getString("deleteHistoryDAO.userRole", lang);//用户角色
        models[7] = TCLang.getString("deleteHistoryDAO.sceneRun", lang);//执行Run名
        models[8] = TCLang.getString("deleteHistoryDAO.testSet",lang);//测试项
		return models;
	}

}
