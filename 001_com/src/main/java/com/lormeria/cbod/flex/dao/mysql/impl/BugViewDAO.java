/*
 * Reads and updates bug records in one project's schema, mostly by building SQL text and running
 * it through a Hibernate session or that session's JDBC connection. The list, count and neighbour
 * queries are assembled the same way: querybean.flag picks the FROM clause, getRelationSql adds
 * the project filter, the page filters from getSql and a per-flag person or status filter,
 * queryCatetoryIdByParentId can add a category subtree, MakeHql.bindCondition turns client
 * conditions into placeholders, and setOrderCondtion adds ordering. Follow-up loaders then fill
 * descriptions, custom field values, history and requirement ids into the BugTable objects a list
 * query returned. Methods that run SQL themselves open their own session and hand it to the
 * closeSession overloads, except queryCatetoryIdByParentId, which works on its caller's
 * connection. Write methods run their statements in one transaction and commit at the end; the
 * JDBC ones roll back when a statement fails.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugViewDAO extends BugManageDAO implements IBugViewDAO
{
    Logger                log    = Logger.getLogger(BugViewDAO.class);
    /**
     * Pick-list reader that returnHashMap uses to load a field's entries.
     */
    PickListDAO pickDao = new  PickListDAO();
    public int pagesize = 13;
    /**
     * 用于业务管理页面获取Bug列表数据
     * 所需参数在QueryParameterBean中获取
     */
    public List<BugTable> getBugList(QueryParameterBean querybean,Integer projectId,JSONObject param) throws SQLException {
    	// condition holds the client's column comparisons joined by and. MakeHql.bindCondition
    	// turns it into an SQL fragment and puts each compared value into values, and those values
    	// are bound below in the same order.
    	String condition = param.getString("condition");
    	// 客户端的条件（缺陷的列上以 and 相连的比较）中的值作为参数
    	List<String> values = new ArrayList<String>();
    	List<BugTable> list = null;
        Session session = null;
        StringBuffer sql = new StringBuffer();
        // Flag 7 with no selected persons needs no user rows, so user_table is left out of FROM.
        // In every other case user_table u is listed, and most flag branches of getRelationSql add
        // the b.reporter_id=u.id or b.handler_id=u.id test that ties it to the bug. Both forms end
        // in where 1 = 1, so each later fragment can start with and.
        if(querybean.flag == 7&&(querybean.person_Id==null||querybean.person_Id.length<=0)){
            sql.append("select b.* from "+setDatabase(projectId)+".bug_table b " + 
                	"left join "+setDatabase(projectId)+".custom_field_value_table c " + 
                    "on b.id= c.bug_id and b.project_id = c.project_id where 1 = 1");
        }else{
            sql.append("select b.* from "+setDatabase(projectId)+".bug_table b " + 
                	"left join "+setDatabase(projectId)+".custom_field_value_table c " + 
                    "on b.id= c.bug_id and b.project_id = c.project_id,"+setDatabase(projectId)+".user_table u where 1 = 1");
        }
       
        try
        {
        	session = openSession();
        	 // getRelationSql and getSql write their values into the text as literals and add no ?
        	 // markers. The placeholders that values must match therefore come only from the
        	 // bindCondition fragment, wherever it sits in the query.
        	 sql = getRelationSql(sql, querybean);
        	 sql.append(MakeHql.bindCondition(condition, FILTER_FIELDS, values));
             // The caller's orderCondition text is appended unchanged after all filters, so it has
             // to be a complete clause, such as an order by, or empty.
             sql.append(param.getString("orderCondition"));
             Query q = session.createSQLQuery(sql.toString()).addEntity(BugTable.class);
             // Hibernate numbers positional parameters from 0, so values.get(0) fills the first ?
             // of the bindCondition fragment.
             for (int i = 0; i < values.size(); i++) q.setString(i, values.get(i));
            //查询当前页面数据或查询所有Bug数据
            if(querybean.queryFlag.intValue() == 0)
            {

                // queryFlag 0 asks for one page, with pageIndex counted from 1: pageIndex 3 with
                // pageCount 13 skips 26 rows and keeps at most 13. Any other queryFlag value takes
                // the else branch and returns every match.
                list = q.setFirstResult((querybean.pageIndex - 1) * querybean.pageCount).setMaxResults(querybean.pageCount).list();
            }
            else
            {

                list = q.list();
            }
        }
        finally
        {
            // Runs whether or not the query threw, so the session opened above is released on both
            // paths.
            closeSession(session);
        }
        return list;
    }

    /**
     * 获取Bug说明
     * 列表的Bug说明通过此方法加载
     * Bug包含的BugTextId不能为空
     */
    public void getBugListDescription(List<BugTable> list,Integer projectId) throws SQLException
    {
        // With no bugs the loop below would add no id test and leave the statement ending in a
        // bare where, so the method returns before it opens a session.
        if (list.isEmpty()) {
            return;
        }
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            session = openSession();
            conn = session.connection();
            StringBuffer sb = new StringBuffer().append("SELECT id,description FROM "+setDatabase(projectId)+".bug_text_table where");
            // One statement covers the whole list: bugs whose text ids are 11, 12 and 15 give
            // where id =11 or id =12 or id =15. The counter i only tells the first bug from the
            // rest, so or goes before every id except the first.
            int i = 0;
            for(BugTable bt : list){
            	if(i > 0){
            		sb.append(" or");
            	}else i++;
            	 sb.append(" id =").append(bt.getBugTextId());
            }
            log.debug(sb.toString());
            ps = conn.prepareStatement(sb.toString());
            rs = ps.executeQuery();
            while(rs.next()){
            	int id = rs.getInt(1);
            	// Each returned row goes to the first bug in list order that has that text id, and
            	// the break stops the search there. When two bugs share one text id, only the
            	// earlier one gets the description, and bugs with no row keep whatever they had.
            	for(BugTable bt : list){
            		if(bt.getBugTextId() == id){
            			bt.setDescription(rs.getString(2));
            			break;
            		}
            	}
            }
        }
        finally
        {
            this.closeSession(rs,ps,conn,session);
        }
    }
    

/**
 * Builds the same query shape as getBugList, but takes the client condition as a plain string, can
 * narrow the result to a category subtree, and takes its ordering from setOrderCondtion instead of
 * caller text.
 */
