/*
 * Stores and searches report query definitions, their query and report groups, and their
 * parameters and items. It also runs arbitrary report SQL and turns the result into a
 * QueryResultBean of column titles and rows keyed by "NAME_sequence". Most methods open their own
 * Hibernate session and close it in finally. The query runners take the session's JDBC connection
 * and bind parameters through DataBaseUtil. Groups form a tree in their tier strings, where each
 * level adds three characters, so LIKE "tier___" matches direct children and "tier%" matches a
 * whole subtree. The Connection-taking methods near the end leave commit and close to the caller,
 * and the id returned by addQueryInfoOnly is what the item and parameter inserts take as infoId.
 */
package com.ixvavex.report.dao.impl;

import com.ixvavex.framework.db.SQLUtil;
import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoGroup;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;
import com.ixvavex.report.utils.DataBaseUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ReportSysDAO extends DbConnection implements IReportSysDAO {

	private static Log log = LogFactory.getLog(ReportSysDAO.class);
	/**
	 * Holds the upper-cased JDBC column type names whose cell values are never read. Only a
	 * non-empty value for a key matters, so both result-building methods blank those cells instead
	 * of fetching them.
	 */
	private static Map<String, String> exceptionTypeMap = new HashMap<String, String>();
	static {
		// clob/blob 类型的列不读取值
		exceptionTypeMap.put("CLOB", "CLOB");
		exceptionTypeMap.put("BLOB", "BLOB");
	}

	@Override
	public QueryResultBean processQueryForDataList(String sql,
			List<?> param) throws Exception {
		// Collects the title keys of columns whose type is in exceptionTypeMap. It is built once
		// per call from the metadata and consulted for every cell.
		Map<String, String> exceptionFieldMap = new HashMap<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The SQL goes through SQLUtil.convertToNativeSQL with 100 and 1 before it is
			// prepared. The param list is then bound in order by DataBaseUtil.setParameters.
			pstmt = conn.prepareStatement(SQLUtil.convertToNativeSQL(sql, 100,
					1));
			DataBaseUtil.setParameters(pstmt, param);
			rs = pstmt.executeQuery();

			ResultSetMetaData metaDatas = rs.getMetaData();
			List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();
			// JDBC column indexes are 1-based, so the loop runs from 1 to the column count
			// inclusive.
			for (int columnIndex = 1; columnIndex <= metaDatas.getColumnCount(); columnIndex++) {
				// A column named ROWNUM_ gets no title, and because rows are built only from
				// titles it never shows up in any row. The sequence keeps the real column index,
				// so getObject still reads the right column: for columns A, ROWNUM_, B the titles
				// are A_1 and B_3.
				if (!"ROWNUM_".equals(metaDatas.getColumnName(columnIndex))) {
					QueryTitleBean title = new QueryTitleBean();
					title.setName(metaDatas.getColumnName(columnIndex));
					title.setSequence(columnIndex);
					// The key joins the name and index so repeated column names stay apart in the
					// row map. Two ID columns at positions 1 and 4 become ID_1 and ID_4.
					title.setOriginalIndentifierKey(title.getName() + "_"
							+ title.getSequence());
					// The type name is upper-cased before the lookup, so "clob" and "CLOB" both
					// mark the column as one whose value is skipped.
					if (ValidationUtil.isNotEmpty(metaDatas
							.getColumnTypeName(columnIndex))
							&& ValidationUtil.isNotEmpty(exceptionTypeMap
									.get(metaDatas.getColumnTypeName(
											columnIndex).toUpperCase()))) {
						exceptionFieldMap.put(
								title.getOriginalIndentifierKey(),
								title.getOriginalIndentifierKey());
					}
					titles.add(title);
				}
			}

			int rowIndex = 0;
			// Rows are keyed 0, 1, 2… in result-set order. Each row maps title key to value, and
			// no query leaves the map empty of structure, only of entries.
			Map<Integer, Map<String, QueryValueBean>> valuesMap = new HashMap<Integer, Map<String, QueryValueBean>>();
			while (rs.next()) {
				Map<String, QueryValueBean> values = new HashMap<String, QueryValueBean>();
				for (QueryTitleBean queryTitleBean : titles) {
					QueryValueBean value = new QueryValueBean();
					// A marked LOB cell gets an empty string without touching the result set.
					// Other cells map null to "", a Boolean to the integer 1 or 0, and anything
					// else to its toString().
					if (ValidationUtil.isNotEmpty(exceptionFieldMap
							.get(queryTitleBean.getOriginalIndentifierKey())))
					{
						value.setValue("");
					} else {
						if (rs.getObject(queryTitleBean.getSequence()) == null) {
							value.setValue("");
						} else if (rs.getObject(queryTitleBean.getSequence()) instanceof Boolean) {
							if ((Boolean) rs.getObject(queryTitleBean.getSequence())) {
								value.setValue(1);
							} else {
								value.setValue(0);
							}
						} else {
							value.setValue(rs.getObject(queryTitleBean
									.getSequence()).toString());
						}
					}
					value.setTitle(queryTitleBean);
					values.put(queryTitleBean.getOriginalIndentifierKey(),
							value);
				}
				valuesMap.put(rowIndex, values);
				rowIndex++;
			}
			QueryResultBean result = new QueryResultBean();
			result.setTitles(titles);
			result.setValues(valuesMap);
			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure, so the result set, statement, connection and session
			// are handed to closeSession either way.
			closeSession(rs, pstmt, conn, session);
		}
	}

	@Override
	public int processQueryCount(String sql, List<?> param) throws Exception {
		Session session = null;
		Connection conn = null;
		try {
			// The count is run on the session's connection by the private overload. That overload
			// closes its own statement and result set, which is why only conn and session are
			// passed to closeSession here.
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			return processQueryCount(conn, sql, param);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	@SuppressWarnings("unchecked")
	private int processQueryCount(Connection con, String sql, List<?> param)
			throws Exception {
		// Wraps the caller's SQL as a derived table so any query can be counted unchanged. "select
		// * from x where a=?" becomes "SELECT COUNT(1) FROM (select * from x where a=?) T ", and
		// the same param list fills the same placeholders.
		String countSql = new StringBuilder("SELECT COUNT(1) FROM (").append(
				sql).append(") T ").toString();
		PreparedStatement pstmt = con.prepareStatement(countSql);
		ResultSet rs = null;
		try {
			DataBaseUtil.setParameters(pstmt, param);
			rs = pstmt.executeQuery();
			int result = 0;
			// A COUNT query yields one row, so the loop keeps its value. If no row comes back the
			// result stays 0.
			while (rs.next()) {
				result = rs.getInt(1);
			}
			return result;
		} finally {
			if (rs != null) {
				rs.close();
			}
			pstmt.close();
		}
	}

	/***
	 * 新增查询
	 */
	public boolean addQueryInfo(TmReportQueryinfo info) throws Exception {

		// Saves a query definition in a single transaction. It returns true after the commit, and
		// false after logging and rolling back if anything throws.
		Session session = null;
		Transaction trans = null;
		try {
			session = this.openSession();
			trans = session.beginTransaction();

			// With an existing id, the stored parameters and items of that query are deleted by
			// HQL first, so the rows written afterwards replace the old ones instead of being
			// added to them.
			if (ValidationUtil.isNotEmpty(info.getId())) {
				session.createQuery(
						"DELETE FROM TmReportQueryinfoParemeter p WHERE p.tmReportQueryinfo.id =  ?")
						.setParameter(0, info.getId()).executeUpdate();
				session.createQuery(
						"DELETE FROM TmReportQueryinfoItem it WHERE it.tmReportQueryinfo.id =  ?")
						.setParameter(0, info.getId()).executeUpdate();

			}
			session.saveOrUpdate(info);
			// Flushes pending SQL inside the transaction so that write errors surface before the
			// commit and lead to the rollback branch.
			session.flush();
			trans.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			trans.rollback();
			return false;
		} finally {
			session.close();
		}
		return true;
	}

	@Override
	public QueryResultBean processQueryForSimpleText(String sql,
			List<?> param) throws Exception {
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		String mataType = "";
		try {
			// Works like processQueryForDataList except in three ways. SQLUtil.convertToNativeSQL
			// gets 2 and 1 here, no ROWNUM_ column is dropped, and the LOB check is repeated from
			// the metadata for every cell rather than prepared once.
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(SQLUtil.convertToNativeSQL(sql, 2,
					1));
			DataBaseUtil.setParameters(pstmt, param);
			rs = pstmt.executeQuery();

			ResultSetMetaData metaDatas = rs.getMetaData();
			System.out.println(metaDatas.getColumnCount() + "---"
					+ rs.getRow());
			List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();
			// i is 0-based and JDBC indexes are 1-based, so every metadata call and every sequence
			// uses i + 1.
			for (int i = 0; i < metaDatas.getColumnCount(); i++) {
				QueryTitleBean title = new QueryTitleBean();
				title.setName(metaDatas.getColumnName(i + 1));
				title.setSequence(i + 1);
				mataType = metaDatas.getColumnTypeName(i + 1);
				title.setOriginalIndentifierKey(title.getName() + "_"
						+ title.getSequence());
				titles.add(title);
			}

			int rowIndex = 0;
			Map<Integer, Map<String, QueryValueBean>> valuesMap = new HashMap<Integer, Map<String, QueryValueBean>>();
			while (rs.next()) {
				Map<String, QueryValueBean> values = new HashMap<String, QueryValueBean>();
				for (QueryTitleBean queryTitleBean : titles) {
					QueryValueBean value = new QueryValueBean();
					// Each column's own type name is upper-cased and looked up, so only the LOB
					// columns are blanked.
					if (ValidationUtil.isNotEmpty(metaDatas
							.getColumnTypeName(queryTitleBean.getSequence()))
							&& ValidationUtil.isNotEmpty(exceptionTypeMap
									.get(metaDatas.getColumnTypeName(
											queryTitleBean.getSequence()).toUpperCase())))
					{
						value.setValue("");
					} else {
						if (rs.getObject(queryTitleBean.getSequence()) == null) {
							value.setValue("");
						} else if (rs.getObject(queryTitleBean.getSequence()) instanceof Boolean) {
							if ((Boolean) rs.getObject(queryTitleBean.getSequence())) {
								value.setValue(1);
							} else {
								value.setValue(0);
							}
						} else {
							value.setValue(rs.getObject(queryTitleBean
									.getSequence()).toString());
						}
					}
					value.setTitle(queryTitleBean);
					values.put(queryTitleBean.getOriginalIndentifierKey(),
							value);
				}
				valuesMap.put(rowIndex, values);
				rowIndex++;
			}
			QueryResultBean result = new QueryResultBean();
			result.setTitles(titles);
			result.setValues(valuesMap);
			return result;
		} catch (Exception e) {
			// The stack trace is printed and the exception is rethrown. The finally block still
			// releases the JDBC objects and the session.
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}

	/**
	 * 根据分组层级及查询条件分页获取查询
	 */
	@Override
	public List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo info,
			Integer page, Integer rows) {
		// Pages through queries in two steps. First it collects the ids of dataItem groups whose
		// tier starts with info.getGroupTier(). Then it selects the queries in those groups that
		// match the optional filters. Exceptions are printed and logged, not thrown, and whatever
		// the list holds by then is returned.
		List<TmReportQueryinfo> list = new ArrayList<TmReportQueryinfo>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rSet = null;
		StringBuffer sb = new StringBuffer();
		try {
			try {
				session = this.openSession();
				conn = session.connection();
				String tier = info.getGroupTier();
				sb.append(
						"select id from tm_report_queryinfo_group where type='dataItem' and tier like ? ");
				ps = conn.prepareStatement(sb.toString());
				// String concatenation turns a null tier into the pattern "null%". An empty tier
				// gives "%", which matches every dataItem group.
				ps.setString(1, tier + "%");
				rSet = ps.executeQuery();

				// The buffer is cleared so the same StringBuffer can build the second statement.
				sb.delete(0, sb.length());

				sb.append(
						"select id,name,type,sub_type,code,reference_code,source_type,data_type,group_id")
						.append(" from tm_report_queryinfo where (1=0 ");
				while (rSet.next()) {
					sb.append(" or ").append(" group_id=")
							.append(rSet.getInt(1));
				}
				sb.append(")");

				List<String> likeParams = new ArrayList<String>();
				if (ValidationUtil.isNotEmpty(info.getName())) {
					sb.append(" and name like ?");
					likeParams.add("%" + info.getName() + "%");
				}
				if (ValidationUtil.isNotEmpty(info.getCode())) {
					sb.append(" and code like ?");
					likeParams.add("%" + info.getCode() + "%");
				}
				// A type of -1 means no type filter. Any other value that passes
				// ValidationUtil.isNotEmpty is inlined as a number.
				if (ValidationUtil.isNotEmpty(info.getType())
						&& info.getType() != -1) {
					sb.append(" and type=").append(info.getType());
				}

				// The row limit uses "limit offset,count" with two placeholders, bound after the
				// LIKE parameters.
				sb.append(" limit ?,?");
				// The first statement and its result set are closed before the second is prepared
				// on the same connection.
				rSet.close();
				ps.close();
				ps = conn.prepareStatement(sb.toString());
				// Placeholders are numbered in the same order the conditions were appended: name,
				// then code, then offset and row count. Page 3 with 10 rows binds offset (3 - 1) *
				// 10 = 20 and count 10.
				int index = 1;
				for (String likeParam : likeParams) {
					ps.setString(index++, likeParam);
				}
				ps.setInt(index++, (page - 1) * rows);
				ps.setInt(index, rows);
				rSet = ps.executeQuery();
				// Column positions 1 to 9 follow the select list id, name, type, sub_type, code,
				// reference_code, source_type, data_type, group_id.
				while (rSet.next()) {
					TmReportQueryinfo bean = new TmReportQueryinfo();
					bean.setId(rSet.getInt(1));
					bean.setName(rSet.getString(2));
					bean.setType(rSet.getInt(3));
					bean.setSubType(rSet.getInt(4));
					bean.setCode(rSet.getString(5));
					bean.setReferenecCode(rSet.getString(6));
					bean.setSourceType(rSet.getInt(7));
					bean.setDataType(rSet.getInt(8));
					bean.setGroupId(rSet.getInt(9));
					list.add(bean);

				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e);
			}
		} finally {
			// Reached on every path, including after a caught exception.
			closeSession(rSet, ps, conn, session);
		}
		return list;
	}

	/***
	 * 根据查询条件模糊获取
	 * 
	 * @return
	 */
	public List<TmReportQueryinfo> getQueryInfosNew(TmReportQueryinfo info) {
		// Fuzzy search with no paging. builedQuerySql fills params in placeholder order, and each
		// one is bound as a string by position.
		Session session = this.openSession();
		try {
			List<String> params = new ArrayList<String>();
			String sql = builedQuerySql(
					"SELECT * FROM TM_REPORT_QUERYINFO info", info, 0, params);
			// addEntity maps the SELECT * columns onto TmReportQueryinfo, so the SQL must return
			// that table's columns.
			Query query = session.createSQLQuery(sql.toString()).addEntity(
					TmReportQueryinfo.class);
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			return query.list();
		} finally {
			closeSession(session);
		}
	}

	/***
	 * 根据查询条件精确获取
	 * 
	 * @return
	 */
	public List<TmReportQueryinfo> getQueryInfosExact(TmReportQueryinfo info,
			Integer page, Integer rows) {
		// Exact-match search with paging done by Hibernate. The lookup methods below call it with
		// page 1 and rows 1, which gives first result 0 and at most one row: the match with the
		// highest id.
		Session session = this.openSession();
		try {
			List<String> params = new ArrayList<String>();
			String sql = builedExactQuerySql(
					"SELECT * FROM TM_REPORT_QUERYINFO info", info, params);
			Query query = session.createSQLQuery(sql.toString()).addEntity(
					TmReportQueryinfo.class);
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			query.setFirstResult((page - 1) * rows).setMaxResults(rows);
			return query.list();
		} finally {
			closeSession(session);
		}
	}

	/***
	 * 创建语句获取
	 * 
	 * @param sql
	 * @param info
	 * @param params 按顺序收集的语句参数
	 * @return
	 */
	private String builedExactQuerySql(String sql, TmReportQueryinfo info,
			List<String> params) {
		// "WHERE 1=1" lets every optional condition start with AND whether or not an earlier one
		// was added.
		StringBuffer sb = new StringBuffer(sql).append(" WHERE 1=1");
		if (ValidationUtil.isNotEmpty(info.getName())) {
			sb.append(" AND info.NAME = ? ");
			params.add(info.getName());
		}
		if (ValidationUtil.isNotEmpty(info.getCode())) {
			// BINARY makes the MySQL comparison byte-wise, so the code match is case-sensitive,
			// while the name match follows the column's collation.
			sb.append(" AND binary info.CODE = ? ");
			params.add(info.getCode());
		}
		// The group id is inlined as a number instead of being added to params, so params holds
		// only name and code in that order.
		if (ValidationUtil.isNotEmpty(info.getGroupId())) {
			sb.append(" AND info.GROUP_ID = ");
			sb.append(info.getGroupId());
			sb.append(" ");
		}
		// Newest first, which is why single-row lookups return the most recently inserted match.
		sb.append(" ORDER BY ID DESC");
		System.out.println(sb.toString());
		return sb.toString();
	}

	/***
	 * 创建语句获取
	 * 
	 * @param sql
	 * @param info
	 * @param params 按顺序收集的语句参数
	 * @return
	 */
	private String builedQuerySql(String sql, TmReportQueryinfo info, int type,
			List<String> params) {
		// Builds a LIKE search over query definitions and fills params in the order its
		// placeholders appear. A type of 0 adds the ordering. For group tier "001" and name "abc",
		// the params are ["001%", "%abc%"], matching the join placeholder and then the name
		// placeholder.
		StringBuffer sb = new StringBuffer();
		// A non-empty group tier adds a join to the groups whose tier starts with it. No type
		// filter is applied on the group side, and its parameter goes first because its
		// placeholder comes first in the text.
		if (info.getGroupTier() != null && !"".equals(info.getGroupTier())) {
			sb.append(sql)
					.append(" inner join (select id from TM_REPORT_QUERYINFO_group where tier like ?")
					.append(") infogroup on info.group_Id = infogroup.id  where 1=1");
			params.add(info.getGroupTier() + "%");
		} else {
			sb.append(sql).append(" where 1=1");
		}

		if (ValidationUtil.isNotEmpty(info.getName())) {
			sb.append(" AND info.NAME like ? ");
			params.add("%" + info.getName() + "%");
		}
		if (ValidationUtil.isNotEmpty(info.getCode())) {
			sb.append(" AND info.CODE like ? ");
			params.add("%" + info.getCode() + "%");
		}
		// -1 for type and 0 for group id both mean "don't filter". Other values are inlined as
		// numbers.
		if (ValidationUtil.isNotEmpty(info.getType())
				&& info.getType() != -1) {
			sb.append(" AND info.TYPE =");
			sb.append(info.getType());
		}
		if (ValidationUtil.isNotEmpty(info.getGroupId())
				&& info.getGroupId() != 0) {
			sb.append(" AND info.GROUP_ID = ");
			sb.append(info.getGroupId());
		}
		if (type == 0) {
			sb.append(" ORDER BY info.ID DESC");
		}
		System.out.println(sb.toString());
		return sb.toString();
	}

	@Override
	public int getQueryInfosCount(TmReportQueryinfo info) {
		// Counts with the same group-tier, name, code and type filters as getQueryInfos, but
		// without paging. It returns 0 when no row comes back, and rethrows SQLException wrapped
		// in a RuntimeException after printing it.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = "";
			String tier = info.getGroupTier();
			sql = "select id from tm_report_queryinfo_group where type='dataItem' and tier like ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tier + "%");
			rSet = stmt.executeQuery();

			// The same "(1=0 or group_id=…)" chain as in getQueryInfos, so no matching group gives
			// a count of 0.
			sb.append("select count(id) from tm_report_queryinfo where (1=0 ");
			while (rSet.next()) {
				sb.append(" or ").append(" group_id=").append(rSet.getInt(1));
			}
			sb.append(")");

			List<String> likeParams = new ArrayList<String>();
			if (ValidationUtil.isNotEmpty(info.getName())) {
				sb.append(" and name like ?");
				likeParams.add("%" + info.getName() + "%");
			}
			if (ValidationUtil.isNotEmpty(info.getCode())) {
				sb.append(" and code like ?");
				likeParams.add("%" + info.getCode() + "%");
			}
			if (ValidationUtil.isNotEmpty(info.getType())
					&& info.getType() != -1) {
				sb.append(" and type=").append(info.getType());
			}
			rSet.close();
			stmt.close();
			stmt = conn.prepareStatement(sb.toString());
			// Only the LIKE parameters are bound, in the order they were collected. Type is
			// inlined in the SQL.
			for (int i = 0; i < likeParams.size(); i++) {
				stmt.setString(i + 1, likeParams.get(i));
			}
			rSet = stmt.executeQuery();
			if (rSet.next()) {
				return rSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * 查询语句的删除
	 */
	@Override
	public void deleteQueryInfos(List<String> ids) {
		// Deletes queries by id in one transaction. session.load is used because the entity only
		// needs an identity to be deleted. A non-numeric id throws NumberFormatException out of
		// the method, and the session is closed without a commit.
		Session session = this.openSession();

		try {
			Transaction tr = session.beginTransaction();
			for (String id : ids) {

				TmReportQueryinfo pt = (TmReportQueryinfo) session.load(
						TmReportQueryinfo.class, Integer.parseInt(id));
				session.delete(pt);
			}
			session.flush();
			tr.commit();
		} finally {
			closeSession(session);
		}
	}

	@Override
	public TmReportQueryinfo getQueryInfoById(Integer id) {
		// session.get replaces the prepared object, so the result is the loaded row, or null when
		// no row has that id.
		Session session = this.openSession();
		TmReportQueryinfo tq = new TmReportQueryinfo();
		tq.setId(id);

		try {
			tq = (TmReportQueryinfo) session
					.get(TmReportQueryinfo.class, id);
			session.flush();
		} finally {
			closeSession(session);
		}
		return tq;
	}

	@Override
	public TmReportQueryinfo getQueryInfoByCode(String code) {
		// Looks up by code with the case-sensitive exact search. With several matches it returns
		// the one with the highest id. It returns null when nothing matches or when an exception
		// is logged.
		TmReportQueryinfo info = new TmReportQueryinfo();
		info.setCode(code);
		try {
			List<TmReportQueryinfo> list = this.getQueryInfosExact(info, 1, 1);
			if (list.size() > 0) {
				info = list.get(0);
			} else
				info = null;
		} catch (Exception e) {
			log.error(e.getMessage());
			info = null;
		}
		return info;
	}

	@Override
	public TmReportQueryinfo getQueryInfoByCodeNew(String code) {
		// Same lookup as getQueryInfoByCode, but an empty result makes get(0) throw
		// IndexOutOfBoundsException, and that exception is caught and turned into null.
		TmReportQueryinfo info = new TmReportQueryinfo();
		info.setCode(code);
		try {
			info = this.getQueryInfosExact(info, 1, 1).get(0);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	@Override
	public List<TmReportQueryinfo> getQueryInfoByCodeList(
			List<String> codeList) {
		// Returns null for an empty code list. Otherwise it selects rows with source_type 1 and
		// data_type 1 whose code equals any listed code. Two codes give "( info.code = ? or
		// info.code = ?)", bound in list order.
		Session session = this.openSession();
		try {
			if (codeList.size() > 0) {
				StringBuffer sql = new StringBuffer(
						"SELECT * FROM TM_REPORT_QUERYINFO info");
				sql.append(" where source_type = 1 and data_type = 1 and (");
				for (int i = 0; i < codeList.size(); i++) {
					if (i > 0)
						sql.append(" or");
					sql.append(" info.code = ?");
				}
				sql.append(")");
				System.out.println("数据库语句：" + sql);
				Query query = session.createSQLQuery(sql.toString()).addEntity(
						TmReportQueryinfo.class);
				for (int i = 0; i < codeList.size(); i++) {
					query.setString(i, codeList.get(i));
				}
				return query.list();
			} else
				return null;
		} finally {
			closeSession(session);
		}
	}

	@Override
	public TmReportQueryinfo getQueryInfoByName(String groupId,
			String name) {
		// Exact name lookup, limited to one group when groupId is not blank. A non-numeric groupId
		// or any other exception is logged and gives null. Otherwise the match with the highest id
		// is returned, or null if there is none.
		TmReportQueryinfo info = new TmReportQueryinfo();
		try {
			info.setName(name);
			if (StringUtil.isNotBlank(groupId)) {
				info.setGroupId(Integer.parseInt(groupId));
			}
			List<TmReportQueryinfo> list = this.getQueryInfosExact(info, 1, 1);
			if (list.size() > 0) {
				info = list.get(0);
			} else
				info = null;
		} catch (Exception e) {
			log.error(e.getMessage());
			info = null;
		}
		return info;
	}

	@Override
	public List<TmReportQueryinfoParemeter> getParemeterByInfoId(
			Integer id) {
		// Fetches the parameters whose owning query has this id, using the association path in
		// HQL.
		Session session = this.openSession();
		List<TmReportQueryinfoParemeter> list = null;
		try {
			Query query = session
					.createQuery("FROM TmReportQueryinfoParemeter p WHERE p.tmReportQueryinfo.id = ?");
			query.setInteger(0, id);
			list = query.list();
		} finally {
			closeSession(session);
		}
		return list;
	}

	@Override
	public List<TmReportQueryinfoItem> getItemByInfoId(Integer id) {
		// Fetches the items whose owning query has this id, using the association path in HQL.
		Session session = this.openSession();
		List<TmReportQueryinfoItem> list = null;
		try {
			Query query = session
					.createQuery("FROM TmReportQueryinfoItem p WHERE p.tmReportQueryinfo.id = ?");
			query.setInteger(0, id);
			list = query.list();
		} finally {
			closeSession(session);
		}
		return list;
	}

	@Override
	public synchronized String saveQueryInfoGroup(
			TmReportQueryinfoGroup info) throws Exception {
		// Returns "1" when a same-named dataItem sibling exists or when saving fails, and "0" on
		// success. The method is synchronized so that reading the highest sibling tier and saving
		// the new tier happen as one step for each instance.
		Session session = null;
		Transaction trans = null;
		try {
			session = this.openSession();

			// 父分组与新建节点 名称重复 或者 新建分组与其他同父分组下的子分组名称重复
			int id = info.getId() == null ? 0 : info.getId();

			// The group's own id, or 0 for a new group, is inlined to keep the group from counting
			// as its own duplicate.
			Query query = session
					.createQuery("FROM TmReportQueryinfoGroup p WHERE p.name = ? and p.tier like ? and type=? and id!="
							+ id);
			query.setString(0, info.getName().trim());
			// An existing group's tier is its own, so its last three characters are cut to reach
			// the parent. "001002" becomes the pattern "001___". For a new group, info's tier is
			// the parent's tier, so "___" is appended to it directly.
			if (info.getId() != null) {
				query.setString(
						1,
						info.getTier().substring(0,
								info.getTier().length() - 3) + "___");
			} else {
				query.setString(1, info.getTier() + "___");
			}

			query.setString(2, "dataItem");
			List list = query.list();

			if (list != null && list.size() > 0) {
				return "1";
			}

			if (info.getId() == null) { // 新增节点
				// A new group gets the next three-digit code after the highest existing sibling.
				// With highest sibling "001007", the suffix "007" becomes 8 and then "008", giving
				// tier "001008". With no siblings the tier becomes parent + "001".
				query = session
						.createSQLQuery(
								"SELECT * FROM tm_report_queryinfo_group t where tier like ? and type=? order by tier desc limit 1")
						.addEntity(TmReportQueryinfoGroup.class);
				query.setString(0, info.getTier().concat("___"));
				query.setString(1, "dataItem");
				List list1 = query.list();

				if (list1 != null && list1.size() != 0) {
					TmReportQueryinfoGroup tmpObj = (TmReportQueryinfoGroup) list1
							.get(0);
					String tmpTier = tmpObj.getTier().substring(
							tmpObj.getTier().length() - 3, tmpObj.getTier()
									.length());
					// The suffix is parsed as an integer, incremented and left-padded with zeros
					// to three digits. A result of four or more digits, such as 999 + 1 = 1000, is
					// appended unpadded.
					tmpTier = (Integer.parseInt(tmpTier) + 1) + "";
					if (tmpTier.length() == 2) {
						info.setTier(info.getTier() + "0" + tmpTier);
					} else if (tmpTier.length() == 1) {
						info.setTier(info.getTier() + "00" + tmpTier);
					} else {
						info.setTier(info.getTier() + tmpTier);
					}
				} else {
					info.setTier(info.getTier().concat("001"));
				}
			}

			// 保存查询分组
			trans = session.beginTransaction();
			// The transaction is begun only after the reads, so the rollback in the catch block is
			// attempted only when trans was set.
			session.saveOrUpdate(info);
			session.flush();
			trans.commit();
		} catch (Exception e) {
			e.printStackTrace();
			if (trans != null) {
				trans.rollback();
			}
			return "1";
		} finally {
			session.close();
		}
		return "0";
	}

	@Override
	public synchronized String saveReportGroup(TmReportQueryinfoGroup info)
			throws Exception {
		// Saves a report group. It returns "1" when any other report group already has the trimmed
		// name, or when saving fails, and "0" otherwise. Name uniqueness here covers all report
		// groups, not only siblings, and the group's own id is excluded when it has one.
		Session session = null;
		Transaction trans = null;
		try {
			session = this.openSession();

			String hql = "FROM TmReportQueryinfoGroup p WHERE p.name = ? and type=?";
			if (info.getId() != null) {
				hql = hql.concat(" and p.id <>").concat(info.getId()
						.toString());
			}
			Query query = session
					.createQuery(hql);
			query.setString(0, info.getName().trim());
			query.setString(1, "report");
			List list = query.list();
			if (list != null && list.size() > 0) {
				return "1";
			}

			if (info.getId() == null) {
				// A new report group's code is the last three digits of the highest report tier
				// overall, plus one, padded to three digits and appended to info's tier. If the
				// highest tier is "003" and info's tier is "", the new tier is "004". With no
				// report groups at all, "001" is appended.
				query = session
						.createSQLQuery(
								"SELECT * FROM tm_report_queryinfo_group t where type=? order by tier desc limit 1")
						.addEntity(TmReportQueryinfoGroup.class);

				query.setString(0, "report");
				List list1 = query.list();

				if (list1 != null && list1.size() != 0) {
					TmReportQueryinfoGroup tmpObj = (TmReportQueryinfoGroup) list1
							.get(0);
					String tmpTier = tmpObj.getTier().substring(
							tmpObj.getTier().length() - 3, tmpObj.getTier()
									.length());
					tmpTier = (Integer.parseInt(tmpTier) + 1) + "";
					if (tmpTier.length() == 2) {
						info.setTier(info.getTier() + "0" + tmpTier);
					} else if (tmpTier.length() == 1) {
						info.setTier(info.getTier() + "00" + tmpTier);
					} else {
						info.setTier(info.getTier() + tmpTier);
					}
				} else {
					info.setTier(info.getTier().concat("001"));
				}
			}

			// 保存报表分组
			trans = session.beginTransaction();
			session.saveOrUpdate(info);
			session.flush();
			trans.commit();
		} catch (Exception e) {
			e.printStackTrace();
			if (trans != null) {
				trans.rollback();
			}
			return "1";
		} finally {
			session.close();
		}
		return "0";
	}

	/**
	 * 根据上级的层级编码查询所有子分类
	 * 
	 * @param tier
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier(
			String tier) throws Exception {
		// Returns the direct children only, because "___" matches exactly three characters. Tier
		// "001" matches "001005" but not "001005002". On error the method prints the exception and
		// returns null.
		List<TmReportQueryinfoGroup> list = null;
		Session session = null;
		try {
			session = this.openSession();
			Query query = session
					.createQuery("FROM TmReportQueryinfoGroup p WHERE p.tier like ? and type=? ");
			query.setString(0, tier + "___");
			query.setString(1, "dataItem");
			list = query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			session.close();
		}

		return list;

	}
	
	/**
	 * 根据层级编码查询该分类及其所有下级分类
	 * 
	 * @param tier
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier1(
			String tier, Integer id) throws Exception {
		// Returns the dataItem group with this tier and every group below it, because "%" matches
		// any suffix. On error it returns null.
		List<TmReportQueryinfoGroup> list = null;
		Session session = null;
		try {
			session = this.openSession();
			Query query = session
					.createQuery("FROM TmReportQueryinfoGroup p WHERE p.tier like ? and type=? ");
			query.setString(0, tier + "%");
			query.setString(1, "dataItem");
			list = query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			session.close();
		}

		return list;

	}

	/**
	 * 查询第一级报表分类
	 */
	@Override
	public List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTierAndType(
			String tier) throws Exception {
		// Returns the report groups whose tier is exactly three characters long, which is the top
		// level of the tree. The pattern is fixed, and on error the method returns null.
		List<TmReportQueryinfoGroup> list = null;
		Session session = null;
		try {
			session = this.openSession();
			Query query = session
					.createQuery("FROM TmReportQueryinfoGroup p WHERE p.tier like ? and type=?");
			query.setString(0, "___");
			query.setString(1, "report");
			list = query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			session.close();
		}
		return list;
	}

	/**
	 * 删除报表分类
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean deleteReportGroup(TmReportQueryinfoGroup info)
			throws Exception {
		// Deletes the report group and its whole report-type subtree in one transaction. Queries
		// that point to those groups are left in place. The method returns false if anything
		// throws, including a null list from the lookup.
		List<TmReportQueryinfoGroup> groupList = this
				.queryQueryInfoGroupByParentTier_(info.getTier());

		Session session = null;
		try {
			session = this.openSession();
			Transaction tr = session.beginTransaction();

			for (int i = 0; i < groupList.size(); i++) {
				session.delete(groupList.get(i));
			}
			tr.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * 根据分组id查询所属的所有查询
	 * 
	 * @param groupList
	 * @return
	 */
	@Override
	public List<TmReportQueryinfo> queryQueryInfoByGroupIds(
			List<TmReportQueryinfoGroup> groupList) {
		// Collects the group ids and loads every query whose groupId is among them with an HQL IN
		// list. On error it returns null.
		Session session = null;
		List<TmReportQueryinfo> list = null;
		List<Integer> ids = new ArrayList<Integer>();
		try {
			for (int i = 0; i < groupList.size(); i++) {
				ids.add(groupList.get(i).getId());
			}
			session = this.openSession();
			Query query = session
					.createQuery("FROM TmReportQueryinfo p WHERE p.groupId in (:ids) ");
			query.setParameterList("ids", ids);
			list = query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			session.close();
		}

		return list;
	}

	/**
	 * 根据层级编码查询报表分类
	 * 
	 * @param tier
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier_(
			String tier) throws Exception {

		// Returns the report group with this tier and all of its descendants. On error it returns
		// null.
		List<TmReportQueryinfoGroup> list = null;
		Session session = null;
		try {
			session = this.openSession();
			Query query = session
					.createQuery("FROM TmReportQueryinfoGroup p WHERE p.tier like ? and type=? ");
			query.setString(0, tier + "%");
			query.setString(1, "report");
			list = query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			session.close();
		}

		return list;
	}

	/**
	 * 删除查询分类
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean deleteQueryInfoGroup(TmReportQueryinfoGroup info)
			throws Exception {
		// Deletes a dataItem group, its subtree, and every query in those groups, all in one
		// transaction. The queries are deleted before the groups they reference. The IN lookup is
		// skipped when the subtree is empty, leaving nothing to delete.
		List<TmReportQueryinfoGroup> groupList = this
				.queryQueryInfoGroupByParentTier1(info.getTier(), info.getId());
		List<TmReportQueryinfo> infoList = new ArrayList<TmReportQueryinfo>();
		if (groupList.size() > 0) {
			infoList = this.queryQueryInfoByGroupIds(groupList);
		}

		Session session = null;
		try {
			session = this.openSession();
			Transaction tr = session.beginTransaction();

			// A null infoList from a failed lookup makes size() throw here inside the try, so the
			// method returns false without committing.
			for (int i = 0; i < infoList.size(); i++) {
				session.delete(infoList.get(i));
			}
			for (int i = 0; i < groupList.size(); i++) {
				session.delete(groupList.get(i));
			}

			tr.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * 删除无用的图片
	 */
	@Override
	public boolean delUselessPic(JSONObject json) {
		// Reads a comma-separated list of names from "timeDiksStr" and a directory from "path",
		// then deletes each named file or directory under that directory. It returns true once the
		// loop finishes and false if any exception is caught, such as a missing key.
		boolean flag = false;
		try {
			String timeDiksStr = json.getString("timeDiksStr");
			String path = json.getString("path");
			String[] diks = timeDiksStr.split(",");
			String basePath = new File(path + File.separator).getCanonicalPath();
			// A separator is appended so that the prefix test treats the base as a directory.
			// Without it, "/data/pic2" would pass as being inside "/data/pic".
			String basePrefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			for (String file : diks) {
				if (StringUtil.isNotBlank(file)) {
					String eachPath = path + File.separator + file;
					File f = new File(eachPath);
					// Each name is resolved to a canonical path and skipped unless it lies below
					// the base. With path "/data/pic", the name "../etc" resolves to "/data/etc"
					// and is skipped. The base itself fails the test too, because it lacks the
					// trailing separator.
					if (!f.getCanonicalPath().startsWith(basePrefix)) {
						continue;
					}
					deleteFile(f);
				}
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 删除文件或文件夹
	private void deleteFile(File file) {

		// Deletes depth-first: children are removed before their directory, because File.delete
		// does not remove a directory that still has entries. Return values of delete are ignored.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
				file.delete();
			}
		} else {
			System.out.println("所删除的文件不存在");
		}
	}

	@Override
	public int canDeleteGroup(String id, String tier) {
		// Returns 1 when the group has child groups, 2 when it has no children but the count finds
		// queries, 0 when it can be deleted, and -1 on an exception. A null child list from a
		// failed lookup counts as having no children. The count goes through getQueryInfosCount,
		// which filters by the groupTier prefix and by name, code and type, not by the group id
		// set here.
		int result = 0;
		try {
			List<TmReportQueryinfoGroup> groups = queryQueryInfoGroupByParentTier(tier);
			if (groups != null && groups.size() > 0) {
				result = 1;
			} else {
				TmReportQueryinfo info = new TmReportQueryinfo();
				info.setGroupId(Integer.parseInt(id));
				info.setGroupTier(tier);
				int num = getQueryInfosCount(info);
				if (num > 0) {
					result = 2;
				}
			}
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}

		return result;
	}

	/***
	 * 新增query
	 */
	@Override
	public Integer addQueryInfoOnly(TmReportQueryinfo info, Connection conn)
			throws Exception {
		// Inserts one query row on the caller's connection and returns the generated key, or -1 if
		// none comes back. Nothing is committed or closed here except the statement. Type,
		// subType, groupId, sourceType and dataType are unboxed, so they must be non-null. The
		// four aggregate fields may be null and are written as SQL NULL.
		PreparedStatement ps = null;
		ResultSet rSet = null;
		String sql = "insert into tm_report_queryinfo (ID,CODE,NAME,QRY_SQL,TYPE,SUB_TYPE,ENABLE_COL_AGG,ENABLE_ROW_AGG,ROW_AGG_TYPE,COL_AGG_TYPE,GROUP_ID,SOURCE_TYPE,DATA_TYPE,DATA_VALUE,DATA_COL_WIDTH,REFERENCE_CODE) "
				+ "values (0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// RETURN_GENERATED_KEYS is needed so that getGeneratedKeys can report the id assigned to
		// the row inserted with ID 0.
		ps = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, info.getCode());
		ps.setString(2, info.getName());
		ps.setString(3, info.getQrySql());
		ps.setInt(4, info.getType());
		ps.setInt(5, info.getSubType());

		if (info.getEnableColAggregate() == null) {
			ps.setNull(6, java.sql.Types.INTEGER);
		} else {
			ps.setInt(6, info.getEnableColAggregate());
		}
		if (info.getEnableRowAggregate() == null) {
			ps.setNull(7, java.sql.Types.INTEGER);
		} else {
			ps.setInt(7, info.getEnableRowAggregate());
		}
		if (info.getRowAggregateType() == null) {
			ps.setNull(8, java.sql.Types.INTEGER);
		} else {
			ps.setInt(8, info.getRowAggregateType());
		}
		if (info.getColAggregateType() == null) {
			ps.setNull(9, java.sql.Types.INTEGER);
		} else {
			ps.setInt(9, info.getColAggregateType());
		}

		ps.setInt(10, info.getGroupId());
		ps.setInt(11, info.getSourceType());
		ps.setInt(12, info.getDataType());
		ps.setString(13, info.getDataValue());
		ps.setString(14, info.getDataColWidth());
		ps.setString(15, info.getReferenecCode());

		ps.executeUpdate();

		rSet = ps.getGeneratedKeys();
		int id = -1;
		if (rSet != null && rSet.next()) {
			id = rSet.getInt(1);
		}
		if (rSet != null) {
			rSet.close();
		}
		ps.close();
		return id;
	}

	/***
	 * 删除无用的items和paremeter
	 */
	@Override
	public void deleteUselessItemsAndParemeter(Integer infoId, Connection conn)
			throws SQLException {
		// Deletes the parameters and then the items of one query on the caller's connection.
		// Commit and close are left to the caller.
		PreparedStatement ps = null;
		String sql1 = "delete from tm_report_queryinfo_paremeter where queryinfo_id = ?";
		ps = conn.prepareStatement(sql1);
		ps.setInt(1, infoId);
		ps.executeUpdate();
		ps.close();

		String sql2 = "delete from tm_report_queryinfo_item where queryinfo_id = ?";
		ps = conn.prepareStatement(sql2);
		ps.setInt(1, infoId);
		ps.executeUpdate();
		ps.close();

	}

	/***
	 * 保存items
	 */
	@Override
	public void addItems(Set<TmReportQueryinfoItem> items, Integer infoId,
			Connection conn) throws SQLException {
		// Batch-inserts the items for infoId with one executeBatch on the caller's connection. A
		// null or empty set does nothing. Each item's sequence is unboxed, so it must be non-null.
		PreparedStatement ps = null;
		String sql = "insert into tm_report_queryinfo_item  (ID,QUERYINFO_ID,DEFAULT_DISPLAY_NAME,RECORD_DATE,TITLE,SEQUENCE,INDENTIFIER_KEY) "
				+ " values (0,?,?,?,?,?,?)";
		if (items != null && items.size() > 0) {
			Iterator<TmReportQueryinfoItem> its = items.iterator();
			ps = conn.prepareStatement(sql);
			while (its.hasNext()) {
				TmReportQueryinfoItem item = its.next();
				ps.setInt(1, infoId);
				ps.setString(2, item.getDefaultDisplayName());
				ps.setString(3, item.getRecordDate());
				ps.setString(4, item.getTitle());
				ps.setInt(5, item.getSequence());
				ps.setString(6, item.getIndentifierKey());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
		}

	}

	@Override
	public void addParemeter(Set<TmReportQueryinfoParemeter> paremeters,
			Integer infoId, Connection conn) throws SQLException {
		// Batch-inserts the parameters for infoId in a single batch on the caller's connection. A
		// null or empty set does nothing. dataType, required, dataSourceType and sequence are
		// unboxed and must be non-null.
		PreparedStatement ps = null;
		String sql = "insert into tm_report_queryinfo_paremeter  (ID,QUERYINFO_ID,CODE,DATA_TYPE,DEFAULT_VALUE,REQUIRED,DATA_SOURCE_TYPE,DISPLAY_NAME,SEQUENCE) "
				+ " values (0,?,?,?,?,?,?,?,?)";
		if (paremeters != null && paremeters.size() > 0) {
			Iterator<TmReportQueryinfoParemeter> its = paremeters.iterator();
			ps = conn.prepareStatement(sql);
			while (its.hasNext()) {
				TmReportQueryinfoParemeter pa = its.next();
				ps.setInt(1, infoId);
				ps.setString(2, pa.getCode());
				ps.setInt(3, pa.getDataType());
				ps.setString(4, pa.getDefaultValue());
				ps.setInt(5, pa.getRequired());
				ps.setInt(6, pa.getDataSourceType());
				ps.setString(7, pa.getDisplayName());
				ps.setInt(8, pa.getSequence());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
		}
	}
}
