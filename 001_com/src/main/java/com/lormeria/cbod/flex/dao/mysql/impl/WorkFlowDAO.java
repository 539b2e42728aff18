/*
 * Loads and saves bug records for a workflow step. It covers a bug's core fields, edits to the bug
 * row, its description text, custom field columns and attached files, plus history remarks that
 * feed mail notifications. One set of methods works over JDBC on a connection borrowed from a
 * Hibernate session, naming tables with the schema prefix from setDatabase(projectId). The public
 * JDBC methods turn off autocommit and pass the connection to private helpers that neither commit
 * nor close it, then commit themselves. The other set (saveModify and the param-based saveHistory)
 * works through HibernateSessionFactory sessions on unqualified tables. Mail is sent after the
 * data work, and mail errors are logged rather than rethrown.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class WorkFlowDAO extends BugManageDAO implements IWorkFlowDAO{
	Logger log = Logger.getLogger(WorkFlowDAO.class);
	/**
	 * saveModifyInfo uses this to reject an alias that checkBugNameIsExist reports as already
	 * taken.
	 */
	private IBugReportDAO bugreport = BugDAOFactory.getInstance().getBugReportDAO();
	/**
	 * Opens a session only to borrow its JDBC connection, runs the query through the
	 * connection-taking overload, and hands the connection and session to closeSession in the
	 * finally block whether or not the query succeeded.
	 */
	@Override
	public BugTable getBugInfo(Integer bugId,Integer projectId) throws SQLException {
		BugTable bt = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			bt = getBugInfo(bugId, conn, projectId);
		} catch(SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
		return bt;
	}
	
	/**
	 * If no row matches, this returns a new BugTable with nothing set rather than null. It passes
	 * null for the connection and session to closeSession because those belong to the caller,
	 * which may still be using them in a transaction.
	 */
	private BugTable getBugInfo(Integer bugId, Connection conn,Integer projectId) throws SQLException {
		BugTable bt = new BugTable();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The table name is whatever setDatabase returns for the project, followed by
		// ".bug_table"; the bug id is bound as a parameter.
		String sql = new StringBuilder("select category_id,severity,priority,handler_id,reproducibility,bug_text_id,summary,alias,reporter_id,bug_new_id from ")
				.append(setDatabase(projectId)).append(".bug_table where id = ?").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, bugId);
			rset = pstmt.executeQuery();
			if(rset.next()) {
				bt.setId(bugId);
				bt.setCategoryId(rset.getInt("category_id"));
				bt.setSeverity(rset.getShort("severity"));
				bt.setPriority(rset.getShort("priority"));
				bt.setHandlerId(rset.getInt("handler_id"));
				bt.setReproducibility(rset.getShort("reproducibility"));
				bt.setBugTextId(rset.getInt("bug_text_id"));
				bt.setSummary(rset.getString("summary"));
				bt.setAlias(rset.getString("alias"));
				bt.setReporterId(rset.getInt("reporter_id"));
				// The project id is copied from the argument, not the row, so later helpers such
				// as updateCustomField can build the same schema prefix from bt.getProjectId().
				bt.setProjectId(projectId);
				bt.setBugnewid(rset.getInt("bug_new_id"));
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return bt;
	}
	
	/**
	 * Returns null without opening a session when checkBugNameIsExist returns a bug for the
	 * submitted alias. Otherwise it updates bug_table, bug_text_table, custom fields and file
	 * links on one connection, commits, and only then records the remark and queues mail.
	 */
	@Override
	public BugTable saveModifyInfo(Integer bugId, Integer projectId, Integer targetId, JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		BugTable bt = null;
		try {
			BugTable bugTable = this.bugreport.checkBugNameIsExist(projectId, param.getString("bug_table_alias"), bugId);
			if(bugTable!=null)return null;
			session = openSession();
			conn = session.connection();
			// With autocommit off, the four writes below become visible together at the first
			// conn.commit(); if any of them throws, this method never commits them.
			conn.setAutoCommit(false);
			// Read before the update: it supplies bug_text_id and reporter_id, and the returned
			// object keeps these pre-update values.
			bt = getBugInfo(bugId, conn, projectId);
			String sql = new StringBuilder("update ").append(setDatabase(projectId))
					.append(".bug_table set category_id = ?,severity = ?,priority = ?,handler_id = ?,reproducibility = ?,summary = ?,alias = ?,deadline = ?,last_updated=? ,category =?,fixed_in_version=? where id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("bug_table_category"));
			// Severity, priority and reproducibility arrive as strings; a non-numeric value throws
			// NumberFormatException here, before anything is committed.
			pstmt.setShort(2, Short.parseShort(param.getString("bug_table_severity")));
			pstmt.setShort(3, Short.parseShort(param.getString("bug_table_priority")));
			pstmt.setInt(4, param.getInt("bug_table_handler_id"));
			pstmt.setShort(5, Short.parseShort(param.getString("bug_table_reproducibility")));
			pstmt.setString(6, param.getString("bug_table_summary"));
			pstmt.setString(7, param.getString("bug_table_alias"));
			// An empty deadline string is stored as SQL NULL; any other value is converted by
			// StringUtil.getDbDate.
			if(!"".equals(param.getString("bug_table_deadline"))){
				pstmt.setObject(8,StringUtil.getDbDate(param.getString("bug_table_deadline")));
			}else{
				pstmt.setObject(8,null);
			}
			pstmt.setTimestamp(9, StringUtil.getNow());
			pstmt.setString(10, param.getString("category"));
			pstmt.setString(11, param.getString("fixed_in_version"));
			pstmt.setInt(12, bt.getId());
			pstmt.executeUpdate();
			
			sql = new StringBuilder("update ").append(setDatabase(projectId)).append(".bug_text_table set description = ? where id = ?").toString();
			// The first statement is closed before the variable is reused, so only the second one
			// is left for the finally block.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("bug_text_table_description"));
			pstmt.setInt(2, bt.getBugTextId());
			pstmt.executeUpdate();
			updateCustomField(param, bt, conn);
			
			//处理新增文件
			saveUploadFile(bugId,param.getString("bugfiletableId"),projectId, conn);
			//提交
			conn.commit();
			//处理邮件
			int handler_id = param.getInt("bug_table_handler_id");
			int current_id = param.getInt("userId");
			int reporter_id = bt.getReporterId();
			// The current user, the newly chosen handler and the reporter; the same id can appear
			// more than once, for example when the editor is also the reporter.
			int persons[] = {current_id,handler_id,reporter_id};
			try {
				// An empty remark means no history row and no mail. The history insert gets its
				// own commit after the main one, so a failure here leaves the bug edits committed,
				// and it is logged under the mail-failure message.
				if(!"".equals(param.getString("bug_text_table_remark"))){
					BugHistoryRemark bhr = saveHistory(bugId, projectId, param.getInt("userId"), param.getString("bug_text_table_remark"), param.getString("userName"), targetId, conn);
					conn.commit();
					SenderMail.getInstance().addMailInfo(projectId, param.getInt("userId"), bhr, persons,bt);
				}
			} catch (Exception e) {
				log.error("邮件接收失败："+e.getMessage());
			}
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return bt;
	}
	
	/**
	 * Returns null rather than an empty list when the bug has no file rows, and fills only folder
	 * and title on each entry; any failure is rethrown wrapped in a RuntimeException.
	 */
	public List<BugFileTable> getBugFileList(Integer bugId, Integer projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<BugFileTable> bugfilelist = null;
		String sql = new StringBuilder("select * from ").append(setDatabase(projectId)).append(".bug_file_table where bug_id = ?").toString();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, bugId);
			rs = ps.executeQuery();
			while(rs.next()){
				if(bugfilelist==null){
					bugfilelist= new ArrayList<BugFileTable>();
				}
				BugFileTable bugfile = new BugFileTable();
				bugfile.setFolder(rs.getString("folder"));
				bugfile.setTitle(rs.getString("title"));
				bugfilelist.add(bugfile);
			}
			return bugfilelist;
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * Builds one UPDATE with a column per array entry, named "value" plus fieldId. For example,
	 * [{fieldId:3,fieldValue:"a"},{fieldId:7,fieldValue:"b"}] gives "set value3=?,value7=? where
	 * bug_id=? and project_id = ?", bound as "a", "b", bug id, project id. A missing or empty
	 * array returns without any SQL.
	 */
	private void updateCustomField(JSONObject param, BugTable bt, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		JSONArray fieldArr = param.getJSONArray("field");
		if(fieldArr==null || fieldArr.size()==0)
			return;
		try {
			StringBuffer sql = new StringBuffer().append("update ").append(setDatabase(bt.getProjectId())).append(".custom_field_value_table set ");
			for(int i=0; i<fieldArr.size(); i++) {
				JSONObject json = fieldArr.getJSONObject(i);
				if(i>0) sql.append(",");
				sql.append("value").append(json.getInt("fieldId")).append("=?");
			}
			sql.append(" where bug_id=? and project_id = ?");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			// Parameters run in array order, so the bug id and project id always occupy the last
			// two slots, after one slot per field.
			int index = 1;
			for(int i=0; i<fieldArr.size(); i++) {
				pstmt.setString(index++, fieldArr.getJSONObject(i).getString("fieldValue"));
			}
			pstmt.setInt(index++, bt.getId());
			pstmt.setInt(index, bt.getProjectId());
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Writes the history row on a fresh connection and queues mail before committing. The handler
	 * and reporter come from the passed BugTable, not from the database, and a mail error is
	 * logged without stopping the commit.
	 */
	@SuppressWarnings("unused")
	@Override
	public void saveHistory(BugTable bt, Integer projectId, Integer userId, String remark, String userName, Integer activityId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			BugHistoryRemark bhr = saveHistory(bt.getId(), projectId, userId, remark, userName, activityId, conn);
			
			//处理邮件
			int handler_id = bt.getHandlerId();
			int current_id = userId;
			int reporter_id = bt.getReporterId();
			int persons[] = {current_id,handler_id,reporter_id};
			try {
				SenderMail.getInstance().addMailInfo(projectId, userId, bhr, persons,bt);
			} catch (Exception e) {
				log.error("邮件接收失败："+e.getMessage());
			}
			conn.commit();
		} catch(SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * Stores the status name whose id matches the given id and whose workflowid equals the bug id,
	 * or an empty string if none matches. The username column is written as realname【username】, so
	 * realname "Admin" and username "admin" give "Admin【admin】", and an unknown user gives "【】".
	 * The returned object carries the plain username, and this method never commits.
	 */
	public BugHistoryRemark saveHistory(Integer bugId, Integer projectId, Integer userId, String remark, String userName, int id, Connection conn) throws SQLException{
		BugHistoryRemark bhr = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String newStatus = "";
			String sql = new StringBuilder("select name from ").append(setDatabase(projectId)).append(".status").append(" where id=").append(id).append(" and workflowid=").append(bugId).toString();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			if(rset.next()){
				newStatus = rset.getString(1);
			}
			String username = "";
			String realname = "";
			// The first result set and statement are closed before their variables are reused for
			// the user lookup.
			rset.close();
			pstmt.close();
			pstmt = conn.prepareStatement("select username,realname from testcenter.user_table where id="+userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				username = rset.getString("username");
				realname = rset.getString("realname");
			}
			rset.close();
			pstmt.close();
			sql = new StringBuilder("insert into ").append(setDatabase(projectId))
					.append(".bug_history_remark (username,bug_id,date_modified,newstatus,remark,project_id) values(?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, new StringBuilder(String.valueOf(realname)).append("【").append(username).append("】").toString());
			pstmt.setInt(2,bugId);
			pstmt.setTimestamp(3, StringUtil.getNow());
			pstmt.setString(4,newStatus);
			pstmt.setString(5,remark);
			pstmt.setInt(6,projectId);
			pstmt.execute();
			bhr = new BugHistoryRemark();
			bhr.setBugId(bugId);
			// The stored row and the returned object get their times from separate calls, getNow
			// for the insert and getNow1 here.
			bhr.setDateModified(StringUtil.getNow1());
			bhr.setProjectId(projectId);
			bhr.setRemark(remark);
			bhr.setUsername(username);
			bhr.setNewStatus(newStatus);
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return bhr;
	}
	
	/**
	 * Reassigns uploaded file rows to this bug. For "12;15" the SQL becomes "where id in (?,?)"
	 * bound as bug id, "12", "15". An empty string runs no SQL, and a trailing ";" adds no id
	 * because String.split drops trailing empty strings.
	 */
	private void saveUploadFile(Integer bugId, String bugfileId, Integer projectId, Connection conn) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			if(!"".equals(bugfileId)){
				String[] bugfileIdG = bugfileId.split(";");
				StringBuffer bugfileSql = new StringBuffer();
				bugfileSql.append("update ").append(setDatabase(projectId)).append(".bug_file_table set bug_id = ? where id in (");
				for(int i=0;i<bugfileIdG.length;i++){
					bugfileSql.append("?,");
				}
				// Removes the comma left after the last placeholder before closing the list.
				bugfileSql.deleteCharAt(bugfileSql.length()-1).append(")");
				System.out.println("...............bugfileSql:"+bugfileSql.toString());
				pstmt = conn.prepareStatement(bugfileSql.toString());
				pstmt.setInt(1, bugId);
				for(int i=0;i<bugfileIdG.length;i++){
					pstmt.setString(i+2, bugfileIdG[i]);
				}
				pstmt.execute();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 保存修改
	 * 
	 * @param bugId
	 * @param param
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BugTable saveModify(Integer bugId, JSONObject param) {
		// Loads the bug and its text as Hibernate entities, overwrites the edited fields and
		// resets cc_id, platform, os, osBuild, eta, fixedInVersion and additionalInformation to
		// fixed defaults. If no bug exists, it commits an empty transaction and returns null. Only
		// SQLException and ParseException trigger the explicit rollback; the session is closed in
		// every case.
		Session session = null;
		Transaction tx = null;
		BugTable bt = null;
		//更新缺陷表
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			bt = (BugTable) session.get(BugTable.class,bugId);
			BugTextTable btt = null;
			try {
				if(bt!=null){
					btt = (BugTextTable) session.get(BugTextTable.class,bt.getBugTextId());

					bt.setCategoryId(param.getInt("bug_table_category"));
					bt.setSeverity(Short.parseShort(param.getString("bug_table_severity")));
					bt.setReproducibility(Short.parseShort(param.getString("bug_table_reproducibility")));
					if(!"".equals(param.getString("bug_table_deadline"))){
						bt.setDeadline(StringUtil.getDbDate(param.getString("bug_table_deadline")));
					}else{
						bt.setDeadline(null);
					}
					bt.setHandlerId(param.getInt("bug_table_handler_id"));
					bt.setCc_id("0");
					bt.setPriority(Short.parseShort(param.getString("bug_table_priority")));
					bt.setPlatform("");
					bt.setOs("");
					bt.setOsBuild("");
					bt.setEta(Short.parseShort("0"));
					bt.setFixedInVersion("");
					bt.setAlias(param.getString("bug_table_alias"));
					bt.setSummary(param.getString("bug_table_summary"));
					session.update(bt);
				}
				if(btt!=null){
					btt.setDescription(param.getString("bug_text_table_description"));
					btt.setAdditionalInformation("");
					session.update(btt);
				}
				
				// Custom fields are written through the session's own connection, so they belong
				// to the same transaction committed just below.
				if(bt!=null) updateCustomField(session, param, bt);
				tx.commit();
			} catch (SQLException e) {
				// 如果出错就回滚,
				tx.rollback();
				log.error("保存历史记录失败："+e.getMessage());
				throw new RuntimeException(e);
			} catch (ParseException e) {
				tx.rollback();
				log.error("时间转换失败："+e.getMessage());
				throw new RuntimeException(e);
			}
		} finally {
			if (session != null)
				session.close();
		}
		return bt;
	}

	/**
	 * Saves the remark entity, stamps lastUpdated and relinks uploaded files in one Hibernate
	 * transaction, rolling back and rethrowing on any exception. Mail is queued only after the
	 * session is closed, and its errors are logged.
	 */
	@Override
	public void saveHistory(Integer bugId, JSONObject param, int userId, int id) {
		Session session = null;
		Transaction tx = null;
		BugHistoryRemark bhr = null;
		BugTable bt = null;
		int projectId = param.getInt("projectId");
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			UserTable ut = (UserTable) session.get(UserTable.class,userId);
			List statuslist = session.createSQLQuery("select * from status where id="+id+" and workflowid="+bugId).list();
			bhr = new BugHistoryRemark();
			bhr.setBugId(bugId);
			bhr.setDateModified(StringUtil.getNow1());
			bhr.setProjectId(projectId);
			bhr.setRemark(param.getString("bug_text_table_remark"));
			bhr.setUsername(ut.getUsername());
			// Takes the third column of the first matching status row as the status name, so it
			// depends on that table's column order; with no row the name is empty.
			bhr.setNewStatus(statuslist==null||statuslist.isEmpty()?"":((Object[])statuslist.get(0))[2].toString());
			session.save(bhr);
			bt = (BugTable) session.get(BugTable.class,bugId);
			bt.setLastUpdated(new Date());
			session.update(bt);
			// The flush sends the remark insert and the bug update before the native file query
			// runs in the same session.
			session.flush();
			//处理新增文件
			String bugfileId = param.getString("bugfiletableId");
			if(!"".equals(bugfileId)){
				String[] bugfileIdG = bugfileId.split(";");
				StringBuffer bugfileSql = new StringBuffer();
				bugfileSql.append("select * from bug_file_table where id in (");
				for(int i=0;i<bugfileIdG.length;i++){
					bugfileSql.append("?,");
				}
				bugfileSql.deleteCharAt(bugfileSql.length()-1).append(")");
				System.out.println("...............bugfileSql:"+bugfileSql.toString());
				SQLQuery query = session.createSQLQuery(bugfileSql.toString()).addEntity(BugFileTable.class);
				for(int i=0;i<bugfileIdG.length;i++){
					// Hibernate positional parameters start at 0 here, unlike the 1-based JDBC
					// indexes in saveUploadFile.
					query.setString(i, bugfileIdG[i]);
				}
				List list = query.list();
				if(list!=null){
					for(int j=0;j<list.size();j++){
						BugFileTable tmp = (BugFileTable) list.get(j);
						tmp.setBugId(bt.getId());
						session.saveOrUpdate(tmp);
					}
					session.flush();
				}
			}
			tx.commit();
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			if (session != null)
				session.close();
		}
		//处理邮件
		int handler_id = param.getInt("bug_table_handler_id");
		int current_id = param.getInt("userId");
		// Execution only reaches this point if the try block finished, so bt was loaded and is
		// non-null.
		int reporter_id = bt.getReporterId();
		int persons[] = {current_id,handler_id,reporter_id};
		try {
			SenderMail.getInstance().addMailInfo(projectId, userId, bhr, persons,bt);
		} catch (Exception e) {
			log.error("邮件接收失败："+e.getMessage());
		}
	}
	
	/**
	 * Builds the same statement as the JDBC overload but on the unqualified
	 * custom_field_value_table. It closes both the statement and the connection it took from the
	 * session.
	 */
	private void updateCustomField(Session session, JSONObject param, BugTable bt) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		JSONArray fieldArr = param.getJSONArray("field");
		if(fieldArr==null || fieldArr.size()==0)
			return;
		try {
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append("update custom_field_value_table set ");
			for(int i=0; i<fieldArr.size(); i++) {
				JSONObject json = fieldArr.getJSONObject(i);
				if(i>0) sql.append(",");
				sql.append("value").append(json.getInt("fieldId")).append("=?");
			}
			sql.append(" where bug_id=? and project_id = ?");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			int index = 1;
			for(int i=0; i<fieldArr.size(); i++) {
				pstmt.setString(index++, fieldArr.getJSONObject(i).getString("fieldValue"));
			}
			pstmt.setInt(index++, bt.getId());
			pstmt.setInt(index, bt.getProjectId());
			pstmt.execute();
		} finally {
			if(pstmt!=null) pstmt.close();
			if(conn!=null) conn.close();
		}
	}

}