public List<BugTable> getBugListByField(QueryParameterBean querybean, String condition, Integer projectId, int catetoryId) throws SQLException
{
	
	    List<BugTable> list = null;
        Session session = null;
    	Connection conn = null;
    	// 客户端的条件（缺陷的列上以 and 相连的比较）中的值作为参数
    	List<String> values = new ArrayList<String>();
        StringBuffer sql = new StringBuffer();
        
        if(querybean.flag == 7&&(querybean.person_Id==null||querybean.person_Id.length<=0)){
            sql.append("select b.* from "+setDatabase(projectId)+".bug_table b " + 
                	"left join "+setDatabase(projectId)+".custom_field_value_table c " + 
                    "on b.id= c.bug_id and b.project_id = c.project_id where 1 = 1");
        }else{
            sql.append("select b.* from "+setDatabase(projectId)+".bug_table b " + 
                	"left join "+setDatabase(projectId)+".custom_field_value_table c " + 
                    "on b.id= c.bug_id and b.project_id = c.project_id,"+setDatabase(projectId)+".user_table u where 1 = 1");
        }
       
        // The bindCondition fragment goes in before the category and relation text. Those later
        // parts carry no ? markers, so values still lines up with the placeholders.
        sql.append(MakeHql.bindCondition(condition, FILTER_FIELDS, values));
        try
        {
        	session = openSession();
        	// catetoryId -1 means no category filter. Any other id is combined with all its
        	// descendants into an in list: with children 2 and 3 under 1 and child 4 under 2, the
        	// text is and b.category_id in (1,2,3,4 ). The JDBC connection is fetched only in this
        	// branch because the tree walk runs plain prepared statements on it.
        	if(catetoryId != -1){
        		conn = session.connection();
            	StringBuffer catetorySql = new StringBuffer();
        		catetorySql.append(" and b.category_id in (" + catetoryId);
        		queryCatetoryIdByParentId(catetoryId, projectId, conn, catetorySql);
        		catetorySql.append(" )");
        		sql.append(catetorySql.toString());
        	}
        	 sql = getRelationSql(sql, querybean);
        	 sql = setOrderCondtion(sql, querybean);
        	 Query q = session.createSQLQuery(sql.toString()).addEntity(BugTable.class);
        	 for (int i = 0; i < values.size(); i++) q.setString(i, values.get(i));
            if(querybean.queryFlag.intValue() == 0)
            {
                // Paging follows the same rule as getBugList: queryFlag 0 returns the page and any
                // other value returns the full result.
                list = q.setFirstResult((querybean.pageIndex - 1) * querybean.pageCount)
                			.setMaxResults(querybean.pageCount).list();
            }
            else
            {
                list = q.list();
            }
        }
        finally
        {
            closeSession(session);
        }
        return list;
  
}

/**
 * 递归查询指定分类下的所有子分类ID，并以",id"的形式追加到catetorySql中
 */
