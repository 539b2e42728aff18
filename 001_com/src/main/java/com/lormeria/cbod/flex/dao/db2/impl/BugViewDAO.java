package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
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

public class BugViewDAO extends com.lormeria.cbod.flex.dao.mysql.impl.BugManageDAO implements IBugViewDAO {

	Logger log = Logger.getLogger(BugViewDAO.class);
	PickListDAO pickDao = new PickListDAO();
	public int pagesize = 13;
	
	@Override
	public List<BugTable> getBugList(QueryParameterBean querybean, Integer projectId, JSONObject param) throws SQLException {
		
		String condition = param.getString("condition");	//调用方自行编写的SQL片段
		List<BugTable> list = new ArrayList<BugTable> ();
		Session session = null;
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer();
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
			sql = getRelationSql(sql, querybean);
			sql.append(condition);
			sql.append(param.getString("orderCondition"));
				
			//总的查询，不用将此加进来
			if (querybean.queryFlag.intValue() == 0) {
				sql.append(" rownumber_ between " + ((querybean.pageIndex - 1) * querybean.pageCount + 1) + " and "
						+ (querybean.pageIndex * querybean.pageCount));
			}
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
	
	/**
	 * 获取缺陷描述
	 * 
	 * @param list
	 * @param projectId 项目编号
	 * @throws SQLException
	 */
	@Override
	public void getBugListDescription(List<BugTable> list, Integer projectId) throws SQLException {
		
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
			int i = 0;
			for (BugTable bt : list) {
				if (i > 0) {
					sb.append(" or");
				} else {
					i++;
				}
				sb.append(" id =").append(bt.getId());
			}
			log.debug(sb.toString());
			ps = conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				int id = rs.getInt(1);
				for (BugTable bt : list) {
					if (bt.getId() == id) {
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

		List<BugTable> list = new ArrayList<BugTable> ();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer();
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
		sql.append(condition);
		
		try {
			session = openSession();
			conn = session.connection();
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
			sql = setOrderCondtion(sql, querybean);
			sql.append(") as tmp1) as temp_");
			//总的查询，不用将此加进来
			if (querybean.queryFlag.intValue() == 0) {
				sql.append(" where rownumber_ between ? and ?");
			}
	
			ps = conn.prepareStatement(sql.toString());
			if (querybean.queryFlag.intValue() == 0) {
				ps.setInt(1, ((querybean.pageIndex - 1) * querybean.pageCount + 1));
				ps.setInt(2, (querybean.pageIndex * querybean.pageCount));
			}

			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(getBugInfo(rs));
			}
			return list;
		} finally {
			closeSession(session);
		}
	}

	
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
		
		for (Integer _catetoryId : list) {
			queryCatetoryIdByParentId(_catetoryId, projectId, conn, catetorySql);
		}

	}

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
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		JSONArray fieldArr = new JSONArray();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT f.id,f.name,p.column_seq FROM " + setDatabase(projectId.intValue()) + ".custom_field_table" 
				+ " as f inner join " + setDatabase(projectId.intValue()) + ".custom_field_project_table"
				+ " as p on f.id = p.field_id where p.project_id = ? and visible_type=0 ");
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
		closeSession(rs, ps, conn, session);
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
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		HashMap<Integer, JSONArray> bugFVMap = new HashMap<Integer, JSONArray>();
		StringBuffer sql = new StringBuffer();
		sql.append("select bug_id");
		for (int i = 1; i <= 50; i++) {
			sql.append(",value").append(i);
		}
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
			JSONArray value = new JSONArray();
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
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "select username,newStatus,date_modified,remark from " 
				+ setDatabase(projectId.intValue()) + ".Bug_History_Remark a where a.bug_Id=? order by date_modified desc";
			
