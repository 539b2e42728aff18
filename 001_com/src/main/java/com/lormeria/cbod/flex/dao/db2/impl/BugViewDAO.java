/*
 * Reads and updates a project's bug records with JDBC on the connection of a Hibernate session,
 * and turns the rows into BugTable lists or JSON for list views, filters, pick lists and
 * statistics. List queries start from a select on bug_table and add a caller condition through
 * MakeHql.bindCondition, whose collected values are then bound in order. They also add
 * QueryParameterBean clauses from getRelationSql and page through a rownumber()over() window.
 * Public methods open their own session and release it through closeSession, while the lookup
 * helpers borrow the caller's connection. Writes that touch several tables turn off auto-commit,
 * commit once and roll back on failure.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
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
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.UserDayData;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.hibernate.mapping.ProjectTable;
import com.norvono.webteller.mailserver.SenderMail;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rennotra.engine.Engine;
import org.rennotra.model.Status;
import org.rennotra.model.Workflow;

/**
 * Implements IBugViewDAO on top of BugManageDAO. Every method builds its SQL and opens its own
 * statements for that call, so the only instance state is the logger, a PickListDAO and a page
 * size field.
 */
public class BugViewDAO extends com.lormeria.cbod.flex.dao.mysql.impl.BugManageDAO implements IBugViewDAO {

	Logger log = Logger.getLogger(BugViewDAO.class);
	/**
	 * One PickListDAO is shared by every returnHashMap call, whatever the project or field name.
	 */
	PickListDAO pickDao = new PickListDAO();
	public int pagesize = 13;
	