private void queryCatetoryIdByParentId(int catetoryId, Integer projectId,
		Connection conn, StringBuffer catetorySql) throws SQLException {
	// Each call reads the direct children of catetoryId in the project and appends all of them
	// before descending into any child. Its result set and statement are closed before the
	// recursion, so at most one level's statement is open at a time. The schema is written as
	// testcenter_ followed by the project id, not through setDatabase.
	List<Integer> list = new ArrayList<Integer>();
	String sql = "select category_id from testcenter_" + projectId + ".project_category_table "
			+ "where project_id=? and parent_id=? ";
	PreparedStatement ps = conn.prepareStatement(sql);
	ps.setInt(1, projectId);
	ps.setInt(2, catetoryId);
	ResultSet rs = ps.executeQuery();
	while (rs.next()) {
		int _catetoryId = rs.getInt("category_id");
		list.add(_catetoryId);
		catetorySql.append("," + _catetoryId);
	}
	// Passes null for connection and session, so only this level's result set and statement are
	// handed to closeSession and the caller's connection is not among them.
	closeSession(rs, ps, null, null);
	for (Integer _catetoryId : list) {
		queryCatetoryIdByParentId(_catetoryId, projectId, conn, catetorySql);
	}
}

    /**
     * 用于设置Bug在列表中所需参数
     * 如：崩溃，页面效果无法执行等
     */
    public HashMap<Short, String> returnHashMap(String fieldName,Integer projectId)
    {
    	// Loads the pick-list entries for fieldName in the project and keys each description by
    	// its index.
    	List<PickListItem> bug_status_list = pickDao.queryForProjectPLMemos(fieldName, projectId);
        HashMap<Short, String> map = new HashMap<Short, String>();
        for(PickListItem item:bug_status_list){
        	// The index goes through its decimal text into a Short, so an index outside the short
        	// range makes Short.valueOf throw NumberFormatException. When two entries share an
        	// index, the later one replaces the earlier.
        	map.put(Short.valueOf(Integer.toString(item.getIndex())), item.getDesc());
        }
        return map;
    }
    

    /**
     * 用于动态生成Bug主页面动态列
     * @param projectId
     * @return
     * @throws SQLException
     */
    public JSONArray getFieldInfo(Integer projectId, int type, int accleve) throws SQLException {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        JSONArray fieldArr = new JSONArray();
        try {
        // Keeps only custom fields with visible_type 0 whose role equals accleve or is 0, so role
        // 0 fields appear for every access level.
        StringBuffer sql = new StringBuffer().append("SELECT f.id,f.name,p.column_seq,default_value,f.type FROM "+setDatabase(projectId)+
                                ".custom_field_table as f inner join "+setDatabase(projectId)+
                                ".custom_field_project_table as p on f.id = p.field_id where p.project_id = ? and visible_type=0 and (role =? or role = 0)");
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1,projectId);
        ps.setInt(2, accleve);
        rs = ps.executeQuery();
        while (rs.next())
        {
            // Each row becomes one column descriptor; fieldCol carries p.column_seq and fieldType
            // carries f.type unchanged.
            JSONObject obj = new JSONObject();
            obj.put("fieldId", rs.getInt(1));
            obj.put("fieldName", rs.getString(2));
            obj.put("fieldCol", rs.getInt(3));
            obj.put("default_value", rs.getString(4));
            obj.put("fieldType", rs.getInt(5));
            
            fieldArr.add(obj);
        }
        } finally {
            closeSession(rs,ps,conn,session);
        }
        return fieldArr;
    }

    /**
     * 用于Bug主页面动态列的所有值
     * 参数bugTableID-BugtableID,bugTableID-值
     * @param projectId
     * @param list
     * @return
     * @throws SQLException
     */
    public HashMap<Integer, JSONArray> getBugFieldValue(Integer projectId,List<BugTable> list) throws SQLException
    {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<Integer, JSONArray> bugFVMap = new HashMap<Integer, JSONArray>();
        StringBuffer sql = new StringBuffer();
        // Selects bug_id followed by the twenty columns value1 to value20, so each row has 21
        // columns.
        sql.append("select bug_id");
        for(int i = 1;i <= 20;i++){
        	sql.append(",value"+i);
        }
        sql.append(" from "+setDatabase(projectId)+".custom_field_value_table where project_id = ?");
        // For ids 4 and 9 this builds and (bug_id=4 or bug_id=9): the first bug opens the bracket
        // and the last one closes it, which also gives and (bug_id=4) for a one-bug list. With an
        // empty list nothing is added, and every value row of the project comes back.
        for(int i = 0;i < list.size();i++){
            BugTable bt = list.get(i);
            if(i == 0){
            	sql.append(" and (bug_id=").append(bt.getId());
            }else{
            	sql.append(" or bug_id=").append(bt.getId());
            }
            if(i == list.size() - 1){
                sql.append(")");
            }
        }
        log.debug("..."+sql.toString());
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1,projectId);
        rs = ps.executeQuery();
        while (rs.next())
        {
        	JSONArray value = new JSONArray();
        	// The array goes into the map before it is filled, and the map holds a reference to
        	// the same object, so the adds below show through it. Column i + 1 is read because
        	// column 1 is bug_id, which puts value1 at index 0. A second row with the same bug_id
        	// replaces the first.
        	bugFVMap.put(rs.getInt(1), value);
        	for(int i = 1;i <= 20;i++){
             value.add(rs.getString(i + 1));
        	}
        }
        closeSession(rs,ps,conn,session);
        return bugFVMap;
    }

	/**
	 * columnNames is appended directly after bug_id, so it must start with a comma, and length
	 * must equal the number of names it lists. For example, ,value3,value7 with length 2 gives
	 * each bug the array {value3, value7}. A length larger than the number of selected columns
	 * makes getString fail with SQLException. The bug id list is built in the same bracketed or
	 * form as getBugFieldValue and behaves the same way for an empty list.
	 */
	public Map<Integer, String[]> getBugAttributeValue(Integer projectId, List<BugTable> list, String columnNames,
			int length) throws SQLException {
		Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<Integer, String[]> bugFVMap = new HashMap<Integer, String[]>();
        StringBuffer sql = new StringBuffer();
        sql.append("select bug_id");
        sql.append(columnNames);
        sql.append(" from "+setDatabase(projectId)+".custom_field_value_table where project_id = ?");
        for(int i = 0;i < list.size();i++){
            BugTable bt = list.get(i);
            if(i == 0){
            	sql.append(" and (bug_id=").append(bt.getId());
            }else{
            	sql.append(" or bug_id=").append(bt.getId());
            }
            if(i == list.size() - 1){
                sql.append(")");
            }
        }
        log.debug("..."+sql.toString());
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1,projectId);
        rs = ps.executeQuery();
        while (rs.next())
        {
        	String[] value = new String[length];
        	for(int i = 0;i < length;i++){
        		// Result columns start at 2 because column 1 is bug_id.
        		value[i] = rs.getString(i + 2);
        	}
        	bugFVMap.put(rs.getInt(1), value);
        }
        closeSession(rs,ps,conn,session);
        return bugFVMap;
	}

    /**
     * 获取Bug处理过程
     */
    public void getBugListHistory(List<BugTable> list,Integer projectId) throws SQLException
    {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
        	// One prepared statement is reused for every bug. Its rows come back newest first by
        	// date_modified, and each row is passed to setHistoryList in that order.
        	String sql = "select username,newStatus,date_modified,remark from "+ setDatabase(projectId) +".Bug_History_Remark a where a.bug_Id=? order by date_modified desc";
            ps = conn.prepareStatement(sql);
            for(BugTable bt : list){
            	ps.setInt(1, bt.getId());
            	rs = ps.executeQuery();
            	while(rs.next()){
            		BugHistoryRemark br = new BugHistoryRemark();
                	br.setUsername(rs.getString(1));
                	br.setNewStatus(rs.getString(2));
                	// Keeps the first 19 characters of the stored text, the length of a yyyy-MM-dd
                	// HH:mm:ss stamp, and drops anything after them. A null value or a shorter one
                	// throws.
                	br.setDateModified(rs.getString(3).substring(0, 19));
                	br.setRemark(rs.getString(4));
                	bt.setHistoryList(br);
            	}
            	ps.clearParameters();
            }
        }
        finally
        {
            closeSession(rs,ps,conn,session);
        }
    }

    /**
     * 获取上一条或下一条Bug信息，用于Bug详细界面上下条导航
     * @throws SQLException 
     */
    public BugTable getBugUpOrDown(QueryParameterBean querybean,Integer bugId,Integer type, Integer projectId) throws SQLException{
    	BugTable bt = null;
    	Session session = null;
    	StringBuffer sql = new StringBuffer();
    	 // This FROM has no custom_field_value_table join and no bindCondition step, so client
    	 // conditions play no part. Flag 7 without persons again leaves user_table out.
    	 if(querybean.flag == 7&&(querybean.person_Id==null||querybean.person_Id.length<=0)){
             sql.append("select b.* from "+setDatabase(projectId)+".bug_table b where 1 = 1");
         }else{
             sql.append("select b.* from "+setDatabase(projectId)+".bug_table b,"+setDatabase(projectId)+".user_table u where 1 = 1");
         }
    	try{
            session = openSession();
            sql = getRelationSql(sql, querybean);
            // type 1 finds the previous bug, the largest bug_new_id below bugId; any other type
            // finds the next one, the smallest above it. With bug_new_id values 10, 12 and 15 and
            // bugId 12, type 1 returns 10 and type 2 returns 15. limit 1 keeps uniqueResult to at
            // most one row, and the method returns null at either end of the list.
            if(type==1){
                sql.append(" and bug_new_id<").append(bugId);
                sql.append(" order by bug_new_id desc limit 1");
            }else{
                sql.append(" and bug_new_id>").append(bugId);
                sql.append(" order by bug_new_id asc limit 1");
            }
            bt = (BugTable)session.createSQLQuery(sql.toString()).addEntity(BugTable.class).uniqueResult();
    	}
    	finally
    	{
    		closeSession(session);
    	}
    	return bt;
    }

	/**
	 * 获取bug列表记录条数
	 * 
	 * @param querybean
	 * @param field_condition
	 * @param projectId
	 * @param catetoryId
	 * @return
	 * @throws SQLException
	 */
	public Integer getBugListCount(QueryParameterBean querybean, String field_condition, Integer projectId,
			int catetoryId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer total = 0;
		// 客户端的条件（缺陷的列上以 and 相连的比较）中的值作为参数
		List<String> values = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		// Uses the same FROM choice and the same later steps as getBugListByField, but selects
		// count(*). The total therefore counts the rows that method pages through for the same
		// inputs.
		if (querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select count(*) from " + setDatabase(projectId) + ".bug_table b "
					+ "left join " + setDatabase(projectId) + ".custom_field_value_table c "
					+ "on b.id= c.bug_id and b.project_id = c.project_id where 1 = 1");
		} else {
			sql.append("select count(*) from " + setDatabase(projectId) + ".bug_table b "
					+ "left join " + setDatabase(projectId) + ".custom_field_value_table c "
					+ "on b.id= c.bug_id and b.project_id = c.project_id ," + setDatabase(projectId)
					+ ".user_table u where 1 = 1");
		}

		sql.append(MakeHql.bindCondition(field_condition, FILTER_FIELDS, values));
		try {
			session = openSession();
			conn = session.connection();
			// The connection is fetched before the category check because the count query itself
			// also runs on it.
			if (catetoryId != -1) {
				StringBuffer catetorySql = new StringBuffer();
				catetorySql.append(" and b.category_id in (" + catetoryId);
				queryCatetoryIdByParentId(catetoryId, projectId, conn, catetorySql);
				catetorySql.append(" )");
				sql.append(catetorySql.toString());
			}
			sql = getRelationSql(sql, querybean);
			sql = setOrderCondtion(sql, querybean);
			log.debug(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			// JDBC numbers parameters from 1, unlike the 0-based Hibernate binding in the list
			// methods, hence i + 1.
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
			rset = pstmt.executeQuery();
			// A count query returns one row; total stays 0 only if no row comes back.
			if (rset.next()) {
				total = rset.getInt(1);
			}
		} catch (SQLException ex) {
			// Logs the message and rethrows the same exception, so callers still see the failure.
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return total;
	}
    /**
     * 根据类型获取Bug信息
     * @param sql影响Bug的条件sql语句
     * @param querybean包括查询类型转态/人员/组名，前台页面查询条件的封装
     * @return
     */
    public StringBuffer getRelationSql(StringBuffer sql,QueryParameterBean querybean){
        // A null querybean leaves the text unchanged. Otherwise the project filter always comes
        // first, and a current_project_id of 0 or less becomes b.project_id = 0 rather than no
        // project filter at all.
        if(querybean!=null){
            if(querybean.current_project_id>0){
                sql.append(" and b.project_id = ").append(querybean.current_project_id);
            }else{
                sql.append(" and b.project_id = 0");
            }
            // getSql adds the page's alias, date and status filters before the per-flag part.
            sql = getSql(sql,querybean);
            // Each flag adds its own person or status filter. With selected persons, flags 1 to 5
            // and 8 to 10 restrict u.id to that list. Without persons they fall back to the
            // current user (1 and 2), the last three days (3) or fixed status codes (4, 5, 8, 9
            // and 10). Flags not listed here, such as 6, add nothing.
            switch(querybean.flag)
            {
            	case 1:
            		 if(querybean.person_Id!=null&&querybean.person_Id.length>0){
            			// Flag 1 with persons needs both conditions: the reporter must be my_id
            			// and must also be in person_Id. A comma is written after each id and the
            			// last comma is then deleted, so ids 3 and 5 give u.id in (3,5).
            			sql.append(" and b.reporter_id=u.id and b.reporter_id='").append(querybean.my_id).append("' and u.id in (");
            			for(int i=0;i<querybean.person_Id.length;i++){
            				sql.append(querybean.person_Id[i]).append(",");
            			}
            			sql.deleteCharAt(sql.length()-1);
            			sql.append(")");
            		}else if(querybean.my_id!=null&&!"".equals(querybean.my_id)&&querybean.flag!=7){
            			sql.append(" and b.reporter_id=u.id and u.id=").append(querybean.my_id).append(" ");
            		}
            		break;
                case 2:
                	if(querybean.person_Id!=null&&querybean.person_Id.length>0){
                		// Flag 2 with persons joins u on the reporter but compares handler_id with
                		// my_id. Without persons it joins u on the handler and keeps the current
                		// user's bugs.
                		sql.append(" and b.reporter_id=u.id and handler_id= '").append(querybean.my_id).append("' and u.id in (");
                		for(int i=0;i<querybean.person_Id.length;i++){
        					sql.append(querybean.person_Id[i]).append(",");
        				}
                		sql.deleteCharAt(sql.length()-1);
						sql.append(")");
					}else{
                        sql.append(" and b.handler_id=u.id and u.id=").append(querybean.my_id).append(" ");
					}
                	break;
                case 3:
                	if(querybean.person_Id!=null&&querybean.person_Id.length>0){
        				sql.append(" and b.reporter_id=u.id and u.id in (");
        				for(int i=0;i<querybean.person_Id.length;i++){
        					sql.append(querybean.person_Id[i]).append(",");
        				}
        				sql.deleteCharAt(sql.length()-1);
						sql.append(")");
					}else{
                        // TO_DAYS compares calendar days, so a bug submitted three days ago still
                        // passes and one submitted four days ago does not, whatever the time of
                        // day.
                        sql.append(" and b.handler_id=u.id and TO_DAYS(NOW()) - TO_DAYS(b.date_submitted) <=3 ");
					}
                    break;
                case 4:
                	if(querybean.person_Id!=null&&querybean.person_Id.length>0){
        				sql.append(" and b.reporter_id=u.id and u.id in (");
        				for(int i=0;i<querybean.person_Id.length;i++){
        					sql.append(querybean.person_Id[i]).append(",");
        				}
        				sql.deleteCharAt(sql.length()-1);
						sql.append(")");
					}else{
                        sql.append(" and b.status in (8) and b.reporter_id=u.id ");
					}
                    break;
                case 5:
                	if(querybean.person_Id!=null&&querybean.person_Id.length>0){
        				sql.append(" and b.reporter_id=u.id and u.id in (");
        				for(int i=0;i<querybean.person_Id.length;i++){
        					sql.append(querybean.person_Id[i]).append(",");
        				}
        				sql.deleteCharAt(sql.length()-1);
						sql.append(")");
					}else{
                        sql.append(" and b.status=1 and b.reporter_id=u.id ");
					}
                    break;
                case 7: //查询所有
                    // Flag 7 tests reporter ids directly against the list instead of joining u.
                    if(querybean.person_Id != null && querybean.person_Id.length > 0){
                        sql.append(" and b.reporter_id in (");
                        
                        for(int i= 0;i<querybean.person_Id.length;i++){
                            sql.append(querybean.person_Id[i]).append(",");
                        }
                        sql.deleteCharAt(sql.length()-1);
                        sql.append(")");
                    }
                    break;
                case 8:
                	if(querybean.person_Id!=null&&querybean.person_Id.length>0){
        				sql.append(" and b.reporter_id=u.id and u.id in (");
        				for(int i=0;i<querybean.person_Id.length;i++){
        					sql.append(querybean.person_Id[i]).append(",");
        				}
        				sql.deleteCharAt(sql.length()-1);
        				// For flags 8 and 9 the status test comes after the closing bracket of the
        				// id list, so it applies whether or not persons are selected.
        				sql.append(") and b.status=5");
					}else{
                        sql.append(" and b.reporter_id=u.id and b.status=5");
					}
                	break;
                case 9:
                	if(querybean.person_Id!=null&&querybean.person_Id.length>0){
        				sql.append(" and b.reporter_id=u.id and u.id in (");
						for(int i=0;i<querybean.person_Id.length;i++){
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length()-1);
						sql.append(") and b.status=3");
					}else{
						sql.append(" and b.reporter_id=u.id and b.status=3");
					}
                
                	break;
                case 10:
                	if(querybean.person_Id!=null&&querybean.person_Id.length>0){
        				sql.append(" and b.reporter_id=u.id and u.id in (");
        				for(int i=0;i<querybean.person_Id.length;i++){
        					sql.append(querybean.person_Id[i]).append(",");
        				}
        				sql.deleteCharAt(sql.length()-1);
        				sql.append(") and (b.status=1 or b.status=7)");
					}else{
                        sql.append(" and b.reporter_id=u.id and (b.status=1 or b.status=7)");
					}
                
                	break;
                default:
                    break;
            }
        }
        return sql;
    }

	
    /**
     * 根据前台页面的查询条件设置Sql
     */
    private StringBuffer getSql(StringBuffer sql,QueryParameterBean querybean)
    {
    	SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
        Calendar selecttime = Calendar.getInstance();
        selecttime.add(Calendar.MONTH, -1);
        
        if(querybean!=null){
            // bug_id is matched as a substring of alias, so ab becomes and b.alias like '%ab%'.
            // Values in this method are escaped with escapeSqlLiteral and quoted inline, not bound
            // as parameters.
            if(querybean.bug_id!=null&&!"".equals(querybean.bug_id)){
                sql.append(" and b.alias like '%").append(escapeSqlLiteral(querybean.bug_id)).append("%'");
            }
            if(querybean.beginTime==null){
                String endTime = querybean.endTime;
            }
            // Both dates are strict inequalities on date_submitted, so a bug submitted exactly at
            // beginTime or at endTime is left out.
            if(querybean.beginTime!=null&&!"".equals(querybean.beginTime)){
                sql.append(" and date_submitted > '").append(escapeSqlLiteral(querybean.beginTime)).append("'");
            }
            if(querybean.endTime!=null&&!"".equals(querybean.endTime)){
                sql.append(" and date_submitted < '").append(escapeSqlLiteral(querybean.endTime)).append("'");
            }
            // statusId "0" and the empty string both mean no status filter. Any other value goes
            // through Integer.parseInt, so non-numeric text throws NumberFormatException, and the
            // parsed number is written without quotes.
            if(querybean.statusId!=null&&!"0".equals(querybean.statusId)&&!"".equals(querybean.statusId)){
                sql.append(" and status =").append(Integer.parseInt(querybean.statusId));
            }
        }
        return sql;
    }

    /**
     * Doubles each backslash and each single quote, so ab\c'd becomes ab\\c''d; a null value
     * becomes the text null.
     */
    private static String escapeSqlLiteral(Object value)
    {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns desc only when the trimmed value equals desc ignoring case, and asc for anything
     * else, null included. Only one of these two fixed words ever reaches the order by clause.
     */
    private static String orderDirection(Object status)
    {
        return "desc".equalsIgnoreCase(String.valueOf(status).trim()) ? "desc" : "asc";
    }

    /**
     * 根据前台界面点击列按严重性、提交日期、更新日期、优先级的不同分别排序
     * @param sql排序条件的sql语句
     * @return
     */
    private StringBuffer setOrderCondtion(StringBuffer sql, QueryParameterBean querybean){
    	// orderType "-1" is checked as text first, so the default newest-first order needs no
    	// parsing. Any other value goes through Integer.parseInt, and a null or non-numeric value
    	// throws. With orderType 0 and orderStatus DESC the clause is order by b.severity desc,
    	// b.date_submitted desc. Types outside 0 to 3 append no order at all.
    	if ("-1".equals(querybean.orderType)) {
    		sql.append(" order by b.date_submitted desc");
    	}else{
    		switch(Integer.parseInt(querybean.orderType)){
                    case 0:
                    	sql.append(" order by b.severity "+orderDirection(querybean.orderStatus)+", b.date_submitted desc");
                    	break;
                    case 1:
                    	sql.append(" order by b.date_submitted "+orderDirection(querybean.orderStatus));
                        break;
                    case 2:
                    	sql.append(" order by b.last_updated "+orderDirection(querybean.orderStatus));
                        break;
                    case 3:
                    	sql.append(" order by b.priority "+orderDirection(querybean.orderStatus));
                        break;
                    default:
                        
                        break;
            }
    	}
    	
    	
        return sql;
    }

    /**
     * 获取Bug相关联人员的名称信息
     * 部分关联人员ID通过Bug表中获取，再通过UserTable与中的ID与用户名映射得到具体名称
     */
    public String[] getRelationPerson(Integer[] persionIds,Integer projectId) throws SQLException
    {
        // Slots 0 to 3 hold the names of the creator, confirmer, handler and regression person, in
        // the order of persionIds, which must have at least four entries. A slot stays empty when
        // its id has no user row.
        String[] personNames = {"","","",""};
        Session session = null;
        try
        {
            session = openSession();
            //创建者id
            int createrid = persionIds[0]==null?0:persionIds[0].intValue();
            //确认人id
            int comfirmid = persionIds[1]==null?0:persionIds[1].intValue();
            //处理人id
            int fitid = persionIds[2]==null?0:persionIds[2].intValue();
            //回归人id
            int completeid = persionIds[3]==null?0:persionIds[3].intValue();
            // A null id has already been turned into 0 and goes into the in list like any other
            // value.
            String sql = "select id,username from "+setDatabase(projectId)+".user_table where id in ("+createrid+","+comfirmid+","+fitid+","+completeid+")";
            List list = session.createSQLQuery(sql).list();
            if(list!=null&&list.size()>0){
                int len = list.size();
                for(int i=0;i<len;i++){
                    Object[] o = (Object[])list.get(i);
                    int id = Integer.parseInt(o[0].toString());
                    // The checks do not exclude each other: when one user is both creator and
                    // handler, the same row fills both slots.
                    if(id==createrid){
                        personNames[0] = o[1].toString();
                    }
                    if(id==comfirmid){
                        personNames[1] = o[1].toString();
                    }
                    if(id==fitid){
                        personNames[2] = o[1].toString();
                    }
                    if(id==completeid){
                        personNames[3] = o[1].toString();
                    }
                }
                return personNames;
            }
        }
        finally
        {
            closeSession(session);
        }
        return personNames;
    }

	/**
	 * Runs SQL built by the caller and maps the rows to BugTable. Here type 0 returns every row
	 * and any other type returns one page, the reverse of querybean.queryFlag in getBugList.
	 * pageIndex 2 with pageCount 20 returns rows 21 to 40.
	 */
	public List<BugTable> getBugListByFilter(StringBuffer sql, int type, Integer pageIndex, Integer pageCount) throws Exception {
		Session session = null;
		List<BugTable> list = null;
		log.info(sql.toString());
		try {
			session = openSession();
			Query q = session.createSQLQuery(sql.toString()).addEntity(BugTable.class);
			if (type == 0) {
				list = q.list();
			} else {
				list = q.setFirstResult((pageIndex - 1) * pageCount).setMaxResults(pageCount).list();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(session);
		}
		return list;
	}
    
	/**
	 * Unlike the list queries, this one uses an inner join to custom_field_value_table, so a bug
	 * without a value row is never returned. The project id is written directly into the where
	 * clause, results come newest first, and type follows the same rule as the overload above.
	 */
	public List<BugTable> getBugListByFilter(String condition, int type, Integer pageIndex, Integer pageCount, Integer projectId) throws Exception {
		Session session = null;
		List<BugTable> list = null;
		try {
			// 过滤器的条件（缺陷的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			StringBuffer sb = new StringBuffer()
					.append("select b.* from "+setDatabase(projectId)+".bug_table b inner join "+setDatabase(projectId)+".custom_field_value_table c" 
			        	 + " on b.id= c.bug_id and b.project_id = c.project_id where b.project_Id=" + projectId + MakeHql.bindCondition(condition, FILTER_FIELDS, values) +" order by b.date_submitted desc");
			log.info(sb.toString());
			session = openSession();
			Query q = session.createSQLQuery(sb.toString()).addEntity(BugTable.class);
			for (int i = 0; i < values.size(); i++) q.setString(i, values.get(i));
			if (type == 0) {
				list = q.list();
			} else {
				list = q.setFirstResult((pageIndex - 1) * pageCount).setMaxResults(pageCount).list();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * The caller's SQL must yield at most one row: uniqueResult returns null when there is none
	 * and throws when there is more than one.
	 */
	public BugTable getBugUpOrDownByFilter(StringBuffer sql) throws Exception {
		Session session = null;
		BugTable bugTable = null;
		log.info(sql.toString());
		try {
			session = openSession();
			bugTable = (BugTable) session.createSQLQuery(sql.toString()).addEntity(BugTable.class).uniqueResult();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(session);
		}
		return bugTable;
	}

	public BugTable getBugUpOrDownByFilter(FiltersTable filter, int bugId ,Integer projectId, Integer type) throws Exception {
		Session session = null;
		BugTable bugTable = null;
		try {
			// A null filter skips the query and the method returns null. The project test uses
			// filter.getProjectId(); projectId only picks the schema.
			if (filter != null) {
				StringBuffer sb = new StringBuffer()
						.append("select b.* from "+setDatabase(projectId)+".bug_table b where 1=1 and project_Id="+ filter.getProjectId());
				// 保存的条件中的值作为参数
				List<String> values = new ArrayList<String>();
				// The filter's stored SQL from getFilterSql goes through bindCondition, so its
				// values are bound as parameters just like a client condition.
				StringBuffer condition = new StringBuffer(MakeHql.bindCondition(getFilterSql(filter).toString(), FILTER_FIELDS, values));
				// Uses the same neighbour rule as getBugUpOrDown: type 1 steps to the previous
				// bug_new_id and any other type to the next.
				if (type == 1) {
					condition.append(" and bug_new_id<" + bugId + " order by bug_new_id desc");
				} else {
					condition.append(" and bug_new_id>" + bugId + " order by bug_new_id asc");
				}
				condition.append(" limit 1");
				log.debug(sb.toString() + condition.toString());
				sb.append(condition);
				session = openSession();
				Query query = session.createSQLQuery(sb.toString()).addEntity(BugTable.class);
				for (int i = 0; i < values.size(); i++) query.setString(i, values.get(i));
				bugTable = (BugTable) query.uniqueResult();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(session);
		}
		return bugTable;
	}

	/**
	 * sql is expected to be a count query. The filter fragment is appended to the caller's own
	 * buffer, so that object changes, and passing it in again would repeat the condition.
	 */
	public Integer getBugListByFilterTotal(StringBuffer sql, String condition) throws Exception {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Integer total = 0;
		try {
			// sql 之后接上过滤器的条件，其值作为参数
			List<String> values = new ArrayList<String>();
			sql.append(MakeHql.bindCondition(condition, FILTER_FIELDS, values));
			log.info(sql.toString());
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
			rset = pstmt.executeQuery();
			if (rset.next()) {
				total = rset.getInt(1);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return total;
	}

	/**
	 * Returns the description of the bug_text_table row with this id, or the empty string when no
	 * such row exists.
	 */
	public String getBugDescription(Integer id, Integer projectId) throws Exception{
		Session session = null;
		try {
			session = openSession();
			BugTextTable btt = (BugTextTable) session
					.createSQLQuery("select * from "+setDatabase(projectId)+".bug_text_table where id = ?")
					.addEntity(BugTextTable.class).setInteger(0, id).uniqueResult();
			if (btt == null) {
				return "";
			} else {
				return btt.getDescription();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {		
			closeSession(session);		
		}
	}

	/**
	 * Fills descriptions with one query per bug on a shared prepared statement. A bug whose text
	 * row is missing gets the empty string, whereas getBugListDescription leaves such bugs
	 * untouched.
	 */
	public void getBugDescriptionList(List<BugTable> btList, Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select description from "+setDatabase(projectId)+".bug_text_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			for (BugTable bt : btList) {
				pstmt.setInt(1, bt.getBugTextId());
				rset = pstmt.executeQuery();
				if (rset.next()) {
					bt.setDescription(rset.getString(1));
				} else {
					bt.setDescription("");
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {		
			closeSession(rset, pstmt, conn, session);		
		}	
	}

	/**
	 * Searches one project's bugs by name, summary and bug_new_id, binding all user text as
	 * parameters. The project test uses projectId from param, while the projectId argument picks
	 * the schema.
	 */
	public List<BugTable> getBug(JSONObject param, Integer projectId) throws SQLException {
		List<BugTable> list = null;
        Session session = null;
        StringBuffer sql = new StringBuffer();
        // 用户输入的查询值以参数方式绑定
        List<String> args = new ArrayList<String>();
        sql.append("select b.* from "+setDatabase(projectId)+".bug_table b where project_id = "+param.getInt("projectId"));
        // An empty bugName or summary skips that filter; otherwise the text is matched as a
        // substring, so ab is bound as %ab%.
        if(!"".equals(param.getString("bugName"))){
        	sql.append(" and alias like ?");
        	args.add("%"+param.getString("bugName")+"%");
        }
        if(!"".equals(param.getString("summary"))){
        	sql.append(" and summary like ?");
        	args.add("%"+param.getString("summary")+"%");
        }
        if(!"".equals(param.getString("ID"))){
        	 // ID holds comma-separated bug_new_id values. 4,7,9 gives and (bug_new_id = ? or
        	 // bug_new_id = ? or bug_new_id = ?) with arguments 4, 7 and 9, while a single value
        	 // gives a plain equality without brackets. The pieces are bound as strings,
        	 // untrimmed.
        	 String[] IDArr = param.getString("ID").split(",");
        	 for(int i = 0;i < IDArr.length;i++){
        		 if(i == 0 && IDArr.length == 1){
        			 sql.append(" and bug_new_id = ?");
        		 }else if(i == 0 && IDArr.length > 1){
        			 sql.append(" and (bug_new_id = ?");
        		 }else if(i == IDArr.length-1){
        			 sql.append(" or bug_new_id = ?)");
        		 }else sql.append(" or bug_new_id = ?");
        		 args.add(IDArr[i]);
        	 }
        }
        try{
        	session = openSession();
        	Query q = session.createSQLQuery(sql.toString()).addEntity(BugTable.class);
        	for(int i = 0;i < args.size();i++){
        		q.setString(i, args.get(i));
        	}
        	list = q.list();
        }finally{
           closeSession(session);
        }
		
        return list;
	}

	/**
	 * Merges bugs. The first id in bugIdArr is kept: its summary is replaced and the description
	 * is written to the bug_text_table row with that same id. Every other listed bug gets
	 * project_id -1, which takes it out of queries that filter on the real project id. All updates
	 * share one transaction, so an error in any of them rolls back the rest.
	 */
	public void mergeBug(JSONObject param, Integer projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		JSONArray bugIdArr = param.getJSONArray("bugIdArr");
		String sql = "update "+setDatabase(projectId)+".bug_table set summary = ? where project_id = ? and id = ?";
		String sql2 = "update "+setDatabase(projectId)+".bug_text_table set description = ? where id = ?";
		String sql3 = "update "+setDatabase(projectId)+".bug_table set project_id = -1 where project_id = ? and id = ?";
		
		try{
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setString(1, param.getString("summary"));
			ps.setInt(2, param.getInt("projectId"));
			ps.setInt(3, bugIdArr.getInt(0));
			ps.executeUpdate();
			
			ps.close();
			ps = conn.prepareStatement(sql2);
			ps.setString(1, param.getString("description"));
			ps.setInt(2, bugIdArr.getInt(0));
			ps.executeUpdate();
			
			// With a single id there is nothing to move, so the batch is skipped. Otherwise the
			// other ids go out as one batch: for ids 5, 8 and 9, bugs 8 and 9 move to project -1.
			if(bugIdArr.size() > 1){
				ps.close();
				ps = conn.prepareStatement(sql3);
				for(int i = 1;i < bugIdArr.size();i++){
					ps.setInt(1, param.getInt("projectId"));
					ps.setInt(2, bugIdArr.getInt(i));
					ps.addBatch();
				}
				ps.executeBatch();
			}
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, ps, conn, session);
		}	
       
	}

	/**
	 * Writes one Bug_History_Remark per JSON object in params; each object must carry bug_table_id
	 * and bug_text_table_remark. Every row gets the fixed status 新建, the time from
	 * StringUtil.getNow1, and the given project and user. All saves share one Hibernate
	 * transaction, and each is flushed right after it is saved, so its insert is sent before the
	 * next object is built. Nothing is committed until the loop ends.
	 */
	public void saveHistory(List params, int projectId, String userName) {
		Session session = null;    
        Transaction tx = null;  
        BugHistoryRemark bhr = null;
        try{
        	session = HibernateSessionFactory.getSession();          
            tx = session.beginTransaction(); 
        	for(int i = 0;i < params.size();i++){
        		JSONObject param = (JSONObject)params.get(i);
                bhr = new BugHistoryRemark();
        		bhr.setBugId(param.getInt("bug_table_id"));
        		bhr.setDateModified(StringUtil.getNow1());
        		bhr.setProjectId(projectId);
        		bhr.setRemark(param.getString("bug_text_table_remark"));
        		bhr.setUsername(userName);
        		bhr.setNewStatus("新建");
        		session.save(bhr);
        		session.flush();
        	}
            tx.commit();
        } finally{
        	if (session != null) {					
        		closeSession(session);
    		}
        }
	}

	/**
	 * Builds the descriptors for the built-in bug fields, ten in all, in this order: name (alias),
	 * ID, submit date, update date, severity, priority, status, reporter, handler and
	 * duplicate_id. Text fields use type 1 and date fields type 2, both as numbers. Choice fields
	 * use type "3" as a string and carry a value array of key and value pairs.
	 */
	@Override
	public JSONArray getDefaultField(int projectId,String lang) throws SQLException {
		JSONArray returnObj = new JSONArray();
		 JSONObject bugName = new JSONObject();
		 String value = TCLang.getString("bugreportDao.bugName", lang);
		 bugName.put("name", value);
		 bugName.put("type", 1);
		 bugName.put("column_name", "alias");
		 returnObj.add(bugName);
		 JSONObject bugNewId = new JSONObject();
		 bugNewId.put("name", "ID");
		 bugNewId.put("type", 1);
		 bugNewId.put("column_name", "bug_new_id");
		 returnObj.add(bugNewId);
		 JSONObject dateSubmitted = new JSONObject();
		 value = TCLang.getString("bugreportDao.createDate", lang);
		 dateSubmitted.put("name", value);
		 dateSubmitted.put("type", 2);
		 dateSubmitted.put("column_name", "date_submitted");
		 returnObj.add(dateSubmitted);
		 JSONObject lastUpdated = new JSONObject();
		 value = TCLang.getString("bugreportDao.lastModifyDate", lang);
		 lastUpdated.put("name", value);
		 lastUpdated.put("type", 2);
		 lastUpdated.put("column_name", "last_updated");
		 returnObj.add(lastUpdated);
		 
		 Session session = openSession();
		 Connection conn = session.connection();
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 try {
		 JSONObject severity_field = new JSONObject();
		 JSONObject severity_value = null;
		 JSONArray severity_value_arr = new JSONArray();
		 // Choice values come from the tx_pklistmemo rows of the named pick list: tx_desc becomes
		 // the key and tx_value the value.
		 String sql = "SELECT plname,tx_value,tx_desc from "+setDatabase(projectId)+".tx_pklistmemo where plname = 'bug_table_severity'";
		 ps = conn.prepareStatement(sql);
		 rs = ps.executeQuery();
		 value = TCLang.getString("bugreportDao.ponderance", lang);
		 severity_field.put("name", value);
		 severity_field.put("type", "3");
		 while(rs.next()){
			 severity_value = new JSONObject();
			 severity_value.put("key", rs.getString("tx_desc"));
			 severity_value.put("value", rs.getString("tx_value"));
			 severity_value_arr.add(severity_value);
		 }
		 severity_field.put("value", severity_value_arr);
		 severity_field.put("column_name", "severity");
		 returnObj.add(severity_field);
		 // The statement and result set are closed between lists so the same variables can be
		 // reused for the next query; the last pair is left to the finally block.
		 ps.close();
		 rs.close();
		 
		 JSONObject priority_field = new JSONObject();
		 JSONObject priority_value = null;
		 JSONArray priority_value_arr = new JSONArray();
		 String priority_sql = "SELECT plname,tx_value,tx_desc from "+setDatabase(projectId)+".tx_pklistmemo where plname = 'bug_table_priority'";
		 ps = conn.prepareStatement(priority_sql);
		 rs = ps.executeQuery();
		 value = TCLang.getString("bugreportDao.priority", lang);
		 priority_field.put("name", value);
		 priority_field.put("type", "3");
		 while(rs.next()){
			 priority_value = new JSONObject();
			 priority_value.put("key", rs.getString("tx_desc"));
			 priority_value.put("value", rs.getString("tx_value"));
			 priority_value_arr.add(priority_value);
		 }
		 priority_field.put("value", priority_value_arr);
		 priority_field.put("column_name", "priority");
		 returnObj.add(priority_field);
		 ps.close();
		 rs.close();
		 
		 JSONObject status_field = new JSONObject();
		 JSONObject status_value = null;
		 JSONArray status_value_arr = new JSONArray();
		 String status_sql = "SELECT plname,tx_value,tx_desc from "+setDatabase(projectId)+".tx_pklistmemo where plname = 'bug_table_status'";
		 ps = conn.prepareStatement(status_sql);
		 rs = ps.executeQuery();
		 value = TCLang.getString("bugreportDao.state", lang);
		 status_field.put("name", value);
		 status_field.put("type", "3");
		 while(rs.next()){
			 status_value = new JSONObject();
			 status_value.put("key", rs.getString("tx_desc"));
			 status_value.put("value", rs.getString("tx_value"));
			 status_value_arr.add(status_value);
		 }
		 status_field.put("value", status_value_arr);
		 status_field.put("column_name", "status");
		 returnObj.add(status_field);
		 ps.close();
		 rs.close();
		 
		 JSONObject sub_user = new JSONObject();
		 JSONObject tre_user = new JSONObject();
		 JSONObject update_user = new JSONObject();
		 JSONObject user_value = null;
		 JSONArray user_value_arr = new JSONArray();
		 // One user array, built from the project's member list, is attached to the reporter,
		 // handler and duplicate_id fields. The last of these gets a fixed literal name instead of
		 // a TCLang string.
		 String user_sql = "select u.id,u.username from "+setDatabase(projectId)+".user_table as u inner join "+setDatabase(projectId)+".project_user_list_table as p on u.id = p.user_id where p.project_id = ?";
		 ps = conn.prepareStatement(user_sql);
		 ps.setInt(1, projectId);
		 rs = ps.executeQuery();
		 value = TCLang.getString("bugreportDao.submit", lang);
		 sub_user.put("name", value);
		 sub_user.put("type", "3");
		 value = TCLang.getString("bugreportDao.processors", lang);
		 tre_user.put("name", value);
		 tre_user.put("type", "3");
		 update_user.put("name", "修复人");
		 update_user.put("type", "3");
		 while(rs.next()){
			 user_value = new JSONObject();
			 user_value.put("key", rs.getString("u.username"));
			 user_value.put("value", rs.getString("u.id"));
			 user_value_arr.add(user_value);
		 }
		 sub_user.put("value", user_value_arr);
		 sub_user.put("column_name", "reporter_id");
		 tre_user.put("value", user_value_arr);
		 tre_user.put("column_name", "handler_id");
		 update_user.put("value", user_value_arr);
		 update_user.put("column_name", "duplicate_id");
		 returnObj.add(sub_user);
		 returnObj.add(tre_user);
		 returnObj.add(update_user);
		 } finally {
		 closeSession(rs,ps,conn,session);
		 }
		return returnObj;
	}

	/**
	 * Follows the bug to its case and the case to its scene, and returns the scene's fk_req_id for
	 * the bug with this id in the project, or 0 when the chain finds no match.
	 */
	@Override
	public int queryReqId(int bugId, int projectId) throws Exception {
		int pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
			.append("select fk_req_id from "+ setDatabase(projectId) + ".tc_req_scene tr")
			.append(" inner join " + setDatabase(projectId) + ".allcase ac on tr.pk_id = ac.fk_scene_id and tr.project_id = ac.project_id")
			.append(" inner join " + setDatabase(projectId) + ".bug_table bt on ac.pk_id = bt.fk_case_id and ac.project_id = bt.project_id where bt.project_id = ? and id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, bugId);
			rset = ps.executeQuery();
			if(rset.next()){
				pkId = rset.getInt(1);
			}
		} catch (Exception e) {	
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, ps, conn, session);		
		}
		return pkId;
	}

	/**
	 * Left joins keep the bug row even when it has no case, scene or requirement, so rqid can come
	 * back null. A null rqid and a missing bug both give "0". Only b.id is tested, not the
	 * project.
	 */
	@Override
	public String getRequirementRqIdByBugId(int bugId, Integer projectId) throws SQLException{
		String rqId = "0";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select rr.rqid from  "+ setDatabase(projectId) + ".bug_table b ");
			sql.append("	left join  "+ setDatabase(projectId) + ".allcase ac on b.fk_case_id=ac.pk_id ");
			sql.append("	left join  "+ setDatabase(projectId) + ".tc_req_scene rs on ac.fk_scene_id = rs.pk_id ");
			sql.append("	left join  "+ setDatabase(projectId) + ".requirement rr on rs.fk_req_id = rr.rqid  where 1 = 1 and b.id=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, bugId);
			rset = ps.executeQuery();
			if(rset.next()){
				rqId =rset.getString(1)!=null?rset.getString(1):"0";
			}
		} catch (Exception e) {	
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, ps, conn, session);		
		}
		return rqId;
	}
	
	/**
	 * Runs one nested lookup per bug on a shared statement: bug_table gives fk_case_id, allcase
	 * gives fk_scene_id, and tc_req_scene gives fk_req_id. Each inner select is compared with =,
	 * so it must return at most one row. A bug with no match gets reqId 0.
	 */
	@Override
	public void getRequirementRqIdByBugId(List<BugTable> bugList, Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select fk_req_id from ").append(DefaultSchema.getDatabase(projectId))
			.append(".tc_req_scene ").append("where pk_id = (select fk_scene_id from ").append(DefaultSchema.getDatabase(projectId))
			.append(".allcase where pk_id = (select fk_case_id from ").append(DefaultSchema.getDatabase(projectId))
			.append(".bug_table where id=?)").append(")");
			ps = conn.prepareStatement(sql.toString());
			for(BugTable bt : bugList){
				ps.setInt(1, bt.getId());
				rset = ps.executeQuery();
				if(rset.next()){
					bt.setReqId(rset.getInt(1));
				}else{
					bt.setReqId(0);
				}
			}
		} catch (Exception e) {	
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, ps, conn, session);		
		}
	}

	/**
	 * Changes one person field and records the change in Bug_History_Remark. type 1 writes
	 * handerId to handler_id; any other type writes it to duplicate_id. param must hold bugId,
	 * handerId, projectId, type, username, date_modified, status and remark, and date_modified and
	 * status are stored as given.
	 */
	@Override
	public void updateHandPerson(JSONObject param) throws SQLException {
		Integer bugId = param.getInt("bugId");
		Integer handerId = param.getInt("handerId");
		Integer projectId = param.getInt("projectId");
		Integer type = param.getInt("type");
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			if(type == 1){
				sql  = "update "+DefaultSchema.getDatabase(projectId)+".bug_table set handler_id =? where id =? and project_id=?";
			}else{
				sql  = "update "+DefaultSchema.getDatabase(projectId)+".bug_table set duplicate_id =? where id =? and project_id=?";
			}
			ps = conn.prepareStatement(sql);
			ps.setInt(1, handerId);
			ps.setInt(2, bugId);
			ps.setInt(3, projectId);
			ps.execute();
			
			String updateHistory =  "insert into "+ DefaultSchema.getDatabase(projectId) + "." +"Bug_History_Remark("
			+ "username,bug_id,date_modified,newStatus,remark,project_Id) values(?,?,?,?,?,?)";
			ps = conn.prepareStatement(updateHistory, Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, param.getString("username"));
			ps.setInt(2, bugId);
			ps.setString(3, param.getString("date_modified"));
			ps.setString(4, param.getString("status"));
			ps.setString(5, param.getString("remark"));
			ps.setInt(6, projectId);
			ps.execute();
			
			// Both statements commit together; a SQLException from either one rolls both back.
			conn.commit();
			
		} catch (SQLException e) {	
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);		
		}
	}

	/**
	 * Appends description to the end of the text row the bug points to through bug_text_id. In
	 * MySQL, CONCAT with a NULL stored description yields NULL, so such a row is set to NULL
	 * rather than to the new text.
	 */
	@Override
	public void addBugDescription(Integer bugId, String description, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update "+DefaultSchema.getDatabase(projectId)+".bug_text_table set description = concat(description,?)"
					+ " where id = (select bug_text_id from "+DefaultSchema.getDatabase(projectId)+".bug_table where id = ?)";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, description);
			stmt.setInt(2, bugId);
			stmt.execute();
			conn.commit();
		} catch (SQLException e) {	
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, stmt, conn, session);		
		}
	}
	
	/**
	 * Maps each custom field name to its column_seq over every joined row, with no project filter;
	 * when a name appears more than once, the last row read wins. projectId only selects the
	 * schema.
	 */
	public Map<String, Integer> queryBugAttribute(Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Map<String, Integer> attributeMap = new HashMap<String, Integer>();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "select name,column_seq from "+setDatabase(projectId)+".custom_field_table a inner join "
			            +setDatabase(projectId)+".custom_field_project_table b on a.id = b.field_id";
			rs = stmt.executeQuery(sql);
			while(rs.next()){
				attributeMap.put(rs.getString(1), rs.getInt(2));
			}
			return attributeMap;
		} catch (SQLException e) {	
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, stmt, conn, session);		
		}
	}

	/**
	 * Lists the bug's attachments as folder/title/filename entries, each followed by a comma: two
	 * files give f/t/a.txt,f/t/b.png, with the trailing comma kept. A bug with no attachments
	 * gives the empty string.
	 */
	@Override
	public String getBugFileInfo(int projectId, int bugId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String result="";
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select folder,title,filename from "+ DefaultSchema.getDatabase(Integer.valueOf(projectId)) + ".bug_file_table where bug_id = "+bugId;
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				result += (rset.getString(1)+"/"+rset.getString(2)+"/"+rset.getString(3));
				result += ",";
			}
			
			return result;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {			
			closeSession(rset, pstmt, conn, session);		
		}
		
	}

	
}
