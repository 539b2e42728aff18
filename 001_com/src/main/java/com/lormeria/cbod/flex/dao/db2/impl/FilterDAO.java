/*
 * Stores and reads saved bug filters and project category nodes in a per-project schema, whose
 * name comes from setDatabase(projectId), and runs a capped bug search built from a filter string.
 * saveFilter picks updateFilterInfo or saveFilterInfo depending on whether the filter already has
 * a positive id. Both helpers first count same-named filters in the same is_public scope and
 * return -1 on a clash. Methods that take no Connection open a session per call and close it in
 * finally. The two helpers run on the caller's connection and close only their own statements.
 * defaultFilter works on FiltersTable entities through a Hibernate transaction instead of plain
 * JDBC.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;
import com.ixvavex.manualtest.util.MakeHql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FilterDAO extends BugManageDAO implements IFilterDAO {
	Logger log=Logger.getLogger(FilterDAO.class);

	/** 缺陷筛选的客户端条件可用的字段：缺陷的列 */
	private static final List<String> BUG_FIELDS = com.lormeria.cbod.flex.dao.mysql.impl.BugManageDAO.bugFields("a");

	/**
	 * Returns the direct children of parentId in the project's category tree. Each child carries
	 * childNo, the count of its own children, taken from a correlated subquery on the same table.
	 * When there are no children the method returns null, not an empty list.
	 */
	@Override
	public List<ProjectCategoryTable> category(int projectId,int parentId) throws SQLException {
		Session session=null;
	    Connection conn=null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<ProjectCategoryTable> list = null;
		ProjectCategoryTable pct = null;
		try {
			StringBuffer sql = new StringBuffer("select pct.project_id,pct.category_id,pct.user_id,pct.category,pct.parent_id,");
			sql.append("(select count(1) from "+super.setDatabase(projectId)+".project_category_table t1 where t1.parent_id=pct.category_id) as childNo from ");
			sql.append(super.setDatabase(projectId)+".project_category_table ");
			sql.append("pct where pct.parent_id="+parentId+" and pct.project_id = "+projectId);
			session=openSession();
			conn=session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list == null){
					list = new ArrayList<ProjectCategoryTable>();
				}
				// Columns are passed in the order 1, 2, 4, 3, 5, 6, so the category text (column
				// 4) comes before user_id (column 3). The constructor's parameter order has to
				// match this.
				pct = new ProjectCategoryTable(rset.getInt(1),rset.getInt(2),rset.getString(4),rset.getInt(3),rset.getInt(5),rset.getInt(6));
				list.add(pct);
			}
			return list;
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		
	}
	/**
	 * A filter with an id above 0 is updated in place, and any other filter is inserted. The
	 * result is the filter's own id, the generated key of the new row, or -1 when the name clashes
	 * in its scope.
	 */
	@Override
	public int saveFilter(FiltersTable filter) throws SQLException {
		Session session=null;
	    Connection conn=null;
	    PreparedStatement pstmt=null;
	    ResultSet rset = null;
	    int filterId=-1;
	    try {
			session=openSession();
			conn=session.connection();
			if(filter.getId()>0){
				filterId=updateFilterInfo(filter, conn);
			} else{
				filterId=saveFilterInfo(filter, conn);
			}
			
		   // Ends the work the helper did on this connection. saveFilterInfo has already committed
		   // its insert, so this commit is what completes the update path.
		   conn.commit();
	    } finally{
		  super.closeSession(rset, pstmt, conn, session);
		}
	    return filterId;
	}
	
	/**
	 * 修改保存的过滤器
	 * @param filter
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public int updateFilterInfo(FiltersTable filter,Connection conn) throws SQLException {
		PreparedStatement pstmt=null;
		ResultSet rset = null;
		try {
			StringBuffer sb=new StringBuffer();
			sb.append("select count(*) from "+super.setDatabase(filter.getProjectId())+".filters_table where project_id =");
			sb.append(filter.getProjectId()).append(" and name=?");
			// Leaving out the filter's own id keeps a filter saved under its unchanged name from
			// counting as a duplicate of itself.
			if(filter.getId()>0){
				sb.append(" and id !=").append(filter.getId());
			}
			// Sets the scope of the name check. An is_public 0 filter is checked against every
			// is_public 0 filter of the project. An is_public 1 filter is checked only against the
			// same user's is_public 1 filters.
			if(filter.getIsPublic() == (byte)0){
				sb.append(" and is_public=0");
			}else{
				sb.append(" and is_public=1 and user_id=").append(filter.getUserId());
			}
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, filter.getName());
			rset = pstmt.executeQuery();
			// Example: another matching filter already has the name, so the count is 1 and -1 is
			// returned before any update runs.
			if(rset.next() && rset.getInt(1)>0){
				return -1;
			}
			// Closed here because both variables are reused for the update. The finally block
			// closes only whatever they hold last.
			rset.close();
			pstmt.close();
			
			sb.delete(0, sb.length());
			sb.append("update ").append(super.setDatabase(filter.getProjectId())).append(".filters_table set user_id = ?,is_public = ?,name = ?")
			  .append(",filter_string = ?,filterStringName = ? where id = ?");
			pstmt =  conn.prepareStatement(sb.toString());
			pstmt.setInt(1,filter.getUserId());
			pstmt.setInt(2, filter.getIsPublic());
			pstmt.setString(3,filter.getName());
			pstmt.setString(4, filter.getFilterString());
			pstmt.setString(5, filter.getFilterStringName());
			pstmt.setInt(6, filter.getId());
			pstmt.executeUpdate();
		} finally{
			super.closeSession(rset, pstmt, null, null);
		}
		
		// Returns the incoming id whether or not the update matched a row.
		return filter.getId();
	}
	/**
	 * 新增保存的过滤器
	 * @param filter
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private int saveFilterInfo(FiltersTable filter,Connection conn) throws SQLException {
		PreparedStatement pstmt=null;
		ResultSet rset = null;
		int filterId=-1;
		try {
			StringBuffer sb=new StringBuffer();
			sb.append("select count(*) from "+super.setDatabase(filter.getProjectId())+".filters_table where project_id =");
			sb.append(filter.getProjectId()).append(" and name=?");
			if(filter.getId()>0){
				sb.append(" and id !=").append(filter.getId());
			}
			if(filter.getIsPublic() == (byte)0){
				sb.append(" and is_public=0");
			}else{
				sb.append(" and is_public=1 and user_id=").append(filter.getUserId());
			}
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, filter.getName());
			rset = pstmt.executeQuery();
			if(rset.next() && rset.getInt(1)>0){
				return -1;
			}
			rset.close();
			pstmt.close();
			sb.delete(0, sb.length());
			sb.append("insert into ").append(super.setDatabase(filter.getProjectId()))
			  .append(".filters_table (user_id,project_id,is_public,name,filter_string,filterstringname) ")
			  .append("values(?,?,?,?,?,?)");
			// RETURN_GENERATED_KEYS lets the new row's id be read back below. filterId stays -1 if
			// the driver reports no key.
			pstmt = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, filter.getUserId());
			pstmt.setInt(2, filter.getProjectId());
			pstmt.setInt(3, filter.getIsPublic());
			pstmt.setString(4, filter.getName());
			pstmt.setString(5, filter.getFilterString());
			pstmt.setString(6, filter.getFilterStringName());
			pstmt.execute();
			//新增filter
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				filterId = rset.getInt(1);
			}
			conn.commit();
		} finally{
			super.closeSession(rset, pstmt, null, null);
		}
		return filterId;
	}
	/**
	 * Returns every is_public 0 filter of the project plus this user's own is_public 1 filters, or
	 * null when there are none. Columns are read by position 1 to 7, which depends on the table's
	 * column order.
	 */
	@Override
	public List<FiltersTable> queryFilters(int userId,int projectId) throws SQLException {
		List<FiltersTable> list=null;
		Session session=null;
	    Connection conn=null;
	    PreparedStatement pstmt=null;
	    ResultSet rset = null;
	    try {
			session=openSession();
			conn=session.connection();
			StringBuffer sb=new StringBuffer();
			sb.append("select * from "+super.setDatabase(projectId)+".filters_table a where ");
			sb.append("((user_id=").append(userId).append(" and is_public=1) or is_public=0)");
			sb.append(" and project_id=").append(projectId);
			pstmt = conn.prepareStatement(sb.toString());
			rset = pstmt.executeQuery();
			FiltersTable filter = null;
			while(rset.next()){
				filter = new FiltersTable();
				filter.setId(rset.getInt(1));
				filter.setUserId(rset.getInt(2));
				filter.setProjectId(rset.getInt(3));
				filter.setIsPublic(rset.getByte(4));
				filter.setName(rset.getString(5));
				filter.setFilterString(rset.getString(6));
				filter.setFilterStringName(rset.getString(7));
				if(list==null){
					list=new ArrayList<FiltersTable>(5);
				}
				list.add(filter);
			}
	    } finally{
	    	super.closeSession(rset, pstmt, conn, session);
	    }
	   
		return list;
	}
	/**
	 * 查询一个filter
	 */
	@Override
	public FiltersTable queryFilter(int id,Integer projectId) throws SQLException {
		// Looks up by id alone, with no project or user check. Returns null when the id is not
		// found.
		FiltersTable filter=null;
		Session session=null;
	    Connection conn=null;
	    PreparedStatement pstmt=null;
	    ResultSet rset = null;
	    try {
			session=openSession();
			conn=session.connection();
			StringBuffer sb=new StringBuffer();
			sb.append("select * from "+super.setDatabase(projectId)+".filters_table a where a.id=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, id);
			rset = pstmt.executeQuery();
			if(rset.next()){
				filter = new FiltersTable();
				filter.setId(rset.getInt(1));
				filter.setUserId(rset.getInt(2));
				filter.setProjectId(rset.getInt(3));
				filter.setIsPublic(rset.getByte(4));
				filter.setName(rset.getString(5));
				filter.setFilterString(rset.getString(6));
				filter.setFilterStringName(rset.getString(7));
			}
	    } finally{
	    	closeSession(rset, pstmt, conn, session);
	    }
	  
		return filter;
	}
	/**
	 * 删除一个filter
	 */
	@Override
	public void deleteFilters(int id,Integer projectId) throws SQLException {
		// Deletes by id only. Deleting an id that has no row is not an error.
		Session session=null;
	    Connection conn=null;
	    Statement stmt=null;
	    try {
			session=openSession();
			conn=session.connection();
			stmt = conn.createStatement();
			String sql = "delete from "+super.setDatabase(projectId)+".filters_table where id = "+id;
			stmt.execute(sql);
			conn.commit();
	    } finally{
	    	closeSession(null, stmt, conn, session);
	    }
		
	}
	/**
	 * 设置默认过滤器
	 */
	@Override
	public void defaultFilter(int filterId,int userId,int projectId) throws SQLException {
		// Gives filterId is_public 1 and sets is_public 0 on every other is_public 1 filter this
		// user has in the project, all in one transaction. Example: the user holds filters 10 and
		// 11 and picks 12, so 10 and 11 get 0 and 12 gets 1.
		Query q=null;
		Transaction tx=null;
		Session session=null;
		try {
			session = this.openSession();
			tx = session.beginTransaction();
			q = session.createSQLQuery("select * from "+super.setDatabase(projectId)+".filters_table as ft where (ft.is_public=1 and ft.user_id="+userId+" and project_id="+projectId+") or " +
					"(ft.id="+filterId+")").addEntity(FiltersTable.class);
			@SuppressWarnings("unchecked")
			List<FiltersTable> list = q.list();
			if(list.size()>0){
				FiltersTable filter = null;
				for(int i=0;i<list.size();i++){
					filter = list.get(i);
					if(filter.getId()==filterId){
						filter.setIsPublic((byte)1);
					} else{
						filter.setIsPublic((byte)0);
					}
					session.update(filter);
				}
			}
			tx.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			if(tx != null){
				tx.rollback();
			}
			throw new SQLException(ex);
		} finally {
			 closeSession(session);
		}
	}
	/**
	 * Restricts the search to the project, then appends the condition that MakeHql.bindCondition
	 * builds from filterString over BUG_FIELDS. The values that call collects are bound below as
	 * string parameters, in the same order.
	 */
	@Override
    public List<BugTable> searchBugByFilter(String filterString,int projectId) throws SQLException {
		Session session = null;
		List<BugTable> list = null;
		try {
			session = this.openSession();
			StringBuffer querySb = new StringBuffer();
			// 客户端的条件（缺陷的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			querySb.append("select * from "+super.setDatabase(projectId)+".bug_table a where a.project_id = ");
			querySb.append(projectId).append(MakeHql.bindCondition(filterString, BUG_FIELDS, values));
			log.info(querySb.toString());
			Query query = session.createSQLQuery(querySb.toString()).addEntity(BugTable.class);
			// Binding starts at index 0, which is how Hibernate's positional setString counts.
			for (int i = 0; i < values.size(); i++) query.setString(i, values.get(i));
			// Only the first 10 matching bugs are returned, in whatever order the database gives
			// them.
			list = query.setFirstResult(0).setMaxResults(10).list();
		} finally {
			closeSession(session);
		}
		
	    return list;
	}
}