	/**
	 * Returns the bug rows that match the caller's condition and the QueryParameterBean filters:
	 * one page when querybean.queryFlag is 0, otherwise all of them. param must hold 'condition'
	 * and 'orderCondition'. orderCondition is appended as it is, so it has to be empty or start
	 * with a space and a full ORDER BY clause. custom_field_value_table is left-joined as c so
	 * that the condition may test custom field columns.
	 */
	@Override
	public List<BugTable> getBugList(QueryParameterBean querybean, Integer projectId, JSONObject param) throws SQLException {
		
		String condition = param.getString("condition");	//调用方的条件（缺陷的列上以 and 相连的比较），其值作为参数
		List<String> values = new ArrayList<String>();
		List<BugTable> list = new ArrayList<BugTable> ();
		Session session = null;
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer();
		// When flag is 7 and no person ids are given, user_table is left out of the FROM list.
		// Otherwise it is listed as u, so the u.id join clauses that getRelationSql appends can
		// resolve.
		if (querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b left join "
					+ setDatabase(projectId.intValue()) + ".custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id where 1 = 1");
		} else {
			sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b left join "
					+ setDatabase(projectId.intValue()) + ".custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id," 
					+ setDatabase(projectId.intValue())+ ".user_table u where 1 = 1");
		}
		
		try {
			session = openSession();
			// The order of these steps matters: relation clauses and the bound condition extend
			// the WHERE clause, orderCondition must follow them, and the whole statement must be
			// complete before the paging wrapper is put around it.
			sql = getRelationSql(sql, querybean);
			// bindCondition returns the condition text and fills values in the order its
			// placeholders appear. The values are bound below as parameters 1..n, and no clause
			// added later contains a placeholder.
			sql.append(MakeHql.bindCondition(condition, FILTER_FIELDS, values));
			sql.append(param.getString("orderCondition"));
				
			//总的查询，不用将此加进来
			if (querybean.queryFlag.intValue() == 0) {
				// The inner select is nested whole, so rownumber()over() numbers rows that are
				// already filtered and ordered. The page bounds are written into the SQL as
				// literals here.
				sql.insert(0, "select * from (select tmp1.*,rownumber()over() as rownumber_ from (");
				sql.append(") as tmp1) as temp_ where rownumber_ between " + ((querybean.pageIndex - 1) * querybean.pageCount + 1) + " and "
						+ (querybean.pageIndex * querybean.pageCount));
			}
			conn = session.connection();
			st = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) st.setString(i + 1, values.get(i));
			rs = st.executeQuery();
			while (rs.next()) {
				list.add(getBugInfo(rs));
			}
			return list;
		} finally {
			// closeSession runs on the return path and the exception path alike, so the result
			// set, statement, connection and session are released either way.
			closeSession(rs, st, conn, session);
		}
	}
	
	/**
	 * 获取缺陷描述
	 * 
	 * @param list
	 * @param projectId 项目编号
	 * @throws SQLException
	 */
	@Override
	public void getBugListDescription(List<BugTable> list, Integer projectId) throws SQLException {
		// Fills in setDescription on each BugTable from bug_text_table with a single OR query
		// keyed by bug text id. An empty list returns before any session is opened; otherwise the
		// loop below would leave a bare 'where' and the statement could not run.
		if (list.isEmpty()) {
			return;
		}
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT id,description FROM " 
					+ setDatabase(projectId.intValue()) + ".bug_text_table" + " where");
			// i never goes above 1. It only marks the first item so that ' or' comes before every
			// later id. Example: text ids 4 and 9 give 'where id =4 or id =9'.
			int i = 0;
			for (BugTable bt : list) {
				if (i > 0) {
					sb.append(" or");
				} else {
					i++;
				}
				sb.append(" id =").append(bt.getBugTextId());
			}
			log.debug(sb.toString());
			ps = conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			// Each description row goes to the first BugTable with that bug text id, because of
			// the break. A later list entry that shares the text id gets no description from this
			// query.
			while (rs.next()) {
				int id = rs.getInt(1);
				for (BugTable bt : list) {
					if (bt.getBugTextId() == id) {
						bt.setDescription(rs.getString(2));
						break;
					}
				}
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 获取BugList
	 * 
	 * @param querybean
	 * @param condition
	 * @param projectId
	 * @param catetoryId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<BugTable> getBugListByField(QueryParameterBean querybean, String condition, Integer projectId, int catetoryId) throws SQLException {

		// Like getBugList, but with a fixed column list, an optional filter on a category subtree,
		// and a sort taken from querybean.orderType. The condition values are bound first and the
		// two page bounds take the next parameter positions. When queryFlag is not 0, every row is
		// returned and no page bounds are bound.
		List<BugTable> list = new ArrayList<BugTable> ();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// 客户端的条件（缺陷的列上以 and 相连的比较）中的值作为参数
		List<String> values = new ArrayList<String>();
		
		StringBuffer sql = new StringBuffer();
		// Both branches select the same columns inside the rownumber wrapper. They differ only in
		// whether user_table joins as u, which follows the same flag-7 rule as getBugList.
		if (querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select * from (" + "select tmp1.*,rownumber()over() as rownumber_ from ("
					+ "select b.id,b.project_id,b.reporter_id,b.handler_id,b.duplicate_id,b.priority,b.severity,"
					+ "b.reproducibility,b.status,b.resolution,b.projection,b.category,b.date_submitted,b.last_updated,"
					+ "b.eta,b.bug_text_id,b.os,b.os_build,b.platform,b.version,b.fixed_in_version,b.build,b.profile_Id,"
					+ "b.view_state,b.summary,b.sponsorship_total,b.sticky,b.cc_id,b.deadline,b.alias,b.category_id,b.bug_new_id,b.fk_case_id from "
					+ setDatabase(projectId.intValue()) + ".bug_table b left join " + setDatabase(projectId.intValue()) + ".custom_field_value_table "
					+ "c on b.id= c.bug_id and b.project_id = c.project_id where 1 = 1");
		} else {
			sql.append("select * from (" + "select tmp1.*,rownumber()over() as rownumber_ from ("
					+ "select b.id,b.project_id,b.reporter_id,b.handler_id,b.duplicate_id,b.priority,b.severity,"
					+ "b.reproducibility,b.status,b.resolution,b.projection,b.category,b.date_submitted,b.last_updated,"
					+ "b.eta,b.bug_text_id,b.os,b.os_build,b.platform,b.version,b.fixed_in_version,b.build,b.profile_Id,"
					+ "b.view_state,b.summary,b.sponsorship_total,b.sticky,b.cc_id,b.deadline,b.alias,b.category_id,b.bug_new_id,b.fk_case_id from "
					+ setDatabase(projectId.intValue()) + ".bug_table b left join " + setDatabase(projectId.intValue()) + ".custom_field_value_table "
					+ "c on b.id= c.bug_id and b.project_id = c.project_id," + setDatabase(projectId.intValue()) + ".user_table u where 1 = 1");
		}
		// The condition is bound before the category and relation clauses are added. Those clauses
		// hold only literals, so the condition values stay at parameters 1..n.
		sql.append(MakeHql.bindCondition(condition, FILTER_FIELDS, values));
		
		try {
			session = openSession();
			conn = session.connection();
			// catetoryId -1 means no category restriction. Any other id is widened to itself plus
			// every descendant. Example: 5 with children 6 and 7, where 7 has a child 9, becomes '
			// and b.category_id in (5,6,7,9 )'.
			if (catetoryId == -1) {
			} else {
				//请求缺陷的记录包含子节点的缺陷
				StringBuffer catetorySql = new StringBuffer();
				catetorySql.append(" and b.category_id in (" + catetoryId);
				queryCatetoryIdByParentId(catetoryId, projectId, conn, catetorySql);
				catetorySql.append(" )");
				sql.append(catetorySql.toString());
			}

			sql = getRelationSql(sql, querybean);
			// The ordering goes inside the inner select so that rownumber()over() numbers rows in
			// the chosen sort order, which makes the page bounds follow that order.
			sql = setOrderCondtion(sql, querybean);
			// This closes the two nested selects opened at the start of the statement. The
			// optional rownumber_ range can then act on the numbered outer rows.
			sql.append(") as tmp1) as temp_");
			//总的查询，不用将此加进来
			if (querybean.queryFlag.intValue() == 0) {
				sql.append(" where rownumber_ between ? and ?");
			}
	
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
			if (querybean.queryFlag.intValue() == 0) {
				// Example: pageIndex 2 and pageCount 13 bind 14 and 26 as the inclusive rownumber_
				// bounds, right after the condition values.
				ps.setInt(values.size() + 1, ((querybean.pageIndex - 1) * querybean.pageCount + 1));
				ps.setInt(values.size() + 2, (querybean.pageIndex * querybean.pageCount));
			}

			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(getBugInfo(rs));
			}
			return list;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	
	/**
	 * Walks project_category_table from catetoryId depth-first and appends ',id' to catetorySql
	 * for each descendant. All children of a node are appended before their own subtrees are
	 * visited. It reads the testcenter_<projectId> schema by name instead of going through
	 * setDatabase, and it stops only when a category has no children.
	 */
	private void queryCatetoryIdByParentId(int catetoryId, Integer projectId, Connection conn, StringBuffer catetorySql) throws SQLException {
		
		List<Integer> list = new ArrayList<Integer> ();
		String sql = "select category_id from testcenter_" + projectId 
		+ ".project_category_table where project_id=? and parent_id=? ";
		
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, catetoryId);
		ResultSet rs = ps.executeQuery();
		
		while (rs.next()) {
			int _catetoryId= rs.getInt("category_id");
			list.add(_catetoryId);
			catetorySql.append(","+_catetoryId);
		}
		// Child ids are collected and this statement is closed before the recursion, so no
		// statement of this level stays open while deeper levels run. Passing null for connection
		// and session leaves the caller's connection open.
		closeSession(rs, ps, null, null);
		
		for (Integer _catetoryId : list) {
			queryCatetoryIdByParentId(_catetoryId, projectId, conn, catetorySql);
		}

	}

	/**
	 * Maps pick-list indexes to descriptions for fieldName in the project. Each index goes through
	 * its decimal string to a Short, so an index outside -32768..32767 throws
	 * NumberFormatException. A repeated index keeps the last description.
	 */
	@Override
	public HashMap<Short, String> returnHashMap(String fieldName, Integer projectId) {
		
		List<PickListItem> bug_status_list = pickDao.queryForProjectPLMemos(fieldName, projectId);
		HashMap<Short, String> map = new HashMap<Short, String>();
		for (PickListItem item : bug_status_list) {
			map.put(Short.valueOf(Integer.toString(item.getIndex())), item.getDesc());
		}
		
		return map;
	}

	/**
	 * 获取项目的自定义字段信息
	 * 
	 * @param projectId 项目id
	 * @param type 字段类型，大于0时按类型过滤
	 * @param accleve 属性控制级别
	 * @return JSONArray 
	 * @throws SQLException SQL异常
	 */
	@Override
	public JSONArray getFieldInfo(Integer projectId, int type, int accleve) throws SQLException {
		
		// Both the session and the connection are opened here, before the try block, because
		// closeSession in the finally block needs them.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		JSONArray fieldArr = new JSONArray();
		try {
		StringBuffer sql = new StringBuffer();
		// Joins each custom field to its per-project row to get column_seq, which is returned as
		// fieldCol. Only rows with visible_type 0 are kept.
		sql.append("SELECT f.id,f.name,p.column_seq FROM " + setDatabase(projectId.intValue()) + ".custom_field_table" 
				+ " as f inner join " + setDatabase(projectId.intValue()) + ".custom_field_project_table"
				+ " as p on f.id = p.field_id where p.project_id = ? and visible_type=0 ");
		// type is an int appended as a number. Zero or a negative value adds no type filter.
		if (type > 0) sql.append(" and f.type = ").append(type);
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("fieldId", rs.getInt(1));
			obj.put("fieldName", rs.getString(2));
			obj.put("fieldCol", rs.getInt(3));
			fieldArr.add(obj);
		}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return fieldArr;
	}
	
	/**
	 * 获取bug自定义字段的值
	 * 
	 * @param projectId
	 * @param list
	 * @return
	 * @throws SQLException
	 */
	@Override
	public HashMap<Integer, JSONArray> getBugFieldValue(Integer projectId, List<BugTable> list) throws SQLException {
		
		// Returns, for each bug in the list that has a custom_field_value_table row, a JSONArray
		// of its fifty value columns keyed by bug_id. Bugs without such a row are absent from the
		// map.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		HashMap<Integer, JSONArray> bugFVMap = new HashMap<Integer, JSONArray>();
		StringBuffer sql = new StringBuffer();
		sql.append("select bug_id");
		// Columns value1..value50 follow bug_id, so value k is result column k+1 and array index
		// k-1.
		for (int i = 1; i <= 50; i++) {
			sql.append(",value").append(i);
		}
		sql.append(" from " + setDatabase(projectId.intValue()) + ".custom_field_value_table" + " where project_id = ?");
		// Builds ' and (bug_id=a or bug_id=b ...)' and closes the parenthesis on the last item.
		// With an empty list no id clause is added, and every row of the project comes back.
		for (int i = 0; i < list.size(); i++) {
			BugTable bt = list.get(i);
			if (i == 0) {
				sql.append(" and (bug_id=").append(bt.getId());
			} else {
				sql.append(" or bug_id=").append(bt.getId());
			}
			if (i == list.size() - 1) {
				sql.append(")");
			}
		}
		log.debug("..." + sql.toString());
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONArray value = new JSONArray();
			// The array goes into the map before it is filled. It is the same object, so the
			// values added next show up in the map entry.
			bugFVMap.put(rs.getInt(1), value);
			for (int i = 1; i <= 50; i++) {
				value.add(rs.getString(i + 1));
			}
		}
		closeSession(rs, ps, conn, session);
		return bugFVMap;
	}
	
	/**
	 * 获取bug自定义字段的值
	 * 
	 * @param projectId
	 * @param list
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Map<Integer, String[]> getBugAttributeValue(Integer projectId, List<BugTable> list, String columnNames, int length) throws SQLException {
		
		// Like getBugFieldValue, except that the caller picks the columns and how many to read.
		// columnNames is appended right after bug_id, so it must start with a comma. For example
		// ',value3,value7' with length 2 gives each String[] those two values in that order.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		Map<Integer, String[]> bugFVMap = new HashMap<Integer, String[]>();
		StringBuffer sql = new StringBuffer();
		sql.append("select bug_id");
		
		sql.append(columnNames);
		
		sql.append(" from " + setDatabase(projectId.intValue()) + ".custom_field_value_table" + " where project_id = ?");
		for (int i = 0; i < list.size(); i++) {
			BugTable bt = list.get(i);
			if (i == 0) {
				sql.append(" and (bug_id=").append(bt.getId());
			} else {
				sql.append(" or bug_id=").append(bt.getId());
			}
			if (i == list.size() - 1) {
				sql.append(")");
			}
		}
		log.debug("..." + sql.toString());
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			// length must not exceed the number of columns in columnNames. Index i reads result
			// column i+2 because bug_id occupies column 1.
			String[] value = new String[length];

			for (int i = 0; i < length; i++) {
				value[i] = rs.getString(i + 2);
			}
			bugFVMap.put(rs.getInt(1), value);
		}
		
		closeSession(rs, ps, conn, session);
		return bugFVMap;
	}
	
	
	/**
	 * 获取BUG历史记录信息
	 * 
	 * @param list
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public void getBugListHistory(List<BugTable> list, Integer projectId) throws SQLException {
		
		// Loads history remarks for every bug with one prepared query per bug, newest
		// date_modified first. For each remark row, setHistoryList is called with a new
		// BugHistoryRemark.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "select username,newStatus,date_modified,remark from " 
				+ setDatabase(projectId.intValue()) + ".Bug_History_Remark a where a.bug_Id=? order by date_modified desc";
			
			// The statement is prepared once for the whole list, and only the bug id parameter
			// changes between executions.
			ps = conn.prepareStatement(sql);
			for (BugTable bt : list) {
				ps.setInt(1, bt.getId());
				// Running the statement again closes the previous result set, as JDBC specifies,
				// so only the last one is left for closeSession.
				rs = ps.executeQuery();
				while (rs.next()) {
					BugHistoryRemark br = new BugHistoryRemark();
					br.setUsername(rs.getString(1));
					br.setNewStatus(rs.getString(2));
					br.setDateModified(rs.getString(3));
					br.setRemark(rs.getString(4));
					bt.setHistoryList(br);
				}
				ps.clearParameters();
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 执行一个预定的指定的select操作并返回当前记录的前后的记录的信息
	 * 
	 * @param querybean
	 * @param bugId 关键字id
	 * @param type 1代表获取前一个，其他值代表获取后一个
	 * @throws SQLException
	 */
	@Override
	public BugTable getBugUpOrDown(QueryParameterBean querybean, Integer bugId, Integer type, Integer projectId) throws SQLException {
		
		// Returns the neighbouring bug by bug_new_id under the same flag filters as the list, or
		// null if none exists. type 1 takes the highest bug_new_id below bugId; any other value
		// takes the lowest above it. Example: with bug_new_ids 10, 12 and 15 and bugId 12, type 1
		// gives 10 and any other type gives 15. bugId is compared with bug_new_id, not with the
		// row id.
		BugTable bt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		StringBuffer sql = new StringBuffer();
		// Unlike the list queries there is no custom field join and no caller condition here. Only
		// the QueryParameterBean filters narrow the neighbour search.
		if (querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b where 1 = 1");
		} else {
			sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b," + setDatabase(projectId.intValue()) + ".user_table u where 1 = 1");
		}
		
		try {
			session = openSession();
			conn = session.connection();
			sql = getRelationSql(sql, querybean);

			// FETCH FIRST 1 ROWS ONLY after the directed ORDER BY returns just the closest
			// bug_new_id on the requested side.
			if (type.intValue() == 1) {
				sql.append(" and bug_new_id<").append(bugId);
				sql.append(" order by bug_new_id desc FETCH FIRST 1 ROWS ONLY");
			} else {
				sql.append(" and bug_new_id>").append(bugId);
				sql.append(" order by bug_new_id asc FETCH FIRST 1 ROWS ONLY");
			}

			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();

			if (rset.next()) {
				bt = getBugInfo(rset);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return bt;
	}
	
	/**
	 * Counts rows with the same joins, bound condition, category subtree and relation clauses as
	 * getBugListByField, so the total agrees with the pages that method returns. No ordering or
	 * paging is applied. SQL errors are logged and rethrown.
	 */
	@Override
	public Integer getBugListCount(QueryParameterBean querybean, String field_condition, Integer projectId, int catetoryId) throws SQLException {
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		Integer total = 0;
		// 客户端的条件（缺陷的列上以 and 相连的比较）中的值作为参数
		List<String> values = new ArrayList<String>();
		
		StringBuffer sql = new StringBuffer();
		if (querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select count(*) from "
					+ setDatabase(projectId.intValue())
					+ ".bug_table b left join "
					+ setDatabase(projectId.intValue())
					+ ".custom_field_value_table "
					+ "c on b.id= c.bug_id and b.project_id = c.project_id where 1 = 1");
		} else {
			sql.append("select count(*) from "
					+ setDatabase(projectId.intValue())
					+ ".bug_table b left join "
					+ setDatabase(projectId.intValue())
					+ ".custom_field_value_table "
					+ "c on b.id= c.bug_id and b.project_id = c.project_id,"
					+ setDatabase(projectId.intValue())
					+ ".user_table u where 1 = 1");
		}
		
		sql.append(MakeHql.bindCondition(field_condition, FILTER_FIELDS, values));
		
		try {
			session = openSession();
			conn = session.connection();
			// The category handling is the same as in getBugListByField: -1 skips it, and any
			// other id expands to its whole subtree through queryCatetoryIdByParentId on this
			// connection.
			if (catetoryId == -1) {
			} else {
				//请求缺陷的记录包含子节点的缺陷
				StringBuffer catetorySql = new StringBuffer();
				catetorySql.append(" and b.category_id in (" + catetoryId);
				queryCatetoryIdByParentId(catetoryId, projectId, conn, catetorySql);
				catetorySql.append(" )");
				sql.append(catetorySql.toString());
			}
		
			sql = getRelationSql(sql, querybean);
			log.debug(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
			rset = pstmt.executeQuery();

			// count(*) always returns one row, so total is 0 only when nothing matched.
			if (rset.next()) {
				total = rset.getInt(1);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return total;
	}

	/**
	 * 获取查询记录sql语句
	 * 
	 * @param sql
	 * @param querybean
	 * @return
	 */
	public StringBuffer getRelationSql(StringBuffer sql, QueryParameterBean querybean) {

		// Appends to sql, in this order, the project restriction, the getSql filters and the
		// clauses for querybean.flag, and returns the same buffer. A null querybean leaves sql
		// unchanged. Clauses that mention u need user_table in the FROM list as u, and the
		// callers' flag-7 check decides that.
		if (querybean != null) {
			// A current_project_id of 0 or less turns into 'b.project_id = 0' instead of dropping
			// the restriction.
			if (querybean.current_project_id > 0)
			{
				sql.append(" and b.project_id = " + querybean.current_project_id);
			} else {
				sql.append(" and b.project_id = 0");
			}

			sql = getSql(sql, querybean);

			// Each flag chooses between a clause for a person list, used when person_Id is not
			// empty, and a default clause. Person ids are written as 'a,b,' and the last comma is
			// deleted. Example: person_Id {3,8} gives 'u.id in (3,8)'.
			switch (querybean.flag) {
				//我的缺陷（创建的）
				case 1:
					// my_id is embedded in quotes in this branch and as a bare value in the else
					// branch. Either way it is compared with the user id columns.
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and b.reporter_id='").append(querybean.my_id).append("' and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(")");
					} else {
						if (querybean.my_id != null && !"".equals(querybean.my_id)) {
							if (querybean.flag != 7) {
								sql.append(" and b.reporter_id=u.id and u.id=").append(querybean.my_id).append(" ");
							}
						}
					}
					break;
				// 我的缺陷（指派的）
				case 2:
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and handler_id= '").append(querybean.my_id).append("' and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(")");
					} else {
						sql.append(" and b.handler_id=u.id and u.id=").append(querybean.my_id).append(" ");
					}
					break;
				// 系统缺陷 3天内提交的
				case 3:
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(")");
					} else {
						// Without person ids this keeps bugs whose submit day number is at most
						// three below today's, where TO_DAYS gives whole days.
						sql.append(" and b.handler_id=u.id and TO_DAYS(NOW()) - TO_DAYS(b.date_submitted) <=3 ");
					}
					break;
				// 待验证缺陷
				case 4:
					// In cases 3, 4 and 5 with person ids, only reporter membership is checked.
					// The status or date condition applies only in the default branch.
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(")");
					} else {
						sql.append(" and b.status in (8) and b.reporter_id=u.id ");
					}
					break;
				// 待修正缺陷
				case 5:
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(")");
					} else {
						sql.append(" and b.status=1 and b.reporter_id=u.id ");
					}
					break;
				// 我的缺陷
				case 7:
					// This case never refers to u. With no person ids it adds nothing, which
					// matches the FROM lists that leave user_table out for flag 7.
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(")");
					}
					break;
				// 待确认 转入缺陷
				case 8:
					// Cases 8, 9 and 10 keep their status condition in both branches. The person
					// list only narrows the reporters further.
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(") and b.status=5");
					} else {
						sql.append(" and b.reporter_id=u.id and b.status=5");
					}
					break;
				// 已拒绝
				case 9:
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(") and b.status=3");
					} else {
						sql.append(" and b.reporter_id=u.id and b.status=3");
					}
					break;
				// 待修正或待确认
				case 10:
					if ((querybean.person_Id != null) && (querybean.person_Id.length > 0)) {
						sql.append(" and b.reporter_id=u.id and u.id in (");
						for (int i = 0; i < querybean.person_Id.length; i++) {
							sql.append(querybean.person_Id[i]).append(",");
						}
						sql.deleteCharAt(sql.length() - 1);
						sql.append(") and (b.status=1 or b.status=7)");
					} else {
						sql.append(" and b.reporter_id=u.id and (b.status=1 or b.status=7)");
					}
					break;
				// Flags not listed add nothing beyond the project restriction and the getSql
				// filters.
				default:
					break;
			}
		}
		return sql;
	}

	/**
	 * 根据查询条件组装SQL
	 * 
	 * @param sql
	 * @param querybean 查询条件对象
	 * @return
	 */
	private StringBuffer getSql(StringBuffer sql, QueryParameterBean querybean) {

		// Appends the alias, date and status filters from querybean to sql. String values are
		// embedded with each single quote doubled, so they stay inside their literals.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		//取一个月之前的日期
		Calendar selecttime = Calendar.getInstance();
		selecttime.add(Calendar.MONTH, -1);

		if (querybean != null) {
			// bug_id matches anywhere in alias through LIKE with '%' on both sides.
			if ((querybean.bug_id != null) && !"".equals(querybean.bug_id)) {
				sql.append(" and b.alias like '%").append(String.valueOf(querybean.bug_id).replace("'", "''")).append("%'");
			}
			String endTime;
			// 取时间
			if (querybean.beginTime == null) {
				endTime = querybean.endTime;
			}
			// Both date bounds are exclusive. beginTime b and endTime e add " and date_submitted >
			// 'b' and date_submitted < 'e'", and an empty or null bound adds nothing.
			if ((querybean.beginTime != null) && !"".equals(querybean.beginTime)) {
				//此处拼音的是指明 开始时间
				sql.append(" and date_submitted > '").append(String.valueOf(querybean.beginTime).replace("'", "''")).append("'");
			}
			if ((querybean.endTime != null) && !"".equals(querybean.endTime)) {
				//此处拼音的是指明 结束时间
				sql.append(" and date_submitted < '").append(querybean.endTime.replace("'", "''")).append("'");
			}

			// statusId '0' and '' both mean no status filter. Any other value goes through
			// Integer.parseInt, so non-numeric text throws NumberFormatException.
			if ((querybean.statusId != null) && (!"0".equals(querybean.statusId)) && (!"".equals(querybean.statusId))) {
				sql.append(" and status =").append(Integer.parseInt(querybean.statusId));
			}

		}
		return sql;

	}

	private StringBuffer setOrderCondtion(StringBuffer sql, QueryParameterBean querybean) {
		/*
		 * -1默认以id倒序显示缺陷
		 */
		if ("-1".equals(querybean.orderType)) {
			// orderType '-1' sorts by id descending. The numeric cases are 0 for severity then
			// newest submission, 1 for submit date, 2 for last update and 3 for priority. Other
			// numbers add no ORDER BY at all.
			sql.append(" order by id desc");
		} else {
			// Only the words 'desc' or 'asc' reach the SQL. orderStatus is trimmed and compared
			// without regard to case, and anything else, null included, becomes 'asc'. A null or
			// non-numeric orderType other than '-1' throws NumberFormatException in parseInt.
			String orderStatus = "desc".equalsIgnoreCase(String.valueOf(querybean.orderStatus).trim()) ? "desc" : "asc";
			switch (Integer.parseInt(querybean.orderType)) {
				case 0:
					sql.append(" order by b.severity ").append(orderStatus).append(", b.date_submitted desc");
					break;
				case 1:
					sql.append(" order by b.date_submitted ").append(orderStatus);
					break;
				case 2:
					sql.append(" order by b.last_updated ").append(orderStatus);
					break;
				case 3:
					sql.append(" order by b.priority ").append(orderStatus);
					break;
				default:
					break;
			}
		}
		return sql;

	}


	/**
	 * 获取创建人、确认人，完成人的名字
	 * 
	 * @param persionIds
	 * @return
	 * @throws SQLException 
	 */ 
	@Override
	public String[] getRelationPerson(Integer[] persionIds, Integer projectId) throws SQLException {
		// Fetches up to four user names in one IN query and puts each name at every slot whose id
		// matches. Slots whose id is null, missing or unknown stay ''. persionIds needs at least
		// four elements.
		String[] personNames = { "", "", "", "" };
		Session session = null;
		try {
			session = openSession();
			// persionIds[0]创建人 persionIds[1]确认人 persionIds[2]解决人 persionIds[3]完成人
			int createrid = persionIds[0] == null ? 0 : persionIds[0].intValue();
			int comfirmid = persionIds[1] == null ? 0 : persionIds[1].intValue();
			int fitid = persionIds[2] == null ? 0 : persionIds[2].intValue();
			int completeid = persionIds[3] == null ? 0 : persionIds[3].intValue();
			
			String sql = "select id,username from " + setDatabase(projectId.intValue()) + ".user_table where id in (" + createrid + "," + comfirmid + "," + fitid + "," + completeid + ")";

			List list = session.createSQLQuery(sql).list();
			if ((list != null) && (list.size() > 0)) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					// With two selected columns, Hibernate returns each row as an Object[] holding
					// the id and the username.
					Object[] o = (Object[]) list.get(i);
					int id = Integer.parseInt(o[0].toString());
					if (id == createrid) personNames[0] = o[1].toString();
					if (id == comfirmid) personNames[1] = o[1].toString();
					if (id == fitid) personNames[2] = o[1].toString();
					if (id == completeid) personNames[3] = o[1].toString();
				}
			}
		} finally {
			closeSession(session);
		}

		return personNames;
	}
	
	/**
	 * Runs a complete SQL built by the caller and maps the rows to BugTable entities through
	 * Hibernate. type 0 returns every row. Any other type pages through setFirstResult and
	 * setMaxResults; example: pageIndex 3 and pageCount 10 skip 20 rows and return up to 10.
	 */
	@Override
	public List<BugTable> getBugListByFilter(StringBuffer sql, int type, Integer pageIndex, Integer pageCount) throws Exception {
		Session session = null;
		List<BugTable> list = null;
		log.info(sql.toString());
		try {
			session = openSession();
			Query q = session.createSQLQuery(sql.toString()).addEntity(BugTable.class);
			if (type == 0) {
				list = (List<BugTable> ) q.list();
			} else {
				list = (List<BugTable> ) q.setFirstResult((pageIndex - 1) * pageCount).setMaxResults(pageCount).list();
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
	 * Returns one page of filtered bugs. The condition values are bound as parameters and the page
	 * bounds follow them. Unlike getBugListByField, the inner join keeps only bugs that have a
	 * custom_field_value_table row, the order is always id descending, and paging is always
	 * applied.
	 */
	@Override
	public List<BugTable> getBugListByFilter(String condition, int type, Integer pageIndex, Integer pageCount, Integer projectId) throws Exception {
		Session session = null;
		List<BugTable> list = new ArrayList<BugTable> ();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
	
		try {
			// 过滤器的条件（缺陷的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from (" + "select tmp1.*,rownumber()over() as rownumber_ from ("
					+ "select b.id,b.project_id,b.reporter_id,b.handler_id,b.duplicate_id,b.priority,b.severity,"
					+ "b.reproducibility,b.status,b.resolution,b.projection,b.category,b.date_submitted,b.last_updated,"
					+ "b.eta,b.bug_text_id,b.os,b.os_build,b.platform,b.version,b.fixed_in_version,b.build,b.profile_Id,"
					+ "b.view_state,b.summary,b.sponsorship_total,b.sticky,b.cc_id,b.deadline,b.alias,b.category_id,b.bug_new_id,b.fk_case_id from "
					+ setDatabase(projectId.intValue()) + ".bug_table b inner join " + setDatabase(projectId.intValue()) + ".custom_field_value_table "
					+ "c on b.id= c.bug_id and b.project_id = c.project_id" + " where b.project_id =" + projectId + MakeHql.bindCondition(condition, FILTER_FIELDS, values) + " order by id desc" + ") as tmp1) as temp_");
			
			sb.append(" where rownumber_ between ? and ?");
			log.info(sb.toString());
			// first and end are inclusive rownumber_ bounds. pageIndex 1 and pageCount 13 give 1
			// through 13, and pageIndex 2 gives 14 through 26.
			int first = ((pageIndex - 1) * pageCount + 1);
			int end = (pageIndex * pageCount);

			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sb.toString());
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
			pstmt.setInt(values.size() + 1, first);
			pstmt.setInt(values.size() + 2, end);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				list.add(getBugInfo(rset));
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}
	
	/**
	 * Runs a caller-built SQL that should yield at most one bug. uniqueResult returns null when
	 * there is no row and throws when more than one row comes back.
	 */
	@Override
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
	/**
	 * 
	 *  过滤器查询,获取前后一条数据
	 *
	 * @param filter 过滤器
	 * @param bugId 缺陷号
	 * @param projectId 项目编号
	 * @param type 前后标志
	 * @return 保存的对象
	 * @throws Exception
	 */
	@Override
	public BugTable getBugUpOrDownByFilter(FiltersTable filter, int bugId, Integer projectId, Integer type) throws Exception {
		// Finds the neighbour of bugId inside a saved filter. A null filter returns null without
		// opening a session. The project restriction uses filter.getProjectId(), while projectId
		// only picks the schema.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		BugTable bugTable = null;
		try {
			if (filter != null) {
				StringBuffer sb = new StringBuffer().append("select b.* from " + setDatabase(projectId.intValue())
						+ ".bug_table b where 1=1 and project_Id=" + filter.getProjectId());
				// 保存的条件中的值作为参数
				List<String> values = new ArrayList<String>();
				// The filter's saved condition from getFilterSql goes through bindCondition, so
				// its literal values become the leading parameters, bound in order below.
				StringBuffer condition = new StringBuffer(MakeHql.bindCondition(getFilterSql(filter).toString(), FILTER_FIELDS, values));
				// type is compared after unboxing. Here 1 means the previous bug (highest
				// bug_new_id below bugId) and any other value means the next bug.
				if (type == 1) {
					condition.append(" and bug_new_id<").append(bugId).append(" order by bug_new_id desc");
				} else {
					condition.append(" and bug_new_id>").append(bugId).append(" order by bug_new_id asc");
				}
				// Limiting the ordered result to one row gives the nearest bug_new_id on the
				// chosen side.
				condition.append(" fetch first 1 rows only");
				log.debug(sb.toString() + condition.toString());
				sb.append(condition);
				session = openSession();
				conn = session.connection();
				pstmt = conn.prepareStatement(sb.toString());
				for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
				rset = pstmt.executeQuery();
				if (rset.next()) {
					bugTable = getBugInfo(rset);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return bugTable;
	}
	/**
	 * Adds the bound filter condition to the caller's count query and returns the first column of
	 * the first row, or 0 when no row comes back. The caller's StringBuffer is changed in place.
	 */
	@Override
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
	 * Returns the description stored under a bug_text_table id, or '' when there is no row. A
	 * stored NULL comes back as null.
	 */
	@Override
	public String getBugDescription(Integer id, Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String desc = "";
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select description from " + setDatabase(projectId.intValue()) + ".bug_text_table where id = ?";

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				desc = rset.getString(1);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return desc;
	}

	/**
	 * Runs one prepared query per bug, keyed by its bug text id. A bug with no text row gets '',
	 * so every entry in the list has a description set afterwards.
	 */
	@Override
	public void getBugDescriptionList(List<BugTable> btList, Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select description from " + setDatabase(projectId.intValue()) + ".bug_text_table where id = ?";
			
			pstmt = conn.prepareStatement(sql);
			for (BugTable bt : btList) {
				pstmt.clearParameters();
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
	 * Searches a project's bugs by alias substring, summary substring and a comma list of
	 * bug_new_id values, with no paging. An empty string skips that filter, but all three keys
	 * must be present in param. The schema comes from projectId, while the project_id filter uses
	 * param's projectId.
	 */
	@Override
	public List<BugTable> getBug(JSONObject param, Integer projectId) throws SQLException {

		List<BugTable> list = new ArrayList<BugTable> ();
		Session session = null;
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer();
		// Text filters double single quotes and go into the SQL as literals. A plain Statement is
		// enough because nothing is bound as a parameter.
		sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b where project_id = "+ param.getInt("projectId"));
		
		if (!"".equals(param.getString("bugName"))) {
			sql.append(" and alias like '%" + param.getString("bugName").replace("'", "''") + "%'");
		}
		if (!"".equals(param.getString("summary"))) {
			sql.append(" and summary like '%" + param.getString("summary").replace("'", "''") + "%'");
		}
		// Each id is trimmed and parsed, so a non-numeric entry throws before any session opens.
		// Example: '4, 7,9' gives ' and (bug_new_id = 4 or bug_new_id = 7 or bug_new_id = 9)', and
		// a single id gives no parentheses.
		if (!"".equals(param.getString("ID"))) {
			String[] IDArr = param.getString("ID").split(",");
			for (int i = 0; i < IDArr.length; i++) {
				if (i == 0 && IDArr.length == 1) {
					sql.append(" and bug_new_id = " + Integer.parseInt(IDArr[i].trim()));
				} else if (i == 0 && IDArr.length > 1) {
					sql.append(" and (bug_new_id = " + Integer.parseInt(IDArr[i].trim()));
				} else if (i == IDArr.length - 1) {
					sql.append(" or bug_new_id = " + Integer.parseInt(IDArr[i].trim()) +")");
				} else {
					sql.append(" or bug_new_id = " + Integer.parseInt(IDArr[i].trim()));
				}
			}
		}
		
		try {
			session = openSession();
			conn = session.connection();
			st = conn.createStatement();
			rs = st.executeQuery(sql.toString());
			while (rs.next()) {
				list.add(getBugInfo(rs));
			}
			
			return list;
		} finally {
			closeSession(rs, st, conn, session);
		}
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugViewDAO#mergeBug(net.sf.json.JSONObject, java.lang.Integer)
	 */
	@Override
	public void mergeBug(JSONObject param, Integer projectId) throws Exception {
		// Merges the bugs listed in bugIdArr into the first one inside a single transaction. The
		// first bug gets the new summary and its text row the new description. Every other listed
		// bug gets project_id -1, so queries that filter by project no longer find it. Any failure
		// rolls back all three steps and rethrows.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		JSONArray bugIdArr = param.getJSONArray("bugIdArr");
		String sql = "update " + setDatabase(projectId.intValue()) + ".bug_table set summary = ? where project_id = ? and id = ?";
		String sql2 = "update " + setDatabase(projectId.intValue()) + ".bug_text_table set description = ? where id = ?";
		String sql3 = "update " + setDatabase(projectId.intValue()) + ".bug_table set project_id = -1 where project_id = ? and id = ?";
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setString(1, param.getString("summary"));
			ps.setInt(2, param.getInt("projectId"));
			ps.setInt(3, bugIdArr.getInt(0));
			ps.executeUpdate();
			
			// Each earlier statement is closed before ps is reassigned, because only the last one
			// reaches closeSession.
			ps.close();
			ps = conn.prepareStatement(sql2);
			ps.setString(1, param.getString("description"));
			ps.setInt(2, bugIdArr.getInt(0));
			ps.executeUpdate();
			
			// The batch runs only when there is more than one id. With a single-element array,
			// only the surviving bug is updated.
			if (bugIdArr.size() > 1) {
				ps.close();
				ps = conn.prepareStatement(sql3);
				for (int i = 1; i < bugIdArr.size(); i++) {
					ps.setInt(1, param.getInt("projectId"));
					ps.setInt(2, bugIdArr.getInt(i));
					ps.addBatch();
				}
				ps.executeBatch();
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, ps, conn, session);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugViewDAO#saveHistory(java.util.List, int, java.lang.String)
	 */
	@Override
	public void saveHistory(List params, int projectId, String userName) {
		// Writes one BugHistoryRemark per JSON element, each with the current time, the given user
		// and the fixed new status text '新建', all in one Hibernate transaction committed after the
		// loop. Every element must carry bug_table_id and bug_text_table_remark. The session comes
		// from HibernateSessionFactory.getSession, not openSession.
		Session session = null;
		Transaction tx = null;
		BugHistoryRemark bhr = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			for (int i = 0; i < params.size(); i++) {
				JSONObject param = (JSONObject) params.get(i);
				bhr = new BugHistoryRemark();
				bhr.setBugId(param.getInt("bug_table_id"));
				bhr.setDateModified(StringUtil.getNow1());
				bhr.setProjectId(projectId);
				bhr.setRemark(param.getString("bug_text_table_remark"));
				bhr.setUsername(userName);
				bhr.setNewStatus("新建");
				session.save(bhr);
				// flush sends each insert to the database as soon as it is saved, still inside the
				// open transaction that the commit below ends.
				session.flush();
			}
			tx.commit();
		} finally {
			if (session != null) {
				closeSession(session);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugViewDAO#getDefaultField(int, java.lang.String)
	 */
	@Override
	public JSONArray getDefaultField(int projectId, String lang) 
			throws SQLException {
		
		// Builds the field descriptors used for filtering a project. There are four fixed entries
		// (alias, bug_new_id, date_submitted, last_updated), then pick lists for severity,
		// priority, status and category, then the project members twice, once for reporter_id and
		// once for handler_id. Display names come from TCLang in the requested language. Type is
		// written as a number for 1 and 2 but as the string '3' for pick lists.
		JSONArray returnObj = new JSONArray();
		JSONObject bugName = new JSONObject();
		String value = TCLang.getString("bugreportDao.bugName", lang);
		bugName.put("name", value);
		bugName.put("type", 1);
		bugName.put("column_name","alias");
		returnObj.add(bugName);
		
		JSONObject bugNewId = new JSONObject();
		bugNewId.put("name", "ID");
		bugNewId.put("type", 1);
		bugNewId.put("column_name","bug_new_id");
		returnObj.add(bugNewId);
		
		JSONObject dateSubmitted = new JSONObject();
		value = TCLang.getString("bugreportDao.createDate", lang);
		dateSubmitted.put("name", value);
		dateSubmitted.put("type", 2);
		dateSubmitted.put("column_name","date_submitted");
		returnObj.add(dateSubmitted);
		
		JSONObject lastUpdated = new JSONObject();
		value = TCLang.getString("bugreportDao.lastModifyDate", lang);
		lastUpdated.put("name", value);
		lastUpdated.put("type", 2);
		lastUpdated.put("column_name","last_updated");
		returnObj.add(lastUpdated);
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			JSONObject severity_field = new JSONObject();
			JSONObject severity_value = null;
			JSONArray severity_value_arr = new JSONArray();
			// In each pick list, key holds the description shown to the user and value holds the
			// stored tx_value.
			String sql = "SELECT plname,tx_value,tx_desc from " + setDatabase(projectId) + ".tx_pklistmemo where plname = 'bug_table_severity'";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			value = TCLang.getString("bugreportDao.ponderance", lang);
			severity_field.put("name", value);
			severity_field.put("type", "3");
			while (rs.next()) {
				severity_value = new JSONObject();
				severity_value.put("key", rs.getString("tx_desc"));
				severity_value.put("value", rs.getString("tx_value"));
				severity_value_arr.add(severity_value);
			}
			severity_field.put("value", severity_value_arr);
			severity_field.put("column_name","severity");
			returnObj.add(severity_field);
			// Each statement and its result set are closed before the next reuse, leaving only the
			// last pair for closeSession.
			ps.close();
			rs.close();
			
			JSONObject priority_field = new JSONObject();
			JSONObject priority_value = null;
			JSONArray priority_value_arr = new JSONArray();
			String priority_sql = "SELECT plname,tx_value,tx_desc from " + setDatabase(projectId) + ".tx_pklistmemo where plname = 'bug_table_priority'";
			ps = conn.prepareStatement(priority_sql);
			rs = ps.executeQuery();
			value = TCLang.getString("bugreportDao.priority", lang);
			priority_field.put("name", value);
			priority_field.put("type", "3");
			while (rs.next()) {
				priority_value = new JSONObject();
				priority_value.put("key", rs.getString("tx_desc"));
				priority_value.put("value", rs.getString("tx_value"));
				priority_value_arr.add(priority_value);
			}
			priority_field.put("value", priority_value_arr);
			priority_field.put("column_name","priority");
			returnObj.add(priority_field);
			ps.close();
			rs.close();
			
			JSONObject status_field = new JSONObject();
			JSONObject status_value = null;
			JSONArray status_value_arr = new JSONArray();
			String status_sql = "SELECT plname,tx_value,tx_desc from " + setDatabase(projectId) + ".tx_pklistmemo where plname = 'bug_table_status'";
			ps = conn.prepareStatement(status_sql);
			rs = ps.executeQuery();
			value = TCLang.getString("bugreportDao.state", lang);
			status_field.put("name", value);
			status_field.put("type", "3");
			while (rs.next()) {
				status_value = new JSONObject();
				status_value.put("key", rs.getString("tx_desc"));
				status_value.put("value", rs.getString("tx_value"));
				status_value_arr.add(status_value);
			}
			status_field.put("value", status_value_arr);
			status_field.put("column_name","status");
			returnObj.add(status_field);
			ps.close();
			rs.close();
			
			JSONObject category_Field = new JSONObject();
			JSONObject category_value = new JSONObject();
			JSONArray category_value_arr = new JSONArray();
			String category_sql = "select category_id, user_id, category from " + setDatabase(projectId) + ".project_category_table where project_id = ?";
			ps = conn.prepareStatement(category_sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			value = TCLang.getString("bugreportDao.classify", lang);
			category_Field.put("name", value);
			category_Field.put("type", "3");
			// The category list starts with a 'not chosen' entry whose key and value are both the
			// localized text. Each category name then appears as both key and value.
			value = TCLang.getString("bugreportDao.notChoose", lang);
			category_value.put("key", value);
			value = TCLang.getString("bugreportDao.notChoose", lang);
			category_value.put("value", value);
			category_value_arr.add(category_value);
			while (rs.next()) {
				category_value = new JSONObject();
				category_value.put("key", rs.getString("category"));
				category_value.put("value", rs.getString("category"));
				category_value_arr.add(category_value);
			}
			category_Field.put("value", category_value_arr);
			category_Field.put("column_name", "category");
			returnObj.add(category_Field);
			ps.close();
			rs.close();
			
			JSONObject sub_user = new JSONObject();
			JSONObject tre_user = new JSONObject();
			JSONObject user_value = null;
			JSONArray user_value_arr = new JSONArray();
			String user_sql = "select u.id,u.username from " + setDatabase(projectId) + ".user_table as u"
					+" inner join " + setDatabase(projectId) + ".project_user_list_table as p"
					+ " on u.id = p.user_id where p.project_id = ?";
			ps = conn.prepareStatement(user_sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			value = TCLang.getString("bugreportDao.submit", lang);
			sub_user.put("name", value);
			sub_user.put("type", "3");
			value = TCLang.getString("bugreportDao.processors", lang);
			tre_user.put("name", value);
			tre_user.put("type", "3");
			while (rs.next()) {
				user_value = new JSONObject();
				user_value.put("key", rs.getString("username"));
				user_value.put("value", rs.getString("id"));
				user_value_arr.add(user_value);
			}
			// Both user fields get the same list of project members: username as key and user id
			// as value.
			sub_user.put("value", user_value_arr);
			sub_user.put("column_name", "reporter_id");
			tre_user.put("value", user_value_arr);
			tre_user.put("column_name", "handler_id");
			returnObj.add(sub_user);
			returnObj.add(tre_user);
			
			return returnObj;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 返回对应缺陷绑定的需求编号
	 * 
	 * @param bugId 缺陷编号
	 * @param projectId 项目编号
	 * @return
	 * @throws Exception 
	 */
	@Override
	public int queryReqId(int bugId, int projectId) throws Exception {
		
		// Follows the chain bug, then case (fk_case_id), then scene (fk_scene_id), then
		// requirement (fk_req_id) with joins. It returns the first requirement id found, or 0 when
		// the chain is broken anywhere.
		int pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select fk_req_id from " + setDatabase(projectId)
					+ ".tc_req_scene tr");
			sql.append(" inner join " + setDatabase(projectId)
					+ ".allcase ac on tr.pk_id = ac.fk_scene_id and tr.project_id = ac.project_id");
			sql.append(" inner join " + setDatabase(projectId)
					+ ".bug_table bt on ac.pk_id = bt.fk_case_id and ac.project_id = bt.project_id");
			sql.append(" where bt.project_id = ? and id = ?");
			
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, bugId);
			rset = ps.executeQuery();
			if (rset.next()) {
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
	 * Follows the same bug-to-requirement chain as queryReqId, here as nested scalar subqueries.
	 * It returns the requirement id as text, and '0' when there is no row or when fk_req_id is
	 * NULL. If a subquery yields more than one row, the database rejects the statement.
	 */
	@Override
	public String getRequirementRqIdByBugId(int bugId, Integer projectId) throws SQLException {
		String rqId = "0";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			
			sql.append("select fk_req_id from ").append(DefaultSchema.getDatabase(
					projectId)).append(".tc_req_scene ");
			sql.append("where pk_id = (select fk_scene_id from "
					+ DefaultSchema.getDatabase(projectId) + ".allcase where pk_id = ");
			sql.append("(select fk_case_id from " + DefaultSchema.getDatabase(projectId)
					+ ".bug_table where id=?)").append(")");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, bugId);
			rset = ps.executeQuery();
			if (rset.next()) {
				rqId = rset.getString(1) != null ? rset.getString(1) : "0";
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

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugViewDAO#getRequirementRqIdByBugId(java.util.List, java.lang.Integer)
	 */
	@Override
	public void getRequirementRqIdByBugId(List<BugTable> bugList, Integer projectId) throws SQLException {
		// Runs the nested requirement lookup once per bug on one prepared statement and calls
		// setReqId. getInt reads a NULL fk_req_id as 0, the same value set when no row is found.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			
			sql.append("select fk_req_id from ").append(DefaultSchema.getDatabase(
					projectId)).append(".tc_req_scene ");
			sql.append("where pk_id = (select fk_scene_id from "
					+ DefaultSchema.getDatabase(projectId) + ".allcase where pk_id = ");
			sql.append("(select fk_case_id from " + DefaultSchema.getDatabase(projectId)
					+ ".bug_table where id=?)").append(")");
			ps = conn.prepareStatement(sql.toString());
			for (BugTable bt : bugList) {
				ps.setInt(1, bt.getId());
				rset = ps.executeQuery();
				if (rset.next()) {
					bt.setReqId(rset.getInt(1));
				} else {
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
	 * Reassigns a bug to a new handler and records a history row in one transaction. param needs
	 * bugId, handerId, projectId, username, date_modified, status and remark.
	 */
	@Override
	public void updateHandPerson(JSONObject param) throws SQLException {
		Integer bugId = param.getInt("bugId");
		Integer handerId = param.getInt("handerId");
		Integer projectId = param.getInt("projectId");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// 修改缺陷指派人
			String sql = "update " + DefaultSchema.getDatabase(projectId) + ".bug_table set handler_id = " + handerId + " where id = " + bugId;
			ps = conn.prepareStatement(sql);
			ps.execute();
			// 添加历史记录
			String updateHistory = "insert into " + DefaultSchema.getDatabase(projectId) + "." + "Bug_History_Remark(username,bug_id,date_modified,newStatus,remark,project_Id) values(?,?,?,?,?,?)";
			ps = conn.prepareStatement(updateHistory, PreparedStatement.RETURN_GENERATED_KEYS);
			ps.setString(1, param.getString("username"));
			ps.setInt(2, bugId);
			Timestamp nowTime = null;
			// If date_modified cannot be parsed, the history row gets the current time instead of
			// the request failing.
			try {
				nowTime = StringUtil.getFormatTimestamp(param.getString("date_modified"));
			} catch (ParseException e) {
				nowTime = StringUtil.getNow();
			}
			ps.setTimestamp(3, nowTime);
			ps.setString(4, param.getString("status"));
			ps.setString(5, param.getString("remark"));
			ps.setInt(6, projectId);
			ps.execute();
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
	 * Appends text to the bug's stored description. The text row is found through
	 * bug_table.bug_text_id in a subquery. If no bug matches bugId, nothing changes and no error
	 * is raised.
	 */
	public void addBugDescription(Integer bugId, String description, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update " + DefaultSchema.getDatabase(projectId) + ".bug_text_table set description = concat(description,?)"
					+ " where id = (select bug_text_id from " + DefaultSchema.getDatabase(projectId) + ".bug_table where id = ?)";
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

	@Override
	public Map<String, Integer> queryBugAttribute(Integer projectId)
			throws SQLException {
		
		return null;
	}

	@Override
	public String getBugFileInfo(int projectId, int bugId) throws Exception {
		
		return null;
	}

		/**
		 * Links a bug to a test case by storing caseId in fk_case_id. The table has no schema
		 * prefix, so it resolves against the connection's default schema. With auto-commit on, the
		 * update is committed at once, and true is returned even when no row matched.
		 */
		public boolean relationSave(Integer projectId, String caseId,
				Integer bugId) throws SQLException {
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			String sql = "update bug_table set fk_case_id = ? where id =? and project_id =?";
			try {
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(true);
				ps = conn.prepareStatement(sql);
				ps.setString(1, caseId);
				ps.setInt(2, bugId);
				ps.setInt(3, projectId);
				ps.executeUpdate();
			} finally {
				closeSession(null, ps, conn, session);
			}

			return true;
		}

    	
    	/****
    	 * 获取字段信息 
    	 * */
    	public JSONArray getFieldInfo(Integer projectId, Integer moduleId) throws SQLException{
    		// Lists the attributes of template moduleId with module_type 3 that are attached to
    		// projectId. The WHERE test on attp.projectId drops rows the LEFT JOIN left unmatched,
    		// so only attached attributes appear.
    		Session session = openSession();
    		Connection conn = session.connection();
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		JSONArray fieldArr = new JSONArray();
    		StringBuffer sql = new StringBuffer();
    		sql.append("SELECT att.id,att.Ab_Name,attp.column_seq,att.DefaultValue,att.Show_type FROM attribute att LEFT JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE att.templet_id=? and att.module_type = 3 and attp.projectId=?");
    		ps = conn.prepareStatement(sql.toString());
    		ps.setInt(1, moduleId);
    		ps.setInt(2, projectId);
    		rs = ps.executeQuery();
    		while(rs.next()){
    			JSONObject obj = new JSONObject();
    			obj.put("fieldId", rs.getInt(1));
    			obj.put("fieldName", rs.getString(2));
    			obj.put("fieldCol", rs.getInt(3));
    			// The default value string is split on ';' by getFieldValue into key/value
    			// pick-list entries.
    			obj.put("default_value", getFieldValue(rs.getString(4)));
    			obj.put("fieldType", rs.getInt(5));
    			fieldArr.add(obj);
    		}
    		closeSession(rs, ps, conn, session);
    		return fieldArr;
    	}
    	
    	/**
		 *获取用户导出配置信息
		 * 
		 */
		public JSONArray getOutConfig(Integer projectId, int type)throws SQLException {
			// Returns the stored export column configuration for a project and module type, parsed
			// from JSON text. With no row, the result is an empty array. Errors are only logged,
			// and the array built so far is returned.
			JSONArray returnJson = new JSONArray();
			Session session = this.openSession();
			Connection conn = session.connection();
			java.sql.PreparedStatement ps = null;
			java.sql.ResultSet rs = null;
			String sql = "select attributeValue from outconfig_table where projectId = "
					+ projectId + " and moduleType = " + type;
			try {
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				if (rs.next()) {
					String str = rs.getString(1);
					 returnJson = JSONArray.fromObject(str);
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return returnJson;
		}
		
		/**
	     * 生成缺省字段
	     * @param projectId
	     * @return
	     */
	    public JSONArray getDefaultField(int projectId){
	       
	    	// Builds the field list without language text. Names are left empty, column names
	    	// carry the b. alias, and pick lists come from tables without a schema prefix. It also
	    	// adds a third user list for duplicate_id and a deadline date field. SQL errors are
	    	// logged, and the entries built up to that point are returned.
	    	JSONArray returnObj = new JSONArray();
	    	//缺陷名称
	    	JSONObject bugName = new JSONObject();
	        String value = "";
	        bugName.put("name", value);
	        bugName.put("type", 1);
	        bugName.put("column_name", "b.alias");
	        
	        returnObj.add(bugName);
	        
	        //缺陷ID
	        JSONObject bugId = new JSONObject();
	        bugId.put("name", "ID");
	        bugId.put("type", 1);
	        bugId.put("column_name", "b.id");
	        
	        returnObj.add(bugId);
			//提交日期	
			JSONObject  dateSubmitted = new JSONObject();
			value = "";
	     	dateSubmitted.put("name", value);
	     	dateSubmitted.put("type", 2);
	     	dateSubmitted.put("column_name", "b.date_submitted");
	     	
	     	returnObj.add(dateSubmitted);
	     	
	     	//最后修改日期
	     	JSONObject  lastUpdated = new JSONObject();
	     	value = "";
	     	lastUpdated.put("name", value);
	     	lastUpdated.put("type", 2);
	     	lastUpdated.put("column_name", "b.last_updated");
	     	
	     	returnObj.add(lastUpdated);
			
			Session session = openSession();
			Connection conn = session.connection();
			PreparedStatement ps = null;
			ResultSet rs = null;
	     	//严重性
			JSONObject severity_field = new JSONObject();
			JSONObject severity_value = null;
			JSONArray severity_value_arr = new JSONArray();
			String sql = "SELECT plname,tx_value,tx_desc from tx_pklistmemo where plname = 'bug_table_severity'";
			try {
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				value = "";
				severity_field.put("name", value);
				severity_field.put("type", "3");
				while(rs.next()){
					severity_value = new JSONObject();
					severity_value.put("key", rs.getString("tx_desc"));
					severity_value.put("value", rs.getString("tx_value"));
					severity_value_arr.add(severity_value);
				}
				severity_field.put("value", severity_value_arr);
				severity_field.put("column_name", "b.severity");
				
				returnObj.add(severity_field);
				ps.close();
				rs.close();
				
		     	//优先级
				JSONObject priority_field = new JSONObject();
				JSONObject priority_value = null;
				JSONArray priority_value_arr = new JSONArray();
				String priority_sql = "SELECT plname,tx_value,tx_desc from tx_pklistmemo where plname = 'bug_table_priority'";
				ps = conn.prepareStatement(priority_sql);
				rs = ps.executeQuery();
				value = "";
		     	priority_field.put("name", value);
		     	priority_field.put("type", "3");
				while(rs.next()){
					priority_value = new JSONObject();
					priority_value.put("key", rs.getString("tx_desc"));
					priority_value.put("value", rs.getString("tx_value"));
					priority_value_arr.add(priority_value);
				}
				priority_field.put("value", priority_value_arr);
				priority_field.put("column_name", "b.priority");
				
				returnObj.add(priority_field);
				ps.close();
				rs.close();
				
		     	//状态
				JSONObject status_field = new JSONObject();
				JSONObject status_value = null;
				JSONArray status_value_arr = new JSONArray();
				String status_sql = "SELECT plname,tx_value,tx_desc from  tx_pklistmemo where plname = 'bug_table_status'";
				ps = conn.prepareStatement(status_sql);
				rs = ps.executeQuery();
				value = "";
		     	status_field.put("name", value);
		     	status_field.put("type", "3");
				while(rs.next()){
					status_value = new JSONObject();
					status_value.put("key", rs.getString("tx_desc"));
					status_value.put("value", rs.getString("tx_value"));
					status_value_arr.add(status_value);
				}
				status_field.put("value", status_value_arr);
				status_field.put("column_name", "b.status");
				
				returnObj.add(status_field);
				ps.close();
				rs.close();
				
		     	
		     	//类别
				JSONObject category_Field = new JSONObject();
				JSONObject category_value = new JSONObject();
				JSONArray category_value_arr = new JSONArray();
				String category_sql = "select category_id, user_id, category from project_category_table where project_id = ?";
				ps = conn.prepareStatement(category_sql);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				value = "";
		     	category_Field.put("name", value);
		     	category_Field.put("type", "3");
		     	value = "";
		     	category_value.put("key", value);
		     	value = "";
		     	category_value.put("value", value);
				category_value_arr.add(category_value);
				while(rs.next()){
					category_value = new JSONObject();
					category_value.put("key", rs.getString("category"));
					category_value.put("value", rs.getString("category"));
					category_value_arr.add(category_value);
				}
				category_Field.put("value", category_value_arr);
				category_Field.put("column_name", "b.category");
				
				returnObj.add(category_Field);
				ps.close();
				rs.close();
				
		     	//提交人	
				//转给谁
				//修复人
				JSONObject sub_user = new JSONObject();
				JSONObject tre_user = new JSONObject();
				JSONObject update_user = new JSONObject();
				JSONObject user_value = null;
				JSONArray user_value_arr = new JSONArray();
				// Members are users who hold any role in the project. projectId is an int, so it
				// is embedded as a number. Each entry has login_id as key and user id as value.
				String user_sql = "SELECT DISTINCT(s.id),s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager from sys_user_role r LEFT JOIN sys_user s ON r.user_id =s.id where r.project_id = "+projectId+" GROUP BY id";
				ps = conn.prepareStatement(user_sql);
				rs = ps.executeQuery(); 
				value = "";
		     	sub_user.put("name", value);
		     	sub_user.put("type", "3");
		     	value = "";
				tre_user.put("name", value);
				tre_user.put("type", "3");
				update_user.put("name", "修复人");
				update_user.put("type", "3");
				
				while(rs.next()){
					user_value = new JSONObject();
					user_value.put("key", rs.getString(2));
					user_value.put("value", rs.getString(1));
					user_value_arr.add(user_value);
				}
				sub_user.put("value", user_value_arr);
				sub_user.put("column_name", "b.reporter_id");
				tre_user.put("value", user_value_arr);
				tre_user.put("column_name", "b.handler_id");
				update_user.put("value", user_value_arr);
				update_user.put("column_name", "b.duplicate_id");
				
				returnObj.add(sub_user);
				returnObj.add(tre_user);
				returnObj.add(update_user);
				
				 //最后期限
		     	JSONObject  lastDeadline = new JSONObject();
		     	lastDeadline.put("name", "最后期限");
		     	lastDeadline.put("type", 2);
		     	lastDeadline.put("column_name", "b.deadline");
		     	
		     	returnObj.add(lastDeadline);
				
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}finally{
				closeSession(rs,ps,conn, session);
			}
	    	
			return returnObj;
	    } 

	    
    	/**关联需求查询计划**/
		public List<TestPlan> queryVersion(JSONObject param) throws
		SQLException {
			// Returns the planType 1 testplan rows of the project ordered by tier, copying only
			// pk_id and name into each TestPlan. Errors are logged, and the list gathered so far
			// is returned.
			int projectId = param.getInt("projectId");
		    Session session = null;
			Connection conn = null;
		  	PreparedStatement ps = null;
		    ResultSet rs = null;
		    List<TestPlan> list = new ArrayList<TestPlan>();
		  try {
		    session = openSession();
		    conn = session.connection();
		    StringBuffer sql = new StringBuffer();
		    sql.append("select t1.pk_id,t1.name,t1.tier,t1.planType from testplan t1 where t1.planType=1 and t1.project_id =? order by tier");
		    ps = conn.prepareStatement(sql.toString());
		    ps.setInt(1, projectId);
		    rs = ps.executeQuery();
		    while(rs.next()){
		    TestPlan tplan = new TestPlan();
		    tplan.setPkId(rs.getInt(1));
		    tplan.setPlanName(rs.getString(2));
		    list.add(tplan);
		    }
		    }catch (Exception e) {
		    log.error(e.getMessage());
		    conn.rollback();
		    log.error(e.getMessage());
		    log.error(e.getMessage());
		    e.printStackTrace();
		    }finally {
		    closeSession(rs, ps, conn, session);
		    }
		    return list;
		    }

        /**
	     * 通过缺陷ID查询出用例ID
	     * @param bugList
	     * @param projectId
	     */
        public void getCaseIdByBugId(List<BugTable> bugList,Integer projectId) {
     		// Sets caseId on each bug to the linked allcase pk_id as text, or '0' when fk_case_id
     		// points to no case. An error is logged, and bugs after the failing one keep their
     		// earlier caseId.
     		Session session = null;
    		Connection conn = null;
           	PreparedStatement ps = null;
           	ResultSet rset = null;
           	try {
           		session = openSession();
           		conn = session.connection();
           		String sql = "select a.pk_id from allcase a inner join bug_table b on a.pk_id = b.fk_case_id where b.id = ? and b.project_id = ?";
           		ps = conn.prepareStatement(sql);
           		for(BugTable bt : bugList){
           			ps.setInt(1, bt.getId());
           			ps.setInt(2, projectId);
                    rset = ps.executeQuery();
	           	    if(rset.next()){
	           	    	bt.setCaseId(rset.getString(1));
           			}else{
           				bt.setCaseId("0");
           			}
           		}
           	}catch (Exception e) {
           		log.error(e.getMessage());
           		log.error(e.getMessage());
           		e.printStackTrace();
           	}finally {
           		closeSession(rset, ps, conn, session);
           		}
           	
	    }
        
        /**关联需求查询计划**/
		public List<TestPlan> queryPlanByVersionId(JSONObject param) throws
		SQLException {
			// Looks up the tier of the planType 1 plan with the given id, then returns the
			// planType 2 plans whose tier is that tier followed by exactly three characters.
			int projectId = param.getInt("projectId");
			int pkId = param.getInt("id");
			String tier = "";
		    Session session = null;
			Connection conn = null;
		  	PreparedStatement ps = null;
		    ResultSet rs = null;
		    List<TestPlan> list = new ArrayList<TestPlan>();
		  try {
		    session = openSession();
		    conn = session.connection();
		    String sql = "select t1.tier from testplan t1 where t1.planType=1 and t1.project_id =? and pk_id=?";
		    ps = conn.prepareStatement(sql.toString());
		    ps.setInt(1, projectId);
		    ps.setInt(2, pkId);
		    rs = ps.executeQuery();
		    while(rs.next()){
		    	tier = rs.getString(1);
		    }
		    // Each '_' in LIKE matches exactly one character. Example: tier '001' matches '001002'
		    // but not '001002003'. If no plan matched, tier stays '' and the pattern matches any
		    // three-character tier.
		    sql = "select t1.pk_id,t1.name from testplan t1 where t1.planType=2 and t1.project_id =? and tier like '"+tier+"___'";
		    ps = conn.prepareStatement(sql.toString());
		    ps.setInt(1, projectId);
		    rs = ps.executeQuery();
		    while(rs.next()){
		    TestPlan tplan = new TestPlan();
		    tplan.setPkId(rs.getInt(1));
		    tplan.setPlanName(rs.getString(2));
		    list.add(tplan);
		    }
		    }catch (Exception e) {
		    log.error(e.getMessage());
		    conn.rollback();
		    log.error(e.getMessage());
		    log.error(e.getMessage());
		    e.printStackTrace();
		    }finally {
		    closeSession(rs, ps, conn, session);
		    }
		    return list;
		    }

		/**关联需求查询版本**/
		public List<TestPlan> queryCycleByPlanId(JSONObject param) throws
		SQLException {
			// Returns the plan_cycle rows of one plan as TestPlan objects that carry only id and
			// name. Errors are logged, and the list gathered so far is returned.
			int projectId = param.getInt("projectId");
			int planId = param.getInt("id");
			String tier = "";
		    Session session = null;
			Connection conn = null;
		  	PreparedStatement ps = null;
		    ResultSet rs = null;
		    List<TestPlan> list = new ArrayList<TestPlan>();
		  try {
		    session = openSession();
		    conn = session.connection();
		    String sql = "select t1.pk_id,t1.name from plan_cycle t1 where t1.Plan_Id=?";
		    ps = conn.prepareStatement(sql.toString());
		    ps.setInt(1, planId);
		    rs = ps.executeQuery();
		    while(rs.next()){
		    TestPlan tplan = new TestPlan();
		    tplan.setPkId(rs.getInt(1));
		    tplan.setPlanName(rs.getString(2));
		    list.add(tplan);
		    }
		    }catch (Exception e) {
		    log.error(e.getMessage());
		    conn.rollback();
		    log.error(e.getMessage());
		    log.error(e.getMessage());
		    e.printStackTrace();
		    }finally {
		    closeSession(rs, ps, conn, session);
		    }
		    return list;
		}
        
		/**
		 *bug页面，点击评论，记录评论 
		 */
		public String addBugDescription(Integer bugId, String description,
				Integer projectId, String userName,String status) throws SQLException {
			// Records a comment as a history row with the given status and then stamps the bug's
			// last_updated, both in one transaction. It returns the time text written to
			// date_modified.
			Session session = null;
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String dateTime = StringUtil.getNow1();

			try {
				session = openSession();
				conn = session.connection();
				// 内部更新各表语句
				conn.setAutoCommit(false);
				String sql = "insert into bug_history_remark(username,bug_id,date_modified,newStatus,remark,project_Id) values(?,?,?,?,?,?)";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, userName);
				stmt.setInt(2, bugId);
				stmt.setString(3, dateTime);
				stmt.setString(4, status);
				stmt.setString(5, description);
				stmt.setInt(6, projectId);
				stmt.execute();
				
				//更新最新修改更新时间
				sql = "update bug_table set last_updated=? where id=? and project_id=?";
				stmt = conn.prepareStatement(sql);
				stmt.setTimestamp(1, StringUtil.getNow());
				stmt.setInt(2,bugId);
				stmt.setInt(3, projectId);
				stmt.execute();
				
				conn.commit();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				conn.rollback();
				log.error(e.getMessage());
				throw e;
			} finally {
				closeSession(rs, stmt, conn, session);
			}
			return dateTime;
		}

		/**
		 *保存缺陷列表用户的列表顺序设置属性列表 
		 * @param projectId
		 * @param userId
		 * @throws SQLException 
		 */
		public int saveColumnConfig(String str, Integer projectId,
				Integer userId) throws SQLException {
			// Replaces the user's column layout for the project. The old row is deleted and str is
			// inserted unless it is empty, both in one commit. The user id is stored as text in
			// username. Returns 0 on success and 1 after rolling back on any error.
			Session session = null;
			Connection conn = null;
			PreparedStatement stmt = null;
			String sqldel = "delete from user_data_condition where project_id = ? and username = ?";
			String sqlins = "insert into user_data_condition(project_id,username,module_field) values (?,?,?)";
			try {
				session = openSession();
				conn = session.connection();
				// 内部更新各表语句
				conn.setAutoCommit(false);
				//删除配置
				stmt = conn.prepareStatement(sqldel);
				stmt.setInt(1, projectId);
				stmt.setString(2, String.valueOf(userId));
				stmt.executeUpdate();
				
				//新增配置
				if (str.length() > 0) {
					// An empty str leaves the user with no row, so getColumnConfig then returns
					// ''.
					stmt = conn.prepareStatement(sqlins);
					stmt.setInt(1, projectId);
					stmt.setString(2, String.valueOf(userId));
					stmt.setString(3, str);
					stmt.executeUpdate();
				}

				conn.commit();
			} catch (Exception e) {
				log.error(e.getMessage());
				conn.rollback();
				log.error(e.getMessage());
				e.printStackTrace();
				return 1;
			} finally {
				closeSession(null, stmt, conn, session);
			}
			return 0;
		}

		/**
		 *获取缺陷列表用户的列表顺序设置属性列表 
		 */
		public String getColumnConfig(Integer projectId, Integer userId)
				throws SQLException {
			// Returns module_field of the first matching row, or '' when the user has saved
			// nothing. The finally block still closes everything after the return value is
			// computed.
			Session session = null;
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sql = "select module_field from user_data_condition where project_id = ? and username =?";
			try {
				session = openSession();
				conn = session.connection();
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, projectId);
				stmt.setString(2, String.valueOf(userId));
				rs = stmt.executeQuery();
				if (rs.next()) {
					return rs.getString(1);
				} else {
					return "";
				}
			} finally {
				closeSession(rs, stmt, conn, session);
			}
		}

		/**
		 *更新bug状态
		 */
		public Integer updateBugState(Integer projectId, Integer userId,
				Integer statusId, Integer bugId, Vector<Integer> nextActivities,JSONObject param
				) throws SQLException {
			// Moves one bug to statusId in a single transaction. It resets the listed next
			// activities, updates the bug, marks one activity as passed and appends a history row
			// built from param. Returns 0 after commit and 1 after rollback.
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				session = openSession();
				conn = session.connection();
				// 关闭该连接的自动提交
				conn.setAutoCommit(false);
				StringBuffer sb = new StringBuffer();
				// Example: activities 4 and 6 give 'id in (4,6)'. An empty vector skips the reset.
				for (Integer actId : nextActivities) {
					if (sb.length() > 0)
						sb.append(",");
					sb.append(actId);
				}
				String act = "";
				if (sb.length() > 0) {

					act = "update activity set userref =0 ,ispassed = 0 where workflowid = ? and id in ("
							+ sb.toString() + ")";
					ps = conn.prepareStatement(act);			
					// The bug id is bound as the workflowid of the activity rows, in this
					// statement and in the passed-activity update.
					ps.setInt(1, bugId);
					ps.executeUpdate();
				}
				act = "update activity set userref =? ,ispassed = 1 where workflowid = ? and id = ?";
				// status and sponsorship_total both receive statusId, and last_updated gets the
				// current time.
				String bug = "update bug_table set status = ? ,sponsorship_total = ?,last_updated=? where id = ?";
				// 更新bugtable
				ps = conn.prepareStatement(bug);
				ps.setInt(1, statusId);
				ps.setInt(2, statusId);
				ps.setTimestamp(3, StringUtil.getNow());
				ps.setInt(4, bugId);
				ps.executeUpdate();
				// 更新活动状态
				ps = conn.prepareStatement(act);
				ps.setInt(1, userId);
				ps.setInt(2, bugId);
				// The activity marked as passed is the one whose id equals the new status id.
				ps.setInt(3, statusId);
				ps.executeUpdate();

				String updateHistory = "insert into Bug_History_Remark(username,bug_id,date_modified,newStatus,remark,project_Id) values(?,?,?,?,?,?)";
				ps = conn.prepareStatement(updateHistory, Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, param.getString("username"));
				ps.setInt(2, bugId);
				ps.setString(3, param.getString("date_modified"));
				ps.setString(4, param.getString("status"));
				ps.setString(5, param.getString("remark"));
				ps.setInt(6, projectId);
				ps.executeUpdate();
				conn.commit();

				
				
			} catch (Exception e) {
				log.error(e.getMessage());
				conn.rollback();
				log.error(e.getMessage());
				e.printStackTrace();
				return 1;
			} finally {
				closeSession(null, ps, conn, session);
			}
			return 0;
		}

		/**
	     * bug 同步版本测试中心 且查询版本失败的bug(或者未向版本同步的bug)列表
	     * @return
	     * @throws SQLException 
	     */
	    public List<BugTable> getSendFailedBugList(JSONObject param,Integer projectId) throws SQLException{
	    	// Lists up to 100 of the newest bugs of param's project. state must be '0' (version
	    	// set to something other than '', '0' or '-1') or '1' (version '-1').
	    	List<BugTable> list = new ArrayList<BugTable>();
	    	String state = param.getString("state");  //  0 为查询失败的列表   1为查询未同步的列表
	    	
	    	Session session = null;
	    	Connection conn = null;
	    	Statement stmt = null;
        	ResultSet rset = null;
	    	StringBuffer sql = new StringBuffer();
	    	sql.append("select bug_new_id,alias,version,status,id from bug_table b where project_id = ").append(param.getInt("projectId"));
	    	sql.append(" and");
	    	
	    	if("0".equals(state)){
	    		sql.append(" version<>'' and version<>'0' and version<>'-1' order by id desc limit 100");
	    	}else if("1".equals(state)){
	    		sql.append(" version='-1' order by id desc limit 100");
	    	}
	    	try{
	        	session = openSession();
	        	conn = session.connection();
	        	stmt = conn.createStatement();
	        	rset = stmt.executeQuery(sql.toString());
	        	
	        	while(rset.next()){
	        		BugTable bt = new BugTable();
	        		bt.setBugnewid(rset.getInt(1));
	        		bt.setAlias(rset.getString(2));
	        		bt.setVersion(rset.getString(3));
	        		bt.setStatus(rset.getShort("status"));
	        		bt.setId(rset.getInt("id"));	        		
	        		list.add(bt);
	        	}
	    	} finally{
	    		closeSession(rset, stmt, conn, session);
	    	}   	
	    	
	    	return list;
	    }
	    
	    /***
	     * 导入bug，查询的bug
	     * @param idArr
	     * @param projectId
	     * @return
	     */
        public JSONArray loadBug(String[] idArr,String projectId){
    		// Returns JSON for the listed bug ids of a project, with reporter and handler display
    		// names joined from sys_user. SQL errors are logged, and the array gathered so far is
    		// returned.
    		Session session = openSession();
        	Connection conn = session.connection();
        	PreparedStatement pstmt = null;
        	ResultSet rSet = null;
        	String sql = "select bt.id,bt.alias,bt.priority,bt.severity,bt.status,bt.date_submitted,bt.last_updated,su.user_name as createName,ssu.user_name as confirmName " +
        			"from bug_table bt left JOIN sys_user su on bt.reporter_id = su.id left join sys_user ssu on bt.handler_id = ssu.id where bt.project_id = " + projectId;
        	String str = "";
        	JSONArray jsonArray = new JSONArray();
        	try{
        		// Example: ids {3,8} give ' and ( bt.id= 3 or bt.id = 8)'. The closing parenthesis
        		// is added after the loop.
        		if(idArr!=null){
       		    for(String reqId : idArr){
       		    	if (!"".equals(str)) {
       		    		str +=" or bt.id = "+reqId;
       		    	} else {
       		    		str +=" and ( bt.id= "+reqId;
       		    	}
       		    }
        		}
       		    str +=")";
       		    sql+=str;
       		    pstmt = conn.prepareStatement(sql);
       		    rSet = pstmt.executeQuery();
       		    while(rSet.next()){
       		    	JSONObject json = new JSONObject();
       		    	json.put("id", rSet.getString("id"));
       		    	json.put("alias", rSet.getString("alias"));
       		    	json.put("status", rSet.getString("status"));
       		    	json.put("severity", rSet.getString("severity"));
       		    	json.put("priority", rSet.getString("priority"));
       		    	// Both dates are cut to their first 19 characters, the date and seconds part
       		    	// of the driver's text.
       		    	json.put("date_submitted", rSet.getString("date_submitted").substring(0,19));
       		    	json.put("last_updated", rSet.getString("last_updated").substring(0,19));
       		    	json.put("createName", rSet.getString("createName"));
       		    	json.put("confirmName", rSet.getString("confirmName"));
       		    	jsonArray.add(json);
       		    }
        	}catch(SQLException e){
        		log.error(e.getMessage());
        		log.error(e.getMessage());
        		e.printStackTrace();
        	}finally{
        		closeSession(rSet, pstmt, conn, session);
        	}
        	
        	return jsonArray;
        }
        
		/**
		 * 获取类别有哪些可分配人员
		 */
		public JSONArray loadCategoryInfoByCateId(int categoryId, int projectId) throws SQLException {
			// 查询子类别及其角色ID，存入MAP
			
			Session session = null;
			// For each child category of categoryId, records its role_id. It then reads the
			// grandchildren under those children and groups their user_id and category name by the
			// child's role. Children that share a role pool their grandchildren into one list. The
			// result has one {roleId, userList} object per role, in HashMap key order.
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			Map<Integer,Integer> cateRoleMap = new HashMap<Integer,Integer>();
			Map<Integer, String> categories = new HashMap<Integer, String>();
			Map<Integer,JSONArray> roleUserArrMap = new HashMap<Integer,JSONArray>();
			JSONArray roleUserListArr = new JSONArray();
			String sql = "SELECT category_id,category,role_id FROM project_category_table WHERE parent_id=? and project_id=?";
			try {
				session = openSession();
				conn = session.connection();
				ps = conn.prepareStatement(sql);
				ps.setInt(1,categoryId);
				ps.setInt(2,projectId);
				rs = ps.executeQuery();
				String sqlStr = "SELECT parent_id,user_id,category FROM project_category_table WHERE project_id=? AND parent_id in (";
				while(rs.next()){
					cateRoleMap.put(rs.getInt("category_id"),rs.getInt("role_id"));
					sqlStr+=rs.getInt("category_id")+",";
				}
				// The trailing comma is removed from the IN list before the empty check. With no
				// children, the empty check returns an empty array and the trimmed text is never
				// run.
				sqlStr = sqlStr.substring(0,sqlStr.length()-1)+")";
				if(cateRoleMap.size()<=0){
					return roleUserListArr;
				}else{
					ps = conn.prepareStatement(sqlStr);
					ps.setInt(1,projectId);
					rs = ps.executeQuery();
					while (rs.next()){
						// The second query's parent_id is always one of the children read above,
						// so it finds that child's role. A role seen for the first time gets a new
						// array; later rows append to it.
						if(cateRoleMap.containsKey(rs.getInt("parent_id"))){
							int roleId = cateRoleMap.get(rs.getInt("parent_id"));
							if(!roleUserArrMap.containsKey(roleId)){
								JSONArray userArray = new JSONArray();
								JSONObject userObj = new JSONObject();
								userObj.put("userId",rs.getInt("user_id"));
								userObj.put("userName",rs.getString("category"));
								userArray.add(userObj);
								roleUserArrMap.put(roleId,userArray);
							}else {
								JSONObject userObj = new JSONObject();
								userObj.put("userId",rs.getInt("user_id"));
								userObj.put("userName",rs.getString("category"));
								roleUserArrMap.get(roleId).add(userObj);
							}
						}
					}
					if(roleUserArrMap.size()<=0){
						return roleUserListArr;
					}else {
						for (Iterator<Integer> it =roleUserArrMap.keySet().iterator();it.hasNext();){
							JSONObject json = new JSONObject();
							int roleId = it.next();
							JSONArray jsonArr = roleUserArrMap.get(roleId);
							json.put("roleId",roleId);
							json.put("userList",jsonArr);
							roleUserListArr.add(json);
						}
					}
					return  roleUserListArr;
				}
			}finally {
				closeSession(rs, ps, conn, session);
			}
		}
		
		/****
		 * 数量统计
		 * @param queryStr
		 * @param proList
		 * @return
		 */
    	public Map<Integer,Map<String,JSONObject>> getAllBug(String queryStr,List<ProjectTable> proList) {
			// Counts bugs per project by status, by priority and by severity, in three grouped
			// queries. The result maps projectId to 'status', 'priority' and 'severity', each
			// holding a JSONObject of 'count<value>' to number. proList limits the projects, with
			// no limit when it is empty. queryStr is added as a raw extra condition. SQL errors
			// are logged, and what has been built is returned.
			Session session = null;
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rset = null;
			StringBuffer sql = new StringBuffer("select project_id, status,count(id) num from bug_table where 1=1 ");
			StringBuffer sb = new StringBuffer();
			
			for (ProjectTable bean : proList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" project_id = ").append(bean.getId());
			}
			if (sb.length() > 0) {
				sql.append(" and (").append(sb).append(")");
			}
			if (queryStr.length() > 0) {
				sql.append(" and ").append(queryStr);
			}
			sql.append(" GROUP BY project_id,`status` ORDER BY project_id,`status` ");
			Map<Integer,Map<String,JSONObject>> map = new HashMap<Integer,Map<String,JSONObject>>();
			Map<String,JSONObject> proper = null;
			JSONObject bean = null;
			try {
				session = openSession();
				conn = session.connection();
				int projectId = 0;
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					// Rows come ordered by project, so a project_id change stores the previous
					// JSONObject and starts a new one. Example: rows (1, status 2, 3), (1, 5, 2),
					// (4, 2, 5) store project 1 as {count2:3, count5:2} when project 4 arrives.
					if (rset.getInt("project_id") != projectId) {
						if (projectId != 0) {
							proper = new HashMap<String,JSONObject>();
							proper.put("status", bean);
							map.put(projectId, proper);
						}
						bean = new JSONObject();
					}
					projectId = rset.getInt("project_id");
					
					bean.put(new StringBuilder("count").append(rset.getString("status")).toString(), rset.getInt("num"));
				}
				// The last project's object is stored after the loop, because no later change of
				// project triggers the store for it.
				if (bean != null) {
					proper = new HashMap<String,JSONObject>();
					proper.put("status", bean);
					map.put(projectId, proper);
				}
				rset.close();
				pstmt.close();
		
				// The SQL buffer is cleared and rebuilt. sb, the project id list, is reused as it
				// is.
				sql.delete(0, sql.length());
				sql.append("select project_id,priority ,count(id) num from bug_table where 1= 1");
				if (sb.length() > 0) {
					sql.append(" and (").append(sb).append(")");
				}

				if (queryStr.length() > 0) {
					sql.append(" and ").append(queryStr);
				}
				sql.append(" GROUP BY project_id,priority ORDER BY project_id,priority");

				projectId = 0;
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (rset.getInt("project_id") != projectId) {
						if (projectId != 0) {
							// Later groupings merge into the per-project maps made by earlier
							// ones. A new inner map is created only for a project not seen before.
							if (map.containsKey(projectId)) {
								proper = map.get(projectId);
							} else {
								proper = new HashMap<String,JSONObject>();
							}
							proper.put("priority", bean);
							map.put(projectId, proper);
						}
						bean = new JSONObject();
					}
					projectId = rset.getInt("project_id");
					
					bean.put(new StringBuilder("count").append(rset.getString("priority")).toString(), rset.getInt("num"));
				}
				if (bean != null) {
					if (map.containsKey(projectId)) {
						proper = map.get(projectId);
					} else {
						proper = new HashMap<String,JSONObject>();
					}
					proper.put("priority", bean);
					map.put(projectId, proper);
				}
		
				rset.close();
				pstmt.close();

				sql.delete(0, sql.length());
				sql.append("select project_id,severity ,count(id) num from bug_table where 1= 1");
				if (sb.length() > 0) {
					sql.append(" and (").append(sb).append(")");
				}
				if (queryStr.length() > 0) {
					sql.append(" and ").append(queryStr);
				}
				sql.append(" GROUP BY project_id,severity ORDER BY project_id,severity");
				projectId = 0;
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (rset.getInt("project_id") != projectId) {
						if (projectId != 0) {
							if (map.containsKey(projectId)) {
								proper = map.get(projectId);
							} else {
								proper = new HashMap<String,JSONObject>();
							}
							proper.put("severity", bean);
							map.put(projectId, proper);
						}
						bean = new JSONObject();
					}
					projectId = rset.getInt("project_id");
					
					bean.put(new StringBuilder("count").append(rset.getString("severity")).toString(), rset.getInt("num"));
				}
				if (bean != null) {
					if (map.containsKey(projectId)) {
						proper = map.get(projectId);
					} else {
						proper = new HashMap<String,JSONObject>();
					}
					proper.put("severity", bean);
					map.put(projectId, proper);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				closeSession(rset, pstmt, conn, session);
			}
			return map;
		}
    	
		
		/****
		 * 各模块缺陷总数统计
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray loadModuleBug(int projectId) throws SQLException {
			// Counts every bug of the project per category_id in Java and emits one entry per
			// module from getProjectModule. That map includes id 0, so bugs with category_id 0 or
			// NULL (getInt reads NULL as 0) are reported there. Modules without bugs show 0, and
			// categories missing from the map are not reported.
			JSONArray moduleBugArr = new JSONArray();
			Map<Integer, Integer> moduleBugCount = new HashMap<>();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT id,alias,`status`,category_id,category from bug_table WHERE project_id=?";
		    try {
		    	session = openSession();
			    conn = session.connection();
			    Map<Integer, String> projectModuleMap = getProjectModule(conn, projectId);
			    ps = conn.prepareStatement(sql);
			    ps.setInt(1, projectId);
			    rs = ps.executeQuery();
			    while (rs.next()) {
			    	if (moduleBugCount.containsKey(rs.getInt("category_id"))) {
			    		moduleBugCount.put(rs.getInt("category_id"), moduleBugCount.get(rs.getInt("category_id")) + 1);
				    } else {
				    	moduleBugCount.put(rs.getInt("category_id"), 1);
				    }
				}
			    for (Map.Entry<Integer, String> entry : projectModuleMap.entrySet()) {
			    	JSONObject moduleBugObj = new JSONObject();
			    	moduleBugObj.put("moduleId", entry.getKey());
			    	moduleBugObj.put("moduleName", entry.getValue());
			    	if (moduleBugCount.containsKey(entry.getKey()))
			    		moduleBugObj.put("bugCount", moduleBugCount.get(entry.getKey()));
			    	else
			    		moduleBugObj.put("bugCount", 0);
			    	moduleBugArr.add(moduleBugObj);
			    }
		    } finally {
		    	closeSession(rs, ps, conn, session);
		    }
			return moduleBugArr;
		}
		
		/****
		 * 各模块未关闭缺陷总数统计
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray loadModuleBugNotClose(int projectId) throws SQLException {
			// Counts per module the same way as loadModuleBug, limited to status other than 8. SQL
			// errors are logged and rethrown.
			JSONArray moduleBugNotCloseArr = new JSONArray();
			Map<Integer, Integer> moduleBugCount = new HashMap<>();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT id,alias,`status`,category_id,category from bug_table WHERE project_id=? AND `status`!=8";
		    try {
		    	session = openSession();
			    conn = session.connection();
			    Map<Integer, String> projectModuleMap = getProjectModule(conn, projectId);
			    ps = conn.prepareStatement(sql);
			    ps.setInt(1, projectId);
			    rs = ps.executeQuery();
			    while (rs.next()) {
			    	if (moduleBugCount.containsKey(rs.getInt("category_id"))) {
			    		moduleBugCount.put(rs.getInt("category_id"), moduleBugCount.get(rs.getInt("category_id")) + 1);
				    } else {
				    	moduleBugCount.put(rs.getInt("category_id"), 1);
				    }
				}
			    for (Map.Entry<Integer, String> entry : projectModuleMap.entrySet()) {
			    	JSONObject moduleBugObj = new JSONObject();
			    	moduleBugObj.put("moduleId", entry.getKey());
			    	moduleBugObj.put("moduleName", entry.getValue());
			    	if (moduleBugCount.containsKey(entry.getKey()))
			    		moduleBugObj.put("bugCount", moduleBugCount.get(entry.getKey()));
			    	else
			    		moduleBugObj.put("bugCount", 0);
			    	moduleBugNotCloseArr.add(moduleBugObj);
			    }
		    } catch (SQLException e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				throw e;
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return moduleBugNotCloseArr;
		}

		/****
		 * 各模块缺陷特征缺陷数量
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray loadModuleCateBugs(int projectId) throws SQLException {
			// Builds a matrix of module by severity. Bugs are counted per 'categoryId-severity'
			// key. Each module then gets cateName<i> and bugCount<i> for every entry of the
			// severity pick list, plus cateCount and cateNameArr.
			JSONArray moduleCateBugArr = new JSONArray();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			Map<String, Integer> modulCateBugIds = new HashMap<>();
			try {
				session = openSession();
			    conn = session.connection();
			    String sql = "SELECT id,alias,severity,category_id,category FROM bug_table WHERE project_id=?";
			    ps = conn.prepareStatement(sql);
			    ps.setInt(1, projectId);
			    rs = ps.executeQuery();
			    Map<Integer, String> bugCateMapTest = getProjectCategory(conn);
			    Map<Integer, String> moduleMapTest = getProjectModule(conn,projectId);
			    while (rs.next()) {
			    	// Example: key '3-2' counts the bugs in category 3 with severity 2. It is
			    	// looked up later as module 3 against pick-list index 2.
			    	String moduleCateId = rs.getInt("category_id") + "-" + rs.getInt("severity");
			    	if (modulCateBugIds.containsKey(moduleCateId)) {
			    		modulCateBugIds.put(moduleCateId, modulCateBugIds.get(moduleCateId) + 1);
				    } else {
				    	modulCateBugIds.put(moduleCateId, 1);
				    }
			    }
			    for (Map.Entry<Integer, String> entry : moduleMapTest.entrySet()) {
			    	JSONObject moduleJson = new JSONObject();
			    	moduleJson.put("moduleName", entry.getValue());
			    	moduleJson.put("cateCount", bugCateMapTest.size());
			    	JSONArray cateNameArr = new JSONArray();
			    	int i = 0;
			    	// i follows the HashMap iteration order of the severity map. That order is the
			    	// same for every module in one call, so index i names the same severity in
			    	// every row.
			    	for (Map.Entry<Integer, String> en : bugCateMapTest.entrySet()) {
			    		JSONObject temp = new JSONObject();
			    		moduleJson.put("cateName" + i , en.getValue());
			    		temp.put("cateName",en.getValue());
			    		cateNameArr.add(temp);
			    		String moduleCateId = entry.getKey() + "-" + en.getKey();
			    		if (modulCateBugIds.containsKey(moduleCateId))
			    			moduleJson.put("bugCount" + i, modulCateBugIds.get(moduleCateId));
			    		else 
			    			moduleJson.put("bugCount" + i, 0);
			    		i++;
			    		moduleJson.put("cateNameArr",cateNameArr);
			    	}
			    	moduleCateBugArr.add(moduleJson);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				throw e;
			} finally {
				closeSession(rs, ps, conn, session);
			}
		    return moduleCateBugArr;
		}

		
		/****
		 * 各模块优先级缺陷数量
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray loadModulePriorityBugs(int projectId) throws SQLException {
			// Builds the same kind of module matrix as loadModuleCateBugs, with priority pick-list
			// entries instead of severities. Bugs are counted per 'categoryId-priority' key and
			// reported as priorityName<i> and bugCount<i> for each module.
			JSONArray modulePriortyBugArr = new JSONArray();
			Map<String, Integer> modulePriorBugIds = new HashMap<>();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT id,alias,priority,category_id,category FROM bug_table WHERE project_id=?";
			try {
			session = openSession();
		    conn = session.connection();
		    Map<Integer, String> moduleMap = getProjectModule(conn, projectId);
		    Map<Integer, String> priorityMap = getProjectPriority(conn);
		    ps = conn.prepareStatement(sql);
		    ps.setInt(1, projectId);
		    rs = ps.executeQuery();
		    while (rs.next()) {
		    	String modulePriorId = rs.getInt("category_id") + "-" + rs.getInt("priority");
		    	if (modulePriorBugIds.containsKey(modulePriorId)) {
		    		modulePriorBugIds.put(modulePriorId, modulePriorBugIds.get(modulePriorId) + 1);
			    } else {
			    	modulePriorBugIds.put(modulePriorId, 1);
			    }
		    }
		    for (Map.Entry<Integer, String> entry : moduleMap.entrySet()) {
		    	JSONObject moduleJson = new JSONObject();
		    	moduleJson.put("moduleName", entry.getValue());
		    	moduleJson.put("cateCount", priorityMap.size());
		    	JSONArray priorityNameArr = new JSONArray();
		    	int i = 0;
		    	for (Map.Entry<Integer, String> en : priorityMap.entrySet()) {
		    		JSONObject temp = new JSONObject();
		    		moduleJson.put("priorityName" + i , en.getValue());
		    		temp.put("priorityName",en.getValue());
		    		priorityNameArr.add(temp);
		    		String modulePriorId = entry.getKey() + "-" + en.getKey();
		    		if (modulePriorBugIds.containsKey(modulePriorId))
		    			moduleJson.put("bugCount" + i, modulePriorBugIds.get(modulePriorId));
		    		else 
		    			moduleJson.put("bugCount" + i, 0);
		    		i++;
		    	}
		    	moduleJson.put("priorityNameArr",priorityNameArr);
		    	modulePriortyBugArr.add(moduleJson);
		    }
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return modulePriortyBugArr;
		}

		
		/****
		 * 当前项目各缺陷状态数量
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray getBugStatus(int projectId, int workFlowId) throws SQLException {
			// Counts bugs per status and reports one entry per status in workflow workFlowId.
			// Statuses outside the workflow are left out, and a workflow status with no bugs shows
			// 0.
			JSONArray bugStatusArr = new JSONArray();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			Map<Integer, Integer> statusBugCount = new HashMap<>();
			String sql = "SELECT id,alias,`status` FROM bug_table WHERE project_id=?";
			try {
				session = openSession();
			    conn = session.connection();
			    Map<Integer, String> bugStatusMap = getProjectBugStatus(conn,workFlowId);
			    ps = conn.prepareStatement(sql);
			    ps.setInt(1, projectId);
			    rs = ps.executeQuery();
			    while (rs.next()) {
			    	if (statusBugCount.containsKey(rs.getInt("status"))) {			    		
			    		statusBugCount.put(rs.getInt("status"), statusBugCount.get(rs.getInt("status")) + 1);
				    } else {
				    	statusBugCount.put(rs.getInt("status"), 1);
				    }
				}
			    for (Map.Entry<Integer, String> entry : bugStatusMap.entrySet()) {
			    	JSONObject statusBugObj = new JSONObject();
			    	statusBugObj.put("statusId", entry.getKey());
			    	statusBugObj.put("statusName", entry.getValue());
			    	if (statusBugCount.containsKey(entry.getKey()))
			    		statusBugObj.put("bugCount", statusBugCount.get(entry.getKey()));
			    	else
			    		statusBugObj.put("bugCount", 0);
			    	bugStatusArr.add(statusBugObj);
			    }
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return bugStatusArr;
		}
		
		
		
		/**
		 *各模块缺陷修复情况 
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray loadModuleBugRepair(int projectId) throws SQLException {
			// For each module, reports the bug count, the number of bugs with status 8, and their
			// ratio. The ratio is formatted with at most two fraction digits by the default-locale
			// NumberFormat. Example: 3 of 8 gives 0.375, shown as '0.38' in a locale that uses a
			// dot.
			JSONArray bugRepairArr = new JSONArray();
			Map<Integer, Integer> moduleBugMap = new HashMap<>();  //MODULE BUG
			Map<Integer, Integer> moduleRepairBug = new HashMap<>();  //MODULE REPAIR
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT id,alias,`status`,category_id,category from bug_table WHERE project_id=?";
			try {
				session = openSession();
			    conn = session.connection();
			    Map<Integer, String> projectModuleMap = getProjectModule(conn, projectId);
			    ps = conn.prepareStatement(sql);
			    ps.setInt(1, projectId);
			    rs = ps.executeQuery();
			    while (rs.next()) {
			    	if (moduleBugMap.containsKey(rs.getInt("category_id"))) {
			    		moduleBugMap.put(rs.getInt("category_id"), moduleBugMap.get(rs.getInt("category_id")) + 1);
				    } else {
				    	moduleBugMap.put(rs.getInt("category_id"), 1);
				    }
			    	if (rs.getInt("status") == 8) {
			    		if (moduleRepairBug.containsKey(rs.getInt("category_id"))) {
			    			moduleRepairBug.put(rs.getInt("category_id"), moduleRepairBug.get(rs.getInt("category_id")) + 1);
			    		} else {
			    			moduleRepairBug.put(rs.getInt("category_id"), 1);
			    		}
			    	}
			    }
			    for (Map.Entry<Integer, String> entry : projectModuleMap.entrySet()) {
			    	JSONObject json = new JSONObject();
			    	json.put("moduleId", entry.getKey());
			    	json.put("moduleName", entry.getValue());
			    	if (moduleBugMap.containsKey(entry.getKey())) {
			    		json.put("bugCount", moduleBugMap.get(entry.getKey()));
			    		if (moduleRepairBug.containsKey(entry.getKey())) {
			    			json.put("bugRepairCount", moduleRepairBug.get(entry.getKey()));
			    			NumberFormat numberFormat = NumberFormat.getInstance();
			    			numberFormat.setMaximumFractionDigits(2);
			    			double repairRate = (double)moduleRepairBug.get(entry.getKey())/moduleBugMap.get(entry.getKey());
			    			json.put("repairRate", numberFormat.format(repairRate));
			    		} else {
			    			json.put("bugRepairCount", 0);
			    			// Modules without any status 8 bug get repairRate as the number 0.00.
			    			// Otherwise it is the formatted string.
			    			json.put("repairRate", 0.00);
			    		}
			    	} else {
			    		json.put("bugCount", 0);
		    			json.put("bugRepairCount", 0);
		    			json.put("repairRate", 0.00);
			    	}
			    	bugRepairArr.add(json);
			    }
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return bugRepairArr;
		}
		
		
		/**
		 *各优先级数量统计 
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray loadBugPriority(int projectId) throws SQLException {
			// Counts the project's bugs per priority and emits one entry per entry of the priority
			// pick list. Priorities with no bugs show 0.
			JSONArray bugPriorityArr = new JSONArray();
			Map<Integer, Integer> priorityBugMap = new HashMap<>();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT id,alias,priority from bug_table WHERE project_id=?";
			try {
				session = openSession();
			    conn = session.connection();
			    Map<Integer, String> projectPriorityMap = getProjectPriority(conn);
			    ps = conn.prepareStatement(sql);
			    ps.setInt(1, projectId);
			    rs = ps.executeQuery();
			    while (rs.next()) {
			    	if (priorityBugMap.containsKey(rs.getInt("priority"))) {
			    		priorityBugMap.put(rs.getInt("priority"), priorityBugMap.get(rs.getInt("priority")) + 1);
				    } else {
				    	priorityBugMap.put(rs.getInt("priority"), 1);
				    }
			    }
			    for (Map.Entry<Integer, String> entry : projectPriorityMap.entrySet()) {
			    	JSONObject priorityObj = new JSONObject();
			    	priorityObj.put("priorityId", entry.getKey());
			    	priorityObj.put("priorityName", entry.getValue());
			    	if (priorityBugMap.containsKey(entry.getKey()))
			    		priorityObj.put("bugCount", priorityBugMap.get(entry.getKey()));
			    	else
			    		priorityObj.put("bugCount", 0);
			    	bugPriorityArr.add(priorityObj);
			    }
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return bugPriorityArr;
		}
		
		/****
		 * 项目成员用例执行及缺陷提交情况
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public JSONArray loadCaseRunAndBugReport(int projectId) throws SQLException {
			// For each project member, counts the case-run history rows they executed and the bugs
			// they reported. Every history row counts once, so a case run three times by the same
			// user adds 3.
			JSONArray userCaseRunAndBugReport = new JSONArray();
			Map<Integer, Integer> userRunCaseCount = new HashMap<>();
			Map<Integer, Integer> userBugReportCount = new HashMap<>();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			
			String sqlCaseRun = "SELECT DISTINCT su.id,login_id," +
					"caseId,runState FROM cycle_case cyc LEFT JOIN sys_user su ON cyc.userName=su.login_id WHERE runState!=0 AND projectId=?";
			String sqlBugReport = "SELECT id,alias,reporter_id FROM bug_table WHERE project_id=?";

			sqlCaseRun = "SELECT su.id,cc.caseId,cch.run_user,cch.case_State FROM cycle_case cc " +
					"INNER JOIN sceneallcase ac ON ac.pk_id = cc.caseId AND ac.PROJECT_ID = cc.projectId AND ac.cycleId = cc.cycleId "+
					"INNER JOIN cycle_case_history cch ON cc.id = cch.fk_id "+
					"LEFT JOIN sys_user su ON su.login_id = cch.run_user "+
					"WHERE cc.projectid = ? AND cch.run_user IS NOT NULL AND ac.run_state != 0 ORDER BY cch.run_user,cc.caseId,cch.run_date DESC";
			
			try {
				session = openSession();
				conn = session.connection();
				Map<Integer, String> projectUserMap = getProjectUsers(conn , projectId);
				ps = conn.prepareStatement(sqlCaseRun);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					// Run users are matched to sys_user by login. A run user with no sys_user row
					// falls under id 0, because getInt reads NULL as 0.
					if (userRunCaseCount.containsKey(rs.getInt("id"))) {
						userRunCaseCount.put(rs.getInt("id"), userRunCaseCount.get(rs.getInt("id")) + 1);
					} else {
						userRunCaseCount.put(rs.getInt("id"), 1);
					}
				}
				
				ps = conn.prepareStatement(sqlBugReport);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					if (userBugReportCount.containsKey(rs.getInt("reporter_id"))) {
						userBugReportCount.put(rs.getInt("reporter_id"), userBugReportCount.get(rs.getInt("reporter_id")) + 1);
					} else {
						userBugReportCount.put(rs.getInt("reporter_id"), 1);
					}
				}
				
				for (Map.Entry<Integer, String> entry : projectUserMap.entrySet()) {
					JSONObject userDataObj = new JSONObject();
					userDataObj.put("userId", entry.getKey());
					userDataObj.put("userName", entry.getValue());
					if (userRunCaseCount.containsKey(entry.getKey())) {
						userDataObj.put("runCaseCount", userRunCaseCount.get(entry.getKey()));
					} else {
						userDataObj.put("runCaseCount", 0);
					}
					if (userBugReportCount.containsKey(entry.getKey())) {
						userDataObj.put("bugReportCount", userBugReportCount.get(entry.getKey()));
					} else {
						userDataObj.put("bugReportCount", 0);
					}
					userCaseRunAndBugReport.add(userDataObj);
				}
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return userCaseRunAndBugReport;
		}
		
		
		/**
		 * 查询某日用户执行的用例以及提交缺陷统计
		 * @param param
		 * @return
		 * @throws SQLException 
		 */
		public JSONObject loadDayCaseRunAndBugReport(JSONObject param) throws SQLException {
			// Gives per-day counts over a date range in yyyy-MM-dd. The result holds
			// userDayCaseBugDataArr, where each project member has date<i>, caseRunCount<i> and
			// bugReportCount<i> for each day in dayList, plus dayList itself.
			JSONObject returnJson = new JSONObject();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			JSONArray userDayCaseRunAndBugReport = new JSONArray();
			Map<Integer, UserDayData> userDataMap = new HashMap<Integer, UserDayData>();
			int projectId = param.getInt("projectId");
			String startTime = param.getString("startTime");
			String endTime  = param.getString("endTime");
			if ("".equals(startTime) || "".equals(endTime)) {
				endTime = format.format(new Date());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				// If either bound is empty, the range becomes today and the nine days before it,
				// ten dates in all.
				calendar.add(Calendar.DATE, -9);
				startTime = format.format(calendar.getTime());
			}
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			List<String> dayList = new ArrayList<String>();
			// Equal bounds are handled here, because getDatesBetweenTwoDate would list such a date
			// twice.
			if (startTime.equals(endTime)) {
				dayList.add(startTime);
			} else {
				dayList = getDatesBetweenTwoDate(startTime,endTime);
			}
			String sqlCaseRun = "SELECT DISTINCT su.id,login_id,caseId," +
					"runState,runTime FROM cycle_case cyc LEFT JOIN sys_user su ON cyc.userName=su.login_id WHERE runState!=0 AND projectId=? and runTime BETWEEN ? AND ?";
			String sqlBugReport = "SELECT id,alias,reporter_id,date_submitted FROM bug_table WHERE project_id=? and date_submitted BETWEEN ? AND ?";
			
			sqlCaseRun = "SELECT su.id,su.login_id,cc.caseId,cch.run_user,cch.case_State,cch.run_date "+
					"FROM cycle_case cc "+
					"INNER JOIN sceneallcase ac ON ac.pk_id = cc.caseId AND ac.PROJECT_ID = cc.projectId AND ac.cycleId = cc.cycleId "+
					"INNER JOIN cycle_case_history cch ON cc.id = cch.fk_id "+
					"LEFT JOIN sys_user su ON su.login_id = cch.run_user "+
					"WHERE cc.projectid = ? AND cch.run_user IS NOT NULL AND ac.run_state != 0 AND cch.run_date BETWEEN ? AND ? ORDER BY cch.run_user,cc.caseId,cch.run_date DESC";
			
			try {
				session = openSession();
				conn = session.connection();
				Map<Integer, String> projectUserMap = getProjectUsers(conn , projectId); //项目相关成员
				
				// The bounds are widened to cover the whole first and last day for the BETWEEN
				// tests.
				startTime += " 00:00:00";
				endTime += " 23:59:59";
				
				ps = conn.prepareStatement(sqlCaseRun);
				ps.setInt(1, projectId);
				ps.setString(2, startTime);
				ps.setString(3, endTime);
				rs = ps.executeQuery();
				while (rs.next()) {
					// Each user id gets one UserDayData, whose case-run map counts history rows
					// per formatted run day.
					if (userDataMap.containsKey(rs.getInt("id"))) {
						UserDayData userData = userDataMap.get(rs.getInt("id"));
						Map<String, Integer> dayCaseRunCount = userData.getCaseRunMap();
						String date = format.format(rs.getDate("run_date"));
						if (dayCaseRunCount.containsKey(date)) {
							dayCaseRunCount.put(date, dayCaseRunCount.get(date) + 1);
						} else {
							dayCaseRunCount.put(date, 1);
						}
						userData.setCaseRunMap(dayCaseRunCount);
						userDataMap.put(rs.getInt("id"), userData);
					} else {
						UserDayData userData = new UserDayData();
						userData.setUserId(rs.getInt("id"));
						userData.setUserName(rs.getString("login_id"));
						Map<String, Integer> dayCaseRunCount = new HashMap<String, Integer>();
						String date = format.format(rs.getDate("run_date"));
						dayCaseRunCount.put(date, 1);
						userData.setCaseRunMap(dayCaseRunCount);
						userDataMap.put(rs.getInt("id"), userData);
					}
				}
				ps = conn.prepareStatement(sqlBugReport);
				ps.setInt(1, projectId);
				ps.setString(2, startTime);
				ps.setString(3, endTime);
				rs = ps.executeQuery();
				while (rs.next()) {
					if (userDataMap.containsKey(rs.getInt("reporter_id"))) {
						UserDayData userData = userDataMap.get(rs.getInt("reporter_id"));
						Map<String, Integer> dayBugReportCount = userData.getBugReportMap();
						if (dayBugReportCount == null) {
							dayBugReportCount = new HashMap<String, Integer>();
						}
						String date = format.format(rs.getDate("date_submitted"));
						if (dayBugReportCount.containsKey(date)) {
							dayBugReportCount.put(date, dayBugReportCount.get(date) + 1);
						} else {
							dayBugReportCount.put(date, 1);
						}
						userData.setBugReportMap(dayBugReportCount);
						userDataMap.put(rs.getInt("reporter_id"), userData);
					} else {
						// A reporter with no case runs gets a UserDayData whose case map is never
						// set. The output loop below reads a null map as zero.
						UserDayData userData = new UserDayData();
						userData.setUserId(rs.getInt("reporter_id"));
						Map<String, Integer> dayBugReportCount = new HashMap<String, Integer>();
						String date = format.format(rs.getDate("date_submitted"));
						dayBugReportCount.put(date, 1);
						userData.setBugReportMap(dayBugReportCount);
						userDataMap.put(rs.getInt("reporter_id"), userData);
					}
				}
				for (Map.Entry<Integer, String> entry : projectUserMap.entrySet()) {
					JSONObject userDayObj = new JSONObject();
					int userId = entry.getKey();
					String userName = entry.getValue();
					userDayObj.put("userId", userId);
					userDayObj.put("userName", userName);
					userDayObj.put("dayCount", dayList.size());
					UserDayData userData = userDataMap.get(userId);
					
					int i = 0;
					for (String date : dayList) {
						userDayObj.put("date" + i, date);
						// Members without any activity, and days without entries, get 0 for both
						// counts, so every member has the same number of day slots.
						if (userData != null) {
							Map<String, Integer> runCaseMap = userData.getCaseRunMap();
							Map<String, Integer> bugReportMap = userData.getBugReportMap();
							if (runCaseMap != null && runCaseMap.containsKey(date)) {
								userDayObj.put("caseRunCount" + i, runCaseMap.get(date));
							} else {
								userDayObj.put("caseRunCount" + i, 0);
							}
							if (bugReportMap != null && bugReportMap.containsKey(date)) {
								userDayObj.put("bugReportCount" + i, bugReportMap.get(date));
							} else {
								userDayObj.put("bugReportCount" + i, 0);
							}
						} else {
							userDayObj.put("caseRunCount" + i, 0);
							userDayObj.put("bugReportCount" + i, 0);
						}
						i++;
					}
					userDayCaseRunAndBugReport.add(userDayObj);
				}
				
			} finally {
				closeSession(rs, ps, conn, session);
			}
			returnJson.put("userDayCaseBugDataArr", userDayCaseRunAndBugReport);
			returnJson.put("dayList", dayList);
			return returnJson;
		}
		
		
		
		/**
		 *各模块缺陷平均修复时长 = 各bug修复时长之和/bug数量
		 */
		public JSONArray loadModuleBugRepairHours(int projectId) throws SQLException {
			// Computes, per module, the average hours between date_submitted and last_updated for
			// bugs with status 5, using integer division. Example: 10 hours and 5 hours give 15 /
			// 2 = 7. Modules without such bugs get 0.
			JSONArray moduleBugRepairHours = new JSONArray();
			Map<Integer, List<Integer>> moduleBugListMap = new HashMap<>();
			Map<Integer, Integer> bugRepairHoursMap = new HashMap<>();
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT id,alias,`status`,category_id,category,date_submitted,last_updated,"+
					"TIMESTAMPDIFF(HOUR,date_submitted,last_updated) repairTime FROM bug_table WHERE project_id=? AND `status`=5";
			try {
				session = openSession();
				conn = session.connection();
				Map<Integer, String> projectModuleMap = getProjectModule(conn, projectId);
				ps = conn.prepareStatement(sql);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					int categoryId = rs.getInt("category_id");
					int bugId = rs.getInt("id");
					int repairHours = rs.getInt("repairTime");
					if (moduleBugListMap.containsKey(categoryId)) {
						moduleBugListMap.get(categoryId).add(bugId);
					} else {
						List<Integer> bugList = new ArrayList<>();
						bugList.add(bugId);
						moduleBugListMap.put(categoryId, bugList);
					}
					bugRepairHoursMap.put(bugId, repairHours);
				}
				for (Map.Entry<Integer, String> entry : projectModuleMap.entrySet()) {
					JSONObject bugRepairHours = new JSONObject();
					int categoryId = entry.getKey();
					String categoryName = entry.getValue();
					bugRepairHours.put("categoryId", categoryId);
					bugRepairHours.put("categoryName", categoryName);
					if (moduleBugListMap.containsKey(categoryId)) {
						List<Integer> bugList = moduleBugListMap.get(categoryId);
						int totalHours = 0;
						for (Integer bugId : bugList) {
							int repairHours = bugRepairHoursMap.get(bugId);
							totalHours += repairHours;
						}
						bugRepairHours.put("repairHours", totalHours / bugList.size());
					} else {
						bugRepairHours.put("repairHours", 0);
					}
					moduleBugRepairHours.add(bugRepairHours);
				}
			} finally {
				closeSession(rs, ps, conn, session);
			}
			return moduleBugRepairHours;
		}
		
		
		
        /**
		 *查询所有项目名 
		 * @param projectId
		 */
		 public List<ProjectTable> getProjectName(String projectId) {
			 // Lists pm_eps rows of type project. A non-empty projectId is added in parentheses as
			 // a raw condition, so it must be SQL text such as 'id = 1 or id = 2'. Errors are
			 // logged, and the list gathered so far is returned.
			 Session session = null;
			 Connection conn = null;
			 PreparedStatement pstmt = null;
			 ResultSet rset = null;
			 String sql = "select * from pm_eps where eps_type='project'";
			 if (!"".equals(projectId)) {
				sql += " and ( ".concat(projectId).concat(" )");
			 }
			 List<ProjectTable> list = new ArrayList<ProjectTable>();
			 try {
				session = openSession();
				conn = session.connection();
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					ProjectTable pro = new ProjectTable();
					pro.setId(rset.getInt("id"));
					pro.setName(rset.getString("name"));
					list.add(pro);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				closeSession(rset, pstmt, conn, session);
			}
			return list;
		 }
		 
		 /****
		  * 获取项目成员用例执行情况
		  * @param projectId
		  * @return
		  */
		 public List<Allcase> getProjectUserCase(String projectId, String startTime, String endTime) {
			 // Returns cycle_case rows with runState not 0. They can be limited to a comma list of
			 // project ids and to an inclusive runTime window, which applies only when both times
			 // are non-empty. Every id and time goes through escapeSql.
			 Session session = openSession();
			 Connection conn = session.connection();
			 PreparedStatement pstmt = null;
			 ResultSet rset = null;
			 String queryStr = "";
			 if (!"".equals(projectId)) {
				 // Example: '3,5' gives " and ( projectId = '3' or  projectId = '5')".
				 String[] idArr = projectId.split(",");
				 for (String id : idArr) {
					 if (!"".equals(queryStr)) {
						 queryStr += " or ";
					 }
					 queryStr += " projectId = '".concat(escapeSql(id)).concat("'");
				 }
			 }
			 String sql = "select runState,runTime,userName,projectId from cycle_case where runState <> 0";
			 if (!"".equals(startTime) && !"".equals(endTime)) {
				 sql += " and '".concat(escapeSql(startTime)).concat("' <= runTime and runTime <= '").concat(escapeSql(endTime)).concat("'");
			 }
			 if (!"".equals(queryStr)) {
				 sql += " and (".concat(queryStr).concat(")");
			 }
			 List<Allcase> list = new ArrayList<Allcase>();
			 try {
				 pstmt = conn.prepareStatement(sql);
				 rset = pstmt.executeQuery();
				 while (rset.next()) {
					Allcase acase = new Allcase();
					acase.setRunState(rset.getInt(1));
					acase.setRunTime(StringUtil.getFormatShortDate(rset.getDate(2)));
					acase.setRunUser(rset.getString(3));
					acase.setProjectId(rset.getInt(4));
					list.add(acase);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				closeSession(rset, pstmt, conn, session);
			}
			return list;
		 }
		 
		 /***
		  * 获取项目成员缺陷提交情况
		  * @param queryStr
		  * @return
		  */
		 public List<BugTable> getProjectUserBug(String queryStr, String startTime, String endTime) {
			 // Returns reporter, submit date and project for bugs in an inclusive date window,
			 // used only when both times are non-empty. queryStr is added in parentheses as a raw
			 // condition, and the times go through escapeSql.
			 Session session = openSession();
			 Connection conn = session.connection();
			 PreparedStatement pstmt = null;
			 ResultSet rset = null;
			 String sql = "select reporter_id,date_submitted,project_id from bug_table where 1=1";
			 if (!"".equals(startTime) && !"".equals(endTime)) {
				 sql += " and '".concat(escapeSql(startTime)).concat("' <= date_submitted and date_submitted <= '").concat(escapeSql(endTime)).concat("'");
			 }
			 if (!"".equals(queryStr)) {
				 sql += " and (".concat(queryStr).concat(")");
			 }
			 List<BugTable> list = new ArrayList<BugTable>();
			 try {
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					BugTable bug = new BugTable();
					bug.setReporterId(rset.getInt(1));
					bug.setDateSubmitted(rset.getDate(2));
					bug.setProjectId(rset.getInt(3));
					list.add(bug);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				closeSession(rset, pstmt, conn, session);
			}
			 return list;
		 }
		
		
		
		/**
		 *批量更新bug状态
		 */
		public Integer updateBugStateBath(Integer projectId,Integer reporterId,Integer userId,Integer statusId, List<Integer> bugIdList,Vector<Integer> nextActivities)
				throws SQLException {
			// Batch form of updateBugState. It resets the listed activities for every listed bug,
			// hands each bug back to its reporter with the new status, and marks activity statusId
			// as passed by userId. No history rows are written. Returns -1 before any write when
			// nextActivities is empty, 0 after commit and 1 after rollback.
			Session session = null;
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(false);
				StringBuffer sb1 = new StringBuffer();
				for (Integer actId : nextActivities) {
					if (sb1.length() > 0)
						sb1.append(",");
					sb1.append(actId);
				}
				if(sb1.length() == 0){
					return -1;
				}
				StringBuffer sb = new StringBuffer();
				for (Integer bugId : bugIdList) {
					if (sb.length() > 0)
						sb.append(",");
					sb.append(bugId);
				}
					
				// Example: bugs {2,9} and activities {4} give 'workflowid in (2,9) and id in (4)'.
				// An empty bugIdList yields 'in ()', which the database rejects, so the method
				// rolls back and returns 1.
				String act = "update activity set userref =0 ,ispassed = 0 where workflowid in ("
						+ sb.toString() + ") and id in ("+sb1.toString()+")";
				ps = conn.prepareStatement(act);			
				ps.executeUpdate();
				
				
				act = "update activity set userref =? ,ispassed = 1 where workflowid in ("
					+ sb.toString() + ") and id = ?";
				// handler_id=reporter_id copies each bug's own reporter into its handler column
				// inside the same statement.
				String bug = "update bug_table set handler_id=reporter_id,status = ? ,sponsorship_total = ? ,last_updated=? where id in ("+sb.toString()+")";
				// 更新bugtable
				ps = conn.prepareStatement(bug);
				ps.setInt(1, statusId);
				ps.setInt(2, statusId);
				ps.setTimestamp(3, StringUtil.getNow());
				ps.executeUpdate();
				// 更新活动状态
				ps = conn.prepareStatement(act);
				ps.setInt(1, userId);
				ps.setInt(2, statusId);
				ps.executeUpdate();

				conn.commit();
				
			} catch (Exception e) {
				log.error(e.getMessage());
				conn.rollback();
				log.error(e.getMessage());
				e.printStackTrace();
				return 1;
			} finally {
				closeSession(null, ps, conn, session);
			}
			return 0;
		}
    	
    	/*****
    	 * 取字段值 
    	 * */
    	public JSONArray getFieldValue(String field_value_str){
    		// Splits a ';'-separated string into entries whose key and value are both the item.
    		// null gives an empty array. Example: 'a;b' gives two entries. String.split drops
    		// trailing empty items, so 'a;' gives one entry, and '' gives one entry with an empty
    		// key.
    		JSONObject field_value = null;
    		JSONArray field_value_arr = new JSONArray();
    		String[] field_value_str_arr = field_value_str == null ? new String[0] : field_value_str.split(";");
    		int len = field_value_str_arr.length;
    		for (int i = 0; i < len; i++) {
    			field_value = new JSONObject();
    			field_value.put("key", field_value_str_arr[i]);
    			field_value.put("value", field_value_str_arr[i]);
    			field_value_arr.add(field_value);
			}
    		return field_value_arr;
    	}
		
		/**
		 * 转义SQL字符串常量中的反斜杠和单引号
		 * @param value
		 * @return
		 */
		private static String escapeSql(String value) {
			if (value == null)
				return null;
			// Backslashes are doubled, then single quotes. Example: a'b\c becomes a''b\\c. null is
			// returned as null.
			return value.replace("\\", "\\\\").replace("'", "''");
		}


		
	 	/**
		 *获取模块列表 
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public Map<Integer, String> getProjectModule(Connection conn, int projectId) throws SQLException {
			// Maps the ids of type 0 categories in the project to their names, using the caller's
			// connection. Only its own statement and result set are closed.
			Map<Integer, String> categoryMap = new HashMap<Integer, String>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			// The 0 entry is seeded first so that bugs with category_id 0 get a module row. A
			// stored category with id 0 would overwrite it.
			categoryMap.put(0, "未选择");
			String sql = "SELECT category_id,category from project_category_table WHERE project_id=? AND type=0";
			try {
				ps = conn.prepareStatement(sql);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				while(rs.next()) {
					categoryMap.put(rs.getInt("category_id"), rs.getString("category"));
				}
				return categoryMap;
			} finally {
				closeSession(rs, ps, null, null);
			}
		}
		

		
		
	 	/**
		 *获取缺陷特征列表 
		 * @param conn
		 * @return
		 * @throws SQLException 
		 */
		public Map<Integer, String> getProjectCategory(Connection conn) throws SQLException {
			// Reads the severity pick list as tx_index to description. No project filter is
			// applied, and the caller's connection stays open.
			Map<Integer, String> categoryMap = new HashMap<Integer, String>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT tx_index,tx_desc FROM tx_pklistmemo WHERE plname='bug_table_severity'";
			try {
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				while(rs.next()) {
					categoryMap.put(rs.getInt("tx_index"), rs.getString("tx_desc"));
				}
				return categoryMap;
			} finally {
				closeSession(rs, ps, null, null);
			}
		}

		/**
		 *获取优先级列表 
		 * @param conn
		 * @return
		 * @throws SQLException 
		 */
		public Map<Integer, String> getProjectPriority(Connection conn) throws SQLException {
			// Reads the priority pick list as tx_index to description. No project filter is
			// applied, and the caller's connection stays open.
			Map<Integer, String> priorityMap = new HashMap<Integer, String>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String sql = "SELECT tx_index,tx_desc FROM tx_pklistmemo WHERE plname='bug_table_priority'";
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				while(rs.next()) {
					priorityMap.put(rs.getInt("tx_index"), rs.getString("tx_desc"));
				}
				return priorityMap;
			} finally {
				closeSession(rs, ps, null, null);
			}
		}


		
	 	/**
		 *获取缺陷状态列表 
		 * @param conn
		 * @param workFlowId
		 * @return
		 * @throws SQLException 
		 */
		public Map<Integer, String> getProjectBugStatus(Connection conn, int workFlowId) throws SQLException {
			// Takes the statuses from the workflow definitions held by the Engine singleton, keyed
			// by each Status id, without querying the database. An unknown workFlowId gives a null
			// Workflow, and getStatuses then throws NullPointerException.
			Map<Integer, String> statusMap = new HashMap<Integer, String>();
			Engine engine = Engine.getInstance();
			Map<Integer, Workflow> workFlowMap = engine.getWorkFlow();
			Workflow workFlow = workFlowMap.get(workFlowId);
			Map<Integer,Status> statusMapTest = workFlow.getStatuses();
			
			for(Map.Entry<Integer,Status> entry:statusMapTest.entrySet()){
				statusMap.put(entry.getValue().getId(), entry.getValue().getName());
			}
			return statusMap;
		}


	 	/**
		 *获取项目相应参与人员 
		 * @param conn
		 * @param projectId
		 * @return
		 * @throws SQLException 
		 */
		public Map<Integer, String> getProjectUsers(Connection conn, int projectId) throws SQLException {
			// Maps each user holding a role in the project to 'login【name】'. DISTINCT removes
			// repeats when a user has several roles with the same login and name.
			Map<Integer, String> projectUserMap = new HashMap<Integer, String>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "SELECT DISTINCT user_id,login_id,user_name FROM sys_user_role sur LEFT JOIN sys_user su ON sur.user_id=su.id WHERE sur.project_id=?";
			try {
				ps = conn.prepareStatement(sql);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				while(rs.next()) {
					// A role row whose user is missing from sys_user gives user id 0 and the text
					// 'null【null】', because string concatenation turns null into 'null'.
					projectUserMap.put(rs.getInt("user_id"), rs.getString("login_id")+"【"+rs.getString("user_name") + "】");
				}
				return projectUserMap;
			} finally {
				closeSession(rs, ps, null, null);
			}
		}
		
		
		/**
		 * 查询两个日期之间的日期 
		 * @param startTime
		 * @param endTime
		 * @return
		 */
		public List<String> getDatesBetweenTwoDate(String startTime,String endTime) {
			// Lists every day from startTime to endTime in yyyy-MM-dd, both ends included.
			// Example: days 1 and 4 of a month give days 1, 2, 3 and 4. If a date cannot be
			// parsed, the error is logged and the list holds only startTime.
			List<String> dateList = null;
			try{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				 dateList = new ArrayList<String>();
				 dateList.add(startTime);
				 Date startDate = format.parse(startTime);
				 Date endDate = format.parse(endTime);
				 Calendar calendar = Calendar.getInstance();
				 calendar.setTime(startDate);
				 // The loop adds each following day while endDate is still after it, then endTime
				 // is appended. For equal or reversed bounds the result is just startTime followed
				 // by endTime.
				 while (true){
					 calendar.add(Calendar.DAY_OF_MONTH, 1);
					 if(endDate.after(calendar.getTime())){
						 Date date = calendar.getTime();
						 dateList.add(format.format(date));
					 }else{
						 break;
					 }
				 }
				 dateList.add(endTime);
			
			}catch(Exception e){
				log.error(e.getMessage());
				log.error(e.getMessage());
				e.printStackTrace();
			}
			return dateList;
		}


}
