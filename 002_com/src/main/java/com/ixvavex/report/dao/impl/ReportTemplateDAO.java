/*
 * A DAO that stores report templates and their layout tree (layouts, items and chart format
 * arguments) across the tm_report_template, tm_report_layout, tm_report_item and
 * tm_report_format_arguments tables. It mixes Hibernate sessions from the inherited openSession
 * with raw JDBC on each session's connection. Some methods open, commit and close their own
 * session. Others take the caller's Connection and neither commit nor close it, so a caller can
 * chain addReportTemplate, addReportLayout, addReportItems and addReportArguments in one
 * transaction, passing each generated key down to the next call. The template search and count
 * queries share builedQuerySql, so they filter rows the same way.
 */
package com.ixvavex.report.dao.impl;

import com.ixvavex.report.dao.inter.IReportTemplateDAO;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.mapping.TmReportDatasource;
import com.ixvavex.report.mapping.TmReportItem;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * @ClassName: ReportTemplateDAO
 * @Description: 报表模版DAO层实现类. <br>
 * 
 */
@SuppressWarnings("unchecked")
public class ReportTemplateDAO extends DbConnection implements IReportTemplateDAO {

	/**
	 * For an existing template (id set), it first removes the old layout tree with plain JDBC and
	 * moves projectNewId into projectId. It then saves the entity through Hibernate and returns
	 * its id. On any exception it prints the trace, rolls back both the connection and the
	 * Hibernate transaction, and returns null.
	 */
	public Integer saveReportTemplate(TmReportTemplate reportTemplate) throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		Transaction trans = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			trans = session.beginTransaction();
			if (ValidationUtil.isNotEmpty(reportTemplate.getId())) {
				// Format arguments and items are deleted before layouts because both subqueries
				// find layout ids through REPORT_ID; once the layouts are gone, those subqueries
				// would match nothing.
				stmt.execute(new StringBuilder("DELETE FROM TM_REPORT_FORMAT_ARGUMENTS WHERE LAYOUT_ID IN (SELECT ID  FROM TM_REPORT_LAYOUT WHERE REPORT_ID = ").append(reportTemplate.getId()).append(")").toString());
				stmt.execute(new StringBuilder("DELETE FROM TM_REPORT_ITEM WHERE LAYOUT_ID IN (SELECT ID  FROM TM_REPORT_LAYOUT WHERE REPORT_ID = ").append(reportTemplate.getId()).append(")").toString());
				stmt.execute(new StringBuilder("DELETE FROM TM_REPORT_LAYOUT WHERE REPORT_ID =  ").append(reportTemplate.getId()).toString());
				// The project change requested through projectNewId is applied here, so
				// saveOrUpdate writes the new project id.
				reportTemplate.setProjectId(reportTemplate.getProjectNewId());
			}
			// The JDBC deletes are committed here, apart from the Hibernate transaction that is
			// committed after the flush below.
			conn.commit();
			session.saveOrUpdate(reportTemplate);
			session.flush();
			trans.commit();
			return reportTemplate.getId();

		} catch (Exception e) {
			e.printStackTrace();
			conn.rollback();
			trans.rollback();
		} finally {
			if(stmt != null){
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
			session.close();
		}
		return null;
	}
	

	public TmReportTemplate getReportTemplateById(Integer id) throws Exception {
		Session session = openSession();
		TmReportTemplate tt = new TmReportTemplate();
		tt.setId(id);
		
		try {
			// session.get replaces the placeholder object built above, so the result is null when
			// no row has this id.
			tt = (TmReportTemplate) session.get(TmReportTemplate.class, id);
		} finally {
			closeSession(session);
		}
		return tt;
	}

	/**
	 * Layouts come from HQL, then each layout's items are filled by a raw query on the same
	 * session connection. The items are new objects built column by column, with a back-reference
	 * to their layout. The session is closed before returning, so callers get objects that are no
	 * longer attached to it.
	 */
	public List<TmReportLayout> getLayoutListByTemplateId(int templateId) throws Exception {
		Session session = openSession();
		List<TmReportLayout> list = null;
		try {
			Query query = session.createQuery("FROM TmReportLayout layout " 
											+ "WHERE layout.tmReportTemplate.id = ?");
			query.setInteger(0, templateId);
			list = query.list();
			// A single prepared statement is reused, and its layout_id parameter is rebound for
			// each layout in the loop.
			PreparedStatement stmt = session.connection().prepareStatement("select default_display_name, title, sequence, indentifier_key, display_sequence from tm_report_item where layout_id = ?");
			for (TmReportLayout layout : list) {
				stmt.setInt(1, layout.getId());
				ResultSet rSet = stmt.executeQuery();
				while (rSet.next()) {
					TmReportItem item = new TmReportItem();
					item.setDefaultDisplayName(rSet.getString(1));
					item.setTitle(rSet.getString(2));
					item.setSequence(rSet.getInt(3));
					item.setIndentifierKey(rSet.getString(4));
					item.setDisplaySequence(rSet.getInt(5));
					item.setTmReportLayout(layout);
					// This appends to the layout's existing item collection, so that collection
					// must already be non-null.
					layout.getTmReportItems().add(item);
				}
				rSet.close();
			}
			stmt.close();
		} finally {
			closeSession(session);
		}
		return list;
	}

	public List<TmReportDatasource> getDataSourceByTemplateId(int templateId) throws Exception {
		return null;
	}

	/**
	 * Paging is 1-based: page 3 with rows 20 skips 40 rows and returns at most 20, newest
	 * RECORD_DATE first. Each raw row is mapped to TmReportTemplate through addEntity.
	 */
	public List<TmReportTemplate> getTmReportTemplates(TmReportTemplate template, Integer page, Integer rows) throws Exception {
		Session session = openSession();
		try {
		String sql = builedQuerySql("SELECT * FROM  TM_REPORT_TEMPLATE template WHERE 1=1 ", template);
		if(template.getGroupId() != null && !template.getGroupId().equals("")){
			// The group filter is added outside builedQuerySql, and the count method adds the same
			// clause so both queries agree.
			sql += " and template.groupId= '" + template.getGroupId() + "'";
		}
		sql += "  ORDER BY RECORD_DATE  DESC";
		return session.createSQLQuery(sql.toString())
				.addEntity(TmReportTemplate.class)
				.setFirstResult((page - 1) * rows)
				.setMaxResults(rows).list();
		} finally {
			closeSession(session);
		}
	}

	/**
	 * This counts what getTmReportTemplates would list without paging, using the same filters and
	 * group clause. It returns 0 if the query yields no row.
	 */
	public int getTmReportTemplatesCount(TmReportTemplate template) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = openSession();
		String sql = builedQuerySql("SELECT COUNT(1) FROM TM_REPORT_TEMPLATE template WHERE 1=1 ", template);
		
		try {
			if(template.getGroupId() != null && !template.getGroupId().equals("")){
				sql += " and template.groupId= '" + template.getGroupId() + "'";
			}
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				return rset.getInt(1);
			}
			return 0;
		} finally {
			closeSession(rset, stmt, conn, session);
		}

	}

	
	/**
	 * 根据查询参数建立模板列表的查询SQL.<br>
	 * 
	 * @param sql
	 *            the sql
	 * @param template
	 *            the template
	 * @return the string
	 */
	private String builedQuerySql(String sql, TmReportTemplate template) {
		// The base text ends in "WHERE 1=1", so each filter can simply start with AND. For
		// isactive, security policy and project, the value -1 means no filter. A start/end date
		// range takes precedence, and an exact RECORD_DATE match is used only when neither bound
		// is set. Example: name ab'c and isactive 1 give "... WHERE 1=1  AND template.NAME like
		// '%ab''c%'  AND template.ISACTIVE  =1 ".
		StringBuffer sb = new StringBuffer(sql);
		if (ValidationUtil.isNotEmpty(template.getName())) {
			sb.append(" AND template.NAME like '%");
			sb.append(escapeSql(template.getName()));
			sb.append("%' ");
		}
		if (ValidationUtil.isNotEmpty(template.getIsactive())&&(template.getIsactive().intValue()!=-1)) {
			sb.append(" AND template.ISACTIVE  =");
			sb.append(template.getIsactive());
			sb.append(" ");
		}
		if (ValidationUtil.isNotEmpty(template.getScurityPolicy())&&(template.getScurityPolicy().intValue()!=-1)) {
			sb.append(" AND template.SCURITY_POLICY  =");
			sb.append(template.getScurityPolicy());
			sb.append(" ");
		}
		if (ValidationUtil.isNotEmpty(template.getProjectId())&&(template.getProjectId().intValue()!=-1)) {
			sb.append(" AND template.PROJECT_ID  =");
			// No trailing space is added here, but every later clause starts with a space, so the
			// SQL stays separated.
			sb.append(template.getProjectId());
		}
		if (ValidationUtil.isNotEmpty(template.getStartSearchDate())
				|| ValidationUtil.isNotEmpty(template.getEndSearchDate())) {
			if (ValidationUtil.isNotEmpty(template.getStartSearchDate())) {
				sb.append(" AND template.RECORD_DATE  >= ");
				// Date values are written in their string form without surrounding quotes.
				sb.append(template.getStartSearchDate());
				sb.append(" ");
			}
			if (ValidationUtil.isNotEmpty(template.getEndSearchDate())) {
				sb.append(" AND template.RECORD_DATE  <= ");
				sb.append(template.getEndSearchDate());
				sb.append(" ");
			}
		} else {
			if (ValidationUtil.isNotEmpty(template.getRecordDate())) {
				// 查询等于创建日期的
				sb.append(" AND template.RECORD_DATE = ");
				sb.append(template.getRecordDate());
				sb.append(" ");
			}
		}

		return sb.toString();
	}

	/**
	 * 转义字符串中的反斜杠和单引号, 以便放入SQL字符串常量中.
	 */
	private String escapeSql(String value) {
		// Backslashes are doubled and single quotes are doubled. For example, O'Brien\x becomes
		// O''Brien\\x.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * This builds one OR-chained delete for templates and one for their layouts, skipping null or
	 * empty ids. It returns true only after the commit. On SQLException it rolls back and returns
	 * false. Example: ids ["5", "", "7"] give "delete from TM_REPORT_TEMPLATE WHERE id = '5' or id
	 * = '7'".
	 */
	public boolean deleteQueryInfos(List<String> ids) {
		boolean flag = false;	
		int returnInfo = 0;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		PreparedStatement pre = null;
		Session session = openSession();
				
			try {
				StringBuffer sql = new StringBuffer("delete from TM_REPORT_TEMPLATE WHERE id = ");	
				conn = session.connection();
				stmt = conn.createStatement();
				pre = conn.prepareStatement(sql.toString());
				pre.close();
				
				int count = 0;
				for(String id:ids){
					if(id != null && !id.equals("")){
						// The counter only tells the first id, which needs no "or" prefix, from
						// the later ones.
						if(count == 0){
							++count;	
							sql.append("'" + escapeSql(id) + "'");
						}else{
							++count;
							sql.append(" or id = '" + escapeSql(id) + "'");
						}

					}
				}

				stmt.executeUpdate(sql.toString());
				
				// The buffer is cleared and reused to build the layout delete for the same ids.
				sql.delete(0, sql.length());
				
				int count2 = 0;
				sql.append("delete from tm_report_layout where report_id = ");
				for(String id:ids){
					if(id != null && !id.equals("")){
						if(count2 == 0){
							
							++count2;	
							sql.append("'" + escapeSql(id) + "'");
						}else{
							
							++count2;
							sql.append(" or report_id = '" + escapeSql(id) + "'");
						}
					}
				}
				
				stmt.executeUpdate(sql.toString());
				
				conn.commit();
				flag = true;
			} catch (SQLException e) {	
				try {
					flag = false;
					returnInfo = -1;		
					conn.rollback();		
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
				e.printStackTrace();
			} finally {
				closeSession(rset, stmt, conn, session);
			}		
		return flag;
	
	}
	
	/**
	 * This matches layouts on both their description and the template id. A non-numeric templateId
	 * throws NumberFormatException. It returns the first match, or null if nothing matches.
	 */
	public TmReportLayout getTemplateLayoutsByQueryKey(String templateId,
			String queryKey) throws Exception {
		Session session = openSession();
		List<TmReportLayout> list = null;
		try {
			Query query = session.createQuery("FROM TmReportLayout layout " 
											+ "WHERE layout.description = ? "
											+ "  and layout.tmReportTemplate.id = ?");				
			query.setString(0,queryKey);
			query.setInteger(1, Integer.parseInt(templateId));
			list = query.list();
		} finally {
			closeSession(session);
		}
		return list.size()==0?null:list.get(0);
	}

	/**
	 * Name matching is exact; when several templates share a name, the first row from the query is
	 * returned.
	 */
	public TmReportTemplate getTemplateByName(String name) throws Exception {
		Session session = openSession();
		String HQL = "FROM TmReportTemplate template WHERE template.name = ?";
		List<TmReportTemplate> list = null;
		try {
			Query query = session.createQuery(HQL);
			query.setString(0, name);
			list = query.list();
		} finally {
			closeSession(session);
		}
		return list.size()==0?null:list.get(0);
	}
	
	@Override
	public Integer addReportTemplate(TmReportTemplate reportTemplate,Connection conn) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = "insert into tm_report_template " +
				"values(0,?,?,?,null,?,?,?,?,?,?,null,null,null,null)";
		
		try {
		stmt = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		if(reportTemplate.getProjectId() == null){
			stmt.setNull(1, Types.INTEGER);
		}else{
			stmt.setInt(1, reportTemplate.getProjectId());
		}
		stmt.setString(2, reportTemplate.getName());
		stmt.setInt(3, reportTemplate.getScurityPolicy());
		stmt.setInt(4, reportTemplate.getIsactive());
		stmt.setDate(5, new Date(reportTemplate.getRecordDate().getTime()));
		stmt.setInt(6, reportTemplate.getRecordCreator());
		stmt.setString(7, reportTemplate.getDescription());
		stmt.setString(8, reportTemplate.getSrc());
		stmt.setInt(9, reportTemplate.getGroupId());
		stmt.executeUpdate();
		rSet = stmt.getGeneratedKeys();
		int id = -1;
		if(rSet != null && rSet.next()){
			id = rSet.getInt(1);
		}
		return id;
		} finally {
			if (rSet != null) {
				rSet.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}


	@Override
	public Integer addReportLayout(TmReportTemplate reportTemplate,
			QueryStructureBean structure,Integer templateId,Integer parentId,Connection conn) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql  = "insert into tm_report_layout " + 
				   "values (0,?,?,?,?,null,?,?,?,?,?,?,?,?,?,?)";
		try {
		stmt = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		stmt.setInt(1, templateId);
		stmt.setInt(2, reportTemplate.getRecordCreator());
		stmt.setTimestamp(3, new Timestamp(reportTemplate.getRecordDate().getTime()));
		stmt.setString(4, structure.getCode());
		stmt.setInt(5, structure.getQueryInfoType());
		stmt.setString(6, structure.getTemplateQueryKey());
		if(structure.getEnableColAggregate()==null){
			stmt.setNull(7, Types.INTEGER);
		}else{
			stmt.setInt(7, structure.getEnableColAggregate());
		}
		if(structure.getColAggregateType()==null){
			stmt.setNull(8, Types.INTEGER);
		}else{
			stmt.setInt(8, structure.getColAggregateType());
		}
		if(structure.getEnableRowAggregate()==null){
			stmt.setNull(9, Types.INTEGER);
		}else{
			stmt.setInt(9, structure.getEnableRowAggregate());
		}
		if(structure.getRowAggregateType()==null){
			stmt.setNull(10, Types.INTEGER);
		}else{
			stmt.setInt(10, structure.getRowAggregateType());
		}
		stmt.setString(11, structure.getCodeMask());
		// Concatenating with an empty string turns a null tag flag into the text "null".
		stmt.setString(12, structure.getTagFlag() + "");
		stmt.setString(13, structure.getDataValue());
		if(parentId == null){
			stmt.setNull(14, Types.INTEGER);
		}else{
			stmt.setInt(14, parentId);
		}
		stmt.executeUpdate();
		rSet = stmt.getGeneratedKeys();
		int id = -1;
		if(rSet != null && rSet.next()){
			id = rSet.getInt(1);
		}
		return id;
		} finally {
			if (rSet != null) {
				rSet.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	@Override
	public void addReportItems(QueryStructureBean structure,Integer layoutId,Connection conn) throws Exception {
	    PreparedStatement stmt = null;
	    ResultSet	rSet = null; 
	    String sql = "insert into tm_report_item " +
	    				"values (0,?,?,?,null,?,?,?,null)";
		if(structure.getTitles() != null){
			stmt = conn.prepareStatement(sql);
			try {
			for(QueryTitleBean bean: structure.getTitles()){
				stmt.setInt(1, layoutId);
				stmt.setString(2, bean.getDefaultDispName());
				stmt.setString(3, bean.getName());
				stmt.setInt(4,bean.getSequence());
				stmt.setString(5, bean.getIndentifierKey());
				stmt.setInt(6, bean.getUserSequence());
				stmt.addBatch();	
			}	
			stmt.executeBatch();
			} finally {
				stmt.close();
			}
		}
	}

	@Override
	public void addReportArguments(ChartArguments argument, Integer layoutId,Connection conn)
			throws Exception {
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = "insert into tm_report_format_arguments " +
				     "(ID,LAYOUT_ID,ARGUMENT_X,ARGUMENT_Y,ARGUMENT_Z,ARGUMENT_0,ARGUMENT_2,ARGUMENT_3,ARGUMENT_1,ARGUMENT_4) " +
				     "values (0,?,?,?,?,?,?,?,?,?)";
		stmt = conn.prepareStatement(sql);
		try {
		stmt.setInt(1, layoutId);
		stmt.setString(2, argument.getAxisXRef());
		stmt.setString(3, argument.getAxisYRef());
		stmt.setString(4, argument.getIsChart() + "");
		stmt.setString(5, argument.getChartType() + "");
		stmt.setString(6, argument.getxName());
		stmt.setString(7, argument.getyName());
		stmt.setString(8, argument.getChartTitle());
		stmt.setString(9, argument.getyTikitUnit() + "");
		stmt.executeUpdate();
		} finally {
			stmt.close();
		}
		
	}
	
	/**
	 * Writes only project, name, security policy, active flag and group. Returns false on any exception.
	 */
	public boolean updateReportTemplate(TmReportTemplate reportTemplate)
			throws Exception {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = "update tm_report_template " +
					 "set project_id=? , name=? , scurity_policy=? , ISACTIVE=? , groupid=? " +
					 "where id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql);
			// The project column takes projectNewId, not projectId; a null value stores SQL NULL.
			if(reportTemplate.getProjectNewId() != null){
				stmt.setInt(1, reportTemplate.getProjectNewId());
			}else{
				stmt.setNull(1, Types.INTEGER);
			}
			stmt.setString(2, reportTemplate.getName());
			stmt.setInt(3, reportTemplate.getScurityPolicy());
			stmt.setInt(4, reportTemplate.getIsactive());
			stmt.setInt(5, reportTemplate.getGroupId());
			stmt.setInt(6, reportTemplate.getId());
			stmt.executeUpdate();
			conn.commit();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeSession(rSet, stmt, conn, session);
		}
		
		return flag;
	}


	@Override
	public boolean updateLayoutDataValue(TmReportLayout layout) throws Exception {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = "update tm_report_layout set data_value=? where id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, layout.getDataValue());
			stmt.setInt(2, layout.getId());
			stmt.executeUpdate();
			conn.commit();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeSession(rSet, stmt, conn, session);
		}
		return flag;
	}


	@Override
	public void updateLayoutDescription(TmReportLayout layout,Connection conn)
			throws Exception {
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = "update tm_report_layout set description=? where id=?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, layout.getDescription());
		stmt.setInt(2, layout.getId());
		stmt.executeUpdate();
		stmt.close();
	}
	
	@Override
	public void reSetLayoutItems(QueryStructureBean bean, Connection conn) throws Exception {
		int layoutId = Integer.parseInt(bean.getRangeId());
		delateItemAndArgument(layoutId,conn);
		//初始化Titles
		addReportItems(bean, layoutId, conn);
		//初始化Arguments
		if (bean.getChartArguments().getIsChart() != null && bean.getChartArguments().getIsChart() == 1) {
			addReportArguments(bean.getChartArguments(), layoutId, conn);
		}
		
	}

	/**
	 *  删除指定布局内的所有Items和Arguments.
	 * @param layoutId 指定布局的ID
	 * @param conn 数据库连接
	 * @throws SQLException 
	 */
	private void delateItemAndArgument(int layoutId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql1  = "delete from tm_report_item where layout_id=?";
		stmt = conn.prepareStatement(sql1);
		stmt.setInt(1, layoutId);
		stmt.executeUpdate();
		stmt.close();
		// The same variable is reused for the second statement; the first was closed just above.
		String sql2  = "delete from tm_report_format_arguments where layout_id=?";
		stmt = conn.prepareStatement(sql2);
		stmt.setInt(1, layoutId);
		stmt.executeUpdate();
		stmt.close();
	}

	@Override
	public void updateLayoutByQueryinfo(TmReportLayout layout,Connection conn) throws Exception {
		PreparedStatement stmt = null;
		String sql = "update tm_report_layout set ref_info_type=?,data_value=? where ref_queryinfo_code=?";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, layout.getRefInfoType());
		stmt.setString(2, layout.getDataValue());
		stmt.setString(3, layout.getRefQueryinfoCode());
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * This returns layouts with only their id filled in, read through the caller's connection. The
	 * list is empty when no layout references the code.
	 */
	public List<TmReportLayout> getLayoutListByTemplateCode(String templateCode,Connection conn) throws Exception {
		List<TmReportLayout> list = new ArrayList<TmReportLayout>();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = "select ID from tm_report_layout where ref_queryinfo_code=?";
		stmt = conn.prepareStatement(sql);
		try {
		stmt.setString(1, templateCode);
		rSet = stmt.executeQuery();
		while(rSet.next()) {
			TmReportLayout layout = new TmReportLayout();
			layout.setId(rSet.getInt(1));
			list.add(layout);
		}
		} finally {
			if (rSet != null) {
				rSet.close();
			}
			stmt.close();
		}
		return list;
	}

	@Override
	public List<TmReportLayout> getLayoutListByTemplateCode(
			String templateCode) throws Exception {
		Session session = null;
		List<TmReportLayout> list = new ArrayList<TmReportLayout>();
		try {
			session = openSession();
			Query query = session.createQuery("FROM TmReportLayout layout " 
											+ "WHERE layout.refQueryinfoCode = ?");				
			query.setString(0,templateCode);
			list = query.list();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(session);
		}
		return list;
	}

	
}