			ps = conn.prepareStatement(sql);
			for (BugTable bt : list) {
				ps.setInt(1, bt.getId());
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
		
		BugTable bt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		StringBuffer sql = new StringBuffer();
		if (querybean.flag == 7 && (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b where 1 = 1");
		} else {
			sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b,user_table u where 1 = 1");
		}
		
		try {
			session = openSession();
			conn = session.connection();
			sql = getRelationSql(sql, querybean);

			if (type.intValue() == 1) {
				sql.append(" and bug_new_id<").append(bugId);
				sql.append(" order by bug_new_id desc FETCH FIRST 1 ROWS ONLY");
			} else {
				sql.append(" and bug_new_id>").append(bugId);
				sql.append(" FETCH FIRST 1 ROWS ONLY");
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
	
	@Override
	public Integer getBugListCount(QueryParameterBean querybean, String field_condition, Integer projectId, int catetoryId) throws SQLException {
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		Integer total = 0;
		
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
		
		sql.append(field_condition);
		
		try {
			session = openSession();
			conn = session.connection();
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
			rset = pstmt.executeQuery();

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

		if (querybean != null) {
			if (querybean.current_project_id > 0)
			{
				sql.append(" and b.project_id = " + querybean.current_project_id);
			} else {
				sql.append(" and b.project_id = 0");
			}

			sql = getSql(sql, querybean);

			switch (querybean.flag) {
				//我的缺陷（创建的）
				case 1:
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
						sql.append(" and b.handler_id=u.id and TO_DAYS(NOW()) - TO_DAYS(b.date_submitted) <=3 ");
					}
					break;
				// 待验证缺陷
				case 4:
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

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		//取一个月之前的日期
		Calendar selecttime = Calendar.getInstance();
		selecttime.add(Calendar.MONTH, -1);

		if (querybean != null) {
			if ((querybean.bug_id != null) && !"".equals(querybean.bug_id)) {
				sql.append(" and b.alias like '%").append(String.valueOf(querybean.bug_id).replace("'", "''")).append("%'");
			}
			String endTime;
			// 取时间
			if (querybean.beginTime == null) {
				endTime = querybean.endTime;
			}
			if ((querybean.beginTime != null) && !"".equals(querybean.beginTime)) {
				//此处拼音的是指明 开始时间
				sql.append(" and date_submitted > '").append(String.valueOf(querybean.beginTime).replace("'", "''")).append("'");
			}
			if ((querybean.endTime != null) && !"".equals(querybean.endTime)) {
				//此处拼音的是指明 结束时间
				sql.append(" and date_submitted < '").append(querybean.endTime.replace("'", "''")).append("'");
			}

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
			sql.append(" order by id desc");
		} else {
			switch (Integer.parseInt(querybean.orderType)) {
				case 0:
					sql.append(" order by b.severity ").append(querybean.orderStatus).append(", b.date_submitted desc");
					break;
				case 1:
					sql.append(" order by b.date_submitted ").append(querybean.orderStatus);
					break;
				case 2:
					sql.append(" order by b.last_updated ").append(querybean.orderStatus);
					break;
				case 3:
					sql.append(" order by b.priority ").append(querybean.orderStatus);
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
	
	@Override
	public List<BugTable> getBugListByFilter(String condition, int type, Integer pageIndex, Integer pageCount, Integer projectId) throws Exception {
		Session session = null;
		List<BugTable> list = new ArrayList<BugTable> ();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
	
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from (" + "select tmp1.*,rownumber()over() as rownumber_ from ("
					+ "select b.id,b.project_id,b.reporter_id,b.handler_id,b.duplicate_id,b.priority,b.severity,"
					+ "b.reproducibility,b.status,b.resolution,b.projection,b.category,b.date_submitted,b.last_updated,"
					+ "b.eta,b.bug_text_id,b.os,b.os_build,b.platform,b.version,b.fixed_in_version,b.build,b.profile_Id,"
					+ "b.view_state,b.summary,b.sponsorship_total,b.sticky,b.cc_id,b.deadline,b.alias,b.category_id,b.bug_new_id,b.fk_case_id from "
					+ setDatabase(projectId.intValue()) + ".bug_table b inner join " + setDatabase(projectId.intValue()) + ".custom_field_value_table "
					+ "c on b.id= c.bug_id and b.project_id = c.project_id" + " where b.project_id =" + projectId + condition + " order by id desc" + ") as tmp1) as temp_");
			
			sb.append(" where rownumber_ between ? and ?");
			log.info(sb.toString());
			int first = ((pageIndex - 1) * pageCount + 1);
			int end = (pageIndex * pageCount);

			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, first);
			pstmt.setInt(2, end);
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
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		BugTable bugTable = null;
		try {
			if (filter != null) {
				StringBuffer sb = new StringBuffer().append("select b.* from " + setDatabase(projectId.intValue())
						+ ".bug_table b where 1=1 and project_Id=" + filter.getProjectId());
				StringBuffer condition = getFilterSql(filter);
				if (type == 1) {
					condition.append(" and bug_new_id<").append(bugId).append(" order by bug_new_id desc");
				} else {
					condition.append(" and bug_new_id>").append(bugId);
				}
				condition.append(" fetch first 1 rows only");
				log.debug(sb.toString() + condition.toString());
				sb.append(condition);
				session = openSession();
				conn = session.connection();
				pstmt = conn.prepareStatement(sb.toString());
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
	@Override
	public Integer getBugListByFilterTotal(StringBuffer sql) throws Exception {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Integer total = 0;
		log.info(sql.toString());
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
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

	@Override
	public List<BugTable> getBug(JSONObject param, Integer projectId) throws SQLException {

		List<BugTable> list = new ArrayList<BugTable> ();
		Session session = null;
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select b.* from " + setDatabase(projectId.intValue()) + ".bug_table b where project_id = "+ param.getInt("projectId"));
		
		if (!"".equals(param.getString("bugName"))) {
			sql.append(" and alias like '%" + param.getString("bugName").replace("'", "''") + "%'");
		}
		if (!"".equals(param.getString("summary"))) {
			sql.append(" and summary like '%" + param.getString("summary").replace("'", "''") + "%'");
		}
		if (!"".equals(param.getString("ID"))) {
			String[] IDArr = param.getString("ID").split(",");
			for (int i = 0; i < IDArr.length; i++) {
				if (i == 0 && IDArr.length == 1) {
					sql.append(" and bug_new_id = " + IDArr[i]);
				} else if (i == 0 && IDArr.length > 1) {
					sql.append(" and (bug_new_id = " + IDArr[i]);
				} else if (i == IDArr.length - 1) {
					sql.append(" or bug_new_id = " + IDArr[i] +")");
				} else {
					sql.append(" or bug_new_id = " + IDArr[i]);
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
			
			ps = conn.prepareStatement(sql2);
			ps.setString(1, param.getString("description"));
			ps.setInt(2, bugIdArr.getInt(0));
			ps.executeUpdate();
			
			if (bugIdArr.size() > 1) {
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
			closeSession(session);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugViewDAO#saveHistory(java.util.List, int, java.lang.String)
	 */
	@Override
	public void saveHistory(List params, int projectId, String userName) {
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
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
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
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			closeSession(rset, ps, conn, session);
		}
	}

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


}
