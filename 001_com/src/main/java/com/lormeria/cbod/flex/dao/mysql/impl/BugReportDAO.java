/*
 * Stores and maintains bug reports in a per-project database schema whose name comes from
 * setDatabase or DefaultSchema.getDatabase. saveBug and saveBugInfo run the main path. They take a
 * new bug_new_id from the system DAO, then on one non-autocommit connection insert the bug text,
 * the bug row, custom field values and attachment links, and set the current activity to 1. They
 * then commit, send mail, and only afterwards create the bug's workflow through the workflow
 * engine. The other methods read and delete attachments, read history and status lists, build a
 * repetition report, and clear or rebuild the workflow tables, where a bug's workflow id is its
 * bug id.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

public class BugReportDAO extends BugManageDAO implements IBugReportDAO
{
	static Logger		log				= Logger.getLogger(BugReportDAO.class);
	/**
	 * Supplies the per-project running number that saveBug and saveBugInfo write into the bug row
	 * as bug_new_id, through increaseTranIndex("bug_table", projectId).
	 */
	private final ISystemDAO	sysdao	= DSDAOFactory.getInstance().getSystemDAO();
	/**
	 * 报bug文本入库
	 * 
	 * @param projectId Integer
	 * @param desc1 String
	 * @param desc2 String
	 * @return int
	 * @throws SQLException
	 */
	private int saveBugText(Connection conn,Integer projectId,final String desc1,final String desc2)throws SQLException
	{
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		// Stays 0 if the driver returns no generated key; the caller stores whatever comes back as
		// the bug's bug_text_id.
		int pkId=0;
		try{
			// Values are positional with no column list, so they must match the table's column
			// order: 0 for the key column, desc1, an empty string, then desc2. The key the
			// database assigns is read back through RETURN_GENERATED_KEYS.
			String sql=new StringBuilder("insert into ").append(setDatabase(projectId)).
				append(".bug_text_table values (0,?, '',?)").toString();
			pstmt=conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, desc1);
			pstmt.setString(2,desc2);
			pstmt.execute();
			rset=pstmt.getGeneratedKeys();
			if(rset.next()){
				pkId=rset.getInt(1);
			}
		}catch(SQLException ex){
			throw ex;
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return pkId;
	}
	
	/**
	 * Inserts one bug_table row on the caller's connection without committing. The generated key
	 * is written back with bug.setId, and saveBug and saveBugInfo read it from the bug to link
	 * custom fields, attachments and the activity update.
	 */
	public boolean addbugInfo(BugTable bug,Connection conn,Integer projectId)throws Exception{
		boolean flag=false;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		try{	
			log.debug(new StringBuilder(".............bugNewId:..").append(bug.getBugnewid()).toString());
			log.debug("*********************************");
			log.debug(new StringBuilder("..................缺陷名称：").append(bug.getAlias()).toString());
			log.debug("*********************************");
			int i=1;
			StringBuffer sql=new StringBuffer();
			// Three groups of ten placeholders plus four gives 34 markers. The 34 setter calls
			// below fill them in table column order, so adding or moving a column means changing
			// both the markers and the setters in step.
			sql.append("insert into ").append(setDatabase(projectId)).append(".bug_table values (")
			.append("?,?,?,?,?,?,?,?,?,?")
			.append(",?,?,?,?,?,?,?,?,?,?")
			.append(",?,?,?,?,?,?,?,?,?,?")
			.append(",?,?,?,?)");
			pstmt=conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
			// 0 in the key column lets the database assign the id that is read back after execute.
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, bug.getProjectId());
			pstmt.setInt(i++, bug.getReporterId());
			pstmt.setInt(i++, bug.getHandlerId());
			pstmt.setInt(i++, bug.getDuplicateId());
			pstmt.setShort(i++,bug.getPriority());
			pstmt.setShort(i++,bug.getSeverity());
			pstmt.setShort(i++,bug.getReproducibility());
			pstmt.setShort(i++,bug.getStatus());
			pstmt.setShort(i++, bug.getResolution());
			pstmt.setShort(i++, bug.getProjection());
			pstmt.setString(i++, bug.getCategory());
			// Both timestamp columns receive the current time at insert, so a new bug starts with
			// equal submitted and updated times.
			pstmt.setTimestamp(i++, StringUtil.getNow());
			pstmt.setTimestamp(i++, StringUtil.getNow());
			pstmt.setShort(i++, bug.getEta());
			pstmt.setInt(i++, bug.getBugTextId());
			pstmt.setString(i++, bug.getOs());
			pstmt.setString(i++, bug.getOsBuild());
			pstmt.setString(i++, bug.getPlatform());
			pstmt.setString(i++, bug.getVersion());
			pstmt.setString(i++, bug.getFixedInVersion());
			pstmt.setString(i++, bug.getBuild());
			pstmt.setInt(i++, bug.getProfileId());
			pstmt.setShort(i++, bug.getViewState());
			pstmt.setString(i++, bug.getSummary());
			pstmt.setInt(i++, bug.getSponsorshipTotal());
			pstmt.setShort(i++, bug.getSticky());
			pstmt.setString(i++, bug.getCc_id());
			// A null deadline, or one equal to the empty string, is stored as SQL NULL. Any other
			// value is converted from its string form by StringUtil.getDbDate.
			if(bug.getDeadline()==null || "".equals(bug.getDeadline())){
				pstmt.setObject(i++,null);
			}else{
				pstmt.setObject(i++, StringUtil.getDbDate(bug.getDeadline().toString()));
			}
			pstmt.setString(i++, bug.getAlias());
			pstmt.setInt(i++, bug.getCategoryId());
			pstmt.setInt(i++, bug.getBugnewid());
			pstmt.setInt(i++, bug.getCaseId());
			// The cycle id is stored wrapped in hashes. For example, cycle 7 is written as "#7#".
			pstmt.setString(i++, new StringBuilder("#").append(bug.getCycleId()).append("#").toString());
			pstmt.execute();
			rset=pstmt.getGeneratedKeys();
			if(rset.next()){
				bug.setId(rset.getInt(1));
			}
			
		}catch(Exception ex){
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return flag;
	}

	/**
	 * 将临时保存的附件添加上bugId
	 * @param bugId int
	 * @param conn Connection
	 * @param bugfiletableId Object
	 * @throws SQLException
	 */
	public void addbugFile( int bugId, Connection conn,Object bugfiletableId,Integer projectId )throws SQLException{
		PreparedStatement pstmt=null;
		try{
			// bugfiletableId must be JSON text or an object that JSONArray.fromObject accepts,
			// holding objects with an "id" field. For example, [{"id":12},{"id":15}] batches two
			// updates that move attachment rows 12 and 15 onto bugId.
			if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
				JSONArray jsonArr = JSONArray.fromObject(bugfiletableId);
				if(jsonArr!=null&&jsonArr.size()>0){
					String sql=new StringBuilder("update ").append(setDatabase(projectId)).
						append(".bug_file_table set bug_id = ? where id = ?").toString();
					pstmt=conn.prepareStatement(sql.toString());
					JSONObject json = null;
					for(int i=0;i<jsonArr.size();i++){
						json=jsonArr.getJSONObject(i);
						pstmt.setInt(1, bugId);
						pstmt.setInt(2, json.getInt("id"));
						pstmt.addBatch();
					}
					// Runs on the caller's connection, so the links commit or roll back together
					// with the bug insert.
					pstmt.executeBatch();
				}
			}
		}catch(SQLException ex){
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null,pstmt,null,null);
		}
		
	}
	
	public void addFieldValue( Connection conn , int bugId ,Object customfield,Integer projectId)throws SQLException
	{
		PreparedStatement ps = null;
		 try {
			// The insert lists bug_id, project_id and value1 through value20, so the statement has
			// 22 placeholders in total.
			if(customfield!=null&&!"".equals(customfield)){
				 JSONArray fieldArr = JSONArray.fromObject(customfield);
				 // Maps each column_seq (1 to 20) to the submitted value for the custom field
				 // registered in that slot for this project.
				 HashMap<Integer,String> colValueList = setColValue(conn,fieldArr,projectId);
				   String sql = new StringBuilder("insert into ").append(setDatabase(projectId)).
				   	append(".custom_field_value_table(bug_id,project_id")
			        	.toString();
				    for(int i=1;i<=20;i++){
						sql=new StringBuilder(sql).append(",value").append(i).toString();
					}
				    sql=new StringBuilder(sql).append(") values(?,?").toString();
				    for(int i=0;i<20;i++){
						sql=new StringBuilder(sql).append(",?").toString();
					}
				    sql=new StringBuilder(sql).append(")").toString();
				    ps = conn.prepareStatement(sql);
				    int index =1; 
				   	if(fieldArr.isArray()) {
						ps.setInt(index++,bugId);
						ps.setInt(index++, projectId);
						for(int i=0;i<20;i++){
							// Slot i+1 takes the value mapped to column_seq i+1. A slot with no
							// mapped field gets null from the map.
							ps.setString(index++,colValueList.get(i+1));
						}
				   	}
				    	ps.executeUpdate();
			 }
		 } finally {
			 if(ps!=null){
				 ps.close();
			 }
		 }
	}
		
	/**
	 * Loops over every custom_field_project_table row of the project and scans the submitted array
	 * for an entry whose fieldId equals the row's field_id. For example, field_id 4 at column_seq
	 * 3 with {"fieldId":4,"fieldValue":"x"} yields {3:"x"}. Submitted fields not registered for
	 * the project are dropped, and a repeated fieldId keeps the last matching value.
	 */
	public HashMap<Integer,String> setColValue(Connection conn,JSONArray fieldArr,Integer projectId)throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer,String> colValueList = new HashMap<Integer,String>();
		try {
				String sql = new StringBuilder("select field_id,project_id,column_seq from ").
					append(setDatabase(projectId)).append(".custom_field_project_table where project_id = ?")
					.toString();
				ps = conn.prepareStatement(sql);
				ps.setInt(1, projectId);
				rs = ps.executeQuery();
				while(rs.next()){
					for(int i=0;i<fieldArr.size();i++){
						JSONObject obj = fieldArr.getJSONObject(i);
						if(obj.getInt("fieldId")==rs.getInt("field_id")){
							colValueList.put(rs.getInt("column_seq"),obj.getString("fieldValue"));
						}
					}
				}
				return colValueList;
		} finally{
				closeSession(rs,ps,null,null);
		}
	}
	
	private void addBugActivity( Integer userId,Integer workflowTempId,Integer bugId,Integer roleId,Integer projectId )throws Exception
	{	 
		log.debug(new StringBuilder("workflowTmpID = ").append(workflowTempId).toString());
		try {
			// A null template id fails here when it is unboxed. For 0, the string form is "0", so
			// the inner test picks template 1; any other id is used unchanged.
			if (workflowTempId == 0) {
				String tempId = workflowTempId.toString();
				if (tempId != null && tempId != "" && !"0".equals(tempId))
					workflowTempId = Integer.parseInt(tempId);
				else workflowTempId = 1;
			}
		   Engine engine = Engine.getInstance();
			   log.info(new StringBuilder("create workflow using templete ID[").append(workflowTempId)
					   .append("]").toString());
	
	   // The workflow is keyed by bug id. Activity 1 is opened and submitted only when
	   // createWorkflow returns true; otherwise the method returns without touching the workflow
	   // state.
	   if (engine.createWorkflow(bugId, workflowTempId,projectId)) {
		   log.debug(new StringBuilder("get workflow by ID[").append(bugId).append("]").toString());
		   SimpleWorkflow sw = engine.getWorkflow(bugId,projectId);
		   log.info(new StringBuilder("open workflow by userID[").append(projectId).append("]").toString());
		   sw.open(userId, 1, roleId,projectId);
		   log.info(new StringBuilder("submit activity 1 by userID[").append(userId).append("]").toString());
		   sw.submitActivity(userId, 1,projectId);
		   //把当前流程执行到第几步和现在状态保存起来,以便流程扭转的时候用
		   WorkflowBean wfBean = new WorkflowBean();
		   wfBean.setBugId(bugId);
		   wfBean.setCurrentActId(1);
		   wfBean.setCurrentStatusId(1);
		   wfBean.saveCurrentActivityAndStatus(projectId, StringUtil.getNow1());
	   }
		}catch(Exception e){
			throw e;
		}
		
	}
	
	/**
	 * Does the same as addBugActivity, creating the workflow from the template and opening and
	 * submitting activity 1. It does not save the current activity and status through
	 * WorkflowBean. addBugWorkflow uses it for bugs that already exist.
	 */
	private void addBugTmpActivity( Integer userId,Integer workflowTempId,Integer bugId,Integer roleId,Integer projectId )throws Exception
	{	 
		log.debug(new StringBuilder("workflowTmpID = ").append(workflowTempId).toString());
		try {
			if (workflowTempId == 0) {
				String tempId = workflowTempId.toString();
				if (tempId != null && tempId != "" && !"0".equals(tempId))
					workflowTempId = Integer.parseInt(tempId);
				else workflowTempId = 1;
			}
		   Engine engine = Engine.getInstance();
			   log.info(new StringBuilder("create workflow using templete ID[").append(workflowTempId)
					   .append("]").toString());
	
	   if (engine.createWorkflow(bugId, workflowTempId,projectId)) {
		   log.debug(new StringBuilder("get workflow by ID[").append(bugId).append("]").toString());
		   SimpleWorkflow sw = engine.getWorkflow(bugId,projectId);
		   log.info(new StringBuilder("open workflow by userID[").append(projectId).append("]").toString());
		   sw.open(userId, 1, roleId,projectId);
		   log.info(new StringBuilder("submit activity 1 by userID[").append(userId).append("]").toString());
		   sw.submitActivity(userId, 1,projectId);
	   }
		}catch(Exception e){
			throw e;
		}
		
	}
	
	/**
	 * Sends a "new" history remark to the reporter and the handler. Any failure is logged and
	 * swallowed, so a mail error never undoes the committed bug or stops the workflow step that
	 * follows.
	 */
	private void sendMail(String userName,BugTable bug,String lang){
		try {
			BugHistoryRemark hr=getBugHistoryRemark(bug, userName,lang);
			int[] persons={bug.getReporterId(),bug.getHandlerId()};
			SenderMail.getInstance().addMailInfo(bug.getProjectId(),bug.getReporterId(),hr,persons,bug);
		} catch (Exception e) {
			log.debug(e.getMessage());
			log.error("缺陷邮件提交失败！");
		}
	}
	/**
	 * 提交缺陷，并发送邮件通知
	 */
	public synchronized JSONObject saveBug(BugTable bug, Integer workflowTempId,String description,String description1, Object customfield, Object bugfiletableId,String userName,Integer roleId,String lang) throws Exception 
	{
		// The result starts as success. The duplicate-name path and the SQLException path switch
		// flag to false and add an errorInfo key.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		Session session=null;
		Connection conn=null;
		
		// The name check runs on its own session before anything is written. The row whose id
		// equals bug.getId() is excluded from the match.
		BugTable bugTable = checkBugNameIsExist(bug.getProjectId(),bug.getAlias(),bug.getId());
		if(bugTable!=null){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "bug_name_has_already_exist");
			return returnInfo;
		}
		
		// The new number is taken before the transaction opens and is set on the bug so that
		// addbugInfo writes it into bug_new_id.
		int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
		bug.setBugnewid(bugnewid);
		try {
			session=openSession();
			conn=session.connection();
			// Turning autocommit off makes the text, bug row, custom fields, attachment links and
			// activity update commit as one unit.
			conn.setAutoCommit(false);
			setDatabase(bug.getProjectId());
			// Order matters. The text row comes first because the bug row stores its id, and the
			// bug row must exist before the custom field and attachment steps, which use
			// bug.getId().
			int bugTextId=saveBugText(conn,bug.getProjectId(),description,description1);
			bug.setBugTextId(bugTextId);
			addbugInfo(bug,conn,bug.getProjectId());
			if(customfield!=null&&!"".equals(customfield)){
				addFieldValue(conn,bug.getId(),customfield,bug.getProjectId());
			}
			if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
				addbugFile(bug.getId(),conn,bugfiletableId,bug.getProjectId());
			}
			// Sets the bug's current activity, kept in sponsorship_total, to 1 on the same
			// connection before the commit.
			updateCurrActivityID(bug.getId(), 1, bug.getProjectId(),conn);
			conn.commit();
			returnInfo.put("bug_table_id",bug.getId());
			// Mail is sent only after a successful commit, so recipients never hear of a bug that
			// was rolled back.
			sendMail(userName , bug , lang);
		} catch (SQLException ex) {
			conn.rollback();
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "bug_report_error!");
			return returnInfo;
		}finally{
			closeSession(null,null,conn,session);
		}
		// This runs after the connection is closed, so the workflow is outside the commit and
		// rollback above. It does not run when the save was rolled back.
		addBugActivity( bug.getReporterId(), workflowTempId, bug.getId(), roleId, bug.getProjectId() );
		return returnInfo;
	}
	
	/**
	 * Builds the remark that sendMail passes to the mailer. Its new-status text is the localized
	 * string for key bugreportDao.new in the given language, and its remark is the bug's alias.
	 */
	private BugHistoryRemark getBugHistoryRemark(BugTable bt,String userName,String lang){
		BugHistoryRemark bhr=new BugHistoryRemark();
		bhr.setBugId(bt.getId());
		bhr.setUsername(userName);
		bhr.setDateModified(StringUtil.getNow1());
		bhr.setNewStatus(TCLang.getString("bugreportDao.new",lang));
		bhr.setRemark(bt.getAlias());
		return bhr;
	}
	/**
	 * 提交bug时调用此方法设置bug的当前状态
	 * 
	 * @param nBugId int
	 * @param nCurrActivityId int
	 */
	public void updateCurrActivityID(int nBugId, int nCurrActivityId,Integer projectId,Connection conn)throws SQLException
	{	
		// Does not commit; the update belongs to the caller's transaction on conn.
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// Both values are ints concatenated into the text. For example, bug 42 with activity 1
			// gives "UPDATE <schema>.bug_table SET sponsorship_total = 1 WHERE id = 42".
			String sql = new StringBuilder("UPDATE ").append(setDatabase(projectId)).
				append(".bug_table SET sponsorship_total = ").append(nCurrActivityId).toString();
			sql=new StringBuilder(sql).append(" WHERE id = ").append(nBugId).toString();
			stmt.executeUpdate(sql);
		} finally {
			
			closeSession(null, stmt, null, null);
		}
	
	}
	
	/**
	 * 获得bug附件列表
	 * 
	 * @param bugId Integer
	 * @return List<BugFileTable>
	 */
	public List<BugFileTable> getBugFileList(Integer bugId,Integer projectId)	{
		List<BugFileTable> bugFileList = null;
		String sql=new StringBuilder("select * from ").append(setDatabase(projectId)).
			append(".bug_file_table where bug_id = ?").toString();
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// The native query is mapped onto the BugFileTable entity. Position 0 binds the bug
			// id, and exceptions propagate after the session is closed.
			bugFileList = (List) session.createSQLQuery(sql).addEntity(BugFileTable.class).setInteger(0, bugId)
					.list();
		} finally {
			closeSession(session);
		}
		return bugFileList;
	}
	/**
	 * 删除上传失败的附件
	 */
	public void deleteBugFileList(String timePath,Integer projectId){
		// Deletes only rows in the given folder that are still unlinked (bug_id 0), leaving
		// attachments already moved onto a bug by addbugFile. An SQLException is printed and not
		// rethrown.
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try{
			String sql=new StringBuilder("delete from ").append(setDatabase(projectId)).
				append(".bug_file_table where folder = ? and bug_id = 0").toString();
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, timePath);
			pstmt.execute();
			conn.commit();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**
	 * 根据bug的id得到修改历史记录
	 *
	 * @param bugId Integer
	 *
	 * @return List
	 */
	public List<BugHistoryRemark> getBugModifyHistory(Integer bugId,Integer projectId){
		List<BugHistoryRemark> list = null;
		Session  session = null;
		try {
			session=HibernateSessionFactory.getSession();
			String SQL=new StringBuilder("select * from ").append(setDatabase(projectId))
			.append(".Bug_History_Remark a where a.bug_Id=").append(bugId)
			.append(" order by date_modified desc").toString();
			// Results are ordered newest first by date_modified. On any exception the error is
			// logged and null is returned instead of a list.
			list = (List) session.createSQLQuery(SQL).addEntity(BugHistoryRemark.class).list();
		}catch(Exception e) {
			log.error(e.getMessage());
		} finally {
			closeSession(session);
		}
		return list;
	}
	
	public void deleteBugFile( Integer id,Integer projectId )throws SQLException
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn=session.connection();
			// With autocommit off, the explicit commit below is what makes the delete take effect
			// before the connection is closed.
			conn.setAutoCommit(false);
			String sql=new StringBuilder("delete FROM ").append(setDatabase(projectId))
				.append(".bug_file_table where id = ?").toString();
			stmt=conn.prepareStatement(sql);
			stmt.setInt(1, id);
			stmt.execute();
			conn.commit();
		} finally {
			closeSession(null,stmt,conn,session);
		}
	}
	
	public JSONArray getBugStatusInfo(Integer projectId)throws SQLException{
		JSONArray returnObj = new JSONArray();
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			con = session.connection();
			// Reads the pick-list entries named bug_table_status and returns each one as {"name":
			// tx_desc}, in the order the database returns them.
			String sql = new StringBuilder("SELECT tx_desc FROM ").append(setDatabase(projectId))
			.append(".tx_pklistmemo where plname = 'bug_table_status'").toString();
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			JSONObject obj = null;
			while(rs.next()){
				obj = new JSONObject();
				obj.put("name", rs.getString("tx_desc"));
				returnObj.add(obj);
			}
			return returnObj;
		} finally {
			closeSession(rs,ps,con,session);
		}
	}
	
	public JSONObject getBugreopenReport(int projectId, String status, int num, int startNum, int endNum) throws SQLException {
		JSONObject returnObj = new JSONObject();
		JSONArray caseArr = new JSONArray();
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			con=session.connection();
			// Joins each bug with its history rows that have the given newStatus and counts them
			// per bug. A bug is kept when its count lies between startNum and endNum inclusive.
			// For example, with a range of 2 to 3, a bug with two matching history rows is listed
			// and one with four is not.
			String sql= new StringBuilder("SELECT b.id,b.bug_new_id,b.alias,bh.newStatus,b.priority,b.severity,b.category,b.reproducibility,b.handler_id,b.date_submitted,b.last_updated,b.status,b.sponsorship_total,b.fk_case_id,b.summary,b.deadline,b.bug_text_id,b.reporter_id,b.status,count(b.id) from ")
			.append(setDatabase(projectId)).append(".bug_table as b inner join ").append(setDatabase(projectId))
			.append(".bug_history_remark as bh on b.id = bh.bug_id ")
			.append("where b.project_id = ? and bh.project_id = ? and bh.newStatus = ? group by b.id having ? <= count(b.id) and count(b.id) <= ?")
			.toString();
			ps = con.prepareStatement(sql);
			int index = 1;
			ps.setInt(index++,projectId);
			ps.setInt(index++,projectId);
			ps.setString(index++,status);
			ps.setInt(index++,startNum);
			ps.setInt(index++,endNum);
			rs = ps.executeQuery();
			JSONObject obj = null;
			while(rs.next()){
				obj = new JSONObject();
				// Columns are read by position in the select list. Positions 12 and 19 both select
				// b.status, and position 20 is the per-bug count.
				obj.put("id",rs.getString(1));
				obj.put("bugnewid", rs.getString(2));
				obj.put("alias", rs.getString(3));
				obj.put("statusStr", rs.getString(4));
				obj.put("priority", rs.getString(5));
				obj.put("severity", rs.getString(6));
				obj.put("category", rs.getString(7));
				obj.put("reproducibility", rs.getString(8));
				obj.put("handleId", rs.getString(9));
				obj.put("dateSubmitted", StringUtil.getFormatDate(rs.getDate(10)));
				obj.put("lastUpdated", StringUtil.getFormatDate(rs.getDate(11)));
				obj.put("status", rs.getString(12));
				obj.put("activityId", rs.getString(13));
				obj.put("fk_case_id", rs.getString(14));
				obj.put("summary", rs.getString(15));
				obj.put("deadLine", StringUtil.getFormatShortDate(rs.getDate(16)));
				obj.put("bugTextId", rs.getString(17));
				obj.put("reportId", rs.getString(18));
				// Repeats the handler id under a second key, so the row carries it as both
				// handleId and handerId.
				obj.put("handerId", obj.get("handleId"));
				obj.put("status", rs.getString(19));
				obj.put("num", rs.getString(20));
				caseArr.add(obj);
			}
			returnObj.put("repetition_bug_arr", caseArr);
			
			// The second query counts every bug of the project, with no status filter, and returns
			// it as bugNum next to the filtered list.
			sql = new StringBuilder("SELECT count(id) FROM ").append(setDatabase(projectId))
			.append(".bug_table where project_id = ?").toString();
			// Closes the first result set and statement before their variables are reused; the
			// connection stays open for the second query.
			closeSession(rs,ps,null,null);
			ps = con.prepareStatement(sql);
			index=1;
			ps.setInt(index, projectId);
			rs = ps.executeQuery();
			if(rs.next()){
				returnObj.put("bugNum", rs.getInt(1));
			}
			
			return returnObj;
		} finally {
			closeSession(rs,ps,con,session);
		}
	}
	
	public void saveBugFile( List<BugFileTable> list , Integer projectId )throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try{
			session=openSession();
			conn=session.connection();
			String sql=new StringBuilder("insert into ").append(setDatabase(projectId)).
				append(".bug_file_table (bug_id,title,description,filename,folder,filesize,file_type,date_added ) values (?,?,?,?,?,?,?,?)").toString();
			pstmt=conn.prepareStatement(sql);
			// Each attachment is added to one batch with date_added set to the current time.
			// bug_id is taken from each entry, so unlinked uploads can be stored with 0 and linked
			// later by addbugFile.
			for (BugFileTable bft : list) {
				   pstmt.setInt(1, bft.getBugId());
				   pstmt.setString(2, bft.getTitle());
				   pstmt.setString(3, bft.getDescription());
				   pstmt.setString(4, bft.getFilename());
				   pstmt.setString(5, bft.getFolder());
				   pstmt.setLong(6, bft.getFilesize());
				   pstmt.setString(7, bft.getFileType());
				   pstmt.setTimestamp(8, StringUtil.getNow());
				   pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**检查bug是否存在
	 * @param projectId
	 * @param bugNewId
	 * @return
	 */
	public BugTable checkBugIsExist(int projectId ,int bugNewId){
		Session session=null;
		BugTable bt=null;
		try{
			session=openSession();
			String sql=new StringBuilder("select * from ").append(setDatabase(projectId)).
					append(".bug_table where project_id = ? and bug_new_id = ?").toString();
			// uniqueResult gives null when no row matches the project and bug_new_id.
			bt=(BugTable)session.createSQLQuery(sql).addEntity(BugTable.class).setInteger(0, projectId)
			.setInteger(1, bugNewId).uniqueResult();
		}finally{
			closeSession(session);
		}
		return bt;
	}
	
	/**检查相同名字的bug是否存在
	 * @param projectId
	 * @param bugName
	 * @param bugId
	 * @return
	 */
	public BugTable checkBugNameIsExist(int projectId ,String bugName,int bugId){
		Session session=null;
		BugTable bt=null;
		try{
			session=openSession();
			// The id != ? term leaves out the bug being checked, so a bug keeps its own alias
			// without matching itself.
			String sql=new StringBuilder("select * from ").append(setDatabase(projectId)).
				append(".bug_table where project_id = ? and alias = ? and id != ?").toString();
			bt=(BugTable)session.createSQLQuery(sql).addEntity(BugTable.class).setInteger(0, projectId)
			.setString(1, bugName).setInteger(2, bugId).uniqueResult();
		}finally{
			closeSession(session);
		}
		return bt;
	}
	
	/**
	 * 测试bug入库
	 */
	public synchronized void saveBugInfo(BugTable bug, Integer workflowTempId,String description,String description1, Object customfield, Object bugfiletableId,String userName,Integer roleId,String lang) throws Exception 
	{
		// Follows the same path as saveBug, but it skips the alias check, reports failure by
		// throwing instead of returning JSON, and adds a duplicate-code check on os.
		Session session=null;
		Connection conn=null;
		int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
		bug.setBugnewid(bugnewid);
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			// The code check runs only for view_state 1 with a non-empty os value.
			if(bug.getViewState()==1 && (bug.getOs()!=null && !"".equals(bug.getOs())) && checkBugCodeIsExist(bug,conn)){
				log.info("bug_code_exist");
				// This plain Exception is not an SQLException, so it skips the rollback branch.
				// Nothing has been written through conn at this point.
				throw new Exception("bug_code_exist");
			}
			int bugTextId=saveBugText(conn,bug.getProjectId(),description,description1);
			bug.setBugTextId(bugTextId);
			addbugInfo(bug,conn,bug.getProjectId());
			if(customfield!=null&&!"".equals(customfield)){
				addFieldValue(conn,bug.getId(),customfield,bug.getProjectId());
			}
			if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
				addbugFile(bug.getId(),conn,bugfiletableId,bug.getProjectId());
			}
			updateCurrActivityID(bug.getId(), 1, bug.getProjectId(),conn);
			conn.commit();
			sendMail(userName , bug , lang);
		} catch (SQLException ex) {
			conn.rollback();
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(null,null,conn,session);
		}
		addBugActivity( bug.getReporterId(), workflowTempId, bug.getId(), roleId, bug.getProjectId() );
	}
	
	private boolean checkBugCodeIsExist(BugTable bt,Connection conn) throws SQLException{
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		try{
			// Returns true when any bug in the project schema has the same os and view_state and a
			// positive id. Only the first returned row is examined.
			String sql=new StringBuilder("select id from ").append(DefaultSchema.getDatabase(bt.getProjectId()))
				.append(".bug_table where os = ? and view_state = ?").toString();
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, bt.getOs());
			pstmt.setInt(2, bt.getViewState());
			rset=pstmt.executeQuery();
			if(rset.next()&&rset.getInt(1)>0){
				return true;
			}
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return false;
	}

	@Override
	public void saveBugInfoFromWeb(BugTable bug,Object bugfiletableId,Integer roleId ,String lang) throws Exception 
	{
			// Empty strings are passed for description1, the custom fields and the attachments, so
			// the empty-string checks in saveBugInfo skip both the custom-field and attachment
			// steps. The template comes from bug.getWorkflow() and the mail user from
			// bug.getCreateName().
			saveBugInfo(bug, bug.getWorkflow(), bug.getDescription(),"", "", "",bug.getCreateName(),roleId,lang);
	}
	
	/**
	 * 导入测试中的缺陷
	 */
	public void addBugWorkflow(BugTable bug,Integer workflowTempId,Integer roleId) throws Exception 
	{
		// Builds and opens the workflow for a bug that is already stored, using the bug's reporter
		// and project.
		addBugTmpActivity( bug.getReporterId(), workflowTempId, bug.getId(), roleId, bug.getProjectId() );
	}
	
	/**
	 * 级联删除缺陷bug_table上一个版本的数据
	 */
	public void deleteOldWorkflow(List<BugTable> bugList){
		// An empty list does nothing. Otherwise the project of the first bug decides the schema,
		// and every row of the eight workflow tables in that schema is deleted, not only rows for
		// the listed bugs.
		if(bugList.size()>0){
			Session session=null;
			Connection conn=null;
			Statement stmt=null;
			try{
				session=openSession();
				conn=session.connection();
				conn.setAutoCommit(false);
				stmt=conn.createStatement();
				BugTable bt=bugList.get(0);
				// Dependent tables are emptied before activity and workflow, and all eight deletes
				// share one transaction with the bug_table reset below.
				cleanTable("acttransitionto", bt.getProjectId(), stmt);
				cleanTable("actpriviousactivity", bt.getProjectId(), stmt);
				cleanTable("rtpriviousactivity", bt.getProjectId(), stmt);
				cleanTable("nextstatus", bt.getProjectId(), stmt);
				cleanTable("rttransitionto", bt.getProjectId(), stmt);
				cleanTable("route", bt.getProjectId(), stmt);
				cleanTable("activity", bt.getProjectId(), stmt);
				cleanTable("workflow", bt.getProjectId(), stmt);
				// Bugs with status 3 are set back to status 1 with current activity 1.
				String sql=new StringBuilder("update ").append(DefaultSchema.getDatabase(bt.getProjectId())).
					append(".bug_table set status = 1,sponsorship_total = 1 where status = 3").toString();
				stmt.execute(sql);
				conn.commit();
				System.out.println("delete success");
			}catch(SQLException ex){
				log.error(ex.getMessage());
				ex.printStackTrace();
			}finally{
				closeSession(null,stmt,conn,session);
			}
		}
	}
	
	/**
	 * 修改缺陷的状态
	 * @param bugList
	 * @throws Exception
	 */
	public void changeBugStatus(List<BugTable> bugList)throws Exception{
		// Only bugs whose status is not 1 are processed. For each one, activities 5 and 8 of the
		// workflow whose id is the bug id are looked up, the handler is assigned as userref, and
		// ispassed is set.
		if(bugList.size()>0){
			Session session=null;
			Connection conn=null;
			PreparedStatement pstmt=null;
			PreparedStatement updatePstmt=null;
			ResultSet rset=null;
			try{
				session=openSession();
				conn=session.connection();
				conn.setAutoCommit(false);
				BugTable bt=bugList.get(0);
				String sql=new StringBuilder("select activityid from ").append(DefaultSchema.getDatabase(bt.getProjectId())).
					append(".activity where workflowid = ? and (id = 5 or id = 8)").toString();
				String updateSql=new StringBuilder("update ").append(DefaultSchema.getDatabase(bt.getProjectId())).
					append(".activity set userref = ?,ispassed = char(1) where activityid = ?").toString();
				List<Integer> activityIdList=new ArrayList<Integer>(2);
				pstmt=conn.prepareStatement(sql);
				updatePstmt=conn.prepareStatement(updateSql);
				int count=0;
				for(BugTable bug:bugList){
					activityIdList.clear();
					if(bug.getStatus()!=1){
						pstmt.setInt(1, bug.getId());
						rset=pstmt.executeQuery();
						while(rset.next()){
							activityIdList.add(rset.getInt(1));
						}
						updatePstmt.setInt(1, bug.getHandlerId());
						updatePstmt.setInt(2,activityIdList.get(0));
						updatePstmt.addBatch();
						count++;
						// For status 8 the second activity found is updated too, so such a bug
						// adds two statements to the batch. Any other status updates only the
						// first.
						if(bug.getStatus()==8){
							updatePstmt.setInt(1, bug.getHandlerId());
							updatePstmt.setInt(2,activityIdList.get(1));
							updatePstmt.addBatch();
						}
						// count counts bugs, not statements, so the batch is flushed after every
						// 50 qualifying bugs. With 120 such bugs it flushes at 50 and 100, and the
						// final executeBatch sends the last 20.
						if(count%50==0){
							updatePstmt.executeBatch();
						}
					}
				}
				updatePstmt.executeBatch();
				// All updates commit together. On an SQLException they are rolled back and the
				// exception is rethrown.
				conn.commit();
				System.out.println("success");
			}catch(SQLException ex){
				conn.rollback();
				log.error(ex.getMessage());
				ex.printStackTrace();
				throw ex;
			}finally{
				closeSession(null,updatePstmt,null,null);
				closeSession(rset,pstmt,conn,session);
			}
			
		}
	}
	
	/**
	 * Deletes every row of the named table in the project's schema, with no filter, through the
	 * caller's statement and transaction.
	 */
	private void cleanTable(String table,Integer projectId,Statement stmt)throws SQLException{
		String sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
			append(".").append(table).toString();
		stmt.execute(sql);
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugReportDAO#loadUserByRole(java.lang.Integer, int)
	 */
	@Override
	public JSONArray loadUserByRole(Integer projectId, int access_level)throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		session=openSession();
		conn=session.connection();
		JSONObject returnObj=new JSONObject();
		JSONArray userArr=new JSONArray();
		// Lists the project's users at the given access level by joining the shared
		// testcenter.user_table with the project's member table. access_level is an int, so it is
		// appended directly.
		String sql=new StringBuilder("select us.id,us.username,us.realname from testcenter.user_table as us inner join ").
			append(DefaultSchema.getDatabase(projectId)).
			append(".project_user_list_table as ult on ult.user_id = us.id where ult.access_level = ").
			append(access_level).toString();
		try{
		pstmt=conn.prepareStatement(sql);
		rset=pstmt.executeQuery();
		while(rset.next()){
			returnObj.put("id", rset.getInt(1));
			// The display name is built as username followed by the real name in brackets. For
			// example, u1 and R1 give "u1[R1]".
			returnObj.put("userName", new StringBuilder(String.valueOf(rset.getString(2))).append("[").
					append(rset.getString(3)).append("]").toString());
			userArr.add(returnObj);
		}
		}finally{
		closeSession(rset,pstmt,conn,session);
		}
		return userArr;
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugReportDAO#resetBugActivity(java.lang.Integer, java.util.List, int, int)
	 */
	@Override
	public void resetBugActivity(Integer projectId, List<BugTable> bugList,int workflowTempId,int roleId)throws Exception {
		Session session=null;
		Connection conn=null;
		Statement stmt=null;
		ResultSet rset=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			stmt=conn.createStatement();
			StringBuffer condition=new StringBuffer();
			// Each bug's id is used as its workflow id, and its clause is added to condition.
			int len=bugList.size()-1;
			for(int i=0;i<bugList.size();i++){
				BugTable bt=bugList.get(i);
				if(condition.length()>0){
					condition.append(" or");
				}
				condition.append(" workflowid=").append(bt.getId());
				// For i = 0 the i%5 test holds, and for i > 0 the first test holds. So the block
				// runs on every pass, and each pass deletes the rows of one workflow before
				// condition is cleared.
				if(i>0||i%5==0||i==len){
					// Rows that point at activities are removed before the activity rows
					// themselves, and route children before route, with workflow last.
					String sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`rtpriviousactivity` where activityid in (select activityid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".activity where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`acttransitionto` where activityid in (select activityid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".activity where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`nextstatus` where activityid in (select activityid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".activity where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".activity where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`status` where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".rtpriviousactivity where routeid in (select routeid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".route where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".rttransitionto where routeid in (select routeid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".route where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".route where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".workflow where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					condition.delete(0,condition.length());
				}
			}
			// After the deletes, every listed bug's current activity is set back to 1 inside the
			// same transaction.
			for(int i=0;i<bugList.size();i++){
				BugTable bt=bugList.get(i);
				updateCurrActivityID(bt.getId(), 1, projectId, conn);
			}
			conn.commit();
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(rset,stmt,conn,session);
		}
		// Workflows are rebuilt only after the commit and the close succeed, one bug at a time,
		// each with its reporter as the submitting user. A failure part way leaves earlier bugs
		// rebuilt and later ones without a workflow.
		for(int i=0;i<bugList.size();i++){
			BugTable bt=bugList.get(i);
			addBugActivity( bt.getReporterId(), workflowTempId, bt.getId(), roleId, projectId );
		}
		
	}
	
	
	
}
